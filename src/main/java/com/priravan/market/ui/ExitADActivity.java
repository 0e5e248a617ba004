/*
 * Shows a dialog-styled ad described by a BackADInfo passed in the intent. onCreate picks the
 * action button label from the ad's button type and, for app ads, from the installed version and
 * download state. It then sizes the ad image to a fixed width while keeping its aspect ratio.
 * Tapping the image or the ad button calls openAd, which either starts an app download or launches
 * the ad's launch info, and finishes in both cases. MemoryCache key BACK_AD is set to 1 when the
 * ad is shown and to 2 when the close button is pressed.
 */
package com.priravan.market.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

import unnamed.AdAnalyticsManager;
import unnamed.AppDownloadManager;
import unnamed.AzplayStorage;
import unnamed.DeviceUtils2;
import unnamed.LaunchManager;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;

public class ExitADActivity extends MarketBaseActivity {

    private RelativeLayout imageContainer;
    private ImageFrame imageFrame;
    private ImageView adImage;
    private BackADInfo adInfo;
    private Bitmap adBitmap;
    /**
     * Time of the back press that opened this screen, defaulting to now; exitOnBack measures the
     * gap to the next press from it.
     */
    private long lastPressTime;

    private static int exitType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adInfo must be present in the intent, since every later step reads from it without a
        // null check.
        adInfo = getIntent().getParcelableExtra("EXTRA_BACKAD");
        lastPressTime = getIntent().getLongExtra("EXTRA_LASTPRESSTIME", System.currentTimeMillis());
        // 主布局
        setContentView(R.layout.exit_ad_content);
        // 初始化控件
        Button btnAd = (Button) findViewById(R.id.btn_ad);
        imageContainer = (RelativeLayout) findViewById(R.id.img_container);
        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);

        // The label is derived only when the ad gives no button text and its button type is 2; a
        // launch entry for an app with flag bit 0x8000 or 0x4000 then gets a label based on its
        // state, and anything else falls back to the ad's text.
        if (StringUtils2.isEmpty(adInfo.getButtonText()) && adInfo.getButtonType() == 2) {
            LaunchBaseInfo info = LaunchManager.getInstance().getLaunchInfo(adInfo.getLaunchId());
            if (info instanceof LaunchAppDetailInfo &&
                    ((((LaunchAppDetailInfo) info).getAdsInfo().getFlags() & 0x8000) > 0
                    ||
                    (((LaunchAppDetailInfo) info).getAdsInfo().getFlags() & 0x4000) > 0)
                    ) {
                LaunchAppDetailInfo item = (LaunchAppDetailInfo) info;
                Integer localVersionCode = AppManager.getInstance(this).getVersionCode(
                        item.getAdsInfo().getPackageName());
                // The app is installed: a lower local version code shows update, otherwise open.
                // Example: local 10 against ad version 12 gives update now.
                if (localVersionCode != null) {
                    if (localVersionCode < item.getAdsInfo().getVersionCode()) {
                        btnAd.setText(getResString(R.string.update_now));
                    } else {
                        btnAd.setText(getResString(R.string.open));
                    }
                } else {
                    // The app is not installed: no task or state 3 shows download, and state 5
                    // shows install now; any other state keeps the layout's default text.
                    Integer taskState = AppDownloadManager.getInstance(this).getTaskState(item.getAdsInfo().getAppId());
                    if (taskState == null || taskState == 3) {
                        btnAd.setText(getResString(R.string.dlg_watch_app_btn_download));
                    } else if (taskState == 5) {
                        btnAd.setText(getResString(R.string.install_now));
                    }
                }
            } else {
                btnAd.setText(adInfo.getButtonText());
            }
        } else {
            btnAd.setText(adInfo.getButtonText());
        }

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MemoryCache.getInstance(ExitADActivity.this).putInt("BACK_AD", 2);

                finish();
            }
        });

        adImage = (ImageView) findViewById(R.id.img_ad);
        adImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openAd(adInfo);

            }
        });

        // 调整图片的大小，以适配不同的分辨率
        adBitmap = BitmapFactory.decodeFile(AzplayStorage.getScreenshotPath(this,
                adInfo.getImageUrl(this).hashCode() + ""));
        // The image file is found by the hash of its URL, and its height is scaled to keep the
        // ratio; for example, a 600x300 bitmap at a target width of 400 gets height 200.
        int targetWidth = getDimensionPx(R.dimen.dlg_back_ad_width);
        if (adBitmap != null) {
            int imageWidth = adBitmap.getWidth();
            int imageHeight = adBitmap.getHeight();
            float rate = (float) imageHeight / imageWidth;
            BitmapDrawable bd = new BitmapDrawable(getResources(), adBitmap);
            adImage.setBackgroundDrawable(bd);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetWidth,
                    (int)(targetWidth * rate));
            adImage.setLayoutParams(params);
        } else {
            // When no file decodes, the image view is hidden and an ImageFrame of the same width
            // takes its place, with its height set by a fixed ratio.
            adImage.setVisibility(View.GONE);
            imageFrame = new ImageFrame(this, 16);

            imageContainer.addView(imageFrame, new RelativeLayout.LayoutParams(targetWidth, (int) (targetWidth * 0.472103f)));
        }
        // 图片描述
        TextView txtAd = (TextView) findViewById(R.id.txt_ad);
        if (!StringUtils2.isEmpty(adInfo.getDescription())) {
            txtAd.setText(adInfo.getDescription());
        } else {
            txtAd.setVisibility(View.GONE);
        }

        // 广告按钮
        btnAd.setBackgroundDrawable(getResDrawable(R.drawable.dlg_btn_right));
        btnAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openAd(adInfo);
            }
        });

        // 退出或取消按钮
        Button btnExit = (Button) findViewById(R.id.btn_exit);
        if (adInfo.getButtonType() == 2) {
            btnExit.setText(getResString(R.string.cancel));
        }
        btnExit.setBackgroundDrawable(getResDrawable(R.drawable.dlg_btn_left));
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Button type 2 only closes this screen; any other type exits the app.
                if (adInfo.getButtonType() == 2) {
                    finish();
                } else {
                    exitApp();
                }
            }
        });

        // 设置Activity的背景以及宽度
        getWindow().setBackgroundDrawable(getResDrawable(R.drawable.nothing));
        // The window width equals the image target width, so the image spans the dialog while its
        // height wraps the content.
        getWindow().setLayout(getDimensionPx(R.dimen.dlg_back_ad_width), WindowManager.LayoutParams.WRAP_CONTENT);
        // Marks the ad as shown; the close button later overwrites this value with 2.
        MemoryCache.getInstance(this).putInt("BACK_AD", 1);

        // On Honeycomb and later the platform handles finishing on an outside touch; earlier
        // versions rely on onTouchEvent.
        if (DeviceUtils2.isHoneycombOrLater()) {
            setFinishOnTouchOutside(supportsSwipeBack());
        }

        adInfo.setShown(true);

        AdAnalyticsManager.getInstance().recordDisplayed(adInfo);
    }

    /**
     * Records the click, then decides what to do: an app ad that is not installed with flag
     * 0x4000, or installed with flag 0x8000 and an older local version, queues a download and
     * stops; otherwise any known launch info is launched with source 7 and the ad id as a string.
     */
    private void openAd(BackADInfo item) {

        AdAnalyticsManager.getInstance().recordClicked(item);

        LaunchBaseInfo info = LaunchManager.getInstance().getLaunchInfo(item.getLaunchId());

        boolean needShowUpdate = false;
        if (info instanceof LaunchAppDetailInfo) {
            LaunchAppDetailInfo lApp = (LaunchAppDetailInfo) info;

            Integer localVersionCode = AppManager.getInstance(this).getVersionCode(
                    lApp.getAdsInfo().getPackageName());
            if (localVersionCode == null) {
                if ((lApp.getAdsInfo().getFlags() & 0x4000) > 0) {
                    needShowUpdate = true;
                }
            } else if ((lApp.getAdsInfo().getFlags() & 0x8000) > 0) {
                if (localVersionCode < lApp.getAdsInfo().getVersionCode()) {
                    needShowUpdate = true;
                }

            }
        }
        if (needShowUpdate) {
            // The AppInfo is built from the ad's app details and attached to the ad item before
            // the download is queued.
            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(((LaunchAppDetailInfo) info).getAdsInfo().getAppId());
            appInfo.setPackageName(((LaunchAppDetailInfo) info).getAdsInfo().getPackageName());
            appInfo.setVersionCode(((LaunchAppDetailInfo) info).getAdsInfo().getVersionCode());
            appInfo.setAppName(
                    ((LaunchAppDetailInfo) info).getAdsInfo().getAppName());
            appInfo.setInstallType(1);
            appInfo.setSilent(false);
            appInfo.setFromTag("131081");
            item.setAppInfo(appInfo);

            AppDownloadManager.getInstance(this)
                    .downloadAppWithOption(null, appInfo, true);

            this.finish();
            return;
        }

        // With no launch info nothing is launched, but the screen still finishes.
        if (info != null) {
            OpPathLabels.alterNodeValue(13631488, 131072);
            OpPathLabels.appendId(131082L);
            item.setLaunchInfo(info);
            LaunchManager.getInstance().launch(info, ExitADActivity.this,
                    7, item.getAdId() + "");
        }
        finish();
    }

    /**
     * Example: pressing back 2 seconds after lastPressTime with button type 1 calls exitApp before
     * the base handling runs; after 3 seconds or more, or with type 2, only the base handling
     * runs.
     */
    @Override
    protected boolean exitOnBack() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastPressTime < 3000 && adInfo.getButtonType() != 2) {
            exitApp();
        }
        return super.exitOnBack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touched = false;

        // Acts only on ACTION_DOWN outside the window on pre-Honeycomb devices where swipe back is
        // supported; such a touch exits the app and is marked as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN && supportsSwipeBack() && !DeviceUtils2.isHoneycombOrLater())
        {
            if (isOutsideWindow(this, event))
            {
                touched = true;
                exitApp();
            }
        }

        if (!touched) {
            touched = super.onTouchEvent(event);
        }
        return touched;
    }

    @Override
    public void finish() {
        // Every finish call passes through here, so result 12 is set on each closing path, and the
        // zoom-out animation replaces the default exit transition.
        setResult(12);
        super.finish();
        overridePendingTransition(0, R.anim.dialog_zoom_out);
    }
}
