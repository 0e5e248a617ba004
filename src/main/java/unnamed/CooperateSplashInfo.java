package unnamed;

public class CooperateSplashInfo extends SplashInfo {
    private String adImageUrl;
    private String clickUrl;
    private int urlType;
    private String showUrl;
    private boolean showLogo;
    private String closeButtonUrl;
    private int closeButtonPosition;

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getUrlType() {
        return urlType;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setCloseButtonUrl(String closeButtonUrl) {
        this.closeButtonUrl = closeButtonUrl;
    }

    public void setCloseButtonPosition(int closeButtonPosition) {
        this.closeButtonPosition = closeButtonPosition;
    }
}
