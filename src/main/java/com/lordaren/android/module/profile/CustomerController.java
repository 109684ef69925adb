/*
 * Hosts the profile screen and chooses its content by whether the API connector reports an
 * anonymous customer. Anonymous customers get the app preferences fragment; everyone else gets the
 * customer fragment. The options menu uses the same test to offer login or logout. Logout calls
 * the connector, shows a toast and restarts the activity, so that both the fragment and the menu
 * are chosen again.
 */
package com.lordaren.android.module.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.module.BaseControllerWithNavigator;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.widget.Toast;

import org.holoeverywhere.app.Fragment;

public class CustomerController extends BaseControllerWithNavigator {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE makes Android treat the window content as secure, which keeps it out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Display the fragment as the main content.
        Fragment prefFragment;
        // This test runs again on every onCreate, which is why restarting the activity switches
        // the fragment.
        if (ApiConnector.getInstance(mContext).isAnonymousCustomer()) {
            prefFragment = new AppPreferencesFragment();
        } else {
            prefFragment = new CustomerFragment();
        }
        
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, prefFragment);
        ft.commit();
    }

    @Override
    public void onCustomerDataChange() {
        // Restarting reruns onCreate and onCreateOptionsMenu, so both pick up the new customer
        // state.
        restartActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
         
        if (ApiConnector.getInstance(mContext).isAnonymousCustomer()) {
            inflater.inflate(R.menu.login, menu);
        } else {
            inflater.inflate(R.menu.logout, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         
        switch (item.getItemId()) {
          case R.id.action_login:
              App.requireAuth(this);
              // Returning true marks the item as handled, so the superclass does not see it.
              return true;
          case R.id.action_logout:
              ApiConnector.getInstance(mContext).logout();
              Toast.makeText(mContext, R.string.label_logged_out).show();
              onCustomerDataChange();
              return true;
          default:
            return super.onOptionsItemSelected(item);
        }
    }

}
