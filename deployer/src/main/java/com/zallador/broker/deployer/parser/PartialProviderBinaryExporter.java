package com.zallador.broker.deployer.parser;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.XMLWriter;
import com.zallador.broker.deployer.resource.DeployableResource;
import com.zallador.broker.deployer.resource.impl.JMSDestination;
import com.zallador.broker.deployer.resource.impl.JNDIContext;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Writes the selected part of a provider binary: the JndiContext elements whose name is a key of
 * the map (the key "" selects every context), each with only the JMSDestinations whose look-up
 * name is in that key's array. The enclosing "Contexts" element is written by the caller.
 */
public class PartialProviderBinaryExporter {

	private File _sourceFile;
	private Map<String, String[]> _contextToDestinations;

	public PartialProviderBinaryExporter(File sourceFile, Map<String, String[]> contextToDestinations) {
		_sourceFile = sourceFile;
		_contextToDestinations = contextToDestinations;
	}

	public void export(XMLWriter writer) throws DeployerRuntimeException {
		DeployableResource[] resources = DefaultProviderBinaryParser.parseFile(_sourceFile.getPath());
		for (DeployableResource resource : resources) {
			if (!(resource instanceof JNDIContext)) {
				continue;
			}
			JNDIContext context = (JNDIContext) resource;
			String key = _contextToDestinations.containsKey(context.getName()) ? context.getName() : "";
			if (!_contextToDestinations.containsKey(key)) {
				continue;
			}
			String[] selected = _contextToDestinations.get(key);
			List<String> lookUpNames = (selected != null) ? Arrays.asList(selected) : Arrays.<String>asList();

			context.exportBegin(writer);
			for (DeployableResource child = context.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (lookUpNames.contains(((JMSDestination) child).getLookUpName())) {
					child.exportBegin(writer);
				}
			}
			context.exportEnd(writer);
		}
	}
}
