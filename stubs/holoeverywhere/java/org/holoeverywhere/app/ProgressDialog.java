// Stand-in for HoloEverywhere 1.6's app.ProgressDialog: the framework ProgressDialog under HE's name.
package org.holoeverywhere.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context c) { super(c); }

	public ProgressDialog(Context c, int theme) { super(c, theme); }
}
