/*
 * Shows one gift's detail page and runs the obtain, reserve, cancel-reserve and use actions for
 * it. A StatefulContentView drives the load: initViews reads the intent extras to decide how the
 * gift is identified and runs a GiftLoadTask whose send returns the response code, then
 * createGiftDetailView inflates the header and content views and fills them from the shared gift
 * field. A press on the op button either runs handleObtainAction at once or, without a land token,
 * opens AccountTransactionsActivity and resumes the action from onActivityResult. GiftManager
 * callbacks and package installs write back into the same gift field and op button; currentClick
 * marks a press whose result is still pending, and obtainTimeout cancels a request still running
 * 40 seconds later. Leaving the page returns the gift and overObtainOk under result code 2.
 */
package com.priravan.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.MarketProgressBar;
import com.azyx.play.R;

import java.util.List;

import unnamed.AppDownloadManager;
import unnamed.ActionBarLayout;
import unnamed.BaseMarketDialog;
import unnamed.BaseRequest;
import unnamed.GamePushManager;
import unnamed.DrawableCache;
import unnamed.GiftLoadTask;
import unnamed.GiftManager;
import unnamed.GiftUseTask;
import unnamed.ImageUtils;
import unnamed.ImageLoader3;
import unnamed.Logger;
import unnamed.SettingsManager;
import unnamed.MenuItem;
import unnamed.StatefulContentView;
import unnamed.AppPreferenceStore;
import unnamed.OpPathLabels;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

public class GiftDetailActivity extends ActionBarActivity implements
        View.OnClickListener, ImageLoader3.ImageTarget, AppManager.PackageListener,
        ActionBarActivity.MenuItemListener, GiftManager.GiftsChangeListener,
        GiftManager.GiftStateListener, TitleActionBar.OnNavigationListener {

    /**
     * Intent extra keys read by readIntentExtras and createGiftDetailView; the page also uses
     * giftRequestTypeKey and giftIdDetailKey itself when it opens another gift from the "other
     * gifts" rows in onClick.
     */
    public static String giftPositionKey = "GIFT_POSITION";
    public static String giftInfoKey = "GIFT_INFO";
    public static String giftListTypeKey = "GIFT_LIST_TYPE";
    public static String giftAppTypeKey = "GIFT_APP_TYPE";
    /**
     * Read only when the request type is 0, together with the long extra EXTRA_PUSH_ID.
     */
    public static String giftIdPushKey = "GIFT_ID_PUSH";
    /**
     * Read only when the request type is 2 or 3, together with EXTRA_OBTAIN_OVER_NEW_CODE.
     */
    public static String giftIdDetailKey = "GIFT_ID_DETAIL";
    /**
     * When this boolean extra is true, createGiftDetailView posts a simulated press of the op
     * button once the views exist.
     */
    public static String giftIsPopLoginKey = "GIFT_IS_POP_LOGIN";
    /**
     * Chooses the lookup branch in readIntentExtras; when absent it defaults to -1, which takes
     * the position-based branch.
     */
    public static String giftRequestTypeKey = "GIFT_REQUEST_TYPE";
    private StatefulContentView contentPage;
    private RelativeLayout contentContainer;
    private View headerView;
    private View firstDivider;
    private View secondDivider;
    private TextView titleView;
    private TextView endTimeView;
    private TextView totalView;
    private TextView useRangeView;
    private TextView detailView;
    private TextView exchangeView;
    private TextView usageView;
    private TextView rangeView;
    private TextView moreFirstText;
    private TextView moreSecondText;
    private TextView moreThirdText;
    private RelativeLayout iconContainer;
    private LinearLayout progressLayout;
    private MarketProgressBar progressBar;
    private View moreView;
    private View otherGiftLayout;
    private View moreLayout;
    private View moreFirstItem;
    private View moreSecondItem;
    private View moreThirdItem;
    private View detailContentView;
    private IconView iconView;
    private GifImageView gifIconView;
    /**
     * The gift on display, shared by the load in initViews, the UI callbacks and the background
     * tasks. initViews replaces null with an empty GiftInfo, and applyGiftInfo with mask 0 swaps
     * in a new object, so other code must not keep an older reference.
     */
    private GiftInfo gift;
    /**
     * Set in readIntentExtras. While it is null, updateButtonState and updateOpButton leave the op
     * button untouched.
     */
    private GiftManager giftManager;
    /**
     * Path captured in onCreate and passed to every GiftLoadTask of this page, including the one
     * in refreshGiftStatus.
     */
    private String pagePath;
    /**
     * Request type from the intent (-1 when absent). It selects the lookup in initViews and
     * decides in applyGiftInfo whether the remaining/total counts are drawn.
     */
    private int giftType;
    /**
     * Gift id given as text for request types 0, 2 and 3. When it is null, initViews loads by
     * gift.getId() instead.
     */
    private String giftIdText;
    /**
     * Push id for request type 0; it is 0 when the extra is missing and is sent with the event
     * record in createGiftDetailView.
     */
    private long pushId;
    /**
     * Code from the first load in initViews. A 404 makes createGiftDetailView toast and finish,
     * and for request types 0, 2 and 3 only a 200 lets applyGiftInfo draw the counts.
     */
    private int responseCode;
    private TextView opButton;
    /**
     * Gift code handed in for request types 2 and 3. When non-empty it overrides the loaded gift,
     * setting state 4 and this code.
     */
    private String obtainOverNewCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The entry label 4784128 is recorded here and its exit under the same value in onDestroy;
        // pagePath keeps the path exactly as it stands after this record.
        OpPathLabels.record(4784128L);
        pagePath = OpPathLabels.getPath();
        super.onCreate(savedInstanceState);
        // Registers with the shared GiftManager. The state and change listeners are added later in
        // readIntentExtras, and the package listener is added in onResume.
        GiftManager.getInstance(this).registerActivity(this);
    }

    @Override
    public ActionBarLayout createActionBar() {
        // The navigation listener routes the title bar's back action to onNavigate, which returns
        // the result intent.
        TitleActionBar actionBar = new TitleActionBar(this);
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(getStringById(R.string.gift_details));
        setMenuListener(this);
        // Hides the actions with ids -4 and -1, so the bar shows only the title and navigation.
        actionBar.setActionVisibility(-4, View.GONE);
        actionBar.setActionVisibility(-1, View.GONE);
        return actionBar;
    }

    /**
     * Builds the header; it must run before initContentView because contentContainer, the parent
     * of the content layout, is looked up here. The gift_top row opens the app's details in
     * onClick.
     */
    private void initHeaderView() {
        headerView = inflateLayout(R.layout.gift_detail_body_layout);
        titleView = (TextView) headerView
                .findViewById(R.id.gift_title);

        endTimeView = (TextView) headerView
                .findViewById(R.id.gift_end_time);
        totalView = (TextView) headerView
                .findViewById(R.id.gift_total);
        headerView.findViewById(R.id.gift_top).setOnClickListener(this);
        useRangeView = (TextView) headerView
                .findViewById(R.id.gift_use_range);
        iconContainer = (RelativeLayout) headerView
                .findViewById(R.id.gift_icon);

        // The static icon and the gif icon sit in the same container at the same size, both
        // centred vertically. applyGiftInfo shows the gif or hides it and lets ImageLoader3 fill
        // the static icon.
        iconView = new IconView(this);
        iconView.setId(R.id.img_icon);
        iconView.setDefaultResource(R.drawable.ic_app_default);
        int iconSide = getDimenPx(R.dimen.list_icon_side);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSide, iconSide);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        iconContainer.addView(iconView, lp);
        gifIconView = new GifImageView(this);
        gifIconView.setId(R.id.list_gif_icon);
        gifIconView.setSize(iconSide, iconSide);
        RelativeLayout.LayoutParams gifIconParams = new RelativeLayout.LayoutParams(iconSide, iconSide);
        gifIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconContainer.addView(gifIconView, gifIconParams);

        progressLayout = (LinearLayout) headerView
                .findViewById(R.id.gift_progress_lay);
        // Created in code starting at 0 and filled by applyGiftInfo with the remaining percentage.
        // updateButtonState hides it for states 2 and 3.
        progressBar = new MarketProgressBar(this);
        progressBar.setProgressBackgroundResource(R.drawable.bg_progress_bottom);
        progressBar.setInitialProgress(0);
        progressBar.setProgressResource(R.drawable.bg_progress_blue);
        progressBar.setDuplicateParentStateEnabled(true);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                getDimenSize(R.dimen.download_progress_height));
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressLayout.addView(progressBar, progressParams);
        contentContainer = (RelativeLayout) headerView
                .findViewById(R.id.gift_content_view);
        // The single action button. Its text and enabled state come from updateOpButton and
        // updateButtonState, and its clicks go to the txt_gift_detail_op case of onClick.
        opButton = (TextView) headerView
                .findViewById(R.id.txt_gift_detail_op);
        opButton.setBackgroundDrawable(getDrawableById(R.drawable.btn_blue));
        opButton.setOnClickListener(this);
        // Sets an initial text from the gift type; createGiftDetailView then calls
        // updateButtonState, which refines it by state.
        updateOpButton();
    }
    /**
     * Builds the detail section and attaches it inside the header's contentContainer, so
     * headerView is the only view handed back to contentPage. The three "other gift" rows get
     * click listeners here, and fillContentViews decides which rows are shown.
     */
    private void initContentView() {
        detailContentView = inflateLayout(R.layout.gift_detail_content_layout);
        detailView = (TextView) detailContentView
                .findViewById(R.id.gift_detaile);
        exchangeView = (TextView) detailContentView
                .findViewById(R.id.gift_exchange);
        firstDivider = detailContentView.findViewById(R.id.gift_more_list_first_divider);
        secondDivider = detailContentView.findViewById(R.id.gift_more_list_second_divider);
        usageView = (TextView) detailContentView
                .findViewById(R.id.gift_usage);
        rangeView = (TextView) detailContentView
                .findViewById(R.id.gift_range);
        moreLayout = detailContentView.findViewById(R.id.gift_more_layout);
        otherGiftLayout = detailContentView.findViewById(R.id.lay_oterh_gift);
        moreView = detailContentView.findViewById(R.id.gift_more);

        moreFirstItem = detailContentView.findViewById(R.id.gift_more_list_first);
        moreFirstItem.setOnClickListener(this);
        moreFirstText = (TextView) detailContentView
                .findViewById(R.id.gift_more_list_first_txt);

        moreSecondItem = detailContentView.findViewById(R.id.gift_more_list_second);
        moreSecondItem.setOnClickListener(this);
        moreSecondText = (TextView) detailContentView
                .findViewById(R.id.gift_more_list_second_txt);

        moreThirdItem = detailContentView.findViewById(R.id.gift_more_list_third);
        moreThirdItem.setOnClickListener(this);
        moreThirdText = (TextView) detailContentView
                .findViewById(R.id.gift_more_list_third_txt);
        // The content is added to the header's container rather than returned on its own, which is
        // why initHeaderView must already have run.
        contentContainer.addView(detailContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Runs as contentPage's bindContent. readIntentExtras may already set gift, for example from a
     * parcelable or a cached list. The load then writes into that same object through setOutput,
     * so fields the server returns overwrite it in place. For request types 0, 2 and 3 with an id
     * text the load goes by that text; every other case, including those types with a null text,
     * goes by gift.getId().
     */
    protected boolean initViews() {
        boolean isSuccess = true;
        readIntentExtras();
        if (gift == null) {
            gift = new GiftInfo();
        }
        if ((giftType == 0
                || giftType == 2
                || giftType == 3)
                && giftIdText != null) {
            GiftLoadTask giftTaskPush = new GiftLoadTask(this);
            giftTaskPush.setPath(pagePath);
            responseCode = giftTaskPush.setInput(giftIdText)
                    .setOutput(gift).send();
        } else {
            GiftLoadTask giftTask = new GiftLoadTask(this);
            giftTask.setPath(pagePath);
            responseCode = giftTask.setInput(gift.getId())
                    .setOutput(gift).send();
        }
        // Applied after the load so the server's state cannot overwrite it. State 4 makes
        // updateButtonState enable the button with this op text and makes handleObtainAction take
        // the copy-and-use branch.
        if (!StringUtils2.isEmpty(obtainOverNewCode)
                ) {
            gift.setState(4);
            gift.setOpText(getString(R.string.game_location_gift_op_txt));
            gift.setCode(obtainOverNewCode);
        }
        // 404 counts as a successful load, so the page goes on to createGiftDetailView, which shows
        // the "deleted" toast and closes the page. Only a code that is neither 200 nor 404 and
        // that BaseRequest.isErrorCode flags as an error returns false. For example, 500 flagged
        // as an error gives false, and 404 gives true.
        isSuccess = 200 != responseCode && 404 != responseCode
                && BaseRequest.isErrorCode(responseCode) ? false : true;
        return isSuccess;
    }

    /**
     * Wires the load lifecycle: bindContent runs initViews, createContentView builds the views
     * with createGiftDetailView, isContentView asks hasGiftData, and onRefresh re-applies the op
     * button text. startLoad begins that sequence.
     */
    @Override
    public View createContentView() {
        contentPage = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View view) {
                return GiftDetailActivity.this.initViews();
            }

            @Override
            public View createContentView() {
                return GiftDetailActivity.this.createGiftDetailView();
            }

            @Override
            public boolean isContentView() {
                return GiftDetailActivity.this.hasGiftData();
            }

            @Override
            public void onRefresh() {
                GiftDetailActivity.this.updateOpButton();
            }
        };
        contentPage.startLoad();
        return contentPage;
    }

    /**
     * After initViews this is true, since initViews replaces a null gift with an empty GiftInfo.
     */
    protected boolean hasGiftData() {
        return gift != null;
    }

    /**
     * Builds the page once loading succeeds. On 404 it toasts and calls finish but does not
     * return, so the views below are still built and returned to contentPage.
     */
    protected View createGiftDetailView() {
        if (responseCode == 404) {
            showToast(getString(R.string.toast_gift_deleted), Toast.LENGTH_SHORT);
            finish();
        }
        // Push-opened pages (request type 0) report the visit with pushId and pagePath.
        if (giftType == 0) {
            GamePushManager.getInstance(this).uploadEventRecord(-9223372036854775807l,  pushId, -9223372036854775807l, pagePath);
        }
        // The order matters: the header creates the container the content goes into,
        // applyGiftInfo(null, 0) draws the current gift without replacing it,
        // updateButtonState(null) sets the button only from the gift's own state, and
        // fillContentViews fills the text sections.
        initHeaderView();
        initContentView();
        applyGiftInfo(null, 0);
        updateButtonState(null);
        fillContentViews();
        Intent intent = getIntent();
        // The click is posted rather than made directly, so it runs after this view has been
        // returned and attached. It then goes through the normal login check in onClick.
        boolean popLogin = intent.getBooleanExtra(giftIsPopLoginKey, false);
        if (popLogin) {
            postToUi(new Runnable() {

                @Override
                public void run() {
                    if (opButton != null) {
                        onClick(opButton);
                    }
                }

            });
        }
        return headerView;
    }

    /**
     * Sets the op button from the gift. When giftInfo has the same id and is not of type 2, its
     * state and op text are first copied into gift. The branches are checked in order: reserved,
     * then over, then state. For example, a state-3 gift that is neither reserved nor over gets an
     * enabled "cancel reserve" button and the reservation header. When giftManager is null nothing
     * changes, and a state matching no branch leaves the button as it was. gift and its id must be
     * non-null when giftInfo is passed.
     */
    private void updateButtonState(GiftInfo giftInfo) {
        if (giftInfo != null && gift.getId().equals(giftInfo.getId())
                && giftInfo.getType() != 2) {
            gift.setState(giftInfo.getState());
            gift.setOpText(giftInfo.getOpText());
        }
        if (giftManager != null && giftManager.isReservedGift(gift)) {
            if (opButton != null) {
                opButton.setEnabled(false);
                opButton.setText(getStringById(R.string.game_gift_obtaining));
            }
        } else if (giftManager != null && giftManager.isOverGift(gift)) {
            if (opButton != null) {
                opButton.setEnabled(false);
                opButton.setText(getStringById(R.string.game_gift_over_obtaining));
            }
        } else if (giftManager != null && gift.getState() == 1) {
            if (opButton != null) {
                opButton.setEnabled(true);
                opButton.setText(gift.getOpText());
            }
        } else if (giftManager != null && gift.getState() == 5) {
            if (opButton != null) {
                opButton.setEnabled(true);
                opButton.setText(gift.getOpText());
            }
        } else if (giftManager != null && gift.getState() == 0) {
            if (opButton != null) {
                opButton.setEnabled(false);
                opButton.setText(gift.getOpText());
            }
        } else if (giftManager != null && gift.getState() == 4) {
            if (opButton != null) {
                opButton.setEnabled(true);
                opButton.setText(gift.getOpText());
            }
        } else if (giftManager != null && gift.getState() == 2) {
            if (opButton != null) {
                opButton.setEnabled(true);
                opButton.setText(getString(R.string.reserve_gift));
            }
            // For states 2 and 3 the header switches from stock to reservation. The progress bar
            // is hidden but keeps its space, the reserve count replaces the use range, the release
            // time replaces the deadline that applyGiftInfo wrote, and the total is hidden. These
            // views come from initHeaderView, so this branch must not run before it.
            progressBar.setVisibility(View.INVISIBLE);
            useRangeView.setVisibility(View.VISIBLE);
            useRangeView.setText(giftManager.getReserveCountText(gift.getReserveCount(), this));
            endTimeView.setText(formatString(R.string.gift_list_release_time, gift.getReleaseTime()));
            totalView.setVisibility(View.INVISIBLE);
        } else if (giftManager != null && gift.getState() == 3) {
            if (opButton != null) {
                opButton.setEnabled(true);
                opButton.setText(getString(R.string.cancel_reserve_gift));
            }
            progressBar.setVisibility(View.INVISIBLE);
            useRangeView.setVisibility(View.VISIBLE);
            useRangeView.setText(giftManager.getReserveCountText(gift.getReserveCount(), this));
            endTimeView.setText(formatString(R.string.gift_list_release_time, gift.getReleaseTime()));
            totalView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Merges other into the page and redraws. With a null other the current gift is only redrawn.
     * With mask 0 the gift reference is replaced; any other mask hands the field copy to
     * GiftManager.copyGiftFields. Only mask 0 redraws the title, deadline and icon. The callers
     * pass 0 on create and refresh, 1 from onGiftAdded and 3 from onGiftRemoved.
     */
    private void applyGiftInfo(GiftInfo other, int mask) {
        if (other != null) {
            if (mask == 0) {
                gift = other;
            } else {
                GiftManager.getInstance(this).copyGiftFields(gift, other, mask);
            }
        }
        if (mask == 0) {
            titleView.setText(gift.getName());
            endTimeView.setText(formatString(R.string.gift_list_deadline, gift.getDeadline()));
            // 显示动画优先
            if (ImageUtils.hasText(gift.getGifUrl())
                    && DrawableCache.getMovie(gift.getGifUrl()) != null
                    && shouldLoadImages()) {
                gifIconView.showMarker = false;
                // 只有动画没有图标
                gifIconView.setMovie(DrawableCache.getMovie(gift.getGifUrl()));
                gifIconView.setVisibility(View.VISIBLE);
            } else {
                gifIconView.setVisibility(View.GONE);
                ImageLoader3.getInstance(this).displayImage(gift.getIconUrl(), this);
            }
        }
        // Because && binds tighter than ||, request types 0, 2 and 3 need responseCode 200, while
        // types 1, 4, 5, 6 and 7 always pass. Type -1, the default, never draws counts. For
        // example, type 2 with a 404 skips this block.
        if ((giftType == 0
                || giftType == 2
                || giftType == 3) && responseCode == 200
                || giftType == 1
                || giftType == 4
                || giftType == 5
                || giftType == 6
                || giftType == 7) {
            if (!StringUtils2.isEmpty(gift.getRemainCount())
                    && !StringUtils2.isEmpty(gift.getTotalCount())) {
                // For remain "30" and total "120", giftSurplus is "30/120". The colour span runs
                // from just after the full-width colon to the slash, so only "30" is coloured. If
                // the format string has no full-width colon, indexOf gives -1 and the span starts
                // at 0.
                String giftSurplus = gift.getRemainCount()
                        + "/" + gift.getTotalCount();
                String surplusText = formatString(R.string.gift_list_num, giftSurplus);
                int keyStartIndex = surplusText.indexOf("：") + 1;
                int keyEndIndex = surplusText.indexOf("/");
                CharSequence styleText = StringUtils2
                        .colorText(surplusText,
                                getColorById(R.color.gift_list_surplus),
                                keyStartIndex, keyEndIndex);
                totalView.setText(styleText);
                int progress = 0;
                try {
                    // The percentage is truncated. 30 of 120 gives 25, and 1 of 300 gives 0, which
                    // is raised to 1 because the remain count is positive, so stock that is not
                    // yet used up never shows an empty bar. A count that does not parse throws
                    // NumberFormatException, which is logged and leaves the bar unchanged. Because
                    // of the Integer.parseInt check, a fractional remain count also ends there.
                    progress = (int) ((Float
                            .parseFloat(gift.getRemainCount()) / Float
                            .parseFloat(gift.getTotalCount())) * 100);
                    if (Integer.parseInt(gift.getRemainCount()) > 0 && progress == 0) {
                        progress = 1;
                    }
                    progressBar.updateProgress(progress, false);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Fills the text sections only where the gift has non-empty text, so the layout's defaults
     * stay otherwise. Up to three other gifts get rows from getOtherGifts. The "more" link depends
     * separately on getOtherGiftCount, so the count and the list size need not agree.
     */
    private void fillContentViews() {
        if (gift != null) {
            if (!StringUtils2.isEmpty(gift.getDetail(
                    ))) {
                detailView.setText(gift.getDetail(
                        ));
            }
            if (!StringUtils2.isEmpty(gift.getUsage())) {
                usageView.setText(gift.getUsage());
            }
            if (!StringUtils2.isEmpty(gift.getExchangeInfo())) {
                exchangeView.setText(gift.getExchangeInfo());
            }
            if (!StringUtils2.isEmpty(gift.getRange())) {
                rangeView.setText(gift.getRange());
            }
            List<GiftInfo> dataList = gift.getOtherGifts();
            // The more link becomes clickable and its arrow visible only when there are more than
            // three other gifts; the layout itself is made visible by the first-row branch below.
            if (gift.getOtherGiftCount() > 3) {
                moreLayout.setOnClickListener(this);
                moreView.setVisibility(View.VISIBLE);
            }
            if (dataList != null) {
                // Each row appears only when the list has a non-null entry at that index. With a
                // two-entry list, rows one and two and the first divider are shown, and the third
                // row keeps its layout visibility.
                if (dataList.size() >= 1 && dataList.get(0) != null) {
                    otherGiftLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.VISIBLE);
                    moreFirstItem.setVisibility(View.VISIBLE);
                    moreFirstText.setText(dataList.get(0).getName());
                }
                if (dataList.size() >= 2 && dataList.get(1) != null) {
                    moreSecondItem.setVisibility(View.VISIBLE);
                    moreSecondText.setText(dataList.get(1).getName());
                    firstDivider.setVisibility(View.VISIBLE);
                }
                if (dataList.size() >= 3 && dataList.get(2) != null) {
                    moreThirdItem.setVisibility(View.VISIBLE);
                    moreThirdText.setText(dataList.get(2).getName());
                    secondDivider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closes the entry label from onCreate, commits and resets the path labels, and removes the
     * listeners added in readIntentExtras and onResume before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        OpPathLabels.recordExit(4784128L, true);
        OpPathLabels.commit();
        OpPathLabels.reset();
        GiftManager.getInstance(this)
                .removeStateListener(this);
        AppManager.getInstance(this)
                .removePkgListener(this);
        GiftManager.getInstance(GiftDetailActivity.this)
                .removeChangeListener(this);
        super.onDestroy();
    }

    /**
     * Title-bar navigation returns the gift and overObtainOk with result code 2, the same result
     * as exitOnBack.
     */
    @Override
    public void onNavigate() {
        Intent info = new Intent();
        info.putExtra("EXTRA_RESULT_INFO", gift);
        info.putExtra("EXTRA_RESULT_OVER_BOTAIN_OK", overObtainOk);
        setResult(2, info);
        finish();
    }

    /**
     * Called from initViews on each load. It sets giftManager and registers this page for state
     * and change events before reading any extras. Types 4 to 7 take the whole gift as a
     * parcelable. Any other type, -1 included, looks the gift up by list position in GiftManager's
     * reserve lists (app type 1) or obtained lists (app type 2).
     */
    private void readIntentExtras() {
        giftManager = GiftManager.getInstance(this);
        giftManager.addStateListener(GiftDetailActivity.this);
        giftManager.addChangeListener(GiftDetailActivity.this);
        Intent intent = getIntent();
        if (intent != null) {
            giftType = intent.getIntExtra(
                    giftRequestTypeKey, -1);
            // Only request type 0 carries a push id. That id is later sent with the event record
            // in createGiftDetailView.
            if (giftType == 0) {
                giftIdText = intent.getStringExtra(
                        giftIdPushKey);
                pushId =  intent.getLongExtra("EXTRA_PUSH_ID", 0L);
            } else if (giftType == 2
                            || giftType == 3) {
                giftIdText = intent.getStringExtra(
                        giftIdDetailKey);
                obtainOverNewCode = intent.getStringExtra("EXTRA_OBTAIN_OVER_NEW_CODE");
            } else if (giftType == 4
                    || giftType == 5
                    || giftType == 6
                    || giftType == 7) {
                gift = intent.getParcelableExtra(
                        giftInfoKey);
            } else {
                int giftPosition = intent.getIntExtra(
                        giftPositionKey, -1);
                int giftAppType = intent.getIntExtra(
                        giftAppTypeKey, 0);
                int giftListType = intent.getIntExtra(
                        giftListTypeKey, -1);
                // An app type other than 1 or 2 leaves gift null, so initViews creates an empty
                // GiftInfo and loads by its id.
                switch (giftAppType) {
                    case 1:
                        List<GiftInfo> gifts = giftManager
                                .getReserveGifts(giftListType);
                        // The entry is taken only when the position is below the list size; a null
                        // list leaves gift unset.
                        if (gifts != null && giftPosition < gifts.size()) {
                            gift = gifts.get(giftPosition);
                        }
                        break;
                    case 2:
                        gifts = giftManager.getObtainGifts(giftListType);
                        if (gifts != null && giftPosition < gifts.size()) {
                            gift = gifts.get(giftPosition);
                        }
                        break;
                }
            }
            // The page argument is the id text when there is one, otherwise the id of the gift
            // found above.
            String pageArg = giftIdText;
            if (StringUtils2.isEmpty(pageArg) && gift != null) {
                pageArg = gift.getId();
            }
            setArgs(pageArg);
        }
    }

    /**
     * Does nothing when gift is null. The op-button case resets overObtainOk for the new attempt
     * and records a state-specific label. It also prepares the toast, which is shown only when
     * login is needed. States other than 1, 2 and 3 leave the toast empty.
     */
    @Override
    public void onClick(View v) {
        if (gift != null) {
            switch (v.getId()) {
                case R.id.txt_gift_detail_op:
                    if (giftManager != null) {
                        overObtainOk = false;
                        String toastText = "";
                        switch (gift.getState()) {
                            case 1: {
                                OpPathLabels.record(4784132L);
                                toastText = getString(R.string.toast_gift_login_obtain);
                            }
                                break;
                            case 2: {
                                OpPathLabels.record(4784131L);
                                toastText = getString(R.string.toast_gift_login_reserve);
                            }
                                break;
                            case 3: {
                                OpPathLabels.record(4784133L);
                                toastText = getString(R.string.toast_gift_login_obtain);
                            }
                                break;
                        }
                        AppPreferenceStore settings = AppPreferenceStore
                                .getInstance(GiftDetailActivity.this);
                        boolean notLoggedIn = settings.hasNoLandToken();
                        // With a land token the action runs immediately. Without one,
                        // AccountTransactionsActivity opens first, and the action resumes from
                        // onActivityResult only on RESULT_OK.
                        if (!notLoggedIn) {
                            handleObtainAction();
                        } else {
                            // The login page gets PAGE_TYPE 2 plus the gift id and package name,
                            // under request code 0. onActivityResult does not check the request
                            // code and continues on any RESULT_OK.
                            Intent intent = new Intent(GiftDetailActivity.this,
                                    AccountTransactionsActivity.class);
                            intent.putExtra(
                                    "PAGE_TYPE",
                                    2);
                            intent.putExtra(
                                    "GIFT_ID",
                                    gift.getId());
                            intent.putExtra(
                                    "GIFT_PACKAGE_NAME",
                                    gift.getPackageName());
                            startActivityForResult(intent, 0);
                            showToast(toastText,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                // Builds a minimal AppInfo from the gift's app id, name and package to open the
                // app's detail page.
                case R.id.gift_top:
                    Intent topIntent = new Intent(this, AppDetailsActivity.class);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setId(gift.getAppId());
                    appInfo.setAppName(gift.getAppName());
                    appInfo.setPackageName(gift.getPackageName());
                    topIntent.putExtra("EXTRA_DATA", appInfo);
                    startActivity(topIntent);
                    break;
                // Reachable only when fillContentViews set the listener, that is when there are
                // more than three other gifts. The whole gift goes to GiftMoreActivity.
                case R.id.gift_more_layout:
                    OpPathLabels.record(4784134L);
                    Intent moreIntent = new Intent();
                    moreIntent.setClass(this, GiftMoreActivity.class);
                    moreIntent.putExtra("EXTRA_DATA", gift);
                    startActivity(moreIntent);
                    break;
                // Opens a new instance of this page with request type 2 and the other gift's id,
                // so the new page loads it through the detail-id branch. The rows map to list
                // indexes 0, 1 and 2 and are visible only when fillContentViews found an entry
                // there.
                case R.id.gift_more_list_first: {
                    OpPathLabels.record(4784135L);
                    Intent otherGiftIntent = new Intent();
                    otherGiftIntent.setClass(this, GiftDetailActivity.class);
                    otherGiftIntent.putExtra(
                            GiftDetailActivity.giftRequestTypeKey,
                            2);
                    otherGiftIntent.putExtra(
                            GiftDetailActivity.giftIdDetailKey,
                            gift.getOtherGifts().get(0).getId());
                    startActivity(otherGiftIntent);
                }
                    break;
                case R.id.gift_more_list_second: {
                    OpPathLabels.record(4784135L);
                    Intent otherGiftIntent = new Intent();
                    otherGiftIntent.setClass(this, GiftDetailActivity.class);
                    otherGiftIntent.putExtra(
                            GiftDetailActivity.giftRequestTypeKey,
                            2);
                    otherGiftIntent.putExtra(
                            GiftDetailActivity.giftIdDetailKey,
                            gift.getOtherGifts().get(1).getId());
                    startActivity(otherGiftIntent);
                }
                    break;
                case R.id.gift_more_list_third: {
                    OpPathLabels.record(4784135L);
                    Intent otherGiftIntent = new Intent();
                    otherGiftIntent.setClass(this, GiftDetailActivity.class);
                    otherGiftIntent.putExtra(
                            GiftDetailActivity.giftRequestTypeKey,
                            2);
                    otherGiftIntent.putExtra(
                            GiftDetailActivity.giftIdDetailKey,
                            gift.getOtherGifts().get(2).getId());
                    startActivity(otherGiftIntent);
                }
                    break;
            }
        }
    }

    /**
     * After a successful login the gift is reloaded in the background, and the pending action is
     * posted to the UI thread at once. handleObtainAction therefore does not wait for the reload
     * to land.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            refreshGiftStatus();
            postToUi(new Runnable() {

                @Override
                public void run() {
                    handleObtainAction();
                }

            });
        }
    }

    /**
     * currentClick is restored so that a press made before recreation is still treated as pending
     * by the GiftManager callbacks.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentClick = savedInstanceState.getBoolean("IS_CURRENT_CLICK");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CURRENT_CLICK", currentClick);
    }

    /**
     * Performs the action for the gift's current state. currentClick is set first so the
     * GiftManager callbacks know the result belongs to a press on this page. States 1, 2 and 5 act
     * only after GiftManager.checkInstalled passes. Each request shows a progress dialog and arms
     * obtainTimeout for 40 seconds. A state outside 1 to 5 does nothing but leave currentClick
     * set.
     */
    private void handleObtainAction() {
        currentClick = true;
        switch (gift.getState()) {
            case 1:
                if (giftManager.checkInstalled(gift, GiftDetailActivity.this)) {
                    OpPathLabels.record(4784132L);
                    giftManager.showProgressDialog(
                            0, GiftDetailActivity.this);
                    postDelayed(obtainTimeout,
                            40000L);
                    // The path is read on the calling thread before the work moves to TaskRunner.
                    final String path = OpPathLabels.getPath();
                    TaskRunner.execute(new Runnable() {

                        @Override
                        public void run() {
                            // The button is disabled through the UI thread while obtainGift runs
                            // on the TaskRunner thread. The outcome comes back through the
                            // GiftManager listeners, and onGiftAdded checks its result code.
                            postToUi(new Runnable() {

                                @Override
                                public void run() {
                                    if (opButton != null) {
                                        opButton.setText(getStringById(R.string.game_gift_obtaining));
                                        opButton.setEnabled(false);
                                    }
                                }

                            });
                            giftManager.obtainGift(gift.getActionKey(), gift,
                                    true, path, GiftDetailActivity.this, 0);

                        }

                    });
                }
                break;
            case 2:
                if (giftManager.checkInstalled(gift, GiftDetailActivity.this)) {
                    OpPathLabels.record(4784131L);
                    giftManager.showProgressDialog(
                            1, GiftDetailActivity.this);
                    postDelayed(obtainTimeout,
                            40000L);
                    // Unlike obtaining, the reservation request is issued directly on the calling
                    // thread. onGiftRemoved reports its success or failure for states 2 and 3.
                    giftManager.reserveGift(gift.getActionKey(), gift,
                            1, GiftDetailActivity.this, 0);
                }
                break;
            case 3:
                // Cancelling a reservation needs confirmation; only the positive button sends
                // reserveGift with 0. If the dialog is dismissed, currentClick stays set.
                BaseMarketDialog.Builder b = new BaseMarketDialog.Builder(
                        GiftDetailActivity.this)
                        .setTitle(R.string.dialog_exit_title)
                        .setContentText(R.string.dlg_cancel_reserve_gift)
                        .setPositiveButtonListener(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        OpPathLabels
                                                .record(4784133L);
                                        giftManager.showProgressDialog(
                                                2,
                                                GiftDetailActivity.this);
                                        postDelayed(obtainTimeout,
                                                40000L);
                                        giftManager.reserveGift(gift.getActionKey(),
                                                gift, 0, GiftDetailActivity.this, 0);
                                    }
                                });
                b.create().show();
                break;
            // Copies the gift code to the clipboard before any dialog. If the app is installed,
            // the dialog offers to launch it and sends a GiftUseTask. Otherwise the download state
            // decides: 1 or 2 only toast, 3 restarts the task, and anything else shows an install
            // dialog. currentClick is cleared only in the installed case, so onPackageAdded can
            // still resume the use dialog once the package is installed.
            case 4:
                if (giftManager != null) {
                    giftManager.copyGiftToClipboard(gift, GiftDetailActivity.this);
                    BaseMarketDialog.Builder b1 = new BaseMarketDialog.Builder(
                            GiftDetailActivity.this);
                    b1.setNegativeButtonVisible(true).setNegativeButtonText(
                            getString(R.string.cancel));
                    b1.setTitle(getString(R.string.dialog_exit_title));
                    AppManager appManager = AppManager.getInstance(this);
                    if (appManager.hasInstalled(gift.getPackageName())) {
                        b1.setPositiveButtonText(getString(R.string.gift_use_dlg_btn_launcher))
                                .setContentText(getString(R.string.gift_use_dlg_installed))
                                .setPositiveButtonListener(
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                OpPathLabels
                                                        .record(4784129L);
                                                launchApp(gift.getPackageName(), gift.getAppId());
                                                final String path = OpPathLabels
                                                        .getPath();
                                                TaskRunner.execute(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        GiftUseTask useTask = new GiftUseTask(
                                                                GiftDetailActivity.this);
                                                        // The use report sends 5, the gift id, the app id
                                                        // and the package name; both ids are strings parsed
                                                        // with Long.valueOf.
                                                        useTask.setInput(
                                                                Integer.valueOf(5),
                                                                Long.valueOf(gift.getId()),
                                                                Long.valueOf(gift.getAppId()),
                                                                gift.getPackageName());
                                                        useTask.setPath(path);
                                                        useTask.send();
                                                    }
                                                });
                                            }
                                        });
                        currentClick = false;
                    } else {
                        Integer state = AppDownloadManager.getInstance(this)
                                .getTaskState(gift.getAppId());
                        // These two outcomes return before b1.create().show(), so no dialog
                        // appears.
                        if (state != null
                                && (state == 1 || state == 2)) {
                            showToast(getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
                            return;
                        } else if (state != null && state == 3) {
                            AppDownloadManager.getInstance(GiftDetailActivity.this)
                                    .startTaskById(this, gift.getAppId());
                            showToast(getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
                            return;
                        }
                        b1.setPositiveButtonText(
                                getString(R.string.install)).setContentText(
                                getString(R.string.gift_use_dlg_not_installed))
                                .setPositiveButtonListener(
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // In the install dialog, state 5 installs the
                                                // existing task, and null or 0 opens the app's
                                                // details with auto-download. Any other state makes
                                                // the button do nothing.
                                                if (state != null
                                                        && state == 5) {
                                                    AppDownloadManager.getInstance(GiftDetailActivity.this)
                                                            .installTask(gift.getAppId(), false, false);
                                                } else if (state == null
                                                        || state == 0) {
                                                    Intent detailsIntent = new Intent(
                                                            GiftDetailActivity.this,
                                                            AppDetailsActivity.class);
                                                    AppInfo ai = new AppInfo();
                                                    ai.setPackageName(gift.getPackageName());
                                                    ai.setAppName(
                                                            gift.getAppName());
                                                    detailsIntent.putExtra("EXTRA_DATA", ai);
                                                    detailsIntent.putExtra("EXTRA_AUTODOWN", 1);
                                                    detailsIntent.putExtra(
                                                            "EXTRA_DATA_TYPE", 5);
                                                    try {
                                                        startActivity(detailsIntent);
                                                    } catch (Exception e) {
                                                        Logger.error(e);
                                                    }
                                                }
                                            }
                                        });
                    }
                    b1.create().show();
                }
                break;
            // Same flow as state 1 but with progress dialog 3 and the "over obtaining" button
            // text.
            case 5:
                if (giftManager.checkInstalled(gift, GiftDetailActivity.this)) {
                    giftManager.showProgressDialog(
                            3, GiftDetailActivity.this);
                    postDelayed(obtainTimeout,
                            40000L);
                    final String path = OpPathLabels.getPath();
                    TaskRunner.execute(new Runnable() {

                        @Override
                        public void run() {
                            postToUi(new Runnable() {

                                @Override
                                public void run() {
                                    if (opButton != null) {
                                        opButton.setText(getStringById(R.string.game_gift_over_obtaining));
                                        opButton.setEnabled(false);
                                    }
                                }

                            });
                            giftManager.obtainGift(gift.getActionKey(), gift,
                                    true, path, GiftDetailActivity.this, 0);

                        }

                    });
                }
                break;
        }
    }
    boolean pendingLoad = false;
    /**
     * Reloads the gift into a fresh GiftInfo on a TaskRunner thread and passes the outcome to a
     * local listener called directly. Only code 200 with at least one result is applied, on the UI
     * thread, through applyGiftInfo with mask 0, which replaces the gift reference, and then
     * updateButtonState. The id read here is that of the gift at the moment the task runs.
     */
    private void refreshGiftStatus() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                GiftLoadTask giftTask = new GiftLoadTask(GiftDetailActivity.this);
                giftTask.setPath(pagePath);
                final int code = giftTask.setInput(gift.getId())
                        .setOutput(new GiftInfo()).send();
                class GiftRefreshListener implements BaseRequest.Listener {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(int error, Object... results) {
                        if (error == 200 && results != null && results.length >= 1) {
                            // This local gift shadows the field. After applyGiftInfo(gift, 0) the
                            // field points to the same object, so updateButtonState compares the
                            // gift with itself and copies its own state.
                            final GiftInfo gift = (GiftInfo) results[0];
                            postToUi(new Runnable() {

                                @Override
                                public void run() {
                                    applyGiftInfo(gift, 0);
                                    updateButtonState(gift);
                                }
                            });
                        }
                    }
                }
                new GiftRefreshListener().onResult(code, giftTask.getOutput());
            }
        });
    }
    /**
     * True from the start of handleObtainAction until a GiftManager callback or the installed-app
     * use dialog clears it. It is saved and restored with the instance state.
     */
    boolean currentClick = false;
    /**
     * Cleared on every op-button press and set only when an obtain succeeds (result 1) for a
     * state-5 gift. It is returned in the result intent.
     */
    boolean overObtainOk = false;

    /**
     * Handles two things. First, when GiftManager reports this activity class and a press is
     * pending, the press is cleared, closeActivity is called and the result code picks the
     * outcome. Second, independently of the press, a gift with the same id as the one shown is
     * merged with mask 1 and the button refreshed. Results other than 0 and 1 skip the dialogs but
     * still reach the merge.
     */
    @Override
    public void onGiftAdded(final GiftInfo gift) {
        if (gift != null) {
            if (giftManager.isSameActivityClass(GiftDetailActivity.this)) {
                if (currentClick) {
                    currentClick = false;
                    giftManager.closeActivity(GiftDetailActivity.this);
                    if (gift != null) {
                        switch (gift.getResultCode()) {
                            // Result 0 reports a failure: code 4 when the gift is in state 5,
                            // otherwise code 0 unless the status is 3.
                            case 0:
                                if (gift.getState() == 5) {
                                    giftManager
                                            .showObtainError(4,
                                                    gift, GiftDetailActivity.this);
                                } else if (gift.getStatus() != 3) {
                                    giftManager.showObtainError(
                                            0,
                                            gift, GiftDetailActivity.this);
                                }
                                break;
                            // Result 1 shows the result and copies the code. When the gift is in
                            // state 5, overObtainOk is set so the caller learns of it through the
                            // result intent.
                            case 1:
                                postToUi(new Runnable() {

                                    @Override
                                    public void run() {
                                        giftManager.showObtainSuccessDialog(
                                                gift, GiftDetailActivity.this);
                                        giftManager.copyGiftToClipboard(
                                                gift, GiftDetailActivity.this);
                                    }

                                });
                                if (gift.getState() == 5) {
                                    overObtainOk = true;
                                }
                                break;
                        }
                    }
                }
            }
            // Needs a non-empty id on the shown gift. The merge is posted because this callback is
            // not assumed to run on the UI thread.
            if (this.gift != null
                    && !StringUtils2.isEmpty(this.gift.getId())
                    && this.gift.getId().equals(gift.getId())) {
                postToUi(new Runnable() {

                    @Override
                    public void run() {
                        applyGiftInfo(gift, 1);
                        updateButtonState(gift);
                    }

                });
            }
        }
    }

    /**
     * Reports reservation outcomes for a pending press. A successful cancel (state 3) shows the
     * reserve dialog, and a successful reserve (state 2) shows nothing here. A failed cancel shows
     * error 2 and a failed reserve error 1. Then, as in onGiftAdded, a gift with a matching id is
     * merged, this time with mask 3.
     */
    @Override
    public void onGiftRemoved(final GiftInfo gift) {
        if (giftManager.isSameActivityClass(GiftDetailActivity.this)) {
            if (currentClick) {
                currentClick = false;
                giftManager.closeActivity(GiftDetailActivity.this);
                if (gift != null) {
                    if (gift.isSuccess()) {
                        if (3 == gift.getState()) {
                            postToUi(new Runnable() {

                                @Override
                                public void run() {
                                    giftManager.showReserveDialog(
                                            gift, GiftDetailActivity.this);
                                }

                            });
                        } else if (2 == gift.getState()) {
                        }
                    } else {
                        if (3 == gift.getState()) {
                            giftManager.showObtainError(2,
                                    gift, GiftDetailActivity.this);
                        } else if (2 == gift.getState()) {
                            giftManager.showObtainError(
                                    1, gift,
                                    GiftDetailActivity.this);
                        }
                    }
                }
            }
        }
        if (this.gift != null && !StringUtils2.isEmpty(this.gift.getId())
                && this.gift.getId().equals(gift.getId())) {
            postToUi(new Runnable() {

                @Override
                public void run() {
                    applyGiftInfo(gift, 3);
                    updateButtonState(gift);
                }

            });
        }
    }

    // 操作超时后取消请求并提示连接错误
    private Runnable obtainTimeout = new Runnable() {

        @Override
        public void run() {
            // Acts only while GiftManager still has a current request. It cancels it, calls
            // closeActivity for this page and shows the connection error toast; with no current
            // request it does nothing.
            if (giftManager != null) {
                if (giftManager.getCurrentRequest() != null) {
                    giftManager.getCurrentRequest().cancel();
                    giftManager.closeActivity((MarketBaseActivity) GiftDetailActivity.this);
                    showToastById(R.string.service_connection_error_title, Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * The package listener is added on every resume and removed only in onDestroy.
     */
    @Override
    protected void onResume() {
        AppManager.getInstance(this).addPkgListener(this);
        super.onResume();
    }

    @Override
    public void onMenuItemSelected(MenuItem menuItem) {
    }

    /**
     * Provides no default image. When image loading is off it also clears the icon's foreground.
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {
        if (!shouldLoadImages()) {
            iconView.setForegroundDrawable(null);
        }
        return null;
    }

    /**
     * The key is the icon URL, and the cache key is its hashCode as a decimal string; a URL
     * hashing to -12345 uses "-12345". A sized cached copy is tried first, then
     * fetchDrawableCached. An empty URL gives null.
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable errorIcon = null;
        String iconUrl = (String) key;
        if (!TextUtils.isEmpty(iconUrl)) {
            String cacheKey = String
.valueOf(iconUrl.hashCode());
            errorIcon = ImageLoader3.loadDrawableWithSize(this, cacheKey,
                    false, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
            if (errorIcon == null) {
                errorIcon = ImageLoader3.fetchDrawableCached(this,
                        cacheKey, iconUrl, false, ImageLoader3.ImageSize.ICON_ITEM_IMAGELOAD);
            }
        }
        return errorIcon;
    }

    @Override
    public boolean needsLoad(Object key) {
        return shouldLoadImages();
    }

    /**
     * Only an image whose key equals the current icon URL is applied. An image that arrives after
     * applyGiftInfo switched to another gift is dropped.
     */
    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key.equals(gift.getIconUrl())) {
            iconView.setIcon(drawable, true);
        }
    }

    /**
     * Images load only while SettingsManager's image switch is on. The gif icon and the image
     * loader both depend on this.
     */
    public boolean shouldLoadImages() {
        return SettingsManager.getInstance(this).isImageLoadingOn();
    }

    /**
     * Back returns the same gift and overObtainOk result as onNavigate, under code 2, but closes
     * through finishAndReturn and reports the key as handled.
     */
    @Override
    protected boolean exitOnBack() {
        Intent info = new Intent();
        info.putExtra("EXTRA_RESULT_INFO", gift);
        info.putExtra("EXTRA_RESULT_OVER_BOTAIN_OK", overObtainOk);
        setResult(2, info);
        finishAndReturn();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Acts only when the inherited backToParent flag is set. It then opens GiftCategoryActivity
     * with fixed gift-type extras in a new task.
     */
    @Override
    public void navigateBackToParent() {
        if (backToParent) {
            Intent intent = new Intent(this, GiftCategoryActivity.class);
            intent.putExtra("EXTRA_GIFT_TYPE", 2);
            intent.putExtra("ENTER_GIFT_TYPE", 1);
            intent.putExtra("EXTRA_BACK2PARENT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Any change type triggers the same refresh, posted to the UI thread because the listener
     * thread is not fixed.
     */
    @Override
    public void onGiftsChanged(int type) {
        postToUi(new Runnable() {

            @Override
            public void run() {
                updateOpButton();
            }

        });
    }

    /**
     * Sets only the button text, never its enabled state, and picks it by gift type rather than
     * state. Reserved gifts show "obtaining", types 0, 1, 3, 4 and 5 show the op text, type 2
     * shows "reserve", and other types leave the text unchanged. It returns early before
     * initHeaderView has created the button, so early refreshes do nothing.
     */
    private void updateOpButton() {
        if (gift == null || opButton == null) {
            return;
        }
        if (giftManager != null) {
            if (giftManager
.isReservedGift(gift)) {
                opButton.setText(getStringById(R.string.game_gift_obtaining));
            } else {
                switch (gift.getType()) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        opButton.setText(gift.getOpText());
                        break;
                    case 2:
                        opButton.setText(getString(R.string.reserve_gift));
                        break;
                }
            }
        }
    }

    @Override
    public void onPackageAdded(final PackageInfo packageInfo, boolean replace) {
        // This only acts while a waiting dialog is showing and a press is pending with a land
        // token. When the gift's own package is installed, the action matching the gift's current
        // state is resumed.
        if (giftManager.isSameActivityClass(GiftDetailActivity.this)
                && currentClick && !AppPreferenceStore.getInstance(this).hasNoLandToken()) {
            // The path is read on the listener's thread before the branches hand work to
            // TaskRunner or the UI thread.
            final String path = OpPathLabels.getPath();
            if (packageInfo != null
                    && gift != null
                    && packageInfo
                    .packageName.equals(gift.getPackageName())) {
                // For state 1 the progress dialog is posted to the UI thread and obtainGift runs
                // on TaskRunner. The result again comes through onGiftAdded while currentClick is
                // still set.
                if (1 == gift.getState()) {
                    postToUi(new Runnable() {

                        @Override
                        public void run() {
                            giftManager.showProgressDialog(0, GiftDetailActivity.this);
                        }

                    });
                    TaskRunner.execute(new Runnable() {

                        @Override
                        public void run() {
                            giftManager.obtainGift(gift.getActionKey(), gift,
                                    true, path, GiftDetailActivity.this, 0);
                        }

                    });
                } else if (5 == gift.getState()) {
                    postToUi(new Runnable() {

                        @Override
                        public void run() {
                            giftManager.showProgressDialog(3, GiftDetailActivity.this);
                        }

                    });
                    postDelayed(obtainTimeout,
                            40000L);
                    TaskRunner.execute(new Runnable() {

                        @Override
                        public void run() {
                            postToUi(new Runnable() {

                                @Override
                                public void run() {
                                    if (opButton != null) {
                                        opButton.setText(getStringById(R.string.game_gift_over_obtaining));
                                        opButton.setEnabled(false);
                                    }
                                }

                            });
                            giftManager.obtainGift(gift.getActionKey(), gift,
                                    true, path, GiftDetailActivity.this, 0);
                        }
                    });
                } else if (2 == gift.getState()) {
                    postToUi(new Runnable() {

                        @Override
                        public void run() {
                            giftManager.showProgressDialog(1, GiftDetailActivity.this);
                        }

                    });
                    // For state 2 the reservation is sent directly on the listener's thread after
                    // posting progress dialog 1.
                    giftManager.reserveGift(gift.getActionKey(), gift,
                            1, this, 0);
                } else if (4 == gift.getState()) {
                    // For state 4 the code is copied again and the same launch-and-report dialog
                    // as in handleObtainAction is posted. currentClick is cleared right away, so a
                    // later install does not reopen it.
                    giftManager.copyGiftToClipboard(gift, this);
                    postToUi(new Runnable() {

                        @Override
                        public void run() {
                            BaseMarketDialog.Builder b1 = new BaseMarketDialog.Builder(
                                    GiftDetailActivity.this);
                            b1.setNegativeButtonVisible(true).setNegativeButtonText(
                                    getString(R.string.cancel));
                            b1.setTitle(getString(R.string.dialog_exit_title));
                            b1.setPositiveButtonText(getString(R.string.gift_use_dlg_btn_launcher))
                                    .setContentText(getString(R.string.gift_use_dlg_installed))
                                    .setPositiveButtonListener(
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    OpPathLabels
                                                            .record(4784129L);
                                                    launchApp(gift.getPackageName(), gift.getAppId());
                                                    final String path = OpPathLabels
                                                            .getPath();
                                                    TaskRunner.execute(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            GiftUseTask useTask = new GiftUseTask(
                                                                    GiftDetailActivity.this);
                                                            useTask.setInput(
                                                                    Integer.valueOf(5),
                                                                    Long.valueOf(gift.getId()),
                                                                    Long.valueOf(gift.getAppId()),
                                                                    gift.getPackageName());
                                                            useTask.setPath(path);
                                                            useTask.send();
                                                        }
                                                    });
                                                }
                                            });
                            b1.create().show();
                        }

                    });
                    currentClick = false;
                }
            }
        }
    }

    /**
     * Removals are ignored; only installs can resume a pending action.
     */
    @Override
    public void onPackageRemoved(String packageName, boolean replace) {
    }

}
