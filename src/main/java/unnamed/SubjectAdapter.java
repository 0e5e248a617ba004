/*
 * Lists subject entries as BannerSubjectHolder rows and opens a detail screen on tap. type picks
 * one of two fixed ids, used as the click-path id, and on refresh picks one of two ids appended to
 * the channel path. onRefreshClick sets a flag so the next page request widens its channel path
 * once, and requestPage clears the flag as it builds that request.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;

import java.util.List;

/**
 * 自定义专题ListView 数据适配器
 */
public class SubjectAdapter extends BaseDataListAdapter<SubjectInfoNew> {

    private String channelId;
    private int type;
    private AbsListView listView;

    private boolean refreshing = false;
    private String subjectTag = null;
    
    public SubjectAdapter(MarketBaseActivity activity,
            List<SubjectInfoNew> list, ListView listView, String channelId, int type) {
        super(activity, list, listView);
        this.listView = listView;
        this.channelId = channelId;
        this.type = type;
    }

    /**
     * Same as the other constructor, but it also keeps a tag that every page request passes along;
     * without it the tag stays null.
     */
    public SubjectAdapter(MarketBaseActivity activity,
            List<SubjectInfoNew> list, ListView listView, String channelId, int type, String tag) {
        super(activity, list, listView);
        this.listView = listView;
        this.channelId = channelId;
        this.type = type;
        this.subjectTag = tag;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts list headers, so they are subtracted to index the adapter's
        // data; with two headers, position 5 selects item 3.
        if(parent instanceof ListView){
            position -= ((ListView)parent).getHeaderViewsCount();
        }
        Object object = getItem(position);
        if (object instanceof SubjectInfoNew) {
            OpPathLabels.appendId(getRequestCode());
            SubjectInfoNew subjectInfo = (SubjectInfoNew) object;
            AdAnalyticsManager.getInstance().recordClicked(subjectInfo);
            Intent intent = new Intent();
            // Type 1 starts SpecialSubDetailNewActivity and passes the list position and a type of
            // 1. Any other type starts SpecialSubDetailNewWapActivity with the subject's own type
            // and its URL instead of the position.
            if (subjectInfo.getType() == 1) {
                intent.setClass(getActivity(), SpecialSubDetailNewActivity.class);
                intent.putExtra("SUBJECT_ID", subjectInfo.getId());
                intent.putExtra("SUBJECT_LIST_POSITION", position);
                intent.putExtra("title", subjectInfo.getTitle());
                intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
            } else {
                intent.setClass(getActivity(), SpecialSubDetailNewWapActivity.class);
                intent.putExtra("SUBJECT_ID", subjectInfo.getId());
                intent.putExtra("title", subjectInfo.getTitle());
                intent.putExtra("EXTRA_SUBJECT_TYPE",subjectInfo.getType());
                intent.putExtra("EXTRA_URL",subjectInfo.getUrl());
            }
            // Both screens are started with the same request code.
            getActivity().startActivityForResult(intent, 2302738);
        }
    }

    @Override
    protected int requestPage(List<SubjectInfoNew> checkSetList, List<LaunchItemInfo> launchTips, int page,
            int count) {
        SubjectListRequest request = new SubjectListRequest(getActivity());
        String channelIds;
        // Only the request right after onRefreshClick appends an extra id, chosen by type, to the
        // channel path; the flag is cleared here, so later pages use channelId alone.
        if(refreshing){
            if ( type == 0) {
                channelIds = channelId + ",29360130";
            } else {
                channelIds = channelId + ",42139650";
            }
            refreshing = false;
        }else{
            channelIds = channelId;
        }
        request.setPath(channelIds);
        // The page, count and optional tag go into the request, and the caller's list is set as
        // its output.
        request.setInput(page, count,subjectTag);
        request.setOutput(checkSetList);
        return request.send();
    }

    @Override
    public int getPageSize() {
        return super.getPageSize();
    }
    
    @Override
    public int getDataViewType(int position) {
        return 3;
    }

    @Override
    protected ItemView createItem(final int index, ItemView itemView){
        Object obj = getItem(index);
        if (obj instanceof SubjectInfoNew) {
            SubjectInfoNew subjectInfo = (SubjectInfoNew)obj;
            BannerSubjectHolder item;
            // A recycled holder of the right class is rebound; otherwise a new one is built with
            // listView and this adapter.
            if (itemView instanceof BannerSubjectHolder) {
                item = (BannerSubjectHolder)itemView;
                item.setData(subjectInfo);
            } else {
                item = new BannerSubjectHolder(getActivity(), subjectInfo,listView,this);
            }
            item.setPosition(index);
            item.bindData();
            return item;
        } else {
            return null;
        }
    }

    /**
     * type 0 gives one fixed code and any other type gives another; the click handler appends it
     * to OpPathLabels.
     */
    protected int getRequestCode() {
        int requestCode;
        if(type == 0){
            requestCode = 29360129;
        } else{
            requestCode = 42139649;
        }
        return requestCode;
    }

    @Override
    protected void onRefreshClick() {
        // The flag is set before delegating, so any request the base refresh starts builds the
        // widened path.
        refreshing = true;
        super.onRefreshClick();
    }
    
}
