/*
 * Holds the persistence manager and connection property map that concrete asset checkpoint
 * managers share, and gives them a check on the target server's version before work begins. The
 * check reads host and port from the map, builds a connection descriptor from the SSL and
 * basic-auth entries, and asks Util whether the server passes. Every failure surfaces as a
 * DeployerRuntimeException.
 */
package com.zallador.broker.deployer.trans.impl;

import COM.activesw.api.client.BrokerConnectionDescriptor;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.trans.IAssetCheckpointManager;
import com.zallador.broker.deployer.util.Util;
import com.zallador.deployer.common.persistence.PersistenceManager;

import java.util.Map;

/**
 * 
 * Abstract class for asset Checkpointing
 *
 */

public abstract class AbstractAssetCheckpointManager implements
		IAssetCheckpointManager {

	/**
	 * Stored as given, and nothing here checks it for null.
	 */
	protected PersistenceManager _persistenceMgr;
	protected Map<String, String> _connProperties;

	/**
	 * Creates an instance of AbstractAssetCheckpointManager
	 * 
	 * @param persistenceMgr
	 *            the PersistenceManager instance to which the checkpointed
	 *            information has to be persisted
	 * @param connProperties
	 *            connection parameters required to connect to the target
	 *            server
	 */

	public AbstractAssetCheckpointManager(
			PersistenceManager persistenceMgr,
			Map<String, String> connProperties) {
		_persistenceMgr = persistenceMgr;
		_connProperties = connProperties;		
	}

	/**
	 * Ensures the target server is of version 8.2 or greater
	 * 
	 * @throws DeployerRuntimeException
	 */
	protected void checkServerVersion() throws DeployerRuntimeException {

		// Host and port must both be present, and a null for either throws before any connection
		// is tried; an empty string still passes.
		String targetHost = _connProperties.get("host");
		String targetPort = _connProperties
				.get("port");

		if (targetHost == null)
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_MISSING_SERVER);
		if (targetPort == null)
			throw new DeployerRuntimeException(
					ACDLResources.ACDL,
					ACDLResources.ERROR_MISSING_PORT);

		try {
			// Absent SSL or auth keys go to Util as null; a missing SSLEncrypted key gives
			// Boolean.valueOf(null), which is false.
			BrokerConnectionDescriptor desc = Util
					.getConnectionDescriptor(
							_connProperties
									.get("SSL_DeployerKeystore_1"),
							_connProperties
									.get("SSL_Password_KeystorePassword_3"),
							_connProperties
									.get("SSL_DeployerTruststore_4"),
							Boolean.valueOf(_connProperties
									.get("SSLEncrypted")),
							_connProperties
									.get("BasicAuth_Username"),
							_connProperties
									.get("BasicAuth_Password"));
			boolean is82Server = Util.is82VersionOrGreaterServer(
					Util.makeServerName(targetHost, targetPort), desc);
			if (!is82Server) {
				DeployerRuntimeException deployerExc = new DeployerRuntimeException(
						ACDLResources.ACDL,
						ACDLResources.ERROR_VERSION_MISMATCH,
						new String[] { Util.makeServerName(targetHost, targetPort) });

				throw deployerExc;
			}

		} catch (DeployerRuntimeException e) {
			// Rethrown as is, so mismatch errors are not rewrapped by the generic catch below.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as a connection error, is wrapped so callers handle one
			// exception type.
			throw new DeployerRuntimeException(e);
		}

	}

}
