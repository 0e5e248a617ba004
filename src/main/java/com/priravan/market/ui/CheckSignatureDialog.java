/*
 * Shows a dialog about an installed app that has the same package name as a download. If
 * AppManager.isInSecondary reports the package (the system-app case), only an OK button is
 * offered; otherwise the user can launch the system uninstaller. When the package is gone, seen in
 * onResume or onPackageRemoved, the dialog switches to an install-new-version button. With
 * EXTRA_AUTO_INSTALL set, the download is handed to AppDownloadManager without waiting for the
 * user. The package listener added in onCreate is removed in onDestroy.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.DownloadInfo;
import com.azyx.play.R;

import unnamed.AppDownloadManager;
import unnamed.Logger;
import unnamed.TaskRunner;

public class CheckSignatureDialog extends DialogActivity implements
		AppManager.PackageListener {
	private long downloadId;
	private AppManager appManager;
	private String packageName = null;
	private AppDownloadManager downloadHelper;
	private boolean autoInstall;
	private boolean fromNotification;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appManager = AppManager.getInstance(this);
		this.downloadHelper = AppDownloadManager.getInstance(this);
		this.appManager.addPkgListener(this);
		final Intent intent = this.getIntent();
		// EXTRA_TYPE 1 selects the "target" variant of each message; any other value, including
		// the default 0, selects the plain one.
		int type = intent.getIntExtra("EXTRA_TYPE", 0);
		fromNotification = intent.getBooleanExtra(
				"EXTRA_IS_FROM_NOTIFICATION", false);
		autoInstall = intent.getBooleanExtra("EXTRA_AUTO_INSTALL", false);
		DownloadInfo downloadInfo = (DownloadInfo) intent
				.getParcelableExtra("EXTRA_DOWNLOAD_INFO");
		// Without EXTRA_DOWNLOAD_INFO no text or buttons are set, and packageName stays null.
		if (downloadInfo != null) {
			packageName = downloadInfo.getPackageName();
			downloadId = downloadInfo.getId();
			this.initResources().setTitle(R.string.local_gift_dlg_title);
			if (this.appManager.isInSecondary(packageName)) {
				// 系统app
				this.initResources().setTextContent(
						type == 1 ? R.string.target_system_app_des
								: R.string.system_app_des);
				this.initResources().setPositiveButtonText(R.string.ok);
				this.initResources().setPositiveButtonListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								finish();
							}
						});
				this.initResources().setNegativeButtonVisible(false);
				// In the system-app case auto-install starts as soon as the dialog opens, without
				// waiting for any removal.
				if (autoInstall) {
					this.downloadHelper.autoInstall(downloadHelper.getDownloadInfo(downloadId));
				}
			} else {
				this.initResources().setTextContent(
						type == 1 ? R.string.target_thirdparty_app_des
								: R.string.thirdparty_app_des);
				this.initResources().setPositiveButtonText(
						R.string.uninstall_old_ver);
				this.initResources().setPositiveButtonListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								try {
									// Builds a package: URI and starts ACTION_DELETE so the system
									// offers to uninstall the installed copy; a failure to start
									// it is only logged.
									final Uri packageUri = Uri
											.parse((new StringBuilder(
													"package:"))
													.append(packageName)
													.toString());
									Intent uninstallIntent = new Intent(
											"android.intent.action.DELETE",
											packageUri);
									startActivity(uninstallIntent);
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
						});
				this.initResources().setNegativeButtonText(R.string.cancel);
				this.initResources().setNegativeButtonListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								if (autoInstall) {
									downloadHelper.autoInstall(downloadHelper.getDownloadInfo(downloadId));
								}
								finish();
							}
						});
			}
		}
	}

	/**
	 * Whenever the dialog resumes and the package is no longer installed, it closes when
	 * auto-installing; otherwise it offers the manual install.
	 */
	protected void onResume() {
		super.onResume();
		if (!this.appManager.hasInstalled(packageName)) {
			if (this.autoInstall) {
				finish();
			} else {
				// 如果不是直接安装任务(普通安装)
				showInstallNewVersion();
			}
		}
	}

	private void showInstallNewVersion() {
		this.initResources().setPositiveButtonText(R.string.install_new_ver);
		this.initResources().setTextContent(R.string.install_new_ver_des);
		this.initResources().setPositiveButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				downloadHelper.installTask(downloadId, fromNotification,
						autoInstall);
				finish();
			}
		});
	}

	@Override
	public boolean exitOnBack() {
		// On back with auto-install set and the old copy still installed, the download is still
		// passed to autoInstall before closing.
		if (autoInstall && this.appManager.hasInstalled(packageName)) {
			downloadHelper.autoInstall(downloadHelper.getDownloadInfo(downloadId));
		}
		finish();
		return true;
	}

	@Override
	protected void onUiMessage(Message msg) {
		super.onUiMessage(msg);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.appManager.removePkgListener(this);
	}

	public void onPackageRemoved(String packageName, boolean isReplace) {
		// Only removal of this dialog's package counts. The button switch is posted to the UI
		// thread. With auto-install, the install task runs through TaskRunner with its
		// auto-install flag forced to true, and the dialog closes on its own.
		if (packageName.equals(this.packageName)) {
			postToUi(new Runnable() {
				public void run() {
					showInstallNewVersion();
				}
			});

			if (autoInstall) {
				TaskRunner.execute(new Runnable() {
					public void run() {
						downloadHelper.installTask(downloadId,
								fromNotification, true);
					}
				});
				finish();
			}
		}
	}

	public void onPackageAdded(PackageInfo packageInfo, boolean isReplace) {
	}
}
