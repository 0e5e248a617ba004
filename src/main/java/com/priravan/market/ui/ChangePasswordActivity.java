/*
 * Runs a change-password screen shown as a dialog-like window with three password fields.
 * createActionBar and createContentView build the title bar and the fields. submitPassword
 * validates the input and calls AccountManager2.changePassword on a worker thread, and the
 * returned status code decides whether the user goes to AccountTransactionsActivity, sees a
 * message or has stored user info cleared. The AccountManager callback set in createContentView is
 * cleared in onDestroy, and a CLOSE_LOGIN_PRESS_BACK notice through onAccountData closes the
 * screen. Leaving through the title bar first hides the soft keyboard, and the screen closes once
 * resultReceiver hears back.
 */
package com.priravan.market.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.azyx.play.R;

import unnamed.ActionBarLayout;
import unnamed.AccountManager;
import unnamed.AccountValidator;
import unnamed.ClickThrottle;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.AccountManager2;
import unnamed.AppPreferenceStore;
import unnamed.StatsManager;
import unnamed.TitleActionBar;

public class ChangePasswordActivity extends ActionBarActivity implements DialogInterface.OnCancelListener, TextWatcher,
		View.OnClickListener, View.OnKeyListener, AccountManager.AccountDataListener,
		TitleActionBar.OnNavigationListener {
	// title
	private TitleActionBar navigationBar;
	// 原密码
	private EditText oldPwdField;
	// 新密码
	private EditText newPwdField;
	// 确认密码
	private EditText confirmPwdField;
	// 确认按钮
	private TextView commitButton;
	/**
	 * Built with a null handler, so onReceiveResult may run on whatever thread delivers the
	 * result. Closing is therefore posted to the UI thread 50 ms after the keyboard-hide request
	 * started in initViews reports back.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver(null) {
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			postToUiDelayed(new Runnable() {
				public void run() {
					ChangePasswordActivity.this.finish();
				}
			}, 50L);
		}
	};

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	/**
	 * When focusing, the keyboard is requested 1000 ms later and the old-password cursor is put at
	 * the length of its trimmed text: for "abc " that is 3, just before the trailing space. When
	 * unfocusing, focus is only cleared. A null field is ignored.
	 */
	private void focusEditText(final EditText editText, boolean focused) {
		if (editText != null) {
			// 设置textView获取焦点
			if (focused) {
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				// 延迟显示键盘
				postToUiDelayed(new Runnable() {
					public void run() {
						showSoftKeyboard(editText);
						oldPwdField.setSelection(oldPwdField.getText()
								.toString().trim().length());
					}
				}, 1000);// 这里设置等待1秒后，执行弹窗
			} else {
				editText.clearFocus();
			}
		}
	}

	private void showSoftKeyboard(View editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null) {
			// A RuntimeException from showSoftInput is swallowed, so failing to show the keyboard
			// does not crash the screen.
			try {
				imm.showSoftInput(editText, 0);
			} catch (RuntimeException e) {
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			submitPassword();
			break;
		}
	}

	private void initViews() {
		// hideSoftInput gets resultReceiver so the screen closes when the keyboard change is
		// reported; if it returns false, the screen closes right away instead.
		boolean isPrepared = hideSoftInput(resultReceiver);
		if (!isPrepared) {
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void submitPassword() {
		final String oldPwd = oldPwdField.getText().toString();
		final String newPwd = newPwdField.getText().toString();
		final String newConfirmPwd = confirmPwdField.getText().toString();
		boolean bCanCommit = AccountValidator.validatePasswordChange(this,
				oldPwd, newPwd, newConfirmPwd);
		// Goes ahead only when the validator accepts all three values and the 1000 ms click
		// throttle lets it through. Dialog 1 is the non-cancelable LoadingDialog from
		// onCreateDialog, and the worker thread dismisses it as soon as the call returns.
		if (bCanCommit && !ClickThrottle.isThrottled(1000)) {
			showDialogById(1);
			new Thread() {
				public void run() {
					// The account is read before the change so it can be handed to the next screen
					// as login_account.
					final String account = AppPreferenceStore.getInstance(getApplicationContext())
							.getAccount();
					final String[] result = AccountManager2.changePassword(
							getApplicationContext(), oldPwd, newPwd);
					dismissDialogById(1);
					// result[0] carries the status code as text and result[1] a message; an
					// unparsable code leaves retCode at 0, which reaches the last branch and just
					// shows result[1].
					int retCode = 0;
					Logger.e("result result[0]=" + result[0] + ",result[1="
							+ result[1]);
					try {
						retCode = Integer.parseInt(result[0]);
					} catch (Exception e) {
					}
					// On success the next screen gets PAGE_TYPE 6, REQUEST_VIEW_TYPE 0 and the
					// saved account, and stats event 13 is logged; event 12 is logged when the
					// screen opens.
					if (retCode == 200) {
						/* 成功修改密码 */
						showToast(loadString(R.string.change_password_success),
								Toast.LENGTH_LONG);
						Intent intent = new Intent(getApplicationContext(),
								AccountTransactionsActivity.class);
						intent.putExtra(
								"PAGE_TYPE",
								6);
						intent
								.putExtra(
										"REQUEST_VIEW_TYPE",
										0);
						intent.putExtra(
								"login_account",
								account);
						startActivity(intent);
						//记录统计
						StatsManager.getInstance(ChangePasswordActivity.this).logEvent(
								"LOGIN_WINDOW",
								13);
						finish();
					} else if (retCode == 207) {
						/* 清空用户信息，返回账户页面 */
						showToast(result[1], Toast.LENGTH_LONG);
						// Code 207 shows the message, wipes stored user info and opens
						// AccountTransactionsActivity with no extras before closing.
						AppPreferenceStore.getInstance(ChangePasswordActivity.this)
								.clearUserInfo();
						Intent intent = new Intent(ChangePasswordActivity.this,
								AccountTransactionsActivity.class);
						startActivity(intent);
						finish();
					} else if (retCode > 51000 && retCode < 51100) {
						AppPreferenceStore.getInstance(ChangePasswordActivity.this)
								.clearUserInfo();
						Intent intent = new Intent();
						intent.setClass(ChangePasswordActivity.this,
								AccountTransactionsActivity.class);
						startActivityForResult(intent, 110);
						showToast(loadString(R.string.account_invalid),
								Toast.LENGTH_SHORT);
					} else {
						showToast(result[1], Toast.LENGTH_LONG);
					}
				}
			}.start();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {
		String oldPwdString = oldPwdField.getText().toString();
		String newPwdString = newPwdField.getText().toString();
		String confirmPwdString = confirmPwdField.getText().toString();
	}

	/**
	 * Enter or D-pad center released on the confirm field submits when the commit button is
	 * enabled. false is returned in every case, so the key still reaches the field's default
	 * handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean processed = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			processed = true;
		}
		if (processed) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (v == confirmPwdField) {
					if (commitButton.isEnabled()) {
						submitPassword();
					}
				}
			}
		}
		return false;
	}

	public void finish() {
		super.finish();
	}

	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog aborts any pending AccountManager2 requests.
		AccountManager2.cancelRequests();
	}

	protected void onDestroy() {
		super.onDestroy();
		AccountManager.getInstance(this).clearCallback();
	}

	@Override
	protected boolean supportsTranslucentStatusBar() {
		return true;
	}

	@Override
	public void onAccountData(AccountTransactionsActivity.WindowCloseState dataType) {
		if (dataType == AccountTransactionsActivity.WindowCloseState.CLOSE_LOGIN_PRESS_BACK) {
			finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		// A press that starts outside the window closes the screen and is consumed; every other
		// event is dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& isOutsideWindow(this, ev)) {
			finish();
			result = true;
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	public View createContentView() {
		getWindow().setBackgroundDrawableResource(R.drawable.nothing); // 去掉默认的黑色背景
		View contentView = View.inflate(this,
				R.layout.activity_dia_change_password, null);

		// 输入原密码
		oldPwdField = (EditText) contentView.findViewById(R.id.et_old_pwd);
		oldPwdField.addTextChangedListener(this);
		// 输入新密码
		newPwdField = (EditText) contentView.findViewById(R.id.et_new_pwd);
		newPwdField.addTextChangedListener(this);
		// 确认新密码
		confirmPwdField = (EditText) contentView.findViewById(R.id.et_confirm_pwd);
		confirmPwdField.addTextChangedListener(this);
		// With no IME action on the confirm field, submitting from the keyboard goes through the
		// key listener set on the next line.
		confirmPwdField.setImeOptions(EditorInfo.IME_ACTION_NONE);
		confirmPwdField.setOnKeyListener(this);
		// 确认按钮
		commitButton = (TextView) contentView.findViewById(R.id.tv_commit);
		commitButton.setOnClickListener(this);
		
		//统计
		StatsManager.getInstance(this).logEvent("LOGIN_WINDOW",
				12);
		// 监听账户是否失效
		AccountManager.getInstance(this).checkAccount();
		// The callback routes the outcome of checkAccount to onAccountData until onDestroy clears
		// it.
		AccountManager.getInstance(this).setCallback(this);
		focusEditText(oldPwdField, true);
		return contentView;
	}

	@Override
	public ActionBarLayout createActionBar() {
		// 设置actionbar
		navigationBar = new TitleActionBar(this);
		navigationBar.setItemVisibility(-4, View.GONE);
		navigationBar.setItemVisibility(-1, View.GONE);
		navigationBar.setTitle(R.string.change_login_password);
		navigationBar.setOnNavigationListener(this);
		return navigationBar;
	}

	@Override
	public void onNavigate() {
		// The title bar's navigation action runs initViews, which hides the keyboard before the
		// screen closes.
		initViews();
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Every dialog id yields a LoadingDialog that cannot be cancelled; id 1 is the one shown
		// while the password request runs.
		LoadingDialog ld = new LoadingDialog(this);
		ld.setCancelable(false);
		return ld;
	}
}
