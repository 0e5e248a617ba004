/*
 * Builds and drives a single banner card for a list. The card is a vertical root holding a padded
 * content column and then a 1-pixel divider. The column holds a header row (label, title, info
 * text and a right-aligned action text), then an image area where a static ImageFrame and a
 * GifImageView overlap, then an optional subtitle. The constructor and updateFromItem apply a
 * BannerItem by refreshing subtitle visibility and bottom margin before recomputing layout,
 * because the layout's collapse offset reads that margin. Images arrive through ImageLoader3
 * callbacks: bindView requests the static image by key with a fallback and also by image URL, and
 * setDrawable and setIconDrawable decide whether the frame or the animated movie is shown.
 */
package unnamed;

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

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * Acts both as the list item view holder and as the image target that ImageLoader3 calls back with
 * drawables and error lookups.
 */
public class BannerSingleCard extends ImageLoadingItem implements ItemView, ImageLoader3.ImageTarget{

    protected LinearLayout rootView;
    protected LinearLayout contentLayout;
    private ImageFrame imageFrame;
    private GifImageView gifView;
    private TextView labelView;
    private TextView titleView;
    private TextView infoView;
    private TextView subtitleView;
    private View divider;
    private View actionView;
    private TextView actionTextView;
    private ImageLoader3 imageLoader;
    /**
     * Key of the static image captured by the latest bindView; needsLoad compares against this
     * rather than the current item's key, so it lags until the next bind.
     */
    private Object imageKey;
    /**
     * Set when getDefaultDrawable found a cached drawable, so the next matching setDrawable
     * replaces it without animation; cleared by bindView and by that setDrawable.
     */
    private boolean fadePending;
    /**
     * Content bottom margin last applied by applyBottomMargin: 7 dp with a subtitle, 12 dp
     * without. It stays 0 until an item with data is applied.
     */
    private int bottomMargin = 0;
    /**
     * Only its class matters: LinearLayout.LayoutParams makes updateLayout produce linear params,
     * and anything else produces AbsListView params.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    private AbsListView listView;
    /**
     * Overwritten by the screen width in updateLayout, so the list's measured width read in the
     * constructor is only an initial value.
     */
    private int viewWidth = 0;
    /**
     * When true, the 1-pixel divider is shown and the collapsed offset grows by one pixel to cover
     * it.
     */
    protected boolean compact = false;

    /**
     * listView must be non-null because its measured width is read right away. The steps run in a
     * fixed order: views must exist before they are sized, and updateSubtitleState runs before
     * updateLayout because it sets the bottom margin that the collapse offset adds.
     */
    public BannerSingleCard(MarketBaseActivity activity, AbsListView listView,
                            BannerItem item, ViewGroup.LayoutParams params, boolean showBottomDivider, boolean isHalfHeight, ListAdapterBase listAdapter) {
        super(activity, item, listAdapter, showBottomDivider);

        if (listAdapter != null) {
            listAdapter.setFlagEnabled(true);
        }
        itemLayoutParams = params;
        this.listView = listView;
        viewWidth = this.listView.getMeasuredWidth();

        compact = isHalfHeight;
        imageLoader = ImageLoader3.getInstance(activity);
        buildViews(activity);
        updateSubtitleState();
        updateLayout();
        // With a null item the card collapses and the text setters are skipped, so every text
        // stays empty.
        if (item != null) {
            setLabel(item.getLabel());
            setLabelBackground(item.getLabelColor());
            setTitle(item.getTitle());
            setInfo(((BannerItem) getData()).getInfo());
            setSubtitle(item.getSubtitle());
        }
    }

    /**
     * Defaults to wrap-content AbsListView params, so updateLayout will give the root
     * AbsListView.LayoutParams.
     */
    public BannerSingleCard(MarketBaseActivity activity, AbsListView listView,
                            BannerItem item, boolean showBottomDivider, boolean isHalfHeight, ListAdapterBase listAdapter) {
        this(activity, listView, item, new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT),
                showBottomDivider, isHalfHeight, listAdapter);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Called before label and subtitle changes and paired with endUpdate afterwards; both bodies
     * are empty in this class.
     */
    public void onPause(){

    }

    public void endUpdate(){

    }

    /**
     * Null or empty titles are ignored, so a reused card keeps its previous title when the new
     * item has none.
     */
    public void setTitle(String title) {
        if (titleView != null && !StringUtils2.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setLabel(CharSequence label) {
        if (labelView != null && !StringUtils2.isEmpty(label)) {
            onPause();
            labelView.setText(label);
            endUpdate();
        }
    }

    public void setLabelBackground(int color) {
        if (labelView != null) {
            onPause();
            labelView.setBackgroundColor(color);
            endUpdate();
        }
    }

    /**
     * Chooses between the static frame and the animated view. The GIF branch is taken only when
     * the image URL has text and DrawableCache already holds a Movie for it; in that branch d is
     * not used and the frame is hidden. Otherwise d goes to the frame with animate passed through.
     */
    public void setIconDrawable(Drawable d, boolean animate) {
        if (imageFrame != null) {
            Movie movie = null;
            if (getImageUrl() != null) {
                movie = DrawableCache.getMovie(getImageUrl());
            }
            if (!ImageUtils.hasText(getImageUrl()) || movie == null) {
                imageFrame.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.INVISIBLE);
                imageFrame.setIconDrawable(d, animate);
            } else {
                // Hands the view the pending flag as bindView left it, then clears the flag.
                gifView.pending = gifPending;
                gifView.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.INVISIBLE);
                gifView.setMovie(movie);
                gifPending = false;
                // Starts the movie paused while the list is scrolling.
                if(getListContext() != null) {
                    gifView.setPaused(getListContext().isScrolling());
                }
            }
        }
    }

    public void setDividerVisible(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A click launches only when the item has an action item and ClickThrottle reports it is not
     * within 500 ms of the previous click. Before launching, it appends this card's id (getItemId
     * gives 0) and a fixed id to the operation path, and records the click for ad analytics.
     */
    public void attachClickListener() {
        if(getRootView() != null){
            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((BannerItem) getData()).getActionItem() != null && !ClickThrottle.isClickTooSoon(500)) {
                        OpPathLabels.appendId(getItemId(0));
                        OpPathLabels.appendId(25165835L);
                        AdAnalyticsManager.getInstance().recordClicked((BaseModel) getData());
                        ((BannerItem) getData()).setActionItem(((BannerItem) getData()).getActionItem());
                        // Launches with the adapter position, the activity, a constant 1 and the
                        // item's flag as a decimal string.
                        LaunchManager.getInstance().launch(((BannerItem) getData()).getActionItem(), getPosition(),
                                getActivity(), 1, String.valueOf(((BannerItem) getData()).getFlag()));
                    }
                }
            });
        }

    }
    private void setSubtitleVisible(boolean visible) {
        if (subtitleView != null) {
            onPause();
            subtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();
        }
    }

    /**
     * Empty subtitles are skipped; updateSubtitleState decides visibility separately.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (subtitleView != null && !StringUtils2.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Rebinds an existing card. The new item is stored first so that updateSubtitleState and
     * updateLayout read it. Passing null collapses the card and leaves the old texts in place.
     */
    public void updateFromItem(BannerItem item) {
        super.setData(item);
        updateSubtitleState();
        updateLayout();
        if (item != null) {
            setLabel(item.getLabel());
            setLabelBackground(item.getLabelColor());
            setTitle(item.getTitle());
            setInfo(((BannerItem) getData()).getInfo());
            setSubtitle(item.getSubtitle());
        }
    }

    /**
     * Sizes the image area from the screen width: the width minus both side paddings, and a height
     * of 0.27046785 times that width, truncated. With a 1080-pixel screen and 30-pixel padding the
     * image is 1020 by 275. Both image views get the same size so they overlap exactly.
     */
    public void updateLayout() {
        if(rootView != null && listView != null) {
            viewWidth = activity.getScreenWidth();
            int padding = activity.getDimension(R.dimen.banner_single_padding);
            int imageHeight = (int) ((viewWidth - padding * 2) * 0.27046785f);
            RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(viewWidth - padding * 2, imageHeight);
            imageFrame.setLayoutParams(imgLayoutParams);
            RelativeLayout.LayoutParams gifLayoutParams = new RelativeLayout.LayoutParams(viewWidth - padding * 2, imageHeight);
            gifView.setLayoutParams(gifLayoutParams);
            gifView.setSize(viewWidth - padding * 2, imageHeight);
            int titleHeight = getActivity().getDimensionPixelSize(R.dimen.banner_single_title_height);
            // Collapses without detaching: zero height, GONE, and a negative top padding equal to
            // header height plus image height plus bottom margin. With a 120-pixel header, a
            // 275-pixel image and a 36-pixel margin the padding is -431, or -432 when compact.
            if (getData() == null) {
                int offset = titleHeight + imageHeight + getBottomMargin();
                if (compact) {
                    offset += 1;
                }
                rootView.setVisibility(View.GONE);
                // Matches the params class to the host container so the parent accepts them.
                if (itemLayoutParams instanceof LinearLayout.LayoutParams) {
                    rootView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, 0));
                } else {
                    rootView.setLayoutParams(new AbsListView.LayoutParams(viewWidth, 0));
                }

                rootView.setPadding(0, -offset, 0, 0);
            } else {
                rootView.setVisibility(View.VISIBLE);
                if (itemLayoutParams instanceof LinearLayout.LayoutParams) {
                    rootView.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    rootView.setLayoutParams(new AbsListView.LayoutParams(viewWidth, AbsListView.LayoutParams.WRAP_CONTENT));
                }
                // Restores the padding so that a card collapsed earlier shows normally once data
                // arrives.
                rootView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Trims surrounding whitespace. Unlike the other text setters it writes empty text too, so old
     * info is cleared.
     */
    public void setInfo(CharSequence info) {
        if (infoView != null) {
            infoView.setText(info.toString().trim());
        }
    }

    /**
     * Creates the whole view tree once. The fields it assigns are used by every later method, so
     * it must run before updateSubtitleState or updateLayout. The content margin starts at
     * getBottomMargin(), which is still 0 here and is later replaced by applyBottomMargin.
     */
    public void buildViews(MarketBaseActivity activity) {

        rootView = new LinearLayout(activity) {
            @Override
            public void requestLayout() {
                super.requestLayout();
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }
        };
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundDrawable(getActivity().getDrawableCompat(R.drawable.bg_banner_color));

        contentLayout = new LinearLayout(this.activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = activity.getDimension(R.dimen.banner_single_padding);
        contentLayout.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.bottomMargin = getBottomMargin();
        rootView.addView(contentLayout, contentParams);


        // Header row with a fixed title height; its children are positioned by RelativeLayout
        // rules.
        RelativeLayout topContainer = new RelativeLayout(activity);
        int titleHeight = getActivity().getDimension(R.dimen.banner_single_title_height);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        contentLayout.addView(topContainer, topParams);

        labelView = new TextView(getActivity());
        // The id must be set before the title's RIGHT_OF rule refers to it; the title's id plays
        // the same role for the info text.
        labelView.setId(R.id.banner_single_indentifier);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.general_rule_f_3));
        labelView.setTextColor(activity.getColorCompat(R.color.general_rule_c_1));
        int label_padding = getActivity().dipToPx(3.0f);
        labelView.setPadding(label_padding, 0, label_padding, 0);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topContainer.addView(labelView, labelParams);

        titleView = new TextView(activity);
        titleView.setId(R.id.banner_single_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.general_rule_f_3));
        titleView.setTextColor(activity.getColorCompat(R.color.general_rule_c_5));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.BOTTOM);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.leftMargin = getActivity().getDimensionPixelSize(R.dimen.banner_single_opt_padding);
        topContainer.addView(titleView, titleParams);

        infoView = new TextView(activity);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.list_item_info_text_size));
        infoView.setTextColor(activity.getColorCompat(R.color.item_content));
        infoView.setSingleLine();
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
        infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topContainer.addView(infoView, infoParams);

        // The action view carries its own layout params, which addView keeps, pinning it to the
        // right edge.
        actionView = createActionView();
        actionView.setId(R.id.banner_single_action);
        topContainer.addView(actionView);

        RelativeLayout imageLayout = new RelativeLayout(activity);
        imageFrame = new ImageFrame(activity);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The GIF view is added after the frame so it draws above it. Both sit at the top-left of
        // this container and are sized in updateLayout.
        imageLayout.addView(imageFrame);

        gifView = new GifImageView(activity);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLayout.addView(gifView);
        setGifIcon(gifView);

        contentLayout.addView(imageLayout);

        subtitleView = new TextView(this.activity);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getDimension(R.dimen.general_rule_f_2));
        subtitleView.setGravity(Gravity.CENTER_VERTICAL |Gravity.LEFT);
        subtitleView.setTextColor(activity.getColorCompat(R.color.general_rule_c_3));
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = this.activity.dipToPx(7.0f);
        contentLayout.addView(subtitleView, subtitleParams);

        // Added to the root after the content column, so it sits below the bottom margin. It is 1
        // pixel tall and visible only in compact mode.
        divider = new View(this.activity);
        divider.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.divider));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        rootView.addView(divider, layoutParams);
        setDividerVisible(this.compact);

    }

    /**
     * Always 0; this is the id appended to the operation path on click.
     */
    public long getItemId(int position) {
        return 0;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Builds the right-aligned action area: a RelativeLayout list_option_width wide and 23 dp
     * high, centred vertically in the header, holding a right-gravity text showing the banner_plan
     * string.
     */
    public View createActionView() {

        RelativeLayout busy = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelSize(R.dimen.list_option_width), getActivity().dipToPx(23.0f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        busy.setLayoutParams(layoutParams);

        actionTextView = new TextView(getContext());
        actionTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        actionTextView.setTextColor(getActivity().getColorValue(R.color.item_delta_text));
        actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimension(R.dimen.list_item_info_text_size));
        actionTextView.setDuplicateParentStateEnabled(false);
        // This later setGravity replaces the centred gravity set above.
        actionTextView.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams txtLayoutParams = new RelativeLayout.LayoutParams(
                getActivity().getDimensionPixelSize(R.dimen.half_row_list_op_txt_width),
                getActivity().getDimensionPixelSize(R.dimen.half_row_list_progress_height)
        );
        actionTextView.setText(getActivity().getString(R.string.banner_plan));
        txtLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        txtLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        busy.addView(actionTextView, txtLayoutParams);

        return busy;

    }

    /**
     * Null data hides the subtitle and leaves the bottom margin unchanged. Otherwise the subtitle
     * shows only when it is non-empty, and the margin follows that choice.
     */
    protected void updateSubtitleState() {
        if (getData() == null) {
            setSubtitleVisible(false);
        } else {
            boolean subtitleEmpty = StringUtils2.isEmpty(((BannerItem) getData()).getSubtitle());
            setSubtitleVisible(!subtitleEmpty);
            applyBottomMargin(!subtitleEmpty);
        }
    }

    /**
     * The cast holds because contentLayout was added to the LinearLayout root with LinearLayout
     * params. At density 3 the margin is 21 pixels with a subtitle and 36 without. The value is
     * also kept for updateLayout's collapse offset.
     */
    private void applyBottomMargin(boolean atextVisible) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        int margin = atextVisible ? activity.dipToPx(7.0f) : activity.dipToPx(12.0f);
        layoutParams.bottomMargin = margin;
        bottomMargin = margin;
        contentLayout.requestLayout();
    }

    /**
     * True when anything for this item is already cached: a small drawable under the key or the
     * fallback key, or a movie for the image URL.
     */
    @Override
    protected boolean isCompact() {
        return DrawableCache.getSmallDrawable(getKey()) != null
                || DrawableCache.getSmallDrawable(getFallbackKey()) != null
                || DrawableCache.getMovie(getImageUrl()) != null;
    }

    /**
     * Returns null whenever loading is disabled. A cached drawable is returned and sets
     * fadePending, so the real image that follows replaces it without a fade.
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {
        if (!isLoadEnabled()) {
            return null;
        }

        Drawable drawable = DrawableCache.getSmallDrawable(key);
        if (drawable != null && !fadePending) {
            fadePending = true;
        }

        return drawable;
    }

    public void bind(Object data) {
        updateFromItem((BannerItem) data);
    }

    /**
     * Order matters: the loader is first called with the previous key and the image URL, then the
     * icon and state are reset, and only then are new loads started. When a movie is already
     * cached for the URL, the key-and-fallback load is skipped; the URL is requested whenever it
     * has text.
     */
    @Override
    public void bindView() {
        imageLoader.requestImage(imageKey, this);
        if(ImageUtils.hasText(getImageUrl())){
            imageLoader.requestImage(getImageUrl(), this);
        }

        // Set the default state for the item
        setIconDrawable(null, false);
        fadePending = false;
        // Captured here so that needsLoad and the next unbindView refer to this bind's image.
        imageKey = getKey();
        // Marks the movie as pending when none is cached for the URL yet; setIconDrawable hands
        // this flag to the GIF view.
        gifPending = DrawableCache.getMovie(getImageUrl()) == null;

        // Only load the drawable if no movie object
        if(!ImageUtils.hasText(getImageUrl()) || DrawableCache.getMovie(getImageUrl()) == null){
            imageLoader.displayImageWithFallback(imageKey, getFallbackKey(), this);
        }

        if(ImageUtils.hasText(getImageUrl())){
            imageLoader.displayImage(getImageUrl(), this);
        }
    }

    private Object getFallbackKey() {
        return getData() == null ? null : ((BannerItem) getData()).getFallbackUrl();
    }

    private Object getKey() {
        return getData() == null ? null : ((BannerItem) getData()).getKey();
    }

    private String getImageUrl() {
        return getData() == null ? null : ((BannerItem) getData()).getImageUrl();
    }

    /**
     * Makes the same requestImage calls as the start of bindView, using the key captured at the
     * last bind and the current image URL.
     */
    @Override
    public void unbindView() {
        imageLoader.requestImage(imageKey, this);
        if (ImageUtils.hasText(getImageUrl())){
            imageLoader.requestImage(getImageUrl(), this);
        }
    }

    /**
     * url must be non-null. The image URL goes through loadDrawable at banner size. Any other key
     * must be a String, and its cache name is the decimal hashCode, so "abc" becomes "96354". A
     * stored drawable of that name is tried first, then fetchDrawableCached with the URL.
     */
    @Override
    public Drawable getErrorDrawable(Object url) {
        Drawable drawable = null;
        if (url.equals(getImageUrl())){
            drawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        }else{
            String md5KeyStr = String.valueOf(url.hashCode());
            drawable = ImageLoader3.loadDrawableWithSize(getActivity(), md5KeyStr, false, ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawableCached(getActivity(), md5KeyStr, (String)url, false,ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
            }
        }
        return drawable;
    }

    /**
     * Accepts only the key captured at bind, the fallback key and the image URL, and only while
     * loading is enabled; results for any other key are refused.
     */
    @Override
    public boolean needsLoad(Object url) {
        return (url.equals(imageKey) || url.equals(getFallbackKey()) || url.equals(getImageUrl()))
                && isLoadEnabled();
    }

    /**
     * A drawable for the item's key is cached and retained, then shown. It appears without
     * animation if a cached default was already shown; otherwise it fades in, and loadData runs
     * when the card is in a visible list. Either way gifPending is cleared.
     */
    @Override
    public void setDrawable(Object url, Drawable d) {
        if (url.equals(getKey())) {
            DrawableCache.putSmallDrawable(url, d);
            DrawableCache.retainSmallDrawable(d);
            if (fadePending) {
                setIconDrawable(d, false);
                fadePending = false;
            } else {
                // Animate in the drawable change
                setIconDrawable(d, true);
                if (isInVisibleList()) {
                    loadData();
                }
            }
            gifPending = false;
        } else if (url.equals(getImageUrl())) {
            if (DrawableCache.getMovie(getImageUrl()) != null) {
                setIconDrawable(d, false);
            }
        }
    }

}
