/*
 * Inflates each listed layout through a themed inflater inside a Robolectric-built host activity,
 * then checks every named view exists and is an instance of the class its spec gives. Each LAYOUTS
 * row goes to getIdentifier, then inflate, then check, which parses the space-separated "id:class"
 * string, expands the class prefixes and asserts. The two navigation layouts are checked
 * afterwards on a real IndexController. That check must remove the menu fragment before the
 * content view is replaced by the ad-banner layout.
 */
package com.lordaren.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lordaren.android.module.etc.IndexController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Inflates every layout the code uses and checks each id it looks up has the class it is cast to.
 * The table names the classes in short: H. HoloEverywhere widget, V. app view, W. app widget, A. android.widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** layout, then "id:class" pairs; "=" is the root, "@" a framework id, no class any View. */
	private static final String[][] LAYOUTS = {
		{"layout_splash"},
		{"controller_auth_layout", "auth_username:H.EditText auth_password:H.EditText auth_autologout:H.CheckBox error:H.TextView auth_tme_link:H.TextView auth_submit:H.Button"},
		{"list", "@list:H.ListView empty_text:H.TextView @empty"},
		{"controller_order", "step_title:H.TextView step_subtitle:H.TextView step_prev:A.ImageButton step_next:A.ImageButton _view_pager:android.support.v4.view.ViewPager"},
		{"controller_order_metadata", "clear:A.ImageButton order_meta_customer_order_number:H.EditText section_order_customer_order_number order_meta_ordering_person:V.AddressListItemView"
			+ " order_meta_invoice_payer:H.Spinner section_order_invoice_payer order_meta_invoice_receiver:H.Spinner section_order_invoice_receiver order_meta_delivery_address:H.Spinner"
			+ " section_order_shipping_address order_meta_delivery_date:H.Button section_order_meta_delivery_date order_meta_delivery_method:H.Spinner section_order_meta_delivery_method"
			+ " order_meta_payment_method:H.Spinner section_order_meta_payment_method"},
		{"controller_order_checkout", "email:H.EditText lock_credit_control:W.Warning lock_shipping:W.Warning own_shipping:W.Warning estimated_date_of_order_dispatch:H.TextView"
			+ " checkout:A.Button info_payment_instructions:W.Note summary:V.OrderSummaryListItemView"},
		{"controller_parking_form", "parking_directory_name:H.EditText parking_directory_description:H.EditText parking_access_level_shared:H.Switch parking_shared_with_link:H.Switch"
			+ " parking_shared_link:H.TextView submit:H.Button"},
		{"controller_product_layout", "thumb:A.ImageView action_expand product_description:H.TextView product_customer_symbol_row product_customer_symbol:H.TextView product_symbol:H.TextView"
			+ " product_original_symbol:H.TextView product_category:H.TextView product_producer:H.TextView product_minimal_amount:H.TextView product_multiply:H.TextView"
			+ " product_promo:A.ImageView product_status:V.ProductStatusView _product_status:V.ProductStatusView check_product_delivery_time:H.Button order_delivery_plan order_info options"
			+ " show_product_attachments:H.Button show_product_parameters:H.Button product_prices_type:H.TextView product_prices:A.TableLayout product_stock:H.TextView extended_info"
			+ " show_product_details_title show_product_details"},
		{"controller_product_from_catalogue", "amount:H.EditText product_unit:H.TextView current_order_number:H.Button add_to_order:H.Button add_to_parking:H.Button"},
		{"controller_product_from_order", "quantity:H.EditText product_unit:H.TextView add_to_parking:H.Button action_save:H.Button"},
		{"controller_product_from_parking", "quantity:H.EditText product_unit:H.TextView action_save:H.Button add_to_order:H.Button current_order_number:H.Button"},
		{"controller_product_from_order_info", "product_amount:H.TextView product_net_price:H.TextView order_net_line_value:H.TextView order_item_weight:H.TextView order_weight:H.TextView"},
		{"controller_product_from_order_delivery_plan", "delivery_plan:H.TextView"},
		{"controller_rss_item_layout", "rss:V.RssItemView"},
		{"layout_profile", "profile_user:H.TextView profile_email:H.TextView webView1:android.webkit.WebView"},
		{"webview", "web:android.webkit.WebView"},
		{"layout_menu", "app_navigator_scroll_container:W.ScrollViewWithStickyLabels app_navigator:A.LinearLayout label:W.Label label_rooted:H.TextView"},
		{"layout_menu_item", "textView1:H.TextView"},
		{"list_rss_item_with_image", "title:A.TextView pubDate:A.TextView description:A.TextView thumbnail:A.ImageView"},
		{"listitem_2lines", "=:H.LinearLayout text1:H.TextView text2:H.TextView"},
		{"listitem_header_and_desc", "text_header:H.TextView text_1line:H.TextView"},
		{"listitem_loading_products", "listitem_loading_text:H.TextView"},
		{"notice", "=:H.TextView"},
		{"toast", "@text1:H.TextView"},
		{"toast_error", "@text1:H.TextView"},
		{"simple_list_item_single_choice", "@text1:A.CheckedTextView"},
		{"view_listitem_address", "@text1:H.CheckedTextView"},
		{"view_listitem_category_main", "thumb:A.ImageView category_name:H.TextView products_in_category:H.TextView"},
		{"view_listitem_category_parent", "category_name:H.TextView products_in_category:H.TextView"},
		{"view_listitem_category_current", "category_name:H.TextView products_in_category:H.TextView"},
		{"view_listitem_category_child", "thumb:A.ImageView category_name:H.TextView products_in_category:H.TextView"},
		{"view_listitem_order", "order_customer_order_number:H.TextView order_number:H.TextView order_value_net:H.TextView order_value_gross:H.TextView order_note:H.TextView order_line_count:H.TextView"},
		{"view_listitem_order_header", "icon:A.ImageView value:A.TextView description:A.TextView editable:A.ImageView"},
		{"view_listitem_order_item", "product:V.ProductListItemView order_item_quantity:H.TextView order_item_inline_quantity:H.TextView order_item_price:H.TextView order_line_value:H.TextView"
			+ " order_line_weight:H.TextView order_item_pos:H.TextView order_line_completeness:H.TextView order_line_not_enough:H.TextView"},
		{"view_listitem_order_summary", "label_net:H.TextView label_gross:H.TextView order_summary_lines:H.TextView order_summary_weight:H.TextView order_summary_net_delivery_cost:H.TextView"
			+ " order_summary_gross_delivery_cost:H.TextView delivery_cost_will_be_added order_summary_net_lines_value:H.TextView order_summary_gross_lines_value:H.TextView"
			+ " order_summary_net_order_value:H.TextView order_summary_gross_order_value:H.TextView contact:A.Button"},
		{"view_listitem_parking_directory", "thumb:A.ImageView thumb_badge:A.ImageView directory_name:H.TextView directory_description:H.TextView directory_public_url:H.TextView products_in_directory:H.TextView"},
		{"view_listitem_parking_product", "product:V.ProductListItemView quantity:H.TextView"},
		{"view_listitem_product", "thumb:A.ImageView product_customer_symbol:H.TextView product_symbol:H.TextView product_description:H.TextView producer:H.TextView"
			+ " product_promo:A.ImageView product_status:V.ProductStatusView"},
		{"view_listitem_product_checkdeliverytime_form", "check:H.Button amount:H.EditText product_unit:H.TextView"},
		{"view_listitem_product_checkdeliverytime_delivery", "icon:A.ImageView delivery_amount:H.TextView delivery_time:H.TextView delivery_annotation:H.TextView contact_phone:H.TextView contact_email:H.TextView"},
		{"view_rss_item", "content:android.webkit.WebView"},
		{"widget_filterview", "filter:H.EditText"},
		{"widget_searchview", "search:H.AutoCompleteTextView submit:A.ImageButton"},
		{"widget_note", "note_title:H.TextView note_content:H.TextView"},
		{"widget_warning", "note_title:H.TextView note_content:H.TextView"},
	};

	/** The two drawer layouts need a NavigationController host for their AppNavigator fragment. */
	private static final String NAV_IDS = "drawer_layout:android.support.v4.widget.DrawerLayout left_drawer @list:H.ListView";

	@Test
	public void everyLayoutInflatesWithTheClassesTheCodeCastsTo() throws Exception {
		// setup() takes the activity through create, start and resume. The activity serves only as
		// the Context and the parent of every inflation.
		Activity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		// Wrapping the host in R.style.AppTheme makes the attributes the layouts take from the
		// theme resolve against the app's theme rather than the host's own.
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(host, R.style.AppTheme));
		// Each row holds a layout name and, when there are views to check, one spec string.
		for (String[] layout : LAYOUTS) {
			// getIdentifier returns 0 for an unknown name, and inflating id 0 throws
			// Resources.NotFoundException, so a misspelled layout fails the test here.
			int id = host.getResources().getIdentifier(layout[0], "layout", "com.lordaren.android");
			// With attachToRoot true, inflate returns the fresh FrameLayout parent, not the
			// layout's own root. That is why "=" in check takes child 0. The parent also gives the
			// root its layout params.
			View root = inflater.inflate(id, new android.widget.FrameLayout(host), true);
			// A row with only a name, such as layout_splash, passes "" and so is tested for
			// inflation alone.
			check(layout[0], root, layout.length > 1 ? layout[1] : "");
		}

		// A real navigator screen sets nav_controller_list; the ad-banner layout then replaces it.
		IndexController nav = Robolectric.buildActivity(IndexController.class).setup().get();
		// android.R.id.content is the frame that setContentView fills. The same view is searched
		// again after the layout is swapped.
		View content = nav.findViewById(android.R.id.content);
		// Entries without a class, such as content_frame and frame_menu, need only be present.
		check("nav_controller_list", content, NAV_IDS + " content_frame empty_text:H.TextView frame_menu");
		// app_navigator is not in the spec, so only its presence is asserted, through the activity
		// rather than the content frame.
		assertNotNull(nav.findViewById(R.id.app_navigator));
		// Uses the support fragment manager, which owns the fragment sitting in frame_menu.
		FragmentManager fm = nav.getSupportFragmentManager();
		// frame_menu is not in the ad-banner spec, so the fragment held in it is removed before
		// the content view is replaced.
		fm.beginTransaction().remove(fm.findFragmentById(R.id.frame_menu)).commit();
		// commit() only queues the transaction. executePendingTransactions runs it now, so the
		// removal is finished before setContentView.
		fm.executePendingTransactions();
		// Replaces the content frame's children with the ad-banner layout on the same activity.
		nav.setContentView(R.layout.nav_controller_list_with_ad_banner);
		// Same drawer ids as before, but the list now sits in content_frame_list instead of
		// content_frame, empty_text and frame_menu.
		check("nav_controller_list_with_ad_banner", content, NAV_IDS + " content_frame_list");
		// The navigator view must be found again after the swap, so the new layout has to supply
		// it too.
		assertNotNull(nav.findViewById(R.id.app_navigator));
	}

	private static void check(String layout, View root, String ids) throws ClassNotFoundException {
		// Ids are resolved through the root's own Resources, so they match the context the views
		// were inflated in.
		Resources res = root.getResources();
		// Splitting on single spaces makes the spec order irrelevant. Each token is checked on its
		// own.
		for (String pair : ids.split(" ")) {
			// "".split(" ") yields one empty token, and doubled spaces yield more. Both are
			// skipped here, so a layout with no spec checks nothing.
			if (pair.isEmpty()) continue;
			// p has one element when no class is given. Then only the view's presence is asserted.
			String[] p = pair.split(":");
			// "=" means the layout's own root, child 0 of the parent passed to inflate. "@" strips
			// the sign and looks the id up in the "android" package. Any other name is looked up
			// in the app's package.
			View v = p[0].equals("=") ? ((ViewGroup) root).getChildAt(0) : root.findViewById(p[0].startsWith("@")
					? res.getIdentifier(p[0].substring(1), "id", "android") : res.getIdentifier(p[0], "id", "com.lordaren.android"));
			// The message names the layout and the raw id token, so a missing view shows where it
			// was expected.
			assertNotNull(layout + ": no " + p[0], v);
			// Only tokens with a class part get the instance check.
			if (p.length > 1) {
				// Each pattern is anchored with ^, so only a leading prefix expands. A name
				// without one, such as "android.webkit.WebView", passes unchanged. For example,
				// "W.Note" becomes com.lordaren.android.widget.Note.
				String cls = p[1].replaceFirst("^H\\.", "org.holoeverywhere.widget.").replaceFirst("^V\\.", "com.lordaren.android.view.")
						.replaceFirst("^W\\.", "com.lordaren.android.widget.").replaceFirst("^A\\.", "android.widget.");
				// Class.forName throws ClassNotFoundException for a name that does not exist,
				// which the method declares. isInstance also accepts subclasses, so a subclass of
				// the named class passes.
				assertTrue(layout + ": " + p[0] + " is " + v.getClass().getName() + ", not " + cls, Class.forName(cls).isInstance(v));
			}
		}
	}
}
