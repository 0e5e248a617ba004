package com.priravan.market.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import unnamed.AppPreferenceStore;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.WebLoadComplete;

/**
 * Plain in-app web page: loads EXTRA_URL (with sid, ainfo and from added by
 * {@link #buildPageUrl}) under the title EXTRA_TITLE. EXTRA_FROM names the opener,
 * EXTRA_ANALYSIS_INFO goes into the URL, EXTRA_CACHE_MODE false turns the web cache off,
 * EXTRA_ALLOW_CHANGE_TITLE false keeps the given title, EXTRA_SCREEN_ORIENTATION fixes the
 * orientation, and EXTRA_POST_WEB_LOADCOMPLETE reports the first finished load to the server.
 */
public class WebPageActivity extends WebPageBaseActivity {

    private String url;
    private String title;
    private String id;
    private int from;
    private String analysisInfo;
    private boolean cacheEnabled;
    private boolean titleManaged;
    private int screenOrientation;
    private boolean postLoadComplete;

    /**
     * Adds the session and opener to a page URL. Example: "a?k=1" with from 10 becomes
     * "a?k=1&sid=<sid>&ainfo=&from=10".
     */
    public static String buildPageUrl(String url, String sid, String analysisInfo, int from) {
        if (StringUtils2.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') == -1 ? "?" : "&");
        sb.append("sid=").append(sid);
        sb.append("&ainfo=").append(analysisInfo);
        sb.append("&from=").append(from);
        return sb.toString();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("EXTRA_URL");
        title = intent.getStringExtra("EXTRA_TITLE");
        id = intent.getStringExtra("EXTRA_ID");
        from = intent.getIntExtra("EXTRA_FROM", 0);
        analysisInfo = intent.getStringExtra("EXTRA_ANALYSIS_INFO");
        cacheEnabled = intent.getBooleanExtra("EXTRA_CACHE_MODE", true);
        titleManaged = intent.getBooleanExtra("EXTRA_ALLOW_CHANGE_TITLE", true);
        screenOrientation = intent.getIntExtra("EXTRA_SCREEN_ORIENTATION",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        postLoadComplete = intent.getBooleanExtra("EXTRA_POST_WEB_LOADCOMPLETE", false);
        setArgs(url, title, from);
    }

    @Override
    public int getScreenOrientation() {
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return screenOrientation;
        }
        return super.getScreenOrientation();
    }

    @Override
    public String getDefaultUrl() {
        return buildPageUrl(url, AppPreferenceStore.getInstance(this).getKpSid(),
                analysisInfo == null ? "" : analysisInfo, from);
    }

    @Override
    public String initViews() {
        return title;
    }

    @Override
    public boolean isTitleManaged() {
        return titleManaged;
    }

    @Override
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public boolean onRetryClick() {
        return true;
    }

    @Override
    public void onPageLoaded(final String loadedUrl) {
        if (postLoadComplete) {
            postLoadComplete = false;
            final String path = OpPathLabels.getPath();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    WebLoadComplete request = new WebLoadComplete(WebPageActivity.this);
                    request.setPath(path);
                    if (id != null) {
                        request.setInput(loadedUrl, 0, id).send();
                    } else {
                        request.setInput(loadedUrl, 0).send();
                    }
                }
            });
        }
    }

    /**
     * Loads another URL in this page. fakeSdkStr is added to the web view's user agent first.
     */
    public void loadNewUrl(String newUrl, String fakeSdkStr) {
        appendUserAgent(fakeSdkStr);
        loadPage(newUrl, null);
    }
}
