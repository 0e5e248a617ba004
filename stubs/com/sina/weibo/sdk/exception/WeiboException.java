package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK: a failure reported by a Weibo call. */
public class WeiboException extends RuntimeException {
}
