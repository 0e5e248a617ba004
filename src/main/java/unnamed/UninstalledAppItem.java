package unnamed;

/**
 * Leftovers of an app that is no longer installed, which the user can pick for cleaning. size
 * counts the cache paths, totalSize the data paths.
 */
public abstract class UninstalledAppItem extends TrashItem {
    public long totalSize;
    public int fileCount;
    /** The package names the leftovers were found under. */
    public String[] files;
    public String label;

    /** Picks the app's data for cleaning. */
    public abstract void setChecked(boolean value);

    /** Picks the app's cache for cleaning. */
    public abstract void setSelected(boolean value);

    /** Removes the cache left behind. */
    public abstract void uninstall();
}
