package com.priravan.market.ui;

import android.net.Uri;

import com.azyx.play.R;

import unnamed.Codec;

/**
 * Binding a phone number to the account on the account server's web page (path /wap/bind below the server of Codec). The extra "next" (e.g. "tel") goes to the page as its query parameter next.
 */
public class WapBindActivity extends WebPageBaseActivity {

    private String url;

    @Override
    public void initData() {
        url = Codec.getInstance(this).getServerUrl() + "/wap/bind";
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
