// Stand-in for HoloEverywhere 1.6's org.holoeverywhere.LayoutInflater: a framework inflater (factories kept)
// that makes the HE widgets for their bare tags and has HE's inflate(int) and static helpers.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflater extends android.view.LayoutInflater {
	private static final String WIDGETS = ",TextView,EditText,Button,CheckBox,CheckedTextView,AutoCompleteTextView,Switch,Spinner,"
			+ "ProgressBar,ListView,FrameLayout,LinearLayout,DatePicker,";

	public LayoutInflater(android.view.LayoutInflater original, Context c) { super(original, c); }

	public static LayoutInflater from(Context c) {
		android.view.LayoutInflater i = android.view.LayoutInflater.from(c);
		return i instanceof LayoutInflater ? (LayoutInflater) i : new LayoutInflater(i, c);
	}

	public static View inflate(Context c, int layout, ViewGroup root, boolean attach) { return from(c).inflate(layout, root, attach); }

	public View inflate(int layout) { return inflate(layout, null); }

	@Override
	public LayoutInflater cloneInContext(Context c) { return new LayoutInflater(this, c); }

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		// full name, so the constructor cache does not mix these with the framework widgets of the same tag
		if (WIDGETS.contains("," + name + ",")) return createView("org.holoeverywhere.widget." + name, null, attrs);
		for (String p : new String[] { "android.widget.", "android.webkit.", "android.app." })
			try {
				return createView(name, p, attrs);
			} catch (ClassNotFoundException e) {
				// next prefix
			}
		return super.onCreateView(name, attrs);
	}
}
