/*
 * Parses the provider binary at the XML path and lets each parsed resource add itself to one
 * AcdlCompositeAsset. It then stamps the build data on the composite and saves it to the ACDL
 * path. The parent directory is created first when it is missing, and the composite takes its name
 * from the ACDL file name. The build number and timestamp are read when createBrokerACDL runs, so
 * their setters must be called before it.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.IACDLCreation;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.parser.DefaultProviderBinaryParser;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.zallador.broker.deployer.resource.impl.JNDIContext;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.File;

/**
 * Builds an ACDL file that describes the JMS destinations of a provider binary (JNDI contexts and
 * destinations kept as XML).
 */
public class XMLToACDLCreation implements IACDLCreation {
	private String _xmlFile = null;
	private String _acdlFile = null;
	/**
	 * Null until setBuildNumber or setBuildTimestamp is called, and passed unchanged to
	 * applyBuildDatum.
	 */
	private String _buildNumber = null;
	private String _buildTimestamp = null;

	public XMLToACDLCreation(String xmlFile, String acdlFile) {
		super();
		_xmlFile = xmlFile;
		_acdlFile = acdlFile;
	}

	@Override
	public void createBrokerACDL() throws DeployerRuntimeException {
		// This runs outside the try, so a parse failure propagates unwrapped.
		DeployableResource[] resources = DefaultProviderBinaryParser.parseFile(_xmlFile);

		try {
			AcdlCompositeAsset compositeAsset = new AcdlCompositeAsset();
			compositeAsset.setTargetNamespace(AcdlConstants.SAGApplicationNs.Broker);
			compositeAsset.setImplementation(CompositeType.PROVIDER.getType());

			// The runtime version is the one the contexts were exported with; the last one wins.
			for (DeployableResource resource : resources) {
				// The root Context is not a JNDIContext, so the version only ever comes from
				// contexts. A context with no runtimeVersion leaves the previous value in place.
				if (resource instanceof JNDIContext && ((JNDIContext) resource).runtimeVersion != null) {
					compositeAsset.setRuntimeVersion(((JNDIContext) resource).runtimeVersion);
				}
				resource.addToAcdlComposite(compositeAsset);
			}
			compositeAsset.applyBuildDatum("build.version", _buildNumber);
			compositeAsset.applyBuildDatum("build.timestamp", _buildTimestamp);

			File acdlFileObj = new File(_acdlFile);
			File acdlFileDir = acdlFileObj.getAbsoluteFile().getParentFile();
			// The check needs the directory to be missing and mkdirs to fail; an existing
			// directory passes straight through.
			if (!acdlFileDir.exists() && !acdlFileDir.mkdirs()) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_NOT_CREATED, new String[] { _acdlFile });
			}
			// As for ADL composites, the name is the file name minus its last extension.
			String fileNameWithOutExt = acdlFileObj.getName().replaceFirst("[.][^.]+$", "");
			compositeAsset.setName(fileNameWithOutExt);
			compositeAsset.setDisplayName(fileNameWithOutExt);

			new AcdlManager().saveToFile(_acdlFile, compositeAsset);
		} catch (DeployerRuntimeException e) {
			// Rethrown as is so that only other exceptions get wrapped by the catch below.
			throw e;
		} catch (Exception e) {
			throw new DeployerRuntimeException(e);
		}
	}

	@Override
	public void setBuildNumber(String buildNumber) {
		_buildNumber = buildNumber;
	}

	@Override
	public void setBuildTimestamp(String timestamp) {
		_buildTimestamp = timestamp;
	}
}
