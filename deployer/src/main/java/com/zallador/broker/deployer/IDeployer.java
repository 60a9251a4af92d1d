package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;

import java.util.List;

/**
 * A deployer must implement this interface.
 *
 */
public interface IDeployer
{
  /**
   * Perform a deployment (replicate/synchronize) according to the information passed to the deployer when it was initially created.
   * 
   * @return A list of messages that the deployer has generated during the deployment operation.
   * @throws DeployerRuntimeException A critical problem has occured during deployment which has prevented deployment from completing.
   */
  public List<DeployerMessage> deploy() throws DeployerRuntimeException;

  /**
   * Create a file that contains all of the assets (documents, record types, client groups, publishable document types and publishing
   * configurations etc.) that represent the deployer for the broker that the deployer is connected to. This ensures that every broker to be
   * deployed to in some way has an equivalent set of assets to itself. These definitions are scripted as compressed XML and saved at a remote
   * location for eventual import.
   * 
   * @return A list of messages that the deployer has generated during the creation of the XML file.
   * @throws DeployerRuntimeException A critical problem has occured during the generation of the XML file.
   */
  public List<DeployerMessage> createDeployerBrokerAssets() throws DeployerRuntimeException;

  /**
   * Provides the deployer with certain information for making SSL connections. The required arguments can differ depending on the JVM being
   * used.
   * 
   * @param keyStore Keystore file name.
   * @param keyStorePassword Keystore password.
   * @param trustStore Truststore file name.
   * @param trustStoreAllAliases Trust all aliases in the unspecified store.
   * @param trustStorePassword Truststore password.
   * @param protocols SSL protocols enabled.
   */
  public void setSSLInfo(String keyStore, String keyStorePassword, String trustStore, boolean trustStoreAllAliases, String trustStorePassword, String protocols);

  /**
   * Provides the deployer with certain information for authenticating against Broker. The information can be null depending on whether a
   * certain AuthRealm is being used or Simple Authentication is being used.
   * 
   * @param user User name.
   * @param password Password.
   * @param authRealm JAAS Authentication Realm to be used. If null is passed then Simple Authentication is used.
   * @param allowPasswordDigest If digest passwords should be allowed.
   * @param allowWSSE If WS Security tokens should be allowed.
   * @param passwordType WS Password token profile.
   */
  public void setAuthInfo(String user, String password, String authRealm, boolean allowPasswordDigest, String allowWSSE, String passwordType);

  /**
   * Provides the deployer with a BrokerAPI context name, which can be configured to provide a set of authentication information, when using
   * the JNDI interfaces to the BrokerAPI
   * 
   * @param apiContextName BrokerAPI context name.
   */
  public void setContext(String apiContextName);
}
