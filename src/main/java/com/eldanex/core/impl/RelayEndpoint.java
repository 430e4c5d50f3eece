/*
 * Looks up a device's relay address from its contact properties, preferring the domain name over
 * the IP, and otherwise takes this device's own relay settings as a whole.
 */
package com.eldanex.core.impl;

import com.eldanex.base.service.ContactsService;
import com.eldanex.base.service.INetwork;
import com.eldanex.core.service.IService;

/**
 * Protocol, host and port of a device's relay: its contact properties, else this device's own.
 */
final class RelayEndpoint {
	String protocol;
	String host;
	String port;

	RelayEndpoint(IService service, String userId, String deviceId) {
		ContactsService contacts = service.getContactsService();
		host = contacts.getDeviceProperty(userId, deviceId, INetwork.RELAYDN);
		if (host == null || host.isEmpty())
			host = contacts.getDeviceProperty(userId, deviceId, INetwork.RELAYIP);
		port = contacts.getDeviceProperty(userId, deviceId, INetwork.RELAYPORT);
		protocol = contacts.getDeviceProperty(userId, deviceId, INetwork.RELAYHTTPS);
		// All three values are replaced together, so a device's host is never mixed with this
		// device's port; e.g. a device with RELAYIP and RELAYPORT but no RELAYHTTPS gets the self
		// domain, port and protocol.
		if (host == null || host.isEmpty() || port == null || protocol == null) {
			host = contacts.getSelfRELAYDN();
			port = contacts.getSelfRELAYPORT();
			protocol = contacts.getSelfRELAYProtocol();
		}
	}
}
