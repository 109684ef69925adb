/*
 * Holds the static list of navigation entries and a lazily created singleton that counts open
 * controllers, so callers can ask whether only one remains. push and pop change only the count;
 * the controller passed to push is not stored. Calls are meant to come in matching pairs.
 */
package com.lordaren.android.module;

import com.lordaren.android.AppNavigator;
import com.lordaren.android.R;
import com.lordaren.android.module.catalogue.TreeController;
import com.lordaren.android.module.etc.IndexController;
import com.lordaren.android.module.order.OpenOrderListController;
import com.lordaren.android.module.parking.ListController;
import com.lordaren.android.module.profile.CustomerController;
import com.lordaren.android.module.rss.NewsController;

import java.util.ArrayList;

public final class ControllerStack {
	/**
	 * Entries are added in the static block below in display order; the last argument is true for
	 * the five main entries and false for the news entry.
	 */
	public static ArrayList<AppNavigator.NavigationController.Item> NAVIGATOR = new ArrayList<AppNavigator.NavigationController.Item>();
	
	static {
		NAVIGATOR.add(new AppNavigator.NavigationController.Item(TreeController.class,     R.string.nav_catalogue, R.drawable.ic_nav_catalogue, true));
		NAVIGATOR.add(new AppNavigator.NavigationController.Item(OpenOrderListController.class,     R.string.nav_orders,    R.drawable.ic_nav_orders,    true));
		NAVIGATOR.add(new AppNavigator.NavigationController.Item(ListController.class,    R.string.nav_parking,   R.drawable.ic_nav_parking,   true));
		NAVIGATOR.add(new AppNavigator.NavigationController.Item(CustomerController.class,  R.string.nav_profile,   R.drawable.ic_nav_profile,   true));
		NAVIGATOR.add(new AppNavigator.NavigationController.Item(IndexController.class, R.string.nav_more,    R.drawable.ic_nav_more,      true));
		
		NAVIGATOR.add(new AppNavigator.NavigationController.Item(NewsController.class, R.string.nav_news,    R.drawable.ic_nav_more,      false));
	} 
	
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static ControllerStack INSTANCE = null;
	private int mSize = 0;
	
	public static ControllerStack getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ControllerStack();
		}
		return INSTANCE;
	}
	
	public void push(Controller controller) {
		mSize++;
	}
	
	public void pop() {
		mSize--;
	}
	
	public boolean isLastController() {
		// True at one or fewer, which also covers zero or a negative count after more pops than
		// pushes.
		return mSize <= 1;
	}
	
	public String toString() {
		return "ControllerStack( size=" + mSize + " )";
	}
}
