/*
 * Shows clean-up groups as list sections and keeps three levels of checks in step: each group, the
 * rows inside it, and the sub-items inside each row. A group's rows are shown only while its
 * isAllSelected flag is true, and tapping the header flips that flag. refreshGroupState works out
 * each group's cacheOnly flag (any row selected) and expanded flag (some but not all) from its
 * rows and sub-items. Each check change sends a size to the SelectionListener, positive when
 * selecting and negative when clearing, then asks the activity to refresh the adapter. Row and
 * sub-item checks also update headerView, the pinned header built by getPinnedHeaderView.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * 可以选择多个group的适配器
 */
public class SelectableGroupAdapter extends SectionListAdapter<CleanPhoneInfo, CleanSummary, Void>
        implements CleanItemView.OnChildCheckListener,CleanItemView.OnGroupCheckListener,
        CleanGroupHeader.OnCheckListener,CleanGroupHeader.OnHeaderClickListener,OverlayListView.PinnedHeaderClickListener{

    private MarketBaseActivity marketActivity;
    /**
     * Set from getSectionList each time onCheck runs, and read only within that call.
     */
    private List<CleanSummary> cachedGroups;
    private SelectionListener selectionListener;
    /**
     * Passed to every header's setLoading call; it is set only from outside through
     * setAllSelected.
     */
    private boolean allSelected;
    /**
     * The pinned header most recently built by getPinnedHeaderView; row and sub-item checks update
     * its check state directly.
     */
    private CleanGroupHeader<CleanSummary> headerView;
    /**
     * The list view is cast to OverlayListView so this adapter receives pinned-header touches, so
     * only an OverlayListView can be passed here.
     */
    public SelectableGroupAdapter(MarketBaseActivity activity, List<CleanSummary> data, ListView listView) {
        super(activity, data, listView);
        marketActivity = activity;
        ((OverlayListView)listView).setOnPinnedHeaderClickListenerWithEvent(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected int loadSectionCount(List<CleanSummary> result, int offset, int size) {
        return 0;
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        // An index below zero gives an empty title; an entry that is not a CleanSummary gives
        // null.
        if (section < 0 || section > getSections().length) return "";
        Object o = getSections()[section];
        return (o instanceof CleanSummary) ? ((CleanSummary) o).getTitle() : null;
    }

    @Override
    public int getSectionItemCount(int group) {
        List<CleanSummary> sec = sections;
        if (sec == null) {
            return 0;
        }
        // A group adds rows only while its isAllSelected flag is true; otherwise it shows as its
        // header alone. A null group or item list adds none.
        return ((sec.get(group) != null)&&(sec.get(group).getItems() != null)) ?
                (!sec.get(group).isAllSelected()?0:sec.get(group).getItems().size()):0;
    }

    @Override
    public Object getItemAt(int groupPosition, int group, int child) {
        Object childObj = null;
        List<CleanSummary> gp = sections;
        if (gp != null && group >= 0 && group < gp.size()) {
            List<CleanPhoneInfo> infos = gp.get(group).getItems();
            // Any index outside the groups or outside the group's item list gives null, and
            // getInnerView then returns no view.
            childObj = (infos != null && child >= 0 && child < infos.size()) ? infos.get(child) : null;
        }

        return childObj;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    @Override
    protected ItemView getSectionHeaderView(final int groupPosition, int group, ItemView itemView) {
        CleanGroupHeader<CleanSummary> item;
        if (itemView instanceof SectionHeader) {
            item = (CleanGroupHeader<CleanSummary>) itemView;
        } else {
            item = new CleanGroupHeader<CleanSummary>(getActivity(), null);
        }
        item.setGroupName(getSectionList().get(group).getTitle());
        item.setGroupPosition(group);
        // The group's state is recomputed before it is read, so the header's check marks match the
        // current selection of its rows and sub-items.
        refreshGroupState(getSectionList().get(group));
        item.setCheckState(getSectionList().get(group).isCacheOnly(), getSectionList().get(group).isExpanded());
        item.setHeaderClickListener(this);
        item.setCheckListener(this);
        item.setLoading(isAllSelected(),getContext());
        item.setSize(getSectionList().get(group).getTotalSize());
        // The header's expanded look follows isAllSelected, the same flag that decides whether the
        // group's rows are counted.
        item.setExpanded(getSectionList().get(group).isAllSelected());
        return item;
    }

    @Override
    protected ItemView getInnerView(int position, int group,int child, ItemView itemView) {
        Object o = getChildItem(position,group, child);
        CleanItemView view;
        if (!(o instanceof CleanPhoneInfo)) {
            view = null;
        } else {
            CleanPhoneInfo item = (CleanPhoneInfo) o;
            if (itemView instanceof CleanItemView) {
                view = (CleanItemView) itemView;
            } else {
                view = new CleanItemView(marketActivity, item);
            }
            // Recycled rows may have been expanded before, so each row is collapsed and its
            // sub-items hidden before it is bound.
            view.hideChildren();
            view.setExpanded(false);
            view.bindGroup(item);
            view.setGroupCheckListener(this);
            view.setChildCheckListener(this);
            view.setItemPosition(position);
            view.setTotalCount(child);
            view.setCheckedCount(group);
        }
        return view;
    }

    @Override
    public void bindSectionHeader(View view, int position, int alpha) {
        // The header is rebound on every call, without checking whether the section changed.
        if (view != null && view.getTag() instanceof CleanGroupHeader) {
            CleanGroupHeader<CleanSummary> header = (CleanGroupHeader<CleanSummary>) view.getTag();
            int groupPosition = getSectionForPosition(position);
            if (sections != null && groupPosition >= 0 && groupPosition < sections.size()) {
                // The cast assumes every section in the array is a CleanSummary.
                CleanSummary object = (CleanSummary) getSections()[groupPosition];
                header.setGroupName(object.getTitle());
                header.setExpanded(object.isAllSelected());
                header.setCheckState(object.isCacheOnly(), object.isExpanded());
                header.setSize(object.getTotalSize());
                header.setLoading(isAllSelected(),getContext());
                if (getListView() instanceof OverlayListView) {
                    ((OverlayListView) getListView()).refreshPinnedHeader();
                }
            }
        }
    }

    @Override
    public void onCheck(View view, int position) {
        // Flips a whole group. Every row and sub-item is set to the opposite of the group's
        // current cacheOnly flag, and then the flag itself is flipped.
        cachedGroups = getSectionList();
        if(cachedGroups != null){
            boolean checkData = cachedGroups.get(position).isCacheOnly();
            //选中所有的item
            List<CleanPhoneInfo> phoneInfos = cachedGroups.get(position).getItems();
            if(phoneInfos!=null){
                for(int k = 0;k < phoneInfos.size();k++){
                    CleanPhoneInfo info = phoneInfos.get(k);
                    info.setSelectedState(!checkData);
                    List<CleanPhoneItem> fileItems = info.getSubItems();
                    if(fileItems != null && fileItems.size()>0){
                        for (int i1= 0;i1<fileItems.size();i1++){
                            CleanPhoneItem cacheFileItem = fileItems.get(i1);
                            cacheFileItem.setSelect(!checkData);
                        }
                    }
                }
            }
            cachedGroups.get(position).setCacheOnly(!checkData);
            //calculate total selected price,check  all
            boolean withCheck = cachedGroups.get(position).isCacheOnly();
            long  totalPrice = cachedGroups.get(position).getTotalSize();
            // Sends the group's total size, signed by the new state. For example, an unchecked
            // group of total size 500 sends +500 when checked and -500 when it is cleared again.
            // setSelectionListener must have been called first.
            selectionListener.onPriceAdded(withCheck?totalPrice:-totalPrice);
        }
        marketActivity.notifyAdapter(this);
    };

    public interface SelectionListener{
        public void onPriceAdded(long totalPrice);
        public void onPriceRemoved(long summary);
        public void onPriceUpdated(long length);
    }

    @Override
    public void onHeaderClick(View view, int position) {
        // Toggles whether the group's rows are shown; getSectionItemCount reads this flag.
        getSectionList().get(position).setAllSelected(!getSectionList().get(position).isAllSelected());
        marketActivity.notifyAdapter(this);
    }

    /**子项check item选中的回调
     * @param view 被点击的view
     * @param groupPosition 当前分组的位置
     * @param childPosition 当前子item的位置
     */
    @Override
    public void onGroupChecked(View view, int groupPosition,int childPosition) {
        // Acts only when the group index is within the list and the row index is within that
        // group's items.
        if(getSectionList().size() >0 && getSectionList().size()> groupPosition
                && getSectionList().get(groupPosition).getItems().size() > childPosition){

            // Flips the row and sets each of its sub-items to match the row's new state.
            boolean withCheck = getSectionList().get(groupPosition).getItems().get(childPosition).isSelected();
            getSectionList().get(groupPosition).getItems().get(childPosition).setSelectedState(!withCheck);
            List<CleanPhoneItem> fileItems = getSectionList().get(groupPosition).getItems().get(childPosition).getSubItems();
            if(fileItems != null && fileItems.size()>0){
                for (int i1= 0;i1<fileItems.size();i1++){
                    CleanPhoneItem cacheFileItem = fileItems.get(i1);
                    cacheFileItem.setSelect(!withCheck);
                }
            }

            // The group counts as checked while at least one of its rows is selected.
            if (applySections(getSectionList().get(groupPosition).getItems()) <= 0) {
                getSectionList().get(groupPosition).setCacheOnly(false);
            } else {
                getSectionList().get(groupPosition).setCacheOnly(true);
            }
            boolean withNewCheck = getSectionList().get(groupPosition).getItems().get(childPosition).isSelected();
            long price = getSectionList().get(groupPosition).getItems().get(childPosition).getMemorySpend();
            // Sends the row's memory size through onPriceRemoved, positive when now selected and
            // negative when cleared.
            selectionListener.onPriceRemoved(withNewCheck?price:-price);
            refreshGroupState(getSectionList().get(groupPosition));
            // headerView must already exist, which means getPinnedHeaderView has run before any
            // row is checked.
            headerView.setCheckState(getSectionList().get(groupPosition).isCacheOnly(),
                    getSectionList().get(groupPosition).isExpanded());
            marketActivity.notifyAdapter(this);
        }
    }

    // 统计已选中的条目数
    private int applySections(List<CleanPhoneInfo> infos){
        // Counts the selected rows in the list, for example 2 of 5.
        int CheckNumber = 0;
        for(CleanPhoneInfo info : infos){
            if(info.isSelected())
                CheckNumber++;
        }
        return CheckNumber;
    }

    public void refreshGroupState(CleanSummary summary){
        // Groups with no items are left unchanged. For each row that has sub-items, the row's
        // selected and enabled flags are rebuilt from its sub-items; rows without sub-items keep
        // their own selected flag.
        if(summary != null && summary.getItems()!=null && summary.getItems().size()>0){
            boolean partChecked = false;
            int CheckNumber = 0;

            for(CleanPhoneInfo info : summary.getItems()){
                if(info.getSubItems() != null && info.getSubItems().size()>0){
                    int childSize = 0;
                    List<CleanPhoneItem> fileItems = info.getSubItems();
                    if((info.getSubItems() != null) &&(info.getSubItems().size()>0)){
                        for (int i1= 0;i1<fileItems.size();i1++){
                            CleanPhoneItem cacheFileItem = fileItems.get(i1);
                            if(cacheFileItem.isSelect()){
                                info.setSelectedState(true);
                                childSize++;
                            }
                        }
                    }
                    //check the child items situation
                    if (childSize > 0 && childSize < info.getSubItems().size()) {
                        info.setEnabled(true);
                        partChecked = true;
                    }else if(childSize<=0){
                        info.setSelectedState(false);
                        info.setEnabled(false);
                    }else{
                        info.setEnabled(false);
                    }
                }
                if(info.isSelected()){
                    CheckNumber++;
                }
            }
            //return final status
            if(CheckNumber<=0){
                summary.setCacheOnly(false);
                summary.setExpanded(false);
            }else{
                summary.setCacheOnly(true);
                if(CheckNumber >= summary.getItems().size() && !partChecked){
                    summary.setExpanded(false);
                }else{
                    summary.setExpanded(true);
                }
            }
        }
    };

    /**子check item选中的回调
     * @param view 被点击的view
     * @param groupPosition 当前段id
     * @param childPosition 当前子item的位置
     * @param childId 子item中被点击条目的位置
     */
    @Override
    public void onChildChecked(View view, int groupPosition,int childPosition,int childId) {
        //1，选则改变item状态
        if(childId >= 0){
            // Flips one sub-item when childId is non-negative.
            boolean withCheck = getSectionList().get(groupPosition).getItems().get(childPosition).getSubItems().get(childId).isSelect();
            getSectionList().get(groupPosition).getItems().get(childPosition).getSubItems().get(childId).setSelect(!withCheck);
        }

        boolean withNewCheck = getSectionList().get(groupPosition).getItems().get(childPosition).getSubItems().get(childId).isSelect();
        long priceItem = getSectionList().get(groupPosition).getItems().get(childPosition).getSubItems().get(childId).getSize();
        // Sends the sub-item's size through onPriceUpdated, positive when now selected and
        // negative when cleared.
        selectionListener.onPriceUpdated(withNewCheck?priceItem:-priceItem);

        // The group is recomputed so that the row and group flags follow from the changed sub-item
        // before the pinned header is updated.
        refreshGroupState(getSectionList().get(groupPosition));
        headerView.setCheckState(getSectionList().get(groupPosition).isCacheOnly(),
                getSectionList().get(groupPosition).isExpanded());
        marketActivity.notifyAdapter(this);
    }
    @Override
    public SectionHeader<CleanSummary> createHolder() {
        // No shared header holder; headers come from getSectionHeaderView and the pinned one from
        // getPinnedHeaderView.
        return null;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public View getPinnedHeaderView() {
        // Each call builds a new header and replaces headerView. The view's tag holds the header
        // so that bindSectionHeader and onPinnedHeaderTouch can find it.
        headerView = new CleanGroupHeader<CleanSummary>(getActivity(), null);
        headerView.setLoading(false, getContext());
        View view = headerView.getRootView();
        if (view != null) {
            view.setTag(headerView);
        }
        return view;
    }

    /**
     * 当HeaderView被点击时的回调
     * @param headerView 被点击的headerView
     * @param position headerView在列表中的位置
     */
    @Override
    public void onPinnedHeaderTouch(View headerView, int position, MotionEvent ev) {
        if (headerView != null && headerView.getTag() instanceof CleanGroupHeader) {
            int sectionPosition = getSectionForPosition(position);
            // Touches in the band 60dp wide at the right edge of the screen toggle the group's
            // check; touches anywhere else show or hide its rows. For example, on a 1080px screen
            // at 3 pixels per dp the band starts at x = 900.
            if(ev.getX() > AppStateManager.screenWidth - marketActivity.dipToPx(60.0F)){
                if (headerView != null && headerView.getTag() instanceof CleanGroupHeader) {
                    onCheck(headerView, sectionPosition);
                }
            }else{
                onHeaderClick(headerView, sectionPosition);
            }
        }
    }
}
