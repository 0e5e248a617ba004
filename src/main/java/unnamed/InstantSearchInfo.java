/*
 * Carries one instant search response: the matched apps, the suggested HotKeyword results, the
 * query string, and two colour strings for the suggestion and description text. Every field starts
 * null and is written only by its setter. toString prints all five.
 */
package unnamed;

import com.priravan.market.model.AppInfo;

import java.util.List;

/**
 * 实时搜索自搜索结果外层容纳类
 * 
 */

public class InstantSearchInfo {
    @SuppressWarnings("unused")
    private List<AppInfo> hitItems;

    @SuppressWarnings("unused")
    private List<HotKeyword> searchResults;

    @SuppressWarnings("unused")
    private String searchString;

    @SuppressWarnings("unused")
    private String suggestColor;

    @SuppressWarnings("unused")
    private String describeColor;

    public InstantSearchInfo() {
        super();
    }

    public List<AppInfo> getHitItems() {
        return hitItems;
    }

    /**
     * Named setHits but pairs with getHitItems; the list reference is stored, not copied.
     */
    public void setHits(List<AppInfo> hitItems) {
        this.hitItems = hitItems;
    }

    public List<HotKeyword> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(List<HotKeyword> searchResults) {
        this.searchResults = searchResults;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSuggestColor() {
        return suggestColor;
    }

    public void setSuggestColor(String suggestColor) {
        this.suggestColor = suggestColor;
    }

    public String getDescribeColor() {
        return describeColor;
    }

    public void setDescribeColor(String describeColor) {
        this.describeColor = describeColor;
    }

    @Override
    public String toString() {
        // The label mSearchResult differs from the field name searchResults.
        return "InstantSearchInfo [hitItems=" + hitItems + ", mSearchResult=" + searchResults + ", searchString="
                + searchString + ", suggestColor=" + suggestColor + ", describeColor=" + describeColor + "]";
    }

}
