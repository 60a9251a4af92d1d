package com.zallador.broker.deployer.trans.impl;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerServerClient;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IDeployer;
import com.zallador.broker.deployer.adl.ADLDeployer;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.impl.XMLDeployer;
import com.zallador.broker.deployer.util.Util;
import com.zallador.deployer.common.persistence.CheckpointedArtifact;
import com.zallador.deployer.common.persistence.DeliveredArtifact;
import com.zallador.deployer.common.persistence.PersistenceException;
import com.webmethods.jms.WmDestination;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Splits each operation between a broker asset manager and a JNDI asset manager. Client, client
 * group and event type assets go to the broker side, and JMS destinations go to the JNDI side.
 */
public class BrokerDeploymentManager extends AbstractDeploymentManager {
	
	/**
	 * Both managers are created on first use under the lock on this and reused afterwards.
	 */
	private BrokerAssetsCheckpointManager brokerAssetsMgr;
	private JNDIAssetsCheckpointManager   jndiAssetsMgr;

	/**
	 * Constructor method to instantiate the BrokerDeploymentManager
	 * 
	 * @param connProperties The connection properties
	 */
	public BrokerDeploymentManager(Map<String, String> connProperties) {
		super(connProperties);
	}
	
	/**
	 * Creates a checkpoint for the given artifacts. The artifacts are split into broker
	 * assets and JNDI assets, and each group is handed to its checkpoint manager.
	 * 
	 * @param checkpointId  The identifier for the checkpoint.
	 * @param artifactList  A list of Artifacts to checkpoint  
	 * 
	 * @return A report messages.
	 * 
	 * @throws DeployerRuntimeException Thrown when there is a problem creating the checkpoint
	 */
	@Override
	public List<DeployerMessage> createCheckpoint(String checkpointId, List<Artifact> artifactList) 
		throws DeployerRuntimeException {

		// A whitespace-only id is rejected like a null one, before any artifact is examined.
		if(null == checkpointId || checkpointId.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_CHECKPOINTID);
		}
		List<Artifact> brokerAssetArtifacts = null;
		List<Artifact> jndiAssetArtifacts   = null;
		// An empty list is an error, not a no-op.
		if(artifactList.isEmpty()) //Nothing to do here.
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_EMPTY_ARTIFACT_LIST);
		for(Artifact artifact: artifactList) {
			String compositeName   =  artifact.getCompositeName();
			CompositeType compositeType =  artifact.getCompositeType();
			if (compositeName != null && compositeType != null) {
				// Composite information takes priority over asset types. BROKER/"Broker" goes to
				// the broker manager, BROKER/"JNDIContexts" and any PROVIDER go to JNDI, and any
				// other BROKER name goes to the broker manager. Other composite types are dropped
				// without error.
				if(compositeType.equals(CompositeType.BROKER) && compositeName.equals("Broker")) {
					if(brokerAssetArtifacts == null)
						brokerAssetArtifacts = new ArrayList<Artifact>();
					brokerAssetArtifacts.add(artifact);
				} else if (compositeType.equals(CompositeType.BROKER) && compositeName.equals("JNDIContexts")) {
					if(jndiAssetArtifacts == null)
						jndiAssetArtifacts = new ArrayList<Artifact>();
					jndiAssetArtifacts.add(artifact);
				} else if (compositeType.equals(CompositeType.PROVIDER)) {
					if(jndiAssetArtifacts == null)
						jndiAssetArtifacts = new ArrayList<Artifact>();
					jndiAssetArtifacts.add(artifact);
				} else if (compositeType.equals(CompositeType.BROKER)) {
					if(brokerAssetArtifacts == null)
						brokerAssetArtifacts = new ArrayList<Artifact>();
					brokerAssetArtifacts.add(artifact);
				}
			} else {
				List<Asset> assetList = artifact.getAssetList();
				if(assetList == null || assetList.isEmpty()) {
					continue;
				}
				// Without composite information, only the first asset's type decides where the
				// whole artifact goes. An artifact with no assets is skipped.
				Asset asset = assetList.get(0);
				AssetType type = asset.getType();
				if( type == AssetType.CLIENT ||
					type == AssetType.CLIENTGROUP ||
					type == AssetType.EVENTTYPE 
				 ) {
					if(brokerAssetArtifacts == null)
						brokerAssetArtifacts = new ArrayList<Artifact>();
					brokerAssetArtifacts.add(artifact);
					continue;
				}

				if(type == AssetType.JMSDESTINATION) {
					if(jndiAssetArtifacts == null)
						jndiAssetArtifacts = new ArrayList<Artifact>();
					jndiAssetArtifacts.add(artifact);
				} else {
					// Any type besides client, client group, event type or JMS destination aborts
					// the checkpoint before either manager is called.
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_TYPE, new String[]{type.getType()});
				}	
			}
		}//for
		
		List<DeployerMessage> deployerMessages = new ArrayList<DeployerMessage>();
		List<DeployerMessage> deployerMsg = null;
		// Broker assets are checkpointed before JNDI assets. If the broker manager throws, no JNDI
		// checkpoint is created.
		if(brokerAssetArtifacts != null) {
			// The manager is created lazily and used under the lock on this, so concurrent callers
			// share one instance in turn. It is kept for the lifetime of this object.
			synchronized(this) {
				if(brokerAssetsMgr == null) {
					brokerAssetsMgr = new BrokerAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				deployerMsg = brokerAssetsMgr.createCheckpoint(checkpointId, brokerAssetArtifacts);
			}//synchronized(this)
			deployerMessages.addAll(deployerMsg);
		}
		if(jndiAssetArtifacts != null) {
			synchronized(this) {
				if(jndiAssetsMgr == null) {
					jndiAssetsMgr = new JNDIAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				try {
					deployerMessages.addAll(jndiAssetsMgr.createCheckpoint(checkpointId, jndiAssetArtifacts));
				} finally {
					jndiAssetsMgr.close(); //Close the context once all the jndi assets are done.
				}
			}//synchronized(this)
		}
		return deployerMessages;
	}//createCheckpoint()
	
	/**
	 * Activates a checkpoint. The checkpointed artifacts are retrieved, split into broker
	 * assets and JNDI assets, and each group is activated by its checkpoint manager.
	 * 
	 * @param checkpointId  The identifier for the checkpoint.
	 * 
	 * @return A report messages.
	 * 
	 * @throws DeployerRuntimeException Thrown when there is a problem activating the checkpoint
	 */
	@Override
	public List<DeployerMessage> activateCheckpoint(String checkpointId) 
		throws DeployerRuntimeException {

		if(null == checkpointId || checkpointId.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_CHECKPOINTID);
		}

    	List<DeployerMessage> deployerMsg = new ArrayList<DeployerMessage>();
		List<CheckpointedArtifact> brokerCheckpointedArtifactList = null;
		List<CheckpointedArtifact> jndiCheckpointedArtifactList   = null;
		List<CheckpointedArtifact> checkpointedArtifactList = getCheckpointedArtifacts(checkpointId);
		if (checkpointedArtifactList == null || checkpointedArtifactList.size() == 0)
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_NO_ASSETS_FOUND_IN_CHECKPOINT, checkpointId);
		
		for(CheckpointedArtifact artifact: checkpointedArtifactList) {
			String type = artifact.getArtifactType();
			// Every type other than client, client group and event type, including a null type, is
			// handed to the JNDI manager.
			if( type != null && (
				type.equals(AssetType.CLIENT.getType()) ||
				type.equals(AssetType.CLIENTGROUP.getType()) ||
				type.equals(AssetType.EVENTTYPE.getType())
			    )
			) {
				if(brokerCheckpointedArtifactList == null)
					brokerCheckpointedArtifactList = new ArrayList<CheckpointedArtifact>();
				brokerCheckpointedArtifactList.add(artifact);
			} else {
				if(jndiCheckpointedArtifactList == null)
					jndiCheckpointedArtifactList = new ArrayList<CheckpointedArtifact>();
				jndiCheckpointedArtifactList.add(artifact);
			}	
		}//for
		if(brokerCheckpointedArtifactList != null && !brokerCheckpointedArtifactList.isEmpty()) {
			synchronized(this) {
				if(brokerAssetsMgr == null) {
					brokerAssetsMgr = new BrokerAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				// Activation runs while holding the lock, so activations through this object are
				// serialized per manager.
				deployerMsg.addAll(brokerAssetsMgr.activateCheckpoint(brokerCheckpointedArtifactList));
			}//synchronized(this)
		}
		if(jndiCheckpointedArtifactList != null && !jndiCheckpointedArtifactList.isEmpty()) { 
			synchronized(this) {
				if(jndiAssetsMgr == null) {
					jndiAssetsMgr = new JNDIAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				try {
					deployerMsg.addAll(jndiAssetsMgr.activateCheckpoint(jndiCheckpointedArtifactList)); 
				} finally {
					// The manager instance is kept for reuse after this close.
					jndiAssetsMgr.close(); //close the context after the jndi asset has activated the checkpoint.
				}
			}//synchronized(this)
		}
		return deployerMsg;
	}//activateCheckpoint()
	
	 /**
	 * Delivers artifacts for a deployment. For each artifact the binary format (xml or zip)
	 * is detected and a DeliveredArtifact is created, and the list is persisted using the
	 * PersistenceManager.
	 * 
	 * @param deploymentId      The deployment identifier
	 * @param artifactList      List of artifact(s).
	 * 
	 * @throws DeployerRuntimeException.
	 */
	@Override
	public void deliverArtifact(String deploymentId, List<DeliveredArtifact> artifactList) 
		throws DeployerRuntimeException {

		if(null == deploymentId || deploymentId.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_DELIVERID);
		}
		_bac = (_bac == null) ? Util.getAdminClient(_connProperties) : _bac;
		try {
			if (artifactList == null || artifactList.size() <= 0) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_NO_ASSETS_TO_DELIVER);
			}

			List<DeliveredArtifact> delArtifactsList = new ArrayList<DeliveredArtifact>();
			try {
				for(DeliveredArtifact artifact : artifactList) {
					Properties properties = new Properties();
					//check the binary is xml
					PushbackInputStream pushBackBinaryStream = null;
					boolean isZip = false;
					// The stream is wrapped with a pushback buffer of exactly 5 bytes so the
					// peeked header can be put back. The wrapped stream, not the original, is what
					// gets persisted, so the stored binary still starts with those bytes.
					pushBackBinaryStream = new PushbackInputStream(artifact.getArtifactBinary(), 5);

					byte[] first5Bytes = new byte[5];
					// read may return fewer than 5 bytes, or -1 on an empty stream. Only the bytes
					// actually read are pushed back; unread slots in first5Bytes stay zero.
					int bytesRead = pushBackBinaryStream.read(first5Bytes);
					if (bytesRead > 0) {
						pushBackBinaryStream.unread(first5Bytes, 0, bytesRead);
					}

					String xmlFirst5 = new String(first5Bytes, "UTF-8");
					// Anything that does not start with exactly the five bytes "<?xml" is tagged
					// .zip, including short or empty binaries. No zip header check is made.
					if (!"<?xml".equals(xmlFirst5)) {
						isZip = true;
					}

					if (isZip) {
						properties.put("binaryformat", ".zip");
					} else {
						properties.put("binaryformat", ".xml");
					}	
					
					DeliveredArtifact delArtifact = new DeliveredArtifact(artifact.getACDL(), pushBackBinaryStream, properties);
					delArtifactsList.add(delArtifact);
				}

				if (_persistenceMgr == null)
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PERSISTENCE_MANAGER_NOT_SET);

				_persistenceMgr.persistDeliveredArtifacts(deploymentId, delArtifactsList);
			} catch(Exception e) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_DELIVERASSETS, e.getLocalizedMessage());
			}
		} finally {
			// close() runs whether persisting succeeds or fails, after the admin client was
			// obtained at the top of the method.
			close();
		}
	}//deliverArtifact()
	
	/**
	 * Activates a deployment. The delivered artifacts are retrieved using the Persistence
	 * Manager. If the <b>simulate</b> flag is set to true, then it will interpret the acdl stream
	 * and determine validity of the assets captured therein. Otherwise each artifact is deployed
	 * with the ADL deployer (zip binary) or the XML deployer (xml binary).
	 * 
	 * @param deploymentId   The deployment identifier
	 * @param simulate		 A boolean flag indicating if deployment is to be executed or simulated.
	 * 
	 * @return A report messages.
	 * 
	 * @throws DeployerRuntimeException Thrown when there is a problem activating the deployment
	 */
	@Override
	public List<DeployerMessage> activateDeployment(String deploymentId, boolean simulate)
		throws DeployerRuntimeException {
		// Connection properties are validated before the deployment id, so a bad configuration is
		// reported first.
		this.validateConnProperties();
		
		if(null == deploymentId || deploymentId.isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_DELIVERID);
		}
		
		List<DeployerMessage> reportMsgs = new ArrayList<DeployerMessage>();
		if(_persistenceMgr != null) {
			try {
				List<DeliveredArtifact> artifactList = _persistenceMgr.retrieveDeliveredArtifacts(deploymentId);
				if(artifactList == null || artifactList.isEmpty()) {
					// This DeployerRuntimeException is not caught by the PersistenceException
					// handler below and reaches the caller unchanged.
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_NO_ASSETS_FOUND_IN_DELIVERASSETS, new String[]{deploymentId});
				}
				// Simulation reads only the ACDL. The binary stream is still closed in the finally
				// block.
				if(simulate) { //Simply simulate the deployment and ignore binary
					for(DeliveredArtifact artifact : artifactList) {
						try {
							reportMsgs.addAll(simulateDeployment(artifact.getACDL()));
						} finally {
							try {
								artifact.getACDL().close();
								artifact.getArtifactBinary().close();
							} catch (IOException e) {
								throw new DeployerRuntimeException(e);
							}
						}//finally
					}//for(DeliveredArtifact artifact : artifactList)
				} else { //This is deployment
					for(DeliveredArtifact artifact : artifactList) {
						Properties properties = artifact.getExtendedProperties();
						// binaryformat is the property written by deliverArtifact. An artifact
						// whose format is neither .zip nor .xml produces no messages and its
						// streams are not closed here.
						if(properties.get("binaryformat").equals(".zip")) {
							try {
								reportMsgs.addAll(invokeADLDeployer(artifact.getArtifactBinary(), artifact.getACDL()));
							}	finally {
								try {
									artifact.getArtifactBinary().close();
									artifact.getACDL().close();
								} catch (IOException e) {
									throw new DeployerRuntimeException(e);
								}
							}//finally
						} else if(properties.get("binaryformat").equals(".xml")) {
							try {
								reportMsgs.addAll(invokeXMLDeployer(artifact.getArtifactBinary(), artifact.getACDL()));
							} finally {
								try {
									artifact.getArtifactBinary().close();
									artifact.getACDL().close();
								} catch (IOException e) {
									throw new DeployerRuntimeException(e);
								}
							}//finally
						}//if xml passed
					}//for
				} //else deployment - simulate = false
			} catch (PersistenceException e) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PERSISTENCE_EXCP, e.getLocalizedMessage());
			}//catch()
		} else {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PERSISTENCE_MANAGER_NOT_SET);
		}//else(_persistenceMgr==null)
		return reportMsgs;
	}//activateDeployment()
	
	/**
	 * Verifies the connectivity to the server.
	 * 
	 * @return version of the connected server
	 * @throws DeployerRuntimeException
	 */
	@Override
	public String ping() throws DeployerRuntimeException {
		String serverVersion = null;
		String fullVersion   = null;
		String server		 = null;
		String port		     = null;
		if(null != _connProperties) {
			server = _connProperties.get("host");
			port   = _connProperties.get("port");
		} else {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_CONNECTION_PROPERTIES, null);
		}
		BrokerServerClient bsc = null;
		try {
			// Both the admin client and the server client are created, and both are destroyed in
			// the finally block whatever the outcome. Destroy failures are ignored so they cannot
			// replace the version or the 1097 error.
			_bac = (_bac == null) ? Util.getAdminClient(_connProperties) : _bac;
			bsc = Util.getServerClient(_connProperties);
			try {
				fullVersion = bsc.getVersion();
				serverVersion    = Util.getServerVersion(fullVersion);
			} catch (BrokerException e) {
				// The error names the target as host:port from the connection properties, either
				// of which may be null.
				DeployerRuntimeException dre = new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CANNOT_GET_SERVER_VERSION, new String[]{server+":"+port});
				throw dre;		
			}
		} finally {
			try {
				if(bsc != null)
				   bsc.destroy();
				if (null != _bac)
					_bac.destroy();
			} catch (BrokerException e) {} //Do nothing
			_bac = null;
		}
		return serverVersion;
	}//ping()
	
	/** 
	 * Verifies the existence of assets. If the asset exists, an "exists" flag in the Asset
	 * is set to <i>true</i>, otherwise it is set to false. A JMS destination only counts as
	 * existing if the looked up object is a WmDestination; JNDI contexts are always set to false.
	 *
	 * @param assetList The list of assets whose existence is to be verified
	 * @return assetList
	 * @throws DeployerRuntimeException	
	 * @see com.zallador.broker.deployer.DeploymentManager#verifyAssets(java.util.List)
	 */
	@Override
	public List<Asset> verifyAssets(List<Asset> assetList) 
		throws DeployerRuntimeException {

		if(null == _connProperties) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_CONNECTION_PROPERTIES);
		}
		Context ctx = null;
		try {
			_bac = (_bac == null) ? Util.getAdminClient(_connProperties) : _bac;
			if(assetList == null || assetList.isEmpty()) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_NO_ASSETS_TO_VERIFY);
			}
		  	List<String> clientsList = null;
		  	List<String> clientGpsList = null;
		  	List<String> eventsList = null;
		  	String[] assetName = null;
			for(Asset asset: assetList) {
				// assetName[0] is checked against the type prefix and assetName[1] is the name
				// looked up on the server.
				assetName = Util.parseAssetId(asset.getId());
				switch (asset.getType()) {
					case CLIENT: 	{
						if(clientsList == null) {
							// Each server list is fetched at most once per call, and only if an
							// asset of that type is present.
							clientsList = getClientsList(_bac);
						}
						if(!assetName[0].startsWith(AssetType.CLIENT.getType())) {
							throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[]{asset.getId(), AssetType.CLIENT.getType()});
						}
						asset.setExists(clientsList.contains(assetName[1]));
						break;
					}
					case CLIENTGROUP: {
						if(clientGpsList == null) {
							clientGpsList = getClientGpsList(_bac);
						}
						if(!assetName[0].startsWith(AssetType.CLIENTGROUP.getType())) {
							throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[]{asset.getId(), AssetType.CLIENTGROUP.getType()});
						}
						asset.setExists(clientGpsList.contains(assetName[1]));
						break;
					}
					case EVENTTYPE: {
						if(eventsList == null) {
							eventsList = getEventsList(_bac);
						}
						if(!assetName[0].startsWith(AssetType.EVENTTYPE.getType())) {
							throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[]{asset.getId(), AssetType.EVENTTYPE.getType()});
						}
						asset.setExists(eventsList.contains(assetName[1]));
						break;
					}
					case JNDICONTEXT:
						if(!assetName[0].startsWith(AssetType.JNDICONTEXT.getType())) {
							throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[]{asset.getId(), AssetType.JNDICONTEXT.getType()});
						}
						// JNDI contexts are never looked up and always report false once the
						// prefix matches.
						asset.setExists(false);
						break;
					case JMSDESTINATION: {
						if(ctx == null) {
							try {
								ctx = Util.obtainInitialContext(_connProperties);
							} catch (Exception e) {
								throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_JNDI_CONTEXT, new String[]{e.getLocalizedMessage()});
							}
						}
						try {
							// The initial context is created once per call, on the first JMS
							// destination. A failed lookup, or an object that is found but is not a
							// WmDestination, sets exists to false.
							Object jmsdest = ctx.lookup(assetName[1]);
							asset.setExists(jmsdest instanceof WmDestination);
						} catch (NamingException e) {
							asset.setExists(false);
						}
						break;
					}
					// Asset types not handled above keep their exists flag unchanged.
					default:
						break;
				}//switch
			}//for
		} finally {
			// The JNDI context is closed after close(). A failure to close it is printed and does
			// not replace the result.
			close();
			if(ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					e.printStackTrace();
				}
			}
		}
		return assetList;
	}//verifyAssets()

	private List<String> getEventsList(BrokerAdminClient bac) 
		throws DeployerRuntimeException {
		
		String broker  = null;
		List<String> eventsList = null;
		try {
			// The broker description is built before the name lookup, so the error message can
			// name the broker. It is null in the message if building it throws. A null array from
			// the broker leaves the result null.
			broker = bac.getBrokerName() +"@"+bac.getBrokerHost() + ":"+bac.getBrokerPort();
			String[] eventsArr = bac.getEventTypeNames();
			if (eventsArr != null) {
				// Arrays.asList returns a fixed-size view backed by the array, so the result must
				// not be added to or removed from.
				eventsList = Arrays.asList(eventsArr); 
			}
		} catch (BrokerException e) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_EVENTS, new String[]{broker, e.getLocalizedMessage()});	
		}
		return eventsList;
	}

	private List<String> getClientGpsList(BrokerAdminClient bac) 
		throws DeployerRuntimeException {
		
		List<String> clientGpsList = null;
		String broker  = null;
		try {
			broker = bac.getBrokerName() +"@"+bac.getBrokerHost() + ":"+bac.getBrokerPort();
			String[] clientGpsArr = bac.getClientGroupNames();
			if (clientGpsArr != null) {
				clientGpsList = Arrays.asList(clientGpsArr); 
			}
		} catch (BrokerException e) {
			 throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_CLIENTGPS, new String[]{broker, e.getLocalizedMessage()});
		}
		return clientGpsList;
	}//getClientGpsList

	private List<String> getClientsList(BrokerAdminClient bac) 
		throws DeployerRuntimeException {

		String[] clientArr = null;
		String broker  = null;
		List<String> clientsList = null;
		try {
			broker = bac.getBrokerName() +"@"+bac.getBrokerHost() + ":"+bac.getBrokerPort();
			clientArr = bac.getClientIds();
			if (clientArr != null) {
				clientsList = Arrays.asList(clientArr); 
			}
		} catch (BrokerException e) {
			 throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_CLIENTS, new String[]{broker, e.getLocalizedMessage()});
		}
		return clientsList;
	}//getClientsList
	
	private List<DeployerMessage> invokeADLDeployer(InputStream binaryStream, InputStream acdlStream) 
			throws DeployerRuntimeException {
			String targetHost   = _connProperties.get("host");
			String targetBroker = _connProperties.get("BrokerName");
			String targetPort   = _connProperties.get("port");

			// The server name is built from host and port. The ADL deployer gets no BrokerContext,
			// unlike the XML deployer.
			IDeployer deployer = new ADLDeployer(binaryStream, acdlStream, 
											  targetBroker, Util.makeServerName(targetHost, targetPort));

			//pass the SSL and basic auth settings on to the deployer
			deployer.setAuthInfo(_connProperties.get("SSL_DeployerKeystore_1"),
					_connProperties.get("SSL_Password_KeystorePassword_3"),
					_connProperties.get("SSL_DeployerTruststore_4"),
					Boolean.valueOf(_connProperties.get("SSLEncrypted")),
					_connProperties.get("BasicAuth_Username"),
					_connProperties.get("BasicAuth_Password"));
			return deployer.deploy();		 
		}//invokeADLDeployer()

	private List<DeployerMessage> invokeXMLDeployer(InputStream binaryStream, InputStream acdlStream) 
			throws DeployerRuntimeException {
			String targetHost    = _connProperties.get("host");
			String targetBroker  = _connProperties.get("BrokerName");
			String targetPort    = _connProperties.get("port");
			
			String targetContext = _connProperties.get("BrokerContext");
			
			IDeployer deployer = new XMLDeployer(binaryStream, acdlStream, 
					targetBroker, Util.makeServerName(targetHost, targetPort));

			//pass the SSL and basic auth settings on to the deployer
			deployer.setAuthInfo(_connProperties.get("SSL_DeployerKeystore_1"),
					_connProperties.get("SSL_Password_KeystorePassword_3"),
					_connProperties.get("SSL_DeployerTruststore_4"),
					Boolean.valueOf(_connProperties.get("SSLEncrypted")),
					_connProperties.get("BasicAuth_Username"),
					_connProperties.get("BasicAuth_Password"));
			// BrokerContext is optional here and may be passed as null.
			deployer.setContext(targetContext);
			return deployer.deploy();
	 }//invokeXMLDeployer()
	
	private void validateConnProperties() 
		throws DeployerRuntimeException {
		String targetHost   = _connProperties.get("host");
		String targetBroker = _connProperties.get("BrokerName");
		String targetPort   = _connProperties.get("port");
		// Checks run in the order broker name, host, port, and only the first blank value is
		// reported. Whitespace-only values count as blank.
		if(targetBroker == null || targetBroker.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_BROKER);
		} else if(targetHost == null || targetHost.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_SERVER);
		} else if(targetPort == null || targetPort.trim().isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_MISSING_PORT);
		}
	}
	
	private List<DeployerMessage> simulateDeployment(InputStream acdlStream) 
		throws DeployerRuntimeException {
		List<DeployerMessage> acdlReportMsg = new ArrayList<DeployerMessage>();
		ACDLReader acdlReader = new ACDLReader(acdlStream);
		// The dependency list is built before the three getters are read.
		acdlReader.createBrokerDependencyList();
		
		String[] clientGps      = acdlReader.getClientGroupsInACDL();
		String[] documentTypes  = acdlReader.getDocumentTypesInACDL();
		String[] clients        = acdlReader.getClientsInACDL();
		
		// Only an ACDL with no document types, client groups or clients (all three null) is
		// simulated as JNDI-only. Otherwise the broker manager simulates the whole ACDL.
		if(documentTypes == null && clientGps == null && clients == null) {
			synchronized(this) {
				if(jndiAssetsMgr == null) {
					jndiAssetsMgr = new JNDIAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				try {
					acdlReportMsg.addAll(jndiAssetsMgr.simulateAssetDeployment(acdlReader));	
				} finally {
					jndiAssetsMgr.close(); //Close the context once all the jndi assets are done.
				}
			}
		} else {
			synchronized(this) {
				if(brokerAssetsMgr == null) {
					brokerAssetsMgr = new BrokerAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				acdlReportMsg.addAll(brokerAssetsMgr.simulateAssetDeployment(acdlReader));	
			}
		}
		return acdlReportMsg;
	}//simulateDeployment()
	
	/**
	 * Deletes assets from the server.
	 * <br/>
	 * For deleting assets, all but {@link AssetType#BROKER}, {@link AssetType#SERVER} and
	 * {@link AssetType#JNDICONTEXT} types are allowed for deletion.	
	 * 
	 * @param assetList The list of assets to be deleted
	 * 
	 * @throws DeployerRuntimeException.
	 */
	@Override
	public List<DeployerMessage> deleteAssets(List<Asset> assetList) 
	throws DeployerRuntimeException {
		List<DeployerMessage> acdlReportMsg = new ArrayList<DeployerMessage>();
		if(assetList == null || assetList.isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_EMPTY_ASSET_LIST);
		} 
		List<Asset> brokerAssets = null;
		List<Asset> jndiAssets   = null;
		AssetType type = null;
		for(Asset asset: assetList) {
			type = asset.getType();
			// Types not matched here or below (and not forbidden) are ignored without a message.
			if( type == AssetType.CLIENT ||
				type == AssetType.CLIENTGROUP ||
				type == AssetType.EVENTTYPE 
			 ) {
				if(brokerAssets == null)
					brokerAssets = new ArrayList<Asset>();
				brokerAssets.add(asset);
			} 
			if(type == AssetType.JMSDESTINATION) {
				if(jndiAssets == null)
					jndiAssets = new ArrayList<Asset>();
				jndiAssets.add(asset);
			} 	
			// The forbidden-type check runs inside the loop, before any manager is called. One
			// forbidden asset anywhere in the list means nothing is deleted.
			if(type == AssetType.BROKER || type == AssetType.SERVER || type == AssetType.JNDICONTEXT) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_UNSUPPORTED_OPERATION, new String[] {type.getType()});
			}
		}//for
		if(brokerAssets != null) {
			synchronized(this) {
				if(brokerAssetsMgr == null) {
					brokerAssetsMgr = new BrokerAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				// Broker assets are deleted before JNDI destinations.
				acdlReportMsg.addAll(brokerAssetsMgr.deleteAssets(brokerAssets));	
			}//synchronized(this)
		}
		if(jndiAssets != null) {
			synchronized(this) {
				if(jndiAssetsMgr == null) {
					jndiAssetsMgr = new JNDIAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				acdlReportMsg.addAll(jndiAssetsMgr.deleteAssets(jndiAssets)); 
			}//synchronized(this)
		}
		return acdlReportMsg;
	} //deleteAssets()
	
	/* (non-Javadoc)
	 * @see com.zallador.broker.deployer.DeploymentManager#listAssets(java.util.List)
	 */
	@Override
	public List<Asset> listAssets(List<AssetType> assetTypes) 
	throws DeployerRuntimeException {
		List<AssetType> brokerAssets = null;
		List<AssetType> jndiAssets   = null;
		List<Asset> assetList 		 = new ArrayList<Asset>();
		if(assetTypes == null) {
			assetTypes = new ArrayList<AssetType>();
		}
		// With no types requested, four placeholder assets are returned without contacting the
		// server. Each is flagged as having children.
		if(assetTypes.isEmpty()) {
			assetList.add(createDummyAsset(AssetType.CLIENT, "Clients"));
	    	assetList.add(createDummyAsset(AssetType.CLIENTGROUP, "Client Groups"));
	    	assetList.add(createDummyAsset(AssetType.EVENTTYPE, "Document Types"));
	    	assetList.add(createDummyAsset(AssetType.JMSDESTINATION, "Destinations"));
	    } else { //resolve the assets across the managers if requested assets are selective.
	    	
	    	if(assetTypes != null && !assetTypes.isEmpty()) {
				if(assetTypes.contains(AssetType.JNDICONTEXT) || 
				   assetTypes.contains(AssetType.BROKER)      ||
				   assetTypes.contains(AssetType.SERVER)) {
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_UNSUPPORTED_OPERATION);
				}
			}
	    	AssetType type = null;
			for(AssetType asset : assetTypes) {
				type = asset;
				if( type == AssetType.CLIENT ||
					type == AssetType.CLIENTGROUP ||
					type == AssetType.EVENTTYPE 
				  ) {
					if(brokerAssets == null)
						brokerAssets = new ArrayList<AssetType>();
					brokerAssets.add(type);
				} else if(type == AssetType.JMSDESTINATION ) {
					if(jndiAssets == null)
						jndiAssets = new ArrayList<AssetType>();
					jndiAssets.add(type);
				} else {
					// Any type outside the four supported ones rejects the whole request before
					// either manager is called.
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_UNSUPPORTED_OPERATION); 
				}
			}//for()
			if(brokerAssets != null) {
				List<Asset> brokerAssetList = null;
				synchronized(this) {
					if(brokerAssetsMgr == null) {
						brokerAssetsMgr = new BrokerAssetsCheckpointManager(_persistenceMgr, _connProperties);
					}
					brokerAssetList = brokerAssetsMgr.listAssets(brokerAssets);	
				}
				assetList.addAll(brokerAssetList);
			}
			if(jndiAssets != null) {
				List<Asset> jndiAssetList = null;
				synchronized(this) {
					if(jndiAssetsMgr == null) {
						jndiAssetsMgr = new JNDIAssetsCheckpointManager(_persistenceMgr, _connProperties);
					}
					jndiAssetList = jndiAssetsMgr.listAssets(jndiAssets); 
					assetList.addAll(jndiAssetList);
				}
			}
	    }//else
		return assetList;
	}//listAssets();
	
	/**
	 * <p>
	 * Returns the references of the given assets, resolved by the broker and JNDI
	 * checkpoint managers. Asset types other than clients, client groups, event types,
	 * JMS destinations, servers, brokers and JNDI contexts are ignored.
	 * 
	 * @param assetList A list of assets whose references have to be identified.
	 * @return Returns a List of Asset references
	 * @throws DeployerRuntimeException
	 */
	@Override
	public List<Asset> getAssetReferences(List<Asset> assetList) 
	throws DeployerRuntimeException {

		List<Asset> assets = new ArrayList<Asset>();
		List<Asset> brokerAssets = null;
		List<Asset> jndiAssets   = null;
		AssetType type = null;
		if(assetList == null || assetList.isEmpty()) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_EMPTY_ASSET_LIST);
		}
		for(Asset asset: assetList) {
			type = asset.getType();
			if( type == AssetType.CLIENT ||
				type == AssetType.CLIENTGROUP ||
				type == AssetType.EVENTTYPE 
			  ) {
				if(brokerAssets == null)
					brokerAssets = new ArrayList<Asset>();
				brokerAssets.add(asset);
			} else if(type == AssetType.JMSDESTINATION) {
				if(jndiAssets == null)
					jndiAssets = new ArrayList<Asset>();
				jndiAssets.add(asset);
			} else if(type == AssetType.SERVER || type == AssetType.BROKER || type == AssetType.JNDICONTEXT) {
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_UNSUPPORTED_OPERATION); 
			}
		}//for
		if(brokerAssets != null) {
			synchronized(this) {
				if(brokerAssetsMgr == null) {
					brokerAssetsMgr = new BrokerAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				assets.addAll(brokerAssetsMgr.getAssetReferences(brokerAssets));	
			}//synchronized(this)
		}
		if(jndiAssets != null) {
			synchronized(this) {
				if(jndiAssetsMgr == null) {
					jndiAssetsMgr = new JNDIAssetsCheckpointManager(_persistenceMgr, _connProperties);
				}
				assets.addAll(jndiAssetsMgr.getAssetReferences(jndiAssets));   
			}//synchronized(this)
		}//if(jndiAssets != null)
		return assets;
	}//getAssetReferences()
	
	/**
	 * The display name is passed to the constructor and also set as the asset's name.
	 */
	private Asset createDummyAsset(AssetType type, String name) {
		Asset asset = new Asset(name, type);
	    asset.setHasChildren(true);
	    asset.setName(name);
	    return asset;
	}

}//class
