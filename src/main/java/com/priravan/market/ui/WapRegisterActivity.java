package com.priravan.market.ui;

import com.azyx.play.R;

import unnamed.Codec;

/**
 * Registration on the account server's web page (path /wap/register below the server of Codec); the fallback when registering by SMS code fails.
 */
public class WapRegisterActivity extends WebPageBaseActivity {

    private String url;

    @Override
    public void initData() {
        url = Codec.getInstance(this).getServerUrl() + "/wap/register";
    }

    @Override
    public String getDefaultUrl() {
        return url;
    }

    @Override
    public String initViews() {
        return getString(R.string.register);
    }

    @Override
    public boolean onRetryClick() {
        return true;
    }

    @Override
    public void onPageLoaded(String loadedUrl) {
    }
}
