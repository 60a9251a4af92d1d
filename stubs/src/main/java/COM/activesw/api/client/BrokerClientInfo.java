/*
 * Stand-in for the broker client API: a client's id, client group, application name and storage
 * ("Volatile" clients are the connected admin clients, gone when they disconnect).
 */
package COM.activesw.api.client;

public class BrokerClientInfo {

    public String client_id;
    public String client_group;
    public String app_name;
    public String client_storage;

    public BrokerClientInfo() {
    }
}
