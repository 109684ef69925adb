/*
 * Final checkout step for the order held by the host OrderController. It shows the order summary,
 * the lock and own-shipping warnings and the desired shipping date, and collects an e-mail
 * address. The address is stored per order on every edit and restored when the fragment is
 * recreated. Checkout calls Order.checkout: on success it clears LastOrder, remembers the address
 * and finishes the activity once the thank-you dialog closes; on failure it reloads the order and
 * refreshes the lock warnings.
 */
package com.lordaren.android.module.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordaren.android.App;
import com.lordaren.android.AppSettings;
import com.lordaren.android.R;
import com.lordaren.android.dialog.OrderErrorDialog;
import com.lordaren.android.module.etc.ContactController;
import com.lordaren.android.util.ApiConnector;
import com.lordaren.android.util.Order;
import com.lordaren.android.view.OrderSummaryListItemView;
import com.lordaren.android.widget.Note;
import com.lordaren.android.widget.Warning;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.DeliveryObject;
import eu.lordaren.api.response.object.PaymentObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.TextView;

public class OrderCheckoutFragment extends Fragment {
	private static final String PARAM_EMAIL = "email";

	/**
	 * The host activity must be an OrderController, or the cast fails; all order data comes from
	 * it.
	 */
	private OrderController mContext;
	private EditText mEMailAddress;
	private Warning mLockShipping;
	private Warning mLockCreditControl;
	private Warning mOwnShipping;
	private TextView mEstimatedDateOfOrderDispatch;
	/**
	 * Stays null when the host has no order data at creation, and is then passed as null to the
	 * per-order e-mail settings.
	 */
	private String mOrderNumber;
	private AppSettings mSettings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (OrderController) getSupportActivity();
		mSettings = App.getSettings();		
		if (null != mContext.getOrderData()) {
			mOrderNumber = mContext.getOrderData().getOrderNumber();
		} 
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.controller_order_checkout);
		mEMailAddress = (EditText)v.findViewById(R.id.email);
		String email;
		// E-mail precedence: the text saved on recreation, then the address stored for this order,
		// then the address from the last successful checkout when the stored one is an empty
		// string.
		if(null != savedInstanceState && savedInstanceState.containsKey(PARAM_EMAIL)) {
			email = savedInstanceState.getString(PARAM_EMAIL);
		}else{
			email = mSettings.getCustomerEMailForOrder(mOrderNumber);
			if("".equals(email)) {
			  email = mSettings.getCustomerLastEMail();	
			}
		}		
		mLockCreditControl = (Warning) v.findViewById(R.id.lock_credit_control);
		mLockShipping = (Warning) v.findViewById(R.id.lock_shipping);
		mOwnShipping = (Warning) v.findViewById(R.id.own_shipping);
		Order order = mContext.getOrderData();		
		mLockCreditControl.setTitle(R.string.label_order_lock_by_credit_control);
		// Tapping the credit-control warning opens ContactController; the shipping-lock warning
		// below does the same.
		mLockCreditControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactController.class);
				startActivity(intent);
				
			}
		});		
		if (order.isLockedByCreditControll()) {
			// ApiConnector.genericError maps the credit-control status to a message resource.
			int ccMsgRes = ApiConnector.genericError(order.getCreditControllStatus());
			mLockCreditControl.setContent(ccMsgRes);
			mLockCreditControl.setVisibility(View.VISIBLE);
		} else {
			mLockCreditControl.setContent("");
			mLockCreditControl.setVisibility(View.GONE);
		}
		mLockShipping.setTitle(R.string.label_attention);
		mLockShipping.setContent(R.string.label_order_lock_shipping_details);
		mLockShipping.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactController.class);
				startActivity(intent);
			}
		});
		if (order.isShippingLocked()) {
			mLockShipping.setVisibility(View.VISIBLE);
		} else {
			mLockShipping.setVisibility(View.GONE);
		}
		// Delivery id "02" shows the own-shipping warning; any other id, or none, hides it.
		if (order.getShippingDetails() != null && DeliveryObject.RECEIVE_THEIR_OWN.equals(order.getShippingDetails().getDeliveryId())) {
			mOwnShipping.setTitle(R.string.label_attention);
			mOwnShipping.setContent(R.string.label_order_own_shipping_details);
			mOwnShipping.setVisibility(View.VISIBLE);
		} else {
			mOwnShipping.setVisibility(View.GONE);
		}		
		mEstimatedDateOfOrderDispatch = (TextView)v.findViewById(R.id.estimated_date_of_order_dispatch);
		
		// The desired shipping date is formatted date-only and placed into an HTML string
		// resource, which Html.fromHtml renders.
		String shipping = getString(R.string.label_order_desired_shipping_date_X, Format.formatDate(order.getDesiredShippingDate(), Format.DateTime.ONLY_DATE));		
		mEstimatedDateOfOrderDispatch.setText(Html.fromHtml(shipping));
		mEMailAddress.setText(email);
		mEMailAddress.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
				// Saves after every edit, so the address survives leaving the screen without
				// checking out.
				mSettings.setCustomerEMailForOrder(mOrderNumber, s.toString());
			}
		});
		Button checkout = (Button)v.findViewById(R.id.checkout);
		checkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                String email = mEMailAddress.getText().toString();
                // Prepayment orders need an e-mail address, so an empty field shows an error and
                // skips checkout. Other payment types may check out with an empty address.
                if(PaymentObject.TYPE_PREPAYMENT.equals(mContext.getOrderData().getPaymentType()) && email.length() == 0) {
                    OrderErrorDialog errorMsg = OrderErrorDialog.newInstance(mContext);
                    errorMsg.setMessage(R.string.error_product_prepayment_email);
                    errorMsg.show();
                }else {
                    if (Order.checkout(mContext, mContext.getOrderData(), email)) {
                        // Clearing LastOrder removes the highlight and top position from the
                        // open-order list once the order is placed.
                        LastOrder.resetOrderNumber();
                        mSettings.setCustomerLastEMail(email);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // The dialog cannot be cancelled by back or outside taps; dismissing it
                        // through the button fires the listener that finishes the activity.
                        builder.setCancelable(false);
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mContext.finish();
                            }
                        });
                        builder.setTitle(R.string.label_thanks);
                        builder.setMessage(R.string.dialog_order_finished_successfully_message);
                        builder.setPositiveButton(R.string.action_back_to_order_list, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                   } else {
                        // On failure the order is reloaded so the lock warnings match its current
                        // state.
                        reloadData();
                   }
                }
			}
		});
		Note info = (Note)v.findViewById(R.id.info_payment_instructions);
		info.setTitle(R.string.label_order_checkout_payment_info_details);
		return v;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the field text so that onCreateView restores it ahead of the stored settings.
		outState.putString(PARAM_EMAIL, mEMailAddress.getText().toString());
	}

	@Override
	public void onViewCreated(View view) {
		// The summary view is filled from the host's current order data once the view exists.
		super.onViewCreated(view);
		((OrderSummaryListItemView)view.findViewById(R.id.summary)).attachDataToView(mContext.getOrderData());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK returned to this fragment reloads the order, whatever the request code.
		if(Activity.RESULT_OK == resultCode) {
			reloadData();
		}
	}

	/**
	 * Asks the host to reload, then refreshes only the visibility of the two lock warnings from
	 * the new order; the texts and the own-shipping warning keep what onCreateView set.
	 */
	private void reloadData() {
		mContext.reloadData();		
		Order order = mContext.getOrderData();
		// A reload that got no order has finished the screen: nothing to show.
		if (order == null) {
			return;
		}
		if (order.isLockedByCreditControll()) {
			mLockCreditControl.setVisibility(View.VISIBLE);
		} else {
			mLockCreditControl.setVisibility(View.GONE);
		}
		if (order.isShippingLocked()) {
			mLockShipping.setVisibility(View.VISIBLE);
		} else {
			mLockShipping.setVisibility(View.GONE);
		}
	}
}
