/*
 * Presents one banner row in a market list: a title row (tag, title, info text, action button)
 * above a full-width banner that shows either a static image or an animated GIF. Construction and
 * bindItem share one sequence: store the BannerInfo, restyle the button with updateStyle, size or
 * collapse the row with layoutItem, then fill the tag, title and state. For app banners (type 1),
 * updateActionState turns the download manager's task state and the installed version into a view
 * state, and applyState turns that state into button text, progress display and colours; onClick
 * maps the same state to a download action. Image loading runs through the
 * ImageLoader3.ImageTarget callbacks, with DrawableCache holding decoded images and GIF movies.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

public class BannerSingleView extends ImageLoadingItem implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget {

    /**
     * Set by getDefaultDrawable when a cached drawable was handed back; the next setDrawable then
     * shows its image without a fade and clears the flag.
     */
    private boolean pendingImage;

    protected LinearLayout rootLayout;
    protected LinearLayout contentLayout;
    protected RelativeLayout titleRow;
    protected RelativeLayout imageContainer;

    /**
     * Scratch layout params, replaced for each child as initViews builds the title row.
     */
    protected RelativeLayout.LayoutParams rowParams;
    protected TextView titleView;
    protected TextView actionLabel;
    protected MarketProgressBar progressBar;
    protected View actionButton;
    protected TextView infoText;
    protected TextView tagView;

    protected ImageFrame imageFrame;
    protected View adOverlay;
    protected GifImageView gifImage;

    /**
     * Only its class matters later: layoutItem checks for LinearLayout.LayoutParams to pick the
     * params type for the root view, and otherwise uses AbsListView.LayoutParams.
     */
    protected ViewGroup.LayoutParams layoutParams;
    /**
     * When true, layoutItem adds one extra pixel to the negative top padding of a collapsed row.
     */
    protected boolean extraSpace = false;

    protected AbsListView listView;


    /**
     * Current view state as set by setStateWithProgress and read by onClick; -1 means no state, so
     * the next setState counts as a change and rewrites the button text.
     */
    protected int state;
    protected boolean initialized = false;

    /**
     * Last state that applyState finished; case 1 reads it to skip the progress animation right
     * after state 8.
     */
    private int lastState = -1;

    /**
     * Set from the list's measured width in the constructor and then replaced by the screen width
     * in layoutItem.
     */
    private int width = 0;

    protected ImageLoader3 imageLoader;

    /**
     * True only while resetState is running, so a forced refresh redraws progress without
     * animation.
     */
    private boolean refreshing;

    private AppManager appManager;

    private AppDownloadManager downloadManager;

    /**
     * Banner URL of the current bind; bindView uses the previous value in its first request call
     * before assigning the new one.
     */
    private Object imageKey;

    /**
     * Requires a BannerInfo; any other type throws ClassCastException on the cast.
     */
    public void bind(Object o) {
        bindItem((BannerInfo) o);
    }

    /**
     * listView must be non-null because its measured width is read at once. The setup order
     * matters: initViews builds the views that updateStyle restyles and layoutItem sizes, and
     * updateState runs last so the setButtonStyle call made by applyState wins over the
     * backgrounds set by updateStyle.
     */
    @SuppressWarnings("deprecation")
	public BannerSingleView(MarketBaseActivity context, AbsListView listView, BannerInfo info,
            ViewGroup.LayoutParams params, boolean hasGradient,
            boolean updateClicked, ListAdapterBase adapter) {
        super(context, info, adapter, hasGradient);
        // The adapter is optional; only a non-null adapter gets its flag enabled.
        if (adapter != null) {
            adapter.setFlagEnabled(true);
        }
        layoutParams = params;
        this.listView = listView;
        this.width = listView.getMeasuredWidth();
        this.extraSpace = updateClicked;

        imageLoader = ImageLoader3.getInstance(context);

        appManager = AppManager.getInstance((Context) context);

        downloadManager = AppDownloadManager.getInstance(context);

        initViews(context);
        updateStyle();
        layoutItem();
        if (info != null) {
			setTag(info.getTagText(), info.getTagColor());
			setTitle(info.getTitle());
			updateState();
		}
    }

    /**
     * Convenience form: wrap-content AbsListView params, no gradient and no extra collapse pixel.
     */
    public BannerSingleView(MarketBaseActivity context, AbsListView listView, BannerInfo info, ListAdapterBase adapter) {
        this(context, listView, info, new AbsListView.LayoutParams(
		                			AbsListView.LayoutParams.WRAP_CONTENT,
                        			AbsListView.LayoutParams.WRAP_CONTENT), false, false, adapter);
    }

    /**
     * Type 2 banners show the generic action placeholder. Type 1 banners with an app get a fresh
     * action state and, when the update summary is non-empty, an info line. Any other type leaves
     * the row unchanged.
     */
    public void updateState() {
        if (getData() != null) {
            BannerInfo info = (BannerInfo) getData();
            if (info.getType() == 2) {
                showPlaceholder();
            } else if (info.getType() == 1){
            	if(info.getAppInfo() != null){
	                // Runs before the summary so the button reflects the current download and
	                // install state, whatever the previous bind left behind.
	                resetState();
	                CharSequence text = AppManager.getUpdateSummaryDetail(getActivity(),
	                		info.getAppInfo().getVersionCode(), info.getAppInfo().getId(), info.getAppInfo().getPackageName(), true);
	                if (!TextUtils.isEmpty(text)) {
	                    setInfoText(text);
	                }
                }
            }
        }
    }

    /**
     * Clearing state to -1 makes every case in applyState treat the new state as changed, so the
     * button text is rewritten even when the state number matches the last bind.
     */
    protected void resetState() {
        state = -1;
        refreshing = true;
        refreshActionState();
        refreshing = false;
    }

    /**
     * The outer LinearLayout built in initViews is the view the list displays.
     */
    @Override
    public View getRootView() {
        return rootLayout;
    }

    public int getState() {
        return state;
    }

    protected AppDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public void beginUpdate() {

    }

    public void endUpdate() {

    }
    /**
     * Null or empty titles leave the previous text in place; this method never clears the title.
     */
    public void setTitle(String title) {
        if (titleView != null && !StringUtils2.isEmpty((CharSequence) title)) {
            titleView.setText(title);
        }
    }

    /**
     * Shows the coloured tag before the title and gives the title a left margin; with no tag text
     * the tag is removed from layout (GONE) and the margin drops to 0, so the title sits flush
     * left. titleView is created alongside tagView in initViews and is read here without its own
     * null check.
     */
    public void setTag(CharSequence text, int color) {
        if (tagView != null) {
            if (!StringUtils2.isEmpty(text)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(text);
                tagView.setBackgroundColor(color);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.leftMargin = getActivity().getDimensionPixelOffset(R.dimen.banner_single_opt_padding);
                titleView.setLayoutParams(params);
            } else {
                tagView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.leftMargin = 0;
                titleView.setLayoutParams(params);
            }
        }
    }

    /**
     * Passes this row's GIF view and the list context to pauseGif, which is inherited.
     */
    @Override
    public void refreshGif() {
		pauseGif(getListContext(), gifImage);
	}

    /**
     * Picks the GIF view when the gif URL has text and its movie is already in DrawableCache;
     * otherwise it shows the given drawable in the static frame. The hidden view is set INVISIBLE,
     * not GONE, so both keep their space in the image container.
     */
    public void showImage(Drawable bitmap, boolean fading) {
        if (imageFrame != null) {
        	Movie mMovie = null;
        	if(getImageUrl() != null){
        		mMovie = DrawableCache.getMovie(
						getImageUrl());
        	}
            if (ImageUtils.hasText(getImageUrl()) && mMovie != null) {
                // The GIF fades in only when it was still pending at bind time, meaning it was not
                // already cached; the flag is cleared so later calls show it at once.
                gifImage.fadeIn = gifPending;
                gifImage.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.INVISIBLE);
                
                gifImage.setMovie(mMovie);
                gifPending = false;
                // Matches the list's current GIF pause setting so a newly shown GIF does not play
                // while the list has GIFs paused.
                if(getListContext() != null) {
                    gifImage.setPaused(getListContext().isGifPaused());
                }
            } else {
                imageFrame.setVisibility(View.VISIBLE);
                gifImage.setVisibility(View.INVISIBLE);
                imageFrame.setImage(bitmap, fading);
            }
        }
    }

    /**
     * Sets the label to the banner action string, hides the info text and resets state to -1; the
     * label and progress bar share one slot, and setActionText hides the bar.
     */
    public void showPlaceholder() {
        setActionText(getActivity().getResString(R.string.banner_action));
        setInfoVisible(false);

        state = -1;
    }

    /**
     * Empty text leaves the label unchanged, but the progress bar is still hidden either way,
     * because label and bar overlap in the action button.
     */
    public void setActionText(CharSequence text) {
        if (actionLabel != null && !TextUtils.isEmpty(text)) {
            beginUpdate();
            actionLabel.setText(text);
            actionLabel.setVisibility(View.VISIBLE);
            endUpdate();
        }
        setProgressVisible(false);
    }

    protected void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            beginUpdate();
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * A negative value turns off the bar's initial-progress display instead of showing the bar.
     */
    public void setProgress(float initialProgress) {
        if (progressBar != null) {
            if (initialProgress >= 0) {
                beginUpdate();
                progressBar.setInitialProgress(initialProgress);
                progressBar.setVisibility(View.VISIBLE);
                endUpdate();
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }
    }

    /* Shows the progress bar for a positive progress and hides the action text. */
    public void setProgressValue(int progress, boolean animated) {
        // Progress of 0 or less leaves the bar untouched, so setState's default of -1.0f (which
        // becomes -100) changes nothing; the label is still hidden afterwards.
        if (progressBar != null) {
            beginUpdate();
            if (progress > 0) {
                progressBar.updateProgress(progress, animated);
                progressBar
                        .setVisibility(View.VISIBLE);
            }
            endUpdate();
        }
        setActionVisible(false);
    }

    private void setActionVisible(boolean visible) {
        if (actionLabel != null) {
            beginUpdate();
            actionLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }
    /**
     * Rebinds a recycled row with the same steps and order as the constructor; a null item still
     * goes through layoutItem, which collapses the row.
     */
    public void bindItem(BannerInfo item) {
        super.setData(item);
        updateStyle();
        layoutItem();
        if (item != null) {
			setTag(item.getTagText(), item.getTagColor());
			setTitle(item.getTitle());
			updateState();
		}
    }

    /**
     * Returns 0 here; it is added into the collapsed-row padding together with getFooterHeight and
     * onPause.
     */
    protected int getHeaderHeight() {
    	return 0;
    }

    protected int onPause() {
        return 0;
    }

    protected int getTitleHeight() {
        return getActivity().getDimensionPixelOffset(R.dimen.banner_single_title_height);
    }

    protected int getFooterHeight() {
    	return 0;
    }

    /**
     * Sizes the banner views to the screen width less side padding on both sides. With no data the
     * row is hidden, given zero height and a negative top padding equal to its full content
     * height; with data it is made visible at wrap-content height with zero padding.
     */
    public void layoutItem() {
        if (getRootView() != null && listView != null) {
            width = activity
                    .getScreenWidth();
            // Example: width 1080 and padding 24 give a banner of 1032 by (int)(1032 * 0.27046785)
            // = 279 px.
            int p = activity
                    .getDimensionPixelSize(R.dimen.banner_single_padding);
            // banner height from its width, in px
            int height = (int) ((width - p * 2) * 0.27046785f);
            // The static frame, the GIF view and the ad overlay get the same size so they stack
            // exactly in the image container.
            if (imageFrame != null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width - p * 2, height);
                imageFrame.setLayoutParams(param);
            }
            if (gifImage != null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width - p * 2, height);
                gifImage.setLayoutParams(param);
                gifImage.setMovieSize(width - p * 2, height);
            }
            if (adOverlay != null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width - p * 2, height);
                adOverlay.setLayoutParams(param);
            }
            // Example with a 279 px banner, 24 px padding, a 40 px title row and 0 from the three
            // hooks: 279 + 24 + 40 = 343, or 344 with extraSpace, giving a top padding of -344.
            if (getData() == null) {
                int padding = height + getPadding() + getTitleHeight()
                        + getFooterHeight() + getHeaderHeight()
                        + onPause();
                if (extraSpace) {
                    padding++;
                }
                getRootView().setVisibility(View.GONE);
                // The new params must match the parent type the caller passed, either LinearLayout
                // or AbsListView.
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    getRootView().setLayoutParams(new LinearLayout.LayoutParams(
                                width, 0));
                } else {
                    getRootView().setLayoutParams(new AbsListView.LayoutParams(
                                width, 0));
                }
                getRootView().setPadding(0, -padding, 0, 0);
            } else {
                getRootView().setVisibility(View.VISIBLE);
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    getRootView().setLayoutParams(new LinearLayout.LayoutParams(
                                width, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    getRootView().setLayoutParams(new AbsListView.LayoutParams(
                                width, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                getRootView().setPadding(0, 0, 0, 0);
            }
        }
    }
    /**
     * Gives the row height before any view exists: banner height plus title row height plus one
     * padding. With the numbers above, 279 + 40 + 24 = 343. Returns 0 when either argument is
     * null, and casts the activity to MarketBaseActivity to read the screen width.
     */
    public static int calculateHeight(ThemeBasedActivity activity, AbsListView listView) {
        if (activity != null && listView != null) {
            int width = ((MarketBaseActivity)activity)
                    .getScreenWidth();
            int p = activity.getDimensionPixelSize(R.dimen.banner_single_padding);
            int height = (int) ((width - p * 2) * 0.27046785f); // px
            height += activity.getDimensionPixelOffset(R.dimen.banner_single_title_height);
            height += p;
            return height;
        }
        return 0;
    }

    /**
     * Toggles the whole action button, while setActionEnabled toggles only its label.
     */
    public void setButtonEnabled(boolean enabled) {
        if (actionButton != null) {
            actionButton.setEnabled(enabled);
        }
    }

    /**
     * Uses INVISIBLE, not GONE, so hiding the info text does not shift other views in the title
     * row.
     */
    public void setInfoVisible(boolean visible) {
        if (infoText != null) {
            infoText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * text must not be null since toString is called on it. Text ending in RichTxtView.doubleSpace
     * gets the delta colour and any other text the normal content colour; the string is trimmed
     * before display, so the trailing marker never shows.
     */
    public void setInfoText(CharSequence text) {
        if (infoText != null) {
            if(text.toString().endsWith(RichTxtView.doubleSpace)){
            	infoText.setTextColor(getActivity().getThemeColor(R.color.item_delta_text));
            }else {
            	infoText.setTextColor(getActivity().getThemeColor(R.color.item_content));
            }
            infoText.setText(text.toString().trim());
            setInfoVisible(true);
        }
    }

    /**
     * Builds the tree: root, then content with side padding and a bottom margin, then a
     * fixed-height title row (tag, then title right of the tag, then info right of the title, then
     * the action button aligned right), then an image container holding the static frame, the GIF
     * view and the ad overlay stacked in that order.
     */
    public void initViews(MarketBaseActivity context) {
        rootLayout = new LinearLayout(context) {

            @Override
            public void requestLayout() {
                super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

        };

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(getActivity().getThemeDrawable(
                R.drawable.bg_banner_color));

        // Left and right padding here match the padding subtracted twice from the width in
        // layoutItem, so the banner fills the content width exactly.
        contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = context.getDimensionPixelSize(R.dimen.banner_single_padding);
        contentLayout.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = getPadding();
        rootLayout.addView(contentLayout, param);

        titleRow = new RelativeLayout(context);
        int titleRowHeight = getActivity().getDimensionPixelSize(R.dimen.banner_single_title_height);
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleRowHeight);
        contentLayout.addView(titleRow, param);

        // tagview instance
        tagView = new TextView(getActivity());
        // The id must be set before the title's RIGHT_OF rule refers to it.
        tagView.setId(R.id.banner_single_indentifier);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixelSize(R.dimen.general_rule_f_3));
        tagView.setTextColor(context.getThemeColor(R.color.general_rule_c_1));
        int tagPadding = getActivity().dipToPx(3.0f);
        tagView.setPadding(tagPadding, 0, tagPadding, 0);
        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleRow.addView(tagView, rowParams);

        // app name instance
        titleView = new TextView(context);
        // Also the anchor for the info text's RIGHT_OF rule.
        titleView.setId(R.id.banner_single_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixelSize(R.dimen.general_rule_f_3));
        titleView.setTextColor(context.getThemeColor(R.color.general_rule_c_5));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.RIGHT_OF, tagView.getId());
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowParams.leftMargin = getActivity().getDimensionPixelOffset(R.dimen.banner_single_opt_padding);
        titleRow.addView(titleView, rowParams);

        // update info
        infoText = new TextView(context);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixelSize(
                R.dimen.list_item_info_text_size));
        infoText.setTextColor(context.getThemeColor(R.color.item_content));
        infoText.setSingleLine();
        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleRow.addView(infoText, rowParams);

        // download button
        actionButton = createActionButton();
        // The button's own params (width, 23 dp height, right-aligned) come from
        // createActionButton, so addView is called here without params.
        actionButton.setId(R.id.banner_single_action);
        titleRow.addView(actionButton);

        // image
        imageContainer = new RelativeLayout(context);
        // The frame, GIF view and overlay are added without explicit params; layoutItem gives each
        // of them its final size later.
        imageFrame = new ImageFrame(context);
        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageContainer.addView(imageFrame);

        gifImage = new GifImageView(context);
        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageContainer.addView(gifImage);

        adOverlay = new View(context);
        rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        adOverlay.setBackgroundResource(R.drawable.ads_background);
        imageContainer.addView(adOverlay);
        // Passes the GIF view to the inherited setGifIcon once the image stack is complete.
        setGifIcon(gifImage);
        contentLayout.addView(imageContainer);
    }

    public int getPadding() {
        return getActivity().getDimensionPixelSize(R.dimen.banner_single_padding); 
    }

    /**
     * The label and progress bar get identical, right-aligned params, so they occupy the same
     * spot; visibility changes in setActionText, setProgress and setProgressValue decide which one
     * shows. Clicks on the container reach onClick, which compares against actionButton.
     */
    public View createActionButton() {
        RelativeLayout parent = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelOffset(R.dimen.list_option_width),
                getActivity().dipToPx(23.0f));
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        parent.setLayoutParams(param);

        actionLabel = new TextView(getContext());
        actionLabel.setGravity(Gravity.CENTER);
        actionLabel.setTextColor(getActivity().getThemeColorStateList(
                R.color.item_delta_text));
        actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimensionPixelSize(R.dimen.list_item_info_text_size));
        // The label ignores the parent's pressed and enabled state, while the progress bar copies
        // it.
        actionLabel.setDuplicateParentStateEnabled(false);
        actionLabel.setGravity(Gravity.RIGHT);
        param = new RelativeLayout.LayoutParams(getActivity().getDimensionPixelOffset(R.dimen.half_row_list_op_txt_width),
                getActivity().getDimensionPixelOffset(R.dimen.half_row_list_progress_height));
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(actionLabel, param);

        progressBar = new MarketProgressBar(getActivity());
        progressBar.setProgressTextColor(getActivity()
                .getThemeColorStateList(R.color.item_delta_text));
        // Called right after progressBar is assigned, so the bar starts at zero.
        resetProgressBar();
        progressBar.setProgressTextSize(getActivity().getDimensionPixelOffset(R.dimen.list_item_info_text_size));
        progressBar.setDuplicateParentStateEnabled(true);
        param = new RelativeLayout.LayoutParams(getActivity()
                .getDimensionPixelOffset(R.dimen.half_row_list_op_txt_width),
                getActivity().getDimensionPixelOffset(R.dimen.half_row_list_progress_height));
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        parent.addView(progressBar, param);

        parent.setOnClickListener(this);

        return parent;
    }

    /**
     * Type 1 (app) banners get a centred label, featured colours, the smaller info text size and
     * the featured button background; any other type gets a right-aligned label, delta colour, f_3
     * size and no background. For app banners, setButtonStyle from applyState later replaces these
     * backgrounds and colours.
     */
    protected void updateStyle() {
        if (getData() != null) {
            if (actionLabel != null) {
                actionLabel.setGravity(((BannerInfo) getData())
                        .getType() == 1 ? Gravity.CENTER : Gravity.RIGHT);
                actionLabel.setTextColor(getActivity()
                        .getThemeColorStateList(((BannerInfo) getData())
                        		.getType() == 1 ? R.color.featured_btn_txt
                                : R.color.item_delta_text));

                float size = ((BannerInfo) getData())
                        .getType() == 1 ? getActivity().getDimensionPixelSize(R.dimen.list_item_info_text_size) :
                        	getActivity().getDimensionPixelSize(R.dimen.general_rule_f_3);
                actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (progressBar != null) {
                progressBar
                        .setProgressTextColor(getActivity().getThemeColorStateList(((BannerInfo) getData())
                                .getType() == 1 ? R.color.featured_btn_txt
                                : R.color.item_delta_text));
            }
            if (((BannerInfo) getData()).getType() == 1) {
                actionLabel.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
                progressBar.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.feautred_btn_new));
            } else {
                actionLabel.setBackgroundDrawable(null);
                progressBar.setBackgroundDrawable(null);
            }
        }
    }

    /*
     * setButtonStyle 0 -- default, 1 -- yellow, 2 -- open
     */
    public void setButtonStyle(int type) {
    	// Skipped once the activity is gone or finishing. Type values other than 0, 1 and 2 keep
    	// the defaults chosen before the switch. Both label and progress bar receive the same
    	// drawable and colours because either one may be visible.
    	if(getActivity() == null ||getActivity().isFinishing()) {
    		return;
    	}
        Drawable bgDrawable = getActivity().getThemeDrawable(R.drawable.feautred_btn_new);
        ColorStateList colorList = getActivity().getThemeColorStateList(
                R.color.featured_btn_txt_new);
        switch (type) {
            case 0:
                bgDrawable = getActivity()
                        .getThemeDrawable(R.drawable.feautred_btn_new);
                colorList = getActivity().getThemeColorStateList(R.color.bt_text);
                break;
            case 1:
                bgDrawable = getActivity()
                        .getThemeDrawable(R.drawable.feautred_btn_yellow);
                colorList = getActivity().getThemeColorStateList(
                        R.color.yellow_btn_txt);
                break;
            case 2:
                bgDrawable = getActivity()
                        .getThemeDrawable(R.drawable.feautred_btn_open);
                colorList = getActivity().getThemeColorStateList(R.color.open_btn_txt);
                break;
        }

        if (actionLabel != null) {
            actionLabel.setBackgroundDrawable(bgDrawable);
            actionLabel.setTextColor(colorList);
        }

        if (progressBar != null) {
            progressBar.setBackgroundDrawable(bgDrawable);
            progressBar.setProgressTextColor(colorList);
        }
    }

    /**
     * Only the label's enabled state changes; the action button container stays clickable through
     * setButtonEnabled.
     */
    public void setActionEnabled(boolean enabled) {
        if (actionLabel != null) {
            actionLabel.setEnabled(enabled);
        }
    }

    /**
     * Issues the first two requests with the previous imageKey before reassigning it, then shows
     * the current cached state. If the GIF movie is not cached it requests the banner with the
     * icon as fallback and marks the GIF as pending so it fades in when it arrives. Whenever a gif
     * URL is present, the GIF is requested in addition.
     */
    @Override
    public void bindView() {
    	imageLoader.requestImageWithKey(imageKey, getIconKey(),
                this);
    	if (ImageUtils.hasText(getImageUrl())) {

            imageLoader.requestImage(getImageUrl(), this);
        }
    	// With a cached movie this already shows the GIF; otherwise it clears the static frame to
    	// a null drawable until a loader callback arrives.
    	showImage(null, false);
    	pendingImage = false;
        imageKey = getBannerKey();
        
        gifPending = DrawableCache.getMovie(
				getImageUrl()) == null ? true : false;
        if(!( ImageUtils.hasText(getImageUrl()) && 
        		DrawableCache.getMovie(
						getImageUrl()) != null)) {
        	imageLoader.displayImageWithFallback(
                imageKey, getIconKey(), this);
        }

        if (ImageUtils.hasText(getImageUrl())) {

            imageLoader.displayImage(getImageUrl(), this);
        }
    }

    /**
     * Null when unbound; the three keys here are the icon, banner and gif URLs of the current
     * BannerInfo.
     */
    public Object getIconKey() {
        return getData() == null ? null : ((BannerInfo) getData()).getIconUrl();
    }

    public Object getBannerKey() {
        return getData() == null ? null : ((BannerInfo) getData()).getBannerUrl();
    }

    public String getImageUrl() {
        return getData() == null ? null : ((BannerInfo) getData()).getGifUrl();
    }

    /**
     * Repeats the same two request calls bindView makes at its start, with the current imageKey
     * and keys.
     */
    @Override
    public void unbindView() {
        imageLoader.requestImageWithKey(imageKey, getIconKey(),
                this);
        if (ImageUtils.hasText(getImageUrl())) {
        	
        	imageLoader.requestImage(getImageUrl(), this);
        }
    }

    /**
     * token must be non-null. The gif URL is loaded through loadDrawable. Any other token is
     * looked up under the decimal string of its hashCode, first by loadDrawableWithSize and then
     * by fetchDrawableCached, which needs the token itself to be a String.
     */
    @Override
    public Drawable getErrorDrawable(Object token) {        
        if (token.equals(getImageUrl())) {
        	return loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        } else {
            String p = String.valueOf(token.hashCode());
            Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(),
                    p, false , ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawableCached(getActivity(), p,
                        (String)token, false, ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            }
            return drawable;
        }
    }

    /**
     * Only the banner, icon and gif keys of the current bind are loaded, and only while loading is
     * enabled; key must be non-null.
     */
    @Override
    public boolean needsLoad(Object key) {
        return (key.equals(imageKey)
                ||key.equals(getIconKey())
                || key.equals(getImageUrl())) ? isLoadEnabled() : false;
    }

    /**
     * A static banner or icon is stored and retained in the small-drawable cache, then shown:
     * without a fade if the default drawable was already shown, otherwise with a fade, in which
     * case loadData also runs while the row is in the visible list. A GIF key only redraws once
     * its movie is in DrawableCache, and showImage then picks the GIF view.
     */
    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key.equals(getBannerKey()) 
        		|| key.equals(getIconKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            if(pendingImage){
            	showImage(drawable, false);
            	pendingImage = false;
            }else {
            	showImage(drawable, true);
                if (isInVisibleList()) {
                	loadData();
                }
            }
            gifPending = false;
        }else if(key.equals(getImageUrl())
        		&& DrawableCache.getMovie(getImageUrl()) != null){
        	showImage(drawable, false);
        }
    }

    /**
     * True when any of the banner, GIF movie or icon is already cached.
     */
    @Override
    protected boolean isCompact() {
        return (DrawableCache.getSmallDrawable(getBannerKey()) != null)
                || (DrawableCache.getMovie(
						getImageUrl()) != null)
                || (DrawableCache.getSmallDrawable(getIconKey()) != null);
    }

	/**
	 * Returns the cached drawable for the token, or null while loading is disabled. A cache hit
	 * sets pendingImage so the matching setDrawable skips the fade.
	 */
	@Override
	public Drawable getDefaultDrawable(Object token) {
        if (!isLoadEnabled()) {
			return null;
		}
        Drawable drawable = DrawableCache.getSmallDrawable(token);
        if (drawable != null && !pendingImage) {
            pendingImage = true;
        }
        return drawable;
	}

    /**
     * Type 2 banners record the click and open their link target. Type 1 banners with an app act
     * on the current view state: 0 downloads (or opens a web page for display type 2), 1 and 7
     * pause, 2 installs, 4 launches, 5 downloads the update, 6 resumes, 8 restarts the download
     * and 9 checks the task. States 3, 10 and -1 have no case, so a click does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == actionButton && getData() != null) {
               if (((BannerInfo) getData()).getType() == 2) {
	            	
                    OpPathLabels.appendId(getDefaultId(4));
                    AdAnalyticsManager.getInstance().recordClicked((BaseModel)getData());               
                    ((BannerInfo) getData()).setClickedItem((BaseModel)((BannerInfo) getData()).getLinkTarget());
                    LaunchManager.getInstance().launch(
                    		((BannerInfo) getData()).getLinkTarget(),
                            ((BannerInfo) getData()).getLinkType(), getActivity(),
                            1, ((BannerInfo) getData()).getLinkExtra());
               }else if ( ((BannerInfo) getData()).getType() == 1 && ((BannerInfo) getData()).getAppInfo() != null) {
            	   AppInfo info =  ((BannerInfo) getData()).getAppInfo();
            	    ((BannerInfo) getData()).setClickedItem((BaseModel)((BannerInfo) getData()).getAppInfo());
            	    long appId = info.getId();
	                switch (getState()) {
	                    // The op path is set before the display-type check, so web-page and
	                    // download clicks both carry it.
	                    case 0:
	                        info.setOpPath(OpPathLabels.getPath());
	                        if (info.getDisplayType() == 2) {
	                            FeatureListAdapter.openWebPage(getActivity(), info);
	                        } else {
	                            OpPathLabels.appendId(getDefaultId(1));
	                            getDownloadManager().downloadApp(getActivity(),
	                                    info);
	                        }
	                        break;
	                    case 1:
	                        getDownloadManager().pauseTaskById(appId);
	                        break;
	                    case 2:
	                        getDownloadManager().installAppInfo(info, false,
	                                false);
	                        break;
	                    case 4:
	                        getActivity().launchApp(info.getPackageName(), info.getId());
                        break;
	                    case 5:
	                        OpPathLabels.appendId(getDefaultId(2));
	                        info.setOpPath(OpPathLabels.getPath());
	                        getDownloadManager().downloadApp(getActivity(), info);
	                        break;
	                    case 6:
	                        getDownloadManager().startTaskById(getActivity(), appId);
	                        break;
	                    case 7:
	                        getDownloadManager().pauseTaskById(appId);
	                        break;
	                    case 8:
	                        OpPathLabels.appendId(getDefaultId(3));
	                        info.setOpPath(OpPathLabels.getPath());
	                        getDownloadManager().startDownload(getActivity(), appId);
	                        break;
	                    case 9:
	                        getDownloadManager().isTaskInstalled(appId);
	                        break;
	                }
	            }
            
        }
    }

    /**
     * Returns 0 here; onClick passes reason codes 1 to 4 for download, update, retry and link
     * clicks and appends the result to OpPathLabels.
     */
    public long getDefaultId(int reason) {
        return 0;
    }
    
    /**
     * Null makes updateActionState read the task state from the download manager.
     */
    @Override
    public void refreshActionState() {
        updateActionState(null);
    }

    /**
     * A non-null stateAfter is used as the task state; otherwise the download manager supplies it.
     * Null means no task: not installed gives 0, an older installed version gives 5 (or 0 when
     * forced), and a current one gives 4 (or 0 when forced). Task states 1 and 3 become 1 and 6
     * with progress, 2 becomes 7, 5 becomes 3 or 2 depending on isInstalling, 4 and 10 become 8
     * unless installed, current and not forced (then 4), 6 becomes 4 or 2, 8 becomes 9 and 9
     * becomes 10. Any other value leaves the button unchanged.
     */
    public void updateActionState(Integer stateAfter) {
        AppInfo info = getData() == null ? null : ((BannerInfo) getData()).getAppInfo();

        if (info != null) {
            long appId = info.getId();
            String packageName = info.getPackageName();
            int versionCode = info.getVersionCode();
            Integer state = stateAfter != null ? stateAfter
                    : downloadManager == null ? null : downloadManager
                            .getTaskState(appId);
            Integer aVersionCode = appManager == null ? null : appManager
                    .getInstalledVersionCode(packageName);
            // aVersionCode is unboxed in the comparisons below only after this check, so a missing
            // install never reaches them.
            boolean appInstalled = aVersionCode == null ? false : true;
            if (state == null) {
                if (!appInstalled) {
                    setState(0, true);
                } else if (aVersionCode < versionCode) {
                    if (info.isForceUpdate()) {
                        setState(0, true);
                    } else {
                        setState(5, true);
                    }
                } else {
                    if (info.isForceUpdate()) {
                        setState(0, true);
                    } else {
                        setState(4, true);
                    }
                }
            } else if (state == 1) {
                setStateWithProgress(1,
                        downloadManager.getProgress(appId), true);
            } else if (state == 3) {
                setStateWithProgress(6,
                        downloadManager.getProgress(appId), true);
            } else if (state == 2) {
                setState(7, true);
            } else if (state == 5) {
                if (downloadManager.isInstalling(appId)) {
                    setState(3, true);
                } else {
                    setState(2, true);
                }
            } else if (state == 4
                    || state == 10) {
                if (!appInstalled) {
                    setState(8, true);
                } else if (aVersionCode < versionCode) {
                    setState(8, true);
                } else {
                    if (info.isForceUpdate()) {
                        setState(8, true);
                    } else {
                        setState(4, true);
                    }
                }
            } else if (state == 6) {
                if (appInstalled) {
                    setState(4, true);
                } else {
                    setState(2, true);
                }
            } else if (state == 8) {
                setState(9, true);
            } else if (state == 9) {
                setState(10, true);
            }
        }
    }

    /**
     * States 0, 1 and 6 rewrite the label on every call, while the others rewrite their text only
     * when the state changed and always reapply the button style. An unknown state clears state to
     * -1, logs it and returns before lastState is updated.
     */
    protected void applyState(int newState, boolean stateChanged,
            float stateWithProgress) {
        switch (newState) {
            case 0:
                // Display type 2 apps show their own button text instead of the download string.
                if (((BannerInfo) getData()).getAppInfo().getDisplayType() == 2) {
                    setActionText(((BannerInfo) getData()).getAppInfo().getButtonText());
                } else {
                    setActionText(getResources().getString(
                            R.string.download));
                }
                setActionEnabled(true);
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                setButtonStyle(0);
                break;
            case 1:
                setProgress(AppDownloadManager
                        .getInstance(getActivity()).getRemainingRatio(
                                ((BannerInfo) getData()).getAppInfo()
                                        .getId()));
                // Example: a progress of 0.42 shows as 42. The bar animates only outside
                // resetState and when the previous state was not 8.
                setProgressValue((int) (stateWithProgress * 100),
                        !refreshing && lastState != 8 );
                setActionEnabled(true);
                setButtonStyle(0);
                break;
            case 6:
                setProgress(AppDownloadManager
                        .getInstance(getActivity()).getRemainingRatio(
                                ((BannerInfo) getData()).getAppInfo()
                                        .getId()));
                // Order matters: setProgressValue hides the label, then setActionText shows the
                // resume label and hides the bar, so a paused download shows the resume text.
                setProgressValue((int) (stateWithProgress * 100),
                        false);
                if (progressBar != null) {
                    setActionText(getResources().getString(
                            R.string.resume));
                }
                setActionEnabled(true);
                setButtonStyle(1);
                break;
            case 7:
                if (stateChanged) {
                    setActionText(getResources().getString(
                            R.string.feature_waiting));
                    setActionEnabled(true);
                }
                setActionEnabled(true);
                setButtonStyle(0);
                break;
            case 4:
                if (stateChanged) {
                    setActionText(getResources().getString(R.string.open));
                    setActionEnabled(true);
                }
                setButtonStyle(2);
                break;
            case 2:
                if (stateChanged) {
                    setActionText(getResources().getString(
                            R.string.install));
                    setActionEnabled(true);
                }
                setButtonStyle(1);
                break;
            case 3:
                if (stateChanged) {
                    setActionText(getResources().getString(
                            R.string.installing));
                    setActionEnabled(false);
                }
                setButtonStyle(1);
                break;
            case 5:
                if (stateChanged) {
                    // Clearing the bar first means a later download does not start from stale
                    // progress.
                    resetProgressBar();
                    setActionText(getResources().getString(
                            R.string.update));
                    setActionEnabled(true);
                }
                setButtonStyle(0);
                break;
            case 8:
                if (stateChanged) {
                    resetProgressBar();
                    setActionText(getResources().getString(
                            R.string.retry));
                    setActionEnabled(true);
                }
                setButtonStyle(0);
                break;
            case 9:
                if (stateChanged) {
                    setActionText(getResources().getString(
                            R.string.wait_to_check));
                    setActionEnabled(true);
                }
                setButtonStyle(1);
                break;
            case 10:
                if (stateChanged) {
                    setActionText(getResources().getString(
                            R.string.checking));
                    setActionEnabled(false);
                }
                setButtonStyle(0);
                break;
            default:
                state = -1;
                Logger
                        .e("Undefined state " + newState);
                return;
        }

        lastState = newState;
    }

    protected void setState(int newState, boolean enable) {
        setStateWithProgress(newState, -1.0f, enable);
    }

    /**
     * The change check compares against the old state before it is overwritten; every caller in
     * this class passes enabled as true.
     */
    protected void setStateWithProgress(int newState, float stateWithProgress,
            boolean enabled) {
        boolean changed = state != newState;
        state = newState;
        setButtonEnabled(enabled);
        applyState(newState, changed, stateWithProgress);
    }

    /**
     * Zeroes both the initial-progress marker and the current progress, without animation.
     */
    public void resetProgressBar() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.updateProgress(0, false);
        }
    }


}
