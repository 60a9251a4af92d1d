/*
 * Stand-in for the broker client API: a connection to an in-process broker server (created on first
 * connection). Every stand-in server reports the same version; see ServerState.
 */
package COM.activesw.api.client;

public class BrokerServerClient {

    private final ServerState server;
    private boolean connected = true;

    /** The descriptor may be null; the in-process server needs no handshake. */
    public BrokerServerClient(String hostPort, BrokerConnectionDescriptor descriptor) throws BrokerException {
        synchronized (ServerState.LOCK) {
            this.server = ServerState.connect(hostPort);
        }
    }

    /** For example "Version 10.15.0.0". */
    public String getVersion() throws BrokerException {
        connectedServer();
        return "Version " + ServerState.VERSION;
    }

    /** 12 or more means 8.2 or later. */
    public int getVersionNumber() throws BrokerException {
        connectedServer();
        return ServerState.VERSION_NUMBER;
    }

    /** The name of the server's first broker, null while it has none. */
    public String getDefaultBrokerName() throws BrokerException {
        synchronized (ServerState.LOCK) {
            return connectedServer().defaultBrokerName();
        }
    }

    public void destroy() throws BrokerException {
        synchronized (ServerState.LOCK) {
            connected = false;
        }
    }

    ServerState connectedServer() throws BrokerException {
        synchronized (ServerState.LOCK) {
            if (!connected) {
                throw new BrokerException("Server client for " + server.host + ":" + server.port + " was destroyed");
            }
            return server;
        }
    }
}
