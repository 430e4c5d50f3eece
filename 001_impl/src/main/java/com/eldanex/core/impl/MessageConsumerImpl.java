package com.eldanex.core.impl;

import com.eldanex.core.service.IService;

/**
 * Polls this device's relay queue on a daemon thread until closed.
 */
final class MessageConsumerImpl {
	MessageConsumerImpl(IService service, String url, String queue) {
	}

	static void setDelay(String topic) { throw new UnsupportedOperationException(); }
	void start() { throw new UnsupportedOperationException(); }
	void close() { throw new UnsupportedOperationException(); }
}
