// Stand-in for HoloEverywhere 1.6's widget.FrameLayout: the framework FrameLayout under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {
	public FrameLayout(Context c) { super(c); }
	public FrameLayout(Context c, AttributeSet a) { super(c, a); }
	public FrameLayout(Context c, AttributeSet a, int s) { super(c, a, s); }
}
