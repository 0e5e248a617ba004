/*
 * Reuses the RecommendNewRequest parsing under key BBS_GET_RECOMMEND_NEW, which is also the KEY a
 * reply must carry to be accepted.
 */
package unnamed;

import android.content.Context;

public class BbsRecommendNewRequest extends RecommendNewRequest {

    public BbsRecommendNewRequest(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "BBS_GET_RECOMMEND_NEW";
    }

}
