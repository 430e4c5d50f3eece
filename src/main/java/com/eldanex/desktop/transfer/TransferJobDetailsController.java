/*
 * Fills text fields with a transfer job's name, description, owner, creation and modification
 * times, and file counters from its options map. refresh does all of the work and onCreate
 * delegates to it; update writes nothing back, and setReadOnly stops editing on every field.
 * Counters are stored as strings; missing or unparsable ones show as 0, and negative ones are
 * raised to 0.
 */
package com.eldanex.desktop.transfer;

import com.eldanex.base.service.IFile;
import com.eldanex.base.util.Space;
import com.eldanex.base.util.TimeUtil;
import com.eldanex.desktop.shared.ui.IView;

import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class TransferJobDetailsController implements Initializable, IView {

	private Space job;
	@FXML
	private TextField nameTextField;
	@FXML
	private TextField ownerTextField;
	@FXML
	private TextField createdTextField;
	@FXML
	private TextField updatedTextField;
	@FXML
	private TextField fileCountTextField;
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
		this.refresh(data);
	}

	@Override
	public void refresh(Object data) {
		try {
			// The outer try catches failures in the unguarded steps (the cast, subject, owner and
			// dates) and only prints them; fields filled before the failure keep their new text,
			// and later ones keep their old text.
			this.job = Space.class.cast(data);
			this.nameTextField.setText(this.job.getSubject());
			try {
				// The description is set only when it is non-empty, so an empty description leaves
				// whatever text an earlier refresh put there; a null description throws into the
				// empty catch.
				if (!this.job.getDescription().isEmpty()) {
					this.descriptionTextField.setText(this.job.getDescription());
				}
			} catch (Exception ex) {
			}
			this.ownerTextField.setText(this.job.getOwner());
			// The created and modified values are treated as epoch milliseconds by the
			// java.util.Date constructor before formatting.
			this.createdTextField.setText(TimeUtil.getDayMonthYearHourMinSec(new Date(this.job.getCreated())));
			this.updatedTextField.setText(TimeUtil.getDayMonthYearHourMinSec(new Date(this.job.getModified())));
			int filesCount = 0;
			try {
				// Integer.parseInt throws for a missing key (null) or non-numeric text, and the 0
				// default then stays; "12" shows 12, and "x" shows 0.
				filesCount = Integer.parseInt(this.job.getOptions().get(IFile.FILESCOUNT));
			} catch (Exception ex) {
			}
			try {
				this.fileCountTextField.setText(Integer.toString(filesCount));
			} catch (Exception ex) {
			}
			int totalSent = 0;
			try {
				totalSent = Integer.parseInt(this.job.getOptions().get(IFile.COUNTSENT));
			} catch (Exception ex) {
			}
			int totalRcvd = 0;
			try {
				totalRcvd = Integer.parseInt(this.job.getOptions().get(IFile.COUNTRECEIVED));
			} catch (Exception ex) {
			}
			// Negative stored counts, such as "-3", are shown as 0.
			if (totalSent < 0) {
				totalSent = 0;
			}
			if (totalRcvd < 0) {
				totalRcvd = 0;
			}
			try {
				this.fileSentTextField.setText(Integer.toString(totalSent));
			} catch (Exception ex) {
			}
			try {
				this.fileRecvTextField.setText(Integer.toString(totalRcvd));
			} catch (Exception ex) {
			}
			int pendingSend = 0;
			try {
				pendingSend = Integer.parseInt(this.job.getOptions().get(IFile.COUNTPENDINGSEND));
			} catch (Exception ex) {
			}
			int pendingRecv = 0;
			try {
				pendingRecv = Integer.parseInt(this.job.getOptions().get(IFile.COUNTPENDINGRECEIVE));
			} catch (Exception ex) {
			}
			if (pendingSend < 0) {
				pendingSend = 0;
			}
			if (pendingRecv < 0) {
				pendingRecv = 0;
			}
			try {
				this.pendingSendTextField.setText(Integer.toString(pendingSend));
			} catch (Exception ex) {
			}
			try {
				this.pendingRecvTextField.setText(Integer.toString(pendingRecv));
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void setReadOnly() {
		this.nameTextField.setEditable(false);
		this.descriptionTextField.setEditable(false);
		this.ownerTextField.setEditable(false);
		this.createdTextField.setEditable(false);
		this.updatedTextField.setEditable(false);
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
