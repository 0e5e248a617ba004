/*
 * Shows ranking lists in a RankingPager that fills the screen under an action bar titled from a
 * string resource. The starting tab comes from the TAB_INDEX extra, defaulting to 0, and the whole
 * launching intent is passed as page args. The pager reads that tab through its getTabIndex
 * override. The action bar is unregistered from AccountManager before super.onDestroy.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.PagingHost;
import unnamed.RankingPager;

public class RankingActivity extends ActionBarActivity {

    private RankingPager tabView;
    private RelativeLayout contentLayout;
    private PagingHost actionBar;
    /**
     * Stays 0 when the activity has no intent.
     */
    private int tabIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            tabIndex = getIntent().getIntExtra("TAB_INDEX", 0);
            setPageArgs(new Object[]{getIntent()});
        }
    }

    @Override
    public View createContentView() {
        contentLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabView = new RankingPager(this, false) {
            @Override
            public int getTabIndex() {
                return tabIndex;
            }
        };
        // Pages are set up before the pager is added to the layout.
        tabView.initPages();
        contentLayout.addView(tabView, parentParams);
        return contentLayout;
    }

    @Override
    public ActionBarLayout createActionBar() {

        actionBar = new PagingHost(this);
        actionBar.setItemVisibility(-4, View.GONE);
        actionBar.setItemVisibility(-1, View.VISIBLE);
        actionBar.setItemVisibility(-9, View.VISIBLE);
        actionBar.setTitle(getString(R.string.tab_games_List));
        return actionBar;
    }

    @Override
    protected void onDestroy() {
        AccountManager.getInstance(this).unregister(actionBar);
        super.onDestroy();
    }
}
