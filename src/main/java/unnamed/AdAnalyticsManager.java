/*
 * Records three kinds of ad events: displayed, clicked and downloaded. Each public record method
 * drops null or not-ready items. It then logs a debug line on the caller's thread and hands a type
 * code to saveAnalysis: 1 for displayed, 2 for clicked, 3 for downloaded. saveAnalysis builds a
 * four-element JSONArray on a TaskRunner job and passes it, with the code, to the statsDb addAds
 * call. reportVideoPlay skips the readiness check and the log, and stores a click directly. One
 * lazily created instance holds the statsDb handle for the whole process.
 */
package unnamed;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BackADInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.SubjectInfoNew;

import org.json.JSONArray;

/**
 * 处理3种广告的计数
 *
 */
public class AdAnalyticsManager {

    /**
     * Store that every queued job writes into; it is fetched once from the application context
     * when the singleton is built.
     */
    private PluginManager2 statsDb;
    private static AdAnalyticsManager instance;

    private AdAnalyticsManager() {
        statsDb = PluginManager2.getInstance(MarketApplication.getInstance().getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance and only one
     * statsDb lookup.
     */
    public static synchronized AdAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AdAnalyticsManager();
        }
        return instance;
    }

    /**
     * For a display, the item's name becomes both the logged sendback and the first element of the
     * stored array.
     */
    public void recordDisplayed(BaseModel item) {
        if (item == null || !item.isReady()) {
            return;
        }
        logAnalysis(item, "displayed", item.getName());
        saveAnalysis(item, 1);
    }

    /**
     * For a click, the item's url is used in place of the name, and the record is stored under
     * code 2.
     */
    public void recordClicked(BaseModel item) {
        if (item == null || !item.isReady()) {
            return;
        }
        logAnalysis(item, "clicked", item.getUrl());
        saveAnalysis(item, 2);
    }

    /**
     * For a download, the description is the sendback, and the stored array also carries the task
     * sign as its fourth element.
     */
    public void recordDownloaded(DownloadInfo info) {
        if (info == null || !info.isReady()) {
            return;
        }
        logAnalysis(info, "downloaded", info.getDescription());
        saveAnalysis(info, 3);
    }

    /**
     * Logging happens on the caller's thread, but building and storing the record runs later via
     * TaskRunner. The item is read at that later time, so changes made to it after the call are
     * picked up.
     */
    private void saveAnalysis(final BaseModel item, final int type) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray json = null;
                // Only codes 1 to 3 are ever passed in by this class's callers. Any other value
                // would leave json null when it reaches addAds.
                switch (type) {
                    case 1:
                        json = buildJsonArray(item.getName(), item.isVisible());
                        break;
                    case 2:
                        json = buildJsonArray(item.getUrl(), item.isVisible());
                        break;
                    case 3:
                        // The cast only holds because code 3 is sent only by recordDownloaded,
                        // which takes a DownloadInfo.
                        json = buildJsonArray(item.getDescription(), item.isVisible(), ((DownloadInfo) item).getTaskSign());
                        break;

                }
                statsDb.addAds(json, type);
            }
        });
    }

    /**
     * Picks a label and a type-specific field for the debug line. The instanceof checks run in
     * order and the first match wins, so a subclass of an earlier type is logged by the earlier
     * branch.
     */
    private void logAnalysis(BaseModel item, String title, String sendBack) {

        if (item instanceof AppInfo) {
            Logger.debug("AdsAnalyze [" + title + "] appName: " + ((BaseAppInfo)item).getAppName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof LaunchItemInfo) {
            // Only this branch turns a numeric level into a readable banner label, through
            // getBannerTypeName, and adds the item's code as the position.
            Logger.debug("AdsAnalyze [" + title + "] bannerName: " + getBannerTypeName(((LaunchItemInfo)item).getLevel())+ ", Position=" + item.getCode()  + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof LaunchInfo) {
            Logger.debug("AdsAnalyze [" + title + "] ActionName: " + ((LaunchInfo)item).getKey() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof AppSearchInfo) {
            Logger.debug("AdsAnalyze [" + title + "] AdsImageRecommend: " + ((AppSearchInfo)item).getSearchKey() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof TextLinkInfo) {
            Logger.debug("AdsAnalyze [" + title + "] Textlink content: " + ((TextLinkInfo)item).getContent() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof CooperateItemInfo) {
            Logger.debug("AdsAnalyze [" + title + "] Cooperate title: " + ((CooperateItemInfo)item).getName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof ResultPage) {
            Logger.debug("AdsAnalyze [" + title + "] CooperateGroup tagName: " + ((ResultPage)item).getTitle() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof AppInfo2) {
            Logger.debug("AdsAnalyze [" + title + "] 小弹框广告 bannerId: " + ((AppInfo2)item).getBannerId() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof BannerAdInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 首页弹框广告 title: " + ((BannerAdInfo)item).getTitle() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof JsonRecordInfo) {
            Logger.debug("AdsAnalyze [" + title + "] GameBriefInfo name: " + ((JsonRecordInfo)item).getName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof SubjectInfoNew) {
            Logger.debug("AdsAnalyze [" + title + "] 专题列表 name: " + ((SubjectInfoNew)item).getName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof NewsInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 搜索资讯banner Qkey: " + ((NewsInfo)item).getKeyword() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof ItemData) {
            Logger.debug("AdsAnalyze [" + title + "] 搜索资讯item title: " + ((ItemData)item).getTitle() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof ReservationItemInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 预约item name: " + ((ReservationItemInfo)item).getName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof AreaItemInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 资讯 name: " + ((AreaItemInfo)item).getName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof PushInfo) {
            Logger.debug("AdsAnalyze [" + title + "] Push title: " + ((PushInfo)item).getTitle() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof DynamicTabInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 动态tab name: " + ((DynamicTabInfo)item).getName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof HotKeyword) {
            Logger.debug("AdsAnalyze [" + title + "] SearchKeywords  : " + ((HotKeyword)item).getKeyword() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof KeywordInfo) {
            Logger.debug("AdsAnalyze [" + title + "] RelatedKeywordInfo  : " + ((KeywordInfo)item).getKeyword() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof SplashInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 启动闪屏 url : " + ((SplashInfo)item).getUrl() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof BackADInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 退出弹框  text: " + ((BackADInfo)item).getText() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof BoutiqueInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 精选  title: " + ((BoutiqueInfo)item).getTitle() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);

        } else if (item instanceof DownloadInfo) {
            Logger.debug("AdsAnalyze [" + title + "] 下载回传  name: " + ((DownloadInfo)item).getAppName() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack+", task sign "+((DownloadInfo)item).getTaskSign());

        } else {
            // Fallback for any type not listed above; it relies on the item's own toString.
            Logger.debug("AdsAnalyze [" + title + "] other info: " + item.toString() + ", imageDisplayed: " + item.isVisible() + ", sendback: " + sendBack);
        }
    }

    /**
     * Maps a banner level to a fixed label. For example, 9 falls through to share the label of 8,
     * and a value such as 7 matches no case and keeps the default label.
     */
    public String getBannerTypeName(int type) {
        String name = "未知类型banner";
        switch (type) {
            case 20:
                name = "图片banner";
                break;
            case 19:
                name = "文本banner";
                break;
            case 25:
                name = "灵活运营H5游戏";
                break;
            case 1:
                name = "单排软件";
                break;
            case 2:
                name = "单排活动";
                break;
            case 23:
                name = "预约单排";
                break;
            case 21:
                name = "排行banner，预约banner";
                break;
            case 22:
                name = "预约软件";
                break;
            case 10:
                name = "快捷入口";
                break;
            case 9:
            case 8:
                name = "多排banner";
                break;

            case 12:
                name = "双列图片";
                break;
        }
        return name;
    }

    /**
     * A played video of a search result counts as a click (type code 2) on its play url.
     */
    public void reportVideoPlay(final SearchVideo video) {
        if (video == null) {
            return;
        }
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Called on a TaskRunner thread, so the video's play uri is read when the job
                // runs. Visibility is always recorded as true, which is stored as 0.
                statsDb.addAds(buildJsonArray(video.getPlayUri(), true), 2);
            }
        });
    }

    /**
     * Two-argument form: the fourth slot is filled with null.
     */
    private JSONArray buildJsonArray(String content, boolean visible) {
        return buildJsonArray(content, visible, null);
    }

    /**
     * Builds [content, visibility flag, server elapsed time, sendback]. For example, ("a", false,
     * "s") gives ["a", 1, <elapsed>, "s"].
     */
    private JSONArray buildJsonArray(String content, boolean visible, String sendback) {
        JSONArray array = new JSONArray();
        array.put(content);
        // The flag is inverted: visible is stored as 0 and not visible as 1.
        array.put(visible ? 0 : 1);
        // Read when the job runs, not when the event happened, because this method is only reached
        // inside TaskRunner jobs.
        array.put(BaseRequest.getServerElapsed());
        array.put(sendback);

        return array;
    }
}
