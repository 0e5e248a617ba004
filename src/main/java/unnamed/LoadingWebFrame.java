/*
 * Hosts a web page inside a frame that switches between three full-size layers: a loading spinner
 * with an optional tip, the web view container, and an offline or no-content panel with retry
 * buttons. Loading starts with loadUrl or postUrl, which first check for a mobile proxy. The
 * chrome client reveals the page once progress reaches 50, unless the web view client has recorded
 * an error, in which case the no-content panel is shown instead. Retry calls reload, which resets
 * the loaded flag and error code, shows the spinner and leaves the new request to the
 * ReloadListener. Subclasses supply the download listener and may override the hooks for extra
 * views, margins, padding, cache mode and clients.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.WebPageActivity;
import com.priravan.market.ui.WebPageBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadingWebFrame extends FrameLayout {
    private View loadingView;
    private View offlineView;
    private View webContainer;

    /**
     * Each offline container built by createOfflineView is added here; the constructor builds one.
     */
    private List<RelativeLayout> offlineLayouts;
    /**
     * Set to true when the progress callback reveals the page, or through setLoaded. Cleared by
     * reload and by each callJavaScript run, so the next progress report can reveal the page
     * again.
     */
    private boolean loaded;
    private MarketBaseActivity activity;
    /**
     * Ends up pointing at the landscape panel's retry button, because createOfflineView assigns it
     * twice.
     */
    private TextView retryButton;
    private FastScrollWebLayout fastScrollWebView;

    public static interface ScrollListener {
    }

    public static interface ReloadListener {
        /**
         * Called by reload on the UI thread after the spinner is shown; the listener is what
         * issues the new request.
         */
        void onReloadUrl();
    }

    private ScrollListener scrollListener;
    private RelativeLayout.LayoutParams offlineLayoutParams;
    /**
     * Last error code from the web view client. Zero means no error; any other value stops the
     * progress callback from revealing the page until reload clears it.
     */
    private int errorCode;
    private RelativeLayout webViewRoot;
    private ReloadListener reloadListener;

    public LoadingWebFrame(MarketBaseActivity activity) {
        super(activity);
        errorCode = 0;
        loaded = false;
        offlineLayoutParams = null;
        this.activity = activity;
        // All views are built in the constructor, so the accessors below can rely on the web view
        // existing; an empty tip hides the tip line.
        initViews(TipManager.getInstance(this.activity).getRandomTip());
    }

    private void initViews(String tipString) {
        loadingView = createLoadingView(tipString);
        webContainer = createWebContainer();
        // The list must exist before createOfflineView runs, because that method adds its
        // container to it.
        offlineLayouts = new ArrayList();
        offlineView = createOfflineView();

        // Order matters: a FrameLayout draws later children on top, so the spinner covers the web
        // container and the offline panel until one of the show methods hides it.
        addView(offlineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(webContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return fastScrollWebView.getWebView();
    }

    public FastScrollWebLayout getFastScrollWebView() {
        return fastScrollWebView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setJavaScriptInterface(AnzhiJavaScriptInterface ajsi) {
        if (ajsi != null)
            fastScrollWebView.getWebView().addJavascriptInterface(ajsi, ajsi.getJavaScriptInterfaceName());
    }

    public void setBottomPadding(int paddingBottom) {
        setPadding(0, 0, 0, paddingBottom);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setScrollListener(ScrollListener paramScrollListener) {
        this.scrollListener = paramScrollListener;
    }

    public void setOnReloadListener(ReloadListener paramReloadListener) {
        this.reloadListener = paramReloadListener;
    }

    public void loadUrl(String url) {
        // The proxy is checked again from the current APN info before each request.
        applyProxy();
        fastScrollWebView.loadUrl(url);
        Logger.log("WebView loadUrl = " + url);
    }

    public void postUrl(String url, byte[] data) {
        applyProxy();
        fastScrollWebView.postUrl(url, data);
        Logger.log("WebView postUrl = " + url);
    }

    // Mobile networks may need the APN proxy to be applied to the WebView
    private void applyProxy() {
        ApnInfo localApnInfo = NetworkManager.getInstance(getContext()).getApnInfo();
        // On Wi-Fi or with no network nothing is set. Otherwise the proxy is applied only when the
        // APN reports a non-empty host.
        if ((localApnInfo.getNetworkType() == NetworkManager.NetworkType.WIFI) || (localApnInfo.getNetworkType() == NetworkManager.NetworkType.NONE))
            return;
        String host = localApnInfo.getProxyHost();
        int port = localApnInfo.getProxyPort();
        if ((!StringUtils2.isEmpty(host)))
            WebPageBaseActivity.setProxy(fastScrollWebView.getWebView(), host, port);
    }

    @SuppressLint("NewApi")
    private View createLoadingView(String loadingTip) {
        MarketImageView loadingImg = new MarketImageView(getContext());
        loadingImg.setImageDrawable(this.activity.getDrawableById(R.drawable.new_spinner));

        TextView tipText = new TextView(this.activity);
        int tipTextPadding = this.activity.getDimensionPixel(R.dimen.loading_frame_text_tip_padding);
        tipText.setPadding(tipTextPadding, 0, tipTextPadding, 0);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText.setTextColor(this.activity.getColorById(R.color.loading_tips_color));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getDimensionSize(R.dimen.loading_tips_size));

        tipText.setBackgroundDrawable(this.activity.getDrawableFromRes(R.drawable.bg_loading));

        // An empty tip hides the text view entirely, so the spinner stays centred on its own.
        if (StringUtils2.isEmpty(loadingTip)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(loadingTip);
        }

        LinearLayout loadingContainer = new LinearLayout(getContext());
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        loadingContainer.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(loadingImg, imgParams);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = this.activity.getDimensionSize(R.dimen.tip_top_bottom);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.leftMargin = this.activity.getDimensionPixel(R.dimen.loading_frame_text_tip_margin);
        textParams.rightMargin = textParams.leftMargin;
        loadingContainer.addView(tipText, textParams);

        loadingContainer.setBackgroundColor(this.activity.getColorValue(R.color.bg_page));

        // A non-zero bottom value from the subclass is added as an empty spacer view at the bottom
        // of the column. Because the column is centred, the spinner and tip move up by half that
        // height.
        int bottom = getLoadingViewPaddingBottom();
        if (bottom != 0) {
            LinearLayout.LayoutParams paddingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bottom);
            loadingContainer.addView(new View(this.activity), paddingParams);
        }

        return loadingContainer;
    }

    /**
     * Subclass hook: a non-null view is pinned to the bottom of the web container, and the web
     * view is laid out above it.
     */
    protected View getViewUnderWebView() {
        return null;
    }

    /**
     * Read through the anonymous FastScrollWebLayout subclass below, so an override here decides
     * what its isScrollFlingEnabled returns.
     */
    protected boolean isFastScrollEnabled() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected View createWebContainer() {
        webViewRoot = new RelativeLayout(this.activity);
        View viewUnderWebView = getViewUnderWebView();
        if (viewUnderWebView != null) {
            // The fixed id lets the web view params further down refer to this view with
            // RelativeLayout.ABOVE.
            viewUnderWebView.setId(R.id.webview_loading_bottom);
            RelativeLayout.LayoutParams underWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            underWebViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            webViewRoot.addView(viewUnderWebView, underWebViewParams);
        }

        this.fastScrollWebView = new FastScrollWebLayout(this.activity) {
            @Override
            protected boolean isScrollFlingEnabled() {
                return LoadingWebFrame.this.isFastScrollEnabled();
            }
        };
        this.fastScrollWebView.setFastScrollBarResourceId(R.drawable.inner_browse_thrumb);

        WebSettings webSettings = this.fastScrollWebView.getWebView().getSettings();
        // With multiple windows and script-opened windows enabled, window.open calls reach the
        // chrome client's onCreateWindow; the default chrome client hands the target URL to a
        // separate activity.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setCacheMode(getWebViewCacheMode());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webSettings.setDisplayZoomControls(false);

        // Database and application cache are turned on only where DeviceUtils2 reports support;
        // their folders are private app directories named database and cache.
        if (DeviceUtils2.isStorageApiSupported()) {
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(getContext().getDir("database", 0).getPath());
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getContext().getDir("cache", 0).getPath());
        }

        // Remote debugging of page contents follows the logger's debug switch, on KitKat and later
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(Logger.isDebug());

        webSettings.setDatabasePath(getContext().getDir("database", 0).getPath());
        webSettings.setAppCachePath(getContext().getDir("cache", 0).getPath());

        this.fastScrollWebView.getWebView().setWebChromeClient(getWebChromeClient());
        this.fastScrollWebView.getWebView().setWebViewClient(getWebViewClient());
        this.fastScrollWebView.requestFocusFromTouch();
        this.fastScrollWebView.setBackgroundColor(this.activity.getColorValue(R.color.bg_page));
        // The download listener comes from the abstract factory, so each concrete subclass decides
        // how downloads started in the page are handled; a subclass may return null.
        this.fastScrollWebView.getWebView().setDownloadListener(createDownloadListener(this.fastScrollWebView.getWebView()));

        RelativeLayout.LayoutParams fastScrollWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (viewUnderWebView != null)
            fastScrollWebViewParams.addRule(RelativeLayout.ABOVE, R.id.webview_loading_bottom);

        // A non-zero value from the subclass leaves a gap of that many pixels under the web view.
        int bottomMargin = getLoadedViewBottomMargin();
        if (bottomMargin != 0)
            fastScrollWebViewParams.bottomMargin = bottomMargin;

        webViewRoot.addView(this.fastScrollWebView, fastScrollWebViewParams);
        return webViewRoot;
    }

    public abstract DownloadListener createDownloadListener(WebView paramWebView);

    public View createOfflineView() {
        RelativeLayout offlineContainer = new RelativeLayout(getContext());
        offlineContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Two alternative panels are stacked in one container: an inflated portrait panel with the
        // id innercontainer, and a landscape no-content panel with the id landscape. Only one of
        // them is made visible at the end.
        View offlineView = this.activity.inflateView(R.layout.offline_layout);
        offlineView.setId(R.id.innercontainer);

        this.retryButton = (Button) offlineView.findViewById(R.id.btn_offline_retry);
        this.retryButton.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.btn_blue));
        this.retryButton.setTextColor(activity.getResources().getColor(R.color.bt_text));

        // These params place a button below the offline text, centred, with a top margin; they are
        // filled in again further down and applied to the landscape button.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                this.activity.getDimensionSize(R.dimen.loading_frame_btn_width),
                this.activity.getDimensionSize(R.dimen.list_item_op_height));

        btnParams.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btnParams.setMargins(0, this.activity.getDimensionSize(R.dimen.loading_frame_btn_margin_right), 0, 0);

        // Both retry buttons call reload, which shows the spinner and hands the new request to the
        // ReloadListener.
        this.retryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LoadingWebFrame.this.reload();
            }
        });

        View landscapeView = this.activity.inflateView(R.layout.landscape_btn_no_content_layout);
        ImageView icon = (ImageView) landscapeView.findViewById(R.id.img_icon);
        TextView noContent = (TextView) landscapeView.findViewById(R.id.txt_no_content);

        icon.setImageResource(R.drawable.bg_no_comment);
        noContent.setText(R.string.offline_text);
        noContent.setTextColor(Color.BLACK);
        noContent.setTextSize(18.0F);
        landscapeView.setId(R.id.landscape);

        this.retryButton = (TextView) landscapeView.findViewById(R.id.btn_no_content_refresh);
        this.retryButton.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.btn_blue));
        this.retryButton.setTextColor(this.activity.getResources().getColor(R.color.bt_text));
        this.retryButton.setText(R.string.retry);

        btnParams.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        btnParams.setMargins(0, this.activity.getDimensionSize(R.dimen.loading_frame_btn_margin_right), 0, 0);
        this.retryButton.setLayoutParams(btnParams);
        this.retryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                LoadingWebFrame.this.reload();
            }
        });

        this.offlineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.offlineLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A non-zero value from the subclass pads the inner content of both panels, so whichever
        // panel is shown lifts its content by the same amount.
        int bottom = getOfflineViewPaddingBottom();
        if (bottom != 0) {
            offlineView.findViewById(R.id.offline_content).setPadding(0, 0, 0, bottom);
            landscapeView.findViewById(R.id.relative_content).setPadding(0, 0, 0, bottom);
        }
        offlineContainer.addView(offlineView, this.offlineLayoutParams);
        offlineContainer.addView(landscapeView, this.offlineLayoutParams);
        this.offlineLayouts.add(offlineContainer);

        // The activity's canShowDialogs result picks the panel: true shows the landscape panel,
        // false shows the portrait one.
        if (this.activity.canShowDialogs()) {
            offlineContainer.findViewById(R.id.innercontainer).setVisibility(View.GONE);
            offlineContainer.findViewById(R.id.landscape).setVisibility(View.VISIBLE);
        } else {
            offlineContainer.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
            offlineContainer.findViewById(R.id.landscape).setVisibility(View.GONE);
        }

        return offlineContainer;
    }

    /**
     * Resets loaded and errorCode together, so the progress callback can reveal the page again for
     * the next load; an error code left over from an earlier failure would otherwise keep the page
     * hidden.
     */
    public void reload() {
        this.activity.runOnUi(new Runnable() {
            public void run() {
                LoadingWebFrame.this.offlineView.setVisibility(View.GONE);
                LoadingWebFrame.this.webContainer.setVisibility(View.GONE);
                LoadingWebFrame.this.loadingView.setVisibility(View.VISIBLE);
                LoadingWebFrame.this.loaded = false;
                LoadingWebFrame.this.errorCode = 0;
                if (LoadingWebFrame.this.reloadListener != null)
                    LoadingWebFrame.this.reloadListener.onReloadUrl();
            }
        });
    }

    /**
     * The default chrome client also drives the switch from spinner to page through
     * onProgressChanged.
     */
    public WebChromeClient getWebChromeClient() {
        return new ProgressWebChromeClient(this.activity);
    }

    public int getLoadingViewPaddingBottom() {
        return 0;
    }

    public int getLoadedViewBottomMargin() {
        return 0;
    }

    public int getOfflineViewPaddingBottom() {
        return 0;
    }

    public WebViewClient getWebViewClient() {
        return new ErrorWebViewClient();
    }

    /**
     * Default value passed to WebSettings.setCacheMode; subclasses may override it.
     */
    public int getWebViewCacheMode() {
        return 2;
    }

    /**
     * Each show method makes exactly one of the three layers visible.
     */
    public void showWebView() {
        this.activity.runOnUi(new Runnable() {
            public void run() {
                LoadingWebFrame.this.offlineView.setVisibility(View.GONE);
                LoadingWebFrame.this.loadingView.setVisibility(View.GONE);
                LoadingWebFrame.this.webContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showLoading() {
        this.activity.runOnUi(new Runnable() {
            public void run() {
                LoadingWebFrame.this.offlineView.setVisibility(View.GONE);
                LoadingWebFrame.this.loadingView.setVisibility(View.VISIBLE);
                LoadingWebFrame.this.webContainer.setVisibility(View.GONE);
            }
        });
    }

    public void showNoContent() {
        this.activity.runOnUi(new Runnable() {
            public void run() {
                // The cached no-content image replaces the icon in both panels. Each icon is found
                // by going from offlineView into its panel, and nothing changes unless both icons
                // are found.
                Drawable offlineImgDrawable = NoContentImageCache
                        .getInstance(LoadingWebFrame.this.activity).getNoContentImgDrawable(2, true);

                if (offlineImgDrawable != null) {
                    ImageView landscapeImg = (ImageView) LoadingWebFrame.this.offlineView
                            .findViewById(R.id.landscape)
                            .findViewById(R.id.img_icon);
                    ImageView portraitImg = (ImageView) LoadingWebFrame.this.offlineView
                            .findViewById(R.id.innercontainer)
                            .findViewById(R.id.img_icon);

                    if ((landscapeImg != null) && (portraitImg != null)) {
                    // Only a BitmapDrawable gives a pixel size to resize the views from; other
                    // drawables are set at the views' current size.
                    if (offlineImgDrawable instanceof BitmapDrawable) {
                        // The bitmap is scaled as if it were drawn for density 1.5. For example, a
                        // 90 by 60 pixel bitmap on a density of 3.0 makes both views 180 by 120
                        // pixels.
                        float density = LoadingWebFrame.this.activity.getResources().getDisplayMetrics().density;
                        RelativeLayout.LayoutParams landscapeParams = (RelativeLayout.LayoutParams) landscapeImg.getLayoutParams();
                        RelativeLayout.LayoutParams portraitParams = (RelativeLayout.LayoutParams) portraitImg.getLayoutParams();
                        Bitmap bm = ((BitmapDrawable) offlineImgDrawable).getBitmap();

                        if (bm != null) {
                            int heightInPx = (int) (bm.getHeight() * density / 1.5F);
                            int widthInPx = (int) (bm.getWidth() * density / 1.5F);

                            landscapeParams.height = heightInPx;
                            portraitParams.height = heightInPx;
                            landscapeParams.width = widthInPx;
                            portraitParams.width = widthInPx;

                            landscapeImg.setLayoutParams(landscapeParams);
                            portraitImg.setLayoutParams(portraitParams);
                        }
                    }

                    landscapeImg.setImageDrawable(offlineImgDrawable);
                    portraitImg.setImageDrawable(offlineImgDrawable);
                    }
                }

                // The panel is shown even when no cached image exists; in that case the panels
                // keep their inflated icons.
                LoadingWebFrame.this.offlineView.setVisibility(View.VISIBLE);
                LoadingWebFrame.this.loadingView.setVisibility(View.GONE);
                LoadingWebFrame.this.webContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Calls a page function by loading a javascript: URL, posted to this view's message queue.
     */
    public void callJavaScript(final String functionName, final Object... args) {
        if (this.fastScrollWebView != null)
            post(new Runnable() {
                public void run() {
                    String jsArgs = "";

                    if ((args != null) && (args.length > 0)) {
                        for (int i = 0; i < args.length; ++i) {
                            Object obj = args[i];

                            if ((obj instanceof CharSequence)) {
                                jsArgs = jsArgs + quoteJavaScriptString((CharSequence) obj);
                            } else if ((obj == null) || ((obj instanceof Number)) || ((obj instanceof Boolean))) {
                                jsArgs = jsArgs + obj;
                            } else {
                                Logger.trace("Unsupport datatype " + obj);
                                continue;
                            }

                            if (i != -1 + args.length)
                                jsArgs = jsArgs + ",";
                        }
                    }

                    // An empty argument string, or one left as a lone comma, calls the function
                    // with no arguments.
                    if ((!jsArgs.equals("")) && (!jsArgs.equals(","))) {
                        // Both branches clear loaded, so the next progress report of 50 or more
                        // can reveal the page again.
                        LoadingWebFrame.this.loaded = false;

                        Logger.trace("loadUrl " + String.format("javascript:%s(%s)", new Object[]{functionName, jsArgs}));
                        LoadingWebFrame.this.fastScrollWebView.loadUrl(String.format("javascript:%s(%s)", new Object[]{functionName, jsArgs}));
                    } else {
                        LoadingWebFrame.this.loaded = false;

                        Logger.trace("loadUrl " + String.format("javascript:%s()", new Object[]{functionName}));
                        LoadingWebFrame.this.fastScrollWebView.loadUrl(String.format("javascript:%s()", new Object[]{functionName}));
                    }
                }
            });
    }

    private static String quoteJavaScriptString(CharSequence value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c > 0x7e || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&') {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++)
                    sb.append('0');
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public static class MarketWebChromeClient extends WebChromeClient {
        MarketBaseActivity activity = null;

        public MarketWebChromeClient(MarketBaseActivity activity) {
            this.activity = activity;
        }

        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.trace(this + ",onCreateWindow() isDialog " + isDialog + ", isUserGesture " + isUserGesture + ", resultMsg " + resultMsg);

            // The new window only forwards its first navigation to a separate web page activity
            WebView tmpWebView = new WebView(view.getContext());
            tmpWebView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView innerView, String url) {
                    Logger.trace(this + ",onCreateWindow() inner shouldOverrideUrlLoading url " + url);

                    Intent intent = new Intent(LoadingWebFrame.MarketWebChromeClient.this.activity, WebPageActivity.class);
                    intent.putExtra("EXTRA_URL", url);
                    LoadingWebFrame.MarketWebChromeClient.this.activity.startActivity(intent);
                    // Returning true keeps the throwaway view from loading the URL itself, so each
                    // navigation it is asked to make opens WebPageActivity with the URL under
                    // EXTRA_URL.
                    return true;
                }
            });
            // The throwaway view is handed back through the WebViewTransport carried in resultMsg;
            // sendToTarget completes the request, and returning true reports that a window was
            // created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(tmpWebView);
            resultMsg.sendToTarget();
            return true;
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.trace(this + " onJsAlert() message=" + message);
            // The message is shown as the activity's own dialog only when it is non-empty and the
            // activity is still running.
            if ((!StringUtils2.isEmpty(message)) && (this.activity != null) && (!this.activity.isFinishing())) {
                Bundle bundle = new Bundle();
                bundle.putString("MSG", message);
                this.activity.showDialogSafe(17, bundle);
            }
            // The JsResult is cancelled in every case and true is returned, so the page's script
            // resumes and the WebView shows no default alert.
            result.cancel();
            return true;
        }

        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            Logger.trace(this + ",onJsBeforeUnload() url " + url + ", message " + message + ", result " + result);
            // Returning false leaves the unload prompt to the WebView's default handling.
            return false;
        }

        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.trace(this + ",onJsConfirm() message=" + message);
            return super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Logger.trace(this + ",onJsPrompt() message=" + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public void onCloseWindow(WebView view) {
            Logger.trace(this + ",onCloseWindow() url " + view.getUrl());
        }
    }

    class ErrorWebViewClient extends WebViewClient {
        ErrorWebViewClient() {
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.trace("errorCode " + errorCode);
            // The error is recorded before the no-content panel is shown, so later progress
            // reports cannot swap the panel back for the failed page.
            LoadingWebFrame.this.errorCode = errorCode;
            LoadingWebFrame.this.showNoContent();
        }
    }

    class ProgressWebChromeClient extends LoadingWebFrame.MarketWebChromeClient {
        ProgressWebChromeClient(MarketBaseActivity activity) {
            super(activity);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            Logger.trace("onProgressChanged " + newProgress + ", isLoaded " + LoadingWebFrame.this.loaded);
            // The page is revealed at half progress rather than on completion, and only once per
            // load. For example, progress 30 does nothing, 55 shows the page, and 80 is ignored
            // because loaded is already true.
            if ((newProgress >= 50) && (!LoadingWebFrame.this.loaded) && (LoadingWebFrame.this.errorCode == 0)) {
                LoadingWebFrame.this.loaded = true;
                LoadingWebFrame.this.showWebView();
            }
        }
    }

    /**
     * Web frame with the same drag hand-off as InterceptTouchGridView. When the frame is at scroll
     * zero and the outer ViewGroup claims a move, the gesture is cancelled here and restarted in
     * that group. It creates no download listener.
     */
    public static class TouchInterceptWebFrame extends LoadingWebFrame {
        private boolean intercepting;
        private MotionEvent lastEvent;
        private ViewGroup touchInterceptionViewGroup;

        public TouchInterceptWebFrame(MarketBaseActivity activity) {
            super(activity);
        }

        public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
            this.touchInterceptionViewGroup = viewGroup;
        }

        public DownloadListener createDownloadListener(WebView webView) {
            return null;
        }

        public boolean onTouchEvent(MotionEvent ev) {
            if (this.touchInterceptionViewGroup != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        this.intercepting = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (this.lastEvent == null)
                            this.lastEvent = ev;

                        this.lastEvent = MotionEvent.obtainNoHistory(ev);

                        // Hand-off is tried only at scroll offset zero where DeviceUtils2 reports
                        // nested scroll support; any other move goes to the superclass.
                        if ((DeviceUtils2.isNestedScrollSupported()) && (getScrollY() == 0)) {
                            // After a hand-off, each later move returns false here until a down,
                            // up or cancel clears the flag.
                            if (this.intercepting) {
                                return false;
                            }

                            final ViewGroup localListView;
                            if (this.touchInterceptionViewGroup == null) {
                                localListView = (ViewGroup) getParent();
                            } else {
                                localListView = this.touchInterceptionViewGroup;
                            }

                            // Once the parent wants the gesture, restart it there as a fresh down event
                            final MotionEvent event = MotionEvent.obtainNoHistory(ev);
                            if (localListView.onInterceptTouchEvent(event)) {
                                this.intercepting = true;

                                event.setAction(MotionEvent.ACTION_DOWN);
                                // The dispatch to the outer group is posted, so it runs after the
                                // current touch dispatch has returned.
                                post(new Runnable() {
                                    public void run() {
                                        if (localListView instanceof StickyNavLayout) {
                                            ((StickyNavLayout) localListView).mNeedIntecept = true;
                                        }
                                        localListView.dispatchTouchEvent(event);
                                    }
                                });

                                // Sending the original as a cancel to the superclass ends this
                                // frame's own handling of the gesture.
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                super.onTouchEvent(ev);
                                return false;
                            }

                            // When the outer group declines, the move is handled here as usual.
                            return super.onTouchEvent(ev);
                        }
                }
            }
            return super.onTouchEvent(ev);
        }
    }
}
