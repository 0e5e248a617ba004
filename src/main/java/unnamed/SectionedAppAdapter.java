/*
 * Lists apps grouped in server-paged sections, each with a colored header bubble, for source type
 * 1, 2 or another value. loadSectionCount builds an AppListRequest from the tracking prefix,
 * start, limit and source type; after retryLoad, the next request alone carries a path code for
 * that source. Section headers and app rows are built or recycled here: a section with capacity 0
 * gets a red header and rows with brief and promotion text, other sections get blue. Click and
 * detail report ids are replaced for source types 1 and 2 and keep the base values otherwise.
 * lastSectionIndex lets bindSectionHeader rebind the pinned header only when the section changes.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * 按分区展示应用的列表 Adapter
 */
public class SectionedAppAdapter extends TabListAdapter implements
        AbsListView.OnScrollListener {
    /**
     * Sent with each request and used to choose path and report codes; only 1 and 2 have codes of
     * their own.
     */
    private int sourceType;
    /**
     * Starts at -1 so the first bindSectionHeader call always counts as a section change.
     */
    private int lastSectionIndex = -1;
    private String trackingPrefix;
    /**
     * Set by retryLoad and cleared by the next loadSectionCount.
     */
    private boolean appendTrackingCode = false;

    public SectionedAppAdapter(MarketBaseActivity context,
            List<BaseItemList<AppInfo>> items, ListView listView,
            int sType, String prefix) {
        super(context, items, listView, null);
        sourceType = sType;
        trackingPrefix = prefix;
        // setPinnedHeaderEnabled(true): the base pins section headers whenever the list is an OverlayListView.
    }

    /**
     * Recommendations are on; sections load 20 items a page, with paging done by the server.
     */
    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }

    @Override
    public int getSectionPageSize() {
        return 20;
    }

    @Override
    protected boolean hasServerPaging() {
        return true;
    }

    @Override
    public SectionHeader<BaseItemList<AppInfo>> createHolder() {
        // Builds the pinned header holder on an empty list; its color follows the first section's
        // capacity, red for 0. getSectionList() must hold at least one section, or get(0) throws.
        DataItem<BaseItemList<AppInfo>> section = new DataItem<BaseItemList<AppInfo>>(
                getActivity(),
                new ItemList<AppInfo>());
        section.setShowDivider(false);
        if (((ItemList<AppInfo>) getSectionList().get(0)).getCapacity() == 0) {
            section.setPrimaryBackground(getActivity().loadDrawable(
                    R.drawable.bubble_red_normal));
        } else {
            section.setPrimaryBackground(getActivity().loadDrawable(
                    R.drawable.bubble_blue_normal));
        }
        section.setMargins(getActivity().getDimenPixels(
                R.dimen.section_txt_title_margintop),
                getActivity().getDimenPixels(R.dimen.section_txt_title_marginbottom));
        section.setPrimaryTextColor(getActivity().getColorValue(
                R.color.white));
        return section;
    }

    @Override
    protected int loadSectionCount(
            List result, int start, int limit) {
        // Returns what request() returns, with result filled by the request. Example: source type
        // 1 after a retry sends the prefix plus ",36700165"; the next call sends the prefix alone.
        AppListRequest req = new AppListRequest(getActivity());

        // 刷新后的第一次请求附带统计路径
        if (appendTrackingCode) {
            // For a sourceType other than 1 or 2, this first request uses the bare prefix, and the
            // flag is still cleared.
            if (sourceType == 1) {
                req.setPath(trackingPrefix + ",36700165");
            } else if (sourceType == 2) {
                req.setPath(trackingPrefix + ",37748741");
            } else {
                req.setPath(trackingPrefix);
            }
            appendTrackingCode = false;
        } else {
            req.setPath(trackingPrefix);
        }

        return req.setInput(start, limit, sourceType).setOutput(result).request();
    }

    @Override
    protected void retryLoad() {
        // The flag is set before delegating so the reload's first request carries the code.
        appendTrackingCode = true;
        super.retryLoad();
    }

    @Override
    protected int getSectionDiff(BaseItemList<AppInfo> dest,
            BaseItemList<AppInfo> src) {
        // Appends src's items into dest and returns src's total, not the count appended.
        dest.addAllItems(src.getItems());
        return src.getTotal();
    }

    @Override
    public boolean isSameSection(BaseItemList<AppInfo> oldItem,
            BaseItemList<AppInfo> newItem) {
        // A null on either side counts as the same section; otherwise the keys are compared with
        // equals.
        if (oldItem == null || newItem == null) {
            return true;
        }

        return oldItem.getKey().equals(newItem.getKey());
    }

    @Override
    protected int getClickReportId(int index) {
        // Only indexes 5, 0 and 8 are replaced, and only for source types 1 and 2: index 0 with
        // type 2 gives 37748738, index 3 keeps the base id.
        int reportId = super.getClickReportId(index);
        switch (index) {
            case 5:
                if (sourceType == 1) {
                    reportId = 36700163;
                } else if (sourceType == 2) {
                    reportId = 37748739;
                }
                break;
            case 0:
                if (sourceType == 1) {
                    reportId = 36700162;
                } else if (sourceType == 2) {
                    reportId = 37748738;
                }
                break;
            case 8:
                if (sourceType == 1) {
                    reportId = 36700164;
                } else if (sourceType == 2) {
                    reportId = 37748740;
                }
                break;
            default:
                break;
        }
        return reportId;

    }

    @Override
    protected int getDetailReportId() {
        // Source types 1 and 2 get their own detail id; any other type keeps the base value.
        int id = super.getDetailReportId();
        if (sourceType == 1) {
            id = 36700161;
        } else if (sourceType == 2) {
            id = 37748737;
        }
        return id;
    }

    @Override
    protected ItemView getSectionHeaderView(int section, int index,
            ItemView v) {
        // Reuses a DataItem view if one is passed, else creates one bound to the section at index.
        // Its title is that section's key, colored red for capacity 0 and blue otherwise, as in
        // createHolder.
        DataItem<BaseItemList<AppInfo>> result = null;
        if (v instanceof DataItem<?>) {
            result = (DataItem<BaseItemList<AppInfo>>)v;
        }
        else {
            result = new DataItem<BaseItemList<AppInfo>>(getActivity(),
                    getSectionList().get(index));
        }
        result.setTitle(getSectionList().get(index).getKey());
        if (((ItemList<AppInfo>) getSectionList().get(index)).getCapacity() == 0) {
            result.setPrimaryBackground(getActivity().loadDrawable(
                    R.drawable.bubble_red_normal));
        } else {
            result.setPrimaryBackground(getActivity().loadDrawable(
                    R.drawable.bubble_blue_normal));
        }
        result.setMargins(getActivity().getDimenPixels(
                R.dimen.section_txt_title_margintop),
                getActivity().getDimenPixels(R.dimen.section_txt_title_marginbottom));
        result.setPrimaryTextColor(getActivity().getColorValue(
                R.color.white));
        return result;
    }

    @Override
    protected ItemView createDefaultView(int section, int row, int itemsSize,
            ItemView v) {
        // Returns null for any item that is not an AppInfo. A recycled AppEndCountdownCell is
        // rebound; a new one gets this adapter as its state listener once.
        Object obj = getChildItem(section, row, itemsSize);
        AppInfo app = null;
        if (obj instanceof AppInfo) {
            app = (AppInfo)obj;
        } else {
            return null;
        }
        AppEndCountdownCell children = null;
        if (v instanceof AppEndCountdownCell) {
            children = (AppEndCountdownCell)v;
            children.bindAppInfo(app);
        } else {
            children = new AppEndCountdownCell(getActivity(), this,
                    app);
            children.setStateListener(this);
        }
        children.setPosition(section);
        this.bindAppItemView(itemsSize, row, children, app);
        return children;
    }

    protected void bindAppItemView(int index, int section,
            final AppEndCountdownCell children, AppInfo app) {
        // The section argument picks the section whose capacity decides the layout. Capacity 0
        // shows the brief as body text and the promotion in the bottom line; otherwise the brief
        // moves to the bottom line and the body text is hidden. The state shown comes from the
        // download manager's task state for the app id.
        children.setCenterContainerImage(children.hasIconUrl());
        CharSequence text = app.getName();
        children.setTitle(text);

        children.hideMiddleImages();
        CharSequence deltaText = AppManager.getDeltaSizeText(getActivity(),
                app.getSize(), app.getId(), app.getPackageName(),
                app.getVersionCode());
        // Download count followed by its text from resources.
        CharSequence downloadtextnums = app.getDownloadCountText()
                + getActivity().getResourceString(R.string.downloadnums);

        children.setCenterInfo(deltaText);
        children.setRightInfo(downloadtextnums);
        if (((ItemList<AppInfo>) getSectionList().get(section)).getCapacity() == 0) {
            children.setText(app.getBrief());
            children.setBottomInfo(app.getPromotionText(), null);
            children.setBottomInfoColor(getActivity().getResourceColor(
                    R.color.general_rule_c_9));
            children.setTextVisibility(View.VISIBLE);
        } else {
            children.setBottomInfo(app.getBrief(), null);
            children.setBottomInfoColor(getActivity().getResourceColor(
                    R.color.item_content));
            children.setTextVisibility(View.GONE);
        }

        children.updateState(AppDownloadManager.getInstance(getActivity()).getTaskState(
                app.getId()));
    }

    @Override
    protected void bindAppView(int index, AppCardHolder view, AppInfo app) {
        // Only AppEndCountdownCell views are bound; the section is found from the index.
        if (view instanceof AppEndCountdownCell) {
            AppEndCountdownCell cell = (AppEndCountdownCell)view;
            int sectionIndex = getSectionForPosition(index);
            bindAppItemView(index, sectionIndex, cell, app);
        }
    }

    @Override
    protected void bindSummary(int index, AppCardHolder view, AppInfo app) {
    }

    @Override
    protected ItemView createAppView(int section, int row, int itemsSize,
            ItemView v) {
        // Returns null for any item that is not an AppInfo. A recycled view is cast to
        // AppEndCountdownCell, gets its widget from createWidget and binds the app to it. A new
        // cell gets an AppRecommendView as its widget, filled with the app's recommendations. In
        // both cases the body is collapsed without animation, icons refresh and the app is bound.
        Object obj = getChildItem(section, row, itemsSize);
        AppInfo app = null;
        if (obj instanceof AppInfo) {
            app = (AppInfo)obj;
        } else {
            return null;
        }
        AppEndCountdownCell children = null;
        AppCardHolder item = null;
        AppRecommendView descriptionView = null;
        if (v instanceof AppCardHolder) {
            item = (AppCardHolder)v;
            children = (AppEndCountdownCell)v;
            children.bindAppInfo(app);
            descriptionView = children.createWidget();
            descriptionView.setPosition(section);
            descriptionView.bindApp(app);
        } else {
            children = new AppEndCountdownCell(getActivity(), this,
                    app);
            item = children;

            // 注册点击item的监听
            children.setStateListener(this);

            // recommendview 作为 AppEndCountdownCell 的子项
            descriptionView = new AppRecommendView(getActivity(),
                    children, this, app);

            descriptionView.setPosition(section);
            descriptionView.setCallback(this);
            children.setWidget(descriptionView);
            descriptionView.populateItems(app.getRecommendInfo());

        }
        children.collapseBodySilently(false);
        descriptionView.refreshIcons();
        bindAppView(section, children, app);
        final AppCardHolder fItem = item;
        // Read 200 ms later so the row has been laid out; itemHeight then holds the root view's
        // measured height.
        getActivity().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                itemHeight = fItem.getRootView().getHeight();
            }
        }, 200L);
        return children;
    }

    @Override
    public void bindSectionHeader(View itemView, int section,
            int displaySectionHeaders) {
        // Views whose tag is not a DataItem are skipped.
        if (itemView == null || !(itemView.getTag() instanceof DataItem<?>)) {
            return;
        }
        DataItem<BaseItemList<AppInfo>> header = (DataItem<BaseItemList<AppInfo>>)itemView
                .getTag();
        int sectionIndex = getSectionForPosition(section);
        // Title, item count, configuration and pinned-header refresh run only when the section
        // differs from the last one bound.
        if (sectionIndex != lastSectionIndex) {
            // 分区变化时更新悬浮的分区头
            if (getSectionList() != null && sectionIndex >= 0
                    && sectionIndex < getSectionList().size()) {
                header.setTitle(getSectionTitle(sectionIndex));
            }

            header.setItemCount(getSectionSize(sectionIndex));
            header.configure(isSectionHeader(sectionIndex),
                    getSectionHeight(sectionIndex),
                    getSectionHolder(sectionIndex));
            if (getListView() instanceof OverlayListView) {
                ((OverlayListView)getListView()).refreshPinnedHeader();
            }

            lastSectionIndex = sectionIndex;
        }
        // The background is set on every call: red only while the last bound section is 0 and the
        // first section's capacity is 0, blue otherwise.
        if (lastSectionIndex == 0 && ((ItemList<AppInfo>) getSectionList().get(0)).getCapacity() == 0) {
            header.setPrimaryBackground(getActivity().loadDrawable(
                    R.drawable.bubble_red_normal));
        } else {
            header.setPrimaryBackground(getActivity().loadDrawable(
                    R.drawable.bubble_blue_normal));
        }

    }
}
