package com.priravan.market.ui;

import android.view.View;

import com.azyx.play.R;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.GiftListAdapter3;
import unnamed.TitleActionBar;

/**
 * New gifts for the user, in a {@link GiftListAdapter3} that fetches its pages itself.
 */
public class GiftNewByPkgDateActivity extends ActionBarActivity {

    private final List<GiftInfo> gifts = new ArrayList<GiftInfo>();

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.gift));
        return bar;
    }

    @Override
    public View createContentView() {
        MarketListView listView = new MarketListView(this);
        listView.setFadingEdgeLength(0);
        GiftListAdapter3 adapter = new GiftListAdapter3(this, gifts, listView);
        adapter.setHasMoreFlag(true);
        listView.setAdapter(adapter);
        return listView;
    }
}
