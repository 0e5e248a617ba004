package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

/**
 * List row made of a top part (icon, content, op view) and a body under it that expands and
 * collapses. Subclasses fill the parts through the create* hooks. The root drops requestLayout
 * calls while layout is disabled; setters bracket their changes with enableRequestLayout and
 * disableRequestLayout.
 */
public abstract class ExpandableItemView<Data> extends BaseCardItem<Data>
        implements ItemView, ImageLoader3.ImageTarget {

    /** Told when a row's body opens or closes. */
    public interface ItemStateListener {
        void onExpanded(ExpandableItemView<?> view);

        void onCollapsed(ExpandableItemView<?> view);
    }

    private static final int ANIMATION_DURATION = 200;

    private RelativeLayout rootView;
    private RelativeLayout topContainer;
    private FrameLayout iconContainer;
    protected IconView iconView;
    protected GifImageView gifView;
    private View contentView;
    private View opView;
    private View widgetContainer;
    private RelativeLayout bodyContainer;
    private View bodyView;
    private RotateButton arrowButton;
    private boolean layoutEnabled = true;
    private boolean expanded = false;
    private boolean useCache;
    private boolean showDivider;
    private ItemStateListener itemStateListener;
    private Object iconKey;
    private Object placeholderKey;
    protected ImageLoader3 imageLoader;

    public ExpandableItemView(MarketBaseActivity activity, ListContext listContext, Data data) {
        this(activity, listContext, data, true);
    }

    public ExpandableItemView(MarketBaseActivity activity, ListContext listContext, Data data, boolean useCache) {
        this(activity, listContext, data, useCache, false);
    }

    public ExpandableItemView(MarketBaseActivity activity, ListContext listContext, Data data, boolean useCache,
                              boolean showDivider) {
        super(activity, data, listContext);
        this.useCache = useCache;
        this.showDivider = showDivider;
        imageLoader = ImageLoader3.getInstance(activity);
        initViews();
    }

    private void initViews() {
        rootView = new RelativeLayout(activity) {
            @Override
            public void requestLayout() {
                if (layoutEnabled) {
                    super.requestLayout();
                }
            }
        };
        rootView.setTag(this);
        rootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        topContainer = new RelativeLayout(activity);
        topContainer.setId(View.generateViewId());
        Drawable topBackground = getTopBackground();
        if (topBackground != null) {
            topContainer.setBackgroundDrawable(topBackground);
        }
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.list_item_padding_left_right);
        int paddingTop = activity.getResources().getDimensionPixelSize(R.dimen.list_item_padding_top);
        topContainer.setPadding(padding, paddingTop, getOpPaddingRight(), paddingTop);
        // The root is a RelativeLayout that rows add views to by rules, the top already in it; the
        // other parts stack below the top.
        rootView.addView(topContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        iconContainer = new FrameLayout(activity);
        iconContainer.setId(R.id.item_icon_container);
        if (isImageEnabled()) {
            int side = activity.getResources().getDimensionPixelSize(R.dimen.list_icon_side);
            iconView = new IconView(activity);
            iconContainer.addView(iconView, new FrameLayout.LayoutParams(side, side));
            gifView = new GifImageView(activity);
            gifView.setVisibility(View.INVISIBLE);
            iconContainer.addView(gifView, new FrameLayout.LayoutParams(side, side));
        }
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topContainer.addView(iconContainer, iconParams);

        opView = createOpView();
        if (opView != null) {
            opView.setId(View.generateViewId());
            // a set width, as IconCardItem gives its op view: a wrapping RelativeLayout whose
            // children align right would take the whole row
            RelativeLayout.LayoutParams opParams = new RelativeLayout.LayoutParams(
                    activity.getResources().getDimensionPixelSize(R.dimen.list_item_op_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            opParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            opParams.addRule(RelativeLayout.CENTER_VERTICAL);
            topContainer.addView(opView, opParams);
        }

        LinearLayout middle = new LinearLayout(activity);
        middle.setOrientation(LinearLayout.VERTICAL);
        contentView = createContentView();
        if (contentView != null) {
            middle.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View bottomContent = getBottomContentView();
        if (bottomContent != null) {
            bottomContent.setId(R.id.grp_content_bottom);
            middle.addView(bottomContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        middleParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_icon_container);
        if (opView != null) {
            middleParams.addRule(RelativeLayout.LEFT_OF, opView.getId());
        }
        middleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        middleParams.leftMargin = padding;
        topContainer.addView(middle, middleParams);

        arrowButton = createRotateButton();
        if (arrowButton != null) {
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            arrowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arrowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            topContainer.addView(arrowButton, arrowParams);
        }
        int above = topContainer.getId();

        widgetContainer = createWidgetContainer();
        if (widgetContainer != null) {
            RelativeLayout.LayoutParams widgetParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            widgetParams.addRule(RelativeLayout.BELOW, above);
            widgetContainer.setId(View.generateViewId());
            above = widgetContainer.getId();
            rootView.addView(widgetContainer, widgetParams);
        }

        bodyContainer = new RelativeLayout(activity);
        Drawable bottomBackground = getBottomBackground();
        if (bottomBackground != null) {
            bodyContainer.setBackgroundDrawable(bottomBackground);
        }
        bodyContainer.setPadding(getBottomPaddingLeft(), 0, getBottomPaddingRight(), 0);
        bodyView = createBottomView();
        if (bodyView == null && isOptionMenuEnabled()) {
            bodyView = createOptionMenu();
        }
        hasBottomView = bodyView != null;
        if (bodyView != null) {
            bodyContainer.addView(bodyView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.BELOW, above);
        bodyParams.leftMargin = getBottomMarginLeft();
        bodyParams.rightMargin = getBottomMarginRight();
        rootView.addView(bodyContainer, bodyParams);
        bodyContainer.setVisibility(isBottomHidden() || bodyView == null ? View.GONE : View.VISIBLE);
        if (!isBottomHidden() && bodyView != null) {
            bodyView.setVisibility(View.GONE);
        }
    }

    /* Hooks the rows fill in. */

    public View createContentView() {
        return null;
    }

    public View getBottomContentView() {
        return null;
    }

    /** The expandable body; null when the row has none. */
    public View createBottomView() {
        return null;
    }

    public View createOptionMenu() {
        return null;
    }

    public boolean isOptionMenuEnabled() {
        return true;
    }

    public View createOpView() {
        return null;
    }

    public View createWidgetContainer() {
        return null;
    }

    /** The arrow that turns as the body opens; the rows name it createArrowButton. */
    public RotateButton createRotateButton() {
        return createArrowButton();
    }

    public RotateButton createArrowButton() {
        return null;
    }

    /** Whether createBottomView or the option menu gave the body (asked once: each call builds a new one). */
    private boolean hasBottomView;

    /** While true the body stays hidden. */
    protected boolean isBottomHidden() {
        return !hasBottomView;
    }

    public Drawable getTopBackground() {
        return activity.getResources().getDrawable(R.drawable.bg_list_item);
    }

    public Drawable getBottomBackground() {
        return null;
    }

    protected int getOpPaddingRight() {
        return activity.getResources().getDimensionPixelSize(R.dimen.list_item_padding_left_right);
    }

    protected int getBottomPaddingLeft() {
        return 0;
    }

    protected int getBottomPaddingRight() {
        return 0;
    }

    protected int getBottomMarginLeft() {
        return 0;
    }

    protected int getBottomMarginRight() {
        return 0;
    }

    public boolean isImageEnabled() {
        return true;
    }

    public Object getIconKey() {
        return null;
    }

    public Object getPlaceholderKey() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    /* Parts. */

    @Override
    public View getRootView() {
        return rootView;
    }

    public RelativeLayout getTopContainer() {
        return topContainer;
    }

    public FrameLayout getIconContainer() {
        return iconContainer;
    }

    public void addToIconContainer(View view, ViewGroup.LayoutParams params) {
        iconContainer.addView(view, params);
    }

    public RelativeLayout getBodyContainer() {
        return bodyContainer;
    }

    public View getContentView() {
        return contentView;
    }

    public View getOpView() {
        return opView;
    }

    public IconView getIconView() {
        return iconView;
    }

    /** The view kept in front of the icon: the GIF view laid over it in the icon container. */
    public View getCoverView() {
        return gifView;
    }

    public int getItemHeight() {
        return rootView.getHeight();
    }

    public boolean isDetached() {
        return rootView.getParent() == null;
    }

    public void setItemStateListener(ItemStateListener listener) {
        this.itemStateListener = listener;
    }

    public void enableRequestLayout() {
        layoutEnabled = true;
    }

    public void disableRequestLayout() {
        layoutEnabled = false;
    }

    /* Icon. */

    public void setIconDrawable(Drawable drawable, boolean runTransition) {
        if (iconView != null) {
            iconView.setIconDrawable(drawable, runTransition);
        }
    }

    @Override
    public void bindView() {
        iconKey = getIconKey();
        placeholderKey = getPlaceholderKey();
        if (iconView == null || !isImageEnabled()) {
            return;
        }
        String url = getImageUrl();
        if (gifView != null && url != null) {
            bindIcon(iconView, gifView, null, false, url, getListContext(), true);
        }
        if (iconKey != null) {
            if (placeholderKey != null) {
                imageLoader.displayImageWithFallback(iconKey, placeholderKey, this);
            } else {
                imageLoader.displayImage(iconKey, this);
            }
        } else if (placeholderKey != null) {
            imageLoader.displayImage(placeholderKey, this);
        }
    }

    @Override
    public void unbindView() {
        if (iconKey != null) {
            imageLoader.requestImageWithKey(iconKey, placeholderKey, this);
        }
        if (placeholderKey != null) {
            imageLoader.requestImage(placeholderKey, this);
        }
    }

    @Override
    public void setDrawable(Object key, Drawable d) {
        if (key != null && (key.equals(iconKey) || key.equals(placeholderKey))) {
            setIconDrawable(d, !useCache);
        }
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        return null;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        return null;
    }

    @Override
    public boolean needsLoad(Object key) {
        return isImageEnabled();
    }

    /** The row draws no divider line of its own; the flag only records what its list asked for. */
    public void setDividerVisible(boolean visible) {
        showDivider = visible;
    }

    /** Puts drawable into an image view of the row; subclasses that draw the data themselves override it. */
    public void applyIcon(ScalingBitmapView view, Drawable drawable, boolean animate, Object data) {
        if (view != null) {
            view.setDrawable(drawable, animate);
        }
    }

    /* Body. */

    public boolean isExpanded() {
        return expanded;
    }

    /** Opens or closes the body and tells the listener. */
    public void setBodyExpanded(boolean expand) {
        applyExpanded(expand);
        if (itemStateListener != null) {
            if (expand) {
                itemStateListener.onExpanded(this);
            } else {
                itemStateListener.onCollapsed(this);
            }
        }
    }

    /** Flips the body; the listener is told when notify is true. */
    public void toggle(boolean notify) {
        if (notify) {
            setBodyExpanded(!expanded);
        } else {
            applyExpanded(!expanded);
        }
    }

    public void expandBodySilently(boolean animate) {
        applyExpanded(true);
    }

    public void collapseBodySilently(boolean animate) {
        applyExpanded(false);
    }

    private void applyExpanded(boolean expand) {
        expanded = expand;
        enableRequestLayout();
        if (bodyView != null && !isBottomHidden()) {
            bodyView.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
        if (arrowButton != null) {
            arrowButton.setRotation(expand ? 180 : 0);
        }
        disableRequestLayout();
    }

    /**
     * Grows the widget area under the top part from startHeight to height, so a recommendation
     * bound into it comes into view.
     */
    public void expandTo(int height, int startHeight) {
        final View target = widgetContainer != null ? widgetContainer : bodyContainer;
        target.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, height);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                enableRequestLayout();
                target.setLayoutParams(params);
            }
        });
        animator.start();
    }

    public void expandTo(int height) {
        expandTo(height, 0);
    }

    /**
     * Scrolls the list holding this row so the whole row shows. The row expanded before, named by
     * previousKey, closes at the same time, so with one the scroll waits for the next layout.
     */
    public void scrollIntoViewForKey(Object previousKey) {
        final AbsListView list = getListContext() != null ? getListContext().getListView() : null;
        if (list == null) {
            return;
        }
        Runnable scroll = new Runnable() {
            @Override
            public void run() {
                if (rootView.getParent() != list) {
                    return;
                }
                int overflow = rootView.getBottom() - (list.getHeight() - list.getPaddingBottom());
                if (overflow > 0) {
                    list.smoothScrollBy(overflow, ANIMATION_DURATION);
                }
            }
        };
        if (previousKey != null) {
            list.post(scroll);
        } else {
            scroll.run();
        }
    }
}
