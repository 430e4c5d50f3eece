// Stand-in for the vendor's cloud (account service, message relay and a licence server that always refuses).
package com.eldanex.stubs;

import com.eldanex.base.service.EncryptionService;
import com.eldanex.base.service.IEnc;
import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.MessageService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the vendor's cloud, which can't be had: its account service (/b6/x/a?a=action)
 * and its message relay (/b6/x/pm, /b6/x/gm), on 127.0.0.1 at the port given as the first
 * argument. Accounts, devices, verification codes, links and queues live in memory. It is also a
 * licence server that always refuses: it grants no device licence (CANADDDEVICE is false, "ad"
 * answers an error), lists no licences at login and refuses promo codes.
 * Start (after mvn -q test-compile): java -cp target/classes:target/test-classes
 * com.eldanex.stubs.StandInCloud 8642
 */
public class StandInCloud {
	private static final String KEY = UUID.nameUUIDFromBytes(IEnc.SK2.getBytes()).toString();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "StandInCloud");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Map<String, String>> accounts = new HashMap<>();
	private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Set<String>> links = new HashMap<>();
	private final Map<String, LinkedBlockingQueue<byte[]>> queues = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private long nextAccountId = 1001;

	public static void main(String[] args) throws Exception {
		System.out.println("stand-in cloud on 127.0.0.1:" + start(Integer.parseInt(args[0])).getPort());
	}

	/**
	 * Port 0 takes a free port.
	 */
	public static StandInCloud start(int port) throws Exception {
		return new StandInCloud(port);
	}

	private StandInCloud(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex) {
		try {
			byte[] out;
			int code = 200;
			try {
				String path = ex.getRequestURI().getPath();
				byte[] body = ex.getRequestBody().readAllBytes();
				if (path.endsWith("/x/a"))
					out = account(ex, body);
				else if (path.endsWith("/x/pm"))
					out = put(ex.getRequestHeaders().getFirst(IMessage.QUEUE), body);
				else if (path.endsWith("/x/gm"))
					out = get(ex.getRequestHeaders().getFirst(IMessage.QUEUE), Boolean.parseBoolean(ex.getRequestHeaders().getFirst(IMessage.LONGPOLL)), ex.getRequestHeaders().getFirst(IMessage.LONGPOLLVAL));
				else
					throw new Exception("No such path " + path);
			} catch (Exception e) {
				code = 400;
				out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
			}
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
		} finally {
			ex.close();
		}
	}

	private byte[] account(HttpExchange ex, byte[] body) throws Exception {
		String action = ex.getRequestHeaders().getFirst("a");
		if (action == null)
			action = ex.getRequestURI().getQuery().replaceFirst("^a=", "");
		XMLObject request = new XMLObject(EncryptionService.deCrypt(body, KEY));
		String reply;
		try {
			reply = XMLUtil.xmlTag("status", "success") + answer(action, request);
		} catch (Exception e) {
			reply = XMLUtil.xmlTag("status", "error") + XMLUtil.xmlTag("details", e.getMessage());
		}
		return EncryptionService.encrypt("<response>" + reply + "</response>", KEY);
	}

	private synchronized String answer(String action, XMLObject request) throws Exception {
		String user = request.getNodeText("/" + IUser.USERID).toLowerCase();
		String from = request.getNodeText("/" + IUser.FROM).toLowerCase();
		String deviceFrom = request.getNodeText("/" + IUser.DEVICEIDFROM);
		switch (action) {
		case "ca":
			if (accounts.containsKey(user))
				throw new Exception("An account with " + user + " exists already.");
			Map<String, String> account = new HashMap<>();
			account.put(IUser.USERID, user);
			account.put(IUser.PASSWORD, request.getNodeText("/" + IUser.PASSWORD));
			account.put(IUser.ACCOUNTID, Long.toString(nextAccountId++));
			accounts.put(user, account);
			return XMLUtil.xmlTag(IUser.ACCOUNTID, account.get(IUser.ACCOUNTID));
		case "vc":
			codes.put(user, String.format("%06d", random.nextInt(1000000)));
			System.out.println("verification code for " + user + ": " + codes.get(user));
			return XMLUtil.xmlTag("code", codes.get(user));
		case "au":
			return XMLUtil.xmlTag(IUser.ACCOUNTID, checkPassword(user, request).get(IUser.ACCOUNTID)) + XMLUtil.xmlTag("CANADDDEVICE", "false");
		case "ad":
			throw new Exception("No device licence is available for this account.");
		case "pc":
			throw new Exception("Promo code refused: no licences are granted.");
		case "l":
			String accountId = checkPassword(from, request).get(IUser.ACCOUNTID);
			Map<String, String> device = devices.computeIfAbsent(deviceFrom, id -> new LinkedHashMap<>());
			device.put(IUser.USERID, from);
			device.put(IUser.DEVICEID, deviceFrom);
			device.put(IUser.ACCOUNTID, accountId);
			String name = request.getNodeText("/" + IUser.SYS_UNAME);
			if (!name.isEmpty() || !device.containsKey(IUser.DEVICENAME))
				device.put(IUser.DEVICENAME, name);
			device.put(INetwork.ISONLINE, "true");
			return "<preferences>" + XMLUtil.xmlTag(IUser.ACCOUNTID, accountId) + "</preferences>" + contacts(accountId, deviceFrom);
		case "lo":
			if (devices.containsKey(deviceFrom))
				devices.get(deviceFrom).put(INetwork.ISONLINE, "false");
			return "";
		case "pg":
			return contacts(accountOf(from), deviceFrom);
		case "lc":
			Map<String, String> other = devices.get(request.getNodeText("/" + IUser.DEVICEID));
			if (other == null || !devices.containsKey(deviceFrom))
				throw new Exception("No such device " + request.getNodeText("/" + IUser.DEVICEID));
			boolean link = Boolean.parseBoolean(request.getNodeText("/LINK"));
			link(accountOf(from), other.get(IUser.DEVICEID), link);
			link(other.get(IUser.ACCOUNTID), deviceFrom, link);
			return "";
		default:
			throw new Exception("Unknown action " + action);
		}
	}

	private Map<String, String> checkPassword(String user, XMLObject request) throws Exception {
		Map<String, String> account = accounts.get(user);
		if (account == null || !account.get(IUser.PASSWORD).equals(request.getNodeText("/" + IUser.PASSWORD)))
			throw new Exception("Invalid login id or password.");
		return account;
	}

	private String accountOf(String user) throws Exception {
		if (!accounts.containsKey(user))
			throw new Exception("No such account " + user);
		return accounts.get(user).get(IUser.ACCOUNTID);
	}

	private void link(String accountId, String deviceId, boolean link) {
		Set<String> linked = links.computeIfAbsent(accountId, id -> new HashSet<>());
		if (link)
			linked.add(deviceId);
		else
			linked.remove(deviceId);
	}

	/**
	 * The account's other devices and the devices linked to it.
	 */
	private String contacts(String accountId, String selfDeviceId) {
		StringBuilder sb = new StringBuilder("<contacts>");
		Set<String> linked = links.getOrDefault(accountId, new HashSet<>());
		for (Map<String, String> device : devices.values())
			if (!device.get(IUser.DEVICEID).equals(selfDeviceId) && (device.get(IUser.ACCOUNTID).equals(accountId) || linked.contains(device.get(IUser.DEVICEID))))
				sb.append("<contact>").append(XMLUtil.mapToXML(device)).append("</contact>");
		return sb.append("</contacts>").toString();
	}

	private byte[] put(String queue, byte[] body) throws Exception {
		queues.computeIfAbsent(queue, q -> new LinkedBlockingQueue<>()).add(body);
		return EncryptionService.encrypt("<response><status>success</status></response>", MessageService.getMessageKey(queue));
	}

	private byte[] get(String queue, boolean longPoll, String longPollVal) throws Exception {
		long wait = longPoll && longPollVal != null ? Math.min(Long.parseLong(longPollVal), 30000L) : 0;
		byte[] message = queues.computeIfAbsent(queue, q -> new LinkedBlockingQueue<>()).poll(wait, TimeUnit.MILLISECONDS);
		return message != null ? message : EncryptionService.encrypt("<message>" + XMLUtil.xmlTag(IMessage.TOPIC, IMessage.MSG_NOMESSAGE) + "</message>", MessageService.getMessageKey(queue));
	}
}
