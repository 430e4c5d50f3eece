/*
 * Maps a transfer job's enabled and preserve-timestamp checkboxes onto its string options map:
 * onCreate reads them in, and update writes them back and sets two more options. The new-job view
 * uses it as it is, and the edit view uses it after setReadOnly.
 */
package com.eldanex.desktop.transfer;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;

public class TransferJobOptionsController implements Initializable, IView {

	private Space job;
	@FXML
	private CheckBox optionEnabledCheckbox;
	@FXML
	private CheckBox optionPreserveTimestampCheckBox;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

	@Override
	public void onCreate(Object data) {
		this.job = Space.class.cast(data);
		try {
			// A missing value parses as false; the checked fallback is used only when the read
			// throws, for example with a null options map.
			this.optionEnabledCheckbox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_ENABLED)));
		} catch (Exception ex) {
			this.optionEnabledCheckbox.setSelected(true);
		}
		try {
			this.optionPreserveTimestampCheckBox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_PRESERVE_TIMESTAMP)));
		} catch (Exception ex) {
		}
	}

	@Override
	public void onDestroy(Object data) {
	}

	@Override
	public void refresh(Object data) {
	}

	@Override
	public void update() {
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_ENABLED, Boolean.toString(this.optionEnabledCheckbox.isSelected()));
		} catch (Exception ex) {
		}
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_PRESERVE_TIMESTAMP, Boolean.toString(this.optionPreserveTimestampCheckBox.isSelected()));
		} catch (Exception ex) {
		}
		// Each update overwrites these two options with "1" whatever their earlier values were, so
		// a save from the edit view sends 1 for both.
		this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_FILEAGE, Integer.toString(1));
		this.job.getOptions().put(ISpace.SPACE_OPTION_CHANNEL, Integer.toString(1));
	}

	@Override
	public void setReadOnly() {
		this.optionPreserveTimestampCheckBox.setDisable(true);
	}
}
