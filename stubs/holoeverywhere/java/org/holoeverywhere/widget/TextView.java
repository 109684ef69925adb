// Stand-in for HoloEverywhere 1.6's widget.TextView: the framework TextView under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {
	public TextView(Context c) { super(c); }
	public TextView(Context c, AttributeSet a) { super(c, a); }
	public TextView(Context c, AttributeSet a, int s) { super(c, a, s); }
}
