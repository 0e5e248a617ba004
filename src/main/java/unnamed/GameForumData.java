package unnamed;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import java.util.List;

public class GameForumData {
    private List<ForumInfo> recentForums;
    private List<Object> hotForums;
    private List<Object> essenceForums;
    private List<Object> topForums;
    private List<Object> newForums;
    private List<Object> followedForums;
    private List<Object> headerItems;
    private List<Object> historyForums;
    private List<Object> recommendForums;
    private List<Object> onlineForums;
    private List<Object> singleForums;
    private List<CommonInfo> recommendList;
    private List<ForumInfo> onlineGameList;
    private List<ForumInfo> singleGameList;
    private List<ForumInfo> newGameList;

    public List<ForumInfo> getRecentForums() {
        return recentForums;
    }

    public void setRecentForums(List<ForumInfo> recentForums) {
        this.recentForums = recentForums;
    }

    public List<Object> getHotForums() {
        return hotForums;
    }

    public void setHotForums(List<Object> hotForums) {
        this.hotForums = hotForums;
    }

    public List<Object> getEssenceForums() {
        return essenceForums;
    }

    public void setEssenceForums(List<Object> essenceForums) {
        this.essenceForums = essenceForums;
    }

    public List<Object> getTopForums() {
        return topForums;
    }

    public void setTopForums(List<Object> topForums) {
        this.topForums = topForums;
    }

    public List<Object> getNewForums() {
        return newForums;
    }

    public void setNewForums(List<Object> newForums) {
        this.newForums = newForums;
    }

    public List<Object> getFollowedForums() {
        return followedForums;
    }

    public void setFollowedForums(List<Object> followedForums) {
        this.followedForums = followedForums;
    }

    public List<Object> getHeaderItems() {
        return headerItems;
    }

    public void setHeaderItems(List<Object> headerItems) {
        this.headerItems = headerItems;
    }

    public List<Object> getHistoryForums() {
        return historyForums;
    }

    public void setHistoryForums(List<Object> historyForums) {
        this.historyForums = historyForums;
    }

    public List<Object> getRecommendForums() {
        return recommendForums;
    }

    public void setRecommendForums(List<Object> recommendForums) {
        this.recommendForums = recommendForums;
    }

    public List<Object> getOnlineForums() {
        return onlineForums;
    }

    public void setOnlineForums(List<Object> onlineForums) {
        this.onlineForums = onlineForums;
    }

    public List<Object> getSingleForums() {
        return singleForums;
    }

    public void setSingleForums(List<Object> singleForums) {
        this.singleForums = singleForums;
    }

    public List<CommonInfo> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<CommonInfo> recommendList) {
        this.recommendList = recommendList;
    }

    public List<ForumInfo> getOnlineGameList() {
        return onlineGameList;
    }

    public void setOnlineGameList(List<ForumInfo> onlineGameList) {
        this.onlineGameList = onlineGameList;
    }

    public List<ForumInfo> getSingleGameList() {
        return singleGameList;
    }

    public void setSingleGameList(List<ForumInfo> singleGameList) {
        this.singleGameList = singleGameList;
    }

    public List<ForumInfo> getNewGameList() {
        return newGameList;
    }

    public void setNewGameList(List<ForumInfo> newGameList) {
        this.newGameList = newGameList;
    }
}
