/*
 * Adds four tag labels to a single-row flow container under the grp_content_bottom view of an app
 * card. It fills those labels from the tag list of the card's AppInfo data. When a label is
 * tapped, it opens CategoryDetailActivity with extras chosen by the tag's type. Both constructors
 * first run the base-class constructor and then initLayout, which creates the container and,
 * through init, the four labels. bindTags reads getData() later and sets each label's visibility
 * and text. FlowLayout places its children left to right in one row and collapses any child that
 * would pass the right edge.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.model.TagInfo;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * 详情界面中的标签区域，放在软件最下面，用来显示软件标签
 */
@SuppressLint("NewApi")
public class AppTagsSection extends AppCardHolder {
	
	/**
	 * Exactly four labels exist. bindTags hides unused labels rather than removing them, so
	 * flowLayout keeps four children.
	 */
	private TextLabelView[] tagViews = new TextLabelView[4];
	/**
	 * Holds the list returned by getTags(). bindTags removes null entries from this list in place.
	 */
	private List<TagInfo> tags;
	private View contentBottomView = null;
	private FlowLayout flowLayout;
	 
	public AppTagsSection(MarketBaseActivity context, ListContext lc, AppInfo info) {
		super(context, lc, info);
		initLayout();
	}
	public AppTagsSection(MarketBaseActivity context, ListContext lc, AppInfo info, boolean showIndex) {
		super(context, lc, info, showIndex);
		initLayout();
	}
	/**
	 * Supplies an empty RelativeLayout that fills the width and wraps its height. The tags are
	 * added to flowLayout under grp_content_bottom instead.
	 */
	@Override
	public View createContentView() {
		//只是让大小合适
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(params);
		return layout;
	}
	protected boolean useContentView() {
		return true;
	}
	
	
	/**
	 * Depends on getRootView() already being built by the base constructor. The method is public,
	 * but each call adds another FlowLayout and four new labels, and tagViews then refers only to
	 * the newest set.
	 */
	public void initLayout(){
		//初始layout的参数
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentBottomView = getRootView().findViewById(R.id.grp_content_bottom);
		// The 6dp value becomes the horizontal gap between labels in pixels.
		int space = getActivity().dipToPx(6.0F);
		flowLayout = new FlowLayout(getActivity());
		flowLayout.setSpacing(space);
		((ViewGroup) contentBottomView).addView(flowLayout , params);
		init();
	}
	
	
	/**
	 * Each label gets 4dp of left and right padding and no vertical padding. The text size is
	 * passed with COMPLEX_UNIT_PX, so the value from getDimen is taken as pixels.
	 */
	private void init(){
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int padding = getActivity().dipToPx(4.0F);	
		//只创建四个
		for(int i = 0 ; i < 4 ; i++){
			tagViews[i] = new TextLabelView(getActivity());
			tagViews[i].setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX,getActivity().getDimen(R.dimen.text_size_14_pt));
			tagViews[i].setTextColor(getActivity().getColorById(R.color.tag_item_color));
			tagViews[i].setBackgroundDrawable(getActivity().getDrawableById(R.drawable.feautred_btn_open_old));
			tagViews[i].setPadding(padding, 0, padding, 0);
			flowLayout.addView(tagViews[i] , params);
		}
	}
	
	
	/**
	 * Hides all four labels when the data is null, when its tag list is null or when that list is
	 * empty. Otherwise it binds slots 0 to 3 and then lays them out again at once. Hidden labels
	 * are INVISIBLE, not GONE.
	 */
	public void bindTags() {
		if (getData() != null && ((AppInfo) getData()).getTags() != null) {
			tags = ((AppInfo) getData()).getTags();
			int tagSize = tags.size();
			if(tagSize == 0){
				for (int i = 0; i < tagViews.length; i++) {
					tagViews[i].setVisibility(View.INVISIBLE);
				}
				return;
			}
			//最多放4个
			for (int i = 0; i < tagViews.length && i < 4; i++) {
				if (i < tags.size()) {
					TagInfo tag = tags.get(i);
					//处理空数据
					while (tag == null) {
						tags.remove(i);
						if (i >= tags.size()) {
							break;
						}
						tag = tags.get(i);
					}
					// The tag can still be null here only when the removals ran out of entries at
					// or after index i.
					if (tag == null) {
						// 如果后面都没有了
						tagViews[i].setVisibility(View.INVISIBLE);
					} else {
						tagViews[i].setVisibility(View.VISIBLE);
						// The TagInfo is stored on the view, so the listener reads the tapped
						// label's own tag. A new listener is attached on every bind.
						tagViews[i].setTag(tag);
						tagViews[i].setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								// Returns without navigating when ClickThrottle.isFastClick(500)
								// is true.
								if(ClickThrottle.isFastClick(500)){
									return;
								}
								Object tag = view.getTag();
								if (tag instanceof TagInfo) {
									OpPathLabels.appendId(42008590L);
									TagInfo item = (TagInfo) tag;
									
									Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
									// Type 1 is a category. Subtype 0 sends the app's category
									// type as the id and the ebook string as the name, together
									// with the tag name, request type 0 and the hot flag. Any
									// other subtype parses the tag id with Integer.parseInt, which
									// throws NumberFormatException on a non-numeric id. A tag type
									// other than 0 or 1 still starts the screen, but with no
									// extras.
									if (item.getType() == 1) {//分类
										if (item.getSubType() == 0) {
											intent.putExtra("EXTRA_CATE_ID",((AppInfo) getData()).getCategoryType());
											intent.putExtra("EXTRA_CATE_NAME",getActivity().getString(R.string.ebook));
											intent.putExtra("EXTRA_TAG_NAME",item.getName());
											intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST",0);
											intent.putExtra("EXTRA_IS_HOT",true);
										} else {
											intent.putExtra("EXTRA_CATE_ID",Integer.parseInt(item.getId()));
											intent.putExtra("EXTRA_CATE_NAME",item.getName());
										}
										// EXTRA_SOFT_TYPE is 2 when the app's category type is 2,
										// and 1 for any other value.
										if (((AppInfo) getData()).getCategoryType() == 2) {
											intent.putExtra("EXTRA_SOFT_TYPE", 2);
										} else {
											intent.putExtra("EXTRA_SOFT_TYPE", 1);
										}
									} else if (item.getType() == 0) {
										// 标签
										intent.putExtra("EXTRA_TAG_ID",Integer.parseInt(item.getId()));
										intent.putExtra("EXTRA_TAG_NAME", item.getName());
									}
									getActivity().startActivity(intent);
								}
							}
						});
						tagViews[i].setText(tag.getName());
					}
				} else {// 超过数据　就不显示
					tagViews[i].setVisibility(View.INVISIBLE);
				}
				// Marks each label for measuring again, so that layoutChildren(true) below can
				// measure and place all of them immediately at the current width.
				tagViews[i].forceLayout();
			}
			 flowLayout.layoutChildren(true);
		} else {
			for (int i = 0; i < tagViews.length; i++) {
				tagViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * Measures and places children in one horizontal row. Its height comes from onMeasure and its
	 * child positions from layoutChildren.
	 */
	static final class FlowLayout extends ViewGroup {
        private int spacing;
		public FlowLayout(Context context) {
			super(context);
		}
		
		public void setSpacing(int spacing){
			this.spacing = spacing;
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			layoutChildren(false);
		}
		
		/**
		 * Does nothing until a width has been measured. Each visible child is placed at the
		 * running x. A child whose right edge would pass the width is given zero bounds, and from
		 * then on GONE children are zeroed too. x still advances for a collapsed child. For
		 * example, with a width of 300, spacing of 12 and child widths of 100, 120 and 90, the
		 * children go at 0–100 and 112–232, and the third would reach 334, so it is collapsed.
		 */
		public void layoutChildren(boolean fromOnMeasure){
			 if (getMeasuredWidth() <= 0) {
	                // 宽度尚未确定时不布局
	                return;
	            }
		        int offscreenCount = 0;
		        int l = getChildCount();

	            int x = 0;
	            for (int j = 0; j < l; ++j) {
	                View nextChild = getChildAt(j);
	                boolean gone = offscreenCount != 0 && nextChild.getVisibility() == View.GONE;
	                if (gone) {
	                    nextChild.layout(0, 0, 0, 0);
	                }else{
	                    int oldWidth = nextChild.getMeasuredWidth();
	                    
	                	// Only the call from bindTags measures the children again, with AT_MOST
	                	// limits of this layout's size. The call from onLayout reuses the
	                	// measurements taken in onMeasure.
	                	if(fromOnMeasure){
	                        // 给每个child重设测量参数
	                        final int wSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
	                                MeasureSpec.AT_MOST);
	                        final int hSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
	                                MeasureSpec.AT_MOST);
	                        nextChild.measure(wSpec, hSpec);
	                	}
	                	
	                    int cw = nextChild.getMeasuredWidth();
	                    int ch = nextChild.getMeasuredHeight();

	                    if (x + cw > getMeasuredWidth()) {
	                    	// 放不下的child不显示
	                    	nextChild.layout(0, 0, 0, 0);
	                    	offscreenCount = 1;
	                    }else{
		                    nextChild.layout(x, getTop(), x + cw, ch);
		                    // Asks for a redraw explicitly only when the child's measured width
		                    // did not change during this pass.
		                    if(oldWidth == cw){
		                    	nextChild.invalidate();
		                    }
	                    }

	                    x += (spacing + cw );
	                    
	                }
	            }
		}
		
		/**
		 * Turns EXACTLY into AT_MOST so that each child sizes to its content, up to the space
		 * available. The width ignores the mode, so for example an EXACTLY spec of 360 with no
		 * padding gives a width of 360. The height comes from the first child whose measured
		 * height is not zero.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec)
	                - getPaddingRight() - getPaddingLeft();
	        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
	                - getPaddingBottom();
	        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	        
	        // spec mode for children
	        if (widthMode == MeasureSpec.EXACTLY) {
	            // assume that parent can assign any room for child
	            widthMode = MeasureSpec.AT_MOST;
	        }
	        if (heightMode == MeasureSpec.EXACTLY) {
	            // assume that parent can assign any room for child
	            heightMode = MeasureSpec.AT_MOST;
	        }
	        
	        final int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
	        final int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
	        
	        int childCount = getChildCount();
	        int maxChildHeight = 0;// 第一个child的高度加上内边距
	        
	        for (int i = 0; i < childCount; ++i) {
	            View child = getChildAt(i);
	            child.measure(widthSpec, heightSpec);
	            if (maxChildHeight == 0)
	                maxChildHeight = child.getMeasuredHeight()
	                        + getPaddingTop() + getPaddingBottom();
	        }

	        setMeasuredDimension(widthSize, maxChildHeight);
		}
	}

}
