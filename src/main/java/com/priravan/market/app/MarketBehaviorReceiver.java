package com.priravan.market.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

/**
 * Receives the behaviour analysis broadcast ("cn.goapk.market.behavior.analyze") and hands it to
 * MarketService, whose op type 9 stores the speed choice it carries.
 */
public class MarketBehaviorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_INTENT", intent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 9);
        try {
            context.startService(serviceIntent);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
}
