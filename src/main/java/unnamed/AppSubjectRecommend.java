/*
 * Builds the topic recommendation block on an app details screen: a three-column grid of a topic's
 * apps, with a header row that opens the topic itself. The constructor only builds views.
 * bindSubject stores the topic, shows the grid, header, more row and divider, sets the heading and
 * wires the listeners, but only when the topic has apps and an adapter is given. onClick reads the
 * stored topic, which is set before its listener is attached, and grid taps open the tapped app.
 */
package unnamed;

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
import com.priravan.market.model.DetailRecommendSubjectInfo;
import com.priravan.market.ui.AppDetailsActivity;
import com.priravan.market.ui.SpecialSubDetailNewActivity;
import com.priravan.market.ui.SpecialSubDetailNewWapActivity;
import com.azyx.play.R;

/**
*	专题推荐
*/
public class AppSubjectRecommend implements View.OnClickListener, AdapterView.OnItemClickListener{

	private AppDetailsActivity activity;
	
	private View view,lineView;
	private GridView appGrid;
	private TextView titleText;
	private RelativeLayout styleLayout;
	private LinearLayout moreLayout;
	
	/**
	 * Topic captured by the last successful bindSubject. It stays null until then, and the
	 * header-row click is only wired once it is set.
	 */
	private DetailRecommendSubjectInfo subjectInfo;
	
	public AppSubjectRecommend(AppDetailsActivity activity, AppInfo appInfo) {
		this.activity = activity;
		
		initView();
	}

	/**
	 * 初始化视图 
	 */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		view = activity.inflateView(R.layout.app_recommend_subject_app);
		appGrid = (GridView)view.findViewById(R.id.layout_subject_app);
		appGrid.setVerticalScrollBarEnabled(false);
		appGrid.setHorizontalScrollBarEnabled(false);
		appGrid.setStretchMode(GridView.STRETCH_SPACING);
		appGrid.setNumColumns(3);
		appGrid.setSelector(activity.loadDrawable(R.drawable.nothing));
		appGrid.setColumnWidth(activity.getDimenPx(R.dimen.user_other_download_item_width));
		// 14 dp converted to pixels, used as the grid's left and right padding.
		int itemPadding = activity.dip2px(14.0F);
		appGrid.setPadding(itemPadding, 0, itemPadding, 0);

        // setOverScrollMode exists only from API 9 onward, hence the check against FROYO (8).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
          //适用于2.3以上系统，用于GridView去除滑动到顶端或者底端时候的黄色高亮背景
          appGrid.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        }
        lineView = view.findViewById(R.id.line_subject);
        styleLayout = (RelativeLayout)view.findViewById(R.id.layout_subject_app_style);
        titleText = (TextView) view.findViewById(R.id.title_layout_subject_app);
        
        moreLayout =  (LinearLayout) view.findViewById(R.id.layout_subject_app_more);
	}
    
    /**
     * 绑定数据 
     */    
    public boolean bindSubject(DetailRecommendSubjectInfo subjectInfo, TagAppsAdapter adapter) {
        
        
        boolean isCorrectData = false;
        // All three checks must pass. On any failure nothing is stored, shown or wired and the
        // method returns false. The adapter must already hold the topic's apps, since they are not
        // handed to it here.
        if (subjectInfo != null) {
            if (subjectInfo.getApps().size() > 0)  {
                if (adapter != null) {
                    this.subjectInfo = subjectInfo;
                    
                    appGrid.setVisibility(View.VISIBLE);
                    appGrid.setAdapter(adapter);
                    appGrid.setOnItemClickListener(this);
                    
                    styleLayout.setVisibility(View.VISIBLE);
                    moreLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                    // The heading is the localized prefix string directly followed by the topic
                    // title.
                    titleText.setText(activity.getString(R.string.joined_subject_apps)+subjectInfo.getTitle());
                    styleLayout.setOnClickListener(this);
                    isCorrectData = true;
                }
            }
        }
        return isCorrectData;
    }
    /**
     * 获取视图 
     */
    public View getView() {
        return view;
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_subject_app_style : {
                OpPathLabels.setLabel(18939907L);
                // Type 1 opens the native topic screen. Any other type opens the web topic screen
                // and also passes the topic URL. Both branches use the same request code, so the
                // host's onActivityResult cannot tell them apart by code alone.
                if (subjectInfo.getType()==1) {
                    Intent intent = new Intent(activity, SpecialSubDetailNewActivity.class);
                    intent.putExtra("SUBJECT_ID", subjectInfo.getSubjectId());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 1);
                    intent.putExtra("title", subjectInfo.getTitle());
                    activity.startActivityForResult(intent, 2302738);
                }else {
                    Intent intent = new Intent(activity, SpecialSubDetailNewWapActivity.class);
                    intent.putExtra("SUBJECT_ID", subjectInfo.getSubjectId());
                    intent.putExtra("EXTRA_SUBJECT_TYPE", 2);
                    intent.putExtra("title", subjectInfo.getTitle());
                    intent.putExtra("EXTRA_URL", subjectInfo.getUrl());
                    activity.startActivityForResult(intent, 2302738);
                }
                break; 
            }
        }
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		  // Only an AppDownloadButton tag carrying an AppInfo leads anywhere. Play style 2 opens a
		  // web page, and any other style opens a new details screen with data type 2.
		  Object temp = view.getTag();
	        if (temp != null) {
	            if (temp instanceof AppDownloadButton) {
	                AppInfo appInfo = (AppInfo)((AppDownloadButton)temp).getData();
	                if (appInfo != null) {
	                    
	                    OpPathLabels.setLabel(18939908L);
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
}
