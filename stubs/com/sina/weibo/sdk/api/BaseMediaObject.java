package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK: the common type of the things a Weibo message carries. */
public abstract class BaseMediaObject {
}
