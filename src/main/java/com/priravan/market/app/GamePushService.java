package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.GamePushManager;

/**
 * Runs the game push check off the UI thread. GamePushManager starts it with OPT_TYPE 1 from its
 * heartbeat alarm and with OPT_TYPE 2 for an update right away; both run one check, which also
 * re-arms the heartbeat.
 */
public class GamePushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        int optType = intent == null ? 0 : intent.getIntExtra("OPT_TYPE", 0);
        if (optType == 1 || optType == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GamePushManager.getInstance(getApplicationContext()).runPushCheck();
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "GamePushService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
