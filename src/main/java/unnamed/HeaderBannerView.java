package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * The banner strip at the head of a page: the banners' pictures side by side, a given number of
 * them across the screen, scrolling sideways when there are more. The strip keeps the touches that
 * start on it, so the page around it does not scroll or swipe with them.
 */
public class HeaderBannerView {

    /** Width to height of one banner picture. */
    private static final float ASPECT_RATIO = 1.0f;

    private MarketBaseActivity activity;

    private BannerStyle bannerStyle = new BannerStyle(1);

    private BannerView bannerView;

    /** How tall the strip is for a screen width. */
    public static class BannerStyle {
        private int columns;

        BannerStyle(int columns) {
            this.columns = columns;
        }

        public int getHeight(int screenWidth) {
            return (int) (screenWidth / columns / ASPECT_RATIO);
        }
    }

    /** The scrolling strip of pictures. */
    public class BannerView extends HorizontalScrollView {

        public BannerView() {
            super(activity);
            setHorizontalScrollBarEnabled(false);
        }

        /** Whether the touch (at screen coordinates) falls on this strip. */
        public boolean isTouchInIgnoredView(MotionEvent ev) {
            if (!isShown()) {
                return false;
            }
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }
    }

    public HeaderBannerView(MarketBaseActivity activity) {
        this.activity = activity;
    }

    /** Builds the strip for the banners, columns of them across the screen. */
    public View createView(List<BannerItem> items, int columns) {
        bannerStyle = new BannerStyle(columns);
        bannerView = new BannerView();
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int width = activity.getScreenWidth() / columns;
        int height = bannerStyle.getHeight(activity.getScreenWidth());
        for (BannerItem item : items) {
            final ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(width, height));
            ImageLoader3.getInstance(activity).requestImage(item.getImageUrl(), new ImageLoader3.ImageTarget() {
                @Override
                public void setDrawable(Object key, Drawable d) {
                    image.setImageDrawable(d);
                }

                @Override
                public Drawable getErrorDrawable(Object key) {
                    return null;
                }

                @Override
                public Drawable getDefaultDrawable(Object key) {
                    return null;
                }

                @Override
                public boolean needsLoad(Object key) {
                    return true;
                }
            });
        }
        bannerView.addView(row);
        return bannerView;
    }

    public BannerStyle getBannerStyle() {
        return bannerStyle;
    }

    public BannerView getBannerView() {
        return bannerView;
    }
}
