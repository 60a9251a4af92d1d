/*
 * Checked exception for deployer failures. Its message is looked up through
 * ACDLResources.getMessage from a major and minor key plus optional arguments, or it wraps another
 * exception as its cause.
 */
package com.zallador.broker.deployer.exception;

import com.zallador.broker.deployer.ACDLResources;

public class DeployerException extends Exception {
	
	private static final long serialVersionUID = 5608193152582307796L;

	/**
	 * Keeps e as the cause, so the message is the one Exception(Throwable) builds from that cause.
	 */
	public DeployerException(Exception e) {
		super(e);
	}

	public DeployerException(String major, String minor, Object arg) {
		super(ACDLResources.getMessage(major, minor, arg));	
	}

	public DeployerException(String major, String minor) {
		super(ACDLResources.getMessage(major, minor));	
	}

	public DeployerException(String major, String minor, Object[] args) {
		super(ACDLResources.getMessage(major, minor, args));	
	}

	public DeployerException(String major, String minor, Object arg1, Object arg2) {
		super(ACDLResources.getMessage(major, minor, arg1, arg2));	
	}
}
