package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK: the image part of a Weibo message, as bytes and as a file path. */
public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
    public String imagePath;
}
