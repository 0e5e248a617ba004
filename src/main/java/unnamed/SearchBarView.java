/*
 * Builds a search bar: a RelativeLayout with a search icon and a single-line hint text, placed
 * inside this LinearLayout. Tapping the hint or the bar records a click and opens the search
 * activity, passing the current hint as keywords when the keyword cache has entries.
 * setSearchKeywords replaces the hint and plays a scale-and-fade animation built once in
 * initViews.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.SearchActivityFromMain;
import com.azyx.play.R;

public class SearchBarView extends LinearLayout implements View.OnClickListener{
	protected MarketBaseActivity activity;
	private TextView searchHintView;
	private ImageView searchIcon;
	private RelativeLayout rootLayout;
	/**
	 * Built once and reused; each setSearchKeywords call restarts it on the hint view.
	 */
	private AnimationSet animationSet = new AnimationSet(true);
	public SearchBarView(MarketBaseActivity activity) {
		super(activity);
		this.activity = activity;
		// Views are built here, so getEditView and getRootLayoutView return them right after
		// construction.
		initViews();
	}
    
	private void initViews(){
		rootLayout = new RelativeLayout(activity){
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}
		};
		rootLayout.setBackgroundDrawable(activity.getDrawableById(R.drawable.actionbar_edit_shape));
		rootLayout.setOnClickListener(this);
		//搜索按钮
		searchIcon = new ImageView(activity);
		// The hint view is laid out RIGHT_OF this id, so the icon needs it.
		searchIcon.setId(R.id.action_search_icon);
		searchIcon.setImageDrawable(activity.getDrawableById(R.drawable.ic_search));
		// Not clickable, so taps on the icon reach the root layout's listener.
		searchIcon.setClickable(false);
		RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, activity.getDimensionPx(
						R.dimen.action_bar_search_height));
		searchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchIconParams.leftMargin = activity.getDimensionOffsetPx(R.dimen.two_dim_code_right_margin);
		rootLayout.addView(searchIcon,searchIconParams);
		
		//搜索输入框
		searchHintView = new TextView(activity){
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}
		};
		searchHintView.setHint(R.string.actionbar_search_hint);
		searchHintView.setId(R.id.action_search);
		searchHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,activity.getDimensionPx(
				R.dimen.action_editsearch_hint_size));
		searchHintView.setHintTextColor(activity.getColorById(R.color.action_bar_editsearch_hint_color));
		// A plain TextView with no focus or cursor; it acts as a button that opens search, not as
		// an input field.
		searchHintView.setFocusable(false);
		searchHintView.setCursorVisible(false);
		searchHintView.setLines(1);
		searchHintView.setEllipsize(TextUtils.TruncateAt.END);
		searchHintView.setTag(new MenuItem(-1, -1, null, null));
		searchHintView.setOnClickListener(this);
		searchHintView.setBackgroundDrawable(null);
		searchHintView.setPadding(activity.dipToPx(3), 0, 0, 0);
		searchHintView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams searchHintViewParams = 
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
						activity.getDimensionPx(R.dimen.action_bar_search_height));
		searchHintViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		searchHintViewParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
		//条码的图标宽度
		searchHintViewParams.rightMargin = activity.getDimensionOffsetPx(R.dimen.two_dim_code_width);
		rootLayout.addView(searchHintView, searchHintViewParams);
		
		//设置rootlayout
		LinearLayout.LayoutParams rootLayoutParams = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						activity.getDimensionPx(R.dimen.action_bar_search_height));
		setGravity(Gravity.CENTER);
		rootLayoutParams.leftMargin = rootLayoutParams.rightMargin = activity.dipToPx(1);
		addView(rootLayout,rootLayoutParams);
		// Scales from half size to full around the view's centre while fading in; the set's
		// setDuration(500) applies to both children, so each runs 500 ms.
		ScaleAnimation scaleAnima = new ScaleAnimation(0.5f, 1, 0.5f,1,
				Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(100);
		scaleAnima.setDuration(400);
		animationSet.addAnimation(scaleAnima);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setDuration(500);
	}
	
	public TextView getEditView(){
		return searchHintView;
	}
	
	@Override
	public void onClick(View v) {
		// Hint and bar taps are handled alike; the bar's own tag, when a BaseModel, is reported as
		// an ad click before search opens.
		if (v == searchHintView || v == rootLayout) {
			OpPathLabels.record(27262981L);
			if (getTag() instanceof BaseModel) {
				AdAnalyticsManager.getInstance().recordClicked(((BaseModel)getTag()));
			}
			Intent intent = new Intent();
			intent.setClass(activity, SearchActivityFromMain.class);
			// The trimmed hint is sent when the cache has keywords, otherwise null.
			intent.putExtra("SEARCH_KEYWORDS",
					KeywordCache.getInstance(activity).getKeywords().size() >0 ? getSearchKeywords():null);
			intent.putExtra("EXTRA_EXCUTE_ANIMATION", false);
			activity.startActivity(intent);
		}
	}
	
	private String getSearchKeywords(){
		// Reads the hint, not the text, since setSearchKeywords stores the keyword as the hint.
		return searchHintView != null ? searchHintView.getHint().toString().trim() : "";
	}
	
	public void setTwoDimcodeVisible(int visible) {
		if (AppPreferenceStore.getInstance(activity).getTwoDimcode() == 1) {
		}
	}
	
	public void setSearchKeywords(String keywords){
		// Replaces the hint and restarts the shared animation.
		searchHintView.setHint(keywords);
		searchHintView.startAnimation(animationSet);
	}
	
	public View getRootLayoutView(){
		return rootLayout;
	}
	
	public void setRootViewMargin(int marginTop){
		// The cast holds because rootLayout was added with LinearLayout.LayoutParams, a subclass
		// of MarginLayoutParams; the new margin is picked up at the next layout pass.
		ViewGroup.MarginLayoutParams rootlp = (ViewGroup.MarginLayoutParams)rootLayout.getLayoutParams();
		rootlp.topMargin = marginTop;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
