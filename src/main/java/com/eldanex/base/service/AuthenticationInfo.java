package com.eldanex.base.service;

import com.eldanex.base.xml.XMLObject;

/**
 * What the cloud answers to an authentication: the account and whether it may add a device.
 */
public class AuthenticationInfo {
	private final long accountId;
	private final boolean canAddDevice;

	public AuthenticationInfo(XMLObject xml) {
		long id = -1;
		try {
			id = Long.parseLong(xml.getNodeText("/" + IUser.ACCOUNTID));
		} catch (Exception e) {
		}
		accountId = id;
		canAddDevice = Boolean.parseBoolean(xml.getNodeText("/CANADDDEVICE"));
	}

	public long getAccountId() {
		return accountId;
	}

	public boolean canAddDevice() {
		return canAddDevice;
	}

	@Override
	public String toString() {
		return "accountId=" + accountId + ", canAddDevice=" + canAddDevice;
	}
}
