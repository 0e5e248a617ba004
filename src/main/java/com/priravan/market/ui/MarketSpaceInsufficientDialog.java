/*
 * Shows a low-storage prompt as a custom dialog view pinned to the bottom of a full-screen,
 * transparent activity, with the available space from the intent shown in the title. On creation
 * it counts one more prompt in AppPreferenceStore, reports clean operation code 1 and starts a
 * 5-second auto-dismiss task. The "clean now" button resets the cancel counter, reports code 2,
 * launches the stored launch info if any, stores CLEAN_OPT=3 and finishes. The "later" button, the
 * back key, a touch above the dialog and the timeout each add to the cancel counter and finish.
 * finish() keeps the static open-dialog count in step.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.LaunchBaseInfo;
import com.azyx.play.R;

import unnamed.AlertDialogView;
import unnamed.FormatUtils;
import unnamed.ClickThrottle;
import unnamed.StringUtils2;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.CleanEntryManager;
import unnamed.LaunchManager;
import unnamed.AppPreferenceStore;

public class MarketSpaceInsufficientDialog extends MarketBaseActivity {
	/**
	 * Static count of live instances: onCreate adds one and finish() takes one away, so each
	 * finish() call lowers it once.
	 */
	public static int openDialogCount = 0;
	protected AlertDialogView dialog;
	private LaunchBaseInfo launchInfo = null;
	private String popBannerId;
	private CharSequence titleText;
	private long availableSpace;

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	@Override
	protected boolean supportsTranslucentStatusBar() {
		return false;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OpPathLabels.appendId(135266304L);
		launchInfo = CleanEntryManager.getInstance(this).getLaunchInfo();
		popBannerId = getIntent().getStringExtra("EXTRA_POP_BANNER_ID");
		// Falls back to 0 when the extra is missing, so the title then shows a size of zero.
		availableSpace = getIntent().getLongExtra("EXTRA_AVAILABLE_SPACE", 0);
		String title = getString(R.string.dlg_title_insufficient,
				FormatUtils.formatSizeStyled(availableSpace, false));
		// Colours the title red from character index 8 to the end, leaving the first eight
		// characters in the default colour, so the formatted title must be at least 8 characters
		// long.
		titleText = StringUtils2.setColorSpan(title, Color.parseColor("#ff0000"), 8,
				title.length());

		AppPreferenceStore
				.getInstance(MarketSpaceInsufficientDialog.this)
				.incrementSpaceInsufficientPopTimes();
		// Anonymous subclass: the body gets height 0 and weight 1 so it fills the space left
		// inside the dialog, and the content row is inset by the given margin on the sides and 16
		// dp above and below.
		dialog = new AlertDialogView(this) {
			@Override
			public int getDialogWidth() {
				// getDialogContentWidth() returns -1 here, which equals LayoutParams.MATCH_PARENT,
				// so the body spans the full dialog width.
				return MarketSpaceInsufficientDialog.this.getDialogContentWidth();
			}

			@Override
			public void addBodyLayout(int margin, LinearLayout.LayoutParams lp) {
				bodyLayout = new LinearLayout(getThemeContext());
				bodyLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
						getDialogWidth(), 0, 1);
				addView(bodyLayout, bodyParams);
			}

			@Override
			public void addContentLayout(int margin, LinearLayout.LayoutParams lp) {
				contentLayout = new LinearLayout(getThemeContext());
				contentLayout.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentParams.gravity = Gravity.CENTER_VERTICAL;
				contentParams.setMargins(margin, MarketSpaceInsufficientDialog.this.dipToPx(16), margin,
						MarketSpaceInsufficientDialog.this.dipToPx(16));
				bodyLayout.addView(contentLayout, contentParams);
			}
		};
		dialog.setTitleView(createTitleView(titleText,
				new String[] { "" }));
		dialog.setContentBackground(getResources().getDrawable(
				R.drawable.bg_dialog_body_space_check));
		dialog.setButtonBarBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_dialog_body_down_normal));
		dialog.setId(11);
		openDialogCount++;
		dialog.setLogoVisible(false);
		dialog.setTextContent(R.string.dlg_msg_space_Insufficient_tips);
		dialog.setNeutralButtonVisible(false);
		dialog.setPositiveButtonText(R.string.clean_rightnow);
		dialog.setPositiveButtonListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taps within 3000 ms of an earlier one are ignored, so the clean report and the
				// launch are not sent twice.
				if (ClickThrottle.isFastClick(3000)) {
					return;
				}
				OpPathLabels.appendId(135266305L);
				AppPreferenceStore.getInstance(
						MarketSpaceInsufficientDialog.this)
						.resetSpaceCancelTimes();
				CleanEntryManager
						.getInstance(MarketSpaceInsufficientDialog.this)
						.postCleanOperationForPkg("BK_SPACE_INSUFFICIENT", 2);
				// The launch info from CleanEntryManager may be null, and then only the report and
				// the finish take place.
				if (launchInfo != null) {
					LaunchManager.getInstance().launch(launchInfo,
							MarketSpaceInsufficientDialog.this,
							22, popBannerId);
				}

				// Cancels the pending 5-second timer before finishing so it does not run after
				// this choice.
				removeDelayedTask(autoDismissTask);
				MemoryCache.getInstance(MarketSpaceInsufficientDialog.this)
						.putInt("CLEAN_OPT", 3);
				finish();
			}
		});
		dialog.setNegativeButtonVisible(true);
		dialog.setNegativeButtonText(R.string.later);
		dialog.setNegativeButtonListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Once finishing has begun, the cancel counter is not raised again.
				if (isFinishing()) {
					return;
				}
				removeDelayedTask(autoDismissTask);
				AppPreferenceStore
						.getInstance(MarketSpaceInsufficientDialog.this).incrementSpaceCancelTimes();
				finish();
			}
		});
		// The dialog is inset by dlg_padding on the left and right, and by the same amount at the
		// bottom.
		int padding = getDimensionPx(R.dimen.dlg_padding);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		lp.rightMargin = lp.leftMargin = padding;
		// Below API 15, the bottom gap is made with a spacer view of height padding under the
		// dialog in a vertical LinearLayout. On newer versions, bottomMargin is set on the dialog
		// itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(dialog);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, padding);
			View view = new View(this);
			view.setLayoutParams(layoutParams);
			layout.addView(view);
			setContentView(layout, lp);
		} else {
			lp.bottomMargin = padding;
			setContentView(dialog, lp);
		}

		// Colour 0 is fully transparent. The window is stretched to the whole screen so touches
		// outside the dialog reach onTouchEvent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		CleanEntryManager.getInstance(this).postCleanOperationForPkg(
				"BK_SPACE_INSUFFICIENT", 1);

		postDelayedTask(autoDismissTask, 5000L);
	}

	/**
	 * -1 is MATCH_PARENT; a subclass can return a fixed pixel width instead.
	 */
	protected int getDialogContentWidth() {
		return -1;
	}

	/**
	 * Builds a RelativeLayout holding one left-aligned, vertically centred title TextView that is
	 * single-line and cut with an ellipsis at the end. The container's height is dlg_title_height.
	 */
	protected View createTitleView(CharSequence title, String... tabTitles) {
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		TextView tv = new TextView(this);
		tv.setId(R.id.dlg_title);
		tv.setTextColor(getColorValue(R.color.dlg_title));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getDimensionPx(R.dimen.dlg_title_text_size));
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setText(StringUtils2.toDisplayText(title));
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(tv, titleParams);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, getDimensionPx(R.dimen.dlg_title_height));
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	@Override
	public void finish() {
		super.finish();
		openDialogCount--;

		// The shared callback runs only when neither dialog counter has any open dialogs left. It
		// runs directly on the main thread, or is posted there when finish() is called from
		// another thread.
		if (MarketBaseActivity.getDialogCount()
				+ DialogActivity.getOpenDialogCount() == 0) {
			if (android.os.Process.myTid() == getMainThreadId()) {
				onAllDialogsClosed();
			} else {
				postToMainThread(new Runnable() {
					public void run() {

						onAllDialogsClosed();
					}
				});
			}
		}
		// Plays the zoom-out exit animation with no enter animation.
		overridePendingTransition(0, R.anim.dialog_zoom_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first ACTION_DOWN outside the dialog dismisses it, and only while touch-outside
		// cancelling is on. The event is then consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideCancelable()
				&& isOutsideWindow(this, event) && !isFinishing()) {
			removeDelayedTask(autoDismissTask);
			AppPreferenceStore.getInstance(this).incrementSpaceCancelTimes();
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reused buffer for getLocationOnScreen, so each touch check needs no new array.
	 */
	int[] location = new int[2];

	// A touch above the top edge of the dialog counts as outside.
	@Override
	protected boolean isOutsideWindow(Activity activity, MotionEvent event) {
		dialog.getLocationOnScreen(location);
		// Only the Y axis is checked: with the dialog's top at 900 px, a touch at raw Y 850 or 900
		// counts as outside, while touches beside or below the dialog do not.
		return event.getRawY() <= location[1];
	}

	@Override
	protected boolean exitOnBack() {
		if (isFinishing()) {
			return true;
		}
		removeDelayedTask(autoDismissTask);
		AppPreferenceStore.getInstance(
				MarketSpaceInsufficientDialog.this)
				.incrementSpaceCancelTimes();
		finish();
		return true;
	}

	/**
	 * A timeout counts as a cancel, the same as "later". The isFinishing check stops a second
	 * count when a button already closed the activity.
	 */
	private Runnable autoDismissTask = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				AppPreferenceStore
						.getInstance(
								MarketSpaceInsufficientDialog.this)
						.incrementSpaceCancelTimes();
				finish();
			}

		}
	};

}
