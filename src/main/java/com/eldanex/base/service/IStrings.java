/*
 * Shared string constants; STR_TRUE is the text Boolean.parseBoolean reads as true.
 */
package com.eldanex.base.service;

public interface IStrings {
	public static final String STR_TRUE = "true";
}
