/*
 * Shows a draggable ad banner inside an AbsoluteLayout that fills its content view: either a pop
 * banner placed just above the bottom offset, or a floating banner near mid-height. bindGifView
 * stores the display id and calls onRefreshed, which asks AppManager for the banner. For a static
 * image it starts an image load that ends in setDrawable; for an animated one it decodes movie
 * bytes into the GifImageView. Both paths size a RelativeLayout container holding the image and a
 * close button, then add it at a computed position. Touches on the container drive dragging
 * through handleTouch and the gesture detector, and a release without movement counts as a tap
 * that opens or closes the banner. For GIF banners, onScrollFling and onScrollIdle slide the
 * container out and back in through a small animation state machine.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;

/**
 * 弹窗广告类
 */
public class PopBannerView extends AbsoluteLayout implements DrawableProvider, ImageLoader3.ImageTarget,
        AppManager.BannerListener, AppManager.RefreshListener {
    /**
     * Given to the image view so the close button's RelativeLayout rules in layoutBannerWithClose
     * can refer to it.
     */
    private int viewId = 1;// 子view 的id
    private MarketBaseActivity activity;
    /**
     * Passed to getPopBanner in onRefreshed and OR'd into the click path label in
     * handleBannerClick.
     */
    private int displayId;// 广告显示的id
    private AppInfo2.DisplayType bannerType = null;// 广告类型（弹窗和浮窗）
    /**
     * Placement keeps the banner above this many pixels from the content bottom, and dragging
     * cannot push it below that line.
     */
    private int bottomOffset;// 距离底层的偏移量

    /**
     * Holds the image view and the close button; it is the view that gets dragged, snapped and
     * animated.
     */
    private RelativeLayout container;// PopBannerView内部的子view
    private float density;// 密度
    private float bannerScale;// 广告图片的缩放比例
    private int closeSize;// 关闭按钮的尺寸
    private ImageView closeButton; // 关闭按钮（弹窗和浮窗的样式不一样）
    
    /**
     * Current banner from AppManager, or null when there is none for this display.
     */
    private AppInfo2 bannerInfo;// 广告的应用信息
    private GifImageView gifView;// 静态弹窗和浮窗或者动态浮窗的图片view
    private View contentView;// PopBannerView的内容

    private GestureDetector gestureDetector;
    private int touchSlop;

    /**
     * Read on each down event; onScroll clamps the reference y to this value plus dragTopLimit.
     */
    private float topOffset;// 本view的顶部位置

    /**
     * Reference point for the current drag step; onScroll moves it after each step, so deltaX and
     * deltaY hold only the newest movement.
     */
    private float downRawX, downRawY;// 拖动参照点的xy值
    private float deltaX, deltaY;// 相对参照点的移动量
    private float pressX, pressY;// down时的xy值
    private float rawX, rawY;// 当前事件的原始xy值
    private float moveDistance;// 触摸的实时移动量
    /**
     * True from a down event until movement passes touchSlop or a scroll occurs; finishDrag reads
     * it to decide whether the gesture was a tap.
     */
    private boolean touchDown;// 是否认为点击事件
    private int dragTopLimit;// 拖动的限制量
    /**
     * Set in onScrollFling from the container's position; chooses the left or right slide
     * animations.
     */
    private boolean dockedLeft;// 是否停靠在左侧

    /**
     * Half of closeSize for GIF banners; it widens the container and sets the image's right
     * margin.
     */
    private int extraWidth = 0;// 如果是小浮窗，则有一个留出空隙的宽度值
    private int offsetY;// 弹窗Y轴偏移量


    /**
     * Field initializers, including gestureListener, both animation listeners and handler, run
     * before this body, so they already exist when they are passed on here. The view stays
     * registered with AppManager as a refresh and banner listener until unregister runs, and
     * closeBanner may drop the banner listener earlier.
     */
    public PopBannerView(MarketBaseActivity context) {
        super(context);
        activity = context;
        container = new RelativeLayout(getContext());
        gestureDetector = new GestureDetector(activity, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        // A press that moves less than this many pixels before release still counts as a tap in
        // handleTouch.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        rightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_right_in_animation);
        leftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_left_in_animation);
        leftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_left_out_animation);
        rightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_right_out_animation);
        rightInAnim.setAnimationListener(showListener);
        leftInAnim.setAnimationListener(showListener);
        leftOutAnim.setAnimationListener(hideListener);
        rightOutAnim.setAnimationListener(hideListener);
        initScale();
        AppManager.getInstance(context).addRefreshListener(this);
        AppManager.getInstance(context).addBannerListener(this);
    }
    
    /**
     * Reports the slide state kept by the animation listeners and the scroll callbacks.
     */
    public AnimState getGifViewStatus() {
        return animState;
    }

    /**
     * Undoes both registrations made in the constructor; closeBanner may already have dropped the
     * banner listener.
     */
    public void unregister(){
        AppManager.getInstance(activity).removeRefreshListener(this);
        AppManager.getInstance(activity).removeBannerListener(this);
    }

    /**
     * 初始化信息
     */
    private void initScale() {
        // bannerScale treats a density of 1.5 as scale 1, so density 3.0 gives 2.0 and density 2.0
        // gives about 1.33; both bitmaps and GIF frames are multiplied by it.
        density = activity.getResources().getDisplayMetrics().density;
        bannerScale = (float) (density / 1.5);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * 获取事件的名称
     *
     * @param a 事件码
     * @return 返回对应的事件名称
     */
    private String actionName(int a) {
        // Only used to label the debug log in onScroll; actions other than down, move and up give
        // an empty string.
        String actionName = "";
        switch (a) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            default:
                break;
        }
        return actionName;
    }

    /**
     * 替换PopBannerView的内容区域，contentView默认头信息
     *
     * @param newContent
     */
    public void setContentView(final View newContent) {
        // A null view is ignored. The new view is first detached from any old parent, since a view
        // that already has a parent cannot be added again. It then fills this layout at 0,0; its
        // size later bounds dragging and gates banner placement.
        if (newContent != null) {
            removeView(contentView);
            ViewGroup parent = (ViewGroup) newContent.getParent();
            if (parent != null) {
                parent.removeView(newContent);
            }
            contentView = newContent;
            addView(newContent, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0,
                    0));
        }
    }

    /**
     * 显示实际view
     *
     * @param view 要显示的view
     */
    public void showGifView(GifImageView view, int display) {
        // Uses the navigation bar height as the bottom offset, so the banner is placed and dragged
        // above that strip.
        bindGifView(view, activity.getDimen(R.dimen.navi_bar_height), display);
    }

    /**
     * 复写这个即可判断是否需要判断广告
     *
     * @return
     */
    protected int getTagId() {
        // Passed as the tag id to AppManager.getPopBanner in onRefreshed; it is -1 here and
        // subclasses return their own.
        return -1;
    }

    /**
     * 绑定要显示的图片
     *
     * @param gifImage     需要显示广告的view，如果为null就移除访问，表示无广告
     * @param bottomOffset 底层其他view的偏移量
     */
    public void bindGifView(final GifImageView gifImage, final int bottomOffset, int display) {
        // Any earlier image view is taken out of the container before the new one replaces it. A
        // null image only clears gifView, after which handleTouch ignores touches. A non-null
        // image gets viewId, so layout rules can refer to it, and onRefreshed then loads the
        // banner for this display id.
        this.bottomOffset = bottomOffset;
        displayId = display;
        container.removeView(gifView);
        gifView = gifImage;
        if (gifView != null) {
            gifView.setId(viewId);
            onRefreshed();
            container.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return handleTouch(event);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Set on each down event only when the press lies inside the container's screen rectangle, and
     * cleared in handleTouch after finishDrag. While it is false, handleTouch returns false
     * without feeding the gesture detector.
     */
    boolean dragging = false;

    /**
     * 处理touch事件，主要处理实时Y轴移动
     *
     * @param event
     * @return
     */
    public boolean handleTouch(MotionEvent event) {
        // Raw screen coordinates keep the reference point valid while the container itself moves
        // under the finger.
        if (gifView == null) {
            return false;
        }
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressX = rawX;
                pressY = rawY;
                int[] location = new int[2];
                container.getLocationOnScreen(location);
                dragging = pressX >= location[0] && pressX <= location[0] + container.getWidth()
                        && pressY >= location[1]
                        && pressY <= location[1] + container.getHeight() ? true : false;
                // Down sets two points: the fixed press point, which measures tap distance, and
                // the moving reference point, which onScroll advances after every step.
                downRawX = rawX;
                downRawY = rawY;
                moveDistance = 0;
                topOffset = ViewUtils.getViewTop(this);
                // The animation stays paused for the whole gesture until finishDrag resumes it.
                gifView.setPaused(true);
                touchDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = rawX - downRawX;
                deltaY = rawY - downRawY;
                moveDistance = (float) Math.sqrt((rawX - pressX) * (rawX - pressX) + (rawY - pressY)
                        * (rawY - pressY));
                // touchDown can only turn false within a gesture. With a slop of 24 px, a move to
                // (10,10) from the press is 14.1 px and keeps it; a move to (20,20) is 28.3 px and
                // clears it until the next down.
                if (moveDistance < touchSlop) {
                    touchDown &= true;
                } else {
                    touchDown &= false;
                }
                break;
        }
        // Touches that began outside the container are left unconsumed, so views below can receive
        // them.
        if (!dragging) {
            return false;
        }
        // The gesture detector handles scrolls through onScroll. The drag ends here only when the
        // detector reports an up, cancel or outside event as unhandled.
        if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishDrag(event);
                    dragging = false;
                    break;
            }
        }
        // Once dragging, every event is consumed, including the down, so the rest of the gesture
        // keeps arriving here.
        return true;
    }

    /**
     * 当view要地层后，处理问题，主要是x轴坐标
     *
     * @param event
     */
    private void finishDrag(MotionEvent event) {
        // Snaps the container to the nearer side edge by comparing the release x with half the
        // display width. On a 1080 px display, a release at x 400 gives left 0; one at 700 gives
        // right 1080 and left 1080 minus the container width. The vertical position stays where
        // the drag left it.
        int left = 0;
        int right = 0;
        if (rawX < activity.getWindowManager().getDefaultDisplay().getWidth() / 2) {
            left = 0;
            right = left + container.getWidth();
        } else {
            right = activity.getWindowManager().getDefaultDisplay().getWidth();
            left = right - container.getWidth();
        }

        container.layout(left, container.getTop(),
                right, container.getTop() + container.getHeight()
        );
        // AbsoluteLayout places children from their layout params, so x and y are updated too;
        // otherwise the next layout pass would return the container to its old spot.
        LayoutParams lparams = (LayoutParams) container.getLayoutParams();
        if (lparams != null) {
            lparams.x = left;
            lparams.y = container.getTop();
        }
        gifView.setPaused(false);
        // A gesture that never passed the touch slop and never scrolled is a tap. On the close
        // button it closes the banner as voluntary; anywhere else it counts as a banner click.
        if (touchDown) {
            if (isTouchOnClose(event)) {
                closeBanner(true);
            } else {
                handleBannerClick();
            }
        }
    }

    /**
     * 处理点击广告后要执行的事件
     */
    private void handleBannerClick() {
        // The path label combines a type prefix with the display id by bitwise OR: display 3 gives
        // 0x2200003 for a pop banner and 0x2100003 for a GIF banner, and other types add no label.
        // The click is recorded and the banner closed as non-voluntary before launching, so flag
        // 0x04 decides whether its key is remembered.
        if (bannerInfo != null) {
            if (bannerInfo.getDisplayType() == AppInfo2.DisplayType.PopType) {
                OpPathLabels.appendId(0x2200000 | displayId);
            } else if (bannerInfo.getDisplayType() == AppInfo2.DisplayType.GifType) {
                OpPathLabels.appendId(0x2100000 | displayId);
            }
            AdAnalyticsManager.getInstance().recordClicked(bannerInfo);
            closeBanner(false);
            String intentKey = bannerInfo.getKey();
            // A key holding the placeholder is split on it; when that gives exactly three pieces,
            // the middle piece becomes the launch key, and any other count keeps the whole key.
            if (intentKey.contains(FormatUtils.PLACEHOLDER)) {
                String[] keyArray = intentKey.split(FormatUtils.PLACEHOLDER);
                if (keyArray.length == 3) {
                    intentKey = keyArray[1];
                }
            }
            bannerInfo.setBannerId(bannerInfo.getBannerId());
            LaunchManager.getInstance().launch(bannerInfo.getBannerId(), activity, 5, intentKey);
        }
    }

    /**
     * Shifts the container by the delta since the last reference point, then clamps it inside the
     * content view. Horizontally it stays within the content width; vertically it stays between
     * dragTopLimit and the content height minus bottomOffset. With content height 1800,
     * bottomOffset 150 and a 300 px container, the top can go no lower than 1350.
     */
    private void moveContainer() {
        if (container == null || !container.isShown()) {
            return;
        }
        if (contentView == null) {
            return;
        }

        int l = container.getLeft() + (int) deltaX;
        int t = container.getTop() + (int) deltaY;
        int r = container.getRight() + (int) deltaX;
        int b = container.getBottom() + (int) deltaY;
        if (l < 0) {
            l = 0;
            r = l + container.getWidth();
        } else if (r > contentView.getWidth()) {
            r = contentView.getWidth();
            l = r - container.getWidth();
        }
        if (t < 0 + dragTopLimit) {
            t = 0 + dragTopLimit;
            b = t + container.getHeight();
        } else if (b > contentView.getHeight() - bottomOffset) {
            b = contentView.getHeight() - bottomOffset;
            t = b - container.getHeight();
        }
        container.layout(l, t, r, b);

        // Layout params follow the new bounds so later layout passes keep the dragged position.
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        if (lp != null) {
            lp.x = l;
            lp.y = t;
        }
    }

    /**
     * Stores the new top limit and re-clamps at once, so a banner that now sits above the limit
     * moves down to it.
     */
    public void setDragTopLimit(int dragTopLimit, boolean notify) {
        this.dragTopLimit = dragTopLimit;
        clampContainer();
    }

    public int getDragTopLimit() {
        return this.dragTopLimit;
    }

    /**
     * Vertical-only form of the clamp in moveContainer, keeping left and right unchanged. It
     * returns early until the container is shown, has layout params and has a positive height, so
     * a container not yet laid out is left alone.
     */
    private void clampContainer() {
        if (container == null || !container.isShown()) {
            return;
        }
        if (contentView == null) {
            return;
        }

        LayoutParams lp = (LayoutParams) container.getLayoutParams();

        if (lp == null) {
            return;
        }
        if (container.getHeight() <= 0) {
            return;
        }

        int l = container.getLeft();
        int t = container.getTop();
        int r = container.getRight();
        int b = container.getBottom();
        if (t < 0 + dragTopLimit) {
            t = 0 + dragTopLimit;
            b = t + container.getHeight();
        } else if (b > contentView.getHeight() - bottomOffset) {
            b = contentView.getHeight() - bottomOffset;
            t = b - container.getHeight();
        }
        container.layout(l, t, r, b);
        lp.x = l;
        lp.y = t;
    }

    /**
     * Placeholder drawable shown while the loader works, looked up in the small-drawable cache by
     * the same key.
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {
        return DrawableCache.getSmallDrawable(key);
    }

    /**
     * Tries the local copy stored under the key's hash code first and fetches only when that
     * returns null, passing the key itself as the source string. Reaching the fetch with a key
     * that is not a String throws ClassCastException.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        String md5Key = String.valueOf(key.hashCode());
        Drawable drawable = ImageLoader3.loadDrawable(activity, md5Key, true);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawable(activity, md5Key, (String) key, true);
        }

        return drawable;
    }

    /**
     * Every key is loaded; nothing here skips a request.
     */
    @Override
    public boolean needsLoad(Object key) {
        return true;
    }

    /**
     * Load result for a static banner. The drawable is cached, retained and scaled by bannerScale;
     * it must be a BitmapDrawable for the cast to succeed. Placement waits 500 ms and runs only if
     * the image view, banner and content view all exist and the content view has a positive
     * height, so nothing is added before layout has measured it.
     */
    @Override
    public void setDrawable(Object key, Drawable drawable) {
        DrawableCache.putSmallDrawable(key, drawable);
        DrawableCache.retainSmallDrawable(drawable);

        final Bitmap scaleBitmap = scaleBitmap(((BitmapDrawable) drawable).getBitmap());

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gifView != null && bannerInfo != null && contentView != null) {
                    final int height = contentView.getHeight();
                    if (height > 0) {
                        AdAnalyticsManager.getInstance().recordDisplayed(bannerInfo);
                        // Removing the container first avoids adding a view that already has a
                        // parent when a refresh places it again.
                        removeView(container);

                        gifView.setImageBitmap(scaleBitmap);
                        // A pop banner is sized to the bitmap and sits right-aligned just above
                        // bottomOffset. With a 1080 px display, a 300x200 bitmap, content height
                        // 1800 and bottomOffset 150, x is 780 and y is 1450.
                        if (bannerType == AppInfo2.DisplayType.PopType) {
                            AbsoluteLayout.LayoutParams bp = new AbsoluteLayout.LayoutParams(
                                    scaleBitmap.getWidth(), scaleBitmap.getHeight(),
                                    activity.getWindowManager().getDefaultDisplay().getWidth()
                                            - scaleBitmap.getWidth(), height - bottomOffset
                                    - scaleBitmap.getHeight());
                            layoutBannerWithClose(scaleBitmap.getWidth(), scaleBitmap.getHeight());
                            addView(container, bp);
                        } else {
                            // Other types widen the box by extraWidth and heighten it by closeSize
                            // for the close button above the image, then right-align it. Its top
                            // sits at the middle of the area above bottomOffset, shifted by
                            // offsetY and raised by closeSize: content height 1800 and
                            // bottomOffset 150 give 825 + offsetY - closeSize.
                            AbsoluteLayout.LayoutParams bp = new AbsoluteLayout.LayoutParams(
                                    scaleBitmap.getWidth() + extraWidth, scaleBitmap.getHeight()
                                    + closeSize, activity.getWindowManager().getDefaultDisplay()
                                    .getWidth()
                                    - scaleBitmap.getWidth() - extraWidth,
                                    (height - bottomOffset) / 2 + offsetY - closeSize);
                            layoutBannerWithClose(scaleBitmap.getWidth(), scaleBitmap.getHeight());
                            addView(container, bp);
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * 根据图片大小添加关闭的按钮位置
     *
     * @param width  图片宽度
     * @param height 图片高度
     */
    private void layoutBannerWithClose(int width, int height) {
        // Rebuilds the container's children for the given image size. The image view is re-added
        // bottom-aligned, widened by extraWidth with an equal right margin, and a new close button
        // replaces any earlier one.
        container.removeView(gifView);

        RelativeLayout.LayoutParams gifViewParams = new RelativeLayout.LayoutParams(width
                + extraWidth, height);
        gifViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gifViewParams.rightMargin = extraWidth;
        container.addView(gifView, gifViewParams);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize,
                closeSize);
        // The close button always shares the image's right edge. A pop banner overlays it on the
        // image's top corner with the padded drawable. Other types place it in the band above the
        // image that the container's extra closeSize height provides, and a GIF banner also pins
        // it to the container's right.
        closeParams.addRule(RelativeLayout.ALIGN_RIGHT, gifView.getId());
        container.removeView(closeButton);
        closeButton = new ImageView(activity);
        if (bannerType == AppInfo2.DisplayType.PopType) {
            closeParams.addRule(RelativeLayout.ALIGN_TOP, gifView.getId());
            closeButton.setBackgroundDrawable(activity.getDrawableRes(R.drawable.banner_close));
        } else {
            closeParams.addRule(RelativeLayout.ABOVE, gifView.getId());
            if (bannerType == AppInfo2.DisplayType.GifType) {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            closeButton.setBackgroundDrawable(activity.getDrawableRes(R.drawable.banner_close_no_padding));
        }
        closeButton.setOnClickListener(new CloseClickListener());
        container.addView(closeButton, closeParams);
    }

    /**
     * 判断触摸点是否在关闭按钮上
     *
     * @param event
     * @return
     */
    public boolean isTouchOnClose(MotionEvent event) {
        // Hit test in raw screen coordinates on a closeSize square at the button's screen
        // position. The test is half-open, so the right and bottom edges are excluded; it returns
        // false when there is no event or no button.
        if (event != null && closeButton != null) {
            int[] pos = new int[2];
            closeButton.getLocationOnScreen(pos);
            int minX = pos[0];
            int maxX = pos[0] + closeSize;
            int minY = pos[1];
            int maxY = pos[1] + closeSize;
            if (event.getRawX() >= minX && event.getRawX() < maxX && event.getRawY() >= minY
                    && event.getRawY() < maxY) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * A click on the button closes the banner as voluntary, the same path finishDrag takes for a
     * tap on the button.
     */
    class CloseClickListener implements OnClickListener {
        private CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            closeBanner(true);
        }

    }

    /**
     * 移除广告
     *
     * @param isVoluntary 点击X是否是主动删除
     */
    private void closeBanner(boolean isVoluntary) {
        // Flag bits decide what a close does: 0x01 remembers the key after a voluntary close, 0x04
        // after a close caused by a click, and 0x08 keeps the banner shown after a click-caused
        // close. Remembered keys share one string with HIDDEN_MARK around each key. The check
        // wraps the key in marks, so a key that merely contains another key is not taken as a
        // match.
        if (bannerInfo != null) {
            if ((isVoluntary && (bannerInfo.getFlags() & 0x01) == 0x01)
                    || (!isVoluntary && (bannerInfo.getFlags() & 0x04) == 0x04)) {
                String closePopBannerIds = AppPreferenceStore.getInstance(activity)
                        .getPopBannerCloseIds();
                if (closePopBannerIds != null && bannerInfo != null
                        && !closePopBannerIds.contains(FormatUtils.HIDDEN_MARK + bannerInfo.getKey() + FormatUtils.HIDDEN_MARK)) {
                	// With more than 200 pieces, the list is rebuilt from piece 100 onward behind
                	// a leading mark, dropping the earliest entries; the new key is then appended
                	// with a trailing mark.
                	String[] closePopBannerIdsArray = FormatUtils.splitSafe(closePopBannerIds, FormatUtils.HIDDEN_MARK);
                    if (closePopBannerIdsArray != null && closePopBannerIdsArray.length > 200) {
                        // 超过200个时，只保留从第100个开始的部分
                        closePopBannerIds = FormatUtils.HIDDEN_MARK + FormatUtils.joinRange(closePopBannerIdsArray, FormatUtils.HIDDEN_MARK, 100, closePopBannerIdsArray.length);
                    }
                    closePopBannerIds += bannerInfo.getKey() + FormatUtils.HIDDEN_MARK;
                    AppPreferenceStore.getInstance(activity).setPopBannerCloseIds(
                            closePopBannerIds);
                }
            }
            // 主动关闭或未设置0x08标志时移除广告
            if (isVoluntary || !((bannerInfo.getFlags() & 0x08) == 0x08)) {
                AppManager.getInstance(activity).removePopBanner(bannerInfo);
            }
            // The views are torn down only under that same condition, so a click on a banner with
            // flag 0x08 leaves it on screen.
            if (isVoluntary || !((bannerInfo.getFlags() & 0x08) == 0x08)) {
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                    container.removeView(closeButton);
                }
                if (gifView != null) {
                    gifView.setVisibility(View.GONE);
                    container.removeView(gifView);
                }
                try {
                    removeView(container);
                } catch (Exception e) {
                    Logger.error(e);
                }
                // The banner listener is dropped before notifying; if the notification reached
                // this view, onBannerChanged would match its own key and enter closeBanner again.
                AppManager.getInstance(activity).removeBannerListener(this);
                AppManager.getInstance(activity).notifyBannerListeners(bannerInfo, isVoluntary);
            }
        }
    }

    /**
     * Fetches the banner for this display id and tag id, then sets the close button size for its
     * type. Pop banners use a dimension resource; others use 23 px scaled by density/1.5, so
     * density 3.0 gives 46, and a GIF banner then gets extraWidth 23. A banner whose key is on the
     * remembered close list, or no banner at all, leads to the container being removed.
     */
    @Override
    public void onRefreshed() {
        boolean shouldDismissWindow = false;
        bannerInfo = AppManager.getInstance(activity).getPopBanner(displayId, getTagId(), false);
        Logger.info("onPopBannerRefresh mDisplay " + displayId + ", popBannerInfo "
                + bannerInfo);
        if (bannerInfo != null) {
            bannerType = bannerInfo.getDisplayType();
            if (bannerType == AppInfo2.DisplayType.PopType) {
                closeSize = activity.getDimenSize(R.dimen.banner_close_width);
            } else {
                closeSize = (int) (23 * density / 1.5);
            }
            if (bannerType == AppInfo2.DisplayType.GifType) {
                extraWidth = closeSize / 2;
            }
            String closePopBannerIds = AppPreferenceStore.getInstance(activity)
                    .getPopBannerCloseIds();
            Logger.info("onPopBannerRefresh mDisplay " + displayId + ", getClosePopBannerIds "
                    + closePopBannerIds);
            // A static image goes through ImageLoader3 with this view as target, so placement
            // continues in setDrawable. A dynamic one needs movie bytes and an image view, and is
            // placed here once decoded.
            if (!closePopBannerIds.contains(FormatUtils.HIDDEN_MARK + bannerInfo.getKey() + FormatUtils.HIDDEN_MARK)) {
                if (bannerInfo.getMediaType() == AppInfo2.MediaType.StaticType) {
                    ImageLoader3.getInstance(activity).displayImage(bannerInfo.getImageUrl(), this);
                } else if (bannerInfo.getMediaType() == AppInfo2.MediaType.DynamicType
                        && bannerInfo.getMovieData() != null && gifView != null) {
                    // After 500 ms the bytes are handed to the image view, and placement is posted
                    // only if that yields a movie. The inner runnable checks the fields again
                    // because bindGifView can replace them in between.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gifView == null || bannerInfo == null) {
                                return;
                            }
                            gifView.setMovieByteArray(bannerInfo.getMovieData());
                            if (gifView.getMovie() != null) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gifView == null || bannerInfo == null || contentView == null
                                                || gifView.getMovie() == null) {
                                            return;
                                        }
                                        int height = contentView.getHeight();
                                        if (height > 0) {
                                            removeView(container);
                                            AdAnalyticsManager.getInstance().recordDisplayed(
                                                    bannerInfo);
                                            // Sizes come from the movie frame times bannerScale,
                                            // so a 200x100 frame at scale 2 gives a 400x200 box.
                                            // The pop position matches setDrawable, except that x
                                            // uses the activity's screen width and y adds offsetY.
                                            if (bannerType == AppInfo2.DisplayType.PopType) {
                                                AbsoluteLayout.LayoutParams bp = new AbsoluteLayout.LayoutParams(
                                                        (int) (gifView.getMovie().width() * bannerScale),
                                                        (int) (gifView.getMovie().height() * bannerScale),
                                                        (int) (activity.getScreenWidth()
                                                        - gifView.getMovie().width()
                                                        * bannerScale),
                                                        height
                                                                - bottomOffset
                                                                - (int) (gifView.getMovie()
                                                                .height() * bannerScale)
                                                                + offsetY);
                                                layoutBannerWithClose((int) (gifView.getMovie().width() * bannerScale),
                                                        (int) (gifView.getMovie().height() * bannerScale));
                                                addView(container, bp);
                                            } else {
                                                // Floating placement uses the same formula as
                                                // setDrawable, with the scaled frame size in place
                                                // of the bitmap size.
                                                AbsoluteLayout.LayoutParams bp = new AbsoluteLayout.LayoutParams(
                                                        (int) (gifView.getMovie().width()
                                                                * bannerScale + extraWidth),
                                                        (int) (gifView.getMovie().height()
                                                                * bannerScale + closeSize),
                                                        (int) (activity.getScreenWidth()
                                                        - gifView.getMovie().width()
                                                        * bannerScale - extraWidth),
                                                        (height - bottomOffset) / 2 + offsetY - closeSize);
                                                layoutBannerWithClose((int) (gifView.getMovie().width() * bannerScale),
                                                        (int) (gifView.getMovie().height() * bannerScale));
                                                addView(container, bp);
                                                Logger.info("addView mCombineBannerView width "
                                                        + bp.width + ", height " + bp.height);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 500);
                }
            } else {
                shouldDismissWindow = true;
            }
        } else {
            shouldDismissWindow = true;
        }

        // Posting with zero delay runs the removal after the current message rather than inside
        // this call.
        if (shouldDismissWindow) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(container);
                }
            }, 0);
        }
    }

    /**
     * Closes only when the changed banner has the same key as the one shown here, passing on
     * whether that close was voluntary; this can make the banner remembered or removed here too.
     */
    @Override
    public void onBannerChanged(AppInfo2 info, boolean voluntary) {
        if (bannerInfo != null && info != null && bannerInfo.getKey().equals(info.getKey())) {
            closeBanner(voluntary);
        }
    }

    /**
     * 缩放图片
     *
     * @param bitmap
     * @return
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // Applies a filtered scale by bannerScale into a new bitmap: a 200x100 image at scale 2
        // becomes 400x200.
        Matrix matrix = new Matrix();
        matrix.setScale(bannerScale, bannerScale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    /**
     * Only GIF banners with content react. From Dock, or from AnimIn once its animation is
     * cleared, the state becomes AnimOut, the side is taken from the container's left against half
     * the display width, and the hide animation is posted after pending runs are cancelled. From
     * AnimOut or Hiden it only cancels pending runs and stays out.
     */
    @BySDKLibInvoke
    @Override
    public void onScrollFling() {
        if (bannerType == AppInfo2.DisplayType.GifType && container != null && container.getChildCount() > 0) {
            switch (animState) {
                case Dock:
                    break;
                case AnimIn:
                    container.clearAnimation();
                    break;
                case AnimOut:
                case Hiden:
                    handler.removeCallbacks(showRunnable);
                    handler.removeCallbacks(hideRunnable);
                    return;
            }
            animState = AnimState.AnimOut;
            dockedLeft = container.getLeft() < activity.getWindowManager().getDefaultDisplay()
                    .getWidth() / 2;
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
            handler.post(hideRunnable);
        }
    }

    /**
     * Brings a hidden or hiding GIF banner back: the show animation starts after 500 ms. A banner
     * already docked or sliding in just loses its pending runs.
     */
    @BySDKLibInvoke
    @Override
    public void onScrollIdle() {
        if (bannerType == AppInfo2.DisplayType.GifType && container != null && container.getChildCount() > 0) {
            switch (animState) {
                case Dock:
                case AnimIn:
                    handler.removeCallbacks(showRunnable);
                    handler.removeCallbacks(hideRunnable);
                    break;
                case Hiden:
                case AnimOut:
                    handler.removeCallbacks(showRunnable);
                    handler.removeCallbacks(hideRunnable);

                    handler.postDelayed(showRunnable, 500);
                    // showRunnable pauses the image, so this check 1000 ms later is what resumes
                    // it, and only if the state has reached Dock by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (animState == AnimState.Dock) {
                                gifView.setPaused(false);
                            }
                        }
                    }, 1000);
                    break;
            }
        }
    }

    /**
     * Created in the constructor. The in animations carry showListener and the out animations
     * carry hideListener, and dockedLeft picks the left or right one.
     */
    private Animation rightInAnim = null;
    private Animation leftInAnim = null;
    private Animation rightOutAnim = null;
    private Animation leftOutAnim = null;

    /**
     * Dock is on screen, AnimOut and AnimIn are sliding, and Hiden is off screen.
     */
    public enum AnimState {
        Dock, AnimOut, AnimIn, Hiden
    }

    /**
     * Starts at Dock; the animation listeners move it, and onScrollFling sets AnimOut directly.
     */
    AnimState animState = AnimState.Dock;

    /**
     * Attached to both out animations: the state is AnimOut while sliding and Hiden once the slide
     * ends.
     */
    Animation.AnimationListener hideListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animState = AnimState.AnimOut;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animState = AnimState.Hiden;
        }
    };

    /**
     * Attached to both in animations: the state is AnimIn while sliding and Dock once the slide
     * ends.
     */
    Animation.AnimationListener showListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            animState = AnimState.AnimIn;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animState = AnimState.Dock;
        }
    };

    /**
     * Receives events from handleTouch only while dragging. Long press is disabled in the
     * constructor, and single taps are left to finishDrag.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            Logger.debug("onGestureTouch onScroll-----" + actionName(e2.getAction())
                    + ",(" + e1.getX() + "," + e1.getY() + ") ," + "(" + e2.getX()
                    + "," + e2.getY() + ") distanceX:" + distanceX + " distanceY:"
                    + distanceY);
            // A scroll never counts as a tap, so touchDown is cleared even when the movement stays
            // within the slop.
            touchDown &= false;
            moveContainer();
            // The reference point moves to the current position so the next delta holds only new
            // movement, with its y clamped to the drag range. With topOffset 100 and dragTopLimit
            // 50, a finger at y 120 leaves the reference at 150, so the next delta is measured
            // from 150.
            downRawX = rawX;
            if (rawY < topOffset + dragTopLimit) {
                downRawY = topOffset + dragTopLimit;
            } else if (rawY > activity.getWindowManager().getDefaultDisplay()
                    .getHeight() - bottomOffset) {
                downRawY = activity.getWindowManager().getDefaultDisplay()
                        .getHeight() - bottomOffset;
            } else {
                downRawY = rawY;
            }
            return true;
        }

    };

    /**
     * Bound to the looper of the thread that constructs the view; show and hide runs are queued
     * here so they can be cancelled.
     */
    private final Handler handler = new Handler();

    /**
     * Slides the container out toward its docked side and pauses the image.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (rightOutAnim != null && container != null) {
                container.startAnimation(dockedLeft ? leftOutAnim : rightOutAnim);
                if (gifView != null) {
                    gifView.setPaused(true);
                }
            }
        }
    };

    /**
     * Slides the container back in from the docked side; the image stays paused until the delayed
     * check in onScrollIdle finds it docked.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (rightInAnim != null && container != null) {
                container.startAnimation(dockedLeft ? leftInAnim : rightInAnim);
                if (gifView != null) {
                    gifView.setPaused(true);
                }
            }
        }
    };
}
