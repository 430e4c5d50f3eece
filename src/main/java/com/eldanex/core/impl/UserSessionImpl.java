/*
 * Runs one user's signed-in session: login() builds a login XML from this device's details,
 * preferences, usage counts and (on private cloud clients) contacts, sends it, and
 * updateLoginData() applies the reply to licenses, an encrypted license file, preferences and the
 * device ID. init() must be called first; it logs in, rebuilds the "My Devices" group from the
 * user's other devices, schedules recurring PingPong and Relogin work, and then starts message
 * intake through initMQ(). The userId and password fields feed every login, and changePassword()
 * replaces the password so later logins send the new one. close() sends a final usage report,
 * cancels the named scheduled tasks and closes the dependent services, each step guarded so one
 * failure does not stop the rest.
 */
package com.eldanex.core.impl;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.DownloadService;
import com.eldanex.base.service.EncryptionService;
import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEnc;
import com.eldanex.base.service.IErrors;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IStrings;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.SchedulerService;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.util.ErrorDetector;
import com.eldanex.base.util.ErrorException;
import com.eldanex.base.xml.Node;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.base.xml.XMLUtil;
import com.eldanex.core.service.IService;
import com.eldanex.core.service.IUserService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class UserSessionImpl implements IUserService
{
	private String userId;
	private String password;
	/**
	 * Package-private; every service this class uses is reached through it.
	 */
	IService service;
	/**
	 * Created lazily by initMQ() when the MQALGO preference is not 0, and closed by close().
	 */
	private MessageConsumerImpl messageConsumer;
	/**
	 * Sent to the server in getSelfInfo() and in fcmRegister().
	 */
	private String deviceType = IUser.DEVICETYPE_DESKTOP;
	/**
	 * When non-null, login() posts a wrapped request to this URL instead of sending the message
	 * service "l" command.
	 */
	private String postUrl;
	/**
	 * Read only on the postUrl branch of login(), where each entry is added as an extra tag in the
	 * login body.
	 */
	private Map<String, String> extraParams;
	
	/**
	 * Runs once when the class loads, before any instance exists, so the JVM flag is in place
	 * before this session opens sockets; any Throwable is swallowed so a refused property write
	 * cannot make the class fail to load.
	 */
	static 
	{
		try
		{
			System.setProperty("java.net.preferIPv4Stack", "true");
		}
		catch (Throwable e) 
		{			
			
		}
	}
	
	/**
	 * Only stores its arguments; nothing touches the network until init() or login() is called.
	 */
	public UserSessionImpl(IService service, String userId, String password) throws Exception
	{
		super();
		this.service = service;
		this.userId = userId;
		this.password = password;
	}
	
	public UserSessionImpl(IService service, String userId, String password, String postUrl, Map<String, String> extraParams) throws Exception
	{
		this(service, userId, password);
		this.postUrl = postUrl;
		this.extraParams = extraParams;
	}
	
	/**
	 * If login() throws, init() stops there, so no group changes, scheduled tasks or message
	 * intake are set up for a session that failed to authenticate.
	 */
	public final void init() throws Exception
	{
		login();
		
		String groupName = "My Devices";		
		try
		{
			service.getContactsService().addGroup(groupName);
			// The group's space ID is built from the group name, the group space type and this
			// device's ID, so each device clears its own copy of the group.
			String groupId = SpaceService.createSpaceID(groupName, ISpace.SPACE_TYPE_GROUP, service.getNetworkService().getSelfDeviceID());
			List<Map<String, String>> members = service.getSpaceService().getMembers(groupId);
			// Every existing member is removed first so the group can be rebuilt below from the
			// current device list; a failed delete skips only that member.
			for (Map<String, String> member : members)
			{
				try
				{
					service.getSpaceService().deleteMember(groupId, member.get(IUser.USERID), member.get(IUser.DEVICEID));
				}
				catch (Exception e)
				{
					
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		List<Map<String, String>> selfDevices = service.getContactsService().getSelfDevices();
		for (Map<String, String> selfDevice : selfDevices)
		{
			try
			{
				// Matches this user case-insensitively and leaves out this device, so the group
				// ends up holding only the user's other devices; a map with no USERID throws here
				// and is skipped by the catch.
				if (selfDevice.get(IUser.USERID).equalsIgnoreCase(getSelfID()) && !selfDevice.get(IUser.DEVICEID).equalsIgnoreCase(service.getNetworkService().getSelfDeviceID()))
				{
					service.getContactsService().addDeviceToGroup(groupName, selfDevice);
				}
			}
			catch (Exception e)
			{
				
			}
		}		
		
		// Both tasks get their first run one minute from now; PingPong then repeats with 5 minutes
		// and Relogin with 10 minutes passed as the period.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MINUTE, 1);		
		SchedulerService.getInstance().scheduleWork("PingPong", new PingPongTask(this), now, 5, TimeUnit.MINUTES);		
		
		SchedulerService.getInstance().scheduleWork("Relogin", new ReloginTask(this), now, 10, TimeUnit.MINUTES);
		
		// Message intake starts last, after the login and contact updates above.
		initMQ();
	}
	
	/**
	 * Every step sits in its own try, so a failing step never prevents the later ones from
	 * running.
	 */
	public final void close()
	{
		try
		{
			// Same self info, usage counts and usage XML that login sends, but without password or
			// contacts, posted as "lo" while the message service is still open.
			StringBuilder xml = new StringBuilder();
			xml.append(XMLUtil.mapToXML(getSelfInfo()));
			appendUsageCounts(xml);
			xml.append(service.getUsageService().getUsageXML());
			service.getMessageService().postXMLMessage("lo", xml.toString());
		}
		catch (Exception e)
		{
			
		}
		try
		{			
			// PushUpdates and ConvSync are cancelled here too, although this class does not
			// schedule them itself.
			SchedulerService.getInstance().cancelWork("PingPong");
			SchedulerService.getInstance().cancelWork("Relogin");
			SchedulerService.getInstance().cancelWork("PushUpdates");
			SchedulerService.getInstance().cancelWork("ConvSync");
			SchedulerService.getInstance().cancelWork("MQSCHEDULER");
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			SyncHelper.shutdown();
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			service.getChatService().close();
		}
		catch (Exception e)
		{
			
		}
		
		try 
		{
			if (messageConsumer != null)
				messageConsumer.close();
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			service.getFileTransferService().close();
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			service.getContactsService().close();
		}
		catch (Exception e)
		{
			
		}
		
		try 
		{
			// Blocks the caller for 5 * 1000 = 5000 ms before close() returns.
			Thread.sleep(5 * 1000);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Checks credentials only: it sends userId and password as "l" and throws with the server's
	 * details when the status is "error"; any other status returns normally, and no preferences or
	 * state change.
	 */
	public final void authenticateUser() throws Exception
	{
		StringBuilder sb = new StringBuilder();		
		sb.append(XMLUtil.xmlTag(IUser.USERID, userId));		
		sb.append(XMLUtil.xmlTag(IUser.PASSWORD, password));		
		String response = service.getMessageService().postXMLMessage("l", sb.toString());
		XMLObject xml = new XMLObject(response);
		String responseStatus = xml.getNodeText("/status");
		String responseDetails = xml.getNodeText("/details");
		if (responseStatus.equalsIgnoreCase("error"))
		{
			throw new Exception(responseDetails);
		}
	}
	
	/**
	 * Order of the body: self info, password, extra login properties, usage counts, contacts,
	 * usage XML. Each optional part is guarded so a failure omits only that part.
	 */
	private StringBuilder buildLoginXml()
	{		
		StringBuilder xml = new StringBuilder();
		xml.append(XMLUtil.mapToXML(getSelfInfo()));
		xml.append(XMLUtil.xmlTag(IUser.PASSWORD, password));
		
		try
		{
			Properties props = EldanexProperties.getLoginExtraProperties();
			for (Object key : props.keySet())
			{
				try
				{
					// An entry that fails to convert is skipped alone; the other properties are
					// still added.
					xml.append(XMLUtil.xmlTag(key.toString(), props.get(key).toString()));
				}
				catch (Exception e)
				{
					
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		appendUsageCounts(xml);
		appendContacts(xml);
		
		try
		{
			xml.append(service.getUsageService().getUsageXML());
		}
		catch (Exception e)
		{
			
		}
		
		return xml;
	}
	
	/**
	 * Each tag is added only when it holds something worth reporting: a stored count of "3" adds a
	 * tag with 3, while "0", a negative count or an unparsable value such as "abc" adds nothing,
	 * and the profile picture flag is added only when it reads true.
	 */
	private void appendUsageCounts(StringBuilder xml)
	{
		String pref;
		
		try
		{
			pref = service.getPreferencesService().getPref(IUser.USAGE_CHATMSGCOUNT, Integer.toString(0));
			int chatCnt = Integer.parseInt(pref);
			if (chatCnt > 0)
				xml.append(XMLUtil.xmlTag(IUser.USAGE_CHATMSGCOUNT, Integer.toString(chatCnt)));
		}
		catch (Exception e)
		{
			
		}

		try
		{
			pref = service.getPreferencesService().getPref(IUser.USAGE_NOFILESMSGCOUNT, Integer.toString(0));
			int noFilesMsgCount = Integer.parseInt(pref);
			if (noFilesMsgCount > 0)
				xml.append(XMLUtil.xmlTag(IUser.USAGE_NOFILESMSGCOUNT, Integer.toString(noFilesMsgCount)));
		}
		catch (Exception e)
		{
			
		}

		try
		{
			pref = service.getPreferencesService().getPref(IUser.USAGE_PROFILEPIC, Boolean.toString(false));
			boolean picChanged = Boolean.parseBoolean(pref);
			if (picChanged)
				xml.append(XMLUtil.xmlTag(IUser.USAGE_PROFILEPIC, Boolean.toString(true)));	
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Contacts are sent only by private cloud clients. Duplicate user IDs are sent once: contacts
	 * with IDs a, b, a produce two contact tags. An empty list writes no contacts wrapper at all.
	 */
	private void appendContacts(StringBuilder xml)
	{
		if (service.getPrivateCloudService().isClient())
		{
			try
			{
				Collection<String> done = new HashSet<String>();
				
				List<Map<String,String>> contacts = service.getContactsService().getMyContacts();
				if (!contacts.isEmpty())
				{
					xml.append(XMLUtil.xmlStartTag("contacts"));
					for (Map<String,String> contact : contacts)
					{                                       
						try
						{                                       
							String userId = contact.get(IUser.USERID);
							if (done.contains(userId))
								continue;
							
							done.add(userId);
							xml.append(XMLUtil.xmlTag("contact", contact.get(IUser.USERID)));
						}
						catch (Exception e)
						{
							
						}
					}
					xml.append(XMLUtil.xmlEndTag("contacts"));
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * A failure to refresh network info is ignored, so the login goes ahead with whatever network
	 * details are already known.
	 */
	public final void login() throws Exception
	{
		try
		{
			service.getNetworkService().extractNetworkInfo();
		}
		catch (Exception e)
		{
			
		}				
		
		StringBuilder xml = buildLoginXml();
		
		String response = "";
		
		try
		{
			if (postUrl == null)
			{				
				response = service.getMessageService().postXMLMessage("l", xml.toString());			
			}
			else
			{
				// Extra parameters go after the standard login fields in the request body.
				for (Object key : extraParams.keySet())
				{
					try
					{
						xml.append(XMLUtil.xmlTag(key.toString(), extraParams.get(key).toString()));
					}
					catch (Exception e)
					{
						
					}
				}
				
				// The body is wrapped in a request element that starts with the sender ID, device
				// ID and install type.
				StringBuilder sb = new StringBuilder();
				sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				sb.append("<request>");				
				sb.append(XMLUtil.xmlTag(IUser.FROM, service.getUserService().getSelfID()));
				sb.append(XMLUtil.xmlTag(IUser.DEVICEIDFROM, service.getNetworkService().getSelfDeviceID()));
				sb.append(XMLUtil.xmlTag(IPreferences.INSTALLTYPE, service.getInstallType().name()));
				sb.append(xml.toString());
				sb.append("</request>");
				// No extra headers are sent; the last argument is a name-based UUID made from the
				// bytes of IEnc.SK2, so the same input always yields the same string.
				response = NetworkService.post(postUrl, new HashMap<String, String>(), sb.toString(), UUID.nameUUIDFromBytes(IEnc.SK2.getBytes()).toString());
			}
		}
		catch (Throwable e)
		{
			// ErrorDetector classifies the wrapped failure; when it reports NO_ERROR, response
			// stays "" and is still passed to updateLoginData() below.
			ErrorDetector ed = new ErrorDetector(new Exception(IErrors.CODE.FAILED_TO_AUTHENTICATE.name(), e));
			if (ed.errorCode != IErrors.CODE.NO_ERROR)
			{
				throw new ErrorException(ed.errorCode, ed.errorMessage, e);
			}
		}
		
		// updateLoginData() already throws on an "error" status, so the else branch below handles
		// any other status that is not "success".
		XMLObject responseXml = updateLoginData(response);	
		
		String responseStatus = responseXml.getNodeText("/status");
		if (responseStatus.equalsIgnoreCase("success"))
		{
			// The credentials are stored only after a successful reply, so a failed login leaves
			// the stored values unchanged.
			service.getPreferencesService().setPref(IUser.USERID, userId);
			service.getPreferencesService().setPref(IUser.PASSWORD, password);					
			service.getContactsService().updateContacts(responseXml, true, true);			
			publishConnectionStatus(responseXml);	
		}		
		else
		{
			throw new ErrorException(IErrors.CODE.FAILED_TO_AUTHENTICATE, responseXml.getNodeText("/details"), null);
		}
	}
	
	/**
	 * Returns the parsed reply, including the account values added below. Only the "error" status
	 * and the XML parse can make it throw; the license, file and preference steps each swallow
	 * their own failures.
	 */
	public final XMLObject updateLoginData(String response) throws Exception
	{
		XMLObject xml = new XMLObject(response);
		
		String responseStatus = xml.getNodeText("/status");
		String responseDetails = xml.getNodeText("/details");
		if (responseStatus.equalsIgnoreCase("error"))
		{
			throw new ErrorException(IErrors.CODE.FAILED_TO_AUTHENTICATE, responseDetails, null);
		}
		
		try
		{
			// Licenses are updated only when the reply contains at least one license node.
			if (!xml.getNodes("/licenses/license").isEmpty())
			{
				service.getLicenseService().updateLicenses(xml);	
			}
		}
		catch (Exception e)
		{
			
		}
	
		try
		{	
			//add userid and password to the xml, which is then encrypted and stored
			xml.addValue("/account", IUser.USERID, userId);
			xml.addValue("/account", IUser.PASSWORD, password);
			
			// Written to "<selfId>.lic" in the config directory; the stream is closed even if
			// writeEnc throws. The key is built from the self ID and the device ID in effect now,
			// because any device ID change from the preferences happens only further down.
			try (FileOutputStream fos = new FileOutputStream(new File(DownloadService.getConfDir(), service.getUserService().getSelfID()  + ".lic")))
			{
				EncryptionService.writeEnc(fos, xml.toString(), service.getUserService().getSelfID() + "LICENSE_FILE_KEY_PLACEHOLDER" + service.getNetworkService().getSelfDeviceID());	
			}
		}
		catch (Exception e)
		{
			
		}
		
		//update user preferences
		try
		{
			// Every property under /preferences is stored; if one setPref throws, the loop ends
			// and the remaining preferences and the device ID check are skipped.
			Map<String,String> map = xml.getProperties("/preferences");
			for (String name : map.keySet())
			{
				service.getPreferencesService().setPref(name, map.get(name));
			}	
			
			try
			{
				if (map.containsKey(IUser.DEVICEID))
				{
					String id = map.get(IUser.DEVICEID);
					// The device ID is replaced only when the server's value differs
					// case-insensitively from the current one.
					if (!id.equalsIgnoreCase(service.getNetworkService().getSelfDeviceID()))
					{										
						NetworkService.setDeviceId(id);
					}
				}
			}
			catch (Exception e)
			{
				
			}
		}
		catch (Exception e)
		{
			
		}
		
		return xml;		
	}
	
	/**
	 * Synchronized on this session, so two overlapping login() calls cannot interleave their event
	 * sequences.
	 */
	private synchronized void publishConnectionStatus(XMLObject xml) throws Exception
	{
		final String userid = getSelfID();
		final String deviceId = service.getNetworkService().getSelfDeviceID();
		Map<String,String> data = new HashMap<String,String>();
		data.put(IUser.USERID, userid);
		data.put(IUser.DEVICEID, deviceId);
		data.put(INetwork.ISONLINE, Boolean.TRUE.toString());
		// Any peer type other than PEER_HTTP_EXT is reported as PEER_HTTP_LOCAL.
		if (service.getNetworkService().getSelfPeerType() == INetwork.PEER_HTTP_EXT)
			data.put(INetwork.PEERTYPE, Byte.toString(INetwork.PEER_HTTP_EXT));
		else
			data.put(INetwork.PEERTYPE, Byte.toString(INetwork.PEER_HTTP_LOCAL));
		EventService.publish(IEvent.EVENT.CONNECTIONSTATUSCHANGED, data);
		
		if (service.getLicenseService().isLicenseConsumedAbovePercentage(80))
		{
			String msg = "More than $PERCENT license consumed";					
			// With the threshold of 80 the published message reads "More than 80 license
			// consumed".
			EventService.publish(IEvent.EVENT.PROBLEM, msg.replace("$PERCENT", Long.toString(80)));
		}		
		
		// Published on every successful login, whether or not the license data changed.
		EventService.publish(IEvent.EVENT.LICENSEREFRESHED, "");
			
		// Pending contacts are handled last, after the connection and license events.
		publishPendingContacts(xml);
	}
	
	/**
	 * MQALGO defaults to 1. A value of 0 selects polling: checkMessage() is scheduled as
	 * MQSCHEDULER every MQWORKPOLLMILLISEC milliseconds (default 10000) with no start time given.
	 * Any other value starts one MessageConsumerImpl, and repeated calls do not create a second
	 * one.
	 */
	public final void initMQ()
	{
		int pref = service.getPreferencesService().getIntegerPref(IPreferences.MQALGO, 1);
		if (pref == 0)
		{
			if (messageConsumer != null)
				messageConsumer.close();
			
			int interval = service.getPreferencesService().getIntegerPref(IPreferences.MQWORKPOLLMILLISEC, 10000);
			SchedulerService.getInstance().scheduleWork("MQSCHEDULER", new Runnable()
			{				
				public final void run()
				{
					// Each poll is skipped while transfers are not allowed; the thread is renamed
					// only for polls that run.
					if (!service.allowTransfers())
						return;
					
					Thread.currentThread().setName("B.MQ");
					
					try
					{
						service.getMessageService().checkMessage();
					}
					catch (Exception ignored)
					{ 
						
					}				
				}
			}, null, interval, TimeUnit.MILLISECONDS);
					
		}
		else
		{		
			if (messageConsumer == null)
			{
				messageConsumer = new MessageConsumerImpl(service, service.getMessageService().getGetMessageUrl(), service.getNetworkService().getSelfQ());
				messageConsumer.start();
			}
		}
	}
	
	private void publishPendingContacts(XMLObject xml)
	{
		List<Node> nodes = xml.getNodes("/pendingcontacts/contact");
		// Auto-accept defaults to true. When it is on, the contact is linked before the event is
		// published, so a failed link publishes nothing for that node. When it is off, nodes
		// without a user ID are dropped.
		boolean autoAcceptConnReqs = service.getPreferencesService().getBooleanPref(IPreferences.AUTOACCEPTCONNECTIONREQUESTS, true);
		for (Node node : nodes)
		{
			try
			{
				Map<String,String> map = node.getProperties();
				if (autoAcceptConnReqs)
				{
					service.getContactsService().linkContact(map.get(IUser.USERID), true);
					EventService.publish(IEvent.EVENT.PENDINGCONNECTION, map);
				}
				else if (map.get(IUser.USERID) != null)
				{
					EventService.publish(IEvent.EVENT.PENDINGCONNECTION, map);
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Delegates to SyncHelper; failures are swallowed, so the caller is never told whether the
	 * push worked.
	 */
	public final void pushUpdates()
	{
		try
		{
			SyncHelper.pushUpdates(service);
		}
		catch (Exception e)
		{
			
		}		
	}
	
	public final String getSYS_UNAME()
	{
		// Falls back to the OS login name when no device name has been stored.
		return service.getPreferencesService().getPref(IUser.SYS_UNAME, System.getProperty("user.name"));
	}
	
	/**
	 * A name of "abc" is rejected and "abcd" is accepted. The name is saved before the re-login,
	 * which sends it through getSelfInfo(); if login() throws, the name stays saved and the
	 * contact ping is skipped.
	 */
	public final void setSYS_UNAME(String name) throws Exception
	{
		if (name == null || name.isEmpty() || name.length() < 4)
			throw new Exception("Device name must be at least 4 characters");
		
		service.getPreferencesService().setPref(IUser.SYS_UNAME, name);
		
		login();
		
		service.getContactsService().pingAllContactsBG();
	}
	
	public final String getSelfID()
	{	
		return userId;
	}
	
	/**
	 * Reflects the latest value set by changePassword().
	 */
	public final String getSelfPassword()
	{
		return password;
	}
	
	public final void publishNotification(String subject, String description)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put(ISpace.SUBJECT, subject);
		data.put(ISpace.DESCRIPTION, description);
		EventService.publish(IEvent.EVENT.NOTIFY, data);
	}
	
	/**
	 * An "error" status returns false. Any other status returns true once the optional re-login
	 * finishes; any exception, including a failed re-login, returns false.
	 */
	@Deprecated
	public final boolean applyPromoCode(String promoCode)
	{
		try
		{			
			StringBuilder sb = new StringBuilder();
			sb.append(XMLUtil.xmlTag(IUser.USERID, getSelfID()));
			sb.append(XMLUtil.xmlTag(ILicense.PROPS.PROMOCODE.name(), promoCode));			
			if (new XMLObject(service.getMessageService().postXMLMessage("pc", sb.toString())).getNodeText("/status").equalsIgnoreCase("error"))
				return false;
			
			//log in again to refresh the license data, except on private cloud clients
			if (!service.getPrivateCloudService().isClient())
			{
				login();
			}			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * The FCM ID is stored as a local device property before the "fcmreg" post, so it stays set
	 * even if the post fails; every failure is swallowed.
	 */
	public final void fcmRegister(final String fcmDeviceId)
	{
		try
		{
			service.getContactsService().setDeviceProperty(getSelfID(), service.getNetworkService().getSelfDeviceID(), IUser.DEVICEIDFCM, fcmDeviceId);
			
			StringBuilder sb = new StringBuilder();
			sb.append(XMLUtil.xmlTag(IUser.USERID, getSelfID()));
			sb.append(XMLUtil.xmlTag(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID()));
			sb.append(XMLUtil.xmlTag(IUser.DEVICEIDFCM, fcmDeviceId));
			sb.append(XMLUtil.xmlTag(IUser.DEVICETYPE, getDeviceType()));
			
			service.getMessageService().postXMLMessage("fcmreg", sb.toString());
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Both ends of the range are inclusive and null always fails: with min 4, "abc" fails, 4 to 32
	 * characters pass and 33 fail, and the message reads "<name> must be between 4 and 32".
	 */
	public static void checkNameLength(String name, String value, int min) throws Exception
	{
		if (value == null || value.length() < min || value.length() > 32)
			throw new Exception(name + " must be between " + min + " and " + 32);
	}
	
	public final String getSelfBuildNumber()
	{
		StringBuilder sb = new StringBuilder();		
		
		try
		{
			sb.append(6.0);	
		}
		catch (Exception ignored) {}
		
		sb.append(".");
		
		try
		{
			sb.append(9.9);
		}
		catch (Exception ignored) {}	
		
		sb.append("-");
		
		try
		{
			sb.append("031824.1228");
		}
		catch (Exception ignored) {}	
		
		return sb.toString();
	}

	/**
	 * Stored unchecked; the value is sent as given in later logins and FCM registrations.
	 */
	public final void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public final String getDeviceType()
	{
		return this.deviceType;
	}
	
	/**
	 * The password is replaced locally only when PasswordResetter reports success; on false
	 * nothing local changes and an exception is thrown.
	 */
	public final void changePassword(String newPassword, String oldPassword, String confirmPassword) throws Exception
	{
		if (PasswordResetter.resetPassword(this.userId, newPassword, oldPassword, confirmPassword, false))
		{
			setPwdPref(newPassword);
		}
		else
		{
			throw new Exception("Failed to reset password");
		}
	}

	/**
	 * Saved to the properties file and the preferences before the field changes, so later logins
	 * and re-logins send the new password.
	 */
	private void setPwdPref(String newPassword)
	{
		//store the new password in the properties file and the preferences
		EldanexProperties.setProperty(IUser.PASSWORD, newPassword);
		EldanexProperties.save();
		service.getPreferencesService().setPref(IUser.PASSWORD, newPassword);			
		password = newPassword;
	}

	/**
	 * Reads the properties file first and uses the preference only when that value fails to parse;
	 * -1 when neither parses. A property "abc" with preference "42" gives 42, but a property "0"
	 * parses, so 0 is logged as invalid and returned without trying the preference.
	 */
	public final long getAccountId()
	{
		long accountId = -1;
		
		String pref = EldanexProperties.getProperty(IUser.ACCOUNTID);
		try
		{
			accountId = Long.parseLong(pref);
		}
		catch (Exception e)
		{
			pref = service.getPreferencesService().getPref(IUser.ACCOUNTID, ""); 
			try
			{
				accountId = Long.parseLong(pref);
			}
			catch (Exception ignored) {}
		}
		
		if (accountId <= 0)
			LogService.log("invalid account id for " + userId, Level.SEVERE);
		
		return accountId;
	}
	
	/**
	 * Builds a new map on each call from live network, preference, property and system values;
	 * both login() and close() use it.
	 */
	public final Map<String, String> getSelfInfo()
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put(IUser.USERID, userId);
		
		data.put(IUser.DEVICEID, service.getNetworkService().getSelfDeviceID());
		data.put(INetwork.HTTPPORT, Integer.toString(service.getNetworkService().getSelfHttpPort()));
		data.put(INetwork.ADMINPORT, service.getPreferencesService().getPref(INetwork.ADMINPORT, ""));
		data.put(INetwork.ENCRYPTED, service.getPreferencesService().getPref(INetwork.ENCRYPTED, Boolean.toString(false)));
		data.put(IPreferences.THROTTLE_SPEED, service.getPreferencesService().getPref(IPreferences.THROTTLE_SPEED, Integer.toString(-1)));
		data.put(INetwork.COMPRESSION, service.getPreferencesService().getPref(INetwork.COMPRESSION, "0"));
		data.put(INetwork.ISONLINE, IStrings.STR_TRUE);		
		data.put(INetwork.PEERTYPE, Byte.toString(service.getNetworkService().getSelfPeerType()));		
		data.put(IUser.CLIENT, service.getNetworkService().getClientOS());		
		data.put(IUser.DEVICETYPE, getDeviceType());	
		
		data.put("BIN_VER", Double.toString(6.0));
		data.put("BIN_REV", Double.toString(9.9));
		data.put("BIN_BUILD", "031824.1228");		
		
		data.put(IPreferences.WEBPICKUPCUSTOMURL, service.getPreferencesService().getPref(IPreferences.WEBPICKUPCUSTOMURL, ""));
		data.put(IPreferences.SENDDEVICEOFFLINEEMAIL, service.getPreferencesService().getPref(IPreferences.SENDDEVICEOFFLINEEMAIL, Boolean.toString(true)));
		data.put(IPreferences.DO_AUTO_UPDATES, service.getPreferencesService().getPref(IPreferences.DO_AUTO_UPDATES, Boolean.toString(true)));
		data.put(IPreferences.DEVICEHIDDEN, service.getPreferencesService().getPref(IPreferences.DEVICEHIDDEN, Boolean.toString(false)));
		data.put(IPreferences.DEVICEPROFILE, EldanexProperties.getProperty(IPreferences.DEVICEPROFILE, Byte.toString((byte) 1)));
		data.put(IPreferences.DATA_IN_MAXUSAGE_PERMONTH, service.getPreferencesService().getPref(IPreferences.DATA_IN_MAXUSAGE_PERMONTH, "-1"));
		data.put(IPreferences.DATA_OUT_MAXUSAGE_PERMONTH, service.getPreferencesService().getPref(IPreferences.DATA_OUT_MAXUSAGE_PERMONTH, "-1"));
		data.put(IPreferences.WILL_ACK_RECEIVES, service.getPreferencesService().getPref(IPreferences.WILL_ACK_RECEIVES, Boolean.toString(true)));
		
		// The IP entries are present only when the network service knows the address.
		if (service.getNetworkService().getSelfExternalIP() != null)
		{
			data.put(INetwork.EXTERNALIP, service.getNetworkService().getSelfExternalIP());
		}			
		
		if (service.getNetworkService().getSelfInternalIP() != null)
		{
			data.put(INetwork.INTERNALIP, service.getNetworkService().getSelfInternalIP());
		}
		
		try
		{
			data.put(IUser.SYS_OS_NAME, System.getProperty("os.name"));
			data.put(IUser.SYS_OS_VER, System.getProperty("os.version"));
		}
		catch (Throwable ignored) {}
		
		try
		{
			//contains java version data			
			data.put(IUser.SYS_JVM, 
					System.getProperty("java.vm.name")
					+ "-" + System.getProperty("java.vm.version") 
					+ "-" + System.getProperty("java.vm.vendor"));
			data.put(IUser.SYS_UNAME, getSYS_UNAME());
		}
		catch (Throwable ignored) {}
		
		try
		{
			long free = DownloadService.getDataDir().getFreeSpace();
			data.put(IUser.SYS_FREESPACE, Long.toString(free));
		}
		catch (Throwable ignored) {}
		
		// Called on every build, so an account ID that is missing or not positive is logged each
		// time and left out of the map.
		long accountId = getAccountId();
		if (accountId > 0)
		{
			data.put(IUser.ACCOUNTID, Long.toString(accountId));
		}
		
		try
		{
			data.put(IPreferences.INSTALLTYPE, service.getInstallType().name());
		}
		catch (Exception e)
		{
			
		}
		
		//private cloud domain settings
		try
		{
			// Each private cloud field is guarded on its own, so a failing getter omits only that
			// entry.
			data.put(INetwork.DOMAIN, service.getPrivateCloudService().getDomain());	
		}
		catch (Exception e) {}
		try
		{
			data.put(INetwork.DOMAINPORT, Integer.toString(service.getPrivateCloudService().getDomainPort()));	
		}
		catch (Exception e) {}
		try
		{
			data.put(INetwork.DOMAINPROTOCOL, service.getPrivateCloudService().getDomainProtocol());	
		}
		catch (Exception e) {}
		try
		{
			data.put(INetwork.DOMAINHTTPS, service.getPrivateCloudService().getDomainHttps());	
		}
		catch (Exception e) {}
		
		return data;
	}
}
