// Stand-in for HoloEverywhere 1.6's widget.Switch: the framework Switch under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {
	public Switch(Context c) { super(c); }
	public Switch(Context c, AttributeSet a) { super(c, a); }
	public Switch(Context c, AttributeSet a, int s) { super(c, a, s); }
}
