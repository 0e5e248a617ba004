/*
 * Builds a horizontal row with a prize icon and a line of text that shows the draw points. The
 * class is also the ImageTarget through which ImageLoader3 delivers that icon. refresh points the
 * loader at the prize's icon URL. The loader callbacks accept only that current key. The loaded
 * flag records that a cached small drawable was found for the key, and setDrawable then shows the
 * image without animation.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import unnamed.ImageLoader3.ImageSize;
import unnamed.ImageLoader3.ImageTarget;

public class PrizeDrawIconView implements ImageTarget {
    private MarketBaseActivity activity;
    private DrawGift prize;
    private IconView icon;
    private ImageLoader3 loader;
    private LinearLayout layout;
    private String currentKey;
    private boolean loaded;

    public PrizeDrawIconView(MarketBaseActivity activity, DrawGift prize) {
        this.activity = activity;
        this.prize = prize;
        // init builds the views before refresh, because refresh writes into the icon.
        init();
    }

    public void init() {
        this.loader = ImageLoader3.getInstance(this.activity);
        buildContent();
        refresh();
    }

    private void buildContent() {
        layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        icon = new IconView(this.activity) {
            private boolean laidOut = false;

            // Once laid out, further layout requests are ignored
            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Set before super.onLayout, so requests made during this first layout pass are
                // already dropped.
                laidOut = true;
                super.onLayout(changed, l, t, r, b);
            }
        };
        icon.setId(R.id.list_icon);
        icon.setDefaultResource(R.drawable.ic_app_default);
        LinearLayout.LayoutParams iconlp = new LinearLayout.LayoutParams(activity.getDimensionPixelSize(R.dimen.list_icon_side), activity.getDimensionPixelSize(R.dimen.list_icon_side));
        iconlp.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(icon, iconlp);

        TextView draw = new TextView(activity);
        draw.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimension(R.dimen.text_size_18_pt));
        draw.setTextColor(activity.getColorValue(R.color.dlg_msg));
        // The prize's draw points fill the dlg_prize_point_draw_content format string.
        draw.setText(activity.getFormattedString(R.string.dlg_prize_point_draw_content, new Object[]{prize.getDrawPoints()}));
        LinearLayout.LayoutParams drawLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        drawLayout.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // Puts a 10 dp gap between the icon and the text.
        drawLayout.leftMargin = activity.dipToPx(10.0F);
        layout.addView(draw, drawLayout);
    }

    public View getView() {
        return layout;
    }

    private void setIconDrawable(Drawable icon, boolean animate) {
        if (this.icon != null) {
            this.icon.setIcon(icon, animate);
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object id) {
        if (id == null)
            return null;

        // A cached small drawable, when found for the current key, marks the key as loaded.
        Drawable small = DrawableCache.getSmallDrawable(id);
        if (id != null && small != null) {
            markLoaded(id, small);
        }
        return small;
    }

    protected void markLoaded(Object id, Drawable small) {
        // Only the current key can set the flag; drawables for earlier keys are ignored.
        if (id != null && small != null && (id.equals(currentKey()))) {
            if (!loaded)
                loaded = true;
        }
    }

    public void refresh() {
        // This is called with the previous key before currentKey is updated; on the first refresh
        // that key is null.
        loader.requestImage(currentKey, this);
        // The flag is cleared and the icon emptied before the key switches, so later markLoaded
        // calls apply to the new key.
        loaded = false;
        setIconDrawable(null, false);
        currentKey = currentKey();
        loader.displayImage(currentKey, this);
    }

    private String currentKey() {
        return prize.getIconUrl();
    }

    @Override
    public Drawable getErrorDrawable(Object id) {
        if (id == null) {
            return null;
        }

        // The cache key is the id's hashCode as text. The id must be a String, because it is cast
        // for the fetch.
        String key = String.valueOf(id.hashCode());
        Drawable drawable = ImageLoader3.loadDrawableWithSize(activity, key, false, ImageSize.ICON_PRIZE_IMAGELOAD);
        if (drawable == null) {
            drawable = ImageLoader3.fetchDrawableCached(activity, key, (String) id, false, ImageSize.ICON_PRIZE_IMAGELOAD);
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object id) {
        // Only the prize's current icon URL is accepted for loading.
        return id != null && id.equals(currentKey());
    }

    @Override
    public void setDrawable(Object id, Drawable drawable) {
        if (id != null) {
            // Results for stale keys are dropped. Accepted drawables are stored and retained in
            // DrawableCache.
            if (id.equals(currentKey())) {
                DrawableCache.putSmallDrawable(id, drawable);
                DrawableCache.retainSmallDrawable(drawable);
                // A key already marked loaded shows its image without animation and clears the
                // flag. Otherwise the icon is set with animation.
                if (loaded) {
                    setIconDrawable(drawable, false);
                    loaded = false;
                } else {
                    setIconDrawable(drawable, true);
                }
            }
        }
    }
}
