/*
 * Shows the user's follow list pages in a FollowPager, with a bar pinned below them asking the
 * user to turn on notifications. The notification state is read in onCreate and again in every
 * onResume, and updatePermissionTip hides the bar whenever notifications are on. Tapping the bar's
 * action text opens the system notification settings by API level. If notifications were still off
 * at that moment, an AuthorizationTipActivity follows 550 ms later. selectPage either switches
 * pages at once or saves the page so the next onResume selects and fully reloads it. The activity
 * registers with AccountManager in onCreate and removes itself in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.StatefulContentView;
import unnamed.StringUtils2;
import unnamed.OpPathLabels;
import unnamed.AccountManager;
import unnamed.PagingHost;
import unnamed.FollowPager;

public class MyFollowManager extends ActionBarActivity implements AccountManager.AccountDataListener, AccountManager.Listener,
    PagingHost.OnNavigationListener {

    private RelativeLayout rootLayout;
    private RelativeLayout permissionTipLayout;
    private FollowPager followGroup;

    private TextView permissionClickText;

    private int tabIndex;

    /**
     * Cached state, refreshed in every onResume before the tip bar is updated.
     */
    private boolean notificationsEnabled;
    /**
     * -1 means no deferred page. onResume sets it back to -1 after applying one.
     */
    private int pendingPage = -1;
    private PagingHost actionBar;
    private boolean pendingPageSelect;
    private TextView permissionTipText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpPathLabels.record(12582912L);
        AccountManager.getInstance(this).setCallback(this);
        AccountManager.getInstance(this).addListener(this);
        if (getIntent() != null) {
            tabIndex = getIntent().getIntExtra("EXTRA_TAB_INDEX", 0);
            // The tab index is also passed on as the page args.
            setPageArgs(new Object[]{Integer.valueOf(tabIndex)});
        }
        notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    @Override
    public View createContentView() {
        rootLayout = new RelativeLayout(this);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        permissionTipLayout = new RelativeLayout(this);
        // This id is needed because the follow pager is laid out above this bar.
        permissionTipLayout.setId(R.id.my_follow_permission);
        permissionTipLayout
            .setPadding(getDimenOffset(R.dimen.list_icon_padding_left), 0, 0, 0);
        permissionTipLayout.setBackgroundDrawable(getDrawableById(R.drawable.follow_manager_bottom_tip_bg));
        permissionTipLayout.setGravity(RelativeLayout.CENTER_VERTICAL);
        LayoutParams permissionTipLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            getDimenSize(R.dimen.follow_manager_bottom_tip_height));
        permissionTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        permissionTipLayout.setLayoutParams(permissionTipLayoutParams);

        permissionTipText = new TextView(this);
        // This id is needed so the click text can be placed to its right.
        permissionTipText.setId(R.id.follow_list_bottom_tip);
        permissionTipText.setText(getStringById(R.string.my_follow_permission_tip));
        permissionTipText.setLines(1);
        permissionTipText.setTextColor(getColorById(R.color.general_rule_c_3));
        permissionTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
            .getDimensionPixelSize(R.dimen.text_size_15_pt));
        permissionTipText.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams tipTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tipTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        permissionTipLayout.addView(permissionTipText, tipTextLayoutParams);

        permissionClickText = new TextView(this);
        permissionClickText.setText(getStringById(R.string.my_follow_permission_click));
        permissionClickText.setLines(1);
        permissionClickText.setTextColor(getColorById(R.color.general_rule_c_7));
        permissionClickText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources()
            .getDimensionPixelSize(R.dimen.text_size_15_pt));
        permissionClickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }
        });
        permissionClickText.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, permissionTipText.getId());
        permissionTipLayout.addView(permissionClickText, layoutParams);

        rootLayout.addView(permissionTipLayout);

        // Runs before the pager exists; it only sets the bar's visibility.
        updatePermissionTip();

        followGroup = new FollowPager(this, false, OpPathLabels.getPath()) {
            @Override
            public int getLaunchTabIndex() {
                // The starting tab comes from the EXTRA_TAB_INDEX extra, which defaults to 0.
                return tabIndex;
            }
        };
        followGroup.setId(R.id.my_follow_group);
        followGroup.initPages();
        LayoutParams followGroupLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        followGroupLayoutParams.addRule(RelativeLayout.ABOVE, R.id.my_follow_permission);
        rootLayout.addView(followGroup, followGroupLayoutParams);
        return rootLayout;
    }

    public void openNotificationSettings() {
        Intent intent = new Intent();
        // Read here so the delayed runnable can use it as a final local.
        final String tipText = getString(R.string.authorization_tip_notificaiton_swith);
        // API 26 and later pass the package through EXTRA_APP_PACKAGE. API 21 to 25 pass
        // app_package and app_uid extras. Older versions open the app details page instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Checked right after the settings screen starts, so it sees the state from before the
        // user changes anything; if notifications are already on, no tip is shown.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return;
        }

        runDelayed(new Runnable() {
            @Override
            public void run() {
                showAuthorizationTip(tipText);
            }
        }, 550L);
    }

    private void showAuthorizationTip(String tipText) {
        Intent intent = new Intent(this, AuthorizationTipActivity.class);
        intent.putExtra("EXTRA_TIP_TEXT", tipText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public ActionBarLayout createActionBar() {
        actionBar = new PagingHost(this);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-9, View.VISIBLE);
        actionBar.setOnNavigationListener(this);
        actionBar.setTitle(getStringById(R.string.menu_follows));
        return actionBar;
    }

    public void updatePermissionTip() {
        if (permissionTipLayout != null) {
            if (notificationsEnabled) {
                permissionTipLayout.setVisibility(View.GONE);
            } else {
                permissionTipLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notificationsEnabled = NotificationManagerCompat
            .from(this).areNotificationsEnabled();
        updatePermissionTip();
        // Proceeds only when a deferred select is set, the pager exists and pendingPage is a valid
        // page other than -1.
        if (!pendingPageSelect || followGroup == null || followGroup.getPageCount() <= pendingPage
            || pendingPage == -1) {
            return;
        }
        followGroup.setCurrentPage(pendingPage);
        StatefulContentView currListView = followGroup.getPage(pendingPage);
        if (currListView != null) {
            // Resetting to unloaded first makes startLoad fetch again even if the page had already
            // loaded.
            currListView.resetToUnloaded();
            currListView.startLoad();
        }
        pendingPage = -1;
        pendingPageSelect = false;
    }

    @Override
    protected void onDestroy() {
        // The path label is left, flushed and cleared before super.onDestroy, and the
        // AccountManager hooks are removed after it.
        OpPathLabels.leave(12582912L, true);
        OpPathLabels.flush();
        OpPathLabels.clear();
        super.onDestroy();
        AccountManager.getInstance(this).clearCallback();
        AccountManager.getInstance(this).removeListener(this);
        AccountManager.getInstance(this).unregister(actionBar);
    }

    @Override
    public void onNavigationBack() {
        finish();
    }

    /**
     * Slide back is allowed only on the first page, or before the pager exists.
     */
    public boolean canSlideBack() {
        if (followGroup != null) {
            if (followGroup.getSelection() != 0) {
                return false;
            }
        }
        return true;
    }

    public void selectPage(int page, boolean pendingSelect) {
        // A deferred select is stored only when the pager exists and has that page. Otherwise an
        // in-range page is selected now and its view refreshed. An out-of-range page is ignored
        // either way.
        if (pendingSelect && followGroup != null && followGroup.getPageCount() > page) {
            pendingPageSelect = pendingSelect;
            pendingPage = page;
        } else if (followGroup != null && followGroup.getPageCount() > page) {
            followGroup.setCurrentPage(page);
            followGroup.getCurrentPageView().refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAccountData(AccountTransactionsActivity.WindowCloseState loginTransactionAction) {
        // Only closing the login window with back finishes this activity; other close states are
        // ignored.
        if (loginTransactionAction == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
            finish();
        }
    }

    @Override
    public void onAccountEvent(final String action, Object data, final Object extra) {
        // Account events are handled on the main thread.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (action.equals("land") && extra instanceof String) {
                    StringUtils2.isEmpty((String) extra);
                }
            }
        });
    }
}
