package com.priravan.market.model;

import unnamed.PushInfo;

/**
 * A push that has an app downloaded silently; silentStart tells whether the download begins at
 * once when the push arrives.
 */
public class AppSilentDownPushInfo extends PushInfo {
    private boolean silentStart;

    public boolean isSilentStart() {
        return silentStart;
    }

    public void setSilentStart(boolean silentStart) {
        this.silentStart = silentStart;
    }
}
