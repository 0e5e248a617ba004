/*
 * Extends the banner row with a single-line "more" link above the usual header, showing the
 * entry's more title followed by " >". initViews builds its own vertical root (more link, header
 * with no top padding, inner item, container) and getRootView returns that root. bindMoreClick
 * wires the link to launch the entry's more target, and getHeaderHeight reports the height of the
 * link row.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class BannerMoreView extends BannerItemView {

    /**
     * Separate from the inherited root; getRootView returns this one.
     */
    private LinearLayout rootLayout;
    private View headerView;
    /**
     * Null until createMoreHeaderView runs; bindItem and bindMoreClick skip it until then.
     */
    private TextView moreText;
    @Override
    public void bind(Object item) {
		// Callers must pass a BannerEntry; other types throw ClassCastException.
		bindItem((BannerEntry) item);
	}
    public BannerMoreView(MarketBaseActivity activity, AbsListView listView, BannerEntry item, boolean login, boolean wifi, ListAdapterBase adapter) {
        super(activity, listView, item, login, wifi, adapter);
    }
    
    @Override
    public void initViews(MarketBaseActivity activity) {
        rootLayout = new LinearLayout(activity) {
            private boolean laidOut = false;

            // layout requests are skipped while an update is running after the first layout pass
            @Override
            public void requestLayout() {
                if (!laidOut || !initialized) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
               // Set before super.onLayout, so requests raised during the first pass are already
               // dropped if an update is running.
               laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }};
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Top to bottom: more link, banner header, inner item, then the container if one is
        // created.
        headerView = createMoreHeaderView();
        rootLayout.addView(headerView, params);
        
        // These calls also set the inherited headerLayout and innerList that the base methods such
        // as bindHeaderClick and bindView use.
        headerLayout = createHeaderLayout();
        headerLayout.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_banner_color));
        LinearLayout.LayoutParams headerViewParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(headerLayout, headerViewParam);
        
        View innerListView = createInnerList();
        LinearLayout.LayoutParams listParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(innerListView, listParam);
        
        View containerView = createContainer();
        if (containerView != null) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            rootLayout.addView(containerView, param);
        }
    }

    @Override
    protected LinearLayout createHeaderLayout() {
        LinearLayout headerLayout = super.createHeaderLayout();
        int padding = getActivity().getDimensionInt(R.dimen.banner_single_padding);
        // Replaces the base padding so that the top is 0 instead of banner_single_padding; the
        // bottom stays 0.
        headerLayout.setPadding(padding, 0, padding, 0);
        return headerLayout;
    }
    
    @Override
    protected View createInnerList() {
        // The cast requires the inner item's root to be a LinearLayout; any other type throws
        // ClassCastException.
        return (LinearLayout) super.createInnerList();
    }
    
    @Override
    public View getRootView() {
        // Returns the root built in initViews here, not the inherited one.
        return rootLayout;
    }
    
    public View createMoreHeaderView() {
        // The link is a wrap-content text centred in a white full-width row, padded on every side,
        // on a single line that ends in an ellipsis.
        LinearLayout headerView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams moreTextParamsWrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreTextParamsWrap.gravity = Gravity.CENTER;
        moreText = new TextView(getActivity());
        int padding = getActivity().getDimensionInt(R.dimen.banner_single_padding);
        moreText.setPadding(padding, padding, padding, padding);
        moreText.isDuplicateParentStateEnabled();
        moreText.setTextColor(getActivity().getResColor(R.color.item_content));
        moreText.setSingleLine();
        moreText.setEllipsize(TextUtils.TruncateAt.END);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimensionPixelSize(R.dimen.text_size_14_pt));
        moreText.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.bg_banner_color));
        headerView.addView(moreText,moreTextParamsWrap);
        headerView.setBackgroundColor(Color.WHITE);
        return headerView;
    }
    
    @Override
    public void bindItem(BannerInfo item){
        super.bindItem(item);
        if(moreText!=null)
            moreText.setText(((BannerEntry) item).getMoreTitle()+" >");
    }
    
    @Override
    public int getHeaderHeight() {
    	// Returns 0 until the link row has been laid out.
    	return headerView.getHeight();
    }
    
    public void bindMoreClick(final BannerEntry item){
        if(moreText!=null){
            // Nothing is installed when the link is not built yet or the entry has no more target,
            // so any earlier listener stays in place.
            if(item.getMoreTarget()!=null){
                moreText.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (item != null && !ClickThrottle.isFastClick(500)) {
                            // Throttled like the header click, but the path id is the fixed
                            // 131100, the launch mode is always 27, and the more target is
                            // launched instead of the main target.
                            OpPathLabels.appendId(131100L);
                            AdAnalyticsManager.getInstance().recordClicked(item);
                            item.setClickedTarget((LaunchTarget) item.getMoreTarget());
                            LaunchManager.getInstance().launch(item.getMoreTarget(), getPosition(), getActivity(), 27, item.getLaunchExtra());
                        }
                    }
                });
            }
        }
    }
    
    @Override
    public void bindView() {
        super.bindView();
    }
   
}
