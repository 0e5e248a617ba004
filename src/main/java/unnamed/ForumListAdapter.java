/*
 * Shows one page of ForumInfo rows for a single forum type, each drawn by a ForumViewHolder. A tap
 * opens ForumDetailsActivity with the tapped forum's id and title. Automatic loading is turned
 * off, and canLoadMore reports that no further pages can be loaded.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.azyx.play.R;

import java.util.List;

public class ForumListAdapter extends AbstractItemAdapter<ForumInfo> {
    
    private int forumType;

    public ForumListAdapter(MarketBaseActivity activity, List<? extends ForumInfo> data, ListView listView, int forumType) {
        super(activity, data, listView);
        this.forumType = forumType;
        setAutoLoadEnabled(false);
        setItemClickEnabled(true);
    }

    @Override
    protected int requestPage(List<ForumInfo> items, List<LaunchItemInfo> launches, int start, int size) {
        // forumType selects which forums the request returns, and start and size give the page.
        return new GameForumMoreRequest(getActivity())
                .setInput(forumType, start, size)
                .setOutput(items)
                .send();
    }

    @Override
    protected ItemView createItem(int position, ItemView convertView) {
        // A recycled row is taken to be a ForumViewHolder; a new one is inflated without being
        // attached to listView.
        if (convertView == null) {
            View view = getActivity().inflate(R.layout.item_game_forum, listView, false);
            convertView = new ForumViewHolder(view, getActivity());
        }

        ((ForumViewHolder) convertView).bind(dataItems.get(position));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted to index the data.
        // Positions outside the data, such as headers and footers, are dropped below.
        int i = position - ((ListView)parent).getHeaderViewsCount();

        // Taps that ClickThrottle reports within its 1000 ms window are also ignored, as are
        // positions outside the data.
        if (ClickThrottle.isFastClick(1000) || i < 0 || i >= getItems().size()) {
            return;
        }

        OpPathLabels.appendId(1342308353L);
        ForumInfo forum = getItems().get(i);

        Intent intent = new Intent();
        intent.setClass(getActivity(), ForumDetailsActivity.class);
        // Uses the same extra keys that GameForumAdapter passes to this screen.
        intent.putExtra("FORUM_ID", forum.getId());
        intent.putExtra("FORUM_TITLE", forum.getTitle());
        getActivity().startActivity(intent);
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }
}
