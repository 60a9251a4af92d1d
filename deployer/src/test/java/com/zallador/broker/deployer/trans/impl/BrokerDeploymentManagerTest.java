/*
 * Runs BrokerDeploymentManager end to end against localhost:6849 with JNDI context ctx8. Artifacts
 * are delivered under a deployment id, and then activateDeployment either simulates (true) or
 * deploys (false). A simulation must leave the broker unchanged, and reports missing types as
 * ERROR 1063. It reports success as 1095, and as 1093 when a dependency is already on the broker.
 * Partial composites over the shop8 ADL check that the dependency checks look both at the
 * delivered ACDL and at the broker. Deployment ids that are empty or blank are refused.
 */
package com.zallador.broker.deployer.trans.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.activesw.api.client.BrokerAdminClient;

import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ADLToACDLCreation;
import com.zallador.broker.deployer.impl.BrokerPartialComposite;
import com.zallador.broker.deployer.impl.XMLToACDLCreation;
import com.zallador.broker.deployer.util.Util;
import com.zallador.deployer.common.persistence.DeliveredArtifact;
import com.zallador.deployer.common.persistence.PersistenceManager;
import com.webmethods.jms.WmDestination;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrokerDeploymentManagerTest {

	@TempDir
	Path dir;

	/**
	 * The provider XML names context "src", but d8q is found through these props, so destinations
	 * are bound under ctx8.
	 */
	private static Map<String, String> target(String broker) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("BrokerName", broker);
		props.put("host", "localhost");
		props.put("port", "6849");
		props.put("BrokerContext", "ctx8");
		return props;
	}

	/**
	 * Each call gives a manager with its own new PersistenceManager.
	 */
	private BrokerDeploymentManager manager(Map<String, String> props) {
		BrokerDeploymentManager mgr = new BrokerDeploymentManager(props);
		mgr.setPersistenceManager(new PersistenceManager());
		return mgr;
	}

	/** Writes the ADL, lets ADLToACDLCreation make NAME.acdl and NAME.zip, and returns them as an artifact. */
	private DeliveredArtifact adlArtifact(String name, String adlText) throws Exception {
		// Besides NAME.acdl, the creation step writes NAME.zip, which the artifact opens as its
		// binary.
		Path adl = Files.writeString(dir.resolve(name + ".adl"), adlText);
		new ADLToACDLCreation(adl.toString(), dir.resolve(name + ".acdl").toString()).createBrokerACDL();
		return new DeliveredArtifact(new FileInputStream(dir.resolve(name + ".acdl").toFile()),
				new FileInputStream(dir.resolve(name + ".zip").toFile()), new Properties());
	}

	private static boolean has(List<DeployerMessage> messages, String type, String code) {
		// Same message matching as in BrokerPartialCompositeTest: the type as a prefix and
		// ".11.<code>]".
		return messages.stream().anyMatch(m -> m.toString().startsWith(type) && m.toString().contains(".11." + code + "]"));
	}

	@Test
	void deliversSimulatesAndActivatesZipAndXmlArtifacts() throws Exception {
		Map<String, String> props = target("D8Deploy");
		DeliveredArtifact zip = adlArtifact("broker8", """
				{ "event_types": [ { "type_def": { "type_name": "D8::T" } } ],
				  "client_groups": [ { "client_group_info": { "name": "D8G" }, "can_publish": [ "D8::T" ] } ],
				  "clients": [ { "client_info": { "client_id": "D8C", "client_group": "D8G", "client_storage": "Persistent" } } ] }
				""");
		Path xml = Files.writeString(dir.resolve("Provider_8.xml"), """
				<?xml version="1.0" encoding="UTF-8"?>
				<Contexts><JndiContext providerURL="wmjmsnaming://Src@localhost:6849/src" runtimeVersion="10.15">
				<JMSDestination name="d8q" lookUpName="d8q" type="Queue" sharedState="false" sharedStateOrdering="0" priorityOrdering="true"/>
				</JndiContext></Contexts>
				""");
		Path xmlAcdl = dir.resolve("Provider_8.acdl");
		new XMLToACDLCreation(xml.toString(), xmlAcdl.toString()).createBrokerACDL();
		DeliveredArtifact provider = new DeliveredArtifact(new FileInputStream(xmlAcdl.toFile()),
				new FileInputStream(xml.toFile()), new Properties());

		BrokerDeploymentManager mgr = manager(props);
		mgr.deliverArtifact("dep8", List.of(zip, provider));

		// Simulation must pass with SUCCESS 1095 and still leave D8G off the broker.
		List<DeployerMessage> simulated = mgr.activateDeployment("dep8", true);
		assertFalse(simulated.stream().anyMatch(m -> m.toString().startsWith("ERROR")), simulated.toString());
		assertTrue(has(simulated, "SUCCESS", "1095"), simulated.toString());
		BrokerAdminClient bac = Util.getAdminClient(props);
		assertFalse(Arrays.asList(bac.getClientGroupNames()).contains("D8G"), "simulation changed the broker");

		// The real activation puts the type, the group and the client on the broker, with D8C in
		// D8G.
		List<DeployerMessage> deployed = mgr.activateDeployment("dep8", false);
		assertFalse(deployed.stream().anyMatch(m -> m.toString().startsWith("ERROR")), deployed.toString());
		assertTrue(Arrays.asList(bac.getEventTypeNames()).contains("D8::T"));
		assertTrue(Arrays.asList(bac.getClientGroupNames()).contains("D8G"));
		assertTrue(Arrays.asList(bac.getClientIds()).contains("D8C"));
		assertEquals("D8G", bac.getClientInfoById("D8C").client_group);
		bac.disconnect();
		// The JNDI context comes from the same props, so it points at ctx8.
		javax.naming.Context ctx = Util.obtainInitialContext(props);
		assertTrue(ctx.lookup("d8q") instanceof WmDestination);
		ctx.close();
	}

	@Test
	void simulationReportsMissingTypesAndBlankIdsAreRefused() throws Exception {
		BrokerDeploymentManager mgr = manager(target("D8Simulate"));
		// A whitespace-only id and an empty id are both refused with 1078.
		DeployerRuntimeException blank = assertThrows(DeployerRuntimeException.class,
				() -> mgr.deliverArtifact("  ", List.of()));
		assertTrue(blank.getMessage().contains(".11.1078]"), blank.getMessage());
		blank = assertThrows(DeployerRuntimeException.class, () -> mgr.activateDeployment("", true));
		assertTrue(blank.getMessage().contains(".11.1078]"), blank.getMessage());

		// The group's type D8::Missing is neither in the ACDL (which holds another type) nor on the broker.
		mgr.deliverArtifact("missing8", List.of(adlArtifact("missing8", """
				{ "event_types": [ { "type_def": { "type_name": "D8::Other" } } ],
				  "client_groups": [ { "client_group_info": { "name": "D8Lost" }, "can_publish": [ "D8::Missing" ] } ] }
				""")));
		List<DeployerMessage> simulated = mgr.activateDeployment("missing8", true);
		// D8Lost publishes D8::Missing, which is in neither the ACDL nor on the broker, so the
		// ERROR names it.
		assertTrue(has(simulated, "ERROR", "1063") && simulated.toString().contains("D8::Missing"), simulated.toString());

		// Partial composites: the dependencies are on neither side, or the composite brings them.
		adlArtifact("shop8", """
				{ "event_types": [ { "type_def": { "type_name": "Shop::Audit" } }, { "type_def": { "type_name": "Shop::Order" } },
				                   { "type_def": { "type_name": "Shop::Extra" } } ],
				  "client_groups": [ { "client_group_info": { "name": "AuditGroup" }, "can_publish": [ "Shop::Audit", "Shop::Order" ] },
				                     { "client_group_info": { "name": "ExtraGroup" }, "can_publish": [ "Shop::Extra", "Shop::Order" ] } ] }
				""");
		// The partial holds only AuditGroup; neither Shop::Audit nor Shop::Order comes along, and
		// neither is on the broker, so 1063 is reported and 1095 is not.
		mgr.deliverArtifact("audit8", List.of(partial("ClientGroup:AuditGroup")));
		simulated = mgr.activateDeployment("audit8", true);
		assertTrue(has(simulated, "ERROR", "1063") && !has(simulated, "SUCCESS", "1095"), simulated.toString());

		mgr.deliverArtifact("order8", List.of(partial("DocumentType:Shop::Order")));
		// Deploys Shop::Order for real, so later simulations find it on the broker.
		mgr.activateDeployment("order8", false);
		mgr.deliverArtifact("extra8", List.of(partial("DocumentType:Shop::Extra", "ClientGroup:ExtraGroup")));
		// Shop::Extra arrives with the composite, and Shop::Order is already on the broker, so
		// there is no 1063 and a 1093 success names Shop::Order.
		simulated = mgr.activateDeployment("extra8", true);
		assertFalse(has(simulated, "ERROR", "1063"), simulated.toString());
		assertTrue(has(simulated, "SUCCESS", "1093") && simulated.toString().contains("Shop::Order"), simulated.toString());
	}

	/** A partial composite of shop8.acdl and shop8.zip with the selected assets, as an artifact. */
	private DeliveredArtifact partial(String... assets) throws Exception {
		// A new temp directory, prefixed "p", for each call keeps successive partial composites
		// from sharing files.
		BrokerPartialComposite partial = new BrokerPartialComposite(Files.createTempDirectory(dir, "p").toString());
		// Needs shop8.acdl and shop8.zip, which adlArtifact("shop8", ...) must have written first.
		assertTrue(partial.createPartialComposite(dir.resolve("shop8.acdl").toFile(), dir.resolve("shop8.zip").toFile(),
				List.of(assets)));
		return new DeliveredArtifact(new FileInputStream(partial.getPartialAcdl()),
				new FileInputStream(partial.getPartialBinary()), new Properties());
	}
}
