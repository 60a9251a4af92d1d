/*
 * Builds an ACDL descriptor for Broker assets from ADL input. createBrokerACDL takes either a zip
 * of per-asset ADL files or a single ADL file. A single file is first turned into such a zip by
 * ADLBinaryCreation, written beside the target with .acdl replaced by .zip, and that zip then goes
 * down the same path. createAcdlFromZip extracts the zip to a temporary folder and reads the
 * server, document type, client group and client files through FilesUtil. It adds one AcdlAsset
 * per non-system document type, per client group and per client, with dependencies between them,
 * and saves the composite to the target file. Only build values set before createBrokerACDL reach
 * the build data.
 */
package com.zallador.broker.deployer.impl;

import COM.activesw.api.client.BrokerCompleteClient;
import COM.activesw.api.client.BrokerCompleteClientGroup;
import COM.activesw.api.client.BrokerCompleteCollection;
import COM.activesw.api.client.BrokerCompleteEventType;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.IACDLCreation;
import com.zallador.broker.deployer.IBinaryCreation;
import com.zallador.broker.deployer.adl.ADLBinaryCreation;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.util.FilesUtil;
import com.zallador.broker.deployer.util.Util;
import com.zallador.broker.deployer.util.ZipUtil;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlConstants;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ADLToACDLCreation implements IACDLCreation  {
	private String _adlFile = null;
	private String _acdlFile = null;
	private AcdlCompositeAsset _compositeAsset = null;
	private String _buildNumber = null;
	private String _buildTimestamp = null;
	/**
	 * Hold the names of system-defined document types and client groups seen while building, so
	 * that dependencies on them are left out. These instance fields are never cleared, so a second
	 * run on the same object still holds the names from the first.
	 */
	private List<String> sysDefinedDocs = new ArrayList<String>();
	private List<String> sysDefinedClientGps = new ArrayList<String>();

	
	public ADLToACDLCreation(String adlFileName, String acdlFileName) {
		super();
		_adlFile = adlFileName;
		_acdlFile = acdlFileName;
	}

	@Override
	public void createBrokerACDL() throws DeployerRuntimeException {
		// The zip case is chosen by file-name suffix alone.
		if (_adlFile.endsWith(".zip")) {
			createAcdlFromZip();
		} else {
			createBinaryZip();
			// createBinaryZip wrote the zip at this same derived path, so reassigning _adlFile
			// points createAcdlFromZip at it. From here on the field no longer holds the caller's
			// ADL name.
			_adlFile = _acdlFile.replaceAll("\\.acdl$", ".zip");
			createAcdlFromZip();
		}
	}

	
	/**
	 * Reads every file FilesUtil lists for assetType and keeps the first entry of the matching
	 * array in each collection; for example, three client files give three BrokerCompleteClient
	 * objects. Returns null, not an empty list, when no names are listed, and callers check for
	 * that. Asset types other than the three in the switch add nothing.
	 */
	private List<Object> obtainAssets(FilesUtil util, AssetType assetType) throws DeployerRuntimeException {
		List assets = null;
		for (Iterator assetsIter = util.getAssetNames(assetType); assetsIter.hasNext();) {
			String assetName = (String)assetsIter.next();
			File adlFile = util.getFile(assetType, assetName);
			// A listed name with no file on disk stops the whole build.
			if (!adlFile.exists()) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_DOES_NOT_EXIST,new String[] { adlFile.getAbsolutePath() });
			}

			BrokerCompleteCollection bcc = null;
			FileReader fr = null;
			try {
				fr = new FileReader(adlFile);
				bcc = BrokerCompleteCollection.read(fr);
			} catch (Exception e) {
				throw new DeployerRuntimeException(e);
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			if (assets == null) {
				assets = new ArrayList<Object>();
			}
			
			switch(assetType) {
				case CLIENT:
					assets.add(bcc.clients[0]);
					break;
				case CLIENTGROUP:
					assets.add(bcc.client_groups[0]);
					break;
				case EVENTTYPE:
					assets.add(bcc.event_types[0]);
					break;
			}
		}
		return assets;
	}
	
	private void addClientToAcdlComposite(AcdlCompositeAsset compositeAsset, BrokerCompleteClient completeClient) {

		AcdlAsset clientRes = new AcdlAsset();

		// Asset names carry a type prefix: for example, client id c1 becomes Client:c1.
		// Dependencies use the same form, so they can name other assets in the composite.
		clientRes.setName("Client:" + completeClient.client_info.client_id);
		clientRes.setImplementation("Client");
		clientRes.setDeployable(true);
		// Relies on client groups being processed first, because sysDefinedClientGps is filled in
		// that loop. A client of a system-defined group gets no dependency.
		if (!sysDefinedClientGps.contains(completeClient.client_info.client_group)) {
			clientRes.applyDependency(new AcdlAssetDependency("ClientGroup:" + completeClient.client_info.client_group, AcdlConstants.SAGApplicationNs.Broker));
		}
		compositeAsset.addAsset(clientRes);
	}

	private void addClientGroupToAcdlComposite(AcdlCompositeAsset compositeAsset, BrokerCompleteClientGroup completeClientGp) {
		AcdlAsset clientGroup = new AcdlAsset();

		clientGroup.setName("ClientGroup:" + completeClientGp.client_group_info.name);
		clientGroup.setImplementation("ClientGroup");
		clientGroup.setDeployable(true);

		// Each of the four arrays may be null and is then skipped. Their names merge into one set
		// of document type dependencies.
		String[] canPubArr = completeClientGp.can_publish;
		List<String> canPublish = (canPubArr != null) ? Arrays.asList(canPubArr) : null;

		if (canPublish != null) {
			for (int i = 0; i < canPublish.size(); i++) {
				// hasDependency prevents duplicates across the four lists: can_publish [A, B] with
				// can_subscribe [A] yields DocumentType:A and DocumentType:B once each.
				// System-defined types are left out.
				if (!hasDependency(clientGroup, "DocumentType:" + canPublish.get(i)) && !(sysDefinedDocs.contains(canPublish.get(i)))) {
					clientGroup.applyDependency(new AcdlAssetDependency("DocumentType:" + canPublish.get(i),AcdlConstants.SAGApplicationNs.Broker));
				}
			}
		}

		String[] canSubArr = completeClientGp.can_subscribe;
		List<String> canSubscribe = (canSubArr != null) ? Arrays.asList(canSubArr) : null;

		if (canSubscribe != null) {
			for (Iterator<String> canSubscriberIterator = canSubscribe.iterator(); canSubscriberIterator.hasNext();) {
				String canSubscriberItem = canSubscriberIterator.next();
				if (!hasDependency(clientGroup, "DocumentType:" + canSubscriberItem) && !(sysDefinedDocs.contains(canSubscriberItem))) {
					clientGroup.applyDependency(new AcdlAssetDependency("DocumentType:" + canSubscriberItem,AcdlConstants.SAGApplicationNs.Broker));
				}
			}
		}

		String[] logPubArr = completeClientGp.log_publish;
		List<String> logPublish = (logPubArr != null) ? Arrays.asList(logPubArr) : null;
		if (logPublish != null) {
			for (Iterator<String> logPublishIterator = logPublish.iterator(); logPublishIterator.hasNext();) {
				String logPublishItem = logPublishIterator.next();
				if (!hasDependency(clientGroup, "DocumentType:" + logPublishItem) && !(sysDefinedDocs.contains(logPublishItem))) {
					clientGroup.applyDependency(new AcdlAssetDependency("DocumentType:" + logPublishItem,AcdlConstants.SAGApplicationNs.Broker));
				}
			}
		}
		String[] logAcknowledgeArr = completeClientGp.log_acknowledge;
		List<String> logAcknowledge =  (logAcknowledgeArr != null) ? Arrays.asList(logAcknowledgeArr) : null;

		if (logAcknowledge != null) {
			for (int i = 0; i < logAcknowledge.size(); i++) {
				if (!hasDependency(clientGroup, "DocumentType:" + logAcknowledge.get(i)) && !(sysDefinedDocs.contains(logAcknowledge.get(i)))) {
					clientGroup.applyDependency(new AcdlAssetDependency("DocumentType:" + logAcknowledge.get(i),AcdlConstants.SAGApplicationNs.Broker));
				}
			}
		}
		compositeAsset.addAsset(clientGroup);
	}
	
	/**
	 * True when the asset already depends on the reference, e.g. "DocumentType:T".
	 */
	private boolean hasDependency(AcdlAsset asset, String reference) {
		for (AcdlAssetDependency dependency : asset.getDependencies()) {
			// Matches only when the stored string is the Broker namespace, a colon and the
			// reference, which is the form this method expects applyDependency to keep.
			if (dependency.getDependency().equals(AcdlConstants.SAGApplicationNs.Broker + ":" + reference)) {
				return true;
			}
		}
		return false;
	}

	private void addDocToAcdlComposite(AcdlCompositeAsset compositeAsset, BrokerCompleteEventType bce) {
		// System-defined types produce no asset; the caller has already recorded their names in
		// sysDefinedDocs for the client group step.
		boolean isSysDefined = bce.type_def.isSystemDefined();
		if (!isSysDefined) {
			AcdlAsset eventType = new AcdlAsset();
			eventType.setName("DocumentType:" + bce.type_def.getTypeName());
			eventType.setImplementation("DocumentType");
			eventType.setDeployable(true);
			compositeAsset.addAsset(eventType);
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
	
	private void createAcdlFromZip() throws DeployerRuntimeException {
		// create temp folder named by the current nano time to extract zip
		String tmpDirectory= System.getProperty("java.io.tmpdir");
		// Appends the nanoTime value as a new folder under java.io.tmpdir, adding a separator only
		// when the property lacks a trailing one.
		tmpDirectory = tmpDirectory.endsWith(File.separator) ? tmpDirectory + System.nanoTime() : tmpDirectory
				+ File.separator + System.nanoTime();

		File tmpDirectoryFile = new File(tmpDirectory);
		// mkdirs returns false if the folder already exists, so a name clash is reported as a
		// creation failure instead of reusing the folder.
		boolean tempFolderCreated = tmpDirectoryFile.mkdirs();
		if(!tempFolderCreated) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_NOT_CREATED,new String[] { tmpDirectory });
		}

		// unzip the zip file into temp directory
		try {
			ZipUtil.unzipFolder(_adlFile, tmpDirectory);
		} catch (IOException e) {
			// The temporary folder is removed here because the finally block below does not yet
			// cover this step.
			Util.deleteDir(tmpDirectoryFile);
			throw new DeployerRuntimeException(e);
		}

		// parse the contents extracted from zip and build the composite
		FilesUtil util = null;
		try {

			AcdlManager acdlManager = new AcdlManager();
			_compositeAsset = new AcdlCompositeAsset();

			// set composite root properties
			_compositeAsset.setTargetNamespace(AcdlConstants.SAGApplicationNs.Broker);
			_compositeAsset.setImplementation("Broker");
			
			// The target file and any missing parent folders are created before any ADL is parsed,
			// so a failure to create them surfaces first.
			File acdlFileObj = new File(_acdlFile);
			if (!acdlFileObj.exists()) {
				File acdlFileDir = acdlFileObj.getParentFile();
				if (acdlFileDir != null && !acdlFileDir.exists()) {
					boolean parentDirectoriesCreated =  acdlFileDir.mkdirs();
					if(!parentDirectoriesCreated ) {
						throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_NOT_CREATED,new String[] { _acdlFile });
					}
				}
				boolean fileCreated = acdlFileObj.createNewFile();
				if(!fileCreated) {
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_NOT_CREATED,new String[] { _acdlFile });
				}
			}
			util = new FilesUtil(tmpDirectory);

			// Each server file sets the runtime version, so with several server files the last one
			// read wins; with none the version is never set.
			for (Iterator serverIter = util.getAssetNames(AssetType.SERVER); serverIter.hasNext();) {
				String assetName = (String)serverIter.next();
				File adlFile = util.getFile(AssetType.SERVER, assetName);
				if (!adlFile.exists()) {
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_DOES_NOT_EXIST,new String[] { adlFile.getAbsolutePath() });
				}

				BrokerCompleteCollection bcc = null;
				FileReader fr = null;
				try {
					fr = new FileReader(adlFile);
					bcc = BrokerCompleteCollection.read(fr);
				} catch (Exception e) {
					throw new DeployerRuntimeException(e);
				} finally {
					if (fr != null) {
						// A close failure here propagates to the outer catch and is wrapped like
						// any other error.
						fr.close();
					}
				}
				
				
				String runtimeVersion = bcc.servers[0].version;
				_compositeAsset.setRuntimeVersion(Util.getRuntimeVersion(runtimeVersion));
			}

			// Order matters: document types come first, then client groups, then clients, because
			// each step fills the system-defined list that the next step consults.
			List docList = obtainAssets(util, AssetType.EVENTTYPE);
			List cgList = obtainAssets(util, AssetType.CLIENTGROUP);
			List clientList = obtainAssets(util, AssetType.CLIENT);
			
			if (docList != null) {
				for (Object event : docList) {
					if ( (((BrokerCompleteEventType)event).type_def.isSystemDefined()) ) {
						sysDefinedDocs.add(((BrokerCompleteEventType)event).type_def.getTypeName());
					}
					addDocToAcdlComposite(_compositeAsset, (BrokerCompleteEventType)event );
				}
			}

			if (cgList != null) {
				for (Object clientGp : cgList) {
					if ( ((BrokerCompleteClientGroup)clientGp ).client_group_info.is_system_defined){
						sysDefinedClientGps.add(((BrokerCompleteClientGroup)clientGp).client_group_info.name);
					}
					addClientGroupToAcdlComposite(_compositeAsset, (BrokerCompleteClientGroup)clientGp );
				}
			}
			
			if (clientList != null) {
				for (Object client : clientList) {
					addClientToAcdlComposite(_compositeAsset, (BrokerCompleteClient)client );
					
				}
			}
			// Null values are passed through when the setters were not called.
			_compositeAsset.applyBuildDatum("build.version", _buildNumber);
			_compositeAsset.applyBuildDatum("build.timestamp", _buildTimestamp);
			
			// Strips only the last extension: for example, out/orders.v2.acdl gives the name
			// orders.v2.
			String fileNameWithOutExt = acdlFileObj.getName().replaceFirst("[.][^.]+$", "");
			_compositeAsset.setName(fileNameWithOutExt);
			_compositeAsset.setDisplayName(fileNameWithOutExt);
		
			// Overwrites the target file created above.
			acdlManager.saveToFile(_acdlFile, _compositeAsset);
			
		} catch (Exception e) {
			// Also catches the DeployerRuntimeExceptions thrown above and wraps each in a new one,
			// so the caller sees the original as the cause.
			throw new DeployerRuntimeException(e);
		} finally {
			if (util != null) {
				util.close();
			}
			// The temporary folder is deleted on every path, after FilesUtil is closed.
			Util.deleteDir(tmpDirectoryFile);
		}
	
	}
	
	private void createBinaryZip() throws DeployerRuntimeException {
		try {
			// Repeats the caller's suffix check, so nothing is written for a zip input.
			if (!_adlFile.endsWith(".zip")) {
				BrokerCompleteCollection bcc = BrokerCompleteCollection.readFile(_adlFile);
				// The zip is written beside the target ACDL, at the path createBrokerACDL reads
				// next.
				String outputFile = _acdlFile.replaceAll("\\.acdl$", ".zip");
				IBinaryCreation binaryCreation = new ADLBinaryCreation(bcc);
				binaryCreation.setOutput(outputFile);
				binaryCreation.createBrokerBinary();
			}
		} catch(Exception e) {
			throw new DeployerRuntimeException(e);
		}
	}
	
	
}
