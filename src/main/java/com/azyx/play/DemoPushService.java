package com.azyx.play;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service through which the third-party push SDK hands its messages to the market. The SDK is
 * not part of this build: PushManager2 keeps this component disabled, and a start does nothing.
 */
public class DemoPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
