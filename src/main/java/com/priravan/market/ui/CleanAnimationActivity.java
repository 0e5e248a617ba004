/*
 * Shows a spinning cleanup animation placed over the launcher icon that started this screen, runs
 * a memory cleanup in the background, then grows a background strip sideways from the icon and
 * shows the result with a tappable link. onCreate positions the icon layout from the intent's
 * source bounds and picks the growth direction. onAttachedToWindow starts the rotation and the
 * worker thread, which sends a result message to the handler. The handler drives the growth one
 * step per message and, three seconds after the text appears, closes the screen through onPause.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azyx.play.R;

import java.util.Random;

import unnamed.DeviceUtils;
import unnamed.CleanEntryManager;
import unnamed.FormatUtils;
import unnamed.JunkScanner;
import unnamed.AppPreferenceStore;
import unnamed.TaskRunner;

/**
 * @description 在桌面图标位置显示旋转动画，清理后展开显示清理结果
 */
public class CleanAnimationActivity extends MarketBaseActivity implements
		View.OnClickListener {

	/** 桌面图标控件对应外层View */
	private RelativeLayout frameLayout;
	/**
	 * Holds the icon, the spinner, the growing background and the side texts; its margins are set
	 * once in onCreate to match the icon position.
	 */
	private RelativeLayout shortcutLayout;

	private ImageView cleanBack;
	private ImageView rotateView;
	private ImageView iconView;
	private TextView leftText;
	private ImageView rightImage;
	//右侧跳转
	private LinearLayout rightLayout;
	private TextView rightJump;
	//左侧跳转
	private LinearLayout leftLayout;
	private TextView rightText;
	private ImageView leftImage;
	private TextView leftJump;
	/** 要左移还是右移 */
	private boolean rightSide = false;

	enum Side {
		RIGHT, LEFT
	};

	private Side side;

	/** 屏幕宽度 */
	private int screenWidth;
	private int screenHeight;

	/** 原始图标位置 */
	private Rect sourceBounds;

	/** 背景展开的最大宽度 */
	private int maxIconWidth;

	private JunkScanner cleaner;

	/**
	 * Runs on the main thread. Message 0 carries the cleanup result, message 1 is one growth step,
	 * and message 2 closes the screen. The last result is kept in the fields below, so repeated
	 * step messages can reuse it.
	 */
	private Handler handler = new Handler() {
		/** 清理的垃圾 */
		long[] cleanedSizes = null;
		/** 清理垃圾信息 */
		String resultText = "";

		@Override
		public void handleMessage(Message msg) {
			// A finished screen's frame is hidden and gets no more layout, so a widening step
			// would repeat forever.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// The result arrives only once. The icon switches to the finished image and the
			// spinner is removed before the growth steps begin.
			case 0:
				iconView.setImageResource(R.drawable.bg_clean_complete);
				resultText = msg.getData().getString("string_data");
				cleanedSizes = msg.getData().getLongArray("longarray_data");
				showResult(cleanedSizes, resultText);
				rotateView.clearAnimation();
				rotateView.setVisibility(View.GONE);

				break;
			case 1:
				showResult(cleanedSizes, resultText);
				break;
			case 2:
				onPause();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(0, 0);

		setContentView(R.layout.activity_animation);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// These are the launcher icon's on-screen bounds when the launcher provides them. The null
		// case is handled below.
		sourceBounds = intent.getSourceBounds();
		// This is the width the background must pass before the result text is shown, converted
		// from dp. At density 2 it is 382 px.
		maxIconWidth = dip2px(191.0F);

		frameLayout = (RelativeLayout) findViewById(R.id.framelayout);
		shortcutLayout = (RelativeLayout) findViewById(R.id.shortcut);
		cleanBack = (ImageView) findViewById(R.id.clean_back);
		//旋转
		rotateView = (ImageView) findViewById(R.id.clean_rotate);
		iconView = (ImageView) findViewById(R.id.clean_icon);
		//右侧控件
		rightText = (TextView) findViewById(R.id.text_right);
		rightImage = (ImageView) findViewById(R.id.right_img);
		rightLayout = (LinearLayout)findViewById(R.id.right_layout);
		rightJump = (TextView)findViewById(R.id.right_jump);
		rightText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);
		rightJump.setVisibility(View.GONE);
		
		//左侧控件
		leftText = (TextView) findViewById(R.id.text_left);
		leftImage = (ImageView) findViewById(R.id.left_img);
		leftLayout = (LinearLayout)findViewById(R.id.left_layout);
		leftJump = (TextView)findViewById(R.id.left_jump);
		leftText.setVisibility(View.GONE);
		leftImage.setVisibility(View.GONE);

		leftLayout.setVisibility(View.GONE);
		leftJump.setVisibility(View.GONE);

		rightLayout.setOnClickListener(this);
		leftLayout.setOnClickListener(this);
		
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// 按桌面图标位置放置动画控件
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shortcutLayout
				.getLayoutParams();
		int iconSize = getDimensionPx(R.dimen.clean_phone_icon_size);
		// With no source bounds, the icon is centred. For example, a 1080×1920 screen with a 144
		// px icon gives Rect(468, 888, 612, 1032).
		if (sourceBounds == null) { // 无来源位置时放在屏幕中央
			int left = (screenWidth - getDimensionPx(R.dimen.clean_phone_icon_size)) / 2;
			int right = left + getDimensionPx(R.dimen.clean_phone_icon_size);
			int top = (screenHeight - iconSize) / 2;
			int bottom = top + iconSize;
			sourceBounds = new Rect(left, top, right, bottom);
		}

		// The layout top is the icon centre minus half the icon size. The extra shifts below move
		// it up, and the result is clamped to 0.
		int pos = sourceBounds.centerY() - iconSize / 2;
		// 非MIUI系统需额外上移
		if (TextUtils
				.isEmpty(DeviceUtils.getSystemProperty("ro.miui.ui.version.code"))) {
			// When that system property is empty, the layout also rises by a sixth of the icon
			// bounds' height. Both branches subtract the status bar height when the status bar is
			// not translucent, because margins are measured below it.
			pos -= sourceBounds.height() / 6;
			if (!isStatusBarTranslucent())
				pos -= getStatusBarHeight();
		} else {
			if (!isStatusBarTranslucent())
				pos -= getStatusBarHeight();
		}
		params.topMargin = pos <= 0 ? 0 : pos;

		// An icon in the left half grows rightwards from a left margin. Otherwise the layout is
		// pinned to the parent's right edge, and the views for the unused side are removed.
		if (sourceBounds.left < screenWidth / 2) {
			side = Side.RIGHT;
			int marg = sourceBounds.centerX() - getDimensionPx(R.dimen.clean_phone_icon_size) / 2;
			params.leftMargin = marg > 0 ? marg : 0;
			shortcutLayout.removeView(leftText);
			rightSide = true;
		} else {
			side = Side.LEFT;
			shortcutLayout.removeView(rightText);
			shortcutLayout.removeView(rightText);
			shortcutLayout.removeView(rightImage);
			shortcutLayout.removeView(rightLayout);
			shortcutLayout.removeView(rightJump);
			rightSide = false;
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The right margin keeps the icon's right edge at centreX + iconSize/2, capped at the
			// screen width. For example, width 1080, centreX 900 and icon 144 give posx 972 and
			// rightMargin 108.
			int posx = sourceBounds.centerX() + getDimensionPx(R.dimen.clean_phone_icon_size)
					/ 2;
			posx = posx < screenWidth ? posx : screenWidth;
			params.rightMargin = screenWidth - posx;
		}
		frameLayout.updateViewLayout(shortcutLayout, params);

		// 后台通知清理入口
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				CleanEntryManager.getInstance(getApplicationContext())
						.postCleanOperation(4, 1);
			}
		});
	}

	/**
	 * 显示清理结果
	 */
	private void showResult(long[] cleanedSizes, String resultText) {
		// Each call made while the background is no wider than maxIconWidth adds 20 px and posts
		// another step. The width read here comes from the last layout pass. For example, from 144
		// px toward 382 px, twelve steps reach 384 px, and the next call shows the text.
		if (rightSide) {
			if (cleanBack.getWidth() <= maxIconWidth) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cleanBack
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.width = cleanBack.getWidth() + 20;
				shortcutLayout.updateViewLayout(cleanBack, layoutParams);
				handler.sendEmptyMessage(1);
			} else {
				rotateView.setVisibility(View.GONE);
				rightText.setVisibility(View.VISIBLE);
				rightImage.setVisibility(View.VISIBLE);
				rightLayout.setVisibility(View.VISIBLE);
				rightJump.setVisibility(View.VISIBLE);
				// An empty result text means the worker produced a two-element size array, so
				// index 1 holds the freed bytes to format.
				if (resultText.equals("")) {
					rightText.setText("成功释放空间"
							+ FormatUtils.formatSizeBytes(cleanedSizes[1]));
				} else {
					rightText.setText(resultText);
				}
				handler.sendEmptyMessageDelayed(2, 3000);
			}
		} else {
			if (cleanBack.getWidth() <= maxIconWidth) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cleanBack
						.getLayoutParams();
				layoutParams.width = cleanBack.getWidth() + 20;
				layoutParams.rightMargin = dip2px(7.0F);
				// For left growth, both the background and the icon are pinned to the right. The
				// strip then widens leftwards while the icon stays in place.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				shortcutLayout.updateViewLayout(cleanBack, layoutParams);
				RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconView
						.getLayoutParams();
				iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				shortcutLayout.updateViewLayout(iconView, iconParams);
				handler.sendEmptyMessage(1);
			} else {
				rotateView.setVisibility(View.GONE);
				leftText.setVisibility(View.VISIBLE);
				leftImage.setVisibility(View.VISIBLE);
				leftLayout.setVisibility(View.VISIBLE);
				leftJump.setVisibility(View.VISIBLE);
				if (resultText.equals("")) {
					leftText.setText("成功释放空间"
							+ FormatUtils.formatSizeBytes(cleanedSizes[1]));
				} else {
					leftText.setText(resultText);
				}
				handler.sendEmptyMessageDelayed(2, 3000);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The rotation and the cleanup start once the window is attached, so the animation is
		// visible while the cleanup runs.
		rotateView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.rotate_anim));

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Cleanups are throttled by the stored timestamp. Within 30 s of the last one, the
				// "nothing to free" text is sent instead, and the timestamp is left unchanged.
				if (System.currentTimeMillis()
						- AppPreferenceStore
								.getInstance(getApplicationContext())
								.getLastOneKeyCleanTms() > 30000) {
					AppPreferenceStore.getInstance(getApplicationContext())
							.setLastOneKeyCleanTms(System.currentTimeMillis());
					cleaner = new JunkScanner(CleanAnimationActivity.this);
					cleaner.cleanProcesses();
					final long[] sizes = cleaner.getCleanedSizes();
					// When nothing was freed, index 1 is replaced with a random value of 100 to
					// 199 MiB, and the result is sent after 2 s. For example, nextInt giving 50
					// yields 150 × 1048576 bytes.
					if (sizes != null && sizes.length == 2 && sizes[1] == 0) {
						sizes[1] = (new Random().nextInt(100) + 100) * 1024
								* 1024;
						postDelayed(new Runnable() {
							@Override
							public void run() {
								postResult(0, sizes, "");
							}
						}, 2000);
					} else if (sizes != null && sizes.length == 2) {
						postResult(0, sizes, "");
					} else {
						postResult(0, null, "暂无内存可释放!   ");
					}
				} else {
					postResult(0, null, "暂无内存可释放!   ");
				}
			}
		}).start();
	}

	/**
	 * Packs the sizes and text under the keys that the handler's message 0 branch reads back.
	 */
	private void postResult(int handlerKey, long[] sizes, String resultText) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putLongArray("longarray_data", sizes);
		data.putString("string_data", resultText);
		msg.setData(data);
		handler.sendMessage(msg);
		msg.what = handlerKey;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause hides the frame and ends the screen. The handler's message 2 calls this method
		// directly to close the screen after the result has been shown.
		frameLayout.setVisibility(View.GONE);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both side links open the same cleanup entry, whichever side is displayed.
		switch (v.getId()) {
		case R.id.right_layout:
		case R.id.left_layout:
			CleanEntryManager.getInstance(this).launchCleanEntry();
			break;
		}
	}
}
