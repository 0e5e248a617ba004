/*
 * Shows a list of apps, each with a download button, after three hidden zero-size placeholder
 * rows; for list type 3 only the first three apps are kept. Each bound button is remembered in a
 * synchronized map keyed by app id. Download-manager and app-manager callbacks look buttons up in
 * that map to refresh one row by id, one row by package, or every row, posting the work to the UI
 * thread. registerListeners and unregisterListeners must be called in pairs; re-registering after
 * a release first asks the activity to notify this adapter.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagAppsAdapter extends BaseAdapter implements
		AppManager.StatusListener, AppManager.CheckListener,
		AppManager.InstalledPackageListener, AppDownloadManager.BatchListener,
		AppDownloadManager.TaskEventListener {
	private List<AppInfo> apps;
	private MarketBaseActivity activity;
	private int listType;
	/**
	 * Set on unregister so the next register re-notifies the activity before subscribing again.
	 */
	private boolean detached = false;

	/**
	 * View 复用
	 */
	private Map<Long, AppDownloadButton> itemViews = null;
	private AppDownloadManager downloadManager;
	private AppManager appManager;

	public TagAppsAdapter(List<AppInfo> _apps, MarketBaseActivity _activity, int aListType) {
		apps = _apps;
		// For list type 3 with more than three apps, apps becomes subList(0, 3), a view backed by
		// the caller's list.
		if (aListType == 3) {
			if (apps.size() > 3) {
				apps = apps.subList(0, 3);
			}
		}

		activity = _activity;
		listType = aListType;
		downloadManager = AppDownloadManager.getInstance(activity);
		appManager = AppManager.getInstance(activity);
		if (itemViews == null) {
			itemViews = Collections
					.synchronizedMap(new HashMap<Long, AppDownloadButton>());
		}
	}

	public void registerListeners() {
		if (detached) {
			activity.notifyAdapter(this);
			detached = false;
		}

		downloadManager.addTaskListener(this);
		downloadManager.addStateListener(this);

		appManager.addPkgListener(this);
		appManager.addCheckListener(this);
		appManager.addStatusListener(this);
	}

	public void unregisterListeners() {
		downloadManager.removeTaskListener(this);
		downloadManager.removeStateListener(this);

		appManager.removePkgListener(this);
		appManager.removeCheckListener(this);
		appManager.removeStatusListener(this);
		detached = true;
	}

	// The first three rows are hidden placeholders, the apps follow them
	@Override
	public int getCount() {
		return apps.size() + 3;
	}

	@Override
	public Object getItem(int pos) {
		// Positions 0 to 2 map to null; position 3 is the first app, so pos - 3 is the index into
		// apps.
		return pos == 0 || pos == 1 || pos == 2 ? null
				: apps.get(pos - 3);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getItemViewType(int pos) {
		// Type 0 for placeholders and 1 for app rows; getViewTypeCount returns 2 to match, so
		// recycled views come back with the right kind.
		return pos == 0 || pos == 1 || pos == 2 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams params;
		switch (getItemViewType(pos)) {
		// Placeholders are a gone View given 0x0 layout params below.
		case 0:
			if (convertView == null) {
				convertView = new View(activity);
				convertView.setVisibility(View.GONE);
			}
			params = new AbsListView.LayoutParams(0, 0);
			break;
		default:
			final AppInfo info = (AppInfo) getItem(pos);
			final AppDownloadButton button;
			// A new button overrides getStateCode so actions 0 and 5 report event codes chosen by
			// listType (1, 2, or any other value); the button is stored as the root view's tag so
			// a recycled view can be rebound through bindInfo.
			if (convertView == null) {
				button = new AppDownloadButton(activity, info, 1,
						null, this) {

					@Override
					protected int getStateCode(int _action) {
						int eventCode = super.getStateCode(_action);
						switch (_action) {
						case 0:
							eventCode = listType == 1 ? 18939909
									: (listType == 2 ? 18939911
											: 18939913);
							break;
						case 5:
							eventCode = listType == 1 ? 18939910
									: (listType == 2 ? 18939912
											: 18939914);
							break;
						}
						return eventCode;
					}

					@Override
					protected int getTitleWidth() {
						return getActivity().getDimensionPixelSize(R.dimen.detail_user_other_download_appname_width);
					}

				};
				button.getRootView().setTag(button);
				button.refreshState(null);
			} else {
				button = (AppDownloadButton) convertView.getTag();
				button.bindInfo(info);
			}
			info.setPosition(pos);
			button.setPosition(pos);
			button.setTitleColor(activity.loadThemeColor(R.color.item_title));

			button.setTitleSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPixelSize(R.dimen.text_size_16_pt));
			button.setTitle(info.getAppName());
			button.bindView();
			convertView = button.getRootView();
			
            // Rows at positions 6 through 11 get a 10 dp top padding; all others are reset to zero
            // because a recycled view may still carry the earlier padding.
            if(pos > 5 && pos < 12){
        	    convertView.setPadding(0, activity.dpToPx(10.0F), 0, 0);
                 }
            else{
            	convertView.setPadding(0, 0, 0, 0);
            }
			
			// Lets the refresh methods find this button by app id.
			this.itemViews.put(info.getAppId(), button);
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			break;
		}
		convertView.setLayoutParams(params);
		return convertView;
	}

	private void onItemChanged(long appId) {
		refreshItem(appId, null);
	}

	/**
	 * Iterates under the map's lock, as a synchronizedMap needs for walking its key set, and posts
	 * refreshState for the button whose key equals appId.
	 */
	private void refreshItem(long appId, final Integer state) {
		if (this.itemViews.size() == 0 || this.itemViews == null)
			return;
		synchronized (this.itemViews) {
		Set<Long> keySet = this.itemViews.keySet();
		for (long id : keySet) {
			final AppDownloadButton button = this.itemViews.get(id);
			if (id == appId && button != null) {
				activity.postTask(new Runnable() {
					@Override
					public void run() {
						button.refreshState(null);
					}
				});
			}
		}
		}
	}

	/**
	 * Posts resetState for every remembered button to the UI thread.
	 */
	private void refreshAllItems() {
		if (this.itemViews == null || this.itemViews.size() == 0)
			return;
		activity.postTask(new Runnable() {
			@Override
			public void run() {
				Set<Long> keySet = itemViews.keySet();
				for (long id : keySet) {
					AppDownloadButton button = itemViews.get(id);
					button.resetState(null);
				}
			}
		});
	}

	/**
	 * Refreshes the first button whose app has this package name and stops there.
	 */
	private void refreshItemByPackage(final String pkgname) {
		if (this.itemViews == null || this.itemViews.size() == 0)
			return;
		activity.postTask(new Runnable() {
			@Override
			public void run() {
				Set<Long> keySet = itemViews.keySet();
				for (long id : keySet) {
					AppDownloadButton button = itemViews.get(id);
					AppInfo buttonApp = (AppInfo) button.getData();
					if (buttonApp.getPackageName().equals(pkgname)) {
						button.refreshState(null);
						return;
					}
				}
			}
		});
	}

	@Override
	public void onStatus(int status, int eventCode, String msg, boolean loading) {
		this.refreshAllItems();
	}

	@Override
	public void onStatusCode(int eventCode) {
	}

	@Override
	public void onPackageAdded(PackageInfo packageinfo,
			boolean androidUpgradeFlag) {
		// Installs and removals refresh the row for the affected package only.
		if (packageinfo.packageName != null) {
			this.refreshItemByPackage(packageinfo.packageName);
		}
	}

	@Override
	public void onPackageRemoved(String s, boolean androidUpgradeFlag) {
		if (s != null) {
			this.refreshItemByPackage(s);
		}

	}

	@Override
	public void onDownloadComplete(long aid) {
		onItemChanged(aid);
	}

	@Override
	public void onDownloadUpdated(long aid, boolean statusChanged) {
		onItemChanged(aid);
	}

	@Override
	public void onPauseCleared(long aid) {
		onItemChanged(aid);
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		onItemChanged(info.getAid());
	}

	@Override
	public void onIdsStateChanged(final long appids[], int s, int eventCode) {
		// Each aid in the batch is refreshed on its own.
		for (long appid : appids) {
			refreshItem(appid, s);
		}
	}

	@Override
	public void onProgress(long appId, long current, long downSize) {
		onItemChanged(appId);
	}

	@Override
	public void onIdsChanged(long appids[]) {
		// Only the first id is refreshed; a null or empty array does nothing.
		if (appids != null && appids.length > 0)
			onItemChanged(appids[0]);
	}

	@Override
	public void onStateChanged(boolean paused) {
		refreshAllItems();
	}
}
