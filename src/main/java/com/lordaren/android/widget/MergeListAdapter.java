/*
 * Presents several child list adapters as one list, each child's rows following those of the
 * children added before it. Every position lookup walks mAdapters, subtracting each child's count
 * until one holds the position, then asks that child with the local position. Data changes in any
 * child are passed on to this adapter's own observers.
 */
package com.lordaren.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public abstract class MergeListAdapter<T extends ListAdapter> extends BaseAdapter {

	private final static String TAG = MergeListAdapter.class.getSimpleName();
	private final static boolean DEBUG = false;

	protected ArrayList<T> mAdapters = new ArrayList<T>();

	protected void addAdapter(T adapter) {
		mAdapters.add(adapter);
		// Each added child gets its own observer, so a change in any child refreshes the whole
		// merged list.
		adapter.registerDataSetObserver(new CascadeDataSetObserver());
	}

	@Override
	public final int getCount() {
		int count = 0;
		for (T adapter : mAdapters) {
			count += adapter.getCount();
		}
		return count;
	}

	@Override
	public final boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public final Object getItem(int position) {
		for (T adapter : mAdapters) {
			int count = adapter.getCount();
			// Example: counts 3 and 5, position 4: the first child fails, the position becomes 1,
			// and the second child answers for its row 1. A position past the end returns null.
			if (count > position) return adapter.getItem(position);
			position -= count;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The merged position itself, not an ID from a child.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (T adapter : mAdapters) {
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	/**
	 * Each child's types follow those of the children before it, so a recycled row goes back
	 * only to the child whose type made it.
	 */
	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (T adapter : mAdapters) {
			int count = adapter.getCount();
			// Example: child type counts 2 and 1; the second child's type 0 becomes 2.
			if (count > position) return offset + adapter.getItemViewType(position);
			position -= count;
			offset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		for (T adapter : mAdapters) {
			int count = adapter.getCount();
			if (count > position) return adapter.getView(position, convertView, parent);
			position -= count;
		}
		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False, so the list asks isEnabled for every row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (T adapter : mAdapters) {
			int count = adapter.getCount();
			if (count > position) return adapter.isEnabled(position);
			position -= count;
		}
		return false;
	}

	private class CascadeDataSetObserver extends DataSetObserver {
		
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}

	}
}
