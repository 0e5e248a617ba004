/*
 * Drives the gift section of an app detail page. It inflates three gift rows, fills them from a
 * gift list and copies the current app's identity onto each gift. It then fetches fresh statuses
 * on a worker thread and redraws each row's button on the UI thread. A button click branches on
 * the gift's status into obtain, reserve, cancel-reservation, use-now or late-obtain flows run
 * through GiftManager, and timeoutRunnable guards each network wait. Without a login token the
 * click is kept in pendingButton and replayed from onActivityResult; GiftManager callbacks then
 * update the matching gift and show result dialogs.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.GiftMoreActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the activity-result listener so the hosting activity can forward results to
 * onActivityResult, which always returns false.
 */
public class AppGiftPresenter implements PreferenceManager.OnActivityResultListener,
		View.OnClickListener, GiftManager.GiftsChangeListener,GiftManager.GiftStateListener {

	private View giftView;// 礼包

	private AppDetailsActivity activity;
	private AppInfo appInfo;

	/**
	 * Written by bindGifts on the UI thread and read by the status worker and by UI runnables;
	 * volatile makes a newly assigned list reference visible to those other threads. Only
	 * positions 0 to 2 are ever shown.
	 */
	private volatile List<GiftInfo> gifts;

	/**
	 * The four view arrays are indexed in parallel: slot i in each refers to the same row, for
	 * gift i of the list.
	 */
	private View[] giftLayouts = new View[3];// 礼包Items
	private TextView[] giftTitles = new TextView[3];// 礼包名称
	private MarketImageView[] loadingImages = new MarketImageView[3];// 礼包菊花图
	private TextView[] giftButtons = new TextView[3];// 礼包按钮

	private RelativeLayout giftStyleLayout;
	private LinearLayout moreLayout;

	/**
	 * Gifts whose obtain, reserve or late-obtain click was held back because checkInstalled
	 * returned false; resumePendingGifts sends them later and clears each one on its worker.
	 */
	private GiftInfo pendingObtainGift;
	private GiftInfo pendingReserveGift;
	private GiftInfo pendingOverGift;
	/**
	 * The button last clicked. onActivityResult replays the click on it, and the obtain flows
	 * relabel and disable it while their request runs.
	 */
	private TextView pendingButton;

	/**
	 * The views are inflated before the constructor returns, so getView can be added to the page
	 * at once; gifts stays null until bindGifts.
	 */
	public AppGiftPresenter(AppDetailsActivity activity,
			AppInfo appInfo) {
		this.activity = activity;
		this.appInfo = appInfo;

		initViews();
	}

	public View getView() {
		return giftView;
	}

	/**
	 * Each button starts hidden with its loading image showing, and the rows are only made visible
	 * by bindGifts. A row keeps its spinner until updateGiftButton reaches that index.
	 */
	private void initViews() {
		giftView = activity.inflateView(R.layout.app_introduction_gift);

		giftLayouts[0] = giftView
				.findViewById(R.id.layout_gift_one);
		giftLayouts[1] = giftView
				.findViewById(R.id.layout_gift_two);
		giftLayouts[2] = giftView
				.findViewById(R.id.layout_gift_three);

		giftTitles[0] = (TextView) giftView
				.findViewById(R.id.txt_gift_title_one);
		giftTitles[1] = (TextView) giftView
				.findViewById(R.id.txt_gift_title_two);
		giftTitles[2] = (TextView) giftView
				.findViewById(R.id.txt_gift_title_three);

		giftButtons[0] = (TextView) giftView
				.findViewById(R.id.btn_gift_one);
		giftButtons[0].setOnClickListener(this);
		giftButtons[0].setBackgroundDrawable(activity
				.loadDrawable(R.drawable.feautred_btn_new));
		giftButtons[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.loadDimension(R.dimen.half_row_list_progress_text_size));
		giftButtons[0].setTextColor(activity
				.loadColor(R.color.featured_btn_txt_new));
		giftButtons[1] = (TextView) giftView
				.findViewById(R.id.btn_gift_two);
		giftButtons[1].setOnClickListener(this);
		giftButtons[1].setBackgroundDrawable(activity
				.loadDrawable(R.drawable.feautred_btn_new));
		giftButtons[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.loadDimension(R.dimen.half_row_list_progress_text_size));
		giftButtons[1].setTextColor(activity
				.loadColor(R.color.featured_btn_txt_new));
		giftButtons[2] = (TextView) giftView
				.findViewById(R.id.btn_gift_three);
		giftButtons[2].setOnClickListener(this);
		giftButtons[2].setBackgroundDrawable(activity
				.loadDrawable(R.drawable.feautred_btn_new));
		giftButtons[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
				.loadDimension(R.dimen.half_row_list_progress_text_size));
		giftButtons[2].setTextColor(activity
				.loadColor(R.color.featured_btn_txt_new));

		giftButtons[0].setVisibility(View.GONE);
		giftButtons[1].setVisibility(View.GONE);
		giftButtons[2].setVisibility(View.GONE);

		loadingImages[0] = (MarketImageView) giftView
				.findViewById(R.id.btn_gift_one_loading);
		loadingImages[0].setVisibility(View.VISIBLE);
		loadingImages[1] = (MarketImageView) giftView
				.findViewById(R.id.btn_gift_two_loading);
		loadingImages[1].setVisibility(View.VISIBLE);
		loadingImages[2] = (MarketImageView) giftView
				.findViewById(R.id.btn_gift_three_loading);
		loadingImages[2].setVisibility(View.VISIBLE);

		giftStyleLayout = (RelativeLayout) giftView
				.findViewById(R.id.layout_gift_style);
		moreLayout = (LinearLayout) giftView
				.findViewById(R.id.layout_gift_more);
	}

	/**
	 * Posts its work to the UI thread, so the status worker may call it. Indices outside 0 to 2 or
	 * past the list end are dropped: index 2 with only two gifts does nothing. A gift that
	 * GiftManager already tracks as reserved shows the obtaining label and stays disabled,
	 * whatever its status.
	 */
	private void updateGiftButton(final int index) {

		activity.runOnUi(new Runnable() {

			public void run() {

				// 根据礼包status刷新button
				if (index >= 0 && gifts != null && index < gifts.size()
						&& index <= 2) {
					GiftInfo gift = gifts.get(index);
					loadingImages[index].setVisibility(View.GONE);
					giftButtons[index].setVisibility(View.VISIBLE);
					if (GiftManager.getInstance(activity).isReservedGift(gift)) {
						giftButtons[index].setText(activity
								.loadString(R.string.game_gift_obtaining));
						giftButtons[index].setEnabled(false);
					} else {
						// Statuses 1, 2 and 5 get fixed obtain, reserve and late-obtain labels.
						// Statuses 0, 3, 4 and unknown values show the server's status text, and
						// only 0 and unknown values leave the button disabled.
						switch (gift.getStatus()) {
						case 0:
							giftButtons[index].setText(gift.getStatusText());
							giftButtons[index].setEnabled(false);
							break;
						case 1:
							giftButtons[index].setText(activity
									.getString(R.string.detail_gift_obtain));
							giftButtons[index].setEnabled(true);
							break;
						case 2:
							giftButtons[index].setText(activity
									.getString(R.string.detail_gift_reserve));
							giftButtons[index].setEnabled(true);
							break;
						case 3:
							giftButtons[index].setText(gift.getStatusText());
							giftButtons[index].setEnabled(true);
							break;
						case 4:
							giftButtons[index].setText(gift.getStatusText());
							giftButtons[index].setEnabled(true);
							break;
						case 5:
							giftButtons[index].setText(activity
									.getString(R.string.detail_gift_over_obtain));
							giftButtons[index].setEnabled(true);
							break;
						default:
							giftButtons[index].setText(gift.getStatusText());
							giftButtons[index].setEnabled(false);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns false and changes nothing for a null or empty list. Otherwise it stores the list,
	 * shows and titles up to three rows and stamps each gift with the app's package, version,
	 * signature, size and icon. Later flows use these copied fields to launch or fetch the game
	 * from the gift alone. It starts a single status request and returns true without touching the
	 * buttons.
	 */
	public boolean bindGifts(List<GiftInfo> giftList) {
		//主线程

		boolean result = false;
		if (giftList != null && giftList.size() > 0) {
			gifts = giftList;
			// Ids for the status request. Slots for missing or null gifts stay null, so a two-gift
			// list sends keys[0], keys[1] and null.
			final String[] keys = new String[3];
			for (int i = 0; i < gifts.size() && i <= 2; i++) {
				GiftInfo gift = gifts.get(i);
				if (gift != null) {
					giftLayouts[i].setVisibility(View.VISIBLE);
					giftLayouts[i].setOnClickListener(this);
					//此处只刷新标题,刷新按钮在设置完5种状态后
					giftTitles[i].setText(gift.getTitle());
					
					gift.setPackageName(appInfo.getPackageName());
					gift.setVersionCode(appInfo.getVersionCode());
					gift.setVersionName(appInfo.getVersionName());
					gift.setAppName(appInfo.getAppName());
					gift.setApkSignature(appInfo.getApkSignature());
					gift.setApkMd5(appInfo.getApkMd5());
					
					gift.setAppId(appInfo.getAppId());
					
					gift.setAppType(appInfo.getAppType());
					gift.setFileSize(appInfo.getFileSize());
					gift.setDownloadCount(appInfo.getDownloadCount());
					
					gift.setIconUrl(appInfo.getIconUrl());

					keys[i] = gift.getGiftId();
				}
			}

			// With five gifts, rows 0 to 2 are shown and the more link appears; with exactly three
			// the link is not shown. Gifts past the third are only reachable through the more
			// screen.
			if (gifts.size() > 3) {
				moreLayout.setVisibility(View.VISIBLE);
				giftStyleLayout.setOnClickListener(this);
			}
			
			TaskRunner.execute(new Runnable() {

				@Override
				public void run() {
					
					GiftStatusRequest req = new GiftStatusRequest(activity);
					List<GiftInfo> result = new ArrayList<GiftInfo>();
					// The request fills result as its output. Any code other than 200 falls back
					// to redrawing the buttons from the statuses already stored on the gifts.
					int apiResult = req.setInput(keys[0], keys[1], keys[2]).setOutput(result).execute();

					if (apiResult == 200)
						refreshGiftStatus(result);
					else
						refreshGiftStatus(null);

				}
			});
			result = true;
		}
		return result;
	}

	/**
	 * Runs on the worker thread. Each shown gift takes its status and status text from the
	 * refreshed entry with the same id. If several entries share an id the last one wins, and a
	 * gift with no match keeps its values. Every shown row is redrawn on both paths.
	 */
	private void refreshGiftStatus(List<GiftInfo> refreshedGifts) {
		//子线程
		if (refreshedGifts == null) {
			for (int i = 0; i < gifts.size() && i < 3; i++) {
				updateGiftButton(i);
			}
		} else {
			for (int i = 0; i < gifts.size() && i < 3; i++) {
				GiftInfo gift = gifts.get(i);
				for (GiftInfo refreshedGift : refreshedGifts) {
					if (gift.getGiftId().equals(refreshedGift.getGiftId())) {
						//此处赋值，供动态刷新
						gift.setStatusText(refreshedGift.getStatusText());
						gift.setStatus(refreshedGift.getStatus());
					}
				}
				updateGiftButton(i);
			}
		}
	}

	/**
	 * Handles row, more-link and button clicks, and onActivityResult also calls it to replay a
	 * button click. It does nothing until bindGifts has stored a non-empty list.
	 */
	public void onClick(View v) {
		//主线程
		if (gifts != null && gifts.size() > 0) {
			GiftInfo gift = null;

			switch (v.getId()) {
			case R.id.layout_gift_style:
			case R.id.layout_gift_one:
			case R.id.layout_gift_two:
			case R.id.layout_gift_three:
				// Rows and the more layout share one case: comparing view identity picks the gift,
				// and the size checks stop a row from reading past the list.
				if (v == giftLayouts[0] && gifts.size() >= 1) {
					gift = gifts.get(0);
				} else if (v == giftLayouts[1] && gifts.size() >= 2) {
					gift = gifts.get(1);
				} else if (v == giftLayouts[2] && gifts.size() >= 3) {
					gift = gifts.get(2);
				} else if (v == giftStyleLayout) {
					// Opens the gift list screen with a new GiftInfo that carries only the app's
					// icon, name and package. The break leaves the switch, so no detail screen
					// opens.
					OpPathLabels.appendId(17891336L);
					GiftInfo requestGift = new GiftInfo();
					requestGift.setIconUrl(appInfo.getIconUrl());
					requestGift.setAppName(appInfo.getAppName());
					requestGift.setPackageName(appInfo.getPackageName());

					Intent intent = new Intent(activity, GiftMoreActivity.class);
					intent.putExtra("EXTRA_DATA", requestGift);
					activity.startActivity(intent);
					break;
				}
				if (gift != null) {
					// Opens the gift detail by id with request code 1, a code that
					// onActivityResult also accepts when replaying pendingButton.
					OpPathLabels.appendId(17891337L);
					Intent intent = new Intent();
					intent.setClass(activity, GiftDetailActivity.class);
					intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 2);
					intent.putExtra(GiftDetailActivity.giftIdDetailKey, gift.getGiftId());
					activity.startActivityForResult(intent, 1);
				}
				break;

			case R.id.btn_gift_one:
			case R.id.btn_gift_two:
			case R.id.btn_gift_three:
				if (v == giftButtons[0] && gifts.size() >= 1) {
					gift = gifts.get(0);
				} else if (v == giftButtons[1] && gifts.size() >= 2) {
					gift = gifts.get(1);
				} else if (v == giftButtons[2] && gifts.size() >= 3) {
					gift = gifts.get(2);
				}

				if (gift != null) {
					// Set before the login check so that a login round trip can replay this exact
					// button.
					pendingButton = (TextView) v;
					// Without a login token the user is sent to the account screen with the gift's
					// id and package. The toast text depends on status and stays empty for any
					// status other than 1, 2 or 3. Returning here sends no gift request.
					if (AppPreferenceStore.getInstance(activity).hasNoLandToken()) {
						String toastStr = "";
						switch (gift.getStatus()){
							case 1:
								toastStr = activity.getString(R.string.toast_gift_login_obtain);
								break;
							case 2:
								toastStr = activity.getString(R.string.toast_gift_login_reserve);
								break;
							case 3:
								toastStr = activity.getString(R.string.toast_gift_login_obtain);
								break;
						}
						
						Intent intent = new Intent(activity,
								AccountTransactionsActivity.class);
						intent.putExtra("PAGE_TYPE", 2);
						intent.putExtra("GIFT_ID", gift.getGiftId());
						intent.putExtra("GIFT_PACKAGE_NAME", gift.getPackageName());
						activity.startActivityForResult(intent, 54739797);
						activity.showToast(toastStr, Toast.LENGTH_SHORT);
						
						return;
					}

					final GiftManager manager = GiftManager.getInstance(activity);
					// Each network branch shows a progress dialog and posts timeoutRunnable with a
					// 40000 delay before sending. Branches 1, 2 and 5 park the gift in a pending
					// field instead when checkInstalled returns false.
					switch (gift.getStatus()) {
					//我去领取
					case 1:
						//判断游戏是否安装
						if (manager.checkInstalled(gift, activity)) {
							manager.showProgressDialog(0,
									activity);
							//开启超时定时器
							activity.postDelayed(timeoutRunnable,
									40000L);

							// The worker first relabels and disables pendingButton on the UI
							// thread and then calls obtainGift. Its result arrives later through
							// onGiftAdded.
							final GiftInfo pendingGift = gift;
							TaskRunner.execute(new Runnable() {
								
								@Override
								public void run() {
									
									activity.runOnUi(new Runnable() {
										
										@Override
										public void run() {
											if (pendingButton!= null){
												pendingButton.setText(activity.loadString(R.string.game_gift_obtaining));
												pendingButton.setEnabled(false);
											}
										}
									});
									
									manager.obtainGift(-1, pendingGift, true,
											OpPathLabels.getPath(), activity,
											1);
								}
							});
							
						} else {
							// resumePendingGifts sends this gift later.
							pendingObtainGift = gift;
						}
						break;
					//我要预定
					case 2:
						// Reservation passes 1 to reserveGift and calls it on the clicking thread,
						// with no worker runnable as the obtain flows have.
						if (manager.checkInstalled(gift, activity)) {
							manager.showProgressDialog(1,
									activity);
							activity.postDelayed(timeoutRunnable,
									40000L);
							manager.reserveGift(-1, gift, 1, activity,
									1);
						} else {
							pendingReserveGift = gift;
						}
						break;
					//已预定
					case 3: {
						// Cancelling a reservation needs confirmation first. The request, which
						// passes 0 where reserving passes 1, is sent only from the dialog's
						// positive button.
						final GiftInfo pendingGift = gift;
						new BaseMarketDialog.Builder(activity)
								.setTitle(R.string.dialog_exit_title)
								.setContentText(R.string.dlg_cancel_reserve_gift)
								.setPositiveButtonListener(
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												manager.showProgressDialog(
														2,
														activity);
												activity.postDelayed(
														timeoutRunnable,
														40000L);
												manager.reserveGift(
														-1,
														pendingGift,
														0,
														activity,
														1);
											}
										}).create().show();
						break;
					}
					//立即使用
					case 4:
						// Use-now always copies the gift to the clipboard first, then offers
						// either to launch the installed game or to get it.
						if(manager != null){
							manager.copyGiftToClipboard(gift, activity);
							BaseMarketDialog.Builder useDialogBuilder = new BaseMarketDialog.Builder(
									activity);
							useDialogBuilder.setNegativeButtonVisible(true)
								.setNegativeButtonText(activity.getString(R.string.cancel));
							useDialogBuilder.setTitle(activity.getString(R.string.dialog_exit_title));
							//判断是否已经安装，已显示“直接启动”，否则显示“下载游戏”
							if(AppManager.getInstance(activity).hasInstalled(gift.getPackageName())){
								useDialogBuilder.setPositiveButtonText(activity.getString(R.string.gift_use_dlg_btn_launcher));
								useDialogBuilder.setContentText(activity.getString(R.string.gift_use_dlg_installed));
								
								final GiftInfo useGift= gift;
								useDialogBuilder.setPositiveButtonListener(
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												//启动
												activity.launchApp(useGift.getPackageName(), useGift.getAppId());
												
												//上传使用数
												final String opPathToUse = OpPathLabels.getPath();
												TaskRunner.execute(new Runnable(){

													@Override
													public void run() {
														// 领取后，向服务器提交使用，失败不需要提示，也不需要回滚行为
														GiftUseTask submitUseTask = new GiftUseTask(
																activity);
														submitUseTask.setInput(
																Integer.valueOf(5),
																Long.valueOf(useGift.getGiftId()),
																Long.valueOf(useGift.getAppId()),
																useGift.getPackageName());
														submitUseTask
																.setOpPath(opPathToUse);
														submitUseTask.execute();
													}
												});
											}
										});
							}
							else{
								
								AppDownloadManager adm=AppDownloadManager.getInstance(activity);
								// Download states 1 and 2 show only a toast. State 3 restarts the
								// task and shows the toast. Both return before the dialog is
								// built, and all other states go on to the install dialog.
								final Integer downloadStatus= adm.getTaskState(gift.getAppId());
								
								//如果游戏正在下载中，提示后直接return;
								if(downloadStatus!=null&&( downloadStatus==1||
										downloadStatus==2)
										){
									activity.showToast(
											activity.getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
									return;									
								}else if(downloadStatus!=null&&downloadStatus==3)
								{
									AppDownloadManager.getInstance(activity).startTaskById(activity, gift.getAppId());
									activity.showToast(
											activity.getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
									return;	
								}
								
								useDialogBuilder.setPositiveButtonText(activity.getString(R.string.install));
								useDialogBuilder.setContentText(activity.getString(R.string.gift_use_dlg_not_installed));
								final GiftInfo pendingGift = gift;
								useDialogBuilder.setPositiveButtonListener(
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int which) {
												//安装逻辑
												if(downloadStatus!=null&&(downloadStatus==5)){
													// State 5 installs the existing task. A null state
													// or 0 opens a new detail page with auto-download
													// extras. Any other state does nothing on confirm.
													AppDownloadManager adm=AppDownloadManager.getInstance(activity);
													adm.installTask(pendingGift.getAppId(), false, false);
												}
												else if(downloadStatus==null || downloadStatus == 0){
													Intent intent = new Intent(
															activity,
															AppDetailsActivity.class);
													// Rebuilt from the fields bindGifts copied onto the
													// gift, plus developer, description, category and
													// update time already held by the gift.
													AppInfo requestAppInfo = new AppInfo();
													requestAppInfo.setAppId(pendingGift.getAppId());
													requestAppInfo.setPackageName(pendingGift.getPackageName());
													requestAppInfo.setAppName(pendingGift.getAppName());
													requestAppInfo.setIconUrl(pendingGift.getIconUrl());
													requestAppInfo.setFileSize(pendingGift.getFileSize());
													requestAppInfo.setVersionName(pendingGift.getVersionName());
													requestAppInfo.setVersionCode(pendingGift.getVersionCode());
													requestAppInfo.setDeveloper(pendingGift.getDeveloper());
													requestAppInfo.setDescription(pendingGift.getDescription());
													requestAppInfo.setCategory(pendingGift.getCategory());
													requestAppInfo.setUpdateTime(pendingGift.getUpdateTime());
													requestAppInfo.setApkMd5(pendingGift.getApkMd5());
													requestAppInfo.setApkSignature(pendingGift.getApkSignature());
													intent.putExtra("EXTRA_DATA",
															requestAppInfo);
													intent.putExtra("EXTRA_AUTODOWN",1);
													intent.putExtra("EXTRA_DATA_TYPE",5);
													try {
														activity.startActivity(intent);
													} catch (Exception ex) {
														Logger.logException(ex);
													}
												}

											}
										});
							}
							useDialogBuilder.create().show();
						}
						break;
					//来晚了
					case 5:
						if (manager.checkInstalled(gift, activity)) {
							manager.showProgressDialog(3,
									activity);
							//开启超时定时器
							activity.postDelayed(timeoutRunnable,
									40000L);

							final GiftInfo pendingGift = gift;
							// Same sequence as status 1, but with progress dialog 3 and the
							// late-obtain label.
							TaskRunner.execute(new Runnable() {
								
								@Override
								public void run() {
									
									activity.runOnUi(new Runnable() {
										
										@Override
										public void run() {
											if (pendingButton!= null){
												pendingButton.setText(activity.loadString(R.string.game_gift_over_obtaining));
												pendingButton.setEnabled(false);
											}
										}
									});
									
									manager.obtainGift(-1, pendingGift, true,
											OpPathLabels.getPath(), activity,
											1);
									
								}
							});
							
						} else {
							// resumePendingGifts sends this gift later.
							pendingOverGift = gift;
						}
						break;
					}
				}
			}
		}
	}

	//超时后的弹出界面
	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Acts only while GiftManager reports a current request: it cancels that request,
			// calls closeActivity and shows a connection error toast. With no current request a
			// run does nothing.
			GiftManager manager = GiftManager.getInstance(activity);
			if (manager != null && manager.getCurrentRequest()!= null){
				manager.getCurrentRequest().cancel();
				manager.closeActivity(activity);
				activity.showToastById(R.string.service_connection_error_title,
						Toast.LENGTH_LONG);
			}
		}
	};

	//从AccountTransactionsActivity页面返回
	boolean awaitingResult = false;

	/**
	 * Sends every gift that was parked because checkInstalled returned false. Each one gets its
	 * own progress dialog, timeout and worker request, in the order late-obtain, obtain, reserve.
	 * The reserve path does not relabel pendingButton.
	 */
	public void resumePendingGifts() {
		
		if (pendingObtainGift != null || pendingReserveGift != null
				|| pendingOverGift != null ){
			
			activity.runOnUi(new Runnable(){
				@Override
				public void run() {
					final GiftManager manager = GiftManager
							.getInstance(activity);
	
					if (pendingOverGift != null ) {
						manager.showProgressDialog(3,
								activity);
						activity.postDelayed(timeoutRunnable,
								40000L);
						
						if (pendingButton!= null){
							pendingButton.setText(activity.loadString(R.string.game_gift_over_obtaining));
							pendingButton.setEnabled(false);
						}
						TaskRunner.execute(new Runnable() {
							
							@Override
							public void run() {
								
								manager.obtainGift(-1, pendingOverGift, true,
										OpPathLabels.getPath(), activity,
										1);
								
								pendingOverGift = null;
							}
						});
					}	
					
					if (pendingObtainGift != null ) {
						manager.showProgressDialog(0,
								activity);
						activity.postDelayed(timeoutRunnable,
								40000L);
						
						if (pendingButton!= null){
							pendingButton.setText(activity.loadString(R.string.game_gift_obtaining));
							pendingButton.setEnabled(false);
						}
						
						TaskRunner.execute(new Runnable() {
							
							@Override
							public void run() {
								
								manager.obtainGift(-1, pendingObtainGift, true,
										OpPathLabels.getPath(), activity,
										1);
								
								pendingObtainGift = null;
							}
						});
					}
					
					if (pendingReserveGift != null) {
						manager.showProgressDialog(1,
								activity);
						activity.postDelayed(timeoutRunnable,
								40000L);
						TaskRunner.execute(new Runnable() {
							
							@Override
							public void run() {
								
								manager.reserveGift(-1, pendingReserveGift, 1, activity,
										1);
								
								pendingReserveGift = null;
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * onGiftsChanged, onGiftAdded and onGiftRemoved only arrive after this call;
	 * unregisterListeners detaches the same two listeners.
	 */
	public void registerListeners(){
		GiftManager.getInstance(activity).addChangeListener(this);
		GiftManager.getInstance(activity).addStateListener(this);
	}
	
	public void unregisterListeners(){
		GiftManager.getInstance(activity).removeChangeListener(this);
		GiftManager.getInstance(activity).removeStateListener(this);
	}

	@Override
	public void onGiftsChanged(int changedApp) {
		//更新礼包信息
		if (changedApp == -1) {
			activity.runOnUi(new Runnable() {

				@Override
				public void run() {
					//套用bindGifts方法, 更新详情页礼包信息
					bindGifts(gifts);
				}
			});
		}
	}
	
	/**
	 * Ignores -1 from indexOfGift. For an index above 2 the stored gift still updates, but
	 * updateGiftButton draws nothing.
	 */
	private void updateGift(int index, GiftInfo refreshedGift){
		if (index > -1 && index < gifts.size()){
			GiftInfo gift = gifts.get(index);
			gift.setStatus(refreshedGift.getStatus());
			gift.setStatusText(refreshedGift.getStatusText());
			updateGiftButton(index);
		}
	}
	
	/**
	 * Linear search by id over the whole list, not just the three shown rows. Returns -1 for a
	 * null list, an empty id or no match.
	 */
	private int indexOfGift(String giftId){
		if (gifts != null && !StringUtils2.isEmpty(giftId)){
			int index = 0;
			for (GiftInfo info : gifts){
				if (giftId.equals(info.getGiftId())){
					return index;
				}
				index++;
			}
		}
		return -1;
	}

	@Override
	public void onGiftAdded(final GiftInfo gift) {
		if(gift !=null)
		{
			final GiftManager manager = GiftManager.getInstance(activity);
			int index = indexOfGift(gift.getGiftId());
			
			updateGift(index, gift);
			
			if( manager.isSameActivityClass(activity) || awaitingResult)
			{
				if (index != -1)
				{
					if (awaitingResult){
						// Reset once consumed, so only the first matching callback after a login
						// replay gets past the activity check.
						awaitingResult = false;
					}
					switch (gift.getResultCode()) {
					// 失败
					case 0:
						manager.closeActivity(activity);
						if (gift.getStatus() == 5) {
							manager.showObtainError(4, gift,activity);
						} else {
							if (gift.getErrorType() != 3)
							{
								manager.showObtainError(0, gift,activity);
							}
						}
						break;
					// 成功
					case 1://领取成功
						manager.closeActivity(activity);
						activity.runOnUi(new Runnable() {
							
							@Override
							public void run() {
								
								//复制礼包码至剪切板
								manager.copyGiftToClipboard(gift,activity);
								manager.showObtainSuccessDialog(gift, activity);
							}
						});
						break;
						default:
					}
				}
			}
		}
	}

	@Override
	public void onGiftRemoved(final GiftInfo gift) {
		if(gift !=null)
		{
			final GiftManager manager = GiftManager.getInstance(activity);
			int index = indexOfGift(gift.getGiftId());
			
			updateGift(index, gift);
			
			if( manager.isSameActivityClass(activity) || awaitingResult)
			{
				if (index != -1)
				{
					if (awaitingResult){
						awaitingResult = false;
					}
					manager.closeActivity(activity);
							
					if(gift.isSuccess()){
						if (3 == gift.getStatus()) {
							activity.runOnUi(new Runnable() {

								@Override
								public void run() {
									manager.showReserveDialog(gift, activity);
								}
							});

						} else if (2 == gift.getStatus() ) {
							activity.showToastById(R.string.gift_reserve_cancle_success, Toast.LENGTH_SHORT);
						}
	
					}else{					
						if (3 == gift.getStatus()){
							manager.showObtainError(2, gift,
									activity);
						}
						else if (2 == gift.getStatus() ){
							manager.showObtainError(1, gift,
									activity);
						}
						else if (1 == gift.getStatus()){
							manager.showObtainError(3, gift,
									activity);
						}
					}
				}
			}
		}
	}
	
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK){
			if (requestCode == 54739797 || requestCode == 1){
				//登陆返回
				if (pendingButton != null){
					awaitingResult = true;
					// The replay runs the whole click path again, including the login-token check.
					onClick(pendingButton);
					pendingButton = null;
				}

			}
		}
		
		return false;
	}
}
