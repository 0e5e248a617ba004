package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.ActionBarLayout;
import unnamed.CooperateTabView;
import unnamed.TitleActionBar;

/**
 * One sub-channel of a cooperate channel, shown as a {@link CooperateTabView}. Extras: CH_TYPE
 * (channel type), COOID (cooperation id), ID (channel id), FIRST_TYPE, TITLE and
 * EXTRA_RELATIVE_WAP_ID.
 */
public class CooperateSubChannelActivity extends ActionBarActivity {

    private int channelType;
    private int cooperationId;
    private int channelId;
    private int firstType;
    private String title;
    private int relativeWapId;
    private CooperateTabView tabView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        channelType = intent.getIntExtra("CH_TYPE", 1);
        cooperationId = intent.getIntExtra("COOID", 0);
        channelId = intent.getIntExtra("ID", 0);
        firstType = intent.getIntExtra("FIRST_TYPE", 1);
        title = intent.getStringExtra("TITLE");
        relativeWapId = intent.getIntExtra("EXTRA_RELATIVE_WAP_ID", 0);
        super.onCreate(savedInstanceState);
    }

    public CooperateTabView getTabView() {
        return tabView;
    }

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        if (title != null) {
            bar.setTitle(title);
        }
        return bar;
    }

    @Override
    public View createContentView() {
        tabView = new CooperateTabView(this, true) {
            @Override
            public int getID() {
                return channelId;
            }

            @Override
            public int getCooID() {
                return cooperationId;
            }

            @Override
            public String getRelativeWapName() {
                return title;
            }

            @Override
            public int getRelativeWapId() {
                return relativeWapId;
            }

            @Override
            public int getFirstType() {
                return firstType;
            }

            @Override
            public int getChannelType() {
                return channelType;
            }
        };
        addActivityResultListener(tabView.resultListener);
        return tabView;
    }

    @Override
    public void onDestroy() {
        if (tabView != null) {
            removeActivityResultListener(tabView.resultListener);
            tabView.onHostDestroy();
        }
        super.onDestroy();
    }
}
