/*
 * Loads every FXML view through EldanexApplication.createView on the JavaFX thread and asserts
 * that each one gives a node. Views that need no service load first. The rest load after a device
 * is started here, and the job views get a sync-type Space built from a small map. For the new-job
 * and edit views, the test also checks that each button's third parent is the view's root node.
 */
package com.eldanex.desktop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.util.Space;
import com.eldanex.desktop.shared.EldanexApplication;
import com.eldanex.desktop.shared.ViewHolder;
import com.eldanex.desktop.shared.ui.report.ReportsViewController;
import com.eldanex.test.TestDevices;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;

import org.junit.jupiter.api.Test;

/**
 * Every view loads through the program's own createView, which gives a null node when loading
 * fails. Views whose controllers call the core service load on a set-up device started here.
 */
class ViewsTest {
	private static final String SHARED = "/com/eldanex/desktop/shared/ui/";
	private static final String DESKTOP = "/com/eldanex/desktop/";

	/**
	 * Runs the call on the FX thread and blocks up to 60 s for its result. A throw there comes
	 * back here wrapped in an ExecutionException, and a timeout throws a TimeoutException.
	 */
	private static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(call.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		return f.get(60, TimeUnit.SECONDS);
	}

	private static ViewHolder load(String path, Object data) throws Exception {
		ViewHolder vh = onFx(() -> EldanexApplication.createView(path, data));
		// The path is used as the assertion message, so a failure names the view that did not
		// load.
		assertNotNull(vh.node, path);
		return vh;
	}

	@Test
	void everyViewLoads() throws Exception {
		// Platform.startup throws IllegalStateException if the toolkit is already running, so this
		// test starts it once, before any onFx call.
		Platform.startup(() -> {
		});
		// The program's instance, which controllers reach for the wait cursor.
		onFx(EldanexDesktopApplication::new);
		for (String path : List.of("loading.fxml", "setup/login.fxml", "setup/options.fxml", "setup/summary.fxml",
				"signup/signup.fxml", "signup/infoview.fxml", "popup/popup.fxml", "header/header.fxml", "report/reportsview.fxml"))
			load(SHARED + path, "");
		load(IViews.VIEW_JOB_TYPE, "");

		int port = TestDevices.startCloud();
		TestDevices.startHere(TestDevices.setUpDevice(port, "views@example.com", "secret1", "views"));
		for (String path : List.of(IViews.VIEW_JOBS, IViews.VIEW_DEVICES, IViews.VIEW_LICENSE, IViews.VIEW_SETTINGS,
				IViews.VIEW_CURRENT_TRANSFERS, DESKTOP + "files/files.fxml", DESKTOP + "files/editfiles.fxml"))
			load(path, "");

		Map<String, String> data = new HashMap<>();
		data.put(ISpace.SUBJECT, "Photos");
		data.put(ISpace.OWNER, "views@example.com");
		data.put(Space.TYPE, Byte.toString(ISpace.SPACE_TYPE_SYNC));
		// The job is built only from subject, owner and type, and all the job views below share
		// it.
		Space job = new Space(data);
		for (String path : List.of(IViews.VIEW_SYNC_JOB_SUMMARY, "sync/syncjobnewdetails.fxml", "sync/syncjobdetails.fxml",
				"sync/syncjoboptions.fxml", "transfer/transferjobnewdetails.fxml", "transfer/transferjobdetails.fxml",
				"transfer/transferjoboptions.fxml", "jobmembers/jobmembers.fxml", "report/report.fxml"))
			load(path.startsWith("/") ? path : DESKTOP + path, job);
		// The shared reports view hands its caller the report controller, which takes a job.
		ReportsViewController reports = (ReportsViewController) load(SHARED + "report/reportsview.fxml", "").controller;
		// onCreate runs on the FX thread like the loads, and the null return only satisfies
		// Callable.
		onFx(() -> {
			reports.reportsController.onCreate(job);
			return null;
		});

		// The new-job and edit views' buttons find the view's BorderPane three parents up.
		for (String path : List.of(IViews.VIEW_SYNC_JOB_NEW, IViews.VIEW_TRANSFER_JOB_NEW, IViews.VIEW_SYNC_JOB_EDIT,
				IViews.VIEW_TRANSFER_JOB_EDIT)) {
			// New-job views get null as their data and edit views get the job.
			ViewHolder vh = load(path, path.endsWith("new.fxml") ? null : job);
			Set<Node> buttons = vh.node.lookupAll(".button");
			assertFalse(buttons.isEmpty(), path);
			// Each button's third parent must be the very root node that was loaded.
			for (Node button : buttons)
				assertSame(vh.node, button.getParent().getParent().getParent(), path);
		}
	}
}
