/*
 * Builds a three-page tabbed view: page 0 shows a grid of recently played games above a grid of
 * recommended games and links, page 1 lists gifts for the locally installed games, and page 2
 * lists activities. Each page index goes through the same steps: loadSynchronously (page 0 reads a
 * cache), then loadPage (network requests that fill shared lists), then hasPageData and
 * createPageView, which read those same lists and wrap them in adapters. Request listeners push
 * later results into the adapters. The view registers with SessionState in its constructor and
 * again in onResume, and removes itself in onHostDestroy. onRecentGamesChanged keeps the empty
 * message and the recent-games grid in step with the session's list.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.RecentGameInfo;
import com.priravan.market.ui.CooperateQuickIconActivity;
import com.priravan.market.ui.GiftCategoryActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page methods below all switch on the indexes 0, 1 and 2. These match the entries of
 * tabTitles, and any other index falls to a default or to the superclass.
 */
public class ShortcutTabView extends BaseChannelView implements View.OnClickListener, SessionState.RecentGamesListener {

    /**
     * The array's length is the page count, and its order sets each page's title, so an entry
     * added here needs a matching case in every index switch below.
     */
    private static final int[] tabTitles = new int[] { R.string.short_cut_tab_my_game, R.string.short_cut_tab_gift_center,
            R.string.short_cut_tab_anzhi_action };

    /**
     * Filled from the cache by loadSynchronously(0) or from the network by loadPage(0).
     * hasPageData(0) tests it. guessLoveAdapter copies it when page 0's view is built.
     */
    private List<AppInfo> recommendInfos = new ArrayList<AppInfo>();
    /**
     * getMyGameRecommendInfos replaces this reference with a new list, so anything that copied the
     * old list keeps its own entries.
     */
    private List<LinkInfo> recommendGroups = new ArrayList<LinkInfo>();

    private ShortcutAdapter myGameAdapter;
    private ActionListAdapter appListAdapter;
    private PackageManager packageManager;
    private SessionState sessionState;
    private TextView emptyView;
    private GridView gameGrid;
    /**
     * Refilled from sessionState in loadPage(0) and onResume, and replaced by the listener's list
     * in onRecentGamesChanged. The grid click handler indexes into whichever list is current.
     */
    private List<RecentGameInfo> recentGames = new ArrayList<RecentGameInfo>();
    private ShortcutAdapter guessLoveAdapter;

    /**
     * True only when the cached response parsed with code 200 and gave at least one
     * recommendation. loadPage(0) then keeps the cached items and refreshes them in the
     * background.
     */
    private boolean hasRecommend = false;
    /**
     * Sized for the 20 rows that loadPage(2) requests.
     */
    private List<LaunchInfo> appList = new ArrayList<LaunchInfo>(20);
    private MarketListView appListView;

    private ImageView noContentIcon = null;
    private HotGiftAdapter giftAdapter;
    private List<GiftInfo> giftList;
    private MarketListView giftListView;
    /**
     * Package names of the local games, built in loadPage(1). They are used both as the gift
     * request's parameter and for the gift adapter's updateItems.
     */
    private List<String> packageNames;
    /**
     * Starts true and changes only when the gift request returns 200.
     */
    private boolean giftHasMore = true;
    /**
     * Cleared in the constructor when the process list is null or has at most one entry. When
     * false, the grid click handler records the launch time itself before launching.
     */
    private boolean multiProcessRunning = true;

    public ShortcutTabView(MarketBaseActivity activity, boolean aspectPort) {
        super(activity, aspectPort);
        SessionState.getInstance(getActivity()).addListener(this);
        ActivityManager am = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // A null list counts the same as a single process.
        if (runningProcesses == null || runningProcesses.size() <= 1) {
            multiProcessRunning = false;
        }
    }

    @Override
    public long getRootUiNode() {
        return 43843584L;
    }

    @Override
    public long getPageUiNode(int index) {
        // Keep these cases in step with tabTitles. An index with no case returns 0 here and in
        // getPageItemId.
        switch (index) {
            case 0:
                return 43843585L;
            case 1:
                return 43843586L;
            case 2:
                return 43843587L;
            default:
                return 0;
        }
    }

    @Override
    public long getPageItemId(int index) {
        switch (index) {
            case 0:
                return 43909120L;
            case 1:
                return 43974656L;
            case 2:
                return 44040192L;
            default:
                return 0;
        }
    }

    @Override
    protected void onInit() {
        // packageManager is read by RecentGameItemHolder.getErrorDrawable, and sessionState by
        // loadPage and the grid click handler, so both of those depend on this method having run
        // first.
        packageManager = getActivity().getPackageManager();
        sessionState = SessionState.getInstance(getActivity());
    }

    @Override
    public void scrollToTop(int arg0) {

    }

    @Override
    public int getPageCount() {
        return tabTitles.length;
    }

    @Override
    protected void layoutTabBar() {
        // Header row, 42dp high. Its id 292 is what the pager's BELOW rule points to.
        RelativeLayout header = new RelativeLayout(getActivity());
        header.setId(292);
        int headerHeight = getActivity().dip2px(42);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, headerHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(header, params);

        RelativeLayout img = new RelativeLayout(getActivity());
        // Id 291 anchors the tab bar's RIGHT_OF rule and is matched in onClick, where a tap on the
        // logo opens the main activity's tab.
        img.setId(291);
        img.setOnClickListener(this);
        int imgPadding = getActivity().dip2px(8);
        // The padding is uneven: 4dp on the left and 12dp on the right, which leaves a gap before
        // the tab bar.
        img.setPadding(getActivity().dip2px(4), imgPadding, getActivity().dip2px(12), imgPadding);
        ImageView imgv = new ImageView(getActivity());
        imgv.setImageDrawable(getActivity().getDrawableRes(R.drawable.ic_launcher));
        int logoSize = getActivity().dip2px(40);
        img.addView(imgv, new RelativeLayout.LayoutParams(logoSize, logoSize));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(img, params);

        View div = new View(getActivity());
        div.setBackgroundDrawable(activity.getDrawableRes(R.drawable.divider));
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getActivity().dip2px(1));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        header.addView(div, params);

        // The tab bar fills the rest of the header to the right of the logo. Its background is
        // made transparent so the header shows through.
        View tabBar = getTabBar();
        tabBar.setBackgroundColor(Color.TRANSPARENT);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, 291);
        header.addView(tabBar, params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The pager sits under the header and fills the width, with a transparent background.
        params.addRule(RelativeLayout.BELOW, 292);
        View pagerView = getViewPager();
        pagerView.setBackgroundColor(Color.TRANSPARENT);
        pagerView.setFocusableInTouchMode(true);
        addView(pagerView, params);
    }

    @Override
    public CharSequence getPageTitle(int index) {
        // index must be 0 to 2, or the array lookup throws.
        return getActivity().getStringRes(tabTitles[index]);
    }

    @Override
    public boolean loadSynchronously(int index) {
        boolean success = true;
        switch (index) {
            case 0:
                hasRecommend = false;
                DesktopRecommendGameListRequest request = new DesktopRecommendGameListRequest(getActivity());
                request.setParams(0, 40).setOutputs(recommendInfos, recommendGroups);
                // The cleaner is only used to read the cached response for this key.
                CacheCleaner2 cl = new CacheCleaner2(getActivity(), "DESKTOP_RECOMMEND_GAME_LIST_v261");
                // The output list is cleared after setOutputs and before parsing. This way only
                // freshly parsed items count toward the size check, and stale entries from an
                // earlier load are not kept.
                recommendInfos.clear();
                if (request.parseResponse(cl.getCachedData()) == 200 && recommendInfos.size() > 0) {
                    hasRecommend = true;
                    break;
                }
                // without a cached list, falls through to the default loading
            default:
                success = super.loadSynchronously(index);
                break;
        }

        return success;
    }

    @Override
    public boolean keepStateAfterLoad(int index) {
        // Every page keeps its state after loading.
        return true;
    }

    @Override
    public boolean loadPage(int index, View arg1) {
        boolean result = true;
        switch (index) {
            case 0:
                // The recent-games list is refreshed on every load of page 0, whether or not a
                // cache exists.
                recentGames.clear();
                recentGames.addAll(sessionState.getRecentGames());
                if (hasRecommend) {
                    sessionState.setNoRecentGames(false);
                    // The network refresh runs off the calling thread. If it returns nothing, the
                    // cached recommendInfos are reused, so the grid never turns empty after a
                    // cache hit.
                    TaskRunner.execute(new Runnable() {

                        @Override
                        public void run() {
                            List<AppInfo> infos = getMyGameRecommendInfos();
                            if (infos.size() == 0) {
                                infos.addAll(0, recommendInfos);
                            }
                            // The adapter is null until createPageView(0) has run. In that case
                            // only the new recommendGroups reference remains from this refresh.
                            if (guessLoveAdapter != null) {
                                guessLoveAdapter.updateItemsAndLoves(infos, recommendGroups);
                            }
                        }
                    });
                } else {
                    // No cache: the flag is true only when there are no recent games. The
                    // recommendations are fetched synchronously into recommendInfos, which
                    // hasPageData(0) checks.
                    sessionState.setNoRecentGames(recentGames.size() > 0 ? false : true);
                    List<AppInfo> infos = getMyGameRecommendInfos();
                    recommendInfos.addAll(infos);
                }
                break;
            case 1:
                // A copy of the session's local games, so later changes to the session's list
                // don't affect this load.
                List<RecentGameInfo> list = new ArrayList<RecentGameInfo>(sessionState.getLocalGames());
                // giftList is assigned only here. hasPageData(1) and getGiftCenterView read it, so
                // they must run after refreshPage(1).
                giftList = new ArrayList<GiftInfo>();
                packageNames = new ArrayList<String>(list.size());
                for (int i = 0; i < list.size(); i++) {
                    packageNames.add(list.get(i).getPackageName());
                }
                GiftListRequest req = new GiftListRequest(getActivity());
                GiftListListener listener = new GiftListListener(10);
                req.setListener(listener);
                req.setPath(getPath());
                // Asks for gifts from offset 0, at most 20, into the new giftList. Listener
                // results may also reach giftAdapter separately.
                int ret = req.setParams(packageNames, 0, 20).setOutputs(giftList).execute();
                if (200 == ret) {
                    giftHasMore = req.hasMore();
                } else {
                    // A non-200 code fails the page only if isErrorCode says so. Any other code
                    // still counts as loaded, with whatever giftList holds.
                    if (BaseRequest.isErrorCode(ret)) {
                        result = false;
                    }
                }
                break;
            case 2:
                AppListListener appListListener = new AppListListener();
                ActivityList appListRequest = new ActivityList(activity);
                appListRequest.setListener(appListListener);
                appListRequest.setPath(getPath());
                // The first 20 activities are written into appList, which the page 2 adapter and
                // hasPageData(2) both read.
                int appListRet = appListRequest.setParams(0, 20).setOutputs(appList).execute();
                if (200 != appListRet) {
                    if (BaseRequest.isErrorCode(appListRet)) {
                        result = false;
                    }
                }
                break;
            default:
                // Unknown page indexes fail to load.
                result = false;
        }
        return result;
    }

    /**
     * Runs the recommendation request with execute and writes into fresh lists, so the caller's
     * thread blocks until it returns. Callers are loadPage(0) directly or its background runnable.
     * The groups list becomes the new recommendGroups, and the app list is returned for the caller
     * to merge.
     */
    private List<AppInfo> getMyGameRecommendInfos() {
        ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
        final ArrayList<LinkInfo> groups = new ArrayList<LinkInfo>();
        DesktopRecommendGameListRequest request = new DesktopRecommendGameListRequest(getActivity());
        request.setListener(new RecommendListListener());
        request.setPath(getPath());
        request.setParams(0, 40).setOutputs(appList, groups).execute();
        recommendGroups = groups;
        return appList;
    }

    /**
     * Sends one analytics event for the clicked target on a background task. The indexes used are
     * 1 for the logo, 2 for "more games" and 3 for the gift "more" entry.
     */
    private void recordTabClick(final int index) {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                OnlineAnalysis r = new OnlineAnalysis(getActivity());
                r.setPath(getPath());
                r.setParams("BK_ShORT_CUT_GAME", index).execute();
            }
        });
    }

    @Override
    public View createPageView(int index) {
        // Without an activity no page view can be built.
        if (getActivity() == null) {
            return null;
        }

        switch (index) {
            case 0:
                // Page 0 is a scroll view over one RelativeLayout. The children are placed by ids:
                // 65537 holder, 65539 divider, 65538 title row, 65540 recommendation grid, then
                // the hidden button below it.
                ScrollView scroll = new ScrollView(getActivity());
                View ret = scroll;
                scroll.setVerticalScrollBarEnabled(false);

                RelativeLayout container = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                scroll.addView(container, params);

                // 玩过的游戏
                RelativeLayout myHolder = new RelativeLayout(getActivity());
                myHolder.setId(65537);
                emptyView = new TextView(getActivity());
                // Whether the message or the grid shows is set here from the list as loaded. After
                // that, onRecentGamesChanged toggles the same two views.
                if (recentGames.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                emptyView.setText(getActivity().getString(R.string.short_cut_game_none));
                emptyView.setSingleLine();
                emptyView.setTextColor(getActivity().getColorRes(R.color.txt_none_game_app));
                emptyView.setGravity(Gravity.CENTER);
                emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionRes(R.dimen.text_size_17_pt));
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The 60dp value is used both as the top margin and as the bottom padding, which
                // centers the message in 120dp of extra space.
                int marginBottom = params.topMargin = getActivity().dip2px(60);
                emptyView.setPadding(0, 0, 0, marginBottom);
                myHolder.addView(emptyView, params);

                gameGrid = new GridView(getActivity()) {

                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The grid is measured with a very large AT_MOST height so it lays out
                        // every row. The measured height is then written into its layout params,
                        // so the whole grid sits inside the scroll view instead of scrolling by
                        // itself.
                        int expandSpec = MeasureSpec.makeMeasureSpec(0x00ffffff, MeasureSpec.AT_MOST);
                        super.onMeasure(widthMeasureSpec, expandSpec);
                        getLayoutParams().height = getMeasuredHeight();
                    }

                };

                if (recentGames.size() < 1) {
                    gameGrid.setVisibility(View.GONE);
                } else {
                    gameGrid.setVisibility(View.VISIBLE);
                }

                gameGrid.setSelector(getActivity().getSelectorDrawable(R.drawable.nothing));
                // Move events are consumed by this listener, so the grid's own touch handling
                // never sees drags. Other actions return false and pass through, so taps still
                // reach the item click listener.
                gameGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return MotionEvent.ACTION_MOVE == event.getAction();
                    }
                });
                // Four 72dp columns. Spare width goes into the spacing between them, not into the
                // cells.
                int columnWidth = getActivity().dip2px(72);
                gameGrid.setColumnWidth(columnWidth);
                gameGrid.setHorizontalScrollBarEnabled(false);
                gameGrid.setVerticalScrollBarEnabled(false);
                gameGrid.setStretchMode(GridView.STRETCH_SPACING);
                gameGrid.setNumColumns(4);
                gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions past the current list are ignored, which covers the adapter
                        // holding a list that is longer than recentGames.
                        if (position < recentGames.size() && getActivity() != null) {
                            final RecentGameInfo info = recentGames.get(position);
                            if (info == null) {
                                return;
                            }
                            AdAnalyticsManager.getInstance().recordClicked(info);
                            if (!info.isCooperateIcon()) {
                                // With a single process, the launch time is stored here,
                                // synchronously, before the app starts.
                                if (!multiProcessRunning) {
                                    sessionState.updateLaunchTime(info.getPackageName(), System.currentTimeMillis());
                                }
                                getActivity().launchApp(info.getPackageName(), info.getAppId());
                            } else {
                                // Cooperate icons start CooperateQuickIconActivity with their
                                // stored launch info. With an empty launch string the tap does
                                // nothing, and the launch time is written later on a background
                                // task.
                                MarketApplication app = MarketApplication.getInstance();
                                if (app == null) {
                                    return;
                                }
                                String launchInfoStr = info.getLaunchInfoString();
                                if (!StringUtils2.isEmpty(launchInfoStr)) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClass(app, CooperateQuickIconActivity.class);
                                    intent.putExtra("KEY_ICON_LAUNCHINFO", launchInfoStr);
                                    intent.putExtra("KEY_LAUNCH_FROM", 24);
                                    getActivity().startActivity(intent);
                                    TaskRunner.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            sessionState.updateLaunchTime(info.getPackageName(), System.currentTimeMillis());
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                int horizontalPadding = getActivity().dip2px(8);
                gameGrid.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                // Mode 1 copies recentGames, so later changes reach the grid only through
                // updateItems.
                myGameAdapter = new ShortcutAdapter(recentGames, 1);
                gameGrid.setAdapter(myGameAdapter);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                myHolder.addView(gameGrid, params);
                container.addView(myHolder, params);

                // 猜你喜欢
                View divider = new View(getActivity());
                divider.setId(65539);
                divider.setBackgroundDrawable(activity.getDrawableRes(R.drawable.divider));
                // A 2px divider under the recent-games holder.
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
                params.addRule(RelativeLayout.BELOW, 65537);
                container.addView(divider, params);

                RelativeLayout guessTitle = new RelativeLayout(getActivity());
                guessTitle.setId(65538);
                TextView titleText = new TextView(getActivity());
                titleText.setText("猜你喜欢");
                titleText.setTextColor(getActivity().getColorRes(R.color.txt_your_loves));
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionRes(R.dimen.text_size_17_pt));
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                guessTitle.addView(titleText, params);

                TextView moreText = new TextView(getActivity());
                // This view uses id 65541, as the hidden button below does, and onClick maps that
                // id to opening the main tab.
                moreText.setOnClickListener(this);
                moreText.setId(65541);
                moreText.setText("更多游戏");
                moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionRes(R.dimen.text_size_17_pt));
                moreText.setTextColor(getActivity().getColorStateListRes(R.color.general_rule_c_7));
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                guessTitle.addView(moreText, params);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, 65539);
                int mg = getActivity().dip2px(11);
                params.rightMargin = params.leftMargin = mg;
                params.topMargin = getActivity().dip2px(7);
                params.bottomMargin = getActivity().dip2px(4);
                container.addView(guessTitle, params);

                // The same unbounded measure as the recent-games grid, so both grids stack inside
                // the one scroll view.
                GridView guessGrid = new GridView(getActivity()) {

                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        int expandSpec = MeasureSpec.makeMeasureSpec(0x00ffffff, MeasureSpec.AT_MOST);
                        super.onMeasure(widthMeasureSpec, expandSpec);
                        getLayoutParams().height = getMeasuredHeight();
                    }

                };
                guessGrid.setId(65540);
                guessGrid.setSelector(getActivity().getSelectorDrawable(R.drawable.nothing));
                int desiredColumnWidth = getActivity().dip2px(72);
                guessGrid.setColumnWidth(desiredColumnWidth);
                guessGrid.setHorizontalScrollBarEnabled(false);
                guessGrid.setVerticalScrollBarEnabled(false);
                guessGrid.setStretchMode(GridView.STRETCH_SPACING);
                guessGrid.setNumColumns(4);
                int m1 = getActivity().dip2px(8);
                guessGrid.setPadding(m1, 0, m1, getActivity().dip2px(16));
                // Mode 2 mixes recommended apps with the link entries in recommendGroups. Both
                // lists are copied here. Later results arrive through updateItemsAndLoves or
                // updateItems.
                guessLoveAdapter = new ShortcutAdapter(recommendInfos, recommendGroups, 2);
                guessGrid.setAdapter(guessLoveAdapter);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, 65538);
                container.addView(guessGrid, params);

                // 更多游戏
                TextView moreGameBtn = new TextView(getActivity());
                moreGameBtn.setText("更多游戏");
                // The button is built and given the shared id, but it starts hidden.
                moreGameBtn.setVisibility(View.GONE);
                moreGameBtn.setOnClickListener(this);
                moreGameBtn.setTextColor(getActivity().getColorStateListRes(R.color.general_rule_c_7));
                moreGameBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionRes(R.dimen.text_size_17_pt));
                int paddingTB = getActivity().dip2px(12);
                moreGameBtn.setId(65541);
                moreGameBtn.setPadding(0, paddingTB, 0, paddingTB);
                moreGameBtn.setGravity(Gravity.CENTER);
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, 65540);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.addView(moreGameBtn, params);
                return ret;
            case 1:
                return getGiftCenterView();
            case 2:
                appListView = new MarketListView(activity);
                appListView.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_list_shape));
                // The adapter wraps the appList that loadPage(2) filled and can load further rows.
                appListAdapter = new ActionListAdapter(activity, appList, appListView, OpPathLabels.getPath());
                appListAdapter.setLoadMoreEnabled(true);
                appListView.setAdapter(appListAdapter);
                appListView.setFadingEdgeLength(0);
                return appListView;
            default:
                return null;
        }
    }

    private View getGiftCenterView() {
        giftListView = new MarketListView(activity);
        giftListView.setId(131073);
        giftListView.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_list_shape));

        // giftList and packageNames are both set by loadPage(1). That call must come first, or the
        // adapter is built over null lists.
        giftAdapter = new HotGiftAdapter(getActivity(), giftList, giftListView, getPath(), 2, 10, giftHasMore) {};
        // Paging is off. The adapter's "more" entry opens the gift category screen through the
        // click listener below.
        giftAdapter.setLoadMoreEnabled(false);
        giftListView.setAdapter(giftAdapter);
        giftAdapter.setClickListener(new HotGiftAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                recordTabClick(3);
                Intent intent = new Intent(getActivity(), GiftCategoryActivity.class);
                intent.putExtra("EXTRA_GIFT_TYPE", 2);
                intent.putExtra("ENTER_GIFT_TYPE", 1);
                intent.putExtra("EXTRA_BACK2PARENT", true);
                activity.startActivity(intent);
            }
        });
        giftAdapter.updateItems(packageNames);
        return giftListView;
    }

    @Override
    public ImageView getNoContentIcon(int index) {
        // This is the icon from the last createNoContentView call, and null before the first.
        return noContentIcon;
    }

    @Override
    public View createNoContentView(int arg0) {
        View v = activity.inflate(R.layout.btn_no_content_layout);
        TextView refreshButton = (TextView) v.findViewById(R.id.btn_no_content_refresh);
        TextView tv = (TextView) v.findViewById(R.id.txt_no_content);
        noContentIcon = (ImageView) v.findViewById(R.id.img_icon);

        refreshButton.setText(R.string.no_content_goto_home);
        refreshButton.setPadding(activity.dip2px(5), 0, activity.dip2px(5), 0);
        tv.setText(R.string.download_no_content);

        NoContentImageCache cache = NoContentImageCache.getInstance(activity);
        // The drawable is scaled only when it is a BitmapDrawable with a bitmap. The size is the
        // bitmap's pixels times density over 1.5: a 150px bitmap shows at 300px on a 3.0 density
        // screen and at 150px on a 1.5 screen. Any other drawable keeps the layout's size.
        Drawable drawable = cache.getNoContentImgDrawable(1,
                true);
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                float density = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams llp = noContentIcon.getLayoutParams();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int height;
                int width;
                if (bitmap != null) {
                    height = (int) (bitmap.getHeight() * density / 1.5f);
                    width = (int) (bitmap.getWidth() * density / 1.5f);

                    llp.height = height;
                    llp.width = width;
                    noContentIcon.setLayoutParams(llp);
                }
            }
            noContentIcon.setImageDrawable(drawable);
        }

        v.findViewById(R.id.bottom_view).setVisibility(View.GONE);
        // The refresh button goes to the main activity's tab 0 in a new task. openMainTab instead
        // asks for tab 2 and sets no task flag.
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
                mainActivityIntent.putExtra("TAB_INDEX", 0);
                mainActivityIntent.putExtra("EXTRA_FORCE_SWITCH", true);
                mainActivityIntent.putExtra("EXTRA_CLOSE_MENU", true);
                mainActivityIntent.putExtra("EXTRA_CLEAR_TOP", true);
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("EXTRA_MAIN_INTENT", mainActivityIntent);
                MainActivity.dispatchLaunchIntent(getActivity(), i);
            }
        });
        return v;
    }

    @Override
    public boolean hasPageData(int index) {
        boolean hasContent = true;
        switch (index) {
            case 0:
                // Page 0 counts as having content only when there are recommendations. Recent
                // games alone don't count.
                hasContent = recommendInfos.size() > 0 ? true : false;
                break;
            case 1:
                hasContent = giftList.size() > 0 ? true : false;
                break;
            case 2:
                hasContent = appList.size() > 0 ? true : false;
                break;
            default:
                hasContent = super.hasPageData(index);
        }
        return hasContent;
    }

    @Override
    public void onPageClosed(int arg0) {

    }

    @Override
    public void onHostDestroy() {
        // The superclass teardown runs first, then the session listener is removed. Errors while
        // unregistering the gift adapter are only printed, so destruction always finishes.
        super.onHostDestroy();
        SessionState.getInstance(getActivity()).removeListener(this);
        if (giftAdapter != null) {
            try {
                giftAdapter.unregisterListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Registration is repeated on each resume and removed only in onHostDestroy.
        SessionState.getInstance(getActivity()).addListener(this);
        // Recent games are reloaded only once page 0's view exists, since myGameAdapter is created
        // there.
        if (myGameAdapter != null) {
            recentGames.clear();
            recentGames.addAll(sessionState.getRecentGames());
            myGameAdapter.updateItems(recentGames);
        }
        super.onResume();
    }

    @Override
    public void onRecentGamesChanged(final List<RecentGameInfo> games) {
        // A null list or a missing activity is ignored. All view changes happen inside the
        // runnable posted with postToUi.
        if (activity != null && games != null) {
            activity.postToUi(new Runnable() {

                @Override
                public void run() {
                    if (games.size() > 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (gameGrid != null) {
                            gameGrid.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (gameGrid != null) {
                            gameGrid.setVisibility(View.GONE);
                        }

                    }
                    // The field now points at the listener's list, so the click handler and later
                    // loads use that list, while the adapter receives a copy.
                    recentGames = games;
                    if (myGameAdapter != null) {
                        myGameAdapter.updateItems(recentGames);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both the logo (291) and either "more games" view (65541) open the main tab. Only the
        // analytics index differs.
        switch (v.getId()) {
            case 291:
                recordTabClick(1);
                openMainTab();
                break;
            case 65541:
                recordTabClick(2);
                openMainTab();
                break;
            default:
                break;
        }
    }

    private void openMainTab() {
        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        // Opens the main activity at tab 2, forcing the switch, closing the menu and clearing the
        // top.
        mainActivityIntent.putExtra("TAB_INDEX", 2);
        mainActivityIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        mainActivityIntent.putExtra("EXTRA_CLOSE_MENU", true);
        mainActivityIntent.putExtra("EXTRA_CLEAR_TOP", true);
        Intent i = new Intent();
        i.putExtra("EXTRA_MAIN_INTENT", mainActivityIntent);
        MainActivity.dispatchLaunchIntent(getActivity(), i);
    }

    /**
     * Grid cell for a LinkInfo entry. It caches its icon under the link's value, takes the image
     * URL from the remark, and has no fallback key.
     */
    class GameItemHolder extends AbstractIconItemHolder<LinkInfo> implements View.OnClickListener {

        public GameItemHolder(MarketBaseActivity activity, LinkInfo data, ListAdapterBase adapter) {
            super(activity, data, adapter);
        }

        @Override
        protected Object getPrimaryKey() {
            return getData() == null ? null : getData().getValue();
        }

        @Override
        protected Object getFallbackKey() {
            return null;
        }

        @Override
        public int getIconSize() {
            return getResources().getDimensionPixelSize(R.dimen.half_row_list_icon_side);
        }

        @Override
        public String getImageUrl() {
            return getData() == null ? null : getData().getRemark();
        }

        public void bindClick() {
            getRootView().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Object data = getData();
            // Only LaunchItemInfo data can launch. The launch info is applied to the data and then
            // passed to LaunchManager along with the title.
            if (data instanceof LaunchItemInfo) {
                LaunchItemInfo info = (LaunchItemInfo) data;
                LaunchBaseInfo baseInfo = info.getLaunchInfo();
                getData().applyLaunchInfo(getData().getLaunchInfo());
                LaunchManager.getInstance().launch(baseInfo, 0, getActivity(), 25, info.getTitle());
            }
        }

    }

    /**
     * Grid cell for a recent game. Its icon key is the icon URL for cooperate icons and the
     * package name otherwise. currentKey stores it, so results for a recycled cell are dropped.
     */
    class RecentGameItemHolder extends BaseCardItem<RecentGameInfo> implements ItemView, ImageLoader3.ImageTarget {

        private View rootView;
        private ImageView iconView;
        private TextView nameView;
        private boolean iconLoaded = false;
        private Object currentKey;
        protected ImageLoader3 iconLoader;

        public RecentGameItemHolder(MarketBaseActivity activity, ListAdapterBase adapter, RecentGameInfo info) {
            super(activity, info, adapter);
            initViews();
            iconLoader = ImageLoader3.getInstance(activity);
        }

        public void refreshTitle() {
            if (nameView != null) {
                nameView.setText(getData().getAppName());
            }
        }

        private void initViews() {
            rootView = getActivity().inflate(R.layout.shortcut_item_gridview);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            rootView.findViewById(R.id.update).setVisibility(View.GONE);
            nameView = (TextView) rootView.findViewById(R.id.name);
        }

        @Override
        public Drawable getDefaultDrawable(Object key) {
            // A hit in the shared drawable cache marks the icon as loaded, which stops setDrawable
            // from calling loadData again.
            Drawable drawable = DrawableCache.getDrawable(key);
            if (drawable != null) {
                this.iconLoaded = true;
            }
            return drawable;
        }

        @Override
        protected boolean isCompact() {
            // True exactly when the icon URL already has a cached drawable.
            boolean shouldReset = false;
            Object drawableKey = getData().getIconUrl();
            Drawable drawable = DrawableCache.getDrawable(drawableKey);
            if (drawable != null) {
                shouldReset = true;
            }
            return shouldReset;
        }

        @Override
        public Drawable getErrorDrawable(Object arg0) {
            Drawable drawable = null;
            // A cooperate icon is looked up locally under the hash of its key and fetched from the
            // URL if missing, so the key must be a String. Other games use the installed app's
            // icon, and an uninstalled package gives null.
            if (getData().isCooperateIcon()) {
                String key = String.valueOf(arg0.hashCode());
                drawable = ImageLoader3.loadDrawable(getActivity(), key, false);
                if (drawable == null) {
                    String url = (String) arg0;
                    drawable = ImageLoader3.fetchDrawable(getActivity(), key,
                            url, false);
                }
            } else {
                try {
                    drawable = packageManager.getApplicationIcon(getData().getPackageName());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return drawable;
        }

        @Override
        public boolean needsLoad(Object key) {
            // Only the key this cell is currently bound to is worth loading.
            return key.equals(currentKey);
        }

        @Override
        public void setDrawable(Object key, Drawable drawable) {
            // A drawable for an old key is thrown away. A current one is cached, retained and
            // shown. If no cached icon was found earlier and the cell is visible, loadData runs
            // once more.
            if (key.equals(currentKey)) {
                DrawableCache.putDrawable(key, drawable);
                DrawableCache.retainDrawable(drawable);
                if (iconView != null) {
                    iconView.setImageDrawable(drawable);
                }
                if (this.iconLoaded == false && isInVisibleList()) {
                    loadData();
                }
            }
        }

        @Override
        public void bindView() {
            // iconLoaded is reset on every bind. An image request goes out only when the key has
            // changed, so rebinding the same game does not reload the icon. An empty URL or a null
            // package name makes no request.
            iconLoaded = false;
            if (getData().isCooperateIcon()) {
                String key = getData().getIconUrl();
                if (!StringUtils2.isEmpty(key) && !key.equals(currentKey)) {
                    currentKey = getData().getIconUrl();
                    iconLoader.displayImage(currentKey, this);
                }
            } else {
                String key = getData().getPackageName();
                if (key != null && !key.equals(currentKey)) {
                    currentKey = getData().getPackageName();
                    iconLoader.displayImage(currentKey, this);
                }
            }
        }

        @Override
        public void unbindView() {
            // Calls requestImage with the key still bound.
            iconLoader.requestImage(currentKey, this);
        }

        @Override
        public View getRootView() {
            return rootView;
        }
    }

    /**
     * Mode 1 lists recent games. Mode 2 lists recommended apps with link entries placed at their
     * own positions. Any other mode leaves the lists empty, and createItem returns the given view
     * unchanged.
     */
    class ShortcutAdapter extends ListAdapterBase {

        private List<AppInfo> apps = new ArrayList<AppInfo>();
        private int mode = 0;

        public ShortcutAdapter(List<? extends AppInfo> items, int mode) {
            super(ShortcutTabView.this.activity);
            if (items != null) {
                if (mode == 1 || mode == 2) {
                    this.apps = new ArrayList<AppInfo>(items);
                    this.mode = mode;
                }
            }
        }

        /**
         * Link entries whose getPosition gives their slot in the grid. Only mode 2 fills them.
         */
        private List<LaunchItemInfo> lovedItems = new ArrayList<LaunchItemInfo>();

        public ShortcutAdapter(List<? extends AppInfo> items, List<? extends LaunchItemInfo> lovedItems, int mode) {
            super(ShortcutTabView.this.activity);
            if (items != null) {
                if (mode == 1 || mode == 2) {
                    this.apps = new ArrayList<AppInfo>(items);
                    this.mode = mode;
                }
            }
            if (this.lovedItems != null) {
                if (mode == 2) {
                    this.lovedItems = new ArrayList<LaunchItemInfo>(lovedItems);
                }
            }
        }

        public boolean hasLovedItems() {
            return lovedItems != null && lovedItems.size() > 0;
        }

        /**
         * A null list or a missing activity is ignored. Otherwise the copy into apps and the
         * refresh both run on the UI thread.
         */
        public void updateItems(final List<? extends AppInfo> items) {
            if (items != null) {
                if (ShortcutTabView.this.getActivity() != null) {
                    ShortcutTabView.this.getActivity().postToUi(new Runnable() {


                        @Override
                        public void run() {
                            apps.clear();
                            apps.addAll(items);

                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        public void updateItemsAndLoves(final List<? extends AppInfo> items,
                final List<? extends LaunchItemInfo> lovedItems) {
            if (items != null) {
                if (ShortcutTabView.this.getActivity() != null) {
                    ShortcutTabView.this.getActivity().postToUi(new Runnable() {


                        @Override
                        public void run() {
                            apps.clear();
                            apps.addAll(items);
                            // An empty or null link list keeps the existing links, so only the
                            // apps change.
                            if (lovedItems != null && lovedItems.size() != 0) {
                                ShortcutTabView.ShortcutAdapter.this.lovedItems.clear();
                                ShortcutTabView.ShortcutAdapter.this.lovedItems.addAll(lovedItems);
                            }

                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        protected int getDataViewType(int position) {
            int viewType;
            // Apps are type 3. A link at this position with level 24 becomes type 4, and links
            // with other levels stay type 3. For example, a level-24 link at position 2 makes
            // position 2 type 4.
            if (hasLovedItems()) {
                viewType = 3;
                for (LaunchItemInfo info : lovedItems) {
                    if (position == info.getPosition()) {
                        switch (info.getLevel()) {
                            case 24:
                                viewType = 4;
                                break;
                            default:
                                viewType = 3;
                                break;
                        }
                    }
                }
            } else {
                viewType = 3;
            }
            // A value of -1, or one beyond the view type count, is handed back to the superclass.
            if (viewType == -1 || viewType >= getViewTypeCount() + 1) {
                return super.getDataViewType(position);
            } else {
                return viewType;
            }
        }

        @Override
        protected int getExtraViewTypes() {
            // The extra type is the one that type 4 (link cells) needs.
            return super.getExtraViewTypes() + 1; // 加入更多类型
        }

        @Override
        public Object getItem(int position) {
            // Links sit at their own positions, and other positions map into apps shifted back
            // by the links before them. With links at 2 and 5, position 6 gives apps[4].
            if (hasLovedItems()) {
                int count = 0;
                for (LaunchItemInfo info : lovedItems) {
                    if (position == info.getPosition()) {
                        return info;
                    } else if (position > info.getPosition()) {
                        if (position == count) {
                            continue;
                        }
                        count += 1;
                    }
                }
                // A position beyond the data throws. getDataCount keeps callers within range.
                return apps.get(position - count);
            } else {
                return apps.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        protected View getDataView(int position, View v, ViewGroup parent) {
            return super.getDataView(position, v, parent);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected ItemView createItem(int position, ItemView itemView) {
            RecentGameInfo info;
            AppInfo appInfo;
            LinkInfo linkInfo;
            if (mode == 1) {
                RecentGameItemHolder holder;
                info = (RecentGameInfo) getItem(position);
                // Without a recycled view, a new holder is built, tagged on its root view and
                // given its position. A recycled holder just receives the new game.
                if (itemView == null) {
                    holder = new RecentGameItemHolder(ShortcutTabView.this.activity, this, info);
                    itemView = holder;
                    itemView.getRootView().setTag(itemView);
                    holder.setPosition(position);
                } else {
                    holder = (RecentGameItemHolder) itemView;
                    holder.setData(info);
                }
                holder.refreshTitle();
            } else if (mode == 2) {
                // Positions outside the capped data count produce no view.
                if (position < 0 || position >= this.getDataCount()) {
                    itemView = null;
                } else {
                    switch (getDataViewType(position)) {
                        case 3:
                            AppDetailsListItem holder;
                            appInfo = (AppInfo) this.getItem(position);

                            // A recycled view is reused only when it is the same holder class as
                            // this type. Otherwise a new holder gets the 15pt title style.
                            if (itemView != null && itemView instanceof AppDetailsListItem) {
                                holder = (AppDetailsListItem) itemView;
                                holder.setData(appInfo);
                            } else {
                                holder = new AppDetailsListItem(ShortcutTabView.this.getActivity(), appInfo, this);
                                itemView = holder;
                                itemView.getRootView().setTag(itemView);
                                holder.setPosition(position);
                                holder.setTitleSize(TypedValue.COMPLEX_UNIT_PX,
                                        ShortcutTabView.this.getActivity().getDimensionRes(R.dimen.text_size_15_pt));
                                holder.setTitleColor(ShortcutTabView.this.getActivity().getColorStateListRes(R.color.txt_app_name));
                            }


                            if (appInfo != null && itemView != null) {
                                holder.setTitle(appInfo.getAppName());
                            }
                            holder.bindClickListener();
                            break;
                        case 4:
                            GameItemHolder gameHolder;
                            linkInfo = (LinkInfo) this.getItem(position);

                            // Link cells follow the same pattern with GameItemHolder, and
                            // bindClick sets the click target to the launch handler.
                            if (itemView != null && itemView instanceof GameItemHolder) {
                                gameHolder = (GameItemHolder) itemView;
                                gameHolder.setData(linkInfo);
                            } else {
                                gameHolder = new GameItemHolder(ShortcutTabView.this.getActivity(), linkInfo, this);
                                itemView = gameHolder;
                                itemView.getRootView().setTag(itemView);
                                gameHolder.setPosition(position);
                                gameHolder.setTitleSize(TypedValue.COMPLEX_UNIT_PX,
                                        ShortcutTabView.this.getActivity().getDimensionRes(R.dimen.text_size_15_pt));
                                gameHolder.setTitleColor(ShortcutTabView.this.getActivity().getColorStateListRes(R.color.txt_app_name));
                            }

                            if (linkInfo != null && itemView != null) {
                                gameHolder.setTitle(linkInfo.getTitle());
                            }

                            gameHolder.bindClick();
                            break;
                        default:
                            break;
                    }
                }

            }
            return itemView;
        }

        @Override
        public int getDataCount() {
            int count = 0 + apps.size();
            if (hasLovedItems()) {
                count += lovedItems.size();
            }
            // Apps and links together are capped at 20: 18 apps and 4 links give 22, so 20 are
            // shown.
            return count > 20 ? 20 : count;
        }

        @Override
        public boolean canLoadMore() {
            // These grids never page.
            return false;
        }

        protected int getSubViewType(int arg0, int arg1) {
            return 0;
        }

        @Override
        public View getLoadingView(int arg0, View arg1, ViewGroup arg2) {
            return null;
        }

    }

    /**
     * The first value is taken as the gift list, and it replaces the gift adapter's items. Empty
     * or null results are ignored, as is any result that arrives before the adapter exists.
     */
    public class GiftListListener implements BaseRequest.Listener {
        private int limit;

        public GiftListListener(int limit) {
            this.limit = limit;
        }

        @Override
        public void onStart() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int key, Object... values) {
            Logger.debug("[onCacheRefreshed] with GiftList");
            if (values == null || values.length < 1) {
                return;
            }

            List<GiftInfo> list = (List<GiftInfo>) values[0];

            if (list == null) {
                return;
            }
            if (giftAdapter != null) {
                giftAdapter.setItems(list);
            }
        }

    }

    /**
     * Pushes recommendation results into guessLoveAdapter. With two values, apps and links are
     * updated together, and the first value is then also passed through updateItems. Both updates
     * are posted to the UI thread.
     */
    class RecommendListListener implements BaseRequest.Listener {

        @Override
        public void onStart() {

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int key, Object... values) {
            if (values == null) {
                return;
            }

            if (values.length >= 2) {
                if (guessLoveAdapter != null) {
                    guessLoveAdapter.updateItemsAndLoves((List<AppInfo>) values[0], (List<LinkInfo>) values[1]);
                }
            }

            if (values.length >= 1) {
                if (guessLoveAdapter != null) {
                    guessLoveAdapter.updateItems((List<? extends AppInfo>) values[0]);
                }
            }
        }
    }

    /**
     * Replaces page 2's adapter items with the first result value, once that adapter exists.
     */
    @SuppressWarnings("unchecked")
    class AppListListener implements BaseRequest.Listener {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int key, Object... values) {
            if (values != null && values.length >= 1) {
                List<LaunchInfo> content = (List<LaunchInfo>) values[0];
                if (appListAdapter != null) {
                    appListAdapter.setItems(content);
                }
            }
        }
    }

}
