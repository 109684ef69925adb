/*
 * Robolectric tests that drive real screens against the local ApiServer that WithApiServer starts.
 * They use menus, dialog buttons and lifecycle calls, then assert on started intents, finishing
 * state and data fetched back through ApiConnector. Network calls run on other threads through bg
 * or FutureTask. waitFor polls while idling the main looper, so dialogs and adapters can appear.
 * Before each test the inherited setup clears the ApiConnector singleton. The tests share state
 * through the settings token, LastOrder and the server's own data.
 */
package com.lordaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.lordaren.android.dialog.ConnectionLostDialog;
import com.lordaren.android.dialog.MobileConnectionDialog;
import com.lordaren.android.module.order.LastOrder;
import com.lordaren.android.module.order.OrderController;
import com.lordaren.android.module.order.PickOrderController;
import com.lordaren.android.module.parking.ListController;
import com.lordaren.android.module.parking.PickDirectoryController;
import com.lordaren.android.module.profile.CustomerController;
import com.lordaren.android.module.rss.NewsController;
import com.lordaren.android.module.rss.RssItem;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.CountryObject;
import eu.lordaren.api.response.object.OrderObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ParkingProductObject;
import eu.lordaren.api.response.object.ProductObject;

import java.util.List;
import java.util.concurrent.FutureTask;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Parts that are joined now: log-in for parking lists, the API's listeners, the profile after a new log-in, the news' mobile-data dialog, the order's page, its refresh, its copy to parking and last order, the parking picker across log-in. */
@RunWith(RobolectricTestRunner.class)
public class SeamsTest extends WithApiServer {
	/**
	 * Both parking screens must start the Auth screen exactly once when nobody is logged in.
	 */
	@Test
	public void parkingListsAskForLogInOnce() {
		for (Class<? extends Activity> screen : List.of(ListController.class, PickDirectoryController.class)) {
			Robolectric.buildActivity(screen).setup();
			// Runs the main-thread work the screen posted, so a deferred log-in start is counted
			// too.
			shadowOf(Looper.getMainLooper()).idle();
			int logIns = 0;
			// getNextStartedActivity removes each intent it returns and gives null once the queue
			// is empty. Draining the queue here leaves it empty for the next screen.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(Auth.class.getName())) logIns++;
			}
			assertEquals(screen.getSimpleName(), 1, logIns);
		}
	}

	/**
	 * Blocks a call while the server is unreachable and checks that Retry in ConnectionLostDialog
	 * completes that same call.
	 */
	@Test
	public void retryAfterALostConnectionAnswersTheCallThatLostIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ApiConnector conn = ApiConnector.getInstance(activity);
		// The FutureTask runs the blocking getCountryList on its own thread. Meanwhile waitFor
		// keeps the main looper showing the dialog.
		FutureTask<List<CountryObject>> call = new FutureTask<>(conn::getCountryList);
		// The server is made unreachable before the call starts. The finally block restores it
		// even if no dialog appears, so later tests still have a server.
		sServer.setReachable(false);
		try {
			new Thread(call).start();
			waitFor(() -> dialog(activity, ConnectionLostDialog.class) != null);
		} finally {
			// The server is reachable again before Retry is pressed, so the retried request can
			// succeed.
			sServer.setReachable(true);
		}
		// The call still blocks while the dialog is showing.
		assertFalse(call.isDone()); // it waits for the user's Retry
		click(dialog(activity, ConnectionLostDialog.class), DialogInterface.BUTTON_POSITIVE);
		waitFor(call::isDone);
		// The result comes from the call that failed first, not from a new one.
		assertEquals(5, call.get().size());
	}

	/**
	 * A remembered customer token the server refuses must drop the connector to anonymous and
	 * restore the app's API token in settings.
	 */
	@Test
	public void refusedCustomerTokenLogsOut() throws Exception {
		App.getSettings().setToken("0123456789".repeat(5)); // a remembered customer token the server no longer knows
		// getInstance(null) needs no screen. The singleton was cleared before the test, so it is
		// built with the token just set.
		ApiConnector conn = ApiConnector.getInstance(null);
		// A token other than the app's API token counts as a customer log-in.
		assertFalse(conn.isAnonymousCustomer());
		// The refused request yields null rather than throwing.
		assertNull(bg(conn::getCustomerData));
		assertTrue(conn.isAnonymousCustomer());
		assertEquals(AppConfiguration.getApiToken(), App.getSettings().getToken(null));
	}

	/**
	 * Logs out from one profile screen, logs in as another user, then returns. Both old profile
	 * screens must close and a new CustomerController must start.
	 */
	@Test
	public void newLogInLeavesNoProfileOfTheFormerCustomer() throws Exception {
		login();
		CustomerController anna = Robolectric.buildActivity(CustomerController.class).setup().get();
		// An ActionMenuItem carrying action_logout drives the screen's log-out branch without
		// inflating a real menu.
		anna.onOptionsItemSelected(new ActionMenuItem(anna, 0, R.id.action_logout, 0, 0, null));
		// The log-out started a screen. Building from that intent reproduces the screen as it
		// would open.
		ActivityController<CustomerController> anonymous = Robolectric.buildActivity(CustomerController.class, shadowOf(anna).getNextStartedActivity()).setup();
		bg(() -> ApiConnector.getInstance(null).login("john", "john123", true));
		// pause then resume stands in for coming back to the screen after the log-in finished in
		// the background.
		anonymous.pause().resume(); // back from the log-in screen
		assertTrue(anna.isFinishing());
		assertTrue(anonymous.get().isFinishing());
		assertEquals(CustomerController.class.getName(), shadowOf(anonymous.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Retry while mobile data is still refused must show a new MobileConnectionDialog. Enable then
	 * loads the feed.
	 */
	@Test
	public void mobileDataDialogRetriesAndEnableLoadsTheNews() throws Exception {
		NewsController news = Robolectric.buildActivity(NewsController.class).setup().get();
		waitFor(() -> dialog(news, MobileConnectionDialog.class) != null);
		MobileConnectionDialog first = dialog(news, MobileConnectionDialog.class);
		click(first, DialogInterface.BUTTON_NEUTRAL); // Retry, still not allowed: asked again
		// The identity check ensures the wait ends on a new dialog instance, not on the first one
		// still being attached.
		waitFor(() -> dialog(news, MobileConnectionDialog.class) != null && dialog(news, MobileConnectionDialog.class) != first);
		click(dialog(news, MobileConnectionDialog.class), DialogInterface.BUTTON_POSITIVE); // Enable
		// The adapter stays null until the feed has loaded.
		waitFor(() -> news.getListAdapter() != null && news.getListAdapter().getCount() == 3);
		assertEquals("Microcontrollers on sale", ((RssItem) news.getListAdapter().getItem(0)).getTitle());
	}

	/**
	 * The pager's page must survive recreation of the order screen.
	 */
	@Test
	public void orderKeepsItsPageWhenRecreated() throws Exception {
		String number = newOrders(1);
		ActivityController<OrderController> c = Robolectric.buildActivity(OrderController.class, new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, number)).setup();
		// Three pages mean the order has loaded. Setting the page earlier would act on an empty
		// adapter.
		waitFor(() -> pager(c.get()).getAdapter().getCount() == 3);
		pager(c.get()).setCurrentItem(2);
		// recreate() destroys the activity and builds a new one, so pager(c.get()) then returns
		// the new screen's pager.
		c.recreate();
		waitFor(() -> pager(c.get()).getAdapter().getCount() == 3);
		assertEquals(2, pager(c.get()).getCurrentItem());
	}

	/**
	 * An order that cannot be fetched must finish the screen without adding any pages.
	 */
	@Test
	public void orderThatCannotBeLoadedClosesWithoutItsPages() throws Exception {
		App.getSettings().setToken("0123456789".repeat(5)); // refused: the order can't be had
		OrderController order = Robolectric.buildActivity(OrderController.class, new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, "50001")).setup().get();
		waitFor(order::isFinishing);
		assertEquals(0, pager(order).getAdapter().getCount());
	}

	/**
	 * Refreshing after the server revoked all tokens must close the order screen.
	 */
	@Test
	public void refreshOfAnOrderThatCannotBeReloadedClosesIt() throws Exception {
		String number = newOrders(1);
		ActivityController<OrderController> c = Robolectric.buildActivity(OrderController.class, new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, number)).setup();
		waitFor(() -> pager(c.get()).getAdapter().getCount() == 3);
		sServer.revokeTokens();
		// performIdentifierAction returns true when the refresh item was handled.
		assertTrue(actionMenu(c.get().getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.action_refresh, 0));
		// Checked right after the call without waiting, so the refresh path sets finishing before
		// it returns.
		assertTrue(c.get().isFinishing());
		// Driving the screen to destroy makes the test fail if teardown throws.
		c.pause().stop().destroy(); // the header page saves nothing
	}

	/**
	 * Copying an order to parking must create a directory named "Order <number>" with the order's
	 * line. The order must stay open.
	 */
	@Test
	public void orderCopiedToParkingStaysOpen() throws Exception {
		String number = newOrders(1);
		OrderController order = Robolectric.buildActivity(OrderController.class, new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, number)).setup().get();
		waitFor(() -> pager(order).getAdapter().getCount() == 3);
		Menu menu = actionMenu(order.getWindow().getDecorView()).getMenu();
		// The item is also checked by title, which the user sees in the menu.
		assertEquals("Copy to parking list", String.valueOf(menu.findItem(R.id.action_order_to_parking_copy).getTitle()));
		assertTrue(menu.performIdentifierAction(R.id.action_order_to_parking_copy, 0));
		waitFor(order::isFinishing);
		ApiConnector conn = ApiConnector.getInstance(null);
		// findFirst().get() throws NoSuchElementException when no directory has that name, which
		// fails the test.
		ParkingDirectoryObject copy = bg(conn::getParkingDirectoryList).stream().filter(d -> d.getDirectoryName().equals("Order " + number)).findFirst().get();
		List<ParkingProductObject> lines = bg(() -> conn.getProductListFromParkingDirectory(copy));
		assertEquals(1, lines.size());
		assertEquals("1N4148", lines.get(0).getSymbol());
		// 10 is the quantity newOrders puts on each order.
		assertEquals(10, lines.get(0).getAmount());
		// The order is still among the open orders, so copying did not close it.
		assertTrue(bg(conn::getOpenOrderList).stream().anyMatch(o -> o.getOrderNumber().equals(number)));
	}

	/**
	 * newOrders returns the first, oldest order. Recording it as the last order must make the
	 * picker select it.
	 */
	@Test
	public void pickOrderSelectsTheLastUsedOrder() throws Exception {
		String first = newOrders(10);
		LastOrder.setOrderNumber(first); // the oldest, at the end of the list
		PickOrderController pick = Robolectric.buildActivity(PickOrderController.class).setup().get();
		ListView list = pick.getListView();
		// getSelectedItemPosition is -1 with no selection and 0 by default. Waiting for a value
		// above 0 waits for the restored selection, not the default.
		waitFor(() -> pick.getListAdapter().getCount() >= 10 && list.getSelectedItemPosition() > 0);
		assertEquals(first, ((OrderObject) list.getSelectedItem()).getOrderNumber());
	}

	/**
	 * Creates ten directories, records the last one listed as last used, and checks that a new
	 * picker selects it.
	 */
	@Test
	public void pickDirectorySelectsTheLastUsedList() throws Exception {
		ApiConnector conn = login();
		for (int i = 0; i < 10; i++) {
			assertTrue(bg(() -> conn.createParkingDirectory("Bench", "", ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE, false)));
		}
		List<ParkingDirectoryObject> dirs = bg(conn::getParkingDirectoryList);
		String last = dirs.get(dirs.size() - 1).getDirectoryId();
		// This first picker exists only to record the directory through onNewDirectoryCreated.
		Robolectric.buildActivity(PickDirectoryController.class).setup().get().onNewDirectoryCreated(last); // the list used last time
		PickDirectoryController pick = Robolectric.buildActivity(PickDirectoryController.class).setup().get();
		ListView list = (ListView) pick.findViewById(android.R.id.list);
		// Waiting until the count matches the fetched list ensures the selected row is among the
		// loaded ones.
		waitFor(() -> list.getCount() == dirs.size() && list.getSelectedItemPosition() > 0);
		assertEquals(last, ((ParkingDirectoryObject) list.getSelectedItem()).getDirectoryId());
	}

	/**
	 * A picker opened without a log-in starts Auth. After the log-in it must stay open with its
	 * list, so its caller can still get a result.
	 */
	@Test
	public void parkingPickerStaysForItsCallerAcrossTheLogIn() throws Exception {
		ActivityController<PickDirectoryController> c = Robolectric.buildActivity(PickDirectoryController.class).setup();
		assertEquals(Auth.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		login();
		c.pause().resume(); // back from the log-in screen
		waitFor(() -> c.get().findViewById(android.R.id.list) != null);
		assertFalse(c.get().isFinishing()); // the product screen still waits for its result
		// null means resuming started neither a second log-in nor any other screen.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
