/*
 * Shows one catalogue product with an editable quantity and lets the user add it to an order or to
 * a parking directory. The product arrives through the newInstance arguments and is saved again on
 * every state save, so onCreate can restore it either way. Add to order checks the quantity
 * against the product's minimum amount and multiples. It then sends the quantity straight to the
 * active order from LastOrder, or opens PickOrderController and continues in onActivityResult. Add
 * to parking opens PickDirectoryController the same way, and both network calls run in AsyncTasks
 * that read the quantity field again when they run.
 */
package com.lordaren.android.module.product;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.module.order.LastOrder;
import com.lordaren.android.module.order.PickOrderController;
import com.lordaren.android.module.parking.PickDirectoryController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.widget.Toast;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.ParkingDirectoryObject;
import eu.lordaren.api.response.object.ProductObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class ProductInCatalogue extends Fragment {

	/**
	 * Bundle key for both the newInstance arguments and the saved state, so onCreate can read the
	 * product with one key from either source.
	 */
	private static final String PARAM_PRODUCT = "product";

	private static final int PICK_ORDER = 101;
	/**
	 * Request code for the order picker; its result carries the chosen order number under
	 * "result:order".
	 */
	private static final int ORDER = 102;

	private static final int PICK_PARKING_DIRECTORY = 201;

	// Control
	private Button mActiveOrder;
	/**
	 * Holds the quantity the user edits; the background tasks parse it again, so it must still
	 * hold a valid integer when a task runs.
	 */
	private EditText mQuantity;

	// Attributes
	private Activity mContext;
	private ProductObject mProduct;

	public static ProductInCatalogue newInstance(ProductObject product) {
		ProductInCatalogue fragment = new ProductInCatalogue();

		Bundle args = new Bundle();
		args.putParcelable(PARAM_PRODUCT, product);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init
		mContext = getSupportActivity();

		// On first creation there is no saved state, so the product comes from the arguments set
		// by newInstance; after recreation the copy written by onSaveInstanceState is used.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}

		// set input params
		mProduct = savedInstanceState.getParcelable(PARAM_PRODUCT);

		// actionbar
		getSupportActionBar().setIcon(R.drawable.ic_nav_catalogue);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(PARAM_PRODUCT, mProduct);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.controller_product_from_catalogue, container, false);

		// Quantity
		mQuantity = (EditText) view.findViewById(R.id.amount);
		// Prefills the smallest allowed quantity, so pressing Add to order right away passes the
		// minimum check.
		mQuantity.setText(String.valueOf(mProduct.getMinAmount()));

		String unit = Format.formatUnit(mProduct.getUnit());
		// The unit label keeps its layout text when the formatted unit is null or empty.
		if (unit != null && unit.length() > 0) {
			((TextView) view.findViewById(R.id.product_unit)).setText(getString(R.string.label_product_unit, unit));
		}


		// Active order
		mActiveOrder = (Button) view.findViewById(R.id.current_order_number);
		mActiveOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickOrder();

				Utils.hideSoftKeyboard(mContext);
			}
		});

		// Add to order
		Button addToOrder = (Button) view.findViewById(R.id.add_to_order);
		addToOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addToOrder(false);

				Utils.hideSoftKeyboard(mContext);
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

		// Posting delays making the field focusable until the view's queued work runs; onPause
		// posts the opposite change.
		mQuantity.post(new Runnable() {

			@Override
			public void run() {
				mQuantity.setFocusable(true);
				mQuantity.setFocusableInTouchMode(true);
			}
		});

		reloadActiveOrder();
	}

	private void reloadActiveOrder() {
		// Posting runs the update on the UI thread, which lets OrderTask call this from
		// doInBackground after creating a new order. The button is hidden for anonymous customers
		// or when LastOrder holds no order number; otherwise it shows that number.
		mActiveOrder.post(new Runnable() {

			@Override
			public void run() {
				String sActiveOrderNumber = LastOrder.getOrderNumber();
				
				if (ApiConnector.getInstance(mContext).isAnonymousCustomer() || sActiveOrderNumber.length() == 0) {
					mActiveOrder.setVisibility(View.GONE);
				} else {
					mActiveOrder.setText(getString(R.string.label_product_active_order, sActiveOrderNumber));
					mActiveOrder.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers are ignored; only a RESULT_OK from either picker continues the flow.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ORDER:
				// A missing extra yields null, which OrderTask treats as a request to create a new
				// order.
				String orderNumber = data.getStringExtra("result:order");
				new OrderTask().execute(orderNumber);
				break;
			case PICK_PARKING_DIRECTORY:
				ParkingDirectoryObject parkingDirectory = data.getParcelableExtra("result:parking-directory");
				new AddProductToParkingDirectoryTask().execute(parkingDirectory.getDirectoryId());
				break;
			}
		}

	}

	@Override
	public void onPause() {
		System.err.println("onPause");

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

	/**
	 * Add to order; with pickOrder the user picks the order even when there is an active one.
	 */
	private void addToOrder(boolean pickOrder) {
		try {
			// An empty or non-numeric field throws NumberFormatException and lands in the catch
			// below; a quantity of zero or less does nothing at all.
			int quantity = Integer.valueOf(mQuantity.getText().toString());

			if (quantity > 0) {

				// Example with minimum 10 and multiples 5: quantity 5 fails here, 12 passes here
				// but fails the next check since 12 % 5 is 2, and 15 passes both.
				if (quantity < mProduct.getMinAmount()) {
					String msg = getString(R.string.error_product_min_amount,
							Format.formatStock(mProduct.getMinAmount(), mProduct.getUnit()), mProduct.getMultiples());

					OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
					errorMsg.setMessage(msg);
					errorMsg.show();

					// Thrown on purpose after the error dialog so the catch block selects the
					// field and reopens the keyboard, the same as for unparsable input.
					throw new NumberFormatException();
				}

				if (quantity % mProduct.getMultiples() > 0) {
					String msg = getString(R.string.error_product_multiplicity, mProduct.getMultiples());

					OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
					errorMsg.setMessage(msg);
					errorMsg.show();

					throw new NumberFormatException();
				}

				String sActiveOrderNumber = LastOrder.getOrderNumber();
				// With an active order and no explicit pick request, the line goes straight to
				// that order; otherwise the picker opens and the flow resumes in onActivityResult
				// under ORDER.
				if (sActiveOrderNumber.length() > 0 && !pickOrder) {
					new OrderTask().execute(sActiveOrderNumber);
				} else {
					Intent intent = new Intent(mContext, PickOrderController.class);
					startActivityForResult(intent, ORDER);
				}
			}
		} catch (NumberFormatException e) {
			mQuantity.selectAll();
			mQuantity.requestFocus();

			Utils.showSoftKeyboard(mContext, mQuantity);
		}
	}

	private void pickOrder() {
		// The picked order gets the quantity in the field, so it is checked as for Add to order.
		addToOrder(true);
	}

	/**
	 * Add to parking
	 */
	private void addToParking() {
		try {
			// Only a positive integer opens the directory picker; no minimum or multiples check is
			// made here, and bad input just refocuses the field without the keyboard.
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
	 * Add product to order
	 */
	private class OrderTask extends AsyncTask<String, Void, Boolean> {

		private static final String TAG = "OrderTask";

		private LoadingIndicator mLoadingDialog;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mLoadingDialog = LoadingIndicator.newInstance(mContext);
			mLoadingDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the order number from LastOrder or from the picker result, and the
			// quantity is parsed again from the field rather than passed in.
			String order = params[0];
			int quantity = Integer.valueOf(mQuantity.getText().toString());

			ApiConnector connector = ApiConnector.getInstance(mContext);

			Boolean status;
			// A null order number creates a new order with this product, after which the active
			// order button is refreshed.
			if (order != null) {
				status = connector.addToOrder(order, mProduct, quantity);
			} else {
				status = connector.createNewOrder(mProduct, quantity);
				reloadActiveOrder();
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				Toast.makeText(mContext, R.string.msg_product_added_to_order, Toast.LENGTH_LONG).show();

				// When the fragment is hosted by ProductController, its onPostResume is invoked
				// after a successful add.
				if (mContext instanceof ProductController) {
					((ProductController) mContext).onPostResume();
				}
			}

			// Any exception from dismissing the indicator is swallowed, so the dialog cleanup
			// cannot break the callback.
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
				// nop
			}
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
			int quantity = Integer.valueOf(mQuantity.getText().toString());
			// params[0] is the directory id taken from the picked ParkingDirectoryObject; the
			// product is sent by its symbol.
			String directoryId = params[0];

			ApiConnector connector = ApiConnector.getInstance(mContext);
			return connector.addProductToParkingDirectory(mProduct.getSymbol(), quantity, directoryId);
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
