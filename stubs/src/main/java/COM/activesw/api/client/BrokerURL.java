/*
 * Stand-in for the broker client API: parses "host[:port]" into a normalised server address.
 * The host is trimmed and lower-cased (an empty one means localhost) and the port defaults to 6849,
 * so "Box", "box:6849" and " BOX " all name the server "box:6849".
 */
package COM.activesw.api.client;

import java.util.Locale;

public class BrokerURL {

    static final int DEFAULT_PORT = 6849;

    private final String broker;
    private final String host;
    private final int port;

    public BrokerURL(String broker, String hostAndPort) throws BrokerInvalidPortException {
        String text = hostAndPort == null ? "" : hostAndPort.trim();
        int colon = text.lastIndexOf(':');
        this.broker = broker;
        if (colon < 0) {
            this.host = normaliseHost(text);
            this.port = DEFAULT_PORT;
        } else {
            this.host = normaliseHost(text.substring(0, colon));
            this.port = parsePort(text.substring(colon + 1));
        }
    }

    public BrokerURL(String broker, String host, String port) throws BrokerInvalidPortException {
        this.broker = broker;
        this.host = normaliseHost(host);
        this.port = parsePort(port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** The normalised server address, "host:port". */
    public String getBrokerHost() {
        return host + ":" + port;
    }

    @Override
    public String toString() {
        return broker == null ? getBrokerHost() : broker + "@" + getBrokerHost();
    }

    private static String normaliseHost(String host) {
        String h = host == null ? "" : host.trim().toLowerCase(Locale.ROOT);
        return h.isEmpty() ? "localhost" : h;
    }

    private static int parsePort(String port) throws BrokerInvalidPortException {
        if (port == null || port.trim().isEmpty()) {
            return DEFAULT_PORT;
        }
        try {
            int p = Integer.parseInt(port.trim());
            if (p < 0 || p > 65535) {
                throw new BrokerInvalidPortException("Port out of range: " + port);
            }
            return p;
        } catch (NumberFormatException e) {
            throw new BrokerInvalidPortException("Port is not a number: " + port);
        }
    }
}
