package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String checks, number parsing, coloured spans and host wildcards.
 */
public class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** With trim, a text of only white space is empty too. */
    public static boolean isEmpty(CharSequence s, boolean trim) {
        return s == null || (trim ? s.toString().trim().length() == 0 : s.length() == 0);
    }

    public static boolean isBlank(CharSequence s) {
        return isEmpty(s, true);
    }

    public static boolean isBlank(CharSequence s, boolean trim) {
        return isEmpty(s, trim);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static CharSequence nullToEmpty(CharSequence s) {
        return s == null ? "" : s;
    }

    public static String nullToDefault(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static CharSequence nullToDefault(CharSequence s, CharSequence defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static CharSequence safeString(CharSequence s) {
        return s == null ? "" : s;
    }

    public static CharSequence defaultIfEmpty(CharSequence s, CharSequence defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    /** defaultValue for null or a text that is not a number. */
    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static long toLong(String s) {
        return parseLong(s, 0L);
    }

    public static boolean isChinese(String s) {
        return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }

    /** A text longer than maxLength is cut to maxLength, with "..." after it when ellipsis. */
    public static String truncate(String s, int maxLength, boolean ellipsis) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength) + (ellipsis ? "..." : "");
    }

    /** Every start index of word in text, in order; none for an empty word. */
    public static List<Integer> indexesOf(String text, String word) {
        List<Integer> indexes = new ArrayList<Integer>();
        if (text == null || isEmpty(word)) {
            return indexes;
        }
        int index = text.indexOf(word);
        while (index >= 0) {
            indexes.add(index);
            index = text.indexOf(word, index + word.length());
        }
        return indexes;
    }

    /** text with [start, end) in color. */
    public static CharSequence colorSpan(CharSequence text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static CharSequence colorText(CharSequence text, int color, int start, int end) {
        return colorSpan(text, color, start, end);
    }

    public static CharSequence colorize(CharSequence text, int color, int start, int end) {
        return colorSpan(text, color, start, end);
    }

    public static CharSequence highlight(CharSequence text, int color, int start, int end) {
        return colorSpan(text, color, start, end);
    }

    public static CharSequence highlightRange(CharSequence text, int color, int start, int end) {
        return colorSpan(text, color, start, end);
    }

    public static CharSequence setColorSpan(CharSequence text, int color, int start, int end) {
        return colorSpan(text, color, start, end);
    }

    /** text after its tag of tagLength chars, with [start, end) in bold. */
    public static CharSequence styleRange(CharSequence text, int tagLength, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new StyleSpan(Typeface.BOLD), Math.max(start, tagLength), end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The server's HTML markup (colours, bold) as styled text; null gives "". */
    public static CharSequence toStyledText(CharSequence html) {
        return html == null ? "" : Html.fromHtml(html.toString());
    }

    public static CharSequence toDisplayText(CharSequence html) {
        return toStyledText(html);
    }

    /**
     * Whether host is pattern, where '*' in the pattern stands for any run of characters.
     */
    public static boolean matches(String host, String pattern, boolean ignoreCase) {
        if (host == null || pattern == null) {
            return false;
        }
        String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
        return Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(host).matches();
    }

    public static boolean matchWildcard(String host, String pattern, boolean ignoreCase) {
        return matches(host, pattern, ignoreCase);
    }

    public static boolean matchesWildcard(String host, String pattern, boolean ignoreCase) {
        return matches(host, pattern, ignoreCase);
    }

    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** An app label as the cache scanners keep it: without surrounding white space. */
    public static String normalize(String s) {
        return s.trim();
    }
}
