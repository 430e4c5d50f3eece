package com.eldanex.base.service;

/**
 * A personal desktop device is neither a private-cloud server, client nor endpoint.
 */
public class PrivateCloudService {
	public boolean isClient() { throw new UnsupportedOperationException(); }
	public boolean isServer() { throw new UnsupportedOperationException(); }
	public boolean isEndpoint() { throw new UnsupportedOperationException(); }
	public String getServerUserID() { throw new UnsupportedOperationException(); }
	public String getServerDeviceID() { throw new UnsupportedOperationException(); }
	public String getDomain() { throw new UnsupportedOperationException(); }
	public int getDomainPort() { throw new UnsupportedOperationException(); }
	public String getDomainProtocol() { throw new UnsupportedOperationException(); }
	public String getDomainHttps() { throw new UnsupportedOperationException(); }
}
