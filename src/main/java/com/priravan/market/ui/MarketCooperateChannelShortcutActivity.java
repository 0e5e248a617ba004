/*
 * Acts as a pass-through activity started from a generated shortcut. It asks MainActivity to open
 * tab 3, page 0 with a forced tab switch, tab change and clear-top, posts an online-analysis event
 * through TaskRunner, and then finishes immediately.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;

import unnamed.OnlineAnalysis;
import unnamed.TaskRunner;

/**
 * 生成快捷方式之后，通过dock或桌面icon启动的Activity，这是一个中转Activity
 */
public class MarketCooperateChannelShortcutActivity extends MarketBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent toMain = new Intent();
        toMain.setClass(getApplicationContext(), MainActivity.class);
        toMain.putExtra("TAB_INDEX", 3);
        toMain.putExtra("PAGE_INDEX", 0);
        toMain.putExtra("EXTRA_FORCE_SWITCH", true);
        toMain.putExtra("EXTRA_CHANGE_TAB_INDEX", true);
        toMain.putExtra("EXTRA_CLEAR_TOP", true);
        // The main intent is wrapped as "EXTRA_MAIN_INTENT" in the outer intent that
        // dispatchLaunchIntent receives.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_MAIN_INTENT", toMain);
        MainActivity.dispatchLaunchIntent(getApplicationContext(), intent);
        // 添 加online analysis统计
        TaskRunner.post(new Runnable() {
            
            @Override
            public void run() {
                // Sends the event key "BK_COOPERATE_CHANNEL_SHORTCUT" with value 2, using this
                // activity as context even though finish runs right after posting.
                new OnlineAnalysis(MarketCooperateChannelShortcutActivity.this).setInput(
                        "BK_COOPERATE_CHANNEL_SHORTCUT", 2).send();
            }
        });
        finish();
    }

}
