package unnamed;

import java.util.List;

public class NewsInfo extends AppTypeItem {
    private String query;
    private boolean hasMore;
    private List<ItemData> newsList;
    private String keyword;
    private boolean more;
    private List<ItemData> items;
    private String queryKey;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setNewsList(List<ItemData> newsList) {
        this.newsList = newsList;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean hasMore() {
        return more;
    }

    public List<ItemData> getItems() {
        return items;
    }

    public void setItems(List<ItemData> items) {
        this.items = items;
    }

    public String getQueryKey() {
        return queryKey;
    }
}
