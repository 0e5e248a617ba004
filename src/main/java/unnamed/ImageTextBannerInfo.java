package unnamed;

/**
 * A list item that shows as an image-and-text banner (see BaseListAdapter's
 * createImageTextBannerView); the banner view reads what it shows from it.
 */
public class ImageTextBannerInfo {
}
