package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the GeTui push SDK: its receiver for pushes that come through Huawei's channel; no push service runs here, so a broadcast to it is dropped. */
public class HmsPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
