/*
 * Runs a transfer job end to end between two devices of one account, then checks the transfer
 * log's paging and which peer field each pending state fills. The setup starts the cloud, writes
 * two install dirs for the same account, runs device B in a child JVM and device A in this JVM.
 * Both tests then act through A's services, held in the static field a. stop sends B the quit
 * command, so B logs out and exits.
 */
package com.eldanex.base.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.TransferBean;
import com.eldanex.core.service.IService;
import com.eldanex.test.TestDevices;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A transfer job from device A (here) to B (child JVM), and the report's pages and states.
 */
class TransferJobsTest {
	static IService a;
	static Process b;
	static File bData;

	@BeforeAll
	static void start() throws Exception {
		int port = TestDevices.startCloud();
		File dirB = TestDevices.setUpDevice(port, "xfer@example.org", "secret", "dev-b");
		// B must log in before A, because the cloud lists at A's login only devices that have
		// already logged in. startChild returns only once B has printed READY.
		b = TestDevices.startChild(dirB);
		a = TestDevices.startHere(TestDevices.setUpDevice(port, "xfer@example.org", "secret", "dev-a"));
		// B's received files land in the data folder that setUpDevice created under its install
		// dir.
		bData = new File(dirB, "data");
	}

	@AfterAll
	static void stop() throws Exception {
		TestDevices.command(b, "quit");
	}

	@Test
	void aTransferJobReachesTheMemberAndIsLoggedSent() throws Exception {
		File dir = Files.createTempDirectory("pics").toFile();
		File one = new File(dir, "one.jpg"), two = new File(dir, "two.jpg");
		Files.writeString(one.toPath(), "1");
		Files.writeString(two.toPath(), "22");
		String id = UUID.randomUUID().toString();
		// Creates an enabled transfer job whose members come from getDevices(true), which is only
		// B here, and whose files are the two temp files. The options map is copied into a HashMap
		// so the map passed in is mutable.
		a.getSpaceService().addSpace(null, id, "xfer@example.org", "Photos", "holiday", a.getContactsService().getDevices(true), FileService.getFilesInfo("xfer@example.org", List.of(one, two)),
				new java.util.HashMap<>(Map.of(ISpace.SPACE_OPTION_ENABLED, "true")), ISpace.SPACE_TYPE_TRANSFER, System.currentTimeMillis(), false, false);
		assertEquals(2, a.getSpaceService().getSpace(id, true).getFileCount());
		// The waits below expect the file to appear on B after A pushes its pending updates.
		a.getUserService().pushUpdates();
		// B stores the file under a folder named after the job's subject, Photos. two.jpg holds
		// "22", so a length of 2 means it arrived whole.
		File got = new File(bData, "Photos/two.jpg");
		assertTrue(TestDevices.waitFor(() -> got.length() == 2, 30));
		// Waits up to 30 s for A's job options to count two files sent. Any exception from
		// getSpace counts as not yet, so the polling goes on.
		assertTrue(TestDevices.waitFor(() -> {
			try {
				return "2".equals(a.getSpaceService().getSpace(id, false).getOptions().get(IFile.COUNTSENT));
			} catch (Exception e) {
				return false;
			}
		}, 30));
		// The test expects the first entry of getReverse() to be this job's latest transfer,
		// logged as Sent.
		TransferBean last = TransfersService.getInstance().getReverse().get(0);
		assertEquals("Sent", last.getStatus());
		assertEquals(id, last.getXfer().spaceid);
	}

	@Test
	void reportPagesNewestFirstAndNamesThePeerByState() throws Exception {
		FileService fs = a.getFilesService();
		// Logs 130 received entries named f0 to f129, in that order, so f129 is the newest.
		for (int i = 0; i < 130; i++)
			fs.log("paging", "f" + i, "f" + i, IFile.FILE_STATUS_RECEIVED, "peer@example.org", "d");
		// Asks for pages of 100 entries, filtered to the received status and ordered by created
		// time. The asserts below show that false gives newest first.
		IPagedResult pr = fs.getXferLogs("paging", "%", "%", null, null, IFile.FILE_STATUS_RECEIVED, IUser.CREATED, false, 100);
		List<Map<String, String>> page = pr.next();
		assertEquals(100, page.size());
		assertEquals("f129", page.get(0).get(IFile.FILENAME));
		assertEquals("peer@example.org", page.get(0).get(IUser.FROMUSERID));
		Long.parseLong(page.get(0).get(IUser.CREATED));
		// 130 entries make two pages, 100 and then 30.
		assertEquals(30, pr.next().size());
		// Calling next() past the last page gives the last page again, whose index 29 is the
		// oldest entry, f0.
		assertEquals("f0", pr.next().get(29).get(IFile.FILENAME)); // stays on the last page
		// previous() from the last page returns to the first page, which starts with the newest
		// entry.
		assertEquals("f129", pr.previous().get(0).get(IFile.FILENAME));
		assertEquals(100, pr.previous().size()); // stays on the first page
		// Nothing in this folder was logged as sent, so that filter gives an empty first page.
		assertTrue(fs.getXferLogs("paging", "%", "%", null, null, IFile.FILE_STATUS_SENT, IUser.CREATED, false, 100).next().isEmpty());

		// Saves two files in the folder states. The next calls mark one as pending send to a peer
		// and the other as pending receive from a peer.
		fs.saveFile("states", Map.of(IFile.FILEID, "out", IFile.FILENAME, "out.txt", IFile.URI, "/tmp/out.txt", IFile.SIZE, "1", IFile.MODIFIED, "5", IFile.CREATED, "5"));
		fs.saveFile("states", Map.of(IFile.FILEID, "in", IFile.FILENAME, "in.txt", IFile.URI, "/tmp/in.txt", IFile.SIZE, "1", IFile.MODIFIED, "5", IFile.CREATED, "5"));
		fs.setStatus("states", "out", "to@example.org", "d1", IFile.FILE_STATUS_PENDING_SEND, 5);
		fs.setStatus("states", "in", "from@example.org", "d2", IFile.FILE_STATUS_PENDING_RECEIVE, 5);
		// A pending send names its peer as TOUSERID. A pending receive names it as FROMUSERID,
		// with no TOUSERID key at all.
		Map<String, String> out = fs.getFilesByStatus(null, true, "states", IFile.FILE_STATUS_PENDING_SEND, 100).next().get(0);
		assertEquals("to@example.org", out.get(IUser.TOUSERID));
		Map<String, String> in = fs.getFilesByStatus(null, true, "states", IFile.FILE_STATUS_PENDING_RECEIVE, 100).next().get(0);
		assertEquals("from@example.org", in.get(IUser.FROMUSERID));
		assertFalse(in.containsKey(IUser.TOUSERID));
		// a file still to be received is not among the files this device has
		assertEquals(1, fs.getFiles("states", null, false).size());
	}
}
