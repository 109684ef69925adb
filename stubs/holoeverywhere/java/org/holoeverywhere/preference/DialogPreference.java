// Stand-in for HoloEverywhere 1.6's preference.DialogPreference: a preference that opens a dialog when clicked.
package org.holoeverywhere.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

public abstract class DialogPreference extends Preference {
	public DialogPreference(Context c, AttributeSet attrs) { super(c, attrs); }

	protected abstract void showDialog(Bundle state);

	@Override
	protected void onClick() { showDialog(null); }
}
