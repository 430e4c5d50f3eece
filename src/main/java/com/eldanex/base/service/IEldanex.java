/*
 * Install, client and setup kinds, the default log level and the device id of the system itself.
 */
package com.eldanex.base.service;

import java.util.logging.Level;

public interface IEldanex {
	public enum INSTALL_TYPE { CLIENT, SERVER, SERVER_MANAGED }
	public enum CLIENT_TYPE { CLIENT_SYNC_PERSONAL }
	public enum SETUP_TYPE { DESKTOP }
	public static final Level defaultLevel = Level.INFO;
	public static final String eldanexSystemDeviceId = "ELDANEX";
}
