// Stand-in for HoloEverywhere 1.6's widget.ListView: the framework ListView under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
	public ListView(Context c) { super(c); }
	public ListView(Context c, AttributeSet a) { super(c, a); }
	public ListView(Context c, AttributeSet a, int s) { super(c, a, s); }
}
