/*
 * Shows groups of apps as list sections, each with a header and rows of app cards, and loads pages
 * through a list request whose path is the stats page name. Before a section is used,
 * shouldSkipSection removes every app for which FeatureListAdapter.isAutoInstallable is true, and
 * skips the group when no apps remain. A header shows its "more" action only while the group holds
 * fewer apps than its total count, and tapping it opens a detail screen for that group. The pinned
 * header is rebound only when the section under it changes, tracked in lastSectionPosition. After
 * retryLoad, the next loadItems call adds an extra tag to the request path, once.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.azyx.play.R;

import java.util.List;

public class NecessaryGroupAdapter extends SectionListAdapter {

    private String statPage;
    private LaunchManager statsManager;
    /**
     * Set by retryLoad and cleared by the next loadItems call, so only the first request after a
     * retry carries the extra path tag.
     */
    private boolean needsExtraTag = false;

    /**
     * 当前第一个可见项的位置
     */
    int firstVisibleItem = -1;

    /**
     * 可见项的数量
     */
    int visibleItemCount = -1;
    /**
     * Starts at -1, which no real section index equals, so the first bindSectionHeader call always
     * rebinds the pinned header.
     */
    private int lastSectionPosition = -1;

    public NecessaryGroupAdapter(MarketBaseActivity activity, List<NecessaryGroupInfo> data
            , ListView listView, BaseChannelView footerView, String statPage) {
        super(activity, data, listView, footerView);
        this.statPage = statPage;
        this.statsManager = LaunchManager.getInstance();
    }

    @Override
    protected int loadItems(List nextSections, List nextItems
            , final int start, final int count) {
        // A new request object is built for every page, so a path set for one page never carries
        // over to the next.
        ChinesizationListRequest request = new ChinesizationListRequest(getActivity());
        if (needsExtraTag) {
            request.setPath(statPage + ",42074117");
            needsExtraTag = false;
        } else {
            request.setPath(statPage);
        }
        // The request fills both output lists, and its execute result goes back to the base class
        // as the load result.
        return request.setInput(start, count).setOutputs(nextSections, nextItems).execute();
    }

    /**
     * Appends a further page of groups on the UI thread and shows it.
     */
    public void appendData(final List<NecessaryGroupInfo> groups) {
        // Adding the sections and refreshing the list run together in one posted Runnable, so the
        // refresh always sees the groups just added.
        getActivity().runOnUi(new Runnable() {
            @Override
            public void run() {
                addSections(groups);
                refreshList();
            }
        });
    }

    @Override
    protected boolean isMultiList() {
        return true;
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        // An index below zero gives an empty title; an entry that is not a group gives null.
        if (section < 0 || section > getSections().length) return "";
        Object o = getSections()[section];
        return (o instanceof NecessaryGroupInfo) ? ((NecessaryGroupInfo) o).getTitle() : null;
    }

    @Override
    public SectionHeader<NecessaryGroupInfo> createHolder() {
        // Styled the same way as the visible headers in getSectionHeaderView: regular-weight
        // title, blue bubble behind "more", white "more" text and fixed title margins.
        DataItem item =
                new DataItem(getActivity(), null);
        item.setTitleBold(false);
        item.setMoreBackground(getActivity().getDrawableRes(R.drawable.bubble_blue_normal));
        item.setMargins(getActivity()
                .getDimenPx(R.dimen.section_txt_title_margintop),
                getActivity()
                        .getDimenPx(R.dimen.section_txt_title_marginbottom)
        );
        item.setMoreTextColor(getActivity()
                .getColorRes(R.color.white));
        item.setTitleColor(getActivity().getColorListRes(
                R.color.general_rule_c_7));
        item.setMorePadding(0);
        return item;
    }

    @Override
    protected int getSectionItemCount(int section) {
        List<NecessaryGroupInfo> sections = this.sections;
        // A missing list, an index out of range or a null group each count as zero rows, so such a
        // section shows only its header.
        if (sections == null || section < 0 || section >= sections.size() || sections.get(section) == null) {
            return 0;
        }
        return sections.get(section).getApps().size();
    }

    @Override
    public Object getItemAt(int position, int section, int index) {
        // Any index outside the sections or outside the group's app list gives null, which
        // createDefaultView turns into no view.
        Object object = null;
        List<NecessaryGroupInfo> sections = this.sections;
        if (sections != null && section >= 0 && section < sections.size()) {
            List<AppInfo> infos = sections.get(section).getApps();
            if (infos != null && index >= 0) {
                if (index < infos.size()) {
                    object = infos.get(index);
                }
            }
        }

        return object;
    }

    /**
     * 取得指定分组位置的分组信息
     */
    protected NecessaryGroupInfo isSeparatorNeeded(int position) {
        // A negative index gives null, as does an entry that is not a group; getSectionHeaderView
        // treats null as "no more action".
        if (position < 0 || position > getSections().length) {
            return null;
        }
        Object object = getSections()[position];
        return (object instanceof NecessaryGroupInfo) ? (NecessaryGroupInfo) object : null;
    }

    @Override
    protected ItemView getSectionHeaderView(final int position
            , int sectionPosition, ItemView itemView) {
        final NecessaryGroupInfo info = isSeparatorNeeded(sectionPosition);

        DataItem item;
        boolean isVisible = true;

        // A recycled header is cast to DataItem, so any SectionHeader the list passes back here
        // must be a DataItem.
        if (itemView instanceof SectionHeader) {
            item = (DataItem) itemView;
        } else {
            item = new DataItem(getActivity(), null);
        }

        // "More" is hidden when there is no group or no app list, or when every app is already
        // loaded. For example, 5 apps of a total of 12 show it, while 12 of 12 hide it.
        if (info == null || (info.getApps() == null)) {
            isVisible = false;
        } else {
            if (info.getApps().size() >= info.getTotalCount()) {
                isVisible = false;
            }
        }

        item.setTitle(getSectionTitle(sectionPosition));
        item.setMoreVisible(true);
        // The earlier call to setMoreVisible(true) is overridden here, so isVisible alone decides
        // what is shown.
        item.setMoreVisible(isVisible);

        if (!isVisible) {
            // Clearing the listener keeps a recycled header from opening the group it showed
            // before.
            item.setMoreListener(null);
        } else {
            item.setMoreListener(new SectionHeader.OnMoreClickListener() {
                @Override
                public void onMoreClick() {
                    OpPathLabels.appendId(42074126L);
                    Intent intent = new Intent(getActivity(), SpecialSubDetailNewActivity.class);
                    // The detail screen gets the group's ID and title, plus a subject type of 1.
                    intent.putExtra("SUBJECT_ID", info.getId());
                    intent.putExtra("title", info.getTitle());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    getActivity().startActivity(intent);
                }
            });

            item.setMoreBackground(getActivity().getDrawableRes(R.drawable.bubble_blue_normal));
            item.setMargins(getActivity()
                    .getDimenPx(R.dimen.section_txt_title_margintop),
                    getActivity()
                            .getDimenPx(R.dimen.section_txt_title_marginbottom)
            );
            item.setMoreTextColor(getActivity()
                    .getColorRes(R.color.white));
            item.setTitleColor(getActivity().getColorListRes(
                    R.color.general_rule_c_7));

            item.setHeaderBackground(getActivity().getBackgroundRes(R.drawable.bg_list_item));

        }

        return item;
    }

    @Override
    protected ItemView createItem(int position, ItemView itemView) {
        itemView = super.createItem(position, itemView);
        // Section holders are added to the action bar activity's ignored views; any other host
        // activity leaves them alone.
        if (itemView instanceof SectionHolder && getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).addIgnoredView(itemView.getRootView());
        }
        return itemView;
    }

    @Override
    protected ItemView createDefaultView(int position, int section, int index
            , ItemView itemView) {
        // Rows whose item is not an AppInfo get no view at all.
        Object o = getChildItem(position, section, index);
        AppInfo appInfo;
        if (o instanceof AppInfo) {
            appInfo = (AppInfo) o;
        } else {
            appInfo = null;
        }
        AppCardHolder item;
        if (appInfo != null) {
            if (itemView instanceof AppCardHolder) {
                item = (AppCardHolder) itemView;
                // A recycled AppCardHolder is rebound. A new one gets its data through the
                // constructor. Both then go through bindAppItem.
                item.bindAppInfo(appInfo);
            } else {
                item = new AppCardHolder(getActivity(), this, appInfo);
            }
            item.setPosition(position);

            // Each row's content view gets its background from a DrawableUtils.copyDrawable call
            // on the list item drawable, made again each time the row is bound.
            item.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getDrawableRes(R.drawable.bg_list_item)));
            bindAppItem(position, item, appInfo);
        } else {
            item = null;
        }
        return item;
    }

    protected void bindAppItem(int position, AppCardHolder item, AppInfo info) {
        // Sets the name, the install or download state that AppManager computes from package,
        // version and size, the brief text and the colors, then makes this adapter the row's click
        // listener.
        item.setTitle((CharSequence) info.getAppName());
        item.setCenterInfo(AppManager.getAppState(getActivity(), info.getPackageName(), info.getVersionCode()
                , info.getVersionName(), info.getApkSize()));
        item.setCenterContainerImage(item.hasIconUrl());
        item.setBottomInfo(info.getBrief()
                , (Drawable) null);
        item.setBottomInfoColor(getActivity().getTextColorRes(R.color.item_content));
        item.setTitleColor(getActivity().getTextColorRes(R.color.item_title));

        item.setStateListener((AppItemViewHolder.OnItemClickListener) this);

    }

    @Override
    protected void bindAppView(int positon, AppCardHolder view, AppInfo info) {
        // The base class's bind hook goes through the same code as newly created rows, so both end
        // up styled alike.
        bindAppItem(positon, view, info);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem
            , int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Keeps the latest visible range after the base class has handled the scroll.
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;

    }

    @Override
    protected int loadSectionCount(List result, int offset, int size) {
        // Always 0; this adapter does not load a separate section count.
        return 0;
    }

    @Override
    protected boolean isRecommendEnabled() {
        return true;
    }

    @Override
    public void bindSectionHeader(View pinnedHeader, int position, int alpha) {
        if (pinnedHeader != null && pinnedHeader.getTag() instanceof SectionHeader) {
            SectionHeader header = (SectionHeader) pinnedHeader.getTag();
            // Maps the list position to its section. When that section equals the last one bound,
            // nothing is redrawn.
            int sectionPosition = getSectionForPosition(position);
            //only refresh when visible section is changed
            if (sectionPosition != lastSectionPosition) {
                // The title is set only for a valid section index, but position, count and layout
                // are set even when the index is out of range.
                if (sections != null && sectionPosition >= 0 && sectionPosition < sections.size()) {
                    header.setTitle(getSectionTitle(sectionPosition));
                }

                header.setItemPosition(sectionPosition);
                header.setItemCount(getSectionSize(sectionPosition));
                header.configure(isSectionHeader(sectionPosition), getSectionHeight(sectionPosition), getSectionHolder(sectionPosition));

                // Only an OverlayListView is told to redraw its pinned header; other list types
                // skip that step.
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView()).refreshPinnedHeader();
                }
                // Recorded last, so the section is marked as bound only after its header has been
                // configured.
                lastSectionPosition = sectionPosition;
            }
        }
    }

    @Override
    protected int getDetailReportId() {
        return 42074113;
    }

    @Override
    protected int getClickReportId(int position) {
        // Only positions 0, 5 and 8 have a click report ID; every other position reports 0.
        int opId = 0;
        switch (position) {
            case 0:
                opId = 42074114;
                break;
            case 5:
                opId = 42074115;
                break;
            case 8:
                opId = 42074116;
                break;
            default:
                break;
        }
        return opId;
    }

    @Override
    public long getItemStatId(int itemPosition, int type) {
        long id = 0;
        // Types 0 to 4 each map to a fixed stat ID; any other type gives 0.
        switch (type) {
            case 0:
                id = 42074118L;
                break;
            case 1:
                id = 42074119L;
                break;
            case 2:
                id = 42074120L;
                break;
            case 3:
                id = 42074121L;
                break;
            case 4:
                id = 42074122L;
                break;
            default:
                break;
        }

        return id;
    }

    @Override
    public int getSectionHeaderId(int position) {
        return 42074123;
    }

    @Override
    public int getHeaderCount() {
        return 42074118;
    }

    @Override
    protected boolean shouldSkipSection(Countable section) {
        // The cast means every section passed here must be a NecessaryGroupInfo.
        return removeInstalledApps((NecessaryGroupInfo) section);
    }

    protected boolean removeInstalledApps(NecessaryGroupInfo info) {
        if (info != null) {
            List<AppInfo> list = info.getApps();
            if (list != null && list.size() > 0) {
                // Walks from the end so that removing an app does not shift the indexes still to
                // be visited.
                for (int i = list.size() - 1; i >= 0; i--) {
                    AppInfo appInfo = list.get(i);
                    if (FeatureListAdapter.isAutoInstallable(getContext(), appInfo)) {
                        list.remove(i);
                    }
                }
            } else {
                // A group with a null or empty app list is skipped at once.
                return true;
            }
            // A group whose apps were all removed is skipped too; one with any app left is kept.
            if (list.size() == 0) {
                return true;
            }
        }
        // A null group is not skipped here.
        return false;
    }

    // 重新加载时，下一次请求附加额外的统计标记
    @Override
    protected void retryLoad() {
        // The flag is set before the base retry runs, so any load that retry starts already sees
        // it.
        needsExtraTag = true;
        super.retryLoad();
    }
}
