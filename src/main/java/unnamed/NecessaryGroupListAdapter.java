/*
 * Shows groups of recommended apps as sections, with each group's app list providing the rows
 * under a header. Before a group is shown, shouldSkipSection removes apps that are in the filter
 * set and pass the version check, or that FeatureListAdapter.isAutoInstallable accepts, and skips
 * the group once none remain. loadSectionCount sends a NecessarySoftRequest that fills the section
 * list. retryLoad raises refreshPending so that only the next request carries an extra path
 * suffix. Rows are AppCardHolder views, reused when a recycled holder fits, and bindAppItem fills
 * them.
 */
package unnamed;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;
import java.util.Set;

public class NecessaryGroupListAdapter extends SectionListAdapter
{

    /**
     * Set by retryLoad and cleared by the next loadSectionCount.
     */
    private boolean refreshPending;
    /**
     * Last values seen in onScroll; -1 until the first scroll event.
     */
    int firstVisibleItem;
    int visibleItemCount;
    /**
     * Base request path from the constructor.
     */
    private String statPath;

    @Override
    protected boolean shouldSkipSection(Countable item)
    {
        // The cast is unchecked, so every section passed here must be a NecessaryGroupInfo.
        return filterInstalledApps((NecessaryGroupInfo)item);
    }

    public NecessaryGroupListAdapter(MarketBaseActivity activity, List<NecessaryGroupInfo> necessaryGroupList, ListView listView, Set<String> filters, String path)
    {
        super(activity, necessaryGroupList, listView, filters, true);
        refreshPending = false;
        firstVisibleItem = -1;
        visibleItemCount = -1;
        statPath = path;
    }

    // Drops apps that are filtered and already installed, or that the feature list skips;
    // true when the group is empty afterwards
    protected boolean filterInstalledApps(NecessaryGroupInfo groupInfo)
    {
        // A null group is not skipped; a group with a missing or empty app list is.
        if(groupInfo != null)
        {
            List<AppInfo> appInfoList = groupInfo.getAppList();
            if(appInfoList == null || appInfoList.size() <= 0)
                return true;
            Set<String> setFilter = getFilters();
            // Walking backwards lets remove(i) run without shifting entries not yet visited; the
            // group's own list is edited in place.
            for(int i = appInfoList.size() - 1; i >= 0; i--)
            {
                AppInfo appInfo = appInfoList.get(i);
                // An app is dropped when its package is in the filter set and the version check
                // passes, or when it is auto-installable.
                if(setFilter != null && setFilter.contains(appInfo.getPackageName())
                        && AppManager.getInstance((Context)getActivity()).isVersionCheck(appInfo.getPackageName(), appInfo.getVersionCode(), true, false))
                    appInfoList.remove(i);
                else if(FeatureListAdapter.isAutoInstallable(getContext(), appInfo))
                    appInfoList.remove(i);
            }
            if(appInfoList.size() == 0)
                return true;
        }
        return false;
    }

    @Override
    protected int loadSectionCount(List section, int start, int itemCount)
    {
        NecessarySoftRequest request = new NecessarySoftRequest(getActivity());
        // Only the first request after retryLoad gets the suffix; the flag is cleared so later
        // pages use statPath alone.
        if(refreshPending)
        {
            request.setPath((new StringBuilder()).append(statPath).append(",1245189").toString());
            refreshPending = false;
        } else
        {
            request.setPath(statPath);
        }
        // The request writes groups into the section list using the filter set, and the value from
        // send is returned as the count.
        return request.setInput(Integer.valueOf(start), Integer.valueOf(itemCount)).setOutput(section, getFilters()).send();
    }

    @Override
    protected CharSequence getSectionTitle(int section)
    {
        CharSequence result;
        // An out-of-range section gives an empty title; a section that is not a NecessaryGroupInfo
        // gives null.
        if(section < 0 || section >= getSections().length)
        {
            result = "";
        } else
        {
            Object obj = getSections()[section];
            if(obj instanceof NecessaryGroupInfo)
                result = ((NecessaryGroupInfo)obj).getTitle();
            else
                result = null;
        }
        return result;
    }

    @Override
    public SectionHeader<NecessaryGroupInfo> createHolder()
    {
        DataItem dataItem = new DataItem(getActivity(), null);
        dataItem.setCountVisible(false);
        dataItem.setPrimaryBackground(getActivity().getResDrawable(R.drawable.bubble_blue_normal));
        return dataItem;
    }

    @Override
    protected int getSectionItemCount(int section)
    {
        List<NecessaryGroupInfo> sections = this.sections;
        int itemCount;
        // Missing sections or groups count as zero rows; otherwise the row count is the size of
        // the group's app list.
        if(sections == null || section < 0 || section >= sections.size() || sections.get(section) == null)
            itemCount = 0;
        else
            itemCount = sections.get(section).getAppList().size();
        return itemCount;
    }

    @Override
    public Object getItemAt(int item, int section, int child)
    {
        List<NecessaryGroupInfo> sections = this.sections;
        Object obj;
        if(sections != null && section >= 0 && section < sections.size())
        {
            List appInfoList = sections.get(section).getAppList();
            // A child past the end of the app list is resolved through findItemAt for the section;
            // a negative child or a missing list gives null.
            if(appInfoList == null || child < 0)
                obj = null;
            else if(child < appInfoList.size())
                obj = appInfoList.get(child);
            else
                obj = findItemAt(section);
        } else
        {
            obj = null;
        }
        return obj;
    }

    @Override
    protected ItemView getSectionHeaderView(int item, int section, ItemView holder)
    {
        DataItem result;
        // A recycled SectionHeader is cast to DataItem and reused; otherwise a new DataItem is
        // made. Title and background are set in both cases.
        if(holder instanceof SectionHeader)
            result = (DataItem)holder;
        else
            result = new DataItem(getActivity(), null);
        result.setTitle(getSectionTitle(section));
        result.setPrimaryBackground(getActivity().getResDrawable(R.drawable.bubble_blue_normal));
        return result;
    }

    @Override
    protected ItemView createDefaultView(int item, int section, int child, ItemView holder)
    {
        Object obj = getChildItem(item, section, child);
        AppCardHolder downloadItem;
        // A row whose item is not an AppInfo gets no view.
        if(!(obj instanceof AppInfo))
        {
            downloadItem = null;
        } else
        {
            AppInfo appInfo = (AppInfo)obj;
            // A recycled AppCardHolder is rebound to the new app. A new one gets the app through
            // its constructor. Both then get position, background and text.
            if(holder instanceof AppCardHolder)
            {
                downloadItem = (AppCardHolder)holder;
                downloadItem.bindAppInfo(appInfo);
            } else
            {
                downloadItem = new AppCardHolder(getActivity(), this, appInfo);
            }
            downloadItem.setPosition(item);
            downloadItem.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getResDrawable(R.drawable.bg_list_item)));
            bindAppItem(item, downloadItem, appInfo);
        }
        return downloadItem;
    }

    private void bindAppItem(int item, AppCardHolder holder, AppInfo info)
    {
        // Title is the app name, centre text the update text, right text the download count with
        // its label, and bottom text the brief in the item content colour.
        holder.setTitle(info.getAppName());
        holder.setCenterInfo(AppManager.getUpdateText(getActivity(), info.getVersionName(), info.getApkSize(), info.getPackageName(), info.getVersionCode()));
        String s = (new StringBuilder()).append(info.getDownloadCount()).append(getActivity().getResString(R.string.downloadnums)).toString();
        holder.setRightInfo(s);
        holder.setBottomInfo(info.getBrief(), null);
        holder.setBottomInfoColor(getActivity().getResColor(R.color.item_content));
        holder.setCenterContainerImage(holder.hasIconUrl());
        // The adapter itself receives the holder's state events.
        holder.setStateListener((AppItemViewHolder.OnItemClickListener)this);
    }

    @Override
    protected void bindAppView(int item, AppCardHolder holder, AppInfo appInfo)
    {
        bindAppItem(item, holder, appInfo);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem1, int visibleItemCount1, int totalItemCount)
    {
        super.onScroll(absListView, firstVisibleItem1, visibleItemCount1, totalItemCount);
        // Stored only after the superclass has handled the scroll.
        firstVisibleItem = firstVisibleItem1;
        visibleItemCount = visibleItemCount1;
    }

    @Override
    protected boolean isRecommendEnabled()
    {
        return true;
    }

    @Override
    protected void retryLoad()
    {
        // The flag is set before retrying so that the repeated request carries the suffix.
        refreshPending = true;
        super.retryLoad();
    }

    @Override
    protected int getDetailReportId()
    {
        return 1245185;
    }

    @Override
    protected int getClickReportId(int groupPosition)
    {
        int reportId;
        // Group positions 0, 5 and 8 map to fixed constants; others give 0.
        switch(groupPosition)
        {
        default:
            reportId = 0;
            break;

        case 0: // '\0'
            reportId = 1245186;
            break;

        case 5: // '\005'
            reportId = 1245187;
            break;

        case 8: // '\b'
            reportId = 1245188;
            break;
        }
        return reportId;
    }
}
