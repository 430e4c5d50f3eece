/*
 * Second step of sign-up: it collects a first name, a last name and a confirmed password, then
 * creates the account and sends the user to the login screen. A shared map carries values between
 * the steps. onCreate merges the map handed in by the previous screen, which holds the verified
 * e-mail under the user id key. The previous button passes the map back with the typed names so
 * they reappear later.
 */
package com.eldanex.desktop.shared.ui.signup;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

/**
 * FXML Controller class
 *
 *
 */
public class InfoViewController implements Initializable, IView {

    /**
     * Keyed by IUser constants and filled from the map given to onCreate.
     */
    Map<String, String> data = new HashMap<String, String>();
    @FXML
    private TextField firstNameTextField;
    @FXML
    private TextField lastNameTextField;
    @FXML
    private PasswordField passwordTextField;
    @FXML
    private PasswordField passwordConfirmTextField;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void onCreate(Object o) {
        try {
            // With Map.class.cast, a non-map argument fails as a ClassCastException and a null
            // argument fails in putAll; both are swallowed, leaving the map as it was.
            data.putAll(Map.class.cast(o));
        } catch (Exception e) {
        }
        try {
            firstNameTextField.setText(data.get(IUser.FNAME));
        } catch (Exception e) {
        }

        try {
            lastNameTextField.setText(data.get(IUser.LNAME));
        } catch (Exception e) {
        }

        try {
            // The password is refilled but the confirmation field is not, so it must be typed
            // again before createAccount passes.
            passwordTextField.setText(data.get(IUser.PASSWORD));
        } catch (Exception e) {
        }

    }

    public void onDestroy(Object data) {
    }

    public void refresh(Object data) {
    }

    private void createAccount() {
        try {
            // The checks run in order, and the first failure becomes the dialog message; values
            // are not trimmed, so a name made only of spaces passes.
            if (firstNameTextField.getText() == null || firstNameTextField.getText().isEmpty()) {
                throw new Exception("Valid first name is required");
            } else if (lastNameTextField.getText() == null || lastNameTextField.getText().isEmpty()) {
                throw new Exception("Valid last name is required");
            } else if (passwordTextField.getText() == null || passwordTextField.getText().isEmpty() || passwordConfirmTextField.getText() == null || passwordConfirmTextField.getText().isEmpty()) {
                throw new Exception("Valid password is required");
            } else if (passwordTextField.getText().equals(passwordConfirmTextField.getText()) == false) {
                throw new Exception("Passwords don't match");
            }

            data.put(IUser.FNAME, firstNameTextField.getText());
            data.put(IUser.LNAME, lastNameTextField.getText());
            data.put(IUser.PASSWORD, passwordTextField.getText());

            // The user id comes from the map filled by onCreate, while the account type, install
            // type and client type are fixed here.
            AuthenticationInfo ai = NetworkService.createAccount(data.get(IUser.USERID), data.get(IUser.PASSWORD), data.get(IUser.FNAME), data.get(IUser.LNAME), "Personal", IEldanex.INSTALL_TYPE.CLIENT, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL);
            // The logged copy drops the password, but the map itself keeps it.
            Map<String, String> loggedData = new HashMap<String, String>(data);
            loggedData.remove(IUser.PASSWORD);
            LogService.log("new account data:" + loggedData + "\n>AI:" + ai, Level.SEVERE);
            EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
            EldanexApplication.getInstance().showPopup("Account created. Login to continue.");
        } catch (Exception ex) {
            EldanexApplication.getInstance().showError(ex.getMessage());
        }

    }
    @FXML
    private void handlePreviousClicked(ActionEvent event) {
        // The password is not stored on the way back, so only a value kept from an earlier
        // onCreate or createAccount call survives.
        data.put(IUser.FNAME, firstNameTextField.getText());
        data.put(IUser.LNAME, lastNameTextField.getText());
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/signup/signup.fxml", data);
    }

    @FXML
    private void handleNextClicked(ActionEvent event) {
        createAccount();
    }
}
