package com.eldanex.base.service;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Named repeating work on a pool of daemon threads.
 */
public class SchedulerService {
	private static final SchedulerService instance = new SchedulerService();
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r, "B.SCHEDULER");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, ScheduledFuture<?>> works = new ConcurrentHashMap<>();

	public static SchedulerService getInstance() {
		return instance;
	}

	/**
	 * Runs work every period from start (now when null), replacing any work of the same name.
	 */
	public void scheduleWork(String name, Runnable work, Calendar start, long period, TimeUnit unit) {
		cancelWork(name);
		long delay = start == null ? 0 : Math.max(0, start.getTimeInMillis() - System.currentTimeMillis());
		works.put(name, executor.scheduleWithFixedDelay(work, delay, unit.toMillis(period), TimeUnit.MILLISECONDS));
	}

	public void cancelWork(String name) {
		ScheduledFuture<?> future = works.remove(name);
		if (future != null)
			future.cancel(false);
	}
}
