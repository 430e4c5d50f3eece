package com.eldanex.mail;

import org.apache.commons.validator.routines.EmailValidator;

public class MailSender {
	/**
	 * A well-formed address whose domain has a known top-level domain.
	 */
	public static boolean isValidEMailDomain(String email) {
		return EmailValidator.getInstance().isValid(email);
	}
}
