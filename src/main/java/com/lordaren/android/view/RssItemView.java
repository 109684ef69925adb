/*
 * Shows an RSS item's HTML description in an embedded WebView. Setup inflates the layout, then
 * configures the WebView client, the image-loading preference, a back-key handler and fixed
 * settings, and attachDataToView loads the description as inline HTML. Links tapped inside the
 * content open in the same WebView and switch it to a fit-the-page layout. The back key steps back
 * through that WebView's history before it is passed on.
 */
package com.lordaren.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.module.rss.RssItem;

public class RssItemView extends FrameLayout implements DataView<RssItem> {
    private ViewHolder viewHolder;

    public RssItemView(Context context) {
        // Delegates so that setupView runs only once, through the two-argument constructor.
        this(context, null);
    }

    public RssItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public RssItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    @Override
    public void attachDataToView(RssItem rssItem) {
        // Given as it is, so a percent sign or hash in the text is not read as URL encoding.
        viewHolder.content.loadDataWithBaseURL(null, rssItem.getDescription(), "text/html", "UTF-8", null);
    }

    private void setupView(Context context) {
        setupViewHolder(context);
        setupWebView();
    }

    private View view;

    private void setupViewHolder(Context context) {
        // Attached to this frame, so view is the frame that holds the inflated content.
        view = LayoutInflater.from(context).inflate(R.layout.view_rss_item, this, true);
        viewHolder = new ViewHolder();
        viewHolder.content = (WebView) view.findViewById(R.id.content);
    }

    private void setupWebView() {
        viewHolder.content.setWebViewClient(getWebClient());
        setupImageLoadingPreference();
        setupWebViewKeyListener();
        setDefaultWebViewSettings();
    }

    private void setupImageLoadingPreference() {
        // Images are turned off only when App's settings forbid them; otherwise the WebView
        // default stays.
        if (!App.getSettings().isShowingImagesAllowed()) {
            viewHolder.content.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    private void setDefaultWebViewSettings() {
        WebSettings webSettings = viewHolder.content.getSettings();

        // Scripts may run and open windows on their own, and zoom works by pinch with the
        // on-screen zoom buttons hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Content and file access are turned off for the pages loaded here.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
    }

    private void setupWebViewKeyListener() {
        viewHolder.content.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean isEventProceed = false;

                // Only the key's press goes back, not its release too.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && viewHolder.content.canGoBack()) {
                    viewHolder.content.goBack();
                    isEventProceed = true;
                }

                // Returning false for other keys, or when there is no history, lets the back press
                // reach the rest of the app.
                return isEventProceed;
            }

        });
    }

    private WebViewClient getWebClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loading here and returning true keeps navigation inside this WebView rather than
                // passing the URL to another app.
                webView.loadUrl(url);

                fitWholePageInViewport(webView);

                return true;
            }

            // After the first tapped link, pages are laid out at full width and zoomed out to fit,
            // with text at its normal 100 percent size.
            private void fitWholePageInViewport(WebView webView) {
                WebSettings webViewSettings = webView.getSettings();

                webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webViewSettings.setUseWideViewPort(true);
                webViewSettings.setLoadWithOverviewMode(true);
                webViewSettings.setTextZoom(100);
            }

            @Override
            public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                // Redraws after a zoom change only while the view is on screen.
                if (webView.isShown())
                    webView.invalidate();
            }
        };
    }

    private class ViewHolder {
        public WebView content;
    }
}
