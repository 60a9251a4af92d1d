/*
 * Runs the ACDL build end to end on a source folder that holds an ADL and a provider XML file,
 * then reads back what it wrote. The ADL comes from AdlFixtures, the build goes through
 * BrokerACDLCreation.main with source, output and version options, and the ACDLs are parsed with
 * AdlFixtures.assets. It also checks that an unknown option is rejected and that an ADL named
 * without a folder gets its zip in the working directory.
 */
package com.zallador.broker.deployer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.broker.deployer.impl.ADLToACDLCreation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrokerACDLCreationTest {

	@Test
	void createsAcdlAndZipForAdlAndAcdlAndCopyForProviderFile(@TempDir Path tmp) throws Exception {
		Path in = tmp.resolve("src/Broker");
		// The ADL mixes ordinary entries with a system-defined type, a system-defined group with a
		// persistent client, and a volatile client, so the checks below can show which kinds
		// become assets.
		AdlFixtures.adl(in.resolve("orders.adl"),
				AdlFixtures.type("Sample::Order") + ",{'type_def':{'type_name':'Sys::Event','is_system_defined':true}}",
				AdlFixtures.group("OrderGroup", "Sample::Order", "Sys::Event")
						+ ",{'client_group_info':{'name':'SysGroup','is_system_defined':true}}",
				AdlFixtures.client("OrderClient", "OrderGroup") + "," + AdlFixtures.client("SysClient", "SysGroup")
						+ ",{'client_info':{'client_id':'TempClient','client_group':'OrderGroup','client_storage':'Volatile'}}");
		// The provider XML holds one JMS destination, and its lookUpName "q1" is expected to
		// become the asset "JMSDestination:q1".
		byte[] xml = ("<Contexts><JndiContext providerURL=\"wmjmsnaming://B1@localhost:6849/ctx\" runtimeVersion=\"10.15\">"
				+ "<JMSDestination name=\"queue1\" lookUpName=\"q1\" type=\"Queue\" sharedState=\"false\" sharedStateOrdering=\"0\""
				+ " priorityOrdering=\"true\"/></JndiContext></Contexts>").getBytes();
		Files.write(in.resolve("Provider_pxml.xml"), xml);

		BrokerACDLCreation.main(new String[] { "-build.source.dir", in.toString(), "-build.output.dir",
				tmp.resolve("acdl-out").toString(), "-build.version", "7.7.7" });

		// The results are expected in a Broker folder under the output directory, beside copies of
		// the source files.
		Path out = tmp.resolve("acdl-out/Broker");
		Map<String, List<String>> assets = AdlFixtures.assets(out.resolve("orders.acdl"));
		assertEquals(List.of(), assets.get("DocumentType:Sample::Order"));
		// A dependency is written as "Broker:" plus the asset name. OrderGroup names both types
		// but depends only on Sample::Order, because the system-defined Sys::Event is not an
		// asset.
		assertEquals(List.of("Broker:DocumentType:Sample::Order"), assets.get("ClientGroup:OrderGroup"));
		assertEquals(List.of("Broker:ClientGroup:OrderGroup"), assets.get("Client:OrderClient"));
		// SysClient stays as an asset, but its system-defined group is not listed as a dependency.
		assertEquals(List.of(), assets.get("Client:SysClient"));
		assertFalse(assets.containsKey("DocumentType:Sys::Event"));
		assertFalse(assets.containsKey("Client:TempClient"));
		try (ZipFile zip = new ZipFile(out.resolve("orders.zip").toFile())) {
			StringBuilder all = new StringBuilder();
			// The text of every file entry is joined, so a client id can be found whichever entry
			// holds it.
			zip.stream().filter(e -> !e.isDirectory()).forEach(e -> {
				try {
					all.append(new String(zip.getInputStream(e).readAllBytes()));
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			});
			assertTrue(all.indexOf("OrderClient") >= 0);
			assertFalse(all.indexOf("TempClient") >= 0);
		}

		assertEquals(List.of("JMSDestination:q1"), List.copyOf(AdlFixtures.assets(out.resolve("Provider_pxml.acdl")).keySet()));
		assertArrayEquals(xml, Files.readAllBytes(out.resolve("Provider_pxml.xml")));
		for (String acdl : List.of("orders.acdl", "Provider_pxml.acdl")) {
			// Spaces are removed first, so the check holds however the JSON is spaced.
			assertTrue(Files.readString(out.resolve(acdl)).replace(" ", "").contains("\"build.version\":\"7.7.7\""), acdl);
		}

		assertThrows(IllegalArgumentException.class, () -> BrokerACDLCreation.main(new String[] { "-bogus" }));

		// An ADL named without a folder, in the working directory, gets its zip there too.
		try {
			// The finally block deletes the three files so that the working directory is left as
			// it was.
			Files.copy(in.resolve("orders.adl"), Path.of("bare_orders.adl"));
			new ADLToACDLCreation("bare_orders.adl", "bare_orders.acdl").createBrokerACDL();
			assertTrue(Files.size(Path.of("bare_orders.zip")) > 0);
		} finally {
			for (String name : List.of("bare_orders.adl", "bare_orders.acdl", "bare_orders.zip")) {
				Files.deleteIfExists(Path.of(name));
			}
		}
	}
}
