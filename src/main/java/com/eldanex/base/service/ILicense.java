/*
 * License property keys and product kinds; this program has one product.
 */
package com.eldanex.base.service;

public interface ILicense {
	public enum PROPS { PRODUCT, PROMOCODE }
	public enum PRODUCT { SYNC_PERSONAL }
}
