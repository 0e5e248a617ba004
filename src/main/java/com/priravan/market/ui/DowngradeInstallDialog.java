/*
 * Asks the user to uninstall the installed copy of a package so that a downloaded version can be
 * installed, then installs the download once the removal is seen. onCreate reads the DownloadInfo
 * and two install flags from intent extras and registers as a package listener. onPackageRemoved
 * reacts only to the matching package, closing the dialog and starting installTask in the
 * background. onDestroy unregisters the listener. When the package sits in secondary storage, only
 * an OK button that closes is offered.
 */
package com.priravan.market.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.SettingsManager;
import unnamed.TaskRunner;

public class DowngradeInstallDialog extends DialogActivity implements AppManager.PackageListener{
	private DownloadInfo downloadInfo;
	/**
	 * Read from extras in onCreate and passed unchanged to installTask after the removal.
	 */
	private boolean fromNotification = false, autoInstall = false;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final AppDownloadManager downloadManager = AppDownloadManager.getInstance(this);
		AppManager manager = AppManager.getInstance(this);
		manager.addPkgListener(this);
		downloadInfo = (DownloadInfo) getIntent().getParcelableExtra(
				"EXTRA_DOWNLOAD_INFO");
		fromNotification = getIntent().getBooleanExtra("EXTRA_FROM_NOTIFICATION", false);
		autoInstall = getIntent().getBooleanExtra("EXTRA_AUTO_INSTALL", false);
		// 如果版本需要降级
		if (downloadInfo != null) {
			boolean inSecondary = manager.isInSecondaryStorage(downloadInfo.getPackageName());
			if (inSecondary) {
				initResources().setTextContent(R.string.dlg_msg_need_uninstall_tips);
				initResources().setPositiveButtonText(R.string.dlg_btn_need_ok);
				initResources().setPositiveButtonListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// Only one button remains, so no uninstall can be started from this branch.
				initResources().setNegativeButtonVisible(false);
			} else {
			initResources().setTextContent(R.string.dlg_msg_need_uninstall_tips);
			initResources().setPositiveButtonText(R.string.dlg_btn_need_ok);
			// This button does not close the dialog; it stays open until onPackageRemoved sees the
			// package go and calls finish.
			initResources().setPositiveButtonListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 需要卸载
							if (SettingsManager.getInstance(DowngradeInstallDialog.this).isAutoDeleteApk()) {
								downloadManager.removeTaskById(downloadInfo.getId());
							}
							if (!inSecondary) {
								downloadManager.uninstallPackage(DowngradeInstallDialog.this,
										downloadInfo.getPackageName());
							}
						}
					});
			initResources().setNegativeButtonListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 不需要安装
							if (SettingsManager.getInstance(DowngradeInstallDialog.this).isAutoDeleteApk()) {
								downloadManager.removeTaskById(downloadInfo.getId());
							}
							// Declining leaves the installed package untouched and closes the
							// dialog.
							finish();
						}
					});
			}
		}
	}

	@Override
	public void onPackageAdded(PackageInfo pkg, boolean replacing) {
		// do nothing
	}

	@Override
	public void onPackageRemoved(String packageName, boolean replacing) {
		// Events for other packages, or any event when there is no download info, are ignored.
		if (downloadInfo == null || !downloadInfo.getPackageName().equals(packageName)) {
			return;
		}
		finish();
		// The install runs off the main thread with the application context, after finish has
		// already been requested.
		TaskRunner.runInBackground(new Runnable() {
			@Override
			public void run() {
				AppDownloadManager.getInstance(getApplicationContext()).installTask(downloadInfo.getId(), fromNotification, autoInstall);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager manager = AppManager.getInstance(this);
		manager.removePkgListener(this);
	}
}
