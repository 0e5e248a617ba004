package unnamed;

import java.util.List;

public class NewsInfo extends AppTypeItem {
    private boolean hasMore;
    private String keyword;
    private List<ItemData> items;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public List<ItemData> getItems() {
        return items;
    }

    public void setItems(List<ItemData> items) {
        this.items = items;
    }
}
