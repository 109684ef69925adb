package com.lordaren.android.module.product;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.DeliveryTimeObject;
import eu.lordaren.api.response.object.OrderLineObject;

import java.util.Calendar;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

/**
 * Shows how the amount on one order line is spread across delivery dates, with one text block per
 * entry.
 */
public class ProductInOrderDeliveryPlan extends Fragment  {
	private static final String PARAM_ORDER_LINE = "order-line";
	
	private OrderLineObject mOrderLine;

	public static ProductInOrderDeliveryPlan newInstance(OrderLineObject orderline) {
		ProductInOrderDeliveryPlan fragment = new ProductInOrderDeliveryPlan();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_ORDER_LINE, orderline);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state takes precedence over the factory arguments, so a recreated fragment keeps
		// the line it last saved.
		final Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;
		mOrderLine = bundle.getParcelable(PARAM_ORDER_LINE);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PARAM_ORDER_LINE, mOrderLine);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.controller_product_from_order_delivery_plan, container, false);
		TextView plan = (TextView) view.findViewById(R.id.delivery_plan);
		String planText = new String();
		// Each block ends with "\n". An empty list leaves the text empty.
		for (int i = 0; i < mOrderLine.getAmountByDateList().size(); i++) {
			planText += getPlanText(mOrderLine.getAmountByDateList().get(i));
		}
		plan.setText(planText);
		return view;
	}
	
	/**
	 * Builds "<amount> <unit> - " followed by one or two status lines.
	 */
	private String getPlanText(DeliveryTimeObject delivery) {
		String deliveryText = String.valueOf(delivery.getAmount());
		deliveryText += " " + Format.formatUnit(mOrderLine.getUnit()) + " - ";
		DeliveryTimeObject.DeliveryTimeStatus status = delivery.getStatus();
		
		String weeks = delivery.getWeek();
		// nieznany termin dostawy tylko dla statusów zależnych od numeru tygodnia
		if ((status == DeliveryTimeObject.DeliveryTimeStatus.WAITING_FOR_CONFIRMATION
				|| status == DeliveryTimeObject.DeliveryTimeStatus.UNCONFIRMED
				|| status == DeliveryTimeObject.DeliveryTimeStatus.ORDERED)
				&& (weeks == null || weeks.length() == 0))
			deliveryText += getString(R.string.product_delivery_time_unknown) + "\n";
		
		switch (status) {
			case WAITING_FOR_CONFIRMATION:
				deliveryText += getString(R.string.product_delivery_time_waiting_for_confirmation_from_supplier) + "\n";
				break;
	
			case UNCONFIRMED:
				Resources res = getResources();
				if(weeks != null && weeks.length() != 0) {
					// weeks must be a plain decimal integer string here and in ORDERED.
					int week = Integer.valueOf(weeks);
					deliveryText += res.getQuantityString(R.plurals.product_delivery_time_needs_confirmation, week, week) + "\n";
				} else {
					deliveryText += getString(R.string.product_delivery_time_needs_confirmation) + "\n";	
				}
				break;
	
			case ORDERED:
				// With no week the only line shown is the "unknown" text added above.
				if (weeks == null || weeks.length() == 0)
					break;
				int week = Integer.valueOf(weeks);
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				long now = calendar.getTimeInMillis();
				// Monday is set as the first day of the week, so Sunday below falls at the end of
				// the same week and not at its start. For week 5, for example, the text reads
				// "Monday of week 5 - Sunday of week 5". Week 1 is the first with four days in the
				// new year, as the shop counts weeks.
				calendar.setFirstDayOfWeek(Calendar.MONDAY);
				calendar.setMinimalDaysInFirstWeek(4);
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				// The week is resolved in the current year, or in the next one when that puts it
				// over half a year back, e.g. an early week for a line ordered in late December.
				// The year of its Monday is the one printed next to the week number.
				calendar.set(Calendar.WEEK_OF_YEAR, week);
				if (calendar.getTimeInMillis() < now - 26 * DateUtils.WEEK_IN_MILLIS) {
					calendar.set(Calendar.YEAR, year + 1);
					calendar.set(Calendar.WEEK_OF_YEAR, week);
				}
				deliveryText += getString(R.string.product_delivery_as_week, week, calendar.get(Calendar.YEAR)) + "\n";
				
				String minDate = Format.formatDate(calendar.getTime(), Format.DateTime.ONLY_DATE);
				calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				String maxDate = Format.formatDate(calendar.getTime(), Format.DateTime.ONLY_DATE);
				deliveryText += minDate + " - " + maxDate + "\n"; 
				break;
				
			case AVAILABLE:
				deliveryText += getString(R.string.product_delivery_time_available) + "\n";
				break;
		}
		return deliveryText;
	}
	
}
