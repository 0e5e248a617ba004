package unnamed;

/**
 * Told when the list or page it watches starts a fling and when its scrolling comes to rest, so
 * that it can hold heavy drawing back while the content flies by.
 */
public interface DrawableProvider {

    void onScrollFling();

    void onScrollIdle();
}
