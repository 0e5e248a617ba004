package unnamed;

public class HotKeyword extends BaseModel {
    private String keyword;
    private int type;
    private int count;
    private String url;
    private String color;
    private String suggestText;
    private String text;
    private String textColor;
    private int displayType;
    private String packageName;
    private String highlightColor;
    private String highlightWords;
    private String gifUrl;
    private String iconUrl;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSuggestText(String suggestText) {
        this.suggestText = suggestText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getHighlightColor() {
        return highlightColor;
    }

    public String getHighlightWords() {
        return highlightWords;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
