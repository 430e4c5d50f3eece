/*
 * Lazily created singleton that prepares the application properties and owns the local HttpServer.
 * The constructor and init both write the fixed install, client, setup and product types. init
 * also resolves the install, system and download paths, the HTTP port and the device name from
 * launch arguments, the user home and stored values. login starts the server with a map of every
 * property and logout stops it, so init must come first. getCoreService exposes the server's core
 * service to the UI.
 */
package com.eldanex.desktop;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.ILicense;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.util.Collections;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.shared.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class EldanexDesktopService {
    private static EldanexDesktopService instance = null;
    private HttpServer server;

    private EldanexDesktopService() {
        EldanexProperties.setProperty(IPreferences.INSTALLTYPE, IEldanex.INSTALL_TYPE.CLIENT.name());
        EldanexProperties.setProperty(IPreferences.CLIENTTYPE, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL.name());
        EldanexProperties.setProperty(IPreferences.SETUPTYPE, IEldanex.SETUP_TYPE.DESKTOP.name());
        EldanexProperties.setProperty(ILicense.PROPS.PRODUCT.name(), ILicense.PRODUCT.SYNC_PERSONAL.name());
        server = new HttpServer();
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static EldanexDesktopService getInstance() {
        if (instance == null) {
            instance = new EldanexDesktopService();
        }
        return instance;
    }

    public void init(String[] args) {
        Map<String, String> props = new HashMap<>();
        if (args != null && args.length > 0) {
            // Only args[0] is read, parsed with ',' and '=' as separators; any later arguments are
            // ignored.
            props = Collections.paramsToMap(args[0], ",", "=");
        }
        // The empty relative path resolves to the working directory, which becomes the default
        // install dir and the fallback when user.home cannot be read.
        String currPath = new File("").getAbsolutePath();

        if (!props.containsKey(IPreferences.INSTALLDIR))
            EldanexProperties.setProperty(IPreferences.INSTALLDIR, currPath);
        else
            EldanexProperties.setProperty(IPreferences.INSTALLDIR, new File(props.get(IPreferences.INSTALLDIR)).getAbsolutePath());

        String userHomePath;
        try {
            userHomePath = new File(System.getProperty("user.home")).getAbsolutePath();
        } catch (Exception e) {
            userHomePath = currPath;
        }
        // Set only when absent; with home /home/u this gives /home/u/EldanexSync.
        if (!EldanexProperties.hasProperty(IPreferences.SYSTEMPATH)) {
            EldanexProperties.setProperty(IPreferences.SYSTEMPATH, new File(userHomePath, "EldanexSync").getAbsolutePath());
        }
        EldanexProperties.load();

        File logsDir = new File(EldanexProperties.getProperty(IPreferences.INSTALLDIR), "logs");
        logsDir.mkdirs();

        // Rewritten after load so that stored values can never change these four types.
        EldanexProperties.setProperty(IPreferences.INSTALLTYPE, IEldanex.INSTALL_TYPE.CLIENT.name());
        EldanexProperties.setProperty(IPreferences.CLIENTTYPE, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL.name());
        EldanexProperties.setProperty(IPreferences.SETUPTYPE, IEldanex.SETUP_TYPE.DESKTOP.name());
        EldanexProperties.setProperty(ILicense.PROPS.PRODUCT.name(), ILicense.PRODUCT.SYNC_PERSONAL.name());

        if (!EldanexProperties.hasProperty(IPreferences.DOWNLOADPATH)) {
            EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, new File(userHomePath, "Desktop/EldanexSync").getAbsolutePath());
        }
        // 1214 is used only when no port is stored, and it is stored as a string, e.g. "1214".
        int port = 1214;
        if (!EldanexProperties.hasProperty(INetwork.HTTPPORT)) {
            EldanexProperties.setProperty(INetwork.HTTPPORT, port + "");
        }
        try {
            // A failed host name lookup leaves DEVICENAME unset rather than aborting init.
            if (!EldanexProperties.hasProperty(IUser.DEVICENAME))
                EldanexProperties.setProperty(IUser.DEVICENAME, InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            //ignore
        }

    }

    public void login() throws Exception {
        // Exceptions from starting the server propagate into the login task, which then fails.
        server.start(EldanexProperties.propertiesToMap());
    }

    public void logout() {
        try {
            // Stop errors are ignored so logout can continue to exit.
            server.stop();
        } catch (Exception e) {
            //ignore
        }
    }

    public IService getCoreService() {
        return server.getCoreService();
    }

}
