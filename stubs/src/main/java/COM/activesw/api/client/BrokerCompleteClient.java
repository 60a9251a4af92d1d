/*
 * Stand-in for the broker client API: a client with its subscriptions. replace_subscriptions_on_store
 * (transient, not part of the ADL text) makes the subscriptions replace those of an existing client
 * instead of adding to them.
 */
package COM.activesw.api.client;

public class BrokerCompleteClient {

    public BrokerClientInfo client_info;
    public BrokerSubscription[] subscriptions;
    public transient boolean replace_subscriptions_on_store;

    private BrokerCompleteClient() {
    }

    public BrokerCompleteClient(BrokerClientInfo info) {
        this.client_info = info;
    }

    /** Reloads this client from the broker, by its client id. */
    public void refresh(BrokerAdminClient client) throws BrokerException {
        if (client_info == null || client_info.client_id == null) {
            throw new BrokerException("A client to refresh needs a client id");
        }
        BrokerCompleteClient c = client.completeClient(client_info.client_id);
        client_info = c.client_info;
        subscriptions = c.subscriptions;
    }

    /** Creates or replaces this client on the broker; fails when its client group is unknown. */
    public void store(BrokerAdminClient client) throws BrokerException {
        client.storeClient(this);
    }
}
