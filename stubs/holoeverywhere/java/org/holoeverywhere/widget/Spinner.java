// Stand-in for HoloEverywhere 1.6's widget.Spinner: the framework Spinner, seen as an HE AdapterView.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {
	public Spinner(Context c) { super(c); }
	public Spinner(Context c, AttributeSet a) { super(c, a); }
	public Spinner(Context c, AttributeSet a, int s) { super(c, a, s); }
}
