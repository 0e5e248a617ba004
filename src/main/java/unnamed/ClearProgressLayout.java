/*
 * Builds in code a circular progress widget from stacked, centred layers: a rotating outer image,
 * a ProgressArcView, a clickable inner layout holding a light image and a decor image, a number
 * with a separate percent sign, an operation label and a tip image aligned to the bottom. Children
 * added later draw on top, so the order in initViews sets the stacking. The arc reports progress
 * through onProgressChanged, which writes a whole-number percentage to the readout via the
 * activity's runOnUi. Clicks on the inner layout go to the registered OperationClickListener. The
 * remaining public methods show or hide layers, start or stop their animations and restyle text
 * and colours, and most of them skip silently when their view is missing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * Acts as its own arc progress listener and as the click listener of the inner layout.
 */
public class ClearProgressLayout extends RelativeLayout implements ProgressArcView.ProgressChangeListener, View.OnClickListener{
    private MarketBaseActivity activity;
    private ProgressArcView progressArc;
    private RelativeLayout innerArcLayout;
    private RelativeLayout progressTextLayout;
    private ImageView innerLightImage;
    private ImageView innerDecorImage;
    private TextView progressText;
    private TextView operationText;
    private ImageView outerArcImage;
    /**
     * Receives inner layout clicks; while it is null, those clicks are dropped.
     */
    private OperationClickListener listener;
    /**
     * Kept in a field so that setOuterArcImgVisible can start or cancel this same animation
     * instance.
     */
    private Animation outerArcAnimation;
    private ImageView tipImage;
    
    public ClearProgressLayout(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }
    
    private void initViews() {
        //图示进度的圆弧
        progressArc = new ProgressArcView(activity);
        progressArc.setInitProgress(119f);
        progressArc.setRatio(301f);
        // The Paint the arc view returns is changed in place, setting round stroke ends and the
        // stroke width from a dimension resource.
        Paint paint = progressArc.getPaint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(activity.getDimenSize(R.dimen.clear_stroke_width));
        progressArc.setId(R.id.clear_progress_arc);
        progressArc.setFocusable(false);
        // The arc copies this layout's drawable state, so a state-dependent arc background follows
        // this layout rather than the arc itself.
        progressArc.setDuplicateParentStateEnabled(true);
        progressArc.setArcDiameter(activity.getDimenSize(R.dimen.clear_arc_diameter));
        progressArc.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_clear_arc));
        progressArc.setStyle(0);
        // Registering this layout lets the arc push progress values to onProgressChanged.
        progressArc.setProgressChangeListener(this);
        
        //外部旋转圆弧图片
        outerArcImage = new ImageView(activity);
        LayoutParams oparams = new LayoutParams(activity.getDimenSize(R.dimen.clear_outer_arc_img_width),activity.getDimenSize(R.dimen.clear_outer_arc_img_height));
        oparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        outerArcImage.setBackgroundDrawable(activity.getDrawableRes(R.drawable.clear_scaning));
        outerArcAnimation = AnimationUtils.loadAnimation(activity, R.anim.scaning);
        // Attached here; setOuterArcImgVisible later calls start() on this same instance.
        outerArcImage.setAnimation(outerArcAnimation);
        addView(outerArcImage,oparams);
        // The arc is added after the outer image, so it draws above it; both are centred in this
        // layout.
        LayoutParams arcParams = new LayoutParams(activity.getDimenSize(R.dimen.clear_arc_width),
                activity.getDimenSize(R.dimen.clear_arc_height));
        arcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressArc, arcParams);
        
        //内部圆弧layout
        innerArcLayout = new RelativeLayout(activity);
        innerArcLayout.setId(R.id.clear_inner_arc_layout);
        // Only this inner layout has a click listener; its clicks arrive in onClick below.
        innerArcLayout.setOnClickListener(this);
        innerLightImage = new ImageView(activity);
        LayoutParams lightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lightParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerArcLayout.addView(innerLightImage, lightParams);
        innerDecorImage = new ImageView(activity);
        innerDecorImage.setImageDrawable(activity.getDrawableById(R.drawable.bg_clear_inner_decor));
        // The decor image copies the inner layout's state, so pressing or disabling that layout
        // drives any state list in the decor drawable.
        innerDecorImage.setDuplicateParentStateEnabled(true);
        LayoutParams decorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        decorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerArcLayout.addView(innerDecorImage, decorParams);
        LayoutParams innerArcParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        innerArcParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(innerArcLayout, innerArcParams);
        
        // 初始化清理中的动画
        Drawable clearingDrawable = activity.getDrawableById(R.drawable.clear_clearing);
        innerLightImage.setBackgroundDrawable(clearingDrawable);
        Animation clearingAnimation = AnimationUtils.loadAnimation(activity, R.anim.clearing);
        innerLightImage.setAnimation(clearingAnimation);
        progressTextLayout = new RelativeLayout(activity);
        // These params are replaced by progressTextParams when this layout is added further down.
        progressTextLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // One typeface loaded from assets is used for both the number and the percent sign.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/AgencyFB.ttf");
        
        // 显示清理进度文字
        progressText = new TextView(activity);
        progressText.setId(R.id.clear_progress_txt);
        progressText.setTextColor(activity.getColorRes(R.color.clear_white));
        progressText.setTypeface(tf);
        // COMPLEX_UNIT_PX makes the dimension value count directly as pixels, with no further
        // scaling.
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenSize(R.dimen.clear_progress_txt_size));
        progressText.setSingleLine();
        progressText.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressTextLayout.addView(progressText,textparams);
        
        // 百分号
        TextView percentText = new TextView(activity);
        percentText.setText("%");
        percentText.setTextColor(activity.getColorRes(R.color.clear_white));
        percentText.setTypeface(tf);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenSize(R.dimen.clear_progress_txt_percent));
        LayoutParams percentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The percent sign sits to the right of the number and shares its bottom edge.
        percentParams.addRule(RelativeLayout.RIGHT_OF, progressText.getId());
        percentParams.addRule(RelativeLayout.ALIGN_BOTTOM, progressText.getId());
        percentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressTextLayout.addView(percentText, percentParams);
        
        LayoutParams progressTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressTextLayout, progressTextParams);
        
        // 操作提示文字
        operationText = new TextView(activity);
        operationText.setSingleLine();
        operationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenSize(R.dimen.clear_opt_txt_size));
        operationText.setTextColor(activity.getColorRes(R.color.clear_white));
        LayoutParams operationParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        operationParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The label is centred on the same spot as the number, so the two overlap unless one is
        // hidden with its visibility setter.
        addView(operationText, operationParams);
        
        tipImage = new ImageView(activity);
        // Bottom padding keeps the tip image off the bottom edge it is aligned to.
        tipImage.setPadding(0, 0, 0, activity.getDimenOffset(R.dimen.clear_tip_img_margin_bottom));
        LayoutParams tipParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(tipImage, tipParams);
    }
    
    public void setOprationClickListener(OperationClickListener listener) {
        this.listener = listener;
    }
    
    public void setTipImg(Drawable drawable) {
        if (tipImage != null) {
            tipImage.setImageDrawable(drawable);
        }
    }
    
    public void setInnerImg(Drawable drawable) {
        if (innerDecorImage != null) {
            innerDecorImage.setImageDrawable(drawable);
        }
    }
    
    public void setOperationText(CharSequence text) {
        if (operationText != null) {
            operationText.setText(text);
        }
    }
    
    public void setOperationTextVisible(boolean visible) {
        if (operationText != null) {
            // INVISIBLE rather than GONE keeps the label measured and placed while it is hidden.
            operationText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public void setProgressText(CharSequence text) {
        if (progressText != null) {
            progressText.setText(text);
        }
    }
    
    public void setProgressTextVisible(boolean visible) {
        if (progressTextLayout != null) {
            progressTextLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public void setInnerArcLayoutEnabled(boolean enabled) {
        if (innerArcLayout != null) {
            // While disabled, the inner layout delivers no clicks to onClick, and its decor image
            // takes on the disabled state.
            innerArcLayout.setEnabled(enabled);
        }
    }
    
    public void setInnerArcVisible(boolean visible) {
        if (innerArcLayout != null) {
            innerArcLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public void setInnerLightVisible(boolean visible) {
        if (innerLightImage != null) {
            if (visible) {
                // A fresh animation is loaded on each show, so the clearing animation restarts
                // from the beginning every time the light becomes visible.
                innerLightImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.clearing));
                innerLightImage.setVisibility(View.VISIBLE);
            } else {
                // The animation is cleared before hiding so that it does not keep running on an
                // invisible view.
                innerLightImage.clearAnimation();
                innerLightImage.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    
    /**
     * With fading true the label fades linearly from full to 10% opacity over 500 ms, then the
     * onekey_clean animation takes over; with false, any animation on the label is cleared.
     */
    public void setOperationTextFading(boolean fading) {
        if (fading) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
            animation.setDuration(500l);
            animation.setInterpolator(new LinearInterpolator());
            operationText.setAnimation(animation);
            animation.start();
            
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Started from the end callback, so the second animation begins only after the
                    // fade finishes.
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.onekey_clean);
                    operationText.startAnimation(anim);
                }
            });
            
        } else {
            operationText.clearAnimation();
        }
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void setOuterArcImgVisible(boolean visible) {
        if (outerArcAnimation != null) {
            if (visible) {
                // Both branches post to the view's message queue, so the change runs on the UI
                // thread after the work already queued.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (outerArcImage != null) {
                            // The background is set again because hiding clears it, and the
                            // animation is reattached before start() so that it plays on this
                            // image.
                            outerArcImage.setBackgroundDrawable(activity.getDrawableRes(R.drawable.clear_scaning));
                            outerArcImage.setAnimation(outerArcAnimation);
                        }
                        outerArcAnimation.start();
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (outerArcImage != null) {
                            // The device check chooses between cancel() and clearAnimation(); the
                            // TargetApi mark covers cancel(), which needs API level 8.
                            if (DeviceUtils2.canCancelAnimation()) {
                                outerArcAnimation.cancel();
                            } else {
                                outerArcImage.clearAnimation();
                            }
                            // Removing the background hides the scanning image without changing
                            // its visibility.
                            outerArcImage.setBackgroundDrawable(null);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * 设置圆环背景资源
     * @param resid 资源id
     */
    public void setProgressBackgroundRes(int resid) {
        if (progressArc != null) {
            progressArc.setBackgroundDrawable(activity.getDrawableRes(resid));
        }
    }
    
    /**
     * 设置进度值文字大小
     * @param dimensionid 尺寸资源id
     */
    public void setProgressTextSize(int dimensionid) {
        if (progressText != null) {
            // getDimension already returns pixels, so COMPLEX_UNIT_PX avoids scaling the size a
            // second time.
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimensionid));
        }
    }
    
    /**
     * 设置进度值文字颜色
     */
    public void setProgressTextColor(int color) {
        if (progressText != null) {
            progressText.setTextColor(color);
        }
    }
    
    /**
     * 设置提示文字大小
     * @param dimensionid 尺寸资源id
     */
    public void setOperationTextSize(int dimensionid) {
        if (operationText != null) {
            operationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimensionid));
        }
    }
    
    /**
     * 设置提示文字颜色
     */
    public void setOperationTextColor(int color){
        if (operationText != null) {
            operationText.setTextColor(color);
        }
    }
    
    /**
     * 设置进度条颜色，所有状态使用同一颜色。
     * @param normalColor 颜色
     */
    public void setProgressColor(int normalColor) {
        // One colour fills all five of the arc's colour slots.
        setProgressColors(normalColor, normalColor, normalColor, normalColor, normalColor);
    }
    
    /**
     * 设置进度条颜色。
     * @param normalColor 常规状态
     * @param deltaColor 增量进度
     * @param waitingColor 等待状态
     * @param installingColor 正在安装
     * @param validatingColor 安装校验
     */
    private void setProgressColors(int normalColor,int deltaColor,int waitingColor,int installingColor,int validatingColor) {
        // Does nothing when the arc is missing; otherwise each colour goes to the arc setter of
        // the same name.
        if (progressArc != null) {
            progressArc.setProgressColor(normalColor);
            progressArc.setDeltaProgressColor(deltaColor);
            progressArc.setWaitingProgressColor(waitingColor);
            progressArc.setInstallingProgressColor(installingColor);
            progressArc.setValidatingProgressColor(validatingColor);
        }
    }

    /**
     * Passed straight to the arc; its progress callbacks then update the number through
     * onProgressChanged.
     */
    public void setProgressAnimated(float progress,float deltaProgress,boolean init) {
        if (progressArc != null) {
            progressArc.setProgressAnimated(progress, deltaProgress, init);
        }
    }
    
    public void setProgress(float progress) {
        if (progressArc != null) {
            progressArc.setProgress(progress);
        }
    }
    
    @Override
    public void onProgressChanged(final float progress) {
        // The update is handed to the activity's runOnUi; progress is final so that the Runnable
        // can read it later.
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (progressText != null) {
                    // A progress of 0.457 gives 45.7, which the int cast truncates to 45; the
                    // percent sign is a separate view.
                    progressText.setText("" + (int) (progress * 100));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The clicked inner layout is passed on to the listener.
            listener.onOprationClick(v);
        }
    }
    
    public interface OperationClickListener {
        void onOprationClick(View view);
    }
    
}
