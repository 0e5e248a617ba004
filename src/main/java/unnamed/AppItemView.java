/*
 * Builds and updates one app row: a 53 dp icon with an animated twin on the left, an action area
 * on the right whose text button and progress bar share one spot, and an inflated content block
 * between them. bindApp stores the AppInfo and calls refreshState. applyStatus combines the
 * download task state from AppDownloadManager with the installed version from AppManager into a
 * row state number, and applyState turns that number into texts, colours, progress values and
 * button style. Most view setters run between lockLayout and unlockLayout, so after the first
 * layout the root container ignores the layout requests they cause. Taps on the action area go to
 * the ItemClickListener.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

public class AppItemView extends BaseCardItem implements View.OnClickListener {

    protected RatingBar ratingBar;
    protected TextView infoView;
    protected TextProgressBar progressBar;
    protected MarketProgressBar lowerProgressBar;
    protected RelativeLayout lowerProgressLayout;
    protected RelativeLayout centerProgressLayout;
    protected MarketProgressBar opProgressBar;
    protected ItemClickListener clickListener;
    /**
     * Row state chosen by applyStatus; applyState sets it to -1 for a value it does not handle.
     */
    protected int currentState;
    protected TextView titleView;
    protected TextView progressInfoView;
    protected TextView centerInfoView;
    protected TextView centerInfoNoImgView;
    protected TextView centerRightInfoView;
    protected TextView centerRightInfoNoImgView;
    protected TextView bottomInfoView;
    private AppDownloadManager downloadManager;
    /**
     * True only while bindApp runs refreshState; applyState then skips the animated updates of the
     * lower and action bars.
     */
    private boolean updatingFlag;
    /**
     * State of the last handled applyState call; state 1 checks it for 8 to skip animating the
     * action bar.
     */
    private int lastState = -1;
    /**
     * Read by the root container's requestLayout. It is a plain boolean, so a nested lock and
     * unlock pair, as in setOpText, ends the lock before the outer unlockLayout.
     */
    private boolean layoutLocked = false;
    private ListContext callback;
    /**
     * Icon key last bound by setIcon with populate true; binding the same key object again is
     * skipped.
     */
    private Object lastIconKey;
    private RelativeLayout opLayout;
    private TextView actionButton;
    private IconView iconView;
    private GifImageView gifIconView;
    private View contentView;
    private int middleCount = 0;
    private View[] middleImages;
    private View centerContainer;
    private View centerContainerNoImg;
    private View centerContainerWithImg;
    private AppManager appManager;
    private String sourceTag;

    @Override
    public void setData(Object value) {
        bindApp((AppInfo) value);
    }

    /**
     * initViews runs before the managers are fetched; none of the setters it calls use them.
     */
    public AppItemView(MarketBaseActivity activity, AppInfo item, ListContext callbackBase) {
        super(activity, item);

        this.callback = callbackBase;
        if (callback != null) {
            callback.setFlagEnabled(true);
        }
        initViews();
        appManager = AppManager.getInstance(activity);
        downloadManager = AppDownloadManager.getInstance(activity);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Current row state, or -1 after an unhandled state.
     */
    public int getState() {
        return currentState;
    }

    /** The source tag that downloads started from this row carry. */
    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void lockLayout() {
        layoutLocked = true;
    }

    public void unlockLayout() {
        layoutLocked = false;
    }

    private void initViews() {
        // Once laid out, layout requests are swallowed while the layout is locked
        RelativeLayout container = new RelativeLayout(getActivity()) {

            private boolean laidOut = false;
            @Override
            public void requestLayout() {
                if (!laidOut || !layoutLocked) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        // Unlike the root container, the icon view ignores layoutLocked: after its first layout it
        // passes no layout request on.
        iconView = new IconView(getActivity()) {
            private boolean laidOut = false;
            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        iconView.setId(R.id.list_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        // Icon size in pixels, also used as the height of the action area and of the content block
        // so the three line up.
        int dimenIcons = getActivity().dpToPx(53.0f);
        android.widget.RelativeLayout.LayoutParams iconLP = new android.widget.RelativeLayout.LayoutParams(dimenIcons, dimenIcons);
        iconLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(iconView, iconLP);

        // Same layout rule as the icon view, at the same top-left spot and size; bindIcon receives
        // both views.
        gifIconView = new GifImageView(getActivity()) {
            private boolean laidOut = false;
            @Override
            public void requestLayout() {
                if (!laidOut) {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        gifIconView.setId(R.id.list_gif_icon);
        gifIconView.setSize(dimenIcons, dimenIcons);
        android.widget.RelativeLayout.LayoutParams gifIconLP = new android.widget.RelativeLayout.LayoutParams(dimenIcons, dimenIcons);
        gifIconLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gifIconLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(gifIconView, gifIconLP);

        // Does not take the pressed state from a pressed parent
        opLayout = new RelativeLayout(getContext()) {
            @Override
            public void setPressed(boolean pressed) {
                if (!pressed || !(getParent() instanceof View) || !((View) getParent()).isPressed()) {
                    super.setPressed(pressed);
                }
            }
        };
        opLayout.setGravity(Gravity.CENTER);
        opLayout.setId(R.id.grp_op);
        actionButton = new TextView(getContext());
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenFloat(R.dimen.list_item_info_text_size));
        // Copies the drawable state of opLayout, so pressing the area shows on the button; states
        // 3 and 10 turn this off.
        actionButton.setDuplicateParentStateEnabled(true);
        actionButton.setTextColor(getActivity().getResColorStateList(R.color.featured_btn_txt_new));
        android.widget.RelativeLayout.LayoutParams opTVLp = new android.widget.RelativeLayout.LayoutParams(getActivity().getDimenPx(R.dimen.list_op_txt_width), getActivity().getDimenPx(R.dimen.list_progress_height));
        // The text and the op progress bar overlap in the same spot and are
        // shown one at a time.
        opTVLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        opLayout.addView(actionButton, opTVLp);
        opProgressBar = new MarketProgressBar(getActivity());
        opProgressBar.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.feautred_btn_new));
        // The bar starts at zero progress and INVISIBLE, so the action text shows first while the
        // bar keeps its place.
        resetOpProgress();
        opProgressBar.setProgressTextSize(getActivity().getDimenPx(R.dimen.half_row_list_progress_text_size));
        opProgressBar.setProgressTextColor(getActivity().getColorValue(R.color.featured_btn_txt_new));
        opProgressBar.setDuplicateParentStateEnabled(true);
        setOpVisible(false);
        android.widget.RelativeLayout.LayoutParams opPLp = new android.widget.RelativeLayout.LayoutParams(getActivity().getDimenPx(R.dimen.list_op_txt_width), getActivity().getDimenPx(R.dimen.list_progress_height));
        opPLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        opLayout.addView(opProgressBar, opPLp);
        // Only the action area gets a click listener; onClick forwards its taps.
        opLayout.setOnClickListener(this);
        android.widget.RelativeLayout.LayoutParams opLp = new android.widget.RelativeLayout.LayoutParams(getActivity().getDimenPx(R.dimen.list_item_op_width), dimenIcons);
        // Its height matches the icon.
        opLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        opLp.leftMargin = getActivity().dpToPx(5.0f);
        container.addView(opLayout, opLp);

        View contentV = getActivity().inflateView(R.layout.all_talk_app_item_content);
        centerContainer = contentV.findViewById(R.id.center_container);
        centerContainerNoImg = contentV.findViewById(R.id.center_container_without_img);
        centerContainerWithImg = contentV.findViewById(R.id.center_container_with_img);
        titleView = (TextView) contentV.findViewById(R.id.txt_title);
        titleView.setTypeface(Typeface.DEFAULT);
        bottomInfoView = (TextView) contentV.findViewById(R.id.txt_bottom);
        ratingBar = (RatingBar) contentV.findViewById(R.id.rat_rating);
        // INVISIBLE keeps the rating bar's space in the layout.
        setRatingVisible(false);
        if (infoView != null) {
            infoView.setEllipsize(TextUtils.TruncateAt.END);
        }
        progressInfoView = (TextView) contentV.findViewById(R.id.center_progress_right_info);
        if (progressInfoView != null) {
            progressInfoView.setEllipsize(TextUtils.TruncateAt.END);
        }
        centerInfoView = (TextView) contentV.findViewById(R.id.txt_center_info);
        centerInfoView.setVisibility(View.GONE);
        centerInfoNoImgView = (TextView) contentV.findViewById(R.id.txt_center_info_without_img);
        centerInfoNoImgView.setVisibility(View.GONE);
        findMiddleImages(contentV);
        centerRightInfoView = (TextView) contentV.findViewById(R.id.txt_center_right_info);
        centerRightInfoNoImgView = (TextView) contentV.findViewById(R.id.txt_center_right_info_without_img);
        // showsProgress is true here; a subclass that overrides it skips both progress bars, and
        // the progress setters check for null.
        if (showsProgress()) {
            centerProgressLayout = (RelativeLayout) contentV.findViewById(R.id.center_progress);
            progressBar = new TextProgressBar(getActivity());
            resetProgressBar();
            progressBar.setProgressTextSize(getActivity().getDimenPx(R.dimen.text_size_14_pt));
            progressBar.setProgressTextColor(getActivity().getColorValue(R.color.item_content));
            progressBar.setDuplicateParentStateEnabled(true);
            android.widget.RelativeLayout.LayoutParams clpM = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            clpM.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout multipleProgressLayout = (RelativeLayout) contentV.findViewById(R.id.lay_multiple_progress);
            multipleProgressLayout.setVisibility(View.VISIBLE);
            multipleProgressLayout.addView(progressBar, clpM);
            lowerProgressLayout = (RelativeLayout) contentV.findViewById(R.id.lay_progress);
            lowerProgressBar = new MarketProgressBar(getActivity());
            lowerProgressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
            // The lower bar has an initial-progress layer set by setLowerProgress and a main layer
            // set by setLowerProgressValue; its text is hidden.
            lowerProgressBar.setInitialProgress(0);
            lowerProgressBar.setProgressResource(R.drawable.bg_progress_blue);
            lowerProgressBar.setProgressTextVisible(false);
            lowerProgressBar.setInitialProgressResource(R.drawable.bg_progress_gray);
            lowerProgressBar.setProgressTextColor(getActivity().getColorValue(R.color.txt_op_downloading));
            // The height comes from getDownloadHeight, which subclasses can override.
            android.widget.RelativeLayout.LayoutParams clpLow = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, getDownloadHeight());
            lowerProgressLayout.addView(lowerProgressBar, clpLow);
        }
        android.widget.RelativeLayout.LayoutParams contentLp = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, dimenIcons);
        // The content fills the space between the icon and the op area,
        // one icon high.
        contentLp.addRule(RelativeLayout.LEFT_OF, R.id.grp_op);
        contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.list_icon);
        container.addView(contentV, contentLp);
        contentView = container;
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its size in the action area while the text
     * shows.
     */
    private void setOpVisible(boolean visible) {
        if (opProgressBar != null) {
            lockLayout();
            opProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    /**
     * Clears the action bar's initial and main values without animation; bindApp calls it before
     * refreshState so a newly bound app does not show the previous app's progress.
     */
    public void resetOpProgress() {
        if (opProgressBar != null) {
            opProgressBar.setInitialProgress(0);
            opProgressBar.setProgressValue(0, false);
        }
    }

    /**
     * Zero or more sets the bar's initial layer and shows the bar; a negative value only disables
     * that layer and leaves visibility unchanged.
     */
    public void setOpProgressValue(float value) {
        if (opProgressBar != null) {
            if (value >= 0.0f) {
                lockLayout();
                opProgressBar.setInitialProgress(value);
                opProgressBar.setVisibility(View.VISIBLE);
                unlockLayout();
                return;
            }
            opProgressBar.setInitialProgressEnabled(false);
        }
    }

    /**
     * Sets the action bar's main progress as a whole percent: values above 0 are applied and the
     * bar shown, 0 or less leaves the bar untouched. The action text is hidden in every case, so
     * the bar takes its place.
     */
    public void setStateWithLock(int value, boolean animated) {
        if (opProgressBar != null) {
            lockLayout();
            if (value > 0) {
                opProgressBar.setProgressValue(value, animated);
                opProgressBar.setVisibility(View.VISIBLE);
            }
            unlockLayout();
        }
        setOpTextVisible(false);
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            lockLayout();
            titleView.setText(title);
            unlockLayout();
        }
    }

    /**
     * Also resets middleCount to 0; nothing happens before findMiddleImages has filled the array.
     */
    public void hideMiddleImages() {
        if (middleImages != null) {
            lockLayout();
            View[] views = middleImages;
            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
            unlockLayout();
            middleCount = 0;
        }
    }

    /**
     * The status drawable goes left of the text with 4 dp padding, none when null.
     * setCompoundDrawables uses the drawable's existing bounds, so callers must set them first.
     */
    public void setBottomInfo(CharSequence bottomInfo, Drawable status) {
        if (bottomInfoView != null) {
            lockLayout();
            bottomInfoView.setText(bottomInfo);
            if (status == null) {
                bottomInfoView.setCompoundDrawablePadding(0);
            } else {
                bottomInfoView.setCompoundDrawablePadding(getActivity().dpToPx(4.0f));
            }
            bottomInfoView.setCompoundDrawables(status, null, null, null);
            unlockLayout();
        }
    }

    /**
     * Unlike most setters here, this changes the view without locking layout.
     */
    public void setBottomTextColor(ColorStateList color) {
        if (bottomInfoView != null) {
            bottomInfoView.setTextColor(color);
        }
    }

    /**
     * Shows one of the two centre variants, the one with image when visible is true and the one
     * without otherwise; INVISIBLE keeps both in place.
     */
    public void setCenterContentVisible(boolean visible) {
        if (centerContainer != null && centerContainerNoImg != null) {
            lockLayout();
            if (visible) {
                centerContainerWithImg.setVisibility(View.VISIBLE);
                centerContainerNoImg.setVisibility(View.INVISIBLE);
            } else {
                centerContainerWithImg.setVisibility(View.INVISIBLE);
                centerContainerNoImg.setVisibility(View.VISIBLE);
            }
            unlockLayout();
        }
    }

    /**
     * Text ending with RichTxtView.doubleSpace gets the delta colour, any other text the normal
     * content colour; both right-info views receive the same trimmed text. centerInfo must not be
     * null.
     */
    public void setCenterInfo(CharSequence centerInfo) {
        if (centerRightInfoView != null) {
            lockLayout();
            if (centerInfo.toString().endsWith(RichTxtView.doubleSpace)) {
                centerRightInfoView.setTextColor(getActivity().getColorValue(R.color.item_delta_text));
                if (centerRightInfoNoImgView != null) {
                    centerRightInfoNoImgView.setTextColor(getActivity().getColorValue(R.color.item_delta_text));
                }
            } else {
                centerRightInfoView.setTextColor(getActivity().getColorValue(R.color.item_content));
                if (centerRightInfoNoImgView != null) {
                    centerRightInfoNoImgView.setTextColor(getActivity().getColorValue(R.color.item_content));
                }
            }
            centerRightInfoView.setText(centerInfo.toString().trim());
            if (centerRightInfoNoImgView != null) {
                centerRightInfoNoImgView.setText(centerInfo.toString().trim());
            }
            unlockLayout();
        }
    }

    /**
     * With populate true, the bind is skipped when the AppInfo's icon key is the same object as
     * the last populated one (compared by reference). With populate false it always rebinds and
     * records no key.
     */
    public void setIcon(Drawable icon, boolean populate) {
        if (iconView != null) {
            if (populate) {
                boolean forceUpdate;
                if (lastIconKey != ((AppInfo) getData()).getIconKey()) {
                    forceUpdate = true;
                } else {
                    forceUpdate = false;
                }
                if (!forceUpdate) {
                    return;
                }
                lastIconKey = ((AppInfo) getData()).getIconKey();
            }
            lockLayout();
            bindIcon(iconView, gifIconView, icon, populate, getIconUrlText(), callback, true);
            unlockLayout();
        }
    }

    /**
     * Empty string, not null, when there is no data.
     */
    private String getIconUrlText() {
        return getData() != null ? ((AppInfo) getData()).getIconUrl() : "";
    }

    protected int getDownloadHeight() {
        return getResources().getDimensionPixelSize(R.dimen.download_progress_height);
    }

    public boolean showsProgress() {
        return true;
    }

    public void setRatingVisible(boolean visible) {
        if (ratingBar != null) {
            lockLayout();
            ratingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    /**
     * Protected so subclasses can fill the three slots from their own layout; hideMiddleImages
     * touches every slot, so none may be null.
     */
    protected void findMiddleImages(View contentV) {
        middleImages = new View[3];
        middleImages[0] = contentV.findViewById(R.id.item_middle_img);
        middleImages[1] = contentV.findViewById(R.id.item_middle_img);
        middleImages[2] = contentV.findViewById(R.id.item_middle_img);
    }

    public void resetProgressBar() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setProgressCount(0, false);
        }
    }

    /**
     * updatingFlag stays true only for this pass, so the lower and action bars jump to the new
     * app's values instead of animating.
     */
    public void bindApp(AppInfo item) {
        super.setData(item);
        updatingFlag = true;
        resetOpProgress();
        refreshState();
        updatingFlag = false;
    }

    /**
     * In this class it is called only for states 0, 2, 3, 4 and 5, none of which read the -1
     * progress.
     */
    protected void setStateDefault(int op, boolean animated) {
        setStateWithProgress(op, -1.0f, animated);
    }

    /**
     * The initial flag passed to applyState is true only when the state differs from currentState;
     * currentState is written first so applyState's default branch can override it with -1.
     */
    protected void setStateWithProgress(int state, float progress, boolean animated) {
        boolean changed = true;
        if (currentState == state) {
            changed = false;
        }
        currentState = state;
        applyState(state, changed, progress);
    }


    public void refreshState() {
        applyStatus(null);
    }

    /**
     * A null state is replaced by the manager's task state for this id, where null means no task.
     * Without a task, an uninstalled app gives 0; an installed older version gives 0 if updates
     * are allowed, else 5; an installed same or newer version gives 0 if allowed, else 4. Task
     * state 1 maps to 1, 3 to 6, 2 to 7, 8 to 9 and 9 to 10. Any other task state leaves the row
     * unchanged, and nothing happens without data.
     */
    public void applyStatus(Integer state) {
        AppInfo item = (AppInfo) getData();
        if (item != null) {
            long id = item.getId();
            String packageName = item.getPackageName();
            int versionCode = item.getVersionCode();
            if (state == null) {
                state = downloadManager.getTaskState(id);
            }
            // A null installed version code means the package is not installed.
            Integer instVersion = appManager.getVersionCode(packageName);
            boolean installed = instVersion != null;
            if (state == null) {
                if (installed) {
                    // For example installed version 3, item version 5 and updates not allowed give
                    // row state 5.
                    if (instVersion.intValue() < versionCode) {
                        if (item.isUpdateAllowed()) {
                            setStateDefault(0, true);
                        } else {
                            setStateDefault(5, true);
                        }
                    } else if (item.isUpdateAllowed()) {
                        setStateDefault(0, true);
                    } else {
                        setStateDefault(4, true);
                    }
                } else {
                    setStateDefault(0, true);
                }
            } else if (state.intValue() == 1) {
                setStateWithProgress(1, downloadManager.getProgress(id), true);
            } else if (state.intValue() == 3) {
                setStateWithProgress(6, downloadManager.getProgress(id), true);
            } else if (state.intValue() == 2) {
                setStateWithProgress(7, downloadManager.getProgress(id), true);
            } else if (state.intValue() == 5) {
                if (downloadManager.isInstalling(id)) {
                    setStateDefault(3, true);
                } else {
                    setStateDefault(2, true);
                }
            } else if (state.intValue() == 4 || state.intValue() == 10) {
                if (installed) {
                    if (instVersion.intValue() < versionCode) {
                        setStateWithProgress(8, downloadManager.getProgress(id), true);
                    } else if (item.isUpdateAllowed()) {
                        setStateWithProgress(8, downloadManager.getProgress(id), true);
                    } else {
                        setStateWithProgress(4, downloadManager.getProgress(id), true);
                    }
                } else {
                    setStateWithProgress(8, downloadManager.getProgress(id), true);
                }
            } else if (state.intValue() == 6) {
                if (installed) {
                    setStateDefault(4, true);
                } else {
                    setStateDefault(2, true);
                }
            } else if (state.intValue() == 8) {
                setStateWithProgress(9, downloadManager.getProgress(id), true);
            } else if (state.intValue() == 9) {
                setStateWithProgress(10, downloadManager.getProgress(id), true);
            }
        }
    }

    /**
     * Null or empty text leaves the button text and visibility unchanged. In every case the action
     * bar is hidden afterwards, so calling this after setStateWithLock swaps the bar back for the
     * text.
     */
    public void setOpText(CharSequence opText) {
        if (actionButton != null && !TextUtils.isEmpty(opText)) {
            lockLayout();
            actionButton.setText(opText);
            setOpTextVisible(true);
            unlockLayout();
        }
        setOpVisible(false);
    }

    private void setOpTextVisible(boolean visible) {
        if (actionButton != null) {
            lockLayout();
            actionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            unlockLayout();
        }
    }

    public void setProgressMax(long max) {
        if (progressBar != null) {
            lockLayout();
            progressBar.setMax(max);
            unlockLayout();
        }
    }

    public void setProgressTextColor(int color) {
        if (progressBar != null) {
            lockLayout();
            progressBar.setProgressTextColor(color);
            unlockLayout();
        }
    }

    /**
     * Values above 0 enable and show the lower bar's initial layer; 0 or less disables it without
     * hiding the bar.
     */
    public void setLowerProgress(float value) {
        if (lowerProgressBar != null) {
            lockLayout();
            if (value > 0.0f) {
                lowerProgressBar.setInitialProgressEnabled(true);
                lowerProgressBar.setInitialProgress(value);
                lowerProgressBar.setVisibility(View.VISIBLE);
            } else {
                lowerProgressBar.setInitialProgressEnabled(false);
            }
            unlockLayout();
        }
    }

    public void setProgressCenterText(String text) {
        if (progressBar != null) {
            lockLayout();
            progressBar.setCenterText(text);
            unlockLayout();
        }
    }

    /**
     * A value below the current progress is applied without animation, so the bar never animates
     * backwards.
     */
    public void setProgress(float value, boolean animated) {
        if (progressBar != null) {
            lockLayout();
            if (value < progressBar.getProgress()) {
                animated = false;
            }
            progressBar.setProgress(value, animated);
            unlockLayout();
        }
    }

    /**
     * Styles 1 and 2 select their own background and text colours; 0 and any other value, such as
     * -1 from state 10, keep the default pair loaded first.
     */
    public void setOpStyle(int op) {
        Drawable background = getActivity().getResDrawable(R.drawable.feautred_btn_new);
        ColorStateList textColors = getActivity().getResColorStateList(R.color.featured_btn_txt_new);
        switch (op) {
            case 0:
                background = getActivity().getResDrawable(R.drawable.feautred_btn_new);
                textColors = getActivity().getResColorStateList(R.color.featured_btn_txt_new);
                break;
            case 1:
                background = getActivity().getResDrawable(R.drawable.feautred_btn_yellow);
                textColors = getActivity().getResColorStateList(R.color.yellow_btn_txt);
                break;
            case 2:
                background = getActivity().getResDrawable(R.drawable.feautred_btn_open);
                textColors = getActivity().getResColorStateList(R.color.open_btn_txt);
                break;
        }
        if (actionButton != null) {
            actionButton.setBackgroundDrawable(background);
            actionButton.setTextColor(textColors);
        }
    }

    public void setRightInfo(CharSequence rightInfo) {
        if (progressInfoView != null) {
            lockLayout();
            progressInfoView.setText(rightInfo);
            unlockLayout();
        }
    }

    public void setRightInfoColor(int color) {
        if (progressInfoView != null) {
            lockLayout();
            progressInfoView.setTextColor(color);
            unlockLayout();
        }
    }

    /**
     * Same backwards rule as setProgress, for the lower bar's main value in whole percent; it also
     * hides the action text.
     */
    public void setLowerProgressValue(int value, boolean animated) {
        if (lowerProgressBar != null) {
            lockLayout();
            if (value < lowerProgressBar.getProgress()) {
                animated = false;
            }
            lowerProgressBar.setProgressValue(value, animated);
            unlockLayout();
        }
        setOpTextVisible(false);
    }

    public void clearProgressBar() {
        if (progressBar != null) {
            lockLayout();
            progressBar.setProgress(0, false);
            unlockLayout();
        }
    }

    public void clearLowerProgressBar() {
        if (lowerProgressBar != null) {
            lockLayout();
            lowerProgressBar.clear();
            unlockLayout();
        }
    }

    /**
     * initial is true when the state has just changed, and several branches reset bars only then.
     * Button and action area are re-enabled first because states 3 and 10 disable them. lastState
     * is updated only for handled states.
     */
    protected void applyState(int state, boolean initial, float progress) {
        boolean animate = true;
        AppInfo item = (AppInfo) getData();
        if (!(actionButton == null || opLayout == null)) {
            actionButton.setDuplicateParentStateEnabled(true);
            actionButton.setEnabled(true);
            opLayout.setEnabled(true);
        }
        switch (state) {
            // Op type 2 uses the AppInfo's own action text; privileged apps get the privilege
            // label with style 1; others get the download label.
            case 0:
                if (initial) {
                    setLowerProgressValue(0, false);
                }
                if (item.getOpType() == 2) {
                    setOpText(((AppInfo) getData()).getOpTextValue());
                    setOpStyle(0);
                    break;
                } else if (item.isPrivilege()) {
                    setOpText(getResources().getString(R.string.privilege_download));
                    setOpStyle(1);
                    break;
                } else {
                    setOpText(getResources().getString(R.string.download));
                    setOpStyle(0);
                    break;
                }
            // progress is scaled by 100 and truncated, e.g. 0.375 gives 37. The manager's current
            // progress feeds the initial layers of the lower and action bars; the lower bar's main
            // value animates only outside bindApp and when that progress differs from the
            // argument.
            case 1:
                float downloadProgress = AppDownloadManager.getInstance(getActivity()).getProgress(((AppInfo) getData()).getId());
                long totalSize = item.getTotalSize();
                setLowerProgress(downloadProgress);
                setLowerProgressValue((int) (100.0f * progress), !updatingFlag && downloadProgress != progress);
                setProgressMax(totalSize);
                setProgress(progress, initial ? false : true);
                DownloadInfo info = downloadManager.getDownloadInfo(item.getId());
                if (info != null) {
                    setRightInfo(info.getStatusText());
                }
                setProgressTextColor(getActivity().getResColor(R.color.item_content));
                setRightInfoColor(getActivity().getColorValue(R.color.item_content));
                setOpProgressValue(downloadProgress);
                int i = (int) (progress * 100.0f);
                // The action bar jumps without animation during bindApp or when the previous state
                // was 8.
                if (updatingFlag || lastState == 8) {
                    animate = false;
                }
                setStateWithLock(i, animate);
                setOpStyle(0);
                break;
            case 2:
                setOpText(getResources().getString(R.string.install));
                // The right-info texts in this method are fixed literals, not resources.
                setRightInfo("下载完成");
                setRightInfoColor(getActivity().getColorValue(R.color.item_content));
                setOpStyle(1);
                break;
            case 3:
                setRightInfo("安装中");
                setRightInfoColor(getActivity().getResColor(R.color.item_content));
                setOpText(getResources().getString(R.string.installing));
                // Both views are disabled and the button stops copying the area's state, so the
                // area no longer fires its click listener.
                if (actionButton != null && opLayout != null) {
                    actionButton.setDuplicateParentStateEnabled(false);
                    actionButton.setEnabled(false);
                    opLayout.setEnabled(false);
                }
                setOpStyle(1);
                break;
            case 4:
                if (initial) {
                    setLowerProgressValue(0, false);
                }
                setOpText(getResources().getString(R.string.open));
                setOpStyle(2);
                break;
            case 5:
                if (initial) {
                    setLowerProgressValue(0, false);
                }
                setOpText(getResources().getString(R.string.update));
                setOpStyle(0);
                break;
            case 6:
                float currentProgress = AppDownloadManager.getInstance(getActivity()).getProgress(((AppInfo) getData()).getId());
                setLowerProgress(currentProgress);
                setLowerProgressValue((int) (100.0f * progress), !updatingFlag && currentProgress != progress);
                setProgressMax(item.getTotalSize());
                setProgress(progress, initial ? false : true);
                // The values set above are then cleared by clearProgressBar and
                // clearLowerProgressBar, leaving the max and the lower bar's initial layer.
                clearProgressBar();
                clearLowerProgressBar();
                setRightInfo(getActivity().getString(R.string.download_paused));
                setRightInfoColor(getActivity().getResColor(R.color.item_content));
                // A suspended task, or a download status of 9, moves the message from the right
                // info to centre text on the progress bar.
                if (AppPreferenceStore.getInstance(getActivity()).isTaskSuspended(item.getId())) {
                    setRightInfo("");
                    setProgressCenterText(getActivity().getString(R.string.suspended_task_txt));
                } else {
                    DownloadInfo downloadInfo = AppDownloadManager.getInstance(getActivity()).getDownloadInfo(item.getId());
                    if (downloadInfo != null && downloadInfo.getStatus() == 9) {
                        setRightInfo("");
                        setProgressCenterText(getActivity().getString(R.string.no_space));
                    }
                }
                setOpProgressValue(currentProgress);
                setStateWithLock((int) (100.0f * progress), false);
                // setOpText hides the action bar shown just before, leaving the text label
                // visible.
                setOpText(getResources().getString(R.string.resume));
                setOpStyle(1);
                break;
            case 7:
                setLowerProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((AppInfo) getData()).getId()));
                // Outside bindApp this value animates unless it goes backwards.
                setLowerProgressValue((int) (100.0f * progress), !updatingFlag);
                setProgressMax(item.getTotalSize());
                setProgress(progress, initial ? false : true);
                clearProgressBar();
                setRightInfo("等待中");
                setRightInfoColor(getActivity().getResColor(R.color.item_content));
                setOpText(getResources().getString(R.string.feature_waiting));
                setProgressTextColor(getActivity().getResColor(R.color.item_content));
                setOpStyle(0);
                break;
            case 8:
                setRightInfo("下载失败");
                setRightInfoColor(getActivity().getResColor(R.color.red));
                setOpText(getResources().getString(R.string.retry));
                // Bars and the action progress are reset only on entry, so repeated updates in
                // state 8 keep them.
                if (initial) {
                    setLowerProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((AppInfo) getData()).getId()));
                    setLowerProgressValue((int) (100.0f * progress), !updatingFlag);
                    setProgressMax(item.getTotalSize());
                    setProgress(progress, true);
                    clearProgressBar();
                    resetOpProgress();
                }
                setProgressTextColor(getActivity().getResColor(R.color.item_content));
                setOpStyle(0);
                break;
            case 9:
                setRightInfo("");
                setProgressCenterText("空间不足");
                setRightInfoColor(getActivity().getResColor(R.color.item_content));
                setOpText(getResources().getString(R.string.wait_to_check));
                setProgressTextColor(getActivity().getResColor(R.color.item_content));
                // The centre text replaces the right info; bars are cleared only on entry.
                if (initial) {
                    setLowerProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((AppInfo) getData()).getId()));
                    setLowerProgressValue((int) (100.0f * progress), false);
                    clearProgressBar();
                    clearLowerProgressBar();
                }
                setOpStyle(1);
                break;
            case 10:
                setRightInfo("检查中");
                setRightInfoColor(getActivity().getResColor(R.color.item_content));
                setOpText(getActivity().getString(R.string.please_wait));
                if (initial) {
                    setLowerProgress(AppDownloadManager.getInstance(getActivity()).getProgress(((AppInfo) getData()).getId()));
                    setLowerProgressValue((int) (100.0f * progress), false);
                    setProgressMax(item.getTotalSize());
                    setProgress(progress, true);
                    clearProgressBar();
                    clearLowerProgressBar();
                    // On entry the action area is disabled as in state 3; setOpStyle(-1) falls
                    // back to the default style.
                    if (!(actionButton == null || opLayout == null)) {
                        actionButton.setDuplicateParentStateEnabled(false);
                        actionButton.setEnabled(false);
                        opLayout.setEnabled(false);
                    }
                }
                setProgressTextColor(getActivity().getResColor(R.color.item_content));
                setOpStyle(-1);
                break;
            default:
                // Unknown states set currentState to -1 and return before lastState is updated.
                currentState = -1;
                Logger.error("Undefined state " + state);
                return;
        }
        lastState = state;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the action area are forwarded, and only when a listener is set.
        if (v == opLayout && clickListener != null) {
            clickListener.onItemClick(this);
        }
    }

    /**
     * Receives the row whose action area was tapped; the listener can read getState and getData
     * from it.
     */
    public interface ItemClickListener {
        void onItemClick(AppItemView appItemView);
    }
}
