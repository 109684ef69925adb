/*
 * Preference screen for a logged-in customer whose customer entry is titled with the stored login
 * name. setupView starts LoadCustomerDataTask, which shows a loading indicator, fetches customer
 * data off the UI thread and then dismisses the indicator. It sets the title straight away without
 * waiting for the task.
 */
package com.lordaren.android.module.profile;

import android.os.AsyncTask;
import android.os.Bundle;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.util.ApiConnector;

import eu.lordaren.api.response.object.CustomerObject;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceFragment;

public class CustomerPreferencesFragment extends PreferenceFragment {

    private CustomerController mContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setupView, because execute runs onPreExecute synchronously and that
        // builds the indicator from mContext.
        mContext = (CustomerController) getSupportActivity();
        // The preferences must be loaded before setupView looks up pref_customer.
        addPreferencesFromResource(R.xml.pref_customer);
        setupView();
    }

    private void setupView() {
        // The customer data loads in the background, under the loading indicator; the title is
        // set at once.
        new LoadCustomerDataTask().execute();
        Preference pref;
        pref = findPreference(R.id.pref_customer);
        pref.setTitle(App.getSettings().getCustomerLogin());

    }

    private class LoadCustomerDataTask extends
            AsyncTask<Void, Void, CustomerObject> {

        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected CustomerObject doInBackground(Void... v) {
            // Runs on a background thread; the UI thread continues meanwhile.
            return ApiConnector.getInstance(mContext).getCustomerData();
        }

        @Override
        protected void onPostExecute(CustomerObject result) {
            super.onPostExecute(result);
            // Any exception thrown while dismissing is caught and ignored.
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

};
