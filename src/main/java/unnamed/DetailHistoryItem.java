/*
 * Builds a list cell for one version-history entry of an app: title and info texts, a date, a
 * collapsible update description with an arrow button, and an action area with progress bars.
 * createContentView and createBottomView create the views, and they must run before the setters
 * and description methods use those views. The first time refreshDescription runs for an AppInfo,
 * it measures the description after layout to decide whether an arrow is needed. It stores the
 * result as that AppInfo's expand state. init then flips that state on each click, and later
 * refreshes only reapply it. updateState turns the stored task state and the installed version
 * code into a display state, and showStateView renders it by swapping the bottom text and the
 * progress bar.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

/**
 * 历史详情页面历史纪录cell
 */
public class DetailHistoryItem extends AppCardHolder {

    /**
     * Created in createBottomView. setDateText does not check for null, so it must not be called
     * before that.
     */
    private TextView dateText;

    private TextView titleText;

    private TextView centerLeftInfo;

    private TextView centerMiddleInfo;

    private TextView bottomInfo;

    /**
     * Arrow button created in createBottomView with id 2. It is null before then, which
     * setExpandButtonState guards against.
     */
    private RotateButton expandButton;

    /**
     * Starts single-line with an end ellipsis. init and refreshDescription switch its line mode
     * according to the AppInfo's expand state.
     */
    private TextView descText;

    /**
     * Both managers are fetched again on every updateState call and are only read there.
     */
    private AppDownloadManager historyStore;
    private AppManager appManager;

    public DetailHistoryItem(MarketBaseActivity activity,
            ListContext listContext, AppInfo appInfo) {

        super(activity, listContext, appInfo);
    }

    @Override
    protected boolean isBottomHidden() {
        return false;
    }

    /**
     * 点击展开、收起事件响应函数
     */
    public void init() {
        // The expand state is kept on the AppInfo, not in this holder, so it survives the cell
        // being rebound to other data and back. COLLAPSED becomes EXPAND and EXPAND becomes
        // COLLAPSED. NONE and null both fall to the last branch, which stores NONE.
        if (((AppInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {

            descText.setSingleLine(false);
            setExpandButtonState(View.VISIBLE, false, true);
            ((AppInfo) getData()).setExpandState(BaseAppInfo.ExpandState.EXPAND);

            // Deferred so that the heights read below can reflect the now multi-line description
            // rather than the height from before the change.
            getActivity().postRunnable(new Runnable() {

                @Override
                @SuppressLint("NewApi")
                public void run() {

                    View view = getRootView();

                    if (getListContext() != null) {
                        AbsListView listView = getListContext().getListView();

                        if (listView instanceof OverlayListView) {
                            OverlayListView overlayListView = (OverlayListView) listView;
                            // The usable height leaves out the bottom overlay. If the expanded
                            // item reaches past it, the item is reselected so its bottom sits on
                            // that line. For example, a 1000 list with a 100 overlay gives 900; an
                            // item at top 700 with height 300 reaches 1000, so it is placed at 900
                            // - 300 = 600 from the top.
                            int listHeight = overlayListView.getHeight()
                                    - overlayListView.getBottomOverlayHeight();
                            int itemBottom = view.getHeight();

                            int position = getPosition();
                            if (view.getTop() + itemBottom > listHeight) {
                                // Header views take adapter positions ahead of the items, so their
                                // count is added to the item's position.
                                overlayListView
                                        .setSelectionFromTop(
                                                position
                                                        + overlayListView
                                                                .getHeaderViewsCount(),
                                                listHeight - itemBottom);
                            }
                        }
                    }
                }
            });

        } else if (((AppInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {

            // Collapsing animates the arrow but needs no scroll, because the item only gets
            // shorter.
            descText.setSingleLine(true);
            setExpandButtonState(View.VISIBLE, true, true);
            ((AppInfo) getData()).setExpandState(BaseAppInfo.ExpandState.COLLAPSED);

        } else {/* ExpandState.NONE*/

            descText.setSingleLine(true);
            // Text that fits one line gets no arrow, and the button is hidden without animation.
            setExpandButtonState(View.INVISIBLE, true, false);
            ((AppInfo) getData()).setExpandState(BaseAppInfo.ExpandState.NONE);

        }
    }

    /**
     * 更新描述文字显示
     */
    public void refreshDescription() {

        // A null state means this AppInfo's description has not been measured yet. The result is
        // stored on it, so later refreshes take the cheaper branches below.
        if (((AppInfo) getData()).getExpandState() == null) {
            final String description = getDescription();
            descText.setText(description);
            descText.setSingleLine(true);
            final AppInfo appInfo = (AppInfo) getData();

            // Posted to the view so its width is known; before layout, getWidth returns zero.
            descText.post(new Runnable() {

                @Override
                public void run() {

                    float description_width = descText.getPaint()
                            .measureText(description);

                    int line_width = descText.getWidth() - descText
                            .getPaddingLeft() - descText.getPaddingRight();

                    // Estimates the line count from the text's single-line pixel width: the whole
                    // number of line widths, plus one if part of a line is left. For 450 px of
                    // text in 200 px, 450/200 gives 2, and 2*200 - 450 = -50 is negative, so the
                    // count becomes 3.
                    int currentLine = (int) (description_width / line_width);

                    if (description.contains("\r") || description.contains("\n")
                            || description.contains("\r\n")) {

                        // Text with a line break spans several lines even when it is short, so a
                        // width under one line still counts as two. For example, 40 px in 200 px
                        // gives 0, which is raised to 2, so the arrow appears.
                        if (currentLine == 0
                                && description_width < line_width) {
                            currentLine += 2;

                        } else if (line_width * currentLine
                                - description_width < 0) {
                            currentLine++;
                        }

                    } else {
                        if (line_width * currentLine - description_width < 0) {
                            currentLine++;
                        }
                    }

                    // One line or less needs no arrow and is stored as NONE. Anything longer
                    // starts COLLAPSED, with the arrow shown without animation.
                    if (currentLine <= 1) {
                        setExpandButtonState(View.INVISIBLE, false, false);
                        appInfo.setExpandState(BaseAppInfo.ExpandState.NONE);

                    } else {
                        setExpandButtonState(View.VISIBLE, false, false);
                        appInfo.setExpandState(BaseAppInfo.ExpandState.COLLAPSED);
                    }
                }
            });

        } else if (((AppInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.EXPAND) {

            // States that were already measured only reapply the text, the line mode and the
            // arrow; nothing is measured again.
            descText.setSingleLine(false);
            descText.setText(getDescription());
            setExpandButtonState(View.VISIBLE, true, false);

        } else if (((AppInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.COLLAPSED) {

            descText.setSingleLine(true);
            descText.setText(getDescription());
            setExpandButtonState(View.VISIBLE, false, false);

        } else if (((AppInfo) getData()).getExpandState() == BaseAppInfo.ExpandState.NONE) {

            descText.setSingleLine(true);
            descText.setText(getDescription());
            setExpandButtonState(View.INVISIBLE, true, false);
        }
    }

    /**
     * 设置展开按钮状态
     */

    public void setExpandButtonState(int visibility, boolean up, boolean anime) {

        // The button exists only after createBottomView. clearAnimation stops any rotation still
        // running before the new one starts.
        if (expandButton != null) {

            expandButton.clearAnimation();

            // The up flag is passed to rotateArrow inverted. The arrow is rotated only when the
            // button is shown, so a hidden button keeps its last orientation.
            if (visibility == View.VISIBLE)
                expandButton.rotateArrow(!up, anime);

            expandButton.setVisibility(visibility);
        }
    }

    public String getDescription() {

        // Falls back to the no-description string resource when the update description is empty.
        return StringUtils2.isEmpty((CharSequence) ((AppInfo) getData())
                .getUpdateDescription()) ? getActivity().getStringById(R.string.update_description_none)
                : ((AppInfo) getData()).getUpdateDescription();
    }

    public void setDateText(String text) {

        dateText.setText(text);
    }

    public void setTitleText(CharSequence text) {

        // Returns silently if createContentView has not supplied the view.
        if (titleText != null) {
            beginUpdate();
            titleText.setText(text);
            endUpdate();
        }
    }

    public void setCenterLeftInfo(CharSequence text) {

        if (centerLeftInfo != null) {
            beginUpdate();
            centerLeftInfo.setText(text);
            endUpdate();
        }
    }

    public void setCenterMiddleInfo(CharSequence text) {

        if (centerMiddleInfo != null) {
            beginUpdate();
            centerMiddleInfo.setText(text);
            endUpdate();
        }
    }

    public void setBottomInfo(CharSequence text) {

        if (bottomInfo != null) {
            beginUpdate();
            bottomInfo.setText(text);
            endUpdate();
        }
    }

    /** Same as enableRequestLayout and disableRequestLayout; each setter here brackets its change with them. */
    private void beginUpdate() {
        enableRequestLayout();
    }

    private void endUpdate() {
        disableRequestLayout();
    }

    /** Shows or hides the op progress bar, bracketed like the setters. */
    private void showProgress(boolean visible) {
        if (getOpProgressBar() != null) {
            beginUpdate();
            getOpProgressBar().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    /**
     * Toggles bottomInfo, the label that gives way to the progress bar in the progress display
     * states.
     */
    private void setOpTextVisible(boolean visible) {

        if (bottomInfo != null) {
            beginUpdate();
            bottomInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            endUpdate();
        }
    }

    @Override
    /**
     * 显示按钮状态
     */
    protected void showStateView(int state, boolean anim, float progress) {

        // Display states 1 and 6 to 10 are the ones updateState sets through applyState with a
        // progress value. They hide the bottom text and show the progress bar before the base
        // class renders them.
        switch (state) {

            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                setOpTextVisible(false);
                showProgress(true);
                super.showStateView(state, anim, progress);
                break;

            // State 5 is handled entirely here. The base class is not called, and the op text is
            // set to the update string with style 0.
            case 5:
                setOpTextVisible(true);
                showProgress(false);
                setOpText(getActivity().getStringById(R.string.update));
                setOpStyle(0);

                break;
            // Any other state shows the text, hides the progress bar and lets the base class
            // render it.
            default:
                setOpTextVisible(true);
                showProgress(false);
                super.showStateView(state, anim, progress);
                break;
        }
    }

    @Override
    public void updateState(Integer state) {

        appManager = AppManager.getInstance((Context)getActivity());
        historyStore = AppDownloadManager.getInstance(getActivity());
        AppInfo appInfo = (AppInfo) getData();
        if (appInfo != null) {

            long appId = appInfo.getId();

            String pkgName = appInfo.getPackageName();

            int versionCode = appInfo.getVersionCode();

            // A null argument falls back to the stored task state for this app id. That can still
            // be null when no task exists.
            if (state == null) {
                state = historyStore.getTaskState(appId);
            }

            // A null installed version code means the package is not installed.
            Integer installedVerCode = appManager.getVersionCode(pkgName);
            boolean isInstalled = installedVerCode != null;

            if (state == null) {

                // With no task, the display state comes from the version codes. Installed older
                // than this entry gives 5, an equal version gives 4, and a newer install or no
                // install gives 0. For example, installed 10 against entry 12 shows 5.
                if (isInstalled) {
                    if (installedVerCode < versionCode) {
                        setStateAnimated(5, true);

                    } else if (installedVerCode == versionCode) {

                        setStateAnimated(4, true);
                    } else {
                        setStateAnimated(0, true);
                    }
                } else {
                    setStateAnimated(0, true);
                }

            } else if (state == 1) {

                // Task states 1, 3 and 2 map to display states 1, 6 and 7, each shown with the
                // stored progress for this app id.
                applyState(1,
                        historyStore.getProgress(appId), true);

            } else if (state == 3) {

                applyState(6,
                        historyStore.getProgress(appId), true);

            } else if (state == 2) {

                applyState(7,
                        historyStore.getProgress(appId), true);

            } else if (state == 5) {

                // Task state 5 shows 3 while installing. Otherwise it shows 4 if the app manager
                // reports an update for this entry, and 2 if not.
                if (historyStore.isInstalling(appId)) {

                    setStateAnimated(3, true);

                } else if (AppManager.getInstance((Context) getActivity()).hasUpdate(appInfo)) {

                    setStateAnimated(4, true);

                } else {
                    setStateAnimated(2, true);
                }

            } else if (state == 6) {

                // Task state 6 shows 4 only when exactly this version code is installed, and 2
                // otherwise.
                if (installedVerCode != null
                        && installedVerCode == versionCode) {

                    setStateAnimated(4, true);
                } else {

                    setStateAnimated(2, true);
                }

            } else if (state == 4
                    || state == 10) {

                // For task states 4 and 10: an installed app with a reported update shows 4. An
                // install older than this entry, or one that needs a reinstall, shows 8 with
                // progress. An installed, current app shows 4, and no install shows 8.
                if (isInstalled) {

                    if (AppManager.getInstance((Context) getActivity()).hasUpdate(appInfo)) {

                        setStateAnimated(4, true);

                    } else if (installedVerCode < versionCode) {

                        applyState(
                                8,
                                historyStore.getProgress(appId), true);

                    } else if (appInfo.needsReinstall()) {

                        applyState(
                                8,
                                historyStore.getProgress(appId), true);
                    } else {
                        setStateAnimated(4, true);
                    }

                } else {

                    applyState(
                            8,
                            historyStore.getProgress(appId), true);

                }

            } else if (state == 8) {

                // Task states 8 and 9 map to display states 9 and 10. Any other task state leaves
                // the display unchanged.
                applyState(9,
                        historyStore.getProgress(appId), true);

            } else if (state == 9) {

                applyState(10,
                        historyStore.getProgress(appId), true);
            }

        }
    }

    @Override
    public View createContentView() {

        View contentView = inflateLayout(R.layout.detail_history_item_content);

        titleText = (TextView) contentView
                .findViewById(R.id.txt_title);

        titleText.setTypeface(Typeface.DEFAULT); // 详情不需要字体加粗

        centerLeftInfo = (TextView) contentView
                .findViewById(R.id.txt_center_left_info);

        centerMiddleInfo = (TextView) contentView
                .findViewById(R.id.txt_center_middle_info);

        bottomInfo = (TextView) contentView
                .findViewById(R.id.txt_bottom_info);

        // The progress layout and text fields are declared in the base class; this layout fills
        // them in.
        centerProgressLayout = (RelativeLayout) contentView
                .findViewById(R.id.center_progress);

        centerProgressRightInfo = (TextView) contentView
                .findViewById(R.id.center_progress_right_info);

        if (centerProgressRightInfo != null) {
            centerProgressRightInfo.setEllipsize(TruncateAt.END);
        }

        // Built in code and added to lay_multiple_progress, which is made visible here.
        // Duplicating the parent state lets the bar follow the row's pressed and selected drawable
        // states.
        multipleProgressBar = new TextProgressBar(getActivity());
        resetMultipleProgressZero();
        multipleProgressBar.setProgressTextSize(getActivity()
                .getDimenSize(R.dimen.text_size_14_pt));
        multipleProgressBar.setProgressTextColor(getActivity().getTextColorById(
                R.color.item_content));
        multipleProgressBar.setDuplicateParentStateEnabled(true);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout layMultipleProgress = (RelativeLayout) contentView
                .findViewById(R.id.lay_multiple_progress);
        layMultipleProgress.setVisibility(View.VISIBLE);
        layMultipleProgress.addView(multipleProgressBar, params);

        progressLayout = (RelativeLayout) contentView
                .findViewById(R.id.lay_progress);

        // Starts at zero, with a gray initial track, blue progress and hidden text. Its height
        // comes from getProgressHeight.
        bottomProgressBar = new MarketProgressBar(getActivity());
        bottomProgressBar
                .setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        bottomProgressBar.setInitialProgress(0);
        bottomProgressBar.setProgressResource(R.drawable.bg_progress_blue);
        bottomProgressBar.setProgressTextVisible(false);
        bottomProgressBar
                .setInitialProgressResource(R.drawable.bg_progress_gray);
        bottomProgressBar.setProgressTextColor(getActivity().getTextColorById(
                R.color.txt_op_downloading));
        LayoutParams barParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, getProgressHeight());
        progressLayout.addView(bottomProgressBar, barParams);

        return contentView;
    }

    @Override
    public View createBottomView() {

        RelativeLayout layout = new RelativeLayout(getActivity());

        expandButton = new RotateButton(getActivity());
        // Ids 2 and 1 serve the RelativeLayout rules below: the date is placed left of the button
        // (2), and the description block below the date (1).
        expandButton.setId(2);
        expandButton.setImageResource(R.drawable.arrow_up);
        expandButton.setIsUpArrow(false);
        RelativeLayout.LayoutParams expandParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        expandParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        expandParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expandParams.leftMargin=getActivity().dip2px(8.0F);
        expandParams.topMargin=getActivity().dip2px(6.0F);
        layout.addView(expandButton, expandParams);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.LEFT_OF, 2);

        dateText = new TextView(getActivity());
        dateText.setId(1);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPx(R.dimen.text_size_16_pt));
        dateText.setTextColor(getActivity().getColorById(
                R.color.detail_history_date_txt));

        layout.addView(dateText, params);

        RelativeLayout descLayout = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Aligned both to the parent's bottom and below the date, so the description fills the
        // space under the date.
        descLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        descLayoutParams.addRule(RelativeLayout.BELOW, 1);
        layout.addView(descLayout, descLayoutParams);

        descText = new TextView(getActivity());

        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .getDimenPx(R.dimen.text_size_15_pt));

        descText.setTextColor(getActivity().getColorById(
                R.color.detail_history_desc_txt));
        // Starts single-line to match the collapsed look until refreshDescription has measured the
        // text.
        descText.setEllipsize(TruncateAt.END);
        descText.setSingleLine(true);

        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        descParams.addRule(RelativeLayout.LEFT_OF, 2);
        descLayout.addView(descText, descParams);
        descText.setPadding(0, 0, 0, getActivity().dip2px(6.0F));
        return layout;
    }
}
