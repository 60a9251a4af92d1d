/*
 * Collects broker connection, output and authentication settings and hands each export request to
 * a fresh ADLBinaryCreation. Each createBrokerBinary overload builds a new delegate and copies the
 * listener, output path and auth properties into it in the same order. It then calls the matching
 * overload on the delegate. Settings must therefore be set before an export call, and later
 * changes affect only later calls. Exceptions from the delegate propagate unchanged.
 */
package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.IBinaryCreation;
import com.zallador.broker.deployer.IDeployerMessageListener;
import com.zallador.broker.deployer.adl.ADLBinaryCreation;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;

public class BrokerBinaryCreation implements IBinaryCreation {
	
	private String _broker;
	private String _host;
	private String _output;
	private String _certfile;
	private String _passwd;
	private String _trustfile;
	private boolean _ssl_encrypted;
	private String _basicAuthUser;
	private String _basicAuthPassword;
	
    /**
     * Null unless setMessageListener is called; it is passed to each delegate as is.
     */
    private IDeployerMessageListener _listener = null;
	
	public BrokerBinaryCreation(String broker, String host) 
	{
		this._broker = broker;
		this._host = host;
	}
	
	/**
	 * Stored only; the values reach the broker when the next export copies them into a delegate.
	 */
	public void setAuthProperties(String certfile, String passwd, String trustfile, boolean ssl_encrypted, String basicAuthUser, String basicAuthPassword){
		this._certfile = certfile;
		this._passwd = passwd;
		this._trustfile = trustfile;
		this._ssl_encrypted = ssl_encrypted;
		this._basicAuthUser = basicAuthUser;
		this._basicAuthPassword = basicAuthPassword;
	}
	
	/**
	 * Output path used by every later export; it is null if never set.
	 */
	public void setOutput(String output)
	{
		this._output = output;
	}
	
	/**
	 * Calls the delegate's no-argument export, so the asset choice is left to the delegate.
	 */
	public void createBrokerBinary() throws DeployerRuntimeException {

		IBinaryCreation binaryCreation = new ADLBinaryCreation(this._broker, this._host);
		
		binaryCreation.setMessageListener(this._listener);
		binaryCreation.setOutput(_output);
		binaryCreation.setAuthProperties(this._certfile, this._passwd, this._trustfile, this._ssl_encrypted, this._basicAuthUser, this._basicAuthPassword);
		binaryCreation.createBrokerBinary();
	
	}


	/**
	 * The arrays are passed straight through, and null handling is left to the delegate.
	 */
	public void createBrokerBinary(String[] clients, String[] clientGps,
			String[] documents) throws DeployerRuntimeException {
		
		IBinaryCreation binaryCreation = new ADLBinaryCreation(this._broker, this._host);
		binaryCreation.setMessageListener(this._listener);
		binaryCreation.setOutput(_output);
		binaryCreation.setAuthProperties(this._certfile, this._passwd, this._trustfile, this._ssl_encrypted, this._basicAuthUser, this._basicAuthPassword);
		binaryCreation.createBrokerBinary(clients, clientGps, documents);
	}

	public void setMessageListener(IDeployerMessageListener listener) {
		this._listener = listener;
	}
	
	/**
	 * Adds flags for server config, broker config and Unicode escaping, which are forwarded
	 * unchanged.
	 */
	public void createBrokerBinary(String[] clients, String[] clientGroups,
    		String[] docTypes, boolean exportServerConfig, boolean exportBrokerConfig, boolean escapeUnicode) throws DeployerRuntimeException 
	{
		IBinaryCreation binaryCreation = new ADLBinaryCreation(this._broker, this._host);
		
		binaryCreation.setMessageListener(this._listener);
		binaryCreation.setOutput(_output);
		binaryCreation.setAuthProperties(this._certfile, this._passwd, this._trustfile, this._ssl_encrypted, this._basicAuthUser, this._basicAuthPassword);
		binaryCreation.createBrokerBinary(clients, clientGroups, docTypes, exportServerConfig, exportBrokerConfig, escapeUnicode);

	}

}
