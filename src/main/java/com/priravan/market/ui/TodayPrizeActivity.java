/*
 * Shows today's prize list. bindContent calls loadPrizes, which creates a new prizes list and
 * fills it through one of two request paths chosen by the token check; createContentView then
 * wraps that list in a MarketListAdapter, and isContentView reports content only when prizes is
 * non-empty. onCreate appends an id to OpPathLabels and onDestroy removes the same id.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;

import unnamed.ActionBarLayout;
import unnamed.BaseRequest;
import unnamed.StatefulContentView;
import unnamed.MarketActionBar;
import unnamed.AppPreferenceStore;
import unnamed.PrizeData;
import unnamed.MarketListAdapter;
import unnamed.PrizeListRequest;
import unnamed.OpPathLabels;
import unnamed.TodayPrizeRequest;

public class TodayPrizeActivity extends ActionBarActivity
{
    private MarketActionBar marketActionBar;
    private StatefulContentView stateView;
    /**
     * Replaced by loadPrizes on each load, so initViews has to run after it for the adapter to get
     * the loaded list.
     */
    private ArrayList<PrizeData>  prizes;
    private MarketListAdapter    adapter;
    private MarketListView            listView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OpPathLabels.appendId(39321600L);
        super.onCreate(savedInstanceState);
    }

    @Override
    public ActionBarLayout createActionBar()
    {
        marketActionBar = new MarketActionBar(this);
        marketActionBar.setTitle(getResString(R.string.today_prize_title));
        marketActionBar.setActionItemVisibility(-4, View.GONE);
        marketActionBar.setActionItemVisibility(-1, View.GONE);

        return marketActionBar;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        OpPathLabels.removeBackward(39321600L, true);
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
    }

    @Override
    public View createContentView()
    {
        stateView = new StatefulContentView(this)
        {

            @Override
            public boolean bindContent(View contentView)
            {
                return TodayPrizeActivity.this.loadPrizes();
            }

            @Override
            public View createContentView()
            {
                return TodayPrizeActivity.this.initViews();
            }
            
            @Override
            public boolean isContentView()
            {
                return prizes != null && prizes.size() > 0;
            }
        };
        stateView.startLoad();
        return stateView;
    }

    protected View initViews()
    {
        listView = new MarketListView(this);
        adapter = new MarketListAdapter(this, prizes, listView);
        listView.setAdapter(adapter);
        return listView;
    }

    private boolean loadPrizes()
    {
        // A new list per load keeps earlier results out of this one; both request branches fill
        // this same list.
        prizes = new ArrayList<PrizeData>();
        boolean ret = true;
        int code;
        // Without a token, PrizeListRequest parses the output of TodayPrizeRequest. With one, it
        // is sent on its own. Both paths fill prizes.
        if (AppPreferenceStore.getInstance(this).hasNoLandToken())
        {
            TodayPrizeRequest request = new TodayPrizeRequest(this);
            PrizeListRequest helper = new PrizeListRequest(this);
            helper.setInput(new Object[] { prizes });
            request.setPath(OpPathLabels.getPath());
            request.setInput(1, 0, 20);
            request.setOutput(helper);
            code = request.send();
        }
        else
        {
            PrizeListRequest helper = new PrizeListRequest(this);
            helper.setInput(OpPathLabels.getPath());
            // setPageArgs returns the helper, so the prize list and send are chained onto the same
            // request.
            code = helper.setPageArgs(1, 1, 20).setInput(new Object[]{prizes}).send();
        }
        // The branch for success is empty: ret stays true for 200 or any code BaseRequest does not
        // call an error, and only error codes set it to false.
        if (200 == code || !BaseRequest.isErrorCode(code))
        {

        }
        else
        {
            ret = false;
        }
        return ret;
    }
}
