package com.eldanex.desktop.shared;

import javafx.scene.Parent;
import javafx.scene.control.Dialog;

/**
 * A loaded view: its root node, its controller and, when shown in a dialog, that dialog.
 */
public class ViewHolder {
	public final Parent node;
	public final Object controller;
	public Dialog dialog;

	public ViewHolder(Parent node, Object controller) {
		this.node = node;
		this.controller = controller;
	}
}
