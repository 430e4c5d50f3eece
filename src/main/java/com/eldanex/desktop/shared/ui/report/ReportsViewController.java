/*
 * Controller for a reports screen that pairs a shared header with a report controller injected
 * from the FXML, and titles the header once loading finishes.
 */
package com.eldanex.desktop.shared.ui.report;

import com.eldanex.desktop.report.ReportController;
import com.eldanex.desktop.shared.ui.header.HeaderController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

/**
 * FXML Controller class
 *
 *
 */
public class ReportsViewController implements Initializable {

    /**
     * Public classpath location of the FXML layout paired with this controller.
     */
    public static final String VIEW_SHARED_REPORT = "/com/eldanex/desktop/shared/ui/report/reportsview.fxml";
    @FXML
    HeaderController headerController;
    @FXML
    public ReportController reportsController;

    /**
     * Initializes the controller class.
     */
    public void initialize(URL url, ResourceBundle rb) {
        headerController.setHeaderGreen("Reports");
    }
}
