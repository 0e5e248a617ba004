package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azyx.play.R;

import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

/**
 * Login screen. It logs in with account and password, offers registration
 * (CellPhoneNumRegisterActivity) and password reset (WapResetPasswordActivity), and answers the
 * caller with WINDOW_CLOSE_STATE (a {@link WindowCloseState} value) and SESSION_ID. PAGE_TYPE and
 * PAGE_DATA name the page that asked for the login; they go on to the register screen.
 */
public class AccountTransactionsActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * How the login window closed, handed back under WINDOW_CLOSE_STATE and to
     * AccountManager's listener.
     */
    public enum WindowCloseState {
        CLOSE_LOGIN_SUCESS(1),
        CLOSE_LOGIN_FAILD(2),
        CLOSE_LOGIN_CANCEL(3),
        CLOSE_LOGIN_PRESS_BACK(4),
        CLOSE_LOGOUT_SUCESS(5),
        CLOSE_LOGOUT_CANCEL(6),
        CLOSE_REGISTER_SUCESS(7);

        private final int value;

        WindowCloseState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * An unknown value gives CLOSE_LOGIN_CANCEL.
         */
        public static WindowCloseState fromValue(int value) {
            for (WindowCloseState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return CLOSE_LOGIN_CANCEL;
        }
    }

    private static final int REQUEST_REGISTER = 1;

    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerView;
    private TextView resetView;

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.menu_login));
        return bar;
    }

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dip2px(16);
        root.setPadding(padding, padding, padding, padding);

        accountEdit = new EditText(this);
        accountEdit.setSingleLine(true);
        accountEdit.setHint(R.string.immediately_register_cellphone_input_hint);
        String account = getIntent().getStringExtra("login_account");
        if (StringUtils2.isEmpty(account)) {
            account = AppPreferenceStore.getInstance(this).getAccount();
        }
        if (!StringUtils2.isEmpty(account)) {
            accountEdit.setText(account);
        }
        root.addView(accountEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        passwordEdit = new EditText(this);
        passwordEdit.setSingleLine(true);
        passwordEdit.setHint(R.string.immediately_register_pwd_lable);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        loginButton = new Button(this);
        loginButton.setText(R.string.menu_login);
        loginButton.setOnClickListener(this);
        root.addView(loginButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout links = new LinearLayout(this);
        links.setOrientation(LinearLayout.HORIZONTAL);
        registerView = new TextView(this);
        registerView.setText(R.string.register);
        registerView.setPadding(0, padding, padding, padding);
        registerView.setOnClickListener(this);
        links.addView(registerView);
        resetView = new TextView(this);
        resetView.setText(R.string.change_login_password);
        resetView.setGravity(Gravity.RIGHT);
        resetView.setPadding(padding, padding, 0, padding);
        resetView.setOnClickListener(this);
        links.addView(resetView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(links, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            login();
        } else if (v == registerView) {
            Intent intent = new Intent(this, CellPhoneNumRegisterActivity.class);
            intent.putExtra("PAGE_TYPE", getIntent().getIntExtra("PAGE_TYPE", -1));
            if (getIntent().getParcelableExtra("PAGE_DATA") != null) {
                intent.putExtra("PAGE_DATA", (Parcelable) getIntent().getParcelableExtra("PAGE_DATA"));
            }
            startActivityForResult(intent, REQUEST_REGISTER);
        } else if (v == resetView) {
            startActivity(new Intent(this, WapResetPasswordActivity.class));
        }
    }

    private void login() {
        final String account = accountEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showToast(R.string.login_error, Toast.LENGTH_SHORT);
            return;
        }
        loginButton.setEnabled(false);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final String[] result = AccountManager2.loginWithAccount(
                        AccountTransactionsActivity.this, account, password, null);
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.setEnabled(true);
                        if (String.valueOf(200).equals(result[0])) {
                            close(WindowCloseState.CLOSE_LOGIN_SUCESS);
                        } else if (!StringUtils2.isEmpty(result[1])) {
                            showToast(result[1], Toast.LENGTH_SHORT);
                        } else {
                            showToast(R.string.login_error, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration returns the new number as "login_account".
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            String account = data.getStringExtra("login_account");
            if (!StringUtils2.isEmpty(account)) {
                accountEdit.setText(account);
                passwordEdit.requestFocus();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(WindowCloseState.CLOSE_LOGIN_PRESS_BACK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands the close state to the caller and to the account listener, then finishes.
     */
    private void close(WindowCloseState state) {
        Intent data = new Intent();
        data.putExtra("WINDOW_CLOSE_STATE", state.getValue());
        data.putExtra("SESSION_ID", AppPreferenceStore.getInstance(this).getSID());
        if (getIntent().getParcelableExtra("PAGE_DATA") != null) {
            data.putExtra("PAGE_DATA", (Parcelable) getIntent().getParcelableExtra("PAGE_DATA"));
            data.putExtra("PAGE_TYPE", getIntent().getIntExtra("PAGE_TYPE", -1));
        }
        setResult(state == WindowCloseState.CLOSE_LOGIN_SUCESS ? RESULT_OK : RESULT_CANCELED, data);
        AccountManager.getInstance(this).dispatchAccountData(state);
        finish();
    }
}
