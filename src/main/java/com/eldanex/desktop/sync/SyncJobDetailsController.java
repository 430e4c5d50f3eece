/*
 * Shows the details of one sync job: refresh casts the given object to a Space and copies its
 * subject, description, owner, source folder, dates and the counters kept in its options map into
 * text fields. Each counter is parsed on its own, so a missing or malformed value shows as 0, or
 * as an empty size, without stopping the other fields. Any failure outside those guards is only
 * printed. onCreate delegates to refresh, update does nothing, and setReadOnly locks the fields.
 */
package com.eldanex.desktop.sync;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IOService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

/**
 * FXML Controller class
 *
 */
public class SyncJobDetailsController implements Initializable, IView {

    /**
     * The last Space passed to refresh; each refresh replaces it.
     */
    private Space job;

    @FXML
    public TextField ownerTextField;

    @FXML
    public TextField createdTextField;

    @FXML
    private TextField updatedTextField;

    @FXML
    public TextField sourceFolderTextField;

    @FXML
    public TextField fileCountTextField;


    @FXML
    private TextField nameTextField;

    @FXML
    private TextField filesSizeTextField;

    @FXML
    private TextField fileSentTextField;

    @FXML
    private TextField fileRecvTextField;

    @FXML
    private TextField pendingSendTextField;

    @FXML
    private TextField pendingRecvTextField;

    @FXML
    private TextField descriptionTextField;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @Override
    public void onCreate(Object data) {
        // refresh using data
        refresh(data);
    }

    @Override
    public void refresh(Object data) {
        // A non-Space argument throws ClassCastException at the cast, which the outer catch
        // prints, leaving every field as it was. The stored created and modified times are passed
        // to new Date(long), so they are epoch milliseconds.
        try {
            // refresh using data
            this.job = Space.class.cast(data);
            // name
            this.nameTextField.setText(this.job.getSubject());
            // description. copy only if not empty to avoid clearing default
            try {
                // A null description throws and is ignored, so the field keeps whatever text it
                // already held.
                if (!this.job.getDescription().isEmpty()) {
                    this.descriptionTextField.setText(this.job.getDescription());
                }
            } catch (Exception e) {
                // nothing
            }
            // source folder
            this.sourceFolderTextField.setText(job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER));
            // owner
            this.ownerTextField.setText(this.job.getOwner());
            // created
            this.createdTextField.setText(TimeUtil.getDayMonthYearHourMinSec(new Date(this.job.getCreated())));
            // updated
            this.updatedTextField.setText(TimeUtil.getDayMonthYearHourMinSec(new Date(this.job.getModified())));

            // folder size
            String folderSize = "";
            try {
                // A missing key gives Long.parseLong(null), which throws, so the size field is set
                // to an empty string rather than left unchanged.
                folderSize = IOService.bytesToFriendlyString(Long.parseLong(job.getOptions().get(IFile.FILESSIZE)));
            } catch (Exception ex) {
                // nothing
            }
            this.filesSizeTextField.setText(folderSize);

            // files count
            int filesCount = 0;
            try {
                // Missing or non-numeric counts fall back to 0, and the sent, received and pending
                // counters below follow the same pattern.
                filesCount = Integer.parseInt(job.getOptions().get(IFile.FILESCOUNT));
            } catch (Exception e) {
                // nothing
            }
            try {
                this.fileCountTextField.setText(Integer.toString(filesCount));
            } catch (Exception e) {
                // nothing
            }
            // sent and received counts
            int totalSent = 0;
            try {
                totalSent = Integer.parseInt(job.getOptions().get(IFile.COUNTSENT));
            } catch (Exception e) {
                // nothing
            }
            int totalRcvd = 0;
            try {
                totalRcvd = Integer.parseInt(job.getOptions().get(IFile.COUNTRECEIVED));
            } catch (Exception e) {
                // nothing
            }

            // Negative stored counts are shown as 0. For example, "-3" parses to -3 and is
            // displayed as 0.
            if (totalSent < 0) {
                totalSent = 0;
            }
            if (totalRcvd < 0) {
                totalRcvd = 0;
            }

            try {
                this.fileSentTextField.setText(Integer.toString(totalSent));
            } catch (Exception e) {
                // nothing
            }
            try {
                this.fileRecvTextField.setText(Integer.toString(totalRcvd));
            } catch (Exception e) {
                // nothing
            }
            // send pending
            int pendingSend = 0;
            try {
                pendingSend = Integer.parseInt(job.getOptions().get(IFile.COUNTPENDINGSEND));
            } catch (Exception e) {
                // nothing
            }
            int pendingRecv = 0;
            try {
                pendingRecv = Integer.parseInt(job.getOptions().get(IFile.COUNTPENDINGRECEIVE));
            } catch (Exception e) {
                // nothing
            }
            // Pending counters are clamped to 0 in the same way as the sent and received ones.
            if (pendingSend < 0) {
                pendingSend = 0;
            }
            if (pendingRecv < 0) {
                pendingRecv = 0;
            }

            try {
                this.pendingSendTextField.setText(Integer.toString(pendingSend));
            } catch (Exception e) {
                // nothing
            }
            try {
                this.pendingRecvTextField.setText(Integer.toString(pendingRecv));
            } catch (Exception e) {
                // nothing
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This view has nothing to write back, so an update call from a parent changes nothing.
     */
    @Override
    public void update() {
        // wont change anything
    }

    /**
     * Covers all twelve text fields of this view, so none of them can be edited by the user.
     */
    public void setReadOnly() {
        this.nameTextField.setEditable(false);
        this.descriptionTextField.setEditable(false);
        this.sourceFolderTextField.setEditable(false);
        this.ownerTextField.setEditable(false);
        this.createdTextField.setEditable(false);
        this.updatedTextField.setEditable(false);
        this.filesSizeTextField.setEditable(false);
        this.fileCountTextField.setEditable(false);
        this.fileRecvTextField.setEditable(false);
        this.fileSentTextField.setEditable(false);
        this.pendingRecvTextField.setEditable(false);
        this.pendingSendTextField.setEditable(false);
    }

    @Override
    public void onDestroy(Object data) {
    }

}
