package com.sina.weibo.sdk.utils;

import java.util.UUID;

/** Stand-in for the Weibo SDK: helpers the share code uses. */
public class Utility {

    /** A new unique id, to mark a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
