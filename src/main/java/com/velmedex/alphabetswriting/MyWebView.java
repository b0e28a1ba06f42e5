/*
 * Activity that shows a page of further apps in a WebView under an action bar with an ad banner, a
 * home button and a share action. The string resource store_name selects which page loads; one
 * value instead hands the page to an external viewer and closes this activity. AppConstants.MMEDIA
 * chooses between two ad setups, and only the first creates the RefreshHandler that onResume and
 * onPause forward to.
 */
package com.velmedex.alphabetswriting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;

public class MyWebView extends SherlockActivity {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private AdView ad;
    RefreshHandler refreshHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views built afterwards use it.
        setTheme(SampleList.THEME);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pediaweb);
        getSupportActionBar().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bg_banner));
        getSupportActionBar().setTitle("Free Apps");
        getSupportActionBar().setIcon(R.drawable.home);
        getSupportActionBar().setHomeButtonEnabled(true);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        ad = (AdView) findViewById(R.id.ad);
        
        if (AppConstants.MMEDIA) {
            AdUtils.setAdSize(this, ad);
            AdUtils.initMMAdView(this);
            refreshHandler = new RefreshHandler(AdUtils.mmAdView);
        } else {
            // Called from onCreate on the UI thread, so the runnable runs at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    AdUtils.initAdMobView(ad);
                }
            });
        }

        try {
            // Each branch reads and compares the store name again; any exception, such as a
            // missing resource, falls back to the default page below.
            if (getResources().getString(R.string.store_name).equals("samsung")) {
                mWebView.loadUrl("http://store.example/samsungapps.html");
            } else if (getResources().getString(R.string.store_name).equals("googleplay")) {
                mWebView.loadUrl("http://store.example/googleplay.html");
            } else if (getResources().getString(R.string.store_name).equals("amazon")) {
                mWebView.loadUrl("http://store.example/amazon.html");
            } else if (getResources().getString(R.string.store_name).equals("lg")) {
                mWebView.loadUrl("http://store.example/lg.html");
            } else if (getResources().getString(R.string.store_name).equals("slideme")) {
                // This store's page opens in an external activity, and this one finishes.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/slideme.html"));
                startActivity(intent);
                finish();
            } else {
                mWebView.loadUrl("http://store.example/androidapps.html");
            }
        } catch (Exception e) {
            mWebView.loadUrl("http://store.example/androidapps.html");
        }
        

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no ID, so onOptionsItemSelected matches it by its title.
        menu.add("Share")
                .setIcon(R.drawable.ic_share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The action bar home button opens EnglishAlphabets.
            Intent i = new Intent(this, EnglishAlphabets.class);
            startActivity(i);
        } else if (item.getTitle().equals("Share")) {
            Intent i = new Intent(Intent.ACTION_SEND);
            if (i != null) {
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
                startActivity(Intent.createChooser(i, "Alphabets Tracing"));
            }
        }
        // Every item is reported as handled.
        return true;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // The handler exists only with the first ad setup, so both lifecycle methods check for
        // null.
        if (refreshHandler != null) {
            refreshHandler.onResume();
        }
    }
    
    @Override
    public void onPause(){
        super.onPause();
        if (refreshHandler != null) {
            refreshHandler.onPause();
        }
    }
}
