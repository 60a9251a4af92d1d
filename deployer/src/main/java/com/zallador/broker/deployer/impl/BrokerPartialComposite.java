/*
 * Builds a partial composite, a trimmed ACDL plus binary limited to selected assets, from a full
 * ACDL and a full binary. createPartialComposite first creates two empty, uniquely named files in
 * the working folder and then dispatches on the binary's extension. An .xml binary goes through a
 * JNDI tree export and an XML-to-ACDL conversion. A .zip binary goes through a broker export of
 * clients, client groups and document types, followed by an ADL-to-ACDL conversion. Selected
 * assets are strings of the form type:name; unknown types, and strings without a colon, mostly
 * become listener warnings rather than failures.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IACDLCreation;
import com.zallador.broker.deployer.IBinaryCreation;
import com.zallador.broker.deployer.adl.ADLBinaryCreation;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlException;
import com.webmethods.deployer.common.acdl.AcdlManager;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrokerPartialComposite  extends AbstractBrokerPartialComposite {
	
    /**
     * Uses the JVM temp directory, which already exists, so _isTempDirectoryCreated stays false
     * and cleanup never removes the folder itself.
     */
    public BrokerPartialComposite() throws DeployerRuntimeException{
    	 this(System.getProperty("java.io.tmpdir"));
    }
	
	public BrokerPartialComposite(String tempFolder) throws DeployerRuntimeException {
		super(tempFolder);
	
	}
	
	/**
	 * Returns false when the binary name ends in neither .xml nor .zip, although the two empty
	 * files are still created. A DeployerRuntimeException from setup or from the .zip path is
	 * rewrapped as an AcdlException.
	 */
	public boolean createPartialComposite(File fullAcdl,File fullBinary,List<String> selectedAssets) throws AcdlException {
		boolean result = false;
		try {
			// Locking on the class makes builds run one at a time across all instances, covering
			// both file naming and the export.
			synchronized (BrokerPartialComposite.class) {
				// Example: suffix 123 gives partialACDLFile123.acdl and partialBinaryFile123, to
				// which .xml or .zip is appended.
				long fileSuffix = System.nanoTime();
				String partialACDLFileName = "partialACDLFile"+fileSuffix+".acdl";
				String partialBinaryFileName = "partialBinaryFile"+fileSuffix;
				try {
					this._partialACDLFile = new File(this._tempDirectory, partialACDLFileName) ;
					
					// createNewFile returns false if the file already exists, so the exists check
					// also accepts a leftover file of the same name.
					boolean acdlFileCreatedNew = this._partialACDLFile.createNewFile() || this._partialACDLFile.exists();
					if(!acdlFileCreatedNew)
					{
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_NOT_CREATED, this._partialACDLFile.getAbsolutePath());
					}
					
					// The partial binary takes the full binary's extension so that the converters
					// later see the same format; any other extension gets no suffix.
					if(fullBinary.getName().endsWith(".xml"))
					{
						partialBinaryFileName+=".xml";
					}
					else if(fullBinary.getPath().endsWith(".zip"))
					{
						partialBinaryFileName+=".zip";
					}
					
					this._partialBinaryFile = new File(this._tempDirectory, partialBinaryFileName) ;
					boolean brokerBinaryFileCreatedNew = this._partialBinaryFile.createNewFile() || this._partialBinaryFile.exists();
					if(!brokerBinaryFileCreatedNew)
					{
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_NOT_CREATED, this._partialACDLFile.getAbsolutePath());
					}
			
				} catch (IOException e) {
					throw new DeployerRuntimeException(e);
				}
				if (fullBinary.getName().endsWith(".xml")) {
					result = createPartialCompositeFromXml(fullAcdl, fullBinary,
							selectedAssets);
				} else if (fullBinary.getName().endsWith(".zip")) {
					result = createPartialCompositeFromAdl(fullAcdl, fullBinary,
							selectedAssets);

				}
			}
		} catch (DeployerRuntimeException dre) {
			throw new AcdlException(dre);
		}
		return result;
	}

	/**
	 * Loads the full ACDL only to check that it is JNDI-related: its name must start with
	 * JNDIContexts or its implementation type must equal the provider type. Any other ACDL is
	 * rejected as unsupported. After that check, the selected JndiContext and JMSDestination names
	 * drive a JNDI export into the partial binary, which is then converted into the partial ACDL.
	 */
	private boolean createPartialCompositeFromXml(File fullAcdl,
			File fullBinary, List<String> selectedAssets) throws AcdlException {
		AcdlManager acdlManager = new AcdlManager();
		AcdlCompositeAsset acdlAsset = null;
		boolean jndiProviderRelatedACDL = false;

		try (FileInputStream acdlStream = new FileInputStream(fullAcdl)) {
			acdlAsset = acdlManager.loadFromInputStream(acdlStream);
			String acdlAssetName = acdlAsset.getName();

			if (acdlAssetName.startsWith("JNDIContexts")
					|| acdlAsset.getImplementation().getType()
							.equals(CompositeType.PROVIDER.getType())) {
				jndiProviderRelatedACDL = true;
				// The loaded asset is not needed past the check.
				acdlAsset = null;
			} else {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_XMLDEPLOYMENT_NOTSUPPORTED);
			}
		} catch (Exception e) {
			// An AcdlException from loading is rethrown unchanged; the unsupported-XML error and
			// any I/O or parse failure are wrapped as AcdlException.
			if (e instanceof AcdlException) {
				throw (AcdlException) e;
			} else {
				throw new AcdlException(e);
			}
		}
		List<String> jndiContexts = new ArrayList<String>();
		List<String> jmsDestinations = new ArrayList<String>();
		// With a null selection nothing is exported and the method still returns true, leaving
		// both partial files empty.
		if (selectedAssets != null) {
			Iterator<String> selectedAssetsIter = selectedAssets.iterator();

			while (selectedAssetsIter.hasNext()) {
				String selectedAsset = selectedAssetsIter.next();
				// Example: JndiContext:ctxA gives type JndiContext and name ctxA; only the first
				// colon splits, so JMSDestination:a:b keeps the name a:b.
				int colonIndex = selectedAsset.indexOf(':');
				if (colonIndex != -1) {
					String implementationType = selectedAsset.substring(0,
							colonIndex);
					if ("JndiContext"
							.equals(implementationType)) {

						jndiContexts.add(selectedAsset.substring(colonIndex
								+ 1));
					} else if ("JMSDestination"
							.equals(implementationType)) {
						jmsDestinations.add(selectedAsset.substring(colonIndex
								+ 1));
						
					} else {
						
						//not throwing exception but instead will add DeployerMessage to the list when implementation type is not handled
						String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ENCOUNTERED, new String[]{selectedAsset});
						DeployerMessage deployerMessage = new DeployerMessage(MessageType.WARNING, message,selectedAsset,implementationType);
						_listener.invokeMessageListener(deployerMessage);
					}
				} else {
					//not throwing exception but instead will add DeployerMessage to the list when implementation type can not be found
					String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ENCOUNTERED, new String[]{selectedAsset});
					DeployerMessage deployerMessage = new DeployerMessage(MessageType.WARNING, message,selectedAsset,null);
					_listener.invokeMessageListener(deployerMessage);
				}
			}
			try {
				if (jndiProviderRelatedACDL) {
					JNDIBinaryCreation jndiCompositeCreation = new JNDIBinaryCreation(
					fullBinary);
				jndiCompositeCreation.setMessageListener(this._listener); 
				jndiCompositeCreation.setDestinationFilePath(_partialBinaryFile
							.getAbsolutePath());
					// Empty lists become null arrays rather than zero-length ones before they
					// reach the JNDI export.
					String[] jndiContextArr = (jndiContexts.size() > 0 ? jndiContexts
							.toArray(new String[jndiContexts.size()]) : null);
					String[] jmsDestinationArr = (jmsDestinations.size() > 0 ? jmsDestinations
							.toArray(new String[jmsDestinations.size()]) : null);

					if (jmsDestinations != null) {
						// At most one JNDI context may be selected; more than one reports an error
						// on the listener and returns false before anything is exported.
						if (jndiContextArr != null && jndiContextArr.length > 1) {
							String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_PARTIAL_EXPORT_INVALID_MULTIPLE_JNDI_CONTEXTS);
							DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message);
							_listener.invokeMessageListener(deployerMessage);
							return false;
						} else {
							String ctx = "";

							if (jndiContextArr != null
									&& jndiContextArr.length == 1) {
								ctx = jndiContextArr[0];
							}

							try {
								jndiCompositeCreation.createJNDITree(ctx,
										jmsDestinationArr);
																//Adding Success DeployerMessage for binary
								String messageBinary = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.PARTIAL_EXPORT_BINARY_SUCCESSFUL);
								DeployerMessage deployerMessageSuccessForBinary = new DeployerMessage(MessageType.SUCCESS,messageBinary);
								_listener.invokeMessageListener(deployerMessageSuccessForBinary);
								
								// The ACDL is derived from the partial binary just written, so it
								// must run after createJNDITree.
								IACDLCreation bac= new XMLToACDLCreation(_partialBinaryFile.getAbsolutePath(), _partialACDLFile.getAbsolutePath());
								bac.createBrokerACDL();

								//Adding Success DeployerMessage for ACDL
								String messageACDL = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.PARTIAL_EXPORT_ACDL_SUCCESSFUL);
								DeployerMessage deployerMessageSuccessForACDL = new DeployerMessage(MessageType.SUCCESS,messageACDL);
								_listener.invokeMessageListener(deployerMessageSuccessForACDL);
								
								
							} catch (DeployerRuntimeException e) {
								throw new AcdlException(e);
							}
						}
					}
				}
			} catch (DeployerRuntimeException e) {
				throw new AcdlException(e);
			}
		}
		return true;
	}

	/**
	 * Sorts one type:name entry into the matching list by an exact, case-sensitive type match. Any
	 * other type, including JndiContext, gives a warning instead of an exception.
	 */
	private void constructList(List<String> clientGroups, List<String> clients, List<String> docTypes, 
								String selectedAsset, int colonIndex, String implementationType)
	{
		if ("ClientGroup"
				.equals(implementationType)) {
			clientGroups.add(selectedAsset.substring(colonIndex + 1));
		} else if ("Client"
				.equals(implementationType)) {
			clients.add(selectedAsset.substring(colonIndex + 1));
		} else if ("DocumentType"
				.equals(implementationType)) {
			docTypes.add(selectedAsset.substring(colonIndex + 1));
		} else {
			String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ENCOUNTERED, new String[]{selectedAsset});
			DeployerMessage deployerMessage = new DeployerMessage(MessageType.WARNING, message,selectedAsset,implementationType);
			_listener.invokeMessageListener(deployerMessage);
			
		}
	}
	
	
	/**
	 * Empty lists become null arrays before the export call. Exceptions from the export are
	 * printed and do not stop the method, so success is judged only by whether the partial binary
	 * exists and is non-empty afterwards. The file was created empty earlier, so the length check
	 * is what tells a written export apart.
	 */
	private void createPartialBinary(List<String> clientGroups, List<String>clients,List<String> docTypes, IBinaryCreation brokerCompositeCreation ) throws DeployerRuntimeException
	{
		brokerCompositeCreation.setMessageListener(this._listener);
		brokerCompositeCreation.setOutput(this._partialBinaryFile.getAbsolutePath());
		String[] clientArr = (clients.size() > 0 ? clients
				.toArray(new String[clients.size()]) : null);
		String[] clientGroupsArr = (clientGroups.size() > 0 ? clientGroups
				.toArray(new String[clientGroups.size()]) : null);
		String[] docTypesArr = (docTypes.size() > 0 ? docTypes
				.toArray(new String[docTypes.size()]) : null);
		
		try {
			brokerCompositeCreation.createBrokerBinary(clientArr, clientGroupsArr,
					docTypesArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File partialBinaryFile = new File(this._partialBinaryFile.getAbsolutePath());
		if(partialBinaryFile.exists() && partialBinaryFile.length()>0) {
			
			//Adding Success DeployerMessage for binary
			String messageBinary = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.PARTIAL_EXPORT_BINARY_SUCCESSFUL);
			DeployerMessage deployerMessageSuccessForBinary = new DeployerMessage(MessageType.SUCCESS,messageBinary);
			_listener.invokeMessageListener(deployerMessageSuccessForBinary);
			
			
			// Conversion reads the written binary, so it runs only in the non-empty branch;
			// otherwise two warnings report the skipped binary and the skipped ACDL.
			IACDLCreation bac= new ADLToACDLCreation(this._partialBinaryFile.getAbsolutePath(), this._partialACDLFile.getAbsolutePath());
			bac.createBrokerACDL();
			
			//Adding Success DeployerMessage for ACDL
			String messageACDL = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.PARTIAL_EXPORT_ACDL_SUCCESSFUL);
			DeployerMessage deployerMessageSuccessForACDL = new DeployerMessage(MessageType.SUCCESS,messageACDL);
			_listener.invokeMessageListener(deployerMessageSuccessForACDL);
			
		} else {
			//Adding Warning DeployerMessage for binary
			String messageBinary = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_PARTIAL_EXPORT_BINARY_UNSUCCESSFUL);
			DeployerMessage deployerMessageWarningForBinary = new DeployerMessage(MessageType.WARNING,messageBinary);
			
			//Adding Warning DeployerMessage for ACDL
			String messageACDL = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_PARTIAL_ACDL_CREATION_SKIP);
			DeployerMessage deployerMessageWarningForACDL = new DeployerMessage(MessageType.WARNING,messageACDL);
			
			_listener.invokeMessageListener(deployerMessageWarningForBinary);
			_listener.invokeMessageListener(deployerMessageWarningForACDL);
		}
	}
	
	/**
	 * Splits each selected entry at its first colon and sorts it by type, then exports the
	 * collected names. It returns true even when the export only produced warnings.
	 */
	private boolean createPartialCompositeFromAdl(File fullAcdl,File fullAdl, List<String> selectedAssets) throws DeployerRuntimeException {
		List<String> clientGroups = new ArrayList<String>();
		List<String> clients = new ArrayList<String>();
		List<String> docTypes = new ArrayList<String>();
		String implementationType;
		if (selectedAssets != null) {
			Iterator<String> selectedAssetsIter = selectedAssets.iterator();

			while (selectedAssetsIter.hasNext()) {

				String selectedAsset = selectedAssetsIter.next();
				int colonIndex = selectedAsset.indexOf(':');

				if (colonIndex != -1) {
					implementationType = selectedAsset.substring(0, colonIndex);
					constructList(clientGroups, clients, docTypes, selectedAsset, colonIndex, implementationType);
				}	
				else {
					// Without a listener, an entry lacking a colon stops the build with an
					// exception instead of being reported as a warning.
					if (this._listener!=null){
						String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ENCOUNTERED, new String[]{selectedAsset});
						DeployerMessage deployerMessage = new DeployerMessage(MessageType.WARNING, message,selectedAsset,null);
						this._listener.invokeMessageListener(deployerMessage);
							
					}
					else{
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ENCOUNTERED, new String[]{selectedAsset});
					}
				}

			}
			
			// The export runs only for a non-null selection; with null, both partial files stay
			// empty.
			createPartialBinary(clientGroups, clients, docTypes, new ADLBinaryCreation(fullAdl));		
			
			
		}
		return true;
	}
	
}
