/*
 * Holds shared state for the comment flow: which activity and comment info are current for
 * commenting and for replying, the page activity, and the sending dialog. It also stores, finds
 * and updates records in ReadRecordRepository, matched by name (hpkg), type (htype) and time
 * (hid). Records are cached per name in a synchronized map that findComment fills lazily from the
 * database and that storeComment keeps up to date.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentManager {

    // 存储评论信息
    private MarketBaseActivity commentActivity, replyActivity, pageActivity;
    /**
     * Plain fields with no locking; each pair is replaced as a whole by setCommentTarget or
     * setReplyTarget.
     */
    private AppCommentInfo commentInfo, replyInfo;
    /**
     * The dialog from the latest showSendingDialog call, whichever activity showed it.
     */
    private BaseMarketDialog sendingDialog;

    // 按包名缓存记录
    private Map<String, List<FeatureInfo>> commentCache;
    private Context context;
    private static CommentManager instance;
    /**
     * Monitor for the double-checked creation in getInstance; the first caller's context is the
     * one kept.
     */
    private static final Object lock = new Object();

    private CommentManager(Context context) {
        this.context = context;
        commentCache = Collections.synchronizedMap(new HashMap<String, List<FeatureInfo>>());
    }

    public static CommentManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CommentManager(context);
                }
            }
        }
        return instance;
    }

    public AppCommentInfo getCommentInfo() {
        return commentInfo;
    }

    public MarketBaseActivity getCommentActivity() {
        return commentActivity;
    }

    public MarketBaseActivity getReplyActivity() {
        return replyActivity;
    }

    public AppCommentInfo getReplyInfo() {
        return replyInfo;
    }

    public MarketBaseActivity getPageActivity() {
        return pageActivity;
    }

    public void setCommentTarget(MarketBaseActivity activity, AppCommentInfo commentInfo) {
        commentActivity = activity;
        this.commentInfo = commentInfo;
    }

    public void setReplyTarget(MarketBaseActivity activity, AppCommentInfo replyInfo) {
        replyActivity = activity;
        this.replyInfo = replyInfo;
    }

    public void setPageActivity(MarketBaseActivity activity) {
        this.pageActivity = activity;
    }

    /**
     * On add, a successful insert returns true. On remove, true comes only when a row was deleted
     * and the record was also found and removed in an already-cached list, so a deletion for an
     * uncached name reports false.
     */
    public boolean storeComment(FeatureInfo featureInfo, boolean add) {
        if (featureInfo == null || StringUtils2.isEmpty(featureInfo.getName())) {
            return false;
        }
        if (add) {
            long count = ReadRecordRepository.getInstance(context).insert(featureInfo);
            if (count > 0) {
                // Without a cached list, findComment loads the stored records, this one among them.
                if (commentCache.containsKey(featureInfo.getName())) {
                    commentCache.get(featureInfo.getName()).add(featureInfo);
                }
                return true;
            }
        } else {
            // The hid column is matched against the record's time value.
            String where = "hid = '" + featureInfo.getTime() + "'"
                    + " and hpkg = '" + featureInfo.getName() + "'"
                    + " and htype = '" + featureInfo.getType() + "'";
            long count = ReadRecordRepository.getInstance(context).delete(where);
            if (count > 0
                    && commentCache.containsKey(featureInfo.getName())) {
                List<FeatureInfo> list = commentCache.get(featureInfo.getName());
                for (FeatureInfo item : list) {
                    // Returns right after removing, so the loop never goes on over the changed
                    // list.
                    if (item.getTime() == featureInfo.getTime() && featureInfo.getName().equals(item.getName())
                            && item.getType() == featureInfo.getType()) {
                        list.remove(item);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A cache hit scans that name's list for equal type and time. A miss loads every row for the
     * name, caches them and recurses once, and the second call hits the cache. Empty results are
     * not cached, so such names query the database every time.
     */
    public synchronized FeatureInfo findComment(FeatureInfo featureInfo) {
        if (featureInfo == null || StringUtils2.isEmpty(featureInfo.getName())) {
            return null;
        }
        if (commentCache.containsKey(featureInfo.getName())) {
            List<FeatureInfo> condition = commentCache.get(featureInfo.getName());
            for (FeatureInfo item : condition) {
                if (item.getType() == featureInfo.getType() && item.getTime() == featureInfo.getTime()) {
                    return item;
                }
            }
        } else {
            String where = "hpkg = '" + featureInfo.getName() + "'";
            List<FeatureInfo> array = ReadRecordRepository.getInstance(context).query(where, null, null, null);
            if (array != null && array.size() > 0) {
                commentCache.put(featureInfo.getName(), array);
                return findComment(featureInfo);
            }
        }
        return null;
    }

    /**
     * Overwrites the matching row with featureInfo through update; the in-memory cache is not
     * touched.
     */
    public synchronized void deleteComment(FeatureInfo featureInfo) {
        String where = "hid = '" + featureInfo.getTime() + "'"
                + " and hpkg = '" + featureInfo.getName() + "'"
                + " and htype = '" + featureInfo.getType() + "'";
        ReadRecordRepository.getInstance(context).update(featureInfo, where);
    }

    public void showSendingDialog(final MarketBaseActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // On the activity's own thread the dialog is built and shown at once; from any other
        // thread the same steps are posted with runOnUi.
        if (android.os.Process.myTid() == activity.getThreadId()) {
            LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.setDialogTitle(activity.getString(R.string.comment_sending));
            sendingDialog = loadingDialog;
            loadingDialog.showDialog();
        } else {
            activity.runOnUi(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setDialogTitle(activity.getString(R.string.comment_sending));
                    sendingDialog = loadingDialog;
                    loadingDialog.showDialog();
                }
            });
        }
    }

    /**
     * Dismisses whatever dialog was stored last, which can still be null if none was ever shown.
     */
    public void dismissSendingDialog(final MarketBaseActivity activity) {
        if (activity != null) {
            activity.dismissDialog(sendingDialog);
        }
    }

}
