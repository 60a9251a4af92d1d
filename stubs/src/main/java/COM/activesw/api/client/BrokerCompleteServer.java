/*
 * Stand-in for the broker client API: a broker server's settings and, optionally, its brokers. The
 * in-process server has no description, license, ACL, SSL or log configuration, so refresh leaves
 * those null; they are only carried through the ADL text as written.
 */
package COM.activesw.api.client;

public class BrokerCompleteServer {

    public String host_name;
    public int port;
    public String version;
    public String description;
    public String license_key;
    public String acl;
    public String log_config;
    public String ssl_config;
    public String ssl_config_v2;
    public BrokerCompleteBroker[] brokers;

    public BrokerCompleteServer() {
    }

    /** Reloads the server's settings; the brokers are left as they are. */
    public void refresh(BrokerServerClient client) throws BrokerException {
        ServerState server = client.connectedServer();
        host_name = server.host;
        port = server.port;
        version = client.getVersion();
        description = null;
        license_key = null;
        acl = null;
        log_config = null;
        ssl_config = null;
        ssl_config_v2 = null;
    }
}
