package com.lordaren.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.lordaren.android.internal.CountryAndCurrencySelectorActivity;
import com.lordaren.android.internal.TermsOfUseActivity;
import com.lordaren.android.module.catalogue.CategoryStack;
import com.lordaren.android.module.catalogue.CategoryTreeLoaderTask;
import com.lordaren.android.module.rss.NewsController;
import com.lordaren.android.util.ApiConnector;

import org.holoeverywhere.app.Activity;

/**
 * Controller that checks App settings and displays the {@link TermsOfUseActivity}
 * and / or {@link CountryAndCurrencySelectorActivity} if necessary.
 * Starts loading of the category tree.
 * Starts {@link NewsController} once everything is finished.
 * 
 */
public class SplashScreen extends Activity {
	private static final String TAG = "Activity/SplashScreen";
	
	/**
	 * Request codes for startActivityForResult. Only STEP_TERMS is checked in onActivityResult.
	 */
	private static final int STEP_TERMS = 1;
	private static final int STEP_COUNTRY = 2;
	
	private Activity mContext;
	/** The load started once; a return to the screen while it runs starts no second one. */
	private InitAppTask mInitAppTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.layout_splash);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Declining the terms ends the app. A result from the country step is ignored, and
		// onPostResume checks the settings again instead.
		if (STEP_TERMS == requestCode) {
			if (resultCode == Activity.RESULT_CANCELED)
				finish();
		}
	}
	
	@Override
	protected void onPostResume() {
		// Runs each time the Activity returns to the front, including after each sub-Activity
		// closes. The checks therefore repeat in order: terms, then country and currency, then
		// data loading, which starts only once.
		super.onPostResume();
		// stop init if finishing
		if (isFinishing()) return;
		// retrieve current settings
		AppSettings settings = App.getSettings();
		Intent intent;
		// first check if terms have been accepted
		if (!settings.hasAcceptedTermsOfUse()) {
			intent = new Intent(mContext, TermsOfUseActivity.class);
			startActivityForResult(intent, STEP_TERMS);
		} else if (!settings.hasCountry() || !settings.hasCurrency()) {
			intent = new Intent(mContext, CountryAndCurrencySelectorActivity.class);
			startActivityForResult(intent, STEP_COUNTRY);
		} else if (mInitAppTask == null) {
			// background task to load categories and customer data
			mInitAppTask = new InitAppTask();
			mInitAppTask.execute();
		}
	}
	
	/**
	 * Internal convenience method for starting the {@link NewsController} Activity.
	 * Fades out
	 */
	private void startMainController(CategoryStack stack) {
		// Called from the background thread of InitAppTask. The stack argument is not forwarded to
		// the Intent.
		Intent intent = new Intent(getApplicationContext(), NewsController.class);
		startActivity(intent);
		// Must follow startActivity to replace that start's default animation with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}
	
	/**
	 * AsyncTask implementation to load the required
	 * data before the rest of the app can be started.
	 * Makes sure something is on screen for the loading.
	 *
	 */
	private class InitAppTask extends AsyncTask<Void, Void, Void> {

		private CategoryStack mCategoryStack;
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected Void doInBackground(Void... params) {
			// Load the category tree and wait for it
			try {
				mCategoryStack = new CategoryStack(null);
				CategoryTreeLoaderTask loader = 
						new CategoryTreeLoaderTask(SplashScreen.this.mContext, mCategoryStack, false);
				// Since Honeycomb, plain execute() is serial. This task already holds that queue,
				// so the loader would wait behind it and get() below would never return. A thread
				// pool avoids this.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				} else {
					loader.execute();
				}
				// Blocks until the category tree is loaded. Failures are only logged, and startup
				// continues with whatever the stack holds.
				loader.get();
			} catch (Exception e) { e.printStackTrace(); }
			// load address/payment data
			// don't do this if we don't even have a consumer yet
			ApiConnector connect = ApiConnector.getInstance(SplashScreen.this.mContext);
			// Anonymous customers have no address or payment data to fetch.
			if (!connect.isAnonymousCustomer()) {
				connect.getCustomerAddressData();
				connect.getCustomerDeliveryAndPaymentData();
			}
			// just make sure it's not an empty stack, in which case we discard it.
			if (mCategoryStack.size() == 0) mCategoryStack = null;
			// start the main controller
			startMainController(mCategoryStack);
			return null;
		}
	}
}
