/*
 * Builds one list row for a subject entry in code: a white title header, a banner image with a
 * fixed aspect ratio, and a white footer showing date, comment count and an approval counter. The
 * constructor builds the view tree once. bindData fills the texts from getData(). bindView,
 * needsLoad, getDefaultDrawable, getErrorDrawable and setDrawable form the image-loader callback
 * cycle, keyed by the entry's image URL. The root layout drops layout requests after its first
 * layout while layoutLocked is set, so three of the text setters wrap setText in lockLayout and
 * unlockLayout. Clicking the approval text or the praise icon approves the entry once, updates the
 * count, shows a brief +1 and sends a request in the background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.SubjectInfoNew;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * Serves as a card item, a list row view, the click listener for its own approval controls, and
 * the image target that ImageLoader3 calls back with keys and drawables.
 */
public class BannerSubjectHolder extends BaseCardItem<SubjectInfoNew> implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget {

    private RelativeLayout root;
    /**
     * Scratch variable reused while building; each child gets a freshly created LayoutParams
     * before it is added, so rules never carry over between views.
     */
    private RelativeLayout.LayoutParams cellParams;

    private RelativeLayout header;
    private TextView readMoreText, titleText;

    private ImageFrame banner;

    private RelativeLayout footer;
    private TextView footerLeftText, footerMiddleText, approvalText;
    private ImageView praiseIcon;

    /**
     * Key of the image last requested for the banner; it is replaced in bindView and compared
     * against in needsLoad.
     */
    private Object loadKey;
    /**
     * Set by getDefaultDrawable on a cache hit and cleared in bindView and at the end of every
     * setDrawable call; it decides whether setDrawable calls loadData and which flag goes to
     * setBannerImage.
     */
    private boolean bannerLoaded;

    private ImageLoader3 imageLoader;
    private AbsListView listView;

    private TextView plusOneText;
    private ListAdapterBase callback;
    private MarketBaseActivity marketActivity;

    /**
     * Read by the root's requestLayout override; the text setters set it only for the span of one
     * setText call.
     */
    private boolean layoutLocked = false;

    public BannerSubjectHolder(MarketBaseActivity activity, SubjectInfoNew sin, AbsListView listView,
            ListAdapterBase callback) {
        // Fields are assigned before buildViews runs, because buildViews and updateRootLayout read
        // marketActivity and listView.
        super(activity, sin, callback);
        this.callback = callback;
        this.listView = listView;
        imageLoader = ImageLoader3.getInstance(activity);
        this.marketActivity = activity;

        buildViews();
    }

    private void buildViews() {
        // Anonymous root that filters layout requests: before its first onLayout every request
        // goes through, after it requests are dropped while layoutLocked is true.
        root = new RelativeLayout(marketActivity) {
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                // Skip relayout requests while text is being updated after the first layout
                if (!laidOut || !layoutLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Marks the first completed layout, from which point requestLayout starts
                // honouring layoutLocked.
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };

        // The same horizontal padding is later subtracted twice from the screen width, so the
        // banner and footer columns fit inside the padded root.
        int margin = getActivity().getDimensionPx(R.dimen.banner_multi_padding);
        root.setPadding(margin, 0, margin, 0);

        header = new RelativeLayout(marketActivity);
        header.setId(R.id.subjectnew_holder_header);
        header.setBackgroundColor(Color.WHITE);
        // Header height is fixed at 36 dp, like the footer's, leaving the banner to set the middle
        // height.
        cellParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, marketActivity.dpToPx(36));
        cellParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(header, cellParams);

        // Added before titleText because titleText's LEFT_OF rule refers to this view's id.
        readMoreText = new TextView(marketActivity);
        readMoreText.setId(R.id.subjectnew_holder_header_read);
        readMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimensionPx(R.dimen.general_rule_f_3));
        readMoreText.setTextColor(marketActivity.getColorById(R.color.banner_title_check));
        readMoreText.setSingleLine();
        readMoreText.setEllipsize(TextUtils.TruncateAt.END);
        readMoreText.setText("查看");
        readMoreText.setGravity(Gravity.CENTER);
        cellParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(readMoreText, cellParams);

        titleText = new TextView(marketActivity);
        titleText
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getActivity().getDimensionPx(R.dimen.text_size_18_pt));
        titleText.setTextColor(marketActivity.getColorById(R.color.banner_title));
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        cellParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // FILL_PARENT together with LEFT_OF gives the title the header space left of the read-more
        // label, so a long title is ellipsized rather than running under it.
        cellParams.addRule(RelativeLayout.LEFT_OF, readMoreText.getId());
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(titleText, cellParams);

        AppStateManager.getInstance();
        // Banner width is the screen width minus both paddings; a 1080 px screen with a 24 px
        // margin gives 1032 px.
        int width = AppStateManager.screenWidth - margin * 2;

        banner = new ImageFrame(marketActivity);
        banner.setId(R.id.subjectnew_holder_body);
        // Height keeps a fixed ratio to width: 1032 px wide gives (int)(1032 * 0.3377193) = 348
        // px.
        cellParams = new RelativeLayout.LayoutParams(width, (int) ((float) width * 0.3377193F));
        cellParams.addRule(RelativeLayout.BELOW, header.getId());
        root.addView(banner, cellParams);

        footer = new RelativeLayout(marketActivity);
        footer.setBackgroundColor(Color.WHITE);
        cellParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, marketActivity.dpToPx(36));
        cellParams.addRule(RelativeLayout.BELOW, banner.getId());
        root.addView(footer, cellParams);

        ImageView footerLeftImage = new ImageView(marketActivity);
        // Plain integer ids 100 to 103 let sibling RelativeLayout rules such as RIGHT_OF and
        // LEFT_OF refer to these footer views.
        footerLeftImage.setId(100);
        footerLeftImage.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.ic_calendar));
        int drawableWidth = marketActivity.dpToPx(15);
        cellParams = new RelativeLayout.LayoutParams(drawableWidth, drawableWidth);
        cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footer.addView(footerLeftImage, cellParams);

        footerLeftText = new TextView(marketActivity);
        footerLeftText.setId(R.id.subjectnew_holder_footer_left);
        footerLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(
                R.dimen.banner_app_txt_title_bottom));
        footerLeftText.setTextColor(marketActivity.getColorById(R.color.banner_title_txt_bottom));
        footerLeftText.setSingleLine();
        footerLeftText.setEllipsize(TextUtils.TruncateAt.END);
        footerLeftText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // Each footer text column gets a third of the width after two more margins; with width
        // 1032 and margin 24 that is (1032 - 48) / 3 = 328 px.
        cellParams = new RelativeLayout.LayoutParams((width - 2 * margin) / 3,
                LayoutParams.WRAP_CONTENT);
        cellParams.addRule(RelativeLayout.RIGHT_OF, footerLeftImage.getId());
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cellParams.leftMargin = marketActivity.dpToPx(4);
        footer.addView(footerLeftText, cellParams);

        ImageView footerMiddleImage = new ImageView(marketActivity);
        footerMiddleImage.setId(101);
        footerMiddleImage.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.ic_comment_sub));
        cellParams = new RelativeLayout.LayoutParams(drawableWidth, drawableWidth);
        // Placed right of the date text, so the comment group starts where the fixed-width date
        // column ends.
        cellParams.addRule(RelativeLayout.RIGHT_OF, footerLeftText.getId());
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footer.addView(footerMiddleImage, cellParams);

        footerMiddleText = new TextView(marketActivity);
        footerMiddleText.setId(R.id.subjectnew_holder_footer_middle);
        footerMiddleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(
                R.dimen.banner_app_txt_title_bottom));
        footerMiddleText.setTextColor(marketActivity.getColorById(R.color.banner_title_txt_bottom));
        footerMiddleText.setSingleLine();
        footerMiddleText.setEllipsize(TextUtils.TruncateAt.END);
        cellParams = new RelativeLayout.LayoutParams((width - 2 * margin) / 3,
                LayoutParams.WRAP_CONTENT);
        cellParams.addRule(RelativeLayout.RIGHT_OF, footerMiddleImage.getId());
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cellParams.leftMargin = marketActivity.dpToPx(4);
        footer.addView(footerMiddleText, cellParams);

        //点赞
        approvalText = new TextView(marketActivity);
        approvalText.setId(102);
        approvalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(
                R.dimen.banner_app_txt_title_bottom));
        approvalText.setTextColor(marketActivity.getColorById(R.color.banner_title_txt_bottom));
        approvalText.setSingleLine();
        approvalText.setEllipsize(TextUtils.TruncateAt.END);
        // Both the approval text and the praise icon route to onClick, so tapping either one
        // registers an approval.
        approvalText.setOnClickListener(this);
        approvalText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        cellParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned to the footer's right edge; praiseIcon is placed LEFT_OF it, so the icon shifts
        // with the width of the count text.
        cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cellParams.leftMargin = marketActivity.dpToPx(4);
        footer.addView(approvalText, cellParams);

        praiseIcon = new ImageView(marketActivity);
        praiseIcon.setId(103);
        praiseIcon.setOnClickListener(this);
        praiseIcon.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.ic_praise_normal));
        cellParams = new RelativeLayout.LayoutParams(drawableWidth, drawableWidth);
        cellParams.addRule(RelativeLayout.LEFT_OF, approvalText.getId());
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footer.addView(praiseIcon, cellParams);

        // Hidden overlay sharing approvalText's right-aligned spot; onClick shows and animates it,
        // then hides it again.
        plusOneText = new TextView(getActivity());
        plusOneText.setText("+1");
        plusOneText.setTextColor(getActivity().getColorValue(R.color.good_opinion));
        plusOneText.setVisibility(View.GONE);
        cellParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        cellParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        footer.addView(plusOneText, cellParams);
        // By this point listView is already set by the constructor, so the root receives its row
        // height here.
        updateRootLayout();

    }

    /**
     * Gives the root list-row LayoutParams whose height is the banner height plus 67 dp; the local
     * named width holds that height.
     */
    private void updateRootLayout() {
        if (root == null || listView == null) {
            return;
        }
        int rules = getActivity().getDimensionPx(R.dimen.banner_multi_padding);
        // Example: screen 1080 px and padding 24 px give (int)(1032 * 0.3377193) = 348; if
        // dpToPx(67) returns 201, the row is 549 px tall.
        int width = (int) ((float) (AppStateManager.screenWidth - rules * 2) * 0.3377193F)
                + marketActivity.dpToPx(67);
        android.view.ViewGroup.LayoutParams params = root.getLayoutParams();
        // A fresh root has no params, so new AbsListView.LayoutParams are made with the full
        // screen width; otherwise only width and height are overwritten and the params are set
        // again so the change takes effect.
        if (params == null) {
            root.setLayoutParams(new android.widget.AbsListView.LayoutParams(
                    AppStateManager.screenWidth, width));
        } else {
            params.width = LayoutParams.FILL_PARENT;
            params.height = width;
            root.setLayoutParams(params);
        }
    }

    /**
     * Pair every call with unlockLayout: while the root has been laid out and this flag is true,
     * the root ignores requestLayout, so a missed unlock leaves the row's layout frozen.
     */
    public void lockLayout() {
        layoutLocked = true;
    }

    public void unlockLayout() {
        layoutLocked = false;
    }

    /**
     * Holding the lock around setText means a text change does not start a layout pass through the
     * root once it has been laid out; the title's bounds come from its FILL_PARENT and LEFT_OF
     * rules.
     */
    private void setTitleText(CharSequence charsequence) {
        if (titleText != null) {
            lockLayout();
            titleText.setText(charsequence);
            unlockLayout();
        }
    }

    /**
     * Same lock pattern as setTitleText, applied to the date column.
     */
    private void setFooterLeftText(CharSequence charsequence) {
        if (footerLeftText != null) {
            lockLayout();
            footerLeftText.setText(charsequence);
            unlockLayout();
        }
    }

    /**
     * Same lock pattern, applied to the comment-count column.
     */
    private void setFooterMiddleText(CharSequence charsequence) {
        if (footerMiddleText != null) {
            lockLayout();
            footerMiddleText.setText(charsequence);
            unlockLayout();
        }
    }

    /**
     * The icon follows isApproved. Unlike the other setters, this one does not lock layout, and it
     * calls getData() unguarded.
     */
    private void setApprovalText(CharSequence text) {
        if (approvalText != null) {
            if (getData().isApproved()) {
                praiseIcon.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.ic_praise_focus));
            } else {
                praiseIcon.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.ic_praise_normal));
            }
            approvalText.setText(text);
        }
    }

    /**
     * Fills all four texts from the current entity; a null entity leaves the previous texts in
     * place. Counts pass through formatCount before being inserted into the format strings.
     */
    public void bindData() {
        SubjectInfoNew entity = getData();
        if (entity != null) {
            setTitleText(entity.getTitle());
            setFooterLeftText(entity.getDate());

            String approvalCount = formatCount(entity.getApprovalCount());
            setApprovalText(getActivity().formatString(R.string.subject_approval, new Object[]{approvalCount}));

            String readCount = formatCount(entity.getCommentCount());
            setFooterMiddleText(getActivity().formatString(R.string.subject_comment, new Object[]{readCount}));
        }
    }

    /**
     * Does nothing until buildViews has created banner; bindView passes null here before each new
     * request.
     */
    public void setBannerImage(Drawable drawable, boolean flag) {
        if (banner != null) {
            banner.setImage(drawable, flag);
        }
    }

    /**
     * The key is the entity's image URL, or null when there is no entity.
     */
    private String getLoadKey() {
        return getData() == null ? null : getData().getImageUrl();
    }

    @Override
    public void bindView() {
        // requestImage is called with the previous key before that key is replaced; then the
        // banner is given null and bannerLoaded is reset before the new key is taken.
        imageLoader.requestImage(loadKey, this);
        setBannerImage(null, false);
        bannerLoaded = false;

        loadKey = getLoadKey();
        // getData() must not be null here, unlike in bindData.
        imageLoader.displayImageWithFallback(loadKey, getData().getFallbackImage(), this);
    }

    @Override
    public void unbindView() {
        // Makes the same requestImage call that bindView makes, here with the current key as the
        // row leaves use.
        imageLoader.requestImage(loadKey, this);
    }

    @Override
    public View getRootView() {
        return root;
    }

    /**
     * Reads the global image-load setting on every call, so a changed setting applies to the next
     * load check.
     */
    public boolean isImageLoadingOn() {
        return SettingsManager.getInstance(getActivity()).isImageLoadEnabled();
    }

    /**
     * This returns what mayLoadImages returns. That in turn requires the image-load setting and,
     * when there is a callback, callback.canLoadImages().
     */
    public boolean canLoadImage() {
        return mayLoadImages();
    }

    public boolean mayLoadImages() {
        // With no callback only the setting matters; with one, both must allow loading, and
        // canLoadImages is not called while the setting is off.
        return callback != null ? isImageLoadingOn() && callback.canLoadImages() : isImageLoadingOn();
    }

    @Override
    public Drawable getDefaultDrawable(Object obj) {
        // A cache hit sets bannerLoaded, so the next setDrawable passes false to setBannerImage
        // and skips loadData; a miss leaves the flag unchanged.
        Drawable drawable = DrawableCache.getDrawable(obj);
        if (drawable != null && !bannerLoaded) {
            bannerLoaded = true;
        }
        return drawable;
    }

    @Override
    public Drawable getErrorDrawable(Object obj) {
        // The key must be a String because it is cast below; its hashCode as text names the sized
        // copy. The local lookup comes first, fetchDrawableWithSize with the key itself runs only
        // when that returns null, and the result may still be null.
        String str = String.valueOf(obj.hashCode());
        Drawable drawable = ImageLoader3.loadDrawableWithSize(getActivity(), str, false,
                ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawableWithSize(getActivity(), str, (String) obj, false,
                    ImageLoader3.ImageSize.ICON_BANNER_SINGLE_IMAGELOAD);
        }

        return drawable;
    }

    /**
     * Only the current key is loaded, and only when canLoadImage allows it. Replies for a stale key
     * return false.
     */
    @Override
    public boolean needsLoad(Object obj) {
        // A null obj throws NullPointerException here, while a null loadKey simply never matches.
        return obj.equals(loadKey) ? canLoadImage() : false;

    }

    @Override
    protected boolean isCompact() {
        // True when the cache already holds a drawable for the current image URL.
        return DrawableCache.getDrawable(getLoadKey()) != null;
    }

    @Override
    public void setDrawable(Object obj, Drawable drawable) {
        // Only a drawable for the current URL is cached, retained and shown; replies for other
        // keys are dropped, but bannerLoaded is still cleared below.
        if (obj.equals(getLoadKey())) {
            DrawableCache.putDrawable(obj, drawable);
            DrawableCache.retainDrawable(drawable);
            // loadData runs only when the drawable was not served from the cache through
            // getDefaultDrawable and the row is in the visible list.
            if (!bannerLoaded && isInVisibleList()) {
                loadData();
            }
            // The flag is true exactly when getDefaultDrawable recorded no cache hit since the
            // last reset.
            setBannerImage(drawable, !bannerLoaded);
        }
        // Cleared on every call so the next key starts with no cache hit recorded.
        bannerLoaded = false;

    }

    @Override
    public void onClick(View view) {
        // hasPraised is true when the entry is not yet approved, so the approve path runs at most
        // once per entry and later clicks only show a toast.
        boolean hasPraised = !getData().isApproved();
        if (hasPraised) {
            getData().setApproved(true);
            // The approved flag and count change locally before any request is sent, so the footer
            // shows the new value at once.
            getData().setApprovalCount(getData().getApprovalCount() + 1);
            // The approval is recorded in a FeatureInfo: entity id in time, type as text in name,
            // 1 in type and the new count in size, then stored through CommentManager.
            FeatureInfo fi = new FeatureInfo();
            fi.setTime(getData().getId());
            fi.setName("" + getData().getType());
            fi.setType(1);
            fi.setSize(getData().getApprovalCount());
            CommentManager.getInstance((Context) getActivity()).storeComment(fi, hasPraised);

            String str = formatCount(getData().getApprovalCount());
            setApprovalText(getActivity().formatString(R.string.subject_approval, new Object[]{str}));
            // Shows +1 with the highopinion animation and hides it again after 1000 ms through
            // runDelayed.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.highopinion);
            plusOneText.setVisibility(View.VISIBLE);
            plusOneText.startAnimation(anim);
            getActivity().runDelayed(new Runnable() {
                @Override
                public void run() {
                    plusOneText.setVisibility(View.GONE);
                }
            }, 1000);
            // The request runs off the UI thread. It reads getData() when it runs, not when the
            // click happens.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    HighOpinionTask highOpinionTask = new HighOpinionTask(getActivity());
                    highOpinionTask.setPath(OpPathLabels.getPath());
                    highOpinionTask.setParams(getData().getId(), Integer.valueOf(1),
                            getData().getType()).request();
                }
            });
        } else {
            // Already approved: only a toast, with no count change and no request.
            getActivity().showToast(R.string.comment_approvaled, 0);
        }
    }

    /**
     * Counts below 10000 print as plain digits; larger ones print whole ten-thousands with a
     * suffix, capped at 999. Examples: 9999 gives "9999", 25000 gives "2万+", and 12345678 gives
     * 1234 ten-thousands and so "999万+". Negative counts follow the same division: -20000 gives
     * "-2万+".
     */
    public static String formatCount(long l) {
        long tenThousands = l / 10000L;

        String s;
        if (tenThousands == 0L) {
            s = "" + l;
        } else if (tenThousands >= 999L) {
            s = "999万+";
        } else {
            s = tenThousands + "万+";
        }
        return s;
    }

}
