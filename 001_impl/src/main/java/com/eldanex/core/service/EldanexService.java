package com.eldanex.core.service;

import com.eldanex.base.service.ChatService;
import com.eldanex.base.service.ContactsService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IPlatformService;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.PreferencesService;
import com.eldanex.base.service.PrivateCloudService;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.service.SyncService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.service.UsageService;
import com.eldanex.core.persistence.IPersistenceService;

import java.util.Map;

/**
 * The core service: logs the user in and holds the services of the session.
 */
public class EldanexService implements IService {
	private final IPersistenceService persistenceService;
	private final IPlatformService platformService;

	public EldanexService(IPersistenceService persistenceService, IPlatformService platformService) {
		this.persistenceService = persistenceService;
		this.platformService = platformService;
	}

	public void login(Map<String, String> props) throws Exception {
		throw new UnsupportedOperationException("core service");
	}

	public IService getService() {
		return this;
	}

	public PreferencesService getPreferencesService() { throw new UnsupportedOperationException(); }
	public NetworkService getNetworkService() { throw new UnsupportedOperationException(); }
	public ContactsService getContactsService() { throw new UnsupportedOperationException(); }
	public IUserService getUserService() { throw new UnsupportedOperationException(); }
	public IMessageService getMessageService() { throw new UnsupportedOperationException(); }
	public PrivateCloudService getPrivateCloudService() { throw new UnsupportedOperationException(); }
	public SpaceService getSpaceService() { throw new UnsupportedOperationException(); }
	public SyncService getSyncService() { throw new UnsupportedOperationException(); }
	public FileService getFilesService() { throw new UnsupportedOperationException(); }
	public LicenseService getLicenseService() { throw new UnsupportedOperationException(); }
	public UsageService getUsageService() { throw new UnsupportedOperationException(); }
	public ChatService getChatService() { throw new UnsupportedOperationException(); }
	public TransfersService getFileTransferService() { throw new UnsupportedOperationException(); }

	public IPersistenceService getPersistenceService() {
		return persistenceService;
	}

	public IPlatformService getPlatformService() {
		return platformService;
	}

	public IEldanex.INSTALL_TYPE getInstallType() { throw new UnsupportedOperationException(); }
	public boolean allowTransfers() { throw new UnsupportedOperationException(); }
	public void logout() { throw new UnsupportedOperationException(); }
}
