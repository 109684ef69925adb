/*
 * Lets the user pick one country from a list passed in the fragment arguments and reports the
 * choice to the hosting Activity through its Callbacks. The adapter sorts the list by name and
 * groups names by first letter so fast scroll can jump between letters. The save button stays
 * disabled until a row is checked, and back presses or outside taps do not close the dialog.
 */
package com.lordaren.android.dialog;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lordaren.android.R;

import eu.lordaren.api.response.object.CountryObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.ListView;

public class CountryDialog extends DialogFragment {
	private static final String ARG_SELECTED_COUNTRY = "selected";
	private static final String ARG_COUNTRY_LIST = "country-list";

	/**
	 * The host Activity must implement this; onAttach enforces it, and the save button casts the
	 * Activity to it.
	 */
	public interface Callbacks {
		public void onCountrySelected(DialogInterface dialog, CountryObject country);
	}

	public static CountryDialog newInstance(ArrayList<CountryObject> countries,
			String selectedCountryId) {
		CountryDialog fragment = new CountryDialog();
		fragment.setCancelable(false);

		// The list and selected id travel in the arguments, so a dialog rebuilt by the framework
		// after a configuration change gets them back.
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList(ARG_COUNTRY_LIST, countries);
		arguments.putString(ARG_SELECTED_COUNTRY, selectedCountryId);
		fragment.setArguments(arguments);

		return fragment;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		ArrayList<CountryObject> countries = arguments
				.getParcelableArrayList(ARG_COUNTRY_LIST);
		String selectedCountryId = arguments.getString(ARG_SELECTED_COUNTRY);
		// The adapter sorts the given list in place, so the selected index is taken after it.
		Adapter adapter = new Adapter(getSupportActivity(), countries);
		int selectedIndex = -1;

		// Initialize selected country
		if (selectedCountryId != null && selectedCountryId.length() == 2) {
			int pos = 0;
			for (CountryObject country : countries) {
				if (country.equals(selectedCountryId)) {
					selectedIndex = pos;
					break;
				}
				pos++;
			}
		}

		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSupportActivity());
		builder.setTitle(R.string.pref_country);
		// A tap moves the check mark and, as a country is then checked, lets the save button work.
		// The save button reads the checked position.
		builder.setSingleChoiceItems(adapter, selectedIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					}
				});
		builder.setPositiveButton(R.string.action_save,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The cast holds because onAttach rejects any Activity that does not
						// implement Callbacks.
						Callbacks callbacks = (Callbacks) getSupportActivity();
						ListView list = ((AlertDialog) dialog).getListView();

						CountryObject country = (CountryObject) list.getAdapter()
								.getItem(list.getCheckedItemPosition());
						callbacks.onCountrySelected(dialog, country);
					}
				});

		// Revise dialog to match our list
		AlertDialog dialog = builder.create();
		final ListView list = dialog.getListView();
		// With no country checked yet (none preselected), save waits for a tap.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
						.setEnabled(list.getCheckedItemPosition() != ListView.INVALID_POSITION);
			}
		});
		// Fast scroll takes its letter sections from the adapter's SectionIndexer methods.
		list.setFastScrollEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		}

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		// Checked before super.onAttach, so a wrong host fails with a clear message as soon as the
		// fragment attaches.
		if (!(activity instanceof Callbacks)) {
			throw new RuntimeException("Activity must implement "
					+ getClass().getSimpleName() + ".Callbacks interface");
		}

		super.onAttach(activity);
	}

	/**
	 * Holds one section letter; toString gives it as text, which fast scroll uses as the section's
	 * label.
	 */
	private static final class CharacterWrapper {
		private char c;

		private CharacterWrapper(char c) {
			this.c = c;
		}

		@Override
		public String toString() {
			return Character.toString(c);
		}
	}

	private static class Adapter extends ArrayAdapter<CountryObject> implements
			SectionIndexer {
		private final ArrayList<CountryObject> mData;
		private final ArrayList<Character> mAlphabet;

		public Adapter(Activity context, ArrayList<CountryObject> data) {
			super(context, R.layout.simple_list_item_single_choice,
					android.R.id.text1);
			// Collator.getInstance() follows the default locale, so names are ordered by that
			// locale's rules rather than raw char codes.
			Collections.sort(data, new Comparator<CountryObject>() {
				@Override
				public int compare(CountryObject lhs, CountryObject rhs) {
					return Collator.getInstance().compare(lhs.getName(),
							rhs.getName());
				}
			});

			// Setup data
			mData = data;
			addAll(data);

			// Build alphabet
			mAlphabet = new ArrayList<Character>();
			char c;
			for (CountryObject country : data) {
				c = country.getName().charAt(0);
				if (!mAlphabet.contains(c))
					mAlphabet.add(c);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// Set the value
			CountryObject country = getItem(position);
			((TextView) v.findViewById(android.R.id.text1)).setText(country
					.getName());

			return v;
		}

		@Override
		public int getPositionForSection(int section) {
			// Scans the sorted data for the first name starting with the section's letter; with
			// [A, B] above, section 1 returns 1, the index of Belgium. A section outside the
			// alphabet's range throws from mAlphabet.get.
			char alphabetChar = mAlphabet.get(section).charValue();

			for (int i = 0; i < mData.size(); i++) {
				CountryObject country = mData.get(i);
				if (country.getName().charAt(0) == alphabetChar) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Maps a row back to the index of its first letter in the alphabet, so Bulgaria at row
			// 2 maps to section 1; returns -1 if the letter is absent.
			CountryObject country = mData.get(position);
			char c = country.getName().charAt(0);
			for (int i = 0; i < mAlphabet.size(); i++) {
				if (mAlphabet.get(i).charValue() == c) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public CharacterWrapper[] getSections() {
			// Built anew on each call, one wrapper per letter in alphabet order.
			CharacterWrapper[] array = new CharacterWrapper[mAlphabet.size()];
			for (int i = 0; i < mAlphabet.size(); i++) {
				array[i] = new CharacterWrapper(mAlphabet.get(i).charValue());
			}

			return array;
		}
	}

}
