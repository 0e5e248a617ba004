package unnamed;

public class HighlightConfig {
    private String titleColor;
    private String keyword;
    private String keywordColor;

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeywordColor() {
        return keywordColor;
    }
}
