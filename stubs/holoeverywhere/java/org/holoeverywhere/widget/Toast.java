// Stand-in for HoloEverywhere 1.6's widget.Toast: the framework Toast under HE's name.
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {
	public Toast(Context c) { super(c); }
}
