/*
 * Stacks a full-size WebView under a Button that serves as a draggable fast-scroll thumb. While
 * the page scrolls, the WebView subclass places the thumb in proportion to the scroll position. It
 * shows the thumb only during a finger scroll, and only when the content is at least twice the
 * view's height. Dragging the thumb in onTouchEvent scrolls the page by the same ratio the other
 * way. When a touch ends, a background task polls the scroll position once a second until it stops
 * changing. It then messages the handler, which hides the thumb.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

public class FastScrollWebLayout extends AbsoluteLayout {

    public static interface ScrollChangedListener {
        void onScrollChanged(int newX, int newY, int oldX, int oldY);
    }

    private WebView webView;
    private Button fastScrollBar;
    private Drawable fastScrollBarDrawable;
    /**
     * Set when a DOWN lands on the visible thumb; MOVE events drag the page only while it is true.
     */
    private boolean touchOnFastScrollBar = false;
    /**
     * Starts at -1, so the first watcher samples at least once. Later watchers start from the last
     * recorded value, so if the page has not moved since then, the thumb is hidden at once.
     */
    private int lastScrollY = -1;
    /**
     * volatile because the background task clears it while the UI thread reads it in
     * startIdleWatcher.
     */
    private volatile boolean idleWatcherRunning = false;
    private boolean isScrolling = false;
    /**
     * Called only when isScrollFlingEnabled returns true, and this class returns false, so a
     * subclass has to opt in.
     */
    private DrawableProvider scrollFlingListener;
    private ScrollChangedListener scrollChangedListener;
    private boolean fastScrollBarEnabled = true;

    public WebView getWebView() {
        return webView;
    }

    public void setFastScrollBarEnable(boolean fastScrollBarEnable) {
        this.fastScrollBarEnabled = fastScrollBarEnable;
    }

    /**
     * The drawable is also kept because onLayout sizes the thumb from its intrinsic width and
     * height.
     */
    public void setFastScrollBarResourceId(int fastScrollBarResourceId) {
        fastScrollBar.setBackgroundResource(fastScrollBarResourceId);
        fastScrollBarDrawable = getContext().getResources().getDrawable(fastScrollBarResourceId);
    }

    public void setFastScrollBarBackground(Drawable fastScrollBarDrawable) {
        fastScrollBar.setBackgroundDrawable(fastScrollBarDrawable);
        this.fastScrollBarDrawable = fastScrollBarDrawable;
    }

    public FastScrollWebLayout(Context context) {
        super(context);
        initView();
    }

    public void setScrollFlingAndIdleListener(DrawableProvider scrollFlingListener) {
        this.scrollFlingListener = scrollFlingListener;
    }

    public void setScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    protected boolean isScrollFlingEnabled() {
        return false;
    }

    @SuppressLint(value = "NewApi")
    private void initView() {

        fastScrollBar = new Button(getContext());
        // The button's default background sizes the thumb until another one is set.
        fastScrollBarDrawable = fastScrollBar.getBackground();
        fastScrollBar.setVisibility(GONE);

        webView = new WebView(getContext()) {
            boolean scrolled = false;

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
                if (fastScrollBarEnabled) {
                    int height = getHeight();
                    // Ratio of the scrollable content range to the thumb's travel range. With
                    // height 1000, content 3000 at scale 1 and a 100 px thumb, it is 2000 / 900 ≈
                    // 2.22, so scrollY 1000 puts the thumb top at 450.
                    float multiple = (getContentHeight() * getScale() - height) / (height - fastScrollBar.getHeight()) * 1.0f;
                    fastScrollBar.layout(fastScrollBar.getLeft(), (int) (scrollY / multiple), fastScrollBar.getRight(), (int) (scrollY / multiple) + fastScrollBar.getHeight());
                }
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // isScrolling is set only by the layout's dispatchTouchEvent, so scrolling that no
                // finger move started does not show the thumb.
                if (getContentHeight() * getScale() >= getHeight() * 2 && isScrolling && fastScrollBarEnabled) {
                    fastScrollBar.setVisibility(VISIBLE);
                }
                // True whenever the page is not at the top; during moves it makes the view ask its
                // parents not to intercept.
                scrolled = (getScrollY() != 0);
                if (scrollChangedListener != null) {
                    scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
                }
            }

            public boolean dispatchTouchEvent(MotionEvent event) {
                if (isScrollFlingEnabled()) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_MOVE:
                            if (scrolled) {
                                requestDisallowInterceptTouchEvent(true);
                            } else {
                                requestDisallowInterceptTouchEvent(false);
                            }
                            if (scrollFlingListener != null)
                                scrollFlingListener.onScrollFling();
                            break;
                        default:
                            requestDisallowInterceptTouchEvent(false);
                            scrolled = false;
                            if (scrollFlingListener != null)
                                scrollFlingListener.onScrollIdle();
                            break;
                    }
                }
                return super.dispatchTouchEvent(event);
            }
        };
        // The native scrollbar is turned off because the thumb takes its place.
        webView.setVerticalScrollBarEnabled(false);
        addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
        addView(fastScrollBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));
    }

    /**
     * Created with the looper of the thread that builds the layout. Message 0 queues message 1,
     * and message 1 hides the thumb.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 0) {
                    Message message = scrollHandler.obtainMessage();
                    message.what = 1;
                    scrollHandler.sendMessage(message);
                } else if (msg.what == 1) {
                    // INVISIBLE keeps the thumb's bounds, but touch handling takes a touch there
                    // only while the thumb is visible, so the page gets it.
                    fastScrollBar.setVisibility(INVISIBLE);
                }
            }
        }
    };

    private Runnable scrollIdleTask = new Runnable() {
        @Override
        public void run() {
            // Sleeps one second between samples and stops on the first sample equal to the
            // previous one.
            while (lastScrollY != webView.getScrollY()) {
                lastScrollY = webView.getScrollY();
                SystemClock.sleep(1000);
            }
            // The flag is cleared before messaging the handler, so a new touch can start another
            // watcher straight away.
            idleWatcherRunning = false;
            Message msg = scrollHandler.obtainMessage();
            msg.what = 0;
            scrollHandler.sendMessage(msg);
        }
    };

    private void startIdleWatcher() {
        // Only one watcher runs at a time; touches ending while it runs do not start another.
        if (!idleWatcherRunning) {
            idleWatcherRunning = true;
            TaskRunner.execute(scrollIdleTask);
        }
    }

    private float downY = 0;
    private float deltaY = 0;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // downY is reset on every move, so deltaY is the distance since the previous event
                // and any nonzero move sets isScrolling.
                deltaY = ev.getY() - downY;
                if (Math.abs(deltaY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                }
                downY = ev.getY();
                if (Math.abs(deltaY) > 0) {
                    isScrolling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                startIdleWatcher();
                isScrolling = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When the URL's referer query parameter equals "1", the page loads with a fixed Referer
     * header; otherwise it loads plainly. If parsing or loading throws, a plain load is tried, and
     * the first exception is logged only if that fails too.
     */
    public void loadUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String referer = uri.getQueryParameter("anZhiReferer");
            if ("1".equals(referer)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Referer", "http://www.appstore.example");
                webView.loadUrl(url, map);
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            try {
                webView.loadUrl(url);
            } catch (Exception e1) {
                Logger.logException(e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void postUrl(String url, byte[] postData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Resumes the WebView before posting, so a view paused earlier with onPause is running
            // again.
            webView.onResume();
        }
        webView.postUrl(url, postData);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The web view fills the given bounds; the thumb is pinned to the right edge at its
        // drawable's size and keeps its current top, so a layout pass does not move it.
        webView.layout(left, top, right, bottom);
        fastScrollBar.layout(right - fastScrollBarDrawable.getIntrinsicWidth(), fastScrollBar.getTop(), right, fastScrollBar.getTop() + fastScrollBarDrawable.getIntrinsicHeight());
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only touches inside the thumb's bounds are taken from the web view, and only while fast
        // scroll is enabled and the thumb is shown.
        return (fastScrollBarEnabled && fastScrollBar.getVisibility() == VISIBLE && ev.getX() >= fastScrollBar.getLeft()
                && ev.getX() <= fastScrollBar.getRight() && ev.getY() >= fastScrollBar
                .getTop() && ev.getY() <= fastScrollBar.getBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (fastScrollBarEnabled && fastScrollBar.getVisibility() == VISIBLE && event.getX() >= fastScrollBar.getLeft()
                        && event.getX() <= fastScrollBar.getRight() && event.getY() >= fastScrollBar
                        .getTop() && event.getY() <= fastScrollBar.getBottom()) {
                    touchOnFastScrollBar = true;
                    fastScrollBar.setVisibility(VISIBLE);
                } else {
                    touchOnFastScrollBar = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                startIdleWatcher();
                break;
            case MotionEvent.ACTION_MOVE:
                if (fastScrollBarEnabled && touchOnFastScrollBar) {
                    if (event.getX() >= fastScrollBar.getLeft()
                            && event.getX() <= fastScrollBar.getRight() && event.getY() >= fastScrollBar
                            .getTop() && event.getY() <= fastScrollBar.getBottom()) {
                        fastScrollBar.setVisibility(VISIBLE);
                    }
                    int height = webView.getHeight();
                    float multiple = (webView.getContentHeight()
                            * webView.getScale() - height)
                            / (height - fastScrollBar.getHeight()) * 1.0f;
                    int halfBarHeight = fastScrollBar.getHeight() / 2;
                    // vertical center of the scroll bar
                    int centerY = (int) event.getY();
                    fastScrollBar.layout(webView.getWidth() - fastScrollBar.getWidth(),
                            centerY - halfBarHeight, webView.getWidth(), centerY + halfBarHeight);
                    // Near the top the thumb is clamped to 0, and centerY is moved to match, so
                    // the scroll uses the clamped position.
                    if (fastScrollBar.getTop() < 0) {
                        int barHeight = fastScrollBar.getHeight();
                        fastScrollBar.layout(webView.getWidth() - fastScrollBar.getWidth(), 0,
                                webView.getWidth(), barHeight);
                        centerY = barHeight / 2;
                    }
                    if (fastScrollBar.getBottom() > getHeight()) {
                        int barHeight = fastScrollBar.getHeight();
                        fastScrollBar.layout(webView.getWidth() - fastScrollBar.getWidth(),
                                getHeight() - barHeight, webView.getWidth(), getHeight());
                        centerY = getHeight() - barHeight / 2;
                    }
                    // Inverse of onOverScrolled: with the numbers above, a finger at y 500 puts
                    // the thumb top at 450, which scrolls to 450 × 2.22 ≈ 1000.
                    webView.scrollTo(0, (int) ((centerY - fastScrollBar.getHeight() / 2) * multiple));
                }
                break;
        }
        return true;
    }

}
