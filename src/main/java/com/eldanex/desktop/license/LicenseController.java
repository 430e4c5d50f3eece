/*
 * Shows the current license details as HTML in a web view and offers three actions: reloading that
 * HTML, opening a purchase page in the system browser, and applying a promo code. The HTML loads
 * once when FXML initializes the controller and again on each refresh click.
 */
package com.eldanex.desktop.license;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IUser;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.EldanexDesktopService;

import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

public class LicenseController implements Initializable {

    @FXML
    private Button refreshButton;
    @FXML
    private Button purchaseButton;
    @FXML
    private TextField promoCodeTextField;
    @FXML
    private WebView webView;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        refresh();
    }

    /**
     * Fetches the license HTML and hands it to the web engine as inline content. A failure is only
     * printed, so the engine keeps the page it had, and the finally block restores the cursor
     * either way.
     */
    void refresh() {
        try {
            EldanexDesktopApplication.getInstance().startWaitCursor();
            webView.getEngine().loadContent(EldanexDesktopService.getInstance().getCoreService().getLicenseService().getLicenseDisplayHTML());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            EldanexDesktopApplication.getInstance().stopWaitCursor();
        }
    }

    @FXML
    private void handleRefreshButtonClicked(ActionEvent event) {
        refresh();
    }

    @FXML
    private void handlePurchaseButtonClicked(ActionEvent event) {
        // Deferred with runLater, so the wait cursor and the browser launch happen on a later pass
        // of the FX thread. The address carries the account ID property and the user's own ID as
        // query parameters, and a failed open still ends with the cursor stopped.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                EldanexDesktopApplication.getInstance().startWaitCursor();
                try {
                    EldanexDesktopApplication.getInstance().openURI(new URI("https://sync.vendor.example/pricing/?accountId=" + EldanexProperties.getProperty(IUser.ACCOUNTID) + "&userId=" + EldanexDesktopService.getInstance().getCoreService().getUserService().getSelfID()));
                } catch (Exception e) {
                } finally {
                    EldanexDesktopApplication.getInstance().stopWaitCursor();
                }
            }
        });
    }

    @FXML
    private void handlePromoApplyClicked(ActionEvent event) {
        try {
            boolean applied = EldanexDesktopService.getInstance().getCoreService().getUserService().applyPromoCode(promoCodeTextField.getText());
            // A false result is turned into an exception so that a rejected code and a service
            // error both reach the same showError call.
            if (!applied) {
                throw new Exception("Failed to apply promo code");
            }
            EldanexDesktopApplication.getInstance().showPopup("Promo code applied");
        } catch (Exception e) {
            EldanexDesktopApplication.getInstance().showError(e.getMessage());
        }
    }
}
