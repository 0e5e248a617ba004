package unnamed;

public class ThemeInfo2 extends LaunchItemInfo {
    private String headline;
    private String label;
    private String name;
    private String textColor;
    private String url;
    private String imageUrl;
    private String code2;
    private String subtitle;
    private String info;
    private Object name8;
    private String launchExtra;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCode2() {
        return code2;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getInfo() {
        return info;
    }

    public Object getName8() {
        return name8;
    }

    public String getLaunchExtra() {
        return launchExtra;
    }
}
