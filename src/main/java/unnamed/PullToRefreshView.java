/*
 * Wraps a ListView in a RelativeLayout with a pull-down header above it, and turns a downward drag
 * that starts at the top of the list into a refresh request. onInterceptTouchEvent and
 * onTouchEvent decide when a drag begins. onPullMove turns the drag distance into a scroll of this
 * layout and a state change. setState sends each state to the header's display methods and then to
 * any OnPullEventListener. The layout's top padding is negative, so the header sits hidden above
 * the list until the layout is scrolled to a negative Y; ScrollRunnable animates these scrolls
 * frame by frame. With a sub-header, the refreshing row appears inside the list, and
 * completeRefresh returns everything to the reset state.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azyx.play.R;

/**
 * A basic implementation of the Pull-To-Refresh view pattern.
 * <p>
 * This implementation adds a Pull-Down/Release-To header view to a ListView
 * </p>
 */
public class PullToRefreshView extends RelativeLayout {

    final static Interpolator linearInterpolator = new LinearInterpolator();

    /**
     * Header View
     */
    public static class PullHeaderView extends FrameLayout {
        /**
         * Text shown while pulling; it stays null until setPullText or setLabels supplies it.
         */
        private String pullText;

        private String refreshingText;

        private String releaseText;

        // 用于旋转箭头
        private Animation flipUpAnimation;
        /**
         * Paired with flipUpAnimation. Both turn the arrow 180 degrees about its centre in 150 ms
         * and keep the end angle through fillAfter, so the arrow stays flipped between state
         * changes.
         */
        private Animation flipDownAnimation;
        private Interpolator interpolator = new LinearInterpolator();

        private TextView primaryText; // 头部提示文字
        private TextView subText;  //最后更新时间

        private ImageView arrowView;
        private ImageView progressView;
        private FrameLayout innerLayout;
        private Animation spinAnimation;

        public PullHeaderView(Context context) {
            super(context);

            // Inflate the View
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
            // All four child views are looked up inside the inflated fl_inner frame. arrowView and
            // progressView are then used without null checks, so the layout must contain those
            // ids.
            innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
            primaryText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
            progressView = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_progress);

            subText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_sub_text);
            arrowView = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_image);  //需要动画旋转的view


            // Pins the content to the bottom of the taller header frame. The part revealed first
            // when the list is pulled down is therefore the content next to the list.
            LayoutParams lp = (LayoutParams) innerLayout.getLayoutParams();
            lp.gravity = Gravity.BOTTOM;

            progressView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_pull_update_progress));
            spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spinner_ani);
            setLoadingDrawable(context.getResources().getDrawable(R.drawable.ic_pulldown));

            // Runs before the flip animations are created; showPullState only clears animations,
            // so it does not need them yet.
            showPullState();

            // 创建箭头旋转动画
            flipUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                                                  Animation.RELATIVE_TO_SELF, 0.5f);
            flipUpAnimation.setInterpolator(interpolator);
            flipUpAnimation.setDuration(150);
            flipUpAnimation.setFillAfter(true);

            flipDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                                                    Animation.RELATIVE_TO_SELF, 0.5f);
            flipDownAnimation.setInterpolator(interpolator);
            flipDownAnimation.setDuration(150);
            flipDownAnimation.setFillAfter(true);

        }

        /**
         * Both setters write into the existing layout params, which exist only once this view has
         * been added to a parent; calling them earlier fails on null params.
         */
        public final void setHeight(int height) {
            getLayoutParams().height = height;
            requestLayout();
        }

        public final void setWidth(int width) {
            getLayoutParams().width = width;
            requestLayout();
        }

        /**
         * Measures the inner content, not the whole padded header. It is zero before the first
         * measure pass, and onPullMove uses it as the distance that switches to release.
         */
        public final int getContentSize() {
            return innerLayout.getMeasuredHeight();
        }

        /**
         * Restores the idle look. Clearing the arrow's animation also drops any fillAfter
         * rotation, so the arrow points in its original direction again.
         */
        public final void showPullState() {
            // 更新箭头样式
            if (primaryText != null) {
                primaryText.setText(pullText);
                primaryText.setVisibility(View.VISIBLE);
            }

            arrowView.setVisibility(View.VISIBLE);
            arrowView.clearAnimation();

            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
            arrowView.setVisibility(View.VISIBLE);
        }

        /**
         * Uses INVISIBLE rather than GONE, so the content keeps its measured size and
         * getContentSize, which scroll distances depend on, does not shrink.
         */
        public final void hideAll() {
            if (primaryText.getVisibility() == VISIBLE) {
                primaryText.setVisibility(View.INVISIBLE);
            }
            if (progressView.getVisibility() == VISIBLE) {
                progressView.setVisibility(View.INVISIBLE);
            }
            if (arrowView.getVisibility() == VISIBLE) {
                arrowView.setVisibility(View.INVISIBLE);
            }
            if (subText.getVisibility() == VISIBLE) {
                subText.setVisibility(View.INVISIBLE);
            }
        }

        public final void animatePullState() {
            if (primaryText != null) {
                primaryText.setText(pullText);
                primaryText.setVisibility(View.VISIBLE);
            }
            // The arrow flips back only when its current animation is the up-flip, that is, when
            // the pull returns from the release state; on the first entry into pulling the arrow
            // stays still.
            if (flipUpAnimation == (arrowView.getAnimation())) {
                arrowView.startAnimation(flipDownAnimation);
            }

            if (subText != null) {
                // The last-updated line is shown only when it has text, so an empty label takes no
                // space.
                if (TextUtils.isEmpty(subText.getText())) {
                    subText.setVisibility(View.GONE);
                } else {
                    subText.setVisibility(View.VISIBLE);
                }
            }
            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
        }

        public final void showReleaseState() {
            if (primaryText != null) {
                primaryText.setText(releaseText);
            }
            // setState reaches this only through onPullMove while in the pull state, so the
            // up-flip runs once each time the pull crosses the threshold.
            arrowView.startAnimation(flipUpAnimation);

            progressView.clearAnimation();
            progressView.setVisibility(View.GONE);
        }

        /**
         * Swaps the arrow for the spinning progress image. The arrow becomes INVISIBLE rather than
         * GONE, keeping its space so the text does not shift.
         */
        public final void showRefreshingState() {
            if (primaryText != null) {
                primaryText.setText(refreshingText);
                primaryText.setVisibility(View.VISIBLE);
            }
            arrowView.clearAnimation();
            arrowView.setVisibility(View.INVISIBLE);

            progressView.clearAnimation();
            progressView.startAnimation(spinAnimation);
            progressView.setVisibility(View.VISIBLE);


            if (subText != null) {

                if (TextUtils.isEmpty(subText.getText())) {
                    subText.setVisibility(View.GONE);
                } else {
                    subText.setVisibility(View.VISIBLE);
                }

            }
        }

        public final void setLoadingDrawable(Drawable imageDrawable) {
            // Set Drawable, and save width/height

            arrowView.setImageDrawable(imageDrawable);

            if (imageDrawable != null) {
                final int dHeight = imageDrawable.getIntrinsicHeight();
                final int dWidth = imageDrawable.getIntrinsicWidth();

                // Set Width/Height of the ImageView
                final ViewGroup.LayoutParams lp = arrowView.getLayoutParams();
                // Makes the ImageView square using the drawable's larger side; for example, a
                // 40×24 drawable gives a 40×40 view.
                lp.width = lp.height = Math.max(dHeight, dWidth);
                arrowView.requestLayout();

                // Set Matrix to scale it to fit in the ImageView
                arrowView.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                // Translating by half the spare space centres the image: for 40×24 that is (0, 8).
                // Rotating by 0 degrees leaves it unturned.
                matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
                matrix.postRotate(0f, lp.width / 2f, lp.height / 2f);
                arrowView.setImageMatrix(matrix);
            }

        }

        /**
         * An empty or null label hides the line. A non-empty label is set, and the line is made
         * visible only if it was GONE, so a line made INVISIBLE by hideAll stays hidden.
         */
        public void setLastUpdatedText(String lastUpdatedText) {
            if (subText != null) {
                if (TextUtils.isEmpty(lastUpdatedText)) {
                    subText.setVisibility(View.GONE);
                } else {
                    subText.setText(lastUpdatedText);
                    if (View.GONE == subText.getVisibility()) {
                        subText.setVisibility(View.VISIBLE);
                    }
                }

            }
        }

        public void setPullText(String pullText) {
            this.pullText = pullText;
        }

        public void setRefreshingText(String refreshingText) {
            this.refreshingText = refreshingText;
        }

        public void setReleaseText(String releaseText) {
            this.releaseText = releaseText;
        }

        /**
         * 设置字体
         */
        public void setTextTypeface(Typeface textTypeface) {
            primaryText.setTypeface(textTypeface);
        }

        public TextView getSubHeaderText() {
            return subText;
        }
    }

    // Sub Header View,加载更多后出现的头部
    private PullHeaderView subHeaderView;

    // 下拉刷新头部
    private PullHeaderView headerView;


    /**
     * Used internally for listening for events
     */
    public static interface OnRefreshListener {
        public void onRefresh(PullToRefreshView view);
    }

    private Context context;
    private ListView listView;


    private OnRefreshListener refreshListener;
    private OnPullEventListener pullEventListener;

    /**
     * Multiplies the maximum pull distance to give the header height and the negative top padding;
     * for example, a 1000 px tall view gives a maximum pull of 500 and a 600 px header.
     */
    private static final float FRICTION = 1.2f;

    // Touch Event
    private int touchSlop;
    /**
     * lastY and lastX hold the latest recorded touch point, and downY the point where the gesture
     * began; onPullMove measures the pull from downY to lastY.
     */
    private float lastX, lastY, downY;
    /**
     * When true, a drag starts only if the vertical movement is larger than the horizontal
     * movement.
     */
    private boolean checkVerticalDominance = true;

    private boolean dragging = false;
    /**
     * True unless a restored state says otherwise. While it is false and a refresh is running,
     * touches are swallowed by this layout.
     */
    private boolean scrollingDisabled = true;

    /**
     * Holds one of the STATE_ constants; setState is the only place that assigns it.
     */
    private int state = STATE_RESET;
    private int position;

    /**
     * While false, setHeaderScroll leaves the header's visibility unchanged. startRefreshing
     * clears it for the refresh scroll, and finishReset sets it back.
     */
    private boolean showHeaderOnScroll = true;
    /**
     * Decides whether stopRefreshing first scrolls the header into view and notifies the listener
     * when that ends, or notifies at once. It also decides whether startRefreshing may use the
     * sub-header.
     */
    private boolean showRefreshingView = true;
    private boolean hasSubHeader = true;
    private boolean scrollToTopEnabled = true;

    /**
     * When false, isReadyToPull returns false, so no drag ever starts.
     */
    private boolean pullToRefreshEnabled = true;

    // Used to scroll (position the header) view
    private ScrollRunnable scroller;
    /**
     * Created on the first animated scroll and passed to every later ScrollRunnable.
     */
    private Interpolator scrollInterpolator;


    /**
     * @param context                 {@link Context}
     * @param listView                {@link ListView}
     * @param showRefreshingAnimation 未使用
     * @param hasSubHeader            是否在 listView 中添加刷新时显示的子头部
     */
    public PullToRefreshView(Context context, ListView listView,
                             boolean showRefreshingAnimation, boolean hasSubHeader) {
        super(context);
        this.context = context;
        this.listView = listView;
        this.hasSubHeader = hasSubHeader;
        // init reads listView and hasSubHeader, so both are assigned before it runs.
        init();
    }

    /**
     * @param context  {@link Context}
     * @param listView {@link ListView}
     */
    public PullToRefreshView(Context context, ListView listView) {
        // Delegates with the sub-header enabled by default.
        this(context, listView, true);
    }

    /**
     * @param context                 {@link Context}
     * @param listView                {@link ListView}
     * @param showRefreshingAnimation {@link Boolean}
     */
    public PullToRefreshView(Context context, ListView listView,
                             boolean showRefreshingAnimation) {
        this(context, listView, showRefreshingAnimation, true);
    }

    /**
     * Height of the header content, which is the pull distance at which the state switches to
     * release.
     */
    public final int getHeaderSize() {
        return headerView.getContentSize();
    }


    /**
     * @return {@link ListView}
     */
    public ListView getWrapperListView() {
        return listView;
    }

    public void setOnPullEventListener(OnPullEventListener listener) {
        this.pullEventListener = listener;
    }


    public void setLastUpdatedLabel(String label) {
        headerView.setLastUpdatedText(label);
    }

    /**
     * The sub-header is only ever shown in its refreshing look, so it receives only the refreshing
     * text.
     */
    public void setLabels(int resIdPull, int resIdRelease, int resIdRefresh) {
        headerView.setPullText(getContext().getString(resIdPull));
        headerView.setReleaseText(getContext().getString(resIdRelease));
        headerView.setRefreshingText(
                getContext().getString(resIdRefresh));
        if (subHeaderView != null) {
            subHeaderView.setRefreshingText(
                    getContext().getString(resIdRefresh));
        }
    }

    public void setHeaderHeight(int height) {
        headerView.setHeight(height);
        if (subHeaderView != null) {
            subHeaderView.setHeight(height);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private void init() {
        // 设置布局间距为居中
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Setup Refreshing View
        headerView = new PullHeaderView(context);
        headerView.setVisibility(View.INVISIBLE);

        // Create Sub Header View
        if (hasSubHeader) {
            // The sub-header is wrapped in a FrameLayout and added as a non-selectable list
            // header, so it scrolls with the rows. It starts GONE and takes no space until a
            // refresh shows it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            FrameLayout frameLayout = new FrameLayout(getContext());

            //这个创建刷新时头部更多具体显示的View
            subHeaderView = createSubHeaderView();
            //默认不显示
            subHeaderView.setVisibility(View.GONE);

            frameLayout.addView(subHeaderView, layoutParams);
            listView.addHeaderView(frameLayout, null, false);
        }
        layoutViews();
    }

    protected PullHeaderView createSubHeaderView() {
        PullHeaderView pullHeaderView = new PullHeaderView(context);
        pullHeaderView.setVisibility(View.INVISIBLE);
        return pullHeaderView;
    }

    protected void layoutViews() {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Detaches the header if this layout already holds it, so it is not added a second time as
        // a child that already has a parent.
        if (this == headerView.getParent()) {
            removeView(headerView);
        }
        addView(headerView, lp);

        // 根据id添加listview
        headerView.setId(9999);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                              LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, headerView.getId());   // 将listview依赖到headerview下面
        addView(listView, lp);

        updateHeaderPadding();  // 设置当前view的间距
    }

    /**
     * Makes the header taller than the maximum pull and sets the same amount as negative top
     * padding. This pushes the header just above the visible area, so only a negative scroll
     * reveals it. Before the first layout the height is 0, so both values are 0 until
     * onSizeChanged calls this again.
     */
    protected final void updateHeaderPadding() {
        // Hide Header View
        final int fadeSpace = (int) (getMaxPullScroll() * FRICTION);
        final int l = getPaddingLeft();
        final int t = getPaddingTop();
        final int r = getPaddingRight();
        final int b = getPaddingBottom();

        headerView.setHeight(fadeSpace);
        setPadding(l, -fadeSpace, r, 0);
    }

    public final void fillListHeight(final int width, final int height) {

        // Forces the list to MATCH_PARENT height, and creates params when the list has none yet.
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // If layout params is null, create it
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        listView.setLayoutParams(params);
    }

    private int getMaxPullScroll() {
        // Half this view's height, rounded; for example, a 1001 px view gives 501.
        return Math.round(getHeight() / 2f);
    }

    public final boolean isRefreshing() {
        return state == STATE_MANUAL_REFRESHING
               || state == STATE_REFRESHING;
    }

    /**
     * 列表是否处于可以开始下拉的位置
     */
    protected boolean isReadyToPull() {

        // An empty or missing adapter allows a pull. Otherwise the first visible position must be
        // 0 or 1, a first child must already be laid out, and that child's top must not lie above
        // listView.getTop(). Every other case blocks the pull.
        if (!pullToRefreshEnabled) {
            return false;
        }

        final Adapter adapter = listView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {

            // 当在顶部拉动listview的时候会触发
            if (listView.getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = listView.getChildAt(0);
                if (firstVisibleChild != null) {

                    if (firstVisibleChild.getTop() < listView.getTop()) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean interceptEvent = false;

        final int action = event.getAction();

        // Lifting or cancelling ends any drag, and the child keeps the event.
        if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            dragging = false;
            return false;
        }

        // 已经在拖动中，继续拦截
        if (action != MotionEvent.ACTION_DOWN && dragging) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records the start point only when the list can be pulled, and clears dragging so
                // each new gesture starts fresh.
                if (isReadyToPull()) {
                    downY = lastY = event.getY();
                    lastX = event.getX();
                    dragging = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // While a refresh is running with scrolling not disabled, moves are taken away
                // from the list.
                if (!scrollingDisabled && isRefreshing()) {
                    return true;
                } else if (isReadyToPull()) {
                    final float eventY = event.getY();
                    final float eventX = event.getX();
                    final float yDiff = eventY - lastY;
                    final float xDiff = eventX - lastX;
                    final float ayDiff = Math.abs(yDiff);
                    // A drag starts only when the vertical move since the last recorded point
                    // exceeds touchSlop, points down by at least 1 px and, unless the check is
                    // off, is larger than the horizontal move. With touchSlop 8, dy=12 and dx=5
                    // start a drag; dy=-12 does not.
                    if (ayDiff > touchSlop
                            && (!checkVerticalDominance
                                || ayDiff > Math.abs(xDiff))) {
                        if (yDiff >= 1f) {
                            if (isReadyToPull()) {
                                // Updates lastY but keeps downY, so the pull distance is counted
                                // from the original touch-down point.
                                lastY = eventY;
                                lastX = eventX;
                                dragging = true;
                            }
                        }
                    }
                }
                break;
        }

        interceptEvent = dragging;
        return interceptEvent;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (!scrollingDisabled) {
            if (isRefreshing()) {
                return true;
            }
        }

        // Refuses a down event flagged as touching a screen edge, so such gestures are not started
        // here.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                if (isReadyToPull()) {
                    downY = lastY = event.getY();
                    lastX = event.getX();


                    // Claiming the down event keeps the following moves coming to this layout when
                    // no child took it.
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                if (dragging) {
                    dragging = false;
                    // Releasing past the threshold starts a refresh, but only when a refresh
                    // listener exists; otherwise the code falls through to a reset.
                    if (state == STATE_RELEASE_TO_REFRESH
                            && refreshListener != null) {

                        setState(STATE_REFRESHING, true);
                        return true;
                    }

                    // Lifting during a refresh leaves it running. Only with a sub-header does the
                    // layout scroll back to 0, because the progress is then shown inside the list.
                    if (isRefreshing()) {
                        if (hasSubHeader) {
                            smoothScrollTo(0);
                        }
                        return true;
                    }

                    // Any other release is a pull short of the threshold, so the header returns to
                    // reset.
                    setState(STATE_RESET);
                    return true;

                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (dragging) {
                    lastY = event.getY();
                    lastX = event.getX();
                    // During a refresh without a sub-header, moves are still consumed but do not
                    // move the header.
                    if (hasSubHeader || !isRefreshing()) {
                        onPullMove();
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final void completeRefresh() {
        // Resets only when a refresh is running, but the jump to the list's first row is posted
        // 400 ms later in every case while scrollToTopEnabled is true.
        if (this.isRefreshing()) {
            setState(STATE_RESET);
        }
        if (scrollToTopEnabled) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // listview滑动到顶部
                    listView.setSelected(true);
                    listView.setSelection(0);
                }
            }, 400);
        }
    }

    private void onPullMove() {

        // -positive即为下拉距离，单位px
        int positive = Math.round(Math.min(downY - lastY, 0) / 2f);
        int su = getHeaderSize();

        setHeaderScroll(positive);  // 维护一个listview偏移量

        // 正在刷新状态  或者   下拉距离为0 、 退出
        if (positive != 0 && !isRefreshing()) {

            // From reset, any nonzero pull enters the pull state. From release, pulling back to
            // within the content height returns to pull. From pull, going past it enters release.
            // With 120 px of content, a pull of 130 switches to release and going back to 110
            // returns to pull.
            if (state != STATE_PULL_TO_REFRESH
                    && (su >= Math.abs(positive) || state == STATE_RESET)) {
                setState(STATE_PULL_TO_REFRESH);
            } else if (state == STATE_PULL_TO_REFRESH) {

                if (su < Math.abs(positive)) {
                    setState(STATE_RELEASE_TO_REFRESH);
                }
            }
        }

    }

    // State Constants
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    /**
     * Both refreshing constants count as refreshing in isRefreshing and share one branch in
     * setState.
     */
    private static final int STATE_REFRESHING = 8;
    private static final int STATE_MANUAL_REFRESHING = 9;

    /**
     * The refreshing states read params[0] as the doScroll flag, so they must be given one
     * boolean; the other states ignore params. The pull-event listener is told only after the
     * state's own work, which can include a synchronous refresh callback.
     */
    final void setState(final int state, final boolean... params) {
        this.state = state;
        switch (this.state) {
            case STATE_RESET:
                onResetState();
                break;
            case STATE_PULL_TO_REFRESH:
                onPullState();
                break;
            case STATE_RELEASE_TO_REFRESH:
                onReleaseState();
                break;
            case STATE_MANUAL_REFRESHING:
            case STATE_REFRESHING:
                startRefreshing(params[0]);
                break;
        }

        if (pullEventListener != null) {
            pullEventListener.onStateChanged(this, this.state);
        }
    }

    protected void onResetState() {

        // Without a sub-header the header just animates back to 0.
        if (!hasSubHeader) {
            finishReset();
            return;
        }

        final PullHeaderView currentHeaderView;
        final PullHeaderView currentSubHeader;

        currentHeaderView = this.headerView;
        currentSubHeader = this.subHeaderView;

        final int scrollToY = -getHeaderSize();

        boolean scroll = true;

        if (Math.abs(listView.getFirstVisiblePosition()) > 1) {
            scroll = false;

        }

        // A visible sub-header means the refresh was shown inside the list. It is hidden, and if
        // the list is near its top the list jumps to row 0 and the layout scrolls to minus the
        // content height. The main header then takes the sub-header's place before finishReset
        // slides it away.
        if (currentSubHeader.getVisibility() == View.VISIBLE) {

            currentHeaderView.showRefreshingState();
            currentSubHeader.setVisibility(View.GONE);

            if (scroll && state != STATE_MANUAL_REFRESHING) {
                listView.setSelection(0);
                setHeaderScroll(scrollToY);

            }

        }
        finishReset();
    }

    /**
     * Animates back to 0 and restores the pull look only when the scroll ends, so the refreshing
     * look stays visible while the header slides out.
     */
    protected void finishReset() {
        dragging = false;
        showHeaderOnScroll = true;

        smoothScrollTo(0, new OnScrollFinishedListener() {

            @Override
            public void onScrollFinished() {
                headerView.showPullState();
            }
        });
    }

    /**
     * 正常下拉状态时的动作
     */
    protected void onPullState() {
        headerView.animatePullState();
    }

    protected void onReleaseState() {
        headerView.showReleaseState();
    }

    /**
     * 开始刷新动作
     */
    protected void startRefreshing(final boolean doScroll) {

        final ListAdapter listAdapter = listView.getAdapter();

        // Without a sub-header, with showRefreshingView off, or with an empty list, the refresh is
        // shown in the main header. Otherwise the sub-header inside the list shows it.
        if (!hasSubHeader || !showRefreshingView
                || null == listAdapter || listAdapter.isEmpty()) {

            stopRefreshing(doScroll);

        } else {
            // stopRefreshing(false) notifies the refresh listener at once, before the headers are
            // swapped.
            stopRefreshing(false);
            final PullHeaderView currentHeaderView;
            final PullHeaderView currentSubHeader;

            currentHeaderView = this.headerView;
            currentSubHeader = this.subHeaderView;

            // Taken before anything changes: the current scroll plus the content height. A pull at
            // scroll -150 with 120 px of content gives -30.
            int scrollToY = getScrollY() + getHeaderSize();

            // showPullState clears the animations, and hideAll then blanks the main header while
            // keeping its size, so only the sub-header shows progress.
            currentHeaderView.showPullState();
            currentHeaderView.hideAll();

            currentSubHeader.setVisibility(View.VISIBLE);
            currentSubHeader.showRefreshingState();

            if (null != currentHeaderView.getSubHeaderText()
                    && !TextUtils.isEmpty(currentHeaderView
                                                  .getSubHeaderText().getText())) {

                currentSubHeader
                        .setLastUpdatedText(currentHeaderView
                                                    .getSubHeaderText().getText().toString());
            }

            if (doScroll) {

                // Keeps setHeaderScroll from changing the blank header's visibility until
                // finishReset sets the flag back.
                showHeaderOnScroll = false;

                if (state != PullToRefreshView.STATE_MANUAL_REFRESHING) {
                    setHeaderScroll(scrollToY);
                }
                listView.setSelection(0);

                smoothScrollTo(0);
            }
        }
    }

    protected void stopRefreshing(final boolean doScroll) {
        // The main header shows its refreshing look in every branch. With doScroll and
        // showRefreshingView, the layout scrolls to minus the content height to show the header,
        // and the listener is notified when that scroll ends, or at once if the layout is already
        // there. Every other path notifies immediately.
        headerView.showRefreshingState();
        if (doScroll) {
            if (showRefreshingView) {
                final OnScrollFinishedListener onSmoothScrollFinishedListener = new OnScrollFinishedListener() {
                    @Override
                    public void onScrollFinished() {
                        notifyRefreshListener();
                    }

                };
                smoothScrollTo(-getHeaderSize(),
                                     onSmoothScrollFinishedListener);
            } else {
                notifyRefreshListener();
                // 滑动到头部
                smoothScrollTo(0);
            }
        } else {
            notifyRefreshListener();
        }
    }


    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    // Notification listener
    public static interface OnPullEventListener {

        public void onStateChanged(PullToRefreshView source, int state);

    }

    private void notifyRefreshListener() {
        if (refreshListener != null) {
            refreshListener.onRefresh(PullToRefreshView.this);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Header height and padding depend on this view's height, so they are recomputed on each
        // size change. The relayout is posted so that it runs after the current layout pass.
        super.onSizeChanged(w, h, oldw, oldh);

        // Update Header Padding
        updateHeaderPadding();

        // Update list view height
        fillListHeight(w, h);

        // Post a re-layout
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });

    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // The keys must match those written in onSaveInstanceState. A saved refresh is resumed
        // through setState with doScroll true, which notifies the refresh listener again.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            scrollingDisabled = bundle
                    .getBoolean("ptr_disable_scrolling", false);
            showRefreshingView = bundle.getBoolean(
                    "ptr_show_refreshing_view", true);

            super.onRestoreInstanceState(bundle.getParcelable("ptr_super"));

            final int viewState = bundle.getInt("ptr_state",
                                                PullToRefreshView.STATE_RESET);
            if (viewState == PullToRefreshView.STATE_MANUAL_REFRESHING
                    || viewState == PullToRefreshView.STATE_REFRESHING) {
                setState(viewState, true);
            }

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // Every state is saved, but on restore only the two refreshing states are acted on.
        bundle.putInt("ptr_state", state);
        bundle.putBoolean("ptr_disable_scrolling", scrollingDisabled);
        bundle.putBoolean("ptr_show_refreshing_view", showRefreshingView);
        bundle.putParcelable("ptr_super", super.onSaveInstanceState());
        return bundle;
    }

    protected final void setHeaderScroll(int y) {
        final int maxHeaderSize = getMaxPullScroll();
        // Clamps y to plus or minus half the view height; in a 1000 px view, -700 becomes -500.
        // While showHeaderOnScroll is true, a negative y shows the header and 0 or above hides it.
        y = Math.min(maxHeaderSize, Math.max(-maxHeaderSize, y)); // 限制在最大下拉距离之内

        // Hide or show Header View
        if (showHeaderOnScroll) {
            if (y < 0) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.INVISIBLE);
            }
        }
        scrollTo(0, y);
    }

    public void setEnablePullToRefresh(boolean enable) {
        this.pullToRefreshEnabled = enable;
    }

    protected final void smoothScrollTo(int y) {
        smoothScrollTo(y, ANIMATION_DURATION_MS);
    }

    protected final void smoothScrollTo(int y,
                                        final OnScrollFinishedListener onSmoothScrollFinishedListener) {
        startScroll(y, ANIMATION_DURATION_MS, 0, onSmoothScrollFinishedListener);
    }

    private final void smoothScrollTo(int y, long duration) {
        startScroll(y, duration, 0, null);
    }

    /**
     * Any running animation is cancelled first, so two runnables never move the view at once. When
     * the current scroll already equals y, nothing is posted and the finish listener is called at
     * once.
     */
    private final void startScroll(int y, long duration, long delayMillis,
                                   OnScrollFinishedListener onSmoothScrollFinishedListener) {

        if (null != scroller) {
            scroller.cancel();
        }

        final int oldScrollY = getScrollY();
        if (oldScrollY != y) {
            if (null == scrollInterpolator) {
                // Default interpolator is a Decelerate Interpolator
                scrollInterpolator = new DecelerateInterpolator();

            }
            // The ScrollRunnable constructor copies scrollInterpolator, so the interpolator must
            // exist before this line.
            scroller = new ScrollRunnable(oldScrollY, y, duration, onSmoothScrollFinishedListener);

            if (delayMillis > 0) {
                postDelayed(scroller, delayMillis);
            } else {
                post(scroller);
            }
        } else if (null != onSmoothScrollFinishedListener) {
            onSmoothScrollFinishedListener.onScrollFinished();
        }
    }

    /**
     * The first run only records the start time. Each later run moves the layout to the
     * interpolated position and reposts itself 16 ms later, until the target is reached or cancel
     * is called; it then calls the finish listener.
     */
    final class ScrollRunnable implements Runnable {

        private final int fromY;
        private final int toY;

        private final Interpolator interpolator;
        private final long duration;

        private boolean running = true;

        private long startTime = -1;
        private int currentPos = -1;

        private OnScrollFinishedListener onScrollFinishedListener;

        public ScrollRunnable(int fromY, int toY, long duration,
                              OnScrollFinishedListener onSmoothScrollFinishedListener) {
            this.fromY = fromY;
            this.toY = toY;
            this.interpolator = scrollInterpolator;
            this.duration = duration;
            this.onScrollFinishedListener = onSmoothScrollFinishedListener;
        }

        @Override
        public void run() {

            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (-1 == startTime) {
                startTime = System.currentTimeMillis();
            } else {

                /**
                 * We do do all calculations in long to reduce software float
                 * calculations. We use 1000 as it gives us good accuracy and
                 * small rounding errors
                 */
                final long normalizedTime = (1000 * (System
                        .currentTimeMillis() - startTime)) / duration;
                final long clampedNormalizedTime = Math.max(
                        Math.min(normalizedTime, 1000), 0);

                // From -150 to 0 at fraction 0.5, the default decelerate curve gives 0.75, so
                // deltaY is round(-112.5) = -112 and currentPos is -38.
                final int deltaY = Math.round((fromY - toY)
                                              * interpolator.getInterpolation(clampedNormalizedTime / 1000f));
                currentPos = fromY - deltaY;
                setHeaderScroll(currentPos);
            }

            // If we're not at the target Y, keep going...
            if (running && toY != currentPos) {
                postDelayed(this, 16);
            } else {
                if (null != onScrollFinishedListener) {
                    onScrollFinishedListener.onScrollFinished();
                }
            }

        }

        /**
         * Stops reposting and removes any pending frame; a cancelled runnable is replaced by a new
         * one rather than restarted.
         */
        public void cancel() {
            running = false;
            removeCallbacks(this);
        }
    }

    public static interface OnScrollFinishedListener {
        void onScrollFinished();
    }


    /**
     * Length of every animated scroll started by the shown code.
     */
    private static final int ANIMATION_DURATION_MS = 200;

}
