/*
 * List cell for one redeemable prize. It shows the title, gift number and gift value, plus a
 * redeem button whose look follows mState (-1 unset, 0 redeemable, 1 redeemed). The bottom area
 * holds an expandable description. Its expand state is kept on PrizeData: 0 collapsed, 1 expanded,
 * 2 collapsed with nothing more to show. bindFields() fills the views, updateDescription() renders
 * the current expand state, and onToggleClick() moves between the states, scrolling an expanded
 * cell into view. A button click reaches onOpViewClick(), which checks the throttle and network
 * and then either sends the user to log in or opens the redeem dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

/**
 * List cell for one redeemable prize. The cell registers itself as its own item-click listener, so
 * a click on it comes back to onOpViewClick with this cell as the holder.
 */
public class PrizeRedeemCell extends AppItemViewHolder implements AppItemViewHolder.OnItemClickListener {
    private LinearLayout mBottomContainer;
    private TextView mDescriptionText;
    private RotateButton arrowButton;
    private AppManager mAppManager;
    private ScrollView mScrollView;

    /**
     * resetState() sets mState to -1, so the first refreshState() counts as a change and applies
     * the button styling.
     */
    public PrizeRedeemCell(MarketBaseActivity activity, ListContext context, PrizeData data, int pointType) {
        super(activity, context, data);
        mAppManager = AppManager.getInstance((Context) activity);
        mType = pointType;
        this.setStateListener(this);
        resetState();
        resetViews();
    }

    /**
     * Routes through bindRedeem(); data that is not PrizeData fails the cast with
     * ClassCastException. Only the data is stored, so bindFields() is what updates the views.
     */
    @Override
    public void setData(Object data) {
        bindRedeem((PrizeData)data);
    }
	/**
	 * Button state: -1 unset or unknown, 0 redeemable, 1 redeemed.
	 */
	private int mState;
	/**
	 * Point type passed in by the creator. onOpViewClick only knows the values 1 and 2; any other
	 * type records no path label.
	 */
	private int mType;

    public int getState() {
        return mState;
    }

    public void bindRedeem(PrizeData data) {
        super.setData(data);
    }

    private void resetState() {
        mState = -1;
    }

    public void refreshState() {
        PrizeData data = (PrizeData) this.getData();
        if (data != null) {
            // 0: can still be redeemed, 1: already redeemed
            setState(data.canRedeem() ? 0 : 1, true);
        }
    }

    /**
     * The difference is computed before mState is overwritten. applyState() uses it to skip
     * restyling when the state has not changed, while the animation flag is still applied every
     * time.
     */
    protected void setState(int state, boolean animate) {
        boolean different = mState != state;
        mState = state;
        setOpStyleAnimated(animate);
        applyState(state, different);
    }

    /**
     * An unknown state is logged and mState falls back to -1. The next valid state then counts as
     * different and restyles the button.
     */
    protected void applyState(int state, boolean different) {
        switch (state) {
            case 0: {
                if (different) {
                    setOpBackground(this.getActivity().getResDrawable(R.drawable.feautred_btn_new));
                    this.setOpText(activity.getString(R.string.point_redeem));
                    this.setOpTextColorList(this.getActivity().getColorStateListRes(R.color.featured_btn_txt_new));
                }
                break;
            }
            case 1: {
                if (different) {
                    this.setOpBackground(getActivity().getResDrawable(R.drawable.bg_search_keywords_normal));
                    this.setOpText(activity.getString(R.string.point_has_redeem));
                    this.setOpTextColor(activity.getThemeColor(R.color.general_rule_c_6));
                }
                break;
            }
            default: {
                mState = -1;
                Logger.e("Undefined state " + state);
            }
        }
    }

    /**
     * Hides the rating, center image and middle images and passes -1 as the center info width,
     * leaving the layout for title, gift number and value text.
     */
    public void resetViews() {
        setRatingVisible(false);
        setCenterContainerImage(false);
        hideMiddleImages();
        setCenterInfoWidth(-1);
    }

    @Override
    protected boolean isBottomHidden() {
        return false;
    }

    /**
     * Renders whatever expand state the data holds; values other than 0, 1 and 2 leave the
     * description view unchanged. Needs createBottomView() to have created mDescriptionText.
     */
    public void updateDescription() {
        if(((PrizeData)this.getData()).getExpandState() == 1){
            mDescriptionText.setText(buildDescriptionSpan());
            mDescriptionText.setMaxLines(Integer.MAX_VALUE);
            mDescriptionText.setEllipsize(null);
            setArrowVisibility(View.VISIBLE, true, false);

        }else if(((PrizeData)this.getData()).getExpandState() == 0){
            mDescriptionText.setText(getDescriptionText());
            mDescriptionText.setMaxLines(getMaxLines());
            mDescriptionText.setEllipsize(TextUtils.TruncateAt.END);
            setArrowVisibility(View.VISIBLE, false, false);
            // getLineCount() is only valid after layout, so the check is posted. The item drops to
            // state 2 only when the description fits on one line and usage, scope, remark and use
            // time are all empty.
            mDescriptionText.post(new Runnable() {
                @Override
                public void run() {
                    // Reads getData() when the runnable runs, so it checks whatever data the cell
                    // holds at that moment.
                    if (mDescriptionText.getLineCount() <=1 && StringUtils2.isEmpty(((PrizeData)getData()).getUsage())
                            && StringUtils2.isEmpty(((PrizeData)getData()).getScope())
                            && StringUtils2.isEmpty(((PrizeData)getData()).getRemark())
                            && StringUtils2.isEmpty(((PrizeData)getData()).getUseTime())) {
                        setArrowVisibility(View.INVISIBLE, false, false);
                        ((PrizeData)getData()).setExpandState(2);
                    }else {
                        setArrowVisibility(View.VISIBLE, false, false);
                    }
                }
            });
        }else if(((PrizeData)this.getData()).getExpandState() == 2){
            mDescriptionText.setText(getDescriptionText());
            mDescriptionText.setMaxLines(getMaxLines());
            mDescriptionText.setEllipsize(TextUtils.TruncateAt.END);
            setArrowVisibility(View.INVISIBLE, true, false);
        }
    }

    /**
     * Collapsed text is the plain description, limited to getMaxLines() lines; subclasses may
     * override both.
     */
    protected CharSequence getDescriptionText() {
        return ((PrizeData)this.getData()).getDescription();
    }

    protected int getMaxLines() {
        return 1;
    }

    @Override
    public View createBottomView() {
        // The container ignores a press while its parent View is already pressed, so a press on
        // the whole row does not also mark this area pressed. Un-pressing always goes through.
        mBottomContainer = new LinearLayout(activity) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed || !(getParent() instanceof View) || !((View) getParent()).isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };
        mBottomContainer.setOrientation(LinearLayout.HORIZONTAL);

        mDescriptionText = new TextView(activity);
        mDescriptionText.setLineSpacing(0, 1.2f);
        mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getTextSizePx(R.dimen.text_size_16_pt));
        mDescriptionText.setTextColor(activity.getThemeColor(R.color.update_date_txt_color));
        mDescriptionText.setId(2);
        mDescriptionText.setMaxLines(getMaxLines());
        // Zero width with weight 1 lets the description take all the width the arrow leaves free.
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mBottomContainer.addView(mDescriptionText, descParams);

        // When hasArrow() is false, arrowButton stays null and setArrowVisibility() does nothing.
        if (hasArrow() == true) {

            arrowButton = new RotateButton(getActivity());
            arrowButton.setImageResource(R.drawable.arrow_up);
            arrowButton.setIsUpArrow(false);
            arrowButton.setScaleType(ImageView.ScaleType.CENTER);
            LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    activity.dipToPx(20));
            updateParams.leftMargin = activity.dipToPx(8);
            mBottomContainer.addView(arrowButton, updateParams);

        }

        return mBottomContainer;
    }

    protected boolean hasArrow() {
        return true;
    }

    /**
     * Any running arrow animation is cleared first. The arrow is only rotated when it is being
     * shown, with rotateArrow() given the opposite of isCollapsed.
     */
    public void setArrowVisibility(int visibility, boolean isCollapsed, boolean animated) {
        if (arrowButton != null) {
            arrowButton.clearAnimation();
            if (visibility == View.VISIBLE) {
                arrowButton.rotateArrow(!isCollapsed, animated);
            }
            arrowButton.setVisibility(visibility);
        }
    }

    @Override
    public Object getIconKey() {
        return ((PrizeData)this.getData()).getIconKey();
    }

    @Override
    public String getImageUrl() {
        return ((PrizeData)this.getData()).getIconUrl();
    }

    /**
     * Order matters: updateDescription() sets the description and arrow, then refreshState()
     * styles the button from canRedeem().
     */
    public void bindFields() {
        this.setTitle(((PrizeData)this.getData()).getTitle());
        this.setCenterInfo(activity
                .formatResString(R.string.point_redeem_gift_number, new Object[]{((PrizeData)this.getData()).getGiftNumber()}));
        this.setBottomText(activity.formatResString(R.string.point_redeem_gift_value,
                new Object[]{((PrizeData)this.getData()).getGiftValue()}));
        updateDescription();
        refreshState();
    }

    /**
     * Transitions: 0 goes to 1 (expand), 1 goes to 0 (collapse), and anything else is set to 2
     * with the arrow hidden. When expanding, the max-lines limit is lifted before the full text is
     * set.
     */
    public void onToggleClick() {
        if (((PrizeData)this.getData()).getExpandState() == 0) {
            mDescriptionText.setMaxLines(Integer.MAX_VALUE);
            mDescriptionText.setText(buildDescriptionSpan());

            setArrowVisibility(View.VISIBLE, false, true);
            ((PrizeData)this.getData()).setExpandState(1);

            // The scroll check is deferred through the activity rather than run here, because the
            // cell's height only changes once the expanded text is laid out.
            activity.postRunnable(new Runnable() {

                @SuppressLint("NewApi")
				@Override
                public void run() {
                    View view = PrizeRedeemCell.this.getRootView();
                    if (PrizeRedeemCell.this.getListContext() != null) {
                        AbsListView listView = PrizeRedeemCell.this.getListContext().getListView();
                        if (listView instanceof OverlayListView) {

                            OverlayListView lv = (OverlayListView) listView;
                            // The visible bottom leaves out the list's bottom overlay. Example:
                            // list height 1000 and overlay 100 give 900. A cell with top 700 and
                            // height 300 ends at 1000, which is past 900, so the row is placed
                            // with its top at 600 and its bottom exactly at 900.
                            int bottom = lv.getHeight() - lv.getBottomOverlayHeight();
                            int viewHeight = view.getHeight();
                            int position = PrizeRedeemCell.this.getPosition();
                            if (view.getTop() + viewHeight > bottom) {
                                lv.setSelectionFromTop(lv.getHeaderViewsCount() + position, bottom - viewHeight);
                            }
                        }
                    } else if (mScrollView != null) {
                        // Used only when there is no list context. Scrolls by how far the cell
                        // overflows the screen. Example: screenHeight 1920, cell top 1700 and
                        // height 400 give a scroll of 400 - (1920 - 1700) = 180.
                        if (DrawableUtils.getViewTop(view) + view.getHeight() > AppStateManager.screenHeight) {
                            mScrollView.smoothScrollBy(0, view.getHeight()
                                    - (AppStateManager.screenHeight - DrawableUtils.getViewTop(view)));
                        }
                    }
                }
            });
        } else if (((PrizeData)this.getData()).getExpandState() == 1) {
            mDescriptionText.setMaxLines(getMaxLines());
            mDescriptionText.setText(getDescriptionText());

            setArrowVisibility(View.VISIBLE, true, true);
            ((PrizeData)this.getData()).setExpandState(0);
        } else {
            mDescriptionText.setMaxLines(getMaxLines());
            mDescriptionText.setText(getDescriptionText());

            setArrowVisibility(View.INVISIBLE, true, false);
            ((PrizeData)this.getData()).setExpandState(2);
        }
    }

    /**
     * Builds up to four sections: description, usage, scope and use time. Each has a heading line
     * in the title size and color, then the content in the content size and color. Empty fields
     * are skipped. Each section but the last ends with a newline. startIndex is reset to the
     * current length before each section so the heading spans start where that heading begins.
     */
    protected CharSequence buildDescriptionSpan() {

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        int startIndex = 0;

        int sizeSmallTitle = getActivity().getTextSizePx(R.dimen.text_size_16_pt);
        int sizeSmallContent = getActivity().getTextSizePx(R.dimen.text_size_15_pt);

        if (!StringUtils2.isEmpty(((PrizeData)this.getData()).getDescription())) {
            String title = "奖品说明:\n";
            spanBuilder.append(title);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallTitle), startIndex, startIndex + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getThemeColor(
                    R.color.update_date_txt_color));
            spanBuilder.setSpan(foregroundColorSpan, startIndex, (startIndex + title.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence updateDesc = ((PrizeData)this.getData()).getDescription();
            spanBuilder.append(updateDesc);
            // The content span is measured back from the end by the content's length, so it covers
            // just the appended text and not the heading.
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallContent),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new ForegroundColorSpan(getActivity().getThemeColor(R.color.update_desc_txt_color)),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanBuilder.append("\n");
        }

        startIndex = spanBuilder.length();
        if (!StringUtils2.isEmpty(((PrizeData)this.getData()).getUsage())) {
            String title = "使用方法:\n";
            spanBuilder.append(title);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallTitle), startIndex, startIndex + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getThemeColor(
                    R.color.update_date_txt_color));
            spanBuilder.setSpan(foregroundColorSpan, startIndex, (startIndex + title.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence updateDesc = ((PrizeData)this.getData()).getUsage();
            spanBuilder.append(updateDesc);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallContent),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new ForegroundColorSpan(getActivity().getThemeColor(R.color.update_desc_txt_color)),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append("\n");

        }

        startIndex = spanBuilder.length();
        if (!StringUtils2.isEmpty(((PrizeData)this.getData()).getScope())) {
            String title = "使用范围:\n";
            spanBuilder.append(title);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallTitle), startIndex, startIndex + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getThemeColor(
                    R.color.update_date_txt_color));
            spanBuilder.setSpan(foregroundColorSpan, startIndex, (startIndex + title.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence updateDesc = ((PrizeData)this.getData()).getScope();
            spanBuilder.append(updateDesc);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallContent),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new ForegroundColorSpan(getActivity().getThemeColor(R.color.update_desc_txt_color)),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append("\n");
        }
        startIndex = spanBuilder.length();
        if (!StringUtils2.isEmpty(((PrizeData)this.getData()).getUseTime())) {
            String title = "使用时间:\n";
            spanBuilder.append(title);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallTitle), startIndex, startIndex + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getActivity().getThemeColor(
                    R.color.update_date_txt_color));
            spanBuilder.setSpan(foregroundColorSpan, startIndex, (startIndex + title.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence updateDesc = ((PrizeData)this.getData()).getUseTime();
            spanBuilder.append(updateDesc);
            spanBuilder.setSpan(new AbsoluteSizeSpan(sizeSmallContent),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new ForegroundColorSpan(getActivity().getThemeColor(R.color.update_desc_txt_color)),
                    (spanBuilder.length() - updateDesc.length()), spanBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spanBuilder;
    }

    /**
     * When the key is the image URL, the drawable is loaded from that URL. Otherwise the key's
     * hashCode is used as the cache id: a sized load is tried first, then a fetch using the key as
     * a String. A key that is not a String fails that cast, and a null key fails on equals().
     */
    @Override
    public Drawable getErrorDrawable(Object iconKey) {
        Drawable drawable;

        if (iconKey.equals(getImageUrl())) {
            drawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
        } else {
            String id = String.valueOf(iconKey.hashCode());
            drawable = ImageLoader3.loadDrawableWithSize(activity, id, false, ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawableCached(activity, id, (String) iconKey, false,
                        ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
            }
        }
        return drawable;
    }
    @Override
    public void onOpViewClick(AppItemViewHolder<?> holder) {
         if (holder instanceof PrizeRedeemCell) {
            PrizeRedeemCell redeemCell = (PrizeRedeemCell) holder;
            PrizeData prize = (PrizeData)redeemCell.getData();
            switch (redeemCell.getState()) {
                case 0:
                    if (!ClickThrottle.isTooFrequent(1000)) {
                        // Uses this cell's type rather than the holder's. Since the cell is its
                        // own listener, the holder is normally this cell.
                        if (this.mType == 1) {
                            OpPathLabels.appendId(38797322L);
                            MemoryCache.getInstance(activity).putInt("USER_CENTER_5500", 6);
                        }
                        else if (this.mType == 2) {
                            OpPathLabels.appendId(39124993L);
                            MemoryCache.getInstance(activity).putInt("POINT_REDEEM_5500", 1);
                        }
                        
                        // The network check comes after the path label and cache value are
                        // recorded, so they are still stored when the retry toast is shown.
                        if (MarketApplication.isNetworkDisabled()) {
                            this.getActivity().showToast(this.getActivity().getResString(R.string.network_retry), Toast.LENGTH_SHORT);
                            return;
                        }

                        // Without a land token, the prize is stored as the selected item and
                        // AccountTransactionsActivity is opened with request code 100. With
                        // one, the selection is cleared and the redemption starts directly.
                        if (AppPreferenceStore.getInstance(activity).hasNoLandToken()) {
                            Intent intent = new Intent();
                            intent.setClass(activity, AccountTransactionsActivity.class);
                            AppStateManager.getInstance().setSelectedItem(prize);
                            activity.startActivityForResult(intent, 100);
                            activity.showToast(activity.getResString(R.string.login_can_redeem), Toast.LENGTH_SHORT);
                        } else {
                            AppStateManager.getInstance().setSelectedItem((PrizeData)null);
                            AppStateManager.getInstance().showRedeemDialog(activity, prize);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
