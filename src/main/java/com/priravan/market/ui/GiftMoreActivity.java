package com.priravan.market.ui;

import android.view.View;

import com.azyx.play.R;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.widget.MarketListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.GiftListAdapter;
import unnamed.GiftListRequest;
import unnamed.GiftManager;
import unnamed.OpPathLabels;
import unnamed.StatefulContentView;
import unnamed.TitleActionBar;

/**
 * All gifts of one game: EXTRA_DATA is a gift of that game, whose package names the list. A
 * push (EXTRA_PUSH_ID, EXTRA_REQUST_TYPE) opens the same list.
 */
public class GiftMoreActivity extends ActionBarActivity {

    private final List<GiftInfo> gifts = new ArrayList<GiftInfo>();
    private GiftInfo gift;
    private GiftListAdapter adapter;

    @Override
    public ActionBarLayout createActionBar() {
        gift = getIntent().getParcelableExtra("EXTRA_DATA");
        TitleActionBar bar = new TitleActionBar(this);
        if (gift != null && gift.getAppName() != null) {
            bar.setTitle(gift.getAppName());
        } else if (gift != null && gift.getTitle() != null) {
            // the gift pages and the push hand the game's name on as the gift's name
            bar.setTitle(gift.getTitle());
        } else {
            bar.setTitle(getString(R.string.gift));
        }
        return bar;
    }

    @Override
    public View createContentView() {
        final String path = OpPathLabels.getPath();
        StatefulContentView pageView = new StatefulContentView(this) {
            @Override
            public boolean bindContent(View contentView) {
                gifts.clear();
                if (gift == null) {
                    return true;
                }
                List<GiftInfo> result = new ArrayList<GiftInfo>();
                GiftListRequest request = new GiftListRequest(GiftMoreActivity.this);
                request.setPath(path);
                request.setParams(Collections.singletonList(gift.getPackageName()), 0, 20);
                int code = request.setTargetGift(result, gift.getGiftId()).execute();
                if (code == 200) {
                    gifts.addAll(result);
                    // a tapped gift's details page reads it by position from the manager's list
                    // of gifts to take (source 2), under the adapter's list type (-1: none set)
                    GiftManager.getInstance(GiftMoreActivity.this).getObtainGiftMap().put(-1, gifts);
                }
                return !BaseRequest.isErrorCode(code);
            }

            @Override
            public View createContentView() {
                MarketListView listView = new MarketListView(GiftMoreActivity.this);
                listView.setFadingEdgeLength(0);
                adapter = new GiftListAdapter(GiftMoreActivity.this, gifts, listView, path, 2, -1);
                listView.setAdapter(adapter);
                return listView;
            }
        };
        pageView.startLoad();
        return pageView;
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            removeActivityResultListener(adapter);
        }
        super.onDestroy();
    }
}
