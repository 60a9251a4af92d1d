/*
 * Deploys a provider binary in two passes against one broker, after the ACDL description has been
 * read and the binary parsed. The root Context, the first parsed resource, gets the broker
 * context, the ACDL reader and a new DeployerMessageListener, whose list deploy returns. The first
 * pass gives each JNDIContext the broker name, host and auth settings and commits it. The second
 * pass commits only the JMSDestinations whose parent context committed. The setters only store
 * fields that deploy reads, so they must be called before deploy.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.parser.DefaultProviderBinaryParser;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.zallador.broker.deployer.resource.impl.Context;
import com.zallador.broker.deployer.resource.impl.JMSDestination;
import com.zallador.broker.deployer.resource.impl.JNDIContext;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Deploys a provider binary: binds its JMS destinations in the naming space of the target broker,
 * under the broker context set with setContext. Contexts are committed first, then the
 * destinations of every context that could be reached. Results are returned as messages.
 */
public class XMLDeployer extends AbstractDeployer {

	/**
	 * A path and a stream are never both set by one constructor. deploy uses the stream when it is
	 * non-null and otherwise the path, for both the XML and the ACDL input.
	 */
	private String _xmlFilePath;
	private String _acdlFilePath;
	private InputStream _xmlStream;
	private InputStream _acdlStream;
	private String _brokerName;
	private String _brokerHost;
	/**
	 * Null unless setContext is called, and handed as is to the root Context in deploy.
	 */
	private String _context;

	/**
	 * These stay null or false until setSSLInfo or setAuthInfo is called, and deploy copies them
	 * onto every JNDIContext.
	 */
	private String _certfile;
	private String _passwd;
	private String _trustfile;
	private boolean _sslEncrypted = false;
	private String _basicAuthUser;
	private String _basicAuthPassword;

	public XMLDeployer(String xmlFile, String acdlFile, String brokerName, String brokerHost) {
		_xmlFilePath = xmlFile;
		_acdlFilePath = acdlFile;
		_brokerName = brokerName;
		_brokerHost = brokerHost;
	}

	public XMLDeployer(InputStream xmlStream, InputStream acdlStream, String brokerName, String brokerHost) {
		_xmlStream = xmlStream;
		_acdlStream = acdlStream;
		_brokerName = brokerName;
		_brokerHost = brokerHost;
	}

	@Override
	public void setContext(String context) {
		_context = context;
	}

	@Override
	public void setSSLInfo(String certfile, String passwd, String trustfile, boolean encrypted, String basicAuthUser,
			String basicAuthPassword) {
		_certfile = certfile;
		_passwd = passwd;
		_trustfile = trustfile;
		_sslEncrypted = encrypted;
		_basicAuthUser = basicAuthUser;
		_basicAuthPassword = basicAuthPassword;
	}

	@Override
	public void setAuthInfo(String certfile, String passwd, String trustfile, boolean encrypted, String basicAuthUser,
			String basicAuthPassword) {
		// Both setters store the same six fields, so whichever is called last wins.
		setSSLInfo(certfile, passwd, trustfile, encrypted, basicAuthUser, basicAuthPassword);
	}

	@Override
	public List<DeployerMessage> createDeployerBrokerAssets() throws DeployerRuntimeException {
		return deploy();
	}

	@Override
	public List<DeployerMessage> deploy() throws DeployerRuntimeException {
		ACDLReader acdlReader = (_acdlStream != null) ? new ACDLReader(_acdlStream) : new ACDLReader(_acdlFilePath);
		// The ACDL reader is built and its dependency list created before the binary is parsed, so
		// a failure here stops deploy before anything is read from the XML.
		acdlReader.createBrokerDependencyList();

		DeployableResource[] resources = (_xmlStream != null) ? new DefaultProviderBinaryParser(_xmlStream).parse()
				: DefaultProviderBinaryParser.parseFile(_xmlFilePath);

		DeployerMessageListener listener = new DeployerMessageListener();
		// parse either throws or returns the root Context as its first element, so this cast
		// relies on the parser's ordering.
		Context root = (Context) resources[0];
		root.setContext(_context);
		root.setACDLReader(acdlReader);
		root.registerMessageListener(listener);

		// A context that cannot be reached has reported 1025 itself; its destinations are skipped.
		List<DeployableResource> committedContexts = new ArrayList<DeployableResource>();
		for (DeployableResource resource : resources) {
			if (resource instanceof JNDIContext) {
				JNDIContext jndiContext = (JNDIContext) resource;
				jndiContext.setBrokerInfo(_brokerName, _brokerHost);
				jndiContext.setAuthInfo(_certfile, _passwd, _trustfile, _sslEncrypted, _basicAuthUser, _basicAuthPassword);
				try {
					// A false result or an exception keeps the context out of committedContexts,
					// which means its destinations are skipped later. Only a true result produces
					// a success message.
					if (jndiContext.commitResource()) {
						committedContexts.add(jndiContext);
						String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DEPLOYED_JNDI_CONTEXT_SUCCESSFULLY, new String[] { jndiContext.getName() });
						listener.invokeMessageListener(new DeployerMessage(MessageType.SUCCESS, message,
								acdlReader.getCompositeName(), CompositeType.PROVIDER.getType(), jndiContext.getName(),
								JNDIContext.jndiContext, null));
					}
				} catch (DeployerRuntimeException e) {
					// already reported by the context
				}
			}
		}

		for (DeployableResource resource : resources) {
			// Matched by each destination's parent as set by the parser. An exception thrown here
			// is not caught, so it ends deploy without returning the messages.
			if (resource instanceof JMSDestination && committedContexts.contains(resource.getParent())) {
				resource.commitResource();
			}
		}
		// This is the listener's live list, so later changes to it show through.
		return listener.getMessages();
	}
}
