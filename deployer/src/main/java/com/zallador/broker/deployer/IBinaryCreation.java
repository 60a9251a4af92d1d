package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;

/**
 * This interface provides the methods, which are used to create the Binary File
 * of the Broker for File System option
 * 
 */

public interface IBinaryCreation {

	/**
	 * Creates the binary (deployment package)
	 * 
	 * @throws DeployerRuntimeException
	 */
	public void createBrokerBinary() throws DeployerRuntimeException;

	/**
	 * This method behaves identically to {@link #createBrokerBinary} with a difference.
	 * In this variant, assets, asset types and context names are composed of one array
	 * each. The elements of the array are, "joined" to one another as follows:
	 * The first asset is identified by <code>assetNames[0]</code>, which has a type 
	 * <code>assetTypes[0]</code> and belongs to the JNDI context, identified by 
	 * <code>contextNames[0]</code>.
	 * Thus a triplet of elements in this array, identified by a particular index, 
	 * collectively identify an asset. 
	 * @param assetNames contains names of all constituent assets of the binary that will be created.
	 * @param assetTypes contains the types of each asset as defined in {@link AssetType#getType()}.
	 * @param contextNames contains names of every JNDI context that is the natural container for the asset
	 * pointed to by the <b>assetTypes</b> and <b>assetNames</b> arrays.
	 * @throws DeployerRuntimeException is thrown under any failure.
	 * @see IBinaryCreation#createBrokerBinary()	
	 */
	public void createBrokerBinary(String[] assetNames, String[] assetTypes,
			String[] contextNames) throws DeployerRuntimeException;
	
	/**
	 * @see IBinaryCreation#createBrokerBinary(String[], String[], String[])
	 * @param assetNames
	 * @param assetTypes
	 * @param contextNames
	 * @param addAllServers
	 * @param addAllBrokers
	 * @param addAllDocTypes
	 * @throws DeployerRuntimeException
	 */
	public void createBrokerBinary(String[] assetNames, String[] assetTypes, String[] contextNames, 
			boolean addAllServers, boolean addAllBrokers, boolean addAllDocTypes) 
			throws DeployerRuntimeException;

	/**
	 * Sets the output file name of the binary file.
	 * 
	 * @param output
	 */
	public void setOutput(String output);

	/**
	 * Sets the authentication properties required for the binary creation.
	 * 
	 * @param userName
	 * @param password
	 * @param keystore
	 * @param useKeystore
	 * @param keystorePassword
	 * @param truststore
	 */
	public void setAuthProperties(String userName, String password,
			String keystore, boolean useKeystore, String keystorePassword,
			String truststore);

	/**
	 * Set the IDeployerMessageListener for the IBinaryCreation interface to
	 * receive messages.
	 * 
	 * @param listener
	 *            The IDeployerMessageListener.
	 */
	public void setMessageListener(IDeployerMessageListener listener);

}
