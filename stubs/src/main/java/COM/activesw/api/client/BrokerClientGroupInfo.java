/* Stand-in for the broker client API: the name and kind of a client group. */
package COM.activesw.api.client;

public class BrokerClientGroupInfo {

    public String name;
    public boolean is_system_defined;

    public BrokerClientGroupInfo() {
    }
}
