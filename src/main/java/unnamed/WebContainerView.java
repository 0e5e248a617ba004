/*
 * Wraps a WebView in a frame that stacks three full-size layers (an offline/retry view at the
 * bottom, the pull-to-refresh web container, a loading view on top) and switches between them by
 * visibility. loadUrl, loadUrlWithHeaders and postData start a request, or show the offline view
 * when the network is disabled; the chrome client reveals the page once progress reaches 50, and
 * the error client switches to the offline view instead. The fields loaded and errorCode are
 * shared by those callbacks and by reset, retry, resubmitPost and callJavaScript, which clear them
 * so the next load can reveal content again. release must come last: it destroys the WebView and
 * nulls it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AnzhiJavaScriptInterface;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统一管理内置Webview界面，为使用Webview提供统一的接口。<br/>
 * 1、调用loadUrl() 方法加载Url链接，<br/>
 * 2、调用isLoaded() 方法判断Webview是否已经被加载，<br/>
 * 3、需要刷新页面时，调用retry() 方法，<br/>
 * 4、页面退出时，调用release() 方法释放所有Webview里的资源
 */
public class WebContainerView extends FrameLayout {
    
    /**
     * Source of resources, layout inflation, theme colors and runOnUi; also handed to the
     * JavaScript interface and the chrome client.
     */
    private MarketBaseActivity activity;
    /**
     * Created in createWebView and set to null only by release; getUrl, scrollPageDown, reset and
     * callJavaScript check for null before using it.
     */
    private WebView webView;
    private TextView loadingTipText;
    /**
     * Set true by the progress callback at 50 percent; cleared by reset, clearAndReload,
     * resubmitPost, release and callJavaScript.
     */
    private boolean loaded = false;
    /**
     * Time of the last setLoaded(true); stays 0 until then, so getLoadedPastTime measures from the
     * epoch before the first load.
     */
    private long loadedTimeMillis;
    private PullToRefreshWebView pullRefreshWebView;
    
    private View loadingView;
    private View webContainer;
    private View offlineView;
    private String url;
    /**
     * Last error code reported by the WebViewClient; while nonzero the progress callback will not
     * switch to the content layer.
     */
    private int errorCode = 0;
    
    /**
     * After createOfflineView this refers to the landscape refresh button, the second one
     * assigned.
     */
    private TextView retryView;
    private RelativeLayout.LayoutParams centerLayoutParams;
    /**
     * Every createOfflineView call appends its layout here.
     */
    private List<RelativeLayout> offlineLayouts;
    /**
     * True between onAnimationStart and onAnimationEnd.
     */
    private boolean animating = false;

    public WebContainerView(MarketBaseActivity activity, String loadingTipText) {
        super(activity);
        this.activity = activity;
        initLayout(loadingTipText);
    }

    /**
     * offlineLayouts must exist before createOfflineView, which adds to it. Later children draw on
     * top, so the loading view, with its opaque page background, covers the web and offline layers
     * until visibilities change.
     */
    private void initLayout(String loadingTipText) {
        loadingView = createLoadingView(loadingTipText);
        webContainer = createWebView();
        offlineLayouts = new ArrayList<RelativeLayout>();
        offlineView = createOfflineView();
        addView(offlineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(webContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Elapsed milliseconds since loaded last became true, e.g. loaded at 10,000 and called at
     * 12,500 gives 2,500.
     */
    public long getLoadedPastTime() {
        Logger.debug("getLoadedPastTime " + (System.currentTimeMillis() - loadedTimeMillis) + "," + this);
        return System.currentTimeMillis() - loadedTimeMillis;
    }

    public boolean isScrolledToBottom() {
        // getContentHeight is in CSS pixels, so it is multiplied by the scale to compare with
        // screen pixels; the added scale gives a few pixels of slack. Example: scrollY 1500,
        // height 800, scale 2.0, content 1150 gives 2302 >= 2300, so true.
        return webView.getScrollY() + webView.getMeasuredHeight() + webView.getScale() >= webView.getContentHeight() * webView.getScale();
    }
    
    /**
     * 返回注册到Webview的JavaScript接口
     */
    public AnzhiJavaScriptInterface getJavaScriptInterface() {
        // Builds a new instance on every call; registerJavaScriptInterface calls it once, while
        // the WebView is created.
        return new AnzhiJavaScriptInterface(activity);
    }

    /**
     * 注册Js接口
     */
    private void registerJavaScriptInterface() {
        AnzhiJavaScriptInterface javaScriptInterface = getJavaScriptInterface();
        // Lets an override return null to skip registration entirely.
        if (javaScriptInterface != null) {
            // The interface object supplies the name under which page scripts see it.
            webView.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getJavaScriptInterfaceName());
        }
    }
    
    public void setBottomPadding(int padding) {
        setPadding(0, 0, 0, padding);
    }

    /**
     * Only a true value stamps the time; setting false keeps the old timestamp.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (this.loaded) {
            loadedTimeMillis = System.currentTimeMillis();
        }
    }

    public void loadUrl(String url) {
        loadUrlWithHeaders(url, null);
    }

    /**
     * 使用给出的Headers加载Url
     * @param url 需要加载的Url
     * @param map 需要设置的Headers
     */
    public void loadUrlWithHeaders(String url, Map<String, String> map) {
        // Stored before the network check so getUrl can still return it while the offline view is
        // shown.
        this.url = url;
        if(MarketApplication.isNetworkDisabled()){
            showNoContent();
        }
        else {
            // A non-null map sends the headers with the request; the log only records whether a
            // Cookie header was present.
            if(map != null){
                webView.loadUrl(url,map);
                Logger.debug("request wap with header cookie " + (map.get("Cookie") != null));
            }
            else{
                webView.loadUrl(url);
            }
            Logger.log("WebView loadUrl = " + url);
        }
    }

    /**
     * Returns the view to its loading state without destroying the WebView; clearing runs inside a
     * catch because WebView calls can throw, and errors are only logged.
     */
    public void reset() {
        loaded = false;
        errorCode = 0;
        if (webView != null) {
            try {
                webView.removeAllViews();
                webView.clearFormData();
                if (webView.canGoBack() || webView.canGoForward()) {
                    webView.clearHistory();
                }
                // A blank page is loaded only if a URL was loaded before, dropping the old page's
                // content.
                if (!StringUtils2.isEmpty(webView.getUrl())) {
                    webView.clearView();
                    webView.loadUrl("about:blank");
                }

            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
        // Only the loading layer stays visible afterwards.
        offlineView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        webContainer.setVisibility(View.GONE);
    }

    /**
     * Same flow as loadUrlWithHeaders, but sends postData in a POST body; a null body is logged as
     * "null".
     */
    public void postData(String url, byte[] postData) {
        this.url = url;
        if(MarketApplication.isNetworkDisabled()){
            showNoContent();
        }
        else {
            webView.postUrl(url, postData);
            Logger.log("WebView postUrl = " + url + "," + (postData == null ? "null" : postData.length + " bytes"));
        }
    }

    /**
     * Reveals the page at half progress instead of waiting for it to finish, so content appears
     * sooner.
     */
    class ProgressChromeClient extends LoadingWebFrame.MarketWebChromeClient {
        ProgressChromeClient(MarketBaseActivity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.debug("onProgressChanged "+newProgress +", isLoaded " + loaded);
            // Example: progress 30 does nothing; 50 with no error marks loaded and shows content;
            // a later 80 is ignored because loaded is already true. Any recorded error keeps the
            // offline view in front.
            if (newProgress >= 50 && !loaded && errorCode == 0) {
                setLoaded(true);
                showContent();
            }
        }
    }
    

    @SuppressLint("NewApi")
    private View createLoadingView(String tipText) {
        // Builds a vertical, centered column with the spinner image above the tip text.
        MarketImageView imageView = new MarketImageView(getContext());
        imageView.setImageDrawable(activity.loadDrawable(R.drawable.new_spinner));


        loadingTipText = new TextView(activity);
        int padding = activity.getDimensionPixelSize(R.dimen.loading_frame_text_tip_padding);
        loadingTipText.setPadding(padding, 0, padding, 0);
        loadingTipText.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingTipText.setTextColor(activity.getColorById(R.color.loading_tips_color));
        loadingTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimension(R.dimen.loading_tips_size));

        loadingTipText.setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_loading));
        // An empty or missing tip falls back to the default loading string.
        if (StringUtils2.isEmpty(tipText)) {
            loadingTipText.setText(activity.getString(R.string.loading));
        } else {
            loadingTipText.setText(tipText);
        }

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        ll.addView(imageView, lp);
        
        LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tl.topMargin = activity.getDimension(R.dimen.tip_top_bottom);
        tl.gravity = Gravity.CENTER_HORIZONTAL;
        tl.leftMargin = tl.rightMargin = activity.getDimensionPixelSize(R.dimen.loading_frame_text_tip_margin);
        ll.addView(loadingTipText, tl);
        // Opaque page color so the layers beneath stay hidden while loading.
        ll.setBackgroundColor(activity.getThemeColor(R.color.bg_page));

        return ll;
    }

    protected View createWebView() {
        // The field must be set before registerJavaScriptInterface runs, since that uses it; the
        // pull-to-refresh wrapper, not the WebView, is what gets added to the frame.
        webView = new WebView(getContext());
        View container = pullRefreshWebView = new PullToRefreshWebView(getContext(), webView);
        WebSettings settings = webView.getSettings();
        // Settings: multiple windows and script-opened windows allowed, JavaScript on, password
        // saving and file access off, UTF-8 default encoding.
        settings.setSupportMultipleWindows(true);
        // Cache mode comes from getWebViewCacheMode, which subclasses can override; the default
        // here bypasses the cache.
        settings.setCacheMode(getWebViewCacheMode());
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // 添加具体化的JavaScript Java接口
        registerJavaScriptInterface();
        webView.setVerticalScrollbarOverlay(true);
        // Both clients come from overridable factory methods, so subclasses can replace the
        // progress and error handling.
        webView.setWebChromeClient(getWebChromeClient());
        webView.setWebViewClient(getWebViewClient());
        webView.requestFocusFromTouch();
        webView.setBackgroundColor(activity.getThemeColor(R.color.bg_page));
        return container;
    }
    
    /**
     * A null mode, or a missing wrapper, leaves the current mode unchanged.
     */
    public void setPullRefreshWebViewMode(PullToRefreshWebView.PullMode mode) {
        if (pullRefreshWebView != null && mode != null) {
            pullRefreshWebView.setPullToRefreshMode(mode);
        }
    }
    
    /**
     * Returns null only when no wrapper exists.
     */
    public PullToRefreshWebView.PullMode getPullRefreshWebViewMode() {
        if (pullRefreshWebView != null) {
            return pullRefreshWebView.getPullToRefreshMode();    
        }
        return null;
    }

    public void retry() {
        clearAndReload();
    }

    /**
     * Builds a RelativeLayout holding two alternative children, the inflated offline layout and
     * the landscape no-content layout, of which only one is shown. Both retry buttons hide the
     * offline and web layers, show the loading layer and call retry.
     */
    public View createOfflineView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        View container = activity.inflateLayout(R.layout.offline_layout);
        // Ids let the visibility switch below and showNoContent find each variant.
        container.setId(R.id.innercontainer);

        retryView = (Button)container.findViewById(R.id.btn_offline_retry);
        retryView.setBackgroundDrawable(activity.loadDrawable(R.drawable.btn_blue));
        retryView.setTextColor(activity.getResources().getColor(R.color.bt_text));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.getDimension(R.dimen.loading_frame_btn_width), activity.getDimension(R.dimen.list_item_op_height));
        // Places the button under the offline text and centers it horizontally; -1 is
        // RelativeLayout.TRUE.
        params.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.setMargins(0, activity.getDimension(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryView.setLayoutParams(params);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading layer is shown before retry, whose work is posted to the UI thread.
                offlineView.setVisibility(View.GONE);
                webContainer.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                retry();
            }
        });


        View landscape = activity.inflateLayout(R.layout.landscape_btn_no_content_layout);
        ImageView icon = (ImageView)landscape .findViewById(R.id.img_icon);
        TextView offlineText = (TextView)landscape.findViewById(R.id.txt_no_content);
        icon.setImageResource(R.drawable.bg_no_comment);
        offlineText.setText(R.string.offline_text);
        offlineText.setTextColor(Color.BLACK);
        offlineText.setTextSize(18);
        landscape.setId(R.id.landscape);


        // The same params object built above is applied to this button as well.
        retryView  = (TextView)landscape.findViewById(R.id.btn_no_content_refresh);
        retryView.setBackgroundDrawable(activity.loadDrawable(R.drawable.btn_blue));
        retryView.setTextColor(activity.getResources().getColor(R.color.bt_text));
        retryView.setText(R.string.retry);
        params.addRule(RelativeLayout.BELOW, R.id.txt_offline);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.setMargins(0, activity.getDimension(R.dimen.loading_frame_btn_margin_right), 0, 0);
        retryView.setLayoutParams(params);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineView.setVisibility(View.GONE);
                webContainer.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                retry();
            }
        });

        // One params object, filling and centered, is shared by both children.
        centerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(container, centerLayoutParams);
        layout.addView(landscape, centerLayoutParams);
        offlineLayouts.add(layout);

        // When the activity can show dialogs the landscape variant is shown, otherwise the
        // inflated offline layout.
        if (activity.canShowDialogs()) {
            layout.findViewById(R.id.innercontainer).setVisibility(View.GONE);
            layout.findViewById(R.id.landscape).setVisibility(View.VISIBLE);
        }
        else {
            layout.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.landscape).setVisibility(View.GONE);
        }

        return layout;
    }

    /**
     * Prefers the WebView's current URL and falls back to the last requested one, e.g. before
     * loading starts or while offline; returns null after release.
     */
    public String getUrl() {
        if (webView != null) {
            if (webView.getUrl() != null) {
                return webView.getUrl();
            }
            else {
                return url;
            }
        }
        return null;
    }

    public void scrollPageDown(){
        if(webView != null) {
            // Waits 300 ms, then pageDown(true) jumps to the bottom of the page.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.pageDown(true);
                }
            }, 300);
        }
    }

    /**
     * 清除表单、缓存和历史后重新加载当前页面
     */
    public void clearAndReload() {
        // Runs on the UI thread; clearing loaded and errorCode lets the progress callback reveal
        // the reloaded page. clearCache(true) also removes disk files. Unlike loadUrl there is no
        // network check.
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                errorCode = 0;
                webView.clearFormData();
                webView.clearCache(true);
                webView.clearHistory();
                webView.reload();
            }
        });
    }

    /**
     * Stops any current load, clears state like clearAndReload, then re-posts the body to
     * getUrl(); postData performs the network check and stores that URL again.
     */
    public void resubmitPost(final byte[] postData) {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                errorCode = 0;
                webView.stopLoading();
                webView.clearFormData();
                webView.clearCache(true);
                webView.clearHistory();
                postData(getUrl(), postData);
            }
        });
    }

    /**
     * Detaches all layers first, then nulls the clients so no callbacks reach this view.
     * WebStorage.deleteAllData applies to all WebViews in the app. If destroy throws, the
     * exception is logged and the field stays non-null.
     */
    public void release() {
        removeAllViews();
        if (webView != null) {
            loaded = false;
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.setDownloadListener(null);
            try {

                WebStorage.getInstance().deleteAllData();
                webView.destroy();
                webView = null;
            }catch (Exception e){
                Logger.logException(e);
            }
            Logger.debug("release webview!");
        }
    }

    /**
     * Overridable factories used once by createWebView.
     */
    public WebChromeClient getWebChromeClient() {
        return new ProgressChromeClient(activity);
    }

    public WebViewClient getWebViewClient() {
        return new ErrorViewClient();
    }

    public int getWebViewCacheMode(){
        return WebSettings.LOAD_NO_CACHE;
    }
    /**
     * 用于在页面第一次加载时的显示数据
     */
    public void showContent() {
        // Runs on the UI thread and shows only the web container; on Lollipop and later it also
        // calls onResume on the WebView.
        activity.runOnUi(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                offlineView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                webContainer.setVisibility(View.VISIBLE);
                if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.onResume();
                }
            }
        });
    }

    public void showNoContent() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                // When the cache returns a drawable it is placed in both icon views; the offline
                // layer is shown whether or not one was found.
                Drawable drawable = NoContentImageCache.getInstance(activity).getNoContentImgDrawable(2,true);
                if(drawable!=null) {
                    ImageView landscapeIcon =  (ImageView)(offlineView.findViewById(R.id.landscape) .findViewById(R.id.img_icon));
                    ImageView innerIcon = (ImageView) offlineView.findViewById(R.id.innercontainer).findViewById(R.id.img_icon);

                    // Both variants must contain an icon view, otherwise neither is changed.
                    if(landscapeIcon != null && innerIcon != null){

                        // Only bitmap drawables are resized; other drawables keep the existing
                        // layout size.
                        if(drawable instanceof BitmapDrawable){
                            DisplayMetrics dm =  activity.getResources().getDisplayMetrics();

                            float scale  = dm.density;
                            RelativeLayout.LayoutParams paramsA = (RelativeLayout.LayoutParams)landscapeIcon.getLayoutParams();
                            RelativeLayout.LayoutParams paramsB = (RelativeLayout.LayoutParams)innerIcon.getLayoutParams();
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if(bitmap != null) {
                                // src -> res
                                int heightRes = (int)(((bitmap.getHeight()*scale))/1.5f);
                                int widthRes = (int)((bitmap.getWidth()*scale)/1.5f);
                                paramsA.height = heightRes;
                                paramsB.height = heightRes;
                                paramsA.width = widthRes;
                                paramsB.width = widthRes;
                                landscapeIcon.setLayoutParams(paramsA);
                                innerIcon.setLayoutParams(paramsB);
                            }
                        }


                        landscapeIcon.setImageDrawable(drawable);
                        innerIcon.setImageDrawable(drawable);
                    }
                }
                offlineView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                webContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the int-code form of onReceivedError; the parameter hides the field, hence the
     * qualified assignment.
     */
    class ErrorViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("errorCode " + errorCode);
            WebContainerView.this.errorCode = errorCode;
            showNoContent();
        }


    }

    /**
     * 回调js接口
     *
     * @param functionName 回调函数名称
     * @param args 参数列表
     */
    public void callJavaScript(final String functionName, final Object... args) {
        // Builds an argument list for a JavaScript call: text is escaped and single-quoted, while
        // null, numbers and booleans are inserted as literals. Other types are logged and skipped.
        // Example: ("f", "a'b", 3, true) loads javascript:f('a\'b',3,true).
        if (webView != null) {
            // Posted to this view's queue so the WebView is used on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    String param = "";
                    if (args != null && args.length > 0) {
                        for (int i = 0; i < args.length; i++) {
                            Object value = args[i];
                            if (value instanceof CharSequence) {
                                // 转义后作为js字符串字面量传入
                                String text = value.toString().replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\n", "\\n").replace("\r", "\\r");
                                param += "'" + text + "'";
                            } else if (value == null || value instanceof Number || value instanceof Boolean) {
                                param += value;
                            } else {
                                Logger.debug("Unsupport datatype " + value);
                                continue;
                            }
                            if (i != args.length - 1) {
                                param += ",";
                            }
                        }
                    }
                    // With no usable arguments the function is called with empty parentheses.
                    if ("".equals(param) || ",".equals(param)) {
                        // Each call clears loaded before evaluating the script.
                        loaded = false;
                        webView.loadUrl(String.format("javascript:%s()", functionName));
                    } else {
                        loaded = false;
                        Logger.debug("loadUrl " + String.format("javascript:%s(%s)", functionName, param));
                        webView.loadUrl(String.format("javascript:%s(%s)", functionName, param));
                    }
                }
            });
        }
    }
    
    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }
    
    
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }
}
