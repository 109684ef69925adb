/*
 * A ListActivity base for list screens. It registers each instance on the shared ControllerStack
 * while it is alive and shows the Up button unless it is the last controller. It records whether
 * the customer is anonymous and calls onCustomerDataChange when onResume sees that state has
 * changed. It also helps set the empty-list view and text.
 */
package com.lordaren.android.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.AppNavigator;
import com.lordaren.android.R;
import com.lordaren.android.util.ApiConnector;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ListActivity;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public abstract class BaseListController extends ListActivity implements Controller {

	private static final String TAG = "Controller";
	private boolean mWasAnonymousCustomer;

	/**
	 * False from onPostCreate until onDestroy sets it to true, so subclasses can skip UI work
	 * after destruction.
	 */
	protected boolean isControllerWasDestroyed;
	protected ActionBar mActionBar;
	protected Activity mContext = this;
	protected FragmentManager mFragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Navigator subclasses set their own layout after this returns, so the plain list layout
		// is only for the rest.
		if (!(this instanceof AppNavigator.NavigationController)) {
			System.out.println("ERROR, changing layout to R.layout.list");
			setContentView(R.layout.list);
		}

		mFragmentManager = getSupportFragmentManager();
		mActionBar = getSupportActionBar();

		ControllerStack controllerStack = ControllerStack.getInstance();
		// Every push here is matched by the pop in onDestroy, so the stack holds only live
		// controllers.
		controllerStack.push(this);

		// The Up arrow appears only when another controller sits beneath this one.
		if (!controllerStack.isLastController()) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Check current anonymous customer state
		mWasAnonymousCustomer = ApiConnector.getInstance(mContext).isAnonymousCustomer();
		
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		isControllerWasDestroyed = false;
		// Fast scrolling is turned on once the content view exists, so getListView finds the list.
		getListView().setFastScrollEnabled(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Check current anonymous customer state and call listener if changed
		boolean isAnonymousCustomer = ApiConnector.getInstance(mContext).isAnonymousCustomer();
		// Only a change since the last check triggers the callback, which then updates the stored
		// state. Going from anonymous to signed in calls it once.
		if (isAnonymousCustomer != mWasAnonymousCustomer) {
			onCustomerDataChange();
			mWasAnonymousCustomer = isAnonymousCustomer;
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set before teardown, so code running during destruction already sees the
		// activity as destroyed.
		isControllerWasDestroyed = true;
		ControllerStack.getInstance().pop();
		super.onDestroy();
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
		// The same intent starts a new instance before this one finishes, and the zero transitions
		// hide the swap.
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	protected View setEmptyView(int emptyViewRes) {
		ListView listView = getListView();
		
		// Inflated unattached (attaching would return the parent), then added to the parent.
		View emptyView = getLayoutInflater().inflate(emptyViewRes,
				(ViewGroup) listView.getParent(), false);
		((ViewGroup) listView.getParent()).addView(emptyView);
		// With the android.R.id.empty id and GONE to start, the ListView switches it to visible
		// only while the adapter is empty.
		emptyView.setId(android.R.id.empty);
		emptyView.setVisibility(View.GONE);

		listView.setEmptyView(emptyView);

		return emptyView;
	}

	protected void setEmptyText(int resId) {
		// The empty_text view is looked up across the whole activity, so this works only after a
		// layout with that id is present. Without it, nothing happens.
		TextView emptyListTextView = (TextView) findViewById(R.id.empty_text);
		if (emptyListTextView != null) {
			emptyListTextView.setText(resId);
			emptyListTextView.setVisibility(View.VISIBLE);
		}
	}

}
