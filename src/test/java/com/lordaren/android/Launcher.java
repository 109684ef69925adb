package com.lordaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app in its host, Robolectric, against the API stand-in: launches the manifest's launcher activity, follows the
 * activities it starts, prints each screen and draws it to a PNG in -Dshots. Steps from -Dsteps ("a;b") or -Dsteps.file:
 * tap:TEXT, type:ID_NAME:TEXT, menu:TITLE (options menu, else drawer), back, wait[:SECONDS]. Not a test (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends WithApiServer {

	/** An activity of the stack, its intent, its request code (-1: no result wanted) and what waits for it. */
	private record Frame(ActivityController<? extends Activity> c, Intent intent, int request, List<Runnable> results) {}

	private final List<Frame> mStack = new ArrayList<>();
	private Application mApp;
	private File mShots;
	private int mScreens, mToasts;


	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// the device's network: Wi-Fi connected, mobile data not, each with the type name a device gives it
		var cm = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifi = null;
		for (int type = ConnectivityManager.TYPE_MOBILE; type <= ConnectivityManager.TYPE_WIFI; type++) {
			boolean on = type == ConnectivityManager.TYPE_WIFI;
			wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", ConnectivityManager.getNetworkTypeName(type));
			cm.setNetworkInfo(type, wifi);
		}
		cm.clearAllNetworks();
		cm.addNetwork(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI), wifi);
		cm.setActiveNetworkInfo(wifi);

		(mShots = new File(System.getProperty("shots", "target/shots"))).mkdirs();
		String file = System.getProperty("steps.file");
		List<String> steps = file != null ? Files.readAllLines(Paths.get(file)) : Arrays.asList(System.getProperty("steps", "").split(";"));

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
		ActivityInfo launcher = mApp.getPackageManager().resolveActivity(main, 0).activityInfo;
		start(main.setClassName(launcher.packageName, launcher.name), -1);
		follow();
		for (String step : steps) {
			if (step.isBlank() || mStack.isEmpty()) continue;
			System.out.println("> " + step.trim());
			apply(step.trim());
			follow();
		}
	}

	private void apply(String step) throws Exception {
		String[] s = step.split(":", 2);
		String arg = s.length > 1 ? s[1] : "";
		switch (s[0]) {
		case "tap":
			for (View root : roots()) {
				View v = find(root, arg, true);
				if (v != null) {
					tap(v);
					return;
				}
			}
			throw new IllegalStateException("nothing on the screen shows \"" + arg + "\"");
		case "type":
			String[] f = arg.split(":", 2);
			for (View root : roots()) {
				View v = root.findViewById(mApp.getResources().getIdentifier(f[0], "id", mApp.getPackageName()));
				if (v instanceof TextView) {
					((TextView) v).setText(f[1]);
					return;
				}
			}
			throw new IllegalStateException("no field with id " + f[0]);
		case "menu":
			menu(arg);
			return;
		case "back":
			if (dialogs().isEmpty()) top().onBackPressed();
			else dialogs().get(0).onBackPressed();
			return;
		case "wait":
			settle((long) (1000 * Double.parseDouble(arg.isEmpty() ? "1" : arg)));
			return;
		default:
			throw new IllegalStateException("unknown step " + step);
		}
	}

	/** The options-menu item of that title, else the drawer's row of that text (with a picture of the open drawer). */
	private void menu(String title) throws Exception {
		Activity a = top();
		// ActionBarSherlock's menu passes by Activity.onCreateOptionsMenu: then it is the action bar's
		Menu m = shadowOf(a).getOptionsMenu();
		ActionMenuView bar = first(a.getWindow().getDecorView(), ActionMenuView.class);
		if (m == null && bar != null) m = bar.getMenu();
		for (int i = 0; m != null && i < m.size(); i++) {
			if (m.getItem(i).isVisible() && title.equals(String.valueOf(m.getItem(i).getTitle()))) {
				m.performIdentifierAction(m.getItem(i).getItemId(), 0);
				return;
			}
		}
		DrawerLayout drawer = first(a.getWindow().getDecorView(), DrawerLayout.class);
		for (int i = 1; drawer != null && i < drawer.getChildCount(); i++) {
			View v = find(drawer.getChildAt(i), title, false);
			if (v != null) {
				drawer.openDrawer(GravityCompat.START);
				settle(0);
				show();
				tap(v);
				return;
			}
		}
		throw new IllegalStateException("no menu or drawer item \"" + title + "\"");
	}

	/** What a finger does there: the nearest clickable view takes it, else the row of the list it lies in. */
	private static void tap(View v) {
		for (View p; !v.isClickable() && v.getParent() instanceof View; v = p) {
			p = (View) v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int row = list.getPositionForView(v);
				list.performItemClick(v, row, list.getItemIdAtPosition(row));
				return;
			}
		}
		v.performClick();
	}

	/** Takes up the activities the app starts and drops those it finishes, till the stack rests; then shows the top. */
	private void follow() throws Exception {
		do {
			do shadowOf(Looper.getMainLooper()).idle(); while (moved());
			settle(0);
		} while (moved());
		show();
	}

	private boolean moved() throws Exception {
		boolean moved = false;
		// all it started, also while starting another
		for (List<IntentForResult> started = new ArrayList<>(); ; started.clear()) {
			for (IntentForResult s; (s = shadowOf(mApp).getNextStartedActivityForResult()) != null; ) started.add(0, s);
			shadowOf(mApp).clearNextStartedActivities();
			if (started.isEmpty()) break;
			for (IntentForResult s : started) moved |= start(s.intent, s.requestCode);
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Frame f = mStack.get(i);
			Activity a = f.c().get();
			if (!a.isFinishing()) continue;
			moved = true;
			mStack.remove(i);
			// the caller gets the result when it comes to the front again
			int code = shadowOf(a).getResultCode();
			Intent data = shadowOf(a).getResultIntent();
			Frame caller = i > 0 ? mStack.get(i - 1) : null;
			if (f.request() >= 0 && caller != null) caller.results().add(() -> shadowOf(caller.c().get()).receiveResult(f.intent(), code, data));
			if (i < mStack.size() || !shown(a)) {
				if (caller != null && i == mStack.size()) uncover(caller);
				f.c().destroy();
				continue;
			}
			f.c().pause();
			if (caller != null) uncover(caller);
			f.c().stop().destroy();
		}
		return moved;
	}

	/** Brings a covered activity to the front again, handing it what came for it meanwhile. */
	private static void uncover(Frame f) {
		f.c().restart();
		f.results().forEach(Runnable::run);
		f.results().clear();
		f.c().resume().topActivityResumed(true);
	}

	private boolean start(Intent intent, int request) throws Exception {
		ResolveInfo r = mApp.getPackageManager().resolveActivity(intent, 0);
		if (r == null || !mApp.getPackageName().equals(r.activityInfo.packageName)) {
			System.out.println("(leaves the app: " + intent + ")");
			return false;
		}
		Class<? extends Activity> cls = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
		Frame old = null;
		for (Frame f : mStack) if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && f.c().get().getClass() == cls) old = f;
		if (!mStack.isEmpty() && shown(top())) mStack.get(mStack.size() - 1).c().pause().stop();
		if (old == null) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
			// as on a device, an activity that finishes in onCreate is neither started nor shown
			if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
			mStack.add(new Frame(c, intent, request, new ArrayList<>()));
			return true;
		}
		Frame f = old;
		mStack.remove(f);
		mStack.add(f);
		f.results().add(() -> f.c().newIntent(intent));
		uncover(f);
		return true;
	}

	private static boolean shown(Activity a) {
		return a.getWindow().getDecorView().isAttachedToWindow();
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).c().get();
	}

	/** Idles the main looper while background work runs on its real threads, till both rest (at least millis). */
	private static void settle(long millis) throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + millis;
		for (int quiet = 0, i = 0; (quiet < 8 && i < 600) || System.currentTimeMillis() < end; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			boolean rest = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = rest ? quiet + 1 : 0;
		}
	}

	private static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(0, d);
		return shown;
	}

	/** The windows a tap may reach: showing dialogs first, then the activity. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private void show() throws Exception {
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToasts < toasts.size(); mToasts++) {
			View v = toasts.get(mToasts).getView();
			System.out.println("toast: " + (v == null ? ShadowToast.getTextOfLatestToast() : first(v, TextView.class).getText()));
		}
		if (mStack.isEmpty()) {
			System.out.println("== the app has ended");
			return;
		}
		Activity a = top();
		String name = String.format("%02d-%s", ++mScreens, a.getClass().getSimpleName());
		CharSequence title = a instanceof SherlockFragmentActivity ? ((SherlockFragmentActivity) a).getSupportActionBar().getTitle() : a.getTitle();
		System.out.println("== " + name + ": " + a.getClass().getName() + " | title: " + title);
		draw(a.getWindow().getDecorView(), name);
		for (Dialog d : dialogs()) {
			System.out.println("-- dialog");
			draw(d.getWindow().getDecorView(), name + "-dialog" + (d == dialogs().get(0) ? "" : dialogs().indexOf(d)));
		}
	}

	/** Prints the window's visible texts, top to bottom, and writes its picture. */
	private void draw(View root, String name) throws Exception {
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		// drawn first: drawing is what moves a sliding view (e.g. the drawer) to where it settles
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File(mShots, name + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<View> views = new ArrayList<>();
		collect(root, views);
		views.sort(Comparator.comparingInt((View v) -> at(v, 1)).thenComparingInt(v -> at(v, 0)));
		for (View v : views) {
			if (v instanceof WebView) {
				var web = shadowOf((WebView) v);
				String page = web.getLastLoadData() == null ? web.getLastLoadedUrl() : web.getLastLoadData().data.replaceAll("<[^>]*>", " ").trim();
				if (page != null) System.out.println("  web: " + page);
			} else if (v instanceof EditText && v.getId() != View.NO_ID) System.out.println("  [" + v.getResources().getResourceEntryName(v.getId()) + "] " + ((TextView) v).getText() + " (" + ((TextView) v).getHint() + ")");
			else System.out.println("  " + (v instanceof Checkable && ((Checkable) v).isChecked() ? "(checked) " : "") + ((TextView) v).getText().toString().trim().replace('\n', ' '));
		}
		System.out.println("  picture: " + png.getPath());
	}

	private static int at(View v, int axis) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[axis];
	}

	private static void collect(View v, List<View> out) {
		if (!v.isShown()) return;
		// a page has no size in the host
		boolean seen = v.getGlobalVisibleRect(new Rect());
		if (v instanceof WebView || seen && (v instanceof EditText && v.getId() != View.NO_ID || v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)) out.add(v);
		// an open drawer covers the content below it
		int i = v instanceof DrawerLayout && ((DrawerLayout) v).isDrawerVisible(GravityCompat.START) ? 1 : 0;
		for (; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The first view showing that text (or with that description); only shown ones if shown. */
	private static View find(View root, String text, boolean shown) {
		return walk(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) || text.equals(String.valueOf(v.getContentDescription())), shown);
	}

	private static <T> T first(View root, Class<T> cls) {
		return cls.cast(walk(root, cls::isInstance, false));
	}

	private static View walk(View v, Predicate<View> test, boolean shown) {
		if (shown && (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))) return null;
		if (test.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = walk(((ViewGroup) v).getChildAt(i), test, shown);
			if (found != null) return found;
		}
		return null;
	}
}
