/*
 * Header keys and the topics of messages between devices. ContactsService registers its
 * remove-contact handler under MSG_REMOVECONTACT and reads the device from the message's USERID
 * and DEVICEID nodes. Each topic's value is the same text as its constant's name after MSG_.
 */
package com.eldanex.base.service;

/**
 * Message headers and the topics of messages between devices.
 */
public interface IMessage {
	public static final String QUEUE = "QUEUE";
	public static final String TOPIC = "TOPIC";
	public static final String LONGPOLL = "LONGPOLL";
	public static final String LONGPOLLVAL = "LONGPOLLVAL";
	public static final String FCMPAYLOAD = "FCMPAYLOAD";

	public static final String MSG_NOMESSAGE = "NOMESSAGE";
	public static final String MSG_UPDATES_SENT = "UPDATES_SENT";
	public static final String MSG_CONTACT_LOGOUT = "CONTACT_LOGOUT";
	public static final String MSG_REMOVEPCFILE = "REMOVEPCFILE";
	public static final String MSG_REMOVECONTACT = "REMOVECONTACT";
	public static final String MSG_FILE = "FILE";
	public static final String MSG_FILE_ACK = "FILE_ACK";
	public static final String MSG_FILE_DELETE = "FILE_DELETE";
	public static final String MSG_SPACE_DELETE = "SPACE_DELETE";
}
