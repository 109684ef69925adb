// Stand-in for HoloEverywhere 1.6's widget.Button: the framework Button under HoloEverywhere's name.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {
	public Button(Context c) { super(c); }
	public Button(Context c, AttributeSet a) { super(c, a); }
	public Button(Context c, AttributeSet a, int s) { super(c, a, s); }
}
