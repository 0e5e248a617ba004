/*
 * Action bar whose standard title is hidden and whose center shows a single-line, tappable text on
 * a pull-down background. Taps go to an optional OnTagMenuClickListener, which receives the text
 * view.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class TagMenuTitleView extends TitleActionBar{
	private TextView tagMenuText;
	private OnTagMenuClickListener onTagMenuClickListener;
	public TagMenuTitleView(MarketBaseActivity activity) {
		super(activity);
		// The base title is hidden, so only the center text is shown.
		setTitleVisibility(View.GONE);
	}
	
	public String getTagMenuText() {
		// Needs createCenterView to have run first; before that, tagMenuText is null and this call
		// throws.
		return tagMenuText.getText().toString();
	}

	public void setOnTagMenuClickListener(
			OnTagMenuClickListener onTagMenuClickListener) {
		this.onTagMenuClickListener = onTagMenuClickListener;
	}

	public void setTagMenuText(CharSequence text){
		// Ignored until createCenterView has created the text view.
		if(null != tagMenuText){
			tagMenuText.setText(text);
		}
	}
	
	public void setTagMenuVisibility(int visibility){
		if(null != tagMenuText){
			tagMenuText.setVisibility(visibility);
		}
	}
	
	
	@Override
	public View createCenterView() {
		RelativeLayout retLayout = new RelativeLayout(activity);
		
		// Each call creates a new text view, which replaces the one that the setters act on.
		tagMenuText = new TextView(activity);
		tagMenuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimension(R.dimen.action_title_text_size));
		tagMenuText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until a listener is set.
				if(null != onTagMenuClickListener){
					onTagMenuClickListener.onTagMenuClick(tagMenuText);
				}
			}
		});
		tagMenuText.setTextColor(activity.loadColor(R.color.txt_action_bar));
		tagMenuText.setGravity(Gravity.CENTER_VERTICAL);
		tagMenuText.setBackgroundDrawable(activity.loadDrawable(R.drawable.ic_ab_pulldown_normal));
		tagMenuText.setSingleLine();
		
		RelativeLayout.LayoutParams tagMenuParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		
		// Centered vertically in the full-height parent.
		tagMenuParams.addRule(RelativeLayout.CENTER_VERTICAL);
		retLayout.addView(tagMenuText,tagMenuParams);
		return retLayout;
	}

	public interface OnTagMenuClickListener{
		void onTagMenuClick(View v);
	}
}
