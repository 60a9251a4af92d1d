package com.zallador.broker.deployer.trans;

import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.ACDLReader;
import com.zallador.broker.deployer.trans.impl.Artifact;
import com.zallador.broker.deployer.trans.impl.Asset;
import com.zallador.deployer.common.persistence.CheckpointedArtifact;

import java.util.List;

/**
 * Asset-level deployment operations. A checkpoint is created from transient artifacts, but
 * activation takes the checkpointed artifacts themselves rather than an ID. Deployment can be
 * simulated from an ACDL reader to verify it, and assets can be deleted, listed by type or
 * searched for references. Outcomes come back as DeployerMessage lists, and failures throw
 * DeployerRuntimeException.
 */
public interface IAssetCheckpointManager
{

	/**
	 * Creates a new checkpoint with temporary assets
	 * 
	 * @param checkpointID
	 * @param transientArtifacts
	 * @return List of deployer messages signifying the status of the artifact
	 * @throws DeployerRuntimeException
	 */

	public List<DeployerMessage> createCheckpoint(String checkpointID, List<Artifact> transientArtifacts)
			throws DeployerRuntimeException;

	/**
	 * Activates a checkpoint by checkpointed artifacts
	 * 
	 * @param checkpointedArtifact
	 * @return List of deployer messages signifying the status of the artifact
	 * @throws DeployerRuntimeException
	 */

	public List<DeployerMessage> activateCheckpoint(List<CheckpointedArtifact> checkpointedArtifact)
			throws DeployerRuntimeException;

	/**
	 * Simulates the deployment of all Assets in the ACDLReader for verification before deploying the actual assets.
	 * 
	 * @param acdlReader
	 *            the ACDL reader that contains the provider and consumer info.
	 * @throws DeployerRuntimeException
	 */
	public List<DeployerMessage> simulateAssetDeployment(ACDLReader acdlReader) throws DeployerRuntimeException;

	/**
	 * Closes Asset Checkpoint Manager
	 */

	public void close();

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
	 * Gets the list references of assets
	 * 
	 * @param transients
	 * @return List of referenced assets
	 * @throws DeployerRuntimeException
	 */
	public List<Asset> getAssetReferences(List<Asset> transients) throws DeployerRuntimeException;

}
