/*
 * Shows a tag as an inflated layout with a title text and a corner image loaded from a URL. The
 * constructor inflates the layout, then refreshContent sets the tag text, starts loading the
 * corner image when a URL exists and applies a color string. Loaded images are cached and placed
 * in the corner view, and setHighlighted swaps the title's background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class TagCard extends BaseCardItem<TagData> implements ItemView,
        ImageLoader3.ImageTarget {

    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView cornerImage;

    private int titlePaddingLeft = activity.getDimensionPx(R.dimen.tag_title_left_padding);
    private int titlePaddingTop = activity.getDimensionPx(R.dimen.tag_title_top_padding);
    private ImageLoader3 imageLoader;
    private LayoutInflater inflater;

    public TagCard(MarketBaseActivity activity, TagData tagData) {
        super(activity, tagData);
        imageLoader = ImageLoader3.getInstance(activity);
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.tag_item_layout, null);
        titleText = (TextView) rootLayout.findViewById(R.id.tv_title);
        // Padding is applied here and again in setHighlighted, since the title keeps the same
        // insets in both states.
        titleText.setPadding(titlePaddingLeft, titlePaddingTop, titlePaddingLeft, titlePaddingTop);
        cornerImage = (ImageView) rootLayout.findViewById(R.id.iv_corner);
        refreshContent();
    }

    public void refreshContent() {
        if (getData() != null) {
            TagData tagDate = getData();
            titleText.setText(tagDate.getActionTag());
            // actionValue is the corner image URL; loading starts only when it is present.
            if (tagDate.getActionValue() != null) {
                bindView();
            }
            String color_text = tagDate.getActionName();
            // actionName is parsed as a color. A string Color.parseColor rejects falls back to
            // opaque black, and null keeps the layout's color.
            if (color_text != null) {
                try {
                    titleText.setTextColor(Color
                            .parseColor(color_text));
                } catch (Exception ex) {
                    titleText.setTextColor(0xff000000);
                }
            }
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object tag) {
        return DrawableCache.getSmallDrawable(tag);
    }

    @Override
    public Drawable getErrorDrawable(Object tag) {
        if (tag == null)
            return null;
        Drawable loadingDrawable = null;
        // The local cache name is the string form of the tag's hashCode: a stored image is tried
        // first, then the URL is fetched.
        String md5Url = String.valueOf(tag.hashCode());
        loadingDrawable = ImageLoader3.loadDrawable(getActivity(), md5Url, false);
        if (loadingDrawable == null) {
            String url = (String) tag;
            loadingDrawable = ImageLoader3
                    .fetchDrawable(getActivity(), md5Url, url, false);
        }
        return loadingDrawable;
    }

    @Override
    public boolean needsLoad(Object tag) {
        // Only the current tag's image URL is accepted for loading.
        if (tag.equals(getData().getActionValue())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setDrawable(Object tag, Drawable d) {
        if (tag == null) {
            return;
        }
        DrawableCache.putSmallDrawable(tag, d);
        DrawableCache.retainSmallDrawable(d);
        cornerImage.setImageDrawable(d);
    }

    @Override
    public void bindView() {
        imageLoader.requestImage(getData().getActionValue(), this);
        imageLoader.displayImage(getData().getActionValue(), this);
    }

    @Override
    public void unbindView() {
        imageLoader.requestImage(getData().getActionValue(), this);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public void setHighlighted(boolean isHighlight) {
        if (isHighlight) {
            titleText.setBackgroundResource(R.drawable.btn_featured_normal);
        } else {
            titleText.setBackgroundResource(R.drawable.btn_featured_disable);
        }
        // A background drawable with its own padding replaces the view's padding, so the fixed
        // insets are restored after each swap.
        titleText.setPadding(titlePaddingLeft, titlePaddingTop,
                titlePaddingLeft, titlePaddingTop);
    }
}
