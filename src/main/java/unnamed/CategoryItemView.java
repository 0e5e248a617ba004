/*
 * Builds one category row entirely in code. A clickable title column on the left holds the icon
 * and name, and a grid of tag buttons on the right holds two tags per row, separated by dividers.
 * setInfo stores the category and rebuilds both the title and the tag grid. bindView and
 * unbindView drive the category icon through ImageLoader3, with this object acting as both load
 * callback and image target. The icon loads only on Wi-Fi and only when the adapter allows it,
 * while each tag icon has its own callback. Taps on the title or on a tag go to an
 * OnCategoryClickListener.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.List;

public class CategoryItemView extends BaseCardItem<CategoryInfo> implements ItemView,
        ImageLoadCallback, ImageLoader3.ImageTarget {

    private MarketBaseActivity marketActivity;
    /**
     * The adapter that is also passed to the base as its ListContext; its canLoadImages gates icon
     * loading.
     */
    private AbstractItemAdapter<CategoryInfo> source;

    /**
     * Assigned only by setInfo, not by the constructor. setInfo must therefore run before refresh,
     * bindView or any image callback that reads it.
     */
    private CategoryInfo info;
    private LinearLayout rootLayout;
    private LinearLayout childContainer;
    private View topDivider;

    private TextView title;
    private IconView icon;
    /**
     * Set when getCachedDrawable is asked for the category icon and reset by loadImages;
     * onImageLoaded passes its inverse as the smooth flag.
     */
    private boolean imagesLoading = false;
    /**
     * One third of the screen width; the title column takes one share and the tag container takes
     * two.
     */
    private int itemWidth = 0;

    private OnCategoryClickListener listener;
    private boolean lazyLoad = false;

    public CategoryItemView(MarketBaseActivity activity, CategoryInfo info,
                            AbstractItemAdapter<CategoryInfo> source, boolean lazyLoad) {
        // The adapter doubles as the base class's ListContext.
        super(activity, info, source);
        this.marketActivity = activity;
        this.source = source;
        this.lazyLoad = lazyLoad;
        buildLayout();
    }

    public void setInfo(CategoryInfo info) {
        this.info = info;
        refresh();
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the whole view tree once: a vertical root with a 1-pixel top divider above a
     * horizontal row. The row's left column, itemWidth wide, stacks the icon over the title. Its
     * right column, twice itemWidth, receives the tag rows from bindTags. For example, on a
     * 1080-pixel-wide screen the columns are 360 and 720 pixels.
     */
    private void buildLayout() {
        if (itemWidth == 0)
            itemWidth = marketActivity.getScreenWidth() / 3;

        rootLayout = new LinearLayout(marketActivity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(marketActivity.getResources().getColor(R.color.bg_page));

        LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        topDivider = createTopDivider();
        rootLayout.addView(topDivider, topDividerParams);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(marketActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(layout, rootParams);

        LinearLayout titleLayout = new LinearLayout(marketActivity);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        // A tap anywhere in the title column reports info as read at click time, so it follows
        // later setInfo calls.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(info);
                }
            }
        });
        titleLayout.setBackgroundDrawable(marketActivity.getStateDrawable(R.drawable.category_item_bg_color));

        titleLayout.setId(1);

        // After its first layout pass this icon drops every requestLayout call. Later drawable
        // changes therefore repaint without relaying out the row; only requests made before that
        // first pass go through.
        icon = new IconView(marketActivity) {
            boolean laidOut = false;
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }

            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }
        };
        icon.setId(1);
        icon.setDefaultResource(R.drawable.ic_app_default);
        final int cate_tag_holder_title_icon = marketActivity.getResources().getDimensionPixelOffset(R.dimen.cate_tag_holder_title_icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(cate_tag_holder_title_icon, cate_tag_holder_title_icon);
        titleLayout.addView(icon, iconParams);

        title = new TextView(marketActivity);
        title.setId(3);
        int titleSize = marketActivity.getResources().getDimensionPixelOffset(R.dimen.general_rule_f_6);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        title.setTextColor(marketActivity.getResources().getColor(R.color.general_rule_c_5));
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.gravity = Gravity.CENTER_HORIZONTAL;
        txtParams.topMargin = marketActivity.getResources().getDimensionPixelOffset(R.dimen.cate_tag_holder_title_margin);
        titleLayout.addView(title, txtParams);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(titleLayout, titleParams);

        childContainer = new LinearLayout(marketActivity);
        childContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(itemWidth * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(childContainer, containerParams);
    }

    /**
     * Rebuilds the tag grid from scratch, clearing old rows first so that a second setInfo does
     * not stack rows. Each row holds two tag slots, with a 1-pixel divider on the left and another
     * after the first filled slot. An empty slot gets a blank weighted view, so a lone tag keeps
     * half the width.
     */
    private void bindTags() {
        List<CategoryTag> tags = info.getTags();
        childContainer.removeAllViews();
        if (tags != null && tags.size() != 0) {
            // The row count is the tag count divided by two, rounded up: 5 tags give 1 + 2.5 =
            // 3.5, truncated to 3, and 4 tags give 2.
            int childCount = (int) ((tags.size() % 2.0F == 0.0F) ? (tags.size() / 2.0F) : (1.0F + tags.size() / 2.0F));
            // One or two tags would give a single row, which is raised to two. The grid therefore
            // has at least two rows, and with one or two tags the second row is blank.
            if (childCount == 1)
                childCount = 2;
            for (int i = 0; i < childCount; i++) {

                LinearLayout tagLayout = new LinearLayout(marketActivity);
                View divider = createLeftDivider();
                tagLayout.addView(divider, new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));

                for (int j = 0; j < 2; j++) {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.weight = 1.0F;
                    if (i * 2 + j >= tags.size())
                        tagLayout.addView(new View(marketActivity), p);
                    else {
                        View view = createTagView(tags.get(i * 2 + j));
                        tagLayout.addView(view, p);
                        // Only the first slot adds an inner divider, so a full row reads divider,
                        // tag, divider, tag.
                        if (j < 1) {
                            View div = createLeftDivider();
                            tagLayout.addView(div, new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
                        }
                    }
                }
                int tag_height = marketActivity.getResources().getDimensionPixelOffset(R.dimen.cate_tag_holder_item_height);
                childContainer.addView(tagLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tag_height));
                // Horizontal dividers go only between rows, never after the last one.
                if (i < childCount - 1) {
                    childContainer.addView(createTopDivider(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
            }
        } else {
            // With no tags, the container stays empty after the clear above and only a log line is
            // written.
            Logger.e("tags ==" + ((tags == null) ? "null" : " not null"));
        }
    }

    /**
     * Records the tag as displayed each time its view is built, which happens on every bindTags.
     * The text fills the cell, and a 14 by 18 dp icon sits at its top-right corner; that icon is
     * loaded only when the tag has an icon URL.
     */
    private View createTagView(final CategoryTag tag) {
        AdAnalyticsManager.getInstance().recordDisplayed(tag);
        RelativeLayout relativeLayout = new RelativeLayout(marketActivity);
        TextView btn = new TextView(marketActivity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(info, tag);
                }
            }
        });
        btn.setBackgroundDrawable(marketActivity.getStateDrawable(R.drawable.category_item_bg_color));
        btn.setGravity(Gravity.CENTER);
        btn.setText(tag.getName());
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, marketActivity.getResources().getDimensionPixelOffset(R.dimen.general_rule_f_2));
        btn.setTextColor(marketActivity.getResources().getColor(R.color.general_rule_c_5));

        relativeLayout.addView(btn, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final ImageView tagIcon = new ImageView(marketActivity);
        RelativeLayout.LayoutParams imagelp = new RelativeLayout.LayoutParams(marketActivity.dip2px(14.0F), marketActivity.dip2px(18.0F));
        imagelp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imagelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        relativeLayout.addView(tagIcon, imagelp);

        if (!StringUtils2.isEmpty((CharSequence) tag.getIconUrl())) {
            // Unlike the category icon, this callback allows every load without a Wi-Fi check, and
            // it ignores results whose key is not this tag's URL.
            ImageLoader3.getInstance(marketActivity).displayImage(tag.getIconUrl(), new ImageLoadCallback() {
                @Override
                public void onImageLoaded(Object key, Drawable drawable) {
                    if (key.equals(tag.getIconUrl())) {
                        DrawableCache.putDrawable(key, drawable);
                        DrawableCache.retainDrawable(drawable);
                        tagIcon.setImageDrawable(drawable);
                    }
                }

                @Override
                public Drawable obtainDrawable(Object key) {
                    String hashKey = String.valueOf(key.hashCode());
                    Drawable loadDrawable = ImageLoader3.loadDrawable(marketActivity, hashKey, false);
                    return (loadDrawable == null) ? ImageLoader3.fetchDrawable(marketActivity, hashKey, (String) key, false) : loadDrawable;
                }

                @Override
                public Drawable getCachedDrawable(Object key) {
                    return key.equals(tag.getIconUrl()) ? DrawableCache.getDrawable(key) : null;
                }

                @Override
                public boolean shouldLoad(Object key) {
                    return true;
                }
            });
        }
        return relativeLayout;
    }

    private View createLeftDivider() {
        View divider = new View(marketActivity);
        divider.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.divider));
        return divider;
    }

    private View createTopDivider() {
        View divider = new View(marketActivity);
        divider.setBackgroundDrawable(marketActivity.getDrawableById(R.drawable.divider));
        return divider;
    }

    /**
     * Shows the 1-pixel divider at the top of the row, or removes it with GONE so that no space is
     * kept.
     */
    public void setDividerVisible(boolean visible) {
        if (topDivider != null)
            topDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the name when the title view exists, then rebuilds the tag grid; info must already be
     * set.
     */
    private void refresh() {
        if (title != null) {
            title.setText(info.getName());
        }
        bindTags();
    }

    /**
     * Receives taps on the title column with the category, and taps on a tag with both the
     * category and that tag.
     */
    public interface OnCategoryClickListener {
        public void onCategoryClick(CategoryInfo i);

        public void onTagClick(CategoryInfo i, CategoryTag tag);
    }

    /**
     * Clears the icon's foreground and resets imagesLoading before asking the loader to display
     * the category icon, with this object as the target.
     */
    public void loadImages() {
        Logger.e("loadImages");
        ImageLoader3.getInstance(marketActivity).requestImage(info.getIconUrl(), this);
        icon.setForegroundDrawable(null);
        imagesLoading = false;
        ImageLoader3.getInstance(marketActivity).displayImage(info.getIconUrl(), (ImageLoader3.ImageTarget) this);
    }

    public void releaseImages() {
        ImageLoader3.getInstance(marketActivity).requestImage(info.getIconUrl(), this);

    }

    public View getRootView() {
        return this.rootLayout;
    }

    public void bindView() {
        loadImages();
    }

    public void unbindView() {
        releaseImages();
    }

    /** The image-target steps, each the like-named callback step above. */
    public void setDrawable(Object key, Drawable d) {
        onImageLoaded(key, d);
    }

    public Drawable getErrorDrawable(Object key) {
        return obtainDrawable(key);
    }

    public Drawable getDefaultDrawable(Object key) {
        return getCachedDrawable(key);
    }

    public boolean needsLoad(Object key) {
        return shouldLoad(key);
    }

    /**
     * Answers only for the category icon URL, and other keys get null. A lookup for the icon also
     * sets imagesLoading, so the next onImageLoaded for it draws without smoothing.
     */
    public Drawable getCachedDrawable(Object key) {
        if (key.equals(info.getIconUrl())) {
            imagesLoading = true;
            return DrawableCache.getDrawable(key);
        } else {
            return null;
        }
    }

    public Drawable obtainDrawable(Object key) {
        // Tries the stored drawable under the hashCode-string key first, and fetches from the URL
        // only when that returns null.
        String hashKey = String.valueOf(key.hashCode());
        Drawable loadDrawable = ImageLoader3.loadDrawable(marketActivity, hashKey, false);
        return (loadDrawable == null) ? ImageLoader3.fetchDrawable(marketActivity, hashKey, (String) key, false) : loadDrawable;
    }

    /**
     * Allows loading the category icon only when canLoadImages does, and refuses every other key.
     */
    public boolean shouldLoad(Object key) {
        return key.equals(info.getIconUrl()) ? canLoadImages() : false;
    }

    /**
     * Ignores drawables for any key but the current icon URL, which drops results that arrive
     * after setInfo has switched categories. Accepted drawables are cached, retained and shown.
     */
    public void onImageLoaded(Object key, Drawable drawable) {
        if (key.equals(info.getIconUrl())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.retainDrawable(drawable);
            icon.setIconDrawable(drawable, !imagesLoading);
        }
    }

    public boolean isWifiConnected() {
        return SettingsManager.getInstance(this.marketActivity).isWifiConnected();
    }

    /**
     * Wi-Fi must be connected; when there is an adapter, the adapter must also allow image
     * loading.
     */
    public boolean canLoadImages() {
        if (source != null) {
            return this.isWifiConnected() && source.canLoadImages();
        } else {
            return this.isWifiConnected();
        }
    }

}
