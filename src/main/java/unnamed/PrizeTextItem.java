/*
 * List row that reuses the app-card holder but replaces its rank icon with a centred one-line text
 * view, 32dp wide. getRankIconView creates that view and setText updates it afterwards.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

public class PrizeTextItem extends AppCardHolder {

	private TextView textView;

	public PrizeTextItem(MarketBaseActivity activity,
			ListAdapterBase callback, AppInfo data) {
		super(activity, callback, data);

	}

	public PrizeTextItem(MarketBaseActivity activity,
			ListAdapterBase callback, AppInfo appInfo, int h,
			List<Long> bitmaps) {
		super(activity, callback, appInfo, h, bitmaps);
	}

	public void setText(CharSequence text) {
		// Does nothing until getRankIconView has created the view. Layout requests are enabled
		// only around the text change, so the new text can resize the row, and are blocked again
		// afterwards.
		if (textView != null) {
			enableRequestLayout();
			textView.setText(text);
			disableRequestLayout();
		}
	}

	public View getRankIconView() {
		textView = new TextView(getActivity());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimenOffset(
				R.dimen.text_size_16_pt));
		textView.setTextColor(getActivity()
				.getResColor(R.color.item_content));
		textView.setGravity(Gravity.CENTER);
		textView.setLines(1);
		return textView;
	}

	public int getRankIconWidth() {
		return getActivity().dipToPx(32.0F);
	}

}
