/*
 * Hosts a feedback web page in the shared web page base and lets the page's script submit
 * feedback. getDefaultUrl builds the page address from a stored URL, adding the package name and
 * app id when a package is known, and onPageLoaded reports the load with that address. The page
 * calls commitFeedback, which sends its JSON through FeedbackCommitRequest while a loading dialog
 * is shown. It then toasts the pass or fail text, opens FeedbackListActivity if cached feedback
 * exists, and finishes some account screens along with this one. The help item in the action bar
 * opens FeedbackHelpActivity.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.azyx.play.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.FeedbackCache;
import unnamed.FeedbackCommitRequest;
import unnamed.Logger;
import unnamed.MenuItem;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.WebLoadComplete;

public class FeedbackCommitActivity extends WebPageBaseActivity implements ActionBarLayout.OnActionItemClickListener {
    /**
     * pkgName and appId are set by initData from the intent extras, with appId defaulting to 0.
     */
    private String pkgName = null;
    private long appId = 0;
	private String cachePath;

    @Override
    protected void initData(){
        pkgName = getIntent().getStringExtra("EXTRA_PKG");
        appId = getIntent().getLongExtra("EXTRA_AID", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id is appended and its path saved before super.onCreate, so cachePath is already set
        // when onPageLoaded sends its report.
        OpPathLabels.appendId(43515904L);
        cachePath = OpPathLabels.getPath();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBarLayout createActionBar() {
        ActionBarLayout bar = super.createActionBar();
        // The value 1 is what onActionItemClick compares the clicked item's sort order with.
        bar.addActionItem(1,  Integer.valueOf(R.drawable.ic_ab_help), null);

        return bar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpPathLabels.removeBackward(43515904L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    @Override
    public boolean useCustomTitle() {
        return false;
    }

    @Override
    public boolean isTitleManaged() {
        return false;
    }

    @Override
    protected String getDefaultUrl() {
        StringBuilder sb = new StringBuilder();
        String url = AppPreferenceStore.getInstance(this).getReqCommitFeedbackUrl();
        sb.append(url);
        if(!StringUtils2.isEmpty(pkgName)){
            // Chooses ? or & depending on whether the stored URL already has a query. Example:
            // "feedback?v=1" with package p and app id 7 becomes "feedback?v=1&pkg=p&softid=7".
            sb.append(url.indexOf("?") == -1 ? "?" : "&");
            sb.append("pkg=").append(pkgName);
            sb.append("&").append("softid=").append(appId);
        }
        return sb.toString();
    }

    @Override
    public String initViews() {
        return getString(R.string.feedback_title);
    }

    @Override
    protected void onPageLoaded(String url) {
        WebLoadComplete load = new WebLoadComplete(this);
        load.setPath(cachePath);

        // The report carries the rebuilt default URL rather than the url argument, together with
        // the page's error code.
        load.setInput(getDefaultUrl(), getErrorCode()).send();
    }

    @Override
    protected AnzhiJavaScriptInterface createJsInterface() {
        return new JavaScriptInterface(this);
    }

    @Override
    protected boolean onRetryClick() {
        return true;
    }

    class JavaScriptInterface extends AnzhiJavaScriptInterface {
        public JavaScriptInterface(MarketBaseActivity mActivity) {
            super(mActivity);
        }

        @JavascriptInterface
        public void commitFeedback(String data, String pass, String fail) {
            try {
                FeedbackCommitActivity.this.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackCommitActivity.this.showLoadingDialog(FeedbackCommitActivity.this.hashCode());
                    }
                });
                JSONObject json = new JSONObject(data);
                FeedbackCommitRequest req = new FeedbackCommitRequest(FeedbackCommitActivity.this);
                // send returns the status code, and only 200 counts as success; pass and fail are
                // toast texts supplied by the page.
                int code = req.setInput(new Object[]{ json }).send();
                if(code == 200) {
                    FeedbackCommitActivity.this.showToastText(pass, 0);
                    // The list screen opens only when the feedback cache already holds entries.
                    if(FeedbackCache.getInstance(mActivity).getInfos().size() > 0) {
                        Intent intent = new Intent(FeedbackCommitActivity.this, FeedbackListActivity.class);
                        intent.putExtra("EXTRA_REQUEST_PROTOCOL", true);
                        startActivity(intent);
                    }
                    // Any WapResetPasswordActivity or AccountTransactionsActivity on the activity
                    // stack is finished together with this screen.
                    for(MarketBaseActivity ma : MarketBaseActivity.getActivityStack()) {
                        if((ma instanceof WapResetPasswordActivity) || (ma instanceof AccountTransactionsActivity)){
                            ma.finish();
                        }
                    }
                    finish();
                } else {
                    FeedbackCommitActivity.this.showToastText(fail, 0);
                }
            } catch (JSONException e) {
                // Malformed data is only logged, with no toast, though the dialog is still
                // dismissed.
                Logger.error(e);
            } finally {
                FeedbackCommitActivity.this.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackCommitActivity.this.dismissLoadingDialog(FeedbackCommitActivity.this.hashCode());
                    }
                });
            }
        }

        @JavascriptInterface
        public boolean hideInputMethod(final boolean fixHuaweiBug) {
            boolean result = false;

            if (webContainer != null && webContainer.getWebView() != null){
            	FeedbackCommitActivity.this.postToUi(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
								INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(webContainer.getWebView().getWindowToken(), 0);
						
						// Android 2.1 上通知页面隐藏选项
						if (!fixHuaweiBug && Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
					        FeedbackCommitActivity.this.callJavaScript("hideOption");
						}
					}
				});
                result = true;
            }
            return result;
        }
    }

    @Override
    public void onActionItemClick(View view) {
        // Relies on each action item view carrying a MenuItem as its tag.
        MenuItem item = (MenuItem) view.getTag();

        if (1 == item.getSortOrder()) {
            startActivity(new Intent(FeedbackCommitActivity.this, FeedbackHelpActivity.class));
        }
    }
}
