// Stand-in for HoloEverywhere 1.6's com.actionbarsherlock.internal.view.menu.ContextMenuListener: the ABS-typed
// context-menu callbacks of its Activity and Fragment.
package com.actionbarsherlock.internal.view.menu;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;

import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuItem;

public interface ContextMenuListener {
	boolean onContextItemSelected(MenuItem item);

	void onContextMenuClosed(ContextMenu menu);

	void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo info);
}
