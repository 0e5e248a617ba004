/*
 * Shows a forum post, or a product page when pageType is 1, in a paged web view with a bottom bar
 * for replying, praising, favoriting, sharing and choosing a page. Post data arrives through
 * onPostInfo, which fills the share, reply and product fields, builds the action menu once,
 * records the post and runs any action queued by runAfterLogin. Actions that need login either run
 * at once or start the account activity; onActivityResult or a one-shot result listener then
 * reloads the page and resumes the action. Favorite requests run on TaskRunner threads, share
 * currentRequest with a 30-second timeout, and post UI updates back to the main thread.
 */
package com.priravan.market.ui.zhiyoo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.ActionBarActivity;
import com.priravan.market.ui.widget.wheelview.WheelView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBarLayout;
import unnamed.ActionItemView;
import unnamed.AddFavRequest;
import unnamed.AppDownloadManager;
import unnamed.AppInfoRequest;
import unnamed.AppNavigator;
import unnamed.AppPreferenceStore;
import unnamed.ArrayWheelAdapter;
import unnamed.TaskRunner;
import unnamed.BaseMarketDialog;
import unnamed.BaseRequest;
import unnamed.ClickThrottle;
import unnamed.DelFavRequest;
import unnamed.DraftSender;
import unnamed.FavoriteItem;
import unnamed.HashUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.LoginRequest2;
import unnamed.MenuItem;
import unnamed.OnWheelChangedListener;
import unnamed.OpPathLabels;
import unnamed.PostLoadedDao;
import unnamed.PostZanRequest;
import unnamed.ReplyPostBar;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;

/**
 * The activity is its own handler for action items, bottom-bar clicks, the praise animation, menu
 * items, draft status changes and title-bar double taps and navigation, so most user input is
 * dispatched through the switch statements below.
 */
public class PostDetailsActivity extends WebPagePagingActivity implements
        ActionBarLayout.OnActionItemClickListener, View.OnClickListener,
        Animation.AnimationListener, ActionBarActivity.MenuItemListener,
        DraftSender.StatusListener, TitleActionBar.OnDoubleClickListener, TitleActionBar.OnNavigationListener {
    /**
     * Comes from the "POST_INFO" intent extra in initData. Its post key is the default URL, and
     * its thread id keys praises, favorites, draft matching and the vote result, so most actions
     * assume it is non-null.
     */
    private CommonInfo postInfo;
    /**
     * Parsed from "TID" in onPostInfo and 0 until then; onClick and onActionItemClick read 0 as
     * "details not loaded yet".
     */
    private long threadId;
    /**
     * Parsed from "FID" in onPostInfo; 0 blocks replying the same way threadId does.
     */
    private long forumId;
    /**
     * Non-null while a favorite add or remove request is in flight. It is written on TaskRunner
     * threads and read by the timeout on the UI thread, hence volatile.
     */
    private volatile BaseRequest currentRequest;
    /**
     * The share fields below are filled from "SHAREPOST", "SINASHARE", "SHARE_ICON" and "SHAREURL"
     * in onPostInfo and handed to setShareInfoWithExtra by sharePost.
     */
    private String shareText;
    private String sinaShareText;
    private String shareIcon;
    private String shareUrl;
    private TextView replyView;
    private TextView pageIndicator;
    private ImageView favButton;
    private ImageView praiseButton;
    private LinearLayout originalPart;
    private ReplyPostBar replyBar;
    private String postTitle;
    /**
     * The launching intent's action, passed on to replyBar.bind.
     */
    private String intentAction;
    /**
     * Read from "REQUIRE_REFRESH", which defaults to 1 (true); when true, onStatusChanged reloads
     * page 1 after the user's own reply is sent.
     */
    private boolean refreshOnReply;
    private RelativeLayout pagePickerView;
    private RelativeLayout pagePickerShadow;
    private WheelView pageWheel;
    /**
     * Rebuilt on each opening of the page picker, so it always has one label per current page.
     */
    private String indexLabels[];
    private RelativeLayout indexSelectLayout;
    private WindowManager windowManager;
    private InputMethodManager inputMethodManager;
    private int screenHeight;
    private int screenWidth;
    /**
     * Top and bottom padding in pixels that PageNumberAdapter applies to every wheel row.
     */
    private int itemPadding = 4;
    private boolean favoriteBusy = false;
    /**
     * False until the first onPostInfo; it gates the title-bar tap and makes setupActionMenu a
     * one-shot.
     */
    private boolean detailsLoaded;
    /**
     * 0 shows all replies and 1 the see-landlord view; getCareType hands this value to the base
     * loader.
     */
    private int seeLandlordMode = 0;
    /**
     * 1 while the page-picker overlay is attached to the window manager, 0 otherwise; the back-key
     * handler removes the overlay only when it is 1.
     */
    private int pickerState = 0;
    /**
     * Integer.MIN_VALUE means no vote was made. onVoteClick("3") sets it to 3, and finish then
     * returns choiceID 3 with the thread id.
     */
    private int choiceId = Integer.MIN_VALUE;

    @Override
    protected String getDefaultUrl() {
        // Null when the activity was started without a "POST_INFO" extra.
        return postInfo != null ? postInfo.getPostKey() : null;
    }

    /**
     * Does nothing; onPageLoaded and onUserPageClick both route here, so those callbacks have no
     * visible effect.
     */
    private void onNoopRefresh() {
    }

    @Override
    protected String getThreadFromId() {
        return threadFromId;
    }

    @Override
    protected void onVoteClick(String msg) {
        // A message that is not an integer, such as "abc", is ignored and the previous choiceId
        // stays in place.
        try {
            choiceId = Integer.valueOf(msg);
        } catch (NumberFormatException e) {

        }
    }

    private String threadFromId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The same id is removed again in onDestroy, which keeps the operation-path labels
        // balanced across this screen's lifetime.
        OpPathLabels.appendId(1342439424L);
        // Paired with removeListener in onDestroy, so onStatusChanged stops reaching this activity
        // once it is destroyed.
        DraftSender.getInstance(getApplicationContext()).addListener(this);
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        intentAction = getIntent().getAction();
        // The screen size, inputMethodManager and intentAction are set before super.onCreate;
        // fields assigned after it, such as threadFromId, are still null while the base onCreate
        // runs.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        super.onCreate(savedInstanceState);
        // Reset after base setup so that the first onPostInfo builds the action menu.
        detailsLoaded = false;
        // getThreadFromId returns null until this line has run.
        threadFromId = getIntent().getStringExtra("threadFromId");
    }

    @Override
    public ActionBarLayout createActionBar() {
        // The base class must return a TitleActionBar here, or the cast throws ClassCastException.
        TitleActionBar actionBar = (TitleActionBar) super.createActionBar();
        setMenuListener(this);
        actionBar.setOnDoubleClickListener(this);
        // A single tap on the title bar jumps back to page 1 and reloads it, but only after the
        // post details have arrived.
        actionBar.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (detailsLoaded) {
                    selectPage(1, false);
                    loadPageData();
                }

            }
        });
        return actionBar;
    }

    @Override
    public void onDoubleClick() {
        // WebView.pageUp(true) jumps straight to the top of the current page rather than scrolling
        // by half a screen.
        pager.getCurrentView().getWebView().pageUp(true);
    }

    /**
     * Called once from onPostInfo. Product pages (pageType 1) get share and favorite icons; every
     * other type gets a drop-down holding the see-landlord and sorting entries, plus the menu and
     * navigation listeners.
     */
    private void setupActionMenu(int pageType) {
        final TitleActionBar actionbar = this.titleActionBar;
        if (pageType == 1) {
            actionbar.addActionItem(R.id.share, R.drawable.actionbar_share, null);
            actionbar.addActionItem(R.id.post_add_favorite,
                    R.drawable.selector_actionbar_collect, null);
            actionbar.setTitle(R.string.experience_product_details_title);
            // The 500 ms delay gives the newly added share item time to be laid out, so its window
            // position can be measured for the bubble.
            postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    showFreeApplyBubble(actionbar.getActionViewById(R.id.share));
                }
            }, 500l);
        } else {
            actionbar.addActionItem(R.id.post_details_submenu,
                    R.drawable.actionbar_pop_down, null);
            actionbar.addSubItemWithIcon(R.id.post_details_submenu, R.id.see_landlord, null,
                    getString(R.string.see_landlord));
            actionbar.addSubItemWithIcon(R.id.post_details_submenu, R.id.post_main_sorting, null,
                    getString(R.string.detail_post_sorting));
            actionbar.setTitle(R.string.post_detail);
            setMenuListener(this);
            actionbar.setOnNavigationListener(this);
        }
    }

    private PopupWindow freeApplyPopup;

    /**
     * With no "FREE_APPLY" text, or once the activity is destroyed, this only dismisses a bubble
     * that is already showing and returns.
     */
    private void showFreeApplyBubble(View anchor) {
        if (StringUtils2.isEmpty(freeApplyText) || isDestroyed()) {
            if (freeApplyPopup != null && freeApplyPopup.isShowing()) {
                freeApplyPopup.dismiss();
                freeApplyPopup = null;
            }
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(freeApplyText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.text_size_15_pt));
        textView.setTextColor(getColorCompat(R.color.color_C8));
        textView.setSingleLine(true);
        textView.setBackgroundResource(R.drawable.ic_bubble_share_normal);
        textView.setGravity(Gravity.CENTER);
        PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.freeApplyPopup = popup;
        // Both positions go into one reused array: first the title bar's top edge gives y, the
        // bottom of the bar, and then the anchor's left edge is measured.
        final int[] location = new int[2];
        getTitleActionBar().getLocationInWindow(location);
        int y = location[1] + getTitleActionBar().getHeight();
        anchor.getLocationInWindow(location);
        // With Gravity.RIGHT, x counts from the right edge, so the bubble's right side sits near
        // the anchor's centre minus an offset. Example: bar width 1080, anchor at x 960 and 96
        // wide gives 1080 - 960 - 48 = 72, minus the offset dimension.
        popup.showAtLocation(anchor,
                Gravity.TOP | Gravity.RIGHT, getTitleActionBar().getWidth() - location[0] - anchor.getWidth() / 2
                        - getDimen(R.dimen.share_2_free_apply_offset_x), y);
    }

    @Override
    public View createBottomView() {

        // Both layouts put replyBar at child index 0, under the other children of the FrameLayout.
        // The product layout wires reply, buy and apply; the post layout wires praise, reply, page
        // choice, favorite and share.
        FrameLayout parentView;
        if (pageType == 1) {
            parentView = (FrameLayout) inflateLayout(R.layout.fragment_product_details_bottom);
            replyBar = new ReplyPostBar(this);
            parentView.addView(replyBar, 0);
            originalPart = (LinearLayout) parentView.findViewById(R.id.original_part);
            parentView.findViewById(R.id.click_to_reply).setOnClickListener(this);
            buyButton = (TextView) parentView.findViewById(R.id.click_to_buy);
            buyButton.setOnClickListener(this);
            applyButton = (TextView) parentView.findViewById(R.id.click_to_apply);
            applyButton.setOnClickListener(this);
        } else {
            parentView = (FrameLayout) inflateLayout(R.layout.post_details_bottompart1);
            replyBar = new ReplyPostBar(this);
            parentView.addView(replyBar, 0);
            originalPart = (LinearLayout) parentView.findViewById(R.id.original_part);
            praiseButton = (ImageView) parentView.findViewById(R.id.click_dianzan);
            replyView = (TextView) parentView.findViewById(R.id.click_to_reply);
            pageIndicator = (TextView) parentView.findViewById(R.id.click_choose_page);

            praiseButton.setOnClickListener(this);
            replyView.setOnClickListener(this);
            pageIndicator.setOnClickListener(this);

            // Fills in the "current/total" text before any page has been selected.
            updatePageIndicator(getCurrentPage());
            favButton = (ImageView) parentView.findViewById(R.id.click_fav);
            parentView.findViewById(R.id.click_fav).setOnClickListener(this);
            parentView.findViewById(R.id.click_share).setOnClickListener(this);
        }
        // 屏蔽 replyBar 的触摸事件处理
        addIgnoredView(replyBar);
        return parentView;
    }
    
    /**
     * Shows a 1-based page number; index 0 of 5 pages reads "1/5页". The product layout has no
     * indicator, so the null check makes this a no-op there.
     */
    public void updatePageIndicator(int pageIndex){
        if(pageIndicator != null){
            pageIndicator.setText((pageIndex+1) + "/" + getPageCount() + "页");
        }
    }

    /**
     * Filled from "FREE_APPLY"; an empty value means showFreeApplyBubble shows nothing.
     */
    private String freeApplyText;
    /**
     * Compared with the PRODUCT_STATE constants below in updateApplyButton.
     */
    private int productState;
    /**
     * Comes from "APPLY_STATE", or is set to 2 locally after a login started with
     * REQUEST_LOGIN_FOR_BUY.
     */
    private int applyState;
    private TextView applyButton;
    private TextView buyButton;
    /**
     * Empty or missing hides the buy button in updateBuyButton.
     */
    private String buyUrl;
    private static final int PRODUCT_STATE_NULL = 1;
    private static final int PRODUCT_STATE_ON_SHELL = 2;
    private static final int PRODUCT_STATE_OFF_SHELL = 3;
    private static final int PRODUCT_STATE_ON_SALE = 4;

    @Override
    protected void onDestroy() {
        // Stops draft callbacks, clears the reply bar's attachments and unwinds the operation-path
        // labels before the base class is torn down.
        DraftSender.getInstance(getApplicationContext()).removeListener(this);
        if (replyBar != null) {
            replyBar.clearAttachments();
        }
        OpPathLabels.removeBackward(1342439424L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        // Set before super.onDestroy so isDestroyed already reports true on pre-API-17 devices.
        destroyedFlag = true;

        super.onDestroy();
    }

    @Override
    public boolean isRootPageBack() {
        return false;
    }

    private boolean destroyedFlag;
    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older devices fall back
        // to the flag set in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyedFlag;
        }
    }

    @Override
    public boolean isItemEnabled(MenuItem menuItem) {
        return menuItem.isEnabled();
    }

    private volatile boolean refreshing = false;
    
    @Override
    protected String initViews() {
        return getString(R.string.post_detail);
    }

    // Wheel page picker shown as an overlay window
    private void showPagePicker(){
        // A post with one page or none never opens the picker.
        if (getPageCount() <= 1) {
            return;
        }
        OpPathLabels.reportOpPathSimple(this, 1342439430);
        windowManager = getWindowManager();
        // A full-screen translucent window that watches outside touches is stacked over the
        // activity through its own window manager.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pagePickerView = (RelativeLayout) layoutInflater.inflate(
                R.layout.post_details_popup, null);
        // The wrapper layout takes over the back key while the overlay is shown. ACTION_DOWN with
        // no repeat starts tracking and is consumed; the matching ACTION_UP removes the overlay
        // only if it was tracked, not canceled, and pickerState is still 1. Any other key goes to
        // the default dispatch.
        indexSelectLayout = new RelativeLayout(PostDetailsActivity.this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    // Without a dispatcher state, back tracking is impossible, so the event goes
                    // through unchanged.
                    if (state == null) {
                        return super.dispatchKeyEvent(event);
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        state = getKeyDispatcherState();
                        if (state != null) {
                            state.startTracking(event, this);
                        }
                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        state = getKeyDispatcherState();
                        if (state != null && state.isTracking(event) && !event.isCanceled()
                                && pickerState == 1) {
                            windowManager.removeView(this);
                            pickerState = 0;
                            return true;
                        }
                    }

                } 
                return super.dispatchKeyEvent(event);
            }
        };
        indexSelectLayout.addView(pagePickerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Every later dismissal (cancel, shadow, confirm or back) removes this view and sets
        // pickerState back to 0.
        windowManager.addView(indexSelectLayout, params);
        pickerState = 1;
        pagePickerShadow = (RelativeLayout) pagePickerView
                .findViewById(R.id.shadowpart);
        pagePickerShadow.setOnClickListener(this);
        pageWheel = (WheelView) pagePickerView
                .findViewById(R.id.select_page);
        pageWheel.setVisibleItems(5);
        pageWheel.setIsForum(true);
        // Each wheel move tells the adapter which row is selected and redraws the rows, so only
        // that row uses the dark text colour.
        pageWheel.addOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (pageAdapter != null) {
                    pageAdapter.setSelectedPage(newValue);
                    pageWheel.refreshItems(true);
                }
            }
        });

        TextView cancelbutton = (TextView) pagePickerView
                .findViewById(R.id.cancel_btn);
        TextView surebutton = (TextView) pagePickerView
                .findViewById(R.id.sure_btn);
        cancelbutton.setOnClickListener(this);
        surebutton.setOnClickListener(this);

        // Labels are 1-based: for 3 pages the wheel shows "第1页" to "第3页" at indexes 0 to 2.
        indexLabels = new String[getPageCount()];
        for (int i = 0; i < getPageCount(); ++i) {
            indexLabels[i] = "第" + (i + 1) + "页";
        }

        // Both the adapter highlight and the wheel position start at the page now in view.
        pageAdapter = new PageNumberAdapter(this, indexLabels, getCurrentPage());
        pageAdapter.setItemPadding(20);
        pageWheel.setViewAdapter(pageAdapter);
        pageWheel.setCurrentItem(getCurrentPage());
    }

    /**
     * The editor opens only through AppNavigator.checkBindTel. Once it runs, the input part
     * replaces the original bottom bar, the reply target is applied again, and the keyboard is
     * shown for the focused input.
     */
    private void showReplyEditor() {
        AppNavigator.checkBindTel(this, new Runnable() {
            @Override
            public void run() {
                replyBar.inputPart.setVisibility(View.VISIBLE);
                originalPart.setVisibility(View.GONE);
                replyBar.setReplyTarget(replyBar.replyTarget);
                replyBar.replyInput.requestFocus();
                setSoftInputVisible(replyBar.replyInput, true);
            }
        });
    }

    @Override
    protected void onChangeReplyMode(String content) {
        if (StringUtils2.isEmpty(content)) {
            return;
        }
        this.pendingPayload = content;
        AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(this);
        if (!appPreferenceStore.isLoginRequired()) {
            OpPathLabels.reportOpPathSimple(this, 1342439433);
        	replyBar.setReplyTarget(pendingPayload);
        }else{
        	Intent intent = new Intent(this, AccountTransactionsActivity.class);
        	startActivityForResult(intent, 7);
        }
       
    }

    @Override
    protected void onImageClick(String imagesListStr) {
        // Expects JSON with a "CURIMAGE" string and an "ALLIMAGE" array. If parsing fails, the
        // preview still opens with whatever was read before the failure.
        if(null==imagesListStr) return;
        String curImage="";
        ArrayList<String> imagesList=new ArrayList<String>();
        try {
            JSONObject json = new JSONObject(imagesListStr);
            curImage=json.optString("CURIMAGE");
            JSONArray jsonArray=json.getJSONArray("ALLIMAGE");
            for(int i=0;i<jsonArray.length();i++){
                imagesList.add((String)jsonArray.opt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The preview activity receives the current image as "CURRENT" and the full list as
        // "ALLIMG".
        Intent intent=new Intent(this, PostImagePreviewActivity.class);
        intent.setAction("POSTDETAILS");
        intent.putExtra("CURRENT", curImage);
        intent.putStringArrayListExtra("ALLIMG", imagesList);
        startActivity(intent) ;
    }

    @Override
    protected void onPostInfo(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }
        jsonData.optString("USER_ID");
        // The forum and thread ids become non-zero here, which is what lets replies and the
        // default action items go ahead.
        forumId = Long.parseLong(jsonData.optString("FID"));
        threadId = Long.parseLong(jsonData.optString("TID"));
        postTitle = jsonData.optString("POST_TITLE");
        postInfo.setTitle(postTitle);
        postInfo.setThreadId(threadId);
        shareText = jsonData.optString("SHAREPOST");
        sinaShareText = jsonData.optString("SINASHARE");
        shareUrl = jsonData.optString("SHAREURL");
        // "ALLOWPOST" defaults to 1, so replying is allowed unless the server sends 0.
        replyAllowed = jsonData.optInt("ALLOWPOST", 1) != 0;
        freeApplyText = jsonData.optString("FREE_APPLY");
        if (replyAllowed) {
            // Set by a REQUEST_LOGIN_FOR_REPLY result: the reload after login ends here and opens
            // the editor. Posting it lets this callback finish first.
            if (pendingReplyAfterLogin) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showReplyEditor();
                    }
                });
                pendingReplyAfterLogin = false;
            } else if (pendingReloadAfterLogin) {
                pendingReloadAfterLogin = false;
            }
        } else {
            showMessage(getText(R.string.disallow_reply), Toast.LENGTH_LONG);
        }
        shareIcon = jsonData.optString("SHARE_ICON");
        // "REQUIRE_REFRESH" defaults to 1, so refreshing on reply is on unless the server sends
        // another value.
        refreshOnReply = jsonData.optInt("REQUIRE_REFRESH", 1) == 1;
        // Locked with the other activity-level state; the check keeps reloads from adding the
        // action items a second time.
        synchronized (this) {
            if (!detailsLoaded) {
                detailsLoaded = true;
                setupActionMenu(pageType);
            }
        }
        // Product pages refresh buy and apply state; post pages refresh the page indicator, whose
        // total may have changed.
        if (pageType == 1) {
            buyUrl = jsonData.optString("BUY_URL");
            bindProductState(jsonData);
            updateBuyButton();
            updateApplyButton();
        } else {
            updatePageIndicator(getCurrentPage());
        }
        replyBar.bind(originalPart, postInfo, jsonData, intentAction);
        detailsLoaded = true;
        // Record the opened post
        if (postInfo != null && postTitle.length() > 0 && !StringUtils2.isBlank(postInfo.getPostKey(), true)) {
            // Each opened post is stored as type 1, with the current time in milliseconds as a
            // string, and needs a non-empty title and a non-blank post key.
            FavoriteItem item = new FavoriteItem();
            item.setThreadId(postInfo.getThreadId());
            item.setTitle(postTitle);
            item.setTime("" + System.currentTimeMillis());
            item.setUrl(postInfo.getPostKey());
            item.setType(1L);
            PostLoadedDao.getInstance(this).insert(item);
        }
        // Closes the progress dialog that runAction shows while it waits for this reload.
        dismissDialogById(DIALOG_PROGRESS);
        // The queued action is taken and cleared under the lock shared with runAction's 60-second
        // expiry, so it runs at most once and never after it expires.
        synchronized (this) {
            if (pendingAction != null) {
                final Runnable action = pendingAction;
                pendingAction = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        action.run();
                    }
                });
            }
        }
    }

    @Override
    protected void onVideoRecommend(String jsonData) {
        // Opens the recommended post from "POST_URL" with FLAG_ACTIVITY_CLEAR_TOP. An empty URL
        // does nothing, and bad JSON is only logged.
        String url;
        try {
            url = new JSONObject(jsonData).optString("POST_URL");
            if(!StringUtils2.isEmpty(url)){
                AppNavigator.startPostDetails(this, url, null, -1,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPageSelected(int pageIndex) {
        updatePageIndicator(pageIndex);
    }

    @Override
    protected void onLoginChanged(boolean loading) {
        if (!loading) {
            return;
        }
        postRunnable(new Runnable() {
            @Override
            public void run() {
                praiseButton.setEnabled(false);
            }
        });
    }

    @Override
    protected void onPageLoaded(String text) {
        onNoopRefresh();

    }

    @Override
    protected void onTouchFinished() {
        if (replyBar != null) {
            replyBar.resetInputState();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        postInfo = intent.getParcelableExtra("POST_INFO");
        if (postInfo != null) {
            setArgs(new Object[]{postInfo.getPostKey()});
        }
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
        // getSortOrder is compared with R.id values here, so it carries the id the item was
        // created with.
        switch (menuItem.getSortOrder()) {
        case R.id.post_add_favorite:
            toggleFavorite();
            break;
        
        // Each tap flips between sort modes 2 and 1 and reloads through setSortMode(..., true).
        // The label is detail_post_main_sorting after a switch to 1 and detail_post_sorting after
        // a switch to 2.
        case R.id.post_main_sorting:
            if(MarketApplication.isNetworkDisabled()){
                showToast(getString(R.string.connect_internet_error), Toast.LENGTH_SHORT);
            }else{
                OpPathLabels.appendId(1342439429L);
                if (getSortMode() == 2) {
                    setSortMode(1, true);
                    menuItem.setLabel(this.getString(R.string.detail_post_main_sorting));
                } else {
                    setSortMode(2, true);
                    menuItem.setLabel(this.getString(R.string.detail_post_sorting));
                }                
            }
            break;

        // Flips seeLandlordMode between 0 and 1 and relabels the entry with the other choice. It
        // then restarts at page 1, because getCareType now gives the loader a different value.
        case R.id.see_landlord:
            if(MarketApplication.isNetworkDisabled()){
                showToast(getString(R.string.update_net_error_txt), Toast.LENGTH_SHORT);
            }else{
                OpPathLabels.appendId(1342439426L);
                if (seeLandlordMode == 0) {
                    seeLandlordMode = 1;
                    menuItem.setLabel(this.getString(R.string.see_all));
                } else {
                    seeLandlordMode = 0;
                    menuItem.setLabel(this.getString(R.string.see_landlord));
                }
                
                selectPage(1, false);
                loadPageData();
            }
            break;
        default:
            break;
        }

    }

    /**
     * One dialog id is shared by the favorite requests, runAction and the app-info lookup, so any
     * of them may dismiss a dialog shown by another.
     */
    private static final int DIALOG_PROGRESS = 2; // 对话框 id

    /**
     * An action waiting for the post-login reload. runAction sets it, onPostInfo runs and clears
     * it, and a 60-second expiry drops it if the reload never arrives.
     */
    private Runnable pendingAction;

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
        case DIALOG_PROGRESS: // 进度对话框
            final LoadingDialog progressDialog = new LoadingDialog(this);
            dialog = progressDialog;
            progressDialog.setCancelable(false);
            progressDialog.setDialogTitle(getString(R.string.comment_sending));
            break;

        default:
            dialog = super.onCreateDialog(id, args);
            break;
        }
        return dialog;
    }

    /**
     * Used for post pages: the bottom-bar favorite icon follows isFavorite, and the drop-down
     * adapter reloads its children. Both steps are posted, since callers may be on TaskRunner
     * threads.
     */
    private void refreshFavoriteState() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                favButton.setImageResource(isFavorite() ? R.drawable.btn_collect_success : R.drawable.btn_collect);
            }
        });
        if (actionBar != null) {
            if (menuAdapter != null) {
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        MenuItem parent = actionBar.findActionItem(R.id.post_details_submenu);
                        if (parent != null) {
                            menuAdapter.setItems(parent.getChildren());
                        }
                    }
                });
            }
        }
    }

    /**
     * Offline shows a toast. A user who must log in is sent to login with
     * REQUEST_LOGIN_FOR_PRAISE, whose result calls this again. Otherwise the button animates and a
     * background PostZanRequest sends the thread id and UID.
     */
    private void praisePost() {
        if (!MarketApplication.isNetworkDisabled()) {
            AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(this);
            if (!appPreferenceStore.isLoginRequired()) {
                Animation scaleAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.praise_animation_scale);
                scaleAnimation.setAnimationListener(this);
                praiseButton.startAnimation(scaleAnimation);

                OpPathLabels.appendId(1342439427L);
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        PostZanRequest request = new PostZanRequest(
                                PostDetailsActivity.this);
                        request.setPath(OpPathLabels.getPath());
                        long threadId = postInfo.getThreadId();
                        String uid = AppPreferenceStore.getInstance(PostDetailsActivity.this).getUID();
                        int status = request.setInput(Long.valueOf(threadId), uid).send();
                        // Only status 200 reloads the page, on the UI thread, and shows the
                        // success toast; other statuses are silent.
                        if (status == 200) {
                            postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    loadPageData();
                                }
                            });
                            showToastRes(R.string.zan_success,
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
            } else {
                Intent intent = new Intent(this, AccountTransactionsActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_FOR_PRAISE);
            }
        } else {
            showToastRes(R.string.network_inavailable, Toast.LENGTH_SHORT);
        }
    }

    /**
     * REQUEST_LOGIN_FOR_REPLY is handled in onActivityResult; the literal codes 1 and 7 are
     * handled there as well.
     */
    private static final int REQUEST_LOGIN_FOR_REPLY = 8;
    private static final int REQUEST_LOGIN_FOR_PRAISE = 10;

    private static final int REQUEST_LOGIN_FOR_RELOAD = 11;
    
    private static final int REQUEST_LOGIN_FOR_BUY = 0x0F01;

    /**
     * True until "ALLOWPOST" says otherwise, so a reply tapped before details load is blocked by
     * the zero-id check rather than by this flag.
     */
    private boolean replyAllowed = true;
    private boolean pendingReplyAfterLogin = false;
    private boolean pendingReloadAfterLogin = false;
    
    /**
     * Content from onChangeReplyMode, kept so it can be applied as the reply target after a login
     * round trip.
     */
    private String pendingPayload;
    @Override
    public void onClick(final View widget) {
        switch (widget.getId()) {
            case R.id.click_to_reply:
                // Reply checks run in order: replies disallowed, details not loaded or offline,
                // then a 1000 ms throttle against double taps.
                if (!replyAllowed) {
                    showMessage(getText(R.string.disallow_reply), Toast.LENGTH_LONG);
                    return;
                }

                if (forumId == 0L || threadId == 0L || MarketApplication.isNetworkDisabled()) {
                    showMessage(getText(R.string.network_inavailable), Toast.LENGTH_LONG);
                    return;
                }
                
                if (ClickThrottle.isThrottled(1000)) {
                    return;
                }
                AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(this);
                // A logged-in user opens the editor directly; otherwise the login result under
                // REQUEST_LOGIN_FOR_REPLY reloads the page and onPostInfo opens the editor.
                if(!appPreferenceStore.isLoginRequired()){
                	showReplyEditor();
                    OpPathLabels.reportOpPathSimple(this, 1342439428);
                }else{
                	Intent intent = new Intent(this, AccountTransactionsActivity.class);
                	startActivityForResult(intent, REQUEST_LOGIN_FOR_REPLY);
                }
                break;
            
        case R.id.click_to_buy:
            // buyUrl comes from "BUY_URL"; the button is visible only when it is non-empty.
            AppNavigator.openWebPage(this, buyUrl, "");
            break;
        case R.id.click_to_apply:
            openInZhiyoo();
                break;
        case R.id.click_dianzan:
            if (ClickThrottle.isThrottled(1000)) {
                return;
            }
            praisePost();
            break;
        case R.id.click_choose_page:
            if (ClickThrottle.isThrottled(1000)) {
                return;
            }
            showPagePicker();
            break;
        case R.id.click_fav:
            toggleFavorite();
            break;
        case R.id.click_share:
            sharePost();
            break;
        // Tapping the shadow or cancel closes the picker without changing page; the isShown check
        // avoids removing a view that is not attached.
        case R.id.shadowpart:
        case R.id.cancel_btn:
            if (indexSelectLayout != null && indexSelectLayout.isShown()) {
                windowManager.removeView(indexSelectLayout);
                pickerState = 0;
            }
            break;
        case R.id.sure_btn:
            if (indexSelectLayout != null && indexSelectLayout.isShown()) {
                windowManager.removeView(indexSelectLayout);
                pickerState = 0;
            }
            // Wheel items are 0-based and pages 1-based, so wheel item 2 asks for page 3.
            getPageViewAt(pageWheel.getCurrentItem()+1);
            break;
            
            
            default:
            break;
        }

    }

    /**
     * Hides the keyboard, then hands the post's share fields to the share helper with image
     * compression on. shareIcon fills two of the arguments.
     */
    private void sharePost() {
        OpPathLabels.reportOpPathSimple(this, 1342439431);
        hideSoftKeyboard();
        setShareInfoWithExtra(postTitle, shareIcon, shareText, shareUrl, shareIcon, sinaShareText);
        shareHelper.setCompressImage(true);
        refreshShare();
    }



    @Override
    public void onActionItemClick(View view) {
        // Only views tagged with a MenuItem are handled. The drop-down logs the path and opens
        // through the base class; favorite and share are handled here; any other item reaches the
        // base class only after both ids have loaded.
        if (view == null) {
            return;
        }
        Object tag = view.getTag();
        if (!(tag instanceof MenuItem)) {
            return;
        }
        MenuItem menuItem = (MenuItem) tag;
        switch (menuItem.getSortOrder()) {
        case R.id.post_details_submenu:
            OpPathLabels.reportOpPathSimple(this, 1342439432);
            super.onActionItemClick(view);
            break;
        case R.id.post_add_favorite:
            toggleFavorite();
            break;
        case R.id.share:
            sharePost();
            break;
        default:
            if (forumId != 0L && threadId != 0L) {
                super.onActionItemClick(view);
            }
            break;
        }
    }

    private PageNumberAdapter pageAdapter;

    @Override
    public boolean useCustomTitle() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 菜单键
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onActionItemClick(actionBar.getActionView(R.id.post_details_submenu));
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            hideSoftKeyboard();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void hideSoftKeyboard() {
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected void refreshActionMenu() {
        if (pageType == 1) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    ActionItemView item = getTitleActionBar()
                            .getActionView(R.id.post_add_favorite);
                    if (isFavorite()) {
                        item.setTagIcon(R.drawable.bn_collect_selected);
                    } else {
                        item.setTagIcon(R.drawable.selector_actionbar_collect);
                    }

                }
            });
        } else {
            refreshFavoriteState();
        }
    }

    @Override
    public void onNavigate() {
        // When a reply bar exists it decides how to leave; finish is called directly only when the
        // bottom view was never built.
        if (replyBar != null) {
            replyBar.handleExit();
        } else {
            finish();
        }
    }

    @Override
    protected void showExperienceReport() {
        openInZhiyoo();
    }

    @Override
    protected int getCareType() {
        return seeLandlordMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. Only RESULT_OK results go on: code 1 goes to the
        // reply bar, the login codes reload the page and resume their action, and the buy code
        // marks the apply state.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            replyBar.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 7) {
            // The flag makes onPostInfo clear it after the reload, while the payload is re-applied
            // straight away.
            pendingReloadAfterLogin = true;
            loadPageData();
            replyBar.setReplyTarget(pendingPayload);
        } else if (requestCode == REQUEST_LOGIN_FOR_REPLY) {
            // Only the flag is set here; the reply editor opens from onPostInfo once the reloaded
            // details arrive.
            pendingReplyAfterLogin = true;
            loadPageData();
        } else if (requestCode == REQUEST_LOGIN_FOR_PRAISE) {
            // praisePost runs again right away, now that the user is logged in.
            loadPageData();
            praisePost();
        } else if (requestCode == REQUEST_LOGIN_FOR_RELOAD) {
            loadPageData();
        } else if (requestCode == REQUEST_LOGIN_FOR_BUY) {
            // With product state ON_SHELL, apply state 2 falls into the default case, so the
            // button shows "applied" and is disabled.
            applyState = 2;
            updateApplyButton();
        }
    }

    @Override
    public void onStatusChanged(int status, int type, String postId) {
        // Reacts only to a status-200 draft of type 2 for this thread. After 1 s it bumps the
        // reply count, recounts pages and reloads page 1, the last page, or both. Example:
        // refreshOnReply true, sort mode 2 and 4 pages reloads pages 1 and 4.
        if (status == 200 && type == 2 && StringUtils2.parseLong(postId) == postInfo.getThreadId()) {
            postRunnableDelayed(new Runnable() {
                @Override
                public void run() {
                    incrementReplyCount();
                    int pageCount = computePageCount(true);
                    if (refreshOnReply || getSortMode() == 1 || pageCount == 1) {
                        reloadPage(1);
                    }
                    if (getSortMode() == 2 && pageCount > 1) {
                        reloadPage(pageCount);
                    }
                }
            }, 1000L);
        }
    }

    @Override
    public byte[] getPostData() {
        // The body is "BBSCookie=" plus the stored cookie and CRLF; with no cookie it is just
        // "BBSCookie=\r\n". getBytes uses the platform default charset.
        StringBuilder sb = new StringBuilder();
        sb.append("BBSCookie=");
        AppPreferenceStore appPreferenceStore = AppPreferenceStore.getInstance(this);
        String skey = appPreferenceStore.getZhiyooCookie();
        if (!StringUtils2.isEmpty(skey)) sb.append(skey);
        sb.append("\r\n");

        Logger.debug("getPostData data length " + sb.length());
        return sb.toString().getBytes();
    }

    protected boolean isFavorite() {
        // removeFavorite stores -1 and addFavorite stores the server's FAV_ID, so a positive id
        // means favorited.
        return favId > 0L;
    }

    private void toggleFavorite() {
        // Fast repeated taps are dropped, so one tap means one add or one remove.
        if (!ClickThrottle.isFastClick()) {
            if (isFavorite()) {
                removeFavorite();
            } else {
                addFavorite();
            }
        }
    }

    protected void addFavorite() {
        // The favorite item id doubles as the login request code. Once logged in, the dialog shows
        // and the request runs on a TaskRunner thread.
        runAfterLogin(R.id.post_add_favorite, new Runnable() {
            @Override
            public void run() {
                showDialogById(DIALOG_PROGRESS);
                TaskRunner.execute(new Runnable() {
                    public void run() {
                        // Skipped when no post is loaded or another add is already in flight.
                        if (postInfo == null
                                || (currentRequest != null && currentRequest instanceof AddFavRequest)) {
                            return;
                        }
                        OpPathLabels.appendId(1342439425L);
                        AddFavRequest request = new AddFavRequest(
                                PostDetailsActivity.this);
                        request.setPath(OpPathLabels.getPath());
                        // Set before postTimeout, so the timeout compares against this very
                        // request.
                        currentRequest = request;
                        postTimeout(request);
                        Map<String, Object> out = new HashMap<String, Object>(2);
                        // The output map receives "MSG" and "FAV_ID" when the server sends them.
                        int status = request.setInput(new Object[]{Long.valueOf(postInfo.getThreadId())})
                                .setOutput(out).send();
                        String msg = out.size() > 0 ? (String) out.get("MSG")
                                : null;
                        // Cleared as soon as send returns, so the pending timeout check for this
                        // request finds nothing to cancel.
                        currentRequest = null;

                        // 200 returns result code 564 to the caller, stores the new FAV_ID and
                        // refreshes the favorite icon on the UI thread.
                        if (status == 200) {
                            setResult(564);
                            favId = Long.valueOf((String) out
                                    .get("FAV_ID"));
                            setFavId(Long.valueOf((String) out
                                    .get("FAV_ID")).longValue());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshActionMenu();
                                }
                            });
                            showToastRes(R.string.detail_post_add_ok,
                                    Toast.LENGTH_LONG);
                        } else {
                            // Status 2002 still yields a FAV_ID, which is stored so the icon shows
                            // favorited, but the server message or the failure text is shown.
                            if (status == 2002) {
                                favId = Long.valueOf((String) out
                                        .get("FAV_ID"));
                                setFavId(Long.valueOf((String) out
                                        .get("FAV_ID")).longValue());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshActionMenu();
                                    }
                                });
                                msg = msg == null ? getStringById(R.string.detail_post_add_failed)
                                        : msg;
                                showToast(msg, Toast.LENGTH_LONG);
                            } else {
                                msg = msg == null ? getStringById(R.string.detail_post_add_failed)
                                        : msg;
                                showToast(msg, Toast.LENGTH_LONG);
                            }
                        }
                        dismissDialogById(DIALOG_PROGRESS);
                        favoriteBusy = false;
                    }
                });
            }
        });
    }

    /**
     * Run on the UI thread 30 s after a favorite request starts, if that request is still in
     * flight. It only acts if a request is still marked in flight: it cancels it, closes the
     * dialog and clears the marker.
     */
    private Runnable timeoutTask = new Runnable() {// 超时任务
        // Reads the field once so the cancel and the type checks act on a single request even if
        // another thread clears the field.
        public void run() {
            BaseRequest request = currentRequest;
            if (request != null) {
                request.cancel();
                dismissDialogById(DIALOG_PROGRESS);
                if (request instanceof AddFavRequest) {
                    showToast(getString(R.string.network_inavailable),Toast.LENGTH_LONG);
                } else if (request instanceof DelFavRequest) {
                    showToast(getString(R.string.network_inavailable),Toast.LENGTH_LONG);
                }
                currentRequest = null;
            }
        }
    };

    /**
     * After 30 s the identity check fires the timeout only if this same request is still marked in
     * flight; a request that finished, or was replaced by a newer one, is left alone.
     */
    private void postTimeout(final BaseRequest request) {
        postRunnableDelayed(new Runnable() {
            public void run() {
                if (currentRequest == request) {
                    timeoutTask.run();
                }
            }
        }, 30000L);
    }

    protected void removeFavorite() {
        // Uses the same login gate and request code as addFavorite, and sends the stored favorite
        // id.
        runAfterLogin(R.id.post_add_favorite, new Runnable() {

            @Override
            public void run() {
                showDialogById(DIALOG_PROGRESS);

                TaskRunner.execute(new Runnable() {
                    public void run() {
                        if (postInfo == null
                                || (currentRequest != null && currentRequest instanceof DelFavRequest)) {
                            return;
                        }
                        OpPathLabels.appendId(1342439434L);
                        DelFavRequest request = new DelFavRequest(
                                PostDetailsActivity.this);
                        request.setPath(OpPathLabels.getPath());
                        currentRequest = request;
                        postTimeout(request);
                        int status = request.setInput(new Object[]{Long.valueOf(getFavId())}).send();
                        currentRequest = null;

                        // 200 returns result code 565 and stores -1, so isFavorite turns false.
                        // The icon refresh is posted whether or not the call succeeded.
                        if (status == 200) {
                            setResult(565);
                            setFavId(-1L);
                            showToastRes(R.string.detail_post_remove_ok,
                                    Toast.LENGTH_LONG);
                        } else {
                            showToastRes(R.string.detail_post_remove_failed,
                                    Toast.LENGTH_LONG);
                        }
                        dismissDialogById(DIALOG_PROGRESS);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshActionMenu();
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Locked with the same monitor as the pendingAction code, so TaskRunner writes and UI reads
     * see one value.
     */
    private void setFavId(long id) {
        synchronized (this) {
            favId = id;
        }
    }

    protected long getFavId() {
        synchronized (this) {
            return favId;
        }
    }

    @Override
    protected boolean onRetryClick() {
        // Without a cached login this sends a blocking LoginRequest2 on the calling thread; a
        // non-200 status returns false and skips the base retry.
        if (LoginRequest2.getCachedLogin() == null && new LoginRequest2(this).send() != 200) {
            return false;
        }
        return super.onRetryClick();
    }

    @Override
    public void loadPageData() {
        if (LoginRequest2.getCachedLogin() == null) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    if (new LoginRequest2(PostDetailsActivity.this).send() == 200) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                PostDetailsActivity.super.loadPageData();
                            }
                        });
                    }
                }
            });
        } else {
            super.loadPageData();
        }
    }

    public void runAfterLogin(final int requestCode, final Runnable action) {
        // Must be called on the UI thread, or it throws IllegalStateException.
        if (getUiThreadId() != android.os.Process.myTid()) {
            throw new IllegalStateException("\u8bf7\u5728\u4e3b\u7ebf\u7a0b\u8c03\u7528\u8fd9\u4e2a\u65b9\u6cd5");
        }
        // A user who must log in gets a one-shot listener for this request code and the login
        // screen. The listener removes itself on any result, claims only results with its own
        // code, and defers the action on RESULT_OK.
        if (AppPreferenceStore.getInstance(this).isLoginRequired()) {
            addActivityResultListener(new PreferenceManager.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
                    boolean handled = reqCode == requestCode;
                    if (handled && resultCode == RESULT_OK) {
                        runAction(requestCode, action, false);
                    }
                    removeActivityResultListener(this);
                    return handled;
                }
            });
            startActivityForResult(new Intent(this, AccountTransactionsActivity.class), requestCode);
        } else {
            runAction(requestCode, action, true);
        }
    }

    protected void runAction(int requestCode, Runnable action, boolean runNow) {
        // Deferred mode shows the progress dialog, queues the action, arms a 60-second expiry and
        // reloads; onPostInfo runs the action. Example: the reload arrives after 5 s and runs it,
        // so the expiry later finds null and does nothing.
        if (!runNow) {
            showDialogById(DIALOG_PROGRESS);
            synchronized (this) {
                this.pendingAction = action;
                // The hash check at expiry leaves alone a newer action queued in the meantime.
                final int actionHash = this.pendingAction.hashCode();
                // Drop the pending action if the reload has not run it within a minute
                postRunnableDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PostDetailsActivity.this) {
                            if (pendingAction != null && actionHash == pendingAction.hashCode()) {
                                pendingAction = null;
                                dismissDialogById(DIALOG_PROGRESS);
                            }
                        }
                    }
                }, 60000L);
            }
            loadPageData();
        } else {
            action.run();
        }
    }

    public void openInZhiyoo() {
        // If the app with that package is installed, its details URI carries the encoded default
        // URL and opens in a new task; otherwise its app info is fetched in the background and a
        // download or install dialog is offered.
        if (AppManager.getInstance(this).isAppInstalled("com.zhiyoo")) {
            Uri uri = Uri.parse("zhiyoo://details?posturl=" + HashUtils.encode(getDefaultUrl()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            showDialogById(DIALOG_PROGRESS);
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    AppInfoRequest request = new AppInfoRequest(PostDetailsActivity.this);
                    request.setPath(OpPathLabels.getPath());
                    final AppInfo appInfo = new AppInfo();
                    int status = request.setInput(Integer.valueOf(2), "com.zhiyoo").setOutput(appInfo).send();
                    // The dialog is closed whatever the status, before the result is used.
                    dismissDialogById(DIALOG_PROGRESS);
                    if (200 == status) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Integer state = AppDownloadManager.getInstance(PostDetailsActivity.this)
                                        .getDownloadState(appInfo.getPackageName());
                                // Download state 5 is read as already downloaded: the positive
                                // button then installs instead of starting a download.
                                final boolean installable = state != null && state.intValue() == 5;
                                BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(PostDetailsActivity.this)
                                        .setContentText(R.string.experience_product_content);
                                builder.setPositiveButtonText(installable ? R.string.install_right_now
                                        : R.string.download_right_now)
                                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (installable) {
                                            AppDownloadManager.getInstance(PostDetailsActivity.this)
                                                    .installAppInfo(appInfo, false, false);
                                        } else {
                                            AppDownloadManager.getInstance(PostDetailsActivity.this)
                                                    .downloadApp(PostDetailsActivity.this, appInfo);
                                            showToastRes(R.string.add_zhiyoo_to_list, Toast.LENGTH_LONG);
                                        }
                                    }
                                }).setNegativeButtonText(R.string.cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                            }
                        });
                    } else {
                        // Any non-200 status shows a toast and no dialog.
                        showToastRes(R.string.offline_splash, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Only a recorded vote returns data: "TID" and "choiceID" with result code -1, which is
        // RESULT_OK. With the default MIN_VALUE, no result is set here.
        if (choiceId >= -1) {
            Intent intent = new Intent();
            intent.putExtra("TID", postInfo.getThreadId());
            intent.putExtra("choiceID", choiceId);
            setResult(-1, intent);
        }
        super.finish();
    }

    @Override
    protected void onUserPageClick(String msg) {
        onNoopRefresh();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The button is disabled only once the scale animation ends, so a single praise plays
        // fully and cannot be repeated.
        praiseButton.setEnabled(false);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Wheel adapter that draws the selected page dark and every other page grey.
     */
    class PageNumberAdapter extends ArrayWheelAdapter<String> {
        /**
         * The index last passed to getItemView; configureItemView compares it with currentItem to
         * pick the colour.
         */
        int lastPosition;
        private int currentItem;

        public PageNumberAdapter(Context context, String[] items,
                int currentItem) {
            super(context, items);
            this.currentItem = currentItem;
        }

        /**
         * Called from the wheel change listener; the rows take the new colour on the next
         * refreshItems.
         */
        public void setSelectedPage(int page) {
            this.currentItem = page;
        }

        @Override
        protected void configureItemView(TextView itemView) {
            super.configureItemView(itemView);
            // Row index equal to the selected page gets 0xFF1D1D1D, every other row 0xFFABABAB.
            if (currentItem == lastPosition) {
                itemView.setTextColor(0xFF1D1D1D);
            } else {
                itemView.setTextColor(0xFFABABAB);
            }
            // Uses the activity's itemPadding of 4 pixels above and below every row.
            itemView.setPadding(0, itemPadding, 0, itemPadding);
        }

        @Override
        public View getItemView(int index, View cachedView,
                ViewGroup parentView) {
            // Recorded before the base call builds the row, so configureItemView can tell which
            // row it is styling.
            lastPosition = index;
            return super.getItemView(index, cachedView, parentView);
        }
    }

    @Override
    protected void onMedalDetail(String newContent) {
    }

    /**
     * Reads the product and apply states.
     * 
     * @param jsonData
     */
    private void bindProductState(JSONObject jsonData) {
        // "PRODUCT_STATE" defaults to 0, which leaves the apply button untouched. A missing
        // "APPLY_STATE" keeps the current value, such as the 2 set after a buy login.
        productState = jsonData.optInt("PRODUCT_STATE");
        applyState = jsonData.optInt("APPLY_STATE",applyState);
    }

    private void updateBuyButton() {
        if (buyButton != null) {
            // Empty or missing "BUY_URL" hides the button; anything else shows it.
            buyButton.setVisibility(StringUtils2.isEmpty(buyUrl) ? View.GONE : View.VISIBLE);
        }
    }

    private void updateApplyButton() {
        // Product states below 1 leave the button untouched; 1 and unknown states disable it.
        // ON_SHELL enables applying only for apply states 1 and 4; OFF_SHELL enables the report
        // action only for apply state 3. Example: ON_SHELL with apply state 4 is enabled.
        if (applyButton != null && productState >= PRODUCT_STATE_NULL) {
            switch (productState) {
            case PRODUCT_STATE_ON_SHELL:
                switch (applyState) {
                case 1:
                case 4:
                    applyButton.setEnabled(true);
                    applyButton.setText(R.string.experience_product_state_apply);
                    break;
                default:
                    applyButton.setEnabled(false);
                    applyButton.setText(R.string.experience_product_state_applied);
                    break;
                }
                break;
            case PRODUCT_STATE_OFF_SHELL:
                if (applyState == 3) {
                    applyButton.setEnabled(true);
                    applyButton.setText(R.string.btn_experience_report_submit2);
                } else {
                    applyButton.setEnabled(false);
                    applyButton.setText(R.string.experience_product_state_3);
                }
                break;
            case PRODUCT_STATE_ON_SALE:
                // ON_SALE ignores the apply state and always enables the button.
                applyButton.setEnabled(true);
                applyButton.setText(R.string.btn_experience_report_success2);
                break;
            default:
                applyButton.setEnabled(false);
                applyButton.setText(R.string.experience_product_state_1);
                break;
            }
        }
    }
}
