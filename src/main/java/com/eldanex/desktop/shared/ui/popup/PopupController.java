/*
 * Controller of the shared popup view that shows the data it receives as the text of one label;
 * refresh replaces the text the same way.
 */
package com.eldanex.desktop.shared.ui.popup;

import com.eldanex.desktop.shared.ui.IView;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Shows the message it is given.
 */
public class PopupController implements IView {
	public static final String VIEW_SHARED_POPUP = "/com/eldanex/desktop/shared/ui/popup/popup.fxml";

	@FXML
	private Label messageLabel;

	@Override
	public void onCreate(Object data) {
		// Null data shows as the text "null".
		messageLabel.setText(String.valueOf(data));
	}

	@Override
	public void onDestroy(Object data) {
	}

	@Override
	public void refresh(Object data) {
		onCreate(data);
	}
}
