/*
 * Classpath locations of the FXML screens of the desktop client, added to the shared view
 * constants and passed to setView to switch the window's content.
 */
package com.eldanex.desktop;

public interface IViews extends com.eldanex.desktop.shared.ui.IViews {
	//Main
	public final static String VIEW_JOB_TYPE = "/com/eldanex/desktop/jobs/selectjobtype.fxml";
	/**
	 * The view shown once login succeeds.
	 */
	public final static String VIEW_JOBS = "/com/eldanex/desktop/jobs/jobs.fxml";
	public final static String VIEW_SYNC_JOB_SUMMARY = "/com/eldanex/desktop/jobs/jobsummary.fxml";
	public final static String VIEW_SYNC_JOB_NEW = "/com/eldanex/desktop/sync/syncjobnew.fxml";
	public final static String VIEW_SYNC_JOB_EDIT = "/com/eldanex/desktop/sync/syncjobedit.fxml";
	public final static String VIEW_TRANSFER_JOB_NEW = "/com/eldanex/desktop/transfer/transferjobnew.fxml";
	public final static String VIEW_TRANSFER_JOB_EDIT = "/com/eldanex/desktop/transfer/transferjobedit.fxml";
	public final static String VIEW_DEVICES = "/com/eldanex/desktop/devices/devices.fxml";
	public final static String VIEW_LICENSE = "/com/eldanex/desktop/license/license.fxml";
	public final static String VIEW_SETTINGS = "/com/eldanex/desktop/settings/settings.fxml";
	public final static String VIEW_CURRENT_TRANSFERS = "/com/eldanex/desktop/currenttransfers/currenttransfers.fxml";
}
