/*
 * Lists banner-theme entries, each cast to NewBannerThemeInfo, and maps list positions onto two
 * sources. Theme-type 2 entries stand in for their launch item at that launch item's own position.
 * Theme-type 1 entries are gathered into bannerList as items pass through shouldSkipItem.
 * getRawItem resolves a position against both sources, and view-type, stats and subscribe handling
 * all go through it. applyItems empties bannerList before a new item set is applied, and
 * onRefreshClick raises reportPending so that only the next loadData request carries an extra path
 * segment.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NewBannerThemeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerThemeListAdapter extends FeatureListAdapter
{

    /**
     * Theme-type 1 entries collected by collectBanner, without duplicates; created lazily and
     * emptied by applyItems.
     */
    protected List<AppInfo> bannerList;
    /**
     * Set by onRefreshClick and cleared by the next loadData, so only one request after a refresh
     * gets the extra path suffix.
     */
    protected boolean reportPending;
    /**
     * Scratch count rebuilt on each getRawItem call: how many launch items sit before the
     * requested position.
     */
    int offset;
    /**
     * topicType from the constructor, sent as the fourth request input.
     */
    protected int subType;
    /**
     * npsChannelType from the constructor, sent as the third request input.
     */
    private int themeType;

    @Override
    protected boolean shouldSkipItem(AppInfo item)
    {
        // Banner collection happens as a side effect of the skip check; the skip decision itself
        // stays with the superclass.
        return collectBanner(item);
    }

    public BannerThemeListAdapter(MarketBaseActivity activity, List<? extends AppInfo> newBannerThemeInfoList, ListView listView, String selectedTabTitle, int topicType, int npsChannelType, BaseChannelView pageGroupView, BaseRequest customAppBannerListRequest)
    {
        // No banner list is passed up; banners here come from the items themselves through
        // collectBanner.
        super(activity, newBannerThemeInfoList, null, listView, pageGroupView, customAppBannerListRequest);
        reportPending = false;
        offset = 0;
        subType = topicType;
        themeType = npsChannelType;
    }

    @Override
    protected boolean hasBanners()
    {
        return true;
    }

    @Override
    protected CharSequence getItemTitle(int position, AppInfo appInfo)
    {
        return AppManager.getUpdateText(getActivity(), appInfo.getVersionName(), appInfo.getApkSize(), appInfo.getPackageName(), appInfo.getVersionCode());
    }

    @Override
    protected CharSequence getItemDescription(int position, AppInfo appInfo)
    {
        return (new StringBuilder()).append(appInfo.getDownloadCount()).append(getActivity().getResString(R.string.downloadnums)).toString();
    }

    @Override
    protected void applyItems(List<? extends AppInfo> items)
    {
        // Cleared before delegating so banners from the previous item set are not mixed with the
        // new ones.
        if(bannerList == null)
            bannerList = new ArrayList<>();
        else
            bannerList.clear();
        super.applyItems(items);
    }

    @Override
    protected BaseRequest loadData(List<AppInfo> items, List<LaunchItemInfo> banners, int start, int itemCount)
    {
        CustomAppBannerListRequest request = new CustomAppBannerListRequest(getActivity());
        // Inputs in order: start, itemCount, themeType, subType and the fixed value 2.
        request.setInput(Integer.valueOf(start), Integer.valueOf(itemCount), Integer.valueOf(themeType), Integer.valueOf(subType), Integer.valueOf(2));
        request.setOutput(items, null);
        // Only the first load after onRefreshClick appends the suffix; clearing the flag makes
        // later paging requests use the plain path.
        if(reportPending)
        {
            request.setPath((new StringBuilder()).append(OpPathLabels.getPath()).append(",57016326").toString());
            reportPending = false;
        } else
        {
            request.setPath(OpPathLabels.getPath());
        }
        return request;
    }

    @Override
    public boolean isSameItem(AppInfo item1, AppInfo item2)
    {
        // A theme-type 2 entry never counts as the same item as anything, and a null on either
        // side gives false; other entries match by package name.
        if(item1 == null || ((NewBannerThemeInfo)item1).getThemeType() == 2 || item2 == null || ((NewBannerThemeInfo)item2).getThemeType() == 2)
            return false;
        return item1.getPackageName().equals(item2.getPackageName());
    }

    protected boolean collectBanner(AppInfo item)
    {
        // Lazy creation covers calls that arrive before applyItems has created the list.
        if(bannerList == null)
            bannerList = new ArrayList<>();
        NewBannerThemeInfo banner = (NewBannerThemeInfo)item;
        // Only theme-type 1 entries are kept as banners; contains stops the same banner from being
        // added twice when an item is checked again.
        if(banner.getThemeType() == 1 && !bannerList.contains(banner))
            bannerList.add(banner);
        return super.shouldSkipItem(item);
    }

    @Override
    public Object getRawItem(int position)
    {
        List<AppInfo> itemList = getItems();
        Object obj;
        // A position at or past the item count, or a missing item list, resolves to null.
        if(itemList != null && itemList.size() > position)
        {
            offset = 0;
            // Each theme-type 2 entry owns the position stored in its launch item, and a hit
            // returns that launch item at once. Example: launch items at positions 0 and 3 with
            // position 5 raise offset to 2, so the lookup below reads bannerList index 3 when
            // bannerList holds more than three entries.
            for(int i = 0; i < itemList.size(); i++)
            {
                NewBannerThemeInfo item = (NewBannerThemeInfo)itemList.get(i);
                if(item.getThemeType() == 2)
                {
                    if(position == item.getLaunchItem().getPosition())
                        return item.getLaunchItem();
                    if(position > item.getLaunchItem().getPosition() && position != offset)
                        offset++;
                }
            }
            // The position minus the launch items before it indexes bannerList; when that falls
            // outside bannerList, the entry at the position supplies its launch item instead.
            if(position - offset >= 0 && position - offset < bannerList.size() || position >= itemList.size())
                obj = bannerList.get(position - offset);
            else
                obj = ((NewBannerThemeInfo)itemList.get(position)).getLaunchItem();
        } else
        {
            obj = null;
        }
        return obj;
    }

    @Override
    public void onSubscribeResult(SubscribeItemView.SubscribeResult result)
    {
        if(result != null)
        {
            // The superclass handler runs only when banner items exist; the cache update and the
            // scan below run in either case.
            if(bannerItems != null)
                super.onSubscribeResult(result);
            PrefsCache.getInstance(getActivity()).addBannerSubscribe(result);
            // Positions are resolved through getRawItem so that both subscribe rows and
            // reservation groups are found. The first entry whose id matches is marked done (state
            // 2, done text, count from the result), the adapter is refreshed and the scan stops.
            for(int i = 0; i < getItems().size(); i++)
            {
                Object item = getRawItem(i);
                if(item instanceof SubscribeListItem)
                {
                    SubscribeListItem subscribeItem = (SubscribeListItem)item;
                    if(result.getSubscribeId() == subscribeItem.getId())
                    {
                        subscribeItem.setSubscribeState(2);
                        subscribeItem.setSubscribeText(getActivity().getResString(R.string.subscribe_done));
                        subscribeItem.setSubscribeCount(result.getDoneNumber());
                        getActivity().notifyAdapter(this);
                        return ;
                    }
                } else if(item instanceof ReservationGroupItem)
                {
                    ReservationGroupItem groupItem = (ReservationGroupItem)item;
                    if(groupItem.getReservations() != null)
                    {
                        Iterator<ReservationItemInfo> iterator = groupItem.getReservations().iterator();
                        while(iterator.hasNext())
                        {
                            ReservationItemInfo reservationItemInfo = iterator.next();
                            if(result.getSubscribeId() == reservationItemInfo.getId())
                            {
                                reservationItemInfo.setSubscribeState(2);
                                reservationItemInfo.setSubscribeText(getActivity().getResString(R.string.subscribe_done));
                                reservationItemInfo.setSubscribeCount(result.getDoneNumber());
                                getActivity().notifyAdapter(this);
                                return ;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getAppViewType(int position, int headerCount)
    {
        // Header rows are subtracted first, so the lookup uses the adapter's own item positions.
        Object obj = getRawItem(position - headerCount);
        int viewType;
        if(obj instanceof NewBannerThemeInfo)
        {
            NewBannerThemeInfo newBannerThemeInfo = (NewBannerThemeInfo)obj;
            // A theme-type 2 entry takes the banner view type of its launch item. Other entries
            // map style 3 and 4 straight to view types 3 and 4, and any other style falls back to
            // the default banner type.
            if(newBannerThemeInfo.getThemeType() == 2)
            {
                viewType = getBannerViewType(newBannerThemeInfo.getLaunchItem());
            } else
            {
                switch(newBannerThemeInfo.getStyle())
                {
                case 3: // '\003'
                    viewType = 3;
                    break;

                case 4: // '\004'
                    viewType = 4;
                    break;

                default:
                    viewType = getBannerViewType((LaunchItemInfo)null);
                    break;
                }
            }
        } else if(obj instanceof LaunchItemInfo)
        {
            viewType = getBannerViewType((LaunchItemInfo)obj);
        } else
        {
            viewType = getBannerViewType((LaunchItemInfo)null);
        }
        return viewType;
    }

    @Override
    protected void onRefreshClick()
    {
        // Set before delegating so the request issued by the refresh carries the suffix.
        reportPending = true;
        super.onRefreshClick();
    }

    @Override
    public int getItemStats(int position, int viewType)
    {
        int statId;
        // View types 0 to 4 each map to a fixed constant; anything else is left to the superclass.
        switch(viewType)
        {
        case 0: // '\0'
            statId = 57016327;
            break;

        case 1: // '\001'
            statId = 57016328;
            break;

        case 2: // '\002'
            statId = 57016329;
            break;

        case 3: // '\003'
            statId = 57016330;
            break;

        case 4: // '\004'
            statId = 57016331;
            break;

        default:
            statId = super.getItemStats(position, viewType);
            break;
        }
        return statId;
    }

    @Override
    protected int getClickSourceId()
    {
        return 57016322;
    }

    @Override
    protected int getExtraViewType(int position)
    {
        int viewType;
        // Only positions 0, 2, 5 and 8 get a constant; all other positions give 0.
        switch(position)
        {
        default:
            viewType = 0;
            break;

        case 0: // '\0'
            viewType = 57016323;
            break;

        case 2: // '\002'
            viewType = 57016332;
            break;

        case 5: // '\005'
            viewType = 57016324;
            break;

        case 8: // '\b'
            viewType = 57016325;
            break;
        }
        return viewType;
    }
}
