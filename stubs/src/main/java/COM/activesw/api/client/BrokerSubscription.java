/* Stand-in for the broker client API: a client's subscription to a document type, with an optional filter. */
package COM.activesw.api.client;

public class BrokerSubscription {

    public String event_type_name;
    public String filter;

    public BrokerSubscription() {
    }
}
