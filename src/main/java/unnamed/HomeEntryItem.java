/*
 * Builds and runs one home-screen entry card in one of three layouts, picked by the type argument.
 * These are a small icon with title and description, a four-grid tile with a label under the icon,
 * or a large subject image with text. buildViews creates the view tree once in the constructor.
 * refreshContent then fills the text, works out a display state from the entry's link fields and
 * the status records in DataCache, and shows the matching mark or corner bubble. bindView and
 * unbindView drive ImageLoader3, whose callbacks send a static icon, a GIF and a mark background
 * to their views. Clicks write status records and launch the entry, and DataCache change events
 * re-run refreshContent and bindView.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.LaunchBaseInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.Map;

public class HomeEntryItem extends BaseCardItem<AppEntry> implements ItemView, ImageLoader3.ImageTarget, DataCache.ChangeListener {

    /**
     * buildViews sizes and places the icon, GIF and containers only for these three type values.
     */
    private static final int OPEN_FOUR = 1;
    private static final int OPEN_ONE = 0;
    private static final int OPEN_SUBJECT = 2;
	/**
	 * Display states are set by resolveState and read by updateMarkVisibility, bindView and the
	 * click handler. CLICK, OPEN_OR_DOWNLOAD and NOT_OPEN show the mark view and load its
	 * background, while NOT_OPEN_SHOW_HOT shows the corner bubble instead.
	 */
	private static final int STATE_CLICK = 1;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_NOT_OPEN = 3;
	private static final int STATE_NOT_OPEN_SHOW_HOT = 4;
	private static final int STATE_OPEN_OR_DOWNLOAD = 2;
    private TextView titleView;
    /**
     * True when showIcon last got its first flag set, as bindView passes it. bindIcon then uses
     * setIcon rather than setIconWithOverlay.
     */
    private boolean iconFromList;
    private ImageLoader3 imageLoader;
    private LaunchManager statusCache;
    private IconView iconView;
    /**
     * Set by getDefaultDrawable when the static icon key was found in the small-drawable cache.
     * setDrawable reads and clears it to choose the flag it passes to showIcon.
     */
    private boolean iconLoaded;
    private View markView;
    private int entryType;
    private RelativeLayout rootLayout;
    private GifImageView gifView;
	private int displayState;
	private RelativeLayout iconContainer;	
	private ImageView cornerImage;
	private LinearLayout textContainer;
	private TextView labelView;
    private TextView infoView;
    
    /**
     * Registers with DataCache before building views, and the listener stays until onReset removes
     * it.
     */
    public HomeEntryItem(MarketBaseActivity context, AppEntry data, int type, ListAdapterBase listContext, boolean flag)
    {
        super(context, data, listContext, flag);
        displayState = STATE_NORMAL;
        entryType = OPEN_ONE;
        iconLoaded = false;
        iconFromList = false;
        statusCache = LaunchManager.getInstance();
        imageLoader = ImageLoader3.getInstance(context);
        entryType = type;
        // Turns on the adapter's fling flag. That adapter then calls onScrollEnd when a scroll
        // starts or stops, instead of flushing pending loads in that same callback.
        if(listContext != null)
            listContext.setFlagEnabled(true);
		DataCache.getInstance(context).addListener(this);
        buildViews();
    }

    public View getRootView()
    {
        return rootLayout;
    }

    /**
     * Image key for the static icon: the entry's getSecondaryKey value for the subject layout and
     * getId2 for the others. With no data it is null, so needsLoad and setDrawable never match it.
     */
    private Object getKeyObject()
    {
        if(getData() == null)
            return null;
        if(entryType == OPEN_SUBJECT)
            return getData().getSecondaryKey();
        else
            return getData().getId2();
    }

    /**
     * Key for the mark view's background image, taken from the entry's link target.
     */
    private Object getSecondaryKey()
    {
        if(getData() == null)
            return null;
        else
            return getData().getLinkTarget();
    }

    /**
     * Stores the first flag for bindIcon, wraps bindIcon in the pre and post hooks, and passes the
     * second flag on as the icon's flag. A null drawable keeps the current static icon but still
     * switches between the GIF and icon views.
     */
    public void showIcon(Drawable drawable, boolean flag, boolean flag1)
    {
        if(iconView == null)
        {
            return;
        } else
        {
            iconFromList = flag;
            onPreImageSet();
            bindIcon(iconView, gifView, drawable, flag1, getIconUrl(), getListContext(), true);
            onPostImageSet();
            return;
        }
    }

    public void setBackgroundImage(Drawable drawable)
    {
        if(markView != null)
            markView.setBackgroundDrawable(drawable);
    }
    
    public void setTextVisible(boolean flag)
    {
        if(textContainer == null)
            return;
        if(flag)
            textContainer.setVisibility(View.VISIBLE);
        else
            textContainer.setVisibility(View.GONE);
    }

    public void setLabelVisible(boolean flag)
    {
        if(labelView == null)
            return;
        if(flag)
            labelView.setVisibility(View.VISIBLE);
        else
            labelView.setVisibility(View.GONE);
    }
    
    /**
     * The subject layout uses the large icon URL and the others the normal one. The same URL is
     * the key for a cached GIF movie.
     */
    private String getIconUrl()
    {
        String result = null;
        if(getData()!=null){
        	if(entryType == OPEN_SUBJECT)
        		result = getData().getLargeIconUrl();
        	else 
        		result = getData().getIconUrl();
        }
        return result;
    }
    
    /**
     * The ids set here feed the relative rules: labelView sits below id 1 (the icon), and the
     * small layout's text sits left of id 2 (the icon container). The icon and GIF views get the
     * same size and placement for each type, so bindIcon can swap them by visibility alone.
     */
    private void buildViews()
    {
        rootLayout = new RelativeLayout(getActivity());        
        rootLayout.setOnClickListener(new ClickListener());
        iconContainer = new RelativeLayout(getActivity());
        iconContainer.setId(2);
        // requestLayout is dropped after the first layout pass, so later icon swaps do not
        // re-layout the row. A size change after that point is not picked up either.
        iconView = new IconView(getActivity()) {
            private boolean laidOut = false;
            public void requestLayout() {
               if (!laidOut) {
                   super.requestLayout();
               }
            }
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
               laidOut = true;
               super.onLayout(changed, left, top, right, bottom);
            }
        };
        iconView.setId(1);
        RelativeLayout.LayoutParams iconParam = null;
        if(entryType == OPEN_SUBJECT){
        	iconView.setBackgroundResource(R.drawable.bg_subject_thumbnail);
        	// The drawn icon is fixed at 40 dip square, while the view itself takes the big-icon
        	// width and height.
        	iconView.setIconSize(activity.dip2px(40f),activity.dip2px(40f),true);
        	iconParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_big_icon_width), getActivity().getDimensionPx(R.dimen.entry_big_icon_height));
        	iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else if(entryType == OPEN_ONE){//小图
        	iconParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_small_icon_width), getActivity().getDimensionPx(R.dimen.entry_small_icon_width));
        	iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else if(entryType == OPEN_FOUR){//四宫格
        	iconParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_four_icon_width), getActivity().getDimensionPx(R.dimen.entry_four_icon_width));
        	iconParam.topMargin = activity.dip2px(7f);
        	iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        iconView.setDefaultResource(R.drawable.ic_app_default);
        iconContainer.addView(iconView, iconParam);
        
        // Uses the same layout suppression as the icon view.
        gifView = new GifImageView(getActivity()) {
            private boolean laidOut = false;
            public void requestLayout() {
               if (!laidOut) {
                   super.requestLayout();
               }
            }
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
               laidOut = true;
               super.onLayout(changed, left, top, right, bottom);
            }
        };
        gifView.setId(501);
        if(entryType == OPEN_SUBJECT){
            iconParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_big_icon_width), getActivity().getDimensionPx(R.dimen.entry_big_icon_height));
            iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        	gifView.setGifSize(getActivity().getDimensionPx(R.dimen.entry_big_icon_width), getActivity().getDimensionPx(R.dimen.entry_big_icon_height));
        }else if(entryType == OPEN_ONE){//小图
        	iconParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_small_icon_width), getActivity().getDimensionPx(R.dimen.entry_small_icon_width));
        	iconParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        	gifView.setGifSize(getActivity().getDimensionPx(R.dimen.entry_small_icon_width), getActivity().getDimensionPx(R.dimen.entry_small_icon_width));
        }else if(entryType == OPEN_FOUR){//四宫格
        	iconParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_four_icon_width), getActivity().getDimensionPx(R.dimen.entry_four_icon_width));
        	iconParam.topMargin = activity.dip2px(7f);
        	iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        	gifView.setGifSize(getActivity().getDimensionPx(R.dimen.entry_four_icon_width), getActivity().getDimensionPx(R.dimen.entry_four_icon_width));
        }
        iconContainer.addView(gifView, iconParam);
        
        labelView = new TextView(getActivity());
        labelView.setLines(1);
        labelView.setSingleLine(true);
        labelView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.dip2px(14.0f));
        labelView.setTextColor(getActivity().getColorValue(R.color.banner_ladel_four_color));      
        // Used only by the four-grid type, where refreshContent shows this label and hides the
        // text container.
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParam.addRule(RelativeLayout.BELOW, 1);
        iconContainer.addView(labelView, titleParam);
        //上部容器的布局
        if(entryType == OPEN_ONE){
        	// titleParam is reused here to place the icon container in the root. The small type
        	// gets a fixed-size block on the right, the four-grid type a centred tile with
        	// margins, and the subject type a full-width strip at the bottom.
        	titleParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.entry_img_container_width), getActivity().getDimensionPx(R.dimen.entry_img_container_height));
        	titleParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        	titleParam.rightMargin = (getActivity().getDimensionPx(R.dimen.entry_img_margin_right));
        }else if(entryType == OPEN_FOUR){//四宫格整体容器的布局
        	titleParam = new RelativeLayout.LayoutParams(getActivity().getDimensionPx(R.dimen.banner_ladel_four_height), getActivity().getDimensionPx(R.dimen.entry_newstyle_four_height));
        	titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        	// 8 dip top margin and 5 dip left and right, with no bottom margin.
        	int paddT_padB = activity.dip2px(8f);
        	int paddingL_paddingR = activity.dip2px(5f);
            titleParam.setMargins(paddingL_paddingR, paddT_padB, paddingL_paddingR, 0);
        }else if(entryType == OPEN_SUBJECT){
        	titleParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity().getDimensionPx(R.dimen.entry_bicon_container_height));
        	titleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	titleParam.bottomMargin = (getActivity().getDimensionPx(R.dimen.entry_margin_bottom));
        	titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        rootLayout.addView(iconContainer, titleParam);
        cornerImage = new ImageView(getActivity());
        RelativeLayout.LayoutParams markPic =
            new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cornerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.bg_msg_bubble));
        markPic.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        markPic.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markPic.topMargin = activity.dip2px(5f);
        // The four-grid type puts the bubble (and, below, the mark) on the root, so they sit at
        // the tile's corner. Other types put them on the icon container, and the subject type
        // moves them in by the image's right margin.
        if(entryType!=OPEN_FOUR){//四宫格角标位置
        	if(entryType == OPEN_SUBJECT)
        		markPic.rightMargin = getActivity().getDimensionPx(R.dimen.entry_img_margin_right);
        	iconContainer.addView(cornerImage, markPic);
        }else{
        	markPic.rightMargin = activity.dip2px(2f);
        	rootLayout.addView(cornerImage, markPic);
        }
        
        // Starts with the default icon as background. bindView clears it, and setDrawable replaces
        // it when the link-target image arrives.
        markView = new View(activity);
        markView.setBackgroundResource(R.drawable.ic_app_default);
        int markSize = activity.getDimensionPx(R.dimen.entry_mark_width);
        RelativeLayout.LayoutParams markParam =
            new RelativeLayout.LayoutParams(markSize, markSize);
        markParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if(entryType!=OPEN_FOUR){//四宫格小标位置
	        if(entryType == OPEN_SUBJECT)
	        	markParam.rightMargin = (getActivity().getDimensionPx(R.dimen.entry_img_margin_right));
	        iconContainer.addView(markView, markParam);
	        // Only the non-grid types get the list-item background on the root.
	        rootLayout.setBackgroundDrawable(activity.getDrawableRes(R.drawable.bg_list_item));
        }else{
        	rootLayout.addView(markView, markParam);
        }
        //布局中间的文字容器
        textContainer = new LinearLayout(getActivity());
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textContainer.setId(3);
        
        titleView = new TextView(getActivity());
        titleView.setSingleLine(true);
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(R.dimen.general_rule_f_6));
        titleView.setTextColor(getActivity().getColorValue(R.color.general_rule_c_5));      
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textContainer.addView(titleView, textParams);
        
        infoView = new TextView(getActivity());
        infoView.setSingleLine(true);
        infoView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(R.dimen.list_item_info_text_size));
        infoView.setTextColor(getActivity().getColorValue(R.color.general_rule_c_3));
        // In the small layout the description width is half the screen minus 70 dip. For example,
        // with a 1080 px screen and dip2px(70f) returning 210, the width is 330 px, and longer
        // text ends with an ellipsis.
        if(entryType == OPEN_ONE)
        	textParams = new LinearLayout.LayoutParams(activity.getScreenWidth()/2 - activity.dip2px(70f), LayoutParams.WRAP_CONTENT);
        else 
        	textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = getActivity().getDimensionPx(R.dimen.entry_desc_margin_top);
        textContainer.addView(infoView, textParams);
        
        //设置主容器布局
        RelativeLayout.LayoutParams textContainerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(entryType == OPEN_ONE){
        	textContainerParam.addRule(RelativeLayout.CENTER_VERTICAL);
            textContainerParam.leftMargin = getActivity().getDimensionPx(R.dimen.entry_txt_margin_left);
        	textContainerParam.addRule(RelativeLayout.LEFT_OF, iconContainer.getId());
        	textContainerParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else if(entryType == OPEN_SUBJECT){
       		textContainerParam.topMargin = activity.dip2px(10f);
            textContainerParam.leftMargin = getActivity().getDimensionPx(R.dimen.entry_txt_margin_left);
        	// Right padding equals the left margin, so the text is inset the same on both sides.
        	textContainer.setPadding(0, 0, textContainerParam.leftMargin, 0);
        }else if(entryType == OPEN_FOUR){
        	// The grid tile shows no text container; its title goes in labelView.
        	textContainer.setVisibility(View.GONE);
        }
        rootLayout.addView(textContainer, textContainerParam);
        
        
    }

    public View getIconContainer()
    {
        return iconContainer;
    }
	
    

    /**
     * Does nothing without data. resolveState must run before updateMarkVisibility, which reads
     * the displayState it sets.
     */
    public void refreshContent()
    {
        if(getData() == null)
            return;
        if(entryType == OPEN_ONE || entryType == OPEN_SUBJECT){
        	setTextVisible(true);
        	setLabelVisible(false);
            if(titleView != null)
            	titleView.setText(getData().getTitle());
            if(infoView != null)
            	infoView.setText(getData().getDescription());
        }else{
        	setTextVisible(false);
        	setLabelVisible(true);
            if(labelView != null){
            	// A style of -1 turns the label black; other styles leave whatever colour the view
            	// already has.
            	if(getData().getStyle() == -1){
            		labelView.setTextColor(Color.BLACK);
            	}
                labelView.setText(getData().getTitle());
            }
        }
        resolveState();
        updateMarkVisibility();
    }

    /**
     * A zero timestamp skips the hot check and uses the link-based state. Otherwise hasNewerRecord
     * decides first, and the link decides only when it says no. For example, a stored record with
     * time 100 and an entry timestamp of 200 gives NOT_OPEN_SHOW_HOT, while a timestamp of 100 or
     * less leaves it to the link. With no data, displayState keeps its last value.
     */
    private void resolveState()
    {
        AppEntry tempData = getData();
        if(tempData != null)
        {
        	Map<String, StatusRecord> items = DataCache.getInstance(activity).getItems();
        	if(tempData.getTimestamp() == 0){
        		resolveDisplayState(items, tempData);
        	}else if (hasNewerRecord(items, tempData)) {
        		displayState = STATE_NOT_OPEN_SHOW_HOT;
        	} else {
        		resolveDisplayState(items, tempData);
        	}
        	
        }
    }
    
    /**
     * An empty link target gives NORMAL. Link type 1 gives CLICK and 2 gives OPEN_OR_DOWNLOAD.
     * Type 3 gives NOT_OPEN while no record exists for the entry's id, and any other type gives
     * NORMAL.
     */
    private void resolveDisplayState(Map<String, StatusRecord> items, AppEntry tempData) {
    	if (tempData != null) {
    		if (StringUtils2.isEmpty(tempData.getLinkTarget())) {
    			displayState = STATE_NORMAL;
    		} else {
    			int linkType = tempData.getLinkType();
    			if (linkType == 1) {
    				displayState = STATE_CLICK;
    			} else if (linkType == 2) {
    				displayState = STATE_OPEN_OR_DOWNLOAD;
    			} else if (linkType == 3) {
    				if (isMissingRecord(items, tempData)) { // no record, show
    					// "unopened"
    					displayState = STATE_NOT_OPEN;
    				} else {// record exists, do not show "unopened"
    					displayState = STATE_NORMAL;
    				}
    			} else {
    				displayState = STATE_NORMAL;
    			}
    		}
    	} 
	}

	/**
	 * Looks up the record under the decimal string of the entry id, the id recordOpen stores as
	 * appId. A null or empty map counts as missing.
	 */
	private boolean isMissingRecord(Map<String, StatusRecord> items,
			AppEntry tempData) {
		if(tempData == null){
			return false;
		}
		if (items == null || items.size() <= 0 || items.get(String.valueOf(tempData.getId())) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Keys the record by the hash of the launch info's string form, so entries whose launch info
	 * prints the same share one record. Returns true only when a record exists and the entry's
	 * timestamp is strictly later than its time. With no record it saves one holding the entry's
	 * timestamp and returns false, so a first sighting never shows the bubble. Missing launch info
	 * also returns false.
	 */
	private boolean hasNewerRecord(Map<String, StatusRecord> items, AppEntry tempData){
        boolean flag = false;
        StatusRecord iteminfo = null;
        if(tempData != null){
        	LaunchBaseInfo launchBaseInfo = tempData.getLaunchInfo();
        	if(launchBaseInfo != null){
        		int hashCode = launchBaseInfo.toString().hashCode();
	        	if(items != null && items.size() > 0)
	        		iteminfo = items.get(String.valueOf(hashCode));
	        	if(iteminfo != null){//记录存在
	        		flag = tempData.getTimestamp() > iteminfo.getTime();
	        	}else{
	        		saveRecord(tempData);
	        	}
        	}
        }
		return flag;
	}

	/**
	 * Uses INVISIBLE rather than GONE, so hiding a mark keeps its space and the layout does not
	 * shift. Unknown state values change nothing.
	 */
	private void updateMarkVisibility() {
		switch (displayState) {
		case STATE_NORMAL:
			markView.setVisibility(View.INVISIBLE);
			cornerImage.setVisibility(View.INVISIBLE);
			break;
		case STATE_CLICK:
		case STATE_OPEN_OR_DOWNLOAD:
		case STATE_NOT_OPEN:
			markView.setVisibility(View.VISIBLE);
			cornerImage.setVisibility(View.INVISIBLE);
			break;
		case STATE_NOT_OPEN_SHOW_HOT:
			markView.setVisibility(View.INVISIBLE);
			cornerImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void onPreImageSet()
    {
    }

    public void onPostImageSet()
    {
    }

    /**
     * A GIF is shown only when the icon URL is non-empty and a movie for it is already in
     * DrawableCache; otherwise the static icon is shown. gifPending becomes the GIF's autoplay
     * setting and is cleared in both branches. The GIF starts paused while the adapter is
     * scrolling. The drawable goes to setIcon when iconFromList is set, to setIconWithOverlay
     * otherwise, and a null drawable leaves the icon as it was.
     */
    public void bindIcon(IconView iconView, GifImageView gifView, Drawable drawable, boolean flag, String s, ListAdapterBase listadapterbase, boolean flag1)
    {
        setGifIcon(gifView);
        setListContext(listadapterbase);
        if(ImageUtils.hasText(getIconUrl()) && DrawableCache.getMovie(getIconUrl()) != null)
        {
            gifView.autoPlay = gifPending;
            iconView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            gifView.loadGif(getIconUrl());
            gifPending = false;
            if(listadapterbase != null)
                gifView.setPaused(listadapterbase.isScrolling());
        } else
        {
            gifPending = false;
            gifView.setVisibility(View.INVISIBLE);
            iconView.setVisibility(View.VISIBLE);
            if(drawable != null)
                if(iconFromList)
                    iconView.setIcon(drawable, flag);
                else
                    iconView.setIconWithOverlay(drawable, null, flag);
        }
    }
    
    /**
     * Answers from the small-drawable cache only. A hit for the static icon key sets iconLoaded,
     * so setDrawable shows that key with the icon flag false.
     */
    public Drawable getDefaultDrawable(Object o)
    {
        Drawable temp = null;
        temp = DrawableCache.getSmallDrawable(o);
        if(temp != null && o != null && o.equals(getKeyObject()) && !iconLoaded)
            iconLoaded = true;
        return temp;
    }

    /**
     * The icon URL is served by loadDrawable. Other keys try storage under their hashCode string
     * first, then fetch with the key as a URL, so such keys must be Strings.
     */
    public Drawable getErrorDrawable(Object o)
    {
        Drawable drawable = null;
        String s;
        if(o == null)
        {
            drawable = null;
        } else
        {
            if(o.equals(getIconUrl()))
            {
                return loadDrawable(getIconUrl());
            } else
            {
                // Stored images are named by the key's hashCode in decimal.
                s = String.valueOf(o.hashCode());
                drawable = ImageLoader3.loadDrawable(getActivity(), s, false);
            }
            if(drawable == null)
                drawable = ImageLoader3.fetchDrawable(getActivity(), s, (String)o, false);
        }
        return drawable;
    }

    /**
     * Accepts only the static icon key, the link-target key and the icon URL; any other key, and
     * null, returns false.
     */
    public boolean needsLoad(Object o)
    {
        if(o != null)
        {
            return o.equals(getKeyObject()) || o.equals(getSecondaryKey()) || o.equals(getIconUrl());
        } else
        {
            return false;
        }
    }

    /**
     * Routes by key. The static icon is cached, retained and shown. When it was not already a
     * cache hit, it is shown with the icon flag true, and loadData runs if the item is in the
     * visible list. The link-target image becomes the mark background. For the icon URL, showIcon
     * runs only once a movie exists for it, which switches to the GIF view.
     */
    public void setDrawable(Object o, Drawable drawable)
    {
        if(o != null)
            if(o.equals(getKeyObject()))
            {
                DrawableCache.putSmallDrawable(o, drawable);
                DrawableCache.retainSmallDrawable(drawable);
                if(iconLoaded)
                {
                    showIcon(drawable, false, false);
                    iconLoaded = false;
                } else
                {
                    showIcon(drawable, false, true);
                    if(isInVisibleList())
                        loadData();
                }
                gifPending = false;
            } else if(o.equals(getSecondaryKey()))
            {
                DrawableCache.putSmallDrawable(o, drawable);
                DrawableCache.retainSmallDrawable(drawable);
                setBackgroundImage(drawable);
            } else if(o.equals(getIconUrl()))
            {
                if(DrawableCache.getMovie(getIconUrl()) != null)
                    showIcon(drawable, false, false);
            }
    }
    
    /**
     * True when the static icon key or the icon URL's movie is already in DrawableCache.
     */
    protected boolean isCompact()
    {
        return DrawableCache.getSmallDrawable(getKeyObject()) != null || DrawableCache.getMovie(getIconUrl()) != null;
    }
    
    /**
     * Issues requestImage for each key first, the same calls unbindView makes, before any display
     * call. showIcon(null, true, false) resets which view is visible and marks the icon as
     * list-driven. gifPending is true only while no movie is cached. The static icon is displayed
     * unless a movie is already cached for a non-empty URL. The link-target image is loaded only
     * in the three mark states, after the old background is cleared. displayState must already
     * come from refreshContent, and onDataChanged keeps that order.
     */
    public void bindView()
    {   
    	imageLoader.requestImage(getKeyObject(), this);
        iconLoaded = false;
        if(ImageUtils.hasText(getIconUrl()))
            imageLoader.requestImage(getIconUrl(), this);
        showIcon(null, true, false);
        gifPending = DrawableCache.getMovie(getIconUrl()) == null;
        if(!ImageUtils.hasText(getIconUrl()) || DrawableCache.getMovie(getIconUrl()) == null)
        	imageLoader.displayImage(getKeyObject(), this);
        if(ImageUtils.hasText(getIconUrl()))
            imageLoader.displayImage(getIconUrl(), this);
        if(displayState == STATE_CLICK || displayState == STATE_OPEN_OR_DOWNLOAD || displayState == STATE_NOT_OPEN){
            imageLoader.requestImage(getSecondaryKey(), this);
            setBackgroundImage(null);
            imageLoader.displayImage(getSecondaryKey(), this);
        }
    }
    
    /**
     * Repeats the request calls of bindView without displaying. The link-target key is included
     * only in the three mark states, matching bindView.
     */
    public void unbindView()
    {
        imageLoader.requestImage(getKeyObject(), this);
        iconLoaded = false;
        if(ImageUtils.hasText(getIconUrl()))
            imageLoader.requestImage(getIconUrl(), this);
        if(displayState == STATE_CLICK || displayState == STATE_OPEN_OR_DOWNLOAD || displayState == STATE_NOT_OPEN)
            imageLoader.requestImage(getSecondaryKey(), this);
    }

	/**
	 * Always 0; the click handler appends this to the operation path.
	 */
	public int getStatPosition() {
		return 0;
	}
	
	
	/**
	 * Stores a record with the entry id, the id isMissingRecord looks up for link type 3.
	 */
	private void recordOpen(){
		StatusRecord newStatus = new StatusRecord();
		newStatus.setAppId(Long.valueOf(getData().getId()).longValue());
		DataCache.getInstance(activity).saveOrUpdate(newStatus);
	}
	
	/**
	 * Stores a first-sighting record keyed by the launch info hash with the entry's own timestamp,
	 * so hasNewerRecord only reports a strictly later timestamp. Needs non-null launch info, which
	 * hasNewerRecord checks before calling.
	 */
	private void saveRecord(AppEntry entry){
		StatusRecord newStatus = new StatusRecord();
		newStatus.setCode(entry.getLaunchInfo().toString().hashCode());
		newStatus.setTime(entry.getTimestamp());
		DataCache.getInstance(activity).save(newStatus);
	}
	
	/**
	 * Writes the click time in milliseconds into the launch info's record, so the hot bubble stays
	 * off until the entry's timestamp exceeds that time.
	 */
	private void recordClick() {
		StatusRecord newStatus = new StatusRecord();
		newStatus.setCode(getData().getLaunchInfo().toString().hashCode());
		newStatus.setTime(System.currentTimeMillis());
		DataCache.getInstance(activity).saveOrUpdate(newStatus);
	}
	
	/**
	 * Waits 500 ms, then refreshes state before binding, since bindView reads displayState.
	 */
	@Override
	public void onDataChanged() {
		getActivity().runDelayed(new Runnable() {
			@Override
			public void run() {
				refreshContent();
				bindView();
			}
		}, 500);
	}

	/**
	 * Unregistering happens only here; until then DataCache keeps calling this item.
	 */
	@Override
	public void onReset() {
		DataCache.getInstance(activity).removeListener(this);
	}

	/**
	 * Ignores clicks with no data or launch info, and any click within 500 ms of the previous one.
	 * Before launching it records an open in NOT_OPEN state and a click time in hot state. The
	 * launch extra joins the entry's extra info and id with a comma; for example, extra x and id 7
	 * give x,7.
	 */
	class ClickListener implements View.OnClickListener
    {

        public void onClick(View view)
        {
        	if(getData() == null || getData().getLaunchInfo()==null)
        		return;
        	//防止快速点击
            if (ClickThrottle.isFastClick(500)) {
                return;
            }
            OpPathLabels.appendId(getStatPosition());
            
        	if(displayState == STATE_NOT_OPEN)
        		recordOpen();
        	else if(displayState == STATE_NOT_OPEN_SHOW_HOT)
				recordClick();
            AdAnalyticsManager.getInstance().recordClicked(getData());
			getData().copyTo((BaseModel)getData().getLaunchInfo());
	        statusCache.launch(getData().getLaunchInfo(), getPosition(), getActivity(),2,getData().getExtraInfo()+","+getData().getId());
        }
    }
}
