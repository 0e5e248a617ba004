/*
 * Abstract title bar that places a left view, an optional center view and a right view in a
 * RelativeLayout, and fills the right side with clickable action item views built from MenuItem
 * objects. addActionItem records each MenuItem in actionItems. It then has createActionView add a
 * view to rightLayout and register it in actionViews under the item's sort order. The visibility,
 * enabled and badge methods look views up by that same key. updateBadge swaps icons and can show a
 * spinning bubble, which a delayed BubbleHideTask hides again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.DownloadInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面标题栏基类
 */
public abstract class ActionBarLayout extends RelativeLayout{

	/**
	 * Receives the ActionItemView that was tapped; the MenuItem it was built from is stored as
	 * that view's tag.
	 */
	public interface OnActionItemClickListener{
		public abstract void onActionItemClick(View view);
	}
	
	protected MarketBaseActivity activity;
	
	/**
	 * action items
	 */
	private List<MenuItem> actionItems;
	/**
	 * Number of added items that have an icon or an extra background resource; text-only items are
	 * not counted.
	 */
	private int residentCount; 
	
	private OnActionItemClickListener actionItemClickListener;
	private View centerView;
    private LinearLayout rightLayout;
    private boolean supportSearchAnim;

    /**
     * Action item views keyed by MenuItem.getSortOrder(). An item added with a sort order already
     * present replaces the map entry, while the earlier view stays inside rightLayout.
     */
    private  Map<Integer, ActionItemView> actionViews  = null;
    /**
     * Mirrors the last value passed to setClickable; only createActionView's text-only branch
     * reads it.
     */
    private boolean clickable = true;
    private boolean initialized  = true;
    /**
     * The only hide task tracked, so a new animated badge update can cancel the pending one before
     * posting its own.
     */
    private BubbleHideTask bubbleHideTask;
    /**
     * 取定生成actionItemView的布局类
     * @param activity
     */
    @SuppressLint("UseSparseArrays")
	public ActionBarLayout(MarketBaseActivity activity) {
        super(activity);
        this.activity = activity;
        actionViews = new HashMap<Integer, ActionItemView>();
        // This runs before any subclass constructor body or field initializer, so subclass
        // createLeftView and createCenterView see those fields unset.
        setupLayout();
    }
    
    public List<MenuItem> getActionItems() {
        return actionItems;
    }
    
    /**
     * action栏子项点击回调
     * @param l
     */
    public void setOnActionItemClickListener(OnActionItemClickListener l) {
        actionItemClickListener = l;
    }
    
    @Override
    public void setClickable(boolean b){
    	super.setClickable(b);
    	clickable = b;
    }
    
    public boolean isSupportSearchAnim() {
		return supportSearchAnim;
	}

	public void setSupportSearchAnim(boolean supportSearchAnim) {
		this.supportSearchAnim = supportSearchAnim;
	}

    /**
     * 初始化layout，创建LeftView,CenterView,RightView
     */
    private void setupLayout(){
    	actionItems = new ArrayList<MenuItem>();
        
        setBackgroundColor(this.activity.getColorValue(R.color.action_bar_background));
        boolean translucent = activity.isTranslucentMode();
        View leftView;
        // A null left view is replaced with an empty View, so the id-based layout rules below
        // always have an anchor with id 1.
        leftView = createLeftView();
        if (leftView == null) {
            leftView = new View(this.activity);
        }
        // Fixed ids let the RelativeLayout rules refer to siblings: 1 is the left view, 2 the
        // center view, 3 the right view and 4 the status-bar spacer.
        leftView.setId(1);
        
        centerView = createCenterView();
        if (centerView != null) {
        	centerView.setId(2);
        }
        
        View rightView;
        // The default createRightView returns rightLayout. createActionView and getRightView use
        // that field, so an override must still set it if action items will be added.
        rightView = createRightView();
        if (rightView == null) {
            rightView = new View(this.activity);
        }
        rightView.setId(3);
        
        // In translucent mode a spacer as tall as the status bar sits at the top, and every other
        // child is placed below it so the bar content does not sit under the status bar.
        if (translucent) {
			View statusBarView = new View(this.activity);
			statusBarView.setId(4);
			LayoutParams statusBarViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, activity.getStatusBarHeight());
			statusBarViewParams.addRule(ALIGN_PARENT_TOP);
			addView(statusBarView, statusBarViewParams);
		}

        LayoutParams rightViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightViewParams.addRule(ALIGN_PARENT_RIGHT);
        if (translucent) {
        	rightViewParams.addRule(RelativeLayout.BELOW, 4);
		}
        addView(rightView, rightViewParams);
        
        LayoutParams leftViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (translucent) {
			leftViewParams.addRule(RelativeLayout.BELOW, 4);
		}
        // Without a center view, the left view is bounded on its right by the right view.
        if (centerView == null) {
        	leftViewParams.addRule(LEFT_OF,3);
        }
        addView(leftView, leftViewParams);
                        
        // The center view fills the gap between the left and right views, whose widths come from
        // their own content.
        if (centerView != null) {
            LayoutParams centerViewParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            centerViewParams.addRule(RIGHT_OF, leftView.getId());
            centerViewParams.addRule(LEFT_OF, rightView.getId());
            if (translucent) {
    			centerViewParams.addRule(RelativeLayout.BELOW, 4);
    		}
            addView(centerView, centerViewParams);
        }
    }

    /**
     * 创建rightView
     * @return
     */
	public View createRightView() {
        rightLayout =  new LinearLayout(this.activity);
        rightLayout.setGravity(Gravity.CENTER);
        return rightLayout;
    }
	
    
    /**
     * 创建leftView
     * @return
     */
    public abstract View createLeftView();
    
    /**
     * 创建CenterView
     * @return
     */
    public abstract View createCenterView();
        
    public View getCenterView() {
        return centerView;
    }
    
    public View getRightView() {
    	return rightLayout;
    }
    
    /**
     * Linear search by sort order. It returns the first match, or null when no item has that
     * value.
     */
    public MenuItem findActionItem(int actionId) {
        for (MenuItem actionItem : getActionItems()) {
            if (actionItem.getSortOrder() == actionId) return actionItem;        	
        }
        return null;
    }
    
    public void addActionItem(int actionId, Integer resId, CharSequence label) {
		addActionItem(new MenuItem(actionId,actionId, resId, label));
    }
    
    /**
     * The item is added to the list before createActionView runs, which lets that method's
     * empty-list guard pass.
     */
    public void addActionItem(MenuItem menuItem) {
        actionItems.add(menuItem);
        if(menuItem.getIconRes() != null ||menuItem.getExtra() != null) residentCount++;
        createActionView(menuItem);
    }
    
    /**
     * Only the first top-level item with a matching sort order receives the child. If none
     * matches, the label is dropped. No view is created for sub items.
     */
    public void addSubItem(int actionId, int subId, CharSequence label) {
        for (MenuItem actionItem : actionItems) {
            if (actionItem.getSortOrder() == actionId) {
                actionItem.getChildren().add(new MenuItem(actionId,subId, null, label));
                break;
            }
        }
    }
    
    /**
     * The parent is found by comparing the child's getItemType() with each item's sort order; a
     * null item or a missing parent adds nothing.
     */
    public void addSubItemTo(MenuItem mi) {
    	if (null != mi) {
			MenuItem pmi = findActionItem(mi.getItemType());
			if (null != pmi) {
				pmi.getChildren().add(mi);
			}
		}
    }
    
    /**
     * Same lookup as addSubItem, but the child also carries an icon resource.
     */
    public void addSubItemWithIcon(int actionId, int subId, Integer iconResId, CharSequence label) {
        for (MenuItem actionItem : actionItems) {
            if (actionItem.getSortOrder() == actionId) {
                actionItem.getChildren().add(new MenuItem(actionId,subId, iconResId, label));
                break;
            }
        }
    }
    
    /**
     * 生成单个 根据实际项目显示需求 需要重写该方法，添加按钮的操作
     */
    public void createActionView(MenuItem menuItem) {
        // Through addActionItem the list already holds this item, so the guard only stops direct
        // calls made before any item exists or without an activity.
        if (activity == null || actionItems.size() <= 0) {
            return;
        }
        final MenuItem item=menuItem;
        
       /**
        * 右边显示的可能是图标文字按钮，也可能单纯的文字按钮
        */
        if (menuItem.getIconRes() != null) {
            Integer mColorRes = item.getColorRes();//按钮所要加底色id
        	final ActionItemView actionView = new ActionItemView(activity,menuItem.getBadgeCount(), true, mColorRes != null);
        	if (mColorRes != null) {
        		actionView.setBackgroundIcon(activity.getResDrawable(mColorRes));
        	}
        	// A positive depth is passed as both arguments of setIconSize.
        	if (item.getDepth() > 0) {
    			actionView.setIconSize(menuItem.getDepth(), item.getDepth());
    		}
            // setup the icon
            actionView.setTagIcon(activity.getResDrawable(item.getIconRes()));
            // An animated icon is stopped right after it is set, so it stays still until something
            // starts it.
            Drawable drawable = actionView.getIconView().getDrawable();
            if (drawable != null) {//关闭动画
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
				}
			}
            // setup the text
            actionView.setTagText(item.getLabel());
            
            actionView.setFocusable(true);
            actionView.setClickable(true);
            actionView.setTag(item);
            // The listener gets actionView, which is the same view as v; the tapped item can be
            // read back from its tag.
            actionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionItemClickListener != null) {
                        actionItemClickListener.onActionItemClick(actionView);
                    }
                }
            });
            // add the view to the action bar
            int indent = (item.getIndent() > 0 ? item.getIndent() : activity.dip2px(38));
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(indent, ViewGroup.LayoutParams.MATCH_PARENT);
			int margin = item.getPosition() > 0 ? item.getPosition() : activity.getDimensionPixelOffset(R.dimen.action_item_right_margin);
			buttonParams.leftMargin = margin;
            // An item whose badge count is 2 gets a right margin equal to its left margin,
            // download-count text styling, and a CircularProgressDrawable bubble that starts
            // stopped. updateBadge restarts that drawable later.
            if(item.getBadgeCount() == 2){
            	buttonParams.rightMargin=margin;
                actionView.setTagTextColor(activity.getColorValue(R.color.action_bar_download_count));
                actionView.setTagTextSize(0, activity.getDimensionPixelSize(R.dimen.text_size_16_pt));
            	actionView.setBubbleWidth(activity.getDimensionPixelSize(R.dimen.action_download_count_width));
                actionView.setBubbleHeight(activity.getDimensionPixelSize(R.dimen.action_download_count_width));
                CircularProgressDrawable progressDrawable = new CircularProgressDrawable(activity, AppStateManager.density);
                actionView.setBubbleBackground(progressDrawable);
                progressDrawable.stop();
            } else{
                actionView.setTagTextColor(activity.getColorValue(R.color.txt_action_bar));
                actionView.setTagTextSize(0, activity.getDimensionPixelSize(R.dimen.text_size_16_pt));
                // 设置Bubble
                actionView.setBubbleTextColor(activity.getColorValue(R.color.navi_bubble));
                actionView.setBubbleTextSize(0, activity.getDimensionPixelSize(R.dimen.actionbar_bubble_txt_size));
                
                actionView.setBubbleBackground(activity.getResDrawable(R.drawable.bg_actionbar_bubble));
                actionView.setBubbleMargins(-activity.getDimensionPixelOffset(R.dimen.action_bubble_top_margin), activity.getDimensionPixelSize(R.dimen.tab_item_bubble_top_margin), activity.getDimensionPixelSize(R.dimen.tab_item_bubble_right_margin), 0);
            }
            // hide bubble by default
            actionView.setBubbleVisible(false);
            
            rightLayout.addView(actionView, buttonParams);
            actionViews.put(menuItem.getSortOrder(),actionView);
        } else if (menuItem.getExtra() != null) { // 即文字也有背景的类型
        	// Extra is used as the label's background resource. This branch uses WRAP_CONTENT and
        	// centers the view, ignoring indent and position.
        	final ActionItemView actionView = new ActionItemView(activity,menuItem.getBadgeCount(), false);
        	actionView.setBackgroundDrawable(activity.loadDrawable(R.drawable.actionbar_navi));
        	actionView.setTagText(item.getLabel());//设置标题文字
        	actionView.setTagTextColor(activity.getColorValue(R.color.txt_action_bar));
        	actionView.setTagTextSize(0, activity.getDimensionPixelSize(R.dimen.action_menu_text_size));
        	actionView.setTagTextBackgroundResource(menuItem.getExtra());
            // 设置Bubble
        	actionView.setBubbleTextColor(activity.getColorValue(R.color.navi_bubble));
        	actionView.setBubbleTextSize(0, activity.getDimensionPixelSize(R.dimen.actionbar_bubble_txt_size));
            actionView.setBubbleBackground(activity.getResDrawable(R.drawable.bg_actionbar_bubble));
            actionView.setBubbleMargins(0, activity.getDimensionPixelSize(R.dimen.tab_item_bubble_top_margin), activity.getDimensionPixelSize(R.dimen.tab_item_bubble_right_margin), 0);
            actionView.setFocusable(true);
            actionView.setTag(item);
			actionView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionItemClickListener != null) {
						actionItemClickListener.onActionItemClick(actionView);
					}
				}
			});
			actionView.getTagTextView().setPadding(
					activity.getDimensionPixelSize(R.dimen.action_item_right_icon_padding_left), 0, 
					activity.getDimensionPixelSize(R.dimen.action_item_right_icon_padding_right), 0);
			actionView.setBubbleMarginTop(-activity.getDimensionPixelOffset(R.dimen.action_bubble_top_margin));
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mLayoutParams.gravity = Gravity.CENTER;
			rightLayout.addView(actionView, mLayoutParams);
			actionViews.put(menuItem.getSortOrder(), actionView);
		} else {
			final ActionItemView actionView = new ActionItemView(activity,menuItem.getBadgeCount(), false);
			actionView.setTagText(item.getLabel());
			actionView.setBackgroundDrawable(activity.getResDrawable(R.drawable.actionbar_navi));
			actionView.setTagTextColor(activity.getColorValue(R.color.txt_action_bar));
			actionView.setTagTextSize(0, activity.getDimensionPixelSize(R.dimen.action_menu_txt_only_size));
			// 设置Bubble
			actionView.setBubbleTextColor(activity.getColorValue(R.color.navi_bubble));
			actionView.setBubbleTextSize(0, activity.getDimensionPixelSize(R.dimen.actionbar_bubble_txt_size));
			actionView.setFocusable(true);
			actionView.setTag(item);
			// The listener is attached only if clickable was true at this moment. Calling
			// setClickable(true) later adds none to text buttons already created.
			if (clickable) {
				actionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionItemClickListener != null) {
							actionItemClickListener.onActionItemClick(actionView);
						}
					}
				});
			}
			int padding = activity.getDimensionPixelSize(R.dimen.action_menu_txt_only_pading_lr);
			actionView.getTagTextView().setPadding(padding, 0, padding, 0);
			// Width falls back to WRAP_CONTENT instead of a fixed size; the margin rule is the
			// same as for icon items.
			int indent = (item.getIndent() > 0 ? item.getIndent() : LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(indent, LayoutParams.WRAP_CONTENT);
			int margin = item.getPosition() > 0 ? item.getPosition() : activity.getDimensionPixelOffset(R.dimen.action_item_right_margin);
			buttonParams.leftMargin = margin;
			buttonParams.gravity = Gravity.CENTER;

			
			// add the view to the action bar
			rightLayout.addView(actionView, buttonParams);
			actionViews.put(menuItem.getSortOrder(),actionView);
		}

    }
    
    /**
     * 根据当前状态判断
     * @param actionId
     * @param visibility
     */
    public void setActionVisibility(int actionId, int visibility) {
    	// Ids with no registered view are ignored.
    	if (actionViews.get(actionId) != null) {
        	actionViews.get(actionId).setVisibility(visibility);
		}
    }
    
    /**
     * 判断可见性
     * @param actionId
     * @return
     */
    public boolean isActionVisible(int actionId) {
    	// An unknown id returns false.
    	return actionViews.get(actionId) != null ? ((actionViews.get(actionId).getVisibility() == View.VISIBLE)): false;
    }
    
    /**
     * 设置按钮是否可用
     * @param actionId
     * @param visibilityFlag
     */
    public void setActionEnabled(int actionId, boolean visibilityFlag) {
    	// Unknown ids are ignored. The flag sets the enabled state, not visibility.
    	if (actionViews.get(actionId) != null) {
        	actionViews.get(actionId).setEnabled(visibilityFlag);
		}
    }
    
    /**
     * 只能设置气泡数字
     * @param actionId
     * @param count
     */
    public void setActionBadge(int actionId, int count, boolean anim) {
    	// Always uses the light-theme icons.
    	updateBadge(actionId, count, anim,true);
    }

	/**
	 * For a positive count, the number becomes the tag text over the blank circle icon. For zero
	 * or less, the text is cleared, the icon shows pause or download depending on isDownloading,
	 * and the bubble spinner is stopped and hidden. Example: updateBadge(id, 3, true, true) shows
	 * "3", restarts the spinner and hides the bubble 3000 ms later.
	 */
	public void updateBadge(int actionId, int count, boolean anim,boolean isLightTheme) {
		ActionItemView actionView = actionViews.get(Integer.valueOf(actionId));
		if (actionView != null) {
			if (count > 0) {
				actionView.setTagText(String.valueOf(count));
				actionView.setTagIcon(getDownloadCircleDrawable());
				// 显示bubble，播放动画
				if (anim) {
					// Cancels the previous hide task first, so an older timer cannot hide the new
					// bubble early.
					activity.removeCallbacks(bubbleHideTask);
					actionView.setBubbleVisible(true);
					TextView bubbleView = actionView.getBubbleView();
					if (bubbleView != null) {
						Drawable d = bubbleView.getBackground();
						// Stopped before starting because start() does nothing while the drawable
						// is already running; this restarts it for a fresh three-second run.
						if (d != null && d instanceof CircularProgressDrawable) {
							((CircularProgressDrawable) d).stop();
							((CircularProgressDrawable) d).start();
							bubbleHideTask = new BubbleHideTask((CircularProgressDrawable) d, actionView);
							activity.postDelayed(bubbleHideTask, 3000L);
						}
					}
				}
			} else { // 显示控制的按钮
				actionView.setTagText("");
				//需要做一下逻辑判断
				if (isDownloading()) {
					actionView.setTagIcon(getPauseDrawable(isLightTheme));
				} else {
					actionView.setTagIcon(getDownloadDrawable(isLightTheme));
				}
				// hide bubble
				TextView bubbleView = actionView.getBubbleView();
				if (bubbleView != null) {
					Drawable d = bubbleView.getBackground();
					if (d != null && d instanceof CircularProgressDrawable) {
						((CircularProgressDrawable) d).stop();
					}
				}
				actionView.setBubbleVisible(false);
			}
		}

	}
    protected Drawable getPauseDrawable(boolean isLightTheme) {
		return isLightTheme ? activity.getResDrawable(R.drawable.ic_ab_down_pause_yellow) : activity.getResDrawable(R.drawable.ic_ab_down_pause);
	}

	protected Drawable getDownloadDrawable(boolean isLightTheme) {
		return isLightTheme ? activity.getResDrawable(R.drawable.ic_ab_download_yellow) : activity.getResDrawable(R.drawable.ic_ab_download);
	}

	protected Drawable getDownloadCircleDrawable() {
		return  activity.getResDrawable(R.drawable.ic_ab_down_blank);
	}

	/**
	 * 所有下载项的状态和类型都符合时才返回true
	 */
	public boolean isDownloading() {
		List<DownloadInfo> downloadInfos = AppDownloadManager.getInstance(getContext()).getAllDownloads();
		if (downloadInfos.size() > 0) {
			boolean downloading = false;
			for (DownloadInfo downloadInfo : downloadInfos) {
				// Returns false as soon as one entry has a state other than 1, 3 or 6, or a type
				// other than 4 or 3 (&& binds before ||). So the result is true only for a
				// non-empty list where every entry passes. Example: states 1 and 3 with types 4
				// and 3 give true; any entry in state 2 gives false.
				if (downloadInfo.getState() != 1 && downloadInfo.getState() != 3 && downloadInfo.getState() != 6
						|| downloadInfo.getDownloadType() != 4 && downloadInfo.getDownloadType() != 3) {
					return false;
				}
				downloading = true;
			}
			return downloading;
		}
		return false;
	}

    public ActionItemView getActionView(int actionId) {
    	return actionViews.get(actionId)!= null ? (actionViews.get(actionId)) : null;
    }
    /**
     * 返回实时显示的ActionItem个数
     * @return
     */
    public int getResidentCount() {
		return residentCount;
	}
    
	/**
     * 是否有多个item
     * @return
     */
    private boolean hasMultipleItems() {
        return actionItems.size() > 1;
    }
    
    public void validateItems() {
        if (!hasMultipleItems()) {
    
        }
    }
    
    /**
     * 默认不处理
     * @param visibility
     */
    public void setTitleVisibility(int visibility) {
    }



    
    /**
     * updateBadge posts this with a 3000 ms delay. It stops the spinner and hides the bubble of
     * the view it was created for, even if that view's badge has changed since.
     */
    class BubbleHideTask implements Runnable{
    	private CircularProgressDrawable progressDrawable;
    	private ActionItemView actionView;

    	public BubbleHideTask(CircularProgressDrawable d, ActionItemView actionItemView){
    		progressDrawable = d;
    		actionView = actionItemView;
    	}
    	
		@Override
		public void run() {
			if (progressDrawable != null) {
				progressDrawable.stop();
			}
			if (actionView != null) {
				actionView.setBubbleVisible(false);
			}
		}
    }
    
	public View getActionViewById(int id){
		return actionViews.get(id);
	}

	/** The name most screens use for {@link #setActionVisibility}. */
	public void setItemVisibility(int actionId, int visibility) {
		setActionVisibility(actionId, visibility);
	}

	/** The name most screens use for {@link #setActionEnabled}. */
	public void setItemEnabled(int actionId, boolean enabled) {
		setActionEnabled(actionId, enabled);
	}

	/** The name most screens use for {@link #getActionView}. */
	public ActionItemView getItemView(int actionId) {
		return getActionView(actionId);
	}
	
}
