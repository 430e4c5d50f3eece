/*
 * Talks to the cloud over HTTP or HTTPS and reports this device's network identity. Account calls
 * (login, sign-up, verification code, adding a device) build an XML payload and pass it to
 * postAccount, which wraps it in a request element and hands it to post. post encrypts the body
 * and decrypts the reply with the same key. The relay's protocol, host and port come from
 * EldanexProperties, with defaults. The instance holds only the internal IP, which
 * extractNetworkInfo must fill before getSelfInternalIP returns anything but null.
 */
package com.eldanex.base.service;

import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Calls to the cloud (account service and message relay), and this device's network identity.
 */
public class NetworkService {
	private String internalIP;

	/**
	 * Posts the body encrypted with key and returns the reply decrypted with it; a reply other
	 * than 200 throws with the reply's text.
	 */
	public static String post(String url, Map<String, String> headers, String body, String key) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Waits up to 30 s to connect and 3 minutes for the reply.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(180000);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		for (Map.Entry<String, String> header : headers.entrySet())
			conn.setRequestProperty(header.getKey(), header.getValue());
		try (OutputStream out = conn.getOutputStream()) {
			out.write(EncryptionService.encrypt(body, key));
		}
		int code = conn.getResponseCode();
		// An error reply is read from the error stream, which can be null; in that case the thrown
		// message is empty.
		InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		if (in != null) {
			try (in) {
				in.transferTo(reply);
			}
		}
		// The error text is taken as it is; only a 200 reply goes through deCrypt.
		if (code != 200)
			throw new Exception(reply.toString("UTF-8"));
		return EncryptionService.deCrypt(reply.toByteArray(), key);
	}

	public static String getRelayProtocol() {
		return EldanexProperties.getBooleanProperty(INetwork.RELAYHTTPS, true) ? "https://" : "http://";
	}

	public static String getRelayHost() {
		// A domain name, when set, wins over an IP, and both fall back to a built-in host.
		return EldanexProperties.getProperty(INetwork.RELAYDN, EldanexProperties.getProperty(INetwork.RELAYIP, "www.service.example"));
	}

	public static String getRelayPort() {
		return EldanexProperties.getProperty(INetwork.RELAYPORT, "443");
	}

	public static String getContext(IEldanex.INSTALL_TYPE installType, String action) {
		return "b6";
	}

	/**
	 * Posts an account call to the cloud, as MessageServiceImpl.postXMLMessage does, and throws
	 * with the cloud's details when it answers an error.
	 */
	private static XMLObject postAccount(String action, String payload) throws Exception {
		// The action goes in the query string and, below, in header a; the context part does not
		// depend on its arguments.
		String url = getRelayProtocol() + getRelayHost() + ":" + getRelayPort() + "/" + getContext(IEldanex.INSTALL_TYPE.CLIENT, action) + "/x/a?a=" + action;
		Map<String, String> headers = new HashMap<>();
		headers.put("a", action);
		// Every account call is encrypted with the same key, a name-based UUID built from
		// IEnc.SK2.
		String response = post(url, headers, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>" + payload + "</request>", UUID.nameUUIDFromBytes(IEnc.SK2.getBytes()).toString());
		XMLObject xml = new XMLObject(response);
		// A status of error, in any case, becomes an exception carrying the details text.
		if (xml.getNodeText("/status").equalsIgnoreCase("error"))
			throw new Exception(xml.getNodeText("/details"));
		return xml;
	}

	public static AuthenticationInfo authenticateUser(String userId, String password) throws Exception {
		return new AuthenticationInfo(postAccount("au", XMLUtil.xmlTag(IUser.USERID, userId) + XMLUtil.xmlTag(IUser.PASSWORD, password)));
	}

	public static AuthenticationInfo createAccount(String userId, String password, String firstName, String lastName, String accountType, IEldanex.INSTALL_TYPE installType, IEldanex.CLIENT_TYPE clientType) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.xmlTag(IUser.USERID, userId));
		sb.append(XMLUtil.xmlTag(IUser.PASSWORD, password));
		sb.append(XMLUtil.xmlTag(IUser.FNAME, firstName));
		sb.append(XMLUtil.xmlTag(IUser.LNAME, lastName));
		sb.append(XMLUtil.xmlTag("ACCOUNTTYPE", accountType));
		sb.append(XMLUtil.xmlTag(IPreferences.INSTALLTYPE, installType.name()));
		sb.append(XMLUtil.xmlTag(IPreferences.CLIENTTYPE, clientType.name()));
		return new AuthenticationInfo(postAccount("ca", sb.toString()));
	}

	/**
	 * The cloud e-mails the code to the user and hands it back for the check.
	 */
	public static String createVerificationCode(String userId) throws Exception {
		return postAccount("vc", XMLUtil.xmlTag(IUser.USERID, userId)).getNodeText("/code");
	}

	/**
	 * The address of the new device's file, or the cloud's XML answer where it refuses.
	 */
	public static String addDevice(long accountId, String userId, String loginId, String password, String systemPath, String downloadPath, String deviceName, IEldanex.INSTALL_TYPE installType) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.xmlTag(IUser.ACCOUNTID, Long.toString(accountId)));
		sb.append(XMLUtil.xmlTag(IUser.USERID, userId));
		sb.append(XMLUtil.xmlTag("LOGINID", loginId));
		sb.append(XMLUtil.xmlTag(IUser.PASSWORD, password));
		sb.append(XMLUtil.xmlTag(IPreferences.SYSTEMPATH, systemPath));
		sb.append(XMLUtil.xmlTag(IPreferences.DOWNLOADPATH, downloadPath));
		sb.append(XMLUtil.xmlTag(IUser.DEVICENAME, deviceName));
		sb.append(XMLUtil.xmlTag(IPreferences.INSTALLTYPE, installType.name()));
		try {
			// Unlike the other account calls, this one never throws. Any failure, local or from
			// the cloud, comes back as a response element with status error and the message, so
			// the caller has to tell a URL from that XML.
			return postAccount("ad", sb.toString()).getNodeText("/url");
		} catch (Exception e) {
			return "<response>" + XMLUtil.xmlTag("status", "error") + XMLUtil.xmlTag("details", e.getMessage()) + "</response>";
		}
	}

	/**
	 * A device's id follows from its account and its name.
	 */
	public static String getDeviceIdFromUserId(String accountId, String deviceName) {
		// The id is name-based, so the same account and device name always give the same id:
		// account 42 and name laptop hash the text 42#laptop.
		return UUID.nameUUIDFromBytes((accountId + "#" + deviceName).getBytes()).toString();
	}

	public static void setDeviceId(String deviceId) {
		// Written out at once rather than left for a later save.
		EldanexProperties.setProperty(IUser.DEVICEID, deviceId);
		EldanexProperties.save();
	}

	public void extractNetworkInfo() throws Exception {
		// Resolves the local host; if that fails it throws and the previous value stays.
		internalIP = InetAddress.getLocalHost().getHostAddress();
	}

	public String getSelfDeviceID() {
		return EldanexProperties.getProperty(IUser.DEVICEID);
	}

	public String getSelfQ() {
		// The queue is user#device in lower case, as MessageService.getContactQ builds it.
		return MessageService.getContactQ(EldanexProperties.getProperty(IUser.USERID), getSelfDeviceID());
	}

	public int getSelfHttpPort() {
		// 1214 unless HTTPPORT is set; a value that is not a number throws NumberFormatException.
		return Integer.parseInt(EldanexProperties.getProperty(INetwork.HTTPPORT, "1214"));
	}

	public byte getSelfPeerType() {
		return INetwork.PEER_HTTP_LOCAL;
	}

	/**
	 * A desktop device reaches the others through the relay only and has no external address.
	 */
	public String getSelfExternalIP() {
		return null;
	}

	public String getSelfInternalIP() {
		return internalIP;
	}

	public String getClientOS() {
		return System.getProperty("os.name");
	}
}
