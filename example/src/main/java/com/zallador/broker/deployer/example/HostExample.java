/*
 * Runs one deployment end to end from the command line. It connects a BrokerDeploymentManager to
 * the broker named in the arguments and delivers the ACDL and the binary as the deployment
 * "example". It then checkpoints every asset the ACDL lists, simulates and applies the deployment,
 * and prints each step's messages and the assets the broker reports afterwards. The checkpoint is
 * taken before activation so that it records the broker's state before the deployment changes it.
 * The manager is closed in finally whether or not a step throws.
 */
package com.zallador.broker.deployer.example;

import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.CompositeType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.trans.impl.Artifact;
import com.zallador.broker.deployer.trans.impl.Asset;
import com.zallador.broker.deployer.trans.impl.BrokerDeploymentManager;
import com.zallador.broker.deployer.util.DeployerConstants;
import com.zallador.deployer.common.persistence.DeliveredArtifact;
import com.zallador.deployer.common.persistence.PersistenceManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the deployment host's part for one composite: delivers an ACDL and its binary (.zip or
 * provider .xml) to a broker, checkpoints its assets, simulates and activates the deployment and
 * lists what the broker then holds.
 * <p>
 * Usage: HostExample &lt;acdl&gt; &lt;binary&gt; [broker@host:port] [brokerContext]
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: HostExample <acdl> <binary> [broker@host:port] [brokerContext]");
			System.exit(1);
		}
		String acdl = args[0];
		String binary = args[1];
		// The target defaults to Broker1@localhost:6849; the broker name is the text before the
		// '@', and the rest is the host and an optional port.
		String target = args.length > 2 ? args[2] : "Broker1@localhost:6849";
		String broker = target.substring(0, target.indexOf('@'));
		String hostPort = target.substring(target.indexOf('@') + 1);

		Map<String, String> connProperties = new HashMap<String, String>();
		connProperties.put(DeployerConstants.TARGETBROKER, broker);
		connProperties.put(DeployerConstants.TARGETHOST, hostPort.split(":")[0]);
		// Without a colon, as in "Broker1@myhost", the port falls back to DEFAULTPORT.
		connProperties.put(DeployerConstants.TARGETPORT, hostPort.contains(":") ? hostPort.split(":")[1] : String.valueOf(DeployerConstants.DEFAULTPORT));
		if (args.length > 3) {
			connProperties.put(DeployerConstants.TARGETCONTEXT, args[3]);
		}

		BrokerDeploymentManager manager = new BrokerDeploymentManager(connProperties);
		manager.setPersistenceManager(new PersistenceManager());
		try {
			System.out.println("ping: server version " + manager.ping());

			List<DeliveredArtifact> delivered = new ArrayList<DeliveredArtifact>();
			delivered.add(new DeliveredArtifact(new FileInputStream(acdl), new FileInputStream(binary), null));
			manager.deliverArtifact("example", delivered);
			System.out.println("delivered " + binary);

			// The ACDL is read again here for its composite name and asset names, and each kind of
			// name becomes an Asset of the matching AssetType.
			ACDLReader reader = new ACDLReader(acdl);
			reader.createBrokerDependencyList();
			List<Asset> assets = new ArrayList<Asset>();
			addAssets(assets, reader.getDocumentTypesInACDL(), AssetType.EVENTTYPE);
			addAssets(assets, reader.getClientGroupsInACDL(), AssetType.CLIENTGROUP);
			addAssets(assets, reader.getClientsInACDL(), AssetType.CLIENT);
			addAssets(assets, reader.getJmsDestinationsInACDL(), AssetType.JMSDESTINATION);
			Artifact artifact = new Artifact();
			artifact.setCompositeName(reader.getCompositeName());
			// The binary's extension picks the composite type: a provider .xml is PROVIDER, and
			// anything else, such as a .zip, is BROKER.
			artifact.setCompositeType(binary.endsWith(".xml") ? CompositeType.PROVIDER : CompositeType.BROKER);
			artifact.setAssetList(assets);
			print("checkpoint", manager.createCheckpoint("example-checkpoint", Arrays.asList(artifact)));

			// The first call passes true for the simulation, so its messages are printed before
			// the second call, with false, applies the deployment.
			print("simulate", manager.activateDeployment("example", true));
			print("activate", manager.activateDeployment("example", false));

			// Lists all four asset kinds the checkpoint covered, so the output shows what the
			// broker holds after activation.
			for (Asset asset : manager.listAssets(Arrays.asList(AssetType.CLIENT, AssetType.CLIENTGROUP, AssetType.EVENTTYPE, AssetType.JMSDESTINATION))) {
				System.out.println("asset: " + asset.getId() + " (" + asset.getType().getType() + ")");
			}
		} finally {
			manager.close();
		}
	}

	private static void addAssets(List<Asset> assets, String[] names, AssetType type) {
		// A kind for which the reader returns null adds nothing instead of failing.
		if (names != null) {
			for (String name : names) {
				assets.add(new Asset(name, type));
			}
		}
	}

	private static void print(String step, List<DeployerMessage> messages) {
		for (DeployerMessage message : messages) {
			// Each message is prefixed with its step name, so the output of checkpoint, simulate
			// and activate stays apart.
			System.out.println(step + ": " + message);
		}
	}
}
