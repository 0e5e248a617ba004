/*
 * Sends operation statistics in the background: each method posts a task to TaskRunner.execute,
 * and the task builds an analysis request from an event key and its values and sends it. Callers
 * return at once and get no result telling whether the send worked. trackOperation takes its event
 * key from the caller, while trackBannerVideo uses OnlineVideoAnalysis and also records the page
 * path.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.model.BannerVideoInfo;

/**
 * 运营位统计
 */
public class OperationTracker {

    /**
     * 首页功能入口(BK_MAIN_FUNCTION)统计
     *
     * @param id 功能ID
     */
    public static void trackMainFunction(final Context context,final int id) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Key BK_MAIN_FUNCTION with the function id boxed as Integer; the other fixed-key
                // methods follow the same pattern with their own keys.
                new OnlineAnalysis(context).setInput("BK_MAIN_FUNCTION", Integer.valueOf(id)).send();
            }
        });
    }

    /**
     * ‘管理’首页板块统计
     *
     * @param tabNo Tab编号
     */
    public static void trackManageGroup(final Context context,final int tabNo) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                new OnlineAnalysis(context).setInput("BK_MANAGE_GROUP", Integer.valueOf(tabNo)).send();
            }
        });
    }

    /**
     * ‘管理’首页“设置”板块统计
     *
     * @param tabNo Tab编号
     */
    public static void trackManageSetting(final Context context,final int tabNo) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                new OnlineAnalysis(context).setInput("BK_MANAGE_SETTING", Integer.valueOf(tabNo)).send();
            }
        });
    }

    /**
     * 个人中心-更多板块统计
     *
     * @param appType 应用类型
     */
    public static void trackPersonCenterMore(final Context context,final int appType) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                new OnlineAnalysis(context).setInput("BK_PERSON_CENTER_MORE", Integer.valueOf(appType)).send();
            }
        });
    }

    /**
     * 运营位统计
     *
     * @param opKey 运营位key
     * @param opId  运营位内容序号
     */
    public static void trackOperation(final Context context,final String opKey, final int opId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The caller's opKey is used as the event name exactly as given.
                new OnlineAnalysis(context).setInput(opKey, Integer.valueOf(opId)).send();
            }
        });
    }

    /**
     * 专题轮播视频统计
     *
     * @param bannerVideoInfo 轮播视频
     * @param curTabId      当前所在的 Tab ID （用于表征 Banner 所在位置）
     * @param seqNo         轮播视频 Banner 所在的轮播序号
     */
    public static void trackBannerVideo(final Context context,final BannerVideoInfo bannerVideoInfo, final int curTabId, final int seqNo) {
        // A null banner sends nothing and schedules no task.
        if (null != bannerVideoInfo) {
            // 保存页面统计路径
            final String path = OpPathLabels.getPath();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    OnlineVideoAnalysis analysis = new OnlineVideoAnalysis(context);
                    analysis.setPath(path);

                    // 视频 ID
                    if (null != bannerVideoInfo && null != bannerVideoInfo.getVideo()) {
                        // The video id is set only when the banner has a video object; the second
                        // setInput and the send run either way.
                        analysis.setInput((Object) bannerVideoInfo.getVideo().getVideoId());
                    }

                    // 视频信息
                    analysis.setInput(bannerVideoInfo.getBannerId(), bannerVideoInfo.getTitle(),
                            bannerVideoInfo.getVideoUrl(), Integer.valueOf(curTabId), Integer.valueOf(bannerVideoInfo.getVideoType()),
                            Integer.valueOf(seqNo), Long.valueOf(bannerVideoInfo.getDuration())).send();
                }
            });
        }
    }

}
