/*
 * Shows a one-button confirmation that a phone number was submitted, with the number shown in a
 * highlight colour. On destroy it trims the operation path back to the last UI node and asks
 * AppManager to show the next pending item.
 */
package com.priravan.market.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.control.AppManager;
import com.azyx.play.R;

import unnamed.DialogMessageLayout;
import unnamed.StringUtils2;
import unnamed.OpPathLabels;

public class MarketSubmitPhoneSuccessDialog extends DialogActivity {
	private String phoneNumber;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showSuccessContent reads this value's length, so the extra must be present.
		phoneNumber = getIntent().getStringExtra("EXTRA_PHONE_NUMBER");
		showSuccessContent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OpPathLabels.removeToLastUiNode();
		OpPathLabels.beginBackward();
		AppManager.getInstance(this).showNextPending();
	}

	private void showSuccessContent() {
		final DialogMessageLayout messageLayout = new DialogMessageLayout(this, this);
		initResources().setTitle(R.string.dlg_phone_number_submit_success);
		initResources().setContentView(messageLayout,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		initResources().setPositiveButtonText(R.string.i_know_it);
		initResources().setNegativeButtonVisible(false);
		initResources().setNeutralButtonVisible(false);
		messageLayout.setFirstLineSpacing(0, 1.3f);
		String line1 = formatString(R.string.dlg_submit_success_title,
				new Object[] { phoneNumber });
		// The colour span covers the last phoneNumber.length() characters of line1. For example, a
		// 20-character line1 with an 11-digit number colours indices 9 to 20, which assumes the
		// formatted string ends with the number.
		messageLayout.setTxtFirst(StringUtils2.setColorSpan(line1
				+ "\n" + getStringById(R.string.dlg_submit_success_content),
				getColorValue(R.color.general_rule_c_7), line1.length()
						- phoneNumber.length(), line1.length()));
		messageLayout.setSecondVisibility(View.GONE);
	}

}
