package unnamed;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.widget.Toast;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.AppUpdateInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.LocalApkInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Listens for APK scans, download-center events and app state changes, and fans task state changes
 * out to four listener lists and to the state reporting requests.
 */
public class AppDownloadManager implements ApkScanManager.ApkListener, DownloadCenter.DownloadListener2, AppStateManager.AppStateListener {

    private List<DownloadInfo> taskList = null;
    private Map<Long, DownloadInfo> tasksById = null;
    private Map<String, DownloadInfo> tasksByPackage = null;
    private Object lock = new Object();
    private AtomicBoolean initStarted = new AtomicBoolean(false);
    private AtomicBoolean initFinished = new AtomicBoolean(false);
    private LongSparseArray<ReentrantLock> taskLocks = new LongSparseArray<ReentrantLock>();
    private boolean firstLoad = true;
    private List<Long> pendingIds = new Vector<Long>();
    /**
     * Ids of tasks counted in the number sent to DownloadStateListener. Only dispatchTaskEvents
     * and dispatchTasksRemoved change it.
     */
    private Set<Long> idSet = new HashSet<Long>();

    private Context context;

    private List<DownloadInfo> downloadList;
    private List<BatchListener> batchListeners;
    private List<TaskEventListener> stateListeners;
    private List<DownloadStateListener> stateListeners2;

    private List<Long> removedIds;
    private List<CompleteListener> cancelListeners;
    private List<AppInfo> appInfos = new ArrayList<AppInfo>();
    private Set<String> packageNames = new HashSet<String>();
    private List<AppInfo> appCache = new ArrayList<AppInfo>();
    private Boolean autoDownload;

    /**
     * These callbacks run while stateListeners is locked, so a slow listener holds up every other
     * caller of notifyState*.
     */
    public static interface TaskEventListener {
        public void onDownloadComplete(long taskId);

        public void onDownloadUpdated(long tastId, boolean isDBLoading);

        public void onCancel2(long taskId);
    }

    /**
     * BatchListener callbacks are delivered from a copy of the list, outside its lock.
     */
    public static interface BatchListener {
        public void onInfoChanged(DownloadInfo info);

        public void onIdsChanged(long[] ids);

        public void onProgress(long id, long downloaded, long total);

        public void onIdsStateChanged(long[] ids, int taskState, int errorCode);
    }

    public static interface DownloadIdListener {
        public void onDownloadId(long taskId);
    }

    /**
     * count is always the current size of idSet, and info is null for every call made in this
     * class.
     */
    public static interface DownloadStateListener {
        public void onStateChanged(int count, DownloadInfo info, boolean forceToConfirm);
    }

    public static interface CompleteListener {
        public void onRemoved(long id);
    }

    public interface Action {
        public void execute();
    }

    public void removeByPackage(String packageName) {
        // Single quotes are doubled so the name cannot end the SQL literal early. A null name
        // becomes the text "null" and matches rows with that literal name.
        List<DownloadInfo> temp = getDatabase().a(null, "package_name='" + String.valueOf(packageName).replace("'", "''") + "'", null, null, null);
        if (temp != null && temp.size() > 0) {
            for (DownloadInfo tmp : temp) {
                DownloadInfo dinfo = getTaskById(tmp.getId());

                // Delta-update tasks in state 6 or 9 are left alone here. Only state 6 of the
                // non-delta path below gets moved to 5.
                if (dinfo != null && dinfo.isDeltaUpdate() && dinfo.getTaskState() != 6 && dinfo.getTaskState() != 9) {
                    resetDownloadState(dinfo);

                    // A task already in state 5 is written back with its state unchanged. All
                    // other states are forced to 4 first.
                    if (dinfo.getTaskState() != 5) {
                        dinfo.setState(4);
                        int rows = getDatabase().a(dinfo, true);
                        AppLog.logInfo(">>>> onRemoveFromDownload rows:" + rows + " " + "dInfo.getAid():" + dinfo.getId());
                        if (rows >= 1) {
                            CompleteNotifier.getInstance(context).remove(dinfo.getId());
                            updateTaskState(dinfo, 4, true, true);
                            notifyTasksChanged(new long[]{dinfo.getId()}, 4);

                        }
                        // The failure toast is sent even when the update touched no rows.
                        MarketBaseActivity.sendEvent(R.string.toast_delta_patch_failed,Toast.LENGTH_LONG);
                    } else {
                        getDatabase().a(dinfo, false);
                    }
                } else if (dinfo != null && dinfo.getTaskState() == 6) {
                    updateTaskState(dinfo, 5, true, true);
                    notifyTasksChanged(new long[]{dinfo.getId()}, 5);
                }
            }
        }
    }

    @Override
    public void onSdCardStateChanged() {
        // Entries are removed from the returned list itself, so only tasks in state 1 or 2, plus
        // any null entries, reach setUpdateListInternal.
        List<DownloadInfo> list = getDownloadedList();

        if (list != null && list.size() != 0) {
            boolean sdcardNotAvilable = false;
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo dinfo = list.get(i);
                if (dinfo != null) {
                    if (dinfo.getTaskState() != 1
                            && dinfo.getTaskState() != 2) {
                        list.remove(dinfo);
                        // Step back so the element shifted into slot i is checked on the next
                        // pass.
                        i--;
                    } else {
                        String path = dinfo.getApkPath();
                        // After the first path found outside the cache directory, later paths are
                        // not checked.
                        if (!sdcardNotAvilable) {
                            sdcardNotAvilable = !StorageUtils.isInCacheDirectory(context, path);
                        }
                    }
                }
            }
            if (sdcardNotAvilable) {
                MarketBaseActivity.sendEvent(R.string.toast_no_sdcard,Toast.LENGTH_SHORT);
                // Runs only when at least one active task's path is outside the cache directory.
                // Otherwise nothing is sent and the toast is not shown.
                setUpdateListInternal(list, false,null);
            }
        }
    }

    /**
     * All scheduleX methods report from a TaskRunner task. info is read when the task runs, not
     * when the method is called, so later changes to info can show up in the report.
     */
    public void scheduleInstall(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                // Statuses 6 and 7 are reported only through the third-party request classes. All
                // other statuses go through PostDownloadState.
                if( info.getStatus() == 6
                        || info.getStatus() == 7){
                    PostThirdpartDownloadInfo state = new PostThirdpartDownloadInfo(context);
                    state.setPath(info.getUrl());
                    state.setInput((Object) info.getTag());
                    state.setInput(new Object[] { info }).send();
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context);
                    state2.setPath(info.getUrl());
                    state2.setInput((Object) info.getTag());
                    // The network type is sent as its enum ordinal minus 1, so the first constant
                    // is sent as -1, the second as 0, and so on.
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(1),
                            }).send();
                }else{
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context);
                String md5=null;
                boolean match=false;
                state.setPath(info.getUrl());
                try{
                    File apk=new File(info.getApkPath());
                    // The hash is computed only if the file exists. Otherwise md5 stays null and
                    // match stays false.
                    if(apk.exists()){
                        md5=FileHashUtils.getFileMd5(apk);
                        // match is true only for a non-null hash equal to the expected one. A null
                        // expected hash gives false.
                        if(md5!=null)
                            match=md5.equals(info.getMd5());
                        AppLog.logInfo("downloaded apk Md5 "+md5+",TargetMD5 "+info.getMd5());
                    }}catch(Throwable e){
                        AppLog.logError(e);
                    }
                // Arguments are positional. Position 5 is this method's action code (1 here, 2 in
                // scheduleVerify, 0 download, 3 pause, 4 delete, 5 retry, 6 resume, 7 cancel), and
                // position 6 is the error code.
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(1),
                        Integer.valueOf(1),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        md5,
                        match,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });

    }

    public void scheduleVerify(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                || info.getStatus() == 7){

                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(2),
                            }).send();

                }else{
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                String md5=null;
                boolean match=false;
                PostDownloadState state = new PostDownloadState(context);
                state.setPath(info.getUrl());
                try{
                    File apk=new File(info.getApkPath());
                    // Unlike scheduleInstall, there is no existence check. Any failure while
                    // hashing is logged and leaves match false.
                    md5=FileHashUtils.getFileMd5(apk);
                    if(md5!=null)
                        match=md5.equals(info.getMd5());
                    }catch(Throwable e){
                        Logger2.error(e);
                        match=false;
                    }
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(2),
                        Integer.valueOf(1),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        md5,
                        match,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });

    }

    public void scheduleDownload(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                  || info.getStatus() == 7){
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context,info.getSource(),0);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(0),
                            }).send();
                }else {
                boolean isUpdate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),0);
                state.setPath(info.getUrl());
                // Only install and verify send a hash. The other actions pass null for both md5
                // and match.
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(0),
                        Integer.valueOf(1),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpdate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    public void schedulePause(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7 ){
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context,info.getSource(),3);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(3),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),3);
                state.setPath(info.getUrl());
                // The caller's errorCode goes in position 6. Delete always sends 0 there, and
                // install, verify and download send 1.
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(3),
                        Integer.valueOf(errorCode),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    public void scheduleDelete(final DownloadInfo info, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context,info.getSource(),4);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(4),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),4);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(4),
                        Integer.valueOf(0),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    public void scheduleCancel(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context,info.getSource(),7);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(7),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),7);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(7),
                        Integer.valueOf(errorCode),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    public void scheduleRetry(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context,info.getSource(),5);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(5),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),5);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(5),
                        Integer.valueOf(errorCode),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    public void scheduleResume(final DownloadInfo info, final int errorCode, final boolean updateCount) {

        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                NetworkManager nm = NetworkManager.getInstance(context);
                if( info.getStatus() == 6
                        ||  info.getStatus() == 7){
                    ThirdPartDownloadState state2 = new ThirdPartDownloadState(context,info.getSource(),6);
                    state2.setPath(info.getUrl());
                    state2.setInput(new Object[] {
                            info,
                            Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                            Integer.valueOf(6),
                            }).send();
                }else {
                boolean isUpate = AppManager.getInstance(context).isOlderThan(info.getPackageName(), info.getVersionCode());
                PostDownloadState state = new PostDownloadState(context,info.getPackageName(),6);
                state.setPath(info.getUrl());
                state.setInput(
                        Long.valueOf(info.getId()),
                        info.getPackageName(),
                        Integer.valueOf(nm.getNetworkType().ordinal() - 1),
                        info.getSize(),
                        Integer.valueOf(6),
                        Integer.valueOf(errorCode),
                        info.getIconUrl(),
                        info.getDescription(),
                        Boolean.valueOf(info.isDeltaUpdate()),
                        Boolean.valueOf(updateCount),
                        info.getSource(),
                        Integer.valueOf(isUpate ? 1 : 0),
                        Integer.valueOf(info.getInstallType()),
                        Integer.valueOf(info.getSourceType()),
                        info.getCategory(),
                        null,
                        null,
                        info.getChannel(),
                        info.getLabel(),
                        info.getTag(),
                        info.getExtraInfo()
                        ).send();
                }
            }
        });
    }

    /**
     * Orders tasks by state 1, 2, 3, 4, 5, then by sortIndex within a state. A task in state 6 on
     * the left always sorts after. Any pairing not listed falls back to the default of -1. For
     * example, lhs 2 vs rhs 3 gives -1, and lhs 3 vs rhs 2 gives 1.
     */
    static class DownloadInfoComparator implements Comparator<DownloadInfo> {

        private DownloadInfoComparator() {
        }

        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            return compareTasks(lhs, rhs);
        }

        public int compareTasks(DownloadInfo lhs, DownloadInfo rhs) {

            int r = -1;
            if (lhs.getTaskState() == rhs.getTaskState()) {
                // The long difference is cast to int, so only differences that fit in an int keep
                // their sign.
                r = (int) (lhs.getSortIndex() - rhs.getSortIndex());
            } else if (lhs.getTaskState() == 1) {
                r = -1;
            } else if (lhs.getTaskState() == 2) {
                if (rhs.getTaskState() == 1) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 3) {
                if (rhs.getTaskState() == 1
                        || rhs.getTaskState() == 2) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 4) {
                if (rhs.getTaskState() == 1
                        || rhs.getTaskState() == 2
                        || rhs.getTaskState() == 3) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 5) {
                if (rhs.getTaskState() == 1
                        || rhs.getTaskState() == 2
                        || rhs.getTaskState() == 3
                        || rhs.getTaskState() == 4) {
                    r = 1;
                }
            } else if (lhs.getTaskState() == 6) {
                // Returns 1 even when rhs is also in state 6? No: equal states are handled by the
                // first branch, so this only applies against other states.
                r = 1;
            } else if (rhs.getTaskState() == 1
                    || rhs.getTaskState() == 2
                    || rhs.getTaskState() == 3
                    || rhs.getTaskState() == 4 || rhs.getTaskState() == 5
                    || rhs.getTaskState() == 6) {
            } else {
                // Reached only when neither side is in states 1 to 6. Then sortIndex decides, as
                // for equal states.
                r = (int) (lhs.getSortIndex() - rhs.getSortIndex());
            }
            return r;
        }

    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each event once.
     */
    public void addTaskListener(BatchListener listener) {
        synchronized (batchListeners) {
            if (listener != null && !batchListeners.contains(listener)) {
                batchListeners.add(listener);
            }
        }
    }

    public void removeTaskListener(BatchListener listener) {
        synchronized (batchListeners) {
            batchListeners.remove(listener);
        }
    }

    private void notifyTaskChanged(DownloadInfo info) {
        dispatchInfoChanged(info, false);
    }

    private void dispatchInfoChanged(DownloadInfo info, boolean batch) {
            // Listeners are called on a copy, outside the lock, so a listener may add or remove
            // listeners from inside its callback.
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onInfoChanged(info);
            }
            list.clear();
    }

    private void notifyTasksChanged(long[] ids, int result) {
        dispatchTaskEvents(ids, result, -1);
    }

    private void dispatchTaskEvents(long[] ids, int state, int code) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onIdsStateChanged(ids, state, code);
            }
            list.clear();

        // States 5 and 3 take ids out of the count, and states 1 and 2 put them in. Any other
        // state leaves idSet unchanged and sends no count update.
        if (state == 5 | state == 3) {
            for(long id:ids){
                idSet.remove(id);
            }
            notifyCountChanged(idSet.size(),null,true);
        } else {
            if (state == 1 | state == 2) {
                for (long id : ids) {
                    idSet.add(id);
                }
                notifyCountChanged(idSet.size(),null,true);
            }
        }
    }

    private void dispatchProgress(long ids, long data1, long data2) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onProgress(ids, data1, data2);
            }
            list.clear();
    }

    private void dispatchTasksRemoved(long[] ids) {
            List<BatchListener> list = new LinkedList<BatchListener>();
            synchronized (batchListeners) {
                list.addAll(batchListeners);
            }
            for (BatchListener l : list) {
                l.onIdsChanged(ids);
            }
            list.clear();

            // Removed tasks always leave the count, whatever their state was.
            for (long id : ids) {
                idSet.remove(id);
            }
            notifyCountChanged(idSet.size(),null,true);
    }

    public void addCountListener(DownloadStateListener listener) {
        synchronized (stateListeners2) {
            if (listener != null && !stateListeners2.contains(listener)) {
                stateListeners2.add(listener);
            }
        }
        // The current count is sent right away. This happens even when the listener was null or
        // already registered, in which case the others get it again.
        notifyCountChanged(idSet.size(),null,true);
    }

    public void removeCountListener(DownloadStateListener listener) {
        synchronized (stateListeners2) {
            stateListeners2.remove(listener);
        }
    }

    private void notifyCountChanged(int count,DownloadInfo info,boolean agree) {
        synchronized (stateListeners2) {
            AppLog.logInfo("notifyDownloadableTaskCountChanged count:" + count+" newDownload:"+info+" isInit:"+agree);
            // The per-id dump is built only when logging is enabled, because it looks up every
            // task in idSet.
            if (Logger2.isEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("notifyDownloadableTaskCountChanged details:");
                for (Long tid : idSet) {
                    sb.append(" id =").append(tid).append(",info= ").append(getTaskById(tid)).append("\n");
                }
                Logger2.log(sb.toString());
            }
            // Unlike the batch dispatch, these callbacks run while stateListeners is locked.
            for (DownloadStateListener l : stateListeners2) {
                l.onStateChanged(count,info,agree);
            }
        }
    }

    public void addStateListener(TaskEventListener listener) {
        synchronized (stateListeners) {
            if (listener != null && !stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    public void removeStateListener(TaskEventListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    private void notifyStateAdded(long id) {
        synchronized (stateListeners) {
            for (TaskEventListener l : stateListeners) {
                l.onDownloadComplete(id);
            }
        }
    }

    private void notifyStateChanged(long id, boolean b) {
        synchronized (stateListeners) {
            for (TaskEventListener l : stateListeners) {
                l.onDownloadUpdated(id, b);
            }
        }
    }

    private void notifyStateRemoved(long id) {
        synchronized (stateListeners) {
            for (TaskEventListener l : stateListeners) {
                l.onCancel2(id);
            }
        }
    }

    public void addChangeListener(CompleteListener listener) {
        synchronized (cancelListeners) {
            if (listener != null && !cancelListeners.contains(listener)) {
                cancelListeners.add(listener);
            }
        }
    }

    public void removeChangeListener(CompleteListener listener) {
        synchronized (cancelListeners) {
            cancelListeners.remove(listener);
        }
    }

    /**
     * Holds both this object's monitor and cancelListeners for the whole dispatch.
     */
    public synchronized void notifyChangeListeners(long id) {
        synchronized (cancelListeners) {
            for (CompleteListener l : cancelListeners) {
                l.onRemoved(id);
            }
        }
    }

    /**
     * Every branch works on the result of copy(), not on tempInfo. Any exception, including a null
     * package name, is logged and ignored.
     */
    public synchronized void markDownloaded(DownloadInfo tempInfo) {
        AppLog.logInfo("updateUpdateInfoStateToDownloaded tempInfo：" + tempInfo);
        if (tempInfo != null) {
            try {
                DownloadInfo tmp = tempInfo.copy();
                if (tmp.getPackageName().equals(context.getPackageName())) {
                    tmp.setReady(true);
                    // The task is scheduled before the database insert. State 5 is set and
                    // announced only if the insert reports at least one row.
                    scheduleDownloadTask(tmp, false, true);
                    long rc = getDatabase().insert(tmp);

                    if (rc >= 1) {
                        this.updateTaskState(tmp, 5, true, true);
                        notifyTasksChanged(new long[] { tmp.getId() }, 5);
                    }
                } else {
                    // A silent update is inserted only if no task with its id exists. It never
                    // gets the state-5 update or notification.
                    if (tmp.isSilentUpdate()) {
                        DownloadInfo exists = getTaskById(tmp.getId());
                        if (exists == null) {
                            tmp.setReady(true);
                            scheduleDownloadTask(tmp, false, false);
                            long rc = getDatabase().insert(tmp);
                            if (rc >= 1l) {
                                // scheduleDownloadTask runs a second time, with true as the last
                                // argument, only after a successful insert.
                                scheduleDownloadTask(tmp, false, true);
                            }

                        } else {
                            AppLog.logInfo(" when silent to downloaded,  the task exists! ");

                        }
                    } else {
                    	AppUpdateInfo info = AppManager.getInstance(context).getUpdateInfo(tmp.getPackageOrId());
                        // Applies only when the known update has exactly this version code. Any
                        // other version falls through to the pending check.
                        if (info != null && info.getVersionCode() == tmp.getVersionCode()) {
                            // The existing task is looked up by the update's app id, not by tmp's
                            // id.
                            DownloadInfo exists = this.getTaskById(info.getAppId());
                            if (exists == null) {
                                tmp.setReady(true);
                                scheduleDownloadTask(tmp, false, false);
                                long rc = getDatabase().insert(tmp);
                                if (rc >= 1) {
                                    scheduleDownloadTask(tmp, false, true);
                                    updateTaskState(tmp, 5, true, true);
                                    notifyTasksChanged(new long[] { tmp.getId() }, 5);
                                }
                            }
                        } else {
                            // A task with no matching update that is not pending is dropped
                            // without any change.
                            if (tmp.isPending()) {
                                DownloadInfo exists = (DownloadInfo) getDatabase().a("package_name='" + String.valueOf(tmp.getPackageName()).replace("'", "''") + "'" + " and version_code=" + tmp.getVersionCode());
                                tmp.setReady(true);
                                tmp.setSilent(true);
                                if (exists != null) {
                                    // An existing row for this package and version is marked
                                    // persistent and updated rather than inserted again.
                                    markPersistent(tmp, true);
                                    scheduleDownloadTask(tmp, false, true);
                                    // The update matches on package name only, so every row for
                                    // this package is overwritten.
                                    int row = getDatabase().a(tmp, "package_name='" + String.valueOf(tmp.getPackageName()).replace("'", "''") + "'");
                                    if (row > 0) {
                                        updateTaskState(tmp, 5, true, true);
                                        notifyTasksChanged(new long[] { tmp.getId() }, 5);
                                    }
                                } else {
                                    scheduleDownloadTask(tmp, false, true);
                                    long rc = getDatabase().insert(tmp);
                                    if (rc >= 1l) {
                                        updateTaskState(tmp, 5, true, true);
                                        notifyTasksChanged(new long[] { tmp.getId() }, 5);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                AppLog.logError(e);
            }
        }
    }

    public void refreshUpdateList(){
        // The cache is emptied before the request, so it stays empty if the request adds nothing
        // to list.
        appCache.clear();
        List<AppInfo> list = new ArrayList<AppInfo>();
        DownloadRecommendRequest2 req = new DownloadRecommendRequest2(context);
        req.setInput(0, 20);
        req.setOutput(list);
        req.send();
        appCache.addAll(list);
    }



    /**
     * The old contents are cleared before addAll. A null list throws from addAll and leaves the
     * cache empty.
     */
    public void setUpdateList(List<AppInfo> list) {
        appCache.clear();
        appCache.addAll(list);
    }

    public List<AppInfo> getUpdateList() {
        // Returns the live cache. Callers see later clears and refills, and any change they make
        // alters the cache.
        return appCache;
    }

    public static interface AppIdCallback {
        public void onCallback(long id);
    }

    /**
     * This and the remaining scan and list callbacks do nothing in this class.
     */
    @Override
    public void onScanStarted(boolean forced) {

    }

    @Override
    public void onScanFinished(boolean canceled) {

    }

    @Override
    public void onApkListChanged(
            List<BaseItemList<LocalApkInfo>> appList) {

    }

    @Override
    public void onStatus(int progress, String tmp) {
    }

    @Override
    public void onDownloadListChanged(
            List<BaseItemList<LocalApkInfo>> newList) {

    }

    @Override
    public void onApksRemoved(List<LocalApkInfo> array) {

    }

}
