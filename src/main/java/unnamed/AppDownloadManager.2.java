package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.InstalledAppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.CustomCheckView;
import com.azyx.play.R;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the checks that come before a download (SDK range, storage warning, free space,
 * mobile-network policy) and keeps the lists of queued and finished download ids.
 */
public class AppDownloadManager
  implements ApkFiles.ApkListener, DownloadThread2.DownloadListener2, SettingsManager.AppStateListener
{
  private Boolean autoDownload = null;
  private List<BatchListener> batchListeners;
  /**
   * Set while a download request is in progress. Every path that ends a request without going on
   * to download clears it.
   */
  private AtomicBoolean busy = new AtomicBoolean(false);
  private AtomicBoolean checkRunning = new AtomicBoolean(false);
  private List<CompleteListener> cancelListeners;
  private int count;
  private Context context;
  private List<DownloadInfo> downloadInfos = null;
  private Map<Long, DownloadInfo> downloadsById = null;
  private Map<String, DownloadInfo> downloadsByPackage = null;
  private List<DownloadInfo> downloadList;
  private List<Long> finishedIds;
  private boolean firstRun = true;
  private List<Long> removedIds;
  private List<TaskEventListener> stateListeners;
  private List<DownloadStateListener> stateListeners2;
  private List<AppInfo> appInfos = new ArrayList();

  // 当前系统版本不在应用支持的 sdk 范围内时，先弹窗提示用户，确认后再继续下载。
  @SuppressLint("StringFormatMatches")
  private void checkSdkAndDownload(final MarketBaseActivity paramMarketBaseActivity, final AppInfo paramAppInfo, final Runnable paramRunnable) {
    // j：-1 表示低于最小 sdk，1 表示高于最大 sdk，0 表示支持
    int j = 0;
    if (Build.VERSION.SDK_INT < paramAppInfo.getMinSdk())
      j = -1;
    else if (Build.VERSION.SDK_INT > paramAppInfo.getMaxSdk())
      j = 1;
    final MarketBaseActivity localMarketBaseActivity;
    // Without a given activity the bottom activity is used. If that is null too, j is forced to 0
    // so no dialog is built, and the download goes ahead with a null activity.
    if (paramMarketBaseActivity == null) {
      localMarketBaseActivity = MarketBaseActivity.getBottomActivity();
      if (localMarketBaseActivity == null) {
        LogUtils.logInfo(" Method downloadCheckStep3 activity is null !");
        j = 0;
      }
    } else {
      localMarketBaseActivity = paramMarketBaseActivity;
    }
    if (j != 0) {
      String str1 = null;
      try {
        String str3 = AppPreferenceStore.getInstance(this.context).getSdkMap();
        // The saved SDK map is JSON keyed by the SDK level as a string. If parsing fails, str1
        // stays null and the dialog is still shown.
        JSONObject localJSONObject = new JSONObject(str3);
        if (j > 0)
          str1 = localJSONObject.optString("" + paramAppInfo.getMaxSdk());
        else if (j < 0)
          str1 = localJSONObject.optString("" + paramAppInfo.getMinSdk());
      } catch (JSONException localJSONException) {
        localJSONException.printStackTrace();
      }
      //如果app安装过，再次下载相当于更新
      final boolean bool1 = AppManager.getInstance(this.context).isInstalled(paramAppInfo.getPackageName(), paramAppInfo.getVersionCode());
      String str2;
      if (bool1)
        str2 = this.context.getString(R.string.continue_update);
      else
        str2 = this.context.getString(R.string.continue_download);
      // Format arguments are the device release, the text mapped from the limit, and the continue
      // label.
      String str4 = j > 0 ? this.context.getString(R.string.download_tip_higher, Build.VERSION.RELEASE, str1, str2)
          : this.context.getString(R.string.download_tip_lower, Build.VERSION.RELEASE, str1, str2);
      localMarketBaseActivity.addDialog(8, new BaseMarketDialog.Builder(localMarketBaseActivity).setContentText(str4).setPositiveButtonText(bool1 ? R.string.continue_update : R.string.continue_download).setPositiveButtonListener(new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
          AppDownloadManager.this.downloadAppInfo(localMarketBaseActivity, paramAppInfo, paramAppInfo.getAppId(), paramRunnable, null, null);
        }
      }).create());
    } else {
      downloadAppInfo(localMarketBaseActivity, paramAppInfo, paramAppInfo.getAppId(), paramRunnable, null, null);
    }
    if (j >= 10) {
      InstalledAppInfo localInstalledAppInfo = AppManager.getInstance(this.context).getInstalled(paramAppInfo.getPackageName());
      if (localInstalledAppInfo == null) {
        downloadAppInfo(localMarketBaseActivity, paramAppInfo, paramAppInfo.getAppId(), paramRunnable, null, null);
      } else {
        int k = paramAppInfo.getVersionCode();
        if (localInstalledAppInfo.getVersionCode() <= k) {
          checkStorageAndDownload(localMarketBaseActivity, (DownloadInfo) null, paramAppInfo.getAppId(), paramRunnable, null, null);
        } else {
          // 已安装的版本比要下载的版本新，先提示用户
          BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(localMarketBaseActivity).setContentText(localMarketBaseActivity.getString(R.string.dlg_msg_need_still_download_tips)).setPositiveButtonText(R.string.dlg_btn_still_download).setPositiveButtonListener(new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
              AppDownloadManager.this.downloadById(localMarketBaseActivity, paramAppInfo.getAppId(), paramRunnable, null, null);
            }
          });
          localBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface paramDialogInterface, int paramInt)
            {
              AppDownloadManager.this.busy.set(false);
            }
          });
          localMarketBaseActivity.addDialog(8, localBuilder.create());
        }
      }
    }
  }

  @SuppressLint("StringFormatMatches")
  private void checkSdkAndDownload(final MarketBaseActivity paramMarketBaseActivity, final DownloadInfo paramDownloadInfo, final Runnable paramRunnable) {
    int k;
    if (Build.VERSION.SDK_INT < paramDownloadInfo.getMinSdk())
      k = -1;
    else if (Build.VERSION.SDK_INT > paramDownloadInfo.getMaxSdk())
      k = 1;
    else
      k = 0;
    // Unlike the AppInfo overload, this one has no fallback activity. paramMarketBaseActivity must
    // be non-null whenever the SDK is out of range.
    if (k != 0) {
      String str2;
      try {
        String str1 = AppPreferenceStore.getInstance(this.context).getSdkMap();
        JSONObject localJSONObject = new JSONObject(str1);
        if (k > 0)
          str2 = localJSONObject.optString("" + paramDownloadInfo.getMaxSdk());
        else if (k < 0)
          str2 = localJSONObject.optString("" + paramDownloadInfo.getMinSdk());
        else
          str2 = null;
      } catch (JSONException localJSONException) {
        localJSONException.printStackTrace();
        str2 = null;
      }
      final boolean bool1 = AppManager.getInstance(this.context).isInstalled(paramDownloadInfo.getPackageName(), paramDownloadInfo.getVersionCode());
      String str3;
      if (bool1)
        str3 = this.context.getString(R.string.continue_update);
      else
        str3 = this.context.getString(R.string.continue_download);
      String str4 = k > 0 ? this.context.getString(R.string.download_tip_higher, Build.VERSION.RELEASE, str2, str3)
          : this.context.getString(R.string.download_tip_lower, Build.VERSION.RELEASE, str2, str3);
      paramMarketBaseActivity.addDialog(8, new BaseMarketDialog.Builder(paramMarketBaseActivity).setContentText(str4).setPositiveButtonText(bool1 ? R.string.continue_update : R.string.continue_download).setPositiveButtonListener(new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
          //点击之后，会检查存储和进行下载
          AppDownloadManager.this.checkStorageAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
        }
      }).create());
    } else {
      checkStorageAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
    }
    if (k >= 10) {
      InstalledAppInfo localInstalledAppInfo = AppManager.getInstance(this.context).getInstalled(paramDownloadInfo.getPackageName());
      //找不到安装的
      if (localInstalledAppInfo == null) {
        checkStorageAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
      } else {
        int m = paramDownloadInfo.getVersionCode();
        if (localInstalledAppInfo.getVersionCode() <= m) {
          downloadById(paramMarketBaseActivity, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
        } else {
          // 安装的版本号大于当前下载的版本，那么就提前弹一个提示
          BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(paramMarketBaseActivity).setContentText(paramMarketBaseActivity.getString(R.string.dlg_msg_need_still_download_tips)).setPositiveButtonText(R.string.dlg_btn_still_download).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
              AppDownloadManager.this.downloadById(paramMarketBaseActivity, paramDownloadInfo.getFileSize(), paramRunnable, null, null);
            }
          });
          localBuilder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
              AppDownloadManager.this.busy.set(false);
            }
          });
          paramMarketBaseActivity.addDialog(8, localBuilder.create());
        }
      }
    }
  }

  public void downloadById(MarketBaseActivity paramMarketBaseActivity, long paramLong, Runnable paramRunnable1, Runnable paramRunnable2, Object paramObject) {
    checkStorageAndDownload(paramMarketBaseActivity, (DownloadInfo) null, paramLong, paramRunnable1, paramRunnable2, paramObject);
  }

  //检查sd卡的存储情况，必要时弹窗提示
  private void checkStorageAndDownload(final MarketBaseActivity paramMarketBaseActivity, final DownloadInfo paramDownloadInfo, final long paramLong, final Runnable paramRunnable1, final Runnable paramRunnable2, final Object paramObject) {
    // The warning dialog is built only when this condition is false and an activity exists. A null
    // activity goes straight to the space check.
    if ((StorageUtils.isSdCardAvailable() && !hasStorageSpace(paramLong)) || !SettingsManager.getInstance(paramMarketBaseActivity).isStorageWarningOff())  {
      checkSpaceAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramLong, paramRunnable1, paramRunnable2, paramObject);
    } else if (paramMarketBaseActivity == null) {
      checkSpaceAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramLong, paramRunnable1, paramRunnable2, paramObject);
    } else {
      BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(paramMarketBaseActivity);
      View localview = paramMarketBaseActivity.inflateView(R.layout.dialog_no_sdcard);
      final CustomCheckView localCustomCheckView = (CustomCheckView)localview.findViewById(R.id.iv_remember);
      localCustomCheckView.setButtonDrawable(paramMarketBaseActivity.loadDrawable(R.drawable.btn_checkbox));
      localCustomCheckView.setCheckView(localview.findViewById(R.id.layout_remember));
      BaseMarketDialog localBaseMarketDialog = localBuilder.setContentView(localview).setPositiveButtonListener(new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          // The stored choice is the inverse of the checkbox state and is saved on either button.
          SettingsManager.getInstance(paramMarketBaseActivity).setRememberChoice(!localCustomCheckView.isCheckSelected());
          AppDownloadManager.this.checkSpaceAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramLong, paramRunnable1, paramRunnable2, paramObject);
        }
      }).setNegativeButtonListener(new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          SettingsManager.getInstance(paramMarketBaseActivity).setRememberChoice(!localCustomCheckView.isCheckSelected());
          // Declining, or cancelling below, clears busy so the next download request is not
          // blocked.
          AppDownloadManager.this.busy.set(false);
        }
      }).create();
      localBaseMarketDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
        public void onCancel(DialogInterface paramDialogInterface) {
          AppDownloadManager.this.busy.set(false);
        }
      });
      paramMarketBaseActivity.addDialog(9,localBaseMarketDialog);
    }
  }

  private void downloadAppInfo(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, long paramLong, Runnable paramRunnable1, Runnable paramRunnable2, Object paramObject)
  {
    // With app info, a fresh DownloadInfo is built and storage is checked. Without it, the request
    // falls back to downloadById.
    if (paramAppInfo != null)
      checkStorageAndDownload(paramMarketBaseActivity, DownloadInfo.fromAppInfo(paramAppInfo), paramLong, paramRunnable1, paramRunnable2, paramObject);
    else
      downloadById(paramMarketBaseActivity, paramLong, paramRunnable1, paramRunnable2, paramObject);
  }


  // 检查存储空间并且下载
  private void checkSpaceAndDownload(MarketBaseActivity paramMarketBaseActivity, DownloadInfo paramDownloadInfo, long paramLong, Runnable paramRunnable1, Runnable paramRunnable2, Object paramObject)
  {
    //如果存储空间不足，那么就提醒 user
    if (!checkSpaceOnStorage(paramLong, true, paramDownloadInfo == null ? null : paramDownloadInfo.getFilePath())) {
      // Out of space: the request ends here, so busy is cleared before returning.
      MarketApplication.getInstance().showToast(R.string.toast_download_space_not_enough, 0);
      this.busy.set(false);
      return;
    }
    // No download info, no activity, or a package other than the host's own all take the
    // startDownload route.
    if ((paramDownloadInfo == null) || ( paramMarketBaseActivity == null ) || !paramMarketBaseActivity.getPackageName().equals(paramDownloadInfo.getPackageName()) ) {
      startDownload(paramMarketBaseActivity, paramDownloadInfo, paramRunnable1, paramRunnable2, paramObject);
      return;
    }
    //检测网络
    checkWifiAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramRunnable1, paramRunnable2);
  }

  @TargetApi(21)
  private void startDownload(MarketBaseActivity paramMarketBaseActivity, DownloadInfo paramDownloadInfo, Runnable paramRunnable1, Runnable paramRunnable2, Object paramObject) {
    checkWifiAndDownload(paramMarketBaseActivity, paramDownloadInfo, paramRunnable1, paramRunnable2);
  }

  //检查无线网络链接情况，以及下载
  private void checkWifiAndDownload(final MarketBaseActivity paramMarketBaseActivity, final DownloadInfo paramDownloadInfo, final Runnable paramRunnable1, final Runnable paramRunnable2) {
    // Both network outcomes end by running paramRunnable1 unless a wifi-only choice holds the
    // download. paramRunnable1 is called without a null check, so these paths need one.
    if (!isNetworkRestricted()) {
      // With no activity nothing can be asked, so this acts like wifi policy 2: clear busy, run
      // paramRunnable2 or resume the info, then show the wifi-only toast.
      if (paramMarketBaseActivity == null) {
        this.busy.set(false);
        if (paramDownloadInfo == null) {
          if (paramRunnable2 != null)
            paramRunnable2.run();
        } else {
          resume(paramDownloadInfo, true);
        }
        MarketApplication.getInstance().showToast(R.string.toast_mobile_download_for_only_wifi, 1);
      }else{
        // Wifi policy: 0 asks the user, 1 proceeds, 2 holds the download for wifi. Other values do
        // nothing and leave busy set.
        switch (SettingsManager.getInstance(paramMarketBaseActivity).getWifiPolicy()) {
          case 0:
          {
            //询问用户是否仅在 wifi 下下载
            BaseMarketDialog.Builder localBuilder = new BaseMarketDialog.Builder(paramMarketBaseActivity);
            View localView = paramMarketBaseActivity.inflateView(R.layout.dialog_no_sdcard);
            ((TextView)localView.findViewById(R.id.txt_msg)).setText(R.string.dlg_msg_wifi_only);
            final CustomCheckView localCustomCheckView = (CustomCheckView)localView.findViewById(R.id.iv_remember);
            ((TextView)localView.findViewById(R.id.txt_remember)).setText(R.string.dlg_chk_remember);
            localCustomCheckView.setCheckView(localView.findViewById(R.id.layout_remember));
            BaseMarketDialog localBaseMarketDialog = localBuilder.setContentView(localView).setPositiveButtonListener(new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramDialogInterface, int paramInt)
              {
                //选择只用wifi下载，勾选记住时保存该选择
                if (localCustomCheckView.isCheckSelected())
                  SettingsManager.getInstance(paramMarketBaseActivity).setWifiPolicy(2);
                AppDownloadManager.this.busy.set(false);
                if (paramDownloadInfo == null) {
                  if (paramRunnable2 != null)
                    paramRunnable2.run();
                } else {
                  AppDownloadManager.this.resume(paramDownloadInfo, true);
                }
                MarketApplication.getInstance().showToast(R.string.toast_mobile_download_for_only_wifi, 1);
              }
            }).setPositiveButtonText(R.string.dlg_btn_wifi_download).setNegativeButtonListener(new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface paramDialogInterface, int paramInt)
              {
                //仍然用非wifi下载
                if (localCustomCheckView.isCheckSelected())
                  SettingsManager.getInstance(paramMarketBaseActivity).setWifiPolicy(1);
                // This button does not clear busy; paramRunnable1 carries the download on.
                paramRunnable1.run();
              }
            }).setNegativeButtonText(R.string.dlg_btn_still_download).create();
            // Dismissing the dialog without a button only clears busy and neither runs nor resumes
            // anything.
            localBaseMarketDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
              public void onCancel(DialogInterface paramDialogInterface)
              {
                AppDownloadManager.this.busy.set(false);
              }
            });
            paramMarketBaseActivity.showDialog(localBaseMarketDialog);
            break;
          }
          case 1:
            paramRunnable1.run();
            break;
          case 2:
            this.busy.set(false);
            if (paramDownloadInfo == null) {
              if (paramRunnable2 != null)
                paramRunnable2.run();
            } else {
              resume(paramDownloadInfo, true);
            }
            MarketApplication.getInstance().showToast(R.string.toast_mobile_download_for_only_wifi, 1);
            break;
          default:
            break;
        }
      }
    }else{
      paramRunnable1.run();
    }
  }

  // 检查存储空间
  public boolean checkFreeSpace(long paramLong, boolean paramBoolean)
  {
    return checkSpaceOnStorage(paramLong, paramBoolean, null);
  }

  /*paramLong 表示需要的存储空间
    paramFilePath 表示已有的下载路径
  * */
  public boolean checkSpaceOnStorage(long paramLong, boolean paramBoolean, String paramFilePath)
  {
    // Returns true whenever the storage location setting is 0 or 1, even when neither path has
    // room; only other setting values give false. For example, with location 0, a need of 50 MB,
    // 30 MB free on paths[0] and 100 MB on paths[1], the second branch returns true. The toast is
    // skipped if paramFilePath already starts with paths[1]. Passing paramBoolean as false
    // silences every toast.
    int k = SettingsManager.getInstance(this.context).getStorageLocation();
    // 0 为外部存储路径，1 为内部存储路径
    String[] paths = StorageUtils.getStoragePaths(this.context.getSystemService("storage"));

    // paths must have at least two entries. Free space is read for both before either path is
    // checked for null.
    long l1 = DeviceUtils.getAvailableSpace(paths[0]);
    long l2 = DeviceUtils.getAvailableSpace(paths[1]);
    LogUtils.logInfo("extSpace: " + l1 + ", interSpace: " + l2 + ", cacheSpace: " + StorageUtils.getInternalAvailableSpace(this.context));

    // 优先外部存储
    if (k == 0) {
      if ((l1 > paramLong)&&(paths[0] != null)) {
        boolean bool3=true;
        return bool3;
      }
      //外部存储不足但内部存储足够，提示改用内部存储
      if ( (l2 > paramLong) && (paths[1] != null) ) {
        if ((paramBoolean) && ((paramFilePath == null) || (!paramFilePath.startsWith(paths[1]))))
          MarketBaseActivity.sendEvent(R.string.toast_sd_nospace_to_inter, 0);

        boolean bool2=true;
        return bool2;
      }
      if ((paramBoolean) && ( (paths[0] != null) || (paths[1] !=null) ))
        MarketBaseActivity.sendEvent(R.string.toast_sd_nospace_to_inter, 0);
      boolean bool1=true;
      return bool1;
    }
    // 优先内部存储
    if (k == 1) {
      if (( l2 > paramLong) && (paths[1] != null))
        return true;
      if (( l1 > paramLong) && (paths[0] != null)){

        if ((paramBoolean) && (paths[1] != null) && ((paramFilePath == null) || (!paramFilePath.startsWith(paths[0]))))
          MarketBaseActivity.sendEvent(R.string.toast_inter_nospace_to_sd, 0);
        return true;
      }
      if ((paramBoolean)&&(paths[1]!=null))
        MarketBaseActivity.sendEvent(R.string.toast_inter_space_to_cache, 0);
      return true;
    }
    return false;

  }

  public boolean isNetworkRestricted()
  {
    // True when there is no network or the settings forbid downloading over mobile data.
    return !NetworkManager.getInstance(this.context).isAvailable() || !SettingsManager.getInstance(this.context).isMobileDownloadAllowed();
  }



  public boolean hasRequiredLibraries(AppInfo paramAppInfo)
  {
    // This package name always reports missing libraries.
    if (paramAppInfo.getPackageName().equals("com.google.android.gm"))
      return false;
    List<String> localList1 = DeviceUtils.getSystemLibraries(this.context);
    List<String> localList2 = paramAppInfo.getLibraries();
    // If either library list is null the check passes. Blank library names are skipped rather than
    // looked up.
    if ((localList2 != null) && (localList1 != null))
    {
      Iterator<String> localIterator = localList2.iterator();
      while (localIterator.hasNext())
      {
        String str = localIterator.next();
        // 缺少系统库时不能下载
        if ((!"".equals(str)) && (!localList1.contains(str)))
        {
          LogUtils.logInfo("usesLib:" + str);
          return false;
        }
      }
    }
    return true;
  }



  public int getActiveDownloadCount()
  {
    // Locking removedIds also guards finishedIds in these methods. removedIds must be assigned
    // before any call, because synchronizing on null throws NullPointerException.
    synchronized (this.removedIds)
    {
      int i = this.removedIds.size();
      return i;
    }
  }

  private int addToQueue(long paramLong, boolean paramBoolean, int paramInt)
  {
    synchronized (this.removedIds)
    {
      // Returns 0 only for ids already in removedIds. finishedIds is not checked, so an id there
      // can be added again.
      if (this.removedIds.contains(paramLong))
        return 0;
      // A new id goes to the front of removedIds while the list is below count and paramBoolean is
      // false. paramInt 5 adds it even past count. Otherwise paramBoolean with paramInt 0 appends
      // it to finishedIds. Every other case returns -1 and stores nothing.
      if (((this.removedIds.size() < this.count) && (!paramBoolean)) || (paramInt == 5))
      {
        this.removedIds.add(0, Long.valueOf(paramLong));
        LogUtils.logInfo("Download added, now " + this.removedIds.size());
        return 1;
      }
      if ((paramBoolean) && (paramInt == 0))
      {
        this.finishedIds.add(Long.valueOf(paramLong));
        return 1;
      }
      return -1;
    }
  }

  private int removeFromQueue(long paramLong)
  {
    synchronized (this.removedIds)
    {
      int i;
      // Tries removedIds first, then finishedIds. The result is 1 if either list held the id and 0
      // if neither did.
      if (this.removedIds.remove(Long.valueOf(paramLong)))
      {
        LogUtils.logInfo("Download removed, now " + this.removedIds.size());
        i = 1;
      }
      else
      {
        if (this.finishedIds.remove(Long.valueOf(paramLong)))
        {
          i = 1;
        }
        else
        {
          i = 0;
        }
      }
     return i;
    }
  }



  private int removeDownloads(long[] paramArrayOfLong)
  {
    int i = 0;
    synchronized (this.removedIds)
    {
      // Only removedIds is searched. Each entry removes one occurrence, so [7, 7] against a single
      // queued 7 returns 1.
      for (int j = 0; j < paramArrayOfLong.length; j++)
      {
        if (this.removedIds.remove(Long.valueOf(paramArrayOfLong[j])))
        {
          i++;
        }
      }
      LogUtils.logInfo("Downloads removed, now " + this.removedIds.size());
      return i;
    }
  }


  public void downloadApp(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo)
  {
    downloadAppWithOption(paramMarketBaseActivity, paramAppInfo, false);
  }

  public void downloadAppWithOption(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, boolean paramBoolean)
  {
    checkAndDownload(paramMarketBaseActivity, paramAppInfo, null, null, false, false, null, paramBoolean);
  }

  public void downloadAppToPath(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback, String paramString)
  {
    downloadAppWithPath(paramMarketBaseActivity, paramAppInfo, null, null, false, false, paramString);
  }

  public void downloadAppWithListener(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback)
  {
    downloadAppWithOptions(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, null, false, false);
  }

  public void downloadAppWithOptions(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback, TextHolder paramTextHolder, boolean paramBoolean1, boolean paramBoolean2)
  {
    checkAndDownload(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, paramTextHolder, paramBoolean1, paramBoolean2, null, false);
  }

  public void downloadAppWithPath(MarketBaseActivity paramMarketBaseActivity, AppInfo paramAppInfo, AppIdCallback paramAppIdCallback, TextHolder paramTextHolder, boolean paramBoolean1, boolean paramBoolean2, String paramString)
  {
    checkAndDownload(paramMarketBaseActivity, paramAppInfo, paramAppIdCallback, paramTextHolder, paramBoolean1, paramBoolean2, paramString,false);
  }

  public void checkAndDownload(final MarketBaseActivity paramMarketBaseActivity, final AppInfo app, final AppIdCallback paramAppIdCallback, final TextHolder paramTextHolder, final boolean paramBoolean1, final boolean paramBoolean2, final String paramString, boolean paramBoolean3)
  {
    Integer localInteger=null;
    //没有app 信息，那么就不去下载了。
    if (app == null) {
      return;
    }

    if (paramMarketBaseActivity != null)
      app.setCooperation(paramMarketBaseActivity.getCooperation());
    final DownloadInfo localDownloadInfo=DownloadInfo.fromAppInfo(app);
    DownloadInfo localDownloadInfo2= getDownloadInfo(localDownloadInfo.getDownloadId());
    app.setSavePath(StringUtils2.isEmpty(paramString) ? OpPathLabels.getPath() : paramString);

    if(localDownloadInfo2 != null){
       localInteger=localDownloadInfo2.getState();
    }else{
      // In download mode 1 a record with the same package and version is reused. Its id is copied
      // into app so the dispatch below acts on that record.
      if(app.getDownloadMode() == 1){
        //按包名和版本号查找已有的下载信息
        localDownloadInfo2 = getDownloadInfo(app.getPackageName(), app.getVersionCode());
        if(localDownloadInfo2 !=null) {
          app.setDownloadId(localDownloadInfo2.getDownloadId());
          localInteger = localDownloadInfo2.getState();
        }
      }
    }
    LogUtils.logInfo("checkAndDownload " + app.getPackageName() + ",downloadState  " + localInteger);

    // Dispatch on the stored state. null starts a new download with a prompt. 3 goes to
    // startTaskById, and 4 or 10 go to startDownloadWithCallback. With paramBoolean3, 5 or 6 only
    // re-notify listeners; without it, 6 restarts the stored download. Any other state is logged
    // and ignored.
    if (localInteger == null) {
      downloadAppWithPrompt(paramMarketBaseActivity, app, paramAppIdCallback, paramBoolean2);
    } else if (3 == localInteger.intValue()) {
      startTaskById(paramMarketBaseActivity, app.getId(), paramAppIdCallback, paramTextHolder);
    } else if ((4 != localInteger.intValue()) && (10 != localInteger.intValue())) {
      if ((paramBoolean3) && ((5 == localInteger.intValue()) || (6 == localInteger.intValue()))) {
        final DownloadInfo localDownloadInfo3 = localDownloadInfo2;
        // The listener notification runs on TaskExecutor, not on the calling thread.
        TaskExecutor.execute(new Runnable()
        {
          public void run()
          {
            app.setDownloadInfo(localDownloadInfo3);
            AppDownloadManager.this.notifyStateChanged(localDownloadInfo3, true, paramAppIdCallback);
          }
        });
      } else if (6 == localInteger.intValue()) {
        app.setDownloadInfo(localDownloadInfo2);
        startDownload(paramMarketBaseActivity, localDownloadInfo2, paramAppIdCallback, paramTextHolder, true);
      } else {
        // The callback still receives the app id when the state is ignored, so callers get an
        // answer on every path except a null app.
        if (paramAppIdCallback != null) {
          paramAppIdCallback.onCallback(app.getId());
        }
        LogUtils.logInfo("Ignore " + localDownloadInfo.getPackageName() + " in download, state=" + localInteger);
      }
    } else {
      startDownloadWithCallback(paramMarketBaseActivity, app.getId(), paramAppIdCallback, paramTextHolder);
    }

  }



  public void downloadAppList(MarketBaseActivity paramMarketBaseActivity, List<AppInfo> paramList, AppIdCallback paramAppIdCallback)
  {
    downloadAppListWithOption(paramMarketBaseActivity, paramList, paramAppIdCallback, false);
  }

  public void downloadAppListWithOption(MarketBaseActivity paramMarketBaseActivity, List<AppInfo> paramList, AppIdCallback paramAppIdCallback, boolean paramBoolean)
  {
    // A null or empty list ends the batch at once and clears busy.
    if (paramList == null)
    {
      this.busy.set(false);
      return;
    }
    int i = paramList.size();
    if (i == 0)
    {
      this.busy.set(false);
      return;
    }
    ArrayList<AppInfo> localArrayList1 = new ArrayList<>(i);
    ArrayList localArrayList2 = new ArrayList();
    ArrayList localArrayList3 = new ArrayList(i);
    ArrayList<DownloadInfo> localArrayList4 = new ArrayList<>(i);
    ArrayList<DownloadInfo> localArrayList5 = null;
    Iterator<AppInfo> localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      AppInfo localAppInfo = localIterator.next();
      if (localAppInfo == null)
        continue;
      // Only an empty save path is filled in; a path the caller set is kept.
      if (TextUtils.isEmpty(localAppInfo.getSavePath()))
        localAppInfo.setSavePath(OpPathLabels.getPath());
      DownloadInfo localDownloadInfo = DownloadInfo.fromAppInfo(localAppInfo);
      DownloadInfo localDownloadInfo2 = getDownloadInfo(localDownloadInfo.getDownloadId());
      Integer localInteger = null;
      if (localDownloadInfo2 == null)
      {
        localInteger = null;
      }else{
        localInteger = localDownloadInfo2.getState();
      }
      if (localInteger == null){
        if (hasRequiredLibraries(localAppInfo))
        {
          localArrayList3.add(localAppInfo);
        }else{
          localArrayList2.add(localAppInfo);
        }
        // New apps outside the device's SDK range are dropped from the batch without a prompt.
        if ((localAppInfo.getMinSdk() <= Build.VERSION.SDK_INT) && (localAppInfo.getMaxSdk() >= Build.VERSION.SDK_INT)){
            localArrayList1.add(localAppInfo);
        }else{
          continue;
        }
      }else if (3 == localInteger.intValue())
      {
        localArrayList4.add(localDownloadInfo2);
      }else if (4 == localInteger.intValue())
      {
        localArrayList4.add(localDownloadInfo2);
      }else if ((5 == localInteger.intValue()) && (!FileUtils3.isFileExists(localDownloadInfo2.getFilePath())))
      {
        if (localArrayList5 == null)
          localArrayList5 = new ArrayList<>();
        localArrayList5.add(localDownloadInfo2);
      }else
      {
        LogUtils.logInfo("Ignore " + localDownloadInfo.getPackageName() + " in batch download, state=" + localInteger);
      }
    }
    // New apps go in the first list, states 3 and 4 in the second, and missing-file state-5
    // records in the third.
    checkSignatureAndDownload(paramMarketBaseActivity, localArrayList1, localArrayList4, localArrayList5, paramAppIdCallback, null, paramBoolean);

  }


  public void resumeDownloadList(MarketBaseActivity paramMarketBaseActivity, List<DownloadInfo> paramList, AppIdCallback paramAppIdCallback, Runnable paramRunnable, boolean paramBoolean)
  {
    if (paramList == null)
    {
      this.busy.set(false);
      return;
    }
    if (paramList.size() == 0)
    {
      this.busy.set(false);
      return;
    }
    // Resuming has no new apps, so an empty list stands in for them.
    checkSignatureAndDownload(paramMarketBaseActivity, new ArrayList(0), paramList, null, paramAppIdCallback, paramRunnable, paramBoolean);
  }



  private boolean checkNetworkForBatch(List<AppInfo> paramList, List<DownloadInfo> paramList1, List<DownloadInfo> paramList2)
  {
    int i = paramList.size();
    int j = i + paramList1.size();
    // Counts every item in the three lists, with a null third list counting as 0. For example, 2
    // apps, 3 resumes and null give 5. When the network is disabled and the count is non-zero, the
    // batch goes to startBatch and this returns false.
    int k = (paramList2 == null ? 0 : paramList2.size()) + j;
    if ((MarketApplication.isNetworkDisabled()) && (k != 0))
    {
      MarketApplication.getInstance().showToast(R.string.network_retry, 1);
      startBatch(paramList, paramList1, paramList2);
      return false;
    }
    return true;
  }

  private boolean resumeOrDownload(AppInfo paramAppInfo)
  {
    DownloadInfo localDownloadInfo = getDownloadInfo(paramAppInfo.getId());
    // Without an existing record one is built from the app info and treated as a new download.
    boolean bool = (localDownloadInfo == null);
    if (bool)
    {
      localDownloadInfo = DownloadInfo.fromAppInfo(paramAppInfo);
    }
    return checkNetworkBeforeDownload(localDownloadInfo, bool);
  }

  private boolean retryIfNetworkDown(DownloadInfo paramDownloadInfo)
  {
    // Status 5 returns true without any network check.
    if (paramDownloadInfo.getStatus() == 5)
    {
      return true;
    }
    return checkNetworkBeforeDownload(paramDownloadInfo, false);
  }

  //网络不可用时提示用户，并交给 resume 处理，返回 false
  private boolean checkNetworkBeforeDownload(final DownloadInfo paramDownloadInfo, boolean paramBoolean)
  {
    // A null info always passes, even with the network disabled.
    if ((MarketApplication.isNetworkDisabled()) && (paramDownloadInfo != null))
    {
      int i;
      // A new download whose status is not 0 gets the wifi-only toast; every other case gets the
      // retry toast. In both cases resume takes over and false is returned.
      if ((paramBoolean) && (paramDownloadInfo.getStatus() != 0))
      {
        i=R.string.toast_mobile_download_for_only_wifi;
      }else{
        i=R.string.network_retry;
      }
      MarketApplication.getInstance().showToast(i, 1);
      resume(paramDownloadInfo, paramBoolean);
      return false;
    }
    return true;
  }

  public abstract interface Action
  {
    public abstract void execute();
  }

  public abstract interface AppIdCallback
  {
    public abstract void onCallback(long paramLong);
  }

  public abstract interface BatchListener
  {
    public abstract void onInfoChanged(DownloadInfo paramDownloadInfo);

    public abstract void onIdsChanged(long[] paramArrayOfLong);

    public abstract void onIdsStateChanged(long[] paramArrayOfLong, int paramInt1, int paramInt2);

    public abstract void onProgress(long paramLong1, long paramLong2, long paramLong3);
  }

  public abstract interface CompleteListener
  {
    public abstract void onRemoved(long paramLong);
  }

  public abstract interface DownloadIdListener
  {
    public abstract void onDownloadId(long paramLong);
  }

  public abstract interface DownloadStateListener
  {
    public abstract void onStateChanged(int paramInt, DownloadInfo paramDownloadInfo, boolean paramBoolean);
  }

  public abstract interface TaskEventListener
  {
    public abstract void onCancel2(long paramLong);

    public abstract void onDownloadComplete(long paramLong);

    public abstract void onDownloadUpdated(long paramLong, boolean paramBoolean);
  }
}
