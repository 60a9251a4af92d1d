package com.zallador.broker.deployer.exception;

import com.zallador.broker.deployer.ACDLResources;

/**
 * Extends Exception, so it is checked and every method that throws it must declare it. Its text is
 * resolved through ACDLResources.getMessage, as in DeployerException.
 */
public class DeployerRuntimeException extends Exception {

	private static final long serialVersionUID = 5376752852827019296L;

	public DeployerRuntimeException(Exception e) {
		super(e);
	}

	public DeployerRuntimeException(String str, String label, Object obj) {
		super(ACDLResources.getMessage(str, label, obj));	
	}

	public DeployerRuntimeException(String str, String label) {
		super(ACDLResources.getMessage(str, label));	
	}

	public DeployerRuntimeException(String str, String label, Object[] obj) {
		super(ACDLResources.getMessage(str, label, obj));	
	}

	public DeployerRuntimeException(String str, String label, Object obj1, Object obj2) {
		super(ACDLResources.getMessage(str, label, obj1, obj2));	
	}
	
	
	
	
}
