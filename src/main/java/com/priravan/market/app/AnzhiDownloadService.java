package com.priravan.market.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravan.market.model.DownloadInfo;

/**
 * The download service's side of a URL download: a caller of
 * AppDownloadManager.startDownloadWithCallback hears through DownloadCallback when the file is
 * already downloaded (state 5) or installed (state 6) instead of being downloaded again.
 */
public class AnzhiDownloadService extends Service {

    public interface DownloadCallback {
        void onResult(int state, DownloadInfo info);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
