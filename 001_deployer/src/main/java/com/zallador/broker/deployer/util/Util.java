package com.zallador.broker.deployer.util;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerInvalidPortException;
import COM.activesw.api.client.BrokerServerClient;
import COM.activesw.api.client.BrokerURL;
import COM.activesw.api.client.enums.KeystoreType;
import COM.activesw.api.client.enums.TruststoreType;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IDeployerMessageListener;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.DeployerMessageListener;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import javax.naming.InitialContext;
import javax.naming.NamingException;

@SuppressWarnings("deprecation")
public class Util
{

    public static final String CLIENT_ID = "DeployerClient";
    public static final String CLIENT_GROUP = "admin";
    public static final String APP_NAME = "Deployer";

    public static String getBinaryFileName(String host, String broker)
    {
        // Example: broker "my broker#1" on host "h:6849" gives "Broker_mybroker1_h6849".
        String name = DeployerConstants.BROKER_PREFIX + stripOffSplChars(broker) + "_" + host.replaceAll(":", "");

        return name;
    }

    public static String stripOffSplChars(String str)
    {
        // Everything inside the brackets is one character class, so single quotes and commas are
        // removed along with $ # @ ^ & * % and whitespace.
        String pattern = "['$','#','@','^','&','\\s','*','%']";
        String s = str.replaceAll(pattern, "");
        return s;
    }

    public static String getRuntimeVersion(String brokerVersion)
    {
        String unwantedString = "Version ";

        // "Version 9.6" becomes "9.6"; a value that is exactly "Version " is returned unchanged.
        if (brokerVersion.startsWith(unwantedString) && (brokerVersion.length() > unwantedString.length()))
            brokerVersion = brokerVersion.substring(unwantedString.length());

        return brokerVersion;
    }

    public static boolean deleteDir(File dir)
    {
        // Contents are removed depth first because File.delete only removes empty directories; the
        // first failure stops the walk and leaves the rest in place.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static synchronized BrokerAdminClient getAdminClient(Map<String, String> connectionProperties) throws DeployerRuntimeException
    {
        BrokerAdminClient bac = null;

        if (connectionProperties != null)
        {
            String targetHost = connectionProperties.get(DeployerConstants.TARGETHOST);
            String targetBroker = connectionProperties.get(DeployerConstants.TARGETBROKER);
            String targetPort = connectionProperties.get(DeployerConstants.TARGETPORT);

            // Checks run in this order: missing map gives 1045, blank broker name 1042, then host
            // and port through validateHostPort.
            if (targetBroker != null && !targetBroker.trim().isEmpty())
            {

                validateHostPort(targetHost, targetPort);
                try
                {
                    BrokerConnectionDescriptor desc = getConnectionDescriptor(connectionProperties.get(DeployerConstants.SSL_KEYSTORE), connectionProperties.get(DeployerConstants.SSL_KEYSTORE_PWD), connectionProperties.get(DeployerConstants.SSL_TRUSTSTORE) ,
                            Boolean.valueOf(connectionProperties.get(DeployerConstants.SSL_ENCRYPTED)), connectionProperties.get(DeployerConstants.BASIC_AUTH_USER), connectionProperties.get(DeployerConstants.BASIC_AUTH_PWD));

                    // A random UUID suffix gives every call its own client ID, so separate calls
                    // never share one admin client.
                    bac = BrokerAdminClient.newOrReconnectAdmin(makeServerName(targetHost, targetPort), targetBroker, CLIENT_ID + UUID.randomUUID(), CLIENT_GROUP, APP_NAME, desc);
                    return bac;
                }
                catch (Exception e)
                {
                    throw new DeployerRuntimeException("11", "1036", new String[] { targetBroker + "@"
                            + makeServerName(targetHost, targetPort), e.getLocalizedMessage() });
                }
            }
            else
            {
                throw new DeployerRuntimeException("11", "1042");
            }
        }
        else
        {
            throw new DeployerRuntimeException("11", "1045");
        }
    }

    public static synchronized InitialContext obtainInitialContext(Map<String, String> connProperties) throws DeployerRuntimeException
    {
        InitialContext initContext = null;
        String targetHost = connProperties.get(DeployerConstants.TARGETHOST);
        String targetBroker = connProperties.get(DeployerConstants.TARGETBROKER);
        String targetPort = connProperties.get(DeployerConstants.TARGETPORT);
        String context = connProperties.get(DeployerConstants.TARGETCONTEXT);

        // Errors are raised in the order broker 1042, host 1043, port 1044. Unlike getAdminClient,
        // the port is not range-checked here.
        if (targetBroker != null && !targetBroker.isEmpty())
        {
            if (targetHost != null && !targetHost.isEmpty())
            {
                if (targetPort != null && !targetPort.isEmpty())
                {
                    String sslKeyStore = connProperties.get(DeployerConstants.SSL_KEYSTORE);
                    String sslKeyStorePasswd = connProperties.get(DeployerConstants.SSL_KEYSTORE_PWD);
                    String sslTrustStore = connProperties.get(DeployerConstants.SSL_TRUSTSTORE);
                    boolean sslEncrypted = Boolean.valueOf(connProperties.get(DeployerConstants.SSL_ENCRYPTED));

                    String basicAuthUser = connProperties.get(DeployerConstants.BASIC_AUTH_USER);
                    String basicAuthPwd = connProperties.get((DeployerConstants.BASIC_AUTH_PWD));

                    String clientGroup = null;
                    String providerURL = null;
                    Hashtable env = new Hashtable();

                    env.put("java.naming.factory.initial", "com.webmethods.jms.naming.WmJmsNamingCtxFactory");
                    providerURL = createProviderURL(targetHost, targetBroker, targetPort, context);
                    env.put("java.naming.provider.url", providerURL);

                    // clientGroup is always null at this point, so the naming client group is
                    // always "admin".
                    clientGroup = clientGroup == null ? CLIENT_GROUP : clientGroup;

                    env.put("com.webmethods.jms.naming.clientgroup", clientGroup);

                    if (basicAuthUser != null)
                    {
                        env.put("java.naming.security.principal", basicAuthUser);
                    }
                    if (basicAuthPwd != null)
                    {
                        env.put("java.naming.security.credentials", basicAuthPwd);
                    }

                    if (sslKeyStore != null)
                    {
                        env.put("com.webmethods.jms.naming.keystore", sslKeyStore);
                    }

                    if (sslKeyStorePasswd != null)
                    {
                        env.put("java.naming.security.credentials", sslKeyStorePasswd);
                    }
                    if (sslTrustStore != null)
                    {
                        env.put("com.webmethods.jms.naming.truststore", sslTrustStore);
                    }

                    if (sslEncrypted)
                    {
                        env.put("com.webmethods.jms.naming.encrypted", Boolean.toString(sslEncrypted));
                    }

                    try
                    {
                        initContext = new InitialContext(env);
                        return initContext;
                    }
                    catch (NamingException e)
                    {
                        ACDLResources.getMessage("11", "1055", new String[] { providerURL, e.getLocalizedMessage() });
                        throw new DeployerRuntimeException(e);
                    }
                }
                else
                {
                    throw new DeployerRuntimeException("11", "1044");
                }
            }
            else
            {
                throw new DeployerRuntimeException("11", "1043");
            }
        }
        else
        {
            throw new DeployerRuntimeException("11", "1042");
        }
    }

    public static BrokerAdminClient getAdminClient(String brokerHost, String brokerName, BrokerConnectionDescriptor bcd) throws BrokerException
    {
        // The 60000 default applies only to this connect; the previous default is put back on
        // success.
        int oldTimeout = BrokerClient.setDefaultClientTimeout(60000);
        BrokerAdminClient bac = BrokerAdminClient.newOrReconnectAdmin(brokerHost, brokerName, CLIENT_ID + UUID.randomUUID(), CLIENT_GROUP, APP_NAME, bcd);
        BrokerClient.setDefaultClientTimeout(oldTimeout);

        return bac;
    }

    public static BrokerConnectionDescriptor getConnectionDescriptor(String certfile, String passwd, String trustfile, boolean ssl_encrypted, String basicAuthUser, String basicAuthPassword) throws DeployerRuntimeException
    {

        BrokerConnectionDescriptor bcd = new BrokerConnectionDescriptor();

        // A keystore needs both its password (1015) and a truststore (1016). Store types are fixed
        // here at PKCS12 for the keystore and JKS for the truststore.
        if (certfile != null)
        {
            if (passwd == null)
                throw new DeployerRuntimeException("11", "1015");

            if (trustfile == null)
                throw new DeployerRuntimeException("11", "1016");

            try
            {
                bcd.setSSLCertificate(certfile, trustfile, KeystoreType.PKCS12, TruststoreType.JKS, passwd);
            }
            catch (BrokerException e)
            {
                throw new DeployerRuntimeException("11", "1071");
            }

            // SSL Connection
            bcd.setSSLEncrypted(true);
        }
        else
        {
            // A truststore without a keystore still turns on SSL, using only the trust side.
            if (trustfile != null)
            {
                try
                {
                    bcd.setSSLCertificate(null, trustfile, null, TruststoreType.JKS, null);
                }
                catch (BrokerException e)
                {
                    throw new DeployerRuntimeException("11", "1071");
                }

                // SSL Connection
                bcd.setSSLEncrypted(true);
            }
        }

        // Basic auth is set only when no keystore is given; with a keystore the user and password
        // are ignored.
        if (basicAuthUser != null && certfile == null)
        {
            bcd.setAuthInfo(basicAuthUser, basicAuthPassword);
        }

        return bcd;
    }

    public static void throwException(String major, Exception e, String assetName, String compositeName, String compositeType, IDeployerMessageListener _msgListener) throws DeployerRuntimeException
    {
        // With a listener the error is reported as an ERROR message and the method returns
        // normally, so the caller keeps going; without one it throws.
        if (_msgListener != null)
        {
            String message = ACDLResources.getMessage("11", major, new String[] { assetName, e.getLocalizedMessage() });
            DeployerMessage deployerMessage = new DeployerMessage(AcdlReportMessage.MessageType.ERROR, message);
            deployerMessage.setCompositeName(compositeName);
            deployerMessage.setCompositeType(compositeType);
            _msgListener.invokeMessageListener(deployerMessage);
        }
        else
        {
            throw new DeployerRuntimeException("11", major, new String[] { assetName, e.getLocalizedMessage() });
        }
    }

    public static int getServerVersion(String host, BrokerConnectionDescriptor desc) throws BrokerException
    {
        BrokerServerClient client = null;

        try
        {
            client = new BrokerServerClient(host, desc);
        }
        catch (BrokerException e)
        {
            throw e;
        }

        int serverVersion = client.getVersionNumber();
        // The server client is only used to read the version and is destroyed straight after.
        client.destroy();

        return serverVersion;
    }

    public static boolean is82VersionOrGreaterServer(String host, BrokerConnectionDescriptor desc) throws Exception
    {
        int version = getServerVersion(host, desc);

        // Any reported version number of 12 or more returns true.
        if (version >= 12)
            return true;

        return false;
    }

    public static String[] parseAssetId(String assetId) throws DeployerRuntimeException
    {
        // Splits at the first colon, so "ClientGroup:a:b" gives type "ClientGroup" and name "a:b";
        // no colon or an empty name raises 1089.
        int colonIndex = assetId.indexOf(':');
        String[] parsedItems = new String[2];

        if (colonIndex != -1)
        {
            parsedItems[0] = assetId.substring(0, colonIndex);
            // Checks if the asset type is right.
            AssetType.getAssetType(parsedItems[0]);
            parsedItems[1] = assetId.substring(colonIndex + 1, assetId.length());

            if (!parsedItems[1].isEmpty())
                return parsedItems;
            else
                throw new DeployerRuntimeException("11", "1089", new String[] { assetId });
        }
        else
        {
            throw new DeployerRuntimeException("11", "1089", new String[] { assetId });
        }

    }

    private static String createProviderURL(String targetHost, String targetBroker, String port, String context)
    {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append("wmjmsnaming");
        buffer.append("://");
        if ((context == null) || (context.trim().length() == 0))
        {
            buffer.append(targetBroker).append("@").append(makeServerName(targetHost, port));
        }
        else
        {
            buffer.append(targetBroker).append("@").append(makeServerName(targetHost, port)).append("/").append(context);
        }

        return buffer.toString();
    }

    public static void constructReportMsg(String[] assetArr, AssetType type, AcdlReportMessage.MessageType msgType, String major, Map<String, String> map, DeployerMessageListener msgListener)
    {
        if (assetArr != null)
        {
            for (String asset : assetArr)
            {
                String[] params = new String[] { asset };
                String message = ACDLResources.getMessage("11", major, params);
                String compName = CompositeType.BROKER.getType();
                if (map != null)
                {
                    // Assets missing from the map get a null composite name. msgListener must be
                    // non-null whenever the array has entries.
                    compName = map.get(asset);
                }

                DeployerMessage deployerMessage = new DeployerMessage(msgType, message, compName, CompositeType.BROKER.getType(), asset, type.getType(), null);
                msgListener.invokeMessageListener(deployerMessage);
            }
        }
    }

    public static final String getHostName(String serverName)
    {
        try
        {
            BrokerURL url = new BrokerURL(null, serverName);
            return url.getHost();
        }
        catch (BrokerInvalidPortException e)
        {
            // An unparsable server name is returned whole as the host.
            return serverName;
        }
    }

    public static int getPort(String serverName)
    {
        try
        {
            BrokerURL url = new BrokerURL(null, serverName);
            return url.getPort();
        }
        catch (BrokerInvalidPortException e)
        {
            return 6849;
        }
    }

    /**
     * Needs only host and port; no broker name is read or checked.
     */
    public static synchronized BrokerServerClient getServerClient(Map<String, String> connectionProperties) throws DeployerRuntimeException
    {
        BrokerServerClient bsc = null;

        if (connectionProperties != null)
        {
            String targetHost = connectionProperties.get(DeployerConstants.TARGETHOST);
            String targetPort = connectionProperties.get(DeployerConstants.TARGETPORT);

            validateHostPort(targetHost, targetPort);

            try
            {
                BrokerConnectionDescriptor desc = getConnectionDescriptor(connectionProperties.get(DeployerConstants.SSL_KEYSTORE), connectionProperties.get(DeployerConstants.SSL_KEYSTORE_PWD), connectionProperties.get(DeployerConstants.SSL_TRUSTSTORE), Boolean.valueOf(connectionProperties.get(DeployerConstants.SSL_ENCRYPTED)),
                        connectionProperties.get(DeployerConstants.BASIC_AUTH_USER), connectionProperties.get(DeployerConstants.BASIC_AUTH_PWD));

                bsc = new BrokerServerClient(makeServerName(targetHost, targetPort), desc);
                return bsc;
            }
            catch (Exception e)
            {
                throw new DeployerRuntimeException("11", "1036", new String[] { makeServerName(targetHost, targetPort), e.getLocalizedMessage() });
            }
        }
        else
        {
            throw new DeployerRuntimeException("11", "1045");
        }
    }

    public static String getServerVersion(String serverVersion)
    {
        String version = Util.getRuntimeVersion(serverVersion);
        return version.substring(0, 3);
    }

    public static String makeServerName(String server, String port)
    {
        try
        {
            BrokerURL url = new BrokerURL(null, server, port);
            return url.getBrokerHost();
        }
        catch (Exception e)
        {
            // On any parse failure the plain "server:port" form is used, as in "myhost:6849".
            return server + ":" + port;
        }
    }

    public static int getTimeout(int assetCnt)
    {
        int i = 1;
        int timeout = 60000000;
        if (assetCnt > 1000)
        {
            // Each started block of 1000 assets adds one minute: 2500 assets gives i = 3 and
            // 180000.
            while (assetCnt > 1000)
            {
                assetCnt -= 1000;
                i++;
            }
            timeout = i * 60 * 1000;
        }
        return timeout;
    }

    // Checks that host and port are given and that the port is at most 65535
    private static void validateHostPort(String targetHost, String targetPort) throws DeployerRuntimeException
    {
        if (targetHost != null && !targetHost.trim().isEmpty())
        {
            if (targetPort != null && !targetPort.trim().isEmpty())
            {
                if (targetPort != null || !targetPort.trim().isEmpty())
                {
                    Integer validPort = new Integer(65535);
                    // A non-numeric port makes parseLong throw NumberFormatException, not a
                    // DeployerRuntimeException.
                    Long hostPort = Long.parseLong(targetPort);
                    // Parsing as Long lets ports beyond the int range reach this comparison and be
                    // rejected with 1088.
                    if (hostPort > (validPort))
                    {
                        throw new DeployerRuntimeException("11", "1088");
                    }
                }
            }
            else
            {
                throw new DeployerRuntimeException("11", "1044");
            }
        }
        else
        {
            throw new DeployerRuntimeException("11", "1043");
        }
    }
}
