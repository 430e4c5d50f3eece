/*
 * Keeps the account's devices in the contacts table as one row per property, keyed by user, device
 * and property name, and folds them back into one map per device when read. pingAllContacts posts
 * a ping to the cloud and passes the reply to updateContacts. updateContacts merges each listed
 * property and, with replace, deletes stored devices the reply no longer names. linkContact runs
 * that ping after a successful link, and the handler registered in the constructor sends a
 * remove-contact message to deleteContact. Reads and writes log their failures and carry on
 * instead of throwing.
 */
package com.eldanex.base.service;

import com.eldanex.base.util.Space;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.IService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * The account's devices and linked devices, as the cloud reports them at login, kept as rows of
 * properties in the table contacts.
 */
public class ContactsService {
	/**
	 * Source of the persistence, message, network, space and user services used below; every
	 * database call goes through its persistence service.
	 */
	private final IService service;

	/**
	 * The handler reads USERID and DEVICEID from the message root, so a message lacking either
	 * passes null to deleteContact.
	 */
	public ContactsService(IService service) {
		this.service = service;
		// a device that removed this one asks it to drop that device too
		service.getMessageService().setProtocolHandler(IMessage.MSG_REMOVECONTACT, message -> deleteContact(message.getNodeText("/" + IUser.USERID), message.getNodeText("/" + IUser.DEVICEID)));
	}

	/**
	 * Stores the devices under /contacts/contact; with replace, the stored devices the list lacks
	 * are dropped. The last flag asks for nothing more in this program.
	 */
	public void updateContacts(XMLObject xml, boolean replace, boolean notify) {
		try {
			// Devices are keyed as userid#deviceid so the replace pass can tell which stored
			// devices the reply still names; user a with device d1 gives a#d1.
			Set<String> listed = new HashSet<>();
			for (Node node : xml.getNodes("/contacts/contact")) {
				Map<String, String> contact = node.getProperties();
				// Every property of the node, USERID and DEVICEID included, is merged as its own
				// row, so a property the reply omits keeps its old stored value instead of being
				// cleared.
				listed.add(contact.get(IUser.USERID) + "#" + contact.get(IUser.DEVICEID));
				for (Map.Entry<String, String> e : contact.entrySet())
					setDeviceProperty(contact.get(IUser.USERID), contact.get(IUser.DEVICEID), e.getKey(), e.getValue());
			}
			// getDevices(false) includes this device too, so it is deleted as well when the reply
			// does not list it.
			if (replace)
				for (Map<String, String> contact : getDevices(false))
					if (!listed.contains(contact.get(IUser.USERID) + "#" + contact.get(IUser.DEVICEID)))
						deleteContact(contact.get(IUser.USERID), contact.get(IUser.DEVICEID));
		} catch (Exception e) {
			// Errors are logged, not rethrown, so callers such as pingAllContacts never see them.
			LogService.log("Failed to update contacts because " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * addGroup and addDeviceToGroup both find a group through this id, built from the name, the
	 * GROUP type and this device's id.
	 */
	private String getGroupId(String groupName) {
		return SpaceService.createSpaceID(groupName, ISpace.SPACE_TYPE_GROUP, service.getNetworkService().getSelfDeviceID());
	}

	/**
	 * A group is a job of type GROUP owned by this device; made once.
	 */
	public void addGroup(String groupName) throws Exception {
		// A throwing getSpace is taken as "no such group", and only then is the group saved; any
		// other failure of getSpace also leads to a save attempt.
		try {
			service.getSpaceService().getSpace(getGroupId(groupName), false);
		} catch (Exception e) {
			service.getSpaceService().saveSpace(getGroupId(groupName), service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(), groupName, "", ISpace.SPACE_TYPE_GROUP, System.currentTimeMillis(), null, null, false);
		}
	}

	/**
	 * Needs addGroup to have run for this name first, else getSpace throws to the caller; owner,
	 * description and creation time are carried over from the stored group, and a null device
	 * makes List.of throw.
	 */
	public void addDeviceToGroup(String groupName, Map<String, String> device) throws Exception {
		Space group = service.getSpaceService().getSpace(getGroupId(groupName), false);
		service.getSpaceService().saveSpace(group.getSpaceID(), group.getOwner(), service.getNetworkService().getSelfDeviceID(), groupName, group.getDescription(), ISpace.SPACE_TYPE_GROUP, group.getCreated(), null, List.of(device), false);
	}

	/**
	 * Draws from getDevices(true), so this device is never in the result, and compares USERID with
	 * the signed-in user ignoring case.
	 */
	public List<Map<String, String>> getSelfDevices() {
		List<Map<String, String>> devices = new ArrayList<>();
		for (Map<String, String> device : getDevices(true))
			if (device.get(IUser.USERID).equalsIgnoreCase(service.getUserService().getSelfID()))
				devices.add(device);
		return devices;
	}

	/**
	 * Same as getDevices(true): every stored device except this one, whatever user it belongs to.
	 */
	public List<Map<String, String>> getMyContacts() {
		return getDevices(true);
	}

	/**
	 * Each stored device as a map of its properties (USERID, DEVICEID, DEVICENAME, ISONLINE, …);
	 * with others, without this device.
	 */
	public List<Map<String, String>> getDevices(boolean others) {
		// The LinkedHashMap keeps the query's userid, deviceid order; rows (a, d1, DEVICENAME, pc)
		// and (a, d1, ISONLINE, true) fold into one map {DEVICENAME=pc, ISONLINE=true} under a#d1.
		// USERID and DEVICEID appear in a map only because updateContacts stores them as
		// properties.
		Map<String, Map<String, String>> devices = new LinkedHashMap<>();
		try {
			for (Map<String, String> row : service.getPersistenceService().query("SELECT userid, deviceid, name, val FROM contacts ORDER BY userid, deviceid"))
				devices.computeIfAbsent(row.get("USERID") + "#" + row.get("DEVICEID"), k -> new LinkedHashMap<>()).put(row.get("NAME"), row.get("VAL"));
		} catch (Exception e) {
			// On a read failure the devices gathered so far are still returned, possibly none.
			LogService.log("Failed to read contacts because " + e.getMessage(), Level.SEVERE);
		}
		List<Map<String, String>> list = new ArrayList<>();
		// The filter compares DEVICEID exactly with this device's id and ignores the user.
		for (Map<String, String> device : devices.values())
			if (!others || !device.get(IUser.DEVICEID).equals(service.getNetworkService().getSelfDeviceID()))
				list.add(device);
		return list;
	}

	/**
	 * Returns null both when the property is missing and when the read fails, so the isReachable
	 * checks treat either case as unreachable.
	 */
	public String getDeviceProperty(String userId, String deviceId, String key) {
		try {
			List<Map<String, String>> rows = service.getPersistenceService().query("SELECT val FROM contacts WHERE userid = ? AND deviceid = ? AND name = ?", userId, deviceId, key);
			// The MERGE key (userid, deviceid, name) keeps at most one row per property, so the
			// first row is the only one.
			return rows.isEmpty() ? null : rows.get(0).get("VAL");
		} catch (Exception e) {
			LogService.log("Failed to read contact " + deviceId + " because " + e.getMessage(), Level.SEVERE);
			return null;
		}
	}

	/**
	 * Insert or overwrite: an existing row for the same user, device and property name takes the
	 * new value.
	 */
	public void setDeviceProperty(String userId, String deviceId, String key, String value) {
		try {
			service.getPersistenceService().update("MERGE INTO contacts (userid, deviceid, name, val) KEY (userid, deviceid, name) VALUES (?, ?, ?, ?)", userId, deviceId, key, value);
		} catch (Exception e) {
			LogService.log("Failed to store contact " + deviceId + " because " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * The relay address comes from NetworkService's static settings, not from the stored contacts.
	 */
	public String getSelfRELAYIP() {
		return NetworkService.getRelayHost();
	}

	public String getSelfRELAYDN() {
		return NetworkService.getRelayHost();
	}

	public String getSelfRELAYPORT() {
		return NetworkService.getRelayPort();
	}

	public String getSelfRELAYProtocol() {
		return NetworkService.getRelayProtocol();
	}

	/**
	 * A missing property, or any text other than "true" ignoring case, gives false.
	 */
	public boolean isOnline(String userId, String deviceId) {
		return Boolean.parseBoolean(getDeviceProperty(userId, deviceId, INetwork.ISONLINE));
	}

	/**
	 * An unknown type counts as not mobile; any stored type other than DESKTOP, ignoring case,
	 * counts as mobile.
	 */
	public boolean isDeviceMobile(String userId, String deviceId) {
		String type = getDeviceProperty(userId, deviceId, IUser.DEVICETYPE);
		return type != null && !type.equalsIgnoreCase(IUser.DEVICETYPE_DESKTOP);
	}

	/**
	 * Reachable here only means the address property is stored; nothing is contacted.
	 */
	public boolean isReachableDomain(String userId, String deviceId) {
		return getDeviceProperty(userId, deviceId, INetwork.DOMAIN) != null;
	}

	public boolean isReachableEIP(String userId, String deviceId) {
		return getDeviceProperty(userId, deviceId, INetwork.EXTERNALIP) != null;
	}

	public boolean isReachableIIP(String userId, String deviceId) {
		return getDeviceProperty(userId, deviceId, INetwork.INTERNALIP) != null;
	}

	/**
	 * Links the user as a whole: no DEVICEID element is sent.
	 */
	public void linkContact(String userId, boolean link) {
		linkContact(userId, null, link);
	}

	/**
	 * Asks the cloud to link (or unlink) the device to this account; a link shows at the next
	 * ping, which follows at once.
	 */
	public void linkContact(String userId, String deviceId, boolean link) {
		try {
			// The body is concatenated XML elements for USERID, an optional DEVICEID and LINK,
			// posted under the code lc.
			StringBuilder sb = new StringBuilder(XMLUtil.xmlTag(IUser.USERID, userId));
			if (deviceId != null)
				sb.append(XMLUtil.xmlTag(IUser.DEVICEID, deviceId));
			sb.append(XMLUtil.xmlTag("LINK", Boolean.toString(link)));
			XMLObject xml = new XMLObject(service.getMessageService().postXMLMessage("lc", sb.toString()));
			// An error status turns the reply's details text into the failure that gets logged.
			if (xml.getNodeText("/status").equalsIgnoreCase("error"))
				throw new Exception(xml.getNodeText("/details"));
			// Only a link triggers the ping; after an unlink the stored devices stay until a later
			// ping with replace drops them.
			if (link)
				pingAllContacts();
		} catch (Exception e) {
			LogService.log("Failed to link " + deviceId + " because " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * Deletes every property row of the device at once; used by the remove-contact handler and by
	 * the replace pass.
	 */
	public void deleteContact(String userId, String deviceId) {
		try {
			service.getPersistenceService().update("DELETE FROM contacts WHERE userid = ? AND deviceid = ?", userId, deviceId);
		} catch (Exception e) {
			LogService.log("Failed to delete contact " + deviceId + " because " + e.getMessage(), Level.SEVERE);
		}
	}

	/**
	 * Asks the cloud for the account's devices and refreshes the stored ones and their online
	 * state.
	 */
	public void pingAllContacts() {
		try {
			// Sends an empty body under the code pg; updateContacts then reads the devices from
			// /contacts/contact in the reply.
			XMLObject xml = new XMLObject(service.getMessageService().postXMLMessage("pg", ""));
			if (xml.getNodeText("/status").equalsIgnoreCase("error"))
				throw new Exception(xml.getNodeText("/details"));
			// With replace set, the cloud's list becomes the whole stored list.
			updateContacts(xml, true, false);
		} catch (Exception e) {
			LogService.log("Failed to ping contacts because " + e.getMessage(), Level.WARNING);
		}
	}

	/**
	 * Runs the ping on a daemon thread named B.PING, so the caller doesn't wait and the thread
	 * can't keep the JVM alive; every call starts a new thread, and two pings may overlap.
	 */
	public void pingAllContactsBG() {
		Thread t = new Thread(this::pingAllContacts, "B.PING");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The stored devices stay for the next login; there is nothing to end.
	 */
	public void close() {
	}
}
