/*
 * Shows a dialog that downloads the emoji theme and follows that download until the emoji set is
 * loaded, then closes. onCreate asks AppManager for the theme. Only when it gets one does it
 * register as an AppDownloadManager batch listener and build the dialog, and initDialog also
 * registers as an EmojiManager listener. Download callbacks update the progress bar, content text
 * and button text through runOnUi. When the theme's status reaches 5, loadAsync is started, and
 * its onLoaded callback finishes the dialog. Leaving through the close button, an outside touch or
 * back first pauses the theme's task.
 */
package com.priravan.market.ui.zhiyoo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.ThemeInfo;
import com.priravan.market.ui.DialogActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.AppPreferenceStore;
import unnamed.DownloadDatabase;
import unnamed.EmojiManager;
import unnamed.FileUtils;
import unnamed.FormatUtils;
import unnamed.Logger;

public class EmojiDownloadDialog extends DialogActivity implements
        EmojiManager.EmojiListener, AppDownloadManager.BatchListener {
    private TextView contentText;
    private MarketProgressBar progressBar;
    /**
     * Set once in onCreate. Listeners are registered only when it is non-null, so every callback
     * and click handler reads it without a null check.
     */
    private ThemeInfo themeInfo;
    /**
     * Container that receives the progress bar built in createContentView. It starts INVISIBLE and
     * is shown by the state callbacks.
     */
    private RelativeLayout progressLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeInfo = AppManager.getInstance(getApplicationContext())
                .getEmojiTheme();
        // On a null theme, refreshAll is asked to reload data, a long toast and a log line report
        // the failure, and the activity finishes without registering anything.
        if (themeInfo != null) {
            AppDownloadManager.getInstance(this).addTaskListener(this);
            initDialog(themeInfo);
        } else {
            AppManager.getInstance(this).refreshAll();
            showToast("没有获取到表情资源，请检查网络是否正常！",
                    Toast.LENGTH_LONG);
            Logger.logError("没有获取到表情资源，请检查网络是否正常！");
            finish();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppDownloadManager.getInstance(this).removeTaskListener(this);
        EmojiManager.getInstance(this).removeListener(this);
    }
    /**
     * Runs only with a non-null theme. A theme whose existing download already has status 5 closes
     * at once, before any view is built.
     */
    private void initDialog(ThemeInfo themeInfo) {
        // This listener is removed in finish() and again in onDestroy, so it goes away on every
        // finish path and on destruction without finish, while the download listener stays until destruction.
        EmojiManager.getInstance(this).addListener(this);
        DownloadInfo downloadInfo = AppDownloadManager.getInstance(this)
                .getDownloadInfo(themeInfo.getId());
        if (downloadInfo != null && downloadInfo.getStatus() == 5) {
            finish();
            return;
        }
        // A previous download record with a non-empty file path, and with rows in DownloadDatabase
        // whose aid equals its id, is removed through removeTask with true before the dialog
        // offers the download.
        if (downloadInfo != null && !FormatUtils.isEmpty(downloadInfo.getFilePath())) {
            // The id is boxed to Long because countBy takes the value as an object.
            int count = DownloadDatabase.getInstance(this).countBy("aid",
                    (Long) downloadInfo.getId());
            if (count > 0) {
                AppDownloadManager.getInstance(EmojiDownloadDialog.this)
                        .removeTask(downloadInfo.getId(), true);
            }
        }
        getDialogView().setTitle(R.string.emoji_download_title);
        getDialogView().setLogoVisible(true);
        getDialogView().setContentView(createContentView());
        getDialogView().setBtnCloseVisible(true);
        getDialogView().setNegativeButtonVisible(false);
        getDialogView().setNeutralButtonVisible(false);
        getDialogView().setPositiveButtonVisible(true);
        // The start button text embeds the theme size formatted by formatSizeBytes.
        getDialogView().setPositiveButtonText(formatString(R.string.emoji_download_btn_start,
                new Object[] { FormatUtils.formatSizeBytes(this.themeInfo.getSize()) }));
        getDialogView()
                .setPositiveButtonListener(
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                progressBar.setVisibility(View.VISIBLE);
                                // Dispatches on the task's current state. null means there is no
                                // task yet, so downloadTheme creates one. States 3 and 4 resume
                                // the existing task with startTaskById. State 1 and any other
                                // value change nothing but the bar's visibility.
                                Integer state = AppDownloadManager.getInstance(
                                        EmojiDownloadDialog.this).getTaskState(themeInfo.getId());
                                if (state == null) { // start task
                                    progressBar.setProgressResource(R.drawable.bg_progress_blue);
                                    contentText.setText(R.string.emoji_downloading_content);
                                    AppDownloadManager.getInstance(EmojiDownloadDialog.this)
                                            .downloadTheme(EmojiDownloadDialog.this,
                                                    EmojiDownloadDialog.this.themeInfo);
                                } else if (state == 3) {
                                    // update UI
                                    progressBar.setProgressResource(R.drawable.bg_progress_blue);
                                    contentText.setText(R.string.emoji_downloading_content);
                                    AppDownloadManager
                                            .getInstance(EmojiDownloadDialog.this)
                                            .startTaskById(EmojiDownloadDialog.this,
                                                    themeInfo.getId());
                                } else if (state == 1) {

                                } else if (state == 4){
                                    progressBar.setProgressResource(R.drawable.bg_progress_blue);
                                    contentText.setText(R.string.emoji_downloading_content);
                                    AppDownloadManager.getInstance(EmojiDownloadDialog.this)
                                            .startTaskById(EmojiDownloadDialog.this,
                                                    themeInfo.getId());
                                }
                            }
                        });
        // Closing pauses the theme's task before finishing. The outside-touch and back paths do
        // the same.
        getDialogView().setCloseButtonListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppDownloadManager.getInstance(EmojiDownloadDialog.this).pauseTaskById(themeInfo.getId());
                finish();
            }
        });
        // The window width comes from a dimension resource and the height wraps the content.
        getWindow().setLayout(
                getDimensionSize(R.dimen.dlg_market_update_width),
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN outside the dialog view, with swipe back supported, pauses and
        // closes. Every other event goes to the superclass, and its result is returned.
        boolean eaten = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.supportsSwipeBack()
                    && !isTouchInside(event, getDialogView())) {
                AppDownloadManager.getInstance(this).pauseTaskById(themeInfo.getId());
                finish();
            } else {
                eaten = super.onTouchEvent(event);
            }
        } else {
            eaten = super.onTouchEvent(event);
        }
        return eaten;
    }

    @Override
    protected boolean exitOnBack() {
        AppDownloadManager.getInstance(this).pauseTaskById(themeInfo.getId());
        return super.exitOnBack();
    }
    
    /**
     * getHitRect gives the view bounds in its parent's coordinates, and getLocationOnScreen gives
     * its screen origin. The raw point minus the origin, plus rect.left and rect.top, moves the
     * touch into parent coordinates. Example: origin x 100, rect.left 20 and rawX 150 give 70,
     * which is inside when 20 ≤ 70 < rect.right.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        if (view != null) {
            Rect rect = new Rect();
            view.getHitRect(rect);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            if (rect.contains((int) event.getRawX() - location[0] + rect.left,
                    (int) event.getRawY() - location[1] + rect.top)) {

                return true;
            }
        }
        return false;
    }

    private View createContentView() {
        View root = inflate(R.layout.download_emoji_dialog);
        contentText = (TextView) root.findViewById(R.id.tv_emoji_content);
        progressLayout = (RelativeLayout) root.findViewById(R.id.rl_emoji_progress);
        // The bar is created in code and added to progressLayout at 2dp high with a 10dp top
        // margin.
        progressBar = new MarketProgressBar(this);
        progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        progressBar.setProgress(0);
        progressBar.setInitialProgress(0);
        progressBar.setProgressResource(R.drawable.bg_progress_blue);
        progressBar.setProgressTextVisible(false);
        progressBar.setInitialProgressResource(R.drawable.bg_progress_gray);
        progressBar.setProgressTextColor(loadColor(R.color.txt_op_downloading));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dipToPx(2));
        lp.topMargin = dipToPx(10);
        progressLayout.addView(progressBar, lp);
        progressLayout.setVisibility(View.INVISIBLE);

        // A task already in state 1 opens with the progress area visible and the downloading text.
        // Any other state, including no task, shows the download prompt.
        Integer state = AppDownloadManager
                .getInstance(this)
                .getTaskState(themeInfo.getId());
        if (state != null && state == 1) {
            progressLayout.setVisibility(View.VISIBLE);
            contentText.setText(R.string.emoji_downloading_content);
        } else {
            progressLayout.setVisibility(View.INVISIBLE);
            contentText.setText(R.string.emoji_download_content);
        }

        return root;
    }
    
    @Override
    public void onIdsChanged(long[] ids) {
    }
    
    /**
     * The emoji load started in onIdsStateChanged ends here. finish also removes the EmojiManager
     * listener.
     */
    @Override
    public void onLoaded() {
        finish();
    }
    
    @Override
    public void onUnloaded() {
    }
    @Override
    public void onInfoChanged(DownloadInfo info) {
        // Reacts only when AppPreferenceStore marks this theme's task as suspended, and then shows
        // the suspended text.
        if (AppPreferenceStore.getInstance(EmojiDownloadDialog.this).isTaskSuspended(themeInfo.getId())){
            runOnUi(new Runnable() {
                
                @Override
                public void run() {
                    progressLayout.setVisibility(View.VISIBLE);
                    contentText.setText(R.string.suspended_task_txt);
                }
            });
            
        }
    }
    @Override
    public void onIdsStateChanged(long[] ids, int state, int count) {
        if (state == 5) {
            DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(themeInfo.getId());
            if (info != null && info.getStatus() == 5) {
                // loadAsync(false, false) starts loading the downloaded emoji. Its completion
                // reaches onLoaded, which closes the dialog.
                EmojiManager.getInstance(this).loadAsync(false, false);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgressResource(R.drawable.bg_progress_blue);
                        contentText.setText("正在加载表情资源");
                    }
                });
            }
        } else if (state == 4) {
            DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(themeInfo.getId());
            if (info != null && info.getStatus() == 4) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        contentText.setText(R.string.emoji_download_failed_content);
                        progressBar.setProgressResource(R.drawable.bg_progress_error);
                        getDialogView().setPositiveButtonText(loadString(R.string.emoji_download_btn_failed));
                    }
                });
            }
        } else if (state == 1) {
            DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(themeInfo.getId());
            if (info != null && info.getStatus() == 1) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgressResource(R.drawable.bg_progress_blue);
                        contentText.setText(R.string.emoji_downloading_content);
                    }
                });
            }
        } else if (state == 3){
            if (AppPreferenceStore.getInstance(EmojiDownloadDialog.this).isTaskSuspended(themeInfo.getId())) {
                runOnUi(new Runnable() {
                    
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        contentText.setText(R.string.suspended_task_txt);
                    }
                });
                
            }
        }
        
    }
    
    @Override
    public void onProgress(final long aid, long size, long downloaded) {
        if (aid == themeInfo.getId()) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = AppDownloadManager.getInstance(
                            EmojiDownloadDialog.this).getDownloadInfo(aid);
                    if (info != null) {
                        int progress = (int) (AppDownloadManager
                                .getInstance(EmojiDownloadDialog.this)
                                .getProgress(info.getId()) * 100);
                        updateProgress(progress, false);
                    }
                }
            });
        }
    }
    
    /**
     * Sets the bar directly, then posts the button text as the percentage. A null bar means the
     * content view was never built, and the call is ignored.
     */
    public void updateProgress(final int progress, boolean animated) {
        if (progressBar != null) {
            // never animate a progress that moves backwards
            if (progress < progressBar.getProgress()) {
                animated = false;
            }
            progressBar.setProgressAnimated(progress, animated);
            // The text is built before posting, so the Runnable reads a fixed value captured
            // through the final builder.
            final StringBuilder builder = new StringBuilder();
            builder.append("下载中").append(progress).append("%");
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    getDialogView().setPositiveButtonText(builder.toString());
                }
            });
        }
    }
    @Override
    public void finish() {
        EmojiManager.getInstance(this).removeListener(this);
        super.finish();
    }
}
