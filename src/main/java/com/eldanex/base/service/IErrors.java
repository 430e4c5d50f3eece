/*
 * Result codes, with NO_ERROR as the one that marks no failure.
 */
package com.eldanex.base.service;

public interface IErrors {
	public enum CODE { NO_ERROR, FAILED_TO_AUTHENTICATE }
}
