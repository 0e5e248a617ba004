/*
 * Shows the market's own update prompt as a dialog activity and handles accept, ignore and
 * dismiss. onCreate uses the update info cached in AppManager. If there is none, it runs
 * checkMarketUpdate in a background task behind a loading dialog, and it finishes with a toast
 * when nothing is found. showUpdate then builds the content and buttons from that info. The
 * downloaded and silentDownloaded flags decide whether the positive button downloads or installs.
 * refreshDownloadState and the two download-batch callbacks keep those flags in step with
 * AppDownloadManager. For a forced update, the close button, the ignore button and a quick second
 * back press all exit the app.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.MarketUpdateInfo;
import com.priravan.market.ui.widget.RichTxtView;
import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.AppPreferenceStore;
import unnamed.TaskRunner;
import unnamed.Callback;
import unnamed.DeviceUtils2;
import unnamed.DownloadDatabase;
import unnamed.FileUtils;
import unnamed.FormatUtils;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.NetworkManager;
import unnamed.OpPathLabels;
import unnamed.PrefsCache;
import unnamed.PushManager2;
import unnamed.SilentDownloadManager;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TextHolder;

public class MarketUpdateDialog extends DialogActivity
  implements AppDownloadManager.BatchListener
{
  /**
   * Starts from the EXTRA_SILENT_DOWNLOADED extra and is set when onIdsStateChanged sees the
   * update file finished. It is cleared when the file is gone or the task's ids change.
   */
  private boolean silentDownloaded = false;
  /**
   * Set by refreshDownloadState when the existing record has status 5 and this update's version
   * code. With silentDownloaded, it switches the positive button to install.
   */
  private boolean downloaded = false;
  /**
   * Stays null until AppManager returns update data, which is why the download callbacks and
   * exitOnBack check it first.
   */
  private MarketUpdateInfo updateInfo;
  /**
   * Starts at 0, so the first back press on a forced update always gives a difference above 3000
   * ms and only shows the confirm toast.
   */
  private long lastBackPressTime = 0L;
  /**
   * Push payload from the intent. It is reported in onCreate and passed on to the download call or
   * to MarketForceUpdateDialog.
   */
  private String pushInfo;
  /**
   * Read only on phones by onTouchEvent. Tablets get the same behaviour through
   * setFinishOnTouchOutside.
   */
  private boolean finishOnTouchOutside = false;
  /**
   * From EXTRA_CHECK_SETTING. When true, showUpdate never offers the ignore button, whatever the
   * prompt count.
   */
  private boolean checkSetting = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The matching removeTaskListener is in onDestroy.
    AppDownloadManager.getInstance(this).addTaskListener(this);
    this.silentDownloaded = getIntent().getBooleanExtra("EXTRA_SILENT_DOWNLOADED", false);
    this.checkSetting = getIntent().getBooleanExtra("EXTRA_CHECK_SETTING", false);
    final AppManager manager = AppManager.getInstance(getApplicationContext());
    this.updateInfo = manager.getMarketUpdate();
    if (this.updateInfo != null) {
      showUpdate(this.updateInfo);
    } else {
      final LoadingDialog loading = new LoadingDialog(this);
      loading.show();
      // checkMarketUpdate runs in the first runnable. The callback then reads the result and posts
      // showUpdate to the UI thread, because the dialog views can only be touched there.
      TaskRunner.run(new Runnable()
      {
        public void run() {
          manager.checkMarketUpdate(false);
        }
      },
      new Callback()
      {
        public void onComplete() {
          final MarketUpdateInfo info = manager.getMarketUpdate();
          if (info != null) {
            MarketUpdateDialog.this.updateInfo = info;
            postToUi(new Runnable()
            {
              public void run() {
                MarketUpdateDialog.this.showUpdate(info);
              }
            });
          }
          else {
            // No update data was found, so the dialog closes and a long toast tells the user there
            // is no update.
            MarketUpdateDialog.this.finish();
            Logger.error("Did not find the market update data!");
            MarketUpdateDialog.this.showToastRes(R.string.btn_no_update, Toast.LENGTH_LONG);
          }

          if (loading != null)
            loading.dismiss();
        }
      });
    }
    // Counts prompts per version code for non-forced updates. It runs only if updateInfo is
    // already set here. Because it follows showUpdate, the count read there reflects earlier
    // prompts, not this one.
    if ((this.updateInfo != null) && (!this.updateInfo.isForceUpdate())) {
      AppPreferenceStore.getInstance(this).incrementCount(this.updateInfo.getVersionCode());
    }
    this.pushInfo = getIntent().getStringExtra("EXTRA_PUSH_INFO");
    // Appends this dialog's id to the path before reading it, so the receipt report carries that
    // path.
    if (this.pushInfo != null) {
      OpPathLabels.appendId(196613L);
      String path = OpPathLabels.getPath();
      PushManager2.getInstance(this).reportReceipt(this.pushInfo, path);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pops the path id that showUpdate appended, choosing the forced or normal id the same way.
    if (this.updateInfo != null) {
      if (this.updateInfo.isForceUpdate())
        OpPathLabels.removeBackward(15794176L, true);
      else {
        OpPathLabels.removeBackward(15728640L, true);
      }
    }
    OpPathLabels.removeToLastUiNode();
    OpPathLabels.beginBackward();
    AppDownloadManager.getInstance(this).removeTaskListener(this);
    // Runs after the listener is removed, so AppManager can present its next pending item once
    // this dialog is torn down.
    AppManager.getInstance(this).showNextPending();
  }

  @Override
  public boolean supportsSwipeBack()
  {
    return false;
  }

  /**
   * Prepares the dialog for the given info. It stores 1 under MARKET_UPDATE or
   * MARKET_UPDATE_FORCE; startUpdateDownload later writes 2 and the install path writes 3. It also
   * sets outside-tap behaviour, refreshes download state, then sets the title, content, buttons
   * and width.
   */
  private void showUpdate(final MarketUpdateInfo info) {
    int btnText = R.string.update_now;

    if (info.isForceUpdate())
    {
      MemoryCache.getInstance(this).putInt("MARKET_UPDATE_FORCE", 1);

      OpPathLabels.appendId(15794176L);

      // A forced prompt must not close on an outside tap.
      if (DeviceUtils2.isTablet()) {
        setFinishOnTouchOutside(false);
      }
      else
      {
        this.finishOnTouchOutside = false;
      }

    }
    else
    {
      MemoryCache.getInstance(this).putInt("MARKET_UPDATE", 1);

      OpPathLabels.appendId(15728640L);

      if (DeviceUtils2.isTablet()) {
        setFinishOnTouchOutside(true);
      }
      else {
        this.finishOnTouchOutside = true;
      }

    }

    // Must run before the buttons are set, because the flags it updates choose the positive button
    // text. Passing true lets it restart a Wi-Fi silent download when the old file is missing.
    refreshDownloadState(true);

    getDialog().setTitle(R.string.market_update_title);

    getDialog().setContentView(buildContentView());

    Logger.debug("---------getMarketUpdateTime-----------" + AppPreferenceStore.getInstance(this).getCount(info.getVersionCode()));
    // For example, with a count of 2 and checkSetting false, both update and ignore buttons show.
    // With a count of 1, only the update button shows and the negative button is hidden.
    if ((AppPreferenceStore.getInstance(this).getCount(info.getVersionCode()) >= 2) && (!this.checkSetting))
    {
      getDialog().setPositiveButtonText((this.silentDownloaded) || (this.downloaded) ? R.string.install_now : btnText);

      getDialog().setPositiveButtonListener(new View.OnClickListener() {
        public void onClick(View v) {
          MarketUpdateDialog.this.onUpdateClick();
        }
      });
      getDialog().setNegativeButtonText(R.string.ignore_now);
      getDialog().setNegativeButtonListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Ignoring a forced update exits the app. Otherwise the version code is flagged in
          // PrefsCache, a short toast is shown and the dialog closes.
          if (info.isForceUpdate()) {
            MarketUpdateDialog.this.exitAppInternal(true);
          } else {
            PrefsCache.getInstance(MarketUpdateDialog.this.getApplicationContext()).setFlagForId(info.getVersionCode());
            MarketUpdateDialog.this.showToast(MarketUpdateDialog.this.getString(R.string.ignore_market_version), Toast.LENGTH_SHORT);
            MarketUpdateDialog.this.finish();
          }
        }
      });
    }
    else
    {
      getDialog().setPositiveButtonText((this.silentDownloaded) || (this.downloaded) ? R.string.install_now : btnText);

      getDialog().setPositiveButtonListener(new View.OnClickListener() {
        public void onClick(View v) {
          MarketUpdateDialog.this.onUpdateClick();
        }
      });
      getDialog().setNegativeButtonVisible(false);
    }

    getDialog().setBtnCloseVisible(true);
    // Close acts like ignore but does not flag the version code.
    getDialog().setCloseButtonListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (info.isForceUpdate())
          MarketUpdateDialog.this.exitAppInternal(true);
        else
          MarketUpdateDialog.this.finish();
      }
    });
    // Width comes from a dimension resource and height wraps the content.
    getWindow().setLayout(getDimenSize(R.dimen.dlg_market_update_width), WindowManager.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Requires updateInfo to be set. A record with status 5 and a matching version code marks the
   * update downloaded. If either flag is set but the record's file no longer exists, both flags
   * are cleared and the task is removed when database rows remain. When canDownload is true,
   * updateInfo allows Wi-Fi silent download and Wi-Fi is available, a silent download is queued in
   * the background.
   */
  private void refreshDownloadState(boolean canDownload)
  {
    DownloadInfo info = AppDownloadManager.getInstance(this).getDownloadInfo(this.updateInfo.getDownloadId());

    if ((info != null) && (info.getStatus() == 5) && (info.getVersionCode() == this.updateInfo.getVersionCode())) {
      this.downloaded = true;
    }

    // A record that claims completion without its file on disk is treated as not downloaded.
    if (((this.downloaded) || (this.silentDownloaded)) && 
      (info != null) && (!FileUtils.exists(info.getFilePath()))) {
      this.silentDownloaded = false;
      this.downloaded = false;

      // The task is removed only when the download database still has rows whose aid equals this
      // record's id.
      int count = DownloadDatabase.getInstance(this).countBy("aid", Long.valueOf(info.getId()));
      if (count > 0) {
        AppDownloadManager.getInstance(this).removeTask(info.getId(), true);
      }
      Logger.info("== download updateInfo.isWifiSilentDownload():" + this.updateInfo.isWifiSilent() + " isWifiAvailable():" + NetworkManager.getInstance(this).isWifiAvailable() + " rows:" + count);

      if ((canDownload) && (this.updateInfo.isWifiSilent()) && (NetworkManager.getInstance(this).isWifiAvailable())) {
        TaskRunner.execute(new Runnable() {
          public void run() {
            MarketUpdateDialog.this.updateInfo.setWifiSilentDownload(true);
            MarketUpdateDialog.this.updateInfo.setStatsTag("131076");
            SilentDownloadManager.getInstance(MarketUpdateDialog.this).downloadSilently(MarketUpdateDialog.this.updateInfo, true);
          }
        });
      }
    }
  }

  /**
   * Handler for the positive button. With neither flag set, it starts the download. A normal
   * update rechecks the file, then either installs it (storing 3 and finishing) or downloads
   * again. A forced update installs and passes a runnable that removes the task and downloads
   * again.
   */
  private void onUpdateClick()
  {
    if (!this.updateInfo.isForceUpdate()) {
      OpPathLabels.appendId(15728641L);
    }
    else {
      OpPathLabels.appendId(15794177L);
    }
    Logger.info("==== isSilentDownloaded:" + this.silentDownloaded + " isDownloaded:" + this.downloaded);
    if ((!this.silentDownloaded) && (!this.downloaded)) {
      startUpdateDownload();
    }
    else if (!this.updateInfo.isForceUpdate()) {
      DownloadInfo downloadInfo = AppDownloadManager.getInstance(this).getDownloadInfo(this.updateInfo.getDownloadId());
      boolean needStartDownload = false;
      // The flags may be stale, so the record and file are checked again before installing.
      if ((downloadInfo == null) || (!FileUtils.exists(downloadInfo.getFilePath()))) {
        needStartDownload = true;
        startUpdateDownload();
      }
      if (!needStartDownload) {
        AppDownloadManager.getInstance(this).installUpdate(this.updateInfo, null);
        MemoryCache.getInstance(this).putInt("MARKET_UPDATE", 3);
        finish();
      }
    }
    else {
      AppDownloadManager.getInstance(this).installUpdate(this.updateInfo, new Runnable()
      {
        public void run() {
          AppDownloadManager.getInstance(MarketUpdateDialog.this).removeTaskById(MarketUpdateDialog.this.updateInfo.getDownloadId());
          MarketUpdateDialog.this.startUpdateDownload();
        }
      });
      MemoryCache.getInstance(this).putInt("MARKET_UPDATE_FORCE", 3);
    }
  }

  /**
   * Forced updates store 2, open MarketForceUpdateDialog with the silent-download flag and push
   * payload, then close this dialog. Normal updates store 2 and go through checkAndDownload with
   * the push payload held in a TextHolder.
   */
  private void startUpdateDownload() {
    if (this.updateInfo.isForceUpdate()) {
      MemoryCache.getInstance(this).putInt("MARKET_UPDATE_FORCE", 2);

      Intent dialog = new Intent(this, MarketForceUpdateDialog.class);
      dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      dialog.putExtra("EXTRA_SILENT_DOWNLOADED", this.silentDownloaded);
      dialog.putExtra("EXTRA_PUSH_INFO", this.pushInfo);
      startActivity(dialog);
      finish();
    } else {
      MemoryCache.getInstance(this).putInt("MARKET_UPDATE", 2);
      TextHolder holder = new TextHolder();
      holder.setText(this.pushInfo);
      AppDownloadManager.getInstance(this).checkAndDownload(this, this.updateInfo, new AppDownloadManager.AppIdCallback()
      {
        public void onCallback(long downloadId) {
          // Finishes only when the callback reports this update's own download id.
          if ((downloadId == MarketUpdateDialog.this.updateInfo.getDownloadId()) && (!MarketUpdateDialog.this.updateInfo.isForceUpdate()))
            MarketUpdateDialog.this.finish();
        }
      }
      , holder, false, false, null, true);
    }
  }

  /**
   * Builds a vertical layout. The first row is 25dp high, with the version text on the left and
   * the size on the right. The forced-update description follows if it is non-empty, then the
   * release notes. The download callbacks call this again to refresh the size area.
   */
  private View buildContentView()
  {
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);

    RelativeLayout relativeLayout = new RelativeLayout(this);
    relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

    TextView updateVersionTxt = new TextView(this);
    updateVersionTxt.setText(formatStringRes(R.string.version_text, new Object[] { this.updateInfo.getVersionName() }));
    updateVersionTxt.setTextColor(getColorRes(R.color.dlg_msg));
    updateVersionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.dlg_msg_text_size));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    relativeLayout.addView(updateVersionTxt, params);

    CharSequence txt = null;
    // Delta updates show the change between total and delta size. Others show the formatted total
    // size.
    if (this.updateInfo.isDelta())
      txt = FormatUtils.buildSizeChangeText(this, this.updateInfo.getTotalSize(), this.updateInfo.getDeltaSize(), getColorRes(R.color.item_delta_text), false);
    else {
      txt = FormatUtils.formatSizeBytes(this.updateInfo.getTotalSize());
    }
    RichTxtView updateSizeTxtRich = new RichTxtView(this);
    // Given a fixed id so the size label can be placed LEFT_OF it.
    updateSizeTxtRich.setId(1);
    updateSizeTxtRich.setRichTextSize(getDimenSize(R.dimen.dlg_msg_text_size));
    // After a silent download, the size area shows the zero-size text built from the total size
    // instead of the delta or total text.
    if (this.silentDownloaded) {
      updateSizeTxtRich.setRichTextColor(getColorRes(R.color.item_delta_text));
      updateSizeTxtRich.setMode(RichTxtView.MODE_RICH);

      updateSizeTxtRich.setRichText(FormatUtils.buildSizeZeroText(this, this.updateInfo.getTotalSize(), getColorRes(R.color.item_delta_text), false).toString().trim());
    }
    else if (this.updateInfo.isDelta()) {
      updateSizeTxtRich.setRichTextColor(getColorRes(R.color.item_delta_text));
      updateSizeTxtRich.setMode(RichTxtView.MODE_RICH);
      updateSizeTxtRich.setRichText(txt.toString());
    } else {
      updateSizeTxtRich.setRichTextColor(getColorRes(R.color.dlg_msg));
      updateSizeTxtRich.setMode(RichTxtView.MODE_TEXT);
      updateSizeTxtRich.setRichText(txt.toString());
    }

    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    relativeLayout.addView(updateSizeTxtRich, params);

    TextView updateSizeTxt = new TextView(this);
    // The label is formatted with an empty argument, because the size value itself is shown by the
    // rich view to its right.
    updateSizeTxt.setText(formatStringRes(R.string.size_text, new Object[] { "" }));
    updateSizeTxt.setTextColor(getColorRes(R.color.dlg_msg));
    updateSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.dlg_msg_text_size));

    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.LEFT_OF, updateSizeTxtRich.getId());
    relativeLayout.addView(updateSizeTxt, params);

    layout.addView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(25.0F)));

    // The enforce description is shown only for forced updates and only when it is not empty.
    if ((this.updateInfo.isForceUpdate()) && (!StringUtils2.isEmpty(this.updateInfo.getEnforceDescription()))) {
      updateSizeTxt = new TextView(this);
      updateSizeTxt.setText(this.updateInfo.getEnforceDescription());
      updateSizeTxt.setPadding(0, dp(5.0F), 0, dp(5.0F));
      updateSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.dlg_msg_text_size));
      updateSizeTxt.setTextColor(getColorRes(R.color.dlg_msg));
      layout.addView(updateSizeTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    updateSizeTxt = new TextView(this);
    updateSizeTxt.setText(this.updateInfo.getDescription());
    updateSizeTxt.setPadding(0, dp(5.0F), 0, 0);
    updateSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.dlg_msg_text_size));
    updateSizeTxt.setTextColor(getColorRes(R.color.dlg_msg));
    layout.addView(updateSizeTxt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    return layout;
  }

  /**
   * Ignores the ids and reacts only to state 5. It rechecks this update's own record, and when
   * that record has status 5, the same version code and is finished, marks it silent-downloaded.
   * The content and an install button are then rebuilt on the UI thread.
   */
  @Override
  public void onIdsStateChanged(long[] ids, int state, int progress)
  {
    if ((state == 5) && (this.updateInfo != null)) {
      DownloadInfo downloadInfo = AppDownloadManager.getInstance(this).getDownloadInfo(this.updateInfo.getDownloadId());
      if ((downloadInfo != null) && (downloadInfo.getStatus() == 5) && (downloadInfo.getVersionCode() == this.updateInfo.getVersionCode()) && (downloadInfo.isFinished())) {
        this.silentDownloaded = true;
        postToUi(new Runnable() {
          public void run() {
            MarketUpdateDialog.this.getDialog().setContentView(MarketUpdateDialog.this.buildContentView());
            MarketUpdateDialog.this.getDialog().setPositiveButtonText(R.string.install_now);
          }
        });
      }
    }
  }

  @Override
  public void onIdsChanged(long[] ids)
  {
    // Only the first id of the batch is compared with this update's download id. A match clears
    // both flags and resets the content and button to update.
    if ((ids != null) && (this.updateInfo != null) && (ids[0] == this.updateInfo.getDownloadId())) {
      this.silentDownloaded = false;
      this.downloaded = false;
      postToUi(new Runnable() {
        public void run() {
          MarketUpdateDialog.this.getDialog().setContentView(MarketUpdateDialog.this.buildContentView());
          MarketUpdateDialog.this.getDialog().setPositiveButtonText(R.string.update_now);
        }
      });
    }
  }

  @Override
  public void onInfoChanged(DownloadInfo Info)
  {
  }

  @Override
  public void onProgress(long id, long speed, long progress)
  {
  }

  // For a forced update, a second back press within 3 seconds exits the app
  @Override
  protected boolean exitOnBack()
  {
    if ((this.updateInfo != null) && (this.updateInfo.isForceUpdate())) {
      long nowTime = System.currentTimeMillis();
      long diffTime = nowTime - this.lastBackPressTime;
      if (diffTime > 3000L) {
        showToast(getString(R.string.toast_confirm_exit), Toast.LENGTH_SHORT);
        this.lastBackPressTime = System.currentTimeMillis();
        return true;
      }if ((diffTime > 0L) && (diffTime < 3000L)) {
        exitAppInternal(true);
        return true;
      }
    }
    // Normal updates, or no update data, use the base back handling.
    return super.exitOnBack();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handle = false;
    // On phones, a down action outside the window finishes only a non-forced update. Tablets
    // are handled by setFinishOnTouchOutside instead.
    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (this.finishOnTouchOutside) && (!DeviceUtils2.isTablet()) && (isOutsideWindow(this, event))) {
      finish();
      handle = true;
    }
    else {
      handle = super.onTouchEvent(event);
    }
    return handle;
  }
}
