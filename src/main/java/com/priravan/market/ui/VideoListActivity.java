package com.priravan.market.ui;

import android.view.View;
import android.widget.ListView;

import com.azyx.play.R;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AbstractItemAdapter;
import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.ItemView;
import unnamed.LaunchItemInfo;
import unnamed.OpPathLabels;
import unnamed.SearchVideo;
import unnamed.SearchVideoGroup;
import unnamed.SearchVideoListRequest;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;
import unnamed.VideoCard;

/**
 * Videos found for a keyword (EXTRA_SEARCH_KEY), a VideoCard per group, paged through
 * SearchVideoListRequest; the title is EXTRA_ACTIONBAR_TITLE.
 */
public class VideoListActivity extends ActionBarActivity {

    private final List<SearchVideoGroup> groups = new ArrayList<SearchVideoGroup>();
    /** The video apps of the answers, by package name. */
    private final HashMap<String, AppInfo> sources = new HashMap<String, AppInfo>();

    private String getSearchKey() {
        return getIntent().getStringExtra("EXTRA_SEARCH_KEY");
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        String title = getIntent().getStringExtra("EXTRA_ACTIONBAR_TITLE");
        bar.setTitle(title != null ? title : getString(R.string.video));
        return bar;
    }

    @Override
    public View createContentView() {
        final String path = OpPathLabels.getPath();
        StatefulContentView pageView = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View contentView) {
                groups.clear();
                int code = requestVideos(path, groups, 0, 20);
                return !BaseRequest.isErrorCode(code);
            }

            @Override
            public View createContentView() {
                MarketListView listView = new MarketListView(VideoListActivity.this);
                listView.setFadingEdgeLength(0);
                listView.setAdapter(new VideoGroupAdapter(groups, listView, path));
                return listView;
            }
        };
        pageView.startLoad();
        return pageView;
    }

    private int requestVideos(String path, List<SearchVideoGroup> output, int start, int size) {
        SearchVideoListRequest request = new SearchVideoListRequest(this);
        request.setPath(path);
        return request.setInput(start, size, getSearchKey()).setOutput(output, sources).send();
    }

    /**
     * For each video in order, the first source app of the same id, as the video banner matches
     * them.
     */
    private List<AppInfo> findMatchedApps(SearchVideoGroup group) {
        List<AppInfo> matched = new ArrayList<AppInfo>();
        for (SearchVideo video : group.getVideos()) {
            for (AppInfo info : sources.values()) {
                if (video.getAppId() == info.getId()) {
                    matched.add(info);
                    break;
                }
            }
        }
        return matched;
    }

    class VideoGroupAdapter extends AbstractItemAdapter<SearchVideoGroup> {

        private final ListView listView;
        private final String path;

        VideoGroupAdapter(List<SearchVideoGroup> data, ListView listView, String path) {
            super(VideoListActivity.this, data, listView);
            this.listView = listView;
            this.path = path;
        }

        @Override
        public int requestPage(List<SearchVideoGroup> items, List<LaunchItemInfo> banners, int startPosition, int requestSize) {
            return requestVideos(path, items, startPosition, requestSize);
        }

        @Override
        public ItemView createItem(int position, ItemView convertView) {
            SearchVideoGroup group = (SearchVideoGroup) getItem(position);
            if (group == null) {
                return null;
            }
            if (convertView instanceof VideoCard) {
                VideoCard card = (VideoCard) convertView;
                card.updateData(group, findMatchedApps(group));
                card.setPosition(position);
                card.refresh();
                return card;
            }
            VideoCard card = new VideoCard(VideoListActivity.this, group, findMatchedApps(group), listView, this, false);
            card.setPosition(position);
            return card;
        }
    }
}
