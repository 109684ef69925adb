/*
 * Adds a left navigation drawer to BaseListController, in the same way as the non-list navigator
 * base. onCreate calls setupNavigator, which sets the nav_controller_list layout and then sets up
 * the action bar, the drawer and its toggle, and the title. Subclasses can override these
 * protected steps. onPostCreate and onConfigurationChanged size the drawer and sync the toggle.
 * The home button and Back open or close the drawer, and onNavigateTo starts the chosen
 * controller.
 */
package com.lordaren.android.module;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.AppNavigator;
import com.lordaren.android.R;

import java.util.ArrayList;

public abstract class BaseListControllerWithNavigator extends BaseListController
		implements AppNavigator.NavigationController {

	private static final String TAG = "Controller";

	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupNavigator();
	}
	
	/**
	 * The layout must be in place before the inner elements, which look up drawer_layout with
	 * findViewById.
	 */
	protected void setupNavigator() {
		setContentView(R.layout.nav_controller_list);
		setupNavigatorInnerElements();
	}

	protected void setupNavigatorInnerElements() {
		// The action bar comes first, then the drawer, then the title. Overrides must still create
		// mDrawerToggle, because onPostCreate and onConfigurationChanged use it without a null
		// check.
		setupActionBar();
		setupDrawerLayout();
		setupNavigatorTitle();
	}

	private void setupDrawerLayout() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// mDrawerLayout is assigned just above because the toggle takes it as a constructor
		// argument.
		mDrawerToggle = getActionBarDrawerToggle();
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	private ActionBarDrawerToggle getActionBarDrawerToggle() {
		// The icon and both accessibility strings come from fixed resources. The no-op overrides
		// keep only the toggle's own icon handling.
		return new ActionBarDrawerToggle(
		/* host Activity */
		BaseListControllerWithNavigator.this,
		/* DrawerLayout object */
		mDrawerLayout,
		/* drawable for nav drawer icon */
		R.drawable.ic_drawer,
		/* accessibility string describing nav drawer */
		R.string.app_name,
		/* accessibility string describing slide menu */
		R.string.app_name) {
			public void onDrawerClosed(View view) {
				// NOP
			}

			public void onDrawerOpened(View drawerView) {
				// NOP
			}
		};
	}

	private void setupActionBar() {
		// Both are enabled on every navigator screen, even the last controller, because the home
		// button opens the drawer here.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
	}

	private void setupNavigatorTitle() {
		// Find active navigation item
		for (AppNavigator.NavigationController.Item navItem : ControllerStack.NAVIGATOR) {
			// The first navigator item that equals this class gives the title. With no match, the
			// title stays unchanged.
			if (navItem.equals(getClass())) {
				setTitle(navItem.getTitleRes());
				break;
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		setupSlidingMenuWidth();
		
		// This is done after restoration so the drawer icon matches the restored open or closed
		// state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The width is recomputed because the screen width may differ after a configuration
		// change.
		setupSlidingMenuWidth();
		
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home toggles the drawer. The Up-to-finish handling in BaseListController is not
			// reached for this item.
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void setupSlidingMenuWidth() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		int screenWidth;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, metrics);

		View shadeFragment = mDrawerLayout.findViewById(R.id.left_drawer);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) shadeFragment.getLayoutParams();
		// This is 80% of the screen width, capped at 320dp. A 720px screen at density 2.0 gives
		// min(640, 576) = 576px.
		params.width = Math.min(maxWidth, (int) (screenWidth * 0.8));
		shadeFragment.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the first Back press, and a second press goes to the normal
		// activity handling.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Class<? extends BaseListControllerWithNavigator> getSelectedNavigationItem() {
		return this.getClass();
	}

	@Override
	public ArrayList<com.lordaren.android.AppNavigator.NavigationController.Item> getNavigationList() {
		return ControllerStack.NAVIGATOR;
	}

	@Override
	public void onNavigateTo(Class<? extends Controller> controller) {
		// Choosing the current class starts nothing and only closes the drawer.
		boolean isCurrentActivity = this.getClass().equals(controller);

		// Start the selected controller unless it is the current one
		if (!isCurrentActivity) {
			// Start controller
			Intent i = new Intent(getApplicationContext(), controller);
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// creating a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		} 
		
		// Close drawer
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		}
	}
	
}
