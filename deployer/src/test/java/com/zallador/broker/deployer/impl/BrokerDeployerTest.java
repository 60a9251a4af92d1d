/*
 * Runs BrokerDeployer against the AdlFixtures host in two scenarios. In the first, the binary is a
 * zip built from a small ADL, while the descriptor is an ACDL that lists one extra type. Every
 * asset present in both files is deployed, and the extra type is reported as a single ERROR
 * message. In the second, a provider XML of JMS destinations is deployed into a chosen JNDI
 * context and read back through JNDI lookup. After that, an XML with a Broker root is refused.
 */
package com.zallador.broker.deployer.impl;

import static com.zallador.broker.deployer.AdlFixtures.client;
import static com.zallador.broker.deployer.AdlFixtures.group;
import static com.zallador.broker.deployer.AdlFixtures.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.broker.deployer.AdlFixtures;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.webmethods.jms.WmDestination;
import com.webmethods.jms.WmQueue;
import com.webmethods.jms.WmTopic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrokerDeployerTest {

	@Test
	void deploysZipAndReportsAssetMissingFromZip(@TempDir Path tmp) throws Exception {
		// Two types, two groups each using one type, and two clients each in one group.
		String types = type("Sample::Order") + "," + type("Sample::Invoice");
		String groups = group("OrderGroup", "Sample::Order") + "," + group("BillGroup", "Sample::Invoice");
		String clients = client("OrderClient", "OrderGroup") + "," + client("BillClient", "BillGroup");
		// The full ACDL also lists Sample::Ghost, which the small ADL and so the zip lack.
		Path full = AdlFixtures.acdl(AdlFixtures.adl(tmp.resolve("full/full.adl"), types + "," + type("Sample::Ghost"), groups, clients),
				tmp.resolve("full/full.acdl"));
		Path small = AdlFixtures.acdl(AdlFixtures.adl(tmp.resolve("small/small.adl"), types, groups, clients),
				tmp.resolve("small/small.acdl"));

		// Binary from the small set, descriptor from the full set, target broker TAZip.
		List<DeployerMessage> messages = new BrokerDeployer(AdlFixtures.zipOf(small).toString(), full.toString(), "TAZip",
				AdlFixtures.HOST).deploy();

		// contents gives, in order, the types, groups and clients on TAZip; "admin" shows among
		// the groups though no fixture defines it, and Sample::Ghost is absent.
		assertEquals(List.of(Set.of("Sample::Invoice", "Sample::Order"), Set.of("BillGroup", "OrderGroup", "admin"),
				Set.of("BillClient", "OrderClient")), AdlFixtures.contents("TAZip"));
		List<String> errors = messages.stream().map(Object::toString).filter(m -> m.startsWith("ERROR")).toList();
		// Exactly one ERROR: only the asset missing from the zip fails, and the rest still deploy.
		assertEquals(1, errors.size(), messages.toString());
		assertTrue(errors.get(0).startsWith("ERROR: [BAC.11.1014] Broker Solution Deployment: Deploying asset Sample::Ghost failed."),
				errors.get(0));
	}

	@Test
	void bindsProviderDestinationsInBrokerContextAndRefusesBrokerXml(@TempDir Path tmp) throws Exception {
		Path xml = tmp.resolve("Provider_p.xml");
		// The providerURL names another broker, host and context; the lookup below uses TAXml,
		// localhost and apps/ctx instead.
		Files.writeString(xml, "<Contexts><JndiContext providerURL=\"wmjmsnaming://Old@otherhost:6849/old\" runtimeVersion=\"10.15\">"
				+ "<JMSDestination name=\"queue1\" lookUpName=\"jms/q1\" type=\"Queue\" sharedState=\"true\" sharedStateOrdering=\"0\" priorityOrdering=\"true\"/>"
				+ "<JMSDestination name=\"topic1\" lookUpName=\"jms/t1\" type=\"Topic\" sharedState=\"false\" sharedStateOrdering=\"0\" priorityOrdering=\"true\"/>"
				+ "</JndiContext></Contexts>");
		Path acdl = tmp.resolve("Provider_p.acdl");
		new XMLToACDLCreation(xml.toString(), acdl.toString()).createBrokerACDL();

		BrokerDeployer deployer = new BrokerDeployer(xml.toString(), acdl.toString(), "TAXml", AdlFixtures.HOST);
		// The destinations are expected under this context, as the PROVIDER_URL path below shows.
		deployer.setContext("apps/ctx");
		List<DeployerMessage> messages = deployer.deploy();

		assertTrue(messages.stream().noneMatch(m -> m.toString().startsWith("ERROR")), messages.toString());
		Hashtable<String, String> env = new Hashtable<String, String>();
		// Lookup goes through the webMethods JMS naming factory, with a URL built from broker
		// TAXml, localhost:6849 and the context set above.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.webmethods.jms.naming.WmJmsNamingCtxFactory");
		env.put(Context.PROVIDER_URL, "wmjmsnaming://TAXml@localhost:6849/apps/ctx");
		InitialContext ctx = new InitialContext(env);
		Object queue = ctx.lookup("jms/q1");
		assertTrue(queue instanceof WmQueue);
		assertEquals("queue1", ((WmDestination) queue).getName());
		// sharedState="true" in the XML survives into the bound queue.
		assertTrue(((WmDestination) queue).getSharedState());
		assertTrue(ctx.lookup("jms/t1") instanceof WmTopic);
		ctx.close();

		Path brokerXml = tmp.resolve("Broker_b.xml");
		// A Broker-rooted XML is refused with code 1098 at deploy, even when paired with the valid
		// provider ACDL.
		Files.writeString(brokerXml, "<Broker><ClientGroup name=\"g\"/></Broker>");
		DeployerRuntimeException e = assertThrows(DeployerRuntimeException.class,
				() -> new BrokerDeployer(brokerXml.toString(), acdl.toString(), "TAXml", AdlFixtures.HOST).deploy());
		assertTrue(e.getMessage().startsWith("[BAC.11.1098]"), e.getMessage());
	}
}
