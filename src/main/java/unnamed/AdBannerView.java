/*
 * Builds an auto-playing ad carousel inside the given RelativeLayout, with a bottom strip showing
 * the current item's title and a position indicator, and links it to a tabbed pager. The
 * constructor builds the views once, and setAdapter must be called before refresh, because refresh
 * and the title lookup both read the stored adapter. Each selection change in the gallery sets the
 * title to that item's search key. updateIndicator resets the title to item 0 and sets the
 * indicator to the item count. bindPager sends pager touches to the gallery and cancels the list's
 * touch when the gallery takes the gesture.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.common.ui.widget.SelectionIndicator;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketViewPager;
import com.azyx.play.R;

public class AdBannerView extends BaseAdView<String> {
    
    private AdGallery gallery;
    private TextView titleView;
    private CarouselAdapter adapter;
    private SelectionIndicator indicator;
    /**
     * Forwards touch events to the gallery. It is created in initViews and used by bindPager's
     * dispatcher to decide whether the gallery takes a gesture.
     */
    private TouchForwarder gestureHelper;
    
    public AdBannerView(RelativeLayout p,MarketBaseActivity activity) {
        super(p, activity);
        initViews(p);
    }

    public AdGallery getGallery() {
        return gallery;
    }
    
    /**
     * Adds the gallery directly to the given layout, then adds a bottom strip holding the
     * indicator and the title. The strip is added after the gallery, so it is drawn over it. The
     * method returns the same layout it was given.
     */
    private View initViews(RelativeLayout p) {
        RelativeLayout relative = new RelativeLayout(getActivity()); 

        p.setFocusable(false);
        
        gestureHelper = new TouchForwarder();
        gallery = new AdGallery(getActivity());
        gestureHelper.setTargetView(gallery);
        // The strip's ALIGN_BOTTOM rule below needs this id to pin the strip to the gallery's
        // bottom edge.
        gallery.setId(R.id.gal_ads);
        gallery.setFocusable(false);
        gallery.setFlingEnabled(false);
        final int space = getActivity().getDimensionPixelSize(R.dimen.ads_item_gap);
        gallery.setPadding(0,0,0,0);
        gallery.setAutoPlayEnabled(true);
        gallery.setAutoPlayJumpAmount(1);
        gallery.setCustomLayout(true, 2.1052632F, 1, 1, 0, space);
        gallery.setFlowStyle(2);
        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addView(gallery, galleryParams);
        
        indicator = new SelectionIndicator(getActivity());
        // The title's LEFT_OF rule needs this id, so the title ends before the indicator and a
        // long title is cut with an ellipsis.
        indicator.setId(R.id.pic_small_circle);
        int ht = getActivity().getDimensionPixelSize(R.dimen.ads_indicator_item_horizontal_padding);
        int vt = getActivity().getDimensionPixelSize(R.dimen.ads_indicator_item_vertical_padding);
        indicator.setPadding(ht, vt, ht, vt);
        indicator.setInterval(ht);
        indicator.setIndicatorDrawable(getActivity().loadDrawable(R.drawable.ad_indicator));
        gallery.setSelectionIndicator(indicator);
        
        relative.setBackgroundColor(getActivity().loadColor(R.color.bottom_part_bg));
        
        titleView = new TextView(getActivity());
        titleView.setTextColor(getActivity().loadColor(R.color.title_color));
        titleView.setPadding(0, 0, 10, 0);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The size is given in raw pixels because the dimension lookup already returns pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixelOffset(R.dimen.ads_title_text_size));
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        indicatorParams.rightMargin = getActivity().getDimensionPixelSize(R.dimen.ads_indicator_margin_right);
        relative.addView(indicator, indicatorParams);
        
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.LEFT_OF, R.id.pic_small_circle);
        titleParams.leftMargin = getActivity().getDimensionPixelOffset(R.dimen.ads_title_left_margin);
        relative.addView(titleView, titleParams);
        
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                getActivity().getDimensionPixelSize(R.dimen.ads_bottom_height));
        relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, gallery.getId());
        p.addView(relative, relativeParams);

        return p;
    }
    
    public void setAutoPlay(boolean autoplay) {
        gallery.setAutoPlayEnabled(autoplay);
    }
    
    /**
     * The adapter also serves as the click listener. The selection listener reads the adapter
     * field each time it fires, and updateIndicator reads it right away, so the field must be set
     * before updateIndicator runs.
     */
    public void setAdapter(CarouselAdapter adapter) {
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(adapter);

        gallery.setOnSelectedChangeListener(new AdGallery.OnSelectedChangeListener() {
            
            @Override
            public void onSelectedChanged(int position, View v) {
                titleView.setText(getTitle(position));
            }
        });
        
        this.adapter = adapter;
        
        updateIndicator();
    }
    
    /**
     * Reattaches the stored adapter so the gallery rebuilds from its current data, then resets the
     * title and the indicator.
     */
    public void refresh() {
        gallery.setAdapter(adapter);
        updateIndicator();
    }
    
    private void updateIndicator() {
        // With an empty adapter, getTitle(0) returns an empty string because 0 < 0 fails, and the
        // indicator count becomes 0.
        titleView.setText(getTitle(0));
        indicator.setCount(adapter.getCount());
    }
    
    /**
     * A position out of range, such as -1 or the item count, gives an empty string. Every item
     * must be an AppSearchInfo, or the cast throws ClassCastException.
     */
    private String getTitle(int position) {
        if (position >= 0 && position < adapter.getCount()) {
            return ((AppSearchInfo) adapter.getItem(position)).getSearchKey();
        }
        
        return "";
    }

    /**
     * Adds the gallery to the pager as content and installs a dispatcher that receives the pager's
     * touch events.
     */
    public void bindPager(TabbedPagerView pager, final RecyclerView list) {
        pager.addContentView(gallery);
        
        // When the gallery takes the gesture, cancel the touch on the list
        pager.setPagerTouchDispatcher(new MarketViewPager.TouchDispatcher() {

            @Override
            public boolean dispatch(MotionEvent ev) {
                
                // The dispatcher acts only while this view's itemView is a current child of the
                // list. A null list switches it off.
                boolean listIsVisible = 
                        (list != null 
                          && list.indexOfChild(itemView) >= 0) ? true : false;
                
                if (listIsVisible && gestureHelper.forwardTouchEvent(ev)) {
                    // The cancel is sent as a copy, so the original event is left unchanged. The
                    // copy comes from MotionEvent's pool and is recycled after use. Returning true
                    // reports the event as handled to the caller.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                }
                
                return false;
            }
        });
    }
}
