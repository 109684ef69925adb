// Part of the HoloEverywhere 1.6 stand-in: a framework context menu seen as an ABS ContextMenu.
package org.holoeverywhere.app;

import android.graphics.drawable.Drawable;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.ContextMenu;

class ContextMenuWrapper extends MenuWrapper implements ContextMenu {
	private final android.view.ContextMenu mMenu;

	ContextMenuWrapper(android.view.ContextMenu m) { super(m); mMenu = m; }

	@Override
	public ContextMenu setHeaderIcon(Drawable icon) { mMenu.setHeaderIcon(icon); return this; }

	@Override
	public ContextMenu setHeaderTitle(CharSequence title) { mMenu.setHeaderTitle(title); return this; }
}
