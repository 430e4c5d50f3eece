/*
 * Fills a summary card for one job from the Space passed to onCreate: subject, owner, description,
 * type, file count, pending count and transferred count. Counts are read as strings from the job's
 * options, parsed, clamped at zero and summed over send and receive, and a failed lookup or parse
 * leaves that count at zero. Clicking the card opens the sync or transfer edit dialog for the same
 * job. refresh does nothing, so the labels keep the values set at creation.
 */
package com.eldanex.desktop.jobs;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.IViews;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class JobSummaryController implements Initializable, IView {

    private Space job;

    @FXML
    private Label subjectLabel;
    @FXML
    private Label descLabel;
    @FXML
    private Label countLabel;
    @FXML
    private Label xferedLabel;
    @FXML
    private Label pendingLabel;
    @FXML
    private Label jobType;
    @FXML
    private Label ownerLabel;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @Override
    public void onCreate(Object data) {
        job = Space.class.cast(data);

        subjectLabel.setText(job.getSubject());
        ownerLabel.setText(job.getOwner());
        
        // A missing description throws here and leaves the label as it was loaded.
        try{
        descLabel.setText(job.getDescription().toString());
        } catch (Exception e){
        }

        // A type other than sync or transfer leaves jobType's text unchanged.
        if (job.getType() == ISpace.SPACE_TYPE_SYNC) {
            jobType.setText("SYNC");
        } else if (job.getType() == ISpace.SPACE_TYPE_TRANSFER) {
            jobType.setText("TRANSFER");
        }
        
        int filesCount = 0;
        // A missing key or a non-numeric value makes parseInt throw, which keeps the count at
        // zero.
        try{
           filesCount = Integer.parseInt(job.getOptions().get(IFile.FILESCOUNT));
        } catch (Exception e){
        }
        try{
            countLabel.setText(Integer.toString(filesCount));
        } catch (Exception e){
        }
        
        int pendingSend = 0;
        try{
           pendingSend = Integer.parseInt(job.getOptions().get(IFile.COUNTPENDINGSEND));
        } catch (Exception e){
        }
        int pendingRecv = 0;
        try{
           pendingRecv = Integer.parseInt(job.getOptions().get(IFile.COUNTPENDINGRECEIVE));
        } catch (Exception e){
        }
        // Negative counts are treated as zero before summing; for example, pending send "3" and
        // pending receive "-1" display 3.
        if (pendingSend<0){
            pendingSend = 0;
        }
        if (pendingRecv<0){
            pendingRecv = 0;
        }
        try{
            pendingLabel.setText(Integer.toString(pendingSend + pendingRecv));
        } catch (Exception e){
        }
        
        // Sent and received totals follow the same pattern; for example, "5" and "abc" display 5.
        int totalSent = 0;
        try{
           totalSent = Integer.parseInt(job.getOptions().get(IFile.COUNTSENT));
        } catch (Exception e){
        }
        int totalRcvd = 0;
        try{
           totalRcvd = Integer.parseInt(job.getOptions().get(IFile.COUNTRECEIVED));
        } catch (Exception e){
        }
        if (totalSent<0){
            totalSent = 0;
        }
        if (totalRcvd<0){
            totalRcvd = 0;
        }
        try{
            xferedLabel.setText(Integer.toString(totalSent + totalRcvd));
        } catch (Exception e){
        }

    }

    @Override
    public void onDestroy(Object data) {
    }

    @Override
    public void refresh(Object data) {
    }

    @FXML
    private void handleMouseClicked(MouseEvent event) {
        // Needs onCreate to have set job; the job itself is passed to the edit dialog as its data.
        if (job.getType() == ISpace.SPACE_TYPE_SYNC) {
            EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_SYNC_JOB_EDIT, job, "Edit " + job.getSubject(), "", false, (e, o) -> {
            });
        } else if (job.getType() == ISpace.SPACE_TYPE_TRANSFER) {        
            EldanexDesktopApplication.getInstance().showViewInDialog(IViews.VIEW_TRANSFER_JOB_EDIT, job, "Edit " + job.getSubject(), "", false, (e, o) -> {
            });
        }
    }
    
}
