package com.eldanex.mail;

public class DisposableEmail {
	public static boolean isDisposable(String email) { throw new UnsupportedOperationException(); }
}
