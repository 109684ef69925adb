// Stand-in for HoloEverywhere 1.6's preference.Preference (preferences addon): a titled row, read from
// preference XML (android:id, android:title), with a change listener.
package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Reads no android:key and persists nothing, unlike the Android Preference, which stores values in
 * SharedPreferences under its key.
 */
public class Preference {
	public interface OnPreferenceChangeListener {
		boolean onPreferenceChange(Preference preference, Object newValue);
	}

	// sorted by attribute id, as obtainStyledAttributes wants them
	private static final int[] ATTRS = { android.R.attr.title, android.R.attr.id };
	private final Context mContext;
	final int mId;
	private CharSequence mTitle;
	private OnPreferenceChangeListener mListener;
	TextView mView;

	public Preference(Context c) { this(c, null); }

	public Preference(Context c, AttributeSet attrs) {
		mContext = c;
		TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
		mTitle = a.getText(0);
		mId = a.getResourceId(1, 0);
		a.recycle();
	}

	public Context getContext() { return mContext; }

	public CharSequence getTitle() { return mTitle; }

	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mView != null) mView.setText(title);
	}

	public void setOnPreferenceChangeListener(OnPreferenceChangeListener l) { mListener = l; }

	protected boolean callChangeListener(Object newValue) { return mListener == null || mListener.onPreferenceChange(this, newValue); }

	protected TextView onCreateView() { return new TextView(mContext); }

	protected void onClick() {}

	TextView getView() {
		mView = onCreateView();
		mView.setText(mTitle);
		mView.setTextAppearance(android.R.style.TextAppearance_Medium);
		int pad = Math.round(16 * mContext.getResources().getDisplayMetrics().density);
		mView.setPadding(pad, pad, pad, pad);
		mView.setOnClickListener(v -> onClick());
		return mView;
	}
}
