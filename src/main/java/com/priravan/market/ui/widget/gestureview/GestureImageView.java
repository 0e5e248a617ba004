package com.priravan.market.ui.widget.gestureview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.AnimationThread;
import unnamed.DrawableCache;
import unnamed.FlingFrameCallback;
import unnamed.GestureImageViewTouchListener;
import unnamed.ImageLoader3;

/**
 * An image that loads itself from a URL or a local file and can be zoomed by pinching, panned
 * and flung while zoomed. The touch handling sits in its GestureImageViewTouchListener; frame
 * animations (flings) run on an AnimationThread, which waits for each frame to be drawn.
 */
public class GestureImageView extends ImageView implements ImageLoader3.ImageTarget {

    private GestureImageViewTouchListener touchListener;

    private View progressBar;

    private String loadUrl;

    private Object currentKey;

    /** Released after every draw, so the animation thread can pace itself to the screen. */
    private final Semaphore drawLock = new Semaphore(0);

    private AnimationThread animator;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchListener = new GestureImageViewTouchListener(this);
        setOnTouchListener(touchListener);
    }

    public GestureImageViewTouchListener getGestureImageViewTouchListener() {
        return touchListener;
    }

    /**
     * The view shown while the image loads.
     */
    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * @param loadUrl an http(s) address or a local file path
     */
    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public void startLoading() {
        if (loadUrl == null) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ImageLoader3 loader = ImageLoader3.getInstance(getContext());
        loader.requestImage(currentKey, this);
        currentKey = loadUrl;
        loader.displayImage(currentKey, this);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        return key != null && key.equals(currentKey) ? DrawableCache.getDrawable(key) : null;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        String url = (String) key;
        if (!url.startsWith("http")) {
            return Drawable.createFromPath(url);
        }
        String hash = String.valueOf(url.hashCode());
        Drawable drawable = ImageLoader3.loadDrawable(getContext(), hash, true);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawable(getContext(), hash, url, true);
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object key) {
        return key != null && key.equals(currentKey);
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key == null || !key.equals(currentKey)) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (drawable != null) {
            DrawableCache.putDrawable(key, drawable);
            setImageDrawable(drawable);
            touchListener.reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        touchListener.reset();
    }

    /**
     * Runs a frame animation on the animation thread, replacing any running one.
     */
    public void animationStart(FlingFrameCallback callback) {
        if (animator == null) {
            animator = new AnimationThread(this, "GestureImageViewAnimator");
            animator.start();
        }
        animator.begin(callback);
    }

    public void animationStop() {
        if (animator != null) {
            animator.pause();
        }
    }

    /**
     * Asks for a new frame from any thread.
     */
    public void redraw() {
        postInvalidate();
    }

    /**
     * Waits until the view has drawn.
     *
     * @return true when a draw happened within the timeout
     */
    public boolean waitForDraw(long timeout) throws InterruptedException {
        return drawLock.tryAcquire(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLock.drainPermits();
        drawLock.release();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
