/* Stand-in for the broker client API: thrown for a client id the broker does not know. */
package COM.activesw.api.client;

public class BrokerUnknownClientIdException extends BrokerException {

    private static final long serialVersionUID = 1L;

    public BrokerUnknownClientIdException(String message) {
        super(message);
    }
}
