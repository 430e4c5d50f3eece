/*
 * Subscribers and publishers meet only through these constants as EventService map keys.
 */
package com.eldanex.base.service;

/**
 * Events published through EventService.
 */
public interface IEvent {
	public enum EVENT {
		CONNECTIONSTATUSCHANGED, LICENSEREFRESHED, NOTIFY, PENDINGCONNECTION, PROBLEM, REMOVED, SPACECHANGED, XFERFAILED, XFERPROGRESSCHANGED, XFERSTARTED
	}
}
