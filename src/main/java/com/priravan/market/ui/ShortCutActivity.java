package com.priravan.market.ui;

import android.os.Bundle;

import unnamed.ShortcutTabView;

/**
 * Home-screen game shortcut: my games with recommendations, the gift center and the activity
 * list, in a {@link ShortcutTabView}.
 */
public class ShortCutActivity extends MarketBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ShortcutTabView(this, false));
    }
}
