// Stand-in for HoloEverywhere 1.6's widget.CheckedTextView: the framework CheckedTextView under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckedTextView extends android.widget.CheckedTextView {
	public CheckedTextView(Context c) { super(c); }
	public CheckedTextView(Context c, AttributeSet a) { super(c, a); }
	public CheckedTextView(Context c, AttributeSet a, int s) { super(c, a, s); }
}
