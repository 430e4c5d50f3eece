/*
 * Keeps a static list of callbacks per event and calls each one, in subscription order, on the
 * publisher's thread; a failing callback is logged and the rest still run.
 */
package com.eldanex.base.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process publish and subscribe; subscribers are called on the publishing thread.
 */
public class EventService {
	private static final Map<IEvent.EVENT, List<ICallback>> subscribers = new ConcurrentHashMap<>();

	public static void subscribe(IEvent.EVENT event, ICallback callback) {
		// Copy-on-write lists let subscribe run during a publish without disturbing its loop; a
		// callback added twice is called twice.
		subscribers.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(callback);
	}

	public static void publish(IEvent.EVENT event, Object data) {
		for (ICallback callback : subscribers.getOrDefault(event, List.of())) {
			try {
				callback.handleEvent(event, data);
			} catch (Exception e) {
				LogService.log("Subscriber of " + event + " failed: " + e.getMessage(), java.util.logging.Level.WARNING);
			}
		}
	}
}
