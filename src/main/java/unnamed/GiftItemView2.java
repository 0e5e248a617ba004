/*
 * Shows a gift-bundle list item with a title, usage range, validity, count left today, a progress
 * bar and one action button, plus an extra container above the content and a container at the
 * bottom. createContentView inflates the content, puts a progress bar into the layout's progress
 * holder, and inserts topContainer at the top of the root with the inherited top container moved
 * below it. createOpView builds the button, and onClick passes taps on the op view to the
 * GiftClickListener set through setStateListener. The image hooks at the end resolve icon, image
 * and fallback drawables from the gift's URLs.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

/**
 * 礼包主题Item.
 */
public class GiftItemView2 extends ExpandableItemView<GiftInfo> implements OnClickListener {
    /**
     * 标题.
     */
    private TextView titleView;

    /**
     * 使用范围.
     */
    private TextView useRangeView;

    /**
     * 有效期.
     */
    private TextView endTimeView;

    /**
     * 当日剩余.
     */
    private TextView dayTotalView;

    /**
     * 操作按钮文字.
     */
    private TextView actionText;

    /**
     * The clickable container around actionText; setActionEnabled switches both together.
     */
    private RelativeLayout actionLayout;

    /**
     * 进度条.
     */
    private MarketProgressBar progressBar;

    /**
     * Holder found in the inflated layout; the progress bar built in code is added to it.
     */
    private LinearLayout progressLayout;

    /**
     * 顶部Container.
     */
    private RelativeLayout topContainer;

    /**
     * 底部Container.
     */
    private RelativeLayout bottomContainer;

    /**
     * Item点击监听接口.
     *
     */
    public interface GiftClickListener {
        /**
         * Receives the item whose action button was tapped, so the handler can read its data and
         * update its views.
         */
        void onGiftClick(GiftItemView2 item);
    }
    /**
     * Item点击监听.
     */
    private GiftClickListener listener;

    /**
     * 构造函数.
     *
     * @param activity
     *            主Activity
     * @param model
     *            数据环境
     * @param gift
     *            礼包信息
     */
    public GiftItemView2(final MarketBaseActivity activity,
            final ListContext model, final GiftInfo gift) {
        // The op view must already exist here, because its layout params are read right after the
        // super call.
        super(activity, model, gift);

        /* 操作容器垂直居中显示 */
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) 
            getOpView().getLayoutParams();
        // With no params on the op view, it is simply not centred.
        if (null != params) {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    /**
     * 设置点击监听.
     *
     * @param listener
     *            点击监听
     */
    public void setStateListener(GiftClickListener listener) {
        // Only one listener is kept; passing null stops the callbacks.
        this.listener = listener;
    }

    /**
     * 设置标题.
     *
     * @param text
     *            标题
     */
    public void setTitle(CharSequence text) {
        if (null != titleView) {
            this.enableRequestLayout();
            titleView.setText(text);
            this.disableRequestLayout();
        }
    }

    /**
     * 设置标题字体.
     * @param unit
     *          TEXT_SIZE大小单位
     * @param textSize
     *          字体大小
     *
     */
    public void setTitleTextSize(int unit, float textSize) {
        // unit is a TypedValue unit constant, e.g. COMPLEX_UNIT_PX, and textSize is read in that
        // unit.
        if (null != titleView) {
            this.enableRequestLayout();
            titleView.setTextSize(unit, textSize);
            this.disableRequestLayout();
        }
    }

    /**
     * 设置使用范围.
     *
     * @param text
     *            使用范围信息
     */
    public void setUseRange(CharSequence text) {
        if (null != useRangeView) {
            this.enableRequestLayout();
            useRangeView.setText(text);
            this.disableRequestLayout();
        }
    }

    /**
     * 设置有效期.
     *
     * @param text
     *            有效期
     */
    public void setEndTime(CharSequence text) {
        if (null != endTimeView) {
            this.enableRequestLayout();
            endTimeView.setText(text);
            this.disableRequestLayout();
        }

    }

    /**
     * 设置当日剩余.
     *
     * @param text
     *            当日剩余
     */
    public void setDayTotal(CharSequence text) {
        if (null != dayTotalView) {
            this.enableRequestLayout();

            // The highlighted range runs from just after the first full-width colon to just before
            // the first '/'. E.g. for a formatted text "剩余：12/50" start is 3 and end is 5, so "12"
            // is colored.
            String tipText = getActivity().getFormattedString(R.string.gift_list_num, new Object[]{text});
            // With no colon, indexOf gives -1 and start becomes 0; with no '/', end is -1.
            int startIndex = tipText.indexOf("：") + 1;
            int endIndex = tipText.indexOf("/");
            CharSequence gold = StringUtils2.highlight(tipText,
                    getActivity().getResColor(R.color.gift_list_surplus),
                    startIndex, endIndex);
            dayTotalView.setText(gold);
            this.disableRequestLayout();
        }

    }

    /**
     * 设置操作按钮上文字.
     *
     * @param text
     *            按钮文字
     */
    public void setActionText(CharSequence text) {
        if (null != actionText) {
            this.enableRequestLayout();

            actionText.setText(text);

            this.disableRequestLayout();
        }
    }

    /**
     * 设置按钮是否可点击.
     *
     * @param enabled
     *            true/false
     */
    public void setActionEnabled(boolean enabled) {
        // Both views must exist, or nothing changes, so the text and its container never disagree
        // on enabled state.
        if (null != actionText && null != actionLayout) {
            this.enableRequestLayout();

            actionText.setEnabled(enabled);
            actionLayout.setEnabled(enabled);

            this.disableRequestLayout();
        }
    }

    /**
     * 设置进度.
     *
     * @param value
     *            进度值
     */
    public void setProgress(int value) {
        this.enableRequestLayout();
        if (null != progressBar) {
            progressBar.updateProgress(value, false);
        }
        this.disableRequestLayout();
    }

    /**
     * 设置进度是否可见.
     *
     * @param visible
     *            可见属性
     */
    public void setProgressVisible(boolean visible) {
        this.enableRequestLayout();

        if (null != progressBar) {
            // INVISIBLE keeps the bar's space so nearby views do not shift.
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        this.disableRequestLayout();
    }

    /**
     * 使用范围是否可见.
     *
     * @param visible
     *            可见属性
     */
    public void setUseRangeVisible(boolean visible) {
        if (null != useRangeView) {
            useRangeView.setVisibility(visible ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    /**
     * 当日剩余是否可见.
     *
     * @param visible
     *            可见属性
     */
    public void setDayTotalVisible(boolean visible) {
        this.enableRequestLayout();
        if (null != dayTotalView) {
            dayTotalView.setVisibility(visible ? View.VISIBLE
                    : View.INVISIBLE);
        }
        this.disableRequestLayout();
    }

    /**
     * 清除Container中所有的View.
     */
    public void clearViews() {
        // Only the children are removed; both containers stay attached and can be filled again.
        if (null != topContainer) {
            topContainer.removeAllViews();
        }

        if (null != bottomContainer) {
            bottomContainer.removeAllViews();
        }

    }

    /**
     * 添加View到顶部Container中.
     *
     * @param view
     *            将要加入的View
     * @param params
     *            View显示的位置属性
     */
    public void addToTopContainer(View view, RelativeLayout.LayoutParams params) {
        // Before createContentView has run, topContainer is null and the view is dropped silently.
        if (topContainer != null) {
            topContainer.addView(view, params);
        }
    }
    
    @Override
    public View createBottomView() {
        // Created lazily and reused, so repeated calls return the same container.
        if (bottomContainer == null) {
            bottomContainer = new RelativeLayout(getActivity());
        }
        return bottomContainer;
    }

    @Override
    protected boolean isBottomHidden() {
        // The bottom container is always shown.
        return false;
    }

    @Override
    public View createContentView() {
        View view = getActivity().inflateLayout(R.layout.gift_item_content);
        if (view != null) {
            titleView = (TextView) view.findViewById(R.id.gift_title);
            useRangeView = (TextView) view
                    .findViewById(R.id.gift_use_range);
            endTimeView = (TextView) view.findViewById(R.id.gift_end_time);
            dayTotalView = (TextView) view.findViewById(R.id.gift_day_total);
            // The layout must contain gift_progress_lay, or addView below throws a
            // NullPointerException.
            progressLayout = (LinearLayout) view.findViewById(R.id.gift_progress_lay);
            
            // The bar fills the holder's width at download_progress_height and starts at 0, and it
            // copies the parent's drawable state.
            progressBar = new MarketProgressBar(getActivity());
            progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
            progressBar.setInitialProgress(0);
            progressBar.setProgressResource(R.drawable.bg_progress_blue);
            progressBar.setDuplicateParentStateEnabled(true);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                    getActivity().getDimenPixelSize(R.dimen.download_progress_height));
            progressLayout.addView(progressBar,
                    params);

        }

        /*
         * 在Item的上面创建一个容器.
         */
        if (topContainer == null) {
            // The fixed id 500 lets the BELOW rule further down refer to this container.
            topContainer = new RelativeLayout(getActivity());
            topContainer.setId(500);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout) getRootView()).
                addView(topContainer, params);

            // The inherited top container must already have RelativeLayout params; it is moved
            // below the new container so the two stack instead of overlapping.
            params = (RelativeLayout.LayoutParams) getTopContainer()
                    .getLayoutParams();
            params.addRule(RelativeLayout.BELOW, topContainer.getId());
            getTopContainer().setLayoutParams(params);
        }
        return view;
    }

    @Override
    public View createOpView() {
        // The same press rule as other op views: a press is ignored while the parent is pressed,
        // so tapping the item does not light the button.
        actionLayout = new RelativeLayout(getActivity()) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed
                        || !(getParent() instanceof View)
                        || !((View) getParent()).isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        // The container wraps the button's width and fills the item's height, and its vertical
        // gravity centres the button.
        actionLayout.setLayoutParams(params);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);

        actionText = new TextView(getContext());

        actionText.setGravity(Gravity.CENTER);
        actionText.setBackgroundDrawable(getActivity().getResDrawable(
                R.drawable.feautred_btn_new));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getActivity().getDimenPixelSize(R.dimen.list_item_info_text_size));
        actionText.setDuplicateParentStateEnabled(true);
        actionText.setTextColor(getActivity().getResColorList(R.color.featured_btn_txt_new));
        
        android.widget.RelativeLayout.LayoutParams textParams = new android.widget.RelativeLayout.LayoutParams(
                getActivity().getDimenPixelOffset(R.dimen.list_op_txt_width),
                getActivity().getDimenPixelOffset(R.dimen.list_progress_height));

        actionLayout.addView(actionText, textParams);

        // onClick reacts only when the tapped view is getOpView(), so the returned container is
        // the only clickable part.
        actionLayout.setOnClickListener(this);

        return actionLayout;
    }
    
    @Override
    protected int getOpPaddingRight() {
        // No right padding is added around the op view.
        return 0;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable;
        // key must not be null. The item's own image URL is served by loadDrawable. Any other key
        // must be a String, whose hashCode serves as the cache id: "abc" gives "96354". The cache
        // is tried first, then a fetch.
        if (key.equals(getImageUrl())) {
            drawable = loadDrawable(getImageUrl());
        }
        else{
            String errorId = String.valueOf(key.hashCode());
            drawable = 
                ImageLoader3.loadDrawable(getActivity(), errorId, false);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawable(
                        getActivity(), errorId, (String) key, false);
            }
        }
        return drawable;
    }
    
    @Override
    public Object getIconKey() {
        // Stays null when there is no data or the icon URL is the empty string; a null URL also
        // gives null because "".equals(null) is false.
        Object iconKey = null;
        if (getData() != null) {
            String imageProvider = getData().getIconUrl();
            if (!"".equals(imageProvider)) {
                iconKey = imageProvider;
            }
        }
        
        return iconKey;
    }

    @Override
    public String getImageUrl() {
        // No data means no image URL, and getErrorDrawable then compares its key with null.
        if (getData() == null) {
            return null;
        }
        return getData().getImageUrl();
    }

    @Override
    public Object getPlaceholderKey() {
        // No placeholder key is supplied.
        return null;
    }

    @Override
    public void onClick(View view) {
        // Taps on other views are ignored, and with no listener set the tap does nothing.
        if (view == getOpView()) {
            if (null != listener) {
                listener.onGiftClick(this);
            }
        }
    }

    @Override
    public Drawable getTopBackground() {
        return null;
    }

    @Override
    public Drawable getBottomBackground() {
        return null;
    }

    @Override
    public boolean isImageEnabled() {
        // Images load only while the image-loading setting is on.
        return SettingsManager.getInstance(getActivity())
                .isImageLoadEnabled();
    }

}
