/*
 * Lets the user choose a parking directory and returns it to the calling activity as an OK result.
 * It puts a DirectoryListFragment into a frame built in code. Choosing a directory other than the
 * last used one asks for confirmation first. A directory created from the fragment is returned at
 * once. returnResult records the chosen directory as last used and closes the picker.
 */
package com.lordaren.android.module.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.ConfirmationDialog;
import com.lordaren.android.module.BaseController;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

import org.holoeverywhere.widget.FrameLayout;

public class PickDirectoryController extends BaseController 
																implements DirectoryListFragment.OnItemClickListener,
																						DirectoryListFragment.OnNewDirectoryCreatedListener {

	/**
	 * Key of the result extra; its value is the chosen directory as a Parcelable.
	 */
	public static final String RESULT_PARKING_DIRECTORY = "result:parking-directory";
	private static final String TAG = "Controller/Parking";

	/**
	 * Stays null until setupView runs; onCustomerDataChange uses this to tell whether the list was
	 * ever attached.
	 */
	private FrameLayout mContainer;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setIcon(R.drawable.ic_nav_parking);
		// The list fragment asks for log-in itself, so it is attached only once logged in. The
		// picker stays open under the log-in screen, so its caller still gets the result.
		if (App.requireAuth(this, false)) return;
		setupView();
	}
	
	
	private void setupView(){
		App.lockScreenOrientation(mContext);
		
		mContainer = new FrameLayout(mContext);
		// The frame needs an id so that the fragment transaction can place the fragment in it.
		mContainer.setId(0x123456);
		setContentView(mContainer);

		DirectoryListFragment fragment = new DirectoryListFragment();
		// Without this listener, directories created in the fragment would not be returned to the
		// caller.
		fragment.setOnNewDirectoryListener(this);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
	    ft.replace(mContainer.getId(), fragment);
	    ft.commit();
	}
	
	
	// ----- CALLBACKS -----------------------------------------------------------------------------
	
	@Override
	public void onCustomerDataChange(){
		// Back from the log-in that onCreate asked for: the list is attached now.
		if (mContainer == null) {
			setupView();
			return;
		}
		restartActivity();
	}

	
	@Override
	public void onItemClick(final ParkingDirectoryObject directory) {
		// The comparison uses equals, so an equal object counts as the last used directory even if
		// it is a different instance.
		if(directory.equals(LastUsed.getParking())){
			// already the last used directory
			returnResult(directory);
		} else {
			// ask before switching to another parking directory
			final ConfirmationDialog confirm = ConfirmationDialog.newInstance(mContext);
			confirm.setTitle(getString(R.string.dialog_confirm_add_to_parking_directory_title, directory.getDirectoryName() ));
			confirm.setMessage(R.string.dialog_confirm_add_to_parking_directory_message);
			confirm.setOnConfirmListener(new ConfirmationDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					LastUsed.setParking(directory);
					returnResult(directory);
				}
			});
			confirm.show();
		}
	}
	
	
	@Override
	public void onNewDirectoryCreated(String parking) {
		// Only the new directory's name comes back, so a directory object is built from it.
		returnResult(ParkingDirectoryObject.newInstance(parking));
	}
	
	
	private void returnResult(ParkingDirectoryObject directory){
		LastUsed.setParking(directory);
		Intent data = new Intent();
		// The cast picks the Parcelable overload of putExtra.
		data.putExtra(RESULT_PARKING_DIRECTORY, (Parcelable) directory);
		setResult(Activity.RESULT_OK, data);
		// finish sends the OK result and the directory back to the caller.
		finish();
	}
	
}
