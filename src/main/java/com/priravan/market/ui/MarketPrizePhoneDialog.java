/*
 * Shows the prize phone-number dialog, where the user enters a mobile number for a redeemed or
 * drawn prize. The prize comes from AppStateManager's redeem response, and EXTRA_FROM picks the
 * title, texts and path ids. Submitting validates the input, then sends it with the prize id on a
 * background task behind a non-cancellable loading dialog. Success opens
 * MarketSubmitPhoneSuccessDialog, and the cancel button opens MarketGiveUpWriteDialog. onDestroy
 * removes the path id added in onCreate and asks AppManager for the next pending dialog.
 */
package com.priravan.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.azyx.play.R;

import java.util.regex.Pattern;

import unnamed.AppStateManager;
import unnamed.ClearPrizeResult;
import unnamed.DrawGift;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.OpPathLabels;
import unnamed.PhoneInputView;
import unnamed.PrizePhoneRequest;
import unnamed.StringUtils2;
import unnamed.TaskRunner;

public class MarketPrizePhoneDialog extends DialogActivity {

	private DrawGift prize;

	private PhoneInputView phoneInput;

	/**
	 * Entry source, defaulting to 1. A value of 2 selects the lottery title, and the value is
	 * forwarded to the give-up dialog.
	 */
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		from = getIntent().getIntExtra("EXTRA_FROM", 1);

		if (from == 1) {
			OpPathLabels.appendId(39387136L);
		} else {
			OpPathLabels.appendId(39452672L);
		}

		prize = AppStateManager.getInstance().getRedeemResponse();

		setupViews();
		// The width is 94% of the shorter screen side, truncated: a 720-pixel short side gives 676
		// pixels.
		getWindow().setLayout((int) (getMinScreenSide() * 0.94),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the path id appended in onCreate, chosen by the same test on from.
		if (from == 1) {
			OpPathLabels.removeBackward(39387136L, true);
		} else {
			OpPathLabels.removeBackward(39452672L, true);
		}

		OpPathLabels.removeToLastUiNode();// 删除最后页面路径
		OpPathLabels.beginBackward();

		AppManager.getInstance(this).showNextPending();
	}

	private void setupViews() {

		// The dialog's own positive button does the submitting in place of the view's button.
		phoneInput = new PhoneInputView(this) {// 隐藏提交按钮

			@Override
			protected boolean showCommitButton() {
				return false;
			}
		};

		// Both titles are formatted with the prize count; only the from==2 path adjusts the title
		// height.
		if (from == 2) {
			initResources().setLotteryTitleHeight();
			initResources().setTitle(R.string.dlg_congratulate_title);
			phoneInput
					.setTitle(getFormattedString(
							R.string.dlg_prize_phone_draw_title,
							prize.getPrizeCount()));
		} else {
			initResources().setTitle(R.string.dlg_redeem_success_title);
			phoneInput
					.setTitle(getFormattedString(
							R.string.dlg_prize_phone_redeem_title,
							prize.getPrizeCount()));
		}

		phoneInput.setSubtitle(getStringRes(R.string.dlg_prize_phone_content));

		phoneInput.setFooterText(getStringRes(R.string.dlg_prize_phone_describe));

		initResources().setContentView(phoneInput.getRootLayout(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		initResources().setPositiveButtonText(getStringRes(R.string.commit));

		initResources()
				.setPositiveButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Checks run in order and stop at the first failure: empty input, then
						// anything other than exactly eleven digits ("1234567890" fails,
						// "12345678901" passes), then a disabled network. Only input that passes
						// all three is sent.
						if (StringUtils2.isEmpty(phoneInput.getInputText())) {
							showToast(getStringRes(R.string.immediately_register_cellphone_input_hint), Toast.LENGTH_SHORT);
						} else if (!Pattern.matches("^\\d{11}$",
								phoneInput.getInputText())) {
							showToast(getStringRes(R.string.cellphone_num_incorrect), Toast.LENGTH_SHORT);
						} else if (MarketApplication.isNetworkDisabled()) {
							showToast(getStringRes(R.string.network_retry), Toast.LENGTH_SHORT);
						} else {
							
							// A separate path id marks the submit, and the request below carries
							// the full current path.
							if (from == 1) {
								OpPathLabels
										.appendId(39387137L);
							} else {
								OpPathLabels
										.appendId(39452673L);
							}

							final LoadingDialog dialog = new LoadingDialog(
									MarketPrizePhoneDialog.this);
							// The loading dialog is not cancellable, so the user waits for the
							// request; it is dismissed after either outcome.
							dialog.setCancelable(false);
							dialog.setDialogTitleResource(R.string.waiting);
							dialog.show();

							TaskRunner
									.runTask(new Runnable() {

										@Override
										public void run() {

											ClearPrizeResult resultStateInfo = new ClearPrizeResult();

											PrizePhoneRequest PhoneReq = new PrizePhoneRequest(
													getApplicationContext());
											PhoneReq.setStatPath(OpPathLabels
													.getPath());

											int statusCode = PhoneReq
													.submitPhone(
															prize.getPrizeId(),
															phoneInput
																	.getInputText())
													.setInput(
															new Object[] { resultStateInfo })
													.send();

											// Success needs both HTTP status 200 and result code
											// 0. A 200 with another code shows the server's
											// message, and any other status shows a generic
											// failure.
											if (200 == statusCode) {
												Logger.debug("resultStateInfo:"
														+ resultStateInfo);

												if (resultStateInfo.getCode() == 0) {

													Intent recordIntent = new Intent(
															MarketPrizePhoneDialog.this,
															MarketSubmitPhoneSuccessDialog.class);
													recordIntent
															.putExtra(
																	"EXTRA_PHONE_NUMBER",
																	phoneInput
																			.getInputText());
													// Started with FLAG_ACTIVITY_NEW_TASK; the entered
													// number travels in EXTRA_PHONE_NUMBER.
													recordIntent
															.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(recordIntent);

													finish();
												} else {
													showToast(resultStateInfo
															.getMessage(), Toast.LENGTH_SHORT);
												}
											} else {
												showToast(getStringRes(R.string.prize_phone_number_submit_fail), Toast.LENGTH_SHORT);
											}

											if (dialog != null) {
												dialog.dismiss();
											}
										}
									});

						}
					}
				});

		initResources().setNegativeButtonText(R.string.dlg_prize_phone_cancel);
		initResources()
				.setNegativeButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Giving up replaces this dialog with the give-up dialog and passes from
						// along.
						Intent recordIntent = new Intent(
								MarketPrizePhoneDialog.this,
								MarketGiveUpWriteDialog.class);
						recordIntent.putExtra("EXTRA_FROM", from);
						recordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(recordIntent);
						
						finish();
					}
				});
	}
}
