/*
 * Shared state for IBinaryCreation implementations. Each constructor records one input source (an
 * ADL collection, a broker name and host, or an existing binary file) and leaves the others null.
 * setAuthProperties stores certificate, trust and basic-authentication settings, and setOutput
 * stores the destination path. All of these live in protected fields for subclasses to read when
 * createBrokerBinary runs, and nothing here checks them.
 */
package com.zallador.broker.deployer.impl;

import COM.activesw.api.client.BrokerCompleteCollection;

import com.zallador.broker.deployer.IBinaryCreation;
import com.zallador.broker.deployer.IDeployerMessageListener;

import java.io.File;

public abstract class AbstractBinaryCreation implements IBinaryCreation {
	
	protected File _brokerBinary;

	protected String _certfile;

	protected String _passwd;

	protected String _trustfile;

	/**
	 * Stays false until setAuthProperties sets it.
	 */
	protected boolean _sslEncrypted = false;
	
	protected String _basicAuthUser;

	protected String _basicAuthPassword;
	
	protected BrokerCompleteCollection _bcc;

	protected String _brokerHost = null;

	protected String _brokerName = null;
	
	protected String _output = null;

	protected IDeployerMessageListener _listener = null;
	
	public AbstractBinaryCreation(BrokerCompleteCollection bcc) {
		super();
		_bcc = bcc;
	}
	
	public AbstractBinaryCreation(String brokerName, String brokerHost) {
		super();
		_brokerHost = brokerHost;
		_brokerName = brokerName;
	}
	
	public AbstractBinaryCreation(File brokerBinaryFile) {
		super();
		_brokerBinary = brokerBinaryFile;
	}

	@Override
	public void setAuthProperties(String certfile, String passwd,
			String trustfile, boolean ssl_encrypted, String basicAuthUser,
			String basicAuthPassword) {
		_certfile = certfile;
		_passwd = passwd;
		_trustfile = trustfile;
		_sslEncrypted = ssl_encrypted;
		_basicAuthUser = basicAuthUser;
		_basicAuthPassword = basicAuthPassword;
	}	

	@Override
	public void setOutput(String output) {
		_output = output;
	}
}
