/*
 * Despite its name this extends Exception, so it is checked and every method that throws it must
 * declare it. Its message comes from ACDLResources.getMessage with a major and minor key and
 * optional arguments, or it wraps another exception as the cause.
 */
package com.zallador.broker.deployer.exception;

import com.zallador.broker.deployer.ACDLResources;

public class DeployerRuntimeException extends Exception {

	private static final long serialVersionUID = 5376752852827019296L;

	public DeployerRuntimeException(Exception e) {
		super(e);
	}

	public DeployerRuntimeException(String major, String minor, Object arg) {
		super(ACDLResources.getMessage(major, minor, arg));	
	}

	public DeployerRuntimeException(String major, String minor) {
		super(ACDLResources.getMessage(major, minor));	
	}

	public DeployerRuntimeException(String major, String minor, Object[] args) {
		super(ACDLResources.getMessage(major, minor, args));	
	}

	public DeployerRuntimeException(String major, String minor, Object arg1, Object arg2) {
		super(ACDLResources.getMessage(major, minor, arg1, arg2));	
	}
	
	
	
	
}
