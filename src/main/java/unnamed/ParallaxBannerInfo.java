package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

/**
 * A parallax banner: a group of apps over a background image, drawn by a SectionHolder. The style
 * picks the row: 0 the plain parallax row, 1 and 2 the card row.
 */
public class ParallaxBannerInfo extends AppGroup {
    private int style;

    /** The apps of the banner. */
    public List<AppInfo> getItems() {
        return getApps();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
