package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;

/*
* This class represents the logical Type of the Broker Composite
*
*/
public enum CompositeType {
	/**
	 * PROVIDER is spelled "JNDIProvider"; getCompositeType accepts only these exact strings.
	 */
	BROKER("Broker"), PROVIDER("JNDIProvider");

	/**
	 * Logical Type describing the Composite.
	 */
	private String _type;

	/**
	 * Constructor to initialize the type
	 */
	CompositeType(String type) {
		_type = type;
	}

	/**
	 * Getter for the Composite Type.
	 * 
	 * @return string representation of the Composite type.
	 */
	public String getType() {
		return _type;
	}
	
	/**
	 * Retrieves the instance of CompositeType enumeration that corresponds to the string passed in
	 * @param enumString encodes the enumeration of interest
	 * @throws DeployerRuntimeException when the input string does not correspond to any of the types as defined in the enumeration.
	 * @return the CompositeType instance.
	 */
	public static CompositeType getCompositeType(String enumString) throws DeployerRuntimeException {
		CompositeType compositeType = null;
		
		// Matching is exact and case-sensitive. Null or any other string throws
		// DeployerRuntimeException with ERROR_INVALID_COMPOSITETYPE.
		if ("Broker".equals(enumString))
			compositeType = BROKER;
		else if ("JNDIProvider".equals(enumString))
			compositeType = PROVIDER;
		else
				throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_COMPOSITETYPE, enumString);
		
		return compositeType;
	}
}
