// Stand-in for HoloEverywhere 1.6's app.ListFragment: an HE Fragment around an HE ListView @android:id/list.
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ListView;

public class ListFragment extends Fragment {
	private ListView mList;
	private ListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		// Only a bare ListView, unlike the support ListFragment, whose default view also holds a
		// progress indicator and an empty-text view.
		ListView l = new ListView(getActivity());
		l.setId(android.R.id.list);
		return l;
	}

	@Override
	public void onViewCreated(View view, Bundle state) {
		// the list is ready before the subclasses' onViewCreated(View) runs
		mList = (ListView) view.findViewById(android.R.id.list);
		View empty = view.findViewById(android.R.id.empty);
		if (empty != null) mList.setEmptyView(empty);
		if (mAdapter != null) mList.setAdapter(mAdapter);
		super.onViewCreated(view, state);
	}

	public ListView getListView() { return mList; }

	public ListAdapter getListAdapter() { return mAdapter; }

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (mList != null) mList.setAdapter(adapter);
	}
}
