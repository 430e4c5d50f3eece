package com.eldanex.core.impl;

import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.service.IProtocol;
import com.eldanex.core.service.IService;

/**
 * Routes a message by its topic to the handler registered for that topic.
 */
final class MessageDispatcher {
	MessageDispatcher(IService service) {
	}

	void handleMessage(XMLObject message) { throw new UnsupportedOperationException(); }
	void setProtocolHandler(String topic, IProtocol handler) { throw new UnsupportedOperationException(); }
	void close() { throw new UnsupportedOperationException(); }
}
