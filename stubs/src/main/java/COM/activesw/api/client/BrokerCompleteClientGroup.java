/*
 * Stand-in for the broker client API: a client group with the document types its clients may
 * publish, subscribe to, and have logged on publish and on acknowledge. Store options are
 * transient, not part of the ADL text: replace_lists_on_store makes the lists replace those of an
 * existing group instead of adding to them; ignore_change_errors_on_store changes nothing, as the
 * stand-in raises no change errors.
 */
package COM.activesw.api.client;

public class BrokerCompleteClientGroup {

    public BrokerClientGroupInfo client_group_info;
    public String[] can_publish;
    public String[] can_subscribe;
    public String[] log_publish;
    public String[] log_acknowledge;
    public transient boolean replace_lists_on_store;
    public transient boolean ignore_change_errors_on_store;

    private BrokerCompleteClientGroup() {
    }

    public BrokerCompleteClientGroup(BrokerClientGroupInfo info) {
        this.client_group_info = info;
    }

    /** Reloads this client group from the broker, by its name. */
    public void refresh(BrokerAdminClient client) throws BrokerException {
        if (client_group_info == null || client_group_info.name == null) {
            throw new BrokerException("A client group to refresh needs a name");
        }
        BrokerCompleteClientGroup g = client.completeClientGroup(client_group_info.name);
        client_group_info = g.client_group_info;
        can_publish = g.can_publish;
        can_subscribe = g.can_subscribe;
        log_publish = g.log_publish;
        log_acknowledge = g.log_acknowledge;
    }
}
