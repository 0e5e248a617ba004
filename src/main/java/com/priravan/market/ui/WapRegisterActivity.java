package com.priravan.market.ui;

import com.azyx.play.R;

/**
 * Registration on the account server's web page (R.string.url_wap_register); the fallback when registering by SMS code fails.
 */
public class WapRegisterActivity extends WebPageBaseActivity {

    private String url;

    @Override
    public void initData() {
        url = getString(R.string.url_wap_register);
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
