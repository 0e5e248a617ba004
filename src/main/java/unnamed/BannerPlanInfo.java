/*
 * Holds a banner plan entry with plain accessors. It keeps one image address for 3G and one for
 * Wi-Fi, the app the banner links to, and an int mold.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

public class BannerPlanInfo extends LaunchItemInfo {

    protected String imageUrl3G;

    protected String imageWifiUrl;

    protected AppInfo app;

    protected int mold;

    public String getImageUrl3G() {
        return imageUrl3G;
    }

    public String getImageWifiUrl() {
        return imageWifiUrl;
    }

    public AppInfo getApp() {
        return app;
    }

    public int getMold() {
        return mold;
    }

    public void setMold(int mold) {
        this.mold = mold;
    }

    public void setImageUrl3G(String imageUrl3G) {
        this.imageUrl3G = imageUrl3G;
    }

    public void setImageWifiUrl(String imageWifiUrl) {
        this.imageWifiUrl = imageWifiUrl;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    /**
     * Prints inherited fields under other labels: title appears as mId, size as mOldId, level as
     * mType and count as mSource. Read logs by this mapping.
     */
    @Override
    public String toString() {
        return "BannerPlanInfo [mImage3GUrl=" + imageUrl3G + ", mImageWifiUrl="
                + imageWifiUrl + ", mMold=" + mold + ", mId=" + title + ", mOldId="
                + size + ", mType=" + level + ", mPosition=" + position + ", mTime="
                + timestamp + ", mSource=" + count + "]";
    }
}
