/*
 * Builds and runs an app detail screen inside an AppDetailsActivity. The screen has a sticky
 * header (icon, name, rating, size and a blurred backdrop), a tab bar and pager whose tabs live in
 * the pages array, a bottom bar of download buttons, and a comment input bar. onInfoSet sizes
 * pages from isSelfApp and noExtraTabs, the constructor fills it, and layoutTabBar builds the view
 * tree; pager callbacks then forward to pages by index. Task state from AppDownloadManager flows
 * through refreshDownloadState into updateDownloadState, which sets button visibility and
 * progress. Scroll offsets from StickyNavLayout set header alpha and the banner drag limit through
 * onScrolled, and sign-in round trips come back through handleActivityResult with request codes 5,
 * 8 and 16.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppDetailExtraInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppOsaeInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.FavoritesInfo;
import com.priravan.market.model.FollowsInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.FeedbackCommitActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ClipContentView;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One object fills several callback roles at once: scroll callbacks (onScrolled, onScrollEnd),
 * view clicks (onClick), image loader targets (getDefaultDrawable, getErrorDrawable, needsLoad,
 * setDrawable), download state changes (onStateChanged) and page callbacks such as applyTheme. It
 * is registered with the download manager's count listeners at the end of layoutTabBar and removed
 * in onDestroy, so onDestroy must run for the registration to be dropped.
 */
@SuppressLint("NewApi")
public class AppIntroductionPage2 extends BaseChannelView implements StickyNavLayout.OnScrollChangedListener,
        View.OnClickListener, ImageLoader3.ImageTarget,
        AppDownloadManager.DownloadStateListener, DetailPageCallback {
    /**
     * Title resources in the four-page order: 0 introduction, 1 comments, 2 community, 3 featured.
     * getPageTitle adds 1 or 2 to the index when a page set leaves out the comment or community
     * tab, so reordering this array changes the titles of every layout.
     */
    private static final int tabTitles[] =
            new int[]{R.string.tab_introduction, R.string.tab_comments, R.string.tab_community,
                    R.string.tab_featured};
    /**
     * Per instance, written by onInfoSet, which runs from the super constructor before field
     * initializers would, so neither field has one. The constructor, tab titles, no-content views
     * and bottom-bar logic all branch on these two flags.
     */
    private boolean isSelfApp;
    private boolean noExtraTabs;
    /**
     * activity and baseActivity are set together in onInfoSet and point to the same object; one is
     * typed for the detail-specific calls, the other for the generic base calls.
     */
    private AppDetailsActivity activity;
    private MarketBaseActivity baseActivity;
    private AppInfo appInfo;
    private AppDetailExtraInfo extraInfo;
    /**
     * One tab object per pager slot, sized to 2, 3 or 4 by onInfoSet and filled by the
     * constructor. Slot 0 always holds the AppIntroductionPage. Per-index methods such as
     * createPageView, loadPage(int, View), notifyPageRefresh and getPageUiNode index this array
     * directly, so an index at or beyond its length throws.
     */
    private AppDetailsTab[] pages;
    private StickyNavLayout stickyNavLayout;
    private TitleActionBar actionBar;
    /**
     * topLayout is either the activity's top bar container or a RelativeLayout built in
     * layoutTabBar around a fallback TitleActionBar; updateTopAlpha changes its background alpha
     * while scrolling. safeLayout hosts the OSAE section added in refreshInfo.
     */
    private RelativeLayout topLayout, safeLayout, noContentLayout;
    private IconView detailIcon;
    private IconView iconDecor;
    /**
     * Holds the blurred header bitmap set by setTopImage. The layout listeners resize it to screen
     * width by header height once hasTopImage is true, and updateTopAlpha hides it when the header
     * is fully collapsed and no top video is shown.
     */
    private ClipContentView blurBg;
    private GifImageView iconGif;
    /**
     * GIF view handed to the banner in layoutTabBar and registered as ignored with the activity.
     * isTouchOnBanner tests events against its screen bounds so that back-gesture handling skips
     * touches on it.
     */
    private GifImageView ignoredGif;
    private TextView appNameText, downloadNumText;
    private RichTxtView sizeText;
    private View topView, contactButton, addFavButton, installButton, openButton;
    private View delFavButton, validateButton, noUpdateButton, updateButton;
    private View downloadButton, shareButton, installingButton;
    private View installIcon, openIcon;
    private ImageView downloadIcon, updateIcon;
    private TextView downloadText, installText, openText, updateText, validatingText, commentRestText;
    private Button followButton;
    /**
     * Created lazily on the first toggle. popupShowing mirrors its shown state through the show
     * and dismiss overrides in toggleContactPopup.
     */
    private PopupWindow contactPopup;
    /**
     * Root child of this view: its content is stickyNavLayout, and its drag top limit is
     * recomputed on each layout of the header and on each scroll.
     */
    private PopBannerView bannerLayout;

    /**
     * Comment input bar inflated in layoutTabBar. Only showObtainDialogOptional shows or hides it,
     * and it is visible only for tab index 1 on apps that are not the host.
     */
    private View commentBottomView;
    private EditText commentInput;
    /**
     * Holds optionLayout (action buttons) and progressLayout (progress bar with start, pause and
     * cancel). updateDownloadState shows exactly one of the two in every branch it reaches.
     */
    private View bottomBar;
    private RelativeLayout progressLayout, optionLayout;
    private ImageButton startButton, pauseButton, cancelButton;

    /**
     * True after showFollowCancel, false after showFollowState. onClick reads it to choose between
     * sending a follow and asking to unfollow. addFollow and FollowCancelListener change only the
     * button text, not this flag.
     */
    private boolean following;
    private boolean popupShowing = false;
    /**
     * Blurred and scaled header bitmap. It is written on a worker thread in setTopImage and read
     * on the UI thread in the posted runnable and in setActionBarBackground.
     */
    Bitmap topBitmap = null;

    /**
     * Kept so the decoration can be applied whichever of the icon or decoration images arrives
     * first; see setDrawable.
     */
    private Drawable decorDrawable;
    private RatingBar ratingBar;
    /**
     * Set once the icon or package-name image reaches setDrawable. A decoration that arrives
     * before it is stored and applied later.
     */
    private boolean iconLoaded;
    /**
     * Tab index last seen by onTabSelected; starts at 0. Most bottom-bar labels and the visibility
     * rules in showObtainDialogOptional branch on it, so it must be updated before
     * updateDownloadState is replayed.
     */
    private int currentTab;
    private final int startPage = 1;
    private MarketProgressBar downloadProgress;
    /**
     * Last state applied by updateDownloadState, stored after state 6 has been remapped to 5 for
     * an app that is not installed. onTabSelected replays it so that labels follow the new tab
     * without a fresh query.
     */
    private Integer downloadState;
    /**
     * Last vertical offset reported by onScrolled. refreshTitle, setActionBarBackground and
     * getTitleViewAlpha reuse it, so a rebuilt title or background matches the current scroll.
     */
    private int scrollY;
    /**
     * Becomes true once setTopImage receives a non-null drawable. The header layout listeners
     * stretch blurBg only after that.
     */
    private boolean hasTopImage = false;
    /**
     * Set by getErrorDrawable when it fetches a drawable through ImageLoader3.fetchDrawable. Later
     * setDrawable calls pass it to setTopImage as fromMemory.
     */
    private boolean fromCache = false;
    /**
     * Starts true. updateOpenable rewrites it only for installed apps, from hasLauncher. When
     * false, the open button is disabled on tab 0 and on tab 2 of the four-page layout.
     */
    private boolean openable = true;
    private boolean unusedFlag = false;
    /**
     * Chooses between the two header colour schemes in applyTheme, refreshInfo and updateSizeText,
     * and decides whether blurBg is shown after the blur completes.
     */
    private boolean hasTopVideo;
    /**
     * Created at most once, by refreshInfo, when the app has OSAE entries. Later calls only update
     * its highlight.
     */
    private OsaeSafetySection osaeView = null;
    /**
     * Registered with the activity in onTabChanged. Any result it receives triggers
     * requestPageLayout on the pager.
     */
    private ResultReceiver resultReceiver;
    /**
     * Path captured once in the constructor. updateLayout appends a fixed id to it for the grab
     * request, so the grab path does not depend on what OpPathLabels holds when the button is
     * tapped.
     */
    private String initialPath;
    /**
     * Guards updateLayout so that only one grab request runs at a time. getAndSet(true) claims the
     * flag, and the worker clears it after handling the response.
     */
    private AtomicBoolean grabbing = new AtomicBoolean(false);
    /**
     * Set to true by setDarkThemeIcon (reached through useLightTheme) and to false by
     * useDarkTheme. Both act only when the value flips, so icons and the badge are rebuilt once
     * per change and not on every scroll event.
     */
    private AtomicBoolean darkTheme = new AtomicBoolean(false);
    /**
     * Receives every touch after normal dispatch in dispatchTouchEvent. It is told which views
     * return or ignore gestures and is given the activity's sliding return width.
     */
    private BackGestureDetector touchFilter;

    /**
     * Runs after the superclass constructor has called onInfoSet, which sized pages and set the
     * two layout flags. The branch conditions here mirror the ones in onInfoSet exactly; if they
     * drift apart, a slot is left null or an index runs past the array.
     */
    public AppIntroductionPage2(AppDetailsActivity activity, boolean landscape, AppInfo appInfo, boolean init,
            boolean hasTopVideo) {
        super(activity, false, false, appInfo, init);
        // With a null Handler, a ResultReceiver runs onReceiveResult on whichever thread sends the
        // result. Any result only asks the pager to lay its pages out again.
        this.resultReceiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                getViewPager().requestPageLayout();
            }
        };

        ((AppDetailsActivity) baseActivity).addListener(this);

        // The path is captured before any click appends ids to OpPathLabels, so later grab
        // requests carry the path that was current when the page opened.
        initialPath = OpPathLabels.getPath();
        // the tab set depends on whether this is the market itself and whether extra content exists
        if ((!init && !isSelfApp) || !noExtraTabs) {
            // Four-page layout (not init, not the host app, some extra list present): comments in
            // slot 1, community in slot 2, recommendations in slot 3.
            if (!init && !isSelfApp && !noExtraTabs) {
                CommentTab comment = new CommentTab(this, appInfo);
                pages[1] = comment;

                AppCommunityTab community = new AppCommunityTab(this, appInfo);
                pages[2] = community;

                AppRecommendTab recommendTab = new AppRecommendTab(this, appInfo);
                pages[3] = recommendTab;
            } else {
                // Three-page layouts: the host app with extra content gets community in slot 1,
                // and every other three-page case gets comments there. Recommendations always take
                // slot 2.
                if (isSelfApp && !noExtraTabs) {
                    AppCommunityTab community = new AppCommunityTab(this, appInfo);
                    pages[1] = community;
                } else {
                    CommentTab comment = new CommentTab(this, appInfo);
                    pages[1] = comment;
                }

                AppRecommendTab recommendTab = new AppRecommendTab(this, appInfo);
                pages[2] = recommendTab;
            }
        } else {
            // Two-page layout: only recommendations follow the introduction page.
            AppRecommendTab recommendTab = new AppRecommendTab(this, appInfo);
            pages[1] = recommendTab;
        }

        // The introduction page is created last but always goes in slot 0; getAppIntroductionView
        // and dispatchTouchEvent cast slot 0 to AppIntroductionPage.
        AppIntroductionPage introPage = new AppIntroductionPage(this, appInfo, init);
        pages[0] = introPage;
        // Assigned only after super has returned, so any code run during superclass construction
        // sees the default value of this field.
        this.landscape = landscape;

        // The page name given to the detector is the activity's simple class name.
        this.touchFilter = new BackGestureDetector(activity);
        touchFilter.setPageName(activity.getClass().getSimpleName());
        this.hasTopVideo = hasTopVideo;
        // Applies the current task state to the bottom bar at once. true is passed as
        // waitResponse, which updateProgress turns into false for the second argument of
        // setProgressAnimated.
        refreshDownloadState(true);
        // A View cannot implement the listener itself (View has its own onActivityResult), so a
        // small listener forwards to handleActivityResult.
        this.getActivity().addActivityResultListener(new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public AppDetailsActivity getActivity() {
        return activity;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public AppDetailExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public AppDetailsTab[] getBaseDetail() {
        return pages;
    }

    public PopBannerView getBannerLayout() {
        return bannerLayout;
    }

    public AppIntroductionPage getAppIntroductionView() {
        // Returns null only before pages is allocated or when it is empty.
        return pages != null && pages.length > 0 ? (AppIntroductionPage) pages[0]
                : null;
    }

    /**
     * For the host app, slot 1 holds the community or recommendation tab, so null is returned
     * instead of casting it. Callers such as the comment send task check for null before applying
     * a new comment.
     */
    public CommentTab getDetailCommentView() {
        return pages != null && pages.length > 1 && !isSelfApp ? (CommentTab) pages[1]
                : null;
    }

    StickyNavLayout getStickyNavLayout() {
        return stickyNavLayout;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setExtraInfo(AppDetailExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Installs a touch listener that consumes any touch that reaches the view itself. Touches on
     * the bottom-bar backgrounds and the banner GIF therefore do not fall through to the pager
     * behind them, while child buttons still get their own events first.
     */
    private void blockTouch(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected boolean hasStickyHeader() {
        return true;
    }

    protected boolean usesDefaultHeader() {
        return false;
    }

    /**
     * Caches the activity twice under two static types, stores the app, and decides the layout
     * flags and the length of pages. It allocates the array but leaves it empty; the constructor
     * fills the slots.
     */
    @Override
    protected void onInfoSet(MarketBaseActivity activity, AppInfo appInfo,
            boolean init) {
        this.activity = (AppDetailsActivity) activity;
        this.baseActivity = activity;
        this.appInfo = appInfo;

        // The app counts as the host when its package equals this application's package or a
        // second fixed package name. For the host, getDetailCommentView returns null and slot 1
        // never holds comments.
        isSelfApp = activity.getPackageName().equals(appInfo.getPackageName())
                || "anzhi.pad".equals(appInfo.getPackageName());
        // True only when the forum, news and strategy (raider) lists that the community tab shows
        // are each null or empty. One non-empty list is enough to add a community tab.
        noExtraTabs = (this.appInfo.getForums() == null || this.appInfo.getForums().size() <= 0) &&
                (this.appInfo.getNewsList() == null || this.appInfo.getNewsList().size() <= 0) &&
                (this.appInfo.getRaiders() == null || this.appInfo.getRaiders().size() <= 0);

        // Lengths: 4 when not init, not the host and some extra list exists; 2 when (init or host)
        // and no extra list exists; 3 in every other case. Example: init false and a third-party
        // app with two forum entries gives 4 slots; the same app with all three lists empty gives
        // 3.
        if ((!init && !isSelfApp) || !noExtraTabs) {
            if (!init && !isSelfApp && !noExtraTabs) {
                pages = new AppDetailsTab[4];
            } else {
                pages = new AppDetailsTab[3];
            }
        } else {
            pages = new AppDetailsTab[2];
        }
    }

    /**
     * Builds the whole view tree: the header, tab bar and pager stacked inside a StickyNavLayout
     * wrapped by a PopBannerView, then the top action bar, the bottom download bar and the comment
     * bar. They are added to this RelativeLayout in that order, so later sections draw above
     * earlier ones. Each section is removed before it is rebuilt, so a repeat call replaces
     * sections instead of stacking copies.
     */
    @Override
    protected void layoutTabBar() {
        removeView(bannerLayout);
        stickyNavLayout = new StickyNavLayout(baseActivity);
        // When the activity already owns a header layout, its child views are looked up by id.
        // Otherwise the header is inflated, and the icon, GIF and decoration views are created in
        // code with the same ids, so later lookups work either way.
        if (this.activity.getTopLayout() != null) {
            topView = this.activity.getTopLayout();
            detailIcon = (IconView) topView.findViewById(R.id.detail_icon_img);
            iconGif = (GifImageView) topView.findViewById(R.id.list_gif_icon);
            iconDecor = (IconView) topView.findViewById(R.id.detail_icon_decor);
            blurBg = (ClipContentView) topView.findViewById(R.id.blur_bg);
        } else {
            topView = baseActivity.inflate(R.layout.app_detail_introduction_top);
            detailIcon = new IconView(baseActivity);
            detailIcon.setId(R.id.detail_icon_img);
            detailIcon.setDefaultResource(R.drawable.ic_app_default);
            detailIcon.setRoundDrawble(true);
            // The GIF view uses the same side length and centering as the icon, so it covers the
            // icon exactly; setTopImage hides the icon when a GIF movie is shown.
            int side = getActivity().getDimenPx(R.dimen.list_icon_side);
            RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(side, side);
            imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            RelativeLayout segment = (RelativeLayout) topView.findViewById(R.id.icon_layout);
            segment.addView(detailIcon, imgLayoutParams);
            iconGif = new GifImageView(baseActivity);
            iconGif.setId(R.id.list_gif_icon);
            iconGif.setSize(side, side);
            RelativeLayout.LayoutParams gifImgLayoutParams = new RelativeLayout.LayoutParams(side, side);
            gifImgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            segment.addView(iconGif, gifImgLayoutParams);
            blurBg = (ClipContentView) topView.findViewById(R.id.blur_bg);

            // 55 dp converted with the stored density and truncated to int: at density 3.0 this is
            // 165 px.
            int imgDecorWidth = (int) (55.0f * AppStateManager.density);
            iconDecor = new IconView(baseActivity);
            iconDecor.setId(R.id.detail_icon_decor);
            RelativeLayout.LayoutParams imgDecorLayoutParams =
                    new RelativeLayout.LayoutParams(imgDecorWidth, imgDecorWidth);
            imgDecorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgDecorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imgDecorLayoutParams.leftMargin = getActivity().dpToPx(14.0f);
            imgDecorLayoutParams.topMargin = getActivity().getDimenPx(
                    R.dimen.detail_img_decor_top_margin);
            segment = (RelativeLayout) topView.findViewById(R.id.table_cell);
            segment.addView(iconDecor, imgDecorLayoutParams);
        }
        appNameText = (TextView) topView.findViewById(R.id.txt_app_name);
        appNameText.setTypeface(Typeface.DEFAULT);
        ratingBar = (RatingBar) topView.findViewById(R.id.rat_rating);
        // The contact and follow buttons start hidden. updateContactVisibility and
        // updateFollowVisibility later show them from the app's flags.
        contactButton = topView.findViewById(R.id.img_app_contact);
        contactButton.setOnClickListener(this);
        contactButton.setVisibility(View.GONE);
        followButton = (Button) topView.findViewById(R.id.txt_app_follow);
        followButton.setOnClickListener(this);
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseActivity.getDimenSize(R.dimen.text_size_16_pt));
        followButton.setVisibility(View.GONE);
        downloadNumText = (TextView) topView.findViewById(R.id.txt_download_num);
        sizeText = (RichTxtView) topView.findViewById(R.id.txt_size);
        safeLayout = (RelativeLayout) topView.findViewById(R.id.safe_layout);

        // With a translucent status bar and no activity-supplied top container, the header's
        // top_layout spacer is sized to the status bar height, so header content starts below the
        // status bar.
        boolean statusBarTranslucent = baseActivity.isStatusBarTranslucent();
        removeView(topLayout);
        topLayout = this.activity.getTopBarContainer();
        if (topLayout == null && statusBarTranslucent) {
            topView.findViewById(R.id.top_layout).setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, baseActivity.getStatusBarHeight()));
        }

        // The header wraps its content, the tab bar has the fixed tab_bar_height, and the pager
        // takes the remaining space. StickyNavLayout scrolls the header away before the pager
        // content scrolls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        stickyNavLayout.addView(topView, params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                baseActivity.getDimenSize(R.dimen.tab_bar_height));
        stickyNavLayout.addView(getTabBar(), params);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        stickyNavLayout.addView(getViewPager(), params);

        // StickyNavLayout needs both the header and the pager to compute its scroll range. Scroll
        // changes then come back through onScrolled on this object.
        stickyNavLayout.setTopView(topView);
        stickyNavLayout.setViewPager(getViewPager());
        stickyNavLayout.setOnScrollChangedListener(this);

        bannerLayout = new PopBannerView(getActivity());
        // Honeycomb and later use a layout-change listener on the header. Older versions use a
        // global layout listener with the same body, which also fires for layouts elsewhere in the
        // tree.
        if (DeviceUtils2.isHoneycombOrLater()) {
            topView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    // The sticky scroll distance is the header height minus the action bar height.
                    // Example: a 600 px header and a 144 px action bar give 456, the scroll offset
                    // at which updateTopAlpha reaches full opacity.
                    int height = topView.getHeight();
                    if (hasTopImage)
                        blurBg.layout(0, 0, getActivity().getScreenWidth(), height);

                    stickyNavLayout
                            .setTopViewHeight(topView.getHeight()
                                    - getResources().getDimensionPixelSize(R.dimen.action_bar_height));
                    // Sets an initial drag limit only while none is set yet, with false as the
                    // second argument. Example: 600 header + 120 tab bar + 72 status bar = 792.
                    // After that, onScrolled sets the limit on each scroll and passes true.
                    if (bannerLayout.getDragTopLimit() <= 0) {
                        bannerLayout.setDragTopLimit(topView.getHeight()
                                + getActivity().getDimenPx(R.dimen.tab_bar_height) +
                                getStatusBarHeightLimit(), false);
                    }
                }
            });
        } else {
            topView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = topView.getHeight();
                    if (hasTopImage)
                        blurBg.layout(0, 0, getActivity().getScreenWidth(), height);

                    stickyNavLayout
                            .setTopViewHeight(topView.getHeight()
                                    - getResources().getDimensionPixelSize(R.dimen.action_bar_height));
                    if (bannerLayout.getDragTopLimit() <= 0) {
                        bannerLayout.setDragTopLimit(topView.getHeight()
                                + getActivity().getDimenPx(R.dimen.tab_bar_height) +
                                getStatusBarHeightLimit(), false);
                    }
                }
            });
        }
        // The banner wraps the sticky layout, so the banner's gesture handling applies to the
        // whole header and pager area.
        bannerLayout.setContentView(stickyNavLayout);
        // The GIF view is made touch-consuming and registered as ignored with the activity before
        // the banner shows it. The two CooperateStats calls pass 1 and -1 as given.
        this.ignoredGif = new GifImageView(getActivity());
        blockTouch(ignoredGif);
        getActivity().addIgnoredView(ignoredGif);
        bannerLayout.showGifView(ignoredGif, 1);
        CooperateStats.showPopBanner(getActivity(), 1, -1);
        CooperateStats.checkSpaceInsufficient(getActivity(), 1, -1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(bannerLayout, layoutParams);

        // No activity-supplied container: a TitleActionBar is created with setupLayout overridden
        // to return true, actions -1 (search) and -4 made visible, and a cover background at alpha
        // 0 so the header shows through until the user scrolls.
        if (topLayout == null) {
            removeView(topLayout);

            actionBar = new TitleActionBar(baseActivity) {
                @Override
                protected boolean setupLayout() {
                    return true;
                }
            };

            actionBar.setActionVisibility(-1, View.VISIBLE);
            actionBar.setActionVisibility(-4, View.VISIBLE);

            // The cover background starts at alpha 0; updateTopAlpha later raises it to (scrollY *
            // 255) / topViewHeight as the header scrolls away.
            actionBar.setBackgroundResource(R.drawable.cover);
            actionBar.getBackground().setAlpha(0);
            this.activity.setFallbackActionBar(actionBar);
            // In a fullscreen page with a translucent status bar, the bar's height includes the
            // status bar, so its content sits below the status bar while its background reaches
            // the top edge.
            if (statusBarTranslucent && baseActivity.isFullscreenPage()) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        baseActivity.getDimenPx(R.dimen.action_bar_height)
                                + baseActivity.getStatusBarHeight());
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        baseActivity.getDimenPx(R.dimen.action_bar_height));
            }

            // The id R.id.tab_bar is what updateTopAlpha searches for inside topLayout, and the
            // other branch uses the same id to find the activity's own bar.
            actionBar.setId(R.id.tab_bar);
            actionBar.setOnNavigationListener(this.activity);
            actionBar.setOnActionItemClickListener(this.activity);
            updateTopAlpha(0);
        } else {
            actionBar = (TitleActionBar) topLayout.findViewById(R.id.tab_bar);
        }
        // Pushes the sticky layout down by the status bar height so the header is not drawn under
        // a translucent status bar.
        if (statusBarTranslucent) {
            stickyNavLayout.setTopMargin(baseActivity.getStatusBarHeight());
        }

        // Wraps the fallback action bar in a container whose background also starts at alpha 0.
        // Its click listener makes it consume taps; onClick matches no case for it.
        if (topLayout == null) {
            topLayout = new RelativeLayout(getActivity());
            topLayout.setBackgroundColor(getActivity().getColorInt(R.color.detail_top_view_bg));
            topLayout.getBackground().setAlpha(0);
            topLayout.setOnClickListener(this);
            topLayout.addView(actionBar, layoutParams);
        }
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(topLayout, topParams);

        // bottom action buttons
        removeView(bottomBar);
        // The bottom bar is navi_bar_height tall and pinned to the parent's bottom edge, above the
        // pager content.
        bottomBar = baseActivity.inflate(R.layout.app_detail_introduction_bottom);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getActivity().getDimenPx(R.dimen.navi_bar_height));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);

        optionLayout = (RelativeLayout) bottomBar.findViewById(R.id.relative_option_layout);
        progressLayout = (RelativeLayout) bottomBar.findViewById(R.id.relative_progress_layout);
        // Makes both bottom-bar layouts consume touches that miss their buttons, so taps in the
        // gaps do not reach the pager underneath.
        blockTouch(optionLayout);
        blockTouch(progressLayout);
        // Every action button gets the same background drawable. updateDownloadState decides which
        // of them are visible at any moment.
        downloadButton = bottomBar.findViewById(R.id.btn_download);
        downloadButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        downloadButton.setOnClickListener(this);
        downloadIcon = (ImageView) downloadButton.findViewById(R.id.img_download);
        downloadText = (TextView) downloadButton.findViewById(R.id.txt_download);
        installButton = bottomBar.findViewById(R.id.btn_install);
        installButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        installButton.setOnClickListener(this);
        installIcon = installButton.findViewById(R.id.img_install);
        installText = (TextView) installButton.findViewById(R.id.txt_install);
        updateButton = bottomBar.findViewById(R.id.btn_update);
        updateButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        updateButton.setOnClickListener(this);
        updateIcon = (ImageView) updateButton.findViewById(R.id.img_update);
        updateText = (TextView) updateButton.findViewById(R.id.txt_update);
        openButton = bottomBar.findViewById(R.id.btn_open);
        openButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        openButton.setOnClickListener(this);
        openIcon = openButton.findViewById(R.id.img_open);
        openText = (TextView) openButton.findViewById(R.id.txt_open);
        noUpdateButton = bottomBar.findViewById(R.id.btn_no_update);
        noUpdateButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        // noUpdateButton is disabled and has no click listener, so it works only as a visible
        // label when no newer version exists.
        noUpdateButton.setEnabled(false);
        installingButton = bottomBar.findViewById(R.id.btn_installing);
        installingButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        installingButton.setEnabled(false);
        installingButton.setOnClickListener(this);
        // validatingText has no click listener; it only replaces the other buttons while state 9
        // is shown.
        validateButton = bottomBar.findViewById(R.id.btn_to_validate);
        validateButton.setBackgroundDrawable(baseActivity.getDrawableRes(
                R.drawable.btn_download_details_infor));
        validateButton.setOnClickListener(this);
        validatingText = (TextView) bottomBar.findViewById(R.id.btn_validating);
        validatingText.setBackgroundDrawable(baseActivity.getDrawableRes(R.drawable.bg_intro_progress));
        startButton = (ImageButton) bottomBar.findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        pauseButton = (ImageButton) bottomBar.findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);
        cancelButton = (ImageButton) bottomBar.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        addFavButton = bottomBar.findViewById(R.id.add_fav_btn);
        addFavButton.setOnClickListener(this);
        delFavButton = bottomBar.findViewById(R.id.del_fav_btn);
        delFavButton.setOnClickListener(this);
        shareButton = bottomBar.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);

        RelativeLayout layout = (RelativeLayout) bottomBar
                .findViewById(R.id.progress_layout);
        // The progress bar is created in code. It is reset first, then restyled: the progress
        // resource set by resetProgress is replaced with bg_second_progress on the next lines.
        downloadProgress = new MarketProgressBar(baseActivity, true);
        resetProgress();
        downloadProgress.setProgressBackgroundResource(R.drawable.bg_gray_progress);
        downloadProgress.setInitialProgressResource(R.drawable.bg_init_progress);
        downloadProgress.setProgressResource(R.drawable.bg_second_progress);
        downloadProgress.setMinProgressWidth(baseActivity.getDimenSize(R.dimen.detail_download_progress_min_width));
        downloadProgress.setProgressTextSize(getActivity().getDimenSize(R.dimen.general_rule_f_2));
        downloadProgress.setProgressTextColor(getActivity().getSkinColor(R.color.bt_text));
        // Tapping the bar reads the state fresh from the download manager instead of the cached
        // downloadState field. State 3 resumes the task, state 1 pauses it, and every other state
        // is ignored.
        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long appId = getAppInfo().getAppId();
                Integer downloadState = AppDownloadManager.getInstance(baseActivity).getTaskState(
                        appId);
                if (downloadState != null) {
                    if (downloadState.intValue() == 3) {
                        startDownload();
                    } else if (downloadState.intValue() == 1) {
                        pauseDownload();
                    }
                }
            }
        });
        layout.addView(downloadProgress, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // comment input bar
        removeView(commentBottomView);
        // The comment bar is rebuilt each time the layout is, and its send button routes to the
        // comment_send case in onClick.
        commentBottomView = baseActivity.inflate(R.layout.comment_bottom);
        commentBottomView.findViewById(R.id.comment_send).setOnClickListener(this);
        commentRestText = (TextView) commentBottomView.findViewById(R.id.comment_txt_rest);
        commentInput = (EditText) commentBottomView.findViewById(R.id.comment_content);
        // Input is capped at 300 characters. The watcher starts showing the remaining count at
        // 280. Example: at 285 characters, 15 is formatted into the comment_reset string.
        commentInput.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(300)
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field leaves commentRestText as it was. The send task hides the counter
                // after every send.
                if (s.length() >= 1) {
                    if (s.length() >= 280) {
                        String content = String.format(getActivity().getString(R.string.comment_reset),
                                300 - s.length());
                        commentRestText.setText(content);
                        commentRestText.setVisibility(View.VISIBLE);
                    } else
                        commentRestText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Added after the bottom bar, so the comment bar draws above it when both are visible.
        addView(commentBottomView);
        // Starts with the back and search icons that useDarkTheme also sets. useLightTheme swaps
        // them for the plain variants once the header scrolls past halfway.
        actionBar.getIvArrow().setImageResource(R.drawable.ic_back_personal);
        actionBar.getActionView(-1).setTagIcon(
                Integer.valueOf(R.drawable.ic_ab_search_detail));
        // Registered here and removed in onDestroy. This instance also receives onStateChanged
        // calls from the download manager.
        AppDownloadManager.getInstance(baseActivity).addCountListener(this);
    }

    /**
     * Routes every click registered in layoutTabBar and toggleContactPopup by view id.
     * Download-type actions either pass a fixed plusValue string to startDownloadTask (data types
     * 6 and 12) or append a path id to OpPathLabels, which startDownloadTask then uses.
     * Account-gated actions either open AccountTransactionsActivity for a result or act directly.
     */
    @Override
    public void onClick(View v) {
        String plusValue = null;
        OpPathLabels.getPath();
        switch (v.getId()) {
            case R.id.btn_download:
                // In grab-code mode, handleDownloadClick returns false unless the app is
                // installed. It then shows a toast or a dialog whose type-0 button starts the
                // download, so this click stops here.
                if (getActivity().isGrabEnabled() && getActivity().isGrabCodeMode()
                        && !handleDownloadClick(getAppInfo(), getActivity())) {
                    break;
                }
                // Data types 6 and 12 pass a fixed plusValue string. Other types append an id
                // chosen by the current tab and leave plusValue null.
                if (getActivity().getDataType() == 6) {
                    plusValue = "13631488,33685504,33685505,17825792,17825793,17891328,17891331";
                } else if (getActivity().getDataType() == 12) {
                    plusValue = "13631488,196621,17825792,17825793,17891328,17891331";
                } else if (currentTab == 1) {
                    OpPathLabels.appendId(17956865L);
                } else {
                    OpPathLabels.appendId(17891331L);
                }
                startDownloadTask(plusValue);
                // After the download starts, the introduction page refreshes its info views. From
                // tab 1 on an app that is not the host, the pager is first switched back to tab 0.
                if (currentTab == 0) {
                    this.getAppIntroductionView().updateInfoViews();
                }
                if (currentTab == 1 && !isSelfApp) {
                    selectTab(0);
                    this.getAppIntroductionView().updateInfoViews();
                }
                break;
            case R.id.btn_install:
                installApp();
                break;
            case R.id.btn_update:
                // In activate mode the update button runs the grab flow in updateLayout instead of
                // downloading.
                if (getActivity().isActivateMode()) {
                    updateLayout();
                    break;
                }
                // Same split as the download case, but with the update-specific id and strings.
                if (getActivity().getDataType() == 6) {
                    plusValue = "13631488,33685504,33685505,17825792,17825793,17891328,17891332";
                } else if (getActivity().getDataType() == 12) {
                    plusValue = "13631488,196621,17825792,17825793,17891328,17891331";
                } else {
                    OpPathLabels.appendId(17891332L);
                }
                startDownloadTask(plusValue);
                if (currentTab == 0) {
                    this.getAppIntroductionView().updateInfoViews();
                }
                break;
            case R.id.btn_open: {
                // In grab-code mode the open button copies the gift code and shows the obtain
                // dialog, whose launch button opens the app itself.
                if (getActivity().isGrabCodeMode() && getActivity().isGrabEnabled()) {
                    copyToClipboard(getActivity(), getAppInfo().getGiftCode());
                    showObtainDialog();
                    break;
                }
                if (getActivity().isActivateMode()) {
                    updateLayout();
                    break;
                }
                // getExtras() must not be null here. A missing key reads as 0 from the Bundle, so
                // only an explicit -1 skips the GiftUseTask report.
                Intent i = getActivity().getIntent();
                final int adsType = i.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                final long adsId = i.getExtras().getLong("EXTRA_DATA_ADS_ID");
                // The gift report is sent on a background thread, and openApp runs at once without
                // waiting for it.
                if (adsType != -1) {
                    TaskRunner.submit(new Runnable() {
                        @Override
                        public void run() {
                            GiftUseTask giftTask = new GiftUseTask(getActivity());
                            giftTask.setParams(adsType, adsId, getAppInfo().getAppId(),
                                    getAppInfo().getPackageName());
                            giftTask.send();
                        }
                    });
                }
                openApp();
                break;
            }
            case R.id.btn_to_validate:
                AppDownloadManager.getInstance(getActivity()).isTaskInstalled(
                        getAppInfo().getAppId());
                break;
            case R.id.share_btn:
                // The share event is logged on a background thread, then the activity loads the
                // share options on the UI thread.
                TaskRunner.submit(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo("path -->>BK_APP_DETAIL_SHARE_PAGE, flag=1, code="
                                + new OnlineAnalysis(MarketApplication.getAppContext())
                                        .setInput("BK_APP_DETAIL_SHARE_PAGE", 1).send());
                    }
                });
                getActivity().loadShareOptions();
                break;
            case R.id.add_fav_btn:
                // With hasNoLandToken set, the account page opens first with request code 5, and
                // onActivityResult adds the favourite after RESULT_OK.
                if (AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
                    if (!ClickThrottle.isRepeatTooFast(1000)) {
                        Intent intent = new Intent(this.getActivity(), AccountTransactionsActivity.class);
                        intent.putExtra("PAGE_TYPE", 1);
                        this.getActivity().startActivityForResult(intent, 5);
                    }
                    break;
                }
                addFavorite();
                break;
            case R.id.del_fav_btn: {
                // The buttons flip before the request is sent. addFavButton stays non-clickable
                // until setAddFavBtnClickable re-enables it.
                showAddFavButton();
                addFavButton.setClickable(false);
                // The id stays in the tracked path only long enough to capture path for this
                // request. addFavorite, addFollow and FollowCancelListener use the same pattern.
                OpPathLabels.appendId(17891335L);
                String path = OpPathLabels.getPath();
                OpPathLabels.removeBackward(17891335L, true);
                AppManager.getInstance(getActivity()).removeFavorite(
                        FavoritesInfo.fromAppInfo(getAppInfo()), path);
                break;
            }
            case R.id.btn_start:
                startDownload();
                break;
            case R.id.btn_pause:
                pauseDownload();
                break;
            case R.id.btn_cancel:
                cancelDownload();
                break;
            case R.id.contact_online: {
                // Opens the feedback screen with the app's package and id, then closes the contact
                // popup this button belongs to.
                Intent intent = new Intent(baseActivity, FeedbackCommitActivity.class);
                intent.putExtra("EXTRA_PKG", getAppInfo().getPackageName());
                intent.putExtra("EXTRA_AID", getAppInfo().getAppId());
                baseActivity.startActivity(intent);
                dismissContactPopup();
                break;
            }
            case R.id.img_app_contact:
                toggleContactPopup();
                break;
            case R.id.txt_app_follow:
                // Not following: with hasNoLandToken the account page opens with request code 8,
                // otherwise the follow is sent directly. Following: a confirm dialog whose OK
                // button runs FollowCancelListener.
                if (!following) {
                    if (AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
                        if (!ClickThrottle.isRepeatTooFast(500)) {
                            Intent intent = new Intent(this.getActivity(), AccountTransactionsActivity.class);
                            intent.putExtra("PAGE_TYPE", 2);
                            this.getActivity().startActivityForResult(intent, 8);
                        }
                        break;
                    }
                    if (!ClickThrottle.isRepeatTooFast(500)) {
                        addFollow();
                    }
                    break;
                }
                // Unfollowing goes through a confirm dialog; its OK button runs
                // FollowCancelListener, and its cancel button has no listener.
                if (!ClickThrottle.isRepeatTooFast(500)) {
                    activity.showConfirmDialog(Integer.valueOf(R.string.app_follow_cancel),
                            Integer.valueOf(R.string.app_follow_cancel_msg), Integer.valueOf(R.string.ok),
                            new FollowCancelListener(), Integer.valueOf(R.string.cancel), null);
                }
                break;
            case R.id.comment_send:
                // Requires a non-empty text and an unthrottled click. Sending runs on a TaskRunner
                // thread; the sending dialog is shown here and dismissed on that thread after the
                // request returns.
                if (commentInput != null && !ClickThrottle.isRepeatTooFast(1000)) {
                    final String content = "" + commentInput.getEditableText();
                    if (content.length() < 1) {
                        getActivity().showToast(getActivity().getString(R.string.comment_too_short),
                                Toast.LENGTH_SHORT);
                        break;
                    }
                    // The sending dialog is shown before the worker starts, so a second tap meets
                    // the dialog as well as the throttle.
                    CommentManager.getInstance(this.getActivity()).showSendingDialog(this.getActivity());

                    final AppDetailsActivity detailActivity = getActivity();
                    // The path and activity are captured on the UI thread, so path changes made
                    // after the tap do not reach the request.
                    final String path = OpPathLabels.getPath();

                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The request carries the text, app id and installed version. Version
                            // code falls back to 0 when the app is not installed.
                            CommentReplyRequest request = new CommentReplyRequest(detailActivity);
                            request.setPath(path);
                            AppManager appManager = AppManager.getInstance(detailActivity);
                            Integer versionCode = appManager.getInstalledVersionCode(getAppInfo().getPackageName());
                            if (versionCode == null)
                                versionCode = 0;

                            String versionName = appManager.getInstalledVersionName(getAppInfo().getPackageName());
                            request.setInput(content, getAppInfo().getAppId(),
                                    versionCode, versionName, 1, 0, 1);

                            final CommentResult commentResult = new CommentResult();
                            StringBuilder appCommentIdBuilder = new StringBuilder();
                            // send() blocks this worker thread. On success it fills commentResult
                            // and writes the new comment id into appCommentIdBuilder.
                            int code = request.setOutput(commentResult, appCommentIdBuilder).send();
                            CommentManager.getInstance(detailActivity).dismissSendingDialog(detailActivity);

                            detailActivity.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    commentRestText.setVisibility(View.GONE);
                                }
                            });
                            // HTTP 200: the input is cleared on the UI thread, the keyboard
                            // hidden, and a local AppCommentInfo with state 2 is passed to the
                            // comment tab when one exists. The id builder must hold a decimal
                            // long, since Long.parseLong throws on anything else.
                            if (code == HttpURLConnection.HTTP_OK) {
                                detailActivity.showToast(detailActivity.getString(R.string.commit_success),
                                        Toast.LENGTH_SHORT);
                                detailActivity.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentInput.setText("");
                                    }
                                });
                                detailActivity.hideSoftInput();
                                AppCommentInfo commentInfo = AppCommentInfo.create(detailActivity, content, getAppInfo());
                                commentInfo.setCommentId(Long.parseLong(appCommentIdBuilder.toString()));
                                commentInfo.setState(2);
                                CommentTab commentView = getDetailCommentView();
                                if (commentView != null)
                                    commentView.applyNewComment(commentInfo);

                            } else if (code == 406) {
                                // Code 406 shows the server's message in a dialog registered under
                                // id 54739763; its button dismisses the dialog by the same id.
                                // Other codes only hide the counter and dismiss the sending
                                // dialog.
                                detailActivity.runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentInput.setText("");
                                        detailActivity.hideSoftInput();
                                        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(baseActivity);
                                        builder.setContentText(commentResult.getMessage())
                                                .setTitle(R.string.dialog_exit_title)
                                                .setPositiveButtonText(R.string.comment_postive_know)
                                                .setNegativeButtonVisible(false)
                                                .setPositiveButtonListener(
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                activity.dismissDialogById(54739763);
                                                            }
                                                        });

                                        BaseMarketDialog dialog = builder.create();
                                        detailActivity.addDialog(54739763, dialog);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only in activate mode. With hasNoLandToken set, the account page opens with request code
     * 16, and onActivityResult calls this method again after RESULT_OK. Otherwise a single grab
     * request runs in the background.
     */
    public void updateLayout() {
        // Every path starts from activate mode; outside it the call does nothing.
        if (getActivity().isActivateMode()) {
            if (AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
                Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
                intent.putExtra("PAGE_TYPE", 11);
                getActivity().startActivityForResult(intent, 16);
            } else if (!grabbing.getAndSet(true)) {
                getActivity().showMessageText("领取中");
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        BetaGrabCodeTask requestE = new BetaGrabCodeTask(getActivity());
                        AtomicInteger state = new AtomicInteger(-1);
                        StringBuilder rcdId = new StringBuilder();
                        StringBuilder errorMsg = new StringBuilder();
                        // The path is the constructor-time path with one fixed id appended.
                        requestE.setPath(initialPath + ",17891351");
                        // Input is the app's grab code id. Outputs are a state number, the code
                        // text (rcdId) and an error message.
                        int code = requestE.setInput(new Object[] {
                            getAppInfo().getGrabCodeId()
                        }).setOutput(state, rcdId, errorMsg)
                                .send();

                        // State 0: copy the code, show the obtain dialog, add one point, mark
                        // grabState 1 and return the code to the caller. State 3: same result
                        // without the dialog, plus a repeat toast. Every other state marks
                        // grabState -1 and shows the server's error text or a fixed fallback.
                        if (code == 200) {
                            if (state.get() == 0) {
                                copyToClipboard(getActivity(), rcdId.toString());
                                showObtainDialog();
                                AppStateManager.getInstance().addPoints(1);

                                getAppInfo().setGrabState(1);
                                getAppInfo().setActivateCode(rcdId.toString());
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_OBTAIN_STATE", state.get());
                                intent.putExtra("EXTRA_ACTIVATE_CODE", rcdId.toString());
                                // Sets the activity's result intent with the obtain state and the
                                // code, so the screen that opened this one can read both.
                                getActivity().setResult(Activity.RESULT_OK, intent);
                            } else if (state.get() == 3) {
                                getAppInfo().setGrabState(1);
                                getAppInfo().setActivateCode(rcdId.toString());
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_OBTAIN_STATE", state.get());
                                intent.putExtra("EXTRA_ACTIVATE_CODE", rcdId.toString());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().showToastRes(R.string.new_server_grab_repeat,
                                        Toast.LENGTH_SHORT);
                            } else if (state.get() == 1) { // all codes taken
                                // For states 1 and 2, an empty server message is replaced by a
                                // fixed text.
                                String error = errorMsg.toString();
                                getActivity().showToast(StringUtils2.isEmpty(error) ? "内测码已被抢完" : error, 0);
                                getAppInfo().setGrabState(-1);
                            } else if (state.get() == 2) { // deleted or expired
                                String error = errorMsg.toString();
                                getActivity().showToast(
                                        StringUtils2.isEmpty(error) ? "内测码已被删除或已过期" : error, 0);
                                getAppInfo().setGrabState(-1);
                            } else {
                                // Any other state shows the server message as is, even when it is
                                // empty.
                                getActivity().showToast(errorMsg.toString(),
                                        Toast.LENGTH_SHORT);
                                getAppInfo().setGrabState(-1);
                            }
                            // Rebuilds the buttons on the UI thread with a null state, which leads
                            // to the installed or not-installed branch of updateDownloadState.
                            getActivity().runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    updateDownloadState((Integer) null, false);
                                }
                            });
                        } else if (BaseRequest.isErrorCode(code)) {
                            // Codes flagged by BaseRequest.isErrorCode get a fixed network toast.
                            // Other non-200 codes get no message.
                            getActivity().showToast("网络异常，请重试", Toast.LENGTH_SHORT);
                        }

                        // Dismisses dialog id 2 and clears the guard on every non-throwing
                        // outcome, so the button becomes usable again.
                        getActivity().dismissDialogById(2);
                        grabbing.set(false);
                    }
                });
            }
        }
    }

    /**
     * Can be called from the worker thread in updateLayout, because the dialog is built and shown
     * in a runnable posted to the UI thread. It is skipped when the activity is null or finishing.
     */
    private void showObtainDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(getActivity());
                    builder.setTitle(R.string.gift_obtain_dlg_title_success);
                    // Grab type 1 replaces the success title with the common title.
                    if (getAppInfo().getGrabType() == 1)
                        builder.setTitle(R.string.dlg_title_common);
                    builder.setNegativeButtonListener((DialogInterface.OnClickListener) null);

                    // Open flag 0 gives a single OK button that only closes the dialog. Any other
                    // value shows a launch button that reports a GiftUseTask (same ads-extra rule
                    // as onClick) and then opens the app.
                    if (getAppInfo().getOpenFlag() == 0) {
                        builder.setContentText(R.string.new_server_grab_ok_no_start);
                        builder.setNegativeButtonVisible(false);
                        builder.setPositiveButtonText(R.string.ok);
                        builder.setPositiveButtonListener((DialogInterface.OnClickListener) null);
                    } else {
                        builder.setContentText(R.string.new_server_dlg_installed);
                        builder.setPositiveButtonText(R.string.gift_use_dlg_btn_launcher);
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = getActivity().getIntent();
                                final int adsType = i.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                                final long adsId = i.getExtras().getLong("EXTRA_DATA_ADS_ID");
                                if (adsType != -1) {
                                    TaskRunner.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            GiftUseTask giftTask = new GiftUseTask(getActivity());
                                            giftTask.setParams(adsType, adsId, getAppInfo().getAppId(),
                                                    getAppInfo().getPackageName());
                                            giftTask.send();
                                        }
                                    });
                                }
                                openApp();
                            }
                        });
                    }
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Uses the text-only android.text.ClipboardManager. The write is posted to the UI thread so
     * worker callers can use it, and a null service is skipped. The service comes from the
     * activity argument, while the post goes through getActivity().
     */
    public void copyToClipboard(final MarketBaseActivity activity, final String txt) {
        getActivity().runOnUi(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                if (cmb != null)
                    cmb.setText(txt);
            }
        });
    }

    /**
     * Returns true only when the app is installed, letting the caller continue the download click.
     * Otherwise it shows guidance and returns false, and a null appInfo returns false with no UI.
     * Task states 1, 2, 4, 8 and 9 give a toast; 5 offers installation; null, 0 and 3 offer a
     * download; any other state shows nothing.
     */
    public boolean handleDownloadClick(AppInfo appInfo, MarketBaseActivity activity) {
        boolean canUse;
        if (appInfo == null) {
            canUse = false;
        } else {
            String pkgname = appInfo.getPackageName();
            if (AppManager.getInstance(activity).hasInstalled(pkgname)) {
                canUse = true;
            } else {
                // Despite its name, grabTextResId holds resolved title text, chosen by grab type.
                Integer downloadState = AppDownloadManager.getInstance(activity).getTaskState(appInfo.getAppId());
                String grabTextResId = getActivity().getString(R.string.dlg_newserver_grab_title);
                if (appInfo.getGrabType() == 1)
                    grabTextResId = getActivity().getString(R.string.dlg_title_common);
                // State 3, which the progress bar click resumes, is treated like state 0 and null
                // and leads to the download offer.
                if (downloadState != null && downloadState.intValue() != 0 && downloadState.intValue() != 3) {
                    switch (downloadState) {
                        case 1:
                        case 2:
                        case 4:
                        case 8:
                        case 9:
                            activity.showToast(activity.getString(R.string.gift_toast_download),
                                    Toast.LENGTH_SHORT);
                            break;
                        // State 5 builds a type-5 dialog whose positive button installs the
                        // downloaded task.
                        case 5:
                            buildDialog(grabTextResId,
                                    appInfo.getGrabType() == 1
                                            ? activity.getString(R.string.new_server_grab_ok_dlg_not_installed)
                                            : activity.getString(R.string.grab_dlg_obtain_downloaded),
                                    null, activity.getString(R.string.install), 5, appInfo, false, activity).show();
                            break;
                        default:
                            break;
                    }
                } else {
                    // The positive button label is the gift_downloaded pattern with the app size
                    // filled in by FormatUtils.formatSizeBytes. The dialog type is 0, so the
                    // button starts the download.
                    String countTextResId = String.format(activity.getStringRes(R.string.gift_downloaded),
                            FormatUtils.formatSizeBytes(appInfo.getSize()));
                    buildDialog(grabTextResId,
                            appInfo.getGrabType() == 1
                                    ? activity.getString(R.string.new_server_grab_ok_dlg_not_download)
                                    : activity.getString(R.string.grab_dlg_obtain_download), null, countTextResId, 0,
                            appInfo, false, activity).show();
                }
                canUse = false;
            }
        }
        return canUse;
    }

    /**
     * Builds a full-width dialog. An empty title falls back to dialog_exit_title. Empty txtInfo
     * makes txt the plain content; otherwise txt and txtInfo are stacked in two styled text views.
     * The positive button acts by type: 0 starts a download as the download button does, 3 starts
     * the task by id, 5 installs it, 6 launches the app. Other types do nothing further.
     */
    private BaseMarketDialog buildDialog(
            String title,
            String txt,
            String txtInfo,
            String positiveText,
            final int type,
            final AppInfo appInfo,
            final boolean isGrabSuccess,
            final MarketBaseActivity activity) {
        if (StringUtils2.isEmpty(title))
            title = activity.getString(R.string.dialog_exit_title);
        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(activity) {
            @Override
            protected int getDefaultDialogWidth() {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }
        };
        // The cancel button is shown unless the grab already succeeded.
        if (!isGrabSuccess)
            builder.setNegativeButtonVisible(true).setNegativeButtonText(activity.getString(R.string.cancel));
        else
            builder.setNegativeButtonVisible(false);
        if (StringUtils2.isEmpty(txtInfo))
            builder.setContentText(txt);
        else {
            LinearLayout contentContainer = new LinearLayout(activity);
            contentContainer.setOrientation(LinearLayout.VERTICAL);
            TextView tvTitle = new WrapTextView(activity);
            tvTitle.setTextColor(activity.getThemeColor(R.color.dlg_msg));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenSize(R.dimen.dlg_msg_title_size));
            tvTitle.setGravity(Gravity.CENTER_VERTICAL);
            tvTitle.setText(txt);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dpToPx(11.0f);
            contentContainer.addView(tvTitle, params);

            TextView infoView = new WrapTextView(activity);
            infoView.setTextColor(activity.getThemeColor(R.color.dlg_msg_cb));
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimenSize(R.dimen.text_size_16_pt));
            infoView.setGravity(Gravity.CENTER_VERTICAL);
            infoView.setText(txtInfo);
            LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentContainer.addView(infoView, backParams);

            builder.addContentView(contentContainer, backParams);
        }
        return builder.setTitle(title).setPositiveButtonListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case 0: {
                                String plusValue = null;
                                // Type 0 passes the fixed string only for data type 6. Data type
                                // 12 falls through to the tab-based id here, unlike the same
                                // branch in onClick.
                                if (getActivity().getDataType() == 6) {
                                    plusValue = "13631488,33685504,33685505,17825792,17825793,17891328,17891331";
                                } else if (currentTab == 1) {
                                    OpPathLabels.appendId(17956865L);
                                } else {
                                    OpPathLabels.appendId(17891331L);
                                }
                                startDownloadTask(plusValue);
                                if (currentTab == 0) {
                                    getAppIntroductionView().updateInfoViews();
                                }
                                if (currentTab == 1 && !isSelfApp) {
                                    selectTab(0);
                                    getAppIntroductionView().updateInfoViews();
                                }
                                break;
                            }
                            case 3:
                                AppDownloadManager.getInstance(activity).startTaskById(activity,
                                        appInfo.getAppId());
                                break;
                            case 5:
                                AppDownloadManager.getInstance(activity).installTask(
                                        appInfo.getAppId(), false, false);
                                break;
                            // Type 6 launches and reports only when isGrabSuccess is false. The
                            // path is captured before the background report is sent.
                            case 6:
                                if (!isGrabSuccess) {
                                    activity.startApp(appInfo.getPackageName(), appInfo.getAppId());
                                    final String path = OpPathLabels.getPath();
                                    TaskRunner.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            GiftUseTask giftTask = new GiftUseTask(getActivity());
                                            giftTask.setParams(7, appInfo.getAppId(), appInfo.getAppId(),
                                                    appInfo.getPackageName());
                                            giftTask.setPath(path);
                                            giftTask.send();
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setPositiveButtonText(positiveText).create();
    }

    /**
     * Recolours the header for the video or non-video look. Views that are still null are skipped,
     * and hidden download-count or size labels keep their colours. The size label is computed only
     * to test its tripleSpace suffix, which decides whether the first-string colour is also set;
     * updateSizeText sets the text itself.
     */
    @Override
    public void applyTheme(boolean hasTopVideo) {
        this.hasTopVideo = hasTopVideo;
        CharSequence mSizeTxt;
        // When the installed version matches, the label is the plain formatted size. Otherwise it
        // is AppManager's update detail text, which may end with RichTxtView.tripleSpace.
        if (AppManager.getInstance(baseActivity).isVersionMatch(getAppInfo().getPackageName(),
                getAppInfo().getVersionCode())) {
            mSizeTxt = FormatUtils.formatSizeBytes(getAppInfo().getSize());
        } else {
            mSizeTxt = AppManager.getUpdateTextDetail(baseActivity, getAppInfo().getSize(),
                    getAppInfo().getAppId(), getAppInfo().getPackageName(), getAppInfo().getVersionCode(), true);
        }

        if (hasTopVideo) {
            if (contactButton != null) {
                contactButton.setBackgroundResource(R.drawable.ic_contact_us_new);
            }
            if (safeLayout != null) {
                safeLayout.setBackgroundColor(baseActivity.getThemeColor(R.color.detail_safe_cover_bg));
            }
            if (followButton != null) {
                followButton.setTextColor(baseActivity.getThemeColor(R.color.general_rule_c_7));
                followButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        baseActivity.getDimenSize(R.dimen.text_size_15_pt));
                followButton.setBackgroundResource(R.drawable.follow_btn);
            }
            if (downloadNumText != null && downloadNumText.getVisibility() != View.GONE) {
                downloadNumText.setTextColor(baseActivity.getThemeColor(R.color.item_content));
            }
            if (sizeText != null && sizeText.getVisibility() != View.GONE) {
                if (mSizeTxt.toString().endsWith(RichTxtView.tripleSpace)) {
                    sizeText.setRichTextColor(baseActivity.getThemeColor(R.color.item_content));
                    sizeText.setRichTextFirstStrColor(baseActivity.getThemeColor(R.color.item_content));
                } else {
                    sizeText.setRichTextColor(baseActivity.getThemeColor(R.color.item_content));
                }
            }
        } else {
            if (contactButton != null) {
                contactButton.setBackgroundResource(R.drawable.ic_contact_us);
            }
            if (safeLayout != null) {
                safeLayout.setBackgroundColor(baseActivity.getThemeColor(R.color.detail_osae_background));
            }
            if (followButton != null) {
                followButton.setTextColor(baseActivity.getThemeColor(android.R.color.white));
                followButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        baseActivity.getDimenSize(R.dimen.text_size_16_pt));
                followButton.setBackgroundResource(R.drawable.bt_toggle);
            }
            if (downloadNumText != null && downloadNumText.getVisibility() != View.GONE) {
                downloadNumText.setTextColor(Color.WHITE);
            }
            if (sizeText != null && sizeText.getVisibility() != View.GONE) {
                if (mSizeTxt.toString().endsWith(RichTxtView.tripleSpace)) {
                    sizeText.setRichTextColor(Color.WHITE);
                    sizeText.setRichTextFirstStrColor(Color.WHITE);
                } else {
                    sizeText.setRichTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * With no contact button every touch counts as inside, so callers never treat it as an outside
     * touch.
     */
    public boolean isTouchInsideContact(MotionEvent e) {
        if (contactButton == null)
            return true;

        return MarketBaseActivity.isPointInView(contactButton, e);
    }

    public void dismissContactPopup() {
        if (popupShowing && contactPopup != null) {
            contactPopup.dismiss();
        }
    }

    /**
     * Builds the popup lazily on the first toggle. The anonymous PopupWindow overrides each show
     * and dismiss method to keep popupShowing in step, so this method and dismissContactPopup read
     * one flag. The first build returns without showing when the customer-service flag is not "1"
     * or when both preference texts are empty.
     */
    private void toggleContactPopup() {
        if (popupShowing) {
            if (contactPopup != null) {
                contactPopup.dismiss();
            }
        } else {
            if (contactPopup == null) {
                View layout = baseActivity.inflate(R.layout.app_detail_introduction_contact);
                contactPopup = new PopupWindow(layout) {

                    @Override
                    public void showAtLocation(View parent, int gravity, int x, int y) {
                        super.showAtLocation(parent, gravity, x, y);
                        popupShowing = true;
                    }

                    @Override
                    public void showAsDropDown(View anchor) {
                        super.showAsDropDown(anchor);
                        popupShowing = true;
                    }

                    @Override
                    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
                        super.showAsDropDown(anchor, xoff, yoff, gravity);
                        popupShowing = true;
                    }

                    @Override
                    public void showAsDropDown(View anchor, int xoff, int yoff) {
                        super.showAsDropDown(anchor, xoff, yoff);
                        popupShowing = true;
                    }

                    @Override
                    public void dismiss() {
                        super.dismiss();
                        popupShowing = false;
                    }
                };
                // Only the flag value "1" enables the customer-service section.
                String customerInfo = getAppInfo().getCustomerServiceFlag();
                if (StringUtils2.isEmpty(customerInfo) || !"1".equals(customerInfo))
                    return;

                View customerView = layout.findViewById(R.id.layout_customer_service);
                TextView qqView = (TextView) customerView.findViewById(R.id.txt_customer_qq_num);
                TextView phoneView = (TextView) customerView.findViewById(R.id.txt_customer_phone_num);

                customerView.setVisibility(View.VISIBLE);
                AppPreferenceStore appPrefs = AppPreferenceStore.getInstance(getActivity());
                String qqText = appPrefs.getCustomerQqInfo();
                // Bit 1 marks QQ-info text and bit 2 marks phone text. Example: both present gives
                // 3, only phone gives 2, and 0 hides the section and returns without showing the
                // popup.
                int customerInfoVisibility;
                if (!StringUtils2.isEmpty(qqText)) {
                    customerView.findViewById(R.id.layout_customer_qq).setVisibility(View.VISIBLE);
                    setHtmlText(qqView, qqText);
                    customerInfoVisibility = 1;
                } else {
                    customerInfoVisibility = 0;
                }

                String phoneText = appPrefs.getCustomerPhoneInfo();
                if (!StringUtils2.isEmpty(phoneText)) {
                    customerView.findViewById(R.id.layout_customer_phone).setVisibility(View.VISIBLE);
                    setHtmlText(phoneView, phoneText);
                    customerInfoVisibility |= 2;
                }
                if (customerInfoVisibility == 0) {
                    customerView.setVisibility(View.GONE);
                    return;
                }

                // The online-contact row routes to the contact_online case in onClick, which opens
                // feedback and closes this popup.
                layout.findViewById(R.id.contact_online).setOnClickListener(this);
                contactPopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The popup is full width with wrapping height and a transparent background, and
                // touches outside it are not delivered to the popup.
                contactPopup.setOutsideTouchable(false);
                contactPopup.setBackgroundDrawable(new ColorDrawable(0));
            }

            // Drops the popup below the contact button and lifts it by 7 dp through a negative y
            // offset.
            contactPopup.showAsDropDown(contactButton, 0, -getActivity().dpToPx(7.0f));
        }
    }

    /**
     * Shows the contact button only when the flag is "1" and at least one of the two preference
     * texts is non-empty, the same conditions toggleContactPopup checks before showing the popup.
     */
    protected void updateContactVisibility() {
        String customerInfo = getAppInfo().getCustomerServiceFlag();
        if (contactButton != null) {
            AppPreferenceStore appPrefs = AppPreferenceStore.getInstance(getActivity());
            boolean hasCustomer = !StringUtils2.isEmpty(customerInfo) && "1".equals(customerInfo)
                    && (!StringUtils2.isEmpty(appPrefs.getCustomerQqInfo()) || !StringUtils2
                            .isEmpty(appPrefs.getCustomerPhoneInfo()));
            contactButton.setVisibility(hasCustomer ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Follow flag 1 shows the button; any other value hides it. requestLayout lets the header
     * re-measure after the change.
     */
    protected void updateFollowVisibility() {
        int followInfo = getAppInfo().getFollowFlag();
        followButton.getLayoutParams();
        if (followButton != null) {
            if (followInfo == 1) {
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
            }
            followButton.requestLayout();
        }
    }

    /**
     * Replaces an HTML URLSpan with a ClickableSpan on the same range and with the same flags,
     * then removes the original. The link's URI scheme picks the action: the first scheme opens
     * openWpaChat with the URI host when the package passed to hasInstalled is present, otherwise
     * it shows a toast; txtTel opens the dialer. Other schemes do nothing.
     */
    protected void replaceLinkSpan(SpannableStringBuilder spannableStringBuilder, final URLSpan span,
            View targetView) {
        int start = spannableStringBuilder.getSpanStart(span);
        int end = spannableStringBuilder.getSpanEnd(span);
        int flag = spannableStringBuilder.getSpanFlags(span);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri data = Uri.parse(span.getURL());

                if ("txtQQ".equals(data.getScheme())) {
                    if (AppManager.getInstance(getActivity()).hasInstalled("com.tencent.mobileqq")) {
                        ((AppDetailsActivity) baseActivity).openWpaChat(data.getHost());
                    } else {
                        getActivity().showToast("QQ未安裝", Toast.LENGTH_SHORT);
                    }
                    dismissContactPopup();
                } else if ("txtTel".equals(data.getScheme())) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL");
                    phoneIntent.setData(Uri.parse("tel:" + data.getHost()));
                    baseActivity.startActivity(phoneIntent);
                    dismissContactPopup();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Links draw without underline, in detail_theme_color.
                ds.setUnderlineText(false);
                ds.setColor(getActivity().getThemeColor(R.color.detail_theme_color));
            }
        }, start, end, flag);
        spannableStringBuilder.removeSpan(span);
    }

    // turns the HTML text into clickable QQ and phone links
    protected void setHtmlText(TextView textView, String srcStr) {
        // Html.fromHtml turns anchor tags into URLSpans. Each one is replaced before the text is
        // set, so every link runs the custom handlers instead of opening a browser.
        CharSequence html = Html.fromHtml(srcStr);
        SpannableStringBuilder spannable = new SpannableStringBuilder(
                html);
        URLSpan[] urls = spannable.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceLinkSpan(spannable, span, textView);
        }

        textView.setText(spannable);
        textView.setLinksClickable(true);
        textView.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is needed for ClickableSpans to receive taps. The transparent
        // highlight removes the pressed-link background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Flips the favourite buttons before the request goes out, and leaves delFavButton
     * non-clickable until setDelFavBtnClickable re-enables it.
     */
    private void addFavorite() {
        showDelFavButton();
        delFavButton.setClickable(false);
        // The id is appended only to capture the path for this request, then removed, so
        // OpPathLabels ends as it started.
        OpPathLabels.appendId(17891334L);
        String path = OpPathLabels.getPath();
        OpPathLabels.removeBackward(17891334L, true);
        AppManager.getInstance(this.getActivity()).addFavorite(
                getActivity(), FavoritesInfo.fromAppInfo(getAppInfo()), path);
    }

    public void showDelFavButton() {
        if (delFavButton != null) {
            delFavButton.setVisibility(View.VISIBLE);
        }
        if (addFavButton != null) {
            addFavButton.setVisibility(View.GONE);
        }
    }

    public void showAddFavButton() {
        if (delFavButton != null) {
            delFavButton.setVisibility(View.GONE);
        }
        if (addFavButton != null) {
            addFavButton.setVisibility(View.VISIBLE);
        }
    }

    public void setAddFavBtnClickable(boolean clickable) {
        if (addFavButton != null)
            addFavButton.setClickable(clickable);
    }

    public void setDelFavBtnClickable(boolean clickable) {
        if (delFavButton != null)
            delFavButton.setClickable(clickable);
    }

    /**
     * Sets the in-progress text only. following stays unchanged until showFollowCancel is called.
     */
    private void addFollow() {
        followButton.setText(R.string.app_following);
        OpPathLabels.appendId(17891349L);
        String path = OpPathLabels.getPath();
        OpPathLabels.removeBackward(17891349L, true);
        AppManager.getInstance(this.getActivity())
                .addFollow(getActivity(), FollowsInfo.fromAppInfo(getAppInfo()), path, getActivity());
    }

    public void showFollowCancel() {
        followButton.setText(R.string.app_follow_cancel);
        following = true;
    }

    public void showFollowState() {
        followButton.setText(R.string.app_follow);
        following = false;
    }

    public boolean getHasTopVideo() {
        return hasTopVideo;
    }

    /**
     * darkTheme is set at construction and never reassigned here, so this returns its current
     * value: true after useLightTheme, false after useDarkTheme.
     */
    public boolean getCurrentState() {
        return darkTheme == null ? true : darkTheme.get();
    }

    /**
     * For activate type 3, a background task removes the app's download record if one exists. The
     * app is launched at once, without waiting for that cleanup.
     */
    private void openApp() {
        if (getActivity() != null) {
            final AppInfo info = this.getAppInfo();
            if (info.getActivateType() == 3) {
                TaskRunner.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null
                                && DownloadDatabase.getInstance(getActivity()).countById(info.getAppId()) != 0) {
                            AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
                            AppDownloadManager.getInstance(getActivity()).removeTaskById(info.getAppId());
                        }
                    }
                });
            }
            getActivity().startApp(info.getPackageName(), info.getAppId());
        }
    }

    /**
     * Installs from the AppInfo with both flags false.
     */
    private void installApp() {
        AppDownloadManager.getInstance(getActivity()).installAppInfo(getAppInfo(), false, false);
    }

    /**
     * Resumes the task by id and passes the app's download tip in a TextHolder. The id callback
     * does nothing.
     */
    private void startDownload() {
        TextHolder info = new TextHolder();
        info.setText(getAppInfo().getDownloadTip());

        AppDownloadManager.getInstance(getActivity()).startTaskById(
                getActivity(),
                getAppInfo().getAppId(), new AppDownloadManager.AppIdCallback() {
                    @Override
                    public void onCallback(long appId) {
                    }
                }, info);
    }

    private void pauseDownload() {
        AppDownloadManager.getInstance(getActivity()).pauseTaskById(getAppInfo().getAppId());
    }

    /**
     * Asks for confirmation first. When OK is pressed, a task already installing is kept; any
     * other task is removed.
     */
    private void cancelDownload() {
        if (getActivity() != null) {
            getActivity().showConfirmDialog(null, Integer.valueOf(R.string.dlg_msg_cancel_download),
                    Integer.valueOf(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppDownloadManager.getInstance(getActivity()).isInstalling(
                                    getAppInfo().getAppId())) {
                                AppDownloadManager.getInstance(getActivity())
                                        .removeTaskById(getAppInfo().getAppId());
                            }
                        }
                    }, Integer.valueOf(R.string.cancel), null);
        }
    }

    /**
     * A null app name falls back to the default detail title. The alpha is then reapplied for the
     * current scroll offset, so a new title does not appear at full opacity over an unscrolled
     * header.
     */
    private void refreshTitle() {
        String title = appInfo.getAppName();
        if (title == null) {
            actionBar.setTitle(activity.getStringRes(R.string.detail_actionbar_title));
        } else
            actionBar.setTitle(title);
        updateTitleAlpha(scrollY);
    }

    public int getCurrentScrollY() {
        return scrollY;
    }

    /**
     * Acts only on tab 0 outside activate mode. Button states 2, 3 and 4 reset the download label
     * and icon to the plain download look.
     */
    public void updateButtonText() {
        if (!getActivity().isActivateMode()) {
            switch (currentTab) {
                case 0:
                    switch (getAppInfo().getButtonState()) {
                        case 2:
                        case 3:
                        case 4:
                            downloadText.setText(getActivity().getString(R.string.download));
                            downloadIcon.setImageResource(R.drawable.ic_down_icon);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns early when the activity is gone or finishing or no AppInfo is set. The label is
     * computed on the calling thread and applied in a runnable posted to the UI thread, which
     * checks the activity again.
     */
    public void updateSizeText() {
        final MarketBaseActivity activity = getActivity();
        if (activity == null || activity.isFinishing() ||
                getAppInfo() == null) {
            return;
        }

        // Example: an installed version that matches gives the formatted size alone. A mismatch
        // gives AppManager's update text, whose tripleSpace suffix switches the view to rich mode
        // with the line icon.
        final CharSequence sizeLabel = AppManager.getInstance(getActivity()).isVersionMatch(
                getAppInfo().getPackageName(), getAppInfo().getVersionCode())
                ? FormatUtils.formatSizeBytes(getAppInfo().getSize())
                : AppManager.getUpdateTextDetail(activity, getAppInfo().getSize(),
                        getAppInfo().getAppId(), getAppInfo().getPackageName(), getAppInfo().getVersionCode(), true);

        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (hasTopVideo) {
                    if (sizeText != null && activity != null && !activity.isFinishing()) {
                        // Both branches trim the label before display, so the tripleSpace suffix
                        // only selects the mode and is never shown.
                        if (sizeLabel.toString().endsWith(RichTxtView.tripleSpace)) {
                            sizeText.setRichTextColor(activity.getThemeColor(R.color.item_content));
                            sizeText.setRichTextFirstStrColor(activity
                                    .getThemeColor(R.color.item_content));
                            sizeText.setMode(RichTxtView.MODE_RICH);
                            sizeText.setRichTextWithIcon(sizeLabel.toString().trim(),
                                    R.drawable.bg_flow_line01);
                            sizeText.setVisibility(View.VISIBLE);
                            sizeText.requestLayout();
                        } else {
                            sizeText.setRichTextColor(activity.getThemeColor(R.color.item_content));
                            sizeText.setMode(RichTxtView.MODE_TEXT);
                            sizeText.setRichText(sizeLabel.toString().trim());
                            sizeText.setVisibility(View.VISIBLE);
                            sizeText.requestLayout();
                        }
                    }
                } else if (sizeText != null && activity != null && !activity.isFinishing()) {
                    if (sizeLabel.toString().endsWith(RichTxtView.tripleSpace)) {
                        sizeText.setRichTextColor(Color.WHITE);
                        sizeText.setRichTextFirstStrColor(Color.WHITE);
                        sizeText.setMode(RichTxtView.MODE_RICH);
                        sizeText.setRichTextWithIcon(sizeLabel.toString().trim(),
                                R.drawable.bg_flow_line01);
                        sizeText.setVisibility(View.VISIBLE);
                        sizeText.requestLayout();
                    } else {
                        sizeText.setRichTextColor(Color.WHITE);
                        sizeText.setMode(RichTxtView.MODE_TEXT);
                        sizeText.setRichText(sizeLabel.toString().trim());
                        sizeText.setVisibility(View.VISIBLE);
                        sizeText.requestLayout();
                    }
                }
            }
        });
    }

    private void refreshInfo() {
        // An empty app name shows the package name with a fixed rating of 5.0.
        if (!StringUtils2.isEmpty(getAppInfo().getAppName())) {
            appNameText.setText(getAppInfo().getAppName());
            ratingBar.setRating(getAppInfo().getRating());
        } else {
            appNameText.setText(getAppInfo().getPackageName());
            ratingBar.setRating(5.0f);
        }
        // The download count is hidden when empty or equal to the literal text "null". Otherwise
        // it is suffixed with the downloadnums string and coloured for the current scheme.
        if (!StringUtils2.isEmpty(getAppInfo().getDownloadNumText()) && !"null".equals(getAppInfo().getDownloadNumText())) {
            downloadNumText.setVisibility(View.VISIBLE);
            downloadNumText.setText(getAppInfo().getDownloadNumText()
                    + getActivity().getStringRes(R.string.downloadnums));

            if (hasTopVideo) {
                downloadNumText.setTextColor(baseActivity.getThemeColor(R.color.item_content));
            } else
                downloadNumText.setTextColor(Color.WHITE);
        } else {
            downloadNumText.setVisibility(View.GONE);
        }

        updateSizeText();

        // The OSAE section is built and added to safeLayout once, only when the list is non-empty.
        // Later calls only update its highlight for hasTopVideo.
        if (osaeView == null) {
            List<AppOsaeInfo> osaeInfos = getAppInfo().getOsaeList();
            if (osaeInfos != null && osaeInfos.size() > 0 && osaeView == null) {
                osaeView = new OsaeSafetySection(getActivity(), osaeInfos);
                safeLayout.addView(osaeView.getRootView());
                osaeView.bindViews();
                osaeView.setHighlighted(hasTopVideo);
            }
        } else {
            osaeView.setHighlighted(hasTopVideo);
        }
    }

    /**
     * Recycles topLayout's drawables through the activity before the superclass releases the rest.
     */
    @Override
    public void release() {
        if (baseActivity != null) {
            baseActivity.recycleViewDrawable(topLayout);
        }
        super.release();
    }

    /**
     * The bitmap argument is checked only for null. The background comes from updateTopAlpha for
     * the current scroll, and the activity receives topBitmap.
     */
    public void setActionBarBackground(Bitmap bitmap) {
        if (baseActivity != null && bitmap != null && topLayout != null) {
            updateTopAlpha(scrollY);
            activity.blurBitmap = topBitmap;
        }
    }

    /**
     * Interpolates title alpha from 0 at the top to 1 at the sticky height. Example: height 456
     * and scrollY 114 give 0.25.
     */
    private void updateTitleAlpha(int scrollY) {
        if (scrollY <= 0) {
            TitleAlphaHelper.applyAlpha(actionBar.getTitle(), 0.0f);
        } else if (scrollY >= stickyNavLayout.getTopViewHeight()) {
            TitleAlphaHelper.applyAlpha(actionBar.getTitle(), 1.0f);
        } else {
            TitleAlphaHelper.applyAlpha(actionBar.getTitle(), (float) scrollY
                    / stickyNavLayout.getTopViewHeight());
        }
    }

    /**
     * Maps the scroll offset to background alpha and icon style. Returns early until both the top
     * container and the action bar have backgrounds. Past the sticky height everything is opaque
     * with light icons. At 0 everything is transparent with dark icons. In between, background
     * alpha is (scrollY * 255) / height, and icons switch style at half the height.
     */
    private void updateTopAlpha(int scrollY) {
        if (topLayout == null || topLayout.getBackground() == null ||
                actionBar == null || actionBar.getBackground() == null) {
            return;
        }

        // Fully collapsed: the top background is opaque. Without a video, blurBg is hidden and the
        // tab bar background stays clear; with a video, the action bar background also becomes
        // opaque.
        if (scrollY >= stickyNavLayout.getTopViewHeight()) {
            useLightTheme();
            if (!getHasTopVideo()) {
                topLayout.getBackground().setAlpha(255);
                blurBg.setVisibility(View.GONE);
                View tabBar = topLayout.findViewById(R.id.tab_bar);
                if (tabBar != null && tabBar.getBackground() != null) {
                    tabBar.getBackground().setAlpha(0);
                }
            } else {
                topLayout.getBackground().setAlpha(255);
                actionBar.getBackground().setAlpha(255);
            }
            actionBar.getIvArrow().setAlpha(255);
            actionBar.getActionView(-1).getIconView().setAlpha(255);
            actionBar.getActionView(-4).getIconView().setAlpha(255);
        } else {
            // Not collapsed and no video: the blurred backdrop is shown again and the top
            // container starts from transparent before the alpha below is applied.
            if (!getHasTopVideo()) {
                blurBg.setVisibility(View.VISIBLE);
                topLayout.getBackground().setAlpha(0);
                View tabBar = topLayout.findViewById(R.id.tab_bar);
                if (tabBar != null && tabBar.getBackground() != null) {
                    tabBar.getBackground().setAlpha(0);
                }
            }
            if (scrollY <= 0) {
                useDarkTheme();
                topLayout.getBackground().setAlpha(0);
                actionBar.getBackground().setAlpha(0);
            } else {
                // Example: height 456 and scrollY 342 give alpha (342 * 255) / 456 = 191. Since
                // 342 is at least 228, the light icons are used with icon alpha 191 / 2 = 95.
                final int alpha = (scrollY * 255) / stickyNavLayout.getTopViewHeight();
                topLayout.getBackground().setAlpha(alpha);
                actionBar.getBackground().setAlpha(alpha);
                int iconAlpha;
                if (scrollY >= stickyNavLayout.getTopViewHeight() / 2) {
                    useLightTheme();
                    iconAlpha = alpha / 2;
                } else {
                    useDarkTheme();
                    // Below half the height, the icon alpha is twice the remaining transparency,
                    // (255 - alpha) * 2.
                    iconAlpha = (255 - alpha) * 2;
                }
                actionBar.getIvArrow().setAlpha(iconAlpha);
                actionBar.getActionView(-1).getIconView().setAlpha(iconAlpha);
                actionBar.getActionView(-4).getIconView().setAlpha(iconAlpha);
            }
        }
    }

    /**
     * Passes -1, which makes setDarkThemeIcon load the icon resources directly instead of tinting
     * drawables.
     */
    private void useLightTheme() {
        setDarkThemeIcon(-1);
    }

    /**
     * Acts only when darkTheme is false: it sets the flag, refreshes the downloads badge and
     * installs the plain back and search icons. An alpha other than -1 would apply that alpha to
     * freshly loaded drawables.
     */
    private void setDarkThemeIcon(int alpha) {
        if (!darkTheme.get()) {
            darkTheme.set(true);
            int downloadingCount = AppDownloadManager.getInstance(MarketApplication.getAppContext())
                    .getActiveDownloadCount();
            // The badge count is capped at 99: 150 active downloads display as 99.
            actionBar.updateBadge(-4, downloadingCount <= 99 ? downloadingCount : 99, false,
                    darkTheme.get());
            if (alpha == -1) {
                actionBar.getIvArrow().setImageResource(R.drawable.ic_back);
                actionBar.getActionView(-1).setTagIcon(Integer.valueOf(R.drawable.ic_ab_search));
            } else {
                Drawable drawable = baseActivity.getDrawableRes(R.drawable.ic_back);
                drawable.setAlpha(alpha);
                actionBar.getIvArrow().setImageDrawable(drawable);

                Drawable searchDrawable = baseActivity.getDrawableRes(R.drawable.ic_ab_search);
                searchDrawable.setAlpha(alpha);

                actionBar.getActionView(-1).setTagIcon(searchDrawable);
            }
        }
    }

    /**
     * Mirror of setDarkThemeIcon: acts only when darkTheme is true, clears it, refreshes the badge
     * and restores the _personal and _detail icons set in layoutTabBar.
     */
    private void useDarkTheme() {
        if (darkTheme.get()) {
            darkTheme.set(false);
            int downloadingCount = AppDownloadManager.getInstance(MarketApplication.getAppContext())
                    .getActiveDownloadCount();
            actionBar.updateBadge(-4, downloadingCount <= 99 ? downloadingCount : 99, false,
                    darkTheme.get());
            actionBar.getIvArrow().setImageResource(R.drawable.ic_back_personal);
            actionBar.getActionView(-1).setTagIcon(Integer.valueOf(R.drawable.ic_ab_search_detail));
        }
    }

    @Override
    public void onTabChanged(int index) {
        // Registers the result receiver for every index except tab 1 on an app that is not the
        // host.
        if (isSelfApp || index != 1) {
            getActivity().addResultReceiver(resultReceiver);
        }
        super.onTabChanged(index);
    }

    @Override
    public void onTabSelected(int index, boolean needScroll) {
        super.onTabSelected(index, needScroll);
        // Acts only on a real tab change. Tabs 0 and 1 force the action bar
        // visible; other tabs keep whatever showObtainDialogOptional set.
        if (currentTab != index) {
            // The tab index changes before the replay, so the button labels and the visibility
            // rules see the new tab.
            currentTab = index;
            switch (index) {
                case 0:
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    bottomBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Replays the cached state instead of querying the download manager, because only the
            // tab-dependent labels need to change.
            updateDownloadState(downloadState, true);
            updateButtonText();
        }
    }

    /**
     * Both methods select index 1. This one passes false as the second argument of selectTab.
     */
    public void selectTabOne() {
        selectTab(1, false);
    }

    public void selectTabTwo() {
        selectTab(1);
    }

    /**
     * Views added here are handed to the pager as interceptor views.
     */
    public void addPageView(View view) {
        getViewPager().addInterceptorView(view);
    }

    public void removePageView(View view) {
        getViewPager().removeInterceptorView(view);
    }

    /**
     * Data type 6 gets a fixed path string; other types pass the current OpPathLabels path to the
     * page's onAction.
     */
    @Override
    public boolean loadPage(int index, View source) {
        String path = OpPathLabels.getPath();
        String pagePath = getActivity().getDataType() == 6 ? "13631488,33685504,33685505" : path;
        return pages[index].onAction(pagePath);
    }

    public void notifyPageRefresh(int index) {
        pages[index].onRefresh();
    }

    /**
     * Refreshes openable and the page before creating its view. For tab 0 it also sets the title
     * and header info and requests three images (package name, icon URL and, when present, decor
     * URL), unless the activity needs a reload. Results come back through the image-target
     * callbacks keyed by those tags.
     */
    @Override
    public View createPageView(int index) {
        updateOpenable();
        notifyPageRefresh(index);
        if (index == 0) {
            refreshTitle();
            refreshInfo();
            if (!activity.needsReload) {
                ImageLoader3.getInstance(getActivity()).displayImage(getAppInfo().getPackageName(), this);
                ImageLoader3.getInstance(getActivity()).displayImage(getAppInfo().getIconUrl(), this);
                if (!TextUtils.isEmpty(getAppInfo().getDecorUrl()))
                    ImageLoader3.getInstance(getActivity()).displayImage(getAppInfo().getDecorUrl(), this);
            }
        }
        return pages[index].createView();
    }

    /**
     * Refreshes the download state when page 0 is shown and, when extra content exists, page 1 for
     * the host app or page 2 for other apps. Every shown page is then resumed.
     */
    @Override
    public void onPageShown(int index) {
        if (index == 0 || (!noExtraTabs && (isSelfApp ? index == 1 : index == 2))) {
            refreshDownloadState(true);
        }
        pages[index].onResume();
    }

    /**
     * Forwards activity results to every created page; null slots are skipped.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onResume() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].onResume();
            }
        }
    }

    /**
     * Also pauses the activity's top video and auto-play after pausing the pages.
     */
    public void onPause() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].onPause();
            }
        }
        activity.pauseTopVideo();
        activity.pauseAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].onStop();
            }
        }
    }

    /**
     * Marks pages destroyed, removes the count listener added in layoutTabBar and unregisters the
     * banner when it exists.
     */
    public void onDestroy() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].markDestroyed();
            }
        }

        AppDownloadManager.getInstance(baseActivity).removeCountListener(this);
        if (bannerLayout != null)
            bannerLayout.unregister();
    }

    /**
     * Delegates to the page's canClose for that index, without a bounds check.
     */
    public boolean isPageReady(int index) {
        return pages[index].canClose();
    }

    /**
     * While the activity is pending exit, the view takes the spec sizes directly and its children
     * are not measured again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!activity.pendingExit) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
        }
    }

    /**
     * Children receive the event first through super. touchFilter only observes it and cannot
     * change what super returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        View videoview = getActivity().getVideoView();
        // On tab 0 the screenshot scroller and the user-download recycler are registered as return
        // views and the video view as ignored. Touches on the banner GIF are not passed to
        // touchFilter.
        if (currentTab == 0) {
            AppIntroductionPage introductionPage = getAppIntroductionView();
            if (introductionPage != null) {
                View[] views = new View[] {
                        introductionPage.getScreenshotsScroll(), introductionPage.getUserDownloadRecycler()
                };
                touchFilter.addReturnViews(views);
                touchFilter.addIgnoredView(videoview);
                if (!isTouchOnBanner(ev))
                    touchFilter.handleTouchEvent(ev, getActivity().getSlidingReturnWidth());
            }
        } else {
            touchFilter.addIgnoredView(videoview);
        }
        return result;
    }

    /**
     * Uses raw screen coordinates against the GIF's on-screen rectangle. Left and top are
     * inclusive, right and bottom exclusive. Example: a GIF at (0, 300) sized 1080 by 200 matches
     * y from 300 up to 499. A hidden GIF or a null event never matches.
     */
    public boolean isTouchOnBanner(MotionEvent ev) {
        if (this.ignoredGif == null || !this.ignoredGif.isShown() || ev == null)
            return false;
        int[] location = new int[2];
        this.ignoredGif.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + this.ignoredGif.getWidth();
        int bottom = top + this.ignoredGif.getHeight();
        if (ev.getRawX() >= left && ev.getRawX() < right
                && ev.getRawY() >= top
                && ev.getRawY() < bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Page 3, or page 2 for the host app or an app without extra content, gets a custom empty view
     * with two variants stacked in one RelativeLayout. canShowDialogs picks which variant is
     * visible.
     */
    @Override
    public View createNoContentView(final int page) {
        if (page == 3 || ((isSelfApp || noExtraTabs) && page == 2)) {
            super.createNoContentView(page);
            noContentLayout = new RelativeLayout(getActivity());
            View innerView = inflate(activity, R.layout.no_content_layout, null);
            ((ImageView) innerView.findViewById(R.id.img_icon)).setImageResource(R.drawable.bg_no_comment);
            TextView contentText = (TextView) innerView.findViewById(R.id.txt_no_content);
            ((TextView) innerView.findViewById(R.id.btn_no_content_goto_home))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MarketBaseActivity.goHome(getActivity());
                        }
                    });
            contentText.setLines(2);

            // The second variant hides its refresh button and adds a blank view of
            // detail_comment_bottom_height at its bottom, so its content is not covered by the
            // bottom bar.
            View scrlView = inflate(activity, R.layout.landscape_btn_no_content_layout, null);
            ((ImageView) scrlView.findViewById(R.id.img_icon)).setImageResource(R.drawable.bg_no_comment);
            TextView scrlText = (TextView) scrlView.findViewById(R.id.txt_no_content);
            ((TextView) scrlView.findViewById(R.id.btn_no_content_refresh)).setVisibility(View.GONE);

            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            innerView.setId(R.id.innercontainer);
            scrlView.setId(R.id.landscape);
            View aView = new View(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getDimenSize(R.dimen.detail_comment_bottom_height));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout) scrlView.findViewById(R.id.landscape_bottom_layout)).addView(aView, params);

            noContentLayout.addView(scrlView, contentParams);
            noContentLayout.addView(innerView, contentParams);
            // When dialogs can be shown, the variant without the go-home button is visible;
            // otherwise the inner variant with that button is visible.
            if (this.getActivity().canShowDialogs()) {
                if (noContentLayout != null) {
                    noContentLayout.findViewById(R.id.innercontainer)
                            .setVisibility(View.GONE);
                    noContentLayout.findViewById(R.id.landscape)
                            .setVisibility(View.VISIBLE);
                }
            } else {
                noContentLayout.findViewById(R.id.landscape)
                        .setVisibility(View.GONE);
                noContentLayout.findViewById(R.id.innercontainer)
                        .setVisibility(View.VISIBLE);
            }

            return noContentLayout;
        } else if (isSelfApp && noExtraTabs && page == 1) {
            // the related-apps page of the market itself hides the refresh buttons
            View superView = super.createNoContentView(page);
            baseActivity.getString(R.string.history_no_content);
            // For the host app without extra content, page 1 uses the superclass view with the
            // refresh button hidden in both of its containers.
            View superInner = superView.findViewById(R.id.innercontainer);
            View scrolCon = superView.findViewById(R.id.scrollcontainer);
            superInner.findViewById(R.id.btn_no_content_refresh).setVisibility(View.GONE);
            scrolCon.findViewById(R.id.btn_no_content_refresh).setVisibility(View.GONE);

            return superView;
        } else {
            return super.createNoContentView(page);
        }
    }

    /**
     * A fixed root node id, independent of the page set.
     */
    @Override
    public long getRootUiNode() {
        return 17825792L;
    }

    /**
     * Both UI-node lookups come straight from the page object at that index, as its title and menu
     * resources.
     */
    @Override
    public long getPageUiNode(int index) {
        return pages[index].getTitleRes();
    }

    @Override
    public long getPageItemId(int index) {
        return pages[index].getMenuRes();
    }

    /**
     * Out-of-range indices are ignored here; the other per-index methods index pages directly.
     */
    @Override
    public void loadPage(int index) {
        if (index >= 0 && pages != null && index < pages.length)
            pages[index].onRefresh();
    }

    /**
     * The count is fixed by onInfoSet and does not change afterwards.
     */
    @Override
    public int getPageCount() {
        return pages.length;
    }

    /**
     * Maps a slot to a title by shifting into tabTitles. Index 0 and index 3 use their own entry.
     * Example: the host app with extra content has pages intro, community and recommendations, so
     * index 1 reads tabTitles[2] (community) and index 2 reads tabTitles[3] (featured).
     */
    @Override
    public CharSequence getPageTitle(int index) {
        CharSequence title;
        switch (index) {
            case 1:
                if (isSelfApp && noExtraTabs) {
                    title = getActivity().getStringRes(tabTitles[index + 2]);
                } else if (isSelfApp && !noExtraTabs) {
                    title = getActivity().getStringRes(tabTitles[index + 1]);
                } else if (!isSelfApp && noExtraTabs) {
                    title = getActivity().getStringRes(tabTitles[index]);
                } else {
                    title = getActivity().getStringRes(tabTitles[index]);
                }
                break;
            case 2:
                if (isSelfApp && noExtraTabs) {
                    title = getActivity().getStringRes(tabTitles[index]);
                } else if (isSelfApp && !noExtraTabs) {
                    title = getActivity().getStringRes(tabTitles[index + 1]);
                } else if (!isSelfApp && noExtraTabs) {
                    title = getActivity().getStringRes(tabTitles[index + 1]);
                } else {
                    title = getActivity().getStringRes(tabTitles[index]);
                }
                break;
            default:
                title = getActivity().getStringRes(tabTitles[index]);
                break;
        }
        return title;
    }

    /**
     * Stores the offset, then updates background and title alpha. The banner's drag limit follows
     * the header. Example: height 456 scrolled by 100, with a 144 px action bar, a 120 px tab bar
     * and a 72 px status bar, gives 456 - 100 + 144 + 120 + 72 = 692.
     */
    @Override
    public void onScrolled(int l, int scrollY) {
        this.scrollY = scrollY;
        updateTopAlpha(scrollY);
        updateTitleAlpha(scrollY);
        bannerLayout.setDragTopLimit(stickyNavLayout.getTopViewHeight() - scrollY + getActivity()
                .getDimenPx(R.dimen.action_bar_height) + getActivity().getDimenPx(R.dimen.tab_bar_height) +
                getStatusBarHeightLimit(), true);
    }

    @Override
    public void onScrollEnd() {
    }

    /**
     * The status bar height counts toward the limits only when the status bar is translucent.
     */
    private int getStatusBarHeightLimit() {
        return baseActivity.isStatusBarTranslucent() ? baseActivity.getStatusBarHeight() : 0;
    }

    /**
     * With image loading switched off, no default drawable is returned. Otherwise decor, icon and
     * package-name tags look up DrawableCache; the decor result is also kept in decorDrawable.
     */
    @Override
    public Drawable getDefaultDrawable(Object tag) {
        Drawable drawable = null;
        if (!isConnected()) {
            setTopImage((Drawable) null, false);
        } else if (tag.equals(getAppInfo().getDecorUrl())) {
            decorDrawable = DrawableCache.getDrawable(tag);
            drawable = decorDrawable;
        } else if (tag.equals(getAppInfo().getIconUrl())
                || tag.equals(getAppInfo().getPackageName())) {
            drawable = DrawableCache.getDrawable(tag);
        }
        return drawable;
    }

    /**
     * Only icon and decor URL tags get an error drawable. The key is the decimal text of the tag's
     * String.hashCode. A stored drawable is used first; otherwise it is fetched and fromCache is
     * set for the next setTopImage call.
     */
    @Override
    public Drawable getErrorDrawable(Object tag) {
        Drawable error = null;
        if (!TextUtils.isEmpty((String) tag)) {
            if (tag.equals(getAppInfo().getIconUrl()) || tag.equals(getAppInfo().getDecorUrl())) {
                String tagStr = String.valueOf(tag.hashCode());

                Drawable bitmap = ImageLoader3.loadDrawable(getActivity(), tagStr, false);
                if (bitmap != null) {
                    error = bitmap;
                } else if (!tag.equals(getAppInfo().getPackageName())) {
                    error = ImageLoader3.fetchDrawable(getActivity(), tagStr, (String) tag, false);
                    fromCache = true;
                }
            }
        }
        return error;
    }

    /**
     * Only the icon and decor URLs are loaded, and only while image loading is on. Package-name
     * tags and any other tag always return false.
     */
    @Override
    public boolean needsLoad(Object tag) {
        if (tag.equals(getAppInfo().getIconUrl())) {
            return isConnected();
        } else if (tag.equals(getAppInfo().getDecorUrl())) {
            return isConnected();
        } else {
            return false;
        }
    }

    /**
     * Decor and icon may arrive in either order. A decor that comes first is held until the icon
     * is set, and a decor that comes later is applied at once if the icon is already loaded.
     */
    @Override
    public void setDrawable(Object tag, Drawable drawable) {
        if (tag.equals(getAppInfo().getDecorUrl())) {
            decorDrawable = drawable;
            if (iconLoaded) {
                iconDecor.setDecorDrawable(decorDrawable);
            }
        } else if (tag.equals(getAppInfo().getIconUrl())
                || tag.equals(getAppInfo().getPackageName())) {
            // The icon is cached and retained in DrawableCache, then drives the header image and
            // background blur in setTopImage.
            DrawableCache.putDrawable(tag, drawable);
            DrawableCache.retainDrawable(drawable);
            setTopImage(drawable, fromCache);

            iconLoaded = true;
            if (decorDrawable != null) {
                iconDecor.setDecorDrawable(decorDrawable);
            }
        }
    }

    /**
     * Checks the image-loading switch, not network availability.
     */
    public boolean isConnected() {
        return SettingsManager.getInstance(getActivity()).isImageLoadingOn();
    }

    /**
     * Rebuilds the bottom bar for a task state. States 1 and 2 show progress with pause, and 2
     * also shows a waiting label. State 3 shows progress with start, 9 the validating text, 8 the
     * validate button, and 5 install or installing. States 6, 4 and 10 show open, update or
     * no-update for installed apps and download otherwise. Null or 0 falls back to open/update if
     * installed, download if not.
     */
    private void updateDownloadState(Integer downloadState, boolean waitResponse) {
        if (getAppInfo() == null || getActivity() == null) {
            return;
        }

        String installedPath = getAppInfo().getPackageName();
        if (installedPath == null || !installedPath.equals(getAppInfo().getPackageName())) {
            return;
        }

        Logger.logDebug("====detail downloadState = " + downloadState + "=====");

        // resetButtons hides and enables every action button except installingButton, so each
        // branch only shows what it needs, and the branches that matter set installingButton
        // themselves.
        resetButtons();
        AppManager appManager = AppManager.getInstance(getActivity());
        AppDownloadManager downloadManager = AppDownloadManager.getInstance(getActivity());
        // installed drives the state 6 remap just below and the branches for 5, 4, 10 and the
        // no-task case.
        boolean installed = appManager.hasInstalled(installedPath);

        // validating but not installed yet: offer installation
        if (downloadState != null && downloadState.intValue() == 6 && !installed) {
            downloadState = 5;
        }

        // Stored after the remap, so onTabSelected replays the remapped value.
        this.downloadState = downloadState;

        if (downloadState != null && downloadState.intValue() != 0) {
            if (downloadState.intValue() == 2) {
                optionLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                showObtainDialogOptional(0);
                showPauseButton();
                updateProgress(waitResponse, true);
            } else if (downloadState.intValue() == 1) {
                optionLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                showObtainDialogOptional(0);
                showPauseButton();
                updateProgress(waitResponse, false);
            } else if (downloadState.intValue() == 3) {
                optionLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                showObtainDialogOptional(0);
                showStartButton();
                updateProgress(waitResponse, false);
            } else if (downloadState.intValue() == 9) {
                // State 9 hides all action buttons and shows only the validating text.
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                validatingText.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                installButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                noUpdateButton.setVisibility(View.GONE);
                showObtainDialogOptional(0);
            } else if (downloadState.intValue() == 8) {
                // State 8 clears progress and shows only the validate button.
                resetProgress();
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                validatingText.setVisibility(View.GONE);
                validateButton.setVisibility(View.VISIBLE);
                installButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                noUpdateButton.setVisibility(View.GONE);
                showObtainDialogOptional(0);
            } else if (downloadState.intValue() == 5) {
                // State 5: install is offered. For an installed app the comment-bar rules follow
                // the current tab; for an app that is not installed they use tab 0.
                resetProgress();
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                validatingText.setVisibility(View.GONE);
                validateButton.setVisibility(View.GONE);
                // On tab 1 for an app that is not the host, the install label becomes
                // install-and-comment with its icon left invisible (keeping its space); activate
                // mode hides the icon and uses the activate-code label.
                if (installed) {
                    showObtainDialogOptional(currentTab);
                    installButton.setVisibility(View.VISIBLE);
                    if (!isSelfApp && currentTab == 1) {
                        installText.setText(getActivity().getString(R.string.btn_install_and_comment));
                        installIcon.setVisibility(View.INVISIBLE);
                    } else if (getActivity().isActivateMode()) {
                        installIcon.setVisibility(View.GONE);
                        installText.setText(getActivity()
                                .getString(R.string.install_and_obtain_activate_code));
                    } else {
                        installIcon.setVisibility(View.VISIBLE);
                        installText.setText(getActivity().getString(R.string.install));
                    }
                    // When the package is this application's own, the install button stays visible
                    // with its plain or comment label. For other apps only the enabled state of
                    // the open button is set here.
                    if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                        installButton.setVisibility(View.VISIBLE);
                        if (!isSelfApp && currentTab == 1) {
                            installText.setText(getActivity().getString(R.string.btn_install_and_comment));
                            installIcon.setVisibility(View.INVISIBLE);
                        } else {
                            installIcon.setVisibility(View.VISIBLE);
                            installText.setText(getActivity().getString(R.string.install));
                        }
                    } else if (!openable && (currentTab == 0 || !isSelfApp && !noExtraTabs && currentTab == 2)) {
                        // Example: openable false on tab 0, or on tab 2 of the four-page layout,
                        // disables open. On tab 1 it stays enabled.
                        openButton.setEnabled(false);
                    } else {
                        openButton.setEnabled(true);
                    }
                } else {
                    showObtainDialogOptional(0);
                    installButton.setVisibility(View.VISIBLE);
                    if (!isSelfApp && currentTab == 1) {
                        installText.setText(getActivity().getString(R.string.btn_install_and_comment));
                        installIcon.setVisibility(View.INVISIBLE);
                    } else if (getActivity().isActivateMode()) {
                        installIcon.setVisibility(View.GONE);
                        installText.setText(getActivity()
                                .getString(R.string.install_and_obtain_activate_code));
                    } else {
                        installIcon.setVisibility(View.VISIBLE);
                        installText.setText(getActivity().getString(R.string.install));
                    }
                }
                // A task that is installing replaces the install and open buttons with the
                // disabled installing button, whatever was set above.
                if (downloadManager.isInstalling(getAppInfo().getAppId())) {
                    installButton.setVisibility(View.GONE);
                    openButton.setVisibility(View.GONE);
                    installingButton.setVisibility(View.VISIBLE);
                } else {
                    installingButton.setVisibility(View.GONE);
                }
            } else if (downloadState.intValue() == 6) {
                // Reached only for installed apps, because a not-installed state 6 was remapped to
                // 5 above.
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                validatingText.setVisibility(View.GONE);
                validateButton.setVisibility(View.GONE);
                installingButton.setVisibility(View.GONE);
                showObtainDialogOptional(currentTab);
                // The host package shows update, swapped for the disabled no-update button unless
                // the installed version is older. Other packages show open, replaced by update
                // when the installed version is older.
                if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                    updateButton.setVisibility(View.VISIBLE);
                    if (!isSelfApp && currentTab == 1) {
                        updateIcon.setVisibility(View.GONE);
                        updateText.setText(R.string.btn_post_comment);
                    } else {
                        updateIcon.setVisibility(View.VISIBLE);
                        updateText.setText(R.string.update);
                    }
                    if (!appManager.isOlderThan(installedPath, getAppInfo().getVersionCode())) {
                        noUpdateButton.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.GONE);
                    }
                } else {
                    // Open label priority: comment on tab 1 for apps that are not the host, then
                    // grab-code mode, then activate mode, then the plain open label.
                    openButton.setVisibility(View.VISIBLE);
                    if (!isSelfApp && currentTab == 1) {
                        openIcon.setVisibility(View.GONE);
                        openText.setText(getActivity().getString(R.string.btn_post_comment));
                    } else if (getActivity().isGrabCodeMode() && getActivity().isGrabEnabled()) {
                        openIcon.setVisibility(View.GONE);
                        openText.setText(getActivity().getString(R.string.grab_code_use));
                    } else if (getActivity().isActivateMode()) {
                        openIcon.setVisibility(View.GONE);
                        openText.setText(getActivity().getString(R.string.grab_inner_activate_code));
                    } else {
                        openIcon.setVisibility(View.VISIBLE);
                        openText.setText(getActivity().getString(R.string.open));
                    }
                    if (!openable && (currentTab == 0 || !isSelfApp && !noExtraTabs && currentTab == 2)) {
                        openButton.setEnabled(false);
                    } else {
                        openButton.setEnabled(true);
                    }
                    if (appManager.isOlderThan(installedPath, getAppInfo().getVersionCode())) {
                        updateButton.setVisibility(View.VISIBLE);
                        if (!isSelfApp && currentTab == 1) {
                            updateIcon.setVisibility(View.GONE);
                            updateText.setText(R.string.btn_post_comment);
                        } else {
                            updateIcon.setVisibility(View.VISIBLE);
                            updateText.setText(R.string.update);
                        }
                        openButton.setVisibility(View.GONE);
                    }
                }
            } else if (downloadState.intValue() == 4 || downloadState.intValue() == 10) {
                // States 4 and 10 clear progress and follow the same installed rules as state 6.
                // An app that is not installed gets the plain download button.
                resetProgress();
                if (installed) {
                    optionLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    validatingText.setVisibility(View.GONE);
                    validateButton.setVisibility(View.GONE);
                    showObtainDialogOptional(currentTab);
                    if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                        updateButton.setVisibility(View.VISIBLE);
                        if (!isSelfApp && currentTab == 1) {
                            updateIcon.setVisibility(View.GONE);
                            updateText.setText(R.string.btn_post_comment);
                        } else {
                            updateIcon.setVisibility(View.VISIBLE);
                            updateText.setText(R.string.update);
                        }
                        if (!appManager.isOlderThan(installedPath, getAppInfo().getVersionCode())) {
                            updateButton.setVisibility(View.GONE);
                            noUpdateButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        openButton.setVisibility(View.VISIBLE);
                        if (!isSelfApp && currentTab == 1) {
                            openIcon.setVisibility(View.GONE);
                            openText.setText(getActivity().getString(R.string.btn_post_comment));
                        } else if (getActivity().isGrabCodeMode() && getActivity().isGrabEnabled()) {
                            openIcon.setVisibility(View.GONE);
                            openText.setText(getActivity().getString(R.string.grab_code_use));
                        } else if (getActivity().isActivateMode()) {
                            openIcon.setVisibility(View.GONE);
                            openText.setText(getActivity().getString(R.string.grab_inner_activate_code));
                        } else {
                            openIcon.setVisibility(View.VISIBLE);
                            openText.setText(getActivity().getString(R.string.open));
                        }
                        if (!openable && (currentTab == 0 || !isSelfApp && !noExtraTabs && currentTab == 2)) {
                            openButton.setEnabled(false);
                        } else {
                            openButton.setEnabled(true);
                        }
                        if (appManager.isOlderThan(installedPath, getAppInfo().getVersionCode())) {
                            updateButton.setVisibility(View.VISIBLE);
                            if (!isSelfApp && currentTab == 1) {
                                updateIcon.setVisibility(View.GONE);
                                updateText.setText(R.string.btn_post_comment);
                            } else if (getActivity().isActivateMode()) {
                                updateIcon.setVisibility(View.GONE);
                                updateText.setText(R.string.grab_inner_activate_code);
                            } else {
                                updateIcon.setVisibility(View.VISIBLE);
                                updateText.setText(R.string.update);
                            }
                            openButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Not installed: download button only, with tab-0 visibility rules.
                    optionLayout.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    validatingText.setVisibility(View.GONE);
                    validateButton.setVisibility(View.GONE);
                    showObtainDialogOptional(0);
                }
            }
        } else if (installed) {
            // No task but installed: the same open, update and no-update rules, and the download
            // button is also hidden when update is shown.
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            installingButton.setVisibility(View.GONE);
            showObtainDialogOptional(currentTab);
            if (getActivity().getPackageName().equals(getAppInfo().getPackageName())) {
                updateButton.setVisibility(View.VISIBLE);
                if (!isSelfApp && currentTab == 1) {
                    updateIcon.setVisibility(View.GONE);
                    updateText.setText(R.string.btn_post_comment);
                } else {
                    updateIcon.setVisibility(View.VISIBLE);
                    updateText.setText(R.string.update);
                }
                if (!appManager.isOlderThan(installedPath, getAppInfo().getVersionCode())) {
                    updateButton.setVisibility(View.GONE);
                    noUpdateButton.setVisibility(View.VISIBLE);
                }
            } else {
                openButton.setVisibility(View.VISIBLE);
                if (!isSelfApp && currentTab == 1) {
                    openIcon.setVisibility(View.GONE);
                    openText.setText(getActivity().getString(R.string.btn_post_comment));
                } else if (getActivity().isGrabCodeMode() && getActivity().isGrabEnabled()) {
                    openIcon.setVisibility(View.GONE);
                    openText.setText(R.string.grab_code_use);
                } else if (getActivity().isActivateMode()) {
                    openIcon.setVisibility(View.GONE);
                    openText.setText(R.string.grab_inner_activate_code);
                } else {
                    openIcon.setVisibility(View.VISIBLE);
                    openText.setText(getActivity().getString(R.string.open));
                }
                if (!openable && (currentTab == 0 || !isSelfApp && !noExtraTabs && currentTab == 2)) {
                    openButton.setEnabled(false);
                } else {
                    openButton.setEnabled(true);
                }
                if (appManager.isOlderThan(installedPath, getAppInfo().getVersionCode())) {
                    updateButton.setVisibility(View.VISIBLE);
                    if (!isSelfApp && currentTab == 1) {
                        updateIcon.setVisibility(View.GONE);
                        updateText.setText(R.string.btn_post_comment);
                    } else if (getActivity().isActivateMode()) {
                        updateIcon.setVisibility(View.GONE);
                        updateText.setText(R.string.grab_inner_activate_code);
                    } else {
                        updateIcon.setVisibility(View.VISIBLE);
                        updateText.setText(R.string.update);
                    }
                    openButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                }
            }
        } else {
            // No task and not installed: the download button. Its label depends on tab 1
            // (comment), grab-code mode, activate mode, or the plain download text.
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            showObtainDialogOptional(0);
            if (!isSelfApp && currentTab == 1) {
                downloadIcon.setVisibility(View.GONE);
                downloadText.setText(getActivity().getString(R.string.download_install_commment));
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
                if (getActivity().isGrabEnabled() && getActivity().isGrabCodeMode()) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.grab_code_use);
                } else if (getActivity().isActivateMode()) {
                    downloadIcon.setImageResource(R.drawable.ic_down_icon);
                    downloadText.setText(R.string.down_and_obtain_activate_code);
                } else if (getAppInfo().getButtonState() != 2 && getAppInfo().getButtonState() != 3) {
                    downloadIcon.setImageResource(R.drawable.ic_down_icon);
                    downloadText.setText(getActivity().getString(R.string.download));
                } else {
                    downloadIcon.setImageResource(R.drawable.ic_down_icon);
                    downloadText.setText(getActivity().getString(R.string.download));
                }
            }
        }
    }

    /**
     * Clears both progress values and restores the gray background and the default progress
     * resource.
     */
    public void resetProgress() {
        downloadProgress.setProgress(0);
        downloadProgress.setInitialProgress(0);
        downloadProgress.setProgressBackgroundResource(R.drawable.bg_gray_progress);
        downloadProgress.setProgressResource(R.drawable.feautred_btn_new);
    }

    private void showStartButton() {
        pauseButton.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
    }

    private void showPauseButton() {
        startButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores every action button to enabled and gone. validatingText and validateButton are
     * included, so no branch inherits a previous state's view.
     */
    private void resetButtons() {
        downloadButton.setEnabled(true);
        downloadButton.setVisibility(View.GONE);

        installButton.setEnabled(true);
        installButton.setVisibility(View.GONE);

        openButton.setEnabled(true);
        openButton.setVisibility(View.GONE);

        updateButton.setEnabled(true);
        updateButton.setVisibility(View.GONE);

        noUpdateButton.setEnabled(true);
        noUpdateButton.setVisibility(View.GONE);

        validatingText.setVisibility(View.GONE);
        validatingText.setEnabled(true);

        validateButton.setVisibility(View.GONE);
        validateButton.setEnabled(true);
    }

    /**
     * Does nothing once the activity is finishing. withInstall (state 2) resets a zero bar and
     * shows the waiting text. Otherwise the initial segment is updated and the progress is set,
     * with !waitResponse as the second argument.
     */
    private void updateProgress(boolean waitResponse, boolean withInstall) {
        if (downloadProgress != null && baseActivity != null && !baseActivity.isFinishing()) {
            float percent = AppDownloadManager.getInstance(getActivity()).getProgress(
                    getAppInfo().getAppId());
            if (withInstall) {
                if (percent == 0.0f)
                    resetProgress();
                downloadProgress.setCenterText(baseActivity.getResources().getText(R.string.waiting).toString());
            } else {
                updateInitialProgress();
                downloadProgress.setProgressAnimated(percent, !waitResponse);
            }
        }
    }

    /**
     * A positive remaining ratio enables the initial segment at that value, for example 0.4, and
     * reapplies its resources. Zero or less disables the segment.
     */
    private void updateInitialProgress() {
        float initialPercent = AppDownloadManager.getInstance(getActivity()).getRemainingRatio(
                this.getAppInfo().getAppId());
        if (initialPercent > 0.0f) {
            downloadProgress.setInitialProgressEnabled(true);
            downloadProgress.setInitialProgress(initialPercent);
            downloadProgress.setProgressResource(R.drawable.bg_second_progress);
            downloadProgress.setInitialProgressResource(R.drawable.bg_init_progress);
        } else
            downloadProgress.setInitialProgressEnabled(false);
    }

    /**
     * On the activity's thread the state is applied at once. From any other thread it is posted to
     * this view's queue and applied only if AppInfo and the activity still exist when the runnable
     * runs.
     */
    public void refreshDownloadState(final boolean initProgress) {
        if (android.os.Process.myTid() == getActivity().getThreadId()) {
            refreshStateNow(initProgress);
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (getAppInfo() != null && getActivity() != null) {
                        refreshStateNow(initProgress);
                    }
                }
            });
        }
    }

    /**
     * Requests the icon again, so setDrawable reruns setTopImage and the blurred backdrop is shown
     * or hidden for the new flag.
     */
    public void setHasTopVideo(boolean hasTopVideo) {
        this.hasTopVideo = hasTopVideo;
        if (!activity.needsReload)
            ImageLoader3.getInstance(getActivity()).displayImage(
                    getAppInfo().getIconUrl(), this);
    }

    /**
     * A fixed 54 dp for every page: at density 2.0 this is 108 px.
     */
    @Override
    protected int getOfflinePaddingBottom(int page) {
        return getActivity().dpToPx(54.0f);
    }

    /**
     * Reads the state from the download manager, then updates the buttons and the tab-0 text.
     */
    private void refreshStateNow(boolean initProgress) {
        long appId = getAppInfo().getAppId();
        Integer downloadState =
                AppDownloadManager.getInstance(getActivity()).getTaskState(
                        appId);
        Logger.logDebug(">>>> refreshState initProgress:"
                + initProgress + " downloadState:" + downloadState + " appId:" + appId);
        updateDownloadState(downloadState, initProgress);
        updateButtonText();
    }

    /**
     * Only installed apps update the flag, from whether the package has a launcher entry. For apps
     * that are not installed it keeps its previous value, which starts as true.
     */
    protected void updateOpenable() {
        if (AppManager.getInstance(getActivity()).hasInstalled(
                getAppInfo().getPackageName()))
            openable = AppManager.getInstance(getActivity()).hasLauncher(
                    getAppInfo().getPackageName());
    }

    /**
     * The string argument is passed through to downloadAppWithPath. Once the download manager
     * calls back with an id, the initial progress segment is refreshed.
     */
    protected void startDownloadTask(String alset) {
        TextHolder textHolder = new TextHolder();
        textHolder.setText(getAppInfo().getDownloadTip());
        final AppInfo appInfo = getAppInfo();

        AppDownloadManager.getInstance(getActivity()).downloadAppWithPath(getActivity(), appInfo,
                new AppDownloadManager.AppIdCallback() {
                    @Override
                    public void onCallback(long id) {
                        updateInitialProgress();
                    }
                }, textHolder, false, false, alset);
    }

    /**
     * Despite its name, this only sets the visibility of the bottom bar and the comment bar, and
     * never hides the bottom bar. Example: an installed app that is not the host, on tab 1, gets
     * tabIndex 1 from updateDownloadState, so the comment bar becomes visible; the same app not
     * installed gets 0, which hides the comment bar.
     */
    public void showObtainDialogOptional(int tabIndex) {
        switch (tabIndex) {
            // tabIndex 0 shows the bottom bar except on tab 3, on tab 2 outside the four-page
            // layout, and on tab 1 for the host app without extra content.
            case 0:
                if (currentTab == 2) {
                    if (!isSelfApp && !noExtraTabs) {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                } else if (currentTab != 3) {
                    if (currentTab == 1) {
                        if (!isSelfApp || !noExtraTabs) {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
                commentBottomView.setVisibility(View.GONE);
                break;
            // tabIndex 1 shows the comment bar for apps that are not the host, and for the host
            // with extra content it shows the bottom bar.
            case 1:
                if (isSelfApp && !noExtraTabs) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                if (!isSelfApp) {
                    commentBottomView.setVisibility(View.VISIBLE);
                    break;
                }
                commentBottomView.setVisibility(View.GONE);
                break;
            // tabIndex 2 shows the bottom bar only for the four-page layout. In every other case,
            // tabIndex 2 and 3 only hide the comment bar.
            case 2:
                if (!isSelfApp && !noExtraTabs) {
                    bottomBar.setVisibility(View.VISIBLE);
                    commentBottomView.setVisibility(View.GONE);
                    break;
                }
                // falls through
            case 3:
                commentBottomView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Request code 5 with RESULT_OK adds the favourite and 8 with RESULT_OK sends the follow; both
     * return true. Code 16 with RESULT_OK reruns updateLayout but still returns false, as does
     * every other combination.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = true;
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            addFavorite();
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            addFollow();
        } else {
            if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
                updateLayout();
            }
            handled = false;
        }
        return handled;
    }

    /**
     * The value is not clamped: scrollY beyond the sticky height gives a ratio above 1.
     */
    public float getTitleViewAlpha() {
        return (float) scrollY / stickyNavLayout.getTopViewHeight();
    }

    /**
     * A null drawable changes nothing. When a GIF URL has a cached movie, the GIF replaces the
     * icon without auto-play. A BitmapDrawable is then blurred on a TaskRunner thread and scaled
     * to a header-sized bitmap, which is applied on the UI thread.
     */
    private void setTopImage(final Drawable drawable, boolean fromMemory) {
        if (drawable != null) {
            hasTopImage = true;
            if (ImageUtils.hasText(getAppInfo().getGifUrl())
                    && DrawableCache.getMovie(getAppInfo().getGifUrl()) != null) {
                iconGif.autoPlay = false;
                iconGif.setMovie(DrawableCache.getMovie(getAppInfo().getGifUrl()));
                detailIcon.setVisibility(View.INVISIBLE);
            } else {
                detailIcon.setIconDrawable(drawable, fromMemory);
            }
            // The banner info is read before the worker starts, and the worker fills in its play
            // type, uuid, package and title.
            final BannerVideoInfo bannerInfo = getAppInfo().getBannerVideoInfo();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // A drawable that is not a BitmapDrawable yields no bitmap, so no blurred
                    // header is built for it.
                    Bitmap bitmapold = drawable instanceof BitmapDrawable
                            ? ((BitmapDrawable) drawable).getBitmap() : null;
                    if (bitmapold != null && detailIcon != null) {
                        try {
                            // Scales and blurs with the arguments 3 and 8.0f, which are passed
                            // through to ImageUtils.scaleAndBlur as given.
                            Bitmap nbitmap = ImageUtils.scaleAndBlur(bitmapold, 3, 8.0f);
                            if (nbitmap != null) {
                                AppStateManager.getInstance();
                                int height;
                                // Target height: header height plus five safety rows, plus the
                                // banner height when a top video is shown. Example without video:
                                // 400 + 5 * 60 = 700 px, at full screen width.
                                if (getAppInfo().getBannerVideoInfo() != null && hasTopVideo) {
                                    bannerInfo.setPlayType(2);
                                    bannerInfo.setUuid(((AppDetailsActivity) baseActivity).getUuid());
                                    bannerInfo.setPackageName(getAppInfo().getPackageName());
                                    bannerInfo.setVideoTitle(getAppInfo().getVideoTitle());
                                    height = baseActivity.getDimenSize(R.dimen.detail_topview_height)
                                            + baseActivity.getDimenSize(R.dimen.detail_topview_safe_item) * 5
                                            + AutoPlayManager.getBannerHeight(baseActivity, bannerInfo);
                                } else {
                                    height = getActivity().getDimenSize(R.dimen.detail_topview_height)
                                            + getActivity().getDimenSize(R.dimen.detail_topview_safe_item) * 5;
                                }

                                topBitmap = Bitmap.createScaledBitmap(
                                        nbitmap,
                                        AppStateManager.screenWidth, height,
                                        true);

                                // The UI step re-checks topView and baseActivity, sets the
                                // activity background, shows blurBg only without a top video, and
                                // then reapplies the top alpha.
                                getActivity().runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        // the activity may be gone by the time this runs
                                        if (topView != null && baseActivity != null) {
                                            baseActivity.setBackgroundBitmap(topBitmap);
                                            if (hasTopVideo) {
                                                blurBg.setVisibility(View.GONE);
                                            } else {
                                                blurBg.setForegroundDrawable(new BitmapDrawable(topBitmap));
                                                blurBg.setVisibility(View.VISIBLE);
                                            }
                                            setActionBarBackground(topBitmap);
                                        }
                                    }
                                });
                            }
                        } catch (OutOfMemoryError o) {
                            // Out of memory clears the whole DrawableCache, so other cached images
                            // must be loaded again. Other exceptions are only logged, and the
                            // header keeps its previous background.
                            Logger.logError(o);
                            DrawableCache.clearAll();
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards download state changes to the activity together with the action bar, so the
     * activity can update the bar's state.
     */
    @Override
    public void onStateChanged(int state, DownloadInfo appLoadInfo, boolean waitResponse) {
        if (activity != null) {
            activity.updateActionBarState(state, appLoadInfo, waitResponse, actionBar, activity);
        }
    }

    /**
     * Runs when OK is pressed in the unfollow confirm dialog. It sets the canceling text, captures
     * the path with a temporary id and sends removeFollow. following changes only when
     * showFollowState is called.
     */
    class FollowCancelListener implements DialogInterface.OnClickListener {
        private FollowCancelListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            followButton.setText(R.string.app_follow_canceling);
            OpPathLabels.appendId(17891350L);
            String path = OpPathLabels.getPath();
            OpPathLabels.removeBackward(17891350L, true);
            AppManager.getInstance(getActivity()).removeFollow(FollowsInfo.fromAppInfo(getAppInfo()), path);
        }
    }
}
