/*
 * One price-tier table row built in code, with an amount cell and a price cell, both right-aligned
 * with half padding and in the same column order as ProductPriceHeaderView. Callers set the
 * amount, the price and, where wanted, the price text colour, each on its own.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableRow;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import java.math.BigDecimal;

import org.holoeverywhere.widget.TextView;

public class ProductPriceRowView extends TableRow {
    private TextView mAmount;
    private TextView mPrice;

    public ProductPriceRowView(Context context) {
        super(context);

        setupView(context);
    }

    public ProductPriceRowView(Context context, AttributeSet set) {
        super(context, set);

        setupView(context);
    }

    private void setupView(Context context) {
        addView(mAmount = new TextView(context));
        addView(mPrice = new TextView(context));

        int padding = getResources().getDimensionPixelOffset(R.dimen.PaddingHalf);
        mAmount.setPadding(padding, padding, padding, padding);
        mPrice.setPadding(padding, padding, padding, padding);

        // Right alignment keeps the digits of each column lined up from row to row.
        mAmount.setGravity(Gravity.RIGHT);
        mPrice.setGravity(Gravity.RIGHT);
    }

    public void setAmount(int amount) {
        // The amount is shown as a lower bound: 10 becomes "10+".
        mAmount.setText(String.valueOf(amount) + "+");
    }

    public void setPrice(BigDecimal price) {
        // The price text comes from Format.formatPrice, so its rounding and symbols follow that
        // helper.
        mPrice.setText(Format.formatPrice(price));
    }

    public void setPriceColor(int color) {
        mPrice.setTextColor(color);
    }
}
