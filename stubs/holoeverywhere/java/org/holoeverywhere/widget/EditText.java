// Stand-in for HoloEverywhere 1.6's widget.EditText: the framework EditText under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
	public EditText(Context c) { super(c); }
	public EditText(Context c, AttributeSet a) { super(c, a); }
	public EditText(Context c, AttributeSet a, int s) { super(c, a, s); }
}
