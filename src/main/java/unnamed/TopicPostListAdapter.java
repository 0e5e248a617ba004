/*
 * List adapter for replies under a topic, with auto-loading and load-more turned on. Later pages
 * are fetched with UserThreadReplyListRequest, using the sort id of the last loaded item as the
 * point to continue from. applyItems turns load-more back on after every batch, and a row tap
 * opens PostDetailsActivity with the tapped item.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;

import java.util.List;

public class TopicPostListAdapter extends BaseDataListAdapter<CommonInfo> {
    private long topicId;

    public TopicPostListAdapter(MarketBaseActivity activity, List<CommonInfo> list, ListView lv, long topicId) {
        super(activity, list, lv);
        this.topicId = topicId;
        this.setAutoLoadEnabled(true);
        setCanLoadMore(true);
    }

    @Override
    protected ItemView createItem(int position, ItemView view) {
        CommonInfo info = dataItems.get(position);
        MyCommentViewHolder h;
        if (view == null) {
            h = new MyCommentViewHolder(getActivity(), info, listView);
        } else {
            h = (MyCommentViewHolder) view;
        }
        h.bind(info);
        return h;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions include header views, so they are shifted back by the header count before
        // indexing the data.
        int realPosition = position - ((ListView) adapterView).getHeaderViewsCount();
        if (ClickThrottle.isFastClick(1000)) return;
        // Taps on headers or footers fall outside 0..size-1 and are ignored.
        if (realPosition < 0 || realPosition >= getItems().size()) return;

        OpPathLabels.appendId(1342570498L);
        CommonInfo info = (CommonInfo) getItem(realPosition);
        Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", info);
        getActivity().startActivity(intent);
    }

    @Override
    protected int requestPage(List<CommonInfo> data, List<LaunchItemInfo> adverts, int page, int limit) {
        List<CommonInfo> infos = getItems();
        // The last loaded item's sort id sets where the next page starts, so at least one item
        // must already be loaded.
        CommonInfo info = infos.get(infos.size() - 1);
        UserThreadReplyListRequest request = new UserThreadReplyListRequest(getActivity());
        return topicId == -1 ?
                request.setInput(Integer.valueOf(page), Integer.valueOf(limit), null, Long.valueOf(info.getSortId())).setOutput(data).send() :
                request.setInput(Integer.valueOf(page), Integer.valueOf(limit), Long.valueOf(topicId), Long.valueOf(info.getSortId())).setOutput(data).send();
    }

    @Override
    protected boolean reachedTarget(int page, int limit) {
        // Any page after the first counts as reaching the target.
        return page > 0;
    }

    @Override
    protected void applyItems(List<? extends CommonInfo> newItems) {
        super.applyItems(newItems);
        // Load-more is turned on again after each batch, whatever the base class did with it.
        setCanLoadMore(true);
    }

    @Override
    public boolean isSameItem(CommonInfo oldItem, CommonInfo newItem) {
        // Unlike TopicListAdapter, a null old item never matches, and both the id and the sort id
        // must be equal.
        return oldItem != null && oldItem.getId() == newItem.getId() && oldItem.getSortId() == newItem.getSortId();
    }
}
