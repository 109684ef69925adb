package com.lordaren.android.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.util.ApiConnector;

import org.holoeverywhere.app.Activity;

/**
 * Base for plain controllers. Each one sits on the shared ControllerStack for its lifetime and
 * gets onCustomerDataChange when the anonymous-customer state flips.
 */
abstract public class BaseController extends Activity implements Controller {

	private static final String TAG = "Controller";
	private boolean mWasAnonymousCustomer;

	protected boolean isControllerWasPaused;
	protected ActionBar mActionBar;
	protected Activity mContext = this;
	protected FragmentManager mFragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ControllerStack controllerStack = ControllerStack.getInstance();
		controllerStack.push(BaseController.this);

		mActionBar = getSupportActionBar();
		mFragmentManager = getSupportFragmentManager();
		
		// Must run after push, so the stack already includes this controller when it is checked.
		if (!controllerStack.isLastController()) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Check current anonymous customer state
		mWasAnonymousCustomer = ApiConnector.getInstance(mContext).isAnonymousCustomer();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		isControllerWasPaused = false;

		// Check current anonymous customer state and call listener if changed
		boolean isAnonymousCustomer = ApiConnector.getInstance(mContext).isAnonymousCustomer();
		// Compared with the state seen at creation or at the last change, so a change made while
		// another screen was in front fires exactly one callback on return.
		if (isAnonymousCustomer != mWasAnonymousCustomer) {
			onCustomerDataChange();
			mWasAnonymousCustomer = isAnonymousCustomer;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the push in onCreate; every created controller must be popped exactly once.
		ControllerStack.getInstance().pop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isControllerWasPaused = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// On activities home button should finish current activity
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	protected void restartActivity() {
		Intent intent = getIntent();
		// Finished first, so an intent that reorders to front (the drawer's) starts a new instance
		// rather than bringing back this one.
		finish();
		startActivity(intent);
		// With no transition animation, the restart looks like an in-place refresh of the same
		// intent.
		overridePendingTransition(0, 0);
	}

}
