package com.eldanex.core.impl;

import com.eldanex.core.service.IService;

/**
 * Protocol, host and port of a device's relay.
 */
final class RelayEndpoint {
	String protocol;
	String host;
	String port;

	RelayEndpoint(IService service, String userId, String deviceId) { throw new UnsupportedOperationException(); }
}
