package com.zallador.broker.deployer;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerException;

import com.zallador.broker.deployer.impl.ADLToACDLCreation;
import com.zallador.broker.deployer.impl.BrokerDeployer;
import com.webmethods.deployer.common.acdl.AcdlAsset;
import com.webmethods.deployer.common.acdl.AcdlAssetDependency;
import com.webmethods.deployer.common.acdl.AcdlManager;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Shared test input: ADL text in the stand-in's format (single quotes stand for double quotes),
 * ACDLs built by the program, a deployment through BrokerDeployer, and a look at a stand-in broker.
 */
public final class AdlFixtures {

	public static final String HOST = "localhost:6849";

	private AdlFixtures() {
	}

	public static String type(String name) {
		return "{'type_def':{'type_name':'" + name + "'}}";
	}

	/** A client group publishing and subscribing the given document types. */
	public static String group(String name, String... types) {
		String list = types.length == 0 ? "" : "'" + String.join("','", types) + "'";
		return "{'client_group_info':{'name':'" + name + "'},'can_publish':[" + list + "],'can_subscribe':[" + list + "]}";
	}

	public static String client(String id, String group) {
		return "{'client_info':{'client_id':'" + id + "','client_group':'" + group + "','client_storage':'Persistent'}}";
	}

	public static Path adl(Path file, String types, String groups, String clients) throws Exception {
		Files.createDirectories(file.getParent());
		String json = "{'event_types':[" + types + "],'client_groups':[" + groups + "],'clients':[" + clients + "]}";
		Files.writeString(file, "ADL version 1\n" + json.replace('\'', '"'));
		return file;
	}

	/** Builds the ACDL, and the zip beside it, from an ADL file. */
	public static Path acdl(Path adl, Path acdl) throws Exception {
		new ADLToACDLCreation(adl.toString(), acdl.toString()).createBrokerACDL();
		return acdl;
	}

	public static Path zipOf(Path acdl) {
		return acdl.resolveSibling(acdl.getFileName().toString().replace(".acdl", ".zip"));
	}

	/** ADL -> ACDL and zip -> BrokerDeployer on the broker. */
	public static List<DeployerMessage> deploy(Path adl, String broker) throws Exception {
		Path acdl = acdl(adl, adl.resolveSibling(broker + ".acdl"));
		return new BrokerDeployer(zipOf(acdl).toString(), acdl.toString(), broker, HOST).deploy();
	}

	/** Asset name -> its dependencies, in ACDL order. */
	public static Map<String, List<String>> assets(Path acdl) throws Exception {
		Map<String, List<String>> assets = new LinkedHashMap<String, List<String>>();
		try (InputStream in = Files.newInputStream(acdl)) {
			for (AcdlAsset asset : new AcdlManager().loadFromInputStream(in).getAssets()) {
				List<String> deps = new ArrayList<String>();
				for (AcdlAssetDependency dep : asset.getDependencies()) {
					deps.add(dep.getDependency());
				}
				assets.put(asset.getName(), deps);
			}
		}
		return assets;
	}

	/** Sorted document types, client groups and clients (without this look's own client) of a broker. */
	public static List<TreeSet<String>> contents(String broker) throws BrokerException {
		String id = "look" + UUID.randomUUID();
		BrokerAdminClient bac = BrokerAdminClient.newOrReconnectAdmin(HOST, broker, id, "admin", "test", null);
		try {
			TreeSet<String> clients = new TreeSet<String>(Arrays.asList(bac.getClientIds()));
			clients.remove(id);
			return List.of(new TreeSet<String>(Arrays.asList(bac.getEventTypeNames())),
					new TreeSet<String>(Arrays.asList(bac.getClientGroupNames())), clients);
		} finally {
			bac.disconnect();
		}
	}
}
