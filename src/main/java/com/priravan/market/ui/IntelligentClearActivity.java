/*
 * Runs a one-screen junk clean. It scans app caches, optionally residual files, and running
 * processes, shows the result, cleans on a tap, then shows what was cleaned. onCreate builds the
 * views, then initResources schedules the scan on a Timer thread. JunkScanner reports back through
 * the ScanListener callbacks, which update cacheSize, start the one-time orange alert and move the
 * ring's progress. hasRubbish and cleanEnded decide whether a tap on the inner circle starts
 * handleBackPress's clean thread or finishes the page. Worker threads check the volatile destroyed
 * flag between steps and post view changes through runOnUi or runOnUiDelayed.
 */
package com.priravan.market.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azyx.play.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppPreferenceStore;
import unnamed.BackGestureDetector;
import unnamed.ClearProgressLayout;
import unnamed.FormatUtils;
import unnamed.JunkScanner;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.StringUtils2;

/**
 * 终极清理
 */
public class IntelligentClearActivity extends MarketBaseActivity
        implements ClearProgressLayout.OperationClickListener,
                View.OnClickListener, JunkScanner.ScanListener{

    /** 扫描的阶段 */
    private int stage;                  // 当前扫描的阶段
    /** 扫描总进度 */
    private float progress;
    /** 缓存大小 */
    private long cacheSize;
    /** 进程信息 */
    private long[] processInfo;
    /** 预警开始标志 */
    private boolean alertStarted;
    /** 开始清理标志 */
    private boolean cleanStarted;
    /** 记录预警动画开始时间 */
    private long startTime;
    /** 残留缓存大小 */
    private long remainingSize;
    /** 有残留垃圾标志 */
    private boolean hasRubbish = true;
    public boolean cleanFinished = false;
    /** 清理结束标志 */
    private boolean cleanEnded;

    private TextView progressText;
    private RelativeLayout progressLayout;
    private RelativeLayout animLayout;
    private RelativeLayout bottomLayout;
    private ClearProgressLayout progressView;
    private TextView tipText;
    private TextView topText;
    private TextView bottomLeftText;
    private TextView bottomRightText;
    private ImageView animArrowImg;
    private ImageView topRightImg;
    private ImageView bottomLeftImg;
    private ImageView bottomRightImg;
    private ImageView topLeftImg;
    private ImageView arrowImg;
    private RelativeLayout txtLayout;
    /**
     * One scanner serves both the scan and the clean; this activity is added as its listener in
     * onCreate and removed in onDestroy.
     */
    private JunkScanner cleanManager;
    private View rootView;
    /**
     * Receives every touch event from dispatchTouchEvent.
     */
    private BackGestureDetector touchHelper;

    /**
     * One-shot timer whose thread runs the whole scan; cancelled in onDestroy.
     */
    private Timer scanTimer;
    /**
     * Worker thread running the clean; interrupted in onDestroy if still alive.
     */
    private Thread cleanThread;
    /**
     * Set first thing after super in onDestroy and volatile, so the timer and clean threads see it
     * between their blocking steps and skip further scanning or UI posts.
     */
    private volatile boolean destroyed;

    /**
     * Locks this page to portrait.
     */
    @Override
    public int getScreenOrientation(){
    	return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The scanner and its listener are set up, and the views exist, before initResources starts
     * the scan, because scan callbacks write to progressText and progressView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cleanManager = new JunkScanner(this);
        cleanManager.addScanListener(this);
        touchHelper = new BackGestureDetector(this);
        initViews();
        setContentView(rootView);
        initResources();
        // Records in the shared MemoryCache that this page was opened (1); a completed cache clean
        // in handleBackPress raises it to 2.
        MemoryCache.getInstance(this).putInt("MOBILE_CLEAN", 1);
    }

    @Override
    public boolean isFullscreenPage() {
        return true;
    }

    private void initViews() {
        rootView = inflateView(R.layout.intelligent_clear_layout);

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.progress_bottom_layout);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        animLayout = (RelativeLayout)rootView.findViewById(R.id.anim_layout);

        // The page starts on the green background; AlertAnimation later switches it to orange.
        progressLayout.setBackgroundColor(getResColor(R.color.clear_bg_green));

        View topLayout = rootView.findViewById(R.id.progress_top_layout);
        topLayout.setOnClickListener(this);

        // With a transparent status bar the content draws beneath it, so the top bar is padded
        // down by the status bar's height.
        if (isStatusBarTransparent()) {
            topLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // The progress ring is built in code, fills the bottom layout, and routes its clicks to
        // onOprationClick.
        progressView = new ClearProgressLayout(IntelligentClearActivity.this);
        progressView.setTipImg(getResDrawable(R.drawable.ic_clear_scan));
        progressView.setProgressColor(Color.WHITE);
        progressView.setInnerArcVisible(false);
        progressView.setOprationClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomLayout.addView(progressView, lp);

        tipText = (TextView) rootView.findViewById(R.id.tip_txt);
        arrowImg = (ImageView) rootView.findViewById(R.id.arrow_img);
        animArrowImg = (ImageView) rootView.findViewById(R.id.anim_arrow_img);
        progressText = (TextView) rootView.findViewById(R.id.progress_txt);

        txtLayout = (RelativeLayout) rootView.findViewById(R.id.clear_txt_layout);
        topLeftImg = (ImageView) rootView.findViewById(R.id.clear_top_left_img);
        topText = (TextView) rootView.findViewById(R.id.clear_top_txt);
        topRightImg = (ImageView) rootView.findViewById(R.id.clear_top_right_img);
        bottomLeftImg = (ImageView) rootView.findViewById(R.id.clear_bottom_left_img);
        bottomRightImg = (ImageView) rootView.findViewById(R.id.clear_bottom_right_img);
        bottomLeftText = (TextView) rootView.findViewById(R.id.clear_bottom_left_txt);
        bottomRightText = (TextView) rootView.findViewById(R.id.clear_bottom_right_txt);

    	// The page opens in the scanning look before any scan result exists.
    	showScanningState();
    }

    /**
     * Resets the scan state and schedules the whole scan to run once, 500 ms later, on the timer's
     * thread.
     */
    public void initResources() {
        cacheSize = 0;
        stage = 0;
        progress = 0;
        alertStarted = false;
        hasRubbish = true;
        cleanEnded = false;

        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 应用程序 Cache 大小
                cleanManager.scanCache();
                // Checked after each blocking scan step, so a page destroyed mid-scan does no more
                // scanning or UI work.
                if (destroyed) return;
                // Raises the base offset so the next stage's reported progress is drawn above the
                // cache stage's share.
                progress += 0.6f;
                // Bit 0 of the clear level selects the residual-file scan. Level 3 gives 3 & 1 = 1
                // and scans; level 2 gives 0 and skips it, though the base still rises by 0.3.
                if ((AppPreferenceStore.getInstance(IntelligentClearActivity.this).getClearLevel()
                        & 1) == 1) {
                    // 残留文件
                    cleanManager.scanResidualFiles();
                }
                progress += 0.3f;
                if (destroyed) return;
                // The result is only used when it holds exactly two values: a process count at
                // index 0 and a memory size in bytes at index 1.
                processInfo = cleanManager.scanProcesses();
                // The result appears 1300 ms later; destroyed is checked again because the page
                // may close during that delay.
                runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) showScanResult();
                    }
                }, 1300);
            }
        }, 500);
    }

    /**
     * Starts the clean after a tap on the inner circle. It switches to the cleaning look, then on
     * a new thread kills processes, cleans caches at the stored clear level, and shows the result
     * 1300 ms later.
     */
    public void handleBackPress(){
        showCleaningState();
        cleanStarted = false;
        remainingSize = 0;

        cleanThread = new Thread() {
            @Override
            public void run() {
                if (!cleanStarted) {
                    cleanManager.cleanProcesses();
                    if (destroyed) return;

                    cleanStarted = true;
                    // With no cache found there is nothing to clean, so the ring is filled at
                    // once.
                    if (0 >= cacheSize) {
                        updateProgress(1.0f, true);
                    } else {
                        // The page is marked as having run a cache clean (2) only after cleanCache
                        // returns.
                        cleanManager.cleanCache(AppPreferenceStore.getInstance(IntelligentClearActivity.this)
                                .getClearLevel());
                        // 标记终极清理执行情况
                        MemoryCache.getInstance(IntelligentClearActivity.this).putInt(
                                "MOBILE_CLEAN", 2);
                    }
                }

                runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) showCleanResult();
                    }
                }, 1300);
            }
        };
        cleanThread.start();
    }

    /**
     * A tap on the top bar closes the page at any stage.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.progress_top_layout:
            finish();
            break;
        default:
            break;
        }
    }

    /** 显示扫描状态的视图 */
    private void showScanningState(){
    	resetProgress();

        progressView.setOperationTextVisible(false);
        progressView.setProgressTextVisible(true);
        progressView.setOuterArcImgVisible(true);
        progressView.setInnerArcVisible(false);
    	progressView.setTipImg(getResDrawable(R.drawable.ic_clear_scan));

    	tipText.setText(getString(R.string.clear_scaning));

    	progressText.setVisibility(View.VISIBLE);
    	txtLayout.setVisibility(View.GONE);
    }

    /** 显示扫描结果的界面 */
    private void showScanResult(){
        // Can be reached from the timer thread or the UI thread; views are only changed on the UI
        // thread, so the update is posted when called from elsewhere.
        if(android.os.Process.myTid() == getUiThreadId()){
            updateScanResultUi();
        }else{
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateScanResultUi();
                }
            });
        }
    }

    /**
     * Applies the "nothing found" texts and icons first, then overrides them separately for a
     * found cache and for valid process info. hasRubbish ends true if either was found, and a tap
     * on the inner circle then starts the clean.
     */
    private void updateScanResultUi() {
        resetProgress();

        progressView.setOperationTextVisible(true);
        progressView.setProgressTextVisible(false);
        progressView.setOuterArcImgVisible(false);

        tipText.setText(getString(R.string.clear_scan_result));
        progressText.setVisibility(View.GONE);
        txtLayout.setVisibility(View.VISIBLE);

        progressView.setTipImg(getResDrawable(R.drawable.ic_clear_umbrella));
        progressView.setOperationText(getString(R.string.clear_do_not_clean));
        progressView.setInnerArcVisible(false);

        topRightImg.setVisibility(View.VISIBLE);
        bottomRightText.setVisibility(View.VISIBLE);

        topLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_dustbin_empty));
        bottomLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_pointer_2));

        topText.setText(getString(R.string.clear_no_rubbish));
        bottomLeftText.setText(getString(R.string.clear_no_process));
        bottomRightText.setVisibility(View.GONE);

        hasRubbish = false;

        //缓存
        if (cacheSize > 0){
            hasRubbish = true;

            progressView.setOperationText(getString(R.string.clear_clear_master));
            progressView.setInnerArcVisible(true);
            progressView.setTipImg(getResDrawable(R.drawable.ic_clear_alarm));

            topRightImg.setVisibility(View.GONE);

            topLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_dustbin_full));

            String SS = formatString(R.string.clear_total_size, new Object[]{FormatUtils
                    .formatSizeBytes(cacheSize)});
            topText.setText(buildOrangeText(5, SS));
        }

        //进程
        if (null != processInfo && 2 == processInfo.length){
            hasRubbish = true;

            progressView.setOperationText(getString(R.string.clear_clear_master));
            progressView.setTipImg(getResDrawable(R.drawable.ic_clear_alarm));

            progressView.setInnerArcVisible(true);

            bottomLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_pointer_1));
            bottomRightImg.setVisibility(View.GONE);

            bottomRightText.setVisibility(View.GONE);

            String SS = formatString(R.string.clear_kill_process, new Object[]{processInfo[0]});
            bottomLeftText.setText(buildOrangeText(5, SS));

            bottomRightText.setVisibility(View.VISIBLE);
            SS = formatString(R.string.clear_free_memory, new Object[]{FormatUtils
                    .formatSizeBytes(processInfo[1])});
            bottomRightText.setText(buildOrangeText(4, SS));
        }

        // The inner decor uses the alert thresholds: 5 or more processes, or a cache of at least
        // 20 * 1024 * 1024 = 20,971,520 bytes. For example, 4 processes and 19 MB keep the green
        // decor.
        if ((null != processInfo && 2 == processInfo.length && processInfo[0] >= 5)
                || cacheSize >= (20 * 1024 * 1024)){
            progressView.setInnerImg(loadDrawable(R.drawable.bg_clear_inner_decor));
        } else {
            progressView.setInnerImg(loadDrawable(R.drawable.bg_clear_inner_green_decor));
        }

        // With nothing found the page turns green and the inner circle stays clickable;
        // onOprationClick then finishes the page because hasRubbish is false.
        if(!hasRubbish){
            progressView.setOperationTextVisible(true);       //设置终极清理
            progressView.setProgressTextVisible(false);       //设置“正在扫描...”文本
            progressView.setInnerArcVisible(true);            //设置中心小圆
            progressView.setInnerImg(loadDrawable(R.drawable.bg_clear_inner_green_decor));  // 设置中心小圆中的装饰图片
            progressView.setInnerArcLayoutEnabled(true);      //启用中心小圆点击
            progressView.setInnerLightVisible(false);         //取消启用中心小圆 非点击状态下的底部半圆

            progressLayout.setBackgroundColor(getResColor(R.color.clear_bg_green));           //设置绿色背景
            arrowImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_arrow_green));    //设置绿色箭头
        }
    }

    /**
     * Runs on the UI thread via runOnUi. It turns the main layout orange while a green overlay
     * fades from opaque to clear over 2000 ms, so the screen appears to shift from green to
     * orange.
     */
    public class AlertAnimation implements Runnable{
        @Override
        public void run(){

            progressLayout.setBackgroundColor(getResColor(R.color.clear_bg_orange));          //设置橙色背景
            arrowImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_arrow_orange));   //设置橙色箭头

            animLayout.setBackgroundColor(getResColor(R.color.clear_bg_green));               //设置绿色背景
            animArrowImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_arrow_green));//设置绿色小角标

            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(2000);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);

            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Once the fade ends the overlay is emptied so it no longer covers the orange
                // layout.
                @Override
                public void onAnimationEnd(Animation animation) {
                    animLayout.setBackgroundColor(Color.TRANSPARENT);         //背景变透明
                    animArrowImg.setImageDrawable(null);    //清除小绿角标图片
                }
            });
            animLayout.setAnimation(animationSet);
            animArrowImg.setAnimation(animationSet);

            alphaAnimation.start();     //启动动画
        }
    }

    /* 更新界面,设置于按钮不可见 */
    private void showCleaningState() {
        if(android.os.Process.myTid() == getUiThreadId()){
            updateCleaningUi();
        }else{
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    updateCleaningUi();
                }
            });
        }
    }

    /**
     * Hides the inner circle and disables its layout for the duration of the clean;
     * showCleanResult enables it again.
     */
    private void updateCleaningUi() {
        progressView.setOperationTextVisible(false);      //设置终极清理
        progressView.setProgressTextVisible(true);        //设置“正在扫描...”文本
        progressView.setOuterArcImgVisible(true);         //显示外圈图片
        progressView.setInnerArcVisible(false);           //设置中心小圆
        progressView.setInnerArcLayoutEnabled(false);

        resetProgress();

        tipText.setText(getString(R.string.clear_clearing));     //设置“正在清理...”
        progressView.setTipImg(getResDrawable(R.drawable.ic_clear_broom));   //设置扫把图标

        progressText.setVisibility(View.GONE);
        txtLayout.setVisibility(View.VISIBLE);

        topRightImg.setVisibility(View.GONE);
        bottomRightImg.setVisibility(View.GONE);
        bottomRightText.setVisibility(View.VISIBLE);

        // The dustbin and pointer icons repeat what the scan found, so the cleaning view matches
        // the scan result.
        if(cacheSize > 0){
            topLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_dustbin_full));
    	}else{
    	    topLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_dustbin_empty));
    	}

        if (null != processInfo && 2 == processInfo.length){
            bottomLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_pointer_1));
        }else{
            bottomLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_pointer_2));
        }
    }

    /**
     * 显示清理完成的结果：预警资源，残留缓存垃圾，后台应用
     */
    private void showCleanResult() {
        // Runs on the UI thread from runOnUiDelayed after the clean thread finishes.
        resetProgress();

        progressView.setOperationTextVisible(true);       //设置终极清理
        progressView.setProgressTextVisible(false);       //设置“正在扫描...”文本
        progressView.setInnerArcVisible(true);            //设置中心小圆
        progressView.setInnerImg(loadDrawable(R.drawable.bg_clear_inner_green_decor));  // 设置中心小圆中的装饰图片
        progressView.setInnerArcLayoutEnabled(true);      //启用中心小圆点击
        progressView.setInnerLightVisible(false);         //取消启用中心小圆 非点击状态下的底部半圆

        // With cleanEnded set, the next inner-circle tap finishes the page instead of cleaning
        // again.
        cleanEnded = true;

        progressLayout.setBackgroundColor(getResColor(R.color.clear_bg_green));           //设置绿色背景
        arrowImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_arrow_green));    //设置绿色箭头

        progressView.setOperationText(getString(R.string.clear_clean_end));     //设置“结束清理”
        progressView.setOperationTextFading(true);
        tipText.setText(getString(R.string.clear_clean_result));                //设置“清理结果”
        progressView.setTipImg(getResDrawable(R.drawable.ic_clear_ok));                //大伞换成对号
        progressView.setOuterArcImgVisible(false);  //隐藏外圈图片

        progressText.setVisibility(View.GONE);
        txtLayout.setVisibility(View.VISIBLE);

        topRightImg.setVisibility(View.GONE);
        bottomRightImg.setVisibility(View.GONE);

        topLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_dustbin_empty));
        // The freed total shown is the cacheSize recorded during the scan.
        topText.setText(buildGreenText(6, formatString(R.string.clear_success_total_size, new Object[]{FormatUtils
                .formatSizeBytes(cacheSize)})));

        bottomLeftImg.setImageDrawable(getResDrawable(R.drawable.ic_clear_pointer_2));

        // Process lines are rewritten only for valid two-value process info; otherwise the bottom
        // texts keep their earlier values.
        if (null != processInfo && 2 == processInfo.length){
            bottomLeftText.setText(buildGreenText(6, formatString(R.string.clear_success_kill_process,
                    new Object[]{processInfo[0]})));

            bottomRightText.setVisibility(View.VISIBLE);
            bottomRightText.setText(buildGreenText(4, formatString(R.string.clear_success_free_memory, new Object[]{FormatUtils
                    .formatSizeBytes(processInfo[1])})));
        }
    }

    /**
     * Only the inner circle acts. Before the clean ends, and with something found, it starts the
     * clean; in every other case, including nothing found or clean done, it closes the page.
     */
    @Override
    public void onOprationClick(View view){
        if (view.getId() == R.id.clear_inner_arc_layout) {
            if (!cleanEnded && hasRubbish){
                handleBackPress();
            } else {
                finish();
            }
        }
    }

    /**
     * Normal dispatch runs first and its result is returned unchanged. Every event is then also
     * passed to the back gesture detector with the sliding-return width, even events a child view
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchTouchEvent = super.dispatchTouchEvent(event);
        touchHelper.handleTouchEvent(event, getSlidingReturnWidth());
        return dispatchTouchEvent;
    }

    /**
     * The reported size replaces cacheSize rather than adding to it. The first time it reaches 20
     * MiB the alert starts; alertStarted also guards the process-count trigger, so together they
     * start it at most once until initResources resets the flag.
     */
    @Override
    public void onCacheSizeChanged(final String pkgname, final long size) {
       cacheSize = size;
        if (cacheSize >= (20 * 1024 * 1024) && !alertStarted) {
            startTime = System.currentTimeMillis();
            alertStarted = true;
            runOnUi(new AlertAnimation());
        }

        // The package name is posted to the UI thread, since the scan runs on the timer thread.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                progressText.setText(pkgname);
            }
        });
    }

	/**
	 * destroyed is set before the scanner is released, so the timer and clean threads stop at
	 * their next check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
        cleanManager.release();
		cleanManager.removeScanListener(this);

		progressView.setOperationTextFading(false);
		// Cancelling stops a scan that has not started yet; a scan already running is only stopped
		// through destroyed.
		if (null != scanTimer){
			scanTimer.cancel();
		}
		if (null != cleanThread){
			if (cleanThread.isAlive()){
				// Any exception from interrupt is only logged, and the reference is cleared either way.
				try{
					cleanThread.interrupt();
				}catch(Exception e){
					Logger.d(e.toString());
				}
			}

			cleanThread = null;
		}
	}

    public void updateProgress(float val, boolean animated) {
        if (progressView != null){
            progressView.setProgress(val);
        }
    }

    /**
     * Sets the ring to 0 without animation; each view state calls it first so its progress starts
     * empty.
     */
    public void resetProgress(){
        if (progressView != null){
            progressView.setProgressAnimated(0.0f, 0.0f, false);
        }
    }

	/**
	 * Progress is the ratio of remaining to scanned cache, capped at 1. With cacheSize 100 MB and
	 * remaining 25 MB, p is 0.25 and remainingSize is 75 MB.
	 */
	@Override
	public void onRemainingChanged(long remaining) {
        remainingSize = cacheSize - remaining;     //取得残留缓存大小
        float p = (float)remaining / cacheSize;
        // The negated test also catches NaN (0/0) and Infinity (x/0), so an empty scanned cache
        // yields a full ring.
        if (!(p <= 1.0f)){
            p = 1.0f;
        }

    	updateProgress(p, true);
	}

    /**
     * The scanner's stage progress is drawn on top of the stage base; for example, 0.05 reported
     * during the residual step gives 0.6 + 0.05 = 0.65.
     */
    @Override
    public void onProgressUpdate(float progress) {
        updateProgress(this.progress + progress, true);
    }

    /**
     * This is the second alert trigger: 5 or more processes start the animation unless the cache
     * threshold already has.
     */
    @Override
    public void onProcessCountChanged(long count) {
        if (count >= 5 && !alertStarted){
    		alertStarted = true;
            startTime = System.currentTimeMillis();
            runOnUi(new AlertAnimation());
        }
    }

    /**
     * Passes text, the orange color, and the range from matchLen to the text's length to
     * StringUtils2.highlightRange; callers pass 5 or 4.
     */
    private CharSequence buildOrangeText(int matchLen, String text) {
        return StringUtils2.highlightRange(text, getResColor(R.color.clear_txt_orange),
                matchLen, text.length());
    }

    /**
     * Same as buildOrangeText but with the green color; callers pass 6 or 4.
     */
    private CharSequence buildGreenText(int matchLen, String text) {
        return StringUtils2.highlightRange(text, getResColor(R.color.clear_txt_green),
                matchLen, text.length());
    }
}
