/*
 * Shows one gift as a list row and runs the obtain, reserve, cancel-reservation, limited-obtain
 * and view actions from its button. bindGift maps the gift's action type and GiftManager state
 * onto the row's texts and visibility. A click on the button goes through handleObtainClick, which
 * asks the user to log in through an activity result, and then through performGiftAction. Gifts
 * whose game is not installed wait in per-action maps keyed by package name until onPackageAdded
 * resumes them. GiftManager callbacks and package events come in through listeners that initViews
 * registers and unregisterListeners removes, and each such callback posts its UI work to the
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.GiftInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.HashMap;
import java.util.Map;

/**
 * List row that acts as its own click, package, gift-change, gift-state and activity-result
 * listener, so one instance reacts to every event that can change its gift.
 */
public class GiftListItem extends GiftItemView2 implements
        PreferenceManager.OnActivityResultListener, View.OnClickListener, AppManager.PackageListener,
        GiftManager.GiftsChangeListener, GiftManager.GiftStateListener {
    /**
     * Shared GiftManager taken from getInstance; bindGift skips every state branch when it is
     * null.
     */
    protected GiftManager giftManager;
    /**
     * Gift kept while the login screen is open; onActivityResult checks it to decide whether the
     * login result belongs to this row.
     */
    private GiftInfo selectedGift;
    /**
     * Obtain requests waiting for the gift's game to be installed, keyed by package name; a second
     * gift for the same package replaces the first.
     */
    private Map<String, GiftInfo> pendingObtainGifts = new HashMap<>();
    /**
     * Limited-gift (action type 5) obtain requests waiting for their game to be installed.
     */
    private Map<String, GiftInfo> pendingOverGifts = new HashMap<>();
    /**
     * Reserve requests waiting for their game to be installed.
     */
    private Map<String, GiftInfo> pendingReserveGifts = new HashMap<>();
    /**
     * View (action type 4) requests whose game was not installed; onPackageAdded offers to launch
     * the game once it appears.
     */
    private Map<String, GiftInfo> pendingInstallGifts = new HashMap<>();

    private int source;// 列表来源，决定统计路径的取值

    /**
     * Binds the gift at once, so the row shows its texts before any listener is registered.
     */
    public GiftListItem(MarketBaseActivity activity, ListAdapterBase mContext, GiftInfo info, int source) {
        super(activity, mContext, info);
        giftManager = GiftManager.getInstance(activity);
        getRootView().setBackgroundResource(R.drawable.bg_list_item);
        getRootView().setOnClickListener(this);
        bindGift(info);
        this.source = source;
    }

    /**
     * Must be paired with unregisterListeners; a row left registered keeps receiving manager and
     * activity callbacks.
     */
    public void initViews() {
        AppManager.getInstance(activity).addPkgListener(this);
        giftManager.addStateListener(this);
        giftManager.addChangeListener(this);
        activity.addActivityResultListener(this);
    }

    /**
     * Removes the same four registrations that initViews adds.
     */
    public void unregisterListeners() {
        AppManager.getInstance(activity).removePkgListener(this);
        giftManager.removeStateListener(this);
        giftManager.removeChangeListener(this);
        activity.removeActivityResultListener(this);
    }

    /**
     * Rebuilds the row from the gift; a null gift leaves the views untouched. Reserved and over
     * states are checked before the action type, so a gift in either state always shows a disabled
     * button whatever its type.
     */
    protected void bindGift(GiftInfo info) {
        if (info != null) {
            setTitle(info.getTitle());
            // The counter and progress are set only when both counts are non-empty strings;
            // otherwise the earlier values stay.
            if (!StringUtils2.isEmpty(info.getObtainedCount()) && !StringUtils2.isEmpty(info.getTotalCount())) {
                setDayTotal(info.getObtainedCount() + "/" + info.getTotalCount());
                try {
                    // Percentage truncated to an int; obtained "3" of total "200" gives 1.5, which
                    // becomes 1.
                    int progress = (int) (Float.parseFloat(info.getObtainedCount()) / Float.parseFloat(info.getTotalCount()) * 100);
                    // A non-zero count never shows an empty bar: obtained "1" of "500" gives 0,
                    // which is raised to 1. A count such as "1.5" passes parseFloat but fails
                    // parseInt, so the catch below logs it and no progress is set.
                    setProgress(Integer.parseInt(info.getObtainedCount()) > 0 && progress == 0 ? 1 : progress);
                } catch (NumberFormatException e) {
                    Logger.error(e);
                }
            }

            // Defaults for every gift; the branches below may override the deadline text and the
            // visibility.
            setProgressVisible(true);
            setEndTime(getActivity().formatString(R.string.gift_list_deadline,
                    new Object[]{info.getDeadline()}));

            // A gift already being obtained shows a disabled "obtaining" button.
            if (giftManager != null && giftManager.isReservedGift(info)) {
                setActionEnabled(false);
                setActionText(getActivity().loadText(R.string.game_gift_obtaining));
                setProgressVisible(true);
                setDayTotalVisible(true);
                setUseRangeVisible(false);
            } else if (giftManager != null && giftManager.isOverGift(info)) { // 活动结束，在领取过程中
                setActionEnabled(false);
                setActionText(getActivity().loadText(R.string.game_gift_over_obtaining));
                setProgressVisible(true);
                setDayTotalVisible(true);
                setUseRangeVisible(false);
            } else if (giftManager != null && info.getActionType() == 1) {// 领取
                if (StringUtils2.isEmpty(info.getDeadline())) {
                    setEndTime(getActivity().formatString(R.string.gift_list_date, new Object[]{info.getReleaseTime()}));
                }
                setActionEnabled(true);
                setUseRangeVisible(false);
                setActionText(info.getActionText());
                setProgressVisible(true);
                setDayTotalVisible(true);
            } else if (giftManager != null && info.getActionType() == 0) {
                // Action type 0 shows the server's text on a disabled button.
                setActionEnabled(false);
                setUseRangeVisible(false);
                setActionText(info.getActionText());
                setProgressVisible(true);
                setDayTotalVisible(true);
            } else if (giftManager != null && info.getActionType() == 4) {
                setActionEnabled(true);
                setUseRangeVisible(false);
                setActionText(info.getActionText());
                setProgressVisible(true);
                setDayTotalVisible(true);
            } else if (giftManager != null && info.getActionType() == 5) {
                setActionEnabled(true);
                setUseRangeVisible(false);
                setActionText(info.getActionText());
                setProgressVisible(true);
                setDayTotalVisible(true);
            } else if (giftManager != null && info.getActionType() == 2) {// 预约
                setActionEnabled(true);
                setActionText(getActivity().getString(R.string.reserve_gift));
                setProgressVisible(false); // 预约礼包隐藏进度条
                setDayTotalVisible(false);
                setUseRangeVisible(true);
                setUseRange(giftManager.getReserveCountText(info.getReserveCount(),getActivity()));
                setEndTime(getActivity().formatString(R.string.gift_list_release_time, new Object[]{info.getReleaseTime()}));
            } else if (giftManager != null && info.getActionType() == 3) {// 取消预约
                setActionText(info.getActionText());
                setUseRange(giftManager.getReserveCountText(info.getReserveCount(),getActivity()));
                setEndTime(getActivity().formatString(R.string.gift_list_release_time, new Object[]{info.getReleaseTime()}));
                setActionEnabled(true);
                setProgressVisible(false);
                setUseRangeVisible(true);
                setDayTotalVisible(false);
            }
        }

    }
    /**
     * 点击了本行的“领取”时
     */
    private void handleObtainClick() {
        // Only types 1, 2 and 3 set a login prompt; for other types it stays empty.
        String waitForLoginMessage="";
        // Appends a statistics id for the action; source 0 picks the first id of each pair and any
        // other source picks the second.
        switch (getData().getActionType()) {
            case 1: // 领取
                OpPathLabels.appendId(source == 0 ? 44105735L : 52428808L);
                waitForLoginMessage = getActivity().getString(R.string.toast_gift_login_obtain);
                break;
            case 2: // 礼包预约
                OpPathLabels.appendId(source == 0 ? 44105736L : 52428809L);
                waitForLoginMessage = getActivity().getString(R.string.toast_gift_login_reserve);
                break;
            case 3: // 取消预约
                OpPathLabels.appendId(source == 0 ? 44105737L : 52428810L);
                waitForLoginMessage = getActivity().getString(R.string.toast_gift_login_obtain);
                break;
            // Only adds the id; it then falls through to default and sets no login message.
            case 5: // 限量礼包
                OpPathLabels.appendId(source == 0 ? 44105738L : 52428811L);
            default:
                break;
        }
        // When hasNoLandToken() returns false the action runs at once; otherwise a login page
        // opens and the action waits for onActivityResult.
        if(!AppPreferenceStore.getInstance(activity).hasNoLandToken()){
            performGiftAction();
        }else{
            // PAGE_TYPE 2 and the gift id and package extras go to the login page along with
            // request code 3, which onActivityResult matches.
            Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
            intent.putExtra("PAGE_TYPE", 2);
            // Remembering the gift lets onActivityResult accept this row's login result.
            selectedGift=getData();
            intent.putExtra("GIFT_ID", selectedGift.getGiftId());
            intent.putExtra("GIFT_PACKAGE_NAME", selectedGift.getPackageName());
            getActivity().startActivityForResult(intent, 3);
            getActivity().showToast(waitForLoginMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 执行对礼包的操作
     */
    private void performGiftAction() {
        // Every branch reads the row's current data, so a rebind before this call changes which
        // gift is acted on.
        final GiftInfo gift = getData();
        if (gift != null) {
            switch (gift.getActionType()) {
                // Obtain works only once the game is installed; otherwise the gift waits in
                // pendingObtainGifts for onPackageAdded.
                case 1: // 领取
                    // 判断礼包相关游戏是否安装
                    if (giftManager.checkInstalled(gift,getActivity())) {
                        //显示进度对话框
                        giftManager.showProgressDialog(0,getActivity());
                        //改变当前条目的文字状态，显示用户”游戏领取中“
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The button text change is posted to the activity, while
                                // obtainGift itself runs inside the TaskRunner job.
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        setActionText(getActivity().loadText(R.string.game_gift_obtaining));
                                        setActionEnabled(false);
                                    }
                                });

                                // The statistics path is read inside the job, so it includes ids
                                // appended before the job runs.
                                obtainGift(gift, giftManager.getSelectedTab(),true, OpPathLabels.getPath());
                            }
                        });
                    } else {
                        // No dialog here; the request resumes when a package with this name is
                        // added.
                        pendingObtainGifts.put(gift.getPackageName(), gift);
                    }
                    break;
                case 2: // 预约
                    // Progress dialog kind 1 is used for reserve, both here and when a pending
                    // reserve resumes.
                    if (giftManager.checkInstalled(gift,getActivity())) {
                        giftManager.showProgressDialog(1,getActivity());
                        // Calls the reserveGift helper, which passes 1 as the third argument,
                        // where cancelling passes 0.
                        reserveGift(gift,1,OpPathLabels.getPath());
                    } else {
                        pendingReserveGifts.put(gift.getPackageName(), gift);
                    }
                    break;
                case 3: // 取消预约
                    // Cancelling needs a confirmation, and it does not check whether the game is
                    // installed.
                    BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(getActivity());
                    localBuilder.setTitle(R.string.dialog_exit_title)
                            .setContentText(R.string.dlg_cancel_reserve_gift).setPositiveButtonListener(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    giftManager.showProgressDialog(2,getActivity());
                                    // Gift type -1 and third argument 0 differ from the reserve
                                    // helper, which passes the gift's own type and 1.
                                    giftManager.reserveGift(-1,gift,0,getActivity(),0);
                                }
                            }).create().show();
                    break;
                case 4: // 查看
                    // View: the gift is copied to the clipboard first, so the code is available
                    // whichever dialog follows.
                    if (giftManager != null) {
                        final GiftInfo current = getData();
                        giftManager.copyGiftToClipboard(current,getActivity());
                        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(getActivity());
                        builder.setCancelable(true).setNegativeButtonText(getActivity().getString(R.string.cancel));
                        builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
                        // An installed game gets a launch dialog; a missing game gets download or
                        // install handling.
                        if (AppManager.getInstance(getActivity()).hasInstalled(current.getPackageName())) {
                            builder.setPositiveButtonText(getActivity().getString(R.string.gift_use_dlg_btn_launcher));
                            builder.setContentText(getActivity().getString(R.string.gift_use_dlg_installed));
                            builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().launchApp(current.getPackageName(), current.getAppId());
                                    // The path is captured on the calling thread before the
                                    // background use report runs.
                                    final String path = OpPathLabels.getPath();
                                    TaskRunner.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            GiftUseTask task = new GiftUseTask(getActivity());
                                            // Use report input is the constant 5, the gift id as a
                                            // Long, the app id and the package name.
                                            task.setInput(new Object[] { 5, Long.valueOf(current.getGiftId()),
                                                    current.getAppId(),current.getPackageName() });
                                            task.setPath(path);
                                            task.request();
                                        }
                                    });
                                }
                            });
                        } else {
                            // Recorded before the download checks, so an install that finishes
                            // later still brings up the launch dialog.
                            pendingInstallGifts.put(gift.getPackageName(), gift);
                            // The download task state decides the path; a null state means no task
                            // is known for the app.
                            final Integer integer = AppDownloadManager.getInstance(getActivity()).getTaskState(current.getAppId());
                            // States 1 and 2 show only a toast and return, so no dialog is built.
                            if (integer != null && (integer == 1 || integer == 2)) {
                                getActivity()
                                        .showToast( getActivity().getString(R.string.gift_toast_download), Toast.LENGTH_SHORT);
                                return;
                            } else if (integer != null && integer == 3) {
                                AppDownloadManager.getInstance(getActivity()).startTaskById(getActivity(), current.getAppId());
                                getActivity().showToast(getActivity().getString(R.string.gift_toast_download),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                            // The remaining states reach the install dialog; its button acts only
                            // for state 5 or for a null or 0 state.
                            builder.setPositiveButtonText(getActivity().getString(R.string.install));
                            builder.setContentText(getActivity().getString(R.string.gift_use_dlg_not_installed));

                            builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // State 5 installs the existing task; the state is the one
                                    // read when the dialog was built, not when it is clicked.
                                    if (integer != null && integer == 5) {
                                        AppDownloadManager.getInstance(getActivity()).installTask(current.getAppId(), false,
                                                false);
                                    } else if (integer == null || integer == 0) {
                                        // With no task, the details page opens with a minimal
                                        // AppInfo holding only the package and app name, plus the
                                        // auto-download extra set to 1.
                                        Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
                                        AppInfo app = new AppInfo();
                                        app.setPackageName(current.getPackageName());
                                        app.setAppName(current.getAppName());
                                        intent.putExtra("EXTRA_DATA", app);
                                        intent.putExtra("EXTRA_AUTODOWN", 1);
                                        intent.putExtra("EXTRA_DATA_TYPE", 5);
                                        try {
                                            getActivity().startActivity(intent);
                                        } catch (Exception e) {
                                            Logger.error(e);
                                        }
                                    }
                                }
                            });
                        }
                        // Shown for the installed case and for the install case; states 1, 2 and 3
                        // returned earlier.
                        builder.create().show();
                    }
                    break;
                case 5: // 限量礼包领取
                    // 判断礼包相关游戏是否安装
                    if (giftManager.checkInstalled(gift,getActivity())) {
                        // Progress dialog kind 3 and the "over obtaining" text set apart the
                        // limited-gift flow from the plain obtain of kind 0.
                        giftManager.showProgressDialog(3,getActivity());
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        setActionText(getActivity().loadText(R.string.game_gift_over_obtaining));
                                        setActionEnabled(false);
                                    }
                                });

                                obtainGift(gift, giftManager.getSelectedTab(),true, OpPathLabels.getPath());
                            }
                        });
                    } else {
                        // Resumed by onPackageAdded through pendingOverGifts, which is checked
                        // after pendingObtainGifts.
                        pendingOverGifts.put(gift.getPackageName(), gift);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Matches the event to this row by gift id; an empty id never matches.
     */
    @Override
    public void onGiftAdded(final GiftInfo info) {
        // The row is rebound with the incoming info, not with getData.
        if (info != null && !StringUtils2.isEmpty(info.getGiftId())
                && info.getGiftId().equals(getData().getGiftId())) {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    bindGift(info);
                }
            });
            // The dialogs and the closeActivity call run only when giftManager.isSameActivityClass
            // returns true for this activity, so rows on other screens only rebind.
            if (giftManager.isSameActivityClass(getActivity())) {
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null) {
                            // Obtain state 0 is a failure and 1 a success; other states do nothing
                            // beyond the rebind above.
                            switch ( info.getObtainState()) {
                                case 0: // 领取未成功
                                    giftManager.closeActivity(getActivity());
                                    // Limited gifts always show error kind 4; other gifts show
                                    // kind 0 unless the error code is 3, which shows no error.
                                    if (info.getActionType() == 5) {
                                        giftManager.showObtainError(4, info,getActivity());
                                    } else if (info.getErrorCode() != 3) {
                                        giftManager.showObtainError(0,info,getActivity());
                                    }
                                    bindGift(info);
                                    break;
                                // On success the code is copied before the success dialog opens.
                                case 1:
                                    giftManager.closeActivity(getActivity());
                                    giftManager.copyGiftToClipboard(info, getActivity());
                                    giftManager.showObtainSuccessDialog(info,getActivity());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The type argument is not forwarded; the gift's own type goes to GiftManager with the login
     * flag and the path.
     */
    protected void obtainGift(GiftInfo info, int type, boolean login_success, String operate_path) {
        giftManager.obtainGift(info.getGiftType(), info, login_success, operate_path,getActivity(),0);
    }

    /**
     * The type argument is ignored; a null gift makes no request.
     */
    protected void reserveGift(GiftInfo info, int type, String operate_path) {
        if (info != null) {
            giftManager.reserveGift(info.getGiftType(), info, 1,getActivity(),0);
        }
    }

    /**
     * A change of any gift type rebinds this row from its own data, because the changed type is
     * not compared.
     */
    @Override
    public void onGiftsChanged(int giftType) {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                bindGift(getData());
            }
        });
    }

    /**
     * Same id match as onGiftAdded, but the rebind uses getData instead of the info passed in.
     */
    @Override
    public void onGiftRemoved(final GiftInfo info) {
        if (info != null && !StringUtils2.isEmpty(info.getGiftId())
                && info.getGiftId().equals(getData().getGiftId())) {
            getActivity().post(new Runnable() {
                @Override
                public void run() {
                    bindGift(getData());
                }
            });
            // closeActivity is called directly here, while the dialogs below are posted or shown
            // from the calling thread.
            if (giftManager.isSameActivityClass(getActivity())) {
                giftManager.closeActivity(getActivity());
                if (info != null) {
                    // On success, action type 3 opens the reserve dialog with the row's data and
                    // type 2 shows the cancel-success toast; on failure, types 3, 2 and 1 map to
                    // error kinds 2, 1 and 3.
                    if (info.isSuccess()) {
                        if (3 == info.getActionType()) {
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    giftManager.showReserveDialog(getData(),getActivity());
                                }
                            });
                        } else if (2 == info.getActionType()) {
                            getActivity()
                                    .showToastRes(R.string.gift_reserve_cancle_success,Toast.LENGTH_SHORT);
                        }
                    } else {
                        // Any other action type shows no error.
                        if (3 == info.getActionType()) {
                            giftManager.showObtainError(
                                    2,info, getActivity());
                        } else if (2 == info
                                .getActionType()) {
                            giftManager.showObtainError(
                                    1, info, getActivity());
                        } else if (1 == info
                                .getActionType()) {
                            giftManager.showObtainError(
                                    3,
                                    info, getActivity());
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored while the activity is finishing; otherwise the lookup and the dialogs run in a task
     * posted to the activity.
     */
    @Override
    public void onPackageAdded(final PackageInfo packageInfo, boolean isSilent) {
        // The maps are checked in a fixed order: obtain, over, install, reserve. Only the first
        // map holding the package is handled for each install event.
        if (!activity.isFinishing()) {
            getActivity().post( new Runnable() {
                @Override
                public void run() {
                    // The entry is removed before the obtain starts, so a second install event
                    // does not repeat it.
                    if (pendingObtainGifts.containsKey(packageInfo.packageName)) {
                        final GiftInfo info = pendingObtainGifts
                                .get(packageInfo.packageName);
                        pendingObtainGifts.remove(packageInfo.packageName);
                        if (info != null) {
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    giftManager.showProgressDialog(0,getActivity());
                                    setActionText(getActivity().loadText(R.string.game_gift_obtaining));
                                    setActionEnabled(false);
                                }
                            });
                           // The resumed obtain uses getData and an empty statistics path, unlike
                           // the click path, which passes the current path.
                           TaskRunner.execute(new Runnable() {
                               @Override
                               public void run() {
                                   obtainGift(getData(),
                                           giftManager.getSelectedTab(), true, "");
                               }
                           });
                        }
                    } else if (pendingOverGifts.containsKey(packageInfo.packageName)) { // 限量礼包
                        // Same as the obtain case but with progress kind 3 and the "over
                        // obtaining" text.
                        final GiftInfo info = pendingOverGifts.get(packageInfo.packageName);
                        pendingOverGifts.remove(packageInfo.packageName);
                        if (info != null) {
                            getActivity().post(new Runnable() {
                                @Override
                                public void run() {
                                    giftManager.showProgressDialog(3,getActivity());
                                    setActionText(getActivity().loadText(R.string.game_gift_over_obtaining));
                                    setActionEnabled(false);
                                }
                            });
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    obtainGift(getData(),
                                            giftManager.getSelectedTab(), true, "");
                                }
                            });
                        }
                    } else if (pendingInstallGifts.containsKey(packageInfo.packageName)) {
                        // Repeats the installed-game launch dialog from the view action: clipboard
                        // copy, launch, then a use report with input constant 5.
                        final GiftInfo info = pendingInstallGifts
                                .get(packageInfo.packageName);
                        // The code is copied again, because the first copy may have been replaced
                        // while the game downloaded.
                        giftManager.copyGiftToClipboard(info, getActivity());
                        BaseMarketDialog.Builder builder = new BaseMarketDialog.Builder(getActivity());
                        builder.setCancelable(true).setNegativeButtonText(getActivity().getString(R.string.cancel));
                        builder.setTitle(getActivity().getString(R.string.dialog_exit_title));
                        builder.setPositiveButtonText(getActivity().getString(R.string.gift_use_dlg_btn_launcher));
                        builder.setContentText(getActivity().getString(R.string.gift_use_dlg_installed));
                        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().launchApp(info.getPackageName(), info.getAppId());
                                final String path = OpPathLabels.getPath();
                                TaskRunner.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        GiftUseTask task = new GiftUseTask(getActivity());
                                        task.setInput(new Object[] { 5, Long.valueOf(info.getGiftId()), info.getAppId(),
                                                info.getPackageName() });
                                        task.setPath(path);
                                        task.request();
                                    }
                                });
                            }
                        }).create().show();
                    } else if (pendingReserveGifts.containsKey(packageInfo.packageName)) {
                        // Reserve resumes with the stored gift itself and an empty path.
                        final GiftInfo info = pendingReserveGifts
                                .get(packageInfo.packageName);
                        pendingReserveGifts.remove(packageInfo.packageName);
                        if (info != null) {
                            getActivity()
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            giftManager.showProgressDialog(1,getActivity());
                                        }
                                    });
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs in a TaskRunner job, while the reserve from a click
                                    // calls the helper directly.
                                    reserveGift(info,1, "");
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Removals are ignored; pending entries stay in place if a package goes away.
     */
    @Override
    public void onPackageRemoved(String packageName, boolean isSilent) {
    }

    /**
     * Returns true only for request code 3 with RESULT_OK while a gift is remembered. Any request
     * 3 result clears the remembered gift, even a cancelled one.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result=false;
        // selectedGift is non-null only for a login started from this row, so other rows ignore
        // the same result.
        if(selectedGift!=null && requestCode==3
                && resultCode==Activity.RESULT_OK){
            if(getActivity()!=null && !getActivity().isFinishing()){
                // The action is delayed by 1000 ms; performGiftAction reads getData, so it does
                // not depend on selectedGift, which is cleared below.
                getActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performGiftAction();
                    }
                }, 1000);
            }
            result=true;
        }
        // Cleared even on failure, so a later unrelated result with code 3 is not handled as this
        // login.
        if(requestCode==3){
            selectedGift=null;
        }
        return result;
    }

    /**
     * The button and the row body are told apart by comparing the view with getOpView and
     * getRootView.
     */
    @Override
    public void onClick(View v) {
        if (v == getOpView()) {// 处理领取按钮的点击
            handleObtainClick();
        } else if (v == getRootView()) {// 进入详情页
            // The detail click appends its own statistics id, picked by source the same way as the
            // button ids.
            OpPathLabels.appendId(source == 0 ? 44105734L : 52428807L);
            Intent intent = new Intent();
            intent.setClass(getActivity(), GiftDetailActivity.class);
            intent.putExtra(GiftDetailActivity.giftInfoKey, getData());
            // The details page is opened with request type 4 and request code 1; onActivityResult
            // handles only code 3.
            intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 4);
            getActivity().startActivityForResult(intent, 1);
        }
    }
}
