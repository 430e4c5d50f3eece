/*
 * Job types are bytes; ContactsService creates GROUP spaces and passes the type to createSpaceID
 * along with the name.
 */
package com.eldanex.base.service;

import java.util.concurrent.TimeUnit;

/**
 * Space (job) types, fields and option keys.
 */
public interface ISpace {
	public static final byte SPACE_TYPE_GROUP = 1;
	public static final byte SPACE_TYPE_SYNC = 2;
	public static final byte SPACE_TYPE_TRANSFER = 3;

	public static final String SPACEID = "SPACEID";
	public static final String SUBJECT = "SUBJECT";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String OWNER = "OWNER";

	/**
	 * Option keys are plain strings without a prefix, so they appear as ENABLED, SOURCEFOLDER and
	 * so on.
	 */
	public static final String SPACE_OPTION_ENABLED = "ENABLED";
	public static final String SPACE_OPTION_CHANNEL = "CHANNEL";
	public static final String SPACE_OPTION_EMAILCOPYSELF = "EMAILCOPYSELF";
	public static final String SPACE_OPTION_PRESERVE_TIMESTAMP = "PRESERVE_TIMESTAMP";
	public static final String SPACE_OPTION_SYNC_SOURCEFOLDER = "SOURCEFOLDER";
	public static final String SPACE_OPTION_SYNC_FILEAGE = "FILEAGE";
	public static final String SPACE_OPTION_SYNC_MANUAL = "MANUAL";
	public static final String SPACE_OPTION_SYNC_SYNCTWOWAY = "SYNCTWOWAY";
	public static final String SPACE_OPTION_SYNC_SYNCDELETES = "SYNCDELETES";
	public static final String SPACE_OPTION_SYNC_DELETE_AFTER_SENT = "DELETE_AFTER_SENT";
	public static final String SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME = "DELETE_AFTER_SENT_TIME";
	public static final String SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT = "DELETE_AFTER_SENT_TIME_UNIT";
	/**
	 * Default unit of the delete-after-sent time: minutes.
	 */
	public static final TimeUnit SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT_DEFAULT = TimeUnit.MINUTES;
}
