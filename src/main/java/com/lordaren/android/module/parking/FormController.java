/*
 * A form that creates a parking directory or edits the one passed in its extras, with fields for
 * name and description, a shared switch and a public-link switch. onCreate reads the directory
 * from saved state if there is any, otherwise from the Intent extras built by extras(); a null
 * directory means creation. The submit button checks that the name is not empty and starts
 * SaveTask, which calls update or create on ApiConnector in the background and then finishes with
 * RESULT_OK. onSaveInstanceState stores the directory so that a recreated activity keeps editing
 * the same one.
 */
package com.lordaren.android.module.parking;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.module.BaseController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.widget.ErrorToast;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Switch;
import org.holoeverywhere.widget.TextView;

public class FormController extends BaseController implements View.OnClickListener {

	private static final String TAG = "Controller/Parking/Details";
	private static final String PARAM_DIRECTORY = "parking-directory";

	private ParkingDirectoryObject mDirectory;

	private EditText mName;
	private EditText mDescription;
	private Switch mIsShared;
	private Switch mSharedWithLink;
	private TextView mSharedLink;

	/**
	 * Builds the extras that open the form in edit mode for the given directory.
	 */
	public static Bundle extras(ParkingDirectoryObject parking) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(PARAM_DIRECTORY, parking);
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.requireAuth(this);

		// Saved state takes precedence over the Intent extras; onSaveInstanceState puts the
		// directory there.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_DIRECTORY)) {
				mDirectory = savedInstanceState.getParcelable(PARAM_DIRECTORY);
			}
		}

		if (mDirectory != null) {
			mActionBar.setTitle(mDirectory.getDirectoryName());
			String description = mDirectory.getDirectoryDescription();
			// The subtitle is set only for a non-empty description.
			if (description.length() > 0) {
				mActionBar.setSubtitle(description);
			}
		}
		setupView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PARAM_DIRECTORY, mDirectory);
	}

	private void setupView() {
		setContentView(R.layout.controller_parking_form);

		mName = (EditText) findViewById(R.id.parking_directory_name);
		mDescription = (EditText) findViewById(R.id.parking_directory_description);
		mIsShared = (Switch) findViewById(R.id.parking_access_level_shared);
		mSharedWithLink = (Switch) findViewById(R.id.parking_shared_with_link);
		mSharedWithLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a saved directory has a public link, so in create mode this switch never
				// shows it.
				if (mDirectory != null) {
					mSharedLink.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			}
		});


		mSharedLink = (TextView) findViewById(R.id.parking_shared_link);
		if (mDirectory != null) {
			// The string resource is formatted with the directory's public URL and parsed as HTML;
			// LinkMovementMethod below makes the link tappable.
			mSharedLink.setText(Html.fromHtml(getResources().getString(R.string.label_parking_directory_open_in_browser, mDirectory.getPublicUrl())));
		}
		mSharedLink.setMovementMethod(LinkMovementMethod.getInstance());

		if (mDirectory != null) {
			mName.setText(mDirectory.getDirectoryName());
			mDescription.setText(mDirectory.getDirectoryDescription());
			// Only PRIVATE and SHARED set the shared switch; any other level leaves it as the
			// layout defines it.
			switch (mDirectory.getDirectoryAccessLevel()) {
				case PRIVATE:
					mIsShared.setChecked(false);
					break;
				case SHARED:
					mIsShared.setChecked(true);
					break;
			}
			mSharedWithLink.setChecked(mDirectory.isPublic());
			if (mDirectory.isPublic()) {
				mSharedLink.setVisibility(View.VISIBLE);
			}
		} else {
			mIsShared.setChecked(false);
		}

		((Button) findViewById(R.id.submit)).setOnClickListener(this);
	}

	@Override
	public void onCustomerDataChange() {
		finish();
	}

	@Override
	public void onClick(View v) {
		String name = mName.getText().toString();
		// An empty name keeps the form open, shows an error and focuses the name field with the
		// soft keyboard shown.
		if (name.length() == 0) {
			ErrorToast.makeText(mContext, getString(R.string.error_X_is_empty, getString(R.string.label_parking_directory_name))).show();
			mName.requestFocus();
			Utils.showSoftKeyboard(mContext, mName);
		} else {
			new SaveTask().execute();
		}
	}

	private class SaveTask extends AsyncTask<Void, Void, Void> {

		private LoadingIndicator mLoadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ApiConnector connector = ApiConnector.getInstance(mContext);
			String name = mName.getText().toString();
			String desc = mDescription.getText().toString();
			ParkingDirectoryObject.DirectoryAccessLevel access;
			if (mIsShared.isChecked()) {
				access = ParkingDirectoryObject.DirectoryAccessLevel.SHARED;
			} else {
				access = ParkingDirectoryObject.DirectoryAccessLevel.PRIVATE;
			}

			boolean shared = mSharedWithLink.isChecked();

			// A loaded directory is updated by its id; without one a new directory is created, and
			// DirectoryListFragment later reads the new id from ApiConnector.
			if (mDirectory != null) {
				connector.updateParkingDirectory(mDirectory.getDirectoryId(), name, desc, access, shared);
			} else {
				connector.createParkingDirectory(name, desc, access, shared);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
			}
			// RESULT_OK is set without data in every case; DirectoryListFragment treats it as a
			// completed create.
			setResult(RESULT_OK);
			finish();
		}

	}

}
