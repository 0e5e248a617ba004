/*
 * Builds a loading dialog with a spinner image, a title and a message stacked and centered,
 * wrapped in an AlertDialogView with its own title and buttons hidden. The window is sized to wrap
 * its content, and touches outside it do not cancel it. The constructor calls createContentView,
 * which creates the title and message text views, so every text setter depends on the constructor
 * having finished. The resource-id setters resolve strings through the activity and hand them to
 * the CharSequence setters. Showing and hiding delegate to the base dialog's showDialog and
 * dismissDialog.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketImageView;
import com.azyx.play.R;

public class LoadingDialog extends BaseMarketDialog{
	
	private TextView titleView;
	private TextView messageView;
	private MarketImageView imageView;
	
	public LoadingDialog(MarketBaseActivity activity) {
		super(activity);
		contentView = new AlertDialogView(activity);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_load);
		contentView.setTitleVisible(false);
		contentView.setButtonsVisible(false);
		// The content view is built here, so titleView and messageView are assigned before any
		// setter can run.
		contentView.setContentView(createContentView());
		getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		setContentView(contentView);
		setCanceledOnTouchOutside(false);
	}
	private View createContentView(){
		MarketBaseActivity activity = getActivity();
		
		RelativeLayout rl = new RelativeLayout(activity);
		imageView = new MarketImageView(getContext());
		// The id is required because the title's BELOW rule anchors to it; without an id the title
		// would not be placed under the spinner.
		imageView.setId(R.id.dlg_progress);
		imageView.setImageDrawable(getActivity().loadDrawable(R.drawable.spinner));
		RelativeLayout.LayoutParams ivLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.addView(imageView,ivLp);
		
		titleView = new TextView(activity);
		// The title needs an id for the same reason, since the message is positioned below it.
		titleView.setId(R.id.dlg_txt_title);
		titleView.setTextColor(getActivity().loadColor(R.color.dlg_msg));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().loadDimension(R.dimen.dlg_msg_title_size));
		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLp.addRule(RelativeLayout.BELOW,imageView.getId());
		rl.addView(titleView,titleLp);
		
		// The message gets no id because nothing is laid out below it.
		messageView = new TextView(activity);
		messageView.setTextColor(getActivity().loadColor(R.color.dlg_msg));
		// The message reuses the title's color and text size, so the two lines look alike.
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().loadDimension(R.dimen.dlg_msg_title_size));
		messageView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		messageLp.addRule(RelativeLayout.BELOW,titleView.getId());
		rl.addView(messageView,messageLp);
		return rl;
	}
	
	public void setDialogTitleResource(int resid)
	  {
	    // The id is resolved through the activity's loadString before being passed to
	    // setDialogTitle.
	    this.setDialogTitle(this.getActivity().loadString(resid));
	  }
	
	  /**
	   * 设置对话框标题
	   * 
	   * @param title
	   */
	public void setDialogTitle(CharSequence title)
	  {
	    titleView.setText(title);
	  }
	
	  /**
	   * 设置对话框消息
	   * 
	   * @param message
	   */
	public void setDialogMessage(CharSequence message)
	  {
	    messageView.setText(message);
	  }

	/** Sets the message from a string resource. */
	public void setMessageRes(int resid) {
		setDialogMessage(getActivity().loadString(resid));
	}

	/** Same as {@link #setMessageRes}. */
	public void setMessage(int resid) {
		setMessageRes(resid);
	}

	/** Same as {@link #showDialog()}. */
	public void showLoading() {
		showDialog();
	}

	/** Same as {@link #dismissDialog()}. */
	public void hideLoading() {
		dismissDialog();
	}
	
}
