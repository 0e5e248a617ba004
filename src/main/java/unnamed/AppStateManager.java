/*
 * Holds process-wide app state for a points-and-prize screen: screen metrics, a set of selected
 * keys, the user's point counters, the current prize items and the last redeem response. Callers
 * reach it through getInstance. Setters push changes out through three listener lists: update
 * listeners get the event passed to setData; state listeners get 1 for new items, 2 for a points
 * or counter change, and 3 for pending or earned changes; item listeners get single prize updates.
 * showRedeemDialog ties these together, running the redeem request off the UI thread and writing
 * its result back through the same setters.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketPrizeGiftDialog;
import com.priravan.market.ui.MarketPrizePhoneDialog;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class AppStateManager {
	private static AppStateManager instance;
	/**
	 * Written only by setData.
	 */
	private volatile List<Object> extras;
	AppListInfo configHolder;
	private HashMap<String, AppInfo> appInfoMap;
	private LotteryInfo dataSource;
	private GiftCounter userWealth;
	private PrizeData2 loadState;
	/**
	 * Static, so every instance shares one vector; each construction replaces it with an empty
	 * one.
	 */
	private static Vector<String> selectedKeys;
	/**
	 * Non-null only while setSourceItems runs; getTopItems picks its branch on whether this is
	 * set.
	 */
	private List<LotteryItem> sourceItems;
	private List<LotteryItem> currentItems;
	private List<UpdateListener> updateListeners;
	private List<StateListener> stateListeners;
	private List<ItemListener> itemListeners;
	private int pageType;
	private LotteryItem selectedItem;
	private DrawGift redeemResponse;

	public static int screenHeight = 0;
	public static int screenWidth = 0;
	public static int screenDpi = 160;
	public static float density = 0f;
	public static float scaledDensity = 0f;
	public static boolean initialized;

	public interface UpdateListener {
		public void onUpdate(int event);
	}

	public interface ItemListener {
		public void onItemChanged(LotteryItem lotteryItem);
	}

	public interface StateListener {
		public void onStateChanged(int state);
	}

	/**
	 * Lazily creates the shared instance; synchronized so two threads cannot build it twice. The
	 * constructor stays public, so direct construction yields separate instances that still share
	 * the static fields.
	 */
	public static synchronized AppStateManager getInstance() {
		if (instance == null) {
			instance = new AppStateManager();
		}
		return instance;
	}

	public AppStateManager() {
		initialize();
	}

	private void initialize() {
		initialized = false;
		selectedKeys = new Vector<String>();
		// Metrics are read only while any of these four statics is still zero, so in practice once
		// per process.
		if (density == 0 || screenWidth == 0 || screenHeight == 0
				|| scaledDensity == 0) {
			WindowManager wm = (WindowManager) MarketApplication.getApp()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			density = dm.density;
			// Height takes the longer side and width the shorter, whatever the orientation: a
			// 1920x1080 display gives screenHeight 1920 and screenWidth 1080.
			screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
			screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
			scaledDensity = dm.scaledDensity;
			// Falls back from this property to the emulator property and then to "160"; a
			// non-numeric value makes Integer.parseInt throw NumberFormatException.
			String dpi = DeviceUtils.getSystemProperty("ro.sf.lcd_density");
			if (StringUtils2.isEmpty(dpi)) {
				dpi = DeviceUtils.getSystemProperty("qemu.sf.lcd_density");
				if (StringUtils2.isEmpty(dpi)) {
					dpi = "160";
				}
			}
			screenDpi = Integer.parseInt(dpi);
			Logger.log("dm.density：" + dm.density +
					" dm.widthPixels:" + dm.widthPixels +
					" dm.heightPixels:" + dm.heightPixels +
					" dm.scaledDensity:" + dm.scaledDensity +
					" screenWidth:" + screenWidth +
					" screenHeight:" + screenHeight);
		}
		updateListeners = new ArrayList<AppStateManager.UpdateListener>();
		stateListeners = new ArrayList<AppStateManager.StateListener>();
		itemListeners = new ArrayList<AppStateManager.ItemListener>();
		appInfoMap = new HashMap<String, AppInfo>();
	}

	public void addSelectedKey(String key) {
		if (selectedKeys == null) {
			synchronized (this) {
				if (selectedKeys == null) {
					selectedKeys = new Vector<String>();
				}
			}
		}
		// The contains check keeps each key at most once; removing an absent key changes nothing.
		if (!selectedKeys.contains(key)) {
			selectedKeys.add(key);
		}
	}

	public void removeSelectedKey(String key) {
		if (selectedKeys == null) {
			synchronized (this) {
				if (selectedKeys == null) {
					selectedKeys = new Vector<String>();
				}
			}
		}
		selectedKeys.remove(key);
	}

	public boolean hasSelectedKeys() {
		return selectedKeys != null && !selectedKeys.isEmpty();
	}

	public boolean containsSelectedKey(String key) {
		return selectedKeys != null && selectedKeys.contains(key);
	}

	public void clearSelectedKeys() {
		if (selectedKeys != null) {
			selectedKeys.clear();
		}
	}

	public List<LotteryItem> getCurrentItems() {
		return currentItems;
	}

	/**
	 * Builds the two-item current list from the new source, keeping counts from matching old
	 * items. Listeners are told with state 1 before sourceItems is cleared, so getTopItems called
	 * inside a callback still reads the new source. Later calls then take the current-list branch.
	 */
	public void setSourceItems(List<LotteryItem> datas) {
		this.sourceItems = datas;
		this.currentItems = getTopItems(2);
		notifyStateListeners(1);
		this.sourceItems = null;
	}

	public LotteryItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Copies status and availability onto the first current item with the same id. Item listeners
	 * are notified with the given item even when no current item matches.
	 */
	private void updatePrizeState(MarketBaseActivity activity, LotteryItem lotteryItem) {
		if (currentItems != null) {
			for (int i = 0; i < currentItems.size(); i++) {
				LotteryItem item = currentItems.get(i);
				if (lotteryItem.getId() == item.getId()) {
					item.setStatus(lotteryItem.getStatus());
					item.setAvailable(lotteryItem.isAvailable());
					break;
				}
			}
		}
		notifyItemListeners(lotteryItem);
	}

	public void setSelectedItem(LotteryItem selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void showRedeemDialog(final MarketBaseActivity activity, final LotteryItem item) {
		Logger.log("getUserWealthPoint:" + getInstance().getPoints());
		if (item != null) {
			// Negative points show an error toast, and enough points open a confirmation. When the
			// cost is more than the points, nothing is shown.
			if (getInstance().getPoints() < 0L) {
				MarketApplication.getApp().showToastSafe(activity.getResString(R.string.toast_get_point_error), 0);
			} else if (item.getPointCost() <= getInstance().getPoints()) {
				BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity);
				DialogMessageLayout confirmView = new DialogMessageLayout(activity, activity);
				String firstLine = activity.formatResString(R.string.dlg_redeem_point_first_line,
						new Object[] { Long.valueOf(item.getPointCost()) });
				// Colors the text from index 4 up to two characters before its end.
				confirmView.setTxtFirst(StringUtils2.highlight(firstLine,
						activity.getResColor(R.color.task_score_color_list), 4, firstLine.length() - 2));
				confirmView.setTxtSecond(item.getDescription());
				confirmView.setSecondColor(activity.getResColor(R.color.general_rule_c_7));
				// Gravity.CENTER
				confirmView.setSecondGravity(17);
				builder.setTitle(R.string.dlg_redeem_title);
				builder.addContentView(confirmView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				builder.setPositiveButtonText(activity.getResString(R.string.sure));
				builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked when the button is pressed, so no loading dialog or request
						// starts while offline.
						if (MarketApplication.isNetworkDisabled()) {
							activity.showToast(activity.getResString(R.string.network_retry), 0);
						} else {
							final LoadingDialog loadingDialog = new LoadingDialog(activity);
							// Non-cancelable, so it stays up until the background task dismisses
							// it after the request returns.
							loadingDialog.setCancelable(false);
							loadingDialog.setMessageRes(R.string.point_redeeming);
							loadingDialog.show();
							TaskRunner.execute(new Runnable() {
								@Override
								public void run() {
									DrawGift result = new DrawGift();
									PrizeRedeemProtocol protocol = new PrizeRedeemProtocol(activity);
									protocol.setUrl(OpPathLabels.getPath());
									// Sends the item id and the value 1, and the protocol fills
									// result from the response. The returned code picks the branch
									// below.
									int code = protocol.setInput(new Object[] { Long.valueOf(item.getId()), Integer.valueOf(1) })
											.setOutput(new Object[] { result }).request();
									if (200 == code) {
										Logger.log("GetPrizeRedeemProtocol:" + result);
										AppStateManager.getInstance().setRedeemResponse(result);
										// setPoints notifies state listeners with 2, so point
										// displays refresh before any prize dialog opens.
										AppStateManager.getInstance().setPoints(result.getRemainPoints());
										// Types 2 and 3 each add one pending point, with type 3
										// also adding an earned point, and then open their dialog.
										// FLAG_ACTIVITY_NEW_TASK is added on these intents. Other
										// types only record the response.
										switch (result.getPrizeType()) {
										case 2: {
											AppStateManager.getInstance().addPoints(2);
											Intent intent = new Intent(activity, MarketPrizeGiftDialog.class);
											intent.putExtra("EXTRA_FROM", 1);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activity.startActivity(intent);
											break;
										}
										case 3: {
											AppStateManager.getInstance().addPoints(3);
											Intent intent = new Intent(activity, MarketPrizePhoneDialog.class);
											intent.putExtra("EXTRA_FROM", 1);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											activity.startActivity(intent);
											break;
										}
										default:
											break;
										}
										// The item is pushed to the current list and its listeners
										// only when the server's status or availability differs
										// from the local item.
										if (!result.getStatus().equals(item.getStatus())
												|| item.isAvailable() != result.isAvailable()) {
											item.setStatus(result.getStatus());
											item.setAvailable(result.isAvailable());
											updatePrizeState(activity, item);
										}
										Logger.log("PointRedeemHolder.STATE_TO_BE_REDEEM:" + result);
									} else if (51003 == code) {
										// Marks the item with status "0" and unavailable before
										// passing it on, then shows the server's message.
										item.setStatus("0");
										item.setAvailable(false);
										updatePrizeState(activity, item);
										activity.showToast(protocol.getErrorMessage(), 0);
									} else if (protocol.isErrorCode(code)) {
										activity.showToast(protocol.getErrorMessage(), 0);
									} else if (code == 9016) {
										// Drops the stored account and opens the account screen.
										// Codes matching none of these branches show nothing.
										AccountStore.getInstance(activity).clearAccount();
										activity.showToast(activity.getResString(R.string.account_invalid), 0);
										Intent intent = new Intent();
										intent.setClass(activity, AccountTransactionsActivity.class);
										activity.startActivity(intent);
									}
									// Reached after each handled code, so the loading dialog
									// closes whatever the result. An exception thrown by the
									// request skips it.
									if (loadingDialog != null) {
										loadingDialog.dismiss();
									}
								}
							});
						}
					}
				});
				builder.setNegativeButtonText(R.string.cancel);
				builder.create().showDialog();
			}
		}
	}

	public void clearUserWealth() {
		// Clears the counter and notifies state 2. The point getters then build a new empty
		// GiftCounter.
		setUserWealth((GiftCounter) null);
	}

	public DrawGift getRedeemResponse() {
		return redeemResponse;
	}

	public void setRedeemResponse(DrawGift redeemResponse) {
		this.redeemResponse = redeemResponse;
	}

	/**
	 * The point getters create an empty GiftCounter on demand, so they never hit null;
	 * getUserWealth itself can still return null.
	 */
	public long getPoints() {
		if (userWealth == null) {
			userWealth = new GiftCounter();
		}
		return userWealth.getPoints();
	}

	public void setPoints(long points) {
		if (userWealth == null) {
			userWealth = new GiftCounter();
		}
		userWealth.setPoints(points);
		// Always notifies, even when the value is unchanged.
		notifyStateListeners(2);
	}

	public long getPendingPoints() {
		if (userWealth == null) {
			userWealth = new GiftCounter();
		}
		return userWealth.getPendingPoints();
	}

	public long getEarnedPoints() {
		if (userWealth == null) {
			userWealth = new GiftCounter();
		}
		return userWealth.getEarnedPoints();
	}

	public void setPendingAndEarnedPoints(long pending, long earn) {
		if (userWealth == null) {
			userWealth = new GiftCounter();
		}
		userWealth.setPendingPoints(pending);
		userWealth.setEarnedPoints(earn);
		notifyStateListeners(3);
	}

	public void addPoints(int type) {
		accumulatePoints(1, type);
	}

	/**
	 * Pending points always grow by count; earned points grow only for type 3. From pending 5 and
	 * earned 2, accumulatePoints(1, 3) gives 6 and 3, and type 2 gives 6 and 2. With no
	 * GiftCounter, both start from 0.
	 */
	public void accumulatePoints(long count, int type) {
		long points = 0;
		long pendingPoints = 0;
		if (userWealth == null) {
			userWealth = new GiftCounter();
		} else {
			points = userWealth.getEarnedPoints();
			pendingPoints = userWealth.getPendingPoints();
		}
		if (type == 3) {
			userWealth.setEarnedPoints(points + count);
		}
		userWealth.setPendingPoints(pendingPoints + count);
		notifyStateListeners(3);
	}

	public void setUserWealth(GiftCounter userWealth) {
		this.userWealth = userWealth;
		notifyStateListeners(2);
	}

	public int getPageType() {
		return pageType;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	public void setLoadState(PrizeData2 loadState) {
		this.loadState = loadState;
	}

	public PrizeData2 getLoadState() {
		return loadState;
	}

	/**
	 * Replaces items, source, counter and extras together and notifies only update listeners, with
	 * the caller's event.
	 */
	public void setData(LotteryInfo dataSource, GiftCounter wealth,
			List<LotteryItem> datas, List<Object> extras, int event) {
		this.currentItems = datas;
		this.dataSource = dataSource;
		this.userWealth = wealth;
		this.extras = extras;
		notifyUpdateListeners(event);
	}

	public void setDataWithoutWealth(LotteryInfo dataSource,
			List<LotteryItem> datas, List<Object> extras, int event) {
		// Passing null clears any stored counter rather than keeping it, and no state listener is
		// told.
		setData(dataSource, null, datas, extras, event);
	}

	/**
	 * With sourceItems set, copies source items in order until count are collected, and takes each
	 * copy's count from a same-id match among the first count current items. Example: source
	 * [A,B,C], current [B with count 4], count 2 gives [A copy, B copy with count 4]. Without a
	 * source, the current list is cut to its first count entries, stored back and returned. With
	 * neither list, it returns null. With count 0 and a source, one item is still added before the
	 * size check stops the loop.
	 */
	public List<LotteryItem> getTopItems(int count) {
		List<LotteryItem> result = new ArrayList<LotteryItem>();
		if (sourceItems != null && sourceItems.size() > 0) {
			for (int i = 0; i < sourceItems.size(); i++) {
				LotteryItem item = sourceItems.get(i).copy();
				result.add(item);
				if (currentItems != null && currentItems.size() > 0) {
					for (int j = 0; j < count; j++) {
						if (j < currentItems.size()) {
							if (currentItems.get(j).getId() == sourceItems.get(i).getId()) {
								item.setCount(currentItems.get(j).getCount());
								break;
							}
						}
					}
				}
				if (result.size() >= count) {
					break;
				}
			}
		} else if (currentItems != null && currentItems.size() > 0) {
			List<LotteryItem> temp = new ArrayList<LotteryItem>();
			for (int i = 0; i < count; i++) {
				if (i < currentItems.size()) {
					temp.add(currentItems.get(i));
				}
			}
			currentItems = temp;
			result = temp;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Zeroes counts in place, on the same item objects that getCurrentItems handed out.
	 */
	public void resetCurrentItems() {
		if (currentItems != null && currentItems.size() > 0) {
			for (int i = 0; i < currentItems.size(); i++) {
				currentItems.get(i).setCount(0);
			}
		}
	}

	public GiftCounter getUserWealth() {
		return userWealth;
	}

	public HashMap<String, AppInfo> getAppInfoMap() {
		return appInfoMap;
	}

	public AppListInfo getConfigHolder() {
		return configHolder;
	}

	public void setConfigHolder(AppListInfo configHolder) {
		this.configHolder = configHolder;
	}

	public void addUpdateListener(UpdateListener listener) {
		// Duplicates are ignored, so a listener registered twice is called once per event.
		synchronized (updateListeners) {
			if (updateListeners != null && !updateListeners.contains(listener))
				updateListeners.add(listener);
		}
	}

	public void removeUpdateListener(UpdateListener listener) {
		synchronized (updateListeners) {
			updateListeners.remove(listener);
		}
	}

	public void notifyUpdateListeners(int event) {
		// The lock is held while the listeners run. A listener that adds or removes from this same
		// list during its callback changes it mid-iteration, and ArrayList then throws
		// ConcurrentModificationException. The state and item lists below work the same way.
		synchronized (updateListeners) {
			for (UpdateListener listener : updateListeners) {
				listener.onUpdate(event);
			}
		}
	}

	public void addStateListener(StateListener listener) {
		synchronized (stateListeners) {
			// Null listeners are skipped here and in addItemListener, so the notify loops never
			// call through null.
			if (listener != null && !stateListeners.contains(listener))
				stateListeners.add(listener);
		}
	}

	public void removeStateListener(StateListener listener) {
		synchronized (stateListeners) {
			stateListeners.remove(listener);
		}
	}

	public void notifyStateListeners(int state) {
		synchronized (stateListeners) {
			for (StateListener listener : stateListeners) {
				listener.onStateChanged(state);
			}
		}
	}

	public void addItemListener(ItemListener listener) {
		synchronized (itemListeners) {
			if (listener != null && !itemListeners.contains(listener))
				itemListeners.add(listener);
		}
	}

	public void removeItemListener(ItemListener listener) {
		synchronized (itemListeners) {
			itemListeners.remove(listener);
		}
	}

	public void notifyItemListeners(LotteryItem item) {
		synchronized (itemListeners) {
			for (ItemListener listener : itemListeners) {
				listener.onItemChanged(item);
			}
		}
	}

}
