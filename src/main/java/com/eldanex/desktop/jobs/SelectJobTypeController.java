/*
 * Backs the job-type dialog, which has two radio buttons in one toggle group, and reports the
 * chosen type as a space type byte. jobType starts at -1, meaning nothing is chosen, and both the
 * listener and getJobType set it from the buttons.
 */
package com.eldanex.desktop.jobs;

import com.eldanex.base.service.ISpace;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class SelectJobTypeController implements Initializable {

    @FXML
    private RadioButton syncRadioButton;
    @FXML
    private RadioButton transferRadioButton;
    @FXML
    private ToggleGroup jobTypeToggleGroup;

    /**
     * Stays -1 until a button is selected; getJobType then returns -1.
     */
    private byte jobType = -1;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        // A deselection, where newValue is null, leaves the last value in place.
        jobTypeToggleGroup.selectedToggleProperty().addListener((ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) -> {
            if (newValue == syncRadioButton) {
                jobType = ISpace.SPACE_TYPE_SYNC;
            } else if (newValue == transferRadioButton) {
                jobType = ISpace.SPACE_TYPE_TRANSFER;
            }
        });

    }

    public byte getJobType() {
        // Reads the buttons directly, so the result matches them even if the listener never ran.
        if (syncRadioButton.isSelected() == true) {
            jobType = ISpace.SPACE_TYPE_SYNC;
        } else if (transferRadioButton.isSelected() == true) {
            jobType = ISpace.SPACE_TYPE_TRANSFER;
        }
        return jobType;
    }

}
