package unnamed;

public class CooperateSplashInfo extends SplashInfo {
    private String adImageUrl;
    private String clickUrl;
    private int urlType;
    private String showUrl;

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
}
