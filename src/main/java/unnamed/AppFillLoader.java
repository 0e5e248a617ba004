/*
 * Loads a filtered app list plus two backup depot lists and refills the slots of entries that have
 * flag bit 2 set and an update available. filterApps sends the filter request, adding both depot
 * requests only when filterCount > 0, then fills in place under mode 0. onResult handles batch
 * results the same way under mode 1, after first setting fillMode to 1. fillLocal takes
 * replacements from the depot lists it is given. Any slot left over goes to fillAsync, which pages
 * more depot data through fillFromServer on TaskRunner and then hands the same list to the
 * listener.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves both as the batch request and as the Listener it passes to setExtraInfo; its own onStart
 * and onResult forward to the external listener field.
 */
public class AppFillLoader extends BatchRequest implements BaseRequest.Listener {
    /**
     * Receives onStart, the batch result from onResult, and the list completed by fillAsync; while
     * it is null nothing is forwarded and onResult does no work at all.
     */
    private BaseRequest.Listener listener;
    /**
     * Set by each filterApps call, true only when filterCount > 0, and read later by onResult to
     * choose between filling and passing the filter output through unchanged.
     */
    private boolean fillEnabled = false;
    /**
     * Compared with the mode argument of every fill method; onResult sets it to 1 and nothing in
     * this class sets it back, so fills that filterApps starts with mode 0 return early at their
     * next check once onResult has run.
     */
    private int fillMode = 0;
    /**
     * Feeds getCacheKey, so results for different fill counts are cached under different keys.
     */
    private int batchCount = 0;

    public AppFillLoader(Context context) {
        super(context);
    }

    public void setListener(BaseRequest.Listener listener) {
        this.listener = listener;
    }

    /*
     * 请求列表数据，filterCount > 0 时同时请求备选库（应用、游戏）用于填补被过滤掉的位置
     * appList    输出的应用列表
     * brandZones 输出筛选请求返回的第二组列表
     * banners    输出筛选请求返回的第三组列表
     */
    public int filterApps(List<AppInfo> appList, List<LaunchItemInfo> brandZones, List<LaunchItemInfo> banners, String categories, int filterCount) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        ArrayList<BannerInfo> brandZoneBanners = new ArrayList<BannerInfo>();
        ArrayList<BannerInfo> otherBanners = new ArrayList<BannerInfo>();
        LinkedList<AppInfo> appDataForGame = new LinkedList<AppInfo>();
        LinkedList<AppInfo> appData = new LinkedList<AppInfo>();
        DepotAppLoader depotAppLoader = null;
        DepotAppLoader depotAppLoaderForGame = null;

        AppFilterRequest appFilterRequest = new AppFilterRequest(context);
        appFilterRequest.setPath(categories);

        //进行筛选
        if (filterCount > 0) {
            depotAppLoaderForGame = new DepotAppLoader(context);
            depotAppLoaderForGame.setInput(0, 10, "0").setOutput(appDataForGame);

            depotAppLoader = new DepotAppLoader(context);
            depotAppLoader.setInput(0, 10, "1").setOutput(appData);
            fillEnabled = true;
            batchCount = filterCount;
        } else {
            // Without a fill count the filter request takes 20 entries, no depot is sent and
            // nothing is filled; batchCount 20 makes the cache key end in _COUNT_20.
            batchCount = filterCount = 20;
            fillEnabled = false;
        }
        // Asks for filterCount entries from offset 0, with the three outputs landing in apps and
        // the two banner lists.
        appFilterRequest.setInput(0, filterCount, "1", "1").setOutput(apps, brandZoneBanners, otherBanners);

        setExtraInfo(this);
        int code;
        // Output order is filter request, game depot, app depot; onResult reads data[1] as the
        // game list and data[2] as the app list on that basis.
        if (depotAppLoaderForGame != null && depotAppLoader != null) {
            code = this.setInput(appFilterRequest, depotAppLoaderForGame, depotAppLoader).setOutput(appFilterRequest, depotAppLoaderForGame, depotAppLoader).send();
        } else {
            Logger.log("filter>> No Filter!!!");
            code = this.setInput(new Object[] { appFilterRequest }).setOutput(appFilterRequest).send();
        }

        for (AppInfo info : appData) {
            Logger.log("filter \u5907\u9009\u5e93\u8fd4\u56de\u5e94\u7528\uff1a-->>" + info.getName());
        }
        for (AppInfo info : appDataForGame) {
            Logger.log("filter \u5907\u9009\u5e93\u8fd4\u56de\u6e38\u620f\uff1a-->>" + info.getName());
        }

        // Fills under mode 0, so once onResult has set fillMode to 1 this returns apps unchanged
        // instead of filling.
        if (fillEnabled) {
            appList.addAll(fillLocal(apps, appData, appDataForGame, 0));
        } else {
            appList.addAll(apps);
        }
        if (brandZoneBanners != null) {
            brandZones.addAll(brandZoneBanners);
        }
        if (otherBanners != null) {
            banners.addAll(otherBanners);
        }

        // The caller's lists are appended whatever code send returned, error codes included.
        return code;
    }

    /**
     * 队列中部分选取失败的情况，备选库先选取应用
     * 
     * @param filteredApps
     * @param depotAppLoader
     *            应用备选库
     * @param depotAppLoaderForGame
     *            游戏备选库
     * @param mode
     *            同步还是异步
     * @return
     */
    public List<AppInfo> fillLocal(List<AppInfo> filteredApps, LinkedList<AppInfo> depotAppLoader, LinkedList<AppInfo> depotAppLoaderForGame, int mode) {
        // Consumes entries from the front of both depot lists passed in. Cancelling returns
        // filteredApps as given and starts no async fill. A null or empty filteredApps gives an empty
        // list.
        int position = 0;
        // position counts both filled and still-empty slots and is what gets recorded for async
        // fill; currentPosition counts only local fills and becomes the starting total for
        // fillFromServer.
        int currentPosition = position;
        List<AppInfo> resultApps = new ArrayList<AppInfo>();
        if (filteredApps != null && filteredApps.size() > 0) {
            int appCount = 0, gameCount = 0;

            List<Integer> fillTypeList = new ArrayList<Integer>();
            List<Integer> fillIndexFromAppList = new ArrayList<Integer>();
            List<Integer> fillIndexFromGameList = new ArrayList<Integer>();
            int updateInsertPosition = 0;
            // First pass: kept entries go to resultApps in order and each removed entry queues its
            // type. Null entries are skipped, and a removed entry whose type is neither 1 nor 2
            // queues nothing, so its slot is not refilled.
            for (int index = 0; index < filteredApps.size(); index++) {
                AppInfo info = filteredApps.get(index);
                if (info != null) {
                    //避免切换筛选模式时，筛选过程中数据替换的情况
                    if (fillMode != mode) {
                        Logger.log("Cancel local fill operate,mFillMode=" + fillMode + ",mode=" + mode);
                        return filteredApps;
                    }
                    if ((info.getFlags() & 2) > 0 && AppManager.getInstance(context).hasUpdateFor(info.getPackageName(), info.getVersionCode(), true)) {
                        int type = info.getType();
                        if (type == 0x01) {
                            appCount++;
                            fillTypeList.add(type);
                            Logger.log("filter>> type=[" + type + "]\u5e94\u7528,appName=[" + info.getName() + "],index=[" + index + "]");
                        } else if (type == 0x02) {
                            gameCount++;
                            fillTypeList.add(type);
                            Logger.log("filter>> type=[" + type + "]\u6e38\u620f,appName=[" + info.getName() + "],index=[" + index + "]");
                        }
                    } else {
                        resultApps.add(info);
                    }
                    // The last entry with bit 1 set wins, and with none, fills start at index 0.
                    // Because the size is read after the add, a removed entry with bit 1 points
                    // just past the last kept entry.
                    if ((info.getFlags() & 1) > 0) {
                        //填补位置移到该应用之后
                        updateInsertPosition = resultApps.size();
                        Logger.log("filter>> update insert position=" + updateInsertPosition);
                    }
                }
            }
            position = updateInsertPosition;
            currentPosition = updateInsertPosition;
            Logger.log("filter>> count=" + fillTypeList.size() + ",type=\u5e94\u7528->count=[" + appCount + "],type=\u6e38\u620f ->count=[" + gameCount + "],insertPos=" + position);

            // Example: [A, B (removed, type 1), C (kept, bit 1), D (removed, type 2)] gives
            // resultApps [A, C], queue [1, 2] and insert position 2. If the app depot yields X, X
            // goes to index 2 and position and currentPosition both become 3. If the game depot is
            // empty, position 3 is recorded for async fill and position becomes 4.
            label_one: for (int index = 0; index < fillTypeList.size(); index++) {
                boolean isFill = false;
                int fillType = fillTypeList.get(index);
                if (fillType == 1) {
                    // Entries are removed from the front as they are tried, so ones rejected for
                    // an update or as duplicates are also gone from the caller's depot list;
                    // duplicates are judged by List.contains, so by AppInfo's equals.
                    while (depotAppLoader.size() > 0) {
                        if (fillMode != mode) {
                            Logger.log("Cancel local fill operate,mFillMode=" + fillMode + ",mode=" + mode);
                            return filteredApps;
                        }
                        AppInfo info = depotAppLoader.removeFirst();
                        if (info == null) {
                            continue;
                        }
                        Logger.log("filter find app is" + info.getName() + "can fill?");

                        // 备选库数据已经存在新版本，过滤掉，不再填补
                        if (AppManager.getInstance(context).hasUpdateFor(info.getPackageName(), info.getVersionCode(), true)) {
                            continue;
                        }
                        // 已经存在的数据，过滤掉，不再填补
                        if (resultApps.contains(info)) {
                            continue;
                        }
                        Logger.log("filter>> fill " + currentPosition + " appName=" + info.getName());
                        resultApps.add(currentPosition, info);
                        position++;
                        isFill = true;
                        currentPosition++;
                        break;
                    }
                    // 备选库中没有可填补的应用
                    // 填补失败，需要记录位置标记，后续异步填补
                    if (!isFill && depotAppLoader.size() == 0) {
                        Logger.log("filter>> type=[\u5e94\u7528],save insertPos=" + position + " will async fill");
                        fillIndexFromAppList.add(position);
                        position++;
                        continue;
                    }
                } else if (fillType == 2) {
                    while (depotAppLoaderForGame.size() > 0) {
                        if (fillMode != mode) {
                            Logger.log("Cancel local fill operate,mFillMode=" + fillMode + ",mode=" + mode);
                            return filteredApps;
                        }
                        AppInfo info = depotAppLoaderForGame.removeFirst();
                        if (info == null) {
                            continue;
                        }
                        Logger.log("fetch find game is" + info.getName() + "can fill?");

                        // 备选库数据已经存在新版本，过滤掉，不再填补
                        if (AppManager.getInstance(context).hasUpdateFor(info.getPackageName(), info.getVersionCode(), true)) {
                            continue;
                        }
                        // 已经存在的数据，过滤掉，不再填补
                        if (resultApps.contains(info)) {
                            continue;
                        }
                        Logger.log("filter>> fill " + currentPosition + " appName=" + info.getName());
                        resultApps.add(currentPosition, info);
                        position++;
                        isFill = true;
                        currentPosition++;
                        break;
                    }
                    if (!isFill && depotAppLoaderForGame.size() == 0) {
                        Logger.log("filter>> type=[\u6e38\u620f],save insertPos=" + position + " will async fill");
                        fillIndexFromGameList.add(position);
                        position++;
                        continue label_one;
                    }
                }
                if (fillMode != mode) {
                    Logger.log("Cancel local fill operate,mFillMode=" + fillMode + ",mode=" + mode);
                    return filteredApps;
                }
            }

            // fillAsync is started before resultApps is returned, so the list the caller gets can
            // still grow later inside the task fillAsync hands to TaskRunner.
            if (fillIndexFromAppList.size() != 0 || fillIndexFromGameList.size() != 0) {
                fillAsync(resultApps, fillIndexFromAppList, fillIndexFromGameList, currentPosition, mode);
            }
        }
        return resultApps;
    }

    /*
     * 异步填补、补齐
     */
    public void fillAsync(final List<AppInfo> resultApps, final List<Integer> fillIndexFromAppList, final List<Integer> fillIndexFromGameList, final int currentPosition, final int mode) {

        // Apps are filled before games, and the game pass starts from the total the app pass
        // returned; it is skipped if that pass was cancelled. A cancel found at the start skips
        // the listener, and so does a cancel found after the server fill.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (fillMode != mode) {
                    Logger.log("Cancel async fill operation,fillMode=" + fillMode + ",local mode=" + mode);
                    return;
                }
                // App slots are filled first. Here fillFromServer returns -1 only on cancel,
                // because the slot list is non-empty; otherwise it returns the new total, which
                // becomes the starting index for the game pass.
                if (fillIndexFromAppList.size() != 0 && fillIndexFromGameList.size() != 0) {
                    int fillCount = currentPosition;
                    fillCount = fillFromServer(resultApps, fillIndexFromAppList, "1", fillCount, mode);
                    if (fillCount != -1) {
                        fillFromServer(resultApps, fillIndexFromGameList, "0", fillCount, mode);
                    }
                } else if (fillIndexFromAppList.size() != 0) {
                    fillFromServer(resultApps, fillIndexFromAppList, "1", currentPosition, mode);
                } else if (fillIndexFromGameList.size() != 0) {
                    fillFromServer(resultApps, fillIndexFromGameList, "0", currentPosition, mode);
                }

                // The listener gets code 200, whatever the depot requests returned, and the same
                // resultApps object fillLocal returned, now with the server fills inserted.
                if (listener != null && fillMode == mode) {
                    listener.onResult(200, resultApps);
                }
            }
        });
    }

    /**
     * 数据填补到列表中,可能出现填补失败
     * 
     * @param fillIndexList
     *            list中保存需要填补的位置
     * @param category
     *            应用 游戏 区分
     * @param total
     * @param mode
     * @return 填补后的总个数，取消或没有需要填补的位置时返回-1
     */
    public int fillFromServer(List<AppInfo> list, List<Integer> fillIndexList, String category, int total, int mode) {
        if (fillIndexList != null && fillIndexList.size() != 0) {
            //page的概念
            int pageIndex = 0;
            //每次获取count个，获取maxLooper页
            int count = 10;
            int maxLooper = 10;
            List<AppInfo> sourceData = new LinkedList<AppInfo>();
            // At most 10 requests of 10 entries each. The loop stops on an error code or an empty
            // page, once every slot is filled, or after a page shorter than 10. fillIndexList is
            // consumed from the front, so slots still unfilled at the end remain in the caller's
            // list.
            for (int looper = 0; looper < maxLooper; looper++) {
                if (fillMode != mode) {
                    Logger.log("Cancel local fill operation! mFillMode " + fillMode + ",mode " + mode);
                    return -1;
                }
                // Advancing before the request makes the offsets 10, 20, … 100; offset 0 is the
                // page filterApps already asked each depot for.
                pageIndex += count;
                DepotAppLoader depotLoader = new DepotAppLoader(context);
                int code = depotLoader.setInput(pageIndex, count, category).setOutput(sourceData).send();
                int loadedCount = sourceData.size();
                if (BaseRequest.isErrorCode(code) || loadedCount == 0) {
                    break;
                }
                //数据从服务器请求回来且数据不为空的情况下，进行填补操作
                // 取到fillIndexList，position，遍历source找到不存在与list中的类型一致且可以填补的
                while (fillIndexList.size() > 0) {
                    boolean isFill = false;
                    // appType holds the head slot's position, not a type; slots are filled
                    // strictly in recorded order, and a slot this page cannot fill ends work on
                    // the page.
                    int appType = fillIndexList.get(0).intValue();
                    while (sourceData.size() > 0) {
                        if (fillMode != mode) {
                            Logger.log("Cancel local fill operation,fillMode=" + fillMode + ",local mode=" + mode);
                            return -1;
                        }
                        AppInfo info = sourceData.remove(0);
                        if (info == null) {
                            continue;
                        }
                        Logger.log("filter async find appName is" + info.getName() + "can fill?");
                        // 备选库数据已经存在新版本，过滤掉，不再填补
                        if (AppManager.getInstance(context).hasUpdateFor(info.getPackageName(), info.getVersionCode(), true)) {
                            continue;
                        }
                        // 已经存在的数据，过滤掉，不再填补
                        if (list.contains(info)) {
                            continue;
                        }
                        // 填补位置不超过total则插入该位置，否则追加到total处
                        if (appType <= total) {
                            Logger.log("filter>> Async fill " + appType + ",totalIndex=" + total + ",appName=" + info.getName());
                            list.add(appType, info);
                            total++;
                        } else {
                            Logger.log("filter>> Async fill " + total + " but totalIndex=" + total + ",append at the last, appName=" + info.getName());
                            // Example: slots [4, 5] with total 3: 4 > 3 puts the first entry at 3
                            // (total 4), then 5 > 4 puts the next at 4 (total 5).
                            list.add(total, info);
                            total++;
                        }
                        isFill = true;
                        fillIndexList.remove(0);
                        break;
                    }
                    // 当前数据中没有可填补的，从服务器获取下一组数据
                    if (!isFill) {
                        break;
                    }
                }
                // 服务器数据填补完成，立即跳出
                if (fillIndexList.size() == 0) {
                    break;
                }
                // 填补未完成，服务器列表数据不足以填补，立即跳出
                if (loadedCount < count) {
                    break;
                }
            }
        } else {
            total = -1;
        }
        return total;
    }

    @Override
    protected String getCacheKey(Object... input) {
        // Depends only on batchCount, so filterApps calls with the same count share one cache
        // entry whatever categories path they use.
        return "HOME_SOARGING_BATCH_v26" + "_COUNT_" + batchCount;
    }

    @Override
    protected boolean isCacheable() {
        return true;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResult(int code, Object... data) {
        // An error code, null data or a missing listener ends here with no callback and leaves
        // fillMode untouched.
        if (listener != null && data != null) {
            if (!isErrorCode(code)) {
                ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
                ArrayList<BannerInfo> brandZoneBanners = new ArrayList<BannerInfo>();
                ArrayList<BannerInfo> otherBanners = new ArrayList<BannerInfo>();
                LinkedList<AppInfo> depotAppLoader = new LinkedList<AppInfo>();
                LinkedList<AppInfo> depotAppLoaderForGame = new LinkedList<AppInfo>();

                // data 顺序同 filterApps 中的 setOutput：筛选请求、游戏备选库、应用备选库
                if (data.length > 0) {
                    Object obj = data[0];
                    if (obj instanceof AppFilterRequest) {
                        AppFilterRequest appFilterRequest = (AppFilterRequest) obj;
                        Object[] output = appFilterRequest.getOutput();
                        if (output != null && output.length > 2) {
                            if (output[0] instanceof List<?>) {
                                apps.addAll((List<AppInfo>) output[0]);
                            }
                            if (output[1] instanceof List<?>) {
                                brandZoneBanners.addAll((List<BannerInfo>) output[1]);
                            }
                            if (output[2] instanceof List<?>) {
                                otherBanners.addAll((List<BannerInfo>) output[2]);
                            }
                        }
                    }
                }
                // Without a fill count the batch holds only the filter request, so both depot
                // lists stay empty.
                if (data.length > 1) {
                    Object obj = data[1];
                    if (obj instanceof DepotAppLoader) {
                        DepotAppLoader appLoader = (DepotAppLoader) obj;
                        Object[] output = appLoader.getOutput();
                        if (output != null && output.length > 0 && output[0] instanceof List<?>) {
                            depotAppLoaderForGame.addAll((List<AppInfo>) output[0]);
                        }
                    }
                }
                if (data.length > 2) {
                    Object obj = data[2];
                    if (obj instanceof DepotAppLoader) {
                        DepotAppLoader appLoader = (DepotAppLoader) obj;
                        Object[] output = appLoader.getOutput();
                        if (output != null && output.length > 0 && output[0] instanceof List<?>) {
                            depotAppLoader.addAll((List<AppInfo>) output[0]);
                        }
                    }
                }
                // Set before filling, so any mode 0 fill from filterApps, local or async, stops at
                // its next check while this fill runs under mode 1.
                fillMode = 1;
                Logger.log("filter \u7f51\u7edc\u6570\u636e\u56de\u6765\uff0c\u5237\u65b0\u5217\u8868\u8f6f\u4ef6");
                for (AppInfo info : depotAppLoader) {
                    Logger.log("filter \u8fd4\u56de\u7684\u5907\u9009\u5e93\u8fd4\u56de\u5e94\u7528\uff1a-->>" + info.getName());
                }
                for (AppInfo info : depotAppLoaderForGame) {
                    Logger.log("filter \u8fd4\u56de\u5907\u9009\u5e93\u8fd4\u56de\u6e38\u620f\uff1a-->>" + info.getName());
                }
                // fillEnabled is whatever the last filterApps call set; the listener gets the
                // list, brand zones and other banners in that order, and any slots left open
                // arrive later through fillAsync.
                listener.onResult(code, fillEnabled ? fillLocal(apps, depotAppLoader, depotAppLoaderForGame, 1) : apps, brandZoneBanners, otherBanners);
            }
        }
    }
}
