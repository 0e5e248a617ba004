/*
 * Drives a phone-number registration dialog. The user enters a phone number, requests an SMS code,
 * types the code and a password, and submits. Each network call runs through RequestTask, and its
 * result is handled in onResult. A successful code request starts a 59.5 second resend countdown
 * and records the number in sentPhoneNumbers, and submission is refused for numbers not in that
 * list. On leaving, saveCountDown stores the remaining countdown, the phone and the server value
 * in the application object, and restoreCountDown resumes them when the screen reopens.
 */
package com.priravan.market.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager2;
import unnamed.AccountValidator;
import unnamed.AppPreferenceStore;
import unnamed.BaseAsyncTask;
import unnamed.CountdownTimerText;
import unnamed.FileEntry;
import unnamed.AsyncLoaderManager;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.MemoryCache;
import unnamed.OpPathLabels;
import unnamed.SmsCodeObserver;
import unnamed.StringUtils2;

/**
 * Implements the dialog-cancel, click and key callbacks itself, so the buttons, edit fields and
 * loading dialogs built here all route back to onCancel, onClick and onKey in this class.
 */
public class CellPhoneNumRegisterActivity extends MarketBaseActivity implements OnCancelListener,
		OnClickListener, OnKeyListener {
	EditText phoneEdit;
	private EditText codeEdit;
	Button pullCodeButton;
	private Button registerButton;
	/**
	 * Snapshots of the trimmed input, refreshed just before each request. The requestData bodies
	 * read these fields when they run, not when they were submitted.
	 */
	String cellPhone;
	String checkCode;
	String password;
	/**
	 * Latest successful code-request result: index 0 holds the status text and index 1 the value
	 * later passed to loginWithSmsCode with the phone and typed code. It is replaced as a whole
	 * only on a 200 status. Index 1 is also refilled from the saved register info when a countdown
	 * is restored.
	 */
	String[] lastResult = new String[2];
	/**
	 * Resend countdown, null when none exists. cancelCountDown stops and clears it. saveCountDown
	 * and onKey treat at least 2000 ms remaining (remaining - 1000 >= 1000) as still active.
	 */
	CountdownTimerText countDownTimer;
	/**
	 * Phone numbers that received a code successfully, possibly with repeats because each success
	 * appends once. Shared with later instances through the application's pull-code records under
	 * key 1.
	 */
	List<String> sentPhoneNumbers;
	/**
	 * Saved countdown state that reuses FileEntry fields. Name is the phone number, path is
	 * lastResult[1], size is the wall-clock time when saved, and offset is the milliseconds left
	 * at that moment.
	 */
	FileEntry cachedRegisterInfo;
	private boolean categoryPage = false;
	private ImageButton clearButton;
	private CountdownTimerText.Listener countDownListener = new CountdownTimerText.Listener() {

		@Override
		public void onCountdownEnd() {
			// Runs when the countdown finishes: re-enables the code button with its request label
			// and blanks the saved entry.
			Logger.e("countDown is over restTime=" + countDownTimer.getRemainingMillis());
			setPullCodeText("获取验证码", true);

			// Clearing the name also stops saveCountDown from storing this entry, because it
			// requires a non-empty name.
			if (cachedRegisterInfo != null) {
				cachedRegisterInfo.setName(null);
				cachedRegisterInfo.setOffset(0);
				cachedRegisterInfo.setSize(0);
				cachedRegisterInfo.setPath(null);
			}
		}

		@Override
		public void onTextUpdate(CharSequence text, int countdownTextResourceId) {
			// Each tick writes the countdown text to the code button and keeps it disabled until
			// onCountdownEnd.
			setPullCodeText(text, false);
		}

		@Override
		public void onWarning() {
		}

	};
	private RelativeLayout.LayoutParams relativeLayoutParams;
	private LinearLayout.LayoutParams linearLayoutParams;
	private MarketApplication marketApp;
	
	private SmsCodeObserver smsCodeObserver;
	/**
	 * Static, so the device line number is read at most once per process rather than once per
	 * screen.
	 */
	private static boolean lineNumberReported = false;
	
	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	private ImageView backButton;
	private TextView submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Order matters. initResources fetches marketApp, which restoreCountDown reads.
	    // handleBackPress builds every view that bindListeners and restoreCountDown dereference,
	    // so calling those first would throw NullPointerException.
	    initResources();
		handleBackPress();
		bindListeners();
		restoreCountDown();
		
		// Writes 8 under LOGIN_WINDOW when the screen opens. A successful registration overwrites
		// it with 9.
		MemoryCache.getInstance(this).putInt("LOGIN_WINDOW", 8);
	}
	
    public int getContentStyle() {
        return -1;
    }
	
	/**
	 * Caches the application object and the PAGE_TYPE_CATEGORY extra. Once per process, it also
	 * stores the telephony line number in the preference store.
	 */
	private void initResources() {
		marketApp = getMarketApplication();
         Intent intent = getIntent();
        if(intent != null){
            categoryPage = intent.getBooleanExtra(
            		"PAGE_TYPE_CATEGORY", false);
        }
        
      // 记录本机号码，只执行一次
		if (lineNumberReported == false) {
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Any exception from reading the number is swallowed. The finally block still sets
				// the flag, so the read is not retried.
				try {
					String n = tm.getLine1Number();
					AppPreferenceStore.getInstance(this).setFlngmKey(n);
				} catch (Exception localException) {
				} finally {
					lineNumberReported = true;
				}
			}
			// Also set outside the null check, so a missing TelephonyManager does not cause
			// retries on later screens.
			lineNumberReported = true;
		}
		
		
	}
	
	/**
	 * Builds the view tree (buildLayout runs only while contentLayout is null), centres it
	 * vertically in a new root and makes that the content view. After 400 ms it focuses the phone
	 * field and opens the soft keyboard.
	 */
	private void handleBackPress() {
	       getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_body);
	  	 	   
			rootLayout = new RelativeLayout(this);
			
			if (contentLayout == null) {
				buildLayout();
			}
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rootLayout.addView(contentLayout, relativeLayoutParams);
			
			setContentView(rootLayout);
		 
			
			 // The focus calls run 400 ms after setContentView has returned. They make the phone
			 // field accept touch focus and show its cursor before the keyboard is requested for
			 // it.
			 postDelayed(new Runnable() {
                 @Override
                 public void run() {
            
                     phoneEdit.setFocusable(true);
                     phoneEdit.requestFocus();
                     phoneEdit.setCursorVisible(true);
                     phoneEdit.setFocusableInTouchMode(true);
                     showSoftInput(phoneEdit);
                    
                 }
             }, 400);
	}

	// 恢复上次未结束的验证码倒计时
	private void restoreCountDown() {
		// The application object holds this entry across instances. Size is when it was saved, and
		// offset is how much countdown was left then.
		cachedRegisterInfo = marketApp.getRegisterInfo();
		if (cachedRegisterInfo != null) {
			long now = System.currentTimeMillis();
			long created = cachedRegisterInfo.getSize();
			long used = now - created;

			// Example: saved at time T with 40000 ms left. Reopened at T+15000, used is 15000, so
			// a 25000 ms countdown resumes. Reopened at T+45000, used is 45000 > 40000, so the
			// entry is blanked. An entry already blanked (size 0, offset 0) gives used equal to
			// now and is blanked again.
			if (used > cachedRegisterInfo.getOffset()) {
				cachedRegisterInfo.setName(null);
				cachedRegisterInfo.setOffset(0);
				cachedRegisterInfo.setSize(0);
				cachedRegisterInfo.setPath(null);
			} else {
				// Resumes with only the time left, ticking every 1000 ms. The code button is
				// disabled so no new code can be requested before the countdown ends.
				countDownTimer = new CountdownTimerText(this, countDownListener,
						1, cachedRegisterInfo.getOffset()
								- used, 1000, R.string.remain) {
				};

			
				countDownTimer.setColors(R.color.item_title, R.color.item_title, R.color.item_title, R.color.item_title);
				
				pullCodeButton.setEnabled(false);
				// Refills the phone field and puts the cursor after it. The name must be non-null
				// here, which entries written by saveCountDown always satisfy.
				phoneEdit.setText(cachedRegisterInfo.getName());
				phoneEdit.setSelection(cachedRegisterInfo.getName().length());
				if (lastResult == null || lastResult.length==0) {
					lastResult = new String[2];
				}
				// Restores the server value so submitRegister can send it even though no code
				// request ran in this instance.
				lastResult[1] = cachedRegisterInfo.getPath();
				countDownTimer.start();
			}
		}

		if (marketApp != null) {
			// Reloads the numbers that already received codes, so a number verified before leaving
			// can still be submitted.
			SparseArray<List<String>> pullCodeRecord = marketApp.getPullCodeRecords();
			if (pullCodeRecord != null) {
				sentPhoneNumbers = pullCodeRecord.get(1);
			}
		}
	}
	
	@Override
	protected boolean exitOnBack() {
		// Saves countdown state and the sent-number list before the base class decides how back is
		// handled.
		saveCountDown();
		
		Intent loginIntent = getIntent();
		Parcelable page = loginIntent.getParcelableExtra("PAGE_DATA");
		int pageType = loginIntent.getIntExtra("PAGE_TYPE", -1);
		 
		Intent intent = new Intent();
        if (page != null) {
            intent.putExtra("PAGE_DATA", page);
            intent.putExtra("PAGE_TYPE", pageType);
        }
        
        intent.setClass(this, AccountTransactionsActivity.class);
        
        if(categoryPage){
            intent.putExtra(
            		"PAGE_TYPE_CATEGORY", categoryPage);
        }
		return super.exitOnBack();
	}
	
	private void saveCountDown() {
		// Only when at least 2000 ms remain is the entry stamped with now and the remaining time,
		// handed to the application, and the timer cancelled. Example: with 1500 ms left all of
		// that is skipped, and onDestroy cancels the timer later.
		if (countDownTimer != null && countDownTimer.getRemainingMillis() - 1000 >= 1000) {
			if (cachedRegisterInfo != null &&
					!StringUtils2.isEmpty(cachedRegisterInfo.getName())) {
				cachedRegisterInfo.setSize(System.currentTimeMillis());
				cachedRegisterInfo.setOffset(countDownTimer.getRemainingMillis());
				if (marketApp != null) {
					marketApp.setRegisterInfo(cachedRegisterInfo);
				}
			}
			cancelCountDown();
		}

		// The sent-number list is written back regardless of the timer, so a later instance sees
		// every number verified so far.
		if (marketApp != null) {
			SparseArray<List<String>> pullCodeRecord = marketApp.getPullCodeRecords();
			if (pullCodeRecord != null) {
				pullCodeRecord.put(1, sentPhoneNumbers);
			}
		}
	}

	/**
	 * Sets label and enabled state together. The countdown listener passes false on each tick and
	 * true when it ends.
	 */
	public void setPullCodeText(CharSequence text, boolean enable) {
		if (pullCodeButton != null) {
			pullCodeButton.setText(text);
			pullCodeButton.setEnabled(enable);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private View buildLayout() {
		contentLayout = new LinearLayout(this) {
	     };
	     contentLayout.setOrientation(LinearLayout.VERTICAL);
	     
	     LinearLayout linearLayout = new LinearLayout(this);
	     linearLayout.setOrientation(LinearLayout.VERTICAL);
	     linearLayout.setPadding(getDimenPx(R.dimen.other_login_left_and_right_padding), 0, getDimenPx(R.dimen.other_login_left_and_right_padding), 0);
	        
	      RelativeLayout headLayout = new RelativeLayout(this);
	      headLayout.setPadding(getDimenPx(R.dimen.other_login_left_and_right_padding), 0, getDimenPx(R.dimen.dlg_exit_padding_right), 0);
	        
	        backButton = new ImageView(this);
	        backButton.setId(R.id.account_center_cellphone_regiter_back);
	        backButton.setImageDrawable(getResDrawable(R.drawable.ic_pop));
	        backButton.setOnClickListener(this);
	        // The 8 dp padding on every side enlarges the back image's touchable area.
	        int p = dipToPx(8);
	        backButton.setPadding(p, p, p, p);
	        
	        relativeLayoutParams = new RelativeLayout.LayoutParams(
	               RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        headLayout.addView(backButton, relativeLayoutParams);
	        
	        TextView titleTextView = new TextView(this);
	        titleTextView.setText(getString(R.string.immediately_register_head));
	        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.login_head_title_size));
	        titleTextView.setTextColor(getColorById(R.color.login_head_title_text));
	        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
	        
	        relativeLayoutParams = new RelativeLayout.LayoutParams(
		               RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        headLayout.addView(titleTextView, relativeLayoutParams);
	        
	       
	        // closeButton gets its click listener and tag 33 later, in bindListeners.
	        closeButton = new ImageButton(this);
	        RelativeLayout closeRelativeLayout = new RelativeLayout(this);
	        relativeLayoutParams = new RelativeLayout.LayoutParams(dipToPx(15), dipToPx(15));
	        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        closeRelativeLayout.addView(closeButton, relativeLayoutParams);
	        
	        relativeLayoutParams = new RelativeLayout.LayoutParams(dipToPx(40), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        
	     // format head layout
	     	linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.register_head_container_height));
	        contentLayout.addView(headLayout, linearLayoutParams);
	        contentLayout.addView(linearLayout);

			phoneRow = new LinearLayout(this);
			phoneRow.setPadding(dipToPx(1), dipToPx(1), dipToPx(1), dipToPx(1));
			phoneRow.setBackgroundDrawable(loadDrawable(R.drawable.input_txt_normal));
			phoneRow.setOrientation(LinearLayout.HORIZONTAL);
			phoneRow.setGravity(Gravity.CENTER_VERTICAL);

			TextView phoneLabel = new TextView(this);
			phoneLabel.setText(getString(R.string.cellphone_num));
			phoneLabel.setPadding(getDimenPx(R.dimen.login_edit_left_padding), 0, 0, 0);
			phoneLabel.setTextColor(getColorById(R.color.login_account_input_lable));
			phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.login_input_text_size));
			phoneLabel.setGravity(Gravity.CENTER_VERTICAL);
			
			// Each edit field is inflated from the same layout and found by the same id, so each
			// call yields a fresh view sharing that id.
			phoneEdit = (EditText)inflateView(R.layout.et_custom_cusor).findViewById(R.id.et_curosr);
			// The phone and code fields get their own ids here so they can be told apart from the
			// other fields inflated with the same id.
			phoneEdit.setId(65);
			phoneEdit.setHint(getString(R.string.immediately_register_cellphone_input_hint));
			phoneEdit.setHintTextColor(getColorById(R.color.login_account_input_hint));
			phoneEdit.setBackgroundDrawable(getResDrawable(R.drawable.account_edit_selector));
			phoneEdit.setGravity(Gravity.CENTER_VERTICAL);
			phoneEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
			phoneEdit.setSingleLine();
			phoneEdit.setTextColor(getColorById(R.color.login_account_input_lable));
			phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.login_input_text_size));
           
			phoneEdit.setOnClickListener(this);
			phoneEdit.setOnKeyListener(this);
			
			phoneInputContainer = new RelativeLayout(this);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			phoneInputContainer.addView(phoneEdit, relativeLayoutParams);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			
			// Zero width with weight 1 lets the input fill whatever width is left after the
			// fixed-width parts of the row.
			linearLayoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			phoneRow.addView(phoneInputContainer, linearLayoutParams);
						
			
			phoneDivider = new View(this);
			phoneDivider.setBackgroundDrawable(getResDrawable(R.drawable.divider));
			// The divider, clear button and clear container start hidden. The phone text watcher
			// shows them once the trimmed text is non-empty.
			phoneDivider.setVisibility(View.GONE);

			clearButton = new ImageButton(this);
			clearButton.setBackgroundDrawable(getResDrawable(R.drawable.ic_pop_shutdown_selector));
			clearButton.setVisibility(View.GONE);
			phoneClearContainer = new RelativeLayout(this);
			phoneClearContainer.setClickable(true);
			// setAddStatesFromChildren makes the container reflect the pressed state of the clear
			// button inside it.
			phoneClearContainer.setAddStatesFromChildren(true);
			phoneClearContainer.setVisibility(View.GONE);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					getDimenPx(R.dimen.list_divider_height),
					dipToPx(30));
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			phoneClearContainer.addView(clearButton, relativeLayoutParams);	
			
			linearLayoutParams = new LinearLayout.LayoutParams(dipToPx(40),
					LinearLayout.LayoutParams.MATCH_PARENT);
			phoneRow.addView(phoneClearContainer, linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.login_input_container_height));
			linearLayout.addView(phoneRow, linearLayoutParams);

			codeRow = new LinearLayout(this);
			codeRow.setPadding(dipToPx(1), dipToPx(1), dipToPx(1), dipToPx(1));
			codeRow.setBackgroundDrawable(loadDrawable(R.drawable.input_txt_normal));
			codeRow.setOrientation(LinearLayout.HORIZONTAL);
			codeRow.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView codeLabel = new TextView(this);
			codeLabel.setPadding(getDimenPx(R.dimen.login_edit_left_padding), 0, 0, 0);
			codeLabel.setText(getString(R.string.checkcode));
			codeLabel.setTextColor(getColorById(R.color.login_account_input_lable));
			codeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.login_input_text_size));
			codeLabel.setGravity(Gravity.CENTER_VERTICAL);
		
			codeEdit = (EditText)inflateView(R.layout.et_custom_cusor).findViewById(R.id.et_curosr);
			codeEdit.setId(81);
			codeEdit.setHint(getString(R.string.immediately_register_code_input_hint));
			codeEdit.setHintTextColor(getColorById(R.color.login_account_input_hint));
			codeEdit.setBackgroundDrawable(getResDrawable(R.drawable.account_edit_selector));
			codeEdit.setGravity(Gravity.CENTER_VERTICAL);
			codeEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
			codeEdit.setSingleLine();
			codeEdit.setTextColor(getColorById(R.color.login_account_input_lable));
			codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.login_input_text_size));
			
			codeEdit.setOnClickListener(this);
			
			codeEdit.setOnKeyListener(this);
			codeInputContainer = new RelativeLayout(this);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			codeInputContainer.addView(codeEdit, relativeLayoutParams);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
			linearLayoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			codeRow.addView(codeInputContainer, linearLayoutParams);

			// Its id routes clicks to pullCode in onClick. During a countdown its label is
			// replaced by the countdown text.
			pullCodeButton = new Button(this);
			pullCodeButton.setId(R.id.account_center_immediately_pullcode);	
			pullCodeButton.setGravity(Gravity.CENTER);	
			pullCodeButton.setTextColor(getButtonTextColor(R.color.bt_text));
			pullCodeButton.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.text_size_11_pt));
			pullCodeButton.setBackgroundDrawable(loadDrawable(R.drawable.feautred_btn_new));
			int pullCodePadding = dipToPx(2);
			pullCodeButton.setPadding(pullCodePadding,
					pullCodePadding, pullCodePadding, pullCodePadding);
			pullCodeButton.setText(getString(R.string.request_checkcode));
			linearLayoutParams = new LinearLayout.LayoutParams(
					getDimenSize(R.dimen.register_pullcode_width),
					LinearLayout.LayoutParams.MATCH_PARENT);

			int marginTopBottomRight = dipToPx(6);
			// Margins of 6 dp on top, right and bottom inset the button inside the code row.
			linearLayoutParams.topMargin = linearLayoutParams.rightMargin = linearLayoutParams.bottomMargin = marginTopBottomRight;
			codeRow.addView(pullCodeButton, linearLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.login_input_container_height));
			linearLayoutParams.topMargin = dipToPx(8);
			linearLayout.addView(codeRow, linearLayoutParams);
			
			passwordRow = new LinearLayout(this);
			passwordRow.setPadding(dipToPx(1), dipToPx(1), dipToPx(1), dipToPx(1));
			passwordRow.setBackgroundDrawable(loadDrawable(R.drawable.input_txt_normal));
			passwordRow.setOrientation(LinearLayout.HORIZONTAL);
			passwordRow.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView pwdLabel = new TextView(this);
			pwdLabel.setPadding(getDimenPx(R.dimen.login_edit_left_padding), 0, 0, 0);
			pwdLabel.setText(getString(R.string.immediately_register_pwd_lable));
			pwdLabel.setTextColor(getColorById(R.color.login_account_input_lable));
			pwdLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.login_input_text_size));
			pwdLabel.setGravity(Gravity.CENTER_VERTICAL);
			
			passwordEdit = (EditText)inflateView(R.layout.et_custom_cusor).findViewById(R.id.et_curosr);
			passwordEdit.setHint(getString(R.string.pwd_hint));
			passwordEdit.setHintTextColor(getColorById(R.color.login_account_input_hint));
			passwordEdit.setTextColor(getColorById(R.color.login_account_input_lable));
			passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.login_input_text_size));
			passwordEdit.setSingleLine();
			passwordEdit.setBackgroundDrawable(getResDrawable(R.drawable.account_edit_selector));
			passwordEdit.setGravity(Gravity.CENTER_VERTICAL);
			passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
			// Starts masked. onClick and the password text watcher switch between masked and
			// visible input types.
			passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordEdit.setOnClickListener(this);
			passwordEdit.setOnKeyListener(this);
			// Removes the last character if it is Chinese and shows a toast. Only the final
			// character is checked on each change. Deleting it fires this watcher again, which
			// then checks the new last character.
			passwordEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					if (s!=null && s.length()>0){
						String temp="";
					    if (StringUtils2.isChinese(temp+(s.charAt(s.length()-1)))) {
							s.delete(s.length() - 1, s.length());
							showToast(R.string.password_no_chinese, Toast.LENGTH_SHORT);
					    }
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}
			});		
			
			RelativeLayout pwdInputContainer = new RelativeLayout(this);
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			pwdInputContainer.addView(passwordEdit, relativeLayoutParams);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
			linearLayoutParams = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			passwordRow.addView(pwdInputContainer, linearLayoutParams);
			
			passwordDivider = new View(this);
			passwordDivider.setBackgroundDrawable(getResDrawable(R.drawable.divider));
			linearLayoutParams = new LinearLayout.LayoutParams(
					getDimenPx(R.dimen.list_divider_height),
					getDimenPx(R.dimen.login_input_container_height));
			passwordRow.addView(passwordDivider, linearLayoutParams);
			// INVISIBLE rather than GONE, so the divider still takes its width in the row.
			passwordDivider.setVisibility(View.INVISIBLE);
			
			showPasswordCheck = new CheckBox(this);
			// Id 97 lets onClick tell a direct tap on the checkbox apart from a tap on its
			// container (113).
			showPasswordCheck.setId(97);
			
			showPasswordCheck.setButtonDrawable(getResDrawable(R.drawable.visibleorinvisible));
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dipToPx(30));
			linearLayoutParams.rightMargin = getDimenPx(R.dimen.register_pullcodebtn_right_margin);
			showPasswordCheck.setVisibility(View.VISIBLE);
			showPasswordCheck.setOnClickListener(this);
			showPasswordCheck.setChecked(false);
			RelativeLayout  pwStateContainer= new RelativeLayout(this);			
			pwStateContainer.setId(113);
			pwStateContainer.setBackgroundDrawable(getResDrawable(R.drawable.account_clear_selector));
			pwStateContainer.setClickable(true);
			pwStateContainer.setAddStatesFromChildren(true);			
			// A tap on the area around the checkbox reaches onClick with id 113, which toggles the
			// checkbox itself.
			pwStateContainer.setOnClickListener(this);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			pwStateContainer.addView(showPasswordCheck, relativeLayoutParams);
			linearLayoutParams = new LinearLayout.LayoutParams(dipToPx(60),LinearLayout.LayoutParams.MATCH_PARENT);
			
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.login_input_container_height));
			linearLayoutParams.topMargin = dipToPx(8);
			linearLayout.addView(passwordRow, linearLayoutParams);
			
			RelativeLayout registerRelativeLayout = new RelativeLayout(this);
			registerRelativeLayout.setGravity(Gravity.CENTER);
			
			registerButton = new Button(this);
			registerButton.setId(R.id.account_center_immediately_code_register);	
			registerButton.setGravity(Gravity.CENTER);	
			registerButton.setTextColor(getColorById(R.color.bt_text));
			registerButton.setBackgroundDrawable(loadDrawable(R.drawable.btn_blue));
			registerButton.setText(getString(R.string.register));
			// The register button starts disabled and hidden. showPasswordStep keeps it hidden
			// while showing submitButton.
			registerButton.setEnabled(false);
			
			registerButton.setVisibility(View.GONE);
			
			relativeLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.dlg_button_height));	
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			submitButton = new TextView(this);
			// Id 49 routes clicks to submitRegister. The button stays disabled until
			// updateSubmitState finds all three fields valid.
			submitButton.setId(49);
			submitButton.setGravity(Gravity.CENTER);
			submitButton.setTextColor(getThemedTextColor(R.color.bt_text));
			submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPx(R.dimen.dlg_recommend_button));
			submitButton.setBackgroundDrawable(loadDrawable(R.drawable.ic_btn_download));
			submitButton.setText("注册");
			submitButton.setGravity(Gravity.CENTER);
			submitButton.setEnabled(false);
			submitButton.setOnClickListener(this);
			relativeLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.dlg_button_height));	
			relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			registerRelativeLayout.addView(submitButton, relativeLayoutParams);
			
			linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLayout.addView(registerRelativeLayout, linearLayoutParams);
			
			return contentLayout;
	}

	@Override
	public void onClick(View v) {
		// Dispatches first on view id, then on the Integer tag set in bindListeners. A view can
		// pass through both switches. The two eye-toggle cases return early when the password is
		// blank, so no tag handling follows for them.
		switch (v.getId()) {
			case R.id.account_center_immediately_pullcode:
				pullCode();
				break;
			
			case R.id.account_center_immediately_code_register:
				onNextClicked();
				break;
				
			case 113://状态现隐
				// A tap on the container does not reach the checkbox, so its state is flipped here
				// before the same input-type switch as case 97.
				showPasswordCheck.setChecked(!showPasswordCheck.isChecked());
				CharSequence passwordValue = passwordEdit.getText().toString();
				if (!StringUtils2.isEmpty(passwordValue.toString().trim())) {
					if (showPasswordCheck.isChecked()) {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					passwordValue = passwordEdit.getText().toString();
					// Puts the cursor back at the end after the input type changes.
					passwordEdit.setSelection(passwordValue.length());
					break;
				}
				return;// 如果密码为空，则点击小眼睛不会切换
			case 97:// 状态现隐
				// The checkbox has already changed its own state by the time this runs, so only
				// the input type is updated.
				CharSequence passwordValue1 = passwordEdit.getText().toString();
				if (!StringUtils2.isEmpty(passwordValue1.toString().trim())) {
					if (showPasswordCheck.isChecked()) {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					passwordValue1 = passwordEdit.getText().toString();
					passwordEdit.setSelection(passwordValue1.length());
					break;
				}
				return;// 如果密码为空，则点击小眼睛不会切换
			case 49:// 提交注册
				submitRegister();
				break;
		}
		
		Object temp = v.getTag();
		if (temp != null) {
			int tag = (Integer)temp;
			// Tag 33 is the close button, 1 the clear button and 17 the back image. Views without
			// a tag skip this part.
			switch(tag) {	
				case 33:
					saveCountDown();
					// State is saved first. The keyboard is hidden and the activity finished 150
					// ms later.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							hideKeyboard();
							finish();
						}
					}, 150);
					break;
				case 1:
					if (phoneEdit != null) {
						// Clearing the text fires the phone watcher, which hides the clear control
						// and refreshes the submit state.
						phoneEdit.setText(null);
					}
					break;
				case 17:
					saveCountDown();
					finish();
					break;
			}
		}
	}
	
	private void onNextClicked() {
		// Requires at least one code request, in this or a restored earlier session. When the list
		// has entries, the current phone must be one of them. A valid code then moves the form to
		// the password step.
		if (sentPhoneNumbers == null) {
			showToastMessage(getString(R.string.pull_valicode_please), 0);
		} else {
			if (sentPhoneNumbers.size() > 0) {
				cellPhone = phoneEdit.getText().toString().trim();
				if (!sentPhoneNumbers.contains(cellPhone)) {
					showToastMessage(getString(R.string.pull_valicode_about_cellphone),0);
					return;
				}
			}
			
			if (checkCodeInput(true)) {
				showPasswordStep();
			}
		}
	}

	/**
	 * Switches to the password step: hides the phone and code rows and the back image, shows
	 * submitButton, and focuses the password field the first time its row becomes visible.
	 */
	private void showPasswordStep() {
		registerButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		
		if (phoneRow != null && phoneRow.getVisibility() == View.VISIBLE) {
			phoneRow.setVisibility(View.GONE);
		}
		
		if (codeRow != null && codeRow.getVisibility() == View.VISIBLE) {
			codeRow.setVisibility(View.GONE);
		}
		
		if (passwordRow != null && passwordRow.getVisibility() != View.VISIBLE) {
			passwordRow.setVisibility(View.VISIBLE);
			passwordEdit.requestFocus();
		}
	}
	
	private ImageButton closeButton;
	private EditText passwordEdit;
	private RelativeLayout phoneClearContainer;
	private RelativeLayout codeInputContainer;
	private RelativeLayout phoneInputContainer;
	private View phoneDivider;
	private View passwordDivider;
	private CheckBox showPasswordCheck;
	private LinearLayout phoneRow;
	private LinearLayout codeRow;
	private LinearLayout passwordRow;
	/**
	 * 在手机号输入框按回车跳到验证码输入框时置为 true
	 */
	private boolean focusRedirect = false;
	/**
	 * Wires clicks, tags, focus and text watchers onto views that buildLayout has already created.
	 * It also registers the SMS observer that onDestroy unregisters.
	 */
	private void bindListeners() {
		pullCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		clearButton.setOnClickListener(this);
		clearButton.setTag(Integer.valueOf(1));
		
		closeButton.setOnClickListener(this);
		closeButton.setTag(Integer.valueOf(33));
		
		backButton.setOnClickListener(this);
		backButton.setTag(Integer.valueOf(17));
		
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Reapplies numeric input each time the phone field gains focus.
					phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
		});
		
		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// focusRedirect, set by onKey, lets a focus change apply numeric input even when
				// hasFocus is false. The flag is cleared as soon as it is used.
				if (hasFocus || focusRedirect) {
					focusRedirect = false;
					codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
			}
		});
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// Refreshes cellPhone on every edit. The clear control shows only when the trimmed
				// text is non-empty, so a field with only spaces keeps it hidden.
				cellPhone = phoneEdit.getText().toString().trim();
				if (!StringUtils2.isEmpty(cellPhone)) {
					phoneDivider.setVisibility(View.VISIBLE);	
					clearButton.setVisibility(View.VISIBLE);
					phoneClearContainer.setVisibility(View.VISIBLE);
				} else {
					phoneDivider.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
					phoneClearContainer.setVisibility(View.GONE);
				}
				// Each of the three watchers ends by recomputing the submit state, so the button
				// tracks every edit.
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				updateSubmitState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires when the text starts at position 0 with exactly one character, such as the
				// first character typed. The input type is reapplied from the checkbox and the
				// cursor moved to the end. When the field becomes empty, it returns to masked
				// input.
				if (start == 0) {
					if (s.length() == 1) {
						if (showPasswordCheck.isChecked()) {
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						passwordEdit.setSelection(s.length());
					} else if (s.length() == 0) {
						passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			}
		});

		// When the observer reports a code, it is written into the code field. That fires the code
		// watcher, so the submit state updates too.
		smsCodeObserver = new SmsCodeObserver(getUiHandler(), this);
		smsCodeObserver.setListener(new SmsCodeObserver.SmsCodeListener() {
			@Override
			public void onCodeFound(String code) {
				codeEdit.setText(code);
			}
		});
		smsCodeObserver.register();
	}
	
	/**
	 * The three checks read trimmed text and pass the toast flag through. updateSubmitState can
	 * then validate silently while user actions show error toasts.
	 */
	private boolean checkPhone(boolean toast) {
		String phone = phoneEdit.getText().toString().trim();
		return AccountValidator.validatePhone(this, phone, toast);
	}
	
	private boolean checkCodeInput(boolean toast) {
		String code = codeEdit.getText().toString().trim();
		return AccountValidator.validateAuthCode(this, code, toast);
	}
	
	private boolean checkPassword(boolean toast) {
		String pwd = passwordEdit.getText().toString().trim();
		return AccountValidator.validatePassword(this, pwd, toast);
	}
	
	private boolean updateSubmitState() {
		// Enables submitButton only when phone, code and password all pass. The return value
		// mirrors the enabled state.
		boolean enable = true;
		boolean phoneOK = checkPhone(false);
		boolean codeOK = checkCodeInput(false);
		boolean pwdOK = checkPassword(false);
		
		if (phoneOK && codeOK && pwdOK) {
			submitButton.setEnabled(true);
		}else {
			submitButton.setEnabled(false);
			enable = false;
		}
		
		return enable;
	}

	private void pullCode() {
		// Validates the phone with a toast and checks the network. It then builds a fresh
		// countdown but starts it only after the server accepts the request.
		if (checkPhone(true)) {
			if (MarketApplication.isNetworkDisabled()) {
				getMarketApplication().notifyOffline(true);
				showToast(R.string.offline, Toast.LENGTH_SHORT);
			} else {
				// 59*1000+500 gives 59500 ms for the resend countdown.
				long millis = 59*1000+500;
				// Any running timer is stopped first so that two timers cannot drive the same
				// button.
				cancelCountDown();
				countDownTimer = new CountdownTimerText(this, countDownListener,
						1,
						millis, 1000, R.string.remain) {};


				countDownTimer.setColors(R.color.item_title, R.color.item_title, R.color.item_title, R.color.item_title);

				if (sentPhoneNumbers == null) {
					sentPhoneNumbers = new ArrayList<String>();
				}
				
				// Disabled during the request. The failure branch re-enables it, and the success
				// branch leaves it to the countdown.
				pullCodeButton.setEnabled(false);

				AsyncLoaderManager.getInstance().submit(new RequestTask() {

					@Override
					public String[] requestData() {
						// requestData reads the phone field again when it runs, so it sends
						// whatever the field holds at that moment.
						Logger.e("cellPhone="+phoneEdit.getText().toString().trim());						
						return AccountManager2.bindAccount(CellPhoneNumRegisterActivity.this, 
								phoneEdit.getText().toString().trim(), "0", "", "");
					}

					@Override
					public void onResult(String[] result) {
						
						// On success the whole result array replaces lastResult, so index 1 now
						// comes from this response.
						if (String.valueOf(200).equals(result[0])) {
							lastResult = result;
						}
						Logger.e("result[0]=" + result[0]
								+ ", result[1]=" + result[1]);
						
						cellPhone = phoneEdit.getText().toString().trim();
						// On failure, the server message in result[1] is shown and the button
						// re-enabled. Status 1 or -29 removes every copy of this phone from the
						// sent list.
						if (!String.valueOf(200).equals(result[0])) {
							showToastMessage(result[1], 0);
							pullCodeButton.setEnabled(true);
							if(String.valueOf(result[0]).equals("1")) {
								while (sentPhoneNumbers.remove(cellPhone)) { }
							}	
						
							if(String.valueOf(result[0]).equals("-29")) {
								while (sentPhoneNumbers.remove(cellPhone)) { }
							}
						} else {
							showToastMessage(getString(R.string.valicode_haspushed), 0);
							// On success, the countdown starts and the phone and lastResult[1] are
							// kept in the register entry for saveCountDown to persist later.
							countDownTimer.start();

							if (cachedRegisterInfo == null) {
								cachedRegisterInfo = new FileEntry();
							}
							cachedRegisterInfo.setName(cellPhone);
							cachedRegisterInfo.setPath(lastResult[1]);
							// Appended on each success, so repeats are possible. The removal loops
							// above clear all of them.
							sentPhoneNumbers.add(cellPhone);
							Logger.e("服务器成功响应");
						}
					}

				});
			}
		}
	}

	/**
	 * Requires that a code was requested for the exact phone now in the field. It then sends the
	 * phone, lastResult[1], the typed code and password, and the path from OpPathLabels, showing
	 * dialog 14 until the result arrives.
	 */
	private void submitRegister() {
		if (sentPhoneNumbers == null) {
			showToastMessage(getString(R.string.pull_valicode_please), 0);
		} else {
			// size() is never negative, so the contains check runs even for an empty list, which
			// rejects every number.
			if (sentPhoneNumbers.size() >= 0) {
				cellPhone = phoneEdit.getText().toString().trim();
				if (!sentPhoneNumbers.contains(cellPhone)) {
					showToastMessage(getString(R.string.pull_valicode_about_cellphone),0);
					return;
				}
			}
			if (MarketApplication.isNetworkDisabled()) {
				getMarketApplication().notifyOffline(true);
				showToast(R.string.offline, Toast.LENGTH_SHORT);
			} else {
				cellPhone = phoneEdit.getText().toString().trim();
				checkCode = codeEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				
				// Dialog 14 is cancelable. Cancelling it calls onCancel, which cancels
				// AccountManager2's requests.
				showDialogById(14);
				
				// Read now and captured as a final local, so the request uses the path from the
				// moment of submission.
				final String path = OpPathLabels.getPath();
				

				AsyncLoaderManager.getInstance().submit(new RequestTask() {

					@Override
					public String[] requestData() {
						Logger.e("cellPhone="
								+ cellPhone
								+ ",validCode[1]="
								+ lastResult[1]
								+ ",codeInputStr=" + checkCode);
						return AccountManager2.loginWithSmsCode(
								CellPhoneNumRegisterActivity.this,
								cellPhone, lastResult[1],
								checkCode, password, path);
					}

					@Override
					public void onResult(String[] result) {
						dismissDialogById(14);
						Logger.e("after register result[0]="
								+ result[0] + ",result[1]="
								+ result[1]);
						
						if (!String.valueOf(200).equals(result[0])) {
							showToastMessage(result[1], 0);

							// Status 201 only shows the message and leaves the form open. Any
							// other failure opens WapRegisterActivity with the same page extras,
							// resets the saved register info and closes this screen.
							if(!String.valueOf(result[0]).equals("201")){
								Parcelable page = getIntent().getParcelableExtra("PAGE_DATA");
								int pageType = getIntent().getIntExtra("PAGE_TYPE", -1);

								Intent intent = new Intent();
								if (page != null) {
								    intent.putExtra("PAGE_DATA", page);
								    intent.putExtra("PAGE_TYPE", pageType);
								}
								
								intent.setClass(CellPhoneNumRegisterActivity.this, WapRegisterActivity.class);
								startActivityForResult(intent, 14);
								clearCache();//清楚保存的注册所需信息
								finish();
								
							}
						}else {
							// On success, returns RESULT_OK with the phone as login_account and
							// the original page extras, sets LOGIN_WINDOW to 9 and closes.
							Intent loginIntent = new Intent();
							showToast(R.string.register_success, Toast.LENGTH_SHORT);
							Parcelable page = getIntent().getParcelableExtra("PAGE_DATA");
						    int pageType = getIntent().getIntExtra("PAGE_TYPE", -1);
							
							if (page != null) {
								loginIntent.putExtra("PAGE_DATA", page);
								loginIntent.putExtra("PAGE_TYPE", pageType);
							}
							
							loginIntent.setClass(CellPhoneNumRegisterActivity.this, CellPhoneNumRegisterActivity.class);
							loginIntent.putExtra("login_account", cellPhone);
							setResult(RESULT_OK, loginIntent);
							MemoryCache.getInstance(CellPhoneNumRegisterActivity.this).putInt(
		                            "LOGIN_WINDOW", 9);
							finish();
							
						}
					}

				});
			}
		}
	}

	/**
	 * Nulls the field after cancelling so that callers can test countDownTimer != null to tell
	 * whether a countdown exists.
	 */
	private void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	/**
	 * Zeros the timing and server value but keeps the phone number, then stores the entry in the
	 * application. The next restoreCountDown sees used equal to now, which exceeds offset 0, and
	 * blanks it.
	 */
	final void clearCache() {
		if (cachedRegisterInfo != null) {
			cachedRegisterInfo.setName(cachedRegisterInfo.getName());
			cachedRegisterInfo.setOffset(0);
			cachedRegisterInfo.setSize(0);
			cachedRegisterInfo.setPath(null);

			if (marketApp != null) {
				marketApp.setRegisterInfo(cachedRegisterInfo);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and unregisters the SMS observer registered in bindListeners.
		cancelCountDown();
		if (smsCodeObserver != null) {
	        smsCodeObserver.unregister();
		}
	}

    @Override
    public boolean hideKeyboard() {
      InputMethodManager imm = (InputMethodManager) getSystemService(
      		       Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
          View currentfocus = getCurrentFocus();
          if (currentfocus != null) {
              IBinder binder = currentfocus.getWindowToken();
              if (binder != null) {
                  try {
                      return imm.hideSoftInputFromWindow(
                         binder, InputMethodManager.HIDE_NOT_ALWAYS);
                  } catch (RuntimeException e) {
                  }
              }
          }
      }
      
      return false;
  }
	
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 14:
                LoadingDialog registerDialog = new LoadingDialog(this);
                registerDialog.setCancelable(true);
                registerDialog.setOnCancelListener(this);
                registerDialog.setDialogTitle(getString(R.string.register_progress));
                dialog = registerDialog;
                break;
            case 15:
                LoadingDialog loginDialog = new LoadingDialog(this);
                loginDialog.setCancelable(true);
                loginDialog.setOnCancelListener(this);
                loginDialog.setDialogTitle(getString(R.string.user_handle_loading));
                dialog = loginDialog;
                break;
            // Dialog 13 is built without a title.
            case 13:
                LoadingDialog postDialog = new LoadingDialog(this);
                postDialog.setCancelable(true);
                postDialog.setOnCancelListener(this);
                dialog = postDialog; 
            	break;                
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }
    
	/**
	 * With focus false, the field's focus is simply cleared. Otherwise the field is focused now
	 * and the keyboard opened 400 ms later, the same delay as in handleBackPress.
	 */
	private void focusEditText(final EditText edit, boolean focus) {
		if (edit != null) {
			if (focus) {
				edit.setFocusableInTouchMode(true);
				edit.requestFocus();
				postDelayed(new Runnable() {
	                 @Override
	                 public void run() {
	                     showSoftInput(edit);
	                 }
	             }, 400);
			} else {
				edit.clearFocus();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AccountManager2.cancelRequests();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		  // Acts only on key-up of Enter or D-pad centre, moving through phone, code and password
		  // and finally submitting.
		  if (keyCode == KeyEvent.KEYCODE_ENTER
               || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (v == phoneEdit) {
					if(countDownTimer != null){
					Logger.e("countDownRemainTime.getRemainMillisUntilFinished()="+countDownTimer.getRemainingMillis());	
					}
					// With at least 2000 ms of countdown left, Enter only moves to the code field
					// and consumes the key, so no new code is requested.
					if(countDownTimer != null && countDownTimer.getRemainingMillis() - 1000 >= 1000){
						codeEdit.requestFocus();
						focusRedirect = true;
						handled = true;
					}else{
						// Otherwise a valid phone requests a code, and an invalid one keeps focus
						// on the phone field after the toast.
						if (checkPhone(true)) {
							phoneEdit.clearFocus();
							codeEdit.requestFocus();
							pullCode();
						} else {
							phoneEdit.requestFocus();
						}	
						// Set in both outcomes. The code field's focus listener clears it on its
						// next focus change and applies numeric input.
						focusRedirect = true;
					}
				} else if (v == codeEdit) {
					// A valid code moves focus on to the password field.
					if(checkCodeInput(true)){
					codeEdit.clearFocus();
					passwordEdit.requestFocus();
					}
				} else if (v == passwordEdit) {
					// A valid password triggers a recheck of phone and code, refocusing the first
					// invalid field with the keyboard. Only when all three pass is submitRegister
					// called.
					if (checkPassword(true)) {
						if (!checkPhone(true)) {
							focusEditText(phoneEdit, true);
							handled = true;
						} else if (!checkCodeInput(true)) {
							focusEditText(codeEdit, true);
							handled = true;
						} else {
							submitRegister();
						}	
					}

				}
			}
		}
		// handled is true only in the countdown branch and the two refocus branches. Every other
		// key event continues to default handling.
		return handled;
	}
	
	@Override
	protected boolean supportsTranslucentStatusBar() {
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the dialog window saves countdown state, closes the screen and consumes
		// the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        if (isOutsideWindow(this, ev)) {
	        	saveCountDown();
	        	finish();
	        	return true;
	        }
		} 

	    return super.dispatchTouchEvent(ev);
	}

	/**
	 * Wraps one network call for BaseAsyncTask. fetchResult runs requestData in doInBackground,
	 * and onPostExecute passes the result to onResult unless the activity is finishing. As an
	 * inner class, it reads and writes this activity's fields directly.
	 */
	public abstract class RequestTask extends BaseAsyncTask<Void, Void, String[]> {
		@Override
		protected void onProgressUpdate(Void... values) {
			onProgress(values);
		}

		@Override
		protected String[] doInBackground() {
			return fetchResult();
		}

		protected void onProgress(Void... values) {
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (!isFinishing()) {
				onResult(result);
			}
		}
		
		@Override
		protected boolean checkParams(Object... obj) {
			return false;
		}

		protected String[] fetchResult() {
			// If the activity is already finishing, no request is made and the result is null.
			// onPostExecute then skips onResult.
			if (isFinishing()) {
				return null;
			}
			return requestData();
		}

		public abstract void onResult(String[] result);

		public abstract String[] requestData();
	}
}
