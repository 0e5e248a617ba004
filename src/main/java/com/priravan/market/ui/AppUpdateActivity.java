/*
 * Shows the device's pending app updates as a sectioned list with a bottom bar for updating
 * everything, and keeps that list in step with package, status and download events. onCreate
 * registers with AppManager and builds rootLayout, with the list above a bottom header;
 * createContentView then hands loading to a StatefulContentView whose bindContent runs loadUpdates
 * and whose content comes from setupListView. loadUpdates splits pending updates into recommended
 * (packages launched in the last 30 days), normal and ignored lists, buildSections turns them into
 * adapter sections, and updateHeaderText sizes the bottom bar. Package and AppManager callbacks
 * rebuild the sections through refreshUpdates, launch intents may start one download or an
 * update-all, and onDestroy unregisters the listeners.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppDownloadManager;
import unnamed.AppLaunchDao;
import unnamed.AppPreferenceStore;
import unnamed.AppUpdateAdapter;
import unnamed.ActionBarLayout;
import unnamed.BaseMarketDialog;
import unnamed.ClickThrottle;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.NoContentImageCache;
import unnamed.OpPathLabels;
import unnamed.CooperateStats;
import unnamed.PopBannerView;
import unnamed.ShortcutManager;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;
import unnamed.UpdateSection;

/**
 * Listens to AppManager for package, status and check events and to AppDownloadManager for batch
 * download state, so the update list and bottom bar follow changes made outside this screen.
 */
public class AppUpdateActivity extends ActionBarActivity implements
        AppManager.StatusListener, AppManager.CheckListener, AppManager.PackageListener,
        AppDownloadManager.BatchListener, TitleActionBar.OnNavigationListener {
    private AppManager appManager;
    private TextView refreshButton;
    private ImageView noContentIcon;
    private TitleActionBar actionBarView;
    private PopBannerView footerController;
    /**
     * Set from the IS_FROM_SHORTBAR extra on every handleIntent call, so a later intent without
     * the extra clears it; navigateToMain does nothing unless it is true.
     */
    private boolean fromShortcut;
    /**
     * Package name to launch count within the last 30 days, filled by loadUpdates; refreshUpdates
     * reuses it to decide which updates count as recommended, and it stays null until loadUpdates
     * has run.
     */
    HashMap<String, Integer> recentUpdateMap;
    private RelativeLayout rootLayout;
    private View headerView;
    private StatefulContentView emptyView;
    /**
     * Set by loadUpdates; refreshUpdates builds its own local lists instead, so these fields keep
     * what the last loadUpdates produced and feed hasUpdates and initViews.
     */
    private List<AppUpdateInfo> normalUpdates;
    private List<AppUpdateInfo> ignoredUpdates;
    private List<AppUpdateInfo> recommendedUpdates;
    private AppUpdateAdapter updateAdapter;
    private MarketListView updateListView;
    private TextView updateAllButton;
    private ViewGroup bottomBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // appManager is assigned and the three listeners registered before super.onCreate, so
        // AppManager is ready by the time the base class starts building the screen.
        OpPathLabels.appendId(7602176L);
        this.appManager = AppManager.getInstance(this);
        this.appManager.addPkgListener(this);
        this.appManager.addStatusListener(this);
        this.appManager.addCheckListener(this);
        super.onCreate(savedInstanceState);
        this.initLayout();
    }

    @Override
    public ActionBarLayout createActionBar() {
        this.actionBarView = new TitleActionBar(this);
        this.actionBarView.setOnNavigationListener(this);
        this.actionBarView.setTitle(this.getResString(R.string.title_manage_update));
        // Makes the action bar items with ids -1 and -4 visible alongside the title.
        this.actionBarView.setItemVisibility(-1, View.VISIBLE);
        this.actionBarView.setItemVisibility(-4, View.VISIBLE);
        return this.actionBarView;
    }

    private void initLayout() {
        this.rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM pins the header to the bottom.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.headerView = this.createHeaderView();
        // The id must be set before the list's layout rule below refers to it, or the ABOVE rule
        // would have no anchor.
        this.headerView.setId(R.id.navi_bar);
        this.rootLayout.addView(this.headerView, params);
        this.updateListView = new MarketListView(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ABOVE makes the list fill the space above the bottom header.
        params.addRule(RelativeLayout.ABOVE, this.headerView.getId());
        this.rootLayout.addView(this.updateListView, params);
    }

    /**
     * May return null until loadUpdates has queried the launch records.
     */
    public HashMap<String, Integer> getRecentUpdateMap() {
        return this.recentUpdateMap;
    }

    private View setupListView() {
        // Registers for batch download callbacks each time the list is set up; onDestroy removes
        // this registration.
        AppDownloadManager.getInstance(this)
                .addTaskListener(this);
        // Unregistering the previous adapter first keeps a replaced adapter from still reacting to
        // events after a reload.
        if (this.updateAdapter != null) {
            this.updateAdapter.unregisterListeners();
        }

        MarketBaseActivity.setupContainer(this, this.updateListView, 2);
        // buildSections only pushes the lists to the adapter that exists when it runs, which here
        // is the old one or none, so setLists is called on the new adapter right after.
        this.updateAdapter = new AppUpdateAdapter(this,
                buildSections(this.recommendedUpdates,
                        this.normalUpdates, this.ignoredUpdates),
                this.updateListView);
        this.updateAdapter.setLists(this.recommendedUpdates,
                this.normalUpdates, this.ignoredUpdates);
        this.updateAdapter.setListView(this.updateListView);
        this.updateListView.setDivider(null);
        this.updateListView.setBottomOverlayHeight(this.getDimensionPixel(R.dimen.update_list_footer_height));
        this.updateListView.setAdapter(this.updateAdapter);
        this.updateAdapter.registerListeners();
        // The header text and the launch intent are handled only after the lists exist, so an
        // UPDATE_PKG lookup in handleIntent can find its package.
        this.initViews();
        this.handleIntent(this.getIntent());
        this.footerController = new PopBannerView(this);
        this.footerController.setContentView(this.rootLayout);
        this.updateAdapter.setScrollListener(this.footerController);
        GifImageView gifView = new GifImageView(this);
        this.addIgnoredView(gifView);
        this.footerController.bindGifView(gifView, this.getDimensionPixel(R.dimen.update_bottom_height), 2);
        CooperateStats.showPopBanner(this, 2, -1);
        CooperateStats.checkSpaceInsufficient(this, 2, -1);
        // The footer controller wraps rootLayout, so it is returned as the actual content view.
        return this.footerController;
    }

    @Override
    protected boolean exitOnBack() {
        // When the screen was opened from the shortcut bar, the main screen is brought back before
        // the base back handling runs.
        this.navigateToMain();
        return super.exitOnBack();
    }

    @Override
    public void onNavigate() {
        // The action bar's navigation button behaves exactly like the back key.
        this.exitOnBack();
    }

    /**
     * Returns to tab 4, page 0 of MainActivity. A live, non-finishing instance is switched after a
     * 200 ms delay and brought to front; otherwise a new one is started with CLEAR_TOP so any
     * activities above an existing MainActivity in its task are cleared.
     */
    private void navigateToMain() {
        if (this.fromShortcut) {
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null && !mainActivity.isFinishing()) {
                mainActivity.logState(false);
                final MainActivity main = mainActivity;
                this.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        main.showPage(4, 0, false);
                        MarketBaseActivity.bringToFront(main);
                    }
                }, 200L);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("TAB_INDEX", 4);
                intent.putExtra("PAGE_INDEX", 0);
                intent.putExtra("EXTRA_FORCE_SWITCH", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives later launch intents here, so each can still trigger an
        // update-all or a single-package download.
        this.handleIntent(intent);
    }

    /**
     * Update-all runs first when requested, and it does nothing before the adapter exists. A
     * UPDATE_PKG package is then searched in the recommended list and after that the normal list,
     * and only the first match is downloaded; the ignored list is never searched. position counts
     * every entry before the match, null entries included, so for a recommended list [A, B] and
     * UPDATE_PKG B the info gets position 1.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("IS_ONEKEY_UPDATE", false)) {
            this.updateAll(true);
        }

        String packageName = intent.getStringExtra("UPDATE_PKG");
        this.fromShortcut = intent.getBooleanExtra("IS_FROM_SHORTBAR", false);
        String pushId = intent.getStringExtra("APP_UPDATE_PUSH_ID");
        if (!StringUtils2.isEmpty(packageName)) {
            if (this.recommendedUpdates != null) {
                int position = 0;
                for (AppUpdateInfo info : this.recommendedUpdates) {
                    if (info != null && packageName.equals(info.getPackageName())) {
                        info.setPosition(position);
                        AppDownloadManager.getInstance(this).downloadApp(this, info);
                        return;
                    }

                    ++position;
                }
            }

            if (this.normalUpdates != null) {
                int position = 0;
                for (AppUpdateInfo info : this.normalUpdates) {
                    if (info != null && packageName.equals(info.getPackageName())) {
                        info.setPosition(position);
                        // A push id sends the download through downloadAppToPath. The extra is
                        // removed from the intent first, so handling the same intent again does
                        // not attach it a second time.
                        if (!StringUtils2.isEmpty(pushId)) {
                            intent.removeExtra("APP_UPDATE_PUSH_ID");
                            info.setPushId(pushId);
                            AppDownloadManager.getInstance(this).downloadAppToPath(this,
                                    info, null, "196621");
                            return;
                        }

                        AppDownloadManager.getInstance(this).downloadAppWithOption(this,
                                info, true);
                        return;
                    }

                    ++position;
                }
            }
        }
    }

    private View createHeaderView() {
        View header = this.inflate(R.layout.update_header_menu);
        this.updateAllButton = (TextView) header.findViewById(R.id.btn_update_all);
        this.bottomBar = (ViewGroup) header.findViewById(R.id.rl_bottom_view);
        this.updateAllButton.setBackgroundDrawable(this.getDrawableById(R.drawable.btn_blue));
        // The whole bottom bar is the click target, and clicks within 500 ms of the last are
        // dropped. Only the dialog's OK button runs updateAll; cancel has no action.
        this.bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.isFastClick(500)) {
                    AppUpdateActivity.this.showConfirmDialog(6, Integer.valueOf(R.string.dlg_title_common),
                            Integer.valueOf(R.string.dlg_all_update), Integer.valueOf(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUpdateActivity.this.updateAll(true);
                                }
                            }, Integer.valueOf(R.string.cancel), null);
                    // This runs on every accepted click, right after the dialog is shown and
                    // whatever the user answers, passing the total count of the adapter's two
                    // update lists.
                    ShortcutManager.getInstance(AppUpdateActivity.this.getApplicationContext())
                            .addShortcut((AppUpdateActivity.this.updateAdapter.secondaryUpdates.size() +
                                    AppUpdateActivity.this.updateAdapter.primaryUpdates.size()), null, -1L);
                }

            }
        });
        return header;
    }

    /**
     * Does nothing until setupListView has created the adapter. It records a different path id
     * depending on whether the app is offline, then lets the adapter resume the downloads and
     * stores 1 under the "UPDATE" key in MemoryCache.
     */
    private void updateAll(boolean oneKey) {
        if (this.updateAdapter != null) {
            if (!MarketApplication.getInstance().isOffline()) {
                OpPathLabels.appendId(7602180L);
            }

            else {
                OpPathLabels.appendId(7602185L);
            }

            AppDownloadManager.getInstance(this).handleRootNotice(this,
                    false, "SHOW_ROOT_ONE_BUTTON_UPDATE", false);
            this.updateAdapter.resumeDownloads(oneKey);
            MemoryCache.getInstance(this).putInt("UPDATE", 1);
        }

    }

    /**
     * Refreshes AppManager's update data, then rebuilds the three field lists. Its boolean tells
     * the StatefulContentView whether loading succeeded: false when AppManager has not loaded
     * updates and none were found, or when none were found while offline, and true otherwise,
     * including loaded with none found while online.
     */
    private boolean loadUpdates() {
        boolean loaded = false;
        this.appManager.refreshUpdates(false);
        this.recommendedUpdates = new ArrayList<>();
        this.normalUpdates = this.appManager.getUpdatesList(true, true);
        this.ignoredUpdates = this.appManager.filterUpdates(false, true);
        // launch counts over the last 30 days; apps found there are recommended
        this.recentUpdateMap = AppLaunchDao.getInstance(this)
                .queryLaunchCounts(2592000000L);
        if ((this.normalUpdates != null) && (this.recentUpdateMap != null)) {
            int index = 0;
            // Moves every normal update whose package was launched recently into recommended with
            // type 1 and its launch count, and marks the rest type 2. The decrement after a
            // removal keeps index on the element that slid into the freed slot: for [A, B, C] with
            // A and B recent, A and then B are moved at index 0, and C stays as type 2.
            while (index < this.normalUpdates.size()) {
                AppUpdateInfo info = this.normalUpdates.get(index);
                if (this.recentUpdateMap.containsKey(info.getPackageName())) {
                    info.setLaunchCount(((long) this.recentUpdateMap.get(info.getPackageName()).intValue()));
                    info.setUpdateType(1);
                    this.recommendedUpdates.add(info);
                    this.normalUpdates.remove(index);
                    --index;
                } else {
                    info.setUpdateType(2);
                }

                ++index;
            }
        }

        // The launch-record check is handed to TaskRunner and not waited for, so it does not delay
        // the load result.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                AppLaunchDao.getInstance(AppUpdateActivity.this)
                        .hasOldRecords();
            }
        });
        boolean found = this.hasUpdates();
        if (!this.appManager.isUpdateLoaded() && !found) {
            return loaded;
        }

        if (!found && MarketApplication.getInstance().isOffline()) {
            return loaded;
        }

        loaded = true;
        return loaded;
    }

    private boolean hasUpdates() {
        return this.hasAnyUpdate(this.recommendedUpdates,
                this.normalUpdates, this.ignoredUpdates);
    }

    /**
     * False only when all three lists are null or empty; one entry in any of them makes it true.
     */
    private boolean hasAnyUpdate(List<AppUpdateInfo> recommended,
                                 List<AppUpdateInfo> normal, List<AppUpdateInfo> ignored) {
        boolean result = true;
        if (((normal == null) || (normal.size() == 0)) && ((ignored == null) ||
                (ignored.size() == 0)) && ((recommended == null) || (recommended.size() == 0))) {
            result = false;
        }

        return result;
    }

    /**
     * The count is appended only when positive, e.g. 3 gives the title followed by "(3)"; callers
     * pass recommended plus normal, so ignored updates never show in the title.
     */
    public void setTitleCount(int count) {
        String title = this.getResString(R.string.title_manage_update);
        if (count > 0) {
            title = title + "(" + count + ")";
        }

        this.actionBarView.setTitle(title);
    }

    @Override
    public View createContentView() {
        // bindContent decides between content and the no-content state through loadUpdates,
        // isContentView checks the field lists, and the content itself comes from setupListView.
        this.emptyView = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View view) {
                return AppUpdateActivity.this.loadUpdates();
            }

            @Override
            public View createContentView() {
                return AppUpdateActivity.this.setupListView();
            }

            @Override
            public boolean isContentView() {
                return AppUpdateActivity.this.hasUpdates();
            }

            @Override
            public View createNoContentView() {
                View view = LayoutInflater.from(this.getContext()).inflate(R.layout.btn_no_content_layout, null);
                // The bottom view of the no-content layout is always hidden.
                view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
                AppUpdateActivity.this.noContentIcon = ((ImageView) view.findViewById(R.id.img_icon));
                AppUpdateActivity.this.noContentIcon.setImageResource(R.drawable.bg_no_comment);
                ((TextView) view.findViewById(R.id.txt_no_content)).setText(R.string.update_no_content);
                AppUpdateActivity.this.refreshButton = ((TextView) view.findViewById(R.id.btn_no_content_refresh));
                AppUpdateActivity.this.refreshButton.setBackgroundDrawable(AppUpdateActivity.this.getDrawableById(R.drawable.btn_blue));
                AppUpdateActivity.this.refreshButton.setText(R.string.update_no_content_btn);
                AppUpdateActivity.this.refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // This unqualified call resolves to the enclosing StatefulContentView, so
                        // the refresh button reruns the whole load, loadUpdates included.
                        startLoad();
                    }
                });
                if (AppUpdateActivity.this.canShowDialogs()) {
                    view.findViewById(R.id.bottom_view).setVisibility(View.GONE);
                }

                return view;
            }

            @Override
            public ImageView getNoContentImageView() {
                return AppUpdateActivity.this.noContentIcon;
            }

            @Override
            public int getPageID() {
                return 16384;
            }
        };
        // Loading starts as soon as the view is created rather than waiting for a later trigger.
        this.emptyView.startLoad();
        return this.emptyView;
    }

    /**
     * Rebuilds the lists from AppManager's current data and splits them with the recentUpdateMap
     * from the last loadUpdates. A null map leaves every update in normal, and unlike loadUpdates
     * no update type is set here. The field lists are not changed; only the adapter sections and
     * the header get the new lists.
     */
    private void refreshUpdates() {
        final List recommended = new ArrayList();
        final List normal = this.appManager.getUpdates(true);
        final List ignored = this.appManager.getUpdatableList();
        if ((normal != null) && (this.recentUpdateMap != null)) {
            int index = 0;
            while (index < normal.size()) {
                AppUpdateInfo info = ((AppUpdateInfo) normal.get(index));
                if (this.recentUpdateMap.containsKey(info.getPackageName())) {
                    info.setLaunchCount(((long) this.recentUpdateMap.get(info.getPackageName()).intValue()));
                    recommended.add(info);
                    normal.remove(index);
                    --index;
                }

                ++index;
            }
        }

        if (this.updateAdapter != null) {
            this.updateAdapter.setSections(this.buildSections(recommended, normal, ignored));
            // With updates left the load is restarted through showEmptyView; with none, the
            // no-content view is shown online and the offline view with its image otherwise.
            if (this.hasAnyUpdate(recommended, normal, ignored)) {
                this.showEmptyView();
            } else if (!MarketApplication.getInstance().isOffline()) {
                this.showErrorView();
            } else {
                this.showOfflineView(NoContentImageCache.getInstance(this)
                        .getNoContentImgDrawable(2, false));
            }

        } else if (this.updateListView == null) {
            this.showEmptyView();
        }

        // The header is updated in a posted task, so it runs on the UI thread after the current
        // callback returns.
        this.post(new Runnable() {
            @Override
            public void run() {
                AppUpdateActivity.this.updateHeaderText(recommended, normal, ignored);
            }
        });
    }

    /**
     * Each non-empty list is sorted in place by AppUpdateInfo's natural order before it is
     * wrapped. Sections always come in the order recommended (type 1), normal (type 2), ignored
     * (type 3), and null or empty lists get no section: with no recommended, 4 normal and 1
     * ignored, two sections of types 2 and 3 are returned, titled with counts 4 and 1.
     */
    public List<UpdateSection> buildSections(List<AppUpdateInfo> recommended,
                                             List<AppUpdateInfo> normal, List<AppUpdateInfo> ignored) {
        if ((recommended != null) && (recommended.size() > 0)) {
            Collections.sort(recommended);
        }

        if ((normal != null) && (normal.size() > 0)) {
            Collections.sort(normal);
        }

        if ((ignored != null) && (ignored.size() > 0)) {
            Collections.sort(ignored);
        }

        List<UpdateSection> sections = new ArrayList<>();
        UpdateSection recommendedSection = new UpdateSection();
        if ((recommended != null) && (recommended.size() > 0)) {
            recommendedSection.setTitle(this.getFormatted(R.string.update_recommend_title_txt,
                    new Object[]{Integer.valueOf(recommended.size())}));
            recommendedSection.setItems(recommended);
            recommendedSection.setSectionType(1);
            sections.add(recommendedSection);
        }

        UpdateSection normalSection = new UpdateSection();
        if ((normal != null) && (normal.size() > 0)) {
            normalSection.setTitle(this.getFormatted(R.string.update_common_title_txt,
                    new Object[]{Integer.valueOf(normal.size())}));
            normalSection.setItems(normal);
            normalSection.setSectionType(2);
            sections.add(normalSection);
        }

        UpdateSection ignoredSection = new UpdateSection();
        if ((ignored != null) && (ignored.size() > 0)) {
            ignoredSection.setTitle(this.getFormatted(R.string.update_ignore_title_txt,
                    new Object[]{Integer.valueOf(ignored.size())}));
            ignoredSection.setItems(ignored);
            ignoredSection.setSectionType(3);
            sections.add(ignoredSection);
        }

        // Only an adapter that already exists gets the new lists here; setupListView passes them
        // to a freshly built adapter itself.
        if (this.updateAdapter != null) {
            this.updateAdapter.setLists(recommended, normal, ignored);
        }

        return sections;
    }

    /**
     * Posted so the state change runs on the UI thread; it is skipped if emptyView has not been
     * created.
     */
    private void showOfflineView(final Drawable drawable) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (AppUpdateActivity.this.emptyView != null) {
                    AppUpdateActivity.this.emptyView.showViewByType(StatefulContentView.ViewType.TypeOfflineView, drawable);
                }
            }
        });
    }

    /**
     * Restarts emptyView's load on the UI thread, which runs loadUpdates again and picks content
     * or no-content from its result.
     */
    private void showEmptyView() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (AppUpdateActivity.this.emptyView != null) {
                    AppUpdateActivity.this.emptyView.startLoad();
                }
            }
        });
    }

    /**
     * Switches emptyView to its no-content view on the UI thread.
     */
    private void showErrorView() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (AppUpdateActivity.this.emptyView != null) {
                    AppUpdateActivity.this.emptyView.showNoContent();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.updateAdapter != null) {
            // Asks the adapter to redraw on return, since download states may have changed while
            // the screen was hidden.
            this.notifyAdapter(this.updateAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreate and setupListView, so this activity stops
        // receiving AppManager and download callbacks after it is destroyed.
        super.onDestroy();
        this.appManager.removePkgListener(this);
        this.appManager.removeStatusListener(this);
        this.appManager.removeCheckListener(this);
        if (this.updateAdapter != null) {
            this.updateAdapter.unregisterListeners();
        }

        if (this.footerController != null) {
            this.footerController.unregister();
        }

        AppDownloadManager.getInstance(this)
                .removeTaskListener(this);
        // Removes the path id recorded in onCreate and steps the path labels back to the last UI
        // node.
        OpPathLabels.removeBackward(7602176L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean flag) {
        // An install or removal changes which updates are pending, so the sections are rebuilt.
        this.refreshUpdates();
    }

    @Override
    public void onPackageRemoved(String packageName, boolean flag) {
        this.refreshUpdates();
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
    }

    /**
     * Fills the header from the field lists that loadUpdates produced.
     */
    public void initViews() {
        this.updateHeaderText(this.recommendedUpdates,
                this.normalUpdates, this.ignoredUpdates);
    }

    /**
     * Sets the title count, then shows the bottom bar only when normal or recommended has entries.
     * For each non-null entry the file size adds to the total; a finished download (state 5)
     * counts its whole size as saved, and an unfinished one with a patch saves the file size minus
     * the patch size. For a normal 10 MB app with a 3 MB patch not yet downloaded plus a finished
     * 5 MB recommended app, total is 15 MB, saved 7 + 5 = 12 MB, and 3 MB is shown as remaining
     * with 12 MB saved.
     */
    public void updateHeaderText(List<AppUpdateInfo> recommended, List<AppUpdateInfo> normal,
                                 List<AppUpdateInfo> ignored) {
        int normalCount = normal == null ? 0 : normal.size();
        int recommendedCount = recommended == null ? 0 : recommended.size();
        this.setTitleCount(recommendedCount + normalCount);
        try {
            if (this.updateAllButton == null) {
                this.updateAllButton = ((TextView) this.headerView
                        .findViewById(R.id.btn_update_all));
            }

            if (((normal != null) && (normal.size() != 0)) || ((recommended != null)
                    && (recommended.size() != 0))) {
                this.bottomBar.setVisibility(View.VISIBLE);
                long totalSize = 0;
                long savedSize = 0;
                boolean allFinished = true;
                if ((normal != null) && (normal.size() > 0)) {
                    for (int index = 0; index < normal.size(); ++index) {
                        AppUpdateInfo info = normal.get(index);
                        if (info == null) {
                            continue;
                        }

                        totalSize += info.getFileSize();
                        Integer state = AppDownloadManager.getInstance(this).getTaskState(info.getId());
                        if ((state != null) && (state.intValue() == 5)) {
                            savedSize += info.getFileSize();
                        } else if (info.hasPatch()) {
                            savedSize += (info.getFileSize() - info.getPatchSize());
                        }

                        if ((state == null) || (state.intValue() != 5)) {
                            allFinished = false;
                        }
                    }
                } else {
                    // allFinished is also cleared when either list is empty, so the finished text
                    // appears only when both lists have entries and all of them are in state 5.
                    allFinished = false;
                }

                if ((recommended != null) && (recommended.size() > 0)) {
                    for (int index = 0; index < recommended.size(); ++index) {
                        AppUpdateInfo info = recommended.get(index);
                        if (info == null) {
                            continue;
                        }

                        totalSize += info.getFileSize();
                        Integer state = AppDownloadManager.getInstance(this)
                                .getTaskState(info.getId());
                        if ((state != null) && (state.intValue() == 5)) {
                            savedSize += (info.getFileSize());
                        } else if (info.hasPatch()) {
                            savedSize += (info.getFileSize() - info.getPatchSize());
                        }

                        if ((state == null) || (state.intValue() != 5)) {
                            allFinished = false;
                        }
                    }
                } else {
                    allFinished = false;
                }

                // This branch needs every listed download in state 5. Otherwise the bar is
                // hidden when there is nothing to size, or it shows the remaining size, with or
                // without the saving.
                if (allFinished) {
                    this.updateAllButton.setText(this.getString(R.string.notification_updates));
                    this.bottomBar.setVisibility(View.VISIBLE);
                } else if (totalSize <= 0) {
                    this.bottomBar.setVisibility(View.GONE);
                } else {
                    String sizeText = FormatUtils.formatSizeBytes(totalSize - savedSize);
                    if (savedSize <= 0) {
                        this.updateAllButton.setText(this.getString(R.string.update_flowrate_txt, new Object[]{sizeText}));
                        this.bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        String savedText = FormatUtils.formatSizeBytes(savedSize);
                        String text = this.getString(R.string.update_save_flowrate_txt, new Object[]{sizeText, savedText});
                        int color = this.getColorById(R.color.txt_save_traffic_txt_color);
                        // The colored range is savedText only when the formatted string ends with
                        // it followed by exactly one character: for a 5-character savedText and
                        // text length L, it covers L-6 to L-1.
                        int start = text.length() - savedText.length() - 1;
                        int end = text.length() - 1;
                        CharSequence span = StringUtils2
                                .colorSpan(text, color, start, end);
                        this.updateAllButton.setText(span);
                        this.bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                this.bottomBar.setVisibility(View.GONE);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(e);
        } catch (NullPointerException e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onIdsStateChanged(final long[] ids, int state, int reason) {
        if ((AppPreferenceStore.getInstance(this).isSilentUpdateTips())
                || (state != 5)) {
            return;
        }

        this.post(new Runnable() {
            @Override
            public void run() {
                // Only the first id of the batch is looked up, on the UI thread.
                DownloadInfo info = AppDownloadManager.getInstance(AppUpdateActivity.this)
                        .getDownloadInfo(ids[0]);
                if ((info != null) && (info.isUpdate())) {
                    // The tip is skipped for this app's own package and while dialog 12 is already
                    // registered, so at most one copy is added.
                    if ((!AppUpdateActivity.this.getPackageName()
                            .equals(info.getPackageName())) && (!AppUpdateActivity.this.hasDialog(12))) {
                        String title = AppUpdateActivity.this.getString(R.string.update_silent_dialog_title);
                        String content = AppUpdateActivity.this.getString(R.string.update_silent_dialog_content);
                        String cancel = AppUpdateActivity.this.getString(R.string.update_silent_dialog_cancel);
                        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(AppUpdateActivity.this);
                        builder.setTitle(title);
                        builder.setContentText(content);
                        builder.setPositiveButtonText(cancel);
                        builder.setNegativeButtonVisible(false);
                        builder.setNeutralButtonVisible(false);
                        // The dialog has only its positive button, labelled with the cancel text;
                        // it is registered under id 12 and the tip is marked so it does not appear
                        // again.
                        BaseMarketDialog dialog = builder.create();
                        AppUpdateActivity.this.addDialog(12, dialog);
                        AppPreferenceStore.getInstance(AppUpdateActivity.this)
                                .markSilentUpdateTips();
                    }

                }
            }
        });
    }

    @Override
    public void onProgress(long id, long current, long total) {
    }

    @Override
    public void onIdsChanged(long[] ids) {
    }

    @Override
    public void onStateChanged(boolean state) {
        // AppManager state, status and status-code events below all rebuild the sections through
        // refreshUpdates.
        this.refreshUpdates();
    }

    @Override
    public void onStatus(int status, int extra, String message, boolean flag) {
        this.refreshUpdates();
    }

    @Override
    public void onStatusCode(int status) {
        this.refreshUpdates();
    }
}
