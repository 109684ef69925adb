/*
 * Shows one product's image full screen, with zoom and pan provided by PhotoViewAttacher. The
 * product comes from saved state or intent extras and gives the action bar title and subtitle. The
 * image URL defaults to the product's photo unless PARAM_IMAGE_URL is present, and
 * App.fetchRemoteImage loads it into the view.
 */
package com.lordaren.android.module.product;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.lordaren.android.App;
import com.lordaren.android.module.BaseController;

import eu.lordaren.api.response.object.ProductObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ProductImageController extends BaseController {

    public static final String PARAM_PRODUCT = "product";
    public static final String PARAM_IMAGE_URL = "image-url";
    private static final String TAG = "Controller/Product/Image";
    private ProductObject mProduct;
    private String mImageUrl;
    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setImageBitmap is overridden so the attacher recomputes its zoom state whenever a bitmap
        // arrives; mAttacher is assigned right after, before any image is fetched.
        mImageView = new ImageView(mContext) {
            @Override
            public void setImageBitmap(Bitmap bm) {
                super.setImageBitmap(bm);
                mAttacher.update();
            }
        };
        mAttacher = new PhotoViewAttacher(mImageView);

        setContentView(mImageView);

        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState == null || !savedInstanceState.containsKey(PARAM_PRODUCT)) {
            throw new IllegalArgumentException();
        }

        mProduct = savedInstanceState.getParcelable(PARAM_PRODUCT);

        mActionBar.setTitle(mProduct.getSymbol());
        if (mProduct.getProducer().length() > 0) {
            mActionBar.setSubtitle(mProduct.getProducer());
        }

        mImageUrl = mProduct.getPhoto();
        if (savedInstanceState.containsKey(PARAM_IMAGE_URL)) {
            mImageUrl = savedInstanceState.getString(PARAM_IMAGE_URL);
        }

        App.fetchRemoteImage(mImageView, mImageUrl, true);
    }

    public void onCustomerDataChange() {
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAM_PRODUCT, mProduct);
        // The URL is saved so that a restore shows the same image.
        outState.putString(PARAM_IMAGE_URL, mImageUrl);
    }
}
