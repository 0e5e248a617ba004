/*
 * Lists the user's feedback and comment messages in a web page backed by FeedbackCache, and stays
 * registered as a cache listener from onCreate to onDestroy. The page calls back through
 * JavaScriptInterface: opening an item starts FeedbackDetailActivity and remembers its id, while
 * delete, read-state and full-list calls go straight to the cache. When the cache reports an
 * update, the remembered message is marked read and the page reloads. Each page load syncs the
 * cache if anything is unread and reports the load result with the current operation path.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.FeedbackInfo;
import com.azyx.play.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.FeedbackCache;
import unnamed.FeedbackSyncRequest;
import unnamed.MenuItem;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.WebLoadComplete;

public class FeedbackListActivity extends WebPageBaseActivity
implements  FeedbackCache.CacheListener{

	private boolean requestProtocol = false;

	/**
	 * Id of the message last opened from the page; onUpdated compares it as a string with cache
	 * ids.
	 */
	private int selectedMsgId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Swaps label 327680 for 327681 on the operation path; onDestroy later calls popLabels
		// with 327680, then flushes and clears the path.
		OpPathLabels.popLabel(327680L);
		OpPathLabels.pushLabel(327681L);
		
		FeedbackCache.getInstance(this).addListener(this);
	}
	@Override
	protected void initData() {
		// Only when the caller sets EXTRA_REQUEST_PROTOCOL does a retry refresh the unread state.
		requestProtocol = getIntent().getBooleanExtra("EXTRA_REQUEST_PROTOCOL", false);
	}
	
	
	@Override
	public ActionBarLayout createActionBar() {
		ActionBarLayout actionBar = super.createActionBar();
		actionBar.addActionItem(1, R.drawable.ic_ab_create, null);
		actionBar.addActionItem(2, R.drawable.ic_ab_help, null);
		return actionBar;
	}

	@Override
	public String initViews() {
		return getString(R.string.feedback_title);
	}
	
	@Override
	protected String getDefaultUrl() {
		return AppPreferenceStore.getInstance(this).getReqFeedbackListUrl();
	}

	@Override
	public boolean isTitleManaged() {
		return false;
	}
	
	@Override
	protected boolean onRetryClick() {
		if(requestProtocol){
			FeedbackCache cache = FeedbackCache.getInstance(this);
			// The cache is disabled around refreshUnread and re-enabled afterwards, as on the
			// detail screen.
			cache.setEnabled(false);
			cache.refreshUnread("");
			cache.setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean useCustomTitle() {
		return false;
	}
	@Override
	public boolean isCacheEnabled(){
		return false;
	}
	
	
	@Override
	protected void onPageLoaded(String url) {
		// A sync is sent only when at least one cached message is unread, but the load report
		// below is sent on every load.
		if(FeedbackCache.getInstance(this).countUnread() > 0){
			FeedbackSyncRequest messageRequest = new FeedbackSyncRequest(this);
			messageRequest.setParams(new Object[]{FeedbackCache.getInstance(this)
					.getInfos()})
					.execute();
		}
		WebLoadComplete pageLoadRequest = new WebLoadComplete(this);
		pageLoadRequest.setPath(OpPathLabels.getPath());
		// Reports the default URL and the base class's error code, not the url argument.
		pageLoadRequest.setParams(getDefaultUrl(), getErrorCode()).execute();
					
	}
	
	class JavaScriptInterface extends AnzhiJavaScriptInterface{

		public JavaScriptInterface(MarketBaseActivity ctx) {
			super(ctx);
		}
		
		@JavascriptInterface
		public void inDetail(int idx,int id){
			//记录已选择的消息ID
			selectedMsgId = id;
			
			Intent i = new Intent(FeedbackListActivity.this, FeedbackDetailActivity.class);
			i.putExtra("EXTRA_MSGID", id);
			// The page's idx becomes EXTRA_TYPE; the detail screen treats 2 as feedback and any
			// other value as comment.
			i.putExtra("EXTRA_TYPE", idx);
			FeedbackListActivity.this.startActivity(i);
		}
		
		@JavascriptInterface
		public void deleteMessage(int idx,String type){
			FeedbackInfo info = new FeedbackInfo();
			// The parameter named type holds the message id; a throwaway FeedbackInfo carrying
			// only that id is passed to removeInfo.
			info.setMsgId(type);
			FeedbackCache.getInstance(FeedbackListActivity.this).removeInfo(info);
		}
		
		@JavascriptInterface
		public int isReaded(int idx, String type){
			// Returns 1 or 0 instead of a boolean; idx is ignored.
			if(FeedbackCache.getInstance(FeedbackListActivity.this).isReadById(type)){
				return 1;
			}
			return 0;
		}
		
		@JavascriptInterface
		public String getAllMessage(){
			String  json = FeedbackCache.getInstance(FeedbackListActivity.this).readCacheFile();
			String jsonResult = "";
			try {
				 // Parsing the cache file and serialising it again means a file that doesn't parse
				 // as a JSON object yields an empty string instead of the raw text.
				 jsonResult = new JSONObject(json).toString();
			} catch (Exception e ) {
				Logger.logException(e);
			} 
		return jsonResult;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OpPathLabels.popLabels(327680L, true);
		OpPathLabels.flush();
		OpPathLabels.clear();
		
		FeedbackCache.getInstance(this).removeListener(this);
		
	}
	@Override
	public View createBottomView() {
		return null;
	}
	@Override
	protected AnzhiJavaScriptInterface createJsInterface() {
		return new JavaScriptInterface(this);
	}
	
	@Override
	public void onActionItemClick(View view) {
		MenuItem menuItem = (MenuItem) view.getTag();
		if(menuItem.getSortOrder() == 1){
			Intent i = new Intent(this, FeedbackCommitActivity.class);
			
			startActivity(i);
		}else if(menuItem.getSortOrder() == 2){
			Intent intent = new Intent(this, FeedbackHelpActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onRemoved() {
		
	}
	@Override
	public void onUpdated() {
		List<FeedbackInfo> infos = FeedbackCache.getInstance(this).getInfos();
		if(infos != null){
			for(int i=0; i<infos.size(); i++){
				// selectedMsgId keeps its last value, so each later update marks that same message
				// read again; the loop stops at the first match.
				if(infos.get(i).getMsgId().equals(selectedMsgId +"")){
					FeedbackCache.getInstance(this).markRead(infos.get(i));
					break;
				}
			}
		}
		// The page reloads whether or not a match was found.
		reloadPage();
	}
}
