package com.priravan.market.ui;

import com.azyx.play.R;

/**
 * Password reset on the account server's web page (R.string.url_wap_reset_password).
 */
public class WapResetPasswordActivity extends WebPageBaseActivity {

    private String url;

    @Override
    public void initData() {
        url = getString(R.string.url_wap_reset_password);
    }

    @Override
    public String getDefaultUrl() {
        return url;
    }

    @Override
    public String initViews() {
        return getString(R.string.change_login_password);
    }

    @Override
    public boolean onRetryClick() {
        return true;
    }

    @Override
    public void onPageLoaded(String loadedUrl) {
    }
}
