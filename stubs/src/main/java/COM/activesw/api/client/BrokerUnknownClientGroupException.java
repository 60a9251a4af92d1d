/* Stand-in for the broker client API: thrown for a client group the broker does not know. */
package COM.activesw.api.client;

public class BrokerUnknownClientGroupException extends BrokerException {

    private static final long serialVersionUID = 1L;

    public BrokerUnknownClientGroupException(String message) {
        super(message);
    }
}
