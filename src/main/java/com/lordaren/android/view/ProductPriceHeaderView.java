/*
 * Builds a two-cell table header row in code, with an amount column and a price column, both in
 * bold, centred text with half padding. setUnit and setCurrency fill the headings from string
 * resources, each formatted through Format. Both cells exist once the constructor returns, so
 * these setters can be called in any order.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableRow;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import org.holoeverywhere.widget.TextView;

public class ProductPriceHeaderView extends TableRow {
    private TextView mAmount;
    private TextView mPrice;

    public ProductPriceHeaderView(Context context) {
        super(context);

        setupView(context);
    }

    public ProductPriceHeaderView(Context context, AttributeSet set) {
        super(context, set);

        setupView(context);
    }

    private void setupView(Context context) {
        // Amount is added first, so it is the first column; ProductPriceRowView adds its cells in
        // the same order so the columns line up.
        addView(mAmount = new TextView(context));
        addView(mPrice = new TextView(context));

        int padding = getResources().getDimensionPixelOffset(R.dimen.PaddingHalf);
        mAmount.setPadding(padding, padding, padding, padding);
        mPrice.setPadding(padding, padding, padding, padding);

        mAmount.setGravity(Gravity.CENTER);
        mPrice.setGravity(Gravity.CENTER);

        mAmount.setTypeface(null, Typeface.BOLD);
        mPrice.setTypeface(null, Typeface.BOLD);
    }

    public void setUnit(String unit) {
        // The unit is formatted first and then placed into the amount heading's format string.
        mAmount.setText(getResources().getString(R.string.label_product_prices_amount_X, Format.formatUnit(unit)));
    }

    public void setCurrency(String currency) {
        mPrice.setText(getResources().getString(R.string.label_product_prices_price_X, Format.formatCurrency(currency)));
    }
}
