/*
 * Models one JMS destination of a provider composite. setAttributes fills the fields from an XML
 * element, exportBegin writes them back as one JMSDestination element, and addToAcdlComposite
 * lists the destination as a deployable asset. Committing creates a topic or queue object through
 * WmJMSFactory, sets its shared-state options and rebinds it in the JNDI context reached through
 * the parent chain. Success or failure is sent as a DeployerMessage to the listeners of this
 * resource and of each parent, and the boolean result tells the caller which happened.
 */
package com.zallador.broker.deployer.resource.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.impl.XMLWriter;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;
import com.webmethods.jms.WmDestination;
import com.webmethods.jms.WmJMSFactory;

import javax.naming.InitialContext;

import org.xml.sax.Attributes;

public class JMSDestination extends DeployableResource {

    protected String lookUpName;
    /**
     * Compared case-sensitively with TOPIC_TYPE and QUEUE_TYPE when committing; any other value
     * makes the commit fail.
     */
    protected String type;
    protected boolean _sharedState;
    protected int _sharedStateOrdering;
    protected boolean _priorityOrdering = true;

    /**
     * These names are both the attributes read in setAttributes and the attributes written in
     * exportBegin, so an exported element reads back into the same fields.
     */
    protected final String NAME_ATTRIBUTE = "name";
    protected final String LOOK_UP_NAME = "lookUpName";
    protected final String SHARED_STATE_ATTRIBUTE = "sharedState";
    protected final String SHARED_STATE_ORDERING_ATTRIBUTE = "sharedStateOrdering";
    protected final String PRIORITY_ORDERING_ATTRIBUTE = "priorityOrdering";
    protected final String TYPE = "type";

    public static final String TOPIC_TYPE = "Topic";
    public static final String QUEUE_TYPE = "Queue";

    public static final String jmsDestination = "JMSDestination";

    /**
     * Only the root is set, and the parent stays null until setParent; commitResource() needs a
     * parent to reach the JNDI context.
     */
    public JMSDestination(DeployableResource rootResource) {
        _rootResource = rootResource;

    }

    /**
     * The clientGroup, userDN and issuerDN arguments are accepted but not stored.
     */
    @Deprecated
    public JMSDestination(String name, String lookUpName, String type, String clientGroup, boolean sharedState,
            int sharedStateOrdering, boolean priorityOrdering, String userDN, String issuerDN) {

        super();
        _name = name;
        this.lookUpName = lookUpName;
        this.type = type;

        _sharedState = sharedState;
        _sharedStateOrdering = sharedStateOrdering;
        _priorityOrdering = priorityOrdering;
    }

    public JMSDestination(String name, String lookUpName, String type, boolean sharedState, int sharedStateOrdering,
            boolean priorityOrdering) {

        super();
        _name = name;
        this.lookUpName = lookUpName;
        this.type = type;

        _sharedState = sharedState;
        _sharedStateOrdering = sharedStateOrdering;
        _priorityOrdering = priorityOrdering;
    }

    public JMSDestination() {
    }

    @Override
    public void export(XMLWriter writer) throws DeployerRuntimeException {
        // With a parent, the begin and end parts are written while holding the parent's monitor,
        // the same lock its synchronized tree methods take.
        if (_parentResource != null) {
            synchronized (_parentResource) {
                exportBegin(writer);
                exportEnd(writer);
            }
        } else {
            exportBegin(writer);
            exportEnd(writer);
        }
    }

    @Override
    public void setAttributes(Attributes attributes) {

        // Unrecognised attributes are skipped, and a repeated attribute keeps its last value.
        // parseBoolean gives true only for "true" in any case, so "yes" becomes false. A
        // non-numeric sharedStateOrdering throws NumberFormatException out of this method.
        for (int i = 0; i < attributes.getLength(); i++) {
            if (NAME_ATTRIBUTE.equals(attributes.getQName(i))) {
                _name = attributes.getValue(i);
            } else if (LOOK_UP_NAME.equals(attributes.getQName(i))) {
                lookUpName = attributes.getValue(i);
            } else if (TYPE.equals(attributes.getQName(i))) {
                type = attributes.getValue(i);
            } else if (SHARED_STATE_ATTRIBUTE.equals(attributes.getQName(i))) {
                _sharedState = Boolean.parseBoolean(attributes.getValue(i));
            } else if (SHARED_STATE_ORDERING_ATTRIBUTE.equals(attributes.getQName(i))) {

                _sharedStateOrdering = Integer.parseInt(attributes.getValue(i));
            } else if (PRIORITY_ORDERING_ATTRIBUTE.equals(attributes.getQName(i))) {
                _priorityOrdering = Boolean.parseBoolean(attributes.getValue(i));
            }
        }
    }

    @Override
    public void continueAttributes(String qName, Attributes attributes) {
    }

    @Override
    public boolean commitResource() throws DeployerRuntimeException {
        // getInitialContext asks the parent for the context; a failure there is thrown to the
        // caller rather than reported as a message.
        InitialContext context = getInitialContext();
        boolean status = commitResource(context);
        return status;
    }

    public boolean commitResource(InitialContext context) throws DeployerRuntimeException {
        boolean status = false;
        // Fetched before the try so both messages can carry the composite name, or null when no
        // reader is found up the parent chain.
        ACDLReader acdlReader = getACDLReader();
        try {
            WmDestination destination = null;

            // A null type throws here, and any type other than Topic or Queue leaves destination
            // null so the next call throws. Either way the exception is caught below and reported
            // as a failed deployment.
            if (type.equals(TOPIC_TYPE)) {
                destination = WmJMSFactory.getTopic(_name);
            }
            if (type.equals(QUEUE_TYPE)) {
                destination = WmJMSFactory.getQueue(_name);
            }

            destination.setSharedState(_sharedState);

            // Without shared state the stored ordering is ignored: sharedState false with ordering
            // 5 still sets ordering 1.
            if (_sharedState) {
                destination.setSharedStateOrdering(_sharedStateOrdering);
            } else {
                destination.setSharedStateOrdering(1);
            }

            // rebind replaces any object already bound under lookUpName rather than failing on a
            // duplicate.
            context.rebind(lookUpName, destination);
            String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.DEPLOYED_JMS_DESTINATION_SUCCESSFULLY, new String[] { _name });

            DeployerMessage dMessage = new DeployerMessage(AcdlReportMessage.MessageType.SUCCESS,
                    message,
                    acdlReader == null ? null : acdlReader.getCompositeName(),
                    CompositeType.PROVIDER.getType(),
                    _name,
                    jmsDestination,
                    null);

            invokeMessageListeners(dMessage);
            status = true;
        } catch (Exception ex) {
            String message = ACDLResources.getMessage(ACDLResources.ACDL, ACDLResources.ERROR_DEPLOYING_JMS_DESTINATION_FAILED,
                    new String[] { _name, ex.getLocalizedMessage() });
            DeployerMessage dMessage = new DeployerMessage(AcdlReportMessage.MessageType.ERROR,
                    message,
                    acdlReader == null ? null : acdlReader.getCompositeName(),
                    CompositeType.PROVIDER.getType(),
                    _name,
                    jmsDestination,
                    ex);

            invokeMessageListeners(dMessage);
        }
        return status;
    }

    @Override
    public void continueClose(String qName) {
    }

    @Override
    public boolean addToAcdlComposite(AcdlCompositeAsset compositeAsset) {
        AcdlAsset jmsDestination = new AcdlAsset();
        // For lookUpName "jms/orders" the asset is named "JMSDestination:jms/orders"; the asset is
        // always added and true returned.
        jmsDestination.setName("JMSDestination:" + lookUpName);
        jmsDestination.setImplementation("JMSDestination");
        jmsDestination.setDeployable(true);
        compositeAsset.addAsset(jmsDestination);
        return true;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return _name;
    }

    public String getLookUpName() {
        return lookUpName;
    }

    public boolean getSharedState() {
        return _sharedState;
    }

    public int getSharedStateOrdering() {
        return _sharedStateOrdering;
    }

    public boolean getPriorityOrdering() {
        return _priorityOrdering;
    }

    @Override
    public void exportBegin(XMLWriter writer) throws DeployerRuntimeException {

        // The element is closed on the same line after its attributes, so it has no children and
        // exportEnd writes nothing.
        writer.writeElementBegin("JMSDestination");

        writer.writeAttr(NAME_ATTRIBUTE, _name);
        writer.writeAttr(LOOK_UP_NAME, lookUpName);
        writer.writeAttr(TYPE, type);
        writer.writeAttr(SHARED_STATE_ATTRIBUTE, _sharedState);
        writer.writeAttr(SHARED_STATE_ORDERING_ATTRIBUTE, _sharedStateOrdering);
        writer.writeAttr(PRIORITY_ORDERING_ATTRIBUTE, _priorityOrdering);
        writer.writeElementOneLineEnd();
    }

    @Override
    public void exportEnd(XMLWriter writer) {
    }

}
