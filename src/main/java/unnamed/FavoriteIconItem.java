/*
 * Builds a card for a BoutiqueInfo entirely in code. A header row holds the icon, title, size and
 * comment count, with a wide image below and a two-line description at the bottom. bindView and
 * unbindView register this item with the shared ImageLoader3 for its icon and image keys. The
 * loader calls back through getDefaultDrawable, needsLoad, getErrorDrawable and setDrawable, and
 * setDrawable routes each drawable to the icon or the image by comparing keys. refresh copies the
 * text fields from the current data.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

/**
 * Card view for one BoutiqueInfo. It acts as its own image target, so every loader callback
 * arrives here with the key that was requested.
 */
public class FavoriteIconItem extends BaseCardItem<BoutiqueInfo> implements ItemView,
        ImageLoader3.ImageTarget {

    private LinearLayout rootLayout = null;
    private ImageView iconView;

    private ImageFrame imageFrame;
    private TextView descView;

    /**
     * Shared ImageLoader3 instance; despite its name, it loads images rather than app downloads.
     */
    private ImageLoader3 downloadManager = null;

    private TextView titleView;
    private TextView sizeView;
    private TextView commentView;

    /**
     * True when getDefaultDrawable found the image already cached. setDrawable then shows the
     * image without animation and skips loadData.
     */
    private boolean imageLoaded = false;

    public FavoriteIconItem(MarketBaseActivity activity, BoutiqueInfo info,
            ListAdapterBase adapter) {
        super(activity, info, adapter);
        downloadManager = ImageLoader3.getInstance(activity);
        initViews();
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public String getImageKey() {
        // Keys are the data's URLs, or null when no data is set.
        return getData() == null ? null : getData().getImageUrl();
    }

    public String getIconKey() {
        return getData() == null ? null : getData().getIconUrl();
    }

    public void setIcon(Drawable d) {
        if (iconView != null) {
            // The icon is applied as the view's background, the same slot the placeholder from
            // bindView uses.
            iconView.setBackgroundDrawable(d);
        }
    }

    public void setImage(Drawable d, boolean animate) {
        if (imageFrame != null) {
            imageFrame.setImage(d, animate);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSize(String size) {
        if (sizeView != null) {
            sizeView.setText(size);
        }
    }

    public void setComments(String comment) {
        if (commentView != null) {
            commentView.setText(comment);
        }
    }

    public void setDesc(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }

    /**
     * Stacks the header row, the image frame and the description vertically, with 12 dp of side
     * padding. updateImageSize runs before the frame is added so the frame already has its size.
     */
    private void initViews() {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundDrawable(getActivity().getDrawableById(R.drawable.bg_list_item));
        int margin = getActivity().dip2px(12);
        rootLayout.setPadding(margin, 0, margin, 0);

        View iconLayout = createIconLayout();
        if (iconLayout != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(iconLayout, params);
        }

        imageFrame = new ImageFrame(getActivity());
        updateImageSize();
        rootLayout.addView(imageFrame);

        descView = new TextView(getActivity());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimension(R.dimen.general_rule_f_3));
        descView.setTextColor(getActivity().getColorList(R.color.general_rule_c_3));
        // The description is capped at two lines, with an ellipsis at the end.
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setLineSpacing(getActivity().dip2px(1), 1.0f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getActivity().getDimensionPixel(R.dimen.excellent_desc_margin_top);
        params.bottomMargin = getActivity().getDimensionPixel(R.dimen.excellent_desc_margin_bottom);

        rootLayout.addView(descView, params);
    }

    private View createIconLayout() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setPadding(0, getActivity().dip2px(10), 0, getActivity().dip2px(7));

        iconView = new ImageView(getActivity());
        // The ids 1, 2, 3 and 5 are unique within this RelativeLayout, which lets the RIGHT_OF,
        // BELOW, ALIGN_LEFT and ALIGN_TOP rules below find their anchors.
        iconView.setId(1);
        iconView.setBackgroundResource(R.drawable.ic_select);
        iconView.setEnabled(false);
        int iconSize = getActivity().getDimensionPixel(R.dimen.excellent_recommend_icon_width);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = getActivity().dip2px(4);
        layout.addView(iconView, params);

        titleView = new TextView(getActivity());
        titleView.setId(2);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                R.dimen.general_rule_f_6));
        titleView.setTextColor(getActivity().getColorList(R.color.general_rule_c_5));

        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title sits to the right of the icon and is 7 dp away from it.
        params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = getActivity().dip2px(7);
        layout.addView(titleView, params);

        sizeView = new TextView(getActivity());
        sizeView.setId(3);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                R.dimen.general_rule_f_3));
        sizeView.setTextColor(getActivity().getColorList(R.color.general_rule_c_3));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Size text is placed under the title and starts at the title's left edge.
        params.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        params.topMargin = getActivity().dip2px(1);
        layout.addView(sizeView, params);

        commentView = new TextView(getActivity());
        commentView.setId(5);
        commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                R.dimen.general_rule_f_3));
        commentView.setTextColor(getActivity().getColorList(R.color.general_rule_c_3));

        Drawable drawable = getActivity().getDrawableById(R.drawable.ic_comment_normal);
        int size = getActivity().dip2px(15);
        // setCompoundDrawables uses the drawable's bounds as given, so they are set here to 15 dp
        // square first.
        drawable.setBounds(0, 0, size, size);
        commentView.setCompoundDrawables(drawable, null, null, null);
        commentView.setCompoundDrawablePadding(getActivity().dip2px(4));

        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Comment count sits at the right edge, with its top aligned to the size text.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_TOP, sizeView.getId());
        params.topMargin = getActivity().dip2px(2);
        layout.addView(commentView, params);

        return layout;
    }

    /**
     * Example: if the screen width is 1080 and dip2px(12) returns 36, width is 1008 and height is
     * (int)(1008 * 0.33783785) = 340. The params are replaced only when the current height
     * differs, so repeated calls do not reset the layout.
     */
    private void updateImageSize() {
        if (imageFrame != null) {
            int margin = getActivity().dip2px(12);
            int width = getActivity().getScreenWidth() - margin * 2;
            int height = (int) (width * 0.33783785F);

            ViewGroup.LayoutParams params = imageFrame.getLayoutParams();
            if (params != null) {
                if (params.height == height) {
                    return;
                }
            }

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
            imageFrame.setLayoutParams(imageParams);
        }
    }

    /**
     * Does nothing without data. Otherwise it re-checks the image size, then sets title, size,
     * comment and description text.
     */
    public void refresh() {
        BoutiqueInfo info = getData();
        if (info != null) {
            updateImageSize();
            setTitle(info.getTitle());
            setSize(info.getSizeText());
            setComments(info.getCommentText());
            setDesc(info.getDescription());
        }
    }

    @Override
    public void bindView() {
        // For each key, the item is registered first, a placeholder is shown (ic_select for the
        // icon, nothing for the image), and then display is requested. imageLoaded is reset before
        // displayImage, so a cache hit reported through getDefaultDrawable can set it again.
        downloadManager.requestImage(getIconKey(), this);
        setIcon(getActivity().getDrawableById(R.drawable.ic_select));

        downloadManager.displayImage(getIconKey(), this);

        downloadManager.requestImage(getImageKey(), this);
        setImage(null, false);
        imageLoaded = false;
        downloadManager.displayImage(getImageKey(), this);
    }

    @Override
    public void unbindView() {

        // Repeats the request registration for both keys and clears imageLoaded.
        downloadManager.requestImage(getIconKey(), this);

        imageLoaded = false;
        downloadManager.requestImage(getImageKey(), this);
    }

    @Override
    public Drawable getDefaultDrawable(Object id) {
        // Returns the cached small drawable for the key, if there is one. A hit on the image key
        // sets imageLoaded, so the later setDrawable shows the image without animation.
        Drawable d = DrawableCache.getSmallDrawable(id);
        if (d != null) {
            if (getImageKey().equals(id)) {
                imageLoaded = true;
            }
        }
        return d;
    }

    @Override
    public Drawable getErrorDrawable(Object arg0) {

        Drawable drawable = null;

        if (arg0 == null) {
            return drawable;
        }

        // A null key gives null. Otherwise the key's hash names a local file that is tried first;
        // if nothing is found, the key is fetched as a URL.
        String dirId = String.valueOf(arg0.hashCode());
        // 首先在文件下查找
        drawable = ImageLoader3.loadDrawable(getActivity(), dirId, false);

        if (drawable == null) {
            // 去下载图片
            drawable = ImageLoader3.fetchDrawable(getActivity(), dirId, (String) arg0, false);
        }

        return drawable;
    }

    @Override
    public boolean needsLoad(Object arg0) {
        // Loading is allowed only for this card's own icon or image key, and only while the
        // image-loading setting is enabled.
        if (arg0 != null && (getIconKey().equals(arg0) || getImageKey().equals(arg0))) {
            return isDownloading();
        } else {
            return false;
        }
    }

    private boolean isDownloading() {
        SettingsManager sm = SettingsManager.getInstance(getActivity());
        return sm.isLoadImageEnabled();
    }

    @Override
    protected boolean isCompact() {
        // Reports compact when the image is already in DrawableCache.
        return DrawableCache.getSmallDrawable(getImageKey()) != null;
    }

    @Override
    public void setDrawable(Object arg0, Drawable arg1) {

        // Every delivered drawable is cached and retained before it is used. The image animates
        // and may trigger loadData only when it was not a cache hit. imageLoaded is cleared
        // afterwards. A drawable whose key matches the icon key instead goes to the icon view.
        DrawableCache.putSmallDrawable(arg0, arg1);
        DrawableCache.retainSmallDrawable(arg1);
        if (getImageKey().equals(arg0)) {
            setImage(arg1, !imageLoaded);
            if (!imageLoaded) {
                if (isInVisibleList()) {
                    loadData();
                }
            }
            imageLoaded = false;
        } else if (getIconKey().equals(arg0)) {
            setIcon(arg1);
        }
    }

}
