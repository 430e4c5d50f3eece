/*
 * Main job list window: shows one summary card per sync or transfer job and hosts the actions for
 * adding a job, refreshing, logging out, license, help, logs and settings. refresh rebuilds the
 * whole list from the space service, both on demand and whenever a SPACECHANGED event arrives.
 * Adding a job takes two steps: a type-selection dialog, then the new-job dialog for the chosen
 * type.
 */
package com.eldanex.desktop.jobs;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.IViews;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ViewHolder;
import com.eldanex.desktop.util.ObservableLimitedList;

import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

public class JobsController implements Initializable {

    /**
     * Space types passed to the service query; filled in initialize before the first refresh.
     */
    private Collection<Byte> spaceTypes = new HashSet<>();
    private ObservableList<Node> jobsList;

    @FXML
    private BorderPane syncJobsContainer;
    @FXML
    private ListView<Node> listView;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        spaceTypes.add(ISpace.SPACE_TYPE_SYNC);
        spaceTypes.add(ISpace.SPACE_TYPE_TRANSFER);
        jobsList = new ObservableLimitedList<Node>(Integer.MAX_VALUE);
        listView.setItems(jobsList);
        refresh();
        // Posts the rebuild with Platform.runLater so jobsList, which backs the ListView, is
        // changed on the JavaFX application thread.
        EventService.subscribe(IEvent.EVENT.SPACECHANGED, (evt, data) -> {
            Platform.runLater(() -> {
                refresh();
            });
        });
    }

    @FXML
    private void handleAddClicked(ActionEvent event) {
        // The type dialog's data is an empty string; after the call returns, its controller is
        // read for the chosen type.
        ViewHolder vh = EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_JOB_TYPE, "", "Select the job type", "", true, (e, o) -> {
        });
        try {
            SelectJobTypeController selectJobTypeController = SelectJobTypeController.class.cast(vh.controller);
            final byte jobType = selectJobTypeController.getJobType();
                    // The type dialog is closed before the new-job dialog opens; if no type was
                    // chosen, getJobType returns -1 and no new-job dialog is shown.
                    vh.dialog.close();
                    if (jobType == ISpace.SPACE_TYPE_SYNC) {
                        EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_SYNC_JOB_NEW, null, "Add New Sync Job", "", false, (e, o) -> {
                        });
                    } else if (jobType == ISpace.SPACE_TYPE_TRANSFER) {
                        EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_TRANSFER_JOB_NEW, null, "Add New Transfer Job", "", false, (e, o) -> {
                        });
                    }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @FXML
    private void handleRefreshClicked(ActionEvent event) {
        refresh();
    }

    private void refresh() {
        // Clears every card first, so the list mirrors the service's current spaces of the two
        // types.
        jobsList.clear();
        List<Space> spaces = EldanexDesktopService.getInstance().getCoreService().getSpaceService().getSpaces(spaceTypes);
        for (Space space : spaces) {
            try {
                // Every space, sync or transfer, gets the same summary view; if building one card
                // fails, the error is printed and only that card is left out.
                ViewHolder vh = EldanexDesktopApplication.createView(IViews.VIEW_SYNC_JOB_SUMMARY, space);
                Parent node = vh.node;
                jobsList.add(node);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @FXML
    private void handleExitClicked(ActionEvent event) {
        // Logs out with the argument true.
        EldanexApplication.getInstance().logout(true);
    }

    @FXML
    private void handleLicenseClicked(ActionEvent event) {
        EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_LICENSE, "", "License", "", false, (e, o) -> {
        });
    }

    @FXML
    private void handleHelpClicked(ActionEvent event) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The wait cursor is stopped in finally, so it is cleared whether or not opening
                // the help page throws; such errors are otherwise ignored.
                EldanexDesktopApplication.getInstance().startWaitCursor();
                try {
                    EldanexDesktopApplication.getInstance().openURI(new URI("https://sync.vendor.example/help/"));
                } catch (Exception e) {
                } finally {
                    EldanexDesktopApplication.getInstance().stopWaitCursor();
                }
            }
        });

    }

    @FXML
    private void handleLogsClicked(ActionEvent event) {
        EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_CURRENT_TRANSFERS, "", "Recent Transfers", "", false, (e, o) -> {
        });
    }

    @FXML
    private void handleSettingsClicked(ActionEvent event) {
        EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_SETTINGS, "", "Settings", "", false, (e, o) -> {
        });
    }

}
