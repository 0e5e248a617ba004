/*
 * Shows the terms page in a WebView with an agree button that returns RESULT_OK and agreed=true to
 * the caller. onCreate inflates and configures the WebView before super.onCreate, because the
 * content view's createContentView returns that rootView; afterwards it starts the load on the
 * stateView that createContentView assigned and only then calls initViews to load the URL. The
 * WebView callbacks set pageLoaded and loadFailed, which bindContent polls to decide the result.
 */
package com.priravan.market.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priravan.market.app.MarketApplication;
import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;
import unnamed.Logger;
import unnamed.MarketActionBar;
import unnamed.AppPreferenceStore;

public class TermsActivity extends ActionBarActivity implements View.OnClickListener,
        MarketActionBar.OnNavigationListener
{

    private WebView                    webView;
    private StatefulContentView stateView;

    View                               rootView;

    /**
     * volatile so writes from the WebView callbacks become visible to the polling loop in
     * bindContent.
     */
    volatile boolean                   pageLoaded, loadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setupWebView();
        super.onCreate(savedInstanceState);
        stateView.startLoad();
        // initViews sets loadFailed: with an empty terms URL it becomes true, so the poll in
        // bindContent stops at once and the load fails.
        initViews();
    }

    @Override
    public ActionBarLayout createActionBar()
    {
        MarketActionBar actionBar = new MarketActionBar(this);
        actionBar.setTitle(getResString(R.string.terms));
        actionBar.setActionItemVisibility(-4, View.GONE);
        actionBar.setActionItemVisibility(-1, View.GONE);
        actionBar.setOnNavigationListener(this);
        return actionBar;
    }

    private void setupWebView()
    {

        rootView = inflateView(R.layout.terms_layout);
        View btnAgree = rootView.findViewById(R.id.btn_agree);
        btnAgree.setBackgroundDrawable(getResDrawable(R.drawable.btn_blue));
        btnAgree.setOnClickListener(this);
        webView = (WebView)rootView.findViewById(R.id.webview_terms);
        
        // The cache is cleared once when the application-wide flag is set, and the flag is reset
        // so later screens skip this.
        if(MarketApplication.needClearCache()){
            webView.clearCache(true);
            MarketApplication.setNeedClearCache(false);
        }
        
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setSupportMultipleWindows(true);
        // A cached copy of the page is used when one exists, otherwise it comes from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollbarOverlay(true);
        webView.requestFocusFromTouch();
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // Progress 100 marks the page as fully loaded, which ends the polling loop.
                if (newProgress == 100)
                {
                    Logger.debug("Load web view done!");
                    pageLoaded = true;
                }
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
                // Any reported error marks the load as failed, so bindContent returns false.
                loadFailed = true;
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link clicked in the page is handed to an outside ACTION_VIEW activity;
                // returning true keeps the WebView itself from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", getPackageName());
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Logger.printException(e);
                    // When no activity can handle the link and it contains mailto, a toast is
                    // shown; other failures are only logged.
                    if (url != null && url.contains("mailto"))
                    {
                        showToast(R.string.search_criteria_soft_name, 0);
                    }
                }
                return true;
            }
        });
 
    }

    @Override
    public View createContentView()
    {
        stateView = new StatefulContentView(this)
        {

            @Override
            public boolean bindContent(View contentView)
            {
                // Polls every 20 ms for at most 3000 rounds, which is about 60 s. It stops early and
                // returns false when the load fails; on timeout it still returns true.
                pageLoaded = false;
                // wait up to about a minute for the page to finish loading
                for( int i = 0; i < 3000 && !pageLoaded && !loadFailed ; i ++ )
                {
                    try
                    {
                        Thread.sleep(20);
                    }
                    catch (Exception e) 
                    {
                        Logger.printException(e);
                    }
                }
                return !loadFailed;
            }

            @Override
            public View createContentView()
            {
               return TermsActivity.this.getRootView();
            }
            
            

            @Override
            public void onRefresh()
            {
            }
        };
        return stateView;
    }

    boolean initViews()
    {
        String terms_url = AppPreferenceStore.getInstance(this).getTermsUrl();
        if (!TextUtils.isEmpty(terms_url))
        {
            webView.loadUrl(terms_url);
            loadFailed = false;
        }
        else
        {
            loadFailed = true;
        }
        // Returns true in both cases; the outcome is carried by loadFailed instead.
        return true;
    }

    View getRootView()
    {
        return rootView;
    }

    @Override
    public void onNavigate()
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Only the agree button ends the screen with a result; other ids do nothing.
            case R.id.btn_agree:
                Intent data = new Intent();
                data.putExtra("agreed", true);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }
}
