/*
 * Shows a pop-up ad from PopAdManager's current bitmap and ad info, closing at once if there is no
 * bitmap. The image is scaled to a fixed width with its aspect ratio kept, and the ad's theme type
 * picks one of three layouts around it. The POP_AD value in MemoryCache records the outcome: 1
 * when shown, 3 when closed, and 2 when the ad is clicked. Clicks dispatch on the ad type to a
 * detail screen, a web page, the ad action handler or a launch. onDestroy deletes the ad image and
 * asks AppManager to show the next pending item.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.LaunchBaseInfo;
import com.azyx.play.R;

import unnamed.AdAnalyticsManager;
import unnamed.AdsActionHandler;
import unnamed.BannerAdInfo;
import unnamed.DeviceUtils2;
import unnamed.LaunchManager;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.OperationTracker;
import unnamed.PopAdManager;

public class PopAdsActivity extends MarketBaseActivity implements View.OnClickListener {

    private BannerAdInfo adInfo;

    private Button closeButton;
    private Button actionButton;

    /**
     * Reused for each child in turn; every addView call takes the object assigned just before it.
     */
    private RelativeLayout.LayoutParams imageParams;
    private ImageView adImage;
    private TextView adTitle;

    /**
     * Shared by both bottom buttons in theme 3, so each gets width 0 and weight 1.
     */
    private LinearLayout.LayoutParams buttonParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bitmap bitmap = PopAdManager.getInstance(this).getPopBitmap();
        adInfo = PopAdManager.getInstance(this).getCurrentAd();
        if (bitmap == null) {
            finish();
        } else {
            RelativeLayout layout = new RelativeLayout(this);
            layout.setId(R.id.pop_ad_content);
            
            // Height over width keeps the aspect ratio: for a 600 by 300 bitmap the rate is 0.5,
            // and a 540 px width gives a height of 270 px.
            float rate = (float)bitmap.getHeight() / (float)bitmap.getWidth();
            int width = getDimen(R.dimen.dlg_back_ad_width);
            adImage = new ImageView(this);
            adImage.setId(R.id.pop_ad_img);
            adImage.setOnClickListener(this);
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            adImage.setBackgroundDrawable(drawable);
            imageParams = new RelativeLayout.LayoutParams(width, (int) (width * rate));
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layout.addView(adImage, imageParams);
            
            Logger.error("type=" + adInfo.getType() + ", themeType=" + adInfo.getThemeType());
            // Theme 3 lays out a dialog: image, title below it, a 1 px divider, and a row with the
            // close and action buttons.
            if (adInfo.getThemeType() == 3) {
                layout.setBackgroundDrawable(loadDrawable(R.drawable.bg_dialog_body));
                
                adTitle = new TextView(this);
                adTitle.setId(R.id.pop_ad_advertising);
                adTitle.setText(adInfo.getAdTitle());
                adTitle.setGravity(Gravity.CENTER);
                adTitle.setEllipsize(TruncateAt.END);
                adTitle.setSingleLine(true);
                adTitle.setTextColor(getColorRes(R.color.dlg_title));
                adTitle.setPadding(dp(8), 0, dp(8), 0);
                adTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_18_pt));
                // Below the image and across the full width, with a fixed title height.
                imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        getDimen(R.dimen.dlg_exit_txt_height));
                imageParams.addRule(RelativeLayout.BELOW, adImage.getId());
                layout.addView(adTitle, imageParams);

                View view = new View(this);
                view.setId(R.id.pop_ad_divider);
                view.setBackgroundDrawable(loadDrawable(R.drawable.divider));
                imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                imageParams.addRule(RelativeLayout.BELOW, adTitle.getId());
                layout.addView(view, imageParams);

                actionButton = new Button(this);
                actionButton.setId(R.id.pop_ad_label);
                actionButton.setSingleLine();
                actionButton.setEllipsize(TruncateAt.END);
                actionButton.setText(adInfo.getButtonText());
                actionButton.setOnClickListener(this);
                actionButton.setGravity(Gravity.CENTER);
                actionButton.setBackgroundDrawable(loadDrawable(R.drawable.dlg_btn_right));
                actionButton.setTextColor(getColorRes(R.color.dlg_btn_other));
                actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixel(R.dimen.dlg_button_text_size));

                closeButton = new Button(this);
                closeButton.setOnClickListener(this);
                // Button text reads "Close".
                closeButton.setText("关闭");
                closeButton.setGravity(Gravity.CENTER);
                closeButton.setTextColor(getColorRes(R.color.dlg_btn_left));
                closeButton.setBackgroundDrawable(loadDrawable(R.drawable.dlg_btn_left));
                closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixel(R.dimen.dlg_button_text_size));

                LinearLayout linearLayout = new LinearLayout(this);
                imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        getDimen(R.dimen.dlg_exit_bottom_height));
                // Buttons row goes under the divider; inside it, the close button, a 1 px vertical
                // divider and the action button split the width, the two buttons taking equal
                // shares.
                imageParams.addRule(RelativeLayout.BELOW, view.getId());
                layout.addView(linearLayout, imageParams);

                buttonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                linearLayout.addView(closeButton, buttonParams);

                view = new View(this);
                view.setId(R.id.dlg_button_negative_divider);
                view.setBackgroundResource(R.drawable.divider);
                linearLayout.addView(view, new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));

                linearLayout.addView(actionButton, buttonParams);
                setContentView(layout);
            } else if (adInfo.getThemeType() == 1 || 
                    adInfo.getThemeType() == 2) {
                closeButton = new Button(this);
                closeButton.setId(R.id.pop_ad_btn_close);
                closeButton.setBackgroundDrawable(getDrawableRes(R.drawable.ic_pop_ad));
                closeButton.setOnClickListener(this);
                int closeBtnWidth = getDimenPixel(R.dimen.dlg_title_exit_size);
                imageParams = new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnWidth);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageParams.topMargin = imageParams.rightMargin = dp(5);
                layout.addView(closeButton, imageParams);
                setContentView(layout);
            } else if (adInfo.getThemeType() == 4) {
                RelativeLayout linearLayout = new RelativeLayout(this);
                linearLayout.setBackgroundDrawable(getDrawableRes(R.drawable.nothing));
                int buttonMargin = dp(17);
                int closeBtnWidth = getDimenPixel(R.dimen.dlg_title_exit_size);
                imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                        LayoutParams.WRAP_CONTENT);
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageParams.topMargin = buttonMargin + closeBtnWidth;
                linearLayout.addView(layout, imageParams);
                
                closeButton = new Button(this);
                closeButton.setId(R.id.pop_ad_btn_close);
                closeButton.setBackgroundDrawable(getDrawableRes(R.drawable.ic_pop_ad));
                closeButton.setOnClickListener(this);
                imageParams = new RelativeLayout.LayoutParams(closeBtnWidth, closeBtnWidth);
                // Depends on the id set on layout when it was created; without it the BELOW rule
                // has nothing to anchor to.
                imageParams.addRule(RelativeLayout.BELOW, layout.getId());
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageParams.topMargin = buttonMargin;
                linearLayout.addView(closeButton, imageParams);
                setContentView(linearLayout);
            }

            getWindow().setBackgroundDrawable(loadDrawable(R.drawable.nothing));
            // Window width uses the same dimension as the image width; height wraps the content.
            getWindow().setLayout(getDimen(R.dimen.dlg_back_ad_width), LayoutParams.WRAP_CONTENT);
            // Set to 1 on display; onClick later overwrites it with 3 for close or 2 for an ad
            // click.
            MemoryCache.getInstance(this).putInt("POP_AD", 1);
            
            // On tablets, touching outside closes the window through the platform when
            // supportsSwipeBack is true; phones use onTouchEvent instead.
            if (DeviceUtils2.isTablet()) {
                setFinishOnTouchOutside(supportsSwipeBack());
            }

            AdAnalyticsManager.getInstance().recordDisplayed(adInfo);
            OperationTracker.trackMainFunction(this, 4);
        }
    }
    
    @Override
    protected boolean supportsTranslucentStatusBar() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adInfo can be null here when onCreate never set it, so the image delete is skipped.
        if (adInfo != null) {
            PopAdManager.getInstance(this).deleteCurrentAdImage(adInfo.getBannerId());
        }
        // Runs on every destroy path, including the early finish when no bitmap was available.
        AppManager.getInstance(this).showNextPending();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, whether from a close, a click or a touch outside, leaves with the
        // dialog_zoom_out exit animation.
        overridePendingTransition(0, R.anim.dialog_zoom_out);
    }

    @Override
    public void onClick(View v) {
        // Appended for every click, whichever view was pressed.
        OpPathLabels.appendId(0x01400001);
        if (v == closeButton) {
            MemoryCache.getInstance(this).putInt("POP_AD", 3);
            finish();
        } else if (v == adImage || v == actionButton) {
            AdAnalyticsManager.getInstance().recordClicked(adInfo);
            adInfo.setResultCode(-5);
            // Types 2 and 6 open screens directly, 3 and 8 go through AdsActionHandler, and 10
            // launches only when launch info exists; any other type just closes.
            switch (adInfo.getType()) {
                case 2:
                    Intent intent = new Intent(PopAdsActivity.this, SpecialSubDetailNewActivity.class);
                    intent.putExtra("SUBJECT_ID", adInfo.getSubjectId());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    intent.putExtra("title", adInfo.getTitle());
                    intent.putExtra("EXTRA_PUSHINFO", adInfo.getPushInfo());
                    // Position -2 is passed as the list position because this screen is not opened
                    // from a list.
                    intent.putExtra("SUBJECT_LIST_POSITION", -2);
                    startActivity(intent);
                    break;
                case 3:
                    AdsActionHandler.getInstance(this).handleAdClick(adInfo);
                    break;
                case 6: {
                    intent = new Intent(PopAdsActivity.this, ActionWebPageActivity.class);
                    intent.putExtra("ACTION_URL", adInfo.getActionUrl());
                    intent.putExtra("ACTION_FROM", 2);
                    intent.putExtra("ACTION_NAME", adInfo.getActionName());
                    intent.putExtra("ACTION_ID", adInfo.getActionId());
                    intent.putExtra("EXTRA_PUSH_INFO", adInfo.getPushInfo());
                    startActivity(intent);
                    break;
                }
                case 8:
                    AdsActionHandler.getInstance(this).openWebPage(adInfo.getActionUrl(), adInfo.getActionName(),
                            adInfo.getSourceType(), 4, adInfo.getPushInfo());
                    break;
                case 10: {
                    LaunchBaseInfo launchInfo = adInfo.getLaunchInfo();
                    if (launchInfo != null) {
                        adInfo.setLaunchInfo(launchInfo);
                        LaunchManager.getInstance().launch(launchInfo, this,
                                10, ""+adInfo.getBannerId());
                    }
                    break;
                }
                default:
                    break;
            }
            // Written and followed by finish for every type, including ones the switch does not
            // handle.
            MemoryCache.getInstance(this).putInt("POP_AD", 2);
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a down touch outside the window on a non-tablet device with swipe-back support
            // closes the window and consumes the event.
            if (supportsSwipeBack() && !DeviceUtils2.isTablet() && isOutsideWindow(this, event)) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
