/*
 * Deploys broker assets described by an ACDL document to a target broker. A constructor unpacks a
 * zip of serialized asset files into a fresh temporary folder and sets up an ACDLReader for the
 * ACDL, and deploy then connects an admin client and stores the assets. Storage runs in a fixed
 * order: the broker definition first, then all event types and client groups in one combined call,
 * then each client. Per-asset outcomes are collected as DeployerMessage entries through a
 * DeployerMessageListener and returned from deploy. Credentials from setSSLInfo or setAuthInfo
 * must be set before deploy, which applies them when it connects and deletes the temporary folder
 * when it finishes.
 */
package com.zallador.broker.deployer.adl;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerClient;
import COM.activesw.api.client.BrokerCompleteBroker;
import COM.activesw.api.client.BrokerCompleteClient;
import COM.activesw.api.client.BrokerCompleteClientGroup;
import COM.activesw.api.client.BrokerCompleteCollection;
import COM.activesw.api.client.BrokerCompleteEventType;
import COM.activesw.api.client.BrokerConnectionDescriptor;
import COM.activesw.api.client.BrokerException;
import COM.activesw.api.client.BrokerSetFailureInfo;
import COM.activesw.api.client.enums.KeystoreType;
import COM.activesw.api.client.enums.TruststoreType;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IDeployer;
import com.zallador.broker.deployer.exception.DeployerException;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.impl.AbstractDeployer;
import com.zallador.broker.deployer.impl.DeployerMessageListener;
import com.zallador.broker.deployer.util.FilesUtil;
import com.zallador.broker.deployer.util.Util;
import com.zallador.broker.deployer.util.ZipUtil;
import com.webmethods.deployer.common.acdl.AcdlReportMessage.MessageType;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Each instance owns one unpacked temporary folder and one message listener, both created in the
 * constructor and consumed by a single deploy call.
 */
public class ADLDeployer extends AbstractDeployer implements IDeployer {

    /**
     * Zip path from the first constructor; the stream constructor leaves this field and the ACDL
     * path null.
     */
    private String _binaryFilePath;
    private String _acdlFilePath;
    /**
     * Host and broker name passed to newOrReconnectAdmin when deploy connects.
     */
    private String _brokerHost;
    private String _brokerName;

    /**
     * Key store path; when set, setAuthProperties also requires the password and the trust store
     * path, and basic authentication is then not applied.
     */
    private String _certfile;
    private String _passwd;
    private String _trustfile;
    /**
     * Starts true and is overwritten by setSSLInfo or setAuthInfo.
     */
    private boolean _sslEncrypted = true;
    private String _basicAuthUser;
    private String _basicAuthPassword;

    /**
     * It contains the dependency broker assets from within the composite.
     */
    private ACDLReader _acdlReader;

    /**
     * Collects every success and error message; both constructors create it as their last step, so
     * it is non-null on any constructed instance and throwException records errors instead of
     * throwing.
     */
    private DeployerMessageListener _msgListener;

    /**
     * It refers to the destination folder, which contains the unzipped input content consisting of ACDL file and binary
     * assets, provided for deployment.
     */
    private File _tempFolder;

    /**
     * @param binaryFilePath   Path of the zip file containing the ACDL file and the binary assets
     *                         provisioned for the build of composite.
     * @param acdlFile         Name of the ACDL file.
     * @param targetBrokerName Name of the target broker.
     * @param targetBrokerHost Host of the target broker.
     */
    public ADLDeployer(String binaryFilePath, String acdlFile, String targetBrokerName, String targetBrokerHost)
            throws DeployerRuntimeException {

        this._binaryFilePath = binaryFilePath;
        this._acdlFilePath = acdlFile;
        this._brokerHost = targetBrokerHost;
        this._brokerName = targetBrokerName;

        // The reader is built from the ACDL path; deploy later asks it for the dependency list and
        // the asset names.
        this._acdlReader = new ACDLReader(acdlFile);

        String tempDir = System.getProperty("java.io.tmpdir");
        // Names a fresh subfolder of the system temp directory from System.nanoTime, adding a
        // separator only when needed: with nanoTime 123456, both "/tmp/" and "/tmp" give
        // "/tmp/123456".
        tempDir = tempDir.endsWith(File.separator) ? tempDir + System.nanoTime() : tempDir + File.separator + System.nanoTime();

        this._tempFolder = new File(tempDir);
        this._tempFolder.mkdirs();

        try {
            // The whole zip is unpacked into that folder; an IOException aborts construction as
            // DeployerRuntimeException.
            ZipUtil.unzipFolder(this._binaryFilePath, tempDir);
        } catch (IOException e) {
            throw new DeployerRuntimeException(e);
        }

        this._msgListener = new DeployerMessageListener();
    }

    /**
     * Constructor may be used when the binary folder containing assets are available in the form of Input Stream.
     *
     * @param binaryStream     Input stream of a zip file containing the ACDL file and the binary assets
     *                         provisioned for the build of composite.
     * @param acdlStream       Input stream of the ACDL XML file.
     * @param targetBrokerName Name of the target broker.
     * @param targetBrokerHost Host of the target broker.
     */
    public ADLDeployer(InputStream binaryStream, InputStream acdlStream, String targetBrokerName,
                       String targetBrokerHost) throws DeployerRuntimeException {
        this._brokerHost = targetBrokerHost;
        this._brokerName = targetBrokerName;

        // The ACDL is read from its own stream, separate from the zip.
        this._acdlReader = new ACDLReader(acdlStream);

        // Storing the binaryStream into temp zip file.
        String tempDir = System.getProperty("java.io.tmpdir");
        // The zip stream is first copied to a temporary file named from System.nanoTime, because
        // unzipFolder takes a file path.
        String zipFileName = System.nanoTime() + ".zip";
        File tmpZipFile = new File(tempDir + File.separator + zipFileName);

        tempDir = tempDir.endsWith(File.separator) ? tempDir + System.nanoTime() : tempDir
                + File.separator + System.nanoTime();

        FileOutputStream fos = null;
        try {
            // If a file with that name already exists, neither the copy nor the unpack happens.
            if (tmpZipFile.createNewFile()) {
                fos = new FileOutputStream(tmpZipFile);
                // pipe copies with no byte limit (max 0) and flushes after every chunk, so the
                // file holds all the data before unzipFolder reads it while the output stream is
                // still open.
                pipe(binaryStream, fos, 2048, 0, true);

                this._tempFolder = new File(tempDir);
                this._tempFolder.mkdirs();

                ZipUtil.unzipFolder(tmpZipFile.getPath(), tempDir);
            }
        } catch (IOException e) {
            throw new DeployerRuntimeException(e);
        } finally {
            // The temporary zip is closed and deleted whether or not unpacking succeeded; only the
            // unpacked folder is kept for deploy.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (tmpZipFile.exists()) {
                    tmpZipFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this._msgListener = new DeployerMessageListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSSLInfo(String certfile, String passwd, String trustfile, boolean encrypted, String basicAuthUser,
                           String basicAuthPassword) {

        // Only stores the values; they take effect when deploy connects, and a later call to this
        // method or setAuthInfo replaces all six.
        this._certfile = certfile;
        this._passwd = passwd;
        this._trustfile = trustfile;
        this._sslEncrypted = encrypted;
        this._basicAuthUser = basicAuthUser;
        this._basicAuthPassword = basicAuthPassword;
    }

    /**
     * Connects, stores the broker asset, then event types and client groups together, then
     * clients, and always cleans up the unpacked folder and the connection before returning the
     * collected messages.
     */
    @Override
    public List<DeployerMessage> deploy() throws DeployerRuntimeException {

        List<DeployerMessage> deployerMessages = null;
        // FilesUtil maps an asset type and name to its file in the unpacked folder; it is closed
        // in the finally block.
        FilesUtil filesUtil = new FilesUtil(this._tempFolder);

        // The dependency list is built before the three name arrays are read; any of them may be
        // null, which skips that kind of asset.
        this._acdlReader.createBrokerDependencyList();

        String[] documentTypes = this._acdlReader.getDocumentTypesInACDL();
        String[] clientGroupTypes = this._acdlReader.getClientGroupsInACDL();
        String[] clients = this._acdlReader.getClientsInACDL();

        BrokerAdminClient bac = null;
        BrokerConnectionDescriptor bcd = new BrokerConnectionDescriptor();
        // The total asset count sizes the default client timeout: for example 3 document types, 2
        // client groups and 4 clients give 9 for Util.getTimeout.
        int assetCnt = 0;
        if (documentTypes != null)
            assetCnt += documentTypes.length;
        if (clientGroupTypes != null)
            assetCnt += clientGroupTypes.length;
        if (clients != null)
            assetCnt += clients.length;

        BrokerClient.setDefaultClientTimeout(Util.getTimeout(assetCnt));
        try {
            try {
                // Authentication is applied to the descriptor before connecting; a key store
                // without password or trust store, or any connection error, ends deploy as
                // DeployerRuntimeException.
                setAuthProperties(bcd);
                // The random UUID suffix gives each run its own client id, so newOrReconnectAdmin
                // does not reconnect to a session left by an earlier run.
                bac = BrokerAdminClient.newOrReconnectAdmin(_brokerHost, _brokerName, "DeployerClient"
                                + UUID.randomUUID(), "admin", "Deployer", bcd
                );
            } catch (Exception e) {
                throw new DeployerRuntimeException(e);
            }

            // deploy broker
            deployAssets(bac, filesUtil, null, AssetType.BROKER);

            /*
             * deploy all event types and client groups
             * both should be deployed together first.
             * Save list of modified event types and client groups
             */
            BrokerCompleteEventType eventTypes[] = null;
            // Holds the names of the event types actually read; it is later pruned of the ones the
            // broker lists as failed, leaving the success list.
            List<String> eventTypeModifyList = new ArrayList<>();
            if (documentTypes != null) {
                // deploy all event types
                eventTypes = getCompleteEventTypes(bac, filesUtil, documentTypes);
                for (BrokerCompleteEventType eventType : eventTypes) {
                    eventTypeModifyList.add(eventType.type_def.getTypeName());
                }
            }

            BrokerCompleteClientGroup clientGps[] = null;
            // Same role as the event type list, for client group names.
            List<String> clientGpModifyList = new ArrayList<>();
            if (clientGroupTypes != null) {
                // Install client groups
                clientGps = getCompleteClientGroups(bac, filesUtil, clientGroupTypes);
                for (BrokerCompleteClientGroup clientGp : clientGps) {
                    clientGpModifyList.add(clientGp.client_group_info.name);
                }
            }
            try {
                // Event types and client groups go in one call with no deletions; a null result is
                // treated as full success.
                BrokerSetFailureInfo info = bac.setEventTypesAndClientGroups(null, null, eventTypes, clientGps, false);
                if (info != null) {

                    // update success lists based on set failure info
                    if (info.event_type_names_to_modify != null && eventTypeModifyList != null) {
                        // Names listed in the failure info are removed from the success lists and
                        // reported as errors instead: with A, B and C submitted and B listed, A
                        // and C are reported as deployed and B as failed.
                        List<String> eventTypesModifyFailedList = Arrays.asList(info.event_type_names_to_modify);
                        eventTypeModifyList.removeAll(eventTypesModifyFailedList);
                    }
                    if (info.client_group_names_to_modify != null && clientGpModifyList != null) {
                        List<String> clientGpsModifyFailedList = Arrays.asList(info.client_group_names_to_modify);
                        clientGpModifyList.removeAll(clientGpsModifyFailedList);
                    }
                    // print success report message
                    Util.constructReportMsg(eventTypeModifyList.toArray(new String[0]), AssetType.EVENTTYPE,
                            MessageType.SUCCESS, ACDLResources.DEPLOYED_DOC_TYPE_SUCCESSFULLY, null, _msgListener);
                    Util.constructReportMsg(clientGpModifyList.toArray(new String[0]), AssetType.CLIENTGROUP,
                            MessageType.SUCCESS, ACDLResources.DEPLOYED_CLIENT_GROUP_SUCCESSFULLY, null, _msgListener);

                    // print error report messages
                    Util.constructReportMsg(info.event_type_names_to_modify, AssetType.EVENTTYPE, MessageType.ERROR, ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET,
                            null, _msgListener);
                    Util.constructReportMsg(info.client_group_names_to_modify, AssetType.CLIENTGROUP, MessageType.ERROR,
                            ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET, null, _msgListener);

                } else {
                    // print success report message
                    Util.constructReportMsg(eventTypeModifyList.toArray(new String[0]), AssetType.EVENTTYPE,
                            MessageType.SUCCESS, ACDLResources.DEPLOYED_DOC_TYPE_SUCCESSFULLY, null, _msgListener);
                    Util.constructReportMsg(clientGpModifyList.toArray(new String[0]), AssetType.CLIENTGROUP,
                            MessageType.SUCCESS, ACDLResources.DEPLOYED_CLIENT_GROUP_SUCCESSFULLY, null, _msgListener);
                }
            } catch (Exception e) {
                // Any exception from the combined call ends deploy; the finally block still cleans
                // up.
                throw new DeployerRuntimeException(e);
            }

            // Clients are stored only after the event types and client groups have been set, each
            // from its own file.
            if (clients != null) {
                // deploy all clients
                deployAssets(bac, filesUtil, clients, AssetType.CLIENT);
            }
        }

        // Close the resources.
        finally {
            // Cleanup runs on success or failure: FilesUtil is closed before its folder is
            // deleted, so a second deploy on the same instance no longer has the unpacked files.
            filesUtil.close();
            Util.deleteDir(this._tempFolder);

            try {
                // Disconnect errors are only printed, so they cannot replace the result or an
                // earlier exception.
                if (bac != null && bac.isConnected()) {
                    bac.disconnect();
                }
            } catch (BrokerException e) {
                e.printStackTrace();
            }
        }

        // The messages include those recorded by throwException, so missing files or failed stores
        // appear here rather than as exceptions.
        if (this._msgListener != null)
            deployerMessages = this._msgListener.getMessages();

        return deployerMessages;
    }

    /**
     * @throws DeployerException
     * @throws BrokerException
     */
    private void setAuthProperties(BrokerConnectionDescriptor bcd) throws DeployerException, BrokerException {
        // A key store needs both its password and a trust store; the key store is read as PKCS12
        // and the trust store as JKS.
        if (_certfile != null) {
            if (_passwd == null) {
                throw new DeployerException(ACDLResources.ACDL, ACDLResources.ERROR_KEYSTORE_PROVIDED_PASSWORD_NOT_PROVIDED);
            }

            if (_trustfile == null) {
                throw new DeployerException(ACDLResources.ACDL, ACDLResources.ERROR_KEYSTORE_PROVIDED_TRUSTSTORE_NOT_PROVIDED);
            }
            bcd.setSSLCertificate(_certfile, _trustfile, KeystoreType.PKCS12, TruststoreType.JKS, _passwd);
            bcd.setSSLEncrypted(true);
        } else if (_trustfile != null) {
            bcd.setSSLCertificate(null, _trustfile, null, TruststoreType.JKS, null);
            bcd.setSSLEncrypted(true);
        }

        // Basic authentication is set only when no key store is given; a trust store alone still
        // allows it.
        if ((_basicAuthUser != null) && (_certfile == null)) {
            bcd.setAuthInfo(_basicAuthUser, _basicAuthPassword);
        }
    }

    /**
     * @param certFile          SSL Key file path
     * @param passwd            SSL Key file password
     * @param trustfile         Trust file path
     * @param encrypted         SSL Encrypted true/false
     * @param basicAuthUser     Basic Authentication id
     * @param basicAuthPassword Basic Authentication password
     */
    @Override
    public void setAuthInfo(String certFile, String passwd, String trustfile, boolean encrypted, String basicAuthUser,
                            String basicAuthPassword) {
        // Stores the same six values as setSSLInfo; whichever of the two is called last wins.
        this._certfile = certFile;
        this._passwd = passwd;
        this._trustfile = trustfile;
        this._sslEncrypted = encrypted;
        this._basicAuthUser = basicAuthUser;
        this._basicAuthPassword = basicAuthPassword;

    }

    @Override
    public List<DeployerMessage> createDeployerBrokerAssets() throws DeployerRuntimeException {
        // Behaves exactly as deploy, including its cleanup.
        return deploy();
    }

    /**
     * Returns the part of the asset name after the first ':'.
     */
    private String extractNames(String assetName) {
        // For example "Folder:Sub:Name" gives "Sub:Name", and a name without ':' is returned
        // unchanged.
        String extractedName = assetName;

        if (assetName.contains(":")) {
            int index = assetName.indexOf(":");
            extractedName = assetName.substring(index + 1);
        }

        return extractedName;
    }

    /**
     * @throws DeployerRuntimeException
     */
    private BrokerCompleteEventType[] getCompleteEventTypes(BrokerAdminClient brokerAdminClient, FilesUtil filesUtil,
                                                            String[] assetNames) throws DeployerRuntimeException {

        BrokerCompleteEventType eventType;
        List<BrokerCompleteEventType> eventList = new ArrayList<>();
        // A file whose collection does not hold exactly one non-null event type is skipped without
        // a message, so the result can be shorter than assetNames.
        for (int i = 0; i < assetNames.length; i++) {
            // The file is looked up by the name after the first ':'.
            File file = filesUtil.getFile(AssetType.EVENTTYPE, extractNames(assetNames[i]));

            if (file.exists()) {
                FileReader fr = null;
                try {
                    fr = new FileReader(file);
                    BrokerCompleteCollection bcc = BrokerCompleteCollection.read(fr);
                    if ((bcc.event_types != null) && (bcc.event_types.length == 1) && (bcc.event_types[0] != null)) {
                        eventType = bcc.event_types[0];
                        eventList.add(eventType);
                    }
                } catch (Exception e) {
                    // A read or parse error stops the whole batch, so none of the event types
                    // reach the broker.
                    throw new DeployerRuntimeException(e);
                } finally {
                    try {
                        if (fr != null) {
                            fr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A missing file is recorded as an error and the loop continues with the next
                // name.
                throwException(ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET, ACDLResources.ERROR_CORRESPONDING_ADL_FILE_MISSING, extractNames(assetNames[i]), AssetType.EVENTTYPE);
            }
        }

        return eventList.toArray(new BrokerCompleteEventType[eventList.size()]);
    }

    /**
     * @throws DeployerRuntimeException
     */
    private BrokerCompleteClientGroup[] getCompleteClientGroups(BrokerAdminClient brokerAdminClient,
                                                                FilesUtil filesUtil, String[] assetNames) throws DeployerRuntimeException {

        BrokerCompleteClientGroup clientGroup;
        List<BrokerCompleteClientGroup> cgList = new ArrayList<>();
        // Same reading rules as for event types: one non-null client group per file, otherwise the
        // file is skipped.
        for (int i = 0; i < assetNames.length; i++) {
            File file = filesUtil.getFile(AssetType.CLIENTGROUP, extractNames(assetNames[i]));

            if (file.exists()) {
                FileReader fr = null;
                try {
                    fr = new FileReader(file);
                    BrokerCompleteCollection bcc = BrokerCompleteCollection.read(fr);
                    if ((bcc.client_groups != null) && (bcc.client_groups.length == 1) && (bcc.client_groups[0] != null)) {
                        clientGroup = bcc.client_groups[0];
                        // The client group named eventLog is sent with an empty list of
                        // subscribable event types.
                        if (clientGroup.client_group_info.name.equals("eventLog")) {

                            // Clear the subscriptions of the "eventLog" client group.
                            clientGroup.can_subscribe = new String[0];
                        }
                        clientGroup.ignore_change_errors_on_store = true;
                        cgList.add(clientGroup);
                    }
                } catch (Exception e) {
                    throw new DeployerRuntimeException(e);
                } finally {
                    try {
                        if (fr != null) {
                            fr.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                throwException(ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET, ACDLResources.ERROR_CORRESPONDING_ADL_FILE_MISSING, extractNames(assetNames[i]), AssetType.CLIENTGROUP);
            }
        }

        return cgList.toArray(new BrokerCompleteClientGroup[cgList.size()]);
    }

    /**
     * @throws DeployerRuntimeException
     */
    private void deployAssets(BrokerAdminClient brokerAdminClient, FilesUtil filesUtil, String[] assetNames,
                              AssetType assetType) throws DeployerRuntimeException {

        // The broker asset has no name: its single file is looked up with a null name, and a
        // missing file is skipped without a message, unlike the named assets below.
        if (assetType == AssetType.BROKER) {
            File file = filesUtil.getFile(assetType, null);

            if (file.exists()) {
                try {
                    storeAsset(brokerAdminClient, assetType, file);
                } catch (DeployerException e) {
                    throwException(ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET, e, "Broker", AssetType.BROKER);
                }
            }
        } else {
            // assetNames must be non-null here; deploy calls this path only when the client list
            // exists.
            for (int i = 0; i < assetNames.length; i++) {
                File file = filesUtil.getFile(assetType, extractNames(assetNames[i]));

                if (file.exists()) {
                    try {
                        storeAsset(brokerAdminClient, assetType, file);
                    } catch (DeployerException e) {
                        // A store failure is recorded and the loop goes on, so one failing asset
                        // does not stop the rest.
                        throwException(ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET, e, extractNames(assetNames[i]), assetType);
                    }
                } else {
                    throwException(ACDLResources.ERROR_COULD_NOT_DEPLOY_ASSET, ACDLResources.ERROR_CORRESPONDING_ADL_FILE_MISSING, extractNames(assetNames[i]), assetType);
                }
            }
        }
    }


    /**
     * @param major
     * @param minor
     * @param assetType
     * @throws DeployerRuntimeException
     */
    private void throwException(String major, String minor, String assetName, AssetType assetType)
            throws DeployerRuntimeException {
        // With a listener, the error is recorded and execution continues; the text fills the major
        // template with the asset name and the resolved minor text.
        if (this._msgListener != null) {
            String message = ACDLResources.getMessage(ACDLResources.ACDL, major, new String[]{assetName,
                    ACDLResources.getMessage(ACDLResources.ACDL, minor)});
            DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message, this._acdlReader.getCompositeName(),
                    CompositeType.BROKER.getType(), assetName, assetType.getType(), null);
            this._msgListener.invokeMessageListener(deployerMessage);
        } else {
            // Without a listener the same arguments end the run as an exception.
            throw new DeployerRuntimeException(ACDLResources.ACDL, major, new String[]{assetName, ACDLResources.getMessage(ACDLResources.ACDL, minor)});
        }
    }

    /**
     * @param minor
     * @param assetType
     * @throws DeployerRuntimeException
     */
    private void throwException(String minor, Exception e, String assetName, AssetType assetType)
            throws DeployerRuntimeException {
        // Like the other overload, but the template gets the exception's localized message and the
        // exception is attached to the recorded message.
        if (this._msgListener != null) {
            String message = ACDLResources.getMessage(ACDLResources.ACDL, minor, new String[]{assetName, e.getLocalizedMessage()});
            DeployerMessage deployerMessage = new DeployerMessage(MessageType.ERROR, message, this._acdlReader.getCompositeName(),
                    CompositeType.BROKER.getType(), assetName, assetType.getType(), e);
            this._msgListener.invokeMessageListener(deployerMessage);
        } else {
            throw new DeployerRuntimeException(ACDLResources.ACDL, minor, new String[]{assetName, e.getLocalizedMessage()});
        }
    }

    /**
     * @param assetType
     * @param file
     */
    private void storeAsset(BrokerAdminClient brokerAdminClient, AssetType assetType, File file)
            throws DeployerException {
        FileReader fr = null;
        try {
            fr = new FileReader(file);
            // The file holds a serialized collection; only the entry matching assetType is stored,
            // and only when the collection holds exactly one such entry.
            BrokerCompleteCollection bcc = BrokerCompleteCollection.read(fr);

            // For any asset type other than broker or client, the file is read but nothing is
            // stored.
            if (assetType == AssetType.BROKER) {
                if ((bcc.brokers != null) && (bcc.brokers.length == 1) && (bcc.brokers[0] != null)) {
                    BrokerCompleteBroker broker = bcc.brokers[0];
                    broker.store(brokerAdminClient);
                }
            } else if (assetType == AssetType.CLIENT) {
                if ((bcc.clients != null) && (bcc.clients.length == 1) && (bcc.clients[0] != null)) {
                    BrokerCompleteClient client = bcc.clients[0];
                    client.store(brokerAdminClient);
                    // Success is reported per client, keyed by the client id from the file rather
                    // than by the ACDL name.
                    if (this._msgListener != null) {
                        String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DEPLOYED_CLIENT_SUCCESSFULLY, new String[]{client.client_info.client_id});
                        DeployerMessage deployerMessage = new DeployerMessage(MessageType.SUCCESS, message,
                                this._acdlReader.getCompositeName(), CompositeType.BROKER.getType(), client.client_info.client_id,
                                "Client", null);
                        this._msgListener.invokeMessageListener(deployerMessage);
                    }
                }

            }

        } catch (FileNotFoundException e) {
            // Every failure becomes a DeployerException so deployAssets can record it per asset.
            throw new DeployerException(e);
        } catch (BrokerException e) {
            throw new DeployerException(e);
        } catch (IOException e) {
            throw new DeployerException(e);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The context is ignored.
     */
    @Override
    public void setContext(String context) {
    }

    /**
     * Copies the input stream to the output stream, stopping once more than max bytes were copied when max is positive.
     */
    private void pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush) throws IOException {
        int tot = 0;
        int len = 0;
        // Reads into a fixed 2048-byte buffer; an EOFException ends the copy like a -1 read, and a
        // 0-byte read simply retries.
        byte[] tempIn = new byte[2048];
        while (len != -1) {
            try {
                len = is.read(tempIn);
            } catch (EOFException e) {
                len = -1;
            }
            if (len <= 0) {
                continue;
            }
            tot += len;
            os.write(tempIn, 0, len);
            if (flush) {
                os.flush();
            }
            // With max 100, the first 2048-byte read already exceeds it and the loop stops after
            // writing that chunk, so up to one buffer more than max can be written; max 0 means no
            // limit.
            if (max > 0 && tot > max) {
                break;
            }
        }
    }

}
