/*
 * Extends the HoloEverywhere list preference only to add show(), which calls the inherited
 * showDialog with no saved state bundle.
 */
package com.lordaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List preference whose choice dialog can also be opened from code.
 */
public class ListPreference extends org.holoeverywhere.preference.ListPreference {

	public ListPreference(Context context) {
		super(context);
	}

	public ListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Opens the choice dialog, as a tap on the preference does.
	 */
	public void show() {
		showDialog(null);
	}
}
