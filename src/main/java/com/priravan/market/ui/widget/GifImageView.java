package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.DrawableCache;

/**
 * Image view that plays an animated GIF (a Movie) scaled to its display size, or shows its
 * drawable when it has no movie. Movies come by key from DrawableCache or from raw bytes.
 */
public class GifImageView extends ImageView {
    /** Play as soon as a movie is set. */
    public boolean autoPlay = true;
    /** A load for this view is still waited for. */
    public boolean pending = false;
    /** Fade the movie in when it first shows. */
    public boolean fadeIn = false;
    /** True until the first frame was drawn. */
    public boolean firstDisplay = true;
    /** Scale the movie to the view's size; else it is drawn at its own size, centred. */
    public boolean scaleGif = true;
    /** Draw the GIF marker (the view's drawable) over the first frame while paused. */
    public boolean showMarker = true;
    /** The movie plays now. */
    public boolean playing = false;
    /** Start the movie from its first frame on the next show. */
    public boolean restartGif = false;

    private Movie movie;
    private String movieKey;
    private boolean paused = false;
    private long startTime = 0;
    private int pausedTime = 0;
    private int displayWidth = -1;
    private int displayHeight = -1;
    private static final int FADE_DURATION = 300;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        startTime = 0;
        pausedTime = 0;
        firstDisplay = true;
        playing = movie != null && autoPlay && !paused;
        if (movie != null) {
            // The movie is drawn in software; hardware layers do not draw Movie frames.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        requestLayout();
        invalidate();
    }

    /** Plays the movie cached under key, if DrawableCache holds one. */
    public void loadGif(String key) {
        movieKey = key;
        if (restartGif) {
            restartGif = false;
            setMovie(DrawableCache.getMovie(key));
        } else if (key == null || DrawableCache.getMovie(key) != movie || movie == null) {
            setMovie(DrawableCache.getMovie(key));
        }
    }

    public void setGifUrl(String url) {
        loadGif(url);
    }

    public void setMovieUrl(String url) {
        loadGif(url);
    }

    public void setMovieKey(String key) {
        loadGif(key);
    }

    /** Loads the movie cached under key; true when one is now set. */
    public boolean applyMovie(String key) {
        loadGif(key);
        return movie != null;
    }

    public void showGif(String key) {
        loadGif(key);
        setPaused(false);
    }

    public String getMovieKey() {
        return movieKey;
    }

    /** Decodes a GIF from a byte array; anything else clears the movie. */
    public void setMovieByteArray(Object data) {
        if (data instanceof byte[]) {
            byte[] bytes = (byte[]) data;
            setMovie(Movie.decodeByteArray(bytes, 0, bytes.length));
        } else {
            setMovie(null);
        }
    }

    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (!paused) {
            // Resumes where the movie stopped.
            startTime = SystemClock.uptimeMillis() - pausedTime;
        }
        playing = !paused && movie != null;
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    /** Size the movie is drawn at; -1 keeps the view's own size. */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        requestLayout();
        invalidate();
    }

    public void setSize(int width, int height) {
        setDisplaySize(width, height);
    }

    public void setGifSize(int width, int height) {
        setDisplaySize(width, height);
    }

    public void setImageSize(int width, int height) {
        setDisplaySize(width, height);
    }

    public void setMovieSize(int width, int height) {
        setDisplaySize(width, height);
    }

    public void setIconSize(int width, int height) {
        setDisplaySize(width, height);
    }

    public void setFixedSize(int width, int height) {
        setDisplaySize(width, height);
    }

    /** A tap on a paused GIF starts it; returns whether the event was taken. */
    public boolean interceptTouch(MotionEvent event) {
        if (movie != null && paused && event.getAction() == MotionEvent.ACTION_UP) {
            setPaused(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int w = displayWidth > 0 ? displayWidth : movie.width();
            int h = displayHeight > 0 ? displayHeight : movie.height();
            setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (!paused && autoPlay) {
            pausedTime = (int) ((now - startTime) % duration);
        }
        movie.setTime(pausedTime);

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (scaleGif && movie.width() > 0 && movie.height() > 0) {
            canvas.scale(contentWidth / (float) movie.width(), contentHeight / (float) movie.height());
            movie.draw(canvas, 0, 0);
        } else {
            movie.draw(canvas, (contentWidth - movie.width()) / 2f, (contentHeight - movie.height()) / 2f);
        }
        canvas.restoreToCount(saved);
        if (fadeIn && firstDisplay) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
        firstDisplay = false;
        if (paused && showMarker && getDrawable() != null) {
            super.onDraw(canvas);
        }
        if (!paused && autoPlay && getVisibility() == VISIBLE) {
            playing = true;
            postInvalidateOnAnimation();
        }
    }
}
