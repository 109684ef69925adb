// Stand-in for HoloEverywhere 1.6's widget.ProgressBar: the framework ProgressBar under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ProgressBar extends android.widget.ProgressBar {
	public ProgressBar(Context c) { super(c); }
	public ProgressBar(Context c, AttributeSet a) { super(c, a); }
	public ProgressBar(Context c, AttributeSet a, int s) { super(c, a, s); }
}
