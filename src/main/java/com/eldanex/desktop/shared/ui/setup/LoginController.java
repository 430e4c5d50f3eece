/*
 * Drives the login screen. It prefills the id and password from saved properties, checks that both
 * fields are filled, authenticates over the network and then saves the credentials. A saved
 * ISINITED flag decides what happens next in two places. On load it triggers login at once. After
 * authentication it chooses between entering the application and opening the setup options screen.
 * The sign-up button switches to the sign-up view.
 */
package com.eldanex.desktop.shared.ui.setup;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.EldanexApplication;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

/**
 * FXML Controller class
 *
 *
 */
public class LoginController implements Initializable {

    @FXML
    private Button loginNextButton;
    @FXML
    private BorderPane loginPane;
    @FXML
    private TextField loginIdTextField;
    @FXML
    private PasswordField passwordTextField;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        // Each saved value is read in its own try, so a failure reading the id still lets the
        // password be filled; a failure leaves that field unchanged.
        try {
            String userId = EldanexProperties.getProperty(IUser.USERID);
            if (userId != null && !userId.isEmpty()) {
                loginIdTextField.setText(userId);
            }
        } catch (Exception e) {
        }
        try {
            String password = EldanexProperties.getProperty(IUser.PASSWORD);
            if (password != null && !password.isEmpty()) {
                passwordTextField.setText(password);
            }
        } catch (Exception e) {
        }
        // With ISINITED true, login runs with whatever was just filled in, so an empty saved field
        // ends in the required-field error instead.
        boolean isAutoLogin = EldanexProperties.getBooleanProperty("ISINITED", false);
        if (isAutoLogin) {
            login();
        }
    }

    @FXML
    private void handleSignupClicked(ActionEvent event) {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/signup/signup.fxml");
    }

    @FXML
    private void handleNextClicked(ActionEvent event) {
        login();
    }

    private void login() {
        try {
            // The cursor starts before validation, and the finally block stops it on the early
            // returns as well.
            EldanexApplication.getInstance().startWaitCursor();
            // Trimming rejects whitespace-only input such as "  ", but the untrimmed text is what
            // gets sent and saved.
            if (loginIdTextField.getText() == null || loginIdTextField.getText().trim().isEmpty()) {
                EldanexApplication.getInstance().showError("Login Id is required.");
                return;
            }
            if (passwordTextField.getText() == null || passwordTextField.getText().trim().isEmpty()) {
                EldanexApplication.getInstance().showError("Password is required.");
                return;
            }
            // The returned value is not used; the credentials are saved only when this call
            // returns without throwing.
            NetworkService.authenticateUser(loginIdTextField.getText(), passwordTextField.getText());
            EldanexProperties.setProperty(IUser.USERID, loginIdTextField.getText());
            EldanexProperties.setProperty(IUser.PASSWORD, passwordTextField.getText());
            boolean isInited = EldanexProperties.getBooleanProperty("ISINITED", false);
            if (isInited) {
                EldanexApplication.getInstance().login();
            } else {
                EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/options.fxml");
            }
        } catch (Exception e) {
            LogService.log("EXPN. failed to authenticate: " + e.getMessage(), Level.SEVERE);
            EldanexApplication.getInstance().showError(e.getMessage());
            e.printStackTrace();
        } finally {
            EldanexApplication.getInstance().stopWaitCursor();
        }
    }

    private void handleCheckboxClicked(ActionEvent event) {
    }
}
