// Stand-in for HoloEverywhere 1.6's app.Activity: an ActionBarSherlock activity whose inflater is the HE one
// and whose context-menu callbacks take ABS types.
package org.holoeverywhere.app;

import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ContextMenuListener;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

public class Activity extends SherlockFragmentActivity implements ContextMenuListener {
	private LayoutInflater mInflater;

	@Override
	public Object getSystemService(String name) {
		if (!LAYOUT_INFLATER_SERVICE.equals(name)) return super.getSystemService(name);
		// the window takes this one when attached, so setContentView inflates through it too
		if (mInflater == null) mInflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
		return mInflater;
	}

	@Override
	public LayoutInflater getLayoutInflater() { return (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); }

	@Override
	public final void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenuInfo info) {
		onCreateContextMenu(new ContextMenuWrapper(menu), v, info);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo info) {}

	@Override
	public final boolean onContextItemSelected(android.view.MenuItem item) { return onContextItemSelected(new MenuItemWrapper(item)); }

	@Override
	public boolean onContextItemSelected(MenuItem item) { return false; }

	@Override
	public void onContextMenuClosed(ContextMenu menu) {}
}
