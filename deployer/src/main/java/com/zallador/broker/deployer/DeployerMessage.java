/*
 * Thin subclass of AcdlReportMessage whose three constructors pass their arguments unchanged to
 * the matching superclass constructors.
 */
package com.zallador.broker.deployer;

import com.webmethods.deployer.common.acdl.AcdlReportMessage;

/**
 * This class defines the Messages used by the Deployer
 * 
 */

public class DeployerMessage extends AcdlReportMessage{
	public DeployerMessage(MessageType msgType, String text, String compositeName, String compositeType, String assetName, String implType, Exception wrappedException) {
		super(msgType, text, compositeName, compositeType, assetName, implType,  wrappedException);
	}
	
	/**
	 * Shorter form naming only the asset and its type, without composite details, implementation
	 * type or a wrapped exception.
	 */
	public DeployerMessage(MessageType type, String message, String assetName, String assetType){
		super(type, message, assetName, assetType);	
	}
	
	public DeployerMessage(MessageType type, String message){
        super(type, message);
    }
}
