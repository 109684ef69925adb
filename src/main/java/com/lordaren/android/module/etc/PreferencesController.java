/*
 * Hosts a preference fragment in a container built in code and binds two switches to the shared
 * AppSettings: each switch starts from the stored value and writes back every change. A change of
 * customer data restarts the activity, which rebuilds the fragment.
 */
package com.lordaren.android.module.etc;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.lordaren.android.App;
import com.lordaren.android.AppSettings;
import com.lordaren.android.R;
import com.lordaren.android.module.BaseController;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceFragment;
import org.holoeverywhere.preference.SwitchPreference;
import org.holoeverywhere.widget.FrameLayout;

public class PreferencesController extends BaseController {
	/**
	 * Fixed id so the fragment transaction can target a container that exists only in code, with
	 * no layout file behind it.
	 */
	private static final int CONTAINER_ID = 0x123456;
	
	private FrameLayout mContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContainer = new FrameLayout(mContext);
		mContainer.setId(CONTAINER_ID);
		setContentView(mContainer);
		mActionBar.setIcon(R.drawable.ic_nav_more);
		mActionBar.setTitle(R.string.nav_preferences);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Uses replace, not add, so any fragment already in the container is removed before the
		// new one goes in.
		ft.replace(mContainer.getId(), new AppPreferencesFragment());
		ft.commit();
	}

	@Override
	public void onCustomerDataChange() {
		restartActivity();		
	}
	
	public static class AppPreferencesFragment extends PreferenceFragment {
		private AppSettings mSettings;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mSettings = App.getSettings();
			addPreferencesFromResource(R.xml.pref_shared);
			setupView();			
		}
		
		private void setupView() {
			SwitchPreference mobileNetworkingPref = (SwitchPreference) findPreference(R.id.pref_3g_usage);
			mobileNetworkingPref.setChecked(mSettings.isMobileNetworkingAllowed());
			mobileNetworkingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					mSettings.setMobileNetworking((Boolean) newValue);					
					// Returning true lets the switch keep its new state; the Boolean cast relies
					// on the switch reporting its value as a Boolean.
					return true;
				}
			});
			SwitchPreference showImagesPref = (SwitchPreference) findPreference(R.id.pref_show_images);
			showImagesPref.setChecked(mSettings.isShowingImagesAllowed());
			showImagesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					mSettings.setShowingImages((Boolean) newValue);
					return true;
				}
			});
		}
		
	}

}
