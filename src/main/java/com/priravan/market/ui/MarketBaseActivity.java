package com.priravan.market.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.azyx.play.R;
import com.priravan.common.ui.ThemeBasedActivity;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.ActionBarLayout;
import unnamed.AppDownloadManager;
import unnamed.BaseMarketDialog;
import unnamed.ItemGridAdapter;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.SelectableListView;
import unnamed.ShareDialogHelper;
import unnamed.TextLinkInfo;

/**
 * Base of every screen of the market. It keeps the stack of open screens, the dialogs each screen
 * shows, the listeners of activity results, the screen's UI handler and the helpers the views use
 * to read resources, post work to the UI thread and show toasts. Several helpers stand under more
 * than one name because callers use them so; each name leads to one implementation.
 */
public class MarketBaseActivity extends ThemeBasedActivity implements
        ShareDialogHelper.ShareTextProvider, ShareDialogHelper.ShareResultListener {

    /** Raw screen position of the last touch down and up, -1 before any touch. */
    public static int touchDownX = -1;
    public static int touchDownY = -1;
    public static int touchUpX = -1;
    public static int touchUpY = -1;

    /** Web tabs and H5 pages that still wait for their first page count up here. */
    public static int pendingRequestCount = 0;

    /** A seek the video player still has to apply; the player drops it once used. */
    public static Object preSeek;

    /** Open screens, oldest first. */
    private static final List<MarketBaseActivity> activityStack = new ArrayList<MarketBaseActivity>();

    /** The screen between onResume and onPause, null when none is in the foreground. */
    private static MarketBaseActivity resumedActivity;

    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    private final List<PreferenceManager.OnActivityResultListener> resultListeners =
            new LinkedList<PreferenceManager.OnActivityResultListener>();

    private final List<ResultReceiver> resultReceivers = new LinkedList<ResultReceiver>();

    /** Made with the screen, so screens may post to it before their onCreate reaches this one. */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MarketBaseActivity.this.handleMessage(msg);
            // Video players post their progress ticks here for the views that listen.
            AppManager.getInstance(MarketBaseActivity.this).notifyMessage(msg);
        }
    };

    private int uiThreadId;

    private boolean statusBarTranslucent;

    private RelativeLayout fullScreenLayout;

    private Object[] args;

    /** Set by screens that go back to their parent screen instead of just closing. */
    protected boolean backToParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        uiThreadId = Process.myTid();
        setupWindow();
        super.onCreate(savedInstanceState);
        if (getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(getScreenOrientation());
        }
        synchronized (activityStack) {
            activityStack.add(this);
        }
    }

    /**
     * Called before the content is set. With a translucent status bar supported by both the
     * screen and the system, the content is laid out under the status bar.
     */
    protected void setupWindow() {
        if (supportsTranslucentStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            statusBarTranslucent = true;
        }
    }

    protected boolean supportsTranslucentStatusBar() {
        return true;
    }

    /** The orientation the screen asks for; by default the system decides. */
    public int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** True for screens whose content reaches under the status bar. */
    public boolean isFullscreenPage() {
        return false;
    }

    /** True for screens shown as a dialog over the previous screen. */
    protected boolean isDialogStyle() {
        return false;
    }

    /** Whether the page counts in the page statistics. */
    public boolean isPageTracked() {
        return true;
    }

    /** Hook for screens that prepare a web view in the background; none by default. */
    protected void initBackgroundWebView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivity = this;
        onChangeToForeground(this);
        AppManager.getInstance(this).notifyActivityEvent(this, 1);
    }

    /** Called each time a screen comes to the foreground. */
    public void onChangeToForeground(MarketBaseActivity activity) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resumedActivity == this) {
            resumedActivity = null;
        }
        AppManager.getInstance(this).notifyActivityEvent(this, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppManager.getInstance(this).notifyActivityEvent(this, 2);
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance(this).notifyActivityEvent(this, 3);
        dismissAllDialogs();
        uiHandler.removeCallbacksAndMessages(null);
        synchronized (activityStack) {
            activityStack.remove(this);
        }
        if (resumedActivity == this) {
            resumedActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) ev.getRawX();
            touchDownY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = (int) ev.getRawX();
            touchUpY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFullScreenMode()) {
                return true;
            }
            if (exitOnBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH && openSearch()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The search key; true when the screen opened a search. */
    protected boolean openSearch() {
        return false;
    }

    /**
     * Back key and back gesture land here. Returns true when handled; by default the screen
     * finishes.
     */
    protected boolean exitOnBack() {
        finish();
        return true;
    }

    /** The back gesture of BackGestureDetector. */
    public void onBackClick() {
        exitOnBack();
    }

    public void navigateBackToParent() {
        exitOnBack();
    }

    public void navigateUp() {
        exitOnBack();
    }

    public void goBack() {
        exitOnBack();
    }

    public void finishAndReturn() {
        finish();
    }

    public void finishPage() {
        finish();
    }

    public void exitPage() {
        finish();
    }

    public void closeActivity() {
        finish();
    }

    // ---------------------------------------------------------------- screen stack

    public static List<MarketBaseActivity> getActivityStack() {
        synchronized (activityStack) {
            return new ArrayList<MarketBaseActivity>(activityStack);
        }
    }

    /** The newest open screen, or null when the market shows none. */
    public static MarketBaseActivity getTopActivity() {
        synchronized (activityStack) {
            return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
        }
    }

    public static MarketBaseActivity getCurrentActivity() {
        return getTopActivity();
    }

    /** The oldest open screen, or null when the market shows none. */
    public static MarketBaseActivity getBottomActivity() {
        synchronized (activityStack) {
            return activityStack.isEmpty() ? null : activityStack.get(0);
        }
    }

    /**
     * The screen in the foreground. With resumedOnly false, the newest screen stands in when none
     * is resumed.
     */
    public static MarketBaseActivity getResumedActivity(boolean resumedOnly) {
        MarketBaseActivity resumed = resumedActivity;
        if (resumed != null || resumedOnly) {
            return resumed;
        }
        return getTopActivity();
    }

    public static MarketBaseActivity getCurrent(boolean resumedOnly) {
        return getResumedActivity(resumedOnly);
    }

    public static boolean hasActivities() {
        synchronized (activityStack) {
            return !activityStack.isEmpty();
        }
    }

    public static boolean isLaunched() {
        return hasActivities();
    }

    /** True while no screen of the market is in the foreground. */
    public static boolean isFreeFlow() {
        return resumedActivity == null;
    }

    /** Finishes every screen opened after the given one, which then shows on top. */
    public static void finishActivitiesAbove(MarketBaseActivity activity) {
        List<MarketBaseActivity> stack = getActivityStack();
        int index = stack.indexOf(activity);
        if (index < 0) {
            return;
        }
        for (int i = stack.size() - 1; i > index; i--) {
            stack.get(i).finish();
        }
    }

    public static void clearStack(MarketBaseActivity activity) {
        finishActivitiesAbove(activity);
    }

    public static void bringToFront(MarketBaseActivity activity) {
        finishActivitiesAbove(activity);
    }

    public static void showActivity(MarketBaseActivity activity) {
        finishActivitiesAbove(activity);
    }

    public static void finishAllActivities() {
        List<MarketBaseActivity> stack = getActivityStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).finish();
        }
    }

    /** Shows the main screen above a cleared stack. */
    public static void goHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoHome(Context context) {
        goHome(context);
    }

    public void exitApp() {
        exitAppInternal(true);
    }

    public void exit(boolean all) {
        exitAppInternal(all);
    }

    /** Closes every screen of the market when all is true, otherwise this one. */
    public void exitAppInternal(boolean all) {
        if (all) {
            finishAllActivities();
        } else {
            finish();
        }
    }

    /** Starts the launcher screen of an installed package; false when it has none. */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts a screen; a screen that cannot be started is logged and left out. */
    public static void startActivitySafe(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean launchPackage(String packageName) {
        return launchApp(this, packageName);
    }

    /** Opens an installed app from an ad or a web page. */
    public void openApp(String packageName, long adsId) {
        launchApp(this, packageName);
    }

    public void startApp(String packageName, long appId) {
        launchApp(this, packageName);
    }

    /** Opens WeChat so that the user can follow the account whose text was just copied. */
    public void followWeiXin(String imageUrl) {
        launchApp(this, "com.tencent.mm");
    }

    /** Opens the system screen of an app. */
    public void openAccessibilitySettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivity(intent);
    }

    /** True when some activity on the device answers the intent. */
    public boolean isIntentAvailable(Intent intent) {
        return !getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Shown over the accessibility settings: tells the user what auto-install switches on. */
    public void showAutoInstallBar() {
        showToast(R.string.dlg_auto_install_tips, Toast.LENGTH_LONG);
    }

    // ---------------------------------------------------------------- request arguments

    /** Arguments of this screen's page, sent with its statistics. */
    public void setArgs(Object... args) {
        this.args = args;
    }

    public void setPageArgs(Object... args) {
        setArgs(args);
    }

    public void setExtraParams(Object... args) {
        setArgs(args);
    }

    public Object[] getArgs() {
        return args;
    }

    /** Cooperation info that started this screen, sent with its requests. */
    public String getCooperation() {
        return getIntent() == null ? null : getIntent().getStringExtra("EXTRA_ANZHI_COOPERATION");
    }

    /** Banner info that started this screen, sent with its requests. */
    public String getBannerInfo() {
        return getIntent() == null ? null : getIntent().getStringExtra("EXTRA_BANNER_INFO");
    }

    public MarketApplication getMarketApplication() {
        return (MarketApplication) getApplication();
    }

    // ---------------------------------------------------------------- UI thread

    public Handler getUiHandler() {
        return uiHandler;
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public Handler getMainHandler() {
        return uiHandler;
    }

    protected void handleMessage(Message msg) {
        onUiMessage(msg);
    }

    protected void onUiMessage(Message msg) {
    }

    public void sendMessageId(int what) {
        uiHandler.sendEmptyMessage(what);
    }

    /** Sends a message with its object to handleMessage on the UI thread. */
    public void sendUiMessage(int what, Object obj) {
        uiHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void showDetailState(int what, Object obj) {
        sendUiMessage(what, obj);
    }

    public int getUiThreadId() {
        return uiThreadId;
    }

    public int getMainThreadId() {
        return uiThreadId;
    }

    public int getThreadId() {
        return uiThreadId;
    }

    /** Runs at once on the UI thread, otherwise posts. */
    public void runOnUi(Runnable task) {
        if (Process.myTid() == uiThreadId) {
            task.run();
        } else {
            uiHandler.post(task);
        }
    }

    public void runInUiThread(Runnable task) {
        runOnUi(task);
    }

    public void runOnMainThread(Runnable task) {
        runOnUi(task);
    }

    public void runOnMain(Runnable task) {
        runOnUi(task);
    }

    /** Posts to the UI thread, even from it. */
    public void post(Runnable task) {
        uiHandler.post(task);
    }

    public void postToUi(Runnable task) {
        post(task);
    }

    public void postOnUi(Runnable task) {
        post(task);
    }

    public void postTask(Runnable task) {
        post(task);
    }

    public void postRunnable(Runnable task) {
        post(task);
    }

    public void postToUiThread(Runnable task) {
        post(task);
    }

    public void postOnUiThread(Runnable task) {
        post(task);
    }

    public void postToMain(Runnable task) {
        post(task);
    }

    public void postToMainThread(Runnable task) {
        post(task);
    }

    public void addPending(Runnable task) {
        post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }

    public void postToMain(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void runOnUiDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void postToUiDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void postDelayedOnUi(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void postOnUiDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void postDelayedTask(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void postTaskDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void postRunnableDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        uiHandler.removeCallbacks(task);
    }

    public void removeDelayedTask(Runnable task) {
        removeCallbacks(task);
    }

    public void removeRunnable(Runnable task) {
        removeCallbacks(task);
    }

    public void removeUiCallback(Runnable task) {
        removeCallbacks(task);
    }

    /** Cancels a splash timer task. */
    public void cancelTimerTask(java.util.TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    // ---------------------------------------------------------------- adapters

    /** Tells the adapter on the UI thread that its data changed. */
    public void notifyAdapter(final BaseAdapter adapter) {
        if (adapter == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void notifyAdapterChanged(BaseAdapter adapter) {
        notifyAdapter(adapter);
    }

    public void refreshAdapter(BaseAdapter adapter) {
        notifyAdapter(adapter);
    }

    public void registerAdapter(BaseAdapter adapter) {
        notifyAdapter(adapter);
    }

    public void attachAdapter(BaseAdapter adapter) {
        notifyAdapter(adapter);
    }

    public void addInfoListener(BaseAdapter adapter) {
        notifyAdapter(adapter);
    }

    /** Tells the adapter on the UI thread that its data is gone. */
    public void releaseAdapter(final BaseAdapter adapter) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    // ---------------------------------------------------------------- activity results

    public void addActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        synchronized (resultListeners) {
            if (listener != null && !resultListeners.contains(listener)) {
                resultListeners.add(listener);
            }
        }
    }

    public void removeActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        synchronized (resultListeners) {
            resultListeners.remove(listener);
        }
    }

    public void registerListener(PreferenceManager.OnActivityResultListener listener) {
        addActivityResultListener(listener);
    }

    public void unregisterListener(PreferenceManager.OnActivityResultListener listener) {
        removeActivityResultListener(listener);
    }

    public void registerActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        addActivityResultListener(listener);
    }

    public void unregisterActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        removeActivityResultListener(listener);
    }

    /** The receiver gets resultCode and the result's extras of the next activity result. */
    public void addResultReceiver(ResultReceiver receiver) {
        synchronized (resultReceivers) {
            resultReceivers.add(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<PreferenceManager.OnActivityResultListener> listeners;
        synchronized (resultListeners) {
            listeners = new ArrayList<PreferenceManager.OnActivityResultListener>(resultListeners);
        }
        for (PreferenceManager.OnActivityResultListener listener : listeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
        List<ResultReceiver> receivers;
        synchronized (resultReceivers) {
            receivers = new ArrayList<ResultReceiver>(resultReceivers);
            resultReceivers.clear();
        }
        for (ResultReceiver receiver : receivers) {
            receiver.send(resultCode, data == null ? null : data.getExtras());
        }
    }

    // ---------------------------------------------------------------- dialogs

    /** Number of dialogs shown through addDialog by all open screens. */
    public static int getDialogCount() {
        int count = 0;
        for (MarketBaseActivity activity : getActivityStack()) {
            synchronized (activity.dialogs) {
                for (Dialog dialog : activity.dialogs.values()) {
                    if (dialog.isShowing()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Shows the dialog under the id, closing any other dialog kept under it. Nothing is shown
     * while the screen finishes.
     */
    public void addDialog(int id, Dialog dialog) {
        if (dialog == null || isFinishing()) {
            return;
        }
        Dialog old;
        synchronized (dialogs) {
            old = dialogs.put(id, dialog);
        }
        if (old != null && old != dialog && old.isShowing()) {
            old.dismiss();
        }
        dialog.show();
    }

    public void showManagedDialog(int id, Dialog dialog) {
        addDialog(id, dialog);
    }

    public void showMarketDialog(Dialog dialog) {
        addDialog(dialog.hashCode(), dialog);
    }

    public void showDialog(BaseMarketDialog dialog) {
        showMarketDialog(dialog);
    }

    /** Share title of the screen for the share type; null leaves the helper's own. */
    public String getShareTitle(int shareType) {
        return null;
    }

    /** Share text of the screen for the share type; null leaves the helper's own. */
    public String getSummary(int shareType) {
        return null;
    }

    public void onShareResult(int code, int shareType) {
    }

    /** True while the dialog kept under the id shows. */
    public boolean hasDialog(int id) {
        synchronized (dialogs) {
            Dialog dialog = dialogs.get(id);
            return dialog != null && dialog.isShowing();
        }
    }

    /** Closes a dialog shown by addDialog. */
    public void dismissDialog(BaseMarketDialog dialog) {
        synchronized (dialogs) {
            dialogs.values().remove(dialog);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        runPendingTasks();
    }

    /** Closes the dialog kept under the id, or the managed dialog of that id. */
    public void dismissDialogById(int id) {
        Dialog dialog;
        synchronized (dialogs) {
            dialog = dialogs.remove(id);
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            try {
                removeDialog(id);
            } catch (IllegalArgumentException e) {
                // never shown
            }
        }
        runPendingTasks();
    }

    public void dismissDialogSafe(int id) {
        dismissDialogById(id);
    }

    public void closeDialog(int id) {
        dismissDialogById(id);
    }

    public void dismissLoadingDialog(int id) {
        dismissDialogById(id);
    }

    /** Closes every dialog of this screen shown by addDialog. */
    public void dismissAllDialogs() {
        List<Dialog> all;
        synchronized (dialogs) {
            all = new ArrayList<Dialog>(dialogs.values());
            dialogs.clear();
        }
        for (Dialog dialog : all) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void dismissOwnDialogs() {
        dismissAllDialogs();
    }

    /** Shows a managed dialog made by onCreateDialog, unless the screen finishes. */
    public void showDialogSafe(int id, Bundle args) {
        if (!isFinishing()) {
            showDialog(id, args);
        }
    }

    public void showDialogById(int id) {
        showDialogSafe(id, null);
    }

    /** Shows a spinner dialog under the id. */
    public void showLoadingDialog(int id) {
        addDialog(id, new LoadingDialog(this));
    }

    /**
     * Shows a two-button dialog. Title, message and button texts may each be a string resource id
     * or text; a null button text leaves the default.
     */
    public void showConfirmDialog(Object title, Object message, Object positiveText,
            DialogInterface.OnClickListener positiveListener, Object negativeText,
            DialogInterface.OnClickListener negativeListener) {
        showCommonDialog(hashCode(), title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** As showConfirmDialog, kept under the given dialog id. */
    public void showConfirmDialog(int id, Object title, Object message, Object positiveText,
            DialogInterface.OnClickListener positiveListener, Object negativeText,
            DialogInterface.OnClickListener negativeListener) {
        showCommonDialog(id, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    /** As showConfirmDialog, kept under the given dialog id. */
    public void showCommonDialog(int id, Object title, Object message, Object positiveText,
            DialogInterface.OnClickListener positiveListener, Object negativeText,
            DialogInterface.OnClickListener negativeListener) {
        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(this);
        if (title instanceof Integer) {
            builder.setTitle(((Integer) title).intValue());
        } else if (title != null) {
            builder.setTitle(title.toString());
        }
        if (message instanceof Integer) {
            builder.setContentText(((Integer) message).intValue());
        } else if (message != null) {
            builder.setContentText(message.toString());
        }
        if (positiveText instanceof Integer) {
            builder.setPositiveButtonText(((Integer) positiveText).intValue());
        } else if (positiveText != null) {
            builder.setPositiveButtonText(positiveText.toString());
        }
        if (negativeText instanceof Integer) {
            builder.setNegativeButtonText(((Integer) negativeText).intValue());
        } else if (negativeText != null) {
            builder.setNegativeButtonText(negativeText.toString());
        }
        builder.setPositiveButtonListener(positiveListener);
        builder.setNegativeButtonListener(negativeListener);
        addDialog(id, builder.create());
    }

    /**
     * Runs once no dialog of any screen is open. Screens that wait for dialogs to close override
     * it.
     */
    protected void runPendingTasks() {
    }

    protected void onAllDialogsClosed() {
        runPendingTasks();
    }

    /** Whether a touch outside this dialog-like screen closes it. */
    public boolean supportsSwipeBack() {
        return true;
    }

    public boolean isCancelOnTouchOutside() {
        return supportsSwipeBack();
    }

    public boolean isTouchOutsideCancelable() {
        return supportsSwipeBack();
    }

    /** True when the touch lies outside the window of the given screen. */
    protected boolean isOutsideWindow(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = android.view.ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /** True when the touch lies inside the view's area on screen. */
    public static boolean isPointInView(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    // ---------------------------------------------------------------- toasts

    public void showToast(final CharSequence text, final int duration) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MarketBaseActivity.this, text, duration).show();
            }
        });
    }

    public void showToast(int resId, int duration) {
        showToast(getText(resId), duration);
    }

    public void showToastRes(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToastById(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showMessageRes(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showToastMessage(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void showMessage(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void toast(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void postToast(CharSequence text, int duration) {
        showToast(text, duration);
    }

    public void showMessageText(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public void showToastText(String text, int duration) {
        showToast(text, duration);
    }

    public void showToastFormatted(int resId, int duration, Object... args) {
        showToast(getString(resId, args), duration);
    }

    public void showLoading(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /** Shows a toast of a string resource on the newest screen, from any thread. */
    public static void sendEvent(int resId, int duration) {
        MarketBaseActivity top = getTopActivity();
        if (top != null) {
            top.showToast(resId, duration);
        }
    }

    /**
     * The layer laid under a page's list (the extra view of a StatefulContentView) from the
     * server's RP pair [color, text] that AppBannerParser.reportPostNum fills: the text at the top
     * on that color, seen when the list is pulled down. Null while the pair is unfilled.
     */
    public static View createExtraLayout(MarketBaseActivity activity, Object[] rpParams) {
        if (activity == null || rpParams == null || rpParams.length < 2 || !(rpParams[0] instanceof Long)
                || !(rpParams[1] instanceof String) || ((String) rpParams[1]).length() == 0) {
            return null;
        }
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(((Long) rpParams[0]).intValue());
        android.widget.TextView text = new android.widget.TextView(activity);
        text.setText((String) rpParams[1]);
        text.setGravity(android.view.Gravity.CENTER);
        int padding = activity.dip2px(12.0f);
        text.setPadding(padding, padding, padding, padding);
        layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP));
        return layout;
    }

    // ---------------------------------------------------------------- soft input

    protected void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
        }
        showSoftInput(view);
    }

    public void setSoftInputVisible(EditText editText, boolean visible) {
        if (visible) {
            showKeyboard(editText);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && editText != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    public boolean isSoftInputActive() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive();
    }

    /** Hides the keyboard of the focused view; the receiver hears when it is hidden. */
    public boolean hideSoftInput(ResultReceiver receiver) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm == null || focus == null) {
            return false;
        }
        return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0, receiver);
    }

    public boolean hideSoftInput() {
        return hideSoftInput(null);
    }

    public boolean hideKeyboard() {
        return hideSoftInput(null);
    }

    public boolean hideInput() {
        return hideSoftInput(null);
    }

    public boolean hideInputMethod() {
        return hideSoftInput(null);
    }

    // ---------------------------------------------------------------- window

    public boolean isStatusBarTranslucent() {
        return statusBarTranslucent;
    }

    public boolean isTranslucentMode() {
        return isStatusBarTranslucent();
    }

    public boolean isStatusBarTransparent() {
        return isStatusBarTranslucent();
    }

    public boolean isImmersiveEnabled() {
        return isStatusBarTranslucent();
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** Top of the content: the status bar height while the content lies under it. */
    public int getTopPadding() {
        return isStatusBarTranslucent() ? getStatusBarHeight() : 0;
    }

    /** The width of the left edge from which a swipe goes back. */
    public int getSlidingReturnWidth() {
        return getScreenWidth() / 10;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean canShowDialogs() {
        return isLandscape();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getMinScreenSide() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** True on screens of the large size class and up (tablets). */
    public boolean isLargeScreen() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Height of the content view, set while the keyboard is shown; the caller has laid it out. */
    public void setContentHeight(int height) {
        onHeightChanged(height);
    }

    /** Told the new content height, e.g. when the soft keyboard covers part of the screen. */
    public void onHeightChanged(int top) {
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * A layout over the whole window that holds a video played full screen; it is hidden while
     * no video is full screen.
     */
    public RelativeLayout getFullScreenLayout() {
        if (fullScreenLayout == null) {
            fullScreenLayout = new RelativeLayout(this);
            fullScreenLayout.setVisibility(View.GONE);
            ((ViewGroup) getWindow().getDecorView()).addView(fullScreenLayout,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return fullScreenLayout;
    }

    public boolean isFullScreenMode() {
        return fullScreenLayout != null && fullScreenLayout.getVisibility() == View.VISIBLE;
    }

    /** Drops the drawables of a view tree that closes. */
    public void recycleViewDrawable(View view) {
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleViewDrawable(group.getChildAt(i));
            }
        }
    }

    /** Shows the download count of the action bar. */
    public void updateActionBarState(final int count, DownloadInfo info, final boolean processing,
            final ActionBarLayout actionBar, MarketBaseActivity activity) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (actionBar instanceof ActionBarLayout) {
                    updateDownloadBadge(actionBar, count, processing);
                } else if (actionBar != null) {
                    actionBar.setActionBadge(-4, count > 99 ? 99 : count, !processing);
                }
            }
        });
    }

    protected void updateDownloadBadge(ActionBarLayout actionBar, int totalCount, boolean processing) {
        if (actionBar != null) {
            actionBar.setActionBadge(-4, totalCount > 99 ? 99 : totalCount, !processing);
        }
    }

    /** Called when the pager of a tabbed screen shows another page. */
    public void onTabPageChanged() {
    }

    // ---------------------------------------------------------------- resources: sizes

    public int dipToPx(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int dip2px(float dip) {
        return dipToPx(dip);
    }

    public int dpToPx(float dip) {
        return dipToPx(dip);
    }

    public int dp(float dip) {
        return dipToPx(dip);
    }

    public int dp2px(float dip) {
        return dipToPx(dip);
    }

    public float getDimensionFloat(int id) {
        return getResources().getDimension(id);
    }

    public float getDimenFloat(int id) {
        return getDimensionFloat(id);
    }

    public int getDimension(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionById(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionHeight(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionPx(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionPixels(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionPixel(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionSize(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionInt(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionValue(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimenSize(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimen(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimenPixel(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimenPixelSize(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimenPixels(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimenValue(int id) {
        return getDimensionPixelSize(id);
    }

    public int getResDimension(int id) {
        return getDimensionPixelSize(id);
    }

    public int getResDimen(int id) {
        return getDimensionPixelSize(id);
    }

    public int getResDimensionPixel(int id) {
        return getDimensionPixelSize(id);
    }

    public int getResDimensionPixelSize(int id) {
        return getDimensionPixelSize(id);
    }

    public int getTextSizePx(int id) {
        return getDimensionPixelSize(id);
    }

    public int loadDimension(int id) {
        return getDimensionPixelSize(id);
    }

    public int dimenPx(int id) {
        return getDimensionPixelSize(id);
    }

    public int dimenPixels(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionPixelRes(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimensionRes(int id) {
        return getDimensionPixelSize(id);
    }

    public int getDimenOffset(int id) {
        return getDimensionPixelOffset(id);
    }

    public int getDimenPixelOffset(int id) {
        return getDimensionPixelOffset(id);
    }

    public int getDimensionOffset(int id) {
        return getDimensionPixelOffset(id);
    }

    public int getDimensionOffsetPx(int id) {
        return getDimensionPixelOffset(id);
    }

    // ---------------------------------------------------------------- resources: colors

    public int getResColor(int id) {
        return getResources().getColor(id);
    }

    public int getColorValue(int id) {
        return getResColor(id);
    }

    public int getColorById(int id) {
        return getResColor(id);
    }

    public int getColorRes(int id) {
        return getResColor(id);
    }

    public int getColorCompat(int id) {
        return getResColor(id);
    }

    public int getColorInt(int id) {
        return getResColor(id);
    }

    public int getResourceColor(int id) {
        return getResColor(id);
    }

    public int getThemeColor(int id) {
        return getResColor(id);
    }

    public int getThemedColor(int id) {
        return getResColor(id);
    }

    public int loadThemeColor(int id) {
        return getResColor(id);
    }

    public int resolveColor(int id) {
        return getResColor(id);
    }

    public int loadColor(int id) {
        return getResColor(id);
    }

    public ColorStateList getResColorStateList(int id) {
        return getResources().getColorStateList(id);
    }

    public ColorStateList getThemeColorStateList(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getTextColor(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getColorList(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getColorListRes(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getColorStateListById(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getColorStateListCompat(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getColorStateListRes(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getColorStates(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getTextColorStateList(int id) {
        return getResColorStateList(id);
    }

    public int getTextColorRes(int id) {
        return getResColor(id);
    }

    public ColorStateList loadColorList(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList loadColorStateList(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList loadTextColor(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList resolveTextColor(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getButtonTextColor(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getThemedTextColor(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getSkinColor(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getTextColorById(int id) {
        return getResColorStateList(id);
    }

    public ColorStateList getResColorList(int id) {
        return getResColorStateList(id);
    }

    // ---------------------------------------------------------------- resources: drawables

    public Drawable getResDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public Drawable loadDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getDrawableById(int id) {
        return getResDrawable(id);
    }

    public Drawable getDrawableRes(int id) {
        return getResDrawable(id);
    }

    public Drawable getDrawableResource(int id) {
        return getResDrawable(id);
    }

    public Drawable getDrawableCompat(int id) {
        return getResDrawable(id);
    }

    public Drawable getDrawableFromRes(int id) {
        return getResDrawable(id);
    }

    public Drawable getDrawableValue(int id) {
        return getResDrawable(id);
    }

    public Drawable getBackgroundDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getBackgroundRes(int id) {
        return getResDrawable(id);
    }

    public Drawable getPlainDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getStateDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getThemeDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getThemedDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable createDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable newDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable obtainDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable resolveDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getImageDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getSelectorDrawable(int id) {
        return getResDrawable(id);
    }

    public Drawable getColorDrawable(int colorId) {
        return new ColorDrawable(getResColor(colorId));
    }

    // ---------------------------------------------------------------- resources: strings

    public String getResString(int id) {
        return getString(id);
    }

    public String loadString(int id) {
        return getString(id);
    }

    public String getStringById(int id) {
        return getString(id);
    }

    public String getStringRes(int id) {
        return getString(id);
    }

    public String getStringValue(int id) {
        return getString(id);
    }

    public String getResourceString(int id) {
        return getString(id);
    }

    public CharSequence getResText(int id) {
        return getText(id);
    }

    public CharSequence loadText(int id) {
        return getText(id);
    }

    public String formatString(int id, Object... args) {
        return getString(id, args);
    }

    public String formatResString(int id, Object... args) {
        return getString(id, args);
    }

    public String formatRes(int id, Object... args) {
        return getString(id, args);
    }

    public String formatStringById(int id, Object... args) {
        return getString(id, args);
    }

    public String formatStringRes(int id, Object... args) {
        return getString(id, args);
    }

    public String getFormattedString(int id, Object... args) {
        return getString(id, args);
    }

    public String getFormatted(int id, Object... args) {
        return getString(id, args);
    }

    // ---------------------------------------------------------------- layouts

    public View inflate(int layoutId) {
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    public View inflate(int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(this).inflate(layoutId, root, attachToRoot);
    }

    public View inflateView(int layoutId) {
        return inflate(layoutId);
    }

    public View inflateLayout(int layoutId) {
        return inflate(layoutId);
    }

    /** Text-link bar styles of createTextLinkView: plain, or with a separator between links. */
    public static final int LINK_VIEW_DEFAULT = 0;

    public static final int TEXT_SEPARATOR = 1;

    /** The text links createTextLinkView picks from; a screen may add its own. */
    protected List<TextLinkInfo> getAppUpdateList() {
        return AppManager.getInstance(this).getTextLinks();
    }

    /**
     * A list of the current text links whose flags match, or null when none match. The style
     * TEXT_SEPARATOR puts a divider between the links.
     */
    public SelectableListView createTextLinkView(int flags, int position, int style) {
        List<TextLinkInfo> links = new ArrayList<TextLinkInfo>();
        for (TextLinkInfo info : getAppUpdateList()) {
            if ((info.getFlags() & flags) != 0) {
                links.add(info);
            }
        }
        if (links.isEmpty()) {
            return null;
        }
        SelectableListView listView = new SelectableListView(this);
        if (style != TEXT_SEPARATOR) {
            listView.setDividerHeight(0);
        }
        listView.setAdapter(new ItemGridAdapter(listView, this, flags, links));
        return listView;
    }

    /** True while a video plays over the whole window. */
    public boolean isOverlayShowing() {
        return isFullScreenMode();
    }

    /** The layout over the whole window that holds a full-screen video. */
    public View getDialogOverlay() {
        return getFullScreenLayout();
    }

    /** The refresh button of an empty page leads to the home screen. */
    public static void handleNoContentRefresh(MarketBaseActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Puts the text links whose flags match at the top of a container: as a header of a list,
     * otherwise as its first child. Returns the links, or null when none match and nothing is
     * added.
     */
    public static SelectableListView setupContainer(MarketBaseActivity activity, ViewGroup container, int flags) {
        SelectableListView links = activity.createTextLinkView(flags, 0, TEXT_SEPARATOR);
        if (links != null && container instanceof ListView) {
            ((ListView) container).addHeaderView(links, null, false);
        } else if (links != null) {
            container.addView(links, 0);
        }
        return links;
    }

    public static void applyBannerLayout(MarketBaseActivity activity, LinearLayout container, int position) {
        setupContainer(activity, container, position);
    }

    /** The text links of a detail page, put at the top of its content. */
    public static SelectableListView attachSelectableListView(MarketBaseActivity activity, View content, int flags,
            String packageName) {
        return setupContainer(activity, (ViewGroup) content, flags);
    }

    /** Opens the installed app of a list row; the id is the row's app id. */
    public void launchApp(String packageName, long appId) {
        launchApp(this, packageName);
    }

    public void recordAppOpen(String packageName, long appId) {
        launchApp(packageName, appId);
    }

    public void recordStat(String packageName, long appId) {
        launchApp(packageName, appId);
    }

    public void postStat(String packageName, long appId) {
        launchApp(packageName, appId);
    }

    public void recordInstall(String packageName, long appId) {
        launchApp(packageName, appId);
    }

    public void cancelIgnoreUpdate(String packageName, long appId) {
        launchApp(packageName, appId);
    }

    public void openDownloadDetails(String packageName, long appId) {
        launchApp(packageName, appId);
    }

    /** Starts or resumes the download task of a list row. */
    public void startDownload(String packageName, long appId) {
        AppDownloadManager.getInstance(this).startDownload(this, appId);
    }

    /** Installs the downloaded file of a list row's task. */
    public void installPackage(String packageName, long taskId) {
        AppDownloadManager.getInstance(this).installTask(taskId, false, false);
    }
}
