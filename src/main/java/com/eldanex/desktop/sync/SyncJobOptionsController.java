/*
 * Binds a sync job's options map to checkboxes and a delete-after-send time field. refresh reads
 * string values from the map into the controls, and update writes the controls back as text;
 * onCreate only delegates to refresh. The Space stored by refresh is the one that update later
 * changes in place, so refresh must run before update. The delete-after-send checkbox decides
 * whether the time field can be edited, both when loading and when clicked.
 */
package com.eldanex.desktop.sync;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

public class SyncJobOptionsController implements Initializable, IView {

	/**
	 * Set by refresh and changed in place by update, so whoever passed it in sees the new option
	 * values; update dereferences it outside any catch when it writes the time option.
	 */
	private Space job;

	@FXML
	public CheckBox optionTwoWaySyncCheckBox;
	@FXML
	private CheckBox optionManualCheckbox;
	@FXML
	private CheckBox optionSyncDeletionsCheckBox;
	@FXML
	private CheckBox optionEnabledCheckbox;
	@FXML
	private TextField timeTextField;
	@FXML
	private CheckBox optionDeleteAfterSendCheckBox;
	@FXML
	private CheckBox optionPreserveTimestampCheckBox;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
	}

	@Override
	public void onCreate(Object data) {
		this.refresh(data);
	}

	@Override
	public void refresh(Object data) {
		// Space.class.cast throws ClassCastException for a non-Space argument, and nothing here
		// catches it; a null argument passes the cast, and each lookup below then fails into its
		// own catch.
		this.job = Space.class.cast(data);
		try {
			// Boolean.parseBoolean returns false for a missing key or any text other than "true"
			// (case ignored); the checked fallback applies only when the read throws, for example
			// with a null job or options map.
			this.optionEnabledCheckbox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_ENABLED)));
		} catch (Exception ex) {
			this.optionEnabledCheckbox.setSelected(true);
		}
		try {
			// Unlike the enabled flag, a failure here leaves the checkbox as it was, so a repeated
			// refresh can keep state from the previous job.
			this.optionTwoWaySyncCheckBox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SYNCTWOWAY)));
		} catch (Exception ex) {
		}
		try {
			this.optionManualCheckbox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_MANUAL)));
		} catch (Exception ex) {
		}
		try {
			this.optionSyncDeletionsCheckBox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SYNCDELETES)));
		} catch (Exception ex) {
		}
		try {
			this.optionPreserveTimestampCheckBox.setSelected(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_PRESERVE_TIMESTAMP)));
		} catch (Exception ex) {
		}
		try {
			// Parsing and reformatting normalises the stored text, so "007" shows as "7"; a
			// missing or non-numeric value throws, and the field keeps its previous text.
			int value = Integer.parseInt(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME));
			this.timeTextField.setText(Integer.toString(value));
		} catch (Exception ex) {
		}
		try {
			this.optionDeleteAfterSendCheckBox.setSelected(Boolean.parseBoolean(this.job.getOptions()
					.get(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT)));
			// The field is editable exactly when the stored delete-after-send flag is "true",
			// which matches handleDeleteAfterSendClicked; a missing flag parses to false and locks
			// the field.
			this.timeTextField.setEditable(Boolean.parseBoolean(this.job.getOptions().get(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT)));
		} catch (Exception ex) {
			this.timeTextField.setEditable(false);
		}
	}

	@Override
	public void update() {
		try {
			// Each flag is stored as the text "true" or "false" and overwrites any earlier value;
			// an empty catch skips only the option whose write threw.
			this.job.getOptions().put(ISpace.SPACE_OPTION_ENABLED, Boolean.toString(this.optionEnabledCheckbox.isSelected()));
		} catch (Exception ex) {
		}
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_MANUAL, Boolean.toString(this.optionManualCheckbox.isSelected()));
		} catch (Exception ex) {
		}
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT, Boolean.toString(this.optionDeleteAfterSendCheckBox.isSelected()));
		} catch (Exception ex) {
		}
		// Empty or null text removes both the time and its unit, so a field cleared by unchecking
		// delete-after-send drops the setting instead of storing blank text.
		String timeTextVal = this.timeTextField.getText();
		if ((timeTextVal) != null && (!timeTextVal.isEmpty())) {
			// Non-numeric text such as "abc" throws NumberFormatException out of update to its
			// caller; a value of zero or below, such as "0", writes nothing and leaves any earlier
			// time and unit in place.
			int selValue = Integer.parseInt(timeTextVal);
			if (selValue > 0) {
				this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME, Integer.toString(selValue));
				// Whenever a positive time is stored, the unit is reset to the default enum's
				// name, replacing any unit already in the map.
				this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT,
						ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT_DEFAULT.name());
			}
		} else {
			this.job.getOptions().remove(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME);
			this.job.getOptions().remove(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT);
		}
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_PRESERVE_TIMESTAMP, Boolean.toString(this.optionPreserveTimestampCheckBox.isSelected()));
		} catch (Exception ex) {
		}
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_SYNCDELETES, Boolean.toString(this.optionSyncDeletionsCheckBox.isSelected()));
		} catch (Exception ex) {
		}
		try {
			this.job.getOptions().put(ISpace.SPACE_OPTION_SYNC_SYNCTWOWAY, Boolean.toString(this.optionTwoWaySyncCheckBox.isSelected()));
		} catch (Exception ex) {
		}
	}

	@Override
	public void setReadOnly() {
		this.optionTwoWaySyncCheckBox.setDisable(true);
		this.optionSyncDeletionsCheckBox.setDisable(true);
		this.optionPreserveTimestampCheckBox.setDisable(true);
		this.optionDeleteAfterSendCheckBox.setDisable(true);
		// setEditable(false) blocks typing but keeps the text visible, while the checkboxes above
		// are disabled outright.
		this.timeTextField.setEditable(false);
	}

	@Override
	public void onDestroy(Object data) {
	}

	@FXML
	private void handleDeleteAfterSendClicked(ActionEvent event) {
		// Checking makes the time field editable; unchecking also clears it, so the next update
		// sees empty text and removes the stored time and unit.
		if (this.optionDeleteAfterSendCheckBox.isSelected()) {
			this.timeTextField.setEditable(true);
		} else {
			this.timeTextField.clear();
			this.timeTextField.setEditable(false);
		}
	}
}
