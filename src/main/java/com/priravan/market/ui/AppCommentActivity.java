/*
 * Shows the comment screen for one app passed in the launching intent: the comment list, loaded
 * and laid out by CommentHelper, sits above a bottom bar that switches between download controls
 * and a comment input box. Download and package events from AppDownloadManager and AppManager come
 * in on listener callbacks, and most of them end in refreshState, which reads the task state and
 * redraws the bar through updateButtonsForState. The bar's buttons start downloads and installs,
 * claim gift codes, launch the app, post comments, and share to WeChat, QQ, Weibo or SMS. Network
 * work goes to TaskRunner, and view changes come back through postToUi.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AccessTokenInfo;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppShareInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;
import unnamed.DialogBuilder;
import unnamed.AlertDialogView;
import unnamed.DialogMessageView;
import unnamed.AzplayStorage;
import unnamed.FormatUtils;
import unnamed.ClickThrottle;
import unnamed.ImageUtils;
import unnamed.DrawableUtils;
import unnamed.Logger;
import unnamed.StringUtils2;
import unnamed.StatsManager;
import unnamed.OpPathLabels;
import unnamed.ImageCache;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.AppDownloadManager;
import unnamed.CodeManager;
import unnamed.ProgressHelper;
import unnamed.ActivityResultHub;
import unnamed.SettingsManager;
import unnamed.ShareContent;
import unnamed.TextHolder;
import unnamed.ShareInfo;
import unnamed.AppPreferenceStore;
import unnamed.InstallEventHelper;
import unnamed.ResultHolder;
import unnamed.CommentRequest;
import unnamed.AdsReportRequest;
import unnamed.GiftCodeRequest;
import unnamed.NetworkUtils;
import unnamed.StatsReporter;
import unnamed.OnlineAnalysis;
import unnamed.ShareReportRequest;
import unnamed.AccountManager;
import unnamed.AppDownloadManager;
import unnamed.PagingHost;
import unnamed.CommentHelper;
import unnamed.ShareListAdapter;

/**
 * [评论]
 */
public class AppCommentActivity extends ActionBarActivity implements View.OnClickListener,
    AppManager.PackageListener, AppManager.TaskListener,
    IUiListener, AppDownloadManager.TaskEventListener, AppDownloadManager.BatchListener,
    ActivityResultHub.WeiboShareListener, ActivityResultHub.WeixinShareListener, PagingHost.NavigationListener {
    /**
     * Download-control half of the bottom bar. switchPanel(0) shows it and hides
     * commentBottomView, and switchPanel(1) does the reverse, so after a switch only one of the
     * two panels is visible.
     */
    private View detailBottomView;

    private View downloadButton;

    private ImageView downloadIcon;

    private TextView downloadText;

    private View installButton;

    private View installIcon;

    private TextView installText;

    private View updateButton;

    private ImageView updateIcon;

    private TextView updateText;

    private View openButton;

    private View openIcon;

    private TextView openText;

    private View noUpdateButton;

    private View installingButton;

    private View toValidateButton;

    /**
     * Row holding the download, install, open and update buttons. updateButtonsForState swaps it
     * with progressLayout, and shows progressLayout instead only for states 1 and 2.
     */
    private RelativeLayout optionLayout;

    private RelativeLayout progressLayout;

    private TextView validatingText;

    //下载隐藏显示
    private ImageButton cancelButton;

    private MarketProgressBar downloadProgress;

    //评论布局
    private LinearLayout commentLayout;

    private PagingHost titleBar;

    private View shareButton;

    /**
     * Kept so that showShareDialog will not open a second share dialog while this one is showing,
     * and so the item click handler can dismiss it before acting.
     */
    private DialogBuilder shareDialog;

    /**
     * A new adapter is made for each share dialog. onResume calls notifyDataSetChanged on the
     * latest one, so the grid redraws when the screen returns to the front.
     */
    private ShareListAdapter shareAdapter;

    /**
     * Last PackageInfo for this app that onPackageAdded accepted. A repeat broadcast with the same
     * package name and versionCode is ignored against it, and onPackageRemoved clears it for that
     * package.
     */
    private PackageInfo installedPackage;

    /**
     * Starts true and is rewritten only by loadInstalledFlag, and only when the package is
     * installed. If the package is absent, it keeps whatever value it had last.
     */
    private boolean isPackageCurrent = true;

    /**
     * Guards obtainGiftCode: getAndSet(true) lets only one claim request run at a time. The worker
     * sets it back to false after handling any response code, so a later claim can start.
     */
    private AtomicBoolean isObtaining = new AtomicBoolean(false);

    private StatefulContentView contentLayout;

    private CommentHelper commentHelper;

    private AppInfo appInfo;

    /**
     * State last drawn by updateButtonsForState, after a state 6 for a package that is not
     * installed has been turned into 5. Null means AppDownloadManager had no task for the app.
     */
    private Integer downloadState;

    //////////////////////////////////评论/////////////////////////////
    private TextView restCountText;

    private EditText commentInput;

    private View commentBottomView;

    /////////////////////分享/////////////////////////////
    private ShareInfo weiboConfig = null;

    /**
     * Recreated from weiboConfig's app key on each Weibo item click, and the senders use the
     * instance from the latest click. weiboConfig is read from accountManager on the first Weibo
     * click and kept afterwards.
     */
    private IWeiboShareAPI weiboApi;

    /**
     * Reloaded from accountManager at the start of each authorizeWeibo call. isWeiboAuthValid
     * reads it, and a successful SSO login writes uid, token, expiry and save time into it before
     * saving it back.
     */
    private AccessTokenInfo accessToken;

    /**
     * Created only when a fresh Weibo login is needed. onActivityResult forwards results to it
     * only while isWeiboShare is set and the result intent is not null.
     */
    private SsoHandler ssoHandler;

    /**
     * Both share flags are cleared on every share-item click. Only the branch that starts a Weibo
     * or QQ share sets one, so onActivityResult forwards results only to the SDK of the share just
     * started.
     */
    private boolean isWeiboShare = false;

    private boolean isQqShare = false;

    /**
     * Created once, on the first QQ or Qzone share, from the Qzone config app key, and reused
     * afterwards. shareToTencent returns without sharing while it is null.
     */
    private Tencent tencentApi;

    /**
     * Content observer on ActivityResultHub.SMS_URI created for an SMS share. A new SMS share
     * replaces it, and onDestroy unregisters it.
     */
    private ActivityResultHub.ShareUriObserver smsObserver;

    /**
     * AppPreferenceStore instance set in onCreate. It answers login checks and enabled share
     * channels, gives the WeChat, Qzone and Weibo share configs, and stores the Weibo token.
     */
    private AppPreferenceStore accountManager;

    /**
     * Adds this screen's path label to OpPathLabels; onDestroy removes the same label with
     * removePath. Immersive styling is applied only when isImmersiveEnabled allows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpPathLabels.addPath(57475072L);
        accountManager = AppPreferenceStore.getInstance(this);
        if (isImmersiveEnabled()) {
            ActivityHelper.applyImmersive(this);
        }
    }

    /**
     * 创建内容视图
     */
    @Override
    public View createContentView() {
        // A missing intent or a missing EXTRA_DATA parcel finishes the screen and returns null
        // before any field is set. Nothing else in this method runs for such a launch.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return null;
        }

        appInfo = (AppInfo) intent.getParcelableExtra("EXTRA_DATA");
        if (appInfo == null) {
            finish();
            return null;
        }
        InstallEventHelper.report(this, 1, appInfo.getPackageName());
        commentHelper = new CommentHelper(this, appInfo);
        // The path is read once here, so every later bindContent call loads comments with the path
        // as it stood when the screen was built, not as it stands when loading happens.
        final String totalPath = OpPathLabels.getPath();
        // The anonymous view passes both data loading and view building to commentHelper.
        // bindContent ignores its View argument and returns whatever loadData reports.
        contentLayout = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View data) {
                return commentHelper.loadData(totalPath);
            }

            @Override
            public View createContentView() {
                commentHelper.initViews();
                return commentHelper.getRootView();
            }
        };

        contentLayout.startLoad();
        RelativeLayout detailLayout = new RelativeLayout(this);
        detailLayout.setBackgroundColor(getResColor(R.color.white));
        RelativeLayout.LayoutParams param =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        detailLayout.addView(contentLayout, param);

        // commentLayout is pinned to the bottom edge with the fixed detail_comment_bottom_height
        // and holds both bottom panels, detailBottomView and commentBottomView. contentLayout
        // fills the whole parent behind it.
        commentLayout = new LinearLayout(this);
        commentLayout.setId(R.id.comment_detail_layout);
        commentLayout.setOrientation(LinearLayout.VERTICAL);
        commentLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams commentLayoutParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResDimension(R.dimen.detail_comment_bottom_height));
        commentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        detailLayout.addView(commentLayout, commentLayoutParams);

        View divider = new View(this);
        divider.setBackgroundDrawable(getResDrawable(R.drawable.divider));
        // The divider is one pixel high and is placed above commentLayout by its id. That is why
        // setId on commentLayout has to run before this rule is added.
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        param.addRule(RelativeLayout.ABOVE, commentLayout.getId());
        detailLayout.addView(divider, param);

        //////////////////////////详情//////////////////////////////////
        detailBottomView = inflateLayout(R.layout.app_detail_introduction_bottom);
        detailBottomView.setBackgroundColor(Color.TRANSPARENT);
        commentLayout.addView(detailBottomView);

        // Every state handled by updateButtonsForState shows one of these two layouts and hides
        // the other.
        optionLayout = (RelativeLayout) detailBottomView.findViewById(R.id.relative_option_layout);
        progressLayout = (RelativeLayout) detailBottomView.findViewById(R.id.relative_progress_layout);

        // These layouts overlap the comment list in a RelativeLayout. Without the touch consumers,
        // taps on empty parts of the bar would fall through to the list drawn underneath.
        disableTouchThrough(optionLayout);
        disableTouchThrough(progressLayout);

        downloadButton = detailBottomView.findViewById(R.id.btn_download);
        downloadButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        downloadButton.setOnClickListener(this);
        downloadIcon = (ImageView) downloadButton.findViewById(R.id.img_download);
        downloadIcon.setVisibility(View.GONE);
        downloadText = (TextView) downloadButton.findViewById(R.id.txt_download);

        installButton = detailBottomView.findViewById(R.id.btn_install);
        installButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        installButton.setOnClickListener(this);
        installIcon = installButton.findViewById(R.id.img_install);
        installText = (TextView) installButton.findViewById(R.id.txt_install);
        updateButton = detailBottomView.findViewById(R.id.btn_update);
        updateButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        updateButton.setOnClickListener(this);
        updateIcon = (ImageView) updateButton.findViewById(R.id.img_update);
        updateText = (TextView) updateButton.findViewById(R.id.txt_update);

        openButton = detailBottomView.findViewById(R.id.btn_open);
        openButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        openButton.setOnClickListener(this);
        openIcon = openButton.findViewById(R.id.img_open);
        openText = (TextView) openButton.findViewById(R.id.txt_open);

        noUpdateButton = detailBottomView.findViewById(R.id.btn_no_update);
        noUpdateButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        noUpdateButton.setEnabled(false);

        installingButton = detailBottomView.findViewById(R.id.btn_installing);
        installingButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        installingButton.setEnabled(false);
        installingButton.setOnClickListener(this);
        
        toValidateButton = detailBottomView.findViewById(R.id.btn_to_validate);
        toValidateButton.setBackgroundDrawable(getResDrawable(R.drawable.btn_download_details_infor));
        toValidateButton.setOnClickListener(this);

        validatingText = (TextView) detailBottomView.findViewById(R.id.btn_validating);
        validatingText.setBackgroundDrawable(getResDrawable(R.drawable.bg_intro_progress));

        cancelButton = (ImageButton) detailBottomView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        shareButton = detailBottomView.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        //progress
        RelativeLayout progressLayout = (RelativeLayout) detailBottomView.findViewById(R.id.progress_layout);
        downloadProgress = new MarketProgressBar(this, true);
        // resetProgressBar runs before the bar is styled and sets feautred_btn_new as the progress
        // resource. The setProgressResource call below replaces it with bg_second_progress, so the
        // order of these calls decides how the bar looks first.
        resetProgressBar();
        downloadProgress.setProgressBackgroundResource(R.drawable.bg_gray_progress);
        downloadProgress.setInitialProgressResource(R.drawable.bg_init_progress);
        downloadProgress.setProgressResource(R.drawable.bg_second_progress);
        downloadProgress.setMinProgressWidth(getResDimension(R.dimen.detail_download_progress_min_width));
        downloadProgress.setProgressTextSize(getResDimension(R.dimen.general_rule_f_2));
        downloadProgress.setProgressTextColor(getResColorStateList(R.color.bt_text));
        // Reads the state fresh from AppDownloadManager instead of the downloadState field. State
        // 3 restarts the task and state 1 pauses it. A null state or any other value leaves the
        // task as it is.
        downloadProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long appId = appInfo.getAppId();
                Integer downloadState = AppDownloadManager.getInstance(AppCommentActivity.this).getTaskState(appId);
                if(downloadState == null){
                    return;
                }
                if (downloadState == 3) {
                    startDownload();
                } else if (downloadState == 1) {
                    pauseDownload();
                }
            }
        });
        // The local progressLayout above is R.id.progress_layout and shadows the field of the same
        // name, which is R.id.relative_progress_layout. The bar goes into this inner layout and
        // fills it.
        progressLayout.addView(downloadProgress,new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        ////////////////////////////底部评论/////////////////////////
        commentBottomView = inflateLayout(R.layout.comment_bottom);
        commentBottomView.findViewById(R.id.comment_send).setOnClickListener(this);
        restCountText = (TextView)commentBottomView.findViewById(R.id.comment_txt_rest);
        commentInput = (EditText)commentBottomView.findViewById(R.id.comment_content);
        // LengthFilter caps input at 300 characters, and the watcher below counts remaining
        // characters against the same 300.
        commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remaining count appears from 280 characters on. At 285 characters,
                // comment_reset is formatted with 300 - 285 = 15; from 1 to 279 characters it is
                // hidden. At length 0 neither branch runs, so a shown count stays until the send
                // path hides it.
                if (s.length() >= 1) {
                    if (s.length() >= (300 - 20)) {
                        CharSequence resetString = String.format(getString(R.string.comment_reset), 300 - s.length());
                        restCountText.setText(resetString);
                        restCountText.setVisibility(View.VISIBLE);
                    } else {
                        restCountText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commentLayout.addView(commentBottomView);
        ////////////////////////////////////////////////////////////

        loadInstalledFlag();
        // This runs last, after every bottom-bar view has been assigned, because
        // updateButtonsForState and hideAllButtons touch all of them. It is called on the UI
        // thread here, so the refresh happens at once rather than being posted.
        refreshState(true);

        return detailLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The four registrations here match the four removals in onDestroy. While they are in
        // place, task and package events reach the callbacks further down.
        AppDownloadManager.getInstance(this).addStateListener(this);
        AppManager.getInstance(this).addTaskListener(this);
        AppManager.getInstance(this).addPackageListener(this);
        AppDownloadManager.getInstance(this).addTaskListener(this);
        if (shareAdapter != null) {
            shareAdapter.notifyDataSetChanged();
        }
        // Dialog 20 is the share-app prompt built in onCreateDialog. Dismissing it here clears any
        // prompt still open when the screen comes back to the front, for example after its button
        // opened AppDetailsActivity.
        dismissDialogSafe(20);
    }

    @Override
    protected void onDestroy() {
        // Removes the label added in onCreate, then clears and flushes pending labels before
        // commentHelper is released and the listeners are removed.
        OpPathLabels.removePath(57475072L, true);
        OpPathLabels.clearPending();
        OpPathLabels.flush();
        if (commentHelper != null) {
            commentHelper.release();
        }
        AppDownloadManager.getInstance(this).removeStateListener(this);
        AppManager.getInstance(this).removeTaskListener(this);
        AppManager.getInstance(this).removePackageListener(this);
        AppDownloadManager.getInstance(this).removeTaskListener(this);
        AccountManager.getInstance(this).unregister(titleBar);
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public ActionBarLayout createActionBar() {
        // titleBar also receives navigation callbacks through onNavigateBack and is unregistered
        // from AccountManager in onDestroy. The menu entries with ids -1, -4 and -9 are hidden on
        // this screen.
        titleBar = new PagingHost(this);
        titleBar.setOnNavigationListener(this);
        titleBar.setTitle(getResString(R.string.tab_comments));
        titleBar.setMenuVisibility(-1, View.GONE);
        titleBar.setMenuVisibility(-4, View.GONE);
        titleBar.setMenuVisibility(-9, View.GONE);
        return titleBar;
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    /**
     * The touch listener reports every event as handled. A ViewGroup calls its own touch listener
     * only for events that no child took, so the child buttons still get their clicks while other
     * touches stop at the group.
     */
    private void disableTouchThrough(ViewGroup view) {
        final View.OnTouchListener preemptiveListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                return true;
            }
        };
        view.setOnTouchListener(preemptiveListener);
    }

    /**
     * refreshDownloadState calls this after every updateButtonsForState run. For app types 2, 3
     * and 4 it overwrites the label chosen by the state branch, so download_install_commment
     * becomes download. It changes only the icon image, not the icon's visibility, and it does
     * nothing while a gift is available.
     */
    public void resetDownloadLabel() {
        if(isGiftAvailable()){
            return;
        }

        final int appType = appInfo.getAppType();
        switch (appType) {
            case 2:
            case 3:
            case 4:
                downloadText.setText(getString(R.string.download));
                downloadIcon.setImageResource(R.drawable.ic_down_icon);
                break;
        }
    }

    /**
     * The next two checks are combined in onClick and updateButtonsForState: grab start state 1
     * together with gift type 1 turns the open button into the use-code action.
     */
    public boolean isGrabStarted(){
        return appInfo.getGrabStartState() == 1;
    }

    public boolean isGiftNewServer(){
        return appInfo.getGiftType() == 1;
    }

    /**
     * Draws the bottom bar for one task state. hideAllButtons first resets the common buttons,
     * then one branch per state chooses the panel, the visible buttons and their labels. States
     * with no branch, such as 7, leave those buttons hidden. The gift worker calls this with null
     * to redraw the idle layout.
     */
    private void updateButtonsForState(Integer downloadState, boolean isInitialProgress) {
        if (appInfo == null) {
            return;
        } else if (this == null) {
            return;
        }

        final String currentPkg = appInfo.getPackageName();
        if (null == currentPkg || !currentPkg.equals(appInfo.getPackageName())) {
            return;
        }
        Logger.debug("====detail downloadState = " + downloadState + "=====");
        hideAllButtons();
        final AppManager appMgr = AppManager.getInstance(this);
        final AppDownloadManager dlMgr = AppDownloadManager.getInstance(this);
        final boolean installed = appMgr.isInstalled(currentPkg);
        // A state 6 for a package that is not on the device is drawn as state 5, so the install
        // button is offered again instead of the post-comment label.
        if (downloadState != null && downloadState == 6 && !installed) {
            downloadState = 5;
        }
        this.downloadState = downloadState;
        // Null or 0 means no active task. Installed apps get the comment panel through
        // switchPanel(1), and the button states below are still set inside detailBottomView. Apps
        // that are not installed get the download panel with the download_install_commment label.
        if (null == downloadState || downloadState == 0) {
            //普通应用（下载未开始）
            if (installed) {
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                installingButton.setVisibility(View.GONE);
                switchPanel(1);
                // When the app on screen is this store app itself, there is no open button: the
                // update button is shown, or noUpdateButton when hasUpdate finds no newer
                // versionCode.
                if (getPackageName().equals(appInfo.getPackageName())) {
                    updateButton.setVisibility(View.VISIBLE);
                    updateIcon.setVisibility(View.VISIBLE);
                    updateText.setText(R.string.update);
                    if (!appMgr.hasUpdate(currentPkg, appInfo.getVersionCode())) {
                        updateButton.setVisibility(View.GONE);
                        noUpdateButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    openButton.setVisibility(View.VISIBLE);
                    // Label precedence for the open button: a started grab on a type-1 gift shows
                    // grab_code_use, else an available gift shows detail_gift_obtain, else plain
                    // open. The btn_open click handler checks the same conditions in the same
                    // order.
                    if(isGrabStarted() && isGiftNewServer()){
                        openIcon.setVisibility(View.GONE);
                        openText.setText(R.string.grab_code_use);
                    } else if (isGiftAvailable()) {
                        openIcon.setVisibility(View.GONE);
                        openText.setText(R.string.detail_gift_obtain);
                    } else {
                        openIcon.setVisibility(View.VISIBLE);
                        openText.setText(getString(R.string.open));
                    }
                    openButton.setEnabled(true);
                    // A newer version replaces open with the update button. The update button is
                    // labelled for the gift claim when a gift is available, matching the gift
                    // check in the btn_update click handler.
                    if (appMgr.hasUpdate(currentPkg, appInfo.getVersionCode())) {
                        updateButton.setVisibility(View.VISIBLE);
                        //是否有礼包，有礼包则显示领取礼包
                        if (isGiftAvailable()) {
                            updateIcon.setVisibility(View.GONE);
                            updateText.setText(R.string.detail_gift_obtain);
                        } else {
                            updateIcon.setVisibility(View.VISIBLE);
                            updateText.setText(R.string.update);
                        }
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                    }
                }
            } else {
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                switchPanel(0);
                downloadIcon.setVisibility(View.GONE);
                downloadText.setText(getString(R.string.download_install_commment));
            }
        } else if (downloadState == 2) {
            // States 2 and 1 both show the progress panel. Passing true for isWaiting in state 2
            // draws the waiting text, while state 1 draws the stored progress.
            optionLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            switchPanel(0);
            refreshProgressView(isInitialProgress, true);
        } else if (downloadState == 1) {
            optionLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            switchPanel(0);
            refreshProgressView(isInitialProgress, false);
        } else if (downloadState == 3) {
            // State 3 keeps the option row with the download button labelled wait_to_check, and
            // still refreshes the hidden progress bar with the stored progress.
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            switchPanel(0);
            refreshProgressView(isInitialProgress, false);
            validatingText.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            noUpdateButton.setVisibility(View.GONE);
            downloadText.setText(getResString(R.string.wait_to_check));
        } else if (downloadState == 9) {
            // State 9 shows only validatingText in the option row. No download, install, open or
            // update button is shown until the state changes.
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            validatingText.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            installButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            noUpdateButton.setVisibility(View.GONE);
            switchPanel(0);
        } else if (downloadState == 8) {
            // State 8 resets the bar and shows only toValidateButton. Its click passes the app id
            // to AppDownloadManager.isTaskInstalled.
            resetProgressBar();
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            validatingText.setVisibility(View.GONE);
            toValidateButton.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            noUpdateButton.setVisibility(View.GONE);
            switchPanel(0);
        } else if (downloadState == 5) {
            // State 5 shows the install button labelled btn_install_and_comment. It uses the
            // comment panel when the package is installed and the download panel otherwise.
            resetProgressBar();
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            validatingText.setVisibility(View.GONE);
            toValidateButton.setVisibility(View.GONE);
            if (installed) {
                switchPanel(1);
                installButton.setVisibility(View.VISIBLE);
                installText.setText(getString(R.string.btn_install_and_comment));
                installIcon.setVisibility(View.INVISIBLE);

                if (getPackageName().equals(appInfo.getPackageName())) {
                    installButton.setVisibility(View.VISIBLE);
                    installText.setText(getString(R.string.btn_install_and_comment));
                    installIcon.setVisibility(View.INVISIBLE);
                } else {
                    openButton.setEnabled(true);
                }
            } else {
                switchPanel(0);
                installButton.setVisibility(View.VISIBLE);
                installText.setText(getString(R.string.btn_install_and_comment));
                installIcon.setVisibility(View.INVISIBLE);
            }
            // While AppDownloadManager reports this app as installing, installingButton replaces
            // install and open. hideAllButtons does not reset installingButton, so this branch
            // hides it explicitly otherwise.
            if (dlMgr.isInstalling(appInfo.getAppId())) {
                installButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                installingButton.setVisibility(View.VISIBLE);
            } else {
                installingButton.setVisibility(View.GONE);
            }
        } else if (downloadState == 6) {
            // State 6 here always means installed, because the remap above turned the other case
            // into 5. It shows the comment panel and labels open or update with btn_post_comment.
            optionLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            validatingText.setVisibility(View.GONE);
            toValidateButton.setVisibility(View.GONE);
            installingButton.setVisibility(View.GONE);
            switchPanel(1);
            if (getPackageName().equals(appInfo.getPackageName())) {
                updateButton.setVisibility(View.VISIBLE);
                updateIcon.setVisibility(View.GONE);
                updateText.setText(R.string.btn_post_comment);
                if (!appMgr.hasUpdate(currentPkg, appInfo.getVersionCode())) {
                    noUpdateButton.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.GONE);
                }
            } else {
                openButton.setVisibility(View.VISIBLE);
                openIcon.setVisibility(View.GONE);
                openText.setText(getString(R.string.btn_post_comment));
                openButton.setEnabled(true);

                if (appMgr.hasUpdate(currentPkg, appInfo.getVersionCode())) {
                    updateButton.setVisibility(View.VISIBLE);
                    updateIcon.setVisibility(View.GONE);
                    updateText.setText(R.string.btn_post_comment);
                    openButton.setVisibility(View.GONE);
                }
            }
        } else if (downloadState == 4 || downloadState == 10) {
            // States 4 and 10 reset the bar. Installed apps get the comment panel with
            // btn_post_comment, or noUpdateButton when there is no newer version. Other apps get
            // the download button on the download panel.
            resetProgressBar();
            if (installed) {
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                validatingText.setVisibility(View.GONE);
                toValidateButton.setVisibility(View.GONE);

                switchPanel(1);
                updateButton.setVisibility(View.VISIBLE);
                updateIcon.setVisibility(View.GONE);
                updateText.setText(R.string.btn_post_comment);
                if (!appMgr.hasUpdate(currentPkg, appInfo.getVersionCode())) {
                    updateButton.setVisibility(View.GONE);
                    noUpdateButton.setVisibility(View.VISIBLE);
                }
            } else {
                optionLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                validatingText.setVisibility(View.GONE);
                toValidateButton.setVisibility(View.GONE);
                switchPanel(0);
            }
        }
    }

    /**
     * For data type 3, a background task removes this app's download record when DownloadDatabase
     * counts one. The launch follows at once and does not wait for that task.
     */
    private void launchApp() {
        if (this == null) {
            return;
        }
        final AppInfo info = appInfo;
        if (info.getDataType() == 3) {
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (AppCommentActivity.this == null) {
                        return;
                    }

                    final AppDownloadManager dlQueue = AppDownloadManager.getInstance(AppCommentActivity.this);
                    final int status = unnamed.DownloadDatabase.getInstance(AppCommentActivity.this).countById(info.getAppId());
                    if (status != 0) {
                        final AppDownloadManager dlMgr = AppDownloadManager.getInstance(AppCommentActivity.this);
                        dlMgr.getRecentDownloads();
                        dlMgr.removeTaskById(info.getAppId());
                    }
                    return;
                }
            });
        }
        startApp(info.getPackageName(), info.getAppId());
    }

    private void installApp() {
        final AppDownloadManager dlMgr = AppDownloadManager.getInstance(this);
        dlMgr.installAppInfo(appInfo, false, false);
    }

    /**
     * Restarts an existing task by app id and is used by the progress bar click. The download
     * buttons use startDownloadTask, which creates a task through downloadAppWithPath.
     */
    private void startDownload() {
        TextHolder request = new TextHolder();
        request.setText(appInfo.getDownloadTag());
        AppDownloadManager.getInstance(this).startTaskById(this, appInfo.getAppId(), new
                AppDownloadManager.AppIdCallback() {
                    @Override
                    public void onCallback(long downloadListId) {
                        return;
                    }
                }, request);
    }

    private void pauseDownload() {
        final AppDownloadManager dlManager = AppDownloadManager.getInstance(this);
        dlManager.pauseTaskById(appInfo.getAppId());
    }

    /**
     * The OK handler checks isInstalling again at click time. A task that started installing while
     * the dialog was open is therefore not removed.
     */
    private void showCancelDownloadDialog() {
        if (this == null) {
            return;
        }
        showConfirmDialog(null, R.string.dlg_msg_cancel_download, R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppDownloadManager dlMgr = AppDownloadManager.getInstance(AppCommentActivity.this);
                        if (dlMgr.isInstalling(appInfo.getAppId())) {
                            return;
                        }
                        dlMgr.removeTaskById(appInfo.getAppId());
                        return;
                    }
                }, R.string.cancel, null);
    }

    /**
     * All three conditions must hold. For example, gift type 0 with total 50 and remain 0 gives
     * false, and the buttons fall back to their plain labels.
     */
    public boolean isGiftAvailable() {
        return appInfo.getGiftType() == 0
            && appInfo.getGiftTotal() > 0 && appInfo.getGiftRemain() > 0;
    }

    /**
     * Zeroes both progress values and restores the gray background and the feautred_btn_new
     * foreground. updateInitialProgress later switches the foreground to bg_second_progress when a
     * remaining ratio exists.
     */
    public void resetProgressBar() {
        downloadProgress.setProgress(0);
        downloadProgress.setInitialProgress(0);
        downloadProgress.setProgressBackgroundResource(R.drawable.bg_gray_progress);
        downloadProgress.setProgressResource(R.drawable.feautred_btn_new);
    }

    /**
     * Re-enables and hides the five action buttons and the two validation views. installingButton,
     * cancelButton and the icons are left as they are, so the state branches set them where they
     * matter.
     */
    private void hideAllButtons() {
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

        toValidateButton.setVisibility(View.GONE);
        toValidateButton.setEnabled(true);
    }

    /**
     * Returns early while the activity is finishing. When waiting, the bar is reset only if the
     * stored progress is exactly 0, so partial progress stays drawn under the waiting text.
     * Otherwise the initial segment is refreshed first and updateProgress receives the inverse of
     * isInitialProgress.
     */
    private void refreshProgressView(boolean isInitialProgress, boolean isWaiting) {
        if (downloadProgress == null) {
            return;
        }

        else if (this == null) {
            return;
        }

        else if (isFinishing()) {
            return;
        }

        float progress =
            AppDownloadManager.getInstance(this).getProgress(appInfo.getAppId());
        if (isWaiting) {
            if (progress == 0) {
                resetProgressBar();
            }
            downloadProgress
                    .setCenterText(getResources().getText(R.string.waiting).toString());
        } else {
            updateInitialProgress();
            downloadProgress.updateProgress(progress, !isInitialProgress);
        }
    }
    
    /**
     * The value from getRemainingRatio drives a second, initial segment of the bar. Any value
     * above 0 enables the segment with that value; 0 or less disables it.
     */
    private void updateInitialProgress(){
        float progress =
            AppDownloadManager.getInstance(AppCommentActivity.this).getRemainingRatio(appInfo.getAppId());
        if(progress > 0){
            downloadProgress.setInitialProgressEnabled(true);
            downloadProgress.setInitialProgress(progress);
            downloadProgress.setProgressResource(R.drawable.bg_second_progress);
            downloadProgress.setInitialProgressResource(R.drawable.bg_init_progress);
        } else {
            downloadProgress.setInitialProgressEnabled(false);
        } 
    }

    /**
     * Download callbacks may arrive on other threads. On the UI thread the refresh runs at once;
     * otherwise it is posted, and the posted copy checks appInfo first. onProgress passes false,
     * and the other callers in this class pass true.
     */
    protected void refreshState(final boolean init) {
        if(android.os.Process.myTid() == getUiThreadId()){
            refreshDownloadState(init);
        } else {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    if (appInfo == null) {
                        return;
                    } else if (AppCommentActivity.this == null) {
                        return;
                    }
                    refreshDownloadState(init);
                }
            });
        }
    }
    
    /**
     * Reads the state fresh from AppDownloadManager rather than from the downloadState field, then
     * applies resetDownloadLabel after the buttons so that its label is the one shown.
     */
    private void refreshDownloadState(boolean init){
        final long appOId = appInfo.getAppId();
        Integer downloadState = AppDownloadManager.getInstance(this).getTaskState(appOId);
        Logger.debug(">>>> refreshState initProgress:" + init + " downloadState:" + downloadState + " appId:" + appOId);
        updateButtonsForState(downloadState, init);
        resetDownloadLabel();
    }

    /**
     * Runs once before the first refresh in createContentView, and again from onPackageAdded when
     * this app's package arrives.
     */
    protected void loadInstalledFlag() {
        boolean flag = AppManager.getInstance(this).isInstalled(appInfo.getPackageName());
        if (flag) {
            isPackageCurrent = AppManager.getInstance(this).isInstalledLatest(appInfo.getPackageName());
        }
    }

    /**
     * Every caller in this class passes null for totalPath. The callback redraws the initial
     * progress segment once a task id exists.
     */
    protected void startDownloadTask(String totalPath) {
        TextHolder request = new TextHolder();
        request.setText(appInfo.getDownloadTag());
        AppInfo info = appInfo;
        AppDownloadManager.getInstance(this).downloadAppWithPath(
            this, info, new AppDownloadManager.AppIdCallback() {
                @Override
                public void onCallback(long downloadListId) {
                    updateInitialProgress();
                }
            }, request, false, false, totalPath);
    }

    /**
     * 0 shows the download controls and 1 shows the comment input; any other value changes
     * nothing. Only states with the package installed choose 1, so the comment box appears only
     * for installed apps.
     */
    public void switchPanel(int i) {
        switch (i) {
            case 0:
                detailBottomView.setVisibility(View.VISIBLE);
                commentBottomView.setVisibility(View.GONE);
                break;
            case 1:
                commentBottomView.setVisibility(View.VISIBLE);
                detailBottomView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Claims a gift code. It returns when no gift is available. When login is required, it opens
     * AccountTransactionsActivity with request code 17, and onActivityResult retries the claim on
     * RESULT_OK. Otherwise it runs one GiftCodeRequest at a time under isObtaining.
     */
    public void obtainGiftCode() {
        if (!isGiftAvailable()) {
            return;
        }

        final AppPreferenceStore am = AppPreferenceStore.getInstance(this);
        if (am.isLoginRequired()) {
            final Intent intent = new Intent(this, AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 11);
            startActivityForResult(intent, 17);
            return;
        } else if (isObtaining.getAndSet(true)) {
            return;
        }
        
        showLoading("领取中");

        // The request path is the current label path with 17891351 added after a comma, so a path
        // "a,b" becomes "a,b,17891351".
        final String totalPath = "" + OpPathLabels.getPath() + "," + "17891351";

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                GiftCodeRequest request = new GiftCodeRequest(AppCommentActivity.this);
                // obtainState starts at -1. Through setOutput, the request writes the outcome, the
                // gift code and the failure reason into these three holders.
                final AtomicInteger obtainState = new AtomicInteger(-1);
                StringBuilder giftCode = new StringBuilder();
                StringBuilder failedReason = new StringBuilder();
                request.setPath(totalPath);
                int code = request.setParams(new Object[]{appInfo.getGrabId()})
                    .setOutput(obtainState, giftCode, failedReason).execute();
                // With code 200, obtainState decides the outcome. 0 copies the code, shows the
                // success dialog, counts it in CodeManager and returns it as RESULT_OK. 3 stores
                // the code and result but only toasts new_server_grab_repeat. 1 and 2 toast the
                // server reason or a built-in fallback and set the obtain state to -1. Any other
                // value toasts the raw reason.
                if (code == 200) {
                    if (obtainState.get() == 0) {
                        //复制激活码
                        AppCommentActivity.this.copyToClipboard(AppCommentActivity.this, giftCode.toString());
                        showObtainSuccessDialog();
                        CodeManager.getInstance().addCount(1); // 记录新增一个已领取的激活码
                        //更新应用信息
                        appInfo.setObtainState(1);
                        appInfo.setActivateCode(giftCode.toString());
                        final Intent result = new Intent();
                        result.putExtra("EXTRA_OBTAIN_STATE", obtainState.get());
                        result.putExtra("EXTRA_ACTIVATE_CODE", giftCode.toString());
                        AppCommentActivity.this.setResult(Activity.RESULT_OK, result);
                    } else if (obtainState.get() == 3) {
                        //更新应用信息
                        appInfo.setObtainState(1);
                        appInfo.setActivateCode(giftCode.toString());
                        final Intent result = new Intent();
                        result.putExtra("EXTRA_OBTAIN_STATE", obtainState.get());
                        result.putExtra("EXTRA_ACTIVATE_CODE", giftCode.toString());
                        AppCommentActivity.this.setResult(Activity.RESULT_OK, result);
                        //只提示
                        AppCommentActivity.this.showToastRes(R.string.new_server_grab_repeat, Toast.LENGTH_SHORT);
                    } else if (obtainState.get() == 1) {
                        final String reason = failedReason.toString();
                        AppCommentActivity.this.showToast
                            (StringUtils2.isEmpty(reason)
                            ? "内测码已被抢完" : reason, Toast.LENGTH_SHORT);
                        appInfo.setObtainState(-1);
                    } else if (obtainState.get() == 2) {
                        final String reason = failedReason.toString();
                        AppCommentActivity.this.showToast
                            (StringUtils2.isEmpty(reason)
                            ? "内测码已被删除或已过期" : reason, Toast.LENGTH_SHORT);
                        appInfo.setObtainState(-1);
                    } else {
                        AppCommentActivity.this.showToast(failedReason.toString(), Toast.LENGTH_SHORT);
                        appInfo.setObtainState(-1);
                    }
                    // Only a 200 response redraws the bar, and it does so with a null state, which
                    // is the idle branch.
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            updateButtonsForState(null, false);
                        }
                    });
                } else if (NetworkUtils.isNetworkError(code)) {
                    // A code that NetworkUtils classes as a network error gets a retry toast.
                    // Other non-200 codes show nothing.
                    AppCommentActivity.this.showToast("网络异常，请重试", Toast.LENGTH_SHORT);
                }
                // These two steps run after any response code, so the loading dialog closes and
                // the next claim is allowed whether or not this one succeeded.
                dismissDialogSafe(2);
                isObtaining.set(false);
            }
        });
    }

    /**
     * Posted to the UI thread because the obtainGiftCode worker calls it. The title switches to
     * dlg_title_common for gift type 1.
     */
    private void showObtainSuccessDialog() {
        if (this == null) {
            return;
        } else if (isFinishing()) {
            return;
        }
        postToUi(new Runnable() {
            @Override
            public void run() {
                final DialogBuilder.Builder builder = new DialogBuilder.Builder(AppCommentActivity.this);
                builder.setTitleRes(R.string.gift_obtain_dlg_title_success);
                if (appInfo.getGiftType() == 1) {
                    builder.setTitleRes(R.string.dlg_title_common);
                }
                builder.setNegativeListener(null);
                // Grab start state 0 shows a notice that cannot be cancelled, with only OK. Any
                // other state offers a launch button that reports the ad first and then calls
                // launchApp.
                if (appInfo.getGrabStartState() == 0) {
                    builder.setMessageRes(R.string.new_server_grab_ok_no_start);
                    builder.setCancelable(false);
                    builder.setPositiveRes(R.string.ok);
                    builder.setPositiveListener(null);
                } else {
                    builder.setMessageRes(R.string.new_server_dlg_installed);
                    builder.setPositiveRes(R.string.gift_use_dlg_btn_launcher);
                    builder.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = getIntent();
                            final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                            final long adsId = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");
                            // getInt returns 0 when the extra is absent, and 0 is not -1, so a
                            // screen opened without ad extras still posts the report.
                            if (adsType != -1) {
                                TaskRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdsReportRequest request = new AdsReportRequest(AppCommentActivity.this);
                                        request.setParams(adsType, adsId, appInfo.getAppId(), appInfo.getPackageName());
                                        request.execute();
                                    }
                                });
                            }
                            launchApp();
                        }
                    });
                }
                builder.create().show();
            }
        });
    }

    /**
     * 复制激活码到剪贴板
     */
    public void copyToClipboard(final MarketBaseActivity activity, final String code) {
        // The clipboard write always runs on the UI thread through postToUi, whichever thread
        // calls this. It uses the android.text ClipboardManager and skips the write when the
        // service is not available.
        postToUi(new Runnable() {
            @Override
            public void run() {
                final ClipboardManager clipboard =
                    (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(code);
                }
            }
        });
    }

    /**
     * Gate for downloading a gift app. It returns true only when the package is installed.
     * Otherwise it shows a dialog or a toast chosen by task state and returns false, which stops
     * the btn_download handler. States 6, 7 and 10 return false with no message.
     */
    public boolean checkGiftDownload(final AppInfo info,
        final MarketBaseActivity activity) {
        if (info == null) {
            return false;
        }

        final String packageName = info.getPackageName();
        final AppManager mAppManager = AppManager.getInstance(activity);
        final boolean mInstalled = mAppManager.isInstalled(packageName);
        if (mInstalled) {
            return true;
        }
        //下载状态判断
        final Integer downloadState = AppDownloadManager.getInstance(activity).getTaskState(info.getAppId());

        String dlgTitle = getString(R.string.dlg_newserver_grab_title);
        if (info.getGiftType() == 1) {
            dlgTitle = getString(R.string.dlg_title_common);
        }
        // No task, state 0 or state 3 gets a download dialog with action 0. Its positive label is
        // gift_downloaded formatted with the APK size from FormatUtils.formatSizeBytes.
        if (downloadState == null || downloadState == 0
            || downloadState == 3) {
            //未下载
            final String totalMessage =
                String.format(activity.getResString(R.string.gift_downloaded),
                    FormatUtils.formatSizeBytes(info.getApkSize()));
            buildGiftDialog(dlgTitle, info.getGiftType() == 1
                ? activity.getString(R.string.new_server_grab_ok_dlg_not_download)
                : activity.getString(R.string.grab_dlg_obtain_download),
                null, totalMessage, 0, info, false, activity).show();
        } else if (downloadState == 5) {
            buildGiftDialog(dlgTitle, info.getGiftType() == 1
                ? activity.getString(R.string.new_server_grab_ok_dlg_not_installed)
                : activity.getString(R.string.grab_dlg_obtain_downloaded),
                null, activity.getString(R.string.install),
                5, info, false, activity)
                .show();
        } else if (downloadState == 1
            || downloadState == 2
            || downloadState == 4
            || downloadState == 8
            || downloadState == 9) {
            activity.showToast(activity.getString(
                R.string.gift_toast_download), Toast.LENGTH_SHORT);
        }

        return false;
    }

    /**
     * Builds a full-width gift dialog whose positive button acts by action. 0 adds a path label
     * and starts a download, 5 installs the finished task, 3 restarts the task by id, and 6
     * launches the app and posts an ad report of type 7. checkGiftDownload passes 0 and 5.
     */
    private DialogBuilder buildGiftDialog(String title, String message,
        final String next, String positiveTitle, final int action,
        final AppInfo info, final boolean cancelable,
        final MarketBaseActivity activity) {
        if (StringUtils2.isEmpty(title)) {
            title = activity.getString(R.string.dialog_exit_title);
        }
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(
            activity) {
            @Override
            protected int getDialogWidth() {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }
        };
        if (!cancelable) {
            builder.setCancelable(true).setNegativeText(
                activity.getString(R.string.cancel));
        } else {
            builder.setCancelable(false);
        }
        // An empty next string keeps the plain message. Otherwise the message and next are laid
        // out as two styled DialogMessageView lines in a vertical custom view.
        if (StringUtils2.isEmpty(next)) {
            builder.setMessageText(message);
        } else {
            final LinearLayout frame = new LinearLayout(activity);
            frame.setOrientation(LinearLayout.VERTICAL);
            final TextView messageComp = new DialogMessageView(activity);
            messageComp.setTextColor(activity.getResColor(R.color.dlg_msg));
            messageComp.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
                .getResDimension(R.dimen.dlg_msg_title_size));
            messageComp.setGravity(Gravity.CENTER_VERTICAL);
            messageComp.setText(message);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.bottomMargin = activity.dip2px(11.0f);
            frame.addView(messageComp, param);

            final TextView nextComp = new DialogMessageView(activity);
            nextComp.setTextColor(activity.getResColor(R.color.dlg_msg_cb));
            nextComp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResDimension(R.dimen.text_size_16_pt));
            nextComp.setGravity(Gravity.CENTER_VERTICAL);
            nextComp.setText(next);
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            frame.addView(nextComp, param);
            builder.setCustomView(frame, param);
        }
        return builder.setTitleText(title)
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (action) {
                        case 0: {
                            OpPathLabels.addPath(17956865L);
                            startDownloadTask(null);
                            break;
                        }
                        case 6:
                            if (!cancelable) {
                                activity.startApp(info.getPackageName(),
                                    info.getAppId());
                                final String totalPath = OpPathLabels.getPath();
                                TaskRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdsReportRequest request = new AdsReportRequest(AppCommentActivity.this);
                                        request.setParams(7,
                                            info.getAppId(), info.getAppId(), info.getPackageName());
                                        request.setPath(totalPath);
                                        request.execute();
                                    }
                                });
                            }
                            break;
                        case 5:
                            AppDownloadManager.getInstance(activity).installTask(
                                info.getAppId(), false, false);
                            break;
                        case 3: {
                            AppDownloadManager.getInstance(activity).startTaskById(
                                activity, info.getAppId());
                            break;
                        }
                    }
                }
            }).setPositiveText(
                positiveTitle).create();
    }

    @Override
    public void onClick(View view) {
        OpPathLabels.getPath();
        switch (view.getId()) {
            case R.id.share_btn:
                // The page-open report is posted through TaskRunner and does not hold up
                // buildShareList, which gathers the channels and then opens the dialog.
                TaskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        OnlineAnalysis pageReport = new OnlineAnalysis(MarketApplication.getAppContext());
                        int pageCode = pageReport.setParams("BK_APP_DETAIL_SHARE_PAGE", 1).execute();
                        Logger.e("path -->>BK_APP_DETAIL_SHARE_PAGE, flag=1, code=" + pageCode);
                    }
                });
                buildShareList();
                break;
            case R.id.btn_download:
                // For a started grab on a type-1 gift, the download goes ahead only when
                // checkGiftDownload returns true. It returns true only for an installed app;
                // otherwise it has already shown its own dialog or toast.
                if (isGiftNewServer() && isGrabStarted()) {
                    if (!checkGiftDownload(appInfo, AppCommentActivity.this)) {
                        return;
                    }
                }
                OpPathLabels.addPath(17891331L);
                startDownloadTask(null);
                break;
            case R.id.btn_install:
                installApp();
                break;
            case R.id.btn_update:
                // With a gift available, the update button claims the code instead of downloading.
                // Otherwise it records its path label and starts a download.
                if (isGiftAvailable()) {
                    obtainGiftCode();
                } else {
                    OpPathLabels.addPath(17891332L);
                    startDownloadTask(null);
                }
                break;
            case R.id.btn_open:
                // A started grab on a type-1 gift re-copies the stored activate code and shows the
                // success dialog again. An available gift is claimed. Anything else reports the ad
                // and launches the app.
                if (isGrabStarted() && isGiftNewServer()) {
                    copyToClipboard(AppCommentActivity.this, appInfo.getActivateCode());
                    showObtainSuccessDialog();
                } else if (isGiftAvailable()) {
                    obtainGiftCode();
                } else {
                    final Intent intent = getIntent();
                    final int adsType = intent.getExtras().getInt("EXTRA_DATA_ADS_TYPE");
                    final long adsId = intent.getExtras().getLong("EXTRA_DATA_ADS_ID");
                    // getInt returns 0 when the extra is absent, so this report is also posted
                    // when no ad extras were passed.
                    if (adsType != -1) {
                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                AdsReportRequest request = new AdsReportRequest(AppCommentActivity.this);
                                request.setParams(adsType, adsId, appInfo.getAppId(), appInfo.getPackageName());
                                request.execute();
                            }
                        });
                    }
                    launchApp();
                }
                break;
            case R.id.btn_cancel:
                showCancelDownloadDialog();
                break;
            case R.id.btn_to_validate: {
                final AppDownloadManager dlManager = AppDownloadManager.getInstance(this);
                dlManager.isTaskInstalled(appInfo.getAppId());
                break;
            }
            //评论发送
            case R.id.comment_send: {
                if (commentInput == null) {
                    return;
                }
                // Taps that ClickThrottle.isFastClick(1000) flags are ignored, as is a tap while
                // commentInput is null.
                if (ClickThrottle.isFastClick(1000)) {
                    return;
                }
                // Concatenating with an empty string turns the editable into a String. Only length
                // 0 is rejected with comment_too_short, so text of spaces alone still passes.
                final String content = commentInput.getEditableText() + "";
                if (content.length() < 1) {
                    //验证字数
                    showToast(getString(R.string.comment_too_short), Toast.LENGTH_SHORT);
                    break;
                }
                //progress bar
                ProgressHelper.getInstance(this).show(this);
                //发送评论
                final String path = OpPathLabels.getPath();
                // The worker uses this captured activity and the path read just above. Its view
                // changes, except hideSoftInput, are posted back with postToUi.
                final AppCommentActivity activity = this;
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        CommentRequest request = new CommentRequest(activity);
                        request.setPath(path);
                        AppManager manager = AppManager.getInstance(activity);

                        // A package that is not installed is sent with version 0, along with
                        // whatever md5 AppManager returns for it.
                        Integer installedVersion = manager.getInstalledVersionCode(appInfo.getPackageName());
                        if (installedVersion == null) {
                            installedVersion = 0;
                        }
                        String md5 = manager.getInstalledMd5(appInfo.getPackageName());

                        request.setParams(content, appInfo.getAppId(), installedVersion, md5, 1, 0, 1);
                        final ResultHolder resultHolder = new ResultHolder();
                        StringBuilder cid = new StringBuilder();
                        int code = request.setOutput(resultHolder, cid).execute();
                        // The progress indicator and the remaining-count label are both hidden
                        // before the code is checked, so this happens on 200, on 406 and on any
                        // other code.
                        ProgressHelper.getInstance(activity).hide(activity);
                        postToUi(new Runnable() {
                            @Override
                            public void run() {
                                restCountText.setVisibility(View.GONE);
                            }
                        });
                        // On 200 the comment is added to the list locally, without a reload. An
                        // AppCommentInfo is built from the sent text, given the returned id, set
                        // to approve state 2 and passed to commentHelper.addComment.
                        if (code == 200) {
                            //成功，自动增加评论
                            activity.showToast(activity.getString(R.string.commit_success), Toast.LENGTH_SHORT);
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    commentInput.setText("");
                                }
                            });
                            hideSoftInput();
                            AppCommentInfo info = AppCommentInfo.create(activity, content, appInfo);
                            // The id is the cid text written by the request, parsed as a long.
                            info.setCommentId(Long.parseLong(cid.toString()));
                            info.setApproveState(2);
                            CommentHelper helper = getCommentHelper();
                            if (helper != null) {
                                helper.addComment(info);
                            }
                        } else if (code == 406) {
                            // A 406 clears the input and shows the server's message in a dialog
                            // that cannot be cancelled, managed under id 54739763, which its
                            // button dismisses. Other codes show nothing beyond the hidden
                            // progress.
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    commentInput.setText("");
                                    hideSoftInput();
                                    final DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
                                    builder.setMessageText(resultHolder.getMessage())
                                        .setTitleRes(R.string.dialog_exit_title)
                                        .setPositiveRes(R.string.comment_postive_know)
                                        .setCancelable(false)
                                        .setPositiveListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.dismissDialogSafe(54739763);
                                            }
                                        });

                                    final DialogBuilder dlg = builder.create();
                                    activity.showManagedDialog(54739763, dlg);
                                }
                            });
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Every result goes to commentHelper first. Request 17 with RESULT_OK is the return from the
     * login screen that obtainGiftCode opened, and it retries the claim. Weibo SSO and Tencent
     * results are forwarded only while the flag set by the last share-item click allows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentHelper != null) {
            commentHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            obtainGiftCode();
        }

        //新浪分享，授权
        if (isWeiboShare && ssoHandler != null && data != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        //qq分享
        if (isQqShare) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    /**
     * Builds prompt 20 from its Bundle. SHARE_WEIBO_ERROR 2 selects the Weibo environment message,
     * and any other value, including an absent key, selects the not-installed message. The
     * positive button opens AppDetailsActivity for an AppInfo carrying only package, name and type
     * 0, with EXTRA_DATA_TYPE 2 and EXTRA_AUTODOWN 1.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 20: {
                final String name = args.getString("EXTRA_SHARE_APP_NAME");
                final String pkg = args.getString("EXTRA_SHARE_APP_PKG");
                final DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
                builder.setTitleText(getResString(R.string.dlg_title_common))
                    .setCancelOnTouchOutside(true);
                if (args.getInt("SHARE_WEIBO_ERROR") == 2) {
                    builder.setMessageText(formatString(R.string.weibo_share_environment_error, new Object[]{name}));
                } else {
                    builder.setMessageText(formatString(R.string.dlg_app_share_uninstalled, new Object[]{name}));
                }
                builder.setNegativeRes(R.string.cancel)
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialogSafe(20);
                        }
                    })
                    .setPositiveText(getResString(R.string.dlg_app_share_go_install))
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(AppCommentActivity.this,
                                AppDetailsActivity.class);
                            AppInfo info = new AppInfo();
                            info.setPackageName(pkg);
                            info.setName(name);
                            info.setType(0);
                            intent.putExtra("EXTRA_DATA", info);
                            intent.putExtra("EXTRA_DATA_TYPE", 2);
                            intent.putExtra("EXTRA_AUTODOWN", 1);
                            startActivity(intent);
                        }
                    });
                return builder.create();
            }
            default:
                return super.onCreateDialog(id, args);
        }
    }

    /**
     * Used by the comment-post worker to add a new comment. It is null when createContentView
     * returned early.
     */
    public CommentHelper getCommentHelper() {
        return commentHelper;
    }

    /**
     * Only info whose app id matches this screen's app triggers a refresh.
     */
    @Override
    public void onInfoChanged(DownloadInfo info) {
        if (this == null) {
            return;
        }

        final long appId = appInfo.getAppId();
        if (appId == info.getAppId()) {
            refreshState(true);
        }
    }

    /**
     * When SettingsManager enables batch refresh and packageId is 5, the bar refreshes whatever
     * ids holds. Otherwise each occurrence of this app's id in ids triggers one refresh, so a
     * repeated id refreshes twice.
     */
    @Override
    public void onIdsStateChanged(long[] ids, int packageId, int downloadListId) {
        if (this == null) {
            return;
        }

        if (SettingsManager.getInstance(this).isBatchRefreshEnabled()
            && packageId == 5) {
            refreshState(true);
        } else if (ids != null) {
            for (long id : ids) {
                if (id == appInfo.getAppId()) {
                    refreshState(true);
                }
            }
        }
    }

    @Override
    public void onProgress(long downloadId, long downloadedSize, long contentSize) {
        // Progress ticks pass init false, so refreshProgressView hands true, not false, as
        // updateProgress's second argument.
        if (downloadId == appInfo.getAppId()) {
            refreshState(false);
        }
    }

    /**
     * Refreshes once for each occurrence of this app's id in downloadIds.
     */
    @Override
    public void onIdsChanged(long[] downloadIds) {
        for (long id : downloadIds) {
            if (id == appInfo.getAppId()) {
                refreshState(true);
            }
        }
    }

    /**
     * Handles an install of this app: it re-reads the installed flag, redraws the bar, may claim a
     * gift, and records the package so repeats are ignored. Packages with an empty name and other
     * apps' packages only pass through the duplicate check.
     */
    @Override
    public void onPackageAdded(PackageInfo info, boolean isNew) {
        if (this == null) {
            return;
        }

        if (info == null) {
            return;
        }

        final String pkgName = info.packageName;
        if (StringUtils2.isEmpty(pkgName)) {
            return;
        }

        // Repeat check against the last accepted package. If version 12 was accepted, another
        // broadcast for version 12 returns here, while version 13 goes on.
        if (null != installedPackage) {
            if (pkgName.equals(installedPackage.packageName)
                && installedPackage.versionCode == info.versionCode) {
                return;
            }
        }

        final String currentPkg = appInfo.getPackageName();
        if (currentPkg.equals(pkgName)) {
            loadInstalledFlag();
            if (appInfo.getPackageName().equals(pkgName)) {
                refreshState(true);
                // After an install, a gift is claimed automatically only when the installed
                // versionCode equals the listed one. Listed 40 and installed 40 claims; installed
                // 39 does not.
                if (isGiftAvailable()
                    && info.versionCode == appInfo.getVersionCode()) {
                    obtainGiftCode();
                }
            }
            installedPackage = info;
        }
    }

    @Override
    public void onPackageRemoved(String packageName, boolean isNew) {
        if (StringUtils2.isEmpty(packageName)) {
            return;
        }

        if (packageName.equals(appInfo.getPackageName())) {
            refreshState(true);
        }

        // Clearing the record lets a later reinstall of the very same version pass the repeat
        // check in onPackageAdded.
        if (null != installedPackage
            && packageName.equals(installedPackage.packageName)) {
            installedPackage = null;
        }
    }

    /** An install ended; no install-result source calls this yet, package broadcasts refresh instead. */
    public void onInstallResult(int status, int flag, String packageName,
        boolean isUpdate) {
        refreshState(true);
    }

    @Override
    public void onDownloadComplete(long downloadId) {
        // Refreshes for any download id, not only this app's. onPauseCleared below does the same.
        refreshState(true);
    }

    @Override
    public void onDownloadUpdated(long downloadId, boolean invisible) {
        // Updates flagged invisible are skipped; any other update refreshes, whatever its id.
        if (!invisible) {
            refreshState(true);
        }
    }

    @Override
    public void onPauseCleared(long downloadId) {
        refreshState(true);
    }

    /** This screen has no page group and no main tab: the task events pass it by. */
    @Override
    public boolean matches(unnamed.BaseChannelView pageGroup) {
        return false;
    }

    @Override
    public void onPageDocked(int position) {
    }

    @Override
    public void onMainGroupClick() {
    }

    /**
     * Collects the enabled share channels in a fixed order and shows them through postToUi.
     * isShareEnabled bit 1 adds both the friend entry (type 3) and the moments entry (type 4), 4
     * adds QQ friend (6), 8 Qzone (2), 16 Weibo (1) and 32 SMS (0). Each entry records whether its
     * package was installed when the list was built.
     */
    public final void buildShareList() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final AppManager aManager = AppManager.getInstance(AppCommentActivity.this);
                final Vector<AppShareInfo> shareList = new Vector<AppShareInfo>();
                // 微信分享
                if (accountManager.isShareEnabled(1)) {
                    final AppShareInfo share = new AppShareInfo();
                    if (aManager.isInstalled("com.tencent.mm")) {
                        share.setInstalled(true);
                    }
                    share.setType(3);
                    share.setTitle(getResString(R.string.weixin_friend_title));
                    share.setIcon(accountManager.getWeixinConfig().getPrimaryIcon());
                    shareList.add(share);
                }

                // 朋友圈分享
                if (accountManager.isShareEnabled(1)) {
                    final AppShareInfo share = new AppShareInfo();
                    if (aManager.isInstalled("com.tencent.mm")) {
                        share.setInstalled(true);
                    }
                    share.setType(4);
                    share.setTitle(getResString(R.string.weixin_friend_circle_title));
                    share.setIcon(accountManager.getWeixinConfig().getSecondIcon());
                    shareList.add(share);
                }

                // QQ好友分享
                if (accountManager.isShareEnabled(4)) {
                    final AppShareInfo share = new AppShareInfo();
                    if (aManager.isInstalled("com.tencent.mobileqq")) {
                        share.setInstalled(true);
                    }
                    share.setType(6);
                    share.setTitle(getResString(R.string.qqfriend_title));
                    share.setIcon(accountManager.getQqZoneConfig().getSecondIcon());
                    shareList.add(share);
                }

                // QQ空间分享
                if (accountManager.isShareEnabled(8)) {
                    final AppShareInfo share = new AppShareInfo();
                    if (aManager.isInstalled("com.tencent.mobileqq")) {
                        share.setInstalled(true);
                    }
                    share.setType(2);
                    share.setTitle(getResString(R.string.qqzone_title));
                    share.setIcon(accountManager.getQqZoneConfig().getPrimaryIcon());
                    shareList.add(share);
                }

                // 新浪微博分享
                if (accountManager.isShareEnabled(16)) {
                    final AppShareInfo share = new AppShareInfo();
                    if (aManager.isInstalled("com.sina.weibo")) {
                        share.setInstalled(true);
                    }
                    share.setType(1);
                    share.setTitle(getResString(R.string.weibo_title));
                    share.setIcon(accountManager.getWeiboShareInfo().getPrimaryIcon());
                    shareList.add(share);
                }

                // 短信分享
                if (accountManager.isShareEnabled(32)) {
                    // Asks the package manager which activities handle an smsto intent. The first
                    // one whose app has FLAG_SYSTEM becomes the single SMS entry; non-system SMS
                    // apps are skipped, and with none there is no entry.
                    final Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("smsto://1000"));
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    final List<ResolveInfo> infos = getPackageManager()
                        .queryIntentActivities(i, 0);
                    if (null != infos && infos.size() > 0) {
                        // Inside this block, appInfo is a local ApplicationInfo that shadows the
                        // AppInfo field.
                        ApplicationInfo appInfo = null;
                        for (int j = 0; j < infos.size(); j++) {
                            // 只选用系统短信应用
                            final ResolveInfo info = infos.get(j);
                            if (null != info.activityInfo) {
                                appInfo = info.activityInfo.applicationInfo;
                                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                    final AppShareInfo share = new AppShareInfo();
                                    share.setTitle(appInfo.loadLabel(getPackageManager())
                                        .toString());
                                    share.setResolveInfo(info);
                                    share.setInstalled(true);
                                    share.setType(0);
                                    shareList.add(share);
                                    break;
                                }
                            }
                        }
                    }
                }
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        showShareDialog(shareList);
                    }
                });
            }
        });
    }

    /**
     * Returns at once while a previous share dialog is still showing. The content view is cast to
     * GridView, which assumes DialogBuilder renders an adapter as a grid. The padding, spacing and
     * empty selector set below apply to that grid.
     */
    private void showShareDialog(final Vector<AppShareInfo> shareList) {
        if (null != shareDialog && shareDialog.isShowing()) {
            return;
        }

        shareAdapter = new ShareListAdapter(this, shareList);
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setTitleText(getResString(R.string.share_dialog_title));
        builder.setAdapter(shareAdapter);
        builder.setCancelOnTouchOutside(false);
        shareDialog = builder.create();
        AlertDialogView dialogView = shareDialog.getContentView();
        dialogView.setTitleExitVisible(true);
        GridView content = (GridView) dialogView.getContentView();
        int gridViewPadding = getResDimension(R.dimen.dlg_share_list_padding);
        content.setPadding(0, gridViewPadding, 0, gridViewPadding);
        int gridViewVSpacing = getResDimension(R.dimen.dlg_share_list_vertical_spacing);
        content.setVerticalSpacing(gridViewVSpacing);
        content.setSelector(R.drawable.nothing);
        content.setBackgroundDrawable(null);
        content.setCacheColorHint(Color.TRANSPARENT);
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Both share flags are reset before the item is handled, so only the share started
                // by this click can set one.
                shareDialog.dismissDialog();
                final Bundle args = new Bundle();
                isWeiboShare = false;
                isQqShare = false;
                final AppShareInfo info = shareList.get(position);
                // SMS sends plain text through ACTION_SEND, aimed at the chosen system component.
                // The text goes in both EXTRA_TEXT and sms_body.
                if (info.getType() == 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String msg = ShareContent.build(AppCommentActivity.this, getPackageName(), appInfo,
                        false, 0);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.putExtra("sms_body", msg);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setComponent(new ComponentName(info.getResolveInfo().activityInfo.packageName,
                        info.getResolveInfo().activityInfo.name));
                    startActivity(intent);
                    // The observer is registered after the SMS screen starts so it can track the
                    // sent message through ActivityResultHub.
                    if (smsObserver != null) {
                        getContentResolver().unregisterContentObserver(smsObserver);
                    }
                    // A new observer replaces any earlier one, and onDestroy unregisters the one
                    // still registered.
                    smsObserver = new ActivityResultHub.ShareUriObserver(AppCommentActivity.this);
                    getContentResolver().registerContentObserver(
                        ActivityResultHub.SMS_URI, true, smsObserver);
                } else if (info.getType() == 3
                    || info.getType() == 4) {
                    if (info.isInstalled()) {
                        // shareToWeixin loads images and must stay off the main thread, so it goes
                        // through TaskRunner.execute. An app that was not installed when the list
                        // was built opens prompt 20 instead.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                shareToWeixin(info);
                            }
                        });

                    } else {
                        args.putString("EXTRA_SHARE_APP_NAME",
                            getResString(R.string.share_weixin_name));
                        args.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mm");
                        showDialogSafe(20, args);
                    }
                } else if (info.getType() == 1) {
                    if (info.isInstalled()) {
                        // Any exception while creating or probing the Weibo API counts as an
                        // unsupported environment.
                        if (weiboConfig == null) {
                            weiboConfig = accountManager.getWeiboShareInfo();
                        }
                        boolean weiboAppOK;
                        try {
                            weiboApi = WeiboShareSDK.createWeiboAPI(AppCommentActivity.this, weiboConfig.getAppKey());
                            weiboAppOK = weiboApi.isWeiboAppSupportAPI();
                        } catch (Exception e) {
                            Logger.e("Weibo Environment Not support!");
                            weiboAppOK = false;
                        }
                        // A supported app reporting API level 10350 is handled like an unsupported
                        // one: it records WEIBO_SHARE and opens prompt 20 with error 2. A missing
                        // app uses error 1, which shows the not-installed message.
                        if (weiboAppOK
                            && weiboApi.getWeiboAppSupportAPI() != 10350) {
                            weiboApi.registerApp();
                            isWeiboShare = true;
                            authorizeWeibo(info);
                        } else {
                            StatsManager.getInstance(AppCommentActivity.this).record("WEIBO_SHARE", 1);
                            args.putString("EXTRA_SHARE_APP_NAME",
                                getResString(R.string.share_weibo_name));
                            args.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
                            args.putInt("SHARE_WEIBO_ERROR", 2);
                            showDialogSafe(20, args);
                        }
                    } else {
                        args.putString("EXTRA_SHARE_APP_NAME",
                            getResString(R.string.share_weibo_name));
                        args.putString("EXTRA_SHARE_APP_PKG", "com.sina.weibo");
                        args.putInt("SHARE_WEIBO_ERROR", 1);
                        showDialogSafe(20, args);
                    }
                } else if (info.getType() == 2
                    || info.getType() == 6) {
                    // QQ friend and Qzone share one Tencent instance. isQqShare is set before the
                    // share so the SDK's activity result comes back through onActivityResult.
                    if (info.isInstalled()) {
                        isQqShare = true;
                        final ShareInfo qzoneConfig = accountManager.getQqZoneConfig();
                        if (tencentApi == null) {
                            tencentApi = Tencent.createInstance(qzoneConfig.getAppKey(), AppCommentActivity.this);
                        }
                        shareToTencent(info);
                    } else {
                        args.putString("EXTRA_SHARE_APP_NAME",
                            getResString(R.string.share_qq_name));
                        args.putString("EXTRA_SHARE_APP_PKG", "com.tencent.mobileqq");
                        showDialogSafe(20, args);
                    }
                }

                // Each click also records SHARE_5400 with a value per item type: 1 gives 6, 2
                // gives 4, 6 gives 5, 4 gives 2, 3 gives 3 and 0 gives 7. Opening the dialog
                // records 1, and a failed Weibo login records 8.
                if (info.getType() == 1) {
                    StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 6);
                } else if (info.getType() == 2) {
                    StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 4);
                } else if (info.getType() == 6) {
                    StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 5);
                } else if (info.getType() == 4) {
                    StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 2);
                } else if (info.getType() == 3) {
                    StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 3);
                } else if (info.getType() == 0) {
                    StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 7);
                }
            }
        });
        showManagedDialog(19, shareDialog);
        StatsManager.getInstance(this).record("SHARE_5400", 1);
    }

    /**
     * Types 3 and 4 use the thumbnail URL and every other type uses the image URL. An empty result
     * falls back to the icon URL, so type 1 with no image URL but an icon URL returns the icon
     * URL. With all of them empty, the empty or null value is returned.
     */
    private String getShareImageUrl(int type) {
        final String iconUrl = appInfo.getIconUrl();
        String result;
        switch (type) {
            case 3:
            case 4:
                result = appInfo.getThumbUrl();
                break;
            default:
                result = appInfo.getImageUrl();
                break;
        }

        if (result == null || StringUtils2.isEmpty(result)) {
            if (iconUrl != null && !StringUtils2.isEmpty(iconUrl)) {
                result = iconUrl;
            }
        }

        return result;
    }

    /**
     * 微博授权
     * @param info
     */
    private void authorizeWeibo(final AppShareInfo info) {
        // Registers with ActivityResultHub first so the Weibo response reaches onWeiboResponse.
        // With a valid saved token it sends at once; otherwise it runs the SSO login, saves the
        // new token with the current time as its save time, and then sends. Both send calls ask
        // for text and image only.
        ActivityResultHub.getInstance().setWeiboListener(this);
        accessToken = accountManager.getWeiboToken();
        if (!isWeiboAuthValid()) {
            AuthInfo authInfo = new AuthInfo(this, weiboConfig.getAppKey(),
                weiboConfig.getRedirectUrl(),
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            ssoHandler = new SsoHandler(this, authInfo);
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onCancel() {
                    String cancelMsg = getResString(R.string.weibo_share_author_cancle);
                    showToast(cancelMsg, Toast.LENGTH_SHORT);
                }

                @SuppressLint("NewApi")
                @Override
                public void onComplete(Bundle values) {
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                    // An invalid session sends nothing. It toasts the code from the bundle when
                    // one is present and records SHARE_5400 with value 8.
                    if (token.isSessionValid()) {
                        accessToken.setUid(token.getUid());
                        accessToken.setToken(token.getToken());
                        accessToken.setExpiresTime(token.getExpiresTime());
                        accessToken.setSaveTime(System.currentTimeMillis());
                        accountManager.saveWeiboToken(accessToken);
                        sendWeiboMessage(true, true, false, false, false, false);
                    } else {
                        String code = values.getString("code");
                        if (code != null) {
                            String message = getResString(R.string.weibo_share_author_sign_error);
                            message += ", " + code;
                            showToast(message, Toast.LENGTH_SHORT);
                        }

                        StatsManager.getInstance(AppCommentActivity.this).record("SHARE_5400", 8);
                    }
                }

                @Override
                public void onWeiboException(WeiboException arg0) {
                    String wxError = getResString(R.string.weibo_share_author_error);
                    showToast(wxError, Toast.LENGTH_SHORT);
                }
            });
        } else {
            sendWeiboMessage(true, true, false, false, false, false);
        }
    }

    /**
     * 授权是否合法
     */
    private boolean isWeiboAuthValid() {
        // Valid means a non-empty token, non-zero expiry and save time, and no more time since
        // saving than the expiry value, which is used as a duration. Saved at 1,000 with expiry
        // 500, the token is valid at 1,400 (400 ≤ 500) and invalid at 1,600 (600 > 500).
        String token = accessToken.getToken();
        long expiresIn = accessToken.getExpiresTime();
        long saveAt = accessToken.getSaveTime();

        boolean tr = (expiresIn == 0) || (saveAt == 0);
        if (!StringUtils2.isEmpty(token)
            && (!tr)
            && (System.currentTimeMillis() - saveAt <= expiresIn)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 微博分享
     */
    private void sendWeiboMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
        boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // A Weibo app reporting API level 10351 or higher gets the multi-message request; lower
        // levels get the single-object legacy request.
        boolean mIsWeiboAppInstalled = weiboApi.isWeiboAppSupportAPI();
        if (mIsWeiboAppInstalled) {
            int mSupportApiLevel = weiboApi.getWeiboAppSupportAPI();
            if (mSupportApiLevel >= 10351) {
                sendWeiboMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
            } else {
                sendWeiboMessageLegacy(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
            }
        } else {
            String unSupportError = getResString(R.string.weibo_share_version_error);
            showToast(unSupportError, Toast.LENGTH_SHORT);
        }
    }

    private void sendWeiboMessageLegacy(boolean hasText, boolean hasImage, boolean hasWebpage,
        boolean hasMusic, boolean hasVideo) {
        // The legacy message carries one media object, so when the image loads it replaces the
        // text. With text and image requested, the post holds the image if loadShareDrawable
        // returned one and the text otherwise.
        final WeiboMessage weiboMessage = new WeiboMessage();
        if (hasText) {
            weiboMessage.mediaObject = buildWeiboText();
        }
        if (hasImage) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = buildWeiboImage();
                    if (imageObject != null) {
                        weiboMessage.mediaObject = imageObject;
                    }
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    weiboApi.sendRequest(AppCommentActivity.this, request);
                }
            });
        } else {
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;
            weiboApi.sendRequest(this, request);
        }
    }

    private void sendWeiboMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage,
        boolean hasMusic, boolean hasVideo, boolean hasVoice) {
        // The multi message has separate text and image slots, so both are sent when the image
        // loads. The image is fetched on TaskRunner.execute before the request goes out.
        final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = buildWeiboText();
        }
        if (hasImage) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    ImageObject imageObject = buildWeiboImage();
                    if (imageObject != null) {
                        weiboMessage.imageObject = imageObject;
                    }
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    weiboApi.sendRequest(AppCommentActivity.this, request);
                }
            });
        } else {
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            weiboApi.sendRequest(this, request);
        }
    }

    /**
     * The last argument to ShareContent.build matches the share item type, which here is 1 for
     * Weibo. false selects the summary text; shareToTencent and shareToWeixin pass true to get the
     * target URL.
     */
    private TextObject buildWeiboText() {
        TextObject textObject = new TextObject();
        textObject.text =
            ShareContent.build(this, getPackageName(), appInfo, false, 1);
        return textObject;
    }

    /**
     * Returns null when no drawable loads, when it is not a BitmapDrawable, or when the cached
     * file is missing, empty, or larger than 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private ImageObject buildWeiboImage() {
        // 设置weibo图片
        final String shareImage = getShareImageUrl(1);
        ImageObject imageObject = null;
        final Drawable appDrawable = StringUtils2.isEmpty(shareImage) ? null : loadShareDrawable(shareImage);

        if (null != appDrawable && appDrawable instanceof BitmapDrawable) {
            imageObject = new ImageObject();
            final Bitmap bitmap = ((BitmapDrawable) appDrawable).getBitmap();
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The bytes sent are the bitmap re-encoded as PNG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            ByteArrayInputStream isBm =
                new ByteArrayInputStream(output.toByteArray());
            Bitmap thumbBmp = BitmapFactory.decodeStream(isBm);
            byte[] data = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageObject.imageData = data;
            // The file path is looked up under the URL's hashCode, the same key loadShareDrawable
            // uses for the image cache.
            imageObject.imagePath = AzplayStorage.getExistingIconPath(getBaseContext(),
                shareImage.hashCode() + "");
            try {
                File file = new File(imageObject.imagePath);
                if (!file.exists() || file.length() == 0
                    || file.length() > (10 * 1024 * 1024)) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }

        }
        return imageObject;
    }

    /**
     * qq分享
     * @param info
     */
    private void shareToTencent(AppShareInfo info) {
        // Returns without sharing while tencentApi is null. Only types 2 and 6 are sent; any other
        // type only has its shareType stored.
        if (tencentApi == null) {
            return;
        }
        Bundle params = new Bundle();
        int shareType = info.getType();
        // Set before the share so onComplete reports the right type through
        // ActivityResultHub.shareType.
        ActivityResultHub.shareType = shareType;
        // Type 2 goes to Qzone with imageUrl as a one-element list. Type 6 goes to QQ with
        // imageUrl as a single string and an appName formed from app_name followed by the Tencent
        // app id.
        if (shareType == 2) {
            params.putInt("req_type", 1);
            params.putString("title", appInfo.getName());
            String summary = ShareContent.build(this, getPackageName(), appInfo, false,
                2);
            params.putString("summary", summary);
            String targetUrl = ShareContent.build(this, getPackageName(), appInfo, true,
                2);
            params.putString("targetUrl", targetUrl);
            ArrayList<String> shareImages = new ArrayList<String>();
            shareImages.add(getShareImageUrl(shareType));
            params.putStringArrayList("imageUrl", shareImages);
            tencentApi.shareToQzone(this, params, this);
        } else if (shareType == 6) {
            params.putInt("req_type", 1);
            params.putString("title", appInfo.getName());
            String summary = ShareContent.build(this, getPackageName(), appInfo, false,
                6);
            params.putString("summary", summary);
            String targetUrl = ShareContent.build(this, getPackageName(), appInfo, true,
                6);
            params.putString("targetUrl", targetUrl);
            params.putString("imageUrl", getShareImageUrl(shareType));
            params.putString("appName",
                getString(R.string.app_name) + tencentApi.getAppId());
            tencentApi.shareToQQ(this, params, this);
            // The flag is set only after shareToQQ has been called, and only for type 6.
            ShareContent.qqShareFlag = true;
        }
    }

    /**
     * 不可在main thread中执行
     */
    private void shareToWeixin(AppShareInfo info) {
        // Registers with ActivityResultHub first so the response reaches onWeixinResponse. It then
        // builds a web-page message with the app name, summary, target URL and an optional
        // thumbnail from the share image. The chat scene comes from the item type, and shareType
        // is stored just before sendReq so the response reports the right type.
        ActivityResultHub.getInstance().setWeixinListener(this);
        int shareType = info.getType();
        String imageUrl = getShareImageUrl(shareType);
        String summary = ShareContent.build(this, getPackageName(), appInfo, false, shareType);

        final ShareInfo weixinConfig = accountManager.getWeixinConfig();
        final IWXAPI api = WXAPIFactory.createWXAPI(this, weixinConfig.getAppKey(), true);
        api.registerApp(weixinConfig.getAppKey());
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ShareContent.build(this, getPackageName(), appInfo, true, shareType);

        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = appInfo.getName();
        message.description = summary;

        if (imageUrl != null) {
            final Drawable appDrawable = loadShareDrawable(imageUrl);
            if (null != appDrawable) {
                message.thumbData =
                    DrawableUtils.toByteArray(ImageUtils.toBitmap(appDrawable));
            }
        }

        message.mediaObject = webpage;
        SendMessageToWX.Req m = new SendMessageToWX.Req();
        m.transaction = "appstore:" + System.currentTimeMillis();
        m.message = message;

        // Type 3 posts to a chat session and type 4 to the timeline. Any other type leaves the
        // request's default scene.
        if (shareType == 3) {
            m.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == 4) {
            m.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        ActivityResultHub.shareType = shareType;
        api.sendReq(m);
    }

    /**
     * The cache key is the URL's hashCode as a string. A cache miss loads and returns the image
     * under that key, and synchronized keeps concurrent share workers from loading the same image
     * at once.
     */
    private synchronized Drawable loadShareDrawable(String url) {
        final String memKey = String.valueOf(url.hashCode());
        Drawable data = ImageCache.getCached(this, memKey, false);
        if (null == data) {
            data = ImageCache.load(this, memKey, url, false);
        }
        return data;
    }

    /**
     * These three IUiListener methods receive the results of shareToQzone and shareToQQ, which
     * pass this activity as listener. Only onComplete reports the share, using the type kept in
     * ActivityResultHub.shareType.
     */
    @Override
    public void onCancel() {
        Logger.e("qq分享取消");
    }

    @Override
    public void onError(UiError arg0) {
        Logger.e("qq 分享错误");
    }

    @Override
    public void onComplete(Object arg0) {
        Logger.e("qq == 分享成功");
        reportShare(ActivityResultHub.shareType);
    }

    /**
     * errCode 0 reports the share as type 1, the Weibo item type. Cancel and failure are only
     * logged.
     */
    @Override
    public void onWeiboResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                reportShare(1);
                Logger.e("微博分享成功");
                break;
            case 1:
                Logger.e("微博分享取消");
                break;
            case 2:
                Logger.e("微博分享失败");
                break;
        }
    }

    /**
     * Only ERR_OK reports, using the type shareToWeixin stored before sending. Failures and
     * cancels are only logged.
     */
    @Override
    public void onWeixinResponse(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Logger.e("微信分享失败");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.e("微信分享取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                reportShare(ActivityResultHub.shareType);
                Logger.e("微信分享成功");
                break;
        }
    }

    public void reportShare(final int shareType) {
        // 只上报登录用户
        if (accountManager.isLoginRequired()) {
            // The report is sent only when isLoginRequired is false. It carries an empty JSON
            // object, and its result holder is never read.
            return;
        }

        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ResultHolder resultHolder = new ResultHolder();
                JSONObject messageObj = new JSONObject();
                new ShareReportRequest(AppCommentActivity.this)
                    .setParams(0, appInfo.getAppId(), messageObj,
                        shareType)
                    .setOutput(resultHolder).execute();
            }
        });
    }

    public void onMenuItemClick(int menuId) {
    }

}
