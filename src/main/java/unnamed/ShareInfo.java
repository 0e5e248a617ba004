package unnamed;

public class ShareInfo extends AppKeyInfo {
    private String authorizeUrl;
    private String accessTokenUrl;
    private String scope;
    private String apiUrl;
    private String appSecret;
    private String shareUrl;
    private String shareTitle;
    private String icon;
    private String secondIcon;
    private String primaryIcon;
    private String secondaryIcon;
    private String titleIcon;
    private String circleIcon;

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public void setAuthorizeUrl(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public void setAccessTokenUrl(String accessTokenUrl) {
        this.accessTokenUrl = accessTokenUrl;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /** The app key the sharing SDKs are registered with; the share screens call it by this name. */
    public String getAppId() {
        return getAppKey();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSecondIcon() {
        return secondIcon;
    }

    public String getPrimaryIcon() {
        return primaryIcon;
    }

    public String getSecondaryIcon() {
        return secondaryIcon;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public String getCircleIcon() {
        return circleIcon;
    }
}
