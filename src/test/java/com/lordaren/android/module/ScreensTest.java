/*
 * Drives the app's list screens under Robolectric against the API server. Each test clicks rows or
 * menu items, reads the intent the click started from the activity shadow, and builds the next
 * activity from that intent to check what it shows. The private helpers work on the catalogue
 * Adapter by row type. rows collects the positions of one ItemType, names maps those positions to
 * category names, and open taps a child category by its name. find and click locate a drawer entry
 * by its visible text and tap the nearest clickable view above it.
 */
package com.lordaren.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.lordaren.android.WithApiServer;
import com.lordaren.android.App;
import com.lordaren.android.AppConfiguration;
import com.lordaren.android.R;
import com.lordaren.android.dialog.CountryDialog;
import com.lordaren.android.internal.CountryAndCurrencySelectorActivity;
import com.lordaren.android.module.catalogue.Adapter;
import com.lordaren.android.module.catalogue.SearchController;
import com.lordaren.android.module.catalogue.TreeController;
import com.lordaren.android.module.etc.ContactController;
import com.lordaren.android.module.etc.IndexController;
import com.lordaren.android.module.product.ProductController;
import com.lordaren.android.module.rss.AdViewController;
import com.lordaren.android.module.rss.NewsController;
import com.lordaren.android.util.Assets;
import com.lordaren.android.view.OrderSummaryListItemView;

import eu.lordaren.api.response.object.CategoryObject;
import eu.lordaren.api.response.object.CountryObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The catalogue tree, the More list, the contact page, the ad page and the country dialog, each opened where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends WithApiServer {

	@Test
	public void drawerOpensTheCatalogueTreeWhichWalksDownToProductsAndBack() {
		IndexController more = Robolectric.buildActivity(IndexController.class).setup().get();
		// The catalogue is reached through the drawer entry's text, so the intent checked here is
		// the one the app's own navigation sends.
		Intent next = click(more, find(more.getWindow().getDecorView(), more.getString(R.string.nav_catalogue)));
		TreeController tree = Robolectric.buildActivity(TreeController.class, next).setup().get();
		// The category list arrives later; rows and names call getCount on the adapter, so they
		// cannot run while it is still null.
		waitFor(() -> tree.getListAdapter() != null);
		// At the root, the three categories are child rows, in the order the server gives them.
		assertEquals(Arrays.asList("Semiconductors", "Passive components", "Tools"), names(tree, Adapter.ItemType.CHILD_CATEGORY));

		open(tree, "Semiconductors");
		// Opening a category makes it the CURRENT_CATEGORY row, so the same name moves from the
		// child rows to the current row.
		assertEquals(Arrays.asList("Semiconductors"), names(tree, Adapter.ItemType.CURRENT_CATEGORY));
		open(tree, "Transistors");
		// Transistors lists products, which load later; all three product rows must be present
		// before the first one is tapped.
		waitFor(() -> rows(tree, Adapter.ItemType.PRODUCT).size() == 3);
		// performItemClick takes an adapter position, so the position of the first PRODUCT row is
		// passed rather than zero.
		tree.getListView().performItemClick(null, rows(tree, Adapter.ItemType.PRODUCT).get(0), 0);
		assertEquals(ProductController.class.getName(), shadowOf(tree).getNextStartedActivity().getComponent().getClassName());

		// Back climbs one level at a time: first from Transistors to Semiconductors, then to the
		// root with its three children.
		tree.onBackPressed();
		assertEquals(Arrays.asList("Semiconductors"), names(tree, Adapter.ItemType.CURRENT_CATEGORY));
		tree.onBackPressed();
		assertEquals(3, names(tree, Adapter.ItemType.CHILD_CATEGORY).size());
	}

	@Test
	public void searchStartsOnTheRootAndTheTreeFollowsThePathItReturns() {
		TreeController tree = Robolectric.buildActivity(TreeController.class).setup().get();
		waitFor(() -> tree.getListAdapter() != null);
		// The search action is fed to onOptionsItemSelected directly, as an ActionMenuItem
		// carrying R.id.action_search.
		tree.onOptionsItemSelected(new ActionMenuItem(tree, 0, R.id.action_search, 0, 0, null));
		ShadowActivity.IntentForResult search = shadowOf(tree).getNextStartedActivityForResult();
		assertEquals(SearchController.class.getName(), search.intent.getComponent().getClassName());
		// The tree hands its root category, id "1", to the search screen as the root to search
		// from.
		assertEquals("1", ((CategoryObject) search.intent.getParcelableExtra("root-category")).getId());

		// The result is a path of category ids from the root downwards; following it must leave
		// the tree on Capacitors, with Passive components as its parent row.
		Intent result = new Intent().putStringArrayListExtra("navigate-to", new ArrayList<String>(Arrays.asList("20", "22")));
		shadowOf(tree).receiveResult(search.intent, Activity.RESULT_OK, result);
		assertEquals(Arrays.asList("Capacitors"), names(tree, Adapter.ItemType.CURRENT_CATEGORY));
		assertEquals(Arrays.asList("Passive components"), names(tree, Adapter.ItemType.PARENT_CATEGORY));
	}

	@Test
	public void moreListsItsScreensAndOpensTheContactPage() {
		IndexController more = Robolectric.buildActivity(IndexController.class).setup().get();
		// The More screen's adapter items are the row titles as strings, which the cast below
		// needs.
		ListAdapter list = more.getListAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add((String) list.getItem(i));
		}
		// Licenses, changelog and feedback are switched off in Features.etc
		List<String> expected = new ArrayList<String>();
		for (int title : new int[] { R.string.nav_news, R.string.nav_contact, R.string.nav_preferences, R.string.nav_terms_of_use, R.string.nav_cooperation_conditions }) {
			expected.add(more.getString(title));
		}
		assertEquals(expected, titles);

		// Position 4 is the fifth title, cooperation conditions, which starts an ACTION_VIEW for
		// the configured URL instead of an app screen.
		more.getListView().performItemClick(null, 4, 0);
		Intent coop = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, coop.getAction());
		assertEquals(AppConfiguration.getCooperationConditionUrl(), coop.getDataString());

		// Position 1 is the contact entry.
		more.getListView().performItemClick(null, 1, 0);
		assertContactPage(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void emptyViewOfAListScreenJoinsTheListsParent() {
		IndexController more = Robolectric.buildActivity(IndexController.class).setup().get();
		// The list's parent is read before setEmptyView so the test can check that the empty view
		// joins that same container and that the container stays visible.
		ViewGroup frame = (ViewGroup) more.getListView().getParent();
		View empty = more.setEmptyView(R.layout.notice);
		assertEquals(frame, empty.getParent());
		assertEquals(View.VISIBLE, frame.getVisibility());
	}

	@Test
	public void orderSummaryContactButtonOpensTheContactPage() {
		// The summary row of the checkout page, here in another of the app's activities.
		IndexController host = Robolectric.buildActivity(IndexController.class).setup().get();
		// The view is built directly inside a host activity; its contact button must start
		// ContactController from whatever activity holds it.
		OrderSummaryListItemView summary = new OrderSummaryListItemView(host);
		summary.findViewById(R.id.contact).performClick();
		assertContactPage(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void adBannerLinkOfTheNewsOpensTheAdPage() throws Exception {
		// Enabled before NewsController is built, so the setting is already in place when the
		// screen sets up its banner.
		App.getSettings().setMobileNetworking(true);
		NewsController news = Robolectric.buildActivity(NewsController.class).setup().get();
		WebView banner = (WebView) news.findViewById(R.id.ad_banner);
		String page = shadowOf(banner).getLastLoadedUrl();
		assertEquals(sServer.getFeedHost() + "en/Banner/index.html", page);
		// The banner page is fetched over HTTP and its first href is taken as the ad link; the
		// group stops at the closing quote, so href="x" yields x.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(link.find());
		String url = link.group(1);
		// The banner's WebViewClient must claim the link by returning true instead of letting the
		// WebView follow it, and start AdViewController in its place.
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, url));

		Intent next = shadowOf(news).getNextStartedActivity();
		assertEquals(AdViewController.class.getName(), next.getComponent().getClassName());
		AdViewController ad = Robolectric.buildActivity(AdViewController.class, next).setup().get();
		// The ad screen loads the very link that the banner held.
		assertEquals(url, shadowOf((WebView) ad.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "pl-rPL")
	public void countryDialogChecksTheDevicesCountry() {
		// The pl-rPL qualifier sets the device locale to Poland, so the dialog must check the PL
		// row.
		CountryAndCurrencySelectorActivity first = Robolectric.buildActivity(CountryAndCurrencySelectorActivity.class).setup().get();
		// The dialog is looked up by its tag "CountryDialog" once the selector activity has added
		// it.
		waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("CountryDialog") != null);
		ListView list = ((AlertDialog) ((CountryDialog) first.getSupportFragmentManager().findFragmentByTag("CountryDialog")).getDialog()).getListView();
		// getCheckedItemPosition gives a list position, and the item at that position is the
		// checked CountryObject.
		assertEquals("PL", ((CountryObject) list.getItemAtPosition(list.getCheckedItemPosition())).getCountryId());
	}

	@Test
	@Config(qualifiers = "en")
	public void countryDialogWithNoneCheckedSavesOnlyAfterATap() {
		CountryAndCurrencySelectorActivity first = Robolectric.buildActivity(CountryAndCurrencySelectorActivity.class).setup().get();
		waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("CountryDialog") != null);
		AlertDialog dialog = (AlertDialog) ((CountryDialog) first.getSupportFragmentManager().findFragmentByTag("CountryDialog")).getDialog();
		// Drains the main looper so the dialog has finished showing and its positive button state
		// is set.
		shadowOf(Looper.getMainLooper()).idle();
		Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Save stays disabled until a row is chosen.
		assertFalse(save.isEnabled());

		ListView list = dialog.getListView();
		// The PL row is found by scanning, since its position depends on the order of the list.
		for (int i = 0; i < list.getCount(); i++) {
			if ("PL".equals(((CountryObject) list.getItemAtPosition(i)).getCountryId())) {
				list.performItemClick(null, i, 0);
			}
		}
		assertTrue(save.isEnabled());
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The country reaches the settings only after the tap and the save.
		assertEquals("PL", App.getSettings().getCountry());
	}

	/**
	 * Checks the intent's target class, then builds the contact screen from the intent and checks
	 * its title and that it loads contact.html.
	 */
	private static void assertContactPage(Intent intent) {
		assertEquals(ContactController.class.getName(), intent.getComponent().getClassName());
		ContactController contact = Robolectric.buildActivity(ContactController.class, intent).setup().get();
		assertEquals(contact.getString(R.string.nav_contact), contact.getSupportActionBar().getTitle());
		assertEquals(Assets.getHelp("contact.html"), shadowOf((WebView) contact.findViewById(R.id.web)).getLastLoadedUrl());
	}

	/**
	 * Returns, in ascending order, the adapter positions whose view type is the given ItemType, or
	 * an empty list when no row matches.
	 */
	private static List<Integer> rows(TreeController tree, Adapter.ItemType type) {
		Adapter adapter = (Adapter) tree.getListAdapter();
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (type == adapter.getItemViewTypeAsEnum(i)) {
				rows.add(i);
			}
		}
		return rows;
	}

	/**
	 * Maps each row of the type to its category name, so it lists the same rows in the same order
	 * as rows; each item there must be a CategoryObject.
	 */
	private static List<String> names(TreeController tree, Adapter.ItemType type) {
		List<String> names = new ArrayList<String>();
		for (int row : rows(tree, type)) {
			names.add(((CategoryObject) tree.getListAdapter().getItem(row)).getName());
		}
		return names;
	}

	/** Taps the child category of that name. */
	private static void open(TreeController tree, String name) {
		// names and rows cover the same rows in the same order, so the index of the name in one is
		// the index of its position in the other.
		int row = rows(tree, Adapter.ItemType.CHILD_CATEGORY).get(names(tree, Adapter.ItemType.CHILD_CATEGORY).indexOf(name));
		tree.getListView().performItemClick(null, row, 0);
	}

	/**
	 * Searches depth-first for a TextView whose text equals the string exactly; the first match in
	 * child order wins, and null means no view matched.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the drawer row holding the view and returns the intent it started. */
	private static Intent click(Activity activity, View view) {
		// Walks up the parents until it reaches a view with a click listener, since the row rather
		// than its text takes the tap.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each started intent
		// is read once.
		return shadowOf(activity).getNextStartedActivity();
	}
}
