package com.eldanex.base.util;

/**
 * In-process message queues, as a private-cloud server keeps them.
 */
public class MessageQ {
	private static final MessageQ instance = new MessageQ();

	public static MessageQ getInstance() {
		return instance;
	}

	public Q getQ(String name) { throw new UnsupportedOperationException(); }
	public void close() { throw new UnsupportedOperationException(); }

	public static class Q {
		public Object getUntilAvailable() throws Exception { throw new UnsupportedOperationException(); }
	}
}
