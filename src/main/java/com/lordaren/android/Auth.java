package com.lordaren.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.util.ApiConnector;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

/**
 * Controller that performs a user login.
 * 
 * {@literal Activity} is fully restartable. Simply call
 * <pre>
 * Intent restartIntent = new Intent(this, Auth.class);
 * restartIntent.putExtra(Auth.PARAM_INTENT, originalIntent);
 * restartIntent.putExtra(Auth.PARAM_RESTART, true);
 * startActivity(restartIntent);
 * finish();
 * </pre>
 * after creating the {@literal Auth} {@literal Intent}.
 * 
 */
public class Auth extends Activity {

	/**
	 * {@String} key used to pass the callback targetIntent
	 * key string, value {@link Intent}
	 */
	public static final String PARAM_INTENT = "intent";

	/**
	 * {@String} key used to pass the flag whether the target Intent
	 * is started after a successful login
	 * key string, value {@link boolean}
	 */
	public static final String PARAM_RESTART = "restart";
	
	/**
	 * {@String} key used to save the internal state of this Activity
	 * key string, value {@link boolean} 
	 */
	private static final String PARAM_REMEMBER = "remember-me";

	/**
	 * {@String} key used to save the internal state of this Activity
	 * key string, value {@link String} (username)  
	 */
	private static final String PARAM_USERNAME = "username";

	/**
	 * Kept as an Activity so the inner task can build dialogs and reach ApiConnector after the
	 * outer reference is needed off the UI thread.
	 */
	private Activity mContext;

	private Intent mTargetIntent;
	private boolean mRestart;

	private TextView mTMELink;
	private TextView mError;
	private EditText mUsername;
	private CheckBox mRemember;
	private EditText mPassword;
	private Button mSubmit;
	
	/**
	 * Null whenever no indicator is on screen; both onPause and onPostExecute dismiss it and reset
	 * it to null.
	 */
	private LoadingIndicator mLoadingDialog;
	/**
	 * Written on the background thread and read in onPostExecute. Zero means success; a positive
	 * value is shown as a string resource ID.
	 */
	private int mLoginStatusMessage;

	/**
	 * Method Override for creating the Activity.
	 * Reads the Intent extras, loads the layout,
	 * sets up the views and restores the instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// retrieve intent to return here
		mTargetIntent = getIntent().getParcelableExtra(PARAM_INTENT);
		// check for restart flag
		mRestart = getIntent().getBooleanExtra(PARAM_RESTART, true);
		// load layout
		setContentView(R.layout.controller_auth_layout);
		// Must run before the lines below, because it assigns mSubmit, which gets its layout
		// params further down.
		setupView();
		// set views
		mUsername = (EditText) findViewById(R.id.auth_username);
		mPassword = (EditText) findViewById(R.id.auth_password);
		mRemember = (CheckBox) findViewById(R.id.auth_autologout);
		// The checkbox stays hidden, but its state is still saved, restored and sent with each
		// login.
		mRemember.setVisibility(View.GONE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mSubmit.setLayoutParams(lp);
		mError = (TextView) findViewById(R.id.error);
		// The framework also calls onRestoreInstanceState after onStart, so the restore must give
		// the same result when it runs twice.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
	}

    /**
     * Dismisses a visible {@link LoadingIndicator} if the Activity goes into paused mode.
     */
    @Override
    protected void onPause() {
    	super.onPause();	
    	// An indicator left showing after pause would outlive the window. The task's later dismiss
    	// is wrapped in a try, so a null here at that point is absorbed.
    	if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
    	}
	}

	/**
	 * Override to restore the Activity to a stable pre-rotation state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// restore state and focus
		if (savedInstanceState.containsKey(PARAM_USERNAME)) {
			String username = savedInstanceState.getString(PARAM_USERNAME);
			// A non-empty saved username moves focus to the password field. An empty one leaves
			// focus on the username.
			if (username.length() > 0) {
				mUsername.setText(username);
				mPassword.requestFocus();
			} else {
				mUsername.requestFocus();
			}
		}
		// restore the "remember me" flag
		if (savedInstanceState.containsKey(PARAM_REMEMBER)) {
			mRemember.setChecked(savedInstanceState.getBoolean(PARAM_REMEMBER));
		}
		// make sure intents are not lost
		mTargetIntent = savedInstanceState.getParcelable(PARAM_INTENT);
		// Overwrites the values onCreate read from the launching Intent with the saved ones.
		mRestart = savedInstanceState.getBoolean(PARAM_RESTART);
	}

	/**
	 * Override to provide stable prestate on rotation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// pack up the unpacked data
		outState.putString(PARAM_USERNAME, mUsername.getText().toString());
		outState.putBoolean(PARAM_REMEMBER, mRemember.isChecked());
		outState.putParcelable(PARAM_INTENT, mTargetIntent);
		outState.putBoolean(PARAM_RESTART, mRestart);
	}

	/**
	 * Set the View up by linking the Views and setting the {@link TextView} text.
	 */
	private void setupView() {
		// setup the link text
		mTMELink = (TextView)findViewById(R.id.auth_tme_link);
        mTMELink.setText(Html.fromHtml(getResources().getString(R.string.label_tme_link)));
        mTMELink.setMovementMethod(LinkMovementMethod.getInstance());
		// register submit method
		mSubmit = (Button) findViewById(R.id.auth_submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = mUsername.getText().toString();
				String password = mPassword.getText().toString();
				Boolean persistent = mRemember.isChecked();
				// Argument order matters because doInBackground reads username, password and flag
				// by index 0, 1 and 2.
				new LogInTask().execute(new String[]{
						username, password, persistent.toString()
						});
			}
		});
	}

	/**
	 * Internal convenience method to finish this Activity and, if the restart flag
	 * is set, start the target Intent.
	 */
	private void resumeParentActivity() {
		// Finishing first means the target Activity takes this one's place rather than stacking on
		// top of it.
		this.finish();

		if (mRestart) {
			startActivity(mTargetIntent);
		}
	}

	/**
	 * Asynchronous Task to perform a login attempt via
	 * the {@link ApiConnector}
	 * 
	 */
	private class LogInTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// indicate progress
			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
			// retract error message, if applicable
			mError.setVisibility(View.GONE);
		}

		/**
		 * Provides the actual login functionality via relaying it
		 * to the {@link ApiConnector}
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			// read params
			String username = params[0];
			String password = params[1];
			// The parsed value is discarded. The flag that reaches login is always the constant
			// below.
			Boolean.parseBoolean(params[2]);
			// the session is always persistent
			boolean remember = true;
			// attempt the login
			mLoginStatusMessage = ApiConnector
									.getInstance(mContext)
									.login(username, password, remember);
			// a status of zero means success
			return (mLoginStatusMessage == 0);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(
					    Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard while the window is still attached, before this Activity
				// finishes.
				imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);
				// return to the activity we started from
				resumeParentActivity();
			} else {
				// Only positive codes open a dialog. Any other non-zero status just clears the
				// password.
				if (mLoginStatusMessage > 0) {
					OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
					errorMsg.setMessage(mLoginStatusMessage);
					errorMsg.setTitle(R.string.error_login_header);
					errorMsg.show();
					// error shown, reset
					mLoginStatusMessage = 0;
				}
				// The password is cleared on every failed attempt, with or without a dialog.
				mPassword.setText("");
			}
			// dispose progress indicator
			try {
				// mLoadingDialog is null here if onPause already dismissed it, and the catch
				// swallows that case.
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
				// ignore
			}
		}
	} // end inner LogInTask class
}
