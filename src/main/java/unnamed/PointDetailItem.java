/*
 * Shows one PointDetail entry as a list card inflated from a layout, with a point value, time,
 * content and a divider. The caller pushes text, colors and background into the card through the
 * setters after construction. bindView and unbindView do nothing, so nothing is refreshed
 * automatically when the card is reused.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class PointDetailItem extends BaseCardItem<PointDetail> implements ItemView {
	private RelativeLayout rootView;
	private TextView pointView;
	private TextView timeView;
	private TextView contentView;
	private RelativeLayout divideView;

	public PointDetailItem(MarketBaseActivity activity,  final PointDetail pointDetail) {
		super(activity,pointDetail);
		initViews();
	}
	
	@Override
	public View getRootView(){
		return rootView;
	}
	
	public void setPoint(String pointStr){
		pointView.setText(pointStr);
	}
	
	public void setPointColor(int color){
		pointView.setTextColor(color);
	}
	
	public void setTime(String timeStr){
		timeView.setText(timeStr);
	}
	
	public void setContent(String content){
		contentView.setText(content);
	}
	
	public void setDivideBackground(Drawable drawable){
		divideView.setBackgroundDrawable(drawable);
	}

	@Override
	public void bindView() {

	}

	@Override
	public void unbindView() {

	}

	private void initViews() {
		// The layout's root and its iv_divide view both have to be RelativeLayouts, or these casts
		// throw ClassCastException.
		rootView = (RelativeLayout) getActivity().inflateView(R.layout.point_detail_list_item);
		pointView = (TextView) rootView.findViewById(R.id.tv_point);
		timeView = (TextView) rootView.findViewById(R.id.tv_time);
		contentView = (TextView) rootView.findViewById(R.id.tv_content);
		divideView=(RelativeLayout)rootView.findViewById(R.id.iv_divide);
	}
}
