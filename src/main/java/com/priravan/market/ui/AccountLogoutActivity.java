package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.azyx.play.R;

import unnamed.AppPreferenceStore;
import unnamed.AppStateManager;
import unnamed.LogoutRequest;
import unnamed.OpPathLabels;
import unnamed.SessionState;
import unnamed.SettingsManager;
import unnamed.TaskRunner;

/**
 * Asks whether to log out. Yes clears the user's data, tells the server and answers
 * CLOSE_LOGOUT_SUCESS under WINDOW_CLOSE_STATE; no answers CLOSE_LOGOUT_CANCEL.
 */
public class AccountLogoutActivity extends DialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDialog().setTitle(R.string.dlg_title_common);
        getDialog().setTextContent(R.string.dlg_msg_logout);
        getDialog().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                close(AccountTransactionsActivity.WindowCloseState.CLOSE_LOGOUT_SUCESS);
            }
        });
        getDialog().setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(AccountTransactionsActivity.WindowCloseState.CLOSE_LOGOUT_CANCEL);
            }
        });
    }

    private void logout() {
        AppStateManager.getInstance().clearUserWealth();
        AppPreferenceStore.getInstance(this).clearUserInfo();
        SessionState.getInstance(this).setActive(false);
        SessionState.getInstance(this).clear();
        SettingsManager.getInstance(this).setLoggedIn(false);
        SettingsManager.getInstance(this).setAutoLogin(false);
        final String path = OpPathLabels.getPath();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                LogoutRequest request = new LogoutRequest(AccountLogoutActivity.this);
                request.setPath(path);
                request.send();
            }
        });
        showToast(R.string.set_logout_successful, Toast.LENGTH_SHORT);
    }

    private void close(AccountTransactionsActivity.WindowCloseState state) {
        Intent data = new Intent();
        data.putExtra("WINDOW_CLOSE_STATE", state.getValue());
        data.putExtra("SESSION_ID", AppPreferenceStore.getInstance(this).getSID());
        setResult(RESULT_OK, data);
        finish();
    }
}
