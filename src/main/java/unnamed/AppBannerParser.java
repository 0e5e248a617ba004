/*
 * Turns server JSON responses into app and banner models for a paged list request, and sends a
 * throttled report to a URL carried in a response. A request goes through buildBody, which writes
 * the page window from input[0] and input[1], then handleBody, which parses the DATA array into
 * the list held in input[0] and stores the next start index; parseBannerList does the same for the
 * BANNER array into the list held in input[1]. Each banner entry is a positional array whose first
 * value selects a parser in parseSingleBanner, and those parsers share parseBaseFields and
 * fillAppInfo. Parsed lists are also handed to putListMeta under paths naming their source array,
 * and the static pendingFilterKeys and postNumInFlight are shared by every instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AreaItemInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.LaunchCommonInfo;
import com.priravan.market.model.TagInfo;
import com.azyx.play.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for list requests: subclasses can override the item parser, replace mode and the
 * per-item hook, while getKey, counter, input, context, isCacheExpired and putListMeta come from
 * BaseRequest, since this class declares none of them.
 */
public abstract class AppBannerParser extends BaseRequest {

    /**
     * Set while a report is claimed or running, so that concurrent reportPostNum calls return at
     * once; each early return after the claim clears it, and the task's completion callback clears
     * it after a send.
     */
    static AtomicBoolean postNumInFlight = new AtomicBoolean(false);
    /**
     * Read by parseBannerBody: an entry is dropped when its level, written as a decimal string, is
     * in this list, or when its position is -1 and the list holds the literal pos=-1; this class
     * only reads the list.
     */
    protected static List<String> pendingFilterKeys = new ArrayList<String>();
    /**
     * Expects an RP array shaped as [flag, [number, text], url] and does nothing unless the flag
     * is 1. When the caller passes at least two slots, the inner pair is copied into input[0] and
     * input[1]; that copy happens even if the send is skipped later for throttling, a missing URL,
     * no connection or a report already in flight.
     */
    public static void reportPostNum(JSONObject resJson, Object[] input) {
        if (resJson == null) {
            return;
        }

        JSONArray arr = resJson.optJSONArray("RP");
        if (arr == null ||
                arr.optInt(0) != 1) return;

        arr = arr.optJSONArray(1);
        if (arr != null && input != null && input.length >= 2) {
            input[0] = arr.optLong(0);
            input[1] = arr.optString(1);
        }

        // Read again from the response because arr now points at the inner pair rather than the
        // outer RP array.
        final String url = resJson.optJSONArray("RP").optString(2);

        Logger.info("POST_NUM url " + url);
        // Another report is already running
        if (postNumInFlight.getAndSet(true)) {
            return;
        }
        // getAndSet above claims the flag atomically, so of two racing calls only one reaches
        // here; without a URL or a network connection the claim is released and nothing is sent.
        if (StringUtils2.isEmpty(url) || !(NetworkManager.getInstance(MarketApplication.getInstance()).isConnected())) {
            postNumInFlight.set(false);
            return;
        }

        final PrefsCache prefsCache = PrefsCache.getInstance(MarketApplication.getInstance());
        // The getSgNr value is used as a start time and getIgNr as a span in milliseconds: the
        // send goes ahead only when strictly more than that span has passed. For example, a span
        // of 600000 and a start of 1000 makes every call up to time 601000 return here.
        if (System.currentTimeMillis() - prefsCache.getSgNr() <= prefsCache.getIgNr()) {
            postNumInFlight.set(false);
            Logger.info("POST_NUM not reached time, interval: " + (prefsCache.getIgNr() / 1000L));
            return;
        }

        // The network call runs off the caller's thread through TaskRunner; the Callback passed
        // second releases postNumInFlight when the runner reports completion.
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                InputStream in = null;
                try {
                    Codec codec = Codec.getInstance(MarketApplication.getInstance());
                    // request returns an array whose slot 0 is checked for a stream and slot 1 for
                    // an Integer status; only a 200 with a stream is read, and any other result is
                    // dropped without logging.
                    Object[] arr = codec.request(url, 0);

                    if (arr[1] instanceof Integer && (Integer)arr[1] == 200
                            && (arr[0] instanceof InputStream)) {
                        in = (InputStream) arr[0];
                        // The body is read in 64-byte chunks into a buffer that starts at 1024
                        // bytes and grows, then decoded with the platform default charset.
                        byte[] buffer = new byte[64];
                        try {
                            ByteArrayBuffer byteBuffer = new ByteArrayBuffer(1024);
                            int readCount;
                            while ((readCount = in.read(buffer)) != -1) {
                                byteBuffer.append(buffer, 0, readCount);
                            }

                            String retJson = new String(byteBuffer.toByteArray());
                            JSONObject resRet = new JSONObject(retJson);
                            long interval = resRet.optLong("itv");
                            if (interval > 0L) {
                                // The reply's itv value is multiplied by 1000 and stored together
                                // with the current time, so itv 300 blocks sends for the next
                                // 300000 ms; a missing or non-positive itv leaves the stored
                                // throttle as it was.
                                prefsCache.setIgSgNr(interval * 1000L, System.currentTimeMillis());
                            }
                            Logger.info("POST_NUM ret " + retJson);
                        } catch (Exception error) {
                            // Read and JSON errors are only logged; the throttle is not refreshed,
                            // so the next call is judged against the old values.
                            Logger.info("POST_NUM parse response error " + error.getMessage());
                        }
                    }
                } finally {
                    // Closing here runs whether parsing succeeded or threw.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        }, new Callback() {
            @Override
            public void onComplete() {
                // Clearing the flag lets the next reportPostNum call claim it.
                postNumInFlight.set(false);
            }
        });
    }

    public AppBannerParser(Context context) {
        this(context, null);
    }

    /**
     * The key is passed to BaseRequest; parseBannerList compares getKey against fixed names, and
     * handleBody logs it.
     */
    public AppBannerParser(Context context, String key) {
        super(context, key);
    }

    @Override
    protected JSONObject buildBody(JSONObject body, Object[] input) throws JSONException {
        // input[0] and input[1] are written as given for start index and page size; a shorter
        // input array throws ArrayIndexOutOfBoundsException.
        body.put("LIST_INDEX_START", input[0]);
        body.put("LIST_INDEX_SIZE", input[1]);
        return body;
    }

    /**
     * Hook for one DATA entry; returning null keeps the entry out of the item list while
     * handleBody still records a null slot in the meta list.
     */
    protected BaseModel parseItem(JSONArray item) throws JSONException {
        return parseDefaultAppInfo(item);
    }

    /**
     * True makes parseBannerList drop earlier banners before parsing; a subclass returning false
     * keeps them and appends the newly parsed ones.
     */
    protected boolean isReplaceMode() {
        return true;
    }

    @Override
    protected int handleBody(int current, JSONObject body, Object[] input) throws JSONException {
        if (body != null) {
            List itemList = (List) input[0];

            if (isCacheExpired(body)) {
                itemList = new ArrayList<AppInfo>(20);
                input[0] = itemList;
                Logger.debug("A new request for expired!" + getKey());
            } else {
                itemList.clear();
                Logger.debug("Clear before parse cache." + getKey());
            }

            String array = body.optString("DATA");
            if (!StringUtils2.isEmpty(array)) {
                // DATA arrives as a string and is parsed as an array of arrays; getJSONArray
                // throws JSONException if an entry is not an array, which aborts the rest of the
                // page.
                JSONArray appArray = new JSONArray(array);
                BaseModel item;
                List<BaseModel> parsedItems = new ArrayList<BaseModel>();

                for (int i = 0; i < appArray.length(); i++) {
                    item = parseItem(appArray.getJSONArray(i));
                    if (item != null) {
                        // The hook sees each non-null item before it joins the list.
                        onItemParsed(item);
                        itemList.add(item);
                    }
                    // Nulls are appended too, so parsedItems keeps the same indices as DATA for
                    // the meta published under the DATA path.
                    parsedItems.add(item);
                }
                Logger.debug(getKey() + " response size:" + parsedItems.size());
                putListMeta(parsedItems, new String[]{"DATA"});
            }
            // Runs even when DATA is absent, so a body without a next index still resets counter.
            readNextIndex(body);
        }
        return current;
    }

    protected void onItemParsed(BaseModel item) {
    }

    protected void readNextIndex(JSONObject body) {
        // A missing LIST_NEXT_INDEX_START stores -1.
        int next = body.optInt("LIST_NEXT_INDEX_START", -1);
        counter.set(next);
    }

    protected void parseBanner(JSONObject body, Object[] input) throws JSONException {
        // Offset 0 leaves banner positions as parsed.
        parseBannerList(body, input, 0);
    }

    /**
     * Needs input[1] to hold the banner list; a null body or fewer than two slots does nothing. An
     * expired body puts a new list into input[1], empty in replace mode or a copy of the current
     * banners otherwise; a live body clears the list in place only in replace mode and otherwise
     * appends to it.
     */
    protected void parseBannerList(JSONObject body, Object[] input, int offset) throws JSONException {
        if (body == null || input == null || input.length < 2) {
            return;
        }
        List banners = (List) input[1];
        if (isCacheExpired(body)) {
            banners = isReplaceMode() ? new ArrayList<LaunchItemInfo>()
                    : new ArrayList<LaunchItemInfo>(banners);
            input[1] = banners;
        } else if (isReplaceMode()) {
            banners.clear();
        }
        String bannerJson = body.optString("BANNER");
        // Positions are shifted past level 10 and 11 items for every key except these two.
        boolean adjustPositions = !"TOP_LIST_ALL".equals(getKey())
                && !"HOME_EXTENT_AD_V1".equals(getKey());
        // input[3] is checked first, so when it holds a list it becomes the top-item list and an
        // AtomicInteger in input[2] is not used.
        if (input.length >= 4 && input[3] instanceof List) {
            parseBannerData(this, bannerJson, banners, (List) input[3], adjustPositions, null,
                    context, body.optBoolean("CACHE_EXPIRED_RES"), offset);
        } else if (input.length >= 3) {
            // An AtomicInteger in input[2] counts entries of unknown type and entries hidden by
            // LaunchManager.
            if (input[2] instanceof AtomicInteger) {
                parseBannersWithCounter(bannerJson, banners, adjustPositions,
                        (AtomicInteger) input[2], context,
                        body.optBoolean("CACHE_EXPIRED_RES"), offset);
            } else if (input[2] instanceof List && !"TAG_APP_LIST".equals(getKey())) {
                parseBannerData(this, bannerJson, banners, (List) input[2], adjustPositions, null,
                        context, body.optBoolean("CACHE_EXPIRED_RES"), offset);
            } else {
                parseBanners(bannerJson, banners, adjustPositions,
                        body.optBoolean("CACHE_EXPIRED_RES"), offset);
            }
        } else {
            parseBanners(bannerJson, banners, adjustPositions,
                    body.optBoolean("CACHE_EXPIRED_RES"), offset);
        }
    }

    /**
     * No top-item list and no counter, so level 10 items land in banners like the rest.
     */
    public void parseBanners(String bannerJson, List<LaunchItemInfo> banners, boolean adjustPositions, boolean cacheExpired, int offset)
            throws JSONException {
        parseBannerData(this, bannerJson, banners, null, adjustPositions, null, context,
                cacheExpired, offset);
    }

    public void parseBannersWithCounter(String bannerJson, List<LaunchItemInfo> banners, boolean adjustPositions,
            AtomicInteger counter, Context context, boolean cacheExpired, int offset) throws JSONException {
        parseBannerData(this, bannerJson, banners, null, adjustPositions, counter, context,
                cacheExpired, offset);
    }

    /**
     * Forwards every argument to parseBannerBody; a null request parses normally but publishes no
     * meta.
     */
    public static void parseBannerData(BaseRequest request, String bannerJson, List banners, List topItems,
            boolean adjustPositions, AtomicInteger counter, Context context, boolean cacheExpired, int offset)
            throws JSONException {
        parseBannerBody(request, bannerJson, banners, topItems, adjustPositions, counter, context, cacheExpired, offset);
    }

    /**
     * The first value of the entry selects the parser. Several types also publish their child list
     * through putListMeta under BANNER, the entry's array index and the index of the child array
     * inside the entry, e.g. reservations read from element 5 go under BANNER, offset, 5. A null
     * entry returns null; type 11 returns null without counting, while an unknown type returns
     * null and increments counter.
     */
    public static LaunchItemInfo parseSingleBanner(BaseRequest request, JSONArray bannerObj, AtomicInteger counter, boolean cacheExpired, Context context, int offset)
            throws JSONException {
        LaunchItemInfo item = null;
        if (bannerObj != null) {
            switch (bannerObj.optInt(0)) {
                case 13:
                    item = parseAppListBanner(bannerObj);
                    break;
                case 17:
                    item = parseLaunchCommonBanner(bannerObj);
                    break;
                case 24:
                    item = parseTextBanner(bannerObj);
                    break;
                case 14:
                    item = parseGroupBanner(bannerObj);
                    break;
                case 15:
                    item = parseGridBanner(bannerObj);
                    break;
                case 18:
                    item = parseAppGroupBanner(bannerObj);
                    break;
                case 25:
                    item = parseTitleBanner(bannerObj);
                    break;
                case 21:
                    item = parseStyleBanner(bannerObj, cacheExpired);
                    break;
                case 26:
                    Logger.info("storelog parseSingleAppStyle:" + bannerObj);
                    item = parseCountdownBanner(bannerObj, context);
                    break;
                case 27:
                    item = parseCarouselBanner(bannerObj, cacheExpired);
                    // Published only when the parse produced the expected class and a request is
                    // present.
                    if (item instanceof ReservationBannerInfo && request != null) {
                        request.putListMeta(((ReservationBannerInfo) item).getReservations(), new String[]{"BANNER", String.valueOf(offset), "5"});
                    }
                    break;
                case 31:
                    item = parseFilteredAppList(bannerObj, context);
                    break;
                case 12:
                    item = parseTabBanner(bannerObj);
                    if (item instanceof LaunchGroup && request != null) {
                        request.putListMeta(((LaunchGroup) item).getChildren(), new String[]{"BANNER", String.valueOf(offset), "4"});
                    }
                    break;
                case 8:
                    item = parseAppCarousel(bannerObj);
                    if (item instanceof AppGroup && request != null) {
                        request.putListMeta(((AppGroup) item).getApps(), new String[]{"BANNER", String.valueOf(offset), "6"});
                    }
                    break;
                case 1:
                    item = parseAppBannerItem(bannerObj);
                    break;
                case 29:
                    item = parseTagBanner(bannerObj);
                    break;
                case 2:
                    item = parseSimpleBanner(bannerObj);
                    break;
                case 10: {
                    List<BaseModel> entries = new ArrayList<BaseModel>();
                    // Type 10 is built with a minimum of two usable entries, so parseTopBanner
                    // returns null below that; entries gets one AppEntry for each non-null JSON
                    // entry, supported or not, so its indices follow the source array.
                    item = parseTopBanner(bannerObj, 2, entries);
                    if (item instanceof AppListInfo && request != null && entries.size() > 0) {
                        request.putListMeta(entries, new String[]{"BANNER", String.valueOf(offset), "4"});
                    }
                    break;
                }
                case 11:
                    break;
                case 30:
                    item = parseNewsBanner(bannerObj);
                    break;
                case 9:
                    // Null unless more than three apps remain after dropping flagged installed
                    // ones, in which case nothing is published.
                    item = parseFilteredAppBanner(bannerObj, context);
                    if (item instanceof AppGroup && request != null) {
                        request.putListMeta(((AppGroup) item).getApps(), new String[]{"BANNER", String.valueOf(offset), "5"});
                    }
                    break;
                case 32:
                    //视频banner
                    item = parseVideoBannerItem(bannerObj,context);
                    break;
                case 35:
                    item = parseInfoBanner(bannerObj);
                    break;
                case 33:
                    item = parseCardBanner(bannerObj);
                    break;
                default:
                    // Unknown types produce null and add one to counter.
                    if (counter != null) {
                        counter.incrementAndGet();
                    }
                    break;
            }
        }
        return item;
    }

    /**
     * Counts items at level 11 or 10 and adds that count to the position of every other item;
     * items at those two levels keep their own. With positions 0, 1 and 2 where the item at 0 is
     * level 10, the others move to 2 and 3 and the level 10 item stays at 0.
     */
    protected static void adjustPositions(List<LaunchItemInfo> banners) {
        int numRemoved = 0;
        for (LaunchItemInfo banner : banners) {
            if (banner.getLevel() == 11
                    || banner.getLevel() == 10) {
                numRemoved++;
            }
        }
        if (numRemoved != 0) {
            for (LaunchItemInfo banner : banners) {
                if (banner.getLevel() != 11
                        && banner.getLevel() != 10) {
                    banner.setPosition(banner.getPosition() + numRemoved);
                }
            }
        }
    }

    /**
     * topItems is cleared first, even when the JSON is empty. Each entry is parsed with its array
     * index as the meta offset, then dropped if null or matched by pendingFilterKeys; visible
     * level 10 items go to topItems when one is given, and other visible items get offset added to
     * their position before joining banners. Hidden items only increment counter but are still
     * recorded in parsedItems, while dropped entries are not, so its indices can differ from the
     * array's.
     */
    private static void parseBannerBody(BaseRequest request, String bannerJson, List<LaunchItemInfo> banners, List<LaunchItemInfo> topItems,
            boolean adjustPositions, AtomicInteger counter, Context context,
            boolean cacheExpired, int offset) throws JSONException {
        if (topItems != null)
            topItems.clear();

        if (TextUtils.isEmpty(bannerJson)) {
            return;
        }

        LaunchItemInfo item;
        List<LaunchItemInfo> parsedItems = new ArrayList<LaunchItemInfo>();
        JSONArray array;
        array = new JSONArray(bannerJson);
        // topPos holds the position of the latest level 10 item; starting at -2 keeps it below the
        // -1 of a missing position, so with a zero or positive offset no item matches before a
        // level 10 item is seen.
        int topPos = -2;
        for (int i = 0; i < array.length(); i++) {
            item = parseSingleBanner(request, array.optJSONArray(i), counter, cacheExpired, context, i);
            // Levels are matched as decimal strings, so a level 21 item is dropped when the list
            // holds 21; the pos=-1 test runs before offset is added and so catches items whose
            // position field was missing or 0.
            if (item == null || pendingFilterKeys.contains("" + item.getLevel())
                    || (item.getPosition() == -1 && pendingFilterKeys.contains("pos=-1"))) {
                continue;
            }
            if (!LaunchManager.getInstance().isLaunchHidden(context, item.getBaseLaunchInfo())) {
                if (10 == item.getLevel() && null != topItems) {
                    topItems.add(item);
                } else if (null != banners) {
                    item.setPosition(item.getPosition() + offset);
                    if (10 == item.getLevel()) {
                        topPos = item.getPosition();
                    }
                    // An item equal to one already in banners is skipped, unless it sits at the
                    // latest level 10 position; the level 10 item itself always matches and is
                    // always appended.
                    if (topPos == item.getPosition() || !banners.contains(item)) {
                        banners.add(item);
                    }
                }
            } else if (counter != null) {
                counter.incrementAndGet();
            }
            parsedItems.add(item);
        }

        if (request != null) {
            request.putListMeta(parsedItems, new String[]{"BANNER"});
        }

        // The shift covers the whole banners list, including earlier banners copied in when
        // replace mode is off.
        if (adjustPositions) {
            adjustPositions(banners);
        }
    }

    /**
     * Reads headline, value, summary and remark from elements 4 to 7 and the launch target from
     * element 8.
     */
    private static LaunchItemInfo parseTextBanner(JSONArray bannerObj) throws JSONException {
        LinkInfo item;
        item = new LinkInfo();
        parseBaseFields(bannerObj, item);
        item.setHeadline(bannerObj.optString(4));
        item.setValue(bannerObj.optString(5));
        item.setSummary(bannerObj.optString(6));
        item.setRemark(bannerObj.optString(7));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(8)));
        return item;
    }

    /**
     * Launch at 4, headline 5, label 6, name 7, text color 8, URL 9, image 10; an empty name falls
     * back to the item's getCode2 value.
     */
    private static LaunchItemInfo parseTitleBanner(JSONArray bannerObj) throws JSONException {
        ThemeInfo2 item;
        item = new ThemeInfo2();
        parseBaseFields(bannerObj, item);
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(4)));
        item.setHeadline(bannerObj.optString(5));
        item.setLabel(bannerObj.optString(6));
        String name = bannerObj.optString(7);
        if (StringUtils2.isEmpty(name)) {
            item.setName(item.getCode2());
        } else {
            item.setName(name);
        }
        item.setTextColor(bannerObj.optString(8));
        item.setUrl(bannerObj.optString(9));
        item.setImageUrl(bannerObj.optString(10));
        return item;
    }

    /**
     * Element 7 is the contents array. Mold 4 yields a BannerItem at level 23, 5 a
     * SubscribeListItem at level 22, 3 an AppBannerItem with comment fields at level 21, and any
     * other mold an AppBannerItem with a shorter layout, also level 21. Without contents null is
     * returned and parseBannerBody drops the entry; the reassigned levels are the ones
     * pendingFilterKeys is matched against.
     */
    private static LaunchItemInfo parseStyleBanner(JSONArray bannerObj, boolean cacheExpired) throws JSONException {
        BannerPlanInfo item;
        item = new BannerPlanInfo();
        parseBaseFields(bannerObj, item);
        item.setApp(parseAppInfoOf(bannerObj.optJSONArray(4), AppInfo.class));
        item.setDisplayType(bannerObj.optInt(5));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(6)));
        JSONArray contents = bannerObj.optJSONArray(7);
        if (contents != null) {
            // The first field of the contents decides which kind of banner is built
            item.setMold(contents.optInt(0));
            if (item.getMold() == 4) {
                BannerItem bannerItem = BannerItem.from(item);
                bannerItem.setMaterialId(contents.optString(1));
                String area = contents.optString(2);
                // An empty area string keeps the image from getImageUrl3G of the base item.
                if (StringUtils2.isEmpty(area)) {
                    bannerItem.setImageUrl(item.getImageUrl3G());
                } else {
                    bannerItem.setImageUrl(area);
                }
                bannerItem.setMaterialCode(contents.optString(3));
                bannerItem.setSortTag(contents.optString(4));
                bannerItem.setChannelTag(contents.optString(5));
                bannerItem.setChannelExtra(contents.optString(6));
                // Color.parseColor throws IllegalArgumentException on text it cannot read, so a
                // bad or empty value falls back to the fixed literal.
                try {
                    String sVal = contents.optString(7);
                    if (!StringUtils2.isEmpty(sVal)) {
                        bannerItem.setBackgroundColor(Color.parseColor(sVal));
                    } else {
                        bannerItem.setBackgroundColor(Color.parseColor("#FF0000"));
                    }
                } catch (Exception error) {
                    bannerItem.setBackgroundColor(Color.parseColor("#FF0000"));
                }
                bannerItem.setTextColor(contents.optString(8));
                bannerItem.setLevel(23);
                return bannerItem;
            } else if (item.getMold() == 5) {
                SubscribeListItem subscribeListItem = SubscribeListItem.from(item);
                subscribeListItem.setSubscribeId(contents.optLong(1));
                subscribeListItem.setSubscribeMode(contents.optInt(2));
                subscribeListItem.setSubscribeType(contents.optString(3));
                subscribeListItem.setSortTag(contents.optString(4));
                subscribeListItem.setSubscribeCount(contents.optString(5));
                subscribeListItem.setDetailText(contents.optString(6));
                subscribeListItem.setIconUrl(contents.optString(7));
                subscribeListItem.setButtonState(contents.optInt(8));
                subscribeListItem.setButtonText(contents.optString(9));
                subscribeListItem.setSubscribeKey(contents.optString(10));
                subscribeListItem.setSubscribeChannel(contents.optString(11));
                subscribeListItem.setDependChannel(contents.optString(12));
                subscribeListItem.setNotifyEnabled(contents.optInt(13, 0) == 1);
                subscribeListItem.setLevel(22);

                // Only for a live cache and a reserve flag of 1: a locally stored subscription
                // result for this id overrides the server's button state, count and text.
                if (!cacheExpired && subscribeListItem.getReserveFlag() == 1) {
                    PrefsCache cache = PrefsCache.getInstance(MarketApplication.getInstance());
                    SubscribeStore.SubscribeResult subResult = cache.getBannerSubscribe(subscribeListItem.getSubscribeId());
                    if (subResult != null) {
                        // 0 + 1 + 1 is 2, the same state parseCarouselBanner sets for a stored
                        // result.
                        subscribeListItem.setButtonState(0 + 1 + 1);
                        subscribeListItem.setSubscribeCount(subResult.getDoneNumber());
                        subscribeListItem.setButtonText(MarketApplication.getInstance().getString(R.string.subscribe_done));
                    }
                }
                return subscribeListItem;
            } else if (item.getMold() == 3) {
                AppBannerItem appBannerItem = AppBannerItem.from(item);
                appBannerItem.setCommentUser(contents.optString(1));
                appBannerItem.setCommentContent(contents.optString(2));
                appBannerItem.setCommentTime(contents.optString(3));
                appBannerItem.setChannelExtra(contents.optString(4));
                appBannerItem.setCommentId(contents.optLong(5));
                appBannerItem.setChannelTag(contents.optString(6));
                appBannerItem.setPublishTime(contents.optString(7));
                appBannerItem.setLevel(21);
                return appBannerItem;
            }

            // Molds other than 3, 4 and 5 share this layout, which has channel extra at 1 rather
            // than at 4.
            AppBannerItem appBannerItem = AppBannerItem.from(item);
            appBannerItem.setChannelExtra(contents.optString(1));
            appBannerItem.setCommentId(contents.optLong(2));
            appBannerItem.setChannelTag(contents.optString(3));
            appBannerItem.setPublishTime(contents.optString(4));
            appBannerItem.setLevel(21);
            return appBannerItem;
        }
        return null;
    }

    /**
     * Display style at element 14 defaults to 1; style 2 gives level 28 and any other value 27.
     * Each reservation in element 5 is parsed by SubscribeAppListRequest with its index, and the
     * stored-subscription override used by parseStyleBanner applies when the cache is live;
     * without element 5 no reservations are set.
     */
    private static LaunchItemInfo parseCarouselBanner(JSONArray bannerObj, boolean cacheExpired) throws JSONException {
        ReservationBannerInfo item = new ReservationBannerInfo();
        parseBaseFields(bannerObj, item);
        parseCommonFields(bannerObj, item);
        item.setDisplayStyle(bannerObj.optInt(14, 1));
        if (item.getDisplayStyle() == 2) {
            item.setLevel(28);
        } else {
            item.setLevel(27);
        }
        JSONArray entries = bannerObj.optJSONArray(5);
        if (entries != null && entries.length() > 0) {
            List<ReservationItemInfo> reservations = new ArrayList<ReservationItemInfo>(entries.length());
            for (int i = 0; i < entries.length(); i++) {
                ReservationItemInfo reservation = SubscribeAppListRequest.parseAppSubscribeItem(entries.optJSONObject(i), i, null);
                if (!cacheExpired && reservation.getReserveFlag() == 1) {
                    SubscribeStore.SubscribeResult subResult = PrefsCache.getInstance(MarketApplication.getInstance())
                            .getBannerSubscribe(reservation.getSubscribeId());
                    if (subResult != null) {
                        reservation.setButtonState(2);
                        reservation.setSubscribeCount(subResult.getDoneNumber());
                        reservation.setButtonText(MarketApplication.getInstance().getString(R.string.subscribe_done));
                    }
                }
                reservations.add(reservation);
            }
            item.setReservations(reservations);
        }
        return item;
    }

    /**
     * Element 4 holds rows of [icon, name, description, start, end, launch, tag]; start and end
     * are scaled by 1000, so 90 becomes 90000. Name, subtitle and launch come from elements 5 to
     * 7.
     */
    private static LaunchItemInfo parseLaunchCommonBanner(JSONArray bannerObj) throws JSONException {
        TopicInfo item;
        item = new TopicInfo();
        parseBaseFields(bannerObj, item);
        item.setHeadline(bannerObj.optString(3));
        JSONArray apps = bannerObj.optJSONArray(4);
        if (apps != null && apps.length() > 0) {
            List<LaunchInfo> appGroupList = new ArrayList<LaunchInfo>();
            for (int i = 0; i < apps.length(); i++) {
                JSONArray appGroupJson = apps.optJSONArray(i);
                LaunchInfo appGroup = new LaunchInfo();
                appGroup.setIconUrl(appGroupJson.optString(0));
                appGroup.setName(appGroupJson.optString(1));
                appGroup.setDescription(appGroupJson.optString(2));
                appGroup.setStartTime(appGroupJson.optLong(3) * 1000L);
                appGroup.setEndTime(appGroupJson.optLong(4) * 1000L);
                appGroup.setLaunchInfo(getLaunchInfo(appGroupJson.optJSONObject(5)));
                appGroup.setTag(appGroupJson.optString(6));
                appGroupList.add(appGroup);
            }
            item.setItems(appGroupList);
        }
        item.setName(bannerObj.optString(5));
        item.setSubtitle(bannerObj.optString(6));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(7)));
        // A LaunchCommonInfo launch receives the item's content text after the launch is parsed.
        if (item.getLaunchInfo() instanceof LaunchCommonInfo) {
            ((LaunchCommonInfo) item.getLaunchInfo()).setContent(item.getContentText());
        }
        return item;
    }

    /**
     * Apps from element 4 are added in order; an entry that fails to parse reaches addApp as null.
     */
    private static LaunchItemInfo parseAppListBanner(JSONArray bannerObj) throws JSONException {
        AppSetInfo item;
        item = new AppSetInfo();
        parseBaseFields(bannerObj, item);
        item.setHeadline(bannerObj.optString(3));
        JSONArray apps = bannerObj.optJSONArray(4);
        if (apps != null) {
            for (int i = 0; i < apps.length(); i++) {
                item.addApp(parseAppInfoOf(apps.optJSONArray(i), AppInfo.class));
            }
        }
        item.setLabel(bannerObj.optString(5));
        item.setSummary(bannerObj.optString(6));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(7)));
        return item;
    }

    /**
     * Each row of element 4 becomes an AppGroup carrying the banner's level, with key, package,
     * version, download URL, apps and launch from row slots 0 to 5. Every group takes the banner's
     * element 6 as text color, or its own download URL when that is empty. Label, summary and
     * launch of the banner are set only when rows exist.
     */
    private static LaunchItemInfo parseGridBanner(JSONArray bannerObj) throws JSONException {
        EntryListInfo item;
        item = new EntryListInfo();
        parseBaseFields(bannerObj, item);

        item.setHeadline(bannerObj.optString(3));
        JSONArray apps = bannerObj.optJSONArray(4);
        if (apps != null && apps.length() > 0) {
            List<AppGroup> appGroupList = new ArrayList<AppGroup>();
            for (int i = 0; i < apps.length(); i++) {
                AppGroup appGroup = new AppGroup();
                appGroup.setLevel(item.getLevel());
                JSONArray appGroupJson = apps.optJSONArray(i);
                appGroup.setGroupKey(appGroupJson.optString(0));
                appGroup.setPackageName(appGroupJson.optString(1));
                appGroup.setVersionName(appGroupJson.optString(2));
                appGroup.setDownloadUrl(appGroupJson.optString(3));
                JSONArray appList = appGroupJson.optJSONArray(4);
                for (int j = 0; appList != null && j < appList.length(); j++) {
                    appGroup.addApp(parseAppInfoOf(appList.optJSONArray(j), AppInfo.class));
                }
                appGroup.setLaunchInfo(getLaunchInfo(appGroupJson.optJSONObject(5)));
                String textColor = bannerObj.optString(6);
                if (StringUtils2.isEmpty(textColor)) {
                    appGroup.setTextColor(appGroup.getDownloadUrl());
                } else {
                    appGroup.setTextColor(textColor);
                }
                appGroupList.add(appGroup);
            }
            item.setEntries(appGroupList);
            item.setLabel(bannerObj.optString(5));
            item.setSummary(bannerObj.optString(6));
            item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(7)));
        }
        return item;
    }

    /**
     * Same row layout as parseGridBanner, stored as items; name, subtitle and launch of the banner
     * are set only when rows exist.
     */
    private static LaunchItemInfo parseGroupBanner(JSONArray bannerObj) throws JSONException {
        SpecialInfo item;
        item = new SpecialInfo();
        parseBaseFields(bannerObj, item);
        item.setHeadline(bannerObj.optString(3));
        JSONArray apps = bannerObj.optJSONArray(4);
        if (apps != null && apps.length() > 0) {
            List<AppGroup> appGroupList = new ArrayList<AppGroup>();
            for (int i = 0; i < apps.length(); i++) {
                AppGroup appGroup = new AppGroup();
                JSONArray appGroupJson = apps.optJSONArray(i);
                appGroup.setGroupKey(appGroupJson.optString(0));
                appGroup.setLevel(item.getLevel());
                appGroup.setPackageName(appGroupJson.optString(1));
                appGroup.setVersionName(appGroupJson.optString(2));
                appGroup.setDownloadUrl(appGroupJson.optString(3));
                JSONArray appList = appGroupJson.optJSONArray(4);
                for (int j = 0; appList != null && j < appList.length(); j++) {
                    appGroup.addApp(parseAppInfoOf(appList.optJSONArray(j), AppInfo.class));
                }
                appGroup.setLaunchInfo(getLaunchInfo(appGroupJson.optJSONObject(5)));
                String textColor = bannerObj.optString(6);
                if (StringUtils2.isEmpty(textColor)) {
                    appGroup.setTextColor(appGroup.getDownloadUrl());
                } else {
                    appGroup.setTextColor(textColor);
                }
                appGroupList.add(appGroup);
            }
            item.setItems(appGroupList);
            item.setName(bannerObj.optString(5));
            item.setSubtitle(bannerObj.optString(6));
            item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(7)));
        }
        return item;
    }

    /**
     * Headline 3, apps 4, group name 5, description 6, launch 7.
     */
    private static LaunchItemInfo parseAppGroupBanner(JSONArray bannerObj) throws JSONException {
        AppGroupInfo item;
        item = new AppGroupInfo();
        parseBaseFields(bannerObj, item);
        item.setHeadline(bannerObj.optString(3));
        JSONArray apps = bannerObj.optJSONArray(4);
        if (apps != null) {
            for (int i = 0; i < apps.length(); i++) {
                item.addApp(parseAppInfoOf(apps.optJSONArray(i), AppInfo.class));
            }
        }
        item.setGroupName(bannerObj.optString(5));
        item.setDescription(bannerObj.optString(6));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(7)));
        return item;
    }

    /**
     * Column count at 3, entries at 4, display count at 5; the parsed timestamp is replaced by
     * Integer.MAX_VALUE. Each entry's launch object gets LOCAL_CUSTOM_TITLE set to the entry name
     * before LaunchManager parses it, and entries whose launch is null or of an unsupported type
     * are left out. Returns null when fewer than minDsiCount entries were added.
     */
    public static LaunchItemInfo parseTopBanner(JSONArray jsonArray, int minDsiCount, List<BaseModel> orgData) {
        AppListInfo listItem;

        listItem = new AppListInfo();
        parseBaseFields(jsonArray, listItem);
        listItem.setTimestamp(Integer.MAX_VALUE);
        listItem.setColumnCount(jsonArray.optInt(3));
        LaunchManager launchManager = LaunchManager.getInstance();
        listItem.setDisplayCount(jsonArray.optInt(5));
        JSONArray entriesJson = jsonArray.optJSONArray(4);
        if (entriesJson != null) {
            for (int i = 0; i < entriesJson.length(); i++) {
                JSONArray entryJson = entriesJson.optJSONArray(i);
                if (null == entryJson) {
                    continue;
                }
                JSONObject launchJson = entryJson.optJSONObject(2);
                try {
                    // A null launch object throws here and is only logged.
                    launchJson.put("LOCAL_CUSTOM_TITLE", entryJson.optString(1));
                } catch (Exception error) {
                    Logger.error(error);
                }
                LaunchBaseInfo launchInfo = getLaunchInfo(launchJson);
                AppEntry entry = new AppEntry();
                if (orgData != null) {
                    // Added before the support check, so orgData holds one object per non-null
                    // JSON entry while listItem holds only the supported ones.
                    orgData.add(entry);
                }
                if (launchInfo == null || !launchManager.isSupported(launchInfo.getType())) {
                    continue;
                }
                entry.setEntryId(entryJson.optString(0));
                entry.setName(entryJson.optString(1));
                entry.setLaunchInfo(launchInfo);
                try {
                    String sVal = entryJson.optString(3);
                    if (!StringUtils2.isEmpty(sVal)) {
                        entry.setIconBackground(Color.parseColor(sVal));
                    } else {
                        entry.setIconBackground(Color.parseColor("#FFFFFF"));
                    }
                } catch (Exception error) {
                    entry.setIconBackground(Color.parseColor("#FFFFFF"));
                    error.printStackTrace();
                }
                // Replaced by the entry's own value from element 7 a few lines below.
                entry.setLabelColor(listItem.getLabelColor());
                entry.setPackageName(entryJson.optString(4));
                entry.setChannelTag(entryJson.optString(5));
                entry.setChannelExtra(entryJson.optString(6));
                entry.setLabelColor(entryJson.optInt(7));
                entry.setUpdateTime(entryJson.optLong(8));
                entry.setChangeLog(entryJson.optString(9));
                entry.setTextColor(entryJson.optString(10));
                entry.setBackgroundColor(entryJson.optString(11));
                listItem.addItem(entry);
            }
        }
        if (listItem.getItemCount() < minDsiCount) {
            listItem = null;
        }

        return listItem;
    }

    /**
     * Layout: subtitle 4, description 5, app 6, button type 7, launch 8, text color 9, background
     * text 10, background color 11, description color 12, channel extra 13. The launch takes the
     * app's stat params, and an empty text color uses getDefaultColor.
     */
    public static LaunchItemInfo parseAppBannerItem(JSONArray bannerObj) throws JSONException {
        BannerEntry bannerItem = new BannerEntry();
        parseBaseFields(bannerObj, bannerItem);
        bannerItem.setSubtitle(bannerObj.optString(4));
        bannerItem.setDescription(bannerObj.optString(5));
        AppInfo appInfo = parseAppInfoOf(bannerObj.optJSONArray(6), AppInfo.class);
        bannerItem.setApp(appInfo);
        bannerItem.setButtonType(bannerObj.optInt(7));
        bannerItem.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(8)));

        if (bannerItem.getLaunchInfo() != null) {
            bannerItem.getLaunchInfo().setStatParams(appInfo.getStatParams());
        }
        String sVal = bannerObj.optString(9);
        if (StringUtils2.isEmpty(sVal)) {
            bannerItem.setTextColor(bannerItem.getDefaultColor());
        } else {
            bannerItem.setTextColor(sVal);
        }
        bannerItem.setBackgroundText(bannerObj.optString(10));
        try {
            sVal = bannerObj.optString(11);
            if (!StringUtils2.isEmpty(sVal)) {
                bannerItem.setBackgroundColor(Color.parseColor(sVal));
            } else {
                bannerItem.setBackgroundColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception error) {
            bannerItem.setBackgroundColor(Color.parseColor("#FF0000"));
            error.printStackTrace();
        }
        bannerItem.setDescriptionColor(bannerObj.optString(12));
        bannerItem.setChannelExtra(bannerObj.optString(13));

        return bannerItem;
    }

    /**
     * Like parseAppBannerItem without a subtitle, so every later field sits one slot earlier;
     * element 8 holds pages of [footer, header, content], and style is fixed at 3.
     */
    public static LaunchItemInfo parseTagBanner(JSONArray bannerObj) throws JSONException {
        BannerEntry bannerItem = new BannerEntry();
        parseBaseFields(bannerObj, bannerItem);
        bannerItem.setDescription(bannerObj.optString(4));
        AppInfo appInfo = parseAppInfoOf(bannerObj.optJSONArray(5), AppInfo.class);
        bannerItem.setApp(appInfo);
        bannerItem.setButtonType(bannerObj.optInt(6));
        bannerItem.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(7)));

        if (bannerItem.getLaunchInfo() != null) {
            bannerItem.getLaunchInfo().setStatParams(appInfo.getStatParams());
        }

        JSONArray tabArray = bannerObj.optJSONArray(8);
        if (tabArray != null) {
            List<PageInfo> pageInfos = new ArrayList<PageInfo>();
            for (int i = 0; i < tabArray.length(); i++) {
                JSONArray pageArray = tabArray.optJSONArray(i);
                PageInfo pageInfo = new PageInfo();
                pageInfo.setFooter(pageArray.optString(0));
                pageInfo.setHeader(pageArray.optString(1));
                pageInfo.setContent(pageArray.optString(2));
                pageInfos.add(pageInfo);
            }
            bannerItem.setPages(pageInfos);
        }
        bannerItem.setStyle(3);
        return bannerItem;
    }

    /**
     * Follows parseAppBannerItem up to text color at 9, then reads channel extra at 10 and the
     * jump flag, jump and tip text at 11 to 13.
     */
    public static LaunchItemInfo parseCountdownBanner(JSONArray bannerObj, Context context) throws JSONException {
        BannerEntry bannerItem = new BannerEntry();
        parseBaseFields(bannerObj, bannerItem);
        bannerItem.setSubtitle(bannerObj.optString(4));
        bannerItem.setDescription(bannerObj.optString(5));
        AppInfo appInfo = parseAppInfoOf(bannerObj.optJSONArray(6), AppInfo.class);
        bannerItem.setApp(appInfo);
        bannerItem.setButtonType(bannerObj.optInt(7));
        bannerItem.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(8)));

        if (bannerItem.getLaunchInfo() != null) {
            bannerItem.getLaunchInfo().setStatParams(appInfo.getStatParams());
        }
        String sVal = bannerObj.optString(9);
        if (StringUtils2.isEmpty(sVal)) {
            bannerItem.setTextColor(bannerItem.getDefaultColor());
        } else {
            bannerItem.setTextColor(sVal);
        }
        bannerItem.setChannelExtra(bannerObj.optString(10));

        // A flag of 1 enables the second jump, shown with the tip text
        bannerItem.setStyle(bannerObj.optInt(11, 1));
        // setStyle treats a missing element 11 as 1, but this test reads it with default 0, so the
        // branch runs only when 1 is actually sent. Style becomes 4 only when jump and tip text
        // are both non-empty and getSecondLaunchInfo is non-null and not hidden; the tip text is
        // stored either way.
        if (bannerObj.optInt(11) == 1) {
            String jumpInfo = bannerObj.optString(12);
            String tipInfo = bannerObj.optString(13);
            bannerItem.setTipInfo(tipInfo);
            if (!StringUtils2.isEmpty(jumpInfo)
                    && !StringUtils2.isEmpty(tipInfo)
                    && null != bannerItem.getSecondLaunchInfo()
                    && !LaunchManager.getInstance().isLaunchHidden(context, bannerItem.getSecondLaunchInfo())) {
                bannerItem.setJumpInfo(jumpInfo);
                bannerItem.getSecondLaunchInfo().setStatParams(appInfo.getStatParams());
                bannerItem.setStyle(4);
            }
        }
        return bannerItem;
    }

    /**
     * Same layout as parseAppBannerItem but element 6 is not read, so no app is set and no stat
     * params are copied.
     */
    public static LaunchItemInfo parseSimpleBanner(JSONArray bannerObj) throws JSONException {
        BannerEntry bannerItem = new BannerEntry();
        parseBaseFields(bannerObj, bannerItem);
        bannerItem.setSubtitle(bannerObj.optString(4));
        bannerItem.setDescription(bannerObj.optString(5));
        bannerItem.setButtonType(bannerObj.optInt(7));
        bannerItem.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(8)));
        String sVal = bannerObj.optString(9);
        if (StringUtils2.isEmpty(sVal)) {
            bannerItem.setTextColor(bannerItem.getDefaultColor());
        } else {
            bannerItem.setTextColor(sVal);
        }

        bannerItem.setBackgroundText(bannerObj.optString(10));
        try {
            sVal = bannerObj.optString(11);
            if (!StringUtils2.isEmpty(sVal)) {
                bannerItem.setBackgroundColor(Color.parseColor(sVal));
            } else {
                bannerItem.setBackgroundColor(Color.parseColor("#FF0000"));
            }
        } catch (Exception error) {
            bannerItem.setBackgroundColor(Color.parseColor("#FF0000"));
            error.printStackTrace();
        }
        bannerItem.setDescriptionColor(bannerObj.optString(12));
        bannerItem.setChannelExtra(bannerObj.optString(13));
        return bannerItem;
    }

    /**
     * Element 4 holds [name, launch] pairs, each becoming a child LaunchGroup, and order comes
     * from 5; a missing element 4 still sets an empty children list.
     */
    public static LaunchItemInfo parseTabBanner(JSONArray bannerObj) throws JSONException {
        LaunchGroup item = new LaunchGroup();
        parseBaseFields(bannerObj, item);
        JSONArray entries = bannerObj.optJSONArray(4);
        List<LaunchGroup> children = new ArrayList<LaunchGroup>();
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONArray entry = entries.optJSONArray(i);
                LaunchGroup child = new LaunchGroup();
                child.setName(entry.optString(0));
                child.setBaseLaunchInfo(getLaunchInfo(entry.optJSONObject(1)));
                children.add(child);
            }
        }
        item.setChildren(children);
        item.setOrder(bannerObj.optInt(5));
        return item;
    }

    /**
     * Apps at 6 are read with getJSONArray, so a non-array entry throws JSONException out through
     * parseSingleBanner and stops the whole banner parse. Element 12 is parsed as a color and
     * stored with setSortOrder, falling back to the fixed literal.
     */
    public static LaunchItemInfo parseAppCarousel(JSONArray bannerObj) throws JSONException {
        AppGroup item = new AppGroup();
        parseBaseFields(bannerObj, item);
        item.setPackageName(bannerObj.optString(4));
        item.setVersionName(bannerObj.optString(5));
        JSONArray appArray = bannerObj.optJSONArray(6);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (appArray != null) {
            for (int i = 0; i < appArray.length(); i++) {
                apps.add(parseAppInfoOf(appArray.getJSONArray(i), AppInfo.class));
            }
        }
        item.setApps(apps);
        item.setButtonType(bannerObj.optInt(7));
        item.setRefreshTime(bannerObj.optLong(8));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(10)));
        item.setTitle7(bannerObj.optString(11));
        try {
            String sVal = bannerObj.optString(12);
            if (!StringUtils2.isEmpty(sVal)) {
                item.setSortOrder(Color.parseColor(sVal));
            } else {
                item.setSortOrder(Color.parseColor("#FF0000"));
            }
        } catch (Exception error) {
            error.printStackTrace();
            item.setSortOrder(Color.parseColor("#FF0000"));
        }
        return item;
    }

    /**
     * Apps whose flags have bit 2 set and are installed at their version code are skipped; the
     * banner is kept only when more than three remain. For example, five apps with two skipped
     * leaves three, which returns null.
     */
    public static LaunchItemInfo parseFilteredAppBanner(JSONArray bannerObj, Context context) throws JSONException {
        AppGroup item = new AppGroup();
        parseBaseFields(bannerObj, item);
        parseCommonFields(bannerObj, item);

        JSONArray appArray = bannerObj.optJSONArray(5);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        if (appArray != null) {
            for (int i = 0; i < appArray.length(); i++) {
                AppInfo appInfo = parseAppInfoOf(appArray.getJSONArray(i), AppInfo.class);
                if ((appInfo.getFlags() & 2) != 0
                        && AppManager.getInstance(context).isInstalled(appInfo.getPackageName(), appInfo.getVersionCode(), true)) {
                    continue;
                }
                apps.add(appInfo);
            }
        }
        if (apps.size() > 3) {
            item.setApps(apps);
        } else {
            item = null;
        }
        return item;
    }

    /**
     * Shared tail for AppGroup banners: download URL 4, button type 6, package 7, refresh time 8,
     * launch 10, text color 11 falling back to the download URL, title 12 and color 13 stored with
     * setSortOrder.
     */
    private static void parseCommonFields(JSONArray bannerObj, AppGroup item)
            throws JSONException {
        item.setDownloadUrl(bannerObj.optString(4));
        item.setButtonType(bannerObj.optInt(6));
        item.setPackageName(bannerObj.optString(7));
        item.setRefreshTime(bannerObj.optLong(8));
        item.setLaunchInfo(getLaunchInfo(bannerObj.optJSONObject(10)));
        String textColor = bannerObj.optString(11);
        if (StringUtils2.isEmpty(textColor)) {
            item.setTextColor(item.getDownloadUrl());
        } else {
            item.setTextColor(textColor);
        }
        item.setTitle7(bannerObj.optString(12));

        try {
            String sVal = bannerObj.optString(13);
            if (!StringUtils2.isEmpty(sVal)) {
                item.setSortOrder(Color.parseColor(sVal));
            } else {
                item.setSortOrder(Color.parseColor("#FF0000"));
            }
        } catch (Exception error) {
            error.printStackTrace();
            item.setSortOrder(Color.parseColor("#FF0000"));
        }

        // The length checks keep the item's existing column and row counts when the array is
        // short, instead of writing 0.
        if (bannerObj.length() > 14) {
            item.setColumnCount(bannerObj.optInt(14));
        }
        if (bannerObj.length() > 15) {
            item.setRowCount(bannerObj.optInt(15));
        }
    }

    /**
     * Element 4 is an object with optional INFO, APP_INFO and NEWS_CONTENT arrays, each read only
     * when non-empty; order comes from element 5.
     */
    public static LaunchItemInfo parseNewsBanner(JSONArray bannerObj) throws JSONException {
        ReservationItemInfo reservationItemInfo = new ReservationItemInfo();
        parseBaseFields(bannerObj, reservationItemInfo);

        JSONObject newsJson = bannerObj.optJSONObject(4);
        if (null != newsJson) {
            JSONArray infoArr = newsJson.optJSONArray("INFO");
            if (null != infoArr && infoArr.length() > 0) {
                reservationItemInfo.setSubscribeId(infoArr.optLong(0));
                reservationItemInfo.setSubscribeMode(infoArr.optInt(1));
                reservationItemInfo.setSubscribeType(infoArr.optString(2));
                reservationItemInfo.setSortTag(infoArr.optString(3));
                reservationItemInfo.setSubscribeCount(infoArr.optString(4));
                reservationItemInfo.setDetailText(infoArr.optString(5));
                reservationItemInfo.setIconUrl(infoArr.optString(6));
                reservationItemInfo.setButtonState(infoArr.optInt(7));
                reservationItemInfo.setButtonText(infoArr.optString(8));
                reservationItemInfo.setSubscribeKey(infoArr.optString(9));
                reservationItemInfo.setSubscribeChannel(infoArr.optString(10));
                reservationItemInfo.setDependChannel(infoArr.optString(11));
                reservationItemInfo.setExtraText(infoArr.optString(12));
                reservationItemInfo.setNotifyEnabled(infoArr.optInt(13, 0) == 1);
            }
            JSONArray appArr = newsJson.optJSONArray("APP_INFO");
            if (null != appArr && appArr.length() > 0) {
                reservationItemInfo.setAppInfo(parseAppInfo(appArr));
            }
            JSONArray newsArr = newsJson.optJSONArray("NEWS_CONTENT");
            if (null != newsArr && newsArr.length() > 0) {
                AreaItemInfo areaItemInfo = new AreaItemInfo();
                areaItemInfo.setNewsId(newsArr.optInt(0));
                areaItemInfo.setNewsTitle(newsArr.optString(1));
                areaItemInfo.setNewsSummary(newsArr.optString(2));
                areaItemInfo.setNewsImage(newsArr.optString(3));
                areaItemInfo.setNewsUrl(newsArr.optString(4));
                areaItemInfo.setNewsSource(newsArr.optString(5));
                areaItemInfo.setNewsType(newsArr.optInt(6));
                reservationItemInfo.setNewsContent(areaItemInfo);
            }
        }
        reservationItemInfo.setOrder(bannerObj.optInt(5));
        return reservationItemInfo;
    }

    /**
     * With more than three apps, those installed at their version code are moved behind the rest;
     * with three or fewer the server order is kept. For example, five apps with the second and
     * fourth installed come out as first, third, fifth, second, fourth. orgData keeps the server
     * order, null app entries are skipped in both lists, and the result is null when no app
     * remains.
     */
    public static LaunchItemInfo parseFilteredAppList(JSONArray bannerObj, Context context) throws JSONException {
        AppListResult item = new AppListResult();
        parseBaseFields(bannerObj, item);

        item.setSubtitle(bannerObj.optString(4));
        item.setUpdateFlag(1);
        JSONArray appArray = bannerObj.optJSONArray(5);
        List<AppInfo> apps = new ArrayList<AppInfo>();
        List<AppInfo> backup = new ArrayList<AppInfo>();
        List<AppInfo> orgData = new ArrayList<AppInfo>();
        if (appArray != null) {
            // With more than three apps, installed ones are moved to the end
            boolean wnList = appArray.length() > 3;
            for (int i = 0; i < appArray.length(); i++) {
                AppInfo appInfo = parseAppInfo(appArray.optJSONArray(i));
                if (appInfo == null) continue;
                if (wnList && AppManager.getInstance(context).isInstalled(appInfo.getPackageName(),
                        appInfo.getVersionCode(), true)) {
                    backup.add(appInfo);
                } else {
                    apps.add(appInfo);
                }
                orgData.add(appInfo);
            }
        }
        apps.addAll(backup);
        if (apps.size() > 0) {
            item.setApps(apps);
            item.setOriginalApps(orgData);
            item.setButtonType(bannerObj.optInt(6));
            item.setLinkText(bannerObj.optString(7));
            // The jump launch is cleared when there is no link text or the item's launch is hidden
            // by LaunchManager.
            if (StringUtils2.isEmpty(item.getLinkText()) || LaunchManager.getInstance().isLaunchHidden(context, item.getLaunchInfo())) {
                item.setJumpLaunch((LaunchBaseInfo) null);
            }
            item.setShowMore(bannerObj.optInt(8) == 1);
            item.setFromNetwork(true);
        } else {
            item = null;
        }
        return item;
    }

    /**
     * Video URL, duration, title, description, cover and icon come from elements 4 to 9, app from
     * 10, then button type, display order and preview image; aid and package are copied only when
     * the app parses. Style is fixed at 3.
     */
    public static LaunchItemInfo parseVideoBannerItem(JSONArray bannerObj,Context context) throws JSONException {
        BannerVideoInfo item = new BannerVideoInfo();
        parseBaseFields(bannerObj, item);
        item.setVideoUrl(bannerObj.optString(4));
        item.setVideoDuration(bannerObj.optString(5));
        item.setVideoTitle(bannerObj.optString(6));
        item.setVideoDesc(bannerObj.optString(7));
        item.setCoverUrl(bannerObj.optString(8));
        item.setVideoIconUrl(bannerObj.optString(9));
        //视频banner包含appinfo需要额外解析
        AppInfo app = parseAppInfo(bannerObj.optJSONArray(10));
        item.setAppInfo(app);
        if (app != null) {
            item.setAid(app.getAid());
            item.setPackageName(app.getPackageName());
        }

        item.setButtonType(bannerObj.optInt(11));
        item.setDisplayOrder(bannerObj.optInt(12));
        item.setPreviewImageUrl(bannerObj.optString(13));
        item.setStyle(3);
        return item;

    }

    /**
     * Subtitle 4, image 5, description 6, app 7, button type 8, text color 9, label 10, summary
     * 11.
     */
    public static CardInfo parseCardBanner(JSONArray bannerObj) {
        CardInfo item = new CardInfo();
        parseBaseFields(bannerObj, item);
        item.setSubtitle(bannerObj.optString(4));
        item.setImageUrl(bannerObj.optString(5));
        item.setDescription(bannerObj.optString(6));
        item.setAppInfo(parseAppInfo(bannerObj.optJSONArray(7)));
        item.setButtonType(bannerObj.optInt(8));
        item.setTextColor(bannerObj.optString(9));
        item.setLabel(bannerObj.optString(10));
        item.setSummary(bannerObj.optString(11));
        return item;
    }

    /**
     * Icon, banner, detail and share URLs at 4 to 7, app 8, order 9, display type 10, and element
     * 11 an object with an optional INFO array. A ReservationItemInfo is always attached as extra
     * info, even when element 11 is absent.
     */
    public static AppItemInfo parseInfoBanner(JSONArray bannerObj) {
        AppItemInfo item = new AppItemInfo();
        parseBaseFields(bannerObj,item);
        item.setIconUrl(bannerObj.optString(4));
        item.setBannerUrl(bannerObj.optString(5));
        item.setDetailUrl(bannerObj.optString(6));
        item.setShareUrl(bannerObj.optString(7));
        AppInfo appInfo = parseAppInfo(bannerObj.optJSONArray(8));
        item.setAppInfo(appInfo);
        item.setOrder(bannerObj.optInt(9));
        item.setDisplayType(bannerObj.optInt(10));
        ReservationItemInfo reservationItemInfo = new ReservationItemInfo();
        JSONObject appJson = bannerObj.optJSONObject(11);
        if (null != appJson) {
            JSONArray infoArr = appJson.optJSONArray("INFO");
            if (null != infoArr && infoArr.length() > 0) {
                reservationItemInfo.setSubscribeId(infoArr.optLong(0));
                reservationItemInfo.setSubscribeMode(infoArr.optInt(1));
                reservationItemInfo.setSubscribeType(infoArr.optString(2));
                reservationItemInfo.setSortTag(infoArr.optString(3));
                reservationItemInfo.setSubscribeCount(infoArr.optString(4));
                reservationItemInfo.setDetailText(infoArr.optString(5));
                reservationItemInfo.setIconUrl(infoArr.optString(6));
                reservationItemInfo.setButtonState(infoArr.optInt(7));
                reservationItemInfo.setButtonText(infoArr.optString(8));
                reservationItemInfo.setSubscribeKey(infoArr.optString(9));
                reservationItemInfo.setSubscribeChannel(infoArr.optString(10));
                reservationItemInfo.setDependChannel(infoArr.optString(11));
                reservationItemInfo.setExtraText(infoArr.optString(12));
                reservationItemInfo.setNotifyEnabled(infoArr.optInt(13, 0) == 1);
            }

        }

        // Order 1 forces button state 3 and, when the app parsed, takes its icon and short
        // description.
        if (item.getOrder() == 1) {
            reservationItemInfo.setButtonState(3);
            if (appInfo != null) {
                reservationItemInfo.setIconUrl(appInfo.getIconUrl());
                reservationItemInfo.setSummaryText(appInfo.getShortDesc());
            }
        }

        reservationItemInfo.setAppInfo(appInfo);
        item.setExtraInfo(reservationItemInfo);
        return item;
    }

    private static LaunchBaseInfo getLaunchInfo(JSONObject launchJson) {
        // Launch parsing is left entirely to LaunchManager.
        return LaunchManager.getInstance().parse(launchJson);
    }

    /**
     * Every banner parser starts here: level 0, title 1, position 2, timestamp 3. Position goes
     * from 1-based to 0-based, so 1 becomes 0 and a missing or 0 value becomes -1, which the
     * pos=-1 filter matches.
     */
    private static void parseBaseFields(JSONArray bannerObj, LaunchItemInfo item) {
        item.setLevel(bannerObj.optInt(0));
        item.setTitle(bannerObj.optString(1));
        item.setPosition(bannerObj.optInt(2) - 1);
        item.setTimestamp(bannerObj.optLong(3));
    }

    @Override
    protected int getVersion() {
        return 26;
    }

    public static AppInfo parseAppInfo(JSONArray json) {
        return parseAppInfoOf(json, AppInfo.class);
    }

    public static AppInfo parseAppInfoStrict(JSONArray json) throws JSONException {
        return parseAppInfoStrictOf(json, AppInfo.class);
    }

    /**
     * appCls is instantiated reflectively, which needs an accessible no-argument constructor; any
     * failure there or in fillAppInfo is logged and null returned.
     */
    public static AppInfo parseAppInfoOf(JSONArray json, Class<? extends AppInfo> appCls) {
        AppInfo ret = null;
        try {
            ret = fillAppInfo(json, appCls.newInstance());
        } catch (Exception e) {
            Logger.error(e);
        }
        return ret;
    }

    /**
     * JSONException is declared, but every exception is caught and logged, so failure shows up
     * only as null.
     */
    public static AppInfo parseAppInfoStrictOf(JSONArray json, Class<? extends AppInfo> appCls) throws JSONException {
        AppInfo ret = null;
        try {
            ret = parseAppInfoFull(json, (AppInfo) appCls.newInstance());
        } catch (Exception e) {
            Logger.error(e);
        }
        return ret;
    }

    /**
     * The last element must be the tag array; otherwise getJSONArray throws before any field is
     * filled and null is returned. On success the filled item is returned through parseTagInfos.
     */
    public static AppInfo parseAppInfoFull(JSONArray json, AppInfo item) throws JSONException {
        AppInfo ret = null;
        try {
            JSONArray tagsArray = json.getJSONArray(json.length() - 1);
            fillAppInfo(json, item);
            ret = parseTagInfos(tagsArray, item);
        } catch (Exception e) {
            Logger.error(e);
        }
        return ret;
    }

    /**
     * Each tag is [name, id, type, weight]; returns the item only when both arguments are
     * non-null, and a non-array tag entry throws JSONException.
     */
    public static AppInfo parseTagInfos(JSONArray tagsArray, AppInfo item) throws JSONException {
        AppInfo ret = null;
        if (tagsArray != null && item != null) {
            List<TagInfo> tags = new ArrayList<TagInfo>();
            for (int i = 0; i < tagsArray.length(); i++) {
                TagInfo tag = new TagInfo();
                JSONArray tagInfo = tagsArray.getJSONArray(i);
                tag.setName(tagInfo.optString(0));
                tag.setTagId(tagInfo.optString(1));
                tag.setType(tagInfo.optInt(2));
                tag.setWeight(tagInfo.optInt(3));
                tags.add(tag);
            }
            item.setTags(tags);
            ret = item;
        }
        return ret;
    }

    /**
     * Reads the positional layout that toJsonArray writes. Returns null for a null or empty array
     * or a null info; otherwise info itself, even when a field throws midway, since the exception
     * is logged and the fields set so far remain.
     */
    public static AppInfo fillAppInfo(JSONArray json, AppInfo info) throws JSONException {
        AppInfo ret = null;
        if (json != null && json.length() != 0 && info != null) {
            ret = info;
            try {
                info.setAppId(json.optLong(0));
                info.setPackageName(json.optString(7));
                String title = json.optString(1);
                // An empty icon slot leaves any existing icon URL in place.
                if (!StringUtils2.isEmpty(title)) {
                    info.setIconUrl(title);
                }
                info.setTitle(json.optString(2));
                info.setRatingText(json.optString(3));
                info.setSizeText(json.optString(4));
                info.setDownloadUrl(json.optString(5));
                info.setCategoryId(json.optInt(8));
                info.setFileSize(json.optLong(9));
                info.setPriceType(json.optInt(10));
                info.setDownloadCountText(json.optString(11));
                // Spaces are removed from the signature.
                info.setSignature(json.optString(12).replace(" ", ""));
                info.setVersionCode(json.optInt(13));
                // The version name falls back to the version code as text, so code 42 with no name
                // gives 42.
                info.setVersionName(json.optString(14, String.valueOf(info.getVersionCode())));
                info.setUpdateInfo(json.optString(15, null));
                info.setTagNames(json.optJSONArray(16));
                info.setRequestId(json.optInt(17));
                info.setRequestTag(json.optString(18));
                info.setChannel(json.optString(19, ""));
                info.setAdvertised(json.optInt(20, 0) == 1);
                info.setStyleType(mapStyleType(json.optInt(22)));
                info.setRecommendText(json.optString(23));
                info.setPromoted(json.optInt(25) == 1);
                JSONArray extras = json.optJSONArray(26);
                if (extras != null && extras.length() > 0) {
                    if (extras.length() > 0) info.setBadgeText(extras.optString(0));
                    if (extras.length() > 1) info.setBadgeColor(extras.optString(1));
                    if (extras.length() > 2) info.setBadgeIcon(extras.optString(2));
                }
                parseVersionRange(json.optString(27), info);
                info.setDisplayMode(json.optInt(28));
                info.setSubtitle(json.optString(29));
                info.setPrivileged(json.optInt(30) == 1);
                if (info.isPrivileged()) {
                    Logger.info("parseOneAppInfoCom name=" + info.getTitle() + " 有特权软件");
                }
                info.setRank(json.optInt(31, 0));
                info.setStatParams(json.optString(32));
                info.setExclusive(json.optInt(33) == 1);
                String shortDesc = json.optString(34);
                if (!StringUtils2.isEmpty(shortDesc)) {
                    info.setShortDesc(shortDesc);
                }
                info.setDeveloper(json.optString(35));
                info.setAdId(json.optString(36));
                info.setAdType(json.optInt(37));
                info.setAdStartTime(json.optLong(38));
                info.setAid(json.optLong(39));
                info.setFlags(json.optInt(40));
                BannerVideoInfo videoInfo = new BannerVideoInfo();
                // A video array replaces the video info only when its URL in slot 2 is non-empty
                // and clears it otherwise; with no array the existing value stays.
                JSONArray videoArray = json.optJSONArray(41);
                if (videoArray != null && videoArray.length() > 0){
                    if (!StringUtils2.isEmpty(videoArray.optString(2))){
                        videoInfo.setVideoIconUrl(videoArray.optString(0));
                        videoInfo.setVideoDuration(videoArray.optString(1));
                        videoInfo.setVideoUrl(videoArray.optString(2));
                        videoInfo.setPreviewImageUrl(videoArray.optString(3));
                        info.setVideoInfo(videoInfo);
                    } else {
                        info.setVideoInfo((BannerVideoInfo) null);
                    }
                }
                JSONArray extraInfo = json.optJSONArray(42);
                if(null != extraInfo && extraInfo.length() > 0) {
                    // A missing ring flag reads as 1 and the text fields as empty strings.
                    info.setRingFlag(extraInfo.optInt(0,1));
                    info.setRingName(extraInfo.optString(1,""));
                    info.setRingDesc(extraInfo.optString(2,""));
                    info.setRingUrl(extraInfo.optString(3,""));

                }
                // A differing aid and app id is only logged.
                if (info.getAid() != info.getAppId()) {
                    Logger.logInfo("! parent pkg condition! info " + info.getPackageName()
                            + ", aid " + info.getAid() + ", appid " + info.getAppId());
                }
            } catch (Exception error) {
                Logger.error(error);
            }
        }
        return ret;
    }

    /**
     * Expects min,max with the comma after at least one character; a max of 0 means
     * Integer.MAX_VALUE, so 100,0 gives 100 to Integer.MAX_VALUE. Returns true whenever the comma
     * shape is present, even if the numbers fail to parse, and false otherwise without touching
     * info.
     */
    public static boolean parseVersionRange(String range, BaseAppInfo info) {
        boolean ret = true;
        if (!StringUtils2.isEmpty(range) && range.indexOf(',') > 0) {
            String[] rangeArr = range.split(",");
            try {
                info.setMinVersionCode(Integer.parseInt(rangeArr[0]));
                int codeTo = Integer.parseInt(rangeArr[1]);
                info.setMaxVersionCode(codeTo == 0 ? Integer.MAX_VALUE : codeTo);
            } catch (Exception e) {
            }
        } else {
            ret = false;
        }
        return ret;
    }

    // Default AppInfo implement for extension
    protected AppInfo parseDefaultAppInfo(JSONArray objApp) throws JSONException {
        return parseAppInfoOf(objApp, AppInfo.class);
    }

    protected <T extends AppInfo> T parseAppInfoWith(JSONArray objApp,
            Class<T> cls) throws JSONException {
        // Class.cast returns null for null, so a failed parse yields null rather than a
        // ClassCastException.
        return cls.cast(parseAppInfoOf(objApp, cls));
    }

    /*--------------------------For cache!--------------------------*/
    @Override
    protected boolean isCacheable() {
        // Only the page that starts at index 0 is cacheable, read from input[0] as an Integer; a
        // value of another type falls back to the base decision.
        try {
            if (input != null && input.length > 0 && ((Integer) input[0]) == 0) {
                return true;
            } else {
                return false;
            }
        } catch (ClassCastException e) {
            return super.isCacheable();
        }
    }

    @Override
    protected boolean shouldPrefetch() {
        return true;
    }

    /**
     * Maps the server style value: 2 --> 2; 3 --> 3; anything else --> 1
     */
    protected static int mapStyleType(int oldStyleType) {
        switch (oldStyleType) {
        case 2:
            return 2;
        case 3:
            return 3;
        }
        return 1;
    }

    /**
     * Writes the slot layout that fillAppInfo reads. Slot 3 holds the rating times two, so 4.5
     * becomes 9.0; slot 27 holds min,max for parseVersionRange; slots 24 to 26 are written as
     * null, 0 and null.
     */
    public static JSONArray toJsonArray(AppInfo item) throws JSONException {
        JSONArray result = new JSONArray();
        result.put(0, item.getAppId())
        .put(1, item.getIconUrl())
        .put(2, item.getTitle())
        .put(3, item.getRating() * 2.0F)
        .put(4, String.valueOf(item.getSizeValue()))
        .put(5, item.getDownloadUrl())
        .put(6, item.getBriefText())
        .put(7, item.getPackageName())
        .put(8, item.getCategoryId())
        .put(9, item.getFileSize())
        .put(10, item.getPriceType())
        .put(11, String.valueOf(item.getDownloadCount()))
        .put(12, item.getSignature())
        .put(13, item.getVersionCode());
        result.put(14, item.getVersionName());
        result.put(15,(item.getUpdateInfo()));
        result.put(16,toTagsJson(item));
        result.put(17, item.getRequestId())
        .put(18, item.getRequestTag())
        .put(19,item.getChannel())
        .put(20,item.isAdvertised() ? 1 : 0)
        .put(21,item.getExtraTag())
                .put(22,item.getStyleType())
                .put(23,item.getRecommendText())
                .put(24,null)
                .put(25,0)
                .put(26,null)
      .put(27,item.getMinVersionCode() + "," + item.getMaxVersionCode())
                .put(28,item.getDisplayMode())
                .put(29,item.getSubtitle())
                .put(30,item.isPrivileged() ? 1 : 0)
                .put(31,item.getRank())
                .put(32,item.getStatParams())
                .put(33,item.isExclusive() ? 1 : 0)
                .put(34,item.getShortDesc())
                .put(35,item.getDeveloper())
                .put(36,item.getAdId())
                .put(37,item.getAdType())
                .put(38,item.getAdStartTime())
                .put(39,item.getAid())
                .put(40,item.getFlags())
                .put(41,toVideoInfoJson(item))
                .put(42,toExtraJson(item));
        return result;
    }

    /**
     * Writes the four ring fields in the slot order fillAppInfo reads from element 42; a null item
     * gives an empty array.
     */
    public static JSONArray toExtraJson(AppInfo item) throws JSONException {
        JSONArray result = new JSONArray();
        if(item != null) {
            result.put(0,item.getRingFlag());
            result.put(1,item.getRingName());
            result.put(2,item.getRingDesc());
            result.put(3,item.getRingUrl());
        }
        return result;
    }

    /**
     * Writes icon, duration and video URL into slots 0 to 2; without video info the array is
     * empty, which fillAppInfo skips.
     */
    public static JSONArray toVideoInfoJson(AppInfo item) throws JSONException {
        JSONArray result = new JSONArray();
        if(item != null && item.getVideoInfo() != null) {
            BannerVideoInfo videoInfo = item.getVideoInfo();
            result.put(0,videoInfo.getVideoIconUrl());
            result.put(1,videoInfo.getVideoDuration());
            result.put(2,videoInfo.getVideoUrl());
        }
        return result;
    }

    /**
     * Tag names are written as plain strings, the form fillAppInfo passes to setTagNames from slot
     * 16.
     */
    public static JSONArray toTagsJson(AppInfo item) throws JSONException {
        JSONArray result = new JSONArray();
        List<String> tags = item.getTagNames();
        if(tags != null) {
            for (String tagInfo : tags) {
                result.put(tagInfo);
            }
        }
        return result;
    }

}
