/*
 * Hosts an AlertDialogView as the whole content of an activity window, with OK and Cancel buttons
 * that both just close it, and gives subclasses the shared dialog plus a title-row builder. A
 * static counter tracks open dialog activities: onCreate adds one and finish removes one. When
 * that count plus MarketBaseActivity.getDialogCount() reaches zero, finish runs pending tasks on
 * the main thread. Subclasses may override handleBackPress for the window width and
 * getAlertDialogWidth for the dialog view width, and may reconfigure the buttons after
 * super.onCreate.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azyx.play.R;

import unnamed.AlertDialogView;
import unnamed.DeviceUtils2;
import unnamed.StringUtils2;

public class DialogActivity extends MarketBaseActivity {

	/**
	 * Created in onCreate, so it is null until super.onCreate has run; subclasses reach it through
	 * initResources or its aliases.
	 */
	protected AlertDialogView dialog;
	
	/**
	 * Shared by every instance; readers should go through getOpenDialogCount, which reports
	 * negative values as 0.
	 */
	public static int openDialogCount = 0;
	
	public AlertDialogView initResources() {
		return dialog;
	}

	/**
	 * Returns the same object as initResources, so the three accessors are interchangeable.
	 */
	public AlertDialogView getDialog() {
		return initResources();
	}

	public AlertDialogView getDialogView() {
		return initResources();
	}

	public AlertDialogView getDialogLayout() {
		return initResources();
	}
	@Override
	protected void onUiMessage(Message msg) {
		super.onUiMessage(msg);
	}

	@Override
	protected boolean supportsTranslucentStatusBar() {
		return false;
	}
	
	@Override  
    public void onCreate(Bundle conf) {  
        super.onCreate(conf);
        // 初始化内容
        dialog = new AlertDialogView(DialogActivity.this) {
            @Override
            public int getDialogWidth() {
                return getAlertDialogWidth();
            }
        };
        openDialogCount ++;
        this.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_body);
		// Both default buttons only close the activity; subclasses replace their text and
		// listeners after calling super.onCreate.
		dialog.setPositiveButtonText(R.string.ok);
		dialog.setPositiveButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.setNegativeButtonText(R.string.cancel);
		dialog.setNegativeButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(dialog);
		Window window = this.getWindow();
		// Window width comes from handleBackPress, which is the dlg_content_width dimension unless
		// overridden, while the height wraps the dialog content.
		window.setLayout(handleBackPress(), LayoutParams.WRAP_CONTENT);
		// Where the platform call exists, outside touches close the window through it; otherwise
		// onTouchEvent does the same check.
		if (DeviceUtils2.supportsFinishOnTouchOutside()) {
			setFinishOnTouchOutside(isCancelOnTouchOutside());
		}
	}
	
	protected int handleBackPress() {
		return getDimensionPixelOffset(R.dimen.dlg_content_width);
	}

	protected int getAlertDialogWidth() {
		return LayoutParams.WRAP_CONTENT;
	}
	
	/**
	 * When extra strings are given, they are joined into a right-aligned info label and the title
	 * is placed to its left, so a long title is ellipsized instead of overlapping the label.
	 */
	protected View createTitleView(CharSequence titleText,String... args) {
		getDimensionPixelSize(R.dimen.dlg_padding);
        RelativeLayout titleLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (args.length > 0) {
            TextView iconView = new TextView(DialogActivity.this);
            // The fixed id lets the title's LEFT_OF rule refer to this label.
            iconView.setId(20);
            String realTitle = "";
            for (String str : args) {
                // Each part gets two trailing spaces, so "a","b" gives "a  b  ".
                realTitle += str + "  ";
            }
            iconView.setText(realTitle);
            iconView.setTextColor(getResColor(R.color.dlg_msg));
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.dlg_title_info_size));
            titleLayout.addView(iconView,iconLayoutParams);
            lp.addRule(RelativeLayout.LEFT_OF,iconView.getId());
        }
        TextView titleView = new TextView(DialogActivity.this);
        titleView.setId(R.id.dlg_title);
        titleView.setTextColor(getResColor(R.color.dlg_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.dlg_title_text_size));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(StringUtils2.toDisplayText(titleText));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(titleView, lp);
        
        // lp is replaced with params for the row itself, fixing its height to dlg_title_height.
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getDimensionPixelSize(R.dimen.dlg_title_height));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.setLayoutParams(lp);
        return titleLayout;
	}
	
	@Override
	public void finish() {
		super.finish();
		// The counter drops before the check so this dialog no longer counts as open.
		openDialogCount -- ;
		// Pending tasks run only when no dialog of either kind is open, and in both branches
		// runPendingTasks runs on the main thread.
		if (MarketBaseActivity.getDialogCount()+ getOpenDialogCount() == 0) {
			if (android.os.Process.myTid() == getMainThreadId()) {
				runPendingTasks();
			} else {
				runOnMainThread(new Runnable() {

					@Override
					public void run() {
						runPendingTasks();
					}
				});
			}
		}
		overridePendingTransition(0, R.anim.dialog_zoom_out);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 系统不支持setFinishOnTouchOutside时,需要自己处理Window外touch取消Dialog逻辑
		if (!DeviceUtils2.supportsFinishOnTouchOutside() && event.getAction() == MotionEvent.ACTION_DOWN && isCancelOnTouchOutside() && isOutsideWindow(this, event)) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	public static int getOpenDialogCount(){
		// Negative counts are reported as 0, e.g. -1 gives 0.
		return openDialogCount < 0 ? 0: openDialogCount;
	}
}
