/*
 * Builds one list row for a product: the constructors inflate a shared layout and cache its
 * children, and attachDataToView fills them from a ProductObject. The optional fields (customer
 * symbol, description and producer) are shown only when non-null and non-empty and are hidden
 * otherwise, so a reused row never keeps an earlier product's values. The thumbnail starts as a
 * default image and is passed to App.fetchRemoteImage when a thumbnail string exists. A promo
 * badge comes from the product's status resource id. ParkingProductListItemView nests this view
 * and calls the same binding.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lordaren.android.App;
import com.lordaren.android.R;

import eu.lordaren.api.response.object.ProductObject;

import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class ProductListItemView extends FrameLayout implements DataView<ProductObject> {

    private ViewHolder mViewHolder;

    public ProductListItemView(Context context) {
        super(context);

        setupView(context);
    }

    public ProductListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    public ProductListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView(context);
    }

    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_listitem_product, this, true);

        mViewHolder = new ViewHolder();
        mViewHolder.mProductThumb = (ImageView) view.findViewById(R.id.thumb);
        mViewHolder.mProductCustomerSymbol = (TextView) view.findViewById(R.id.product_customer_symbol);
        mViewHolder.mProductSymbol = (TextView) view.findViewById(R.id.product_symbol);
        mViewHolder.mProductDescription = (TextView) view.findViewById(R.id.product_description);
        mViewHolder.mProducer = (TextView) view.findViewById(R.id.producer);
        mViewHolder.mPromo = (ImageView) view.findViewById(R.id.product_promo);
        mViewHolder.mProductStatus = (ProductStatusView) view.findViewById(R.id.product_status);
    }

    @Override
    public void attachDataToView(ProductObject data) {
        // Resetting to the default image first means a product without a thumbnail never shows the
        // image left by a previous binding.
        mViewHolder.mProductThumb.setImageResource(R.drawable.ic_default_image);
        if (data.getThumbnail() != null && data.getThumbnail().length() > 0)
            App.fetchRemoteImage(mViewHolder.mProductThumb, data.getThumbnail());

        if (data.getCustomerSymbol() != null && data.getCustomerSymbol().length() > 0) {
            mViewHolder.mProductCustomerSymbol.setText(data.getCustomerSymbol());
            // Selected so a long symbol can scroll where its view is set to marquee.
            mViewHolder.mProductCustomerSymbol.setSelected(true);
            mViewHolder.mProductCustomerSymbol.setVisibility(VISIBLE);
        } else
            mViewHolder.mProductCustomerSymbol.setVisibility(GONE);

        mViewHolder.mProductSymbol.setText(data.getSymbol());
        mViewHolder.mProductSymbol.setSelected(true);

        // Null and empty are treated alike here: either one hides the description.
        if (data.getDescription() != null && data.getDescription().length() > 0) {
            mViewHolder.mProductDescription.setText(data.getDescription());
            mViewHolder.mProductDescription.setVisibility(VISIBLE);
        } else
            mViewHolder.mProductDescription.setVisibility(GONE);

        if (data.getProducer() != null && data.getProducer().length() > 0) {
            mViewHolder.mProducer.setText(data.getProducer());
            mViewHolder.mProducer.setVisibility(VISIBLE);
        } else
            mViewHolder.mProducer.setVisibility(GONE);

        // Both badge views start hidden, so a product with a null or empty status list ends up
        // with no promo shown.
        mViewHolder.mPromo.setVisibility(GONE);
        mViewHolder.mProductStatus.setVisibility(GONE);
        List<ProductObject.Status> statusList = data.getStatusList();
        if (statusList != null && statusList.size() > 0) {
            // A resource id of 0 means no drawable fits these statuses, so the badge stays hidden;
            // any other id is shown as the promo image.
            int badge = data.getResIdForStatus();
            if (badge != 0) {
                mViewHolder.mPromo.setImageResource(badge);
                mViewHolder.mPromo.setVisibility(VISIBLE);
            } else
                mViewHolder.mPromo.setVisibility(GONE);
        }
    }

    /**
     * Child views looked up once in setupView so that binding each row only sets values.
     */
    private class ViewHolder {
        public ImageView mProductThumb;
        public TextView mProductCustomerSymbol;
        public TextView mProductSymbol;
        public TextView mProductDescription;
        public TextView mProducer;
        public ImageView mPromo;
        public ProductStatusView mProductStatus;
    }
}
