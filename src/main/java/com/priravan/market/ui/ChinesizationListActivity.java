/*
 * Shows a list of app groups under a header of a banner and a promoted item, loading the first
 * page through ChinesizationListRequest. StatefulContentView drives the load: its bindContent
 * calls initViews to fill necessaryGroups, groupItems and headerItems, and its createContentView
 * calls buildListView to wrap those lists in a NecessaryGroupAdapter and a FeedPresenter header.
 * Later responses arrive in GroupCallback, which either replaces the sections and header or
 * appends a page. A page id is pushed onto OpPathLabels in onCreate and popped in onDestroy, and
 * the resulting path is passed to both the request and the adapter.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.NecessaryGroupInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionListener;
import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.ChinesizationListRequest;
import unnamed.FeedPresenter;
import unnamed.ItemViewFactory;
import unnamed.LaunchItemInfo;
import unnamed.NecessaryGroupAdapter;
import unnamed.StatefulContentView;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.SubjectAdapter;
import unnamed.TitleActionBar;

public class ChinesizationListActivity extends ActionBarActivity implements TitleActionBar.OnNavigationListener {

    // header items
    private List<LaunchItemInfo> groupItems = new ArrayList<LaunchItemInfo>(20);

    private StatefulContentView pageView;
    private MarketListView listView;
    /**
     * Backing list of the adapter; its size decides whether StatefulContentView treats the page as
     * having content.
     */
    private List<NecessaryGroupInfo> necessaryGroups = new ArrayList<NecessaryGroupInfo>(20);
    private FeedPresenter headerView = null;//专题大图adapter
    private NecessaryGroupAdapter listAdapter = null;
    /**
     * Header entries in fixed slots: index 0 is the banner and index 1 the first promoted item,
     * which is null when none came back.
     */
    private List<LaunchItemInfo> headerItems = new ArrayList<LaunchItemInfo>();

    private TitleActionBar titleBar;
    private String pagePath;

    private SubjectAdapter contentLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before initViews and buildListView use pagePath, since the path read here goes
        // to the request and the adapter.
        OpPathLabels.pushPage(42074112L);
        pagePath = OpPathLabels.getPath();
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra(
                "EXTRA_TITLE");
        // Relies on createActionBar having already set titleBar; a missing or empty EXTRA_TITLE
        // falls back to the banner_chinesization string.
        if (!StringUtils2.isEmpty(title)) {
            titleBar.setTitle(title);
        } else {
            titleBar.setTitle(loadString(R.string.banner_chinesization));
        }
    }

    @Override
    public void onNavigate() {
        exitOnBack();
    }


    @Override
    public View createContentView() {
        pageView = new StatefulContentView(this) {

            @Override
            public boolean bindContent(View contentView) {
                return ChinesizationListActivity.this.initViews();
            }

            @Override
            public View createContentView() {
                return ChinesizationListActivity.this.buildListView();
            }

            @Override
            public boolean isContentView() {
                // An empty first page therefore does not count as content.
                return necessaryGroups.size() > 0 ? true : false;
            }
        };
        pageView.startLoad();
        return pageView;
    }


    /*
     * 异步加载数据
     */
    private boolean initViews() {
        // Loads the first page with input (0, 10). Status 200 fills necessaryGroups and both
        // header slots and returns true. Any other code returns the negation of
        // BaseRequest.isFailure, so a non-200 code that isFailure does not flag also returns true,
        // with nothing loaded.
        boolean noMoreData = true;
        ChinesizationListRequest moreSubject = new ChinesizationListRequest(
                this);
        moreSubject.setListener(new GroupCallback());
        ArrayList<NecessaryGroupInfo> subjects = new ArrayList<NecessaryGroupInfo>(20);
        moreSubject.setPath(this.pagePath);
        List<LaunchItemInfo> mHeaderItems = new ArrayList<LaunchItemInfo>();
        moreSubject.setInput(0, 10).load(subjects, groupItems, mHeaderItems);
        final int resultCode = moreSubject.getStatusCode();
        if (200 == resultCode) {
            necessaryGroups.addAll(subjects);
            // 广告
            LaunchItemInfo bannerInfo = ItemViewFactory.takeUnassigned(groupItems);
            headerItems.add(bannerInfo);
            // 推广的相关
            LaunchItemInfo mHeaderItem = null;
            if (mHeaderItems.size() > 0) {
                mHeaderItem = mHeaderItems.get(0);
            }
            headerItems.add(mHeaderItem);
            noMoreData = false;
        } else {
            noMoreData = BaseRequest.isFailure(resultCode);
        }
        return !noMoreData;
    }

    private View buildListView() {
        ActionListener listRoot = new ActionListener(this);
        listView = new MarketListView(this);
        // GroupCallback does nothing while listAdapter is null, so responses that arrive before
        // this line are dropped.
        listAdapter = new NecessaryGroupAdapter(this, necessaryGroups, listView, null, pagePath);
        listAdapter.setItems(groupItems);
        listAdapter.setAutoLoadEnabled(true);
        listAdapter.setActionListener(listRoot);
        headerView = new FeedPresenter(this, listView, null, headerItems, listAdapter) {

            @Override
            protected int getHeaderOffset() {
                return 42074124;
            }

            @Override
            protected int getPositionOffset(int index) {
                // Indexes 0 through 4 map to consecutive ids; any other index yields 0.
                int result = 0;
                switch (index) {
                    case 0:
                        result = 42074118;
                        break;
                    case 1:
                        result = 42074119;
                        break;
                    case 2:
                        result = 42074120;
                        break;
                    case 3:
                        result = 42074121;
                        break;
                    case 4:
                        result = 42074122;
                        break;
                }
                return result;
            }

            @Override
            public long getTailId() {
                return 42074123L;
            }
        };
        // The adapter forwards scrolling to the header. The header is then added before
        // setAdapter, the order older ListView versions require for header views.
        listAdapter.setScrollListener(headerView);
        listView.addHeaderView(headerView.getRootLayout(), null, true);
        MarketBaseActivity.setupContainer(ChinesizationListActivity.this, listView,
                131072);
        listView.setAdapter(listAdapter);
        listAdapter.refreshList();
        listRoot.setListView(listView);
        // The ActionListener wrapping the list, not the list itself, becomes the page's content.
        return listRoot;
    }

    class GroupCallback implements BaseRequest.RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(int resultCode, final Object... result) {
            // Non-200 codes are ignored, and so are results with no payload.
            if (listAdapter == null || result == null) {
                return;
            }
            if (resultCode == 200) {
                // Two or more elements mean a full refresh: result[0] holds the sections,
                // result[1] the items the banner is taken from, and an optional result[2] list
                // whose first entry fills slot 1. For example, an empty result[2] gives [banner,
                // null], and a missing or non-List result[2] leaves only the banner. A single
                // element is treated as one more page and appended.
                if (result.length >= 2) {
                    if (headerItems != null) {
                        headerItems.clear();
                    }
                    final List<LaunchItemInfo> list = (List<LaunchItemInfo>) result[1];
                    // 广告
                    LaunchItemInfo bannerInfo = ItemViewFactory.takeUnassigned(list);
                    headerItems.add(bannerInfo);
                    if (result.length >= 3 && result[2] instanceof List<?>) {
                        List<LaunchItemInfo> mList = (List<LaunchItemInfo>) result[2];
                        LaunchItemInfo aspectInfo = null;
                        // 推广的相
                        if (mList.size() > 0) {
                            aspectInfo = mList.get(0);
                        }
                        headerItems.add(aspectInfo);
                    }
                    listAdapter.setSectionsAndItems((List<NecessaryGroupInfo>) result[0], list);
                    // The header is updated on the UI thread with the rebuilt entries.
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            headerView.setItems(headerItems);
                        }
                    });
                } else if (result.length >= 1) {
                    listAdapter.appendData((List<NecessaryGroupInfo>) result[0]);
                }
            }
        }
    }


    @Override
    public ActionBarLayout createActionBar() {
        titleBar = new TitleActionBar(this);
        titleBar.setOnNavigationListener(this);
        return titleBar;
    }


    @Override
    protected void onDestroy() {
        // Pops the same page id pushed in onCreate, then flushes and resets the path labels. The
        // header's pausing is skipped if buildListView never ran.
        OpPathLabels.popPage(42074112L, true);
        OpPathLabels.flush();
        OpPathLabels.reset();
        if (contentLoader != null) {
            releaseAdapter(contentLoader);
        }
        if (headerView != null) {
            headerView.pauseHead();
        }
        super.onDestroy();
    }
}
