package unnamed;

import java.util.List;

/**
 * Hands out the ad banners a list loaded, one for each ad slot of a header.
 */
public class AdViewFactory {

    /** Takes the next banner no slot has yet out of banners; null when there is none. */
    public static BannerInfo takeUnassigned(List<BannerInfo> banners) {
        if (banners == null || banners.isEmpty()) {
            return null;
        }
        return banners.remove(0);
    }
}
