package com.zallador.broker.deployer.exception;

import com.zallador.broker.deployer.ACDLResources;

/**
 * Checked exception whose text is looked up through ACDLResources.getMessage from the given keys
 * and arguments.
 */
public class DeployerException extends Exception {
	
	private static final long serialVersionUID = 5608193152582307796L;

	/**
	 * Wraps a cause; the message then comes from the cause.
	 */
	public DeployerException(Exception e) {
		super(e);
	}

	public DeployerException(String str, String label, Object obj) {
		super(ACDLResources.getMessage(str, label, obj));	
	}

	public DeployerException(String str, String label) {
		super(ACDLResources.getMessage(str, label));	
	}

	public DeployerException(String str, String label, Object[] obj) {
		super(ACDLResources.getMessage(str, label, obj));	
	}

	public DeployerException(String str, String label, Object obj1, Object obj2) {
		super(ACDLResources.getMessage(str, label, obj1, obj2));	
	}
}
