/*
 * Builds and manages the dynamic tabs of a channel page: it merges server-chosen tabs into the
 * static tab list, runs the first request for a tab and creates the list or web view that shows
 * it. A single shared instance keeps the web controllers it creates, keyed by page root node and
 * tab position, and the list adapters. Later calls use them to go back in a web page, reload on a
 * session change, forward share results and send load reports. The params arrays of requestTab and
 * createTabView carry inputs in fixed slots and also hand created adapters back to the caller.
 * reset unregisters and destroys everything created.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchActionInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchWebInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SubscribeActionAppActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPageManager {
    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static DynamicPageManager instance;
    /**
     * Context from the first getInstance call. It is used for preferences, plugin and download
     * managers, and requests.
     */
    private Context context;
    /**
     * Web tab controllers keyed by "<root ui node>-<tab position>". createTabView adds them,
     * getWebController reads them, and releaseWebAndDownloads destroys and clears them.
     */
    private HashMap<String, H5WebController> webControllers = null;
    /**
     * Product list adapters created for type 4718592, kept so that their listeners can be
     * unregistered when the page is torn down.
     */
    private ArrayList<ProductListAdapter2> productAdapters;
    /**
     * Section list adapters created for type 1703936, kept for the same teardown in reset.
     */
    private ArrayList<TabListAdapter> tabAdapters;
    /**
     * The most recently created web controller. Share results go to it, and reset and
     * clearController set it back to null.
     */
    H5WebController currentWeb;

    /**
     * 获取本类唯一实例
     *
     * @return DynamicPageManager对象
     */
    public static DynamicPageManager getInstance(Context context) {
        // Double-checked lock. Only the first call's context is stored, and later calls return the
        // existing instance whatever context they pass.
        if (instance == null) {
            synchronized (DynamicPageManager.class) {
                if (instance == null) {
                    instance = new DynamicPageManager(context);
                }
            }
        }
        return instance;
    }

    private DynamicPageManager(Context context) {
        this.context = context;
        webControllers = new HashMap<String, H5WebController>();
        productAdapters = new ArrayList<ProductListAdapter2>();
        tabAdapters = new ArrayList<TabListAdapter>();

    }

    /**
     * Fills targetTabs by placing each supported server tab at its requested slot among the static
     * tabs. It consumes staticTabs, because each static tab that is moved is removed from that
     * list.
     */
    public static void mergeTabs(List<DynamicTabInfo> staticTabs, List<DynamicTabInfo> targetTabs, String tabString, String sourcePath) {
        try {
            // With no server tab string, the static tabs are used unchanged.
            if (StringUtils2.isEmpty(tabString)) {
                targetTabs.addAll(staticTabs);
                return;
            }
            JSONArray selectedTabsArray = new JSONArray(tabString);
            List<DynamicTabInfo.LaunchItemEntry> dynamicTabs = new ArrayList<DynamicTabInfo.LaunchItemEntry>();
            int pos = 0;
            for (int i = 0; i < selectedTabsArray.length(); i++) {
                // Each array element is itself an array that is parsed into one tab entry.
                DynamicTabInfo.LaunchItemEntry selectItem = LaunchItemParser.parseTab(selectedTabsArray.optJSONArray(i));

                // Entries that fail to parse, or whose launch type LaunchManager does not support,
                // are skipped and keep no slot.
                if (selectItem != null && LaunchManager.getInstance().isSupported(selectItem.getLaunchInfo().getType())) // 过滤不支持的Tab
                {
                    dynamicTabs.add(selectItem);

                    // Each type 65552 web tab with flag 0x2 raises the activity's pending request
                    // counter by one. releaseWebAndDownloads sets that counter back to zero.
                    if (selectItem.getLaunchInfo().getType() == 65552 && selectItem.getLaunchInfo() instanceof LaunchWebInfo && (((LaunchWebInfo) selectItem.getLaunchInfo()).getFlags() & 0x2) == 2) {
                        MarketBaseActivity.pendingRequestCount++;
                    }

                    // Static tabs are moved over until the server tab reaches its slot. Example:
                    // static [A, B, C], one server tab at position 3, pos 0. j runs 3 then 2,
                    // moving A and B, so pos is 2 and the result is [A, B, tab, C]. Position 0 or
                    // 1 moves nothing and puts the tab first. If the static tabs run out, the tab
                    // is simply appended.
                    for (int j = selectItem.getPosition() - pos; j > 1; j--) {
                        if (staticTabs.size() > 0) {
                            targetTabs.add(staticTabs.get(0));
                            staticTabs.remove(0);
                        } else {
                            break;
                        }
                        pos++;
                    }

                    // The entry's position is rewritten to its zero-based index in targetTabs.
                    // createTabView and getWebController use this value in the controller key.
                    selectItem.setPosition(pos);
                    pos++;
                    targetTabs.add(selectItem);
                }
            }
            // When cached tab metadata exists, it is applied to the server tabs under the
            // MAIN_PAGE_TAB key, tagged with sourcePath. A failure here is ignored, so the merge
            // still completes.
            String pageMd = PrefsCache.getInstance(MarketApplication.getInstance().getApplicationContext())
                    .getMainPageTabMd();
            if (!StringUtils2.isEmpty(pageMd)) {
                try {
                    JSONObject mdObject = new JSONObject(pageMd);
                    BaseRequest.putGlobalListMeta("MAIN_PAGE_TAB", dynamicTabs,
                            new String[]{sourcePath});
                    BaseRequest.applyGlobalMeta("MAIN_PAGE_TAB", mdObject);
                } catch (Exception e) {
                }
            }
            // Static tabs left after the last server tab go at the end.
            if (staticTabs.size() > 0) {
                targetTabs.addAll(staticTabs);
            }
        } catch (Exception e) {
            // On any failure, the static tabs not yet moved are appended after whatever was
            // already placed, and the exception is logged.
            targetTabs.addAll(staticTabs);
            Logger.logException(e);
        }
    }

    /**
     * Runs the first request for a tab type on the calling thread and blocks until it finishes,
     * then returns whether the tab can be shown. The whole params array is passed as the request
     * output. Type 1507328 needs no request, and unknown types return false.
     */
    public boolean requestTab(MarketBaseActivity mActivity, int tabType, Object... params) {
        switch (tabType) {
            case 1703936:
                HomeTabRequest homeTabRequest = new HomeTabRequest(context);
                homeTabRequest.setPath(OpPathLabels.getPath());
                // params[1], when present, is the listener that receives the section list result.
                if (params.length > 1) {
                    homeTabRequest.setListener((TabListListener) params[1]);
                }
                homeTabRequest.setParams(0, 10).setOutput(params);
                final int homeCode = homeTabRequest.execute();
                // A 200 is success. Any other code still counts as success unless BaseRequest
                // classes it as an error code.
                return (homeCode == 200) ? true : !BaseRequest.isErrorCode(homeCode);
            case 4718592:
                ServerListRequest serverListRequest = new ServerListRequest(mActivity);
                serverListRequest.setPath(OpPathLabels.getPath());
                // The server list request uses (1, 0, 20), has no listener, and passes only when
                // its code is not an error code.
                final int serverCode = serverListRequest.setParams(1, 0, 20).setOutput(params).execute();
                return !BaseRequest.isErrorCode(serverCode);
            case 55640064:
                BaseRequest subscribeRequest = new SubscribeAppListRequest(mActivity);
                subscribeRequest.setPath(OpPathLabels.getPath());
                subscribeRequest.setParams(0, 20);
                if (params.length > 1) {
                    subscribeRequest.setListener((SubscribeListListener) params[1]);
                }
                final int subscribeCode = subscribeRequest.setOutput(params).execute();
                return (subscribeCode == 200) ? true : !BaseRequest.isErrorCode(subscribeCode);
            case 65552:
                // The web type always returns true. Its only work here is the optional wait for
                // the plugin.
                if (params != null && params.length > 0
                        && params[0] instanceof LaunchWebInfo) {
                    LaunchWebInfo launchInfo = (LaunchWebInfo) params[0];
                    // Flag bit 0x2 means this tab waits for the h5web plugin. It polls 150 times
                    // at 100 ms, blocking the calling thread for up to about 15 seconds. An
                    // interrupt is logged and ends the wait with the interrupt status restored.
                    if ((launchInfo.getFlags() & 0x2) == 2) {
                        // 等待H5Web插件加载完成
                        int unloadCheckCount = 3 * 5 * 10; // 每次100毫秒，共150次
                        while (unloadCheckCount > 0
                                && !PluginManager2.getInstance(context).hasPlugin("com.priravan.plugin.h5web")) {
                            try {
                                Thread.sleep(100);
                                Logger.e(" h5 plugin unload, waitting!");
                            } catch (InterruptedException e) {
                                Logger.logException(e);
                                // Restoring the interrupt status keeps the interrupt visible to
                                // callers higher up the thread.
                                Thread.currentThread().interrupt();
                                break;
                            }
                            unloadCheckCount--;
                        }
                        // Only a wait that used up all 150 checks clears bit 0x2 with XOR, which
                        // removes the bit because it is known to be set here. An interrupt leaves
                        // the counter above zero, so in that case the flag stays.
                        if (unloadCheckCount == 0) {
                            launchInfo.setFlags(launchInfo.getFlags() ^ 0x2); // 把H5
                            // flag从本地启动参数剔除
                            Logger.e("h5 plugin unload after 15 seconds ,switch to local web container!");
                        }
                    }
                }
                return true;
            case 1507328:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the view for one tab, or returns null for unknown types. Slots by type: 1703936 reads
     * its list from params[1] and writes the adapter to params[0]. 4718592 reads items from
     * params[0] and top items from params[1], and writes the adapter to params[2]. The web types
     * read the entry from params[0] and an optional sticky layout and banner from params[1] and
     * params[2], so they need at least three slots. 55640064 reads params[1] and writes params[0].
     */
    public View createTabView(final MarketBaseActivity mActivity,
                              final BaseChannelView pageGroupView, int tabType, Object... params) {
        View resultView = null;
        MarketListView frIoHandleView;
        switch (tabType) {
            case 1703936:
                // Featured tab pages get an InterceptListView and other pages a plain
                // MarketListView; each list type repeats this choice.
                if (pageGroupView instanceof FeaturedTabPage) {
                    frIoHandleView = new InterceptListView(mActivity);
                } else {
                    frIoHandleView = new MarketListView(mActivity);
                }
                TabListAdapter sectionAdapter = new TabListAdapter(mActivity,
                        (List) params[1], frIoHandleView,
                        OpPathLabels.getPath(), pageGroupView);
                frIoHandleView.setAdapter(sectionAdapter);
                sectionAdapter.registerListeners();

                resultView = frIoHandleView;
                // Kept in tabAdapters so that reset can unregister its listeners.
                tabAdapters.add(sectionAdapter);
                sectionAdapter.setLoadMoreEnabled(true);
                // The adapter is returned through params[0] so the caller can hand it to the
                // listener of the section request.
                params[0] = sectionAdapter;
                break;
            case 4718592:
                if (pageGroupView instanceof FeaturedTabPage) {
                    frIoHandleView = new InterceptListView(mActivity);
                } else {
                    frIoHandleView = new MarketListView(mActivity);
                }
                List items = (List) params[0];
                List topList = (List) params[1];
                ProductListAdapter2 gridAdapter = new
                        ProductListAdapter2(mActivity, items, frIoHandleView,
                        1, pageGroupView);
                gridAdapter.registerListeners();
                gridAdapter.setLoadMoreEnabled(true);
                gridAdapter.setTopItems(topList);
                // 查找位置为-1的头部项
                LaunchItemInfo headTopInfo = null;
                for (int i = 0; i < topList.size(); i++) {
                    if (((LaunchItemInfo) topList.get(i)).getPosition() == -1) {
                        headTopInfo = (LaunchItemInfo) topList.get(i);
                        break;
                    }
                }
                if (headTopInfo != null) {
                    List headDataList = new ArrayList<LaunchItemInfo>();
                    headDataList.add(headTopInfo);
                    // The header presenter gets fixed IDs: one for its tail and header offset, and
                    // one for each of slots 0 to 4. Any other slot number gives 0.
                    FeedPresenter headerController = new FeedPresenter(mActivity,
                            frIoHandleView, null, headDataList, gridAdapter) {
                        @Override
                        public long getTailId() {
                            return 50397196L;
                        }

                        @Override
                        protected int getHeaderOffset() {
                            return 50397196;
                        }

                        @Override
                        protected int getPositionOffset(int num) {
                            int reqId = 0;
                            switch (num) {
                                case 0:
                                    reqId = 50397191;
                                    break;
                                case 1:
                                    reqId = 50397192;
                                    break;
                                case 2:
                                    reqId = 50397193;
                                    break;
                                case 3:
                                    reqId = 50397194;
                                    break;
                                case 4:
                                    reqId = 50397195;
                            }
                            return reqId;
                        }
                    };
                    // The header is added before setAdapter, which this case calls only after the
                    // header is bound to the adapter.
                    frIoHandleView.addHeaderView(headerController.getRootLayout(), null, true);
                    gridAdapter.bindHeadItem(headerController);
                }
                frIoHandleView.setAdapter(gridAdapter);
                productAdapters.add(gridAdapter);
                params[2] = gridAdapter;
                resultView = frIoHandleView;
                break;
            case 65552:
            case 1507328:
                final DynamicTabInfo.LaunchItemEntry entry = (DynamicTabInfo.LaunchItemEntry) params[0];
                // Types 65552 and 1507328 share one web controller whose start URL comes from
                // buildUrl and whose load reports go to reportLoadComplete.
                H5WebController webController = new H5WebController(mActivity,
                        pageGroupView, entry) {
                    @Override
                    public String getDefaultUrl() {
                        return DynamicPageManager.this.buildUrl(entry.getLaunchInfo());
                    }

                    @Override
                    public byte[] buildPostData() {
                        // Only type 65552 tabs in user-info mode 1 post the body
                        // "UserInfo=<json>\r\n". It carries version, channel, type 2, session and
                        // user ids, device data and path. Other tabs use the controller's default
                        // body.
                        if (tabType == 65552
                                && entry.getLaunchInfo() instanceof LaunchWebInfo
                                && ((LaunchWebInfo) entry.getLaunchInfo()).getUserInfoMode() == 1) {
                            StringBuilder postBuilder = new StringBuilder();
                            JSONObject postObject = new JSONObject();
                            try {
                                postObject.put("version", MarketApplication.getVersionCode());
                                postObject.put("channel", MarketApplication.getChannelCode());
                                postObject.put("type", 2);
                                AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance(mActivity);
                                postObject.put("sid", preferenceStore.getSID());
                                postObject.put("uid", preferenceStore.getUID());
                                postObject.put("device", ProtocolRequest.getDeviceJson(mActivity));
                                postObject.put("path", OpPathLabels.getPath());
                            } catch (Exception e) {
                            }

                            postBuilder.append("UserInfo=").append(postObject.toString())
                                    .append("\r\n");

                            // getBytes() without a charset uses the platform default encoding,
                            // which is UTF-8 on Android.
                            return postBuilder.toString().getBytes();
                        }
                        return super.buildPostData();
                    }

                    @BySDKLibInvoke
                    @Override
                    public void onLoadComplete(String url) {
                        // Each finished page load sends one report from the thread that delivers
                        // this callback.
                        DynamicPageManager.this.reportLoadComplete(entry.getLaunchInfo(), this);
                    }


                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only request code 4113 with result data is handled here. Every result is
                        // still passed on to super.
                        if (requestCode == 4113// 登录
                                && data != null) {

                            // A missing close state defaults to the login-cancel value.
                            int id = data.getIntExtra("WINDOW_CLOSE_STATE",
                                    AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_CANCEL
                                            .getValue());
                            AccountTransactionsActivity.WindowCloseState closeState =
                                    AccountTransactionsActivity.WindowCloseState.fromValue(id);
                            String sessionId = data
                                    .getStringExtra("SESSION_ID");
                            String state = "";

                            switch (closeState) {
                                case CLOSE_LOGIN_CANCEL:
                                    state = "取消登录";
                                    break;

                                case CLOSE_LOGIN_FAILD:
                                    state = "登录失败";
                                    break;

                                case CLOSE_LOGIN_PRESS_BACK:
                                    state = "返回键退出";
                                    break;

                                case CLOSE_LOGIN_SUCESS:
                                    state = "登录成功";
                                    break;

                                case CLOSE_LOGOUT_CANCEL:
                                    state = "取消注销";
                                    break;

                                case CLOSE_LOGOUT_SUCESS:
                                    state = "注销成功";
                                    break;

                                case CLOSE_REGISTER_SUCESS:
                                    state = "注册成功";
                                    break;
                            }
                            // Pages in user-info mode 1 get loginComplete with a JSON of sid and
                            // pid. Other pages get onLoginComplete with the session id and the
                            // state text.
                            if (entry.getLaunchInfo() instanceof LaunchWebInfo
                                    && ((LaunchWebInfo) entry.getLaunchInfo()).getUserInfoMode() == 1) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("sid", AppPreferenceStore.getInstance(mActivity)
                                            .getSID());
                                    jsonObject.put("pid", AppPreferenceStore.getInstance(mActivity)
                                            .getPID());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                invokeJsMethod("loginComplete", new Object[]{jsonObject.toString()});
                            } else {
                                invokeJsMethod("onLoginComplete", new Object[]{sessionId, state});
                            }

                            // Of all close states, only login failure and login success are also
                            // shown to the user as a toast.
                            if (closeState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_FAILD
                                    || closeState == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_SUCESS) {
                                mActivity.showToast(state, 0);
                            }
                        }
                        return super.onActivityResult(requestCode, resultCode, data);
                    }
                };
                // The view is created before listeners, the retry view and the scroll hooks are
                // attached to the controller.
                View aView = webController.createView();
                webController.registerListeners();
                webController.setupRetryView();
                if (params[1] instanceof StickyNavLayout) {
                    webController.setTouchInterceptionViewGroup((StickyNavLayout) params[1]);
                    webController.getWebView().setId(R.id.id_stickynavlayout_contentview);
                }
                if (params[2] instanceof PopBannerView)
                    webController.setFastScrollListener((PopBannerView) params[2]);
                // Storing under an existing key replaces the controller for that tab slot. The
                // replaced controller is unregistered and destroyed, so each key keeps one live
                // controller.
                H5WebController previousWeb = webControllers.put(pageGroupView.getRootUiNode() + "-" + entry.getPosition(),
                        webController);
                if (previousWeb != null && previousWeb != webController) {
                    previousWeb.unregisterListeners();
                    previousWeb.destroyView();
                }

                resultView = aView;
                this.currentWeb = webController;
                break;
            case 55640064:
                if (pageGroupView instanceof FeaturedTabPage) {
                    frIoHandleView = new InterceptListView(mActivity);
                } else {
                    frIoHandleView = new MarketListView(mActivity);
                }
                List subscribes = (List) params[1];
                SubscribeActionAppActivity.SubscribeAdapter subscribeAdapter = new SubscribeActionAppActivity.SubscribeAdapter(
                        mActivity, subscribes, frIoHandleView);
                subscribeAdapter.setLoadMoreEnabled(true);
                frIoHandleView.setAdapter(subscribeAdapter);
                subscribeAdapter.registerListeners();
                params[0] = subscribeAdapter;
                resultView = frIoHandleView;
                break;
            default:
                break;
        }
        return resultView;
    }

    public void refreshSelectedTab(BaseChannelView pageGroupView) {
        pageGroupView.getCurrentSelectedDynamicTab();
    }

    /**
     * Order matters little, but all three steps are needed. releaseWebAndDownloads handles web
     * controllers and product adapters, and this method handles section adapters. Afterwards every
     * list is empty and a new set of tabs can be built.
     */
    public void reset() {
        onReset();
        releaseWebAndDownloads();
        currentWeb = null;
        for (ProductListAdapter2 adapter : productAdapters) {
            adapter.unregisterListeners();
        }
        productAdapters.clear();

        for (TabListAdapter adapter : tabAdapters) {
            adapter.unregisterListeners();
        }
        tabAdapters.clear();

    }

    private void onReset() {
    }

    /**
     * Consumes a back press only when the selected tab's web controller has error code 0 and its
     * web view has history. A false result lets the caller handle back itself.
     */
    public boolean goBackInWeb(BaseChannelView pageGroupView) {
        H5WebController webTab = getWebController(pageGroupView);
        if (webTab != null) {
            if (webTab.getErrorCode() == 0) {
                WebView webView = webTab.getWebView();
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null unless the page's selected tab is type 65552 or 1507328 and a controller was
     * stored under "<root ui node>-<position>", the same key that createTabView uses.
     */
    public H5WebController getWebController(BaseChannelView pageGroupView) {
        DynamicTabInfo.LaunchItemEntry entry = null;
        H5WebController webController = null;
        if (pageGroupView != null) {
            entry = pageGroupView.getCurrentSelectedDynamicTab();
            if (entry != null
                    && (entry.getLaunchInfo().getType() == 65552 || entry
                    .getLaunchInfo().getType() == 1507328)) {
                if (webControllers != null && webControllers.size() > 0) {
                    webController = webControllers.get(pageGroupView.getRootUiNode() + "-"
                            + entry.getPosition());
                }
            }
        }
        return webController;
    }

    private void releaseWebAndDownloads() {

        // Dropping the counter to zero discards the waits counted in mergeTabs for flagged web
        // tabs.
        MarketBaseActivity.pendingRequestCount = 0;

        if (webControllers != null && webControllers.size() > 0) {
            for (H5WebController webController : webControllers.values()) {
                webController.unregisterListeners();
                webController.destroyView();
            }
            webControllers.clear();
        }
        if (productAdapters != null && productAdapters.size() > 0) {
            for (ProductListAdapter2 adapter : productAdapters) {
                adapter.unregisterListeners();
            }
            productAdapters.clear();
        }
        // The plugin install runs through TaskRunner off the calling thread. If the download with
        // this fixed ID exists, its file is installed as a plugin and the download is deleted.
        TaskRunner.runOnBackground(new Runnable() {

            @Override
            public void run() {
                DownloadInfo h5PluginInfo = SilentDownloadManager.getInstance(context)
                        .getDownloadInfo(-9223372032559808510L);
                if (h5PluginInfo != null) {
                    PluginManager2.getInstance(context).installPlugin(h5PluginInfo.getFilePath(),
                            h5PluginInfo.getPackageName());
                    SilentDownloadManager.getInstance(context).deleteDownload(-9223372032559808510L, true);
                }
            }
        });
    }

    /**
     * Reloads the current page's web tab when its stored session id differs from the one now in
     * preferences. Example: page "" and current "abc" reloads through the second check, and page
     * "abc" and current "" through the first. When both are empty, nothing happens. The return
     * keeps each call to at most one reload.
     */
    public void reloadIfSessionChanged(int event) {
        if (MainActivity.getInstance() != null
                && MainActivity.getInstance().getCurrentPage() != null) {
            if (MainActivity.getInstance().getCurrentPage() instanceof BaseChannelView) {
                H5WebController webControl = getWebController((BaseChannelView) MainActivity
                        .getInstance().getCurrentPage());
                AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance(context);
                String currentSessionId = preferenceStore.getSID();
                if (webControl != null) {
                    String originalSessionId = webControl.getSid();
                    if (!StringUtils2.isEmpty(originalSessionId)
                            && !originalSessionId.equals(currentSessionId)) {
                        webControl.onReloadUrl();
                        return;
                    }
                    if (!StringUtils2.isEmpty(currentSessionId)
                            && !currentSessionId.equals(originalSessionId)) {
                        webControl.onReloadUrl();
                    }
                }
            }
        }
    }

    /**
     * Forwards a share result to the last created web controller only, if there is one.
     */
    public void onSharedResult(int error, int errorCode) {
        if (currentWeb != null) {
            currentWeb.notifySharedResult(error, errorCode);
        }
    }

    public void clearController() {
        // Drops only this reference. The controller stays in webControllers and is not destroyed.
        currentWeb = null;
    }

    /**
     * Returns null for null input. It returns an empty string when the URL is empty, and also for
     * other types, after logging. The sid goes after "?" or "&" depending on whether the URL
     * already has a query. Example: type 65552 with "page?x=1" gives "page?x=1&sid=<kp
     * sid>&ainfo=null&from=5". Type 1507328 also adds aid after sid and uses from=7.
     */
    public String buildUrl(LaunchBaseInfo luanchParams) {
        if (luanchParams == null) {
            Logger.e("Dynamic web ->> luanchParams is null!!");
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        switch (luanchParams.getType()) {
            case 65552:
                // A type 65552 input must be a LaunchWebInfo and a type 1507328 input a
                // LaunchActionInfo, or the casts throw ClassCastException.
                String defaultPageUrl = ((LaunchWebInfo) luanchParams).getUrl();
                if (TextUtils.isEmpty(defaultPageUrl)) {
                    return "";
                }
                buffer.append(defaultPageUrl);
                buffer.append((defaultPageUrl.indexOf("?") == -1) ? "?" : "&");
                buffer.append("sid=").append(AppPreferenceStore.getInstance(context).getKpSid());
                buffer.append("&ainfo=").append("null");
                buffer.append("&from=").append(5);
                break;
            case 1507328:
                LaunchActionInfo actionInfo = (LaunchActionInfo) luanchParams;
                String actionUrl = actionInfo.getUrl();
                if (TextUtils.isEmpty(actionUrl)) {
                    return "";
                }
                buffer.append(actionUrl);
                buffer.append((actionUrl.indexOf("?") == -1) ? "?" : "&");
                buffer.append("sid=").append(AppPreferenceStore.getInstance(context).getKpSid());
                buffer.append("&aid=").append(actionInfo.getAction());
                buffer.append("&ainfo=").append("null");
                buffer.append("&from=").append(7);
                break;
            default:
                break;
        }
        // 日志中隐藏sid
        Logger.e("Dynamic url ->> " + buffer.toString().replaceAll("sid=[^&]*", "sid=***"));
        return buffer.toString();
    }

    /**
     * Sends one load report on the calling thread and blocks until it finishes. Action tabs report
     * action, URL, error code and 7. Web tabs report URL and error code, plus the web id and 1
     * when the controller is H5 and has web info. Null and other types send nothing.
     */
    public void reportLoadComplete(LaunchBaseInfo entry, H5WebController webControl) {
        if (entry != null) {
            if (entry.getType() == 1507328) {
                LaunchActionInfo actionInfo = (LaunchActionInfo) entry;
                PostActivity request = new PostActivity(context);
                request.setPath(OpPathLabels.getPath());
                int sta = request.setParams(actionInfo.getAction(), actionInfo.getUrl(),
                        webControl.getErrorCode(), 7).execute();
                Logger.e("Dynamic web ->> onLoadComplete request code=" + sta);
            } else if (entry.getType() == 65552) {
                WebLoadComplete request = new WebLoadComplete(context);
                request.setPath(OpPathLabels.getPath());
                if (webControl.isH5() && webControl.getWebInfo() != null) {
                    int sta = request.setParams(webControl.getDefaultUrl(),
                            webControl.getErrorCode(), webControl.getWebInfo().getWebId(), 1).execute();
                    Logger.e("Dynamic web ->> onLoadComplete request code=" + sta + "  ->> isH5=true");
                } else {
                    int sta = request.setParams(webControl.getDefaultUrl(), webControl.getErrorCode()).execute();
                    Logger.e("Dynamic web ->> onLoadComplete request code=" + sta);
                }
            }
        }
    }

    /**
     * Maps a launch type to a page tab type. 1507328 and 55640064 map to themselves and the other
     * three to different codes. A null entry or an unknown type gives 0.
     */
    public int getTabType(DynamicTabInfo.LaunchItemEntry entry) {
        int tabType = 0;
        if (entry != null) {
            switch (entry.getLaunchInfo().getType()) {
                case 65552:
                    tabType = 327680;
                    break;
                case 1507328:
                    tabType = 1507328;
                    break;
                case 1703936:
                    tabType = 32505856;
                    break;
                case 4718592:
                    tabType = 50331648;
                    break;
                case 55640064:
                    tabType = 55640064;
                    break;
            }
        }
        return tabType;
    }

    /**
     * Listener for the section list request. It sets adapter items only when the result has
     * exactly one element, whatever the error code, and does nothing until setAdapter has been
     * called.
     */
    public static class TabListListener implements BaseRequest.Listener {
        TabListAdapter adapter;
        MarketBaseActivity mActivity;

        public TabListListener(MarketBaseActivity activity) {
            mActivity = activity;
        }

        public void setAdapter(TabListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int error, Object... request) {
            if (request == null || adapter == null) {
                return;
            }
            if (request.length < 2) {
                if (request.length >= 1) {
                    adapter.setItems((List) request[0]);
                }
            }
        }
    }

    /**
     * Listener for the subscribe list request. Only result 200 updates items, taken from
     * response[0], and only when both an activity and an adapter are set.
     */
    public static class SubscribeListListener implements BaseRequest.Listener {
        SubscribeActionAppActivity.SubscribeAdapter adapter;
        MarketBaseActivity mActivity;

        public SubscribeListListener(MarketBaseActivity activity) {
            mActivity = activity;
        }

        public void setAdapter(SubscribeActionAppActivity.SubscribeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int result, Object... response) {
            if (response == null || mActivity == null) {
                return;
            }

            if (result == 200) {
                List succ = (List) response[0];
                if (adapter != null) {
                    adapter.setItems(succ);
                }
            }
        }
    }
}
