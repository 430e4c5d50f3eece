package com.eldanex.core.impl;

final class PasswordResetter {
	static boolean resetPassword(String userId, String newPassword, String oldPassword, String confirmPassword, boolean forgotten) throws Exception { throw new UnsupportedOperationException(); }
}
