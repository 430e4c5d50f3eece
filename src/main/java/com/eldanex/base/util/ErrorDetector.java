package com.eldanex.base.util;

import com.eldanex.base.service.IErrors;

/**
 * Reads an error's code from its message, a CODE name, and its text from the innermost cause.
 */
public class ErrorDetector {
	public IErrors.CODE errorCode = IErrors.CODE.NO_ERROR;
	public String errorMessage;

	public ErrorDetector(Exception e) {
		try {
			errorCode = IErrors.CODE.valueOf(e.getMessage());
		} catch (Exception ignored) {
		}
		Throwable t = e;
		while (t.getCause() != null)
			t = t.getCause();
		errorMessage = t.getMessage();
	}
}
