/*
 * Adapts a subject's comment sections into a sectioned list whose rows are app cards, banners with
 * images or text, and pinned section headers or hidden footers. Each section is filtered before
 * display, the row view type is worked out from each comment's item type, and matching holders are
 * built or recycled for each row. Download, install and package events come in through the
 * registered listener interfaces and refresh matching app cards by id or package, or the whole
 * list. Clicks on rows, card action buttons and the pinned header are turned into page launches,
 * download-task operations and report ids.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SubjectDetailCommentInfo;
import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CommentsListActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SubjectCategoryActivity;
import com.azyx.play.R;

import java.util.List;

public class SubjectCommentsAdapter extends CommentsListActivity.CommentsAdapter
		implements AppItemViewHolder.OnItemClickListener, AppRecommendView.ItemsCallback,
		ExpandableItemView.ItemStateListener, OverlayListView.PinnedHeaderClickListener,
		AppManager.StatusListener, AppManager.InstalledPackageListener,
		AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener {
	/**
	 * Set by unregisterListeners and cleared by the next registerListeners, which asks the
	 * activity to notify this adapter only after it has been detached.
	 */
	private boolean listenersDetached;
	/**
	 * Section index last bound into the pinned header; -1 matches no real section, so the first
	 * bind always counts as a change.
	 */
	private int lastSectionPosition = -1;
	/**
	 * Background drawable last seen on an app card body, compared by identity in getInnerView to
	 * decide whether to set a new tiled background.
	 */
	protected Drawable cachedBackground;

	@Override
	protected boolean shouldSkipSection(CommentData item) {
		// A section is skipped when filtering leaves it with no comments; the filter also removes
		// entries from the item's list in place.
		return removeFilteredComments(item);
	}

	public SubjectCommentsAdapter(MarketBaseActivity activity,
			List<CommentData> items, SubjectInfoNew subject, ListView listView,
			String reportIdAppend, String clickIdAppend) {
		super(activity, items, listView, reportIdAppend,subject);

	}

	public void isFirstItemSpecial() {
		AbsListView listView = getListView();
		if (listView instanceof ListView) {
			// Once footerShown is true it is never worked out again here.
			if (!footerShown) {

				// A list with no attached children makes getChildAt return null and throws; the
				// exception is logged and footerShown keeps its old value.
				try {
					footerShown = canScrollInDirection(1, (ListView) listView);

				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		}

	}

	/**
	 * A positive direction asks whether anything lies below the visible area, anything else asks
	 * about content above it; an empty adapter returns false at once.
	 */
	private boolean canScrollInDirection(int direction, ListView listView) {
		final int count = getCount();
		if (count == 0) {
			return false;
		}

		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();

		if (direction > 0) {
			int lastVisibleChildBottom = listView.getChildAt(listView.getChildCount() - 1).getBottom();
			int listViewPaddingBottom = listView.getHeight() - listView.getPaddingBottom();

			// True if the last visible position is below the adapter count, or the last child's
			// bottom extends past the bottom padding edge.
			return lastVisiblePosition < count || lastVisibleChildBottom > listViewPaddingBottom;
		} else {
			int firstVisibleChildTop = listView.getChildAt(0).getTop();
			int listViewPaddingTop = listView.getPaddingTop();

			// True if the list is scrolled past its first position or the first child starts above
			// the top padding.
			return firstVisiblePosition > 0 || firstVisibleChildTop < listViewPaddingTop;
		}
	}

	/**
	 * Removes each comment whose app FeatureListAdapter.isAutoInstallable accepts, and returns
	 * whether the section should be skipped. A null item gives false; a null or empty list gives
	 * true. Example: three comments, two of them removable, leaves one, so the result is false.
	 */
	protected boolean removeFilteredComments(CommentData item) {
		if (item != null) {
			List<SubjectDetailCommentInfo> comments = item.getComments();
			if (comments != null && comments.size() > 0) {
				// Walks from the end so a removal never shifts an index that is still to be
				// visited.
				for (int i = comments.size() - 1; i >= 0; i--) {
					SubjectDetailCommentInfo comment = comments.get(i);
					AppInfo appInfo = comment.getAppInfo();
					if (FeatureListAdapter.isAutoInstallable(getContext(), appInfo)) {
						comments.remove(i);
					}
				}
				return comments.size() == 0;
			}
			return true;
		}
		return false;
	}

	@Override
	public void registerListeners() {
		if (listenersDetached) {
			// Only runs after an earlier unregisterListeners, so the first registration does not
			// notify the activity.
			getActivity().notifyAdapter(this);
			listenersDetached = false;
		}
		// The casts pick the listener type each add method takes, because this class implements
		// several listener interfaces.
		getTaskManager().addTaskListener((AppDownloadManager.BatchListener) this);
		getTaskManager().addStateListener((AppDownloadManager.TaskEventListener) this);
		getAppManager().addPkgListener((AppManager.InstalledPackageListener) this);
		getAppManager().addStatusListener((AppManager.StatusListener) this);
	}

	@Override
	public void unregisterListeners() {
		getTaskManager().removeTaskListener((AppDownloadManager.BatchListener) this);
		getTaskManager().removeStateListener((AppDownloadManager.TaskEventListener) this);
		getAppManager().removePkgListener((AppManager.InstalledPackageListener) this);
		getAppManager().removeStatusListener((AppManager.StatusListener) this);
		// Marks the adapter as detached so the next registerListeners notifies the activity before
		// attaching again.
		listenersDetached = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final AbsListView listView = getListView();
		if (listView instanceof ListView) {
			// Header views come before the adapter rows, so their count is subtracted to get the
			// adapter position; a negative result means a header was clicked and nothing happens.
			position -= ((ListView) listView).getHeaderViewsCount();
		}
		if (position >= 0) {
			Object m = getItem(position);

			if(m instanceof SubjectDetailCommentInfo)
			{
				SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo)m;
				switch (comment.getItemType()) {
				case 1: // app
					AppInfo item = comment.getAppInfo();
					if (item != null) {
						item.setPosition(position);
		
						// Disabled apps are ignored before any click id is recorded or ad click is
						// reported.
						if (item.isDisabled()) {
							return;
						}
						OpPathLabels.appendId(42991617L);
						AdAnalyticsManager.getInstance().recordClicked(item);
						
						// Jump type 2 opens the app's web page; every other jump type opens the
						// details screen with the app passed as an extra.
						if(item.getJumpType()==2)
						{
							FeatureListAdapter.openWebPage(getActivity(), item);
						}
						else
						{
							Intent intent = new Intent(getActivity(),
									AppDetailsActivity.class);
					
							intent.putExtra("EXTRA_DATA_TYPE", 1);
							intent.putExtra("EXTRA_DATA", item);
							getActivity().startActivity(intent);							
						}
					}
					break;
				case 2: // launch item
					LaunchItemInfo launchItem = comment
							.getLaunchInfo();
					// Only a page launch item at the start position of the first section opens the
					// category screen; launch items in any other row are ignored here.
					if (position == getSectionList().get(0).getStartPosition()) {
						if (launchItem instanceof PageInfo) {
							OpPathLabels.appendId(42991629L);
							Intent intent = new Intent(getActivity(),
									SubjectCategoryActivity.class);
							getActivity().startActivity(intent);
						}
					}
					break;
				}
				return;
			}
		}
	}

	@Override
	public SectionHeader<CommentData> createHolder() {
		// The header starts with empty data and a hidden title; bindSectionHeader later fills in
		// and shows the title for sections after the first.
		CommentData data = new CommentData();
		@SuppressWarnings("unchecked")
		CommentSection.CommentHeader holder = new CommentSection.CommentHeader(getActivity(), data);
		holder.setTitleVisibility(View.INVISIBLE);
		return holder;
	}

	@Override
	protected ItemView getSectionHeaderView(int v, int position, ItemView convertView) {
		final CommentData data = getSectionList().get(position);
		SectionHeader<?> holder = null;
		// A section with view type Integer.MAX_VALUE gets a footer holder instead of a titled
		// header.
		if(data.getViewType() == Integer.MAX_VALUE)
		{//用于隐藏类型为Integer.MAX_VALUE的这个特殊item
			SubjectFooterHolder footer;
			if (convertView instanceof SubjectFooterHolder) {
				footer = (SubjectFooterHolder) convertView;
				holder = footer;
				footer.setData(data);
			} else {
				footer = new SubjectFooterHolder(getActivity(), null);
				holder = footer;
			}
			
			// A height of 0 keeps the footer row in the list without taking up any space.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
			footer.getRootView().setLayoutParams(layoutParams);
		}
		else
		{
			Logger.logError("pps:"+v);
			if (convertView instanceof CommentSection.CommentHeader) {
				@SuppressWarnings("unchecked")
				CommentSection.CommentHeader view = (CommentSection.CommentHeader) convertView;
				holder = view;
				// A recycled header is rebound to this section's data; a new one takes the data in
				// its constructor.
				view.setData(data);
			} else {
				final CommentSection.CommentHeader header = new CommentSection.CommentHeader(getActivity(), data);
				holder = header;
			}
			@SuppressWarnings("unchecked")
			CommentSection.CommentHeader headerView = (CommentSection.CommentHeader) holder;
	
			headerView.setTitle(getSectionTitle(position));
			// Only sections of view type 2 show an item count on the header.
			if (data.getViewType() == 2) {
				headerView.setCountVisible(true);
				headerView.setItemCount(data.getItemCount());
			}
			final MarketBaseActivity activity = getActivity();
				headerView.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_feature_list_top_normal));
		}
		
		return holder;	
	}

	@Override
	protected int getInnerViewType(int section, int lastPosition, int count) {
		// Only base type 3 is refined; every other base type is returned unchanged.
		int viewType = super.getInnerViewType(section, lastPosition, count);
		if (viewType == 3) {
			Object info = getItemAt(section, lastPosition, count);
			AppInfo item = null;
			if (info instanceof SubjectDetailCommentInfo) {
				SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) info;
				switch (comment.getItemType()) {
				case 1: {
					item = comment.getAppInfo();
					// An app with template type 9 gets its own view type 9, which getInnerView
					// builds with createAppView.
					if (item != null
							&& item.getTemplateType() == 9) {
						viewType = 9;
					}
					break;
				}
				case 2: {
		
					LaunchItemInfo launchItem = comment
							.getLaunchInfo();
					if (launchItem != null) {
						int nType = launchItem.getLevel();
						// Launch level 19 maps to the text banner type and level 20 to the image
						// banner type; other levels keep type 3.
						if (nType == 19) {
							viewType = VIEW_TYPE_BANNERITEM_TEXT;
						} else if (nType == 20) {
							viewType = VIEW_TYPE_BANNERITEM_MULTI;
						}
					}
					break;
				}
				}

			}

		}
		return viewType;
	}

	@Override
	protected int getSectionHeaderCount() {
		return super.getSectionHeaderCount() + 4;
	}

	@Override
	protected int getClickReportId(int state) {
		// States not listed here give 0.
		int actionId = 0;
		switch (state) {

		case 0:
			actionId = 42991618;
			break;
		case 5:
			actionId = 42991619;
			break;
		case 8:
			actionId = 42991620;
			break;
		}
		return actionId;
	}

	private static final int VIEW_TYPE_BANNERITEM_TEXT = 22;
	private static final int VIEW_TYPE_BANNERITEM_MULTI = 23;

	/** Flat list position of the last row of the given section. */
	private int getSectionEnd(int section) {
		// Adds the section's size to its first flat position, so the result is one past the
		// section's last row when positions start at the section's own row.
		return getPositionForSection(section) + getSectionSize(section);
	}

	@Override
	protected ItemView getInnerView(int section, int lastPosition, int count,ItemView convertView) {
		Object info = getItemAt(section, lastPosition, count);
		ItemView view = null;
		// Rows that are not subject comments produce no view.
		if (info instanceof SubjectDetailCommentInfo == false) {
			return null;
		}
		SubjectDetailCommentInfo comment = (SubjectDetailCommentInfo) info;
		// The type comes from getInnerViewType, so it agrees with the comment's item type switched
		// on below.
		final int type = getInnerViewType(section, lastPosition, count);
		AppInfo item = null;
		switch (comment.getItemType()) {
		case 1: {
			item = comment.getAppInfo();
			// A null app produces no view. This case always returns, so it never falls into the
			// launch item case.
			if (item instanceof AppInfo == false) {
				return null;
			}
			if (type == 9) {
				return createAppView(section, lastPosition, count, convertView);
			} else {
				AppInfo appInfo = item;
				if (convertView instanceof AppCardHolder) {
					AppCardHolder recyclingView = (AppCardHolder) convertView;
					view = recyclingView;
					recyclingView.bindAppInfo(appInfo);
				} else {
					final AppCardHolder holder = new AppCardHolder(
							getActivity(), this, appInfo);

					view = holder;
					holder.setStateListener(this);
				}
				AppCardHolder appView = (AppCardHolder) view;
				appView.setPosition(section);
					
				final Drawable background = appView.getBodyContainer()
						.getBackground();
				// When the card body's background differs from the last one seen, it is stored and
				// the body gets a new tiled bitmap made from the list item drawable.
				if (background != cachedBackground) {
					cachedBackground = background;
					appView.getBodyContainer().setBackgroundDrawable(DrawableUtils
							.createTiled(DrawableUtils.toBitmap(getActivity().loadDrawable(
									R.drawable.bg_list_item))));
				}

				// Section here is passed as the card position, as it also is to setPosition above.
				bindAppInfo(section, appView, appInfo);
				appView.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_feature_list_top_item));
				return view;
			}
		}
		case 2: {
	
			LaunchItemInfo launchItem = comment.getLaunchInfo();

			// A multi banner needs a page launch item and a text banner needs a name item; any
			// other pairing returns null.
			if (type == VIEW_TYPE_BANNERITEM_MULTI) {
				if (launchItem instanceof PageInfo == false) {
					return null;
				}
				PageInfo pageInfo = (PageInfo) launchItem;
				SingleBannerView bannerView = null;
				if (convertView instanceof SingleBannerView) {
					SingleBannerView recyclingView = (SingleBannerView) convertView;
					bannerView = recyclingView;
					view = recyclingView;
					recyclingView.setBannerData(pageInfo);
				} else {
					bannerView = new SingleBannerView(getActivity(), pageInfo,
							this, false);
					view = bannerView;
				}
				// The previous row's type decides the background and top margin so that
				// neighbouring banners join up visually.
				int preViewType = getDataViewType(section-1);
				if(section==0)
				{
					// The first row gets no framed background at all.
					bannerView.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.nothing));	
				}
				else
				{
					if(section-1>=0)
					{
						if(preViewType==VIEW_TYPE_BANNERITEM_MULTI)
						{
							// After another image banner, the row at getSectionEnd(lastPosition)
							// uses the item background and any earlier row the normal one; after a
							// text banner it gets none, after anything else the item background.
							if(section == getSectionEnd(lastPosition))
								bannerView.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_feature_list_top_item));
							else
								bannerView.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_feature_list_top_normal));
						}
						else if(preViewType==VIEW_TYPE_BANNERITEM_TEXT)
						{
							bannerView.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.nothing));							
						}
						else
							bannerView.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_feature_list_top_item));
					}
				}

				// -1 leaves the corresponding margin unchanged
				int pad2 = getActivity().getDimensionPixelSize(R.dimen.banner_multi_padding);
				int pad;
				// Top margin: 0 after a text banner, the banner padding after any other row, and
				// -1 for the first row. Bottom margin: the banner padding unless the next row is a
				// text banner or section lies past getSectionEnd(lastPosition). Example: a row
				// after an image banner and before a text banner gets top = padding and bottom =
				// -1.
				if(section-1>=0)
				{
					pad = preViewType==VIEW_TYPE_BANNERITEM_TEXT?0:pad2;
				}
				else
					pad = -1;
				if(section+1>getSectionEnd(lastPosition)+1 || getDataViewType(section+1)==VIEW_TYPE_BANNERITEM_TEXT)
					pad2 = -1;
				// When both margins are -1 the view is left alone; otherwise loading is resumed
				// around setMargins and paused again afterwards.
				if(pad!=-1 || pad2!=-1)
				{
					bannerView.resumeLoading();
					bannerView.setMargins(pad, pad2);
					bannerView.pauseLoading();
				}

				bannerView.setPosition(section);
			} else if (type == VIEW_TYPE_BANNERITEM_TEXT) {
				if (launchItem instanceof NameInfo == false) {
					return null;
				}
				NameInfo nameInfo = (NameInfo) launchItem;
				BannerTextHolder textHolder = null;
				if (convertView instanceof BannerTextHolder) {
					BannerTextHolder recyclingView = (BannerTextHolder) convertView;
					textHolder = recyclingView;
					view = recyclingView;
					recyclingView.setData(nameInfo);
				} else {
					textHolder = new BannerTextHolder(getActivity(),
							nameInfo, this, false);
					view = textHolder;
				}
				// Text banners default to the item background but drop it when the previous row is
				// an image banner, so the two read as one block.
				textHolder.refresh();
				textHolder.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_feature_list_top_item));
				if(section-1>=0)
				{
					if(getDataViewType(section-1)==VIEW_TYPE_BANNERITEM_MULTI)
						textHolder.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.nothing));
				}
				textHolder.setPosition(section);
			}

			break;
		}
		case 3: {
			// Item type 3 is fully handled by the base adapter.
			return super.getInnerView(section, lastPosition, count,convertView);

		}
		}
		return view;

	}

	@Override
	protected Object getItemData(int section, int lastPosition, int count) {
		// Returns the comment's app, which may be null, or null for rows that are not subject
		// comments.
		Object info = getItemAt(section, lastPosition, count);
		if (info instanceof SubjectDetailCommentInfo == false) {
			return null;
		}
		return ((SubjectDetailCommentInfo) info).getAppInfo();
	}

	/**
	 * Does nothing if either the app or the view is null.
	 */
	protected void bindAppInfo(int position, AppCardHolder view, AppInfo item) {
		if (item != null && view != null) {
			view.setTitle(item.getTitle());
			view.invisibleMiddleImages();
			view.setCenterInfo(AppManager.getUpdateText(getActivity(), item.getSize(),
					item.getId(), item.getPackageName(),
					item.getVersionCode()));
			view.setRightInfo(item.getDownloadCount()+getActivity().loadString(R.string.downloadnums));
			view.setBottomInfo((CharSequence) item.getSummary(), (Drawable) null);
			view.setBottomInfoColor(getActivity().loadColor(R.color.item_content));
			view.setCenterContainerImage(view.hasIconUrl());
			// The card's button state is read from the download manager's current task state for
			// this app id.
			view.setState(AppDownloadManager.getInstance(getActivity())
					.getTaskState(item.getId()));
		}
	}

	@Override
	public void bindSectionHeader(View view, int position, int c) {
		if (view != null) {
			if (view.getTag() instanceof CommentSection.CommentHeader) {
				CommentSection.CommentHeader holder = (CommentSection.CommentHeader) view.getTag();
				final int section = getSectionForPosition(position);
				// The pinned header for the first section keeps its title hidden; every later
				// section shows it.
				if (section == 0) {
					holder.setTitleVisibility(View.INVISIBLE);
				} else {
					holder.setTitleVisibility(View.VISIBLE);
				}
				// The title is reset and the pinned header redrawn only when the section differs
				// from the one last bound, so repeated binds while scrolling within a section do
				// no work.
				if (section != lastSectionPosition) {
					if (getSectionList() != null && section >= 0
							&& section < getSectionList().size()) {
						holder.setTitle(getSectionTitle(section));
						holder.setCountVisible(false);
					}
					if (getListView() instanceof OverlayListView) {
						((OverlayListView) getListView())
								.refreshPinnedHeader();
					}
					lastSectionPosition = section;

				}
			} else
			if (view.getTag() instanceof SubjectFooterHolder) {
				SubjectFooterHolder holder=(SubjectFooterHolder)view.getTag();
				final int section = getSectionForPosition(position);
				if (getSectionList() != null && section >= 0
						&& section < getSectionList().size()) {
					holder.setData(getSectionList().get(section));
					holder.bindSubject();
				}

				if (section != lastSectionPosition) {
					if (getListView() instanceof OverlayListView) {
						((OverlayListView) getListView())
								.refreshPinnedHeader();
					}
					lastSectionPosition = section;
				}
			}
		}

	}

	@Override
	public void onExpanded(ExpandableItemView<?> view) {

	}

	@Override
	public void onCollapsed(ExpandableItemView<?> view) {

	}

	//app refresh begin
	@Override
	protected void refreshItemById(long mId, final Integer state) {
		try {
			// Each current item view is checked, and only app cards whose app id matches are
			// updated.
			List<ItemView> views = getItemViews();
			for (int i = 0; i < views.size(); i++) {
				ItemView view = views.get(i);
				if (view instanceof AppCardHolder) {
					final AppCardHolder holder = (AppCardHolder) view;
					AppInfo item = (AppInfo) holder.getData();
					if (mId == item.getId()) {
						// State changes are posted to the UI thread, since this method may be
						// reached from download callbacks.
						getActivity().runOnUi(new Runnable() {

							@Override
							public void run() {
								holder.updateState(state);
							}
						});
					}
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			Logger.logException(ex);
		}
	}

	@Override
	protected void refreshItemByPackage(String packageName,
			final Integer state) {
		if (packageName != null) {
			try {
				List<ItemView> views = getItemViews();
				for (int i = 0; i < views.size(); i++) {
					ItemView view = views.get(i);
					if (view instanceof AppCardHolder) {
						final AppCardHolder holder = (AppCardHolder) view;
						AppInfo item = (AppInfo) holder.getData();
						// Matches by package name rather than id, so every card for the same
						// package is updated; a null package does nothing.
						if (packageName.equals(item.getPackageName())) {
							getActivity().runOnUi(new Runnable() {

								@Override
								public void run() {
									holder.updateState(state);
								}
							});
						}
					}
				}
			} catch (IndexOutOfBoundsException ex) {
				Logger.logException(ex);
			}
		}
	}

	@Override
	public void onInfoChanged(DownloadInfo info) {
		this.refreshById(info.getId());
	}

	@Override
	public void onIdsStateChanged(long[] ids, final int state, int reason) {
		// Skips the refresh only when notifications are enabled and the new state is 5. A single
		// id refreshes that card; any other length, including an empty array, refreshes the whole
		// list.
		if ((!SettingsManager.getInstance(getContext()).isNotifyEnabled()
				|| state != 5)) {
			if (ids.length == 1) {
				this.refreshById(ids[0]);
			} else {

				this.refreshList();
			}

		}

	}

	@Override
	public void onProgress(long mDownloadId, long mCurrentBytes, long mTotalBytes) {
		this.refreshById(mDownloadId);
	}

	@Override
	public void onIdsChanged(long[] ids) {
		refreshList();
	}
	//app refresh end


	@Override
	protected void bindAppView(int position, final AppCardHolder view,
			AppInfo item) {
		super.bindAppView(position, view, item);
		view.setRightInfo(item.getDownloadCount()+getActivity().loadString(R.string.downloadnums));
		view
		.getRootView().setBackgroundDrawable(getActivity().loadDrawable(R.drawable.bg_feature_list_top_item));		
	}

	@Override
	public void onPackageAdded(PackageInfo info, boolean isExternal) {
		refreshByPackage(info.packageName);
	}

	@Override
	public void onPackageRemoved(String packageName, boolean isExternal) {
		refreshByPackage(packageName);
	}

	@Override
	public void onStatus(int downloads, int installs, String pkg, boolean isExternal) {
		refreshList();
	}

	@Override
	public void onStatusCode(int visibility) {
	}

	@Override
	public void onDownloadComplete(long mDownloadId) {
		refreshById(mDownloadId);
	}

	@Override
	public void onDownloadUpdated(long id, boolean visible) {
		// Only updates whose visible flag is false trigger a refresh.
		if(!visible)
		{
			refreshById(id);
		}
	}

	@Override
	public void onPauseCleared(long downloadId) {
		refreshById(downloadId);
	}


	@Override
	protected boolean isRecommendEnabled() {
		return true;
	}

	@Override
	public void onPinnedHeaderTouch(final View view, int position, MotionEvent event) {
		// The pinned header is drawn rather than laid out as a live row, so touches are hit-tested
		// against its child views here and passed on as clicks.
		if(view != null)
		{
		View checkBox = view.findViewById(R.id.subjectnew_holder_footer_middle);
		if (checkBox != null) {
			if (ClickThrottle.isTouchInside(checkBox, event, false)) {
				checkBox.performClick();
			}
		}
		View PlusOne = view.findViewById(R.id.subjectnew_holder_header_approval);
		if (PlusOne != null) {
			if (ClickThrottle.isTouchInside(PlusOne, event, false)) {
				// When the approval view's tag is a footer holder, its plus-one marker is made
				// visible before the click is performed.
				Object Holder=PlusOne.getTag();
				if(Holder instanceof SubjectFooterHolder)
				{
					
					((SubjectFooterHolder)Holder).setPlusOneVisible(true);
				}
				PlusOne.performClick();
			}
		}
	}
}

	@Override
	public View getEndView(int position, View convertView, ViewGroup parent) {
		View view = super.getEndView(position, convertView, parent);
		// The extra background is only applied when hosted by SpecialSubDetailNewActivity; other
		// activities keep the base view as it is.
		if (getActivity() instanceof SpecialSubDetailNewActivity) {
				view.setBackgroundResource(R.drawable.bg_feature_list_top_normal);
		}
		return view;
	}

	
	@Override
	public View getLoadingView(int position, View convertView, ViewGroup parent) {
		View view = super.getLoadingView(position, convertView, parent);
		if (getActivity() instanceof SpecialSubDetailNewActivity) {
			view.setBackgroundResource(R.drawable.bg_feature_list_top_normal);
		}
		return view;
	}
	
	@Override
	public void onOpViewClick(AppItemViewHolder<?> item) {
		if (item instanceof AppCardHolder) {
			AppCardHolder holder = (AppCardHolder) item;
			// The card's data is cast to AppInfo and its id is used for every task call below.
			final AppInfo info = (AppInfo) holder.getData();
			final long mId = info.getId();
			int state = holder.getState();
			// The card's current state chooses the action: 0 downloads or opens the web page, 1
			// and 7 pause, 2 installs, 4 launches, 5 downloads again, 6 and 8 start the task, and
			// 9 calls isTaskInstalled. States 0, 5 and 8 also record a click id from
			// getClickReportId.
			switch (state) {
			case 0:
			{
				info.setPosition(item.getPosition());
				
				// Jump type 2 opens the web page with no click id and no download; any other jump
				// type records the id, starts the download and expands the recommendation.
				if(info.getJumpType()==2)
				{
					FeatureListAdapter.openWebPage(getActivity(), info);
				}
				else
				{
					OpPathLabels.appendId(getClickReportId(state));
					getTaskManager().downloadApp(getActivity(), info);
					expandRecommend(item, info, mId);
				}
			}
				break;

			case 1: {
				getTaskManager().pauseTaskById(mId);
				expandRecommend(item, info, mId);
				break;
			}
			case 2: {
				getTaskManager().installTask(mId,false, false);
				break;
			}

			case 4: {
				getActivity().launchApp(info.getPackageName(), info.getId());
				// For pay type 3, after launch a background task removes this app's download
				// record if the database still has one.
				if(info.getPayType() == 3)
				{
					TaskRunner.execute(new Runnable() {						
						@Override
						public void run() {
							// Runs off the UI thread, since it queries the download database.
							DownloadDatabase manager = DownloadDatabase.getInstance(getActivity());
							int taskCount = manager.countById(info.getId());
							if(taskCount!=0)
							{
								getTaskManager().getRecentDownloads();
								getTaskManager().removeTaskById(info.getId());	
							}	
						}
					});
				}
				break;

			}
			case 5:
				OpPathLabels.appendId(getClickReportId(state));
				info.setPosition(item.getPosition());
				getTaskManager().downloadApp(getActivity(), info);		
				expandRecommend(item, info, mId);
				break;
			case 6:
			{
				getTaskManager().startTaskById(getActivity(), mId);
				expandRecommend(item, info, mId);
				break;
			}
			case 7: {
				getTaskManager().pauseTaskById(mId);
				break;
			}
			case 8:
				OpPathLabels.appendId(getClickReportId(state));
				info.setPosition(item.getPosition());
				getTaskManager().startDownload(getActivity(), mId);
				expandRecommend(item, info, mId);
				break;
			case 9: {
				getTaskManager().isTaskInstalled(mId);
				break;
			}
			}
		}
	}

}
