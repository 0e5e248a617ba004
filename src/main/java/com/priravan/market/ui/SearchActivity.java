/*
 * Runs the search screen: a search bar, an idle panel of hot keywords and history, a suggestion
 * panel while typing, and a result list fed by SearchFuzzyQueryRequest. currentType picks the
 * panel that updateViewVisibility shows (0 idle, 1 suggestions, 2 loading, 3 results). Typed text
 * goes through afterTextChanged, either to server suggestions fetched per keyword and cached
 * (INSTANT) or to matches against cached keyword lists (LOCAL). A submit goes through
 * requestSearch, which waits for the keyboard to hide before doSearch loads results. KeywordCache
 * pushes keyword updates to onDataChanged, and history is stored as a JSON array on every pause.
 */
package com.priravan.market.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LaunchSearchInfo;
import com.priravan.market.ui.widget.MarketImageView;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActionBarLayout;
import unnamed.ActionItemView;
import unnamed.AdAnalyticsManager;
import unnamed.AppActionItem;
import unnamed.AppCardHolder;
import unnamed.AppDownloadManager;
import unnamed.AppItemViewHolder;
import unnamed.AppPreferenceStore;
import unnamed.AppRecommendView;
import unnamed.AppStateManager;
import unnamed.AppTypeItem;
import unnamed.BackGestureDetector;
import unnamed.TaskRunner;
import unnamed.BaseDataListAdapter;
import unnamed.BaseModel;
import unnamed.BaseRequest;
import unnamed.ClickThrottle;
import unnamed.DeviceUtils2;
import unnamed.DownloadRecommInfo;
import unnamed.DrawableUtils;
import unnamed.FeatureListAdapter;
import unnamed.FlowLayout;
import unnamed.FlowLayout2;
import unnamed.HotKeyword;
import unnamed.InstalledAppsSection;
import unnamed.InstantSearchInfo;
import unnamed.ItemView;
import unnamed.KeywordCache;
import unnamed.KeywordInfo;
import unnamed.KeywordTagListView;
import unnamed.LaunchItemInfo;
import unnamed.LaunchManager;
import unnamed.Logger;
import unnamed.NewsInfo;
import unnamed.NewsItem;
import unnamed.NoContentImageCache;
import unnamed.OpPathLabels;
import unnamed.SearchCorrectionTailView;
import unnamed.SearchCorrectionView;
import unnamed.SearchFuzzyQueryRequest;
import unnamed.SearchHistoryItem;
import unnamed.SearchHistoryItem2;
import unnamed.SearchHotItem;
import unnamed.SearchKeyboardFix;
import unnamed.SearchNoContentInfo;
import unnamed.SearchRecommendProtocol;
import unnamed.SearchSuggestRequest;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.SuggestRequest;
import unnamed.TagMenuTitleView;
import unnamed.TextLinkInfo;
import unnamed.TitleActionBar;
import unnamed.TitleAlphaHelper;
import unnamed.VideoBannerSection;
import unnamed.VideoItem;

/**
 * 类描述：搜索页面
 */
public class SearchActivity extends MarketBaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener,
        AppDownloadManager.DownloadStateListener, KeywordCache.KeywordListener {
    /**
     * Static, so it outlives this instance and is shared with any later SearchActivity. doSearch
     * sets it to the keyword being searched, and applyKeywordResult starts a load only for this
     * keyword. onKey checks whether it is blank to decide if the centre key opens the keyboard or
     * submits.
     */
    private static String currentKeyword;
    private ActionBarLayout titleLayout;
    private ImageView coverImage;
    private RelativeLayout contentLayout;
    private ViewGroup hotKeywordsLayout; //热词视图
    private LinearLayout hotwordsContentLayout; //热词内容layout
    private LinearLayout hotItemLayout; //热词具体搜索条目内容layout
    private FlowLayout hotFlowView;
    private RelativeLayout changeLayout; //刷新按钮layout
    private ImageView refreshImage;
    private View hotwordsLine;
    private View hotwordsTitle; //热词标题
    private RelativeLayout historyLayout;
    private FlowLayout2 historyFlowView;
    private List<HotKeyword> hotKeywords; //实际的热词
    private List<SearchHotItem> hotWordViews; //热词view
    private TextView clearHistoryButton; //清除按钮
    private List<String> historyKeywords; //历史数据
    private RelativeLayout autoKeywordsLayout;
    private MarketImageView loadingImage;
    private ListView suggestionList;
    private LinearLayout suggestionHeader; //显示suggestion的那个header
    private List<String> topKeywords; //topKeyword，最热关键字
    private HotWordAdapter hotWordAdapter;
    private SuggestKeywordAdapter keywordAdapter;
    private AppActionItem suggestionItem;
    /**
     * Rows of suggested apps shown in suggestionHeader. Each row registers listeners when it is
     * added, so showSuggestApps and onDestroy unregister every row before clearing the list.
     */
    private final List<AppActionItem> suggestionItems = new ArrayList<>();
    private Map<String, String> suggestKeywordMap; //suggest词，搜索提示
    /**
     * Keywords of type 5, split off hotKeywords by setHotKeywordsUi. updateHotView shows up to
     * five of them, picked at random, in hotItemLayout below the hot word flow.
     */
    private List<HotKeyword> hotKeywordList; //类型为5的热词
    private BackGestureDetector mBackGestureDetector;
    private SearchNoContentInfo mNoContentInfo; //无内容
    private Animation searchImageAnimation; //旋转动画
    private Animation coverAnim;
    private Animation showAnim;
    private Animation hideAnim;
    private int actionBarType;
    private RelativeLayout contentView;
    private int tagItemMarginTop;
    private int tagFlowLeftPadding;
    private RelativeLayout hintLayout;
    private boolean isFromDetail;
    /**
     * Instant suggestion results keyed by the exact typed text. Only successful responses are
     * stored here, and addHistoryEntry shows a stored entry without sending a new request.
     */
    private Map<String, InstantSearchInfo> suggestResultCache; //suggest词，搜索提示cache
    private String currentSuggestKeyword; //当前suggest关键字
    /**
     * Keywords whose suggestion request is still running. addHistoryEntry and loadSuggestFromMap
     * skip a keyword already listed, so one keyword never has two requests in flight. The entry is
     * removed when the posted result is handled.
     */
    private List<String> pendingSuggestKeywords; //suggest词，等待提示
    private StatefulContentView resultView;
    private MarketListView resultListView;
    private SearchResultAdapter resultAdapter;
    private List<AppInfo> resultApps;
    private List<AppInfo> recommendApps;
    private List<TextLinkInfo> tipsList;
    /**
     * Extra result entries keyed by list position, copied from the fuzzy query response and merged
     * into the result list by SearchResultAdapter.appendSpecialList.
     */
    private HashMap<Integer, AppTypeItem> appTypeItems;
    private List<AppInfo> relatedApps;
    private List<KeywordInfo> topBannerItems; //搜索结果页banner
    private List<LaunchItemInfo> resultRecomItems;
    /**
     * Filled from the response's installed list. When mIsAnzhi_Filter is 1 and this list is not
     * empty, the result list gets an InstalledAppsSection header built from it.
     */
    private List<AppInfo> installedFilterApps; //搜索结果中已安装相关app列表
    private View bottomOverlayView;
    private InstalledAppsSection installedFilterView;
    private View installedHeaderView;
    /**
     * Reset to 0 before each request and then set from the response. A value of 1 turns on the
     * installed section and switches SearchResultAdapter.shouldSkipItem to its flag-and-version
     * rule; any other value keeps the base rule.
     */
    private AtomicInteger mIsAnzhi_Filter;
    /**
     * Keywords of type 2; updateHotView draws at most four of them in the app row.
     * mergeHotKeywords replaces this list only when the number of type-2 keywords changes, so the
     * picks remembered in showHotWordItems stay valid across refreshes with the same count.
     */
    private List<HotKeyword> appItemList; //搜索热词中app搜索
    /**
     * Search type saved by requestSearch while the soft keyboard hides; receiverSearch reads it
     * once the keyboard is down.
     */
    private int pendingSearchType;
    private String currentPath;
    private AppPreferenceStore preferences;
    private String searchKeyword; //输入框key
    private RelativeLayout topLayout;
    private ImageView backButton;
    private ImageView clearInputButton;
    private EditText searchEdit;
    private TextView searchGoButton;
    private RelativeLayout searchButtonLayout;
    private RelativeLayout.LayoutParams relativeParams;
    /**
     * Type of the latest submitted search, passed as the last request input. It stays -1 until the
     * first search.
     */
    private int searchType = -1;
    /**
     * Selects the panel updateViewVisibility shows: 0 hot words and history, 1 suggestion list, 2
     * loading spinner, 3 search results.
     */
    private int currentType = 0; //记录状态
    /**
     * Guards doSearch against a second submit while one is starting; getAndSet(true) lets only the
     * first caller through. The flag is cleared once the load starts, when the keyword is blank,
     * or when the page is reset to the idle state.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * True once a keyword has been searched or a hint keyword is shown. exitOnBack uses it to
     * return from the suggestion panel to the results instead of clearing the page.
     */
    private AtomicBoolean isKeywordHint = new AtomicBoolean(false); //是否以搜索热词为提示
    /**
     * Number of app keywords placed in the app row during one updateHotView pass; placing stops at
     * four.
     */
    private int topAppCount = 0;
    private int appKeywordCount = 0;
    /**
     * hotwordStart and numCount bound the current page of hot words. A hot word at position i is
     * shown when i minus the number of app keywords falls in [hotwordStart, numCount), and the
     * change button moves this window.
     */
    private int hotwordStart = 0;
    private int numCount = 12; //默认12条
    private int hotwordsPage = 1;
    /**
     * App keywords already picked at random for the app row, stored by index, so a redraw shows
     * the same picks. Only items with display type 1 are remembered.
     */
    private List<HotKeyword> showHotWordItems = new ArrayList<>(4);
    private Random mRandom = new Random();
    private String searchKeywords = null;
    /**
     * False while the refresh icon spins, so a second tap does not restart the animation.
     */
    private boolean searchImageInOriginalPos = true;
    /**
     * Set by mergeHotKeywords when the hint keyword matched an existing hot word and the duplicate
     * was removed. In that case the first page does not grow to 13 entries.
     */
    private boolean mHasSameData = false; //是否有相同的热词数据
    /**
     * Lets onStart redraw the hot words only once after onCreate.
     */
    private boolean isCreate = false;
    /**
     * True while applySearchText writes text that it will submit itself. In instant mode
     * afterTextChanged then refreshes suggestions without changing the panel.
     */
    private boolean isSettingText = false;
    /**
     * True until onCreate has handled the intent, so handleBackPress does not request focus or
     * show the keyboard during setup.
     */
    private boolean isInitializing = true;
    /**
     * When true, the page opens with the title bar animation and the keyboard appears when it
     * ends; otherwise the input gets focus directly.
     */
    private boolean executeAnimation = false;
    private String pageTitle = "";
    private boolean isFromLaunch = false;
    /**
     * Read from preferences in onCreate. A stored mode of 0 gives LOCAL, which matches against
     * cached keyword lists; any other value gives INSTANT, which sends a SuggestRequest per
     * keyword.
     */
    private SearchMode searchMode = SearchMode.INSTANT;
    private final int maxTopAppCount;
    /**
     * True until the user types anything. While it is true and a hint keyword exists, the go
     * button searches the hint as type 10 instead of the empty input.
     */
    private AtomicBoolean useHintKeyword;
    /**
     * Two-slot array that the fuzzy query fills with data for the extra layout built by
     * createExtraView.
     */
    Object[] extraViewData;
    private ResultReceiver receiverSearch;
    private ResultReceiver receiverExit;

    /**
     * The receivers are built with no Handler, so their callbacks run on whatever thread delivers
     * the result. Both only schedule work through postTaskDelayed.
     */
    public SearchActivity() {
        maxTopAppCount = 4;
        useHintKeyword = new AtomicBoolean(true);
        extraViewData = new Object[2];
        // Handed to hideSoftInput by requestSearch. After the keyboard reports back, the search
        // runs 200 ms later with pendingSearchType.
        receiverSearch = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                SearchActivity.this.postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchActivity.this.doSearch(SearchActivity.this.pendingSearchType);
                    }
                }, 200L);
            }
        };
        // Handed to hideSoftInput by handleBack. The page is left after getTransitionDelay: 400 ms
        // when opened from a detail page, 50 ms otherwise.
        receiverExit = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                SearchActivity.this.postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SearchActivity.this.onBackPressedDelayed();
                    }
                }, SearchActivity.this.getTransitionDelay());
            }
        };
    }

    /**
     * Type 0 only places the keyword in the box, as the add arrow on suggestion rows does, and
     * afterTextChanged treats it as typing. Any other type also submits it through requestSearch
     * with that type as the search type, and isSettingText is held true around both steps so the
     * text change does not switch panels. For example, a history tap passes 3, so the box shows
     * the keyword and a type-3 search starts.
     */
    private void applySearchText(String keyword, int type) {
        if (type != 0) {
            isSettingText = true;
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length()); //设置cursor的位置
            // Read after callers have appended their click id, so the request carries the path
            // including that id.
            currentPath = OpPathLabels.getPath();
            requestSearch(type);
            isSettingText = false;
        } else {
            isSettingText = false;
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length()); //设置cursor的位置
        }
    }

    private String getSearchHint() {
        return getString(R.string.search_hint);
    }

    /**
     * What 1 redraws the suggestion list after onDataChanged replaces topKeywords. What 2 restores
     * the default hint and shows the cursor.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                if (hotWordAdapter != null) {
                    hotWordAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (searchEdit != null) {
                    searchEdit.setHint(getSearchHint());
                    searchEdit.setCursorVisible(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. Intent extras and the path are read before super.onCreate. Keyword data
     * is loaded before handleIntent because configLayout and updateChangeButton read hotKeywords.
     * History is loaded before the layout so createContentView can draw it. Animations are built
     * before configLayout starts them. isInitializing is cleared only after handleIntent, so its
     * reset does not open the keyboard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OpPathLabels.alterNode(6291456L);
        Intent intent = getIntent();
        readIntentExtras(intent);
        pageTitle = intent.getStringExtra("EXTRA_ANIMATION_TITLE");
        currentPath = OpPathLabels.getPath();
        super.onCreate(savedInstanceState);
        preferences = AppPreferenceStore.getInstance(this);
        searchMode = preferences.getSearchMode() == 0 ? SearchMode.LOCAL : SearchMode.INSTANT;
        // Registered here and removed in onDestroy; while registered, onDataChanged receives
        // keyword updates.
        KeywordCache.getInstance(getApplicationContext()).addListener(this);
        // These collections are starting values; loadSearchData replaces the keyword lists from
        // KeywordCache right afterwards.
        topKeywords = new ArrayList<>(200);
        hotKeywords = new ArrayList<>();
        historyKeywords = new ArrayList<>(10); //keywords，初始化为10
        resultApps = new ArrayList<>(20);
        tipsList = new ArrayList<>();
        hotWordViews = new ArrayList<>();
        suggestKeywordMap = new ConcurrentHashMap<>();
        suggestResultCache = new ConcurrentHashMap<>();
        pendingSuggestKeywords = new ArrayList<>();
        mBackGestureDetector = new BackGestureDetector(this); //返回手势检测
        loadSearchData();
        initAnim();
        loadHistory();
        handleIntent(getIntent(), true);
        isCreate = true;
        isInitializing = false;
        SearchKeyboardFix.attach(this); //软键盘
    }

    /**
     * The new thread only posts back through runOnUiThread, so updateHotView runs on the UI thread
     * after the current start-up work rather than inside onStart. isCreate limits this to the
     * first start after creation.
     */
    @Override
    protected void onStart() {
        if (isCreate) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SearchActivity.this.isCreate = false;
                            SearchActivity.this.updateHotView(); //更新热词
                        }
                    });
                }
            }).start();
        }
        super.onStart();
    }

    /**
     * History is reloaded on every resume; loadHistory also resumes image loading in the result
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadHistory();
    }

    /**
     * setExtraParams receives an empty string instead of null when no keyword extra is present.
     */
    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            searchKeywords = intent.getStringExtra("SEARCH_KEYWORDS");
            executeAnimation = intent.getBooleanExtra("EXTRA_EXCUTE_ANIMATION", true);
            isFromLaunch = intent.getBooleanExtra("EXTRA_IS_FROM_LAUNCH", false);
            setExtraParams(new Object[]{searchKeywords == null ? "" : searchKeywords});
        }
    }

    /**
     * Reads history in one of two formats. An older dash-joined string is split, written back as a
     * JSON array and then blanked, so the conversion happens once; for example the old value "a-b"
     * becomes ["a","b"]. Otherwise the JSON array is read directly. A stored JSON value that does
     * not parse leaves historyKeywords empty.
     */
    private void loadHistory() {
        if (resultAdapter != null) {
            resultAdapter.resumeLoading();
            refreshAdapter(resultAdapter);
            if (installedFilterView != null) {
                installedFilterView.resetItemIcons();
            }
        }
        String historyString = preferences.getSearchHistory();
        if (historyString != null && !StringUtils2.isEmpty(historyString.trim())) {
            if (historyKeywords != null) {
                historyKeywords.clear();
                List<String> historyList = Arrays.asList(historyString.split("-"));
                historyKeywords.addAll(historyList);
                preferences.setSearchHistoryNew(new JSONArray(historyList).toString());
                preferences.setSearchHistory("");
                showHistoryAdapterRefresh();
            }
        } else if (!StringUtils2.isEmpty(preferences.getSearchHistoryNew()) && historyKeywords != null) {
            try {
                historyKeywords.clear();
                JSONArray array = new JSONArray(preferences.getSearchHistoryNew());
                for (int i = 0; i < array.length(); i++) {
                    historyKeywords.add(array.optString(i));
                }
                showHistoryAdapterRefresh();
            } catch (JSONException e) {
            }
        }
        if (hotWordAdapter != null) {
            refreshAdapter(hotWordAdapter);
        }
    }

    /**
     * History is written as a JSON array on every pause. This is how the changes made by
     * clearHistory and addHistory reach storage.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resultAdapter != null) {
            resultAdapter.pauseLoading();
        }
        if (historyKeywords != null) {
            preferences.setSearchHistoryNew(new JSONArray(historyKeywords).toString()); //保存历史数据
        }
    }

    /**
     * Closes the page node opened in onCreate and flushes the path labels. It then removes the
     * keyword and download listeners and every suggestion row's listeners. The result adapter
     * stops loading before it is dropped.
     */
    @Override
    protected void onDestroy() {
        OpPathLabels.alterNode(6291456L, true);
        OpPathLabels.commit();
        OpPathLabels.sync();
        KeywordCache.getInstance(getApplicationContext()).removeListener(this);
        AppDownloadManager.getInstance(this).removeCountListener(this); //移除监听器
        for (AppActionItem row : suggestionItems) {
            row.unregisterListeners();
        }
        suggestionItems.clear();
        if (resultAdapter != null) {
            resultAdapter.pauseLoading();
            resultAdapter = null;
        }
        super.onDestroy();
    }

    public boolean isSearchActivity() {
        return true;
    }

    /**
     * Closes the current page node and opens it again, so the new search is counted under a fresh
     * path. The new intent is then handled with the existing layout kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        OpPathLabels.alterNode(6291456L, true);
        OpPathLabels.commit();
        OpPathLabels.sync();
        OpPathLabels.alterNode(6291456L);
        currentPath = OpPathLabels.getPath();
        setIntent(intent);
        readIntentExtras(intent);
        handleIntent(intent, false);
    }

    /**
     * 处理intent
     *
     * @param createLayout 是否新建页面布局
     */
    private void handleIntent(Intent intent, boolean createLayout) {
        // There are two paths. With EXTRA_SEARCH_PARAMS the keyword is searched at once as type 5,
        // and the extra is removed so the same intent is not searched twice. Without it, the page
        // resets to the empty idle state and closes both result nodes. If no opening animation
        // runs, it then shows the hint keyword and focuses the input; a launch with a hint keyword
        // searches it as type 7 instead.
        if (intent != null) {
            //是否执行动画
            executeAnimation = intent.getBooleanExtra("EXTRA_EXCUTE_ANIMATION", true);
            configLayout(createLayout);
            updateChangeButton();
            String keywords = intent.getStringExtra("EXTRA_SEARCH_PARAMS");
            if (!StringUtils2.isEmpty(keywords)) {
                intent.removeExtra("EXTRA_SEARCH_PARAMS");
                searchKeyword = keywords;
                if (searchKeyword != null && !StringUtils2.isEmpty(searchKeyword.trim())) {
                    //开始搜索
                    applySearchText(keywords, 5);
                    clearInputButton.setVisibility(View.VISIBLE);
                }
                // doSearch has just added the keyword to history, so history is saved at once.
                preferences.setSearchHistoryNew(new JSONArray(historyKeywords).toString());
            } else {
                searching.set(false);
                isKeywordHint.set(false);
                handleBackPress();
                OpPathLabels.alterNode(6356992L, true);
                OpPathLabels.alterNode(6422528L, true);
                OpPathLabels.commit();
                OpPathLabels.sync();
                // Recomputes the panel from the now empty input, which gives state 0.
                updatePageState();
                if (!executeAnimation) {
                    if (searchEdit != null) {
                        if (!StringUtils2.isEmpty(searchKeywords)) {
                            searchEdit.setHint(searchKeywords);
                            isKeywordHint.set(true);
                            searchKeyword = searchKeywords;
                            if (isFromLaunch && !StringUtils2.isEmpty(searchKeyword)) {
                                applySearchText(searchKeyword, 7);
                                preferences.setSearchHistoryNew(new JSONArray(historyKeywords).toString());
                                return;
                            }
                        } else {
                            searchEdit.setHint(getSearchHint());
                        }
                        searchEdit.setCursorVisible(true);
                        searchEdit.requestFocus();
                    }
                    // The keyboard is shown after 500 ms, once the focused input is laid out. With
                    // the opening animation, coverAnim's end listener does this instead.
                    postTaskDelayed(new Runnable() { //展开软键盘
                        @Override
                        public void run() {
                            SearchActivity.this.setSoftInputVisible(SearchActivity.this.searchEdit, true);
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * 获取热词
     */
    private void loadSearchData() {
        // setHotKeywordsUi removes the type-5 keywords from the list it is given, so hotKeywords
        // keeps the rest. mergeHotKeywords then adds the hint keyword.
        hotKeywords = KeywordCache.getInstance(getApplicationContext()).getHotKeywords();
        hotKeywordList = setHotKeywordsUi(hotKeywords);
        topKeywords = KeywordCache.getInstance(getApplicationContext()).getTopKeywords();
        suggestKeywordMap = KeywordCache.getInstance(getApplicationContext()).getSuggestKeywords();
        mergeHotKeywords(); //合并data数据
    }

    /**
     * 配置layout
     */
    private void configLayout(boolean createLayout) {
        // With createLayout the root is built once. createExitAnimationLayout adds the cover,
        // search bar and title bar, and then the hot/history content and the result view are added
        // below the search bar. The result view is added last, so it draws over the content.
        // Without createLayout only the cover, search bar and title bar are replaced. Either way
        // the content and search bar become visible, and the opening animation starts if
        // requested.
        if (createLayout) {
            contentView = new RelativeLayout(this);
            // the root that SearchKeyboardFix fits above the soft keyboard
            contentView.setId(R.id.search_root);
            createExitAnimationLayout();
            View view = createContentView();
            // relativeParams is a shared field, so a fresh instance is made for each addView.
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (topLayout != null) {
                relativeParams.addRule(RelativeLayout.BELOW, topLayout.getId());
            }
            if (view != null) {
                contentView.addView(view, relativeParams);
            }
            View searchResultView = createResultView();
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (topLayout != null) {
                relativeParams.addRule(RelativeLayout.BELOW, topLayout.getId());
            }
            if (searchResultView != null) {
                contentView.addView(searchResultView, relativeParams);
            }
            setContentView(contentView);
        } else {
            contentView.removeView(coverImage);
            contentView.removeView(topLayout);
            contentView.removeView(titleLayout);
            createExitAnimationLayout();
        }
        contentLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        // A search icon is placed at the caller's icon offset, then slides left by that offset
        // while fading out; an offset of 300 px gives a 500 ms move from 300 to 0. The title bar
        // is hidden when that ends, and coverAnim's end gives the input focus.
        if (executeAnimation) {
            //正向执行动画
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.getActionView(-1).setVisibility(View.INVISIBLE);
            int leftMargin = getIntent().getIntExtra("EXTRA_SEARCHICON_LEFTMARG", 0);
            ActionItemView searchIcon = new ActionItemView(this, 0);
            searchIcon.setTagIcon(getThemeDrawable(R.drawable.ic_ab_search));
            searchIcon.setFocusable(true);
            searchIcon.setClickable(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(38.0F),
                    getDimensionPixelSize(R.dimen.action_bar_height));
            params.leftMargin = leftMargin;
            if (isStatusBarTranslucent()) {
                params.topMargin = getStatusBarHeight();
            }
            titleLayout.addView(searchIcon, params);
            Animation animation = createExitAnimation(-leftMargin);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    SearchActivity.this.titleLayout.setVisibility(View.GONE);
                }
            });
            contentLayout.startAnimation(coverAnim);
            if (actionBarType == 1) {
                ((TitleActionBar) titleLayout).getTitle().startAnimation(showAnim);
            } else if (actionBarType == 2) {
                ((TagMenuTitleView) titleLayout).getCenterView().startAnimation(showAnim);
            }
            titleLayout.getActionView(-4).startAnimation(showAnim);
            searchIcon.startAnimation(animation);
            topLayout.startAnimation(hideAnim);
        } else {
            // Without animation, the search button and input are made active at once.
            searchButtonLayout.setVisibility(View.VISIBLE);
            searchGoButton.setVisibility(View.VISIBLE);
            searchEdit.setFocusableInTouchMode(true);
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
        }
    }

    /**
     * 创建动画
     */
    private void createExitAnimationLayout() {
        // Builds the cover image, a title bar that mirrors the caller's bar, and the search bar,
        // and stacks them at the top of contentView. The order of addView sets drawing order, so
        // the title bar, added last, covers the search bar until its animation hides it. The cover
        // and title bar are added only when the opening animation runs. A caller marked as a
        // detail page gets the detail colour and a semi-transparent cover.
        coverImage = new ImageView(this);
        isFromDetail = getIntent().getBooleanExtra("EXTRA_IS_FROM_DETAIL", false);
        RelativeLayout layout;
        if (0 != 0) {
            layout = new RelativeLayout(this);
            layout.setBackgroundDrawable(new BitmapDrawable((Bitmap) null));
            coverImage.setBackgroundResource(R.drawable.cover);
            coverImage.getBackground().setAlpha(120);
        } else if (isFromDetail) {
            layout = new RelativeLayout(this);
            layout.setBackgroundColor(getThemeColor(R.color.detail_top_view_bg));
            coverImage.setBackgroundResource(R.drawable.cover);
            coverImage.getBackground().setAlpha(120);
        } else {
            coverImage.setBackgroundColor(getThemeColor(R.color.action_bar_background));
            layout = null;
        }
        // Type 1 builds a TitleActionBar with the caller's title and title alpha; type 2 builds a
        // TagMenuTitleView with the caller's title as its menu text.
        actionBarType = getIntent().getIntExtra("EXTRA_ACTIONBAR_TYPE", 1);
        float alpha = getIntent().getFloatExtra("EXTRA_ACTIONBAR_TITLE_ALPHA", 1.0F);
        boolean usePressEffect = getIntent().getBooleanExtra("EXTRA_ACTIONBAR_USE_ARROW_PRESS_EFFECT", false);
        //标题内容
        if (actionBarType == 1) {
            // The press effect flag from the intent is returned from setupLayout.
            titleLayout = new TitleActionBar(this) {
                @Override
                protected boolean setupLayout() {
                    return usePressEffect;
                }
            };
            ((TitleActionBar) titleLayout).setTitle(pageTitle);
            TitleAlphaHelper.setAlpha(((TitleActionBar) titleLayout).getTitle(), alpha);
        } else if (actionBarType == 2) {
            titleLayout = new TagMenuTitleView(this);
            ((TagMenuTitleView) titleLayout).setTagMenuText(pageTitle);
        }
        // A fully transparent background lets the cover beneath show through.
        titleLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Download count changes then reach onStateChanged, which updates the title bar.
        AppDownloadManager.getInstance(this).addCountListener(this);
        createTopView(isFromDetail, null);
        // With a translucent status bar, the top views also cover the status bar height.
        if (isStatusBarTranslucent()) {
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimensionPixelSize(R.dimen.action_bar_height) + getStatusBarHeight());
        } else {
            relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getDimensionPixelSize(R.dimen.action_bar_height));
        }
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (topLayout != null) {
            if (executeAnimation) {
                if (layout != null) {
                    layout.addView(coverImage, relativeParams);
                    contentView.addView(layout);
                } else {
                    contentView.addView(coverImage, relativeParams);
                }
            }
            contentView.addView(topLayout, relativeParams);
            if (executeAnimation) {
                if (layout != null) {
                    titleLayout.setBackgroundResource(R.drawable.cover);
                }
                contentView.addView(titleLayout, relativeParams);
            }
        }
    }

    /**
     * Runs a move from 0 to x pixels and a fade from opaque to clear together, both lasting 500 ms
     * with acceleration. fillAfter keeps the icon at its end position and invisible.
     */
    public Animation createExitAnimation(float x) {
        AnimationSet animSet = new AnimationSet(false);
        TranslateAnimation animTrans = new TranslateAnimation(0.0F, x, 0.0F, 0.0F);
        animTrans.setFillAfter(true);
        animTrans.setDuration(500L);
        animTrans.setInterpolator(new AccelerateInterpolator());
        animSet.addAnimation(animTrans);
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setFillAfter(true);
        alpha.setDuration(500L);
        alpha.setInterpolator(new AccelerateInterpolator());
        animSet.addAnimation(alpha);
        return animSet;
    }

    /**
     * Builds the refresh icon spin, one full turn about its centre in 500 ms, and the three
     * opening animations. hideAnim fades the search bar in from clear to opaque over 500 ms.
     */
    private void initAnim() {
        searchImageAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        searchImageAnimation.setDuration(500L);
        searchImageAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                SearchActivity.this.searchImageInOriginalPos = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Restores the normal refresh icon, which the change button had swapped for its
            // pressed image.
            @Override
            public void onAnimationEnd(Animation animation) {
                SearchActivity.this.searchImageInOriginalPos = true;
                SearchActivity.this.refreshImage.setImageDrawable(SearchActivity.this.getThemeDrawable(R.drawable.btn_refresh));
            }
        });
        coverAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        hideAnim = new AlphaAnimation(0.0F, 1.0F);
        hideAnim.setDuration(500L);
        hideAnim.setInterpolator(new AccelerateInterpolator());
        coverAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // When the content has slid in, the input takes focus, the keyboard opens and the root
            // gets the page background.
            @Override
            public void onAnimationEnd(Animation animation) {
                SearchActivity.this.searchEdit.setFocusableInTouchMode(true);
                SearchActivity.this.searchEdit.setFocusable(true);
                SearchActivity.this.searchEdit.requestFocus();
                SearchActivity.this.showKeyboard(SearchActivity.this.searchEdit);
                SearchActivity.this.contentView.setBackgroundColor(SearchActivity.this.getThemeColor(R.color.bg_page));
            }
        });
    }

    /**
     * Inflates the search bar and wires its input, go button, clear button and back button to this
     * activity. A caller marked as a detail page gets the default hint. Otherwise a hint keyword
     * from the intent becomes the hint and sets isKeywordHint.
     */
    private View createTopView(boolean isFromDetail, Bitmap bitmap) {
        topLayout = (RelativeLayout) inflateLayout(R.layout.search_top);
        // The spacer at the top of the bar takes the status bar height, so the bar sits below a
        // translucent status bar.
        if (isStatusBarTranslucent()) {
            View view = topLayout.findViewById(R.id.view_status_bar);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            view.setLayoutParams(layoutParams);
        }
        searchEdit = (EditText) topLayout.findViewById(R.id.et_input);
        searchGoButton = (TextView) topLayout.findViewById(R.id.bt_search_go);
        searchGoButton.setOnClickListener(this);
        searchGoButton.setFocusable(true);
        clearInputButton = (ImageView) topLayout.findViewById(R.id.img_clear_input);
        clearInputButton.setOnClickListener(this);
        clearInputButton.setFocusable(true);
        clearInputButton.setVisibility(View.GONE);
        searchButtonLayout = (RelativeLayout) topLayout.findViewById(R.id.editview_search_btn_layout);
        searchGoButton.setTextColor(getThemeColor(R.color.action_bar_editsearch_text_color));
        searchEdit.setTextColor(getThemeColor(R.color.action_bar_editsearch_text_color));
        searchEdit.setHintTextColor(getThemeColor(R.color.action_bar_editsearch_hint_color));
        clearInputButton.setImageResource(R.drawable.ic_del_white_bg_search);
        if (isFromDetail) {
            if (bitmap != null) {
                topLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                topLayout.findViewById(R.id.search_top_layout).setBackgroundResource(R.drawable.cover);
            } else {
                topLayout.findViewById(R.id.search_top_layout).setBackgroundColor(getThemeColor(R.color.action_bar_background));
            }
            searchEdit.setHint(getSearchHint());
        } else {
            topLayout.findViewById(R.id.search_top_layout).setBackgroundColor(getThemeColor(R.color.action_bar_background));
            if (!StringUtils2.isEmpty(searchKeywords)) {
                searchEdit.setHint(searchKeywords); //显示搜索热词
                isKeywordHint.set(true);
            } else {
                searchEdit.setHint(getSearchHint());
            }
        }
        searchEdit.setOnClickListener(this); //添加监听器
        searchEdit.setOnKeyListener(this);
        searchEdit.addTextChangedListener(this);
        searchEdit.setHorizontallyScrolling(true);
        searchEdit.setCursorVisible(true);
        // Only left padding while the input is empty; afterTextChanged adds right padding when the
        // clear button appears.
        searchEdit.setPadding(getDimensionPixelSize(R.dimen.search_edittext_padding_left), 0, 0, 0);
        backButton = (ImageView) topLayout.findViewById(R.id.bt_back);
        backButton.setFocusable(true);
        backButton.setOnClickListener(this);
        // Gaining focus recomputes the panel from the current text, so returning to the input from
        // the results shows suggestions or hot words again.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            //获取焦点
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v != null && v instanceof EditText) {
                    SearchActivity.this.searchEdit.setCursorVisible(hasFocus);
                    if (hasFocus) {
                        SearchActivity.this.updatePageState();
                    }
                }
            }
        });
        return topLayout;
    }

    /**
     * Counts hot words of type 1 or 4 and enables the change button only when there are more than
     * 12, one full page. For example, 13 such words enable it and 12 disable it. The enable state
     * is set through postTask.
     */
    private void updateChangeButton() {
        // Iterates over a copy, since onDataChanged can replace or clear hotKeywords.
        Iterator<HotKeyword> iterator = new ArrayList<>(hotKeywords).iterator();
        int count = 0;
        while (iterator.hasNext()) {
            HotKeyword keyword = iterator.next();
            if (keyword != null && (keyword.getType() == 1 || keyword.getType() == 4)) {
                count++;
            }
        }
        if (count > 12) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.changeLayout.setEnabled(true);
                }
            });
        } else {
            postTask(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.changeLayout.setEnabled(false);
                }
            });
        }
    }

    /**
     * 获取内容view
     */
    private View createContentView() {
        // Builds the idle and typing panels. The history row has a clear button on the right and
        // the history flow to its left. The hot word area stacks the app row, the hot word flow
        // and the type-5 list in that order. The suggestion list has a header for suggested apps,
        // and a loading spinner sits in the same layout.
        tagItemMarginTop = getDimensionInt(R.dimen.action_tag_item_margin_top);
        tagFlowLeftPadding = getDimensionInt(R.dimen.tag_flow_left_padding);
        //添加content布局
        contentLayout = (RelativeLayout) inflateLayout(R.layout.search_content);
        hotKeywordsLayout = (ViewGroup) contentLayout.findViewById(R.id.hot_keywords_layout);
        historyLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_history);
        //显示历史记录布局 清空按钮布局
        clearHistoryButton = new TextView(this);
        clearHistoryButton.setId(R.id.search_clear);
        clearHistoryButton.setTextColor(getResources().getColor(R.color.general_rule_c_4));
        clearHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionInt(R.dimen.general_rule_f_3));
        Drawable clearHistoryDrawable = loadDrawable(R.drawable.ic_clear_history);
        clearHistoryDrawable.setBounds(0, 0, clearHistoryDrawable.getMinimumWidth(), clearHistoryDrawable.getMinimumHeight());
        clearHistoryButton.setCompoundDrawables(clearHistoryDrawable, null, null, null);
        clearHistoryButton.setCompoundDrawablePadding(dpToPx(4.0F));
        clearHistoryButton.setText(loadString(R.string.search_clear_histroy_btn_text));
        clearHistoryButton.setGravity(Gravity.CENTER);
        clearHistoryButton.setSingleLine();
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.setMargins(0, 0, getDimensionInt(R.dimen.search_hotkey_item_padding), 0);
        clearHistoryButton.setOnClickListener(this);
        historyLayout.addView(clearHistoryButton, relativeParams);
        //历史关键字集合显示
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        historyFlowView = new FlowLayout2(this);
        historyFlowView.setId(R.id.search_history_flow);
        historyFlowView.setBackgroundColor(Color.WHITE);
        historyFlowView.setStyle(0);
        historyFlowView.setVerticalSpacing(tagItemMarginTop);
        historyFlowView.setPadding(getDimensionInt(R.dimen.search_hotkey_item_padding), 0, 0, 0);
        historyFlowView.setInRecycleView(true);
        // Returning true consumes touches that no history entry handles, so they do not pass to
        // the views behind the flow.
        historyFlowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Anchored to the left of the clear button through the id given to it above.
        relativeParams.addRule(RelativeLayout.LEFT_OF, R.id.search_clear); //添加在清空按钮左侧
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        historyLayout.addView(historyFlowView, relativeParams);
        showHistory(historyKeywords);
        hotwordsLine = contentLayout.findViewById(R.id.tx_hotwords_line);
        hotwordsTitle = contentLayout.findViewById(R.id.rl_title_hotwords);
        //change_layout是包含整个view
        changeLayout = (RelativeLayout) contentLayout.findViewById(R.id.change_layout);
        refreshImage = (ImageView) contentLayout.findViewById(R.id.search_img_anim);
        refreshImage.setImageDrawable(getThemeDrawable(R.drawable.btn_refresh));
        changeLayout.setOnClickListener(this);
        hintLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_hotwords_content);
        hotwordsContentLayout = (LinearLayout) contentLayout.findViewById(R.id.ll_hotwords_content);
        hotFlowView = new FlowLayout(this);
        hotFlowView.setId(R.id.search_hot_view);
        hotFlowView.setStyle(2);
        int marginVertical = getDimensionInt(R.dimen.search_hot_and_histroy_layout_margin);
        hotFlowView.setHorizontalSpacing(marginVertical);
        hotFlowView.setVerticalSpacing(marginVertical);
        hotFlowView.setMaxLines(10);
        int itemPadding = getDimensionPixelSize(R.dimen.search_hotkey_item_padding);
        hotFlowView.setHorizontalSpacing(itemPadding);
        hotFlowView.setVerticalSpacing(itemPadding);
        RelativeLayout.LayoutParams hotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int sideMargin = getDimensionInt(R.dimen.search_hotkey_item_padding);
        hotParams.setMargins(sideMargin, marginVertical, sideMargin, 0);
        // Placed below the app row, so the order is app row, hot word flow, then type-5 list.
        hotParams.addRule(RelativeLayout.BELOW, hotwordsContentLayout.getId());
        hintLayout.addView(hotFlowView, hotParams);
        hotItemLayout = new LinearLayout(this);
        hotItemLayout.setId(R.id.search_hot_item);
        hotItemLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, marginVertical, 0, 0);
        itemParams.addRule(RelativeLayout.BELOW, hotFlowView.getId());
        hintLayout.addView(hotItemLayout, itemParams);
        //设置autoKeywordsLayout
        autoKeywordsLayout = (RelativeLayout) contentLayout.findViewById(R.id.auto_keywords_layout);
        // clearState is overridden to do nothing for this list.
        suggestionList = new MarketListView(this) {
            @Override
            public void clearState() {
            }
        };
        suggestionHeader = new LinearLayout(this);
        suggestionHeader.setOrientation(LinearLayout.VERTICAL);
        // The header is added before setAdapter, as older ListView versions require.
        suggestionList.addHeaderView(suggestionHeader);
        suggestionList.setSelector(getThemeDrawable(R.drawable.ab_menu_item));
        suggestionList.setCacheColorHint(0);
        // Starts with an empty hot word adapter. showHotWordAdapter and showHistoryAdapter later
        // swap adapters on this list.
        hotWordAdapter = new HotWordAdapter(this, null, suggestionList);
        suggestionList.setAdapter(hotWordAdapter);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        autoKeywordsLayout.addView(suggestionList, listParams);
        loadingImage = new MarketImageView(this);
        //添加进度视图
        loadingImage.setImageDrawable(getThemeDrawable(R.drawable.new_spinner));
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A quarter of the height below the action bar; for example (1920 - 144) / 4 = 444 px on a
        // 1920 px screen with a 144 px bar.
        loadingParams.topMargin = (AppStateManager.screenHeight - getDimensionPixelSize(R.dimen.action_bar_height)) / 4;
        autoKeywordsLayout.addView(loadingImage, loadingParams);
        loadingImage.setVisibility(View.GONE); //进度视图一般不显示
        return contentLayout;
    }

    /**
     * Adds a clock icon followed by one single-line, ellipsized label per keyword, in list order.
     * An empty or null list adds nothing and leaves the row's visibility as it was.
     */
    public void showHistory(List<String> mList) {
        if (mList != null && mList.size() > 0) {
            ImageView historyImageView = new ImageView(this);
            historyImageView.setBackgroundResource(R.drawable.ic_time_clock_act_over);
            ViewGroup.LayoutParams historyImageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            historyFlowView.addView(historyImageView, historyImageParams);
            for (int i = 0; i < mList.size(); i++) {
                String mString = mList.get(i);
                TextView mTv = new TextView(this);
                mTv.setText(mString); //关键字
                mTv.setSingleLine(true);
                mTv.setPadding(dpToPx(5.0F), 0, dpToPx(5.0F), 0);
                mTv.setEllipsize(TextUtils.TruncateAt.END);
                mTv.setTextColor(getResources().getColor(R.color.general_rule_c_4));
                mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionInt(R.dimen.general_rule_f_3));
                // The click first checks that the list still contains the keyword, so a label left
                // over after the list changed does nothing. Otherwise it records the history click
                // and searches the keyword as type 3.
                mTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mList.contains(mString)) {
                            OpPathLabels.appendId(6291462L);
                            SearchActivity.this.applySearchText(mString, 3);
                        }
                    }
                });
                ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                historyFlowView.addView(mTv, mParams);
            }
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新历史搜索显示
     */
    public void showHistoryAdapterRefresh() {
        // Rebuilds every history label from historyKeywords, because showHistory only appends.
        if (historyKeywords != null && historyFlowView != null) {
            historyFlowView.removeAllViews();
            showHistory(historyKeywords);
        }
    }

    /*
     * 创建搜索界面结果view
     */
    private View createResultView() {
        // The StatefulContentView is created once and reset to unloaded for each later search.
        // bindContent sends the fuzzy query and copies its output into the activity lists.
        // createContentView then builds a fresh list and adapter from those lists, and
        // isContentView reports whether there is anything to show.
        if (resultView == null) {
            resultView = new StatefulContentView(this) {
                SearchFuzzyQueryRequest mRequestHolder;

                // Response lists are filled into local collections first and copied into the
                // shared fields under the request object's lock, so each shared list is cleared
                // and refilled in one step.
                @Override
                public boolean bindContent(View view) {
                    ArrayList<AppInfo> backAppList = new ArrayList<>(20);
                    ArrayList<AppInfo> backRecomList = new ArrayList<>(20);
                    ArrayList<TextLinkInfo> backTxtLinks = new ArrayList<>();
                    HashMap<Integer, AppTypeItem> backExtraList = new HashMap<>();
                    ArrayList<AppInfo> backRelatedList = new ArrayList<>();
                    ArrayList<KeywordInfo> backTopBannerList = new ArrayList<>();
                    ArrayList<LaunchItemInfo> backLaunchList = new ArrayList<>();
                    ArrayList<AppInfo> backInstalledList = new ArrayList<>();
                    AtomicInteger mIsAnzhi = new AtomicInteger(1);
                    if (SearchActivity.this.mNoContentInfo == null) {
                        SearchActivity.this.mNoContentInfo = new SearchNoContentInfo();
                    }
                    mRequestHolder = new SearchFuzzyQueryRequest(SearchActivity.this);
                    mRequestHolder.setPath(SearchActivity.this.currentPath);
                    // Requests the first 20 results from offset 0 for the current keyword and
                    // searchType; send returns the status code checked below.
                    int ret = mRequestHolder.setInput(Integer.valueOf(0), Integer.valueOf(20), SearchActivity.this.searchKeyword, "1234",
                            Integer.valueOf(SearchActivity.this.searchType))
                            .setOutput(backAppList, backRecomList, SearchActivity.this.mNoContentInfo, backTxtLinks, backExtraList,
                                    backRelatedList, backTopBannerList, SearchActivity.this.extraViewData, backLaunchList, mIsAnzhi,
                                    backInstalledList).send();
                    // The installed section data is reset before the status is checked, so a
                    // failed search does not show the previous search's installed apps.
                    synchronized (mRequestHolder) {
                        if (SearchActivity.this.installedFilterApps == null) {
                            SearchActivity.this.installedFilterApps = new ArrayList<>();
                        }
                        SearchActivity.this.installedFilterApps.clear();
                        if (SearchActivity.this.mIsAnzhi_Filter == null) {
                            SearchActivity.this.mIsAnzhi_Filter = new AtomicInteger(0);
                        }
                        SearchActivity.this.mIsAnzhi_Filter.set(0);
                    }
                    // On status 200, each shared list is created if missing, cleared, and filled
                    // from the response.
                    if (200 == ret) {
                        synchronized (mRequestHolder) {
                            if (SearchActivity.this.resultApps == null) {
                                SearchActivity.this.resultApps = new ArrayList<>(20);
                            }
                            SearchActivity.this.resultApps.clear();
                            if (SearchActivity.this.recommendApps == null) {
                                SearchActivity.this.recommendApps = new ArrayList<>(20);
                            }
                            SearchActivity.this.recommendApps.clear();
                            if (SearchActivity.this.mNoContentInfo == null) {
                                SearchActivity.this.mNoContentInfo = new SearchNoContentInfo();
                            }
                            if (SearchActivity.this.tipsList == null) {
                                SearchActivity.this.tipsList = new ArrayList<>();
                            }
                            SearchActivity.this.tipsList.clear();
                            if (SearchActivity.this.appTypeItems == null) {
                                SearchActivity.this.appTypeItems = new HashMap<>();
                            }
                            SearchActivity.this.appTypeItems.clear();
                            if (SearchActivity.this.relatedApps == null) {
                                SearchActivity.this.relatedApps = new ArrayList<>();
                            }
                            SearchActivity.this.relatedApps.clear();
                            if (SearchActivity.this.topBannerItems == null) {
                                SearchActivity.this.topBannerItems = new ArrayList<>();
                            }
                            SearchActivity.this.topBannerItems.clear();
                            if (SearchActivity.this.resultRecomItems == null) {
                                SearchActivity.this.resultRecomItems = new ArrayList<>();
                            }
                            SearchActivity.this.resultRecomItems.clear();
                            SearchActivity.this.resultApps.addAll(backAppList);
                            SearchActivity.this.recommendApps.addAll(backRecomList);
                            SearchActivity.this.tipsList.addAll(backTxtLinks);
                            SearchActivity.this.appTypeItems.putAll(backExtraList);
                            SearchActivity.this.relatedApps.addAll(backRelatedList);
                            SearchActivity.this.topBannerItems.addAll(backTopBannerList);
                            SearchActivity.this.resultRecomItems.addAll(backLaunchList);
                            SearchActivity.this.mIsAnzhi_Filter.set(mIsAnzhi.get());
                            SearchActivity.this.installedFilterApps.addAll(backInstalledList);
                        }
                    } else if (BaseRequest.isErrorCode(ret)) {
                        // An error code reports failure. Any other status besides 200 falls
                        // through and reports success without touching the shared result lists.
                        return false;
                    }
                    return true;
                }

                @Override
                public View createExtraView() {
                    return SearchActivity.this.extraViewData != null
                            ? MarketBaseActivity.createExtraLayout(SearchActivity.this, SearchActivity.this.extraViewData) : null;
                }

                // Marks one of two path nodes depending on whether results came back; handleIntent
                // and exitOnBack close both. The previous list, adapter and installed section are
                // dropped and the ignored gesture views cleared. A new list is then built with the
                // optional bottom banner.
                @Override
                public View createContentView() {
                    if (SearchActivity.this.resultApps.size() != 0) {
                        OpPathLabels.alterNode(6356992L);
                    } else {
                        OpPathLabels.alterNode(6422528L);
                    }
                    RelativeLayout contentLayout = new RelativeLayout(SearchActivity.this);
                    contentLayout.setBackgroundDrawable(SearchActivity.this.getThemeDrawable(R.color.bg_page));
                    if (SearchActivity.this.installedFilterView != null) {
                        SearchActivity.this.installedFilterView = null;
                        SearchActivity.this.installedHeaderView = null;
                    }
                    if (SearchActivity.this.resultListView != null) {
                        SearchActivity.this.resultListView.setAdapter(null);
                        SearchActivity.this.resultListView = null;
                    }
                    if (SearchActivity.this.resultAdapter != null) {
                        SearchActivity.this.resultAdapter.pauseLoading();
                        SearchActivity.this.resultAdapter = null;
                    }
                    if (SearchActivity.this.mBackGestureDetector != null) {
                        SearchActivity.this.mBackGestureDetector.clearIgnoredViews(); //先清除可以忽略的滑动手势
                    }
                    //添加listView
                    SearchActivity.this.resultListView = new MarketListView(SearchActivity.this);
                    // Height of the bottom banner. The list reserves the same height as its bottom
                    // overlay.
                    int mBottomViewHeight = SearchActivity.this.dpToPx(50.0F);
                    MarketBaseActivity.setupContainer(SearchActivity.this, SearchActivity.this.resultListView, 1048576);
                    SearchActivity.this.resultListView.setCacheColorHint(0);
                    contentLayout.addView(SearchActivity.this.resultListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    //创建bannerView
                    SearchActivity.this.bottomOverlayView = SearchActivity.this.createBannerView();
                    if (SearchActivity.this.bottomOverlayView != null) {
                        SearchActivity.this.resultListView.setBottomOverlayHeight(mBottomViewHeight);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomViewHeight);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        contentLayout.addView(SearchActivity.this.bottomOverlayView, params);
                    }
                    // With results, the header is the no-content notice when the response state is
                    // 1. Otherwise it is the installed section, when mIsAnzhi_Filter is 1 and
                    // installed apps exist. Without results, the no-content header sits above
                    // recommended apps in an adapter marked as a recommendation list.
                    if (SearchActivity.this.resultApps.size() != 0) {
                        SearchActivity.this.resultAdapter = new SearchResultAdapter(SearchActivity.this, SearchActivity.this.resultApps,
                                SearchActivity.this.appTypeItems, SearchActivity.this.relatedApps, SearchActivity.this.resultRecomItems,
                                SearchActivity.this.resultListView, SearchActivity.this.searchType, false, mRequestHolder);
                        if (SearchActivity.this.mNoContentInfo != null && SearchActivity.this.mNoContentInfo.getState() == 1) {
                            SearchActivity.this.resultListView.addHeaderView(SearchActivity.this.createNoContentView());
                        } else if (SearchActivity.this.mIsAnzhi_Filter.get() == 1 && SearchActivity.this.installedFilterApps != null
                                && SearchActivity.this.installedFilterApps.size() > 0) {
                            SearchActivity.this.installedFilterView = new InstalledAppsSection(SearchActivity.this,
                                    SearchActivity.this.installedFilterApps, SearchActivity.this.resultAdapter);
                            SearchActivity.this.installedFilterView.refreshItems();
                            SearchActivity.this.resultAdapter.addItemFirst((ItemView) SearchActivity.this.installedFilterView);
                            SearchActivity.this.installedHeaderView = SearchActivity.this.installedFilterView.getRootView();
                            SearchActivity.this.resultListView.setHeaderDividersEnabled(false);
                            SearchActivity.this.resultListView.addHeaderView(SearchActivity.this.installedHeaderView);
                            // Touches on the installed section are left out of back-gesture
                            // detection.
                            SearchActivity.this.addBackGestrueIgnoreView(SearchActivity.this.installedHeaderView);
                            Logger.info("SearchResult init header FilterInstalled=" + SearchActivity.this.mIsAnzhi_Filter.get()
                                    + ",size=" + SearchActivity.this.installedFilterApps.size());
                        }
                    } else {
                        //显示no content
                        SearchActivity.this.resultListView.addHeaderView(SearchActivity.this.createNoContentView());
                        SearchActivity.this.resultAdapter = new SearchResultAdapter(SearchActivity.this, SearchActivity.this.recommendApps,
                                null, null, null, SearchActivity.this.resultListView, SearchActivity.this.searchType, true, mRequestHolder);
                    }
                    SearchActivity.this.resultAdapter.resumeLoading();
                    SearchActivity.this.resultListView.setAdapter(SearchActivity.this.resultAdapter);
                    return contentLayout;
                }

                // When there are no results and the recommendation list is empty, a no-result
                // message is shown and no content is reported; otherwise the base check decides.
                @Override
                public boolean isContentView() {
                    boolean isContent = false;
                    if (SearchActivity.this.resultApps.size() == 0 && SearchActivity.this.recommendApps != null
                            && SearchActivity.this.recommendApps.size() == 0) {
                        SearchActivity.this.showMessageRes(R.string.search_not_result, 0);
                    } else {
                        isContent = super.isContentView();
                    }
                    return isContent;
                }
            };
            resultView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            resultView.resetToUnloaded();
        }
        return resultView;
    }

    /**
     * 创建bannerView合集
     */
    private View createBannerView() {
        // Builds the keyword strip from a copy of topBannerItems, so later clearing of that field
        // does not change the strip. A keyword entry (type 0) is searched as type 8, and an app
        // entry (type 1) opens its detail page with its position; other types do nothing. With no
        // items, null is returned and no banner is shown.
        View view;
        if (topBannerItems != null && topBannerItems.size() > 0) {
            List<KeywordInfo> banner = new ArrayList<>(topBannerItems);
            KeywordTagListView bannerView = new KeywordTagListView(this, banner);
            bannerView.setKeywordClickListener(new KeywordTagListView.KeywordClickListener() {
                @Override
                public void onKeywordClick(int position, KeywordInfo keywordInfo) {
                    switch (keywordInfo.getType()) {
                        //关键字
                        case 0:
                            OpPathLabels.appendId(6357012L);
                            AdAnalyticsManager.getInstance().recordClicked(keywordInfo);
                            SearchActivity.this.applySearchText(keywordInfo.getKeyword(), 8);
                            break;
                        //应用
                        case 1: {
                            OpPathLabels.appendId(6357008L);
                            AdAnalyticsManager.getInstance().recordClicked(keywordInfo);
                            Intent intent = new Intent(SearchActivity.this, AppDetailsActivity.class);
                            AppInfo appInfo = new AppInfo();
                            appInfo.setPackageName(keywordInfo.getPackageName());
                            appInfo.setPosition(position);
                            appInfo.setAppName(keywordInfo.getAppName());
                            intent.putExtra("EXTRA_DATA", appInfo);
                            intent.putExtra("EXTRA_DATA_TYPE", 2);
                            SearchActivity.this.startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
            view = bannerView.getView();
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Builds the no-content header. State 0 shows the recommendation section title. Any other
     * state hides that title and shows the server message, or the default text when the message is
     * empty.
     */
    private View createNoContentView() {
        View noContentView = inflateLayout(R.layout.header_no_content_layout);
        TextView headerContentText = (TextView) noContentView.findViewById(R.id.txt_no_content);
        TextView headerSectionName = (TextView) noContentView.findViewById(R.id.txt_header_section_name);
        ImageView headerImageIcon = (ImageView) noContentView.findViewById(R.id.img_icon);
        View headerDivideLine = noContentView.findViewById(R.id.divider_line);
        headerSectionName.setText(getString(R.string.no_content_feature));
        headerContentText.setText(getString(R.string.search_result_nocontent));
        headerImageIcon.setImageResource(R.drawable.bg_no_comment);
        headerDivideLine.setVisibility(View.VISIBLE);
        Drawable drawable = NoContentImageCache.getInstance(this).getNoContentImgDrawable(128, true);
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                float dp = getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams headerImgParam = headerImageIcon.getLayoutParams();
                Bitmap headerBitmap = ((BitmapDrawable) drawable).getBitmap();
                if (headerBitmap != null) {
                    // A cached image is sized by density / 1.5; for example, a 96 px bitmap at
                    // density 3.0 is shown at 192 px.
                    headerImgParam.height = (int) (headerBitmap.getHeight() * dp / 1.5F);
                    headerImgParam.width = (int) (headerBitmap.getWidth() * dp / 1.5F);
                    headerImageIcon.setLayoutParams(headerImgParam);
                }
            }
            headerImageIcon.setImageDrawable(drawable);
        }
        headerImageIcon.setVisibility(View.VISIBLE);
        if (mNoContentInfo != null) {
            String ret = mNoContentInfo.getMessage();
            if (mNoContentInfo.getState() == 0) { //无推荐
                headerSectionName.setVisibility(View.VISIBLE);
                headerSectionName.setText(getString(R.string.no_content_feature));
            } else {
                headerSectionName.setVisibility(View.INVISIBLE);
                if (StringUtils2.isEmpty(ret)) {
                    headerContentText.setText(getString(R.string.search_result_nocontent));
                } else {
                    headerContentText.setText(ret);
                }
            }
        }
        return noContentView;
    }

    /**
     * Appends the base list to tipsList and returns tipsList, so search tips come first. When
     * tipsList is null, the base list is returned as is.
     */
    @Override
    protected List<TextLinkInfo> getAppUpdateList() {
        List<TextLinkInfo> txtLinkInfos = super.getAppUpdateList();
        if (tipsList != null) {
            if (txtLinkInfos != null) {
                tipsList.addAll(txtLinkInfos);
            }
            txtLinkInfos = tipsList;
        }
        return txtLinkInfos;
    }

    /**
     * 过滤出类型为2的热词
     */
    private List<HotKeyword> filterHotKeywords(List<HotKeyword> list) {
        // Keeps the keywords of type 2, in order, skipping nulls.
        List<HotKeyword> filteList = new ArrayList<>();
        for (HotKeyword mKeyword : list) {
            if (mKeyword != null && mKeyword.getType() == 2) {
                filteList.add(mKeyword);
            }
        }
        return filteList;
    }

    /**
     * 从列表中移出类型为5的热词并返回
     */
    private List<HotKeyword> setHotKeywordsUi(List<HotKeyword> dataKeywords) {
        // Removes every type-5 keyword from the given list in place and returns them in order. For
        // example, entries typed [1, 5, 2, 5] leave [1, 2] and return the two type-5 entries.
        List<HotKeyword> backSBList = new ArrayList<>();
        if (dataKeywords != null && dataKeywords.size() > 0) {
            for (HotKeyword mItem : dataKeywords) {
                if (mItem != null && mItem.getType() == 5) {
                    backSBList.add(mItem);
                }
            }
        }
        Logger.info("---initTypeItemList----" + dataKeywords.removeAll(backSBList));
        return backSBList;
    }

    /**
     * 更新热词显示
     */
    private void updateHotView() {
        // Redraws the hot word area from hotKeywords in three parts. Positions below the number of
        // app keywords fill the app row with up to four random app keywords. Hot words of type 1
        // or 4 are added to the flow when their offset past the app positions lies in the page
        // window. Up to five random type-5 keywords are listed below. With no keywords, the title,
        // line and content are hidden.
        int x = 0;
        if (hotFlowView != null && hotwordsContentLayout != null && hotItemLayout != null) {
            hotFlowView.removeAllViews();
            hotwordsContentLayout.removeAllViews();
            hotItemLayout.removeAllViews();
            // Works on a copy because onDataChanged can swap hotKeywords.
            List<HotKeyword> hotKeys = new ArrayList<>(hotKeywords);
            int kwCount = hotKeys.size();
            if (kwCount > 0) {
                if (hotwordsLine != null) {
                    hotwordsLine.setVisibility(View.VISIBLE);
                }
                if (hotwordsTitle != null) {
                    hotwordsTitle.setVisibility(View.VISIBLE);
                }
                if (hotKeywordsLayout != null) {
                    hotKeywordsLayout.setVisibility(View.VISIBLE);
                }
                if (hintLayout != null) {
                    hintLayout.setVisibility(View.VISIBLE);
                }
                topAppCount = 0;
                Logger.debug("=========== hotwordPage:" + hotwordsPage + " mHasSameData:" + mHasSameData + " count:" + kwCount);
                // On the first page, when the hint keyword was added as a new entry rather than
                // replacing a duplicate, the page holds 13 words: the inserted hint plus the usual
                // 12.
                if (hotwordsPage == 1 && !mHasSameData && !StringUtils2.isEmpty(searchKeywords)) {
                    numCount = 13;
                }
                if (appItemList == null) {
                    appItemList = filterHotKeywords(hotKeys);
                }
                //随机取app数据,不超过4条App
                List<HotKeyword> randomAppList = new ArrayList<>(appItemList);
                int size = randomAppList.size();
                for (int i = 0; i < kwCount; i++) {
                    HotKeyword mHotKeyword = null;
                    // While app positions remain and fewer than four are placed, a pick remembered
                    // at this index is reused. Otherwise a new one is drawn from the app list
                    // minus the items already picked.
                    if (size > i && topAppCount < 4) {
                        if (showHotWordItems.size() > i) {
                            mHotKeyword = showHotWordItems.get(i);
                        } else {
                            randomAppList.removeAll(showHotWordItems);
                            mHotKeyword = pollRandomHotItem(randomAppList);
                        }
                    } else {
                        // After four app keywords, the index jumps to the first non-app position.
                        if (i < size && topAppCount == 4) {
                            i = size;
                        }
                        if (i < kwCount) {
                            mHotKeyword = hotKeys.get(i);
                        }
                    }
                    if (mHotKeyword != null) {
                        SearchHotItem hotItem = getHotWordView(i, mHotKeyword);
                        // The app row is filled only when at least four app keywords exist. Each
                        // cell gets equal weight, and every cell after the first gets a 10 px left
                        // gap.
                        if (mHotKeyword.getType() == 2 && hotwordsContentLayout.getChildCount() < 4 && size >= 4) {
                            //App 搜索的热词
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.weight = 1.0F;
                            if (hotwordsContentLayout.getChildCount() != 0) {
                                params.setMargins(10, 0, 0, 0);
                            }
                            if (!StringUtils2.isEmpty(mHotKeyword.getTextColor())) {
                                hotItem.setHotTextColor(Color.parseColor(mHotKeyword.getTextColor()));
                            } else {
                                hotItem.setHotTextColor(getThemeColor(R.color.search_hotwords_text));
                            }
                            hotItem.getRootView().setBackgroundDrawable(null);
                            hotItem.setPosition(i);
                            hotItem.bindData();
                            hotwordsContentLayout.addView(hotItem.getRootView(), params);
                            topAppCount++;
                        } else if ((mHotKeyword.getType() == 1 || mHotKeyword.getType() == 4)
                                && hotwordStart <= i - size && i - size < numCount) {
                            //热搜词的显示
                            if (!StringUtils2.isEmpty(mHotKeyword.getTextColor())) {
                                // A hot word inside the page window. For example, with 4 app
                                // keywords, hotwordStart 0 and numCount 12, positions 4 to 15 are
                                // shown.
                                hotItem.setHotTextColor(Color.parseColor(mHotKeyword.getTextColor()));
                            } else {
                                hotItem.setHotTextColor(getThemeColor(R.color.search_hotwords_text));
                            }
                            hotItem.getRootView().setBackgroundDrawable(getThemeDrawable(R.drawable.bg_search_keywords));
                            hotItem.setPosition(i);
                            hotItem.bindData();
                            hotFlowView.addView(hotItem.getRootView());
                        }
                    }
                }
                // The app row is shown only when it holds exactly four cells.
                if (hotwordsContentLayout.getChildCount() != 4) {
                    hotwordsContentLayout.setVisibility(View.GONE);
                } else {
                    hotwordsContentLayout.setVisibility(View.VISIBLE);
                }
                List<HotKeyword> sbList = new ArrayList<>(hotKeywordList);
                int backSBCount = sbList.size();
                if (backSBCount > 0) {
                    hotItemLayout.setVisibility(View.VISIBLE);
                    View divider = new View(this);
                    divider.setBackgroundDrawable(loadDrawable(R.drawable.divider));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(8.0F));
                    hotItemLayout.addView(divider, dividerParams);
                    // At most five rows, each taken at random and removed from the copy, so none
                    // repeats. The random bound shrinks with x to match the copy's size, for
                    // example 7, 6, 5, 4, 3 for seven entries.
                    int dataSize = Math.min(backSBCount, 5);
                    for (; x < dataSize; x++) {
                        if (x > 0) {
                            addDivider(hotItemLayout);
                        }
                        HotKeyword hotKeyword = sbList.remove(mRandom.nextInt(backSBCount - x));
                        // Indexed after the hot word positions, so these rows do not reuse the
                        // cached views of hot words.
                        SearchHotItem itemView = getHotWordView(kwCount + x, hotKeyword);
                        itemView.getRootView().setBackgroundDrawable(null);
                        if (!StringUtils2.isEmpty(hotKeyword.getTextColor())) {
                            itemView.setItemTextColor(Color.parseColor(hotKeyword.getTextColor()));
                        } else {
                            itemView.setItemTextColor(getThemeColor(R.color.search_hotwords_text));
                        }
                        itemView.setPosition(x);
                        itemView.bindData();
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        hotItemLayout.addView(itemView.getRootView(), itemParams);
                    }
                } else {
                    hotItemLayout.setVisibility(View.GONE);
                }
            } else {
                if (hotKeywordsLayout != null) {
                    hotKeywordsLayout.setVisibility(View.VISIBLE);
                }
                if (hotwordsLine != null) {
                    hotwordsLine.setVisibility(View.GONE);
                }
                if (hotwordsTitle != null) {
                    hotwordsTitle.setVisibility(View.GONE);
                }
                if (hintLayout != null) {
                    hintLayout.setVisibility(View.GONE);
                }
                Logger.debug("updateHotView count is 0");
            }
        } else if (hotKeywordsLayout != null) {
            // The views are not built yet, so the area is hidden.
            hotKeywordsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 随机取出一个热词
     */
    private HotKeyword pollRandomHotItem(List<HotKeyword> hotList) {
        // Removes and returns a random element, or returns null for an empty list. Picks with
        // display type 1 are remembered in showHotWordItems so later redraws reuse them.
        HotKeyword item;
        if (hotList.size() >= 1) {
            item = hotList.remove(mRandom.nextInt(hotList.size()));
            if (item.getDisplayType() == 1) {
                showHotWordItems.add(item);
            }
        } else {
            item = null;
        }
        return item;
    }

    /**
     * 获取SearchHotItem
     */
    private SearchHotItem getHotWordView(int location, HotKeyword mHotKeyword) {
        // Views are cached in hotWordViews and reused for a location below the cache size.
        // Otherwise a new view is created with its click handler and appended. Either way it is
        // rebound to the given keyword.
        SearchHotItem itemView;
        if (location < hotWordViews.size()) {
            itemView = hotWordViews.get(location);
        } else {
            itemView = new SearchHotItem(this, mHotKeyword, null);
            itemView.setClickListener(new SearchHotItem.HotItemClickListener() {
                @Override
                public void onItemClick(SearchHotItem mHotItem) {
                    int type = 2;
                    HotKeyword keyword = mHotItem.getData();
                    AdAnalyticsManager.getInstance().recordClicked(keyword);
                    switch (keyword.getType()) {
                        case 2:
                            OpPathLabels.appendId(6291464L);
                            break;
                        case 5:
                            OpPathLabels.appendId(6291470L);
                            break;
                        default:
                            OpPathLabels.appendId(6291458L);
                            break;
                    }
                    // With launch info, a search-type launch whose keyword differs from the hot
                    // word takes the hot word's keyword before launching, and different ids are
                    // recorded for a match and a mismatch. The launch source is 32 for type 5 and
                    // 26 otherwise. Without launch info, an app keyword opens its detail page, and
                    // any other keyword is searched: type 5 as search type 9, the rest as type 2.
                    if (keyword.getLaunchInfo() != null) {
                        if (keyword.getLaunchInfo().getType() == 6291456 && keyword.getLaunchInfo() instanceof LaunchSearchInfo) {
                            LaunchSearchInfo launchSearchInfo = (LaunchSearchInfo) keyword.getLaunchInfo();
                            if (!StringUtils2.isEmpty(launchSearchInfo.getKeyword())
                                    && keyword.getKeyword().equals(launchSearchInfo.getKeyword())) {
                                OpPathLabels.appendId(6291473L);
                            } else {
                                OpPathLabels.appendId(6291472L);
                                launchSearchInfo.setKeyword(keyword.getKeyword());
                                keyword.setLaunchInfo(launchSearchInfo);
                            }
                        }
                        int from = keyword.getType() == 5 ? 32 : 26;
                        LaunchManager.getInstance().launch(keyword.getLaunchInfo(), SearchActivity.this, from,
                                keyword.getKeyword());
                    } else if (keyword.getType() == 2) {
                        //进入详情页
                        Intent intent = new Intent(SearchActivity.this, AppDetailsActivity.class);
                        AppInfo appInfo = new AppInfo();
                        appInfo.setPackageName(keyword.getPackageName());
                        appInfo.setPosition(mHotItem.getPosition());
                        appInfo.setAppName(keyword.getKeyword());
                        intent.putExtra("EXTRA_DATA", appInfo);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        SearchActivity.this.startActivity(intent);
                    } else {
                        int textType = keyword.getType() == 5 ? 9 : type;
                        SearchActivity.this.applySearchText(keyword.getKeyword(), textType);
                    }
                }
            });
            hotWordViews.add(itemView);
        }
        itemView.setData(mHotKeyword);
        itemView.bindData();
        return itemView;
    }

    /*
     * 画分割线
     */
    private void addDivider(LinearLayout layout) {
        // A divider 1 px high across the layout.
        View view = new View(this);
        view.setBackgroundDrawable(loadDrawable(R.drawable.divider));
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /*
     * 根据状态更新views
     */
    private void updateViewVisibility() {
        // Does nothing until all the panels exist. States 0 to 2 show the content layout and hide
        // the results. State 3 only shows the result view, which draws over the content because it
        // was added to the root later. History shows in state 0 only when it has entries.
        if (contentLayout != null && hotKeywordsLayout != null && resultView != null && historyLayout != null && autoKeywordsLayout != null) {
            switch (currentType) {
                case 0:
                    contentLayout.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.GONE);
                    hotKeywordsLayout.setVisibility(View.VISIBLE);
                    if (historyKeywords != null && historyKeywords.size() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                    } else {
                        historyLayout.setVisibility(View.GONE);
                    }
                    autoKeywordsLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    contentLayout.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.GONE);
                    hotKeywordsLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                    autoKeywordsLayout.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    break;
                case 2:
                    contentLayout.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.GONE);
                    hotKeywordsLayout.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                    autoKeywordsLayout.setVisibility(View.VISIBLE);
                    suggestionList.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    resultView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the input, which runs afterTextChanged and resets the panel, then hides the clear
     * button. After start-up it also focuses the input and opens the keyboard.
     */
    public void handleBackPress() {
        if (searchEdit != null) {
            searchEdit.setText("");
            searchEdit.setFocusable(true);
            searchEdit.setCursorVisible(true);
            if (!isInitializing) {
                searchEdit.requestFocus();
                showKeyboard(searchEdit);
            }
        }
        if (clearInputButton != null) {
            clearInputButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears history in memory and hides its row; onPause then writes the empty list to
     * preferences.
     */
    public void clearHistory() {
        if (historyKeywords != null) {
            historyKeywords.clear();
            if (historyFlowView != null) {
                historyFlowView.removeAllViews();
            }
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Non-blank input shows the suggestion panel (state 1); blank input shows the hot words (state
     * 0).
     */
    public void updatePageState() {
        String input = searchEdit.getText().toString();
        if (input != null && !StringUtils2.isEmpty(input.trim())) {
            currentType = 1;
        } else {
            currentType = 0;
        }
        updateViewVisibility();
    }

    /**
     * If the keyboard is up and hiding it starts, the search waits for receiverSearch with the
     * type saved. Otherwise it runs now.
     */
    private void requestSearch(int type) {
        if (isSoftInputActive() && hideSoftInput(receiverSearch)) {
            pendingSearchType = type;
        } else {
            doSearch(type);
        }
    }

    /**
     * Shows the result panel, clears old results and tips, drops the keyboard, and moves focus to
     * the search bar so the input loses it. It then records the keyword in currentKeyword and
     * history and starts the load. applyKeywordResult is given currentKeyword itself, so its check
     * passes and searching is cleared. Writing the keyword back equals searchKeyword, so
     * afterTextChanged only updates the clear button and the result panel stays.
     */
    private void doSearch(int type) {
        if (!searching.getAndSet(true)) {
            if (searchKeyword != null && !StringUtils2.isEmpty(searchKeyword.trim())) {
                isKeywordHint.set(true);
                currentType = 3;
                updateViewVisibility();
                if (resultApps != null) {
                    resultApps.clear();
                }
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
                if (tipsList != null) {
                    tipsList.clear();
                }
                hideSoftInput();
                searchEdit.setFocusableInTouchMode(false);
                searchEdit.setFocusable(false);
                topLayout.requestFocus();
                currentKeyword = searchKeyword;
                addHistory(currentKeyword);
                if (applyKeywordResult(type, currentKeyword)) {
                    searching.set(false);
                    if (searchEdit != null) {
                        searchEdit.setFocusableInTouchMode(true);
                        searchEdit.setFocusable(true);
                        searchEdit.setText(currentKeyword);
                        searchEdit.setSelection(currentKeyword.length());
                    }
                }
            } else {
                // A blank keyword shows a message and clears the guard; on some devices the input
                // is also cleared and unfocused.
                showMessageRes(R.string.search_edit_empty, 0);
                //兼容性
                if (DeviceUtils2.isCompatDevice()) {
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                }
                searching.set(false);
            }
        }
    }

    /**
     * Loads only if the keyword still equals currentKeyword. It then records the search type,
     * creates or resets the result view, and starts its load.
     */
    private boolean applyKeywordResult(int type, String keyword) {
        boolean applied;
        if (!keyword.equals(currentKeyword)) { //字符串是否相同
            applied = false;
        } else {
            searchType = type;
            createResultView();
            if (resultView != null) {
                resultView.startLoad(); //开启resultView的加载任务
            }
            applied = true;
        }
        return applied;
    }

    /*
     * 添加历史
     */
    private void addHistory(String key) {
        // Keeps history newest first, with no duplicates and at most 50 entries. An existing
        // keyword is moved to the front. A new one, when the list is full, drops index 49 before
        // insertion, so 50 entries plus a new keyword still leaves 50.
        if (!historyKeywords.remove(key) && historyKeywords.size() >= 50) {
            historyKeywords.remove(49);
        }
        historyKeywords.add(0, key);
        showHistoryAdapterRefresh();
    }

    /*
     * 获取top keywords
     */
    private List<String> getTopKeywords(String keyword) {
        // Case-insensitive match against topKeywords: entries that start with the text come first,
        // then entries that contain it elsewhere, each group in list order. For example, "we"
        // against [Weather, Power, Web] gives [Weather, Web, Power]. Blank input returns null.
        if (keyword == null || StringUtils2.isEmpty(keyword.trim())) {
            return null;
        }
        keyword = keyword.toLowerCase(); //转成小写
        List<String> tmpStartList = new ArrayList<>();
        List<String> tmpContainsList = new ArrayList<>();
        List<String> keywords = new ArrayList<>();
        List<String> tmpList;
        // Copied under the list's lock, the same lock onDataChanged holds while replacing it.
        synchronized (topKeywords) {
            tmpList = new ArrayList<>(topKeywords);
        }
        for (int i = 0; i < tmpList.size(); i++) {
            String tmp = tmpList.get(i).toLowerCase();
            //查询的关键字是否以当前关键字开头
            if (tmp.startsWith(keyword)) {
                tmpStartList.add(tmpList.get(i));
            } else if (tmp.contains(keyword)) {
                tmpContainsList.add(tmpList.get(i));
            }
        }
        //先放开头匹配的，再放包含的
        keywords.addAll(tmpStartList);
        keywords.addAll(tmpContainsList);
        return keywords;
    }

    /**
     * Fetches instant suggestions for a keyword, and a new keyword first clears the suggested-app
     * header. Offline, it shows an empty suggestion list; a cached result is shown at once.
     * Otherwise one request per keyword runs on TaskRunner and its result is posted back, and it
     * is cached only on success. isShow decides whether showing the result also switches to the
     * suggestion panel.
     */
    private void addHistoryEntry(String keyword, boolean isShow) {
        if (keyword != null && !StringUtils2.isEmpty(keyword.trim())) {
            if (currentSuggestKeyword == null || !currentSuggestKeyword.equals(keyword)) {
                currentSuggestKeyword = keyword;
                suggestionHeader.removeAllViews();
            }
            if (MarketApplication.isNetworkDisabled()) {
                searchSuggestResult((InstantSearchInfo) null, isShow);
                currentType = 1;
            } else {
                InstantSearchInfo item = suggestResultCache.get(keyword);
                if (item == null) {
                    if (!pendingSuggestKeywords.contains(keyword)) {
                        pendingSuggestKeywords.add(keyword);
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                InstantSearchInfo info = new InstantSearchInfo();
                                SuggestRequest request = new SuggestRequest(SearchActivity.this);
                                request.setPath(SearchActivity.this.currentPath);
                                if (request.setInput(new Object[]{keyword}).setOutput(info).send() == 200) {
                                    SearchActivity.this.postTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            SearchActivity.this.suggestResultCache.put(keyword, info);
                                            SearchActivity.this.pendingSuggestKeywords.remove(keyword);
                                            SearchActivity.this.searchSuggestResult(info, isShow);
                                        }
                                    });
                                } else {
                                    // On failure, info carries only the keyword, so
                                    // searchSuggestResult still matches it. The pending entry is
                                    // dropped on the UI thread so a later edit can fetch again.
                                    info.setSearchString(keyword);
                                    SearchActivity.this.postTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            SearchActivity.this.pendingSuggestKeywords.remove(keyword);
                                            SearchActivity.this.searchSuggestResult(info, isShow);
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    searchSuggestResult(item, isShow);
                    currentType = 1;
                }
            }
        }
    }

    /**
     * A null item shows an empty suggestion list. A real result is used only if it is for the text
     * now in the box, so a late response for "ab" after the user typed "abc" is dropped. Its hit
     * apps fill the header and its keywords fill the list.
     */
    private void searchSuggestResult(InstantSearchInfo item, boolean isShow) {
        if (item == null) {
            showHotWordAdapter(null, isShow);
        } else if (searchKeyword != null && searchKeyword.equals(item.getSearchString())) {
            List<AppInfo> appList = item.getHitItems();
            if (appList != null) {
                showSuggestApps(appList, item);
            }
            showHotWordAdapter(item.getSearchResults(), isShow);
        }
    }

    /**
     * Local mode: the lowercased text is looked up in suggestKeywordMap, and a new mapped keyword
     * clears the header. If the mapped keyword has no request running, its apps are fetched on
     * TaskRunner. They are shown only if it is still the current keyword when the result arrives.
     * Text with no mapping clears currentSuggestKeyword and sends nothing.
     */
    private void loadSuggestFromMap(String text) {
        if (text != null && !StringUtils2.isEmpty(text.trim())) {
            String suggest;
            synchronized (suggestKeywordMap) {
                suggest = suggestKeywordMap.get(text.toLowerCase());
            }
            if (currentSuggestKeyword == null || !currentSuggestKeyword.equals(suggest)) {
                currentSuggestKeyword = suggest;
                suggestionHeader.removeAllViews();
            }
            if (currentSuggestKeyword != null && !pendingSuggestKeywords.contains(currentSuggestKeyword)) {
                pendingSuggestKeywords.add(currentSuggestKeyword);
                String keyword = currentSuggestKeyword;
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<AppInfo> tmpList = new ArrayList<>();
                        new SearchSuggestRequest(SearchActivity.this).setInput(new Object[]{keyword}).setOutput(tmpList).send();
                        SearchActivity.this.postTask(new Runnable() {
                            @Override
                            public void run() {
                                SearchActivity.this.pendingSuggestKeywords.remove(keyword);
                                if (tmpList.size() > 0 && keyword.equals(SearchActivity.this.currentSuggestKeyword)) {
                                    SearchActivity.this.showAppList(tmpList);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Replaces the header rows. The old rows unregister their listeners first. Then one row per
     * app is bound with its list position, added and registered.
     */
    private void showSuggestApps(List<AppInfo> appList, InstantSearchInfo item) {
        for (AppActionItem row : suggestionItems) {
            row.unregisterListeners();
        }
        suggestionItems.clear();
        suggestionHeader.removeAllViews();
        for (int i = 0; i < appList.size(); i++) {
            suggestionItem = new AppActionItem(this, appList.get(i), currentKeyword, currentPath, item);
            suggestionItem.setPosition(i);
            suggestionItem.bindView();
            suggestionHeader.addView(suggestionItem.getRootView());
            suggestionItem.registerListeners();
            suggestionItems.add(suggestionItem);
        }
    }

    private void showAppList(List<AppInfo> appList) {
        showSuggestApps(appList, null);
    }

    /**
     * Enter with a blank keyword shows the empty-input message; the key still goes to the base
     * class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (searchKeyword == null || StringUtils2.isEmpty(searchKeyword.trim())) {
                showMessageRes(R.string.search_edit_empty, 1);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Normal dispatch happens first. The back-gesture detector then sees the event unless it falls
     * on the bottom banner.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        if (bottomOverlayView == null || !DrawableUtils.isTouchInside(ev, bottomOverlayView)) {
            mBackGestureDetector.handleTouchEvent(ev, getTopPadding());
        }
        return ret;
    }

    public void addBackGestrueIgnoreView(View view) {
        if (mBackGestureDetector != null) {
            mBackGestureDetector.addIgnoredView(view);
        }
    }

    /**
     * Always consumes back. With text in the box outside the idle state, the suggestion panel
     * after a search returns to the results. Otherwise the page resets to idle, restores the
     * default hint and closes both result nodes. With no text, or in the idle state, the page is
     * left through handleBack. For example, after searching "foo" and then editing the text, back
     * shows the "foo" results again.
     */
    @Override
    public boolean exitOnBack() {
        Logger.debug("onBackKeyPressed onBackKeyPressed");
        if (currentType != 0 && !StringUtils2.isEmpty(searchEdit.getText().toString().trim())) {
            hideSoftInput();
            if (isKeywordHint.get() && currentType == 1) {
                currentType = 3;
            } else {
                searching.set(false);
                isKeywordHint.set(false);
                handleBackPress();
                if (searchEdit != null) {
                    searchEdit.setHint(getSearchHint());
                    searchEdit.setCursorVisible(true);
                }
                currentType = 0;
                OpPathLabels.alterNode(6356992L, true);
                OpPathLabels.alterNode(6422528L, true);
                OpPathLabels.commit();
                OpPathLabels.sync();
            }
            updateViewVisibility();
        } else {
            handleBack();
        }
        return true;
    }

    /**
     * On the input, releasing the centre key while no keyword has been searched opens the
     * keyboard. Releasing Enter, Search or the centre key otherwise submits as type 1. On the go
     * button, non-system keys other than the arrows and centre move focus to the input and are
     * passed to it, so typing there goes into the box.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (v == searchEdit) {
            if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP
                    && (currentKeyword == null || StringUtils2.isEmpty(currentKeyword.trim()))) {
                showKeyboard(v);
                ret = true;
            } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                requestSearch(1);
                ret = true;
            }
        } else if (v == searchGoButton && !event.isSystem()
                && keyCode != KeyEvent.KEYCODE_DPAD_UP
                && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT
                && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && searchEdit.requestFocus()) {
            ret = searchEdit.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Acts only for a page opened by a launch. It asks MainActivity to show its first tab and
     * page, forcing the switch, in a new task.
     */
    @Override
    public void navigateBackToParent() {
        if (isFromLaunch) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TAB_INDEX", 0);
            intent.putExtra("PAGE_INDEX", 0);
            intent.putExtra("EXTRA_FORCE_SWITCH", true);
            Intent extra = new Intent();
            extra.putExtra("EXTRA_MAIN_INTENT", intent);
            MainActivity.dispatchLaunchIntent(this, extra);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // A confirmation dialog comes first; history is cleared only if the user confirms.
                showConfirmDialog(null, Integer.valueOf(R.string.search_dialog_clear_history), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SearchActivity.this.clearHistory();
                            }
                        }, null, null);
                break;
            case R.id.bt_search_go:
                // A tap within 1000 ms of the previous one is ignored.
                if (!ClickThrottle.isFastClick(1000)) {
                    OpPathLabels.appendId(6291457L);
                    currentPath = OpPathLabels.getPath();
                    //以提示热词搜索
                    if (!StringUtils2.isEmpty(searchKeywords) && useHintKeyword.get()) {
                        // While the user has not typed, an available hint keyword is searched as
                        // type 10.
                        requestSearch(10);
                        break;
                    }
                    requestSearch(1);
                }
                break;
            case R.id.et_input:
                updatePageState();
                break;
            case R.id.img_clear_input:
                handleBackPress();
                break;
            case R.id.change_layout: {
                // Moves the hot word window one page forward. It wraps to the start past the last
                // hot word or after four pages. Example with 30 keywords and 4 app keywords,
                // starting from numCount 12: start 12, remain 14, numCount 24, page 2. Next: start
                // 24, remain 2, numCount 26, page 3. Next: start 26 reaches 26 and wraps to 0,
                // numCount 12, page 1.
                hotwordStart = numCount;
                if (hotwordStart >= hotKeywords.size() - appKeywordCount) {
                    hotwordStart = 0;
                }
                if (hotwordStart / 12 >= 4) {
                    hotwordStart = 0;
                }
                int remain = hotKeywords.size() - appKeywordCount - hotwordStart;
                if (remain >= 12) {
                    numCount = hotwordStart + 12;
                } else {
                    numCount = remain + hotwordStart;
                }
                // A remainder of 1 counts as the same page, so the 13-word first page (numCount
                // 13) stays page 1.
                if (numCount % 12 != 0 && numCount % 12 != 1) {
                    hotwordsPage = numCount / 12 + 1;
                } else {
                    hotwordsPage = numCount / 12;
                }
                updateHotView();
                // Swaps in the pressed icon and spins it, unless a spin is already running.
                if (searchImageInOriginalPos) {
                    refreshImage.setImageDrawable(getThemeDrawable(R.drawable.btn_refresh_pressed));
                    refreshImage.clearAnimation();
                    refreshImage.startAnimation(searchImageAnimation);
                }
                break;
            }
            case R.id.bt_back:
                handleBack();
                break;
            default:
                break;
        }
    }

    /**
     * If hiding the keyboard starts, receiverExit leaves the page later; otherwise the page is
     * left now.
     */
    private void handleBack() {
        if (!hideSoftInput(receiverExit)) {
            onBackPressedDelayed();
        }
    }

    /** Leaves the page once the keyboard is down; a search opened by a launch returns to the home screen. */
    private void onBackPressedDelayed() {
        navigateBackToParent();
        finish();
    }

    /**
     * Delay before leaving once the keyboard has hidden.
     */
    protected long getTransitionDelay() {
        return isFromDetail ? 400L : 50L;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every change to the input. Typed text, an emptied box, or text that differs from
     * searchKeyword updates searchKeyword, the clear button and the panel: instant mode shows the
     * spinner and fetches suggestions, local mode shows matches from cached lists at once, and
     * empty text returns to idle. Text set by applySearchText in instant mode, or text equal to
     * searchKeyword, only updates the clear button; the former also refreshes suggestions without
     * switching panels.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String str = searchEdit.getText().toString();
        // Once any text appears, useHintKeyword turns false and stays false, so clearing the box
        // does not bring back hint search.
        if (!StringUtils2.isEmpty(str) || !useHintKeyword.get()) {
            useHintKeyword.set(false);
        }
        //程序设置文字且为即时搜索时，只刷新提示
        boolean instantRefresh = isSettingText && searchMode == SearchMode.INSTANT;
        if (!instantRefresh && (str == null || StringUtils2.isEmpty(str.trim()) || !str.equals(searchKeyword))) {
            searchKeyword = str;
            if (searchEdit.length() > 0) {
                if (clearInputButton.getVisibility() == View.GONE) {
                    // A right padding of 28 dp keeps the text clear of the clear button. Focus
                    // moves left from the go button to the clear button, then to the input.
                    searchEdit.setPadding(getDimensionPixelSize(R.dimen.search_edittext_padding_left), 0, dpToPx(28.0F), 0);
                    clearInputButton.setVisibility(View.VISIBLE);
                    searchGoButton.setNextFocusLeftId(clearInputButton.getId());
                    clearInputButton.setNextFocusLeftId(searchEdit.getId());
                }
                if (searchMode == SearchMode.INSTANT) {
                    if (!StringUtils2.isEmpty(str.trim())) {
                        currentType = 2;
                        // State 2 shows the spinner until the suggestion result switches the panel
                        // to state 1.
                        addHistoryEntry(searchKeyword, true);
                    } else {
                        currentType = 0;
                    }
                } else {
                    List<String> topKeywords = getTopKeywords(searchKeyword);
                    loadSuggestFromMap(searchKeyword);
                    showHistoryAdapter(topKeywords, true);
                    currentType = 1;
                }
            } else if (clearInputButton.getVisibility() == View.VISIBLE) {
                searchEdit.setPadding(getDimensionPixelSize(R.dimen.search_edittext_padding_left), 0, 0, 0);
                searchEdit.setHint(getSearchHint()); //输入框设置提示文字
                clearInputButton.setVisibility(View.GONE);
                searchGoButton.setNextFocusLeftId(searchEdit.getId());
                currentType = 0;
                if (isKeywordHint.get()) {
                    isKeywordHint.set(false);
                }
            }
            updateViewVisibility();
        } else {
            // The panel is left as it is, for example when doSearch writes the same keyword back
            // while results are showing.
            searchKeyword = str;
            updateClearButton();
            if (instantRefresh) {
                addHistoryEntry(searchKeyword, false);
            }
        }
    }

    /*
     * 更新clearButton
     */
    private void updateClearButton() {
        // The same clear-button and padding toggle as in afterTextChanged, without touching the
        // panel.
        if (searchEdit.length() > 0) {
            if (clearInputButton.getVisibility() == View.GONE) {
                searchEdit.setPadding(getDimensionPixelSize(R.dimen.search_edittext_padding_left), 0, dpToPx(28.0F), 0);
                clearInputButton.setVisibility(View.VISIBLE);
                searchGoButton.setNextFocusLeftId(clearInputButton.getId());
                clearInputButton.setNextFocusLeftId(searchEdit.getId());
            }
        } else if (clearInputButton.getVisibility() == View.VISIBLE) {
            searchEdit.setPadding(getDimensionPixelSize(R.dimen.search_edittext_padding_left), 0, 0, 0);
            searchEdit.setHint(getSearchHint());
            clearInputButton.setVisibility(View.GONE);
            searchGoButton.setNextFocusLeftId(searchEdit.getId());
        }
    }

    /**
     * Posted. Replaces the suggestion list adapter with a new HotWordAdapter over the given
     * keywords and drops the local keyword adapter. With showSuggest, the suggestion panel is
     * shown.
     */
    private void showHotWordAdapter(List<HotKeyword> list, boolean showSuggest) {
        postTask(new Runnable() {
            @Override
            public void run() {
                if (SearchActivity.this.suggestionList != null) {
                    SearchActivity.this.keywordAdapter = null;
                    SearchActivity.this.hotWordAdapter = new HotWordAdapter(SearchActivity.this, list, SearchActivity.this.suggestionList);
                    SearchActivity.this.suggestionList.setAdapter(SearchActivity.this.hotWordAdapter);
                    if (showSuggest) {
                        SearchActivity.this.currentType = 1;
                        SearchActivity.this.updateViewVisibility();
                    }
                }
            }
        });
    }

    /**
     * Posted. The local-mode counterpart: it uses SuggestKeywordAdapter over plain keywords and
     * drops the hot word adapter.
     */
    private void showHistoryAdapter(List<String> list, boolean showSuggest) {
        postTask(new Runnable() {
            @Override
            public void run() {
                if (SearchActivity.this.suggestionList != null) {
                    SearchActivity.this.hotWordAdapter = null;
                    SearchActivity.this.keywordAdapter = new SuggestKeywordAdapter(SearchActivity.this, list, SearchActivity.this.suggestionList);
                    SearchActivity.this.suggestionList.setAdapter(SearchActivity.this.keywordAdapter);
                    if (showSuggest) {
                        SearchActivity.this.currentType = 1;
                        SearchActivity.this.updateViewVisibility();
                    }
                }
            }
        });
    }

    /**
     * Handles keyword updates from KeywordCache by type. For hot keywords, hotKeywords is replaced
     * when it was empty, its hash differs, or the type-5 entries changed. The hint is then merged
     * in, and the area and change button are redrawn. Top keywords are replaced and the list is
     * refreshed through message 1. The suggest keyword map is replaced with the cache's current
     * one.
     */
    @Override
    public void onDataChanged(String type, List<HotKeyword> list) {
        boolean updated = true;
        if (list != null && type != null) {
            if (type.equals("SEARCH_HOT_KEYWORDS")) {
                List<HotKeyword> keywords = KeywordCache.getInstance(getApplicationContext()).getHotKeywords();
                List<HotKeyword> backSBList = setHotKeywordsUi(keywords);
                // List.hashCode combines every element's hash in order, so equal hashes are taken
                // to mean the same type-5 entries.
                if (hotKeywordList != null && backSBList.hashCode() == hotKeywordList.hashCode()) {
                    updated = false;
                }
                if (updated) {
                    if (hotKeywordList != null) {
                        hotKeywordList.clear();
                    }
                    hotKeywordList = backSBList;
                } else {
                    backSBList.clear();
                }
                if (hotKeywords != null && (hotKeywords.size() == 0 || hotKeywords.hashCode() != keywords.hashCode() || updated)) {
                    synchronized (hotKeywords) {
                        hotKeywords.clear();
                        hotKeywords = keywords;
                    }
                    mergeHotKeywords();
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            SearchActivity.this.updateHotView();
                            SearchActivity.this.updateChangeButton();
                        }
                    });
                }
            } else if (type.equals("TOP_KEYWORDS")) {
                if (topKeywords != null) {
                    synchronized (topKeywords) {
                        topKeywords.clear();
                        topKeywords = KeywordCache.getInstance(getApplicationContext()).getTopKeywords();
                    }
                }
                getHandler().sendEmptyMessage(1);
            } else if (type.equals("SEARCH_SUGGEST_KEYWORDS") && suggestKeywordMap != null) {
                synchronized (suggestKeywordMap) {
                    suggestKeywordMap.clear();
                    suggestKeywordMap = KeywordCache.getInstance(getApplicationContext()).getSuggestKeywords();
                }
            }
        }
    }

    public void onUpdateFinished() {
    }

    /**
     * 把提示热词合并到热词列表
     */
    private void mergeHotKeywords() {
        // Inserts the hint keyword as a type-1 entry right after the app keywords; with four app
        // keywords it lands at index 4, the first hot word slot. A non-app entry equal to the
        // hint, ignoring case and outer spaces, is removed first and mHasSameData is set. Nothing
        // changes when the list is empty or there is no hint.
        mHasSameData = false;
        List<HotKeyword> list;
        synchronized (hotKeywords) {
            list = new ArrayList<>(hotKeywords);
        }
        if (list.size() > 0 && !StringUtils2.isEmpty(searchKeywords)) {
            HotKeyword tempItem = new HotKeyword();
            tempItem.setKeyword(searchKeywords);
            tempItem.setType(1);
            for (int i = 0; i < list.size(); i++) {
                HotKeyword mHotKeyword = list.get(i);
                if (mHotKeyword != null && searchKeywords.trim().equalsIgnoreCase(mHotKeyword.getKeyword().trim())
                        && mHotKeyword.getType() != 2) {
                    list.remove(mHotKeyword);
                    mHasSameData = true;
                    break;
                }
            }
            List<HotKeyword> filterKeywords = filterHotKeywords(list);
            //如果AppItem列表发生改变，需要重置
            if (appItemList == null || filterKeywords.size() != appItemList.size()) {
                // appItemList and appKeywordCount take the new type-2 entries only when their
                // number changes.
                appItemList = filterKeywords;
                appKeywordCount = appItemList.size();
            }
            list.add(appItemList.size(), tempItem);
            hotKeywords.clear();
            hotKeywords = list;
        }
    }

    /**
     * Lets the result view rebuild its offline layout for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (resultView != null) {
            resultView.refreshOfflineLayout();
        }
    }

    /**
     * Passes download state to the title bar update together with this activity.
     */
    @Override
    public void onStateChanged(int state, DownloadInfo info, boolean isUpdate) {
        updateActionBarState(state, info, isUpdate, titleLayout, this);
    }

    /**
     * Result list adapter built on FeatureListAdapter. category is the search type, and isRecom
     * marks the list of recommended apps shown when nothing matched. Paged requests from loadData
     * fill mCategoryAppList and isAnzhi, which appendData pushes into the activity's installed
     * section. appTypeItems are merged into the list by position.
     */
    class SearchResultAdapter extends FeatureListAdapter {
        private HashMap<Integer, AppTypeItem> mAppTypeItemList;
        private boolean isNeedRefresh = false;
        private boolean isRecom = false; //是否推荐
        private boolean lastItemClickAd = false;
        private List<AppInfo> mCategoryAppList = new ArrayList<>();
        /**
         * Filled by each paged request; appendData copies it into mIsAnzhi_Filter.
         */
        private AtomicInteger isAnzhi = new AtomicInteger(1);
        private int category;
        private List<AppInfo> relatedApps;
        private ListView mListViewRef;

        public SearchResultAdapter(MarketBaseActivity context, List<AppInfo> appList, HashMap<Integer, AppTypeItem> appTypeItems,
                                   List<AppInfo> relatedApps, List<LaunchItemInfo> launchItems, ListView listView, int category,
                                   boolean isRecommend, BaseRequest request) {
            super(context, appList, launchItems, listView, null, request);
            this.category = category;
            isRecom = isRecommend;
            this.relatedApps = relatedApps;
            mListViewRef = listView;
            appendSpecialList(appTypeItems);
            setAutoRefresh(true);
        }

        /**
         * Installed apps returned with the latest page are appended to the activity's list, and
         * the section redraw is posted. The base class then appends the apps.
         */
        @Override
        protected int appendData(List<? extends AppInfo> appList) {
            if (mCategoryAppList != null && mCategoryAppList.size() > 0) {
                SearchActivity.this.installedFilterApps.addAll(mCategoryAppList);
                SearchActivity.this.mIsAnzhi_Filter.set(isAnzhi.get());
                getActivity().postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (SearchActivity.this.installedFilterView != null) {
                            SearchActivity.this.installedFilterView.setData(SearchActivity.this.installedFilterApps);
                            SearchActivity.this.installedFilterView.refreshItems();
                        }
                    }
                });
            }
            return super.appendData(appList);
        }

        /**
         * With mIsAnzhi_Filter at 0, the base rule decides. Otherwise the result is false when the
         * app's flag bit 2 is clear or the installed-version check fails, and true in every other
         * case; a null info gives true.
         */
        @Override
        protected boolean shouldSkipItem(AppInfo info) {
            boolean show = true;
            if (info != null) {
                if (SearchActivity.this.mIsAnzhi_Filter.get() == 0) {
                    show = super.shouldSkipItem(info);
                } else if ((info.getFlags() & 2) <= 0
                        || !AppManager.getInstance(getActivity().getApplicationContext()).isVersionMatchOrNewer(info.getPackageName(), 0, true)) {
                    show = false;
                }
            }
            return show;
        }

        protected boolean willShowDescription() {
            return true;
        }

        @Override
        public boolean isRecommendEnabled() {
            return !isRecom;
        }

        protected boolean willShowNewBadge() {
            return true;
        }

        /**
         * Adds three view types: 33 for special results, 34 for video entries and 35 for news
         * entries.
         */
        @Override
        protected int getExtraViewTypes() {
            return super.getExtraViewTypes() + 3;
        }

        private boolean hasSpecialInSearch() {
            return mAppTypeItemList != null && mAppTypeItemList.size() > 0;
        }

        /**
         * Merges type items into the list. totalNum is the count of data items plus banners plus
         * type items. Banners and type items positioned inside that range keep their positions;
         * the rest are moved, sorted by position, to the last slots. For example, with 10 apps,
         * one banner and type items at 5 and 40, totalNum is 13: the item at 5 stays and the one
         * at 40 moves to 13 - 1 + 0 = 12.
         */
        private void appendSpecialList(HashMap<Integer, AppTypeItem> mAppTypeItems) {
            int i = 0;
            int backCount = dataItems == null ? 0 : dataItems.size();
            int bannerCount;
            if (bannerItems == null) {
                bannerCount = 0;
            } else {
                bannerCount = bannerItems.size();
            }
            int appTypeCount;
            if (mAppTypeItems == null) {
                appTypeCount = 0;
            } else {
                appTypeCount = mAppTypeItems.size();
            }
            if (bannerCount + appTypeCount > 0) {
                int totalNum = backCount + (bannerCount + appTypeCount);
                HashMap<Integer, Object> tmpList = new HashMap<>();
                if (hasBanners()) {
                    //超出范围的banner先取出
                    for (int index = 0; index < bannerItems.size(); index++) {
                        LaunchItemInfo bannerItem = bannerItems.get(index);
                        if (bannerItem.getPosition() >= totalNum) {
                            bannerItems.remove(index);
                            tmpList.put(bannerItem.getPosition(), bannerItem);
                            // Decrementing makes up for the removal, so the banner that shifted
                            // into this index is not skipped.
                            index--;
                        }
                    }
                }
                if (appTypeCount > 0) {
                    if (mAppTypeItemList == null) {
                        mAppTypeItemList = new HashMap<>();
                    }
                    for (AppTypeItem appTypeItem : mAppTypeItems.values()) {
                        if (appTypeItem.getPosition() < totalNum) {
                            mAppTypeItemList.put(appTypeItem.getPosition(), appTypeItem);
                            continue;
                        }
                        tmpList.put(appTypeItem.getPosition(), appTypeItem);
                    }
                }
                if (tmpList.size() > 0) {
                    //排好顺序后放到末尾
                    Object[] keys = tmpList.keySet().toArray();
                    Arrays.sort(keys);
                    for (; i < tmpList.size(); i++) {
                        Object obj = tmpList.get(keys[i]);
                        int pos = totalNum - tmpList.size() + i;
                        if (obj instanceof LaunchItemInfo) {
                            LaunchItemInfo bannerItem = (LaunchItemInfo) obj;
                            bannerItem.setPosition(pos);
                            bannerItems.add(bannerItem);
                        } else if (obj instanceof AppTypeItem) {
                            AppTypeItem appTypeItem = (AppTypeItem) obj;
                            appTypeItem.setPosition(pos);
                            mAppTypeItemList.put(pos, appTypeItem);
                        }
                    }
                }
            }
        }

        /**
         * Adds one row per type item to the base count.
         */
        @Override
        public int getDataCount() {
            return hasSpecialInSearch() ? super.getDataCount() + mAppTypeItemList.size() : super.getDataCount();
        }

        /**
         * Returns the type item whose position plus the banner offset equals index, or null. Along
         * the way, bannersBeforeItem counts the type items that come before index.
         */
        @Override
        public Object getRawItem(int index) {
            if (hasSpecialInSearch()) {
                for (Integer item : mAppTypeItemList.keySet()) {
                    if (index == item.intValue() + getBannerOffsetCount()) {
                        return mAppTypeItemList.get(item);
                    }
                    if (index > item.intValue() + getBannerOffsetCount() && bannersBeforeItem != index) {
                        bannersBeforeItem++;
                    }
                }
            }
            return null;
        }

        /**
         * Special apps outside category 4 use type 33, category-4 apps use type 4, and other apps
         * use type 3. Type items of type 0 and 1 give 34 and 35, and anything else gives -1.
         */
        @Override
        public int getAppViewType(int index, int count) {
            Object obj = getItem(index);
            int type;
            if (obj instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) obj;
                int category = appInfo.getCategory();
                if (appInfo.isSpecial() && category != 4) {
                    type = 33;
                } else {
                    switch (category) {
                        case 3:
                            type = 3;
                            break;
                        case 4:
                            type = 4;
                            break;
                        default:
                            type = 3;
                            break;
                    }
                }
            } else {
                if (obj instanceof AppTypeItem) {
                    switch (((AppTypeItem) obj).getType()) {
                        case 0:
                            return 34;
                        case 1:
                            return 35;
                        default:
                            break;
                    }
                }
                type = -1;
            }
            return type;
        }

        /**
         * Type 33 reuses a recycled correction tail view or makes a new one, then binds it. Types
         * 34 and 35 build video and news entries, and other types go to the base class.
         */
        @Override
        protected ItemView createItem(int location, ItemView iView) {
            int type = getDataViewType(location);
            ItemView itemView;
            if (type == 33) {
                Object obj = getItem(location);
                if (!(obj instanceof AppInfo)) {
                    itemView = null;
                } else {
                    AppInfo appInfo = (AppInfo) obj;
                    SearchCorrectionTailView appView;
                    if (iView instanceof SearchCorrectionTailView) {
                        appView = (SearchCorrectionTailView) iView;
                        itemView = appView;
                    } else {
                        appView = new SearchCorrectionTailView(getActivity(), this, appInfo);
                        itemView = appView;
                        appView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                    }
                    appView.bindAppInfo(appInfo);
                    appView.setPosition(location);
                    appView.showHint(appInfo.getSubtitle());
                    bindItem(location, appView, appInfo);
                }
            } else {
                itemView = type == 34 ? createBannerStatusView(location, iView)
                        : type == 35 ? createWideAppView(location, iView) : super.createItem(location, iView);
            }
            return itemView;
        }

        /**
         * The card's background is replaced with a fresh copy of the list-item drawable whenever
         * it differs from the last one seen, which is tracked in itemBackground.
         */
        @Override
        protected ItemView createAppCardView(int location, ItemView convertView) {
            Object app = getItem(location);
            SearchCorrectionView cardView;
            if (!(app instanceof AppInfo)) {
                cardView = null;
            } else {
                AppInfo appInfo = (AppInfo) app;
                if (convertView instanceof SearchCorrectionView) {
                    cardView = (SearchCorrectionView) convertView;
                    cardView.bindAppInfo(appInfo);
                } else {
                    cardView = new SearchCorrectionView(getActivity(), this, appInfo);
                    cardView.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                }
                cardView.setPosition(location);
                Drawable background = cardView.getContentView().getBackground();
                if (background != itemBackground) {
                    itemBackground = background;
                    cardView.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item)));
                }
                cardView.showHint(appInfo.getSubtitle());
                bindItem(location, cardView, appInfo);
            }
            return cardView;
        }

        /**
         * A recycled view is reused only if its class matches whether the app is special;
         * otherwise a new card and recommend widget are made.
         */
        @Override
        protected ItemView createAppView(int location, ItemView iView) {
            Object obj = getItem(location);
            AppCardHolder item;
            if (!(obj instanceof AppInfo)) {
                item = null;
            } else {
                AppInfo appdata = (AppInfo) obj;
                AppRecommendView mRecomWidget;
                if (appdata.isSpecial() && iView instanceof SearchCorrectionTailView
                        || !appdata.isSpecial() && iView instanceof SearchCorrectionView) {
                    item = (AppCardHolder) iView;
                    item.bindAppInfo(appdata);
                    mRecomWidget = item.createWidget();
                    mRecomWidget.setPosition(location);
                    mRecomWidget.bindApp(appdata);
                } else {
                    if (appdata.isSpecial()) {
                        item = new SearchCorrectionTailView(getActivity(), this, appdata);
                    } else {
                        item = new SearchCorrectionView(getActivity(), this, appdata, false);
                    }
                    item.setStateListener((AppItemViewHolder.OnItemClickListener) this);
                    mRecomWidget = new AppRecommendView(getActivity(), item, this, appdata);
                    mRecomWidget.setPosition(location);
                    mRecomWidget.setCallback((AppRecommendView.ItemsCallback) this);
                    item.setWidget(mRecomWidget);
                    onItemViewCreated(location, item, appdata);
                    mRecomWidget.setSummaryVisible(appdata.getState() != 0);
                }
                item.collapseBodySilently(false);
                mRecomWidget.refreshIcons();
                Drawable background = item.getContentView().getBackground();
                if (background != itemBackground) {
                    itemBackground = background;
                    item.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().getThemeDrawable(R.drawable.bg_list_item)));
                }
                if (appdata.isSpecial()) {
                    ((SearchCorrectionTailView) item).showHint(appdata.getSubtitle());
                } else {
                    ((SearchCorrectionView) item).showHint(appdata.getSubtitle());
                }
                bindItem(location, item, appdata);
                AppCardHolder view = item;
                getActivity().postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The measured card height, taken 200 ms after binding, sets how far
                        // expandRecommend opens a card.
                        SearchResultAdapter.this.itemHeight = view.getRootView().getHeight();
                    }
                }, 200L);
            }
            return item;
        }

        /**
         * Special apps are marked selected. For a non-recommendation list, an app that has
         * recommendations, and a device that is online, a posted step attaches recommend info of
         * type 4 to a holder without a widget. It then expands the holder to the stored item
         * height, or to 50 dp while no height has been measured.
         */
        @Override
        protected void expandRecommend(AppItemViewHolder<?> holder, AppInfo appInfo, long recomId) {
            Logger.info("expandRecommend RecomEnabled=" + isRecommendEnabled() + ",item.isRecom()=" + appInfo.isRecommend());
            if (appInfo.isSpecial()) {
                appInfo.setSpecialSelected(true);
            }
            if (isRecommendEnabled() && appInfo.isRecommend() && !MarketApplication.isNetworkDisabled()) {
                getActivity().postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (holder != null && !holder.hasWidget()) {
                            appInfo.setRecommendType(4);
                            DownloadRecommInfo info = new DownloadRecommInfo();
                            info.setRecommId(recomId);
                            info.setPackageName(appInfo.getPackageName());
                            appInfo.setRecommendInfo(info);
                            SearchResultAdapter.this.notifyDataSetChanged();
                            if (SearchResultAdapter.this.itemHeight == 0) {
                                holder.expandTo(SearchResultAdapter.this.getActivity().dpToPx(50.0F));
                            } else {
                                holder.expandTo(SearchResultAdapter.this.itemHeight, 0);
                            }
                        }
                    }
                });
            }
        }

        /**
         * 创建视频条目
         */
        public ItemView createBannerStatusView(int location, ItemView iView) {
            // Entries that are not VideoItem give null; a recycled VideoBannerSection is rebound,
            // otherwise a new one is made.
            Object obj = getItem(location);
            VideoBannerSection navigation;
            if (!(obj instanceof VideoItem)) {
                navigation = null;
            } else {
                VideoItem videoItem = (VideoItem) obj;
                if (iView != null && iView instanceof VideoBannerSection) {
                    navigation = (VideoBannerSection) iView;
                    navigation.bindVideoItem(videoItem);
                } else {
                    navigation = new VideoBannerSection(activity, videoItem, relatedApps, mListViewRef, this);
                }
                navigation.setPosition(location);
                navigation.createHeader();
            }
            return navigation;
        }

        /**
         * 创建资讯条目
         */
        public ItemView createWideAppView(int location, ItemView iView) {
            // Entries that are not NewsInfo give null; a recycled NewsItem is rebound, otherwise a
            // new one is made.
            Object obj = getItem(location);
            NewsItem navigation;
            if (!(obj instanceof NewsInfo)) {
                navigation = null;
            } else {
                NewsInfo mNewsInfo = (NewsInfo) obj;
                if (iView != null && iView instanceof NewsItem) {
                    navigation = (NewsItem) iView;
                    navigation.bind(mNewsInfo);
                } else {
                    navigation = new NewsItem(activity, mNewsInfo, relatedApps, this);
                }
                navigation.setPosition(location);
                navigation.createHeader();
            }
            return navigation;
        }

        public int getDefaultStatId() {
            return 6357013;
        }

        /**
         * Parameters 0 to 4 map to consecutive stat ids, the first equal to getDefaultStatId;
         * other values give 0.
         */
        @Override
        public int getItemStats(int behavior, int parameter) {
            int stat;
            switch (parameter) {
                case 0:
                    stat = 6357013;
                    break;
                case 1:
                    stat = 6357014;
                    break;
                case 2:
                    stat = 6357015;
                    break;
                case 3:
                    stat = 6357016;
                    break;
                case 4:
                    stat = 6357017;
                    break;
                default:
                    stat = 0;
                    break;
            }
            return stat;
        }

        /**
         * Any status refreshes the list.
         */
        @Override
        public void onStatus(int code, int result, String errorMsg, boolean isLocal) {
            notifyChanged();
        }

        @Override
        protected CharSequence getItemDescription(int location, AppInfo appInfo) {
            return appInfo.getDownloadCount() + getActivity().loadString(R.string.downloadnums);
        }

        /**
         * Builds, without sending, the request for one page. The recommendation list pages
         * SearchRecommendProtocol. The result list repeats the fuzzy query for searchKeyword and
         * category, also asking for launch items, the filter flag and installed apps. After a
         * refresh tap, the next request's path carries a one-time suffix.
         */
        @Override
        protected BaseRequest loadData(List<AppInfo> newAppList, List<LaunchItemInfo> mHotKeywords, int start, int limit) {
            BaseRequest mSearchProtocol;
            if (isRecom) {
                SearchRecommendProtocol protocol = new SearchRecommendProtocol(SearchActivity.this);
                if (isNeedRefresh) {
                    protocol.setPath(SearchActivity.this.currentPath + ",6422533");
                    isNeedRefresh = false;
                } else {
                    protocol.setPath(SearchActivity.this.currentPath);
                }
                mSearchProtocol = protocol.setInput(Integer.valueOf(start), Integer.valueOf(limit)).setOutput(newAppList);
            } else {
                SearchFuzzyQueryRequest protocol = new SearchFuzzyQueryRequest(SearchActivity.this);
                if (isNeedRefresh) {
                    protocol.setPath(SearchActivity.this.currentPath + ",6356997");
                    isNeedRefresh = false;
                } else {
                    protocol.setPath(SearchActivity.this.currentPath);
                }
                mSearchProtocol = protocol.setInput(Integer.valueOf(start), Integer.valueOf(limit), SearchActivity.this.searchKeyword,
                        "1234", Integer.valueOf(category))
                        .setOutput(newAppList, null, null, null, null, null, null, null, mHotKeywords, isAnzhi, mCategoryAppList);
            }
            return mSearchProtocol;
        }

        @Override
        protected void onRefreshClick() {
            isNeedRefresh = true;
            super.onRefreshClick();
        }

        @Override
        protected CharSequence getItemTitle(int location, AppInfo appInfo) {
            return appInfo.getDescription();
        }

        /**
         * Records whether the clicked card shows a special app, for the source ids below.
         */
        @Override
        public void onOpViewClick(AppItemViewHolder<?> holder) {
            lastItemClickAd = false;
            if (holder instanceof AppCardHolder && ((AppInfo) ((AppCardHolder) holder).getData()).isSpecial()) {
                lastItemClickAd = true;
            }
            super.onOpViewClick(holder);
        }

        /**
         * The position is shifted past the list headers before the item lookup. A lookup failure
         * is logged, and the base click still runs.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                AbsListView listView = getListView();
                Object obj = getItem(listView instanceof ListView ? position - ((ListView) listView).getHeaderViewsCount() : position);
                if (obj != null && obj instanceof AppInfo) {
                    lastItemClickAd = ((AppInfo) obj).isSpecial();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            super.onItemClick(parent, view, position, id);
        }

        /**
         * The recommendation list, a special app click and a normal click each get their own
         * source id.
         */
        @Override
        protected int getClickSourceId() {
            return isRecom ? 6422529 : lastItemClickAd ? 6356998 : 6356993;
        }

        /**
         * Item types 0, 5 and 8 each map to three source ids, chosen the same way as in
         * getClickSourceId; other types give 0.
         */
        @Override
        protected int getExtraViewType(int type) {
            int source;
            switch (type) {
                case 0:
                    source = isRecom ? 6422530 : lastItemClickAd ? 6356999 : 6356994;
                    break;
                case 5:
                    source = isRecom ? 6422531 : lastItemClickAd ? 6357000 : 6356995;
                    break;
                case 8:
                    source = isRecom ? 6422532 : lastItemClickAd ? 6357001 : 6356996;
                    break;
                default:
                    source = 0;
                    break;
            }
            return source;
        }

        @Override
        protected CharSequence getItemCenterInfo(int location, AppInfo appInfo) {
            return AppManager.formatAppText(getActivity(), appInfo.getVersionName(), appInfo.getFileSize(),
                    appInfo.getPackageName(), appInfo.getLastUpdateTime());
        }
    }

    /**
     * Local-mode suggestion list of plain keywords. The list is fixed: requestPage reports success
     * without loading, and no more pages are offered. Tapping a row searches it as type 6; the add
     * arrow copies it into the box without searching.
     */
    class SuggestKeywordAdapter extends BaseDataListAdapter<String> implements SearchHistoryItem.AddClickListener {
        public SuggestKeywordAdapter(MarketBaseActivity context, List<String> mList, ListView mLv) {
            super(context, mList, mLv);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AbsListView listView = getListView();
            List<String> items = getItems();
            if (listView instanceof ListView) {
                position -= ((ListView) listView).getHeaderViewsCount();
            }
            // Positions that fall outside the list once headers are removed, such as a header row,
            // are ignored.
            if (position >= 0 && position < getItems().size() && items != null && items.get(position) != null) {
                OpPathLabels.appendId(6291463L);
                SearchActivity.this.applySearchText(items.get(position), 6);
            }
        }

        @Override
        protected int requestPage(List<String> mList, List<LaunchItemInfo> mOtherList, int start, int limit) {
            return 200;
        }

        @Override
        public boolean canLoadMore() {
            return false;
        }

        @Override
        protected ItemView createItem(int location, ItemView view) {
            Object obj = getItem(location);
            SearchHistoryItem mItem;
            if (!(obj instanceof String)) {
                mItem = null;
            } else {
                String input = (String) obj;
                if (view instanceof SearchHistoryItem) {
                    mItem = (SearchHistoryItem) view;
                    mItem.setKeyword(input);
                } else {
                    mItem = new SearchHistoryItem(getActivity(), input);
                }
                mItem.setWordsText(input);
                mItem.setWordsColor(SearchActivity.this.getThemeColor(R.color.general_rule_c_5));
                mItem.setLeftIconDrawable(SearchActivity.this.getThemeDrawable(R.drawable.ic_search_history));
                mItem.setAddClickListener((SearchHistoryItem.AddClickListener) this);
                mItem.setPosition(location);
            }
            return mItem;
        }

        @Override
        public void onAddClick(SearchHistoryItem item) {
            String keyword = (String) item.getData();
            SearchActivity.this.applySearchText(keyword, 0);
        }
    }

    /**
     * 联想热词适配器
     */
    class HotWordAdapter extends BaseDataListAdapter<HotKeyword> implements SearchHistoryItem2.HistoryListener {
        /**
         * Instant-mode suggestion list of keyword objects. Like SuggestKeywordAdapter it never
         * pages, but it also records ad clicks. A row tap searches its keyword as type 6; the add
         * arrow only fills the box.
         */
        public HotWordAdapter(MarketBaseActivity context, List<HotKeyword> keywords, ListView mlistView) {
            super(context, keywords, mlistView);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AbsListView listView = getListView();
            List<HotKeyword> items = getItems();
            if (listView instanceof ListView) {
                position -= ((ListView) listView).getHeaderViewsCount();
            }
            if (position >= 0 && position < getItems().size() && items != null && items.get(position) != null) {
                OpPathLabels.appendId(6291463L);
                AdAnalyticsManager.getInstance().recordClicked((BaseModel) items.get(position));
                SearchActivity.this.applySearchText(items.get(position).getKeyword(), 6);
            }
        }

        @Override
        protected int requestPage(List<HotKeyword> mList, List<LaunchItemInfo> mOtherList, int start, int limit) {
            return 200;
        }

        @Override
        public boolean canLoadMore() {
            return false;
        }

        @Override
        protected ItemView createItem(int location, ItemView view) {
            Object obj = getItem(location);
            SearchHistoryItem2 mItem;
            if (!(obj instanceof HotKeyword)) {
                mItem = null;
            } else {
                HotKeyword input = (HotKeyword) obj;
                if (view instanceof SearchHistoryItem2) {
                    mItem = (SearchHistoryItem2) view;
                    mItem.setData(input);
                } else {
                    // New rows carry the keyword's highlight colour and words.
                    mItem = new SearchHistoryItem2(getActivity(), input, input.getHighlightColor(), input.getHighlightWords());
                }
                mItem.setHistoryText(input.getKeyword());
                mItem.setHistoryTextColor(SearchActivity.this.getThemeColor(R.color.general_rule_c_5));
                mItem.setIcon(SearchActivity.this.getThemeDrawable(R.drawable.ic_search_history));
                mItem.setOnAddClickListener((SearchHistoryItem2.HistoryListener) this);
                mItem.setPosition(location);
            }
            return mItem;
        }

        @Override
        public void onAddClicked(SearchHistoryItem2 item) {
            HotKeyword keyword = item.getData();
            AdAnalyticsManager.getInstance().recordClicked(keyword);
            SearchActivity.this.applySearchText(keyword.getKeyword(), 0);
        }
    }

    /**
     * LOCAL matches typed text against cached keyword lists; INSTANT sends a SuggestRequest for
     * each keyword.
     */
    enum SearchMode {
        LOCAL,
        INSTANT
    }
}
