package unnamed;

import com.priravan.market.model.AppInfo;

public class CardInfo extends LaunchItemInfo {
    private String subtitle;
    private String imageUrl;
    private String description;
    private AppInfo appInfo;
    private int buttonType;
    private String textColor;
    private String label;
    private String summary;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
