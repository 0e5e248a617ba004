/*
 * Turns gift records into list rows and turns taps on those rows into obtain, reserve,
 * cancel-reservation or copy actions, all carried out through the shared GiftManager. Pages are
 * fetched with GiftListRequest and mirrored into the manager's cache, which onGiftsChanged later
 * reads back as the adapter's items. A tap runs its action at once when a land token exists;
 * otherwise the user is sent to another screen, and the action resumes in onActivityResult under
 * request code 3. Actions for games that are not installed are parked by package name and resumed
 * in onPackageAdded. Result callbacks only act when isCurrentGift matches targetGiftId, and the
 * row being acted on is always read back from the manager's selected tab.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼包列表适配器
 *
 */
public class GiftListAdapter extends AbstractItemAdapter<GiftInfo> implements
		GiftItemView2.GiftClickListener, PreferenceManager.OnActivityResultListener,
		AppManager.PackageListener, GiftManager.GiftsChangeListener,
		GiftManager.GiftStateListener {
	/**
	 * Shared manager instance; besides performing the requests, its selected tab is the row index
	 * that onGiftClick writes and that handleGiftAction, onActivityResult and onPackageAdded read
	 * back.
	 */
	protected GiftManager giftManager;
	private AppManager appManager;

	/** 按包名暂存的待处理礼包表 */
	private Map<String, GiftInfo> obtainGifts = new HashMap<String, GiftInfo>();
	/**
	 * Like obtainGifts, this map is keyed by package name, so a second parked gift for the same
	 * package replaces the first; onPackageAdded removes an entry as soon as it reads it.
	 */
	private Map<String, GiftInfo> obtainOverGifts = new HashMap<String, GiftInfo>();
	/**
	 * Holds reservations whose game was not installed when the user tapped.
	 */
	private Map<String, GiftInfo> reserveGifts = new HashMap<String, GiftInfo>();
	/**
	 * Holds copy actions whose game was not installed; filled by case 4 of handleGiftAction.
	 */
	private Map<String, GiftInfo> installGifts = new HashMap<String, GiftInfo>();

	/** 登录返回后操作礼包 */
	private GiftInfo pendingGift;

	/**
	 * Set by onRefreshClick and cleared by the next requestPage, which then sends that one request
	 * without listKey.
	 */
	protected boolean pendingRefresh = false;

	private boolean enableLoading = false;

	/**
	 * Stays -1 until setListType is called; it is passed to every request and used to pick the
	 * manager's cached list.
	 */
	protected int listType = -1;

	/**
	 * Only 1 (reserve list) and 2 (obtain list) select a manager cache; the value is also passed
	 * on to the gift detail screen.
	 */
	private int giftSourceType;

	/**
	 * Compared with each gift's target id in isCurrentGift, which decides whether result callbacks
	 * belong to this adapter.
	 */
	protected int targetGiftId = -1;

	protected String listKey;

	/**
	 * Registers for activity results here, but package and gift listeners are added only by
	 * registerListeners, so callers must also call that and later unregisterListeners.
	 */
	public GiftListAdapter(MarketBaseActivity activity, List<? extends GiftInfo> list,
			ListView listView, String key, int sourceType, int targetGiftId) {
		super(activity, list, listView);
		activity.addActivityResultListener(this);
		listView.setSelector(activity.getDrawable(R.drawable.bg_list_item_trans));

		listKey = key;
		giftManager = GiftManager.getInstance(activity);
		appManager = AppManager.getInstance(activity);
		giftSourceType = sourceType;
		this.targetGiftId = targetGiftId;
		giftManager.registerActivity(activity);
	}

	public void setEnableLoading(boolean enabled) {
		enableLoading = enabled;
	}

	public void setListType(int type) {
		listType = type;
	}

	/**
	 * Re-fetches either manager if it is null, then subscribes this adapter to package installs,
	 * gift state and gift list changes.
	 */
	public void registerListeners() {
		if (giftManager == null) {
			giftManager = GiftManager.getInstance(getActivity());
		}
		if (appManager == null) {
			appManager = AppManager.getInstance(getActivity());
		}
		appManager.addPackageListener(this);
		giftManager.addStateListener(this);
		giftManager.addChangeListener(this);
	}

	/**
	 * Mirrors registerListeners, removing the same three subscriptions from the same managers.
	 */
	public void unregisterListeners() {
		if (giftManager == null) {
			giftManager = GiftManager.getInstance(getActivity());
		}
		if (appManager == null) {
			appManager = AppManager.getInstance(getActivity());
		}
		appManager.removePackageListener(this);
		giftManager.removeStateListener(this);
		giftManager.removeChangeListener(this);
	}

	@Override
	public int requestPage(List<GiftInfo> gifts, List<LaunchItemInfo> banners, int startPosition,
			int requestSize) {
		GiftListRequest _request = new GiftListRequest(getActivity());
		// A refresh request is sent without the list key, and only the first request after
		// onRefreshClick is affected because the flag is cleared here.
		if (pendingRefresh) {
			pendingRefresh = false;
		} else {
			_request.setKey(listKey);
		}
		// The request is given the output list together with targetGiftId, and its result code is
		// returned unchanged to the caller.
		int _resultCode = _request.setParams(listType, Integer.valueOf(startPosition),
				Integer.valueOf(requestSize), giftSourceType).setTargetGift(gifts, this.targetGiftId).execute();
		// The gift timestamp is stored whatever the result code is, even when the request failed.
		AppPreferenceStore.getInstance(activity).setLastUpdateTimestampGift(System.currentTimeMillis());
		// Only non-empty results are cached in the manager: giftSourceType 1 feeds the reserve list
		// and 2 the obtain list. Any other source type is not cached, and onGiftsChanged would
		// then hand setItems a null list.
		if (gifts != null && gifts.size() > 0) {
			// 礼包列表本地缓存
			switch (giftSourceType) {
			case 1:
				giftManager.getReserveGifts(listType).addAll(gifts);
				break;
			case 2:
				giftManager.getObtainGifts(listType).addAll(gifts);
				break;
			}
		}

		return _resultCode;
	}

	@Override
	protected ItemView createItem(int i, ItemView convertView) {
		// A non-GiftInfo item yields a null view rather than an exception.
		Object _data = getItem(i);
		if (!(_data instanceof GiftInfo)) {
			return null;
		}
		GiftInfo g = (GiftInfo) _data;
		GiftItemView2 giftItemView;
		// A recycled GiftItemView2 only gets new data; the state listener is attached only when a
		// view is first created.
		if (convertView instanceof GiftItemView2) {
			giftItemView = (GiftItemView2) convertView;
			giftItemView.setData(g);
		} else {
			giftItemView = new GiftItemView2(getActivity(), this, g);
			giftItemView
					.setStateListener(GiftListAdapter.this);
			
		}
		// The position must be refreshed on every bind because views are recycled, and onGiftClick
		// reads the position back from the view.
		giftItemView.setPosition(i);
		bindItemView(i, giftItemView, g);

		return giftItemView;
	}

	/**
	 * View绑定 子类复写
	 */
	protected void bindItemView(int i, GiftItemView2 giftItemView, GiftInfo g) {
		// Binding sets the title, the claimed/total text and progress, and the deadline first,
		// then picks the button state from the manager flags or the server status.
		if (giftItemView == null || g == null) {
			return;
		}
		giftItemView.setTitle(g.getTitle());

		// Progress is only computed when both counts are present; otherwise the day-total text and
		// progress are left untouched.
		if (!StringUtils2.isEmpty(g.getObtainedCount())
				&& !StringUtils2.isEmpty(g.getTotalCount())) {
			String _dayCount = g.getObtainedCount()+"/"+g.getTotalCount();
			giftItemView.setDayTotal(_dayCount);

			// 设置已领取
			try {
				float dc = Float.parseFloat(g.getObtainedCount());
				float gc = Float.parseFloat(g.getTotalCount());
				// Example: obtained "3" and total "500" give 3/500*100 = 0.6, which casts to 0 and
				// is then raised to 1, so any claimed gift shows some progress.
				int _ratio = (int) (dc / gc * 100);
				// A count such as "2.5" parses as a float but makes parseInt throw, so setProgress
				// is skipped and the error is only logged.
				if (Integer.parseInt(g.getObtainedCount()) > 0 && _ratio == 0){
					_ratio = 1;
				}
				giftItemView.setProgress(_ratio);
			} catch (NumberFormatException e) {
				Logger.logError(e);
			}
		}

		giftItemView.setProgressVisible(true);

		giftItemView.setEndTime(getActivity().getFormattedString(
				R.string.gift_list_deadline, g.getDeadline()));

		// 设置按钮状态

		if (giftManager != null && giftManager.isReservedGift(g)) {
			// The manager's reserved and over flags are tested before the server status and take
			// priority over it; both show a disabled, in-progress label.
			giftItemView.setActionEnabled(false);
			giftItemView.setActionText(getActivity().getResText(
					R.string.game_gift_obtaining));
			giftItemView.setProgressVisible(true);
			giftItemView.setDayTotalVisible(true);
			giftItemView.setUseRangeVisible(false);
		} else if (giftManager != null && giftManager.isOverGift(g)) {
			giftItemView.setActionEnabled(false);
			giftItemView.setActionText(getActivity().getResText(
					R.string.game_gift_over_obtaining));
			giftItemView.setProgressVisible(true);
			giftItemView.setDayTotalVisible(true);
			giftItemView.setUseRangeVisible(false);
		} else if (giftManager != null
				&& g.getStatus() == 1) {// 未领取
			// A claimable gift without a deadline shows its release time in place of the deadline
			// line set above.
			if (StringUtils2.isEmpty(g.getDeadline())){
				giftItemView.setEndTime(getActivity().getFormattedString(
						R.string.gift_list_date, g.getReleaseTime()));
			}
			giftItemView.setActionEnabled(true);
			giftItemView.setUseRangeVisible(false);
			giftItemView.setActionText(g.getButtonText());
			giftItemView.setProgressVisible(true);
			giftItemView.setDayTotalVisible(true);
		} else if (giftManager != null
				&& g.getStatus() == 0) {// 领取完了
			giftItemView.setActionEnabled(false);
			giftItemView.setUseRangeVisible(false);
			giftItemView.setActionText(g.getButtonText());
			giftItemView.setProgressVisible(true);
			giftItemView.setDayTotalVisible(true);
		} else if (giftManager != null
				&& g.getStatus() == 4) {
			giftItemView.setActionEnabled(true);
			giftItemView.setUseRangeVisible(false);
			giftItemView.setActionText(g.getButtonText());
			giftItemView.setProgressVisible(true);
			giftItemView.setDayTotalVisible(true);
		} else if (giftManager != null
				&& g.getStatus() == 5) {
			giftItemView.setActionEnabled(true);
			giftItemView.setUseRangeVisible(false);
			giftItemView.setActionText(g.getButtonText());
			giftItemView.setProgressVisible(true);
			giftItemView.setDayTotalVisible(true);
		} else if (giftManager != null
				&& g.getStatus() == 2) {// 预约
			// In the reservable state the progress bar and day total are hidden, and the
			// reservation count is shown in their place.
			giftItemView.setActionEnabled(true);
			giftItemView.setActionText(getActivity().getString(R.string.reserve_gift));
			giftItemView.setProgressVisible(false);
			giftItemView.setDayTotalVisible(false);
			giftItemView.setUseRangeVisible(true);
			giftItemView.setUseRange(giftManager.getReserveCountText(g.getReserveCount(),
					getActivity()));
			giftItemView.setEndTime(getActivity().getFormattedString(
					R.string.gift_list_release_time, g.getReleaseTime()));
		} else if (giftManager != null
				&& g.getStatus() == 3) {
			// Uses the same layout as status 2 but takes the button text from the server; any
			// status not listed here leaves the button as it was last bound.
			giftItemView.setActionText(g.getButtonText());
			giftItemView.setUseRange(giftManager.getReserveCountText(
					g.getReserveCount(), getActivity()));
			giftItemView.setEndTime(getActivity().getFormattedString(
					R.string.gift_list_release_time, g.getReleaseTime()));
			giftItemView.setActionEnabled(true);
			giftItemView.setProgressVisible(false);
			giftItemView.setUseRangeVisible(true);
			giftItemView.setDayTotalVisible(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AbsListView _list = getListView();
		int index = position;
		if (_list instanceof ListView) {
			// Header rows shift ListView positions, so they are subtracted before indexing dataItems.
			// Clicks on headers or footers fall outside the range and are ignored.
			index = position - ((ListView) _list).getHeaderViewsCount();
		}
		
		if(index < 0 || index >= dataItems.size()){
			return;
		}
		
		GiftInfo g = dataItems.get(index);
		// Records the value from getButtonColor, which is fixed in this class.
		OpPathLabels.record(getButtonColor(g.getTargetId()));

		AdAnalyticsManager.getInstance().recordClicked(g);

		Intent intent = new Intent();
		intent.setClass(getActivity(), GiftDetailActivity.class);
		// The detail screen gets the row index plus source and list types rather than the gift
		// itself, with request type 1.
		intent.putExtra(GiftDetailActivity.giftPositionKey, index);
		intent.putExtra(GiftDetailActivity.giftAppTypeKey, giftSourceType);
		intent.putExtra(GiftDetailActivity.giftListTypeKey, listType);
		intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 1);
		getActivity().startActivity(intent);
	}

	@Override
	public void onGiftClick(GiftItemView2 giftItemView) {
		// Stores the row index in the manager first, because every later step, including the
		// delayed one after login, reads it back from there.
		giftManager.setSelectedTab(giftItemView.getPosition());

		// The toast stays empty for status 4, 5 and any other status, and it is only shown in the
		// transactions branch.
		String toast = "";
		GiftInfo obtainGift = giftItemView.getData();
		switch (obtainGift.getStatus()) {
		case 1:
			OpPathLabels.record(getGiftStatus(1, obtainGift.getTargetId()));
			toast = getActivity().getString(
					R.string.toast_gift_login_obtain);
			break;
		case 2:
			OpPathLabels.record(getGiftStatus(2, obtainGift.getTargetId()));
			toast = getActivity().getString(
					R.string.toast_gift_login_reserve);
			break;
		case 3:
			OpPathLabels.record(getGiftStatus(3, obtainGift.getTargetId()));
			toast = getActivity().getString(
					R.string.toast_gift_login_obtain);
			break;
		case 5:
			OpPathLabels.record(getGiftStatus(5, obtainGift.getTargetId()));
			break;
		default:
			break;
		}

		// With a land token the action runs at once. Without one, HotGiftAdapter opens the gift
		// detail page instead, and every other list opens the transactions page with request code
		// 3, which onActivityResult matches.
		if (!AppPreferenceStore.getInstance(activity).hasNoLandToken()) {
			handleGiftAction(giftItemView.getPosition());
		} else {
			if (this instanceof HotGiftAdapter){

	     		Intent mIntent = new Intent();
				mIntent.setClass(getActivity(),
						GiftDetailActivity.class);
				mIntent.putExtra(GiftDetailActivity.giftInfoKey, giftItemView.getData());
				mIntent.putExtra(GiftDetailActivity.giftRequestTypeKey, 5);
				mIntent.putExtra(GiftDetailActivity.giftIsPopLoginKey, true);
				mIntent.putExtra("ENTER_GIFT_TYPE", 1);
				mIntent.putExtra("EXTRA_BACK2PARENT", true);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(mIntent);
			}else{
			Intent intent = new Intent(getActivity(),
					AccountTransactionsActivity.class);
			intent.putExtra("PAGE_TYPE", 2);
			// The selected gift is kept so that onActivityResult can check it with isCurrentGift
			// when the login screen returns.
			pendingGift = getItems().get(
					giftManager.getSelectedTab());
			intent.putExtra("GIFT_ID",
					pendingGift.getId());
			intent.putExtra("GIFT_PACKAGE_NAME", pendingGift.getPackageName());
			getActivity().startActivityForResult(intent, 3);

			getActivity().showToast(toast, Toast.LENGTH_SHORT);
			}
		}

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Nothing happens unless a gift is pending and its target id equals targetGiftId; in every
		// other case false is returned.
		if (pendingGift != null && isCurrentGift(pendingGift)) {
			switch (requestCode) {
			case 3:
				// 处理登录
				switch (resultCode) {
				case Activity.RESULT_CANCELED:
					// 取消登录
					break;
				// After a successful login, the action waits 1000 ms and then runs on the row
				// saved in the manager, and the result counts as handled.
				case Activity.RESULT_OK:
					// 登录成功
					// 继续处理当前礼包
					getActivity().postDelayed(new Runnable() {

						@Override
						public void run() {
							handleGiftAction(giftManager.getSelectedTab());
						}
					}, 1000);
					return true;
				default:
					break;
				}
				break;
			}
		}

		return false;
	}

	/**
	 * 用户身份登陆后 对 礼包的操作
	 */
	private void handleGiftAction(int first) {
		// The row comes from the manager's selected tab, not from the parameter, which is only
		// forwarded as the index in the reserve branch; an out-of-range index does nothing.
		if (giftManager.getSelectedTab() < getItems().size()) {
			final GiftInfo gift = getItems().get(
					giftManager.getSelectedTab());

			// Calling createItem with no convertView always builds a new GiftItemView2, separate
			// from the row shown in the list.
			final GiftItemView2 giftItemView = (GiftItemView2) this
					.createItem(giftManager.getSelectedTab(), null);
			if (gift != null) {
				switch (gift.getStatus()) {
	
				// Claim: if the game is installed, this shows progress dialog kind 0, arms the 40
				// s timeout, posts the label change to the UI thread and starts the obtain request
				// from a background thread; otherwise the gift is parked until the package is
				// installed.
				case 1:

					if (giftManager.checkInstalled(gift,
							getActivity())) {
						giftManager.showProgressDialog(
								0, getActivity());
						getActivity().postDelayed(timeoutTask, 40000);

						TaskRunner.runAsync(new Runnable() {

							@Override
							public void run() {

								getActivity().post(new Runnable() {

									@Override
									public void run() {
										giftItemView.setActionText(getActivity()
												.getResText(
														R.string.game_gift_obtaining));
										giftItemView.setActionEnabled(false);
									}
								});
								startGiftTask(gift, giftManager
										.getSelectedTab(), true,
										OpPathLabels.getPath());
							}
						});
					} else {
						obtainGifts.put(gift.getPackageName(), gift);
					}
					break;
				// Reserve: this uses progress dialog kind 1 and, unlike the claim branch, sends
				// the request on the calling thread.
				case 2:
					if (giftManager.checkInstalled(gift,
							getActivity())) {
						giftManager.showProgressDialog(
								1, getActivity());
						getActivity().postDelayed(timeoutTask, 40000);
						startGiftRequest(gift, first,
								1, OpPathLabels.getPath());
					} else {
						reserveGifts.put(gift.getPackageName(), gift);
					}

					break;
				// Same flow as status 1, but with dialog kind 3 and the over-obtaining label, and
				// it parks into obtainOverGifts.
				case 5:

					if (giftManager.checkInstalled(gift,
							getActivity())) {
						giftManager.showProgressDialog(
								3, getActivity());
						getActivity().postDelayed(timeoutTask, 40000);
						TaskRunner.runAsync(new Runnable() {

							@Override
							public void run() {

								getActivity().post(new Runnable() {

									@Override
									public void run() {
										giftItemView
												.setActionText(getActivity().getResText(
														R.string.game_gift_over_obtaining));
										giftItemView.setActionEnabled(false);
									}
								});
								startGiftTask(gift, giftManager
										.getSelectedTab(), true,
										OpPathLabels.getPath());
							}
						});
					} else {
						obtainOverGifts.put(gift.getPackageName(), gift);
					}
					break;
				// Cancelling a reservation asks for confirmation first; only the positive button
				// shows dialog kind 2, arms the timeout and calls reserveGift.
				case 3:
						// 取消预约
					new BaseMarketDialog.Builder(getActivity())
							.setTitle(R.string.dialog_exit_title)
							.setContentText(
									R.string.dlg_cancel_reserve_gift)
							.setPositiveButtonListener(
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 取消预约
											giftManager.showProgressDialog(
													2,
													getActivity());
											getActivity().postDelayed(
													timeoutTask, 40000);
											giftManager
													.reserveGift(
															listType,
															gift,
															0,
															getActivity(), 0);

										}
									}).create().show();
					break;
				// Copy: the code is copied to the clipboard before any dialog appears, so it is
				// copied even when the dialog is skipped below.
				case 4:
					if (giftManager != null) {
						// 复制礼包
						GiftInfo info = getItems().get(
								giftManager.getSelectedTab());
						giftManager.copyGiftToClipboard(info,
								getActivity());

						BaseMarketDialog.Builder b = new BaseMarketDialog.Builder(
								getActivity());
						b.setNegativeButtonVisible(true).setNegativeButtonText(
								getActivity().getString(R.string.cancel));
						b.setTitle(getActivity().getString(R.string.dialog_exit_title));

						// If the game is installed, the positive button launches it, and the
						// GiftUseTask report with type 5 is sent off the UI thread.
						if (AppManager.getInstance(getActivity())
								.hasInstalled(info.getPackageName())) {
							// 游戏已安装
							b.setPositiveButtonText(getActivity().getString(
									R.string.gift_use_dlg_btn_launcher));
							b.setContentText(getActivity().getString(
									R.string.gift_use_dlg_installed));
							b.setPositiveButtonListener(new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().launchApp(info.getPackageName(),info.getAppId());
									//上报激活游戏
									final String path = OpPathLabels.getPath();
									TaskRunner.submit(new Runnable() {

										@Override
										public void run() {
											GiftUseTask task = new GiftUseTask(getActivity());
											task.setParams(5,
													info.getId(),
													info.getAppId(),
													info.getPackageName());
											task.setPath(path);
											task.send();
										}
									});
								}
							});

						} else {
							// 游戏未安装
							// 暂存到未安装礼包列表
							installGifts.put(gift.getPackageName(), gift);
							// Download state 1 or 2 shows a toast and breaks out of the switch, so
							// b.create().show() is never reached and no dialog appears.
							Integer appStatus = AppDownloadManager.getInstance(getActivity()).getTaskState(info.getAppId());
							if (appStatus != null
									&& (appStatus == 1 || appStatus == 2)) {
								getActivity().showToast(
										getActivity().getString(
												R.string.gift_toast_download),
										Toast.LENGTH_SHORT);
								break;
							} else if (appStatus != null
									&& appStatus == 3) {
								// 已下载，安装
								AppDownloadManager.getInstance(getActivity()).startTaskById(getActivity(),
										info.getAppId());
								getActivity().showToast(
										getActivity().getString(
												R.string.gift_toast_download),
										Toast.LENGTH_SHORT);
								break;
							} else {
								//下载游戏
								b.setPositiveButtonText(getActivity()
										.getString(R.string.install));
								b.setContentText(getActivity().getString(
										R.string.gift_use_dlg_not_installed));

								b.setPositiveButtonListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// On install, state 5 installs the task; a null or 0 state
										// opens app details with auto-download; any other state
										// makes the button do nothing.
										if(appStatus != null && appStatus == 5){
											AppDownloadManager.getInstance(getActivity()).installTask(info.getAppId(),false,false);
										}else if (appStatus == null || appStatus == 0) {
											Intent intent = new Intent(getActivity(),AppDetailsActivity.class);
											AppInfo appInfo = new AppInfo();
											appInfo.setPackageName(info.getPackageName());
											appInfo.setAppName(info.getAppName());
											intent.putExtra("EXTRA_DATA", appInfo);
											intent.putExtra(
													"EXTRA_AUTODOWN",
													1);
											intent.putExtra(
													"EXTRA_DATA_TYPE",
													5);
											try {
												getActivity().startActivity(intent);
											} catch (Exception e) {
												Logger.logError(e);
											}
										}
									}
								});
							}

						}
						// Reached only for an installed game or for the install-offer case,
						// because the download-state branches break out of the switch first.
						b.create().show();
					}
					break;

				}

			}
		}
	}

	public void startGiftRequest(GiftInfo gift, int index,
			final int reserve2, String path) {
		// Reserves through the manager by list type and row index with the fixed action value 1;
		// the gift only supplies its app type.
		giftManager.reserveGiftAt(listType, index, 1, getActivity(),
				path,gift.getAppType(), 0);
	}

	public void startGiftTask(GiftInfo gift, int index,
			boolean isPayload, final String path) {
		Logger.logInfo("AppType:"+gift.getAppType());
		// Obtains through the manager by list type and row index, passing the gift's app type and
		// the given path.
		giftManager.obtainGiftAt(listType, index, true,path, getActivity(),gift.getAppType() , 0);
	}

	/**
	 * Returns 0 for every input, so onGiftClick records 0 for each status.
	 */
	public int getGiftStatus(int giftStatus, int listType) {
		return 0;
	}

	/**
	 * Returns the same constant whatever state is passed.
	 */
	public int getButtonColor(int state) {
		return 0x4a0001;
	}

	/**
	 * Example: with targetGiftId -1, a gift whose target is -1 fails the second test and any other
	 * id fails the third, so such an adapter never matches.
	 */
	protected boolean isCurrentGift(GiftInfo g){
		if(g == null){
			return false;
		}else if(g.getTargetId() == -1){
			return false;
		}else if(g.getTargetId()!= targetGiftId){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void onGiftAdded(final GiftInfo gift) {
		// The adapter is refreshed for every added gift, before the check on which activity and
		// gift the event belongs to.
		getActivity().notifyAdapter(this);
		if (giftManager.isSameActivityClass(getActivity()) && isCurrentGift(gift)) {
			if(gift == null){
				return;
			}
			// Result 0 is a failure: status 5 maps to error kind 4, error code 3 is silent, and
			// everything else maps to kind 0. Result 1 copies the code and shows the success
			// dialog on the UI thread.
			switch (gift.getResultCode()) {
			case 0:
				// 礼包操作失败
				giftManager.closeActivity(getActivity());
				if (gift.getStatus() == 5) {
					giftManager.showObtainError(4, gift,
							getActivity());
				}else if (gift.getErrorCode() == 3) {
					// 不提示错误
				} else {
					giftManager.showObtainError(0, gift,
							getActivity());
				}
				getActivity().notifyAdapter(this);
				break;
			case 1:
				// 礼包获取成功
				giftManager.closeActivity(getActivity());
				getActivity().post(new Runnable() {
					@Override
					public void run() {
						giftManager.copyGiftToClipboard(gift, getActivity());
						giftManager.showObtainSuccessDialog(
								gift, getActivity());
					}
				});
				break;
			}
		}
	}

	@Override
	public void onGiftRemoved(final GiftInfo gift) {
		getActivity().notifyAdapter(this);
		// Like onGiftAdded, this always refreshes first and then only reacts to events for this
		// activity class and target gift.
		if ((!giftManager.isSameActivityClass(getActivity())) || !isCurrentGift(gift)) {
			return;
		}

		// 礼包预约操作成功或者失败
		giftManager.closeActivity(getActivity());

		if (gift != null) {
			// After a successful operation, status 3 means the reservation now exists and status 2
			// means it was cancelled; failures map status 3, 2 and 1 to error kinds 2, 1 and 3.
			if (gift.isSuccess()) {
				if (3 == gift.getStatus()) {
					// 礼包预约成功
					getActivity().post(new Runnable() {

						@Override
						public void run() {
							giftManager.showReserveDialog(
									gift, getActivity());
						}
					});

				} else if (2 == gift.getStatus()) {
					// 取消预约成功
					getActivity().showToastRes(R.string.gift_reserve_cancle_success, Toast.LENGTH_SHORT);
				}
			} else {
				if (3 == gift.getStatus()) {
					// 预约失败
					giftManager.showObtainError(
							2, gift,
							getActivity());
				} else if (2 == gift.getStatus()) {
					giftManager.showObtainError(
							1, gift,
							getActivity());
				} else if (1 == gift.getStatus()) {
					giftManager
							.showObtainError(
									3,
									gift,
									getActivity());
				}
			}

		}
	}

	@Override
	protected void onRefreshClick() {
		// The flag is set before the base class runs, so the next requestPage call sees it and
		// leaves out listKey.
		pendingRefresh = true;
		super.onRefreshClick();
	}

	@Override
	public void onPackageAdded(final PackageInfo packageInfo,
			boolean isOnlyConfig) {
		// All work is posted to the UI thread; the maps are checked in the order obtain,
		// obtain-over, install, reserve, and only the first one holding the package is handled.
		if (giftManager.isSameActivityClass(getActivity())) {
			getActivity().post(new Runnable() {

				@Override
				public void run() {
					// A fresh view is built for the selected tab, so the gift it holds is whatever
					// row is selected when the post runs.
					final GiftItemView2 giftItemView = (GiftItemView2) GiftListAdapter.this
							.createItem(giftManager.getSelectedTab(), null);
					if (giftItemView != null) {
						synchronized (giftItemView) {
							if (obtainGifts.containsKey(packageInfo.packageName)) {
								final GiftInfo info = obtainGifts
										.get(packageInfo.packageName);
								obtainGifts.remove(packageInfo.packageName);

								if (info != null) {
									// 领取
									getActivity().post(new Runnable() {

										@Override
										public void run() {
											giftManager.showProgressDialog(
													0,
													getActivity());
											getActivity().postDelayed(
													timeoutTask, 40000);

											giftItemView
													.setActionText(getActivity()
															.getResText(
																	R.string.game_gift_obtaining));
											giftItemView.setActionEnabled(false);
										}
									});

									TaskRunner.runAsync(new Runnable() {

										@Override
										public void run() {
											// The obtain request uses the selected row's gift
											// rather than the parked info, and passes listKey as
											// the path.
											GiftInfo gift = giftItemView.getData();
											startGiftTask(
													gift,
													giftManager
															.getSelectedTab(),
													true, listKey);
										}
									});
								}
							} else if (obtainOverGifts.containsKey(packageInfo.packageName)) {
								final GiftInfo info = obtainOverGifts
										.get(packageInfo.packageName);
								obtainOverGifts.remove(packageInfo.packageName);
								if (info != null) {
									getActivity().post(new Runnable() {

										@Override
										public void run() {
											giftManager.showProgressDialog(
													3,
													getActivity());
											getActivity().postDelayed(
													timeoutTask, 40000);

											giftItemView
													.setActionText(getActivity()
															.getResText(
																	R.string.game_gift_over_obtaining));
											giftItemView.setActionEnabled(false);
										}
									});
									TaskRunner.runAsync(new Runnable() {

										@Override
										public void run() {
											GiftInfo gift = giftItemView
													.getData();
											startGiftTask(
													gift,
													giftManager
															.getSelectedTab(),
													true, listKey);
										}
									});

								}
							} else if (installGifts.containsKey(packageInfo.packageName)) {
								// The install branch needs no progress dialog or timeout: it
								// copies the code and offers to launch the game.
								final GiftInfo info = installGifts
										.get(packageInfo.packageName);

								// As with the other maps, the installGifts entry is removed once
								// read.
								installGifts.remove(packageInfo.packageName);
								giftManager.copyGiftToClipboard(info,
										getActivity());

								BaseMarketDialog.Builder b = new BaseMarketDialog.Builder(
										getActivity());
								b.setNegativeButtonVisible(true).setNegativeButtonText(
										getActivity().getString(R.string.cancel));
								b.setTitle(getActivity().getString(R.string.dialog_exit_title));
								b.setPositiveButtonText(getActivity()
										.getString(
												R.string.gift_use_dlg_btn_launcher));
								b.setContentText(getActivity().getString(
										R.string.gift_use_dlg_installed));
								b.setPositiveButtonListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										getActivity().launchApp(info.getPackageName(),info.getAppId());
										//上报激活游戏
										final String path = OpPathLabels.getPath();
										TaskRunner.submit(new Runnable() {

											@Override
											public void run() {
												GiftUseTask task = new GiftUseTask(getActivity());
												task.setParams(5,
														info.getId(),
														info.getAppId(),
														info.getPackageName());
												task.setPath(path);
												task.send();
											}
										});
									}
								}).create().show();
							} else if (reserveGifts.containsKey(packageInfo.packageName)) {
								final GiftInfo info = reserveGifts
										.get(packageInfo.packageName);
								reserveGifts.remove(packageInfo.packageName);
								if (info != null) {
									getActivity().post(new Runnable() {

										@Override
										public void run() {
											giftManager.showProgressDialog(
													1,
													getActivity());
											getActivity().postDelayed(
													timeoutTask, 40000);
										}
									});

									TaskRunner.runAsync(new Runnable() {

										@Override
										public void run() {
											// The parked reservation is sent from a background
											// thread, with the selected tab as its index and
											// listKey as its path.
											startGiftRequest(
													info,
													giftManager
															.getSelectedTab(),
													1,
													listKey);
										}
									});

								}

							}
						}
					}
				}

			});
		}
	}



	/**
	 * Does nothing, so gifts parked for a package stay in their maps after that package is
	 * removed.
	 */
	@Override
	public void onPackageRemoved(final String packageName, boolean isOnlyConfig) {
	}

	@Override
	public void onGiftsChanged(int flag) {
		// The flag is ignored; the items are always replaced by the manager's cached list for this
		// source and list type, and the notify is posted to the UI thread.
		List<GiftInfo> items = null;
		switch (giftSourceType) {
		case 1:
			items = GiftManager.getInstance(getActivity())
					.getReserveGifts(listType);
			break;
		case 2:
			items = GiftManager.getInstance(getActivity()).getObtainGifts(
					listType);
			break;
		}
		setItems(items);
		getActivity().post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Posted with a 40000 ms delay after each action starts. If a request is still current when it
	 * fires, it cancels it, closes the progress dialog and shows a long error toast; if none is
	 * current, it does nothing.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {

			if (giftManager != null
					&& giftManager.getCurrentRequest() != null) {
				// 取消请求
				giftManager.getCurrentRequest().cancel();
				// 关闭不确定ing进度圈
				giftManager.closeActivity(getActivity());
				// Toast 提示
				getActivity().showToastRes(
						R.string.service_connection_error_title,
						Toast.LENGTH_LONG);
			}
		}
	};

}
