/*
 * Shows news items parsed from an RSS feed, together with an ad banner in a web view, both taken
 * from a host and the app language. Views are set up and loads started only when the network may
 * be used: Wi-Fi, or mobile data if the settings allow it. Otherwise a connection dialog is shown
 * and a waiter thread retries once the dialog notifies it. AsyncRssLoaderTask downloads and parses
 * the feed off the UI thread with RssHandler, then swaps the items into the adapter. Tapping an
 * item opens RssItemController; links followed in the banner open AdViewController.
 */
package com.lordaren.android.module.rss;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordaren.android.App;
import com.lordaren.android.R;
import com.lordaren.android.dialog.LoadingIndicator;
import com.lordaren.android.dialog.MobileConnectionDialog;
import com.lordaren.android.module.BaseListControllerWithNavigator;
import com.lordaren.android.util.Network;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.holoeverywhere.widget.ListView;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NewsController extends BaseListControllerWithNavigator {

    /**
     * The default host, used when the system property lordaren.feed.host is not set. The language
     * path segment is appended to it.
     */
    private final static String BASE_URL = "https://www.electronics-shop.example/";

    private final static String RSS_URL_SUFFIX = "/RSS/All/index.xml";

    private final static String AD_BANNER_URL_SUFFIX = "/Banner/index.html";

    /**
     * Created empty in setupListAdapter and filled by AsyncRssLoaderTask. onListItemClick reads
     * it, so it exists only after network access was allowed.
     */
    private RssArrayAdapter mAdapter;

    private View listView;

    private WebView webView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the dialog path declares InterruptedException; here it is only printed.
        try {
            setupController();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCustomerDataChange() {
    }

    private void setupController() throws InterruptedException {
        if (canAccessNetwork()) {
            setupViewsAndRunTasks();
        } else {
            showMobileConnectionDialog();
        }
    }

    private void showMobileConnectionDialog() throws InterruptedException {
        // No dialog is shown for an activity that is already finishing.
        if (!isFinishing()) {
            final MobileConnectionDialog dialog = MobileConnectionDialog
                    .newInstance();
            // Enable and Retry wake this waiter, which then tries again. The dialog is shown
            // while the lock is held, so no click comes before the wait.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // wait needs the dialog's monitor. It releases the monitor while waiting,
                        // so the notifying side can take it.
                        synchronized (dialog) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.show(NewsController.this);
                                }
                            });
                            // Returns when the dialog notifies, or on a spurious wakeup; in either
                            // case setup is tried again below.
                            dialog.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the waiter without any retry.
                        return;
                    }
                    // The retry runs on the UI thread because setupController finds views and
                    // starts an AsyncTask.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the network is still not usable, this shows another dialog
                                // with another waiter thread.
                                setupController();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    private boolean canAccessNetwork() {
        // && binds tighter than ||, so Wi-Fi alone is enough, while mobile data counts only when
        // the settings allow it. For example, mobile data with the setting off returns false.
        return Network.isConnectedThroughWifi()
                || Network.isConnectedThroughMobile()
                && App.getSettings().isMobileNetworkingAllowed();
    }

    private void setupViewsAndRunTasks() {
        listView = findViewById(R.id.content_frame_list);
        webView = (WebView) findViewById(R.id.ad_banner);
        // The client must be in place before runAsyncTasks loads the banner, so that navigation
        // from the banner is intercepted.
        webView.setWebViewClient(getWebClient());
        setupListAdapter();
        runAsyncTasks();
    }

    @Override
    protected void setupNavigator() {
        // Uses the layout that includes the ad banner web view found in setupViewsAndRunTasks.
        setContentView(R.layout.nav_controller_list_with_ad_banner);
        setupNavigatorInnerElements();
    }

    private void setupListAdapter() {
        // The adapter starts with an empty list, which the task later replaces.
        mAdapter = new RssArrayAdapter(new ArrayList<RssItem>(), this);
        setListAdapter(mAdapter);
    }

    private void runAsyncTasks() {
        String feedUrl = System.getProperty("lordaren.feed.host", BASE_URL) + App.getSettings().getLanguage();
        String rssUrl = feedUrl + RSS_URL_SUFFIX;
        new AsyncRssLoaderTask().execute(rssUrl);
        webView.loadUrl(feedUrl + AD_BANNER_URL_SUFFIX);
    }

    private WebViewClient getWebClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the link itself; the URL goes to
                // AdViewController in the "URL" extra instead.
                view.stopLoading();
                Intent intent = new Intent(mContext, AdViewController.class);
                intent.putExtra("URL", url);
                startActivity(intent);
                return true;
            }
        };
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adapter positions map directly to list indexes, so the tapped row's item is read by
        // position.
        RssItem rssItem = this.mAdapter.getItem(position);

        Intent rssItemViewIntent = new Intent(this.mContext,
                RssItemController.class);
        rssItemViewIntent.putExtras(rssItem.toBundle());

        startActivity(rssItemViewIntent);
    }

    private class AsyncRssLoaderTask extends
            AsyncTask<String, Void, List<RssItem>> {

        private LoadingIndicator mLoadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the download starts.
            mLoadingDialog = LoadingIndicator.newInstance(mContext);
            mLoadingDialog.show();
        }

        @Override
        protected void onPostExecute(List<RssItem> rssItems) {
            super.onPostExecute(rssItems);

            mLoadingDialog.dismiss();

            // rssItems is never null, because doInBackground falls back to an empty list.
            // notifyDataSetChanged makes the list redraw from the new reference.
            mAdapter.setItemList(rssItems);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<RssItem> doInBackground(String... urls) {
            List<RssItem> list;
            try {
                list = fetchRss(urls[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                list = new ArrayList<RssItem>();
            }
            return list;
        }

        private List<RssItem> fetchRss(String rssUrl) throws IOException,
                ParserConfigurationException, SAXException {
            // RssHandler fills this list during parse, one entry for each completed item element.
            List<RssItem> result = new ArrayList<RssItem>();
            URL url = new URL(rssUrl);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // RssHandler reads localName, which a SAX parser reports only when namespace-aware.
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // never resolve external entities of the remote feed
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Every external entity is replaced by empty text, so the parser opens no
                    // other source.
                    return new InputSource(new StringReader(""));
                }
            });
            RssHandler rssHandler = new RssHandler(result);
            xmlReader.setContentHandler(rssHandler);
            // The connection's stream is closed once parsed, also when parsing throws.
            try (InputStream stream = url.openStream()) {
                InputSource inputSource = new InputSource(stream);
                // Blocks on the background thread until the whole feed is read or parsing throws.
                xmlReader.parse(inputSource);
            }
            return result;
        }
    }

}
