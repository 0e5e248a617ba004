/*
 * Builds and drives a card cell for one recommended app: an icon area (a static icon, an animated
 * GIF icon and a hidden mask) above a title, with a progress bar below that also serves as the
 * action button. The constructor calls initViews, which builds the whole view tree in code.
 * bindAppInfo then fills it for an AppInfo, starts the image loads and calls refreshState.
 * refreshState maps the download manager's task state and the installed version to one of the
 * card's own state codes. updateStateView turns that code into label, progress and colour, and
 * onClick reads it later to choose the action. Image results come back through the
 * ImageLoader3.ImageTarget callbacks, which use bindIcon to show either the GIF or the static
 * icon.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

/**
 * Card item showing a recommended app with its icon, title and a download progress button.
 */
public class DownloadRecommendHolder extends BaseCardItem implements View.OnClickListener, ImageLoader3.ImageTarget {

    /**
     * Root of the view tree built in initViews; both getView and getRootView return it.
     */
    private RelativeLayout rootLayout;
    private View progressContainer;
    /**
     * Set by createProgressView; it shows progress and the action label, and sends its taps to
     * onClick.
     */
    protected MarketProgressBar progressBar;
    private IconView iconView;
    /**
     * Lies over iconView in the same container; bindIcon makes one of the two visible and the
     * other invisible.
     */
    private GifImageView gifIconView;
    /**
     * Overlay the size of the icon, kept GONE until setMaskVisible(true).
     */
    private View maskView;
    /**
     * Set by getDefaultDrawable when the static icon is already cached; setDrawable reads it to
     * force the icon update and then clears it. bindAppInfo resets it for each new app.
     */
    private boolean iconLoaded = false;
    private TextView titleText;
    /**
     * Card state code last passed to setState; onClick switches on it, and updateStateView sets it
     * to -1 for an unknown code.
     */
    private int state;
    /**
     * Code last handled by updateStateView, -1 before the first; it lets a move from paused (6) to
     * downloading (1) show a plain percentage label.
     */
    private int lastState = -1;
    /**
     * True only while bindAppInfo is running refreshState.
     */
    protected boolean loading;
    private String lastAppKey;
    /**
     * Stored by the five-argument constructor; 0 when the four-argument constructor is used.
     */
    protected int mode = 0;


    /**
     * Delegates with mode 0.
     */
    public DownloadRecommendHolder(MarketBaseActivity activity, AppInfo appInfo,
            ListContext listContext, boolean isExit) {
        this(activity, appInfo, listContext, isExit, 0);
    }

    /**
     * Routes every rebind through bindAppInfo, so title, icon and state are all refreshed; data
     * must be an AppInfo or the cast throws.
     */
    @Override
    public void setData(Object data) {
        bindAppInfo((AppInfo)data);
    }

    /**
     * initViews runs last, after super has stored the activity that every view factory and size
     * getter calls, so the views exist before any setData call.
     */
    public DownloadRecommendHolder(MarketBaseActivity activity, AppInfo appInfo,
            ListContext listContext, boolean isExist, int mode) {
        super(activity, appInfo, listContext, isExist);
        if (listContext != null) {
            listContext.setFlagEnabled(true);
        }
        this.mode = mode;
        initViews();
    }

    public View getView() {
        return rootLayout;
    }

    public View getRootView() {
        return rootLayout;
    }

    public int getTitleTextColor() {
        return getActivity().getColorValue(R.color.general_rule_c_5);
    }

    /**
     * Passes the GIF icon URL from getAppId as the movie key and the current display setting on to
     * bindIcon.
     */
    public void updateIcon(Drawable drawable, boolean force) {
        if (iconView != null) {
            bindIcon(iconView, gifIconView, drawable, force, getAppId(), getListContext(),
                    isDisplayEnabled());
        }
    }

    public void setTitleVisible(boolean visible) {
        if (titleText != null) {
            titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * title must not be null. A title longer than five characters is cut to its first five plus
     * "...", e.g. "Calculator" becomes "Calcu...".
     */
    public void setTitleText(CharSequence title) {
        if (titleText != null) {
            if(title.length() > 5){
                title = title.subSequence(0, 5) + "...";
            }
            titleText.setText(title);
        }
    }

    public void setProgress(int level) {
        if (progressBar != null) {
            progressBar.setProgress(level);
        }
    }

    /**
     * for progressBar
     *
     * @param progress
     */
    public void setInitialProgress(float progress) {
        // A negative value turns the bar's initial progress off instead of setting it; for
        // example, -1 disables it, while 0.5 sets it.
        if (progressBar != null) {
            if (progress >= 0) {
                progressBar.setInitialProgress(progress);
            } else {
                progressBar.setInitialProgressEnabled(false);
            }
        }
    }

    public void updateProgress(int newProgress, boolean animate) {
        // Negative values are ignored, so the bar keeps its last progress.
        if (progressBar != null && newProgress >= 0) {
            progressBar.setProgressAnimated(newProgress, animate);
        }
    }

    public void setCenterText(CharSequence centerText) {
        if (progressBar != null) {
            // A null or empty text leaves the current label unchanged, unlike setProgressLabel,
            // which passes any value to the bar.
            if (!TextUtils.isEmpty(centerText)) {
                progressBar.setCenterText(centerText.toString());
            }
        }
    }

    /**
     * 按照下载状态修改进度条文字的颜色
     *
     * @param state
     */
    public void setProgressTextColorByState(int state) {
        // Starts from the default colour, so any code outside 0 to 2, such as the -1 passed for
        // the checking state, falls back to featured_btn_txt_new.
        ColorStateList colors = getActivity().getColorList(
                R.color.featured_btn_txt_new);

        switch (state) {
            case 0:
                colors = getActivity().getColorList(
                        R.color.featured_btn_txt_new);
                break;
            case 1:
                colors = getActivity()
                        .getColorList(R.color.txt_op_yellow);
                break;
            case 2:
                colors = getActivity()
                        .getColorList(R.color.txt_op_gray);
                break;
        }
        if (progressBar != null) {
            progressBar.setProgressTextColor(colors);
        }
    }

    /**
     * Passes null or empty labels straight to the bar, replacing whatever text it showed.
     */
    public void setProgressLabel(String progressLabel) {
        if (progressBar != null) {
            progressBar.setCenterText(progressLabel);
        }
    }

    /**
     * Returns the app's GIF icon URL, not its numeric id; it keys the movie cache lookups and the
     * second image load. Null when no data is bound.
     */
    private String getAppId() {
        return getData() != null ? ((AppInfo) getData()).getGifIconUrl() : null;
    }

    /**
     * Builds root RelativeLayout, then a vertical top LinearLayout holding the icon container and
     * the title, then the progress container placed below the top block.
     */
    public void initViews() {
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setId(10);

        LinearLayout top = new LinearLayout(getActivity());
        // The BELOW rule for the progress container refers to this id, so top needs an id before
        // that rule is added.
        top.setId(11);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        top.setBackgroundDrawable(getTopBackground());

        RelativeLayout iconContainer = new RelativeLayout(getActivity());
        iconView = new IconView(getActivity());
        iconView.setId(1);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        final int iconHeight = getIconHeight();
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(iconHeight, iconHeight);
        iconContainer.addView(iconView, lp1);

        // Added after iconView, so in the RelativeLayout it draws on top of it; both views are
        // iconHeight square.
        gifIconView = new GifImageView(getActivity());
        gifIconView.setId(500);
        gifIconView.setSize(iconHeight, iconHeight);
        lp1 = new RelativeLayout.LayoutParams(iconHeight, iconHeight);
        iconContainer.addView(gifIconView, lp1);

        // Added last, so when visible it covers both icon views.
        maskView = createBackgroundView();
        maskView.setId(R.id.recommend_install_ic_zhezhao);
        maskView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(iconHeight, iconHeight);
        iconContainer.addView(maskView, lp2);

        top.addView(iconContainer, new LinearLayout.LayoutParams(iconHeight, iconHeight));

        titleText = new TextView(getActivity());
        titleText.setId(2);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getProgressTextSize());
        titleText.setTextColor(getTitleTextColor());
        // Top padding is a fixed 5dp, while the bottom padding comes from the overridable
        // getTitlePadding.
        titleText.setPadding(0, getActivity().dipToPx(5.0F), 0, getTitlePadding());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        top.addView(titleText, lp);

        final int topHeight = getTopHeight();
        // The top block's size comes from getDownWidth and getTopHeight, public getters that a
        // subclass can override.
        LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(getDownWidth(), topHeight);

        rootLayout.addView(top, topLp);

        progressContainer = createProgressView();
        // A createProgressView override that returns null leaves the card without a bottom area.
        if (progressContainer != null) {
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(getProgressWidth(),
                    getProgressHeight());
            lp3.addRule(RelativeLayout.BELOW, top.getId());
            lp3.addRule(RelativeLayout.CENTER_VERTICAL);
            rootLayout.addView(progressContainer, lp3);
        }
    }

    public View createProgressView() {
        // Starts the bar at zero progress without animation and registers this holder as its click
        // listener, so every tap on the bar reaches onClick.
        final LinearLayout progressContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        progressBar = new MarketProgressBar(getActivity());
        progressBar.setId(4);
        progressBar.setBackgroundDrawable(getBottomBackground());
        progressBar.setmDrbGravity(Gravity.CENTER);
        progressBar.setProgressTextSize(getActivity()
                .getDimensionPixels(R.dimen.general_rule_f_2));
        progressBar.setProgressTextColor(getProgressTextColors());
        progressBar.setInitialProgress(0);
        progressBar.setProgressAnimated(0, false);
        progressBar.setClickable(true);
        progressBar.setOnClickListener(this);
        // Keeps the bar's pressed and enabled look independent of its container's state.
        progressBar.setDuplicateParentStateEnabled(false);

        progressContainer.addView(progressBar, containerLp);

        return progressContainer;
    }

    public int getDownWidth() {
        return getActivity().getDimensionValue(R.dimen.banner_multi_down_width);
    }

    public int getTitlePadding() {
        // Default bottom padding under the title: 5dp.
        return getActivity().dipToPx(5.0F);
    }

    public int getTopHeight() {
        return getActivity().getDimensionValue(R.dimen.banner_multi_down_top_height);
    }

    public Drawable getTopBackground() {
        return getActivity().getDrawableRes(
                R.drawable.bg_banner_multi_top);
    }

    public ColorStateList getProgressTextColors() {
        return getActivity().getColorList(R.color.bt_text);
    }

    public int getIconHeight() {
        return getActivity().getDimensionPixels(R.dimen.banner_multi_down_icon_height);
    }

    public Drawable getBottomBackground() {
        return getActivity().getDrawableRes(
                R.drawable.bg_banner_multi_btm);
    }

    /**
     * Reads the same dimension as getDownWidth, but through getDimensionPixels instead of
     * getDimensionValue.
     */
    public int getProgressWidth() {
        return getActivity().getDimensionPixels(R.dimen.banner_multi_down_width);
    }

    public int getProgressHeight() {
        return getActivity().getDimensionPixels(R.dimen.banner_multi_down_bottom_height);
    }

    public int getProgressTextSize(){
        return getActivity().getDimensionPixels(R.dimen.banner_multi_download_text);
    }

    public void bindAppInfo(AppInfo appInfo) {
        // Steps: store data, set the title, reset iconLoaded, re-bind the icon with no drawable,
        // request images, then compute the state.
        super.setData(appInfo);
        final AppInfo entry = (AppInfo) getData();
        setTitleText(entry.getName());
        iconLoaded = false;
        // If a movie is cached and display is on, this shows the GIF at once. Otherwise it
        // switches to the static view, and only clears its drawable when display is off.
        updateIcon(null, false);
        // True while the movie is not yet cached; bindIcon copies it to gifImageView.firstDisplay
        // the first time the GIF appears.
        gifPending = DrawableCache.getMovie(getAppId()) == null;
        // The static icon is requested only when there is no GIF URL or its movie is not cached;
        // e.g. a cached GIF skips the static load. The GIF URL request below always runs.
        if (!ImageUtils.hasText(getAppId()) || DrawableCache.getMovie(getAppId()) == null) {
            ImageLoader3.getInstance(getActivity()).displayImage(entry.getIconUrl(), this);
        }
        ImageLoader3.getInstance(getActivity()).displayImage(getAppId(), this);
        // loading is true only for the duration of this refreshState call.
        loading = true;
        refreshState(null);
        loading = false;
    }
    protected void showState(int state, boolean flag) {
        // Passes -1 as progress, so states shown this way carry no download progress.
        setState(state, -1, flag);
    }

    protected void setState(int state, float progress, boolean flag) {
        // The result is passed as force to updateStateView, where it decides whether most states
        // rewrite their label and progress.
        boolean changed = this.state != state || lastAppKey == null
                || !lastAppKey.equals(AppManager.getInstance(getActivity())
                .getDefaultThemePackage());
        this.state = state;
        updateStateView(state, changed, progress);
    }

    /**
     * Maps to card codes. With no task: installed at a lower version gives 5, installed otherwise
     * gives 4, not installed gives 0. Task 1→1 and 3→6 carry progress, 2→7, 5→3 while installing
     * else 2, 6→4 if installed else 2, 4 or 10→8 or 4, 8→9, 9→10. Any other task code leaves the
     * view unchanged.
     */
    public void refreshState(Integer newTaskState) {
        final AppInfo appInfo = ((AppInfo) getData());
        // With no data bound, this logs and returns without touching the view.
        if(appInfo == null){
            Logger.e("DownloadRecommendHolder,regreshState info(AppInfo)=null");
            return;
        }

        int newState = -1;
        long appId = appInfo.getId();
        String packageName = appInfo.getPackageName();
        int newVersionCode = appInfo.getVersionCode();

        // 检查任务当前状态
        if (newTaskState == null) {
            // A null argument means the task state is looked up from the download manager; callers
            // that already know it can pass it directly.
            newTaskState = AppDownloadManager.getInstance(getActivity()).getTaskState(appId);
        }

        // 检查已安装程序
        final Integer versionCode = AppManager.getInstance(getActivity()).getVersionCode(
                packageName);
        // A null version code means the package is not installed.
        boolean installed = versionCode != null;

        if (newTaskState == null) {
            if (installed) {
                // Example: installed version 10 against offered version 12 gives 5 (update).
                if (versionCode < newVersionCode) {
                    newState = 5;
                    showState(newState, true);
                } else {
                    newState = 4;
                    showState(newState, true);
                }
            } else {
                newState = 0;
                showState(newState, true);
            }
        } else {
            if (newTaskState == 1) {
                newState = 1;
                setState(newState, AppDownloadManager.getInstance(getActivity()).getProgress(appId), true);
            } else if (newTaskState == 3) {
                newState = 6;
                setState(newState, AppDownloadManager.getInstance(getActivity()).getProgress(appId), true);
            } else if (newTaskState == 2) {
                newState = 7;
                showState(newState, true);
            } else if (newTaskState == 5) {
                boolean autoInstall = AppDownloadManager.getInstance(getActivity()).isInstalling(appId);
                if (autoInstall) {
                    newState = 3;
                    showState(newState, true);
                } else {
                    newState = 2;
                    showState(newState, true);
                }
            } else if (newTaskState == 6) {
                if (installed) {
                    newState = 4;
                    showState(newState, true);
                } else {
                    newState = 2;
                    showState(newState, true);
                }
            } else if (newTaskState == 4 || newTaskState == 10) {
                if (installed) {
                    if (versionCode < newVersionCode) {
                        newState = 8;
                        showState(newState, true);
                    } else {
                        // Example: installed 12 and offered 12 gives 4 (open), unless the app is
                        // force-download, which gives 8 (retry).
                        newState = (appInfo.isForceDownload()) ? 8 : 4;
                        showState(newState, true);
                    }
                } else {
                    newState = 8;
                    showState(newState, true);
                }
            } else if (newTaskState == 8) {
                newState = 9;
                showState(newState, true);
            } else if (newTaskState == 9) {
                newState = 10;
                showState(newState, true);
            }
        }

    }

    protected void updateStateView(int newState, boolean force, float progress) {
        // Re-enabled first because states 10 and 3 disable the bar; otherwise a later state would
        // keep it disabled.
        progressBar.setEnabled(true);
        switch (newState) {
            case 0: // download
                setProgress(0);
                // Action type 2 shows the app's own action text; for the same type, onClick opens
                // a web page instead of downloading.
                if (((AppInfo) getData()).getActionType() == 2) {
                    setCenterText(((AppInfo) getData()).getActionText());
                } else {
                    setCenterText(getResources().getString(R.string.download));
                }
                setProgressTextColorByState(0);
                break;
            case 5: // update
                if (force) {
                    resetProgress();
                    AppInfo appInfo = (AppInfo) getData();
                    setCenterText(getActivity().getString(R.string.update));
                }
                setProgressTextColorByState(0);
                break;
            case 1: // downloading
                setProgressLabel(AppDownloadManager.getInstance(getActivity()).getProgressLabel(
                        ((AppInfo) getData()).getId()));
                // progress is a fraction: 0.42 becomes 42. The manager's label is set first and
                // then replaced with "42%" only when the previous state was paused (6).
                updateProgress((int) (progress * 100f), false);
                if (lastState == 6) {
                    setProgressLabel((int) (progress * 100f) + "%");
                }
                setProgressTextColorByState(0);
                break;
            case 6: // paused, can resume
                setProgressLabel(AppDownloadManager.getInstance(getActivity()).getProgressLabel(
                        ((AppInfo) getData()).getId()));
                updateProgress((int) (progress * 100f), false);
                if (force) {
                    setCenterText(getActivity().getString(R.string.resume));
                }
                setProgressTextColorByState(1);
                break;
            case 7: // waiting
                if (force) {
                    setCenterText(getActivity().getString(R.string.feature_waiting));
                }
                setProgressTextColorByState(0);
                break;
            case 9: // waiting to check
                if (force) {
                    setCenterText(getActivity().getString(R.string.wait_to_check));
                }
                setProgressTextColorByState(1);
                break;
            case 10: // checking
                if (force) {
                    resetProgress();
                    setCenterText(getActivity().getString(R.string.checking));
                    // The disabled bar does not take taps, so onClick does nothing during checking
                    // until a later updateStateView re-enables it.
                    progressBar.setEnabled(false);
                }
                setProgressTextColorByState(-1);
                break;
            case 3: // installing
                if (force) {
                    setCenterText(getActivity().getString(R.string.installing));
                    progressBar.setEnabled(false);
                }
                setProgressTextColorByState(1);
                break;
            case 2: // install
                if (force) {
                    setProgress(0);
                    setCenterText(getActivity().getString(R.string.install));
                }
                setProgressTextColorByState(1);
                break;
            case 4: // open
                if (force) {
                    setProgress(0);
                    setCenterText(getActivity().getString(R.string.open));
                }
                setProgressTextColorByState(2);
                break;
            case 8: // retry
                if (force) {
                    resetProgress();
                    setCenterText(getActivity().getString(R.string.retry));
                }
                setProgressTextColorByState(0);
                break;
            default:
                // -1 matches no case in onClick, so taps do nothing; returning early leaves
                // lastState unchanged.
                this.state = -1;
                Logger.e("Undefined state " + newState);
                return;
        }
        lastState = newState;
    }

    /**
     * Sets both initial and current progress to 0 without animation.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setInitialProgress(0);
            progressBar.setProgressAnimated(0, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts on the stored state; codes 3, 9, 10 and -1 have no case and do nothing.
        final AppInfo app = (AppInfo) getData();
        switch (state) {
            case 0:
                // Records the list position on the AppInfo before opening or downloading it.
                app.setPosition(getPosition());
                if (app.getActionType() == 2) {
                    FeatureListAdapter.openWebPage(getActivity(), app);
                } else {
                    OpPathLabels.reportOpCode(getActionCode(0));
                    AppDownloadManager.getInstance(getActivity()).downloadApp(getActivity(), app);
                }
                break;
            case 2:
                AppDownloadManager.getInstance(getActivity()).installAppInfo(app, false, false);
                break;
            case 4:
                getActivity().launchApp(((AppInfo) getData()).getPackageName(),
                        ((AppInfo) getData()).getId());
                // For source type 3, after launching, the download task is removed inside a
                // Runnable given to TaskRunner.
                if (((AppInfo) getData()).getSourceType() == 3) {
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the task only if the download database holds a row for this
                            // id; getRecentDownloads is called just before the removal.
                            if (DownloadDatabase.getInstance(getActivity()).countById(app.getId()) != 0) {
                                AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                                AppDownloadManager.getInstance(getActivity()).removeTaskById(app.getId());
                            }
                        }
                    });
                }
                break;
            case 5:
                OpPathLabels.reportOpCode(getActionCode(5));
                app.setPosition(getPosition());
                AppDownloadManager.getInstance(getActivity()).downloadApp(getActivity(), app);
                break;
            case 8:
                OpPathLabels.reportOpCode(getActionCode(8));
                AppDownloadManager.getInstance(getActivity()).startDownload(getActivity(),
                        app.getId());
                break;
            case 1:
                // Downloading (1) and waiting (7) both pause the task on tap.
                AppDownloadManager.getInstance(getActivity()).pauseTaskById(app.getId());
                break;
            case 6:
                // Paused (6) resumes the existing task by id, while retry (8) goes through
                // startDownload.
                AppDownloadManager.getInstance(getActivity()).startTaskById(getActivity(),
                        app.getId());
                break;
            case 7:
                AppDownloadManager.getInstance(getActivity()).pauseTaskById(app.getId());
                break;
        }
    }

    /**
     * Only states 0, 5 and 8 have an action code; any other state gives 0.
     */
    protected int getActionCode(int state) {
        int code = 0;
        switch (state) {
            case 0:
                code = 393218;
                break;
            case 5:
                code = 393219;
                break;
            case 8:
                code = 393220;
                break;
        }
        return code;
    }

    @Override
    public void bindIcon(IconView iconView, GifImageView gifImageView, Drawable drawable,
            boolean fromThread, String movieName, ListContext listContext, boolean displayIcon) {
        // Two branches. The GIF is shown only if the movie key is non-empty, its movie is cached
        // and display is on; otherwise the static icon is shown. gifPending is cleared in both
        // branches.
        setGifIcon(gifImageView);
        setListContext(listContext);

        if (ImageUtils.hasText(movieName) && DrawableCache.getMovie(movieName) != null && displayIcon) {
            gifImageView.firstDisplay = gifPending;
            iconView.setVisibility(View.INVISIBLE);
            gifImageView.setVisibility(View.VISIBLE);
            gifImageView.setMovieKey(movieName);
            gifPending = false;
            if (listContext != null) {
                // While the list is scrolling, the GIF starts paused.
                gifImageView.setPaused(listContext.isScrolling());
            }
        } else {
            gifPending = false;
            gifImageView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            // Sets the drawable when one is given, or when display is off; with display off a null
            // drawable clears the icon.
            if (drawable != null || !displayIcon) {
                iconView.setIconDrawable(drawable, fromThread);
            }
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable drawable = null;
        if (!isDisplayEnabled()) {
            drawable = null;
        } else {
            drawable = DrawableCache.getDrawable(key);
            if (drawable != null && !iconLoaded && key.equals(((AppInfo) getData()).getIconUrl())) {
                iconLoaded = true;
            }
        }
        return drawable;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable = null;
        if (key.equals(getAppId())) {
            drawable = loadDrawable(getAppId());
        } else {
            String session = String.valueOf(key.hashCode());
            drawable = ImageLoader3.loadDrawable(getActivity(), session, false);
            if (drawable == null) {
                drawable = ImageLoader3.fetchDrawable(getActivity(), session, (String) key, false);
            }
        }
        return drawable;
    }

    @Override
    public boolean needsLoad(Object tag) {
        return isDisplayEnabled();
    }

    @Override
    public void setDrawable(Object tag, Drawable drawable) {
        if (tag.equals(((AppInfo) getData()).getIconUrl())) {
            DrawableCache.putDrawable(tag, drawable);
            DrawableCache.retainDrawable(drawable);
            if (iconLoaded) {
                updateIcon(drawable, true);
                iconLoaded = false;
            } else {
                updateIcon(drawable, false);
            }
            gifPending = false;
        } else if (tag.equals(getAppId())
                && DrawableCache.getMovie(getAppId()) != null) {
            updateIcon(drawable, false);
        }
    }

    @Override
    protected boolean isCompact() {
        return (DrawableCache.getDrawable(((AppInfo) getData()).getIconUrl()) != null
                || DrawableCache.getMovie(getAppId()) != null);
    }

    public boolean isDisplayEnabled() {
        return SettingsManager.getInstance(getActivity()).isEnabled();
    }

    public View getIconView() {
        return iconView != null ? iconView : null;
    }

    public void setMaskVisible(boolean showMask) {
        // Hides with GONE rather than INVISIBLE.
        if (maskView != null) {
            if(showMask) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }
}
