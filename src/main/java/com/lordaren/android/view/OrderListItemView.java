/*
 * Binds an OrderObject to an order list row: the customer order number, order number, net and
 * gross value without transport, a "created by/at" note and the line count. setupView inflates the
 * layout and caches the views once, and attachDataToView sets every cached view on each bind so
 * recycled rows show the new order.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.OrderObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class OrderListItemView extends FrameLayout implements
		DataView<OrderObject> {

	private ViewHolder mViewHolder;

	private class ViewHolder {
		public TextView mCustomerOrderNumber;
		public TextView mOrderNumber;
		public TextView mNetValue;
		public TextView mGrossValue;
		public TextView mNote;
		public TextView mLineCount;

	}

	public OrderListItemView(Context context) {
		super(context);

		setupView(context);
	}

	public OrderListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView(context);
	}

	public OrderListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_listitem_order, this, true);

		mViewHolder = new ViewHolder();
		mViewHolder.mCustomerOrderNumber = (TextView) view
				.findViewById(R.id.order_customer_order_number);
		mViewHolder.mOrderNumber = (TextView) view
				.findViewById(R.id.order_number);
		mViewHolder.mNetValue = (TextView) view
				.findViewById(R.id.order_value_net);
		mViewHolder.mGrossValue = (TextView) view
				.findViewById(R.id.order_value_gross);
		mViewHolder.mNote = (TextView) view.findViewById(R.id.order_note);
		mViewHolder.mLineCount = (TextView) view
				.findViewById(R.id.order_line_count);
	}

	@Override
	public void attachDataToView(OrderObject data) {

		String customerOrderNumber = data.getOrderCustomerNumber();

		// An empty customer number hides its view entirely. length() is called directly, so the
		// getter must not return null.
		if (customerOrderNumber.length() > 0) {
			mViewHolder.mCustomerOrderNumber.setText(customerOrderNumber);
			mViewHolder.mCustomerOrderNumber.setSelected(true);
			mViewHolder.mCustomerOrderNumber.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mCustomerOrderNumber.setVisibility(View.GONE);
		}

		mViewHolder.mOrderNumber.setText(data.getOrderNumber());

		// Transport cost is subtracted so the row shows goods value only. For example, a net value
		// of 120.00 with 20.00 transport displays 100.00, formatted in the order's currency. The
		// gross value below is handled the same way.
		String value = Format.formatPrice(data.getNetValue().subtract(
				data.getTransportNetPrice()), data.getOrderCurrency());
		mViewHolder.mNetValue.setText(value);

		value = Format.formatPrice(data.getGrossValue().subtract(
				data.getTransportGrossPrice()), data.getOrderCurrency());
		mViewHolder.mGrossValue.setText(value);

		String createdBy = Format.formatName(data.getContactPersonName(),
				data.getContactPersonLastName());

		String when = Format.formatDate(data.getOrderCreateDate(),
				Format.DateTime.ONLY_DATE);
		// A non-empty formatted name selects the "created by X at Y" string, and an empty one
		// selects the date-only form. Both use only the date part of the creation time.
		if (createdBy.length() > 0) {
			mViewHolder.mNote.setText(getResources().getString(
					R.string.label_order_created_by_X_at_Y, createdBy, when));
		} else {
			mViewHolder.mNote.setText(getResources().getString(
					R.string.label_order_created_at_Y, when));
		}

		mViewHolder.mLineCount.setText(String.valueOf(data.getOrderLineCount()));
	}
}
