/*
 * Fetches the list of countries and lets the user pick one, storing its id and currency in the app
 * settings. onCreate starts LoaderTask, which shows a loading indicator, loads the list off the UI
 * thread, then shows CountryDialog if the activity is still alive. The dialog reports the choice
 * through onCountrySelected, which saves it and finishes with RESULT_OK.
 */
package com.lordaren.android.internal;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lordaren.android.App;
import com.lordaren.android.dialog.CountryDialog;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.CountryObject;

import java.util.ArrayList;
import java.util.Locale;

import org.holoeverywhere.app.Activity;

public class CountryAndCurrencySelectorActivity extends Activity
		implements CountryDialog.Callbacks {
	
	private static final String TAG = "Activity/CountryAndCurrencySelector";
	
	private Activity mContext;

	/**
	 * False from onPostResume until onDestroy sets it to true; LoaderTask reads it so it does not
	 * show a dialog on a destroyed activity.
	 */
	protected boolean isControllerWasDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.lockScreenOrientation(this);

		mContext = this;
		
		new LoaderTask().execute();
	}

	private void showCountrySelectorDialog(ArrayList<CountryObject> countryList) {

			// The default locale's country code, for example "DE", is passed to the dialog
			// together with the list.
			CountryDialog dialog = CountryDialog.newInstance(
					countryList, Locale.getDefault().getCountry());
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(dialog, "CountryDialog");
			// The task can finish after the activity state has been saved, and a plain commit
			// would then throw IllegalStateException.
			ft.commitAllowingStateLoss();
	}

	@Override
	public void onCountrySelected(DialogInterface dialog, CountryObject country) {

		// Set new country
		App.getSettings().setCountry(country.getCountryId());

		// Set currency
		App.getSettings().setCurrency(country.getCurrency());

		// Country and currency are both written before finishing, so the caller sees them together
		// when it receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		isControllerWasDestroyed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isControllerWasDestroyed = true;
	}
	
	private class LoaderTask extends AsyncTask<Void, Void, ArrayList<CountryObject>> {
		
		private LoadingIndicator mLoadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// onPreExecute runs on the UI thread, so the indicator is shown before the background
			// fetch starts.
			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}
		
		@Override
		protected ArrayList<CountryObject> doInBackground(Void... params) {
			return ApiConnector.getInstance(mContext).getCountryList();
		}
		
		@Override
		protected void onPostExecute(ArrayList<CountryObject> result) {
			super.onPostExecute(result);
			
			// When the result is null, no dialog appears. The activity then stays open with no way
			// to choose a country.
			if (!isControllerWasDestroyed && result != null) {
				showCountrySelectorDialog(result);
			}
			
			// Exceptions from dismiss are ignored, for example when the window has already gone
			// with the activity.
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
			}
		}
		
	}
}
