/*
 * Writes a Contexts element for export in one of two ways. When built from a provider file, a
 * PartialProviderBinaryExporter reads that file and writes the one JNDI context name with its JMS
 * destinations. Otherwise the JNDIContext children attached by the list constructor export
 * themselves in the order they were added. The reading, commit and ACDL callbacks do nothing, and
 * commitResource and addToAcdlComposite report true.
 */
package com.zallador.broker.deployer.resource.impl;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.XMLWriter;
import com.zallador.broker.deployer.parser.PartialProviderBinaryExporter;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class Context extends DeployableResource {

    private File _sourceFile = null;
    private Map<String, String[]> jndiProviderDestinations = null;
    private String _context = null;

    public Context() {
        super(null);
    }

    /**
     * Leaves _rootResource null, so this Context counts as a root; the map always holds just this
     * one context-to-destinations entry.
     */
    public Context(File providerFile, String jndiContext, String[] jmsDestinations) {
        _sourceFile = providerFile;

        jndiProviderDestinations = new HashMap<String, String[]>();
        jndiProviderDestinations.put(jndiContext, jmsDestinations);
    }

    public Context(DeployableResource rootResource) {
        super(rootResource);
    }

    public Context(DeployableResource rootResource, List<JNDIContext> contexts) throws DeployerRuntimeException {
        super(rootResource);
        if (contexts != null) {
            Iterator<JNDIContext> jndiContextIter = contexts.iterator();
            while (jndiContextIter.hasNext()) {
                JNDIContext jndiContext = jndiContextIter.next();
                // adoptRoot must come first, because setParent accepts this Context as parent only
                // once the child's root is this Context. adoptRoot(this) itself throws unless this
                // Context is a root, which with this constructor means rootResource is null.
                jndiContext.adoptRoot(this);
                jndiContext.setParent(this);
            }
        }
    }

    /**
     * Sets the name of the JNDI context.
     * 
     * @param context name of the JNDI context to set.
     */
    public void setContext(String context) {
        _context = context;
    }

    /**
     * Returns the name of the JNDI context.
     * 
     * @return name of the JNDI context.
     */
    public String getContext() {
        return _context;
    }

    @Override
    public void export(XMLWriter writer) throws DeployerRuntimeException {
        // The provider-file branch writes without locking the writer. The child branch holds the
        // writer's monitor, so other code that synchronizes on the same writer cannot interleave
        // with this element.
        if (_sourceFile != null) {
            writer.writeDocumentHeader();
            writer.writeElementBegin("Contexts");
            writer.writeElementLineEnd();
            PartialProviderBinaryExporter partialBinaryExporter = new PartialProviderBinaryExporter(_sourceFile,
                    jndiProviderDestinations);
            partialBinaryExporter.export(writer);
            writer.writeElementEnd("Contexts");
        } else {
            synchronized (writer) {
                writer.writeDocumentHeader();
                writer.writeElementBegin("Contexts");
                writer.writeElementLineEnd();
                exportChildren(writer);
                writer.writeElementEnd("Contexts");
            }
        }
    }

    @Override
    public void setAttributes(Attributes attributes) {

    }

    @Override
    public void continueAttributes(String qName, Attributes attributes) {
    }

    @Override
    public boolean commitResource() {
        return true;
    }

    @Override
    public void continueClose(String qName) {
    }

    @Override
    public boolean addToAcdlComposite(AcdlCompositeAsset compositeAsset) {
        return true;
    }

    @Override
    public void exportBegin(XMLWriter writer) {

    }

    @Override
    public void exportEnd(XMLWriter writer) {

    }
}
