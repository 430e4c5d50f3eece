/*
 * Entry point of the JavaFX desktop client. The no-arg constructor, which JavaFX's launch uses,
 * stores the static instance that other classes reach through getInstance. onBeforeReady
 * initializes the desktop service from the launch arguments, and onReady either shows the setup
 * view or starts login. Login runs the service on a background task, then sets up the tray, title
 * and jobs view. Logout always moves onto the FX thread, saves the window size, stops the service
 * and exits the JVM.
 */
package com.eldanex.desktop;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.ICallback;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.SystemTrayHelper;

import java.util.logging.Level;

import javafx.application.Platform;
import javafx.concurrent.Task;

public class EldanexDesktopApplication extends EldanexApplication {
    /**
     * Set by the no-arg constructor and cleared in _logout, so getInstance returns null before
     * launch and after logout.
     */
    private static EldanexDesktopApplication instance;
    private SystemTrayHelper systemTray;

    public static EldanexDesktopApplication getInstance() {
        if (instance != null)
            return instance;
        return null;
    }

    public EldanexDesktopApplication() throws Exception {
        instance = this;
    }

    /**
     * The callback is stored statically before launch so the instance that JavaFX creates can fire
     * "ready". launch blocks until the platform exits, and a start failure only produces a popup.
     */
    public EldanexDesktopApplication(String[] params, final ICallback callback) throws Exception {
        EldanexDesktopApplication.callback = callback;
        try {
            launch(params);
        } catch (Exception e) {
            e.printStackTrace();
            showPopup("Failed to start because", null, 400);
        }
    }

    @Override
    protected void onBeforeReady() {
        // init must run before login, because login hands the whole property map, including
        // install dir and port, to the server.
        EldanexDesktopService.getInstance().init(args);
    }

    @Override
    protected void onReady() {
        setTitle("Eldanex Personal Sync/Transfer");
        // ISINITED defaults to false, so a first run without stored properties goes to the setup
        // login view instead of logging in directly.
        if (EldanexProperties.getBooleanProperty("ISINITED", false)) {
            login();
        } else {
            setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
        }
    }

    /*
     * Login and show the main window
     */
    public void login() {
        // The loading view stays up while the service logs in on a daemon thread, which keeps the
        // FX thread free and does not hold the JVM open. Task handlers run on the FX thread, so
        // success can touch the UI directly; failure only logs and leaves the loading view
        // showing.
        setView("/com/eldanex/desktop/shared/ui/loading.fxml");
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                try {
                    EldanexDesktopService.getInstance().login();
                    return null;
                } catch (Exception e) {
                    LogService.log("EXPN.login failed", Level.SEVERE);
                    showError("Failed to start after login because " + e.getMessage());
                    e.printStackTrace();
                    // Rethrowing marks the task failed, so onFailed runs and postInit, the "ready"
                    // event and the jobs view are skipped.
                    throw e;
                }
            }
        };
        task.setOnSucceeded(e -> {
            postInit();
            if (callback != null)
                callback.handleEvent("ready", "ready");
            setView(IViews.VIEW_JOBS);
        });
        task.setOnFailed(e -> {
            LogService.log("Failed to start after login because " + e.toString() + ", " + e.getSource().getMessage(), Level.SEVERE);
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /*
    Any UI related stuff after initialization 
     */
    private void postInit() {
        try {
            // A tray failure is reported but not fatal; dimensions and title are still applied
            // afterwards.
            systemTray = new SystemTrayHelper(getStage(), EldanexDesktopService.getInstance().getCoreService());
        } catch (Exception e) {
            LogService.log("Failed to set system tray." + e.getMessage(), Level.WARNING);
            e.printStackTrace();
            showError("Failed to set system tray." + e.getMessage());
        }
        applyPrefDimensions();
        setTitle();
    }

    @Override
    public void setTitle() {
        try {
            super.setTitle("Eldanex Personal Sync. Welcome! User ID: " + EldanexProperties.getProperty(IUser.USERID, "")
                    + ", Account ID: " + EldanexProperties.getProperty(IUser.ACCOUNTID, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getIconResource() {
        return "/resources/icons/eldanex_logo_blue_256.png";
    }

    @Override
    public synchronized void logout(boolean showConfirmation) {
        // Callable from any thread; off the FX thread the work is queued with runLater because the
        // dialog and stage are UI objects.
        if (Platform.isFxApplicationThread())
            getInstance()._logout(showConfirmation);
        else
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    getInstance()._logout(showConfirmation);
                }
            });
    }

    private void _logout(boolean showConfirmation) {
        try {
            // Without confirmation the app exits outright; answering No in the dialog leaves
            // everything running.
            boolean exit = true;
            if (showConfirmation)
                exit = showYesNoDialog("If you exit Eldanex, you will not be able to transfer files."
                        + " Do you want to exit Eldanex?");
            if (exit) {
                startWaitCursor();
                try {
                    // Errors while saving dimensions or stopping the service are swallowed so that
                    // the exit still happens.
                    savePrefDimensions();
                } catch (Exception e) {
                    //ignore
                }
                try {
                    EldanexDesktopService.getInstance().logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance = null;
                stage = null;
                try {
                    System.exit(0);
                } catch (Exception e) {
                    //ignore
                }
            }
        } catch (Exception e) {
            LogService.log("BCS.logout error:" + e.getMessage(), Level.WARNING);
        }
    }

    public static void main(String[] args) throws Exception {
        try {
            launch(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
