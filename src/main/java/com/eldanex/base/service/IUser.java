/*
 * Keys of user and device properties, used as XML node names and as keys of maps and property
 * rows.
 */
package com.eldanex.base.service;

/**
 * Keys of user and device properties.
 */
public interface IUser {
	/**
	 * USERID and DEVICEID together name a device; ContactsService joins them as userid#deviceid
	 * and stores both as properties of the device itself.
	 */
	public static final String USERID = "USERID";
	public static final String PASSWORD = "PASSWORD";
	public static final String ACCOUNTID = "ACCOUNTID";
	public static final String DEVICEID = "DEVICEID";
	public static final String DEVICENAME = "DEVICENAME";
	/**
	 * Any DEVICETYPE other than DESKTOP, ignoring case, makes isDeviceMobile true.
	 */
	public static final String DEVICETYPE = "DEVICETYPE";
	public static final String DEVICETYPE_DESKTOP = "DESKTOP";
	public static final String DEVICEIDFCM = "DEVICEIDFCM";
	public static final String DEVICEIDFROM = "DEVICEIDFROM";
	public static final String DEVICEIDTO = "DEVICEIDTO";
	public static final String FROM = "FROM";
	public static final String TO = "TO";
	/**
	 * FROMUSERID and TOUSERID also name the peer column that getFilesByStatus returns, chosen by
	 * the transfer state.
	 */
	public static final String FROMUSERID = "FROMUSERID";
	public static final String TOUSERID = "TOUSERID";
	public static final String FNAME = "FNAME";
	public static final String LNAME = "LNAME";
	public static final String CLIENT = "CLIENT";
	public static final String CREATED = "CREATED";
	public static final String USAGE_CHATMSGCOUNT = "USAGE_CHATMSGCOUNT";
	public static final String USAGE_NOFILESMSGCOUNT = "USAGE_NOFILESMSGCOUNT";
	public static final String USAGE_PROFILEPIC = "USAGE_PROFILEPIC";
	public static final String SYS_UNAME = "SYS_UNAME";
	public static final String SYS_OS_NAME = "SYS_OS_NAME";
	public static final String SYS_OS_VER = "SYS_OS_VER";
	public static final String SYS_JVM = "SYS_JVM";
	public static final String SYS_FREESPACE = "SYS_FREESPACE";
}
