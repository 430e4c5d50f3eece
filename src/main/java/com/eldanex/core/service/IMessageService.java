/*
 * Declares the messaging contract a session exposes through getMessageService. It covers sending
 * typed messages to a user's device or a proxy queue, polling queues for incoming XML messages and
 * building relay URLs. It also covers posting XML actions, sending e-mail and push notifications,
 * and registering an IProtocol per message type.
 */
package com.eldanex.core.service;

import com.eldanex.base.xml.XMLObject;

import java.util.Collection;
import java.util.Map;

/**
 * Messages between devices through the relay, and account calls to the cloud.
 */
public interface IMessageService {
	/**
	 * EldanexService.logout calls this after closing the user session.
	 */
	public void close();

	public void sendMessage(String toUserID, String toDeviceID, String messageType, String message, String messageQ) throws Exception;

	/**
	 * This form has no queue name, which the five-argument form takes as messageQ.
	 */
	public void sendMessage(String toUserID, String toDeviceID, String messageType, String message) throws Exception;

	public void sendMessageToProxy(String messageQ, String messageType, String message, Map<String, String> address) throws Exception;

	public String getPutMessageUrl(String userID, String deviceID, String action);

	public String getGetMessageUrl();

	public String postXMLMessage(String action, String payload) throws Exception;

	public String getPostUrl(String action);

	public void sendEmailToRecipients(String messageType, String spaceID, String description, byte spaceType, Collection<String> updatedTags, Collection<Map<String, String>> recipients, int fileCount, long activityCount, Map<String, String> options, boolean fileShareMessage);

	public void sendEmail(Collection<String> recipients, String spaceTitle, String message);

	/**
	 * Incoming messages are XMLObjects, the same type that IProtocol.handleMessage receives.
	 */
	public void handleMessage(XMLObject message);

	public void sendSpace(String userID, String deviceID, String spaceID) throws Exception;

	public void checkMessagsUntilNoMessages(long maxWait);

	public XMLObject checkMessage() throws Exception;

	public XMLObject getMessage(String queue, boolean longPoll, long longPollValMS) throws Exception;

	public String sendFCMNotification(String toUserID, String toDeviceID, Map<String, String> msg);

	public void setProtocolHandler(String type, IProtocol handler);
}
