/*
 * An activity base that adds a left navigation drawer to BaseController. onCreate sets the
 * nav_controller_list layout, enables the home button and ties an ActionBarDrawerToggle to the
 * DrawerLayout. It then takes the title from the navigator item that matches this class.
 * onPostCreate and onConfigurationChanged size the drawer and keep the toggle in sync. The home
 * button and Back open or close the drawer. onNavigateTo starts another controller, or only closes
 * the drawer when the current one is picked.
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
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.AppNavigator;
import com.lordaren.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

abstract public class BaseControllerWithNavigator extends BaseController
		implements AppNavigator.NavigationController {

	private static final String TAG = "Controller";
	public static final int FRAME_MENU = R.id.frame_menu;

	private AppNavigator mAppNavigator;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nav_controller_list);
		// This is enabled regardless of stack depth because here the home button opens the drawer
		// instead of going back.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle drives the action bar's drawer icon. Both callbacks below do nothing, so only
		// the base toggle behaviour applies.
		mDrawerToggle = new ActionBarDrawerToggle(
		/* host Activity */
		BaseControllerWithNavigator.this,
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

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// As the drawer listener, the toggle follows drawer slides and keeps the icon in step with
		// the open or closed state.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Find active navigation item
		for (AppNavigator.NavigationController.Item navItem : ControllerStack.NAVIGATOR) {
			// The first matching item sets the title and the loop stops. If nothing matches, the
			// title is left as it was.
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
		
		// This runs after restoration, so the icon shows the restored drawer state instead of the
		// default.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The screen width can change with the configuration, so the drawer width is worked out
		// again.
		setupSlidingMenuWidth();
		
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This replaces BaseController's home behaviour, which finishes the activity, with a
			// drawer toggle.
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

		// Display.getSize needs API 13. Older devices fall back to getWidth, and @TargetApi quiets
		// lint for the guarded call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		// This is 320dp in pixels: 320 times the density, so 960px at density 3.0.
		int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, metrics);

		View shadeFragment = mDrawerLayout.findViewById(R.id.left_drawer);
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) shadeFragment.getLayoutParams();
		// The drawer is 80% of the screen, capped at 320dp. At 1080px wide and density 3.0, 864 is
		// under 960, so the width is 864. At 2560px wide and density 2.0, the cap of 640 applies
		// instead of 2048.
		params.width = Math.min(maxWidth, (int) (screenWidth * 0.8));
		shadeFragment.setLayoutParams(params);
	}

	@SuppressWarnings("unused")
	private static String getKeyName(int keycode) {
		String name = "";
		Field[] fields = KeyEvent.class.getFields();
		for (Field field : fields) {
			if (field.getName().startsWith("KEYCODE_")) {
				try {
					if (field.getInt(KeyEvent.class) == keycode) {
						name = field.getName();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return name;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Class<? extends BaseControllerWithNavigator> getSelectedNavigationItem() {
		// The runtime subclass is returned, so the navigator highlights the entry for the concrete
		// controller.
		return this.getClass();
	}

	@Override
	public ArrayList<com.lordaren.android.AppNavigator.NavigationController.Item> getNavigationList() {
		return ControllerStack.NAVIGATOR;
	}

	@Override
	public void onNavigateTo(Class<? extends Controller> controller) {

		// Picking the current controller starts nothing, and the drawer still closes.
		boolean isCurrentActivity = this.getClass().equals(controller);

		// Start the selected controller unless it is the current one
		if (!isCurrentActivity) {
			// Start controller
			Intent i = new Intent(getApplicationContext(), controller);
			// REORDER_TO_FRONT brings an existing instance of that controller forward instead of
			// creating a second one.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
		
		// Close drawer
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		}
	}

}
