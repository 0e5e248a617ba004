/*
 * Builds and drives the home screen: five tab pages stacked in one content layout, a bottom
 * navigation bar that switches between them, an avatar action bar whose search hint rotates
 * through hot keywords, and a splash overlay laid over everything until it is dismissed.
 * createContentView calls buildRootLayout, which fills the pages array and registers the activity
 * with the app, package and keyword sources; their callbacks later refresh the manage-tab bubble
 * and the search hint. Launch intents arrive through handleIntent, either directly or via the
 * static dispatchLaunchIntent, and reach a tab and inner page through openPage, selectTab and
 * switchTab, which keep currentTab in step. The static sInstance lets other code reach the live
 * activity. The static sStatsTask uploads stored statistics 15 seconds after the first activity is
 * created and every five minutes after that, until onDestroy cancels it.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.common.ui.widget.PagerTabBar3;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.zhiyoo.VoteRefreshActivity;
import com.priravan.market.util.BuildOption;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.GoApkLoginAndRegister;
import com.azyx.play.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NaviBar;
import unnamed.MenuItem;
import unnamed.ActionBarLayout;
import unnamed.LoadingDialog;
import unnamed.RecommendChannelPage;
import unnamed.StatusBarUtil;
import unnamed.AzplayStorage;
import unnamed.CommentZipFile;
import unnamed.ActionItemView;
import unnamed.DrawableUtils;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.AdAnalyticsManager;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.BackAdManager;
import unnamed.AppDownloadManager;
import unnamed.DynamicPageManager;
import unnamed.AppStateManager;
import unnamed.PluginManager2;
import unnamed.OperationTracker;
import unnamed.PushManager2;
import unnamed.ActivityResultHub;
import unnamed.KeywordCache;
import unnamed.AutoPlayManager;
import unnamed.HotKeyword;
import unnamed.TableAnalysisRow;
import unnamed.OnlineAnalysis;
import unnamed.AnalyticsRequest;
import unnamed.AppPreferenceStore;
import unnamed.PrefsCache;
import unnamed.AdGallery;
import unnamed.TableAnalysisDao;
import unnamed.AvatarActionBar;
import unnamed.CategoryGridPage;
import unnamed.DiscoverTabPage;
import unnamed.FeaturedTabPage;
import unnamed.TabPageListener;
import unnamed.SplashView;
import unnamed.CooperateStats;
import unnamed.ManageTabGroup;
import unnamed.BaseChannelView;
import unnamed.PrizeListPagerView;
import unnamed.ItemActionCallback;

/**
 * Besides being the activity, the class listens for navigation-bar selection and re-clicks, app
 * update status, installed-package changes, state updates, keyword-cache changes and clicks on the
 * action bar's left view. The AppManager, AppStateManager and KeywordCache registrations are made
 * in onCreate or buildRootLayout and undone in onDestroy.
 */
@SuppressLint("NewApi")
public class MainActivity extends VoteRefreshActivity implements NaviBar.CurrentTabClickListener,
        NaviBar.TabSelectListener, AppManager.StatusListener, AppManager.InstalledPackageListener,
        AppStateManager.UpdateListener, KeywordCache.OnKeywordChangedListener,
        AvatarActionBar.OnLeftViewClickListener {
    /**
     * Root of the whole view tree, returned by createContentView. It holds the content layout, the
     * bottom navigation bar, the optional cover button and the short-lived uninstall and
     * auto-install tip views, which are added to and removed from it directly.
     */
    private RelativeLayout rootLayout;
    private NaviBar naviBar;
    private NaviAdapter naviAdapter;
    private RelativeLayout contentLayout;

    /**
     * Navigation items captured by NaviAdapter.getView for positions 4 and 3. manageBubble stays
     * null until the adapter has built item 4, and updateManageBubble only logs while it is null.
     */
    private ActionItemView manageBubble, discoverBubble;
    /**
     * Icons are indexed by tab position 0 to 4, plus a sixth entry at index 5 that NaviAdapter
     * uses for position 3 when the recommend channel is open (3 + 2 = 5). tabTitles below follows
     * the same indexing, so both arrays must keep six entries in the same order.
     */
    private final int[] tabIcons = { R.drawable.ic_home, R.drawable.ic_apps,
            R.drawable.ic_games, R.drawable.ic_discover,
            R.drawable.ic_manage, R.drawable.ic_discover };
    private final int[] tabTitles = { R.string.tab_featured,
            R.string.tab_games_List, R.string.tab_games_category,
            R.string.navi_refresh, R.string.navi_manage,
            R.string.tab_discover_recommend };

    /**
     * Exactly five slots, one per tab, filled by buildRootLayout in index order. onPause,
     * onDestroy and onKeyUp iterate every slot without null checks, so all five must be set before
     * any of those run.
     */
    private volatile TabPageListener[] pages = new TabPageListener[5];

    /**
     * Index of the tab on screen, -1 until switchTab first runs. getCurrentPage,
     * getCurrentPageSelection and onKeyUp treat -1 as no tab.
     */
    private int currentTab = -1;

    /**
     * Time of the last back press that showed the exit toast. exitOnBack measures the next press
     * against it to choose between showing the toast again and exiting.
     */
    private long lastBackPressTime = 0;
    /**
     * Current hot keyword list. It is replaced only while keywordLock is held, and every caller of
     * pickKeyword holds the same lock while that method reads it.
     */
    private List<HotKeyword> searchKeywords = null;
    private Object keywordLock = new Object();
    /**
     * Keyword shown in the search hint. When it is null, applySearchKeyword falls back to the app
     * name.
     */
    private HotKeyword currentKeyword = null;
    /**
     * Position of currentKeyword within searchKeywords. The value -1 means the next forced pick
     * starts at index 0 after its increment, and onKeywordsReset puts it back to -1.
     */
    private int keywordIndex = -1;
    /**
     * Fixed monitor for index updates. It is a separate object boxed from the initial value, so
     * later changes to keywordIndex do not change which object is locked.
     */
    private Object keywordIndexLock = new Integer(keywordIndex);

    // periodically reloads the search keywords and shows the next one
    private Runnable keywordRotation = new Runnable() {
        @Override
        public void run() {
            // The reload and pick are handed to TaskRunner.execute rather than done in the posted
            // callback itself. The forced pick moves on to a different keyword, and
            // startKeywordRotation then queues this runnable again, so the cycle repeats until
            // stopKeywordRotation removes it in onPause.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (keywordLock) {
                        searchKeywords = KeywordCache.getInstance(getApplicationContext()).getKeywords();
                        pickKeyword(true);
                    }
                    startKeywordRotation();
                }
            });
        }
    };

    /**
     * Uninstall reminder label shown under the action bar. It is null when not on screen, which is
     * what hasUninstallTip reports.
     */
    private TextView uninstallTipView;

    /**
     * Bar above the navigation bar that offers to open the auto-install service. It is null when
     * not shown.
     */
    private LinearLayout autoInstallTipView;

    /**
     * True while the uninstall tip is up. onActionItemClick uses it to choose which counter to
     * record, and dismissUninstallTip clears it on every call.
     */
    private boolean uninstallTipShown = false;
    /**
     * Whether onCreate received a saved state. setContentView reads it to skip the splash overlay
     * after a restore.
     */
    private boolean restoredFromState = false;

    /**
     * Loading dialog opened by onActivityResult. The next onUpdate callback closes it and clears
     * this reference.
     */
    private LoadingDialog progressDialog;

    /**
     * Launch infos received through intents, at most one per type (see addLaunchInfo).
     * getCooperation matches the current tab and page against them.
     */
    private List<LaunchBaseInfo> pendingLaunchInfos = new ArrayList<LaunchBaseInfo>();

    /**
     * Each flag is set by onActivityResult for one request code, then read and cleared in
     * onUpdate, which opens the matching screen: pendingMessage for code 22, pendingFavorites for
     * 19, pendingNumBoxTyped for 21 and pendingNumBox for 18.
     */
    private boolean pendingMessage = false;
    private boolean pendingFavorites = false;
    private boolean pendingNumBoxTyped = false;
    private boolean pendingNumBox = false;
    /**
     * Set the first time onResume finds the root-boot notice due, so later resumes of the same
     * activity do not schedule it again.
     */
    public boolean shownRootTip = false;

    /**
     * Shared across instances so that only one upload chain runs. onCreate starts it only when it
     * is null, and onDestroy cancels and clears it so the next activity starts a fresh one.
     */
    private static StatsUploadTask sStatsTask;

    /**
     * Most recently registered activity. setInstance and getInstance synchronize on the class,
     * while onDestroy and dispatchLaunchIntent read or write the field directly.
     */
    private static MainActivity sInstance = null;

    @Override
    public ActionBarLayout getActionBarLayout() {
        return getAvatarActionBar();
    }

    public AvatarActionBar getAvatarActionBar() {
        // Casts the inherited actionBar field, which buildRootLayout assigns an AvatarActionBar.
        // createActionBar returns null, so nothing else in this class sets the field.
        return (AvatarActionBar) actionBar;
    }

    /**
     * Registers or clears the shared instance. While sInstance is null, activity is stored as
     * given. A non-null activity replaces a different registered one. A null activity clears
     * sInstance only when refActivity differs from it, so onDestroy's call, whose refActivity
     * equals sInstance, leaves the field unchanged and leaves the clearing to the explicit check
     * there.
     */
    public synchronized static void setInstance(MainActivity activity,
            MainActivity refActivity) {
        if (sInstance == null) {
            sInstance = activity;
        } else if (activity != null && sInstance.hashCode() != activity.hashCode()) {
            sInstance = activity;
        } else if (activity == null
                && refActivity.hashCode() != sInstance.hashCode()) {
            sInstance = activity;
        }
    }

    public synchronized static MainActivity getInstance() {
        return sInstance;
    }

    /**
     * Keeps the first info of each type. If types 5 and 9 are stored, adding another 9 changes
     * nothing, while adding 7 appends it. A null info is ignored.
     */
    public void addLaunchInfo(LaunchBaseInfo info) {
        if (info != null) {
            if (pendingLaunchInfos != null && pendingLaunchInfos.size() > 0) {
                for (int i = 0; i < pendingLaunchInfos.size(); i++) {
                    if (pendingLaunchInfos.get(i).getType() == info.getType()) {
                        return;
                    }

                }
            }
            pendingLaunchInfos.add(info);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    private MarketApplication application;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Kept for the shortcut queries in checkShortcut, createHotTopicShortcut and
        // checkBookshelfShortcut, which run on the background task started from buildRootLayout.
        application = (MarketApplication) this.getApplication();
        // Read before super.onCreate so the flag is already set whenever setContentView runs.
        restoredFromState = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        setInstance(this, this);
        handleIntent(getIntent());
        // Added here and removed in onDestroy. Its onUpdate callback completes the pending actions
        // set in onActivityResult.
        AppStateManager.getInstance().addUpdateListener(this);

        // The stats upload first runs 15,000 ms after the first activity is created. After that,
        // StatsUploadTask.run reschedules itself every 300,000 ms. Later creations do not add a
        // second chain while the task exists.
        if (sStatsTask == null) {
            sStatsTask = new StatsUploadTask();
            postDelayed(sStatsTask, 15000);
        }
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();

        setTheme(R.style.AppTheme);

        boolean hasStatusBarIcon = false;
        Window window = this.getWindow();
        if (DeviceUtils2.supportsTranslucentStatus()) {
            if (!StatusBarUtil.isMiui()
                    || DeviceUtils2.supportsLightStatusBar()) {
                if (StatusBarUtil.setMiuiStatusBarDarkMode(window, true)
                        || StatusBarUtil.setFlymeStatusBarDarkMode(window, true)) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    if (DeviceUtils2.supportsStatusBarColor()) {
                        window.setStatusBarColor(Color.WHITE);
                    }
                    hasStatusBarIcon = true;
                } else if (!setDarkStatusIcon(true) && DeviceUtils2.supportsStatusBarColor()) {
                    window.setStatusBarColor(getResColor(R.color.detail_top_view_bg));
                }
            }
        }

        // From M on, the bar always ends up white with dark icons. When no dark-mode setter
        // succeeded, translucency is cleared first. The final setSystemUiVisibility sets only the
        // light-status-bar flag, so it replaces the layout flags set earlier on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStatusBarIcon) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            window.setStatusBarColor(Color.WHITE);

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Calls a window method named setStatusBarIconDark by reflection. getDeclaredMethod finds only
     * a method declared on the window's own runtime class, not an inherited one. If the method is
     * missing or inaccessible, or the call throws, the exception is swallowed and false is
     * returned, so setupWindow falls back to colouring the bar.
     */
    private boolean setDarkStatusIcon(boolean bDark) {
        boolean result = true;
        try {
            @SuppressWarnings("rawtypes")
            Class clazz = getWindow().getClass();
            @SuppressWarnings("unchecked")
            Method darkIcon = clazz.getDeclaredMethod(
                    "setStatusBarIconDark", boolean.class);
            darkIcon.invoke(getWindow(), bDark);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    @Override
    protected boolean supportsTranslucentStatusBar() {
        return false;
    }

    @Override
    public boolean shouldAddContentView() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.e("onNewIntent");
        handleIntent(intent);

    }

    @Override
    public View createContentView() {
        buildRootLayout();
        return rootLayout;
    }

    /**
     * Splash overlay. It is non-null from setContentView until dismissDialogView removes it, and
     * isDialogDismissed and onCreateDialog both depend on that.
     */
    private SplashView dialogView;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (!restoredFromState) {
            dialogView = new SplashView(this);
            handleBackPress().addView(dialogView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            boolean dialogResult = dialogView.needsDisclaimer();
            Logger.e("dialogResult " + dialogResult);
            if (dialogResult) {
                dialogView.start();
            }

        } else {
            reattachContentView();
            setFullScreen(false);
        }
    }

    @Override
    public void reattachContentView() {
        super.reattachContentView();
        if (DeviceUtils2.supportsAutoInstall()
                && !AppStateManager.initialized
                && AppPreferenceStore.getInstance(getApplicationContext()).isAutoInstallTipEnabled()) {
            showAutoInstallTip();
        }
    }

    @Override
    public void onLowMemory() {
        Logger.e("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.e("onTrimMemory " + level);
        super.onTrimMemory(level);
    }

    /**
     * Can be called from any thread. On the UI thread it dismisses at once; elsewhere it posts the
     * dismissal, because the overlay is a view and must be removed on the UI thread.
     */
    public void dismissDialogOnUiThread() {
        if (Process.myTid() == getUiThreadId()) {
            dismissDialogView();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    dismissDialogView();
                }
            });
        }
    }

    /**
     * Does nothing once dialogView is null, so handleIntent, exitOnBack and handleFastDownload can
     * all call it repeatedly. Removing the overlay also makes the root visible and reruns
     * reattachContentView, which may show the auto-install tip. BackAdManager then triggers its
     * back ad.
     */
    private void dismissDialogView() {
        if (dialogView != null) {
            handleBackPress().removeView(dialogView);
            rootLayout.setVisibility(View.VISIBLE);
            dialogView = null;
            reattachContentView();
            BackAdManager.getInstance().triggerBackAd(this);
        }
    }

    public boolean isDialogDismissed() {
        return dialogView == null ? true : false;
    }

    @Override
    public ActionBarLayout createActionBar() {
        return null;
    }

    @Override
    protected void onResume() {
        // Registers again on every resume, so if another activity registered in the meantime, this
        // one takes the slot back once it is in front.
        setInstance(this, this);

        String currentPath = OpPathLabels.getPath();
        if (!StringUtils2.isEmpty(currentPath)
                && currentPath.contains("131072")) {
            OpPathLabels.alterNodeValue(131072, 13631488);
        }

        super.onResume();
        // The avatar is reloaded on each resume unless the activity is already finishing.
        if (!isFinishing()) {
            getAvatarActionBar().refreshAvatar();
        }
        // If the root container has been laid out as tall as the whole display, for example 1920
        // px on a 1920 px display, it covers the status bar area. In that case the fullscreen
        // flags are cleared after 500 ms and layout is requested again. A shorter height such as
        // 1848 px is left alone, and a zero height before the first layout skips the check.
        if (handleBackPress() != null && handleBackPress().getHeight() != 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (handleBackPress().getHeight() == dm.heightPixels) {
                postDelayed(new Runnable() {
                    public void run() {
                        setFullScreen(false);
                        handleBackPress().requestLayout();
                    }
                }, 500);
            }
        }

        // Restarts the keyword rotation that onPause stopped.
        startKeywordRotation();
        // After 800 ms, the next queued AppManager popup is shown, but only if this activity is
        // still on top by then.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (MarketBaseActivity.getTopActivity() == MainActivity.this) {
                    AppManager.getInstance(MainActivity.this.getApplicationContext()).showNextPending();
                }
            }
        }, 800);

        // The root-boot notice is scheduled at most once per activity instance, because
        // shownRootTip is set before the delay is checked. getShowRootBoot() gives the delay in
        // seconds, so 3 becomes 3000 ms. Zero or less schedules nothing but still marks the notice
        // as handled. When the notice fires, it is shown only if some activity is on top.
        post(new Runnable() {
            @Override
            public void run() {
                PrefsCache cache = PrefsCache
                        .getInstance(MainActivity.this);
                Logger.e("showTipRootBoot:" + cache.getShowRootBoot());
                if (cache.shouldShowRoot("SHOW_ROOT_BOOT")) {
                    Logger.e("isShowTipRootDialog:"
                            + shownRootTip);
                    if (shownRootTip) {
                        return;
                    } else {
                        shownRootTip = true;
                        if (cache.getShowRootBoot() > 0) {
                            postDelayed(new Runnable() {
                                public void run() {
                                    if (MarketBaseActivity.getTopActivity() != null) {

                                        AppDownloadManager.getInstance(MainActivity.this)
                                                .handleRootNotice(
                                                        MainActivity.this,
                                                        false,
                                                        "SHOW_ROOT_BOOT", false);
                                    }
                                }
                            }, cache.getShowRootBoot() * 1000);
                        }
                    }
                }
            }
        });

        // Lifts the popup suspension that the auto-install tip's open button applies before
        // sending the user to settings.
        AppManager.getInstance(getApplicationContext()).resumePopups();

        // Re-selects the inner page the current tab already had, so it refreshes on return. A page
        // whose tab bar is a PagerTabBar3 reloads the dynamic page instead when the session
        // changed. CooperateStats pages use selectTabById and all others use selectTab. Nothing
        // happens when no tab is shown yet or the selection is -1.
        final TabPageListener lastPage = getCurrentPage();
        if (lastPage != null && lastPage.getSelection() > -1) {
            if (lastPage.getTabBar() instanceof PagerTabBar3) {
                DynamicPageManager.getInstance(this).reloadIfSessionChanged(3);
            } else {
                if (lastPage instanceof CooperateStats) {
                    ((CooperateStats) lastPage).selectTabById(
                            lastPage.getSelection(), false, true);
                } else {
                    lastPage.selectTab(lastPage.getSelection(), false);
                }
            }
            // Afterwards, if tab 0 is still current and this activity is on top, the featured page
            // updates its layout, but only once its layoutReady flag is set.
            post(new Runnable() {

                @Override
                public void run() {
                    if (MarketBaseActivity.getTopActivity() == MainActivity.this) {
                        if (getCurrentTabIndex() == 0
                                && MainActivity.this.pages[0] != null) {
                            FeaturedTabPage firstPage = (FeaturedTabPage) MainActivity.this.pages[0];
                            if (firstPage.layoutReady) {
                                firstPage.updateLayout();
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onChangeToForeground(MarketBaseActivity activity) {
        Logger.e("main onChangeToForeground ");
        TabPageListener page = getCurrentPage();
        if (page instanceof BaseChannelView) {
            ((BaseChannelView) page).relayoutCurrentPage();
            Logger.e("main onChangeToForeground show ");
        }
    }

    /**
     * Adds or removes FLAG_FULLSCREEN through the window attributes, and FLAG_LAYOUT_NO_LIMITS
     * through the flag calls. This class only ever passes false.
     */
    private void setFullScreen(boolean full) {
        if (full) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (TabPageListener page : pages) {
            page.onStop();
        }
        stopKeywordRotation();
        dismissUninstallTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the listener added in onCreate.
        AppStateManager.getInstance().removeUpdateListener(this);

        // With refActivity equal to sInstance, setInstance changes nothing while sInstance is
        // non-null. The explicit check then clears the field only if this activity is still the
        // registered one, so a newer activity that registered after this one stays in place.
        setInstance(null, sInstance);
        if (sInstance == this) {
            sInstance = null;
        }
        // Every page is told that the host is being destroyed, and BaseChannelView pages are also
        // released.
        for (TabPageListener page : pages) {
            page.onHostDestroy();
            if (page instanceof BaseChannelView) {
                ((BaseChannelView) page).release();
            }
        }
        // These undo the AppManager and KeywordCache registrations made in buildRootLayout.
        AppManager.getInstance(this).removePkgListener(this);
        AppManager.getInstance(this).removeStatusListener(this);
        KeywordCache.getInstance(getApplicationContext()).removeListener(this);
        // Clears MemoryCache, which holds the counters this class writes, such as NO_INSTALL_TIP,
        // DOWNLOAD_ICON and MANAGE_LIST_5410.
        MemoryCache.getInstance(this).clear();

        if (actionBar != null && actionBar instanceof AvatarActionBar) {
            ((AvatarActionBar) actionBar).hasMultipleItems();
        }
        // Resets the dynamic page state that onTabSelected and onResume reload when the session
        // changes.
        DynamicPageManager.getInstance(this).reset();

        ActivityResultHub.getInstance().clear();

        // Cancels the pending upload run and clears the shared task, so the next created activity
        // schedules a new one.
        if (sStatsTask != null) {
            removeCallbacks(sStatsTask);
            sStatsTask = null;
        }
    }

    /**
     * Passing -1 means no extra flag. From ICE_CREAM_SANDWICH on, that starts the intent directly.
     */
    public static void startMainActivity(Context context, Intent intent) {
        startActivityWithFlags(context, intent, -1);
    }

    /**
     * The IS_SHOW_DIALOG extra is always removed first. Below ICE_CREAM_SANDWICH, or whenever a
     * flag is given, the GoApkLoginAndRegister entry activity is started as a MAIN/LAUNCHER intent
     * with NEW_TASK and RESET_TASK_IF_NEEDED. It carries the real intent in EXTRA_SWITCH_INTENT
     * and has the given flag added. Otherwise the intent itself is started in a new task, which
     * requires it to be non-null.
     */
    public static void startActivityWithFlags(Context context, Intent intent,
            int flag) {
        if (intent != null) {
            intent.removeExtra("IS_SHOW_DIALOG");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || flag != -1) {
            Intent i = new Intent(context, GoApkLoginAndRegister.class);
            i.setAction("android.intent.action.MAIN");
            i.addCategory("android.intent.category.LAUNCHER");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.putExtra("EXTRA_SWITCH_INTENT", intent);
            if (flag != -1) {
                i.addFlags(flag);
            }
            context.startActivity(i);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Unwraps the EXTRA_MAIN_INTENT intent and routes it to a live MainActivity when one exists,
     * choosing the route by which activity is on top. With no outer or inner intent, nothing
     * happens. Wherever the intent is posted to sInstance, the runnable checks sInstance again,
     * because onDestroy may have cleared it before the runnable runs.
     */
    public static void dispatchLaunchIntent(final Context context,
            Intent intent) {

        if (intent != null) {
            final Intent i = (Intent) intent
                    .getParcelableExtra("EXTRA_MAIN_INTENT");
            if (i != null) {
                // No activity is on top. Without a usable instance, the main activity is started
                // normally. Otherwise, activities above it may be finished, the intent is posted
                // to it, and a launcher intent for the entry activity brings the task forward.
                if (MarketBaseActivity.getTopActivity() == null) {
                    if (sInstance == null || sInstance.isFinishing()) {
                        startMainActivity(context, i);
                    } else {
                        if (sInstance != null
                                && !sInstance.isFinishing()
                                && i.getBooleanExtra("EXTRA_CLEAR_TOP", false)) {
                            Logger.log("== EXTRA_CLEAR_TOP EXTRA_CLEAR_TOP");
                            finishActivitiesAbove(sInstance);
                        }
                        sInstance.post(new Runnable() {
                            public void run() {
                                if (sInstance != null) {
                                    sInstance.handleIntent(i);
                                }
                            }
                        });
                        Intent startIntent = new Intent();
                        startIntent.setClassName(context.getPackageName(),
                                GoApkLoginAndRegister.class.getName());
                        startIntent.setAction("android.intent.action.MAIN");
                        startIntent.addCategory("android.intent.category.LAUNCHER");
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(startIntent);
                    }
                } else {
                    // The main activity itself is on top, so the intent is posted straight to it.
                    if (MarketBaseActivity.getTopActivity() instanceof MainActivity) {
                        final MainActivity main = (MainActivity) MarketBaseActivity
                                .getTopActivity();
                        ((MainActivity) MarketBaseActivity
                                .getTopActivity()).post(new Runnable() {

                            @Override
                            public void run() {
                                main.handleIntent(i);
                            }
                        });
                    } else if (MarketBaseActivity.getTopActivity() instanceof ShortCutActivity
                            || MarketBaseActivity.getTopActivity() instanceof CleanAnimationActivity
                            || MarketBaseActivity.getTopActivity() instanceof MarketUninstallTrashDialog
                            || MarketBaseActivity.getTopActivity() instanceof MarketSpaceInsufficientDialog) {
                        // One of the four listed activities is on top. With EXTRA_CLEAR_TOP,
                        // activities above sInstance are finished first, and the top activity is
                        // read again afterwards, so the checks that follow see what is left on
                        // top.
                        if (i.getBooleanExtra("EXTRA_CLEAR_TOP", false)) {
                            finishActivitiesAbove(sInstance);
                            // Below LOLLIPOP, while a ShortCutActivity or
                            // MarketSpaceInsufficientDialog is still on top and an instance
                            // exists, the inner intent is started from the application context in
                            // a new task and the method returns. If the space-insufficient dialog
                            // is the one on top, the launcher entry is started first with
                            // LAUNCHED_FROM_HISTORY.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                    && (MarketBaseActivity.getTopActivity() instanceof ShortCutActivity | MarketBaseActivity
                                            .getTopActivity() instanceof MarketSpaceInsufficientDialog)
                                    && sInstance != null) {
                                if (MarketBaseActivity.getTopActivity() instanceof MarketSpaceInsufficientDialog
                                        && sInstance != null
                                        && !sInstance.isFinishing()) {
                                    Intent startIntent = new Intent();
                                    startIntent.setClassName(
                                            context.getPackageName(),
                                            GoApkLoginAndRegister.class.getName());
                                    startIntent.setAction("android.intent.action.MAIN");
                                    startIntent.addCategory("android.intent.category.LAUNCHER");
                                    startIntent
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                    context.startActivity(startIntent);
                                }
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.getApplicationContext().startActivity(
                                        i);
                                return;
                            }
                        }
                        // Otherwise a live instance gets the intent posted to it, and the launcher
                        // entry is started to bring the task forward. Without a live instance, the
                        // intent goes through startActivityWithFlags with MULTIPLE_TASK.
                        if (sInstance != null
                                && !sInstance.isFinishing()) {
                            sInstance.post(new Runnable() {
                                public void run() {
                                    if (sInstance != null) {
                                        sInstance.handleIntent(i);
                                    }
                                }
                            });
                            if (sInstance != null
                                    && !sInstance.isFinishing()) {
                                Intent startIntent = new Intent();
                                startIntent.setClassName(context.getPackageName(),
                                        GoApkLoginAndRegister.class.getName());
                                startIntent.setAction("android.intent.action.MAIN");
                                startIntent.addCategory("android.intent.category.LAUNCHER");
                                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                context.startActivity(startIntent);
                            }
                        } else {
                            startActivityWithFlags(context, i,
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        }

                    } else {
                        // Any other activity is on top. A live instance handles the intent; first,
                        // when EXTRA_CLEAR_TOP is set, activities above it are finished, unless a
                        // NewServerActivity is on top. Without an instance, all activities are
                        // finished and the intent is started afresh with NEW_TASK.
                        if (sInstance != null
                                && !sInstance.isFinishing()) {
                            if (i.getBooleanExtra("EXTRA_CLEAR_TOP",
                                    false) &&
                                    !(MarketBaseActivity.getTopActivity() instanceof NewServerActivity)) {
                                Logger.log("== EXTRA_CLEAR_TOP EXTRA_CLEAR_TOP sInstance != null");
                                finishActivitiesAbove(sInstance);
                            }
                            sInstance.post(new Runnable() {
                                public void run() {
                                    if (sInstance != null) {
                                        sInstance.handleIntent(i);
                                    }
                                }
                            });
                        } else {
                            finishAllActivities();
                            startActivityWithFlags(context, i,
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                    }
                }

            }
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void buildRootLayout() {
        // From KITKAT on, the root zeroes the left, top and right insets before passing them on.
        // Only the bottom inset becomes padding, so content runs up under the status bar, and the
        // action bar offset adds the status bar height when it is translucent.
        rootLayout = new RelativeLayout(this) {

            @TargetApi(19)
            @Override
            protected final boolean fitSystemWindows(Rect insets) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    insets.left = 0;
                    insets.top = 0;
                    insets.right = 0;
                    return super.fitSystemWindows(insets);
                } else {
                    return super.fitSystemWindows(insets);
                }
            }
        };
        // Without this flag, the base fitSystemWindows applies no padding, so the trimmed insets
        // above would have no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootLayout.setFitsSystemWindows(true);
        }

        naviBar = new NaviBar(this);
        naviBar.setSoundEnbaled(true);
        naviBar.setId(R.id.navi_bar);

        // A click on the tab that is already selected reaches onCurrentTabClick, which refreshes
        // the current page.
        naviBar.setCurrentTabClickListener(this);

        contentLayout = new RelativeLayout(this);

        actionBar = new AvatarActionBar(this);
        // The action bar height grows by the status bar height when the status bar is translucent;
        // for example, 144 px plus 72 px gives 216 px. The same offset becomes the top margin of
        // every page, so pages start just below the bar.
        int offset = getDimensionPixelSize(R.dimen.action_bar_height);
        if (isStatusBarTranslucent()) {
            offset += getStatusBarHeight();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, offset);
        actionBar.setId(R.id.tab_bar);

        // Hook for subclasses; it is empty in this class.
        setupTabBarExtras();

        actionBar.setOnActionItemClickListener(this);
        ((AvatarActionBar) actionBar).setOnLeftViewClickListerner(this);
        contentLayout.addView(actionBar, lp);

        boolean showMenuHint = isLandscape();

        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = offset;

        // Each page is created invisible and stored at its tab index before being added. All five
        // are added with the same params object, so they overlap exactly below the action bar.
        FeaturedTabPage firstPage = new FeaturedTabPage(this, showMenuHint);

        hideTabPage(firstPage);
        pages[0] = firstPage;

        contentLayout.addView(firstPage, lp);

        PrizeListPagerView p1 = new PrizeListPagerView(MainActivity.this,
                showMenuHint);
        hideTabPage(p1);
        pages[1] = p1;
        contentLayout.addView(p1, lp);

        CategoryGridPage p2 = new CategoryGridPage(this, showMenuHint);
        hideTabPage(p2);
        pages[2] = p2;
        contentLayout.addView(p2, lp);

        // The preference is read once here. Changing it later does not swap the page in slot 3
        // until a new activity is built, although NaviAdapter and handleIntent read it again each
        // time.
        final boolean discoverChannelOpen = AppPreferenceStore
                .getInstance(this).isRecommendChannelOpen();

        if (discoverChannelOpen) {
            // the fourth tab shows the recommend channel instead of the discover page
            RecommendChannelPage recommendPage = new RecommendChannelPage(this);
            // The recommend page is hidden directly and padded at the bottom by the navigation bar
            // height, because the content layout extends under the bar.
            recommendPage.setVisibility(View.INVISIBLE);
            recommendPage.setPadding(0, 0, 0,
                    getDimensionPixelSize(R.dimen.navi_bar_height));
            pages[3] = recommendPage;
            contentLayout.addView(recommendPage, lp);
        } else {
            DiscoverTabPage p3 = new DiscoverTabPage(this, showMenuHint);
            pages[3] = p3;
            hideTabPage(p3);
            contentLayout.addView(p3, lp);
        }

        ManageTabGroup p5 = new ManageTabGroup(this, showMenuHint);
        hideTabPage(p5);
        pages[4] = p5;
        contentLayout.addView(p5, lp);

        // The content layout fills the whole root. The navigation bar added next is aligned to the
        // bottom on top of it, so pages extend beneath the bar.
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(contentLayout, lp);

        naviAdapter = new NaviAdapter();
        naviBar.setScaleSelector(false);
        naviBar.setShowingTabCount(-1);
        naviBar.setScrollEnabled(false);
        naviBar.setFocusable(true);
        naviBar.setNextFocusUpId(contentLayout.getId());
        naviBar.setNextFocusDownId(contentLayout.getId());
        naviBar.setBackgroundDrawable(DrawableUtils
                .copyDrawable(getResDrawable(R.drawable.bg_nav)));
        // The adapter always supplies five items, and selecting one calls onTabSelected.
        naviBar.setAdapter(naviAdapter);
        naviBar.setSelectorUnderItem(false);
        naviBar.setOnTabSelectListener(this);
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getDimensionPixelSize(R.dimen.navi_bar_height));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(naviBar, lp);

        // an invisible view over the navigation bar, handed to the recommend channel page
        if (discoverChannelOpen) {
            Button coverView = new Button(this);
            coverView.setVisibility(View.INVISIBLE);
            final RelativeLayout.LayoutParams coverViewLayout = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimensionPixelSize(R.dimen.navi_bar_height));
            coverViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(coverView, coverViewLayout);
            ((RecommendChannelPage) pages[3]).setCoverView(coverView);
        }

        // These callbacks refresh the manage bubble and the search hint. onDestroy removes all
        // three registrations.
        AppManager.getInstance(this).addStatusListener(this);
        AppManager.getInstance(this).addPkgListener(this);

        KeywordCache.getInstance(getApplicationContext()).addListener(this);

        // Keyword loading and the three shortcut checks are handed to TaskRunner.execute and run
        // in this order, each gated by its own preference flags.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                loadSearchKeywords();
                checkBookshelfShortcut();
                createHotTopicShortcut();
                checkShortcut();
            }
        });

    }

    /**
     * Sends the launcher INSTALL_SHORTCUT broadcast with duplicate set to false; the shortcut
     * opens MarketCooperateChannelShortcutActivity. It runs only while the created flag is unset,
     * the preference allows it and no shortcut titled hot_topic exists. It then sets the flag and
     * sends an analytics event, so later calls skip it.
     */
    private void createHotTopicShortcut() {
        AppPreferenceStore appPreferenceStore = AppPreferenceStore
                .getInstance(this);
        if (!appPreferenceStore.isHotTopicShortcutCreated()
                && appPreferenceStore.isHotTopicShortcutEnabled()
                && application != null
                && !application.hasShortcut(R.string.hot_topic)) {
            String action = "android.intent.action.MAIN";
            Intent intent = new Intent(action);
            intent.setClass(this, MarketCooperateChannelShortcutActivity.class);

            Intent shortCutIntent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            shortCutIntent
                    .putExtra("duplicate", false);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.hot_topic));
            Intent.ShortcutIconResource resource = Intent.ShortcutIconResource
                    .fromContext(this, R.drawable.ic_hot_topic);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    resource);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortCutIntent);
            appPreferenceStore.setHotTopicShortcutCreated(true);
            new OnlineAnalysis(this).setInput(
                    "BK_COOPERATE_CHANNEL_SHORTCUT", Integer.valueOf(1)).send();
        }
    }

    /**
     * Runs until its preference flag is set. The shortcut titled my_bookshelf is deleted in both
     * branches, and a toast is shown when the activity was opened with EXTRA_TO_EBOOK. The
     * branches differ only in the log text collected in sb, which ends with the device
     * manufacturer.
     */
    private void checkBookshelfShortcut() {
        StringBuilder sb = new StringBuilder();
        if (!AppPreferenceStore.getInstance(this).isBookshelfShortcutChecked()
                && application != null) {
            if (application.hasShortcut(R.string.my_bookshelf)) {
                sb.append("检测到快捷方式--");
                application.deleteShortcut(getString(R.string.my_bookshelf), true);
                if (fromEbook) {
                    showToast("\"我的书架\" 功能已在此版本删除", Toast.LENGTH_SHORT);
                    sb.append("从我的书架打开--删除我的书架快捷方式--");
                } else {
                    sb.append("从市场打开--删除我的书架快捷方式--");
                }
            } else {
                sb.append("没有检测到快捷方式--");
                application.deleteShortcut(getString(R.string.my_bookshelf), true);
                if (fromEbook) {
                    showToast("\"我的书架\" 功能已在此版本删除", Toast.LENGTH_SHORT);
                    sb.append("从我的书架打开--删除我的书架快捷方式--");
                } else {
                    sb.append("从市场打开--删除我的书架快捷方式--");
                }
            }
            sb.append("--MANUFACTURER=" + Build.MANUFACTURER);
            Logger.e(getClass().getSimpleName() + "," + sb.toString());
            AppPreferenceStore.getInstance(this).setBookshelfShortcutChecked(true);
        }
    }

    private void hideTabPage(BaseChannelView page) {
        page.setVisibility(View.INVISIBLE);
    }

    /**
     * Last tab seen by onTabSelected. It lets that method react only when the tab really changes.
     */
    private int lastTabIndex = -1;

    @Override
    public void onTabSelected(final int index) {
        Logger.e("== MainActivity onTabSelected tabIndex:" + index);
        if (index > -1 && pages.length > index) {
            hideMenu();
            final TabPageListener page = switchTab(index);
            DynamicPageManager.getInstance(this).reloadIfSessionChanged(3);
            if (lastTabIndex != index) {
                lastTabIndex = index;
                if (page instanceof BaseChannelView) {
                    AutoPlayManager.lastIndex = page.getSelection();
                } else {
                    AutoPlayManager.lastIndex = -1;
                }
                AppManager.getInstance(this).notifyTaskStarted();
            }
            if (page instanceof CooperateStats) {
                ((CooperateStats) page).selectTabById(
                        page.getSelection(), false, true);
            } else if (page instanceof PrizeListPagerView) {
                ((PrizeListPagerView) page).selectItem(page.getSelection(),
                        false, true);
            } else if (page instanceof BaseChannelView) {
                ((BaseChannelView) page).selectTab(page.getSelection(), false);
            }

            // For tab 0, after 500 ms an uninstall-tip check is queued behind AppManager's pending
            // popups. When it is the only item in the queue and this activity is on top, it is
            // started at once; otherwise it is left in the queue.
            if (index == 0) {
                postDelayed(new Runnable() {
                    public void run() {
                        Logger.log("== onTabSelected before："
                                + AppManager.getInstance(MainActivity.this)
                                        .getPendingCount());
                        AppManager.getInstance(MainActivity.this).enqueueTask(
                                new Runnable() {
                                    public void run() {
                                        checkUninstallTip(index);
                                    }
                                });
                        Logger.log("== onTabSelected after："
                                + AppManager.getInstance(MainActivity.this)
                                        .getPendingCount());
                        if (AppManager.getInstance(MainActivity.this)
                                .getPendingCount() == 1
                                && MarketBaseActivity.getTopActivity() instanceof MainActivity) {
                            AppManager.getInstance(MainActivity.this)
                                    .showNextPending();
                        }
                    }
                }, 500);
            } else if (index == 4) {
                // Tab 4 records the value 11 under MANAGE_LIST_5410 and reports the visit to
                // OperationTracker.
                MemoryCache.getInstance(this).putInt("MANAGE_LIST_5410", 11);
                OperationTracker.trackMainFunction(this, 3);

            }
        }
    }

    /**
     * lastUninstallTipTime is an in-memory copy that is refreshed from preferences, and
     * uninstallTipInterval is read again from preferences on each check.
     */
    private long lastUninstallTipTime, uninstallTipInterval;

    /**
     * Shows the tip only when all of these hold: now is within the interval after the stored base
     * time; more than the interval has passed since the last tip, by both the in-memory and the
     * stored time; at least one downloaded item exists; and the joined download ids differ from
     * those saved at the last tip. For example, with an interval of 86,400,000 ms, a base time one
     * hour ago and a last tip two days ago, the check reaches the download list.
     */
    private void checkUninstallTip(int currentTab) {
        if (currentTab == 0) {
            final Long currTime = System.currentTimeMillis();
            uninstallTipInterval = AppPreferenceStore.getInstance(this).getUninstallTipInterval();
            if (currTime
                    - AppPreferenceStore.getInstance(this).getUninstallTipBaseTime() < uninstallTipInterval
                    && currTime - lastUninstallTipTime > uninstallTipInterval) {
                lastUninstallTipTime = AppPreferenceStore.getInstance(this)
                        .getUninstallTipTime();
                if (currTime - lastUninstallTipTime > uninstallTipInterval) {
                    List<DownloadInfo> infos = AppDownloadManager.getInstance(this)
                            .getDownloadedList(true);
                    if (infos.size() > 0) {
                        // Ids are appended with no separator, so downloads 12 and 345 produce
                        // "12345", which is compared with the saved string.
                        StringBuffer apkStrings = new StringBuffer();
                        for (int i = 0; i < infos.size(); i++) {
                            apkStrings.append(infos.get(i).getId());
                        }
                        final String ids = apkStrings.toString();
                        if (!AppPreferenceStore.getInstance(this).getUninstallTipIds()
                                .equals(ids)) {
                            // The tip, its time and the id string are applied together in a posted
                            // runnable. The view is therefore created on the UI thread, and the
                            // saved state matches what was shown.
                            post(new Runnable() {
                                public void run() {
                                    showUninstallTip();
                                    lastUninstallTipTime = currTime;
                                    AppPreferenceStore
                                            .getInstance(MainActivity.this)
                                            .setUninstallTipTime(currTime.longValue());
                                    Logger.log("== setMarketUnInstallTipTime currTime:"
                                            + String.valueOf(currTime));
                                    AppPreferenceStore
                                            .getInstance(MainActivity.this)
                                            .setUninstallTipIds(ids);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing a visible tip also lets AppManager show its next pending popup, which is how the
     * queue used by onTabSelected moves on. The shown flag is cleared even when no tip existed.
     */
    public void dismissUninstallTip() {
        if (uninstallTipView != null) {
            rootLayout.removeView(uninstallTipView);
            uninstallTipView = null;
            AppManager.getInstance(this).showNextPending();
        }
        uninstallTipShown = false;
    }

    public boolean hasUninstallTip() {
        return uninstallTipView != null;
    }

    /**
     * Replaces any previous tip with a right-aligned label. Its top margin is the action bar
     * height minus a bottom-margin dimension, plus the status bar height in translucent mode, so
     * it sits over the lower edge of the bar. It records NO_INSTALL_TIP as 1 and removes itself
     * after 3000 ms.
     */
    public void showUninstallTip() {
        Logger.log("==  createUnInstallTipView createUnInstallTipView");
        rootLayout.removeView(uninstallTipView);
        uninstallTipView = new TextView(this);
        uninstallTipView.setText(getResString(R.string.toast_app_uninstall));
        uninstallTipView.setTextColor(Color.WHITE);
        uninstallTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelSize(R.dimen.action_item_text_size));
        uninstallTipView.setBackgroundResource(R.drawable.bg_home_unistall_tip);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getDimensionPixelOffset(R.dimen.action_bar_height)
                - getDimensionPixelOffset(R.dimen.action_tip_unistall_margin_bottom);
        if (isTranslucentMode()) {
            params.topMargin += getStatusBarHeight();
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(uninstallTipView, params);
        uninstallTipShown = true;

        MemoryCache.getInstance(this).putInt("NO_INSTALL_TIP", 1);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissUninstallTip();

            }
        }, 3000);
    }

    /**
     * Removes the bar if it is present; calling it again after removal does nothing.
     */
    public void dismissAutoInstallTip() {
        if (autoInstallTipView != null) {
            rootLayout.removeView(autoInstallTipView);
            autoInstallTipView = null;
        }
    }

    /**
     * Builds a 34 dp bar just above the navigation bar. It holds a 36 dp close button, a
     * single-line message that takes the remaining width and is ellipsized at the end, and a 60 dp
     * open button. Showing the bar turns the local auto-install switch preference off, and the bar
     * removes itself after 5000 ms.
     */
    public void showAutoInstallTip() {
        Logger.log("==  createMarketAutoInstallTipView createMarketAutoInstallTipView");
        rootLayout.removeView(autoInstallTipView);

        AppPreferenceStore.getInstance(getApplicationContext())
                .setAutoInstallLocalSwitch(false);

        autoInstallTipView = new LinearLayout(this);
        autoInstallTipView.setBackgroundColor(0xFFFD6826);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.anzhi_auto_install_bottom_close);
        imageView.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.anzhi_auto_install_bottom_bg));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                dipToPx(36.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        autoInstallTipView.addView(imageView, closeParams);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissAutoInstallTip();
            }
        });

        TextView textView = new TextView(this);
        textView.setText(getResString(R.string.auto_install_service_closed));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelSize(R.dimen.text_size_16_pt));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.weight = 1;
        autoInstallTipView.addView(textView, textParams);

        TextView textViewOpen = new TextView(this);
        textViewOpen.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.anzhi_auto_install_bottom_bg));
        textViewOpen.setGravity(Gravity.CENTER);
        textViewOpen.setText(getResString(R.string.auto_install_to_open));
        textViewOpen.setTextColor(Color.WHITE);
        textViewOpen.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelSize(R.dimen.text_size_16_pt));
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(dipToPx(60.0F),
                ViewGroup.LayoutParams.MATCH_PARENT);
        openParams.gravity = Gravity.CENTER_VERTICAL;
        autoInstallTipView.addView(textViewOpen, openParams);

        textViewOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The open button sends the user to accessibility settings, shows the auto-install
                // bar, hides this tip and suspends AppManager popups; onResume lifts the
                // suspension when the user comes back.
                openAccessibilitySettings();

                showAutoInstallBar();

                dismissAutoInstallTip();
                AppManager.getInstance(getApplicationContext())
                        .suspendPopups();
            }

        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(34.0F));
        params.addRule(RelativeLayout.ABOVE, R.id.navi_bar);
        rootLayout.addView(autoInstallTipView, params);

        postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissAutoInstallTip();
            }

        }, 5000);

    }

    /**
     * Set by handleIntent from EXTRA_TO_EBOOK. checkBookshelfShortcut reads it to decide whether
     * to show its toast.
     */
    private boolean fromEbook = false;

    /**
     * Every intent first becomes the activity's current intent, and intents relaunched from
     * history are otherwise ignored. An EXTRA_FORCE_SWITCH intent chooses a tab and page, and may
     * trigger update, download or install work. Without it, an EXTRA_CHILD_INTENT is simply
     * started. Push handling runs last for every intent that was not launched from history, with
     * tipRemind set only after a notification download.
     */
    public void handleIntent(Intent intent) {
        boolean tipRemind = false;
        setIntent(intent);

        // Any exception while reading the extra leaves fromEbook false.
        try {
            fromEbook = intent
                    .getBooleanExtra(
                            "EXTRA_TO_EBOOK",
                            false);
        } catch (Exception e) {
            fromEbook = false;
        }
        Logger.e("intentFromEbook = " + fromEbook);

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Logger.d("Ignore History Launch");
        } else {
            if (intent.getBooleanExtra("EXTRA_CLOSE_MENU", false)) {
                logState(false);
            }
            Intent i = intent
                    .getParcelableExtra("EXTRA_CHILD_INTENT");
            if (intent.getBooleanExtra("EXTRA_FORCE_SWITCH", false)) {
                dismissDialogOnUiThread();
                // The launch info is stored for getCooperation, and its type chooses the default
                // tab and page through getLaunchPage. With no launch info, the defaults are tab 1,
                // page 16. Extras override both: a TAB_INDEX of -1 means tab 0, page 0, and a
                // PAGE_INDEX of -1 means page 0. For example, type 4325376 gives tab 2, page 3. An
                // unknown type gives -2 and -2, so unless TAB_INDEX is supplied, nothing below is
                // opened.
                LaunchBaseInfo launchInfo = intent
                        .getParcelableExtra("EXTRA_LAUNCH_INFO");
                if (launchInfo != null) {
                    addLaunchInfo(launchInfo);
                }

                // a launch info opens the tab and page its type names
                int[] launchPage = launchInfo != null ? getLaunchPage(launchInfo.getType()) : new int[] { 1, 16 };
                int tab = intent.getIntExtra("TAB_INDEX", launchPage[0]);
                int invoker = 0;

                if (tab == -1) {
                    tab = 0;
                    invoker = 0;
                } else {
                    invoker = intent
                            .getIntExtra(
                                    "PAGE_INDEX",
                                    launchPage[1]);

                    if (invoker == -1) {
                        invoker = 0;
                    }

                    if (intent
                            .getBooleanExtra(
                                    "EXTRA_CHANGE_TAB_INDEX",
                                    false)) {
                        // tab 3 is the recommend channel only while it is open; else the start tab
                        if (tab == 0) {
                            invoker = 0;
                        } else if (tab == 3 && !AppPreferenceStore.getInstance(this).isRecommendChannelOpen()) {
                            tab = 0;
                        }
                    }
                }

                // Only tabs 0 to 4 are opened. openPage starts the child intent, if any, after the
                // page is chosen, and the broadcast closes system dialogs such as the notification
                // shade.
                if (tab >= 0 && tab <= 4) {
                    openPage(tab, invoker, i, false, false, false);

                    sendBroadcast(new Intent(
                            Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                    if (intent.getBooleanExtra(
                            "EXTRA_UPDATE_ALL_INTENT",
                            false)) {
                        AppManager.getInstance(this).updateAllApps(
                                this,
                                OpPathLabels.getPath()
                                        + ",196612");
                    }

                    // A download notification either installs a package already downloaded (state
                    // 5 with its APK present) or starts the download again. It also sets tipRemind
                    // for the push handler.
                    if (intent
                            .getBooleanExtra("EXTRA_IS_NOTIFYCATION_DOWNLOAD",
                                    false)) {
                        AppInfo info = intent
                                .getParcelableExtra("EXTRA_DOWNLOAD_INFO");
                        DownloadInfo dInfo = AppDownloadManager
                                .getInstance(this).queryByPackage(
                                        info.getPackageName());
                        if (dInfo != null
                                && dInfo.getState() == 5
                                && dInfo.isApkExists()) {
                            AppDownloadManager.getInstance(this).installTask(
                                    dInfo.getId(), true, false);
                        } else {
                            AppDownloadManager.getInstance(this).downloadApp(this, info);
                        }

                        tipRemind = true;
                    }

                    // In a background task, collects the ids of every visible update whose
                    // download has state 5 and an existing APK, and installs them as one
                    // selection. An empty list is still passed on.
                    if (intent
                            .getBooleanExtra("EXTRA_IS_NOTIFICATION_INSTALL",
                                    false)) {
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<AppUpdateInfo> infos = AppManager.getInstance(MainActivity.this).getVisibleUpdates();
                                if (infos != null) {
                                    List<Long> apkIds = new ArrayList<Long>();
                                    for (int i = 0; i < infos.size(); i++) {
                                        AppUpdateInfo appUpdateInfo = infos
                                                .get(i);
                                        DownloadInfo dInfo = AppDownloadManager
                                                .getInstance(MainActivity.this)
                                                .queryByPackage(
                                                        appUpdateInfo
                                                                .getPackageName());
                                        if (dInfo != null && dInfo.getState() == 5
                                                && dInfo.isApkExists()) {
                                            apkIds.add(Long.valueOf(dInfo.getId()));
                                        }
                                    }
                                    AppDownloadManager
                                            .getInstance(MainActivity.this)
                                            .installSelected(
                                                    MainActivity.this,
                                                    apkIds, true);
                                }
                            }
                        });

                    }

                    // Installs the first download in state 5 whose package is this app's own
                    // package, then stops looking.
                    if (intent
                            .getBooleanExtra("EXTRA_IS_NOTIFICATION_INSTALL_MARKET",
                                    false)) {
                        List<DownloadInfo> infos = AppDownloadManager.getInstance(this)
                                .getAllDownloads();
                        if (infos != null) {
                            for (DownloadInfo downloadInfo : infos) {
                                if (downloadInfo.getApkPackageName().equals(getPackageName())
                                        && downloadInfo.getState() == 5) {
                                    AppDownloadManager.getInstance(this).installTask(
                                            downloadInfo.getId(), true, false);
                                    break;
                                }
                            }
                        }

                    }

                }

                // A receipt is reported only for the message "-1". Its path is the current
                // operation path plus ",196612" when the target was tab 4, page 1, and empty
                // otherwise.
                String message = intent
                        .getStringExtra("EXTRA_ANALYSIS_INFO");
                if (message != null) {
                    if ("-1".equals(message)) {
                        String path = "";
                        if (tab == 4
                                && invoker == 1) {
                            path = OpPathLabels.getPath()
                                    + ",196612";
                        }
                        PushManager2.getInstance(this).reportReceipt("-1",
                                path);
                    }
                }
            } else if (i != null) {
                // Without a force switch, a child intent is started directly after the splash is
                // dismissed and system dialogs are closed. ID_CLICK_UPDATE also reports a receipt
                // whose path is the operation path plus ",196612".
                dismissDialogOnUiThread();
                Logger.log("=======================================================================");
                if (intent.getBooleanExtra("ID_CLICK_UPDATE", false)) {
                    String path = OpPathLabels.getPath() + ",196612";
                    PushManager2.getInstance(this).reportReceipt("-1",
                            path);
                }
                sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                startActivity(i);
            }

            // Runs for every intent not launched from history, whichever branch above ran.
            PushManager2.getInstance(this).handlePushIntent(
                    intent, tipRemind);

        }

    }

    /**
     * Installs the app shortcut when preferences ask for it and none titled app_name exists. It
     * also removes the separate game shortcut, when present, by broadcasting UNINSTALL_SHORTCUT
     * with that shortcut's name and a MAIN intent for ShortCutActivity.
     */
    public void checkShortcut() {
        boolean hasInstallShortcut = application
                .hasShortcut(R.string.app_name);
        Logger.log("====== hasInstallShortcut " + hasInstallShortcut);
        if (AppPreferenceStore.getInstance(this).shouldInstallShortcut()
                && !hasInstallShortcut) {
            MarketApplication.getInstance().installShortcut();
        }

        boolean hasGameShortCut = application
                .hasShortcut(R.string.anzhi_game);
        if (hasGameShortCut) {
            Intent intent = new Intent(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");
            intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.anzhi_game));
            Intent p;
            p = new Intent(this, ShortCutActivity.class);
            p.setAction("android.intent.action.MAIN");
            intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_INTENT, p);
            sendBroadcast(intent);
        }
    }

    /**
     * Indexes outside 0 to 4 return null without touching the navigation bar. Otherwise the bar is
     * moved first, then switchTab runs the page callbacks and returns the new page.
     */
    public TabPageListener selectTab(int index) {
        TabPageListener currentPage = null;
        if (index >= 0 && index < 5) {
            naviBar.setCurrentTab(index, false);
            currentPage = switchTab(index);
        }
        return currentPage;
    }

    /**
     * On a change, the old page gets onPageSelected and then onPageScrolled, currentTab is
     * updated, the onPageLoaded hook runs, and the new page gets onPageHidden. Re-selecting the
     * same tab only calls onPageScrolled on it.
     */
    private TabPageListener switchTab(int index) {
        if (index != currentTab) {
            if (currentTab != -1) {
                pages[currentTab].onPageSelected();

                pages[currentTab].onPageScrolled();
            }
            currentTab = index;

            onPageLoaded(false);

            if (pages[currentTab] != null) {
                pages[currentTab].onPageHidden();
            }
        } else {
            pages[currentTab].onPageScrolled();
        }
        return pages[currentTab];
    }

    /**
     * Same as showPageInit with copy set to false.
     */
    public void showPage(final int tabIndex, final int pageIndex,
            final boolean forceSwitch) {
        showPageInit(tabIndex, pageIndex, forceSwitch, false);
    }

    /**
     * Callable from any thread; off the UI thread, opening the page is posted.
     */
    public void showPageInit(final int tabIndex, final int pageIndex,
            final boolean forceSwitch, final boolean copy) {
        if (Process.myTid() == getUiThreadId()) {
            openPage(tabIndex, pageIndex, null, false, forceSwitch, copy);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    openPage(tabIndex, pageIndex, null, false,
                            forceSwitch, copy);
                }
            });
        }
    }

    /**
     * Selects the tab, then the inner page by page type. With needSwipeCheck set, the page is cast
     * to CooperateStats without a check, so it must be one. Otherwise FeaturedTabPage and
     * PrizeListPagerView get their own selection calls with forceSwitch and copy, and other pages
     * get selectTab. An invalid tab skips page selection but still starts the intent.
     */
    public void openPage(int tabIndex, int page, Intent intent,
            boolean forceSwitch, boolean copy, boolean needSwipeCheck) {

        final TabPageListener p = selectTab(tabIndex);

        if (p != null) {
            if (needSwipeCheck) {
                ((CooperateStats) p).selectTabById(page, forceSwitch, copy);
            } else {
                if (p instanceof FeaturedTabPage) {
                    ((FeaturedTabPage) p).selectTabById(page, forceSwitch, copy);
                } else if (p instanceof PrizeListPagerView) {
                    ((PrizeListPagerView) p).selectItem(page,
                            forceSwitch, copy);
                } else {
                    p.selectTab(page, forceSwitch);
                }
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    public View getNaviBarView() {
        return naviBar;
    }

    public int getCurrentTabIndex() {
        return currentTab;
    }

    /**
     * Null when no tab has been chosen yet or the index is out of range.
     */
    public TabPageListener getCurrentPage() {
        if (pages != null && currentTab >= 0 && currentTab < pages.length) {
            return pages[currentTab];
        } else {
            return null;
        }
    }

    /**
     * Returns -1 before any tab is chosen; onSaveInstanceState stores this value.
     */
    public int getCurrentPageSelection() {
        return currentTab >= 0 && currentTab < pages.length ? pages[currentTab]
                .getSelection() : -1;
    }

    /**
     * Returns the base class's cooperation value only when the current tab and page equal the
     * target of some pending launch info, and null otherwise. For example, a pending info of type
     * 4259840 maps to tab 2, page 0: on tab 2, page 0 the base value is returned, and on tab 2,
     * page 1 the result is null.
     */
    @Override
    public String getCooperation() {
        int currentTab = getCurrentTabIndex();
        int pageIndex = getCurrentPageSelection();

        if (pendingLaunchInfos != null && pendingLaunchInfos.size() > 0) {
            for (int i = 0; i < pendingLaunchInfos.size(); i++) {
                LaunchBaseInfo info = pendingLaunchInfos.get(i);
                Logger.e("mLaunchInfo.getFlag() " + info.getType()
                        + " currentTab " + currentTab);
                int[] page = getLaunchPage(info.getType());
                if (currentTab == page[0] && pageIndex == page[1]) {
                    return super.getCooperation();
                }
            }
        }
        return null;
    }

    /** The tab and the page that a launch info of this type opens, -2 for none. */
    private static int[] getLaunchPage(int type) {
        int invoker = -2, tab = -2;
        // maps the launch flag to the tab and page it opens
        switch (type) {
            case 1114112:
                invoker = 0;
                tab = 0;
                break;
            case 1245184:
                invoker = 2;
                tab = 0;
                break;
            case 2031616:
                invoker = 1;
                tab = 0;
                break;
            case 4259840:
                invoker = 0;
                tab = 2;
                break;
            case 4325376:
                invoker = 3;
                tab = 2;
                break;
            case 4915200:
                invoker = 2;
                tab = 2;
                break;
            case 4980736:
                invoker = 1;
                tab = 2;
                break;
            case 42008576:
                invoker = 0;
                tab = 3;
                break;
            case 42074112:
                invoker = 1;
                tab = 3;
                break;
            case 42139648:
                invoker = 2;
                tab = 3;
                break;
            case 56426496:
                invoker = 0;
                tab = 1;
                break;
        }
        // Index 0 is the tab and index 1 the page, the order in which handleIntent and
        // getCooperation read them.
        return new int[] { tab, invoker };
    }

    @Override
    public boolean isContentAtTop() {
        return false;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean handled = false;

        for (TabPageListener page : pages) {
            handled |= page.onKeyUp(keyCode, event);
        }

        if (!handled) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (currentTab != -1) {
                    pages[currentTab].onPageReselected();
                }
                handled = true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && handleBackInTabs()) {
                handled = true;
            } else {
                handled = super.onKeyUp(keyCode, event);
            }
        }

        return handled;
    }

    /**
     * Only BaseChannelView pages can go back. DynamicPageManager reports whether it went back in
     * the page's web content.
     */
    public boolean handleBackInTabs() {
        boolean handled = false;

        TabPageListener p = getCurrentPage();

        if (p != null && p instanceof BaseChannelView) {
            handled = DynamicPageManager.getInstance(this).goBackInWeb((BaseChannelView) p);
        }

        return handled;
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {

        try {
            super.onRestoreInstanceState(b);
            showPageInit(b.getInt("TAB_INDEX", 0),
                    b.getInt("PAGE_INDEX", 0), true, true);
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        outState.putInt("TAB_INDEX", getCurrentTabIndex());
        outState.putInt("PAGE_INDEX", getCurrentPageSelection());
    }

    /**
     * Only writes a log line; the argument is not used.
     */
    public void logState(boolean uninstall) {
        Logger.e("==");
    }

    /**
     * Assumes slot 0 holds the FeaturedTabPage built in buildRootLayout.
     */
    public FeaturedTabPage getFirstPage() {
        return (FeaturedTabPage) pages[0];
    }

    public TabPageListener[] getPages() {
        return pages;
    }

    /**
     * Null when the recommend channel occupies slot 3.
     */
    public DiscoverTabPage getManagePage() {
        TabPageListener discoverPage = pages[3];
        return discoverPage instanceof DiscoverTabPage ? (DiscoverTabPage) discoverPage
                : null;
    }

    @Override
    protected boolean exitOnBack() {
        boolean handled = true;
        if (!isDialogDismissed()) {
            dismissDialogOnUiThread();
        } else {
            try {
                if (!isFinishing()) {
                    long interval = System.currentTimeMillis() - lastBackPressTime;
                    if (interval > 3000) {
                        showToast(getString(R.string.toast_confirm_exit), Toast.LENGTH_SHORT);
                        lastBackPressTime = System.currentTimeMillis();
                        BackAdManager.getInstance().onBackMotion(lastBackPressTime, this);
                        return handled;
                    }
                    if (interval > 0 && interval < 3000) {
                        exitApp();
                        return handled;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = super.exitOnBack();
        }
        return handled;
    }

    @Override
    public void onStatus(int updatableCount, int informingCount, String message, boolean manual) {
        Logger.log(">>>> MainActivity onAppUpdateChecked updatableCount:" + updatableCount
                + " informingCount:" + informingCount);
        updateManageBubble(AppManager.getInstance(this).countUpdates());
    }

    /**
     * The bubble is changed on the UI thread through post, so background callers such as
     * NaviAdapter's task can call this. A positive count is shown as a number, and zero hides the
     * bubble. The count also goes to the ManageTabGroup in slot 4, but only once the bubble
     * exists.
     */
    private void updateManageBubble(final int count) {
        Logger.log(">>>> MainActivity onNonInstalledUpdateCountChanged count:" + count);
        post(new Runnable() {
            @Override
            public void run() {
                if (manageBubble == null) {
                    Logger.e("== mManageBubble mManageBubble = " + String.valueOf(manageBubble));
                } else {
                    if (count > 0) {
                        manageBubble.setBubbleVisible(true);
                        manageBubble.setBubbleText(String.valueOf(count));
                    } else {
                        manageBubble.setBubbleVisible(false);
                    }
                    ((ManageTabGroup) pages[4]).setUpdateCount(count);
                }
            }
        });
    }

    @Override
    public void onStatusCode(int informingCount) {
        Logger.log(">>>> MainActivity onInformingUpdateCountChanged informingCount:" + informingCount);
        updateManageBubble(AppManager.getInstance(this).countUpdates());
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean replaced) {
        updateManageBubble(AppManager.getInstance(this).countUpdates());
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replaced) {
        updateManageBubble(AppManager.getInstance(this).countUpdates());
    }

    /**
     * Called from the background task in buildRootLayout. A non-forced pick keeps a keyword that
     * is already shown.
     */
    private void loadSearchKeywords() {
        synchronized (keywordLock) {
            searchKeywords = KeywordCache.getInstance(getApplicationContext()).getKeywords();
            pickKeyword(false);
        }
    }

    @Override
    public void onKeywordsChanged(String key, List<HotKeyword> keywords) {
        if ("DEFAULT_KEYWORDS".equals(key)) {
            synchronized (keywordLock) {
                searchKeywords = KeywordCache.getInstance(getApplicationContext()).getKeywords();
                pickKeyword(false);
            }
        }
    }

    @Override
    public void onKeywordsReset() {
        keywordIndex = -1;
    }

    /**
     * Removing the callback first keeps at most one rotation queued, since both onResume and the
     * rotation runnable call this. The delay comes from preferences.
     */
    private void startKeywordRotation() {
        stopKeywordRotation();
        postDelayed(keywordRotation, AppPreferenceStore.getInstance(this).getKeywordSwitchInterval());
    }

    private void stopKeywordRotation() {
        removeCallbacks(keywordRotation);
    }

    /**
     * Callers hold keywordLock. An empty list clears the keyword, and a single keyword is used as
     * it is. With several keywords, a non-forced call keeps a non-blank current keyword. Otherwise
     * the index advances cyclically and up to 10 positions are tried for a non-null keyword
     * different from the current one. For example, with [a, b, c], index 1 and b current, the
     * index moves to 2 and c is shown. If no candidate qualifies within 10 tries, or any exception
     * occurs, the keyword stays as it was.
     */
    private void pickKeyword(boolean force) {
        int size = searchKeywords.size();
        if (size <= 0) {
            currentKeyword = null;
            applySearchKeyword();
        } else if (size == 1) {
            currentKeyword = searchKeywords.get(0);
            applySearchKeyword();
        } else if (currentKeyword == null
                || StringUtils2.isEmpty(currentKeyword.getKeyword()) || force) {
            new Random();
            synchronized (keywordIndexLock) {
                keywordIndex++;
                if (searchKeywords != null && keywordIndex >= searchKeywords.size()) {
                    keywordIndex = 0;
                }
                for (int attempts = 0; attempts < 10; attempts++) {
                    try {
                        HotKeyword keyword = searchKeywords.get(keywordIndex);
                        if (keyword != null && !keyword.equals(currentKeyword)) {
                            currentKeyword = keyword;
                            applySearchKeyword();
                            return;
                        }
                        keywordIndex = (keywordIndex + 1) % searchKeywords.size();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread via post and reads currentKeyword when the runnable runs, not when it
     * was posted. Only a real keyword is recorded as displayed; without one, the trimmed app name
     * is shown.
     */
    private void applySearchKeyword() {
        post(new Runnable() {
            @Override
            public void run() {
                if (actionBar != null) {
                    if (currentKeyword != null
                            && !StringUtils2.isEmpty(currentKeyword.getKeyword())) {
                        ((AvatarActionBar) actionBar).setSearchKeywords(currentKeyword);
                        AdAnalyticsManager.getInstance().recordDisplayed(currentKeyword);
                    } else {
                        ((AvatarActionBar) actionBar)
                                .setSearchKeywords(getResString(R.string.app_name).trim());
                    }
                }
            }
        });
    }

    @Override
    public void onCurrentTabClick(int index) {
        TabPageListener page = getCurrentPage();
        if (page != null) {
            page.refreshPage(page.getSelection());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Both dialog entry points end in the two-argument version, which lets the splash view
        // create dialogs while it is present.
        return onCreateDialog(id, null);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Logger.e("id == " + id);
        return dialogView != null ? dialogView.createDialog(id, args) : super.onCreateDialog(id, args);
    }

    @Override
    protected boolean openSearch() {
        AdAnalyticsManager.getInstance()
                .recordClicked(currentKeyword);
        Intent intent = new Intent();
        intent.setClass(this, SearchActivityFromMain.class);
        intent.putExtra("SEARCH_KEYWORDS",
                currentKeyword == null ? "" : currentKeyword.getKeyword());
        intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean isFullscreenPage() {
        return true;
    }

    /**
     * Opens the page named by the market's channel info, taken either from the
     * comment of the installed package or from downloaded "Anzhi_" packages in
     * the given directories. Runs only once.
     */
    public void handleFastDownload(String scanDirs) {
        // The handled flag is set before anything is parsed, so even an unreadable comment or an
        // empty scan uses up the single attempt.
        AppPreferenceStore store = AppPreferenceStore.getInstance(this);
        if (store.isFastDownloadHandled()) {
            return;
        }
        store.setFastDownloadHandled();
        String appId = null;
        String mapId = null;
        String code = null;
        String webId = null;
        String cooperationId = null;
        String actionSid = null;
        String channelParam = null;
        String actionId = null;
        // When no type part exists, the default of 2 later sets the auto-download extra, since 2 &
        // 2 is non-zero.
        String type = "2";
        // The channel string comes from one of two sources: the comment of this app's own package
        // file when BuildOption.READ_ZIP_COMMENT is set, and otherwise package files found on
        // storage.
        if (BuildOption.READ_ZIP_COMMENT) {
            Logger.e("FastDownoladZipComment--");
            CommentZipFile zipFile = null;
            try {
                Logger.e(getPackageResourcePath());
                zipFile = new CommentZipFile(getPackageResourcePath());
                String comment = zipFile.getComment();
                Logger.e(comment + "----------- zip comment");
                // Only the first line of the comment is used.
                if (comment != null && comment.contains("\n")) {
                    comment = comment.split("\n")[0];
                }
                if (StringUtils2.isEmpty(comment)) {
                    return;
                }
                // format: Anzhi_<appId>_<value>_<type>[_<extra>]
                String[] parts = comment.split("_");
                if (parts != null && parts.length >= 3 && "Anzhi".equals(parts[0])) {
                    appId = parts[1];
                    if (parts.length >= 4) {
                        type = parts[3];
                        // When the type part contains any non-digit, only its first character is
                        // kept; for example "3x" becomes "3".
                        Matcher matcher = Pattern.compile("\\D").matcher(type);
                        if (matcher.find()) {
                            type = type.substring(0, matcher.group().length());
                        }
                        // The type decides what parts[2] means: for 3 an action id, with an
                        // optional code in parts[4]; for 4 a map id; for 5 a share code; for 6 a
                        // web id; for 7 a cooperation id; and for 8 an action id, with an sid in
                        // parts[4]. Unlike the file scan below, this path reads no channel
                        // parameter for type 7.
                        if (type.equals("3")) {
                            actionId = parts[2];
                            if (parts.length >= 5) {
                                code = parts[4];
                            }
                        } else if (type.equals("4")) {
                            mapId = parts[2];
                        } else if (type.equals("5")) {
                            code = parts[2];
                        } else if (type.equals("6")) {
                            webId = parts[2];
                        } else if (type.equals("7")) {
                            cooperationId = parts[2];
                        } else if (type.equals("8")) {
                            actionId = parts[2];
                            if (parts.length >= 5) {
                                actionSid = parts[4];
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Logger.e("FastDownoladScanApk--");
            Logger.e("" + scanDirs);
            // scanDirs is a comma-separated list of paths that are appended to every storage root.
            // When it is empty, the stored list is used; when that is empty too, the method
            // returns.
            if (StringUtils2.isEmpty(scanDirs)) {
                scanDirs = store.getFastDownloadDirs();
                Logger.e(scanDirs);
                if (StringUtils2.isEmpty(scanDirs)) {
                    return;
                }
            } else {
                store.setFastDownloadHandled();
            }
            String[] dirs = scanDirs.split(",");
            long lastModified = -1L;
            for (int i = 0; i < dirs.length; i++) {
                // Storage roots are requested again for each directory, and null roots are
                // skipped.
                String[] roots = AzplayStorage.getStoragePaths(getSystemService(Context.STORAGE_SERVICE));
                for (int j = 0; j < roots.length; j++) {
                    if (roots[j] != null) {
                        File dir = new File(roots[j] + dirs[i]);
                        if (dir.exists()) {
                            // Only files ending in .apk whose names start with the expected prefix
                            // are considered.
                            File[] files = dir.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File file) {
                                    return file.getAbsolutePath().endsWith(".apk")
                                            && file.getName().startsWith("Anzhi_");
                                }
                            });
                            if (files != null) {
                                for (int k = 0; k < files.length; k++) {
                                    String signature = null;
                                    try {
                                        signature = DeviceUtils.getApkSignature(files[k].getAbsolutePath());
                                    } catch (Exception e) {
                                        Logger.logThrowable(e);
                                    }
                                    // only packages with the expected signature are used
                                    if ("218151532,-1185945285".equals(signature)) {
                                        // The name without ".apk", split on "_", follows the same
                                        // layout as the comment. For example, <prefix>_12_34_6.apk
                                        // gives appId 12, web id 34 and type 6. Type 7 here also
                                        // reads a channel parameter from parts[4].
                                        String[] parts = files[k].getName().replace(".apk", "").split("_");
                                        if (parts != null && parts.length >= 3 && "Anzhi".equals(parts[0])) {
                                            // the newest package decides
                                            if (files[k].lastModified() > lastModified) {
                                                lastModified = files[k].lastModified();
                                                appId = parts[1];
                                                if (parts.length >= 4) {
                                                    type = parts[3];
                                                    Matcher matcher = Pattern.compile("\\D").matcher(type);
                                                    if (matcher.find()) {
                                                        type = type.substring(0, matcher.group().length());
                                                    }
                                                    if (type.equals("3")) {
                                                        actionId = parts[2];
                                                        if (parts.length >= 5) {
                                                            code = parts[4];
                                                        }
                                                    } else if (type.equals("4")) {
                                                        mapId = parts[2];
                                                    } else if (type.equals("5")) {
                                                        code = parts[2];
                                                    } else if (type.equals("6")) {
                                                        webId = parts[2];
                                                    } else if (type.equals("7")) {
                                                        cooperationId = parts[2];
                                                        if (parts.length >= 5) {
                                                            channelParam = parts[4];
                                                        }
                                                    } else if (type.equals("8")) {
                                                        actionId = parts[2];
                                                        if (parts.length >= 5) {
                                                            actionSid = parts[4];
                                                        }
                                                    }
                                                }
                                            }
                                            // Each well-formed file with the expected signature is
                                            // deleted after it is read, whether or not it was the
                                            // newest, so a scan uses the files up.
                                            boolean delete = files[k].delete();
                                            Logger.e(new StringBuilder().append(delete).append(" delete").toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // appId is checked first, so a numeric appId opens the details page even when the type
        // names another target. The other targets are reached only when appId is empty or not
        // numeric. [0-9]* also matches an empty string, which is why emptiness is tested
        // separately.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (!StringUtils2.isEmpty(appId) && pattern.matcher(appId).matches()) {
            AppInfo info = new AppInfo();
            info.setId(Long.parseLong(appId));
            Intent intent = new Intent(this, AppDetailsActivity.class);
            intent.putExtra("EXTRA_DATA", info);
            // Here the type acts as a bit set: bit 1 asks for the share dialog and bit 2 for auto
            // download. So 3 sets both, while 2 and 6 set only auto download.
            if (pattern.matcher(type).matches()) {
                int flags = Integer.parseInt(type);
                if ((flags & 1) > 0) {
                    intent.putExtra("EXTRA_OPEN_SHARE_DIALOG", 1);
                }
                if ((flags & 2) > 0) {
                    intent.putExtra("EXTRA_AUTODOWN", 1);
                }
            }
            intent.putExtra("EXTRA_PRE_OPTPATH", 131096);
            intent.putExtra("EXTRA_DATA_TYPE", 3);
            startActivity(intent);
            // Each branch that opens a page dismisses the splash after starting it.
            dismissDialogOnUiThread();
        } else if (!StringUtils2.isEmpty(actionId) && pattern.matcher(actionId).matches()
                && !StringUtils2.isEmpty(type)
                && pattern.matcher(type).matches() && Integer.parseInt(type) == 3) {
            Intent intent = new Intent(this, ActionWebPageActivity.class);
            intent.putExtra("ACTION_ID", Long.parseLong(actionId));
            intent.putExtra("EXTRA_SHARED_ACTION", true);
            intent.putExtra("EXTRA_BACK2PARENT", true);
            if (!StringUtils2.isEmpty(code) && code.equals("7")) {
                intent.putExtra("EXTRA_FROM", 7);
            }
            intent.putExtra("EXTRA_PRE_OPTPATH", 131096);
            startActivity(intent);
            dismissDialogOnUiThread();
        } else if (!StringUtils2.isEmpty(mapId) && type.equals("4")) {
            // The map-id page is built inside a posted runnable, so it starts on the UI thread.
            final String mapIdValue = mapId;
            post(new Runnable() {
                @Override
                public void run() {
                    AppInfo info = new AppInfo();
                    info.setType(1);
                    Intent intent = new Intent(MainActivity.this, AppDetailsActivity.class);
                    intent.putExtra("EXTRA_AUTODOWN", 1);
                    intent.putExtra("EXTRA_DATA_TYPE", 7);
                    intent.putExtra("EXTRA_MAP_ID", mapIdValue);
                    intent.putExtra("EXTRA_DATA", info);
                    intent.putExtra("EXTRA_PRE_OPTPATH", 131096);
                    startActivity(intent);
                    dismissDialogOnUiThread();
                }
            });
        } else if (!StringUtils2.isEmpty(code) && type.equals("5")) {
            // Type 5 only stores the share code; no page opens and the splash stays.
            store.saveShareCode(code);
        } else if (!StringUtils2.isEmpty(webId) && type.equals("6")) {
            Intent intent = new Intent(this, WebPageActivity.class);
            intent.putExtra("EXTRA_SHARED_WEB_ID", Long.parseLong(webId));
            intent.putExtra("EXTRA_PRE_OPTPATH", 131096);
            startActivity(intent);
            dismissDialogOnUiThread();
        } else if (!StringUtils2.isEmpty(cooperationId) && type.equals("7")) {
            StringBuilder builder = new StringBuilder();
            builder.append("&").append("s1").append("=").append(MarketApplication.getChannelCode());
            if (!StringUtils2.isEmpty(channelParam)) {
                builder.append("&").append("s2").append("=").append(channelParam);
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse("azplay://launch?id=" + cooperationId + builder.toString()));
            intent.putExtra("EXTRA_IS_INIT_INSTALL", true);
            intent.putExtra("EXTRA_COOPERATION_FROM", "web");
            intent.putExtra("EXTRA_PRE_OPTPATH", 131096);
            intent.setPackage(getPackageName());
            startActivity(intent);
            dismissDialogOnUiThread();
        } else if (!StringUtils2.isEmpty(actionId)
                && !StringUtils2.isEmpty(actionSid) && type.equals("8")) {
            Intent intent = new Intent(this, ActionWebPageActivity.class);
            intent.putExtra("ACTION_ID", Long.parseLong(actionId));
            intent.putExtra("ACTION_SID", actionSid);
            intent.putExtra("EXTRA_SHARED_ACTION", true);
            intent.putExtra("EXTRA_PRE_OPTPATH", 131096);
            startActivity(intent);
            dismissDialogOnUiThread();
        }
    }

    @Override
    public void onActionItemClick(View view) {
        super.onActionItemClick(view);
        if (((MenuItem) view.getTag()).getSortOrder() == -4) {
            if (uninstallTipShown) {
                MemoryCache.getInstance(this).putInt("NO_INSTALL_TIP", 2);
            } else {
                MemoryCache.getInstance(this).putInt("DOWNLOAD_ICON", 1);
            }
        }
    }

    @Override
    public void onLeftViewClick() {
        OpPathLabels.appendId(27262987L);
        Intent intent = new Intent();
        intent.setClass(this, AccountPersonalActivity.class);
        startActivity(intent);
    }

    protected void setupTabBarExtras() {
    }

    /**
     * Hook that switchTab calls on every tab change; it is empty here.
     */
    public void onPageLoaded(boolean loaded) {
    }

    private boolean shouldShowGuide() {
        return !AppPreferenceStore.getInstance(this).isGuideShown();
    }

    @Override
    public void onUpdate(int id) {
        post(new Runnable() {
            @Override
            public void run() {

                if (progressDialog != null) {
                    progressDialog.hideLoading();
                    progressDialog = null;
                }
                if (pendingNumBox && shouldShowGuide()) {
                    Intent intent = new Intent(MainActivity.this,
                            NumBoxActivity.class);
                    startActivity(intent);
                }

                pendingNumBox = false;

                if (pendingNumBoxTyped
                        && shouldShowGuide()) {
                    Intent intent = new Intent(MainActivity.this,
                            NumBoxActivity.class);
                    intent.putExtra("EXTRA_TYPE", 1);
                    intent.putExtra(
                            "EXTRA_TAB_INDEX",
                            AppStateManager.getInstance().getPageType());
                    startActivity(intent);
                }
                pendingNumBoxTyped = false;

                if (pendingMessage) {
                    Intent intent = new Intent(MainActivity.this, MyMessageActivity.class);
                    startActivity(intent);
                }
                pendingMessage = false;

                if (pendingFavorites) {
                    Intent intent = new Intent(MainActivity.this, MyFavoritesActivity.class);
                    startActivity(intent);
                }
                pendingFavorites = false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 18 && resultCode == RESULT_OK) {
            pendingNumBox = true;
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(R.string.waiting);
            progressDialog.showLoading();
        } else if (requestCode == 21
                && resultCode == RESULT_OK) {
            pendingNumBoxTyped = true;
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(R.string.waiting);
            progressDialog.showLoading();
        } else if (requestCode == 22 && resultCode == RESULT_OK) {
            pendingMessage = true;
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(R.string.waiting);
            progressDialog.showLoading();
        } else if (requestCode == 19 && resultCode == RESULT_OK) {
            pendingFavorites = true;
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(R.string.waiting);
            progressDialog.showLoading();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return true;
    }

    /**
     * Entry point for the plugin SDK, as its annotation marks. The arguments are ignored. The
     * result is the plugin manager's getSN(false), an empty string when that is null, or null if
     * the call throws.
     */
    @BySDKLibInvoke
    public static String getChannelInfo(String option, int valueOfRemote,
            boolean valueOfBoolean) {

        String result = null;
        try {
            result = PluginManager2.getInstance(
                    MarketApplication.getInstance()
                            .getApplicationContext()).getSN(false);
            if (result == null) {
                result = "";
            }
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
        return result;
    }

    @Override
    public ItemActionCallback obtainVoteAdapter() {
        TabPageListener page = getCurrentPage();
        if (page instanceof VoteRefreshActivity.VoteAdapterProvider) {
            return ((VoteRefreshActivity.VoteAdapterProvider) page).getVoteAdapter();
        } else {
            return null;
        }
    }

    // uploads the stored statistics and reschedules itself
    class StatsUploadTask implements Runnable {

        /**
         * The private constructor means only the enclosing class creates the task, which onCreate
         * does only while sStatsTask is null.
         */
        private StatsUploadTask() {
        }

        @Override
        public void run() {
            // On a worker thread, with the table locked, every stored row becomes a JSON array of
            // aid, path, count and extra. A path containing "=" after its first character is split
            // there: 1,2={"k":1} sends the path 1,2 and the object {"k":1}, and extra text that is
            // not valid JSON is sent as an empty string. Rows are deleted only when the request
            // returns 200; otherwise they stay for the next run.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    TableAnalysisDao.getInstance().lock();
                    List<TableAnalysisRow> statList = TableAnalysisDao
                            .getInstance().queryAll();
                    if (statList != null && statList.size() > 0) {
                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0; i < statList.size(); i++) {
                            TableAnalysisRow item = statList.get(i);
                            JSONArray row = new JSONArray();

                            row.put(item.getAid());

                            String extra = "";
                            String tag = item.getPath();
                            int position = tag.indexOf("=");
                            if (tag.indexOf("=") > 0) {
                                extra = tag.substring(position + 1);
                                item.setPath(tag.substring(0, position));
                            }
                            row.put(item.getPath());
                            row.put(item.getCount());

                            if (extra.length() > 0) {
                                try {
                                    row.put(new JSONObject(extra));
                                } catch (JSONException e) {
                                    row.put("");
                                }
                            } else {
                                row.put("");
                            }

                            jsonArray.put(row);
                        }

                        int code = new AnalyticsRequest(MainActivity.this)
                                .setInput(new Object[]{jsonArray}).send();
                        if (code == 200) {
                            TableAnalysisDao.getInstance().deleteAll();
                        }
                    }
                    TableAnalysisDao.getInstance().unlock();
                }
            });
            // The next run is queued 300,000 ms ahead from this thread, whether or not the upload
            // has finished or succeeded.
            MainActivity.this.postDelayed(sStatsTask, 300000);
        }
    }

    /**
     * Always five items with no item objects; each id equals its position.
     */
    class NaviAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionItemView actionItemView;
            if (convertView instanceof ActionItemView) {
                actionItemView = (ActionItemView) convertView;
            } else {
                actionItemView = new ActionItemView(MainActivity.this,
                        1) {

                    @Override
                    public void setPressed(boolean pressed) {
                        // If the parent is pressed, do not set to pressed.
                        if (pressed
                                && (getParent() instanceof View)
                                && ((View) getParent())
                                        .isPressed()) {
                            return;
                        }
                        super.setPressed(pressed);
                    }
                };
                // Size, text size, bubble layout and icon padding are set only for newly created
                // views; recycled views keep them.
                ViewGroup.LayoutParams params = new AdGallery.GalleryLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                actionItemView.setLayoutParams(params);
                actionItemView.setTagTextSize(
                        0,
                        (float) getDimensionPixelSize(R.dimen.navi_tag_text_size));
                actionItemView.setBubbleHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                actionItemView.setBubbleWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                actionItemView
                        .setBubbleMargins(0,
                                getDimensionPixelSize(R.dimen.navi_item_bubble_top_margin),
                                getDimensionPixelSize(R.dimen.navi_item_bubble_right_margin),
                                0);
                actionItemView
                        .setBubbleTextSize(
                                0,
                                getDimensionPixelSize(R.dimen.actionbar_bubble_txt_size));
                actionItemView
                        .getIconView()
                        .setPadding(
                                0,
                                getDimensionPixelSize(R.dimen.navi_item_padding_top),
                                0, 0);
            }
            // Colours, bubble text size and bubble background are applied again on every bind. The
            // bubble text size set here replaces the one set at creation.
            actionItemView.setTagTextColor(getResColorStateList(R.color.navi_tag));
            actionItemView.setBubbleTextColor(getResColor(R.color.navi_bubble));
            actionItemView
                    .setBubbleTextSize(
                            0,
                            getDimensionPixelSize(R.dimen.general_rule_f_8));

            actionItemView
                    .setBubbleBackground(getResDrawable(R.drawable.bg_actionbar_bubble));

            String text = getResString(tabTitles[position]);
            int i = position;
            // With the recommend channel open, position 3 uses entry 5 of both arrays and prefers
            // the title from PrefsCache, falling back to the string resource when that title is
            // empty.
            if (position == 3
                    && AppPreferenceStore.getInstance(MainActivity.this)
                            .isRecommendChannelOpen()) {
                i = position + 2;
                text = PrefsCache.getInstance(MainActivity.this)
                        .getRecommendTabTitle();
                if (StringUtils2.isEmpty(text)) {
                    text = getResString(tabTitles[i]);
                }
            }
            actionItemView.setTagIcon(getResDrawable(tabIcons[i]));
            actionItemView.setTagText(text);

            // Bubbles start hidden on each bind. For position 4, the update count is then
            // recounted in the background, and updateManageBubble shows it if it is positive.
            actionItemView.setBubbleVisible(false);

            if (position == 4) {
                manageBubble = actionItemView;
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        int numberUpdate = AppManager.getInstance(
                                getApplicationContext())
                                .countUpdates();
                        updateManageBubble(numberUpdate);

                    }
                });
            }
            if (position == 3) {
                discoverBubble = actionItemView;
            }
            return actionItemView;
        }

    }
}
