/*
 * First step of sign-up: it checks the e-mail address and blocks invalid or disposable domains
 * with a growing delay. It then proves ownership with a verification code before handing the
 * address to the info view. The data map received in onCreate is carried along, so names typed on
 * the next screen survive a round trip back here.
 */
package com.eldanex.desktop.shared.ui.signup;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ui.IView;
import com.eldanex.mail.DisposableEmail;
import com.eldanex.mail.MailSender;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.util.Duration;

/**
 * FXML Controller class
 *
 *
 */
public class SignupController implements Initializable, IView {

    /**
     * Delay in milliseconds before the error for a blocked attempt; only the blocked branch
     * changes it and nothing resets it, so the third blocked address waits 15 seconds.
     */
    int retryDelay = 0;
    Map<String, String> data = new HashMap<String, String>();
    @FXML
    private TextField emailTextField;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void onCreate(Object o) {
        try {
            data.putAll(Map.class.cast(o));
        } catch (Exception e) {
        }
        try {
            // When the user returns from the info view, the map holds the address under the user
            // id key, so it is shown again.
            emailTextField.setText(data.get(IUser.USERID));
        } catch (Exception e) {
        }

    }

    public void onDestroy(Object data) {
    }

    public void refresh(Object data) {
    }

    @FXML
    private void handlePrevClicked(ActionEvent event) {
        EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/setup/login.fxml");
    }

    @FXML
    private void handleNextClicked(ActionEvent event) {
        try {
            String userId = emailTextField.getText();
            if (!MailSender.isValidEMailDomain(userId) || DisposableEmail.isDisposable(userId)) {
                LogService.log("Domain blocked:" + userId, Level.WARNING);
                // each rejected attempt waits longer than the previous one, with the e-mail field
                // locked and the rest of the program running
                retryDelay += 5000;
                emailTextField.setDisable(true);
                // After the second rejection retryDelay is 10000, so the field stays disabled for
                // ten seconds before the error appears.
                PauseTransition wait = new PauseTransition(Duration.millis(retryDelay));
                // the error waits for the end of the pause: no dialog may wait inside an animation
                wait.setOnFinished(e -> Platform.runLater(() -> {
                    emailTextField.setDisable(false);
                    EldanexApplication.getInstance().showError("Email domain is not allowed. Please choose another.");
                }));
                wait.play();
                return;
            }
            // The expected code comes back from the service and is compared locally with what the
            // user types.
            String verificationCode = NetworkService.createVerificationCode(userId);
            if (verificationCode == null || verificationCode.isEmpty()) {
                throw new Exception("Unable to obtain verification code. Please contact support.");
            }
            String code = EldanexApplication.getInstance().showInputDialog("Verification Code", "Please enter the code sent to " + userId);
            // dialog cancelled
            if (code == null) {
                return;
            }
            // The comparison ignores case, so "ab12" matches "AB12"; a mismatch becomes an error
            // dialog and the user stays on this screen.
            if (code.equalsIgnoreCase(verificationCode) == false) {
                throw new Exception("Incorrect validtion code entered");
            }
            // The verified address is added to the map that is passed on, together with any names
            // it already held.
            data.put(IUser.USERID, userId);
            EldanexApplication.getInstance().setView("/com/eldanex/desktop/shared/ui/signup/infoview.fxml", data);
        } catch (Exception ex) {
            ex.printStackTrace();
            EldanexApplication.getInstance().showError(ex.getMessage());
        }
    }
}
