/*
 * Delivers each incoming XML message to the IProtocol registered for the text of its TOPIC node.
 * Handlers are added by setProtocolHandler and dropped all together by close. They are held in a
 * concurrent map, so registration and dispatch may run on different threads.
 */
package com.eldanex.core.impl;

import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.LogService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.service.IProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Routes a message by its topic to the handler registered for that topic.
 */
final class MessageDispatcher {
	private final Map<String, IProtocol> handlers = new ConcurrentHashMap<>();

	MessageDispatcher(IService service) {
	}

	/**
	 * A message with no handler, or whose handler throws, is only logged, so no failure reaches
	 * the caller; after close every message takes the no-handler path.
	 */
	void handleMessage(XMLObject message) {
		String topic = message.getNodeText("/" + IMessage.TOPIC);
		IProtocol handler = handlers.get(topic);
		if (handler == null) {
			LogService.log("No handler for a message of topic " + topic + " from " + message.getNodeText("/FROM"), Level.WARNING);
			return;
		}
		try {
			handler.handleMessage(message);
		} catch (Exception e) {
			LogService.log("Failed to handle a message of topic " + topic + " because " + e.getMessage(), Level.SEVERE);
		}
	}

	void setProtocolHandler(String topic, IProtocol handler) {
		// Registering a topic again replaces its earlier handler.
		handlers.put(topic, handler);
	}

	void close() {
		handlers.clear();
	}
}
