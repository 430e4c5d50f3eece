package com.eldanex.base.service;

/**
 * A personal desktop device is neither a private-cloud server, client nor endpoint: it has no
 * private-cloud server to name. Its domain settings, where set, are sent with its device info.
 */
public class PrivateCloudService {
	public boolean isClient() {
		return false;
	}

	public boolean isServer() {
		return false;
	}

	public boolean isEndpoint() {
		return false;
	}

	public String getServerUserID() {
		return null;
	}

	public String getServerDeviceID() {
		return null;
	}

	public String getDomain() {
		return EldanexProperties.getProperty(INetwork.DOMAIN);
	}

	public int getDomainPort() {
		return Integer.parseInt(EldanexProperties.getProperty(INetwork.DOMAINPORT));
	}

	public String getDomainProtocol() {
		return EldanexProperties.getProperty(INetwork.DOMAINPROTOCOL);
	}

	public String getDomainHttps() {
		return EldanexProperties.getProperty(INetwork.DOMAINHTTPS);
	}
}
