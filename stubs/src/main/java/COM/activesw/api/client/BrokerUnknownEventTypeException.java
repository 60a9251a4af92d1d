/* Stand-in for the broker client API: thrown for an event type the broker does not know. */
package COM.activesw.api.client;

public class BrokerUnknownEventTypeException extends BrokerException {

    private static final long serialVersionUID = 1L;

    public BrokerUnknownEventTypeException(String message) {
        super(message);
    }
}
