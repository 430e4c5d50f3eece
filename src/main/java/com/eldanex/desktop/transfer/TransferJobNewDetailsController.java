/*
 * Copies the name and description fields into the Space passed to onCreate whenever update runs;
 * it loads nothing back into the fields.
 */
package com.eldanex.desktop.transfer;

import com.eldanex.base.util.Space;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class TransferJobNewDetailsController implements Initializable, IView {

	private Space job;
	@FXML
	private TextField nameTextField;

	@FXML
	private TextField descriptionTextField;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

	@Override
	public void onCreate(Object data) {
		this.job = Space.class.cast(data);
	}

	@Override
	public void onDestroy(Object data) {
	}

	@Override
	public void refresh(Object data) {
	}

	@Override
	public void update() {
		// The subject is stored untrimmed, and the new-job controller trims it when validating and
		// saving; if reading the description throws, the job's description is left unchanged.
		this.job.setSubject(this.nameTextField.getText());
		try {
			this.job.setDescription(this.descriptionTextField.getText().toString());
		} catch (Exception ex) {
		}
	}
}
