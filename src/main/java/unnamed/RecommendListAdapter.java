/*
 * Pages through recommended apps with DownloadRecommendRequest2. Request offsets come from
 * pageIndex, which starts at 1 and grows with each loadData. Each request also fills pendingCount,
 * and loadPage then turns load-more off when that count falls below one page. onPackageAdded drops
 * a just-installed app from the download manager's update list and shows that list. listType picks
 * between two sets of constants for the click source and extra view types.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RecommendListAdapter extends FeatureListAdapter
        implements AppItemViewHolder.OnItemClickListener
{

    /**
     * 0 or 1 select a constant set, and any other value makes those methods return 0; it stays 0
     * until setListType is called.
     */
    private int listType;
    /**
     * Filled by each request; read by loadPage to decide whether more pages exist.
     */
    private AtomicInteger pendingCount;
    /**
     * Page multiplier for the next request offset; starts at 1.
     */
    private int pageIndex;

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

    public RecommendListAdapter(MarketBaseActivity activity, List<? extends AppInfo> items, ListView listView)
    {
        super(activity, items, listView);
        pendingCount = new AtomicInteger();
        pageIndex = 1;
        // Load-more starts enabled; loadPage turns it off once a short count comes back.
        setLoadMoreEnabled(true);
        setCanLoadMore(true);
    }

    public void setListType(int listType)
    {
        this.listType = listType;
    }

    @Override
    protected BaseRequest loadData(List<AppInfo> itemInfos, List<LaunchItemInfo> bannerInfos, int startIndex, int pageSize)
    {
        DownloadRecommendRequest2 request = new DownloadRecommendRequest2(getContext());
        // The offset ignores startIndex: with a page size of 20, the first call asks from 20 and
        // the next from 40.
        request.setInput(Integer.valueOf(getPageSize() * pageIndex), Integer.valueOf(pageSize));
        request.setOutput(itemInfos, pendingCount);
        pageIndex = pageIndex + 1;
        return request;
    }

    @Override
    protected int loadPage(int startIndex, int pageSize)
    {
        int pageCount = super.loadPage(startIndex, pageSize);
        // Example: a count of 12 against a page size of 20 stops further loading; 20 or more keeps
        // it on.
        if(pendingCount.get() < getPageSize()){
            setLoadMoreEnabled(false);
            setCanLoadMore(false);
        }else{
            setLoadMoreEnabled(true);
            setCanLoadMore(true);
        }
        return pageCount;
    }

    @Override
    public void onPackageAdded(PackageInfo pkgInfo, boolean onLaunch)
    {
        List data = AppDownloadManager.getInstance(getActivity()).getUpdateList();
        // Entries that match both the package name and the version code of the installed package
        // are removed; i-- keeps the element shifted into slot i from being skipped.
        for(int i = 0; i < data.size(); i++)
        {
            AppInfo info = (AppInfo)data.get(i);
            if(!info.getPackageName().equals(pkgInfo.packageName) || pkgInfo.versionCode != info.getVersionCode())
                continue;
            Logger.log((new StringBuilder()).append("remove recommend info = ").append(((AppInfo)data.remove(i)).getAppName()).toString());
            i--;
        }

        // The list shown afterwards is the whole remaining update list, not the previous items.
        setItems(data);
    }

    @Override
    public boolean isRecommendEnabled()
    {
        return false;
    }

    @Override
    protected int getClickSourceId()
    {
        int sourceType=0;
        // listType 0 and 1 each give their own constant; other values give 0.
        if(listType == 0) {
            sourceType = 19988483;
        }else if(listType == 1){
            sourceType = 20054018;
        }
        return sourceType;
    }

    @Override
    protected int getExtraViewType(int position)
    {
        int type = 0;
        // Positions 0 and 5 give a constant chosen by listType; other positions, or an unknown
        // listType, give 0.
        switch(position)
        {
            case 0:
                if(listType == 0) {
                    type = 19988484;
                }else if(listType == 1) {
                    type = 20054019;
                }
                break;

            case 5: // '\005'
                if(listType == 0) {
                    type = 19988485;
                }else if(listType == 1){
                    type = 20054020;
                }
                break;

            default:
                type = 0;
                break;
        }
        return type;
    }
}
