/*
 * Collects the name, folder and description of a new job into the Space given to onCreate: update
 * copies the fields into it, and the folder button fills the folder field.
 */
package com.eldanex.desktop.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.stage.DirectoryChooser;

/**
 * FXML Controller class
 *
 */
public class SyncJobNewDetailsController implements Initializable, IView {

    private Space job;

    final DirectoryChooser directoryChooser = new DirectoryChooser();
    File folderselected;

    @FXML
    private TextField nameTextField;

    @FXML
    private TextField folderTextField;

    @FXML
    private TextField descriptionTextField;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @Override
    public void onCreate(Object data) {
        // Keeps the caller's Space, so update changes the same object that the parent controller
        // later validates and saves.
        this.job = Space.class.cast(data);
    }

    // onDestroy
    @Override
    public void onDestroy(Object data) {
    }

    @Override
    public void refresh(Object data) {
        // nothing
    }

    @Override
    public void update() {
        // copy the entered values into the job
        this.job.setSubject(nameTextField.getText());
        try {
            // The description is written both as an option and as the job's description; a failure
            // here is ignored so the folder is still copied.
            this.job.getOptions().put(ISpace.DESCRIPTION, this.descriptionTextField.getText().toString());
            this.job.setDescription(this.descriptionTextField.getText().toString());
        } catch (Exception e) {
            // nothing
        }
        this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, this.folderTextField.getText());
        // all other data is updated into the job from their own controllers
    }

    @FXML
    private void handleFolderButtonClicked(ActionEvent event) {
        this.folderselected = directoryChooser.showDialog(EldanexApplication.getInstance().getStage());
        // Cancel returns null, and a folder that does not exist is also ignored, so in both cases
        // the field is left unchanged.
        if(this.folderselected == null) {
            return;
        }
        if(this.folderselected.exists() == false) {
            return;
        }
        this.folderTextField.setText(this.folderselected.getAbsolutePath());
    }

}
