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

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Class to hold the common utilities used across the Composite Support 
 * APIs.
 *
 */
public class Util
{
	public static final String CLIENT_ID = "DeployerClient";
	public static final String CLIENT_GROUP = "admin";
	public static final String APP_NAME = "Deployer";

	public static String getBinaryFileName(String host, String broker)
	{
		// Colons are dropped from the host, so host "h:6849" with broker "B 1" gives
		// "Broker_B1_h6849".
		String name =  "Broker_" + stripOffSplChars(broker) + "_" + host.replaceAll(":", "");
		//NOTE: Broker name would have to be extended
		//here to include any special characters that cannot
		//be a part of a valid File Name
		return name;
	}
	
	public static String stripOffSplChars(String str)
	{
		// A character class: quote, comma, $ # @ ^ & * % and any whitespace are removed. E.g.
		// "my#broker 1" becomes "mybroker1".
		String pattern = "['$','#','@','^','&','\\s','*','%']";
		return str.replaceAll(pattern, "");
	}
	
	/**
	 * Computes the runtime version for Broker assets.
	 * Java runtime returns string such as "Version 10.4" but 
	 * the Broker code may expect the string as 
	 * "10.4".
	 * 
	 * @param brokerVersion
	 * @return broker's runtime version, stripped of any
	 * un-needed prefix or suffixes
	 */
	public static String getRuntimeVersion(String brokerVersion)
	{
		final String unwantedString = "Version ";
		// The length check leaves the exact string "Version " as it is. E.g. "Version 10.4"
		// becomes "10.4". A null version throws NullPointerException.
		if (brokerVersion.startsWith(unwantedString) && brokerVersion.length() > unwantedString.length()) {
			//Strip the "Version " prefix
			brokerVersion = brokerVersion.substring(unwantedString.length());
		}
		return brokerVersion;
	}
	
	/**
	 * Removes Directory and files from given dir and returns true when complete
	 * false if unsuccessful
	 * 
	 * @param dir
	 * @return true is successfully deleted
	 */
	public static boolean deleteDir(File dir) {
		// Children are deleted depth-first. Deletion stops at the first failure and leaves
		// whatever is already gone deleted. A plain file is deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}
	
	/**
	 * Obtains the admin client for the given broker.
	 *
	 * @param connectionProperties connection settings of the target broker
	 * @return BrokerAdminClient for target broker
	 * @throws DeployerRuntimeException 
	 */
	public static synchronized BrokerAdminClient getAdminClient(Map<String, String> connectionProperties) throws DeployerRuntimeException
	{
		BrokerAdminClient bac = null;
		
		// A null map fails with 1045. A blank broker name fails with 1042 before the host and port
		// are checked.
		if (connectionProperties != null) {
		    // Extract broker name and host:port information
		    String targetHost = connectionProperties.get("host");
		    String targetBroker = connectionProperties.get("BrokerName");
		    String targetPort = connectionProperties.get("port"); // sanitize by validating

		    if (targetBroker == null || targetBroker.trim().isEmpty()) {
		        throw new DeployerRuntimeException(
		                ACDLResources.ACDL, ACDLResources.ERROR_MISSING_BROKER);
		    }

		    validateHostPort(targetHost, targetPort);

		    // Any failure while building the descriptor or connecting, including a
		    // DeployerRuntimeException from getConnectionDescriptor, is rethrown as 1036 with the
		    // broker@server text.
		    try {
		        BrokerConnectionDescriptor desc = getConnectionDescriptor(
		                connectionProperties.get("SSL_DeployerKeystore_1"),
		                connectionProperties.get("SSL_Password_KeystorePassword_3"),
		                connectionProperties.get("SSL_DeployerTruststore_4"),
		                Boolean.valueOf(connectionProperties.get("SSLEncrypted")),
		                connectionProperties.get("BasicAuth_Username"),
		                connectionProperties.get("BasicAuth_Password"));

		        // The random UUID suffix gives each call its own client id.
		        bac = BrokerAdminClient.newOrReconnectAdmin(makeServerName(targetHost, targetPort),
		                targetBroker, CLIENT_ID + UUID.randomUUID(), CLIENT_GROUP, APP_NAME, desc);
		    } catch (Exception e) {
		        throw new DeployerRuntimeException(ACDLResources.ACDL,
		                ACDLResources.ERROR_CONNECTION_FAILURE, new String[] {
		                        targetBroker + "@" + makeServerName(targetHost, targetPort),
		                        e.getLocalizedMessage() });
		    }
		} else {
		  throw new DeployerRuntimeException(ACDLResources.ACDL,
                ACDLResources.ERROR_MISSING_CONNECTION_PROPERTIES);    
		}

		return bac;
	}
	
	/**
	 * Get a JNDI InitialContext on an arbitrary target Broker.
	 * 
	 * @param connProperties connection settings of the target broker
	 * @return InitialContext from the target Broker
	 * @throws DeployerRuntimeException
	 */
	public static synchronized InitialContext obtainInitialContext(Map<String, String> connProperties) throws DeployerRuntimeException {
		// The map must not be null: it is read before any check.
		InitialContext initContext = null;
		
		// extract broker name and host:port information
		String targetHost = connProperties.get("host"); // sanitize by validating
		String targetBroker = connProperties.get("BrokerName");
		String targetPort = connProperties.get("port"); // sanitize by validating
		String context = connProperties.get("BrokerContext");
		
		if (targetBroker == null || targetBroker.isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_BROKER);
		}
		
		if (targetHost == null || targetHost.isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_SERVER);
		}
		
		if (targetPort == null || targetPort.isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_PORT);
		}
		
		String sslKeyStore = connProperties.get("SSL_DeployerKeystore_1");
		String sslKeyStorePasswd = connProperties.get("SSL_Password_KeystorePassword_3");
		String sslTrustStore = connProperties.get("SSL_DeployerTruststore_4");
		boolean sslEncrypted = Boolean.valueOf(connProperties.get("SSLEncrypted"));
		String basicAuthUser = connProperties.get("BasicAuth_Username");
		String basicAuthPwd = connProperties.get("BasicAuth_Password");
		String clientGroup = null;
		String providerURL = null;

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.webmethods.jms.naming.WmJmsNamingCtxFactory");
		//Assemble the provider URL
		providerURL = createProviderURL(targetHost, targetBroker, targetPort, context);
		env.put(Context.PROVIDER_URL, providerURL);
		
		// clientGroup is never set before this line, so CLIENT_GROUP is always used.
		clientGroup = (clientGroup == null) ? Util.CLIENT_GROUP : clientGroup;
		env.put("com.webmethods.jms.naming.clientgroup", clientGroup);

		if (basicAuthUser != null) {//basic authentication parameters
			env.put(Context.SECURITY_PRINCIPAL, basicAuthUser);
		}

		if (basicAuthPwd != null) {
			env.put(Context.SECURITY_CREDENTIALS, basicAuthPwd);
		}
		
		//SSL parameters
		if(sslKeyStore != null){
			env.put("com.webmethods.jms.naming.keystore", sslKeyStore);
		}
		
		if(sslKeyStorePasswd!= null){
			env.put(Context.SECURITY_CREDENTIALS, sslKeyStorePasswd);
		}

		if(sslTrustStore != null){
			env.put("com.webmethods.jms.naming.truststore", sslTrustStore);
		}
		
		if(sslEncrypted){//setSecure
			env.put("com.webmethods.jms.naming.encrypted", Boolean.toString(sslEncrypted));
		}
		
		// A NamingException is rethrown wrapped in a DeployerRuntimeException.
		try {
			initContext = new InitialContext(env);
		} catch (NamingException e) {
			ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.CREATING_JNDI_CONTEXT_FAILED, new String[] {
					providerURL, e.getLocalizedMessage() }); 
			throw new DeployerRuntimeException(e);
		}
		return initContext;
	}
	
/**
	 * Gets the admin client for the given host.
	 * 
	 * @param brokerHost the host where target broker resides
	 * @param brokerName target broker name
	 * @param bcd connection descriptor to use
	 * @return BrokerAdminClient for target broker
	 * @throws BrokerException
	 */
	public static BrokerAdminClient getAdminClient(String brokerHost, String brokerName, BrokerConnectionDescriptor bcd) throws BrokerException {
		// The default timeout is shared by every BrokerClient, so the earlier value is put back
		// once the admin client is connected.
		int oldTimeout = BrokerClient.setDefaultClientTimeout(DeployerConstants.DEFAULT_CONNECT_TIMEOUT);
		try {
			return BrokerAdminClient.newOrReconnectAdmin(brokerHost, brokerName, CLIENT_ID + UUID.randomUUID(), CLIENT_GROUP, APP_NAME, bcd);
		} finally {
			BrokerClient.setDefaultClientTimeout(oldTimeout);
		}
	}

	/**
	 * Create BrokerConnectionDescriptor.
	 * 
	 * @param certfile
	 * @param passwd
	 * @param trustfile
	 * @return BrokerConnectionDescriptor
	 * @throws DeployerRuntimeException
	 */
	public static BrokerConnectionDescriptor getConnectionDescriptor(String certfile, String passwd, String trustfile, boolean ssl_encrypted, String basicAuthUser, String basicAuthPassword)
			throws DeployerRuntimeException {
		BrokerConnectionDescriptor bcd = new BrokerConnectionDescriptor();
		// A client keystore needs both its password and a truststore. The keystore is read as
		// PKCS12 and the truststore as JKS.
		if (certfile != null) {
			if (passwd == null)
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_KEYSTORE_PROVIDED_PASSWORD_NOT_PROVIDED);
			if (trustfile == null)
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_KEYSTORE_PROVIDED_TRUSTSTORE_NOT_PROVIDED);

			try {
				bcd.setSSLCertificate(certfile, trustfile, KeystoreType.PKCS12, TruststoreType.JKS, passwd);
			} catch (BrokerException e) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CREATE_CONNDESC);
			}
			bcd.setSSLEncrypted(true);
		} else if (trustfile != null) {
			try {
				bcd.setSSLCertificate(null, trustfile, null, TruststoreType.JKS, null);
			} catch (BrokerException e) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CREATE_CONNDESC);
			}
			bcd.setSSLEncrypted(true);
		}
		
		//Basic Auth is only applied when no client certificate is given.
		if (basicAuthUser != null && certfile == null) {
			bcd.setAuthInfo(basicAuthUser, basicAuthPassword);
		} 
		
		return bcd;
	}
	
	
	/**
	 * Reports the error to the message listener, or throws a runtime deployer
	 * exception if there is no listener.
	 * 
	 * @param major
	 * @param e
	 * @param assetName
	 * @param compositeName
	 * @param compositeType
	 * @param msgListener
	 * @throws DeployerRuntimeException
	 */
	public static void throwException(String major, Exception e, String assetName, String compositeName, String compositeType, IDeployerMessageListener msgListener) throws DeployerRuntimeException {
		if (msgListener == null) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, major, new String[] { assetName, e.getLocalizedMessage() });
		} else {
			String message = ACDLResources.getMessage(ACDLResources.ACDL, major, new String[] { assetName, e.getLocalizedMessage() });
			DeployerMessage deployerMessage = new DeployerMessage(AcdlReportMessage.MessageType.ERROR, message);
			deployerMessage.setCompositeName(compositeName);
			deployerMessage.setCompositeType(compositeType);
			msgListener.invokeMessageListener(deployerMessage);
		}
	}

	/**
	 * Method gets server version number passing in a host:port and a BrokerConnectionDescriptor
	 * Can be used to bypass loading a BrokerAdminClient.
	 * 
	 * @param host
	 * @param desc
	 * @return 
	 * @throws BrokerException
	 */
	public static int getServerVersion(String host, BrokerConnectionDescriptor desc) throws BrokerException {

		//NOTE: BrokerServerClient not created using newOrReconnect style
		BrokerServerClient client = new BrokerServerClient(host, desc);
		// The server client is only used to read the version and is destroyed right after.
		try {
			return client.getVersionNumber();
		} finally {
			client.destroy();
		}
	}
	
	/**
	 * Method takes an assetId like WMRESTService:asset_id and splits the string into
	 * two parts, first one being the asset type
	 *
	 * @param assetId
	 * @return Array with asset type [0] and asset Id [1]
	 * @throws DeployerRuntimeException
	 */
	public static String[] parseAssetId(String assetId) throws DeployerRuntimeException {
		final int colonIndex = assetId.indexOf(':');
		String[] parsedItems = new String[2];
		
		if (colonIndex != -1) {
			// The split is at the first colon, so "Type:a:b" gives ["Type", "a:b"].
			parsedItems[0] = assetId.substring(0, colonIndex);
			AssetType.getAssetType(parsedItems[0]);
			parsedItems[1] = assetId.substring(colonIndex + 1, assetId.length());
			// An id with nothing after the colon is rejected with the same 1089 error as one with
			// no colon.
			if(parsedItems[1].isEmpty()){
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETID, new String[] {assetId});  //its empty
			}
			return parsedItems;
		} else {
			//Invalid format
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETID, new String[] {assetId});
		}
	}

  /**
   * Determines whether the passed in host and port combination corresponds a
   * 8.2 or higher server. This method calls
   * {@link #getServerVersion(String, BrokerConnectionDescriptor)} to access the
   * server.
   * 
   * @param host The host:port of the broker server
   * @param desc A BrokerConnectionDescriptor that contains connection settings
   *        to try connecting
   * @return
   * @throws Exception
   */
  public static boolean is82VersionOrGreaterServer(String host, BrokerConnectionDescriptor desc) throws Exception {

    int version = getServerVersion(host, desc);
    // Version numbers below 12 count as older than 8.2.
    if (version < 12) {
      return false;
    }

    return true;
  }
  
	/**
	 * Creates the Provider URL from the given elements.
	 * 
	 * @param targetHost
	 * @param targetBroker
	 * @param port
	 * @param context
	 * @return String
	 */
	private static String createProviderURL(String targetHost, String targetBroker, String port, String context) {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("wmjmsnaming");
		buffer.append("://");
		if (context == null || context.trim().length() == 0) {
			buffer.append(targetBroker).append("@").append(Util.makeServerName(targetHost, port));
		} else {
			buffer.append(targetBroker).append("@").append(Util.makeServerName(targetHost, port)).append("/").append(context);
		}
		return buffer.toString();
	}
	
	public static void constructReportMsg(String[] assetArr, AssetType type, AcdlReportMessage.MessageType msgType, String major, Map<String, String> map, DeployerMessageListener msgListener) {
		DeployerMessage deployerMessage;
		// A null array sends no messages. Otherwise msgListener must not be null.
		if (assetArr != null) {
			for (String asset : assetArr) {
				String[] params = { asset };
				String message = ACDLResources.getMessage(ACDLResources.ACDL, major, params);
				String compName = CompositeType.BROKER.getType();
				// With a map, the composite name is the mapped value, which is null for an asset
				// that is not in the map. Without a map it is the BROKER type.
				if (map != null)
					compName = map.get(asset);
				deployerMessage = new DeployerMessage(msgType, message, compName, CompositeType.BROKER.getType(), asset, type.getType(), null);
				msgListener.invokeMessageListener(deployerMessage);
			}
		}
	}
	
	/**
	 * Takes a host:port server name and returns the host from it.
	 * 
	 * @param serverName
	 * @return
	 */
	public static final String getHostName(String serverName) {
		try {
			// If the port part is invalid, the whole input is returned as the host.
			BrokerURL url = new BrokerURL(null, serverName);
			return url.getHost();
		} catch (BrokerInvalidPortException e) {
			return serverName;
		}
	}
	
	public static int getPort(String serverName) {
		try {
			// If the port part is invalid, 6849 is returned instead.
			BrokerURL url = new BrokerURL(null, serverName);
			return url.getPort();
		} catch (BrokerInvalidPortException e) {
			return DeployerConstants.DEFAULTPORT;
		}
	}
	
		/**
	 * Method obtains the BrokerServerClient object for this broker(alias).
	 * 
	 * @param connectionProperties
	 */
	public static synchronized BrokerServerClient getServerClient(Map<String, String> connectionProperties) throws DeployerRuntimeException {
		BrokerServerClient bsc = null;
		
		// Like getAdminClient, but no broker name is needed, and the 1036 message carries only the
		// server name.
		if (connectionProperties != null) {
			// Extract host:port information
			String targetHost = connectionProperties.get("host");
			String targetPort = connectionProperties.get("port"); 
			validateHostPort(targetHost, targetPort);
			
			try {
				BrokerConnectionDescriptor desc = getConnectionDescriptor(connectionProperties.get("SSL_DeployerKeystore_1"),
						connectionProperties.get("SSL_Password_KeystorePassword_3"), connectionProperties.get("SSL_DeployerTruststore_4"),
						Boolean.valueOf(connectionProperties.get("SSLEncrypted")),
						connectionProperties.get("BasicAuth_Username"),
						connectionProperties.get("BasicAuth_Password"));

				bsc = new BrokerServerClient(makeServerName(targetHost, targetPort), desc);
			} catch (Exception e) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CONNECTION_FAILURE, new String[] { makeServerName(targetHost, targetPort),
						e.getLocalizedMessage() });
			}

		} else {
			throw new DeployerRuntimeException(ACDLResources.ACDL,
                    ACDLResources.ERROR_MISSING_CONNECTION_PROPERTIES);  
		}
		return bsc;
	}

	/**
	 * Computes the server version.
	 * Broker server string is in the form "Version 10.11.0.0"
	 * 
	 * @param serverVersion Broker server string
	 * @return server's version, stripped of any
	 * un-needed prefix or suffixes. Eg, 10.11.0.0 would result
	 * in 10.11
	 * @throws DeployerRuntimeException 
	 */
	public static String getServerVersion(String serverVersion) throws DeployerRuntimeException
	{
		serverVersion = getRuntimeVersion(serverVersion);
		final int majorIndex = serverVersion.indexOf('.');
		if (majorIndex!= -1) {
			final int minorIndex = serverVersion.indexOf('.', majorIndex + 1);
			if (minorIndex != -1) {
				return serverVersion.substring(0, minorIndex);
			}
		}
		throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CANNOT_GET_SERVER_VERSION, new String[] {serverVersion});
	}
	
	public static String makeServerName(String server, String port){
		// If BrokerURL rejects the input for any reason, the name falls back to plain
		// "server:port".
		try{
			BrokerURL url = new BrokerURL(null, server, port);
			return url.getBrokerHost();
		} catch (Exception e){
			return server + ":" + port;
		}
	}

	
	/**
	 * Generates a timeout value based on the number of assets,
	 * one minute per started block of 1,000 assets.
	 * 
	 * @param assetCnt
	 * @return timeout in milliseconds
	 */
	public static int getTimeout(int assetCnt){
		int i = 1;
		int timeout = DeployerConstants.DEFAULT_CONNECT_TIMEOUT;
		// One minute for each started block of 1,000 assets, e.g. 2500 assets loops twice (1500,
		// then 500), leaving i = 3 and 180000 ms. A count of 1000 or less returns one minute.
		if (assetCnt > 1000) {
			while (assetCnt > 1000) {
				assetCnt -= 1000;
				i++;
			}
			timeout = i * DeployerConstants.DEFAULT_CONNECT_TIMEOUT; 
		}
	
		return timeout; 

	}

	private static void validateHostPort(String targetHost, String targetPort) throws DeployerRuntimeException {
		if (targetHost == null || targetHost.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_SERVER);
		}

		if (targetPort == null || targetPort.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_PORT);
		}
		
		//though the port can be a long number, the location service
		//can only bind to 0000-65535. Lets validate that. 
		if (targetPort != null || !targetPort.trim().isEmpty()) {
			// Only an upper bound is checked: a port above 65535 fails with 1088, while a
			// non-numeric port makes parseLong throw NumberFormatException rather than a
			// DeployerRuntimeException.
			if (Long.parseLong(targetPort) > 65535) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_PORT);
			}
		}
	}
}
