/*
 * Shows a harm-report web page for one app and gives the page a JavaScript bridge whose reportHarm
 * method submits the text for the app id from the intent. On status 200 it shows the page-supplied
 * success message and closes; otherwise it shows the failure message and stays. onHeightChanged
 * passes the covered bottom height to the page in dp on API 19.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.azyx.play.R;

import unnamed.AppStateManager;
import unnamed.AppPreferenceStore;
import unnamed.SoftProblemsTask;

public class HarmReportActivity extends WebPageBaseActivity {

	/**
	 * Read from the app_id extra; 0 when the extra is missing.
	 */
	private long appId;

	private boolean reportPending = false;
	
	/**
	 * Pixel height of the covered bottom area, derived in onHeightChanged.
	 */
	int bottomHeight = 0;

	@Override
	public boolean useCustomTitle() {
		return false;
	}
	
	@Override
	public boolean isTitleManaged() {
		return false;
	}

	@Override
	protected void initData() {
		Intent clientIntent = getIntent();
		appId = clientIntent.getLongExtra("app_id", 0);
	}

	@Override
	protected String getDefaultUrl() {
		webContainer.getWebView().setId(
				R.id.android_bug_need_reqeust_layout);
		// The report page URL comes from AppPreferenceStore.
		return AppPreferenceStore.getInstance(HarmReportActivity.this)
                .getReqHarmreportUrl();
	}

	@Override
	public String initViews() {
		return getResString(R.string.report_title);
	}

	@Override
	protected void onPageLoaded(String url) {

	}
	

	@Override
	protected boolean onRetryClick() {
		return true;
	}

	class CommitReportJavaScriptInterface extends AnzhiJavaScriptInterface {

		public CommitReportJavaScriptInterface(MarketBaseActivity context) {
			super(context);
		}

		@JavascriptInterface
		public void reportHarm(String reportText, String succMsg,
				String failMsg) {
			SoftProblemsTask sp = new SoftProblemsTask(HarmReportActivity.this);
			// Runs SoftProblemsTask with appId and the page's text; only status 200 counts as
			// success.
			int rc = sp.setParams(appId, reportText).execute();
			if (rc == 200) {
				HarmReportActivity.this.showToast((CharSequence) succMsg, Toast.LENGTH_SHORT);
				HarmReportActivity.this.finish();
			} else {
				HarmReportActivity.this.showToast((CharSequence) failMsg, Toast.LENGTH_SHORT);
			}

		}
	}

	/**
	 * When top equals the screen height, nothing covers the bottom, and on API 19 the page scrolls
	 * up after a delay of 200. Otherwise the covered height is converted to dp: a screen of 1920
	 * with top 1200 gives 720 px, which is 360 dp at density 2.0.
	 */
	@Override
  public void onHeightChanged(int top) {
    if (AppStateManager.screenHeight == top) {
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        runDelayed(new Runnable() {
          @Override
          public void run() {
            if (webContainer != null) {
              WebView webView = webContainer.getWebView();
              if (webView != null) {
                webView.pageUp(true);
              }
            }
          }
        }, 200);
      }
    } else {
      // 底部被遮挡的高度，以 dp 传给页面
      bottomHeight = AppStateManager.screenHeight - top;
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
        callJavaScript("setBottomHeight", new Object[] { (int)(bottomHeight/getResources().getDisplayMetrics().density) });
      }
    }
  }

	@Override
    protected void	onDestroy() {
    	super.onDestroy();
	}
	
	/**
	 * The returned bridge's reportHarm reads appId from this activity.
	 */
	@Override
	protected AnzhiJavaScriptInterface createJsInterface() {
		return new CommitReportJavaScriptInterface(HarmReportActivity.this);
	}
}
