/*
 * Builds the list row shown for a prize once its phone number has been handled: a centred title, a
 * boxed line with a fixed prefix and the number, an explanatory message and a footer. The view
 * tree is built once in the constructor; bindData only sets text, choosing between two text sets
 * based on the data's phone state. The background is fixed at construction by the highlight flag.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class PrizePhoneSubmittedItem extends PrizeGiftFooterCell<DrawGift> {
	private LinearLayout rootLayout;

	/**
	 * Scratch params reused for each child; every assignment is a new object, so later
	 * reassignment does not affect views already added.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private TextView titleView;
	private TextView messageView;
	/**
	 * True picks the list-item background, false the normal shape; it is read only in initViews,
	 * so it must be assigned before initViews runs.
	 */
	private boolean useHighlightBackground;
	private TextView phoneView;

	public PrizePhoneSubmittedItem(MarketBaseActivity activity,
			AbsListView absListView, DrawGift data,
			boolean useHighlightBackground) {
		super(activity, data);
		this.useHighlightBackground = useHighlightBackground;
		initViews();
	}

	private void initViews() {
		rootLayout = new LinearLayout(getActivity());
		rootLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		if (useHighlightBackground) {
			rootLayout.setBackgroundDrawable(DrawableUtils
					.copyDrawable(getActivity().getResDrawable(
							R.drawable.bg_list_item)));
		} else {
			rootLayout.setBackgroundDrawable(DrawableUtils
					.copyDrawable(getActivity().getResDrawable(
							R.drawable.bg_item_normal_shape)));
		}
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = getActivity().getDimenOffset(
				R.dimen.list_icon_padding_left);
		rootLayout.setPadding(padding, 0, padding, 0);

		titleView = new TextView(getActivity());
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.general_rule_f_1));
		titleView.setTextColor(getActivity().getResColor(R.color.general_rule_c_7));
		titleView.setSingleLine();
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView.setGravity(Gravity.CENTER);
		// Top padding of contentPadding separates the single-line centred title from the top of
		// the row.
		titleView.setPadding(0, contentPadding, 0, 0);
		rootLayout.addView(titleView, layoutParams);

		LinearLayout submitSuccessRow = new LinearLayout(getActivity());
		submitSuccessRow.setOrientation(LinearLayout.HORIZONTAL);
		submitSuccessRow.setGravity(Gravity.CENTER_VERTICAL);
		submitSuccessRow.setBackgroundDrawable(DrawableUtils
				.copyDrawable(getActivity().getResDrawable(
						R.drawable.input_txt_normal)));

		TextView prefTextView = new TextView(getActivity());
		// Formatted with an empty argument so the prefix stands alone and the number sits in
		// phoneView with its own colour.
		prefTextView.setText(getActivity().formatResString(
				R.string.dlg_submit_success_title, new Object[]{""}));
		prefTextView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.general_rule_f_6));
		prefTextView.setTextColor(getActivity().getResColor(
				R.color.general_rule_c_5));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = getActivity().dipToPx(8.0F);
		submitSuccessRow.addView(prefTextView, layoutParams);

		phoneView = new TextView(getActivity());
		phoneView.setSingleLine();
		phoneView.setPadding(getActivity().dipToPx(4.0F), 0,
				getActivity().dipToPx(4.0F), 0);
		phoneView
				.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.general_rule_f_6));
		phoneView.setTextColor(getActivity().getResColor(
				R.color.general_rule_c_3));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		submitSuccessRow.addView(phoneView, layoutParams);

		// The number box has a fixed height and a top margin separating it from the title.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getActivity().getDimenOffset(
						R.dimen.dlg_prize_phone_telephone_height));
		layoutParams.topMargin = getActivity().getDimenOffset(
				R.dimen.prize_phone_button_margin_top);
		rootLayout.addView(submitSuccessRow, layoutParams);

		messageView = new TextView(getActivity());
		// 1.3 times line spacing for the multi-line message, with contentPadding on all four
		// sides.
		messageView.setLineSpacing(0, 1.3f);
		messageView.setPadding(contentPadding, contentPadding,
				contentPadding, contentPadding);
	
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimenOffset(R.dimen.banner_action_item_txt_desc_and_time));
		messageView.setTextColor(getActivity().getResColor(
				R.color.action_to_start_txt));
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.addView(messageView, layoutParams);

		View footerView = createFooter();
		// The footer gets a fixed height instead of wrapping its content.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getActivity().getDimenSize(R.dimen.prize_bottom_text_height));
		rootLayout.addView(footerView, layoutParams);
	}

	public void bindData() {
		if (getData() != null) {
			setTitle(getActivity().formatResString(
					R.string.dlg_myprize_phone_title,
					new Object[]{getData().getPrizeValue()}));
			setFooterType(getData().getPrizeType());
			setFooterText(FormatUtils.nullToEmpty(getData()
					.getFooterText()));

			CharSequence message = null;
			// Phone state 1 replaces the number with the not-filled-in text and uses the overdue
			// message; any other state shows the stored number, null becoming empty, with the
			// success message.
			if (getData().getPhoneState() == 1) {
				setPhoneText(getActivity().getResString(
						R.string.my_prize_phone_number_unwrite));

				// The overdue message names where the prize came from: prize type 1 inserts the
				// lottery string, every other type the point-redeem string.
				message = getActivity()
						.formatResString(R.string.my_prize_phone_unwrite_overdue,
								new Object[]{getData()
										.getPrizeType() == 1 ? getActivity()
										.getResString(R.string.lottery)
										: getActivity()
												.getResString(R.string.point_redeem)});
			} else {
				setPhoneText(FormatUtils.nullToEmpty(getData()
						.getPhoneNumber()));
				message = getActivity().getResString(
						R.string.dlg_submit_success_content);
			}

			setMessage(message);
		}
	}

	private void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private void setMessage(CharSequence message) {
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	private void setPhoneText(CharSequence phoneText) {
		if (phoneView != null) {
			phoneView.setText(phoneText);
		}
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

}
