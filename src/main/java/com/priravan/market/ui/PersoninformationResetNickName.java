package com.priravan.market.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.azyx.play.R;

import unnamed.AccountManager2;
import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.ClickThrottle;
import unnamed.LoadingDialog;
import unnamed.TitleActionBar;

/**
 * Changes the account's nickname. Opened from the personal information screen with the current
 * nickname in NICK_NAME; a successful change is stored and the screen closes.
 */
public class PersoninformationResetNickName extends ActionBarActivity implements View.OnClickListener,
        TitleActionBar.OnNavigationListener {

    private EditText nickField;

    private TextView commitButton;

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar navigationBar = new TitleActionBar(this);
        navigationBar.setTitle(R.string.reset_nick_name);
        navigationBar.setOnNavigationListener(this);
        return navigationBar;
    }

    @Override
    public View createContentView() {
        int padding = dipToPx(16);
        LinearLayout contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);

        nickField = new EditText(this);
        nickField.setSingleLine(true);
        String nick = getIntent().getStringExtra("NICK_NAME");
        if (nick != null) {
            nickField.setText(nick);
            nickField.setSelection(nick.length());
        }
        contentView.addView(nickField, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        commitButton = new TextView(this);
        commitButton.setText(R.string.ok);
        commitButton.setGravity(Gravity.CENTER);
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixel(R.dimen.general_rule_f_2));
        commitButton.setPadding(padding, padding, padding, padding);
        commitButton.setOnClickListener(this);
        contentView.addView(commitButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v == commitButton) {
            submitNickName();
        }
    }

    /** Sends the new nickname behind loading dialog 1; repeated taps within a second are dropped. */
    private void submitNickName() {
        final String nick = nickField.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            showToast(loadString(R.string.person_information_nickname_toast), Toast.LENGTH_SHORT);
            return;
        }
        if (ClickThrottle.isThrottled(1000)) {
            return;
        }
        showDialogById(1);
        new Thread() {
            public void run() {
                String[] result = AccountManager2.resetNickName(getApplicationContext(), nick, null, null);
                dismissDialogById(1);
                if ("200".equals(result[0])) {
                    AppPreferenceStore.getInstance(getApplicationContext()).setNick(nick);
                    finish();
                } else {
                    showToast(result[1], Toast.LENGTH_SHORT);
                }
            }
        }.start();
    }

    @Override
    public void onNavigate() {
        finish();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCancelable(false);
        return dialog;
    }
}
