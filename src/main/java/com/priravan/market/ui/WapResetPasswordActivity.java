package com.priravan.market.ui;

import com.azyx.play.R;

import unnamed.Codec;

/**
 * Password reset on the account server's web page (path /wap/reset_password below the server of Codec).
 */
public class WapResetPasswordActivity extends WebPageBaseActivity {

    private String url;

    @Override
    public void initData() {
        url = Codec.getInstance(this).getServerUrl() + "/wap/reset_password";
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
