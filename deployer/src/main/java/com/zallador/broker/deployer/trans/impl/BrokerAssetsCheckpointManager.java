/*
 * Checkpoints, restores, deletes, lists and cross-references three kinds of Broker assets:
 * clients, client groups and document (event) types. Every public method first takes an admin
 * connection into _bac, reusing one that is already open. It hands that connection to the private
 * helpers and releases it through close() in a finally, so the helpers work only while a public
 * method is running. createCheckpoint reads each named asset from the Broker and persists it as a
 * CheckpointedArtifact, either serialised as text or marked missing. activateCheckpoint parses
 * those artifacts back, rewrites the present assets and destroys the missing ones. Per-asset
 * outcomes are gathered as DeployerMessage objects in a DeployerMessageListener, while setup and
 * validation failures are thrown as DeployerRuntimeException.
 */
package com.zallador.broker.deployer.trans.impl;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerAdminTypeDef;
import COM.activesw.api.client.BrokerClientGroupInfo;
import COM.activesw.api.client.BrokerClientInfo;
import COM.activesw.api.client.BrokerCompleteClient;
import COM.activesw.api.client.BrokerCompleteClientGroup;
import COM.activesw.api.client.BrokerCompleteCollection;
import COM.activesw.api.client.BrokerCompleteEventType;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerSetFailureInfo;
import COM.activesw.api.client.BrokerSubscription;
import COM.activesw.api.client.BrokerUnknownClientGroupException;
import COM.activesw.api.client.BrokerUnknownClientIdException;
import COM.activesw.api.client.BrokerUnknownEventTypeException;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.impl.DeployerMessageListener;
import com.zallador.broker.deployer.util.Util;
import com.zallador.deployer.common.persistence.CheckpointedArtifact;
import com.zallador.deployer.common.persistence.PersistenceException;
import com.zallador.deployer.common.persistence.PersistenceManager;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This is a handler class which takes care of checkpointing, deleting, and finding references of artifacts.
 *
 */
class BrokerAssetsCheckpointManager extends AbstractAssetCheckpointManager {

    /**
     * Shared by the private helpers during one public call. It is obtained at the start of each
     * public method and cleared by close() in that method's finally.
     */
    private BrokerAdminClient _bac = null;

    /**
     * Only keeps what it is given and opens no Broker connection. Each public method later builds
     * its own connection from these connection properties through Util.getAdminClient. It releases
     * that connection with close() before it returns or throws, so an instance holds no open
     * connection between calls.
     */
    public BrokerAssetsCheckpointManager (PersistenceManager persistenceMgr, Map<String, String> connProperties){
        super (persistenceMgr, connProperties);
    }

    /**
     * Artifacts are processed in list order. For each one, the helpers run event types, then
     * client groups, then clients, and their results are persisted as one batch. The call throws
     * when the version check fails, the persistence manager is unset, an id lacks its type prefix,
     * an artifact has no assets, a batched Broker lookup for one kind fails, or persisting fails.
     * A failure for a single asset after its lookup is reported in the returned messages instead.
     */
    @Override
    public List<DeployerMessage> createCheckpoint(String checkpointId, List<Artifact> artifactList)  throws DeployerRuntimeException{

        // Returned only when every artifact has been processed. Any exception leaves the method
        // before the return, so the success and error messages gathered up to that point never
        // reach the caller.
        DeployerMessageListener msgListener = new DeployerMessageListener();
        // Check WebMethods Broker version before creating checkpoints
        checkServerVersion();
        // Tested after the version check but before _bac is obtained, so a missing persistence
        // manager fails before this method opens its own connection.
        if (_persistenceMgr == null) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PERSISTENCE_MANAGER_NOT_SET);
        }
        try {
            // An open connection is reused. The finally calls close(), so no connection outlives
            // this call.
            _bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;

            List<String> clients = new ArrayList<String>();
            List<String> clientGps = new ArrayList<String>();
            List<String> documentTypes = new ArrayList<String>();
            // Each map goes from asset name to the composite name of the artifact that first
            // listed it. The helpers use them for the compositename property and for the composite
            // field of every message.
            Map<String,String> clientMap = new HashMap<String,String>();
            Map<String,String> clientGpMap = new HashMap<String,String>();
            Map<String,String> eventTypeMap = new HashMap<String,String>();

            // The three maps span all artifacts, while the three lists are renewed for each
            // artifact. A name already seen in an earlier artifact is therefore neither
            // revalidated nor checkpointed again, and its composite name stays that of the first
            // artifact that listed it. For example, client "A" in artifacts 1 and 2 yields one
            // checkpointed client, attributed to artifact 1's composite.
            for (Artifact artifact : artifactList){
                clients = new ArrayList<String>();
                clientGps = new ArrayList<String>();
                documentTypes = new ArrayList<String>();
                List<Asset> assetList = artifact.getAssetList();
                if (assetList != null && !(assetList.isEmpty())){

                    for (Asset asset : assetList ){
                        // The name and the id play different roles. The name keys the maps and is
                        // what the Broker is asked about, while the id is only checked for its
                        // type prefix. Two assets with the same name but different ids therefore
                        // count as one asset.
                        String assetName = asset.getName();
                        AssetType assetType = asset.getType();
                        String assetId = asset.getId();
                        // Assets of any other type are skipped without a message.
                        if (assetType.equals(AssetType.CLIENT)){
                            // This test runs before the prefix check, so a repeated name with a
                            // badly prefixed id is passed over without an error. Only the first
                            // occurrence of a name is validated.
                            if (!clientMap.containsKey(assetName)){
                                // The id must carry its own type's prefix followed by ":",
                                // otherwise 1087 is thrown. The check runs only the first time a
                                // name appears.
                                if (!assetId.startsWith(AssetType.CLIENT.getType() + ":")){
                                    throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String [] {asset.getId(), assetType.getType()});
                                }
                                // Only names not seen before reach the per-artifact list, so
                                // across the whole call each helper is asked about a given client
                                // at most once.
                                clients.add(assetName);
                                clientMap.put(assetName,artifact.getCompositeName());
                            }
                        } else if (assetType.equals(AssetType.CLIENTGROUP)){
                            // Client groups follow the same first-occurrence rule and prefix check
                            // as clients, with their own map and list.
                            if (!clientGpMap.containsKey(assetName)){
                                if (!assetId.startsWith(AssetType.CLIENTGROUP.getType() + ":")){
                                    throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[] {asset.getId(), assetType.getType()});
                                }
                                clientGps.add(assetName);
                                clientGpMap.put(assetName,artifact.getCompositeName());
                            }
                        } else if (assetType.equals(AssetType.EVENTTYPE)){
                            // Event types follow the same first-occurrence rule and prefix check.
                            // They are the kind listed in the ACDL as document types.
                            if (!eventTypeMap.containsKey(assetName))    {
                                if (!assetId.startsWith(AssetType.EVENTTYPE.getType() + ":")){
                                    throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[] {asset.getId(), assetType.getType()});
                                }
                                documentTypes.add(assetName);
                                eventTypeMap.put(assetName,artifact.getCompositeName());
                            }
                        }
                    }

                    // An array is empty when this artifact has no assets of that kind, or only
                    // names already seen. Each helper then returns an empty list without calling
                    // the Broker.
                    String[] docTypesArr = documentTypes.toArray(new String[documentTypes.size()]);
                    String[] clientGpsArr = clientGps.toArray(new String[clientGps.size()]);
                    String[] clientArr = clients.toArray(new String[clients.size()]);

                    List<CheckpointedArtifact> artifacts = new ArrayList<CheckpointedArtifact>();

                    // Each helper returns only the artifacts it built, so the order of these three
                    // calls sets the order in which artifacts enter the persisted batch. A helper
                    // throws only when its batched Broker lookup fails, and that ends the whole
                    // call.
                    artifacts.addAll(checkpointEventType(eventTypeMap, docTypesArr, msgListener));
                    artifacts.addAll(checkpointClientGroup(clientGpMap, clientGpsArr, msgListener));
                    artifacts.addAll(checkpointClient(clientMap, clientArr, msgListener));
                    try {
                        // Each artifact's checkpoints are persisted before the next artifact is
                        // read. The helpers receive the full maps, so the composite name comes
                        // from whichever artifact first listed the asset.
                        _persistenceMgr.persistCheckpointedArtifacts(checkpointId, artifacts);
                    }catch (PersistenceException e){
                        // The persistence error is rethrown with its localized text. Batches
                        // persisted for earlier artifacts under the same checkpointId are not
                        // rolled back.
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_PERSISTENCE_EXCP, e.getLocalizedMessage());
                    }
                } else {
                    // A null or empty asset list aborts the whole call. The checkpoints of every
                    // artifact before this one have already been persisted under checkpointId and
                    // stay stored.
                    throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_EMPTY_ASSET_LIST);
                }
            }
        } finally {
            // Runs on both normal return and exception, so the connection taken at the top is
            // disconnected and _bac is reset before the method ends either way.
            close();
        }
        // Holds the per-asset successes and failures from the helpers. A failure for one asset
        // does not stop checkpointing of the others.
        List<DeployerMessage> deployerMessages = msgListener.getMessages();
        return deployerMessages;
    }

    /**
     * Restores a checkpoint in two phases. The first pass sorts the artifacts into updates (those
     * with a stored binary) and deletions (those marked missing). The Broker is then changed kind
     * by kind, in dependency order. Because almost every failure becomes an error message, the
     * caller learns of a failure only by inspecting the returned list.
     */
    @Override
    public List<DeployerMessage> activateCheckpoint(List<CheckpointedArtifact> artifacts) throws DeployerRuntimeException {
        DeployerMessageListener msgListener = new DeployerMessageListener();
        // The connection is obtained outside the try, so anything thrown here reaches the caller.
        // Everything after this point is reported through the listener instead of thrown.
        _bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;
        try {
            // Check WebMethods Broker version before reactivating checkpoints
            checkServerVersion();
            if (artifacts != null){
                // These lists stay null until the first item of their kind arrives. The later
                // steps test for null to decide whether that kind needs any Broker call or any
                // report at all.
                List<BrokerCompleteClientGroup> bccgList = null;
                List<BrokerCompleteEventType> bceList = null;
                List<BrokerCompleteClient> bcclList = null;
                List<String> delClientGpList = null;
                List<String> delClientList = null;
                List<String> delEventList = null;
                List<String> clientGpModifyList = null;
                List<String> eventTypeModifyList = null;

                // Each map goes from artifact id to the composite name read from the artifact's
                // properties. It is passed to Util.constructReportMsg, so each report for an asset
                // can carry its composite.
                Map<String,String> clientMap = new HashMap<String,String>();
                Map<String,String> clientGpMap = new HashMap<String,String>();
                Map<String,String> eventTypeMap = new HashMap<String,String>();

                // Declared outside the loop and reset at the start of each pass, so the inner
                // finally closes only the stream opened for the current artifact.
                InputStream is = null;
                BufferedReader br = null;
                // Each stored collection is expected to hold one entry. Only element 0 of the
                // first non-null array is used, tested in the order client groups, clients, event
                // types.
                for (CheckpointedArtifact artifact : artifacts){
                    is = null;
                    Properties properties = artifact.getExtendedProperties();
                    // Properties.getProperty returns null when the key is absent. That happens
                    // when the checkpoint helpers had no composite name for the asset, and the
                    // null is then stored in the maps below.
                    String compositeName = properties.getProperty("compositename");
                    try {
                        // A missing artifact records an asset that did not exist when the
                        // checkpoint was taken (see the null branches of the checkpoint helpers).
                        // Activating the checkpoint therefore destroys it on the Broker.
                        if (!artifact.isMissingArtifact()){
                            is = artifact.getArtifactBinary();
                            br = new BufferedReader (new InputStreamReader(is));
                            // Parses the text that a checkpoint helper produced by calling
                            // toString() on a collection wrapping exactly one client group, client
                            // or event type.
                            BrokerCompleteCollection bcc = BrokerCompleteCollection.read(br);
                            if (bcc != null && bcc.client_groups != null) {
                                if (bccgList == null){
                                    bccgList = new ArrayList<BrokerCompleteClientGroup>();
                                }
                                if (clientGpModifyList == null) {
                                    clientGpModifyList = new ArrayList<String>();
                                }
                                // Only the first group in the collection is used. The checkpoint
                                // helpers wrap a single group per artifact, so this matches what
                                // they wrote.
                                BrokerCompleteClientGroup clientGroup = bcc.client_groups[0];
                                // The group named "eventLog" is always restored with an empty
                                // can-subscribe list, whatever the checkpoint held.
                                if (clientGroup.client_group_info.name.equals("eventLog")) {
                                    clientGroup.can_subscribe = new String[]{};
                                }
                                clientGroup.replace_lists_on_store = true;
                                clientGroup.ignore_change_errors_on_store = true;
                                bccgList.add(clientGroup);
                                // The modify list holds the artifact id, and checkpointClientGroup
                                // sets that id to client_group_info.name. The two therefore match,
                                // which lets the names the Broker later reports as failed be
                                // removed from this list by value.
                                clientGpModifyList.add(artifact.getArtifactId());
                                clientGpMap.put(artifact.getArtifactId(),compositeName);
                            } else if ( bcc != null && bcc.clients != null){
                                if(bcclList == null) {
                                    bcclList = new ArrayList<BrokerCompleteClient>();
                                }
                                // Clients get no modify list. Each is stored by its own call later
                                // and reported under its client_id.
                                BrokerCompleteClient bcClient = bcc.clients[0];
                                // Volatile clients are skipped with no report message.
                                // checkpointClient never writes them with a binary, so this branch
                                // meets them only in collections produced elsewhere.
                                if (!"Volatile".equals(bcClient.client_info.client_storage )) {
                                    // A null subscription array becomes an empty one, so the
                                    // client is stored with an explicit, empty subscription list.
                                    if (bcClient.subscriptions == null ) {
                                        bcClient.subscriptions = new BrokerSubscription[]{};
                                    }
                                    bcClient.replace_subscriptions_on_store = true;
                                    bcclList.add(bcClient);
                                    // Keyed by the artifact id, which checkpointClient sets to
                                    // client_id. The store report below looks up the composite by
                                    // client_info.client_id, so both must stay equal or the report
                                    // loses its composite name.
                                    clientMap.put(artifact.getArtifactId(),compositeName);
                                }
                            } else if (bcc != null && bcc.event_types != null) {
                                if (bceList == null) {
                                    bceList = new ArrayList<BrokerCompleteEventType>();
                                }
                                if (eventTypeModifyList == null) {
                                    eventTypeModifyList = new ArrayList<String>();
                                }
                                // As with groups, the artifact id equals the type name that
                                // checkpointEventType stored. Failed names returned by the Broker
                                // can then be matched against eventTypeModifyList.
                                BrokerCompleteEventType bce = bcc.event_types[0];
                                bce.replace_infosets_on_store = true;
                                bceList.add(bce);
                                eventTypeModifyList.add(artifact.getArtifactId());
                                eventTypeMap.put(artifact.getArtifactId(),compositeName);
                            }
                        }else {
                            // if the asset is deleted then remove it from Broker.
                            String assetType = artifact.getArtifactType();
                            // Missing artifacts of any other type are ignored.
                            if (assetType.equals(AssetType.CLIENT.getType())){
                                if (delClientList == null) {
                                    delClientList = new ArrayList<String>();
                                }
                                // The client is only queued here. It is destroyed after all groups
                                // and event types have been modified and all present clients
                                // stored.
                                delClientList.add(artifact.getArtifactId());
                                clientMap.put(artifact.getArtifactId(),compositeName);
                            }else if (assetType.equals(AssetType.CLIENTGROUP.getType())){
                                if (delClientGpList == null) {
                                    delClientGpList = new ArrayList<String>();
                                }
                                // Missing groups and event types are queued for the single batched
                                // destroy call at the end of this method.
                                delClientGpList.add(artifact.getArtifactId());
                                clientGpMap.put(artifact.getArtifactId(),compositeName);
                            }else if (assetType.equals(AssetType.EVENTTYPE.getType())){
                                if (delEventList == null) {
                                    delEventList = new ArrayList<String>();
                                }
                                delEventList.add(artifact.getArtifactId());
                                eventTypeMap.put(artifact.getArtifactId(),compositeName);
                            }
                        }
                    } catch (Exception e) {
                        // A failure while reading or parsing one artifact is reported as
                        // ERROR_ACTIVATING_ASSETS and the loop moves on. Anything that artifact
                        // had not yet added to the lists and maps is left out of the Broker calls
                        // below.
                        constructExceptionMsg(ACDLResources.ERROR_ACTIVATING_ASSETS,new String[] {e.getLocalizedMessage()} , msgListener);
                    } finally {
                        // The stream is closed whether parsing succeeded or not. A failing close
                        // adds one more error message but does not stop the loop.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                constructExceptionMsg(ACDLResources.ERROR_ACTIVATING_ASSETS,new String[] {e.getLocalizedMessage()} , msgListener);
                            }
                            is = null;
                        }
                    }
                }
                // Each array stays null when nothing of that kind was collected. In that case the
                // Broker calls below receive null.
                String[] delClientGpArr = null;
                String[] delEventArr = null;
                if (delClientGpList != null) {
                    // The deletion names are copied to arrays for the batched destroy call, while
                    // the lists are kept so that failed names can later be removed from them.
                    delClientGpArr = delClientGpList.toArray(new String[delClientGpList.size()]);
                }
                if(delEventList != null) {
                    delEventArr = delEventList.toArray(new String[delEventList.size()]);
                }
                BrokerCompleteClientGroup[] cgArr = null;
                BrokerCompleteEventType[] eventArr = null;
                // Unlike the deletion arrays, these are built only from non-empty lists. Otherwise
                // they stay null for the batched modify call.
                if (bccgList != null && bccgList.size() > 0) {
                    cgArr = bccgList.toArray(new BrokerCompleteClientGroup[bccgList.size()]);
                }

                if (bceList != null && bceList.size() > 0) {
                    eventArr = bceList.toArray(new BrokerCompleteEventType[bceList.size()]);
                }
                // A BrokerException anywhere in this block jumps to the catch at its end. A
                // failing batched modify therefore also skips the client stores and every deletion
                // that follows it.
                try {
                    // One batched call modifies event types and client groups before any client is
                    // stored, because clients depend on client groups and client groups on
                    // document types, as simulateAssetDeployment checks. Deletions run afterwards
                    // in the reverse order: clients first, then event types and client groups.
                    BrokerSetFailureInfo info = _bac.setEventTypesAndClientGroups(null, null, eventArr, cgArr,false);
                    // A non-null result lists the names the Broker failed to apply. Those names
                    // are removed from the modify lists and reported as errors (1067), and the
                    // rest are reported as successes (1065). A null result is treated as full
                    // success.
                    if (info != null) {
                        // Example: eventTypeModifyList [A, B] and a failure result naming B leave
                        // [A]. B then gets an ERROR_UPDATE_ASSET message and A gets
                        // UPDATED_ASSET_SUCCESSFULLY.
                        if (info.event_type_names_to_modify != null && eventTypeModifyList != null) {
                            List<String> eventTypesModifyFailedList = Arrays.asList(info.event_type_names_to_modify);
                            eventTypeModifyList.removeAll(eventTypesModifyFailedList);
                        }
                        if (info.client_group_names_to_modify != null && clientGpModifyList != null) {
                            List<String> clientGpsModifyFailedList = Arrays.asList(info.client_group_names_to_modify);
                            clientGpModifyList.removeAll(clientGpsModifyFailedList);
                        }
                        // Failed names are reported straight from the Broker's result, even when
                        // the matching modify list is null.
                        Util.constructReportMsg(info.event_type_names_to_modify, AssetType.EVENTTYPE, MessageType.ERROR, ACDLResources.ERROR_UPDATE_ASSET, eventTypeMap, msgListener);
                        Util.constructReportMsg(info.client_group_names_to_modify, AssetType.CLIENTGROUP, MessageType.ERROR, ACDLResources.ERROR_UPDATE_ASSET, clientGpMap, msgListener);
                        if (eventTypeModifyList != null) Util.constructReportMsg(eventTypeModifyList.toArray(new String[0]), AssetType.EVENTTYPE, MessageType.SUCCESS, ACDLResources.UPDATED_ASSET_SUCCESSFULLY, eventTypeMap, msgListener);
                        if (clientGpModifyList != null) Util.constructReportMsg(clientGpModifyList.toArray(new String[0]), AssetType.CLIENTGROUP, MessageType.SUCCESS, ACDLResources.UPDATED_ASSET_SUCCESSFULLY, clientGpMap, msgListener);

                    } else {
                        // With no failure result, every collected group and event type is reported
                        // as updated. Here groups come first, the reverse of the order in the
                        // branch above.
                        if(clientGpModifyList != null) {
                            Util.constructReportMsg(clientGpModifyList.toArray(new String[0]), AssetType.CLIENTGROUP, MessageType.SUCCESS, ACDLResources.UPDATED_ASSET_SUCCESSFULLY, clientGpMap, msgListener);
                        }
                        if(eventTypeModifyList != null) {
                            Util.constructReportMsg(eventTypeModifyList.toArray(new String[0]), AssetType.EVENTTYPE, MessageType.SUCCESS, ACDLResources.UPDATED_ASSET_SUCCESSFULLY, eventTypeMap, msgListener);
                        }
                    }

                    // Only non-volatile clients with a parsed binary reach bcclList, and each is
                    // stored with the subscriptions as adjusted in the first pass.
                    if (bcclList != null && bcclList.size() > 0) {
                        BrokerCompleteClient[] clientArr = bcclList.toArray(new BrokerCompleteClient[bcclList.size()]);
                        // Clients are stored one at a time, so a failure (1052) for one client
                        // does not stop the rest.
                        for (BrokerCompleteClient bccl : clientArr) {
                            try {
                                bccl.store(_bac);
                                Util.constructReportMsg(new String[] {bccl.client_info.client_id},AssetType.CLIENT, MessageType.SUCCESS, ACDLResources.UPDATED_ASSET_SUCCESSFULLY,clientMap,msgListener);
                            } catch (BrokerException e) {
                                // The error carries the client id and the Broker's text. Like
                                // every constructExceptionMsg message, it has no composite name.
                                constructExceptionMsg(ACDLResources.ERROR_ACTIVATE_ASSET,new String[] {bccl.client_info.client_id, e.getLocalizedMessage()} , msgListener);
                            }
                        }
                    }

                    // if the asset is deleted then remove it from Broker.
                    if (delClientList != null) {
                        // A client the Broker no longer knows counts as deleted: it is reported as
                        // a success with 1080, not as an error.
                        for (String delClient: delClientList){
                            try {
                                // Each missing client is destroyed by its own call, in the order
                                // the artifacts listed them. This runs before the batched destroy
                                // of event types and groups.
                                _bac.destroyClientById(delClient);
                                Util.constructReportMsg(new String[] {delClient}, AssetType.CLIENT, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, clientMap, msgListener);
                            } catch (BrokerUnknownClientIdException e){
                                Util.constructReportMsg(new String[] {delClient}, AssetType.CLIENT, MessageType.SUCCESS, ACDLResources.RESTORED_ABSENT_ASSET_SUCCESSFUL, clientMap, msgListener);
                            } catch (Exception e) {
                                // Any other failure is reported as ERROR_DELETE_ASSET for this
                                // client, and the loop goes on to the next client.
                                constructExceptionMsg(ACDLResources.ERROR_DELETE_ASSET,new String[] {delClient, e.getLocalizedMessage()} , msgListener);
                            }
                        }
                    }

                    // Event types and client groups are destroyed in one call after the clients.
                    // Names that failed come back in the result, as with the modify call above.
                    info = _bac.setEventTypesAndClientGroups(delEventArr, delClientGpArr, null, null, false);
                    if (info != null) {
                        // Null arrays in the result become null lists, so only the kinds the
                        // Broker actually reported as failed are removed from the deletion lists.
                        List<String> eventTypesDestroyFailedList = info.event_type_names_to_destroy == null ? null : Arrays.asList(info.event_type_names_to_destroy);
                        List<String> clientGpsDestroyFailedList = info.client_group_names_to_destroy == null ? null : Arrays.asList(info.client_group_names_to_destroy);
                        if (delEventList != null && eventTypesDestroyFailedList != null) {
                            delEventList.removeAll(eventTypesDestroyFailedList);
                        }
                        if (delClientGpList != null && clientGpsDestroyFailedList != null) {
                            delClientGpList.removeAll(clientGpsDestroyFailedList);
                        }

                        // Example: delClientGpList [G1, G2] with G2 named as failed reports G2
                        // with ERROR_DELETE_ASSET and G1 with DELETED_ASSET_SUCCESSFULLY.
                        Util.constructReportMsg(info.event_type_names_to_destroy, AssetType.EVENTTYPE, MessageType.ERROR, ACDLResources.ERROR_DELETE_ASSET, eventTypeMap, msgListener);
                        Util.constructReportMsg(info.client_group_names_to_destroy, AssetType.CLIENTGROUP, MessageType.ERROR, ACDLResources.ERROR_DELETE_ASSET, clientGpMap, msgListener);
                        if (delEventList != null) Util.constructReportMsg(delEventList.toArray(new String[0]), AssetType.EVENTTYPE, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, eventTypeMap, msgListener);
                        if (delClientGpList != null) Util.constructReportMsg(delClientGpList.toArray(new String[0]), AssetType.CLIENTGROUP, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, clientGpMap, msgListener);
                    }else {
                        // With no failure result, every requested name is reported as deleted.
                        // Each array here is null when nothing of that kind was marked missing.
                        Util.constructReportMsg(delEventArr, AssetType.EVENTTYPE, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, eventTypeMap, msgListener);
                        Util.constructReportMsg(delClientGpArr, AssetType.CLIENTGROUP, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, clientGpMap, msgListener);
                    }
                } catch (BrokerException e) {
                    // Reported with the Broker's text only. The steps that had not yet run by then
                    // produce no message of their own.
                    constructExceptionMsg(ACDLResources.ERROR_ACTIVATE_ASSET,new String[] {e.getLocalizedMessage()} , msgListener);
                }
            }else {
                // A null list is reported as an error message, not thrown.
                constructExceptionMsg(ACDLResources.ERROR_ACTIVATE_ASSET,new String[] {ACDLResources.ERROR_EMPTY_ARTIFACT_LIST} , msgListener);
            }
        } catch (Exception e) {
            // Catches exceptions from outside the per-artifact and Broker-call handlers, such as a
            // failed version check or an exception while reading an artifact's properties before
            // its inner try. The remaining artifacts are then not processed.
            constructExceptionMsg(ACDLResources.ERROR_ACTIVATE_ASSET,new String[] {e.getLocalizedMessage()} , msgListener);
        } finally{
            close();
        }
        List<DeployerMessage> deployerMessages = msgListener.getMessages();
        return deployerMessages;
    }

    /**
     * Deletes the given assets from the Broker without touching any checkpoint. Validation
     * failures and a failing batched destroy are thrown, while per-client outcomes become
     * messages. Unlike the checkpoint methods, no version check runs here, and the messages name
     * the Broker composite type rather than an asset's composite.
     */
    @Override
    public List<DeployerMessage> deleteAssets(List<Asset> assetList) throws DeployerRuntimeException {

        DeployerMessageListener msgListener = new DeployerMessageListener();
        // Taken before the try, so a connection failure is thrown without close() being called.
        _bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;

        // Each list is created on the first asset of its kind. A null list means that kind was not
        // requested, and its array stays null for the batched call.
        List<String> clientGpList = null;
        List<String> clientList = null;
        List<String> eventTypeList = null;
        String [] clientGpArr = null;
        String [] eventTypeArr = null;

        try {
            // Every asset is validated before anything is destroyed. A wrong id prefix or an
            // unsupported type throws 1068 before any Broker change is made.
            for (Asset asset : assetList){
                // Element 1 of the parsed id is the name passed to the Broker. Parsing happens
                // before the prefix check.
                String[] assetdetails = Util.parseAssetId(asset.getId());
                if (asset.getType() == AssetType.CLIENTGROUP){
                    if (clientGpList == null) {
                        clientGpList = new ArrayList<String>();
                    }
                    if (!asset.getId().startsWith(AssetType.CLIENTGROUP.getType() + ":")){
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETTYPE, asset.getId());
                    }
                    // Only the name part of the id is kept, because the Broker calls below take
                    // plain names rather than typed ids.
                    clientGpList.add(assetdetails[1]);
                }else if (asset.getType() == AssetType.EVENTTYPE){
                    if (eventTypeList == null) {
                        eventTypeList = new ArrayList<String>();
                    }
                    if (!asset.getId().startsWith(AssetType.EVENTTYPE.getType() + ":")){
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETTYPE, asset.getId());
                    }
                    eventTypeList.add(assetdetails[1]);
                }else if (asset.getType() == AssetType.CLIENT){
                    if (clientList == null) {
                        clientList = new ArrayList<String>();
                    }
                    if (!asset.getId().startsWith(AssetType.CLIENT.getType() + ":")){
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETTYPE, asset.getId());
                    }
                    clientList.add(assetdetails[1]);
                } else {
                    // Any other type aborts the whole deletion before anything is destroyed,
                    // including types that createCheckpoint would skip without a message.
                    throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETTYPE, asset.getType().getType());
                }
            }
            if (clientList != null) {
                // Clients are destroyed before the client groups and event types in the batched
                // call below.
                for (String delClient: clientList){
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DELETED_ASSET_SUCCESSFULLY, new String[] {delClient});
                    // The message is built before the call, so the same 1066 success is sent
                    // whether the client was destroyed or was already unknown.
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message, CompositeType.BROKER.getType(),  CompositeType.BROKER.getType(), delClient, AssetType.CLIENT.getType(), null);
                    try {
                        // Clients are destroyed one call at a time in input order, so a failure
                        // for one client does not stop the next.
                        _bac.destroyClientById(delClient);
                        msgListener.invokeMessageListener(deployerMessage);
                    } catch (BrokerUnknownClientIdException e){
                        msgListener.invokeMessageListener(deployerMessage);
                    } catch (Exception e) {
                        // A failure other than an unknown id is reported as ERROR_DELETE_ASSET
                        // with the client and the Broker's text, and the loop goes on.
                        constructExceptionMsg(ACDLResources.ERROR_DELETE_ASSET,new String[] {delClient, e.getLocalizedMessage()} , msgListener);
                    }
                }
            }
            if(clientGpList != null) {
                // Kinds that were not requested are passed as null arrays, and the modify
                // arguments are null too, so this call only destroys.
                clientGpArr = clientGpList.toArray(new String[clientGpList.size()]);
            }
            if(eventTypeList != null) {
                eventTypeArr = eventTypeList.toArray(new String[eventTypeList.size()]);
            }
            try {
                // A BrokerException here is thrown as 1056. The messages already gathered for
                // clients are not returned in that case.
                BrokerSetFailureInfo info = _bac.setEventTypesAndClientGroups(eventTypeArr, clientGpArr, null, null,false);
                if (info != null){
                    // Example: eventTypeList [E1, E2] with E2 named as failed reports E1 as
                    // deleted and E2 with ERROR_DELETE_ASSET.
                    List<String> eventTypesDestroyFailedList = info.event_type_names_to_destroy == null ? null : Arrays.asList(info.event_type_names_to_destroy);
                    List<String> clientGpsDestroyFailedList = info.client_group_names_to_destroy == null ? null : Arrays.asList(info.client_group_names_to_destroy);
                    if (info.event_type_names_to_destroy != null && eventTypeList != null) {
                        eventTypeList.removeAll(eventTypesDestroyFailedList);
                    }
                    if (info.client_group_names_to_destroy != null && clientGpList != null) {
                        clientGpList.removeAll(clientGpsDestroyFailedList);
                    }
                    if ( clientGpList != null ) {
                        // The report uses a null composite map, so these messages carry no
                        // composite name.
                        Util.constructReportMsg(clientGpList.toArray(new String[clientGpList.size()]), AssetType.CLIENTGROUP, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, null, msgListener);
                    }
                    if( eventTypeList != null) {
                        Util.constructReportMsg(eventTypeList.toArray(new String[eventTypeList.size()]), AssetType.EVENTTYPE, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, null, msgListener);
                    }
                    // Failures are reported after the successes. The message list therefore runs:
                    // client results, then group and event type successes, then event type and
                    // group failures.
                    if( eventTypesDestroyFailedList != null) {
                        Util.constructReportMsg(eventTypesDestroyFailedList.toArray(new String[eventTypesDestroyFailedList.size()]), AssetType.EVENTTYPE, MessageType.ERROR, ACDLResources.ERROR_DELETE_ASSET, null, msgListener);
                    }
                    if( clientGpsDestroyFailedList != null) {
                        Util.constructReportMsg(clientGpsDestroyFailedList.toArray(new String[clientGpsDestroyFailedList.size()]), AssetType.CLIENTGROUP, MessageType.ERROR, ACDLResources.ERROR_DELETE_ASSET, null, msgListener);
                    }
                }else {
                    // With no failure result, every requested group and event type is reported as
                    // deleted, groups first.
                    if ( clientGpList != null ) {
                        Util.constructReportMsg(clientGpList.toArray(new String[clientGpList.size()]), AssetType.CLIENTGROUP, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, null, msgListener);
                    }
                    if( eventTypeList != null) {
                        Util.constructReportMsg(eventTypeList.toArray(new String[eventTypeList.size()]), AssetType.EVENTTYPE, MessageType.SUCCESS, ACDLResources.DELETED_ASSET_SUCCESSFULLY, null, msgListener);
                    }
                }
            } catch (BrokerException e) {
                throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_DELETE_ASSET, new String[] {e.getLocalizedMessage()});
            }
        } finally{
            close();
        }
        // Reached only when no exception left the try. The result is everything the listener
        // gathered in the order described above.
        List<DeployerMessage> deployerMessages = (List<DeployerMessage>) (msgListener instanceof DeployerMessageListener ? msgListener.getMessages() : new ArrayList<DeployerMessage>());
        return deployerMessages;
    }

    /**
     * A disconnect error is printed and swallowed. _bac is cleared regardless, so the next public
     * call obtains a new connection.
     */
    @Override
    public void close() {
        try {
            if (_bac != null) {
                _bac.disconnect();
            }
        } catch (BrokerException e) {
            e.printStackTrace();
        }
        _bac = null;
    }

    /**
     * Checkpoints the named clients with one batched lookup. Each present client becomes a
     * serialised BrokerCompleteCollection and each absent one a missing marker, while a volatile
     * client gets no artifact. Every processed client gets a CREATED_CHECKPOINT_SUCCESSFULLY or
     * ERROR_CHECKPOINT_FAILED message with its composite name from map. A null or empty array
     * returns an empty list without calling the Broker, and only a failed batched lookup is
     * thrown.
     */
    private List<CheckpointedArtifact> checkpointClient(Map<String,String> map, String[] clientArr, DeployerMessageListener msgListener) throws  DeployerRuntimeException {
        List<CheckpointedArtifact> artifacts = new ArrayList<CheckpointedArtifact>();
        if (clientArr != null && clientArr.length > 0){
            BrokerClientInfo[] brokerClientInfos = null;

            try{
                // The result is read index by index against clientArr. A null entry means the
                // Broker has no such client, and the client is then checkpointed as missing.
                brokerClientInfos = _bac.getClientInfosById(clientArr);
            } catch (BrokerException e){
                throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED, new String[] {e.getLocalizedMessage()});
            }
            // Loops over the Broker's result while indexing clientArr with the same i, so the two
            // arrays are taken to line up entry for entry.
            for (int i = 0 ; i < brokerClientInfos.length; i++){
                try {
                    if (brokerClientInfos[i] != null) {
                        BrokerCompleteCollection bcc = new BrokerCompleteCollection();
                        BrokerCompleteClient bccl = new BrokerCompleteClient(brokerClientInfos[i]);
                        // refresh runs on the open _bac, so this helper works only while a public
                        // method holds the connection.
                        bccl.refresh(_bac );
                        // Volatile clients are left out of the checkpoint but still receive the
                        // 1050 success message below.
                        if (!"Volatile".equals(bccl.client_info.client_storage)) {
                            bcc.clients = new BrokerCompleteClient[] { bccl };

                            // Written with the platform default charset. activateCheckpoint reads
                            // it back through an InputStreamReader that also uses the default
                            // charset, so both sides must run with the same one.
                            InputStream is =new ByteArrayInputStream(bcc.toString().getBytes());
                            Properties properties = new Properties();
                            // The composite name is stored only when the map has one.
                            // activateCheckpoint reads it back as the compositename property.
                            if (map.get(clientArr[i]) != null) {
                                properties.put("compositename", map.get(clientArr[i]));
                            }
                            // The artifact id is the Broker's client_id, and the type string is
                            // AssetType.CLIENT.getType(). activateCheckpoint relies on both, to
                            // key its maps and to pick the deletion kind.
                            CheckpointedArtifact checkPtArtifact = new CheckpointedArtifact(bccl.client_info.client_id, AssetType.CLIENT.getType(), false, is , properties);
                            artifacts.add(checkPtArtifact);
                        }
                    } else {
                        Properties properties = new Properties();
                        if (map.get(clientArr[i]) != null) {
                            properties.put("compositename", map.get(clientArr[i]));
                        }
                        // Marked missing with no binary, so that activating the checkpoint
                        // destroys the client by this name.
                        CheckpointedArtifact checkPtArtifact = new CheckpointedArtifact(clientArr[i], AssetType.CLIENT.getType(), true, null, properties);
                        artifacts.add(checkPtArtifact);
                    }
                    // Sent alike for present, missing and volatile clients, since all three reach
                    // this point without an exception.
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.CREATED_CHECKPOINT_SUCCESSFULLY, new String[] {clientArr[i]});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message,map.get(clientArr[i]), CompositeType.BROKER.getType(), clientArr[i], AssetType.CLIENT.getType(), null);
                    msgListener.invokeMessageListener(deployerMessage);

                } catch (Exception e){
                    // The error message keeps the exception itself, and the loop goes on with the
                    // next client.
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED, new String[] {clientArr[i]});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message,map.get(clientArr[i]), CompositeType.BROKER.getType(), clientArr[i], AssetType.CLIENT.getType(), e);
                    msgListener.invokeMessageListener(deployerMessage);
                }
            }
        }
        return artifacts;
    }

    /**
     * Lists the Broker's own clients, client groups and event types as Asset objects, leaving out
     * volatile clients and system-defined groups and types. An empty type list still opens and
     * closes a connection and returns an empty list. A failing lister is thrown after close() has
     * run.
     */
    @Override
    public List<Asset> listAssets(List<AssetType> assetTypes)
            throws DeployerRuntimeException {

        List<Asset> assetList = new ArrayList<Asset>();
        _bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;

        try {
            // Each requested type is listed independently. The result is always ordered clients,
            // client groups, event types, whatever the order of assetTypes.
            if (assetTypes.contains(AssetType.CLIENT)) {
                assetList.addAll(listClientAssets(_bac));
            }if (assetTypes.contains(AssetType.CLIENTGROUP)) {
                assetList.addAll(listClientGpAssets(_bac));
            }if (assetTypes.contains(AssetType.EVENTTYPE)) {
                assetList.addAll(listEventTypesAssets(_bac));
            }
        } finally{
            close();
        }
        return assetList;
    }

    /**
     * Finds, for each given asset, the Broker assets that refer to it, gathered in one list.
     * Duplicates are possible when two inputs share references. An invalid id prefix throws and
     * discards the references found so far.
     */
    @Override
    public List<Asset> getAssetReferences(List<Asset> assetList) throws DeployerRuntimeException {
        List<Asset> list = null;

        _bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;
        try {
            list = new ArrayList<Asset>();
            // A client group's references are its clients, and an event type's references are the
            // client groups allowed to use it. Clients are only validated and add nothing. Other
            // types are skipped without a message.
            for (Asset asset : assetList) {
                // The id is parsed before its prefix is checked, and element 1 of the parsed
                // result is the name sent to the Broker.
                String [] assetDetails = Util.parseAssetId(asset.getId());
                if(asset.getType() == AssetType.CLIENTGROUP) {
                    // The prefixes are written as literals here, while createCheckpoint and
                    // deleteAssets build theirs from AssetType.getType().
                    if (!asset.getId().startsWith("ClientGroup:")){
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[] {asset.getId(), AssetType.CLIENTGROUP.getType()});
                    }
                    list.addAll(getClientReferences(assetDetails[1], _bac));
                } else if(asset.getType() == AssetType.EVENTTYPE) {
                    if (!asset.getId().startsWith("DocumentType:")){
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[] {asset.getId(), AssetType.EVENTTYPE.getType()});
                    }
                    list.addAll(getClientGpReferences(assetDetails[1], _bac));
                } else if (asset.getType() == AssetType.CLIENT) {
                    if (!asset.getId().startsWith("Client:")){
                        throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSET_ID, new String[] {asset.getId(), AssetType.CLIENT.getType()});
                    }
                }
            }
        } finally {
            close();
        }
        return list;
    }

    /**
     * Reports what deploying the ACDL would find. It reads the Broker but changes nothing, and
     * returns its own list rather than listener messages.
     */
    @Override
    public List<DeployerMessage> simulateAssetDeployment(ACDLReader acdlReader) throws DeployerRuntimeException {
        // Taken before the try, so a connection failure is thrown directly. Inside the try, Broker
        // lookup failures become report messages, but a parse failure is still thrown.
        _bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;
        List<DeployerMessage> acdlReportMsg = new ArrayList<DeployerMessage>();
        try {
            // The three arrays hold typed asset ids from the ACDL. A null array skips that kind,
            // and for clients it also means no group ids are removed by notInAcdl.
            String compositeName = acdlReader.getCompositeName();
            String[] clientGps = acdlReader.getClientGroupsInACDL();
            String[] documentTypes = acdlReader.getDocumentTypesInACDL();
            String[] clients = acdlReader.getClientsInACDL();
            if(clientGps != null){
                for (String clientgp: clientGps) {
                    String[] assetDetails = Util.parseAssetId(clientgp);
                    // A resolved dependency gives one SIMULATESUCCESSFUL message for the group. An
                    // unresolved one gives one message for each document type that still has to be
                    // looked up.
                    boolean isDependencyMet = acdlReader.isClientGroupDependencyResolved(clientgp);
                    // For an unresolved dependency, each referenced document type that the ACDL
                    // doesn't hold is looked up on the Broker. A null entry gives error 1063 and a
                    // found one gives success 1093, read index by index against docNames.
                    if (!isDependencyMet){
                        try {
                            // Example: dependencies [DocumentType:A, DocumentType:B] with
                            // DocumentType:A in the ACDL leave [DocumentType:B]. Only the name
                            // parsed from that id is then sent to the Broker.
                            String [] docIds = notInAcdl(acdlReader.getClientGroupDependencies(clientgp), documentTypes);
                            if (docIds != null && docIds.length > 0) {
                                String [] docNames = new String[docIds.length];
                                for (int i = 0 ; i < docIds.length; i++) {
                                    docNames[i] = Util.parseAssetId(docIds[i])[1];
                                }
                                BrokerAdminTypeDef [] typeDefArr = _bac.getEventAdminTypeDefs(docNames);
                                for (int i = 0 ; i < typeDefArr.length; i++){
                                    if (typeDefArr[i] == null) {
                                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_SIMULATEDEPENDENCYCHECKFAILED, new String[] {clientgp, docNames[i]});
                                        // The asset field holds the parsed group name, while the
                                        // Broker-failure message below uses the full ACDL id
                                        // instead.
                                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "ClientGroup", null);
                                        acdlReportMsg.add(deployerMessage);
                                    } else {
                                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.SIMULATESUCCESSFUL_DEPENDENCYEXISTSONTARGET, new String[] {docNames[i], assetDetails[1], docNames[i]});
                                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "ClientGroup", null);
                                        acdlReportMsg.add(deployerMessage);
                                    }
                                }
                            }
                        }catch (BrokerException e) {
                            String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_SIMULATEFAILED, new String[] {e.getLocalizedMessage()});
                            DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message, compositeName, CompositeType.BROKER.getType(), clientgp, "ClientGroup", null);
                            acdlReportMsg.add(deployerMessage);
                        }
                    }else {
                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.SIMULATESUCCESSFUL, new String[] {assetDetails[1]});
                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "ClientGroup", null);
                        acdlReportMsg.add(deployerMessage);
                    }
                }
            }
            if (clients != null) {
                for (String client : clients) {
                    String[] assetDetails = Util.parseAssetId(client);
                    boolean isDependencyMet = acdlReader.isClientDependencyResolved(client);
                    // Same check as for client groups, with the client's client groups looked up
                    // on the Broker.
                    if (!isDependencyMet){
                        try {
                            // Group ids the ACDL already holds are removed, so only groups that
                            // must already exist on the Broker are looked up there.
                            String[] clientGpIds = notInAcdl(acdlReader.getClientDependencies(client), clientGps);
                            String[] clientGpNames = new String[clientGpIds.length];
                            for (int i=0; i< clientGpIds.length; i++) {
                                clientGpNames[i] = Util.parseAssetId(clientGpIds[i])[1];
                            }
                            if (clientGpNames != null && clientGpNames.length > 0) {

                                BrokerClientGroupInfo[] clientGpInfo = _bac.getClientGroupInfos(clientGpNames);
                                for (int i=0; i < clientGpInfo.length; i++){
                                    if (clientGpInfo [i] == null) {
                                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_SIMULATEDEPENDENCYCHECKFAILED, new String[] {assetDetails[1], clientGpNames[i]});
                                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "Client", null);
                                        acdlReportMsg.add(deployerMessage);
                                    } else {
                                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.SIMULATESUCCESSFUL_DEPENDENCYEXISTSONTARGET, new String[] {clientGpNames[i], assetDetails[1], clientGpNames[i]});
                                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "Client", null);
                                        acdlReportMsg.add(deployerMessage);
                                    }
                                }
                            }
                        } catch (BrokerException e) {
                            String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_SIMULATEFAILED, new String[] {e.getLocalizedMessage()});
                            DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "Client", null);
                            acdlReportMsg.add(deployerMessage);
                        }
                    } else {
                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.SIMULATESUCCESSFUL, new String[] {assetDetails[1]});
                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message, compositeName, CompositeType.BROKER.getType(), assetDetails[1], "Client", null);
                        acdlReportMsg.add(deployerMessage);
                    }
                }
            }
            // Document types are always reported as successes, without any Broker lookup.
            if (documentTypes != null) {
                for (String doc : documentTypes) {
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.SIMULATESUCCESSFUL, new String[] {doc});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message, compositeName, CompositeType.BROKER.getType(), doc, "DocumentType", null);
                    acdlReportMsg.add(deployerMessage);
                }
            }
        } finally {
            close();
        }
        return acdlReportMsg;
    }

    /**
     * The dependencies that the ACDL's own assets of that kind don't hold.
     */
    private static String[] notInAcdl(String[] dependencies, String[] inAcdl) {
        // A null inAcdl returns the same dependencies array, and null dependencies return null.
        if (dependencies == null || inAcdl == null) {
            return dependencies;
        }
        List<String> rest = new ArrayList<String>(Arrays.asList(dependencies));
        // removeAll drops every occurrence, so [a, b, a] minus [a] gives [b].
        rest.removeAll(Arrays.asList(inAcdl));
        return rest.toArray(new String[rest.size()]);
    }

    /**
     * Returns the non-system client groups that may publish, subscribe, log-publish or
     * log-acknowledge docName. Each is returned as a ClientGroup asset whose parent is the
     * document type. Any Broker failure other than an unknown event type is thrown, naming the
     * broker as name@host:port.
     */
    private List<Asset> getClientGpReferences(String docName, BrokerAdminClient bac) throws  DeployerRuntimeException {
        List <Asset> assetList = new ArrayList<Asset>();
        String brokerName = null;
        String[] clientGpsCanPub = null;
        String[] clientGpsCanSub = null;
        String[] clientGpsLogPub = null;
        String[] clientGpsLogAck = null;

        try {
            // Used only in the error message as "name@host:port". It stays null if building it
            // failed.
            brokerName = bac.getBrokerName() + "@" + bac.getBrokerHost() + ":" + bac.getBrokerPort();
            // A set, so a group allowed in several roles (for example publish and subscribe) is
            // listed once. Its iteration order makes the result order unspecified.
            Set<String> cgSet = new HashSet<String>();

            // An unknown event type yields an empty list rather than an error, even if some of the
            // four queries had already returned.
            try {
                clientGpsCanPub = bac.getClientGroupsWhichCanPublish(docName);
                clientGpsCanSub = bac.getClientGroupsWhichCanSubscribe(docName);
                clientGpsLogPub = bac.getClientGroupsWhichCanLogPublish(docName);
                clientGpsLogAck = bac.getClientGroupsWhichCanLogAcknowledge(docName);
            }catch ( BrokerUnknownEventTypeException buete) {
                return assetList;
            }
            for (String cg: clientGpsCanPub) {
                cgSet.add(cg);
            }
            for (String cg: clientGpsCanSub) {
                cgSet.add(cg);
            }
            for (String cg: clientGpsLogPub) {
                cgSet.add(cg);
            }
            for (String cg: clientGpsLogAck) {
                cgSet.add(cg);
            }
            // add asset reference to the assetList
            Iterator<String> itr = cgSet.iterator();
            while(itr.hasNext()) {
                String cg = itr.next();
                // One Broker call per group; system-defined groups are left out.
                BrokerClientGroupInfo cgInfo = bac.getClientGroupInfo(cg);
                // A BrokerException for any single group ends the whole lookup with
                // ERROR_GETTING_CLIENTGPS, dropping the groups collected so far.
                if (!cgInfo.is_system_defined){
                    Asset asset = new Asset("ClientGroup:" + cg, AssetType.CLIENTGROUP);
                    asset.setParentId("DocumentType:" + docName);
                    asset.setPath("Client Groups");
                    assetList.add(asset);
                }
            }
        } catch (BrokerException e) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_CLIENTGPS, new String [] {brokerName, e.getLocalizedMessage() });
        }
        return assetList;
    }

    /**
     * Returns every client id in the group as an existing Client asset whose parent is the group.
     * An unknown group gives an empty list, and any other Broker failure throws
     * ERROR_GETTING_CLIENTS.
     */
    private List<Asset> getClientReferences(String clientGp, BrokerAdminClient bac) throws  DeployerRuntimeException {
        List <Asset> assetList = new ArrayList<Asset>();
        String brokerName = null;
        String clientsArr [] = null;

        try {
            brokerName = bac.getBrokerName() + "@" + bac.getBrokerHost() + ":" + bac.getBrokerPort();
            try {
                // The ids are used as returned; no client is looked up one by one here.
                clientsArr = bac.getClientIdsByClientGroup(clientGp);
            }catch ( BrokerUnknownClientGroupException bucge) {
                return assetList;
            }
            // Unlike listClientAssets, volatile clients are not filtered out here.
            for (String client: clientsArr) {
                    // Unlike getClientGpReferences, these assets are marked as existing and carry
                    // no full name.
                    Asset asset = new Asset("Client:" + client, AssetType.CLIENT);
                    asset.setExists(true);
                    asset.setParentId("ClientGroup:" + clientGp);
                    asset.setPath("Clients");
                    assetList.add(asset);
            }
        } catch (BrokerException e) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_CLIENTS, new String [] { brokerName, e.getLocalizedMessage() });
        }
        return assetList;
    }

    /**
     * Gathers every client on the Broker as a Client asset with its full name set. Any Broker
     * failure, including one for a single client, throws ERROR_GETTING_CLIENTS with
     * name@host:port.
     */
    private List<Asset> listClientAssets (BrokerAdminClient bac) throws  DeployerRuntimeException {
        List<Asset> clients = new ArrayList<Asset>();
        String brokerName = null;
        try {
            brokerName = bac.getBrokerName() + "@" + bac.getBrokerHost() + ":" + bac.getBrokerPort();
            String[] clientsArr = bac.getClientIds();
            // One Broker call per client; volatile clients are excluded from the listing.
            for (String client: clientsArr) {
                // Each client's info is fetched separately only to read its storage type, so the
                // number of Broker calls grows with the number of clients.
                BrokerClientInfo bacInfo = bac.getClientInfoById(client);
                if (!"Volatile".equals(bacInfo.client_storage)) {
                    Asset asset = new Asset("Client:" + client, AssetType.CLIENT);
                    asset.setExists(true);
                    asset.setFullName(client);
                    asset.setPath("Clients");
                    clients.add(asset);
                }
            }
        }catch (BrokerException e) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_CLIENTS, new String [] { brokerName, e.getLocalizedMessage() });
        }
        return clients;
    }

    /**
     * Fetches all group names and then all their infos in two calls. The infos are used as
     * returned, without being matched back to the names.
     */
    private List<Asset> listClientGpAssets(BrokerAdminClient bac) throws  DeployerRuntimeException {
        List<Asset> clientGps = new ArrayList<Asset>();
        String brokerName = null;
        try {
            brokerName = bac.getBrokerName() + "@" + bac.getBrokerHost() + ":" + bac.getBrokerPort();
            String[] clientGpsArr = bac.getClientGroupNames();
            BrokerClientGroupInfo[] cgInfoArr = bac.getClientGroupInfos(clientGpsArr);
            for (BrokerClientGroupInfo cgInfo : cgInfoArr) {
                // System-defined client groups are excluded.
                if (!cgInfo.is_system_defined){
                    Asset asset = new Asset("ClientGroup:" + cgInfo.name, AssetType.CLIENTGROUP);
                    asset.setExists(true);
                    asset.setFullName(cgInfo.name);
                    asset.setPath("Client Groups");
                    clientGps.add(asset);
                }
            }
        } catch (BrokerException e) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_CLIENTGPS, new String [] { brokerName, e.getLocalizedMessage() });
        }
        return clientGps;
    }

    /**
     * Fetches all event type names and their definitions in two calls. Each non-system type
     * becomes a DocumentType asset whose id and full name keep the whole type name.
     */
    private List<Asset> listEventTypesAssets(BrokerAdminClient bac) throws  DeployerRuntimeException {
        List<Asset> eventTypes = new ArrayList<Asset>();

        String brokerName = null;
        try {
            brokerName = bac.getBrokerName() + "@" + bac.getBrokerHost() + ":" + bac.getBrokerPort();
            String[] eventsArr = bac.getEventTypeNames();
            BrokerAdminTypeDef[] typeDefArr = bac.getEventAdminTypeDefs(eventsArr);
            for (BrokerAdminTypeDef typeDef : typeDefArr) {
                // System-defined event types are excluded.
                if (!typeDef.isSystemDefined()){
                    Asset asset = new Asset("DocumentType:" + typeDef.getTypeName(), AssetType.EVENTTYPE);
                    asset.setExists(true);
                    asset.setPath("Document Types");
                    asset.setFullName(typeDef.getTypeName());
                    // The full name keeps the folder path; the name keeps only the part after the
                    // last colon.
                    asset.setName(getDocumentName(typeDef.getTypeName()));
                    eventTypes.add(asset);
                }
            }
        } catch (BrokerException e) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_GETTING_EVENTS, new String [] { brokerName, e.getLocalizedMessage() });
        }
        return eventTypes;
    }

    /**
     * For example, "Sales::Orders::Invoice" gives "Invoice". A name with no colon is returned
     * unchanged.
     */
    private String getDocumentName(String fullName) {
        String docName = null;
        // Splits at the last single colon, so a "::" separator is handled too; the part after it
        // never starts with a colon.
        int index = fullName.lastIndexOf(":");
        if ( index == -1) {
            docName = fullName;
        }else {
            docName = fullName.substring(index+1);
        }
        return docName;
    }

    @SuppressWarnings("unused")
    private String getDocumentFolderPath(String fullName) {
        String docFolderPath = null;
        int index = fullName.lastIndexOf("::");
        if ( index == -1) {
            docFolderPath = fullName;
        }else {
            docFolderPath = fullName.substring(0, index);
        }
        return docFolderPath;
    }
    /**
     * Checkpoints client groups the way checkpointClient handles clients, but with no volatile
     * exception. Present groups are serialised and absent ones marked missing, and a failed
     * batched lookup is thrown. A null or empty array returns an empty list without calling the
     * Broker.
     */
    private List<CheckpointedArtifact> checkpointClientGroup(Map<String,String> map,String[] clientGpsArr, DeployerMessageListener msgListener) throws  DeployerRuntimeException {
        List<CheckpointedArtifact> artifacts = new ArrayList<CheckpointedArtifact>();

        if (clientGpsArr != null && clientGpsArr.length > 0){
            BrokerClientGroupInfo[] clientGroupInfos = null;
            try {
                // The infos are read index by index against clientGpsArr, so they must come back
                // in request order for each artifact to match its name.
                clientGroupInfos = _bac.getClientGroupInfos(clientGpsArr);
            } catch (BrokerException e) {
                throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED, new String[] {e.getLocalizedMessage()});
            }
            // Read index by index against clientGpsArr. A null entry is checkpointed as a missing
            // group.
            for (int i = 0 ; i < clientGroupInfos.length; i++){
                CheckpointedArtifact checkPtArtifact = null;
                try {
                    if (clientGroupInfos[i] != null) {
                        BrokerCompleteCollection bcc = new BrokerCompleteCollection();
                        // refresh runs on the open _bac before the collection is serialised with
                        // toString().
                        BrokerCompleteClientGroup bccg = new BrokerCompleteClientGroup(clientGroupInfos[i]);
                        bccg.refresh(_bac);
                        bcc.client_groups = new BrokerCompleteClientGroup[] {bccg};
                        InputStream is =new ByteArrayInputStream(bcc.toString().getBytes());
                        Properties properties = new Properties();
                        if (map.get(clientGpsArr[i]) != null) {
                            properties.put("compositename", map.get(clientGpsArr[i]));
                        }
                        // The artifact id is the group's Broker name, which activateCheckpoint
                        // uses to match failed names in its modify and delete lists.
                        checkPtArtifact = new CheckpointedArtifact(bccg.client_group_info.name, AssetType.CLIENTGROUP.getType(), false, is , properties);
                    } else {
                        Properties properties = new Properties();
                        if (map.get(clientGpsArr[i]) != null) {
                            properties.put("compositename", map.get(clientGpsArr[i]));
                        }
                        // Marked missing with no binary, so that activating the checkpoint
                        // destroys the group.
                        checkPtArtifact = new CheckpointedArtifact(clientGpsArr[i], AssetType.CLIENTGROUP.getType(), true, null, properties);
                    }
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.CREATED_CHECKPOINT_SUCCESSFULLY, new String[] {clientGpsArr[i]});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message,map.get(clientGpsArr[i]), CompositeType.BROKER.getType(), clientGpsArr[i], AssetType.CLIENTGROUP.getType(), null);
                    msgListener.invokeMessageListener(deployerMessage);
                    // The artifact is added only after its success message, so an exception for
                    // this group leaves it out of the result.
                    artifacts.add(checkPtArtifact);
                } catch (Exception e){
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED, new String[] {clientGpsArr[i]});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message,map.get(clientGpsArr[i]), CompositeType.BROKER.getType(), clientGpsArr[i], AssetType.CLIENTGROUP.getType(), e);
                    msgListener.invokeMessageListener(deployerMessage);
                }
            }
        }
        return artifacts;
    }

    /**
     * Checkpoints event types like the client group helper. A present type's artifact id is its
     * getTypeName(), while a missing one keeps the requested name. A null or empty array returns
     * an empty list without calling the Broker.
     */
    private List<CheckpointedArtifact> checkpointEventType(Map<String,String> map, String[] docTypesArr, DeployerMessageListener msgListener) throws DeployerRuntimeException{
        List<CheckpointedArtifact> artifacts = new ArrayList<CheckpointedArtifact>();

        if (docTypesArr != null && docTypesArr.length > 0){
            BrokerAdminTypeDef[] eventDefs = null;
            try {
                // One batched call for all names of this artifact; its failure ends the whole
                // createCheckpoint call.
                eventDefs = _bac.getEventAdminTypeDefs(docTypesArr);
            } catch (BrokerException e) {
                throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED, new String[] {e.getLocalizedMessage()});
            }
            // Read index by index against docTypesArr. A null entry is checkpointed as a missing
            // event type.
            for (int i = 0 ; i < eventDefs.length; i++){
                CheckpointedArtifact checkPtArtifact = null;
                try {
                    if (eventDefs[i] != null) {
                        BrokerCompleteCollection bcc = new BrokerCompleteCollection();
                        BrokerCompleteEventType bcet = new BrokerCompleteEventType(eventDefs[i]);
                        bcet.refresh(_bac);
                        bcc.event_types = new BrokerCompleteEventType[] {bcet};
                        // Encoded with the platform default charset, as for clients and client
                        // groups.
                        InputStream is =new ByteArrayInputStream(bcc.toString().getBytes());
                        Properties properties = new Properties();
                        if (map.get(docTypesArr[i]) != null) {
                            properties.put("compositename", map.get(docTypesArr[i]));
                        }
                        // The stored type string is AssetType.EVENTTYPE.getType(), which
                        // activateCheckpoint compares to choose event-type deletion.
                        checkPtArtifact = new CheckpointedArtifact(eventDefs[i].getTypeName(),AssetType.EVENTTYPE.getType(), false, is , properties);
                    } else {
                        Properties properties = new Properties();
                        if (map.get(docTypesArr[i]) != null) {
                            properties.put("compositename", map.get(docTypesArr[i]));
                        }
                        checkPtArtifact = new CheckpointedArtifact(docTypesArr[i], AssetType.EVENTTYPE.getType(), true, null, properties);
                    }
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.CREATED_CHECKPOINT_SUCCESSFULLY, new String[] {docTypesArr[i]});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message,map.get(docTypesArr[i]), CompositeType.BROKER.getType(), docTypesArr[i], AssetType.EVENTTYPE.getType(), null);
                    msgListener.invokeMessageListener(deployerMessage);
                    // Added after the success message, so an exception while building the message
                    // leaves this type out of the persisted batch.
                    artifacts.add(checkPtArtifact);
                } catch (Exception e){
                    String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_CHECKPOINT_FAILED, new String[] {docTypesArr[i]});
                    DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message,map.get(docTypesArr[i]), CompositeType.BROKER.getType(), eventDefs[i].getTypeName(), AssetType.EVENTTYPE.getType(), e);
                    msgListener.invokeMessageListener(deployerMessage);
                }
            }
        }
        return artifacts;
    }

    /**
     * This method prepares DeployerMessage for adding it to message listener
     */
    private void constructExceptionMsg(String major, String [] params,  DeployerMessageListener msgListener) {
        String message = "";
        // Null params select the message without placeholders. The resulting message carries no
        // composite or asset fields.
        if (params != null){
            // The params fill the placeholders of the resource message named by major, for example
            // a client id followed by the Broker's localized text.
            message = ACDLResources.getMessage(ACDLResources.ACDL, major, params);
        }else {
            message = ACDLResources.getMessage(ACDLResources.ACDL, major);
        }
        DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message);
        msgListener.invokeMessageListener(deployerMessage);
    }
}
