/*
 * Forces the user to take a store update: the dialog downloads the update package, shows progress
 * and offers to install once the download is done. Cancel, or two back presses in quick
 * succession, exits the app. onCreate takes the update info from AppManager, or runs a check
 * behind a loading dialog and closes if there is still nothing. showUpdate then checks whether a
 * finished file already exists, creates the DownloadProgressPanel, starts its download and wires
 * the buttons. The panel registers itself as a task listener when constructed and is unregistered
 * in onDestroy. Its events are reposted through postRunnable and switch it between the downloading
 * and completed layouts, sharing updateInfo and pushInfo with the activity.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.BattleDownloadView;
import unnamed.Callback;
import unnamed.FileUtils;
import unnamed.FormatUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.TaskRunner;
import unnamed.TextHolder;

/*强制升级商场对话框*/
public class MarketForceUpdateDialog extends DialogActivity {
    /**
     * The update being forced. The panel reads it, and showDownloadComplete dereferences it
     * without a null check.
     */
    private MarketUpdateInfo updateInfo;

    /**
     * Taken from the intent. showUpdate clears it when a record exists but its file is not valid.
     */
    private boolean silentDownloaded = false;
    // 是否已下载完成
    private boolean alreadyDownloaded = false;
    /**
     * Wrapped in a TextHolder and passed with each download request.
     */
    private String pushInfo;
    
    /**
     * Time of the last back press that showed the exit toast, or 0 before the first press.
     */
    private long lastBackPressTime = 0;
    
    /**
     * Created in showUpdate. It stays null until then, which is why onDestroy checks it.
     */
    private DownloadProgressPanel panel;

    @Override
    public boolean supportsSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppManager manager = AppManager.getInstance(getApplicationContext());
        updateInfo = manager.getMarketUpdate();
    
        pushInfo = getIntent().getStringExtra("EXTRA_PUSH_INFO");
        silentDownloaded = getIntent().getBooleanExtra("EXTRA_SILENT_DOWNLOADED", false);
    
        if (updateInfo != null) {
            showUpdate(updateInfo);
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(MarketForceUpdateDialog.this);
            loadingDialog.show();
            // When no update is cached, checkMarketUpdate(false) runs through TaskRunner and
            // onComplete reads the result again. showUpdate is reposted through postRunnable, and
            // the loading dialog is dismissed in both outcomes.
            TaskRunner.postWithCallback(new Runnable() {

                @Override
                public void run() {
                    manager.checkMarketUpdate(false);
                }
            }, new Callback() {

                @Override
                public void onComplete() {
                    final MarketUpdateInfo info = manager.getMarketUpdate();
                    if (info != null) {
                        updateInfo = info;
                        postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                showUpdate(info);
                            }
                        });
                    } else {
                        // There is still no update data after the check, so there is nothing to
                        // force and the dialog closes.
                        finish();
                        Logger.warn("Did not find the market update data!");
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (panel != null) {
            panel.unregister();
        }
    }

    private void showUpdate(final MarketUpdateInfo info) {
        
        DownloadInfo downloadInfo = AppDownloadManager.getInstance(this).getDownloadInfo(info.getId());
        // The package counts as already downloaded only if the status is 5, the version codes
        // match and the recorded file is valid. For example, a status-5 record for an older
        // version code leaves the flag false.
        if (downloadInfo != null && downloadInfo.getStatus() == 5
                && downloadInfo.getVersionCode() == info.getVersionCode()
                && FileUtils.isValidFile(downloadInfo.getFilePath())) {
            alreadyDownloaded = true;
        }
    
        // The silent-download flag is dropped when the record's file is invalid. With no record at
        // all, the flag is kept.
        if (silentDownloaded && downloadInfo != null && !FileUtils.isValidFile(downloadInfo.getFilePath())) {
            silentDownloaded = false;
        }

        // The constructor registers the listener, and startDownload runs before the view exists.
        panel = new DownloadProgressPanel();
        panel.startDownload();
        // Success switches to the completed layout. Failure only clears the right-hand text and
        // keeps the downloading layout.
        panel.setListener(new BattleDownloadView.BattleCallback() {

            @Override
            public void onSucceeded() {
                panel.showDownloadComplete();
            }

            @Override
            public void onFailed() {
                panel.setRightInfo("");
            }
        });
    
        // Cancel stores 4 under "MARKET_UPDATE_FORCE" and exits the whole app through
        // exitAppInternal(true), not just the dialog.
        getDialog().setNegativeButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemoryCache.getInstance(MarketForceUpdateDialog.this).putInt("MARKET_UPDATE_FORCE",
                        4);
                exitAppInternal(true);
            }
        });
    
        getDialog().setPositiveButtonText(R.string.install_now);
        getDialog().setPositiveButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Install stores 5 under the same key before installing.
                MemoryCache.getInstance(MarketForceUpdateDialog.this).putInt("MARKET_UPDATE_FORCE",
                        5);
                // The runnable passed to installUpdate removes the task for this update id and
                // restarts the download in the downloading layout. It does nothing while panel is
                // null.
                AppDownloadManager.getInstance(MarketForceUpdateDialog.this).installUpdate(info, new Runnable() {

                    @Override
                    public void run() {
                        if (panel != null) {
                            AppDownloadManager.getInstance(MarketForceUpdateDialog.this).removeTaskById(info.getId());
                            panel.showDownloading();
                            panel.startDownload();
                        }
                    }
                });
            }
        });
        // The view is created only here, after the listener is set, so createView can already
        // start the install for a finished package.
        getDialog().setContentView(panel.createView());
    }

    @Override
    protected boolean exitOnBack() {
        // A press more than 3000 ms after the last toast, including the first press, since the
        // stamp starts at 0, shows the toast and stamps the time. A press within 3000 ms exits.
        // For example, presses at 10000 and 11500 give delta 1500 and exit, while 14000 after
        // 10000 gives 4000 and shows the toast again. A delta of 0, a negative delta or exactly
        // 3000 falls through to the superclass.
        boolean ret = true;
        long delta = System.currentTimeMillis() - lastBackPressTime;
        if (delta > 3000L) {
            showToast(getString(R.string.toast_confirm_exit), Toast.LENGTH_SHORT);
            lastBackPressTime = System.currentTimeMillis();
        } else if (delta > 0 && delta < 3000L) {
            exitAppInternal(true);
        } else {
            ret = super.exitOnBack();
        }
        return ret;
    }
    
    /**
     * Builds the progress view, listens for download events on the update's id, and reads and
     * writes the enclosing activity's updateInfo, pushInfo and dialog buttons.
     */
    public class DownloadProgressPanel implements AppDownloadManager.BatchListener {
        /** 主标题 */
        private TextView titleView;
        /** 文字进度 */
        private TextView leftInfoView;
        private TextView rightInfoView;

        private MarketProgressBar progressBar;
        private RelativeLayout secondLayout;
        private RelativeLayout progressLayout;
        private TextView bottomInfoView;
        private LinearLayout downloadedLayout;
        private TextView appSizeView;
        
        /**
         * Receives the success and failure calls derived from onIdsStateChanged.
         */
        private BattleDownloadView.BattleCallback listener;

        public DownloadProgressPanel() {
            // Registration happens on construction, and the owner must call unregister, which
            // onDestroy does.
            register();
        }

        public void register() {
            AppDownloadManager.getInstance(MarketForceUpdateDialog.this).addTaskListener(this);
        }

        public void unregister() {
            AppDownloadManager.getInstance(MarketForceUpdateDialog.this).removeTaskListener(this);
        }

        public void setListener(BattleDownloadView.BattleCallback listener) {
            this.listener = listener;
        }

        /**
         * Requests the download of updateInfo with pushInfo wrapped in a TextHolder and two false
         * options. The reported task id is ignored, and nothing happens when updateInfo is null.
         */
        public void startDownload() {
            if (updateInfo != null) {
                TextHolder holder = new TextHolder();
                holder.setText(pushInfo);

                AppDownloadManager
                        .getInstance(MarketForceUpdateDialog.this).downloadAppWithOptions(
                                MarketForceUpdateDialog.this, updateInfo,
                                new AppDownloadManager.AppIdCallback() {
                                    @Override
                                    public void onCallback(long taskId) {
                                    }
                                }, holder, false, false);
            }
        }

        public View createView() {
            // If inflation yields null, no views are bound and null is returned.
            RelativeLayout layout = (RelativeLayout) inflate(R.layout.download_plugin_content);
            
            if (layout != null) { 
                layout.setPadding(dp(5), 0, dp(5), dp(5));
                titleView = (TextView) layout.findViewById(R.id.txt_title);
                leftInfoView = (TextView) layout.findViewById(R.id.txt_left_info);
                leftInfoView.setEllipsize(TextUtils.TruncateAt.END);
                rightInfoView = (TextView) layout.findViewById(R.id.txt_right_info);
                bottomInfoView = (TextView) layout.findViewById(R.id.txt_bottom_info);
                bottomInfoView.setVisibility(View.GONE);
                // Lets the title wrap over several lines.
                titleView.setSingleLine(false);
                
                titleView.setText(R.string.dlg_msg_new_marketversion_downloading);
                titleView.setVisibility(View.VISIBLE);
                secondLayout = (RelativeLayout) layout.findViewById(R.id.lay_second);
                // The params of lay_second are cast to LinearLayout.LayoutParams to set its 5dp
                // top margin, so its parent must be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) secondLayout.getLayoutParams();
                params.topMargin = dp(5);
                secondLayout.setLayoutParams(params);
                progressLayout = (RelativeLayout) layout.findViewById(R.id.lay_progress);
                // The progress bar is built in code and added to lay_progress at full width and
                // download_progress_height, with its own text hidden.
                progressBar = new MarketProgressBar(MarketForceUpdateDialog.this);
                progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
                progressBar.setProgressResource(R.drawable.bg_progress_blue);
                progressBar.setProgressTextVisible(false);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        getDimensionSize(R.dimen.download_progress_height));
                progressLayout.addView(progressBar, progressParams);

                downloadedLayout = (LinearLayout) layout.findViewById(R.id.ll_downloaded);
                appSizeView = (TextView) layout.findViewById(R.id.txt_app_size);
    
                // A finished package skips the progress layout and starts the install at once with
                // no retry runnable. Otherwise the downloading layout reflects the current record.
                if (alreadyDownloaded || silentDownloaded) {
                    showDownloadComplete();
                    AppDownloadManager.getInstance(MarketForceUpdateDialog.this).installUpdate(updateInfo, null);
                } else {
                    showDownloading();
                }
            }
            return layout;
        }
        
        /**
         * Hides the progress rows, shows the size from updateInfo, shows install and hides cancel.
         * createView must have bound the views first.
         */
        public void showDownloadComplete() {
            setRightInfo("");
            String sizestr = FormatUtils.formatSizeBytes(updateInfo.getSize());
            setLeftInfo("");
            setProgress(0, false);
            secondLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.VISIBLE);
            appSizeView.setText(sizestr);
            setTitle(getString(R.string.dlg_msg_new_marketversion_download_complete));
            getDialog().setPositiveButtonVisible(true);
            getDialog().setNegativeButtonVisible(false);
        }

        /**
         * Shows the progress rows and fills the progress from the record when its status is 1,
         * otherwise 0. Shows cancel and hides install.
         */
        public void showDownloading() {
            setRightInfo("");
            setLeftInfo("");
            secondLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            downloadedLayout.setVisibility(View.GONE);
            if (updateInfo != null) {
                DownloadInfo info = AppDownloadManager.getInstance(MarketForceUpdateDialog.this).getDownloadInfo(
                        updateInfo.getId());
                if (info != null && info.getStatus() == 1) {
                    // Treats getProgress as a fraction; for example, 0.42 becomes 42.
                    int progress = (int) (AppDownloadManager.getInstance(
                            MarketForceUpdateDialog.this).getProgress(info.getId()) * 100);
                    setProgress(progress, false);
                    updateProgressInfo(info);
                } else {
                    setProgress(0, false);
                }
            } else {
                setProgress(0, false);
            }
            setTitle(getString(R.string.dlg_msg_new_marketversion_downloading));
            getDialog().setPositiveButtonVisible(false);
            getDialog().setNegativeButtonVisible(true);
        }
        
        /**
         * Starts the periodic refresh and sets the left text to loaded/total, where loaded is size
         * times the progress fraction. For example, size 10000000 at 0.25 gives 2500000 bytes,
         * formatted compactly, then "/" and the full size.
         */
        private void updateProgressInfo(DownloadInfo task) {
            scheduleRefresh(task);
            String sizestr = FormatUtils.formatSizeBytes(task.getSize());
            setLeftInfo(FormatUtils.formatSizeCompact(
                    (int) (task.getSize() * AppDownloadManager.getInstance(MarketForceUpdateDialog.this)
                            .getProgress(task.getTaskId())),
                    true)
                    + "/" + sizestr);            
        }

        public void setProgress(int progress, boolean anim) {
            if (progressBar != null) {
                // Animation is used only when progress does not go backwards. A lower value is
                // applied without animation.
                boolean flag = progress < progressBar.getProgress() ? false : anim;
                progressBar.updateProgress(progress, flag);
            }
        }

        public void setLeftInfo(CharSequence text) {
            if (leftInfoView != null) {
                leftInfoView.setText(text);
                // Only text equal to the String "" hides the label. Any other text shows it.
                if ("".equals(text)) {
                    leftInfoView.setVisibility(View.GONE);
                } else {
                    leftInfoView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setRightInfo(CharSequence text) {
            if (rightInfoView != null) {
                rightInfoView.setText(text);
            }
        }

        public void setTitle(CharSequence text) {
            if (titleView != null) {
                titleView.setText(text);
                if ("".equals(text)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Re-posts itself every 1000 ms while the record status is 1 and the activity is not
         * finishing, updating the name and progress each time. Otherwise it refreshes the record
         * once and stops.
         */
        private void scheduleRefresh(final DownloadInfo info) {
            if (info == null) {
                return;
            }

            postRunnableDelayed(new Runnable() {

                @Override
                public void run() {
                    if (info.getStatus() != 1
                            || MarketForceUpdateDialog.this == null
                            || isFinishing()) {
                        info.refresh();
                        return;
                    }

                    String name = info.getName();
                    rightInfoView.setText(name);

                    int p = (int) (AppDownloadManager.getInstance(MarketForceUpdateDialog.this)
                            .getProgress(info.getId()) * 100);
                    setProgress(p, false);

                    scheduleRefresh(info);
                }
            }, 1000);
        }

        /**
         * This panel ignores this event.
         */
        @Override
        public void onInfoChanged(DownloadInfo info) {
        }

        /**
         * When the update's id is first in the changed ids, the panel returns to the downloading
         * layout and requests the download again. Only ids[0] is compared.
         */
        @Override
        public void onIdsChanged(final long[] ids) {
            if (updateInfo != null && ids.length > 0 && ids[0] == updateInfo.getId()) {
                postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        panel.showDownloading();
                        panel.startDownload();
                    }
                });
            }
        }

        /**
         * State 5 reports success, state 3 or 4 reports failure, and other states are ignored.
         * Again only the first id is checked.
         */
        @Override
        public void onIdsStateChanged(long[] ids, final int state, int reason) {
            if (updateInfo != null && ids.length > 0 && ids[0] == updateInfo.getId()) {
                postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        if (state == 5) {
                            if (listener != null) {
                                listener.onSucceeded();
                            }
                        } else if ((state == 4)
                                || (state == 3)) {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    }
                });
            }
        }

        /**
         * For the update task, this re-reads the record and refreshes the size text. loaded and
         * total are not used directly.
         */
        @Override
        public void onProgress(long taskId, long loaded, long total) {
            if (updateInfo != null && taskId == updateInfo.getId()) {
                postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        DownloadInfo info = AppDownloadManager.getInstance(MarketForceUpdateDialog.this)
                                .getDownloadInfo(taskId);
                        if (info != null) {
                            updateProgressInfo(info);
                        }
                    }
                });
            }
        }
    }
}
