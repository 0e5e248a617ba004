/*
 * Shows a notice about one package, using a text resource from the intent, and offers to install
 * that package based on whatever download record exists for it. onCreate validates the extras, may
 * post a clean operation, registers itself as a download-manager callback and builds the dialog.
 * The install button either opens the app detail screen or resumes, restarts or installs the
 * recorded download, depending on its status. The callback added in onCreate is removed in
 * onDestroy, and execute closes the dialog when the registered callback fires.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.DownloadInfo;
import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.CleanEntryManager;
import unnamed.LaunchManager;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.StringUtils2;

/**
 * 备份检测结果提示
 */
public class MarketCheckBGUninstalledDialog extends DialogActivity implements AppDownloadManager.Action {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkgName = getIntent().getStringExtra("EXTRA_PKG_NAME");
        // The op node defaults to 131085. It is used only as the extra of the AppInfo built when
        // no download record exists.
        final int opNode = getIntent().getIntExtra("EXTRA_OP_NODE", 131085);
        int txtId = getIntent().getIntExtra("EXTRA_CONTENT_TEXT", -1);
        // Without a package name or a content text id there is nothing to show, so the dialog
        // closes before any callback is registered.
        if (StringUtils2.isEmpty(pkgName) || -1 == txtId) {
            finish();
            return;
        }

        String bkSelectKey = getIntent().getStringExtra("EXTRA_BK_KEY");
        int bkOpFlag = getIntent().getIntExtra("EXTRA_BK_FLAG", -1);
        // A clean operation is posted only when both the key and the flag are present; -1 is the
        // flag's absent default.
        if (!StringUtils2.isEmpty(bkSelectKey) && bkOpFlag != -1) {
            CleanEntryManager.getInstance(this).postCleanOperationForPkg(bkSelectKey, bkOpFlag);
        }
    
        // Registered so that execute can close the dialog. It is paired with removeCallback in
        // onDestroy.
        AppDownloadManager.getInstance(this).addCallback(this);

        // Stores 7 under "CLEAN_OPT" each time creation gets past validation.
        MemoryCache.getInstance(this).putInt("CLEAN_OPT", 
                7);
    
        // The record is queried once here. The install button acts on this snapshot, not on a
        // fresh lookup at click time.
        DownloadInfo info = AppDownloadManager.getInstance(this).queryByPackage(pkgName);
    
        // A final copy lets the anonymous click listener capture the record.
        final DownloadInfo download = info;
    
        getDialog().setNegativeButtonVisible(true);
        getDialog().setNegativeButtonText(R.string.cancel);
        getDialog().setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getDialog().setLogoVisible(true);
        getDialog().setTitle(R.string.coolpad_disclaimer_title);
    
        getDialog().setTextContent(txtId);
    
        getDialog().setNeutralButtonVisible(false);
    
        getDialog().setPositiveButtonText(R.string.install);
        getDialog().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each download path below passes this callback, which closes the dialog once a
                // task id is reported.
                AppDownloadManager.AppIdCallback callback = new AppDownloadManager.AppIdCallback() {
    
                    @Override
                    public void onCallback(long taskId) {
                        finish();
                    }
                };
            
                // With no record, the app detail screen opens with autoDown 1, error code -8,
                // source type 1 and the op node as extra. The package name is also used as the app
                // name.
                if (download == null) {
                    AppInfo detailInfo = new AppInfo();
                    detailInfo.setPackageName(pkgName);
                    detailInfo.setAppName(pkgName);
                    detailInfo.setErrorCode(-8);
                    detailInfo.setSourceType(1);
                    detailInfo.setExtra(opNode + "");
                    startDetailActivity(detailInfo, 1);
                    finish();
                } else {
                    // Status 3 resumes the task by id, 4 or 10 starts the download again, and 5
                    // installs with the callback. Any other status is logged and the dialog
                    // closes.
                    if (3 == download.getStatus()) {
                        AppDownloadManager.getInstance(MarketCheckBGUninstalledDialog.this).startTaskById(
                                MarketCheckBGUninstalledDialog.this, download.getTaskId(), callback, null);
                    } else if (4 == download.getStatus()
                            || 10 == download.getStatus()) {
                        AppDownloadManager.getInstance(MarketCheckBGUninstalledDialog.this)
                                .startDownload(MarketCheckBGUninstalledDialog.this,
                                        download.getTaskId(), callback, null);
                    } else if (download.getStatus() == 5) {
                        AppDownloadManager.getInstance(MarketCheckBGUninstalledDialog.this)
                                .installWithListener(download, callback);
                    } else {
                        Logger.error("Invaild state " + download.getStatus());
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppDownloadManager.getInstance(this).removeCallback(this);
    }
    
    /**
     * Builds the detail intent with the app info, data type 5, tab index 0 and the given autoDown
     * flag.
     */
    private void startDetailActivity(AppInfo appInfo, int autoDown) {
        Logger.error("-----startDetailActivity-------");
        Intent intent = new Intent(MarketCheckBGUninstalledDialog.this, AppDetailsActivity.class);
        // NEW_TASK is added and the launch goes through LaunchManager.startActivity instead of
        // startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_DATA", appInfo);
        intent.putExtra("EXTRA_DATA_TYPE", 5);
        intent.putExtra("EXTRA_AUTODOWN", autoDown);
        intent.putExtra("EXETRA_DATA_TABINDEX", 0);
        LaunchManager.startActivity(this, intent);
    }

    /**
     * Runs through the callback registered in onCreate and closes the dialog.
     */
    @Override
    public void execute() {
        finish();
    }
}
