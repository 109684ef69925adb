// Stand-in for HoloEverywhere 1.6's app.Dialog: the framework AlertDialog under HE's name.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.AlertDialog {
	protected Dialog(Context c) { super(c); }

	protected Dialog(Context c, int theme) { super(c, theme); }
}
