package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.DeployerMessage;
import com.zallador.broker.deployer.IDeployerMessageListener;
import com.webmethods.deployer.common.acdl.AcdlReportMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every message it is given, in arrival order.
 */
public class DeployerMessageListener implements IDeployerMessageListener {

	private List<DeployerMessage> _messages = new ArrayList<DeployerMessage>();

	@Override
	public synchronized void invokeMessageListener(DeployerMessage message) {
		_messages.add(message);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public synchronized List<DeployerMessage> getMessages() {
		return _messages;
	}

	/**
	 * The same messages as getMessages, as report messages.
	 */
	public synchronized List<AcdlReportMessage> getAcdlReportMessages() {
		return new ArrayList<AcdlReportMessage>(_messages);
	}
}
