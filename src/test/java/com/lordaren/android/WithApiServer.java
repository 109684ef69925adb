/*
 * Base class that runs a local ApiServer for each test class and publishes its URL and feed host
 * as system properties before any test starts. Before every test it clears the ApiConnector
 * singleton and fixes the network type names, so each test starts afresh. Its helpers serve the
 * subclasses: log-in, order creation, finding the action menu, dialog lookup, button clicks,
 * background calls and a polling wait. bg keeps network calls off the main thread, and waitFor
 * advances the main looper while those threads work.
 */
package com.lordaren.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

import com.lordaren.android.module.order.LastOrder;
import com.lordaren.android.module.order.OrderController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.stub.ApiServer;

import eu.lordaren.api.response.object.ProductObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.DialogFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Runs the API stand-in for a test class and points the app at it; each test starts as a new process would. Helpers: log-in, new orders, dialogs, background calls, waiting. */
public abstract class WithApiServer {
	/**
	 * Set in startServer and stopped in stopServer, so it is shared by every test of one class.
	 */
	protected static ApiServer sServer;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is given the app's own API token and secret.
		sServer = ApiServer.start(0, AppConfiguration.getApiToken(), AppConfiguration.getApiSecret());
		System.setProperty("lordaren.api.host", sServer.getUrl());
		System.setProperty("lordaren.feed.host", sServer.getFeedHost());
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
	}

	/** The sandbox keeps statics from test to test: no connector yet; the host's network infos get the type names a device gives them. */
	@Before
	public void newProcess() {
		// Without this reset, a connector logged in by an earlier test would carry over, because
		// the sandbox keeps static fields between tests.
		ReflectionHelpers.setStaticField(ApiConnector.class, "sInstance", null);
		for (NetworkInfo info : ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			// Each NetworkInfo gets the name ConnectivityManager gives its type.
			ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
		}
	}

	/**
	 * Returns the connector once the log-in has finished on another thread. The log-in's own
	 * result is not checked.
	 */
	protected static ApiConnector login() throws Exception {
		ApiConnector conn = ApiConnector.getInstance(null);
		bg(() -> conn.login("anna", "anna123", true));
		return conn;
	}

	/** Logs in and opens that many orders; returns the first one's number. */
	protected static String newOrders(int count) throws Exception {
		ApiConnector conn = login();
		ProductObject diode = bg(() -> conn.getProductData("1N4148"));
		String first = null;
		for (int i = 0; i < count; i++) {
			assertTrue(bg(() -> conn.createNewOrder(diode, 10)));
			// LastOrder holds the newest order after each create. Taking it only while first is
			// null keeps the number of the first order.
			first = first == null ? LastOrder.getOrderNumber() : first;
		}
		return first;
	}

	/** The action bar's options menu, as the app fills it. */
	protected static ActionMenuView actionMenu(View view) {
		// Depth-first search of the view tree. It returns the first ActionMenuView met, or null if
		// there is none.
		if (view instanceof ActionMenuView) return (ActionMenuView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Returns the first added fragment of the given type, or null. Fragments that are not added
	 * are skipped, so a dismissed dialog does not count.
	 */
	protected static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
		// support-v4 19 gives null till a fragment is added
		for (Fragment f : activity.getSupportFragmentManager().getFragments() == null ? List.<Fragment>of() : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isAdded()) return type.cast(f);
		}
		return null;
	}

	/**
	 * Presses a button of the framework AlertDialog that the fragment shows. The button is one of
	 * DialogInterface's BUTTON_ constants.
	 */
	protected static void click(DialogFragment dialog, int button) {
		((android.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
	}

	/**
	 * Runs the job on a new thread so it never blocks the main looper. An exception from the job
	 * comes wrapped in ExecutionException. After 30 seconds, get throws TimeoutException.
	 */
	protected static <T> T bg(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		new Thread(task).start();
		return task.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Runs at most 1000 rounds, each advancing the main looper by 10 ms and sleeping 10 ms of real
	 * time. It then asserts the condition, so a condition still false after about 10 seconds of
	 * sleep fails the test.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				// idleFor only advances the looper's clock. The real sleep gives background
				// threads time to finish their calls.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The order screen's pager of pages. */
	protected static ViewPager pager(OrderController order) {
		// Returns null if the current layout has no _view_pager.
		return (ViewPager) order.findViewById(R.id._view_pager);
	}
}
