/*
 * Fills an order summary footer from an Order. It shows column headers tagged with the formatted
 * currency, the line count, weight, delivery costs, lines value and order total, each in net and
 * gross. setupView caches the resources and views and wires a contact button that opens
 * ContactController. Delivery cost has two modes: manual pricing shows dashes and a notice,
 * otherwise the shipping costs are formatted.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lordaren.android.R;
import com.lordaren.android.module.etc.ContactController;
import com.lordaren.android.util.Order;
import com.lordaren.util.Format;

import java.math.BigDecimal;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class OrderSummaryListItemView extends FrameLayout implements DataView<Order> {

	/**
	 * Taken from the constructor's context in setupView. attachDataToView uses it to build the
	 * header labels.
	 */
	private Resources mRes;

	private class ViewHolder {
		public TextView mHeaderNet;
		public TextView mHeaderGross;

		public TextView mLines;
		public TextView mWeight;

		public TextView mNetDeliveryCost;
		public TextView mGrossDeliveryCost;
		public View mDeliveryCostsWillBeAdded;

		public TextView mNetLinesValue;
		public TextView mGrossLinesValue;

		public TextView mNetOrderValue;
		public TextView mGrossOrderValue;
	}

	private ViewHolder mViewHolder;

	public OrderSummaryListItemView(Context context) {
		super(context);

		setupView(context);
	}

	public OrderSummaryListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView(context);
	}

	public OrderSummaryListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		mRes = context.getResources();

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_listitem_order_summary, this, true);

		mViewHolder = new ViewHolder();
		mViewHolder.mHeaderNet = (TextView) view.findViewById(R.id.label_net);
		mViewHolder.mHeaderGross = (TextView) view
				.findViewById(R.id.label_gross);

		mViewHolder.mLines = (TextView) view
				.findViewById(R.id.order_summary_lines);
		mViewHolder.mWeight = (TextView) view
				.findViewById(R.id.order_summary_weight);

		mViewHolder.mNetDeliveryCost = (TextView) view
				.findViewById(R.id.order_summary_net_delivery_cost);
		mViewHolder.mGrossDeliveryCost = (TextView) view
				.findViewById(R.id.order_summary_gross_delivery_cost);
		mViewHolder.mDeliveryCostsWillBeAdded = view
				.findViewById(R.id.delivery_cost_will_be_added);

		mViewHolder.mNetLinesValue = (TextView) view
				.findViewById(R.id.order_summary_net_lines_value);
		mViewHolder.mGrossLinesValue = (TextView) view
				.findViewById(R.id.order_summary_gross_lines_value);

		mViewHolder.mNetOrderValue = (TextView) view
				.findViewById(R.id.order_summary_net_order_value);
		mViewHolder.mGrossOrderValue = (TextView) view
				.findViewById(R.id.order_summary_gross_order_value);

		Button contactButton = (Button) view.findViewById(R.id.contact);
		// The listener calls getContext() when clicked and starts ContactController from the
		// context this view holds at that moment.
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getContext();

				Intent intent = new Intent(context, ContactController.class);
				context.startActivity(intent);
			}
		});

	}

	@Override
	public void attachDataToView(Order data) {

		String currency = Format.formatCurrency(data.getCurrency());

		// Each header becomes its label followed by the formatted currency in parentheses. Because
		// of this, the price cells below are formatted without a currency.
		mViewHolder.mHeaderNet.setText(mRes.getString(R.string.label_net) + " ("
				+ currency + ")");
		mViewHolder.mHeaderGross.setText(mRes.getString(R.string.label_gross)
				+ " (" + currency + ")");

		mViewHolder.mLines.setText(String.valueOf(data.getOrderLineCount()));

		String weight = "";
		// A zero or negative weight shows the not-available label instead of a formatted zero.
		if (data.getWeight().doubleValue() > 0) {
			weight = Format.formatWeight(data.getWeight());
		} else {
			weight = getResources().getString(R.string.label_not_available);
		}
		mViewHolder.mWeight.setText(weight);

		// With a manual shipping price, dashes replace both costs and the notice view is shown.
		// Otherwise the notice is hidden, so a recycled row does not keep it.
		if (data.isShippingManualPrice()) {
			mViewHolder.mNetDeliveryCost.setText("-");
			mViewHolder.mGrossDeliveryCost.setText("-");
			mViewHolder.mDeliveryCostsWillBeAdded.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mNetDeliveryCost.setText(Format.formatPrice(data
					.getShippingNetCost()));
			mViewHolder.mGrossDeliveryCost.setText(Format.formatPrice(data
					.getShippingGrossCost()));
			mViewHolder.mDeliveryCostsWillBeAdded.setVisibility(View.GONE);
		}

		// The lines value is the order total minus shipping, and the subtraction happens even when
		// manual pricing shows dashes. For example, a net total of 250.00 with 15.00 shipping
		// gives 235.00. BigDecimal keeps the subtraction exact.
		BigDecimal netLinesValue = data.getOrderNetValue().subtract(
				data.getShippingNetCost());
		mViewHolder.mNetLinesValue.setText(Format.formatPrice(netLinesValue));

		BigDecimal grossLinesValue = data.getOrderGrossValue().subtract(
				data.getShippingGrossCost());
		mViewHolder.mGrossLinesValue
				.setText(Format.formatPrice(grossLinesValue));

		// The order totals are shown as returned, without subtracting shipping, so they equal the
		// lines value plus the shipping cost above.
		mViewHolder.mNetOrderValue.setText(Format.formatPrice(data
				.getOrderNetValue()));
		mViewHolder.mGrossOrderValue.setText(Format.formatPrice(data
				.getOrderGrossValue()));
	}

}
