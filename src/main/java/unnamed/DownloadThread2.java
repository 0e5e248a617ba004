/*
 * Runs one app's download as a set of byte ranges, each fetched by its own DownloadThread worker
 * and coordinated by this task. startDownload takes a per-app lock in a static map and may first
 * probe the remote file for its size, redirect target, content type or a 256-byte MD5. It then
 * either resumes ranges stored through CompleteNotifier or splits the remaining bytes into new
 * ranges and starts a worker for each. Workers report back through markThreadReady, onThreadReady,
 * onThreadCompleted, onThreadFailed, onThreadStopped and onThreadCanceled. These update each
 * range's thread index, can hand queued or split ranges to free capacity through assignHelpThread,
 * and, once no range is running, report the outcome to the DownloadListener2 and release the app
 * lock.
 */
package unnamed;

import android.content.Context;
import android.os.Process;
import android.support.v4.util.LongSparseArray;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Download task for a single DownloadInfo. execute runs it synchronously on the calling thread.
 * The public onThread* methods receive the range records that this task hands to the
 * DownloadThread workers it starts, so they run on whichever thread reports, concurrently with
 * each other.
 */
public class DownloadThread2 extends AsyncTaskBase<Void> {

    private Context context;
    private DownloadInfo downloadInfo;
    private DownloadListener2 mListener;

    /**
     * Every range record of this download, whether restored, newly split or the finished prefix
     * record. Callbacks read and change thread indexes under this list's monitor. The index values
     * used here are 1 (set when a range starts or is ready), 5 (completed), 4 (failed), 0
     * (stopped) and 3 (canceled).
     */
    private List<DownloadThreadInfo> threadInfos = new ArrayList<DownloadThreadInfo>(5);

    /**
     * When true, verifySize returns success without comparing byte counts.
     */
    private boolean verified = false;
    private MirrorPicker mirrorPicker;

    /**
     * A silent task always uses one worker (see computeThreadCount) and brings in the ad-host
     * rules in the constructor and needsRedirectCheck.
     */
    private boolean mSilent = false;
    /**
     * Copied from needsRedirectCheck at construction. It forces a probe in probeRemoteFile and, on
     * a size or content mismatch, a fresh download-protocol request.
     */
    private boolean mSkipLengthCheck = false;
    /**
     * Process-wide map from app id to the task holding that id. lockDownloadId lets at most one
     * task per app id proceed at a time. Every access synchronizes on the map itself.
     */
    private static LongSparseArray<DownloadThread2> lockedThreads = new LongSparseArray<DownloadThread2>(5);

    /**
     * Computed from device memory on the first startDownload in the process, then subtracted from
     * the per-network worker maximum; -1 means not yet computed.
     */
    private static int maxThreadLimit = -1;

    /**
     * Number of started workers not yet reported as completed, failed, stopped or canceled. It is
     * compared with maxThreadCount to decide whether a range starts now or waits in pendingQueue.
     */
    private volatile int activeThreads = 0;
    private int maxThreadCount = 0;
    /**
     * Ranges that could not start because the worker limit was reached; assignHelpThread hands
     * these out before it tries splitting a running range.
     */
    private LinkedBlockingQueue<DownloadThreadInfo> pendingQueue = new LinkedBlockingQueue<DownloadThreadInfo>();
    /**
     * Set when a worker fails with retry requested while others still run; the last worker's
     * onThreadCanceled then reports failure instead of a pause or progress.
     */
    private boolean failedFlag = false;
    /**
     * Set by onThreadStopped while other workers still run, so the last worker's onThreadCanceled
     * reports resumed and then paused.
     */
    private boolean cancelFlag = false;
    /**
     * Incremented through incrementRetry and passed along with the speed figures in every final
     * report.
     */
    private volatile int retryCount = 0;

    private SpeedCounter speedCounter = new SpeedCounter();
    /**
     * URLs recorded by addFailedUrl; read and written only through the synchronized methods on
     * this task.
     */
    private LinkedList<String> failedUrls = new LinkedList<String>();
    /**
     * Taken and released by lockThread and unlockThread; one lock shared by all workers of this
     * download.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Read from a preference flag once, at construction; later preference changes do not affect
     * this task.
     */
    private boolean allowMobile = true;
    private boolean wapRequired = false;
    /**
     * Passed to every worker that startThread creates; cleared by probeRemoteFile when redirect
     * checking is enabled and no probe is made.
     */
    private boolean allowSplit = true;

    /**
     * Creates a non-silent task.
     */
    public DownloadThread2(final Context context, final DownloadInfo aInfo) {
        this(context, aInfo, false);
    }

    /**
     * setListener must be called before startDownload, since several paths there call the listener
     * without a null check.
     */
    public DownloadThread2(final Context context, final DownloadInfo info, boolean silent) {
        this.context = context;
        this.downloadInfo = info;
        this.mSilent = silent;
        mirrorPicker = new MirrorPicker(context);
        // Runs after mSilent is stored, because needsRedirectCheck reads it for the silent-ad
        // rule.
        mSkipLengthCheck = needsRedirectCheck();

        final AppPreferenceStore prefs = AppPreferenceStore.getInstance(this.context);
        allowMobile = prefs.hasFeatureFlag64();
        // True for protocol file types, for redirect-checked or source-type-1 downloads, and for
        // silent ad downloads whose request host matches none of the ad-domain wildcards.
        wapRequired = isProtocolType() || downloadInfo.isRedirectCheckEnabled() || downloadInfo.getSourceType() == 1 || (downloadInfo.isAdDownload() && mSilent && !isHostWhitelisted(downloadInfo.getRequestUrl()));

        Logger.logInfo("Download thread "+this+" created, appId="+info.getAppId()+", isSilent="+silent);
    }

    @Override
    public String toString() {
        // Class name and identity hash, plus the app id when a DownloadInfo is set; used in log
        // lines to tell tasks for the same app apart.
        return this.getClass().getName() + '@' + Integer.toHexString(hashCode())+
                (downloadInfo!=null? ",appId="+downloadInfo.getAppId() : "");
    }

    public long getAppId() {
        return this.downloadInfo.getAppId();
    }

    /**
     * File types 6 and 7 take the third-party path in probeRemoteFile: a PostThirdpartDownload
     * request first, failure on a bad content type or length, and the file name taken from
     * Content-Disposition.
     */
    boolean isProtocolType() {
        return downloadInfo.getFileType() == 6 || downloadInfo.getFileType() == 7;
    }

    boolean isWapRequired() {
        return wapRequired;
    }

    /**
     * True when both redirect flags on the DownloadInfo are set, or for a silent ad download whose
     * request URL host is not matched by isHostWhitelisted.
     */
    boolean needsRedirectCheck() {
        return (downloadInfo.isRedirectCheckEnabled() && downloadInfo.isRedirectRequired()) || (downloadInfo.isAdDownload() && mSilent && !isHostWhitelisted(downloadInfo.getRequestUrl()));
    }

    boolean isAllowMobile() {
        return allowMobile;
    }

    /**
     * A patch download counts against the patch size, any other against the full app size; all
     * byte checks below compare with this value.
     */
    long getTotalSize() {
        return downloadInfo.isPatch() ? downloadInfo.getPatchSize()
                : downloadInfo.getAppSize();
    }

    /**
     * Silent tasks get one worker. Otherwise the base is 3 on a WAP network and 5 elsewhere, minus
     * maxThreadLimit, with a floor of 1. Example: a limit of 3 gives 5-3=2 workers on Wi-Fi and
     * 3-3=0, raised to 1, on WAP.
     */
    private int computeThreadCount() {
        int cnt = 1;

        if (!mSilent) {
            // get current network
            NetworkManager nm = NetworkManager.getInstance(context);
            ApnInfo apnInfo = nm.getApnInfo();
            boolean wapNetwork = isWapNetwork(apnInfo);

            int maxCount = wapNetwork ? 3 : 5;
            maxCount -= maxThreadLimit;
            cnt = maxCount < 1 ? 1 : maxCount;
        }

        return cnt;
    }

    /**
     * Maps total memory to a value subtracted from the worker maximum: above 1024 gives 0, above
     * 512 gives 2, above 256 gives 3, else 4. Example: 768 gives 2, so a Wi-Fi download uses 3
     * workers.
     */
    private static int computeMaxThreadsByMemory() {
        int mem = DeviceUtils.getTotalMemory();
        if (mem > 1024) {
            return 0;
        }
        if (mem > 512) {
            return 2;
        }
        if (mem > 256) {
            return 3;
        }
        return 4;
    }

    public void setListener(final DownloadListener2 listener) {
        this.mListener = listener;
    }

    /**
     * Returns true only for CMWAP, CTWAP or UNIWAP network types. For other mobile types with a
     * null or empty APN, the APN info is fetched again from NetworkManager before the check; a
     * null argument gives false.
     */
    private boolean isWapNetwork(ApnInfo apnInfo) {
        boolean wapNetwork = false;
        if (apnInfo != null) {
            if (apnInfo.getNetworkType() != NetworkManager.NetworkType.WIFI
                    && apnInfo.getNetworkType() != NetworkManager.NetworkType.OTHER
                    && apnInfo.getNetworkType() != NetworkManager.NetworkType.NONE) {
                if (apnInfo.getApn() == null || apnInfo.getApn().equals("")) {
                    // get default APN if current APN is not valid
                    apnInfo = NetworkManager.getInstance(context).getApnInfo();
                }
            }

            if (apnInfo != null && (apnInfo.getNetworkType() == NetworkManager.NetworkType.CMWAP
                    || apnInfo.getNetworkType() == NetworkManager.NetworkType.CTWAP
                    || apnInfo.getNetworkType() == NetworkManager.NetworkType.UNIWAP)) {
                wapNetwork = true;
            }
        }

        return wapNetwork;
    }

    /**
     * Appends vcode, nettype and wap query parameters for the current network, using '&' when the
     * URL already has a query and '?' otherwise.
     */
    public static String appendNetParams(String url, Context context) {
        String nettype = NetworkManager.getInstance(context).getNetType().name();
        if (!StringUtils2.isEmpty(nettype)) {
            try {
                // If UTF-8 is reported unsupported, it falls back to the platform-default encode
                // overload.
                nettype = java.net.URLEncoder.encode(nettype, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logError(e);
                nettype = java.net.URLEncoder.encode(nettype);
            }
            final StringBuilder sbUrl = new StringBuilder();
            sbUrl.append(url).append(url.indexOf('?') != -1 ? '&' : '?')
                    .append("vcode=").append(1000) // 客户端版本号
                    .append("&nettype=").append(nettype) // 网络类型
                    .append("&wap=").append(NetworkManager.getInstance(context).getNetworkAttribute()); // 网络属性
            // Spaces are removed from the whole URL, including the caller's part, not only from
            // the added parameters.
            url = sbUrl.toString().replace(" ", "");
        }
        return url;
    }

    /**
     * Polls the static lock map every 40 ms, up to 1000 times (about 40 seconds), until no task
     * holds this id. On success it records this task under the id, sets status to PENDING and
     * returns true; on timeout it returns false. An interrupted sleep is only logged and polling
     * continues.
     */
    private boolean lockDownloadId(long downloadId) {
        boolean permitted = true;

        int count = 0;
        while (count++ < 1000) {
            synchronized (lockedThreads) {
                boolean canRun = false;
                // canRun becomes true when the id is already held by some task, which is the case
                // that makes this call wait.
                for (int i = 0; i < lockedThreads.size(); i++) {
                    if (lockedThreads.keyAt(i) == downloadId) {
                        canRun = true;
                        break;
                    }
                }

                if (!canRun) {
                    Logger.logInfo("Put lock aid "+downloadInfo.getAppId()+" "+this);
                    lockedThreads.put(downloadId, this);
                    this.status = Status.PENDING;
                    return permitted;
                }
            }

            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Logger.logError(e);
            }
        }

        if (count >= 1000)
            permitted = false;

        return permitted;
    }

    /**
     * Removes the map entry only when this task is the holder, so a stale call cannot free another
     * task's lock. Every call also marks this task cancelled, so releasing the lock always ends
     * the task's status as well.
     */
    private void unlockDownloadId(long downloadId) {
        synchronized (lockedThreads) {
            DownloadThread2 dt = lockedThreads.get(downloadId);
            if (dt == this)
                lockedThreads.remove(downloadId);
            else if (dt != null) {
                Logger.logInfo("Ignored unlockDownloadId ! diff obj "+dt+", me "+this+" "+downloadInfo.getAppId());
            }
        }
        synchronized (this) {
            super.cancel();
        }
    }

    @Override
    public void cancel() {
        // Cancels first, then frees the app lock; any exception during the unlock is logged and
        // swallowed.
        synchronized (this) {
            super.cancel();
        }

        try {
            if (this.downloadInfo!=null)
                unlockDownloadId(this.downloadInfo.getAppId());
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public boolean isCancelled() {
        boolean canceled = true;

        synchronized (this) {
            if (this.status == Status.CANCELLED) {
                Logger.logInfo(this.downloadInfo.getAppId() + "shouldCancel mStatus " + this.status);
            }
            else {
                List<Long> futureTasks = AppDownloadManager.getInstance(this.context).getIds();
                if (futureTasks.contains(this.downloadInfo.getAppId())) {
                    Logger.logInfo("tttt remove already canncel futureDownloadTasks:" + this.downloadInfo.getAppId()+" "+this);
                    // Removes by Long value rather than by index, because List.remove(int) would
                    // be chosen for a primitive.
                    futureTasks.remove(Long.valueOf(this.downloadInfo.getAppId()));

                    // A task in state 1 is not cancelled here
                    if (this.downloadInfo.getState() != 1) {
                        this.status = Status.CANCELLED;
                        return canceled;
                    }
                }
                canceled = this.status == Status.CANCELLED;
            }

            return canceled;
        }
    }

    /**
     * Public release of the per-app lock; it also marks the task cancelled through
     * unlockDownloadId.
     */
    public void releaseLock() {
        unlockDownloadId(this.downloadInfo.getAppId());
    }

    /**
     * Runs on the caller's thread, lowered to background priority. After the lock is taken, each
     * return either leaves workers running with the lock held or releases the lock first. A probe
     * failure releases it inside probeRemoteFile.
     */
    public void startDownload() {
        if (downloadInfo == null || context == null)
            return;

        /**
         * Run at background priority
         */
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (!lockDownloadId(getAppId())) {
            Logger.logInfo("Locked timeout,returned! " + this);
            return;
        }

        // States 2 and 5 are skipped, per the log text waiting or downloaded; the lock is released
        // because no worker will run.
        if (downloadInfo.getState() == 2
                || downloadInfo.getState() == 5) {
            Logger.logInfo("Download state is waiting or downloaded,returned! " + this+", state "+downloadInfo.getState());
            unlockDownloadId(getAppId());
            return;
        }

        if (maxThreadLimit == -1)
            maxThreadLimit = computeMaxThreadsByMemory();

        final CompleteNotifier cn = CompleteNotifier.getInstance(context);

        speedCounter.reset();
        // State 1 is set and announced before the probe, so listeners see the download as started
        // even if probing then fails.
        downloadInfo.setState(1);
        mListener.onDownloadInfoUpdated(downloadInfo);

        // Recomputed on every start, so a change in network type between runs changes the worker
        // count.
        maxThreadCount = computeThreadCount();

        Logger.logInfo("mMaxThreadCnt "+maxThreadCount);

        // A false result means the failure has already been reported and the lock released, so
        // nothing else is done here.
        if (probeRemoteFile()) {
            final long curBytes = downloadInfo.getCurrentBytes();
            final long leftBytes = getTotalSize() - curBytes;
            // Zero bytes left means the file is already complete, so finish is reported
            // immediately unless the task was cancelled meanwhile.
            if (leftBytes == 0) {
                if (mListener != null) {
                    if (!isCancelled())
                        mListener.onDownloadFinished(downloadInfo);
                    else
                        Logger.logInfo(Process.myTid()+" completed but canceled");
                }
                Logger.logInfo("Had downloaded when start download, DownloadInfo  "+downloadInfo.getAppId()+"/"+downloadInfo.getCurrentBytes()+"/"+downloadInfo.getState()+"/"+downloadInfo.getAppSize()+"/"+downloadInfo.getPatchSize());
                unlockDownloadId(getAppId());
            } else if (leftBytes > 0) {
                // Loads range records previously saved for this app id; when present they are
                // resumed instead of re-splitting the file.
                final List<DownloadThreadInfo> dtis =
                        cn.query("aid=" + downloadInfo.getAppId(), null, null, null);
                if (dtis != null && dtis.size() != 0) {
                    /**
                     * Use exist download-progress information
                     */
                    boolean hasUnfinished = false;
                    for (final DownloadThreadInfo dti : dtis) {
                        Logger.logInfo("find exist threadinfo "+dti);
                        threadInfos.add(dti);
                        // Finished records (index 5) are kept only for byte counting. Any other
                        // record is started with index 1 while below maxThreadCount, or queued for
                        // assignHelpThread otherwise.
                        if (dti.getThreadIndex() != 5) {
                            if (maxThreadCount <= activeThreads) {
                                pendingQueue.offer(dti);
                                Logger.logInfo(dti+" over maxthreadcount, add to Queue!");
                            }
                            else {
                                dti.setThreadIndex(1);
                                startThread(dti);
                            }
                            hasUnfinished = true;
                        }
                    }
                    // Every stored record was finished although bytes remain, so the records are
                    // dropped and the download restarts from scratch. The lock is released first
                    // because the recursive startDownload takes it again.
                    if (!hasUnfinished) {
                        cn.deleteByAid(downloadInfo.getAppId());
                        threadInfos.clear();
                        unlockDownloadId(downloadInfo.getAppId());
                        startDownload();
                    }
                    else {
                        // Sums the restored records into the current byte count, then splits
                        // running ranges to use any worker slots left unused.
                        updateDownloadedBytes();
                        if (maxThreadCount > activeThreads) {
                            /**
                             * Fill threads to max-thread num
                             */
                            Logger.logInfo("Do not reach maxthreadcount, start to help others!");
                            final int missing = maxThreadCount-activeThreads;
                            for (int i=0; i<missing; i++) {
                                assignHelpThread(null);
                            }
                        }
                    }
                }
                else {
                    // Bytes already on disk with no stored ranges become a finished record (tid
                    // -1, index 5) covering 0..curBytes-1, so they stay counted beside the new
                    // ranges.
                    if (curBytes > 0) {
                        final DownloadThreadInfo resumeBytesInfo = new DownloadThreadInfo();

                        resumeBytesInfo.setAid(downloadInfo.getAppId());
                        resumeBytesInfo.setTid(-1);
                        resumeBytesInfo.setCurrentBytes(curBytes);
                        resumeBytesInfo.setRangeFrom(0);
                        resumeBytesInfo.setRangeTo(curBytes-1);
                        resumeBytesInfo.setThreadSize(curBytes);
                        resumeBytesInfo.setThreadIndex(5);

                        cn.insert(resumeBytesInfo);
                        threadInfos.add(resumeBytesInfo);
                    }

                    // More than 512 KiB left is split evenly across maxThreadCount workers.
                    // Example: total 10,000,000, curBytes 1,000,000, 3 workers gives regionSize
                    // 3,000,000 and ranges 1,000,000-4,000,000, 4,000,001-7,000,001 and
                    // 7,000,002-9,999,999, whose sizes sum to 9,000,000.
                    if (leftBytes > 1024*512) {
                        /**
                         * Start multi-threads download
                         */
                        final long regionSize = leftBytes / maxThreadCount;
                        for (int i=0; i<maxThreadCount; i++) {
                            DownloadThreadInfo dti = new DownloadThreadInfo();
                            dti.setAid(downloadInfo.getAppId());
                            dti.setTid(i);
                            dti.setCurrentBytes(0);
                            // Avoid overlapping
                            dti.setRangeFrom(curBytes + i * (regionSize+1));
                            dti.setRangeTo(Math.min(getTotalSize()-1, dti.getRangeFrom()+regionSize));
                            dti.setThreadSize(dti.getRangeTo() - dti.getRangeFrom() + 1);
                            dti.setUrl(downloadInfo.getDownloadUrl());

                            cn.insert(dti);
                            threadInfos.add(dti);
                            startThread(dti);
                        }
                    }
                    else {
                        /**
                         * Single thread download and direct start to download
                         */
                        maxThreadCount = 1;

                        final DownloadThreadInfo dti = new DownloadThreadInfo();
                        dti.setAid(downloadInfo.getAppId());
                        dti.setTid(0);
                        dti.setCurrentBytes(0);
                        dti.setRangeFrom(curBytes + 0);
                        // Since curBytes + leftBytes equals the total, the min yields total-1; for
                        // curBytes 100 and total 400 the range is 100-399 with size 300.
                        dti.setRangeTo(Math.min(getTotalSize()-1, dti.getRangeFrom()+leftBytes));
                        dti.setThreadSize(dti.getRangeTo() - dti.getRangeFrom() + 1);
                        dti.setUrl(downloadInfo.getDownloadUrl());

                        cn.insert(dti);
                        threadInfos.add(dti);
                        startThread(dti);
                    }
                }
                Logger.logInfo("start download id  "+downloadInfo.getAppId()+"/"+downloadInfo.getPackageName()+"/"+downloadInfo.getCurrentBytes()+"/"+downloadInfo.getState()+"/"+downloadInfo.getAppSize()+"/"+downloadInfo.getPatchSize());
            }
            else {
                // A negative remainder means more bytes are counted than the file holds; it is
                // reported as error code 3 with storage details, and the lock is freed.
                String saved = downloadInfo.getSaveDir();
                downloadInfo.setErrorCode(3);
                downloadInfo.setErrorMessage("The download bytes is incorrect when start download! CurrentBytes:"
                        + downloadInfo.getCurrentBytes() + "\tTotalbytes:" + getTotalSize()
                        + ", Dir:" + saved
                        + ", Len:"   + FileUtils.getFileLength(saved)
                        + ", SDSpace:" + AzplayStorage.getSdCardAvailableSpace()
                        + ", CacheSpace:" + AzplayStorage.getInternalAvailableSpace(context),
                        NetworkManager.getInstance(context).getApnInfo());

                mListener.onDownloadFailed(downloadInfo);
                unlockDownloadId(getAppId());
            }
        }
    }

    /**
     * Returns true when no probe is needed or the probe succeeds. Every path that returns false,
     * including the exception path, has already reported failure to the listener and released the
     * app lock.
     */
    private boolean probeRemoteFile() {
        boolean status = true;
        final boolean isCheck256 = downloadInfo.isCheck256Md5();

        // Probe the remote file when its size is unknown or its content has to be checked
        if (((isProtocolType() || downloadInfo.getSourceType() == 1) && downloadInfo.getAppSize() == 0)
                || mSkipLengthCheck || (downloadInfo.isRedirectCheckEnabled() && isCheck256))
        {
            HttpGet get = null;
            HttpClientFactory httpClient = null;
            InputStream content = null;

            try {
                /**
                 * Post the third-party download protocol first
                 */
                if (isProtocolType()) {
                    final String oldUrl = downloadInfo.getDownloadUrl();
                    PostThirdpartDownload post= new PostThirdpartDownload(context);
                    post.setPathLabel(OpPathLabels.getPath());

                    int statusCode = post.setParams(downloadInfo).setResult(downloadInfo).request();
                    if (BaseRequest.isErrorCode(statusCode)) {
                        downloadInfo.setErrorMessage("PostThirdPartDownloadProtocol ret error ! code  "
                                +statusCode, NetworkManager.getInstance(context).getApnInfo());
                        mListener.onDownloadFailed(downloadInfo);
                        unlockDownloadId(getAppId());

                        return false;
                    }

                    // Only a 200 result records the old and new URLs with the app download
                    // manager's IP-DNS table.
                    if (statusCode == HttpStatus.SC_OK) {
                        // write oldUrl and new Url to IpDns
                        AppDownloadManager.getInstance(context).updateIpDns(oldUrl, downloadInfo);
                    }
                }

                // The HTTP request itself is skipped when the size is already known and neither
                // the mismatch check nor the MD5 check applies; the method then returns true.
                if (mSkipLengthCheck || downloadInfo.getAppSize() == 0 || isCheck256)
                {
                    String url = downloadInfo.getRequestUrl();

                    if (url.startsWith("https://")) {
                        httpClient = HttpClientFactory.getHttpsClient(context);
                    } else {
                        httpClient = HttpClientFactory.getHttpClient(context);
                    }
                    get = new HttpGet();

                    // Add range header if probe256Md5
                    if (isCheck256)
                        get.addHeader("Range", "bytes=-256");

                    AppPreferenceStore pf = AppPreferenceStore.getInstance(context);
                    if (pf.hasFeatureFlag32768()) {
                        get.addHeader("User-Agent", LoginNewRequest.getUserAgentValue());
                    } else {
                        get.addHeader("User-Agent", "AZPlay");
                    }

                    HttpContext ctx = new BasicHttpContext();
                    get.setURI(URI.create(url));

                    // A fresh context is passed so that, after any redirects, the final host and
                    // request can be read back through getRedirectUrl.
                    final HttpResponse response = httpClient.execute(get, ctx);
                    final HttpEntity entity = response.getEntity();

                    // A missing response, status line or entity is folded into -1, which fails the
                    // check below like any other bad status.
                    int responseCode = (response == null || response.getStatusLine() == null || entity == null) ?
                            -1 : response.getStatusLine().getStatusCode();

                    Logger.logInfo(downloadInfo.getPackageName()+" request url info "+downloadInfo.getRequestUrl()+",isCheck256 "+isCheck256+",ResponseCode  "+responseCode);

                    // Both 200 and 206 are accepted, since a server may ignore the Range header
                    // and send the whole file.
                    if (responseCode != HttpStatus.SC_OK
                            && responseCode != HttpStatus.SC_PARTIAL_CONTENT) {
                        get.abort();
                        downloadInfo.setErrorMessage("Get contentlength error code  "+responseCode, NetworkManager.getInstance(context).getApnInfo());
                        mListener.onDownloadFailed(downloadInfo);
                        unlockDownloadId(getAppId());

                        return false;
                    }

                    content = entity.getContent();
                    long length;
                    if (isCheck256) {
                        length = FormatUtils.getContentRangeLength(response.getFirstHeader("Content-Range"));
                        /**
                         * Read Md5 from response stream
                         */
                        String md5Str = this.computeHead256Md5(content);
                        // The hash of the received bytes must equal the DownloadInfo's stored
                        // head-256 MD5; a null hash, from a read error, counts as a mismatch.
                        status = md5Str != null && md5Str.equals(downloadInfo.getHead256Md5());
                        if (!status)
                            downloadInfo.setErrorMessage("Check256md5 failed curMd5 "+md5Str, NetworkManager.getInstance(context).getApnInfo());
                        Logger.logInfo(downloadInfo.getPackageName()+(status?" mached 256Md5Str ":" 256Md5 unmached ! server "+downloadInfo.getHead256Md5()+", now  md5 ")+md5Str+",ContentRangeLength "+length);
                    }
                    else {
                        length = FormatUtils.getContentLength(response.getFirstHeader("Content-Length"));
                    }

                    String contentType = FormatUtils.getHeaderValue(response.getFirstHeader("Content-Type"));
                    Logger.logInfo("outer app content lenght:" + length+", contenttype "+contentType);
                    // A missing content type, or one not starting with "application/", fails
                    // protocol types at once with error code 13. Other types only mark status
                    // false, which matters in the mismatch branch below.
                    if (StringUtils2.isEmpty(contentType) || !contentType.startsWith("application/")) {
                        if (isProtocolType()) {
                            downloadInfo.setErrorCode(13);
                            downloadInfo.setErrorMessage("Get contenttype error ! contenttype "+contentType, NetworkManager.getInstance(context).getApnInfo());
                            mListener.onDownloadFailed(downloadInfo);
                            unlockDownloadId(getAppId());

                            return false;
                        }
                        status = false;
                    }

                    // A missing or non-positive length fails protocol types with all response
                    // headers and the remote IP recorded. Other types only mark status false.
                    if (length <= 0) {
                        if (isProtocolType()) {
                            downloadInfo.setErrorMessage("Get contentlength error ! length "+length+", type "+contentType, NetworkManager.getInstance(context).getApnInfo());

                            final Header[] headers = response.getAllHeaders();
                            if (headers != null) {
                                final StringBuilder hs = new StringBuilder();
                                for (Header hh : headers) {
                                    if (hh != null)
                                        hs.append(hh).append(":")
                                            .append(hh.getValue()).append(";");
                                }

                                final InetAddress ia = HttpEntityUtils.getRemoteAddress(response.getEntity());
                                String remoteIp = ia == null ? null : ia.getHostAddress();
                                downloadInfo.setFailedResponse(responseCode, url, hs.toString(), remoteIp);
                            }

                            mListener.onDownloadFailed(downloadInfo);
                            unlockDownloadId(getAppId());

                            return false;

                        }
                        status = false;
                    }

                    Logger.logInfo("fileType() "+downloadInfo.getFileType()+" isKipRedCkLength "
                            +mSkipLengthCheck+", length "+length+",appSize "+downloadInfo.getAppSize()
                            +",reqUrl "+!status);

                    // For mSkipLengthCheck tasks, a length differing from the expected app size or
                    // an earlier failed check clears the resolved URLs and asks the download
                    // protocol again. A non-200 answer fails with error code 3.
                    if (mSkipLengthCheck && (length != downloadInfo.getAppSize() || !status)) {
                        /**
                         * Request the download again through the download protocol
                         * */
                        final String realUrl = downloadInfo.getRealUrl();
                        downloadInfo.setRealUrl("");
                        downloadInfo.setRequestUrl("");
                        downloadInfo.setResolved(false);
                        // Whether the package is an update is taken from removePackage's result
                        // and sent to the server as 1 or 0.
                        boolean isUpdate = AppManager.getInstance(context).removePackage(downloadInfo.getPackageName(), downloadInfo.getVersionCode());
                        downloadInfo.setUpdate(isUpdate);

                        DownloadRequestProtocol requestDownloadProtocol =
                                new DownloadRequestProtocol(context, downloadInfo.getRequestTag(), mSilent, false);
                        requestDownloadProtocol.setPathLabel(downloadInfo.getPathLabel());
                        InstalledAppInfo installed = AppPreferenceStore.getInstance(context).shouldSendInstalledInfo(downloadInfo.getAppId()) ?
                                AppManager.getInstance(context).getInstalled(downloadInfo.getPackageName()) : null;

                        int rtCode = requestDownloadProtocol.setParams(downloadInfo, (isUpdate ? 1 : 0),
                                installed, downloadInfo.getFromPosition(), downloadInfo.isAutoDownload(), downloadInfo.getPageId(),
                                downloadInfo.getFileType(), downloadInfo.getListPosition(), downloadInfo.getDownloadSource(),
                                (downloadInfo.isBackground() ? 1 : 0), downloadInfo.getRecommendType(), (downloadInfo.getAdId() > 0 ? 1 : 0),
                                downloadInfo.getTimestamp(), downloadInfo.getExtraInfo(), downloadInfo.getTrackingInfo(), true)
                                .setResult(downloadInfo).request();

                        if (rtCode != HttpStatus.SC_OK) {
                            downloadInfo.setErrorCode(3);
                            downloadInfo.setErrorMessage(" contentlength not match ! length "+length+", appsize "+downloadInfo.getAppSize()
                                    +",reqdownload code "+rtCode+", realurl "+realUrl, NetworkManager.getInstance(context).getApnInfo());

                            mListener.onDownloadFailed(downloadInfo);
                            unlockDownloadId(getAppId());
                            return false;
                        } else {
                            downloadInfo.setErrorMessage(" contentlength matched by reqdownload protocol ! length "
                                    +length+", appsize "+downloadInfo.getAppSize()+", realurl "+realUrl, NetworkManager.getInstance(context).getApnInfo());
                        }
                    }
                    else {
                        // Without the mismatch path, the probed URL after redirects becomes the
                        // request URL, and protocol types record the change in the IP-DNS table.
                        final String redirectUrl = getRedirectUrl(ctx);

                        if (redirectUrl != null) {
                            String oldUrl = downloadInfo.getDownloadUrl();
                            downloadInfo.setRequestUrl(redirectUrl);
                            // redirect add new url to ipdns
                            if (isProtocolType() && !oldUrl.equals(downloadInfo.getRequestUrl())) {
                                AppDownloadManager.getInstance(context).updateIpDns(oldUrl, downloadInfo);
                            }
                        }

                        // The probed length becomes the app size, so later byte checks compare
                        // against what the server actually reported.
                        downloadInfo.setAppSize(length);

                        if (isProtocolType()) {
                            /**
                             * Get file name sent out by server
                             */
                            String fileName = FormatUtils.getFileNameFromHeader(response.getFirstHeader("Content-Disposition"));
                            downloadInfo.setFileName(fileName);
                        }
                    }

                    // Changes to the DownloadInfo are saved before returning; reaching here always
                    // yields true.
                    DownloadDatabase.getInstance(context).update(downloadInfo);
                    status = true;
                }
                else
                    status = true;
            } catch (Exception e) {
                Logger.logError(e);
                status = false;
                downloadInfo.setErrorMessage("Get contentlength exception! "+e.getMessage(), NetworkManager.getInstance(context).getApnInfo());
                mListener.onDownloadFailed(downloadInfo);
                unlockDownloadId(getAppId());
            } finally {
                // The request is aborted before the stream is closed, so that closing does not try
                // to read the rest of the body.
                if (content != null) {
                    try {
                        if (get != null)
                            get.abort();

                        content.close();
                    } catch (IOException e) {
                        Logger.logError(e);
                    }
                }

                if (httpClient != null)
                    httpClient.getConnectionManager().closeExpiredConnections();
            }
            return status;
        }

        // Only reached when no probe ran; redirect-checked downloads then use workers that are
        // told not to split.
        if (downloadInfo.isRedirectCheckEnabled())
            allowSplit = false;

        return true;
    }

    /**
     * Rebuilds the current byte count from the range records rather than from addProgress totals.
     * checkCompleteNow and the failure paths call it under the threadInfos monitor.
     */
    private void updateDownloadedBytes() {
        long currentTotal = 0;
        for (final DownloadThreadInfo info : threadInfos)
            currentTotal += info.getEffectiveBytes();
        downloadInfo.setCurrentBytes(currentTotal);
    }

    /**
     * Not synchronized; workers add their bytes both to the download and to the speed sample.
     */
    void addProgress(int increased) {
        downloadInfo.addCurrentBytes(increased);
        speedCounter.bytesRead += increased;
    }

    /**
     * The worker is started before the counter is raised, so activeThreads can briefly lag behind
     * the number of running workers.
     */
    private boolean startThread(DownloadThreadInfo dti) {
        DownloadThread thread = new DownloadThread(context, dti, downloadInfo, this, mSilent, allowSplit);
        thread.start();
        incrementActive();
        return true;
    }

    void incrementRetry() {
        // Called by workers; the total goes into each final speed report.
        retryCount++;
    }

    /**
     * Synchronized on this task, the same monitor assignHelpThread holds while it compares
     * activeThreads with maxThreadCount.
     */
    private synchronized void incrementActive() {
        activeThreads++;
    }

    private synchronized void decrementActive() {
        activeThreads--;
    }

    /**
     * Return result, if the download bytes is incorrect and update the status to failed.
     *
     * @return false if the download bytes is incorrect, true if correct
     */
    private boolean verifySize() {
        boolean success = true;
        final String dir = downloadInfo.getSaveDir();

        if (verified) {
            success = verified;
        }
        else if (downloadInfo.getCurrentBytes() != getTotalSize() && downloadInfo.getSourceType() == 0) {
            success = false;
            Logger.logInfo("the download bytes is incorrect! " + downloadInfo.getCurrentBytes()
                    + "/" + getTotalSize() + "/" + FileUtils.getFileLength(dir));

            if (mListener != null) {
                downloadInfo.setErrorCode(3);
                downloadInfo.setErrorMessage("OVERSIZE The download bytes is incorrect! CurrentBytes:" + downloadInfo.getCurrentBytes()
                        + "\tTotalbytes:" + getTotalSize() + ", Dir:" + dir
                        + ", Len:" + FileUtils.getFileLength(dir)
                        + ", SDSpace:" + AzplayStorage.getSdCardAvailableSpace()
                        + ", CacheSpace:" + AzplayStorage.getInternalAvailableSpace(context),
                        NetworkManager.getInstance(context).getApnInfo());
                mListener.onDownloadFailed(downloadInfo);
            }
        }

        return success;
    }

    /**
     * Returns true when there is no download URL, or when the count equals the total, or when more
     * than 1600 ms passed since lastUpdateTime. So onThreadReady persists and reports progress at
     * most about every 1.6 seconds unless finished.
     */
    private boolean checkCompleteNow() {
        boolean complete = false;

        if (StringUtils2.isEmpty(downloadInfo.getDownloadUrl()))
            complete = true;
        else {
            synchronized (threadInfos) {
                updateDownloadedBytes();
            }

            // An overcount cancels the task; verifySize then usually reports failure, and the lock
            // is freed in that case. The method returns false.
            if (downloadInfo.getCurrentBytes() > getTotalSize()) {
                cancel();

                if (!verifySize())
                    unlockDownloadId(getAppId());
            }
            else if (downloadInfo.getCurrentBytes() == getTotalSize()
                    || System.currentTimeMillis() - lastUpdateTime > 1600)
                complete = true;
        }

        return complete;
    }

    @Override
    public boolean execute() {
        boolean syn = false;

        switch (status) {
            case RUNNING:
                Logger.logInfo("Cannot execute task: the task is already running.");
                break;

            case FINISHED:
                Logger.logInfo("Cannot execute task: the task has already been executed (a task can be executed only once)");
                break;

            case PENDING:
                // Set to RUNNING here, while lockDownloadId inside startDownload sets it back to
                // PENDING once the app lock is obtained.
                this.status = Status.RUNNING;
                doInBackground();
                syn = true;
                break;
            case CANCELLED:
                // A cancelled task only runs the empty post-execute hook.
                onCancelled();
                break;
        }

        return syn;
    }

    @Override
    protected Void doInBackground() {
        startDownload();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }

    @Override
    protected void onCancelled() {
        onPostExecute((Void) null);
    }

    @Override
    public boolean checkParams(Object... params) {
        if (params != null && params.length > 0 && params[0] instanceof Long){
            return ((Long) params[0] == downloadInfo.getAppId());
        }
        return false;
    }

    /**
     * Unchecked exception carrying an error code alongside its message.
     */
    static class DownloadException extends RuntimeException {
        int errorCode;
        DownloadException(String msg, int ecode) {
            super(msg);
            errorCode = ecode;
        }
    }

    /**
     * Wraps one RandomAccessFile that is opened lazily on the first seekTo and reused until
     * closeFile.
     */
    static class ThreadFileWriter {
        private RandomAccessFile mFile = null;

        /**
         * Creates the file if it is absent; an IOException is only logged and leaves mFile null.
         */
        private RandomAccessFile openFile(String filePath) {
            if (mFile == null) {
                final File f = new File(filePath);
                try {
                    f.createNewFile();
                    mFile = new RandomAccessFile(f, "rw");
                } catch (IOException e) {
                    Logger.logError(e);
                }
            }
            return mFile;
        }

        /**
         * Opens the file if needed and positions the write pointer; throws IOException when the
         * file could not be opened.
         */
        void seekTo(long offset, String filePath) throws IOException {
            openFile(filePath);
            if (mFile != null)
                mFile.seek(offset);
            else
                throw new IOException();
        }

        /**
         * Requires an earlier successful seekTo, since mFile is not opened here.
         */
        void writeBytes(final byte[] bytes, int len) throws IOException {
            mFile.write(bytes, 0, len);
        }

        /**
         * Resets mFile after closing, so the next seekTo reopens the file instead of using a
         * closed handle.
         */
        void closeFile() throws IOException {
            if (mFile != null) {
                mFile.close();
                mFile = null;
            }
        }
    }

    /**
     * Callbacks run on whichever thread reaches them: the starting thread for probe and start
     * results, or a worker's thread for outcomes reported through the onThread* methods.
     */
    public interface DownloadListener2 {
        void onDownloadInfoUpdated(DownloadInfo info);
        void onDownloadResumed(DownloadInfo info);
        void onDownloadPaused(DownloadInfo info);
        void onDownloadFinished(DownloadInfo info);
        void onDownloadFailed(DownloadInfo info);
    }

    /**
     * Checks running twice, the second time under the DownloadInfo monitor, so concurrent workers
     * start the timer and mark the download started only once.
     */
    public void startSpeedTimer() {
        if (!speedCounter.running) {
            synchronized (downloadInfo) {
                if (speedCounter.running)
                    return;
                speedCounter.start();
                downloadInfo.markStarted();
            }
        }
    }

    /**
     * Marks the range as started under the list monitor, then saves the record outside the lock.
     */
    public void markThreadReady(DownloadThreadInfo tif) {
        synchronized (threadInfos) {
            tif.setThreadIndex(1);
        }
        CompleteNotifier.getInstance(context).save(tif);
    }

    /**
     * Time of the last persisted progress report; read by checkCompleteNow to throttle reports to
     * about every 1600 ms.
     */
    private volatile long lastUpdateTime = 0;

    /**
     * On a throttled tick, saves the range record and announces progress as resumed. A failed save
     * fails the range with retry. If the download was switched to state 2, the task is cancelled.
     */
    public void onThreadReady(DownloadThreadInfo dti) {
        dti.setThreadIndex(1);

        if (checkCompleteNow()) {
            // An update count below 1 means the range record row could not be written, which is
            // treated as a failure of this range.
            if (CompleteNotifier.getInstance(context).update(dti, false) < 1) {
                Logger.logInfo(" thread table update process failed! "+dti);
                downloadInfo.setErrorMessage("raise error from outer (delta updating and uninstalled older version)!",
                        NetworkManager.getInstance(context).getApnInfo());
                onThreadFailed(dti, true);
                return;
            }

            lastUpdateTime = System.currentTimeMillis();
            mListener.onDownloadResumed(downloadInfo);
        }

        if (downloadInfo.getState() == 2) {
            Logger.logInfo("download state is waiting,canceled! " + this);
            cancel();
        }
    }

    /**
     * Gives free capacity one range to work on. It takes a queued range first. Otherwise it scans
     * the records, restarting or queuing failed and stopped ones, and splits the running range
     * with the most left when that exceeds 512 KiB. Returns whether a range was started.
     */
    private boolean assignHelpThread(DownloadThread thread) {
        boolean isAssigned = false;

        DownloadThreadInfo helpDti = null;
        long largestLen = 0;
        synchronized (this) {
            boolean isHelpThread = false;
            // The pending queue has priority; a range taken from it is started as it is, without
            // splitting.
            DownloadThreadInfo helpThreadInfo = pendingQueue.poll();
            if (helpThreadInfo == null) {
                // Tracks the running range with the largest remaining span, rangeTo - rangeFrom.
                // Records with index 4 or 0 are started if a slot is free, or queued otherwise.
                for (final DownloadThreadInfo dti : threadInfos) {
                    if (dti.getThreadIndex() == 1) {
                        Logger.logInfo(dti+" require download " + (dti.getRangeTo()-dti.getRangeFrom())+", totoal "+dti.getThreadSize());
                        if (largestLen < dti.getRangeTo()-dti.getRangeFrom()) {
                            largestLen = dti.getRangeTo()-dti.getRangeFrom();
                            helpThreadInfo = dti;
                        }
                    }
                    else if (dti.getThreadIndex() == 4
                            || dti.getThreadIndex() == 0) {
                        if (maxThreadCount > activeThreads) {
                            dti.setThreadIndex(1);
                            startThread(dti);
                        }
                        else
                            pendingQueue.offer(dti);
                    }
                }
            }
            else {
                isHelpThread = true;
                Logger.logInfo("Get the threadinfo ["+helpThreadInfo+"] from queue, start to download!");
            }

            // If the scan found no running range, a range queued during the scan is taken instead.
            if (helpThreadInfo == null) {
                helpThreadInfo = pendingQueue.poll();
                if (helpThreadInfo != null) {
                    isHelpThread = true;
                    Logger.logInfo("Get the failed threadinfo ["+helpThreadInfo+"] from queue, start to download!");
                }
            }
            else {
                Logger.logInfo("Prepare help the downloading threadinfo ["+helpThreadInfo+"] !");
            }

            if (helpThreadInfo != null) {
                /**
                 * Help the downloading or pending thread
                 */
                boolean needChange = false;
                if (isHelpThread) {
                    helpDti = helpThreadInfo;
                }
                else {
                    // Only a running range with more than 524288 bytes left is split. Example:
                    // 1,000,000-3,000,000 gives a span of 2,000,000, so the helper takes
                    // 2,000,000-3,000,000 (size 1,000,001) and the original is asked to stop at
                    // 1,999,999.
                    largestLen = helpThreadInfo.getRangeTo()-helpThreadInfo.getRangeFrom();
                    if (helpThreadInfo.getThreadIndex() != 1
                            || largestLen <= 524288) {
                        helpDti = null;
                    }
                    else {
                        needChange = true;
                        helpDti = new DownloadThreadInfo();
                        helpDti.setAid(downloadInfo.getAppId());
                        helpDti.setTid(threadInfos.size());
                        helpDti.setCurrentBytes(0);
                        helpDti.setRangeFrom(helpThreadInfo.getRangeTo()-largestLen/2);
                        helpDti.setRangeTo(helpThreadInfo.getRangeTo());
                        helpDti.setThreadSize(helpDti.getRangeTo() - helpDti.getRangeFrom() + 1);
                        helpDti.setThreadIndex(1);

                        // The new record is added to threadInfos only after it is saved; a failed
                        // insert abandons the split.
                        long ins = CompleteNotifier.getInstance(context).insert(helpDti);
                        if (ins > 0) {
                            threadInfos.add(helpDti);
                            Logger.logInfo(" helpper threadinfo [" + helpDti+"] !");
                        }
                        else {
                            helpDti = null;
                            Logger.logInfo("Add help thread info failed!");
                        }
                    }
                }

                if (helpDti != null) {
                    if (needChange) {
                        // The running range must agree to shrink; if it refuses, the new record is
                        // removed again and no helper starts.
                        if (helpThreadInfo.requestHelper(helpDti.getRangeFrom()-1, helpDti.getThreadSize()))
                            CompleteNotifier.getInstance(context).update(helpThreadInfo, false);
                        else {
                            threadInfos.remove(helpDti);
                            helpDti = null;
                        }
                        Logger.logInfo(" tohelpThread ["+helpThreadInfo+"] setRangeToChanged true!");
                    }
                }
                else {
                    Logger.logInfo("Do not reach help-thread-threshold("+largestLen+"), end!");
                }
            }
        }

        // The helper is started after leaving the monitor.
        if (helpDti != null) {
            Logger.logInfo("Start help-thread with threadinfo ["+helpDti+"]!");

            helpDti.setThreadIndex(1);
            // With no worker given, a new one is started and counted. With a worker given, that
            // worker is reused by running it synchronously on the current thread.
            if (thread == null)
                startThread(helpDti);
            else {
                thread.setTask(helpDti);
                thread.run();
            }
            isAssigned = true;
        }

        return isAssigned;
    }

    /**
     * Marks the range finished and saves it. A queued range is started before the counter drops.
     * The method returns while any range is still running, so only the last worker to finish
     * verifies the size and reports.
     */
    public void onThreadCompleted(DownloadThreadInfo dti, DownloadThread thread) {
        synchronized (threadInfos) {
            dti.setThreadIndex(5);
            CompleteNotifier.getInstance(context).update(dti, true);

            Logger.logInfo(dti.getTid()+" download Completed!");
            if (pendingQueue.size() > 0) {
                // A queued or split task is started on a new worker, which is counted and marked
                // running before this thread is decremented, so no completion is reported below.
                assignHelpThread(null);
            }
            decrementActive();

            for (final DownloadThreadInfo dtix : threadInfos) {
                if (dtix.getThreadIndex() == 1)
                    return;
            }
        }

        // A size mismatch has already been reported by verifySize, so only the lock is released.
        if (!verifySize()) {
            unlockDownloadId(getAppId());
            return;
        }

        // The speed string and retry count go into the DownloadInfo before finish is reported,
        // unless the task was cancelled meanwhile.
        speedCounter.stop();
        String speedStr = speedCounter.formatSpeed();
        downloadInfo.setSpeedInfo(NetworkManager.getInstance(context).getNetworkAttribute(), speedStr, NetworkManager.getInstance(context).getApnInfo(), retryCount);

        Logger.logInfo(downloadInfo.getAppName()+" download speed:"+speedStr);

        if (mListener != null) {
            if (!isCancelled())
                mListener.onDownloadFinished(downloadInfo);
            else
                Logger.logInfo(Process.myTid()+" completed but canceled");
        }
        unlockDownloadId(getAppId());
    }

    /**
     * Marks the range failed. With retry set and others running, it sets failedFlag and cancels
     * the task, so the last canceled worker reports failure. Without retry, it leaves running
     * workers alone. When none run, it reports failure with speed figures and frees the lock.
     */
    public void onThreadFailed(DownloadThreadInfo dti, boolean retry) {
        decrementActive();

        boolean hasRunning = false;
        synchronized (threadInfos) {
            dti.setThreadIndex(4);
            for (final DownloadThreadInfo dtix : threadInfos) {
                if (dtix.getThreadIndex() == 1) {
                    hasRunning = true;
                    break;
                }
            }
        }

        if (retry) {
            if (hasRunning) {
                failedFlag = true;
                cancel();
                return;
            }
        }
        else {
            if (hasRunning)
                return;
        }

        speedCounter.stop();

        synchronized (threadInfos) {
            updateDownloadedBytes();
        }

        downloadInfo.setSpeedInfo(NetworkManager.getInstance(context).getNetworkAttribute(), speedCounter.formatSpeed(), NetworkManager.getInstance(context).getApnInfo(),
                retryCount);
        mListener.onDownloadFailed(downloadInfo);
        unlockDownloadId(getAppId());
    }

    /**
     * Marks the range stopped and saves it. If others still run, it sets cancelFlag and marks the
     * task cancelled, leaving the pause report to onThreadCanceled. Otherwise it reports resumed
     * then paused and frees the lock.
     */
    public void onThreadStopped(DownloadThreadInfo dti) {
        decrementActive();

        boolean hasRunning = false;
        synchronized (threadInfos) {
            dti.setThreadIndex(0);
            CompleteNotifier.getInstance(context).update(dti, true);

            for (final DownloadThreadInfo dtix : threadInfos) {
                if (dtix.getThreadIndex() == 1) {
                    hasRunning = true;
                    break;
                }
            }
        }

        if (hasRunning) {
            cancelFlag = true;
            synchronized (this) {
                super.cancel();
            }
        }
        else {
            speedCounter.stop();

            synchronized (threadInfos) {
                updateDownloadedBytes();
            }

            downloadInfo.setSpeedInfo(NetworkManager.getInstance(context).getNetworkAttribute(), speedCounter.formatSpeed(), NetworkManager.getInstance(context).getApnInfo(),
                    retryCount);
            mListener.onDownloadResumed(downloadInfo);
            mListener.onDownloadPaused(downloadInfo);
            unlockDownloadId(getAppId());
        }
    }

    /**
     * Marks the range canceled and saves it, then returns while any range is still running. The
     * last one reports the outcome.
     */
    public void onThreadCanceled(final DownloadThreadInfo dti) {
        decrementActive();

        synchronized (threadInfos) {
            Logger.logInfo("canceled thread "+dti);
            dti.setThreadIndex(3);
            CompleteNotifier.getInstance(context).update(dti, true);

            for (final DownloadThreadInfo dt : threadInfos) {
                if (dt.getThreadIndex() == 1) {
                    Logger.logInfo("unCanceled thread "+dt+" state "+dt.getThreadIndex());
                    return;
                }
            }

            if (!StringUtils2.isEmpty(downloadInfo.getDownloadUrl())) {
                updateDownloadedBytes();
            }
        }

        speedCounter.stop();

        final String speedStr = speedCounter.formatSpeed();
        downloadInfo.setSpeedInfo(NetworkManager.getInstance(context).getNetworkAttribute(), speedStr, NetworkManager.getInstance(context).getApnInfo(), retryCount);

        // failedFlag, from onThreadFailed, wins over cancelFlag, from onThreadStopped. With
        // neither set, a copy with state 3 is sent as progress, leaving the shared DownloadInfo's
        // state unchanged.
        if (failedFlag) {
            mListener.onDownloadFailed(downloadInfo);
        }
        else if (cancelFlag) {
            mListener.onDownloadResumed(downloadInfo);
            mListener.onDownloadPaused(downloadInfo);
        }
        else {
            DownloadInfo progressInfo = downloadInfo.copy(true);
            progressInfo.setState(3);
            mListener.onDownloadResumed(progressInfo);
        }

        // Unlocks by the range's app id, which is the app id this task locked, since every record
        // carries it.
        unlockDownloadId(dti.getAid());
        Logger.logInfo("canceled download DownloadInfo  "+downloadInfo.getAppId()+"/"+downloadInfo.getCurrentBytes()+"/"+downloadInfo.getState()+"/"+downloadInfo.getAppSize()+"/"+downloadInfo.getPatchSize()+"/"+failedFlag+"/"+cancelFlag);
    }

    /**
     * True only when the URL's host matches one of the ad-download domain wildcards; an empty URL,
     * an unparsable URL, a missing host or no configured domains all give false.
     */
    boolean isHostWhitelisted(String url) {
        boolean rt = true;

        if (!StringUtils2.isEmpty(url)) {
            String domain = null;
            try {
                domain = URI.create(url).getHost();
            } catch (Throwable t) {
                return false;
            }

            final String[] adDomains = AppPreferenceStore.getInstance(context).getAdDownloadDomains();
            if (adDomains != null && domain != null) {
                for (String adDom : adDomains) {
                    Logger.logInfo("match domain "+domain+" by wildcard "+adDom);
                    rt = StringUtils2.matchesWildcard(domain, adDom, true);
                    if (rt) {
                        return true;
                    }
                }
            }
            return false;
        }
        else
            return false;
    }

    /**
     * Synchronized on this task; the rotation index itself is per calling thread (see
     * MirrorPicker).
     */
    synchronized String nextMirrorUrl(final String oldUri) {
        return mirrorPicker.nextHost(oldUri);
    }

    String pickHttpsMirror(final String oldUri) {
        return mirrorPicker.pickHttpsHost(oldUri);
    }

    synchronized void addFailedUrl(final String url) {
        failedUrls.add(url);
    }

    synchronized boolean isFailedUrl(final String url) {
        return failedUrls.contains(url);
    }

    void lockThread() {
        // Each lockThread must be paired with unlockThread on the same thread, because
        // ReentrantLock.unlock throws when the caller does not hold it.
        lock.lock();
    }

    void unlockThread() {
        lock.unlock();
    }

    /**
     * Hashes a 256-byte buffer filled from the stream. If the stream ends early, the unread tail
     * stays zero and is still hashed. A null stream or a read error gives null.
     */
    static String computeHead256Md5(final InputStream input) {
        if (input != null) {
            final byte[] head256Buf = new byte[256];
            try {
                Logger.logInfo("getStream256Md5Str InputStream avalible "+input.available());
                int count;
                // Reads repeatedly because a single read may return fewer bytes than requested;
                // stops at 256 bytes or at end of stream.
                for (int offset=0; 256>offset; offset+=count) {
                    count = input.read(head256Buf, offset, 256-offset);
                    if (count > 0)
                        Logger.logInfo("getStream256Md5Str InputStream readed "+offset+",count "+count+", offset "+offset+",length "+(256-offset));
                    else
                        break;
                }
                return FileHashUtils.md5Hex(head256Buf);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        return null;
    }

    /**
     * Measures average download speed across start/stop pairs. Example: 2,048,000 bytes over 4000
     * ms of elapsed time gives 2000 KiB / 4 s = 500, formatted "500 kb/s".
     */
    static class SpeedCounter {
        static DecimalFormat speedFormat = new DecimalFormat("#.##");
        double speedKbps = 0;
        long bytesRead = 0, startTime = 0, endTime = 0, elapsedTime = 0;
        boolean running = false;

        private SpeedCounter() {
        }

        void start() {
            startTime = System.currentTimeMillis();
            running = true;
        }

        /**
         * Adds only when started; a stop without start clears all counters, including bytes, so
         * the next format returns null.
         */
        void stop() {
            if (running) {
                endTime = System.currentTimeMillis();
                accumulateElapsed();
                running = false;
            }
            else {
                Logger.logInfo("Did not call start, reset times!");
                reset();
            }
        }

        /**
         * Called at each startDownload, so speed figures cover only the current run.
         */
        void reset() {
            running = false;
            elapsedTime = 0;
            endTime = 0;
            startTime = 0;
            bytesRead = 0;
        }

        /**
         * Zero time or zero bytes gives 0, avoiding division by zero.
         */
        void computeSpeed() {
            if (elapsedTime == 0 || bytesRead == 0) {
                speedKbps = 0;
            } else {
                // kilobytes per second
                speedKbps = (bytesRead / 1024.0) / (elapsedTime / 1000.0);
            }
        }

        void accumulateElapsed() {
            // Sums each interval, so elapsed time covers only the periods between start and stop.
            elapsedTime += (endTime - startTime);
        }

        /**
         * Returns null instead of "0 kb/s" when no speed could be measured.
         */
        String formatSpeed() {
            computeSpeed();
            if (speedKbps == 0) {
                return null;
            }
            return speedFormat.format(speedKbps) + " kb/s";
        }
    }

    /**
     * Linear search; a null array gives false.
     */
    static boolean containsInt(int key, int[] array) {
        boolean result = false;
        if (array != null) {
            for (int i : array) {
                if (key == i) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the final URL after HttpClient redirects from the execution context's target host
     * and last request. Returns null if either attribute is missing or reading fails.
     */
    public static String getRedirectUrl(final HttpContext ctx) {
        try {
            final HttpHost target = (HttpHost)ctx.getAttribute("http.target_host");
            final HttpUriRequest req = (HttpUriRequest)ctx.getAttribute("http.request");
            if (target != null && req != null) {
                final String targetUr = target.toString();
                final URI redirectUri = req.getURI();
                if (redirectUri != null) {
                    // taking care of HTTP spec, which eventually do allow
                    // that location URI provided in Location header to not be
                    // absolute
                    final String redirect = redirectUri.toString();
                    return redirect != null && redirect.startsWith(targetUr) ? redirect : targetUr+redirectUri;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * Rewrites download URLs onto the configured download hosts, either rotating through them or
     * picking the first https one.
     */
    static class MirrorPicker {
        String[] hosts;
        /**
         * One rotation index per calling thread, so each worker walks the host list on its own.
         */
        ThreadLocal<Integer> hostIndex = new ThreadLocal<Integer>();

        MirrorPicker(Context context) {
            hosts = AppPreferenceStore.getInstance(context).getDownloadDomains();
        }

        /**
         * Advances this thread's index cyclically: with 3 hosts, successive calls on one thread
         * use indexes 0, 1, 2, 0. With no hosts configured, the URL is returned unchanged.
         */
        String nextHost(final String oldHost) {
            String retUri = oldHost;
            if (hosts != null) {
                if (hostIndex.get() == null)
                    hostIndex.set(-1);

                int idx = hostIndex.get();
                if (idx < hosts.length-1) {
                    hostIndex.set(++idx);
                }
                else {
                    hostIndex.set(0);
                }

                final String hs = hosts[hostIndex.get()];
                retUri = replaceHost(oldHost, hs);
            }
            return retUri;
        }

        String pickHttpsHost(final String oldHost) {
            String retUri = oldHost;
            String newHost = null;
            if (hosts != null)
            for (String h : hosts) {
                if (h != null && h.startsWith("https://")) {
                    newHost = h;
                    break;
                }
            }
            if (newHost != null)
                retUri = replaceHost(oldHost, newHost);
            else
                retUri = "";
            return retUri;
        }

        private String replaceHost(final String oldAddr, final String newHost) {
            String newAddr = oldAddr;
            if (!StringUtils2.isEmpty(oldAddr) && !StringUtils2.isEmpty(newHost) && newHost.indexOf('.') >= 0) {
                final int hostStart = oldAddr.indexOf("://")+3;
                final int pathStart = oldAddr.indexOf('/', hostStart);
                if (hostStart >= 0 && pathStart >= 0)
                    newAddr = newHost + oldAddr.substring(pathStart);
            }
            return newAddr;
        }
    }
}
