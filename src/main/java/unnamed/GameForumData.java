package unnamed;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * What the game forum page shows: the recommended banners of its header, the forums the user
 * visited lately, recommended posts, and the hot online, hot single and new game forums. The
 * request and the recommend request fill the lists in place, so none of them is null.
 */
public class GameForumData {
    private List<ForumInfo> recentForums = new ArrayList<ForumInfo>();
    /** An ArrayList: the adapter tells the header row by it. */
    private List<AppSearchInfo> headerItems = new ArrayList<AppSearchInfo>();
    private List<CommonInfo> recommendList = new ArrayList<CommonInfo>();
    private List<ForumInfo> onlineGameList = new ArrayList<ForumInfo>();
    private List<ForumInfo> singleGameList = new ArrayList<ForumInfo>();
    private List<ForumInfo> newGameList = new ArrayList<ForumInfo>();

    public List<ForumInfo> getRecentForums() {
        return recentForums;
    }

    public void setRecentForums(List<ForumInfo> recentForums) {
        this.recentForums = recentForums;
    }

    /** The same list as getRecentForums. */
    public List<ForumInfo> getHistoryForums() {
        return recentForums;
    }

    public List<AppSearchInfo> getHeaderItems() {
        return headerItems;
    }

    /** The page's section of followed forums is its header row: the same list as getHeaderItems. */
    public List<AppSearchInfo> getFollowedForums() {
        return headerItems;
    }

    public List<CommonInfo> getRecommendList() {
        return recommendList;
    }

    /** The same list as getRecommendList. */
    public List<CommonInfo> getRecommendForums() {
        return recommendList;
    }

    /** The recommended posts are the page's essence: the same list as getRecommendList. */
    public List<CommonInfo> getEssenceForums() {
        return recommendList;
    }

    public List<ForumInfo> getOnlineGameList() {
        return onlineGameList;
    }

    /** The same list as getOnlineGameList. */
    public List<ForumInfo> getOnlineForums() {
        return onlineGameList;
    }

    /** The hot online games: the same list as getOnlineGameList. */
    public List<ForumInfo> getHotForums() {
        return onlineGameList;
    }

    public List<ForumInfo> getSingleGameList() {
        return singleGameList;
    }

    /** The same list as getSingleGameList. */
    public List<ForumInfo> getSingleForums() {
        return singleGameList;
    }

    /** The hot single games: the same list as getSingleGameList. */
    public List<ForumInfo> getTopForums() {
        return singleGameList;
    }

    public List<ForumInfo> getNewGameList() {
        return newGameList;
    }

    /** The same list as getNewGameList. */
    public List<ForumInfo> getNewForums() {
        return newGameList;
    }
}
