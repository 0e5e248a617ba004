package com.priravan.market.ui;

import android.view.View;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.ActionTabListPage;
import unnamed.TitleActionBar;

/**
 * Activities in two tabs (hot activities, game reservations) through an
 * {@link ActionTabListPage}. EXTRA_FROM names the opener (1 and 2 pick the path ids of the
 * action items), EXTRA_TAB_INDEX the tab shown first.
 */
public class ActionListWithTabActivity extends ActionBarActivity {

    private ActionTabListPage tabPage;

    public int getFromType() {
        return getIntent().getIntExtra("EXTRA_FROM", 0);
    }

    /**
     * 1 for the first tab, 2 for the second.
     */
    public int getCurrentTab() {
        if (tabPage == null) {
            return 0;
        }
        int index = tabPage.getSelectTabIndex();
        if (index < 0) {
            index = tabPage.getLaunchTabIndex();
        }
        return index + 1;
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        bar.setTitle(title != null ? title : getString(R.string.short_cut_tab_anzhi_action));
        return bar;
    }

    @Override
    public View createContentView() {
        int launchTab = getIntent().getIntExtra("EXTRA_TAB_INDEX", 0);
        tabPage = new ActionTabListPage(this, true, getIntent().getStringExtra("EXTRA_TITLE"),
                getIntent().getLongExtra("EXTRA_ID", 0L), 2, getFromType(), null, launchTab);
        return tabPage;
    }
}
