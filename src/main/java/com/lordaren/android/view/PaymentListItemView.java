/*
 * Shows one payment method as a checkable text row; every constructor applies the same padding,
 * and the text comes from a PaymentObject.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lordaren.android.R;

import eu.lordaren.api.response.object.PaymentObject;

import org.holoeverywhere.widget.CheckedTextView;

public class PaymentListItemView extends CheckedTextView implements DataView<PaymentObject> {

    public PaymentListItemView(Context context) {
        super(context);

        setupView();
    }

    public PaymentListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView();
    }

    public PaymentListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    private void setupView() {
        int paddingFull = getResources().getDimensionPixelSize(R.dimen.PaddingFull);
        int paddingHalf = getResources().getDimensionPixelSize(R.dimen.PaddingHalf);

        // Full padding on the left and right, half padding on the top and bottom.
        setPadding(paddingFull, paddingHalf, paddingFull, paddingHalf);
    }

    @Override
    public void attachDataToView(PaymentObject data) {
        // A null payment shows a fixed string resource instead of a name, so the row still has
        // text when no PaymentObject is given.
        if (data == null)
            setText(R.string.label_order_payment_method_info);
        else
            setText(data.getPaymentName());
    }
}
