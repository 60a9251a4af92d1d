/* Stand-in for the broker client API: the kinds of truststore a connection descriptor accepts. */
package COM.activesw.api.client.enums;

public enum TruststoreType {
    JKS
}
