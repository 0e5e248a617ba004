/*
 * Builds a personal-center screen entirely in code: a ScrollView holding a fixed-height header
 * panel and a StatefulContentView, with a title bar laid over the top whose background fades in as
 * the content scrolls. The content view's bind step syncs rank or wealth data and, if a sync is
 * already running, sleeps until onUpdate interrupts it. onUpdate stores the status in errorCode
 * and posts runnables that close waiting dialogs, refresh the panels and open any screen flagged
 * earlier by onActivityResult. Preference changes to the land token, message flag and follow count
 * update the header. A confirm dialog leads to logout, which clears local stores and sends a
 * LogoutRequest in the background.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.GiftInfo;
import com.azyx.play.R;

import java.util.List;

import unnamed.AccountSettingsPanel;
import unnamed.AccountSummaryView;
import unnamed.AppStateManager;
import unnamed.BaseMarketDialog;
import unnamed.BaseRequest;
import unnamed.CacheCleaner2;
import unnamed.FavoriteStore;
import unnamed.GiftCounter;
import unnamed.GiftManager;
import unnamed.LotteryItem;
import unnamed.LoadingDialog;
import unnamed.SettingsManager;
import unnamed.Logger;
import unnamed.LogoutRequest;
import unnamed.OperationTracker;
import unnamed.RandomGiftRequest;
import unnamed.SessionState;
import unnamed.AppPreferenceStore;
import unnamed.StatefulContentView;
import unnamed.OpPathLabels;
import unnamed.StatsManager;
import unnamed.TaskRunner;
import unnamed.UpdateStore;
import unnamed.UserCenterBannerView;
import unnamed.UserCenterPanel;
import unnamed.DownloadStore;

/**
 * Implements the click, update, state and preference callbacks itself. onDestroy must remove every
 * listener registered in onCreate and onResume so the singletons stop holding this activity.
 */
public class AccountPersonalActivity extends MarketBaseActivity implements View.OnClickListener,
        AppStateManager.UpdateListener, AppStateManager.StateListener, AppPreferenceStore.PreferenceListener {
    /**
     * Top-level container; the scroll view is added first and the title bar second, so the title
     * bar draws over the scrolling content.
     */
    private RelativeLayout rootLayout;

    /**
     * Its onScrollChanged override recomputes the title bar alpha on every scroll step.
     */
    private ScrollView scrollView;

    private RelativeLayout contentLayout;

    /**
     * Pinned to the top of rootLayout; only its background colour changes, through
     * updateTitleAlpha.
     */
    private View titleBar;

    /**
     * Header at the top of the scroll content. Its height minus the title bar height is the scroll
     * distance over which the title bar fades in.
     */
    private UserCenterPanel accountHeader;

    /**
     * Scratch params reassigned before each addView; each view keeps the object it was added with,
     * so reuse does not affect views already added.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private StatefulContentView loadingView;

    private UserCenterBannerView bannerView;

    private AccountSettingsPanel accountInfoView;

    /**
     * -1 means no click yet. Used to ignore repeat clicks on view id 4 within 1000 ms.
     */
    private long lastClickTime = -1L;

    /**
     * At most one waiting dialog is tracked; onActivityResult dismisses the old one before
     * creating a new one.
     */
    private LoadingDialog waitingDialog;

    /**
     * Set only when request 100 returns RESULT_OK; dismissWaitingRunnable reads it once, then
     * clears it.
     */
    private boolean pendingReload;

    /**
     * The thread that last ran bindContent, kept so onUpdate can interrupt its 15-second sleep.
     */
    private Thread loadThread;

    /**
     * Last status passed to onUpdate; bindContent reads it after a sync or an interrupted sleep to
     * decide success.
     */
    private int errorCode;

    /**
     * Screen height minus headerHeight, computed in createRootView and applied to loadingView once
     * content is bound.
     */
    private int contentHeight = 0;

    private int headerHeight = 0;

    private int statusBarHeight = 0;

    /**
     * Read from EXTRA_ACTION. Values 1 and 2 are handled by initResources and reset to -1, except
     * action 1 without a land token, which stays set so a later land-token change reruns it
     * through the gift path.
     */
    private int actionType = -1;

    /**
     * This and the next two flags are set by onActivityResult and consumed by showUiRunnable,
     * which opens the matching screen only if a land token exists.
     */
    private boolean pendingFavorites = false;

    private boolean pendingFollow = false;

    private boolean pendingNumBox = false;

    /**
     * New-message marker in the title bar; its visibility follows isUserMsgNew and later
     * KEY_USER_MSG_NEW changes.
     */
    private ImageView msgBubble;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pushes this screen's id onto the path labels; onDestroy removes the same id with
        // removeBackward.
        OpPathLabels.appendId(38797312L);
        super.onCreate(savedInstanceState);
        // Registered before the views are built, so a status arriving during setup still reaches
        // onUpdate and errorCode.
        AppStateManager.getInstance().addUpdateListener(this);

        // createRootView also creates loadingView, so it must run before startLoad below.
        View rootView = createRootView();
        setContentView(rootView);

        loadingView.startLoad();

        AppStateManager.getInstance().addStateListener(this);

        StatsManager.getInstance(this).putInt("USER_CENTER_5500", 1);

        // actionType must be set before initResources, which switches on it.
        actionType = getIntent().getIntExtra("EXTRA_ACTION", -1);
        initResources();
        OperationTracker.trackMainFunction(this, 6);
    }

    private void initResources() {

        // Action 1 without a land token opens AccountTransactionsActivity for result 13. With a
        // token, it shows a progress dialog and requests a random gift on a TaskRunner thread.
        if (getIntent() != null) {
            switch (actionType) {
                case 1: {
                    boolean backable = handleBackPress();
                    if (!backable) {
                        Intent intent = new Intent(this, AccountTransactionsActivity.class);
                        startActivityForResult(intent, 13);
                    } else {
                        GiftManager.getInstance(this).showProgressDialog(0, this);
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                RandomGiftRequest giftReq = new RandomGiftRequest(AccountPersonalActivity.this);
                                GiftInfo giftInfo = new GiftInfo();
                                // The gift is claimed only on status 200. closeActivity runs after
                                // any status, so the progress flow always ends.
                                int res = giftReq.setOutput(giftInfo).send();
                                if (res == 200) {
                                    GiftManager.getInstance(AccountPersonalActivity.this).obtainGift(giftInfo.getActionKey(), giftInfo,
                                            true, "", AccountPersonalActivity.this, 0);
                                }
                                GiftManager.getInstance(AccountPersonalActivity.this).closeActivity(AccountPersonalActivity.this);
                            }
                        });
                        actionType = -1;
                    }
                }
                break;
                case 2: { //Intent in Intent---LAUNCH PAGE
                    // Action 2 carries a whole Intent as an extra. A request code of -1, or none,
                    // starts it without expecting a result.
                    Intent launchIntent = getIntent().getParcelableExtra("EXTRA_LAUNCH_PAGE_INTNET");
                    if (launchIntent != null) {
                        int reqCode = launchIntent.getIntExtra("EXTRA_LAUNCH_PAGE_REQUEST_CODE", -1);
                        if (reqCode != -1) {
                            startActivityForResult(launchIntent, reqCode);
                        } else {
                            startActivity(launchIntent);
                        }
                    }
                }
                actionType = -1;
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because initResources reads the extras through getIntent; without
        // it, the old intent's action would run again.
        setIntent(intent);
        actionType = getIntent().getIntExtra("EXTRA_ACTION", -1);
        initResources();
    }

    /**
     * Despite its name, it only reports whether AppPreferenceStore holds a land token; every
     * user-only update and launch in this class is gated on it.
     */
    private boolean handleBackPress() {
        boolean backAble = !AppPreferenceStore.getInstance(this).hasNoLandToken();
        return backAble;
    }

    private View createLoadingView() {
        // createContentView builds the lower content area; bindContent does the blocking data work
        // and returns whether the load counts as successful.
        loadingView = new StatefulContentView(this) {
            @Override
            public View createContentView() {
                // On API 24 and above the stretch to MATCH_PARENT is deferred 10 ms with
                // postDelayed; older versions apply it immediately.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            loadingView.setLayoutParams(lp);
                        }
                    }, 10);
                } else {
                    ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    loadingView.setLayoutParams(lp);
                }
                // Runs with isDummyCall true before the content exists; buildContentView then
                // refreshes again with false once accountInfoView is created.
                AccountPersonalActivity.this.updateAccountPanels(true);
                return AccountPersonalActivity.this.buildContentView();
            }

            @Override
            public boolean bindContent(View contentView) {
                // Recorded so onUpdate can interrupt this thread's sleep when a status arrives.
                loadThread = Thread.currentThread();
                // Layout changes are posted to the view's queue; this shrinks the view back from
                // MATCH_PARENT to contentHeight.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
                        lp.height = contentHeight;
                        loadingView.setLayoutParams(lp);
                    }
                });
                // Without a land token, rank data is synced; with one, wealth data is synced, and
                // only when AppStateManager has no current items.
                boolean backAble = handleBackPress();
                if (!backAble) {
                    if (!AppManager.getInstance(AccountPersonalActivity.this).isRankSyncing()) {
                        AppManager.getInstance(AccountPersonalActivity.this).syncRank();
                        // errorCode holds whatever onUpdate last stored. For example, 200 gives
                        // true, and an error code recognised by BaseRequest gives false.
                        if (200 != errorCode && BaseRequest.isErrorCode(errorCode)) {
                            return false;
                        }
                        return true;
                    }
                    // A rank sync is already running, so this waits for its onUpdate. If 15 s pass
                    // with no interrupt the load fails; if interrupted, errorCode decides.
                    try {
                        Thread.sleep(15000);
                        return false;
                    } catch (InterruptedException e) {
                        Logger.e("\u540c\u6b65\u8bf7\u6c42\u7528\u6237\u672a\u767b\u5f55\u72b6\u6001\u4e0b\u7684\u533f\u540d\u4fe1\u606f\u4e2d\u65ad--\u534f\u8bae\u8fd4\u56de \u5e76\u901a\u8fc7\u89c2\u5bdf\u8005\u53d1\u5e03code");
                        if (200 != errorCode && BaseRequest.isErrorCode(errorCode)) {
                            return false;
                        }
                    }
                    return true;
                }
                // With a land token and current items already present, the load succeeds at once
                // with no request.
                List<LotteryItem> domains = AppStateManager.getInstance().getCurrentItems();
                if (domains == null || domains.size() == 0) {
                    if (!AppManager.getInstance(AccountPersonalActivity.this).isWealthSyncing()) {
                        AppManager.getInstance(AccountPersonalActivity.this).syncWealth();
                        if (200 != errorCode && BaseRequest.isErrorCode(errorCode)) {
                            return false;
                        }
                        return true;
                    }
                    //此线程等待request线程在无domain情况下完成request动作,并将状态通知到UI线程,update
                    try {
                        // Same wait as the rank branch: onUpdate interrupts this sleep and the
                        // errorCode check below then decides the result.
                        Logger.e(getClass().getSimpleName() + ",loadPage sleep login");
                        Thread.sleep(15000);
                        return false;
                    } catch (InterruptedException e) {
                        Logger.e("\u540c\u6b65\u8bf7\u6c42\u7528\u6237\u767b\u5f55\u72b6\u6001\u4e0b\u7684\u4fe1\u606f\u4e2d\u65ad--\u534f\u8bae\u8fd4\u56de \u5e76\u901a\u8fc7\u89c2\u5bdf\u8005\u53d1\u5e03 code =" + errorCode);
                        if (200 != errorCode && BaseRequest.isErrorCode(errorCode)) {
                            return false;
                        }
                    }
                    return true;
                }
                return true;
            }
        };
        return loadingView;
    }

    private void refreshAccountInfo() {
        updateAccountPanels(false);
    }

    /**
     * Safe to call before the views exist: each panel is touched only if non-null.
     */
    private void updateAccountPanels(boolean isDummyCall) {
        if (accountHeader != null) {
            accountHeader.refreshAccountPanel(isDummyCall);
            // The number box shows total minus used when the flag is not disabled, e.g. total 10
            // and used 3 give 7; when disabled it shows the total. With no counter it shows -1.
            GiftCounter counter = AppStateManager.getInstance().getUserWealth();
            if (counter != null) {
                if (!AppPreferenceStore.getInstance(getApplicationContext()).isFeatureFlagDisabled()) {
                    accountHeader.getAccountInfoPanel().setData(counter.getData());
                    setNumBoxValue(counter.getTotal() - counter.getUsed());
                } else {
                    setNumBoxValue(counter.getTotal());
                }
            } else {
                setNumBoxValue(-1);
            }

            // setFavCount has an empty body, so only the follow count reaches the panel here.
            setFavCount(AppPreferenceStore.getInstance(getApplicationContext()).getFavCnt());
            setFollowCount(AppPreferenceStore.getInstance(getApplicationContext()).getFollowAppCnt());
        }

        if (accountInfoView != null) {
            // The settings panel's safe item is shown only when a land token exists.
            accountInfoView.setSafeItemVisible(handleBackPress());
        }

    }

    private View buildContentView() {
        RelativeLayout container = new RelativeLayout(this);
        bannerView = new UserCenterBannerView(this);
        // Ids 2 and 3 are the anchors for the RelativeLayout.BELOW rules in this container.
        bannerView.setId(2);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.addView(bannerView, layoutParams);

        accountInfoView = new AccountSettingsPanel(this, scrollView);
        accountInfoView.setId(3);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, bannerView.getId());
        container.addView(accountInfoView, layoutParams);

        // Called after accountInfoView exists, so its safe-item visibility is set on this pass.
        refreshAccountInfo();

        if (bannerView != null && AppStateManager.getInstance().getConfigHolder() != null) {
            bannerView.setBannerView(AppStateManager.getInstance().getConfigHolder());
        }
        return container;
    }

    private void updateTitleAlpha() {
        // Keeps the action-bar RGB and varies only alpha. The fade distance is header height minus
        // title height, e.g. 600 - 150 = 450 px.
        int colorRes = loadColor(R.color.action_bar_background);
        int red = android.graphics.Color.red(colorRes);
        int green = android.graphics.Color.green(colorRes);
        int blue = android.graphics.Color.blue(colorRes);
        int alpha = 0;
        // At scrollY 0 or less the bar is fully transparent. This branch is taken during
        // createRootView, before accountHeader exists, so that call never dereferences it.
        if (scrollView.getScrollY() <= 0) {
            alpha = android.graphics.Color.argb(0, red, green, blue);
        } else if (scrollView.getScrollY() > (accountHeader.getHeight() - titleBar.getHeight())) {// -title Height ,not max Stretch
            alpha = android.graphics.Color.argb(255, red, green, blue);
        } else {
            int a = computeTitleAlpha(scrollView.getScrollY());
            alpha = android.graphics.Color.argb(a, red, green, blue);
        }
        titleBar.setBackgroundColor(alpha);
    }

    /**
     * Reached only when 0 < scrollY ≤ distance, so the divisor is at least 1. With distance 450
     * and scrollY 225, the ratio is 0.5 and alpha is 127.
     */
    private int computeTitleAlpha(int scrollY) {
        int alpha = 0;
        float ratio = (float) scrollY / (accountHeader.getHeight() - titleBar.getHeight());
        alpha = (int) ((ratio >= 1 ? 1 : ratio) * 255);
        return alpha;
    }

    @SuppressLint("NewApi")
    private View createRootView() {
        // Set first because createTitleBar pads the title bar by it and the header and title
        // heights add it in translucent mode.
        statusBarHeight = getStatusBarHeight();
        rootLayout = new RelativeLayout(this);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        scrollView = new ScrollView(this) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                updateTitleAlpha();
                super.onScrollChanged(l, t, oldl, oldt);
            }
        };
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        scrollView.setFadingEdgeLength(0);
        rootLayout.addView(scrollView, layoutParams);

        contentLayout = new RelativeLayout(this);
        contentLayout.setBackgroundColor(Color.WHITE);
        // The content RelativeLayout is the ScrollView's single child; the header and loading view
        // stack inside it.
        scrollView.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        titleBar = createTitleBar();
        updateTitleAlpha();
        int titleHeight;
        // In translucent mode the title bar grows by the status bar height so its own content sits
        // below the status bar.
        if (isTranslucentMode()) {
            titleHeight = loadDimension(R.dimen.action_bar_height) + statusBarHeight;
        } else {
            titleHeight = loadDimension(R.dimen.action_bar_height);
        }
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rootLayout.addView(titleBar, layoutParams);

        /** accountHeader **/
        accountHeader = new UserCenterPanel(this,titleHeight);
        accountHeader.setId(1);

        // The header is 210 dp, plus the status bar in translucent mode. Content height is the
        // rest of the screen, e.g. 1920 - 630 = 1290 px.
        headerHeight = dip2px(210);
        if (isTranslucentMode()) {
            headerHeight += statusBarHeight;
        }
        contentHeight = AppStateManager.screenHeight - headerHeight;

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        contentLayout.addView(accountHeader, layoutParams);

        /** content **/
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight);
        // Id 1, set above, is the anchor that places the loading view directly under the header.
        layoutParams.addRule(RelativeLayout.BELOW, accountHeader.getId());


        contentLayout.addView(createLoadingView(), layoutParams);// loadingView
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // The title bar container also routes clicks here but has no id set, so its clicks match
        // no case.
        switch (v.getId()) {
            case 4:
                // Opens the logout confirmation at most once per second, e.g. clicks at t and
                // t+600 ms show one dialog.
                if (lastClickTime < 0 || System.currentTimeMillis() - lastClickTime > 1000L) {
                    showDialogSafe(19, (Bundle) null);
                    lastClickTime = System.currentTimeMillis();
                    StatsManager.getInstance(AccountPersonalActivity.this).putInt("USER_CENTER_5500", 7);
                }
                return;
            case 6: {//title bar 消息图标
                startActivity(new Intent(this, MyMessageActivity.class));
            }
            break;
        }

    }

    /**
     * The back label sits left, and the message area is a fixed 50 dp at the right.
     */
    private View createTitleBar() {
        RelativeLayout container = new RelativeLayout(this);
        // Pads by statusBarHeight so the title text and icons sit below the status bar when the
        // bar draws behind it.
        if (isStatusBarTranslucent()) {
            container.setPadding(0, statusBarHeight, 0, 0);
        }
        container.setOnClickListener(this);
        TextView titleTv = new TextView(this);
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setTextColor(loadColor(R.color.personal_center_header_title));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadDimension(R.dimen.action_title_text_size));
        titleTv.setSingleLine(true);
        titleTv.setText(loadString(R.string.personalcenter));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setClickable(true);

        Drawable dwBack = loadDrawable(R.drawable.ic_back_personal);
        dwBack.setBounds(0, 0, dwBack.getIntrinsicWidth(), dwBack.getIntrinsicHeight());
        titleTv.setCompoundDrawables(dwBack, null, null, null);
        titleTv.setBackgroundDrawable(loadDrawable(R.drawable.actionbar_navi));
        titleTv.setPadding(loadDimension(R.dimen.action_nave_icon_left_padding), 0, loadDimension(R.dimen.action_title_right_padding), 0);
        titleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        container.addView(titleTv, layoutParams);


        RelativeLayout msgRelativeLayout = new RelativeLayout(this);
        // Id 6 routes taps on this area to onClick, which opens MyMessageActivity.
        msgRelativeLayout.setId(6);
        msgRelativeLayout.setOnClickListener(this);//消息message

        layoutParams = new RelativeLayout.LayoutParams(dip2px(50), LayoutParams.MATCH_PARENT);//消息layoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(msgRelativeLayout, layoutParams);

        ImageView msgImg = new ImageView(this);
        msgImg.setId(5);
        msgImg.setImageResource(R.drawable.ic_msg);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        msgRelativeLayout.addView(msgImg, layoutParams);

        msgBubble = new ImageView(this);//新信息提醒
        msgBubble.setImageResource(R.drawable.bg_msg_bubble);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligned to the message icon (id 5). The -2 dp margins push the bubble slightly past the
        // icon's top-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, 5);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 5);
        layoutParams.rightMargin = -dip2px(2);
        layoutParams.topMargin = -dip2px(2);
        msgRelativeLayout.addView(msgBubble, layoutParams);

        // INVISIBLE rather than GONE, so showing the bubble later does not shift the layout.
        if (AppPreferenceStore.getInstance(this).isUserMsgNew()) {
            msgBubble.setVisibility(View.VISIBLE);
        } else {
            msgBubble.setVisibility(View.INVISIBLE);
        }

        return container;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            // Dialog id 19 matches showDialogSafe(19) in onClick; confirming runs logout.
            case 19:
                dialog = new BaseMarketDialog.Builder(this).setTitle(loadString(R.string.set_off_title))
                        .setContentText(loadString(R.string.set_off_mssage))
                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    private void logout() {
        // Appended before clearLocalData, so the LogoutRequest path includes this id.
        OpPathLabels.appendId(38797323L);
        // clear cache and preference
        AppStateManager.getInstance().clearUserWealth();
        AppPreferenceStore settings = AppPreferenceStore.getInstance(this);
        // Clearing user info removes the land token. After this, handleBackPress returns false,
        // and all user-gated updates and launches stop.
        settings.clearUserInfo();

        /**is user msg new flag**/
        settings.setUserMsgNew(false);
        settings.setInviteInstallInfoTimestamp(0);

        SessionState sessionState = SessionState.getInstance(this);
        sessionState.setActive(false);
        sessionState.setValid(false);
        sessionState.clear();

        new CacheCleaner2(this, "GET_DATA_CNT").clear();

        settings.setRecentGameCnt(0);

        settings.setGiftCnt(0);
        /**clear search history**/
        AppPreferenceStore.getInstance(this).setSearchHistoryNew((String) null);

        /**clear collect list **/
        FavoriteStore.getInstance(this).clear();

        /**clear follow app last request TS ***/
        settings.setFollowAppReqTimestamp(0);

        /**clear DownloadStore *****/
        DownloadStore.getInstance(this).clear();

        UpdateStore.getInstance(this).clear();

        /**clear well choosen time ***/
        settings.setWellChosenLastTime(0);
        // Memory-held favorites and follows are cleared in addition to the FavoriteStore above.
        AppManager.getInstance(this).clearFavorites();
        AppManager.getInstance(this).clearFollows();
        SettingsManager.getInstance(this).setLoggedIn(false);
        SettingsManager.getInstance(this).setSdkLoggedIn(false);
        SettingsManager.getInstance(this).setAutoLogin(false);
        // Despite its name, it only queues the LogoutRequest. The success toast below is shown
        // without waiting for that request.
        clearLocalData();
        showToast(R.string.set_logout_successful, Toast.LENGTH_SHORT);

        // Re-syncs rank data, the same sync bindContent uses when no land token exists, unless one
        // is already running.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (!AppManager.getInstance(AccountPersonalActivity.this).isRankSyncing()) {
                    AppManager.getInstance(AccountPersonalActivity.this).syncRank();
                }
            }
        });
    }

    private void clearLocalData() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LogoutRequest request = new LogoutRequest(AccountPersonalActivity.this);
                // Sends the current operation path with the logout request.
                request.setPath(OpPathLabels.getPath());
                request.send();
            }
        });
    }

    @Override
    public boolean isFullscreenPage() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes every registration: state and update listeners from onCreate, and the preference
        // listener from onResume.
        AppStateManager.getInstance().removeStateListener(this);
        AppStateManager.getInstance().removeUpdateListener(this);
        AppPreferenceStore.getInstance(this).removeListener(this);

        if (accountHeader != null) {
            accountHeader.unregisterUserListener();
            accountHeader.detachFromActivity();
        }

        if (accountInfoView != null) {
            accountInfoView.unregisterListeners();
        }

        if (bannerView != null) {
            bannerView.onDestroy();
        }
        super.onDestroy();
        // Removes the id appended in onCreate and moves the path labels back to the previous UI
        // node.
        OpPathLabels.removeBackward(38797312L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        // Clears AppStateManager's current items when this screen closes.
        AppStateManager.getInstance().resetCurrentItems();
    }

    private Runnable dismissWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the redeem dialog for the selected item only after request 100 succeeded; the
            // flag is cleared whether or not it was set.
            if (pendingReload) {
                AppStateManager.getInstance().showRedeemDialog(AccountPersonalActivity.this, AppStateManager.getInstance().getSelectedItem());
            }
            pendingReload = false;

            // Dismissed only if still showing; the field is nulled so onUpdate's delay choice sees
            // no dialog next time.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismissDialog();
                waitingDialog = null;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any earlier waiting dialog is closed first so its reference is not lost when a new one
        // is created.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismissDialog();
            Logger.e("onActivityResult  dismiss showing dialog  " + waitingDialog);
            waitingDialog = null;
        }

        // Request codes map to follow-up actions: 100 sets pendingReload, and 19, 20 and 21 set
        // the favorites, follow and number-box flags. Each shows a waiting dialog until onUpdate
        // runs. Request 13 has no branch.
        if (requestCode == 100
                && resultCode == MarketBaseActivity.RESULT_OK) {
            waitingDialog = new LoadingDialog(this);
            waitingDialog.setMessageRes(R.string.waiting);
            waitingDialog.showDialog();
            pendingReload = true;
        } else if (requestCode == 19
                && resultCode == MarketBaseActivity.RESULT_OK) {
            pendingFavorites = true;
            waitingDialog = new LoadingDialog(this);
            waitingDialog.setMessageRes(R.string.waiting);
            waitingDialog.showDialog();
        } else if (requestCode == 20
                && resultCode == MarketBaseActivity.RESULT_OK) {
            pendingFollow = true;
            waitingDialog = new LoadingDialog(this);
            waitingDialog.setMessageRes(R.string.waiting);
            waitingDialog.showDialog();
        } else if (requestCode == 21 && resultCode == MarketBaseActivity.RESULT_OK) {
            pendingNumBox = true;
            waitingDialog = new LoadingDialog(this);
            waitingDialog.setMessageRes(R.string.waiting);
            waitingDialog.showDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPreferenceChanged(final String key, final Object oldValue, final Object newValue) {
        // Checked here and again inside the posted runnable, because the activity may start
        // finishing before the UI thread runs it.
        boolean isFinishing = isFinishing();
        if (isFinishing) return;

        postToUi(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                // An empty or null land value resets the counters to -1. The PRIZE or RECORD slot
                // is chosen by the feature flag.
                if (key.equals("land")) {
                    if (newValue == null || newValue.toString().length() == 0) {
                        boolean isOffNumBox = AppPreferenceStore.getInstance(AccountPersonalActivity.this).isFeatureFlagDisabled();
                        if (isOffNumBox) {
                            accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.RECORD, -1);
                        } else {
                            accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.PRIZE, -1);
                        }
                        accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.NUMBOX, -1);
                        accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.FOLLOW, -1);
                    } else {
                        // a failed load, or the guest's finished one: the user's load starts anew
                        if (loadingView != null && loadingView.getState() != 1) {
                            Logger.e("\u4e0a\u4e00\u6b21\u52a0\u8f7d\u5931\u8d25\uff0c\u91cd\u65b0\u767b\u5f55\u540e\uff0c\u91cd\u65b0\u52a0\u8f7d\u6570\u636e\uff01");
                            loadingView.resetToUnloaded();
                            loadingView.startLoad();
                        }
                        initResources();
                    }
                } else if (key.equals("FAV_CNT")) {
                    setFavCount(AppPreferenceStore.getInstance(getApplicationContext()).getFavCnt());
                } else if ("KEY_USER_MSG_NEW".equals(key)) {
                    // Expects newValue to be a Boolean for this key.
                    boolean isNew = (Boolean) newValue;
                    if (isNew) {
                        msgBubble.setVisibility(View.VISIBLE);
                    } else {
                        msgBubble.setVisibility(View.INVISIBLE);
                    }
                } else if (key.equals("KEY_FOLLOW_APP_CNT")) {
                    setFollowCount(AppPreferenceStore.getInstance(getApplicationContext()).getFollowAppCnt());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume and removed only in onDestroy.
        AppPreferenceStore.getInstance(this).addListener(this);
        boolean backable = handleBackPress();
        // Refreshes only when a land token exists and wealth data is already loaded; otherwise the
        // load or onUpdate fills the panels.
        if (backable && AppStateManager.getInstance().getUserWealth() != null) {
            refreshAccountInfo();
        }
    }

    private void setFavCount(int useCount) {
    }

    /**
     * Ignored without a land token; -1 is passed to clear the value.
     */
    private void setFollowCount(int useCount) {
        boolean backable = handleBackPress();
        if (!backable) return;
        if (accountHeader != null && accountHeader.getAccountInfoPanel() != null) {
            accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.FOLLOW, useCount);
        }
    }

    /**
     * Same gate as setFollowCount, so a -1 or total set by updateAccountPanels shows only when a
     * land token exists.
     */
    private void setNumBoxValue(long value) {
        boolean backable = handleBackPress();
        if (!backable) return;
        if (accountHeader != null && accountHeader.getAccountInfoPanel() != null) {
            accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.NUMBOX, value);
        }
    }

    @Override
    public void onUpdate(int status) {
        // Stored before the interrupt below, so the woken bindContent sees this status in its
        // errorCode check.
        errorCode = status;
        // Status 9016 clears user info, shows the account_invalid toast and opens
        // AccountTransactionsActivity; none of the runnables below run.
        if (status == 9016) {
            AppPreferenceStore.getInstance(this).clearUserInfo();
            showToastText(loadString(R.string.account_invalid), Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.setClass(this, AccountTransactionsActivity.class);
            startActivity(intent);
        } else {
            // With no dialog showing, dismissWaitingRunnable runs 1200 ms later, so a dialog
            // opened by onActivityResult in that window is still closed. With a dialog showing, it
            // runs at once.
            if (waitingDialog == null) {
                postToUiDelayed(dismissWaitingRunnable, 1200L);
            } else {
                postToUi(dismissWaitingRunnable);
            }
            // Ends bindContent's 15 s sleep so the load finishes as soon as this status is known.
            if (loadThread != null && loadThread.isAlive()) {
                Logger.e(getClass().getSimpleName() + ",loadPage interrupted ");
                loadThread.interrupt();
            }
            postToUi(showUiRunnable);
        }
    }

    /**
     * Refreshes the panels and banner, then opens any screen flagged by onActivityResult. All
     * three flags are cleared even when no land token allows the launch.
     */
    private Runnable showUiRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAccountInfo();
            if (bannerView != null && AppStateManager.getInstance().getConfigHolder() != null) {
                bannerView.setBannerView(AppStateManager.getInstance().getConfigHolder());
            }
            if (pendingFavorites) {
                boolean backable = handleBackPress();
                if (backable) {
                    startActivity(new Intent(AccountPersonalActivity.this, MyFavoritesActivity.class));
                }
            }
            pendingFavorites = false;

            if (pendingFollow) {
                boolean backable = handleBackPress();
                if (backable) {
                    startActivity(new Intent(AccountPersonalActivity.this, MyFollowActivity.class));
                }
            }

            pendingFollow = false;

            if (pendingNumBox) {
                boolean backable = handleBackPress();
                if (backable) {
                    // Opens the number box with type 1 and the tab index taken from
                    // AppStateManager's page type.
                    Intent intent = new Intent(AccountPersonalActivity.this, NumBoxActivity.class);
                    intent.putExtra("EXTRA_TYPE", 1);
                    intent.putExtra("EXTRA_TAB_INDEX", AppStateManager.getInstance().getPageType());
                    startActivity(intent);
                }
            }

            pendingNumBox = false;
            Logger.e("test  showui start act ");
        }

    };

    @Override
    public void onStateChanged(int newState) {
        switch (newState) {
            // State 3 updates the gift counters on the UI thread; states 1 and 2 do nothing.
            case 3: {
                Logger.log("==== " + this + " onUserGiftDataChange " + AppStateManager.getInstance().getPendingPoints());
                boolean backable = handleBackPress();
                if (!backable) {
                    return;
                }
                if (accountHeader != null && accountHeader.getAccountInfoPanel() != null) {
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            boolean isOffNumBox = AppPreferenceStore.getInstance(getApplicationContext()).isFeatureFlagDisabled();
                            // With the flag disabled the number box shows pending points.
                            // Otherwise PRIZE shows earned and NUMBOX shows pending minus earned,
                            // e.g. pending 50 and earned 20 give 20 and 30.
                            if (isOffNumBox) {
                                accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.NUMBOX, AppStateManager.getInstance().getPendingPoints());
                            } else {
                                accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.PRIZE, AppStateManager.getInstance().getEarnedPoints());
                                accountHeader.getAccountInfoPanel().updateValue(AccountSummaryView.AccountInfoType.NUMBOX, AppStateManager.getInstance().getPendingPoints() - AppStateManager.getInstance().getEarnedPoints());
                            }
                        }
                    });
                }
            }
            break;
            case 1:
                break;
            case 2:
                break;
        }
    }
}
