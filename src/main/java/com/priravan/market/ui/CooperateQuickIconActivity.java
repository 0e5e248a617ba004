package com.priravan.market.ui;

import android.os.Bundle;

import com.priravan.market.model.LaunchBaseInfo;

import unnamed.LaunchManager;
import unnamed.StringUtils2;

/**
 * Target of a cooperate icon (home-screen shortcut or shortcut grid): parses the launch info
 * KEY_ICON_LAUNCHINFO, launches it with the source KEY_LAUNCH_FROM (else EXTRA_FROM) and
 * finishes without a screen of its own.
 */
public class CooperateQuickIconActivity extends MarketBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String launchInfo = getIntent().getStringExtra("KEY_ICON_LAUNCHINFO");
        int from = getIntent().getIntExtra("KEY_LAUNCH_FROM", getIntent().getIntExtra("EXTRA_FROM", 0));
        if (!StringUtils2.isEmpty(launchInfo)) {
            LaunchBaseInfo info = LaunchManager.getInstance().parse(launchInfo);
            if (info != null) {
                LaunchManager.getInstance().launch(info, this, from);
            }
        }
        finish();
    }
}
