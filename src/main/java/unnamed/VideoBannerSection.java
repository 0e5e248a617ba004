/*
 * Search-results header for videos, built on AppListHeader. It builds a VideoCard from the item's
 * video group and the apps matched to each video, fills the tag and subtitle, and opens the video
 * list screen on click. bindVideoItem swaps in a new item and refreshes an existing card with
 * freshly matched apps.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.VideoListActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频搜索结果头view
 */
public class VideoBannerSection extends AppListHeader<VideoItem> {
	private VideoCard videoView;
	private ListView listView;
	
	@Override
    public void bind(Object item) {
        bindVideoItem((VideoItem)item);
    }
    
	public VideoBannerSection(MarketBaseActivity activity, VideoItem videoItem, List<AppInfo> appInfos,
			ListView listView, ListAdapterBase listContext) {
		super(activity, videoItem, appInfos, listContext);
		// createContent passes listView to the VideoCard, so it is assigned before build() runs.
		this.listView = listView;
		build();
	}

	/**
	 * Keywords longer than five characters are cut to five plus an ellipsis, so "abcdefgh" becomes
	 * "abcde…". An empty keyword gives an empty title argument.
	 */
	public String buildVideoTitle(VideoItem videoItem) {
		String title = videoItem.getKeyword();
    	if (!StringUtils2.isEmpty((CharSequence) title)) {
    		if(title.length() > 5){
    			title = title.substring(0, 5) + "…";
    		}
    	}else {
    		title = "";
		}
    	return getActivity().formatResString(R.string.video_label_title, new Object[]{title});
    }
    
	public void bindVideoItem(VideoItem videoItem) {
		super.setData(videoItem);
		if (videoView != null) {
			SearchVideoGroup videoGroup = videoItem.getVideoGroup();
			videoView.updateData(videoGroup, findMatchedApps(videoGroup));
        }
    }
    
	/**
	 * For each video the first app with the same id is taken, and unmatched videos add nothing.
	 * The result can therefore be shorter than the video list and not aligned with it. A null
	 * group or app list gives an empty list.
	 */
	public List<AppInfo> findMatchedApps(SearchVideoGroup videoGroup) {
        List<AppInfo> matchedApps = new ArrayList<AppInfo>();
        if (videoGroup != null && apps != null) {
        	List<SearchVideo> videos = videoGroup.getVideos();
	        for (int i = 0; i < videos.size() ; i++) {
	            for (AppInfo info : apps) {
	                if (videos.get(i).getAppId() == info.getId()) {
	                	matchedApps.add(info);
	                    break;
	                }
	            }
	        }
        }
        return matchedApps;
    }
	
	public void createHeader() {
		VideoItem item = getData();
        if (item == null) {
        	return;
        }
        // The second setTagText call replaces this one, so the tag ends up with the item's own tag
        // text while the green background stays.
        setTagText(getActivity().getResString(R.string.video));
        getTagView().setBackgroundDrawable(getActivity().getResDrawable(R.drawable.ic_green));
        setSubtitle(buildVideoTitle(item));
        setTagText(item.getTagText());
		if (videoView != null) {
			videoView.setPosition(getPosition());
			videoView.refresh();
		}
	}
	
	@Override
	public void bindView() {
		if(videoView != null){
			videoView.bindView();
		}
	}
	
	@Override
	public void build() {
		super.build();
	}
	
	@Override
	public View createContent() {
		SearchVideoGroup videoGroup = getData().getVideoGroup();
		videoView = new VideoCard(getActivity(), videoGroup, findMatchedApps(videoGroup), listView, getListContext(), true);
        return videoView.getRootView();
	}
	@Override
	public void onItemClicked() {
		// The data must also be a BaseModel for the click to be recorded.
		AdAnalyticsManager.getInstance().recordClicked((BaseModel)getData());
		Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("EXTRA_SEARCH_KEY", getData().getKeyword());
        intent.putExtra("EXTRA_ACTIONBAR_TITLE", buildVideoTitle(getData()));
        activity.startActivity(intent);
	}
	
}
