package unnamed;

/**
 * A list row whose content does not follow package or download state: package and download
 * refreshes pass it by as handled.
 */
public interface PlainItemView extends ItemView {
}
