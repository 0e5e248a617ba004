package com.priravan.market.ui.widget.zhiyoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ImageUtils;

/**
 * Post editor that holds pictures among its text. Each picture stands in the text as a tag
 * "[img]path[/img]" naming its local file, drawn as the picture itself; before sending, the tags'
 * paths are replaced by the urls the pictures were uploaded to.
 */
public class ImageEditText extends EditText {
    private static final String TAG_START = "[img]";
    private static final String TAG_END = "[/img]";
    private static final Pattern TAG_PATTERN = Pattern.compile("\\[img\\](.+?)\\[/img\\]");

    /** One picture tag of a text: where it stands and the path it names. */
    public static class ImageTag {
        public int start;
        public int end;
        public String path;

        ImageTag(int start, int end, String path) {
            this.start = start;
            this.end = end;
            this.path = path;
        }
    }

    public ImageEditText(Context context) {
        super(context);
    }

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture tags of a text, in text order. */
    public static List<ImageTag> findImageTags(CharSequence text) {
        List<ImageTag> tags = new ArrayList<ImageTag>();
        if (text == null) {
            return tags;
        }
        Matcher matcher = TAG_PATTERN.matcher(text);
        while (matcher.find()) {
            tags.add(new ImageTag(matcher.start(), matcher.end(), matcher.group(1)));
        }
        return tags;
    }

    /**
     * Replaces each tag's local path by an uploaded url. A path that stands more than once takes
     * its urls in order; a path without urls keeps its tag.
     */
    public static String replaceImageUrls(String content, Map<String, List<String>> uploadUrls) {
        StringBuilder sb = new StringBuilder(content);
        List<ImageTag> tags = findImageTags(content);
        Map<String, Integer> used = new java.util.HashMap<String, Integer>();
        List<String> replacements = new ArrayList<String>(tags.size());
        for (ImageTag tag : tags) {
            List<String> urls = uploadUrls.get(tag.path);
            Integer n = used.get(tag.path);
            int i = n == null ? 0 : n.intValue();
            used.put(tag.path, i + 1);
            replacements.add(urls != null && i < urls.size() ? urls.get(i) : null);
        }
        // From the last tag back, so earlier offsets stay valid.
        for (int i = tags.size() - 1; i >= 0; i--) {
            String url = replacements.get(i);
            if (url != null) {
                ImageTag tag = tags.get(i);
                sb.replace(tag.start, tag.end, TAG_START + url + TAG_END);
            }
        }
        return sb.toString();
    }

    /** The local paths of the pictures in the text, in text order. */
    public List<String> getAllImagePath() {
        List<String> paths = new ArrayList<String>();
        for (ImageTag tag : findImageTags(getText())) {
            paths.add(tag.path);
        }
        return paths;
    }

    /** A picture is at most as wide as the editor's text area. */
    public int getImageSpanMaxWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = getWidth() > 0 ? getWidth() : dm.widthPixels;
        return width - getPaddingLeft() - getPaddingRight();
    }

    /** A picture is at most half a screen high. */
    public int getImageSpanMaxHeight() {
        return getResources().getDisplayMetrics().heightPixels / 2;
    }

    /** Inserts the tag of the picture at path where the cursor is, drawn as bitmap. */
    public void addImageSpan(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String tag = TAG_START + path + TAG_END;
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        text.insert(start, tag);
        text.setSpan(new ImageSpan(getContext(), bitmap), start, start + tag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Ends the picture just inserted: a new line follows it and the cursor goes after. */
    public void commitImage(String path) {
        Editable text = getText();
        int pos = Math.max(getSelectionStart(), 0);
        text.insert(pos, "\n");
        setSelection(Math.min(pos + 1, text.length()));
    }

    /** Draws again every picture of path, whose file has changed. */
    public void replaceImage(String path) {
        Bitmap bitmap = ImageUtils.decodeScaledFile(path, getImageSpanMaxWidth(), getImageSpanMaxHeight());
        if (bitmap == null) {
            return;
        }
        Editable text = getText();
        for (ImageTag tag : findImageTags(text)) {
            if (tag.path.equals(path)) {
                for (ImageSpan old : text.getSpans(tag.start, tag.end, ImageSpan.class)) {
                    text.removeSpan(old);
                }
                text.setSpan(new ImageSpan(getContext(), bitmap), tag.start, tag.end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
