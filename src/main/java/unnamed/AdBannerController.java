/*
 * Builds an auto-playing ad carousel from a list of AppSearchInfo entries, either as a bare
 * AdGallery or as a RelativeLayout that lays a caption and a page indicator strip over the
 * gallery's bottom edge. createPagerView picks the form from the dimension value. createLayout
 * always calls createGallery first, which copies the entries into the shared list, creates the
 * gallery and its CarouselAdapter, and points the TouchForwarder at the gallery. The shared list
 * is read by the selection listener under a lock on the list and is refilled by setItems. Touches
 * from the hosting pager reach the gallery only while the ad row is visible and still attached to
 * its list.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class AdBannerController implements OnClickListener {

    private MarketBaseActivity activity;

    /**
     * The list object handed to the adapter in createGallery and read by the selection listener;
     * it is cleared and refilled, never reassigned.
     */
    private List<AppSearchInfo> items = new ArrayList<AppSearchInfo>(3);

    private AdGallery gallery;

    private SelectionIndicator indicator;

    private CarouselAdapter adapter;

    /**
     * Root of whatever createGallery or createLayout last built; the pager touch dispatcher checks
     * its visibility.
     */
    private View container;

    private TouchForwarder touchTracker;

    /**
     * Set only by the two-argument constructor; createPagerView dereferences it for any dimension
     * other than 1.
     */
    private BaseChannelView pager;

    public AdBannerController(MarketBaseActivity activity) {
        this.activity = activity;
        touchTracker = new TouchForwarder();
    }

    public AdBannerController(MarketBaseActivity activity, BaseChannelView pager) {
        this.activity = activity;
        this.pager = pager;
        touchTracker = new TouchForwarder();
    }

    /**
     * Needs a non-empty list, because the initial caption is read from the first entry. Stores the
     * RelativeLayout in container, replacing the gallery that createGallery stored there.
     */
    public View createLayout(List<AppSearchInfo> list, int dimension) {
        final RelativeLayout container = new RelativeLayout(activity);
        // Must run before the steps below: it sets the gallery field and fills items.
        createGallery(list, dimension);
        container.addView(gallery);

        // bottom part.
        RelativeLayout bottom = new RelativeLayout(activity);
        bottom.setBackgroundColor(activity.getResColor(R.color.bottom_part_bg));
        container.setFocusable(false);

        indicator = new SelectionIndicator(activity);
        // This id is the anchor for the title's LEFT_OF rule, so the title ends before the
        // indicator.
        indicator.setId(R.id.pic_small_circle);
        int indicatorPadding = activity.getDimenPixelSize(R.dimen.ads_indicator_item_horizontal_padding);
        int indicatorVPadding = activity.getDimenPixelSize(R.dimen.ads_indicator_item_vertical_padding);
        indicator.setPadding(indicatorPadding, indicatorVPadding, indicatorPadding, indicatorVPadding);
        indicator.setInterval(indicatorPadding);
        indicator.setIndicatorDrawable(activity.getResDrawable(R.drawable.ad_indicator));

        gallery.setSelectionIndicator(indicator);

        // ad title.
        final TextView title = new TextView(activity);
        title.setTextColor(activity.getResColor(R.color.title_color));
        title.setPadding(0, 0, 10, 0);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenPixelSize(R.dimen.ads_title_text_size));

        // add indicator.
        LayoutParams indicatorLps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indicatorLps.addRule(RelativeLayout.CENTER_VERTICAL);
        indicatorLps.rightMargin = activity.getDimenPixelSize(R.dimen.ads_indicator_margin_right);
        bottom.addView(indicator, indicatorLps);

        // add search keywords.
        LayoutParams titleLps = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleLps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleLps.addRule(RelativeLayout.CENTER_VERTICAL);
        // With ALIGN_PARENT_LEFT and FILL_PARENT, the title spans from the left edge to the
        // indicator, and long keywords are ellipsized at the end.
        titleLps.addRule(RelativeLayout.LEFT_OF, R.id.pic_small_circle);
        titleLps.leftMargin = activity.getDimenPixelOffset(R.dimen.ads_title_left_margin);
        bottom.addView(title, titleLps);

        LayoutParams bottomLps = new LayoutParams(LayoutParams.FILL_PARENT, activity
                .getDimenPixelSize(R.dimen.ads_bottom_height));
        // The gallery id is R.id.gal_ads, set in createGallery. The strip is added after the
        // gallery in the same RelativeLayout, so it sits on top of the gallery's bottom edge.
        bottomLps.addRule(RelativeLayout.ALIGN_BOTTOM, gallery.getId());
        container.addView(bottom, bottomLps);

        title.setText(items.get(0).getSearchKey());

        gallery.setOnSelectionChangeListener(new AdGallery.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int selectedItem, View view) {
                // Ignores callbacks until the selected view sits at left offset 0, which filters
                // out positions reached mid-scroll.
                if (view == null || view.getLeft() != 0) {
                    return;
                }

                synchronized (items) {
                    if (items.size() == 0 || items == null) {
                        return;
                    }
                    // Clamps to the last entry. For example, with 3 items and selectedItem 5, the
                    // index is 2.
                    int index = Math.min(items.size() - 1, selectedItem);
                    title.setText(items.get(index).getSearchKey());

                    if (view.getTag() instanceof AppIconItem) {
                        ((AppIconItem) view.getTag()).loadData();
                    }
                }
            }
        });

        this.container = container;
        return this.container;
    }

    /**
     * Copies the given entries into the shared list, so a later change to the caller's list does
     * not affect the carousel.
     */
    public AdGallery createGallery(List<AppSearchInfo> items, int dimension) {
        this.items.clear();
        this.items.addAll(items);
        gallery = new AdGallery(activity);
        gallery.setSoundEnabled(true);
        // ad item not focusable.
        gallery.setId(R.id.gal_ads);
        gallery.setFocusable(false);
        gallery.setFlingEnabled(false);
        // ad item space.
        int spacing = activity.getDimenPixelSize(R.dimen.ads_item_gap);

        gallery.setPadding(0, 0, 0, 0);

        gallery.setAutoPlayEnabled(true);
        gallery.setAutoPlayJumpAmount(1);

        // Passes the aspect ratio for this dimension and the item gap; the other arguments are
        // constants.
        gallery.setCustomLayout(true, getAspectRatio(dimension), 1, 1, 0, spacing);
        gallery.setFlowStyle(2);

        // adapter.
        adapter = new CarouselAdapter(activity, this.items, gallery, dimension);
        gallery.setAdapter(adapter);
        // The forwarder has a target only after this call, so forwarding depends on the gallery
        // being built.
        touchTracker.setTargetView(gallery);

        // When the gallery is used on its own, it is the container.
        container = gallery;

        gallery.setOnSelectionChangeListener(new AdGallery.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int selectedItem, View view) {
                if (view == null || view.getLeft() != 0) {
                    return;
                }
                if (view.getTag() instanceof AppIconItem) {
                    ((AppIconItem) view.getTag()).loadData();
                }
            }
        });

        return gallery;
    }

    /**
     * Dimension 1 returns the bare gallery with no pager hookup. Any other value builds the full
     * layout, registers the gallery as an interceptor with the pager, and installs a touch
     * dispatcher.
     */
    public View createPagerView(final AbsListView listView, List<AppSearchInfo> items, final View itemView, int dimension) {
        View pagerView;
        if (dimension == 1) {
            pagerView = createGallery(items, dimension);
        } else {
            pagerView = createLayout(items, dimension);
            pager.addInterceptorView(gallery);
            pager.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {
                @Override
                public boolean dispatch(MotionEvent e) {
                    // Accepts touches only while the container is visible and itemView is still a
                    // child of listView.
                    boolean acceptTouches = listView != null && itemView != null && container != null
                            && container.getVisibility() == View.VISIBLE
                            && listView.indexOfChild(itemView) >= 0;
                    // The && short-circuits, so the forwarder is not called for touches that are
                    // not accepted.
                    return acceptTouches && touchTracker.forwardTouchEvent(e);
                }
            });
        }

        return pagerView;
    }

    /**
     * Dimension 1 gives 1.9672132 and 7 gives 4; every other value, such as 3, gives 2.6519337.
     */
    public static float getAspectRatio(int dimension) {
        return dimension == 1 ? 1.9672132f
                : dimension == 7
                    ? 4f : 2.6519337f;
    }

    @Override
    public void onClick(View v) {
    }

    public TouchForwarder getTouchTracker() {
        return touchTracker;
    }

    public AdGallery getGallery() {
        return gallery;
    }

    /**
     * False before createGallery runs, because the adapter is still null.
     */
    public boolean hasItems() {
        return adapter != null && adapter.getCount() > 0;
    }

    /**
     * The shared list gets a copy and the indicator gets the new count, but the adapter receives
     * the caller's list itself.
     */
    public void setItems(List<AppSearchInfo> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            if (indicator != null) {
                indicator.setCount(this.items.size());
            }
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    public void setAutoPlay(boolean autoplay) {
        if (gallery != null) {
            gallery.setAutoPlayEnabled(autoplay);
        }
    }

    /**
     * Returns false when only createGallery has run, since the indicator is created only in
     * createLayout.
     */
    public boolean refreshIndicator() {
        boolean success = false;
        if (indicator != null && adapter != null) {
            indicator.setCount(adapter.getCount());
            success = true;
        }
        return success;
    }
}
