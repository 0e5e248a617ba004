/*
 * Settings screen that ties each switch row in the inflated scroll layout to a flag kept by
 * SettingsManager. On creation it shows the stored values, and on each tap it writes the new value
 * back and usually records a SETTING stat. onCreate fetches SettingsManager before the init
 * methods run, because those methods look up the views and read their starting state from it.
 * onClick handles every tap, dispatching on the view id. Root setup, the update check and cache
 * clearing run on a background thread and report back through runOnUi, the handler field or
 * onUiMessage. The choice dialogs are built by id in onCreateDialog, and their rows write the pick
 * straight to SettingsManager and refresh the labels on this screen.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.azyx.play.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

import unnamed.ActionBarLayout;
import unnamed.BaseMarketDialog;
import unnamed.LoadingDialog;
import unnamed.AzplayStorage;
import unnamed.AnimationHelper;
import unnamed.Logger;
import unnamed.DeviceInfo;
import unnamed.DeviceUtils2;
import unnamed.StatsManager;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.AppDownloadManager;
import unnamed.AppStateManager;
import unnamed.DrawableCache;
import unnamed.NotificationDispatcher;
import unnamed.OperationTracker;
import unnamed.SettingsManager;
import unnamed.BaseRequest;
import unnamed.AppPreferenceStore;
import unnamed.TitleActionBar;

public class SettingsActivity extends ActionBarActivity implements
        View.OnClickListener {
    public static final String[] APP_NAMES = new String[] { " AnZhi", " 安智市场",
            " 安智市場", "安智市场" };

    private BaseMarketDialog installLocationDialog = null;
    /**
     * Receives the outcome of the manual update check started from onClick, where it is passed to
     * AppManager.showUpdateDialogOpt. Every message closes the loading dialog first, so a message
     * with a null obj only ends the wait and shows nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismissDialog();
            }
            // A non-null obj is read as an Integer error code. Network errors get the retry toast,
            // and every other code gets the no-update toast.
            if (msg.obj != null) {
                int errorCode = (Integer) msg.obj;
                if (BaseRequest.isNetworkError(errorCode)) {
                    SettingsActivity.this.showToast(SettingsActivity.this
                            .getStringRes(R.string.network_retry), 0);
                } else {
                    SettingsActivity.this.showToast(SettingsActivity.this
                            .getStringRes(R.string.toast_no_update), 0);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the caller asks to land on the download section, the scroll waits 100 ms. A view's
        // top stays 0 until the first layout pass has placed it, so scrolling at once would not
        // move to the section.
        Intent startIntent = getIntent();
        if (startIntent != null && startIntent.getBooleanExtra("EXTRA_SCROLL_DOWNLOAD", false)) {
        	final View headerView = scrollView.findViewById(R.id.download_setting_title);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                	scrollView.scrollTo(0, headerView.getTop());
                }
            }, 100);
            // The flag is cleared so that later reads of getIntent() in this instance no longer
            // ask for the scroll.
            getIntent().removeExtra("EXTRA_SCROLL_DOWNLOAD");
        }

        // This must come before initSettingViews, because every init method reads its switch's
        // starting state from loginManager.
        loginManager = SettingsManager.getInstance(this);

        initSettingViews();
        // This runs after initSettingViews because the scroll target uses downloadSetLayout and
        // zeroFlowLayout, which that call assigns.
        handleSkipItem();
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setTitle(getStringRes(R.string.menu_settings));
        actionBar.setActionVisibility(-1, View.GONE);
        actionBar.setActionVisibility(-4, View.GONE);
        // The title bar's navigation action just closes the screen.
        actionBar.setOnNavigationListener(new TitleActionBar.OnNavigationListener() {
            @Override
            public void onNavigate() {
                SettingsActivity.this.finish();
            }
        });
        return actionBar;
    }

    /**
     * EXTRA_SKIP_ITEM 1 scrolls to the download section, and any other value, including the
     * default 0, leaves the scroll where it is.
     */
    private void handleSkipItem() {
        int skipItem = getIntent().getIntExtra("EXTRA_SKIP_ITEM", 0);
        switch(skipItem) {
            case 1:
                scrollToInstallSection();
                break;
        }
    }

    private void scrollToInstallSection() {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // The offset is the sum of two tops: for example, 400 for downloadSetLayout plus
                // 120 for zeroFlowLayout scrolls to 520. The 500 ms delay gives the layout pass
                // time to set both values.
                scrollView.scrollTo(0, downloadSetLayout.getTop() + zeroFlowLayout.getTop());
            }
        }, 500);
    }

    @Override
    public View createContentView() {
        // The ScrollView returned here is kept as scrollView, the root that all later findViewById
        // lookups search.
        scrollView = (ScrollView) inflateLayout(R.layout.settings_layout);
        return scrollView;
    }

    private ScrollView scrollView;
    private View downloadPlusButton;
    private View downloadMinusButton;
    private View storageLocationLayout;
    private TextView downloadCountText;
    private TextView storagePathText;
    private LinearLayout downloadSetLayout;
    private RelativeLayout zeroFlowLayout;

    /**
     * The sections are set up in a fixed order: picture and network switches, download count and
     * storage path, auto-install (which also sets up the root and install-location rows), then
     * update notification.
     */
    @SuppressLint("NewApi")
    private void initSettingViews() {

        initNoPicSwitches();
        initDownloadSection();
        initAutoInstallSwitch();
        initAppUpdateSwitch();

        // The uninstall-residual row is made visible, and its switch assigned and seeded, only
        // when this preference in AppPreferenceStore is on. Otherwise uninstallResidualSwitch
        // stays null.
        if (AppPreferenceStore.getInstance(this).isCleanUninstallTrashSwitch()) {
            scrollView.findViewById(R.id.lay_uninstall_residual).setVisibility(View.VISIBLE);
            scrollView.findViewById(R.id.setting_layout_switch_uninstall_residual).setOnClickListener(this);
            uninstallResidualSwitch = (ImageView) scrollView.findViewById(R.id.switch_uninstall_residual);
            uninstallResidualSwitch.setSelected(loginManager.isUninstallResidual());
        }

        scrollView.findViewById(R.id.setting_layout_switch_uninstall_residual)
                .setOnClickListener(this);

        scrollView.findViewById(R.id.rl_video_setting).setOnClickListener(this);
        scrollView.findViewById(R.id.rl_check_update).setOnClickListener(this);

        // --- about
        scrollView.findViewById(R.id.rl_about).setOnClickListener(this);
    }

    /**
     * The auto-install switch shows AppStateManager.initialized. Reading it again on each resume
     * means that a return from the screen opened in onClick shows the current value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if (DeviceUtils2.isAutoInstallSupported()) {
            autoInstallSwitch.setSelected(AppStateManager.initialized);
        }
    }

    private void initAutoInstallSwitch() {
        scrollView.findViewById(R.id.setting_layout_switch_delete_apk_after).setOnClickListener(
                this);
        scrollView.findViewById(R.id.setting_layout_switch_auto_install).setOnClickListener(this);
        autoInstallSwitch = (ImageView) scrollView.findViewById(R.id.switch_auto_install);
        autoInstallSwitch.setOnClickListener(this);

        // The auto-install row is visible only when the device supports it and the server switch
        // in AppPreferenceStore is on. Otherwise it is set to GONE.
        if (DeviceUtils2.isAutoInstallSupported()
                && AppPreferenceStore.getInstance(this).isAnzhiAutoInstallServerSwitch()) {
            scrollView.findViewById(R.id.lay_auto_install).setVisibility(View.VISIBLE);
        } else {
            scrollView.findViewById(R.id.lay_auto_install).setVisibility(View.GONE);
        }

        deleteApkSwitch = (ImageView) scrollView.findViewById(R.id.switch_delete_apk_after_downloaded);
        deleteApkSwitch.setOnClickListener(this);
        deleteApkSwitch.setSelected(loginManager.isDeleteApkAfter());

        // The root quick-install and install-location rows are set up from here, so they follow
        // the auto-install row in the init order.
        initRootQuickSection();
    }

    private void initNoPicSwitches() {
        scrollView.findViewById(R.id.setting_layout_switch_no_pic).setOnClickListener(this);
        scrollView.findViewById(R.id.setting_layout_switch_wifi_only).setOnClickListener(this);
        zeroFlowLayout = (RelativeLayout) scrollView.findViewById(R.id.setting_layout_switch_zero_flow);
        zeroFlowLayout.setOnClickListener(this);

        // With the silent-update switch off, the zero-flow row and its divider are hidden. Their
        // switch is still looked up and seeded below, so a tap handler never finds a null view.
        if (!AppPreferenceStore.getInstance(this).isSilentUpdateSwitchOn()) {
            zeroFlowLayout.setVisibility(View.GONE);
            findViewById(R.id.setting_layout_switch_zero_flow_line).setVisibility(View.GONE);
        }

        noPicSwitch = (ImageView) scrollView.findViewById(R.id.switch_no_pic);
        wifiOnlySwitch = (ImageView) scrollView.findViewById(R.id.switch_wifi_only);
        zeroFlowSwitch = (ImageView) scrollView.findViewById(R.id.switch_zero_flow);

        noPicSwitch.setSelected(loginManager.isNoPicEnabled());
        wifiOnlySwitch.setSelected(loginManager.isWifiOnly());
        zeroFlowSwitch.setSelected(loginManager.isZeroFlow());

        noPicSwitch.setOnClickListener(this);
        wifiOnlySwitch.setOnClickListener(this);
        zeroFlowSwitch.setOnClickListener(this);
    }

    /**
     * Sets up the install-after switch, the max-download stepper and the storage-location row. The
     * stepper's range is 1 to 3.
     */
    private void initDownloadSection() {
        scrollView.findViewById(R.id.setting_layout_switch_install_after).setOnClickListener(this);
        downloadSetLayout = (LinearLayout) scrollView.findViewById(R.id.lay_download_set);
        installAfterSwitch = (ImageView) scrollView.findViewById(R.id.switch_install_after_downloaded);
        downloadPlusButton = scrollView
                .findViewById(R.id.iv_max_download_count_plus);
        downloadCountText = (TextView) scrollView
                .findViewById(R.id.tv_max_download_count);
        downloadMinusButton = scrollView
                .findViewById(R.id.iv_max_download_count_minus);

        installAfterSwitch.setOnClickListener(this);
        downloadPlusButton.setOnClickListener(this);
        downloadMinusButton.setOnClickListener(this);

        installAfterSwitch.setSelected(loginManager.isInstallAfterDownloaded());

        downloadPlusButton.setBackgroundDrawable(getDrawableRes(R.drawable.btn_increase));
        downloadMinusButton.setBackgroundDrawable(getDrawableRes(R.drawable.btn_settings_minus));
        // Only the upper bound is enforced here. A stored 5 is written back as 3 and shown as 3,
        // and the plus button is then disabled below.
        int maxDownloadCount = loginManager.getMaxDownloadCount();
        if (maxDownloadCount > 3) {
            loginManager.setMaxDownloadCount(3);
            maxDownloadCount = 3;
        }
        downloadCountText.setText("" + maxDownloadCount);

        // Each end of the range disables the button that would leave it. For example, 1 disables
        // minus and 3 disables plus.
        if (maxDownloadCount == 1) {
            downloadMinusButton.setEnabled(false);
            downloadMinusButton.setClickable(false);
        }
        if (maxDownloadCount >= 3) {
            downloadPlusButton.setEnabled(false);
            downloadPlusButton.setClickable(false);
        }

        // The storage path label is filled from the stored location before the row starts taking
        // taps.
        storagePathText = (TextView) scrollView.findViewById(R.id.txt_package_storage_location);
        updateStoragePathText();
        storageLocationLayout = scrollView.findViewById(R.id.setting_package_storage_location);
        storageLocationLayout.setOnClickListener(this);
    }

    /**
     * Clamps the request to the range 1 to 3, stores it, shows it and updates the stepper buttons.
     * For example, a request for 4 becomes 3.
     */
    private void setDownloadCount(int count) {
        if (count > 3) {
            count = 3;
        } else if (count < 1) {
            count = 1;
        }
        loginManager.setMaxDownloadCount(count);
        downloadCountText.setText("" + count);
        // Because each step is one, any move to an end starts from 2, where this branch enabled
        // both buttons. The end branches therefore only need to disable one side. For example, 2
        // to 3 leaves minus enabled and disables plus.
        if (count > 1 && count < 3) {
            downloadMinusButton.setEnabled(true);
            downloadMinusButton.setClickable(true);
            downloadPlusButton.setEnabled(true);
            downloadPlusButton.setClickable(true);
        } else if (count == 1) {
            downloadMinusButton.setEnabled(false);
            downloadMinusButton.setClickable(false);
        } else if (count == 3) {
            downloadPlusButton.setEnabled(false);
            downloadPlusButton.setClickable(false);
        }
    }

    @Override
    protected boolean exitOnBack() {
        return super.exitOnBack();
    }

    private LoadingDialog loadingDialog;
    private ImageView uninstallResidualSwitch;
    private ImageView rootQuickSwitch;
    /**
     * True while the background root setup from onClick is running. Taps on the root switch are
     * ignored until runRootInstall clears it on the UI thread.
     */
    private boolean rootInstallRunning = false;
    private ImageView appUpdateSwitch;
    private RelativeLayout installedLocationLayout;
    private TextView installedLocationTitle;
    private TextView installedLocationText;
    
    private ImageView wifiOnlySwitch;
    private ImageView noPicSwitch;
    private ImageView zeroFlowSwitch;

    private ImageView deleteApkSwitch;
    private ImageView autoInstallSwitch;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.setting_layout_switch_install_after:
        case R.id.switch_install_after_downloaded:
            loginManager.toggleInstallAfter();
            installAfterSwitch.setSelected(loginManager.isInstallAfterDownloaded());

            if (loginManager.isInstallAfterDownloaded()) {
                // The tracker gets 1 when install-after is turned on and 2 when it is turned off,
                // based on the value read after the toggle.
                OperationTracker.trackManageSetting(this, 1);
            } else {
                OperationTracker.trackManageSetting(this, 2);
            }
            StatsManager.getInstance(this).putInt("SETTING", 7);
            break;

        case R.id.setting_layout_switch_no_pic:
        case R.id.switch_no_pic:
            loginManager.toggleNoPic();
            noPicSwitch.setSelected(loginManager.isNoPicEnabled());
            StatsManager.getInstance(this).putInt("SETTING", 4);
            break;

        case R.id.setting_layout_switch_wifi_only:
        case R.id.switch_wifi_only:
            loginManager.toggleWifiOnly();
            wifiOnlySwitch.setSelected(loginManager.isWifiOnly());
            StatsManager.getInstance(this).putInt("SETTING", 5);
            break;

        case R.id.setting_layout_switch_zero_flow:
        case R.id.switch_zero_flow:
            loginManager.setZeroFlow(!loginManager.isZeroFlow());
            zeroFlowSwitch.setSelected(loginManager.isZeroFlow());
            StatsManager.getInstance(this).putInt("SETTING", 6);
            break;

        case R.id.iv_max_download_count_plus: {
            // The count is read before it changes, so count + 1 is the requested value. From 2 the
            // request is 3 and the stat 11 is recorded. From 3 the request of 4 is clamped by
            // setDownloadCount and falls to default, so no stat is recorded.
            int count = loginManager.getMaxDownloadCount();
            setDownloadCount(count + 1);
            switch (count + 1) {
            case 2:
                StatsManager.getInstance(this).putInt("SETTING", 10);
                break;
            case 3:
                StatsManager.getInstance(this).putInt("SETTING", 11);
                break;
            default:
                break;
            }
            break;
        }
        case R.id.iv_max_download_count_minus: {
            int count = loginManager.getMaxDownloadCount();
            // Lowering the limit is refused while more downloads are active than the new limit
            // allows. For example, with a limit of 3 and 3 active downloads, 3 > 2, so only the
            // toast appears and nothing is stored.
            if (AppDownloadManager.getInstance(this).getActiveDownloadCount() > (count - 1)) {
                this.postToast(getStringRes(R.string.download_task_size_msg),0);
                break;
            }
            setDownloadCount(count - 1);
            switch (count - 1) {
            case 1:
                StatsManager.getInstance(this).putInt("SETTING", 9);
                break;
            case 2:
                StatsManager.getInstance(this).putInt("SETTING", 10);
                break;
            case 3:
                StatsManager.getInstance(this).putInt("SETTING", 11);
                break;
            default:
                break;
            }
            break;
        }

        case R.id.setting_package_storage_location: {
            // path[0] is the first storage root and path[1] the second. On API 19 the first is
            // dropped whenever a second exists.
            String path[] = AzplayStorage.getStoragePaths(getSystemService(Context.STORAGE_SERVICE));
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                if (path[1] != null) {
                    path[0] = null;
                } 
            }
            
            // The three cases together mean that either root is null. The dialog therefore opens
            // only when both roots exist and both pass the probe below, which on API 19 rules out
            // the case where both roots were found.
            if ((path[0] == null && path[1] == null) || (path[0] != null && path[1] == null) || (path[0] == null &&  path[1] != null)) {
                this.showToastRes(R.string.toast_not_select_download_location, Toast.LENGTH_SHORT);
                break;
            }

            // This is a writability probe for each root. It uses anzhi/temp/ if anzhi exists, else
            // anzhi_backup/temp/ if that exists, else the bare anzhi folder, and it creates that
            // folder and deletes it again. A folder that already exists is checked with canWrite()
            // and left in place. Any break inside this try leaves the switch without opening the
            // dialog.
            try {
                if (path[0] != null) {
                    File file = new File(path[0] + "anzhi");
                    File backupFile = new File(path[0] + "anzhi_backup");
                    File tf = null;
                    if (file != null && file.exists()) {
                        tf = new File(path[0] + "anzhi/temp/");
                    } else if (backupFile != null && backupFile.exists()) {
                        tf = new File(path[0] + "anzhi_backup/temp/");
                    }

                    if (tf != null) {
                        file = tf;
                    }

                    if (file != null) {
                        boolean existed = file.isDirectory();
                        // A folder that already exists is probed with canWrite() and left alone. A
                        // missing one is created with mkdirs(). A false result, including from an
                        // existing folder, shows the toast and skips the dialog.
                        boolean writable = existed ? file.canWrite() : file.mkdirs();
                        if (!writable) {
                            this.showToastRes(R.string.toast_not_select_download_location, Toast.LENGTH_SHORT);
                            break;
                        } else if (!existed) {
                            // Only a folder that this probe created is removed. File.delete
                            // removes just the deepest folder of the path.
                            file.delete();
                        }
                    }
                }

                if (path[1] != null) {
                    File file = new File(path[1] + "anzhi");
                    File backupFile = new File(path[1] + "anzhi_backup");
                    File tf = null;
                    if (file != null && file.exists()) {
                        tf = new File(path[1] + "anzhi/temp/");
                    } else if (backupFile != null && backupFile.exists()) {
                        tf = new File(path[1] + "anzhi_backup/temp/");
                    }

                    if (tf != null) {
                        file = tf;
                    }

                    if (file != null) {
                        boolean existed = file.isDirectory();
                        boolean writable = existed ? file.canWrite() : file.mkdirs();
                        if (!writable) {
                            this.showToastRes(R.string.toast_not_select_download_location, Toast.LENGTH_SHORT);
                            break;
                        } else if (!existed) {
                            file.delete();
                        }
                    }
                }
            } catch (Throwable t) {
                // Any error thrown while probing either root is logged and ends in the same toast
                // as a failed probe.
                Logger.error(t);
                this.showToastRes(R.string.toast_not_select_download_location, Toast.LENGTH_SHORT);
                break;
            }
            // The stat is recorded and the dialog opened only after both probes pass. The dialog's
            // content comes from createStorageLocationView.
            StatsManager.getInstance(this).putInt("SETTING", 24);
            showDialogById(DIALOG_CHOOSE_DOWNLOAD_PATH);
            break;
        }

        case R.id.setting_layout_switch_auto_install:
        case R.id.switch_auto_install: {
            // Once AppStateManager.initialized is set, a tap opens the accessibility settings.
            // Before that it opens the tip dialog activity instead, and the switch is then
            // refreshed in onResume.
            if (AppStateManager.initialized) {
                openAccessibilitySettings();
            } else {
                Intent intent = new Intent(this, MarketAutoInstallTipDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;
        }

        case R.id.setting_layout_switch_delete_apk_after:
        case R.id.switch_delete_apk_after_downloaded: {
            // The switch is set to the negation of the current value before the toggle, so it
            // already matches the stored value after the toggle.
            deleteApkSwitch.setSelected(!loginManager.isDeleteApkAfter());
            loginManager.toggleDeleteApk();

          //删除数据初始化
            StatsManager.getInstance(this).putInt("SETTING", 8);
            // Each change of the delete-APK switch resets the package-deletion time to 0 and turns
            // automatic package deletion off.
            AppPreferenceStore.getInstance(this).setPkgDelTime(0);
            AppPreferenceStore.getInstance(this).setPkgDelAuto(false);
            
            break;
        }

        case R.id.setting_layout_switch_root_quick:
        case R.id.switch_root_quick_install: {
            // A second tap while setup is running is dropped, so at most one background root task
            // runs at a time.
            if (rootInstallRunning) {
                break;
            }
            StatsManager.getInstance(this).putInt("SETTING", 1);

            // Turning root install off is done on the UI thread. It also greys out the
            // install-location row and resets the location to 0, because that choice depends on
            // root install being on.
            if (loginManager.isRootQuickInstall()) {
                installedLocationTitle.setTextColor(getColorRes(R.color.setting_disabled_title_color));
                installedLocationText.setTextColor(getColorRes(R.color.setting_disabled_title_color));
                loginManager.setInstalledLocation(0);
                updateInstalledText(0);

                loginManager.toggleRootQuick();
                rootQuickSwitch.setSelected(loginManager
                        .isRootQuickInstall());
            } else {
                // The measured width is saved into the layout params before the switch's
                // background is removed, so the switch keeps its width while it shows the spinning
                // progress drawable.
                int width = rootQuickSwitch.getWidth();
                ViewGroup.LayoutParams lp = rootQuickSwitch
                        .getLayoutParams();
                rootQuickSwitch.setBackgroundDrawable(null);
                rootQuickSwitch.setImageDrawable(getDrawableRes(R.drawable.root_progress));
                lp.width = width;
                rootQuickSwitch.invalidate();
                Animation rotateAnimation = AnimationHelper.createRotateAnimation(false);
                rootQuickSwitch.startAnimation(rotateAnimation);
                // The flag is set before the background task starts, and the task's UI callback
                // clears it.
                rootInstallRunning = true;

                TaskRunner.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        runRootInstall();
                    }
                });
            }
            break;
        }

        case R.id.setting_installed_location: {

            // Despite the local name, a true result means the location choice is supported: the
            // API level is high enough and an SD card is available.
            boolean locationNoSupport = isInstalledLocationSupported();
            Logger.info("locationNoSupport:" + locationNoSupport);
            if (locationNoSupport) {
                if (loginManager.isRootQuickInstall()) {

                    // The dialog is not opened a second time while it is already showing.
                    // installLocationDialog is assigned in onCreateDialog.
                    if (installLocationDialog != null && installLocationDialog.isShowing()) {
                        break;
                    }
                    showDialogById(DIALOG_CHOOSE_INSTALLED_LOCATION);
                    StatsManager.getInstance(this).putInt("SETTING", 3);
                } else {
                    // Without root quick-install, the toast tells the user which option must be
                    // enabled before the install location can be chosen.
                    showToast(getString(R.string.toast_open_root_install,
                            getString(R.string.setting_download_rooted_user_auto_install)), 0);
                }
            } else {
                showToastRes(R.string.install_location_no_support, Toast.LENGTH_SHORT);
            }
            break;
        }

        case R.id.setting_layout_switch_app_update:
        case R.id.switch_app_update_notification: {
            // When the notification is on, its pending update notification is cancelled before the
            // toggle, so turning the option off clears any notification already shown.
            if (loginManager.isAppUpdateNotify()) {
                NotificationDispatcher.getInstance(this).cancelAppUpdate();
            }
            loginManager.toggleAppUpdate();
            appUpdateSwitch.setSelected(loginManager.isAppUpdateNotify());

            if (loginManager.isAppUpdateNotify()) {
                OperationTracker.trackManageSetting(this, 3);
            } else {
                OperationTracker.trackManageSetting(this, 4);
            }

            StatsManager.getInstance(this).putInt("SETTING", 19);
            break;
        }

        case R.id.setting_layout_switch_uninstall_residual: {

            // The stat is chosen from the value before the toggle: 6 when the option is being
            // turned off and 5 when it is being turned on.
            if (loginManager.isUninstallResidual()) {
                StatsManager.getInstance(this).putInt("CLEAN_OPT", 6);
            } else {
                StatsManager.getInstance(this).putInt("CLEAN_OPT", 5);
            }

            loginManager.toggleUninstallResidual();
            uninstallResidualSwitch.setSelected(loginManager.isUninstallResidual());

        }
            break;
        case R.id.rl_video_setting: {
            startActivity(new Intent(this, VideoSettingActivity.class));
            break;
        }
        case R.id.rl_check_update: {
            // The dialog is kept in loadingDialog so the handler field can close it when
            // AppManager reports back from the background thread.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setDialogTitle(getStringRes(R.string.find_new_update));
            loadingDialog.showDialog();
            TaskRunner.runInBackground(new Runnable() {

                @Override
                public void run() {
                    AppManager.getInstance(SettingsActivity.this)
                            .showUpdateDialogOpt(true, null, handler, true);
                }
            });
            StatsManager.getInstance(this).putInt("SETTING", 15);
            break;
        }
        case R.id.rl_about: {
            int delayTime = 0;
            // On API 19 and above, the About screen opens after 300 ms. Below that it opens with
            // no delay.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                delayTime = 300;
            }
            runDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(SettingsActivity.this, AboutActivity.class);

                    SettingsActivity.this.startActivity(intent);
                }
            },delayTime);
            StatsManager.getInstance(this).putInt("SETTING", 16);
            break;
        }
        default:
            break;
        }
    }

    private void initAppUpdateSwitch() {
        scrollView.findViewById(R.id.setting_layout_switch_app_update).setOnClickListener(this);
        appUpdateSwitch = (ImageView) scrollView.findViewById(R.id.switch_app_update_notification);
        appUpdateSwitch.setOnClickListener(this);
        appUpdateSwitch.setSelected(loginManager.isAppUpdateNotify());
    }

    private void initRootQuickSection() {
        scrollView.findViewById(R.id.setting_layout_switch_root_quick).setOnClickListener(this);
        rootQuickSwitch = (ImageView) scrollView.findViewById(R.id.switch_root_quick_install);
        // CENTER draws the image at its own size, so the progress drawable set during root setup
        // is not stretched to the switch's bounds.
        rootQuickSwitch.setScaleType(ImageView.ScaleType.CENTER);
        rootQuickSwitch.setSelected(loginManager.isRootQuickInstall());
        rootQuickSwitch.setOnClickListener(this);

        installedLocationLayout = (RelativeLayout) scrollView
                .findViewById(R.id.setting_installed_location);
        installedLocationLayout.setOnClickListener(this);
        installedLocationTitle = (TextView) scrollView
                .findViewById(R.id.txt_installed_location_title);
        installedLocationText = (TextView) scrollView
                .findViewById(R.id.txt_installed_location);
        // This gives the install-location row its enabled or greyed state and its label from the
        // stored root flag and the SD card check.
        refreshInstalledLocation();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean isInstalledLocationSupported() {
        // True only on API 8 or later with an SD card available, as reported by AzplayStorage.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                && AzplayStorage.isSdCardAvailable();
    }

    /**
     * Runs on a background thread. The toggle is attempted there, and the stored flag read back
     * afterwards decides whether the attempt counts as success.
     */
    private void runRootInstall() {
        loginManager.toggleRootQuick();
        final boolean rootInstall = loginManager.isRootQuickInstall();

        // View changes must happen on the UI thread. This puts back the normal switch background
        // in place of the progress image and lowers rootInstallRunning so taps are accepted again.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                rootInstallRunning = false;
                rootQuickSwitch.clearAnimation();
                rootQuickSwitch.setImageDrawable(null);
                rootQuickSwitch.setBackgroundResource(R.drawable.setting_switch);
                rootQuickSwitch.setSelected(rootInstall);

                // Only on success is the stat recorded and the install-location row refreshed,
                // which can now enable it.
                if (rootInstall) {
                    StatsManager.getInstance(SettingsActivity.this).putInt("SETTING", 2);
                    SettingsActivity.this.showToastRes(R.string.toast_root_successful,
                            Toast.LENGTH_SHORT);
                    refreshInstalledLocation();
                } else {
                    SettingsActivity.this.showToastRes(R.string.toast_root_failed,
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void refreshInstalledLocation() {
        // The row is drawn as active only when root quick-install is on and the location is
        // supported. In any other case the stored location is forced back to 0, the default.
        if (loginManager.isRootQuickInstall() && isInstalledLocationSupported()) {
            installedLocationTitle.setTextColor(getColorRes(R.color.setting_title_color));
            installedLocationText.setTextColor(getColorRes(R.color.setting_info_color));

            installedLocationLayout.setOnClickListener(this);
        } else {
            installedLocationTitle.setTextColor(getColorRes(R.color.setting_disabled_title_color));
            installedLocationText.setTextColor(getColorRes(R.color.setting_disabled_title_color));
            loginManager.setInstalledLocation(0);
        }
        updateInstalledText(loginManager.getInstalledLocation());
    }

    /**
     * Maps a stored install location to its label: 0 is the default, 1 prefers the SD card and 2
     * prefers phone memory. Any other value leaves the current text as it is.
     */
    private void updateInstalledText(int value) {

        switch (value) {
        case 0: {
            installedLocationText.setText(getString(R.string.default_installed_location));
            break;
        }
        case 1: {
            installedLocationText.setText(getString(R.string.installed_sd_priority));
            break;
        }
        case 2: {
            installedLocationText.setText(getString(R.string.installed_phone_memory_priority));
            break;
        }
        }
    }

    /**
     * The progress dialog shows before the background clear starts. The result comes back as a
     * message to onUiMessage, which closes it.
     */
    private void clearAllData() {
        showDialogById(DIALOG_CLEAR_CACHE_DATA);
        // All notifications are reset before the file cleanup starts.
        NotificationDispatcher.getInstance(this).resetAll();
        TaskRunner.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (clearCache()) {
                    sendMessageId(MSG_CLEAR_CACHE_SUCC);
                } else {
                    sendMessageId(MSG_CLEAR_CACHE_FAILED);
                }
            }
        });
    }

    private SettingsManager loginManager;
    private ImageView installAfterSwitch;

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        // This progress dialog cannot be cancelled, so it stays up until onUiMessage closes it
        // when the clear finishes.
        case DIALOG_CLEAR_CACHE_DATA: {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.setCancelable(false);
            dialog.setDialogTitle(getStringRes(R.string.set_clean_data_progress_des));
            return dialog;
        }
        case DIALOG_CLEAR_CACHE: {
            // Confirmation dialog: its positive button starts clearAllData and records stat 23.
            return new BaseMarketDialog.Builder(this)
                    .setTitle(getStringRes(R.string.set_clean_data_title))
                    .setContentText(getStringRes(R.string.set_clean_data_msg))
                    .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearAllData();
                            StatsManager.getInstance(SettingsActivity.this).putInt("SETTING", 23);
                        }
                    }).create();
        }
        case DIALOG_CHOOSE_INSTALLED_LOCATION: {
            // The dialog is kept in a field so that the install-location tap can check isShowing()
            // before asking for it again.
            installLocationDialog = new BaseMarketDialog.Builder(this)
                .setTitle(getStringRes(R.string.app_installed_location))
                .setContentView(createInstallLocationView())
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateInstalledText(loginManager.getInstalledLocation());
                    }
                })
                .create();

            // The buttons are hidden, so the choice is made by tapping a row in the content view,
            // and the title's exit control closes the dialog.
            installLocationDialog.getContentView().setButtonsVisible(false);
            installLocationDialog.getContentView().setTitleExitVisible(true);
            return installLocationDialog;
        }

        case DIALOG_CHOOSE_DOWNLOAD_PATH: {
            return new BaseMarketDialog.Builder(this)
                    .setTitle(getString(R.string.setting_download_package_storage_location_title))
                    .setTitleExitVisible(true)
                    .setButtonsVisible(false)
                    .setContentView(createStorageLocationView()).create();

        }
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Builds the three-way install-location picker. Each tap stores the choice, moves the check
     * mark, updates the label on this screen and closes the dialog.
     */
    private View createInstallLocationView() {
        View v = inflateLayout(R.layout.setting_set_installocation_item);
        ImageView checkview_default = (ImageView) v.findViewById(R.id.status_default);
        ImageView checkview_sdcard = (ImageView) v.findViewById(R.id.status_sd);
        ImageView checkview_internal = (ImageView) v.findViewById(R.id.status_internal);
        // The order of this array matches the stored values 0, 1 and 2, so a stored location can
        // be used directly as the index of the checked view.
        final ImageView[] views = new ImageView[] { checkview_default, checkview_sdcard,
                checkview_internal };
        updateInstallChecks(views, loginManager.getInstalledLocation());

        // A row and its check image share one listener. A choice is saved at once, so it takes
        // effect even if the dialog is left through the title exit.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.layout_default:
                case R.id.status_default: {
                    loginManager.setInstalledLocation(0);
                    updateInstallChecks(views, 0);
                    break;
                }
                case R.id.layout_sdcard:
                case R.id.status_sd: {
                    loginManager.setInstalledLocation(1);
                    updateInstallChecks(views, 1);
                    StatsManager.getInstance(SettingsActivity.this).putInt("SETTING", 18);
                    break;
                }
                case R.id.layout_internal:
                case R.id.status_internal: {
                    loginManager.setInstalledLocation(2);
                    updateInstallChecks(views, 2);
                    StatsManager.getInstance(SettingsActivity.this).putInt("SETTING", 17);
                    break;
                }
                }
                updateInstalledText(loginManager.getInstalledLocation());
                dismissAllDialogs();
            }
        };
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(listener);
        }
        View layout_default = v.findViewById(R.id.layout_default);
        View layout_sdcard = v.findViewById(R.id.layout_sdcard);
        View layout_internal = v.findViewById(R.id.layout_internal);
        layout_default.setOnClickListener(listener);
        layout_sdcard.setOnClickListener(listener);
        layout_internal.setOnClickListener(listener);

        return v;
    }

    /**
     * Exactly one image is checked when the index is in range. An out-of-range index leaves all of
     * them unchecked.
     */
    private void updateInstallChecks(ImageView[] views, int index) {
        for (int i = 0; i < views.length; i++) {
            if (index == i) {
                views[i].setImageDrawable(getDrawableRes(R.drawable.chk_chcked_normal));
            } else {
                views[i].setImageDrawable(getDrawableRes(R.drawable.chk_unchecked_normal));
            }
        }
    }

    /**
     * Clears the app's internal cache folder and the app's folder on external storage, then
     * empties DrawableCache. Only the internal result goes into the return value, and onUiMessage
     * turns it into the success or failure toast.
     */
    public boolean clearCache() {
        boolean successful = true;
        successful = clearDirectory(getCacheDir()) && successful;
        // The result of the external clear is not used, so a failure there does not change what is
        // returned.
        clearExternalCache();

        DrawableCache.clearAll();

        return successful;
    }

    private boolean clearExternalCache() {
        boolean successful = true;
        // The external folder is cleared only when external storage is writable and the folder
        // exists. Otherwise the result stays true.
        if (AzplayStorage.isExternalStorageWritable()) {
            File sdcardCache = new File(AzplayStorage.getAzplayRootDirectory());
            if (sdcardCache.exists()) {
                successful = clearDirectory(sdcardCache);
            }
        }
        return successful;
    }

    /**
     * 递归删除文件，保留下载目录中的安装包、皮肤目录中的文件、主题文件和下载任务文件
     */
    private boolean clearDirectory(File root) {
        boolean successful = true;

        // A null root counts as success. A directory is descended into but is itself never
        // deleted, so the folder tree stays in place and only files are removed.
        if (root != null) {
            if (root.isDirectory()) {

                // The directory paths from AzplayStorage are compared with a "/" appended, so they
                // match only if the stored form ends with a slash.
                final boolean isDownloadDir = (root.getPath() + "/")
                        .equals(AzplayStorage.getDownloadDirectory());
                final boolean isSkinDir = (root.getPath() + "/")
                        .equals(AzplayStorage.getSkinDirectory());

                // Entries the filter rejects are neither deleted nor entered. Anything inside a
                // kept folder therefore survives too.
                File[] files = root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        // For example, if the download folder holds a.apk, a.apk.go and b.tmp,
                        // only b.tmp passes this test.
                        if (isDownloadDir
                                && ((pathname.getName().endsWith(".apk") || pathname.getName().endsWith(
                                        ".apk.go")))) {
                            return false;
                        }
                        // Inside the skin folder every entry is kept. A .theme file is kept
                        // wherever it is.
                        if (isSkinDir || pathname.getName().endsWith(".theme")) {
                            return false;
                        }
                        // Any file whose path equals the save path of any download known to
                        // AppDownloadManager is kept. The full download list is scanned for each
                        // file.
                        Iterator<DownloadInfo> iterator = AppDownloadManager.getInstance(
                                SettingsActivity.this).getAllDownloads().iterator();
                        while (iterator.hasNext()) {
                            DownloadInfo info = iterator.next();
                            if (pathname.getPath().equals(info.getSavePath())) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        // The non-short-circuit & makes every child get cleared even after one has
                        // failed. The result is true only if all of them succeed.
                        successful = clearDirectory(file) & successful;
                    }
                }
                // For the app's own cache folder, failures among its children are ignored and the
                // folder reports success.
                if (root.getPath().equals(getCacheDir().getPath())) {
                    successful = true;
                }
            } else {
                // A file counts as cleared if the delete call succeeded or the file is gone
                // afterwards. A file that was already missing also counts as cleared.
                boolean succ = root.delete();
                if (root.exists()) {
                    successful = succ || !root.exists();
                } else {
                    successful = true;
                }
            }
        } else {
            successful = true;
        }
        return successful;
    }

    @Override
    protected void onUiMessage(Message msg) {
        // Both results close the progress dialog opened in clearAllData, then show the matching
        // toast.
        switch (msg.what) {
        case MSG_CLEAR_CACHE_SUCC:
            dismissDialogById(DIALOG_CLEAR_CACHE_DATA);
            showToast(getStringRes(R.string.set_clean_data_succeed), 0);
            break;
        case MSG_CLEAR_CACHE_FAILED:
            dismissDialogById(DIALOG_CLEAR_CACHE_DATA);
            showToast(getStringRes(R.string.set_clean_data_failure), 0);
            break;
        }
    }

    /**
     * 安装程序存储位置
     */
    private View createStorageLocationView() {
        // Builds the two-choice storage picker. Index 0 is the first storage root and index 1 the
        // second, matching the values stored by setStorageLocation.
        View v = inflateLayout(R.layout.setting_download_package_storage_location);
        final View layout_default = v.findViewById(R.id.layout_storage_location_default);
        final View layout_internal = v.findViewById(R.id.layout_storage_location_internal);
        final ImageView check_default = (ImageView) v.findViewById(R.id.check_storage_location_default);
        final ImageView check_internal = (ImageView) v.findViewById(R.id.check_storage_location_internal);
        final TextView tv_default = (TextView) v.findViewById(R.id.tv_storage_location_default);
        final TextView tv_internal = (TextView) v.findViewById(R.id.tv_storage_location_internal);
        final ImageView[] views = new ImageView[] { check_default, check_internal };
        int intValue = SettingsManager.getInstance(this).getStorageLocation();

        String[] path = AzplayStorage.getStoragePaths(getSystemService(Context.STORAGE_SERVICE));
        // The root equal to the primary external storage directory, with a trailing slash, gets
        // the normal title color and is enabled. For the first root this also requires the stored
        // location to be 0.
        if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(path[0])
                && intValue == 0) {
            tv_default.setTextColor(getColorRes(R.color.setting_title_color));
            layout_default.setEnabled(true);
            check_default.setEnabled(true);
        } else if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/")
                .equals(path[1])) {
            tv_internal.setTextColor(getColorStateListRes(R.color.setting_title_color));
            layout_internal.setEnabled(true);
            check_internal.setEnabled(true);
        }

        // The root that is the primary external storage gets a "（默认）" suffix on its label.
        if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(path[0])) {
            tv_default.setText(getString(R.string.setting_download_package_storage_location_default)
                    + "（默认）");
        } else if ((Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(path[1])) {
            tv_internal.setText(getString(R.string.setting_download_package_storage_location_internal)
                    + "（默认）");
        }

        // A missing root is disabled and greyed. For the first root the plain label is also
        // restored, which removes any suffix added above.
        if (path[0] == null) {
            tv_default.setTextColor(getColorRes(R.color.setting_disabled_title_color));
            tv_default.setText(getString(R.string.setting_download_package_storage_location_default));
            layout_default.setEnabled(false);
            check_default.setEnabled(false);
        }

        if (path[1] == null) {
            tv_internal.setTextColor(getColorStateListRes(R.color.setting_disabled_title_color));
            layout_internal.setEnabled(false);
            check_internal.setEnabled(false);
        }

        // Check marks are drawn only after the enabled states are set, because updateStorageChecks
        // uses isEnabled() to pick the disabled image.
        if (path[0] != null || path[1] != null) {
            updateStorageChecks(views, loginManager.getStorageLocation());
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                // 默认目录
                case R.id.layout_storage_location_default:
                case R.id.check_storage_location_default: {
                    // A disabled row ignores the tap but still closes the dialog.
                    if (layout_default.isEnabled()) {
                        loginManager.setStorageLocation(0);
                        updateStorageChecks(views, 0);
                        updateStoragePathText();
                        StatsManager.getInstance(SettingsActivity.this).putInt("SETTING", 26);
                    }
                    break;
                }
                // 手机目录
                case R.id.layout_storage_location_internal:
                case R.id.check_storage_location_internal: {
                    if (layout_internal.isEnabled()) {
                        loginManager.setStorageLocation(1);
                        updateStorageChecks(views, 1);
                        updateStoragePathText();
                    }
                    // Stat 25 is recorded even when the internal row is disabled and nothing was
                    // stored.
                    StatsManager.getInstance(SettingsActivity.this).putInt("SETTING", 25);

                    break;
                }
                }
                dismissAllDialogs();
            }
        };
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(listener);
        }
        v.findViewById(R.id.layout_storage_location_default).setOnClickListener(listener);
        v.findViewById(R.id.layout_storage_location_internal).setOnClickListener(listener);
        return v;
    }

    /**
     * Each image has one of three looks: checked when it is at the index, greyed when it is
     * unchecked and disabled, and normal when it is unchecked and enabled.
     */
    private void updateStorageChecks(ImageView[] views, int index) {
        for (int i = 0; i < views.length; i++) {
            if (index == i) {
                views[i].setImageDrawable(getDrawableRes(R.drawable.chk_chcked_normal));
            } else if (!views[i].isEnabled()) {
                views[i].setImageDrawable(getDrawableRes(R.drawable.chk_unchecked_disable));
            } else {
                views[i].setImageDrawable(getDrawableRes(R.drawable.chk_unchecked_normal));
            }
        }
    }

    @SuppressLint("SdCardPath")
    private void updateStoragePathText() {
        int intValue = SettingsManager.getInstance(this).getStorageLocation();

        String[] path = AzplayStorage.getStoragePaths(getSystemService(Context.STORAGE_SERVICE));

        // The subfolder switches to the backup name when the current download directory from
        // AzplayStorage contains "anzhi_backup".
        String download = "anzhi/download/";
        String download_back = AzplayStorage.getDownloadDirectory(SettingsActivity.this);
        if (download_back.contains("anzhi_backup"))
            download = "anzhi_backup/download";

        String sdcardpath = null;

        String finalpath = AzplayStorage.getApkDownloadDirectory(SettingsActivity.this, path);
        if (intValue == 0 && finalpath != null) {
            // 路径中的 /0/、/1/ 显示为 sdcard0、sdcard1
            sdcardpath = finalpath;
            // For example, "/storage/emulated/0/x/" is shown as "/storage/emulated/sdcard0/x/".
            // The "/1/" case is tried only when no "/0/" appears.
            if (sdcardpath != null && sdcardpath.contains("/0/"))
                sdcardpath = sdcardpath.replace("/0/", "/sdcard0/");
            else if (sdcardpath != null && sdcardpath.contains("/1/"))
                sdcardpath = sdcardpath.replace("/1/", "/sdcard1/");
            storagePathText.setText("SD卡：" + sdcardpath);
        } else {
            // 路径中的 /0/、/1/ 显示为 sdcard0、sdcard1
            if (path[1] != null) {
                // The second root is renamed the same way, but only when it ends in "/0/" or
                // "/1/". String.replace changes every occurrence, not just the last one.
                if (path[1].endsWith("/0/")) {
                    path[1] = path[1].replace("/0/", "/sdcard0/");
                } else if (path[1].endsWith("/1/")) {
                    path[1] = path[1].replace("/1/", "/sdcard1/");
                }
            }
            storagePathText.setText("手机："
                    + (null != path[1] ? (path[1] + download) : getCacheDir().getAbsolutePath()));
        }
    }

    public static final String[] SHELF_NAMES = new String[] { "Bookshelf", "我的书架", "我的書架" };
    /**
     * Message ids are sent by clearAllData and handled in onUiMessage.
     */
    private static final int MSG_CLEAR_CACHE_SUCC = 9;
    /**
     * The two message ids are sent from clearAllData's background task and read in onUiMessage.
     */
    private static final int MSG_CLEAR_CACHE_FAILED = 10;
    /**
     * The dialog ids are passed to showDialogById and dismissDialogById and chosen from in
     * onCreateDialog. DIALOG_CLEAR_CACHE_DATA is the non-cancellable progress dialog shown during
     * cache clearing.
     */
    private static final int DIALOG_CLEAR_CACHE_DATA = 7;
    private static final int DIALOG_CLEAR_CACHE = 11;
    private static final int DIALOG_CHOOSE_INSTALLED_LOCATION = 12;
    private static final int DIALOG_CHOOSE_DOWNLOAD_PATH = 13;
}
