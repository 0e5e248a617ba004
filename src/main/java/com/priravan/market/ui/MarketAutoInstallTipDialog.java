/*
 * Shows a dialog-style activity about starting auto-install, with a single positive button.
 * Tapping it opens the accessibility settings, shows the auto-install bar and closes the dialog.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;

import com.azyx.play.R;

public class MarketAutoInstallTipDialog extends DialogActivity
{
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Hiding the negative and neutral buttons leaves only one action, with no choice to
        // cancel.
        this.getDialogLayout().setNegativeButtonVisible(false);
        this.getDialogLayout().setNeutralButtonVisible(false);
        this.getDialogLayout().setBottomDividerDrawable(this.getResources().getDrawable(R.color.dlg_divider_color));
        this.getDialogLayout().setTitle(R.string.dlg_title_start_auto_install_soft);
        final View inflate = this.getLayoutInflater().inflate(R.layout.assist_auto_install_dialog_layout, null);
        this.getDialogLayout().setContentView(inflate);
        this.getDialogLayout().setPositiveButtonText(R.string.dlg_msg_auto_install_button_text);
        this.getDialogLayout().setPositiveButtonListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Settings are opened and the bar is shown before finish, so both happen before
                // this dialog closes.
                MarketAutoInstallTipDialog.this.openAccessibilitySettings();
                MarketAutoInstallTipDialog.this.showAutoInstallBar();
                MarketAutoInstallTipDialog.this.finish();
            }
        });
    }
}
