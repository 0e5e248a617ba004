/*
 * Shows apps grouped into keyed sections, loading each page of sections through a
 * ProminentListRequest whose path is dataTag. Before a section is shown, its auto-installable
 * entries are removed, and a section left empty is skipped. Row taps open an app's details or web
 * page. Action-button taps pick a download-manager call from the holder's numeric state and append
 * report node ids to OpPathLabels first. Download state changes arrive through
 * refreshItemByPackage and refreshItemById, which scan the live item views and post the state and
 * summary updates through the activity.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

import java.util.List;

public class TabListAdapter extends SectionListAdapter<AppInfo, BaseItemList<AppInfo>, Void> {
    /**
     * setHasMore(true) lets the base class keep requesting pages through loadSectionCount.
     */
    public TabListAdapter(MarketBaseActivity context, List<BaseItemList<AppInfo>> items, ListView list, String dataTag) {
        super(context, items, list);
        setHasMore(true);
        this.dataTag = dataTag;
    }

    /**
     * This is the request path sent with each section page request.
     */
    private String dataTag;

    public TabListAdapter(MarketBaseActivity context, List<BaseItemList<AppInfo>> items, ListView list, String dataTag, BaseChannelView pageGroupView) {
        super(context, items, list, pageGroupView);
        setHasMore(true);
        this.dataTag = dataTag;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // No sections are loaded yet, so there is nothing to resolve the tap against.
        if (getSectionList().size() == 0) {
            return;
        }

        final AbsListView adapterView = getListView();
        final MarketBaseActivity context = getActivity();

        if (adapterView instanceof ListView) {
            // List positions count header views, so they are subtracted before getItem. For
            // example, with 2 headers a tap at 5 reads item 3.
            position -= ((ListView) adapterView).getHeaderViewsCount();
        }
        Object data = getItem(position);
        if (data instanceof AppInfo && context != null) {
            AppInfo appInfo = (AppInfo) data;
            appInfo.setPosition(position);
            if (appInfo.isAd()) {
                // 广告
                return;
            }

            // The path node and the click record are logged before navigation starts. App type 2
            // goes to a web page, and every other type opens the detail screen.
            OpPathLabels.appendNode(getDetailReportId());
            AdAnalyticsManager.getInstance().recordClicked(appInfo);
            if (appInfo.getAppType() == 2) {
                FeatureListAdapter.openWebPage(getActivity(), appInfo);
            } else {
                Intent intent = new Intent(context, AppDetailsActivity.class);
                intent.putExtra("EXTRA_DATA_TYPE", 1);
                intent.putExtra("EXTRA_DATA", appInfo);
                getActivity().startActivity(intent);
            }

        }
    }

    /**
     * These are updated by onScroll and stay -1 until the first scroll callback.
     */
    int firstVisible = -1;
    int visibleCount = -1;

    @Override
    protected boolean shouldSkipSection(BaseItemList<AppInfo> item) {
        // Delegates to filterAndCheckEmpty, which also removes entries from the section in place.
        return filterAndCheckEmpty(item);
    }

    @Override
    public SectionHeader<BaseItemList<AppInfo>> createHolder() {
        // Builds a hidden header over an empty list, styled the same way as getSectionHeaderView.
        DataItem item = new DataItem<>(getActivity(), new BaseItemList<>());
        item.setVisible(false);
        item.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_blue_normal));
        item.setMargins(getActivity().getDimenPixels(R.dimen.section_txt_title_margintop), getActivity().getDimenPixels(R.dimen.section_txt_title_marginbottom));
        item.setPrimaryTextColor(getActivity().resolveColor(R.color.white));
        return item;
    }

    @Override
    protected int loadSectionCount(List newData, int startAt, int count) {
        // Asks for count sections starting at startAt and has the results added to newData. The
        // request's return value is passed back as the count.
        ProminentListRequest prominentListRequest = new ProminentListRequest(getActivity());
        prominentListRequest.setPath(dataTag);
        prominentListRequest.setInput(startAt, count).setOutput(newData);
        return prominentListRequest.request();
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        return getSectionList().get(section).getKey();
    }

    @Override
    public int getSectionItemCount(int position) {
        // Returns 0 for a null list or an out-of-range index, such as -1 or a value equal to the
        // size.
        return getSectionList() != null && position > -1 && position < getSectionList().size() ? ((BaseItemList) getSectionList().get(position)).count() : 0;
    }

    @Override
    public Object getItemAt(int section, int position, int innerIndex) {
        // The section entry is picked by position and the item within it by innerIndex. A null
        // section list yields null.
        return getSectionList() != null ? ((BaseItemList) getSectionList().get(position)).getItemOrNull(innerIndex) : null;
    }

    @Override
    protected ItemView getSectionHeaderView(int position, int section, ItemView convertView) {
        DataItem<BaseItemList<AppInfo>> item;
        // Recycled headers are reused. Title and styling are reapplied every time because a
        // recycled header may carry another section's values.
        if (convertView instanceof DataItem) {
            item = (DataItem<BaseItemList<AppInfo>>) convertView;
        } else {
            item = new DataItem<BaseItemList<AppInfo>>(getActivity(), getSectionList().get(section));
        }
        item.setTitle(((BaseItemList) getSectionList().get(section)).getKey());
        item.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_blue_normal));
        item.setMargins(getActivity().getDimenPixels(R.dimen.section_txt_title_margintop), getActivity().getDimenPixels(R.dimen.section_txt_title_marginbottom));
        item.setPrimaryTextColor(getActivity().resolveColor(R.color.white));
        return item;
    }

    @Override
    protected ItemView createDefaultView(int position, int section, int innerIndex, ItemView convertView) {
        AppInfo app = null;
        AppAreaItem appItem = null;

        // Non-AppInfo data makes this return null. Otherwise a recycled AppAreaItem is rebound, or
        // a new one is made with this adapter as its state listener.
        Object data = getChildItem(position, section, innerIndex);

        if (data instanceof AppInfo) {
            app = (AppInfo) data;

            if (convertView instanceof AppAreaItem) {
                appItem = (AppAreaItem) convertView;
                appItem.bindAppInfo(app);
            } else {
                appItem = new AppAreaItem(getActivity(), this, app);
                appItem.setStateListener(this);
            }
            appItem.setPosition(position);
            bindAppInfo(position, appItem, app);
        }
        return appItem;
    }

    @Override
    protected ItemView createAppView(int position, int section, int innerIndex, ItemView convertView) {
        AppInfo app = null;
        AppAreaItem appItem = null;
        AppRecommendView rootView = null;

        Object data = getItemData(position, section, innerIndex);

        if (data instanceof AppInfo) {
            app = (AppInfo) data;

            // A recycled item rebinds the widget returned by createWidget. A new item builds an
            // AppRecommendView and fills it from the app's recommend info.
            if (convertView instanceof AppAreaItem) {
                appItem = (AppAreaItem) convertView;
                appItem.bindAppInfo(app);
                rootView = appItem.createWidget();
                rootView.setPosition(position);
                rootView.bindApp(app);
            } else {
                appItem = new AppAreaItem(getActivity(), this, app);
                appItem.setStateListener(this);
                rootView = new AppRecommendView(getActivity(), appItem, this, app);
                rootView.setPosition(position);
                rootView.setCallback(this);
                appItem.setWidget(rootView);
                rootView.populateItems(app.getRecommendInfo());
            }
            // The body is collapsed without animation, so a reused row does not keep an expanded
            // recommendation.
            appItem.collapseBodySilently(false);
            rootView.refreshIcons();
            bindAppView(position, appItem, app);

            final AppAreaItem rootItem = appItem;
            // The root view's height is stored into itemHeight 200 ms after binding, not at bind
            // time.
            getActivity().postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemHeight = rootItem.getRootView().getHeight();
                }
            }, 200);
        }

        return appItem;
    }

    @Override
    protected void bindAppView(int position, AppCardHolder holder, AppInfo app) {
        // Only AppAreaItem holders are bound. Any other holder is left as it is.
        if (holder instanceof AppAreaItem) {
            bindAppInfo(position, (AppAreaItem) holder, app);
        }
    }

    protected void bindAppInfo(int position, AppAreaItem item, AppInfo app) {
        item.updatePadding();
        item.setCenterContainerImage(item.hasIconUrl());
        item.setTitle(app.getTitle());
        item.setCenterInfo(AppManager.getUpdateText(getActivity(),
                app.getFileSize(), app.getId(),
                app.getPackageName(), app.getUpdateType()));
        item.setRightInfo(app.getDownloadCount() + getActivity().loadString(R.string.downloadnums));
        // The displayed state comes from the download manager's task for this app id, not from the
        // AppInfo.
        item.updateState(AppDownloadManager.getInstance(getActivity()).getTaskState(app.getId()));
        item.setBottomInfo(app.getDescription(), (Drawable) null);
        item.setBottomInfoColor(getActivity().loadColor(R.color.item_content));
    }

    @Override
    protected boolean isRecommendEnabled() {
        return false;
    }

    protected void bindSummary(int position, AppCardHolder item, AppInfo app) {
        CharSequence text = getAppSizeText(position, app);
        // Text ending with RichTxtView.doubleSpace gets the delta color. The surrounding
        // whitespace is trimmed before the text is shown.
        if (text.toString().endsWith(RichTxtView.doubleSpace)) {
            item.setCenterInfoColor(getActivity().loadColor(R.color.item_delta_text));
        } else {
            item.setCenterInfoColor(getActivity().loadColor(R.color.list_expand_down_recommend_item_appsize));
        }
        item.setCenterInfo(text.toString().trim());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The base class handles the scroll first. The visible range is recorded afterward.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    protected CharSequence getAppSizeText(int position, AppInfo app) {
        return AppManager.getUpdateSummary(getActivity(),
                app.getFileSize(), app.getId(),
                app.getPackageName());
    }

    @Override
    protected int getClickReportId(int itemType) {
        int nodeId = super.getClickReportId(itemType);

        // Item types 5, 0 and 8 get fixed report ids. Every other type keeps the id from the base
        // class. onOpViewClick asks for these same three types.
        switch (itemType) {
            case 5:
                nodeId = 0x1f00003;
                break;
            case 0:
                nodeId = 0x1f00002;
                break;
            case 8:
                nodeId = 0x1f00004;
                break;

            default:
                break;
        }

        return nodeId;
    }

    @Override
    protected int getDetailReportId() {
        // This is the node id that onItemClick appends before opening details or a web page.
        return 0x1f00001;
    }

    @Override
    public void onOpViewClick(AppItemViewHolder appCardHolder) {
        if (appCardHolder instanceof AppCardHolder) {
            int state;
            AppCardHolder holder = (AppCardHolder) appCardHolder;
            final AppInfo appInfo = (AppInfo) holder.getData();
            long taskId = appInfo.getId();
            // The switch on this numeric holder state picks the action. States not listed do
            // nothing.
            state = holder.getState();

            switch (state) {
                // State 0 opens a web page for app type 2. Other types report node 0, start a
                // download and expand recommendations.
                case 0:
                    appInfo.setPosition(appCardHolder.getPosition());
                    if (appInfo.getAppType() == 2) {
                        FeatureListAdapter.openWebPage(getActivity(), appInfo);
                    } else {
                        OpPathLabels.appendNode(getClickReportId(0));
                        getTaskManager().downloadApp(getActivity(), appInfo);
                        expandRecommend(appCardHolder, appInfo, taskId);
                    }
                    break;

                // States 1 and 7 both pause the task. Only state 1 also expands recommendations.
                case 1: {
                    getTaskManager().pauseTaskById(taskId);
                    expandRecommend(appCardHolder, appInfo, taskId);
                    break;
                }

                case 7: {
                    getTaskManager().pauseTaskById(taskId);
                    break;
                }

                case 2: {
                    getTaskManager().installAppInfo(appInfo, false, false);
                    break;
                }
                case 4: {
                    // The stat is posted every time. Only download state 3 triggers the background
                    // check that removes the task when the database holds rows for this id.
                    getActivity().postStat(appInfo.getPackageName(), appInfo.getId());
                    if (appInfo.getDownloadState() == 3) {
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                int count = DownloadDatabase.getInstance(getActivity()).countById(appInfo.getId());
                                if (count != 0) {
                                    AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                                    AppDownloadManager.getInstance(getActivity()).removeTaskById(appInfo.getId());
                                }
                            }
                        });
                    }
                    // Recent-game entries record the current time as their last play time.
                    if (appInfo instanceof RecentGameInfo) {
                        ((RecentGameInfo) appInfo).setLastPlayTime(System.currentTimeMillis());
                    }
                    break;
                }

                // States 5 and 8 report their own click ids. State 5 downloads the app, and state
                // 8 starts the task's download by id.
                case 5: {
                    OpPathLabels.appendNode(getClickReportId(5));
                    appInfo.setPosition(appCardHolder.getPosition());
                    getTaskManager().downloadApp(getActivity(), appInfo);
                    expandRecommend(appCardHolder, appInfo, taskId);
                    break;
                }

                case 9: {
                    getTaskManager().isTaskInstalled(taskId);
                    break;
                }

                case 8: {
                    OpPathLabels.appendNode(getClickReportId(8));
                    appInfo.setPosition(appCardHolder.getPosition());
                    getTaskManager().startDownload(getActivity(), taskId);
                    expandRecommend(appCardHolder, appInfo, taskId);
                    break;
                }

                case 6: {
                    // State 6 restarts the task by id and expands recommendations.
                    getTaskManager().startTaskById(getActivity(), taskId);
                    expandRecommend(appCardHolder, appInfo, taskId);
                    break;
                }

                default:
                    break;
            }
        }
    }

    @Override
    public void refreshList() {
        getActivity().notifyAdapter(this);
    }

    @Override
    protected void refreshItemByPackage(final String pkgName, final Integer state) {
        // A null package does nothing. The position handed to bindSummary is the index in the
        // item-view list.
        try {
            if (pkgName != null) {
                List<ItemView> items = getItemViews();
                for (int i = 0; i < items.size(); i++) {
                    ItemView item = items.get(i);
                    if (item instanceof AppCardHolder) {
                        final AppCardHolder holder = (AppCardHolder) item;
                        final AppInfo info = (AppInfo) holder.getData();
                        if (pkgName.equals(info.getPackageName())) {
                            final int position = i;
                            // The update is posted through the activity rather than applied during
                            // the scan. final copies let the Runnable capture the holder, info and
                            // position.
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.updateState(state);
                                    bindSummary(position, holder, info);
                                }
                            });
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.error(ex);
        }
    }

    @Override
    protected void refreshItemById(final long taskId, final Integer state) {
        try {
            List<ItemView> items = getItemViews();
            for (int i = 0; i < items.size(); i++) {
                ItemView item = items.get(i);
                if (item instanceof AppCardHolder) {
                    final AppCardHolder holder = (AppCardHolder) item;
                    final AppInfo info = (AppInfo) holder.getData();
                    if (taskId == info.getId()) {
                        final int position = i;
                        getActivity().post(new Runnable() {
                            @Override
                            public void run() {
                                holder.updateState(state);
                                bindSummary(position, holder, info);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            Logger.error(ex);
        }
    }

    /**
     * 删除分组中被过滤掉的条目，分组为空时返回 true
     */
    protected boolean filterAndCheckEmpty(BaseItemList<AppInfo> section) {
        // A null section returns false, so it is not skipped. A null or empty item list returns
        // true.
        if (section != null) {
            List<AppInfo> items = section.getItems();
            if (items != null && items.size() > 0) {
                // Iterating from the end lets remove(i) run without shifting entries that are
                // still to be visited.
                for (int i = items.size() - 1; i >= 0; i--) {
                    AppInfo info = items.get(i);
                    boolean rc = !FeatureListAdapter.isAutoInstallable(getContext(), info);
                    // rc is false exactly when isAutoInstallable returns true, so those entries
                    // are removed.
                    if (!rc) {
                        items.remove(i);
                    }
                }
                if (items.size() == 0)
                    return true;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getInnerViewType(int position, int section, int innerIndex) {
        // Returns the base view type unchanged.
        return super.getInnerViewType(position, section, innerIndex);
    }

    @Override
    protected int getSectionHeaderCount() {
        int count = super.getSectionHeaderCount();
        // Multiplying by 1 returns the base count unchanged.
        return count * (0x01);
    }

}
