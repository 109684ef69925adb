/*
 * Shows the application preferences for country and currency, filled from a country list fetched
 * over the network. onCreate loads the preference layout and starts LoaderTask. The task shows a
 * loading indicator, fetches the countries on a background thread, then stores them in
 * mCountryList and calls setupView on the UI thread. setupView fills the country choices and
 * passes the selected country to updateCurrencyView, which fills the currency choices from that
 * country. Each change listener writes the new choice to the shared AppSettings and shows it as
 * the preference title.
 */
package com.lordaren.android.module.profile;

import android.os.AsyncTask;
import android.os.Bundle;

import com.lordaren.android.App;
import com.lordaren.android.AppSettings;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.widget.ListPreference;

import eu.lordaren.api.response.object.CountryObject;

import java.util.ArrayList;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceFragment;

public class AppPreferencesFragment extends PreferenceFragment {

    /**
     * The hosting activity, cast to CustomerController, so this fragment throws a
     * ClassCastException in any other activity. LoaderTask builds its indicator and connector from
     * it.
     */
    private CustomerController mContext;
    private AppSettings mSettings;
    /**
     * Set only in LoaderTask.onPostExecute. setupView and the country listener read it, so neither
     * may run before the task has finished.
     */
    private ArrayList<CountryObject> mCountryList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (CustomerController) getSupportActivity();
        mSettings = App.getSettings();
        addPreferencesFromResource(R.xml.pref_application);
        // onPostExecute stores mCountryList and builds the views once the country list is in.
        new LoaderTask().execute();
    }

    private void setupView() {
        final ListPreference listPref = (ListPreference) findPreference(R.id.pref_country);

        Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is a country id. Its index among the entry values is also its
                // index in mCountryList, because setupView builds both arrays from the list in the
                // same order.
                final CountryObject country = mCountryList.get(((ListPreference) preference).findIndexOfValue((String) newValue));
                mSettings.setCountry(country.getCountryId());
                preference.setTitle(country.getName());
                updateCurrencyView(country);
                return true;
            }
        };

        listPref.setOnPreferenceChangeListener(listener);

        String selectedCountryId = mSettings.getCountry();
        CountryObject selectedCountry = null;
        int size = mCountryList.size();
        int pos = 0;
        // Index pos is the same in both arrays: names are shown to the user and ids are stored as
        // values.
        CharSequence[] entryNames = new CharSequence[size];
        CharSequence[] entryValues = new CharSequence[size];
        for (CountryObject country : mCountryList) {
            entryNames[pos] = country.getName();
            entryValues[pos++] = country.getCountryId();
            // The stored country id must match one of the listed ids. Otherwise selectedCountry
            // stays null and the statements after the loop dereference it.
            if (selectedCountryId.equals(country.getCountryId())) {
                selectedCountry = country;
            }
        }
        listPref.setEntries(entryNames);
        listPref.setEntryValues(entryValues);

        // Selects the stored id among the entries, while the title shows the country's name rather
        // than its id.
        listPref.setValue(selectedCountryId);
        listPref.setTitle(selectedCountry.getName());
        updateCurrencyView(selectedCountry);
    }

    private void updateCurrencyView(CountryObject country) {
        ArrayList<String> currencies = country.getCurrencyList();
        // The same array serves as both entries and entry values, so the label shown is the value
        // stored.
        String[] currencyList = currencies.toArray(new String[currencies.size()]);
        String currentValue = mSettings.getCurrency();

        final ListPreference pref = (ListPreference) findPreference(R.id.pref_currency);

        Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String currency = (String) newValue;
                mSettings.setCurrency(currency);
                preference.setTitle(currency);
                return true;
            }
        };

        pref.setOnPreferenceChangeListener(listener);

        pref.setEntries(currencyList);
        pref.setEntryValues(currencyList);

        boolean showCurrencyDialog = false;
        // Applies when the stored currency is not offered by this country, for example after
        // switching countries. The country's own currency is then selected, and show is called on
        // the preference. Settings are not written here; only the listener stores a currency.
        if (!currencies.contains(currentValue)) {
            currentValue = country.getCurrency();
            showCurrencyDialog = true;
        }

        pref.setValue(currentValue);
        pref.setTitle(currentValue);

        if (showCurrencyDialog) {
            pref.show();
        }
    }

    /**
     * Fetches the country list off the UI thread and then builds the preference views from it.
     */
    private class LoaderTask extends AsyncTask<Void, Void, ArrayList<CountryObject>> {

        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the indicator is visible for the
            // whole request.
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected ArrayList<CountryObject> doInBackground(Void... v) {
            return ApiConnector.getInstance(mContext).getCountryList();
        }

        @Override
        protected void onPostExecute(ArrayList<CountryObject> result) {
            super.onPostExecute(result);
            mCountryList = result;
            // The views are built before the indicator is dismissed.
            setupView();
            // Any exception thrown while dismissing is caught and ignored.
            try {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

};
