/*
 * Shows news items matching a search key in a stateful list, with later pages fetched by the inner
 * adapter. loadData gets the first page, and the app infos that go with it, into items and
 * appInfoMap. The page counts as content only when both are non-empty, and createListView then
 * binds items to a NewsListAdapter. Later pages add their app infos to the same map, so getAppInfo
 * can resolve items from any page. Clicking an item opens it in a web page screen, and onCreate
 * appends a path id that onDestroy removes again.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdAnalyticsManager;
import unnamed.AppListItem;
import unnamed.AppPreferenceStore;
import unnamed.ActionBarLayout;
import unnamed.BaseDataListAdapter;
import unnamed.BaseRequest;
import unnamed.ItemData;
import unnamed.ItemView;
import unnamed.LaunchItemInfo;
import unnamed.OpPathLabels;
import unnamed.SearchNewsRequest;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

/**
 * News results for a search key. Each item can be paired with an AppInfo looked up by its app id.
 */
public class NewsListActivity extends ActionBarActivity {
    /**
     * Taken from the intent, or built from the search key in onCreate when the intent has none.
     */
    private String title;
    private String searchKey;
    private List<ItemData> items;
    private Map<String, AppInfo> appInfoMap;
    private MarketListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        searchKey = i.getStringExtra("EXTRA_SEARCH_KEY");
        title = i.getStringExtra("EXTRA_ACTIONBAR_TITLE");
        if(title == null) {
            // Keys longer than 5 characters are cut to 5 plus an ellipsis, so "HelloWorld" gives
            // "Hello…", while "News" is used whole.
            title = formatStringById(R.string.news_label_title, new Object[]{searchKey.length() > 5 ? searchKey.substring(0, 5) + "\u2026" : searchKey});
        }
        setArgs(searchKey);
        // Appended before super.onCreate; onDestroy removes the same id.
        OpPathLabels.appendId(6553600L);
        super.onCreate(savedInstanceState);
    }

    /**
     * The map is keyed by the app id as a decimal string. Returns null when the item or
     * map is null or no entry exists.
     */
    public AppInfo getAppInfo(ItemData item) {
        if (item != null && appInfoMap != null) {
            return appInfoMap.get(String.valueOf(item.getAppId()));
        }
        return null;
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar titleActionBar = new TitleActionBar(this) {
            @Override
            protected boolean setupLayout() {
                return true;
            }
        };
        titleActionBar.setActionVisibility(-4, View.GONE);
        titleActionBar.setActionVisibility(-1, View.VISIBLE);
        titleActionBar.setTitle(title);
        titleActionBar.setOnNavigationListener(new TitleActionBar.OnNavigationListener() {

            @Override
            public void onNavigate() {
                finish();
            }
        });
        return titleActionBar;
    }

    @Override
    public View createContentView() {
        StatefulContentView pageView = new StatefulContentView(this) {

            @Override
            public View createContentView() {
                return createListView();
            }

            @Override
            public boolean isContentView() {
                return initViews();
            }

            @Override
            public boolean bindContent(View contentView) {
                return loadData();
            }
        };
        pageView.startLoad();
        return pageView;
    }

    /**
     * Builds no views. It returns true only when items and appInfoMap both exist and are
     * non-empty, so 3 items with an empty app map still give false and the no-content view shows.
     */
    public boolean initViews() {
        if(items != null && appInfoMap != null && items.size() > 0 && appInfoMap.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears both collections, then runs a first-page request into temporary ones and copies them
     * over only on 200, so any other reply leaves both empty. It returns false only for codes
     * BaseRequest.isErrorCode flags. Other non-200 codes return true with nothing loaded, and
     * isContentView then reports no content.
     */
    public boolean loadData() {
        if (items == null) {
            items = new ArrayList<ItemData>();
        }
        items.clear();

        if (appInfoMap == null) {
            appInfoMap = new HashMap<String, AppInfo>();
        }
        appInfoMap.clear();

        List<ItemData> mDatas = new ArrayList<ItemData>();
        Map<String, AppInfo> mInfoMap = new HashMap<String, AppInfo>();
        SearchNewsRequest request = new SearchNewsRequest(NewsListActivity.this);
        request.setPath(OpPathLabels.getPath());
        request.setParams(0, 20, searchKey);

        final int err = request.setOutput(mDatas, mInfoMap).send();
        if(err == 200) {
            items.addAll(mDatas);
            appInfoMap.putAll(mInfoMap);
        } else if(BaseRequest.isErrorCode(err)) {
            return false;
        }
        return true;
    }

    public View createListView() {
        listView = new MarketListView(NewsListActivity.this);
        listView.setCacheColorHint(0x0000000);
        listView.setFadingEdgeLength(0);
        // The adapter shares the items list, so the entries loadData copied in become its first
        // page.
        NewsListAdapter adapter = new NewsListAdapter(this, items, listView);
        adapter.setHasMoreFlag(true);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpPathLabels.removeBackward(6553600L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    class NewsListAdapter extends BaseDataListAdapter<ItemData> {

        public NewsListAdapter(MarketBaseActivity context,
                               List<? extends ItemData> items, ListView listView) {
            super(context, items, listView);
            setHasMoreFlag(true);
        }

        /**
         * Writes app infos into the activity's shared appInfoMap rather than a per-page map, so
         * getAppInfo covers items from every page loaded.
         */
        @Override
        protected int requestPage(List<ItemData> itemsOut, List<LaunchItemInfo> mBanners, int myPage, int pageSize) {
            SearchNewsRequest request = new SearchNewsRequest(activity);
            request.setPath(OpPathLabels.getPath());
            return request.setParams(myPage, pageSize, searchKey).setOutput(itemsOut, appInfoMap).send();
        }

        @Override
        protected ItemView createItem(int position, ItemView recycle) {
            Object item = getItem(position);
            if (!(item instanceof ItemData)) {
                return null;
            }

            ItemData data = (ItemData) item;
            AppListItem linkView = null;
            // A recycled AppListItem is updated in place with the new data; any other recycled
            // view is replaced by a new item.
            if (recycle != null && recycle instanceof AppListItem) {
                linkView = (AppListItem) recycle;
                linkView.updateItem(data, getAppInfo(data));
            } else {
                linkView = new AppListItem(activity, data, getAppInfo(data), this, 0);
            }
            linkView.setPosition(position);
            linkView.bindViews();
            return linkView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = getItem(position);
            if(item == null) {
                return;
            }
            final ItemData data = (ItemData)item;
            // Appends a click id to the path before the click is recorded and the page is opened.
            OpPathLabels.appendId(6553601L);
            AdAnalyticsManager.getInstance().recordClicked(data);
            Intent i = new Intent(NewsListActivity.this, AreaListWebPageActivity.class);
            i.putExtra("EXTRA_URL", data.getUrl());
            i.putExtra("EXTRA_TITLE", data.getTitle());
            AppPreferenceStore store = AppPreferenceStore.getInstance(NewsListActivity.this);
            // The app info travels with the intent only when the preference store reports
            // isCooperateWebChannelDefault.
            if (store.isCooperateWebChannelDefault()) {
                i.putExtra("EXTRA_DATA", getAppInfo(data));
            }
            i.putExtra("EXTRA_SHARE", data.getShareInfo());
            i.putExtra("EXTRA_TYPE", 3);
            getActivity().startActivity(i);
        }
    }
}
