/*
 * Builds an abstract list row whose whole view tree is created once, from the constructor. The
 * tree is a root RelativeLayout holding a top container (an optional rank icon, then a body with a
 * stacked icon, op button, arrow, content and bottom-content views), an optional bottom panel and
 * an optional hidden extra panel. Subclasses supply keys, URL and views through abstract and
 * overridable hooks, which run before a subclass's own field initializers. bindView and the
 * ImageLoader3.ImageTarget callbacks share the cached flags that decide whether an icon fades in.
 * Expand, collapse and showExtra switch panel visibility and notify an ItemStateListener, and the
 * scroll helpers move an OverlayListView so a grown row stays visible.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

/**
 * 带图标的列表项
 */
public abstract class IconCardItem<Data> extends BaseCardItem<Data> implements ItemView, ImageLoader3.ImageTarget {

    /**
     * Set by getDefaultDrawable when the icon key was already in DrawableCache; setDrawable then
     * shows the icon without a fade and clears it, and bindView resets it.
     */
    private boolean hasIconCached;
    /**
     * True when bindView found a cached Movie for the image URL; it stops setDrawable from calling
     * loadData for that URL and is then cleared.
     */
    private boolean hasBigIconCached;
    /**
     * Set by getDefaultDrawable when the placeholder was served from DrawableCache; reset by
     * bindView and cleared in setDrawable.
     */
    private boolean hasPlaceholderCached;

    protected ImageLoader3 imageLoader;

    private RelativeLayout topContainer;

    private View rankIconView;

    private RelativeLayout bodyLayout;

    private RelativeLayout iconContainer;

    private IconView iconView;

    private GifImageView gifIconView;

    private ScalingBitmapView coverView;

    private View contentView;

    private View opView;
    /***
     * 列表图标卡片底部视图
     */
    private View bottomView;
    /***
     * 列表图标子视图
     */
    private FrameLayout extraContainer;
    private RelativeLayout rootLayout;
    private View bottomContentView;
    private RotateButton arrowButton;
    /**
     * Only the value held during initViews reaches gifIconView.autoPlay; the later assignments in
     * bindView and setDrawable change just this field.
     */
    private boolean showIconOnLoad = true;
    /**
     * Keys stored by the last bindView; the next bindView and unbindView pass them back to
     * requestImage before they are replaced.
     */
    private Object iconKey;
    private Object placeholderKey;

    /**
     * Read by setBodyExpanded to pick the direction; expandBody sets it and collapseBody clears
     * it.
     */
    private boolean bodyExpanded = false;
    /**
     * Gates expandBody only; collapseBody does not check it.
     */
    private boolean bodyToggleable = true;
    private boolean extraEnabled = true;
    /**
     * onExpanded is fired both by expandBody (when asked to notify) and by showExtra; onCollapsed
     * only by collapseBody.
     */
    public interface ItemStateListener {
        void onExpanded(IconCardItem<?> item);

        void onCollapsed(IconCardItem<?> item);
    }

    private ItemStateListener stateListener = null;
    private boolean extraShown = false;

    public IconCardItem(MarketBaseActivity activity, ListContext listContext, Data data) {
        super(activity, data, listContext);
        imageLoader = ImageLoader3.getInstance(activity);
        initViews();
        if (getListContext() != null) {
            getListContext().setFlagEnabled(true);
        }
    }

    public IconCardItem(MarketBaseActivity activity, ListContext listContext, Data data, boolean isPlaceholder) {
        super(activity, data, listContext);
        // Assigned before initViews because initViews copies it into gifIconView.autoPlay.
        showIconOnLoad = isPlaceholder;
        imageLoader = ImageLoader3.getInstance(activity);
        initViews();
        if (getListContext() != null) {
            getListContext().setFlagEnabled(true);
        }
    }

    public IconCardItem(MarketBaseActivity activity, ListContext listContext, Data data, boolean isPlaceholder, boolean isExpanded) {
        super(activity, data, listContext, isExpanded);
        showIconOnLoad = isPlaceholder;
        imageLoader = ImageLoader3.getInstance(activity);
        initViews();
        if (getListContext() != null) {
            getListContext().setFlagEnabled(true);
        }
    }

    public RelativeLayout getTopContainer() {
        return topContainer;
    }

    public RelativeLayout getBodyContainer() {
        return bodyLayout;
    }

    public void setBodyBackground(Drawable drawable) {
        bodyLayout.setBackgroundDrawable(drawable);

    }

    public RelativeLayout getIconContainer() {
        return iconContainer;
    }

    public View getExtraContainer() {
        return extraContainer;
    }

    public View getContentView() {
        return contentView;
    }

    protected View getOpView() {
        return opView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getCoverView() {
        return coverView;
    }

    protected int getOpPaddingRight() {
        return 0;
    }

    protected int getOpPaddingTop() {
        return 0;
    }

    protected int getOpPaddingLeft() {
        return 0;
    }

    /**
     * When a bottom view exists, initViews clears this background and puts getBottomBackground on
     * the root instead, so one background spans top and bottom.
     */
    public Drawable getTopBackground() {
        return DrawableUtils.copyDrawable(getActivity().loadDrawable(R.drawable.bg_list_item));
    }

    public Drawable getBottomBackground(){
        return DrawableUtils.copyDrawable(getActivity().loadDrawable(R.drawable.bg_list_item));
    }
    
    public void setStateListener(ItemStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected boolean isCompact() {
        // Reports true as soon as either the icon drawable is in DrawableCache or ImageUtils says
        // the image URL is cached.
        return DrawableCache.getDrawable(getIconKey()) != null || ImageUtils.isInCache(getImageUrl());
    }

    /**
     * Hook for the cover view; d lets overrides vary by data, and the default only forwards the
     * drawable and fade flag.
     */
    public void applyIcon(ScalingBitmapView iconView, Drawable drawable, boolean flag, Data d) {
        if (iconView != null) {
            iconView.setDrawable(drawable, flag);
        }
    }

    /**
     * Compared with != (reference identity), so an equal but distinct key object counts as a new
     * key and fades again.
     */
    private Object lastFadeKey;

    /**
     * A fade request for the same key as the last fade returns without binding anything; e.g. icon
     * key A fades once, then a second faded setDrawable for A is dropped. Non-fade calls always
     * bind and leave lastFadeKey unchanged.
     */
    public void setIconDrawable(Drawable icon, boolean flag) {
        if (iconView != null) {
            if (flag) {
                flag = lastFadeKey != getIconKey();
                if (!flag) {
                    Logger.info("ignore repeat fadein. Key:" + getIconKey());
                    return;
                }
                lastFadeKey = getIconKey();
            }
            bindIcon(iconView, gifIconView, icon, flag, getImageUrl(), getListContext(), isImageEnabled());
        }
    }

    /**
     * Order matters: every view gets its id before later layout params refer to it through
     * RIGHT_OF, LEFT_OF or BELOW, and the arrow is added before the content so buildContentParams
     * can anchor to it.
     */
    private void initViews() {

        // After its first layout, this root drops requestLayout calls while requestLayoutBlocked
        // is true (set by enableRequestLayout, cleared by disableRequestLayout).
        rootLayout = new RelativeLayout(getActivity()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut || !requestLayoutBlocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        rootLayout.setBackgroundColor(getActivity().getColor(android.R.color.transparent));
        rootLayout.setPadding(getRootPaddingLeft(), 0, getRootPaddingRight(), 0);

        // panel container
        topContainer = new RelativeLayout(getActivity());
        topContainer.setBackgroundDrawable(getTopBackground());
        topContainer.setId(R.id.grp_container_top);
        // An item height of 0 means wrap content; any other value is a fixed pixel height shared
        // by the top container and the body.
        int topHeight;
        if (getItemHeight() == 0) {
            topHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            topHeight = getItemHeight();
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, topHeight);

        rootLayout.addView(topContainer, lp);

        // body container
        bodyLayout = (RelativeLayout) inflateLayout(R.layout.icon_item);
        bodyLayout.setId(R.id.grp_body);
        // With a rank icon, it sits at the left of the top container and the body is laid out
        // right of it; without one, the body gets left and right padding instead.
        rankIconView = getRankIconView();
        if (rankIconView != null) {
            rankIconView.setId(R.id.list_rank_icon);
            RelativeLayout.LayoutParams rankParams;
            rankParams = new RelativeLayout.LayoutParams(getRankIconWidth(), getItemHeight());
            rankParams.addRule(RelativeLayout.CENTER_VERTICAL);
            topContainer.addView(rankIconView, rankParams);
        }

        RelativeLayout.LayoutParams bodyLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, topHeight);
        if (rankIconView == null) {
            bodyLayout.setPadding(getBodyPaddingLeft(), 0, getBodyPaddingRight(), 0);
        } else {
            bodyLP.addRule(RelativeLayout.RIGHT_OF, rankIconView.getId());
        }

        topContainer.addView(bodyLayout, bodyLP);

        // icon container
        int cardIconSize = getIconSize();
        lp = new RelativeLayout.LayoutParams(cardIconSize, cardIconSize);
        lp.rightMargin = getIconRightMargin();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // The icon's left margin applies only when there is no rank icon, since the rank icon
        // already occupies the left edge.
        if (rankIconView == null) {
            lp.leftMargin = getIconLeftMargin();
        }

        iconContainer = new RelativeLayout(getActivity());
        iconContainer.setId(R.id.item_icon_container);
        bodyLayout.addView(iconContainer, lp);

        // After its first layout this view drops every later requestLayout for good, with no flag
        // to lift it; the gif and cover views below behave the same way.
        iconView = new IconView(getContext()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        iconView.setId(R.id.list_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);

        RelativeLayout.LayoutParams iconViewLP = new RelativeLayout.LayoutParams(cardIconSize, cardIconSize);
        iconViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconViewLP.rightMargin = getIconInnerRightMargin();
        iconViewLP.bottomMargin = getIconInnerBottomMargin();

        iconContainer.addView(iconView, iconViewLP);
        gifIconView = new GifImageView(getContext()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        gifIconView.setId(R.id.list_gif_icon);

        // The gif view's auto-play follows the constructor's placeholder argument (true for the
        // three-argument constructor).
        gifIconView.autoPlay = showIconOnLoad;
        gifIconView.setImageSize(cardIconSize, cardIconSize);

        RelativeLayout.LayoutParams gifLP = new RelativeLayout.LayoutParams(cardIconSize, cardIconSize);
        gifLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        iconContainer.addView(gifIconView, gifLP);

        // The background view reuses gifLP, so it has the gif's size and alignment; children added
        // later draw above earlier ones, which puts the cover on top.
        iconContainer.addView(createBackgroundView(), gifLP);

        coverView = new ScalingBitmapView(getActivity()) {

            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };

        RelativeLayout.LayoutParams cvParams = new RelativeLayout.LayoutParams(cardIconSize, cardIconSize);
        cvParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Goes through the overridable addToIconContainer hook rather than adding the view
        // directly.
        addToIconContainer(coverView, cvParams);

        // op button
        opView = createOpView();
        if (opView != null) {
            opView.setId(R.id.grp_op);

            // The op view is right-aligned, its default height matches the body, and its bottom
            // padding is always 0.
            cvParams = new RelativeLayout.LayoutParams(getOpWidth(), getOpHeight());
            cvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cvParams.rightMargin = getRightMargin();
            opView.setPadding(getOpPaddingLeft(), getOpPaddingTop(), getOpPaddingRight(), 0);
            if (isOpCentered()) {
                cvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            bodyLayout.addView(opView, cvParams);
        }
        // The arrow sits just left of the op view, or at the right edge when there is no op view.
        arrowButton = createArrowButton();
        if (arrowButton != null) {
            arrowButton.setId(R.id.grp_arrow);
            cvParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (opView != null) {
                cvParams.addRule(RelativeLayout.LEFT_OF, opView.getId());
            } else {
                cvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            cvParams.rightMargin = getArrowMargin();
            bodyLayout.addView(arrowButton, cvParams);
        }

        // content panel
        contentView = createContentView();
        if (contentView != null) {
            contentView.setId(R.id.grp_content);
            // The default buildContentParams reads neither argument; it builds its own params from
            // the content view and the sibling ids.
            RelativeLayout.LayoutParams contentLayoutParams = buildContentParams(null, cvParams);
            bodyLayout.addView(contentView, contentLayoutParams);
        }

        bottomContentView = getBottomContentView();

        if (bottomContentView != null) {
            bottomContentView.setId(R.id.grp_content_bottom);

            RelativeLayout.LayoutParams bcParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bcParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bottom content is placed right of the icon only when contentView holds a
            // center_container. With isContentLeftAligned it also goes below that container and
            // left of the op view.
            View cv = contentView.findViewById(R.id.center_container);
            if (iconContainer != null && cv != null) {
                bcParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
                if (isContentLeftAligned()) {
                    bcParams.addRule(RelativeLayout.BELOW, cv.getId());
                    bcParams.addRule(RelativeLayout.LEFT_OF, opView.getId());
                }
            }
            bcParams.bottomMargin = getContentBottomMargin();
            bcParams.leftMargin = getContentLeftMargin();
            bcParams.rightMargin = getRightMargin();

            bodyLayout.addView(bottomContentView, bcParams);
        }

        // bottom panel
        bottomView = createBottomView();
        if (bottomView != null) {
            bottomView.setId(R.id.grp_bottom);
            bottomView.setPadding(getBottomPaddingLeft(), 0, getBottomPaddingRight(), 0);
            RelativeLayout.LayoutParams bottomBP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // topContainer is always set by this point, so the bottom panel sits below it and the
            // top background moves to the root.
            if (topContainer != null) {
                bottomBP.addRule(RelativeLayout.BELOW, topContainer.getId());
                topContainer.setBackgroundDrawable(null);
            }
             if (rankIconView == null) {
                 bottomBP.leftMargin = getBottomMarginLeft();
                 bottomBP.rightMargin=getBottomMarginRight();
             }
            // isBottomHidden defaults to true, so the bottom panel starts GONE until expandBody
            // shows it.
            bottomView.setVisibility(isBottomHidden()?View.GONE:View.VISIBLE);
            rootLayout.addView(bottomView, bottomBP);
            rootLayout.setBackgroundDrawable(getBottomBackground());
        }

        View extraView = getExtraView();
        //初始化Extra视图
        if (extraView != null) {
            extraContainer = new FrameLayout(getContext());
            RelativeLayout.LayoutParams extraContainerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A second BELOW rule replaces the first in RelativeLayout params, so the extra panel
            // sits below the bottom view when one exists, otherwise below the top container.
            if (topContainer != null) {
                extraContainerParams.addRule(RelativeLayout.BELOW, topContainer.getId());
            }
            if (bottomView != null) {
                extraContainerParams.addRule(RelativeLayout.BELOW, bottomView.getId());
            }
            // Starts GONE; showExtra is what reveals it.
            extraContainer.setVisibility(View.GONE);
            rootLayout.addView(extraContainer, extraContainerParams);

            ViewGroup.LayoutParams extraLP = extraView.getLayoutParams();
            FrameLayout.LayoutParams extraViewParams;
            // Only the extra view's width and height are carried over; its margins or other layout
            // fields are not.
            if (extraLP != null) {
                extraViewParams = new FrameLayout.LayoutParams(extraLP.width, extraLP.height);

            } else {
                extraViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            extraContainer.addView(extraView, extraViewParams);
        }
    }

    protected boolean isOpCentered() {
        return false;
    }

    protected boolean isContentLeftAligned() {
        return false;
    }

    /**
     * 5 dp converted to pixels through the activity.
     */
    protected int getArrowMargin() {
        return getActivity().dipToPx(5.0F);
    }

    protected int getBottomPaddingLeft() {
        return 0;
    }

    protected int getBottomPaddingRight() {
        return 0;
    }

    protected int getBottomMarginLeft() {
        return getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }

    protected int getBottomMarginRight() {
        return getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }

    protected int getRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.list_icon_padding_left);
    }

   /**
    * Default true keeps the bottom panel collapsed at build time.
    */
   protected boolean isBottomHidden(){
       return true;
   }

    /**
     * 获取item左侧图标
     */
    public View getRankIconView() {
        return null;
    }

    /**
     * The content fills the space right of the icon and left of the arrow, or left of the op view
     * when there is no arrow. Its width and height come from the content view's own params, or
     * fill-width and wrap-height when it has none.
     */
    protected RelativeLayout.LayoutParams buildContentParams(ViewGroup.LayoutParams contentParams, RelativeLayout.LayoutParams opParams) {
        ViewGroup.LayoutParams contentLP = contentView.getLayoutParams();
        RelativeLayout.LayoutParams contentViewParams;
        if (contentLP != null) {
            contentViewParams = new RelativeLayout.LayoutParams(contentLP.width, contentLP.height);
        } else {
            contentViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        if (iconContainer != null) {
            contentViewParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        }
        if (arrowButton != null) {
            contentViewParams.addRule(RelativeLayout.LEFT_OF, arrowButton.getId());
        } else if (opView != null) {
            contentViewParams.addRule(RelativeLayout.LEFT_OF, opView.getId());
        }
        contentViewParams.topMargin = getContentTopMargin();
        contentViewParams.leftMargin = getContentLeftMargin();
        contentViewParams.rightMargin = getContentRightMargin();
        return contentViewParams;
    }

    protected int getContentTopMargin() {
        return getResources().getDimensionPixelSize(R.dimen.list_icon_padding_top);
    }

    protected int getContentRightMargin() {
        return getResources().getDimensionPixelSize(R.dimen.list_item_inner_margin);
    }

    protected int getContentLeftMargin() {
        return 0;
    }
    
    protected int getContentBottomMargin() {
        return getResources().getDimensionPixelSize(R.dimen.list_item_content_bottom_magin_bottom);
    }

    /**
     * Read only by the root layout's requestLayout override.
     */
    private boolean requestLayoutBlocked = false;

    /**
     * Sets the flag that makes the root ignore requestLayout once it has been laid out.
     */
    public void enableRequestLayout() {
        requestLayoutBlocked = true;
    }

    /**
     * Clears the flag so the root passes requestLayout through again.
     */
    public void disableRequestLayout() {
        requestLayoutBlocked = false;
    }

    public void setOpEnabled(boolean enabled) {
        View opView = getOpView();
        if (opView != null) {
            opView.setEnabled(enabled);
        }
    }

    /**
     * Toggles the body and notifies the listener, then rotates the arrow again from the new state.
     * If bodyToggleable is false, expandBody does nothing and bodyExpanded stays false.
     */
    public void setBodyExpanded(boolean animate) {
        if (bodyExpanded) {
            collapseBody(animate, true);
        } else {
            expandBody(animate, true);
        }
        if (arrowButton != null) {
            arrowButton.clearAnimation();
            arrowButton.rotateArrow(!bodyExpanded, animate);
        }
    }
    /**
     * The listener runs before bodyExpanded becomes true; when bodyToggleable is false, nothing at
     * all changes.
     */
    public void expandBody(boolean animate,boolean notifyListener){
        if (bodyToggleable) {
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            if (arrowButton != null) {
                arrowButton.clearAnimation();
                arrowButton.rotateArrow(false, animate);
            }
            if (stateListener != null&&notifyListener) {
                stateListener.onExpanded(this);
            }
            bodyExpanded = true;
        }
    }

    public void expandBodySilently(boolean animate){
       expandBody(animate,false);
    }
    public void collapseBodySilently(boolean animate){
        collapseBody(animate,false);
    }
    
    /**
     * Not gated by bodyToggleable; the flag is cleared before the views change and the listener
     * runs.
     */
    public void collapseBody(boolean animate,boolean notify){
        bodyExpanded = false;
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (arrowButton != null) {
            arrowButton.clearAnimation();
            arrowButton.rotateArrow(true, animate);
        }
        if (stateListener != null&&notify) {
            stateListener.onCollapsed(this);
        }
    }
    /**
     * Reports through onExpanded, the same callback that body expansion uses.
     */
    public void showExtra(boolean animate) {
        if(extraEnabled){
            if (extraContainer != null) {
                extraContainer.setVisibility(View.VISIBLE);
            }
            if (stateListener != null) {
                stateListener.onExpanded(this);
            }
            extraShown = true;
        }
    }

    /**
     * No-op hook for subclasses.
     */
    public void onScrollEvent(int position, boolean directionUp) {

    }

    /**
     * Returns with requestLayoutBlocked left false.
     */
    public void onItemPositionChanged(int position, boolean positionChanged) {
        enableRequestLayout();

        disableRequestLayout();
    }

    /***
     * 必要时滚动列表，使列表项连同底部视图完整可见
     */
    public void scrollIntoViewForKey(Object key) {
        AbsListView listView = getListContext().getListView();
        View v = getRootView();
        if (listView instanceof OverlayListView && bottomView != null) {
            measureView(bottomView);
            OverlayListView aListView = (OverlayListView) listView;
            int contentBottom = aListView.getHeight() - aListView.getBottomOverlayHeight();

            int totalHeight = v.getHeight() + bottomView.getMeasuredHeight();
            // getPosition is offset by the header count because setSelectionFromTop counts header
            // rows.
            int p = getPosition();
            if (v.getTop() + totalHeight > contentBottom) {
                aListView.setSelectionFromTop(p + aListView.getHeaderViewsCount(), contentBottom - totalHeight);
            }
        }
    }
   /***
    * 必要时滚动列表，使列表项连同给定高度完整可见
    */
    public void scrollByHeight(int bottomPaddingHeight) {
        AbsListView listView = getListContext().getListView();
        View v = getRootView();
        if (listView instanceof OverlayListView && bottomView != null) {
            measureView(bottomView);
            OverlayListView aListView = (OverlayListView) listView;
            int contentBottom = aListView.getHeight() - aListView.getBottomOverlayHeight();

            int totalHeight = v.getHeight() + bottomPaddingHeight;
            int p = getPosition();
            if (v.getTop() + totalHeight > contentBottom) {
                aListView.setSelectionFromTop(p + aListView.getHeaderViewsCount(), contentBottom - totalHeight);
            }
        }
    }
    
    /**
     * 1.提前测量extra视图，2.并且如果有必要滑动视图 以展示extra视图的全部内容
     * @param extraHeight extra视图的高度
     */
    public void scrollAndMeasure(int subHeight,int extraHeight) {
        AbsListView listView = getListContext().getListView();
        View v = getRootView();
        if (listView instanceof OverlayListView) {
            // The measured size is not read here; extraHeight supplies the height used in the
            // calculation.
            measureView(getExtraContainer());
            OverlayListView aListView = (OverlayListView) listView;
            int contentBottom = aListView.getHeight() - aListView.getBottomOverlayHeight();

            int totalHeight = v.getHeight() + extraHeight;
            int p = getPosition();
            int offsetHeight;
            if (listView instanceof ListView) {
                offsetHeight = ((ListView) listView).getDividerHeight() + subHeight;
            } else {
                offsetHeight = 0;
            }

            int translation = v.getTop() + totalHeight + offsetHeight;

            if (translation > contentBottom) {
                int offset = contentBottom - totalHeight - offsetHeight;
                aListView.setSelectionFromTop(p + aListView.getHeaderViewsCount(), offset);
            }
        }
    }

    /**
     * Measures a detached view: width is exact only for a fixed pixel width (match or wrap gives
     * an unconstrained spec against a zero-sized parent), and height is exact only when positive,
     * otherwise unconstrained.
     */
    public void measureView(View view) {
        if (view != null) {
            ViewGroup.LayoutParams p = view.getLayoutParams();
            if (p == null) {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int wSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

            int hSpec;
            if (p.height > 0) {
                hSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
            } else {
                hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }

            view.measure(wSpec, hSpec);
        }

    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void bindView() {

        imageLoader.requestImage(iconKey, this);
        imageLoader.requestImage(placeholderKey, this);
        if (ImageUtils.hasText(getImageUrl())) {
            imageLoader.requestImage(getImageUrl(), this);
        }

        setIconDrawable(null, false);
        applyIcon(coverView, null, false, getData());
        hasIconCached = false;
        hasPlaceholderCached = false;

        iconKey = getIconKey();
        boolean noGif = DrawableCache.getMovie(getImageUrl()) == null;
        // True when no Movie is cached for the image URL.
        showIconOnLoad = noGif;
        // A cached Movie for a non-empty URL skips the static icon request, leaving the URL's
        // image to fill the icon.
        if (!ImageUtils.hasText(getImageUrl()) || DrawableCache.getMovie(getImageUrl()) == null) {
            imageLoader.displayImage(iconKey, this);
        }
        placeholderKey = getPlaceholderKey();

        imageLoader.displayImage(placeholderKey, this);

        if (ImageUtils.hasText(getImageUrl())) {
            // Only updated when the URL has text; otherwise the value from an earlier bind
            // remains.
            hasBigIconCached = DrawableCache.getMovie(getImageUrl()) != null;
        }
        imageLoader.displayImage(getImageUrl(), this);
    }

    /**
     * The stored keys are kept, so the next bindView passes them to requestImage again.
     */
    @Override
    public void unbindView() {
        imageLoader.requestImage(iconKey, this);

        imageLoader.requestImage(placeholderKey, this);

        if (ImageUtils.hasText(getImageUrl())) {
            imageLoader.requestImage(getImageUrl(), this);
        }

    }

    /**
     * Each of the three known keys answers with shouldShowIcon; any other key returns false. The
     * key must be non-null because equals is called on it.
     */
    @Override
    public boolean needsLoad(Object key) {
        if (key.equals(getIconKey())) {
            return shouldShowIcon();
        } else if (key.equals(getImageUrl())) {
            return shouldShowIcon();
        } else if (key.equals(getPlaceholderKey())) {
            return shouldShowIcon();
        }
        return false;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable bmp = null;
        if (isImageEnabled()) {
            bmp = DrawableCache.getDrawable(key);
            if (bmp != null) {
                if (!hasIconCached && key.equals(getIconKey())) {
                    hasIconCached = true;
                }
            }
            if (bmp != null) {
                if (!hasPlaceholderCached && key.equals(getPlaceholderKey())) {
                    hasPlaceholderCached = true;
                }
            }
        }
        return bmp;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key.equals(getIconKey())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.retainDrawable(drawable);
            if (hasIconCached) {
                setIconDrawable(drawable, false);
                hasIconCached = false;
            } else {

                // A fresh download fades in, subject to setIconDrawable's repeat-key check, and
                // triggers loadData when the row is in a visible list.
                setIconDrawable(drawable, true);
                if (isInVisibleList()) {
                    loadData();
                }
            }
            showIconOnLoad = false;
        } else if (key.equals(getPlaceholderKey())) {

            DrawableCache.putDrawable(key, drawable);
            DrawableCache.retainDrawable(drawable);
            if (hasPlaceholderCached) {
                applyIcon(coverView, drawable, true, getData());
                hasPlaceholderCached = false;
            } else {
                applyIcon(coverView, drawable, true, getData());
            }

        } else if (key.equals(getImageUrl())) {
            // The URL result is used only when a Movie is cached for that URL; it is shown without
            // a fade, and loadData runs only if the Movie was not cached at bind time.
            if (DrawableCache.getMovie(getImageUrl()) != null) {
                setIconDrawable(drawable, false);
                if (!hasBigIconCached && isInVisibleList()) {
                    loadData();
                }
                hasBigIconCached = false;
            }
        }
    }

    public boolean isImageEnabled() {
        return SettingsManager.getInstance(getActivity()).isEnabled();
    }

    public boolean shouldShowIcon() {
        return isIconVisible();
    }

    /**
     * With a list context the page must also be visible; without one, only the image setting
     * counts.
     */
    public boolean isIconVisible() {
        if (getListContext() != null) {
            return isImageEnabled() && getListContext().isPageVisible();
        }
        return isImageEnabled();
    }

    // configurations
    public abstract Object getIconKey();

    public abstract Object getPlaceholderKey();

    /**
     * Checked with ImageUtils.hasText before most uses; an empty result skips the URL-specific
     * steps.
     */
    public abstract String getImageUrl();

    public int getIconLeftMargin() {
        return getActivity().getDimensionPixelOffset(R.dimen.list_icon_padding_left);
    }

    public int getIconRightMargin() {
        return getActivity().getDimensionPixelOffset(R.dimen.list_icon_padding_right);
    }

    /**
     * 距图标右方的边距
     */
    protected int getIconInnerRightMargin() {
        return 0;
    }

    protected int getIconInnerBottomMargin() {
        return 0;
    }

    public abstract View createOpView();

    public abstract View createContentView();

    public View getBottomContentView() {
        return null;
    }

    /**
     * One size shared by the icon container, icon, gif, background and cover views.
     */
    public int getIconSize() {
        return getActivity().getDimensionPixelSize(R.dimen.list_icon_side);
    }

    public int getRankIconWidth() {
        return getActivity().dipToPx(28.0F);
    }

    /**
     * Returning 0 switches the top container and body to wrap content.
     */
    public int getItemHeight() {
        return getActivity().getDimensionPixelSize(R.dimen.list_item_height);
    }

    public int getRootPaddingRight() {
        return 0;
    }

    public int getRootPaddingLeft() {
        return 0;
    }

    public int getBodyPaddingRight() {
        return 0;
    }

    public int getBodyPaddingLeft() {
        return 0;
    }

    public View createBottomView() {
        return null;
    }

    public View getExtraView() {
        return null;
    }

    public int getOpWidth() {
        return getActivity().getDimensionPixelSize(R.dimen.list_item_op_width);
    }

    public int getOpHeight() {
        // MATCH_PARENT makes the op view as tall as the body.
        return RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    public void addToIconContainer(View child, ViewGroup.LayoutParams params) {
        iconContainer.addView(child, params);
    }

    /**
     * Without an arrow, the content view is anchored left of the op view instead.
     */
    public RotateButton createArrowButton() {
        return null;
    }

}
