package com.zallador.broker.deployer.trans;

import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.trans.impl.Artifact;
import com.zallador.broker.deployer.trans.impl.Asset;
import com.zallador.deployer.common.persistence.DeliveredArtifact;

import java.util.List;

/**
 * Deployment operations addressed by name. Checkpoints are created, activated and deleted through
 * a checkpoint ID, while delivered artifacts are stored and deleted under a service name and then
 * activated through activateDeployment, optionally with forceReplace. Ping checks that the service
 * responds, verifyAssets returns a list of assets, and the asset list, delete and reference
 * methods match those of IAssetCheckpointManager.
 */
public interface IDeploymentManager
{

	/**
	 * Creates a new checkpoint with add and remove artifacts
	 * 
	 * @param checkpointID
	 * @param artifacts
	 * @return List of deployer messages signifying the status of the artifact
	 * @throws DeployerRuntimeException
	 */

	public List<DeployerMessage> createCheckpoint(String checkpointID, List<Artifact> artifacts)
			throws DeployerRuntimeException;

	/**
	 * Deletes a checkpoint
	 * 
	 * @param checkpointID
	 * @throws DeployerRuntimeException
	 */

	public void deleteCheckpoint(String checkpointID) throws DeployerRuntimeException;

	/**
	 * Activates a previously created checkpoint
	 * 
	 * @param checkpointID
	 * @return List of deployer messages signifying the status of the artifact
	 * @throws DeployerRuntimeException
	 */

	public List<DeployerMessage> activateCheckpoint(String checkpointID) throws DeployerRuntimeException;

	/**
	 * Delivers the artifacts
	 * 
	 * @param catServiceName
	 * @param artifacts
	 * @throws DeployerRuntimeException
	 */
	public void deliverArtifact(String catServiceName, List<DeliveredArtifact> artifacts) throws DeployerRuntimeException;

	/**
	 * Deletes the delivered artifacts
	 * 
	 * @param catServiceName
	 * @throws DeployerRuntimeException
	 */
	public void deleteDeliveredArtifact(String catServiceName) throws DeployerRuntimeException;

	/**
	 * Deploys delivered artifacts by using the deliveryServiceName and forceReplace tag.
	 * 
	 * @param deliveryServiceName
	 * @param forceReplace
	 * @return List of deployer messages signifying the status of the artifact
	 * @throws DeployerRuntimeException
	 */
	public List<DeployerMessage> activateDeployment(String deliveryServiceName, boolean forceReplace)
			throws DeployerRuntimeException;

	/**
	 * Pings to check whether the service is alive.
	 * 
	 * @return the ping response
	 * @throws DeployerRuntimeException
	 */
	public String ping() throws DeployerRuntimeException;

	/**
	 * Verifies for each individual assets.
	 * 
	 * @param assetsToVerify
	 * @throws DeployerRuntimeException
	 */
	public List<Asset> verifyAssets(List<Asset> assetsToVerify) throws DeployerRuntimeException;

	/**
	 * Deletes the assets
	 * 
	 * @param transients
	 *            the assets to be deleted
	 * @return List of deployer messages
	 * @throws DeployerRuntimeException
	 */
	public List<DeployerMessage> deleteAssets(List<Asset> transients) throws DeployerRuntimeException;

	/**
	 * Lists the assets
	 * 
	 * @param transients
	 *            the asset types to list
	 * @return List of assets
	 * @throws DeployerRuntimeException
	 */
	public List<Asset> listAssets(List<AssetType> transients) throws DeployerRuntimeException;

	/**
	 * Get List of references for assets
	 * 
	 * @param transients
	 * @return List of referenced assets
	 * @throws DeployerRuntimeException
	 */
	public List<Asset> getAssetReferences(List<Asset> transients) throws DeployerRuntimeException;

}
