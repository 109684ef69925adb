/*
 * Lets the user edit the quantity of one product kept in the parking list, then either save that
 * quantity or add it to an order. Saving runs UpdateParkingProductTask, which finishes the host
 * activity with RESULT_OK on success; an unchanged quantity finishes it with RESULT_CANCELED
 * instead. Adding checks the minimum amount and the multiple first. It then sends the product
 * either to the active order held by LastOrder or to one picked in PickOrderController, and the
 * pick comes back through onActivityResult into OrderTask. The quantity field and the active-order
 * button are created in onCreateView, and the later callbacks use them.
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
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Utils;
import com.lordaren.android.widget.Toast;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.ParkingProductObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class ProductInParking extends Fragment {
	private static final String PARAM_PRODUCT = "parking-product";

	private static final int PICK_ORDER = 101;
	/**
	 * Request code for the order picker; onActivityResult acts only on this code.
	 */
	private static final int ORDER = 102;

	/**
	 * Host activity, captured in onCreate and used for the dialogs, the API connector, the
	 * keyboard and finishing the screen.
	 */
	private Activity mContext;
	private ParkingProductObject mProduct;
	private EditText mQuantity;
	private Button mActiveOrder;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param product ParkingProductObject
	 * @return A new instance of fragment ProductInParking.
	 */
	public static ProductInParking newInstance(ParkingProductObject product) {
		ProductInParking fragment = new ProductInParking();
		Bundle args = new Bundle();
		args.putParcelable(PARAM_PRODUCT, product);
		fragment.setArguments(args);
		return fragment;
	}

	public ProductInParking() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getSupportActivity();
		// Saved state wins over the arguments after recreation; both hold the product under the
		// same key.
		final Bundle bundle = (savedInstanceState == null) ? getArguments()
				: savedInstanceState;
		mProduct = bundle.getParcelable(PARAM_PRODUCT);

		getSupportActionBar().setIcon(R.drawable.ic_nav_parking);
	}

	/**
	 * Dodanie produktu do zamówienia. Jeśli w pamięci przechowywany jest
	 * aktywny numer zamówienia zostanie on użyty. W przeciwnym wypadku zostanie
	 * otwarty ekran wyboru zamówienia. With pickOrder the user picks the order even when there is
	 * an active one.
	 */
	private void addToOrder(boolean pickOrder) {
		try {
			// An empty or non-numeric field throws NumberFormatException here, and the catch below
			// then selects the field and shows the keyboard. A quantity of zero or less does
			// nothing at all.
			int quantity = Integer.valueOf(mQuantity.getText().toString());

			if (quantity > 0) {
				if(quantity < mProduct.getMinAmount()) {
					String msg = getString(R.string.error_product_min_amount, Format.formatStock(mProduct.getMinAmount(), mProduct.getUnit()), mProduct.getMultiples());
					OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
		            errorMsg.setMessage(msg);
		            errorMsg.show();
					// Throwing NumberFormatException sends the rejected quantity to the same
					// catch, so the field is selected for correction behind the dialog. For
					// example, with a minimum of 10 and a quantity of 8 the dialog shows and the
					// field is refocused.
					throw new NumberFormatException();
				}
				
				// With multiples of 5, a quantity of 12 leaves remainder 2 and is refused, while
				// 15 passes.
				if(quantity % mProduct.getMultiples() > 0) {
					String msg = getString(R.string.error_product_multiplicity, mProduct.getMultiples());
					OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
		            errorMsg.setMessage(msg);
		            errorMsg.show();
					throw new NumberFormatException();
				}
				
				String sActiveOrderNumber = LastOrder.getOrderNumber();
				// A stored active order number is used directly unless the caller asked to pick
				// one; an empty number opens the picker in either case.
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

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);

		if (Activity.RESULT_OK == res) {
			switch (req) {
			case ORDER:
				// The picker returns the chosen order number under "result:order". OrderTask
				// treats a null number as a request to create a new order.
				new OrderTask().execute(data.getStringExtra("result:order"));
				break;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PARAM_PRODUCT, mProduct);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.controller_product_from_parking,
				container, false);

		mQuantity = (EditText) view.findViewById(R.id.quantity);
		mQuantity.setText(String.valueOf(mProduct.getAmount()));

		String value = Format.formatUnit(mProduct.getUnit());
		if (value != null && value.length() > 0)
			((TextView) view.findViewById(R.id.product_unit)).setText(getString(
					R.string.label_product_unit, value));

		((Button) view.findViewById(R.id.action_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					int newQuantity = Integer.valueOf(mQuantity.getText().toString());
					
					// An unchanged quantity closes the screen with RESULT_CANCELED and makes no
					// server call. A non-numeric value only moves focus back to the field.
					if(newQuantity == mProduct.getAmount()) {
						mContext.setResult(Activity.RESULT_CANCELED);
						mContext.finish();
					} else {
						new UpdateParkingProductTask().execute(newQuantity);
					}
					Utils.hideSoftKeyboard(mContext);		
				} catch (NumberFormatException e) {
					mQuantity.requestFocus();
				}
			}
		});
		
		((Button) view.findViewById(R.id.add_to_order))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						addToOrder(false);
						Utils.hideSoftKeyboard(mContext);
					}
				});

		mActiveOrder = ((Button) view.findViewById(R.id.current_order_number));
		mActiveOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickOrder();
				Utils.hideSoftKeyboard(mContext);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focusability is switched on through the field's message queue and switched off the same
		// way in onPause, so the field can take focus only while the fragment is resumed.
		mQuantity.post(new Runnable() {
			public void run() {
				mQuantity.setFocusable(true);
				mQuantity.setFocusableInTouchMode(true);
			}
		});
		reloadActiveOrder();
	}

	private void reloadActiveOrder() {
		// Posting runs the update on the UI thread, which is what lets OrderTask call this from
		// its background work. The button is hidden for an anonymous customer or when no active
		// order number is stored.
		mActiveOrder.post(new Runnable() {
			public void run() {
				String sActiveOrderNumber = LastOrder.getOrderNumber();
				if (ApiConnector.getInstance(mContext).isAnonymousCustomer()
						|| sActiveOrderNumber.length() <= 0) {
					mActiveOrder.setVisibility(View.GONE);
				} else {
					mActiveOrder.setText(getString(
							R.string.label_product_active_order,
							sActiveOrderNumber));
					mActiveOrder.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.hideSoftKeyboard(mContext);
		mQuantity.post(new Runnable() {
			public void run() {
				mQuantity.setFocusable(false);
				mQuantity.setFocusableInTouchMode(false);
			}
		});
	}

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
			String order = params[0];
			// The quantity is read from the field when the task runs rather than passed as a
			// parameter.
			int quantity = Integer.valueOf(mQuantity.getText().toString());
			ApiConnector connector = ApiConnector.getInstance(mContext);
			Boolean status;
			if (order != null) {
				status = connector.addToOrder(order, mProduct, quantity);
			} else {
				status = connector.createNewOrder(mProduct, quantity);
				// The active-order button is refreshed after a new order is created, so that it
				// shows what LastOrder holds then.
				reloadActiveOrder();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(mContext,
						R.string.msg_product_added_to_order, Toast.LENGTH_LONG).show();
				// Only a ProductController host is notified, through onPostResume; any other host
				// gets the toast alone.
				if (mContext instanceof ProductController) {
					((ProductController) mContext).onPostResume();
				}
			}
			// Dismissal is attempted whether or not the call succeeded, and any exception it
			// throws is ignored.
			try {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			} catch (Exception e) {
			}
		}
	};
	
	private class UpdateParkingProductTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			ApiConnector connector = ApiConnector.getInstance(mContext);
			return connector.updateProductInParkingDirectory(mProduct.getItemId(), params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed update leaves the screen open and shows no message.
			if (result) {
				// informuj nadrzędną aktywność,
				// aby zaktualizowała informację o tym elemencie slownika
				mContext.setResult(Activity.RESULT_OK);
				// zakończ tę aktywność, aby wrócić do nadrzędnej
				mContext.finish();
			}
		}
	}
}
