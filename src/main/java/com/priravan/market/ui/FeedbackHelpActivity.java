/*
 * Web screen with no JavaScript bridge and an empty page-load hook that shows help content.
 * initData stores EXTRA_FROM, and getDefaultUrl uses it to pick the feedback help URL for 0 and
 * the packet-assist help URL for 1. Any other value leaves the URL empty.
 */
package com.priravan.market.ui;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.azyx.play.R;

import unnamed.AppPreferenceStore;
import unnamed.PrefsCache;

public class FeedbackHelpActivity extends WebPageBaseActivity {

	private int fromSource = 0;
	@Override
	protected String getDefaultUrl() {
		String url = "";
		if(fromSource == 0){
			url = AppPreferenceStore.getInstance(this).getReqFeedbackHelpUrl();
		}else if(fromSource == 1){
			url = PrefsCache.getInstance(this).getPacketAssistHelpUrl();
		}
		return url;
	}
	@Override
	public boolean useCustomTitle() {
		return false;
	}
	@Override
	public String initViews() {
		return getString(R.string.feedback_help);
	}
	@Override
	public boolean isRootPageBack() {
		return false;
	}
	@Override
	protected void onPageLoaded(String url) {
	}
	@Override
	protected AnzhiJavaScriptInterface createJsInterface() {
		return null;
	}
	@Override
	protected boolean onRetryClick() {
		return true;
	}
	
	@Override
	protected void initData() {
		fromSource = getIntent().getIntExtra("EXTRA_FROM", 0);
	}
}
