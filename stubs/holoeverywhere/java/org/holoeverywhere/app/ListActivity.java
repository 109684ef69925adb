// Stand-in for HoloEverywhere 1.6's app.ListActivity: an HE Activity around the HE ListView @android:id/list
// of its content.
package org.holoeverywhere.app;

import android.view.View;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.ListView;

public abstract class ListActivity extends Activity {
	protected ListView mList;
	private ListAdapter mAdapter;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mList = (ListView) findViewById(android.R.id.list);
		// Without @android:id/list this stub leaves mList null; the framework ListActivity throws
		// instead.
		if (mList == null) return;
		View empty = findViewById(android.R.id.empty);
		if (empty != null) mList.setEmptyView(empty);
		mList.setOnItemClickListener((p, v, pos, id) -> onListItemClick(mList, v, pos, id));
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {}

	public ListView getListView() { return mList; }

	public ListAdapter getListAdapter() { return mAdapter; }

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mList.setAdapter(adapter);
	}
}
