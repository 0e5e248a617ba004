/*
 * Renders one app card in a featured list: a title, a download count, a right-hand info line and
 * an operation area in which a label and a progress bar share the same spot. The constructor picks
 * a background by position parity and styles the title, while createContentView and createOpView
 * build the child views that the setters later fill. showStateView maps a numeric download or
 * install state to a label, enabled flags, progress and an op style, and records lastState so the
 * next call can tell whether it follows state 8. bindAppInfo sets updating around refresh so that
 * state-1 progress set in that window is not animated.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

import java.util.List;

public class FeaturedAppItemView extends AppCardHolder implements SectionViews,
        OnClickListener {

    /**
     * 记录上一次的状态.
     */
    private int lastState = -1;
    
    /**
     * 是否正在更新，防止bindData时进度条出现动画效果.
     */
    private boolean updating;
    
    private TextView titleView;
    
    private TextView downloadCountView;
    
    private TextView rightInfoView;
    
    /**
     * 进度条.
     */
    private MarketProgressBar progressBar;
    
    /**
     * 操作按钮文字.
     */
    private TextView actionView;

    /**
     * 构造函数.
     *
     * @param activity
     *            主Activity
     * @param model
     *            数据环境接口
     * @param appInfo
     *            APP数据模型
     * @param position
     *            软件列表位置
     * @param location
     *            软件列表来源
     * @param visibleOpList
     *            操作按钮
     */
    public FeaturedAppItemView(final MarketBaseActivity activity,
            final ListContext model, final AppInfo appInfo,
            final int position, final int location,
            final List<Long> visibleOpList) {
        super(activity, model, appInfo, location, visibleOpList);

        // Even positions get the left background and odd ones the right, e.g. position 3 gives 3 %
        // 2 = 1 and so bg_feature_list_right_item.
        int bgId = (position % 2 == 0) ? R.drawable.bg_feature_list_left_item
                : R.drawable.bg_feature_list_right_item;
        
        getTopContainer().setBackgroundResource(bgId);
		
		int padding = getResources().getDimensionPixelSize(R.dimen.list_decor_icon_padding_left);
		// Only the left padding comes from a dimension; top, right and bottom are copied from the
		// root view's padding so the card keeps the root's vertical spacing.
		getTopContainer().setPadding(padding, getRootView().getPaddingTop(), getRootView().getPaddingRight(), getRootView().getPaddingBottom());
        // The root background is cleared so that only the parity background on the top container
        // shows.
        getRootView().setBackgroundDrawable(null);
		
		onPositionChanged(position);

        setTitleSize(activity.getDimenPixelSize(
                R.dimen.half_row_list_title_txt_size));

        setTitleColor(activity.getResources().getColor(R.color.half_row_list_title_txt));

        // The count text is the number followed by the localized suffix, e.g. 1200 plus the suffix
        // string; nothing is shown for a null appInfo.
        if (appInfo != null) {
            setDownloadCount(appInfo.getDownloadCount() + getActivity().getResString(R.string.downloadnums));
        }
    }

    @Override
    protected MarketProgressBar getOpProgressBar() {
        // Null until createOpView has run, so callers must check before use.
        return progressBar;
    }
    
    @Override
    protected TextView getOpText() {
        return actionView;
    }

    @Override
    public Drawable getTopBackground() {
        return null;
    }

    /**
     * 位置变化时调用, 默认不做处理.
     *
     * @param position
     *            下标
     */
    protected void onPositionChanged(final int position) {
    }

    @Override
    public void setPosition(int position) {
        super.setPosition(position);
    }
    
    /**
     * The argument must be an AppInfo, or the cast throws ClassCastException.
     */
    public void bind(Object object) {
    	bindAppInfo((AppInfo) object);
    }

    @Override
    public void bindAppInfo(AppInfo appInfo) {
        super.bindAppInfo(appInfo);
        // updating is true only while resetOpProgress and refresh run; state 1 in showStateView
        // reads it to turn off the progress animation.
        updating = true;
        resetOpProgress();
        refresh();
        updating = false;
        // appInfo must not be null here, because getDownloadCount is called on it after the super
        // call.
        setDownloadCount(appInfo.getDownloadCount() + getActivity().getResString(R.string.downloadnums));
    }

    @Override
    public void resetOpProgress() {
        if (null != progressBar) {
            // Both the initial and the current progress go back to 0, and the current one without
            // animation, so a reused card shows no leftover progress.
            progressBar.setInitialProgress(0);
            progressBar.updateProgress(0, false);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
    	if (null != titleView) {
    		// Each view change in this class sits between enableRequestLayout and
    		// disableRequestLayout.
    		this.enableRequestLayout();
    		titleView.setText(title);
    		this.disableRequestLayout();
    	}
    }
    
    public void setDownloadCount(CharSequence downloadCount) {
        if (null != downloadCountView) {
            this.enableRequestLayout();
            downloadCountView.setText(downloadCount);
            this.disableRequestLayout();
        }
    }
    
    @Override
    public void setMiddleImage(Drawable middle) {
    	
    }
    
    @Override
    public void setBottomText(CharSequence text) {
        if (null != rightInfoView) {
            this.enableRequestLayout();
            // A text ending with RichTxtView.doubleSpace gets the item_delta_text color and any
            // other text gets item_content; trim then drops that trailing marker before display. A
            // null text throws here.
            if (text.toString().endsWith(RichTxtView.doubleSpace)) {
                rightInfoView.setTextColor(getActivity().getResColor(R.color.item_delta_text));
            } else {
                rightInfoView.setTextColor(getActivity().getResColor(R.color.item_content));
            }
            rightInfoView.setText(text.toString().trim());
            this.disableRequestLayout();
        }
    }

    /**
     * Builds fresh params each time: width and height are copied from the content view's current
     * params, or both are MATCH_PARENT when it has none. The content sits right of the icon
     * container, centred vertically, with equal left and right margins.
     */
    protected RelativeLayout.LayoutParams buildContentParams(ViewGroup.LayoutParams contentParamsBase, 
            RelativeLayout.LayoutParams iconParams) {
        View contentView = getContentView();
        View iconContainer = getIconContainer();
        ViewGroup.LayoutParams currentParams = contentView.getLayoutParams();
        RelativeLayout.LayoutParams contentParams;

        if (currentParams != null) {
            contentParams = new RelativeLayout.LayoutParams(
                currentParams.width, currentParams.height);
        } else {
            contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (iconContainer != null) {
            contentParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        }
        
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        
        contentParams.leftMargin = getResources().
        getDimensionPixelSize(R.dimen.half_row_list_center_margin);
        
        contentParams.rightMargin = getResources().
        getDimensionPixelSize(R.dimen.half_row_list_center_margin);
        
        return contentParams;
    }

    @Override
    public View createContentView() {
        // If inflation returns null, the three text fields stay null and their setters do nothing.
        View view = inflateLayout(R.layout.featured_app_item_content);
        if (null != view) {
        	titleView = (TextView) view.findViewById(R.id.txt_title);
        	// The title is forced to the default typeface whatever the layout sets.
        	titleView.setTypeface(Typeface.DEFAULT);
        	downloadCountView = (TextView) view.findViewById(R.id.txt_download);
            rightInfoView = (TextView) view.findViewById(R.id.txt_right_info);
        }
        return view;
    }

    @Override
    public View createOpView() {
        // A press is ignored while the parent card is pressed, so tapping the card does not also
        // light up the button; a release, a press with no View parent, or a direct touch still
        // passes. E.g. pressed=true with a pressed parent skips super.setPressed.
        RelativeLayout rootLayout = new RelativeLayout(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed
                        || !(getParent() instanceof View)
                        || !((View) getParent()).isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };

        android.widget.RelativeLayout.LayoutParams rootParams = new android.widget.RelativeLayout.LayoutParams(
                getActivity().getDimenPixelOffset(R.dimen.half_row_list_op_txt_width),
                getActivity().getDimenPixelOffset(R.dimen.half_row_list_op_height));

        actionView = new TextView(getContext());

        actionView.setGravity(Gravity.CENTER);
        actionView.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getActivity().getDimenPixelSize(R.dimen.list_item_info_text_size));
        // The label copies the op container's drawable state, so its background follows the
        // container's pressed and enabled state.
        actionView.setDuplicateParentStateEnabled(true);

        // The label and the progress bar get the same size, bottom-right alignment and 8dp bottom
        // margin, so they overlap exactly and the visibility setters decide which one shows.
        android.widget.RelativeLayout.LayoutParams textParams = new android.widget.RelativeLayout.LayoutParams(
            getActivity().getDimenPixelOffset(R.dimen.half_row_list_op_txt_width),
            getActivity().getDimenPixelOffset(R.dimen.half_row_list_progress_height));
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textParams.bottomMargin = getActivity().dipToPx(8.0F);
        rootLayout.addView(actionView, textParams);

        progressBar = new MarketProgressBar(getActivity());
        progressBar.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        // Runs after progressBar is assigned so that the null check inside resetOpProgress passes.
        resetOpProgress();
        progressBar.setProgressTextSize(getActivity().getDimenPixelOffset(R.dimen.list_item_info_text_size));
        progressBar.setProgressTextColor(getActivity().getResColor(R.color.featured_btn_txt_new));
        progressBar.setDuplicateParentStateEnabled(true);
        android.widget.RelativeLayout.LayoutParams progressParams = new android.widget.RelativeLayout.LayoutParams(
            getActivity().getDimenPixelOffset(R.dimen.half_row_list_op_txt_width),
            getActivity().getDimenPixelOffset(R.dimen.half_row_list_progress_height));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressParams.bottomMargin = getActivity().dipToPx(8.0F);
        rootLayout.addView(progressBar, progressParams);

        // Taps anywhere in the op area are delivered to this object's onClick.
        rootLayout.setOnClickListener(this);

        return rootLayout;
    }
    
    public int getOpWidth() {
        return getActivity().getDimenPixelOffset(R.dimen.half_row_list_op_txt_width);
    }

    public int getOpHeight() {
        // The op height fills the parent, while the width matches the label width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setBottomProgress(float progress) {
        if (null != progressBar) {
            // Zero or more sets the initial progress and shows the bar; a negative value only
            // turns the initial progress off and leaves the visibility as it is.
            if (progress >= 0) {
                this.enableRequestLayout();
                progressBar.setInitialProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                this.disableRequestLayout();
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }
    }

    @Override
    public void setOpProgress(int value, boolean withAnimation) {
        if (null != progressBar) {
            this.enableRequestLayout();
            // Zero or less leaves the bar untouched, but the label below is still hidden, even
            // when progressBar is null.
            if (value > 0) {
                progressBar.updateProgress(value, withAnimation);
                progressBar.setVisibility(View.VISIBLE);
            }
            this.disableRequestLayout();
        }
        setOpTextVisible(false);

    }

    /**
     * 设置操作文字显示.
     *
     * @param visible
     *            是否可见
     */
    private void setOpTextVisible(final boolean visible) {
        if (null != actionView) {
            this.enableRequestLayout();
            // INVISIBLE rather than GONE keeps the label's space, so the overlapping progress bar
            // does not move.
            actionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.disableRequestLayout();
        }
    }

    public void setActionLabel(CharSequence label) {
        // A null or empty label keeps the old text, yet the progress bar is still hidden below.
        if (null != actionView && !TextUtils.isEmpty(label)) {
            this.enableRequestLayout();
            actionView.setText(label);
            actionView.setTextColor(getActivity().getResColorList(R.color.featured_btn_txt));
            actionView.setVisibility(View.VISIBLE);
            this.disableRequestLayout();
        }

        setOpProgressVisible(false);
    }

    /**
     * 设置进度条的显示.
     *
     * @param visible
     *            是否可见
     */
    private void setOpProgressVisible(final boolean visible) {
        if (null != progressBar) {
            this.enableRequestLayout();
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            this.disableRequestLayout();
        }
    }

    @Override
    protected void showStateView(int state, boolean animation, float progress) {
        // Every call first re-enables the label and op view, because states 3 and 10 disable them;
        // without this a card would stay disabled after leaving those states.
        if (null != actionView && getOpView() != null) {
            actionView.setDuplicateParentStateEnabled(true);
            actionView.setEnabled(true);
            getOpView().setEnabled(true);
        }
        
        switch (state) {
        case 0:
            if (animation) {
                // Button type 2 takes its label from the app data, and any other type shows the
                // standard download text.
                if (((AppInfo) getData()).getButtonType() == 2) {
                    setActionLabel(((AppInfo) getData()).getButtonText());
                }
                else {
                    setActionLabel(getResources().getString(R.string.download));
                }
            }
            setOpStyle(0);
            break;
        case 1:
            setBottomProgress(AppDownloadManager.getInstance(getActivity())
                    .getProgress(((AppInfo) getData()).getId()));
            // progress is a fraction scaled to a percentage and truncated, e.g. 0.429 gives 42.
            // The bar animates only outside a bind and when the previous state was not 8.
            setOpProgress((int) (progress * 100), !updating && 
                    lastState != 8);
            setOpStyle(0);
            if (animation) {
                // The size text is refreshed only when animation is true.
                setBottomText(AppManager.getDownloadSizeText(getActivity(),
                        ((AppInfo) getData()).getTotalSize(),
                        ((AppInfo) getData()).getPackageName(),
                        ((AppInfo) getData()).getDeltaSize()));
            }
            break;
        case 2:
            if (animation) {
                setActionLabel(getResources().getString(R.string.install));
            }
            setOpStyle(1);
            break;
        case 3:
            setActionLabel(getResources().getString(R.string.installing));
            if (null != actionView && getOpView() != null) {
                actionView.setDuplicateParentStateEnabled(false);
                actionView.setEnabled(false);
                getOpView().setEnabled(false);
            }
            setOpStyle(1);
            break;
        case 4:
            if (animation) {
                setActionLabel(getResources().getString(R.string.open));
            }
            setOpStyle(2);
            break;
        case 5:
            if (animation) {
                setActionLabel(getResources().getString(R.string.update));
            }
            setOpStyle(0);
            break;
        case 6:
            setBottomProgress(AppDownloadManager.getInstance(getActivity())
                    .getProgress(((AppInfo) getData()).getId()));
            // State 6 never animates. setOpProgress hides the label, then setActionLabel shows it
            // with the resume text and hides the bar, so the label ends up visible.
            setOpProgress((int) (progress * 100), false);
            if (progressBar != null) {
                setActionLabel(getResources().getString(R.string.resume));
            }
            setOpStyle(1);
            break;
        case 7:
            if (animation) {
                setActionLabel(getResources().getString(R.string.feature_waiting));
            }
            setOpStyle(0);
            break;
        case 8:
            if (animation) {
                // Progress is cleared on the animated path so that the retry label starts from an
                // empty bar.
                resetOpProgress();
                setActionLabel(getResources().getString(R.string.retry));
            }
            setOpStyle(0);
            break;
        case 9:
            if (animation) {
                setActionLabel(getResources().getString(R.string.wait_to_check));
            }
            setOpStyle(1);
            break;
        case 10:
            setActionLabel(getResources().getString(R.string.checking));
            if (null != actionView && getOpView() != null) {
                actionView.setDuplicateParentStateEnabled(false);
                actionView.setEnabled(false);
                getOpView().setEnabled(false);
            }
            setOpStyle(-1);
            break;
        default:
            // An unknown state resets currentState to -1 and returns before lastState is written,
            // so lastState keeps the last known state.
            currentState = -1;
            Logger.e("Undefined state " + state);
            return;
        }
        
        lastState = state;
    }

    public int getLeftMargin() {
        return 0;
    }

    public int getIconSize() {
        // The icon side length comes from the half-row icon dimension, while both side margins
        // above and below are zero.
        return getActivity().getDimenPixelSize(
                R.dimen.half_row_list_icon_side);
    }
    
    public int getRightMargin() {
        return 0;
    }

    /**
     * Icons are added straight into the root view, which must be a RelativeLayout for the cast to
     * succeed.
     */
    @Override
    public void addToIconContainer(View view, ViewGroup.LayoutParams input) {
        ((RelativeLayout) getRootView()).addView(view, input);
    }
}
