package unnamed;

import android.graphics.Bitmap;

public class SplashInfo extends BaseModel {
    private Bitmap bitmap;
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    private String logoKey;
    private long uploadTime;
    private long beginTime;
    private long endTime;
    private String logoUrl;
    private int logoType;
    private int showTimeout;
    /** The launch JSON (SplashLogoDao's "launch"), "" where a splash has none. */
    private String launch = "";
    private boolean skip;
    private int showCount;
    private int showType;
    private String bottomLogo;
    private boolean showTimer;
    private String id;
    private String imageUrl;
    private long startTime;
    private long updateTime;
    private int duration;
    private int priority;
    private boolean skippable;
    private String targetUrl;
    private int targetType;
    private String title;
    private boolean fullScreen;
    private int source;
    private boolean showCountdown;
    private int pattern;
    private Bitmap adBitmap;
    private boolean interactive;
    private String topImageUrl;
    private String bottomImageUrl;
    private String skDi;
    private String skDo;
    private String skCl;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTopBitmap(Bitmap topBitmap) {
        this.topBitmap = topBitmap;
    }

    public void setBottomBitmap(Bitmap bottomBitmap) {
        this.bottomBitmap = bottomBitmap;
    }

    public String getLogoKey() {
        return logoKey;
    }

    public void setLogoKey(String logoKey) {
        this.logoKey = logoKey;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getLogoType() {
        return logoType;
    }

    public void setLogoType(int logoType) {
        this.logoType = logoType;
    }

    public int getShowTimeout() {
        return showTimeout;
    }

    public void setShowTimeout(int showTimeout) {
        this.showTimeout = showTimeout;
    }

    public String getLaunch() {
        return launch;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getBottomLogo() {
        return bottomLogo;
    }

    public void setBottomLogo(String bottomLogo) {
        this.bottomLogo = bottomLogo;
    }

    public boolean isShowTimer() {
        return showTimer;
    }

    public void setShowTimer(boolean showTimer) {
        this.showTimer = showTimer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isShowCountdown() {
        return showCountdown;
    }

    public int getPattern() {
        return pattern;
    }

    public Bitmap getAdBitmap() {
        return adBitmap;
    }

    public void setAdBitmap(Bitmap adBitmap) {
        this.adBitmap = adBitmap;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public String getLaunchJson() {
        return launch;
    }

    public String getTopImageUrl() {
        return topImageUrl;
    }

    public String getBottomImageUrl() {
        return bottomImageUrl;
    }

    public String getSkDi() {
        return skDi;
    }

    public String getSkDo() {
        return skDo;
    }

    public String getSkCl() {
        return skCl;
    }

    /** The skip button's display, colour and action values. */
    public void setSkipInfo(String skDi, String skCl, String skDo) {
        this.skDi = skDi;
        this.skCl = skCl;
        this.skDo = skDo;
    }
}
