package unnamed;

import java.util.List;

public class ParallaxBannerInfo extends LaunchItemInfo {
    private List<Object> items;
    private int style;

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
