package com.eldanex.core.impl;

import com.eldanex.core.service.IService;

/**
 * Sends what is pending to the members of the jobs.
 */
public final class SyncHelper {
	public static void pushUpdates(IService service) { throw new UnsupportedOperationException(); }
	public static void refresh() { throw new UnsupportedOperationException(); }
	public static void shutdown() { throw new UnsupportedOperationException(); }
}
