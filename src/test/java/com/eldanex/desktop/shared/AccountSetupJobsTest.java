/*
 * Drives sign-up, account creation, login and device setup through their FXML views on one app
 * instance, whose main BorderPane holds the current view in its centre. System.out is teed into
 * outbox, so showInputDialog can read back the verification codes the cloud prints. The helpers
 * type into text fields and read them by id, fire buttons by their text or id, and take the
 * controller from the centre node's user data. Each helper runs its action on the FX thread and
 * waits for it to finish. The tests share the app, the cloud and EldanexProperties, and each test
 * sets up the view and data it needs itself.
 */
package com.eldanex.desktop.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.NetworkService;
import com.eldanex.desktop.EldanexDesktopApplication;
import com.eldanex.desktop.shared.ui.setup.LoginController;
import com.eldanex.desktop.shared.ui.setup.SetupOptionsController;
import com.eldanex.desktop.shared.ui.setup.SetupSummaryController;
import com.eldanex.desktop.shared.ui.signup.InfoViewController;
import com.eldanex.desktop.shared.ui.signup.SignupController;
import com.eldanex.test.TestDevices;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sign-up, account creation, log-in and device setup, driven through their views against the
 * stand-in cloud. The dialogs are answered by the app below: errors and popups are recorded, the
 * code is read from the cloud's outbox.
 */
class AccountSetupJobsTest {
	static final String UI = "/com/eldanex/desktop/shared/ui/";
	/**
	 * The cloud's handler threads append to outbox while showInputDialog reads it; StringBuffer's
	 * methods are synchronized.
	 */
	static final StringBuffer outbox = new StringBuffer();
	static TestApp app;

	static class TestApp extends EldanexDesktopApplication {
		/**
		 * error and popup keep the last message shown. When code is set, it is returned instead of
		 * the mailed code.
		 */
		String error, popup, code;
		/**
		 * When cancel is set, the next input dialog is the program's own dialog, closed at once.
		 */
		boolean cancel;

		TestApp() throws Exception {
		}

		@Override
		public void showError(String message) {
			error = message;
		}

		@Override
		public void showPopup(String message) {
			popup = message;
		}

		@Override
		public String showInputDialog(String title, String header) {
			if (cancel) {
				// the program's own dialog, closed as soon as it shows
				Platform.runLater(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
				// The hide is queued before the real dialog shows, so it runs on the FX thread
				// only once that thread handles events again.
				return super.showInputDialog(title, header);
			}
			// Scans the whole outbox and keeps the last match, whichever user it was printed for.
			// For example, if the codes 111111 and then 222222 were printed, this returns 222222.
			Matcher m = Pattern.compile("verification code for \\S+: (\\d+)").matcher(outbox);
			String last = null;
			while (m.find())
				last = m.group(1);
			return code != null ? code : last;
		}
	}

	interface FxAction {
		void run() throws Exception;
	}

	/**
	 * Queues the action on the FX thread and blocks up to 60 s. A throw there comes back as an
	 * ExecutionException and fails the caller.
	 */
	static void fx(FxAction action) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				action.run();
				done.complete(null);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		done.get(60, TimeUnit.SECONDS);
	}

	@BeforeAll
	static void start() throws Exception {
		PrintStream out = System.out;
		// Each byte goes to the old stdout and is also appended as one char, which keeps ASCII
		// text such as the printed codes intact.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				outbox.append((char) b);
			}
		}, true));
		// startCloud also points the relay settings in EldanexProperties at the new cloud, and the
		// static calls here use them.
		TestDevices.startCloud();
		EldanexProperties.setProperty(IPreferences.INSTALLDIR, Files.createTempDirectory("eldanex-setup").toString());
		Platform.startup(() -> {
		});
		// A Stage must be created on the FX thread. The main pane is set directly and wrapped in a
		// scene, so setView has somewhere to place views.
		fx(() -> {
			app = new TestApp();
			((EldanexApplication) app).main = new BorderPane();
			app.stage = new Stage();
			app.stage.setScene(new Scene(main()));
		});
	}

	static BorderPane main() {
		return ((EldanexApplication) app).main;
	}

	static void type(String id, String text) throws Exception {
		// Looks the field up by its fx:id in the current centre view. A missing id makes setText
		// throw a NullPointerException, which fails the test through fx.
		fx(() -> ((TextInputControl) main().getCenter().lookup("#" + id)).setText(text));
	}

	static String text(String id) {
		return ((TextInputControl) main().getCenter().lookup("#" + id)).getText();
	}

	/**
	 * Fires the button with that text or id and returns the error it shows, if any.
	 */
	static String click(String button) throws Exception {
		// error is cleared first, so null means no error was shown during this click. fire() runs
		// the handlers at once, but errors shown later by background work are missed here, which
		// is why the sign-up test waits for them.
		app.error = null;
		fx(() -> {
			// Every matching button is fired, so a text shared by two buttons fires both.
			for (Node n : main().getCenter().lookupAll(".button"))
				if (button.equals(((ButtonBase) n).getText()) || button.equals(n.getId()))
					((ButtonBase) n).fire();
		});
		return app.error;
	}

	static Object controller() {
		// The tests take the current view's controller from the centre node's user data.
		return main().getCenter().getUserData();
	}

	static void createAccount(String user, String password) throws Exception {
		NetworkService.createAccount(user, password, "Test", "User", "Personal", IEldanex.INSTALL_TYPE.CLIENT, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL);
	}

	@Test
	void signUpAsksForTheMailedCode() throws Exception {
		fx(() -> app.setView(UI + "signup/signup.fxml"));
		// Both entries are refused with the same message, one for not being an address and the
		// other for its domain.
		for (String address : List.of("not-an-address", "someone@mailinator.com")) {
			type("emailTextField", address);
			// the refusal follows a pause in which the program runs on
			assertNull(click("Next"));
			assertTrue(TestDevices.waitFor(() -> "Email domain is not allowed. Please choose another.".equals(app.error), 20));
		}
		type("emailTextField", "ann@example.org");
		// With cancel set, the dialog closes and the view stays on sign-up.
		app.cancel = true;
		assertNull(click("Next"));
		assertTrue(controller() instanceof SignupController);
		app.cancel = false;
		// A wrong code is answered with an error. With code cleared, the last mailed code is given
		// and the view moves on to the info view.
		app.code = "wrong";
		assertEquals("Incorrect validtion code entered", click("Next"));
		app.code = null;
		assertNull(click("Next"));
		assertTrue(controller() instanceof InfoViewController);
		// Previous returns to sign-up with the address still filled in.
		click("Previous");
		assertEquals("ann@example.org", text("emailTextField"));
	}

	@Test
	void createAccountThenLogin() throws Exception {
		// The map is copied into a HashMap so the data given to the view is mutable.
		Map<String, String> data = new HashMap<>(Map.of(IUser.USERID, "bob@example.org"));
		fx(() -> app.setView(UI + "signup/infoview.fxml", data));
		// With every field empty, Next fails first on the first name.
		assertEquals("Valid first name is required", click("Next"));
		type("firstNameTextField", "Bob");
		type("lastNameTextField", "Lee");
		type("passwordTextField", "secret");
		type("passwordConfirmTextField", "other");
		assertEquals("Passwords don't match", click("Next"));
		type("passwordConfirmTextField", "secret");
		assertNull(click("Next"));
		assertEquals("Account created. Login to continue.", app.popup);
		assertTrue(controller() instanceof LoginController);
		// The account now exists at the cloud with the typed password.
		assertTrue(NetworkService.authenticateUser("bob@example.org", "secret").getAccountId() > 0);
	}

	@Test
	void logInOnANewDeviceOpensSetup() throws Exception {
		// The account is created directly through NetworkService, without the views.
		createAccount("cy@example.org", "secret");
		fx(() -> app.setView(UI + "setup/login.fxml"));
		// An empty login id gets its own message, and a wrong password gets the cloud's message.
		type("loginIdTextField", "");
		assertEquals("Login Id is required.", click("loginNextButton"));
		type("loginIdTextField", "cy@example.org");
		type("passwordTextField", "wrong");
		assertEquals("Invalid login id or password.", click("loginNextButton"));
		type("passwordTextField", "secret");
		assertNull(click("loginNextButton"));
		// A successful login stores both the id and the password in EldanexProperties and moves on
		// to the setup options view.
		assertEquals("cy@example.org", EldanexProperties.getProperty(IUser.USERID));
		assertEquals("secret", EldanexProperties.getProperty(IUser.PASSWORD));
		assertTrue(controller() instanceof SetupOptionsController);
	}

	@Test
	void deviceSetupMeetsTheLicenceRefusal() throws Exception {
		createAccount("dee@example.org", "secret");
		// These are set as a login would leave them, because the options view is opened directly.
		EldanexProperties.setProperty(IUser.USERID, "dee@example.org");
		EldanexProperties.setProperty(IUser.PASSWORD, "secret");
		fx(() -> app.setView(UI + "setup/options.fxml"));
		type("deviceNameTextField", "dees-laptop");
		type("dataFolderTextField", "/tmp/dee/data");
		type("systemFolderTextField", "/tmp/dee/system");
		type("portTextField", "7001");
		// Next moves to the summary, which shows the entered device name. Previous goes back with
		// the port kept.
		assertNull(click("Next"));
		assertTrue(controller() instanceof SetupSummaryController);
		assertEquals("dees-laptop", text("deviceNameTextField"));
		click("Previous");
		assertEquals("7001", text("portTextField"));
		// Next returns to the summary, and its own Next meets the cloud's licence refusal.
		// ISINITED stays false, the default given here.
		click("Next");
		assertTrue(click("Next").startsWith("No more device licenses available."));
		assertFalse(EldanexProperties.getBooleanProperty("ISINITED", false));
	}
}
