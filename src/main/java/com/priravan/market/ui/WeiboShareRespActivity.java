/*
 * Receives Weibo share responses: onCreate builds the share API from the stored app key and
 * handles the launching intent only when the Weibo app is installed. onNewIntent handles later
 * intents, and onResponse passes each response to ActivityResultHub and then finishes.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import unnamed.ActivityResultHub;
import unnamed.AppPreferenceStore;

public class WeiboShareRespActivity extends MarketBaseActivity implements IWeiboHandler.Response{

	private IWeiboShareAPI shareApi;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppPreferenceStore store = AppPreferenceStore.getInstance(this);
		
		shareApi = WeiboShareSDK.createWeiboAPI(this, store.getSinaOauthConfig().getAppKey());
        
        if(shareApi.isWeiboAppInstalled()){
            shareApi.registerApp();
        	shareApi.handleWeiboResponse(getIntent(), this);	
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Unlike onCreate this skips the install check; shareApi is always set in onCreate, so it
		// is never null here.
		shareApi.handleWeiboResponse(intent, this);	
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		ActivityResultHub.getInstance().dispatch(baseResp);
		finish();
	}
	

}
