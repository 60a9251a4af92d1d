/* Stand-in for the broker client API: the checked exception every broker call may throw. */
package COM.activesw.api.client;

public class BrokerException extends Exception {

    private static final long serialVersionUID = 1L;

    public BrokerException(String message) {
        super(message);
    }
}
