/*
 * Seeds the broker at localhost:6849 with four document types, one client group and one persistent
 * client, then checks how BrokerDependencyResolver expands a request. Asking for client R11C pulls
 * in its group and the group's document types, but leaves out system-defined types and types that
 * no group uses. Unknown client, group or type names each raise DeployerException.
 */
package com.zallador.broker.deployer.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerCompleteCollection;

import com.zallador.broker.deployer.IDependencyResolver.CompleteSet;
import com.zallador.broker.deployer.exception.DeployerException;
import com.zallador.broker.deployer.util.Util;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BrokerDependencyResolverTest {

	/**
	 * The resolver's type order is not fixed, so the array is sorted in place before
	 * assertArrayEquals; a null array is passed through rather than sorted.
	 */
	private static String[] sorted(String[] names) {
		if (names != null) {
			Arrays.sort(names);
		}
		return names;
	}

	@Test
	void clientBringsInItsGroupAndTheGroupsTypesAndUnknownNamesFail() throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		props.put("BrokerName", "R11Resolve");
		props.put("host", "localhost");
		props.put("port", "6849");
		// R11::B is reached only through log_acknowledge, R11::Unused through no group, and
		// R11::Sys is the group's only subscribe type and is system-defined.
		BrokerCompleteCollection bcc = BrokerCompleteCollection.read(new StringReader("""
				{ "event_types": [ { "type_def": { "type_name": "R11::A" } }, { "type_def": { "type_name": "R11::B" } },
				                   { "type_def": { "type_name": "R11::Unused" } },
				                   { "type_def": { "type_name": "R11::Sys", "is_system_defined": true } } ],
				  "client_groups": [ { "client_group_info": { "name": "R11G" }, "can_publish": [ "R11::A" ],
				                       "can_subscribe": [ "R11::Sys" ], "log_acknowledge": [ "R11::B" ] } ],
				  "clients": [ { "client_info": { "client_id": "R11C", "client_group": "R11G", "client_storage": "Persistent" } } ] }
				"""));
		BrokerAdminClient bac = Util.getAdminClient(props);
		// Types and groups are stored first, so R11G already exists when R11C, which names it, is
		// stored.
		bac.setEventTypesAndClientGroups(null, null, bcc.event_types, bcc.client_groups, true);
		bcc.clients[0].store(bac);

		BrokerDependencyResolver resolver = new BrokerDependencyResolver(props);
		// Worked case: R11C leads to R11G, which leads to R11::A (publish), R11::B (acknowledge)
		// and R11::Sys (system, dropped), giving {A, B}; the "admin" group passed in does not
		// appear in the result.
		CompleteSet set = resolver.createCompleteSet(null, new String[] { "admin" }, new String[] { "R11C" });
		assertArrayEquals(new String[] { "R11C" }, set.getClients());
		assertArrayEquals(new String[] { "R11G" }, set.getClientGroups());
		assertArrayEquals(new String[] { "R11::A", "R11::B" }, sorted(set.getDocumentTypes()));

		// A request for the system-defined type alone yields null document types, not an empty
		// array.
		set = resolver.createCompleteSet(new String[] { "R11::Sys" }, null, null);
		assertNull(set.getDocumentTypes());
		assertThrows(DeployerException.class, () -> resolver.createCompleteSet(null, null, new String[] { "R11Nobody" }));
		assertThrows(DeployerException.class, () -> resolver.createCompleteSet(new String[] { "R11::None" }, null, null));
		assertThrows(DeployerException.class, () -> resolver.createCompleteSet(null, new String[] { "R11None" }, null));
		// Each call disconnected its admin client: only R11C and this test's own client are left.
		assertEquals(2, bac.getClientIds().length, Arrays.toString(bac.getClientIds()));
		// Closes the test's own admin client, one of the two left connected.
		bac.disconnect();
	}
}
