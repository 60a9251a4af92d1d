package com.zallador.broker.deployer.resource;

import COM.activesw.api.client.BrokerAdminClient;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IDeployerMessageListener;
import com.zallador.broker.deployer.IXMLExportable;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.impl.XMLWriter;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;

import org.xml.sax.Attributes;

/**
 * Abstract resource that can be deployed. Concrete subclasses implement
 * reading (XML serialization) of resource definition and creating it on
 * the target Broker instance.
 */
public abstract class DeployableResource implements IXMLExportable {

    /**
     * One formatter instance is shared by every resource. The "SS" field is milliseconds padded to
     * at least two digits, so 7 ms prints as "07" and 123 ms prints as "123".
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SS");

    /**
     * The resource tree is kept as a first-child / next-sibling linked list. A parent holds only
     * its first child, and each child links to the next.
     */
    protected DeployableResource _rootResource = null;
    protected DeployableResource _parentResource = null;
    protected DeployableResource _firstChild = null;
    protected DeployableResource _nextSibling = null;
    protected boolean _isReleased = true;
    protected boolean isCreated = false;

    protected Map<String, Object> _propertyMap = null;

    protected String _name = null;
    private List<IDeployerMessageListener> _messagesListeners = null;

    /**
     * These static lists are shared by all resources in the JVM. Nothing in this class clears
     * them.
     */
    private static List<String> _sysDefinedDocTypes = new ArrayList<String>();
    private static List<String> _sysDefinedCG = new ArrayList<String>();

    protected boolean _isSysDefined = false; // Particularly for Document Type
                                                // and Client Group
    protected ACDLReader _acdlReader = null;

    public DeployableResource() {
    }

    /**
     * The root passed here is stored as is. No check is made that it is really a root.
     */
    public DeployableResource(DeployableResource rootResource) {
        _rootResource = rootResource;
    }

    /**
     * Answers the root resource (whole document) of this resource.
     * 
     * @return resource root resource for this resource.
     */
    public synchronized DeployableResource getRoot() {
        return _rootResource;
    }

    /**
     * Determines if this resource is a root resource (whole document).
     * 
     * @return true if this resource is the root resource for the whole XML document.
     */
    public synchronized boolean isRoot() {
        // A node with no root set counts as a root itself.
        return ((_rootResource == null) || (this == _rootResource));
    }

    /**
     * Sets the root of this resource.
     * 
     * @param rootResource root resource to set.
     * 
     * @throws DeployerRuntimeException if specified rootResource isn't really a root resource.
     */
    public synchronized void adoptRoot(DeployableResource rootResource) throws DeployerRuntimeException {
        // Precondition: the new root must itself answer true to isRoot().
        if (!rootResource.isRoot()) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_UNEXPECTED_EXCEPTION);
        }
        // Children are asked to adopt the new root first, and only when it differs from this
        // node's current root.
        if (rootResource != _rootResource) {
            DeployableResource childResource = _firstChild;
            while (childResource != null) {
                childResource.adoptRoot(rootResource);
                childResource = childResource.getNextSibling();
            }
        }
        _rootResource = rootResource;
    }

    /**
     * Sets the parent resource owning this resource.
     * 
     * @param parentResource parent resource to set.
     * 
     * @throws DeployerRuntimeException if parentResource isn't the current root or a node within this
     *         resource tree.
     */
    public synchronized void setParent(DeployableResource parentResource) throws DeployerRuntimeException {
        // The parent must share this node's root or be that root. Two rootless nodes also pass,
        // since both roots are null.
        if ((_rootResource != parentResource.getRoot()) && (_rootResource != parentResource)) {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_UNEXPECTED_EXCEPTION);
        }

        // On first attachment the node is simply linked. Otherwise it is unlinked from the old
        // parent's child chain before being linked to the new one.
        if (_parentResource == null) {
            _parentResource = parentResource;
        } else {
            if (_parentResource._firstChild == this) {
                _parentResource._firstChild = _nextSibling;
                _nextSibling = null;
            } else if (_parentResource._firstChild != null) {
                _parentResource._firstChild.removeSibling(this);
            }
            _parentResource = parentResource;
        }
        // Unlinked from the old chain, the node drops its sibling link. addChild appends at the
        // tail, so children keep the order in which setParent was called on them.
        _nextSibling = null;
        _parentResource.addChild(this);
    }

    /**
     * Answers the parent resource of this resource.
     * 
     * @return parent resource owning this resource.
     */
    public synchronized DeployableResource getParent() {
        return _parentResource;
    }

    /**
     * Answers the next sibling resource owned by this resource's parent.
     * 
     * @return next sibling resource.
     */
    public synchronized DeployableResource getNextSibling() {
        return _nextSibling;
    }

    /**
     * Answers the first child resource owned by this resource.
     * 
     * @return first child resource.
     */
    public synchronized DeployableResource getFirstChild() {
        return _firstChild;
    }

    /**
     * Adds specified resource to this resource as a child.
     * 
     * @param resource resource to add as a child.
     */
    public synchronized void addChild(DeployableResource resource) {
        // Appending walks the whole sibling chain recursively, so the cost and stack depth grow
        // with the number of children.
        if (_firstChild == null) {
            _firstChild = resource;
        } else {
            _firstChild.addSibling(resource);
        }
    }

    /**
     * Adds specified resource as the next sibling of this resource. If a next
     * resource already exists, specified resource is added as the next sibling
     * of that next resource.
     * 
     * @param resource resource to add as a sibling.
     */
    public synchronized void addSibling(DeployableResource resource) {
        if (_nextSibling != null) {
            _nextSibling.addSibling(resource);
        } else {
            _nextSibling = resource;
        }
    }

    /**
     * Removes specified resource from the chain of siblings following this resource.
     * 
     * @param resource resource to remove.
     */
    public synchronized void removeSibling(DeployableResource resource) {
        // Only the first match in the chain is unlinked, by pointing past it. The removed node's
        // own next link is left unchanged.
        if (_nextSibling != null) {
            if (_nextSibling == resource) {
                DeployableResource nextNextSibling = _nextSibling.getNextSibling();
                if (nextNextSibling != null) {
                    _nextSibling = nextNextSibling;
                } else {
                    _nextSibling = null;
                }
            } else {
                _nextSibling.removeSibling(resource);
            }
        }
    }

    /**
     * Releases this resource, dropping its reference to its children.
     */
    public void release() {
        // Only the child link is dropped. Parent and sibling links stay intact, and exportChildren
        // relies on this to keep walking after releasing a child.
        _firstChild = null;
    }

    /**
     * Answers the admin client for the server represented by this resource.
     * 
     * @return admin client for the server represented by this resource.
     * 
     * @throws DeployerRuntimeException if a connection with the server couldn't be established.
     */
    public BrokerAdminClient getAdminClient() throws DeployerRuntimeException {
        // The request travels up the parent chain. The topmost resource must override this,
        // because the parent is dereferenced without a null check.
        BrokerAdminClient bac = _parentResource.getAdminClient();
        return bac;
    }

    /**
     * Answers the initial JNDI context for the server represented by this resource.
     * 
     * @return initial JNDI context for the server represented by this resource.
     * 
     * @throws DeployerRuntimeException if a connection with the server couldn't be established.
     */
    public InitialContext getInitialContext() throws DeployerRuntimeException {

        InitialContext initCtx = _parentResource.getInitialContext();

        return initCtx;
    }

    /**
     * Disconnects the administrative connection to the server, if it is currently established.
     */
    public void disconnectAdmin() {
        // A missing parent or a self-parent ends the upward walk. The parent's monitor is held
        // while it disconnects.
        if ((_parentResource != null) && (_parentResource != this)) {
            synchronized (_parentResource) {
                _parentResource.disconnectAdmin();
            }
        }
    }

    /**
     * Answers the XML document for the underlying data file.
     * 
     * @return XML document for the underlying data file.
     */
    public ACDLReader getACDLReader() {
        // An ancestor's reader always wins. This node's own reader is used only when no ancestor
        // supplies one.
        ACDLReader reader = null;
        if ((_parentResource != null) && (_parentResource != this)) {
            synchronized (_parentResource) {
                reader = _parentResource.getACDLReader();
            }
        }
        if (reader == null) {
            reader = _acdlReader;
        }
        return reader;
    }

    /**
     * Sets the XML document for the underlying data file.
     * 
     * @param acdlReader XML document for the underlying data file.
     */
    public void setACDLReader(ACDLReader acdlReader) {
        _acdlReader = acdlReader;
    }

    /**
     * This is delegated to the parent with no null check, like getAdminClient.
     */
    public boolean isBrokerBinaryFileBased() {
        return _parentResource.isBrokerBinaryFileBased();
    }

    /**
     * Registers specified message listener for messages originating at this resource.
     * 
     * @param listener message listener to register.
     */
    public void registerMessageListener(IDeployerMessageListener listener) {
        // The list is created on first registration. Duplicates are kept, so a listener registered
        // twice is called twice per message.
        if (_messagesListeners == null)
            _messagesListeners = new ArrayList<IDeployerMessageListener>();
        _messagesListeners.add(listener);
    }

    /**
     * Unregisters specified message listener for messages originating at this resource.
     * 
     * @param listener message listener to unregister.
     */
    public void unregisterMessageListener(IDeployerMessageListener listener) {
        // List.remove drops only the first occurrence of the listener.
        if (_messagesListeners != null)
            _messagesListeners.remove(listener);
    }

    /**
     * Invokes message listeners registered at this level as well as with all this resource's parents.
     * 
     * @param message message whos listeners should be invoked.
     */
    protected void invokeMessageListeners(DeployerMessage message) {
        // Local listeners are called first, then each ancestor's, up to the top of the tree.
        if (_messagesListeners != null) {
            Iterator<IDeployerMessageListener> iter = _messagesListeners.iterator();
            while (iter.hasNext()) {
                IDeployerMessageListener listener = iter.next();
                listener.invokeMessageListener(message);
            }
        }
        if (_parentResource != null) {
            _parentResource.invokeMessageListeners(message);
        }
    }

    /**
     * Answers if this resource is created.
     * 
     * @return boolean
     */
    public boolean isCreated() {
        return isCreated;
    }

    /**
     * Sets if this resource is created.
     * 
     * @param isCreated
     */
    public void setCreated(boolean isCreated) {
        this.isCreated = isCreated;
    }

    /**
     * Answers the simple name of this resource.
     * 
     * @return simple name of this resource.
     */
    public String getName() {
        return _name;
    }

    /**
     * Answers a resource property (name-value). Answered value will be searched for if not set in
     * this resource, on all parents until found or nothing returned.
     * 
     * @param key name of property to get.
     * 
     * @return value for requested property.
     */
    public Object getProperty(String key) {
        // An ancestor's non-null value takes precedence over this node's map. For example, if the
        // parent holds "x"=1 and this node holds "x"=2, this node answers 1.
        Object value = null;
        if (_parentResource != null) {
            value = _parentResource.getProperty(key);
        }
        if (value == null) {
            value = _propertyMap.get(key);
        }
        return value;
    }

    /**
     * Add the Resource for a AcdlCompositeAsset.
     * 
     * @param compositeAsset
     * 
     * @return boolean
     */
    public abstract boolean addToAcdlComposite(AcdlCompositeAsset compositeAsset);

    /**
     * Exports this resource to specified XML writer.
     * 
     * @param writer XML writer to receive this resource.
     * 
     * @throws DeployerRuntimeException if an error ocuured while interacting with the broker.
     */
    @Override
    public abstract void export(XMLWriter writer) throws DeployerRuntimeException;

    /**
     * Exports this resource's children to specified XML writer.
     * 
     * @param writer XML writer to receive this resource.
     * 
     * @throws DeployerRuntimeException if an error ocuured while interacting with the broker.
     */
    public void exportChildren(XMLWriter writer) throws DeployerRuntimeException {
        // Each child is released right after export to drop its subtree. Its next-sibling link
        // survives release, so the walk continues.
        DeployableResource childSibling = _firstChild;
        while (childSibling != null) {
            childSibling.export(writer);
            childSibling.release();
            childSibling = childSibling.getNextSibling();
        }
    }

    /**
     * Default callback called by XML simple reader for all top-level (children of root) elements
     * of the XML file.
     * 
     * @param attributes XML attributes of the current element
     * 
     * @throws DeployerRuntimeException if an XML schema validation error occurs.
     */
    public abstract void setAttributes(Attributes attributes) throws DeployerRuntimeException;

    /**
     * Default callback called by XML simple reader for all child elements of a top-level (child of
     * root) element of the XML document.
     * 
     * @param qName XML qualified name of the current element
     * @param attributes XML attributes of the current element
     * 
     * @throws DeployerRuntimeException if an XML schema validation error occurs.
     */
    public abstract void continueAttributes(String qName, Attributes attributes) throws DeployerRuntimeException;

    /**
     * Default callback called by XML simple reader for all child elements of a top-level (child of
     * root) element of the XML file.
     * 
     * @param qName XML qualified name of the element whos closure has been found.
     * 
     * @throws DeployerRuntimeException if an XML non well formated error occurs.
     */
    public abstract void continueClose(String qName) throws DeployerRuntimeException;

    /**
     * Creates or updates this resource on the server and sends appropriate messages with status.
     * 
     * @return boolean
     * 
     * @throws DeployerRuntimeException if an error occured while interacting with the broker.
     */
    public abstract boolean commitResource() throws DeployerRuntimeException;

    /**
     * Runs a resource's export on another thread. waitForCompletion blocks the caller until the
     * export has finished.
     */
    public static class ExportTask implements Runnable {

        private DeployableResource _resource;
        private XMLWriter _writer;
        private boolean _taskComplete = false;

        public ExportTask(DeployableResource resource, XMLWriter writer) {
            _resource = resource;
            _writer = writer;
        }

        @Override
        public void run() {
            try {
                // The task's monitor is held across export, so the completion flag and notify are
                // published together to a waiting thread, also when the export fails.
                synchronized (this) {
                    try {
                        _resource.export(_writer);
                        _resource.release();
                    } finally {
                        _taskComplete = true;
                        notify();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void waitForCompletion() {
            synchronized (this) {
                // The loop re-checks the flag after spurious wakeups. Interruptions are swallowed
                // and waiting resumes.
                while (!_taskComplete) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    /**
     * Answers the system defined document types list.
     * 
     * @return list.
     */
    public List<String> getSysDefinedDocTypes() {
        // This returns the live static list, not a copy.
        return _sysDefinedDocTypes;
    }

    /**
     * This method adds given document type to system defined list.
     * 
     * @param docName
     */
    public void addToSysDefinedDocTypes(String docName) {
        // Duplicates are not filtered out, and the entry is visible to every resource.
        _sysDefinedDocTypes.add(docName);
    }

    /**
     * Answers the list of system defined client groups.
     * 
     * @return list.
     */
    public static List<String> getSysDefinedCG() {
        return _sysDefinedCG;
    }

    /**
     * This method adds the given client group to list of system defined client groups.
     * 
     * @param docName
     */
    public void addToSysDefinedCG(String docName) {
        // The entry goes into the static client-group list shared by all resources.
        _sysDefinedCG.add(docName);
    }
}
