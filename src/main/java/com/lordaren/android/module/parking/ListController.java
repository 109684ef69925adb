/*
 * Shows the signed-in customer's parking directories, opening a directory's details on a tap and
 * offering a long-press menu on each row. ListController first checks log-in and then puts a
 * ListFragment into the content frame. The fragment's menu can open details, open the edit form,
 * share or copy a public link, or delete after confirmation. Deleting removes the row from both
 * item lists at once and calls the API in the background, so the screen updates before the server
 * answers.
 */
package com.lordaren.android.module.parking;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.ContextMenuListener;
import com.actionbarsherlock.view.ContextMenu;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.ConfirmationDialog;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseControllerWithNavigator;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.widget.Toast;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

import org.holoeverywhere.widget.ListView;

public class ListController extends BaseControllerWithNavigator implements DirectoryListFragment.OnItemClickListener {

	private static final String TAG = "Controller/Parking";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When requireAuth returns true the method stops here, so no fragment is attached until
		// after log-in.
		if (App.requireAuth(this)) return;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
	    ft.replace(R.id.content_frame, new ListFragment());
	    ft.commit();
	}

	
	@Override
	public void onCustomerDataChange(){
		// Any change to the customer data rebuilds the whole screen instead of patching the
		// fragment's list.
		restartActivity();
	}

	@Override
	public void onItemClick(final ParkingDirectoryObject directory) {
		final Intent intent = new Intent(mContext, DetailsController.class);
		// DetailsController.build packs the directory into the extras that the details screen
		// reads.
		intent.putExtras(DetailsController.build(directory));
		startActivity(intent);
	}
	
	
	
	
	public static class ListFragment extends DirectoryListFragment implements ContextMenuListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public void onViewCreated(View view) {
			super.onViewCreated(view);
			
			// set context menu for list view
			final ListView list = getListView();
			// Registering the list sends long presses on its rows to onCreateContextMenu below.
			registerForContextMenu(list);
			list.setLongClickable(true);
		}
		
		
		// ---- CONTEXT MENU Methods -----------------------------------------------------------------
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,android.view.ContextMenu.ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	        final ListView list = getListView();
	        // This position counts from the start of the adapter, not from the top of the screen.
	        final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
	        final ParkingDirectoryObject directory = mAdapter.getItem(position);
	        // getChildAt only reaches rows that are on screen, so the first visible position is
	        // subtracted; for example, adapter row 12 with row 10 at the top is child 2.
	        final int listPosition = position - list.getFirstVisiblePosition();
	        final ImageView iconView = ((ImageView) list.getChildAt(listPosition).findViewById(R.id.thumb));
	        // The header reuses the row's thumbnail drawable, so the menu shows the same icon as
	        // the row.
	        menu.setHeaderIcon(iconView.getDrawable());
	        menu.setHeaderTitle(directory.getDirectoryName());
	        // The order arguments 1, 2 and 5 fix the menu order as details, modify, then delete.
	        menu.add(0, R.id.action_details, 1, R.string.action_details);
	        menu.add(0, R.id.action_modify, 2, R.string.action_modify);
	        menu.add(0, R.id.action_delete, 5, R.string.action_delete);
	    }

	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
	    public boolean onContextItemSelected(MenuItem item) {
	        // The position is read again from the menu info because the row under the menu is
	        // known only here.
	        final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
	        final ParkingDirectoryObject directory = mAdapter.getItem(position);
	        switch(item.getItemId()){
		        case R.id.action_share:
		        	if(directory.isPublic()){
			        	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			        	intent.setType("text/plain");
			        	intent.putExtra(android.content.Intent.EXTRA_TEXT, directory.getPublicUrl());
			        	startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
		        	} else {
		        		Toast.makeText(mContext, R.string.error_operation_not_permited).show();
		        	}
		        	break;
	        	case R.id.action_details:
	        		((OnItemClickListener)mContext).onItemClick(directory);
	        		break;
		        case R.id.action_copy_link:
		        	if(directory.isPublic()){
		        		// ClipData and the content ClipboardManager need API 11, so older devices
		        		// use the text-only android.text.ClipboardManager.
		        		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
		        			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		        			clipboard.setPrimaryClip( ClipData.newPlainText(directory.getPublicToken(), directory.getPublicUrl()) );
		        		} else {
			        		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			        		clipboard.setText(directory.getPublicUrl());
		        		}
		        		Toast.makeText(mContext, R.string.msg_clipboard, Toast.LENGTH_SHORT).show();
		        	} else {
		        		Toast.makeText(mContext, R.string.error_operation_not_permited).show();
		        	}
		        	break;
		        case R.id.action_modify:
	        		final Intent intent = new Intent(mContext, FormController.class);
		    		intent.putExtras(FormController.extras(directory));
		    		startActivity(intent);  
		    		break;
		        case R.id.action_delete:
		        	final ConfirmationDialog dialog = ConfirmationDialog.newInstance(mContext);
		    		dialog.setTitle(getString(R.string.dialog_confirm_remove_parking_directory_title, directory.getDirectoryName() ));
		    		dialog.setMessage(getString(R.string.dialog_confirm_remove_parking_directory_message, directory.getTotalProducts() ));
		    		dialog.setOnConfirmListener(new ConfirmationDialog.OnConfirmListener() {
		    			@Override
		    			public void onConfirm() {
		    				// The position captured when the menu item was chosen is used once the
		    				// user confirms.
		    				removeParkingDirectory(position);
		    			}
					});
		    		dialog.show();
		    		break;
		        default:
		        	return super.onContextItemSelected(item);
	        }
	        // Returning true marks each case above as handled; other ids go to the superclass.
	        return true;
	    }
	    
	    private void removeParkingDirectory(int position){
    		// The directory must be read before mItems.remove, because removing shifts every later
    		// position down by one.
    		final ParkingDirectoryObject directory = mAdapter.getItem(position);
	    	// The background delete starts before the rows are removed, so the list changes
	    	// without waiting for the server.
	    	new DeleteParkingDirectoryTask().execute(directory);
	    	mItems.remove(position);
	    	synchronized (mAllItems) {
	    		// mAllItems is searched by equality rather than by position, since its indexes can
	    		// differ from those of mItems.
	    		int allPosition = mAllItems.indexOf(directory);
	    		mAllItems.remove(allPosition);
	    	}
	    	mAdapter.notifyDataSetChanged();
	    }
	    
	    
	    // ---- DeleteParkingDirectoryTask -----------------------------------------------------------
		private class DeleteParkingDirectoryTask extends AsyncTask<ParkingDirectoryObject,Void,Boolean> {

			/**
			 * Created on the UI thread in onPreExecute and dismissed in onPostExecute.
			 */
			private LoadingIndicator mLoadingDialog;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoadingDialog = LoadingIndicator.newInstance(mContext);
				mLoadingDialog.show();
			}
			
			@Override
			protected Boolean doInBackground(ParkingDirectoryObject... params) {
				// Runs off the main thread; the Boolean tells whether the server removed the
				// directory.
				return ApiConnector.getInstance(mContext).delete(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A failure while dismissing the indicator is ignored so that the reload check
				// below still runs.
				try {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				} catch(Exception error){}
				// A failed delete leaves the directory on the server, so the list is loaded again
				// and its row comes back.
				if (!result) {
					mAdapter.reloadData();
				}
			}
		}
		
	}

}
