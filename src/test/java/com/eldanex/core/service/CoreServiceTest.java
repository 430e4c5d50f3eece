/*
 * Checks a device's core service against the cloud. It covers contacts and the device group filled
 * at login, a failing send that holds up no other send, a removal message dropping its sender,
 * linking a device of another account, and a quit device shown offline. The tests share static
 * state and must run in their @Order sequence. Test 3 empties the contact list that test 1 checks,
 * and test 5 quits B, which the earlier tests need online. B runs in a child JVM and A in this
 * JVM.
 */
package com.eldanex.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldanex.base.service.ContactsService;
import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.MessageService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.test.TestDevices;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A set-up device started here as the program starts it, with the account's other device in a
 * child JVM, against the stand-in cloud.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreServiceTest {
	static final String USER = "core@example.org";
	static int port;
	static Process childB;
	static IService service;
	static String bId;

	@BeforeAll
	static void start() throws Exception {
		port = TestDevices.startCloud();
		File b = TestDevices.setUpDevice(port, USER, "secret", "dev-b");
		File a = TestDevices.setUpDevice(port, USER, "secret", "dev-a");
		// B starts after both dirs are written and before A, so its login registers it at the
		// cloud ahead of A's login.
		childB = TestDevices.startChild(b);
		service = TestDevices.startHere(a);
		// Derives B's device id from the account id and device name with the same call setUpDevice
		// used, so it matches B's stored id.
		bId = NetworkService.getDeviceIdFromUserId(Long.toString(service.getUserService().getAccountId()), "dev-b");
	}

	@Test
	@Order(1)
	void loginStoresTheAccountsOtherDevices() throws Exception {
		List<Map<String, String>> devices = service.getContactsService().getDevices(true);
		// A's contacts hold only B; A's own device is not among them.
		assertEquals(1, devices.size());
		assertEquals(bId, devices.get(0).get(IUser.DEVICEID));
		assertEquals("dev-b", devices.get(0).get(IUser.DEVICENAME));
		assertTrue(service.getContactsService().isOnline(USER, bId));
		// The My Devices group id is built from the group's name, its type and A's device id. B is
		// the group's first member.
		String group = SpaceService.createSpaceID("My Devices", ISpace.SPACE_TYPE_GROUP, service.getNetworkService().getSelfDeviceID());
		assertEquals(bId, service.getSpaceService().getMembers(group).get(0).get(IUser.DEVICEID));
		// the cloud grants no licences
		assertTrue(service.getLicenseService().getLicenseDisplayHTML().contains("no licences"));
		assertFalse(service.getUserService().applyPromoCode("FREE"));
	}

	@Test
	@Order(2)
	void aSendWaitingToBeRetriedHoldsUpNoOtherSend() throws Exception {
		// a device whose relay refuses connections: the send to it fails and waits to be retried
		ContactsService contacts = service.getContactsService();
		// The three properties aim the made-up device at port 1 on the loopback address, over
		// plain http.
		contacts.setDeviceProperty(USER, "unreachable", INetwork.RELAYDN, "127.0.0.1");
		contacts.setDeviceProperty(USER, "unreachable", INetwork.RELAYPORT, "1");
		contacts.setDeviceProperty(USER, "unreachable", INetwork.RELAYHTTPS, "http://");
		service.getMessageService().sendMessage(USER, "unreachable", IMessage.MSG_UPDATES_SENT, "");
		// Gives the failing send a second to be attempted before its device is deleted.
		Thread.sleep(1000);
		contacts.deleteContact(USER, "unreachable");
		// a removal notice, as Settings sends it, goes out on the caller's thread
		long start = System.currentTimeMillis();
		String body = XMLUtil.xmlTag(IUser.USERID, USER) + XMLUtil.xmlTag(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
		// The removal notice to B must return within 10 s, which it would not do if it waited
		// behind the failed send.
		service.getMessageService().sendMessage(USER, bId, IMessage.MSG_REMOVECONTACT, body);
		assertTrue(System.currentTimeMillis() - start < 10000);
	}

	@Test
	@Order(3)
	void aRemovalMessageDropsTheSender() throws Exception {
		String body = XMLUtil.xmlTag(IUser.USERID, USER) + XMLUtil.xmlTag(IUser.DEVICEID, bId);
		// Handles, as if it had arrived, a message from B to A whose body names B. Afterwards A
		// has no devices left.
		service.getMessageService().handleMessage(new XMLObject(MessageService.createMessage(USER, bId, USER, service.getNetworkService().getSelfDeviceID(), IMessage.MSG_REMOVECONTACT, body, null)));
		assertTrue(service.getContactsService().getDevices(true).isEmpty());
	}

	@Test
	@Order(4)
	void aDeviceOfAnotherAccountIsLinkedByItsId() throws Exception {
		File c = TestDevices.setUpDevice(port, "other@example.org", "secret", "dev-c");
		Process childC = TestDevices.startChild(c);
		// C belongs to another account, so its id is derived from that account's id.
		String cId = NetworkService.getDeviceIdFromUserId(Long.toString(NetworkService.authenticateUser("other@example.org", "secret").getAccountId()), "dev-c");
		// Linking with an id the cloud doesn't know adds nothing. Linking C by its own id adds C
		// under its name.
		service.getContactsService().linkContact(cId, "no-such-device", true);
		assertTrue(service.getContactsService().getDevices(true).stream().noneMatch(d -> d.get(IUser.DEVICEID).equals("no-such-device")));
		service.getContactsService().linkContact(cId, cId, true);
		assertTrue(service.getContactsService().getDevices(true).stream().anyMatch(d -> d.get(IUser.DEVICEID).equals(cId) && d.get(IUser.DEVICENAME).equals("dev-c")));
		TestDevices.command(childC, "quit");
		// Waits up to 30 s for C to exit after quit, so its process does not outlive the test.
		childC.waitFor(30, TimeUnit.SECONDS);
	}

	@Test
	@Order(5)
	void logoutShowsTheDeviceOfflineToTheOthers() throws Exception {
		TestDevices.command(childB, "quit");
		// On quit, the child logs out before it exits, which lets the cloud mark B offline.
		assertTrue(childB.waitFor(30, TimeUnit.SECONDS));
		// This runs after test 3 removed B from A's contacts, so B's properties here come only
		// from this ping's answer.
		service.getContactsService().pingAllContacts();
		// the ping brings the device back, offline
		assertEquals("false", service.getContactsService().getDeviceProperty(USER, bId, INetwork.ISONLINE));
	}
}
