/*
 * Shows a card of up to four recommended apps, each as a download button, with a tip line above
 * them and a "change" control that moves to the next window of apps. If the AppInfo passed in
 * already holds recommended apps, buttons are built at once. Otherwise a background task pages
 * through recommendation requests, keeping apps that are neither installed nor in the download
 * list, then builds or rebinds the buttons, notifies the callback and listener, and registers for
 * download and package events. Those events are matched by id or package name to one button, which
 * refreshes its state on the UI thread. bindApp points a recycled card at new data and reuses its
 * buttons.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * App推荐Item。<br>
 * 传递进来的参数AppInfo中应该包含了推荐应用列表<br>
 * 如果不为空将直接显示列表中的数据，如果为空将会异步添加
 */
public class AppRecommendView extends BaseCardItem<AppInfo> implements ItemView, View.OnClickListener,
        AppManager.PackageListener, AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener,
        AppManager.ActivityListener {

    /**
     * Held weakly so the card does not keep the activity alive; the background tasks, click
     * handlers and refresh methods stop early when it has been cleared.
     */
    private WeakReference<MarketBaseActivity> activityRef;

    private TextView summaryText;

    /**
     * Shown and hidden together with the summary text by setSummaryVisible.
     */
    private TextView changeText;
    /**
     * Hidden until content is shown; onClick swaps it to the pressed drawable and spins it with
     * rotateAnimation.
     */
    private ImageView refreshIcon;
    private View loadingView;
    private LinearLayout itemsLayout;
    /**
     * Created on the first populateItems call that gets past its checks; while null, the next such
     * call builds it.
     */
    private TouchDelegate touchDelegate;
    private Rect touchBounds;

    /**
     * Buttons created by buildItems, at most four, then rebound in place by populateItems; the
     * refresh methods search this list by app id or package name.
     */
    private List<AppDownloadButton> itemViews;
    /**
     * Recommendation data taken from the AppInfo; the load tasks clear and refill its app list in
     * place, so every reader sees the new apps.
     */
    private DownloadRecommInfo appList;
    private View dividerView;
    private RelativeLayout rootLayout;
    private Animation rotateAnimation;
    /**
     * False while the refresh icon is spinning, so a click during the animation pages the data but
     * does not restart the spin.
     */
    private boolean refreshEnabled = true;
    private boolean updating = false;
    /**
     * listId and listName are copied from the recommendation info and sent with every page
     * request.
     */
    private long listId;
    private String listName;

    private ItemsCallback callback;
    private ItemsListener listener;

    private AppInfo appInfo;

    /**
     * Rebuilt by bindApp so the task captures the newly bound AppInfo.
     */
    private BaseAsyncTask<Void, Void, Void> loadTask;
    /**
     * The buttons answer isInVisibleList by asking this presenter.
     */
    private BaseCardItem parentPresenter;
    /**
     * The refresh methods and their UI runnables do nothing while this is null.
     */
    private ListContext callbacks;

    public AppRecommendView(MarketBaseActivity activity, BaseCardItem parentPresenter ,ListContext callbacks, AppInfo info) {
        // No data is handed to the superclass; the card keeps its own AppInfo in appInfo.
        super(activity, null, callbacks);
        this.itemViews = new ArrayList<AppDownloadButton>();
        this.parentPresenter = parentPresenter;
        this.callbacks = callbacks;
        // Views must exist before the animation listener can reset refreshIcon, so initViews runs
        // first.
        initViews(activity, info);
        setupRefreshAnimation();
    }

    private void setupRefreshAnimation() {
        // One full turn around the icon's centre, lasting 500 ms.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Blocks onClick from restarting the spin until the turn has finished.
                        refreshEnabled = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        refreshEnabled = true;
                        // Puts back the normal drawable that onClick replaced with the pressed
                        // one.
                        refreshIcon.setImageDrawable(getActivity().getResDrawable(
                                R.drawable.btn_refresh));
                    }
                });
    }

    /*
     * 创建子view。
     */
    private void initViews(MarketBaseActivity activity, AppInfo info) {
        // With no info nothing is built, so rootLayout stays null and getRootView returns null.
        if (info == null) {
            return;
        }
        this.appInfo = info;
        // Ignores a press while the parent view is already pressed, so pressing the whole list row
        // does not also draw this card as pressed; releasing the press still goes through.
        this.rootLayout = new RelativeLayout(getActivity()) {

            @Override
            public void setPressed(boolean pressed) {
                if (pressed && (getParent() instanceof View) &&
                        ((View) getParent()).isPressed()) {
                    return;
                }
                super.setPressed(pressed);
            }
        };

        // Must be set before createLoadingView below, which reads the activity from this
        // reference.
        this.activityRef = new WeakReference<MarketBaseActivity>(activity);
        this.itemsLayout = new LinearLayout(activity);
        this.itemsLayout.setPadding(0, 0, 0, activity.dip2px(8));

        // When the AppInfo carries no recommendation info, appList stays null and neither a load
        // nor a build happens at the end of this method.
        this.appList = info.getRecommendInfo();
        if (this.appList != null) {
            this.listId = this.appList.getRecommId();
            this.listName = this.appList.getPackageName();
        }

        //init load task.
        final String userCode = OpPathLabels.getPath();
        // Runs the search off the UI thread; onPostExecute then updates the views, which is why
        // view work stays out of doInBackground.
        loadTask = new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground() {

                // If the activity has gone, the task stops without touching the list.
                MarketBaseActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }

                // Clears the shared list so the result is gathered from scratch rather than
                // appended to old data.
                if (appList != null && appList.getApps() != null) {
                    appList.getApps().clear();
                }
                //最多拉10次，每次16个，包括已经安装和已经在下载列表的。
                int searchCount = 10;
                // pageIndex is an offset that grows by pageSize, so the ten requests ask for
                // offsets 0, 16, 32, up to 144.
                int pageSize = 16;
                int pageIndex = 0;
                DownloadRecommInfo tempInfo;
                while (searchCount > 0) {
                    tempInfo  = new DownloadRecommInfo();
                    final DownloadRecommendRequest request = new DownloadRecommendRequest(activity);
                    request.setPath(userCode);
                    final int responseCode = request.setParams(listId, listName,
                            pageIndex, pageSize, info).setResult(tempInfo).execute();
                    // Any code other than 200 ends the search and leaves the apps gathered from
                    // earlier pages in the list.
                    if (responseCode != 200) {
                        return null;
                    }
                    if (appList != null) {
                        // Each page overwrites the total, so the last successful page decides it.
                        appList.setTotal(tempInfo.getTotal());
                    }

                    List<AppInfo> ins = tempInfo.getApps();
                    // A candidate is kept only if it is not installed, not in the download list
                    // and not already kept by id; once 16 are kept, the next candidate that passes
                    // ends the task, so the list never holds more than 16.
                    for (int i=0; i < ins.size(); i++) {
                        AppInfo target = ins.get(i);
                        boolean isInstalled =
                                AppManager.getInstance(activity).isInstalled(target.getPackageName(), target.getVersionCode(), true);
                        //查遍下载列表看没有在列表中。也不应该弹出。
                        boolean isDownloading = AppDownloadManager.getInstance(activity).getDownloadInfo(target.getId()) != null;
                        if (!isInstalled && !isDownloading) {
                            if (appList != null && appList.getApps() != null
                                    && isNotInList(appList.getApps(), target)) {
                                if (appList.getApps().size() >= 16) {
                                    return null;
                                }
                                appList.getApps().add(target);
                            }
                        }
                    }
                    searchCount -= 1;
                    pageIndex += pageSize;
                }

                return null;
            }

            // Scans a copy of the list and compares ids; an empty list gives true.
            private boolean isNotInList(List<AppInfo> tempList, AppInfo toJudge) {
                boolean ret = true;
                List<AppInfo> infoList = new ArrayList<AppInfo>(tempList);
                for (AppInfo ai : infoList) {
                    if (ai.getId() == toJudge.getId()) {
                        ret = false;
                        break;
                    }
                }

                return ret;
            }

            @Override
            protected void onPostExecute(Void info) {

                // With no recommendation info there is nothing to show or report.
                if (appList == null) {
                    return;
                }

                List<AppInfo> resultList = appList.getApps();
                // Fewer than four kept apps hide the whole card; for example, 3 kept apps give
                // GONE, while 4 fill every button.
                if ((resultList == null) || (resultList.size() < 4)) {
                    rootLayout.setVisibility(View.GONE);
                    return;
                }
                // The callback hears about the data before the buttons are built, and the listener
                // only after they are built.
                if (callback != null) {
                    callback.onItemsLoaded(getPosition(), listId, appList);
                }
                //将需要显示的数据填充到itemviews中
                buildItems();
                if (listener != null) {
                    listener.onItemsReady(appList);
                }
                //注册所有Listener获取最新的下载状态
                registerListeners();
            }

            @Override
            protected void onProgressUpdate(Void... v) {
            }

            @Override
            protected boolean checkParams(Object... params) {
                // Always returns false.
                return false;
            }
        };

        this.summaryText = new TextView(activity);
        this.summaryText.setTextColor(activity.getResColor(R.color.detail_softinfo_text));
        this.summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResDimension(R.dimen.text_size_16_pt));
        // The id is needed because itemsLayout is placed below this view with
        // RelativeLayout.BELOW.
        this.summaryText.setId(1);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        params.topMargin = activity.dip2px(5);
        params.leftMargin = activity.dip2px(12);
        params.bottomMargin = activity.dip2px(5);
        this.rootLayout.addView(this.summaryText, params);

        LinearLayout refreshLL = new LinearLayout(activity);
        refreshLL.setGravity(Gravity.CENTER_VERTICAL);
        refreshLL.setOrientation(LinearLayout.HORIZONTAL);

        this.refreshIcon = new ImageView(activity);
        this.refreshIcon.setId(20);
        this.refreshIcon.setImageDrawable(activity.getResDrawable(R.drawable.btn_refresh));
        this.refreshIcon.setVisibility(View.GONE);
        // Lets the icon and the label take their pressed look from refreshLL, which receives the
        // click.
        this.refreshIcon.setDuplicateParentStateEnabled(true);

        int refreshSize = activity.getResDimensionPixelSize(R.dimen.search_hotkey_icon_size);
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
                refreshSize ,
                refreshSize);
        refreshParams.rightMargin = activity.dip2px(6);

        refreshLL.addView(this.refreshIcon, refreshParams);

        changeText = new TextView(activity);
        changeText.setId(10);
        changeText.setText("换一换");
        // INVISIBLE keeps its space until the summary helpers switch it to VISIBLE or GONE.
        changeText.setVisibility(View.INVISIBLE);
        changeText.setTextColor(activity.getResColorStateList(
                R.color.change_txt));

        changeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResDimension(R.dimen.
                        text_size_16_pt));
        changeText.setDuplicateParentStateEnabled(true);

        LinearLayout.LayoutParams changeTxtParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        refreshLL.addView(changeText, changeTxtParams);

        refreshLL.setPadding(0, activity.dip2px(5), activity.dip2px(12), activity.dip2px(5));
        // The whole icon and label row is the tap target for moving to the next window.
        refreshLL.setOnClickListener(this);

        RelativeLayout.LayoutParams paramsForRefresh = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                activity.dip2px(30));
        // Pinned to the right edge on the same top row as the summary text.
        paramsForRefresh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        this.rootLayout.addView(refreshLL, paramsForRefresh);

        this.dividerView = new View(activity);
        this.dividerView.setBackgroundResource(R.drawable.divider);
        this.dividerView.setId(2);
        // A one pixel line along the top of the card, hidden until content loads.
        this.dividerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        this.rootLayout.addView(this.dividerView, dividerParams);

        RelativeLayout.LayoutParams paramsForLoading = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The spinner fills the card and is centred until the buttons are shown.
        paramsForLoading.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        this.loadingView = createLoadingView();

        this.rootLayout.addView(this.loadingView, paramsForLoading);

        RelativeLayout.LayoutParams itemsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        itemsParams.addRule(RelativeLayout.BELOW, this.summaryText.getId());

        this.rootLayout.addView(this.itemsLayout, itemsParams);

        // Kept hidden until buildItems or populateItems has filled it.
        itemsLayout.setVisibility(View.GONE);

        // initViews decides by the full app list from getApps, while bindApp decides by
        // getWindowItems.
        if (this.appList != null) {
            List<AppInfo> list = appList.getApps();
            if ((list == null) || (list.size() == 0)) {
                //内存中没有应该开启异步查询
                AsyncLoaderManager.getInstance().submit(loadTask);
            } else {
                buildItems();
            }
        }
    }

    public void setCallback(ItemsCallback callback) {
        this.callback = callback;
    }

    public void setRecommendListener(ItemsListener listener) {
        this.listener = listener;
    }

    public void lockUpdates() {
        updating = true;
    }

    public void unlockUpdates() {
        updating = false;
    }

    /**
     * Unlike initViews, this reads getPageApps() and rebinds the existing buttons through
     * populateItems, creating them only when none exist yet. The load task is rebuilt so it
     * captures this appInfo.
     */
    public void bindApp(AppInfo appInfo) {

        // Without recommendation info the card keeps its current content.
        if (appInfo == null || appInfo.getRecommendInfo() == null) {
            return;
        }

        this.appList = appInfo.getRecommendInfo();
        this.appInfo = appInfo;

        // An empty current window means nothing has loaded yet, so only the spinner is shown while
        // the task runs.
        List<AppInfo> list = appList.getWindowItems();
        if ((list == null) || (list.size() == 0)) {
            //内存中没有应该开启异步查询
            //还没有加载所以隐藏
            setLoadingVisible(true);
            setDividerVisible(false);
            setRefreshVisible(false);
            setSummaryVisible(false);
            setItemsVisible(false);

            this.listId = appList.getRecommId();
            this.listName = appList.getPackageName();

            final String userCode = OpPathLabels.getPath();
            loadTask = new BaseAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground() {

                    MarketBaseActivity activity = activityRef.get();
                    if (activity == null) {
                        return null;
                    }
                    // Unlike the task in initViews, this one assumes appList and its app list are
                    // not null.
                    appList.getApps().clear();

                    int searchCount = 10;
                    int pageSize = 16;
                    int pageIndex = 0;
                    DownloadRecommInfo tempInfo;
                    while (searchCount > 0) {
                        tempInfo  = new DownloadRecommInfo();
                        final DownloadRecommendRequest request = new DownloadRecommendRequest(activity);
                        request.setPath(userCode);
                        final int responseCode = request.setParams(listId, listName,
                                pageIndex, pageSize, appInfo).setResult(tempInfo).execute();
                        if (responseCode != 200) {
                            return null;
                        }
                        appList.setTotal(tempInfo.getTotal());

                        List<AppInfo> ins = tempInfo.getApps();
                        for (int i=0; i < ins.size(); i++) {
                            AppInfo target = ins.get(i);
                            boolean isInstalled =
                                    AppManager.getInstance(activity).isInstalled(target.getPackageName(), target.getVersionCode(), true);
                            //查遍下载列表看没有在列表中。也不应该弹出。
                            boolean isDownloading = AppDownloadManager.getInstance(activity).getDownloadInfo(target.getId()) != null;
                            if (!isInstalled && !isDownloading) {
                                if (isNotInList(appList.getApps(), target)) {
                                    if (appList.getApps().size() >= 16) {
                                        return null;
                                    }
                                    appList.getApps().add(target);
                                }
                            }
                        }
                        searchCount -= 1;
                        pageIndex += pageSize;
                    }

                    return null;
                }

                private boolean isNotInList(List<AppInfo> tempList, AppInfo toJudge) {
                    boolean ret = true;
                    List<AppInfo> infoList = new ArrayList<AppInfo>(tempList);
                    for (AppInfo ai : infoList) {
                        // Null entries in the list are skipped here instead of being compared.
                        if (ai != null && ai.getId() == toJudge.getId()) {
                            ret = false;
                            break;
                        }
                    }

                    return ret;
                }

                @Override
                protected void onPostExecute(Void info) {

                    List<AppInfo> resultList = appList.getApps();
                    // As in initViews, fewer than four kept apps hide the card.
                    if ((resultList == null) || (resultList.size() < 4)) {
                        rootLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (callback != null) {
                        callback.onItemsLoaded(getPosition(), listId, appList);
                    }
                    //将需要显示的数据填充到itemviews中
                    rootLayout.setVisibility(View.VISIBLE);
                    // Buttons are created only on the first load; later loads rebind the existing
                    // ones, so they are never added twice.
                    if (itemViews.isEmpty()) {
                        buildItems();
                    } else {
                        populateItems(appList);
                    }
                    if (listener != null) {
                        listener.onItemsReady(appList);
                    }
                    //注册所有Listener获取最新的下载状态
                    registerListeners();
                }

                @Override
                protected void onProgressUpdate(Void... v) {
                }

                @Override
                protected boolean checkParams(Object... params) {
                    return false;
                }
            };

            AsyncLoaderManager.getInstance().submit(loadTask);
        } else {
            // Data is already present, so the existing buttons are rebound without a request.
            populateItems(appList);
        }
    }


    /**
     * Called after each successful load so button states follow later download and package events.
     * The screen's destroy removes them again (onHostDestroy).
     */
    public void registerListeners() {
        // Each listener method below routes its event to at most one button through refreshItem or
        // refreshPackageItem.
        AppDownloadManager.getInstance(activityRef.get()).addTaskListener(this);
        AppManager.getInstance(activityRef.get()).addPackageListener(this);
        AppDownloadManager.getInstance(activityRef.get()).addStateListener(this);
        AppManager.getInstance(activityRef.get()).addActivityListener(getActivity(), this);
    }

    @Override
    public boolean matchesActivity(MarketBaseActivity activity) {
        // Identity comparison with the activity this card was built for.
        return getActivity() == activity;
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onStop() {}

    @Override
    public void onHostDestroy() {
        // Undoes the task, package and state listeners added by registerListeners.
        AppDownloadManager.getInstance(getActivity()).removeTaskListener(this);
        AppManager.getInstance(getActivity()).removePackageListener(this);
        AppDownloadManager.getInstance(getActivity()).removeStateListener(this);
    }

    //直接根据item的appinfo来做更新
    private void refreshItemById(long id) {
        refreshItem(id, null, false);
    }

    /**
     * Copies itemViews before scanning, stops at the first button whose app id matches, and runs
     * refreshState on the UI thread with the given pause number.
     */
    private void refreshItem(long id, final Integer pauseNumber, final boolean isStartSync) {
        final MarketBaseActivity activity = activityRef.get();
        if ((activity == null) || (callbacks == null)) {
            return;
        }
        List<AppDownloadButton> itemViewList = new ArrayList<AppDownloadButton>(itemViews);
        //先遍历itemViews查询这个Id有没有
        for (final AppDownloadButton item: itemViewList) {
            if (((AppInfo) item.getData()).getId() == id) {
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because it runs later, on the UI
                        // thread.
                        if (callbacks != null) {
                            item.refreshState(pauseNumber);
                            if (isStartSync && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            }

                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Same as refreshItem but matches by package name and scans itemViews directly rather than a
     * copy.
     */
    private void refreshPackageItem(String packageName, final Integer pauseNumber, final boolean isStartSync) {

        MarketBaseActivity activity = activityRef.get();
        if ((activity == null) || (callbacks == null)) {
            return;
        }
        //先遍历itemViews查询这个包名有没有
        for (final AppDownloadButton item: itemViews) {
            if (((AppInfo) item.getData()).getPackageName().equals(packageName)) {
                activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            item.refreshState(pauseNumber);
                            if (isStartSync && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            }

                        }
                    }
                });
                break;
            }
        }
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        // Download info changes refresh by id with the start flag set and no pause number.
        refreshItem(info.getId(), null, true);
    }

    @Override
    public void onIdsStateChanged(long[] id, int state, int sourceState) {
        // Every id of the batch is refreshed, and the new state is passed along as the
        // pause number.
        for (long itemId : id) {
            refreshItem(itemId, state, true);
        }
    }

    @Override
    public void onProgress(long id, long current, long total) {
        refreshItemById(id);
    }

    @Override
    public void onIdsChanged(long[] id) {
        for (long itemId : id) {
            refreshItemById(itemId);
        }
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean isSystem) {
        // Installs and removals change a button's state, so the button for that package is
        // refreshed.
        refreshPackageItem(info.packageName, null, false);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isSystem) {
        refreshPackageItem(packageName, null, false);
    }

    @Override
    public void onDownloadComplete(long id) {
        refreshItemById(id);
    }

    @Override
    public void onDownloadUpdated(long id, boolean local) {
        // Updates flagged as local leave the buttons alone.
        if (!local) {
            refreshItemById(id);
        }
    }

    @Override
    public void onPauseCleared(long id) {
        refreshItemById(id);
    }

    /**
     * Rebinds the existing buttons to the current window from getWindowItems and never creates
     * buttons; an empty window shows the loading state instead.
     */
    public void populateItems(DownloadRecommInfo info) {
        if (info == null) {
            return;
        }
        List<AppInfo> tempList = info.getWindowItems();
        if (tempList == null) {
            return;
        }
        List<AppInfo> resultList = new ArrayList<AppInfo>(tempList);
        if ((resultList == null) || (resultList.size() == 0)) {
            //隐藏中间的Item，显示Loading
            setLoadingVisible(true);
            setDividerVisible(false);
            setRefreshVisible(false);
            setSummaryVisible(false);
            setItemsVisible(false);
            return;
        }

        // Fewer than four buttons means the card was never fully built, so nothing is rebound.
        if ((itemViews == null) || (itemViews.size() < 4)) {
            return;
        }

        setLoadingVisible(false);
        setDividerVisible(true);
        setRefreshVisible(true);
        setSummaryVisible(true);
        setItemsVisible(true);
        int createdItemViewCount = 0;

        //最多显示4个
        for (int i=0; i < resultList.size(); i++) {
            createdItemViewCount += 1;
            if (createdItemViewCount > 4) {
                break;
            }
            AppDownloadButton curItem = itemViews.get(i);
            AppInfo curAppInfo = resultList.get(i);
            if (curAppInfo == null) {
                continue;
            }
            curItem.bindInfo(curAppInfo);
            // The same index is stored on the app and on the button so both report the slot.
            curAppInfo.setPosition(i);
            curItem.setPosition(i);
            curItem.setTitleColor(getActivity().getResColor(R.color.general_rule_c_5));
            curItem.setTitleSize(0, getActivity().getResDimensionPixelSize(R.dimen.general_rule_f_2));
            curItem.setTitle(curAppInfo.getName());
            curItem.bindView();

            final AppInfo app = resultList.get(i);
            // Replacing the listener makes a tap open the newly bound app rather than the one
            // bound before.
            curItem.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MarketBaseActivity act = activityRef.get();
                    if (act == null) {
                        return;
                    }

                    // Logs a fixed event id and records the click before navigating.
                    OpPathLabels.onEvent(393217L);
                    AdAnalyticsManager.getInstance().recordClicked(app);
                    int itemType = 1;
                    // Apps of type 2 open a web page; every other app opens the details screen
                    // with data type 1 and the app as extra data.
                    if (app.getAppType() == 2) {
                        FeatureListAdapter.openWebPage(act, app);
                    } else {
                        Intent intent = new Intent(act, AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE", itemType);
                        intent.putExtra("EXTRA_DATA", app);
                        act.startActivity(intent);
                    }
                }
            });
        }

        // The tip follows the current page index; an empty tip leaves the summary as it was.
        String sourceText = this.appList.getTip(this.appList.getPageIndex());
        if (!StringUtils2.isEmpty(sourceText)) {
            this.summaryText.setText(sourceText);
            setSummaryVisible(true);
            setDividerVisible(true);
            setRefreshVisible(true);
        }

        // Built once and never recomputed, so the bounds come from the layout positions at the
        // first call. The hit area extends the summary by 12 dip left, right, above its top and
        // below its baseline.
        if (touchDelegate == null) {
            int offset = getActivity().dip2px(12);
            touchBounds = new Rect();
            touchBounds.left = summaryText.getLeft() - offset;
            touchBounds.top = summaryText.getTop() - offset;
            touchBounds.right = summaryText.getRight() + offset;
            touchBounds.bottom = summaryText.getTop() + summaryText.getBaseline() + offset;
            touchDelegate = new TouchDelegate(touchBounds, summaryText);
            rootLayout.setTouchDelegate(touchDelegate);
        }
    }

    /**
     * Each visibility helper wraps its change in lockUpdates and unlockUpdates and does nothing if
     * its view was never created.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            lockUpdates();
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            unlockUpdates();
        }
    }

    public void setSummaryVisible(boolean visible) {
        if (summaryText != null) {
            lockUpdates();
            summaryText.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The change label always follows the summary's visibility.
            changeText.setVisibility(visible ? View.VISIBLE : View.GONE);
            unlockUpdates();
        }
    }

    private void setDividerVisible(boolean visible) {
        if (dividerView != null) {
            //在搜索界面作特殊处理
            if (appInfo != null && (appInfo.isSearchItem()) && getActivity() instanceof SearchActivity) {
                visible = false;
            }
            lockUpdates();
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            unlockUpdates();
        }
    }

    private void setRefreshVisible(boolean visible) {
        if (refreshIcon != null) {
            lockUpdates();
            refreshIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            unlockUpdates();
        }
    }

    private void setItemsVisible(boolean visible) {
        if (itemsLayout != null) {
            lockUpdates();
            itemsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            unlockUpdates();
        }
    }

    /**
     * Replaces every button's icon with the default app icon, faded in.
     */
    public void refreshIcons() {
        MarketBaseActivity activity = activityRef.get();
        if ((activity == null) || (this.itemViews == null) || (this.itemViews.size() <= 0)) {
            return;
        }

        for (int i=0; i < itemViews.size(); i++) {
            itemViews.get(i).fadeInDrawable(activity.loadDrawable(R.drawable.ic_app_default), true);
        }
    }

    /**
     * Creates buttons for the first entries of the full app list and appends them to itemViews and
     * itemsLayout, so each call adds more buttons.
     */
    private void buildItems() {
        MarketBaseActivity activity = activityRef.get();
        // Callers check that appList is not null before calling.
        if ((activity == null) || (appList.getApps() == null)) {
            return;
        }

        rootLayout.setVisibility(View.VISIBLE);

        List<AppInfo> list = appList.getApps();
        int createdItemViewCount = 0;
        for (int i=0; i < list.size(); i++) {
            //最多只创建4个，剩下的废弃掉
            createdItemViewCount += 1;
            // The count rises before the null check, so a null entry still uses up a slot; for
            // example, [A, null, B, C, D] builds buttons for A, B and C only.
            if (createdItemViewCount > 4) {
                break;
            }
            AppInfo app = list.get(i);
            if (app == null) {
                continue;
            }
            AppDownloadButton item = new AppDownloadButton(activity, app,
                    1, callbacks) {

                @Override
                protected int getStateCode(int defaultResult) {
                    // Default results 0 and 5 are mapped to fixed codes; any other result keeps
                    // the superclass value.
                    int result = super.getStateCode(defaultResult);
                    switch (defaultResult) {
                        case 0:
                            result = 393218;
                            break;
                        case 5:
                            result = 393219;
                            break;
                        default:
                            break;
                    }
                    return result;
                }

                @Override
                protected boolean shouldDelayLoad() {
                    return false;
                }

                @Override
                public boolean isInVisibleList() {
                    // The button counts as visible only when the parent card is.
                    return parentPresenter.isInVisibleList();
                }
            };

            this.itemViews.add(item);
            // The tag lets code holding only the root view reach its button.
            item.getRootView().setTag(item);
            // Sets the starting download state with no pause number.
            item.refreshState((Integer) null);
            item.setTitleColor(getActivity().getResColor(R.color.general_rule_c_5));
            item.setTitleSize(0, getActivity().getResDimensionPixelSize(R.dimen.general_rule_f_2));
            item.setTitle(app.getName());
            item.setPosition(i);
            item.bindView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 on each button shares the row's spare width equally among them.
            params.weight = 1.0f;
            itemsLayout.addView(item.getRootView(), params);

            item.bindInfo(app);

            item.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    MarketBaseActivity act = activityRef.get();
                    if (act == null) {
                        return;
                    }

                    OpPathLabels.onEvent(393217L);
                    AdAnalyticsManager.getInstance().recordClicked(app);
                    int itemType = 1;
                    if (app.getAppType() == 2) {
                        FeatureListAdapter.openWebPage(act, app);
                    } else {
                        Intent intent = new Intent(act, AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE", itemType);
                        intent.putExtra("EXTRA_DATA", app);
                        act.startActivity(intent);
                    }
                }
            });
        }
        String sourceText = this.appList.getTip(this.appList.getPageIndex());
        if (!StringUtils2.isEmpty(sourceText)) {
            this.summaryText.setText(sourceText);
            setSummaryVisible(true);
            setDividerVisible(true);
            setRefreshVisible(true);
        }
        // The spinner is hidden and the buttons shown even when there is no tip.
        setLoadingVisible(false);
        setItemsVisible(true);
    }

    @Override
    public void refreshGif() {
        if (this.itemViews != null) {
            for (AppDownloadButton i : itemViews) {
                if (i != null) {
                    i.refreshGif();
                }
            }
        }
    }

    /**
     * Returns null if the activity has gone; otherwise a vertical layout with the spinner image
     * centred in it.
     */
    public View createLoadingView() {

        MarketBaseActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }

        MarketImageView iv = new MarketImageView(getActivity());
        iv.setImageDrawable(activity.getResDrawable(R.drawable.spinner));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(iv, layoutParams);

        return layout;
    }

    @Override
    public void bindView() {

    }

    @Override
    public void unbindView() {

    }

    @Override
    public View getRootView() {
        // rootLayout is null when the card was created without an AppInfo.
        return rootLayout;
    }

    //点击了换一换，切换到下一页并重新填充
    @Override
    public void onClick(View v) {
        // Stores a fixed value in the memory cache, moves appList to its next window and rebinds
        // the buttons to it.
        if (appList != null) {
            MemoryCache.getInstance(MarketApplication.getContext()).putInt("LOCAL_V6000_NEW", 5);
            appList.nextWindow();
            populateItems(appList);
        }
        if (refreshEnabled) {
            refreshIcon.setImageDrawable(getActivity().getResDrawable(
                    R.drawable.btn_refresh_pressed));
            // Clearing first makes the spin start again from the beginning.
            refreshIcon.clearAnimation();
            refreshIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Told the card's position, list id and loaded data after a load keeps at least four apps,
     * before the buttons are filled.
     */
    public interface ItemsCallback {

        public void onItemsLoaded(int position, long id, DownloadRecommInfo info);
    }

    /**
     * Told about the loaded data once the buttons have been built or rebound.
     */
    public interface ItemsListener {

        public void onItemsReady(DownloadRecommInfo list);
    }
}
