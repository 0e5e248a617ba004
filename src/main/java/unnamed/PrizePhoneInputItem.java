/*
 * Shows a phone-number input for a prize above a footer, and submits the number on a background
 * task. The input's commit listener runs submitPhone, which validates locally, shows a blocking
 * loading dialog and sends the request. Results update the data item and refresh the list adapter
 * on the UI thread. The focus-lost listener copies the typed text into the data's label, which
 * bindData reads back into the input, so a recycled row keeps what was typed.
 */
package unnamed;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.regex.Pattern;

public class PrizePhoneInputItem extends PrizeGiftFooterCell<LabeledValue> {
	private PhoneInputView phoneInputView;
	private LinearLayout rootLayout;
	/**
	 * List whose adapter is refreshed after a submission changes the data; its adapter is cast to
	 * BaseAdapter.
	 */
	private AbsListView listView;

	public PrizePhoneInputItem(MarketBaseActivity activity,
			AbsListView listView, LabeledValue data) {
		super(activity, data);
		this.listView = listView;
		initViews();
	}

	private void initViews() {
		rootLayout = new LinearLayout(getActivity());
		rootLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		rootLayout.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity()
				.getResDrawable(R.drawable.bg_list_item)));

		int padding = getActivity().getDimenOffset(
				R.dimen.list_icon_padding_left);
		rootLayout.setPadding(padding, 0, padding, 0);

		rootLayout.setOrientation(LinearLayout.VERTICAL);

		phoneInputView = new PhoneInputView(getActivity());
		phoneInputView.setOnCommitListener(new PhoneInputView.CommitListener() {

			@Override
			public void onCommit() {
				submitPhone();
			}
		});
		phoneInputView.setOnFocusLostListener(new PhoneInputView.FocusLostListener() {

			@Override
			public void onFocusLost() {
				getData().setLabel(
						phoneInputView.getInputText());
			}
		});

		rootLayout.addView(phoneInputView.getRootLayout(),
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		View footerView = createFooter();
		rootLayout.addView(footerView);
	}

	protected void submitPhone() {
		// Checks run in order: empty input, then exactly eleven digits, then network; e.g.
		// "1234567890" (ten digits) fails the pattern and stops with the incorrect-number toast.
		if (StringUtils2.isEmpty(phoneInputView.getInputText())) {
			getActivity().showToast(
					getActivity().getResString(
							R.string.immediately_register_cellphone_input_hint),
					0);
			return;
		} else {
			if (!Pattern.matches("^\\d{11}$", phoneInputView
					.getInputText())) {
				getActivity().showToast(
						getActivity().getResString(R.string.cellphone_num_incorrect),
						0);

				return;
			}
		}

		if (MarketApplication.isNetworkDisabled()) {
			getActivity().showToast(
					getActivity().getResString(R.string.network_retry), 0);
			return;
		}

		// Appends an operation id to OpPathLabels; the request below sends the resulting path.
		OpPathLabels.appendId(39190529L);
		final LoadingDialog dialog = new LoadingDialog(getActivity());
		// Not cancelable, so the user waits until the worker thread dismisses it.
		dialog.setCancelable(false);
		dialog.setDialogTitleResource(R.string.waiting);
		dialog.show();

		TaskRunner.execute(new Runnable() {

			@Override
			public void run() {
				ClearPrizeResult result = new ClearPrizeResult();
				PrizePhoneRequest request = new PrizePhoneRequest(getActivity());
				request.setPath(OpPathLabels.getPath());
				// Success requires send() to return 200; any other value shows the generic
				// submit-failure toast.
				if (200 == request.setInput(new Object[]{
						getData()
								.getPrizeId(), phoneInputView.getInputText()})
						.setOutput(new Object[]{result}).send()) {
					// Code 0 stores the number on the data item; code 2 shows the server message
					// and sets phone state 1; other codes only show the message. Both data changes
					// trigger notifyDataSetChanged on the UI thread so the adapter can rebuild the
					// row.
					if (result.getCode() == 0) {
						getData().setPhoneNumber(
								phoneInputView
										.getInputText().toString());

						getActivity().runOnUi(new Runnable() {

							@Override
							public void run() {
								((BaseAdapter) listView
										.getAdapter())
										.notifyDataSetChanged();
							}
						});

					} else if (result.getCode() == 2) {
						getActivity().showToast(result.getMessage(), 0);
						getData().setPhoneState(1);

						getActivity().runOnUi(new Runnable() {

							@Override
							public void run() {
								((BaseAdapter) listView
										.getAdapter())
										.notifyDataSetChanged();
							}
						});
					} else {
						getActivity().showToast(result.getMessage(), 0);
					}

				} else {
					getActivity().showToast(
							getActivity().getResString(
									R.string.prize_phone_number_submit_fail),
							0);
				}

				// Dismissed after every outcome, including a failed send.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public void bindData() {
		if (getData() != null) {
			phoneInputView.setTitle(getActivity()
					.formatResString(R.string.dlg_myprize_phone_title,
							new Object[]{getData().getPrizeValue()}));
			setFooterType(getData().getPrizeType());
			setFooterText(FormatUtils.nullToEmpty(getData()
					.getFooterText()));
			phoneInputView.setSubtitle(getActivity().getResString(
					R.string.dlg_prize_phone_content));
			phoneInputView
					.setFooterText(getActivity().getResString(
							R.string.dlg_prize_phone_describe));

			// Restores the text saved by the focus-lost listener.
			phoneInputView.setInputText(getData().getLabel());
		}
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

}
