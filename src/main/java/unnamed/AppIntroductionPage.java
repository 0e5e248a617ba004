/*
 * Builds and fills the introduction tab of an app details screen: editor comment, version facts,
 * description, update notes, screenshot and video thumbnails, tags, permissions, area entries,
 * promotional sections and a horizontal list of other apps fetched from the network. init inflates
 * and wires the views, createView hands the assembled view to the host, and onResume binds the
 * current AppInfo, rebuilds the dynamic parts and may start, resume or install a download. The
 * constructor registers the page with five download and app manager listener lists and
 * markDestroyed removes the same five, so in between those callbacks refresh both the host's
 * download controls and the matching rows of the other-downloads list. The expanded or collapsed
 * state of each text section is stored as a Boolean in the tag of its rotate button.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AreaListWebPageActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.DetailHistoryActivity;
import com.priravan.market.ui.DetailPermissionActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewAreaListActivity;
import com.priravan.market.ui.SameAuthorActivity;
import com.priravan.market.ui.ScreenshotsActivity;
import com.priravan.market.ui.VideoActivity;
import com.priravan.market.ui.widget.RotateButton;
import com.priravan.market.ui.widget.WrapperScrollView;
import com.priravan.market.ui.widget.recycler.MarketRecyclerView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用简介页
 */
public class AppIntroductionPage extends AppDetailsTab implements View.OnClickListener,
        ImageLoader3.ImageTarget, AppManager.StatusListener, AppManager.CheckListener, AppManager.PackageListener,
        AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener {

    /**
     * Set true in onResume and onPause and false in onStop; the same-author click handler ignores
     * taps while it is false.
     */
    private boolean isVisibleToUser = false;

    /**
     * While true, the permission wrapper intercepts every touch, toggleDownloadPanel shows the
     * permission list, and updateOtherDownloadVisibility scrolls to the permission section after
     * 300 ms.
     */
    private boolean isExpandedScreenshots = false;

    /**
     * Supplied by the constructor's caller; when true the update-notes block is always shown,
     * otherwise only when the installed copy is older than this version.
     */
    private boolean isSingleDetail = false;

    /**
     * Mirrors the visibility chosen in updateOtherDownloadVisibility; scrollToOtherDownloads does
     * nothing while it is false.
     */
    private boolean hasOtherDownloads = false;

    /**
     * Created empty in the constructor and passed by reference to the host activity, to the
     * permission list binding and to the permission detail screen.
     */
    private AppDetailExtraInfo extraInfo;

    /**
     * Supplies the customer-service image URLs that the image loader callbacks compare their keys
     * against.
     */
    private AppPreferenceStore appStateManager;

    /**
     * Passed unchanged to the other-downloads request as its path.
     */
    private String path;

    /**
     * Exposes the horizontal screenshot strip to callers; it is null until init has run.
     */
    public HorizontalScrollView getScreenshotsScroll() {
        return screenshotsScroll;
    }

    /**
     * Null until the other-downloads load view has created its content after the request.
     */
    public MarketRecyclerView getUserDownloadRecycler() {
        return userDownloadRecycler;
    }

    /**
     * May be null when attachSelectableListView returns nothing; updateOffsetTop then does
     * nothing.
     */
    private SelectableListView screenshotsController;

    /**
     * Action bar height alone; updateOffsetTop uses it in landscape.
     */
    private int offsetTopActionBar;

    /**
     * Action bar height plus tab bar height; updateOffsetTop uses it in portrait.
     */
    private int offsetTopWithTabs;

    /**
     * Depends on init having run, because introView and scrollView are built there. Without a host
     * activity it returns null so the caller gets no view; otherwise the scroll view's fling and
     * idle events are routed to the host's banner layout before the page root is returned.
     */
    @Override
    public View createView() {
        if (getHostActivity() == null) {
            return null;
        }
        scrollView.setOnScrollFlingAndIdleListener(getHost().getBannerLayout());
        return introView;
    }

    /**
     * introView is the inflated page root; introChildView is the scrolling content and the parent
     * of every view looked up in init except rootview.
     */
    private View introView, introChildView;

    /**
     * Built in code in init and inserted into rootview; every scrollTo in this class goes through
     * it.
     */
    private WrapperScrollView scrollView;

    @SuppressLint("NewApi")
    @Override
    public void init() {
        // Inflates the page, builds the scroll container around the child layout, looks up each
        // section view and attaches the helper sections; the two offsets are computed before the
        // screenshot controller is attached so that updateOffsetTop can read them at once.
        introView = getHostActivity().inflateView(R.layout.app_detail_introduction);
        RelativeLayout rootview = (RelativeLayout) introView.findViewById(R.id.rootview);
        offsetTopActionBar = getHostActivity().getDimensionPixelSize(R.dimen.action_bar_height);
        offsetTopWithTabs = getHostActivity().getDimensionPixelSize(R.dimen.action_bar_height) +
                getHostActivity().getDimensionPixelSize(R.dimen.tab_bar_height);
        scrollView = new WrapperScrollView(getHostActivity());

        // The over-scroll mode setter is called only when the platform check passes, which is why
        // NewApi lint is suppressed on this method.
        if (DeviceUtils2.hasGingerbread()) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Touch interception is shared with the host's sticky navigation layout, so the two
        // scrolling parents cooperate on vertical drags.
        scrollView.setTouchInterceptionViewGroup(getHost()
                .getStickyNavLayout());
        scrollView.setId(R.id.id_stickynavlayout_contentview);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setFadingEdgeLength(0);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        introChildView = getHostActivity().inflateView(R.layout.app_detail_introduction_child);
        scrollView.addView(introChildView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootview.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The result may be null; the offset is pushed into it only when a controller was actually
        // attached.
        screenshotsController = MarketBaseActivity.attachSelectableListView(getHostActivity(), introChildView, 1,
                getAppInfo().getPackageName());
        if (screenshotsController != null) {
            updateOffsetTop();
        }

        /*
         * 本次版本更新信息
         */
        versionText = (TextView) introChildView.findViewById(R.id.txt_version);
        updateText = (TextView) introChildView.findViewById(R.id.txt_update);
        systemText = (TextView) introChildView.findViewById(R.id.txt_system);
        languageText = (TextView) introChildView.findViewById(R.id.txt_language);

        /**
         * 应用描述
         */
        descriptionText = (TextView) introChildView.findViewById(R.id.txt_description);
        descriptionText.setLineSpacing(0, 1.1f);
        // Five lines is the collapsed limit; updateInfoViews compares the laid-out line count to
        // the same number, and collapsing in toggleExpandSection restores it.
        descriptionText.setMaxLines(5);
        descriptionExpandButton = (RotateButton) introChildView.findViewById(R.id.txt_expand_collapse);
        // The Boolean tag is the expanded flag that toggleExpandSection reads and flips; it starts
        // collapsed.
        descriptionExpandButton.setTag(new Boolean(false));
        descriptionRelative = (RelativeLayout) introChildView.findViewById(R.id.relative_detail);
        introductionLayout = (LinearLayout) introChildView.findViewById(R.id.introduction_rel);
        descriptionRelative.setOnClickListener(this);

        /**
         * 更新日志
         */
        historyRelative = (RelativeLayout) introChildView.findViewById(R.id.relative_history);
        historyExpandButton = (RotateButton) introChildView.findViewById(R.id.txt_histroy_expand_collapse);
        historyLayout = (LinearLayout) introChildView.findViewById(R.id.introduction_history_rel);
        historyRelative.setOnClickListener(this);
        historyExpandButton.setTag(new Boolean(false));
        historyText = (TextView) introChildView.findViewById(R.id.txt_history);
        historyText.setLineSpacing(0, 1.1f);
        // Three lines is the collapsed limit for update notes, matched by the checks in
        // updateInfoViews, toggleExpandSection and onDestroyTab.
        historyText.setMaxLines(3);
        permissionLayout = (LinearLayout) introChildView.findViewById(R.id.layout_permission);
        introChildView.findViewById(R.id.btn_history).setOnClickListener(this);
        introChildView.findViewById(R.id.btn_permission).setOnClickListener(this);
        permissionController = new PermissionListSection(getHostActivity());
        // The permission list starts hidden; toggleDownloadPanel shows it when
        // isExpandedScreenshots becomes true.
        permissionController.getRootView().setVisibility(View.GONE);
        // While the panel is expanded this wrapper returns true from onInterceptTouchEvent, so
        // touches reach its own click listener rather than the permission list inside it; each
        // click flips isExpandedScreenshots and then calls toggleDownloadPanel.
        FrameLayout layout = new FrameLayout(getHostActivity()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // 当下载多面板显示时，拦截事件
                return isExpandedScreenshots ? true : super.onInterceptTouchEvent(ev);
            }
        };
        layout.addView(permissionController.getRootView());
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isExpandedScreenshots = !isExpandedScreenshots;
                toggleDownloadPanel();
            }
        });

        /**
         * 查看其他
         */
        sameAuthorButton = (Button) introChildView.findViewById(R.id.relative_other_layout);


        /*
         * 截图预览
         */
        screenshotsScroll = (HorizontalScrollView) introChildView.findViewById(R.id.relative_screen);
        // The strip holds one horizontal LinearLayout that updateScreenshots empties and refills;
        // the strip is also registered with the host through addPageView, as the other-downloads
        // recycler is later.
        screenshotsScroll.setHorizontalScrollBarEnabled(false);
        screenshotsContainer = new LinearLayout(getHostActivity());
        screenshotsContainer.setOrientation(LinearLayout.HORIZONTAL);
        getHost().addPageView(screenshotsScroll);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        screenshotsScroll.addView(screenshotsContainer, params);


        /*
         * 其他用户下载
         */
        downloadLayout = (LinearLayout) introChildView.findViewById(R.id.relative_down_layout);

        giftLayout = (LinearLayout) introChildView.findViewById(R.id.layout_gift);
        // Each promotional section is built with the current AppInfo and its view added now; its
        // container becomes visible only when the matching update method finds content.
        giftSection = new AppGiftPresenter(getHostActivity(), getAppInfo());
        giftLayout.addView(giftSection.getView());

        openTestLayout = (LinearLayout) introChildView.findViewById(R.id.layout_open_test);
        openTestSection = new OpenTestSection(getHostActivity(), getAppInfo());
        openTestLayout.addView(openTestSection.getRootView());

        newServerLayout = (LinearLayout) introChildView.findViewById(R.id.layout_new_server);
        newServerSection = new NewServerSection(getHostActivity(), getAppInfo());
        newServerLayout.addView(newServerSection.getView());

        activitiesLayout = (LinearLayout) introChildView.findViewById(R.id.layout_activities);
        activitiesSection = new ActivityBannerSection(getHostActivity(), getAppInfo());
        activitiesLayout.addView(activitiesSection.getRootView());

        /**
         * 小编点评
         */
        editorLayout = (RelativeLayout) introChildView.findViewById(R.id.anxiaozhi_layout);
        introChildView.findViewById(R.id.relative_anxiaozhi).setOnClickListener(this);
        editorText = (TextView) introChildView.findViewById(R.id.txt_anxiaozhi);
        // Two lines is the collapsed limit for the editor comment, matched by the posted check in
        // updateInfoViews and by toggleExpandSection.
        editorText.setMaxLines(2);
        titleIcon = (ImageView) introChildView.findViewById(R.id.img_title);
        editorTitle = (TextView) introChildView.findViewById(R.id.anxiaozhi_layout_title);
        editorTitleRight = (TextView) introChildView.findViewById(R.id.anxiaozhi_layout_title_right);
        editorExpandButton = (RotateButton) introChildView.findViewById(R.id.txt_anxiaozhi_expand_collapse);
        editorExpandButton.setTag(new Boolean(false));

        // 新开区
        scanSection = introChildView.findViewById(R.id.introduction_inner_scan);
        scanMoreButton = introChildView.findViewById(R.id.introduction_inner_scan_more);
        scanContentLayout = (LinearLayout) introChildView.findViewById(R.id.introduction_inner_scan_content);

        /**
         * 软件的标签
         */
        tagLayout = (LinearLayout) introChildView.findViewById(R.id.layout_tag);
        tagFlowLayout = new FlowLayout(getHostActivity());
        tagFlowLayout.setStyle(0);
        // Tags wrap onto as many rows as needed, with the same dimension used for horizontal and
        // vertical spacing.
        tagFlowLayout.setMaxLines(Integer.MAX_VALUE);
        int padding = getHostActivity().getDimensionPixelOffset(R.dimen.detail_tag_padding);
        tagFlowLayout.setHorizontalSpacing(padding);
        tagFlowLayout.setVerticalSpacing(padding);
        int r12dp = getHostActivity().dipToPx(12f);
        tagFlowLayout.setPadding(r12dp, 0, r12dp, getHostActivity().dipToPx(13f));
        tagLayout.addView(tagFlowLayout);

    }

    /**
     * Example: with an action bar of 144 px and a tab bar of 120 px, portrait sets an offset of
     * 264 px and landscape 144 px; it is called once after the controller is attached in init.
     */
    private void updateOffsetTop() {
        if (screenshotsController != null) {
            // 横屏时只减去标题栏高度，竖屏时还要减去标签栏高度
            boolean landscape = getHostActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            screenshotsController.setOffsetTop(landscape ? offsetTopActionBar : offsetTopWithTabs);
        }
    }

    private RelativeLayout historyRelative;
    private RotateButton historyExpandButton;
    private LinearLayout historyLayout;
    private TextView historyText;

    private PermissionListSection permissionController;
    private LinearLayout permissionLayout;
    private RotateButton downloadPanelExpandButton;

    private LinearLayout giftLayout;
    private AppGiftPresenter giftSection;

    private LinearLayout openTestLayout;
    private OpenTestSection openTestSection;

    private RelativeLayout descriptionRelative;
    private RotateButton descriptionExpandButton;
    private LinearLayout introductionLayout;
    private TextView descriptionText;
    private RelativeLayout editorLayout;
    private TextView editorText;
    private ImageView titleIcon;
    private TextView editorTitle, editorTitleRight;

    private RotateButton editorExpandButton;

    private LinearLayout newServerLayout;
    private NewServerSection newServerSection;

    private Button sameAuthorButton;

    private LinearLayout activitiesLayout;
    private ActivityBannerSection activitiesSection;

    private View scanSection;
    private View scanMoreButton;
    private LinearLayout scanContentLayout;

    private LinearLayout tagLayout;
    private FlowLayout tagFlowLayout;

    private LinearLayout downloadLayout;

    private RelativeLayout userDownloadLayout;
    private MarketRecyclerView userDownloadRecycler;
    private SpaceItemDecoration downloadItemDecoration;
    /**
     * shownDownloadInfos holds at most the first nine fetched apps and shownDownloadCount its
     * size; otherDownloadInfos is the full fetched list and is what the adapter displays.
     */
    private List<AppInfo> shownDownloadInfos;
    private List<AppInfo> otherDownloadInfos;
    private int shownDownloadCount;
    @SuppressLint("UseSparseArrays")
    private Map<Long, DownloadItemView> downloadItemViews;

    private HorizontalScrollView screenshotsScroll;
    private LinearLayout screenshotsContainer;
    /**
     * Kept across updateScreenshots calls so thumbnail views are reused by position;
     * recycleScreenshots empties it.
     */
    private List<VideoThumbView> screenshotItems;

    private TextView versionText;
    private TextView updateText;
    private TextView systemText;
    private TextView languageText;

    /**
     * Registers this page with five manager listener lists; markDestroyed removes the same five,
     * so it has to run before the page is discarded or the managers keep calling back into it.
     */
    public AppIntroductionPage(AppIntroductionPage2 parent, AppInfo info, boolean isSingleDetail) {
        super(parent, info);
        this.isSingleDetail = isSingleDetail;
        extraInfo = new AppDetailExtraInfo();
        AppDownloadManager.getInstance(getHostActivity()).addTaskListener(this);

        AppManager.getInstance(getHostActivity()).addPkgListener(this);
        AppManager.getInstance(getHostActivity()).addStatusListener(this);
        AppManager.getInstance(getHostActivity()).addCheckListener(this);
        AppDownloadManager.getInstance(getHostActivity()).addStateListener(this);

        appStateManager = AppPreferenceStore.getInstance(getHostActivity());
    }

    private boolean wasInTopPage = true;

    /**
     * Reports every action key as handled without doing anything with it.
     */
    @Override
    public boolean onAction(String key) {
        return true;
    }

    /**
     * Binds the app to the pager before the views are filled, then refreshes the pager.
     * Permissions, the other-downloads list and the same-author button are also rebuilt here, and
     * the auto-download handling runs last. The page is shown from here until onStop (the
     * activity's pause): its same-author button answers taps meanwhile.
     */
    @Override
    public void onResume() {
        if (getHostActivity() == null) {
            return;
        }
        isVisibleToUser = true;

        getHostActivity().getDetailPager().setAppInfo(getAppInfo());
        updateInfoViews();
        updateTags();
        getHostActivity().getDetailPager().relayoutCurrentPage();

        // A non-empty permission list is bound together with extraInfo and its section and divider
        // are shown; an empty list hides the divider and the permission button, leaving the
        // section's own visibility unchanged.
        if (getAppInfo() != null && getAppInfo().getPermissions().size() > 0) {
            permissionController.bindPermissions(extraInfo, getAppInfo().getPermissions());
            permissionLayout.setVisibility(View.VISIBLE);
            introChildView.findViewById(R.id.vertical_line).setVisibility(View.VISIBLE);
        } else {
            introChildView.findViewById(R.id.vertical_line).setVisibility(View.GONE);
            introChildView.findViewById(R.id.btn_permission).setVisibility(View.GONE);
        }
        // Each call adds another load view to the user-download layout and sends a new request.
        updateOtherDownloads();

        updateSameAuthor();

        // Runs only for data type 5 or when the activity asks for auto-download; the task state is
        // looked up by this app's download id and is null when no task exists. The branches are
        // tried in order: state 5 installs unless already installing, state 3 or 4 resumes the
        // task, a missing or older install starts a new download, and an up-to-date install with
        // no task or state 6 either downloads in auto-download-only mode or shows the installed
        // toast.
        if (getHostActivity().getDataType() == 5 || getHostActivity().needsAutoDown()) {
            Integer state = AppDownloadManager.getInstance(getHostActivity())
                    .getTaskState(getAppInfo().getDownloadId());
            AppManager manager = AppManager.getInstance(getHostActivity());

            // The null checks come before each numeric comparison because comparing a null Integer
            // with an int would throw when unboxing.
            if (getHostActivity().needsAutoDown() && state != null && state == 5) {
                if (!AppDownloadManager.getInstance(getHostActivity()).isInstalling(getAppInfo().getDownloadId())) {
                    AppDownloadManager.getInstance(getHostActivity()).installAppInfo(getAppInfo(), false, true);
                }
            } else if (getHostActivity().needsAutoDown() && state != null && (state == 3 || state == 4)) {
                AppDownloadManager.getInstance(getHostActivity()).startTaskById(getHostActivity(), getAppInfo().getDownloadId());
            } else if ((state == null && !manager.hasInstalled(getAppInfo().getPackageName()))
                    || manager.isOlderThan(getAppInfo().getPackageName(), getAppInfo().getVersionCode())) {
                getHost().startDownloadTask(null);
            } else if ((state == null || state == 6) &&
                    manager.isVersionMatchOrNewer(getAppInfo().getPackageName(), getAppInfo().getVersionCode(), true)) {
                if (getHostActivity().isAutoDownOnly()) {
                    getHost().startDownloadTask(null);
                } else {
                    getHostActivity().showToastFormatted(R.string.toast_installed,
                            0, new Object[]{getAppInfo().getAppName()});
                }
            }
        }

        // Share options load last, after any download handling has been triggered.
        if (getHostActivity().isOpenShare()) {
            getHostActivity().loadShareOptions();
        }
    }

    /**
     * Refills the static fields from getAppInfo and reruns the section, screenshot, history and
     * area rebuilds; onResume calls it, and onPackageAdded posts it to the UI thread. The
     * line-count checks are posted because a TextView only knows its line count after it has been
     * laid out with the new text.
     */
    public void updateInfoViews() {
        if (getHostActivity() == null)
            return;

        getHostActivity().setExtraInfo(extraInfo);
        String editorComment = getAppInfo().getEditorComment();
        int titleColorType = getAppInfo().getEditorTitleType();
        String title = getAppInfo().getEditorTitle();
        // An empty editor comment hides the whole editor block and skips the title styling below.
        if (!StringUtils2.isEmpty(editorComment)) {
            editorText.setText(editorComment);
            editorText.post(new Runnable() {
                @Override
                public void run() {
                    MarketBaseActivity hostActivity = getHostActivity();
                    // The posted check can run after the activity has started finishing, so it
                    // stops then instead of touching the views.
                    if (hostActivity == null || hostActivity.isFinishing()) {
                        return;
                    }
                    // When the comment fits in the two collapsed lines the expand button is hidden
                    // and 5 dp of bottom padding is added; otherwise the padding is removed and
                    // the button shown.
                    if (editorText.getLineCount() <= 2) {
                        editorExpandButton.setVisibility(View.GONE);
                        editorText.setPadding(0, 0, 0, hostActivity.dipToPx(5f));
                    } else {
                        editorText.setPadding(0, 0, 0, 0);
                        editorExpandButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Title type 1 uses the gift-title colour and no icon; types 2 to 4 use the privilege
            // icon and colour and may show a countdown; any other type leaves icon, padding and
            // colour as they were before.
            if (titleColorType == 1) {
                titleIcon.setVisibility(View.GONE);
                editorTitle.setPadding(0, 0, 0, 0);
                editorTitle.setTextColor(getHostActivity().getColorInt(R.color.detail_gift_title));
            } else if (titleColorType == 2 ||
                    titleColorType == 3 ||
                    titleColorType == 4) {
                editorTitle.setPadding(getHostActivity().dipToPx(5f), 0, 0, 0);
                editorTitle.setTextColor(getHostActivity().getColorInt(R.color.detail_manxiaozhititle));
                titleIcon.setImageDrawable(getHostActivity().getDrawableCompat(R.drawable.ic_privilege));
                long deadline = getAppInfo().getPrivilegeDeadline();
                if (deadline > 0) {
                    // The difference to the server clock is divided by 1000 and then read as
                    // seconds, and only the largest non-zero unit is shown. Example: 90061 gives 1
                    // day; 3700 gives 0 days, then 3700 % 86400 / 3600 = 1 hour; 125 gives 2
                    // minutes; 59 gives 59 seconds.
                    long deltaTime = (deadline - BaseRequest.getServerElapsed()) / 1000;
                    if (deltaTime > 0) {
                        String date = null;
                        long v = deltaTime / (60 * 60 * 24);
                        if (v > 0) {
                            date = getHostActivity().getString(R.string.detail_deadline, getHostActivity().getString(R.string.date_day, v));
                        } else {
                            v = deltaTime % (60 * 60 * 24) / (60 * 60);
                            if (v > 0) {
                                date = getHostActivity().getString(R.string.detail_deadline, getHostActivity().getString(R.string.date_hour, v));
                            } else {
                                v = deltaTime % (60 * 60) / 60;
                                if (v > 0) {
                                    date = getHostActivity().getString(R.string.detail_deadline, getHostActivity().getString(R.string.date_minute, v));
                                } else {
                                    v = deltaTime;
                                    if (v > 0) {
                                        date = getHostActivity().getString(R.string.detail_deadline, getHostActivity().getString(R.string.date_second, v));
                                    }
                                }
                            }
                        }

                        if (date != null) {
                            editorTitleRight.setText(date);
                            editorTitleRight.setVisibility(View.VISIBLE);
                        } else {
                            editorTitleRight.setVisibility(View.GONE);
                        }
                    } else {
                        editorTitleRight.setVisibility(View.GONE);
                    }
                }
            }
            editorTitle.setText(title);
            editorLayout.setVisibility(View.VISIBLE);
        } else {
            editorLayout.setVisibility(View.GONE);
        }

        // These three helpers only ever make their containers visible; none of them hides a
        // container here.
        updateActivitiesSection();

        updateOpenTestSection();

        updateNewServerSection();

        // A missing version or language becomes an empty string inside its formatted label, while
        // a missing system requirement is replaced by a default string resource.
        String version = StringUtils2.isEmpty(getAppInfo().getVersionName()) ? "" : getAppInfo().getVersionName();
        versionText.setText(getHostActivity().formatString(R.string.version_title, new Object[]{version}));

        String updateTime = getAppInfo().getUpdateTime();
        updateText.setText(getHostActivity().formatString(R.string.app_update, new Object[]{updateTime}));

        String osVersion = getAppInfo().getSystemRequirement();
        osVersion = StringUtils2.isEmpty(osVersion) ? getHostActivity().getStringRes(R.string.system_title) : osVersion;
        systemText.setText(osVersion);

        String language = getAppInfo().getLanguage();
        language = StringUtils2.isEmpty(language) ? "" : language;
        languageText.setText(getHostActivity().formatString(R.string.language_title, new Object[]{language}));

        /**
         * 应用简介
         */
        descriptionText.setText(getAppInfo().getDescription());
        // Five matches the collapsed limit from init: longer descriptions get the expand button.
        descriptionText.post(new Runnable() {
            @Override
            public void run() {
                if (descriptionText.getLineCount() <= 5) {
                    descriptionExpandButton.setVisibility(View.GONE);
                } else {
                    descriptionExpandButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // The host re-evaluates its contact and follow controls, and the activity learns whether a
        // top video exists, each time the fields are refilled.
        getHost().updateContactVisibility();
        getHost().updateFollowVisibility();
        getHost().getActivity().setHasTopVideo(getHost().getHasTopVideo());

        // 屏幕截图
        updateScreenshots();

        // 礼包标签设置
        updateGiftSection();

        /**
         * 本次更新内容
         */
        String updateDesc = null;
        // In single mode the notes are always shown, falling back to the "none" string; otherwise
        // they appear only when the installed copy is older than this version and use the
        // new-version text. When hidden, updateDesc stays null and the text view is cleared.
        if (isSingleDetail) {
            historyLayout.setVisibility(View.VISIBLE);
            updateDesc = StringUtils2.isEmpty(getAppInfo().getUpdateDescription()) ? getHostActivity().getString(
                    R.string.update_description_none) : getAppInfo().getUpdateDescription();
        } else {
            if (AppManager.getInstance(getHostActivity()).isOlderThan(getAppInfo().getPackageName(), getAppInfo().getVersionCode())) {
                historyLayout.setVisibility(View.VISIBLE);
                updateDesc = StringUtils2.isEmpty(getAppInfo().getNewVersionDescription()) ? getHostActivity().getString(
                        R.string.update_description_none) : getAppInfo().getNewVersionDescription();
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        }
        historyText.setText(updateDesc);
        // Three matches the collapsed limit from init; onDestroyTab repeats this same check.
        historyText.post(new Runnable() {
            @Override
            public void run() {
                if (historyText.getLineCount() <= 3) {
                    historyExpandButton.setVisibility(View.GONE);
                } else {
                    historyExpandButton.setVisibility(View.VISIBLE);
                }
            }
        });


        updateAreaList();

        // 应用图标
        ImageLoader3.getInstance(getHostActivity()).displayImage(getAppInfo().getPackageName(), this);
        // Each request uses this page as the image target, so getErrorDrawable, getDefaultDrawable
        // and needsLoad are consulted per key, while setDrawable ignores the result.
        ImageLoader3.getInstance(getHostActivity()).displayImage(getAppInfo().getIconUrl(), this);
        if (!TextUtils.isEmpty(getAppInfo().getExtraIconUrl())) {
            ImageLoader3.getInstance(getHostActivity()).displayImage(getAppInfo().getExtraIconUrl(), this);
        }
    }

    /**
     * Shows the area section only for a non-null, non-empty list with a content layout present;
     * otherwise it hides the section and stops without touching the rows.
     */
    private void updateAreaList() {
        if (scanSection == null)
            return;

        List<AreaItemInfo> infos = getAppInfo().getAreaItems();

        if (infos != null && infos.size() != 0 && scanContentLayout != null) {
            scanSection.setVisibility(View.VISIBLE);
        } else {
            scanSection.setVisibility(View.GONE);
            return;
        }

        if (scanMoreButton != null) {
            // The more button opens the full area list with type 5 and the AppInfo, and is hidden
            // when the app reports no further areas.
            if (getAppInfo().hasMoreAreas()) {
                scanMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = NewAreaListActivity.createIntent(getHostActivity(), getAppInfo(), 5);
                        intent.putExtra("EXTRA_DATA", getAppInfo());
                        intent.putExtra("EXTRA_MORE_TYPE", 5);
                        getHostActivity().startActivity(intent);
                    }
                });
                scanMoreButton.setVisibility(View.VISIBLE);
            } else {
                scanMoreButton.setVisibility(View.GONE);
            }
        }

        if (scanContentLayout != null) {
            // Rows are rebuilt from scratch with a one-pixel divider between neighbours but not
            // after the last, so three areas give five children.
            scanContentLayout.removeAllViews();
            for (int i = 0; i < infos.size(); i++) {
                final AreaItemInfo area = infos.get(i);
                AreaItemView areaItem = new AreaItemView(getHostActivity(), area);
                // Each listener captures its own AreaItemInfo and opens the web-page screen with
                // that title and URL, type 5 and the whole AppInfo.
                areaItem.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHostActivity(), AreaListWebPageActivity.class);
                        intent.putExtra("EXTRA_TITLE", area.getTitle());
                        intent.putExtra("EXTRA_URL", area.getUrl());
                        intent.putExtra("EXTRA_TYPE", 5);
                        intent.putExtra("EXTRA_DATA", getAppInfo());
                        getHostActivity().startActivity(intent);
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                scanContentLayout.addView(areaItem.getRootView(), layoutParams);
                if (i != infos.size() - 1) {
                    View div = new View(getHostActivity());
                    div.setBackgroundDrawable(getHostActivity().loadDrawable(R.drawable.divider));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    scanContentLayout.addView(div, params);
                }
                // Refreshed after the row is added to the layout.
                areaItem.refresh();
            }
        }
    }

    private void updateGiftSection() {
        if (giftSection == null) {
            return;
        }
        // The container is made visible only when bindGifts returns true; nothing here hides it
        // again.
        if (giftSection.bindGifts(getAppInfo().getGifts())) {
            giftLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateActivitiesSection() {
        if (activitiesSection == null) {
            return;
        }
        // Same rule as the gift section: shown on a true result from bindActivities, never hidden
        // here.
        if (activitiesSection.bindActivities(getAppInfo().getActivities())) {
            activitiesLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateOpenTestSection() {
        if (openTestSection == null) {
            return;
        }
        // Both conditions are needed: the section must bind and the open-test text must be
        // non-empty.
        if (openTestSection.bindAppInfo(getAppInfo()) &&
                !StringUtils2.isEmpty(getAppInfo().getOpenTestText())) {
            openTestLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateNewServerSection() {
        if (newServerSection == null) {
            return;
        }
        // Both conditions are needed: the section must bind the server info and the new-server
        // text must be non-empty.
        if (newServerSection.bindServer(getAppInfo()) &&
                !StringUtils2.isEmpty(getAppInfo().getNewServerText())) {
            newServerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateTags() {
        // Moves the hot tag to the front of the list from getTags, then rebuilds one clickable tag
        // view per entry. Example: tags [A, H, B] with hot tag H become [H, A, B]; a hot tag not
        // yet in the list is simply inserted first.
        List<TagInfo> channels = getAppInfo().getTags();

        TagInfo hotChannel = getAppInfo().getHotTag();
        if (hotChannel != null) {
            if (channels.indexOf(hotChannel) >= 0) {
                channels.remove(channels.indexOf(hotChannel));
            }
            channels.add(0, hotChannel);
        }
        int size = channels.size();
        // The tag row is shown when tags exist but is not hidden when the list is empty.
        if (size > 0) {
            tagLayout.setVisibility(View.VISIBLE);
        }
        tagFlowLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            final TagInfo info = channels.get(i);
            final WrappedTextView tagView = new WrappedTextView(getHostActivity());
            tagView.setBackgroundDrawable(getHostActivity().getDrawableCompat(R.drawable.feautred_btn_new));
            tagView.setTextColorState(getHostActivity().getColorStateListCompat(R.color.featured_btn_txt_new));
            tagView.setText(info.getName());
            // The size is converted to pixels here because WrappedTextView passes it straight to
            // its Paint.
            tagView.setTextSizeValue(getHostActivity().dipToPx(14f));
            int padding = getHostActivity().dipToPx(8f);
            tagView.setPadding(padding, getHostActivity().dipToPx(4f), padding, getHostActivity().dipToPx(2f));
            // The TagInfo is stored as the view tag and read back in the click handler.
            tagView.setTag(info);
            tagView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tag whose id equals the hot tag's id opens the category screen either as a
                    // hot listing of the app's category (type 0) or as the category given by the
                    // tag id, with soft type 2 for category 2 and 1 otherwise; any other tag opens
                    // the screen filtered by its own tag id.
                    if (tagView.getTag() instanceof TagInfo) {
                        TagInfo tag = (TagInfo) tagView.getTag();
                        // Records a fixed operation-path id before the category screen is opened.
                        OpPathLabels.appendId(17891338L);
                        Intent intent = new Intent(getHostActivity(),
                                CategoryDetailActivity.class);
                        if (getAppInfo().getHotTag() != null && tag.getId() == getAppInfo().getHotTag().getId()) {
                            if (tag.getType() == 0) {
                                intent.putExtra("EXTRA_CATE_ID", getAppInfo().getCategoryId());
                                intent.putExtra("EXTRA_CATE_NAME", getHostActivity().getString(R.string.ebook));
                                intent.putExtra("EXTRA_TAG_NAME", tag.getName());
                                intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", 0);
                                intent.putExtra("EXTRA_IS_HOT", true);
                            } else {
                                // Integer.parseInt throws NumberFormatException when the tag id is
                                // not a decimal integer.
                                intent.putExtra("EXTRA_CATE_ID",
                                        Integer.parseInt(tag.getId()));
                                intent.putExtra("EXTRA_CATE_NAME", tag.getName());
                            }
                            if (getAppInfo().getCategoryId() == 2) {
                                intent.putExtra("EXTRA_SOFT_TYPE", 2);
                            } else {
                                intent.putExtra("EXTRA_SOFT_TYPE", 1);
                            }
                        } else {
                            intent.putExtra("EXTRA_TAG_ID",
                                    Integer.parseInt(tag.getId()));
                            intent.putExtra("EXTRA_TAG_NAME", tag.getName());
                        }
                        getHostActivity().startActivity(intent);
                    }
                }
            });
            tagFlowLayout.addView(tagView);
        }

    }


    /**
     * Paints text one character at a time with its own Paint, wrapping to a new line whenever the
     * next character would pass the display width minus padding; the paint colour follows a
     * ColorStateList for the view's pressed or selected state.
     */
    class WrappedTextView extends View {
        private String text;
        private Rect bounds = new Rect();
        private Paint paint = new Paint();
        private ColorStateList textColors;
        private int color;

        /**
         * The paint starts in the theme colour until the first drawable state change.
         */
        public WrappedTextView(Context context) {
            super(context);
            paint.setAntiAlias(true);
            color = getHostActivity().getResColor(R.color.detail_theme_color);
            paint.setColor(color);
        }

        public void setText(String text) {
            this.text = text;
            invalidate();
        }

        /**
         * The size is used as given, in pixels.
         */
        public void setTextSizeValue(float textSize) {
            paint.setTextSize(textSize);
        }

        /**
         * A null list is ignored, keeping the previous one.
         */
        public void setTextColorState(ColorStateList colorState) {
            if (colorState != null) {
                textColors = colorState;
            }
        }

        /**
         * Needs setTextColorState to have been given a list first; the colour for the current
         * drawable state is taken from it, with 0 when no entry matches, and the view is redrawn.
         */
        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            int color = textColors.getColorForState(getDrawableState(), 0);
            if (color != this.color) {
                this.color = color;
            }
            paint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            String content = text.replaceAll("\n", "\r\n");
            if (content != null) {
                char[] textCharArray = content.toCharArray();
                int lineCount = 0;

                float xstart = 0;

                float leftPaddings = bounds.left + getPaddingLeft();
                float topPaddings = bounds.top + getPaddingTop();
                float rightPaddings = getPaddingRight();

                // xstart is still 0 here, so the wrap width is the display width minus left and
                // right padding. Example: a 1080 px display with 24 px padding each side wraps at
                // 1032 px.
                float width = getHostActivity().getWindowManager().getDefaultDisplay().getWidth()
                        - getPaddingLeft() - rightPaddings - xstart - 0;

                Paint.FontMetrics metrics = paint.getFontMetrics();
                float lineheight = metrics.bottom - metrics.top;
                // Each character is measured alone; a newline resets the column and advances the
                // line without drawing anything.
                for (int i = 0; i < textCharArray.length; i++) {
                    float charWidth = paint.measureText(textCharArray, i, 1);

                    if (textCharArray[i] == '\n') {
                        xstart = 0;
                        lineCount++;
                        continue;
                    }

                    // 当前行放不下时换行
                    if (width - xstart < charWidth) {
                        xstart = 0;
                        lineCount++;
                    }
                    // Example: with 1032 px available and 1000 px already used on the line, a 40
                    // px character does not fit (32 < 40), so it starts the next line at x = 0.
                    float x = leftPaddings + xstart;
                    // The baseline is the top padding plus half a line height plus one line height
                    // per earlier line, drawn 4 dp lower still.
                    float y = topPaddings + lineheight / 2 + lineheight * lineCount;
                    canvas.drawText(textCharArray, i, 1, x, y + getHostActivity().dipToPx(4f), paint);
                    xstart += charWidth;
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A spec of 0 is UNSPECIFIED with size 0, so such specs are replaced by EXACTLY specs
            // built from the layout params.
            if (widthMeasureSpec == 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, View.MeasureSpec.EXACTLY);
            }

            if (heightMeasureSpec == 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().width, View.MeasureSpec.EXACTLY);
            }

            Paint.FontMetrics fm = paint.getFontMetrics();
            int desireHeight = (int) Math.ceil(fm.bottom - fm.top);

            int measureWidth;
            int measureHeight;

            int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
            int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

            // An EXACTLY width takes both spec sizes as given; otherwise the desired size is one
            // line of text plus padding, clamped under AT_MOST and used unchanged when
            // unspecified.
            if (specWidthMode == MeasureSpec.EXACTLY) {
                measureWidth = specWidthSize;
                measureHeight = specHeightSize;
            } else {
                // Example: text 56 px wide with 24 px side padding gives 104 px; with a 40 px line
                // and 12 px top plus 6 px bottom padding the height is 58 px, and an AT_MOST width
                // of 200 px keeps 104.
                int desireWidth = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
                desireHeight += getPaddingBottom() + getPaddingTop();

                if (specWidthMode == MeasureSpec.AT_MOST) {
                    measureWidth = Math.min(desireWidth, specWidthSize);
                    measureHeight = Math.min(specHeightSize, desireHeight);
                } else {
                    measureWidth = desireWidth;
                    measureHeight = desireHeight;
                }
            }

            setMeasuredDimension(measureWidth, measureHeight);
        }
    }

    /**
     * Rebuilds the thumbnail strip: each thumbnail becomes a view sized for three per screen
     * width, videos play on tap, and still images open a full-screen viewer that only sees the
     * images without video. Views in screenshotItems are reused by position and new ones are
     * appended.
     */
    private void updateScreenshots() {
        if (screenshotsContainer == null)
            return;
        // The strip is emptied first, so an app without thumbnails ends with an empty strip.
        screenshotsContainer.removeAllViews();

        // 截图预览
        AppInfo ai = getAppInfo();
        if (ai == null) {
            return;
        }
        List<String> thumbs = ai.getThumbnails();

        if (thumbs == null || thumbs.size() <= 0) {
            return;
        }

        List<String> thumbs3G = thumbs;
        List<String> thumbsWifi = ai.getWifiThumbnails();
        // Without wifi thumbnails the 3G list serves for both.
        if (thumbsWifi == null || thumbsWifi.size() <= 0) {
            thumbsWifi = thumbs3G;
        }

        final int thumbCount = thumbs.size();
        int videoCount = 0;
        List<VideoInfo> videos = ai.getVideos();
        // A null video list is replaced by one empty VideoInfo per thumbnail so positions line up,
        // and videoCount stays 0.
        if (videos == null) {
            videos = new ArrayList<VideoInfo>();
            for (String thumb : thumbs) {
                videos.add(new VideoInfo());
            }
        } else {
            // Only videos at positions that have a thumb are counted, which keeps videoCount no
            // larger than thumbCount and imageCount no lower than zero.
            for (int i = 0; i < videos.size() && i < thumbCount; i++) {
                if (!StringUtils2.isEmpty(videos.get(i).getVideoUrl())) {
                    videoCount++;
                }
            }
        }

        if (screenshotItems == null) {
            screenshotItems = new ArrayList<VideoThumbView>();
        }

        final int verticalSpacing = getHostActivity().getDimensionPixelOffset(R.dimen.detail_screen_thumb_vertical_padding);
        final int horizontalSpacing = getHostActivity().getDimensionPixelOffset(
                R.dimen.detail_screen_thumb_horizontal_padding);

        final int photoCount = 3;
        // Example: a 1080 px screen, 12 px outer padding and a 6 px gap give (1080 - 24 - 12) / 3
        // = 348 px wide and 348 * 1.67 = 581 px high.
        final int itemWidth = (getHostActivity().getScreenWidth()
                - 2 * getHostActivity().getDimensionPixelSize(R.dimen.detail_detail_screen_thumb_padding) - verticalSpacing
                * (photoCount - 1))
                / photoCount;
        final int itemHeight = (int) (itemWidth * 1.67f);

        int existCount = screenshotItems.size();

        // The viewer arrays hold only thumbnails without a video. Example: five thumbnails with a
        // video URL at position 0 give videoCount 1 and arrays of four.
        int imageCount = thumbs.size() - videoCount;
        List<String> pics = ai.getScreenshots();
        List<String> picsWifi = ai.getWifiScreenshots();
        final String[] thumbsCopy = new String[imageCount];
        final String[] thumbsWifiCopy = new String[imageCount];
        final String[] picsCopy = new String[imageCount];
        final String[] picsWifiCopy = new String[imageCount];
        int thumbsSize = thumbs.size();
        int picCount = 0;
        int videosSize = videos.size();

        for (int i = 0; i < thumbsSize; i++) {
            // Get Thumbnails
            final String thumb3G = thumbs.get(i);

            // 只把没有视频的截图放进大图浏览列表
            if ((videosSize <= i || StringUtils2.isEmpty(videos.get(i).getVideoUrl()))
                    && picCount < thumbsCopy.length) {
                thumbsCopy[picCount] = thumbs.get(i);
                thumbsWifiCopy[picCount] = thumbsWifi.size() > i ? thumbsWifi.get(i) : thumbs.get(i);
                // If either full-size list is missing or has no entry at this position, the
                // thumbnail itself is used as both the 3G and the wifi picture.
                if (pics != null && picsWifi != null && pics.size() > i
                        && picsWifi.size() > i) {
                    picsCopy[picCount] = pics.get(i);
                    picsWifiCopy[picCount] = picsWifi.get(i);
                } else {
                    picsCopy[picCount] = thumbs.get(i);
                    picsWifiCopy[picCount] = picsCopy[picCount];
                }
                picCount++;
            }
            String thumbWifi = null;
            // Positions past the end of the wifi list get a null wifi thumbnail.
            if (thumbsWifi.size() > i) {
                thumbWifi = thumbsWifi.get(i);
            }

            // Get Video Info
            VideoInfo videoInfo = null;
            if (videos.size() > i) {
                videoInfo = videos.get(i);
            }

            VideoThumbView item;
            // Views below existCount are updated in place through setThumbnail and setData; only
            // newly created views receive a click listener here.
            if (i < existCount) {
                item = screenshotItems.get(i);
                item.setThumbnail(thumb3G);
                item.setData(thumbWifi, videoInfo);
            } else {
                // The listener captures this call's wifi thumbnail and the four copied arrays.
                final String clickThumb = thumbWifi;
                item = new VideoThumbView(getHostActivity(), thumb3G, thumbWifi, videoInfo,
                        new VideoThumbView.OnThumbClickListener() {

                            @Override
                            public void onThumbClick(VideoThumbView view) {
                                if (getHostActivity() != null) {
                                    // A video thumbnail is reported and opens the video screen
                                    // with a BannerVideoInfo built from its VideoInfo plus this
                                    // app's package name and id.
                                    if (view.hasVideoUrl()) {
                                        getHostActivity().reportVideoClick();
                                        Intent intent = new Intent(
                                                getHostActivity(),
                                                VideoActivity.class);
                                        VideoInfo info = view
                                                .getInfo();
                                        BannerVideoInfo banner = new BannerVideoInfo();
                                        banner.setVideoId(
                                                info.getVideoId());
                                        banner.setVideoUrl(
                                                info.getVideoUrl());
                                        banner.setCoverUrl(
                                                info.getCoverUrl());
                                        banner.setVideoTitle(
                                                info.getVideoTitle());
                                        banner.setPackageName(
                                                getAppInfo().getPackageName());
                                        banner.setAppId(
                                                getAppInfo().getAppId());
                                        intent.putExtra("EXTRA_VIDEO_INFO", banner);
                                        getHostActivity().startActivity(intent);
                                    } else if (!ImageUtils.isGifUrl(clickThumb)) {
                                        final int[] location = new int[2];
                                        view.getRootView().getLocationOnScreen(
                                                location);
                                        Intent intent = new Intent(
                                                getHostActivity(),
                                                ScreenshotsActivity.class);
                                        intent.putExtra("EXTRA_POS",
                                                view.getIndex());
                                        intent.putExtra("EXTRA_THUMBS", thumbsCopy);
                                        intent.putExtra("EXTRA_THUMBS_WIFI",
                                                thumbsWifiCopy);
                                        intent.putExtra("EXTRA_3G_PIC",
                                                picsCopy);
                                        intent.putExtra("EXTRA_WIFI_PIC",
                                                picsWifiCopy);
                                        intent.putExtra("EXTRA_LOCATION_X",
                                                location[0]);
                                        intent.putExtra("EXTRA_LOCATION_Y",
                                                location[1]);
                                        intent.putExtra("EXTRA_SIZE_WIDTH", view
                                                .getRootView().getMeasuredWidth());
                                        intent.putExtra("EXTRA_SIZE_HEIGHT", view
                                                .getRootView().getMeasuredHeight());
                                        getHostActivity().startActivity(intent);
                                        getHostActivity()
                                                .overridePendingTransition(0, 0);
                                    }
                                }
                            }
                        });
                screenshotItems.add(item);
            }

            item.setPosition(i);
            // Video views get the index of the last image before them, or -1 when none precedes
            // them.
            item.setIndex(picCount - 1);
            item.refresh();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth, itemHeight);
            // verticalSpacing is the gap to the next item, so the last item has no right margin;
            // horizontalSpacing goes above and below every item.
            if (i == thumbsSize - 1) {
                params.setMargins(0, horizontalSpacing, 0, horizontalSpacing);
            } else {
                params.setMargins(0, horizontalSpacing, verticalSpacing,
                        horizontalSpacing);
            }
            screenshotsContainer.addView(item.getRootView(), params);
        }

        // With image loading turned off the whole strip is hidden even though its views were
        // built.
        if (!DeviceUtils2.getInstance(getHostActivity()).isImageLoadEnabled()) {
            screenshotsScroll.setVisibility(View.GONE);
        } else {
            screenshotsScroll.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Recycles every thumbnail view and empties the list, so the next updateScreenshots creates
     * fresh views; markDestroyed calls it.
     */
    public void recycleScreenshots() {
        if (screenshotItems != null && screenshotItems.size() > 0) {
            int len = screenshotItems.size();
            for (int i = 0; i < len; i++) {
                screenshotItems.get(i).recycle();
            }
            screenshotItems.clear();
        }
    }

    /**
     * Adds a load view that replaces its parent content, sends the "maybe like" request for this
     * package and, once content is requested, builds the horizontal recycler over the fetched
     * list.
     */
    private void updateOtherDownloads() {
        introChildView.findViewById(R.id.txt_user_download_change).setOnClickListener(this);
        userDownloadLayout = (RelativeLayout) introChildView.findViewById(R.id.relative_user_download_ayout);
        StatefulContentView loadView = new StatefulContentView(
                getHostActivity()) {

            @Override
            protected boolean shouldReplaceParent() {
                return true;
            }

            @Override
            public boolean bindContent(View parent) {
                // Fresh synchronized lists are created for every load, and the request writes its
                // results straight into otherDownloadInfos; RefreshCallback then updates the
                // adapter on the UI thread.
                shownDownloadInfos = Collections
                        .synchronizedList(new ArrayList<AppInfo>());
                otherDownloadInfos = Collections
                        .synchronizedList(new ArrayList<AppInfo>());

                MaybeLikeRequest request = new MaybeLikeRequest(
                        getHostActivity(),
                        getAppInfo().getPackageName());
                request.setInput(new Object[]{getAppInfo().getPackageName()});
                request.setOutput(otherDownloadInfos);
                request.setListener(new RefreshCallback());
                request.setPath(path);
                request.send();
                return true;
            }

            @Override
            public View createContentView() {
                // A page already destroyed produces no content view.
                if (AppIntroductionPage.this.isDestroyed) {
                    return null;
                }
                if (otherDownloadInfos != null
                        && otherDownloadInfos.size() > 0) {
                    // At most nine apps are copied into the shown list under the list's own lock.
                    // Example: twelve results copy the first nine and keep the count at 9; four
                    // results copy all four and set the count to 4.
                    shownDownloadCount = 9;
                    if (shownDownloadInfos != null) {
                        synchronized (otherDownloadInfos) {
                            if (otherDownloadInfos.size() >= 9) {
                                shownDownloadInfos
                                        .addAll(otherDownloadInfos
                                                .subList(0, 9));
                            } else {
                                shownDownloadInfos
                                        .addAll(otherDownloadInfos);
                                shownDownloadCount = otherDownloadInfos
                                        .size();
                            }
                        }
                    }
                }
                userDownloadRecycler = (MarketRecyclerView) userDownloadLayout
                        .findViewById(R.id.recycle_user_download_ayout);
                getHost().addPageView(userDownloadRecycler);
                userDownloadRecycler.setOrientation(GridLayoutManager.HORIZONTAL);
                // The previous decoration is removed before a new one is added, so repeated loads
                // do not stack spacing.
                if (downloadItemDecoration != null) {
                    userDownloadRecycler.removeItemDecoration(downloadItemDecoration);
                }
                downloadItemDecoration = new SpaceItemDecoration(getHostActivity());
                userDownloadRecycler.addItemDecoration(downloadItemDecoration);
                userDownloadRecycler.setItemAnimator(new DefaultItemAnimator());
                userDownloadRecycler.setOnScrollListener(new BottomScrollListener(getHostActivity()) {

                    @Override
                    public void onScrollEnd() {
                        userDownloadRecycler.setBottomState(true);
                    }
                });
                // The map is created once and cleared on later loads, then handed to the adapter
                // together with the full result list.
                if (downloadItemViews == null) {
                    downloadItemViews = Collections.synchronizedMap(
                            new HashMap<Long, DownloadItemView>());
                } else {
                    downloadItemViews.clear();
                }
                MaybeLikeAdapter adapter = new MaybeLikeAdapter(getHostActivity(), otherDownloadInfos, downloadItemViews);
                Logger.e("mDownOtherInfos.size:" + otherDownloadInfos.size());
                userDownloadRecycler.setAdapter(adapter);

                float textSize = getHostActivity().dipToPx(14f);

                userDownloadRecycler.setPadding(0, 0, 0, 0);

                // Visibility is decided here from the current list size, before the network result
                // may have arrived.
                updateOtherDownloadVisibility();
                return userDownloadRecycler;
            }

            @Override
            protected RelativeLayout.LayoutParams getLoadViewSpecialLayoutParams() {
                // While loading, the placeholder takes the fixed height of the other-downloads
                // area.
                return new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        getHostActivity()
                                .getDimensionPixelSize(R.dimen.detail_user_other_download_height));
            }

        };
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        // Centred in the user-download layout, with its background removed, before loading starts.
        userDownloadLayout.addView(loadView, loadingParams);
        loadView.setBackgroundDrawable(null);
        loadView.startLoad();
    }

    /**
     * Shows the other-downloads block only when the recycler exists and results were fetched,
     * keeping hasOtherDownloads in step; while the permission panel is expanded it also scrolls
     * back to the permission section after 300 ms, once the layout has settled.
     */
    private void updateOtherDownloadVisibility() {
        if (otherDownloadInfos == null || getHostActivity() == null) {
            return;
        }
        if (userDownloadRecycler != null && otherDownloadInfos.size() > 0) {
            downloadLayout.setVisibility(View.VISIBLE);
            hasOtherDownloads = true;
        } else {
            downloadLayout.setVisibility(View.GONE);
            hasOtherDownloads = false;
        }
        if (isExpandedScreenshots) {
            getHostActivity().runOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, permissionLayout.getTop());
                }
            }, 300L);
        }
    }

    /**
     * Refreshes only the row for this task id and passes no explicit state.
     */
    private void refreshDownloadItem(final long id) {

        refreshDownloadItemState(id, null, true, false);

        Logger.e("otherDowloadItem refreshed=" + id);
    }

    /**
     * 刷新其他用户下载列表中与任务对应的条目，refreshAll 时刷新全部条目
     */
    private void refreshDownloadItemState(final long id, final Integer taskState, final boolean single, final boolean refreshAll) {
        // Both guards are repeated inside the runnable because the recycler and the map can change
        // before the UI thread runs it. With refreshAll every row is updated; otherwise, with
        // single set, only the first row whose key equals id is updated and the loop stops.
        // onStatus passes (0, null, true, true), which refreshes all rows.
        MarketBaseActivity host = getHostActivity();
        if (host != null) {
            if (userDownloadRecycler == null) {
                return;
            }
            if (downloadItemViews == null) {
                return;
            }
            host.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (userDownloadRecycler != null) {
                        if (downloadItemViews == null) {
                            return;
                        }
                        Iterator keys = downloadItemViews.keySet().iterator();
                        while (keys.hasNext()) {
                            long taskId = (long) keys.next();
                            DownloadItemView itemView = downloadItemViews.get(taskId);
                            boolean idMatch = false;
                            if (refreshAll) {
                                idMatch = true;
                            } else if (single) {
                                idMatch = (taskId == id);
                            }
                            if (idMatch) {
                                if (userDownloadRecycler == null) {
                                    return;
                                }
                                itemView.updateState(taskState);
                                if (!refreshAll) {
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Updates the first row whose AppInfo has this package name, with no explicit state, and then
     * stops; used after an install so the row reflects the new package.
     */
    private void refreshDownloadItemByPackage(final String pkg) {
        MarketBaseActivity host = getHostActivity();
        if (host != null) {
            if (userDownloadRecycler == null) {
                return;
            }
            if (downloadItemViews == null) {
                return;
            }
            host.runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (userDownloadRecycler != null) {
                        if (downloadItemViews == null) {
                            return;
                        }
                        Iterator keys = downloadItemViews.keySet().iterator();
                        while (keys.hasNext()) {
                            long taskId = (long) keys.next();
                            DownloadItemView itemView = downloadItemViews.get(taskId);
                            AppInfo info = itemView.getData();
                            if (info.getPackageName().equals(pkg)) {
                                if (userDownloadRecycler == null) {
                                    return;
                                }
                                itemView.updateState((Integer) null);
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty author shows as "Unknown" in the formatted HTML label. With at most one app by this
     * author the button loses its drawables and is disabled; otherwise a tap, while the page is
     * visible, records an operation-path id and opens the same-author list with data type 2.
     */
    private void updateSameAuthor() {
        String text = StringUtils2.isEmpty(getAppInfo().getAuthor()) ? getHostActivity().getString(R.string.same_author_format, "Unknown") : getHostActivity().getString(R.string.same_author_format, getAppInfo().getAuthor());
        sameAuthorButton.setText(Html.fromHtml(text));
        if (getAppInfo().getAuthorAppCount() <= 1) {
            sameAuthorButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sameAuthorButton.setEnabled(false);
        } else {
            sameAuthorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isVisibleToUser) {
                        OpPathLabels.appendId(17891330L);
                        Intent intent = new Intent(getHostActivity(), SameAuthorActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        intent.putExtra("EXTRA_DATA", getAppInfo());
                        getHostActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The three header rows map to section numbers 3, 1 and 2 of toggleExpandSection; the two
        // buttons open the history and permission screens.
        switch (v.getId()) {
            case R.id.relative_anxiaozhi:
                toggleExpandSection(3);
                break;
            case R.id.relative_history:
                toggleExpandSection(1);
                break;
            case R.id.relative_detail:
                toggleExpandSection(2);
                break;
            case R.id.btn_history: {
                Intent intent = new Intent(getHostActivity(), DetailHistoryActivity.class);
                intent.putExtra("EXTRA_DATA", getAppInfo());
                getHostActivity().startActivity(intent);
                break;
            }
            case R.id.btn_permission: {
                Intent intent = new Intent(getHostActivity(), DetailPermissionActivity.class);
                // The cast needs getPermissions to return an ArrayList at run time, otherwise it
                // throws ClassCastException.
                intent.putParcelableArrayListExtra("EXTRA_PERMISSION_LIST", (ArrayList) getAppInfo().getPermissions());
                intent.putExtra("APP_EXTRA_INFO", extraInfo);
                getHostActivity().startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 滚动到其他人下载
     */
    public void scrollToOtherDownloads() {
        // When the content is already scrolled to or past the block it scrolls straight to it;
        // otherwise the sticky navigation layout is first scrolled by its top view height and then
        // the content is scrolled.
        if (hasOtherDownloads) {
            if (scrollView.getScrollY() - downloadLayout.getTop() >= 0) {
                scrollView.scrollTo(0, downloadLayout.getTop());
            } else {
                StickyNavLayout layout = getHost().getStickyNavLayout();
                if (layout != null) {
                    layout.scrollBy(0, layout.getTopViewHeight());
                }
                scrollView.scrollTo(0, downloadLayout.getTop());
            }
        }
    }

    /**
     * Sections 1, 2 and 3 are update notes, description and editor comment. Expanding lifts the
     * line limit; collapsing restores 3, 5 or 2 lines and, when the view is scrolled below the
     * section top, scrolls back to it. Example: at scroll 1200 with the section top at 800, 1200 -
     * 800 >= 0 so the view returns to 800.
     */
    private void toggleExpandSection(int section) {
        switch (section) {
            case 1:// 更新
                boolean isExpandedDownload = (Boolean) historyExpandButton
                        .getTag();
                if (isExpandedDownload) {
                    if (scrollView.getScrollY() - historyLayout.getTop() >= 0) {
                        scrollView.scrollTo(0, historyLayout.getTop());
                    }
                    historyText.setMaxLines(3);
                    historyExpandButton.setRotate(false);
                    historyExpandButton.setTag(new Boolean(false));
                } else {
                    historyText.setMaxLines(Integer.MAX_VALUE);
                    historyExpandButton.setRotate(true);
                    historyExpandButton.setTag(new Boolean(true));
                }
                break;
            case 2:// 简介
                isExpandedDownload = (Boolean) descriptionExpandButton.getTag();
                if (isExpandedDownload) {
                    if (scrollView.getScrollY() - introductionLayout.getTop() >= 0) {
                        scrollView.scrollTo(0, introductionLayout.getTop());
                    }
                    descriptionText.setMaxLines(5);
                    descriptionExpandButton.setRotate(false);
                    descriptionExpandButton.setTag(new Boolean(false));
                } else {
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    descriptionExpandButton.setRotate(true);
                    descriptionExpandButton.setTag(new Boolean(true));
                }
                break;
            case 3:// 小编点评
                isExpandedDownload = (Boolean) editorExpandButton.getTag();
                if (isExpandedDownload) {
                    if (scrollView.getScrollY() - editorLayout.getTop() >= 0) {
                        scrollView.scrollTo(0, editorLayout.getTop());
                    }
                    editorText.setMaxLines(2);
                    editorExpandButton.setRotate(false);
                    editorExpandButton.setTag(new Boolean(false));
                } else {
                    editorText.setMaxLines(Integer.MAX_VALUE);
                    editorExpandButton.setRotate(true);
                    editorExpandButton.setTag(new Boolean(true));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expanding shows the permission list and, after a 100 ms delay that lets the layout update,
     * scrolls to the permission section; collapsing hides the list and turns the arrow back.
     */
    private void toggleDownloadPanel() {
        if (permissionController != null) {
            if (isExpandedScreenshots) {
                permissionController.getRootView().setVisibility(View.VISIBLE);
                downloadPanelExpandButton.setRotate(isExpandedScreenshots);
                getHostActivity().runOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e("mScrollView.h=" + scrollView.getHeight() + ",layoutPer.height=" + permissionLayout.getHeight() + ",layoutPer.top=" + permissionLayout.getTop());
                        scrollView.scrollTo(0, permissionLayout.getTop());
                    }
                }, 100L);
            } else {
                permissionController.getRootView().setVisibility(View.GONE);
                downloadPanelExpandButton.rotateArrow(isExpandedScreenshots, true);
            }
        }
    }

    @Override
    public void onPause() {
        isVisibleToUser = true;
        updateOtherDownloadVisibility();
        if (giftSection != null) {
            giftSection.registerListeners();
        }
    }

    @Override
    public void onStop() {
        // After this the same-author button ignores taps until the next onResume or onPause sets
        // the flag again.
        isVisibleToUser = false;
    }

    /**
     * Forwarded only when the app has gifts; the details give the list, empty for an app without.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (giftSection != null && getAppInfo().getGifts().size() > 0) {
            giftSection.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    @Override
    public void markDestroyed() {
        // Removes the five listeners added by the constructor, frees the thumbnail views and the
        // gift listeners, and only then calls the parent's markDestroyed.
        AppDownloadManager.getInstance(getHostActivity()).removeTaskListener(this);

        AppManager.getInstance(getHostActivity()).removePkgListener(this);
        AppManager.getInstance(getHostActivity()).removeStatusListener(this);
        AppManager.getInstance(getHostActivity()).removeCheckListener(this);
        AppDownloadManager.getInstance(getHostActivity()).removeStateListener(this);

        recycleScreenshots();
        if (giftSection != null) {
            giftSection.unregisterListeners();
        }

        super.markDestroyed();
    }

    @Override
    public void onInfoChanged(DownloadInfo info) {
        if (getHostActivity() != null) {
            refreshDownloadItem(info.getId());

            if (getAppInfo().getDownloadId() == info.getId() && getHost() != null) {
                getHost().refreshDownloadState(true);
            }
        }
    }

    @Override
    public void onIdsStateChanged(long[] ids, int newState, int flags) {
        AppIntroductionPage2 parent = getHost();
        if (parent == null || getHostActivity() == null) {
            return;
        }

        if (DeviceUtils2.getInstance(getHostActivity()).isAutoInstall()
                && newState == 5) {
            parent.refreshDownloadState(true);
            parent.updateSizeText();
        } else {

            if (ids != null) {
                for (long id : ids) {

                    refreshDownloadItemState(id, newState, true, false);

                    if (id == getAppInfo().getDownloadId()) {
                        parent.refreshDownloadState(true);
                    }
                }
            }
            parent.updateSizeText();

        }
    }

    @Override
    public void onProgress(long id, long amountProgressed, long progressMax) {
        AppIntroductionPage2 parent = getHost();
        if (parent == null) {
            return;
        }

        refreshDownloadItem(id);

        if (id == getAppInfo().getDownloadId()) {
            parent.refreshDownloadState(false);
        }
    }

    @Override
    public void onIdsChanged(long[] ids) {
        AppIntroductionPage2 parent = getHost();
        if (parent == null) {
            return;
        }
        // The row for every id is refreshed, and every id is checked against this app's
        // task.
        for (long id : ids) {
            refreshDownloadItem(id);
            if (id == getAppInfo().getDownloadId()) {
                parent.refreshDownloadState(true);
            }
        }
        parent.updateSizeText();
    }

    private PackageInfo lastPackageInfo;

    @Override
    public void onPackageAdded(PackageInfo pkg, boolean fromMarket) {
        AppIntroductionPage2 parent = getHost();
        AppDetailsActivity activity = getHostActivity();
        if (parent == null || activity == null) {
            return;
        }
        if (pkg == null
                || StringUtils2.isEmpty(pkg.packageName)) {
            return;
        }

        if (lastPackageInfo != null &&
                pkg.packageName.equals(lastPackageInfo.packageName) &&
                lastPackageInfo.versionCode == pkg.versionCode) {
            return;
        }

        if (!getAppInfo().getPackageName().equals(pkg.packageName)) {
            return;
        }

        parent.updateOpenable();
        refreshDownloadItemByPackage(pkg.packageName);

        if (getAppInfo().getPackageName().equals(pkg.packageName)) {
            parent.refreshDownloadState(true);
            // The host layout is updated only when the activity has a video and the installed
            // version matches the offered one.
            if (activity.isVideoAvailable()
                    && pkg.versionCode == getAppInfo().getVersionCode()) {
                parent.updateLayout();
            }
        }

        // The fields are refilled on the UI thread because this callback may arrive on another
        // thread.
        activity.runOnUi(new Runnable() {

            @Override
            public void run() {
                updateInfoViews();
            }
        });

        if (giftSection != null) {
            giftSection.resumePendingGifts();
        }
        // Recorded only after a package of this app was handled, so the duplicate check above only
        // ever skips this app's package.
        lastPackageInfo = pkg;
    }

    @Override
    public void onPackageRemoved(String pkgName, boolean fromMarket) {
        AppIntroductionPage2 parent = getHost();
        if (parent == null) {
            return;
        }
        if (StringUtils2.isEmpty(pkgName)) {
            return;
        }
        if (pkgName.equals(getAppInfo().getPackageName())) {
            parent.refreshDownloadState(true);
        }
        if (lastPackageInfo != null && pkgName.equals(lastPackageInfo.packageName)) {
            lastPackageInfo = null;
        }
    }

    @Override
    public Drawable getErrorDrawable(Object param) {
        if (TextUtils.isEmpty((String) param))
            return null;
        if (param.equals(appStateManager.getCustomerQqUrl())
                || param.equals(appStateManager.getCustomerPhoneUrl())) {
            String url = String.valueOf(param.hashCode());
            Drawable drawable = ImageLoader3.loadDrawable(getHostActivity(), url, false);
            if (drawable != null) {
                return drawable;
            } else {
                if (!param.equals(getAppInfo().getPackageName())) {
                    return ImageLoader3.fetchDrawable(getHostActivity(), url, (String) param, false);
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object param) {
        if (param.equals(appStateManager.getCustomerQqUrl())
                || param.equals(appStateManager.getCustomerPhoneUrl())) {
            return DrawableCache.getDrawable(param);
        } else {
            return null;
        }
    }

    @Override
    public boolean needsLoad(Object param) {
        return isImageLoadEnabled();
    }

    @Override
    public void setDrawable(Object param, Drawable drawable) {

    }

    public boolean isImageLoadEnabled() {
        DeviceUtils2 deviceUtils2 = DeviceUtils2.getInstance(getHostActivity());
        return deviceUtils2.isImageLoadEnabled();
    }

    @Override
    public void onStateChanged(boolean isLogin) {
        AppIntroductionPage2 parent = getHost();
        if (parent != null)
            parent.updateSizeText();
    }

    @Override
    public void onStatus(int flags, int newPermissions, String name, boolean forWrite) {
        AppIntroductionPage2 parent = getHost();
        if (parent != null) {
            parent.updateSizeText();
            parent.refreshDownloadState(true);
        }
        refreshDownloadItemState(0, null, true, true);
    }

    @Override
    public void onStatusCode(int code) {
    }

    @Override
    public void onDownloadComplete(long taskId) {
        getHost().refreshDownloadState(true);

        refreshDownloadItem(taskId);
    }

    @Override
    public void onDownloadUpdated(long taskId, boolean updatedSettingsOnly) {
        if (!updatedSettingsOnly) {
            getHost().refreshDownloadState(true);
        }

        refreshDownloadItem(taskId);
    }

    @Override
    public void onPauseCleared(long taskId) {
        getHost().refreshDownloadState(true);

        refreshDownloadItem(taskId);
    }

    /**
     * Handles the "maybe like" request result: only code 200 is acted on, by notifying the adapter
     * of the filled list and re-applying the block's visibility on the UI thread; every other code
     * and the start event are ignored.
     */
    class RefreshCallback implements BaseRequest.Listener {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int what, Object... params) {

            if (what == 200) {
                if (getHostActivity() == null) {
                    return;
                }
                getHostActivity().runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        if (userDownloadRecycler != null) {
                            ((MaybeLikeAdapter) userDownloadRecycler.getAdapter()).notifyDataSetChanged();
                        }
                        updateOtherDownloadVisibility();
                    }
                });
            }
        }

    }

    @Override
    public void onRefresh() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public int getTitleRes() {
        return android.R.raw.nodomain;
    }


    @Override
    public int getMenuRes() {
        return android.R.bool.config_sendPackageName;
    }

    @Override
    public void onDestroyTab() {
        if (historyText.isShown()) {
            historyText.post(new Runnable() {
                @Override
                public void run() {
                    if (historyText.getLineCount() <= 3) {
                        historyExpandButton.setVisibility(View.GONE);
                    } else {
                        historyExpandButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
