package com.eldanex.mail;

public class MailSender {
	public static boolean isValidEMailDomain(String email) { throw new UnsupportedOperationException(); }
}
