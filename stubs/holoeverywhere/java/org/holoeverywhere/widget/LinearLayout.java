// Stand-in for HoloEverywhere 1.6's widget.LinearLayout: the framework LinearLayout under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
	public LinearLayout(Context c) { super(c); }
	public LinearLayout(Context c, AttributeSet a) { super(c, a); }
	public LinearLayout(Context c, AttributeSet a, int s) { super(c, a, s); }
}
