/*
 * Loads the game forum page by sending DISPLAY_HISTORY and filling a GameForumData holder from
 * four arrays in the response. Each array that is present replaces one list of the holder.
 * Recommended posts are capped at two, and online, single and new game forums at four each. A
 * missing array leaves its list as it was, and every response is cacheable.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单机游戏/网络游戏 论坛
 * 
 */
public class GameForumRequest extends PagedListRequest {

    public GameForumRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GAME_FORUM";
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input)
            throws JSONException {
        // Only DISPLAY_HISTORY from input[0] is put in the body, because this override replaces
        // the parent's paging fields.
        body.put("DISPLAY_HISTORY", input[0]);
        return body;
    }

    @Override
    protected int handleBody(int responseCode, JSONObject body, Object[] output)
            throws JSONException {
        // output[0] must be a GameForumData; the cast runs before the status check, so a wrong
        // type fails even on error responses.
        GameForumData data = (GameForumData) output[0];
        if (body != null && responseCode == 200) {
            // 推荐帖子, 最多取前两条
            if (body.optJSONArray("RECOMMEND") != null) {
                JSONArray array = body.optJSONArray("RECOMMEND");
                // Example: five recommended entries give size 2, and one entry gives size 1.
                int size = array.length() > 2 ? 2 : array.length();
                List<CommonInfo> dataList = data.getRecommendList();
                dataList.clear();
                for (int i = 0; i < size; i++) {
                    // parseItem builds a CommonInfo using the parent's positional field layout and
                    // marks it view type 4.
                    dataList.add(parseItem(array.optJSONArray(i)));
                }
            }

            // 网游前四条数据
            if (body.optJSONArray("HOT_ONLINE_GAME") != null) {
                JSONArray array = body.optJSONArray("HOT_ONLINE_GAME");
                // Six online games give size 4; the same cap applies to the single and new game
                // lists below.
                int size = array.length() > 4 ? 4 : array.length();

                List<ForumInfo> dataList = data.getOnlineGameList();
                dataList.clear();
                for (int i = 0; i < size; i++) {
                    dataList.add(new ForumInfo(array.optJSONArray(i)));
                }
            }

            if (body.optJSONArray("HOT_SINGLE_GAME") != null) {
                JSONArray array = body.optJSONArray("HOT_SINGLE_GAME");
                int size = array.length() > 4 ? 4 : array.length();
                List<ForumInfo> list = data.getSingleGameList();
                list.clear();
                for (int i = 0; i < size; i++) {
                    list.add(new ForumInfo(array.optJSONArray(i)));
                }
            }

            if (body.optJSONArray("NEW_GAME") != null) {
                JSONArray array = body.optJSONArray("NEW_GAME");
                int size = array.length() > 4 ? 4 : array.length();
                List<ForumInfo> list = data.getNewGameList();
                list.clear();
                for (int i = 0; i < size; i++) {
                    list.add(new ForumInfo(array.optJSONArray(i)));
                }
            }
        }

        return responseCode;
    }

    @Override
    protected int getVersion() {
        return 1;
    }
    
    @Override
    protected boolean isCacheable() {
    	// Every response is cacheable regardless of input, unlike the parent's first-page rule.
    	return true;
    }
}
