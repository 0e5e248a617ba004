/*
 * Drives the download screen's sectioned list. It reads the active and completed download lists
 * from the download manager, has the activity build sections from them, and binds each
 * DownloadInfo row to a DownloadOptionView. Row taps, state-button taps and option choices become
 * download-manager calls (pause, start, install, remove) or open the details and delete screens.
 * While registered it receives app-manager status events and download-manager task, state and
 * change events; each one either refreshes the matching row on the UI thread through postTask or
 * rebuilds the whole list. Listeners are added by registerListeners or loadData and removed by
 * unregisterListeners or release, and selectedId remembers the one expanded row.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.DeleteDownloadDialog;
import com.priravan.market.ui.DownloadActivity;
import com.azyx.play.R;

import java.util.List;

public class DownloadSectionAdapter extends
		SectionListAdapter<DownloadInfo, BaseItemList<DownloadInfo>, Void>
		implements DownloadOptionView.OptionClickListener,
		DownloadOptionView.StateClickListener,
		ExpandableItemView.ItemStateListener, AppManager.StatusListener, AppDownloadManager.BatchListener,
		AppDownloadManager.TaskEventListener,AppDownloadManager.CompleteListener {

	/**
	 * Set by unregisterListeners so the next registerListeners knows the list missed updates while
	 * detached and asks the activity to notify the adapter before subscribing again.
	 */
	private boolean detached = false;
	/**
	 * Aid of the row last expanded, or null when none; onExpanded sets it, onCollapsed clears it
	 * only for the same aid, and a confirmed cancel clears it before the task is removed.
	 */
	protected Long selectedId;
	private DownloadActivity activity;

	public DownloadSectionAdapter(DownloadActivity _activity, List<BaseItemList<DownloadInfo>> _sections, ListView listView) {
		super(_activity, _sections, listView);
		activity = _activity;
		// The end view is switched off, in line with canLoadMore, which always returns false.
		setEndViewEnabled(false);
	}

	@Override
	public void registerListeners() {
		// Only after a prior unregister: the activity re-notifies this adapter so rows reflect
		// changes made while no listener was attached, then the flag is reset.
		if (detached) {
			getActivity().notifyAdapter(this);
			detached = false;
		}
		// These four subscriptions are removed one for one in unregisterListeners, so the two
		// lists must stay in step.
		getAppManager().addStatusListener(this);
		getTaskManager().addTaskListener(this);
		getTaskManager().addStateListener(this);
		getTaskManager().addChangeListener(this);
	}

	@Override
	public void unregisterListeners() {
		getAppManager().removeStatusListener(this);
		getTaskManager().removeTaskListener(this);
		getTaskManager().removeStateListener(this);
		getTaskManager().removeChangeListener(this);
		detached = true;
	}

	/** The screen shows the list: same as {@link #registerListeners()}. */
	public void loadData() {
		registerListeners();
	}

	/** The list is dropped or replaced: same as {@link #unregisterListeners()}. */
	public void release() {
		unregisterListeners();
	}

	/** Same as {@link #refreshList()}. */
	public void refreshData() {
		refreshList();
	}

	/**
	 * Applies the stored expand state to a possibly recycled view, sets the title and calls
	 * onItemPositionChanged(2, ...) with false or true. False is passed when the aid is negative
	 * and either the type is 1 or the package is this app's own, when the item is restricted, or
	 * when the state is 6 with an empty link; for example aid -5 with type 1 passes false, aid 40
	 * with state 2 passes true.
	 */
	protected void bindDownloadItem(DownloadOptionView optionView, DownloadInfo info) {
		if (info.getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {
			optionView.collapseBodySilently(false);
		} else {
			optionView.expandBodySilently(false);
		}
		optionView.setTitle(info.getAppName());
		if ((info.getAid() < 0L && (info.getType() == 1 || info.getPackageName().equals(getActivity().getPackageName())))
				|| info.isRestricted()
				|| (info.getState() == 6 && StringUtils2.isEmpty(info.getLink()))) {
			optionView.onItemPositionChanged(2, false);
		} else {
			optionView.onItemPositionChanged(2, true);
		}
	}

	@Override
	public boolean canLoadMore() {
		return false;
	}

	@Override
	protected boolean isResultOk(int actionId) {
		return true;
	}

	/**
	 * Expands the body only when the clicked view's tag is a DownloadOptionView; other rows do
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> view, View v, int arg2, long arg3) {
		Object o = v.getTag();
		if (o instanceof DownloadOptionView) {
			((DownloadOptionView) o).setBodyExpanded(true);
		}
	}

	/**
	 * Dispatches on the view's current state code, after resetting the activity's action state for
	 * every code. 1 and 7 pause the task, 2 installs it, 6 starts it by id, 8 and 12 append a path
	 * label and start the download, 9 calls isTaskInstalled, 11 opens download details, and 13 or
	 * 14 download the pending update if one exists; any other code does nothing.
	 */
	@Override
	public void onStateClicked(DownloadOptionView itemView) {
		activity.resetActionState();
		final DownloadInfo data = (DownloadInfo) itemView.getData();
		long currentId = data.getAid();
		AppDownloadManager taskManager = getTaskManager();
		switch (itemView.getState()) {
		case 1:
			taskManager.pauseTaskById(currentId);	
			break;
		case 2:
			// When isOpPathEnabled is on, the stored record for this package and version gets the
			// path with this label appended and is written back to the database before the install
			// starts.
			if (MarketApplication.getInstance().isOpPathEnabled()) {
				AppDownloadManager dm = AppDownloadManager.getInstance(activity);
				DownloadInfo dlInfo = dm.findByPackageVersion(data.getPackageName(), data.getVersionCode());
				if(dlInfo != null){
					OpPathLabels.appendId(7602184L);
					dlInfo.setOpPath(OpPathLabels.getPath());
					DownloadDatabase.getInstance(activity).update(dlInfo);
				}
			}
			getTaskManager().installTask(currentId, false, false);
			break;
		case 6:
			taskManager.startTaskById(getActivity(), currentId);
			break;
		case 7:
			getTaskManager().pauseTaskById(currentId);
			break;
		case 8:
			OpPathLabels.appendId(19988481L);
			taskManager.startDownload(getActivity(), currentId);
			break;
		case 9:
			taskManager.isTaskInstalled(currentId);
			break;
		case 11:
			getActivity().openDownloadDetails(data.getPackageName(), data.getAid());
			// For records in state 3, a background task removes the task by aid, but only if the
			// database still has a row for that aid; getRecentDownloads runs first.
			if(data.getState() == 3){
				TaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						if(DownloadDatabase.getInstance(getActivity()).countById(data.getAid()) != 0){
							AppDownloadManager appDownloadManager = AppDownloadManager.getInstance(getActivity());
							appDownloadManager.getRecentDownloads();
							AppDownloadManager.getInstance(context).removeTaskById(data.getAid());
						}
					}
				});
			}
			break;
		case 12:
			OpPathLabels.appendId(19988481L);
			taskManager.startDownload(getActivity(), currentId);
			break;
		case 13:
		case 14:
			// States 13 and 14 share this path; with no update known for the package nothing
			// happens.
			AppUpdateInfo update = getAppManager().getUpdateByPackage(data.getPackageName());
			if (update != null) {
				getTaskManager().downloadAppWithOption(getActivity(), update, true);
			}
			break;
		}
	}

	/**
	 * Action 0 opens the single delete dialog, 1 asks to confirm a cancel, and 2 opens details for
	 * the row; any other action is ignored.
	 */
	@Override
	public void onOptionSelected(int action, DownloadOptionView itemView) {
		DownloadInfo info = (DownloadInfo) itemView.getData();
		long aid = info.getAid();
		switch (action) {
		case 0:
			confirmDelete(aid, itemView);
			break;
		case 1:
			confirmCancel(aid, itemView);
			break;
		case 2: 
			OpPathLabels.appendId(19988482L);
			// Type 8 records open a web page built from the record, and the break leaves the
			// switch without opening AppDetailsActivity.
			if (info.getType() == 8) {
				FeatureListAdapter.openWebPage(activity, DownloadInfo.getWebUrl(info));
				break;
			}

			// Only id, package name, app name and restricted flag are copied from the download
			// record into the AppInfo handed to the details screen.
			AppInfo appInfo = new AppInfo();
			appInfo.setId(aid);
			appInfo.setPackageName(info.getPackageName());
			appInfo.setAppName(info.getAppName());
			appInfo.setRestricted(info.isRestricted());

			Intent i = new Intent(getActivity(), AppDetailsActivity.class);
			i.putExtra("EXTRA_DATA", appInfo);
			// EXTRA_DATA_TYPE is 2 for records in state 6 and 1 for every other state.
			if (info.getState() == 6) {
				i.putExtra("EXTRA_DATA_TYPE", 2);
			} else {
				i.putExtra("EXTRA_DATA_TYPE", 1);
			}
			getActivity().startActivity(i);
			break;
		}
	}

	/**
	 * Removes the task for currentId from the download manager unless it is currently installing;
	 * in this class it is reached only from a confirmed cancel.
	 */
	protected void startDownload(long currentId, DownloadOptionView holder) {
		if (!AppDownloadManager.getInstance(getActivity()).isInstalling(currentId)) {
			AppDownloadManager.getInstance(getActivity()).removeTaskById(currentId);
		}
	}

	/**
	 * Opens DeleteDownloadDialog for one record, passing its aid and IS_DELETE_ALL set to false.
	 */
	private void confirmDelete(long aid, DownloadOptionView holder) {
		Intent it = new Intent(getActivity(), DeleteDownloadDialog.class);
		it.putExtra("DOWNLOADED_AID", aid);
		it.putExtra("IS_DELETE_ALL", false);
		getActivity().startActivity(it);
	}

	private void confirmCancel(final long aid, final DownloadOptionView holder) {
		// Taps that ClickThrottle reports as repeated too fast within 1000 are ignored, so a
		// second dialog is not opened.
		if (!ClickThrottle.isRepeatTooFast(1000)) {
			DialogInterface.OnClickListener positiveCallback = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectedId = null;
					startDownload(aid, holder);
				}
			};
			getActivity().showConfirmDialog(null, R.string.dlg_msg_cancel_download, null, positiveCallback, null, null);
		}
	}

	/**
	 * Opens the same dialog with IS_DELETE_ALL true and no aid; it is also reached from the header
	 * button of the page 1 section.
	 */
	public void confirmDeleteAll() {
		Intent it = new Intent(getActivity(), DeleteDownloadDialog.class);
		it.putExtra("IS_DELETE_ALL", true);
		getActivity().startActivity(it);
	}

	/**
	 * The view is scrolled using the previous selectedId before selectedId is replaced with this
	 * row's aid, so only one aid is remembered at a time.
	 */
	@Override
	public void onExpanded(final ExpandableItemView<?> view) {
		if (view instanceof DownloadOptionView) {
			view.scrollIntoViewForKey(selectedId);
			selectedId = ((DownloadInfo) ((DownloadOptionView) view).getData()).getAid();
		}
	}

	@Override
	public void onCollapsed(ExpandableItemView<?> view) {
		// Collapsing a row other than the selected one leaves selectedId unchanged.
		if (view instanceof DownloadOptionView && selectedId != null) {
			if (((DownloadInfo) ((DownloadOptionView) view).getData()).getAid() == selectedId.longValue()) {
				selectedId = null;
			}
		}
	}

	@Override
	public void onDownloadComplete(long aid) {
		refreshById(aid);
	}

	@Override
	public void onDownloadUpdated(long aid, boolean statusChanged) {
		// Only updates that leave the status unchanged refresh the row here.
		if (!statusChanged) {
			refreshById(aid);
		}
	}

	@Override
	public void onPauseCleared(long aid) {
		refreshById(aid);
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
	}

	@Override
	public void onIdsStateChanged(long appids[], final int s, int arg2) {
		// For state 5, only the first aid's record is marked collapsed, which takes effect the
		// next time that row is bound; no redraw is requested here.
		if (s == 5 && appids.length > 0) {
			DownloadInfo info = getTaskManager().getDownloadInfo(appids[0]);
			if (info != null)
				info.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
		}
	}

	@Override
	public void onProgress(long aid, long current, long count) {
		refreshById(aid);
	}

	@Override
	public void onIdsChanged(final long appids[]) {
	}
	
	/**
	 * Any app-manager status event rebuilds the whole list through refreshList.
	 */
	@Override
	public void onStatus(int status, int eventCode, String msg, boolean execute) {
        refreshList();
	}

	@Override
	public void onStatusCode(int eventCode) {
		refreshList();
	}

	/**
	 * Walks the current item views and, for each DownloadOptionView whose record has this aid,
	 * posts refreshState so the view is updated on the UI thread. An IndexOutOfBoundsException
	 * during the walk is logged and ends it.
	 */
	@Override
	protected void refreshById(long appId) {
		try {
			final List<ItemView> views = getItemViews();
			for (int i = 0; i < views.size(); i++) {
				final ItemView view = views.get(i);
				if(view instanceof DownloadOptionView){
					final DownloadOptionView downloadOptionView = (DownloadOptionView)view;
					DownloadInfo dlInfo = (DownloadInfo) downloadOptionView.getData();
					if (dlInfo.getAid() == appId) {
						getActivity().postTask(new Runnable() {
							@Override
							public void run() {
								downloadOptionView.refreshState();
							}
						});
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Logger.logError(e);
		}
	}

	/**
	 * Work happens only when the section at this position differs from currentSection, so
	 * scrolling within one section skips it. The title is set only for an index inside sections,
	 * an OverlayListView is told to update its pinned header, and currentSection is then stored.
	 */
	@Override
	public void bindSectionHeader(View view, int position, int nextSectionPos) {
		if (view != null && view.getTag() instanceof DataItem<?>) {
			DataItem<?> itemView = (DataItem<?>) view.getTag();
			int section = getSectionForPosition(position);
			if (section != currentSection) {
				if (sections != null && section >= 0 && section < sections.size()) {
					itemView.setTitle(getSectionTitle(section));
				}
				if (getListView() instanceof OverlayListView) {
					((OverlayListView) getListView()).updatePinnedHeader();
				}
				currentSection = section;
			}
		}
	}

	/**
	 * Stores the new active and completed counts in the activity, comparing them with the old
	 * ones; null lists count as 0. When initViews is non-null and the total moves between zero and
	 * non-zero, the screen is reset and reloaded on the UI thread; otherwise only the sections are
	 * rebuilt. For example 0+0 before and 1+0 after reloads, while 2+3 before and 1+3 after only
	 * calls setSections.
	 */
	@Override
	public void refreshList() {
		int lastInstallingCount = activity.getDownloadingCount();
		int lastCompletedCount = activity.getDownloadedCount();
		List<DownloadInfo> installingList = getTaskManager().getActiveList();
		List<DownloadInfo> completedList = getTaskManager().getCompletedList();
		int newInstallingCount = installingList == null ? 0 : installingList.size();
		int newCompletedCount = completedList == null ? 0 : completedList.size();
		this.activity.setDownloadingCount(newInstallingCount);
		activity.setDownloadedCount(newCompletedCount);
		if (this.activity.initViews() != null
				&& ((lastInstallingCount + lastCompletedCount == 0 && newInstallingCount + newCompletedCount > 0)
				|| (lastInstallingCount + lastCompletedCount > 0 && newCompletedCount + newInstallingCount == 0))) {
			this.getActivity().postTask(new Runnable() {
				@Override
				public void run() {
					activity.initViews().resetToUnloaded();
					activity.initViews().startLoad();
				}
			});
		} else {
			setSections(activity.buildTabs(installingList, completedList));
		}
	}

	@Override
	public void onRemoved(long appid) {
		refreshList();
	}

	@Override
	public SectionHeader<BaseItemList<DownloadInfo>> createHolder() {
		return null;
	}

	/**
	 * Builds a new header around an empty BaseItemList, styled like the section headers but with
	 * the count hidden and tint 0. The DataItem is stored as the root view's tag so
	 * bindSectionHeader can find it and set the title.
	 */
	@Override
	public View getPinnedHeaderView() {
		DataItem<BaseItemList<DownloadInfo>> itemView = new DataItem<BaseItemList<DownloadInfo>>(getActivity(), new BaseItemList<DownloadInfo>());
		itemView.setCountVisible(false);
		itemView.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_blue_normal));
		itemView.setMargins(getActivity().getDimensionPixelOffset(R.dimen.section_txt_title_margintop), getActivity().getDimensionPixelOffset(R.dimen.section_txt_title_marginbottom));
		itemView.setPrimaryTextColor(getActivity().loadColor(R.color.white));
		itemView.setSecondaryTextColor(getActivity().loadColorStateList(R.color.general_rule_c_7));
		itemView.setBackgroundTint(0);

		View v = itemView.getRootView();
		if (v != null) {
			v.setTag(itemView);
		}

		return v;
	}

	@Override
	protected int loadSectionCount(List<BaseItemList<DownloadInfo>> result, int actionId, int resultCode) {
		return 0;
	}

	@Override
	protected CharSequence getSectionTitle(int sectionPos) {
		// No range check here; bindSectionHeader checks the index before calling,
		// getSectionHeaderView does not.
		return getSectionList().get(sectionPos).getKey();
	}

	@Override
	public int getSectionItemCount(int sectionPos) {
		// A null section list, a negative position or one past the end gives 0 items instead of
		// throwing.
		return getSectionList() != null && sectionPos > -1 && getSectionList().size() > sectionPos ? getSectionList().get(sectionPos).count() : 0;
	}

	@Override
	public Object getItemAt(int pos, int sectionPos, int itemPos) {
		// Returns null only when the section list is null; sectionPos is not range-checked.
		return getSectionList() != null ? getSectionList().get(sectionPos).getItemOrNull(itemPos) : null;
	}

	/**
	 * Reuses a recycled DataItem or creates one for the section, sets title and button text, then
	 * applies styling. The click listener is set on every bind, so a recycled header always acts
	 * on the section it currently shows.
	 */
	@Override
	protected ItemView getSectionHeaderView(int position, final int section, ItemView v) {
		DataItem<?> itemView;
		if (v instanceof DataItem<?>) {
			itemView = (DataItem<?>) v;
		} else {
			itemView = new DataItem<BaseItemList<DownloadInfo>>(getActivity(), getSectionList().get(section));
		}
		bindSectionTitle(itemView, section);
		itemView.setMoreVisible(true);
		itemView.getMoreLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSeparatorNeeded(section);
			}
		});

		itemView.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_blue_normal));
		itemView.setMargins(getActivity().getDimensionPixelOffset(R.dimen.section_txt_title_margintop),
				getActivity().getDimensionPixelOffset(R.dimen.section_txt_title_marginbottom));
		itemView.setPrimaryTextColor(getActivity().loadColor(R.color.white));
		itemView.setSecondaryTextColor(getActivity().loadColorStateList(R.color.general_rule_c_7));
		itemView.setMoreBackground(getActivity().loadDrawable(R.drawable.btn_detail_bottom_bg));
		itemView.getMoreLayout().setPadding(getActivity().dpToPx(5.0F), 0, getActivity().dpToPx(5.0F), 0);
		itemView.getMoreView().setPadding(getActivity().dpToPx(5.0F), getActivity().dpToPx(5.0F), getActivity().dpToPx(5.0F), getActivity().dpToPx(5.0F));

		return itemView;
	}

	/**
	 * For the page 0 section the button text follows the activity's action state: 1 shows
	 * start-all, 2 pause-all, and any other state shows start-all when an install is pending and
	 * pause-all if not. Page 1 shows clear-all; other page indexes keep whatever text the view
	 * already had.
	 */
	private void bindSectionTitle(DataItem<?> itemView, int sectionPos) {
		itemView.setTitle(getSectionTitle(sectionPos));
		if (getSectionList().get(sectionPos).getPageIndex() == 0) {
			switch (activity.getActionState()) {
			case 1:
				itemView.setMoreText(getActivity().loadString(R.string.section_start_all));
				break;
			case 2:
				itemView.setMoreText(getActivity().loadString(R.string.section_pause_all));
				break;
			default:
				if (activity.hasPendingInstall()) {
					itemView.setMoreText(getActivity().loadString(R.string.section_start_all));
				} else {
					itemView.setMoreText(getActivity().loadString(R.string.section_pause_all));
				}
				break;
			}
			
		} else if (getSectionList().get(sectionPos).getPageIndex() == 1) {
			itemView.setMoreText(getActivity().loadString(R.string.section_clear_all));
		}
	}

	/**
	 * Handles the header button. A section index past the end is ignored. On page 0, action states
	 * 1 and 2 do nothing here; otherwise a pending install starts a batch install, else the
	 * activity enters downloading mode. Page 1 opens the delete-all dialog.
	 */
	private void isSeparatorNeeded(int section) {
		if (getSectionList().size() > section) {
			BaseItemList<DownloadInfo> itemList = getSectionList().get(section);
			if (itemList.getPageIndex() == 0) {
				switch (activity.getActionState()) {
				case 1:
				case 2:
					break;
				default:
					if (activity.hasPendingInstall()) {
						activity.startBatchInstall();
					} else {
						activity.enterDownloadingMode();
					}
					break;
				}
			} else if (itemList.getPageIndex() == 1) {
				confirmDeleteAll();
			}			
		}
	}

	/**
	 * Returns null when the item at pos is not a DownloadInfo. A recycled DownloadOptionView is
	 * rebound to the new record; a new one is created and wired to this adapter for state, option
	 * and expand callbacks, so listeners are attached once per view. Both paths then set the
	 * position and run bindDownloadItem.
	 */
	@Override
	protected ItemView getInnerView(int pos, int sectionPos, int itemPos, ItemView resultView) {
		Object item = getItem(pos);
		DownloadOptionView optionView = null;
		if (!(item instanceof DownloadInfo)) {
			return null;
		}
		DownloadInfo info = (DownloadInfo) item;

		if (resultView instanceof DownloadOptionView) {
			optionView = (DownloadOptionView) resultView;
			optionView.bindDownloadInfo(info);
		} else {
			optionView = new DownloadOptionView(getActivity(), this, info);
			optionView.setStateListener((DownloadOptionView.StateClickListener) this);
			optionView.setOptionListener(this);
			optionView.setItemStateListener(this);
		}
		optionView.updatePosition(pos, false);
		bindDownloadItem(optionView, info);

		return optionView;
	}
	
}
