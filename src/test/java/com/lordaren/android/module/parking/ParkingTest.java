/*
 * Creates seventeen private parking lists, sixteen with long notes and one named Drawer. It then
 * opens the list screen, turns the filter on, starts a reload and types a filter while the reload
 * is under way. The class runs with the Launcher.FrameworkFilter shadow, so filtering goes through
 * its Filter thread. Once both settle, only Drawer must remain in the list.
 */
package com.lordaren.android.module.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.Menu;
import android.widget.EditText;

import com.lordaren.android.Launcher;
import com.lordaren.android.R;
import com.lordaren.android.WithApiServer;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parking lists' filter, on the framework's Filter thread. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.FrameworkFilter.class)
public class ParkingTest extends WithApiServer {

	@Test
	public void filterTypedWhileTheListReloadsShowsItsMatches() throws Exception {
		ApiConnector conn = login();
		String notes = "Resistors, capacitors and spare fuses for the repair bench. ".repeat(16000); // long notes: the filter walks them a while
		bg(() -> {
			for (int i = 0; i < 16; i++) {
				assertTrue(conn.createParkingDirectory("Bench " + i, notes, ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE, false));
			}
			return conn.createParkingDirectory("Drawer", "", ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE, false);
		});
		ListController lists = Robolectric.buildActivity(ListController.class).setup().get();
		DirectoryListFragment fragment = (DirectoryListFragment) lists.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Seventeen rows: the sixteen benches plus Drawer.
		waitFor(() -> fragment.getListAdapter().getCount() == 17);
		Menu menu = actionMenu(lists.getWindow().getDecorView()).getMenu();
		assertTrue(menu.performIdentifierAction(R.id.action_filter, 0));
		// The completed-task count of AsyncTask's pool shows when the reload's background work has
		// ended.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = tasks.getCompletedTaskCount();
		assertTrue(menu.performIdentifierAction(R.id.action_refresh, 0));
		// Sleeps in steps of 10 ms, at most 1000 times or about ten seconds, until the count moves
		// past its value from before the refresh.
		for (int i = 0; i < 1000 && tasks.getCompletedTaskCount() == done; i++) {
			Thread.sleep(10); // till the reloaded list waits for the main thread
		}
		((EditText) lists.findViewById(R.id.filter)).setText("drawer");
		Thread.sleep(20); // the filter walks the lists' notes
		waitFor(() -> fragment.getListAdapter().getCount() == 1);
		// The lower-case "drawer" must match the list named Drawer.
		assertEquals("Drawer", fragment.getListAdapter().getItem(0).getDirectoryName());
	}
}
