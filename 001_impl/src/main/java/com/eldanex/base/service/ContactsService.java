package com.eldanex.base.service;

import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.service.IService;

import java.util.List;
import java.util.Map;

/**
 * The account's devices and linked devices, as the cloud reports them at login.
 */
public class ContactsService {
	public ContactsService(IService service) {
	}

	public void updateContacts(XMLObject xml, boolean a, boolean b) { throw new UnsupportedOperationException(); }
	public void addGroup(String groupName) { throw new UnsupportedOperationException(); }
	public void addDeviceToGroup(String groupName, Map<String, String> device) { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> getSelfDevices() { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> getMyContacts() { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> getDevices(boolean others) { throw new UnsupportedOperationException(); }
	public String getDeviceProperty(String userId, String deviceId, String key) { throw new UnsupportedOperationException(); }
	public void setDeviceProperty(String userId, String deviceId, String key, String value) { throw new UnsupportedOperationException(); }
	public String getSelfRELAYIP() { throw new UnsupportedOperationException(); }
	public String getSelfRELAYDN() { throw new UnsupportedOperationException(); }
	public String getSelfRELAYPORT() { throw new UnsupportedOperationException(); }
	public String getSelfRELAYProtocol() { throw new UnsupportedOperationException(); }
	public boolean isOnline(String userId, String deviceId) { throw new UnsupportedOperationException(); }
	public boolean isDeviceMobile(String userId, String deviceId) { throw new UnsupportedOperationException(); }
	public boolean isReachableDomain(String userId, String deviceId) { throw new UnsupportedOperationException(); }
	public boolean isReachableEIP(String userId, String deviceId) { throw new UnsupportedOperationException(); }
	public boolean isReachableIIP(String userId, String deviceId) { throw new UnsupportedOperationException(); }
	public void linkContact(String userId, boolean link) { throw new UnsupportedOperationException(); }
	public void linkContact(String userId, String deviceId, boolean link) { throw new UnsupportedOperationException(); }
	public void deleteContact(String userId, String deviceId) { throw new UnsupportedOperationException(); }
	public void pingAllContacts() { throw new UnsupportedOperationException(); }
	public void pingAllContactsBG() { throw new UnsupportedOperationException(); }
	public void close() { throw new UnsupportedOperationException(); }
}
