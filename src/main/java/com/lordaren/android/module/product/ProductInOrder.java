/*
 * Edits one line of an existing order: the quantity field starts at the line's amount, and Save
 * either closes the hosting activity unchanged or checks the new quantity and sends it to the
 * server. The delete menu item removes only this line, or the whole order when the stored line
 * count says this is the last line. Outcomes reach the hosting activity through setResult and
 * finish: RESULT_CANCELED when nothing changed, and RESULT_OK after a successful update or after
 * any deletion. The order line and the line count come from the newInstance arguments and are
 * written back on every state save.
 */
package com.lordaren.android.module.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.dialog.ProgressIndicator;
import com.lordaren.android.module.parking.PickDirectoryController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.widget.Toast;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.OrderLineObject;
import eu.lordaren.api.response.object.ParkingDirectoryObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class ProductInOrder extends Fragment {

	private static final String PARAM_ORDER_LINE = "order-line";
	/**
	 * Number of lines in the order when this screen was opened; onLineDelete uses it to choose
	 * between deleting the line and deleting the order.
	 */
	private static final String PARAM_ORDER_LINE_COUNT = "order-line-count";

	/**
	 * Request code for the directory picker, matched in onActivityResult to read
	 * "result:parking-directory".
	 */
	private static final int PICK_PARKING_DIRECTORY = 102;


	// Control
	private EditText mQuantity;

	// Attributes
	private Activity mContext;
	private OrderLineObject mOrderLine;
	private int mOrderLineCount;

	public static ProductInOrder newInstance(OrderLineObject orderline, int orderLineCount) {
		ProductInOrder fragment = new ProductInOrder();

		Bundle args = new Bundle();
		args.putParcelable(PARAM_ORDER_LINE, orderline);
		args.putInt(PARAM_ORDER_LINE_COUNT, orderLineCount);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so the framework calls onCreateOptionsMenu and offers the delete action.
		setHasOptionsMenu(true);

		// init
		mContext = getSupportActivity();

		// Without saved state, the values come from the arguments set in newInstance; after
		// recreation they come from onSaveInstanceState, which writes both keys.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		// set input params
		mOrderLine = savedInstanceState.getParcelable(PARAM_ORDER_LINE);
		mOrderLineCount = savedInstanceState.getInt(PARAM_ORDER_LINE_COUNT);

		// actionbar
		getSupportActionBar().setIcon(R.drawable.ic_nav_orders);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed directory pick starts the parking task; cancelled pickers are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case PICK_PARKING_DIRECTORY:
					ParkingDirectoryObject parkingDirectory =
							data.getParcelableExtra("result:parking-directory");
					new AddProductToParkingDirectoryTask().execute(parkingDirectory.getDirectoryId());
					break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(PARAM_ORDER_LINE, mOrderLine);
		outState.putInt(PARAM_ORDER_LINE_COUNT, mOrderLineCount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.controller_product_from_order, container, false);

		// Quantity
		mQuantity = (EditText) view.findViewById(R.id.quantity);
		// Prefilled with the current amount so Save can detect an unchanged value by comparing
		// against it.
		mQuantity.setText(String.valueOf(mOrderLine.getAmount()));
		String unit = Format.formatUnit(mOrderLine.getUnit());
		if (unit != null && unit.length() > 0) {
			((TextView) view.findViewById(R.id.product_unit)).setText(getString(R.string.label_product_unit, unit));
		}

		// Add to parking
		view.findViewById(R.id.add_to_parking).setVisibility(View.GONE);

		// Save
		Button save = (Button) view.findViewById(R.id.action_save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int quantity = Integer.valueOf(mQuantity.getText().toString());
					// An unchanged quantity closes the activity with RESULT_CANCELED and makes no
					// server call.
					if (quantity == mOrderLine.getAmount()) {
						mContext.setResult(Activity.RESULT_CANCELED);
						mContext.finish();
					} else {

						// Example with minimum 6 and multiples 3: 3 fails here, 10 fails the next
						// check since 10 % 3 is 1, and 9 goes on to the update task. Zero or
						// negative values also fail here whenever the minimum is positive.
						if (quantity < mOrderLine.getMinAmount()) {
							String msg = getString(R.string.error_product_min_amount,
									Format.formatStock(mOrderLine.getMinAmount(), mOrderLine.getUnit()),
									mOrderLine.getMultiples());

							OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
							errorMsg.setMessage(msg);
							errorMsg.show();

							// Thrown on purpose after showing the dialog so the catch block
							// selects the text and reopens the keyboard, as for unparsable input.
							throw new NumberFormatException();
						}

						if (quantity % mOrderLine.getMultiples() > 0) {
							String msg = getString(R.string.error_product_multiplicity, mOrderLine.getMultiples());

							OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
							errorMsg.setMessage(msg);
							errorMsg.show();

							throw new NumberFormatException();
						}

						new UpdateOrderLineTask().execute(quantity);
					}

					// Reached only when no exception was thrown, that is after closing unchanged
					// or after starting the update.
					Utils.hideSoftKeyboard(mContext);
				} catch (NumberFormatException e) {
					mQuantity.selectAll();
					mQuantity.requestFocus();

					Utils.showSoftKeyboard(mContext, mQuantity);
				}
			}
		});

		// Add to parking
		Button addToParking = (Button) view.findViewById(R.id.add_to_parking);
		addToParking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addToParking();

				Utils.hideSoftKeyboard(mContext);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		mQuantity.post(new Runnable() {

			@Override
			public void run() {
				mQuantity.setFocusable(true);
				mQuantity.setFocusableInTouchMode(true);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		Utils.hideSoftKeyboard(mContext);

		mQuantity.post(new Runnable() {

			@Override
			public void run() {
				mQuantity.setFocusable(false);
				mQuantity.setFocusableInTouchMode(false);
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.delete, menu);
	}

	private void onLineDelete() {
		// With one line left, deleting it means deleting the whole order by its number; otherwise
		// only this line is removed.
		if (mOrderLineCount == 1) {
			new DeleteOrderTask().execute(mOrderLine.getOrderNumber());
		} else {
			new DeleteOrderLineTask().execute(mOrderLine);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean actionResult = false;

		int itemId = menuItem.getItemId();
		switch (itemId) {
		// Delete line
			case R.id.action_delete:
				// Returning true marks the delete item as handled; other items go to the
				// superclass.
				onLineDelete();
				actionResult = true;
				break;
			default:
				actionResult = super.onOptionsItemSelected(menuItem);
				break;
		}

		return actionResult;
	}


	/**
	 * Add to parking
	 */
	private void addToParking() {
		try {
			// Only a positive integer opens the directory picker; the line's minimum and multiples
			// are not checked here, and bad input only refocuses the field.
			int quantity = Integer.valueOf(mQuantity.getText().toString());

			if (quantity > 0) {
				Intent intent = new Intent(mContext, PickDirectoryController.class);
				startActivityForResult(intent, PICK_PARKING_DIRECTORY);
			}
		} catch (NumberFormatException e) {
			mQuantity.requestFocus();
		}
	}

	/**
	 * Update line
	 */
	private class UpdateOrderLineTask extends AsyncTask<Integer, Void, Boolean> {

		private static final String TAG = "UpdateOrderLineTask";

		private LoadingIndicator mLoadingDialog;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Sends the order number, the line's item id and the quantity checked by the Save
			// handler.
			return ApiConnector.getInstance(mContext).updateOrderLine(
					mOrderLine.getOrderNumber(), mOrderLine.getOrderItemId(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the activity stays open with the edited quantity, and only the loading
			// indicator is closed.
			if (result) {
				mContext.setResult(Activity.RESULT_OK);
				mContext.finish();
			}

			// Exceptions from dismissing are ignored so the cleanup cannot break the callback.
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
				// nop
			}
		}

	}

	/**
	 * Delete single order line (with order)
	 */
	private class DeleteOrderTask extends AsyncTask<String, Void, Boolean> {

		private ProgressIndicator mProgressIndicator;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressIndicator = ProgressIndicator.newInstance(mContext);
			mProgressIndicator.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// One progress step per order number; onLineDelete passes a single number, so the
			// maximum is 1.
			mProgressIndicator.setMax(params.length);

			boolean status = true;
			for (int i = 0; i < params.length; i++) {
				// Cancellation is checked before each call and reports failure at once.
				if (isCancelled()) {
					return false;
				}

				// The &= keeps the result false once any deletion fails, while the remaining
				// deletions are still attempted.
				status &= ApiConnector.getInstance(mContext).deleteOrder(params[i]);
				publishProgress();
			}

			return status;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			mProgressIndicator.incrementProgressBy(1);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressIndicator.dismiss();
			mProgressIndicator = null;

			// The notice is shown whatever the result was; it cannot be dismissed by back or by
			// touching outside, so OK is the only way out, and it finishes with RESULT_OK.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);
			builder.setTitle(R.string.label_attention);
			builder.setMessage(R.string.dialog_order_remove_last_line);
			builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					mContext.setResult(Activity.RESULT_OK);
					mContext.finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Delete multi order lines
	 */
	private class DeleteOrderLineTask extends AsyncTask<OrderLineObject, Void, Boolean> {

		private ProgressIndicator mProgressIndicator;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressIndicator = ProgressIndicator.newInstance(mContext);
			mProgressIndicator.show();
		}

		@Override
		protected Boolean doInBackground(OrderLineObject... params) {
			// Same progress scheme as DeleteOrderTask: one step per line passed in, and
			// onLineDelete passes one line.
			mProgressIndicator.setMax(params.length);

			boolean status = true;
			for (int i = 0; i < params.length; i++) {
				if (isCancelled()) {
					return false;
				}

				// The delete call receives the whole OrderLineObject rather than separate ids.
				status &= ApiConnector.getInstance(mContext).delete(params[i]);
				publishProgress();
			}

			return status;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			mProgressIndicator.incrementProgressBy(1);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressIndicator.dismiss();
			mProgressIndicator = null;

			// The hosting activity gets RESULT_OK and closes whatever the deletion result was.
			mContext.setResult(Activity.RESULT_OK);
			mContext.finish();
		}

	}

	/**
	 * Add product to parking directory
	 */
	private class AddProductToParkingDirectoryTask extends AsyncTask<String, Void, Boolean> {

		private static final String TAG = "AddProductToParkingDirectoryTask";

		private LoadingIndicator mLoadingDialog;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The quantity is read from the field when the task runs, after the picker has
			// returned, not when the button was pressed.
			int quantity = Integer.valueOf(mQuantity.getText().toString());
			String directoryId = params[0];

			ApiConnector connector = ApiConnector.getInstance(mContext);
			// The line is sent by its product symbol together with the picked directory id.
			return connector.addProductToParkingDirectory(mOrderLine.getSymbol(), quantity, directoryId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Toast.makeText(mContext, R.string.msg_product_added_to_parking, Toast.LENGTH_LONG).show();
			}

			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
				// nop
			}
		}

	}

}
