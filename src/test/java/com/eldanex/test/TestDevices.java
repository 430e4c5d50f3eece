/*
 * Provides the devices the tests run against. startCloud starts a cloud server on a free port and
 * points the relay settings in EldanexProperties at it. setUpDevice writes an install dir that
 * looks already set up for an account, and creates the account when authenticating fails.
 * startHere initialises and logs in a device in this JVM. startChild runs main in a new JVM, which
 * does the same and then takes one-line commands on stdin. setRelay rewrites the global relay
 * settings on each call, so the cloud set last is the one this JVM uses.
 */
package com.eldanex.test;

import com.eldanex.base.service.AuthenticationInfo;
import com.eldanex.base.service.EldanexProperties;
import com.eldanex.base.service.IEldanex;
import com.eldanex.base.service.INetwork;
import com.eldanex.base.service.IPreferences;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.NetworkService;
import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;
import com.eldanex.desktop.EldanexDesktopService;
import com.eldanex.stubs.StandInCloud;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/**
 * Devices for the tests: the stand-in cloud in this JVM, set-up devices started here or in a
 * child JVM.
 */
public class TestDevices {
	private static int cloudPort;

	public static int startCloud() throws Exception {
		// Port 0 lets the system pick a free port, so each test class that calls this gets a cloud
		// of its own.
		cloudPort = StandInCloud.start(0).getPort();
		setRelay(cloudPort);
		return cloudPort;
	}

	private static void setRelay(int port) {
		EldanexProperties.setProperty(INetwork.RELAYHTTPS, "false");
		EldanexProperties.setProperty(INetwork.RELAYDN, "127.0.0.1");
		EldanexProperties.setProperty(INetwork.RELAYPORT, Integer.toString(port));
	}

	/**
	 * A new install dir whose eldanex.properties stands for a device whose setup was granted
	 * elsewhere (the stand-in grants no device licence), for an account made at the stand-in when
	 * it has none.
	 */
	public static File setUpDevice(int port, String user, String password, String deviceName) throws Exception {
		// The relay is set first, because authenticateUser and createAccount reach the cloud
		// through these global settings.
		setRelay(port);
		AuthenticationInfo ai;
		// Any failure to authenticate leads to creating the account. If the account exists with
		// another password, createAccount fails as well.
		try {
			ai = NetworkService.authenticateUser(user, password);
		} catch (Exception e) {
			ai = NetworkService.createAccount(user, password, "Test", "User", "Personal", IEldanex.INSTALL_TYPE.CLIENT, IEldanex.CLIENT_TYPE.CLIENT_SYNC_PERSONAL);
		}
		File dir = Files.createTempDirectory("eldanex-" + deviceName).toFile();
		Properties p = new Properties();
		// ISINITED true marks setup as done; AccountSetupJobsTest sees it stay false when the
		// licence is refused.
		p.setProperty("ISINITED", "true");
		p.setProperty(IUser.USERID, user);
		p.setProperty(IUser.PASSWORD, password);
		p.setProperty(IUser.ACCOUNTID, Long.toString(ai.getAccountId()));
		// The device id is derived from the account id and the name, the same call the tests use
		// to find a device's id.
		p.setProperty(IUser.DEVICEID, NetworkService.getDeviceIdFromUserId(Long.toString(ai.getAccountId()), deviceName));
		p.setProperty(IUser.DEVICENAME, deviceName);
		p.setProperty(IPreferences.INSTALLTYPE, IEldanex.INSTALL_TYPE.CLIENT.name());
		p.setProperty(IPreferences.SYSTEMPATH, new File(dir, "system").getAbsolutePath());
		p.setProperty(IPreferences.DOWNLOADPATH, new File(dir, "data").getAbsolutePath());
		// Takes a port the system reports free and closes the socket again before the device uses
		// the port.
		try (ServerSocket s = new ServerSocket(0)) {
			p.setProperty(INetwork.HTTPPORT, Integer.toString(s.getLocalPort()));
		}
		// The relay settings are also written into the file. The child JVM never calls setRelay,
		// so it finds the cloud only through these.
		p.setProperty(INetwork.RELAYHTTPS, "false");
		p.setProperty(INetwork.RELAYDN, "127.0.0.1");
		p.setProperty(INetwork.RELAYPORT, Integer.toString(port));
		new File(dir, "system").mkdirs();
		new File(dir, "data").mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "eldanex.properties"))) {
			p.store(out, null);
		}
		return dir;
	}

	public static IService startHere(File installDir) throws Exception {
		// Calls init with the install dir as a key=value argument and then login on the object
		// getInstance() returns, whose core service is handed back.
		EldanexDesktopService.getInstance().init(new String[] { IPreferences.INSTALLDIR + "=" + installDir.getAbsolutePath() });
		EldanexDesktopService.getInstance().login();
		return EldanexDesktopService.getInstance().getCoreService();
	}

	/**
	 * The device in a child JVM; returns once it has logged in.
	 */
	public static Process startChild(File installDir) throws Exception {
		// Runs this class's main with the same java and class path as the tests, in test mode,
		// passing the install dir.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(), "-Deldanex.testMode=true", "-cp", System.getProperty("java.class.path"), TestDevices.class.getName(), installDir.getAbsolutePath());
		// stderr is merged into stdout, so one reader sees all of the child's output.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		// Echoes the child's output until it prints READY, which main does after logging in. End
		// of stream before that means the child exited.
		while ((line = in.readLine()) != null && !line.equals("READY"))
			System.out.println("[child] " + line);
		if (line == null)
			throw new Exception("child device failed to start");
		// A daemon thread keeps draining the output afterwards, so the child doesn't block on a
		// full pipe and the thread doesn't keep the test JVM alive.
		Thread t = new Thread(() -> {
			try {
				String l;
				while ((l = in.readLine()) != null)
					System.out.println("[child] " + l);
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return p;
	}

	public static void command(Process child, String command) throws Exception {
		// Sends one command per line to main's loop and flushes at once, so the line is not left
		// in the buffer.
		child.getOutputStream().write((command + "\n").getBytes());
		child.getOutputStream().flush();
	}

	/**
	 * Waits up to seconds for the condition.
	 */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) throws Exception {
		// Checks every 200 ms until the deadline and then once more, so a condition met right at
		// the end still counts.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(200))
			if (condition.getAsBoolean())
				return true;
		return condition.getAsBoolean();
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("eldanex.testMode", "true");
		IService service = startHere(new File(args[0]));
		System.out.println("READY");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				// process runs each sync job's rule. quit logs out and exits without answering.
				// Any other line just gets DONE.
				if (line.equals("process")) {
					List<Space> jobs = service.getSpaceService().getSpaces(List.of(ISpace.SPACE_TYPE_SYNC));
					for (Space job : jobs)
						service.getSyncService().processRule(job.getSpaceID(), true);
				} else if (line.equals("quit")) {
					// Logging out before System.exit lets the cloud see this device go offline,
					// which CoreServiceTest checks.
					service.logout();
					System.exit(0);
				}
				System.out.println("DONE " + line);
			} catch (Exception e) {
				// A failing command is answered with FAILED and the exception, and the loop goes
				// on.
				System.out.println("FAILED " + line + ": " + e);
			}
		}
		// readLine gives null once stdin closes, as it does when the parent process ends, and the
		// child then exits.
		System.exit(0);
	}
}
