/*
 * Holds the message listener for deployer implementations; subclasses read the protected field,
 * which stays null until setMessageListener is called.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.IDeployer;
import com.zallador.broker.deployer.IDeployerMessageListener;

public abstract class AbstractDeployer implements IDeployer {

	protected IDeployerMessageListener _msgListener = null;

	public void setMessageListener(IDeployerMessageListener msgListener) {
		_msgListener = msgListener;
	}
	
	public IDeployerMessageListener getMessageListener(){
		return _msgListener;
	}

}
