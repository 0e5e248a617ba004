/*
 * Shows a paged list of apps with a header made of a banner and a launch item, and may open a pop
 * banner screen when created. createContentView builds a StatefulContentView: its bindContent
 * loads the first page and fills the shared fields appList, infoList, headerInfo, headerBanner and
 * dataLoader, and its inner createContentView then builds the list, the SoaringListAdapter and the
 * ListHeaderHolder from those fields. Results reported by dataLoader arrive in DataCallback, which
 * updates the adapter and posts a header refresh. onCreate pushes a path node that onDestroy
 * removes again.
 */
package com.priravan.market.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.azyx.play.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ActionBarLayout;
import unnamed.AppFillLoader;
import unnamed.AppFilterRequest;
import unnamed.AppInfo2;
import unnamed.AppListInfo;
import unnamed.AppPreferenceStore;
import unnamed.AppRankAdapter;
import unnamed.AzplayStorage;
import unnamed.BaseRequest;
import unnamed.FormatUtils;
import unnamed.ImageLoader3;
import unnamed.ItemViewFactory;
import unnamed.LaunchItemInfo;
import unnamed.ListHeaderHolder;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.BaseChannelView;
import unnamed.StatefulContentView;
import unnamed.OverlayListView;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

public class SoaringActivity extends ActionBarActivity {

    /**
     * Cleared while a pop banner is being shown and set again 5 seconds later,
     * so that pop banners are not shown too often.
     */
    private static AtomicBoolean popBannerEnabled = new AtomicBoolean(true);

    /**
     * Listener set on dataLoader in bindContent; it reads results by position: index 0 is the app
     * list, index 1 the launch items, and index 2, when present, the banner list.
     */
    class DataCallback implements BaseRequest.Listener {
        @Override
        public void onStart() {
            if (adapter != null) {
                adapter.setLoading(true);
            }
        }

        @Override
        public void onResult(int errCode, Object... results) {
            // Null results or a missing adapter are dropped with no effect; with two or more
            // results the adapter gets both lists and the header is refreshed, while with exactly
            // one only the app list is replaced.
            if (results == null || adapter == null) {
            } else if (results.length >= 2) {
                List<LaunchItemInfo> fds = (List<LaunchItemInfo>) results[1];
                // headerInfo is taken from fds before the adapter receives the list.
                headerInfo = ItemViewFactory.takeUnassigned(fds);
                adapter.setItemsWithCount((List<AppInfo>) results[0], fds, dataLoader);
                adapter.setLoading(false);
                if (results.length >= 3 && results[2] instanceof List) {
                    List<AppListInfo> banners = (List<AppListInfo>) results[2];
                    // Only the first banner is used; an empty list clears headerBanner, while a
                    // missing or non-list third result leaves the previous banner in place.
                    headerBanner = banners.size() > 0 ? banners.get(0) : null;
                }
                // The refresh is posted through the activity instead of run here, and headerView
                // is checked at run time because it exists only once the list has been built.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (headerView != null) {
                            headerView.refresh(headerBanner, headerInfo);
                        }
                    }
                });
            } else if (results.length >= 1) {
                adapter.setItems((List<AppInfo>) results[0]);
            }
        }
    }

    private StatefulContentView loadingLayout;
    private OverlayListView contentLayout;
    private TitleActionBar titleBar;

    private SoaringListAdapter adapter;
    private List<AppInfo> appList = new ArrayList<>(20);

    private LaunchItemInfo headerInfo;
    private List<LaunchItemInfo> infoList = new ArrayList<>();
    /**
     * Read from preferences in bindContent and used as the first page size; while positive, the
     * adapter never reports fewer loaded items than this.
     */
    private int prefetchCount = 0;
    private AppFillLoader dataLoader;
    private ListHeaderHolder headerView;
    private AppListInfo headerBanner = null;

    class SoaringListAdapter extends AppRankAdapter {
        private String requestTag;
        private boolean refreshing = false;

        public SoaringListAdapter(MarketBaseActivity activity, List<AppInfo> appList, List<LaunchItemInfo> fillList, ListView listView,
                                  BaseChannelView pageGroup, String requestPath) {
            // Passes the outer dataLoader field, so this adapter must be built after bindContent
            // has assigned it.
            super(activity, appList, fillList, listView, pageGroup, dataLoader);

            requestTag = requestPath;

            if (prefetchCount > 0) {
                setLoadedCount(prefetchCount);
            }
        }

        @Override
        protected void updateLoadedCount(List<? extends AppInfo> newList) {
            super.updateLoadedCount(newList);

            // Keeps the loaded count from dropping below prefetchCount: with prefetchCount 20 and
            // a count of 15 after the update, the count is set back to 20.
            if (prefetchCount > 0 && getLoadedCount() < prefetchCount) {
                setLoadedCount(prefetchCount);
            }
        }

        @Override
        protected CharSequence getItemCenterInfo(int position, AppInfo item) {
            return AppManager.getUpdateText(getActivity(), item.getUpdateTime(), item.getVersionName(), item.getSize(), item.getDownloadCount());
        }

        @Override
        protected BaseRequest loadData(List<AppInfo> fetchArray, List<LaunchItemInfo> resultList, int start, int count) {
            AppFilterRequest request = new AppFilterRequest(getActivity());
            // refreshing is a one-shot flag: onRefreshClick sets it, only the next request gets
            // the extra path segment (tag "x" becomes "x,2031621"), and later requests use the
            // bare tag.
            if (refreshing) {
                request.setPath(requestTag + ",2031621");
                refreshing = false;
            }
            else {
                request.setPath(requestTag);
            }
            // The request writes its output into the fetchArray and resultList supplied by the
            // caller.
            return request.setInput(start, count, "1", "1")
                    .setOutput(fetchArray, resultList);
        }

        @Override
        protected int getClickSourceId() {
            return 2031617;
        }

        @Override
        protected void onRefreshClick() {
            // Set before the superclass handles the click so that any loadData call it makes sees
            // the flag.
            refreshing = true;
            super.onRefreshClick();
        }

        @Override
        protected int getExtraViewType(int pageState) {
            // Only page states 0, 5 and 8 get an extra view type; any other state yields 0.
            switch (pageState) {
            case 0:
                return 2031618;
            case 5:
                return 2031619;
            case 8:
                return 2031620;
            default:
                return 0;
            }
        }

        @Override
        public int getItemStats(int layout, int offset) {
            // Offsets 0 to 4 map to the same fixed ids the header holder returns for positions 0
            // to 4; other offsets fall back to the superclass.
            switch (offset) {
            case 0:
                return 2031622;
            case 1:
                return 2031623;
            case 2:
                return 2031624;
            case 3:
                return 2031625;
            case 4:
                return 2031626;
            default:
                return super.getItemStats(layout, offset);
            }
        }

        @Override
        public int getListPadding() {
            return 2031628;
        }

        @Override
        public int getStatsForPosition(int slot) {
            return 2031627;
        }

        @Override
        public int getTopPadding() {
            return 2031622;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pop banner check runs on each creation with display 8 and topic -1, and is started
        // before the path node is pushed.
        super.onCreate(savedInstanceState);

        //弹出广告
        showPopBanner(this, 8, -1);
        //弹出广告结束

        OpPathLabels.alterNode(2031616L);
    }

    /**
     * Public and static, taking the activity as a parameter; the banner lookup, the image read and
     * the activity start all run inside the TaskRunner task, and the whole call does nothing while
     * popBannerEnabled is cleared.
     */
    public static void showPopBanner(final MarketBaseActivity activity, final int display, final int topicid) {
        if (popBannerEnabled.get()) {
            Logger.log("---showPopBanner---activity--" + activity + "--display--" + display + "--id--" + topicid);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    AppInfo2 popBanner = AppManager.getInstance(activity).getPopBanner(display, topicid, true);
                    if (popBanner != null) {
                        String closeIds = AppPreferenceStore.getInstance(activity).getPopBannerCloseIds();
                        // When the banner has no image data, or its id wrapped in HIDDEN_MARK
                        // appears in the stored close ids, this branch reads the image bytes and
                        // stores them on the banner instead of showing it.
                        if (popBanner.getImageData() == null || closeIds.contains(FormatUtils.HIDDEN_MARK + popBanner.getId() + FormatUtils.HIDDEN_MARK)) {
                            // Read the banner image from the cache file, or download it, and keep its bytes
                            InputStream inputStream = null;

                            // The cache file name is the hash code of the image URL appended to
                            // the manage directory path; the same hash string is the key passed to
                            // ImageLoader3 when the file is not found.
                            String filePath = AzplayStorage.getManageDirectory(activity) + String.valueOf(popBanner.getImageUrl().hashCode());
                            Logger.debug("==== requestPopBanner get gif DynamicType filePath:" + filePath);
                            try {
                                inputStream = new FileInputStream(filePath);
                            } catch (FileNotFoundException e) {
                                inputStream = ImageLoader3.openImageStream(activity, String.valueOf(popBanner.getImageUrl().hashCode()), popBanner.getImageUrl(), false);
                            }
                            Logger.debug("==== requestPopBanner inputStream inputStream:" + inputStream);
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            final byte[] buf = new byte[1024];
                            try {
                                int len;
                                // Copies in 1024-byte chunks until read returns 0 or -1, then
                                // hands the collected bytes to setPopBannerData.
                                while ((len = inputStream.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                                out.flush();
                                AppManager.getInstance(activity).setPopBannerData(popBanner, out.toByteArray());
                            } catch (Exception e) {
                                Logger.error(e);
                            } finally {
                                // Close failures are ignored so they cannot replace the outcome of
                                // the copy.
                                try {
                                    if (inputStream != null) {
                                        inputStream.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e2) {
                                    //ignore
                                }
                            }
                        } else {
                            popBannerEnabled.set(false);
                            activity.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    popBannerEnabled.set(true);
                                }
                            }, 5000L);
                            // The banner is stored in AppManager before PopBannerActivity starts,
                            // and only the display value goes into the intent, so the banner
                            // itself is not carried by the intent.
                            AppManager.getInstance(activity).setPopBannerInfo(popBanner);

                            Intent intent = new Intent(activity, PopBannerActivity.class);
                            intent.putExtra("POP_DISPLAY", display);
                            activity.startActivity(intent);
                        }

                    }
                }
            });
        }
    }

    @Override
    public View createContentView() {
        loadingLayout = new StatefulContentView(this) {
            @Override
            public boolean bindContent(final View mainView) {
                // Loads the first page synchronously into local lists and copies them into the
                // shared fields only on status 200.
                appList.clear();
                final ArrayList<AppInfo> fetchArray = new ArrayList<AppInfo>(20);
                final ArrayList<LaunchItemInfo> resultList = new ArrayList<LaunchItemInfo>();
                final List<LaunchItemInfo> bannerList = new ArrayList<LaunchItemInfo>();

                DataCallback task = new DataCallback();

                dataLoader = new AppFillLoader(SoaringActivity.this);
                dataLoader.setListener(task);
                prefetchCount = AppPreferenceStore.getInstance(SoaringActivity.this).getCachedStateC();
                // Asks for prefetchCount items for the current path, filling the three local
                // lists.
                int code = dataLoader.filterApps(fetchArray, resultList, bannerList, OpPathLabels.getPath(), prefetchCount);

                if (200 == (code)) {
                    appList.addAll(fetchArray);
                    headerInfo = ItemViewFactory.takeUnassigned(resultList);
                    infoList.addAll(resultList);
                    headerBanner = bannerList.size() > 0 ? (AppListInfo) bannerList.get(0) : null;

                    return true;
                }
                // Any other code counts as success unless BaseRequest.isErrorCode flags it; in
                // either case appList stays empty from the clear above.
                return ! BaseRequest.isErrorCode(code);
            }

            @Override
            public View createContentView() {
                contentLayout = new OverlayListView(SoaringActivity.this);
                contentLayout.setId(R.id.id_stickynavlayout_contentview);
                // Built here because the adapter's constructor reads dataLoader and prefetchCount,
                // both set in bindContent.
                adapter = new SoaringListAdapter(SoaringActivity.this, appList, infoList, contentLayout, null, OpPathLabels.getPath());
                adapter.setLoadMoreEnabled(true);
                // The header starts from headerBanner and headerInfo as bindContent left them;
                // later changes reach it only through DataCallback's posted refresh.
                headerView = new ListHeaderHolder(SoaringActivity.this, contentLayout, headerBanner, headerInfo, 8, adapter) {
                    @Override
                    public int getItemIdAt(final int position) {
                        switch (position) {
                        case 0:
                            return 2031622;
                        case 1:
                            return 2031623;
                        case 2:
                            return 2031624;
                        case 3:
                            return 2031625;
                        case 4:
                            return 2031626;
                        }
                        return super.getItemIdAt(position);
                    }

                    @Override
                    public int getItemCount() {
                        return 2031628;
                    }
                };
                // The header is attached with addHeaderView before setAdapter, the order older
                // ListView versions require.
                adapter.setScrollListener(headerView);
                contentLayout.addHeaderView(headerView.getContainer());
                ItemViewFactory.notifyItemView(adapter, headerView.getBannerAdapter());

                contentLayout.setAdapter(adapter);
                adapter.registerListeners();
                Logger.log("home createLoadedView mDataSoaring " + appList.size());
                return contentLayout;
            }
        };
        // Loading is started before the layout is returned, so it begins as soon as the content
        // view is requested.
        loadingLayout.startLoad();
        return loadingLayout;
    }

    @Override
    public ActionBarLayout createActionBar() {
        titleBar = new TitleActionBar(this);
        titleBar.setActionVisibility(-4, View.VISIBLE);
        titleBar.setActionVisibility(-1, View.VISIBLE);
        titleBar.setTitle(getString(R.string.tab_soaring));
        return titleBar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the node pushed in onCreate by alterNode, then calls removeToLastUiNode and
        // beginBackward in that order.
        OpPathLabels.removeBackward(2031616L, true);

        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }
}
