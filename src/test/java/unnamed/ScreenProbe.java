package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.market.ui.widget.TextWithDrawableView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the job tests share: waiting on the main looper, reading the texts a window shows, and the
 * market server stand-in's data file.
 */
public final class ScreenProbe {

    private ScreenProbe() {
    }

    /** Runs the main looper until done holds; false after 30 s. */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return true;
    }

    /** True when a visible text of the view holds the given text. */
    public static boolean shows(View view, String text) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.indexOf(text) >= 0;
    }

    /** The texts a view shows, a line each. */
    public static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // app names in lists are drawn by this view, which is no TextView
        if (view instanceof TextWithDrawableView && ((TextWithDrawableView) view).getText() != null) {
            out.append(((TextWithDrawableView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts a view shows, a line each, as a list. */
    public static List<String> texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return Arrays.asList(out.toString().split("\n"));
    }

    /** The view on screen showing exactly text, null when none does. */
    public static View viewShowing(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** True when the view shows one of the texts. */
    public static boolean showsOneOf(View view, List<String> texts) {
        for (String text : texts) {
            if (shows(view, text)) {
                return true;
            }
        }
        return false;
    }

    /** The first list view under the view, or null. */
    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The stand-in's data file, stubs/marketserver/data.json. */
    public static JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/marketserver/data.json")), "UTF-8"));
    }

    /** The values of field in each entry of the data file's list. */
    public static List<String> dataNames(String list, String field) throws Exception {
        List<String> names = new ArrayList<String>();
        JSONArray items = data().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            names.add(items.getJSONObject(i).getString(field));
        }
        return names;
    }
}
