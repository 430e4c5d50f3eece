/*
 * Receives an event and its data; EventService calls it on the publishing thread.
 */
package com.eldanex.base.service;

public interface ICallback<E, D> {
	public void handleEvent(E event, D data);
}
