package unnamed;

import android.widget.AbsListView;

import java.util.List;

/**
 * What a list item sees of the adapter that holds it. ListAdapterBase is the one implementation.
 */
public interface ListContext {
    /** The list the adapter feeds. */
    AbsListView loadMore();

    AbsListView getListView();

    /** Items now bound to rows on screen. */
    List<ItemView> hasFooter();

    boolean isScrolling();

    void setFlagEnabled(boolean flag);

    void setLoadImages(boolean loadImages);

    /** Data rows of the adapter; adapters without a data list have none. */
    default List<?> getItems() {
        return null;
    }

    default List<ItemView> getVisibleItems() {
        return hasFooter();
    }

    /** GIFs pause while the list scrolls. */
    default boolean isGifPaused() {
        return isScrolling();
    }

    /** Shortcut rows need nothing of the adapter; it only hears of them. */
    default void setHasShortcuts(boolean hasShortcuts) {
    }

    /** Whether the list is on screen. */
    default boolean isPageVisible() {
        AbsListView list = getListView();
        return list != null && list.isShown();
    }
}
