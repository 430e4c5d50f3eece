/*
 * Posts an "rp" request to the relay host carrying the user ID, the old and new passwords and a
 * forgotten flag, then reports whether the reply's status node reads success. The confirmation
 * check runs first, so mismatched input never reaches the network.
 */
package com.eldanex.core.impl;

import com.eldanex.base.service.IEnc;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Asks the cloud (action "rp") to change the account's password.
 */
final class PasswordResetter {
	static boolean resetPassword(String userId, String newPassword, String oldPassword, String confirmPassword, boolean forgotten) throws Exception {
		// A null new password is rejected as well, before any request is built.
		if (newPassword == null || !newPassword.equals(confirmPassword))
			throw new Exception("The new passwords do not match");
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + XMLUtil.xmlTag(IUser.USERID, userId) + XMLUtil.xmlTag(IUser.PASSWORD, oldPassword) + XMLUtil.xmlTag("NEWPASSWORD", newPassword) + XMLUtil.xmlTag("FORGOTTEN", Boolean.toString(forgotten)) + "</request>";
		String url = NetworkService.getRelayProtocol() + NetworkService.getRelayHost() + ":" + NetworkService.getRelayPort() + "/b6/x/a?a=rp";
		XMLObject xml = new XMLObject(NetworkService.post(url, Map.of("a", "rp"), body, UUID.nameUUIDFromBytes(IEnc.SK2.getBytes()).toString()));
		// True only when status equals "success" in any letter case, e.g. "SUCCESS"; any other
		// status gives false, and exceptions from the post are not caught here.
		return xml.getNodeText("/status").equalsIgnoreCase("success");
	}
}
