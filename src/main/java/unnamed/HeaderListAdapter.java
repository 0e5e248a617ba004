/*
 * Base adapter that can put a header row in front of the normal list. While headerConfig reports
 * content, position 0 is the header, and the item, id, view-type, view, count and click methods
 * shift every other position down by one before delegating. setHeaderView supplies the view drawn
 * in that row. Banner lists are merged without duplicates, and shouldAbortBanner can place
 * trailing cards after the data items instead of using the normal banner layout. When
 * hasMoreFlagValue is true, paging uses pages of 20 with a preload distance of 5, and the loaded
 * count leaves out filtered apps.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HeaderListAdapter extends BaseListAdapter
{
    /**
     * Returned by getItem as the header row's item; created empty with room for three entries.
     */
    private List<HeaderItem> headerItems;
    /**
     * View drawn as the header row; set through setHeaderView and sized in getDataView.
     */
    private View headerView;
    /**
     * Decides through hasContent whether the header row exists, and supplies its height.
     */
    private FeatureListView headerConfig;

    public HeaderListAdapter(MarketBaseActivity activity, List<AppListResult> items, List<LaunchItemInfo> bannerList, ListView listView, FeatureListView config, BaseChannelView pageGroup, boolean autoMore, int emptyText, int emptyIcon, boolean recommend)
    {
        // The superclass takes these arguments in a different order: banner list, pageGroup, a
        // null, recommend, emptyIcon, autoMore, emptyText.
        super(activity, items, bannerList, listView, pageGroup, null, recommend, emptyIcon, autoMore, emptyText);
        headerItems = new ArrayList<>(3);
        headerView = null;
        headerConfig = config;
    }

    @Override
    protected CharSequence getItemSubtitle(int position, AppInfo info)
    {
        return AppManager.getUpdateText(getActivity(), info.getVersionName(), info.getApkSize(), info.getPackageName(), info.getVersionCode());
    }

    @Override
    protected boolean reachedTarget(int totalItemCount, int visiblePos)
    {
        // getListType is 0 here, so a negative banner index always counts as reached.
        // Otherwise the superclass decides.
        return getListType() <= getBannerIndex() ? super.reachedTarget(totalItemCount, visiblePos) : true;
    }

    @Override
    protected int getListType()
    {
        return 0;
    }

    @Override
    public int getPageSize()
    {
        int pageSize;
        // With the flag set a page is 20 items; otherwise the superclass size applies.
        if(hasMoreFlagValue())
            pageSize = 20;
        else
            pageSize = super.getPageSize();
        return pageSize;
    }

    @Override
    public int getPreloadCount()
    {
        int distance;
        // With the flag set, loading starts 5 rows before the end; otherwise the superclass
        // distance applies.
        if(hasMoreFlagValue())
            distance = 5;
        else
            distance = super.getPreloadCount();
        return distance;
    }

    @Override
    protected int getCurrentLoadedCount()
    {
        Logger.e((new StringBuilder()).append("loaded:").append(super.getCurrentLoadedCount()).append("==filter:").append(filteredAppCount).toString());
        // Without the flag, apps dropped by filtering are added back so the next page offset skips
        // past them; for example, 18 loaded and 2 filtered give 20.
        return hasMoreFlagValue() ? super.getCurrentLoadedCount() : super.getCurrentLoadedCount() + filteredAppCount;
    }

    @Override
    protected void onRefreshClick()
    {
        super.onRefreshClick();
    }

    @Override
    protected int getSourceId()
    {
        return 1114113;
    }

    @Override
    protected int getDefaultViewType(int position)
    {
        int viewType;
        // Positions 0, 5 and 8 get fixed constants; every other position gives 0.
        switch(position)
        {
        default:
            viewType = 0;
            break;

        case 0: // '\0'
            viewType = 1114114;
            break;

        case 5: // '\005'
            viewType = 1114115;
            break;

        case 8: // '\b'
            viewType = 1114116;
            break;
        }
        return viewType;
    }

    @Override
    public int getBannerPadding(int position, int viewType)
    {
        int statId;
        // View types 0 to 4 map to fixed constants; other types go to the superclass.
        switch(viewType)
        {
        default:
            statId = super.getBannerPadding(position, viewType);
            break;

        case 1: // '\001'
            statId = 1114124;
            break;

        case 2: // '\002'
            statId = 1114125;
            break;

        case 3: // '\003'
            statId = 1114126;
            break;

        case 4: // '\004'
            statId = 1114127;
            break;

        case 0: // '\0'
            statId = 1114123;
            break;
        }
        return statId;
    }

    @Override
    protected void applyItemsAndBanners(List<? extends Object> items, List<LaunchItemInfo> banners)
    {
        super.applyItemsAndBanners(items, banners);
    }

    public void setHeaderView(final View view)
    {
        // Checks whether the caller runs on the activity's thread. From any other thread, the
        // assignment and notifyDataSetChanged are posted to the main thread, because adapter
        // changes must reach the ListView on the UI thread.
        if(getActivity().getThreadId() == android.os.Process.myTid())
        {
            headerView = view;
            notifyDataSetChanged();
        } else
        {
            getActivity().runOnMainThread(new Runnable() {

                @Override
                public void run()
                {
                    headerView = view;
                    notifyDataSetChanged();
                }

            });
        }
    }

    @Override
    public Object getItem(int position)
    {
        Object obj;
        // With a header, position 0 returns the headerItems list and later positions are passed on
        // one lower; for example, position 3 reads superclass item 2.
        if(!headerConfig.hasContent())
            obj = super.getItem(position);
        else
        if(position == 0)
            obj = headerItems;
        else
            obj = super.getItem(position - 1);
        return obj;
    }

    @Override
    protected void addBannerItems(List<LaunchItemInfo> banners, int startIndex, boolean initFlag)
    {
        if(banners != null)
        {
            // An empty list adds nothing but still recomputes banner positions from startIndex; a
            // null list does nothing at all.
            if(banners.size() <= 0)
            {
                refreshBannerPositions(bannerItems, startIndex, false);
            } else
            {
                // CopyOnWriteArrayList lets readers iterate the banner list while new pages extend
                // it.
                if(bannerItems == null)
                    bannerItems = new CopyOnWriteArrayList<>();
                int size = bannerItems.size();
                for(LaunchItemInfo item : banners)
                {
                    // contains stops a banner that is already stored from being added again on a
                    // later page.
                    if(!bannerItems.contains(item))
                        bannerItems.add(item);
                }
                getAppManager().onTasksChanged(bannerItems);
                // Only new banners count. Example: 2 stored and 3 received, 1 of them already
                // stored, give size 4 and addedNum 2; with an extra count of 1, setSourceType gets
                // 3, but only outside the initial load, without fixed positions and at banner
                // index 0.
                int addedNum = bannerItems.size() - size;
                if(!initFlag && !isFixedPosition() && getBannerIndex() == 0)
                    setSourceType(addedNum + getExtraCount());
                refreshBannerPositions(bannerItems, startIndex, false);
            }
        }
    }

    @Override
    protected void refreshBannerPositions(List<LaunchItemInfo> itemInfos, int pos, boolean cardOver)
    {
        super.refreshBannerPositions(itemInfos, pos, cardOver);
    }

    @Override
    protected boolean shouldAbortBanner(List<LaunchItemInfo> itemInfos, int bannerIndex, int itemAddCnt)
    {
        boolean aborted = false;
        // A null list, or an index outside it, returns false and leaves the normal banner handling
        // in place.
        if(itemInfos != null && bannerIndex >= 0 && bannerIndex < itemInfos.size())
        {
            Logger.e((new StringBuilder()).append("isCardOver: ").append(hasMoreFlagValue()).append(", itemAddCnt: ").append(itemAddCnt).append(", pos: ").append(bannerIndex).toString());
            // Only when cards are over, cards exist, fewer than 4 items were added and the index
            // falls inside the cards. Those cards are then placed after dataItems and normal banner
            // handling is skipped.
            if(hasMoreFlagValue() && getExtraCount() > 0 && itemAddCnt < 4 && bannerIndex < getExtraCount())
            {
                List<LaunchItemInfo> cardList = itemInfos.subList(bannerIndex, getExtraCount());
                // Example: dataItems has 10 entries, cardCount is 3, bannerIndex is 1. The two cards
                // get positions 12 and 13.
                int pos = dataItems.size() + getExtraCount();
                for(LaunchItemInfo launchItemInfo : cardList)
                {
                    pos++;
                    launchItemInfo.setPosition(pos - cardList.size());
                }
                // The remaining positions are recomputed with cardOver true, starting from
                // itemAddCnt.
                super.refreshBannerPositions(itemInfos, itemAddCnt, true);
                aborted = true;
            }
        }
        return aborted;
    }

    @Override
    public long getItemId(int position)
    {
        long itemId;
        // With a header, row 0 has id 0. The row at getDataCount() minus one (when a header view
        // is set) uses its position as id; for example, a data count of 11 with a header view
        // gives row 10 id 10.
        if(!headerConfig.hasContent())
            itemId = super.getItemId(position);
        else
        if(position == 0)
            itemId = 0L;
        else
        if(position == getDataCount() - (headerView != null ? 1 : 0))
            itemId = position;
        else
            itemId = super.getItemId(position);
        return itemId;
    }

    @Override
    public boolean filterItem(AppListResult item, AppListResult newItem)
    {
        boolean result = super.filterItem(item, newItem);
        // A filtered non-banner item lowers the extra count by one; filtered banners leave it
        // unchanged.
        if(result && !AppListResult.isBannerItem(item))
            setExtraCount(getExtraCount() - 1);
        return result;
    }

    @Override
    public int getDataCount()
    {
        int count;
        if(!headerConfig.hasContent())
            count = super.getDataCount();
        else
            count = super.getDataCount() + 1;
        return count;
    }

    @Override
    protected int getExtraViewTypes()
    {
        // One more view type for the header row, which getDataViewType reports as 30.
        return super.getExtraViewTypes() + 1;
    }

    @Override
    protected int getDataViewType(int position)
    {
        int viewType;
        // The header row reports view type 30; other rows take the type of the superclass item one
        // position earlier.
        if(!headerConfig.hasContent())
            viewType = super.getDataViewType(position);
        else
        if(position == 0)
            viewType = 30;
        else
            viewType = super.getDataViewType(position - 1);
        return viewType;
    }

    @Override
    protected CharSequence getItemTitle(int position, AppInfo info)
    {
        return (new StringBuilder()).append(info.getDownloadCount()).append(getActivity().getResString(R.string.downloadnums)).toString();
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // When the header row exists, setHeaderView must have been called first, since headerView
        // is sized and returned here without a null check.
        if(!headerConfig.hasContent())
            view = super.getDataView(position, convertView, parent);
        else
        if(position == 0)
        {
            // The header gets the list's measured width, the configured header height and no
            // padding.
            int height = headerConfig.getHeaderHeight();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(getListView().getMeasuredWidth(), height);
            headerView.setLayoutParams(params);
            headerView.setPadding(0, 0, 0, 0);
            view = headerView;
        } else
        {
            view = super.getDataView(position, convertView, parent);
        }
        return view;
    }

    @Override
    protected int getMaxCount()
    {
        int count;
        // The header row counts toward the maximum as well.
        if(!headerConfig.hasContent())
            count = super.getMaxCount();
        else
            count = super.getMaxCount() + 1;
        return count;
    }

    @Override
    protected void applyItems(List<? extends Object> items)
    {
        super.applyItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // With a header, clicks on position 0 are ignored; every other click goes to the
        // superclass with its position unchanged.
        if(!headerConfig.hasContent())
            super.onItemClick(adapterView, view, position, id);
        else
        if(position != 0)
            super.onItemClick(adapterView, view, position, id);
    }
}
