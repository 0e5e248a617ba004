package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.priravan.market.app.DaemonService;
import com.priravan.market.app.MarketReceiver;
import com.priravan.market.app.MarketService;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.ActionPushInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppPushInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.BaseAppInfo;
import com.priravan.market.model.BulletinPushInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.model.GiftPushInfo;
import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.model.NewServerPushInfo;
import com.priravan.market.model.SubjectPushInfo;
import com.priravan.market.model.WebPushInfo;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.AppUpdateActivity;
import com.priravan.market.ui.DownloadActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.GiftMoreActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketBulletinDialog;
import com.priravan.market.ui.MarketUpdateDialog;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.azyx.play.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements seven listener interfaces so the app, download and push managers can call this
 * instance directly once registerListeners has run.
 */
@SuppressLint("NewApi")
public class NotificationDispatcher implements AppManager.StatusListener,
        AppManager.CheckListener, AppManager.PackageListener,
        AppDownloadManager.BatchListener, AppDownloadManager.TaskEventListener,
        GamePushManager.PushCallback, PushManager2.PushDataListener {
    /**
     * Exclusive bound for ids from getAppNotifyId: counter values 0 to 65534 are handed out, and
     * reaching 65535 (0xffff) makes the counter restart at 1.
     */
    private static final int MAX_APP_ID = 0x0000ffff;
    /**
     * Bound for push-name ids: pushIdCounter hands out 65535 up to 131070, and reaching 131071
     * (0x1ffff) restarts it at 65535. The fixed aggregate ids 131072 to 131081 used below sit just
     * above this range.
     */
    private static final int MAX_PUSH_ID = 0x0001ffff;
    
    /**
     * Static, so it survives across instances, although getInstance creates only one;
     * resetNotifyIds sets it back to 0.
     */
    private static int appIdCounter = 0;
    /**
     * Starts where the app-id range ends, so push-name ids and app ids come from separate counter
     * ranges.
     */
    private static int pushIdCounter = MAX_APP_ID;
    /**
     * Counter for getPushMessageId; it hands out 196607 up to 262141, well above the fixed ids
     * 131072 to 131081, and restarts at 196607.
     */
    private static int pushKeyIdCounter = 196607;
    
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static NotificationDispatcher instance;
    
    /**
     * Launcher icon, decoded on the first getDefaultIcon call and reused as the large icon of the
     * aggregate notifications and as the fallback for pushes without an icon.
     */
    private Bitmap defaultIcon;
    /**
     * URLs whose icon fetch is running. Set.add returns false for a URL already present, which
     * keeps loadIcon from queuing a second background fetch for the same URL.
     */
    private Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Context from the first getInstance call; used for resources, system services, preferences
     * and every intent built here.
     */
    private Context context;
    /**
     * Serializes the background builds started by notifyAppUpdatesNow, so two refreshes of 131073
     * do not sort, build and post at the same time.
     */
    private Object lock = new Object();
    /**
     * May be null if the service lookup returned null; every use below checks it before calling.
     */
    private NotificationManager notificationManager;
    
    /**
     * Keyed by download task id or app id. The same map is used by install-complete, cancel and
     * onPauseCleared, so all of them resolve to one notification per key.
     */
    private HashMap<Long, Integer> appNotifyIds;
    /**
     * Maps a push key string (a family digit plus the push id, e.g. "0" and 37 give "037") to an
     * id from pushIdCounter; a repeated key gets the same id, so the new notification replaces the
     * old one.
     */
    private HashMap<String, Integer> pushNotifyIds;
    /**
     * Maps a message key to an id from pushKeyIdCounter; notifyAppUpdatePush and its two intent
     * builders pass the push type as this key.
     */
    private HashMap<Long, Integer> pushMessageIds;
    /**
     * Package name to the id recorded for it by getPushMessageId; onPackageAdded (when replacing)
     * and onPackageRemoved cancel that notification and drop the entry.
     */
    private HashMap<String, Integer> packageNotifyIds;

    /**
     * Package name to its install-complete notification id, so cancelNotificationByKey can cancel
     * it when the package is removed or its download fails.
     */
    private HashMap<String, Integer> installNotifyIds;

    /**
     * Ids currently posted. Built with Collections.synchronizedSet, so single calls are
     * synchronized but iteration must hold the set's own lock, as cancelAll does. Listener
     * callbacks test membership, mostly of 131073, to decide whether to refresh, and the set is
     * saved to AppPreferenceStore after each change.
     */
    private Set<Integer> activeNotifyIds;

    /**
     * Posted Notification objects by id. SparseArray has no locking of its own, so the writes in
     * this class are made inside synchronized (notifications). A missing entry for an aggregate id
     * means it has not been posted, which decides when start times are reset.
     */
    private SparseArray<Notification> notifications;

    /**
     * Time in ms of the last progress post for each id; notifyDownloadProgress compares against it
     * to post at most once per second per id.
     */
    private SparseArray<Long> lastProgressUpdate;

    /**
     * The when value of 131074 and of the pre-14 progress notifications; set only while no
     * notification is stored for the id, so the shown time stays at the first post.
     */
    private long downloadStartTime;
    /**
     * The when value of 131073, taken on its first post and reused by every rebuild until it is
     * cancelled.
     */
    private long updateStartTime;
    /**
     * Snapshot of visible updates written by refreshUpdateCount; hasUpdateForPackage reads this
     * snapshot instead of querying AppManager again.
     */
    private List<AppUpdateInfo> updateList = new ArrayList<AppUpdateInfo>();
    
    /**
     * Notification.Builder looked up by name on API 14 and above. The Method fields below are its
     * setters, resolved once in the constructor and invoked by buildReflectNotification.
     */
    private Class<?> builderClass;
    
    private Method setSmallIconMethod;
    private Method setLargeIconMethod;
    private Method setTickerMethod;
    private Method setWhenMethod;
    private Method setOngoingMethod;
    private Method setAutoCancelMethod;
    private Method setContentTextMethod;
    private Method setContentTitleMethod;
    private Method setProgressMethod;
    private Method setContentIntentMethod;
    private Method setDeleteIntentMethod;
    private Method getNotificationMethod;
    private Constructor<?> builderConstructor;
    /**
     * Resolved only on API 16 and above; it stays null on older versions.
     */
    private Method addActionMethod;
    
    /**
     * A new builder is stored here on each buildReflectNotification call and read back within that
     * call.
     */
    private Object builderInstance;
    
    /**
     * Set by the first post of 131073 so the MemoryCache mark is written once; cancelNotification,
     * removeNotification and clearNotifications clear it.
     */
    boolean updateNotified = false;
    /**
     * Title color of the platform's default notification template, sampled once in the
     * constructor; isDarkTheme compares it with black to choose between layout variants.
     */
    private int titleTextColor;
    /**
     * Marker text put into the sample notification, so getTitleTextColor can find the title
     * TextView by its text when it has no standard id.
     */
    private String dummyTitle = "DUMMY_TITLE";
    
    /**
     * Only sets up state; nothing is registered with the managers until registerListeners is
     * called. A failed reflection lookup is logged and leaves the remaining Method fields null,
     * and buildReflectNotification then takes its legacy path through the NullPointerException it
     * catches.
     */
    private NotificationDispatcher(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        appNotifyIds = new HashMap<Long, Integer>(8);
        pushNotifyIds = new HashMap<String, Integer>(4);
        pushMessageIds = new HashMap<Long, Integer>();

        packageNotifyIds = new HashMap<String, Integer>();
        
        installNotifyIds = new HashMap<String, Integer>(8);
        activeNotifyIds = Collections.synchronizedSet(new HashSet<Integer>(8));
        notifications = new SparseArray<Notification>(8);
        lastProgressUpdate = new SparseArray<Long>(3);
        
        // Below API 14 the builder is not looked up at all, and every Method field stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                builderClass = Class.forName("android.app.Notification$Builder");
                if (builderClass != null) {
                    // The two-int setSmallIcon overload takes a drawable id and an icon level;
                    // buildReflectNotification passes level 0.
                    setSmallIconMethod   = builderClass.getMethod("setSmallIcon", new Class[]{int.class, int.class});
                    setLargeIconMethod   = builderClass.getMethod("setLargeIcon", new Class[]{Bitmap.class});
                    setTickerMethod      = builderClass.getMethod("setTicker", new Class[]{CharSequence.class});
                    setWhenMethod        = builderClass.getMethod("setWhen", new Class[]{long.class});
                    setOngoingMethod     = builderClass.getMethod("setOngoing", new Class[]{boolean.class});
                    setAutoCancelMethod  = builderClass.getMethod("setAutoCancel", new Class[]{boolean.class});
                    setContentTextMethod = builderClass.getMethod("setContentText", new Class[]{CharSequence.class});
                    setContentTitleMethod      = builderClass.getMethod("setContentTitle", new Class[]{CharSequence.class});
                    setProgressMethod          = builderClass.getMethod("setProgress", new Class[]{int.class, int.class, boolean.class});
                    setContentIntentMethod     = builderClass.getMethod("setContentIntent", new Class[]{PendingIntent.class});
                    setDeleteIntentMethod      = builderClass.getMethod("setDeleteIntent", new Class[]{PendingIntent.class});
                    
                    // getNotification is used rather than build, which only exists from API 16, so
                    // the same call works on API 14 and 15.
                    getNotificationMethod = builderClass.getMethod("getNotification");
    
                    // The Builder(Context) constructor is kept so buildReflectNotification can
                    // make a fresh builder each time.
                    builderConstructor = builderClass.getConstructor(Context.class);
                    
                    if (Build.VERSION.SDK_INT >= 16) {
                        addActionMethod = builderClass.getMethod("addAction", new Class[] { int.class, CharSequence.class, PendingIntent.class });
                    }     
                } else {
                    Logger.error("classBuilder is null!");
                }
            } catch (ClassNotFoundException e) {
                Logger.logException(e);
            } catch (NoSuchMethodException e) {
                Logger.logException(e);
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            }
        }
        // Runs last because the sampling visitor reads dummyTitle and may write titleTextColor,
        // both of which are initialised by now.
        titleTextColor = getTitleTextColor();
    }
    
    /**
     * Synchronized so concurrent first calls create a single instance; the context of the first
     * call is kept and the argument of every later call is ignored.
     */
    public static synchronized NotificationDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDispatcher(context);
        }
        return instance;
    }
    
    /**
     * Must be called once after getInstance; until then no manager calls back and nothing is
     * refreshed automatically. The ad push data is subscribed under the key KEY_AD_PUSH.
     */
    public void registerListeners() {
        AppManager.getInstance(context).addStatusListener(this);
        AppManager.getInstance(context).addPkgListener(this);
        AppManager.getInstance(context).addCheckListener(this);
        
        AppDownloadManager.getInstance(context).addTaskListener(this);
        AppDownloadManager.getInstance(context).addStateListener(this);
        PushManager2.getInstance(context).registerDataObserver("KEY_AD_PUSH", this);
        GamePushManager.getInstance(context).setListener(this);
    }
    
    /**
     * Decodes the launcher icon on the first call and returns the cached bitmap afterwards.
     */
    private Bitmap getDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        }
        return defaultIcon;
    }
    
    /**
     * The single post path used by every notify method. A null notification, which
     * buildPushNotification returns when a big-image post has been taken over, is ignored. The id
     * is recorded and persisted before NotificationManager.notify, and an exception from notify is
     * only logged, so bookkeeping can list an id the system did not show.
     */
    private void postNotification(int id, Notification notification) {
        if (notification == null) return;
        
        activeNotifyIds.add(id);
        synchronized (notifications) {
            notifications.put(id, notification);
            AppPreferenceStore.getInstance(context).saveNotificationIds(activeNotifyIds);
        }
        
        try {
            if (notificationManager != null) {
                notificationManager.notify(id, notification); 
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        
        // 131073 is the app-update aggregate; its first post after a cancel or clear writes the
        // NOTIFY_APP_UPDATE mark to MemoryCache exactly once.
        if (!updateNotified && id == 131073) {
            MemoryCache.getInstance(context).putInt("NOTIFY_APP_UPDATE", 1); 
            updateNotified = true;
        }
    }

    /**
     * Cancels in the system for any id, tracked or not; the stored object is dropped and the set
     * saved only when the id was tracked.
     */
    public void cancelNotification(int id) {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(id);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (activeNotifyIds.remove(id)) {
            synchronized (notifications) {
                notifications.remove(id);
                AppPreferenceStore.getInstance(context).saveNotificationIds(activeNotifyIds);
            }
            // Clearing the flag lets the next post of 131073 write the MemoryCache mark again.
            if (id == 131073) {
                updateNotified = false; 
            }
        }
    }
    
    /**
     * Same bookkeeping as cancelNotification without NotificationManager.cancel, so whatever the
     * system shows for the id is left alone.
     */
    public void removeNotification(int id) {
        if (activeNotifyIds.remove(id)) {
            synchronized (notifications) {
                notifications.remove(id);
                AppPreferenceStore.getInstance(context).saveNotificationIds(activeNotifyIds);
            }
            if (id == 131073) {
                updateNotified = false;
            }
        }
    }
    
    /**
     * Cancels every tracked id in the system while holding the set's lock, as
     * Collections.synchronizedSet requires for iteration, then clears the stored objects and
     * persists the empty set.
     */
    private void cancelAll() {
        if (activeNotifyIds.size() > 0) {
            synchronized (activeNotifyIds) {
                for(int id : activeNotifyIds) {
                    if (notificationManager != null) {
                        notificationManager.cancel(id);
                    }
                }
                activeNotifyIds.clear();
            }
            synchronized (notifications) {
                notifications.clear();
                AppPreferenceStore.getInstance(context).saveNotificationIds(activeNotifyIds);
            }
        }
    }
    
    /**
     * Forgets all ids and stored objects and persists the empty set, but leaves the system
     * notifications showing; afterwards every aggregate is treated as not yet posted, so start
     * times are taken again.
     */
    public void clearNotifications() {
        if (activeNotifyIds.size() > 0) {
            activeNotifyIds.clear();
            synchronized (notifications) {
                notifications.clear();
                AppPreferenceStore.getInstance(context).saveNotificationIds(activeNotifyIds);
            }
            updateNotified = false;
        }
    }
    
    private Resources getResources() {
        return context.getResources();
    }
    
    /**
     * Returns the id already mapped to the key or allocates the next counter value; the method
     * lock plus the map lock make lookup and allocation one step. Example: on a fresh instance
     * keys 501 and 502 get 0 and 1, and asking for 501 again returns 0.
     */
    private synchronized int getAppNotifyId(long packageId) {
        synchronized (appNotifyIds) {
            Integer id = appNotifyIds.get(packageId);
            if (id != null) return id;

            Integer nid = appIdCounter++;
            if (nid >= MAX_APP_ID) {
                Logger.warn("More than " + MAX_APP_ID + " notification ID for app were dispatched. Is it normal?");
                appIdCounter = 1;
                nid = 0;
            }
            appNotifyIds.put(packageId, nid);
            return nid;
        }
    }
    
    /**
     * Same scheme for push key strings, drawn from 65535 upward. Example: the first new key "037"
     * gets 65535 and the next new key 65536; a repeat of "037" returns 65535.
     */
    private synchronized int getPushNotifyId(String packageName) {
        synchronized (pushNotifyIds) {
            Integer id = pushNotifyIds.get(packageName);
            if (id != null) return id;
            
            Integer nid = pushIdCounter++;
            if (nid >= MAX_PUSH_ID) {
                Logger.warn("More than " + MAX_PUSH_ID + " notification ID for push message were dispatched. Is it normal?");
                pushIdCounter = MAX_APP_ID;
                nid = 0;
            }
            pushNotifyIds.put(packageName, nid);
            return nid;
        }
    }
    
    /**
     * Allocates per message key and records the id against the package, so package replacement or
     * removal can cancel it. A key seen before returns its first id and leaves packageNotifyIds
     * untouched. Example: the first call on a fresh counter returns 196607.
     */
    private synchronized int getPushMessageId(long mid, String pkg) {
        synchronized (pushMessageIds) {
            Integer id = pushMessageIds.get(mid);
            if (id != null) return id;
            
            Integer nid = pushKeyIdCounter++;
            if (nid >= 262142) {
                Logger.warn("More than 196607 notification ID for push message were dispatched. Is it normal?");
                pushKeyIdCounter = 196607;
                nid = 0;
            }
            pushMessageIds.put(mid, nid);
            packageNotifyIds.put(pkg, nid);
            return nid;
        }
    }

    /**
     * Clears the app, install and push-name maps and restarts their counters; pushMessageIds,
     * packageNotifyIds and pushKeyIdCounter keep their contents.
     */
    private void resetNotifyIds() {
        synchronized (appNotifyIds) {
            appNotifyIds.clear();
            installNotifyIds.clear();
            appIdCounter = 0;

            pushNotifyIds.clear();
            pushIdCounter = MAX_APP_ID;
        }
    }
    
    /**
     * Cancels everything tracked, then restarts id allocation, so notifications posted afterwards
     * draw ids from the start of each range.
     */
    public void resetAll() {
        cancelAll();
        resetNotifyIds();
    }
    
    // ////////////////// download notify /////////////////////////////////////
    
    protected void refreshDownloadingNotification(long[] ids, boolean showTicker) {
        // getDownloadedIds(true) supplies the task ids behind 131074. With none, the notification
        // and the foreground state of DaemonService are dropped together; with some but an empty
        // ids array nothing is rebuilt. showTicker makes ids[0] the ticker task, and -1 means no
        // ticker.
        List<Long> downloadings = AppDownloadManager.getInstance(context).getDownloadedIds(true);
        if (downloadings.size() > 0) {
            if (ids.length != 0) {
                buildDownloadingNotification(downloadings, showTicker ? ids[0] : -1);
            }
        } else {
            cancelNotification(131074);
            DaemonService.cancelForeground();
        }
    }    

    /**
     * Builds and posts the ongoing 131074 notification for the given running tasks. A tickId of -1
     * skips the ticker lookup; a tick task with one fixed package name ends the method without
     * posting anything.
     */
    private void buildDownloadingNotification(List<Long> downloadings, long tickId) {
        Resources res = getResources();
        if (res == null) return;
        
        String ticker = null;
        if (tickId != -1) {
            DownloadInfo downTask = AppDownloadManager.getInstance(context).getDownloadInfo(tickId);
            //分享互传的文件不弹出指定的通知
            if (downTask != null && "com.priravan.fasttransfer".equals(downTask.getPackageName())) {
                return;
            }
            // A tick task without a title still gets the notification, only with no ticker text.
            if (downTask != null && !StringUtils2.isEmpty(downTask.getTitle())) {
                ticker = res.getString(R.string.notification_download_start_ticker, downTask.getTitle());
            }
        }
        String title = res.getString(R.string.notification_downloading_title, downloadings.size());
        String text = res.getString(R.string.notification_downloading_content); 
        // No stored 131074 means this is its first post, so the start time is taken now; later
        // refreshes keep it.
        if (notifications.get(131074) == null) {
            downloadStartTime = System.currentTimeMillis();
        }

        PendingIntent pendIntent = buildDownloadIntent(0, 131074);
        Notification notification = null;

        // Below API 16 the reflective builder is used and no expanded view exists; from 16 the
        // custom layout is used and the expanded list of running tasks is added.
        if (Build.VERSION.SDK_INT < 16) {
            notification = buildNotification(R.anim.stat_downloading, -1, getDefaultIcon(), -1,
                    downloadStartTime, Notification.FLAG_ONGOING_EVENT, ticker,
                    title, text, pendIntent, buildDeleteIntent(131074));
        } else {
            notification = buildStandardNotification(R.anim.stat_downloading, -1, getDefaultIcon(), -1,
                    downloadStartTime, Notification.FLAG_ONGOING_EVENT, ticker,
                    title, text, pendIntent, buildDeleteIntent(131074));
            
            // HH:mm of the first-post time, shown in the expanded header.
            String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(
                    downloadStartTime));
            // ticker and title land in the contentTitle and contentText parameters of
            // addDownloadingView, which puts contentText into the header, so the header shows the
            // title with the task count.
            addDownloadingView(notification, getDefaultIcon(), timeText, ticker, title, downloadings);
        }
        
        // DaemonService receives the same notification for its foreground state before it is
        // posted here.
        DaemonService.updateForeground(131074, notification);
        postNotification(131074, notification);
    }

    /**
     * Builds a PushInfo from raw fields and posts an update push for one app. The id comes from
     * getPushMessageId with pushType as the message key, so pushes with the same type share one
     * notification id and replace each other; buildUpdatePushIntent and buildAppUpdateIntent look
     * up that same id for their request codes. pushInfoId is used both as the push info id and as
     * the track id.
     */
    @BySDKLibInvoke
    public void notifyAppUpdatePush(int pushType,long appId, String title, String desc, int versionCode,
                                    String packageName, long appSize, String pushInfoId,
                                    String iconUrl, String act) {
        PushInfo push = new PushInfo();
        push.setPushType(pushType);
        push.setAppId(appId);
        push.setTitle(title);
        push.setDesc(desc);
        push.setVersionCode(versionCode);
        push.setPackageName(packageName);
        push.setAppSize(appSize);
        push.setPushInfoId(pushInfoId);
        push.setTrackId(pushInfoId);
        push.setIconUrl(iconUrl);
        push.setAction(act);
        
        // Below API 16 the reflective builder is used with the default icon and no button; ticker
        // and title are both the push title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = buildNotification(R.drawable.stat_logo, -1, getDefaultIcon(), -1,
                    System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title,
                    desc, buildUpdatePushIntent(push), null);
  
            postNotification(getPushMessageId(pushType, packageName), notification);
        } else {
            List<NotifyAction> actions = new ArrayList<NotifyAction>();
            DownloadInfo task = AppDownloadManager.getInstance(context).getDownloadInfo(appId);
            String btnTxt = "立即更新";
            // The button label depends on whether the download of appId is in state 5; the else
            // branch assigns the same default label as the initialiser.
            if (task != null && task.getState() == 5) {
                btnTxt = "立即安装";
            } else {
                btnTxt = "立即更新";
            }
            
            //加入按钮
            NotifyAction action = new NotifyAction(btnTxt, buildAppUpdateIntent(push));
            actions.add(action);
            
            // With net true and no cached copy, loadIcon fetches over the network on the calling
            // thread, and falls back to a default bitmap if that fails.
            Bitmap largeIcon = loadIcon(iconUrl, true);            
            
            // withBigView true with the action puts this button into the collapsed layout; the
            // same action is also in the list, so addActions adds it to the expanded view as well.
            Notification notification = buildPlainNotification(R.drawable.stat_logo, -1, largeIcon, 0,
                    System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title,
                    desc, buildUpdatePushIntent(push), null, true, action, 14, actions);
            
            postNotification(getPushMessageId(pushType, packageName), notification);
        }
    }
    
    /**
     * Delegates with install_all_downloaded false.
     */
    public PendingIntent buildDownloadIntent(int tab, int id) {
        return buildDownloadIntent(tab, id, false);
    }


    /**
     * Nests a DownloadActivity intent (page tab) as the child of a MainActivity intent on tab 0
     * and page 0, both inside a MarketService intent with operation type 3. The service action is
     * the current time, so Intent.filterEquals treats the intent as new and FLAG_UPDATE_CURRENT
     * does not reuse an older PendingIntent with the same request code id.
     */
    public PendingIntent buildDownloadIntent(int tab, int id, boolean install_all_downloaded) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 0);
        mainIntent.putExtra("PAGE_INDEX", 0);
        
        Intent downloadIntent = new Intent(context, DownloadActivity.class);
        downloadIntent.putExtra("PAGE_INDEX", tab);
        downloadIntent.putExtra("INSTALL_ALL_DOWNLOADED", install_all_downloaded);
        mainIntent.putExtra("EXTRA_CHILD_INTENT", downloadIntent);

        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 3);
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent.getService(context, id, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens AppUpdateActivity under MainActivity tab 4 through service operation 5 with request
     * code 131073. The content click uses oneKeyUpdate false; the update button in
     * notifyAppUpdatesNow uses true.
     */
    private PendingIntent buildUpdateIntent(boolean oneKeyUpdate) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);
        mainIntent.putExtra("ID_CLICK_UPDATE", true);
        
        Intent appUpdateIntent = new Intent(context, AppUpdateActivity.class);
        appUpdateIntent.putExtra("IS_ONEKEY_UPDATE", oneKeyUpdate);
        
        mainIntent.putExtra("EXTRA_CHILD_INTENT", appUpdateIntent);

        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 5);
        serviceIntent.putExtra("notification_id", 131073);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent.getService(context, 131073, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Service operation 6 with the AppInfo attached. pushInfo is attached only when it is
     * Parcelable, and its push id then also goes on the main intent; a null pushInfo, as
     * notifyMarketUpdate passes, skips both.
     */
    private PendingIntent buildAppIntent(int id, AppInfo appInfo, PushInfo pushInfo) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 0);
        mainIntent.putExtra("PAGE_INDEX", 0);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        
        Intent downloadIntent = new Intent(context, DownloadActivity.class);
        downloadIntent.putExtra("PAGE_INDEX", 0);
        
        mainIntent.putExtra("EXTRA_CHILD_INTENT", downloadIntent);
        
        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 6);
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.putExtra("EXTRA_APP_INFO", appInfo);
        if (pushInfo != null && pushInfo instanceof Parcelable) {
            mainIntent.putExtra("EXTRA_PUSH_ID", pushInfo.getPushId());
            serviceIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable)pushInfo);
        } 
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent.getService(context, id, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Service operation without a child activity; notifyAppUpdatesNow passes type 7 for the silent
     * update button and notifyMarketUpdate type 8 for installing the downloaded self-update.
     */
    private PendingIntent buildOptIntent(int id, int type) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
                
        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", type);
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent.getService(context, id, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Uses service operation 3 and no app info.
     */
    public PendingIntent buildMainIntent(int tabIndex, int pageIndex, int id, String analysisInfo, Intent childIntent) {
        return buildMainIntent(tabIndex, pageIndex, id, analysisInfo, childIntent, 3, null);
    }
    
    /**
     * Optional child intent, analysis info and app info; when appInfo is given the service intent
     * also carries EXTRA_LAUNCH_WHEN_INSTALL set to 1 and the info itself. Request code id plus a
     * unique action makes each call a separate PendingIntent.
     */
    public PendingIntent buildMainIntent(int tabIndex, int pageIndex, int id, String analysisInfo, Intent childIntent, int opt, BaseAppInfo appInfo) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", tabIndex);
        mainIntent.putExtra("PAGE_INDEX", pageIndex);
        mainIntent.putExtra("EXTRA_ANALYSIS_INFO", analysisInfo);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        if (childIntent != null) {
            mainIntent.putExtra("EXTRA_CHILD_INTENT", childIntent);
        }
        
        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", opt);
        if (null != appInfo) {
            serviceIntent.putExtra("EXTRA_LAUNCH_WHEN_INSTALL", 1);
            serviceIntent.putExtra("EXTRA_APP_INFO", appInfo);
        }
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));

        return PendingIntent.getService(context, id, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Delegates with forceSwitch false.
     */
    public PendingIntent buildPushIntent(int tabIndex, int pageIndex, Intent child, int id, PushInfo pushInfo, int level_id) {
        return buildPushIntent(tabIndex, pageIndex, child, id, pushInfo, false, level_id);
    }

    /**
     * Service operation 4. A Parcelable pushInfo is marked with from-type -1 and attached to the
     * service intent. When bit 0x80 of level_id is set (128 or 130, not 256 or 1), the push also
     * goes on the main intent and the service intent is dispatched at once through
     * MainActivity.dispatchLaunchIntent; the notify methods then post nothing. EXTRA_FORCE_SWITCH
     * is set in every case, and forceSwitch only adds the bulletin flag.
     */
    public PendingIntent buildPushIntent(int tabIndex, int pageIndex, Intent child, int id, PushInfo pushInfo, boolean forceSwitch, int level_id) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", tabIndex);
        mainIntent.putExtra("PAGE_INDEX", pageIndex);
        mainIntent.putExtra("EXTRA_FORCE_SWITCH", true);
        if (forceSwitch) {
            mainIntent.putExtra("EXTRA_BULLETIN_FORCE_SWITCH", true);
        }
        
        Intent serviceIntent = new Intent(context, MarketService.class);
        
        if (child != null) {
            mainIntent.putExtra("EXTRA_CHILD_INTENT", child);
        }
        
        if (pushInfo != null && pushInfo instanceof Parcelable) {
            pushInfo.setFromType(-1);//表示由通知触发
            mainIntent.putExtra("EXTRA_PUSH_ID", pushInfo.getPushId());
            if ((level_id & 0x80) != 0) {
                mainIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable)pushInfo);
            }
            serviceIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable)pushInfo);            
        }
        
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 4);
        serviceIntent.putExtra("notification_id", id);
        
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
        if ((level_id & 0x80) != 0) {
            MainActivity.dispatchLaunchIntent(context, serviceIntent);
        }

        return PendingIntent.getService(context, id, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Builds an AppInfo from the push for AppDetailsActivity with data type 12 and the extra
     * "UPDATE:" plus the push id, under tab 4 and service operation 10. The request code is the id
     * getPushMessageId returns for the push type, which is the id the notification is posted
     * under.
     */
    public PendingIntent buildUpdatePushIntent(PushInfo pushInfo) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);

        Intent appIntent = new Intent(context, AppDetailsActivity.class);
        
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(pushInfo.getAppId());
        appInfo.setAppName(pushInfo.getAppName());
        appInfo.setPackageName(pushInfo.getPackageName());
        appInfo.setVersionCode(pushInfo.getVersionCode());
        appInfo.setSize(pushInfo.getSize());
        appInfo.setExtra("UPDATE:" + pushInfo.getPushId());
        
        appIntent.putExtra("EXTRA_DATA", appInfo);
        appIntent.putExtra("EXTRA_DATA_TYPE", 12);
        
        mainIntent.putExtra("EXTRA_CHILD_INTENT", appIntent);
        
        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 10);
        serviceIntent.putExtra("EXTRA_PUSH_INFO", "UPDATE:" + pushInfo.getPushId());
        
        int id = getPushMessageId(pushInfo.getPushType(), pushInfo.getPackageName());
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));        
        
        return PendingIntent.getService(context, id, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
 
    /**
     * Same id and operation as buildUpdatePushIntent but opens AppUpdateActivity for the pushed
     * package; notifyAppUpdatePush uses it for the button and buildUpdatePushIntent for the
     * content click.
     */
    public PendingIntent buildAppUpdateIntent(PushInfo pushInfo) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("TAB_INDEX", 4);

        Intent appUpIntent = new Intent(context, AppUpdateActivity.class);
        
        appUpIntent.putExtra("UPDATE_PKG", pushInfo.getPackageName());
        appUpIntent.putExtra("APP_UPDATE_PUSH_ID", "UPDATE:" + pushInfo.getPushId());
      
        mainIntent.putExtra("EXTRA_CHILD_INTENT", appUpIntent);
        
        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_MAIN_INTENT", mainIntent);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 10);
        serviceIntent.putExtra("EXTRA_PUSH_INFO", "UPDATE:" + pushInfo.getPushId());
        
        int id = getPushMessageId(pushInfo.getPushType(), pushInfo.getPackageName());
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));        
        
        return PendingIntent.getService(context, id, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * pushInfo must not be null: its launch params and text are read before the instanceof check.
     * With bit 0x80 in level_id the launch params are parsed and launched right away with the
     * argument 30; either way the PendingIntent for a later click is returned.
     */
    public PendingIntent buildLaunchIntent(int id, PushInfo pushInfo, int level_id) {
        Intent serviceIntent = new Intent(context, MarketService.class);
        serviceIntent.putExtra("EXTRA_OPT_TYPE", 4);
        serviceIntent.putExtra("notification_id", id);
        serviceIntent.putExtra("LAUNCH_PARAMS", pushInfo.getLaunchParams());        
        serviceIntent.putExtra("EXTRA_PUSHINFO", pushInfo.getPushInfoText());
        if (pushInfo != null && pushInfo instanceof Parcelable) {
            pushInfo.setFromType(-1);//表示由通知触发
            serviceIntent.putExtra("EXTRA_PUSH_INFO", (Parcelable)pushInfo);
        }
        serviceIntent.setAction(String.valueOf(System.currentTimeMillis()));
        if ((level_id & 0x80) != 0) {
            LaunchBaseInfo info = LaunchManager.getInstance().parse(pushInfo.getLaunchParams());
            if (info != null) {
                LaunchManager.getInstance().launch(info, context, 30);
            }
        }

        return PendingIntent.getService(context, id, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);        
    }
    
    /**
     * Broadcast to MarketReceiver carrying the id. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent with the same request code, so the receiver gets the newest extras.
     */
    private PendingIntent buildDeleteIntent(int id) {
        Intent intent = new Intent("cn.goapk.market.action.DELETE_SINGLE_INTENT_CLICK");
        intent.setClass(context, MarketReceiver.class);
        intent.putExtra("notification_id", id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    // ////////////////// general downloading notify /////////////////////////////////////

    public void cancelDownloading() {
        // Cancels 131074 only; unlike the empty-list case in refreshDownloadingNotification,
        // DaemonService.cancelForeground is not called.
        cancelNotification(131074);
    }
    
    /**
     * Rebuilds 131077, the aggregate of downloaded tasks. A single id whose task type is 0 or 5,
     * or whose task isReady, leaves the notification as it is; an empty downloaded list cancels
     * it.
     */
    protected void refreshDownloadedNotification(long[] ids, boolean showTicker) {
        Resources res = getResources();
        if (res == null || ids == null) return;

        DownloadInfo tickTask = null;
        if (ids.length == 1) {
            tickTask = AppDownloadManager.getInstance(context).getDownloadInfo(ids[0]);
            if (tickTask != null && (tickTask.getTaskType() == 0 
                    || tickTask.getTaskType() == 5)) {
                return;
            }
        }
        if (tickTask != null && tickTask.isReady()) {
            return;
        }
        
        String ticker = null;
        // getDownloadedList(true) is the list counted in the title and drawn as icons.
        List<DownloadInfo> downloadeds = AppDownloadManager.getInstance(context).getDownloadedList(true);
            
        int count = downloadeds.size();  
        if (count < 1) {
            cancelNotification(131077);
            return;
        }

        String title = res.getString(R.string.notification_download_complete_title, count);
        Bitmap[] icons = new Bitmap[4];
        int iconCount = 0;
        String contentText = null;
        
        // Collects at most four icons. Tasks that no longer resolve or give no bitmap are skipped
        // without leaving a gap, so addIcons can stop at the first null slot.
        for (int i = 0; i < downloadeds.size() && iconCount < 4; i++) {
            Logger.debug("== refreshDownloadedNotification  i = " + i + " iconCount:" + iconCount);
            DownloadInfo info = downloadeds.get(i);
            long taskId = info.getId();
            DownloadInfo task = AppDownloadManager.getInstance(context).getDownloadInfo(taskId);
           
            if (task != null) {
                // Type 6 tasks are local APK files, so the icon is read from the file path rather
                // than from a URL.
                boolean isApk = task.getTaskType() == 6;
                
                Bitmap bitmap = loadIcon(isApk ? task.getFilePath() : task.getIconUrl(), true, isApk);
                if (bitmap != null) {
                    Logger.debug("== refreshDownloadedNotification  iconBitmap != null " + i + " iconCount:" + iconCount);
                    icons[iconCount++] = bitmap;
                }
            }
        }
                    
        // A ticker is shown only for a single tick task in state 5 when showTicker is true;
        // otherwise the rebuild is silent.
        if (tickTask != null && tickTask.getState() == 5
                && showTicker) {
            ticker = res.getString(R.string.notification_download_complete_ticker, tickTask.getTitle());
        }
        
        count = downloadeds.size();
        // More than four tasks switch to the text for many. Example: 5 downloaded tasks give the
        // more variant, 3 give the other.
        if (count > 4) {
            contentText = context.getString(R.string.notification_download_complete_toinstall_more);
        } else {
            contentText = context.getString(R.string.notification_download_complete_toinstall_one);
        }
        
        PendingIntent pendIntent = buildDownloadIntent(1, 131077);
        Notification notification = null;
        
        // The install label is plural for more than one task; its intent opens the downloaded page
        // with INSTALL_ALL_DOWNLOADED true.
        String installText = (count > 1) ? context.getString(R.string.notification_installs) : context.getString(R.string.notification_install);
        NotifyAction installAction = new NotifyAction(installText, buildDownloadIntent(1, 131077, true));
        if (Build.VERSION.SDK_INT < 16) {
            notification = buildNotification(R.drawable.stat_download_complete, -1, getDefaultIcon(), -1, System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL, ticker, title, contentText, pendIntent, buildDeleteIntent(131077));
        } else {
            // The install action goes into the collapsed layout, and the icon row is added to that
            // same layout afterwards.
            notification = buildRemoteNotification(R.drawable.stat_download_complete, -1, getDefaultIcon(), -1, System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL, ticker, title, contentText, pendIntent, buildDeleteIntent(131077), true, installAction, 14);
            addIcons(notification, icons);
        }          
        postNotification(131077, notification);
    }
    
    /**
     * Rebuilds 131078 from AppDownloadManager's waiting list. ids[0], when present, is the tick
     * task, which produces a ticker only in state 4.
     */
    protected void refreshFailedNotification(long[] ids) {
        Resources res = getResources();
        if (res == null) return;
        
        DownloadInfo tickTask = null;
        if (ids != null && ids.length != 0) {
            tickTask = AppDownloadManager.getInstance(context).getDownloadInfo(ids[0]);
        }
        
        String ticker = null;
        List<DownloadInfo> failed = AppDownloadManager.getInstance(context).getWaitingList();
        
        StringBuilder contentSb = new StringBuilder();
        
        if (tickTask != null && tickTask.getState() == 4) {
            ticker = res.getString(R.string.notification_download_failed_ticker, tickTask.getTitle());
        }
        String title = null;
        int size = failed.size();
        String contentText = null;
        // An empty list cancels the notification; one entry uses the failed-ticker string with its
        // title; several give a count title and a content naming two tasks.
        if (size < 1) {
            cancelNotification(131078);
            return;
        } else if (size == 1) {
            title = res.getString(R.string.notification_download_failed_ticker, failed.get(0).getTitle());
            contentText = context.getString(R.string.notification_download_failed_content_one);
        } else {
            title = res.getString(R.string.notification_download_failed_title_one, size);
             // Names two entries, preferring the tick task. Example with [A, B, C] and tick task B
             // in state 4: at i=0 A differs, giving B, comma, A. With tick task A: i=0 appends A
             // and a comma, i=1 appends B. With tick task B in another state, no ticker: i=0
             // appends A, i=1 skips B, i=2 appends C.
             for (int i = 0; i < failed.size(); i++) {
                 DownloadInfo info = failed.get(i);
                 if (i == 0){
                     if (ticker != null && info.getId() != tickTask.getId()) {
                         contentSb.append(tickTask.getTitle()).append('、');
                         contentSb.append(info.getTitle());
                         break;
                     }
                     contentSb.append(info.getTitle()).append('、');
                     continue;
                 }
                 if (tickTask == null || info.getId() != tickTask.getId()) {
                     contentSb.append(info.getTitle());
                     break;
                 }
             }
             contentText = context.getString(R.string.notification_download_failed_content, contentSb.toString());
        }
        
        PendingIntent pendIntent = buildDownloadIntent(0, 131078);
        
        Notification notification = null;
        
        // Below API 16 the reflective builder, otherwise the standard custom layout; neither
        // variant adds buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = buildNotification(R.drawable.stat_error, -1, getDefaultIcon(), -1, System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL, ticker, title, contentText, pendIntent,
                    buildDeleteIntent(131078));
        } else {
            notification = buildStandardNotification(R.drawable.stat_error, -1, getDefaultIcon(), -1, System.currentTimeMillis(),
                    Notification.FLAG_AUTO_CANCEL, ticker, title, contentText, pendIntent,
                    buildDeleteIntent(131078));
        }

        postNotification(131078, notification);
    }
    
    /**
     * The downloaded notification is refreshed first, so the installed task drops out of the
     * aggregate before its own notification is posted. The id comes from the task-id map, which is
     * the one cancelByAppId and onPauseCleared use.
     */
    public void notifyInstallComplete(long taskId, String packageName, String appName) {
        Resources res = getResources();
        if (res == null) return;
        
        refreshDownloadedNotification(new long[] { taskId }, false);
       
        int id = getAppNotifyId(taskId);
        // The installed package's launch intent is the click target; a package without one gets an
        // empty Intent.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            i = new Intent();
        }
        Logger.debug("packageName:" + packageName + " notiId:" + id + " size:" + installNotifyIds.size());
        // Recorded by package so a later removal or failed download of that package cancels this
        // notification through cancelNotificationByKey.
        installNotifyIds.put(packageName, id);
        String ticker = res.getString(R.string.notification_install_complete_ticker, TextUtils.isEmpty(appName) ? FormatUtils.nullToEmpty(appName) : appName.trim());
                
        String title = res.getString(R.string.notification_install_complete_title);

        String text = res.getString(R.string.notification_install_complete_content, TextUtils.isEmpty(appName) ? FormatUtils.nullToEmpty(appName) : appName.trim());

        // Request code 0 is shared by every install notification; launch intents of different
        // packages differ in component, so each still gets its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = buildNotification(R.drawable.stat_download_complete, -1,
                    getDefaultIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, ticker, title, text,
                    contentIntent, buildDeleteIntent(id));
        } else {
            notification = buildStandardNotification(R.drawable.stat_download_complete, -1,
                    getDefaultIcon(), -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, ticker, title, text,
                    contentIntent, buildDeleteIntent(id));
        }

        postNotification(id, notification);
    }
    
    /**
     * Goes through getAppNotifyId, so an unknown key allocates a new id before it is cancelled.
     */
    private void cancelByAppId(long appId) {
        cancelNotification(getAppNotifyId(appId));
    }
    
    /**
     * Posts 131072 for a new version of this app. The content click opens MarketUpdateDialog as
     * the child of MainActivity. The update button runs service operation 8 when downloaded is
     * true, otherwise buildAppIntent with AppManager's self-update info.
     */
    public void notifyMarketUpdate(String updateInfo, boolean downloaded, boolean isSilentApp) {
        Resources res = getResources();
        if (res == null) return;
        
        Intent contentServiceIntent = new Intent(context, MarketUpdateDialog.class);
        contentServiceIntent.putExtra("EXTRA_PUSH_INFO", updateInfo);
        contentServiceIntent.putExtra("EXTRA_SILENT_DOWNLOADED", isSilentApp);
        // Above API 18 the dialog intent gets a unique action as well, so it never equals an
        // earlier child intent.
        if (Build.VERSION.SDK_INT > 18) {
            contentServiceIntent.setAction(String.valueOf(System.currentTimeMillis()));
        }
        PendingIntent contentIntent = null;
        contentIntent = buildMainIntent(0, 0, 131072, null, contentServiceIntent);

        String ticker = res.getString(R.string.notification_market_update_ticker);
        CharSequence contentTitle = res.getString(R.string.notification_market_update_ticker);
        // Three cases: downloaded and silent, downloaded but not silent, not downloaded. The
        // pre-16 branch below replaces this text with its own strings.
        String contentText = downloaded ? res.getString(isSilentApp ? R.string.notification_market_silent_update_content :  R.string.notification_market_update_content_no_silent)
                : res.getString(R.string.notification_market_update_content);

        NotifyAction detailAction = null;
        NotifyAction updateAction = null;
        List<NotifyAction> actions = new ArrayList<NotifyAction>(2);
        
        // The button label and target follow downloaded: install with operation 8, or update
        // through buildAppIntent.
        updateAction = new NotifyAction(downloaded ? res.getString(R.string.notification_install) :
            res.getString(R.string.notification_update), downloaded ? buildOptIntent(131072, 8) 
            : buildAppIntent(131072, AppManager.getInstance(context).getMarketUpdate(), null));
        detailAction = new NotifyAction(res.getString(R.string.notification_detail), contentIntent);
        actions.add(detailAction);
        actions.add(updateAction);
        
        Notification notification = null;
        // The pre-16 path passes the actions to buildReflectNotification, which adds buttons only
        // on API 16 and above.
        if (Build.VERSION.SDK_INT < 16) {
            if (downloaded) {
                contentText = res.getString(isSilentApp ? R.string.notification_anzhi_update_download : R.string.notification_market_update_content_no_silent);
            } else {
                contentText = res.getString(R.string.notification_anzhi_update_undownload);
            }
            notification = buildReflectNotification(R.drawable.stat_logo, -1, getDefaultIcon(), -1,
                    System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, ticker, contentTitle, contentText, contentIntent,
                    buildDeleteIntent(131072), actions);
        } else {
            notification = buildRemoteNotification(R.drawable.stat_logo, -1, getDefaultIcon(), -1,
                    System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, ticker, contentTitle, contentText, contentIntent,
                    buildDeleteIntent(131072), true, updateAction, 14);
            // From API 16 the expanded view shows version, size and description of the
            // self-update. A delta update shows the size change; a silent download replaces either
            // with the zero-size text.
            MarketUpdateInfo marketUpdate = AppManager.getInstance(context).getMarketUpdate();
            String text = context.getString(R.string.version_text,  marketUpdate.getVersionName());
            CharSequence size;
            if (marketUpdate.isDelta()) {
                size = FormatUtils.buildSizeChangeText(context, marketUpdate.getSize(), marketUpdate.getDeltaSize(),
                        res.getColor(R.color.item_delta_text), true);
            } else {
                size = res.getString(R.string.size_text, FormatUtils.formatSizeBytes(marketUpdate.getSize()));
            }
            if (isSilentApp) {
                size = FormatUtils.buildSizeZeroText(context, marketUpdate.getSize(),
                        res.getColor(R.color.item_delta_text), true);
            }
            addMarketUpdateView(notification, getDefaultIcon(), System.currentTimeMillis(), contentTitle,
                    text, size, marketUpdate.getDescription());
            // Runs after addMarketUpdateView, so the buttons go into that expanded view rather
            // than into a clone of the collapsed one.
            addActions(notification,actions);
        }
        
        postNotification(131072, notification);

    }  
    
    public void cancelMarketUpdate() {
        cancelNotification(131072);
    }

    /**
     * Delegates with forceCount false.
     */
    public void notifyAppUpdates(final int originCount, final boolean isSilentApp, 
            String push, boolean enableAD, boolean isSilentAD, boolean forceUpdate) {
        notifyAppUpdates(originCount, isSilentApp, push, enableAD, isSilentAD, forceUpdate, false);
    }
    
    /**
     * Computes ticker, title and content for 131073 and hands them to notifyAppUpdatesNow. A count
     * of 0 cancels it. Nothing happens unless enableAD, a non-null push, the update-notify setting
     * or forceUpdate allows it.
     */
    public void notifyAppUpdates(final int originCount, final boolean isSilentApp, 
            String push, boolean enableAD, boolean isSilentAD, boolean forceUpdate, boolean forceCount) {
        if (originCount == 0) {
            cancelNotification(131073);
            return;
        }
        if (!enableAD && push == null && !SettingsManager.getInstance(context).isAppUpdateNotify() && !forceUpdate) {
            return;
        }
        
        Resources res = getResources();
        if (res == null) return;
        
        // The start time is taken only when 131073 has no stored notification; later rebuilds
        // reuse it.
        if (notifications.get(131073) == null) {
            updateStartTime = System.currentTimeMillis();
        }
        
        // 131073 is marked active before the notification is built. The listener callbacks read
        // this mark when deciding whether to refresh.
        activeNotifyIds.add(131073);

        final PendingIntent contentIntent = buildUpdateIntent(false);

        List<AppUpdateInfo> updates = new ArrayList<AppUpdateInfo>();
        final StringBuilder sb = new StringBuilder();
        final List<String> names = new ArrayList<String>();
        long size = 0;
        // With forceCount only updates whose download is in state 5, isReady and not disabled
        // count, adding full sizes. Example: qualifying apps of 10, 20 and 5 MB give size 35 MB
        // and a text naming the first two.
        if (forceCount) {
            List<AppUpdateInfo> allUpdates = AppManager.getInstance(context).getAllUpdates();
            for (int i = 0; i < allUpdates.size(); i++) {
                AppUpdateInfo app = allUpdates.get(i);
                if (app != null) {
                    DownloadInfo downloadInfo = AppDownloadManager.getInstance(context).getDownloadInfo(app.getAppId());
                    if (downloadInfo != null && downloadInfo.getState() == 5 
                            && downloadInfo.isReady() && !downloadInfo.isDisabled()) {
                        size += app.getSize();
                        names.add(app.getName());
                        updates.add(app);
                        // Names are appended for the first two qualifying apps only, separated by
                        // the enumeration comma.
                        if (names.size() <= 2) {
                            if (names.size() > 1) {//避免第一个有顿号
                                sb.append("、");
                            }
                            sb.append(app.getName());
                        }
                    }
                }
            }
        }
        // Without forceCount, or when nothing qualified, names and text restart from
        // getUpdates(false). size is still 0 at that point, because no app was added in the forced
        // loop.
        if (!forceCount || updates.size() == 0) {
            names.clear();
            sb.setLength(0);
            updates = AppManager.getInstance(context).getUpdates(false);
            for (int i = 0; i < updates.size(); i++) {
                AppUpdateInfo app = updates.get(i);
                if (app != null) {
                    DownloadInfo downloadInfo = AppDownloadManager.getInstance(context).getDownloadInfo(app.getAppId());
                    // Downloaded updates add their full size; undownloaded delta updates add size
                    // minus delta size, so 50 MB with a 10 MB delta adds 40 MB; any other update
                    // adds nothing.
                    if (downloadInfo != null && downloadInfo.getState() == 5) {
                        size += app.getSize();
                    } else if (app.isDelta()) {
                        size += app.getSize() - app.getDeltaSize();
                    }
                    names.add(app.getName());
                    // Only indices 0 and 1 reach the short text; every non-null entry still goes
                    // into names.
                    if (i < 2) {
                        if (i != 0) {//避免第一个有顿号
                            sb.append("、");
                        }
                        sb.append(app.getName());
                    }
                }
            }
        }
        
        CharSequence ticker = null;
        // With a positive size the ticker includes the formatted size; otherwise the shorter
        // count-only strings are used.
        if (size > 0) {
            final String formattedSize = FormatUtils.formatSizeStyled(size, false);
            if (isSilentAD) {
                ticker = res.getString(R.string.notification_app_silent_update_ticker, originCount);
            } else {
                ticker = res.getString(R.string.notification_app_update_ticker, originCount, formattedSize);
            }
            Logger.debug("==== res.getString(R.string.notification_app_update_ticker, updateCount, str):" + res.getString(R.string.notification_app_update_ticker, originCount, formattedSize));
            if (!isSilentAD) {
                // The color span is placed by length, so the ticker resource must end with the
                // size. Example: a 20-character ticker ending in a 6-character size colors
                // characters 14 to 20.
                int start = ticker.length() - formattedSize.length();
                ticker = StringUtils2.colorSpan((String) ticker, res.getColor(R.color.update_notify_delta_size_color), start, ticker.length());
            }
        } else {
            if (isSilentAD) {
                ticker = res.getString(R.string.notification_app_silent_update_ticker, originCount);
            } else {
                ticker = res.getString(R.string.notification_app_update, originCount);
            }
        }
        
        String contentText = null;
        // More than four updates select the plural resources; the non-silent variants get a
        // trailing space after the names.
        if (originCount > 4) {
            contentText = isSilentAD ? res.getString(R.string.notification_app_silent_updates_contents, sb.toString()) : res.getString(R.string.notification_app_updates_content, sb.append(" ").toString());
        } else {
            contentText = isSilentAD ? res.getString(R.string.notification_app_silent_updates_content, sb.toString()) : res.getString(R.string.notification_app_update_content, sb.append(" ").toString());
        }
       
        // isSilentApp only decides whether a ticker is passed; the ticker also becomes the title.
        // isSilentAD, enableAD and forceUpdate fill the callee's isSilentApp, enableAD and
        // isSilentAD parameters, in that order.
        notifyAppUpdatesNow(originCount, isSilentApp ? ticker : null, ticker, contentText, names, contentIntent, isSilentAD, enableAD, forceUpdate, updates);
    }
    
    /**
     * Posts 131073. Here isSilentApp holds the caller's isSilentAD and isSilentAD holds its
     * forceUpdate. Below API 16 the notification is built and posted on the calling thread with
     * contentText; from 16 the work runs on a TaskRunner thread, where icons may be fetched over
     * the network, and contentText is replaced by a generic line plus an expanded list.
     */
    private void notifyAppUpdatesNow(final int count, final CharSequence ticker,
            final CharSequence contentTitle, final CharSequence contentText, final List<String> names,
            final PendingIntent contentIntent, final boolean isSilentApp, final boolean enableAD, final boolean isSilentAD, final List<AppUpdateInfo> updates) {
        if (Build.VERSION.SDK_INT < 16) {
            Notification notification = buildNotification(R.drawable.stat_logo, -1, getDefaultIcon(), -1,
                    updateStartTime, Notification.FLAG_AUTO_CANCEL, ticker, contentTitle, contentText,
                    contentIntent, buildDeleteIntent(131073));
            postNotification(131073, notification);
        } else {
            TaskRunner.execute(new Runnable() {

                @Override
                public void run() {
                    // Holding lock keeps concurrent rebuilds from interleaving; the updates list
                    // passed in is sorted in place.
                    synchronized (lock) {
                        // Newest update time first. Times are parsed as longs, and a pair that
                        // fails to parse compares as equal. Example: times 200 and 100 are ordered
                        // 200, then 100.
                        Collections.sort(updates, new Comparator<AppUpdateInfo>() {
                            @Override
                            public int compare(AppUpdateInfo arg0, AppUpdateInfo arg1) {
                                return compareByVersion(arg0, arg1);
                            }

                            public int compareByVersion(AppUpdateInfo object1,
                                    AppUpdateInfo object2) {
                                int result = 0;
                                try {
                                    long  id1 = Long.valueOf(object1.getUpdateTime());
                                    long  id2 = Long.valueOf(object2.getUpdateTime());
                                    if (id1 > id2) {
                                        result = -1;
                                    } else if (id1 < id2) {
                                        result = 1;
                                    }
                                } catch (Exception e) {
                                    // unparsable update time keeps the order
                                }
                                return result;
                            }
                        });
                        int iconCount = 0;
                        Bitmap[] icons = new Bitmap[4];
                        
                        // Takes the first four icons that load, in the sorted order.
                        for (int i = 0; i < updates.size()
                                && iconCount < 4; i++) {
                            AppUpdateInfo info = updates.get(i);
                            if (info != null) {
                                String iconUrl = info.getIconUrl();
                                Bitmap iconBitmap = loadIcon(iconUrl, true);
                                if (iconBitmap != null) {
                                    icons[iconCount] = iconBitmap;
                                    iconCount++;
                                }
                            }
                        }
                        
                        String standardContentText = null;
                        
                        // A single space replaces the names in the collapsed text; the names go
                        // into the expanded view below.
                        if (names.size() > 4) {
                            standardContentText = isSilentApp ? context.getString(R.string.notification_app_silent_updates_contents, " ") : context.getString(R.string.notification_app_updates_content, " ");
                        } else {
                            standardContentText = isSilentApp ? context.getString(R.string.notification_app_silent_updates_content, " ") : context.getString(R.string.notification_app_update_content, " ");
                        }
                        Logger.debug("==== NotificationAction standardContentText:" + standardContentText);
                        
                        List<NotifyAction> actions = new ArrayList<NotifyAction>(2);
                        // Install wording for silent updates, update wording otherwise, plural
                        // when count is above 1.
                        String updateText = isSilentApp ? (count > 1 ? context.getString(R.string.notification_installs) : context.getString(R.string.notification_install)) 
                                : (count > 1 ? context.getString(R.string.notification_updates) : context.getString(R.string.notification_update));
                        // The silent case runs service operation 7; otherwise the button opens the
                        // one-key update page.
                        NotifyAction updateAction = new NotifyAction(updateText,
                                isSilentApp ? buildOptIntent(131073, 7) : buildUpdateIntent(true));
                        NotifyAction detailAction = new NotifyAction(context.getString(R.string.notification_detail),
                                contentIntent);
                        actions.add(detailAction);
                        actions.add(updateAction);
                        Notification notification = buildRemoteNotification(
                                R.drawable.stat_logo,
                                0, getDefaultIcon(), -1,
                                System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL,
                                ticker, contentTitle, standardContentText, contentIntent,
                                buildDeleteIntent(131073), true, updateAction, 14);
                        notification.priority = Notification.PRIORITY_DEFAULT;
                        // Keeps the first-post time, or uses now if it was never set.
                        notification.when = updateStartTime <= 0 ? System.currentTimeMillis() : updateStartTime;
                        addIcons(notification, icons);
                        StringBuilder sb = new StringBuilder();
                        // The expanded text names at most 30 apps. Example: 35 updates list the
                        // first 30 names with the plural resource, while 12 list all 12 with the
                        // singular one.
                        int temp = updates.size() > 30 ? 30 : updates.size();
                        for (int i = 0; i < temp; i++) {
                            if (i != 0) {
                                sb.append("、");
                            }
                            sb.append(updates.get(i).getName());
                        }
                        
                        String expandedContentText = updates.size() > 30 ? ( isSilentApp ? context.getString(R.string.notification_app_silent_updates_contents, sb.append(" ").toString()) :  context.getString(R.string.notification_app_updates_content, sb.append(" ").toString())) :
                            isSilentApp ? context.getString(R.string.notification_app_silent_updates_content, sb.append(" ").toString()) : context.getString(R.string.notification_app_update_content, sb.append(" ").toString());
                        // The expanded view is set before addActions, so the buttons go into it.
                        addBigTextView(notification, getDefaultIcon(), System.currentTimeMillis(), contentTitle, expandedContentText);
                        addActions(notification,actions);
                        // 131073 was already marked active in notifyAppUpdates, so a first post
                        // is recognised by the missing stored notification.
                        if (notifications.get(131073) == null || enableAD || isSilentAD) {
                            // When none of the three conditions holds, the rebuilt notification is
                            // dropped and the one showing stays.
                            postNotification(131073, notification);
                        }
                    }
                }
            });	
        }
    }

    public void cancelAppUpdate() {
        cancelNotification(131073);
    }

    /**
     * Reads the ids saved by earlier calls, possibly by an earlier process, cancels each in the
     * system and drops its stored object; null entries are skipped. The set is saved again only if
     * some of these ids were also in activeNotifyIds.
     */
    public void cancelUpdateNotifications() {
        List<Integer> ids = AppPreferenceStore.getInstance(context).getNotificationIds();
        if (ids != null) {
            for (Integer id : ids) {
                try {
                    if (notificationManager != null && id != null) {
                        notificationManager.cancel(id);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                synchronized (notifications) {
                    if (id != null) notifications.remove(id);
                }
            }
            if (activeNotifyIds.removeAll(ids)) {
                synchronized (notifications) {
                    AppPreferenceStore.getInstance(context).saveNotificationIds(activeNotifyIds);
                }
            }
        }
    }
    
    /**
     * Refreshes with no push, forceCount true and isSilentAD false, through refreshUpdateCount.
     */
    private void refreshAppUpdates(boolean isSilentApp, boolean enableAD) {
        refreshUpdateCount(isSilentApp, null, enableAD);
    }    
 
    /**
     * Shows a ticker only if 131073 is not already active; counting is forced, the post is marked
     * silent and forceUpdate is true.
     */
    public void notifyUpdateCount(String push, int count) {
        notifyAppUpdates(count, !activeNotifyIds.contains(131073), push, false, true, true, true);
    }
    
    public void refreshUpdateCount(boolean isSilentApp, String push, boolean enableAD) {
        refreshUpdateCount(isSilentApp, push, enableAD, false, true);
    }
    
    /**
     * Recounts the visible updates and forwards to notifyAppUpdates; returns without doing
     * anything while isImageLoadingOn is false.
     */
    public void refreshUpdateCount(boolean isSilentApp, String push, boolean enableAD, boolean isSilentAD, boolean forceCount) {
        if (!SettingsManager.getInstance(context).isImageLoadingOn()) {
            return;
        }
        // Kept for hasUpdateForPackage as well as counted here.
        updateList = AppManager.getInstance(context).getVisibleUpdates();
        int count = updateList == null ? 0 : updateList.size();
      
        // With forceCount, isSilentAD ends true only if every visible update has a ready, enabled
        // download in state 5. An empty list leaves the caller's value, but count is then 0 and
        // notifyAppUpdates cancels.
        if (forceCount && updateList != null) {
            for (int i = 0; i < updateList.size(); i++) {
                AppUpdateInfo app = updateList.get(i);
                DownloadInfo downloadInfo = AppDownloadManager.getInstance(context).getDownloadInfo(
                        app.getAppId());
                if (downloadInfo == null || downloadInfo.getState() != 5 
                        || !downloadInfo.isReady() || downloadInfo.isDisabled()) {
                    isSilentAD = false;
                    break;
                }
                isSilentAD = true;
            }
        }
        // A silent all-downloaded state found without a push stores the current time through
        // setSilentUpdateTms.
        if (push == null && isSilentAD && forceCount) {
            AppPreferenceStore.getInstance(context).setSilentUpdateTms(System.currentTimeMillis());
        }
        Logger.debug("==== refreshAppUpdateCount refreshAppUpdateCount");
        // forceUpdate is false here, so a push, enableAD or the user setting must allow the post.
        notifyAppUpdates(count, isSilentApp, push, enableAD, isSilentAD && forceCount, false);
    }

    //// PackageListener
    public void refreshForPackage(String packageName) {
        // Refreshes only when 131073 is showing and the package is in the cached updateList.
        if (activeNotifyIds.contains(131073) && hasUpdateForPackage(packageName)) {
            refreshAppUpdates(false, true);
        }
    }
    
    @Override
    public void onPackageAdded(PackageInfo pkg, boolean replacing) {
        if (pkg != null) {
            refreshForPackage(pkg.packageName);
            // The download matching the installed package version triggers a rebuild of 131077
            // from the current downloaded list.
            DownloadInfo downloadInfo = AppDownloadManager.getInstance(context).findByPackageVersion(
                    pkg.packageName, pkg.versionCode);
            if (downloadInfo != null) {
                refreshDownloadedNotification(new long[] { downloadInfo.getId() }, false);
            }
            // On replacement, the push notification recorded for the package is cancelled and its
            // entry removed.
            if (replacing && packageNotifyIds != null && packageNotifyIds.containsKey(pkg.packageName)) {
                cancelNotification(packageNotifyIds.get(pkg.packageName));
                packageNotifyIds.remove(pkg.packageName);
            }
        }
    }
    
    @Override
    public void onPackageRemoved(String packageName, boolean replacing) {
        // Same update check as refreshForPackage, against the cached list.
        if (activeNotifyIds.contains(131073) && hasUpdateForPackage(packageName)) {
            refreshAppUpdates(false, true);
        }
        
        // An install-complete notification for the removed package is cancelled as well.
        cancelNotificationByKey(packageName);
        
        if (packageNotifyIds != null && packageNotifyIds.containsKey(packageName)) {
            cancelNotification(packageNotifyIds.get(packageName));
            packageNotifyIds.remove(packageName);
        }
    }
    
    /**
     * Searches the snapshot from the last refreshUpdateCount rather than querying AppManager.
     */
    private boolean hasUpdateForPackage(String packageName) {
        List<AppUpdateInfo> upList = this.updateList;
        
        if (upList != null) {
            for (int i = 0; i < upList.size(); i++) {
                AppUpdateInfo app = upList.get(i);
                if (app != null && app.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Queries AppManager's visible updates on each call, unlike hasUpdateForPackage.
     */
    private boolean hasUpdateForApp(long appId) {
        List<AppUpdateInfo> upList = AppManager.getInstance(context).getVisibleUpdates();
        
        if (upList != null) {
            for (int i = 0; i < upList.size(); i++) {
                AppUpdateInfo app = upList.get(i);
                if (app != null && app.getAppId() == appId) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /// StatusListener
    @Override
    public void onStateChanged(boolean updatable) {
        Logger.debug("==== NotiManager onDeltaUpdatableChange onDeltaUpdatableChange");
        // Refreshes only a 131073 that is already showing; updatable becomes isSilentApp, which
        // decides whether a ticker appears.
        if (activeNotifyIds.contains(131073)) {
            refreshAppUpdates(updatable, true);
        }
    }
    
    @Override
    public void onStatus(int result, int count, String push, boolean notifyBarOnly) {
        Logger.debug("==== NotiManager onAppUpdateChecked onAppUpdateChecked informingCount:" + count);
        // notifyBarOnly forces a refresh even when 131073 is not showing and also decides the
        // ticker; enableAD is true only when it is already showing.
        if (notifyBarOnly || activeNotifyIds.contains(131073)) {
            refreshUpdateCount(notifyBarOnly, push, activeNotifyIds.contains(131073));
        }
    } 
    
    @Override
    public void onStatusCode(int count) {
        Logger.debug("==== NotiManager onInformingUpdateCountChanged onInformingUpdateCountChanged informingCount:" + count);
        // A count change only refreshes an update notification already showing.
        if (activeNotifyIds.contains(131073)) {
            refreshAppUpdates(false, true);
        }
    }
    //////////////////Download//////////
    
    @Override
    public void onInfoChanged(DownloadInfo info) {
        // Any task info change rebuilds 131074 with this task as the ticker task.
        refreshDownloadingNotification(new long [] { info.getId() }, true);    
    }    
    
    @Override
    public void onIdsStateChanged(long[] ids, int state, int mode) {
        Logger.debug("==== NotiManager onDownloadStateChanged onDownloadStateChanged newState " + state);
        // State codes as handled here: 1 rebuilds downloading with a ticker; 2, 3 and 8 rebuild it
        // silently; 4 and 10 also cancel install notifications of the packages and rebuild the
        // failed notification; 5 rebuilds downloading and downloaded and may refresh or post the
        // update notification; others do nothing.
        switch (state) {
        case 1:
            refreshDownloadingNotification(ids, true);
            // A showing 131078 is rebuilt from the current waiting list as well.
            if (activeNotifyIds.contains(131078)) {
                Logger.error("unfind STATE_DOWNLOADING refresh!");
                refreshFailedNotification(ids);
            }
            break;
        case 2:
            refreshDownloadingNotification(ids, false);
            break;
        case 3:
        case 8:
            refreshDownloadingNotification(ids, false);
            break;
        case 4:
        case 10:
            // Tasks that no longer resolve are skipped.
            for (long id : ids) {
                DownloadInfo info = AppDownloadManager.getInstance(context).getDownloadInfo(id);
                if (info != null) {
                    cancelNotificationByKey(info.getPackageName());
                }
            }
            refreshDownloadingNotification(ids, false);            
            refreshFailedNotification(ids);
            break;
        case 5:
            refreshDownloadingNotification(ids, false);
            // Mode 6 suppresses the completion ticker.
            refreshDownloadedNotification(ids, mode != 6);
            if (SettingsManager.getInstance(context).isImageLoadingOn()) {
                // Only ids[0] is inspected. A task that is not ready and is not this app's own
                // package refreshes a showing 131073 if that app has an update, and ends the case
                // there.
                DownloadInfo info = AppDownloadManager.getInstance(context).getDownloadInfo(ids[0]);
                if (info != null && !info.isReady() && !context.getPackageName().equals(info.getPackageName())) {
                    if (activeNotifyIds.contains(131073) && ids.length != 0 && hasUpdateForApp(ids[0])) {
                        refreshAppUpdates(false, true);
                    }
                    break;
                }

                int count = AppManager.getInstance(context).countUpdates();        
                List<AppUpdateInfo> upList = AppManager.getInstance(context).getVisibleUpdates();
                boolean isDownloadAll;
                if (upList != null) {
                    isDownloadAll = false;
                    for (int i = 0; i < upList.size(); i++) {
                        AppUpdateInfo app = upList.get(i);
                        DownloadInfo downloadInfo = AppDownloadManager.getInstance(context).getDownloadInfo(
                                app.getAppId());
                        if (downloadInfo == null || downloadInfo.getState() != 5 
                                || !downloadInfo.isReady() || downloadInfo.isDisabled()) {
                            isDownloadAll = false;
                            break;
                        }
                        isDownloadAll = true;
                    }
                } else {
                    isDownloadAll = false;
                }

                // The condition reduces to: every visible update is downloaded, ready and enabled,
                // and shouldSilentUpdate allows it. Then a silent, forced post is made with push
                // "-1"; otherwise a showing 131073 is only refreshed.
                if (isDownloadAll && (!isDownloadAll || AppPreferenceStore.getInstance(context).shouldSilentUpdate())) {
                    Logger.debug("==== NotiManager onDownloadStateChanged isDownloadAll:" + isDownloadAll);
                    notifyAppUpdates(count, isDownloadAll, "-1", false, isDownloadAll, isDownloadAll);
                    break;
                }
                Logger.debug("==== NotiManager onDownloadStateChanged \u5982\u679c\u5168\u90e8\u96f6\u6d41\u91cf\u66f4\u65b0\u4e0b\u8f7d\u5b8c\u6210\u5219\u63d0\u793a  return isDownloadAll:"
                        + isDownloadAll);
                if (activeNotifyIds.contains(131073)) {
                    refreshAppUpdates(false, true);
                }
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onProgress(long taskId, long position, long total) {
        // Progress ticks rebuild 131074 without a ticker; the per-task bars come from
        // addDownloadingView.
        refreshDownloadingNotification(new long[] { taskId }, false);		
    }

    @Override
    public void onIdsChanged(long[] ids) {
        Logger.debug("==== onDownloadDeleted onDownloadDeleted");
        // Deleted tasks: downloading is rebuilt, and downloaded and failed only if they are
        // showing.
        refreshDownloadingNotification(ids, false);        
        if (activeNotifyIds.contains(131077)) {
            refreshDownloadedNotification(ids, false);
        }
        if (activeNotifyIds.contains(131078)) {
            refreshFailedNotification(ids);
        }

        // A showing update notification whose first id has an update is recounted and reposted
        // with forceUpdate true.
        if (activeNotifyIds.contains(131073) 
                && SettingsManager.getInstance(context).isImageLoadingOn()
                && ids.length != 0 && hasUpdateForApp(ids[0])) {
            notifyAppUpdates(AppManager.getInstance(context).countUpdates(), false, null, false, false, true);
        }
    }	
    
    @Override
    public void onDownloadComplete(long taskId) {
        
    }	
    
    @Override
    public void onDownloadUpdated(long taskId, boolean patched) {
        // A patched download returns at once. Otherwise the per-id notification is cancelled and
        // the package installer is started on the file through a file URI; a failing startActivity
        // is logged.
        if (patched) {
            return;
        }
        cancelByAppId(taskId);
        
        DownloadInfo mTask = AppDownloadManager.getInstance(context).getDownloadInfo(taskId);
        if (mTask != null) {
            String filePath = mTask.getFilePath();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
            if (context != null) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }
    
    @Override
    public void onPauseCleared(long packageId) {
        // Uses the same task and app id map as the install notifications, allocating an id if the
        // key is unknown.
        cancelNotification(getAppNotifyId(packageId));
    }

    ////////////////PUSH//////////
    @Override
    public void onPushFinished() {
    }
    
    @Override
    public void onPushReceived(List<PushInfo> pushs, int level_id, final String pId) {
        // A null entry ends processing of the rest of the list. Without bit 0x80, a push that may
        // not show while unlaunched is skipped while the app is not launched.
        for (int i = 0; i < pushs.size(); i++) {
            PushInfo push = pushs.get(i);
            if (push == null) {
                break;
            }
            Logger.error("pId:" + pId);
            if ((level_id & 0x80) == 0 
                    && !push.canPushWhenUnlaunched() 
                    && !MarketBaseActivity.isLaunched()) {
                Logger.warn("Can not push when unlaunched. push info " + push.getPushInfoText());
                continue;
            }
            
            // With bit 0x80, only the push whose id string equals pId is handled.
            if ((level_id & 0x80) != 0 
                    && !pId.equals("" + push.getPushId())) {
                Logger.warn("is not in levle 128 push info " + push.getPushInfoText());
                continue;
            }
            // Each handled push except types 4 and 9 is recorded as displayed, including types
            // with no branch below.
            if (push.getType() != 4 && push.getType() != 9) {
                AdAnalyticsManager.getInstance().recordDisplayed(push);
            }
            
            // Type codes: 1 and 5 bulletin, 2 subject, 3 app, 6 action, 8 web, 10 topic; any other
            // type posts nothing. The casts assume each type comes as the matching subclass.
            switch (push.getType()) {
            case 1:
            case 5:
                notifyBulletinPush((BulletinPushInfo) push, level_id);
                break;
            case 2:
                notifySubjectPush((SubjectPushInfo)push, level_id);
                break;
            case 3:
                notifyAppPush((AppPushInfo) push, level_id);
                break;
            case 6:
                notifyActionPush((ActionPushInfo)push, level_id);
                break;
            case 8:
                notifyWebPush((WebPushInfo)push, level_id);
                break;
            case 10:
                notifyTopicPush(push, level_id);
                break;
            default:
                break;
            }

        }
    }
    
    public void showPush(PushInfo push) {
        if (push == null) return;
        
        // Level 256 has bit 0x80 clear, so a notification is posted; topics get level 1. No
        // launch-policy or id check is made and nothing is recorded as displayed.
        switch (push.getType()) {
        case 1:
        case 5:
            notifyBulletinPush((BulletinPushInfo) push, 256);
            break;
        case 2:
            notifySubjectPush((SubjectPushInfo)push, 256);
            break;
        case 3:
            notifyAppPush((AppPushInfo) push, 256);
            break;
        case 6:
            notifyActionPush((ActionPushInfo)push, 256);
            break;
        case 8:
            notifyWebPush((WebPushInfo)push, 256);
            break;
        case 10:
            notifyTopicPush(push, 1);
            break;
        default:
            break;
        }
    }
    
    private void notifyTopicPush(PushInfo push, int level_id) {
        // The click intent is built first even under bit 0x80, because buildLaunchIntent is what
        // launches the push in that case.
        int id  = getPushNotifyId("0" + push.getPushId());
        PendingIntent contentIntent = buildLaunchIntent(id, push, level_id);
        if ((level_id & 0x80) == 0) {
            Notification notification = null;
            Bitmap iconBitmap = loadIcon(push.getIconUrl(), true);
            // A missing icon falls back to the launcher icon.
            if (iconBitmap == null) {
                iconBitmap = getDefaultIcon();
            }
            if (Build.VERSION.SDK_INT < 16) {
                notification = buildNotification(R.drawable.ic_stat_topic, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, push.getTitle(), push.getTitle(), push.getContent(), contentIntent, buildDeleteIntent(id));
            } else {
                // May return null after the big-image route took over, which postNotification
                // ignores.
                notification = buildPushNotification(R.drawable.ic_stat_topic, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, push.getTitle(), push.getTitle(), push.getContent(), contentIntent, buildDeleteIntent(id),
                        push);
            }
            postNotification(id, notification);
        }
    }

    /**
     * 取消push通知或者app安装通知
     */
    public void cancelPushNotification(String packageName, long appId) {
        // Looks the id up without allocating, unlike getAppNotifyId, and cancels while holding the
        // map lock.
        synchronized (appNotifyIds) {
            Integer id = appNotifyIds.get(appId);
            if (id != null) {
                cancelNotification(id);
            }
        }
        cancelNotificationByKey(packageName);
    }
    
    public void cancelNotificationByKey(String key) {
        synchronized (installNotifyIds) {
            // Removed before cancelling, so a second call with the same key does nothing.
            Integer id = installNotifyIds.remove(key);
            if (id != null) {
                cancelNotification(id);
            }            
        }
    }

    private boolean tryBigImageNotification(final PushInfo push, 
                                final PendingIntent contentIntent, 
                                final PendingIntent deletePendIntent, final CharSequence title, final CharSequence content) {
        // Returns false, leaving the post to the caller, unless all four image URLs are non-empty.
        // Otherwise it takes over posting and returns true: at once if both images are in
        // DrawableCache, or later from a TaskRunner thread.
        if (push == null
                || StringUtils2.isEmpty(push.getBigImageUrl())
                || StringUtils2.isEmpty(push.getBigImageUrlWifi())
                || StringUtils2.isEmpty(push.getSmallImageUrl())
                || StringUtils2.isEmpty(push.getSmallImageUrlWifi())) {
            return false;
        }
        
        String bigImageHint = null;
        String smallImageHint = null;
        // Wi-Fi selects the Wi-Fi pair of URLs, any other network the plain pair.
        if (NetworkManager.getInstance(context).isWifi()) {
            bigImageHint = push.getBigImageUrlWifi();
            smallImageHint = push.getSmallImageUrlWifi();
        } else {
            bigImageHint = push.getBigImageUrl();
            smallImageHint = push.getSmallImageUrl();
        }
        // Both lookups use the small-drawable cache.
        Drawable bigImageDo = DrawableCache.getSmallDrawable(bigImageHint);
        Drawable smallImageDo = DrawableCache.getSmallDrawable(smallImageHint);
        if (bigImageDo instanceof BitmapDrawable && smallImageDo instanceof BitmapDrawable) {//如果已经有缓存图
            // Key "0" plus push id, the same key the plain push uses, so the big-image
            // notification takes the same id.
            int id = getPushNotifyId("0" + push.getPushId());
            Notification notification = buildBigImageNotification(((BitmapDrawable)bigImageDo).getBitmap(), 
                    ((BitmapDrawable)smallImageDo).getBitmap(), contentIntent, deletePendIntent, title, content);
            postNotification(id, notification);
        } else {//下载图片
            final String bih = bigImageHint;
            final String smh = smallImageHint;
            TaskRunner.execute(new Runnable() {
                
                @Override
                public void run() {
                    // Checks the cache again, then the disk cache keyed by the URL's hashCode
                    // string, then fetches whatever is still missing.
                    Drawable bigImageD = DrawableCache.getSmallDrawable(bih);
                    Drawable smallImageD = DrawableCache.getSmallDrawable(smh);
                    
                    if (bigImageD == null) {
                        bigImageD = ImageLoader3.loadDrawable(context, String.valueOf(bih.hashCode()), true);
                    }
                    if (smallImageD == null) {
                        smallImageD = ImageLoader3.loadDrawable(context, String.valueOf(smh.hashCode()), true);
                    }
                    
                    if (bigImageD instanceof BitmapDrawable && smallImageD instanceof BitmapDrawable) {
                        DrawableCache.putSmallDrawable(bih, bigImageD);
                        DrawableCache.retainSmallDrawable(bigImageD);
                        DrawableCache.putSmallDrawable(smh, smallImageD);
                        DrawableCache.retainSmallDrawable(smallImageD);
                        
                        int id = getPushNotifyId("0" + push.getPushId());
                        Notification notification = buildBigImageNotification(((BitmapDrawable)bigImageD).getBitmap(), 
                                ((BitmapDrawable)smallImageD).getBitmap(), contentIntent, deletePendIntent, title, content);
                        // getInstance returns this same singleton, so the post lands in the same
                        // bookkeeping.
                        NotificationDispatcher.getInstance(context).postNotification(id, notification);
                    } else {
                        // If either image is still not a BitmapDrawable after fetching, only an
                        // error is logged and nothing is posted.
                        if (bigImageD == null) {
                            bigImageD = ImageLoader3.fetchDrawable(context, String.valueOf(bih.hashCode()), bih, true);
                            DrawableCache.putSmallDrawable(bih, bigImageD);
                            DrawableCache.retainSmallDrawable(bigImageD);
                        }
                        if (smallImageD == null) {
                            smallImageD = ImageLoader3.fetchDrawable(context, String.valueOf(smh.hashCode()), smh, true);
                            DrawableCache.putSmallDrawable(smh, smallImageD);
                            DrawableCache.retainSmallDrawable(smallImageD);
                        }
                        
                        if (bigImageD instanceof BitmapDrawable && smallImageD instanceof BitmapDrawable) {
                            int id = getPushNotifyId("0" + push.getPushId());
                            Notification notification = buildBigImageNotification(((BitmapDrawable)bigImageD).getBitmap(), 
                                    ((BitmapDrawable)smallImageD).getBitmap(), contentIntent, deletePendIntent, title, content);
                            NotificationDispatcher.getInstance(context).postNotification(id, notification);
                        } else {
                            Logger.error("download bigImage notification error! " + String.valueOf(push));
                        }
                    }
                }
            });
        }
        return true;
    }
    
    public void notifyAppPush(AppPushInfo app, int level_id) {
        Logger.debug("notify App PushInfo!" + app.getPushInfoText());
        // Key "0" plus push id; the click intent is built even under bit 0x80, where
        // buildPushIntent dispatches it.
        int id = getPushNotifyId("0" + app.getPushId());
        PendingIntent contentIntent = buildPushIntent(0, 0, null, id, app, level_id);
        if ((level_id & 0x80) == 0) {
            PendingIntent deletePendIntent = buildDeleteIntent(id);
            
            Bitmap iconBitmap = loadIcon(app.getIconUrl(), true);
            if (iconBitmap == null) {
                iconBitmap = getDefaultIcon();
            }
            
            Notification notification = null;
            
            // Detail and install buttons; the install intent carries an AppInfo of type 1 built
            // from the push.
            List<NotifyAction> actions = new ArrayList<NotifyAction>(2);
            String installText = getResources().getString(R.string.notification_install);
            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(app.getAppId());
            appInfo.setAppName(app.getAppName());
            appInfo.setPackageName(app.getPackageName());
            appInfo.setVersionCode(app.getVersionCode());
            appInfo.setIconUrl(app.getIconUrl());
            appInfo.setBadgeUrl(app.getIconUrl());
            appInfo.setType(1);
            NotifyAction installAction = new NotifyAction(installText, buildAppIntent(id, appInfo, app));
            String detailText = getResources().getString(R.string.notification_detail);
            actions.add(new NotifyAction(detailText, contentIntent));
            actions.add(installAction);
            // Below API 16 no buttons are added; from 16 a big-image notification takes precedence
            // when all its URLs are present.
            if (Build.VERSION.SDK_INT < 16) {
                notification = buildNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, app.getTitle(), app.getTitle(), app.getContent(), contentIntent, deletePendIntent);
            } else if (tryBigImageNotification(app,
                        contentIntent, deletePendIntent, app.getTitle(), app.getContent())){
                return;
            } else {
                notification = buildPlainNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(),
                        Notification.FLAG_AUTO_CANCEL, app.getTitle(), app.getTitle(), app.getContent(), contentIntent,
                        deletePendIntent, false, null, 14, actions);
            }
            postNotification(id, notification);
        }
    }
    
    public void notifySubjectPush(SubjectPushInfo subPush, int level_id) {
        Logger.debug("notify Subject PushInfo!" + subPush.getPushInfoText());
        int id = 0;
        // The child intent opens the subject page with the subject id, title and push text, list
        // position -1.
        Intent intent = new Intent(context, SpecialSubDetailNewActivity.class);
        
        intent.putExtra("SUBJECT_ID", subPush.getSubjectId());
        
        intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
        intent.putExtra("title", subPush.getSubjectTitle());
        intent.putExtra("EXTRA_PUSHINFO", subPush.getPushInfoText());
        intent.putExtra("EXTRA_TYPE", 2);
        intent.putExtra("SUBJECT_LIST_POSITION", -1);
        
        id = getPushNotifyId("0" + subPush.getPushId());
        PendingIntent contentIntent = null;
        // Tab 0 when MainActivity has no instance or no first page and hasFeatureFlag128 is set;
        // tab 3 in every other case.
        if (MainActivity.getInstance() != null && MainActivity.getInstance().getFirstPage() != null ? false
                : AppPreferenceStore.getInstance(context).hasFeatureFlag128()) {
            contentIntent = buildPushIntent(0, 0, intent, id, subPush, level_id);
        } else {
            contentIntent = buildPushIntent(3, 0, intent, id, subPush, level_id);
        }
        
        // Bit 0x80 set means the push was dispatched while building the intent, and nothing is
        // posted.
        if ((level_id & 0x80) == 0){
            Bitmap iconBitmap = loadIcon(subPush.getIconUrl(), true);
            if (iconBitmap == null) {
                iconBitmap = getDefaultIcon();
            }
            Notification notification = null;
            if (Build.VERSION.SDK_INT < 16) {
                notification = buildNotification(R.drawable.ic_stat_topic, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, subPush.getTitle(), subPush.getTitle(), subPush.getContent(),
                        contentIntent, buildDeleteIntent(id));
            } else {
                notification = buildPushNotification(R.drawable.ic_stat_topic, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, subPush.getTitle(), subPush.getTitle(), subPush.getContent(),
                        contentIntent, buildDeleteIntent(id), subPush);
            }
            postNotification(id, notification);
        }
    }

    public void notifyBulletinPush(BulletinPushInfo bulletin, int level_id) {
        Logger.debug("notify Bulletin PushInfo!" + bulletin.getPushInfoText());
        Resources res = getResources();
        if (res == null) return;
        
        int id;
        // from-type -1 is set before the bulletin is put into the dialog intent and into
        // buildPushIntent.
        bulletin.setFromType(-1);
        Intent contentActivityIntent = new Intent(context, MarketBulletinDialog.class);
        contentActivityIntent.putExtra("EXTRA_DATA", bulletin);
        id = getPushNotifyId("0" + bulletin.getPushId());
        PendingIntent contentIntent = buildPushIntent(0, 0, contentActivityIntent, id, bulletin, false, level_id);
        
        if ((level_id & 0x80) == 0) {
            Bitmap iconBitmap = loadIcon(bulletin.getIconUrl(), true);
            Notification notification = null;
            if (iconBitmap == null) {
                iconBitmap = getDefaultIcon();
            }
            if (Build.VERSION.SDK_INT < 16) {
                // Type 5 bulletins show the downloading content string instead of their own
                // content.
                notification = buildNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, bulletin.getTitle(), bulletin.getTitle(),
                        (bulletin.getType() == 5)? res.getString(R.string.notification_downloading_content) : bulletin.getContent(), contentIntent, buildDeleteIntent(id));
            } else {
                notification = buildPushNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, bulletin.getTitle(), bulletin.getTitle(),
                     (bulletin.getType() == 5)? res.getString(R.string.notification_downloading_content) : bulletin.getContent(), contentIntent, buildDeleteIntent(id), bulletin);
            }

            postNotification(id, notification);
        }
    }
    
    public void notifyActionPush(ActionPushInfo action, int level_id) {
        Logger.debug("notify Action PushInfo!" + action.getPushInfoText());
        int id;
        // Opens ActionWebPageActivity with the action's id, name, URL and source 3.
        Intent contentActivityIntent = new Intent(context, ActionWebPageActivity.class);
        contentActivityIntent.putExtra("EXTRA_PUSH_INFO", action.getPushInfoText());
        contentActivityIntent.putExtra("ACTION_ID", action.getActionId());
        contentActivityIntent.putExtra("ACTION_NAME", action.getActionName());
        contentActivityIntent.putExtra("ACTION_URL", action.getActionUrl());
        contentActivityIntent.putExtra("ACTION_FROM", 3);
        
        id = getPushNotifyId("0" + action.getPushId());
        PendingIntent contentIntent = buildPushIntent(0, 0, contentActivityIntent, id, action, level_id);
        if ((level_id & 0x80) == 0) {
            PendingIntent deletePendIntent = buildDeleteIntent(id);
            
            Bitmap iconBitmap = loadIcon(action.getIconUrl(), true);
            if (iconBitmap == null) {
                iconBitmap = getDefaultIcon();
            }
            
            Notification notification = null;
            if (Build.VERSION.SDK_INT < 16) {
                notification = buildNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, action.getTitle(), action.getTitle(), action.getContent(),
                        contentIntent, deletePendIntent);
            } else {
                notification = buildPushNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, action.getTitle(), action.getTitle(), action.getContent(),
                        contentIntent, deletePendIntent, action);
            }

            postNotification(id, notification);
        }
    }
    
    public void notifyWebPush(WebPushInfo app, int level_id) {
        Logger.debug("notify Page PushInfo!" + app.getPushInfoText());
        int id = getPushNotifyId("0" + app.getPushId());
        // No child activity: the click only reaches the service with operation 4 and the push
        // info.
        PendingIntent contentIntent = buildPushIntent(0, 0, null, id, app, level_id);
        if ((level_id & 0x80) == 0) {
            PendingIntent deletePendIntent = buildDeleteIntent(id);
            
            Bitmap iconBitmap = loadIcon(app.getIconUrl(), true);
            if (iconBitmap == null) {
                iconBitmap = getDefaultIcon();
            }
            
            Notification notification = null;
            if (Build.VERSION.SDK_INT < 16) {
                notification = buildNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, app.getTitle(), app.getTitle(), app.getContent(),
                        contentIntent, deletePendIntent);
            } else {
                notification = buildPushNotification(R.drawable.ic_stat_message, R.drawable.ic_notification_right_icon,
                        iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, app.getTitle(), app.getTitle(), app.getContent(),
                        contentIntent, deletePendIntent, app);
            }

            postNotification(id, notification);
        }
    }
    
    ///////////////helper///////////////////////////////////////////////////////////////////////////////
    
    public Notification buildNotification(int smallIcon, int largeIconDrawRes, Bitmap largeIconBitmap,
            int progress, long when, int flags, CharSequence tickerText,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
            PendingIntent deleteIntent) {
        // Reflective path with no buttons.
        return buildReflectNotification(smallIcon, largeIconDrawRes, largeIconBitmap, progress, when, flags,
                tickerText, contentTitle, contentText, intent, deleteIntent, (List<NotifyAction>)null);
    }
    
    /**
     * From API 14 a new Notification.Builder is driven through the cached Method objects. A
     * reflection failure, including a null Method from a failed lookup, is logged and falls
     * through to the legacy Notification constructor and setLatestEventInfo, which ignore the
     * large icon.
     */
    public Notification buildReflectNotification(int smallIcon, int largeIconDrawRes, Bitmap largeIconBitmap,
            int progress, long when, int flags, CharSequence tickerText,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
            PendingIntent deleteIntent, List<NotifyAction> actions) {
        Notification notification = null;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                builderInstance = builderConstructor.newInstance(context);
                if (builderInstance != null) {
                    if (largeIconBitmap != null) {
                        setLargeIconMethod.invoke(builderInstance, largeIconBitmap);
                    }
                    // A positive largeIconDrawRes goes to setSmallIcon; the icon field of the
                    // built notification is then overwritten with smallIcon below.
                    if (largeIconDrawRes > 0) {
                        setSmallIconMethod.invoke(builderInstance, largeIconDrawRes, 0);
                    }
                    if (tickerText != null) {
                        setTickerMethod.invoke(builderInstance, StringUtils2.nullToDefault(tickerText, null));
                    }
    
                    // A when of 0 or less leaves the builder default.
                    if (when > 0) {
                        setWhenMethod.invoke(builderInstance, when);
                    }
                    // Only an exact FLAG_AUTO_CANCEL or FLAG_ONGOING_EVENT maps to a builder call;
                    // combined flags set neither.
                    if (flags == Notification.FLAG_AUTO_CANCEL) {
                        setAutoCancelMethod.invoke(builderInstance, true);
                    } else if (flags == Notification.FLAG_ONGOING_EVENT) {
                        setOngoingMethod.invoke(builderInstance, true);
                    }
                    if (contentTitle != null) {
                        CharSequence title = StringUtils2.nullToEmpty(contentTitle);
                        setContentTitleMethod.invoke(builderInstance, title);
                    }
                    if (contentText != null) {
                        CharSequence text = StringUtils2.nullToEmpty(contentText);
                        setContentTextMethod.invoke(builderInstance, text);
                    }
                    // Progress is a percent of a fixed max of 100; -1 means no bar.
                    if (progress >= 0) {
                        setProgressMethod.invoke(builderInstance, 100, progress, false);
                    }
                    if (intent != null) {
                        setContentIntentMethod.invoke(builderInstance, intent);
                    }
                    if (deleteIntent != null) {
                        setDeleteIntentMethod.invoke(builderInstance, deleteIntent);
                    }
                    // Buttons only from API 16, where addActionMethod was resolved.
                    if (Build.VERSION.SDK_INT >= 16 && builderInstance != null && actions != null) {
                        for (NotifyAction action : actions) {
                            addActionMethod.invoke(builderInstance, action.getIcon(), action.getTitle(), action.getIntent());
                        }
                    }
                    notification = (Notification) getNotificationMethod.invoke(builderInstance);
                    notification.icon = smallIcon;
                    notification.when = when;
                    return notification;
                }
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (IllegalAccessException e) {
                Logger.logException(e);
            } catch (InvocationTargetException e) {
                Logger.logException(e);
            } catch (InstantiationException e) {
                Logger.logException(e);
            } catch (NullPointerException e) {
                Logger.logException(e);
            }
        } 
        // Legacy path: flags are copied as given, so combined flags work here.
        notification = new Notification(smallIcon, tickerText, when);
        notification.tickerText = StringUtils2.nullToDefault(tickerText, null);
        notification.flags = flags;
        if (deleteIntent != null) {
            notification.deleteIntent = deleteIntent;
        }
        notification.setLatestEventInfo(context, StringUtils2.nullToDefault(contentTitle, null), StringUtils2.nullToDefault(contentText, null),
                intent);
        notification.when = when;
        
        return notification;
    }
    
    public Notification buildPushNotification(int smallIcon, int largeIconDrawRes, Bitmap largeIconBitmap,
            int progress, long when, int flags, CharSequence tickerText,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
            PendingIntent deleteIntent, PushInfo push) {
        // Returns null when tryBigImageNotification has taken over posting.
        return tryBigImageNotification(push, intent, deleteIntent, contentTitle, contentText) ? null
                : buildPlainNotification(smallIcon, largeIconDrawRes, largeIconBitmap, progress, when, flags,
                tickerText, contentTitle, contentText, intent, deleteIntent, false, null, 14, null);
    }
    
    public Notification buildStandardNotification(int smallIcon, int largeIconDrawRes, Bitmap largeIconBitmap,
            int progress, long when, int flags, CharSequence tickerText,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
            PendingIntent deleteIntent) {
        // No big view, no action button, 14 dip content text and no buttons: the collapsed layout
        // shows time and right icon.
        return buildPlainNotification(smallIcon, largeIconDrawRes, largeIconBitmap,
                progress, when, flags, tickerText, contentTitle, contentText, intent, deleteIntent, false, null, 14, null);
    }
    
    /**
     * Builds a notification around a hand-made collapsed layout. A non-empty vendor version
     * property selects the vendor set of layouts; within each set hasFeatureFlag16777216 picks the
     * neutral layout, else isDarkTheme picks black or white. bigContentView is left null for the
     * callers to fill.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification buildRemoteNotification(int smallIcon, final int largeIconDrawRes, Bitmap largeIconBitmap,
            int progress, long when, int flags, CharSequence tickerText,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
            PendingIntent deleteIntent, boolean withBigView, NotifyAction action, int contentTextSize) {
        Notification notification = new Notification();
        notification.tickerText = StringUtils2.nullToDefault(tickerText, null);
        notification.icon = smallIcon;
        notification.flags = flags;
        notification.deleteIntent = deleteIntent;
        notification.contentIntent = intent;
        RemoteViews contentView = null;
        
        AppPreferenceStore store = AppPreferenceStore.getInstance(context);
        
        // The vendor check reads a system property through DeviceUtils.
        if (!TextUtils.isEmpty(DeviceUtils.getProperty("ro.miui.ui.version.code"))) {
            if (store.hasFeatureFlag16777216()) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_to_miui);
            } else if (isDarkTheme()) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_to_miui_black);
            } else {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_to_miui_white);
            }
        } else if (store.hasFeatureFlag16777216()) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard);
        } else if (isDarkTheme()) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_black);
        } else {
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_white);
        }
        contentView.setImageViewBitmap(R.id.icon, largeIconBitmap);
        //标题
        contentView.setTextViewText(R.id.title, StringUtils2.nullToEmpty(contentTitle));
        contentView.setTextViewText(R.id.text, StringUtils2.nullToEmpty(contentText));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_DIP, contentTextSize);//添加大小设置
        }
        
        // On devices DeviceUtils2 reports as new ROMs with flag 67108864, the standard event info
        // is set too; contentView assigned below still replaces the content view it created.
        if (DeviceUtils2.isNewRomDevice() && AppPreferenceStore.getInstance(context).hasFeatureFlag67108864()) {
            notification.setLatestEventInfo(context, StringUtils2.nullToDefault(contentTitle, null), StringUtils2.nullToDefault(contentText, null),
                    intent);
        }

        // withBigView with an action shows the button in place of time and right icon; withBigView
        // without an action keeps the layout defaults; otherwise the HH:mm time and right icon are
        // shown.
        if (withBigView) {
            if (action != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentView.setTextViewCompoundDrawables(R.id.action, 0, action.getIcon(), 0, 0);
                }
                
                contentView.setTextViewText(R.id.action, action.getTitle());
                contentView.setOnClickPendingIntent(R.id.action, action.getIntent());
                
                contentView.setViewVisibility(R.id.action, View.VISIBLE);
                contentView.setViewVisibility(R.id.right_icon, View.GONE);
                contentView.setViewVisibility(R.id.time, View.GONE);
            }
        } else {
            contentView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(when)));
            contentView.setViewVisibility(R.id.action, View.GONE);
            contentView.setViewVisibility(R.id.time, View.VISIBLE);
            contentView.setViewVisibility(R.id.right_icon, View.VISIBLE);
        }
            
        // Cleared so callers can attach their own expanded view or let addActions clone this one.
        notification.bigContentView = null;
        notification.contentView = contentView;
        return notification;
    }
    
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildBigImageNotification(Bitmap bigImage, Bitmap smallImage, PendingIntent intent, PendingIntent deleteIntent, CharSequence contentTitle, CharSequence contentText) {
        // Collapsed view holds only the small image and expanded view only the big one; no title
        // or text is set on either layout.
        Notification notif = new Notification();
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notification_big_image);
        
        if (DeviceUtils2.isNewRomDevice() && AppPreferenceStore.getInstance(context).hasFeatureFlag67108864()) {
            notif.setLatestEventInfo(context, StringUtils2.nullToDefault(contentTitle, null), StringUtils2.nullToDefault(contentText, null),
                    intent);
        }
        Matrix matrix = new Matrix();
        // Scales the big image to the screen width. Example: screen width 1080 and image width 540
        // give scale 2.0, so a 540x270 image becomes 1080x540.
        float scale = AppStateManager.screenWidth * 1.0f / bigImage.getWidth();
        matrix.postScale(scale, scale);
        bigView.setImageViewBitmap(R.id.big_image, Bitmap.createBitmap(bigImage, 0, 0, bigImage.getWidth(), bigImage.getHeight(), matrix, true));
        notif.bigContentView = bigView;//大通知, 不用设icon和标题
        
        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notification_small_image);
        smallView.setImageViewBitmap(R.id.small_image, smallImage);
        notif.contentView = smallView;
        
        notif.contentIntent = intent;
        notif.deleteIntent = deleteIntent;
        
        // With lock-screen support, feature flag 8, and a network or an unlaunched app, the
        // notification is made public and given the default sound, but only while the screen is
        // interactive and the keyguard is not in restricted input mode. Any error here is logged
        // and skipped.
        if (DeviceUtils2.isSupportLockScreen() 
                && AppPreferenceStore.getInstance(context).hasFeatureFlag8()) {
            try {
                if (NetworkManager.getInstance(context).isAvailable()
                        || !MarketBaseActivity.isLaunched()) {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (pm.isInteractive() && !ReflectUtils.invokeMethod(boolean.class, KeyguardManager.class,
                            "inKeyguardRestrictedInputMode", (Class[]) null, km, (Object[]) null).booleanValue()) {
                        notif.visibility = Notification.VISIBILITY_PUBLIC;
                        notif.defaults = Notification.DEFAULT_SOUND;
                    }
                }
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
      
        // when is 24 hours after now; with maximum priority and auto-cancel.
        notif.when = System.currentTimeMillis() + 24 * 60 * 60 * 1000L;
        notif.priority = Notification.PRIORITY_MAX;
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        notif.icon = R.drawable.stat_logo;
        notif.tickerText = null;
        return notif;
    }
    
    private int getTitleTextColor() {
        // Samples the default template: a NotificationCompat notification with dummyTitle is
        // inflated into a FrameLayout, and the view with android.R.id.title gives the color.
        // Without that id the tree is searched for a TextView showing dummyTitle; if none is found
        // the result is 0.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(dummyTitle)
                .build();
        RemoteViews contentView = notification.contentView;
        if (contentView == null) {
            // From Android 7 on a notification holds no content view; its builder makes one.
            contentView = Notification.Builder.recoverBuilder(context, notification).createContentView();
        }
        // Inflation needs the context only, no window.
        ViewGroup group = (ViewGroup) contentView.apply(context,
          new FrameLayout(context));
        TextView title = (TextView)group.findViewById(android.R.id.title);
        int color = 0;
        if (title!=null) {
            color = title.getCurrentTextColor();
        } else {
            // The visitor writes the field, which is then copied into color.
            traverseViews(group, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        TextView tv = (TextView)view;
                        if (dummyTitle.equals(tv.getText().toString())) {
                            titleTextColor = tv.getCurrentTextColor();
                        }
                    }
                }
            });
            color = titleTextColor;
        }
        return color;
    }

    /**
     * Callback applied to each view by traverseViews.
     */
    interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Depth-first, parent before children; a null view or visitor returns at once.
     */
    private void traverseViews(View v, ViewVisitor visitor) {
        if (v == null || visitor == null) return;
        visitor.visit(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                traverseViews(group.getChildAt(i), visitor);
            }
        }
    }    
    
    public boolean isDarkTheme() {
        // Light title text means a dark notification background. Example: white is about 441.7
        // from black, not similar, so true; a sampled 0 is made opaque black, similar, so false.
        return !isColorSimilar(Color.BLACK, titleTextColor);
    }

    public static boolean isColorSimilar(int color1, int color2) {
        // Alpha is forced opaque and Euclidean RGB distance under 180 counts as similar. Example:
        // (100,100,100) against black gives about 173.2, similar; (110,110,110) gives about 190.5,
        // not similar.
        int threshold = 180;
        int colorA = color1 | 0xff000000; // make color not transparent 
        int colorB = 0xff000000 | color2; // make color not transparent 
        int diffRed = Color.red(colorA) - Color.red(colorB);
        int diffGreen = Color.green(colorA) - Color.green(colorB);
        int diffBlue = Color.blue(colorA) - Color.blue(colorB);
        double distance = Math.sqrt(diffBlue * diffBlue + (diffRed * diffRed + diffGreen * diffGreen));
        return distance < threshold;
    }

    public Notification buildPlainNotification(int smallIcon, int largeIconDrawRes, Bitmap largeIconBitmap,
            int progress, long when, int flags, CharSequence tickerText,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent,
            PendingIntent deleteIntent, boolean withBigView, NotifyAction action, int contentTextSize, List<NotifyAction> actions) {
        // Same layout choice and fields as buildRemoteNotification, with the event info set before
        // the layout.
        Notification notification = new Notification();
        notification.tickerText = StringUtils2.nullToDefault(tickerText, null);
        notification.icon = smallIcon;
        notification.flags = flags;
        notification.deleteIntent = deleteIntent;
        notification.contentIntent = intent;
        
        // The custom contentView assigned below replaces the content view this call creates.
        if (DeviceUtils2.isNewRomDevice() && AppPreferenceStore.getInstance(context).hasFeatureFlag67108864()) {
            notification.setLatestEventInfo(context, StringUtils2.nullToDefault(contentTitle, null), StringUtils2.nullToDefault(contentText, null),
                    intent);
        }
        
        AppPreferenceStore store = AppPreferenceStore.getInstance(context);
        
        RemoteViews contentView = null;
        if (!TextUtils.isEmpty(DeviceUtils.getProperty("ro.miui.ui.version.code"))) {
            if (store.hasFeatureFlag16777216()) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_to_miui);
            }  else if (isDarkTheme()) {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_to_miui_black);
            } else {
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_to_miui_white);
            }
        } else if (store.hasFeatureFlag16777216()) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard);
        } else if (isDarkTheme()) {
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_black);
        } else {
            contentView = new RemoteViews(context.getPackageName(), R.layout.notification_standard_white);
        }
        contentView.setImageViewBitmap(R.id.icon, largeIconBitmap);
        //标题
        contentView.setTextViewText(R.id.title, StringUtils2.nullToEmpty(contentTitle));
        contentView.setTextViewText(R.id.text, StringUtils2.nullToEmpty(contentText));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_DIP, contentTextSize);//添加大小设置
        }
        
        if (withBigView) {
            if (action != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentView.setTextViewCompoundDrawables(R.id.action, 0, action.getIcon(), 0, 0);
                }
                
                contentView.setTextViewText(R.id.action, action.getTitle());
                contentView.setOnClickPendingIntent(R.id.action, action.getIntent());
                
                contentView.setViewVisibility(R.id.action, View.VISIBLE);
                contentView.setViewVisibility(R.id.right_icon, View.GONE);
                contentView.setViewVisibility(R.id.time, View.GONE);
            }
        } else {
            contentView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(when)));
            contentView.setViewVisibility(R.id.action, View.GONE);
            contentView.setViewVisibility(R.id.time, View.VISIBLE);
            contentView.setViewVisibility(R.id.right_icon, View.VISIBLE);
        }
        notification.bigContentView = null;
        notification.contentView = contentView;
        // A non-null list is added through addActions, which clones the collapsed view into the
        // expanded view.
        if (actions != null) {
            addActions(notification, actions);
        }
        return notification;
    }
    
    @SuppressLint("NewApi")
    private Notification addBigTextView(Notification notification, Bitmap largeIconBitmap, 
            long when, CharSequence contentTitle, CharSequence contentText) {
        
        // Below API 16 the notification is returned unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.error("can not makeBigTextNotification under api 16");
            return notification;
        }
        
        RemoteViews bigContentView = null;
        // Flag and theme choose the variant; unlike the collapsed builders there is no vendor
        // branch.
        if (AppPreferenceStore.getInstance(context).hasFeatureFlag16777216()) {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_big_text);
        } else if (isDarkTheme()) {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_big_text_black);
        } else {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_big_text_white);
        }
        bigContentView.setImageViewBitmap(R.id.icon, largeIconBitmap);
        bigContentView.setTextViewText(R.id.title, StringUtils2.nullToEmpty(contentTitle));
        bigContentView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", 
                Locale.getDefault()).format(new Date(when)));
        bigContentView.setTextViewText(R.id.big_text, StringUtils2.nullToEmpty(contentText));
        
        notification.bigContentView = bigContentView;
        
        return notification;
    }

    @SuppressLint("NewApi")
    private Notification addMarketUpdateView(Notification notification, Bitmap largeIconBitmap, 
            long when, CharSequence contentTitle, CharSequence appVersionCode, CharSequence appSize, CharSequence contentText) {
        
        // Expanded self-update layout with version and size texts set as given; unchanged below
        // API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.error("can not makeBigTextNotification under api 16");
            return notification;
        }
        
        RemoteViews bigContentView = null;
        
        if (AppPreferenceStore.getInstance(context).hasFeatureFlag16777216()) {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_market_update);
        } else if (isDarkTheme()) {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_market_update_black);
        } else {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_market_update_white);
        }
        bigContentView.setImageViewBitmap(R.id.icon, largeIconBitmap);
        bigContentView.setTextViewText(R.id.title, StringUtils2.nullToEmpty(contentTitle));
        bigContentView.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", 
                Locale.getDefault()).format(new Date(when)));
        bigContentView.setTextViewText(R.id.appVersionCode, appVersionCode);
        bigContentView.setTextViewText(R.id.appSize, appSize);
        bigContentView.setTextViewText(R.id.big_text, StringUtils2.nullToEmpty(contentText));
        
        notification.bigContentView = bigContentView;
        return notification;
    }
    
    @SuppressLint("NewApi")
    private Notification addDownloadingView(Notification notification, Bitmap largeIconBitmap, String timeText,
            CharSequence contentTitle, CharSequence contentText, List<Long> ids) {
        // Expanded list of running downloads for 131074; unchanged below API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.error("can not makeDownloadingNotification under api 16");
            return notification;
        }
        
        RemoteViews bigContentView = null;
        
        AppPreferenceStore store = AppPreferenceStore.getInstance(context);
        
        if (store.hasFeatureFlag16777216()) {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloading);
        } else if (isDarkTheme()) {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_black);
        } else {
            bigContentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_white);
        }
        bigContentView.setImageViewBitmap(R.id.icon, largeIconBitmap);
        bigContentView.setTextViewText(R.id.title, StringUtils2.nullToEmpty(contentText));
        bigContentView.setTextViewText(R.id.time, timeText);
        notification.bigContentView = bigContentView;

        
        // The row container is emptied before rows are added.
        bigContentView.removeAllViews(R.id.line2);
        
        RemoteViews item;
        if (store.hasFeatureFlag16777216()) {
            item = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_item);
        } else if (isDarkTheme()) {
            item = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_item_black);
        } else {
            item = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_item_white);
        }
        
        int count = 0;
        // At most three tasks in state 1 get a row; other ids are skipped without counting.
        for (int i = 0; i < ids.size() && count < 3; i++) {
            DownloadInfo tempTask = AppDownloadManager.getInstance(context).getDownloadInfo(ids.get(i));
            if (tempTask == null || 1 != tempTask.getState()) {
                continue;
            }
            // Each row is a clone, so every added view keeps its own values; the template row is
            // never added.
            RemoteViews tempItem = item.clone();

            // net false reads only caches and queues a background fetch, so a missing icon shows
            // the default bitmap.
            tempItem.setImageViewBitmap(R.id.icon, loadIcon(tempTask.getIconUrl(), false));

            tempItem.setTextViewText(R.id.name, tempTask.getTitle());
            
            long totalSize = tempTask.getTotalSize();
            long fakeProgress = 0;
            if (tempTask.isPatched()) {
                fakeProgress = totalSize - tempTask.getDeltaSize();// 以原包大小来换算
            }
            // The untransferred part of a patched download counts as done. Example: total 100 MB,
            // delta 20 MB and 5 MB transferred give (80 + 5) / 100, so 85 percent.
            tempItem.setProgressBar(R.id.progress, 100, (int) ((float) (fakeProgress + tempTask.getProgress()) / totalSize * 100), false);

            bigContentView.addView(R.id.line2, tempItem);
            
            count++;
        }
        
        
        // The more marker counts all ids, including tasks not shown because they are not in state
        // 1.
        if (ids.size() > 3) {
            bigContentView.setViewVisibility(R.id.downloading_more, View.VISIBLE);
        } else {
            bigContentView.setViewVisibility(R.id.downloading_more, View.GONE);
        }
        
        // One task or fewer hides the divider.
        if (ids.size() <= 1) { // 只有一条的话就隐藏分隔符
            bigContentView.setViewVisibility(R.id.action_divider, View.INVISIBLE);
        } else {
            bigContentView.setViewVisibility(R.id.action_divider, View.VISIBLE);
        }
        
        // The time is reset to the first-post time of 131074.
        notification.priority = Notification.PRIORITY_MAX;
        notification.when = downloadStartTime;
        return notification;
    }
    
    @SuppressLint("NewApi")
    private Notification addIcons(Notification notification, Bitmap[] icons) {
        // The icon row of the collapsed view is cleared even below API 16; contentView must be
        // non-null.
        notification.contentView.removeAllViews(R.id.icons);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.error("can not addIcons to notification under api 16");
            return notification;
        }
        // Adds icons until the first null slot.
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == null) break;
            
            RemoteViews iconBox = new RemoteViews(context.getPackageName(), R.layout.notification_app_icon);
            iconBox.setImageViewBitmap(R.id.icon, icons[i]);
            notification.contentView.addView(R.id.icons, iconBox);
        }
        return notification;
    }
    
    private Bitmap loadIcon(String url, boolean net) {
        // No local-file lookup.
        return loadIcon(url, net, false);
    }
    
    // url 为本地文件时取apk里的icon, 取不到时使用默认图标
    private Bitmap loadIcon(final String url, boolean net, boolean getIconFromLocalFile) {
        // Lookup order: memory cache, then the APK icon at url when getIconFromLocalFile, then the
        // disk cache keyed by url.hashCode(), then the network. An empty url gives null; failures
        // give the default downloading bitmap.
        if (TextUtils.isEmpty(url)) return null;
        
        final Bitmap iconBitmap;
        
        // Cached bitmaps are scaled to 48 dp; the APK icon is returned unscaled.
        Drawable iconBitmapD = DrawableCache.getDrawable(url);
          
        if (iconBitmapD != null && iconBitmapD instanceof BitmapDrawable) { // 内存缓存
            Bitmap originBitmap = ((BitmapDrawable)iconBitmapD).getBitmap();
            Matrix matrix = createScaleMatrix(originBitmap);
            iconBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
        } else if (getIconFromLocalFile) {// 否则取apk原文件里的
            // The icon is read from the APK file at url.
            Drawable drawable = (Drawable) ApkFiles.loadApkIcon(context, url, true);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable)drawable).getBitmap();
            } else {
                return BitmapFactory.decodeResource(getResources(), R.drawable.notification_downloading_default);//直接使用默认图
            }
        } else {
            // The string of url.hashCode() is the disk-cache key.
            final String key = String.valueOf(url.hashCode());
            Bitmap map = null;
            Drawable d = ImageLoader3.loadDrawable(context, key, false);//私有磁盘缓存
            if (d != null && d instanceof BitmapDrawable) {
                map = ((BitmapDrawable)d).getBitmap();
                Matrix matrix = createScaleMatrix(map);
                return Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
            } else {
                // net true fetches on the calling thread and keeps the URL in loadingUrls only
                // while the fetch runs.
                if (net) {
                    loadingUrls.add(url);
                    Drawable downloaded = ImageLoader3.fetchDrawable(context, key, url, false);
                    loadingUrls.remove(url);
                    if (downloaded != null && downloaded instanceof BitmapDrawable) {
                        DrawableCache.putDrawable(url, downloaded);
                        DrawableCache.retainDrawable(downloaded);
                        map = ((BitmapDrawable)downloaded).getBitmap();
                        Matrix matrix = createScaleMatrix(map);
                        return Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
                    }
                    return BitmapFactory.decodeResource(getResources(), R.drawable.notification_downloading_default);
                }
                // net false queues at most one background fetch per URL to fill the cache for a
                // later call, and returns the default bitmap now.
                if (loadingUrls.add(url)) {
                    TaskRunner.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            Drawable icon = ImageLoader3.fetchDrawable(context, key, url, false);
                            loadingUrls.remove(url);
                            DrawableCache.putDrawable(url, icon);
                            DrawableCache.retainDrawable(icon);
                        }
                    });
                }
                return BitmapFactory.decodeResource(getResources(), R.drawable.notification_downloading_default);
            }
        }
        return iconBitmap;
    }

    private Matrix createScaleMatrix(Bitmap originBitmap) {
        // Target is 48 dp in pixels.
        float ratio = getResources().getDisplayMetrics().density;
        Matrix matrix = new Matrix();
        try {
            // Each axis is scaled on its own, so non-square images become square. Example: density
            // 2.0 and a 72x48 bitmap give 96/72 = 1.33 and 96/48 = 2.0, so 96x96 px. A zero side
            // counts as 1.
            matrix.setScale(ratio * 48 / (originBitmap.getWidth() == 0 ? 1 : originBitmap.getWidth()), 
                    ratio * 48 / (originBitmap.getHeight() == 0 ? 1 : originBitmap.getHeight()));
        } catch (Exception e) {
            Logger.logException(e);
            matrix.setScale(1, 1);
        }
        return matrix;
    }

    @SuppressLint("NewApi")
    private Notification addActions(Notification notification, List<NotifyAction> actions) {
        // Below API 16 nothing is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.error("can not makeButtons in notification under api 16");
            return notification;
        }
        // With no expanded view yet the collapsed view is cloned, so expanded views must be set
        // before this call.
        if (notification.bigContentView == null) {
            notification.bigContentView = notification.contentView.clone();
        }
        
        RemoteViews bigContentView = notification.bigContentView;
        bigContentView.setViewVisibility(R.id.actions, View.VISIBLE);
        // The container is emptied first, so a repeated call replaces the buttons.
        bigContentView.removeAllViews(R.id.actions);
        for (NotifyAction action : actions) {
            RemoteViews actionButton = null;
            if (AppPreferenceStore.getInstance(context).hasFeatureFlag16777216()) {
                actionButton = new RemoteViews(context.getPackageName(), R.layout.notification_action);
            } else if (isDarkTheme()) {
                actionButton = new RemoteViews(context.getPackageName(), R.layout.notification_action_black);
            } else {
                actionButton = new RemoteViews(context.getPackageName(), R.layout.notification_action_white);
            }
            actionButton.setTextViewCompoundDrawables(R.id.action0, action.getIcon(), 0, 0, 0);
            actionButton.setTextViewText(R.id.action0, action.getTitle());
            actionButton.setOnClickPendingIntent(R.id.action0, action.getIntent());
            bigContentView.addView(R.id.actions, actionButton);
        }
        
        return notification;
    }

    //Push
    @Override
    public void onPushData(List<GiftPushInfo> giftPushes,
            List<NewServerPushInfo> newServerPushes,
            List<FollowPushInfo> followPushes) {
        // Null lists are skipped; gifts, then new servers, then follows are posted one by one.
        if (giftPushes != null) {
            for (GiftPushInfo gift : giftPushes) {
                notifyGiftPush(gift);
            }
        }
        
        if (newServerPushes != null) {
            for (NewServerPushInfo newServerPush : newServerPushes) {
                notifyNewServerPush(newServerPush);
            }
        }
        
        if (followPushes != null) {
            for (FollowPushInfo followPush : followPushes) {
                notifyFollowPush(followPush);
            }
        }
        
    }
    
    private void notifyGiftPush(GiftPushInfo giftPush) {
        if (giftPush == null) return;
        Logger.debug("notify Gift PushInfo!" + giftPush);
        //设置跳转intent
        Intent intent = new Intent();
        // The gift page opens with the gift id and request type 0.
        intent.setClass(context, GiftDetailActivity.class);
        intent.putExtra(GiftDetailActivity.giftIdPushKey, 
                String.valueOf(giftPush.getGiftId()));
        
        intent.putExtra("EXTRA_PUSH_ID", giftPush.getPushId());
        intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 0);
        //通知信息
        int id = getPushNotifyId(String.valueOf(1) + giftPush.getPushId());
        // The id comes from key "1" plus push id, e.g. push 37 gives "137", apart from server
        // pushes using "0". Click and delete intents use the fixed code 131079.
        String title = getResources().getString(R.string.notification_gift_title, giftPush.getAppName());
        String text = getResources().getString(R.string.notification_gift_desc, giftPush.getGiftName());
        // Wrapped in the main intent with service operation 3.
        PendingIntent contentIntent = buildMainIntent(0, 0, 131079, null, intent);
        Bitmap iconBitmap = loadIcon(giftPush.getIconUrl(), true);
 
        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = buildReflectNotification(R.drawable.ic_stat_apk, R.drawable.ic_notification_right_icon,
                    iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, text, contentIntent,
                    buildDeleteIntent(131079), null);
        } else {
            notification = buildStandardNotification(R.drawable.ic_stat_apk, R.drawable.ic_notification_right_icon,
                    iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, text, contentIntent,
                    buildDeleteIntent(131079));
        }
        postNotification(id, notification);
    }
    
    public void notifyNewServerPush(NewServerPushInfo newServerPush) {
        if (newServerPush == null) {
            return;
        }
        // Key "2" plus push id; the id is allocated before the server type is checked.
        Logger.debug("notify New Server PushInfo!" + newServerPush.getPushId());
        Intent contentActivityIntent = new Intent(context, AppDetailsActivity.class);
        AppInfo appInfo = new AppInfo();
        appInfo.setAppName(newServerPush.getAppName());
        appInfo.setPackageName(newServerPush.getPackageName());
        appInfo.setExtra(newServerPush.getPackageName());
        
        contentActivityIntent.putExtra("EXTRA_DATA", appInfo);
        
        contentActivityIntent.putExtra("EXTRA_PUSH_ID", newServerPush.getPushId());
        contentActivityIntent.putExtra("EXTRA_DATA_TYPE", 4);

        int id = getPushNotifyId(String.valueOf(2) + newServerPush.getPushId());

        String text;
        String title;
        // Server types 1 and 2 choose the new-server or test-server strings; any other type
        // returns without posting.
        switch (newServerPush.getServerType()) {
            case 1:
                text = getResources().getString(R.string.notification_ns_desc_new, newServerPush.getAppName());
                title = getResources().getString(R.string.notification_ns_title_new, newServerPush.getAppName());
                break;
            case 2:
                text = getResources().getString(R.string.notification_ns_desc_test, newServerPush.getAppName());
                title = getResources().getString(R.string.notification_ns_title_test, newServerPush.getAppName());
                break;
            default:
                return;
        }

        // Click and delete intents use the fixed code 131080.
        PendingIntent contentIntent = buildMainIntent(0, 0, 131080, null, contentActivityIntent);

        Bitmap iconBitmap = loadIcon(newServerPush.getIconUrl(), true);

        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            notification = buildReflectNotification(R.drawable.ic_stat_apk, R.drawable.ic_notification_right_icon,
                    iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, text, contentIntent,
                    buildDeleteIntent(131080), null);
        } else {
            notification = buildStandardNotification(R.drawable.ic_stat_apk, R.drawable.ic_notification_right_icon,
                    iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, title, text, contentIntent,
                    buildDeleteIntent(131080));
        }
        postNotification(id, notification);
    }
    
    public void notifyFollowPush(FollowPushInfo followPush) {
        if (followPush == null) return;
        // Types 1 to 4 choose the text and target: 2 opens GiftMoreActivity, the others
        // AppDetailsActivity with data type 8, 9 or 10.
        Logger.debug("notify Follow App PushInfo!" + followPush.getPushId());

        String text;
        Intent contentActivityIntent;
        // An unknown type returns before any id is allocated.
        switch (followPush.getType()) {
            case 1://活动
            {
                text = getResources().getString(R.string.notification_follow_app_desc_action, followPush.getAppName());
                contentActivityIntent = new Intent(context, AppDetailsActivity.class);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(followPush.getAppName());
                appInfo.setPackageName(followPush.getPackageName());
                appInfo.setExtra(followPush.getPackageName());
                contentActivityIntent.putExtra("EXTRA_DATA", appInfo);
                
                contentActivityIntent.putExtra("EXTRA_PUSH_ID", followPush.getPushId());
                contentActivityIntent.putExtra("EXTRA_DATA_TYPE", 8);
                break;
            }
            case 2://礼包
            {
                text = getResources().getString(R.string.notification_follow_app_desc_gift, followPush.getAppName());
                
                GiftInfo giftInfo = new GiftInfo();
                giftInfo.setName(followPush.getAppName());
                giftInfo.setPackageName(followPush.getPackageName());
                
                contentActivityIntent = new Intent(context, GiftMoreActivity.class);
                contentActivityIntent.putExtra("EXTRA_PUSH_ID", followPush.getPushId());
                contentActivityIntent.putExtra("EXTRA_REQUST_TYPE", 1);
                contentActivityIntent.putExtra("EXTRA_DATA", giftInfo);
                break;
            }
            case 3:
            {
                text = getResources().getString(R.string.notification_follow_app_desc_test_server, followPush.getAppName());
                contentActivityIntent = new Intent(context, AppDetailsActivity.class);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(followPush.getAppName());
                appInfo.setPackageName(followPush.getPackageName());
                appInfo.setExtra(followPush.getPackageName());
                contentActivityIntent.putExtra("EXTRA_DATA", appInfo);
                
                contentActivityIntent.putExtra("EXTRA_PUSH_ID", followPush.getPushId());
                contentActivityIntent.putExtra("EXTRA_DATA_TYPE", 9);
                break;
            }
            case 4://新区服
            {
                text = getResources().getString(R.string.notification_follow_app_desc_new_server, followPush.getAppName());
                contentActivityIntent = new Intent(context, AppDetailsActivity.class);
                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(followPush.getAppName());
                appInfo.setPackageName(followPush.getPackageName());
                appInfo.setExtra(followPush.getPackageName());
                contentActivityIntent.putExtra("EXTRA_DATA", appInfo);
                
                contentActivityIntent.putExtra("EXTRA_PUSH_ID", followPush.getPushId());
                contentActivityIntent.putExtra("EXTRA_DATA_TYPE", 10);
                break;
            }
            default:
                return;
        }

        // Key "4" plus type plus push id, e.g. type 2 and push 37 gives "4237".
        int id = getPushNotifyId(String.valueOf(4) + followPush.getType() + followPush.getPushId());
        String title = getResources().getString(R.string.notification_follow_app_title, followPush.getAppName());

        PendingIntent contentIntent = buildMainIntent(0, 0, 131081, null, contentActivityIntent);

        Bitmap iconBitmap = loadIcon(followPush.getIconUrl(), true);

        Notification notification = null;
        if (Build.VERSION.SDK_INT < 16) {
            // The app name is the content title and the formatted title only the ticker; both
            // paths do the same.
            notification = buildReflectNotification(R.drawable.ic_stat_apk, R.drawable.ic_notification_right_icon,
                    iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, followPush.getAppName(), text, contentIntent,
                    buildDeleteIntent(131081), null);
        } else {
            notification = buildStandardNotification(R.drawable.ic_stat_apk, R.drawable.ic_notification_right_icon,
                    iconBitmap, -1, System.currentTimeMillis(), Notification.FLAG_AUTO_CANCEL, title, followPush.getAppName(), text, contentIntent,
                    buildDeleteIntent(131081));
        }
        postNotification(id, notification);
    }
    
    //progress
    public void notifyDownloadProgress(DownloadProgress progress) {
        // Below API 14 every call posts through notifyProgressCompat without throttling.
        if (isOldApi()) {
            notifyProgressCompat(progress);
        } else {
            int id = progress.getId();
            // A missing entry reads as 0, so the first call passes. Example: last post at 10000
            // ms, a call at 10600 is dropped and one at 11000 posts.
            if (System.currentTimeMillis() - lastProgressUpdate.get(id, Long.valueOf(0L)).longValue() >= 1000L) {
                lastProgressUpdate.put(id, System.currentTimeMillis());
                Notification notification = notifications.get(id);

                // A stored notification with icon level up to 2 is updated in place: bar and
                // percent text are set, then it is reposted.
                if (notification != null && notification.iconLevel <= 2) {
                    int percent = calcProgressPercent(progress);
                    notification.contentView.setProgressBar(R.id.notify_download_progress, 100, 
                            percent, false);
                    notification.contentView.setTextViewText(R.id.notify_download_percent, percent + "%");
                    postNotification(id, notification);
                } else {
                    // First post for the id: an ongoing notification with the progress layout; its
                    // bar is filled by the next throttled call.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    String[] text = new String[2];
                    fillProgressText(text, progress);
   
                    String ticker = text[0];
   
                    builder.setSmallIcon(R.drawable.stat_logo);
                    builder.setTicker(ticker);
                    builder.setWhen(System.currentTimeMillis());
                   
                    builder.setContent(buildProgressView(id, progress));
   
                    Notification notif = builder.build();
                    // Replaces every flag the builder set with FLAG_ONGOING_EVENT.
                    notif.flags = Notification.FLAG_ONGOING_EVENT;
                    postNotification(id, notif);
                }
            }
        }
    }

    private int calcProgressPercent(DownloadProgress progress) {
        // Long arithmetic capped at 100; a non-positive total gives 0. Example: 512 of 2048 gives
        // 25.
        return (int) Math.min(progress.getTotal() > 0 ? progress.getCurrent() * 100L / progress.getTotal() : 0L, 100L);
    }

    private RemoteViews buildProgressView(int id, DownloadProgress progress) {
        RemoteViews contentView;
        
        // Flag and theme choose the layout; only icon and title are set here.
        int layoutId = 0;
        
        AppPreferenceStore store = AppPreferenceStore.getInstance(context);
        if (store.hasFeatureFlag16777216()) {
            layoutId = R.layout.notify_remote_downloading;
        } else if (isDarkTheme()) {
            layoutId = R.layout.notify_remote_downloading_black;
        } else {
            layoutId = R.layout.notify_remote_downloading_white;
        }
        
        contentView = new RemoteViews(context.getPackageName(), layoutId);
        contentView.setImageViewBitmap(R.id.icon, getDefaultIcon());
        contentView.setTextViewText(R.id.notify_download_title, progress.getTitle());
        return contentView;
    }

    /**
     * 兼容4.0以下
     */
    private void notifyProgressCompat(DownloadProgress progress) {
        // Pre-14 path built with the reflective builder.
        Resources res = getResources();
        if (res == null) {
            return;
        }
        int id = progress.getId();
        
        String[] text = new String[2];
        fillProgressText(text, progress);

        Bitmap iconBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
        // Parses the percent back from text[1] by dropping the trailing percent sign, capped at
        // 100. Example: "25%" gives 25.
        int temp = Integer.parseInt(text[1].subSequence(0, text[1].length() - 1).toString());
        if (temp > 100) temp = 100;
        String ticker = text[0];

        // The start time is taken only when no notification is stored for this id.
        if (notifications.get(id) == null) {
            downloadStartTime = System.currentTimeMillis();
        }
        
        long when = downloadStartTime;
        String contentTitle = progress.getTitle();
        String contentText = temp + "%";

        final Intent intent = new Intent("nothing");
        // The click target is a broadcast PendingIntent for a plain action string with request
        // code id.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = buildReflectNotification(R.drawable.ic_launcher, R.drawable.ic_launcher, iconBitmap, temp, when,
                Notification.FLAG_ONGOING_EVENT, ticker, contentTitle, contentText, pendIntent, null, null);
        postNotification(id, notification);
    }

    private void fillProgressText(CharSequence[] text, DownloadProgress progress) {
        StringBuilder concat;
        // Needs a two-element array; other sizes or null leave it untouched.
        if (text != null && text.length == 2) {
            concat = new StringBuilder();
            StringBuilder percent = new StringBuilder(4);
            
            concat.append(progress.getTitle());
            
            int total = progress.getTotal();
            int current = progress.getCurrent();
            // Integer percent, 0 for a non-positive total. Example: 300 of 1200 gives 25, written
            // as "25%".
            long progressPercent = total > 0 ? current * 100 / total : 0L;
            
            text[0] = concat.toString();
            text[1] = percent.append(progressPercent).append('%').toString();
        }
    }
    
 
    private boolean isOldApi() {
        // Level 14 is where the reflective builder path begins.
        return Build.VERSION.SDK_INT < 14;
    }
}
