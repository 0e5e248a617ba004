/*
 * Keeps the set of recommended apps picked for install in a grid and reports how many there are
 * and how much must be downloaded. The constructor seeds the selection through filterItems. Clicks
 * toggle single apps, and AppManager status callbacks rebuild the selection. Every change is
 * reported through notifyCountChanged to the CountChangeListener, and each click toggle also goes
 * through dispatchSelection to the RecommendSelectListener. register and unregister attach and
 * detach the adapter from the app and cache managers.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.RecommendInstallNewActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendInstallAdapter extends PagedAdapter<RecommendInstallInfo> implements AppManager.StatusListener, AppDownloadManager.BatchListener {

	private MarketBaseActivity marketActivity;

	private int columns;

	private List<RecommendInstallInfo> selectedItems;

	private CountChangeListener countListener;

	private RecommendSelectListener selectListener;

	private AppManager appManager;

	public RecommendInstallAdapter(MarketBaseActivity activity, List<RecommendInstallInfo> infos, GridView gridView,
			int column) {
		super(activity, infos, gridView, true);
		this.marketActivity = activity;
		this.items = infos;
		this.columns = column;

		appManager = AppManager.getInstance((Context) activity);

		// The list must exist before filterItems runs, because filterItems clears and fills it.
		selectedItems = new ArrayList<RecommendInstallInfo>();
		filterItems();

	}

	/**
	 * Rebuilds the selection from scratch. An app is picked when it is missing or installed at an
	 * older version and is not disabled; inside RecommendInstallNewActivity it must also be
	 * checked. Because the list is cleared first, picks made by clicking are replaced by this
	 * result.
	 */
	private void filterItems() {
		// Locks on the list so the clear and refill of one filterItems call are not interleaved
		// with another filterItems call on a different thread.
		synchronized (selectedItems) {
			selectedItems.clear();
			for (int i = 0; i < items.size(); i++) {
				RecommendInstallInfo item = items.get(i);

				if (!appManager.hasInstalled(item.getPackageName()) || appManager.isOlderThan(item.getPackageName(), item.getVersionCode())) {
					// not installed, or an older version is installed

					if (!item.isDisabled()) {
						if (marketActivity instanceof RecommendInstallNewActivity) {
							if (item.isChecked()) {
								selectedItems.add(items.get(i));
							}
						} else {
							selectedItems.add(items.get(i));
						}
					}

				}

			}
		}
	}

	public void register() {
		getAppManager().addStatusListener(this);
		getCacheManager().addTaskListener(this);
	}

	public void unregister() {
		getAppManager().removeStatusListener(this);
		getCacheManager().removeTaskListener(this);
	}

	/**
	 * Sums what is still to download, looping over a copy so changes to the selection during the
	 * loop do not affect it. A completed download in state 5 adds 0; otherwise the delta size from
	 * AppManager is added when it is not null, and the full app size when it is. Example: one
	 * finished download, one delta of 3000 and one app of size 10000 with no delta give 13000.
	 */
	private long totalSelectedSize() {

		long ret = 0;

		ArrayList<RecommendInstallInfo> selected = new ArrayList<RecommendInstallInfo>(selectedItems);
		for (int i = 0; i < selected.size(); i++) {
			RecommendInstallInfo info = selected.get(i);

			DownloadInfo downloadInfo = AppDownloadManager.getInstance(marketActivity).getDownloadInfo(info.getId());
			Long deltaSize = null;
			if (downloadInfo != null && downloadInfo.getState() == 5 && downloadInfo.isCompleted()) {
				ret += 0;
			} else if ((deltaSize = appManager.findDeltaSize(info.getId(), false, false)) != null) {
				ret += deltaSize;
			} else {
				ret += info.getSize();

			}

		}

		return ret;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public ItemView createItem(int position, ItemView convertView) {

		RecommendInstallItem ret = null;

		Object item = getItem(position);

		if (item instanceof RecommendInstallInfo) {

			RecommendInstallInfo itemInfo = (RecommendInstallInfo) item;

			if (convertView instanceof RecommendInstallItem) {
				ret = (RecommendInstallItem) convertView;
				ret.setData(itemInfo);
			} else {
				ret = new RecommendInstallItem(marketActivity, this, itemInfo, columns);
			}

			ret.getIconContainer().setVisibility(View.VISIBLE);

			// Existing layout params are kept and only gain the top and centre rules, so rules set
			// elsewhere on the icon container stay in place.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ret.getIconContainer().getLayoutParams();

			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ret.getIconContainer().setLayoutParams(layoutParams);

			ret.setStateVisible(true);

			ret.setPosition(position);

			ret.refreshState();

			ret.getRootView().invalidate();

		}

		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position);
		if (item instanceof RecommendInstallInfo) {
			RecommendInstallInfo app = (RecommendInstallInfo) item;

			if (!appManager.isVersionMatchOrNewer(app.getPackageName(), app.getVersionCode(), true) && !app.isDisabled()) {

				if (!selectedItems.contains(app)) {
					selectedItems.add(app);
					dispatchSelection(app, true);
				} else {
					selectedItems.remove(app);
					dispatchSelection(app, false);
				}

				refreshItem(app.getId());

				notifyCountChanged();
			}
		}
	}

	/**
	 * Walks every live item view and posts refreshState to the UI thread for each one showing
	 * appId, so several views for the same id are all refreshed.
	 */
	private void refreshItem(long appId) {
		List<ItemView> itemViews = getItemViews();
		for (int i = 0; i < itemViews.size(); i++) {
			ItemView itemView = itemViews.get(i);

			if (itemView instanceof RecommendInstallItem) {
				final RecommendInstallItem item = (RecommendInstallItem) itemView;

				if (appId == item.getData().getId()) {
					getActivity().runOnUi(new Runnable() {
						@Override
						public void run() {
							item.refreshState();
						}
					});
				}
			}
		}
	}

	/**
	 * Does nothing until a count listener is set; after that, each call recomputes the total size.
	 */
	private void notifyCountChanged() {
		if (countListener != null && selectedItems != null) {
			countListener.onCountChanged(selectedItems.size(), totalSelectedSize());
		}
	}

	/**
	 * A null listener is ignored, so an existing listener cannot be cleared here. A new listener
	 * receives the current count and size at once.
	 */
	public void setCountListener(CountChangeListener listener) {
		if (listener != null) {
			this.countListener = listener;
			notifyCountChanged();
		}
	}

	public void setSelectListener(RecommendSelectListener listener) {
		if (listener != null) {
			this.selectListener = listener;
		}
	}

	private void dispatchSelection(RecommendInstallInfo app, boolean status) {
		if (selectListener != null) {
			selectListener.onSelectChanged(app, status);
		}
	}

	@Override
	public int getDataCount() {

		return items.size();
	}

	@Override
	public boolean canLoadMore() {
		return false;
	}

	protected int getStartIndex(int step, int position) {

		return 0;
	}

	public View createView(int position, View convertView, ViewGroup parent) {

		return null;
	}

	@Override
	public int fetchItems(List<RecommendInstallInfo> dataUnused, List<LaunchItemInfo> data, int sum, int size) {
		return 0;
	}

	/**
	 * Matches by id on a copy of the selection, skipping null entries; the first match ends the
	 * loop.
	 */
	public boolean isSelected(long appId) {
		boolean ret = false;
		List<RecommendInstallInfo> selected = new ArrayList<RecommendInstallInfo>(selectedItems);
		for (int i = 0; i < selected.size(); i++) {
			RecommendInstallInfo info = selected.get(i);
			if (info != null && info.getId() == appId) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	// --------------------------------------------------- for StatusListener //
	@Override
	public void onStatus(int status, int codeSimple, String text, boolean force) {
		filterItems();

		registerActivityListener();

		notifyCountChanged();
	}

	// ------------------------------------------------------ for BatchListener //
	@Override
	public void onInfoChanged(DownloadInfo downloadInfo) {

	}

	@Override
	public void onStatusCode(int simpleStatusCode) {

	}

	@Override
	public void onIdsChanged(long[] legalAppIds) {

	}

	@Override
	public void onIdsStateChanged(long[] legalAppIds, int action, int state) {
		if (legalAppIds.length == 1) {
			refreshItem(legalAppIds[0]);
		} else {
			registerActivityListener();
		}

		notifyCountChanged();
	}

	@Override
	public void onProgress(long id, long completeSize, long totalSize) {

	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller change the selection and
	 * the totals reported later.
	 */
	public List<RecommendInstallInfo> getSelectedItems() {
		return selectedItems;
	}

	public interface RecommendSelectListener {
		public void onSelectChanged(RecommendInstallInfo app, boolean status);
	}

	public interface CountChangeListener {
		/**
		 * total is the number of picked apps, and totalSize is the sum from totalSelectedSize.
		 */
		public void onCountChanged(int total, long totalSize);
	}

}
