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

    public String getHeadline() {
        return headline;
    }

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

    public String getTextColor() {
        return textColor;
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

    public void setCode2(String code2) {
        this.code2 = code2;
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

    public void setInfo(String info) {
        this.info = info;
    }

    public Object getName8() {
        return name8;
    }

    public void setName8(Object name8) {
        this.name8 = name8;
    }

    public String getLaunchExtra() {
        return launchExtra;
    }

    public void setLaunchExtra(String launchExtra) {
        this.launchExtra = launchExtra;
    }
}
