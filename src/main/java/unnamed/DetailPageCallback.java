package unnamed;

/**
 * A part of the app details screen that follows the screen's theme (with a video at the top or not).
 */
public interface DetailPageCallback {
    void applyTheme(boolean hasVideo);
}
