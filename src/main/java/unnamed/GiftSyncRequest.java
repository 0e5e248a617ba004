package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift home page in one batch: its banner ({@link BannerRequest}, page id {@link #PAGE_ID})
 * and the first page of games with gifts ({@link GiftPageRequest}).
 */
public class GiftSyncRequest extends BaseAppLoader {
    /** PAGEID of the gift home page's banner. */
    static final int PAGE_ID = 4;

    public GiftSyncRequest(Context context) {
        super(context);
    }

    /**
     * Fills the outputs on 200 only: the banner items into banners and 20 games with gifts into
     * featuredGifts. gifts, the games of installed apps, is left as given: no part of the batch
     * answers it.
     */
    public int syncGifts(List<BannerItem> banners, List<JsonRecordInfo> gifts,
            List<JsonRecordInfo> featuredGifts, String path) {
        List<BannerItem> outputBanners = new ArrayList<BannerItem>();
        List<JsonRecordInfo> outputFeatured = new ArrayList<JsonRecordInfo>();
        BannerRequest bannerReq = new BannerRequest(context);
        bannerReq.setPath(path);
        bannerReq.setInput(PAGE_ID).setOutput(outputBanners);
        GiftPageRequest pageReq = new GiftPageRequest(context);
        pageReq.setPath(path);
        pageReq.setInput(0, 20).setOutput(outputFeatured);
        setPath(path);
        int result = combine(bannerReq, pageReq).send();
        if (result == 200) {
            banners.addAll(outputBanners);
            featuredGifts.addAll(outputFeatured);
        }
        return result;
    }
}
