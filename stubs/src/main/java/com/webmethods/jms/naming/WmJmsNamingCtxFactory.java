/*
 * Stand-in for the message broker's JMS provider: the JNDI initial context factory. Each provider
 * URL of the form wmjmsnaming://broker@host[:port][/context] names one in-memory naming space,
 * shared by every context of this JVM for that URL and kept when contexts are closed. A trailing
 * "/" is ignored.
 */
package com.webmethods.jms.naming;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WmJmsNamingCtxFactory implements InitialContextFactory {

    private static final String SCHEME = "wmjmsnaming://";

    private static final Map<String, NamingSpace> SPACES = new ConcurrentHashMap<String, NamingSpace>();

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        Object url = environment == null ? null : environment.get(Context.PROVIDER_URL);
        if (!(url instanceof String)) {
            throw new ConfigurationException("No provider URL given in " + Context.PROVIDER_URL);
        }
        String providerUrl = ((String) url).trim();
        if (!providerUrl.startsWith(SCHEME)) {
            throw new ConfigurationException("The provider URL must start with " + SCHEME + ": " + providerUrl);
        }
        String rest = providerUrl.substring(SCHEME.length());
        while (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        int slash = rest.indexOf('/');
        String server = slash < 0 ? rest : rest.substring(0, slash);
        int at = server.indexOf('@');
        if (at <= 0 || at == server.length() - 1) {
            throw new ConfigurationException("The provider URL must name broker@host: " + providerUrl);
        }
        String contextPath = slash < 0 ? "" : rest.substring(slash + 1);
        NamingSpace space = SPACES.computeIfAbsent(SCHEME + rest, key -> new NamingSpace());
        return new NamingContext(space, contextPath, environment);
    }
}
