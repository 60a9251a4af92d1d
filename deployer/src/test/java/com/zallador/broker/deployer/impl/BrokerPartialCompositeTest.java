/*
 * Checks BrokerPartialComposite, which takes a full ACDL, its binary and a list of "Kind:name"
 * selections. From these it writes a partial ACDL and a partial binary that hold only the selected
 * assets, and collects report messages. For a zip binary, the selection is also checked against
 * the Broker/files.txt mapping inside the zip. For a provider XML, only the chosen destinations
 * and their one context are kept, and picking two contexts fails. acdlAssets reads a produced ACDL
 * back through ACDLReader, so the partial files are checked the way the program reads them.
 */
package com.zallador.broker.deployer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrokerPartialCompositeTest {

	@TempDir
	Path dir;

	/** Every asset name the ACDL lists, read back through the program's ACDLReader. */
	static Set<String> acdlAssets(File acdl) throws Exception {
		// createBrokerDependencyList is called before the four getters; a getter may return null,
		// and that array is skipped. A TreeSet makes the result sorted and duplicate-free, so set
		// comparison ignores order.
		ACDLReader reader = new ACDLReader(acdl.getPath());
		reader.createBrokerDependencyList();
		Set<String> names = new TreeSet<String>();
		for (String[] arr : new String[][] { reader.getDocumentTypesInACDL(), reader.getClientGroupsInACDL(),
				reader.getClientsInACDL(), reader.getJmsDestinationsInACDL() }) {
			if (arr != null) {
				names.addAll(Arrays.asList(arr));
			}
		}
		return names;
	}

	private static boolean has(List<AcdlReportMessage> messages, String type, String code) {
		// Example: type "WARNING" and code "1017" match a message that starts with WARNING and
		// contains ".11.1017]".
		return messages.stream().anyMatch(m -> m.toString().startsWith(type) && m.toString().contains(".11." + code + "]"));
	}

	@Test
	void partialZipAndAcdlHoldOnlyTheSelectedAssets() throws Exception {
		// The file starts with an "ADL version 1" line before the JSON body.
		Path adl = Files.writeString(dir.resolve("full.adl"), """
				ADL version 1
				{ "event_types": [ { "type_def": { "type_name": "P6::T1" } }, { "type_def": { "type_name": "P6::T2" } } ],
				  "client_groups": [ { "client_group_info": { "name": "P6G1" }, "can_publish": [ "P6::T1" ] },
				                     { "client_group_info": { "name": "P6G2" }, "can_subscribe": [ "P6::T2" ] } ],
				  "clients": [ { "client_info": { "client_id": "P6C1", "client_group": "P6G1", "client_storage": "Persistent" } },
				               { "client_info": { "client_id": "P6C2", "client_group": "P6G2", "client_storage": "Persistent" } } ] }
				""");
		String acdl = dir.resolve("full.acdl").toString();
		// This step writes full.acdl; full.zip, used below as the full binary, comes from the same
		// step.
		new ADLToACDLCreation(adl.toString(), acdl).createBrokerACDL();
		File zip = dir.resolve("full.zip").toFile();

		// Working files go under dir/tmp, which cleanup removes at the end.
		BrokerPartialComposite partial = new BrokerPartialComposite(dir.resolve("tmp").toString());
		// Every dependency of P6C1 is selected explicitly. "P6C2" has no kind prefix, yet the call
		// still returns true.
		assertTrue(partial.createPartialComposite(new File(acdl), zip,
				List.of("ClientGroup:P6G1", "DocumentType:P6::T1", "Client:P6C1", "P6C2")));

		// P6C2 and the unselected P6G2 and P6::T2 are missing from both the ACDL and the zip.
		Set<String> expected = new TreeSet<String>(List.of("ClientGroup:P6G1", "DocumentType:P6::T1", "Client:P6C1"));
		assertEquals(expected, acdlAssets(partial.getPartialAcdl()));
		assertTrue(partial.getPartialBinary().getName().endsWith(".zip"));
		Properties mapping = new Properties();
		try (ZipFile zf = new ZipFile(partial.getPartialBinary())) {
			// Broker/files.txt is read as a properties file; only keys containing ':' are asset
			// ids, and other keys are ignored.
			mapping.load(zf.getInputStream(zf.getEntry("Broker/files.txt")));
		}
		Set<String> inZip = new TreeSet<String>();
		for (Object key : mapping.keySet()) {
			if (((String) key).contains(":")) {
				inZip.add((String) key);
			}
		}
		assertEquals(expected, inZip);
		// The unprefixed entry yields a 1017 WARNING rather than a failure.
		assertTrue(has(partial.getReportMessages(), "WARNING", "1017"), partial.getReportMessages().toString());
		assertTrue(partial.cleanup());
	}

	@Test
	void partialXmlHoldsTheSelectedDestinationsAndOneContextAtMost() throws Exception {
		// Two contexts: ctxA holds queues q1 and q2, and ctxB holds topic t1.
		Path xml = Files.writeString(dir.resolve("Provider_P7.xml"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<Contexts>
				<JndiContext providerURL="wmjmsnaming://P7@localhost:6849/ctxA" runtimeVersion="10.15">
				<JMSDestination name="q1" lookUpName="q1" type="Queue" sharedState="false" sharedStateOrdering="0" priorityOrdering="true"/>
				<JMSDestination name="q2" lookUpName="q2" type="Queue" sharedState="false" sharedStateOrdering="0" priorityOrdering="true"/>
				</JndiContext>
				<JndiContext providerURL="wmjmsnaming://P7@localhost:6849/ctxB" runtimeVersion="10.15">
				<JMSDestination name="t1" lookUpName="t1" type="Topic" sharedState="false" sharedStateOrdering="0" priorityOrdering="true"/>
				</JndiContext>
				</Contexts>
				""");
		File acdl = dir.resolve("Provider_P7.acdl").toFile();
		new XMLToACDLCreation(xml.toString(), acdl.getPath()).createBrokerACDL();

		BrokerPartialComposite partial = new BrokerPartialComposite(dir.resolve("tmp").toString());
		// acdlAssets reads no context names, so only JMSDestination:q1 can appear.
		assertTrue(partial.createPartialComposite(acdl, xml.toFile(), List.of("JndiContext:ctxA", "JMSDestination:q1")));
		assertEquals(Set.of("JMSDestination:q1"), acdlAssets(partial.getPartialAcdl()));
		String partialXml = Files.readString(partial.getPartialBinary().toPath());
		assertTrue(partial.getPartialBinary().getName().endsWith(".xml"));
		// "\"q1\"" matches the quoted attribute value, not just any text containing q1.
		assertTrue(partialXml.contains("ctxA") && partialXml.contains("\"q1\""), partialXml);
		// q2 is dropped even though it shares ctxA with the selected q1.
		assertFalse(partialXml.contains("q2") || partialXml.contains("ctxB") || partialXml.contains("t1"), partialXml);

		BrokerPartialComposite two = new BrokerPartialComposite(dir.resolve("tmp2").toString());
		// A fresh instance in tmp2 keeps the first run's files apart; selecting two contexts
		// returns false with ERROR 1018.
		assertFalse(two.createPartialComposite(acdl, xml.toFile(), List.of("JndiContext:ctxA", "JndiContext:ctxB", "JMSDestination:q1")));
		assertTrue(has(two.getReportMessages(), "ERROR", "1018"), two.getReportMessages().toString());
	}
}
