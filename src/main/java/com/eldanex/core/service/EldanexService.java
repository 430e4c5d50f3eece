/*
 * Builds and owns the services of one session. login constructs each service with this object as
 * their shared context, starts sync, then creates and initializes the user session. Only after
 * that succeeds does allowTransfers turn true, and the background tasks check it before doing
 * work. logout flips the flag back first, then closes the user session and the message service.
 * The service getters return null until login has assigned them.
 */
package com.eldanex.core.service;

import com.eldanex.base.service.ChatService;
import com.eldanex.base.service.ContactsService;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.PreferencesService;
import com.eldanex.base.service.PrivateCloudService;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.service.SyncService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.service.UsageService;
import com.eldanex.core.impl.MessageServiceImpl;
import com.eldanex.core.impl.UserSessionImpl;
import com.eldanex.core.persistence.IPersistenceService;

import java.util.Map;

/**
 * The core service: logs the user in and holds the services of the session.
 */
public class EldanexService implements IService {
	private final IPersistenceService persistenceService;
	/**
	 * Volatile because background tasks read it through allowTransfers on other threads while
	 * login and logout write it.
	 */
	private volatile boolean loggedIn;
	private PreferencesService preferencesService;
	private NetworkService networkService;
	private ContactsService contactsService;
	private IUserService userService;
	private IMessageService messageService;
	private PrivateCloudService privateCloudService;
	private SpaceService spaceService;
	private SyncService syncService;
	private FileService filesService;
	private LicenseService licenseService;
	private UsageService usageService;
	private ChatService chatService;
	private TransfersService fileTransferService;

	public EldanexService(IPersistenceService persistenceService, IPlatformService platformService) {
		this.persistenceService = persistenceService;
	}

	public void login(Map<String, String> props) throws Exception {
		// the cloud records the device under its SYS_UNAME: the device name of the setup
		if (PreferencesService.getPref(IUser.SYS_UNAME, null) == null && props.get(IUser.DEVICENAME) != null)
			PreferencesService.setPref(IUser.SYS_UNAME, props.get(IUser.DEVICENAME));
		messageService = new MessageServiceImpl(this);
		preferencesService = new PreferencesService();
		networkService = new NetworkService();
		contactsService = new ContactsService(this);
		privateCloudService = new PrivateCloudService();
		spaceService = new SpaceService(this);
		syncService = new SyncService(this);
		filesService = new FileService(this);
		licenseService = new LicenseService(this);
		usageService = new UsageService(this);
		chatService = new ChatService();
		fileTransferService = TransfersService.getInstance();
		// Sync starts before the user session below is assigned, so during start getUserService
		// still returns the previous value, which is null on a first login.
		syncService.start();
		userService = new UserSessionImpl(this, props.get(IUser.USERID), props.get(IUser.PASSWORD));
		// If init throws, the exception leaves login with loggedIn still false, so background
		// tasks stay idle while the services built above remain assigned.
		userService.init();
		loggedIn = true;
	}

	public IService getService() {
		return this;
	}

	public PreferencesService getPreferencesService() { return preferencesService; }
	public NetworkService getNetworkService() { return networkService; }
	public ContactsService getContactsService() { return contactsService; }
	public IUserService getUserService() { return userService; }
	public IMessageService getMessageService() { return messageService; }
	public PrivateCloudService getPrivateCloudService() { return privateCloudService; }
	public SpaceService getSpaceService() { return spaceService; }
	public SyncService getSyncService() { return syncService; }
	public FileService getFilesService() { return filesService; }
	public LicenseService getLicenseService() { return licenseService; }
	public UsageService getUsageService() { return usageService; }
	public ChatService getChatService() { return chatService; }
	public TransfersService getFileTransferService() { return fileTransferService; }

	public IPersistenceService getPersistenceService() {
		return persistenceService;
	}

	public IEldanex.INSTALL_TYPE getInstallType() {
		// Throws IllegalArgumentException when the stored install type names no constant, and
		// NullPointerException when the property yields null.
		return IEldanex.INSTALL_TYPE.valueOf(EldanexProperties.getProperty(IPreferences.INSTALLTYPE));
	}

	/**
	 * PingPongTask, ReloginTask and SyncHelper.refresh skip their work while this is false.
	 */
	public boolean allowTransfers() {
		return loggedIn;
	}

	/**
	 * Logs out of the cloud ("lo") and ends the session's work and the message service.
	 */
	public void logout() {
		// Cleared before anything closes, so tasks that check allowTransfers stop starting new
		// work during shutdown.
		loggedIn = false;
		// The null checks let logout run before login, or after a login that failed before these
		// fields were assigned.
		if (userService != null)
			userService.close();
		if (messageService != null)
			messageService.close();
	}
}
