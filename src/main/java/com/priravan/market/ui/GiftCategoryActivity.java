package com.priravan.market.ui;

import android.view.View;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.GiftListPage;
import unnamed.TitleActionBar;

/**
 * Gift categories in a {@link GiftListPage}: EXTRA_GIFT_TYPE picks the category source (1 or 2),
 * ENTER_GIFT_TYPE the tab shown first.
 */
public class GiftCategoryActivity extends ActionBarActivity {

    private GiftListPage page;

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.short_cut_tab_gift_center));
        return bar;
    }

    @Override
    public View createContentView() {
        page = new GiftListPage(this, false, getIntent().getIntExtra("EXTRA_GIFT_TYPE", 2),
                getIntent().getIntExtra("ENTER_GIFT_TYPE", 0));
        return page;
    }
}
