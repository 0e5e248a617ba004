package com.igexin.sdk;

import android.content.Context;

/** Stand-in for the GeTui push SDK: its settings entry point; no push service runs here to take them. */
public class PushManager {

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Sets the quiet hours (from beginHour, for duration hours); no push service runs here, so
     * none is told.
     */
    public void setSilentTime(Context context, int beginHour, int duration) {
    }
}
