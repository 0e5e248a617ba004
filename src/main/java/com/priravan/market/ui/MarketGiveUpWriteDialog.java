/*
 * Asks whether to give up filling in the prize phone form. Continuing reopens
 * MarketPrizePhoneDialog with the caller's "EXTRA_FROM" value, or 1 if absent, while giving up
 * only closes. However the dialog ends, onDestroy rewinds the operation path to the last UI node,
 * begins backward navigation and asks AppManager to show the next pending item.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.control.AppManager;
import com.azyx.play.R;

import unnamed.DialogMessageLayout;
import unnamed.OpPathLabels;

/*放弃填写*/
public class MarketGiveUpWriteDialog extends DialogActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialogContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the continue path, so the path is rewound even when the
        // form is reopened.
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
        AppManager.getInstance(this).showNextPending();
    }

    private void setupDialogContent() {
        DialogMessageLayout dialogMessageLayout = new DialogMessageLayout(this, this);
        // The two lines of text are set on one message layout that fills the dialog's width.
        dialogMessageLayout.setTxtFirst(getResString(R.string.dlg_give_up_first_line));
        dialogMessageLayout.setTxtSecond(getResString(R.string.dlg_give_up_second_line));
        getDialog().setContentView(dialogMessageLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getDialog().setPositiveButtonText(getResString(R.string.dlg_continue_write));
        getDialog().setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketGiveUpWriteDialog.this, MarketPrizePhoneDialog.class);
                // Forwards the caller's origin so the reopened form sees the same source.
                intent.putExtra("EXTRA_FROM", getIntent().getIntExtra(
                        "EXTRA_FROM",
                        1));
                // Started as a new task before this dialog finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        getDialog().setNegativeButtonText(R.string.dlg_give_up_write);
        getDialog().setNegativeButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Giving up only closes; the follow-up work happens in onDestroy.
                finish();
            }
        });
    }
}
