package com.eldanex.core.impl;

import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

/**
 * Polls this device's relay queue on a daemon thread until closed.
 */
final class MessageConsumerImpl {
	private static volatile long delay;
	private final IService service;
	private volatile boolean closed;
	private Thread thread;

	MessageConsumerImpl(IService service, String url, String queue) {
		this.service = service;
	}

	/**
	 * The pause before the next poll: none after a message, short after NOMESSAGE, longer after
	 * an error (null).
	 */
	static void setDelay(String topic) {
		delay = topic == null ? 10000 : topic.equalsIgnoreCase(IMessage.MSG_NOMESSAGE) ? 500 : 0;
	}

	void start() {
		thread = new Thread(() -> {
			while (!closed) {
				try {
					service.getMessageService().checkMessage();
				} catch (Exception e) {
					LogService.log("Failed to check messages because " + e.getMessage(), Level.WARNING);
					setDelay(null);
				}
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
				}
			}
		}, "B.MQ");
		thread.setDaemon(true);
		thread.start();
	}

	void close() {
		closed = true;
		thread.interrupt();
	}
}
