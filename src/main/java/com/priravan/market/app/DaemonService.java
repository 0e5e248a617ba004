package com.priravan.market.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the market's process in the foreground while downloads run. AppDownloadManager starts it
 * for each task it starts (EXTRA_DOWNLOAD_APP_ID); NotificationDispatcher shows the downloading
 * notification through updateForeground and calls cancelForeground when no download is left,
 * which also ends the service.
 */
public class DaemonService extends Service {

    private static DaemonService instance;

    private static int pendingId;

    private static Notification pendingNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (pendingNotification != null) {
            startForeground(pendingId, pendingNotification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /** Shows the notification as the service's foreground notification. */
    public static synchronized void updateForeground(int id, Notification notification) {
        pendingId = id;
        pendingNotification = notification;
        if (instance != null) {
            instance.startForeground(id, notification);
        }
    }

    /** Leaves the foreground and ends the service. */
    public static synchronized void cancelForeground() {
        pendingNotification = null;
        if (instance != null) {
            instance.stopForeground(true);
            instance.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
