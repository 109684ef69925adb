/*
 * Robolectric tests of the App's settings and of SplashScreen, inheriting WithApiServer. The first
 * stores a currency while the device language has no country and reads it back. The second holds
 * back every AsyncTask the splash submits while the activity is paused, stopped and resumed. It
 * then runs them on plain threads and checks that exactly one NewsController start results.
 */
package com.lordaren.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lordaren.android.module.rss.NewsController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's settings and its splash screen. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends WithApiServer {

	@Test
	@Config(qualifiers = "en")
	public void storedCurrencyIsReadOnADeviceLanguageWithoutCountry() {
		App.getSettings().setCurrency("PLN");
		assertEquals("PLN", App.getSettings().getCurrency());
	}

	@Test
	public void splashLeftAndResumedWhileLoadingOpensTheNewsOnce() throws Exception {
		App.getSettings().setTermsOfUseAccepted(true);
		App.getSettings().setCountry("PL");
		App.getSettings().setCurrency("PLN");
		// the loads wait till the user is back
		List<Runnable> loads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.pause().stop().restart().start().resume();
		// Restoring the default executor now keeps later AsyncTasks out of the list.
		ShadowPausedAsyncTask.overrideExecutor(null);

		List<Thread> threads = new ArrayList<Thread>();
		for (Runnable load : loads) {
			threads.add(new Thread(load));
			threads.get(threads.size() - 1).start();
		}
		for (Thread thread : threads) {
			thread.join(30000);
		}
		// Idling runs what the finished tasks posted back to the main thread before the started
		// activities are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<String>();
		for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
			started.add(next.getComponent().getClassName());
		}
		// A one-entry list fails both when no news screen opens and when it opens twice.
		assertEquals(List.of(NewsController.class.getName()), started);
	}
}
