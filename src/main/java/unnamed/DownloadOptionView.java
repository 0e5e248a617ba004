/*
 * Renders one download-list row from a DownloadInfo and keeps its button, texts, progress bars and
 * option menu in step with the task. bindDownloadInfo stores the data, rebinds the row and calls
 * refreshState. refreshState reads the task state and progress from AppDownloadManager, or falls
 * back to installed and update version codes from AppManager, and maps them to a view state.
 * setDownloadState records that state, notes whether it changed and passes it to
 * applyDownloadState, whose switch sets each widget through thin wrappers over AppItemViewHolder
 * setters. The option menu's delete, cancel and details entries are shown, hidden and enabled by
 * index, and clicks go to the two listener interfaces.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于下载和安装App item的View
 */

public class DownloadOptionView extends AppItemViewHolder implements
        SectionViews, View.OnClickListener {

    /**
     * Set true by initDefaults, bindDownloadInfo, showStatusText and the state 6 and 7 branches on
     * a change. While it is true, the percent bar moves without animation in states 1, 6, 7 and 8.
     */
    protected boolean initialized;

    /**
     * View state last applied. It is -1 when none has been applied, set by initDefaults and by the
     * default branch for an unknown state, so the next known state counts as changed.
     */
    protected int state;

    /**
     * Parents of the option entries in the order delete, cancel, details, so indexes 0, 1 and 2
     * match the option numbers passed to OptionClickListener. It is null until createOptionMenu
     * runs, and the index methods do nothing while it is null.
     */
    private List<View> optionParentViews;
    private OptionClickListener optionListener;

    private AppManager appManager;

    /**
     * Source of the task state, progress, install flag and per-task info used to pick and draw the
     * state.
     */
    private AppDownloadManager downloadStateHelper;

    private StateClickListener stateListener;
    private RelativeLayout deleteLayout;
    private RelativeLayout cancelLayout;
    private RelativeLayout detailsLayout;

    /**
     * Routes base-class data binding through bindDownloadInfo so each new item also refreshes its
     * state; obj must be a DownloadInfo or the cast throws ClassCastException.
     */
    @Override
    public void setData(Object obj) {
        bindDownloadInfo((DownloadInfo) obj);
    }

    /**
     * The two helpers are fetched before initDefaults because its refreshState call reads both of
     * them.
     */
    public DownloadOptionView(MarketBaseActivity act, ListAdapterBase adapter,
            DownloadInfo info) {
        super(act, adapter, info);

        downloadStateHelper = AppDownloadManager.getInstance(act);
        appManager = AppManager.getInstance((Context) act);
        initDefaults();
    }

    public int getState() {

        return state;
    }

    /**
     * Calls super.setData directly, because this class's setData would recurse back into this
     * method; the row is then rebound and its state re-read.
     */
    public void bindDownloadInfo(DownloadInfo info) {

        super.setData(info);
        initialized = true;
        refreshItem();
        refreshState();

    }

    public void setStateListener(StateClickListener listener) {
        stateListener = listener;
    }

    public void setOptionListener(OptionClickListener listener) {
        optionListener = listener;
    }

    /**
     * Shows or hides the option entry at index 0 (delete), 1 (cancel) or 2 (details); GONE also
     * frees the entry's space.
     */
    public void onItemPositionChanged(int position, boolean isShow) {

        if (optionParentViews != null) {

            View obj = optionParentViews.get(position);
            if (obj != null) {

                obj.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Enables or disables both the option entry's parent and its first child; parents that are not
     * a RelativeLayout, or that have no child, are left as they are.
     */
    public void onScrollEvent(int position, boolean enable) {
        if (optionParentViews != null) {
            View obj = optionParentViews.get(position);
            if (obj != null && obj instanceof RelativeLayout) {
                View v = ((RelativeLayout) obj).getChildAt(0);

                if (v != null) {

                    v.setEnabled(enable);

                    obj.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Applies a state that carries no download progress, passing -1 as the progress value.
     */
    protected void applyState(int state, boolean animate) {
        setDownloadState(state, -1.0f, animate);
    }

    /**
     * Compares with the previous state before overwriting it, so applyDownloadState can run its
     * one-time steps, such as swapping the delete and cancel entries, only on a real change.
     * setAnimationEnabled runs first, so with animate false the running bar animations stop before
     * new values go in.
     */
    protected void setDownloadState(int state, float progress, boolean animate) {
        final boolean changed = this.state != state;
        this.state = state;
        setAnimationEnabled(animate);
        applyDownloadState(state, changed, progress, animate);
    }

    /**
     * Starts with no state (-1) and the details body collapsed, then derives the first state from
     * the current data.
     */
    private void initDefaults() {
        this.state = -1;
        this.initialized = true;
        setDetailsShown(false);
        setCenterInfoWidth(-1);
        refreshState();
    }

    public void refreshState() {
        refreshStateView(null);
    }

    /**
     * Maps a task state to a view state; a null argument means the state is read from
     * AppDownloadManager by the item's id. With no item data nothing happens. Task states 1, 3, 2,
     * 4, 8 and 9 become view states 1, 6, 7, 8, 9 and 10 with the task's progress, 10 becomes 12,
     * and 5 while installing becomes 3. Any value other than 5 or 6 is only logged and leaves the
     * row unchanged.
     */
    public void refreshStateView(Integer state) {
        DownloadInfo info = (DownloadInfo) getItemData();
        if (info != null) {
            final long dlInfoId = info.getId();
            // 检测当前下载任务状态
            if (state == null) {
                state = downloadStateHelper.getTaskState(dlInfoId);
            }
            // With no known task, a DownloadInfo whose own task state is 3 is shown as state 11;
            // otherwise the row keeps what it has.
            if (state == null) {
                if (info.getTaskState() == 3) {
                    applyState(11, true);
                }
            } else if (state == 1) {
                setDownloadState(1,
                        downloadStateHelper.getProgress(dlInfoId), true);
            } else if (state == 3) {
                setDownloadState(6,
                        downloadStateHelper.getProgress(dlInfoId), true);
            } else if (state == 2) {
                setDownloadState(7,
                        downloadStateHelper.getProgress(dlInfoId), true);
            } else if (state == 4) {
                setDownloadState(8,
                        downloadStateHelper.getProgress(dlInfoId), true);
            } else if (state == 8) {
                setDownloadState(9,
                        downloadStateHelper.getProgress(dlInfoId), true);
            } else if (state == 9) {
                setDownloadState(10,
                        downloadStateHelper.getProgress(dlInfoId), true);
            } else if (state == 10) {
                applyState(12, true);
            } else if (state != 5 && state != 6) {
                Logger.d("DownloadState "
                        + state + " is not supposed to be displayed.");
            } else if (state == 5 && downloadStateHelper.isInstalling(dlInfoId)) {
                applyState(3, true);
            } else {
                // Task state 6, or 5 when not installing: the state is chosen by version codes.
                // With no installed version code the result is state 2.
                Integer installedVersion = appManager.getVersionCode(info
                        .getPackageName());
                final boolean doubted = installedVersion != null;
                if (doubted) {
                    // With an update entry newer than the installed version, the item's version
                    // picks the state. Example: installed 5 and update 7 give 11 for item 5, 2 for
                    // item 7 and 13 for item 6. With no entry, equal versions give 11 and any
                    // other gives 2.
                    AppUpdateInfo update = appManager.getUpdateByPackage(info
                            .getPackageName());
                    if (update == null) {
                        if (info.getVersionCode() == installedVersion) {
                            applyState(11, true);
                        } else {
                            applyState(2, true);
                        }
                    } else if (installedVersion < update.getVersionCode()) {
                        if (info.getVersionCode() == installedVersion) {
                            applyState(11, true);
                        } else if (info.getVersionCode() == update.getVersionCode()) {
                            applyState(2, true);
                        } else {
                            applyState(13, true);
                        }
                    } else if (info.getVersionCode() < installedVersion) {
                        applyState(2, true);
                    } else {
                        applyState(11, true);
                    }
                } else {
                    applyState(2, true);
                }
            }
        }
    }

    /**
     * 设置状态信息，各不同状态下显示的information
     */
    protected void applyDownloadState(int state, boolean stateChanged,
            float lastProgress, boolean animated) {
        DownloadInfo info = (DownloadInfo) getItemData();
        Logger.d(info.getAppName() + " onState " + state
                + "," + stateChanged + ",vn " + info.getVersionName()
                + ",progress " + lastProgress);
        switch (state) {
        // Shows progress, the button text from R.string.pause, and the task's speed text as the
        // status.
        case 1: {
            float currentProgress = AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId());
            String downloadedSize = FormatUtils
                    .formatSizeBytes(info.getSize());
            long totalSize = info.getSize();
            String dlInfoSize = FormatUtils.formatSizeCompact(
                    (int) (downloadStateHelper.getProgress(info.getId()) * info
                            .getSize()), true);
            setVersionInfoVisible(false);

            setProgressVisible(true);
            setSizeInfoVisible(false);
            setButtonText(getActivity().getString(R.string.pause));
            setInfoTextColor(getActivity().resolveColor(
                    R.color.item_content));
            // On entering state 1 the cancel entry is shown, enabled only when animated, and
            // delete is hidden.
            if (stateChanged) {
                onItemPositionChanged(1, true);
                onScrollEvent(1, animated);
                onItemPositionChanged(0, false);
            }
            setProgressStart(currentProgress);
            // The percent is the progress times 100, truncated: 0.426 gives 42. It animates only
            // when initialized is false and the stored progress differs from the given one.
            setProgressPercent((int) (lastProgress * 100), (initialized || currentProgress == lastProgress) ? false : true);
            // The bar values need a positive total size; with size 0 the bar is left as it was.
            if (totalSize > 0) {
                setTotalSize(totalSize);
                // Animated only while staying in state 1, so entering the state jumps straight to
                // the value.
                setProgress(lastProgress, !stateChanged);

            }
            // The speed text comes from the manager's live task, which may be absent, in which
            // case the status text is left unchanged.
            DownloadInfo taskInfo = downloadStateHelper.getDownloadInfo(info
                    .getId());
            if (taskInfo != null) {
                setStatusText(taskInfo.getSpeedText());
            }
            setStatusTextColor(getActivity().loadColor(R.color.item_content));
            setButtonStyle(0);
            break;
        }
        // Failure: a retry button, a fixed red status text, and the percent start and mark reset
        // to 0 before the bar is set to the last progress.
        case 8: {
            setVersionInfoVisible(false);
            setProgressVisible(true);
            setSizeInfoVisible(false);
            setButtonText(getHostContext().getString(R.string.retry));

            setStatusText("下载失败");
            setStatusTextColor(getActivity().resolveColor(R.color.red));
            setProgressStart(0);
            setProgressPercent((int) (lastProgress * 100), initialized ? false : true);
            setTotalSize(info.getSize());
            setProgressMark(0);
            setProgress(lastProgress, true);
            refreshProgress();
            setInfoTextColor(getActivity().resolveColor(R.color.item_content));

            // On entering state 8 the delete entry is hidden and enabled only when animated,
            // cancel is shown, and the row is rebound.
            if (stateChanged) {
                float currentProgress = AppDownloadManager.getInstance(getActivity())
                        .getProgress(((DownloadInfo) getItemData()).getId());
                onItemPositionChanged(0, false);
                onScrollEvent(0, animated);
                onItemPositionChanged(1, true);
                refreshItem();
            }

            setButtonStyle(0);
            break;
        }
        case 2:

            // Install button, with the version and formatted size shown instead of progress;
            // delete is shown and enabled and cancel hidden on every call, not only on a change.
            setVersionInfoVisible(true);

            setProgressVisible(false);
            setSizeInfoVisible(true);

            setButtonText(getActivity().getString(R.string.install));
            setStatusText("下载完成");
            setStatusTextColor(getActivity().loadColor(R.color.item_content));
            setVersionText(getActivity().getString(R.string.version)
                    + info.getVersionName());
            setVersionTextColor(getActivity().resolveColor(R.color.item_content));
            setSizeText(FormatUtils.formatSizeBytes(info.getSize()));
            onItemPositionChanged(0, true);
            onScrollEvent(0, true);
            onItemPositionChanged(1, false);
            setButtonStyle(1);
            break;
        case 3:
            // Uses the shared status layout with the installing text, and keeps the delete entry
            // disabled on every call.
            showStatusText(stateChanged, info, getHostContext().getString(
                            R.string.installing));
            onScrollEvent(0, false);
            if (stateChanged) {
                // Duplicate-parent state is turned off before disabling, so the op text keeps its
                // own disabled state instead of copying its parent's.
                if (opText != null && getStateButton() != null) {

                    opText.setDuplicateParentStateEnabled(false);
                    opText.setEnabled(false);
                    getStateButton().setEnabled(false);

                }
                onItemPositionChanged(0, true);
                onScrollEvent(0, false);
                onItemPositionChanged(1, false);
            }
            setButtonStyle(1);
            break;

        // States 11, 13 and 14 share showStatusText and differ only in button text and style.
        case 11:

            showStatusText(stateChanged, info, getActivity().getString(R.string.open));

            setButtonStyle(2);
            break;
        case 13:

            showStatusText(stateChanged, info, getActivity().getString(R.string.update));
            setButtonStyle(0);
            break;
        case 6: {
            // Resume state, drawn with progress and a paused info line.
            setVersionInfoVisible(false);

            setProgressVisible(true);
            setSizeInfoVisible(false);
            setButtonText(getActivity().getString(R.string.resume));
            // On entering state 6 the delete entry is hidden and enabled only when animated, and
            // cancel is shown.
            if (stateChanged) {
                onItemPositionChanged(0, false);
                onScrollEvent(0, animated);
                onItemPositionChanged(1, true);
                initialized = true;
            }
            float currentProgress = AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId());
            String downloadedSize = FormatUtils
                    .formatSizeBytes(info.getSize());
            String dlInfoSize = FormatUtils.formatSizeCompact(
                    (int) (downloadStateHelper.getProgress(info.getId()) * info
                            .getSize()), true);
            setProgressStart(currentProgress);
            setProgressPercent((int) (lastProgress * 100), !initialized);
            setTotalSize(info.getSize());
            setProgressMark(currentProgress);
            setProgress(lastProgress, !stateChanged);
            refreshProgress();
            // Stops both bar animations started just above, so the paused row shows static values.
            refreshPausedInfo();
            setStatusTextColor(getActivity().loadColor(R.color.item_content));
            // Info line priority: a suspended task first, then pause reason 9 with the
            // R.string.no_space text in its own color, and otherwise a downloaded/total figure.
            if (AppPreferenceStore.getInstance(getActivity())
                    .isTaskSuspended(info.getId())) {
                setStatusText("");
                setInfoText(getActivity().getString(R.string.suspended_task_txt));
                setInfoTextColor(getActivity().loadColor(
                        R.color.item_content));
            } else if (info.getPauseReason() == 9) {

                setStatusText("");
                setInfoText(getActivity().getString(R.string.no_space));
                setInfoTextColor(getActivity().resolveColor(
                        R.color.list_no_space));
            } else {
                setStatusText(getActivity().getString(R.string.download_paused));
                String totalSize = FormatUtils.formatTrim(info
                        .getSize());
                float downloadProgress = downloadStateHelper.getProgress(info.getId());
                // The downloaded amount is the size times the progress, cut to an int: 10,000,000
                // bytes at 0.25 gives 2,500,000, shown before the formatted total.
                setInfoText(FormatUtils
                        .formatTwoDecimals((int) (info
                                .getSize() * downloadProgress)) + "/" + totalSize);
                setInfoTextColor(getActivity().resolveColor(R.color.item_content));
            }

            // setProgressMark and setProgressBase write the same bottom bar value, and
            // setProgressPercent and setSecondaryPercent the same percent, so these later
            // non-animated calls decide the final look.
            setProgressBase(currentProgress);
            setSecondaryPercent((int) (lastProgress * 100), false);

            setButtonText(getHostContext().getString(R.string.resume));
            setButtonStyle(1);
            break;
        }
        case 7: {
            // Waiting state: a fixed status text and the button text from R.string.waiting.
            setVersionInfoVisible(false);
            setProgressVisible(true);
            setSizeInfoVisible(false);
            // On entering state 7 the delete entry is hidden but left enabled, and cancel is
            // shown.
            if (stateChanged) {
                onItemPositionChanged(0, false);
                onScrollEvent(0, true);
                onItemPositionChanged(1, true);
                initialized = true;
            }
            long totalSize = info.getSize();
            float currentProgress = AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId());
            String downloadedSize = FormatUtils
                    .formatSizeBytes(info.getSize());
            String dlInfoSize = FormatUtils.formatSizeCompact(
                    (int) (downloadStateHelper.getProgress(info.getId()) * info
                            .getSize()), true);
            setProgressStart(currentProgress);
            setProgressPercent((int) (lastProgress * 100), !initialized);
            setTotalSize(totalSize);
            setTotalSize(info.getSize());
            setProgressMark(currentProgress);
            setProgress(lastProgress, true);
            refreshProgress();
            setStatusText("等待中");
            setStatusTextColor(getActivity().resolveColor(R.color.item_content));
            setButtonText(getHostContext().getString(R.string.waiting));
            setButtonStyle(0);
            setInfoTextColor(getActivity().resolveColor(R.color.item_content));
            break;
        }
        case 9: {
            setVersionInfoVisible(false);
            setProgressVisible(true);
            setSizeInfoVisible(false);
            float currentProgress = AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId());
            setProgressStart(currentProgress);
            // Here the percent is read from the manager rather than from lastProgress.
            setProgressPercent((int) (downloadStateHelper.getProgress(((DownloadInfo) getItemData())
                    .getId()) * 100), false);

            setStatusText("");
            setInfoText("空间不足");
            setStatusTextColor(getActivity().loadColor(R.color.item_content));
            setButtonText(getHostContext().getString(R.string.wait_to_check));
            // On entering state 9 the status text area is hidden and the cancel entry replaces
            // delete.
            if (stateChanged) {
                setRightInfoVisible(false);

                onItemPositionChanged(0, false);
                onItemPositionChanged(1, true);

            }
            setInfoTextColor(getActivity().resolveColor(R.color.item_content));

            setButtonStyle(1);
            break;
        }
        case 10:

            // Uses the button text from R.string.please_wait and button style -1.
            setTotalSize(info.getSize());
            setProgressStart(AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId()));
            setProgress(lastProgress, !stateChanged);
            setProgressPercent((int) (downloadStateHelper.getProgress(((DownloadInfo) getItemData())
                    .getId()) * 100), false);
            setVersionInfoVisible(false);

            setProgressVisible(true);
            setSizeInfoVisible(false);
            setButtonText(getActivity().getString(R.string.please_wait));
            setStatusText(getActivity().getString(R.string.checking));
            setStatusTextColor(getActivity().loadColor(R.color.item_content));
            setInfoTextColor(getActivity().resolveColor(R.color.item_content));
            // On entering state 10 the op text and state button are disabled the same way as in
            // state 3, with the delete entry shown but disabled.
            if (stateChanged) {
                if (opText != null && getStateButton() != null) {

                    opText.setDuplicateParentStateEnabled(false);
                    opText.setEnabled(false);
                    getStateButton().setEnabled(false);

                }
                onItemPositionChanged(0, true);
                onScrollEvent(0, false);
                onItemPositionChanged(1, false);
            }
            setButtonStyle(-1);
            break;
        case 12: {
            // Retry with a red status text; on every call delete is shown and enabled, cancel is
            // hidden, the info line is hidden and the status area is shown again.
            setButtonText(getActivity().getString(R.string.retry));
            setStatusText(getActivity().getString(R.string.do_not_install));
            setStatusTextColor(getActivity().loadColor(R.color.red));
            setSizeInfoVisible(false);
            setProgressVisible(true);
            setInfoTextVisible(false);
            onItemPositionChanged(0, true);
            onScrollEvent(0, true);
            onItemPositionChanged(1, false);

            setRightInfoVisible(true);
            setProgressStart(AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId()));
            setProgressPercent((int) (downloadStateHelper.getProgress(((DownloadInfo) getItemData())
                    .getId()) * 100), false);

            setTotalSize(info.getSize());
            setProgressMark(AppDownloadManager.getInstance(getActivity())
                    .getProgress(((DownloadInfo) getItemData()).getId()));
            setProgress(lastProgress, !stateChanged);
            setButtonStyle(0);
            setInfoTextColor(getActivity().resolveColor(R.color.item_content));
            break;
        }
        // refreshStateView never chooses 14; this state arrives through a direct applyState or
        // setDownloadState call.
        case 14:

            showStatusText(stateChanged, info, getActivity().getString(R.string.download));
            setButtonStyle(0);
            break;
        default:
            // An unknown state resets the view state to -1, so the next valid state is treated as
            // changed.
            this.state = -1;
            Logger.e("Undefined state " + state);
            break;
        }
    }

    /**
     * Shared layout for states 3, 11, 13 and 14: the delete entry is shown and enabled, cancel is
     * hidden, and version and size are shown instead of progress, with the given text on the
     * button. The percent bar resets to 0 only on a state change, and the status text is cleared.
     */
    protected void showStatusText(boolean stateChanged, DownloadInfo info, CharSequence text) {

        onItemPositionChanged(0, true);
        onScrollEvent(0, true);
        onItemPositionChanged(1, false);
        setVersionInfoVisible(true);
        setProgressVisible(false);
        setSizeInfoVisible(true);
        if (stateChanged) {
            setProgressPercent(0, false);
        }
        setButtonText(text);
        initialized = true;
        setStatusTextColor(getActivity().loadColor(R.color.item_content));
        setStatusText("");

        setVersionText(getActivity().loadString(R.string.version)
                + info.getVersionName());
        setVersionTextColor(getActivity().resolveColor(R.color.item_content));
        setSizeText(FormatUtils.formatSizeBytes(info.getSize()));
    }

    @Override
    public boolean isOptionMenuEnabled() {

        return true;
    }

    @Override
    public View createContentView() {

        // Moves the info layout under the title: an ABOVE anchor of 0 removes that rule, and the
        // margins are 10 dp and 15 dp converted to pixels.
        RelativeLayout view = (RelativeLayout) super.createContentView();
        if (view != null) {
            RelativeLayout layout = getInfoLayout();
            if (layout != null && layout.getLayoutParams() != null) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout
                        .getLayoutParams();
                if (param != null) {

                    param.addRule(RelativeLayout.BELOW, R.id.txt_title);
                    param.addRule(RelativeLayout.ABOVE, 0);
                    param.topMargin = activity.dipToPx(10);
                    param.bottomMargin = activity.dipToPx(15);
                }
            }
        }
        return view;
    }

    @Override
    public View createOptionMenu() {

        View view = View.inflate(getContext(), R.layout.download_option_menu, null);
        // The list is recreated on each call. Entries are added in delete, cancel, details order,
        // which fixes the indexes used by onItemPositionChanged and onScrollEvent.
        optionParentViews = new ArrayList<View>();
        if (view != null) {

            deleteLayout = (RelativeLayout) view.findViewById(R.id.lay_delete);
            deleteLayout.setOnClickListener(this);
            cancelLayout = (RelativeLayout) view.findViewById(R.id.lay_cancel);
            cancelLayout.setOnClickListener(this);
            detailsLayout = (RelativeLayout) view.findViewById(R.id.lay_details);
            detailsLayout.setOnClickListener(this);
            optionParentViews.add(view.findViewById(R.id.lay_delete_parent));
            optionParentViews.add(view.findViewById(R.id.lay_cancel_parent));
            optionParentViews.add(view.findViewById(R.id.lay_details_parent));
        }
        return view;

    }

    @Override
    public void onClick(View v) {
        // The option numbers sent here (delete 0, cancel 1, details 2) match the entries'
        // positions in optionParentViews.
        if (v == getStateButton() && stateListener != null) {
            stateListener.onStateClicked(this);
        } else if (v == deleteLayout) {
            if(optionListener != null) {
                optionListener.onOptionSelected(0, this);
            }
        } else if(v == detailsLayout) {
            if(optionListener != null) {
                optionListener.onOptionSelected(2, this);
            }
        } else if(v == cancelLayout) {
            if(optionListener != null) {
                optionListener.onOptionSelected(1, this);
            }
        }
    }

    @Override
    public Object getPlaceholderKey() {
        // Returns the icon URL. When it is empty and the task state is 6 with error code 5 or 6,
        // the downloaded APK path is used instead, which getErrorDrawable then reads the icon
        // from.
        String path = ((DownloadInfo) getItemData()).getIconUrl();
        if (StringUtils2.isEmpty(path)) {
            if (((DownloadInfo) getItemData()).getTaskState() == 6) {
                if (((DownloadInfo) getItemData()).getErrorCode() == 5
                        || ((DownloadInfo) getItemData()).getErrorCode() == 6) {
                    path = ((DownloadInfo) getItemData()).getApkPath();
                }
            }
        }
        return path;
    }

    @Override
    public String getIconKey() {

        return ((DownloadInfo) getItemData()).getLocalIconKey();
    }

    public Object getSecondaryIconSource() {
        return null;
    }

    @Override
    public Drawable getErrorDrawable(Object path) {

        // Picks an icon source by key: null gives null, and the local icon key loads the saved
        // icon. The APK fallback case reads the icon from the APK file, and anything else is
        // treated as a path or URL string and looked up in the image cache before being fetched.
        Drawable drawable = null;
        if (path == null) {
            drawable = null;

        } else if (path.equals(getIconKey())) {
            drawable = loadIconDrawable(getIconKey());
        } else if (StringUtils2.isEmpty(((DownloadInfo) getItemData()).getIconUrl())
                && ((DownloadInfo) getItemData()).getTaskState() == 6
                && (((DownloadInfo) getItemData()).getErrorCode() == 5
                        || ((DownloadInfo) getItemData()).getErrorCode() == 6)) {
            drawable = (Drawable) ApkFiles.loadApkIcon(getActivity(),
                    ((DownloadInfo) getItemData()).getApkPath(), true);
        } else {
            String imgType = (String) path;
            // Cache name: for a non-http path it is the text after the last slash, so
            // "/a/b/icon.png" gives "icon.png". For http URLs, or paths without a slash, it is the
            // string of the path's hash code.
            String icon = String.valueOf(path.hashCode());
            if (!imgType.startsWith("http")) {
                int index = imgType.lastIndexOf("/");
                if (index != -1) {
                    icon = imgType.substring(index + 1);
                }
            }
            drawable = ImageLoader3.loadDrawable(getActivity(), icon, false);
            // On a cache miss the drawable is fetched from the path and stored under the same
            // name.
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawable(getActivity(), icon, (String) path, false);
            }
        }
        return drawable;
    }

    @Override
    public RotateButton createRotateButton() {

        RotateButton button = new RotateButton(getActivity());
        button.setImageResource(R.drawable.arrow_up);
        button.setIsUpArrow(false);
        return button;
    }

    public Object getViewTag() {

        return this;
    }

    /*
     * Row parts over the views of AppItemViewHolder: the status text is the right info, the info
     * text the bottom info, the version the center info and the size the bottom right info. The
     * text bar shows progress against the total size, the bottom bar the percent.
     */
    public Object getItemData() {
        return getData();
    }

    public Context getHostContext() {
        return getContext();
    }

    @Override
    public boolean hasMultipleProgress() {
        return true;
    }

    public View getStateButton() {
        return getOpView();
    }

    /**
     * The base's center container is used as the info layout, and createContentView relies on it
     * being a RelativeLayout.
     */
    protected RelativeLayout getInfoLayout() {
        return (RelativeLayout) centerContainerWithImg;
    }

    public void refreshItem() {
        bindView();
    }

    /**
     * Expands or collapses the body without animation.
     */
    public void setDetailsShown(boolean shown) {
        if (shown) {
            expandBodySilently(false);
        } else {
            collapseBodySilently(false);
        }
    }

    /** Without animation, running bar animations stop where they are. */
    public void setAnimationEnabled(boolean enabled) {
        if (!enabled) {
            clearMultipleProgress();
            clearBottomProgress();
        }
    }

    public void setStatusText(String text) {
        setRightInfo(text);
    }

    public void setStatusTextColor(int color) {
        setRightInfoColor(color);
    }

    public void setInfoText(String text) {
        setBottomInfo(text, null);
    }

    public void setInfoTextColor(int color) {
        setBottomInfoColor(color);
    }

    public void setInfoTextVisible(boolean visible) {
        setBottomInfoVisible(visible);
    }

    public void setVersionText(String text) {
        setCenterInfo(text);
    }

    public void setVersionTextColor(int color) {
        setCenterInfoColor(color);
    }

    public void setVersionInfoVisible(boolean visible) {
        setCenterInfoVisible(visible);
    }

    public void setSizeText(String text) {
        setBottomRightInfo(text);
    }

    public void setSizeInfoVisible(boolean visible) {
        setBottomRightInfoVisible(visible);
    }

    public void setButtonText(CharSequence text) {
        setOpText(text);
    }

    public void setButtonStyle(int style) {
        setOpStyle(style);
    }

    public void setProgressVisible(boolean visible) {
        setCenterProgressVisible(visible);
        // INVISIBLE rather than GONE keeps the progress area's space in the layout while hidden.
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTotalSize(long size) {
        setMultipleMax(size);
    }

    public void setProgress(float progress, boolean animate) {
        setMultipleProgressAnimated(progress, animate);
    }

    public void setProgressStart(float progress) {
        setMultipleProgress(progress);
    }

    public void setProgressMark(float progress) {
        setBottomProgressBarValue(progress);
    }

    /**
     * Same bottom-bar call as setProgressMark, and setSecondaryPercent matches setProgressPercent,
     * so whichever runs last wins.
     */
    public void setProgressBase(float progress) {
        setBottomProgressBarValue(progress);
    }

    public void setProgressPercent(int percent, boolean animate) {
        setBottomProgressTo(percent, animate);
    }

    public void setSecondaryPercent(int percent, boolean animate) {
        setBottomProgressTo(percent, animate);
    }

    public void refreshProgress() {
        // Redraws the multiple progress bar only when it exists.
        if (multipleProgressBar != null) {
            multipleProgressBar.invalidate();
        }
    }

    public void refreshPausedInfo() {
        clearMultipleProgress();
        clearBottomProgress();
    }

    /** Icon saved on the device under the key, or null. */
    protected Drawable loadIconDrawable(String key) {
        return ImageLoader3.loadDrawable(getActivity(), key, false);
    }

    /**
     * 时刻监听下载状态，用于点击停止，继续下载操作。
     */
    public interface StateClickListener {
        /**
         * Receives this row when its state button is clicked.
         */
        public void onStateClicked(DownloadOptionView v);
    }

    public interface OptionClickListener {
        /**
         * @param position
         *            删除=0,取消=1，查看详情=2
         */
        public void onOptionSelected(int position, DownloadOptionView view);
    }

}
