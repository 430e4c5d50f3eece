package com.eldanex.base.service;

/**
 * The app's shared secret, from which the key of the account calls is made.
 */
public interface IEnc {
	public static final String SK2 = "eldanex-personal-sync";
}
