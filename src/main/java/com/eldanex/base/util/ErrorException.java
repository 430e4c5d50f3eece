/*
 * An exception that carries an IErrors.CODE, fixed at construction, beside its message and cause.
 */
package com.eldanex.base.util;

import com.eldanex.base.service.IErrors;

public class ErrorException extends Exception {
	public final IErrors.CODE errorCode;

	public ErrorException(IErrors.CODE errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}
}
