/*
 * Renders one list row for a server entry. It turns gift, reservation and download-task data into
 * a numbered view state, then draws the operation button, progress bars and hint text for that
 * state. In the non-simple style it also adds a row of three screenshot frames and an optional
 * area link. bindServer stores the data, derives the state through updateState (which leads to
 * applyState and then showState) and rebuilds the action panel; the refreshing flag is raised
 * around this so progress bars jump to their values instead of animating. The main image is cached
 * in DrawableCache, and each inner ScreenshotFrame loads its own URL and opens a video or
 * screenshot screen when tapped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.NewServerInfo;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.ImageFrame;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class NewServerItemView extends AppItemViewHolder {
    /**
     * Looked up once in the constructor. updateState asks it for the installed version code of the
     * package, and a null result is read as not installed.
     */
    private AppManager appManager;
    /**
     * Source of per-app task status, progress, speed text and the installing flag. It must be
     * assigned before initState runs, because updateState reads it there.
     */
    private AppDownloadManager downloadManager;
    /**
     * Row under the title holding the gift progress bar, its count text and the hint text.
     * showState hides it at the start of every call, and only states that show gift data or the
     * exhausted hint make it visible again.
     */
    private RelativeLayout progressPanel;
    /**
     * Container below the top area. refreshActions empties it and refills it with a divider, the
     * screenshot row and the area link.
     */
    private RelativeLayout actionPanel;
    private MarketProgressBar progressBar;
    private TextView progressText;
    /**
     * State that showState last handled. An unknown state returns early and leaves this unchanged.
     */
    protected int lastState = -1;
    /**
     * Returned by createWidget; stays null until setCallback is called.
     */
    private AppRecommendView callback;
    /**
     * Image keys the loader was last given. bindView and unbindView pass the old keys back to the
     * loader before bindView replaces them with keys from the current data.
     */
    private Object primaryImageKey, secondaryImageKey, tertiaryImageKey;
    /**
     * App ids whose image has already played the reveal animation in this row. The list only
     * grows, so each id animates at most once for the life of this holder.
     */
    private List<Long> animatedIds = new ArrayList<Long>();
    /**
     * Copied from the last applyState call. Download-related branches of updateState pass true,
     * while setState and setStateProgress pass false.
     */
    private boolean animateEnabled = false;
    private TextView hintText;
    /**
     * True only while bindServer or initState runs. The downloading, paused, waiting and failed
     * states then move the bottom progress without animation.
     */
    private boolean refreshing;
    /**
     * Screen width minus 40dip. Each screenshot frame takes a third of it; for example, with a
     * 1080-pixel screen where dip2px(40) gives 120, itemWidth is 960 and each frame is 320 pixels
     * wide.
     */
    private int itemWidth = 0;
    /**
     * Frames currently placed in actionPanel. refreshActions clears and rebuilds the list, so
     * resumeFrames only reaches frames that are on screen.
     */
    private List<ScreenshotFrame> iconFrames;
    /**
     * Current view state number. It is -1 before the first bind and after showState meets a state
     * it does not handle.
     */
    protected int state;

    /**
     * Forwards to setImageForInfo. data must be a NewServerInfo, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void applyIcon(ScalingBitmapView view, Drawable drawable, boolean allowAnimate, Object data) {
        setImageForInfo(view, drawable, allowAnimate, (NewServerInfo) data);
    }

    /**
     * Entry point for the generic holder contract. It casts and delegates to bindServer, so data
     * must be a NewServerInfo.
     */
    public void bindInfo(Object data) {
        bindServer((NewServerInfo) data);
    }

    /**
     * Order of steps matters here. The managers, iconFrames and both panels must exist before
     * initState, because its refreshActions calls updateState (which reads appManager and
     * downloadManager) and then empties actionPanel and iconFrames. itemWidth must be set before
     * the screenshot frames built there read it.
     */
    public NewServerItemView(MarketBaseActivity activity,
                             ListAdapterBase listAdapter, NewServerInfo appInfo) {
        super(activity, listAdapter, appInfo);
        // Centres the operation view vertically in its RelativeLayout parent. It does nothing if
        // no layout params are attached yet.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getOpView()
                .getLayoutParams();
        if (rlp != null)
            rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconFrames = new ArrayList<ScreenshotFrame>();
        appManager = AppManager.getInstance((Context) activity);
        downloadManager = AppDownloadManager.getInstance(activity);
        itemWidth = getActivity().getResources().getDisplayMetrics().widthPixels - this.activity.dip2px(40);
        initProgressPanel();
        initState();
    }

    public int getState() {
        return state;
    }

    /**
     * Hands back whatever AppRecommendView was passed to setCallback; null if none was set.
     */
    @Override
    public AppRecommendView createWidget() {
        return callback;
    }

    /**
     * This toggles the whole progress panel (bar, count text and hint), not only the op text.
     * INVISIBLE keeps the panel's space in the layout, so rows below do not shift.
     */
    public void setOpTextVisible(boolean isVisible) {
        if (this.progressPanel != null) {
            this.progressPanel.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The visibility setters for the bar, the count text and the hint do nothing before
     * initProgressPanel has created their views. They use INVISIBLE rather than GONE, so sibling
     * positions inside the panel stay fixed.
     */
    public void setOpProgressVisible(boolean isVisible) {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setProgressTextVisible(boolean isVisible) {
        if (this.progressText != null) {
            this.progressText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sets the gift bar value as a percentage. The gift states pass remain divided by total times
     * 100, for example 30 of 120 gives 25.
     */
    public void setProgress(int progress) {
        if (this.progressBar != null) {
            this.progressBar.setProgress(progress);
        }
    }

    public void setProgressText(CharSequence text) {
        if (this.progressText != null) {
            this.progressText.setText(text);
        }
    }

    public void setHintVisible(boolean isVisible) {
        if (this.hintText != null) {
            this.hintText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Fixes the width of the label (the right-hand info text). */
    public void setLabelWidth(int width) {
        // Only the width in the existing layout params is changed. Nothing here calls
        // requestLayout, so the new width takes effect on the next layout pass.
        if (rightInfo != null && rightInfo.getLayoutParams() != null) {
            rightInfo.getLayoutParams().width = width;
        }
    }

    public void setHintText(CharSequence text) {
        if (this.hintText != null) {
            this.hintText.setText(text);
        }
    }

    /**
     * Stores the widget that createWidget returns. Call this before the base holder asks for the
     * widget, or it will get null.
     */
    public void setCallback(AppRecommendView callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasMultipleProgress() {
        return true;
    }


    /**
     * Stores the data, derives the state and rebuilds the action panel. refreshActions calls
     * updateState itself, so the state is computed twice per bind. Both passes run with refreshing
     * true, so the bottom progress jumps straight to its value.
     */
    public void bindServer(NewServerInfo serverInfo) {
        setData(serverInfo);
        refreshing = true;
        updateState(null);
        refreshActions();
        refreshing = false;
    }

    /**
     * Non-animated state change with progress -1. Gift and reservation states use this path, and
     * none of them draws download progress.
     */
    public void setState(int state) {
        setStateProgress(state, -1);
    }

    /**
     * Sets a state with an explicit progress fraction but no image animation. The fraction is
     * later multiplied by 100 for the bottom and op progress, so 0.45 becomes 45.
     */
    public void setStateProgress(int state, float progress) {
        applyState(state, progress, false);
    }

    /**
     * Used by updateState for download states that carry no progress, such as download, update,
     * open, install and installing.
     */
    protected void setStateAnimated(int state, boolean shouldAnimate) {
        applyState(state, -1, shouldAnimate);
    }

    /**
     * hasChanged is read before this.state is overwritten, so showState knows whether the state
     * was just entered. For example, going from 1 to 1 gives false and the byte progress animates
     * from its old value, while going from 0 to 1 gives true and it jumps.
     */
    protected void applyState(int state, float progress, boolean shouldAnimate) {
        boolean hasChanged = this.state != state;
        this.state = state;
        animateEnabled = shouldAnimate;
        showState(state, hasChanged, progress);
    }

    /**
     * Builds the gift progress panel inside the content view and the action panel inside the root
     * view. Both casts assume the base holder's content and root views are RelativeLayouts.
     */
    private void initProgressPanel() {
        RelativeLayout centerPanel = (RelativeLayout) getContentView();
        progressPanel = new RelativeLayout(getActivity());
        progressPanel.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the panel under the title, so it occupies the same area as the centre container
        // that gift states hide.
        tempParams.addRule(RelativeLayout.BELOW, R.id.txt_title);
        centerPanel.addView(progressPanel, tempParams);

        progressText = new TextView(getActivity());
        // The id only needs to be unique inside progressPanel. It lets the bar's LEFT_OF rule
        // refer to this text.
        progressText.setId(1);
        progressText.setTextColor(0xff949494);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
                .dip2px(10));
        progressText.setSingleLine();

        // The text is 80dip wide and pinned to the right edge, so counts like 30/120 keep a fixed
        // slot beside the bar.
        tempParams = new RelativeLayout.LayoutParams(
                getActivity().dip2px(80),
                LayoutParams.WRAP_CONTENT);
        tempParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tempParams.topMargin = getActivity().dip2px(10);
        tempParams.rightMargin = getActivity().dip2px(5);
        progressPanel.addView(progressText, tempParams);

        // Styles the bar with background, foreground and initial-progress drawables, and turns its
        // own text off because progressText shows the count.
        progressBar = new MarketProgressBar(getActivity());
        progressBar
                .setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        progressBar.setInitialProgress(0);
        progressBar.setProgressResource(R.drawable.bg_progress_blue);
        progressBar.setProgressTextVisible(false);
        progressBar
                .setInitialProgressResource(R.drawable.bg_progress_gray);
        progressBar.setProgressTextColor(getActivity().getColorInt(
                R.color.txt_op_downloading));

        // The bar is 95dip wide, sits left of the count text and uses the base holder's progress
        // height, so it matches the bars of the download states.
        tempParams = new RelativeLayout.LayoutParams(
                getActivity().dip2px(95),
                getProgressHeight());
        tempParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tempParams.addRule(RelativeLayout.LEFT_OF, progressText.getId());
        tempParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempParams.rightMargin = getActivity().dip2px(5);
        tempParams.topMargin = getActivity().dip2px(10);
        progressPanel.addView(progressBar, tempParams);

        // Red single-line hint that spans the panel's width. The exhausted-gift branches show it
        // while hiding the bar and the count text, so the three views never appear together.
        hintText = new TextView(getActivity());
        hintText.setTextColor(0xffff0000);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenPx(
                R.dimen.list_item_info_text_size));
        hintText.setLines(1);
        tempParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tempParams.topMargin = getActivity().dip2px(3);
        progressPanel.addView(hintText, tempParams);

        // actionPanel hangs below the top container of the row rather than inside the content
        // view. Screenshots and the area link therefore span the full row width.
        RelativeLayout rootView = (RelativeLayout) getRootView();
        actionPanel = new RelativeLayout(getActivity());
        tempParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tempParams.addRule(RelativeLayout.BELOW, getTopContainer().getId());
        rootView.addView(actionPanel, tempParams);
    }

    /**
     * Starting from -1 makes the first real state count as a change in applyState, so progress
     * bars are reset on first display. refreshing suppresses animation during this first build.
     */
    private void initState() {
        this.state = -1;
        refreshing = true;
        refreshActions();
        refreshing = false;

        // Lets the bottom info size to its text instead of a fixed width.
        setBottomInfoWidth(LayoutParams.WRAP_CONTENT);
    }

    /**
     * Recomputes the state, then rebuilds the action panel from scratch. Old views and frames are
     * dropped on every call, so calling it repeatedly never duplicates rows.
     */
    public void refreshActions() {
        updateState(null);
        actionPanel.removeAllViews();
        iconFrames.clear();
        // Simple-style entries stop here with an empty action panel, so no screenshots, divider or
        // area link are shown.
        if (!((NewServerInfo) getData()).isSimpleStyle()) {
            LinearLayout serverPics = new LinearLayout(getActivity());
            // Fixed id so the area link can be placed BELOW this row inside actionPanel.
            serverPics.setId(10);
            serverPics.setPadding(0, activity.dip2px(10), activity.dip2px(10), 0);
            List<String> picUrls = null;
            // Chooses which thumbnail list to show. A Chinese locale prefers the wifi thumbs and
            // falls back to the normal thumbs when the wifi list has fewer than three entries;
            // other locales do the reverse. If, say, the thumbs hold 2 entries and the wifi thumbs
            // hold 4, a non-Chinese locale ends up with the wifi list.
            if (AppConfig.getInstance(getActivity()).isChineseLocale()) {
                picUrls = ((NewServerInfo) getData()).getWifiThumbs();
                if (picUrls == null || picUrls.size() < 3) {
                    picUrls = ((NewServerInfo) getData()).getThumbs();
                }
            } else {
                picUrls = ((NewServerInfo) getData()).getThumbs();
                if (picUrls == null || picUrls.size() < 3) {
                    picUrls = ((NewServerInfo) getData()).getWifiThumbs();
                }
            }
            // Needs at least three URLs, and only the first three are used. With fewer, nothing is
            // added at all, not even the divider or the area link.
            if (picUrls != null && picUrls.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    ScreenshotFrame iconFrame = new ScreenshotFrame(activity,
                            picUrls.get(i), i);
                    // Lets each frame show the pressed look of the whole row.
                    iconFrame.setDuplicateParentStateEnabled(true);
                    LinearLayout.LayoutParams icon3Params = new LinearLayout.LayoutParams(
                            itemWidth / 3, activity.dip2px(180));
                    icon3Params.leftMargin = activity.dip2px(10);
                    serverPics.addView(iconFrame, icon3Params);
                    // Starts loading the frame's image right away; iconFrames keeps the frame so
                    // resumeFrames can reach its gif later.
                    iconFrame.bindView();
                    iconFrames.add(iconFrame);
                }
                // 1-pixel divider at the top of actionPanel. The screenshot row is placed below it
                // through the divider's id.
                View view = new View(getActivity());
                view.setBackgroundResource(R.drawable.divider);
                view.setId(11);
                RelativeLayout.LayoutParams divider = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        1);
                actionPanel.addView(view, divider);
                RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                tempParams.addRule(RelativeLayout.BELOW, view.getId());
                actionPanel.addView(serverPics, tempParams);
                // Only the first area item is shown, and only when the screenshot row was built.
                if (((NewServerInfo) getData()).getAreaItems() != null && ((NewServerInfo) getData()).getAreaItems().size() > 0) {
                    final AreaItemInfo areaItemInfo = ((NewServerInfo) getData()).getAreaItems().get(0);
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout
                            .setBackgroundResource(R.drawable.bg_list_item);
                    linearLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Records this click in the operation path before the web page opens.
                            OpPathLabels.appendId(50462734L);
                            Intent intent = new Intent(getActivity(),
                                    AreaListWebPageActivity.class);
                            intent.putExtra("EXTRA_LAUNCH", true);
                            // The package name is read from getData() at click time, so a rebind
                            // to other data changes it. The type, title and URL come from the area
                            // item captured when the row was built.
                            intent.putExtra("EXTRA_PACKAGENAME", ((NewServerInfo) getData()).getPackageName());
                            intent.putExtra("EXTRA_TYPE", areaItemInfo.getType());
                            intent.putExtra("EXTRA_TITLE", areaItemInfo.getTitle());
                            intent.putExtra("EXTRA_URL", areaItemInfo.getUrl());
                            getActivity().startActivity(intent);
                        }
                    });
                    // 10dip padding on every side gives the link row its own spacing;
                    // updatePadding drops the panel's bottom padding when this row exists.
                    linearLayout.setPadding(getActivity().dip2px(10), getActivity().dip2px(10), getActivity().dip2px(10), getActivity().dip2px(10));
                    TextView desTxt = new TextView(getActivity());
                    desTxt.setGravity(Gravity.CENTER);
                    desTxt.setTextColor(Color.WHITE);
                    desTxt.setPadding(getActivity().dip2px(3), 0, getActivity().dip2px(3), 0);
                    // Fixed label drawn as a small white-on-blue tag in front of the area title.
                    desTxt.setText("新闻");
                    desTxt.setBackgroundColor(0xff488ae6);

                    TextView txt = new TextView(getActivity());
                    txt.setSingleLine();
                    txt.setEllipsize(TextUtils.TruncateAt.END);
                    txt.setText(areaItemInfo.getTitle());
                    txt.setTextColor(
                            getActivity().getColorInt(R.color.item_content));
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().dip2px(14));
                    linearLayout.addView(desTxt, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    ll.leftMargin = getActivity().dip2px(5);
                    ll.rightMargin = getActivity().dip2px(5);
                    // Weight 1 lets the title take all remaining width and end with an ellipsis,
                    // which keeps the arrow pinned at the right edge.
                    ll.weight = 1.0f;
                    linearLayout.addView(txt, ll);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setImageResource(R.drawable.arrow_right_sigle);
                    linearLayout.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Placed under the screenshot row through its id.
                    lp.addRule(RelativeLayout.BELOW, serverPics.getId());
                    actionPanel.addView(linearLayout, lp);
                }

            }
        }
    }

    /**
     * Gives actionPanel 10dip of bottom padding when there is no area link. When area items exist,
     * the link row already brings its own padding. A null or empty area list counts as no link.
     */
    public void updatePadding() {
        if (((NewServerInfo) getData()).getAreaItems() != null && ((NewServerInfo) getData()).getAreaItems().size() > 0) {
            actionPanel.setPadding(0, 0, 0, 0);
        } else {
            actionPanel.setPadding(0, 0, 0, getActivity().dip2px(10));
        }
    }


    /**
     * Derives the view state from the data and the download manager. Checks run in priority order:
     * gift states first, then reservation while the server state is 0, then download-task status.
     * Passing null makes it query the task status itself. If no branch matches, the state stays
     * unchanged.
     */
    public void updateState(Integer status) {
        NewServerInfo appInfo = (NewServerInfo) getData();
        if (appInfo != null) {
            long appId = appInfo.getAppId();
            String packageName = appInfo.getPackageName();
            int appVerId = appInfo.getVersionCode();
            Integer versionCode = appManager.getVersionCode(packageName);
            // A package counts as installed whenever the app manager returns any version code.
            boolean installed = versionCode != null;
            // Gift states win over everything else when gifts exist and the gift type is
            // non-negative. Type 1 needs a non-empty gift code and server state 1 to give state
            // 14. Type 0 needs gifts remaining to give state 13; otherwise the checks go on below.
            if (appInfo.getGiftTotal() > 0 && appInfo.getGiftType() >= 0) {
                if (appInfo.getGiftType() == 1 && !StringUtils2.isEmpty(appInfo.getGiftCode()) && appInfo.getServerState() == 1) {
                    setState(14);
                    return;
                } else if (appInfo.getGiftType() == 0 && ((NewServerInfo) getData()).getGiftRemain() > 0) {
                    setState(13);
                    return;
                }
            }

            // Server state 0 shows reservation: reserve state 0 gives state 11, and any other
            // value gives state 12.
            if (appInfo.getServerState() == 0) {
                if (appInfo.getReserveState() == 0) {
                    setState(11);
                } else {
                    setState(12);
                }
            } else {
                if (status == null) {
                    status = downloadManager.getTaskState(appId);
                }
                // No task exists, so the state comes from the install check. For example,
                // installed version 10 against offered version 12 gives 5 (update), equal versions
                // give 4 (open), and not installed gives 0. A force-download flag turns both
                // installed cases into 0.
                if (status == null) {
                    if (installed) {
                        if (versionCode < appVerId) {
                            if (appInfo.isForceDownload()) {
                                setStateAnimated(0, true);
                            } else {
                                setStateAnimated(5, true);
                            }
                        } else {
                            if (appInfo.isForceDownload()) {
                                setStateAnimated(0, true);
                            } else {
                                setStateAnimated(4, true);
                            }
                        }
                    } else {
                        setStateAnimated(0, true);
                    }
                } else {
                    // Task status maps to a view state: 1 gives 1 (downloading), 3 gives 6
                    // (paused), 2 gives 7 (waiting), 8 gives 9 and 9 gives 10. Each of these
                    // carries the manager's current progress.
                    if (status == 1) {
                        applyState(1,
                                downloadManager.getProgress(appId), true);
                    } else if (status == 3) {
                        applyState(6,
                                downloadManager.getProgress(appId), true);
                    } else if (status == 2) {
                        applyState(7,
                                downloadManager.getProgress(appId), true);
                    } else if (status == 5) {
                        // Status 5 gives 3 (installing) while the manager reports an install in
                        // progress, and 2 (ready to install) otherwise.
                        if (downloadManager.isInstalling(appId)) {
                            setStateAnimated(3, true);
                        } else {
                            setStateAnimated(2, true);
                        }
                    } else if (status == 4
                            || status == 10) {
                        if (installed) {
                            if (versionCode < appVerId) {
                                applyState(8,
                                        downloadManager.getProgress(appId), true);
                            } else {
                                applyState(appInfo.isForceDownload() ? 8
                                        : 4, downloadManager
                                        .getProgress(appId), true);
                            }
                        } else {
                            applyState(8,
                                    downloadManager.getProgress(appId), true);
                        }
                    } else if (status == 6) {
                        if (installed) {
                            setStateAnimated(4, true);
                        } else {
                            setStateAnimated(2, true);
                        }
                    } else if (status == 8) {
                        applyState(9,
                                downloadManager.getProgress(appId), true);
                    } else if (status == 9) {
                        applyState(10,
                                downloadManager.getProgress(appId), true);
                    }
                }
            }
        }
    }

    /**
     * Draws the row for one state. changed tells whether the state was just entered, and
     * targetProgress is a 0 to 1 fraction, -1 when unused. Each case sets the centre container,
     * progress visibility, op text and op style. Unknown states reset this.state to -1, log, and
     * skip updating lastState.
     */
    protected void showState(int state, boolean changed, float targetProgress) {
        AppInfo appInfo = (AppInfo) getData();
        //重置
        TextView txtOpRight = getOpText();
        // The op button and its text are re-enabled on every call because states 3 and 10 disable
        // them; leaving those states depends on this reset.
        if (txtOpRight != null && getOpView() != null) {
            txtOpRight.setDuplicateParentStateEnabled(true);
            txtOpRight.setEnabled(true);
            getOpView().setEnabled(true);
        }
        // Starts with the gift panel and hint hidden; only the branches that need them turn them
        // back on.
        setOpTextVisible(false);
        setHintVisible(false);
        switch (state) {
            case 0: // download
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);

                // Entering the download state resets the bottom progress to 0 without animation;
                // staying in it leaves the bar alone.
                if (changed) {
                    setBottomProgressTo(0, false);
                }

                // Button type 2 shows the server-supplied button text. Other types pick privilege
                // or plain download text and style from the privilege flag.
                if (((NewServerInfo) getData()).getButtonType() == 2) {
                    setOpText(((NewServerInfo) getData()).getButtonText());
                    setOpStyle(0);
                } else {
                    if (appInfo.isPrivilege()) {
                        setOpText(getResources().getString(R.string.privilege_download));
                        setOpStyle(1);
                    } else {
                        setOpText(getResources().getString(R.string.download));
                        setOpStyle(0);
                    }
                }
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                // Exhausted gifts (total above 0, remain 0) replace the centre container with the
                // progress panel showing only the hint text. States 4, 5, 2, 11, 12, 13 and 14
                // repeat this same override.
                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setHintVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 1: // downloading
                // Reads the stored progress and compares it with the target. The bottom bar
                // animates only outside a refresh and when the two differ: stored 0.40 with target
                // 0.45 animates to 45, while equal values jump.
                float downloadProgress = AppDownloadManager.getInstance(getActivity())
                        .getProgress(((NewServerInfo) getData()).getAppId());
                final long bytesTotal = appInfo.getFileSize();
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);

                setBottomProgress(downloadProgress);
                setBottomProgressTo((int) (targetProgress * 100), !refreshing
                        && downloadProgress != targetProgress);
                // The byte progress is scaled to the file size, so its text can show bytes against
                // the total.
                setMultipleMax(bytesTotal);

                // The byte progress animates only while the state stays the same; on entering the
                // downloading state it jumps.
                setMultipleProgressAnimated(targetProgress, !changed);
                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(appInfo.getAppId());
                // Speed text is shown only when the manager has download info for this app.
                if (downloadInfo != null) {
                    setCenterProgressRightInfo(downloadInfo.getSpeedText());
                }
                setMultipleProgressTextColor(getActivity().getColorInt(R.color.item_content));
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                setOpText(getResources().getString(R.string.pause));
                setOpStyle(0);
                // In the downloading, paused, waiting, failed, space and checking states the
                // bottom info appears only for simple-style entries; the full style hides it under
                // the progress bar.
                setBottomInfoVisible(((NewServerInfo) getData()).isSimpleStyle());
                setBottomRightInfoVisible(((NewServerInfo) getData()).isSimpleStyle());

                setOpTextVisible(false);
                break;
            case 6: // paused
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);

                // Paused shows the stored progress on the title and op progress, then clears the
                // byte and bottom progress drawings after setting their targets.
                float pausedProgress = AppDownloadManager.getInstance(getActivity())
                        .getProgress(((NewServerInfo) getData()).getAppId());
                setBottomProgress(pausedProgress);
                setBottomProgressTo((int) (targetProgress * 100), !refreshing
                        && pausedProgress != targetProgress);
                setMultipleMax(appInfo.getFileSize());

                setMultipleProgressAnimated(targetProgress, !changed);
                clearMultipleProgress();
                clearBottomProgress();
                setCenterProgressRightInfo(getActivity().getString(
                        R.string.download_paused));
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                // A suspended task replaces the title with the suspended text and blanks the speed
                // slot. Otherwise the storage-space error replaces the title the same way.
                if (AppPreferenceStore.getInstance(getActivity()).isTaskSuspended(
                        appInfo.getAppId())) {
                    setCenterProgressRightInfo("");
                    setTitle(getActivity().getString(R.string.suspended_task_txt));
                } else {
                    DownloadInfo taskInfo = AppDownloadManager.getInstance(getActivity())
                            .getDownloadInfo(appInfo.getAppId());
                    // error code 9: not enough storage space
                    if (taskInfo != null
                            && taskInfo.getErrorCode() == 9) {
                        setCenterProgressRightInfo("");
                        setTitle(getActivity().getString(R.string.no_space));
                    }
                }
                setTitleProgress(pausedProgress);
                // The op progress is set to the target percent without animation, for example 0.6
                // becomes 60.
                setOpProgress((int) (targetProgress * 100), false);

                setOpText(getResources().getString(R.string.resume));
                setOpStyle(1);
                setBottomInfoVisible(((NewServerInfo) getData()).isSimpleStyle());
                setBottomRightInfoVisible(((NewServerInfo) getData()).isSimpleStyle());

                setOpTextVisible(false);
                break;
            case 7: // waiting
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);

                setBottomProgress(AppDownloadManager.getInstance(getActivity())
                        .getProgress(((NewServerInfo) getData()).getAppId()));
                // Waiting animates the bottom progress on every non-refresh call, even when the
                // stored and target values match.
                setBottomProgressTo((int) (targetProgress * 100), !refreshing);
                setMultipleMax(appInfo.getFileSize());

                setMultipleProgressAnimated(targetProgress, !changed);
                clearMultipleProgress();
                // Fixed waiting label in the speed slot, shown next to the waiting op text.
                setCenterProgressRightInfo("等待中");
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                setOpText(getResources().getString(R.string.feature_waiting));
                setMultipleProgressTextColor(getActivity().getColorInt(R.color.item_content));
                setOpStyle(0);
                setBottomInfoVisible(((NewServerInfo) getData()).isSimpleStyle());
                setBottomRightInfoVisible(((NewServerInfo) getData()).isSimpleStyle());

                setOpTextVisible(false);
                break;
            case 3: // installing
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);

                setCenterProgressRightInfo("安装中");
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                setOpText(getResources().getString(R.string.installing));
                // Entering the installing state disables the op button and stops its text from
                // copying the pressed state.
                if (changed) {
                    if (txtOpRight != null && getOpView() != null) {
                        txtOpRight.setDuplicateParentStateEnabled(false);
                        txtOpRight.setEnabled(false);
                        getOpView().setEnabled(false);
                    }
                }
                setOpStyle(1);
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                break;
            case 8: // download failed
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);
                setCenterProgressRightInfo("下载失败");
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.red));
                setOpText(getResources().getString(R.string.retry));
                // On entering the failed state the progress is redrawn and cleared, then
                // updateState runs again. applyState has already stored 8, so if the derived state
                // is still 8 the nested showState sees changed false and skips this block.
                if (changed) {
                    setBottomProgress(AppDownloadManager.getInstance(getActivity())
                            .getProgress(((NewServerInfo) getData()).getAppId()));
                    setBottomProgressTo((int) (targetProgress * 100), !refreshing);
                    setMultipleMax(appInfo.getFileSize());

                    setMultipleProgressAnimated(targetProgress, true);
                    clearMultipleProgress();
                    updateState(null);
                }
                setMultipleProgressTextColor(getActivity().getColorInt(R.color.item_content));
                setOpStyle(0);
                setBottomInfoVisible(((NewServerInfo) getData()).isSimpleStyle());
                setBottomRightInfoVisible(((NewServerInfo) getData()).isSimpleStyle());

                setOpTextVisible(false);
                break;
            case 9: // not enough space
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);

                setCenterProgressRightInfo("");
                // The title shows a fixed no-space text, and the speed slot is blanked.
                setTitle("空间不足");
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                setOpText(getResources().getString(R.string.wait_to_check));
                setMultipleProgressTextColor(getActivity().getColorInt(R.color.item_content));
                // On entering, the stored progress is set and then cleared, and the bottom bar
                // moves without animation.
                if (changed) {
                    setBottomProgress(AppDownloadManager.getInstance(getActivity())
                            .getProgress(((NewServerInfo) getData()).getAppId()));
                    setBottomProgressTo((int) (targetProgress * 100), false);
                    clearMultipleProgress();
                    clearBottomProgress();
                }
                setOpStyle(1);
                setBottomInfoVisible(((NewServerInfo) getData()).isSimpleStyle());
                setBottomRightInfoVisible(((NewServerInfo) getData()).isSimpleStyle());

                setOpTextVisible(false);
                break;
            case 4: // open
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);

                if (changed) {
                    setBottomProgressTo(0, false);
                }
                setOpText(getResources().getString(R.string.open));
                // Style 2 is used only for the open state.
                setOpStyle(2);
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setHintVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 5: // update
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);

                // Entering the update state resets the bottom progress the same way as download
                // and open.
                if (changed) {
                    setBottomProgressTo(0, false);
                }
                setOpText(getResources().getString(R.string.update));
                setOpStyle(0);
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setHintVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 2: // downloaded, ready to install
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);

                setCenterProgressRightInfo("下载完成");
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                setOpText(getResources().getString(R.string.install));
                // Ready-to-install uses style 1, as resume and installing do.
                setOpStyle(1);
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setHintVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 10: // checking
                setCenterContainerVisible(false);
                setCenterProgressVisible(true);

                setCenterProgressRightInfo("检查中");
                setCenterProgressRightInfoColor(getActivity().getColorInt(R.color.item_content));
                setOpText(getActivity().getString(R.string.please_wait));
                // On entering the checking state the progress is cleared and the op button is
                // disabled until another state re-enables it.
                if (changed) {
                    setBottomProgress(AppDownloadManager.getInstance(getActivity())
                            .getProgress(((NewServerInfo) getData()).getAppId()));
                    setBottomProgressTo((int) (targetProgress * 100), false);
                    setMultipleMax(appInfo.getFileSize());

                    setMultipleProgressAnimated(targetProgress, true);
                    clearMultipleProgress();
                    clearBottomProgress();
                    if (txtOpRight != null && getOpView() != null) {
                        txtOpRight.setDuplicateParentStateEnabled(false);
                        txtOpRight.setEnabled(false);
                        getOpView().setEnabled(false);
                    }
                }
                setMultipleProgressTextColor(getActivity().getColorInt(R.color.item_content));
                // Style -1 is passed only by the checking state.
                setOpStyle(-1);
                setBottomInfoVisible(((NewServerInfo) getData()).isSimpleStyle());
                setBottomRightInfoVisible(((NewServerInfo) getData()).isSimpleStyle());

                setOpTextVisible(false);
                break;
            case 11: // server can be reserved
                // The reservation states 11 and 12 set no op style, so the style from the previous
                // state remains.
                setOpText(getActivity().getString(R.string.start_server));
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                setCenterContainerVisible(true);
                setCenterProgressVisible(false);
                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintVisible(true);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 12: // server already reserved
                setOpText(getActivity().getString(R.string.cancel_server));
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                setOpTextVisible(false);
                setCenterProgressVisible(false);
                setCenterContainerVisible(true);
                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintVisible(true);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 13: // gift code can be grabbed
                setCenterContainerVisible(false);
                setCenterProgressVisible(false);
                setOpTextVisible(true);
                setHintVisible(false);
                setProgressTextVisible(true);
                setOpProgressVisible(true);
                if (changed) {
                    setBottomProgressTo(0, false);
                }
                // Remaining gifts as a percentage of the total: 1f forces float division, so 30 of
                // 120 gives 0.25, which becomes 25. Integer division would give 0.
                setProgress((int) (1f * ((NewServerInfo) getData()).getGiftRemain() / (((NewServerInfo) getData()).getGiftTotal()) * 100));
                String progressTxt = "剩余：" + ((NewServerInfo) getData()).getGiftRemain() + "/" + ((NewServerInfo) getData()).getGiftTotal();
                // Highlights in red from index 3 up to the slash, which covers the remaining count
                // after the three-character prefix.
                setProgressText(StringUtils2.highlight(progressTxt, 0xffff0000, 3, progressTxt.indexOf("/")));
                setOpText(getResources().getString(R.string.grab_code));
                setOpStyle(0);
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setHintVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            case 14: // gift code grabbed, can be used
                setCenterContainerVisible(false);
                setCenterProgressVisible(false);
                setOpTextVisible(true);
                setProgressTextVisible(true);
                setOpProgressVisible(true);
                setHintVisible(false);
                if (changed) {
                    setBottomProgressTo(0, false);
                }
                // Same progress and count display as the grab state; only the op text differs.
                setProgress((int) (1f * ((NewServerInfo) getData()).getGiftRemain() / (((NewServerInfo) getData()).getGiftTotal()) * 100));
                String giftRemainTxt = "剩余：" + ((NewServerInfo) getData()).getGiftRemain() + "/" + ((NewServerInfo) getData()).getGiftTotal();
                setProgressText(StringUtils2.highlight(giftRemainTxt, 0xffff0000, 3, giftRemainTxt.indexOf("/")));
                setOpText(getResources().getString(R.string.grab_code_use));
                setOpStyle(0);
                setBottomInfoVisible(true);
                setBottomRightInfoVisible(true);

                if (((NewServerInfo) getData()).getGiftTotal() > 0 && ((NewServerInfo) getData()).getGiftRemain() == 0) {
                    setCenterContainerVisible(false);
                    setOpTextVisible(true);
                    setHintVisible(true);
                    setProgressTextVisible(false);
                    setOpProgressVisible(false);
                    setHintText(getActivity().getString(R.string.new_server_no_activate));
                }
                break;
            // Unknown state: this.state is reset and the method returns before lastState is
            // updated.
            default:
                this.state = -1;
                Logger.e("Undefined state " + state);
                return;
        }
        this.lastState = state;
    }

    /**
     * Returns false to the base holder without building any views here; the extra views come from
     * initProgressPanel.
     */
    @Override
    protected boolean initViews() {
        return false;
    }

    /**
     * True when the main image URL is present; getMainImageKey already turns an empty URL into
     * null.
     */
    public boolean hasImage() {
        return !StringUtils2.isEmpty((CharSequence) getMainImageKey());
    }

    /**
     * Releases the old image keys, hides the middle images, then takes new keys from the current
     * data. A cached main image is shown at once; otherwise the middle image is cleared and
     * loading starts. super.bindView runs after this, and resumeFrames then syncs screenshot gifs
     * with the list's scrolling.
     */
    @Override
    public void bindView() {
        // unbind existing bindings
        imageLoader.requestImage(primaryImageKey, this);
        imageLoader.requestImage(secondaryImageKey, this);
        imageLoader.requestImage(tertiaryImageKey, this);

        hideMiddleImages();

        primaryImageKey = getMainImageKey();
        secondaryImageKey = getSecondaryKey();
        tertiaryImageKey = getTertiaryKey();

        Drawable primaryDrawable = getDefaultDrawable(primaryImageKey);
        if (primaryDrawable == null) {
            setMiddleImage(null);
            imageLoader.displayImage(primaryImageKey, this);
        } else {
            setMiddleImage(primaryDrawable);
        }
        Drawable secondaryDrawable = getDefaultDrawable(secondaryImageKey);
        if (secondaryDrawable == null) {
        }
        Drawable tertiaryDrawable = getDefaultDrawable(tertiaryImageKey);
        if (tertiaryDrawable == null) {
        }

        super.bindView();

        resumeFrames();

    }

    /**
     * 服务器icon
     */
    @Override
    public Object getIconKey() {
        // An empty URL becomes null, so the loader is never given an empty key. The placeholder,
        // main, second and third keys below follow the same rule.
        String key = ((NewServerInfo) getData()).getServerIconUrl();
        return "".equals(key) ? null : key;
    }

    /**
     * Plain image URL from the data. getErrorDrawable compares keys against it to pick the
     * item-size load path.
     */
    @Override
    public String getImageUrl() {
        return ((NewServerInfo) getData()).getImageUrl();
    }

    @Override
    public Object getPlaceholderKey() {
        String key = ((NewServerInfo) getData()).getPlaceholderUrl();
        return "".equals(key) ? null : key;
    }

    public Object getMainImageKey() {
        String key = ((NewServerInfo) getData()).getMainImageUrl();
        return "".equals(key) ? null : key;
    }

    public Object getSecondaryKey() {
        String key = ((NewServerInfo) getData()).getSecondImageUrl();
        return "".equals(key) ? null : key;
    }

    public Object getTertiaryKey() {
        String key = ((NewServerInfo) getData()).getThirdImageUrl();
        return "".equals(key) ? null : key;
    }

    /**
     * Gives all three image keys back to the loader before the base holder unbinds.
     */
    @Override
    public void unbindView() {
        imageLoader.requestImage(primaryImageKey, this);
        imageLoader.requestImage(secondaryImageKey, this);
        imageLoader.requestImage(tertiaryImageKey, this);
        super.unbindView();
    }

    /**
     * The main image comes from DrawableCache, so a row that was bound again can show it without a
     * new load. Other keys, and a null key, go to the base class.
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {
        return (key != null && key.equals(getMainImageKey())) ? DrawableCache
                .getDrawable(key) : super.getDefaultDrawable(key);
    }

    /**
     * The main image is stored and retained in DrawableCache and drawn as the middle image. Any
     * other key is handled by the base class.
     */
    @Override
    public void setDrawable(Object imageHash, Drawable drawable) {
        if (imageHash.equals(getMainImageKey())) {
            DrawableCache.putDrawable(imageHash, drawable);
            DrawableCache.retainDrawable(drawable);
            setMiddleImage(drawable);
        } else {
            super.setDrawable(imageHash, drawable);
        }
    }

    /**
     * The main image is always loaded; other keys defer to the base class.
     */
    @Override
    public boolean needsLoad(Object imageHash) {
        return imageHash.equals(getMainImageKey()) ? true : super
                .needsLoad(imageHash);
    }

    /**
     * The plain image URL is loaded at item-icon size. Any other key is looked up by the string
     * form of its hash code: a local cached load first, then a fetch. The icon key uses item size,
     * and the rest use the default size. The fetch casts the key to String, so non-URL keys must
     * be strings.
     */
    @Override
    public Drawable getErrorDrawable(Object imageHash) {
        Drawable defaultDrawable;
        if (imageHash.equals(getImageUrl())) {
            defaultDrawable = loadDrawable(getImageUrl(), ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
        } else {

            // The key's hash code, as a string, names the local cache entry, so equal URLs share
            // one entry.
            String key = String.valueOf(imageHash.hashCode());
            defaultDrawable = ImageLoader3.loadDrawableWithSize(getActivity(), key, false,
                    imageHash.equals(getIconKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                            : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
            if (defaultDrawable == null) {
                defaultDrawable = ImageLoader3.fetchDrawableCached(getActivity(), key,
                        (String) imageHash, false,
                        imageHash.equals(getIconKey()) ? ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD
                                : ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
            }
        }
        return defaultDrawable;
    }

    /**
     * Animates only when the last applyState allowed it and a drawable arrived, and only the first
     * time for an app id. For example, the first image for id 7 animates and adds 7 to
     * animatedIds; a later image for id 7 is set without animation and marked as already animated.
     */
    public void setImageForInfo(ScalingBitmapView imageView, Drawable drawable,
                                boolean allowAnimate, NewServerInfo serverInfo) {


        if (imageView != null) {
            if (animateEnabled && drawable != null) {
                if (!animatedIds.contains(serverInfo.getAppId())) {
                    animatedIds.add(serverInfo.getAppId());
                    imageView.setAnimationed(false);
                    imageView.setDrawable(drawable, true);
                } else {
                    imageView.setAnimationed(true);
                    imageView.setDrawable(drawable, false);
                }
            } else
                imageView.setDrawable(drawable, false);
        }
    }

    /**
     * After the base class refreshes its gifs, the screenshot frames are updated too.
     */
    @Override
    public void refreshGif() {
        super.refreshGif();
        resumeFrames();
    }

    /**
     * Pauses or resumes each screenshot gif according to whether the list is scrolling.
     */
    private void resumeFrames() {
        for (int i = 0; i < iconFrames.size(); i++) {
            iconFrames.get(i).resumeGif();
        }
    }

    /**
     * One screenshot cell: it loads a single URL into its foreground, optionally plays it as a
     * gif, and overlays a play icon on the first cell when the entry has videos. As its own click
     * listener and image target, it opens either the video screen or the screenshot gallery.
     */
    public class ScreenshotFrame extends ImageFrame implements ItemView, View.OnClickListener, ImageLoader3.ImageTarget {
        private String url;
        private GifImageView gifView;
        private ImageView playIcon;
        private boolean hasVideo = false;
        private int index;

        public ScreenshotFrame(Context context, String url, int index) {
            super(context);
            this.url = url;
            this.index = index;
            // This gif view ignores layout requests after its first layout, so gif frame updates
            // do not re-layout the row.
            gifView = new GifImageView(NewServerItemView.this.getContext()) {
                private boolean laidOut = false;

                // ignore layout requests once the view has been laid out
                @Override
                public void requestLayout() {
                    if (!laidOut) {
                        super.requestLayout();
                    }
                }

                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    laidOut = true;
                    super.onLayout(changed, l, t, r, b);
                }

            };
            gifView.setId(R.id.list_gif_icon);
            // Autoplay is off; playback is driven by resumeGif according to list scrolling.
            gifView.autoPlay = false;
            // Fixed size matches the frame's layout params: a third of itemWidth by 180dip.
            gifView.setFixedSize(itemWidth / 3, activity.dip2px(180));
            addView(gifView);
            // Only the first frame gets the play icon, and only when the entry has at least one
            // video. That frame's click opens the video screen instead of the gallery.
            if (((NewServerInfo) getData()).getVideos() != null && ((NewServerInfo) getData()).getVideos().size() > 0 && index == 0) {
                hasVideo = true;
                playIcon = new ImageView(getActivity());
                playIcon.setScaleType(ImageView.ScaleType.CENTER);
                playIcon.setBackgroundResource(R.drawable.bg_video_thumb);
                playIcon.setImageResource(R.drawable.ic_play01);
                // Hidden until the frame's image arrives in setDrawable.
                playIcon.setVisibility(View.GONE);
                addView(playIcon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            setOnClickListener(this);
        }

        /**
         * Follows the global image-loading setting, which gates both cached lookups and new loads.
         */
        public boolean isLoadEnabled() {
            return SettingsManager.getInstance(getActivity()).isImageLoadingOn();
        }

        /**
         * Does nothing until listContext is set; when set, the gif is paused while the list
         * scrolls and resumed when it stops.
         */
        public void resumeGif() {
            if (listContext != null) {
                gifView.setPaused(listContext.isScrolling());
            }
        }

        /**
         * With image loading off, no cached drawable is returned, so the frame stays blank.
         */
        @Override
        public Drawable getDefaultDrawable(Object key) {
            return !isLoadEnabled() ? null : DrawableCache.getSmallDrawable(key);
        }

        /**
         * Gif URLs load through the outer holder at item-icon size. Other URLs load from the local
         * cache named by the URL's hash code and fall back to fetching.
         */
        @Override
        public Drawable getErrorDrawable(Object key) {
            Drawable defaultDrawable;
            if (ImageUtils.isGifUrl(url)) {
                defaultDrawable = NewServerItemView.this.loadDrawable(url, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
            } else {
                defaultDrawable = ImageLoader3.loadDrawable(getActivity(),
                        "" + url.hashCode(), true);
                if (defaultDrawable == null) {
                    defaultDrawable = ImageLoader3.fetchDrawable(getActivity(),
                            "" + url.hashCode(), url, true);
                }
            }
            return defaultDrawable;
        }

        /**
         * Only this frame's own URL loads, and only while image loading is enabled.
         */
        @Override
        public boolean needsLoad(Object key) {
            return url.equals(key) ? isLoadEnabled() : false;
        }

        /**
         * Ignores foreign keys and null drawables. The image is kept in the small-drawable cache,
         * the play icon is revealed, and the gif view is shown only when the URL is a gif and its
         * movie is already cached.
         */
        @Override
        public void setDrawable(Object key, Drawable drawable) {
            if (url.equals(key) && drawable != null) {
                DrawableCache.putSmallDrawable(key, drawable);
                DrawableCache.retainSmallDrawable(drawable);
                setForegroundDrawable(drawable);
                if (hasVideo && playIcon != null) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                if (gifView != null) {
                    if (ImageUtils.isGifUrl(url) && DrawableCache.getMovie(url) != null) {
                        gifView.setVisibility(View.VISIBLE);
                        gifView.setGifUrl(url);
                        gifView.autoPlay = false;
                    } else {
                        gifView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Releases any earlier request for this URL, then asks the loader to display it into this
         * frame.
         */
        @Override
        public void bindView() {
            ImageLoader3.getInstance(getActivity()).requestImage(url, this);
            ImageLoader3.getInstance(getActivity()).displayImage(url, this);
        }

        /**
         * Releases the image request without touching the current drawable.
         */
        @Override
        public void unbindView() {
            ImageLoader3.getInstance(getActivity()).requestImage(url, this);
        }

        /**
         * Video frames open the video screen; non-gif frames open the screenshot gallery. A gif
         * frame with no video does nothing when tapped.
         */
        @Override
        public void onClick(View v) {
            if (hasVideo) {
                OpPathLabels.appendId(50462735L);
                // The analytics event is built and sent on a background task so the click does not
                // wait for it.
                TaskRunner.execute(new Runnable() {

                    @Override
                    public void run() {
                        OnlineAnalysis onlineAnalysis = new OnlineAnalysis(getActivity());
                        onlineAnalysis.setPath(OpPathLabels.getPath());
                        onlineAnalysis.setInput("BK_VIDEO_CLICK", 3).send();
                    }
                });
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // Builds the video screen's payload from the first video plus the entry's package
                // and app name.
                VideoInfo videoInfo = ((NewServerInfo) getData()).getVideos().get(0);
                BannerVideoInfo bannerVideoInfo = new BannerVideoInfo();
                bannerVideoInfo.setVideoId(videoInfo.getVideoId());
                bannerVideoInfo.setVideoUrl(videoInfo.getVideoUrl());
                bannerVideoInfo.setThumbUrl(videoInfo.getThumbUrl());
                bannerVideoInfo.setVideoTitle(videoInfo.getVideoTitle());
                bannerVideoInfo.setPackageName(((NewServerInfo) getData()).getPackageName());
                bannerVideoInfo.setAppName(((NewServerInfo) getData()).getAppName());
                intent.putExtra("EXTRA_VIDEO_INFO", bannerVideoInfo);
                getActivity().startActivity(intent);
            } else if (!ImageUtils.isGifUrl(url)) {
                // The frame's screen position and measured size go to the gallery as extras.
                int[] location = new int[2];
                getLocationOnScreen(location);
                Intent intent = new Intent(getActivity(), ScreenshotsActivity.class);
                // When the video list is non-empty, the first entry of each list is dropped and the
                // position shifted down by one. Tapping frame 2 opens position 1 of the shortened
                // arrays. Each array is sized to its list after removal, so toArray fills it in
                // place.
                boolean hasVideos = ((NewServerInfo) getData()).getVideos() != null && ((NewServerInfo) getData()).getVideos().size() > 0;
                List<String> wifiThumbs = ((NewServerInfo) getData()).getWifiThumbs();
                intent.putExtra("EXTRA_POS", hasVideos ? index - 1 : index);
                // The wifi thumbnail list may be null and then gives an empty array. The thumbs,
                // 3G and wifi picture lists are used directly, so each must be non-null and, when
                // videos exist, non-empty.
                String[] picArray = new String[hasVideos ? ((NewServerInfo) getData()).getThumbs().size() - 1 : ((NewServerInfo) getData()).getThumbs().size()];
                String[] wifiArray = new String[wifiThumbs == null ? 0 : hasVideos ? wifiThumbs.size() - 1 : wifiThumbs.size()];
                String[] pic3g = new String[hasVideos ? ((NewServerInfo) getData()).get3gPics().size() - 1 : ((NewServerInfo) getData()).get3gPics().size()];
                String[] wifi = new String[hasVideos ? ((NewServerInfo) getData()).getWifiPics().size() - 1 : ((NewServerInfo) getData()).getWifiPics().size()];

                List<String> picList = new ArrayList<String>(((NewServerInfo) getData()).getThumbs());
                if (hasVideos) {
                    picList.remove(0);
                }
                picList.toArray(picArray);
                List<String> wifiList = wifiThumbs == null ? new ArrayList<String>() : new ArrayList<String>(wifiThumbs);
                if (hasVideos && wifiThumbs != null) {
                    wifiList.remove(0);
                }
                wifiList.toArray(wifiArray);
                List<String> pic3gList = new ArrayList<String>(((NewServerInfo) getData()).get3gPics());
                if (hasVideos) {
                    pic3gList.remove(0);
                }
                pic3gList.toArray(pic3g);
                List<String> wifiListImage = new ArrayList<String>(((NewServerInfo) getData()).getWifiPics());
                if (hasVideos) {
                    wifiListImage.remove(0);
                }
                wifiListImage.toArray(wifi);
                intent.putExtra("EXTRA_THUMBS", picArray);
                intent.putExtra("EXTRA_THUMBS_WIFI", wifiArray);
                intent.putExtra("EXTRA_3G_PIC", pic3g);
                intent.putExtra("EXTRA_WIFI_PIC", wifi);
                intent.putExtra("EXTRA_LOCATION_X", location[0]);
                intent.putExtra("EXTRA_LOCATION_Y", location[1]);
                intent.putExtra("EXTRA_SIZE_WIDTH", getMeasuredWidth());
                intent.putExtra("EXTRA_SIZE_HEIGHT", getMeasuredHeight());
                getActivity().startActivity(intent);
                // Passing 0 for both animations turns off the system activity transition.
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

}
