/*
 * Reuses KeywordGiftAdapter's list handling but loads its pages with a RecommendGifts request.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class GiftListAdapter3 extends KeywordGiftAdapter {
    public GiftListAdapter3(MarketBaseActivity context, List<? extends GiftInfo> dataList,
            ListView mListView) {
        super(context, dataList, mListView);
    }

    /**
     * startPosition and requestSize go to RecommendGifts unchanged; send's id is passed back.
     */
    @Override
    public int requestPage(List<GiftInfo> list, List<LaunchItemInfo> bannerItems,
            int startPosition, int requestSize) {
        // The request is configured and sent in one chain.
        RecommendGifts request = new RecommendGifts(activity);
        return request.setParams(startPosition, requestSize).setResult(list).send();
    }
}
