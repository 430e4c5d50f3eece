/*
 * Wraps one device's attribute map as a selectable list entry. Its display name joins the user id
 * with an online or offline label, and both equality and hashing use that name.
 */
package com.eldanex.desktop.devices;

import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IUser;

import java.util.Map;

public class DeviceItem {

	public Map<String, String> member;
	private String name;
	private boolean selected;

	public DeviceItem(Map<String, String> member) {
		this.member = member;
		boolean isOnline = false;
		try {
			// A missing value, or anything other than "true" (case ignored), parses as false and
			// shows the device as offline.
			isOnline = Boolean.parseBoolean(member.get(INetwork.ISONLINE));
		} catch (Exception ex) {

		}
		name = member.get(IUser.USERID) + " (" + (isOnline ? "online" : "offline") + ")";
		selected = false;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean checked) {
		this.selected = checked;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		try {
			// A null argument throws on the field access and any other type throws on the cast;
			// both fall back to identity comparison, which gives false.
			return DeviceItem.class.cast(obj).name.equalsIgnoreCase(name);
		} catch (Exception ex) {
			return super.equals(obj);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
