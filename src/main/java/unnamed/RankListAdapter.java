/*
 * Serves a paged app ranking for one rank type, optionally with a header row that shows the first
 * apps as a horizontal grid. A per-tab preference read in the constructor sets layoutType. With 1,
 * row 0 is a LinearLayout built by hasNoBannerAbove, and later rows map to data shifted past the
 * apps shown in it. With 0, rows map straight to data. Grid views and layouts sit in
 * caller-supplied SparseArrays keyed by rank type. Page requests come from buildRankRequest, which
 * adds a rank-specific path id only on the first load after a refresh click.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 区域名称: 应用排行
 * <p>
 * 功能描述: 提供应用排行页面展现所需要的内容
 */
public class RankListAdapter extends FeatureListAdapter {

    /**
     * Its getTabId keys the layout preference and is sent with every rank request.
     */
    private DynamicTabInfo rankParams;
    /**
     * Header grid item views per rank type, reused on each rebuild. The map is shared with the
     * caller and refilled here.
     */
    private SparseArray<ArrayList<RankItemView>> itemsByType = null;
    /**
     * Header row layout per rank type. hasNoBannerAbove replaces it with a fresh LinearLayout on
     * every rebuild.
     */
    private SparseArray<LinearLayout> alsoDownloadLayouts = null;
    /**
     * Set by onRefreshClick and cleared by buildRankRequest after one request.
     */
    protected boolean refreshPending = false;
    /**
     * 1 means a header grid row, 0 a plain list. The default is overwritten from preferences in
     * the constructor.
     */
    private int layoutType = 1;
    /**
     * Number of leading apps moved into the header grid. It is at most 3 and at most the item
     * count, and 0 without a header.
     */
    private int visibleCount = 3;
    /**
     * Keys both SparseArrays and selects the click, state and path ids.
     */
    protected int rankType;
    /**
     * Loaded lazily in bindAppItem and shared by every row.
     */
    private Drawable integralIcon;

    public RankListAdapter(MarketBaseActivity activity, List<? extends AppInfo> data,
            List<LaunchItemInfo> extras, ListView listView, DynamicTabInfo rankInfo,
            SparseArray<ArrayList<RankItemView>> allItems,
            SparseArray<LinearLayout> alsoDownLayouts, int rankType,
            BaseRequest request) {
        super(activity, data, extras, listView, null, request);
        this.rankParams = rankInfo;
        this.rankType = rankType;
        itemsByType = allItems;
        alsoDownloadLayouts = alsoDownLayouts;
        // Must run before the layoutType test below. visibleCount must also be capped before
        // hasNoBannerAbove reads it. With 2 items, visibleCount becomes min(3, 2) = 2.
        isFirstItemSpecial();
        if (layoutType == 1) {
            visibleCount = Math.min(visibleCount, getItems().size());
            hasNoBannerAbove(rankType);
        } else {
            visibleCount = 0;
        }
        Logger.e("data item count " + getItems().size());
    }

    @Override
    public void setLoadedCount(int count) {
        super.setLoadedCount(count);
    }

    /**
     * Stores in layoutType the preference value for this tab's id, so rankParams must already be
     * set.
     */
    public void isFirstItemSpecial() {
        layoutType = AppPreferenceStore.getInstance(getActivity())
                .getSparseValue(rankParams.getTabId());
    }

    public void setRankParams(DynamicTabInfo rankInfo) {
        this.rankParams = rankInfo;
    }

    public int getRankStyle() {
        // The switches in getClickSourceId, getExtraViewType and buildRankRequest therefore enter
        // at their style-1 case.
        return 1;
    }

    @Override
    protected void onRefreshClick() {
        // Set before the superclass handler runs, so the next request built by buildRankRequest
        // carries the refresh path id.
        refreshPending = true;
        super.onRefreshClick();
    }

    @Override
    protected CharSequence getItemCenterInfo(int position, AppInfo info) {
        // Centre text comes from AppManager's update summary, built from old and new version
        // names, full size and patch size.
        return AppManager.getUpdateSummaryDetail(getActivity(),
                info.getOldVersionName(), info.getVersionName(), info.getSize(),
                info.getPatchSize());
    }

    @Override
    protected CharSequence getItemDescription(int position, AppInfo data) {
        // The download count followed by the downloadnums string resource.
        return data.getDownloadCount() + getActivity().getResString(R.string.downloadnums);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The header grid is rebuilt after each data change so it shows the current leading apps.
        if (layoutType == 1) {
            hasNoBannerAbove(rankType);
        }
    }

    @Override
    public Object getItem(int position) {
        // In header layout, row 0 returns the whole list and row n returns data item n - 1 +
        // visibleCount. With visibleCount 3, row 1 is item 3 and row 2 is item 4.
        if (layoutType == 0) {
            return super.getItem(position);
        } else {
            if (position == 0) {
                return getItems();
            } else {
                position = position - 1 + visibleCount;
                return super.getItem(position);
            }
        }
    }

    @Override
    public int getDataCount() {
        // With a header, one row is added and the apps shown in the grid are removed: 10 items
        // with visibleCount 3 give 11 - 3 = 8 rows.
        if (layoutType == 0)
            return super.getDataCount();
        final int total = super.getDataCount() + 1;
        return total - visibleCount;
    }

    @Override
    protected int getExtraViewTypes() {
        // One more view type for the header row, which getDataViewType reports as 33.
        return super.getExtraViewTypes() + 1;
    }

    @Override
    protected int getDataViewType(int position) {
        // Positions are shifted exactly as in getItem, so a row's type matches the item it shows.
        if (layoutType == 0) {
            return super.getDataViewType(position);
        } else {
            if (position == 0) {
                return 33;
            }
            position = position - 1 + visibleCount;
            return super.getDataViewType(position);
        }
    }

    @Override
    protected int getClickSourceId() {
        // An unmatched rank type falls through to the next style's ids
        switch (getRankStyle()) {
        case 1:
            switch (rankType) {
            case 0:
                return 42270721;
            case 1:
                return 42336257;
            case 2:
                return 42401793;
            case 3:
                return 42467329;
            default:
                break;
            }
        case 3:
            switch (rankType) {
            case 0:
                return 5050369;
            case 1:
                return 5054465;
            case 2:
                return 5058561;
            case 3:
                return 5062657;
            default:
                break;
            }
        case 2:
            switch (rankType) {
            case 0:
                return 5115905;
            case 1:
                return 5120001;
            case 2:
                return 5124097;
            case 3:
                return 5128193;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return 0;
    }

    @Override
    protected int getExtraViewType(int position) {
        // An unmatched rank type or position falls through to the next style's ids
        switch (getRankStyle()) {
        case 1:
            switch (rankType) {
            case 0:
                switch (position) {
                case 0:
                    return 42270722;
                case 5:
                    return 42270723;
                case 8:
                    return 42270724;
                default:
                    break;
                }
                break;
            case 1:
                switch (position) {
                case 0:
                    return 42336258;
                case 5:
                    return 42336259;
                case 8:
                    return 42336260;
                default:
                    break;
                }
                break;
            case 2:
                switch (position) {
                case 0:
                    return 42401794;
                case 5:
                    return 42401795;
                case 8:
                    return 42401796;
                default:
                    break;
                }
                break;
            case 3:
                switch (position) {
                case 0:
                    return 42467330;
                case 5:
                    return 42467331;
                case 8:
                    return 42467332;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        case 3:
            switch (rankType) {
            case 0:
                switch (position) {
                case 0:
                    return 5050370;
                case 5:
                    return 5050371;
                case 8:
                    return 5050372;
                default:
                    break;
                }
                break;
            case 1:
                switch (position) {
                case 0:
                    return 5054466;
                case 5:
                    return 5054467;
                case 8:
                    return 5054468;
                default:
                    break;
                }
                break;
            case 2:
                switch (position) {
                case 0:
                    return 5058562;
                case 5:
                    return 5058563;
                case 8:
                    return 5058564;
                default:
                    break;
                }
                break;
            case 3:
                switch (position) {
                case 0:
                    return 5062658;
                case 5:
                    return 5062659;
                case 8:
                    return 5062660;
                default:
                    break;
                }
                break;
            default:
                break;
            }
        case 2:
            switch (rankType) {
            case 0:
                switch (position) {
                case 0:
                    return 5115906;
                case 5:
                    return 5115907;
                case 8:
                    return 5115908;
                default:
                    return 0;
                }
            case 1:
                switch (position) {
                case 0:
                    return 5120002;
                case 5:
                    return 5120003;
                case 8:
                    return 5120004;
                default:
                    return 0;
                }
            case 2:
                switch (position) {
                case 0:
                    return 5124098;
                case 5:
                    return 5124099;
                case 8:
                    return 5124100;
                default:
                    return 0;
                }
            case 3:
                switch (position) {
                case 0:
                    return 5128194;
                case 5:
                    return 5128195;
                case 8:
                    return 5128196;
                default:
                    return 0;
                }
            default:
                break;
            }
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Builds but does not send the request. On the load after a refresh click, the path gets a
     * comma and a rank-specific id, for example ",42401797" for style 1 and rankType 2. Otherwise
     * the plain path is used. The returned parser carries nextPosition, requestSize and the tab
     * id.
     */
    protected AppBannerParser buildRankRequest(List<AppInfo> appList,
            List<LaunchItemInfo> extraList, int nextPosition, int requestSize) {
        RankAppList request = new RankAppList(getActivity());
        if (refreshPending) {
            switch (getRankStyle()) {
            case 1:
                switch (rankType) {
                case 0:
                    request.setPath(OpPathLabels.getPath() + ",42270725");
                    break;
                case 1:
                    request.setPath(OpPathLabels.getPath() + ",42336261");
                    break;
                case 2:
                    request.setPath(OpPathLabels.getPath() + ",42401797");
                    break;
                case 3:
                    request.setPath(OpPathLabels.getPath() + ",42467333");
                    break;
                default:
                    break;
                }
                break;
            case 3:
                switch (rankType) {
                case 0:
                    request.setPath(OpPathLabels.getPath() + ",5050373");
                    break;
                case 1:
                    request.setPath(OpPathLabels.getPath() + ",5054469");
                    break;
                case 2:
                    request.setPath(OpPathLabels.getPath() + ",5058565");
                    break;
                case 3:
                    request.setPath(OpPathLabels.getPath() + ",5062661");
                    break;
                default:
                    break;
                }
                break;
            case 2:
                switch (rankType) {
                case 0:
                    request.setPath(OpPathLabels.getPath() + ",5115909");
                    break;
                case 1:
                    request.setPath(OpPathLabels.getPath() + ",5120005");
                    break;
                case 2:
                    request.setPath(OpPathLabels.getPath() + ",5124101");
                    break;
                case 3:
                    request.setPath(OpPathLabels.getPath() + ",5128197");
                    break;
                default:
                    break;
                }
                break;
            default:
                break;
            }
            // Cleared so that following page loads use the plain path.
            refreshPending = false;
        } else {
            request.setPath(OpPathLabels.getPath());
        }

        AppBannerParser banner = null;
        Logger.e("Game app rank load more-->>startPosition=" + nextPosition
                + ",requestSize=" + requestSize);
        banner = (AppBannerParser) request.setParams(nextPosition, requestSize, rankParams.getTabId())
                .setResult(appList, extraList);
        return banner;
    }

    @Override
    protected BaseRequest loadData(List data3Extend, List data1Extend,
            int startPage, int size) {
        // data3Extend receives the apps and data1Extend the launch items.
        return buildRankRequest(data3Extend, data1Extend, startPage, size);
    }

    @Override
    protected View getDataView(int position, View convertView, ViewGroup parent) {
        View view;
        // The header row ignores convertView. It returns the shared layout for this rank type,
        // sized to the list's measured width with no padding.
        if (layoutType == 1 && position == 0) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    getListView().getMeasuredWidth(), AbsListView.LayoutParams.WRAP_CONTENT);
            alsoDownloadLayouts.get(rankType).setLayoutParams(params);
            alsoDownloadLayouts.get(rankType).setPadding(0, 0, 0, 0);
            view = alsoDownloadLayouts.get(rankType);
        } else {
            view = super.getDataView(position, convertView, parent);
        }
        return view;
    }

    /**
     * position is the app's index in the full list, so the rank label shows position + 1.
     */
    @SuppressLint("ResourceAsColor")
    private void bindAppItem(int position, RankAppItem item, AppInfo info,
            int layoutType) {
        item.setTitle(getItemTitle(position, info));
        item.setBottomInfo((CharSequence) info.getSizeText(), (Drawable) null);
        item.setBottomInfoColor(getActivity().getResColor(
                R.color.item_content));
        // For apps with unclaimed points, the size text is replaced by points text with the icon
        // and another colour.
        if (!info.isIntegralReceived() && info.getIntegral() > 0) {
            // Created once; bounds are set to the intrinsic size because a Drawable needs bounds
            // before it can be drawn.
            if (integralIcon == null) {
                integralIcon = getActivity().getResDrawable(
                        R.drawable.ic_integral_normal);
                int w = integralIcon.getIntrinsicWidth();
                int h = integralIcon.getIntrinsicHeight();
                integralIcon.setBounds(0, 0, w, h);
            }
            item.setBottomInfo(info.getIntegralText(),
                    integralIcon);
            item.setBottomInfoColor(getActivity().getResColor(
                    R.color.general_rule_c_9));
        }
        item.setBottomRightInfoColor((item.getSecondaryTextColor()));
        // In header layout, the top three apps sit in the grid, so every list row gets a plain
        // number. Index 99 shows "100" in the hundred label instead of the other label.
        if (layoutType == 1 || position >= 3) {
            item.setOpProgressVisible(false);
            if (position >= 99) {
                item.setOpTextVisible(false);
                item.setHundredVisible(true);
                item.setHundredText(String.valueOf(position + 1));
                item.setHundredColor(R.color.top_rank_below_txt_color);
            } else {
                item.setOpTextVisible(true);
                item.setHundredVisible(false);
                item.setOtherText(String.valueOf(position + 1));
                item.setOtherColor(R.color.top_rank_below_txt_color);
            }
        } else if (position == 0) {
            item.setOpTextVisible(false);
            item.setHundredVisible(false);
            item.setTopThreeText(String.valueOf(position + 1));
            item.setTopThreeColor(R.color.top_rank_txt_color);
            item.setOpProgressVisible(true);
        } else if (position == 1) {
            item.setOpTextVisible(false);
            item.setHundredVisible(false);
            item.setTopThreeText(String.valueOf(position + 1));
            item.setTopThreeColor(R.color.top_rank_txt_color);
            item.setOpProgressVisible(true);
        } else if (position == 2) {
            item.setOpTextVisible(false);
            item.setHundredVisible(false);
            item.setTopThreeText(String.valueOf(position + 1));
            item.setTopThreeColor(R.color.top_rank_txt_color);
            item.setOpProgressVisible(true);
        }
        item.setCenterInfo(getItemCenterInfo(position, info));
        item.setRightInfo((CharSequence) info.getBrief());
        item.setStateListener((AppItemViewHolder.OnItemClickListener) this);
        // The row's state is taken from the loader's task for this app id.
        item.updateState(getLoader().getTaskState(info.getId()));
    }

    @Override
    protected ItemView createAppCardView(int position, ItemView itemview) {
        Object obj = getItem(position);
        if (!(obj instanceof AppInfo)) {
            return null;
        }
        AppInfo data = (AppInfo) obj;
        RankAppItem downloadItem = null;
        // A recycled RankAppItem is rebound; otherwise a new one is created with this adapter as
        // its state listener.
        if (itemview instanceof RankAppItem) {
            downloadItem = (RankAppItem) itemview;
            downloadItem.bindAppInfo(data);
        } else {
            downloadItem = new RankAppItem(getActivity(),
                    this, data);
            downloadItem.setStateListener((AppItemViewHolder.OnItemClickListener) this);
        }
        downloadItem.setPosition(position);
        // The full-list index is used because adapter positions are shifted by the header: in
        // header layout with visibleCount 3, adapter row 1 holds index 3, shown as rank 4.
        bindAppItem(getItems().indexOf(data), downloadItem, data, layoutType);
        return downloadItem;
    }

    /**
     * Rebuilds the header grid for rankIndex and returns early while the activity is missing or
     * finishing.
     */
    private void hasNoBannerAbove(int rankIndex) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ArrayList<RankItemView> views = itemsByType.get(rankIndex);
        List<AppInfo> datas = getItems();

        LinearLayout layout = alsoDownloadLayouts.get(rankIndex);
        if (layout != null) {
            // Emptied because the reused grid views are added to the new layout below, and an
            // Android view may only have one parent.
            layout.removeAllViews();
        }

        LinearLayout tmp = new LinearLayout(getActivity());
        tmp.setOrientation(LinearLayout.HORIZONTAL);
        alsoDownloadLayouts.put(rankIndex, tmp);

        // A missing list is created here and stored in itemsByType at the end.
        if (views == null) {
            views = new ArrayList<RankItemView>();
        }

        int viewCount = views.size();
        // Shows at most visibleCount apps: 10 items with visibleCount 3 build 3 grid cells.
        int dataCount = Math.min(datas.size(), visibleCount);

        for (int i = 0; i < dataCount; i++) {
            int indexIndata = i;

            // The first two apps swap places so the top-ranked one sits in the middle
            if (i == 0 && getItems().size() >= 2) {
                indexIndata = 1;
            } else if (i == 1) {
                indexIndata = 0;
            }
            final AppInfo info = datas.get(indexIndata);

            RankItemView appGridItem = null;
            // Existing views are reused by slot, and new ones are appended only when the list is
            // too short.
            if (i < viewCount) {
                appGridItem = views.get(i);
            } else {
                // New cells take their state code from getExtraViewType.
                appGridItem = new RankItemView(getActivity(), info, 3,
                        this) {
                    @Override
                    protected int getStateCode(int i) {
                        return RankListAdapter.this.getExtraViewType(i);
                    }

                };
                appGridItem.getRootView().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The tag, set just below, is the RankItemView itself; its data
                                // opens the app details screen.
                                final Object obj = view.getTag();
                                if (obj != null && obj instanceof RankItemView) {
                                    RankItemView item = (RankItemView) obj;
                                    AppInfo info = (AppInfo) item.getData();
                                    if (info == null) {
                                        return;
                                    }
                                    Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                                    intent.putExtra("EXTRA_DATA_TYPE", 1);
                                    intent.putExtra("EXTRA_DATA", info);
                                    getActivity().startActivity(intent);
                                }
                                // The click source id is appended on every click on a cell.
                                OpPathLabels.appendId(getClickSourceId());
                            }
                        });
                appGridItem.getRootView().setTag(appGridItem);
                views.add(appGridItem);
            }

            int width = getActivity()
                    .getDimensionPixel(R.dimen.detail_also_download_item_width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights split the row width between the cells.
            params.weight = 1;

            // The middle cell, holding the top-ranked app after the swap, has no top margin, so
            // the other cells sit 12dp lower.
            if (i == 1) {
                params.topMargin = 0;
            } else {
                params.topMargin = getActivity().dip2px(12.0f);
            }

            tmp.addView(appGridItem.getRootView(), params);
            // The rank index is set to the data index, so swapped cells keep their true rank.
            info.setRankIndex(indexIndata);
            appGridItem.setPosition(i);
            appGridItem.bindInfo(info);
            appGridItem.setTitleColor(getActivity().getResColor(R.color.item_title));
            appGridItem.setIconUrl(info.getIconUrl());

            appGridItem.setTitlePadding(0, getActivity().getDimensionOffset(
                    R.dimen.banner_app_txt_title_bottom));
            appGridItem.bindView();
            appGridItem.applyRankStyle();
        }

        alsoDownloadLayouts.put(rankIndex, tmp);
        // The possibly extended view list is stored back for reuse on the next rebuild.
        itemsByType.put(rankIndex, views);
    }

    @Override
    protected ItemView createAppView(int position, ItemView itemview) {
        Object obj = getItem(position);
        if (!(obj instanceof AppInfo)) {
            return null;
        }

        AppInfo data = (AppInfo) obj;
        RankAppItem downloadItem = null;
        AppRecommendView recommendItem = null;

        // On the reuse path the row is rebound and its recommend widget refreshed. A new row gets
        // an AppRecommendView that is set as the row's state listener, with this adapter as its
        // callback.
        if (itemview instanceof AppCardHolder) {
            downloadItem = (RankAppItem) itemview;
            downloadItem.bindAppInfo(data);
            recommendItem = downloadItem.createWidget();
            recommendItem.setPosition(position);
            recommendItem.bindApp(data);
        } else {
            downloadItem = new RankAppItem(getActivity(), this,
                    data, false);
            downloadItem.setStateListener((AppItemViewHolder.OnItemClickListener) this);
            recommendItem = new AppRecommendView(getActivity(), downloadItem,
                    this, data);
            recommendItem.setPosition(position);
            recommendItem.setCallback((AppRecommendView.ItemsCallback) this);
            downloadItem.setStateListener(recommendItem);
            onItemViewCreated(position, downloadItem, data);
            recommendItem.bindApp(data);
        }

        recommendItem.refreshIcons();

        // The full-list index gives the rank label, as in createAppCardView.
        int realPosition = getItems().indexOf(data);
        downloadItem.setPosition(position);
        bindAppItem(realPosition, downloadItem, data, layoutType);
        return downloadItem;
    }

    @Override
    public boolean isRecommendEnabled() {
        return true;
    }

    @Override
    public void onScrollEnd() {
        super.onScrollEnd();
        // After scrolling stops, the animated images in the current rank type's header cells are
        // refreshed.
        ArrayList<RankItemView> views = itemsByType.get(rankType);
        for (int i = 0; i < views.size(); i++) {
            views.get(i).refreshGif();
        }
    }
}
