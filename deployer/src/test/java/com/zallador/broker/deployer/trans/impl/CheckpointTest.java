/*
 * Runs checkpoint round trips against a broker server at localhost:6849. Each test builds a
 * BrokerDeploymentManager, delivers one or two deployments, checkpoints the assets the later one
 * touches, activates it and then calls activateCheckpoint to roll back. The helpers chain in a
 * fixed order. adl or providerXml writes a source file into the temporary directory and converts
 * it to an ACDL beside it, and deploy delivers that pair under the file's base name. That base
 * name is both the deployment name passed to activateDeployment and the composite name in the
 * checkpoint's Artifact. Results are checked through the returned DeployerMessage lists, counted
 * by prefix, and through an admin client or a JNDI context on the same broker.
 */
package com.zallador.broker.deployer.trans.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.activesw.api.client.BrokerAdminClient;

import com.webmethods.jms.WmQueue;
import com.webmethods.jms.WmTopic;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A checkpoint taken before a deployment, then rolled back with activateCheckpoint.
 */
class CheckpointTest
{
	/**
	 * Host and port of the broker server; manager puts the same host and the port "6849" into its
	 * connection map, so these must agree for the admin client and the JNDI lookups to see what
	 * the manager deployed.
	 */
	private static final String HOST_PORT = "localhost:6849";

	/**
	 * Holds the generated source, ACDL and binary files that the helpers write and deploy reads
	 * back.
	 */
	@TempDir
	Path dir;

	@Test
	void rollsBackBrokerAssets() throws Exception
	{
		// Each test uses its own broker name, so the exact event type list checked after the
		// rollback holds only this test's types.
		String broker = "CheckpointBroker";
		BrokerDeploymentManager mgr = manager(broker, null);
		// v1 is activated, so at checkpoint time the broker holds Cp::A, CpGroup publishing Cp::A
		// and client CpOld, while v2 is only delivered.
		deploy(mgr, adl("v1", "CpOld", "Cp::A"), true);
		// v2 lets the group publish a new type and adds a client.
		deploy(mgr, adl("v2", "CpNew", "Cp::A", "Cp::B"), false);

		// The checkpoint covers the assets of v2 before v2 is activated.
		List<Asset> assets = new ArrayList<Asset>();
		assets.add(new Asset("DocumentType:Cp::A", AssetType.EVENTTYPE));
		assets.add(new Asset("DocumentType:Cp::B", AssetType.EVENTTYPE));
		assets.add(new Asset("ClientGroup:CpGroup", AssetType.CLIENTGROUP));
		assets.add(new Asset("Client:CpNew", AssetType.CLIENT));
		// Each of the four assets yields one SUCCESS [BAC.11.1050] message; the composite name
		// "v2" matches the deployment name deploy derived from v2.zip.
		List<DeployerMessage> msgs = mgr.createCheckpoint("cpBroker", List.of(artifact("v2", CompositeType.BROKER, assets)));
		assertEquals(4, count(msgs, "SUCCESS: [BAC.11.1050]"), msgs.toString());

		// Passing false applies v2 for real, which the following checks on Cp::B and CpNew
		// confirm.
		List<DeployerMessage> deployed = mgr.activateDeployment("v2", false);
		assertEquals(0, count(deployed, "ERROR"), deployed.toString());
		// The admin client joins the "admin" group as volatile client "CheckpointTest", so it also
		// appears in getClientIds; the client checks therefore use contains rather than list
		// equality.
		BrokerAdminClient bac = admin(broker);
		assertEquals(List.of("CpGroup"), Arrays.asList(bac.getClientGroupsWhichCanPublish("Cp::B")));
		assertTrue(Arrays.asList(bac.getClientIds()).contains("CpNew"));

		// Rolling back restores the four checkpointed assets: Cp::B, absent at checkpoint time, is
		// removed and CpNew is destroyed, while CpOld, not in the checkpoint, is left as it is.
		msgs = mgr.activateCheckpoint("cpBroker");
		assertEquals(0, count(msgs, "ERROR"), msgs.toString());
		assertEquals(List.of("Cp::A"), Arrays.asList(bac.getEventTypeNames()));
		assertEquals(List.of("CpGroup"), Arrays.asList(bac.getClientGroupsWhichCanPublish("Cp::A")));
		List<String> clients = Arrays.asList(bac.getClientIds());
		assertTrue(clients.contains("CpOld"), clients.toString());
		assertFalse(clients.contains("CpNew"), clients.toString());
		// Disconnecting the volatile admin client removes it from the broker.
		bac.disconnect();
	}

	@Test
	void reportsAGroupTheRollbackCannotRemove() throws Exception
	{
		// The group is missing at checkpoint time, and its client is not in the checkpoint, so
		// the rollback cannot delete the group.
		BrokerDeploymentManager mgr = manager("CheckpointKeptBroker", null);
		// Delivered but not activated, so CpGroup does not exist yet when the checkpoint is taken.
		deploy(mgr, adl("v3", "CpKept", "Cp::K"), false);
		List<Asset> assets = List.of(new Asset("ClientGroup:CpGroup", AssetType.CLIENTGROUP));
		mgr.createCheckpoint("cpKept", List.of(artifact("v3", CompositeType.BROKER, assets)));
		mgr.activateDeployment("v3", false);
		// Rolling back means deleting CpGroup, but CpKept, created by activating v3 and left out
		// of the checkpoint, is still a member, so the rollback reports exactly one message, ERROR
		// [BAC.11.1056].
		List<DeployerMessage> msgs = mgr.activateCheckpoint("cpKept");
		assertEquals(1, msgs.size(), msgs.toString());
		assertTrue(msgs.get(0).toString().startsWith("ERROR: [BAC.11.1056]"), msgs.toString());
	}

	@Test
	void rollsBackDestinationsAndDeletesCheckpoint() throws Exception
	{
		String broker = "CheckpointJmsBroker";
		// Passing a context adds BrokerContext to the connection map; it must be "cpctx", the
		// context providerXml writes into every provider URL.
		BrokerDeploymentManager mgr = manager(broker, "cpctx");
		// p1 is activated, so at checkpoint time q1 exists as a queue and q2 does not exist.
		deploy(mgr, providerXml("p1", broker, dest("q1", "Queue")), true);
		// p2 turns q1 into a topic and adds q2.
		deploy(mgr, providerXml("p2", broker, dest("q1", "Topic") + dest("q2", "Queue")), false);

		List<Asset> assets = List.of(new Asset("JMSDestination:q1", AssetType.JMSDESTINATION),
				new Asset("JMSDestination:q2", AssetType.JMSDESTINATION));
		// Destinations go in a PROVIDER composite; one SUCCESS [BAC.11.1050] is expected per
		// destination, two in all.
		List<DeployerMessage> msgs = mgr.createCheckpoint("cpJms", List.of(artifact("p2", CompositeType.PROVIDER, assets)));
		assertEquals(2, count(msgs, "SUCCESS: [BAC.11.1050]"), msgs.toString());

		mgr.activateDeployment("p2", false);
		Context ctx = naming(broker, "cpctx");
		assertInstanceOf(WmTopic.class, ctx.lookup("q1"));
		assertInstanceOf(WmQueue.class, ctx.lookup("q2"));

		msgs = mgr.activateCheckpoint("cpJms");
		assertEquals(0, count(msgs, "ERROR"), msgs.toString());
		// q1 becomes a queue again and q2, which did not exist at checkpoint time, is unbound, so
		// looking it up throws NameNotFoundException.
		assertInstanceOf(WmQueue.class, ctx.lookup("q1"));
		assertThrows(NameNotFoundException.class, () -> ctx.lookup("q2"));

		// Once deleted, the checkpoint name is unknown: activating it throws instead of returning
		// messages, with message number 1081.
		mgr.deleteCheckpoint("cpJms");
		DeployerRuntimeException e = assertThrows(DeployerRuntimeException.class, () -> mgr.activateCheckpoint("cpJms"));
		assertTrue(e.getMessage().contains(".1081]"), e.getMessage());
	}

	/**
	 * An ADL with the types, the group CpGroup that can publish them all, and one client of it.
	 */
	private Path adl(String name, String client, String... types) throws Exception
	{
		Path file = dir.resolve(name + ".adl");
		String typeDefs = "";
		for (String type : types) {
			// A comma goes before every entry but the first: types Cp::A and Cp::B give
			// {"type_def":{"type_name":"Cp::A"}},{"type_def":{"type_name":"Cp::B"}}.
			typeDefs += (typeDefs.isEmpty() ? "" : ",") + "{\"type_def\":{\"type_name\":\"" + type + "\"}}";
		}
		// The same types are joined into CpGroup's can_publish list, e.g. ["Cp::A","Cp::B"], and
		// the one client is stored as persistent in CpGroup.
		Files.writeString(file, "ADL version 1\n{ \"event_types\": [" + typeDefs + "],\n"
				+ " \"client_groups\": [ { \"client_group_info\": { \"name\": \"CpGroup\" }, \"can_publish\": [\""
				+ String.join("\",\"", types) + "\"] } ],\n"
				+ " \"clients\": [ { \"client_info\": { \"client_id\": \"" + client
				+ "\", \"client_group\": \"CpGroup\", \"client_storage\": \"Persistent\" } } ] }\n");
		new ADLToACDLCreation(file.toString(), dir.resolve(name + ".acdl").toString()).createBrokerACDL();
		// Returns the .zip path sharing the .acdl's base name; deploy reads it as the binary and
		// finds the ACDL through that base name.
		return dir.resolve(name + ".zip");
	}

	private Path providerXml(String name, String broker, String destinations) throws Exception
	{
		Path file = dir.resolve(name + ".xml");
		// The provider URL names this broker at HOST_PORT with context cpctx, the same context
		// that manager and naming are given.
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Contexts><JndiContext providerURL=\"wmjmsnaming://"
				+ broker + "@" + HOST_PORT + "/cpctx\" runtimeVersion=\"10.15\">" + destinations + "</JndiContext></Contexts>\n");
		new XMLToACDLCreation(file.toString(), dir.resolve(name + ".acdl").toString()).createBrokerACDL();
		// Unlike adl, this returns the provider XML itself, which is the binary that gets
		// delivered.
		return file;
	}

	private static String dest(String name, String type)
	{
		// The name serves as both the destination name and its JNDI lookup name; type is "Queue"
		// or "Topic".
		return "<JMSDestination name=\"" + name + "\" lookUpName=\"" + name + "\" type=\"" + type
				+ "\" sharedState=\"false\" sharedStateOrdering=\"0\" priorityOrdering=\"true\"/>";
	}

	/**
	 * Delivers the binary with the ACDL beside it under its base name, and activates it if asked.
	 */
	private static void deploy(BrokerDeploymentManager mgr, Path binary, boolean activate) throws Exception
	{
		// Drops only the last extension: "v2.zip" gives "v2" and "p1.xml" gives "p1", and that
		// base names the deployment.
		String base = binary.getFileName().toString().replaceFirst("[.][^.]+$", "");
		Path acdl = binary.resolveSibling(base + ".acdl");
		// One DeliveredArtifact pairs the ACDL stream with the binary stream, with empty
		// Properties.
		mgr.deliverArtifact(base, List.of(new DeliveredArtifact(new FileInputStream(acdl.toFile()),
				new FileInputStream(binary.toFile()), new Properties())));
		if (activate) {
			// Passing false applies the deployment, and any ERROR message fails the test here,
			// before later steps build on it.
			List<DeployerMessage> msgs = mgr.activateDeployment(base, false);
			assertEquals(0, count(msgs, "ERROR"), msgs.toString());
		}
	}

	private static Artifact artifact(String composite, CompositeType type, List<Asset> assets)
	{
		Artifact artifact = new Artifact();
		artifact.setCompositeName(composite);
		artifact.setCompositeType(type);
		artifact.setAssetList(assets);
		return artifact;
	}

	private static BrokerDeploymentManager manager(String broker, String context)
	{
		Map<String, String> conn = new HashMap<String, String>();
		conn.put("BrokerName", broker);
		conn.put("host", "localhost");
		conn.put("port", "6849");
		// Only the JMS destination test passes a context; the broker asset tests leave
		// BrokerContext out.
		if (context != null) {
			conn.put("BrokerContext", context);
		}
		BrokerDeploymentManager mgr = new BrokerDeploymentManager(conn);
		mgr.setPersistenceManager(new PersistenceManager());
		return mgr;
	}

	private static BrokerAdminClient admin(String broker) throws Exception
	{
		// Connects as client "CheckpointTest" in the "admin" group, which every broker starts
		// with, using no connection descriptor.
		return BrokerAdminClient.newOrReconnectAdmin(HOST_PORT, broker, "CheckpointTest", "admin", "test", null);
	}

	private static Context naming(String broker, String context) throws Exception
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.webmethods.jms.naming.WmJmsNamingCtxFactory");
		// Same URL form as the provider URL in providerXml, so lookups see the destinations the
		// manager deployed there.
		env.put(Context.PROVIDER_URL, "wmjmsnaming://" + broker + "@" + HOST_PORT + "/" + context);
		return new InitialContext(env);
	}

	private static long count(List<DeployerMessage> msgs, String prefix)
	{
		// Matches only the start of each message's text, so "ERROR" counts every error whatever
		// its number.
		return msgs.stream().filter(m -> m.toString().startsWith(prefix)).count();
	}
}
