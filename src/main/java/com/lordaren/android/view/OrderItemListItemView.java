/*
 * Binds an OrderLineObject to an order line row. The embedded ProductListItemView receives the
 * same object, and the surrounding text views get the quantity, unit price, line value, weight and
 * position, formatted through Format in the line's own currency. The per-date availability list
 * then decides whether a shortage notice appears and the row is tinted yellow.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.DeliveryTimeObject;
import eu.lordaren.api.response.object.OrderLineObject;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class OrderItemListItemView extends FrameLayout implements DataView<OrderLineObject> {

	/**
	 * The inflated root is kept so that each bind can reset and tint its background.
	 */
	private View mView;
	private ViewHolder mViewHolder;

	private class ViewHolder {
		public ProductListItemView mProduct;
		public TextView mQuantity;
		public TextView mQuantityInline;
		public TextView mItemPrice;
		public TextView mLineValue;
		public TextView mLineWeight;
		public TextView mListPos;
		public TextView mCompleteness;
		public TextView mNotEnough;
	}

	public OrderItemListItemView(Context context) {
		super(context);

		setupView(context);
	}

	public OrderItemListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupView(context);
	}

	public OrderItemListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		setupView(context);
	}

	private void setupView(Context context) {
		mView = LayoutInflater.from(context).inflate(
				R.layout.view_listitem_order_item, this, true);

		mViewHolder = new ViewHolder();
		mViewHolder.mProduct = (ProductListItemView) mView.findViewById(R.id.product);
		mViewHolder.mQuantity = (TextView) mView
				.findViewById(R.id.order_item_quantity);
		mViewHolder.mQuantityInline = (TextView) mView
				.findViewById(R.id.order_item_inline_quantity);
		mViewHolder.mItemPrice = (TextView) mView
				.findViewById(R.id.order_item_price);
		mViewHolder.mLineValue = (TextView) mView
				.findViewById(R.id.order_line_value);
		mViewHolder.mLineWeight = (TextView) mView
				.findViewById(R.id.order_line_weight);
		mViewHolder.mListPos = (TextView) mView
				.findViewById(R.id.order_item_pos);
		mViewHolder.mCompleteness = (TextView) mView
				.findViewById(R.id.order_line_completeness);
		mViewHolder.mNotEnough = (TextView) mView
				.findViewById(R.id.order_line_not_enough);
	}

	@Override
	public void attachDataToView(OrderLineObject data) {

		// The product row is bound with the same line object, so its product details come straight
		// from the order line.
		mViewHolder.mProduct.attachDataToView(data);
		
		// The line's single currency is used for both the unit price and the line value.
		String currency = data.getOrderLineCurrency();

		mViewHolder.mQuantity.setText(Format
				.formatQuantity(data.getAmount()));
		mViewHolder.mQuantityInline.setText(Format.formatStock(
				data.getAmount(), data.getUnit()));

		mViewHolder.mItemPrice.setText(Format.formatPrice(
				data.getPrice(), currency));
		mViewHolder.mLineValue.setText(Format.formatPrice(
				data.getValue(), currency));
		mViewHolder.mLineWeight.setText(Format.formatWeight(data
				.getOrderLineWeight()));
		
		// The position label shows the order item id, not the row's index in the list.
		mViewHolder.mListPos.setText(String.valueOf(data.getOrderItemId()));

		// size() is called directly on this list, so the getter must return a list and never null.
		ArrayList<DeliveryTimeObject> completeness = data.getAmountByDateList();
		// A recycled row may still have the warning colour of the line it showed before.
		mView.setBackgroundResource(0);
		// There are three outcomes. An empty list, or a single entry with AVAILABLE status, hides
		// both notices. Anything else shows the not-enough notice and tints the row, for example
		// two dated entries, or one entry with another status. The completeness view is hidden in
		// every branch.
		if (completeness.size() > 0) {
			// tylko jedna dostępna podpozycja
			if (completeness.size() == 1
					&& (completeness.get(0).getStatus()
							.equals(DeliveryTimeObject.DeliveryTimeStatus.AVAILABLE))) {
				mViewHolder.mCompleteness.setVisibility(View.GONE);
				mViewHolder.mNotEnough.setVisibility(View.GONE);
			} else {
				mViewHolder.mCompleteness.setVisibility(View.GONE);
				mViewHolder.mNotEnough.setVisibility(View.VISIBLE);
				mView.setBackgroundColor(getResources().getColor(R.color.alert_yellow));
			}
		} else {
			mViewHolder.mCompleteness.setVisibility(View.GONE);
			mViewHolder.mNotEnough.setVisibility(View.GONE);
		}
	}

}
