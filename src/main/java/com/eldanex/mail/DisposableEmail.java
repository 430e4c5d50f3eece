/*
 * Loads a set of domain names once, at class initialization, and checks an address's domain
 * against it, ignoring case. If the list cannot be read, the failure is logged and every address
 * counts as not disposable.
 */
package com.eldanex.mail;

import com.eldanex.base.service.LogService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Domains of throw-away e-mail services, from the list disposable-domains.txt beside this class.
 */
public class DisposableEmail {
	private static final Set<String> DOMAINS = new HashSet<>();

	static {
		try (InputStream in = DisposableEmail.class.getResourceAsStream("disposable-domains.txt")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
				if (!line.startsWith("#"))
					DOMAINS.add(line.trim().toLowerCase());
		} catch (Exception e) {
			LogService.log("Failed to read the disposable domains because " + e.getMessage(), Level.SEVERE);
		}
	}

	public static boolean isDisposable(String email) {
		return DOMAINS.contains(email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase());
	}
}
