package unnamed;

import android.content.Context;

/**
 * Leftovers of an app that is no longer installed, which the user can pick for cleaning.
 */
public abstract class UninstalledAppItem {

    /** Removes what the user picked. */
    public abstract void clean(Context context);

    public abstract boolean isCleaned();

    /** Picks the app's data for cleaning. */
    public abstract void setChecked(boolean value);

    /** Picks the app's cache for cleaning. */
    public abstract void setSelected(boolean value);

    /** Removes the cache left behind. */
    public abstract void uninstall();
}
