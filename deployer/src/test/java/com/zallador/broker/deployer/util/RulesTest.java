/*
 * Pins down the rules of small deployer helpers: how FilesUtil numbers asset files and keeps that
 * numbering in Broker/files.txt, how Util splits asset ids and scales timeouts, and how
 * ACDLResources formats numbered messages. In the FilesUtil test, two instances run one after the
 * other over one temporary root, so the second reads what the first wrote when closed.
 */
package com.zallador.broker.deployer.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

	@Test
	void filesUtilNumbersAssetsAndReusesFilesTxt(@TempDir Path tmp) throws Exception {
		FilesUtil files = new FilesUtil(tmp.toString());
		// One counter is shared across types: client a takes 1 and event type a takes 2, and
		// asking again returns the number already given.
		assertEquals("1.adl", files.getFileName(AssetType.CLIENT, "a"));
		assertEquals("2.adl", files.getFileName(AssetType.EVENTTYPE, "a"));
		assertEquals("1.adl", files.getFileName(AssetType.CLIENT, "a"));
		// getFileNameOnly looks up without assigning, so an unknown asset gives null.
		assertNull(files.getFileNameOnly(AssetType.CLIENTGROUP, "a"));
		files.close();
		// close writes the mapping under the Broker subfolder, and after that the instance refuses
		// to hand out new names.
		assertTrue(Files.exists(tmp.resolve("Broker/files.txt")));
		assertThrows(DeployerRuntimeException.class, () -> files.getFileName(AssetType.CLIENT, "b"));

		// Built from a File this time, it reloads files.txt: event type a keeps 2 and the next new
		// asset gets 3, after the highest stored number.
		FilesUtil again = new FilesUtil(tmp.toFile());
		assertEquals("2.adl", again.getFileNameOnly(AssetType.EVENTTYPE, "a"));
		assertEquals("3.adl", again.getFileName(AssetType.CLIENTGROUP, "g"));
		assertEquals(tmp.resolve("Broker/1.adl").toFile(), again.getFile(AssetType.CLIENT, "a"));
		assertEquals(List.of("a"), iterate(again, AssetType.CLIENT));
		again.close();
	}

	private static List<String> iterate(FilesUtil files, AssetType type) {
		List<String> names = new ArrayList<String>();
		files.getAssetNames(type).forEachRemaining(names::add);
		return names;
	}

	@Test
	void parseAssetIdSplitsAtFirstColon() throws Exception {
		// Splits at the first colon only, so the name part may itself contain colons.
		assertArrayEquals(new String[] { "ClientGroup", "a:b" }, Util.parseAssetId("ClientGroup:a:b"));
		for (String bad : new String[] { "NoColon", "Client:" }) {
			DeployerRuntimeException e = assertThrows(DeployerRuntimeException.class, () -> Util.parseAssetId(bad));
			assertEquals("[BAC.11.1089] Broker Solution Deployment: Invalid asset id " + bad + " ", e.getMessage());
		}
		// A well-formed id with an unknown type prefix fails on the type instead, with number
		// 1068.
		DeployerRuntimeException e = assertThrows(DeployerRuntimeException.class, () -> Util.parseAssetId("Bogus:x"));
		assertTrue(e.getMessage().startsWith("[BAC.11.1068]"), e.getMessage());
	}

	@Test
	void timeoutGrowsByAMinuteForEachStartedThousandAssets() {
		// One minute per started thousand assets: 1000 gives 60000, 1001 gives two minutes, and
		// both 2500 and 3000 give three.
		assertEquals(60000, Util.getTimeout(1000));
		assertEquals(120000, Util.getTimeout(1001));
		assertEquals(180000, Util.getTimeout(2500));
		assertEquals(180000, Util.getTimeout(3000));
	}

	@Test
	void messagesAreFormattedWithProductAndNumber() throws Exception {
		assertEquals("[BAC.11.1014] Broker Solution Deployment: Deploying asset A failed. Reason:why",
				ACDLResources.getMessage("11", "1014", new String[] { "A", "why" }));
		assertEquals("[BAC.11.1068] Broker Solution Deployment: Invalid asset type X encountered.",
				ACDLResources.getMessage("11", "1068", "X"));
		// An unknown number gives "?" as the text, and an unknown product "77" gives "?" as the
		// product name.
		assertEquals("[BAC.11.9999] Broker Solution Deployment: ?", ACDLResources.getMessage("11", "9999"));
		assertEquals("[BAC.77.1042] ?: Broker Name is required.", ACDLResources.getMessage("77", "1042"));
		// An exception built from a product and a number carries the same text getMessage formats.
		assertEquals(ACDLResources.getMessage("11", "1042"), new DeployerRuntimeException("11", "1042").getMessage());
	}
}
