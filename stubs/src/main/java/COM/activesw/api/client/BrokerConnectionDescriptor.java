/*
 * Stand-in for the broker client API: connection settings (SSL certificate, encryption, basic
 * authentication). The in-process broker needs no handshake, so the settings are only checked and
 * kept: a named keystore or truststore file must exist.
 */
package COM.activesw.api.client;

import COM.activesw.api.client.enums.KeystoreType;
import COM.activesw.api.client.enums.TruststoreType;

import java.io.File;

public class BrokerConnectionDescriptor {

    private String keystore;
    private String truststore;
    private KeystoreType keystoreType;
    private TruststoreType truststoreType;
    private String password;
    private boolean sslEncrypted;
    private String user;
    private String userPassword;

    public BrokerConnectionDescriptor() {
    }

    public synchronized void setSSLCertificate(String keystore, String truststore, KeystoreType keystoreType,
            TruststoreType truststoreType, String password) throws BrokerException {
        if (keystore != null && !new File(keystore).isFile()) {
            throw new BrokerException("Keystore file not found: " + keystore);
        }
        if (truststore != null && !new File(truststore).isFile()) {
            throw new BrokerException("Truststore file not found: " + truststore);
        }
        this.keystore = keystore;
        this.truststore = truststore;
        this.keystoreType = keystoreType;
        this.truststoreType = truststoreType;
        this.password = password;
    }

    public synchronized void setSSLEncrypted(boolean encrypted) {
        this.sslEncrypted = encrypted;
    }

    public synchronized void setAuthInfo(String user, String password) {
        this.user = user;
        this.userPassword = password;
    }
}
