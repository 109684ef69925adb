/*
 * Builds one list row for a parking directory. All constructors inflate the same layout into this
 * frame and cache its child views in a holder, and attachDataToView then fills them from a
 * ParkingDirectoryObject. Each branch that can hide a child also shows it again when its data is
 * present, so a reused row takes on the new directory's state. A click on the public-URL text
 * opens the URL kept in that view's hint, which attachDataToView sets for public directories.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lordaren.android.R;

import eu.lordaren.api.response.object.ParkingDirectoryObject;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.TextView;

public class ParkingDirectoryListItemView extends FrameLayout implements DataView<ParkingDirectoryObject> {

    /**
     * Filled once by setupView and read by every later attachDataToView call.
     */
    private ViewHolder mViewHolder;

    public ParkingDirectoryListItemView(Context context) {
        super(context);

        setupView(context);
    }

    public ParkingDirectoryListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    public ParkingDirectoryListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView(context);
    }

    private void setupView(final Context context) {
        // Passing this with true attaches the inflated layout to this frame, so view is this frame
        // and the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_listitem_parking_directory, this, true);

        mViewHolder = new ViewHolder();
        mViewHolder.mDirectoryThumb = (ImageView) view.findViewById(R.id.thumb);
        mViewHolder.mDirectoryThumbBadge = (ImageView) view.findViewById((R.id.thumb_badge));
        mViewHolder.mDirectoryName = (TextView) view.findViewById(R.id.directory_name);
        mViewHolder.mDirectoryDescription = (TextView) view.findViewById(R.id.directory_description);
        mViewHolder.mDirectoryPublicUrl = (TextView) view.findViewById(R.id.directory_public_url);
        // The listener is set once here and reads the URL from the hint at click time, so
        // rebinding the row to another directory needs no new listener.
        mViewHolder.mDirectoryPublicUrl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint holds the bare URL while the visible text holds formatted HTML, so the
                // hint, not the text, is parsed into the Uri.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((TextView) v).getHint() + "")));
            }
        });
        mViewHolder.mProductsInDirectory = (TextView) view.findViewById(R.id.products_in_directory);
    }

    @Override
    public void attachDataToView(ParkingDirectoryObject data) {
        if (mViewHolder.mDirectoryThumb != null) {
            switch (data.getDirectoryAccessLevel()) {
                case SHARED:
                    mViewHolder.mDirectoryThumb.setImageResource(R.drawable.ic_parking_directory_shared);
                    break;

                case PRIVATE:
                    mViewHolder.mDirectoryThumb.setImageResource(R.drawable.ic_parking_directory_private);
                    break;
            }

            // Public directories get a link badge on the thumbnail and a visible open-in-browser
            // line; others hide both, so a reused row drops the previous directory's link.
            if (data.isPublic()) {
                mViewHolder.mDirectoryThumbBadge.setImageResource(R.drawable.ic_parking_directory_with_link);
                mViewHolder.mDirectoryThumbBadge.setVisibility(VISIBLE);

                // The string resource takes the URL as its format argument, and the result is
                // parsed as HTML before display.
                mViewHolder.mDirectoryPublicUrl.setText(Html.fromHtml(getResources().getString(R.string.label_parking_directory_open_in_browser, data.getPublicUrl())));
                mViewHolder.mDirectoryPublicUrl.setHint(data.getPublicUrl());
                mViewHolder.mDirectoryPublicUrl.setVisibility(VISIBLE);
            } else {
                mViewHolder.mDirectoryThumbBadge.setVisibility(GONE);
                mViewHolder.mDirectoryPublicUrl.setVisibility(GONE);

            }
        }

        if (mViewHolder.mDirectoryName != null) {
            mViewHolder.mDirectoryName.setText(data.getDirectoryName());
            // Selected so that marquee scrolling, where the layout sets it, can run on a long
            // name.
            mViewHolder.mDirectoryName.setSelected(true);
        }

        // An empty description hides the field instead of leaving a blank line.
        if (mViewHolder.mDirectoryDescription != null && data.getDirectoryDescription().length() > 0) {
            mViewHolder.mDirectoryDescription.setText(data.getDirectoryDescription());
            mViewHolder.mDirectoryDescription.setVisibility(VISIBLE);
        } else
            mViewHolder.mDirectoryDescription.setVisibility(GONE);

        // Counting products in directory
        if (mViewHolder.mProductsInDirectory != null) {
            int productsInDirectory = data.getTotalProducts();
            mViewHolder.mProductsInDirectory.setText(Integer.toString(productsInDirectory));

            // A count of zero gets its own background: 0 products shows "0" on bg_counter_empty,
            // while 3 shows "3" on bg_counter_default.
            if (productsInDirectory == 0)
                mViewHolder.mProductsInDirectory.setBackgroundResource(R.drawable.bg_counter_empty);
            else
                mViewHolder.mProductsInDirectory.setBackgroundResource(R.drawable.bg_counter_default);
        }
    }

    /**
     * Holds the child views found once in setupView, so binding never repeats findViewById.
     */
    private class ViewHolder {
        public ImageView mDirectoryThumb;
        public ImageView mDirectoryThumbBadge;
        public TextView mDirectoryName;
        public TextView mDirectoryDescription;
        public TextView mDirectoryPublicUrl;
        public TextView mProductsInDirectory;
    }
}
