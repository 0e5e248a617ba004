/*
 * Management page shown as the single page of a tab group. It inflates manage_layout, wires its
 * rows to open the update, installed-app, local-package, cleaning and settings screens, and shows
 * the pending update count next to up to four app icons. It reacts to AppManager update-status and
 * package callbacks, to feedback cache updates, to preference changes and to activity results by
 * recomputing one piece of UI, mostly posting that work to the UI thread. Most refreshes return
 * early until createPageView has found their views. Its tab flag 8192 feeds the inherited
 * pop-banner and space checks.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.app.MarketBehaviorReceiver;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.ui.AppInstalledActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.priravan.market.ui.CleanPhoneActivity;
import com.priravan.market.ui.IntelligentClearActivity;
import com.priravan.market.ui.LocalPackageActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SettingsActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.azyx.play.R;

import java.util.List;

/**
 * getTabFlags returns 8192, so inherited banner and space checks use display 8192.
 * isSwitchingEnabled is not overridden, so only onPageHidden triggers them, not tab switches.
 */
@TargetApi(8)
public class ManageTabGroup extends CooperateStats implements
        View.OnClickListener, AppManager.StatusListener, AppManager.PkgListener, AppManager.PackageListener,
        FeedbackCache.CacheListener, AppPreferenceStore.PreferenceListener {

    /** View has its own onActivityResult, so this listener forwards to handleActivityResult. */
    private final PreferenceManager.OnActivityResultListener resultListener = new PreferenceManager.OnActivityResultListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Always reports the result as not consumed, since handleActivityResult returns false
            // in every case.
            return handleActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Root of the inflated layout; it is null until createPageView runs, and updateCleanMargin
     * does nothing before then.
     */
    private View manageView;

    /**
     * Update-count badge. setUpdateCount fills it, and inflates a detached layout to get one if
     * createPageView has not run yet.
     */
    private TextView updateCountText;

    /**
     * Holds the update icons and the trailing label; refreshUpdateIcons clears and rebuilds it.
     */
    private LinearLayout iconsContainer;

    private View installRemoveView;

    private TextView localAppManageText;

    private ImageView localAppIcon;

    private TextView inviteScoreText;

    /**
     * Shows a bubble drawable while the feedback cache reports unread messages.
     */
    private ImageView feedbackDot;
    /**
     * Visible while the clean switch is on and manage flag 1 is missing; it is hidden 500 ms after
     * the clean row is clicked.
     */
    private ImageView cleanDot;
    private ImageView assistDot;
    private ImageView transferDot;

    private AppManager appManager;

    /**
     * Update-list size seen by the last refreshUpdateIcons call. It starts at 0, so the first
     * non-empty list always rebuilds the icons.
     */
    private int lastUpdateCount;

    /**
     * Unregistered and set to null when a request-9527 result arrives with RESULT_OK.
     */
    private MarketBehaviorReceiver behaviorReceiver;

    /**
     * The constructor registers five listeners. onHostDestroy must remove each one, or this view
     * stays reachable from the singletons.
     */
    public ManageTabGroup(MarketBaseActivity activity, boolean landscapePreferred) {
        super(activity, landscapePreferred);
        // The single page needs no tab bar.
        setTabBarVisibility(View.GONE);
        appManager = AppManager.getInstance(getActivity());
        appManager.addStatusListener(this);
        appManager.addPkgListener(this);
        appManager.addPackageListener(this);
        getActivity().registerListener(resultListener);
        AppPreferenceStore.getInstance(getActivity()).addListener(this);
    }

    @Override
    public int getPageCount() {
        // One page; createPageView stores its GIF view in pageViews[0].
        return 1;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the view has lost its activity are ignored.
        if (getActivity() == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_update:
                OperationTracker.trackManageGroup(activity, 1);
                OpPathLabels.appendId(7340033L);
                intent = new Intent();
                intent.setClass(getActivity(), AppUpdateActivity.class);
                getActivity().startActivity(intent);
                MemoryCache.getInstance(getActivity()).putInt("MANAGE_LIST_5410", 1);
                break;
            case R.id.rl_local_app_manage:
                OperationTracker.trackManageGroup(activity, 2);
                OpPathLabels.appendId(7340036L);
                intent = new Intent();
                intent.setClass(getActivity(), AppInstalledActivity.class);
                getActivity().startActivity(intent);
                MemoryCache.getInstance(getActivity()).putInt("MANAGE_LIST_5410", 2);
                break;
            case R.id.rl_manage:
                OperationTracker.trackManageGroup(activity, 3);
                intent = new Intent();
                intent.setClass(getActivity(), LocalPackageActivity.class);
                getActivity().startActivity(intent);
                MemoryCache.getInstance(getActivity()).putInt("MANAGE_LIST_5410", 3);
                break;
            case R.id.rl_clean:
                OperationTracker.trackManageGroup(activity, 4);
                intent = new Intent();
                // The clean row opens CleanPhoneActivity when the clean switch is on, and
                // IntelligentClearActivity otherwise.
                if (AppPreferenceStore.getInstance(getActivity()).isCleanBaiduSwitch())
                {
                    intent.setClass(getActivity(), CleanPhoneActivity.class);
                    // 清理重点标记，去掉标记
                    if(AppPreferenceStore.getInstance(activity).isManageFlagMissing(1)) {
                        // This runs after the startActivity call below. Storing flag 1 makes
                        // isManageFlagMissing(1) false, so createPageView will not show the dot
                        // again.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppPreferenceStore.getInstance(activity).addManageFlag(1);
                                if(cleanDot != null) {
                                    cleanDot.setVisibility(View.GONE);
                                }
                            }
                        }, 500);
                    }


                }
                else
                {
                    intent.setClass(getActivity(), IntelligentClearActivity.class);
                }

                getActivity().startActivity(intent);
                MemoryCache.getInstance(getActivity()).putInt("MANAGE_LIST_5410", 4);
                break;
            case R.id.rl_settings:
                OperationTracker.trackManageGroup(activity, 7);
                intent = new Intent();
                intent.setClass(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                MemoryCache.getInstance(getActivity()).putInt("MANAGE_LIST_5410", 9);
                break;
            case R.id.rl_quit:
                OperationTracker.trackManageGroup(activity, 8);
                // Quit opens page dialog 1 instead of starting an activity.
                showPageDialog(1);
                MemoryCache.getInstance(getActivity()).putInt("MANAGE_LIST_5410", 10);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean loadPage(int position, View child) {
        // Starts DataRefresher on a background task and returns true without waiting for it to
        // finish.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                DataRefresher.getInstance(getContext()).refresh();
            }
        });
        return true;
    }

    @Override
    public boolean hasPageData(int position) {
        return true;
    }

    @Override
    public boolean keepStateAfterLoad(int position) {
        return true;
    }

    @SuppressLint("NewApi")
    public boolean updateLayout() {

        boolean shouldUpdateLayout = false;

        // True on API 11 and above when external storage is emulated, and always true on API 7 and
        // below; API 8 to 10 give false. The result picks which local-app row variant
        // updateLocalAppItem shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            shouldUpdateLayout = Environment.isExternalStorageEmulated();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            shouldUpdateLayout = true;
        }

        return shouldUpdateLayout;
    }

    @Override
    public View createPageView(int position) {
        // Returns null when there is no activity; otherwise returns a PopBannerView wrapping the
        // inflated layout.
        PopBannerView popBannerView = null;
        if (getActivity() != null) {
            manageView = LayoutInflater.from(getActivity()).inflate(R.layout.manage_layout,
                    null);
            updateCountText = (TextView) manageView.findViewById(R.id.tv_update_count);
            iconsContainer = (LinearLayout) manageView.findViewById(R.id.layout_icons);
            manageView.findViewById(R.id.rl_update).setOnClickListener(this);

            installRemoveView = manageView.findViewById(R.id.tv_installed_and_app_remove);
            localAppManageText = (TextView) manageView.findViewById(R.id.tv_local_app_manage);
            localAppIcon = (ImageView) manageView.findViewById(R.id.iv_icon);
            // Must come after the three lookups above, because updateLocalAppItem returns early
            // while installRemoveView is null.
            updateLocalAppItem();

            manageView.findViewById(R.id.rl_local_app_manage).setOnClickListener(this);

            manageView.findViewById(R.id.rl_manage).setOnClickListener(this);
            {
                View containerForClean = manageView.findViewById(R.id.manage_container_for_clean);
                View clean = manageView.findViewById(R.id.rl_clean);
                AppPreferenceStore prefStore = AppPreferenceStore.getInstance(getActivity());
                // A phoneClean of 1 shows the clean row. A value of 0 also hides its container,
                // and any other value hides the row but leaves the container visible.
                int phoneClean = prefStore.getPhoneClean();
                clean.setVisibility(phoneClean == 1 ? View.VISIBLE : View.GONE);
                clean.setOnClickListener(this);
                updateCleanMargin();
                if (phoneClean == 0)
                {
                    containerForClean.setVisibility(View.GONE);
                }
            }
            // The assist row is wired only when both the resource flag and feature flag 8192 are
            // on; otherwise its whole layout is hidden.
            if (getActivity().getResources().getBoolean(R.bool.enable_accessibility) && AppPreferenceStore.getInstance(getActivity()).hasFeatureFlag8192()) {
                manageView.findViewById(R.id.lucky_packet_assist).setOnClickListener(this);
                assistDot = (ImageView)manageView.findViewById(R.id.assist_dot);
                boolean showDot = AppPreferenceStore.getInstance(getActivity()).isPacketAssistDot();
                assistDot.setVisibility(showDot ? View.VISIBLE : View.GONE);
            } else {
                manageView.findViewById(R.id.packet_assit_layout).setVisibility(View.GONE);
            }

            manageView.findViewById(R.id.rl_invite_install_anzhi).setOnClickListener(this);
            inviteScoreText = (TextView) manageView.findViewById(R.id.txt_invite_score);

            manageView.findViewById(R.id.rl_skin).setOnClickListener(this);
            // The skin row gets a click listener, but its layout is always hidden here.
            manageView.findViewById(R.id.ll_skin).setVisibility(View.GONE);

            manageView.findViewById(R.id.rl_night_model).setOnClickListener(this);

            manageView.findViewById(R.id.rl_settings).setOnClickListener(this);

            manageView.findViewById(R.id.rl_quit).setOnClickListener(this);

            feedbackDot = (ImageView) manageView.findViewById(R.id.feedbakc_new_msg);
            cleanDot = (ImageView) manageView.findViewById(R.id.clean_new_msg);
            if (AppPreferenceStore.getInstance(getActivity()).isCleanBaiduSwitch() && AppPreferenceStore.getInstance(getActivity()).isManageFlagMissing(1)) {
                cleanDot.setVisibility(View.VISIBLE);
            }
            refreshMessageDot();
            // Seeds the badge with the current count; later changes arrive through the AppManager
            // callbacks.
            setUpdateCount(appManager.countUpdates());
            popBannerView = new PopBannerView(getActivity());
            popBannerView.setContentView(manageView);
            // The GIF view is registered as an interceptor, and PopBannerView shows it with the
            // same 8192 flag that getTabFlags returns.
            pageViews[0] = new GifImageView(getActivity());
            addInterceptorView(pageViews[0]);
            popBannerView.showGifView(pageViews[0], 8192);
            LinearLayout manageRootLayout = (LinearLayout) manageView.findViewById(R.id.manage_lay);
            if(manageRootLayout != null) {
                MarketBaseActivity.applyBannerLayout(getActivity(), manageRootLayout, 8192);
            }
            // Runs after iconsContainer has been found, so this first call can fill in the icons.
            refreshUpdateIcons();
        }
        return popBannerView;
    }

    private void updateLocalAppItem() {
        MarketBaseActivity activity = getActivity();
        // Does nothing before createPageView or once the activity is finishing.
        if (installRemoveView != null && activity != null && !activity.isFinishing()) {
            // The install/remove line and the local-app label and icon appear only when
            // updateLayout is false, the device is special, and the MIUI version code property is
            // empty. In every other case the line is hidden and the uninstall label and icon are
            // used.
            if (!updateLayout() && DeviceUtils.isSpecialDevice() && TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.miui.ui.version.code"))) {
                //visible
                installRemoveView.setVisibility(View.VISIBLE);
                localAppManageText.setText(activity.getString(R.string.local_app_manage));
                localAppIcon.setImageDrawable(activity.getDrawableById(R.drawable.ic_software));
            } else {
                installRemoveView.setVisibility(View.GONE);
                localAppManageText.setText(activity.getString(R.string.tab_softuninstall));
                localAppIcon.setImageDrawable(activity.getDrawableById(R.drawable.ic_unload));
            }
        }
    }

    @Override
    public void scrollToTop(int position) {
    }

    @Override
    public void onHostDestroy() {
        appManager.removeStatusListener(this);
        appManager.removePkgListener(this);
        appManager.removePackageListener(this);
        if (getActivity() != null) {
            // The result listener is unregistered only while an activity is attached.
            getActivity().unregisterListener(resultListener);
        }
        AppPreferenceStore.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onStatusCode(int statusCode) {
        // The status code is only logged; the badge is recomputed from AppManager's own count
        // rather than from the callback arguments, and the same holds in onStatus.
        Logger.log(">>>> ManageGroup onAppUpdateChecked  informingCount:"+statusCode
                + " MarketApplication.getApplication().isOffline():"+ MarketApplication.getApplication().isOffline());
        setUpdateCount(appManager.countUpdates());
    }
    
    @Override
    public void onStatus(int updatableCount, int informingCount, String message, boolean firstLoad) {
        Logger.log(">>>> ManageGroup onAppUpdateChecked updatableCount:"+updatableCount + " informingCount:"+informingCount);
        setUpdateCount(appManager.countUpdates());
    }

    @Override
    public void onPackageAdded(PackageInfo packageInfo, boolean replaced) {
        // Installs and removals both recount, since either can change how many updates are
        // pending.
        setUpdateCount(appManager.countUpdates());
    }

    @Override
    public void onPackageRemoved(String packageName, boolean replaced) {
        setUpdateCount(appManager.countUpdates());
    }

    public void setUpdateCount(final int count) {
        // Posted to the view's queue, so callers on any thread can use it. A count above 0 shows
        // the number (3 shows "3"); 0 or less makes the badge INVISIBLE, so its space is kept. The
        // icon strip is refreshed after the badge.
        post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                // Before createPageView runs, a detached layout supplies the text view;
                // createPageView later replaces it with the one in the page.
                if (updateCountText == null) {
                    View managerView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.manage_layout, null);
                    updateCountText = (TextView) managerView.findViewById(R.id.tv_update_count);
                }
                if (count > 0) {
                    updateCountText.setText(String.valueOf(count));
                    updateCountText.setVisibility(View.VISIBLE);
                } else {
                    updateCountText.setVisibility(View.INVISIBLE);
                }
                updateCountText.postInvalidate();
                refreshUpdateIcons();
            }
        });
    }

    private void refreshUpdateIcons() {
        // Does nothing until the activity and the icon container exist.
        if (activity == null || iconsContainer == null) {
            return;
        }

        List<AppUpdateInfo> updates = AppManager.getInstance(activity).getUpdatesList(true, true);

        /*refresh ui only if updateApps changed*/
        boolean shouldRefresh = lastUpdateCount != updates.size();
        // Saved before the empty check, so going from 2 updates to 0 and back to 2 rebuilds the
        // icons.
        lastUpdateCount = updates.size();

        if (updates.size() == 0) {
            iconsContainer.setVisibility(View.GONE);
            return;
        } else {
            iconsContainer.setVisibility(View.VISIBLE);

            if (!shouldRefresh) {
                return;
            }
        }

        iconsContainer.removeAllViews();
        int showCount;
        // When the first screen dimension is above 480, four icons are shown, otherwise three. For
        // example, 5 updates on a 720-wide screen show 4 icons plus the has_more_update label.
        if (DeviceUtils.getScreenSize(activity)[0] > 480) {
            showCount = 4;
        } else {
            showCount = 3;
        }

        // Draws min(updates, showCount) icons, in list order.
        for (int i = 0; i < (updates.size() > showCount ? showCount : updates.size()); i++) {
            final AppUpdateInfo info = updates.get(i);
            final View iconView = new View(activity);
            // Each slot starts with the default icon as its background, 23 dp square with a 6 dp
            // right margin, and the background is replaced once the image loads.
            iconView.setBackgroundResource(R.drawable.ic_app_default);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.dip2px(23), activity
                    .dip2px(23));
            params.rightMargin = activity.dip2px(6);
            params.gravity = Gravity.CENTER_VERTICAL;
            iconsContainer.addView(iconView, params);
            ImageLoader3.getInstance(activity)
                    .displayImage(info.getIconUrl(), new ImageLoader3.ImageTarget() {
                        @Override
                        public boolean needsLoad(Object key) {
                            return true;
                        }

                        @Override
                        public Drawable getDefaultDrawable(Object key) {
                            return DrawableCache.getDrawable(key);
                        }

                        @Override
                        public Drawable getErrorDrawable(Object key) {
                            // Tries the sized loader first and then the cached fetch. The app's
                            // own icon URL uses the item icon size, and any other key uses the
                            // default size.
                            Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(),
                                    String.valueOf(key.hashCode()),
                                    false,
                                    key.equals(info.getIconUrl()) ?
                                            ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD :
                                            ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);

                            if (drawable == null) {
                                drawable = ImageLoader3.fetchDrawableCached(getActivity(),
                                        String.valueOf(key.hashCode()),
                                        (String) key,
                                        false,
                                        key.equals(info.getIconUrl()) ?
                                                ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD :
                                                ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
                            }

                            return drawable;
                        }

                        @Override
                        public void setDrawable(Object key, Drawable d) {
                            // Caches and retains the loaded drawable, then sets a new
                            // BitmapDrawable over its bitmap; d must be a BitmapDrawable for the
                            // cast to succeed.
                            if (d != null) {
                                DrawableCache.putDrawable(key, d);
                                DrawableCache.retainDrawable(d);
                                if (activity != null) {
                                    iconView.setBackgroundDrawable(new BitmapDrawable(activity
                                            .getResources(), ((BitmapDrawable) d).getBitmap()));
                                }
                            }
                        }
                    });
        }
        TextView text = new TextView(activity);
        // The label reads has_more_update when some updates were not drawn as icons, and
        // has_update otherwise.
        text.setText(updates.size() > showCount ? activity.getString(R.string.has_more_update)
                : activity.getString(R.string.has_update));
        // dip2px converts 14 dp to pixels, and the size is set in raw pixels so it is not scaled a
        // second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dip2px(14));
        text.setTextColor(0xffa6a6a6);
        text.setLines(1);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pa.gravity = Gravity.CENTER_VERTICAL;
        iconsContainer.addView(text, pa);
    }

    @Override
    public long getRootUiNode() {
        return 7340032L;
    }

    @Override
    public long getPageUiNode(int position) {
        return 0;
    }

    @Override
    public long getPageItemId(int pageIndex) {
        return 0;
    }

    @Override
    public void onRemoved() {
        refreshMessageDot();
    }

    @Override
    public void onUpdated() {
        refreshMessageDot();
    }

    private void refreshMessageDot() {
        // Skipped until createPageView has found feedbackDot. The unread count is read inside the
        // posted task, so it reflects the cache when the task runs; a positive count shows the
        // bubble and zero clears the image.
        if (feedbackDot != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    int count = FeedbackCache.getInstance(getActivity()).countUnread();
                    if (feedbackDot != null) {
                        feedbackDot.setImageDrawable(count > 0 ? getActivity().getThemedDrawable(
                                R.drawable.bg_msg_bubble)
                                : null
                        );
                    }
                }
            });
        }
    }

    public void updateCleanMargin(){
        // Works only after createPageView. It picks a 50 dp right margin when the manager mark
        // state is set, and 10 dp otherwise.
        if(manageView != null){
            boolean status = AppPreferenceStore.getInstance(getActivity()).isManagerMarkState();
            int visibility = status ? View.VISIBLE : View.GONE;
            // the params are built but not applied to any view
            RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,  RelativeLayout.LayoutParams.FILL_PARENT);
            mlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if(visibility == View.VISIBLE){
                mlp.rightMargin = getActivity().dip2px(50);
            }else{
                mlp.rightMargin = getActivity().dip2px(10);
            }
        }
    }

    @Override
    public void onPageClosed(int position) {
        super.onPageClosed(position);
        // Tells MainActivity the page is no longer loaded, then refreshes the update icons.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).onPageLoaded(false);
        }
        refreshUpdateIcons();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up update changes made while another screen was in front.
        refreshUpdateIcons();
    }

    @Override
    public void onPackageChanged(String pkgName) {
        // The row update is posted to the view's queue rather than run inside the package
        // callback.
        post(new Runnable() {
            @Override
            public void run() {
                updateLocalAppItem();
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The behavior receiver is unregistered only for request 9527 with RESULT_OK, a live
        // activity and a non-null receiver; setting it to null keeps a later matching result from
        // unregistering it again.
        if (resultCode == Activity.RESULT_OK && requestCode == 9527
                && getActivity() != null && behaviorReceiver != null) {
            getActivity().unregisterReceiver(behaviorReceiver);
            behaviorReceiver = null;
        }
        return false;
    }

    @Override
    public int getTabFlags(int position) {
        // The display value for this page's pop banner and space check, the same flag passed to
        // showGifView and applyBannerLayout.
        return 8192;
    }

    @Override
    public void onPreferenceChanged(String preferenceName, Object oldValue, Object newValue) {
        // Only a change to false has an effect: a false transfer-dot state hides that dot, and a
        // false mark state recomputes the clean margin, both on the UI thread. For these two keys,
        // newValue must be a Boolean.
        if ("MANAGER_TRANSFER_DOT_STATE".equals(preferenceName) && !(Boolean) newValue && transferDot != null) {
            activity.postToUi(new Runnable() {
                @Override
                public void run() {
                    transferDot.setVisibility(View.INVISIBLE);
                }
            });
        } else if ("MANAGER_MARK_STATE".equals(preferenceName) && !(Boolean) newValue) {
            activity.postToUi(new Runnable() {
                @Override
                public void run() {
                    updateCleanMargin();
                }
            });
        } else if ("PLUGIN_SWITCH".equals(preferenceName)) {
        }
    }
}
