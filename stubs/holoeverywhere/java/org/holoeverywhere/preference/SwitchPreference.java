// Stand-in for HoloEverywhere 1.6's preference.SwitchPreference: a two-state preference shown as a Switch.
package org.holoeverywhere.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SwitchPreference extends TwoStatePreference {
	public SwitchPreference(Context c, AttributeSet attrs) { super(c, attrs); }

	@Override
	protected CompoundButton onCreateButton() { return new Switch(getContext()); }
}
