/*
 * Drives the new-job view. initialize creates an empty Space with the enabled option set and gives
 * that same object to the details and options tabs, so their update calls write into it. Save
 * collects the tab data and members and then runs validate, which throws with a message meant for
 * the user. It then runs save, which sets the file age option, adds the rule and replaces the view
 * with a notice.
 */
package com.eldanex.desktop.sync;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.devices.DevicesController;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;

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
public class SyncJobNewController implements Initializable {

    private Space job;

    @FXML
    SyncJobNewDetailsController detailsTabController;

    @FXML
    SyncJobOptionsController optionsTabController;

    @FXML
    DevicesController membersTabController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // create new 
        this.job = new Space(new HashMap<>());
        // add default options
        this.job.setOptions(new HashMap<>());
        // Stored as the string "true", since the options map holds only strings.
        this.job.getOptions().put(ISpace.SPACE_OPTION_ENABLED, Boolean.TRUE.toString());
        // refresh using data
        this.detailsTabController.onCreate(this.job);
        this.optionsTabController.onCreate(job);
    }

    @FXML
    private void handleSaveClicked(ActionEvent event) {
        // get data from tabs
        try {
            // Errors from the tabs or from validate reach the catch below and their message is
            // shown as is; save handles its own errors.
            this.detailsTabController.update();
            this.optionsTabController.update();
            // get members
            this.job.setMembers(this.membersTabController.getSelectedAsMap());
            // validate
            validate();
            // create
            save(event);
        } catch (Exception e) {
            EldanexDesktopApplication.getInstance().showError(e.getMessage());
        }
    }

    // validate
    private void validate() throws Exception {
        // check subject
        String subject = job.getSubject().trim();
        // Checking for empty after the trim rejects names made only of spaces before the
        // service-level name check runs.
        if (subject.isEmpty()) {
            throw new Exception("Invalid subject." );
        }
        if (SpaceService.isValidSubjectName(subject) == false) {
            throw new Exception("Invalid subject." );
        }
        // not empty
        String folder = job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER);
        // A null, empty, missing or non-writable folder gives the same message.
        if (folder == null) {
            throw new Exception("A valid folder must be selected.");
        }
        if (folder.isEmpty()) {
            throw new Exception("A valid folder must be selected.");
        }
        File folderFile = new File(folder);
        if (folderFile.exists() == false) {
            throw new Exception("A valid folder must be selected.");
        }
        if (folderFile.canWrite() == false) {
            throw new Exception("A valid folder must be selected.");
        }
        // Members come from the devices tab's selection, so at least one device must be checked.
        if (this.job.getMembers().isEmpty()) {
            throw new Exception("At least one device must be selected.");
        }
    }

    // create Job
    private void save(ActionEvent event) throws Exception {
        // default value for age is 1
        this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_FILEAGE, Integer.toString(1));
        try {
            // The owner is the user id from stored properties, and the subject is trimmed the same
            // way validate trimmed it.
            EldanexDesktopService.getInstance().getCoreService().getSyncService().addRule(EldanexProperties.getProperty(IUser.USERID),
                    this.job.getSubject().trim(), this.job.getMembers(), this.job.getOptions());
            // remove all nodes
            Button button = Button.class.cast(event.getSource());
            LogService.log("save button parent: " + button.getParent().getParent().getParent(), Level.SEVERE);
            // The save button's third ancestor is cast to the view's BorderPane and its content is
            // swapped for a notice; a failed cast is shown as an add-job error.
            BorderPane borderpane = BorderPane.class.cast(button.getParent().getParent().getParent());
            borderpane.setTop(null);
            borderpane.setCenter(null);
            borderpane.setCenter(new Label("Job added. Close this view to continue."));
        } catch (Exception ex) {
            EldanexDesktopApplication.getInstance().showError("Failed to add job because " + ex.getMessage());
            ex.printStackTrace();
        }
    }

}
