package unnamed;

public class AppInfo2 extends BaseModel implements Cloneable {
    private String bannerId;
    private String gifUrl;
    private String iconName;
    private int displayFlag;
    private int showPosition;
    private long gifEndTime;
    private String jumpDefine;
    private int timeout;
    private int showParam;
    private String displayInfo;
    private long id;
    private String imageUrl;
    private byte[] imageData;
    private DisplayType displayType;
    private String key;
    private int flags;
    private MediaType mediaType;
    private Object movieData;
    private int countdown;
    private ImageType imageType;
    private String imageKey;
    private String target;
    private BannerType bannerType;
    private int displayMode;
    private Object showInterval;
    private Object bannerData;
    private Object iconData;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setDisplayFlag(int displayFlag) {
        this.displayFlag = displayFlag;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public long getGifEndTime() {
        return gifEndTime;
    }

    public void setGifEndTime(long gifEndTime) {
        this.gifEndTime = gifEndTime;
    }

    public void setJumpDefine(String jumpDefine) {
        this.jumpDefine = jumpDefine;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getShowParam() {
        return showParam;
    }

    public void setShowParam(int showParam) {
        this.showParam = showParam;
    }

    public String getDisplayInfo() {
        return displayInfo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFlags() {
        return flags;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public Object getMovieData() {
        return movieData;
    }

    public int getCountdown() {
        return countdown;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getTarget() {
        return target;
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public Object getShowInterval() {
        return showInterval;
    }

    public Object getBannerData() {
        return bannerData;
    }

    public void setBannerData(Object bannerData) {
        this.bannerData = bannerData;
    }

    public Object getIconData() {
        return iconData;
    }

    /** How the banner is shown: a pop-up window or a floating gif. */
    public enum DisplayType {
        PopType, GifType
    }

    /** Banner kind, in the server's order (BANNER_TYPE 1, 2, 3). */
    public enum BannerType {
        PopType, QuickIcon, CheckSpaceType
    }

    /** Image kind, in the server's order (IMAGE_TYPE 1, 2). */
    public enum ImageType {
        StaticType, DynamicType
    }

    /** Media kind of the banner content. */
    public enum MediaType {
        StaticType, DynamicType
    }

    public AppInfo2 copy() {
        try {
            return (AppInfo2) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
