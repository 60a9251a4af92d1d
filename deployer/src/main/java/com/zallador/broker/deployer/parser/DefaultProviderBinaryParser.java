/*
 * Turns a provider binary into a flat array of DeployableResources with SAX, using a new
 * ProviderHandler for each parse call. The handler makes the root Context on the first element,
 * then a JNDIContext for each JndiContext element and a JMSDestination for each JMSDestination
 * element inside an open context. It links each resource to its parent as it goes. Errors thrown
 * inside the handler travel wrapped in SAXException and are unwrapped in parse, so deployer errors
 * keep their own code. parseFile opens and closes a file around parse.
 */
package com.zallador.broker.deployer.parser;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.zallador.broker.deployer.resource.impl.Context;
import com.zallador.broker.deployer.resource.impl.JMSDestination;
import com.zallador.broker.deployer.resource.impl.JNDIContext;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a provider binary, the XML written by Context.export: a "Contexts" root holding
 * "JndiContext" elements, each holding "JMSDestination" elements. The resources come back in
 * document order, the root Context first, each linked under its parent.
 */
public class DefaultProviderBinaryParser {

	/**
	 * These are compared exactly with qName, so a prefixed element name would not match.
	 */
	public static final String CONTEXTS = "Contexts";
	public static final String JNDI_CONTEXT = "JndiContext";
	public static final String JMS_DESTINATION = "JMSDestination";

	private InputStream _inputStream;

	public DefaultProviderBinaryParser(InputStream inputStream) {
		_inputStream = inputStream;
	}

	/**
	 * A document whose root is not "Contexts" (broker assets kept as XML) is refused with 1098;
	 * XML that cannot be read gives 1086.
	 */
	public DeployableResource[] parse() throws DeployerRuntimeException {
		ProviderHandler handler = new ProviderHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(_inputStream, handler);
		} catch (SAXException e) {
			// This unwrapping lets an error thrown in startElement, such as the root check, come
			// out with its own code instead of the parse error.
			if (e.getException() instanceof DeployerRuntimeException) {
				throw (DeployerRuntimeException) e.getException();
			}
			// _element holds the name of the last element started, or null if none started, to
			// show where parsing stopped.
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PARSING_XML, new String[] { handler._element, e.getLocalizedMessage() });
		} catch (Exception e) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PARSING_XML, new String[] { handler._element, e.getLocalizedMessage() });
		}
		return handler._resources.toArray(new DeployableResource[handler._resources.size()]);
	}

	/**
	 * Parses the provider binary held in the named file.
	 */
	public static DeployableResource[] parseFile(String fileName) throws DeployerRuntimeException {
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			return new DefaultProviderBinaryParser(in).parse();
		} catch (IOException e) {
			// Only opening the file can throw IOException here, because close has its own catch in
			// the finally block.
			throw new DeployerRuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static class ProviderHandler extends DefaultHandler {

		private List<DeployableResource> _resources = new ArrayList<DeployableResource>();
		/**
		 * Stays null until the first element, which is the only one checked against "Contexts".
		 */
		private Context _root = null;
		private JNDIContext _currentContext = null;
		private String _element = null;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			_element = qName;
			try {
				// Only the first element takes this branch. A later "Contexts" element matches
				// neither name below and is ignored.
				if (_root == null) {
					if (!CONTEXTS.equals(qName)) {
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_XMLDEPLOYMENT_NOTSUPPORTED);
					}
					_root = new Context();
					_resources.add(_root);
				} else if (JNDI_CONTEXT.equals(qName)) {
					// The runtimeVersion attribute is read separately and is null when it is
					// absent.
					_currentContext = new JNDIContext(_root);
					_currentContext.setAttributes(attributes);
					_currentContext.setRuntimeVersion(attributes.getValue("runtimeVersion"));
					_currentContext.setParent(_root);
					_resources.add(_currentContext);
				} else if (JMS_DESTINATION.equals(qName) && _currentContext != null) {
					JMSDestination destination = new JMSDestination(_root);
					destination.setAttributes(attributes);
					destination.setParent(_currentContext);
					_resources.add(destination);
				}
			} catch (Exception e) {
				// Any exception, including DeployerRuntimeException, is wrapped because
				// startElement may only throw SAXException.
				throw new SAXException(e);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (JNDI_CONTEXT.equals(qName)) {
				// Clearing on the end tag keeps later destinations from being attached to a
				// context that has already closed. A nested JndiContext's end tag clears the outer
				// one as well.
				_currentContext = null;
			}
		}
	}
}
