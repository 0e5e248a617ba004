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

    public List<Object> getEssenceForums() {
        return essenceForums;
    }

    public List<Object> getTopForums() {
        return topForums;
    }

    public List<Object> getNewForums() {
        return newForums;
    }

    public List<Object> getFollowedForums() {
        return followedForums;
    }

    public List<Object> getHeaderItems() {
        return headerItems;
    }

    public List<Object> getHistoryForums() {
        return historyForums;
    }

    public List<Object> getRecommendForums() {
        return recommendForums;
    }

    public List<Object> getOnlineForums() {
        return onlineForums;
    }

    public List<Object> getSingleForums() {
        return singleForums;
    }

    public List<CommonInfo> getRecommendList() {
        return recommendList;
    }

    public List<ForumInfo> getOnlineGameList() {
        return onlineGameList;
    }

    public List<ForumInfo> getSingleGameList() {
        return singleGameList;
    }

    public List<ForumInfo> getNewGameList() {
        return newGameList;
    }
}
