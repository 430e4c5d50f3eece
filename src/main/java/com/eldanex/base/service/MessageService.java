package com.eldanex.base.service;

import com.eldanex.base.xml.XMLUtil;

import java.util.Map;
import java.util.UUID;

/**
 * Queue names, queue keys and the envelope of messages between devices.
 */
public class MessageService {
	public static String getContactQ(String userId, String deviceId) {
		return (userId + "#" + deviceId).toLowerCase();
	}

	public static String getMessageKey(String queue) {
		return UUID.nameUUIDFromBytes((IEnc.SK2 + queue).getBytes()).toString();
	}

	/**
	 * &lt;message&gt; with the sender, the receiver, the topic, the sender's relay and the body
	 * fragment.
	 */
	public static String createMessage(String from, String deviceFrom, String to, String deviceTo, String topic, String body, Map<String, String> relayInfo) {
		StringBuilder sb = new StringBuilder("<message>");
		sb.append(XMLUtil.xmlTag(IUser.FROM, from));
		sb.append(XMLUtil.xmlTag(IUser.DEVICEIDFROM, deviceFrom));
		sb.append(XMLUtil.xmlTag(IUser.TO, to));
		sb.append(XMLUtil.xmlTag(IUser.DEVICEIDTO, deviceTo));
		sb.append(XMLUtil.xmlTag(IMessage.TOPIC, topic));
		if (relayInfo != null && !relayInfo.isEmpty())
			sb.append(XMLUtil.xmlStartTag("relay")).append(XMLUtil.mapToXML(relayInfo)).append(XMLUtil.xmlEndTag("relay"));
		sb.append(body);
		sb.append("</message>");
		return sb.toString();
	}
}
