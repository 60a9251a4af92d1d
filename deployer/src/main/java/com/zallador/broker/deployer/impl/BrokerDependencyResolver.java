/*
 * Walks the requested clients, client groups and document types over one admin client connection
 * and collects them, with everything they pull in, into a CompleteSet. Clients expand to their
 * client group, and client groups expand to the document types in their four permission lists.
 * Each document type is looked up to check that it exists and whether it is system-defined. Both
 * private helpers share the connection that createCompleteSet opens, and the finally block
 * disconnects it whether the walk succeeds or fails.
 */
package com.zallador.broker.deployer.impl;

import COM.activesw.api.client.BrokerAdminClient;
import COM.activesw.api.client.BrokerAdminTypeDef;
import COM.activesw.api.client.BrokerClientGroupInfo;
import COM.activesw.api.client.BrokerCompleteClientGroup;
import COM.activesw.api.client.BrokerException;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.IDependencyResolver;
import com.zallador.broker.deployer.exception.DeployerException;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.util.Util;

import java.util.Map;

/**
 * Completes a selection of broker assets with what they need on the target broker: a client its
 * client group, a client group the document types it may publish, subscribe, log-publish and
 * log-acknowledge. System-defined client groups and document types are left out.
 */
public class BrokerDependencyResolver implements IDependencyResolver {

	/**
	 * Kept by reference and passed to Util.getAdminClient on every createCompleteSet call, so each
	 * call opens its own connection.
	 */
	private Map<String, String> _connProperties;

	/**
	 * @param connProperties the connection properties, as for BrokerDeploymentManager
	 */
	public BrokerDependencyResolver(Map<String, String> connProperties) {
		_connProperties = connProperties;
	}

	/**
	 * Null arguments count as none. An unknown name or a broker failure throws 1001.
	 */
	@Override
	public CompleteSet createCompleteSet(String[] documentTypes, String[] clientGroups, String[] clients) throws DeployerException {
		CompleteSet completeSet = new CompleteSet();
		// Declared outside the try so the finally block can disconnect it. It stays null when
		// getAdminClient itself throws, and that DeployerRuntimeException is rethrown by the
		// second catch.
		BrokerAdminClient bac = null;
		try {
			bac = Util.getAdminClient(_connProperties);
			if (clients != null) {
				for (String client : clients) {
					completeSet.addToClients(client);
					// The group name comes from the client's info record on the broker. If
					// addClientGroup skips that group as system-defined, the client is still kept.
					addClientGroup(bac, bac.getClientInfoById(client).client_group, completeSet);
				}
			}
			if (clientGroups != null) {
				for (String clientGroup : clientGroups) {
					addClientGroup(bac, clientGroup, completeSet);
				}
			}
			if (documentTypes != null) {
				for (String documentType : documentTypes) {
					addDocumentType(bac, documentType, completeSet);
				}
			}
		} catch (BrokerException e) {
			// Only the localized message is carried into the DeployerException, because the
			// BrokerException is not passed to its constructor.
			throw new DeployerException(ACDLResources.ACDL, ACDLResources.ERROR_ACDL_DEPENDENCY_LIST, new String[] { e.getLocalizedMessage() });
		} catch (DeployerRuntimeException e) {
			throw new DeployerException(ACDLResources.ACDL, ACDLResources.ERROR_ACDL_DEPENDENCY_LIST, new String[] { e.getLocalizedMessage() });
		} finally {
			if (bac != null) {
				try {
					bac.disconnect();
				} catch (BrokerException e) {
					// A failed disconnect is only printed, so it never replaces the returned set
					// or an exception already on its way out.
					e.printStackTrace();
				}
			}
		}
		return completeSet;
	}

	private void addClientGroup(BrokerAdminClient bac, String name, CompleteSet completeSet) throws BrokerException, DeployerException {
		BrokerClientGroupInfo info = bac.getClientGroupInfo(name);
		// Stopping here means neither the group nor any document type it grants is added.
		if (info.is_system_defined) {
			return;
		}
		completeSet.addToClientGroups(name);
		BrokerCompleteClientGroup group = new BrokerCompleteClientGroup(info);
		group.refresh(bac);
		// The lists are walked in the order publish, subscribe, log-publish, log-acknowledge, and
		// a null list is skipped. A type that appears in several lists is passed to
		// addDocumentType once per list.
		String[][] permissions = { group.can_publish, group.can_subscribe, group.log_publish, group.log_acknowledge };
		for (String[] documentTypes : permissions) {
			if (documentTypes != null) {
				for (String documentType : documentTypes) {
					addDocumentType(bac, documentType, completeSet);
				}
			}
		}
	}

	private void addDocumentType(BrokerAdminClient bac, String name, CompleteSet completeSet) throws BrokerException, DeployerException {
		// Looks up a single name, so only slot 0 is read. A null entry there counts as an unknown
		// type and becomes a DeployerException whose parameter is "DocumentType:" plus the name.
		BrokerAdminTypeDef typeDef = bac.getEventAdminTypeDefs(new String[] { name })[0];
		if (typeDef == null) {
			throw new DeployerException(ACDLResources.ACDL, ACDLResources.ERROR_ACDL_DEPENDENCY_LIST, new String[] { "DocumentType:" + name });
		}
		// A system-defined type passes the existence check but is left out of the set.
		if (!typeDef.isSystemDefined()) {
			completeSet.addToDocumentTypes(name);
		}
	}
}
