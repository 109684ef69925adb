// Stand-in for HoloEverywhere 1.6's preference.ListPreference: picks one of its entries in a single-choice dialog;
// the change listener gets the entry's value (a String).
package org.holoeverywhere.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ArrayAdapter;

import java.util.Arrays;

/**
 * Keeps entries, values and the chosen value in fields; a click opens a single-choice dialog and
 * stores the picked value once the change listener accepts it.
 */
public class ListPreference extends DialogPreference {
	private CharSequence[] mEntries, mValues;
	private String mValue;

	public ListPreference(Context c) { this(c, null); }

	public ListPreference(Context c, AttributeSet attrs) { super(c, attrs); }

	public CharSequence[] getEntries() { return mEntries; }

	public void setEntries(CharSequence[] entries) { mEntries = entries; }

	public void setEntryValues(CharSequence[] values) { mValues = values; }

	public String getValue() { return mValue; }

	public void setValue(String value) { mValue = value; }

	public int findIndexOfValue(String value) { return Arrays.asList(mValues).indexOf(value); }

	@Override
	protected void showDialog(Bundle state) {
		ArrayAdapter<CharSequence> items = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, android.R.id.text1);
		items.addAll(mEntries);
		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setSingleChoiceItems(items, findIndexOfValue(mValue), (d, which) -> {
			d.dismiss();
			String v = mValues[which].toString();
			if (callChangeListener(v)) setValue(v);
		}).show();
	}
}
