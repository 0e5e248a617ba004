/*
 * Shows a one-off pop-up ad as a dialog-styled activity and records how the user leaves it.
 * onCreate takes the pending banner from AppManager, decodes it as a still bitmap or an animated
 * Movie, and sizes the window to the image's aspect ratio. It adds either a close button or a skip
 * label with a once-per-second countdown that closes the window at zero. Every exit path and every
 * ad click goes through updateAdStatus, which uses the banner's flag bits to decide whether to
 * store its target in the closed-id preference and whether to remove it from AppManager and tell
 * the other banner listeners. A Timer shared by onCreate, finish and onDestroy drives the
 * countdown.
 */
package com.priravan.market.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.widget.GifImageView;
import com.azyx.play.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppInfo2;
import unnamed.AppPreferenceStore;
import unnamed.DeviceUtils2;
import unnamed.AdAnalyticsManager;
import unnamed.OpPathLabels;
import unnamed.DrawableCache;
import unnamed.LaunchManager;
import unnamed.OperationTracker;
import unnamed.FormatUtils;

public class PopBannerActivity extends MarketBaseActivity implements View.OnClickListener, AppManager.BannerListener {

    private GifImageView adImage;
    private Button closeButton;
    private Button countdownButton;
    private TextView skipText;

    private RelativeLayout.LayoutParams imageLayoutParams;

    private AppInfo2 adInfo;

    private int countdown;
    private Timer timer;

    /**
     * Set from the "POP_DISPLAY" extra and ORed into the click path id, so the default 4 gives
     * 0x2600004.
     */
    private int displayType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = AppManager.getInstance(this).getPopBannerInfo();
        // Nothing to show without a banner or its image bytes, so the activity closes before
        // building any views.
        if (adInfo == null || adInfo.getImageData() == null) {
            finish();
            return;
        }
        displayType = getIntent().getIntExtra("POP_DISPLAY", 4);
        countdown = adInfo.getCountdown();
        RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundDrawable(getDrawableById(R.drawable.bg_dialog_body));

        int ratioWidth = getDimen(R.dimen.dlg_back_ad_width);
        int ratioHeight;
        adImage = new GifImageView(this);
        adImage.setId(1);
        adImage.setOnClickListener(this);

        // Both branches give the image the fixed dimension width and a height that keeps the
        // source aspect ratio; for example, a 600x400 picture at a 540px width gives (400/600)*540
        // = 360px.
        if (adInfo.getImageType() == AppInfo2.ImageType.StaticType) {
            Bitmap picture = BitmapFactory.decodeByteArray(adInfo.getImageData(), 0,
                    adInfo.getImageData().length);
            if (picture == null) {
                finish();
                return;
            }
            ratioHeight = (int) ((float) picture.getHeight()
                    / picture.getWidth() * ratioWidth);
            BitmapDrawable picDraw = new BitmapDrawable(picture);
            adImage.setBackgroundDrawable(picDraw);
            imageLayoutParams = new RelativeLayout.LayoutParams(ratioWidth,
                    ratioHeight);
        } else {
            // Decoded movies are cached by image key, so a banner shown again skips decoding its
            // bytes.
            Movie movie = DrawableCache.getMovie(adInfo.getImageKey());
            if (movie == null) {
                movie = Movie.decodeByteArray(adInfo.getImageData(), 0, adInfo.getImageData().length);
                DrawableCache.putMovie(adInfo.getImageKey(), movie);
            }
            // A failed decode also reaches the cache as null, and the activity then closes just as
            // it does for an undecodable still image.
            if (movie == null) {
                finish();
                return;
            }
            ratioHeight = (int) ((float) movie.height()
                    / movie.width() * ratioWidth);
            adImage.autoPlay = false;
            adImage.setDisplaySize(ratioWidth, ratioHeight);
            adImage.setMovie(movie);
            imageLayoutParams = new RelativeLayout.LayoutParams(ratioWidth,
                    ratioHeight);
        }
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.addView(adImage, imageLayoutParams);
        // A countdown below 1 gives a plain close button in the corner; otherwise a "skip" label
        // plus a countdown number to its left are used.
        if (countdown < 1) {
            closeButton = new Button(this);
            closeButton.setBackgroundDrawable(getDrawableById(R.drawable.ic_pop_ad));
            closeButton.setOnClickListener(this);
            int buttonWidth = getDimenPixelSize(R.dimen.dlg_title_exit_size);
            imageLayoutParams = new RelativeLayout.LayoutParams(buttonWidth,
                    buttonWidth);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageLayoutParams.rightMargin = imageLayoutParams.topMargin = dipToPx(5.0f);
            contentLayout.addView(closeButton, imageLayoutParams);
        } else {
            // Incremented because the timer's first tick fires at once and takes one off; with 5
            // the button first reads 6, the immediate tick shows 5, and the tick 5 seconds later
            // reaches 0 and closes the window.
            countdown++;
            int margin = dipToPx(10.0f);
            skipText = new TextView(this);
            skipText.setId(3);
            skipText.setBackgroundDrawable(getDrawableById(R.drawable.ic_splash_skip_selector));
            skipText.setText("点击跳过");
            skipText.setGravity(Gravity.CENTER);
            skipText.setTextColor(getColorById(R.color.white));
            skipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_17_pt));
            skipText.setPadding(margin, 0, margin, 0);
            skipText.setOnClickListener(this);
            imageLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageLayoutParams.rightMargin = imageLayoutParams.topMargin = margin;
            imageLayoutParams.leftMargin = margin / 2;
            contentLayout.addView(skipText, imageLayoutParams);

            countdownButton = new Button(this);
            countdownButton.setBackgroundDrawable(getDrawableById(R.drawable.ic_splash_skip));
            countdownButton.setTextColor(getColorById(R.color.white));
            countdownButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_17_pt));
            countdownButton.setSingleLine(true);
            countdownButton.setText(countdown + "");
            countdownButton.setPadding(margin, 0, margin, 0);
            countdownButton.setGravity(Gravity.CENTER);
            imageLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Places the number to the left of the skip label, which is why skipText got a fixed
            // id.
            imageLayoutParams.addRule(RelativeLayout.LEFT_OF, skipText.getId());
            imageLayoutParams.topMargin = margin;
            contentLayout.addView(countdownButton, imageLayoutParams);
        }
        this.setContentView(contentLayout);
        AppManager.getInstance(this).addBannerListener(this);
        // show the dialog window
        getWindow().setBackgroundDrawable(loadDrawable(R.drawable.nothing));
        // The window takes the image's size, so the dialog is exactly as big as the ad.
        getWindow().setLayout(ratioWidth, ratioHeight);
        if (DeviceUtils2.supportsFinishOnTouchOutside()) {
            // Outside touches are handled in onTouchEvent instead, so that closing this way still
            // goes through updateAdStatus.
            setFinishOnTouchOutside(false);
        }
        if (countdownButton != null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own thread, so the count and the button text are
                    // changed on the UI thread.
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if (countdown == 0) {
                                // Reaching zero counts as a dismissal, the same as pressing skip.
                                updateAdStatus(true);
                                finish();
                            } else {
                                countdownButton.setText(countdown + "");
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
        // Counted as displayed only after every early finish above has been passed.
        AdAnalyticsManager.getInstance().recordDisplayed(adInfo);
        initResources();
    }

    private void initResources() {
        if (adInfo != null && adInfo.getLaunchInfo() != null) {
            // Tracked only when the banner has launch info.
            OperationTracker.trackOperation(this, "BK_PUSH_WINDOW", adInfo.getLaunchInfo().getTrackTag());
        }
    }

    protected boolean needsTitleBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // finish cancels the timer as well; whichever runs first stops the ticks and sets the
        // field to null, so the other does nothing.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        AppManager.getInstance(this).removeBannerListener(this);
        super.onDestroy();
    }

    @Override
    protected boolean exitOnBack() {
        // Leaving with Back is recorded as a dismissal before the normal back handling runs.
        updateAdStatus(true);
        return super.exitOnBack();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton || v == skipText) {
            updateAdStatus(true);
            finish();
        } else if (v == adImage) {
            // A click on the image records the click and starts the banner's target, and is passed
            // to updateAdStatus with force false.
            OpPathLabels.appendId(0x2600000 | displayType);
            AdAnalyticsManager.getInstance().recordClicked(adInfo);
            updateAdStatus(false);
            String jumpUrl = adInfo.getTarget();
            // A target holding the separator and splitting into exactly three parts is replaced by
            // its middle part; any other target is launched as it is.
            if (jumpUrl.contains(FormatUtils.TARGET_SEPARATOR)) {
                String[] strs = jumpUrl.split(FormatUtils.TARGET_SEPARATOR);
                if (strs.length == 3) {
                    jumpUrl = strs[1];
                }
            }
            adInfo.applyLaunchInfo(adInfo.getLaunchInfo());
            LaunchManager.getInstance().launch(adInfo.getLaunchInfo(), this, 5, jumpUrl);
            // The window stays open after a click unless flag bit 0x4 or 0x10 is set.
            if ((adInfo.getFlags() & 0x4) == 0x4 || (adInfo.getFlags() & 0x10) == 0x10) {
                finish();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that starts outside the window closes it; every other event goes to the
        // default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isOutsideWindow(this, event)) {
            updateAdStatus(true);
            finish();
        } else {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void finish() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.finish();
        // Plays the zoom-out animation instead of the default exit transition.
        overridePendingTransition(0, R.anim.dialog_zoom_out);
    }

    /**
     * force is true for every dismissal (close, skip, countdown end, Back, outside touch) and
     * false for an image click. A dismissal records the banner when flag 0x1 is set; a click
     * records it when flag 0x4 is set. Removal from AppManager and notifying the listeners happen
     * on every dismissal, and on a click only when flag 0x8 is clear.
     */
    private void updateAdStatus(boolean force) {
        if (adInfo != null) {
            if (force && (adInfo.getFlags() & 0x1) == 0x1) {
                recordShownAd(adInfo);
            } else if (!force && (adInfo.getFlags() & 0x4) == 0x4) {
                recordShownAd(adInfo);
            }
            if (force || (adInfo.getFlags() & 0x8) != 0x8) {
                AppManager.getInstance(this).removePopBanner(adInfo);
            }
            if (force || (adInfo.getFlags() & 0x8) != 0x8) {
                // This activity's listener is dropped before notifying, so it is no longer
                // registered when the other listeners are told.
                AppManager.getInstance(this).removeBannerListener(this);
                AppManager.getInstance(this).notifyBannerListeners(adInfo, force);
            }
        }
    }

    /**
     * Adds to the stored closed-id list the target of every stored banner that matches the shown
     * one on image key, banner type, display mode, flags and show interval, skipping check-space
     * banners and targets already present. Each id is stored between separators so that contains()
     * matches whole ids only, and closeIds is updated inside the loop, so a target met twice is
     * added once.
     */
    private void recordShownAd(AppInfo2 item) {
        String closeIds = AppPreferenceStore.getInstance(this).getPopBannerCloseIds();
        for (AppInfo2 appInfo : AppManager.getInstance(this).getPopBanners()) {
            if (appInfo != null && appInfo.getBannerType() != AppInfo2.BannerType.CheckSpaceType) {
                if (closeIds != null
                        && !closeIds.contains(FormatUtils.ID_SEPARATOR
                                + appInfo.getTarget() + FormatUtils.ID_SEPARATOR)) {
                    if (appInfo.getImageKey().equals(item.getImageKey())
                            && appInfo.getBannerType() == item.getBannerType()
                            && appInfo.getDisplayMode() == item.getDisplayMode()
                            && appInfo.getFlags() == item.getFlags()
                            && appInfo.getShowInterval() == item.getShowInterval()) {
                        // keep only the newer part of a long id list
                        String[] parts = FormatUtils.splitSafe(closeIds, FormatUtils.ID_SEPARATOR);
                        // Past 200 entries, the first 100 are dropped; a list of 250 parts keeps
                        // parts 100 to 249 and gets a leading separator again.
                        if (parts != null && parts.length > 200) {
                            closeIds = FormatUtils.ID_SEPARATOR
                                    + FormatUtils.joinRange(parts, FormatUtils.ID_SEPARATOR, 100, parts.length);
                        }
                        closeIds += appInfo.getTarget() + FormatUtils.ID_SEPARATOR;
                    }
                }
            }
        }
        AppPreferenceStore.getInstance(this).setPopBannerCloseIds(closeIds);
    }

    @Override
    public void onBannerChanged(AppInfo2 banner, boolean force) {
        // Banners are matched by target, so a change reported for this banner's target from
        // elsewhere closes its state here too.
        if (adInfo != null && banner != null
                && adInfo.getTarget().equals(banner.getTarget())) {
            updateAdStatus(force);
        }
    }
}
