package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;

/**
 * This interface provides the method definitions of creating the ACDL for
 * different Broker objects
 * 
 */

public interface IACDLCreation {

	/**
	 * Creates the ACDL for the given Broker artifacts (input)
	 * 
	 * @throws DeployerRuntimeException
	 */
	public void createBrokerACDL() throws DeployerRuntimeException;

	/**
	 * Sets the build version number into the generated ACDL
	 * 
	 * @param buildNumber
	 */
	public void setBuildNumber(String buildNumber);

	/**
	 * Sets the build timestamp into the generated ACDL
	 * 
	 * @param buildTimestamp
	 */
	public void setBuildTimestamp(String buildTimestamp);
}
