/*
 * Shows the user's parking directories in a list loaded from ApiConnector, with create, filter and
 * reload actions in the options menu. Each resume and each refresh starts
 * ParkingDirectoryLoaderTask, which replaces mAllItems, the full list, and mItems, the rows shown,
 * then re-applies any filter text still typed. The filter action opens an action mode whose text
 * drives ParkingDirectoryFilter, and closing that mode copies mAllItems back into mItems. Taps go
 * to the host activity, which must implement OnItemClickListener, and a directory created through
 * FormController is reported to the OnNewDirectoryCreatedListener set by the host.
 */
package com.lordaren.android.module.parking;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.Controller;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.view.ParkingDirectoryListItemView;
import com.lordaren.android.widget.FilterView;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.ListFragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class DirectoryListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	public static final String RESULT_PARKING_DIRECTORY = "result:parking-directory";
	private static final String TAG = "Fragment/Parking/DirectoryList";
	/**
	 * Request code for FormController when it is started from the create action; onActivityResult
	 * acts only on results carrying it.
	 */
	private static final int CREATE_NEW_PARKING = 100;

	protected Activity mContext;
	protected Adapter mAdapter;
	private View mEmptyView;

	/**
	 * Full list from the last load; only the loader task changes it, and the filter and
	 * clearFilter read from it.
	 */
	protected ArrayList<ParkingDirectoryObject> mAllItems = new ArrayList<ParkingDirectoryObject>();
	/**
	 * Rows the adapter shows: a copy of mAllItems after a load or clearFilter, or the matches
	 * published by the filter.
	 */
	protected ArrayList<ParkingDirectoryObject> mItems = new ArrayList<ParkingDirectoryObject>();

	protected OnNewDirectoryCreatedListener mOnNewDirectoryCreated = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mContext = getSupportActivity();
		// The host is cast to Controller for the auth check, so a host that is not a Controller
		// fails here with a ClassCastException.
		App.requireAuth((Controller) mContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the first, and relies on onViewCreated having already
		// built mAdapter.
		mAdapter.reloadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (CREATE_NEW_PARKING == requestCode) {
			if (Activity.RESULT_OK == resultCode && mOnNewDirectoryCreated != null) {
				// The new id is read back from ApiConnector, not from data, because FormController
				// sets RESULT_OK without an Intent.
				mOnNewDirectoryCreated.onNewDirectoryCreated(ApiConnector.getInstance(mContext).getCreatedParkingDirectoryId());
			}
		}
	}

	public void setOnNewDirectoryListener(OnNewDirectoryCreatedListener listener) {
		mOnNewDirectoryCreated = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onItemClick casts the activity to this interface, so a host without it is rejected at
		// attach time rather than at the first tap.
		if (!(activity instanceof OnItemClickListener)) {
			throw new RuntimeException();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list, container, false);
		// Kept so the loader task can show it when a load leaves no rows.
		mEmptyView = v.findViewById(R.id.empty);

		TextView empty = (TextView) v.findViewById(R.id.empty_text);
		if (empty != null) {
			empty.setText(R.string.label_empty_parking_list);
			empty.setVisibility(View.VISIBLE);
		}

		return v;
	}

	@Override
	public void onViewCreated(View view) {
		super.onViewCreated(view);

		// setupView needs the list view, which exists only after onCreateView has returned.
		setupView();
		mAdapter = new Adapter();
		setListAdapter(mAdapter);
	}

	@Override
	public Adapter getListAdapter() {
		return mAdapter;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setupView() {
		ListView list = getListView();
		list.setFastScrollEnabled(true);
		list.setOnItemClickListener(this);
		// Overscroll mode exists from Gingerbread on, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			list.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.create, menu);
		inflater.inflate(R.menu.filter, menu);
		inflater.inflate(R.menu.reload, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create: {
				Intent intent = new Intent(mContext, FormController.class);
				startActivityForResult(intent, CREATE_NEW_PARKING);
				break;
			}
			case R.id.action_filter: {
				// The action mode hosts a FilterView whose text field filters the adapter on each
				// change; it adds no action items, so onPrepareActionMode and onActionItemClicked
				// do nothing.
				mContext.startActionMode(new ActionMode.Callback() {
					private FilterView mActionView;
					private EditText mFilterText;

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						mActionView = new FilterView(mContext.getSupportActionBar().getThemedContext());
						// The item has no title and only carries the filter view as its action
						// view.
						MenuItem item = menu.add(null);
						item.setActionView(mActionView);
						mFilterText = (EditText) mActionView.findViewById(R.id.filter);
						mFilterText.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Filtering is asynchronous: performFiltering runs off the UI
								// thread and publishResults replaces mItems afterwards.
								mAdapter.getFilter().filter(s);
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});
						return true;
					}

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
						// Closing the mode restores every loaded row, whatever the last filter
						// text was.
						mAdapter.clearFilter();
						Utils.hideSoftKeyboard(mContext);
					}
				});

				// The close button is looked up first by the platform id for a native action mode,
				// then by the ActionBarSherlock id; its first child is taken as the icon and its
				// second as the label.
				int buttonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
				android.view.ViewGroup v = (android.view.ViewGroup) mContext.findViewById(buttonId);

				if (v == null) {
					buttonId = R.id.abs__action_mode_close_button;
					v = (android.view.ViewGroup) mContext.findViewById(buttonId);
				}

				// If a child is missing, getChildAt returns null and the resulting
				// NullPointerException is swallowed, which leaves the default button.
				if (v != null) {
					try {
						((ImageView) v.getChildAt(0)).setImageResource(R.drawable.ic_action_cancel);
						((org.holoeverywhere.widget.TextView) v.getChildAt(1)).setText(R.string.label_cancel);
					} catch (NullPointerException e) {
					}
				}
				break;
			}
			case R.id.action_refresh:
				// A reload keeps any typed filter, because the loader re-applies the filter
				// field's text after it finishes.
				mAdapter.reloadData();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The position indexes mItems, so the host gets the row as it appears in the filtered list,
	 * not its place in the full list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((OnItemClickListener) mContext).onItemClick(mAdapter.getItem(position));
	}

	// ****************************************
	// Interfaces
	// ****************************************

	public interface OnNewDirectoryCreatedListener {
		/**
		 * Receives the id of the directory just created through FormController.
		 */
		void onNewDirectoryCreated(String directoryId);
	}

	public interface OnItemClickListener {
		void onItemClick(ParkingDirectoryObject parking);
	}

	// ****************************************
	// Classes
	// ****************************************

	class Adapter extends BaseAdapter implements Filterable {

		private ParkingDirectoryFilter mFilter;

		public Adapter() {
			mFilter = new ParkingDirectoryFilter();
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public ParkingDirectoryObject getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so a row can only be identified by its position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParkingDirectoryObject item = getItem(position);
			if (convertView == null) {
				// Rows are always ParkingDirectoryListItemView, so a recycled view can be cast and
				// refilled.
				convertView = new ParkingDirectoryListItemView(mContext);
			}
			((ParkingDirectoryListItemView) convertView).attachDataToView(item);

			// The row whose id equals LastUsed's id is highlighted; every other row is set to
			// transparent, which a recycled row that was highlighted needs.
			if (item.getDirectoryId().equals(LastUsed.getParking())) {
				convertView.setBackgroundResource(R.color.holo_blue_bright);
			} else {
				convertView.setBackgroundResource(android.R.color.transparent);
			}
			return convertView;
		}

		public void reloadData() {
			// Each call starts a separate task with its own loading indicator.
			new ParkingDirectoryLoaderTask().execute();
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		public synchronized void clearFilter() {
			// Called on the UI thread from onDestroyActionMode; mItems becomes a fresh copy, so
			// mAllItems itself is never shown or changed.
			mItems.clear();
			mItems.addAll(mAllItems);
			notifyDataSetChanged();
		}

		private class ParkingDirectoryFilter extends Filter {

			@Override
			protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
				mItems.clear();
				// The results are copied into mItems rather than assigned, so for an empty
				// constraint, where values is mAllItems itself, the two lists stay distinct.
				mItems.addAll((ArrayList<ParkingDirectoryObject>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results;
				if (constraint == null || constraint.length() == 0) {
					results = new FilterResults();
					results.values = mAllItems;
					results.count = mAllItems.size();
				} else {
					// Quoting makes the text literal, so typing "a.b" matches only those three
					// characters and never "axb"; the match ignores case and may start anywhere in
					// the name or description.
					Pattern pattern = Pattern.compile(Pattern.quote((String) constraint), Pattern.CASE_INSENSITIVE);
					ArrayList<ParkingDirectoryObject> found = new ArrayList<ParkingDirectoryObject>();
					// Runs off the UI thread: the master list is held so a reload or a delete waits
					// for the walk to end.
					synchronized (mAllItems) {
						for (ParkingDirectoryObject item: mAllItems) {
							// The description is checked only when the name does not match, so
							// each item is added at most once.
							if (pattern.matcher(item.getDirectoryName()).find()) {
								found.add(item);
							} else if (pattern.matcher(item.getDirectoryDescription()).find()) {
								found.add(item);
							}
						}
					}

					results = new FilterResults();
					results.values = found;
					results.count = found.size();
				}

				return results;
			}

		}

		private class ParkingDirectoryLoaderTask extends AsyncTask<Void, Void, ArrayList<ParkingDirectoryObject>> {

			private LoadingIndicator mLoadingDialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoadingDialog = LoadingIndicator.newInstance(mContext);
				mLoadingDialog.show();
			}

			@Override
			protected ArrayList<ParkingDirectoryObject> doInBackground(Void... params) {
				// Runs off the UI thread; a null result leaves both lists empty once onPostExecute
				// has run.
				return ApiConnector.getInstance(mContext).getParkingDirectoryList();
			}

			@Override
			protected void onPostExecute(ArrayList<ParkingDirectoryObject> result) {
				super.onPostExecute(result);

				// Both lists are rebuilt while holding mAllItems, the same lock that
				// performFiltering holds while it walks the list.
				synchronized (mAllItems) {
					mAllItems.clear();
					mItems.clear();

					if (result != null) {
						mAllItems.addAll(result);
						mItems.addAll(result);
					}
				}
				notifyDataSetChanged();

				// When the filter field is on screen and holds text, that text is filtered again
				// so a reload keeps the visible subset.
				EditText filter = (EditText) mContext.findViewById(R.id.filter);
				if (filter != null) {
					String filterText = filter.getText().toString();
					if (filterText.length() > 0) {
						mAdapter.getFilter().filter(filterText);
					}
				} else {
					// Without a filter field, the list instead scrolls to the last-used directory.
					if (!mItems.isEmpty()) {
						int position = -1;
						// A directory equals its id, not the other way round, so the list is searched by hand.
						for (int i = 0; position < 0 && i < mItems.size(); i++) {
							if (mItems.get(i).equals(LastUsed.getParking())) position = i;
						}
						getListView().setSelection(position);
					}
				}

				if (mEmptyView != null) {
					if (mItems.isEmpty()) {
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
				}

				try {
					// Any exception from dismissing the indicator is ignored so that it cannot
					// interrupt the end of the load.
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				} catch (Exception e) {
				}
			}
		}

	}

}
