/*
 * Chooses an XML or ADL deployer from the source file's name and deploys with the stored settings.
 * The source path, ACDL path, broker name and host are fixed by the constructor. Auth and context
 * are only stored when set and are read when deploy runs, so the setters must be called before
 * deploy or createDeployerBrokerAssets. Each deploy call builds a new deployer, so no deployer
 * state carries over between calls.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IDeployer;
import com.zallador.broker.deployer.adl.ADLDeployer;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;

import java.util.List;

public class BrokerDeployer implements IDeployer {

	/**
	 * Package-private and written only by the constructor; deploy uses the source path to pick the
	 * deployer and passes all four on unchanged.
	 */
	String _sourceFilePath, _acdlFilePath, _targetBrokerName, _targetBrokerHost;
	
	private String _context;
	private String _certfile;
	private String _passwd;
	private String _trustfile;
	/**
	 * Stays false, and the other auth fields stay null, until setSSLInfo or setAuthInfo runs;
	 * those defaults reach the chosen deployer as they are.
	 */
	private boolean _ssl_encrypted = false;
	private String _basicAuthUser;
	private String _basicAuthPassword;
	
	public BrokerDeployer(String sourceFilePath, String acdlFile, String brokerName, String brokerHost) {
		
		this._sourceFilePath = sourceFilePath;
		this._acdlFilePath = acdlFile;
		this._targetBrokerHost = brokerHost;
		this._targetBrokerName = brokerName;
	}

	public List<DeployerMessage> createDeployerBrokerAssets()throws DeployerRuntimeException {
		 // Same result as deploy, including the 1013 failure for an unsupported path.
		 return deploy();
	}

	/**
	 * Writes the same fields as setAuthInfo, so whichever runs last wins.
	 */
	public void setSSLInfo(String certfile, String passwd, String trustfile, boolean encrypted, String basicAuthUser, String basicAuthPassword) {
		this._certfile = certfile;
		this._passwd = passwd;
		this._trustfile = trustfile;
		this._ssl_encrypted = encrypted;
		this._basicAuthUser = basicAuthUser;
		this._basicAuthPassword = basicAuthPassword;
	}

	/**
	 * Only the XML path reads the context.
	 */
	public void setContext(String context) {
		this._context = context;		
	}

	/**
	 * Picks the deployer by a case-sensitive suffix match: ".xml" uses XMLDeployer with the
	 * context, and ".zip" uses ADLDeployer; any other path fails with 1013. Auth is applied to the
	 * chosen deployer just before it deploys.
	 */
	public List<DeployerMessage> deploy()
			throws DeployerRuntimeException {
		
		IDeployer deployer = null;
		// A null source path fails here with a NullPointerException before any deployer is chosen.
		if(_sourceFilePath.endsWith(".xml")){
			deployer = new XMLDeployer(_sourceFilePath, _acdlFilePath, _targetBrokerName, _targetBrokerHost);
			// Passes null when setContext was never called.
			deployer.setContext(_context);
		}
		else if(_sourceFilePath.endsWith(".zip")){
			deployer = new ADLDeployer(_sourceFilePath, _acdlFilePath, _targetBrokerName, _targetBrokerHost);
		}
		else {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_COULD_NOT_IMPORT_ASSETS, _sourceFilePath);
		}
		
		deployer.setAuthInfo(this._certfile, this._passwd, this._trustfile, this._ssl_encrypted, this._basicAuthUser, this._basicAuthPassword);
		return deployer.deploy();
	}

	public void setAuthInfo(String certFile, String passwd, String trustfile,
			boolean encrypted, String basicAuthUser, String basicAuthPassword) {
		this._certfile = certFile;
		this._passwd = passwd;
		this._trustfile = trustfile;
		this._ssl_encrypted = encrypted;
		this._basicAuthUser = basicAuthUser;
		this._basicAuthPassword = basicAuthPassword;
	}

}
