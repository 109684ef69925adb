/*
 * List adapter that renders RSS items as rows with a title, publication date, plain-text
 * description and thumbnail. It keeps its own list reference, which setItemList replaces
 * wholesale. The count, item and id methods read that reference and treat a null list as empty.
 * Rows are recycled: getView inflates a row only when no convertView is passed, then fills it from
 * the item at that position.
 */
package com.lordaren.android.module.rss;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.android.App;
import com.lordaren.android.R;

import java.util.List;

public class RssArrayAdapter extends ArrayAdapter<RssItem> {

    /**
     * Kept separately from the list given to ArrayAdapter's constructor. setItemList changes only
     * this field, so only the overridden getCount, getItem and getItemId see the new list.
     */
    private List<RssItem> rssItems;
    private Context context;

    public RssArrayAdapter(List<RssItem> rssItems, Context ctx) {
        super(ctx, android.R.layout.simple_list_item_1, rssItems);
        this.rssItems = rssItems;
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return this.rssItems != null ? this.rssItems.size() : 0;
    }

    @Override
    public RssItem getItem(int position) {
        return this.rssItems != null ? this.rssItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return this.rssItems != null ? position : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; a recycled convertView skips this step and only gets
            // refilled.
            convertView = vi.inflate(R.layout.list_rss_item_with_image, null);
        }

        setupView(convertView, position);

        return convertView;
    }

    private void setupView(View convertView, int position) {
        RssItem rssItem = getItem(position);

        TextView titleTextView = (TextView) convertView
                .findViewById(R.id.title);
        TextView pubDateTextView = (TextView) convertView
                .findViewById(R.id.pubDate);
        TextView descriptionTextView = (TextView) convertView
                .findViewById(R.id.description);

        // The non-greedy pattern removes each tag separately. For example, "<b>Sale</b> now"
        // becomes "Sale now".
        titleTextView.setText(rssItem.getTitle().replaceAll("<.*?>", ""));// removes
                                                                          // html
                                                                          // tags
        pubDateTextView.setText(rssItem.getFormattedPubDate());
        descriptionTextView
                .setText(formatDescription(rssItem.getDescription()));
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.thumbnail);
        // RssHandler sets an empty URL when the item's description contains no image.
        App.fetchRemoteImage(imageView, rssItem.getImageUrl());
    }

    /**
     * Tags are stripped before newlines are collapsed, and . matches no newline, so a tag split
     * across lines is left in place.
     */
    private String formatDescription(String description) {
        // For example, "<p>Hi&nbsp;there</p>\n\nnext" becomes "Hithere next". Only entities of 2
        // to 4 lowercase letters are removed, so "&#39;" stays.
        return description.replaceAll("<.*?>", "").replaceAll("\n+", " ")
                .replaceAll("&[a-z]{2,4};", "");
    }

    public List<RssItem> getItemList() {
        return rssItems;
    }

    public void setItemList(List<RssItem> rssItems) {
        // Callers must call notifyDataSetChanged afterwards, as NewsController does, for the list
        // to redraw.
        this.rssItems = rssItems;
    }

}
