// Stand-in for HoloEverywhere 1.6's widget.CheckBox: the framework CheckBox under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
	public CheckBox(Context c) { super(c); }
	public CheckBox(Context c, AttributeSet a) { super(c, a); }
	public CheckBox(Context c, AttributeSet a, int s) { super(c, a, s); }
}
