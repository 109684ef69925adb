/*
 * Builds the navigation menu from the item list supplied by its host activity, which must
 * implement NavigationController. onAttach fetches the list. onCreateView inflates a row per item,
 * adds the visible ones and highlights the row matching the host's current controller class. A
 * click passes the tapped item's controller class back through onNavigateTo. Each row stores its
 * Item as the tag of its text view, which is how onClick recovers it.
 */
package com.lordaren.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.android.module.BaseControllerWithNavigator;
import com.lordaren.android.module.BaseListControllerWithNavigator;
import com.lordaren.android.module.Controller;
import com.lordaren.android.widget.Label;
import com.lordaren.android.widget.ScrollViewWithStickyLabels;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class AppNavigator extends Fragment implements View.OnClickListener {

	private static final String TAG = "Fragment/AppNavigator";

	public static AppNavigator newInstance() {
		return new AppNavigator();
	}

	protected ViewGroup mNavView;
	protected NavigationController mNavController;
	/**
	 * Replaced in onAttach by the host's list; the empty list only serves before attach.
	 */
	protected ArrayList<NavigationController.Item> mNavItems = new ArrayList<NavigationController.Item>();

	public AppNavigator() {
		super();
	}

	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails fast with a message naming the host when the activity lacks the interface.
			mNavController = (NavigationController) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NavigationController");
		}

		mNavItems = mNavController.getNavigationList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.layout_menu, container, false);

		// Get parent container for navigation items
		mNavView = (ViewGroup) layout.findViewById(R.id.app_navigator);

		// Setup label in scroll view
		ScrollViewWithStickyLabels navContainer = (ScrollViewWithStickyLabels) layout.findViewById(R.id.app_navigator_scroll_container);
		Label storeLabel = (Label) layout.findViewById(R.id.label);
		navContainer.setFixedLabel(storeLabel);

		TextView labelDisclaimer = (TextView) layout.findViewById(R.id.label_rooted);
		labelDisclaimer.setVisibility(TextView.GONE);

		// Get currently selected navigation item
		final Class<? extends Controller> selected = mNavController.getSelectedNavigationItem();

		// Foreach navigation item...
		View selectedItemView = null;
		View itemView;
		TextView tv;
		Drawable img;

		for (NavigationController.Item item : mNavItems) {
			// Every item gets a row, but only visible items are filled in, made clickable and
			// added. A hidden item's row can still be picked as the selected one below, and its
			// icon still goes to the action bar.
			itemView = inflater.inflate(R.layout.layout_menu_item, mNavView, false);

			if (item.isVisibleInNavigator()) {
				// Setup view
				tv = (TextView) itemView.findViewById(R.id.textView1);
				tv.setText(item.getTitleRes());
				tv.setTag(item);
				tv.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.PaddingHalf));

				img = getResources().getDrawable(item.getIconRes());
				tv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

				// Setup listener
				itemView.setClickable(true);
				itemView.setOnClickListener(this);

				// Add to parent view
				mNavView.addView(itemView);
			}

			// Mark current selected item
			if (selected.equals(item.getController())) {
				selectedItemView = itemView;
				getSupportActionBar().setIcon(item.getIconRes());
			}
		}
		// Highlighting happens only for the two navigator base controllers, and then a row must
		// have matched the selected class.
		if (mNavController instanceof BaseControllerWithNavigator || mNavController instanceof BaseListControllerWithNavigator) {
			selectedItemView.setSelected(true);
			selectedItemView.setBackgroundColor(getResources().getColor(R.color.holo_blue_light));
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Searches the clicked row for its text view to read the Item stored as its tag.
		NavigationController.Item item = (NavigationController.Item) v.findViewById(R.id.textView1).getTag();
		mNavController.onNavigateTo(item.getController());
	}

	/**
	 * Contract for the hosting activity: supply the items, report which controller class is
	 * current, and handle navigation to a chosen class.
	 */
	public interface NavigationController {
		public ArrayList<Item> getNavigationList();
		public Class<? extends Controller> getSelectedNavigationItem();

		public void onNavigateTo(Class<? extends Controller> controller);

		static class Item {
			private Class<? extends Controller> mControllerClass;
			private int mTitleRes;
			private int mIconRes;
			private boolean isVisibleInNavigator = true;

			public Item(Class<? extends Controller> controllerClass, int titleRes, int iconRes, boolean isVisibleInNavigator) {
				mControllerClass = controllerClass;
				mTitleRes = titleRes;
				mIconRes = iconRes;
				this.isVisibleInNavigator = isVisibleInNavigator;
			}

			public Class<? extends Controller> getController() {
				return mControllerClass;
			}

			public int getTitleRes() {
				return mTitleRes;
			}

			public int getIconRes() {
				return mIconRes;
			}

			public boolean isVisibleInNavigator() {
				return isVisibleInNavigator;
			}

			/**
			 * Equal to another Item with the same controller class, or directly to a Class object
			 * equal to that controller class. Anything else, including null, is unequal.
			 */
			@Override
			public boolean equals(Object o) {
				Object other = o instanceof Item ? ((Item)o).getController() : o;
				return other instanceof Class
						? getController().equals(other)
						: false;
			}
		}
	}
}
