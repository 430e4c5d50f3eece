package com.eldanex.desktop.shared.ui.header;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * The header of a view: a title on a green band.
 */
public class HeaderController {
	@FXML
	private Label headerLabel;

	public void setHeaderGreen(String text) {
		headerLabel.setText(text);
		headerLabel.getStyleClass().add("header-green");
	}
}
