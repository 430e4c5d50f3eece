/*
 * Starts a local cloud and sets up two devices of one account, running B in a child JVM and A in
 * this JVM. The tests then drive sync rules on A and watch B's data folder. The static fields
 * share both devices across all tests, so each test uses its own subject to keep rules apart, and
 * B stores a rule's files under data/<subject>. Counters such as pending and sent are read back
 * from the stored rule's options.
 */
package com.eldanex.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;
import com.eldanex.test.TestDevices;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sync jobs between device A (here) and B (child JVM) of one account, and the options they obey.
 */
class SyncJobsTest {
	static IService a;
	static Process b;
	static File bData;
	static List<Map<String, String>> members;

	@BeforeAll
	static void start() throws Exception {
		int port = TestDevices.startCloud();
		File dirB = TestDevices.setUpDevice(port, "sync@example.org", "secret", "dev-b");
		b = TestDevices.startChild(dirB);
		a = TestDevices.startHere(TestDevices.setUpDevice(port, "sync@example.org", "secret", "dev-a"));
		bData = new File(dirB, "data");
		// A's device list becomes the member list of every rule, which makes B a recipient.
		members = a.getContactsService().getDevices(true);
	}

	@AfterAll
	static void stop() throws Exception {
		TestDevices.command(b, "quit");
	}

	/**
	 * A rule over a new folder holding the files given (name, content).
	 */
	static Space rule(String subject, Map<String, String> options, String... files) throws Exception {
		// The temp folder's name only starts with the subject; the rule's subject, not this folder
		// name, sets the folder used at B.
		File folder = Files.createTempDirectory(subject).toFile();
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(folder, files[i]);
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), files[i + 1]);
			// Every source file gets the same fixed timestamp, so tests can tell whether B kept it
			// or used its own time.
			f.setLastModified(1_600_000_000_000L);
		}
		options.put(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER, folder.getAbsolutePath());
		a.getSyncService().addRule("sync@example.org", subject, members, options);
		// The ID is computed from the subject, the sync type and A's device ID, so the returned
		// Space is the rule just added.
		return a.getSyncService().getRule(SpaceService.createSpaceID(subject, ISpace.SPACE_TYPE_SYNC, a.getNetworkService().getSelfDeviceID()));
	}

	static Map<String, String> options(String... pairs) {
		// Rules default to enabled and manual, so only an explicit processRule runs them. The
		// HashMap copy is needed because Map.of is immutable and rule() later adds the source
		// folder.
		Map<String, String> o = new HashMap<>(Map.of(ISpace.SPACE_OPTION_ENABLED, "true", ISpace.SPACE_OPTION_SYNC_MANUAL, "true"));
		// Pairs override the defaults, e.g. options(SYNC_MANUAL, "false") gives an enabled
		// automatic rule.
		for (int i = 0; i < pairs.length; i += 2)
			o.put(pairs[i], pairs[i + 1]);
		return o;
	}

	static String count(String spaceId, String count) throws Exception {
		return a.getSyncService().getRule(spaceId).getOptions().get(count);
	}

	@Test
	void executeSendsTheFolderAndTheAckLogsItSent() throws Exception {
		Space job = rule("Docs", options(ISpace.SPACE_OPTION_PRESERVE_TIMESTAMP, "true"), "a.txt", "alpha", "sub/b.txt", "beta");
		a.getSyncService().processRule(job.getSpaceID(), true);
		// Both files, a.txt and sub/b.txt, are queued right after processing.
		assertEquals("2", count(job.getSpaceID(), IFile.COUNTPENDINGSEND));
		File got = new File(bData, "Docs/sub/b.txt");
		// "beta" is four bytes, so length 4 means b.txt has arrived complete.
		assertTrue(TestDevices.waitFor(() -> got.exists() && got.length() == 4, 30));
		assertEquals(1_600_000_000_000L, got.lastModified());
		assertTrue(TestDevices.waitFor(() -> {
			try {
				// Sent reaching 2 with nothing pending shows that B acknowledged both files.
				return "2".equals(count(job.getSpaceID(), IFile.COUNTSENT)) && "0".equals(count(job.getSpaceID(), IFile.COUNTPENDINGSEND));
			} catch (Exception e) {
				return false;
			}
		}, 30));
		List<Map<String, String>> sent = a.getFilesService().getXferLogs(job.getSpaceID(), "%", "%", null, null, IFile.FILE_STATUS_SENT, IUser.CREATED, false, 100).next();
		assertEquals("sync@example.org", sent.get(0).get(IUser.TOUSERID));
		// nothing changed: a second run sends nothing
		a.getSyncService().processRule(job.getSpaceID(), true);
		assertEquals("0", count(job.getSpaceID(), IFile.COUNTPENDINGSEND));
	}

	@Test
	void twoWayBringsMemberChangesBackAndDeletesFollow() throws Exception {
		Space job = rule("Both", options(ISpace.SPACE_OPTION_SYNC_SYNCTWOWAY, "true", ISpace.SPACE_OPTION_SYNC_SYNCDELETES, "true"), "x.txt", "one", "y.txt", "two");
		File source = new File(job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER));
		a.getSyncService().processRule(job.getSpaceID(), true);
		File x = new File(bData, "Both/x.txt"), y = new File(bData, "Both/y.txt");
		assertTrue(TestDevices.waitFor(() -> x.exists() && y.exists(), 30));
		// without PRESERVE_TIMESTAMP the receiver's time is its own
		assertFalse(x.lastModified() == 1_600_000_000_000L);
		// The pause gives B's edit a later modification time than the copy it received.
		Thread.sleep(1000);
		Files.writeString(x.toPath(), "changed at B");
		// Makes B run its own rules, so its change travels back to A.
		TestDevices.command(b, "process");
		assertTrue(TestDevices.waitFor(() -> read(new File(source, "x.txt")).equals("changed at B"), 30));
		new File(source, "y.txt").delete();
		a.getSyncService().processRule(job.getSpaceID(), true);
		// With deletes synced, removing y at A removes it at B, while x stays.
		assertTrue(TestDevices.waitFor(() -> !y.exists(), 30));
		assertTrue(x.exists());
	}

	@Test
	void deleteAfterSentRemovesTheSourceOnceTheMemberHasIt() throws Exception {
		Space job = rule("Once", options(ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT, "true", ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME, "1", ISpace.SPACE_OPTION_SYNC_DELETE_AFTER_SENT_TIME_UNIT, "SECONDS"), "z.txt", "zed");
		File z = new File(job.getOptions().get(ISpace.SPACE_OPTION_SYNC_SOURCEFOLDER), "z.txt");
		a.getSyncService().processRule(job.getSpaceID(), true);
		// With a one-second delay after sending, z is removed at A once B holds it, and the rule's
		// file count drops to 0.
		assertTrue(TestDevices.waitFor(() -> !z.exists(), 30));
		assertTrue(new File(bData, "Once/z.txt").exists());
		assertEquals("0", count(job.getSpaceID(), IFile.FILESCOUNT));
	}

	@Test
	void theScheduleRunsOnlyEnabledAutomaticRules() throws Exception {
		Space on = rule("Auto", options(ISpace.SPACE_OPTION_SYNC_MANUAL, "false"), "f.txt", "f");
		Space manual = rule("Manual", options(), "f.txt", "f");
		Space off = rule("Off", options(ISpace.SPACE_OPTION_SYNC_MANUAL, "false", ISpace.SPACE_OPTION_ENABLED, "false"), "f.txt", "f");
		// runRules processes only the rule that is enabled and not manual, so only Auto counts its
		// file.
		a.getSyncService().runRules();
		assertEquals("1", count(on.getSpaceID(), IFile.FILESCOUNT));
		assertEquals("0", count(manual.getSpaceID(), IFile.FILESCOUNT));
		assertEquals("0", count(off.getSpaceID(), IFile.FILESCOUNT));
	}

	@Test
	void savingARuleKeepsItsMembers() throws Exception {
		Space job = rule("Kept", options());
		// Saving the rule with its own members must leave the member count unchanged.
		a.getSyncService().updateRule(job.getOwner(), job.getSubject(), job.getMembers(), job.getOptions());
		assertEquals(members.size(), a.getSyncService().getRule(job.getSpaceID()).getMembers().size());
	}

	static String read(File f) {
		try {
			return Files.readString(f.toPath());
		} catch (Exception e) {
			// An unreadable file yields an empty string, so the waiting predicate stays false
			// instead of throwing.
			return "";
		}
	}
}
