/*
 * Puts an icon in the system tray whose menu brings the window forward or calls the application's
 * logout, and turns each NOTIFY event into a tray message. Construction throws where the platform
 * offers no tray.
 */
package com.eldanex.desktop.shared;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.ISpace;
import com.eldanex.core.service.IService;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.Map;

import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * The tray icon: Open shows the window, Quit exits, NOTIFY events show as tray messages.
 */
public class SystemTrayHelper {
	public SystemTrayHelper(Stage stage, IService service) throws Exception {
		if (!SystemTray.isSupported())
			throw new Exception("The system tray is not supported here.");
		PopupMenu menu = new PopupMenu();
		MenuItem open = new MenuItem("Open");
		// AWT runs menu listeners on its own event thread, so the stage is touched only inside
		// Platform.runLater on the JavaFX thread.
		open.addActionListener(e -> Platform.runLater(() -> {
			stage.show();
			stage.toFront();
		}));
		MenuItem quit = new MenuItem("Quit");
		quit.addActionListener(e -> EldanexApplication.getInstance().logout(false));
		menu.add(open);
		menu.add(quit);
		TrayIcon trayIcon = new TrayIcon(ImageIO.read(SystemTrayHelper.class.getResource("/resources/icons/eldanex_logo_blue_256.png")), "Eldanex Personal Sync/Transfer", menu);
		trayIcon.setImageAutoSize(true);
		SystemTray.getSystemTray().add(trayIcon);
		EventService.subscribe(IEvent.EVENT.NOTIFY, (event, data) -> {
			// The event data must be a Map whose SUBJECT and DESCRIPTION strings become the
			// caption and text; data of any other type throws ClassCastException.
			Map<?, ?> notice = (Map<?, ?>) data;
			trayIcon.displayMessage((String) notice.get(ISpace.SUBJECT), (String) notice.get(ISpace.DESCRIPTION), TrayIcon.MessageType.INFO);
		});
	}
}
