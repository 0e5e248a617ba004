/*
 * Reuses the RecommendNewRequest parsing under key GET_RECOMMEND_GAME, which is also the KEY a
 * reply must match to be accepted.
 */
package unnamed;

import android.content.Context;

public class GameRecommendRequest extends RecommendNewRequest {

    public GameRecommendRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "GET_RECOMMEND_GAME";
    }

}
