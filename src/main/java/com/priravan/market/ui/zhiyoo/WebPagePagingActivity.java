/*
 * Shows a multi-page web document as a vertical pager of WebViews, one per page number, and ties
 * each page's script callbacks back to the activity. Loading starts in the loading view, whose
 * bind step calls onRetryClick to build and cache a base URL; the adapter then posts to that URL
 * with page, order and auth query parameters for each page it creates. A fling past the top or
 * bottom of a loaded page switches pages, and the page's setPostInfo script call supplies the page
 * count, reply count and order that later URL building and pull-to-refresh modes depend on. Shared
 * state is the 1-based currentPage against the pager's 0-based child index, plus the loadState,
 * pageLoaded and scrollTarget flags read by the WebView callbacks. Static helpers route page links
 * to activities or the system, and show an attachment download dialog whose buttons send a button
 * code back into the page's script.
 */
package com.priravan.market.ui.zhiyoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.azyx.play.R;

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

import unnamed.StatefulContentView;
import unnamed.DialogBuilder;
import unnamed.PagerView;
import unnamed.LoadingWebFrame;
import unnamed.WebContainerView;
import unnamed.PullToRefreshWebView;
import unnamed.CodecUtils;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.DeviceUtils;
import unnamed.SettingsUtils;
import unnamed.OpPathLabels;
import unnamed.TaskRunner;
import unnamed.AppDownloadManager;
import unnamed.SettingsManager;
import unnamed.TipManager;
import unnamed.NetworkManager;
import unnamed.RedirectResolver;
import unnamed.AccountManager;
import unnamed.PagingHost;
import unnamed.SessionState;
import unnamed.AppPreferenceStore;

/**
 * Subclasses supply the default URL, the bottom bar, the touch-finished hook and the handlers for
 * each script callback; this base class owns paging, URL building, page-load state and cookie
 * syncing.
 */
public abstract class WebPagePagingActivity extends WebPageBaseActivity implements PagingHost.Listener {
    /**
     * Static, so it holds the value from whichever activity last called setPageInfo; the static
     * showDownloadDialog reads it to show or hide the coin line.
     */
    private static int attachCoin;
    /**
     * Names whose name=value pairs from the previously stored cookie string are kept by
     * syncCookies, in place of the values in the fresh WebView cookie.
     */
    private static String[] cookieNames = {"ATlk_2132_saltkey", "ATlk_2132_lastvisit", "ATlk_2132_lastact", "ATlk_2132_auth"};
    /**
     * Largest visible-frame bottom seen by the layout listener, used as the keyboard-closed
     * baseline.
     */
    int windowBottom;
    /**
     * Filled from the STYPE field in setPostInfo; 0 when that field is absent.
     */
    protected int pageType;
    private View bottomView;
    /**
     * 0 while loading is healthy; onReceivedError stores a negative WebView error code here, which
     * blocks showing content until retry or setPostInfo sets it back to 0.
     */
    private int loadState;
    /**
     * 1-based page number; the pager child index for it is currentPage - 1.
     */
    private int currentPage = 1;
    private int orderType = 2;
    /**
     * Together with pageSize this drives computePageCount(true), which can raise pageCount as
     * replies are added.
     */
    protected int totalReplyCount = 1;
    private int pageSize = 20;
    protected PagerView<WebContainerView> pager = null;
    /**
     * Adapter item count; starts at 1 and is replaced by page info from the script or by the page
     * number of a resolved redirect.
     */
    private int pageCount = 1;
    /**
     * Parsed from FAV_ID in setPostInfo.
     */
    protected Long favId = Long.valueOf(0L);
    /**
     * Optional extra WebView pinned above the pager, created once by addVideoView.
     */
    private PageItemView videoView;
    /**
     * Page number that should be scrolled to the bottom once its load reaches 100 percent; 0 means
     * none.
     */
    private int scrollTarget = 0;
    /**
     * Base URL built by onRetryClick, or the stripped URL saved by buildPageUrl; getCurrentUrl
     * prefers it over getDefaultUrl.
     */
    private String cachedUrl = null;
    /**
     * Lets buildPageUrl return a #postlist_ URL unchanged exactly once.
     */
    private boolean firstLoad = true;
    private boolean showPageIndex = false;
    /**
     * Becomes true after the first page finishes or page info arrives; until then progress
     * callbacks do not call showContent themselves.
     */
    private boolean pageLoaded = false;
    /**
     * Set by the first global layout pass so the keyboard baseline is recorded only once.
     */
    boolean keyboardSeen = false;
    /**
     * True while the visible frame is shorter than the baseline; page flings and pull-to-refresh
     * are blocked while it is set.
     */
    boolean keyboardShown = false;
    /**
     * Pull-from-end refresh is offered on the last page only once the page count has come from the
     * page script or a redirect.
     */
    private boolean lastPageKnown = false;
    /**
     * Pull mode saved at ACTION_DOWN while the keyboard is up, restored on the matching up or
     * cancel; null means nothing to restore.
     */
    private PullToRefreshWebView.PullMode savedRefreshMode = null;
    /**
     * Tells onDestroy that exitOnBack already scheduled page destruction, so it is not done twice.
     */
    boolean backPressed = false;

    /**
     * Hook for subclasses; the value is appended to every page URL as caretype.
     */
    protected int getCareType() {
        return 0;
    }

    /**
     * Appended as threadFromId only when a subclass returns a non-empty value.
     */
    protected String getThreadFromId() {
        return null;
    }

    /**
     * When a subclass returns true, buildPageUrl appends the #bestreply fragment.
     */
    protected boolean isBestReplyMode() {
        return false;
    }

    /**
     * Returns null before the pager exists, that is, before the loading view has built its
     * content.
     */
    public WebContainerView getCurrentPageView() {
        if (this.pager != null) {
            return this.pager.getCurrentView();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createContentView() {
        // The pager, optional video view and bottom bar are all children of this layout; the
        // loading view fills it until content is built.
        this.contentLayout = new RelativeLayout(this);
        String randomTip = TipManager.getInstance(this).getRandomTip();
        // The loading view's bind step prepares the page URL through onRetryClick, and its content
        // step builds the pager and attaches it to contentLayout directly.
        this.loadingView = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View view) {
                return WebPagePagingActivity.this.onRetryClick();
            }

            @Override
            public View createContentView() {
                // The pager is laid out ABOVE this id, so a bottom view created earlier must carry
                // it before the pager's layout params are added.
                if (bottomView != null) {
                    bottomView.setId(R.id.web_bottom_custom);
                }
                // The pager starts on the child for currentPage, which a resolved redirect may
                // already have moved past 1.
                pager = new PagerView<WebContainerView>(WebPagePagingActivity.this, currentPage - 1) {
                    private boolean showNext = false;
                    private boolean showPrevious = false;
                    private VelocityTracker velocityTracker;
                    // Fling thresholds come from the device's ViewConfiguration, so they scale
                    // with screen density.
                    final ViewConfiguration viewConfig = ViewConfiguration.get(WebPagePagingActivity.this);
                    private int minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
                    private int maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
                    private float velocityScale = 1.0f;

                    @Override
                    @SuppressLint({"NewApi"})
                    public boolean dispatchTouchEvent(MotionEvent ev) {
                        // With no page or no WebView the touch is dispatched normally and no
                        // paging is attempted.
                        if (getCurrentView() == null) {
                            return super.dispatchTouchEvent(ev);
                        }
                        final WebView webView = getCurrentView().getWebView();
                        if (webView == null) {
                            return super.dispatchTouchEvent(ev);
                        }
                        ev.getX();
                        ev.getY();
                        // A fresh tracker per gesture keeps earlier gestures out of the velocity
                        // computed on release.
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            resetVelocityTracker();
                        }
                        this.velocityTracker.addMovement(ev);
                        switch (ev.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // While the keyboard is up, pull-to-refresh is switched off for
                                // this gesture, and the previous mode is kept so the release
                                // branch can restore it.
                                if (WebPagePagingActivity.this.keyboardShown) {
                                    WebPagePagingActivity.this.savedRefreshMode = WebPagePagingActivity.this.pager.getCurrentView().getPullRefreshWebViewMode();
                                    WebPagePagingActivity.this.pager.getCurrentView().setPullRefreshWebViewMode(PullToRefreshWebView.PullMode.DISABLED);
                                    return super.dispatchTouchEvent(ev);
                                }
                                WebPagePagingActivity.this.savedRefreshMode = null;
                                return super.dispatchTouchEvent(ev);
                            // Up falls through to the paging logic below; cancel does too except
                            // on API 10 and older, where it is passed on without paging.
                            case MotionEvent.ACTION_UP:
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    return super.dispatchTouchEvent(ev);
                                }
                                break;
                            // Move and other actions only feed the tracker; paging is decided
                            // once, on release.
                            default:
                                return super.dispatchTouchEvent(ev);
                        }
                        // The subclass hook runs on every gesture release that reaches this point,
                        // before any paging decision.
                        WebPagePagingActivity.this.onTouchFinished();
                        if (WebPagePagingActivity.this.savedRefreshMode != null) {
                            WebPagePagingActivity.this.pager.getCurrentView().setPullRefreshWebViewMode(WebPagePagingActivity.this.savedRefreshMode);
                        }
                        // With the keyboard up the release is swallowed, so a fling never changes
                        // page while typing.
                        if (WebPagePagingActivity.this.keyboardShown) {
                            return false;
                        }
                        // Units of 1000 give pixels per second, capped at the device maximum fling
                        // speed.
                        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                        float yVelocity = this.velocityTracker.getYVelocity() * this.velocityScale;
                        // Negative y velocity means the finger moved up. For example -3000 px/s
                        // exceeds the minimum, so showNext stays true and showPrevious is cleared;
                        // +3000 does the reverse; anything within the minimum clears both.
                        if (Math.abs(yVelocity) > this.minFlingVelocity) {
                            this.showNext = true;
                            this.showPrevious = true;
                            if (yVelocity < 0.0f) {
                                this.showPrevious = false;
                            } else {
                                this.showNext = false;
                            }
                        } else {
                            this.showNext = false;
                            this.showPrevious = false;
                        }
                        // Paging waits until the current page has reported itself loaded, so a
                        // half-loaded page cannot be left.
                        if (getCurrentView().isLoaded()) {
                            // Going back needs a downward fling while the WebView is already
                            // scrolled to its top.
                            if (this.showPrevious && webView.getScrollY() <= 0) {
                                Logger.debug("createLoadedView showPrevious!");
                                // The outgoing WebView is paused first; after 100 ms the pager
                                // switches and the new current WebView is resumed.
                                webView.onPause();
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showPreviousPage();
                                        if (getCurrentView() != null && getCurrentView().getWebView() != null) {
                                            if (getCurrentView().isLoaded()) {
                                                // Passes true when moving back, while the forward
                                                // branch below passes false.
                                                updateCurrentPage(true);
                                            }
                                            try {
                                                getCurrentView().getWebView().onResume();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }, 100L);
                            } else if (this.showNext && getCurrentView().isScrolledToBottom()) {
                                Logger.debug("createLoadedView showNext!");
                                webView.onPause();
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNextPage();
                                        if (getCurrentView() != null && getCurrentView().getWebView() != null) {
                                            if (getCurrentView().isLoaded()) {
                                                updateCurrentPage(false);
                                            }
                                            getCurrentView().getWebView().onResume();
                                        }
                                    }
                                }, 100L);
                            }
                        } else {
                            Logger.debug("createLoadedView Webview is unloaded,  ignore  the paging motion!");
                        }
                        return super.dispatchTouchEvent(ev);
                    }

                    @Override
                    protected void onDisplayedChildChanged(int index) {
                        // The pager reports a 0-based child index; onPageChanged turns it into the
                        // 1-based currentPage.
                        WebPagePagingActivity.this.onPageChanged(index);
                    }

                    private void resetVelocityTracker() {
                        // VelocityTracker instances are pooled, so one is obtained once and
                        // cleared for each new gesture.
                        if (this.velocityTracker == null) {
                            this.velocityTracker = VelocityTracker.obtain();
                        } else {
                            this.velocityTracker.clear();
                        }
                    }

                    @Override
                    public void destroyPages() {
                        // Each child page is released before the pager's own teardown runs.
                        for (int i = 0; i < getChildCount(); i++) {
                            ((WebContainerView) getChildAt(i)).release();
                        }
                        super.destroyPages();
                    }
                };
                pager.setLoopShow(false);
                pager.setReuseEnabled(false);
                pager.setPreloadCount(1);
                // Arguments are (xType, fromX, xType, toX, yType, fromY, yType, toY); type 0 is
                // absolute and 2 is relative to the parent, so the new page slides up from one
                // parent height below over 400 ms.
                Animation inAnim = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, 1.0f, 2, 0.0f);
                inAnim.setDuration(400L);
                // The old page slides up off the top while the next one comes in.
                Animation outAnim = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, 0.0f, 2, -1.0f);
                outAnim.setDuration(400L);
                // The reverse pair, used when moving back: the new page drops in from above and
                // the old one slides down out.
                Animation topInAnim = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, -1.0f, 2, 0.0f);
                topInAnim.setDuration(400L);
                Animation bottomOutAnim = new TranslateAnimation(0, 0.0f, 0, 0.0f, 2, 0.0f, 2, 1.0f);
                bottomOutAnim.setDuration(400L);
                pager.setInAnimation(inAnim);
                pager.setOutAnimation(outAnim);
                pager.setReverseAnimation(topInAnim, bottomOutAnim);
                pager.setAdapter(new PageAdapter());
                // Three page views are created once and recycled by PageAdapter.getView, which
                // checks each view's tag to decide whether to reload it.
                pager.setMaxChildCount(3);
                for (int i = 0; i < 3; i++) {
                    pager.addView(new PageItemView(WebPagePagingActivity.this, randomTip));
                }
                contentLayout.removeAllViews();
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Keeps the pager between the video view at the top and the bottom bar; either
                // rule is ignored while its view is absent.
                pagerParams.addRule(RelativeLayout.ABOVE, R.id.web_bottom_custom);
                pagerParams.addRule(RelativeLayout.BELOW, R.id.post_details_video);
                contentLayout.addView(pager, pagerParams);
                // Jumps to the starting page's child once the pager is attached.
                pager.setDisplayedPage(currentPage - 1, false);
                // Detects the soft keyboard from the visible frame: the largest bottom seen is the
                // baseline, a smaller current bottom means the keyboard is up. For example a
                // baseline of 1920 and a frame bottom of 1100 sets keyboardShown; returning to
                // 1920 clears it.
                contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentLayout.getWindowVisibleDisplayFrame(r);
                        int h = r.bottom;
                        if (!keyboardSeen) {
                            keyboardSeen = true;
                            windowBottom = r.bottom;
                        } else {
                            // Keeps the larger value, so the baseline only ever grows, for
                            // instance after a rotation to a taller frame.
                            windowBottom = windowBottom >= h ? windowBottom : h;
                        }
                        if (keyboardSeen && windowBottom > h) {
                            keyboardShown = true;
                        }
                        if (keyboardSeen && keyboardShown && windowBottom == h) {
                            keyboardShown = false;
                        }
                    }
                });
                // The pager is already added to contentLayout above, so there is no separate
                // content view to return.
                return null;
            }
        };
        this.loadingView.setLoadingText(randomTip);
        this.loadingView.startLoad();
        this.contentLayout.addView(this.loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return this.contentLayout;
    }

    @Override
    public void preInit() {
        super.preInit();
    }

    @Override
    public void initLoadingState() {
        super.initLoadingState();
    }

    /**
     * Reached from setPostInfo on the script bridge thread; the refresh-mode change is therefore
     * posted to the UI thread by updateRefreshMode.
     */
    public void setPageInfo(int pageCount, int orderType, int pageSize, int replyCount, int attachCoin) {
        this.pageCount = pageCount;
        this.orderType = orderType;
        this.pageSize = pageSize;
        this.totalReplyCount = replyCount;
        WebPagePagingActivity.attachCoin = attachCoin;
        // From here on the adapter and updateRefreshMode may offer pull-from-end refresh on the
        // last page.
        this.lastPageKnown = true;
        Logger.info("WebView postUrl = pageCount" + this.pageCount + "---mTotalReplyCount-" + this.totalReplyCount);
        updateRefreshMode();
    }

    /**
     * Only turns pull-from-end on when the current page is the last one; it never turns it off,
     * which the adapter and setPostInfo do instead.
     */
    public void updateRefreshMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (WebPagePagingActivity.this.pageCount == WebPagePagingActivity.this.currentPage && WebPagePagingActivity.this.lastPageKnown) {
                    WebPagePagingActivity.this.pager.getCurrentView().setPullRefreshWebViewMode(PullToRefreshWebView.PullMode.PULL_FROM_END);
                }
            }
        });
    }

    /**
     * Delegates to selectPage, so it also moves the pager to that page, and returns null for the
     * page already shown.
     */
    public WebContainerView getPageViewAt(int pageIndex) {
        return selectPage(pageIndex, false);
    }

    /**
     * Takes a 1-based page number; returns null when there is no pager, the number is 0 or
     * negative, or it is already the current page.
     */
    public WebContainerView selectPage(int currentPage, boolean scrollBottom) {
        if (this.pager == null || currentPage <= 0 || this.currentPage == currentPage) {
            return null;
        }
        this.pager.showPage(currentPage - 1);
        // With scrollBottom the target page number is stored, and PageChromeClient scrolls that
        // page down once its load reaches 100 percent.
        if (scrollBottom) {
            this.scrollTarget = currentPage;
        } else {
            this.scrollTarget = 0;
        }
        this.currentPage = currentPage;
        // A missing view or WebView skips the resume but the current view, possibly null, is still
        // returned.
        try {
            this.pager.getCurrentView().getWebView().onResume();
            return this.pager.getCurrentView();
        } catch (NullPointerException e) {
            return this.pager.getCurrentView();
        }
    }

    /**
     * Reposts the current page with the current order without changing it.
     */
    public void loadPageData() {
        setOrderType(this.orderType);
    }

    /**
     * Only the page showing currentPage is reposted at once; other tagged pages lose their tag so
     * PageAdapter.getView reloads them when they are shown again. Untagged pages are left alone.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
        if (this.pager != null) {
            for (int index = 0; index < this.pager.getChildCount(); index++) {
                WebContainerView page = (WebContainerView) this.pager.getChildAt(index);
                if (page.getTag() instanceof Integer) {
                    if (((Integer) page.getTag()).intValue() == this.currentPage) {
                        page.postData(buildPageUrl(((Integer) page.getTag()).intValue(), false), getPostData());
                    } else {
                        page.setTag(null);
                    }
                }
            }
        }
    }

    /**
     * Takes a 1-based page number and acts only when that page is within the pager's child count
     * of the current page and has already been loaded (tagged).
     */
    public void reloadPage(int index) {
        if (this.pager != null) {
            boolean isCurrent;
            WebContainerView page = this.pager.getPageView(index - 1);
            if (index == this.currentPage) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }
            if (Math.abs(index - this.currentPage) < this.pager.getChildCount() && (page.getTag() instanceof Integer)) {
                // Reloading the current page scrolls it to the bottom afterwards, except for page
                // 1 of a multi-page thread. For example on page 1 of 5 nothing scrolls, while on
                // page 3 scrollTarget becomes 3.
                if (isCurrent && (this.pageCount == 1 || index > 1)) {
                    this.scrollTarget = this.currentPage;
                } else if (!isCurrent) {
                    // A page that is not current is cleared and reloaded with the #lastpostdiv
                    // fragment.
                    page.reset();
                }
                page.postData(buildPageUrl(index, !isCurrent), getPostData());
            }
        }
    }

    public int getSortMode() {
        return this.orderType;
    }

    protected int getPageCount() {
        return computePageCount(false);
    }

    /**
     * With forceUpdate the count is recomputed from replies and can only grow, never shrink; a
     * pageSize of 0 skips it. For example 41 replies at 20 per page gives ceil(2.05) = 3, so a
     * pageCount of 2 becomes 3.
     */
    protected int computePageCount(boolean forceUpdate) {
        if (forceUpdate && this.pageSize > 0) {
            int replyPageCount = (int) Math.ceil((double) ((((float) this.totalReplyCount) * 1.0f) / ((float) this.pageSize)));
            if (this.pageCount < replyPageCount) {
                // The page that was last is no longer last, so its pull-from-end refresh is
                // switched off.
                if (this.pageCount == this.currentPage) {
                    WebContainerView page = this.pager.getPageView(this.currentPage - 1);
                    if (page != null) {
                        page.setPullRefreshWebViewMode(PullToRefreshWebView.PullMode.DISABLED);
                    }
                }
                this.pageCount = replyPageCount;
                onPageSelected(this.currentPage);
                return this.pageCount;
            }
        }
        return this.pageCount;
    }

    /**
     * Callers can follow this with computePageCount(true) to add a page when the new reply
     * overflows the last one.
     */
    protected void incrementReplyCount() {
        this.totalReplyCount++;
    }

    /**
     * Returns the pager's 0-based child index, unlike the 1-based currentPage field, and 0 before
     * the pager exists.
     */
    public int getCurrentPage() {
        if (this.pager != null) {
            return this.pager.getDisplayedChild();
        }
        return 0;
    }

    /**
     * Builds the POST URL for a 1-based page; a pageIndex of 0 or less means the current page.
     * Returns null when there is no base URL.
     */
    private String buildPageUrl(int pageIndex, boolean hashTagLastpostdiv) {
        String url = getCurrentUrl();
        if (!StringUtils2.isEmpty(url)) {
            // Redirect URLs are posted as they stand; onRetryClick normally resolves them first.
            if (url.contains("mod=redirect&")) {
                return url;
            }
            // The first load with a prepared cachedUrl keeps a #postlist_ anchor; later calls
            // strip the anchor and the page, order, type and PATH parameters, then save the
            // stripped URL as cachedUrl.
            if (url.indexOf("#postlist_") > 0) {
                if (!(!this.firstLoad || this.cachedUrl == null)) {
                    this.firstLoad = false;
                    return url;
                }
                url = url.replaceAll("#postlist_\\w*|[\\?|&]?ordertype=\\w*|[\\?|&]?page=\\w*|[\\?|&]?aztype=\\w*|[\\?|&]?aztype=\\w*|[\\?|&]?PATH=\\w*", "");
                this.cachedUrl = url;
            }
            StringBuilder builder = new StringBuilder();
            builder.append(url);
            // 63 is the code of '?': parameters join with '&' when a query exists, otherwise start
            // one. For example base "h/t?id=7", page 2, order 2, caretype 0 gives
            // "h/t?id=7&page=2&ordertype=2&caretype=0&PATH=...&from=3&D=...".
            builder.append(url.indexOf(63) > 0 ? '&' : '?');
            builder.append("page=");
            if (pageIndex <= 0) {
                pageIndex = this.currentPage;
            }
            builder.append(pageIndex);
            builder.append("&ordertype=").append(this.orderType);
            builder.append("&caretype=").append(getCareType());
            if (!StringUtils2.isEmpty(getThreadFromId())) {
                builder.append("&").append("threadFromId").append("=").append(getThreadFromId());
            }
            builder.append("&PATH=").append(OpPathLabels.getPath());
            builder.append("&from=3");
            AccountManager am = AccountManager.getInstance(this);
            String deviceId = DeviceUtils.getDeviceId(this);
            // When the stored device id differs from the current one, true is passed to
            // getAuthData; its result, encoded by CodecUtils, is sent as D.
            boolean deviceChanged = am.getDeviceId(false).equals(deviceId) ? false : true;
            builder.append("&D=").append(CodecUtils.encode(am.getAuthData(deviceChanged)));
            // Used for a page that is not current or sits just before the current one, so it opens
            // at its last post.
            if (hashTagLastpostdiv) {
                builder.append("#lastpostdiv");
            }
            if (isBestReplyMode()) {
                builder.append("#bestreply");
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Calls go only to the page currently shown; other loaded pages do not receive them.
     */
    @Override
    public void callJavaScript(String jsFunName, Object... args) {
        if (this.pager != null && this.pager.getCurrentView() != null) {
            this.pager.getCurrentView().callJavaScript(jsFunName, args);
        }
    }

    /**
     * Before onRetryClick has run, page URLs are built from the subclass default URL.
     */
    private String getCurrentUrl() {
        if (this.cachedUrl != null) {
            return this.cachedUrl;
        }
        return getDefaultUrl();
    }

    /**
     * Each page view asks for its own interface object, so every page's script talks to this
     * activity.
     */
    @Override
    protected AnzhiJavaScriptInterface createJsInterface() {
        return new PagingJavaScriptInterface(this);
    }

    /**
     * Runs as the loading view's bind step and prepares cachedUrl; returns false when there is no
     * URL or a redirect cannot be resolved, true once cachedUrl is set.
     */
    @Override
    protected boolean onRetryClick() {
        String url = getDefaultUrl();
        Logger.debug("loadProtocolData里的url：" + url);
        if (url == null) {
            return false;
        }
        // A redirect URL is resolved first and its page and ordertype parameters are taken over,
        // so the thread opens at the redirect's page.
        if (url.contains("mod=redirect&")) {
            String redirectUrl = RedirectResolver.getInstance(this).getRedirectUrl(url);
            if (redirectUrl == null) {
                return false;
            }
            Logger.debug("redirectUrl " + redirectUrl);
            if (!StringUtils2.isEmpty(redirectUrl)) {
                Uri location = Uri.parse(redirectUrl);
                int page = StringUtils2.toInt(location.getQueryParameter("page"));
                int orderType = StringUtils2.toInt(location.getQueryParameter("ordertype"));
                // The redirect page is taken as both current and page count, and lastPageKnown
                // lets that page offer pull-from-end until setPostInfo reports the real count.
                if (page > 0) {
                    this.currentPage = page;
                    this.pageCount = page;
                    this.lastPageKnown = true;
                }
                if (orderType > 0) {
                    this.orderType = orderType;
                }
                url = redirectUrl;
                Logger.debug("redirectUrl:" + url);
            }
        }
        boolean saveTraffic = SettingsManager.getInstance(this).isLowTrafficMode();
        // imagetype is 2 normally and 0 when low-traffic mode is on and the device is not on
        // Wi-Fi.
        int imageType = 2;
        if (saveTraffic && !NetworkManager.getInstance(this).isWifi()) {
            imageType = 0;
        }
        StringBuilder urlBuilder = new StringBuilder();
        String hash = "";
        // The parameters must go before any #postlist_ fragment. For example "h/t?id=1#postlist_9"
        // becomes "h/t?id=1&imagetype=2&vision=5#postlist_9".
        int index = url.indexOf("#postlist_");
        if (index > 0) {
            urlBuilder.append(url.substring(0, index));
            hash = url.substring(index, url.length());
        } else {
            urlBuilder.append(url);
        }
        this.cachedUrl = urlBuilder.append(url.indexOf(63) > 0 ? '&' : '?').append("imagetype=").append(imageType).append('&').append("vision=").append(5).append(hash).toString();
        return true;
    }

    /**
     * Keeps currentPage in step with the pager; the page number toast appears only when
     * showPageIndex is set.
     */
    private void onPageChanged(int index) {
        this.currentPage = index + 1;
        onPageSelected(index);
        if (this.showPageIndex) {
            showToast(getString(R.string.page_index, Integer.valueOf(this.currentPage)), 0);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back acts only when its key-down was tracked for this activity, so a release without
            // a matching press here is ignored.
            if (event.isTracking()) {
                return exitOnBack();
            }
            return false;
        } else if (84 == keyCode) {
            return openSearch();
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public boolean isKeyboardShown() {
        return this.keyboardShown;
    }

    @Override
    public boolean exitOnBack() {
        // Finishing happens at once, while page teardown runs 50 ms later on a posted task; -1 is
        // opaque white, painted behind the pages as they are destroyed.
        hideInput();
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                if (pager != null) {
                    pager.setBackgroundColor(-1);
                    pager.destroyPages();
                }
            }
        }, 50L);
        // Stops onDestroy from destroying the pages a second time.
        this.backPressed = true;
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause are public from Honeycomb on, so the video view is resumed
        // and paused only there.
        if (SettingsUtils.hasHoneycomb() && this.videoView != null && this.videoView.getWebView() != null) {
            this.videoView.getWebView().onResume();
        }
        if (this.pager != null && this.pager.getCurrentView() != null) {
            // Lets the current page's script react to the activity coming back to the foreground.
            this.pager.getCurrentView().callJavaScript("anzhiOnResume", new Object[0]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SettingsUtils.hasHoneycomb() && this.videoView != null && this.videoView.getWebView() != null) {
            this.videoView.getWebView().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pages are destroyed here only when the activity ends by another path than exitOnBack.
        if (!this.backPressed && this.pager != null) {
            this.pager.setBackgroundColor(-1);
            this.pager.destroyPages();
        }
        if (this.videoView != null) {
            this.videoView.release();
            this.videoView = null;
        }
    }

    /**
     * Opens the download dialog for hierarchical URLs whose aztype is 5, 6 or 7; for 5 the neutral
     * button uses apptype, for 6 and 7 both buttons use the type itself. Any other URL, or a parse
     * failure, is passed to openPage.
     */
    public static boolean handleDownloadUrl(MarketBaseActivity activity, String url) {
        Logger.info("downloadConfirm:" + url);
        if (activity == null && TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            if (!Uri.parse(url).isOpaque()) {
                DownloadParams downloadObj = parseDownloadParams(url);
                int firstType = downloadObj.firstType;
                if (firstType == 5 || firstType == 6 || firstType == 7) {
                    showDownloadDialog(activity, firstType, firstType == 5 ? downloadObj.secondType : firstType, url, downloadObj.attachName, downloadObj.attachSize);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return openPage(activity, url);
    }

    /**
     * Routes a link by its aztype: 1 opens post details, 2 opens the in-app web page, 4 returns
     * false so the WebView loads it itself, anything else and any opaque URL is sent out as an
     * ACTION_VIEW intent. As the WebView's shouldOverrideUrlLoading result, true means the WebView
     * does not load the link.
     */
    public static boolean openPage(MarketBaseActivity mba, String url) {
        Logger.info("startPage:" + url);
        if (mba == null || url == null) {
            return false;
        }
        // failures after the target page type is known still count as handled
        boolean handled = false;
        try {
            Intent intent;
            Uri uri = Uri.parse(url);
            if (uri.isOpaque()) {
                intent = new Intent("android.intent.action.VIEW", uri);
            } else {
                String title = uri.getQueryParameter("aztitle");
                String typeString = uri.getQueryParameter("aztype");
                uri.getQueryParameter("azmethod");
                int type = StringUtils2.toInt(typeString);
                // Returning before any intent is built leaves the navigation to the caller, which
                // for a WebView means the page loads in place.
                if (type == 4) {
                    return false;
                }
                switch (type) {
                    case 1:
                        handled = true;
                        intent = new Intent(mba, PostDetailsActivity.class);
                        String topicId = uri.getQueryParameter("azid");
                        CommonInfo info = new CommonInfo();
                        info.setUrl(url);
                        info.setTitle(title);
                        // The azid parameter becomes the post id and the full URL travels with it
                        // in the CommonInfo extra.
                        info.setId(StringUtils2.toLong(topicId));
                        intent.putExtra("POST_INFO", info);
                        break;
                    case 2:
                        handled = true;
                        intent = new Intent(mba, WebPageActivity.class);
                        intent.putExtra("EXTRA_URL", url);
                        intent.putExtra("EXTRA_TITLE", title);
                        // Extras for the in-app web page: the origin code 6 and caching turned
                        // off.
                        intent.putExtra("EXTRA_FROM", 6);
                        intent.putExtra("EXTRA_CACHE_MODE", false);
                        break;
                    default:
                        intent = new Intent("android.intent.action.VIEW", uri);
                        break;
                }
            }
            handled = true;
            mba.startActivity(intent);
            return handled;
        } catch (Exception e) {
            Logger.error(e);
        }
        return handled;
    }

    /**
     * hostButton goes to the positive button and guestButton to the neutral one; the negative
     * button carries -1, which only closes the dialog.
     */
    private static void showDownloadDialog(MarketBaseActivity activity, int hostButton, int guestButton, String downUrl, String downName, long fileSize) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resource = activity.getResources();
        View view = inflater.inflate(R.layout.dialog_download_apk, null);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(resource.getString(R.string.dialog_message_1, new Object[]{downName}));
        ((TextView) view.findViewById(R.id.apk_size)).setText(resource.getString(R.string.dialog_message_2, new Object[]{formatSize(fileSize)}));
        TextView coinTextView = (TextView) view.findViewById(R.id.attach_coin);
        // The coin line shows the attachCoin value from the last page info and is hidden when it
        // is 0 or less.
        if (attachCoin > 0) {
            coinTextView.setText(resource.getString(R.string.dialog_message_3, new Object[]{Integer.valueOf(attachCoin)}));
        } else {
            coinTextView.setVisibility(View.GONE);
        }
        SpannableString sp = new SpannableString(resource.getString(R.string.dialog_no_wifi));
        // Colours characters 5 to 10 of the no-Wi-Fi text; flag 18 is
        // Spanned.SPAN_INCLUSIVE_INCLUSIVE.
        sp.setSpan(new ForegroundColorSpan(resource.getColor(R.color.action_bar_background)), 5, 11, 18);
        TextView wifiTextView = (TextView) view.findViewById(R.id.wifi_warn);
        wifiTextView.setText(sp);
        DialogBuilder.Builder dialog = new DialogBuilder.Builder(activity);
        dialog.controller.getTitleBar().setLogoVisible(true);
        dialog.setTitle(R.string.dialog_download_title);
        dialog.setView(view);
        dialog.setNegativeText(R.string.dialog_download_type_cancel);
        dialog.setNeutralText(R.string.dialog_download_type_normal2);
        dialog.setPositiveText(R.string.sure);
        // The mobile-data warning is shown only when not on Wi-Fi.
        if (NetworkManager.getInstance(activity).isWifi()) {
            wifiTextView.setVisibility(View.GONE);
        } else {
            wifiTextView.setVisibility(View.VISIBLE);
        }
        dialog.setNegativeListener(new DownloadClickListener(activity, -1, null, null, dialog));
        dialog.setNeutralListener(new DownloadClickListener(activity, guestButton, downUrl, downName, dialog));
        dialog.setPositiveListener(new DownloadClickListener(activity, hostButton, downUrl, downName, dialog));
        dialog.create().show();
    }

    /**
     * Hands the chosen button back to the page's downloadAttach script function as a whichButton
     * query parameter. For example "h/f?id=1" with button 5 sends "h/f?id=1&whichButton=5"; a URL
     * without '?' gets "?&whichButton=5".
     */
    private static void sendDownloadAttach(MarketBaseActivity activity, String url, int whichButton) {
        if (activity instanceof WebPageBaseActivity) {
            WebPageBaseActivity webActivity = (WebPageBaseActivity) activity;
            if (!url.contains("?")) {
                url = url + "?";
            }
            webActivity.callJavaScript("downloadAttach", new Object[]{(!url.endsWith("&") ? url + "&" : url) + "whichButton=" + whichButton});
        }
    }

    /**
     * Returns true whatever the parsed parameters are; a URL missing whichButton leaves it at 0
     * and so opens in the browser.
     */
    public static boolean startDownloadTip(MarketBaseActivity activity, String downUrl) {
        DownloadParams downloadParams = parseDownloadParams(downUrl);
        startDownloadInner(activity, downUrl, downloadParams.attachName, downloadParams.whichButton);
        return true;
    }

    private static void startDownloadInner(MarketBaseActivity activity, String url, String filename, int whichButton) {
        Logger.info("startDownloadInner:" + url + "," + filename + "," + whichButton);
        // Only button code 5 queues an in-app download; every other code opens the URL in an
        // external viewer.
        switch (whichButton) {
            case 5:
                enqueueDownload(activity, filename, url);
                return;
            default:
                openInBrowser(activity, url);
                return;
        }
    }

    /**
     * Reads the download fields from a URL's query; fields not present keep their defaults of 0 or
     * null.
     */
    private static DownloadParams parseDownloadParams(String paramsUrl) {
        DownloadParams params = new DownloadParams();
        try {
            Uri uri = Uri.parse(paramsUrl);
            // aztype is read first, so when it is missing or not a number every field keeps its
            // default and attachName stays null.
            params.firstType = Integer.valueOf(uri.getQueryParameter("aztype")).intValue();
            String attachName = uri.getQueryParameter("fileName");
            String initAttachName;
            if (!TextUtils.isEmpty(attachName)) {
                // Query decoding turns '+' into spaces, so they are turned back into '+' before
                // CodecUtils decodes the file name.
                initAttachName = new String(CodecUtils.decode(attachName.replace(" ", "+")));
            } else {
                initAttachName = "";
            }
            params.attachName = initAttachName;
            String attachSize = uri.getQueryParameter("fileSize");
            if (attachSize != null) {
                params.attachSize = Long.valueOf(attachSize).longValue();
            }
            String whichButton = uri.getQueryParameter("whichButton");
            if (whichButton != null) {
                params.whichButton = Integer.valueOf(whichButton).intValue();
            }
            String secondType = uri.getQueryParameter("apptype");
            if (secondType != null) {
                params.secondType = Integer.valueOf(secondType).intValue();
            }
        } catch (Exception e) {
            // malformed parameters keep the values parsed so far
        }
        return params;
    }

    /**
     * Throws if no installed app handles the URL.
     */
    protected static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    private static void enqueueDownload(Context context, String filename, String url) {
        AppDownloadManager.getInstance(context).addUrlTaskNamed(url, filename, 5);
    }

    /**
     * Formats a byte count with two decimals: 1,572,864 bytes is 1536 KB, at least 1 MB, so
     * "1.50M"; 512,000 bytes is 500 KB, so "500.00K".
     */
    public static String formatSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("0.00");
        double doubleValue = ((double) fileSize) / 1024.0d;
        double mk = doubleValue / 1024.0d;
        if (mk >= 1.0d) {
            return df.format(mk) + "M";
        }
        return df.format(doubleValue) + "K";
    }

    /**
     * For logged-in users only, copies the WebView cookie for the URL into the stored cookie
     * string once it contains the _AZ_COOKIE_ marker; the lock on WebPageBaseActivity.class
     * serialises the read-modify-write of the stored value.
     */
    protected void syncCookies(String url) {
        if (isCookieSyncEnabled()) {
            if (!SessionState.getInstance(this).isGuest()) {
                synchronized (WebPageBaseActivity.class) {
                    String oldCookie = AppPreferenceStore.getInstance(getApplicationContext()).getZhiyooCookie();
                    String cookies = CookieManager.getInstance().getCookie(url);
                    if (!StringUtils2.isBlank(cookies, true) && cookies.contains("_AZ_COOKIE_")) {
                        boolean hasCookies = !StringUtils2.isEmpty(oldCookie);
                        StringBuilder cookieBuilder = new StringBuilder();
                        // For each listed name, its old "name=value;" pair is kept, the same name
                        // is removed from the new string, then the new string is appended with
                        // spaces removed. For example old "ATlk_2132_auth=a1;" and new
                        // "ATlk_2132_auth=b2; _AZ_COOKIE_=z" give
                        // "ATlk_2132_auth=a1;_AZ_COOKIE_=z".
                        if (hasCookies) {
                            for (String cookieName : cookieNames) {
                                int index = oldCookie.indexOf(cookieName);
                                if (index >= 0) {
                                    int endIndex = oldCookie.indexOf(";", index);
                                    // A pair is carried over only when a ';' follows it in the
                                    // stored string.
                                    if (endIndex > index) {
                                        cookieBuilder.append(oldCookie.substring(index, endIndex + 1));
                                    }
                                }
                            }
                            for (String cookieName : cookieNames) {
                                cookies = cookies.replaceAll(cookieName + "=[^;]*;", "");
                            }
                        }
                        AppPreferenceStore.getInstance(getApplicationContext()).setZhiyooCookie(cookieBuilder.append(cookies.replace(" ", "")).toString());
                    }
                }
            }
        }
    }

    /**
     * Subclasses can return false to stop cookie copying.
     */
    protected boolean isCookieSyncEnabled() {
        return true;
    }

    /**
     * Like setOrderType, except that with toFirstPage every tagged page is reposted under its own
     * page number instead of having its tag cleared.
     */
    public void setSortMode(int orderType, boolean toFirstPage) {
        this.orderType = orderType;
        if (this.pager != null) {
            int index = 0;
            while (index < this.pager.getChildCount()) {
                WebContainerView page = (WebContainerView) this.pager.getChildAt(index);
                if (page.getTag() instanceof Integer) {
                    if (toFirstPage || ((Integer) page.getTag()).intValue() == this.currentPage) {
                        page.postData(buildPageUrl(((Integer) page.getTag()).intValue(), false), getPostData());
                    } else {
                        page.setTag(null);
                    }
                }
                index++;
            }
        }
    }

    public boolean isPagingEnabled() {
        return true;
    }

    /**
     * Runs once per activity and only for a non-empty URL; the view goes in at index 0 with the id
     * the pager is laid out BELOW, so the pager shrinks to fit under it.
     */
    private void addVideoView(String videoUrl) {
        if (this.videoView == null && !StringUtils2.isEmpty(videoUrl)) {
            String randomTip = TipManager.getInstance(this).getRandomTip();
            this.videoView = new PageItemView(this, randomTip);
            this.videoView.setId(R.id.post_details_video);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dimenPixels(R.dimen.post_details_video_height));
            videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.contentLayout.addView(this.videoView, 0, videoParams);
            this.videoView.loadUrl(videoUrl);
            addIgnoredView(this.videoView);
        }
    }

    /**
     * Creates the subclass bottom bar once; a null result leaves the pager reaching the layout
     * bottom.
     */
    private void addBottomView() {
        if (this.bottomView == null) {
            this.bottomView = createBottomView();
            if (this.bottomView != null) {
                this.bottomView.setId(R.id.web_bottom_custom);
                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                this.contentLayout.addView(this.bottomView, bottomParams);
            }
        }
    }

    @Override
    public abstract View createBottomView();

    /**
     * Called on every gesture release the pager handles, including ones that end up changing page.
     */
    protected abstract void onTouchFinished();

    protected void onLoadFinished() {
    }

    /**
     * Called on the UI thread each time setPostInfo receives page info.
     */
    protected void refreshActionMenu() {
    }

    @Override
    protected abstract String getDefaultUrl();

    @Override
    protected abstract void onPageLoaded(String str);

    /**
     * Each hook below is called from a PagingJavaScriptInterface method, on the script bridge
     * thread rather than the UI thread.
     */
    protected abstract void onChangeReplyMode(String str);

    protected abstract void onVoteClick(String str);

    protected abstract void onImageClick(String str);

    /**
     * Called by onPageChanged with the pager's 0-based index and by computePageCount with the
     * 1-based currentPage.
     */
    protected abstract void onPageSelected(int i);

    protected abstract void onUserPageClick(String str);

    protected abstract void onMedalDetail(String str);

    @Override
    protected abstract String initViews();

    protected abstract void onPostInfo(JSONObject jo);

    protected abstract void onLoginChanged(boolean isZaned);

    protected abstract void showExperienceReport();

    protected abstract void onVideoRecommend(String imgStr);

    /**
     * A pager page that wires in this activity's page clients and script interface.
     */
    class PageItemView extends WebContainerView {
        public PageItemView(MarketBaseActivity activity, String loadingTip) {
            super(activity, loadingTip);
        }

        @Override
        public WebChromeClient getWebChromeClient() {
            return new PageChromeClient(this, WebPagePagingActivity.this);
        }

        @Override
        public WebViewClient getWebViewClient() {
            return new PageWebViewClient(this);
        }

        /**
         * Clears any stored error so the next progress callbacks may show content, then posts the
         * same data again.
         */
        @Override
        public void retry() {
            WebPagePagingActivity.this.loadState = 0;
            resubmitPost(WebPagePagingActivity.this.getPostData());
        }

        @Override
        public AnzhiJavaScriptInterface getJavaScriptInterface() {
            return WebPagePagingActivity.this.createJsInterface();
        }

        @Override
        public int getWebViewCacheMode() {
            // -1 is WebSettings.LOAD_DEFAULT.
            return -1;
        }
    }

    /**
     * Drives page display from load progress: content is shown from 45 percent on, and the bottom
     * scroll is applied once loading completes.
     */
    public class PageChromeClient extends LoadingWebFrame.MarketWebChromeClient {
        protected WebContainerView pageView;

        public PageChromeClient(WebContainerView pageView, MarketBaseActivity activity) {
            super(activity);
            this.pageView = pageView;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Logger.debug(view.getUrl() + " onProgressChanged " + progress);
            // The blank page loaded when a page is reset would otherwise mark it loaded.
            if ("about:blank".equals(view.getUrl())) {
                Logger.debug(view.getUrl() + " ignored, onProgressChanged " + progress);
                return;
            }
            String cookie = AppPreferenceStore.getInstance(WebPagePagingActivity.this).getZhiyooCookie();
            // From 45 percent the page is marked loaded once; while no cookie is stored yet this
            // block repeats on later progress steps, so cookie syncing is retried.
            if (progress >= 45 && this.pageView != null && (!this.pageView.isLoaded() || StringUtils2.isEmpty(cookie))) {
                this.pageView.setLoaded(true);
                WebPagePagingActivity.this.onPageTitle(view.getTitle());
                // Content is shown only with no stored error and the network on; otherwise the
                // page shows its no-content state.
                if (WebPagePagingActivity.this.loadState == 0 && !MarketApplication.isNetworkDisabled()) {
                    // Before the first page finishes loading, showing content is left to
                    // onPageFinished and setPostInfo.
                    if (WebPagePagingActivity.this.pageLoaded) {
                        this.pageView.showContent();
                        WebPagePagingActivity.this.pager.refreshViews();
                    }
                    final String url = view.getUrl();
                    if (url == null) {
                        return;
                    }
                    WebPagePagingActivity.this.syncCookies(url);
                    // onPageLoaded runs off the UI thread, and loadState is set back to 0 after it
                    // returns.
                    TaskRunner.execute(new Runnable() {
                        @Override
                        public void run() {
                            WebPagePagingActivity.this.onPageLoaded(url);
                            WebPagePagingActivity.this.loadState = 0;
                        }
                    });
                } else if (this.pageView != null) {
                    this.pageView.showNoContent();
                }
            }
            // The 100 ms delay gives the finished page time to lay out before it is scrolled.
            if (progress == 100 && WebPagePagingActivity.this.loadState == 0 && !MarketApplication.isNetworkDisabled()) {
                WebPagePagingActivity.this.postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        int pageIndex;
                        if (PageChromeClient.this.pageView.getTag() instanceof Integer) {
                            pageIndex = (Integer) PageChromeClient.this.pageView.getTag();
                        } else {
                            pageIndex = 0;
                        }
                        // Scrolls only when this page is both the scroll target and the current
                        // page, then clears the target. For example after selectPage(4, true) the
                        // page tagged 4 is scrolled down once.
                        if (WebPagePagingActivity.this.scrollTarget == pageIndex && pageIndex == WebPagePagingActivity.this.currentPage) {
                            Logger.debug("loaded and scroll to bottom");
                            PageChromeClient.this.pageView.scrollPageDown();
                            WebPagePagingActivity.this.scrollTarget = 0;
                        }
                    }
                }, 100L);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            WebPagePagingActivity.this.onPageTitle(title);
        }
    }

    /**
     * Reports load milestones and errors for one page and routes link clicks through openPage.
     */
    class PageWebViewClient extends WebViewClient {
        private WebContainerView pageView;

        public PageWebViewClient(WebContainerView pageView) {
            this.pageView = pageView;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug(view.getUrl() + " onPageStarted " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(view.getUrl() + " onPageFinished " + url);
            super.onPageFinished(view, url);
            WebPagePagingActivity.this.onPageTitle(view.getTitle());
            // Only the first finished page of the activity runs this; later pages are shown by the
            // progress callbacks.
            if (!WebPagePagingActivity.this.pageLoaded) {
                if (WebPagePagingActivity.this.loadState >= 0) {
                    this.pageView.showContent();
                }
                WebPagePagingActivity.this.pageLoaded = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.debug("onReceivedError " + description + "," + failingUrl + ", code " + errorCode);
            // WebViewClient error codes are negative, and storing one stops later progress
            // callbacks from showing content.
            if (errorCode < 0) {
                WebPagePagingActivity.this.loadState = errorCode;
            }
            view.removeAllViews();
            if (this.pageView != null) {
                this.pageView.showNoContent();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading url " + url);
            // Every clicked link goes through openPage, which returns false only for aztype 4
            // links and links it cannot parse, letting the WebView load those itself.
            return WebPagePagingActivity.openPage(WebPagePagingActivity.this, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null) {
                // Cancelling stops the load on any certificate error instead of continuing.
                handler.cancel();
            }
        }
    }

    /**
     * Supplies one page view per page number up to getPageCount(); the tag of each view holds its
     * 1-based page number.
     */
    public class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return WebPagePagingActivity.this.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View view, ViewGroup group) {
            WebContainerView page;
            if (view instanceof WebContainerView) {
                page = (WebContainerView) view;
                // A view already holding this page is returned without reloading.
                if (page.getTag() instanceof Integer && ((Integer) page.getTag()).intValue() == position + 1) {
                    return page;
                }
                // A recycled view tagged with another page is cleared before reuse.
                if (page.getTag() != null) {
                    page.reset();
                }
            } else {
                page = new PageItemView(WebPagePagingActivity.this, null);
            }
            int count = WebPagePagingActivity.this.getPageCount();
            // Only the last page, and only once the count is known, allows pull-from-end refresh;
            // all other pages disable it.
            if (count - 1 == position && WebPagePagingActivity.this.lastPageKnown) {
                page.setPullRefreshWebViewMode(PullToRefreshWebView.PullMode.PULL_FROM_END);
            } else {
                page.setPullRefreshWebViewMode(PullToRefreshWebView.PullMode.DISABLED);
            }
            int pageIndex = position + 1;
            // The page just before the current one loads at its last post. For example with
            // currentPage 3, position 1 is page 2, and 3 - 2 == 1 adds #lastpostdiv.
            page.postData(WebPagePagingActivity.this.buildPageUrl(pageIndex, WebPagePagingActivity.this.currentPage - pageIndex == 1),
                    WebPagePagingActivity.this.getPostData());
            page.setTag(Integer.valueOf(pageIndex));
            // Preloaded neighbours are paused so only the current page's WebView keeps running.
            if (pageIndex != WebPagePagingActivity.this.currentPage) {
                page.getWebView().onPause();
            }
            return page;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Handles one dialog button; the code it was built with decides whether anything happens after
     * the dialog closes.
     */
    static class DownloadClickListener implements DialogInterface.OnClickListener {
        private int whichButton;
        private String url;
        private String name;
        private DialogBuilder.Builder builder;
        private MarketBaseActivity activity;

        public DownloadClickListener(MarketBaseActivity activity, int whichButton, String url, String name, DialogBuilder.Builder builder) {
            this.whichButton = whichButton;
            this.url = url;
            this.name = name;
            this.builder = builder;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface di, int which) {
            di.dismiss();
            // -1 marks the cancel button, which only dismisses.
            if (this.whichButton == -1) {
                return;
            }
            // With the network off a toast is shown and the page script is not called.
            if (MarketApplication.isNetworkDisabled()) {
                this.activity.showToastRes(R.string.update_net_error_txt, 0);
                return;
            }
            WebPagePagingActivity.sendDownloadAttach(this.activity, this.url, this.whichButton);
        }
    }

    /**
     * Values parsed from a download URL's query; fields absent from the URL stay 0 or null.
     */
    static class DownloadParams {
        public int firstType;
        public int secondType;
        public String attachName;
        public long attachSize;
        public int whichButton;

        private DownloadParams() {}

        @Override
        public String toString() {
            return "ParamObject [firstType=" + firstType + ", secondType=" + secondType + ", attachName=" + attachName + ", attachSize=" + attachSize
                    + ", whichButton=" + whichButton + "]";
        }
    }

    /**
     * Exposed to each page's script under the name "BBSActivitys"; its methods run on the script
     * bridge thread, so any view work is posted to the UI thread.
     */
    public class PagingJavaScriptInterface extends AnzhiJavaScriptInterface {
        public static final String INTERFACE_NAME = "BBSActivitys";

        public PagingJavaScriptInterface(MarketBaseActivity activity) {
            super(activity);
        }

        /**
         * Non-blank JSON updates the page info and reveals the bottom bar and menu items; blank
         * input hides them and resets pageCount to 1. Missing fields fall back to PAGE_COUNT 1,
         * ORDER_TYPE 1, PAGE_SIZE 20 and 0 for the rest.
         */
        @JavascriptInterface
        public void setPostInfo(String jsonStr) {
            Logger.debug("jsonStr setPostInfo：" + jsonStr);
            if (!StringUtils2.isBlank(jsonStr, true) && jsonStr.length() > 0) {
                try {
                    WebPagePagingActivity.this.loadState = 0;
                    final JSONObject json = new JSONObject(jsonStr);
                    // FAV_ID must parse as a number; an absent or non-numeric value throws, and
                    // the steps after it are skipped through the catch below.
                    WebPagePagingActivity.this.favId = Long.parseLong(json.optString("FAV_ID"));
                    WebPagePagingActivity.this.setPageInfo(json.optInt("PAGE_COUNT", 1), json.optInt("ORDER_TYPE", 1),
                            json.optInt("PAGE_SIZE", 20), json.optInt("TOTAL_REPLY_COUNT", 0), json.optInt("ATTACH_COIN", 0));
                    WebPagePagingActivity.this.pageType = json.optInt("STYPE", 0);
                    WebPagePagingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each add step creates its view once, so repeated page info does not
                            // add views again.
                            WebPagePagingActivity.this.addVideoView(json.optString("YOUKU_IFRAME"));
                            WebPagePagingActivity.this.addBottomView();
                            WebPagePagingActivity.this.onPostInfo(json);
                            WebPagePagingActivity.this.refreshActionMenu();
                            if (WebPagePagingActivity.this.pager != null) {
                                final WebContainerView currentView = WebPagePagingActivity.this.pager.getCurrentView();
                                if (currentView == null) {
                                    return;
                                }
                                currentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Pull-to-refresh is switched off when the count is 0, or
                                        // when the pager shows currentPage and later pages exist;
                                        // the post defers this until the current view handles its
                                        // queue.
                                        if (WebPagePagingActivity.this.pageCount == 0 || currentView != null
                                                && WebPagePagingActivity.this.getCurrentPage() == WebPagePagingActivity.this.currentPage - 1
                                                && WebPagePagingActivity.this.getPageCount() > WebPagePagingActivity.this.currentPage) {
                                            currentView.setPullRefreshWebViewMode(PullToRefreshWebView.PullMode.DISABLED);
                                        }
                                    }
                                });
                                // Page info arriving before any page finished loading counts as
                                // the first load, so content is shown here.
                                if (!WebPagePagingActivity.this.pageLoaded) {
                                    WebPagePagingActivity.this.pageLoaded = true;
                                    WebPagePagingActivity.this.pager.updateCurrentPage(false);
                                    currentView.showContent();
                                }
                            }
                            // The bar and its related menu items are revealed only when the bar is
                            // not visible yet.
                            if (WebPagePagingActivity.this.bottomView != null
                                    && WebPagePagingActivity.this.bottomView.getVisibility() != View.VISIBLE) {
                                WebPagePagingActivity.this.bottomView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WebPagePagingActivity.this.bottomView.setVisibility(View.VISIBLE);
                                        WebPagePagingActivity.this.titleActionBar.setItemVisibility(R.id.post_details_submenu, View.VISIBLE);
                                        WebPagePagingActivity.this.titleActionBar.setItemVisibility(R.id.share, View.VISIBLE);
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else {
                if (WebPagePagingActivity.this.bottomView != null) {
                    WebPagePagingActivity.this.bottomView.post(new Runnable() {
                        @Override
                        public void run() {
                            WebPagePagingActivity.this.bottomView.setVisibility(View.GONE);
                            WebPagePagingActivity.this.titleActionBar.setItemVisibility(R.id.post_details_submenu, View.GONE);
                            WebPagePagingActivity.this.titleActionBar.setItemVisibility(R.id.share, View.GONE);
                        }
                    });
                }
                // No post info means a single page.
                WebPagePagingActivity.this.pageCount = 1;
            }
        }

        @JavascriptInterface
        public void changeReplyMode(String mode) {
            WebPagePagingActivity.this.onChangeReplyMode(mode);
        }

        @JavascriptInterface
        public void onVote(String vote) {
            WebPagePagingActivity.this.onVoteClick(vote);
        }

        @JavascriptInterface
        public void clickImage(String image) {
            WebPagePagingActivity.this.onImageClick(image);
        }

        @JavascriptInterface
        public void showUserPage(String user) {
            WebPagePagingActivity.this.onUserPageClick(user);
        }

        @JavascriptInterface
        public void checkZaned(boolean zaned) {
            WebPagePagingActivity.this.onLoginChanged(zaned);
        }

        @JavascriptInterface
        public void onVideoRecommendClick(String encoded) {
            // Decodes the URL-encoded argument before handing it to the subclass.
            String decoded = URLDecoder.decode(encoded);
            Logger.info("onVideoRecommendClick:" + decoded);
            WebPagePagingActivity.this.onVideoRecommend(decoded);
        }

        @JavascriptInterface
        public boolean openUrl(String url) {
            // mActivity comes from the parent interface class; these three bridge methods share
            // the static link and download helpers.
            return WebPagePagingActivity.openPage(mActivity, url);
        }

        @JavascriptInterface
        public boolean openUrlForDownload(String url) {
            return WebPagePagingActivity.handleDownloadUrl(mActivity, url);
        }

        @JavascriptInterface
        public boolean showdownloadtip(String url) {
            return WebPagePagingActivity.startDownloadTip(mActivity, url);
        }

        @JavascriptInterface
        public void toLogin() {
            // Only guests are sent to the account screen, with request code 11; a logged-in user
            // gets no response.
            if (SessionState.getInstance(mActivity).isGuest()) {
                Intent intent = new Intent(mActivity, AccountTransactionsActivity.class);
                mActivity.startActivityForResult(intent, 11);
                return;
            }
        }

        @JavascriptInterface
        public void exclusiveMedalDetail(String medal) {
            WebPagePagingActivity.this.onMedalDetail(medal);
        }

        @JavascriptInterface
        public void viewExperienceReport() {
            WebPagePagingActivity.this.showExperienceReport();
        }

        @Override
        public String getJavaScriptInterfaceName() {
            // Matches INTERFACE_NAME.
            return "BBSActivitys";
        }
    }
}
