package com.eldanex.core.impl;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.EncryptionService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IEnc;
import com.eldanex.base.service.IMessage;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.MessageService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.util.Base64;
import com.eldanex.base.util.MessageQ;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.IMessageService;
import com.eldanex.core.service.IProtocol;
import com.eldanex.core.service.IService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

public final class MessageServiceImpl implements IMessageService {

	private IService             service;
	private Map<String,String>   relayInfo      = new HashMap<String, String>();
	private boolean              sendEnabled    = true;
	private MessageDispatcher    dispatcher     ;
	private Set<String>          removalTopics  = new HashSet<String>();

	public MessageServiceImpl(IService service) {
		this.service = service;
		removalTopics.add(IMessage.MSG_CONTACT_LOGOUT);
		removalTopics.add(IMessage.MSG_REMOVEPCFILE);
		removalTopics.add(IMessage.MSG_REMOVECONTACT);
		this.dispatcher = new MessageDispatcher(service);
	}

	private Map<String, ExecutorService> executors = Collections.synchronizedMap(new HashMap<>());

	private ExecutorService getExecutor(String key) {
		ExecutorService executor;
		synchronized (executors) {
			executor = executors.get(key);
			if (executor == null) {
				// four threads at most, ended when idle for a minute
				ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
				pool.allowCoreThreadTimeOut(true);
				executor = pool;
				executors.put(key, executor);
			}
		}
		return executor;
	}

	@Override
	public final void close() {
		synchronized (executors) {
			Iterator<ExecutorService> itr = executors.values().iterator();
			while (itr.hasNext()) {
				ExecutorService exec = itr.next();
				try {
					exec.shutdown();
					try {
						if (!exec.awaitTermination(10, TimeUnit.SECONDS)) {
							exec.shutdownNow();
						}
					} catch (InterruptedException e){
						exec.shutdownNow();
					}
				} catch (Exception e) {
				}
			}
		}
		try {
			dispatcher.close();
		} catch (Exception e) {
		}
		try {
			MessageQ.getInstance().close();
		} catch (Exception e) {
		}
	}

	private final Integer maxRetries = 2;
	private Map<String,AtomicInteger> retryCounters = Collections.synchronizedMap(new HashMap<>());

	private static String createRetryKey(String toUserID,String toDeviceID,String messageType) {
		StringBuilder builder = new StringBuilder();
		builder.append(toUserID).append(toDeviceID).append(messageType);
		return UUID.nameUUIDFromBytes(builder.toString().getBytes()).toString();
	}

	private void retrySend(String toUserID,String toDeviceID,String messageType,String message,String messageQ) {
		try {
			boolean doRetry = service.getPreferencesService().getBooleanPref(IPreferences.RETRY_SEND_MESSAGES,true);
			if (doRetry) {
				String key = createRetryKey(toUserID, toDeviceID, messageType);
				AtomicInteger v;
				// the counters are locked only to find this one, not through the pause and resend
				synchronized(retryCounters) {
					v = retryCounters.get(key);
					if (v == null) {
						v = new AtomicInteger(0);
						retryCounters.put(key,v);
					}
				}
				if (v.get() < maxRetries) {
					v.incrementAndGet();
					// pause before the next attempt
					synchronized (maxRetries) {
						maxRetries.wait(30000);
					}
					LogService.log(new StringBuilder(">> retrying sending message to ").append(toUserID).append("#").append(toDeviceID).append(":").append(messageType).append(", ctr:").append(v.get()).toString(),Level.WARNING);
					sendMessage(toUserID, toDeviceID, messageType, message,messageQ);
				} else {
					retryCounters.remove(key);
				}
			} else {
				LogService.log(new StringBuilder("!!retrying disabled ").append(toUserID).append("#").append(toDeviceID).append(":").append(messageType).toString(),Level.WARNING);
			}
		} catch (Throwable e) {
			LogService.log(new StringBuilder("!!EXPN.retrying error to ").append(toUserID).append("#").append(toDeviceID).append(":").append(messageType).append(", err:").append(e.getMessage()).toString(),Level.WARNING);
		}
	}

	private void clearRetry(String toUserID,String toDeviceID,String messageType) {
		try {
			synchronized(retryCounters) {
				String key = createRetryKey(toUserID, toDeviceID, messageType);
				retryCounters.remove(key);
			}
		} catch (Exception e) {
		}
	}

	AtomicLong       inFlight         = new AtomicLong(0);

	@Override
	public final void sendMessage(final String toUserID,final String toDeviceID,final String messageType,final String message,final String messageQ) throws Exception {
		inFlight.incrementAndGet();
		if (removalTopics.contains(messageType)) {
			try {
				boolean isOnline = service.getContactsService().isOnline(toUserID, toDeviceID);
				if (isOnline) {
					postMessage(toUserID, toDeviceID, messageType, message, messageQ);
				}
				clearRetry(toUserID, toDeviceID, messageType);
			} catch (Exception e) {
				retrySend(toUserID, toDeviceID, messageType, message,messageQ);
			} finally {
				inFlight.decrementAndGet();
			}
		} else {
			Runnable r = new Runnable() {
				@Override
				public final void run() {
					Thread.currentThread().setName(new StringBuilder("B.ms.start:").append(toUserID).toString());
					try {
						postMessage(toUserID,toDeviceID,messageType,message,messageQ);
						clearRetry(toUserID,toDeviceID,messageType);
					} catch (Exception e) {
						retrySend(toUserID, toDeviceID, messageType, message,messageQ);
					} finally {
						inFlight.decrementAndGet();
						Thread.currentThread().setName(new StringBuilder("B.ms.end:").append(toUserID).toString());
					}
				}
			};
			getExecutor(toUserID+toDeviceID).execute(r);
		}
	}

	@Override
	public final void sendMessage(String toUserID,String toDeviceID,String messageType,String message) throws Exception {
		sendMessage(toUserID, toDeviceID, messageType, message, MessageService.getContactQ(toUserID, toDeviceID));
	}

	private void postMessage(String toUserID,String toDeviceID,String messageType,String message,String messageQ) throws Exception {
		if (sendEnabled) {
			String msg = MessageService.createMessage(service.getUserService().getSelfID(),service.getNetworkService().getSelfDeviceID(),toUserID,toDeviceID,messageType,message,getRelayInfo());
			Map<String,String> headers = new HashMap<>();
			headers.put(IMessage.QUEUE, messageQ);
			headers.put(IUser.FROM, service.getUserService().getSelfID());
			headers.put(IUser.DEVICEIDFROM, service.getNetworkService().getSelfDeviceID());
			String url = getPutMessageUrl(toUserID, toDeviceID, "x/pm");
			try {
				NetworkService.post(url,headers,msg,MessageService.getMessageKey(messageQ));
			} catch (Exception e) {
				LogService.log(new StringBuilder("error sm.to:").append(messageQ).append(", to:").append(toUserID).append("#").append(toDeviceID).append(", t:").append(messageType).append(", url:").append(url).append(", rechecking network status, err:").append(LogService.getAllMessages(e)).toString(),Level.SEVERE);
				throw e;
			}
		}
	}

	@Override
	public final void sendMessageToProxy(String messageQ,String messageType,String message,Map<String,String> address) throws Exception {
		Map<String,String> headers = new HashMap<>();
		headers.put(IMessage.QUEUE, messageQ);
		headers.put(IUser.FROM, service.getUserService().getSelfID());
		headers.put(IUser.DEVICEIDFROM, service.getNetworkService().getSelfDeviceID());

		StringBuilder urlbuilder = new StringBuilder();
		if (address.isEmpty() == false && address.containsKey(INetwork.RELAYIP)) {
			urlbuilder.append(address.get(INetwork.RELAYHTTPS));
			String dn = address.get(INetwork.RELAYDN);
			if (dn == null || dn.isEmpty()) {
				dn = address.get(INetwork.RELAYIP);
			}
			urlbuilder.append(dn);
			String port = address.get(INetwork.RELAYPORT);
			if (port == null || port.isEmpty() || port.equalsIgnoreCase("80")) {
				port = "";
			} else {
				urlbuilder.append(":");
			}
			urlbuilder.append(port);
			urlbuilder.append("/");
			urlbuilder.append("b6");
			urlbuilder.append("/").append("x/pm");
		} else {
			urlbuilder.append("https://");
			urlbuilder.append("www.service.example");
			urlbuilder.append("/");
			urlbuilder.append("b6");
			urlbuilder.append("/").append("x/pm");
		}
		try {
			String msg = MessageService.createMessage(service.getUserService().getSelfID(),service.getNetworkService().getSelfDeviceID(),"Eldanex",IEldanex.eldanexSystemDeviceId,messageType,message,getRelayInfo());
			NetworkService.post(urlbuilder.toString(),headers,msg,MessageService.getMessageKey(messageQ));
		} catch (Exception e) {
			throw e;
		}
	}

	private synchronized Map<String,String> getRelayInfo() {
		if (relayInfo.isEmpty()) {
			try {
				relayInfo.put(INetwork.RELAYIP,service.getContactsService().getSelfRELAYIP());
				relayInfo.put(INetwork.RELAYDN,service.getContactsService().getSelfRELAYDN());
				relayInfo.put(INetwork.RELAYPORT,service.getContactsService().getSelfRELAYPORT());
				relayInfo.put(INetwork.RELAYHTTPS,service.getContactsService().getSelfRELAYProtocol());
			} catch (Exception e) {
				relayInfo.clear();
			}
		}
		return relayInfo;
	}

	@Override
	public final String getPutMessageUrl(String userID, String deviceID, String action) {
		RelayEndpoint ep = new RelayEndpoint(service,userID,deviceID);
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(ep.protocol);
		urlbuilder.append(ep.host);
		if (ep.port.equalsIgnoreCase("80") == false) {
			urlbuilder.append(":");
			urlbuilder.append(ep.port);
		}
		urlbuilder.append("/").append("b6");
		urlbuilder.append("/").append(action);
		return urlbuilder.toString();
	}

	@Override
	public final String getGetMessageUrl() {
		StringBuilder builder = new StringBuilder();
		if (isTestMode()) {
			builder.append("http://").append(EldanexProperties.getProperty(INetwork.RELAYDN)).append(":").append(EldanexProperties.getProperty(INetwork.RELAYPORT));
		} else {
			builder.append(buildHostUrl());
		}
		builder.append("/").append("b6");
		builder.append("/x/gm");
		return builder.toString();
	}

	private String buildHostUrl() {
		String host,port,protocol;

		if (service.getPrivateCloudService().isEndpoint()) {
			host = EldanexProperties.getProperty(INetwork.RELAYIP);
			port = EldanexProperties.getProperty(INetwork.RELAYPORT);
			boolean https = false;
			try {
				https = EldanexProperties.getBooleanProperty(INetwork.RELAYHTTPS,false);
			} catch (Exception e) {
			}
			protocol = https ? "https://" : "http://";
		} else if (service.getPrivateCloudService().isClient()) {
			String pUserID = service.getPrivateCloudService().getServerUserID();
			String pDeviceID = service.getPrivateCloudService().getServerDeviceID();
			if (service.getContactsService().isReachableDomain(pUserID, pDeviceID)) {
				host = service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.DOMAIN);
				port = service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.DOMAINPORT);
				boolean https = true;
				try {
					https = Boolean.parseBoolean(service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.DOMAINHTTPS));
				} catch (Exception e) {
				}
				protocol = https ? "https://" : "http://";
			} else if (service.getContactsService().isReachableEIP(pUserID, pDeviceID)) {
				host = service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.EXTERNALIP);
				port = service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.HTTPPORT);
				protocol = "http://";
			} else if (service.getContactsService().isReachableIIP(pUserID, pDeviceID)) {
				host = service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.INTERNALIP);
				port = service.getContactsService().getDeviceProperty(pUserID, pDeviceID, INetwork.HTTPPORT);
				protocol = "http://";
			} else {
				host = service.getContactsService().getSelfRELAYIP();
				port = service.getContactsService().getSelfRELAYPORT();
				protocol = service.getContactsService().getSelfRELAYProtocol();
			}
		} else {
			host = service.getContactsService().getSelfRELAYIP();
			port = service.getContactsService().getSelfRELAYPORT();
			protocol = service.getContactsService().getSelfRELAYProtocol();
		}
		if (host == null || host.isEmpty()) {
			host = service.getContactsService().getSelfRELAYIP();
			port = service.getContactsService().getSelfRELAYPORT();
			protocol = service.getContactsService().getSelfRELAYProtocol();
		}

		StringBuilder builder = new StringBuilder();
		builder.append(protocol);
		builder.append(host);
		if (port.equalsIgnoreCase( "80") == false) {
			builder.append(":");
			builder.append(port);
		}
		return builder.toString();
	}

	@Override
	public final String postXMLMessage(String action,String payload) throws Exception {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		builder.append("<request>");
		builder.append(XMLUtil.xmlTag(IUser.FROM, service.getUserService().getSelfID()));
		builder.append(XMLUtil.xmlTag(IUser.DEVICEIDFROM, service.getNetworkService().getSelfDeviceID()));
		long aID = service.getUserService().getAccountId();
		if (aID > 0) {
			builder.append(XMLUtil.xmlTag(IUser.ACCOUNTID, Long.toString(aID)));
		}

		try {
			builder.append(XMLUtil.xmlTag(IPreferences.INSTALLTYPE, service.getInstallType().name()));
		} catch (Exception e) {
			LogService.log("install type not specified. setting SERVER as default",Level.SEVERE);
			builder.append(XMLUtil.xmlTag(IPreferences.INSTALLTYPE, IEldanex.INSTALL_TYPE.SERVER.name()));
		}
		builder.append(payload);
		builder.append("</request>");

		Map<String,String> headers = new HashMap<String, String>();
		headers.put("a", action);

		boolean local = false;

		// server installs post "en" requests to their own local endpoint
		if ((service.getInstallType() == IEldanex.INSTALL_TYPE.SERVER || service.getInstallType() == IEldanex.INSTALL_TYPE.SERVER_MANAGED) && action.equalsIgnoreCase("en")) {
			local = true;
		}

		String url = null;
		try {
			if (local) {
				int port = service.getNetworkService().getSelfHttpPort();
				StringBuilder localbuilder = new StringBuilder();
				localbuilder.append("http://127.0.0.1");
				if (port != 80) {
					localbuilder.append(":").append(port);
				}
				localbuilder.append("/").append("b6");
				localbuilder.append("/x/a?a=").append(action);
				url = localbuilder.toString();
			} else {
				url = getPostUrl(action);
			}
		} catch (Exception e) {
			e.printStackTrace();
			url = getPostUrl(action);
		}
		return NetworkService.post(url,headers,builder.toString(), UUID.nameUUIDFromBytes(IEnc.SK2.getBytes()).toString());
	}

	@Override
	public final String getPostUrl(String action) {
		StringBuilder url = new StringBuilder();
		if ((service.getInstallType() == IEldanex.INSTALL_TYPE.SERVER || service.getInstallType() == IEldanex.INSTALL_TYPE.SERVER_MANAGED) && (action.equalsIgnoreCase("l") || action.equalsIgnoreCase("lo"))) {
			if (isTestMode()) {
				url.append("http://").append(EldanexProperties.getProperty(INetwork.RELAYDN)).append(":").append(EldanexProperties.getProperty(INetwork.RELAYPORT)).append("/b6");
			} else {
				url.append("https://").append("www.service.example");
				url.append("/");
				if (service.getInstallType() == IEldanex.INSTALL_TYPE.SERVER_MANAGED) {
					url.append("b4");
				} else {
					url.append("b6");
				}
			}
		} else {
			url.append(buildHostUrl()).append("/").append(NetworkService.getContext(service.getInstallType(), action));
		}
		url.append("/x/a?a=").append(action);
		return url.toString();
	}

	private static boolean isTestMode() {
		boolean test = false;
		try {
			test = (System.getProperty("eldanex.testMode") != null && System.getProperty("eldanex.testMode").equalsIgnoreCase("true") && (EldanexProperties.hasProperty(INetwork.RELAYDN) || EldanexProperties.hasProperty(INetwork.RELAYIP)) && EldanexProperties.hasProperty(INetwork.RELAYPORT));
		} catch (Throwable e) {
		}
		return test;
	}

	@Override
	public final void sendEmailToRecipients(String messageType,String spaceID,String description,byte spaceType,Collection<String> updatedTags,Collection<Map<String,String>> recipients,int fileCount,long activityCount,Map<String,String> options,boolean fileShareMessage) {
		boolean emailCopySelf = false;
		try {
			emailCopySelf = Boolean.parseBoolean(options.get(ISpace.SPACE_OPTION_EMAILCOPYSELF));
		} catch (Exception e) {}
		for (Map<String,String> user:recipients) {
			try {
				String userID = user.get(IUser.USERID);
				String deviceID = user.get(IUser.DEVICEID);
				boolean isOnline = service.getContactsService().isOnline(userID,deviceID);
				if (isOnline == false) {
					Set<String> recipientSet = new HashSet<String>();
					recipientSet.add(userID);
					StringBuilder message = new StringBuilder();
					if (fileShareMessage) {
						message.append(description);
						message.append(new MessageBodyBuilder(service).getFilesSharedMessage(messageType, spaceID, service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(), userID,options));
					} else {
						message.append(new MessageBodyBuilder(service).getSecureMessage(messageType, spaceID, service.getUserService().getSelfID(), service.getNetworkService().getSelfDeviceID(), userID, options));
					}
					sendMailMessage(recipientSet, spaceID, message.toString(), emailCopySelf);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void sendEmail(Collection<String> recipients,String spaceTitle,String message) {
		sendMailMessage(recipients, spaceTitle, message, false);
	}

	private void sendMailMessage(Collection<String> recipients,String spaceTitle,String body,boolean sendCopyToSelf) {
		StringBuilder emailMessage = new StringBuilder();
		emailMessage.append(XMLUtil.xmlTag(IUser.FROM, service.getUserService().getSelfID()));
		emailMessage.append(XMLUtil.xmlStartTag(IUser.TO));
		Iterator<String> itr = recipients.iterator();
		while (itr.hasNext()) {
			String recipient = itr.next();
			emailMessage.append(XMLUtil.xmlTag(IUser.USERID, recipient));
		}
		emailMessage.append(XMLUtil.xmlEndTag(IUser.TO));
		emailMessage.append(XMLUtil.xmlTag(ISpace.SUBJECT, spaceTitle));
		emailMessage.append(XMLUtil.xmlStartTag(ISpace.DESCRIPTION)).append(new Base64().encode(body.getBytes())).append(XMLUtil.xmlEndTag(ISpace.DESCRIPTION));
		emailMessage.append(XMLUtil.xmlTag(ISpace.SPACE_OPTION_EMAILCOPYSELF, Boolean.toString(sendCopyToSelf)));

		try {
			postXMLMessage("sem", emailMessage.toString());
		} catch (Exception e) {
		}
	}

	@Override
	public final void handleMessage(XMLObject message) {
		dispatcher.handleMessage(message);
	}

	@Override
	public final void sendSpace(String userID, String deviceID, String spaceID) throws Exception {
		StringBuilder xml = new StringBuilder();
		xml.append(XMLUtil.xmlStartTag("spaces"));
		xml.append(service.getSpaceService().getSpaceAsXML(spaceID, true));
		xml.append(XMLUtil.xmlEndTag("spaces"));
		sendMessage(userID, deviceID, IMessage.MSG_UPDATES_SENT, xml.toString());
	}

	private Object pollLock = new Object();

	@Override
	public final void checkMessagsUntilNoMessages(long maxWait) {
		long start = System.currentTimeMillis();
		long retryC = (maxWait - 5000L) / 10000L;
		if (retryC <= 0) {
			retryC = 1;
		}
		if (maxWait <= 10000L) {
			maxWait = 5000L;
		}

		service.getPreferencesService().setPref(IPreferences.LONGPOLL,Boolean.TRUE.toString());
		service.getPreferencesService().setPref(IPreferences.LONGPOLL_WAIT_MS,Integer.toString(5000));

		synchronized (pollLock) {
			int retryCtr = 0;
			while (retryCtr <= retryC) {
				if (System.currentTimeMillis() - start >= maxWait) {
					break;
				}
				try {
					synchronized (pollLock) {
						String queue = service.getNetworkService().getSelfQ();
						boolean longPoll = service.getPreferencesService().getBooleanPref(IPreferences.LONGPOLL, true);
						long longPollValMS = 10000;
						if (service.getPrivateCloudService().isClient()) {
							longPollValMS = 600000;
						} else if (service.getUserService().getDeviceType() == IUser.DEVICETYPE_DESKTOP) {
							longPollValMS = service.getPreferencesService().getLongPref(IPreferences.LONGPOLL_WAIT_MS, 10000L);
						}
						XMLObject message = getMessage(queue,longPoll,longPollValMS);
						String topic = message.getNodeText("/"+IMessage.TOPIC);
						if (topic.equalsIgnoreCase(IMessage.MSG_NOMESSAGE)) {
							retryCtr ++;
						} else {
							retryCtr = 0;
							handleMessage(message);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public final XMLObject checkMessage() throws Exception {
		String queue = service.getNetworkService().getSelfQ();
		boolean longPoll = service.getPreferencesService().getBooleanPref(IPreferences.LONGPOLL, true);
		long longPollValMS = 10000;
		if (service.getPrivateCloudService().isServer()) {
			longPoll = true;
		} else {
			longPollValMS = service.getPreferencesService().getLongPref(IPreferences.LONGPOLL_WAIT_MS, 10000L);
		}
		XMLObject message = getMessage(queue,longPoll,longPollValMS);
		String topic = message.getNodeText("/"+IMessage.TOPIC);
		if (topic.equalsIgnoreCase(IMessage.MSG_NOMESSAGE) == false) {
			handleMessage(message);
		}
		MessageConsumerImpl.setDelay(topic);
		return message;
	}

	@Override
	public final XMLObject getMessage(String queue,boolean longPoll,long longPollValMS) throws Exception {
		XMLObject output = null;
		if (service.getPrivateCloudService().isServer()) {
			byte[] loadedMessage = (byte[])MessageQ.getInstance().getQ(queue).getUntilAvailable();
			String msg = EncryptionService.deCrypt(loadedMessage,MessageService.getMessageKey(queue));
			output = new XMLObject(msg);
		} else {
			String resp = IMessage.MSG_NOMESSAGE;
			Map<String,String> headers = new HashMap<String, String>();
			try {
				String messageKey = MessageService.getMessageKey(queue);
				headers.put(IMessage.QUEUE, queue);
				headers.put(IMessage.LONGPOLL, Boolean.toString(longPoll));
				headers.put(IMessage.LONGPOLLVAL, Long.toString(longPollValMS));
				headers.put(IUser.ACCOUNTID, Long.toString(service.getUserService().getAccountId()));
				headers.put(IUser.FROM, service.getUserService().getSelfID());
				headers.put(IUser.DEVICEIDFROM, service.getNetworkService().getSelfDeviceID());
				resp = NetworkService.post(getGetMessageUrl(),headers,service.getUserService().getSelfID(),messageKey);
				// strip characters that are not allowed in XML
				resp = resp.replaceAll("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");
				output = new XMLObject(resp);
			} catch (Exception e) {
				throw e;
			}
		}
		return output;
	}

	@Override
	public final String sendFCMNotification(String toUserID,String toDeviceID,Map<String,String> msg) {
		String response = null;
		try {
			boolean ok = service.getContactsService().isDeviceMobile(toUserID, toDeviceID);
			if (ok) {
				StringBuilder request = new StringBuilder();
				request.append(XMLUtil.xmlTag(IUser.FROM, service.getUserService().getSelfID()));
				request.append(XMLUtil.xmlTag(IUser.DEVICEIDFROM, service.getNetworkService().getSelfDeviceID()));
				request.append(XMLUtil.xmlTag(IUser.TO, toUserID));
				request.append(XMLUtil.xmlTag(IUser.DEVICEIDTO, toDeviceID));
				String b64Msg = EncryptionService.encryptMap(msg);
				request.append(XMLUtil.xmlTag(IMessage.FCMPAYLOAD, b64Msg));
				response = postXMLMessage("fcmnotfn", request.toString());
			}
		} catch (Exception e) {
		}
		return response;
	}

	@Override
	public final void setProtocolHandler(String type,IProtocol handler) {
		dispatcher.setProtocolHandler(type, handler);
	}

}
