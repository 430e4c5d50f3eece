package com.eldanex.desktop.shared;

import com.eldanex.core.service.IService;

import javafx.stage.Stage;

/**
 * The tray icon: Open shows the window, Quit exits, NOTIFY events show as tray messages.
 */
public class SystemTrayHelper {
	public SystemTrayHelper(Stage stage, IService service) throws Exception {
		throw new UnsupportedOperationException();
	}
}
