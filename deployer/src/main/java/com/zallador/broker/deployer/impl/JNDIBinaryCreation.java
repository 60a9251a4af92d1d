package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.IDeployerMessageListener;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.resource.impl.Context;
import com.zallador.broker.deployer.resource.impl.JNDIContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes provider binaries (JNDI contexts and their JMS destinations as XML): a selected part of
 * an existing provider file to a destination file, or a tree of contexts to an output stream.
 */
public class JNDIBinaryCreation {

	private File _providerBinary = null;
	private String _destinationFilePath = null;
	private OutputStream _outputStream = null;
	private IDeployerMessageListener _listener = null;

	/**
	 * A provider binary that does not exist fails with 1027.
	 */
	public JNDIBinaryCreation(File providerBinary) throws DeployerRuntimeException {
		if (!providerBinary.exists()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_DOES_NOT_EXIST, new String[] { providerBinary.getAbsolutePath() });
		}
		_providerBinary = providerBinary;
	}

	public JNDIBinaryCreation() {
	}

	public void setMessageListener(IDeployerMessageListener listener) {
		_listener = listener;
	}

	public void setDestinationFilePath(String destinationFilePath) {
		_destinationFilePath = destinationFilePath;
	}

	public void setOutputStream(OutputStream outputStream) {
		_outputStream = outputStream;
	}

	/**
	 * Writes the given context of the provider binary, with only the given destinations, to the
	 * destination file. An empty context name selects every context.
	 */
	public void createJNDITree(String context, String[] destinations) throws DeployerRuntimeException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(_destinationFilePath);
			export(new Context(_providerBinary, context, destinations), out);
		} catch (IOException e) {
			throw new DeployerRuntimeException(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the given contexts, with the destinations under them, to the output stream, which is
	 * left open.
	 */
	public void createJNDITree(List<JNDIContext> contexts, String brokerContext) throws DeployerRuntimeException {
		Context root = new Context(null, contexts);
		root.setContext(brokerContext);
		export(root, _outputStream);
	}

	private void export(Context root, OutputStream out) throws DeployerRuntimeException {
		if (_listener != null) {
			root.registerMessageListener(_listener);
		}
		XMLWriter writer = new XMLWriter(out);
		root.export(writer);
		writer.flush();
	}
}
