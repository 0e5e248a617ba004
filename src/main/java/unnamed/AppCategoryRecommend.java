/*
 * Builds the same-category recommendation block on an app details screen and routes taps out of
 * it. The constructor inflates the layout, sets up a three-column grid and picks the heading from
 * the host app's category type. bindAdapter then attaches an adapter and the click listeners only
 * when there is data, so nothing is tappable until it returns true. Grid taps open the tapped app,
 * either as a web page or as a new details screen, and a tap on the header row opens the category
 * listing for the host app.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.CategoryDetailActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * 同类应用推荐
 */
public class AppCategoryRecommend implements View.OnClickListener,
                                             AdapterView.OnItemClickListener {

    /**
     * Host screen: it inflates the views, supplies the resource helpers and is the context for
     * every Intent started here.
     */
    private AppDetailsActivity activity;
    
    private View view;
    
    /**
     * App whose details page hosts this block. When it is null the heading keeps its layout text
     * and a header-row tap does nothing.
     */
    private AppInfo appInfo;
    
    private GridView appGrid;
    private RelativeLayout styleLayout;
    private LinearLayout moreLayout;
    
    private TextView titleText;
    
    public AppCategoryRecommend(AppDetailsActivity activity, AppInfo appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
        
        initView();
    }

    /**
     * 初始化视图 
     */
    @SuppressLint("CutPasteId")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView() {
        view = activity.inflateView(R.layout.app_recommend_cate_app);
        int itemPadding = activity.dip2px(14.0F);
        appGrid = (GridView)view.findViewById(R.id.layout_cate_app);
        appGrid.setVerticalScrollBarEnabled(false);
        appGrid.setHorizontalScrollBarEnabled(false);
        // With a fixed column width and STRETCH_SPACING, leftover width goes into the gaps between
        // the three columns rather than widening the cells.
        appGrid.setStretchMode(GridView.STRETCH_SPACING);
        appGrid.setNumColumns(3);
        appGrid.setSelector(activity.loadDrawable(R.drawable.nothing));
        appGrid.setColumnWidth(activity.getDimenPx(R.dimen.user_other_download_item_width));
        appGrid.setPadding(itemPadding, 0, itemPadding, 0);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
          //适用于2.3以上系统，用于GridView去除滑动到顶端或者底端时候的黄色高亮背景
          appGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
        styleLayout = (RelativeLayout)view.findViewById(R.id.layout_cate_app_style);
        
        moreLayout =  (LinearLayout) view.findViewById(R.id.layout_cate_app_more);
        titleText = (TextView) view.findViewById(R.id.title_layout_cate_app);
        if (appInfo != null) {
            // Category type 1 and any unknown type get the apps heading, 2 gets games and 3 gets
            // ebooks. For example, type 5 falls to the default and reads as apps.
            switch (appInfo.getCategoryType()) {
                case 1 : {
                    titleText.setText(activity.getString(R.string.cate_moreover_apps));
                    break; 
                }
                case 2 : {
                    titleText.setText(activity.getString(R.string.cate_moreover_games));
                    break; 
                }
                case 3 : {
                    titleText.setText(activity.getString(R.string.cate_moreover_ebooks));
                    break; 
                }
                default : {
                    titleText.setText(activity.getString(R.string.cate_moreover_apps));
                    break; 
                }
            }
        }
    }

    /**
     * 获取视图 
     */
    public View getView() {
        return view;
    }
    
    /**
     * 绑定数据 
     */    
	public boolean bindAdapter(List<AppInfo> dataList, TagAppsAdapter adapter) {
        // dataList is only checked for being non-empty, and the grid shows whatever the adapter
        // already holds. On false nothing is shown or wired, so the views keep their layout
        // visibility.
        boolean isCorrectData = false;

        if (dataList != null && dataList.size() > 0 && adapter != null) {
            appGrid.setVisibility(View.VISIBLE);
            appGrid.setAdapter(adapter);
            appGrid.setOnItemClickListener(this);
            
            moreLayout.setVisibility(View.VISIBLE);
            styleLayout.setOnClickListener(this);
            isCorrectData = true;
        }
        
        return isCorrectData;
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    // The tapped cell's tag must be an AppDownloadButton that carries an AppInfo. A null or
	    // other tag makes the tap a no-op.
	    Object temp = view.getTag();
        if (temp != null) {
            if (temp instanceof AppDownloadButton) {
                AppInfo appInfo = (AppInfo)((AppDownloadButton)temp).getData();
                if (appInfo != null) {
                    
                    OpPathLabels.setLabel(18939908L);
                    // Play style 2 opens the app as a web page. Every other style opens a fresh
                    // details screen, passing the AppInfo as an extra with data type 2.
                    if (appInfo.getPlayStyle() == 2) {
                        FeatureListAdapter.openWebPage(activity, appInfo);
                    } else {
                        Intent intent = new Intent(activity, AppDetailsActivity.class);
                        intent.putExtra("EXTRA_DATA_TYPE", 2);
                        intent.putExtra("EXTRA_DATA", appInfo);
                        activity.startActivity(intent);
                    }
                }
            }
        }
	}

	@Override
	public void onClick(View v) {
	    // Only the header row registers this listener, and only after bindAdapter has succeeded.
	    switch (v.getId()) {
	        case R.id.layout_cate_app_style : {
	            if (appInfo == null) {
	                break;
	            }
	            OpPathLabels.setLabel(18939905L);
	            Intent intent = new Intent(activity, CategoryDetailActivity.class);
	            // For sub type 0 the category type is sent as the id, under the ebook name, with
	            // request tag type 0. Otherwise the id is parsed from the category info's id
	            // string, which must be a decimal integer or Integer.parseInt throws
	            // NumberFormatException.
	            if (appInfo.getCategoryInfo().getSubType()==0) {
	                intent.putExtra("EXTRA_CATE_ID", appInfo.getCategoryType());    //	分类id
	                intent.putExtra("EXTRA_CATE_NAME", activity.getString(R.string.ebook));  //	分类名
	                intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", 0);
	                intent.putExtra("EXTRA_IS_HOT", true);
	            }else {
	                intent.putExtra("EXTRA_CATE_ID", Integer.parseInt(appInfo.getCategoryInfo().getCateId()));    //	分类id
	                intent.putExtra("EXTRA_CATE_NAME", appInfo.getCategoryInfo().getName());  //	分类名
	                intent.putExtra("EXTRA_TAG_ID", -1);	//tag_id
	                intent.putExtra("EXTRA_IS_HOT", true);
	            }
	            // Only category type 2 maps to soft type 2. Every other type, including 3 for
	            // ebooks, is sent as 1.
	            if (appInfo.getCategoryType()==2) {
                    intent.putExtra("EXTRA_SOFT_TYPE", 2);  //	软件类型(1-应用、2-游戏)
                }else {
                    intent.putExtra("EXTRA_SOFT_TYPE", 1);  //	软件类型(1-应用、2-游戏)
                }
	            activity.startActivity(intent);
	            break; 
	        }
	    }
	}
}
