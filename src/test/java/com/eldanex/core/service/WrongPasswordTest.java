/*
 * Writes a set-up device dir for an account, then overwrites the stored password in its
 * eldanex.properties. Starting that device here must then fail, and the exception carries the
 * cloud's own text for a bad login.
 */
package com.eldanex.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.eldanex.base.service.IUser;
import com.eldanex.test.TestDevices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class WrongPasswordTest {
	@Test
	void aWrongStoredPasswordFailsWithTheCloudsMessage() throws Exception {
		File dir = TestDevices.setUpDevice(TestDevices.startCloud(), "wrong@example.org", "secret", "dev-w");
		File file = new File(dir, "eldanex.properties");
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			// The file is loaded and stored back whole, so the other settings stay as setUpDevice
			// wrote them.
			p.load(in);
		}
		p.setProperty(IUser.PASSWORD, "changed");
		try (FileOutputStream out = new FileOutputStream(file)) {
			p.store(out, null);
		}
		Exception e = assertThrows(Exception.class, () -> TestDevices.startHere(dir));
		assertEquals("Invalid login id or password.", e.getMessage());
	}
}
