package com.eldanex.core.service;

import com.eldanex.base.xml.XMLObject;

/**
 * Handles the messages of one topic.
 */
public interface IProtocol {
	public void handleMessage(XMLObject message) throws Exception;
}
