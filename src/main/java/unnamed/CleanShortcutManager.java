/*
 * Adds a launcher shortcut that opens CleanAnimationActivity, at most once, as recorded in
 * AppPreferenceStore. createShortcut checks two stored flags and then calls shortcutExists, which
 * asks the launcher's content provider for a row titled with the shortcut name. Only when no such
 * row is found does it broadcast the install request and record that it was sent.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.CleanAnimationActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class CleanShortcutManager {
    private static CleanShortcutManager instance;
    private Context context;

    private CleanShortcutManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates the instance once; the context passed on later calls is
     * ignored, so the first caller's context serves all preference, resource and broadcast work.
     */
    public static CleanShortcutManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CleanShortcutManager.class) {
                if (instance == null) {
                    instance = new CleanShortcutManager(context);
                }
            }
        }
        return instance;
    }

    public void createShortcut(MarketBaseActivity act) {
        if (!AppPreferenceStore.getInstance(context).isCleanShortcutCreated()) {
            if (AppPreferenceStore.getInstance(context).shouldCreateCleanShortcut()) {
                if (!shortcutExists(act)) {
                    Intent shortIntent = new Intent("android.intent.action.MAIN");
                    shortIntent.setClass(act, CleanAnimationActivity.class);
                    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    Intent.ShortcutIconResource icres = Intent.ShortcutIconResource.fromContext(context, R.drawable.bg_clean_small);
                    shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icres);
                    shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortIntent);
                    int resId = R.string.clear_clear_master;
                    shortcut.putExtra("android.intent.extra.shortcut.NAME", context.getString(resId));
                    // With duplicate set to false, the launcher is asked not to add a second icon
                    // of the same name. The created flag is stored right after sending, whether or
                    // not the launcher acts on the request.
                    shortcut.putExtra("duplicate", false);
                    context.sendBroadcast(shortcut);
                    AppPreferenceStore.getInstance(context).markCleanShortcutCreated();
                }
            }
        }
    }

    /**
     * Returns true only when the query yields at least one row. A null cursor, no rows, or any
     * exception during lookup or query gives false, which lets createShortcut go ahead.
     */
    public boolean shortcutExists(MarketBaseActivity act) {
        boolean result = false;
        try {
            String launcherUri = MarketApplication.getInstance().getLauncherContentUri(act);
            Uri CONTENT_URI = Uri.parse(launcherUri);
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?", new String[]{context.getString(R.string.clear_clear_master)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = true;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }
}
