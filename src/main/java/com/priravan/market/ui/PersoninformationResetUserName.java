package com.priravan.market.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.azyx.play.R;

import unnamed.AccountManager2;
import unnamed.ActionBarLayout;
import unnamed.AppPreferenceStore;
import unnamed.StringUtils2;
import unnamed.TaskRunner;
import unnamed.TitleActionBar;

/**
 * Changes the account's login name (extra USER_ACCOUNT is the current one) on the server; on
 * success it becomes the land token, whose listeners refresh the account, and the screen closes,
 * else the server's message is shown.
 */
public class PersoninformationResetUserName extends ActionBarActivity {

    private EditText nameEdit;
    private Button commitButton;

    @Override
    public ActionBarLayout createActionBar() {
        TitleActionBar bar = new TitleActionBar(this);
        bar.setTitle(getString(R.string.reset_user_name));
        return bar;
    }

    @Override
    public View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dip2px(16);
        root.setPadding(padding, padding, padding, padding);
        nameEdit = new EditText(this);
        nameEdit.setSingleLine();
        String account = getIntent().getStringExtra("USER_ACCOUNT");
        if (account != null) {
            nameEdit.setHint(account);
        }
        root.addView(nameEdit);
        commitButton = new Button(this);
        commitButton.setText(R.string.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        root.addView(commitButton);
        return root;
    }

    private void commit() {
        final String name = nameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(name)) {
            return;
        }
        commitButton.setEnabled(false);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                final String[] result = AccountManager2.resetUserName(PersoninformationResetUserName.this, name);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if ("200".equals(result[0])) {
                            AppPreferenceStore.getInstance(PersoninformationResetUserName.this).setLandToken(name);
                            showToastById(R.string.commit_success, Toast.LENGTH_SHORT);
                            finish();
                        } else {
                            commitButton.setEnabled(true);
                            showToast(result[1], Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }
}
