package unnamed;

import java.util.List;

public class ForumDetail {
    private Integer id;
    private String title;
    private int categoryCount;
    private List<ThemeCategory> categories;
    private String noContentText;
    private String description;
    private String icon;
    private int type;
    private long forumId;
    private String themeCount;
    private String postCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public List<ThemeCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<ThemeCategory> categories) {
        this.categories = categories;
    }

    public String getNoContentText() {
        return noContentText;
    }

    public void setNoContentText(String noContentText) {
        this.noContentText = noContentText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public String getThemeCount() {
        return themeCount;
    }

    public void setThemeCount(String themeCount) {
        this.themeCount = themeCount;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }
}
