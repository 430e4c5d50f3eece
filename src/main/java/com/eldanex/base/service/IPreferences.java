/*
 * Keys of settings read through EldanexProperties; DownloadService reads SYSTEMPATH and
 * DOWNLOADPATH.
 */
package com.eldanex.base.service;

/**
 * Keys of settings and preferences.
 */
public interface IPreferences {
	/**
	 * EldanexProperties reads INSTALLDIR to find its own file, so it must be set before load or
	 * save to change which file they use.
	 */
	public static final String INSTALLDIR = "INSTALLDIR";
	public static final String INSTALLTYPE = "INSTALLTYPE";
	public static final String CLIENTTYPE = "CLIENTTYPE";
	public static final String SETUPTYPE = "SETUPTYPE";
	public static final String SYSTEMPATH = "SYSTEMPATH";
	/**
	 * Holds an absolute path once setDataDirectory has stored it.
	 */
	public static final String DOWNLOADPATH = "DOWNLOADPATH";
	public static final String AUTOACCEPTCONNECTIONREQUESTS = "AUTOACCEPTCONNECTIONREQUESTS";
	public static final String DATA_IN_MAXUSAGE_PERMONTH = "DATA_IN_MAXUSAGE_PERMONTH";
	public static final String DATA_OUT_MAXUSAGE_PERMONTH = "DATA_OUT_MAXUSAGE_PERMONTH";
	public static final String DEVICEHIDDEN = "DEVICEHIDDEN";
	public static final String DEVICEPROFILE = "DEVICEPROFILE";
	public static final String DO_AUTO_UPDATES = "DO_AUTO_UPDATES";
	public static final String LONGPOLL = "LONGPOLL";
	public static final String LONGPOLL_WAIT_MS = "LONGPOLL_WAIT_MS";
	public static final String MQALGO = "MQALGO";
	public static final String MQWORKPOLLMILLISEC = "MQWORKPOLLMILLISEC";
	public static final String RETRY_SEND_MESSAGES = "RETRY_SEND_MESSAGES";
	public static final String SENDDEVICEOFFLINEEMAIL = "SENDDEVICEOFFLINEEMAIL";
	public static final String THROTTLE_SPEED = "THROTTLE_SPEED";
	public static final String WEBPICKUPCUSTOMURL = "WEBPICKUPCUSTOMURL";
	public static final String WILL_ACK_RECEIVES = "WILL_ACK_RECEIVES";
}
