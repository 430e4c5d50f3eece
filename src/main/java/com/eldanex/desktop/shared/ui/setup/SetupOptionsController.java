/*
 * Setup screen controller that fills four text fields from EldanexProperties. On Next it validates
 * the fields and writes them back before moving to the summary view. Previous returns to the login
 * view without saving anything.
 */
package com.eldanex.desktop.shared.ui.setup;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.desktop.shared.EldanexApplication;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

/**
 * The setup step between login and summary: edits the device name, data folder, system folder
 * and port that the summary shows, kept in EldanexProperties.
 */
public class SetupOptionsController implements Initializable {
	public static final String VIEW_SUMMARY = "/com/eldanex/desktop/shared/ui/setup/summary.fxml";

	@FXML
	private TextField deviceNameTextField;
	@FXML
	private TextField dataFolderTextField;
	@FXML
	private TextField systemFolderTextField;
	@FXML
	private TextField portTextField;

	/**
	 * The FXML loader calls this after injecting the fields, so they are non-null here.
	 */
	public void initialize(URL url, ResourceBundle rb) {
		deviceNameTextField.setText(EldanexProperties.getProperty(IUser.DEVICENAME));
		dataFolderTextField.setText(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
		systemFolderTextField.setText(EldanexProperties.getProperty(IPreferences.SYSTEMPATH));
		portTextField.setText(EldanexProperties.getProperty(INetwork.HTTPPORT));
	}

	@FXML
	private void handlePrevClicked(ActionEvent event) {
		EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
	}

	@FXML
	private void handleNextClicked(ActionEvent event) {
		try {
			// All checks run before any property is written, so invalid input leaves every setting
			// unchanged and only shows the error.
			if (deviceNameTextField.getText().trim().isEmpty() || dataFolderTextField.getText().trim().isEmpty() || systemFolderTextField.getText().trim().isEmpty())
				throw new Exception("Device name and folders are required.");
			// After trimming, the port must be one to five digits, e.g. " 8080 " passes and is
			// saved as "8080", while "80a" or "123456" fails.
			if (!portTextField.getText().trim().matches("\\d{1,5}"))
				throw new Exception("Port must be a number.");
			EldanexProperties.setProperty(IUser.DEVICENAME, deviceNameTextField.getText().trim());
			EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, dataFolderTextField.getText().trim());
			EldanexProperties.setProperty(IPreferences.SYSTEMPATH, systemFolderTextField.getText().trim());
			EldanexProperties.setProperty(INetwork.HTTPPORT, portTextField.getText().trim());
			EldanexApplication.getInstance().setView(VIEW_SUMMARY);
		} catch (Exception e) {
			// showError receives the exception's message, which for the two checks above is their
			// own text.
			EldanexApplication.getInstance().showError(e.getMessage());
		}
	}
}
