package com.priravan.market.model;

import unnamed.PushInfo;

/**
 * A push that recommends one app: its notification opens the app's details.
 */
public class AppPushInfo extends PushInfo {

    public AppPushInfo() {
    }
}
