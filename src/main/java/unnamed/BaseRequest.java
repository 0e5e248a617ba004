/*
 * Sends a keyed JSON protocol to the server through Codec and turns the reply into a status code
 * plus filled output objects. sendRequest first tries a file cache from createCacheStore, then
 * falls back to doRequest. doRequest builds the JSON through buildRequestJson and the subclass's
 * buildBody, retries once after a session refresh on 403 or 417, and hands the reply to
 * processResponse, whose hook handleBody fills output. Successful replies may be written back to
 * the cache, and failed ones in offline mode are saved as RCFP_ files for resendCachedRequests.
 * Static state shared by all requests holds the server clock offset, a one-shot global uid and
 * per-key meta registrations.
 */
package unnamed;

import android.content.Context;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.LaunchAppDetailInfo;
import com.priravan.market.ui.MarketBaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of requests sent to the server.
 */
public abstract class BaseRequest {
    /**
     * Uid attached as GIUID to the next request whose key is not LOGIN_NEW; buildRequestJson
     * resets it to an empty string once it is put, so each value goes out at most once.
     */
    public static volatile String globalUid;
    protected Context context;
    /**
     * Same as {@link #context}, under the name some requests read it.
     */
    protected Context mContext;
    /**
     * Last result code: 0 until a send finishes, then the value sendRequest returned, or the code
     * from the background refresh of an expired cache.
     */
    protected int statusCode = 0;
    /**
     * input is handed to buildBody and the cache hooks; output is filled by handleBody and passed
     * to isSuccess and to the listener.
     */
    protected Object[] input, output;

    private Listener listener;
    private boolean expired = false; // 是否为过期的缓存
    private volatile boolean cancelled = false; // 是否被主动取消（要求终止网络请求）
    protected AtomicInteger counter = new AtomicInteger();
    private HttpRequestBase request; // 正在发起的网络请求
    /**
     * Session id the request was made with; isSessionChanged compares it with the stored sid to
     * decide whether a 403 or 417 still needs a new login.
     */
    private volatile String requestedSessionId;
    /**
     * Given to Codec only when isAbortable() is true. When cancelled, onRequestCreated aborts the
     * given request and stores null in its place; otherwise it keeps the request so that cancel()
     * can abort it later. It returns the cancel flag. It is synchronized on the callback, so a
     * cancel and a newly created request cannot interleave between the check and the store.
     */
    private Codec.UploadCancelCallback abortHandler = new Codec.UploadCancelCallback() {
        @Override
        public synchronized boolean onRequestCreated(HttpRequestBase request) {
            if (cancelled && request != null) {
                request.abort();
                // This assigns only the parameter, so the field set below becomes null once the
                // request is aborted.
                request = null;
            }
            BaseRequest.this.request = request;
            return cancelled;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    };
    private String path; // 请求路径
    private Object extraInfo; // 扩展信息
    private String pushInfo = null; // 推送信息

    /**
     * Per-request registrations from putListMeta and putItemMeta, keyed by meta parts joined with
     * ':'. processResponse applies them right after handleBody, so the lists handleBody just
     * filled receive the reply's META_DATA.
     */
    private HashMap<String, List<? extends BaseModel>> listMeta = new HashMap<String, List<? extends BaseModel>>();
    private HashMap<String, BaseModel> itemMeta = new HashMap<String, BaseModel>();
    /**
     * Class-wide registrations grouped by an outer key and read only through applyGlobalMeta.
     */
    private static HashMap<String, HashMap<String, List<? extends BaseModel>>> globalListMeta
            = new HashMap<String, HashMap<String, List<? extends BaseModel>>>();
    private static HashMap<String, HashMap<String, BaseModel>> globalItemMeta
            = new HashMap<String, HashMap<String, BaseModel>>();

    /**
     * Both are set by processResponse. elapsedTime is the server-adjusted clock at parse time, and
     * expiredInterval is EXPIRED_INTERVAL converted from seconds to milliseconds. cacheResponse
     * stores both with the cached body.
     */
    private long elapsedTime, expiredInterval; // 多长时间过期，本地缓存失效时间
    /**
     * Local clock minus server clock, in milliseconds; persisted by processResponse and restored
     * by loadServerTime.
     */
    private static volatile long serverTimeOffset; // 与服务器时钟间隔

    public BaseRequest(Context context) {
        this(context, null);
    }

    public BaseRequest(Context context, String info) {
        this.context = context;
        this.mContext = context;
        this.pushInfo = info;
    }

    public long getExpiredInterval() {
        return expiredInterval;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public boolean isReady() {
        return true;
    }

    public Object[] getOutput() {
        return output;
    }

    /**
     * True only when a sid is stored and it differs from the one this request was sent with, e.g.
     * stored "b" after sending with "a". A null stored sid gives false, so refreshSession goes on
     * to log in again.
     */
    public boolean isSessionChanged() {
        AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance(context);
        String curSessionId = preferenceStore.getSid();
        Logger.debug("isFetchedNewSession curSessionId " + curSessionId
                        + ", requestedSessionId " + requestedSessionId);
        return curSessionId != null && !curSessionId.equals(requestedSessionId);
    }

    public AtomicInteger getCounter() {
        return counter;
    }

    /**
     * 判断是否为过期的缓存
     *
     * @return true表示为过期的缓存结果，否则不是。
     */
    public boolean isExpired() {
        return expired;
    }

    /**
     * @return 可以在需要展示更多广告的地方重写
     */
    public boolean isMoreBanner() {
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Listens with a {@link RequestNotifier.Listener}, whose onRequestStart stands for onStart.
     */
    public void setListener(final RequestNotifier.Listener notifier) {
        setListener(new Listener() {
            @Override
            public void onResult(int statusCode, Object... response) {
                notifier.onResult(statusCode, response);
            }

            @Override
            public void onStart() {
                notifier.onRequestStart();
            }
        });
    }

    public void setRequestedSessionId(String sid) {
        this.requestedSessionId = sid;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public abstract String getKey();

    public BaseRequest setInput(Object... input) {
        this.input = input;
        return this;
    }

    public BaseRequest setOutput(Object... output) {
        this.output = output;
        return this;
    }

    /**
     * request() and execute() end here too, always allowing the cache.
     */
    public int send() {
        return sendRequest(true);
    }

    /**
     * Same as {@link #send()}.
     */
    public int request() {
        return send();
    }

    /**
     * Same as {@link #send()}.
     */
    public int execute() {
        return send();
    }

    /**
     * Same as {@link #setInput}.
     */
    public BaseRequest setParams(Object... input) {
        return setInput(input);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest setOutputs(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest setResult(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest setResults(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest setResultHolder(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest fetch(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseRequest load(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #sendRequest}.
     */
    public int requestCode(boolean cached) {
        return sendRequest(cached);
    }

    /**
     * 发起请求.
     * 若{@code cached}为真且请求可缓存，先尝试从缓存中解析结果；缓存已过期时另行发起请求，
     * 并回调{@link Listener#onStart}和{@link Listener#onResult}。
     * 如果缓存不可用，或者{@code cached}为假，或者缓存解析失败，则发起网络请求。
     *
     * @see Listener
     * @see #setListener
     */
    public int sendRequest(boolean cached) {
        // Caching needs both the caller's flag and isCacheable(). The default isCacheable() is
        // false, so a plain subclass goes straight to the network.
        if (cached && isCacheable()) {
            // 检查缓存是否存在
            final CacheEntry entry = createCacheStore(input);
            if (entry.isAvailable()) {
                String cachedData = entry.getContent();
                // Kept in the field so callers can tell through isExpired() that the result came
                // from a stale cache.
                expired = entry.isExpired();
                // When the subclass sets isExpiredAllowed(), a stale entry is ignored entirely;
                // otherwise it is still used and refreshed below.
                if(expired && isExpiredAllowed()) {
                    Logger.debug("Protocol " + getKey() + " expired!  direct request new data!");
                } else {
                    // Cached text is parsed as if the server had answered 200, which fills output
                    // just as a live reply would.
                    int code = processResponse(200, cachedData);
                    if(isSuccess(code, cachedData, output)) {
                        // A stale but usable entry is returned at once while a fresh request is
                        // posted to TaskRunner. Of the branches in this method, only this one
                        // calls the listener: onStart from the task, then onResult from the
                        // Callback. A 204 from the refresh deletes the cache entry.
                        if (expired) {
                            TaskRunner.postWithCallback(new Runnable() {
                                @Override
                                public void run() {
                                    notifyStart();
                                    // Passing expired=true makes processResponse add
                                    // CACHE_EXPIRED_RES to the reply handed to handleBody, where
                                    // isCacheExpired can detect it.
                                    statusCode = doRequest(isRequestAllowed(), true);
                                }
                            }, new Callback() {
                                @Override
                                public void onComplete() {
                                    if (statusCode == 204 && isCacheable()) {
                                        entry.delete();
                                    }
                                    notifyResult(statusCode, output);
                                }
                            }, 250L);
                        } else {
                            // 缓存没有过期
                            if (shouldPrefetch()) {
                                // With a fresh entry and shouldPrefetch(), the same request JSON
                                // is also sent through UseCacheNotifyRequest; its result is not
                                // used here.
                                TaskRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UseCacheNotifyRequest request = new UseCacheNotifyRequest(context, pushInfo);
                                        request.setPath(getPath());
                                        request.setInput(new Object[]{buildRequestJson()}).send();
                                    }
                                });
                            }
                            Logger.error("=====");
                        }
                        statusCode = code;
                        return code;
                    }
                    // 缓存出错，强制请求
                    entry.delete();
                }
            }
        }

        // Reached when caching is off, when the entry is missing, when it is stale and
        // isExpiredAllowed() is set, or when its parse failed. isRequestAllowed() decides whether
        // a 403 or 417 may trigger a session refresh.
        statusCode = doRequest(isRequestAllowed());
        return statusCode;
    }

    protected int doRequest(boolean withSession) {
        return doRequest(withSession, false);
    }

    /**
     * @param withSession 收到403或417时是否刷新Session并重新请求
     * @param expired 是否是过期的Cache
     */
    protected int doRequest(boolean withSession, boolean expired) {
        // Result codes from this method: -2 when buildRequestJson fails, -5 when cancelled, and -1
        // when Codec's reply has a non-Integer code or a non-String body. Otherwise it returns the
        // server code or what processResponse makes of it.
        int code = 200;
        SettingsManager manager = SettingsManager.getInstance(context);
        manager.prepare();
        JSONObject protocol = buildRequestJson();
        if (protocol == null) {
            code = -2;
        } else if (cancelled) {
            code = -5; // 主动取消使用的错误码
        } else {
            if (!StringUtils2.isEmpty(path)) {
                OpPathLabels.reportPath(path, protocol.toString());
            }
            // Codec's reply holds the status as an Integer at index 0 and the body as a String at
            // index 1.
            Object[] response = parseRawResponse(protocol.toString());

            try {
                code = (Integer) response[0];
            } catch (ClassCastException e) {
                Logger.error("Invalid statusCode " + response[0]);
                return -1;
            } catch (NumberFormatException e) {
                Logger.error("Invalid statusCode " + response[0]);
                return -1;
            }
            // Checked again after sending because cancel() may run while the request is in flight.
            if (cancelled || -5 == code) {
                code = -5; // 主动取消使用的错误码
                return code;
            }

            String rawResponse = null;
            try {
                rawResponse = (String) response[1];
            } catch (ClassCastException e) {
                Logger.error("Invalid response " + response[1]);
                return -1;
            }

            // The retry passes withSession=false, so one call refreshes the session at most once,
            // and a second 403 or 417 is not retried.
            if ((code == 403 || code == 417) && withSession) {
                refreshSession(context, this);
                code = doRequest(false, expired);
            } else if (isOfflineMode() && code != 200) {
                CacheEntry entry = new CacheCleaner2(context, getCacheFilePrefix() + getCacheSuffix());
                try {
                    protocol.put("OFFLINE_MODE", 1);
                    protocol.put("OFFLINE_TMS", System.currentTimeMillis());
                } catch (JSONException e) {
                    Logger.logException(e);
                }

                entry.save(0L, 0L, protocol.toString());
                Logger.debug("send protocol failed, cache to local. key = " + protocol.optString("KEY", ""));
                if (code != 403 && code != 417) {
                    code = processResponse(code, rawResponse, expired);
                    cacheResponse(code, rawResponse);
                }
            } else {
                // Without a session refresh, a 403 or 417 is returned as is, with no handleBody
                // call and no caching.
                if (code == 403 || code == 417) {
                    return code;
                }
                code = processResponse(code, rawResponse, expired);
                cacheResponse(code, rawResponse);
            }
        }
        return code;
    }

    /**
     * Runs only for results isSuccess accepts, and only when shouldCache() is true. The AC and TMS
     * keys are renamed so that a later parse of the cached text in processResponse cannot
     * overwrite the stored KACS key or the server clock offset with stale values.
     */
    protected void cacheResponse(int code, String response) {
        if (shouldCache() && isSuccess(code, response, output)) {
            final CacheEntry entry = createCacheStore(input);
            if (response != null) {
                response = response.replace("\"AC\"", "\"CACHED_AC\"")
                        .replace("\"TMS\"", "\"CACHED_TMS\"");
            }
            entry.save(elapsedTime, expiredInterval, response);
        }
    }

    /**
     * 重新发送之前发送失败并缓存在本地的请求
     *
     * @param context Context
     * @param uuid 请求的KEY
     */
    public static synchronized void resendCachedRequests(final Context context, final String uuid) {
        // Synchronized on the class, so only one resend pass runs at a time. Files are matched by
        // the RCFP_<uuid> prefix; doRequest's offline save writes that name when uuid equals the
        // request key.
        File cacheDir = new File(AzplayStorage.getCacheDirectory(context));
        if (!cacheDir.exists()) {
            return;
        }
        final String fileHeader = "RCFP_" + uuid;
        File[] files = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.startsWith(fileHeader);
            }
        });
        if (files == null || files.length <= 0) {
            return;
        }

        // A bare request that carries only the key. sendWithRetry sends the stored JSON as it is,
        // so the body hooks here are stubs.
        BaseRequest request = new BaseRequest(context) {
            @Override
            public String getKey() {
                return uuid;
            }

            @Override
            protected JSONObject buildBody(JSONObject p, Object[] io) throws JSONException {
                return null;
            }

            @Override
            protected int handleBody(int serverCode, JSONObject p, Object[] io) throws JSONException {
                return 0;
            }
        };
        for (File file : files) {
            // Files over 10 * 1024 * 1024 = 10,485,760 bytes are deleted without being sent.
            if (file.length() > 10 * 1024 * 1024) {
                file.delete();
                continue;
            }
            JSONObject jsonObject = readCacheFile(file);
            if (jsonObject == null) {
                continue;
            }
            int code = sendWithRetry(context, request, jsonObject.toString(), 2);
            Logger.debug("resend request code " + code);
            // Only a 200 removes the file; any other result leaves it for the next pass.
            if (200 == code) {
                file.delete();
            }
        }
    }

    /**
     * Skips the first two lines and parses the rest as one JSON object. A missing file returns
     * null and the file stays. Any other failure, bad JSON included, deletes the file and returns
     * null, so it is not tried again.
     */
    private static JSONObject readCacheFile(File file) {
        StringBuilder buffer = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            reader.readLine();
            reader.readLine();
            char[] chars = new char[1024];
            int count;
            while (-1 != (count = reader.read(chars))) {
                buffer.append(chars, 0, count);
            }
            return new JSONObject(buffer.toString());
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        } catch (NumberFormatException e) {
            Logger.logException(e);
            file.delete();
        } catch (Throwable t) {
            Logger.logException(t);
            file.delete();
        } finally {
            try {
                if (reader != null) reader.close();
                if (fileReader != null) fileReader.close();
            } catch(IOException e){
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Resends after a session refresh while the reply is 403 or 417 and retries remain. With
     * leftTimes 2 and replies 403, 403, 403, it sends three times, refreshes twice and returns
     * 403. A non-Integer status returns -1.
     */
    private static int sendWithRetry(Context context, BaseRequest request, String jsonData, int leftTimes) {
        Object[] ret = Codec.getInstance(context).send(request, jsonData, null);
        int statusCode;
        try {
            statusCode = (Integer) ret[0];
            if (leftTimes <= 0 || (statusCode != 403 && statusCode != 417)) {
                return statusCode;
            }
        } catch (ClassCastException e) {
            Logger.error("Invalid statusCode " + ret[0]);
            return -1;
        } catch (NumberFormatException e) {
            Logger.error("Invalid statusCode " + ret[0]);
            return -1;
        }

        refreshSession(context, request);
        return sendWithRetry(context, request, jsonData, leftTimes - 1);
    }

    /**
     * 以状态码200分析请求结果，参见{@link #processResponse(int, String, boolean)}。
     */
    public int parseResponse(String rawResponse) {
        return processResponse(200, rawResponse);
    }

    /**
     * 构建请求JSON
     *
     * @return 请求JSON，若返回null则表示出错，将直接停止。
     */
    protected JSONObject buildRequestJson() {
        // A null input only logs a warning, so buildBody must cope with it.
        if (input == null) {
            Logger.warn(getKey() + " input is null! Is it normal?");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("KEY", getKey());
            json.put("VR", getVersion());
            json.put("PATH", getPath());

            try {
                // Extras from a MarketBaseActivity context are optional; any exception while
                // reading them is swallowed so the request still goes out.
                if (context instanceof MarketBaseActivity) {
                    if(((MarketBaseActivity)context).getCooperation() != null) {
                        json.put("COOPERATION", ((MarketBaseActivity)context).getCooperation());
                    }
                    if(((MarketBaseActivity) context).getBannerInfo() != null) {
                        json.put("EXTRA_BANNER_INFO", ((MarketBaseActivity)context).getBannerInfo());
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }

            // Add x y coordinate touched
            int x0 = MarketBaseActivity.touchDownX;
            int x1 = MarketBaseActivity.touchUpX;
            int y0 = MarketBaseActivity.touchDownY;
            int y1 = MarketBaseActivity.touchUpY;
            // -1 marks an unset coordinate, and all four must be set. A down point of (10,20) and
            // an up point of (30,40) give "10,20,30,40", down point first.
            if (x0 != -1 && x1 != -1 && y0 != -1 && y1 != -1) {
                json.put("POINTER_XY", x0 + "," + y0 + "," + x1 + "," + y1);
            }

            if (pushInfo != null){
                json.put("PUSH_INFO", pushInfo);
                Logger.info("[push info] " + pushInfo + ", key " + getKey());
            }

            // The return value of buildBody replaces json. A null return makes the next put throw
            // a NullPointerException, which is caught below, so the method returns null and
            // doRequest reports -2.
            json = buildBody(json, input);
            json.put("EXTRA_INFO", getExtraInfo());

            if(isMoreBanner()) {
                json.put("MORE_BANNER", 1);
            }

            // 附加当前全局uid
            if (!"LOGIN_NEW".equals(getKey())) {
                // Read once into a local so that the check and the put see the same value.
                String uid = globalUid;
                if (!StringUtils2.isEmpty(uid)) {
                    json.put("GIUID", uid);
                    // 上传后立即清空
                    globalUid = "";
                }
            }
        } catch (JSONException e) {
            // Each handled failure ends in a null result, which doRequest maps to -2.
            Logger.logException(e);
            json = null;
        } catch (ClassCastException e) {
            Logger.logException(e);
            json = null;
        } catch (NumberFormatException e) {
            Logger.logException(e);
            json = null;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.logException(e);
            json = null;
        } catch (NullPointerException e) {
            Logger.logException(e);
            json = null;
        }
        return json;
    }

    protected int processResponse(int statusCode, String rawResponse) {
        return processResponse(statusCode, rawResponse, false);
    }

    /**
     * 解析请求结果。
     *
     * @param statusCode 请求状态码.
     * @param rawResponse 请求结果；若为NULL则不解析；若为空字符串，或服务器返回的code为 204 或 304，
     * 则不解析结果体。
     * @param isCacheExpired 是否为过期缓存，为真时在结果中附加过期标志
     * @return 解析状态码，错误码为负值。
     */
    protected int processResponse(int statusCode, String rawResponse, boolean isCacheExpired) {
        // -3 is both the parse-failure code and the result for a null rawResponse.
        int configCode = -3;
        if (rawResponse != null) {
            JSONObject response = null;
            int optCode = -1;
            try {
                response = new JSONObject(rawResponse);
                String key = response.optString("KEY");
                // A reply for a different key is rejected with -4 before anything is stored.
                if (!getKey().equals(key)) {
                    Logger.error("Request " + getKey() + ", but response " + key);
                    return -4;
                }

                // TMS is in seconds. With TMS 1,000,000 and a local clock of 1,000,005,000 ms, the
                // offset is 5,000 ms, and getServerElapsed() then returns local time minus 5,000.
                long serverTms = response.optLong("TMS", 0L);
                if (serverTms > 0) {
                    serverTimeOffset = System.currentTimeMillis() - serverTms * 1000;
                    AppPreferenceStore.getInstance(context).setDeltaServerTms(serverTimeOffset);
                }

                // CODE is required: getInt throws JSONException when it is missing, which returns
                // -3.
                optCode = response.getInt("CODE");
                // EXPIRED_INTERVAL is in seconds, so 60 becomes 60,000 ms; a missing value gives
                // 0.
                expiredInterval = response.optLong("EXPIRED_INTERVAL") * 1000;
                elapsedTime = BaseRequest.getServerElapsed();


                // 把是否为过期缓存的标志附到JsonObject中
                if(isCacheExpired) {
                    Logger.debug("Put request for expired flag.");
                    response.put("CACHE_EXPIRED_RES", isCacheExpired);
                }

                // Parse and store KACS key
                String ac = response.optString("AC", null);
                if (ac != null) {
                    AppPreferenceStore.getInstance(context).setKacsKey(ac);
                }

                // 404 and 410 are returned directly and skip handleBody and meta.
                if (optCode == 404 || optCode == 410) {
                    return optCode;
                }
            
            } catch (JSONException e) {
                Logger.logException(e);
                return configCode;
            } catch (NumberFormatException e) {
                Logger.logException(e);
                return configCode;
            } catch (NullPointerException e) {
                Logger.logException(e);
                return configCode;
            } catch (ArithmeticException e) {
                Logger.logException(e);
                return configCode;
            }

            // On 204, on 304, or on empty text, handleBody receives a null body and must check for
            // it.
            if (optCode != 204
                    && optCode != 304
                    && !StringUtils2.isEmpty(rawResponse)) {
                if (output == null) {
                    Logger.warn(getKey() + " output is null! Is it normal?");
                }
            } else {
                response = null;
            }
            try {
                // The return value of handleBody becomes the result, and meta is applied only when
                // handleBody does not throw. A ClassCastException maps to -2; the other handled
                // failures map to -3.
                configCode = handleBody(optCode, response, output);
                applyMeta(listMeta, itemMeta, response);
            } catch (JSONException e) {
                Logger.logException(e);
                configCode = -3;
            } catch (ClassCastException e) {
                Logger.logException(e);
                configCode = -2;
            } catch (NumberFormatException e) {
                Logger.logException(e);
                configCode = -3;
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.logException(e);
                configCode = -3;
            } catch (NullPointerException e) {
                Logger.logException(e);
                configCode = -3;
            }
        }
        return configCode;
    }

    /**
     * Registers a list that handleBody fills. For example, putListMeta(list, "DATA") lets a
     * META_DATA entry keyed "DATA:3" decorate list.get(3).
     */
    protected void putListMeta(List<? extends BaseModel> list, String... meta) {
        putMeta(listMeta, list, meta);
    }

    protected void putItemMeta(BaseModel model, String... meta) {
        putMeta(itemMeta, model, meta);
    }

    /**
     * Creates the inner map for this key on first use.
     */
    public static void putGlobalItemMeta(String key, BaseModel item, String... meta) {
        HashMap<String, BaseModel> itemMeta = globalItemMeta.get(key);
        if (itemMeta == null) {
            itemMeta = new HashMap<String, BaseModel>();
            globalItemMeta.put(key, itemMeta);
        }
        putMeta(itemMeta, item, meta);
    }

    public static void putGlobalListMeta(String key, List<? extends BaseModel> list, String... meta) {
        HashMap<String, List<? extends BaseModel>> listMeta = globalListMeta.get(key);
        if (listMeta == null) {
            listMeta = new HashMap<String, List<? extends BaseModel>>();
            globalListMeta.put(key, listMeta);
        }
        putMeta(listMeta, list, meta);
    }

    /**
     * Parts are joined by ':'. An empty joined key is ignored, and a repeated key replaces the
     * earlier value.
     */
    private static <T> void putMeta(Map<String, T> metaData, T array, String... meta) {
        String key = joinKeys(":", meta);
        if (StringUtils2.isEmpty(key)) {
            return;
        }

        metaData.put(key, array);
    }

    /**
     * Null or empty parts give "", and a single part is returned as is. Otherwise the separator
     * goes between parts: (":", "A", "B") gives "A:B".
     */
    public static String joinKeys(String separator, String... parts) {
        if (parts == null || parts.length <= 0) {
            return "";
        }
        if (parts.length == 1) {
            return parts[0];
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; ++i) {
            builder.append(parts[i]);
            if (i < parts.length - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Matches entries only by their trailing index, whatever the key: "X:2" decorates list.get(2).
     */
    public static void applyListMeta(List<? extends BaseModel> list,
                                 JSONObject jsonObject,
                                 String... prefix) {
        applyMeta(null, null, list, jsonObject);
    }

    /**
     * Uses what putGlobalItemMeta and putGlobalListMeta registered under key. A key with nothing
     * registered passes nulls and changes nothing.
     */
    public static void applyGlobalMeta(String key, JSONObject jsonObject) {
        applyMeta(globalListMeta.get(key), globalItemMeta.get(key), null, jsonObject);
    }

    private static void applyMeta(
            HashMap<String, List<? extends BaseModel>> listMeta,
            HashMap<String, BaseModel> itemMeta,
            JSONObject jsonObject) {
        applyMeta(listMeta, itemMeta, null, jsonObject);
    }

    /**
     * META_DATA is an array of arrays whose element 0 is the key. An exact item-meta key wins;
     * otherwise a numeric last segment is split off as a list index.
     */
    private static void applyMeta(
            HashMap<String, List<? extends BaseModel>> listMeta
            , HashMap<String, BaseModel> itemMeta
            , List<? extends BaseModel> list, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONArray data = jsonObject.optJSONArray("META_DATA");
        if (data == null || data.length() <= 0) {
            return;
        }

        // Taken once, so every entry decorated in this call gets the same timestamp.
        long recommendTms = System.currentTimeMillis();
        int index = 0;
        for (int i = 0; i < data.length(); ++i) {
            JSONArray metaItem = data.optJSONArray(i);
            if (metaItem == null || metaItem.length() <= 0) {
                continue;
            }
            String key = metaItem.optString(0);
            if (StringUtils2.isEmpty(key)) {
                continue;
            }
            if (itemMeta != null && itemMeta.containsKey(key)) {
                applyMetaItem(itemMeta.get(key), metaItem, recommendTms);
                continue;
            }

            // 键的最后一段为数字时，表示列表中的下标
            String[] metaInfo = key.split(":");
            // A key with no ':' or with a non-numeric tail keeps index -1 and can only match item
            // meta.
            index = -1;
            if (metaInfo.length > 1) {
                String line = metaInfo[metaInfo.length - 1];
                index = StringUtils2.parseInt(line, -1);
                if (index >= 0) {
                    // Strips ':' plus the index. In "DATA:3" the "3" is at position 5, so "DATA"
                    // is left.
                    key = key.substring(0, key.lastIndexOf(line) - 1);
                }
            }

            // With an explicit list, entries whose index is out of range are skipped.
            if (list != null) {
                if (index >= 0 && list.size() > index) {
                    applyMetaItem(list.get(index), metaItem, recommendTms);
                }
                continue;
            }

            List<? extends BaseModel> metaList =
                    listMeta == null ? null : listMeta.get(key);
            if (metaList == null || index < 0 || metaList.size() <= index) {
                continue;
            }
            applyMetaItem(metaList.get(index), metaItem, recommendTms);
        }
    }

    /**
     * Element 1 is trace info and gets "/_\" plus the timestamp appended unless it is empty or
     * already marked: "abc" with 12345 becomes "abc/_\12345". Elements 2 and 3 go to setInfo
     * unchanged; missing elements are read as empty strings.
     */
    private static void applyMetaItem(BaseModel model, JSONArray metaItem, long recommendTms) {
        if (model == null) {
            return;
        }
        String traceInfo = metaItem.optString(1);
        if (!StringUtils2.isEmpty(traceInfo) && traceInfo.indexOf("/_\\") < 0) {
            traceInfo += "/_\\" + recommendTms;
        }

        model.setInfo(traceInfo, metaItem.optString(2), metaItem.optString(3));

        if (model.getLaunchInfo() == null) {
            return;
        }

        // After setInfo, the model's launch info is handed back to it, and a LaunchAppDetailInfo
        // has its own ads info set again.
        model.applyLaunchInfo(model.getLaunchInfo());

        if (model.getLaunchInfo() instanceof LaunchAppDetailInfo) {
            LaunchAppDetailInfo launchAppDetailInfo = (LaunchAppDetailInfo) model.getLaunchInfo();
            launchAppDetailInfo.setAdsInfo(launchAppDetailInfo.getAdsInfo());
        }
    }

    /**
     * Reads the flag that processResponse adds when parsing the refresh of a stale cache.
     */
    protected boolean isCacheExpired(JSONObject responseJson) {
        if (responseJson != null) {
            return responseJson.optBoolean("CACHE_EXPIRED_RES");
        }
        return false;
    }

    /**
     * Sends to the URL the application maps this key to. The abort callback goes along only for
     * abortable requests; for the rest, cancel() acts only through the flag checks in doRequest.
     */
    protected Object[] parseRawResponse(String raw) {
        return Codec.getInstance(context).sendTo(MarketApplication.getInstance().getRequestUrl(getKey()),
                this, raw, isAbortable() ? abortHandler : null);
    }

    protected void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    protected void notifyResult(int code, Object[] output) {
        if (listener != null) {
            listener.onResult(code, output);
        }
    }

    /**
     * Returns 200 without logging in when the request's session already changed. Otherwise it logs
     * in with the stored land token and sid, and returns the result as is when it is 200, zero or
     * negative, or when no land token is stored. Any other code clears all local user data and
     * logs in again with null credentials.
     */
    public static int refreshSession(Context context, BaseRequest request) {
        if (request == null || !request.isSessionChanged()) {
            // 准备重新登录
            String landToken = AppPreferenceStore.getInstance(context).getLandToken();
            String bizSid = AppPreferenceStore.getInstance(context).getSID();
            LoginNewRequest loginNewRequest = new LoginNewRequest(context, request);
            int code = loginNewRequest.setInput(landToken, bizSid).send();
            if ((code <= 0 || code == 200)
                    || AppPreferenceStore.getInstance(context).hasNoLandToken()) {
                return code;
            }
            clearUserData(context);
            loginNewRequest = new LoginNewRequest(context, request);
            return loginNewRequest.setInput(null, null).send();
        } else {
            Logger.error("session changed unrequire relogin! " + request.getKey());
        }
        return 200;
    }

    /**
     * Resets stored user info, session state, counters, favorites, the download and update stores,
     * and the personalized, recommend and notify settings.
     */
    private static void clearUserData(Context context) {
        AppPreferenceStore preferenceStore = AppPreferenceStore.getInstance(context);
        preferenceStore.clearUserInfo();
        preferenceStore.setUserMsgNew(false);
        AppStateManager.getInstance().clearUserWealth();
        preferenceStore.setInviteInstallInfoTimestamp(0L);

        SessionState ds = SessionState.getInstance(context);
        ds.setLoggedIn(false);
        ds.setVerified(false);
        ds.reset();

        new CacheCleaner2(context, "GET_DATA_CNT").delete();
        preferenceStore.setRecentGameCnt(0);
        preferenceStore.setGiftCnt(0);
        GamePushManager.getInstance(context).checkAndStartPush();

        AppPreferenceStore.getInstance(context).setSearchHistoryNew((String) null);
        FavoriteStore.getInstance(context).clear();

        preferenceStore.setFollowAppReqTimestamp(0L);

        DownloadStore.getInstance(context).clear();
        UpdateStore.getInstance(context).clear();

        preferenceStore.setWellChosenLastTime(0);
        AppManager.getInstance(context).clearFavorites();
        // 用户清除，其私有化设置也需要清除
        SettingsManager settingsManager = SettingsManager.getInstance(context);
        settingsManager.setPersonalizedEnabled(false);
        settingsManager.setRecommendEnabled(false);
        settingsManager.setNotifyEnabled(false);
    }

    /**
     * Success-like codes are 200, 304, 204, 203, 401, 406 and the cancel code -5; anything else,
     * such as 404 or -3, counts as an error.
     */
    public static boolean isErrorCode(int code) {
        return code != 200
                && code != 304
                && code != 204
                && code != 203
                && code != 401
                && code != 406
                && code != -5; // 主动取消使用的错误码
    }

    /**
     * Same as {@link #isErrorCode}.
     */
    public static boolean isError(int code) {
        return isErrorCode(code);
    }

    /**
     * Same as {@link #isErrorCode}.
     */
    public static boolean isFailure(int code) {
        return isErrorCode(code);
    }

    /**
     * True when the server could not be reached (-1, as Codec gives it).
     */
    public static boolean isNetworkError(int code) {
        return code == -1;
    }

    /**
     * Restores the persisted offset so that server-time values are right before any reply has
     * arrived in this process.
     */
    public static void loadServerTime(Context context) {
        serverTimeOffset = AppPreferenceStore.getInstance(context).getDeltaServerTms();
    }

    /**
     * Local time corrected to the server clock, in milliseconds.
     */
    public static long getServerElapsed() {
        return System.currentTimeMillis() - serverTimeOffset;
    }

    protected abstract JSONObject buildBody(JSONObject raw, Object[] objects)
            throws JSONException;

    protected abstract int handleBody(int code, JSONObject jsonObject, Object[] objects)
            throws JSONException;

    public boolean isRequestAllowed() {
        return true;
    }

    public interface Listener {

        /**
         * 请求结果回调。
         */
        void onResult(int statusCode, Object... response);

        /**
         * 请求发送前回调。
         */
        void onStart();
    }

    /**
     * {@link Listener} under the name some callers give it.
     */
    public interface RequestCallback extends Listener {
    }

    /**
     * 请求版本，默认为 1。该版本与KEY一起组成默认的缓存文件名。
     */
    protected int getVersion() {
        return 1;
    }

    /**
     * 默认为零。
     */
    @Deprecated
    protected int getLegacyCode() {
        return 0;
    }

    /**
     * Never null: an unset path goes out as an empty PATH, and doRequest then skips path
     * reporting.
     */
    protected String getPath() {
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Same as {@link #setPath}.
     */
    public void setOpPath(String path) {
        setPath(path);
    }

    /**
     * @return 子类如果添加了扩展参数，在这里覆写
     */
    protected String getExtraInfo() {
        return extraInfo == null ? null : extraInfo.toString();
    }

    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 请求结果是否可以缓存，默认不缓存，即每次都从服务器获取数据
     */
    protected boolean isCacheable() {
        return false;
    }

    /**
     * 缓存已过期时是否直接请求新数据
     */
    protected boolean isExpiredAllowed() {
        return false;
    }

    /**
     * Defaults to isCacheable(), so a subclass can read the cache without writing it, or write it
     * without reading it.
     */
    protected boolean shouldCache() {
        return isCacheable();
    }

    protected boolean shouldPrefetch() {
        return false;
    }

    /**
     * 创建结果缓存，默认以{@link #getCacheKey}为文件名。
     *
     * @param io 当前{@code input}，可忽略
     * @return 结果缓存
     */
    protected CacheEntry createCacheStore(Object... io) {
        return new CacheCleaner2(context, getCacheKey(io));
    }

    /**
     * 获取缓存数据的文件名。
     * @param io 请求参数
     * @return 缓存文件名，默认为{@code getKey() + "_v" + getVersion()}
     */
    protected String getCacheKey(Object... io) {
        // For example, key HOT at version 1 gives HOT_v1; io is ignored by default.
        return getKey() + "_v" + getVersion();
    }

    /**
     * 是否为请求成功的情况
     *
     * @param code 错误代码（负数为自定义错误码）.
     * @param rawResponse 请求结果.
     * @param io 请求和相应参数
     * @return 默认仅以 200 为成功，可以重写其他成功的情况。
     */
    protected boolean isSuccess(int code, String rawResponse, Object... io) {
        return code == 200;
    }

    protected boolean isOfflineMode() {
        return false;
    }

    protected String getCacheSuffix() {
        return "";
    }

    /**
     * Produces the RCFP_ prefix that resendCachedRequests filters on.
     */
    private String getCacheFilePrefix() {
        return "RCFP_" + getKey() + "_";
    }

    protected boolean isAbortable() {
        return false;
    }

    /**
     * Sets the flag first, then hands any in-flight request to the callback so it is aborted and
     * cleared. doRequest checks the flag before and after sending and then returns -5.
     */
    public void cancel() {
        cancelled = true;
        if (request != null) {
            abortHandler.onRequestCreated(request);
        }
    }

    /**
     * 请求结果的缓存。
     */
    public interface CacheEntry {
        String getContent();

        /**
         * 保存请求结果到缓存中。
         *
         * @param elapsedTime 本次请求服务器返回时间戳；
         * @param expiredInterval 缓存能够被使用的最长时间；
         * @param content 返回请求结果数据。
         * @return {@code true} 表示缓存成功，否则缓存失败。
         */
        boolean save(long elapsedTime, long expiredInterval, String content);

        boolean delete();

        boolean isAvailable();

        boolean isExpired();
    }
}
