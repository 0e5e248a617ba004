/*
 * Builds and binds one banner row in a list: a picture-and-title header, an embedded BannerAppItem
 * bound to the entry's AppInfo, and an optional frame below for an attached AppRecommendView.
 * initViews stacks these parts in a vertical root whose requestLayout is gated by beginUpdate and
 * endUpdate. bindItem, bindView, unbindView, refreshGif and refreshActionState run the base class
 * first and then pass the call on to the inner item. When the inner item reports a state change,
 * loadDetails may post a task that marks the entry for recommendations and refreshes the adapter,
 * but only after setActionVisible(true).
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

public class BannerItemView extends BannerSingleView implements BannerAppItem.StateListener{
    @Override
    public void bind(Object item) {
       // Callers must pass a BannerEntry; any other type throws ClassCastException here.
       bindItem((BannerEntry) item);
    }

    /**
     * Set only through setActionVisible; loadDetails and attachView do nothing while it is false.
     */
    private boolean expanded = false;
    /**
     * Created in createInnerList, so every delegating method checks it for null until that has
     * run.
     */
    private BannerAppItem innerList;
    /**
     * Set only by createContainer; it stays null in a subclass that overrides createContainer
     * without calling it, and hasContainerChildren then reports false.
     */
    private FrameLayout container;
    /**
     * Holds the last view accepted by attachView so that refreshGif can reach it.
     */
    private AppRecommendView attachedView;
    protected LinearLayout headerLayout;
    /**
     * Root of the inner item, kept so that getFooterHeight can read its height.
     */
    protected View contentView;

    public BannerItemView(MarketBaseActivity activity, AbsListView listView, BannerEntry item, boolean login, boolean wifi, ListAdapterBase adapter) {
        // Rows built this way wrap their content in both directions.
        this(activity, listView, item, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT), login, wifi, adapter);
    }

    public BannerItemView(MarketBaseActivity activity, AbsListView listView, BannerEntry item, ViewGroup.LayoutParams layoutParams, boolean login, boolean wifi, ListAdapterBase adapter) {
        super(activity, listView, item, layoutParams, login, wifi, adapter);
        // A null item leaves the row unbound until bind or bindItem is called later.
        if (item != null)
            bindItem(item);
    }
    
    private View getHeaderView() {
        return headerLayout;
    }
    
    /**
     * Installs the click handler on headerLayout; before initViews has run the header is null and
     * nothing is installed. The listener captures item, so it must be installed again whenever the
     * row is rebound to another entry.
     */
    public void bindHeaderClick(final BannerEntry item) {
        View header = getHeaderView();
        if (header != null) {
            header.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A null item or a click that ClickThrottle.isFastClick(500) flags does
                    // nothing. Otherwise the path id is appended and the click recorded before the
                    // launch, and the clicked target is stored on the entry; the launch mode is 27
                    // for detail launches and 1 otherwise.
                    if (item != null && !ClickThrottle.isFastClick(500)) {
                        OpPathLabels.appendId(getDefaultId(0));
                        AdAnalyticsManager.getInstance().recordClicked(item);
                        item.setClickedTarget((LaunchTarget) item.getTarget());
                        LaunchManager.getInstance().launch(item.getTarget(), getPosition(), getActivity(), item.isDetailLaunch() ? 27 : 1, item.getLaunchExtra());
                    }
                }
            });
        }
    }

    @Override
    public void refreshActionState() {
        if(innerList != null) {
            innerList.refreshState();
        }
    }
    
    @Override
    public void bindItem(BannerInfo data) {
        super.bindItem(data);
        // The inner item is rebound with both the entry and its AppInfo, after the base class has
        // taken the new data.
        if (innerList != null)
            innerList.bindApp(data, data.getAppInfo());
    }
    
    @Override
    public void refreshGif() {
        super.refreshGif();
        if (innerList != null)
            innerList.refreshGif();
        if (attachedView != null)
            attachedView.refreshGif();
    }
    
    @Override
    public void bindView() {
        super.bindView();
        if (innerList != null)
            innerList.bindView();
    }
    
    public void setActionVisible(boolean show) {
        // Only records the flag; it shows or hides nothing by itself.
        expanded = show;
    }
    
    public boolean isExpanded() {
        return expanded;
    }
    
    @Override
    public void unbindView() {
        super.unbindView();
        if (innerList != null)
            innerList.unbindView();
    }

    /**
     * Empty override: the inherited style, state and tag updates do not run for this row.
     */
    @Override
    protected void updateStyle() {
        
    }

    @Override
    public void updateState() {
        
    }

    @Override
    public void setTag(CharSequence msg, int lineCount) {
        
    }

    @Override
    public void beginUpdate() {
        // Opens an update: after the root's first layout, requestLayout calls are dropped until
        // endUpdate clears the flag.
        initialized = true;
    }

    @Override
    public void endUpdate() {
        initialized = false;
    }
    
    
    @Override
    public void initViews(MarketBaseActivity activity) {
        rootLayout = new LinearLayout(activity) {
            private boolean laidOut = false;

            // layout requests are skipped while an update is running after the first layout pass
            @Override
            public void requestLayout() {
                if (!laidOut || !initialized) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                
                super.onLayout(changed, left, top, right, bottom);
                // Set after super.onLayout, so layout requests raised while the first pass runs
                // still reach the parent.
                laidOut = true;
            }};
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Children are added top to bottom: header, inner item, then the container if
        // createContainer returns one; BannerTitleView returns null and gets no container.
        headerLayout = createHeaderLayout();
        headerLayout.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_banner_color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(headerLayout, params);
        
        // createInnerList also sets innerList, so the delegating calls start working from here.
        contentView = createInnerList();
        LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(contentView, listParam);
        
        View containerView = createContainer();
        if (containerView != null) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            rootLayout.addView(containerView, param);
        }
    }
    
    public boolean hasContainerChildren() {
        // False when there is no container or it is still empty; loadDetails uses this so it posts
        // nothing once a view is attached.
        return container != null && container.getChildCount() > 0;
    }
    public AppRecommendView getAttachedView() {
        return attachedView;
    }
    protected View createContainer(){
        container = new FrameLayout(getActivity());
        return container;
    }
    
    public void attachView(AppRecommendView view) {
        // Accepts the view only while expanded; it is registered, remembered and added to
        // container, which must already have been created by createContainer. Each accepted call
        // adds another child instead of replacing the previous one.
        if (view != null && isExpanded()) {
            attachedView = view;
            view.registerListeners();
            container.addView(view.getRootView(), new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
    
    public void loadDetails(final BannerEntry data) {
        if (data != null) {
            final AppInfo info = data.getAppInfo();
            if (info != null) {
                // All four must hold: the row is expanded, hasRecommendApps returns non-null,
                // nothing is attached yet and the network is not disabled; otherwise nothing is
                // posted.
                if (isExpanded() && info.hasRecommendApps() != null && !hasContainerChildren() && !MarketApplication.isNetworkDisabled()) {
                    // The update runs later through the activity, not inside the state callback
                    // that triggered it.
                    getActivity().postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            // The entry gets view type 34 and a DownloadRecommInfo keyed by the
                            // app's id and package name, which the adapter sees when it rebinds.
                            data.setViewType(34);
                            DownloadRecommInfo targetInfo = new DownloadRecommInfo();
                            targetInfo.setRecommId(info.getAppId());
                            targetInfo.setPackageName(info.getPackageName());
                            info.setRecommInfo(targetInfo);
                            ListAdapterBase adapter = getAdapter();
                            // Only these two adapter types get the changed entry written back at
                            // this row's position; any non-null adapter is still told that its
                            // data changed.
                            if (adapter instanceof HeaderAppListAdapter) {
                                ((HeaderAppListAdapter) adapter).updateItemState(getPosition(), data);
                            } else if (adapter instanceof FeaturedGiftAdapter) {
                                ((FeaturedGiftAdapter) adapter).updateItem(getPosition(), data);
                            }
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }});
                }
            }
        }
    }
    
    /** The list adapter this banner was built with. */
    protected ListAdapterBase getAdapter() {
        // Throws ClassCastException if the list context is not a ListAdapterBase.
        return (ListAdapterBase) getListContext();
    }

    public boolean canShowBanner() {
        return checkAdapterEnabled();
    }
    
    /**
     * Images must be enabled in settings, and when an adapter is present it must also allow image
     * loading. Example: setting on and canLoadImages false gives false; setting on and no adapter
     * gives true.
     */
    public boolean checkAdapterEnabled() {
        if (getAdapter() != null) {
            return isFeatureEnabled() && getAdapter().canLoadImages();
        } else
            return isFeatureEnabled();
    }
    
    public boolean isFeatureEnabled() {
        return SettingsManager.getInstance(getActivity()).isImageEnabled();
    }
    
    public View getContentView() {
        return contentView;
    }
    
    /**
     * Builds a horizontal header with a picture stack on the left and a title area on the right,
     * both as tall as the picture width times 0.5588235; for example, a width of 100 px gives a
     * height of 55. It assigns the inherited imageFrame, gifImage and titleView, and pads the top
     * and sides only.
     */
    protected LinearLayout createHeaderLayout() {
        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = getActivity().getDimensionInt(R.dimen.banner_single_padding);
        headerLayout.setPadding(padding, padding, padding, 0);
        
        RelativeLayout layout = new RelativeLayout(getActivity());
         // The frame, the GIF view and the ad mark are added in that order, so later ones draw on
         // top.
         imageFrame = new ImageFrame(getActivity());
        layout.addView(imageFrame);
        
         gifImage = new GifImageView(getActivity());
        layout.addView(gifImage);
        View adsView = new View(getActivity());
        adsView.setBackgroundResource(R.drawable.ads_background);
        layout.addView(adsView);
        LinearLayout.LayoutParams layout3Params = new LinearLayout.LayoutParams
                (getActivity().getDimensionInt(R.dimen.banner_single_style_item_image_width), (int)(getActivity().getDimensionInt(R.dimen.banner_single_style_item_image_width)*0.5588235F));
        headerLayout.addView(layout, layout3Params);
        
        RelativeLayout r1 = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams r1Param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(getActivity().getDimensionInt(R.dimen.banner_single_style_item_image_width)*0.5588235F));
        // The left margin keeps the title area apart from the picture.
        r1Param.leftMargin = getActivity().getDimensionPixelSize(R.dimen.banner_single_opt_padding);
        headerLayout.addView(r1, r1Param);
        
        titleView = new TextView(getActivity());
        titleView.setId(R.id.banner_single_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionInt(R.dimen.list_item_title_text_size));
        titleView.setTextColor(getActivity().getResColor(R.color.general_rule_c_5));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title may wrap to three lines, and longer text ends in an ellipsis.
        titleView.setLines(3);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        r1.addView(titleView, titleParams);
        return headerLayout;
    }
    
    protected View createInnerList() {
        // getData() must already hold a non-null BannerEntry that is also a LaunchItemInfo, or
        // these casts and getAppInfo throw. Action ids asked for by the inner item come from this
        // row's getDefaultId.
        innerList = new BannerAppItem(activity, 
                (LaunchItemInfo)getData(), getAdapter(), ((BannerEntry)getData()).getAppInfo()) {

            @Override
            public long getActionId(int action) {
                return getDefaultId(action);
            }
        };
        // The inner item reports state changes to onStateChanged, which runs loadDetails.
        innerList.setCallback(this);
        return innerList.getRootView();
    }
    
    @Override
    protected int getFooterHeight() {
        // Returns the content view's current height, which is 0 before its first layout.
        return getContentView().getHeight();
    }

    @Override
    public void onStateChanged() {
        // Each state change of the inner item re-checks whether recommendations should be loaded
        // for the current entry.
        loadDetails((BannerEntry) getData());
    }

    @Override
    public View createActionButton() {
        // Builds the action area: a text label and a progress bar of the same size, stacked at the
        // right and centred vertically, with the progress bar hidden at first. Both copy the
        // container's pressed state, and the container sends its clicks to this row.
        RelativeLayout opLayout = new RelativeLayout(getContext()) {
            // ignore pressed state passed on from a pressed parent
            @Override
            public void setPressed(boolean pressed) {
                // Unpressing always goes through; pressing is applied only when the parent is not
                // a View or is not pressed itself.
                if (!pressed || !(getParent() instanceof View) || !(((View) getParent()).isPressed()))
                    super.setPressed(pressed);
            }};
        actionLabel = new TextView(getContext());
        actionLabel.setGravity(Gravity.CENTER);
        actionLabel.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionInt(R.dimen.list_item_info_text_size));
        actionLabel.setDuplicateParentStateEnabled(true);
        actionLabel.setTextColor(getActivity().getColorStateListRes(R.color.featured_btn_txt_new));
        RelativeLayout.LayoutParams opParams = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelSize(R.dimen.list_op_txt_width),
                getActivity().getDimensionPixelSize(R.dimen.list_progress_height));
        opParams.addRule(RelativeLayout.CENTER_VERTICAL);
        opParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        opLayout.addView(actionLabel, opParams);

        progressBar = new MarketProgressBar(getActivity());
        progressBar.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        resetProgressBar();
        progressBar.setProgressTextSize(getActivity().getDimensionPixelSize(R.dimen.half_row_list_progress_text_size));
        progressBar.setProgressTextColor(getActivity().getResColor(R.color.featured_btn_txt_new));
        progressBar.setDuplicateParentStateEnabled(true);
        setProgressVisible(false);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelSize(R.dimen.list_op_txt_width),
                getActivity().getDimensionPixelSize(R.dimen.list_progress_height));
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        opLayout.addView(progressBar, progressParams);

        opLayout.setOnClickListener(this);
        return opLayout;
    }
}
