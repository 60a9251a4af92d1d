package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;

/*
* This class represents the logical Types of assets in the Broker.
*
*/
public enum AssetType {
	/**
	 * These strings are the names that getAssetType accepts. EVENTTYPE is spelled "DocumentType",
	 * not "EventType".
	 */
	SERVER("Server"), BROKER("Broker"), CLIENTGROUP("ClientGroup"), CLIENT("Client"), EVENTTYPE(
			"DocumentType"), JMSDESTINATION("JMSDestination"), JNDICONTEXT("JndiContext");

	/**
	 * Logical Type describing the asset.
	 */
	private String _type;

	/**
	 * Constructor to initialize the type
	 */
	AssetType(String type) {
		_type = type;
	}

	/**
	 * Getter for the Asset Type.
	 * 
	 * @return string representation of the asset type.
	 */
	public String getType() {
		return _type;
	}
	
	/**
	 * Retrieves the instance of AssetType that corresponds to the string passed in as input.
	 * @param enumString encodes the asset type of interest.
	 * @throws DeployerRuntimeException when the input string is bad and does not correspond to any asset type as defined in the enumeration.
	 * @return the instance of AssetType enumeration.
	 */
	public static AssetType getAssetType(String enumString) throws DeployerRuntimeException {
		AssetType assetType = null;
	
		// Matching is exact and case-sensitive. A null input matches nothing and throws like any
		// unknown string. Each literal must equal that constant's type string, or
		// getAssetType(x.getType()) no longer returns x.
		if ("ClientGroup".equals(enumString))
			assetType = CLIENTGROUP;
		else if ("Client".equals(enumString))
			assetType = CLIENT;
		else if ("DocumentType".equals(enumString))
			assetType = EVENTTYPE;
		else if ("JMSDestination".equals(enumString))
			assetType = JMSDESTINATION;
		else if ("JndiContext".equals(enumString))
			assetType = JNDICONTEXT;
		else if ("Broker".equals(enumString))
			assetType = BROKER;
		else if ("Server".equals(enumString))
			assetType = SERVER;
		else
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETTYPE,
					enumString);
	
		return assetType;
	}

}
