/*
 * Holds one transfer's display fields. The job and file ids sit in a nested Xfer, the status can
 * change, and finish marks the transfer complete.
 */
package com.eldanex.base.util;

import com.eldanex.base.service.IFile;

import java.util.Date;

/**
 * One transfer as the Recent Transfers view shows it: status, job, device, file, progress (0 to
 * 1) and finish time.
 */
public class TransferBean {
	/**
	 * Public mutable fields; getXfer hands out this same instance, so callers can change the ids.
	 */
	public static class Xfer {
		public String spaceid;
		public String fileid;
	}

	private final Xfer xfer = new Xfer();
	private String status;
	private final String subject;
	private final String owner;
	private final String file;
	private double progress;
	private String finishTime = "";

	public TransferBean(String status, String subject, String owner, String file, String spaceId, String fileId) {
		this.status = status;
		this.subject = subject;
		this.owner = owner;
		this.file = file;
		xfer.spaceid = spaceId;
		xfer.fileid = fileId;
	}

	public Xfer getXfer() {
		return xfer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubject() {
		return subject;
	}

	public String getOwner() {
		return owner;
	}

	public String getFile() {
		return file;
	}

	/**
	 * Boxes the primitive, which stays 0.0 until finish sets it to 1.0.
	 */
	public Double getProgress() {
		return progress;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void finish(String status) {
		this.status = status;
		this.progress = 1.0;
		// Stamps local time as dd MMM yyyy HH:mm:ss; before finish the field is empty text.
		this.finishTime = TimeUtil.getDayMonthYearHourMinSec(new Date());
	}
}
