// Stand-in for HoloEverywhere 1.6's com.actionbarsherlock.view.ContextMenu (ABS 4.4.0 has none): an ABS Menu with
// the header setters the app calls.
package com.actionbarsherlock.view;

import android.graphics.drawable.Drawable;

public interface ContextMenu extends Menu {
	ContextMenu setHeaderIcon(Drawable icon);

	ContextMenu setHeaderTitle(CharSequence title);
}
