/*
 * Shows one RSS item, read as a parcelable under "rss_item" from the starting intent's extras, in
 * the RssItemView of its layout.
 */
package com.lordaren.android.module.rss;

import android.content.Intent;
import android.os.Bundle;

import com.lordaren.android.R;
import com.lordaren.android.module.BaseController;
import com.lordaren.android.view.RssItemView;

public class RssItemController extends BaseController {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controller_rss_item_layout);
        RssItemView view = (RssItemView) findViewById(R.id.rss);
        Intent intent = getIntent();
        // The intent must carry extras; getExtras returns null otherwise and this line throws.
        RssItem rssItem = intent.getExtras().getParcelable("rss_item");
        view.attachDataToView(rssItem);
    }

    @Override
    public void onCustomerDataChange() {
    }

}
