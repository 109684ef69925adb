// Stand-in for HoloEverywhere 1.6's preference.TwoStatePreference: a preference row with an on/off state whose
// change listener gets a Boolean.
package org.holoeverywhere.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

public abstract class TwoStatePreference extends Preference {
	/**
	 * Never persisted here, unlike the Android TwoStatePreference, which stores the state in
	 * SharedPreferences.
	 */
	private boolean mChecked;

	public TwoStatePreference(Context c, AttributeSet attrs) { super(c, attrs); }

	public boolean isChecked() { return mChecked; }

	public void setChecked(boolean checked) {
		mChecked = checked;
		if (mView != null) ((CompoundButton) mView).setChecked(checked);
	}

	protected abstract CompoundButton onCreateButton();

	@Override
	protected TextView onCreateView() {
		CompoundButton b = onCreateButton();
		b.setChecked(mChecked);
		b.setOnCheckedChangeListener((v, on) -> {
			if (on == mChecked) return;
			if (callChangeListener(on)) mChecked = on;
			else v.setChecked(mChecked);
		});
		return b;
	}
}
