/*
 * Shows a read-only summary of the setup choices held in saved properties and, on confirmation,
 * registers this machine as a device on the account. Registration re-authenticates with the saved
 * user id and password, checks the device license, adds the device and reads back the device id.
 * The results are written to properties and saved before the application logs in. Setting ISINITED
 * here is what lets the login screen skip setup later.
 */
package com.eldanex.desktop.shared.ui.setup;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IStrings;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.desktop.shared.EldanexApplication;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

/**
 * FXML Controller class
 *
 *
 */
public class SetupSummaryController implements Initializable {

    @FXML
    private TextField deviceNameTextField;
    @FXML
    private TextField dataFolderTextField;
    @FXML
    private TextField portTextField;
    @FXML
    private BorderPane summaryPane;
    @FXML
    private TextField systemFolderTextField;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        // Every field shows a saved property as read-only text; nothing on this screen writes
        // these values back.
        deviceNameTextField.setText(EldanexProperties.getProperty(IUser.DEVICENAME));
        deviceNameTextField.setEditable(false);
        dataFolderTextField.setText(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
        dataFolderTextField.setEditable(false);
        systemFolderTextField.setText(EldanexProperties.getProperty(IPreferences.SYSTEMPATH));
        systemFolderTextField.setEditable(false);
        portTextField.setText(EldanexProperties.getProperty(INetwork.HTTPPORT));
        portTextField.setEditable(false);
        deviceNameTextField.setText(EldanexProperties.getProperty(IUser.DEVICENAME));
        deviceNameTextField.setEditable(false);

    }

    @FXML
    private void handlePrevClicked(ActionEvent event) {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/options.fxml");
    }

    @FXML
    private void handleNextClicked(ActionEvent event) {
        try {
            EldanexApplication.getInstance().startWaitCursor();
            // Authenticating again with the saved credentials yields the account id and the
            // license check needed below.
            AuthenticationInfo ai = NetworkService.authenticateUser(EldanexProperties.getProperty(IUser.USERID), EldanexProperties.getProperty(IUser.PASSWORD));
            if (!ai.canAddDevice()) {
                throw new Exception("No more device licenses available. Contact support: https://www.vendor.example/company/contact-support/");
            }
            // valueOf needs the saved install type to match a constant name exactly; a missing or
            // unknown value throws, and the catch turns that into an error dialog.
            String pcFileURL = NetworkService.addDevice(ai.getAccountId(),
                    EldanexProperties.getProperty(IUser.USERID), 
                    EldanexProperties.getProperty(IUser.USERID),
                    EldanexProperties.getProperty(IUser.PASSWORD),
                    EldanexProperties.getProperty(IPreferences.SYSTEMPATH),
                    EldanexProperties.getProperty(IPreferences.DOWNLOADPATH),
                    EldanexProperties.getProperty(IUser.DEVICENAME),
                    IEldanex.INSTALL_TYPE.valueOf(EldanexProperties.getProperty(IPreferences.INSTALLTYPE)));
            // anything other than a URL is an XML error response
            if (!pcFileURL.startsWith("http")) {
                // The XML error body is parsed, and the text of its details node becomes the
                // message shown to the user.
                XMLObject xo = new XMLObject(pcFileURL);
                String error = xo.getNodeText("/details");
                throw new Exception(error);
            }
            // These writes happen only after the device has been added and its response checked.
            EldanexProperties.setProperty("PCFILE", pcFileURL);
            EldanexProperties.setProperty("ISINITED", IStrings.STR_TRUE);
            // The account id is stored as decimal text, so an id of 42 becomes "42" and is passed
            // in that form to the device id lookup.
            EldanexProperties.setProperty(IUser.ACCOUNTID, Long.toString(ai.getAccountId()));
            EldanexProperties.setProperty(IUser.DEVICEID, NetworkService.getDeviceIdFromUserId(Long.toString(ai.getAccountId()), EldanexProperties.getProperty(IUser.DEVICENAME)));
            // The install type is overwritten with CLIENT, whatever was chosen during setup, along
            // with the fixed client type.
            EldanexProperties.setProperty(IPreferences.INSTALLTYPE, IEldanex.INSTALL_TYPE.CLIENT.name());
            EldanexProperties.setProperty(IPreferences.CLIENTTYPE, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL.name());
            EldanexProperties.save();
            // Any exception before this point skips login and leaves the summary screen showing,
            // with the error displayed.
            EldanexApplication.getInstance().login();
        } catch (Exception e) {
            e.printStackTrace();
            LogService.log("EXPN.Failed to add device because " + e.getMessage(), Level.SEVERE);
            EldanexApplication.getInstance().showError(e.getMessage());
        } finally {
            EldanexApplication.getInstance().stopWaitCursor();
        }
    }
}
