package com.eldanex.core.impl;

import com.eldanex.base.service.SchedulerService;
import com.eldanex.base.service.SyncService;
import com.eldanex.core.service.IService;

/**
 * Sends what is pending to the members of the jobs.
 */
public final class SyncHelper {
	private static IService current;

	public static void pushUpdates(IService service) {
		current = service;
		service.getSyncService().pushUpdates(false);
	}

	/**
	 * Sends again what is pending, also what was sent and never acknowledged.
	 */
	public static void refresh() {
		IService service = current;
		if (service != null && service.allowTransfers())
			service.getSyncService().pushUpdates(true);
	}

	public static void shutdown() {
		current = null;
		SchedulerService.getInstance().cancelWork(SyncService.WORK);
	}
}
