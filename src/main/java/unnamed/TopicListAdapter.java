/*
 * List adapter for a topic's threads, built on RecommendListAdapter2 with auto-loading turned on.
 * Each page is fetched with UserThreadListRequest, and each row is a NoAuthorPostViewHolder that
 * is reused when the list hands one back.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class TopicListAdapter extends RecommendListAdapter2 {
    private long topicId;

    public TopicListAdapter(MarketBaseActivity activity, List<CommonInfo> list, ListView lv, long topicId) {
        super(activity, list, lv);
        this.topicId = topicId;
        this.setAutoLoadEnabled(true);
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    protected int requestPage(List<CommonInfo> data, List<LaunchItemInfo> adverts, int page, int limit) {
        UserThreadListRequest request = new UserThreadListRequest(getActivity());
        // A topicId of -1 sends the request without a topic id; any other value is added as a
        // third input.
        return topicId == -1 ?
                request.setInput(Integer.valueOf(page), Integer.valueOf(limit)).setOutput(data).send() :
                request.setInput(Integer.valueOf(page), Integer.valueOf(limit), Long.valueOf(topicId)).setOutput(data).send();
    }

    @Override
    protected ItemView createItem(final int position, ItemView view) {
        CommonInfo info = dataItems.get(position);
        NoAuthorPostViewHolder h;
        if (view == null) {
            h = new NoAuthorPostViewHolder(getActivity(), info, listView);
        } else {
            h = (NoAuthorPostViewHolder) view;
        }
        h.bind(info);
        return h;
    }

    @Override
    public boolean isSameItem(CommonInfo oldItem, CommonInfo newItem) {
        // A null old item counts as the same item; otherwise the ids are compared.
        return oldItem == null || oldItem.getId() == newItem.getId();
    }
}
