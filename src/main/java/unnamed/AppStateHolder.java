package unnamed;

/**
 * A list row that shows apps and refreshes their download state when one of them changes, found
 * by app id or by package name.
 */
public interface AppStateHolder {
    void updateForId(long id);

    void updateForPackage(String packageName);
}
