/*
 * Manages the editable list of files shown in a table. Files arrive from a chooser dialog, a drag
 * and drop from outside the table, or a list of attribute maps, and each becomes a FileTableModel
 * in filesList. initialize must run first, because it creates filesList and binds the columns to
 * the model's getters; until then, add, remove and getFiles fail on a null list. Double-clicking a
 * row opens its file through the desktop application, and getFiles returns the files in table
 * order.
 */
package com.eldanex.desktop.files;

import com.eldanex.base.service.IFile;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.shared.EldanexApplication;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.stage.FileChooser;

public class FilesController implements Initializable {
	/**
	 * Package-visible so EditFilesController can clear it; null until initialize runs.
	 */
	ObservableList<FileTableModel> filesList;
	final FileChooser fileChooser = new FileChooser();

	@FXML
	private TableView<FileTableModel> filesTableView;
	@FXML
	private TableColumn<FileTableModel, String> folderNameColumn;
	@FXML
	private TableColumn<FileTableModel, String> fileNameColumn;
	@FXML
	private TableColumn<FileTableModel, String> sizeColumn;
	@FXML
	private TableColumn<FileTableModel, String> dateColumn;

	public FilesController() {
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		try {
			folderNameColumn.setCellValueFactory(new PropertyValueFactory<FileTableModel, String>("folderName"));
			fileNameColumn.setCellValueFactory(new PropertyValueFactory<FileTableModel, String>("fileName"));
			sizeColumn.setCellValueFactory(new PropertyValueFactory<FileTableModel, String>("size"));
			dateColumn.setCellValueFactory(new PropertyValueFactory<FileTableModel, String>("date"));

			filesList = FXCollections.observableArrayList();
			filesTableView.setItems(filesList);
			// Stores this controller on the table node, so code holding only the node can reach
			// it.
			this.filesTableView.setUserData(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		filesTableView.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				// A drag that starts on this table itself, or that carries no files, is not
				// accepted, so it cannot be dropped here.
				if (event.getGestureSource() != filesTableView && event.getDragboard().hasFiles()) {
					/* allow for both copying and moving, whatever user chooses */
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
				event.consume();
			}
		});

		filesTableView.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard db = event.getDragboard();
				boolean success = false;
				if (db.hasFiles()) {
					// Dropped files are appended after the rows already listed.
					add(db.getFiles());
					success = true;
				}
				/* let the source know whether the files were successfully
				 * transferred and used */
				event.setDropCompleted(success);

				event.consume();
			}
		});

		filesTableView.setRowFactory(tv -> {
			TableRow<FileTableModel> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				// Only a double click on a filled row opens a file; single clicks are left to
				// normal row selection.
				if (event.getClickCount() == 2 && (!row.isEmpty())) {
					try {
						FileTableModel rowData = row.getItem();
						// Opens the path stored under URI, which the File constructor sets to the
						// absolute path.
						EldanexDesktopApplication.getInstance().openURI(new File(rowData.fileMap.get(IFile.URI)).toURI());
					} catch (Exception ex) {
						// The user sees the failure as a warning, and the stack trace goes to
						// standard error.
						EldanexDesktopApplication.getInstance().showWarning("Failed to open file because " + ex.getMessage());
						ex.printStackTrace();
					}
				}
			});
			return row;
		});
	}

	public void remove() {
		if (filesTableView.getSelectionModel() == null) {
			return;
		}
		// copy, since removing rows changes the live selection list
		List<FileTableModel> selected = new ArrayList<>(filesTableView.getSelectionModel().getSelectedItems());
		for (FileTableModel data : selected) {
			// Matching uses FileTableModel.equals, so remove drops the first row whose path equals
			// this one ignoring case.
			if (filesList.contains(data)) {
				filesList.remove(data);
			}
		}
	}

	public void add() {
		List<File> files = fileChooser.showOpenMultipleDialog(EldanexApplication.getInstance().getStage());
		// null when the dialog is cancelled
		if (files == null) {
			return;
		}
		add(files);
	}

	/**
	 * Each file becomes a fresh model that reads its details from disk.
	 */
	public void add(List<File> files) {
		for (File file : files) {
			FileTableModel model = new FileTableModel(file);
			filesList.add(model);
		}
	}

	public void addFiles(List<Map<String, String>> files) {
		// The files given replace those listed, so a refresh does not list them twice.
		filesList.clear();
		for (Map<String, String> file : files) {
			try {
				// Only the URI entry is used here, and the other attributes are recomputed from
				// disk. An entry that fails is skipped after its trace is printed, and the
				// remaining entries still load.
				FileTableModel model = new FileTableModel(new File(file.get(IFile.URI)));
				filesList.add(model);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public List<File> getFiles() {
		List<File> files = new LinkedList<>();
		for (FileTableModel tm : filesList) {
			// Returns the models' own File objects in table order.
			files.add(tm.file);
		}
		return files;

	}
}
