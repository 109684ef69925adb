// Stand-in for HoloEverywhere 1.6's app.Fragment: an ActionBarSherlock fragment whose callbacks take the HE
// Activity, the HE LayoutInflater and ABS context-menu types.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.ContextMenuListener;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

/**
 * Framework callbacks here cast or wrap their arguments and pass them to overloads that take this
 * library's Activity and LayoutInflater and ActionBarSherlock menu types, and a context menu's
 * creation is handed on to the activity.
 */
public class Fragment extends SherlockFragment implements ContextMenuListener {
	public static <T extends Fragment> T instantiate(Class<T> type, Bundle args) {
		try {
			T f = type.newInstance();
			f.setArguments(args);
			return f;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public Activity getSupportActivity() { return (Activity) getActivity(); }

	public ActionBar getSupportActionBar() { return getSupportActivity().getSupportActionBar(); }

	public MenuInflater getMenuInflater() { return getSupportActivity().getSupportMenuInflater(); }

	public Object getSystemService(String name) { return getActivity().getSystemService(name); }

	@Override
	public final void onAttach(android.app.Activity a) {
		super.onAttach(a);
		onAttach((Activity) a);
	}

	public void onAttach(Activity activity) {}

	@Override
	public final View onCreateView(android.view.LayoutInflater i, ViewGroup c, Bundle state) {
		return onCreateView(LayoutInflater.from(i.getContext()), c, state);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return null; }

	@Override
	public void onViewCreated(View view, Bundle state) {
		super.onViewCreated(view, state);
		onViewCreated(view);
	}

	public void onViewCreated(View view) {}

	@Override
	public final void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenuInfo info) {
		onCreateContextMenu(new ContextMenuWrapper(menu), v, info);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo info) { getSupportActivity().onCreateContextMenu(menu, v, info); }

	@Override
	public final boolean onContextItemSelected(android.view.MenuItem item) { return onContextItemSelected(new MenuItemWrapper(item)); }

	@Override
	public boolean onContextItemSelected(MenuItem item) { return false; }

	@Override
	public void onContextMenuClosed(ContextMenu menu) {}
}
