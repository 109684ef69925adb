package com.lordaren.android.module.rss;

import android.os.Bundle;
import android.webkit.WebView;

import com.lordaren.android.R;
import com.lordaren.android.module.BaseController;

/**
 * Shows the page of an ad-banner link, passed in by NewsController as the "URL" extra.
 */
public class AdViewController extends BaseController {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        mActionBar.setIcon(R.drawable.ic_nav_more);
        mActionBar.setTitle(R.string.nav_news);
        WebView web = (WebView) findViewById(R.id.web);
        web.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onCustomerDataChange() {
    }

}
