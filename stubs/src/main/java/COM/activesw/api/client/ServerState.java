/*
 * Stand-in for the broker client API (internal): one in-process broker server. All servers live in
 * a JVM-wide registry keyed by the normalised "host:port" (see BrokerURL) and are created on first
 * connection; each holds its brokers by name, the first one created being the default broker.
 * Every read or change of any server or broker state is done while holding LOCK.
 */
package COM.activesw.api.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ServerState {

    static final Object LOCK = new Object();

    /** What every stand-in server reports: "Version 10.15.0.0", version number 20 (12 and up is 8.2 or later). */
    static final String VERSION = "10.15.0.0";
    static final int VERSION_NUMBER = 20;

    private static final Map<String, ServerState> SERVERS = new HashMap<>();

    final String host;
    final int port;
    private final Map<String, BrokerState> brokers = new LinkedHashMap<>();
    private String defaultBroker;

    private ServerState(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** The server at hostPort, created if new. Call with LOCK held. */
    static ServerState connect(String hostPort) throws BrokerException {
        BrokerURL url = new BrokerURL(null, hostPort);
        ServerState server = SERVERS.get(url.getBrokerHost());
        if (server == null) {
            server = new ServerState(url.getHost(), url.getPort());
            SERVERS.put(url.getBrokerHost(), server);
        }
        return server;
    }

    /** The named broker, created if new; a null or empty name means the default broker. Call with LOCK held. */
    BrokerState broker(String name) throws BrokerException {
        if (name == null || name.trim().isEmpty()) {
            if (defaultBroker == null) {
                throw new BrokerException("Server " + host + ":" + port + " has no default broker");
            }
            return brokers.get(defaultBroker);
        }
        BrokerState broker = brokers.get(name);
        if (broker == null) {
            broker = new BrokerState(this, name);
            brokers.put(name, broker);
            if (defaultBroker == null) {
                defaultBroker = name;
            }
        }
        return broker;
    }

    /** The default broker's name, null while the server has no broker. Call with LOCK held. */
    String defaultBrokerName() {
        return defaultBroker;
    }
}
