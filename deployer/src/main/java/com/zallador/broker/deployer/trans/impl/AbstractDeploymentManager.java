package com.zallador.broker.deployer.trans.impl;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerException;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.trans.IDeploymentManager;
import com.zallador.broker.deployer.util.Util;
import com.zallador.deployer.common.persistence.CheckpointedArtifact;
import com.zallador.deployer.common.persistence.DeliveredArtifact;
import com.zallador.deployer.common.persistence.PersistenceException;
import com.zallador.deployer.common.persistence.PersistenceManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 
 * Implementation of IDeploymentManager
 */

public abstract class AbstractDeploymentManager implements IDeploymentManager {

	protected PersistenceManager _persistenceMgr;
	protected Map<String, String> _connProperties;
	/**
	 * Built lazily by the delete methods and set back to null by close(), so each delete call
	 * opens a new admin client.
	 */
	protected BrokerAdminClient _bac = null;

	/**
	 * Creates an instance of AbstractDeploymentManager
	 * 
	 * @param connProperties
	 *            connection parameters required to connect to the Broker
	 */

	public AbstractDeploymentManager(Map<String, String> connProperties) {
		_connProperties = connProperties;
	}

	/**
	 * Must be set before a delete or lookup; otherwise those calls fail with code "1040".
	 */
	public void setPersistenceManager(PersistenceManager persistenceManager) {
		_persistenceMgr = persistenceManager;
	}

	/**
	 * Deletes record of the checkpointed artifacts from the deployer's local
	 * repository
	 * 
	 * @param checkpointId
	 *            id of the local persistent set of checkpointed artifacts
	 * @throws DeployerRuntimeException
	 *             if anything goes wrong in deleting the checkpoint details
	 *             from the local repository
	 */
	@Override
	public void deleteCheckpoint(String checkpointId)
			throws DeployerRuntimeException {
		// A null or blank id is rejected before any Broker connection is opened.
		if (checkpointId == null || checkpointId.trim().isEmpty()) {
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_INVALID_CHECKPOINTID);
		}
		// Obtained outside the try, so if this call fails the finally close() does not run.
		_bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;

		try {
			if (_persistenceMgr == null) {
				throw new DeployerRuntimeException(
						ACDLResources.ACDL,
						ACDLResources.ERROR_PERSISTENCE_MANAGER_NOT_SET);
			}
			// "ALL" skips loading and closing individual artifacts and is passed straight to the
			// delete call.
			if (!"ALL".equals(checkpointId)) {
				List<CheckpointedArtifact> artifacts = _persistenceMgr
						.retrieveCheckpointedArtifacts(checkpointId);

				if (artifacts != null && artifacts.size() > 0) {
					for (CheckpointedArtifact artifact : artifacts) {
						// Missing artifacts are not closed. An IOException on close is printed and
						// the loop goes on, so the records are still deleted.
						if (!artifact.isMissingArtifact()) {
							try {
								artifact.getArtifactBinary().close();
							} catch (IOException e) {
								// ignore it
								e.printStackTrace();
							}
						}

					}
				}
			}
			// Runs only after the artifact streams have been closed.
			_persistenceMgr.deleteCheckpointedArtifacts(checkpointId);

		} catch (PersistenceException e) {
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_PERSISTENCE_EXCP,
					e.getLocalizedMessage());
		} finally {
			close();
		}
	}

	/**
	 * Deletes record of the delivered artifacts from the deployer's local
	 * repository
	 * 
	 * @param deploymentId
	 *            id of the local persistent set of delivered artifacts
	 * @throws DeployerRuntimeException
	 *             if anything goes wrong in deleting the delivered artifact
	 *             details from the local repository
	 */
	@Override
	public void deleteDeliveredArtifact(String deploymentId)
			throws DeployerRuntimeException {
		if (deploymentId == null || deploymentId.trim().isEmpty()) {
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_INVALID_DELIVERID);
		}
		_bac = _bac == null ? Util.getAdminClient(_connProperties) : _bac;

		try {
			if (_persistenceMgr == null) {
				throw new DeployerRuntimeException(
						ACDLResources.ACDL,
						ACDLResources.ERROR_PERSISTENCE_MANAGER_NOT_SET);
			}
			if (!"ALL".equals(deploymentId)) {
				List<DeliveredArtifact> artifacts = _persistenceMgr
						.retrieveDeliveredArtifacts(deploymentId);

				if (artifacts != null && artifacts.size() > 0) {
					for (DeliveredArtifact artifact : artifacts) {
						try {
							// The two streams are closed separately, so an IOException on the ACDL
							// still lets the binary be closed.
							artifact.getACDL().close();
						} catch (IOException e) {
						}

						try {
							artifact.getArtifactBinary().close();
						} catch (IOException e) {
						}
					}
				}
			}
			_persistenceMgr.deleteDeliveredArtifacts(deploymentId);

		} catch (PersistenceException e) {
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_PERSISTENCE_EXCP,
					e.getLocalizedMessage());
		} finally {
			close();
		}
	}
	
	/**
	 * Closes the connection to the Broker
	 * 
	 */
	public void close() {
		try {
			// A BrokerException from disconnect is swallowed. _bac is still cleared, so the next
			// call builds a fresh client.
			if (_bac != null && _bac.isConnected()) {
				_bac.disconnect();
			}
		} catch (BrokerException e) {
			// ignore the exception
			e.printStackTrace();
		}
		_bac = null;
	}

	/**
	 * Returns set of checkpointed artifacts
	 * 
	 * @param checkpointId
	 *            Id of set of checkpointed artifacts
	 * @return a list of CheckpointedArtifact instances
	 * @throws DeployerRuntimeException
	 * 
	 */
	protected List<CheckpointedArtifact> getCheckpointedArtifacts(
			String checkpointId) throws DeployerRuntimeException {
		// Needs no Broker connection. Returns whatever the persistence layer gives back, which may
		// be null.
		List<CheckpointedArtifact> checkpointedArtifacts = null;
		try {
			if (_persistenceMgr == null) {
				throw new DeployerRuntimeException(
						ACDLResources.ACDL,
						ACDLResources.ERROR_PERSISTENCE_MANAGER_NOT_SET);
			}
			checkpointedArtifacts = _persistenceMgr
					.retrieveCheckpointedArtifacts(checkpointId);
		} catch (PersistenceException e) {
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_PERSISTENCE_EXCP,
					e.getLocalizedMessage());
		}
		return checkpointedArtifacts;
	}

}
