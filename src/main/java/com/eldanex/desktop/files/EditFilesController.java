/*
 * Button handlers for an embedded files table. Add, remove and clear forward to the nested
 * FilesController, and getFiles reads the files it lists. FXML must inject that controller before
 * any handler runs.
 */
package com.eldanex.desktop.files;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class EditFilesController implements Initializable {

	@FXML
	FilesController filesController;

	public EditFilesController() {
	}


	@Override
	public void initialize(URL url, ResourceBundle rb) {

	}

	@FXML
	private void handeAddClicked(ActionEvent event) {
		filesController.add();
	}

	@FXML
	private void handeRemoveClicked(ActionEvent event) {
		filesController.remove();

	}

	@FXML
	private void handelClearClicked(ActionEvent event) {
		// Clearing the bound observable list empties the table directly.
		filesController.filesList.clear();
	}

	public List<File> getFiles() {
		return filesController.getFiles();
	}

}
