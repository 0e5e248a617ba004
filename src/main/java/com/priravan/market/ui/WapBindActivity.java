package com.priravan.market.ui;

import android.net.Uri;

import com.azyx.play.R;

/**
 * Binding a phone number to the account on the account server's web page (R.string.url_wap_bind). The extra "next" (e.g. "tel") goes to the page as its query parameter next.
 */
public class WapBindActivity extends WebPageBaseActivity {

    private String url;

    @Override
    public void initData() {
        url = getString(R.string.url_wap_bind);
        String next = getIntent().getStringExtra("next");
        if (next != null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("next", next).build().toString();
        }
    }

    @Override
    public String getDefaultUrl() {
        return url;
    }

    @Override
    public String initViews() {
        return getString(R.string.bind_phone);
    }

    @Override
    public boolean onRetryClick() {
        return true;
    }

    @Override
    public void onPageLoaded(String loadedUrl) {
    }
}
