/*
 * While transfers are allowed, logs the session in again, reloads the sync rules, flushes the file
 * usage buffer and re-sends pending sync updates. Each step runs even if an earlier one failed,
 * and only a login failure is logged.
 */
package com.eldanex.core.impl;

import com.eldanex.base.service.LogService;

import java.util.logging.Level;

final class ReloginTask implements Runnable
{
	private UserSessionImpl owner;

	ReloginTask(UserSessionImpl session)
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
