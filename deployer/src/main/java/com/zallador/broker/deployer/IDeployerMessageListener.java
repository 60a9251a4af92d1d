package com.zallador.broker.deployer;

/**
 * The interface for a callback that receives messages that have been created by the deployer code.
 *
 */
public interface IDeployerMessageListener
{
  /**
   * This method is called anytime a message is created.
   * 
   * @param object The message that has been created.
   */
  public void invokeMessageListener(DeployerMessage object);
}
