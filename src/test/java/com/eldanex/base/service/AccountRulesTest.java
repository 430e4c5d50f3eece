package com.eldanex.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldanex.base.xml.XMLObject;
import com.eldanex.mail.DisposableEmail;
import com.eldanex.test.TestDevices;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cloud's account rules the sign-up and setup jobs rest on.
 */
class AccountRulesTest {
	@BeforeAll
	static void start() throws Exception {
		TestDevices.startCloud();
	}

	static AuthenticationInfo createAccount(String user) throws Exception {
		return NetworkService.createAccount(user, "secret", "Test", "User", "Personal", IEldanex.INSTALL_TYPE.CLIENT, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL);
	}

	@Test
	void anAddressWithAnAccountIsRefused() throws Exception {
		createAccount("eve@example.org");
		Exception e = assertThrows(Exception.class, () -> createAccount("Eve@example.org"));
		assertTrue(e.getMessage().contains("exists already"));
	}

	@Test
	void noDeviceLicenceIsGranted() throws Exception {
		long accountId = createAccount("fay@example.org").getAccountId();
		assertFalse(NetworkService.authenticateUser("fay@example.org", "secret").canAddDevice());
		String reply = NetworkService.addDevice(accountId, "fay@example.org", "fay@example.org", "secret", "/tmp/s", "/tmp/d", "fays-pc", IEldanex.INSTALL_TYPE.CLIENT);
		assertEquals("error", new XMLObject(reply).getNodeText("/status"));
	}

	@Test
	void disposableDomainsAreKnown() {
		assertTrue(DisposableEmail.isDisposable("someone@Mailinator.com"));
		assertFalse(DisposableEmail.isDisposable("someone@example.org"));
	}
}
