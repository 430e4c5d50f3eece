/*
 * One row of the files table. String properties feed the table columns, a boolean property holds a
 * check-box state, and fileMap carries the file's attributes keyed by IFile constants. Both
 * constructors run through the File one, which reads name, parent folder, size and modification
 * time from disk. The map constructor then copies its given entries over, so they replace the
 * computed values under the same keys. Two rows are equal when their absolute paths match ignoring
 * case.
 */
package com.eldanex.desktop.files;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IOService;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;

public class FileTableModel {

	public SimpleStringProperty folderName = new SimpleStringProperty();
	public SimpleStringProperty fileName = new SimpleStringProperty();
	public SimpleStringProperty size = new SimpleStringProperty();
	public SimpleStringProperty date = new SimpleStringProperty();
	public SimpleBooleanProperty selectcheckbox = new SimpleBooleanProperty();
	public final File file;
	public final Map<String, String> fileMap = new HashMap<>();

	public FileTableModel(Map<String, String> file) {

		// Requires a URI entry, since a null path makes new File throw.
		this(new File(file.get(IFile.URI)));
		fileMap.putAll(file);

	}

	public FileTableModel(File file) {
		this.file = file;
		// A path with no parent, such as a bare file name, makes getParentFile return null and
		// this line throw.
		folderName.set(file.getParentFile().getName());
		fileName.set(file.getName());
		size.set(IOService.bytesToFriendlyString(file.length()));
		// For a file that does not exist, lastModified and length both return 0, so the row shows
		// the epoch date and a zero size.
		date.set(new Date((file.lastModified())).toString());

		fileMap.put(IFile.URI, file.getAbsolutePath());
		// Both created and modified are taken from the last-modified time.
		fileMap.put(IFile.CREATED, Long.toString(file.lastModified()));
		fileMap.put(IFile.MODIFIED, Long.toString(file.lastModified()));
		fileMap.put(IFile.SIZE, Long.toString(file.length()));
	}

	/**
	 * Named in the JavaFX property style that a PropertyValueFactory looks up for "selected".
	 */
	public SimpleBooleanProperty selectedProperty() {
		return selectcheckbox;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return fileName.get();
	}

	public void setFileName(String name) {
		this.fileName.set(name);
	}

	public String getFolderName() {
		return folderName.get();
	}

	public void setFolderName(String folderName) {
		this.folderName.set(folderName);
	}

	public String getDate() {
		return date.get();
	}

	public void setDate(String date) {
		this.date.set(date);
	}

	public String getSize() {
		return size.get();
	}

	public void setSize(String size) {
		this.size.set(size);
	}

	public boolean getSelected() {
		return selectcheckbox.get();
	}

	public void setSelected(boolean selectcheckbox) {
		this.selectcheckbox.set(selectcheckbox);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FileTableModel) {
			FileTableModel ct = FileTableModel.class.cast(obj);
			return ct.file.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath());
		}
		return super.equals(obj);
	}

	@Override
	public String toString() {
		return file.toString();
	}
}
