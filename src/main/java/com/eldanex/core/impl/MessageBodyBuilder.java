/*
 * Builds the plain-text bodies of notices to offline devices from the sender, device, recipient
 * and job ids. The message type appears only in the secure text, and neither method reads the
 * options.
 */
package com.eldanex.core.impl;

import com.eldanex.core.service.IService;

import java.util.Map;

/**
 * Texts of the e-mails sent to devices that are offline.
 */
final class MessageBodyBuilder {
	MessageBodyBuilder(IService service) {
	}

	String getFilesSharedMessage(String messageType, String spaceId, String fromUserId, String fromDeviceId, String toUserId, Map<String, String> options) {
		// Begins with two newline characters, unlike the secure message text.
		return "\n\n" + fromUserId + " (device " + fromDeviceId + ") sent files of job " + spaceId + " to " + toUserId + ". They arrive when your device is online.";
	}

	String getSecureMessage(String messageType, String spaceId, String fromUserId, String fromDeviceId, String toUserId, Map<String, String> options) {
		return fromUserId + " (device " + fromDeviceId + ") sent " + toUserId + " an update (" + messageType + ") of job " + spaceId + ". Start Eldanex Personal Sync on your device to receive it.";
	}
}
