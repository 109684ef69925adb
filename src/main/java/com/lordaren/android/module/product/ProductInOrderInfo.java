/*
 * Shows the details of one order line: its amount with unit, its net unit price and net line value
 * in the line's currency, and the weight of one item and of the whole line. The line comes in
 * through the arguments Bundle built by newInstance and is kept across recreation by
 * onSaveInstanceState. onCreate must run before onCreateView, which reads the line.
 */
package com.lordaren.android.module.product;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.OrderLineObject;

import java.math.BigDecimal;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class ProductInOrderInfo extends Fragment {
	private static final String PARAM_ORDER_LINE = "order-line";
	
	private OrderLineObject mOrderLine;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param orderline OrderLineObject
	 * @return A new instance of fragment ProductInOrderInfo.
	 */
	public static ProductInOrderInfo newInstance(OrderLineObject orderline) {
		ProductInOrderInfo fragment = new ProductInOrderInfo();
		Bundle args = new Bundle();
		args.putParcelable(PARAM_ORDER_LINE, orderline);
		fragment.setArguments(args);
		return fragment;
	}
	
	public ProductInOrderInfo() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After recreation the saved state is used instead of the arguments. Both hold the line
		// under the same key, so either source gives the same object.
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
		// Each text is set once here from mOrderLine, and nothing in this class updates these
		// views later.
		View view = inflater.inflate(R.layout.controller_product_from_order_info, container, false);
		((TextView) view.findViewById(R.id.product_amount)).setText(Format.formatStock(mOrderLine.getAmount(), mOrderLine.getUnit()));
		((TextView) view.findViewById(R.id.product_net_price)).setText(Format.formatPrice(mOrderLine.getPrice(), mOrderLine.getOrderLineCurrency()));
		((TextView) view.findViewById(R.id.order_net_line_value)).setText(Format.formatPrice(mOrderLine.getValue(), mOrderLine.getOrderLineCurrency()));
		
		((TextView) view.findViewById(R.id.order_item_weight)).setText(Format.formatWeight(new BigDecimal(mOrderLine.getWeight())));
		((TextView) view.findViewById(R.id.order_weight)).setText(Format.formatWeight(mOrderLine.getOrderLineWeight()));
		return view;
	}
}
