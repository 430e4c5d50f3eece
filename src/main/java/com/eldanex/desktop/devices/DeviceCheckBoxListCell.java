/*
 * Shows each device as a check box labelled with its name. A click writes the box's state into the
 * item, and the state is read back whenever the cell is reused for another item.
 */
package com.eldanex.desktop.devices;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;

public class DeviceCheckBoxListCell extends ListCell<DeviceItem> {

	private final CheckBox checkBox;

	public DeviceCheckBoxListCell() {
		checkBox = new CheckBox();
		checkBox.setOnAction(e -> {
			DeviceItem item = getItem();
			if (item != null) {
				item.setSelected(checkBox.isSelected());
			}
		});
	}

	@Override
	protected void updateItem(DeviceItem item, boolean empty) {
		super.updateItem(item, empty);
		// An empty or reused blank cell drops both the label and the box, so no stale device shows
		// there.
		if (empty || item == null) {
			setText(null);
			setGraphic(null);
		} else {
			checkBox.setSelected(item.isSelected());
			setText(item.getName());
			setGraphic(checkBox);
		}
	}
}
