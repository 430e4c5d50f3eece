package com.eldanex.core.impl;

import com.eldanex.core.service.IService;

import java.util.Map;

/**
 * Texts of the e-mails sent to devices that are offline.
 */
final class MessageBodyBuilder {
	MessageBodyBuilder(IService service) {
	}

	String getFilesSharedMessage(String messageType, String spaceId, String fromUserId, String fromDeviceId, String toUserId, Map<String, String> options) { throw new UnsupportedOperationException(); }
	String getSecureMessage(String messageType, String spaceId, String fromUserId, String fromDeviceId, String toUserId, Map<String, String> options) { throw new UnsupportedOperationException(); }
}
