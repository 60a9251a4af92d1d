package com.zallador.broker.deployer.trans.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ADLToACDLCreation;
import com.zallador.broker.deployer.impl.XMLToACDLCreation;
import com.zallador.deployer.common.persistence.DeliveredArtifact;
import com.zallador.deployer.common.persistence.PersistenceManager;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * The asset operations of BrokerDeploymentManager on a deployed broker, and its connection
 * and asset type checks.
 */
class AssetOperationsTest
{
	/**
	 * The four types listAssets accepts here; BROKER, JNDICONTEXT and SERVER are refused below.
	 */
	private static final List<AssetType> ALL_TYPES = List.of(AssetType.CLIENT, AssetType.CLIENTGROUP,
			AssetType.EVENTTYPE, AssetType.JMSDESTINATION);

	@Test
	void operatesOnDeployedAssets(@TempDir Path dir) throws Exception
	{
		// The connection's broker name matches the broker in the XML providerURL.
		BrokerDeploymentManager mgr = manager(conn("AssetOpsBroker", "localhost", "6849"));
		Path adl = dir.resolve("ops.adl");
		Files.writeString(adl, "{ \"event_types\": [ { \"type_def\": { \"type_name\": \"Ops::Doc\" } } ],\n"
				+ " \"client_groups\": [ { \"client_group_info\": { \"name\": \"OpsGroup\" }, \"can_subscribe\": [ \"Ops::Doc\" ] } ],\n"
				+ " \"clients\": [ { \"client_info\": { \"client_id\": \"OpsClient\", \"client_group\": \"OpsGroup\","
				+ " \"client_storage\": \"Persistent\" } } ] }\n");
		// This step also writes ops.zip, which is delivered below.
		new ADLToACDLCreation(adl.toString(), dir.resolve("ops.acdl").toString()).createBrokerACDL();
		Path xml = dir.resolve("jms.xml");
		Files.writeString(xml, "<?xml version=\"1.0\"?>\n<Contexts><JndiContext providerURL=\"wmjmsnaming://AssetOpsBroker@localhost:6849\""
				+ " runtimeVersion=\"10.15\"><JMSDestination name=\"opsQ\" lookUpName=\"opsQ\" type=\"Queue\" sharedState=\"false\""
				+ " sharedStateOrdering=\"0\" priorityOrdering=\"true\"/></JndiContext></Contexts>\n");
		new XMLToACDLCreation(xml.toString(), dir.resolve("jms.acdl").toString()).createBrokerACDL();
		// Both ACDL and binary pairs are stored under one deployment id, "ops". Activating with
		// false deploys for real, whereas true only simulates.
		mgr.deliverArtifact("ops", List.of(delivered(dir.resolve("ops.acdl"), dir.resolve("ops.zip")),
				delivered(dir.resolve("jms.acdl"), xml)));
		mgr.activateDeployment("ops", false);

		// ping is expected to return the version string "10.15".
		assertEquals("10.15", mgr.ping());

		// Volatile clients and the system-defined group admin are left out.
		List<Asset> deployed = List.of(new Asset("Client:OpsClient", AssetType.CLIENT),
				new Asset("ClientGroup:OpsGroup", AssetType.CLIENTGROUP), new Asset("DocumentType:Ops::Doc", AssetType.EVENTTYPE),
				new Asset("JMSDestination:opsQ", AssetType.JMSDESTINATION));
		// Ids take the form "Kind:name", with EVENTTYPE shown as DocumentType. The list must match
		// in this order: client, group, type, destination.
		assertEquals(ids(deployed), ids(mgr.listAssets(ALL_TYPES)));
		// Equal assets hash alike, so a host can keep them in sets.
		assertEquals(new HashSet<Asset>(deployed), new HashSet<Asset>(mgr.listAssets(ALL_TYPES)));

		// Each result is an asset that refers to a queried one. OpsClient belongs to OpsGroup, and
		// OpsGroup subscribes to Ops::Doc, so the parents are OpsGroup and Ops::Doc in that order.
		List<Asset> refs = mgr.getAssetReferences(List.of(new Asset("ClientGroup:OpsGroup", AssetType.CLIENTGROUP),
				new Asset("DocumentType:Ops::Doc", AssetType.EVENTTYPE)));
		assertEquals(List.of("Client:OpsClient", "ClientGroup:OpsGroup"), ids(refs));
		assertEquals(List.of("ClientGroup:OpsGroup", "DocumentType:Ops::Doc"),
				refs.stream().map(Asset::getParentId).collect(Collectors.toList()));

		List<Asset> verified = new ArrayList<Asset>(deployed);
		verified.add(new Asset("Client:Nobody", AssetType.CLIENT));
		// verifyAssets sets each asset's exists flag in place; Client:Nobody, which was never
		// deployed, comes back false.
		mgr.verifyAssets(verified);
		assertEquals(List.of(true, true, true, true, false), verified.stream().map(Asset::exists).collect(Collectors.toList()));

		// One SUCCESS 1066 message per deleted asset (four in all), after which nothing is listed.
		List<DeployerMessage> msgs = mgr.deleteAssets(deployed);
		assertEquals(4, msgs.stream().filter(m -> m.toString().startsWith("SUCCESS: [BAC.11.1066]")).count(), msgs.toString());
		assertEquals(List.of(), ids(mgr.listAssets(ALL_TYPES)));

		// Once the delivered artifact is removed, activating "ops" fails with 1085.
		mgr.deleteDeliveredArtifact("ops");
		assertCode("1085", () -> mgr.activateDeployment("ops", false));
	}

	@Test
	void rejectsBadConnectionsAndForbiddenTypes() throws Exception
	{
		// A missing BrokerName gives 1042, a blank host gives 1043, and port 65536, one past
		// 65535, gives 1088. These checks fire from ping, activateDeployment and verifyAssets
		// alike.
		assertCode("1042", () -> manager(conn(null, "localhost", "6849")).ping());
		assertCode("1043", () -> manager(conn("AssetChecksBroker", " ", "6849")).activateDeployment("d", false));
		assertCode("1088", () -> manager(conn("AssetChecksBroker", "localhost", "65536")).verifyAssets(
				List.of(new Asset("Client:c", AssetType.CLIENT))));

		BrokerDeploymentManager mgr = manager(conn("AssetChecksBroker", "localhost", "6849"));
		// One forbidden type makes the whole call fail with 1091, even alongside the allowed
		// CLIENT.
		assertCode("1091", () -> mgr.listAssets(List.of(AssetType.CLIENT, AssetType.BROKER)));
		assertCode("1091", () -> mgr.deleteAssets(List.of(new Asset("JndiContext:ctx", AssetType.JNDICONTEXT))));
		assertCode("1091", () -> mgr.getAssetReferences(List.of(new Asset("Server:localhost:6849", AssetType.SERVER))));
	}

	private static void assertCode(String code, Executable call)
	{
		// Matches a code such as "1091" as ".1091]" in the message.
		DeployerRuntimeException e = assertThrows(DeployerRuntimeException.class, call);
		assertTrue(e.getMessage().contains("." + code + "]"), e.getMessage());
	}

	private static List<String> ids(List<Asset> assets)
	{
		return assets.stream().map(Asset::getId).collect(Collectors.toList());
	}

	private static DeliveredArtifact delivered(Path acdl, Path binary) throws Exception
	{
		return new DeliveredArtifact(new FileInputStream(acdl.toFile()), new FileInputStream(binary.toFile()), new Properties());
	}

	/**
	 * A null broker leaves the BrokerName key out entirely instead of storing null.
	 */
	private static Map<String, String> conn(String broker, String host, String port)
	{
		Map<String, String> conn = new HashMap<String, String>();
		if (broker != null) {
			conn.put("BrokerName", broker);
		}
		conn.put("host", host);
		conn.put("port", port);
		return conn;
	}

	private static BrokerDeploymentManager manager(Map<String, String> conn)
	{
		// Each manager gets its own new PersistenceManager before any call.
		BrokerDeploymentManager mgr = new BrokerDeploymentManager(conn);
		mgr.setPersistenceManager(new PersistenceManager());
		return mgr;
	}
}
