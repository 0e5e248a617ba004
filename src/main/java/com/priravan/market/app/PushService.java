package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushManager2;

/**
 * Fetches pushes. PushManager2 and its alarms start it with EXTRA_OPT_TYPE 1 and the push level
 * in EXTRA_PUSH_LEVEL; the level is then started for the ad push key.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("EXTRA_OPT_TYPE", 0) == 1) {
            int level = intent.getIntExtra("EXTRA_PUSH_LEVEL", 0);
            if (level != 0) {
                PushManager2.getInstance(getApplicationContext()).startWithLevel(PushManager2.KEY_AD_PUSH, level);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
