/*
 * Drives the app by script inside Robolectric: run reads the steps, apply turns each into a tap,
 * key, network or locale change, and follow then brings the activity stack to rest before show
 * prints and pictures the front screen. mStack mirrors the device's back stack as Frames, and only
 * moved and start change it, pairing each controller lifecycle call the way a device orders them.
 * Results and new intents for a covered activity wait in its Frame and run only when uncover
 * brings it forward. settle is the shared clock: it idles the main looper, draws every window and
 * waits for AsyncTask threads.
 */
package com.lordaren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app in its host, Robolectric, against the API stand-in: launches the manifest's launcher activity, follows the
 * activities it starts, prints each screen and draws it to a PNG in -Dshots. Steps from -Dsteps ("a;b") or -Dsteps.file:
 * tap:TEXT, hold:TEXT, scroll:TEXT|end, type:ID_NAME:TEXT, select:ID_NAME:TEXT, date:YYYY-MM-DD, menu:TITLE (options menu,
 * else drawer), back, link:URL, net:wifi|mobile|off, locale:LANG-COUNTRY, revoke, launch, wait[:SECONDS]. Not a test
 * (README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Launcher.FrameworkFilter.class)
public class Launcher extends WithApiServer {

	/** The framework's own Filter in place of the host's: it hands performFiltering the constraint as a String, on its own thread. */
	@Implements(Filter.class)
	public static class FrameworkFilter {}

	/** An activity of the stack, its intent, its request code (-1: no result wanted) and what waits for it. */
	private record Frame(ActivityController<? extends Activity> c, Intent intent, int request, List<Runnable> results) {}

	/**
	 * Back stack, bottom first; top() reads the last entry and fails on an empty list, which is
	 * why run skips steps once the app has ended.
	 */
	private final List<Frame> mStack = new ArrayList<>();
	private Application mApp;
	private File mShots;
	/**
	 * mScreens numbers the pictures; mToasts and mDownloads count what show has already printed
	 * from the host's growing lists, so each toast or download prints once.
	 */
	private int mScreens, mToasts, mDownloads;


	@Test
	public void run() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Starts on wifi, so the first screens see a connected network and sServer is set
		// reachable.
		net("wifi");

		(mShots = new File(System.getProperty("shots", "target/shots"))).mkdirs();
		String file = System.getProperty("steps.file");
		// A steps file gives one step per line; otherwise -Dsteps is split on semicolons, and an
		// empty property yields one blank step, which the loop skips.
		List<String> steps = file != null ? Files.readAllLines(Paths.get(file)) : Arrays.asList(System.getProperty("steps", "").split(";"));

		// The launch runs before any step, so a script can begin with taps on the first screen.
		apply("launch");
		follow();
		for (String step : steps) {
			// Once the stack is empty only another launch makes sense, since every other step
			// would call top() on no activity.
			if (step.isBlank() || mStack.isEmpty() && !step.trim().equals("launch")) continue;
			System.out.println("> " + step.trim());
			apply(step.trim());
			follow();
		}
	}

	private void apply(String step) throws Exception {
		// Splits on the first colon only, so the argument may itself hold colons, as in
		// type:ID:TEXT or a link URL.
		String[] s = step.split(":", 2);
		String arg = s.length > 1 ? s[1] : "";
		switch (s[0]) {
		case "tap":
			// Only views that are shown and on screen count; dialogs are searched before the
			// activity.
			tap(reach(showing(arg), true, "shows \"" + arg + "\""));
			return;
		case "hold":
			hold(reach(showing(arg), true, "shows \"" + arg + "\""));
			return;
		case "scroll":
			scroll(arg);
			return;
		// The text is set straight on the view found by resource id, even a hidden one; without a
		// second colon f[1] is out of range and the step fails.
		case "type":
			String[] f = arg.split(":", 2);
			((TextView) byId(f[0])).setText(f[1]);
			return;
		case "select":
			String[] row = arg.split(":", 2);
			AdapterView<?> spinner = (AdapterView<?>) byId(row[0]);
			// Each row is built fresh from the adapter and its text matched, so rows not yet laid
			// out still count; the first match wins.
			for (int i = 0; i < spinner.getCount(); i++) {
				if (walk(spinner.getAdapter().getView(i, null, spinner), showing(row[1]), false) != null) {
					spinner.setSelection(i);
					return;
				}
			}
			throw new IllegalStateException("no row \"" + row[1] + "\" in " + row[0]);
		case "date":
			// LocalDate months run 1 to 12 while DatePicker counts from 0, so a month value of 3
			// becomes 2 in updateDate.
			LocalDate date = LocalDate.parse(arg);
			((DatePicker) reach(DatePicker.class::isInstance, false, "is a date picker")).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
			return;
		case "menu":
			menu(arg);
			return;
		case "back":
			// through the window's key handling, as a device hands the key on
			View window = roots().get(0);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				// When the pre-IME dispatch reports the key consumed, the ordinary dispatch is
				// skipped for that action.
				if (!window.dispatchKeyEventPreIme(key)) window.dispatchKeyEvent(key);
			}
			return;
		case "wait":
			// With no argument it waits one second; fractions are allowed, so wait:0.5 settles for
			// 500 ms.
			settle((long) (1000 * Double.parseDouble(arg.isEmpty() ? "1" : arg)));
			return;
		case "net":
			net(arg);
			return;
		case "launch":
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
			ActivityInfo launcher = mApp.getPackageManager().resolveActivity(main, 0).activityInfo;
			// Request -1 marks the launched activity as started for no result, so no caller ever
			// receives one from it.
			start(main.setClassName(launcher.packageName, launcher.name), -1);
			return;
		case "locale":
			locale(arg);
			return;
		case "revoke":
			sServer.revokeTokens();
			return;
		case "link":
			// the link as the page's address resolves it; the page's WebViewClient decides where it goes, else the page follows it
			WebView web = (WebView) reach(WebView.class::isInstance, false, "is a web page");
			String url = URI.create(String.valueOf(shadowOf(web).getLastLoadedUrl())).resolve(arg).toString();
			WebViewClient client = shadowOf(web).getWebViewClient();
			// A client returning true has taken the link itself, so the page must not load it too.
			if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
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
		// The action bar's ActionMenuView supplies the menu only when the shadow recorded none.
		if (m == null && bar != null) m = bar.getMenu();
		for (int i = 0; m != null && i < m.size(); i++) {
			// Hidden items are skipped, and the title must match exactly, case included.
			if (m.getItem(i).isVisible() && title.equals(String.valueOf(m.getItem(i).getTitle()))) {
				m.performIdentifierAction(m.getItem(i).getItemId(), 0);
				return;
			}
		}
		DrawerLayout drawer = first(a.getWindow().getDecorView(), DrawerLayout.class);
		// Child 0 of a DrawerLayout is the content, so the search starts at 1, the drawer panels.
		for (int i = 1; drawer != null && i < drawer.getChildCount(); i++) {
			View v = find(drawer.getChildAt(i), title, false);
			if (v != null) {
				drawer.openDrawer(GravityCompat.START);
				// settle(0) draws frames until the slide ends, so show pictures the drawer fully
				// open before the row is tapped.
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
		// Climbs until a clickable view is found; an AdapterView met on the way turns the tap into
		// an item click on that row instead.
		for (View p; !v.isClickable() && v.getParent() instanceof View; v = p) {
			p = (View) v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				// v is the list's direct child here, which is what getPositionForView needs.
				int row = list.getPositionForView(v);
				list.performItemClick(v, row, list.getItemIdAtPosition(row));
				return;
			}
		}
		// The loop has stopped at a clickable view or at the root, and that view gets the click.
		v.performClick();
	}

	/** What a long press does there: the nearest long-clickable view takes it, else the list it lies in takes it for that row. */
	private static void hold(View v) {
		for (View p; !v.isLongClickable() && v.getParent() instanceof View; v = p) {
			p = (View) v.getParent();
			// An AbsListView on the way builds the context menu for that row, as a long press on a
			// list row does.
			if (p instanceof AbsListView) {
				((AbsListView) p).showContextMenuForChild(v);
				return;
			}
		}
		v.performLongClick();
	}

	/** Brings the view showing that text into sight: its list selects its row, else its ScrollView scrolls; "end": the list shown goes to its last row. */
	private void scroll(String text) {
		if (text.equals("end")) {
			AbsListView list = (AbsListView) reach(AbsListView.class::isInstance, true, "is a list");
			// end selects the last row of the first shown list, dialogs first: with 20 rows that
			// is position 19.
			list.setSelection(list.getCount() - 1);
			return;
		}
		for (View root : roots()) {
			// Only a shown match counts, so the same text in a hidden view is not mistaken for the
			// visible one.
			View v = walk(root, showing(text).and(View::isShown), false);
			// Climbs to the child directly inside a list, whose position is what the list selects.
			for (View p = v; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
				if (p.getParent() instanceof AbsListView) {
					((AbsListView) p.getParent()).setSelection(((AbsListView) p.getParent()).getPositionForView(p));
					return;
				}
			}
			if (v != null) {
				// Outside a list, asking for the whole rectangle with immediate true makes each
				// enclosing ScrollView jump to it.
				v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
				return;
			}
			// a row not made yet: the list's adapter has it
			AbsListView list = (AbsListView) walk(root, AbsListView.class::isInstance, true);
			// Only the first list of each window is searched; getView with no recycled view builds
			// the row so its text can be read.
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (walk(list.getAdapter().getView(i, null, list), showing(text), false) != null) {
					list.setSelection(i);
					return;
				}
			}
		}
		// Reached when neither a dialog nor the activity shows the text in a visible view, a list
		// row or a list's adapter.
		throw new IllegalStateException("nothing on the screen shows \"" + text + "\"");
	}

	/** The device's network: wifi or mobile connected alone and active, or none ("off"), when the API stand-in refuses connections. */
	private void net(String type) {
		var cm = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Clearing first makes every net step replace the whole state, so going from wifi to
		// mobile leaves wifi disconnected.
		cm.clearAllNetworks();
		NetworkInfo active = null;
		// TYPE_MOBILE is 0 and TYPE_WIFI is 1, so the loop covers exactly those two types.
		for (int t = ConnectivityManager.TYPE_MOBILE; t <= ConnectivityManager.TYPE_WIFI; t++) {
			// each with the type name a device gives it
			String name = ConnectivityManager.getNetworkTypeName(t);
			// Case is ignored, so net:wifi matches WIFI; any other word, off included, leaves both
			// disconnected and active null.
			boolean on = name.equalsIgnoreCase(type);
			NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			// newInstance takes no type name, so the field is written directly and getTypeName
			// then returns WIFI or MOBILE.
			ReflectionHelpers.setField(info, "mTypeName", name);
			cm.setNetworkInfo(t, info);
			// Only the connected type is added as a network, and the assignment inside the call
			// keeps it as the active one.
			if (on) cm.addNetwork(ShadowNetwork.newInstance(t), active = info);
		}
		cm.setActiveNetworkInfo(active);
		// The server is reachable exactly when some network is active.
		sServer.setReachable(active != null);
	}

	/** The device's language changes: the App is told first, then the activity in front, which starts anew as none handles a locale (the others as they come back). */
	private void locale(String tag) {
		// forLanguageTag takes dashes: pl-PL gives language pl and country PL, which become the
		// qualifier +pl-rPL.
		Locale locale = Locale.forLanguageTag(tag);
		Locale.setDefault(locale);
		// The leading + applies the qualifiers on top of the current ones instead of replacing
		// them; both this and the JVM default change, so code reading either sees the new
		// language.
		RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + "-r" + locale.getCountry());
		mApp.onConfigurationChanged(mApp.getResources().getConfiguration());
		// Only the front activity is recreated now; covered ones are caught by the configuration
		// diff in uncover.
		ActivityController<? extends Activity> front = mStack.get(mStack.size() - 1).c();
		front.configurationChange();
		// A window left detached after the recreation is attached again.
		if (!shown(front.get())) front.visible();
	}

	/** What passes from one activity to another, as a device hands it on: a parcelled copy. */
	private static Intent copy(Intent intent) {
		if (intent == null) return null;
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		// Writing to a Parcel and reading it back, after rewinding with setDataPosition(0), gives
		// a copy that shares no objects with the sender's intent.
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Takes up the activities the app starts and drops those it finishes, till the stack rests; then shows the top. */
	private void follow() throws Exception {
		do {
			// The inner loop idles the main looper until nothing starts or finishes; settle then
			// lets background work end, which may start more, hence the outer loop.
			do shadowOf(Looper.getMainLooper()).idle(); while (moved());
			settle(0);
		} while (moved());
		show();
	}

	private boolean moved() throws Exception {
		boolean moved = false;
		// all it started, also while starting another
		for (List<IntentForResult> started = new ArrayList<>(); ; started.clear()) {
			// Each fetched intent goes to the front of the list, reversing the order in which the
			// shadow hands them out.
			for (IntentForResult s; (s = shadowOf(mApp).getNextStartedActivityForResult()) != null; ) started.add(0, s);
			shadowOf(mApp).clearNextStartedActivities();
			if (started.isEmpty()) break;
			// Starting runs onCreate and onResume, which may start further activities, so the
			// outer loop fetches again until none are left.
			for (IntentForResult s : started) moved |= start(s.intent, s.requestCode);
		}
		// Walking from the top down keeps the frames still to visit at their indices when index i
		// is removed.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Frame f = mStack.get(i);
			Activity a = f.c().get();
			if (!a.isFinishing()) continue;
			moved = true;
			mStack.remove(i);
			// the caller gets the result when it comes to the front again
			int code = shadowOf(a).getResultCode();
			// The result intent is copied now, while the finishing activity still exists.
			Intent data = copy(shadowOf(a).getResultIntent());
			Frame caller = i > 0 ? mStack.get(i - 1) : null;
			// Only a frame started for a result, request 0 or above, with an activity below it
			// queues the result, and it waits in the caller's Frame until uncover runs it.
			if (f.request() >= 0 && caller != null) caller.results().add(() -> shadowOf(caller.c().get()).receiveResult(f.intent(), code, data));
			// A frame that had others above it, or whose window is already gone, was paused and
			// stopped earlier, so it is only destroyed; its caller is uncovered only when the
			// finished frame was the top one.
			if (i < mStack.size() || !shown(a)) {
				if (caller != null && i == mStack.size()) uncover(caller);
				f.c().destroy();
				continue;
			}
			// one that finished while it took its result is not resumed
			if (ReflectionHelpers.<Boolean>getField(a, "mResumed")) f.c().pause();
			// The caller resumes before the finished one stops and is destroyed, the order a
			// device follows when going back.
			if (caller != null) uncover(caller);
			f.c().stop().destroy();
		}
		return moved;
	}

	/** Brings a covered activity to the front again, handing it what came for it meanwhile; it starts anew if the device's configuration changed. */
	private void uncover(Frame f) {
		// A non-zero diff against the App's configuration, for example after a locale step,
		// recreates the covered activity before it restarts.
		if (f.c().get().getResources().getConfiguration().diff(mApp.getResources().getConfiguration()) != 0) f.c().configurationChange();
		f.c().restart();
		// Queued results and new intents run after restart and before resume, where a device
		// delivers onActivityResult and onNewIntent.
		f.results().forEach(Runnable::run);
		f.results().clear();
		// as on a device, one that finished while it took its result is not resumed
		if (f.c().get().isFinishing()) return;
		f.c().resume().topActivityResumed(true);
		if (!shown(f.c().get())) f.c().visible();
	}

	private boolean start(Intent intent, int request) throws Exception {
		ResolveInfo r = mApp.getPackageManager().resolveActivity(intent, 0);
		// An intent that resolves to nothing or to another package is only printed, the wrapped
		// EXTRA_INTENT for a chooser, and nothing is pushed.
		if (r == null || !mApp.getPackageName().equals(r.activityInfo.packageName)) {
			Intent out = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
			System.out.println("(leaves the app: " + out.getAction() + " " + out.getData() + " " + out.getType() + " " + out.getStringExtra(Intent.EXTRA_TEXT) + ")");
			return false;
		}
		intent = copy(intent);
		// The class named in the manifest is loaded by name and must be an Activity, or asSubclass
		// throws.
		Class<? extends Activity> cls = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
		Frame old = null;
		// as on a device, a finishing activity is not brought back
		for (Frame f : mStack) if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && f.c().get().getClass() == cls && !f.c().get().isFinishing()) old = f;
		// The current top is paused and stopped before the next one is created, unless its window
		// is already detached.
		if (!mStack.isEmpty() && shown(top())) mStack.get(mStack.size() - 1).c().pause().stop();
		if (old == null) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
			// as on a device, an activity that finishes in onCreate is neither started nor shown
			if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
			// The frame is pushed even when onCreate finished it, so moved takes it off through
			// the usual path.
			mStack.add(new Frame(c, intent, request, new ArrayList<>()));
			return true;
		}
		Frame f = old;
		mStack.remove(f);
		mStack.add(f);
		Intent next = intent;
		// The reused frame goes to the top and gets the new intent through its queue, so
		// onNewIntent runs inside uncover, after restart.
		f.results().add(() -> f.c().newIntent(next));
		uncover(f);
		return true;
	}

	private static boolean shown(Activity a) {
		// An attached decor view is the test for a showing window; visible() is what attaches it.
		return a.getWindow().getDecorView().isAttachedToWindow();
	}

	private Activity top() {
		return mStack.get(mStack.size() - 1).c().get();
	}

	/**
	 * Idles the main looper while background work runs on its real threads, till both rest (at least millis); a task that
	 * waits (e.g. for the user) rests. The windows are drawn as time passes, as a device draws its frames: drawing is what
	 * moves what slides or scrolls (the drawer, a pager's page) to where it settles.
	 */
	private void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Ends after eight quiet rounds in a row, and never before end; past 600 rounds, 30 s of
		// looper time, only the deadline is waited for, so a screen that never rests stops holding
		// it up.
		for (int quiet = 0, i = 0; (quiet < 8 && i < 600) || System.currentTimeMillis() < end; i++) {
			// Each round moves the main looper's clock 50 ms and runs what falls due, so a message
			// posted 200 ms ahead runs in the fourth round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (View root : mStack.isEmpty() ? List.<View>of() : roots()) {
				// Zero-sized windows are skipped, since a bitmap cannot be created with no width
				// or height.
				if (root.getWidth() > 0 && root.getHeight() > 0) root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			// The real sleep gives background threads time to run, as the looper clock does not
			// wait for them.
			Thread.sleep(20);
			// Pool threads are matched by the AsyncTask name prefix; one that is BLOCKED or
			// WAITING does not hold the loop up.
			boolean rest = shadowOf(Looper.getMainLooper()).isIdle()
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("AsyncTask #") && t.getState() == Thread.State.RUNNABLE);
			quiet = rest ? quiet + 1 : 0;
		}
	}

	private static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// a destroyed activity's windows are gone, as on a device
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			// Climbing base contexts finds the owning Activity through wrappers; each dialog goes
			// to the front of the list, reversing the shadow's order, and the contains check drops
			// one listed twice.
			if (d.isShowing() && !(c instanceof Activity && ((Activity) c).isDestroyed()) && !shown.contains(d)) shown.add(0, d);
		}
		return shown;
	}

	/** The windows a tap may reach: showing dialogs first, then the activity. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
		// top() needs a non-empty stack, which settle checks before calling this.
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private void show() throws Exception {
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		// Only toasts shown since the last print are listed, because mToasts starts where the
		// previous call stopped.
		for (; mToasts < toasts.size(); mToasts++) {
			View v = toasts.get(mToasts).getView();
			// With no view, the text of the latest toast is printed; otherwise the first TextView
			// inside the toast's view.
			System.out.println("toast: " + (v == null ? ShadowToast.getTextOfLatestToast() : first(v, TextView.class).getText()));
		}
		var downloads = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));
		for (; mDownloads < downloads.getRequestCount(); mDownloads++) {
			var request = shadowOf(downloads.getRequest(mDownloads));
			System.out.println("download: " + request.getUri() + " -> " + request.getDestination().getPath());
		}
		if (mStack.isEmpty()) {
			System.out.println("== the app has ended");
			return;
		}
		Activity a = top();
		// Screens are numbered in order with two digits, so the third screen, a NewsController, is
		// pictured as 03-NewsController.png.
		String name = String.format("%02d-%s", ++mScreens, a.getClass().getSimpleName());
		// Sherlock activities have their title read from the support action bar instead of the
		// window.
		CharSequence title = a instanceof SherlockFragmentActivity ? ((SherlockFragmentActivity) a).getSupportActionBar().getTitle() : a.getTitle();
		System.out.println("== " + name + ": " + a.getClass().getName() + " | title: " + title);
		draw(a.getWindow().getDecorView(), name);
		for (Dialog d : dialogs()) {
			System.out.println("-- dialog");
			// The first dialog's picture ends in -dialog and later ones in -dialog1, -dialog2, by
			// their index.
			draw(d.getWindow().getDecorView(), name + "-dialog" + (d == dialogs().get(0) ? "" : dialogs().indexOf(d)));
		}
	}

	/** Prints the window's visible texts, top to bottom, and writes its picture. */
	private void draw(View root, String name) throws Exception {
		// A window not laid out yet has no size, so it is neither pictured nor listed.
		if (root.getWidth() == 0 || root.getHeight() == 0) return;
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File png = new File(mShots, name + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<View> views = new ArrayList<>();
		collect(root, views);
		// Sorting by screen y, then x, prints the texts in reading order, row by row.
		views.sort(Comparator.comparingInt((View v) -> at(v, 1)).thenComparingInt(v -> at(v, 0)));
		// collect adds only WebViews and TextViews, so the casts below hold; named fields print
		// their id name, text and hint, and checked views are flagged.
		for (View v : views) {
			if (v instanceof WebView) {
				var web = shadowOf((WebView) v);
				String data = web.getLastLoadData() != null ? web.getLastLoadData().data
						: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
				// Page data has its tags replaced by spaces, so <p>Hi</p> prints as Hi; without
				// data the last loaded URL is printed.
				String page = data == null ? web.getLastLoadedUrl() : data.replaceAll("<[^>]*>", " ").trim();
				if (page != null) System.out.println("  web: " + page);
			} else if (v instanceof EditText && v.getId() != View.NO_ID) System.out.println("  [" + v.getResources().getResourceEntryName(v.getId()) + "] " + ((TextView) v).getText() + " (" + ((TextView) v).getHint() + ")");
			else System.out.println("  " + (v instanceof Checkable && ((Checkable) v).isChecked() ? "(checked) " : "") + ((TextView) v).getText().toString().trim().replace('\n', ' '));
		}
		System.out.println("  picture: " + png.getPath());
	}

	private static int at(View v, int axis) {
		int[] xy = new int[2];
		// Screen coordinates include every parent's offset and scroll, so the rows of a scrolled
		// list sort by where they appear.
		v.getLocationOnScreen(xy);
		return xy[axis];
	}

	private static void collect(View v, List<View> out) {
		// A hidden view hides its whole subtree, so the recursion stops here.
		if (!v.isShown()) return;
		// a page has no size in the host
		boolean seen = v.getGlobalVisibleRect(new Rect());
		// WebViews are kept even without a visible rect, named EditTexts are kept when empty so
		// their hint prints, and other TextViews need non-blank text.
		if (v instanceof WebView || seen && (v instanceof EditText && v.getId() != View.NO_ID || v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)) out.add(v);
		// an open drawer covers the content below it
		int i = v instanceof DrawerLayout && ((DrawerLayout) v).isDrawerVisible(GravityCompat.START) ? 1 : 0;
		// Starting at index 1 skips the DrawerLayout's content child while the start drawer shows.
		for (; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The first view showing that text (or with that description); only shown ones if shown. */
	private static View find(View root, String text, boolean shown) {
		return walk(root, showing(text), shown);
	}

	private static Predicate<View> showing(String text) {
		// By operator precedence the description test applies to any view, so an icon button with
		// that description matches too; TextView text is compared trimmed.
		return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) || text.equals(String.valueOf(v.getContentDescription()));
	}

	/** The first view that passes the test in the windows a tap may reach (only shown ones if shown). */
	private View reach(Predicate<View> test, boolean shown, String what) {
		// Roots are searched in order, so a match in a dialog wins over the activity behind it.
		for (View root : roots()) {
			View v = walk(root, test, shown);
			if (v != null) return v;
		}
		throw new IllegalStateException("nothing on the screen " + what);
	}

	private View byId(String name) {
		// getIdentifier returns 0 for an unknown name, and views without an id carry NO_ID, -1, so
		// none match and reach throws naming the id.
		int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
		return reach(v -> v.getId() == id, false, "has the id " + name);
	}

	private static <T> T first(View root, Class<T> cls) {
		// Class.cast passes null through, so a missing view gives null rather than an exception.
		return cls.cast(walk(root, cls::isInstance, false));
	}

	private static View walk(View v, Predicate<View> test, boolean shown) {
		// With shown set, a hidden or fully clipped view prunes its subtree; the search is depth
		// first, parent before children, and the first match wins.
		if (shown && (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))) return null;
		if (test.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = walk(((ViewGroup) v).getChildAt(i), test, shown);
			if (found != null) return found;
		}
		return null;
	}
}
