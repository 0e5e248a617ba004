package unnamed;

import com.priravan.market.model.zhiyoo.CommonInfo;

public class FavoriteItem {
    private boolean checked;
    private String title;
    private String time;
    private long type;
    private int postId;
    private String date;
    private String postUrl;
    private String dateTime;
    private int showState;
    private long threadId;
    private String url;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getShowState() {
        return showState;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The post a favourite points at, for opening its detail page. */
    public static CommonInfo toPostInfo(FavoriteItem item) {
        CommonInfo info = new CommonInfo();
        info.setThreadId(item.getThreadId());
        info.setTitle(item.getTitle());
        info.setUrl(item.getPostUrl());
        return info;
    }
}
