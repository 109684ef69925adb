// Stand-in for HoloEverywhere 1.6's app.Application: the framework Application with getDefaultSharedPreferences().
package org.holoeverywhere.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Application extends android.app.Application {
	public SharedPreferences getDefaultSharedPreferences() { return PreferenceManager.getDefaultSharedPreferences(this); }
}
