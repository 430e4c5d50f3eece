/*
 * Declares the services one logged-in device works through. Tasks and helpers receive an IService
 * and reach every other service through its getters. EldanexService answers most of these getters
 * with null until login.
 */
package com.eldanex.core.service;

import com.eldanex.base.service.ChatService;
import com.eldanex.base.service.ContactsService;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.LicenseService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.service.PreferencesService;
import com.eldanex.base.service.PrivateCloudService;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.service.SyncService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.base.service.UsageService;
import com.eldanex.core.persistence.IPersistenceService;

/**
 * The core service of a logged-in device: the services it is made of.
 */
public interface IService {
	public PreferencesService getPreferencesService();

	public NetworkService getNetworkService();

	public ContactsService getContactsService();

	public IUserService getUserService();

	public IMessageService getMessageService();

	public PrivateCloudService getPrivateCloudService();

	public SpaceService getSpaceService();

	public SyncService getSyncService();

	public FileService getFilesService();

	public LicenseService getLicenseService();

	public UsageService getUsageService();

	public ChatService getChatService();

	public TransfersService getFileTransferService();

	/**
	 * In EldanexService the database handle is set at construction, so unlike the other services
	 * it is available before login.
	 */
	public IPersistenceService getPersistenceService();

	/**
	 * EldanexService reads this from EldanexProperties and throws when the stored value is absent
	 * or unknown.
	 */
	public IEldanex.INSTALL_TYPE getInstallType();

	/**
	 * True while logged in.
	 */
	public boolean allowTransfers();

	/**
	 * Closes the user session (logout at the cloud) and the other services.
	 */
	public void logout();
}
