/*
 * Stand-in for the broker client API: a client connected to one broker of an in-process broker
 * server. Disconnecting a volatile client (as every admin client is) removes it from the broker;
 * destroying a client always does. Either way the client object cannot be used any more.
 */
package COM.activesw.api.client;

public class BrokerClient {

    private static int defaultClientTimeout = 30000;

    final BrokerState broker;
    final String clientId;
    private boolean connected = true;

    BrokerClient(BrokerState broker, String clientId) {
        this.broker = broker;
        this.clientId = clientId;
    }

    /** Sets the time a request may take, in milliseconds (nothing waits in-process), and returns the previous value. */
    public static synchronized int setDefaultClientTimeout(int milliseconds) {
        int previous = defaultClientTimeout;
        defaultClientTimeout = milliseconds;
        return previous;
    }

    public String getBrokerName() {
        return broker.name;
    }

    /** The host of the broker's server, without the port. */
    public String getBrokerHost() {
        return broker.server.host;
    }

    public int getBrokerPort() {
        return broker.server.port;
    }

    public boolean isConnected() {
        synchronized (ServerState.LOCK) {
            return connected;
        }
    }

    public void disconnect() throws BrokerException {
        synchronized (ServerState.LOCK) {
            if (connected && broker.isVolatile(clientId)) {
                broker.destroyClient(clientId);
            }
            connected = false;
        }
    }

    public void destroy() throws BrokerException {
        synchronized (ServerState.LOCK) {
            if (connected && broker.client(clientId) != null) {
                broker.destroyClient(clientId);
            }
            connected = false;
        }
    }

    /** The broker, for a call made while holding ServerState.LOCK; fails once the client is disconnected. */
    BrokerState connectedBroker() throws BrokerException {
        if (!connected) {
            throw new BrokerException("Client " + clientId + " is not connected");
        }
        return broker;
    }
}
