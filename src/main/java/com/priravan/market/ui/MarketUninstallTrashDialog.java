/*
 * Shows a prompt after an app is uninstalled, offering to delete the files it left behind, with
 * the total size taken from the intent. A missing or non-positive size closes the activity before
 * anything is shown. Otherwise it takes the package's trash list from CleanEntryManager at
 * creation and reports clean operation code 1. On "clean now", if the preference switch is on, it
 * reports code 3, uninstalls each trash entry and shows a completion toast with the same size
 * text. If the switch is off, it reports code 4 and logs it. Both branches then finish.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azyx.play.R;

import java.util.List;

import unnamed.FormatUtils;
import unnamed.UninstalledAppTrash;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.CleanEntryManager;
import unnamed.AppPreferenceStore;

public class MarketUninstallTrashDialog extends DialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OpPathLabels.appendId(136314880L);
		String name = getIntent().getStringExtra("name");
		String pkg = getIntent().getStringExtra("pkg");
		long totalSize = getIntent().getLongExtra("totalSize", 0);
		// Returns before any dialog set-up, so code 1 is not reported for a zero or missing size.
		if(totalSize <= 0){
			finish();
			return;
		}
		// Formatted once and captured as final, then used both in the dialog text and in the later
		// toast.
		final String sizeText = FormatUtils.formatSizeBytes(totalSize);

		// Taken at creation and captured by the positive listener, so a click works on the list as
		// it was when the dialog opened.
		final List<UninstalledAppTrash> trashList = CleanEntryManager
				.getInstance(this).takeTrashList(pkg);
		String text = getString(R.string.trash_uninstall_sdcard_files, name,
				sizeText);

		initResources().setNegativeButtonVisible(true);
		initResources().setNegativeButtonText(R.string.cancel);
		initResources().setNegativeButtonListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						finish();
					}
				});
		initResources().setLogoVisible(true);
		initResources().setTitle(R.string.coolpad_disclaimer_title);
		initResources().setTextContent(text);
		initResources().setNeutralButtonVisible(false);
		initResources().setPositiveButtonText(R.string.clean_rightnow);

		initResources().setPositiveButtonListener(
				new View.OnClickListener() {

					public void onClick(View view) {
						OpPathLabels.appendId(136314881L);
						if (AppPreferenceStore.getInstance(
								MarketUninstallTrashDialog.this)
								.isCleanBaiduSwitch()) {
							CleanEntryManager.getInstance(
									MarketUninstallTrashDialog.this)
									.postCleanOperationForPkg(
											"BK_UNINSTALL_TRASH", 3);
							// With a null or empty list, code 3 is still reported but no toast
							// appears.
							if (trashList != null && trashList.size() > 0) {
								for (UninstalledAppTrash trash : trashList) {
									trash.uninstall();
									Logger
											.e("delete Trash:" + trash);
								}
								// Posts the toast to the main thread instead of showing it
								// directly inside the loop.
								postToMainThread(new Runnable() {

									@Override
									public void run() {
										showCleanupToast(sizeText);
									}
								});
							}
						} else {
							CleanEntryManager
							.getInstance(
									MarketUninstallTrashDialog.this)
									.postCleanOperationForPkg(
											"BK_UNINSTALL_TRASH", 4);
							Logger
							.e("Tencent and Baidu switch is off! ");
						
						}
						 // Finishes in both branches, whether or not the switch is on.
						 finish();
					}

				});
		CleanEntryManager.getInstance(this).postCleanOperationForPkg(
				"BK_UNINSTALL_TRASH", 1);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * For message what 25, reads the size text stored under "totalSize" in the message data and
	 * shows the same toast.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 25:
				Bundle bundle = msg.getData();
				String sizeText = bundle
						.getString("totalSize");
				showCleanupToast(sizeText);
				break;
			}
		};
	};

	/**
	 * Builds a custom long-duration toast: a 26 dp logo and a text line on the toast background,
	 * padded 8 dp on the left, right and bottom and 4 dp on top.
	 */
	private void showCleanupToast(String sizeText) {

		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.drawable.bg_toast);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = dipToPx(8);
		layout.setPadding(padding, dipToPx(4), padding, padding);
		View icon = new View(this);
		icon.setBackgroundDrawable(getDrawableById(R.drawable.stat_logo));
		int iconSize = dipToPx(26);
		layout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

		TextView tv = new TextView(this);
		tv.setTextColor(getColorValue(R.color.dlg_title));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPx(R.dimen.dlg_msg_text_size));
		tv.setText(getString(R.string.toast_clearup_complete, sizeText));
		tv.setPadding(dipToPx(5), 0, padding, 0);
		layout.addView(tv);
		Toast toast = new Toast(this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
