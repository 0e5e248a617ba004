/*
 * Shows the user's own threads and replies as two tabs, each a pull-to-refresh list.
 * BaseChannelView asks the activity to load, build and test each page, and loadPageData fetches
 * the first 20 entries of the tab's kind into that tab's list, keeping any server message for the
 * no-content text. The tab index is also the id of each PullToRefreshView, which is how onRefresh
 * and onStateChanged know which request to rerun and which stored refresh time to show. A
 * successful load records the time under a per-tab preference key.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.TaskRunner;
import unnamed.FormatUtils;
import unnamed.MarketRequest;
import unnamed.OpPathLabels;
import unnamed.BaseChannelView;
import unnamed.PrefsCache;
import unnamed.PullToRefreshView;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;
import unnamed.TopicListAdapter;
import unnamed.TopicPostListAdapter;
import unnamed.UserThreadListRequest;
import unnamed.UserThreadReplyListRequest;

@TargetApi(9)
public class MyPostActivity extends ActionBarActivity implements PullToRefreshView.OnRefreshListener, PullToRefreshView.OnPullEventListener {
    /**
     * Titles in page order: index 0 pairs with UserThreadListRequest, index 1 with
     * UserThreadReplyListRequest; the array length sets the page count.
     */
    private static final int[] TAB_TITLES = new int[]{R.string.tab_title_theme, R.string.msg_replyer};
    private TopicPostListAdapter replyAdapter;
    private TopicListAdapter threadAdapter;
    /**
     * Server messages from the loads of each tab, read by getPageText; they are created in
     * onCreate before the superclass runs, so they exist before any page load writes into them.
     */
    private StringBuilder themeMessage;
    private StringBuilder replyMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.themeMessage = new StringBuilder();
        this.replyMessage = new StringBuilder();
        // Appended before the superclass creation runs; onDestroy pops it and resets the shared
        // path.
        OpPathLabels.appendId(1342570496L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        OpPathLabels.popId(1342570496L, true);
        OpPathLabels.resetPath();
        OpPathLabels.clearIds();
        super.onDestroy();
    }

    @Override
    public View createContentView() {
        return new BaseChannelView(this, false) {
            // Each tab's data list; the pageIndex == 0 test routes page 0 to threadList and every
            // other index to replyList.
            private List<CommonInfo> threadList = new ArrayList<>();
            private List<CommonInfo> replyList = new ArrayList<>();

            @Override
            public long getPageUiNode(int pageIndex) {
                return 0L;
            }

            @Override
            public long getRootUiNode() {
                return 0L;
            }

            @Override
            public long getPageItemId(int pageIndex) {
                return 0L;
            }

            public void onTabSelected(int pageIndex) {
            }

            public void onTabUnselected(int pageIndex) {
            }

            @Override
            public boolean loadPage(int pageIndex, View view) {
                return MyPostActivity.this.loadPageData(pageIndex, view, pageIndex == 0 ? this.threadList : this.replyList);
            }

            @Override
            public CharSequence getPageTitle(int pageIndex) {
                return MyPostActivity.this.getResString(MyPostActivity.TAB_TITLES[pageIndex]);
            }

            @Override
            public int getPageCount() {
                return MyPostActivity.TAB_TITLES.length;
            }

            @Override
            public View createPageView(int pageIndex) {
                return MyPostActivity.this.createPageView(pageIndex, pageIndex == 0 ? this.threadList : this.replyList);
            }

            @Override
            public boolean isContentView(int pageIndex) {
                return MyPostActivity.this.hasPageData(pageIndex, pageIndex == 0 ? this.threadList : this.replyList);
            }

            @Override
            public String getNoContentText(int pageIndex) {
                // Falls back to the default no-content text when the server sent no message for
                // this tab.
                String text = MyPostActivity.this.getPageText(pageIndex);
                if (StringUtils2.isEmpty(text)) {
                    return MyPostActivity.this.getResString(R.string.no_content_listview_header);
                }
                return text;
            }

            @Override
            public boolean hasNoContentRefresh(int pageIndex) {
                return true;
            }

            @Override
            public int getPageId(int tabIndex, int pageIndex) {
                return 524288;
            }
        };
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar titleActionBar = new TitleActionBar(this);
        titleActionBar.setActionVisibility(-4, View.GONE);
        titleActionBar.setActionVisibility(-1, View.GONE);
        titleActionBar.setTitle(getResString(R.string.menu_my_post));
        return titleActionBar;
    }

    /**
     * Called for the first page load and from onRefresh with a fresh list and a null view;
     * contentView is not read. An index other than 0 or 1 makes no request and returns false. A
     * 200 stores the refresh time under MyPostActivity1 or MyPostActivity2, the keys
     * onStateChanged reads back.
     */
    public boolean loadPageData(int pageIndex, View contentView, List<CommonInfo> dataBuffer) {
        boolean success = true;
        int retCode = 0;
        if (pageIndex == 0) {
            UserThreadListRequest themeListRequest = new UserThreadListRequest(this);
            themeListRequest.setPath(OpPathLabels.getPath());
            retCode = themeListRequest.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(dataBuffer, this.themeMessage).send();
            if (retCode == 200) {
                saveRefreshTime("MyPostActivity1");
            }
        } else if (pageIndex == 1) {
            UserThreadReplyListRequest replyThreadRequest = new UserThreadReplyListRequest(this);
            replyThreadRequest.setPath(OpPathLabels.getPath());
            retCode = replyThreadRequest.setInput(Integer.valueOf(0), Integer.valueOf(20)).setOutput(dataBuffer, this.replyMessage).send();
            if (retCode == 200) {
                saveRefreshTime("MyPostActivity2");
            }
        } else {
            success = false;
        }
        // A retryable status code turns the result to false even for a valid tab.
        if (MarketRequest.isRetryable(retCode)) {
            success = false;
        }
        return success;
    }

    /**
     * Builds the list, its adapter and the pull-to-refresh wrapper for one tab; the adapters are
     * kept on fields so onRefresh can swap their items.
     */
    public View createPageView(int pageIndex, List<CommonInfo> data) {
        PullToRefreshView rootView = null;
        if (pageIndex == 0) {
            MarketListView listView = new MarketListView(this);
            listView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
            rootView = new PullToRefreshView(this, listView);
            this.threadAdapter = new TopicListAdapter(this, data, listView, -1L);
            this.threadAdapter.setViewMode(16748546);
            listView.setAdapter(this.threadAdapter);
        } else if (pageIndex == 1) {
            MarketListView replyListView = new MarketListView(this);
            replyListView.setListViewOverScrollMode(View.OVER_SCROLL_NEVER);
            rootView = new PullToRefreshView(this, replyListView);
            this.replyAdapter = new TopicPostListAdapter(this, data, replyListView, -1L);
            replyListView.setAdapter(this.replyAdapter);
        }
        rootView.setLabels(R.string.update_refresh_state_tip_pull, R.string.update_refresh_state_tip_release, R.string.update_refresh_state_tip_refreshing);
        rootView.setOnRefreshListener(this);
        rootView.setOnPullEventListener(this);
        rootView.setHeaderHeight(getDimenPx(R.dimen.update_pull_refresh_height));
        // The tab index becomes the view id; onRefresh and onStateChanged read it back to pick the
        // request and the preference key.
        rootView.setId(pageIndex);
        return rootView;
    }

    public boolean hasPageData(int pageIndex, List<CommonInfo> data) {
        // pageIndex is not used; only whether the list has entries matters.
        return data.size() > 0;
    }

    protected String getPageText(int pageIndex) {
        if (pageIndex == 0) {
            return this.themeMessage.toString();
        }
        if (pageIndex == 1) {
            return this.replyMessage.toString();
        }
        return null;
    }

    private void saveRefreshTime(String pref) {
        PrefsCache.getInstance(this).setLastUpdateTimestampCommit(System.currentTimeMillis(), pref);
    }

    /**
     * With networking disabled, no request is made and the toast and the end of the refresh come
     * after one second.
     */
    @Override
    public void onRefresh(final PullToRefreshView refreshView) {
        if (MarketApplication.isNetworkDisabled()) {
            postDelayedOnUi(new Runnable() {
                @Override
                public void run() {
                    MyPostActivity.this.showToast(MyPostActivity.this.getResString(R.string.update_net_error_txt), 0);
                    refreshView.completeRefresh();
                }
            }, 1000L);
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The load runs on a worker thread into a new list, so the rows on screen stay
                    // until results arrive.
                    final int id = refreshView.getId();
                    final List<CommonInfo> data = new ArrayList<>();
                    boolean loaded = MyPostActivity.this.loadPageData(id, null, data);
                    if (MyPostActivity.this != null && !MyPostActivity.this.isFinishing()) {
                        // While the activity is not finishing, the refresh indicator is stopped,
                        // but items are replaced only when the load succeeded with at least one
                        // entry; an empty or failed load keeps the old rows.
                        MyPostActivity.this.postOnUi(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.completeRefresh();
                            }
                        });
                        if (loaded && data.size() > 0) {
                            MyPostActivity.this.postOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    // id 0 updates the thread adapter; any other id goes to the
                                    // reply adapter.
                                    if (id == 0) {
                                        MyPostActivity.this.threadAdapter.setItems(data);
                                    } else {
                                        MyPostActivity.this.replyAdapter.setItems(data);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onStateChanged(PullToRefreshView pullToRefreshView, int state) {
        // On state 1 the label shows the last saved refresh time for this tab: id 0 reads
        // MyPostActivity1, any other id MyPostActivity2.
        if (state == 1) {
            String pref;
            if (pullToRefreshView.getId() == 0) {
                pref = "MyPostActivity1";
            } else {
                pref = "MyPostActivity2";
            }
            pullToRefreshView.setLastUpdatedLabel(FormatUtils.formatRefreshTime(this, PrefsCache.getInstance(this).getLastUpdateTimestampCommit(pref)));
        }
    }
}
