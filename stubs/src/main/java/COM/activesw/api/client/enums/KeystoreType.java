/* Stand-in for the broker client API: the kinds of client keystore a connection descriptor accepts. */
package COM.activesw.api.client.enums;

public enum KeystoreType {
    PKCS12
}
