/*
 * Shows the prize-gift dialog for a redeemed or drawn prize, and drives its single action button
 * to launch, install or download the prize app. The prize comes from AppStateManager's redeem
 * response, and its AppInfo comes from the shared app-info map. When the map lacks the AppInfo,
 * refreshAppInfo fetches it on a background task while dotsHandler animates the button text.
 * Download batch events and package add/remove events call updatePositiveText, so the button text
 * follows the app's current state. onDestroy removes the listeners registered in onCreate and
 * unwinds the path label added at creation.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.azyx.play.R;

import org.json.JSONArray;

import unnamed.AppDownloadManager;
import unnamed.AppStateManager;
import unnamed.Callback;
import unnamed.DownloadDatabase;
import unnamed.DrawGift;
import unnamed.FileUtils;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PrizeGiftCardItem;
import unnamed.PrizeGiftInfoRequest;
import unnamed.TaskRunner;

public class MarketPrizeGiftDialog extends DialogActivity implements AppManager.PackageListener, AppDownloadManager.BatchListener{
	private AppInfo appInfo;
	
	private DrawGift prize;
	
	/**
	 * Once a matching download record with status 5 is seen, this flag stays true. Only an invalid
	 * file or onIdsChanged clears it; the status check in updatePositiveText and downloadOrOpen
	 * can only set it.
	 */
	private boolean downloadFinished = false;
	
	/**
	 * Entry source read from EXTRA_FROM, defaulting to 1. A value of 2 selects the lottery title
	 * layout, and each value picks its own path ids here, in downloadOrOpen and in onDestroy.
	 */
	private int from;
	
	/**
	 * True while refreshAppInfo's request is in flight; dotsHandler keeps rescheduling itself only
	 * while this is set.
	 */
	private boolean loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		from = getIntent().getIntExtra("EXTRA_FROM", 1);
		// The path id is appended before super.onCreate, and onDestroy removes the same id chosen
		// by the same test on from.
		if(from==1){
			OpPathLabels.appendId(39518208L);
		}else{
			OpPathLabels.appendId(39583744L);
			
		}
		super.onCreate(savedInstanceState);
		
		AppDownloadManager.getInstance(this).addTaskListener(this);
		
		AppManager.getInstance(this).addPkgListener(this);
		
		prize = AppStateManager.getInstance().getRedeemResponse();
		
		// With no prize there is nothing to show, so the activity finishes. The listeners added
		// above are still removed, because onDestroy runs after an early finish.
		if(prize == null){
			finish();
		}else{
			this.appInfo = AppStateManager.getInstance().getAppInfoMap()
																									.get(prize.getPackageName());
			setupViews();
	
			if (this.appInfo == null) {// 缓存还没有，就重新请求服务器
				refreshAppInfo(false);
			}
			// The width is 94% of the shorter screen side, truncated to an int: a 1080-pixel short
			// side gives 1015 pixels.
			getWindow().setLayout((int)(getMinScreenSide()*0.94), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	protected int getAlertDialogWidth(){
		return ViewGroup.LayoutParams.FILL_PARENT;
	}
	
	/**
	 * Fetches the prize app's info into the shared map on a background task, then re-reads it on
	 * completion. With downloadAfter true, a successful fetch calls downloadOrOpen again, which
	 * now takes the appInfo branch. A failed fetch only shows a toast and resets the button text,
	 * so there is no retry loop.
	 */
	private  void refreshAppInfo(final boolean downloadAfter) { 
        loading = true;
        startDotsAnimation();
		TaskRunner.runTask(new Runnable() {// 请求下载appinfo

			@Override
			public void run() {
				final PrizeGiftInfoRequest gitRequest = new PrizeGiftInfoRequest(MarketPrizeGiftDialog.this);
				final JSONArray data = new JSONArray();
				data.put(prize.getPackageName());
				// The request writes its result straight into the shared app-info map, which is
				// why onComplete looks the package up there.
				gitRequest.setInput(new Object[]{data}).setOutput(AppStateManager.getInstance().getAppInfoMap()).send();
			}
		}, new Callback() {

			@Override
			public void onComplete() {
				loading = false;
				// Removing pending ticks keeps a queued dots message from overwriting the text set
				// below.
				stopDotsAnimation();
				AppInfo info = AppStateManager.getInstance().getAppInfoMap().get(prize.getPackageName());
				if(info!=null){
					appInfo = info;
					runOnUi(new Runnable() {
						
						@Override
						public void run() {
							updatePositiveText();
							if(downloadAfter){
								downloadOrOpen();
							}
						}
					});
				}else{
					Logger.warn("Did not find the market update data!");//找不到。
					runOnUi(new Runnable() {
						
						@Override
						public void run() {
							showToast(getStringRes(R.string.prize_get_softinfo_error), Toast.LENGTH_SHORT);
							// Without app info the size is unknown, so the download text gets an
							// empty argument.
							initResources().setPositiveButtonText(getFormattedString(R.string.dlg_download_game, ""));
						}
					});
					
				}
			}
		});
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		loading = false;
		// Removes the same path id that onCreate appended for this value of from.
		if(from==1){
			OpPathLabels.removeBackward(39518208L, true);
		}else{
			OpPathLabels.removeBackward(39583744L, true);
		}
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		AppDownloadManager.getInstance(this).removeTaskListener(this);
		
		AppManager.getInstance(this).removePkgListener(this);
		
		// Lets AppManager show its next pending dialog once this one is closing.
		AppManager.getInstance(this).showNextPending();
	}
	
	private void setupViews(){

		final PrizeGiftCardItem cardItem = new PrizeGiftCardItem(this,prize,
				2, null);

		cardItem.bindData();

		// Only the from==2 path adjusts the title height; both paths use the close text for the
		// negative button.
		if(from==2){
			initResources().setTitle(getStringRes(R.string.dlg_congratulate_title));
			initResources().setNegativeButtonText(R.string.close);
			initResources().setLotteryTitleHeight();
		}else{
			initResources().setTitle(getStringRes(R.string.dlg_redeem_success_title));
			initResources().setNegativeButtonText(R.string.close);
		}
		initResources().setContentView(cardItem.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.WRAP_CONTENT));
		
		initResources().setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.dlg_msg_title_size));
		initResources().setContentTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.dlg_msg_title_size));
		
		updatePositiveText();
		initResources().setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadOrOpen();
			}
		});
	}
	
	/**
	 * Picks the positive button's action. An installed package is launched and the dialog closes.
	 * With known app info, a finished matching download is installed; otherwise a download starts.
	 * With no app info, the info is fetched first and this method runs again afterwards.
	 */
	private void downloadOrOpen(){
		if(AppManager.getInstance(this).hasInstalled(prize.getPackageName())){//包名 安装
			launchPackage(prize.getPackageName());
			finish();
		}else if (appInfo != null) {// 有appinfo
			DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
			// A download counts as finished only when its status is 5 and its version code equals
			// the app info's, so a record for another version leads to a new download.
			if(info != null && info.getStatus() == 5 && info.getVersionCode() == appInfo.getVersionCode()){
				downloadFinished = true;
			}
			// If the finished file is missing or invalid, the flag is cleared and any stored task
			// row for that id is removed before downloading again.
			if(downloadFinished && info != null && !FileUtils.isValidFile(info.getFilePath())){
				downloadFinished = false;
				if(DownloadDatabase.getInstance(this).countBy("aid", info.getId())>0){
					AppDownloadManager.getInstance(this).removeTask(info.getId(), true);
				}
			}
			if (downloadFinished) {
				// 直接安装
				AppDownloadManager.getInstance(this).installTask(appInfo.getAppId(), false, false);
			} else {
				// 下载
				if(from==1){
					OpPathLabels.appendId(39518209L);
				}else{
					OpPathLabels.appendId(39583745L);
				}
				AppDownloadManager.getInstance(this.getApplicationContext()).downloadAppWithOptions(this, appInfo, new AppDownloadManager.AppIdCallback() {
					
					@Override
					public void onCallback(long appid) {
						// The callback carries an app id; only the prize app's id shows the tip
						// and closes the dialog.
						if(appid==appInfo.getAppId()){
							showToast(getStringRes(R.string.prize_gift_download_tips), Toast.LENGTH_SHORT);
							
							finish();
						}
					}
				},null, false, false);
			}
		} else {
			refreshAppInfo(true);
		}
	}
	
	/**
	 * Recomputes downloadFinished the same way downloadOrOpen does, then picks the button text by
	 * priority. An installed app gives start; otherwise a finished download gives install;
	 * otherwise it gives the download text with the size in parentheses, or an empty suffix while
	 * app info is missing.
	 */
	private void updatePositiveText(){
		
		if (appInfo != null) {
			DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
			if(info != null && info.getStatus() == 5 && info.getVersionCode() == appInfo.getVersionCode()){
				downloadFinished = true;
			}
			if(downloadFinished && info != null && !FileUtils.isValidFile(info.getFilePath())){
				downloadFinished = false;
				if(DownloadDatabase.getInstance(this).countBy("aid", info.getId())>0){
					AppDownloadManager.getInstance(this).removeTask(info.getId(), true);
				}
			}
		}
		
		boolean isInstall = AppManager.getInstance(this).hasInstalled(prize.getPackageName());
		
		Logger.debug("initPositiveText isInstall:"+(isInstall));
		
		initResources().setPositiveButtonText(isInstall?getStringRes(R.string.dlg_start_soft):(downloadFinished ? getStringRes(R.string.dlg_install_soft):
					   getFormattedString(R.string.dlg_download_game,this.appInfo==null?"":("("+FormatUtils.formatSizeBytes(this.appInfo.getFileSize())+")"))));
	}
	
	@Override
	public void onInfoChanged(DownloadInfo info) {
		
	}

	@Override
	public void onIdsStateChanged(long[] ids, int state, int errCode) {
		// Only state 5 is handled. The record is re-read so that the install text appears only
		// when it matches the prize app's version code.
		if(state == 5){
			if(appInfo != null){
				DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(appInfo.getAppId());
				if(info != null && info.getStatus() == 5 && info.getVersionCode() == appInfo.getVersionCode()){
					
					runOnUi(new Runnable() {
						
						@Override
						public void run() {
							initResources().setPositiveButtonText(R.string.dlg_install_soft);
						}
					});
				}
			}
		}
	}

	@Override
	public void onProgress(long id, long download, long fileSize) {
		
	}

	@Override
	public void onIdsChanged(long[] ids) {
		if(ids != null){
			// Every id in the batch is compared.
			if(appInfo != null && containsId(ids, appInfo.getAppId())){
				// Clearing the flag first lets updatePositiveText recompute it from the current
				// record instead of keeping an earlier true.
				downloadFinished = false;
				runOnUi(new Runnable() {
					
					@Override
					public void run() {
						updatePositiveText();
					}
				});
			}
		}
	}
	/**
	 * Linear scan that returns true on the first match and false for an empty array.
	 */
	static boolean containsId(long[] ids, long id){
		for (long each : ids) {
			if(each == id){
				return true;
			}
		}
		return false;
	}
	@Override
	public void onPackageAdded(PackageInfo pkgInfo, boolean update) {
		// Only changes to the prize's own package refresh the button; once the package is
		// installed, updatePositiveText picks the start text.
		if(prize != null && prize.getPackageName().equals(pkgInfo.packageName)){
			
			runOnUi(new Runnable() {
				
				@Override
				public void run() {
					updatePositiveText();
				}
			});
		}
	}

	@Override
	public void onPackageRemoved(String pkgName, boolean update) {
		if(prize != null && prize.getPackageName().equals(pkgName)){
			runOnUi(new Runnable() {
				
				@Override
				public void run() {
					updatePositiveText();
				}
			});
		}
	}
	
	/**
	 * Animates the download text with one to three dots, padded with spaces to three characters. i
	 * starts at 2, so the first tick shows "..."; it then wraps to 1, giving "." plus two spaces,
	 * then 2, then 3. Each tick reschedules itself after 300 ms while loading. Once loading ends,
	 * i is set to 0, so the next run starts at one dot.
	 */
	private Handler dotsHandler = new Handler(){
	    private int i = 2;
	
	    @Override
	    public void handleMessage(Message msg) {
	        if(msg.what == 1){
	        	StringBuilder builder = new StringBuilder();
	        	if(i>=3){
	        		i = 0;
	        	}
	        	i++;
	        	for (int j=0;j<i; j++) {
	        		builder.append(".");
				}
	        	for (int j=i; j<3; j++) {
	        		builder.append(" ");
				}
	        	Logger.debug("builder.toString().length():"+builder.toString().length());
	        	
				initResources().setPositiveButtonText(getFormattedString(R.string.dlg_download_game,builder.toString()));
				if(loading){
					this.sendEmptyMessageDelayed(1, 300);
				}else{
					i = 0;
				}
	        }
	        
	    }
	};
	/**
	 * Pending ticks are cleared before scheduling, so repeated starts leave only one pending tick.
	 */
	private void startDotsAnimation(){
		stopDotsAnimation();
		dotsHandler.sendEmptyMessageDelayed(1, 300);
	}
	private void stopDotsAnimation(){
		dotsHandler.removeMessages(1);
	}
}
