/*
 * Deploys a seed ADL to the broker TAExport through AdlFixtures, then exports it with
 * BrokerBinaryCreation and parses the ADL it writes. One BrokerBinaryCreation is reused, and
 * setOutput before each export decides the folder. The ADL is named from the broker and the host
 * without its colon, and is placed in the output zip's folder. The whole broker is exported first,
 * then a chosen client, group and type, and then the whole broker again to a bare output name.
 */
package com.zallador.broker.deployer.impl;

import static com.zallador.broker.deployer.AdlFixtures.client;
import static com.zallador.broker.deployer.AdlFixtures.group;
import static com.zallador.broker.deployer.AdlFixtures.type;
import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.activesw.api.client.BrokerCompleteBroker;
import COM.activesw.api.client.BrokerCompleteClient;
import COM.activesw.api.client.BrokerCompleteClientGroup;
import COM.activesw.api.client.BrokerCompleteCollection;
import COM.activesw.api.client.BrokerCompleteEventType;

import com.zallador.broker.deployer.AdlFixtures;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrokerBinaryCreationTest {

	@Test
	void exportsWholeBrokerAndSelectedAssetsToAdl(@TempDir Path tmp) throws Exception {
		AdlFixtures.deploy(AdlFixtures.adl(tmp.resolve("seed/seed.adl"), type("Ex::T1") + "," + type("Ex::T2"),
				group("G1", "Ex::T1") + "," + group("G2", "Ex::T2"), client("C1", "G1") + "," + client("C2", "G2")), "TAExport");

		BrokerBinaryCreation creation = new BrokerBinaryCreation("TAExport", AdlFixtures.HOST);
		creation.setOutput(tmp.resolve("full/out.zip").toString());
		creation.createBrokerBinary();
		// The "admin" group appears in the whole export although the seed never defined it, so the
		// export takes the broker's full state and not just what was deployed.
		assertEquals(List.of(Set.of("Ex::T1", "Ex::T2"), Set.of("G1", "G2", "admin"), Set.of("C1", "C2")),
				exported(tmp.resolve("full/Broker_TAExport_localhost6849.adl")));

		creation.setOutput(tmp.resolve("part/out.zip").toString());
		// The selection is passed as clients, then groups, then types, and the export holds
		// exactly those.
		creation.createBrokerBinary(new String[] { "C2" }, new String[] { "G2" }, new String[] { "Ex::T2" });
		assertEquals(List.of(Set.of("Ex::T2"), Set.of("G2"), Set.of("C2")),
				exported(tmp.resolve("part/Broker_TAExport_localhost6849.adl")));

		// A bare output name puts the export in the working directory.
		Path bare = Path.of("Broker_TAExport_localhost6849.adl");
		try {
			creation.setOutput("out.zip");
			creation.createBrokerBinary();
			// A bare output name puts the ADL in the working directory, and the finally block
			// deletes it.
			assertEquals(Set.of("C1", "C2"), exported(bare).get(2));
		} finally {
			Files.deleteIfExists(bare);
		}
	}

	/** Document types, client groups and persistent clients of the exported broker. */
	private static List<Set<String>> exported(Path adl) throws Exception {
		// Only the first broker of the first server is read, which is where the export of a single
		// broker is expected to be.
		BrokerCompleteBroker broker = BrokerCompleteCollection.readFile(adl.toString()).servers[0].brokers[0];
		Set<String> types = new TreeSet<String>(), groups = new TreeSet<String>(), clients = new TreeSet<String>();
		for (BrokerCompleteEventType t : broker.event_types) {
			types.add(t.type_def.getTypeName());
		}
		for (BrokerCompleteClientGroup g : broker.client_groups) {
			groups.add(g.client_group_info.name);
		}
		for (BrokerCompleteClient c : broker.clients) {
			// Volatile clients are skipped, so only the persistent clients are compared, and those
			// are the kind the seed ADL creates.
			if (!"Volatile".equals(c.client_info.client_storage)) {
				clients.add(c.client_info.client_id);
			}
		}
		return List.of(types, groups, clients);
	}
}
