package com.eldanex.core.impl;

import com.eldanex.base.service.LogService;

import java.util.logging.Level;

final class UserSessionImpl$2 implements Runnable
{
	private UserSessionImpl owner;

	UserSessionImpl$2(UserSessionImpl session)
	{
		owner = session;
	}

	public final void run()
	{
		if (!owner.service.allowTransfers())
		{
			return;
		}

		Thread.currentThread().setName("B.RELOGIN");

		try
		{
			owner.login();
		}
		catch (Exception e)
		{
			LogService.log(new StringBuilder().append(">> Failed to relogin because ").append(e.getMessage()).toString(), Level.SEVERE);
        }

		try
		{
			owner.service.getSyncService().reloadRulesXML();
		}
		catch (Exception ignored)
		{
		}
		try
		{
			owner.service.getFilesService().flushUsageBuffer();
		}
		catch (Exception ignored)
		{
		}
		SyncHelper.refresh();
	}
}
