// Stand-in for HoloEverywhere 1.6's widget.ArrayAdapter: the framework ArrayAdapter under HE's name.
package org.holoeverywhere.widget;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
	public ArrayAdapter(Context c, int layout, int textId) { super(c, layout, textId); }
}
