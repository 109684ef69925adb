/*
 * Shows a parking entry as a product row plus its quantity. The inflated layout nests a
 * ProductListItemView, and attachDataToView hands the whole ParkingProductObject to it, which
 * compiles only because that object can be used as a ProductObject. Only the quantity is set here,
 * from the object's amount formatted by Format.formatQuantity.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lordaren.android.R;
import com.lordaren.util.Format;

import eu.lordaren.api.response.object.ParkingProductObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class ParkingProductListItemView extends FrameLayout implements DataView<ParkingProductObject> {

    private ViewHolder mViewHolder;

    public ParkingProductListItemView(Context context) {
        super(context);

        setupView(context);
    }

    public ParkingProductListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    public ParkingProductListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView(context);
    }

    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_listitem_parking_product, this, true);

        mViewHolder = new ViewHolder();
        // The layout's product child must be a ProductListItemView, or this cast fails when the
        // row is built.
        mViewHolder.mProduct = (ProductListItemView) view.findViewById(R.id.product);
        mViewHolder.mQuantity = (TextView) view.findViewById(R.id.quantity);
    }

    @Override
    public void attachDataToView(ParkingProductObject data) {
        mViewHolder.mProduct.attachDataToView(data);
        // The nested row is bound first, then the quantity cell; neither step depends on the
        // other.
        mViewHolder.mQuantity.setText(Format.formatQuantity(data.getAmount()));
    }

    private class ViewHolder {
        public ProductListItemView mProduct;
        public TextView mQuantity;
    }
}
