/*
 * Shows a confirmation dialog for deleting a downloaded install package whose path, name and size
 * come from the launching intent. Confirming deletes the file, removes it from ApkFiles and can
 * turn on automatic deletion if the optional checkbox was ticked. The checkbox row appears only
 * once a stored per-delete counter has reached a threshold from PrefsCache. onDestroy updates that
 * counter: a confirmed delete raises it when hasFeatureFlag32 is set, and any other close resets
 * it to zero. onDestroy then sends the outcome in the background as deleteResult.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.ui.widget.CustomCheckView;
import com.azyx.play.R;

import java.io.File;

import unnamed.ApkFiles;
import unnamed.AppPreferenceStore;
import unnamed.DeviceUtils;
import unnamed.FormatUtils;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.OnlineAnalysis;
import unnamed.PrefsCache;
import unnamed.SettingsManager;
import unnamed.TaskRunner;
import unnamed.WrapTextView;

public class MarketInstallPkgActivity extends DialogActivity {
	/**
	 * Starts true so that every close other than the delete button (cancel button, back, early
	 * finish) counts as a cancel in onDestroy; only the positive handler clears it.
	 */
	private boolean cancelled = true;
	/**
	 * Value sent with the statistic: it stays 1 unless the delete button was pressed, which sets
	 * it to 2.
	 */
	private int deleteResult = 1;
	/**
	 * Stays null when createMessageView returned the plain text view, so the positive handler
	 * checks it before saving the setting.
	 */
	private CustomCheckView autoDeleteCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String name = getIntent().getStringExtra("name");
		final long size = getIntent().getLongExtra("size", 0);
		final String path = getIntent().getStringExtra("path");
		// Without a path there is nothing to delete, so the dialog closes at once; onDestroy still
		// runs, resets the counter and reports result 1.
		if (path == null) {
			finish();
			return;
		}

		String msg = getString(R.string.dlg_msg_del_pkg, name,
				FormatUtils.formatTrim(size));

		initResources().setNegativeButtonVisible(true);
		initResources().setNegativeButtonText(R.string.cancel);

		initResources().setNegativeButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelled = true;

				finish();
			}

		});

		initResources().setLogoVisible(true);
		initResources().setTitle(R.string.del_package);
		initResources().setContentView(createMessageView(msg),
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));

		initResources().setNeutralButtonVisible(false);
		initResources().setPositiveButtonText(R.string.delete);

		initResources().setPositiveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelled = false;

				// The setting is saved before finish so that the stored preference is already
				// written when the dialog closes.
				if (autoDeleteCheck != null) {
					saveAutoDeleteSetting();
				}

				deleteResult = 2;

				// The file is deleted only if it exists, but the ApkFiles entry is removed either
				// way.
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}

				String toast = getString(R.string.toast_msg_del_pkg, name);
				showToast(toast, Toast.LENGTH_SHORT);

				ApkFiles.getInstance(MarketInstallPkgActivity.this).removeApk(
						path);

				finish();
			}

		});

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);

	}

	private View createMessageView(String content) {
		TextView contentText = new WrapTextView(this);
		// The id lets the checkbox row be placed BELOW this text inside the RelativeLayout.
		contentText.setId(0xB);
		contentText.setTextColor(getColorValue(R.color.dlg_msg));
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getDimenPx(R.dimen.dlg_msg_title_size));
		contentText.setGravity(Gravity.CENTER_VERTICAL);
		contentText.setText(content);
		// The line count is only valid after layout, so padding is chosen in a posted runnable. A
		// single line gets 10dp above and below. Longer text gets bottom padding only: 8dp when
		// that system property is non-empty, 2dp otherwise.
		contentText.post(new Runnable() {
			@Override
			public void run() {
				if (contentText.getLineCount() == 1) {
					contentText
							.setPadding(0, dipToPx(10f), 0, dipToPx(10f));
					return;
				}
				if (!TextUtils.isEmpty(DeviceUtils.getSystemProperty("ro.miui.ui.version.code"))) {
					contentText.setPadding(0, 0, 0, dipToPx(8f));
					return;
				}
				contentText.setPadding(0, 0, 0, dipToPx(2f));
			}
		});
		
		View rootView = contentText;
		// The checkbox row is added only when the stored delete count is at least the threshold.
		// For example, a count of 3 with a threshold of 3 shows the row, while a count of 2
		// returns the bare text view.
		if (AppPreferenceStore.getInstance(this).getPkgDelTime() >= PrefsCache
				.getInstance(this).getDelPkgCount()) {
			RelativeLayout rootReLayout = new RelativeLayout(this);
			rootView = rootReLayout;
			rootReLayout.addView(contentText,
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));

			// 自动删除安装包
			RelativeLayout reLayout = new RelativeLayout(this);
			reLayout.setId(0xE);
			reLayout.setGravity(Gravity.CENTER_VERTICAL);

			autoDeleteCheck = new CustomCheckView(this);
			// The id is referenced by the RIGHT_OF rule that places the label beside the checkbox.
			autoDeleteCheck.setId(0xC);
			autoDeleteCheck.setButtonDrawable(getDrawableValue(R.drawable.btn_checkbox));
			autoDeleteCheck.setChecked(false);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					getDimenPx(R.dimen.dlg_content_cb_size),
					getDimenPx(R.dimen.dlg_content_cb_size));
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			reLayout.addView(autoDeleteCheck, lp);

			TextView autoDeleteText = new TextView(this);
			autoDeleteText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getDimenPx(R.dimen.dlg_msg_text_size));
			autoDeleteText.setText(getStringValue(R.string.pkg_del_auto));
			autoDeleteText.setTextColor(getColorValue(R.color.dlg_msg_cb));
			lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = getDimenPx(R.dimen.dlg_content_cb_padding);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.RIGHT_OF, autoDeleteCheck.getId());
			reLayout.addView(autoDeleteText, lp);

			RelativeLayout.LayoutParams rootBottomLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rootBottomLayoutParams.topMargin = dipToPx(9f);
			rootBottomLayoutParams.addRule(RelativeLayout.BELOW,
					contentText.getId());
			rootReLayout.addView(reLayout, rootBottomLayoutParams);
			autoDeleteCheck.setCheckView(rootView);

		}
		return rootView;
	}

	/**
	 * Only a ticked box changes anything; an unticked box leaves the auto-delete preference as it
	 * was. The guide flag and the MemoryCache entry are written only the first time.
	 */
	private void saveAutoDeleteSetting() {
		if (autoDeleteCheck.isCheckedState()) {
			AppPreferenceStore.getInstance(this).setPkgDelAuto(true);
			if (!SettingsManager.getInstance(this).isGuideShown()) {
				SettingsManager.getInstance(this).setGuideShown(true);
				MemoryCache.getInstance(this).putInt("SETTING", 8);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// A cancel resets the count to 0, so the checkbox row stays hidden until enough further
		// deletes are confirmed.
		if (cancelled) {
			AppPreferenceStore.getInstance(getApplicationContext())
					.setPkgDelTime(0);
		} else if (AppPreferenceStore.getInstance(getApplicationContext())
				.hasFeatureFlag32()) {
			final AppPreferenceStore ps = AppPreferenceStore
					.getInstance(getApplicationContext());
			ps.setPkgDelTime(ps.getPkgDelTime() + 1);
		}
		reportDialogStat();
		super.onDestroy();
	}

	private void reportDialogStat() {
		// Runs on TaskRunner, off the UI thread, and logs the code returned by send together with
		// the reported result.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				int err = new OnlineAnalysis(getApplicationContext())
						.setInput("BK_DIALOG_PKG_DEl", deleteResult).send();
				Logger.error("BK_DIALOG_PKG_DEl-----" + deleteResult
						+ "-----" + err);
			}
		});
	}
}
