/*
 * Shows a horizontal row for a video source: an icon, a title and an optional expand arrow. The
 * row takes click listeners from outside. Images are loaded through ImageLoader3, with
 * getAppName() as the only key this holder displays. Loaded drawables go into the small-drawable
 * cache of DrawableCache. refreshSource hides the row when there is no AppInfo and otherwise shows
 * the source name as the title.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class VideoSourceHolder extends BaseCardItem<AppInfo> implements ItemView,
        ImageLoader3.ImageTarget {
    private ImageView iconView,arrowView;
    private TextView titleView;
    private ImageLoader3 imageLoader;
    private LinearLayout container;

    public VideoSourceHolder(MarketBaseActivity activity, AppInfo data) {
        super(activity, data);
        imageLoader = ImageLoader3.getInstance(activity);
        initViews();
    }

    @Override
    public View getRootView() {
        return container;
    }

    /**
     * Returns the data's icon URL, or null without data. It is the image key everywhere, and
     * needsLoad, getDefaultDrawable and setDrawable call equals on it, so those paths need data to
     * be set.
     */
    public String getAppName() {
        return getData() == null ? null : getData().getIconUrl();
    }

    public void setIcon(Drawable icon) {
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setArrowVisible(boolean visible){
        if (arrowView != null) {
            arrowView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    public void setArrowExpanded(boolean expanded){
        if (arrowView != null) {
            // Expanded shows arrow_down; collapsed shows arrow_up.
            if (expanded) {
                arrowView.setImageResource(R.drawable.arrow_down);
            }else{
                arrowView.setImageResource(R.drawable.arrow_up);
            }
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }

    }

    public void setOnHeaderClickListener(OnClickListener lis) {
        if (container != null) {
            container.setOnClickListener(lis);
        }

    }

    public void setHeaderClickable(boolean lis) {
        if (container != null) {
            container.setClickable(lis);
        }

    }

    public void setIconSize(int size) {
        if (iconView != null) {
            // The cast holds because initViews adds iconView to a LinearLayout. requestLayout
            // applies the new size.
            LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
            lp.height = size;
            lp.width = size;
            iconView.requestLayout();
        }

    }
    public void setTitleSize(int size) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

    }
    public void setTitleSelected(boolean isSelected) {
        if (titleView != null) {
            titleView.setSelected(isSelected);
        }
    }

    public void initViews() {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        final int padding = activity.dipToPx(3);
        iconView = new ImageView(activity);
        // The default image is set as a background, and a loaded icon is set as the image on top
        // of it, so setIcon(null) reveals the default again.
        iconView.setBackgroundResource(R.drawable.ic_app_default);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(getActivity().getDimensionSize(R.dimen.pop_source_icon_width),
                        getActivity().getDimensionSize(R.dimen.pop_source_icon_width));
        lp.leftMargin = padding;
        lp.rightMargin = activity.dipToPx(2);
        container.addView(iconView, lp);

        titleView = new TextView(activity);
        // A fixed initial title, replaced by setTitle or refreshSource.
        titleView.setText("腾讯视频");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionSize(
                R.dimen.general_rule_f_2));
        titleView.setTextColor(activity.getColorById(R.color.pop_source_txt_color));

        lp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = padding;
        lp.topMargin = padding;
        lp.rightMargin = padding;
        container.addView(titleView, lp);
        arrowView = new ImageView(activity);
        // Hidden until setArrowVisible(true) is called.
        arrowView.setVisibility(View.GONE);
        arrowView.setImageResource(R.drawable.arrow_up);
        final int arrowSize = getActivity().getDimensionSize(R.dimen.video_source_arrow_width);
        lp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        lp.rightMargin = padding;
        container.addView(arrowView, lp);
    }

    public void refreshSource() {
        AppInfo appInfo = getData();
        if (appInfo == null) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            setTitle(appInfo.getSourceName());
        }
    }

    @Override
    public void bindView() {
        // requestImage runs, the icon is cleared, and then displayImage runs with the same key, so
        // a recycled row shows only the default until its icon arrives.
        imageLoader.requestImage(getAppName(), this);
        setIcon((Drawable) null);
        imageLoader.displayImage(getAppName(), this);
    }

    @Override
    public void unbindView() {
        imageLoader.requestImage(getAppName(), this);
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        if (isImageEnabled()) {
            // Returns a cached small drawable only for this row's own key, and only when image
            // loading is on.
            Drawable d = DrawableCache.getSmallDrawable(key);
            if (d != null && getAppName().equals(key))
                return d;
        }
        return null;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // The cache file name is the key's decimal hashCode; a local load is tried before a fetch.
        // The cast requires a String key.
        String md5 = String.valueOf(key.hashCode());
        Drawable d = ImageLoader3.loadDrawable(activity, md5, false);
        if (d == null) {
            d = ImageLoader3.fetchDrawable(activity, md5, (String) key, false);
        }
        return d;
    }

    @Override
    public boolean needsLoad(Object key) {
        if (key == null || !(getAppName().equals(key)))
            return false;
        return isImageEnabled();
    }

    @Override
    public void setDrawable(Object key, Drawable d) {
        // Every delivered drawable is cached, but it is shown only when it is non-null and belongs
        // to this row's key.
        DrawableCache.putSmallDrawable(key, d);
        DrawableCache.retainSmallDrawable(d);

        if (d != null && getAppName().equals(key)) {
            setIcon(d);
        }

    }

    public boolean isImageEnabled() {
        return SettingsManager.getInstance(activity).isImageLoadingOn();
    }
}
