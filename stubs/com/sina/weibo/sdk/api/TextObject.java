package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK: the text part of a Weibo message. */
public class TextObject extends BaseMediaObject {

    public String title;
    public String text;
}
