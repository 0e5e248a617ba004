/*
 * Renders one favorited app as a list row whose button text, progress bars and labels follow that
 * app's download and install status. bindFavorite and refreshState call updateState, which reads
 * the task state from the shared AppDownloadManager and the installed version code from
 * AppManager, then picks one AppStateInfo constant. setStateWithAnimation or setStateWithProgress
 * passes that constant to applyState, which sets view visibility, labels and button style.
 * currentState keeps the last chosen state, so applyState can tell whether the row is switching.
 * Taps on delete or details in the inflated bottom menu go to an OptionClickListener as index 0 or
 * 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row holder for a FavoritesInfo. Its display is driven entirely by the integer state kept in
 * currentState and applied by applyState.
 */
public class FavoriteDownloadItem extends AppItemViewHolder implements View.OnClickListener {

    /**
     * AppStateInfo value last requested. It is -1 before the first refresh, and again after
     * applyState meets an undefined state.
     */
    protected int currentState;

    private int previousState = -1;

    /**
     * Last state that applyState rendered. It is written only when a case matched, so it never
     * holds an undefined value.
     */
    private int lastState = -1;

    /**
     * While true, setBottomProgressTo is called with animation off, because each progress case
     * passes !updating. bindFavorite and initState set it around their refresh, and some
     * applyState cases also set it to true.
     */
    private boolean updating;

    /**
     * Shared download manager singleton. It is the source of task state, progress, download info
     * and the installing flag.
     */
    private AppDownloadManager taskManager;

    /**
     * Parent views of the delete entry (index 0) and the details entry (index 1). The list is
     * created only in createBottomView and read by onItemPositionChanged.
     */
    private List<View> optionViews;

    public FavoriteDownloadItem(MarketBaseActivity activity, ListAdapterBase adapter,
            FavoritesInfo info) {
        super(activity, adapter, info);
        // Must be assigned before initState, because initState reaches updateState, which calls
        // taskManager.getTaskState.
        taskManager = AppDownloadManager.getInstance(activity);
        initState();
    }

    @Override
    public void setData(Object data) {
        // Casts to FavoritesInfo, so any other data type throws ClassCastException here.
        bindFavorite((FavoritesInfo) data);
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public Object getIconKey() {
        return ((FavoritesInfo) getData()).getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return ((FavoritesInfo) getData()).getImageUrl();
    }

    @Override
    public Object getPlaceholderKey() {
        return null;
    }

    public void bindFavorite(FavoritesInfo info) {
        // The data is stored first so that refreshState, through getData, sees the new favorite.
        // Progress bars then move without animation while the row is rebound.
        super.setData(info);
        updating = true;
        refreshState();
        updating = false;
    }

    /**
     * Shows or hides the option entry at pos, using the order from createBottomView (0 delete, 1
     * details). Out-of-range positions and null entries are ignored, and hidden means GONE, so no
     * space is kept for the entry.
     */
    public void onItemPositionChanged(int pos, boolean visible) {
        if (pos >= 0 && pos < optionViews.size()) {
            View v = optionViews.get(pos);
            if (v != null) {
                v.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Hides the two center-info views, not the entries in optionViews. Each view is skipped when
     * it is null.
     */
    public void hideOptionViews() {
        if (getCenterInfo() != null) {
            getCenterInfo().setVisibility(View.GONE);
        }

        if (getCenterInfoWithoutImg() != null) {
            getCenterInfoWithoutImg().setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前状态。
     * 
     * @param toState 当前目标状态
     */
    protected void setStateWithAnimation(int toState, boolean animate) {
        // Passes -1 as the progress, which applyState forwards as-is to the cases that read it.
        setStateWithProgress(toState, -1, animate);
    }

    /**
     * 设置当前状态及进度。
     * 
     * @param toState 当前目标状态
     * @param progress 进度
     */
    protected void setStateWithProgress(int toState, float progress, boolean animate) {
        // Example: currentState is DOWNLOADING (1) and toState is 1, so switchState is false and
        // the progress bars animate from where they were. If toState is PAUSED (6), switchState is
        // true and the one-time resets in applyState run.
        boolean switchState = currentState != toState;
        currentState = toState;

        applyState(toState, switchState, progress);
    }

    /**
     * Starting from -1, which no AppStateInfo constant equals, guarantees that the first
     * applyState call sees switchState as true and runs its resets. Afterwards, the middle images
     * are hidden and the center info is stretched to full width.
     */
    private void initState() {
        currentState = -1;
        updating = true;
        resetOpProgress();
        refreshState();
        updating = false;

        hideMiddleImages();

        setCenterContainerImage(false);

        setCenterInfoWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Passing null makes updateState ask taskManager for the current task state instead of using a
     * caller-supplied one.
     */
    public void refreshState() {
        updateState(null);
    }

    @Override
    public boolean hasMultipleProgress() {
        return true;
    }

    @Override
    public View createBottomView() {
        // Inflates the option menu and makes this item the click listener for the delete and
        // details entries. The cancel entry is hidden. optionViews is filled in the same order as
        // the option indices used by onClick.
        View v = View.inflate(getContext(), R.layout.download_option_menu, null);

        if (v != null) {
            optionViews = new ArrayList<View>(2);

            mDeleteLay = (RelativeLayout) v.findViewById(R.id.lay_delete);
            mDeleteLay.setOnClickListener(this);
            mDetailsLay = (RelativeLayout) v.findViewById(R.id.lay_details);
            mDetailsLay.setOnClickListener(this);

            optionViews.add(v.findViewById(R.id.lay_delete_parent));
            optionViews.add(v.findViewById(R.id.lay_details_parent));
            v.findViewById(R.id.lay_cancel_parent).setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public View createContentView() {

        // Repositions the center progress layout from the superclass so it sits below the title.
        // Rule anchor 0 clears any ABOVE rule, and the margins are 8 dp on top and 15 dp below.
        // When the layout or its params are null, it is returned unchanged.
        RelativeLayout layout = (RelativeLayout) super.createContentView();

        if (null != layout) {

            RelativeLayout progressLayout = getCenterProgressLayout();
            if (null != progressLayout && null != progressLayout.getLayoutParams()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressLayout
                        .getLayoutParams();
                if (null != params) {
                    params.addRule(RelativeLayout.BELOW, R.id.txt_title);
                    params.addRule(RelativeLayout.ABOVE, 0);
                    params.topMargin = getActivity().dpToPx(8.0F);
                    params.bottomMargin = getActivity().dpToPx(15.0F);
                }
            }
        }

        return layout;
    }

    /**
     * Receives option taps. optionIndex is 0 for delete and 1 for details.
     */
    public interface OptionClickListener {
        void onOptionClick(int optionIndex, FavoriteDownloadItem fragment);
    }

    private RelativeLayout mDeleteLay;

    private RelativeLayout mDetailsLay;

    private OptionClickListener optionListener;

    @Override
    public void onClick(View v) {
        // The superclass handles the click first. Then a delete or details tap is forwarded, and
        // with no listener set nothing more happens.
        super.onClick(v);
        if (v == mDeleteLay) {
            // 删除
            if (optionListener != null) {
                optionListener.onOptionClick(0, this);
            }
        } else if (v == mDetailsLay) {
            // 详情
            if (optionListener != null) {
                optionListener.onOptionClick(1, this);
            }
        }
    }

    public void setOptionClickListener(OptionClickListener l) {
        optionListener = l;
    }

    /**
     * Chooses the row state. With no data it does nothing. When state is null, the task state is
     * read from taskManager. If that is still null, the choice depends on the installed version
     * and the local APK MD5. Otherwise task state 1 maps to DOWNLOADING, 2 to WAITING, 3 to
     * PAUSED, 5 to INSTALLING or DOWNLOADED, 6 to INSTALLED or DOWNLOADED, 4 to the failure rules,
     * 8 to NO_SPACE, 9 to CHECKING and 10 to UPDATE_FAIL. Any other value leaves the row
     * untouched.
     */
    public void updateState(Integer state) {
        FavoritesInfo data = (FavoritesInfo) getData();
        if (data != null) {
            long appId = data.getId();
            String packageName = data.getPackageName();
            int newVc = data.getVersionCode();
            // 获取downloadManager的状态
            if (state == null) {
                state = taskManager.getTaskState(appId);
            }

            boolean valid = false;
            // valid is true exactly when AppManager reports an installed version code for the
            // package.
            Integer versionCode = AppManager.getInstance((Context) getActivity())
                    .getInstalledVersionCode(packageName);
            if (versionCode != null) {
                valid = true;
            }
            String localApkMd5 = data.getLocalApkMd5();
            // No task exists. Example: installed version 3, favorite version 5, MD5 not "0" gives
            // UPDATABLE. Installed version 5 gives INSTALLED. Not installed with MD5 "0" gives
            // DOWNLOAD_ONLY. Not installed with any other MD5 gives INITIAL.
            if (state == null) {
                if ("0".equals(localApkMd5) && !valid) {
                    setStateWithAnimation(AppStateInfo.DOWNLOAD_ONLY, true);
                } else {
                    if (valid) {
                        if ("0".equals(localApkMd5)) {
                            setStateWithAnimation(AppStateInfo.OPEN_ONLY, true);
                        } else if (versionCode < newVc) {
                            // 有新版本
                            setStateWithAnimation(AppStateInfo.UPDATABLE, true);
                        } else {
                            // 已安装
                            setStateWithAnimation(AppStateInfo.INSTALLED, true);
                        }
                    } else {
                        // 初始状态
                        setStateWithAnimation(AppStateInfo.INITIAL, true);
                    }
                }
            } else {
                // The download-in-progress states pass the task's current progress, so applyState
                // can fill the bars.
                if (state == 1) {
                    setStateWithProgress(AppStateInfo.DOWNLOADING,
                            taskManager.getProgress(appId), true);
                } else if (state == 3) {
                    setStateWithProgress(AppStateInfo.PAUSED, taskManager.getProgress(appId), true);
                } else if (state == 2) {
                    setStateWithProgress(AppStateInfo.WAITING, taskManager.getProgress(appId), true);
                } else if (state == 5) {
                    // 已下载(未安装)
                    boolean installing = taskManager.isInstalling(appId);
                    if (installing) {
                        setStateWithAnimation(AppStateInfo.INSTALLING, true);
                    } else {
                        setStateWithAnimation(AppStateInfo.DOWNLOADED, true);
                    }
                } else if (state == 6) {
                    // State 6 becomes INSTALLED only when the package is actually installed;
                    // otherwise the row falls back to DOWNLOADED.
                    if (valid) {
                        setStateWithAnimation(AppStateInfo.INSTALLED, true);
                    } else {
                        setStateWithAnimation(AppStateInfo.DOWNLOADED, true);
                    }
                } else if (state == 10) {
                    setStateWithAnimation(AppStateInfo.UPDATE_FAIL, true);
                } else if (state == 4) {
                    // State 4 follows the no-task rules, except that an outdated install or a
                    // missing install shows DOWNLOAD_FAIL. An up-to-date install shows
                    // DOWNLOAD_FAIL when needsRetry is true and INSTALLED otherwise.
                    if ("0".equals(localApkMd5) && !valid) {
                        setStateWithAnimation(AppStateInfo.DOWNLOAD_ONLY, true);
                    } else {
                        if (valid) {
                            if ("0".equals(localApkMd5)) {
                                setStateWithAnimation(AppStateInfo.OPEN_ONLY, true);
                            } else if (versionCode < newVc) {
                                setStateWithProgress(AppStateInfo.DOWNLOAD_FAIL, taskManager.getProgress(appId), true);
                            } else if (data.needsRetry()) {
                                setStateWithProgress(AppStateInfo.DOWNLOAD_FAIL, taskManager.getProgress(appId), true);
                            } else {
                                setStateWithProgress(AppStateInfo.INSTALLED, taskManager.getProgress(appId), true);
                            }
                        } else {
                            setStateWithProgress(AppStateInfo.DOWNLOAD_FAIL, taskManager.getProgress(appId), true);
                        }
                    }
                } else if (state == 8) {
                    setStateWithProgress(AppStateInfo.NO_SPACE, taskManager.getProgress(appId), true);
                } else if (state == 9) {
                    setStateWithProgress(AppStateInfo.CHECKING, taskManager.getProgress(appId), true);
                }
            }
        }
    }

    /**
     * Row display states. All values are distinct and non-negative, so none collides with the -1
     * used for "no state".
     */
    private class AppStateInfo {
        static final int INITIAL = 0;

        static final int DOWNLOADING = 1;

        static final int DOWNLOADED = 2;

        static final int INSTALLING = 3;

        static final int INSTALLED = 4;

        static final int UPDATABLE = 5;

        static final int PAUSED = 6;

        static final int WAITING = 7;

        static final int DOWNLOAD_FAIL = 8;

        static final int NO_SPACE = 9;

        static final int CHECKING = 10;

        static final int OPEN_ONLY = 11;

        static final int DOWNLOAD_ONLY = 12;

        static final int UPDATE_FAIL = 13;
    }

    /**
     * Renders one state. Each case sets the visibility of the center container, progress area,
     * bottom info and bottom container, plus the button text and style. switchState limits some
     * resets to the moment of entering a state. The item data is cast to AppInfo, and info is null
     * when no download record exists. An undefined state resets currentState to -1 and returns
     * without touching lastState.
     */
    protected void applyState(int state, boolean switchState, float progress) {

        AppInfo auInfo = (AppInfo) getData();
        DownloadInfo info = taskManager.getDownloadInfo(auInfo.getId());

        switch (state) {
            case AppStateInfo.INITIAL:
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                // Button type 2 shows the favorite's own button text; every other type shows the
                // download label.
                if (((FavoritesInfo) getData()).getButtonType() == 2) {
                    setOpText(((FavoritesInfo) getData()).getButtonText());
                } else {
                    setOpText(getResources().getString(R.string.download));
                }
                if (switchState) {
                    setRightInfoVisible(false);
                    resetOpProgress();
                }
                setOpStyle(0);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.DOWNLOADING:
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setBottomInfoVisible(false);
                setCenterInfoVisible(false);
                // The bar values come fresh from the manager, while the passed progress is scaled
                // for the animated target. For example, 0.42 becomes 42 for setBottomProgressTo.
                float mProgress = AppDownloadManager.getInstance(getActivity()).getProgress(((FavoritesInfo) getData()).getId());
                FormatUtils.formatSizeBytes(auInfo.getSize());
                long size = auInfo.getSize();
                setBottomProgress(mProgress);
                // Animates only when no bind or initial refresh is running.
                setBottomProgressTo((int) (progress * 100f), !updating);
                setMultipleMax(size);
                setMultipleProgress(mProgress);
                // Animates only while staying in DOWNLOADING, so entering the state jumps straight
                // to the value.
                setMultipleProgressAnimated(progress, !switchState);
                if (info != null) {
                    setCenterProgressRightInfo(info.getProgressText());
                }

                setCenterProgressRightInfoColor(getActivity().getColorValue(
                        R.color.item_content));
                setOpText(getResources().getString(R.string.pause));
                setOpStyle(0);
                setMultipleProgressTextColor(getActivity().getColorValue(
                        R.color.item_content));
                setBottomContainerVisible(false);
                break;
            case AppStateInfo.DOWNLOADED:
                setCenterContainerVisible(true);
                setCenterInfoVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setOpText(getActivity().getString(R.string.install));
                // On entry, updating is set to true and stays so until bindFavorite or initState
                // clears it. Later progress states entered through refreshState or updateState
                // therefore move their bottom bar without animation.
                if (switchState) {
                    setRightInfoVisible(false);
                    updating = true;
                }
                setOpStyle(1);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.INSTALLING:
                setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
                        ((FavoritesInfo) getData()).getId()));
                // The bottom bar is pushed to 100 without animation, and the right-hand progress
                // text is cleared.
                setBottomProgressTo(100, false);
                setOpText(getActivity().getString(R.string.installing));
                setCenterProgressRightInfo("");

                setCenterProgressRightInfoColor(getActivity().getColorValue(
                        R.color.item_content));
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                if (switchState) {
                    updating = true;
                }
                setOpStyle(1);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.INSTALLED:
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                setOpText(getActivity().getString(R.string.open));
                if (switchState) {
                    setRightInfoVisible(false);
                    updating = true;
                }
                setOpStyle(2);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.UPDATABLE:
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setCenterInfoVisible(true);
                setOpText(getActivity().getString(R.string.update));
                if (switchState) {
                    updating = true;
                    setRightInfoVisible(false);
                }
                setOpStyle(0);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.PAUSED:
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setBottomInfoVisible(false);
                setCenterInfoVisible(false);
                float pausedProgress = AppDownloadManager.getInstance(getActivity()).getProgress(
                        ((FavoritesInfo) getData()).getId());
                setBottomProgress(pausedProgress);
                setBottomProgressTo((int) (progress * 100f), !updating);
                setMultipleMax(auInfo.getSize());
                setMultipleProgress(pausedProgress);
                setMultipleProgressAnimated(progress, !switchState);
                clearMultipleProgress();
                clearBottomProgress();
                setCenterProgressRightInfo(getActivity().getString(R.string.download_paused));
                setCenterProgressRightInfoColor(getActivity().getColorValue(
                        R.color.item_content));

                // A task suspended in AppPreferenceStore shows the suspended text. Otherwise, a
                // download record whose own state is 9 shows the no-space text. In both cases the
                // right-hand progress text is emptied.
                if (AppPreferenceStore.getInstance(getActivity())
                        .isTaskSuspended(auInfo.getId())) {
                    setCenterProgressRightInfo("");
                    setMultipleCenterText(getActivity().getString(R.string.suspended_task_txt));
                } else {
                    DownloadInfo downloadInfo = AppDownloadManager.getInstance(getActivity()).getDownloadInfo(
                            auInfo.getId());
                    if (downloadInfo != null
                            && downloadInfo.getState() == 9) {
                        setCenterProgressRightInfo("");
                        setMultipleCenterText(getActivity().getString(R.string.no_space));
                    }
                }

                setTitleProgress(pausedProgress);
                // The button's own progress is set from the passed progress scaled by 100, without
                // animation.
                setOpProgress((int) (progress * 100f), false);
                setOpText(getResources().getString(R.string.resume));
                Logger.e("mDownloadProgress " + bottomProgressBar.getVisibility()
                        + ", mDownloadedSize " + multipleProgressBar.getVisibility()
                        + ", mProgressLay " + progressLayout.getVisibility()
                        + ", mTxtCenterProgressRightInfo "
                        + centerProgressRightInfo.getVisibility());
                setOpStyle(1);
                setBottomContainerVisible(false);
                break;
            case AppStateInfo.WAITING:
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setBottomInfoVisible(false);
                setMultipleProgressTextColor(getActivity().getColorValue(
                        R.color.item_content));
                setOpText(getResources().getString(R.string.feature_waiting));
                long appSize = auInfo.getSize();
                float waitingProgress = AppDownloadManager.getInstance(getActivity()).getProgress(
                        ((FavoritesInfo) getData()).getId());
                FormatUtils.formatSizeBytes(auInfo.getSize());
                setBottomProgress(waitingProgress);
                setBottomProgressTo((int) (progress * 100f), !updating);
                setMultipleMax(appSize);
                setMultipleMax(auInfo.getSize());
                setMultipleProgress(waitingProgress);
                setMultipleProgressAnimated(progress, !switchState);
                clearMultipleProgress();
                setCenterProgressRightInfo("等待中");
                setCenterProgressRightInfoColor(getActivity().getColorValue(
                        R.color.item_content));
                setOpStyle(0);
                setBottomContainerVisible(false);
                break;
            case AppStateInfo.DOWNLOAD_FAIL:
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setBottomInfoVisible(false);
                setMultipleProgressTextColor(getActivity().getColorValue(
                        R.color.item_content));
                setCenterProgressRightInfo("下载失败");
                setCenterProgressRightInfoColor(getActivity().getColorValue(R.color.red));
                setOpText(getResources().getString(R.string.retry));
                // The bars are reloaded only on entering the failure state, so a repeated failure
                // report keeps the bars as they are.
                if (switchState) {
                    auInfo.getSize();
                    float failedProgress = AppDownloadManager.getInstance(getActivity()).getProgress(
                            ((FavoritesInfo) getData()).getId());
                    setBottomProgress(failedProgress);
                    setBottomProgressTo((int) (progress * 100f), !updating);
                    setMultipleMax(auInfo.getSize());
                    setMultipleProgress(failedProgress);
                    setMultipleProgressAnimated(progress, true);
                    clearMultipleProgress();
                    resetOpProgress();
                }
                setOpStyle(0);
                setBottomContainerVisible(false);
                break;
            case AppStateInfo.NO_SPACE:
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setBottomInfoVisible(false);
                setMultipleProgressTextColor(getActivity().getColorValue(
                        R.color.item_content));
                setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
                        ((FavoritesInfo) getData()).getId()));
                // The target value here is read from taskManager, not from the progress argument,
                // so NO_SPACE renders the same whichever caller reached it.
                setBottomProgressTo(
                        (int) (taskManager.getProgress(((FavoritesInfo) getData()).getId()) * 100),
                        false);
                setCenterProgressRightInfo("");
                setMultipleCenterText("空间不足");
                setCenterProgressRightInfoColor(getActivity().getColorValue(
                        R.color.item_content));
                setOpText(getResources().getString(R.string.wait_to_check));
                if (switchState) {
                    setRightInfoVisible(false);
                }
                setOpStyle(1);
                setBottomContainerVisible(false);
                break;
            case AppStateInfo.CHECKING:
                setMultipleMax(auInfo.getSize());
                float checkingProgress = AppDownloadManager.getInstance(getActivity()).getProgress(
                        ((FavoritesInfo) getData()).getId());
                setBottomProgress(checkingProgress);
                setMultipleProgressAnimated(progress, !switchState);
                setBottomProgressTo(
                        (int) (taskManager.getProgress(((FavoritesInfo) getData()).getId()) * 100),
                        false);
                setOpText(getActivity().getString(R.string.checking));
                setCenterProgressRightInfo(getActivity().getString(R.string.checking));
                setCenterProgressRightInfoColor(getActivity().getColorValue(
                        R.color.item_content));
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setBottomInfoVisible(false);
                setRightInfoVisible(true);
                setBottomContainerVisible(false);
                setMultipleProgressTextColor(getActivity().getColorValue(
                        R.color.item_content));
                // CHECKING is the only state that uses button style -1, and it also shows the
                // right info view.
                setOpStyle(-1);
                break;
            case AppStateInfo.OPEN_ONLY:
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setOpText(getResources().getString(R.string.open));
                if (switchState) {
                    setRightInfoVisible(false);
                }
                setOpStyle(2);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.DOWNLOAD_ONLY:
                setCenterContainerVisible(true);
                setCenterInfoVisible(true);
                setCenterProgressVisible(false);
                setBottomInfoVisible(true);
                setOpText(getResources().getString(R.string.download));
                if (switchState) {
                    setRightInfoVisible(false);
                }
                setOpStyle(0);
                setBottomContainerVisible(true);
                break;
            case AppStateInfo.UPDATE_FAIL:
                setOpText(getActivity().getString(R.string.retry));
                setCenterProgressRightInfo(getActivity().getString(R.string.do_not_install));
                setCenterProgressRightInfoColor(getActivity().getColorValue(R.color.red));
                setBottomInfoVisible(false);
                setCenterProgressVisible(true);
                setCenterInfoVisible(false);
                // Unlike the other states, UPDATE_FAIL sets updating to true on every call, not
                // only on entry.
                updating = true;
                setRightInfoVisible(true);
                setRightInfoColor(getActivity().getThemeColor(R.color.manage_download_fail));
                setMultipleMax(auInfo.getSize());
                setBottomProgress(AppDownloadManager.getInstance(getActivity()).getProgress(
                        ((FavoritesInfo) getData()).getId()));
                setMultipleProgressAnimated(progress, !switchState);
                setBottomProgressTo(
                        (int) (taskManager.getProgress(((FavoritesInfo) getData()).getId()) * 100),
                        false);
                setOpStyle(0);
                setBottomContainerVisible(false);
                setMultipleProgressTextColor(getActivity().getColorValue(
                        R.color.item_content));
                break;
            // Marks the row as having no valid state, so the next defined state counts as a
            // switch.
            default:
                currentState = -1;
                Logger.e("Undefined state " + state);
                return;
        }

        lastState = state;
    }


    /**
     * Loads a drawable for a key, which must be non-null because equals is called on it. The image
     * URL is loaded through loadDrawable at item size. Any other key looks for a local file named
     * after the key's hash, then falls back to fetchDrawableCached.
     */
    public Drawable loadImage(Object arg0) {

        Drawable drawable = null;

        if (arg0.equals(getImageUrl())) {
            drawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
        } else {
            // String.valueOf of an int hash can be negative, for example "-123", and that string
            // is used as the file name.
            String dirId = String.valueOf(arg0.hashCode());
            // 首先在文件下查找
            drawable = loadIconFromFile(dirId);

            if (drawable == null) {
                // 去下载图片
                drawable = ImageLoader3.fetchDrawableCached(getActivity(), dirId, (String) arg0,
                        false, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
            }
        }

        return drawable;
    }

    /**
     * 加载Icon。
     */
    private Drawable loadIconFromFile(String iconKey) {
        // Returns null when there is no icon path, the file is missing, decoding yields no bitmap,
        // or decoding runs out of memory. The out-of-memory error is logged rather than thrown.
        BitmapDrawable bd = null;
        String targetPath = AzplayStorage.getIconPath(getActivity(), iconKey);
        if (targetPath != null && FileUtils.exists(targetPath)) {
            Bitmap bp = null;
            try {
                bp = BitmapFactory.decodeFile(targetPath);
            } catch (OutOfMemoryError oom) {
                Logger.logException(oom);
            }
            if (bp != null) {
                bd = new BitmapDrawable(getActivity().getResources(), bp);
            }
        }
        return bd;
    }

    /**
     * Supplies the expand arrow using the arrow_up image, with setIsUpArrow set to false.
     */
    @Override
    public RotateButton createArrowButton() {
        RotateButton button = new RotateButton(getActivity());
        button.setImageResource(R.drawable.arrow_up);
        button.setIsUpArrow(false);
        return button;
    }
}
