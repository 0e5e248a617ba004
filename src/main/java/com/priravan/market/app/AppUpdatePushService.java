package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushManager2;

/**
 * Runs the update push of the push plugin. PluginManager2 stops it while a new version of the
 * plugin installs and starts it again afterwards; each start resumes the pushes.
 */
public class AppUpdatePushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager2.getInstance(getApplicationContext()).resumePush();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
