/*
 * Keeps one process-wide map of named queues, each made on first request by getQ; a reader blocks
 * in getUntilAvailable until an item is there.
 */
package com.eldanex.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * In-process message queues, as a private-cloud server keeps them.
 */
public class MessageQ {
	private static final MessageQ instance = new MessageQ();
	private final Map<String, Q> queues = new ConcurrentHashMap<>();

	public static MessageQ getInstance() {
		return instance;
	}

	public Q getQ(String name) {
		// computeIfAbsent on the concurrent map means two threads asking for the same new name get
		// the same Q.
		return queues.computeIfAbsent(name, n -> new Q());
	}

	public void close() {
		queues.clear();
	}

	public static class Q {
		private final LinkedBlockingQueue<Object> items = new LinkedBlockingQueue<>();

		public Object getUntilAvailable() throws Exception {
			return items.take();
		}
	}
}
