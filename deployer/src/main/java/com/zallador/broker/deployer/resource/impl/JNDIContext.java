package com.zallador.broker.deployer.resource.impl;

import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerServerClient;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.XMLWriter;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.zallador.broker.deployer.util.Util;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.xml.sax.Attributes;

/**
 * Deployable resource for one JNDI naming context. It holds the connection and authentication
 * settings, exports itself as a JndiContext element and builds its InitialContext lazily, at most
 * once.
 */
public class JNDIContext extends DeployableResource {

	private String _providerURL;

	private String _clientGroup;

	private String _sslKeystore;

	private String _sslTruststore;

	private String _securityPrincipal;

	private String _securityCredentials;

	private boolean _sslEncrypted;

	public static final String TOPIC = "Topic";

	public static final String QUEUE = "Queue";

	public static final String ADMIN_GROUP = "admin";

	public static final String DEFAULT_CONTEXT_NAME_PREFIX = "WmJmsNamingContext";

	public static final String NAME_ATTRIBUTE = "name";

	public static final String PROVIDER_URL = "providerURL";

	public static final String CLIENT_GROUP = "clientGroup";

	public static final String SSL_KEYSTORE = "sslKeystore";

	public static final String SSL_PRINCIPAL = "sslPrincipal";

	public static final String SSL_PASSWORD = "sslPassword";

	public static final String SSL_ENCRYPTED = "sslEncrypted";

	public static final String PROPERTY_SSL_ENCRYPTED = "com.webmethods.jms.naming.encrypted";

	public static final String PROPERTY_TRUSTSTORE_PATH = "com.webmethods.jms.naming.truststore";

	public static final String PROPERTY_KEYSTORE_PATH = "com.webmethods.jms.naming.keystore";

	public static final String PROPERTY_CLIENT_GROUP = "com.webmethods.jms.naming.clientgroup";

	public static final String jndiContext = "JNDIContext";

	private Set keys;

	private String key;

	private String value;

	private String targetBrokerName;

	private String targetBrokerHost;

	private InitialContext _initContext = null;

	private volatile boolean _initContextFormed = false;

	public String runtimeVersion;

	public JNDIContext(DeployableResource rootResource)
	{
		_rootResource = rootResource;
	}

	/**
	 * Destinations adopt this object as their root while _rootResource is still null. Property
	 * keys are matched exactly and case-sensitively. A null value is skipped, and unknown keys are
	 * ignored.
	 */
	public JNDIContext(Properties properties, List<JMSDestination> destinations) throws DeployerRuntimeException
	{
		// _rootResource is not assigned here; only the root of the children is set
		if (destinations != null)
		{
			Iterator<JMSDestination> destinationsIter = destinations.iterator();
			while (destinationsIter.hasNext())
			{
				JMSDestination destination = destinationsIter.next();
				if (_rootResource == null)
					destination.adoptRoot(this);
				else
					destination.adoptRoot(_rootResource);
				destination.setParent(this);
			}
		}

		if (properties != null)
		{
			keys = properties.keySet();
			for (Iterator itr = keys.iterator(); itr.hasNext();)
			{
				// A non-String key in the Properties fails this cast with ClassCastException.
				key = (String) itr.next();
				value = properties.getProperty(key);

				if (value != null)
				{
					// If both provider URL keys are present, whichever the Properties iteration
					// returns last wins.
					if ((key.equals("providerurl")) || (key.equals("java.naming.provider.url")))
						_providerURL = value;
					else if (key.equals("java.naming.security.principal"))
						_securityPrincipal = value;
					else if (key.equals("java.naming.security.credentials"))
						_securityCredentials = value;
					else if (key.equals(PROPERTY_TRUSTSTORE_PATH))
						_sslTruststore = value;
					else if (key.equals(PROPERTY_KEYSTORE_PATH))
						_sslKeystore = value;
					else if (key.equals(PROPERTY_CLIENT_GROUP))
						_clientGroup = value;
				}
			}
		}
	}

	private String getHostnameFromURL(String url) throws DeployerRuntimeException
	{
		String[] token = url.split("://");
		if ((token == null) || (token.length != 2) || (token[1] == null) || (token[1].length() <= 0))
		{
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_URL_IMPROPER, url);
		}
		else
		{

			int index = token[1].indexOf("/");
			String brokerFullName = (index > -1 ? token[1].substring(0, index) : token[1].substring(0));
			int newindex = brokerFullName.indexOf('@');
			if (newindex >= 0)
				return brokerFullName.substring(newindex + 1);
			else
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_URL_IMPROPER, url);
		}
	}

	public void setBrokerInfo(String brokerName, String brokerHost)
	{
		targetBrokerName = brokerName;
		targetBrokerHost = brokerHost;
	}

	/**
	 * Set Authentication information (passwords aren't set unless they're needed)
	 * 
	 * @param certFile set to the certfile if SSL
	 * @param passwd the password to use with SSL
	 * @param trustfile the name of the trust file to use with SSL
	 * @param encrypted whether to use SSL encryption
	 * @param basicAuthUser username to use for BasicAuth
	 * @param basicAuthPassword password to use for BasicAuth
	 */
	public void setAuthInfo(String certFile, String passwd, String trustfile, boolean encrypted, String basicAuthUser,
			String basicAuthPassword)
	{
		// Order matters: basic-auth credentials set below overwrite the SSL password. The
		// truststore is left unchanged when both certFile and trustfile are null.
		_sslEncrypted = encrypted;
		if (certFile != null)
		{
			_sslKeystore = certFile;
			_sslTruststore = trustfile;
			_securityCredentials = passwd;
		}
		else if (trustfile != null)
		{
			_sslTruststore = trustfile;
		}
		if (basicAuthUser != null)
		{
			_securityPrincipal = basicAuthUser;
			_securityCredentials = basicAuthPassword;
		}
	}

	/**
	 * Opens a broker client only to read its version. Fails when no provider URL is set.
	 */
	private String getRuntimeVersion() throws DeployerRuntimeException
	{
		String runtimeVersion = null;
		if (_providerURL != null)
		{
			BrokerServerClient client = null;
			try
			{
				client = new BrokerServerClient(getHostnameFromURL(_providerURL), null);
				runtimeVersion = Util.getRuntimeVersion(client.getVersion());
			}
			catch (BrokerException brokerE)
			{
				throw new DeployerRuntimeException(brokerE);

			}
			finally
			{
				// A failure to destroy the client is only printed, so it never hides the version
				// or the original exception.
				if (client != null)
				{
					try
					{
						client.destroy();
					}
					catch (BrokerException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_URL_IMPROPER, _providerURL);
		}
		return runtimeVersion;
	}

	/**
	 * Exports this JNDIContext, synchronized on the parent resource when there is one.
	 */
	@Override
	public void export(XMLWriter writer) throws DeployerRuntimeException
	{
		// Holding the parent's lock keeps begin, children and end together as one uninterrupted
		// block in the writer.
		if (_parentResource != null)
		{
			synchronized (_parentResource)
			{
				exportBegin(writer);
				exportChildren(writer);
				exportEnd(writer);
			}
		}
		else
		{
			exportBegin(writer);
			exportChildren(writer);
			exportEnd(writer);
		}

	}

	/**
	 * This method is used to set attributes
	 * 
	 * @param attributes
	 */
	@Override
	public void setAttributes(Attributes attributes)
	{
		// Only name and providerURL are read; a repeated attribute keeps its last value.
		for (int i = 0; i < attributes.getLength(); i++)
		{
			if (NAME_ATTRIBUTE.equals(attributes.getQName(i)))
				this._name = attributes.getValue(i);
			else if (PROVIDER_URL.equals(attributes.getQName(i)))
				this._providerURL = attributes.getValue(i);
		}
	}

	/**
	 * Nested attributes are ignored.
	 * 
	 * @param qName
	 * @param attributes
	 */
	@Override
	public void continueAttributes(String qName, Attributes attributes)
	{
	}

	/**
	 * This method is used to get InitialContext
	 * 
	 * @return the initial context, created on first use
	 */
	@Override
	public InitialContext getInitialContext() throws DeployerRuntimeException
	{
		// Double-checked locking on a volatile flag. If the NamingException path throws, the flag
		// stays false and the next call tries again.
		if (!_initContextFormed)
		{
			synchronized (this)
			{
				if (!_initContextFormed)
				{
					Hashtable<String, String> env = new Hashtable<String, String>();

					env.put("java.naming.factory.initial", "com.webmethods.jms.naming.WmJmsNamingCtxFactory");

					// The URL is built from the target broker set by setBrokerInfo and the
					// parent's context, not from _providerURL. The parent must be a Context, or
					// this cast fails.
					env.put("java.naming.provider.url", createProviderURL(((Context) getParent()).getContext()));

					// always use the "admin" client group
					env.put(PROPERTY_CLIENT_GROUP, ADMIN_GROUP);

					if (_securityPrincipal != null)
					{
						env.put("java.naming.security.principal", _securityPrincipal);
					}
					if (_securityCredentials != null)
					{
						env.put("java.naming.security.credentials", _securityCredentials);
					}
					if (_sslKeystore != null)
						env.put(PROPERTY_KEYSTORE_PATH, _sslKeystore);
					if (_sslTruststore != null)
						env.put(PROPERTY_TRUSTSTORE_PATH, _sslTruststore);

					// Always sent, as "true" or "false".
					env.put(PROPERTY_SSL_ENCRYPTED, String.valueOf(_sslEncrypted));

					InitialContext initContext = null;

					try
					{
						// initial context
						initContext = new InitialContext(env);

						_initContext = initContext;
					}
					catch (NamingException e)
					{
						// _providerURL is used here only to name the context in the error report.
						String message;
						message = ACDLResources.getMessage(
								ACDLResources.ACDL,
								ACDLResources.ERROR_DEPLOYING_JNDI_CONTEXT_FAILED,
								new String[] { getContextName(_providerURL), e.getLocalizedMessage() });
						DeployerMessage dMessage = new DeployerMessage(AcdlReportMessage.MessageType.ERROR, message,
								_acdlReader == null ? null : _acdlReader.getCompositeName(),
								CompositeType.PROVIDER.getType(), getContextName(_providerURL), jndiContext, null);
						invokeMessageListeners(dMessage);
						throw new DeployerRuntimeException(e);
					}
				}
				_initContextFormed = true;
			}
		}
		return _initContext;
	}

	@Override
	public boolean commitResource() throws DeployerRuntimeException
	{
		boolean status = false;

		InitialContext initialContext = getInitialContext();

		// A failed lookup throws rather than returning false.
		status = (initialContext != null);

		return status;
	}

	/**
	 * This method is used to close a tag
	 * 
	 * @param qName
	 */
	@Override
	public void continueClose(String qName)
	{
	}

	/**
	 * This method is used to add to acdl composite.
	 * 
	 * @param compositeAsset
	 * @return always true
	 */
	@Override
	public boolean addToAcdlComposite(AcdlCompositeAsset compositeAsset)
	{
		// Leaves compositeAsset untouched.
		return true;
	}

	@Override
	public String getName()
	{
		return getContextName(_providerURL);
	}

	/**
	 * this method gets the context name from the provider url, the context name is the fully qualified path specified. <br>
	 * eg: wmjmsnaming://broker@localhost:6849/Project1/Folder1/MyContextXYZ <br>
	 * here the context name is Project1/Folder1/MyContextXYZ So always put the contextname after the first '/' following the host, otherwise the default one will be taken
	 * "WmJmsNamingContext"
	 * 
	 * @param providerURL
	 * @return the context name, or an empty string if it cannot be determined
	 */
	private String getContextName(String providerURL)
	{
		String context;
		try
		{
			int startIndex = providerURL.lastIndexOf("//");
			int endindex = providerURL.indexOf("/", startIndex + 2);
			if (endindex == -1)
				context = DEFAULT_CONTEXT_NAME_PREFIX;
			else
				context = providerURL.substring(endindex + 1);
		}
		catch (Exception e)
		{
			context = "";
		}
		return context;
	}

	/**
	 * this method builds the provider url with the target broker name and hostname.
	 * 
	 * @param contextName
	 * @return the provider url
	 */
	private String createProviderURL(String contextName)
	{
		String url = "wmjmsnaming://" + targetBrokerName + "@" + targetBrokerHost
				+ ((contextName == null || contextName.trim().length() == 0) ? "" : "/" + contextName);
		return url;
	}

	public void setDestinations(List<JMSDestination> destinations) throws DeployerRuntimeException
	{
		if (destinations != null)
		{
			Iterator<JMSDestination> destinationsIter = destinations.iterator();
			while (destinationsIter.hasNext())
			{
				JMSDestination destination = destinationsIter.next();
				// Unlike the constructor, this does not fall back to this object when
				// _rootResource is null.
				destination.adoptRoot(_rootResource);
				destination.setParent(this);
			}
		}
	}

	public void setRuntimeVersion(String version)
	{
		runtimeVersion = version;
	}

	/**
	 * This method is used to write the xml tag
	 */
	@Override
	public void exportBegin(XMLWriter writer) throws DeployerRuntimeException
	{
		writer.writeElementBegin("JndiContext");

		writer.writeAttr(PROVIDER_URL, _providerURL);

		writer.writeAttr(CLIENT_GROUP, _clientGroup);

		// ask for runtime version only if it is not set
		if (runtimeVersion == null)
			runtimeVersion = getRuntimeVersion();

		writer.writeAttr("runtimeVersion", runtimeVersion);

		// write closing tag
		writer.writeElementLineEnd();
	}

	/**
	 * This method is used to write the end tag
	 */
	@Override
	public void exportEnd(XMLWriter writer) throws DeployerRuntimeException
	{
		writer.writeElementEnd("JndiContext");
	}
}
