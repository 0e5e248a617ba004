/*
 * Shows a dialog-styled grid of recommended apps that the user can pick and download or install
 * together. onCreate records that the dialog was shown, loads the recommendation groups through
 * RecommendInstall, flattens them into one grid, and caps the grid's height to fit the screen. The
 * adapter reports selection changes to onCountChanged, which updates the summary and the
 * install-all button, and onClick queues the selected apps and installs those already downloaded.
 * onDestroy closes the main screen's dialog and may show the next pending item.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.RecommendInstallInfo;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.DialogGridView;
import unnamed.FormatUtils;
import unnamed.DeviceUtils2;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.AppDownloadManager;
import unnamed.BaseItemList;
import unnamed.NetworkManager;
import unnamed.RecommendInstall;
import unnamed.AppPreferenceStore;
import unnamed.RecommendInstallAdapter;

public class RecommendInstallActivity extends MarketBaseActivity implements
        View.OnClickListener, RecommendInstallAdapter.CountChangeListener {

    private TextView summaryText;
    private Button installAllButton;
    private RecommendInstallAdapter gridAdapter;
    private DialogGridView gridView;

    private List<BaseItemList<RecommendInstallInfo>> installList = new ArrayList<BaseItemList<RecommendInstallInfo>>();

    private String extraData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shown flag and the display time are stored first, before any view is built.
        AppPreferenceStore.getInstance(this).markRecommendInstalled();
        AppPreferenceStore.getInstance(this).setRecommendInstallDisplayTms(
                System.currentTimeMillis());
        getWindow().setBackgroundDrawableResource(R.drawable.nothing);

        extraData = getIntent().getStringExtra("EXTRA_DATA");

        RelativeLayout container = new RelativeLayout(this);
        View layout = inflateView(R.layout.recommend_install);
        Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        summaryText = (TextView) layout.findViewById(R.id.txt_bottom);
        installAllButton = (Button) layout.findViewById(R.id.btn_install_all);
        installAllButton.setOnClickListener(this);
        RelativeLayout listContainer = (RelativeLayout) layout
                .findViewById(R.id.lay_container);
        gridView = new DialogGridView(this);
        gridView.setCacheColorHint(0x00000000);
        gridView.setVerticalScrollBarEnabled(false);
        RecommendInstall dialog = new RecommendInstall(this, false);
        // The flattening below reads installList right after request(), so only groups present by
        // then reach the grid.
        dialog.load(new String[4], installList).request();
        dialog.setEnabled(false);
        dialog.setExtraInfo(extraData);

        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.RIGHT);
        List<RecommendInstallInfo> recommendList = new ArrayList<RecommendInstallInfo>();
        for (BaseItemList<RecommendInstallInfo> list : installList) {
            for (RecommendInstallInfo recommend : list.getItems()) {
                recommendList.add(recommend);
            }
        }
        gridAdapter = new RecommendInstallAdapter(this, recommendList,
                gridView, 3);
        gridAdapter.register();
        gridAdapter.setCountListener(this);
        gridView.setAdapter(gridAdapter);
        int height = getResources().getDimensionPixelSize(
                R.dimen.list_recommend_item_height);
        // The estimated grid height is compared with maxHeight to decide between a fixed height
        // and wrapping the content.
        int gridHeight = dipToPx(10) + height
                * (recommendList.size() % 3 + recommendList.size() / 3);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The grid may use 90% of the screen height less 150dp and the title height; on a 1920px
        // screen at density 3 that is 1728 - 450 = 1278px before the title is taken off.
        int maxHeight = (int) (dm.heightPixels * 0.9 - dipToPx(150))
                - getDimenPixelSize(R.dimen.recommend_install_title_height);
        if (gridHeight > maxHeight) {
            listContainer.addView(gridView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight));
        } else {
            listContainer.addView(gridView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getDimenPixelSize(R.dimen.recommend_install_lr_margin);
        params.rightMargin = getDimenPixelSize(R.dimen.recommend_install_lr_margin);
        container.addView(layout, params);
        setContentView(container);
        // The window spans 99% of the screen width and wraps its height.
        getWindow().setLayout((int) (dm.widthPixels * 0.99),
                WindowManager.LayoutParams.WRAP_CONTENT);
        if (DeviceUtils2.supportsFinishOnTouchOutside()) {
            // Whether outside touches close the dialog follows isCancelOnTouchOutside; older
            // platforms are handled in onTouchEvent.
            setFinishOnTouchOutside(isCancelOnTouchOutside());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listeners that onCreate registered on the adapter.
        gridAdapter.unregister();

        // The splash that SplashView left up while the recommendations showed goes with them.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().dismissDialogOnUiThread();
        }
        // The next pending item is shown only when the preference asks for it and the main
        // screen's dialog is already dismissed.
        if (AppPreferenceStore.getInstance(getApplicationContext())
                .shouldShowNextPending()) {
            if (MainActivity.getInstance() != null
                    && MainActivity.getInstance().isDialogDismissed()) {
                AppManager.getInstance(this).showNextPending();
            }
        }
    }

    /**
     * Only the install-all button uses this listener; cancel has its own.
     */
    @Override
    public void onClick(View view) {
        List<RecommendInstallInfo> list = new ArrayList<RecommendInstallInfo>(
                gridAdapter.getSelectedItems());
        // Selected apps are ordered by ascending position, so they are queued in the order they
        // appear in the grid.
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                return compareInfos((RecommendInstallInfo) obj1,
                        (RecommendInstallInfo) obj2);
            }

            public int compareInfos(RecommendInstallInfo info1,
                    RecommendInstallInfo info2) {
                return info1.getPosition()
                        - info2.getPosition();
            }
        });
        // The id is appended once, so every selected app gets the same operation path.
        OpPathLabels.appendId(0x1500001);
        List<AppInfo> toDownload = new ArrayList<AppInfo>();
        for (RecommendInstallInfo info : list) {
            info.setDownloadType(-6);
            info.setOpPath(OpPathLabels.getPath());
            toDownload.add(info);
        }

        AppDownloadManager dm = AppDownloadManager.getInstance(this);
        // Off Wi-Fi, every app is queued to wait for Wi-Fi instead of starting at once.
        if (!NetworkManager.getInstance(this).isWifi()) {
            for (AppInfo info : toDownload) {
                info.setWaitForWifi(true);
            }
        }

        dm.downloadAppList(this, toDownload, new AppDownloadManager.AppIdCallback() {

            @Override
            public void onCallback(long appId) {
                // A completed queueing leaves a flag in the memory cache and closes the dialog.
                MemoryCache.getInstance(RecommendInstallActivity.this)
                        .putInt("RECOMMEND_INSTALL", 1);
                finish();
            }
        });
        ArrayList<Long> appIds = new ArrayList<Long>();
        for (AppInfo app : toDownload) {
            DownloadInfo downloadInfo = AppDownloadManager.getInstance(this).getDownloadInfo(
                    app.getAppId());
            // Apps whose download is in state 5 with an APK file present are passed on to install
            // directly.
            if (downloadInfo != null
                    && downloadInfo.getState() == 5
                    && downloadInfo.hasApkFile()) {
                appIds.add(app.getAppId());
            }
        }
        AppDownloadManager.getInstance(this).installSelected(this, appIds, true);
    }

    public boolean isDownloadTipEnabled() {
        return false;
    }

    @Override
    public void onCountChanged(final int number, final long totalSize) {
        // Counts can arrive off the UI thread, so the text and button are updated through
        // postOnUi.
        postOnUi(new Runnable() {

            @Override
            public void run() {
                if (summaryText != null) {
                    String size = FormatUtils
                            .formatSizeCompact(totalSize, true);
                    summaryText.setText(getString(R.string.recommend_bottom_text,
                            number, size));
                    // Install all is enabled only while at least one app is selected.
                    installAllButton.setEnabled(number > 0);
                }
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes on a touch outside only when that is allowed and the platform cannot do it
        // through setFinishOnTouchOutside.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isCancelOnTouchOutside() && !DeviceUtils2.supportsFinishOnTouchOutside()
                && isOutsideWindow(this, event)) {
            finish();
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_zoom_out);
    }
}
