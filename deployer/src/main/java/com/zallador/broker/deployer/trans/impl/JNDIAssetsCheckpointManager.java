/*
 * Checkpoints, restores, deletes and lists JMS destinations bound in a JNDI context, and reports
 * each asset's outcome as a DeployerMessage. createCheckpoint either serializes each destination
 * asset or marks it missing, then persists the set under a checkpoint id. activateCheckpoint takes
 * those records back and either unbinds the name or recommits the saved destination. All JNDI work
 * goes through one InitialContext held in a field. deleteAssets and listAssets close it when they
 * finish, while the checkpoint methods leave it open until close() is called.
 */
package com.zallador.broker.deployer.trans.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.impl.JNDIBinaryCreation;
import com.zallador.broker.deployer.parser.DefaultProviderBinaryParser;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.zallador.broker.deployer.resource.impl.JMSDestination;
import com.zallador.broker.deployer.resource.impl.JNDIContext;
import com.zallador.broker.deployer.util.Util;
import com.zallador.deployer.common.persistence.CheckpointedArtifact;
import com.zallador.deployer.common.persistence.PersistenceException;
import com.zallador.deployer.common.persistence.PersistenceManager;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;
import com.webmethods.jms.WmDestination;
import com.webmethods.jms.WmTopic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * An <code>AbstractAssetCheckpointManager</code> implementation, that deals 
 * with WmJMSDestination assets stored in plain JNDI contexts.
 */
class JNDIAssetsCheckpointManager extends AbstractAssetCheckpointManager
{
	/** 
	 * The composite name is stored along with the checkpointed destination, so that
	 * this information can be used while rolling back to checkpoint.
	 */
	public static final String KEY_COMPOSITE_NAME = "CompositeName";

	//Created lazily, reused across calls and released by close()
	private InitialContext _initContext = null;

	/**
	 * Hands the persistence manager and connection properties to the superclass, which this class
	 * then reads as _persistenceMgr and _connProperties.
	 */
	public JNDIAssetsCheckpointManager(PersistenceManager pMgr, Map<String, String> connProperties)
	{
		super(pMgr, connProperties);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<DeployerMessage> createCheckpoint(String cpId, List<Artifact> artifactList) throws DeployerRuntimeException
	{

		// Messages are collected per asset; a null artifactList returns this empty list and
		// persists nothing.
		List<DeployerMessage> brokerDeployerMessages = new ArrayList<DeployerMessage>();

		if (artifactList != null)
		{
			List<CheckpointedArtifact> cpArtifacts = new ArrayList<CheckpointedArtifact>();

			for (Artifact artifact : artifactList)
			{
				String cName = artifact.getCompositeName();
				List<Asset> assets = artifact.getAssetList();
				// An artifact with a null or empty asset list aborts the whole call before
				// persisting, so records built for earlier artifacts are not saved and no messages
				// are returned.
				if (assets != null && !assets.isEmpty())
				{
					for (Asset asset : assets)
					{
						// JNDI context assets are skipped entirely: they get no message and no
						// checkpoint record.
						if (asset.getType() == AssetType.JNDICONTEXT)
							continue;
						String assetId = asset.getId();
						String [] parsedId = Util.parseAssetId(assetId);
						String jndiKey = parsedId[1];

						// The context is opened on the first asset that needs it and reused for
						// the rest of this call and later calls.
						_initContext = (_initContext == null) ? Util.obtainInitialContext(_connProperties) : _initContext;
						try
						{
							Object destObj = null;
							// A missing name leaves destObj null, so the asset is recorded as
							// absent instead of failing.
							try {
								destObj = _initContext.lookup(jndiKey);
							} catch (NameNotFoundException nnfe) {
								//Do not throw error here, handle case when expected destination doesn't exist.
							} 
							CheckpointedArtifact cpArtifact = null;
							Properties artifactProperties = null;
							// The composite name is kept in the extended properties only when
							// non-null; activateCheckpoint reads it back under the same key, and
							// otherwise its messages carry a null composite name.
							if(cName != null){
								artifactProperties = new Properties();
								artifactProperties.put(KEY_COMPOSITE_NAME, cName);
							}
							// Both no binding and a binding that is not a WmDestination take the
							// missing branch, so rolling back will unbind whatever is under that
							// key.
							if(destObj != null && destObj instanceof WmDestination){
								ByteArrayOutputStream destinationContent = new ByteArrayOutputStream();
								//extract and store destination properties from pre-existing destination
								String name = ((WmDestination)destObj).getName();
								boolean isShared = ((WmDestination)destObj).getSharedState();
								int stateOrder = ((WmDestination)destObj).getSharedStateOrdering();
								boolean isPriorityEnabled = ((WmDestination)destObj).getPriorityOrdering();
								// A WmTopic gives "Topic" and any other WmDestination gives
								// "Queue".
								String dType = destObj instanceof WmTopic?"Topic":"Queue";
								JMSDestination jmsDest = new JMSDestination( name, jndiKey, dType, isShared, stateOrder, isPriorityEnabled );
								JNDIBinaryCreation jndiBC = new JNDIBinaryCreation();
								jndiBC.setOutputStream(destinationContent);
								List<JMSDestination> jmsDstArray = new ArrayList<JMSDestination>();
								jmsDstArray.add(jmsDest);
								Properties properties = new Properties();
								// The current context environment is copied in, so the serialized
								// tree carries the connection settings together with the single
								// destination and the BrokerContext value.
								Map propMap = _initContext.getEnvironment();
								properties.putAll(propMap);
								JNDIContext jndiContext = new JNDIContext(properties, jmsDstArray);
								List<JNDIContext> jndiContexts = new ArrayList<JNDIContext>();
								jndiContexts.add(jndiContext);
								jndiBC.createJNDITree(jndiContexts , _connProperties.get("BrokerContext"));

								destinationContent.flush();
								byte[] dC = destinationContent.toByteArray();
								ByteArrayInputStream bais = new ByteArrayInputStream(dC);
								// The missing flag is false and the binary is an in-memory stream
								// over the serialized bytes.
								cpArtifact = new CheckpointedArtifact(asset.getId(), asset.getType().getType(), false, bais, artifactProperties);
							}else{
								//WmDestination does not exist
								cpArtifact = new CheckpointedArtifact(asset.getId(), asset.getType().getType(), true, null, artifactProperties);
							}
							String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.CREATED_CHECKPOINT_SUCCESSFULLY,jndiKey);
							DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.SUCCESS,
									message,artifact.getCompositeName(),CompositeType.PROVIDER.getType(),jndiKey,AssetType.JMSDESTINATION.getType(), null);
							brokerDeployerMessages.add(brokerDeployerMessage);
							// A record is added only on this success path; any caught exception
							// below leaves the asset out of the persisted set and adds an ERROR
							// message instead.
							cpArtifacts.add(cpArtifact);
						}
						catch (PersistenceException e)
						{
							// The four catch blocks build the same ERROR message with the asset id
							// and the exception text, and differ only in the exception type.
							String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED,new Object[]{assetId, e.getLocalizedMessage()});
							DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.ERROR,
									message,artifact.getCompositeName(),CompositeType.PROVIDER.getType(),jndiKey,AssetType.JMSDESTINATION.getType(), e); 
							brokerDeployerMessages.add(brokerDeployerMessage);
						}
						catch (NamingException e)
						{
							String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED,new Object[]{assetId, e.getLocalizedMessage()});
							DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.ERROR,
									message,artifact.getCompositeName(),CompositeType.PROVIDER.getType(),jndiKey, AssetType.JMSDESTINATION.getType(), e); 
							brokerDeployerMessages.add(brokerDeployerMessage);
						} catch (IOException e) {
							String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED,new Object[]{assetId, e.getLocalizedMessage()});
							DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.ERROR,
									message,artifact.getCompositeName(),CompositeType.PROVIDER.getType(),jndiKey, AssetType.JMSDESTINATION.getType(), e); 
							brokerDeployerMessages.add(brokerDeployerMessage);
						} catch (JMSException e) {
							String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED,new Object[]{assetId, e.getLocalizedMessage()});
							DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.ERROR,
									message,artifact.getCompositeName(),CompositeType.PROVIDER.getType(),jndiKey, AssetType.JMSDESTINATION.getType(), e); 
							brokerDeployerMessages.add(brokerDeployerMessage);
						}
					}
				}
				else
				{
					throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_EMPTY_ASSET_LIST);
				}
			}

			try
			{
				// All collected records are persisted in one call after the loop; a failure here
				// becomes an exception, and the messages gathered so far are not returned.
				_persistenceMgr.persistCheckpointedArtifacts(cpId, cpArtifacts);
			}
			catch (PersistenceException e)
			{
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PERSISTENCE_EXCP, e);
			}
		}

		return brokerDeployerMessages;
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<DeployerMessage> activateCheckpoint(List<CheckpointedArtifact> artifacts) throws DeployerRuntimeException{
		List<DeployerMessage> brokerDeployerMessages = new ArrayList<DeployerMessage>();
		// Each record is handled on its own; a failure for one adds an ERROR message and the loop
		// goes on.
		for(CheckpointedArtifact artifact : artifacts ){
			String assetId= artifact.getArtifactId() ;
			String [] parsedContents = Util.parseAssetId(assetId);
			String jndiKey = parsedContents[1];
			
			// The extended properties can be null for records saved without a composite name.
			Properties properties = artifact.getExtendedProperties();
			String compositeName = null;
			if(properties != null)
				compositeName= properties.getProperty(KEY_COMPOSITE_NAME);
			_initContext = (_initContext == null) ? Util.obtainInitialContext(_connProperties) : _initContext;
			// The destination was absent at checkpoint time, so rolling back removes whatever is
			// now bound under the key.
			if(artifact.isMissingArtifact()){
				boolean result = true;
				try {
					// A NameNotFoundException leaves result true, so an already absent name gets
					// both the restored-absent message and the deleted message.
					_initContext.unbind(jndiKey);
				} catch (NameNotFoundException nnfe) {
					String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.RESTORED_ABSENT_ASSET_SUCCESSFUL,jndiKey);
					DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.SUCCESS,
							message, compositeName, CompositeType.PROVIDER.getType(), jndiKey,
							AssetType.JMSDESTINATION.getType(), 
							null);
					brokerDeployerMessages.add(brokerDeployerMessage);
				} catch (NamingException e) {
					// Any other naming failure clears result, so only the ERROR message is added
					// for this record.
					result = false ;
					DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.ERROR,
							e.getLocalizedMessage(), compositeName,CompositeType.PROVIDER.getType(),jndiKey,
							AssetType.JMSDESTINATION.getType(), e);
					brokerDeployerMessages.add(brokerDeployerMessage);
				}
				if(result){
					String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DELETED_ASSET_SUCCESSFULLY,jndiKey);
					DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.SUCCESS,
							message, compositeName, CompositeType.PROVIDER.getType(), jndiKey,
							AssetType.JMSDESTINATION.getType(), 
							null);
					brokerDeployerMessages.add(brokerDeployerMessage);
				}

			}else{
				InputStream archiveStream = artifact.getArtifactBinary() ;

				// A record that is not missing but has a null binary produces no message.
				if(archiveStream != null){
					DefaultProviderBinaryParser providerBinaryParser = new DefaultProviderBinaryParser(archiveStream) ;

					// The stored binary is parsed back into resources; only JMSDestination
					// resources are committed, and others are ignored.
					DeployableResource[] resources =  providerBinaryParser.parse() ;

					for(DeployableResource resource : resources){
						if( resource instanceof JMSDestination){
							// The shared context is passed in for the commit, and the boolean
							// result picks the message. The text names the record's jndiKey, while
							// the asset-name field uses resource.getName().
							boolean result =  ((JMSDestination)resource).commitResource(_initContext) ;	
							if(!result){
								String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_ACTIVATE_ASSET,jndiKey);
								DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.ERROR,
										message, compositeName, CompositeType.PROVIDER.getType(), resource.getName(),
										AssetType.JMSDESTINATION.getType(),
										null);
								brokerDeployerMessages.add(brokerDeployerMessage);
							}else{
								String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.UPDATED_ASSET_SUCCESSFULLY,jndiKey);
								DeployerMessage brokerDeployerMessage = new DeployerMessage(MessageType.SUCCESS,
										message, compositeName, CompositeType.PROVIDER.getType(), resource.getName(),
										AssetType.JMSDESTINATION.getType(), 
										null);
								brokerDeployerMessages.add(brokerDeployerMessage);
							}
						}
					}
				}
			}
		}



		return brokerDeployerMessages;
	}

	@Override
	public synchronized void close(){
		if (_initContext != null){
			try {
				_initContext.close();
				_initContext = null;
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<DeployerMessage> simulateAssetDeployment(ACDLReader acdlReader)
			throws DeployerRuntimeException {
		// Only checks that a context can be obtained. It does no per-destination lookup, and the
		// context it opens is closed here, not kept in the field.
		List<DeployerMessage> acdlReportMsg = new ArrayList<DeployerMessage>();

		//A failure to obtain the context is reported as a SUCCESS message, not as an error.
		Context ctx = null;
		try {
			// A separate local context is opened, so the simulation leaves the shared field
			// untouched.
			ctx = Util.obtainInitialContext(_connProperties);
		}catch(Exception e ){
			String eMsg = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_SIMULATEFAILED,new String[] {e.getLocalizedMessage()});
			DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS,
					eMsg, acdlReader.getCompositeName(),CompositeType.PROVIDER.getType(),"JMSDestination","JMSDestination",null);
			acdlReportMsg.add(deployerMessage);
		}

		if(ctx != null){
			// With a context in hand, each destination id in the ACDL gets one SUCCESS message; no
			// name is looked up.
			String[] jmsDest = acdlReader.getJmsDestinationsInACDL();
			if(jmsDest != null ){
				for(String dest : jmsDest){
					String[] assetDetails = Util.parseAssetId(dest);
					String eMsg = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.SIMULATESUCCESSFUL, new String[] {assetDetails[1]});
					DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS,
							eMsg, acdlReader.getCompositeName(),CompositeType.PROVIDER.getType(),assetDetails[1],"JMSDestination",null);
					acdlReportMsg.add(deployerMessage);

				}
			}
			try {
				ctx.close();
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}


		return acdlReportMsg;
	}


	@Override
	public List<DeployerMessage> deleteAssets(List<Asset> assetList)
			throws DeployerRuntimeException {
		List<DeployerMessage> acdlReportMsg = new ArrayList<DeployerMessage>();

		try {
			// The shared context is reused or opened here, and the finally block closes it
			// whatever the outcome.
			_initContext = (_initContext == null) ? Util.obtainInitialContext(_connProperties) : _initContext;
			for(Asset asset : assetList){
				String[] assetDetails = Util.parseAssetId(asset.getId());
				// Only ids whose first part starts with the JMSDESTINATION type are handled. Any
				// other asset aborts the loop, leaving earlier unbinds in effect and discarding
				// their messages.
				if(assetDetails[0].startsWith(AssetType.JMSDESTINATION.getType())){
					try {
						_initContext.unbind(assetDetails[1]);
						String eMsg = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DELETED_ASSET_SUCCESSFULLY,new String[] {assetDetails[1]});
						DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS,
								eMsg, CompositeType.PROVIDER.getType(), CompositeType.PROVIDER.getType(),assetDetails[1],"JMSDestination",null);
						acdlReportMsg.add(deployerMessage);
					} catch (NameNotFoundException e) {
						//An already missing destination counts as deleted
						String eMsg = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DELETED_ASSET_SUCCESSFULLY,new String[] {assetDetails[1]});
						DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS,
								eMsg, CompositeType.PROVIDER.getType(), CompositeType.PROVIDER.getType(),assetDetails[1],"JMSDestination",null);
						acdlReportMsg.add(deployerMessage);
					} catch (Exception e) {
						// Any other failure for one asset is reported as ERROR without the
						// exception attached, and the loop continues.
						String eMsg = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_DELETE_ASSET,new String[] {assetDetails[1]});
						DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR,
								eMsg, CompositeType.PROVIDER.getType(), CompositeType.PROVIDER.getType(),assetDetails[1],"JMSDestination",null);
						acdlReportMsg.add(deployerMessage);
					}
				}else{
					// Rethrown as is by the first catch below, not as error 1090.
					throw new DeployerRuntimeException(ACDLResources.ACDL,ACDLResources.ERROR_UNSUPPORTED_OPERATION, assetDetails[0]);
				}
			}
		} catch (DeployerRuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Failures outside the per-asset try, such as failing to open the context, are wrapped
			// in a single exception.
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_DELETE_ASSETS, new String[] {e.getLocalizedMessage()});
		}finally{
			close();
		}
		return acdlReportMsg;
	}

	@Override
	public List<Asset> listAssets(List<AssetType> assetTypes)
			throws DeployerRuntimeException {
		List<Asset> assetList = new ArrayList<Asset>();
		try{
			// Without JMSDESTINATION in the requested types, an empty list is returned, and the
			// finally block still calls close.
			if(assetTypes.contains(AssetType.JMSDESTINATION)){
				_initContext = (_initContext == null) ? Util.obtainInitialContext(_connProperties) : _initContext;
				String context = _connProperties.get("BrokerContext");
				// Only direct children of the context root are listed; subcontexts are not walked.
				NamingEnumeration<NameClassPair> list = _initContext.list("");
				while (list.hasMoreElements()) {
					NameClassPair pair = (NameClassPair) list.nextElement();
					if(pair != null ){
						// The child name is composed with the context's own namespace name, and
						// the result is used both for the lookup and for the asset id.
						String name =_initContext.composeName(pair.getName(), _initContext.getNameInNamespace());
						Object obj = _initContext.lookup(name);
						if(obj instanceof WmDestination){
							// For a name q1 the id becomes "JMSDestination:q1", with the type
							// prefix that deleteAssets checks for.
							Asset asset = new Asset("JMSDestination:"+name,AssetType.JMSDESTINATION);
							// With BrokerContext "brokerA" and name q1, fullName is "brokerA/q1"
							// and path is "brokerA"; a null or empty value gives fullName "q1" and
							// no path.
							if(context != null && !context.isEmpty()){
								asset.setFullName(context+"/"+name);
								asset.setPath(context);
								asset.setExists(true);
							}else{
								asset.setFullName(name);
								asset.setExists(true);
							}
							assetList.add(asset);
						}
					}
				}
			}
		}catch(NamingException e){
			// Naming failures during listing or lookup are wrapped, other exceptions propagate,
			// and the finally block closes the context either way.
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_LIST_JNDIASSETS, e.getLocalizedMessage());
		}
		finally{
			close();
		}
		return assetList;
	}

	@Override
	public List<Asset> getAssetReferences(List<Asset> assetList) throws DeployerRuntimeException {
		// Always returns a fresh empty list, so no references are reported for these assets.
		return new ArrayList<Asset>();
	}
}
