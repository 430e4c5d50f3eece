/*
 * Gathers a new transfer job from four tab controllers, checks it, and creates it through the
 * space service. initialize builds an empty Space and hands it to the details and options tabs,
 * which write into it later; the members and files tabs are read directly when saving.
 * handleSaveClicked runs the tab updates, validate and save in that order, so validation sees
 * exactly what will be stored.
 */
package com.eldanex.desktop.transfer;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.FileService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.SpaceService;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.desktop.devices.DevicesController;
import com.eldanex.desktop.files.EditFilesController;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

public class TransferJobNewController implements Initializable {

	private Space job;
	@FXML
	TransferJobNewDetailsController detailsTabController;
	@FXML
	TransferJobOptionsController optionsTabController;
	@FXML
	EditFilesController filesTabController;
	@FXML
	DevicesController membersTabController;

	public void initialize(URL url, ResourceBundle rb) {
		// The options map must exist before the tabs' onCreate, because the options tab reads from
		// it straight away and both tabs write into this same object on update.
		this.job = new Space(new HashMap<>());
		this.job.setOptions(new HashMap<>());
		// Seeding "true" makes the options tab show a new job as enabled.
		this.job.getOptions().put(ISpace.SPACE_OPTION_ENABLED, Boolean.TRUE.toString());
		this.detailsTabController.onCreate(this.job);
		this.optionsTabController.onCreate(this.job);
	}

	@FXML
	private void handleSaveClicked(ActionEvent event) {
		try {
			this.detailsTabController.update();
			this.optionsTabController.update();
			this.job.setMembers(this.membersTabController.getSelectedAsMap());
			// File metadata is built under the user service's self ID from the files chosen in the
			// files tab.
			this.job.setFiles(
					FileService.getFilesInfo(EldanexDesktopService.getInstance().getCoreService().getUserService().getSelfID(), this.filesTabController.getFiles()));
			this.validate();
			this.save(event);
		} catch (Exception ex) {
			// Only errors from collecting data and from validation arrive here, shown by message
			// alone; save reports its own failures and does not rethrow.
			EldanexDesktopApplication.getInstance().showError(ex.getMessage());
		}
	}

	private void validate() throws Exception {
		// The check uses the trimmed subject, as save() stores it.
		String subject = this.job.getSubject().trim();
		if (subject.isEmpty()) {
			throw new Exception("Invalid subject.");
		}
		if (!SpaceService.isValidSubjectName(subject)) {
			throw new Exception("Invalid subject.");
		}
		// The checks run in the order subject, devices, files, so the message names the first
		// missing piece.
		if (this.job.getMembers().isEmpty()) {
			throw new Exception("At least one device must be selected.");
		}
		if (this.job.getFileCount() == 0) {
			throw new Exception("At least one file must be added.");
		}
	}

	private void save(ActionEvent event) throws Exception {
		try {
			String parentspaceid = null;
			// A random UUID becomes the new space ID; no parent space is set, and email
			// notification is off.
			String spaceid = UUID.randomUUID().toString();
			// The owner comes from the stored USERID property, while the file metadata was built
			// with the user service's self ID.
			String owner = EldanexProperties.getProperty(IUser.USERID);
			String subject = this.job.getSubject().trim();
			String description = this.job.getDescription();
			Collection<Map<String, String>> members = this.job.getMembers();
			List<Map<String, String>> files = this.job.getFiles();
			Map<String, String> options = this.job.getOptions();
			byte type = ISpace.SPACE_TYPE_TRANSFER;
			long timestamp = System.currentTimeMillis();
			boolean sendEmailNotification = false;
			boolean sendMesgInEmail = false;
			EldanexDesktopService.getInstance().getCoreService().getSpaceService().addSpace(parentspaceid, spaceid, owner, subject, description, members, files, options, type, timestamp,
					sendEmailNotification, sendMesgInEmail);
			// If the push throws, the job has already been added, but the dialog says that adding
			// failed.
			EldanexDesktopService.getInstance().getCoreService().getUserService().pushUpdates();
			Button button = Button.class.cast(event.getSource());
			// Same three-parent walk as the edit view, reaching the BorderPane whose content is
			// replaced by a confirmation label.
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
