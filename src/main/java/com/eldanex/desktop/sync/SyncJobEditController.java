/*
 * Hosts the edit view for an existing sync job, built from four tab controllers held in @FXML
 * fields, and passes the same Space to each tab on refresh. The button handlers act on the job's
 * space id through the sync and space services: run now, reload, delete, save and clear. Save is
 * allowed only when this device is the job's owner device. After a save or reload, the job is
 * fetched again and pushed to all tabs.
 */
package com.eldanex.desktop.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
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

/**
 * FXML Controller class
 *
 */
public class SyncJobEditController implements Initializable, IView {

    private Space job;

    /**
     * FXMLLoader injects a nested fx:include's controller into a field named after its fx:id
     * followed by Controller, which is how these four fields are filled.
     */
    @FXML
    SyncJobDetailsController detailsTabController;

    @FXML
    SyncJobOptionsController optionsTabController;

    @FXML
    JobMembersController membersTabController;
    
    @FXML
    ReportController reportTabController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @Override
    public void onCreate(Object data) {
        // refresh using data
        refresh(data);
    }

    @Override
    public void refresh(Object data) {
        try {
            // refresh using data
            this.job = Space.class.cast(data);

            // The details and options tabs are made read-only after being filled; the members and
            // report tabs only receive the job.
            this.detailsTabController.onCreate(this.job);
            this.detailsTabController.setReadOnly();
            
            this.optionsTabController.onCreate(this.job);
            this.optionsTabController.setReadOnly();

            this.membersTabController.onCreate(this.job);
            
            this.reportTabController.onCreate(this.job);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // onDestroy
    @Override
    public void onDestroy(Object data) {
    }

    @FXML
    private void handleExecuteClicked(ActionEvent event) {
        try {
            // Passes the space id with true and reports success as soon as the call returns.
            EldanexDesktopService.getInstance().getCoreService().getSyncService().processRule(this.job.getSpaceID(), true);
            EldanexDesktopApplication.getInstance().showPopup("Scheduled for synchronization");
        } catch (Exception e) {
            e.printStackTrace();
            EldanexDesktopApplication.getInstance().showError("Failed to schedule because " + e.getMessage());
        }
    }

    @FXML
    private void handleRefreshedClicked(ActionEvent event) {
        try {
            // Fetches the current rule by space id so the tabs show stored values rather than the
            // copy held here.
            this.job = EldanexDesktopService.getInstance().getCoreService().getSyncService().getRule(this.job.getSpaceID());
            refresh(this.job);
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showWarning("Failed to refresh because " + ex.getMessage());
        }
    }

    @FXML
    private void handleDeleteClicked(ActionEvent event) {
        // check for confirmation
        boolean result = EldanexDesktopApplication.getInstance().showYesNoDialog("Are you sure that you want to delete this job?");
        if (result == false) {
            return;
        }
        try {
            EldanexDesktopService.getInstance().getCoreService().getSyncService().deleteRule(this.job.getSpaceID(), null);
            // remove all controls
            Button button = Button.class.cast(event.getSource());
            // The button's third ancestor is cast to the view's BorderPane and its content is
            // replaced by a notice. If the layout differs, the cast throws and an error dialog is
            // shown.
            BorderPane borderpane = BorderPane.class.cast(button.getParent().getParent().getParent());
            borderpane.setTop(null);
            borderpane.setCenter(null);
            borderpane.setCenter(new Label("Job deleted. Close this view to continue."));
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showError("Failed to delete job because " + ex.getMessage());
        }
    }

    /**
     * Only the owner device may save. The self device id is compared with the job's owner device
     * id, ignoring case, and a mismatch shows an error without writing anything.
     */
    @FXML
    private void handleSaveClicked(ActionEvent event) {
        // only save if owner
        if (EldanexDesktopService.getInstance().getCoreService().getNetworkService().getSelfDeviceID().equalsIgnoreCase(this.job.getOwnerDeviceID()) == false) {
            EldanexDesktopApplication.getInstance().showError("Not owner");
            return;
        }
        try {
            // The options tab's update runs before updateRule reads job.getOptions() below; the
            // members come straight from the members tab.
            this.optionsTabController.update();
            EldanexDesktopService.getInstance().getCoreService().getSyncService().updateRule(this.job.getOwner(), this.job.getSubject(), this.membersTabController.getMembers(), this.job.getOptions());
            EldanexDesktopApplication.getInstance().showPopup("Updated");
            // reload the job
            this.job = EldanexDesktopService.getInstance().getCoreService().getSyncService().getRule(this.job.getSpaceID());
            // refresh all
            refresh(this.job);
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showError("Failed to save because " + ex.getMessage());
        }
    }

    @FXML
    private void handleClearClicked(ActionEvent event) {
        // check for confirmation
        boolean result = EldanexDesktopApplication.getInstance().showYesNoDialog("Are you sure that you want to clear this job?");
        if (result == false) {
            return;
        }
        try {
            // Clearing goes through the space service rather than the sync service and leaves the
            // view as it is.
            EldanexDesktopService.getInstance().getCoreService().getSpaceService().clearSpace(this.job.getSpaceID());
            EldanexDesktopApplication.getInstance().showPopup("Cleared");
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showError("Failed to clear because " + ex.getMessage());
        }
    }

    @FXML
    private void handleFolderClicked(ActionEvent event) {
        // Builds a file URI from the job's stored source folder path and asks the application to
        // open it.
        EldanexDesktopApplication.getInstance().openURI(new File(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER)).toURI());
    }
}
