package unnamed;

public class ShareAuthConfig {
    private String appKey;
    private String redirectUrl;

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
