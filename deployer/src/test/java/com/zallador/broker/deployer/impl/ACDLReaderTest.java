/*
 * Builds ACDLs from small ADL texts with ADLToACDLCreation and checks how ACDLReader answers
 * dependency questions. Each reader calls createBrokerDependencyList before it is queried. The
 * cases cover groups and clients whose dependencies are inside or outside the ACDL, ACDLs that
 * lack a whole category, and a host's ACDL given directly as JSON.
 */
package com.zallador.broker.deployer.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ACDLReaderTest {

	@TempDir
	Path dir;

	/** The ACDL that ADLToACDLCreation makes of the ADL text, loaded into a reader. */
	private ACDLReader reader(String name, String adlText) throws Exception {
		// The helper writes the ADL, converts it to an ACDL beside it, opens that ACDL and builds
		// its dependency list, in that order.
		Path adl = Files.writeString(dir.resolve(name + ".adl"), adlText);
		String acdl = dir.resolve(name + ".acdl").toString();
		new ADLToACDLCreation(adl.toString(), acdl).createBrokerACDL();
		ACDLReader reader = new ACDLReader(acdl);
		reader.createBrokerDependencyList();
		return reader;
	}

	@Test
	void dependencyChecksFollowWhatTheAcdlHolds() throws Exception {
		// ARok depends only on AR::T, which is present. ARgap also subscribes to the absent
		// AR::Elsewhere. ARnone has no dependencies, and ARc2's group ARother is not in the ACDL.
		ACDLReader full = reader("full", """
				{ "event_types": [ { "type_def": { "type_name": "AR::T" } } ],
				  "client_groups": [ { "client_group_info": { "name": "ARok" }, "can_publish": [ "AR::T" ] },
				                     { "client_group_info": { "name": "ARgap" }, "can_subscribe": [ "AR::T", "AR::Elsewhere" ] },
				                     { "client_group_info": { "name": "ARnone" } } ],
				  "clients": [ { "client_info": { "client_id": "ARc1", "client_group": "ARok" } },
				               { "client_info": { "client_id": "ARc2", "client_group": "ARother" } } ] }
				""");
		assertTrue(full.isClientGroupDependencyResolved("ClientGroup:ARok"));
		assertFalse(full.isClientGroupDependencyResolved("ClientGroup:ARgap"));
		assertTrue(full.isClientGroupDependencyResolved("ClientGroup:ARnone"));
		// The dependencies come back as "DocumentType:" names without the "Broker:" prefix, in the
		// order of the can_subscribe list.
		assertArrayEquals(new String[] { "DocumentType:AR::T", "DocumentType:AR::Elsewhere" },
				full.getClientGroupDependencies("ClientGroup:ARgap"));
		// A group without dependencies gives null rather than an empty array, yet it counts as
		// resolved.
		assertNull(full.getClientGroupDependencies("ClientGroup:ARnone"));
		assertTrue(full.isClientDependencyResolved("Client:ARc1"));
		assertFalse(full.isClientDependencyResolved("Client:ARc2"));
		assertArrayEquals(new String[] { "ClientGroup:ARother" }, full.getClientDependencies("Client:ARc2"));
		// A category that is absent from the ACDL, here JMS destinations, also gives null rather
		// than an empty array.
		assertNull(full.getJmsDestinationsInACDL());

		// Without any document type in the ACDL, only a group without dependencies is resolved.
		ACDLReader noTypes = reader("notypes", """
				{ "client_groups": [ { "client_group_info": { "name": "ARgap" }, "can_publish": [ "AR::Elsewhere" ] },
				                     { "client_group_info": { "name": "ARnone" } } ] }
				""");
		assertFalse(noTypes.isClientGroupDependencyResolved("ClientGroup:ARgap"));
		assertTrue(noTypes.isClientGroupDependencyResolved("ClientGroup:ARnone"));
		assertNull(noTypes.getDocumentTypesInACDL());
		assertNull(noTypes.getClientsInACDL());

		// Without any client group in the ACDL, a client with a dependency is not resolved.
		ACDLReader noGroups = reader("nogroups", """
				{ "clients": [ { "client_info": { "client_id": "ARc3", "client_group": "ARother" } } ] }
				""");
		assertNull(noGroups.getClientGroupsInACDL());
		// A client whose group is absent cannot resolve, because this ACDL holds no client groups
		// at all.
		assertFalse(noGroups.isClientDependencyResolved("Client:ARc3"));

		// A host's ACDL may hold a client without recorded dependencies and no client group.
		ACDLReader hostAcdl = new ACDLReader(new ByteArrayInputStream(
				"{'name':'H','assets':[{'name':'Client:ARc4','implementation':'Client','deployable':true}]}".replace('\'', '"').getBytes()));
		hostAcdl.createBrokerDependencyList();
		assertTrue(hostAcdl.isClientDependencyResolved("Client:ARc4"));
	}
}
