/* Stand-in for the broker client API: thrown for a port that is not a number or out of range. */
package COM.activesw.api.client;

public class BrokerInvalidPortException extends BrokerException {

    private static final long serialVersionUID = 1L;

    public BrokerInvalidPortException(String message) {
        super(message);
    }
}
