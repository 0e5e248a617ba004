package com.azyx.play;

import android.content.Intent;
import android.os.Bundle;

import com.priravan.market.ui.MainActivity;

/**
 * The launcher entry of the market. It is the main screen; an intent handed over in
 * EXTRA_SWITCH_INTENT (by MainActivity.startActivityWithFlags) is carried out once it shows.
 */
public class GoApkLoginAndRegister extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleSwitchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSwitchIntent(intent);
    }

    private void handleSwitchIntent(Intent intent) {
        Intent switchIntent = intent == null ? null : (Intent) intent.getParcelableExtra("EXTRA_SWITCH_INTENT");
        if (switchIntent != null) {
            intent.removeExtra("EXTRA_SWITCH_INTENT");
            handleIntent(switchIntent);
        }
    }
}
