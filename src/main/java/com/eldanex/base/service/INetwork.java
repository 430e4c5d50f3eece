/*
 * Network keys for ports, addresses, the relay and online state, plus two peer-type bytes.
 */
package com.eldanex.base.service;

/**
 * Network keys: ports, addresses, the relay (cloud) address and online state.
 */
public interface INetwork {
	public static final String HTTPPORT = "HTTPPORT";
	public static final String ADMINPORT = "ADMINPORT";
	public static final String ENCRYPTED = "ENCRYPTED";
	public static final String COMPRESSION = "COMPRESSION";
	/**
	 * ContactsService reads ISONLINE, DOMAIN, EXTERNALIP and INTERNALIP as stored device
	 * properties; the isReachable checks only test whether the DOMAIN, EXTERNALIP and INTERNALIP
	 * properties are present.
	 */
	public static final String ISONLINE = "ISONLINE";
	public static final String PEERTYPE = "PEERTYPE";
	public static final byte PEER_HTTP_LOCAL = 1;
	public static final byte PEER_HTTP_EXT = 2;
	public static final String EXTERNALIP = "EXTERNALIP";
	public static final String INTERNALIP = "INTERNALIP";
	public static final String DOMAIN = "DOMAIN";
	public static final String DOMAINPORT = "DOMAINPORT";
	public static final String DOMAINPROTOCOL = "DOMAINPROTOCOL";
	public static final String DOMAINHTTPS = "DOMAINHTTPS";
	public static final String RELAYIP = "RELAYIP";
	public static final String RELAYDN = "RELAYDN";
	public static final String RELAYPORT = "RELAYPORT";
	public static final String RELAYHTTPS = "RELAYHTTPS";
}
