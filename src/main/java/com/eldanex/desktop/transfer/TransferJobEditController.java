/*
 * Hosts the tabs for an existing transfer job and runs its button actions. refresh fetches the
 * job's files, passes the same Space to the details, options, members and report tab controllers,
 * and fills the files tab; the details, options and members tabs are then made read-only. The
 * handlers read the stored job's space ID or options to push updates, reload, delete, clear, save
 * options, or open the source folder. onCreate must run before any handler.
 */
package com.eldanex.desktop.transfer;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.files.FilesController;
import com.eldanex.desktop.jobmembers.JobMembersController;
import com.eldanex.desktop.report.ReportController;
import com.eldanex.desktop.shared.ui.IView;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class TransferJobEditController implements Initializable, IView {

	/**
	 * Shared by reference with the tab controllers, so the options tab's update writes straight
	 * into the map that handleSaveClicked sends.
	 */
	private Space job;
	@FXML
	TransferJobDetailsController detailsTabController;
	@FXML
	FilesController filesTabController;
	@FXML
	TransferJobOptionsController optionsTabController;
	@FXML
	JobMembersController membersTabController;
	@FXML
	ReportController reportTabController;

	public void initialize(URL url, ResourceBundle rb) {
	}

	@Override
	public void onCreate(Object data) {
		this.refresh(data);
	}

	@Override
	public void refresh(Object data) {
		// Any failure, including the file fetch, stops the remaining tabs from being filled and is
		// only printed.
		try {
			this.job = Space.class.cast(data);
			// The files are fetched before the tabs are filled, so every tab receives the job with
			// this file list attached.
			this.job.setFiles(EldanexDesktopService.getInstance().getCoreService().getFilesService().getFiles(this.job.getSpaceID(), null, true));
			this.detailsTabController.onCreate(this.job);
			this.detailsTabController.setReadOnly();

			this.optionsTabController.onCreate(this.job);
			this.optionsTabController.setReadOnly();

			this.membersTabController.onCreate(this.job);
			this.membersTabController.setReadOnly();

			this.reportTabController.onCreate(this.job);

			this.filesTabController.addFiles(this.job.getFiles());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onDestroy(Object data) {
	}

	@FXML
	private void handleExecuteClicked(ActionEvent event) {
		try {
			EldanexDesktopService.getInstance().getCoreService().getUserService().pushUpdates();
			// The popup reports that updates were pushed, not that synchronization has finished.
			EldanexDesktopApplication.getInstance().showPopup("Scheduled for synchronization");
		} catch (Exception ex) {
			ex.printStackTrace();
			EldanexDesktopApplication.getInstance().showError("Failed to schedule because " + ex.getMessage());
		}
	}

	@FXML
	private void handleRefreshedClicked(ActionEvent event) {
		try {
			// Reloads the job by space ID and replaces the stored job before refresh, so the tabs
			// show the service's copy and option edits that were not saved are dropped.
			this.job = EldanexDesktopService.getInstance().getCoreService().getSpaceService().getSpace(this.job.getSpaceID(), false);
			this.refresh(this.job);
		} catch (Exception ex) {
			EldanexDesktopApplication.getInstance().showWarning("Failed to refresh because " + ex.getMessage());
		}
	}

	@FXML
	private void handleDeleteClicked(ActionEvent event) {
		boolean result = EldanexDesktopApplication.getInstance().showYesNoDialog("Are you sure that you want to delete this job?");
		if (result) {
			try {
				// The view is replaced only after deleteSpace returns; if it fails, the tabs stay
				// and an error is shown.
				EldanexDesktopService.getInstance().getCoreService().getSpaceService().deleteSpace(this.job.getSpaceID(), true);
				Button button = Button.class.cast(event.getSource());
				// Walks three parents up from the button to reach the enclosing BorderPane; if the
				// FXML nesting changes, this cast throws, and the catch reports a failed delete
				// even though the job is already deleted.
				BorderPane borderpane = BorderPane.class.cast(button.getParent().getParent().getParent());
				borderpane.setTop(null);
				borderpane.setCenter(null);
				borderpane.setCenter(new Label("Job deleted. Close this view to continue."));
			} catch (Exception ex) {
				EldanexDesktopApplication.getInstance().showError("Failed to delete job because " + ex.getMessage());
			}
		}
	}

	@FXML
	private void handleSaveClicked(ActionEvent event) {
		// Saving is refused unless this device's ID matches the job's owner device ID, compared
		// without regard to case.
		if (!EldanexDesktopService.getInstance().getCoreService().getNetworkService().getSelfDeviceID().equalsIgnoreCase(this.job.getOwnerDeviceID())) {
			EldanexDesktopApplication.getInstance().showError("Not owner");
			return;
		}
		try {
			// Copies the options tab's checkbox state into the shared map before the map is sent.
			this.optionsTabController.update();
			// Every key in the map is sent, not only the changed ones. One option failing does not
			// stop the rest; the last failure is shown once they have gone out.
			Exception failure = null;
			for (String option : this.job.getOptions().keySet()) {
				try {
					EldanexDesktopService.getInstance().getCoreService().getSpaceService().updateSpaceOption(this.job.getSpaceID(), option, this.job.getOptions().get(option));
				} catch (Exception ex) {
					failure = ex;
				}
			}
			if (failure != null) {
				throw failure;
			}
			EldanexDesktopApplication.getInstance().showPopup("Updated");
		} catch (Exception ex) {
			EldanexDesktopApplication.getInstance().showError("Failed to save because " + ex.getMessage());
		}
	}

	@FXML
	private void handleClearClicked(ActionEvent event) {
		boolean result = EldanexDesktopApplication.getInstance().showYesNoDialog("Are you sure that you want to clear this job?");
		if (result) {
			try {
				// The tabs are not refreshed afterwards, so they show the state from before the
				// clear until Refresh is clicked.
				EldanexDesktopService.getInstance().getCoreService().getSpaceService().clearSpace(this.job.getSpaceID());
				EldanexDesktopApplication.getInstance().showPopup("Cleared");
			} catch (Exception ex) {
				EldanexDesktopApplication.getInstance().showError("Failed to clear because " + ex.getMessage());
			}
		}
	}

	@FXML
	private void handleFolderClicked(ActionEvent event) {
		// A missing source-folder option makes new File(null) throw NullPointerException, which
		// this handler does not catch.
		EldanexDesktopApplication.getInstance().openURI(new File(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER)).toURI());
	}
}
