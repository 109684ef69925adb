package com.lordaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lordaren.android.dialog.ConnectionLostDialog;
import com.lordaren.android.dialog.MobileConnectionDialog;
import com.lordaren.android.module.order.LastOrder;
import com.lordaren.android.module.order.OrderController;
import com.lordaren.android.module.order.PickOrderController;
import com.lordaren.android.module.parking.ListController;
import com.lordaren.android.module.parking.PickDirectoryController;
import com.lordaren.android.module.rss.NewsController;
import com.lordaren.android.module.rss.RssItem;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.OrderObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ProductObject;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.holoeverywhere.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Parts that are joined now: log-in for parking lists, the API's listeners, the news' mobile-data dialog, the order's page and last order. */
@RunWith(RobolectricTestRunner.class)
public class SeamsTest extends WithApiServer {
	@Test
	public void parkingListsAskForLogInOnce() {
		for (Class<? extends Activity> screen : List.of(ListController.class, PickDirectoryController.class)) {
			Robolectric.buildActivity(screen).setup();
			shadowOf(Looper.getMainLooper()).idle();
			int logIns = 0;
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(Auth.class.getName())) logIns++;
			}
			assertEquals(screen.getSimpleName(), 1, logIns);
		}
	}

	@Test
	public void lostConnectionAsksTheActivityToRetry() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("lordaren.api.host", "http://127.0.0.1:" + closed.getLocalPort());
		}
		try {
			assertNull(bg(() -> ApiConnector.getInstance(activity).getCountryList()));
		} finally {
			System.setProperty("lordaren.api.host", sServer.getUrl());
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConnectionLostDialog));
	}

	@Test
	public void refusedCustomerTokenLogsOut() throws Exception {
		App.getSettings().setToken("0123456789".repeat(5)); // a remembered customer token the server no longer knows
		ApiConnector conn = ApiConnector.getInstance(null);
		assertFalse(conn.isAnonymousCustomer());
		assertNull(bg(conn::getCustomerData));
		assertTrue(conn.isAnonymousCustomer());
		assertEquals(AppConfiguration.getApiToken(), App.getSettings().getToken(null));
	}

	@Test
	public void mobileDataDialogRetriesAndEnableLoadsTheNews() throws Exception {
		NewsController news = Robolectric.buildActivity(NewsController.class).setup().get();
		waitFor(() -> dialog(news) != null);
		MobileConnectionDialog first = dialog(news);
		click(first, DialogInterface.BUTTON_NEUTRAL); // Retry, still not allowed: asked again
		waitFor(() -> dialog(news) != null && dialog(news) != first);
		click(dialog(news), DialogInterface.BUTTON_POSITIVE); // Enable
		waitFor(() -> news.getListAdapter() != null && news.getListAdapter().getCount() == 3);
		assertEquals("Microcontrollers on sale", ((RssItem) news.getListAdapter().getItem(0)).getTitle());
	}

	@Test
	public void orderKeepsItsPageWhenRecreated() throws Exception {
		String number = newOrders(1);
		ActivityController<OrderController> c = Robolectric.buildActivity(OrderController.class, new Intent().putExtra(OrderController.PARAM_ORDER_NUMBER, number)).setup();
		waitFor(() -> pager(c.get()).getAdapter().getCount() == 3);
		pager(c.get()).setCurrentItem(2);
		c.recreate();
		waitFor(() -> pager(c.get()).getAdapter().getCount() == 3);
		assertEquals(2, pager(c.get()).getCurrentItem());
	}

	@Test
	public void pickOrderSelectsTheLastUsedOrder() throws Exception {
		String first = newOrders(10);
		LastOrder.setOrderNumber(first); // the oldest, at the end of the list
		PickOrderController pick = Robolectric.buildActivity(PickOrderController.class).setup().get();
		ListView list = pick.getListView();
		waitFor(() -> pick.getListAdapter().getCount() >= 10 && list.getSelectedItemPosition() > 0);
		assertEquals(first, ((OrderObject) list.getSelectedItem()).getOrderNumber());
	}

	@Test
	public void pickDirectorySelectsTheLastUsedList() throws Exception {
		ApiConnector conn = login();
		for (int i = 0; i < 10; i++) {
			assertTrue(bg(() -> conn.createParkingDirectory("Bench", "", ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE, false)));
		}
		List<ParkingDirectoryObject> dirs = bg(conn::getParkingDirectoryList);
		String last = dirs.get(dirs.size() - 1).getDirectoryId();
		Robolectric.buildActivity(PickDirectoryController.class).setup().get().onNewDirectoryCreated(last); // the list used last time
		PickDirectoryController pick = Robolectric.buildActivity(PickDirectoryController.class).setup().get();
		ListView list = (ListView) pick.findViewById(android.R.id.list);
		waitFor(() -> list.getCount() == dirs.size() && list.getSelectedItemPosition() > 0);
		assertEquals(last, ((ParkingDirectoryObject) list.getSelectedItem()).getDirectoryId());
	}

	private static ApiConnector login() throws Exception {
		ApiConnector conn = ApiConnector.getInstance(null);
		bg(() -> conn.login("anna", "anna123", true));
		return conn;
	}

	/** Logs in and opens that many orders; returns the first one's number. */
	private static String newOrders(int count) throws Exception {
		ApiConnector conn = login();
		ProductObject diode = bg(() -> conn.getProductData("1N4148"));
		String first = null;
		for (int i = 0; i < count; i++) {
			assertTrue(bg(() -> conn.createNewOrder(diode, 10)));
			first = first == null ? LastOrder.getOrderNumber() : first;
		}
		return first;
	}

	private static ViewPager pager(OrderController order) {
		return (ViewPager) order.findViewById(R.id._view_pager);
	}

	private static MobileConnectionDialog dialog(NewsController news) {
		for (Fragment f : news.getSupportFragmentManager().getFragments()) {
			if (f instanceof MobileConnectionDialog && f.isAdded()) return (MobileConnectionDialog) f;
		}
		return null;
	}

	private static void click(MobileConnectionDialog dialog, int button) {
		((android.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
	}

	private static <T> T bg(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		return task.get(30, TimeUnit.SECONDS);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
