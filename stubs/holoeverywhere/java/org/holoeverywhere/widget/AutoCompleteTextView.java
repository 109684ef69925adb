// Stand-in for HoloEverywhere 1.6's widget.AutoCompleteTextView: the framework AutoCompleteTextView under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AutoCompleteTextView extends android.widget.AutoCompleteTextView {
	public AutoCompleteTextView(Context c) { super(c); }
	public AutoCompleteTextView(Context c, AttributeSet a) { super(c, a); }
	public AutoCompleteTextView(Context c, AttributeSet a, int s) { super(c, a, s); }
}
