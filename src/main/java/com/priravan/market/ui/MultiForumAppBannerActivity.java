/*
 * Shows one banner's scrolling list that mixes app entries and forum entries, and lets the user
 * follow either kind from the list. createContentView reads the banner id and type from the
 * launching intent. A StatefulContentView then gets the list: it either fetches the first 20
 * entries through an AppListRequest or takes the list DataCenter already holds. It builds the
 * MarketListView and its adapter only once that list is non-empty. The inner adapter picks a
 * holder for each entry by its item type, asks for later pages with the same banner id and type,
 * and sends follow clicks through a login check. A click cut short by login is replayed from
 * onActivityResult.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.model.MultiForumAppInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCardHolder;
import unnamed.FeatureListAdapter;
import unnamed.AppListRequest;
import unnamed.AppItemViewHolder;
import unnamed.BaseRequest;
import unnamed.DataCenter;
import unnamed.DataResult;
import unnamed.LaunchItemInfo;
import unnamed.ForumViewHolder;
import unnamed.ItemView;
import unnamed.StatefulContentView;
import unnamed.PagingHost;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.AppPreferenceStore;

/**
 * Implements the navigation listener so the action bar's back item can finish this activity.
 */
public class MultiForumAppBannerActivity extends ActionBarActivity implements PagingHost.OnNavigationListener {

    /**
     * Kept so onDestroy can unregister it from AccountManager.
     */
    private PagingHost actionBar;
    /**
     * Shared by the loading view and the adapter: bindContent fills or replaces it before
     * createContentView hands it to the adapter.
     */
    private List<MultiForumAppInfo> appList = new ArrayList<MultiForumAppInfo>();
    /**
     * Stays null until the list view is built, which is why onDestroy and onActivityResult check
     * it first.
     */
    private MultiForumAppBannerActivity.MultiForumAppAdapter adapter;
    /**
     * Read once in createContentView, then reused by every later page request and as the source of
     * each follow.
     */
    private String bannerId;
    private int bannerType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This page id must match the one passed to OpPathLabels.leave in onDestroy, so change both
        // together.
        OpPathLabels.record(12779520L);
    }

    @Override
    public View createContentView() {
        // Both extras are read before startLoad below, because bindContent and loadData use them.
        // The type defaults to 0 when the extra is absent.
        bannerId = getIntent().getStringExtra("EXTRA_BANNER_ID");
        bannerType = getIntent().getIntExtra("EXTRA_BANNER_TYPE", 0);

        StatefulContentView loadingPager = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View currLoadingView) {
                // With the extra absent or false, no request is made and the list comes from
                // DataCenter.
                if (getIntent().getBooleanExtra("EXTRA_IS_LOAD_DATA", false)) {
                    AppListRequest request = new AppListRequest(MultiForumAppBannerActivity.this);
                    request.setPath(OpPathLabels.getPath());
                    // The first page is start 0, count 20, and fetchList fills appList. Only the
                    // result code decides the return, so a successful but empty reply still
                    // returns true and isContentView then reports no content.
                    return !DataResult.isError(request.setParams(bannerId, Integer.valueOf(bannerType), Integer.valueOf(0),
                        Integer.valueOf(20)).fetchList(appList).getResultCode());
                } else {
                    // This replaces the field rather than filling it, so DataCenter's list becomes
                    // the adapter's backing list. A null here makes isContentView false.
                    appList = DataCenter.getInstance().getMultiForumApps();
                    return true;
                }
            }

            @Override
            public boolean isContentView() {
                // A null or empty list means the list view and adapter are never created.
                return (appList != null && appList.size() > 0);
            }

            @Override
            public View createContentView() {
                MarketListView listView = new MarketListView(MultiForumAppBannerActivity.this);
                adapter = new MultiForumAppAdapter(MultiForumAppBannerActivity.this, appList, listView);
                listView.setAdapter(adapter);
                // Paired with unregisterListeners in onDestroy.
                adapter.registerListeners();
                // Later pages arrive through loadData with the start and count the base adapter
                // passes in.
                adapter.setLoadMoreEnabled(true);
                return listView;
            }
        };
        loadingPager.startLoad();
        return loadingPager;
    }

    @Override
    public ActionBarLayout createActionBar() {
        actionBar = new PagingHost(this);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-9, View.VISIBLE);
        actionBar.setOnNavigationListener(this);
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        // A missing or empty title extra falls back to a fixed default title.
        if (StringUtils2.isEmpty(title)) {
            title = "多排论坛软件列表";
        }
        actionBar.setTitle(title);
        return actionBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when the content was never shown, that is, when the load failed or
        // returned an empty list.
        if (adapter != null) {
            adapter.unregisterListeners();
        }
        AccountManager.getInstance(this).unregister(actionBar);
        // Leaves this page's path label, then flushes and clears the recorded path, in that order.
        OpPathLabels.leave(12779520L, true);
        OpPathLabels.flush();
        OpPathLabels.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录成功后重新执行登录前的关注点击
        if (resultCode == RESULT_OK && requestCode == 9 && adapter != null) {
            // Request code 9 is the one onOpViewClick and onFollowClick use when they open the
            // login screen.
            adapter.retryPendingClick();
        }
    }

    /**
     * Also acts as the ForumViewHolder listener, so follow taps on forum rows arrive in
     * onFollowClick.
     */
    class MultiForumAppAdapter extends FeatureListAdapter implements ForumViewHolder.Listener {

        /**
         * Holds the holder whose click was interrupted by the login screen. It is either an
         * AppItemHolder or a ForumViewHolder.
         */
        private View.OnClickListener pendingClick;

        public MultiForumAppAdapter(MarketBaseActivity activity, List<MultiForumAppInfo> appList,
            ListView listView) {
            super(activity, appList, listView);
        }

        @Override
        protected int getExtraViewTypes() {
            // Reserves one view type beyond those of the base adapter.
            return super.getExtraViewTypes() + 1;
        }

        /**
         * Replays the saved click through the same handler that first got it, so the login check
         * and follow run again. The saved click is then cleared, so a later RESULT_OK replays
         * nothing.
         */
        public void retryPendingClick() {
            if (pendingClick instanceof AppCardHolder) {
                onOpViewClick((AppCardHolder) pendingClick);
            } else if (pendingClick instanceof ForumViewHolder) {
                onFollowClick((ForumViewHolder) pendingClick);
            }
            pendingClick = null;
        }

        @Override
        public int getAppViewType(int i, int j) {
            // Position i is shifted back by j before lookup; for i = 5 and j = 2 the entry at
            // index 3 is used.
            int index = i - j;
            Object item = super.getItem(index);
            if (item instanceof MultiForumAppInfo) {
                MultiForumAppInfo info = (MultiForumAppInfo) item;
                // Item type 1 returns 4 for app style 4 and 3 for any other style. Item type 2
                // returns 43. Any other entry returns -1.
                if (info.getItemType() == 1) {
                    switch (info.getAppStyle()) {
                        case 4:
                            return 4;
                        default:
                            return 3;
                    }
                }
                if (info.getItemType() == 2) {
                    return 43;
                }
            }
            return -1;
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> appList, List<LaunchItemInfo> extraList, int start, int count) {
            // Each page request carries the same banner id and type as the first load, plus the
            // current path.
            AppListRequest request = new AppListRequest(getActivity());
            request.setPath(OpPathLabels.getPath());
            return request.setParams(bannerId, Integer.valueOf(bannerType), Integer.valueOf(start), Integer.valueOf(count))
                .setOutput(appList, extraList);
        }

        @Override
        protected ItemView createItem(int position, ItemView holder) {
            Object info = getItem(position);
            // Entries that are not MultiForumAppInfo get no view.
            if (!(info instanceof MultiForumAppInfo)) {
                return null;
            }
            MultiForumAppInfo multiForumApp = (MultiForumAppInfo) info;
            AppCardHolder actionItemHolder;
            if (multiForumApp.getItemType() == 2) {
                ForumViewHolder forumItemHolder;
                // A recycled holder is reused only when it already is a forum holder; otherwise
                // item_game_forum is inflated.
                if (holder instanceof ForumViewHolder) {
                    forumItemHolder = (ForumViewHolder) holder;
                } else {
                    forumItemHolder = new ForumViewHolder(getActivity().inflateView(R.layout.item_game_forum), getActivity());
                }
                forumItemHolder.bind(multiForumApp.getForumInfo());
                forumItemHolder.setStyle(-1);
                forumItemHolder.setListener(this);
                // The follow state is read from AppManager each time the row is built, not from
                // the entry's followed flag. Followed forums show the open drawable, the rest show
                // the follow drawable.
                if (AppManager.getInstance(activity).isForumFollowed(multiForumApp.getForumInfo().getId())) {
                    forumItemHolder.setActionDrawable(activity.loadDrawable(R.drawable.feautred_btn_open));
                } else {
                    forumItemHolder.setActionDrawable(activity.loadDrawable(R.drawable.btn_follow_gift_new));
                }
                return forumItemHolder;
            }

            // App rows use the base holder. Only show type 2 gets the follow styling; other rows
            // keep the base action button.
            actionItemHolder = (AppCardHolder) super.createItem(position, holder);
            if (multiForumApp.getShowType() == 2) {
                actionItemHolder.setOpStyle(-1);
                if (AppManager.getInstance(getActivity()).isAppFollowed(multiForumApp.getPackageName())) {
                    actionItemHolder.setOpText(getActivity().getStringById(R.string.followed_txt));
                    actionItemHolder.setOpBackground(getActivity().loadDrawable(R.drawable.feautred_btn_open));
                } else {
                    actionItemHolder.setOpText(getActivity().getStringById(R.string.app_follow));
                    actionItemHolder.setOpBackground(getActivity().loadDrawable(R.drawable.btn_follow_gift_new));
                }
            }
            return actionItemHolder;
        }

        @Override
        protected void bindItem(int position, AppCardHolder appItemHolder, AppInfo appInfo) {
            // The 90 dp title width is set before the base binding runs.
            appItemHolder.setTitleMaxWidth(getActivity().dipToPx(90.0F));
            super.bindItem(position, appItemHolder, appInfo);
        }

        @Override
        protected int getClickSourceId() {
            return 12779521;
        }

        @Override
        public boolean isSameItem(AppInfo appInfo, AppInfo appInfo2) {
            // A null on either side never matches. Two app entries (item type 1) match by package
            // name, and any pair involving a forum entry never matches.
            if (appInfo == null || appInfo2 == null) {
                return false;
            }
            if (((MultiForumAppInfo) appInfo).getItemType() == 1 && ((MultiForumAppInfo) appInfo2)
                .getItemType() == 1) {
                return appInfo.getPackageName().equals(appInfo2.getPackageName());
            } else {
                return false;
            }
        }

        @Override
        protected int getExtraViewType(int type) {
            // Types other than 0, 5 and 8 map to 0.
            switch (type) {
                case 0:
                    return 12779522;
                case 5:
                    return 12779524;
                case 8:
                    return 12779523;
                default:
                    return 0;
            }
        }

        @Override
        protected CharSequence getItemDescription(int position, AppInfo appInfo) {
            // The download count is joined directly to the resource string, with no separator
            // added.
            return appInfo.getDownloadCount() + getActivity().getStringById(R.string.downloadnums);
        }

        @Override
        protected CharSequence getItemTitle(int position, AppInfo appInfo) {
            // Entries that are not MultiForumAppInfo get an empty title.
            if (!(appInfo instanceof MultiForumAppInfo)) {
                return "";
            }
            return appInfo.getName();
        }

        @Override
        public void onOpViewClick(AppItemViewHolder<?> holder) {
            // Holders other than AppCardHolder are ignored.
            if (!(holder instanceof AppCardHolder)) {
                return;
            }
            MultiForumAppInfo info = (MultiForumAppInfo) ((AppCardHolder) holder).getData();
            // Show type 2 entries are handled entirely here and never reach the base click.
            if (info.getShowType() == 2) {
                OpPathLabels.record(131103L);
                // When login is required, the login screen opens with request code 9 and the
                // holder is saved for retryPendingClick, so no follow happens yet.
                if (AppPreferenceStore.getInstance(getActivity()).isLoginRequired()) {
                    Intent followTransaction = new Intent(getActivity(), AccountTransactionsActivity.class);
                    getActivity().startActivityForResult(followTransaction, 9);
                    pendingClick = holder;
                    return;
                }
                // Only app entries follow here. An already followed app is opened instead.
                // Otherwise a FollowsInfo tagged with the banner id as its source goes to
                // followApp, and the row's state updates later through the follow callbacks.
                if (info.getItemType() == 1) {
                    AppManager appManager = AppManager.getInstance(getActivity());
                    if (appManager.isAppFollowed(info.getPackageName())) {
                        openItem(info);
                    } else {
                        FollowsInfo followsInfo = FollowsInfo.fromAppInfo(info);
                        followsInfo.setSource(bannerId);
                        appManager.followApp(getActivity(), followsInfo, OpPathLabels.getPath(), null);
                    }
                }
                return;
            }
            super.onOpViewClick(holder);
        }

        @Override
        public void onFollowClick(RecyclerView.ViewHolder holder) {
            if (!(holder instanceof ForumViewHolder)) {
                return;
            }
            // Records the same path label as an app follow tap.
            OpPathLabels.record(131103L);
            if (AppPreferenceStore.getInstance(getActivity()).isLoginRequired()) {
                Intent followTransaction = new Intent(getActivity(), AccountTransactionsActivity.class);
                getActivity().startActivityForResult(followTransaction, 9);
                pendingClick = (ForumViewHolder) holder;
                return;
            }
            ForumInfo info = ((ForumViewHolder) holder).getForumInfo();
            AppManager appManager = AppManager.getInstance(getActivity());
            // 已经关注,打开论坛详情页
            if (appManager.isForumFollowed(info.getId())) {
                openForumDetails(info);
            } else {
                // This is the same object the row holds, so setSource changes the row's ForumInfo
                // too.
                ForumInfo followsInfo = info;
                followsInfo.setSource(bannerId);
                appManager.followForum(getActivity(), followsInfo, OpPathLabels.getPath(), null);
            }
        }

        @Override
        public void notifyChanged() {
            // Before the base notifies, each show type 2 entry's followed flag is synced with
            // AppManager: app entries by package name and forum entries by forum id.
            for (AppInfo appInfo : getItems()) {
                if (!(appInfo instanceof MultiForumAppInfo)) {
                    continue;
                }
                MultiForumAppInfo multiForumAppInfo = (MultiForumAppInfo) appInfo;
                if (multiForumAppInfo.getShowType() == 2) {
                    if (multiForumAppInfo.getItemType() == 1) {
                        boolean isFollow = AppManager.getInstance(getActivity()).isAppFollowed(multiForumAppInfo.getPackageName());
                        multiForumAppInfo.setFollowed(isFollow);
                    } else if (multiForumAppInfo.getItemType() == 2) {
                        boolean isFollow = AppManager.getInstance(getActivity())
                            .isForumFollowed(multiForumAppInfo.getForumInfo().getId());
                        multiForumAppInfo.setFollowed(isFollow);
                    }
                }
            }
            super.notifyChanged();
        }

        /**
         * Updates only the first show type 2 app entry whose package matches, then refreshes the
         * adapter and stops. With no match, the adapter is left untouched.
         */
        public void onAppFollowChanged(boolean statusChanged, boolean install, final FollowsInfo followsInfo,
            final MarketBaseActivity activity) {

            for (AppInfo appInfo : getItems()) {
                if (!(appInfo instanceof MultiForumAppInfo)) {
                    continue;
                }
                MultiForumAppInfo multiForumAppInfo = (MultiForumAppInfo) appInfo;
                if (multiForumAppInfo.getShowType() == 2
                    && multiForumAppInfo.getItemType() == 1
                    && multiForumAppInfo.getPackageName().equals(followsInfo.getPackageName())) {
                    boolean isFollow = AppManager.getInstance(this.getActivity()).isAppFollowed(multiForumAppInfo.getPackageName());
                    multiForumAppInfo.setFollowed(isFollow);
                    getActivity().refreshAdapter(this);
                    return;
                }
            }
        }

        /**
         * Same lookup as onAppFollowChanged, run when a follow request returns.
         */
        public void onAppFollowResult(boolean isFollow, FollowsInfo selectedItem) {
            for (AppInfo appInfo : getItems()) {
                MultiForumAppInfo multiForumAppInfo = (MultiForumAppInfo) appInfo;
                if (multiForumAppInfo.getShowType() == 2
                    && multiForumAppInfo.getItemType() == 1
                    && multiForumAppInfo.getPackageName().equals(selectedItem.getPackageName())) {
                    boolean followed = AppManager.getInstance(getActivity()).isAppFollowed(multiForumAppInfo.getPackageName());
                    multiForumAppInfo.setFollowed(followed);
                    getActivity().refreshAdapter(this);
                    return;
                }
            }
        }

        /**
         * Same as the app case, but matches forum entries by forum id.
         */
        public void onForumFollowChanged(boolean statusChanged, boolean follow, final ForumInfo forumInfo,
            MarketBaseActivity activity) {
            for (AppInfo appInfo : getItems()) {
                if (!(appInfo instanceof MultiForumAppInfo)) {
                    continue;
                }
                MultiForumAppInfo multiForumAppInfo = (MultiForumAppInfo) appInfo;
                if (multiForumAppInfo.getShowType() == 2
                    && multiForumAppInfo.getItemType() == 2
                    && multiForumAppInfo.getForumInfo().getId().equals(forumInfo.getId())) {
                    boolean isFollow = AppManager.getInstance(getActivity())
                        .isForumFollowed(multiForumAppInfo.getForumInfo().getId());
                    multiForumAppInfo.setFollowed(isFollow);
                    getActivity().refreshAdapter(this);
                    return;
                }
            }
        }

        /**
         * Forum counterpart of onAppFollowResult, matching by forum id.
         */
        public void onForumFollowResult(boolean isFollow, ForumInfo selectedForum) {
            for (AppInfo appInfo : getItems()) {
                if (!(appInfo instanceof MultiForumAppInfo)) {
                    continue;
                }
                MultiForumAppInfo multiForumAppInfo = (MultiForumAppInfo) appInfo;
                if (multiForumAppInfo.getShowType() == 2
                    && multiForumAppInfo.getItemType() == 2
                    && multiForumAppInfo.getForumInfo().getId().equals(selectedForum.getId())) {
                    boolean followed = AppManager.getInstance(getActivity())
                        .isForumFollowed(multiForumAppInfo.getForumInfo().getId());
                    multiForumAppInfo.setFollowed(followed);
                    getActivity().refreshAdapter(this);
                    return;
                }
            }
        }

        /**
         * A null forum does nothing. Otherwise the details screen opens with the forum id and
         * title, under request code 1000.
         */
        private void openForumDetails(ForumInfo forum) {
            if (forum == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, ForumDetailsActivity.class);
            intent.putExtra("FORUM_ID", forum.getId());
            intent.putExtra("FORUM_TITLE", forum.getTitle());
            activity.startActivityForResult(intent, 1000);
        }

        @Override
        public void openItem(AppInfo appInfo) {
            MultiForumAppInfo multiForumAppInfo = (MultiForumAppInfo) appInfo;
            if (multiForumAppInfo.getItemType() == 2) {
                openForumDetails(multiForumAppInfo.getForumInfo());
                return;
            }
            super.openItem(appInfo);
        }

    }

        @Override
        public void onNavigationBack() {
            finish();
        }
    }
