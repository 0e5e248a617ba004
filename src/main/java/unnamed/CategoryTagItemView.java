/*
 * Shows one category tag as an inflated layout with a name and an icon, loading the icon through
 * ImageLoader3 with this object as the callback.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class CategoryTagItemView extends BaseCardItem implements ItemView,
        ImageLoadCallback {
    /**
     * Field initializers run after the base constructor has stored the activity, so getActivity
     * already returns it here.
     */
    private ImageLoader3 imageLoader = ImageLoader3.getInstance(getActivity());
    private RelativeLayout rootView;
    private ImageView iconView;
    private TextView titleView;

    public CategoryTagItemView(MarketBaseActivity activity, CategoryTag info) {
        super(activity, info);
        initViews();
    }

    private void initViews() {
        rootView = (RelativeLayout) inflateLayout(R.layout.expand_category_item);
        titleView = (TextView) rootView.findViewById(R.id.tag_name);
        titleView.setTextColor(activity.getColorById(R.color.general_rule_c_1));
        iconView = (ImageView) rootView.findViewById(R.id.tag_icon);
    }

    /**
     * Every base setData call is routed through bindTag, so the title always matches the stored
     * tag.
     */
    @Override
    public void setData(Object data) {
        bindTag((CategoryTag)data);
    }

    public void bindTag(CategoryTag info) {
        super.setData(info);
        titleView.setText(info.getName());
    }

    /**
     * Clears the old icon first, so a reused view shows nothing until the new tag's icon arrives.
     */
    public void bindView() {
        iconView.setImageDrawable(null);
        imageLoader.displayImage(((CategoryTag)getData()).getIconUrl(), this);
    }

    public void unbindView() {
    }

    public View getRootView() {
        return this.rootView;
    }

    public Drawable getCachedDrawable(Object key) {
        return DrawableCache.getDrawable(key);
    }

    public Drawable obtainDrawable(Object key) {
        String hashKey = String.valueOf(key.hashCode());
        // Tries the stored drawable under the hashCode-string key, and fetches from the URL only
        // on a miss.
        Drawable loadDrawable = ImageLoader3.loadDrawable(getActivity(), hashKey, false);
        return (loadDrawable == null) ? ImageLoader3.fetchDrawable(getActivity(), hashKey, (String) key, false) : loadDrawable;
    }

    public boolean shouldLoad(Object key) {
        return true;
    }

    /**
     * A drawable whose key is not the current tag's URL is dropped, so a late load for a previous
     * tag cannot overwrite the icon.
     */
    public void onImageLoaded(Object key, Drawable drawable) {
        if (key.equals(((CategoryTag)getData()).getIconUrl())) {
            DrawableCache.putDrawable(key, drawable);
            DrawableCache.retainDrawable(drawable);
            this.iconView.setImageDrawable(drawable);
        }
    }

    /**
     * The pressed style uses the button background and the unpressed style uses the action-bar
     * colour; both set the bt_text colour.
     */
    public void setPressedStyle(boolean isPress) {
        if (isPress) {
            titleView.setBackgroundResource(R.drawable.feautred_btn_category);
            titleView.setTextColor(getActivity().getColorById(R.color.bt_text));
        } else {
            titleView.setBackgroundColor(getActivity().getColorById(R.color.action_bar_background));
            titleView.setTextColor(activity.getColorById(R.color.bt_text));
        }
    }
}
