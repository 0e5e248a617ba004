/*
 * Hosts a NumBoxPage whose type and starting tab come from the intent, under a title bar with one
 * extra action, sort order 5, that opens OverduePrizeActivity for a result. The page reports title
 * visibility back, and the action is shown or hidden to follow it. Account and preference
 * callbacks registered in onCreate are removed in onDestroy. An account window closed by back, a
 * result code of 1000, or back navigation all leave through exitOnBack, which first removes this
 * screen's path id chosen by type.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.ActionItemView;
import unnamed.AccountManager;
import unnamed.AppPreferenceStore;
import unnamed.MenuItem;
import unnamed.NumBoxPage;
import unnamed.StringUtils2;
import unnamed.TitleActionBar;
import unnamed.OpPathLabels;

public class NumBoxActivity extends ActionBarActivity implements
        ActionBarLayout.OnActionItemClickListener,
        AccountManager.AccountDataListener, AppPreferenceStore.PreferenceListener, TitleActionBar.OnNavigationListener, NumBoxPage.TitleVisibleListener {
    private int type = 0;
    private int initialTab = 0;
    private TitleActionBar titleActionBar;
    private NumBoxPage pageTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        type = intent.getIntExtra("EXTRA_TYPE",0);
        // EXTRA_TAB_INDEX counts from 1 and defaults to 1, so the stored index defaults to 0.
        initialTab = intent.getIntExtra("EXTRA_TAB_INDEX",1) - 1;
        super.onCreate(savedInstanceState);
        AccountManager.getInstance(this).checkAccount();
        AccountManager.getInstance(this).setCallback(this);
        AppPreferenceStore.getInstance(this).addListener(this);
    }

    @Override
    protected void initBackgroundWebView() {
    }
    @Override
    public View createContentView() {
        pageTabs = new NumBoxPage(NumBoxActivity.this, false) {

            @Override
            public int getType() {
                return type;
            }

            @Override
            public int getInitPageTab() {
                // Capped at 2: an extra of 5 gives 4, which is shown as tab 2.
                return initialTab < 2 ? initialTab : 2;
            }

            @Override
            public TitleVisibleListener getTitleVisibleListener() {
                return NumBoxActivity.this;
            }

        };
        pageTabs.setBackgroundColor(Color.TRANSPARENT);
        pageTabs.onPageHidden();
        return pageTabs;
    }

    @Override
    protected boolean supportsTranslucentStatusBar() {
        return true;
    }

    /**
     * A true argument hides action 5 and blanks its tag; false shows it with the overdue label.
     * Nothing happens if the bar has no view for id 5.
     */
    private void updateOverdueTag(boolean show) {
        ActionItemView upDateItem = titleActionBar.getActionView(5);
        if (upDateItem != null) {
            if (show) {
                upDateItem.setTagText("");
                upDateItem.setVisibility(View.INVISIBLE);
            } else {
                upDateItem.setVisibility(View.VISIBLE);
                upDateItem.setTagText(getStringById(R.string.action_menu_overdue));
            }
        }
    }

    @Override
    public ActionBarLayout createActionBar() {
        titleActionBar = new TitleActionBar(NumBoxActivity.this);
        titleActionBar.setOnNavigationListener(this);
        // Type 0 gets the prize title and every other type the num box title; exitOnBack splits on
        // the same test.
        if (type == 0) {
            titleActionBar.setTitle(getStringById(R.string.my_prize_title));
        } else {
            titleActionBar.setTitle(getStringById(R.string.num_box_title));
        }
        titleActionBar.setActionVisibility(-4, View.GONE);
        titleActionBar.setActionVisibility(-1, View.GONE);
        // Action 5 is the one that onActionItemClick and updateOverdueTag look up.
        titleActionBar.addActionItem(5, null, "");
        titleActionBar.setOnActionItemClickListener(this);
        return titleActionBar;
    }

    @Override
    public void onNavigate() {
        exitOnBack();
    }

    @Override
    public void onActionItemClick(View tag) {
        MenuItem item = (MenuItem) tag.getTag();
        if (item.getSortOrder() == 5) {
            startActivityForResult(new Intent(NumBoxActivity.this, OverduePrizeActivity.class), 100);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (pageTabs != null) {
            pageTabs.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pageTabs != null) {
            // Pausing the activity stops the page, and onResume resumes it again.
            pageTabs.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The page is told before super.onDestroy; the account and preference callbacks are
        // dropped afterwards.
        if (pageTabs != null) {
            pageTabs.onHostDestroy();
        }
        super.onDestroy();
        AccountManager.getInstance(this).clearCallback();
        AppPreferenceStore.getInstance(this).removeListener(this);
    }

    @Override
    protected boolean exitOnBack() {
        // The path id removed depends on type, matching the title chosen in createActionBar.
        if (type == 0) {
            OpPathLabels.removeBackward(39190528L, true);
        } else {
            OpPathLabels.removeBackward(54525952L, true);
        }
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        return super.exitOnBack();
    }

    @Override
    public void onAccountData(AccountTransactionsActivity.WindowCloseState eventId) {
        if(eventId == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
            exitOnBack();
        }
    }

    @Override
    public void onPreferenceChanged(final String key, final Object oldValue, final Object newValue) {
        // The work is deferred through post. Only a non-blank string value for key land reloads
        // the current page and then hides it again.
        post(new Runnable() {
            @Override
            public void run() {
                if (key.equals("land") && newValue instanceof String && !StringUtils2.isBlank((String) newValue)) {
                    if (pageTabs != null) {
                        pageTabs.reloadCurrentPage();
                        pageTabs.onPageHidden();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1000 leaves this screen; result 1001 hides the overdue action.
        if (resultCode == 1000) {
            exitOnBack();
        } else if (resultCode == 1001) {
            updateOverdueTag(true);
        }
    }

    @Override
    public void onTitleVisibleChanged(boolean toVisible) {
        // The action follows the title: a visible title shows it, and a hidden title hides it.
        updateOverdueTag(!toVisible);
    }
}
