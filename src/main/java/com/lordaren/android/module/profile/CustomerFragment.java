/*
 * Shows the profile of a logged-in customer. It has the stored login name as the title, a hidden
 * email line, and a help page from the app assets in a transparent web view. While the view is
 * being built, LoadCustomerDataTask shows a loading indicator, fetches the customer data on a
 * background thread and then dismisses the indicator.
 */
package com.lordaren.android.module.profile;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Assets;

import eu.lordaren.api.response.object.CustomerObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class CustomerFragment extends Fragment {
    private CustomerController mContext;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before execute, because onPreExecute runs synchronously inside execute and
        // builds the indicator from mContext.
        mContext = (CustomerController) getSupportActivity();
        View view = inflater.inflate(R.layout.layout_profile, container, false);
        // The customer data loads in the background, under the loading indicator; the view
        // is filled at once.
        new LoadCustomerDataTask().execute();
        TextView profileTitle = (TextView) view
                .findViewById(R.id.profile_user);
        TextView profileSummary = (TextView) view
                .findViewById(R.id.profile_email);

        // The title comes from the stored settings, not from the data the task fetches.
        profileTitle.setText(App.getSettings().getCustomerLogin());
        // The email line is not shown at all; GONE also frees its layout space.
        profileSummary.setVisibility(View.GONE);

        WebView web = (WebView) view.findViewById(R.id.webView1);
        web.loadUrl(Assets.getHelp("profile.html"));
        // A transparent background lets the layout behind show through the help page.
        web.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Exists to fetch the customer data under a loading indicator. Only the indicator is handled
     * when the fetch ends.
     */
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
            // Runs on a background thread, so the network request does not block the UI.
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
