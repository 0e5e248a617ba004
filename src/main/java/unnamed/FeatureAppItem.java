/*
 * Shows one feature list row built from a ThemeInfo2: a column with a title and a single-line
 * subtitle, an operation area holding an Open button, and a bottom info line, all created through
 * the ExpandableItemView hooks. bindData copies title, subtitle and info into those views,
 * reapplies the background and then calls bindView; setData alone shows nothing new until bindData
 * or refreshViews runs. Clicks on the button area and on the whole row both append stat ids to
 * OpPathLabels, record the click for ad analytics and launch the item through LaunchManager.
 * updateLayoutParams sizes the row from the list width taken at construction.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.TextWithDrawableView;
import com.azyx.play.R;

public class FeatureAppItem extends ExpandableItemView<ThemeInfo2> implements View.OnClickListener {
    /**
     * List width read once in the constructor and reused by updateLayoutParams, so a list that is
     * measured or resized later keeps the old value (0 if it had not been measured yet).
     */
    private int measuredWidth = 0;
    private boolean featured = false;
    private TextView subtitleView;
    private TextView infoView;
    private TextWithDrawableView titleView;
    private AbsListView listView;
    
    public FeatureAppItem(MarketBaseActivity activity, AbsListView absListView, ListAdapterBase itemCallback, ThemeInfo2 item, boolean inboxVisible, boolean isFeatured) {
        super(activity, itemCallback, item, false, inboxVisible);
        featured = isFeatured;
        listView = absListView;
        measuredWidth = listView.getMeasuredWidth();
    }
    
    /**
     * Chooses the left-item feature background or the plain list background; it runs when the
     * content view is created and again on each bindData.
     */
    public void setFeaturedBackground(boolean isFeatured) {
        if (isFeatured) {
            getRootView().setBackgroundResource(R.drawable.bg_feature_list_left_item);
        } else {
            getRootView().setBackgroundResource(R.drawable.bg_list_item);
        }
    }
    
    @Override
    public View createContentView() {
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextWithDrawableView(activity);
        titleView.setId(R.id.center_container);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(titleView, lp);
        
        subtitleView = new TextView(activity);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimenPx(R.dimen.list_item_info_text_size));
        subtitleView.setTextColor(activity.getColorValue(R.color.item_content));
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.topMargin = activity.dip2px(3.0f);

        rootLayout.addView(subtitleView, lp2);
        
        setFeaturedBackground(featured);
        return rootLayout;
    }

    @Override
    public View createOpView() {
        // Drops a press while the parent row is already pressed, so tapping the row does not also
        // press the button area; releases always pass through.
        RelativeLayout opContainer = new RelativeLayout(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed || !(getParent() instanceof View && ((View)getParent()).isPressed())) {
                    super.setPressed(pressed);
                }
            }  
        };
        TextView downloadBtn = new TextView(getContext());
        downloadBtn.setGravity(Gravity.CENTER);
        downloadBtn.setText(activity.getString(R.string.open));
        downloadBtn.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_yellow));
        downloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenValue(R.dimen.list_item_info_text_size));

        // The button mirrors the container's pressed state, and the click listener sits on the
        // container, which onClick matches against getOpView().
        downloadBtn.setDuplicateParentStateEnabled(true);
        downloadBtn.setTextColor(getActivity().getResColor(R.color.yellow_btn_txt));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                getActivity().getDimenPx(R.dimen.list_op_txt_width),
                getActivity().getDimenPx(R.dimen.list_progress_height));
        lp2.topMargin = getActivity().getDimenPx(R.dimen.list_item_op_magin_top);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        opContainer.addView(downloadBtn, lp2);
        opContainer.setOnClickListener(this);
        return opContainer;
    }
    
    @Override
    public View getBottomContentView() {
        LinearLayout bottomLayout = new LinearLayout(activity);
        infoView = new TextView(activity);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getDimenPx(R.dimen.list_item_info_text_size));
        infoView.setTextColor(activity.getColorValue(R.color.item_content));
        infoView.setSingleLine(true);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLayout.addView(infoView, lp);
        return bottomLayout;
    }
    
    /**
     * Does nothing while data is null; otherwise it fills the three text views, reapplies the
     * background for the featured flag and finishes with bindView.
     */
    public void bindData() {
        if (getData() != null) {
            setTitle(getData().getTitle());
            setSubtitle(getData().getSubtitle());
            setInfo(getData().getInfo());
            setFeaturedBackground(featured);
            bindView();
        }
    }
    
    /** Takes a new item; bindData() or refreshViews() then shows it. */
    public void bindData(ThemeInfo2 item) {
        setData(item);
    }

    public void refreshViews() {
        bindData();
    }
    
    public void updateLayoutParams() {
        if (getRootView() == null) {
            return;
        }
        if (listView == null) {
            return;
        }
        // A row without data gets height 0 so it collapses; with data it wraps its content, always
        // at the width captured at construction.
        int height = LayoutParams.WRAP_CONTENT;
        if (getData() == null) {
            height = 0;
        }
        // The new params keep the kind of the current ones: LinearLayout params stay LinearLayout
        // params, and anything else, including no params yet, becomes AbsListView params. For
        // example, with a captured width of 720 and no data, the row becomes 720 x 0.
        if (getRootView().getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(measuredWidth, height);
            getRootView().setLayoutParams(lp);
        } else {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(measuredWidth, height);
            getRootView().setLayoutParams(lp);
        }
               
    }
    
    public void setTitle(String title) {
        if (titleView != null) {
            // Acts only once createContentView has built the title. Any bitmap on the title is
            // cleared first, and the text change sits between enableRequestLayout and
            // disableRequestLayout, as in the two setters below.
            enableRequestLayout();
            titleView.setToDrawBmp(null);
            titleView.setText(title);
            titleView.invalidate();
            disableRequestLayout();
        }
    }
    
    public void setSubtitle(String subtitle) {
        // Unlike setTitle there is no null check, so createContentView must have built
        // subtitleView, and getBottomContentView must have built infoView, before these setters
        // are called.
        enableRequestLayout();
        subtitleView.setText(subtitle); 
        disableRequestLayout();
    }
    
    public void setInfo(String recommendInfo) {
        enableRequestLayout();
        infoView.setText(recommendInfo);
        disableRequestLayout();
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        // The item's own image url goes through loadDrawable. Any other key must be a non-null
        // String url: it is stored on disk under its hashCode in decimal, read from disk first,
        // and fetched from the url only when that read returns null.
        Drawable bmp = null;
        if (key.equals(getImageUrl())) {
            bmp = loadDrawable(getImageUrl());
        } else {
            String keyForSdcard = String.valueOf(key.hashCode());
            bmp = ImageLoader3.loadDrawable(activity, keyForSdcard, false);
            if (bmp == null) {
                bmp = ImageLoader3.fetchDrawable(activity, keyForSdcard, (String)key, false);
            }
        }
        return bmp;
    }

    @Override
    public Object getIconKey() {
        return getData() != null ? getData().getName8() : null;
    }

    @Override
    public Object getPlaceholderKey() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return getData() != null ? getData().getImageUrl() : null;
    }

    @Override
    protected boolean isCompact() {
        // Compact when either the icon is in DrawableCache under the icon key or a movie is cached
        // under the image url.
        return DrawableCache.getDrawable(getIconKey()) != null || DrawableCache.getMovie(getImageUrl()) != null;
    }
    
    @Override
    public void onClick(View v) {
        // Only the op area reacts here. The path gets the stat id for position 0, then a fixed id
        // that differs from the one the whole-row click appends; then the click is recorded and
        // the item launched with its launch extra.
        if (v == getOpView() && getData() != null) {
            OpPathLabels.appendId(getStatId(0));
            OpPathLabels.appendId(25165845L);
            AdAnalyticsManager.getInstance().recordClicked(getData());
            LaunchManager.getInstance().launch(getData().getBaseLaunchInfo(), getPosition(),
                    activity, 1, getData().getLaunchExtra());
        }
    }
    
    public void setupClickListener() {
        if (getRootView() != null) {
            getRootView().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For data without launch info, a repeat click that ClickThrottle
                            // reports as fast within 500 is dropped; data with launch info is
                            // never throttled. getData() is not checked, so data must be set
                            // before the row is clicked.
                            if (getData().getBaseLaunchInfo() == null && ClickThrottle.isFastClick(500)) {
                                return;
                            }
                            OpPathLabels.appendId(getStatId(0));
                            OpPathLabels.appendId(25165844L);
                            AdAnalyticsManager.getInstance().recordClicked(getData());
                            Logger.e("--path--" + OpPathLabels.getPath());
                            // Writes the launch info back through a LaunchInfo cast, so the stored
                            // value must be a LaunchInfo or null.
                            getData().setBaseLaunchInfo(
                                    (LaunchInfo)getData().getBaseLaunchInfo());
                            LaunchManager.getInstance().launch(getData().getBaseLaunchInfo(),
                                    getPosition(), getActivity(), 1,
                                    getData().getLaunchExtra());
                        }
                    });
        }
    }
    
    /**
     * pos is passed on unchanged; with getPositionStatId returning 0, both click paths append 0
     * first.
     */
    public long getStatId(int pos) {
        return getPositionStatId(pos);
    }

    /** The list's stat id for the item at pos; lists override it. */
    public long getPositionStatId(int pos) {
        return 0;
    }
  
}
