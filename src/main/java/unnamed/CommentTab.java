/*
 * Shows an app's comments in one tab of a detail page: a pull-to-refresh list of comment groups
 * under a grade header, or an empty-state panel in a portrait or a landscape form. init builds the
 * views, and onResume then attaches the header and a new adapter over the shared comments list.
 * onAction fetches the first 20 comments and passes the groups and the grade to onResult, which
 * posts them to the adapter on the UI thread. New comments and replies are merged into the
 * adapter's groups in memory and written to a per-package cache as JSON laid out like a list
 * response. The tab registers as a package listener when it is built and unregisters in
 * markDestroyed, and it refreshes the grade header when the shown app is installed or removed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppCommentInfo;
import com.priravan.market.model.AppCommentReplyInfo;
import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments field is replaced rather than edited in place by onAction and applyNewComment, so
 * any code holding the old list keeps the old groups until setSections hands over the new one.
 */
public class CommentTab extends AppDetailsTab implements AppManager.PackageListener, BaseRequest.Listener{

	/**
	 * Comment groups, each a titled section of items; canClose uses its size to show or hide the
	 * empty panel, and saveCommentsCache serializes it.
	 */
	private List<AppCommentListInfo> comments = new ArrayList<AppCommentListInfo>();
	
	/**
	 * Read on worker threads (onAction, saveCommentsCache) and replaced on the UI thread in
	 * onResult; volatile makes each replacement visible across those threads.
	 */
	private volatile ScaleConfig markGrade;
	
	/**
	 * Comes from the inflated layout; init adds a portrait panel and a landscape panel to it and
	 * shows only the one that fits the orientation.
	 */
	private RelativeLayout noCommentLayout;
	
	private View commentView;
	
	/**
	 * Created in init, so init must run before onResume or onRefresh use it.
	 */
	private InterceptListView listView;
	
	private PullToRefreshView refreshView;
	
	private CommentListAdapter adapter;
	
	private GradeHeaderView headerView;

	/**
	 * Starts markGrade as an empty config so the header has an object to show before the first
	 * fetch completes.
	 */
	public CommentTab(AppIntroductionPage2 host,AppInfo appinfo) {
		super(host, appinfo);
		AppManager.getInstance((Context) getHostActivity()).addPackageListener(this);
		markGrade = new ScaleConfig();
	}

	@Override
	public View createView() {
		// Returns null until init has inflated the layout.
		return commentView;
	}

	@Override
	public void onResume() {
		if(getAppInfo() == null || getHostActivity() == null) {
			return;
		}

		// The header is added only once and before setAdapter, because a ListView on older
		// platform versions rejects headers added after an adapter is set.
		if(headerView == null){
			headerView = new GradeHeaderView(getHostActivity());
			if(headerView.getParent() == null){
				headerView.setData(markGrade);
			}
			listView.addHeaderView(headerView, null, true);
		}

		// A new adapter is built on each resume over whatever list comments holds at that moment,
		// with auto-loading of further pages turned on.
		adapter = new CommentListAdapter(getHostActivity(), comments, listView ,OpPathLabels.getPath() ,getAppInfo());
		adapter.setScrollListener(getHost().getBannerLayout());
		adapter.setAutoLoadEnabled(true);
		listView.setBottomOverlay(null);
		listView.setAdapter(adapter);
		// Posted so the check runs after the list has been laid out; when
		// DrawableUtils.isFullyShown reports the list as fully shown, auto-loading is switched off
		// again.
		getHostActivity().post(new Runnable() {
			
			@Override
			public void run() {
				if(DrawableUtils.isFullyShown(listView)){
					adapter.setAutoLoadEnabled(false);
				}
				
			}
		});
	}

	@Override
	public void init() {
		// Builds the whole tab: the list wrapped in a pull-to-refresh view, plus both empty-state
		// panels.
		commentView = getHostActivity().inflateView(R.layout.detail_comment_layout);
		noCommentLayout = (RelativeLayout) commentView.findViewById(R.id.no_comment);
		commentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout tmp = (RelativeLayout) commentView.findViewById(R.id.relative_comment_rootview);
		// The list passes touch interception to the host's sticky layout so that scrolling can
		// move the page header as well as the list.
		listView = new InterceptListView(getHostActivity());
		listView.setId(R.id.id_stickynavlayout_contentview);
		listView.setTouchInterceptionViewGroup(getHost().getStickyNavLayout());
		refreshView = new PullToRefreshView(getHostActivity(), listView);
		refreshView.setId(R.id.id_pulltorefreshview_wrapper);
		refreshView.setLabels(R.string.update_refresh_state_tip_pull,
				R.string.update_refresh_state_tip_release,
				R.string.update_refresh_state_tip_refreshing);
		refreshView.setHeaderHeight(getHostActivity().getDimensionPx(R.dimen.update_pull_refresh_height));
		refreshView.setBackgroundColor(getHostActivity().getResColor(R.color.bg_page));
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			
			@Override
			public void onRefresh(final PullToRefreshView pullView) {
				// Offline, no request is made; after a 1000 ms delay a network-error toast is
				// shown and the pull is closed.
				if(MarketApplication.isNetworkDisabled()){
					getHostActivity().postDelayed(new Runnable() {
						@Override
						public void run() {
							getHostActivity().showToast(getHostActivity().getResString(R.string.update_net_error_txt), Toast.LENGTH_SHORT);
							pullView.completeRefresh();
						}
					},1000L);
				}else{
					// onAction blocks on the network, so it runs on a worker thread, and only the
					// view updates are posted back.
					TaskRunner.execute(new Runnable() {
						@Override
						public void run() {
							onAction(null);
							// The request can take long enough for the activity to finish, so
							// nothing is posted if it is gone.
							if(getHostActivity() == null || getHostActivity().isFinishing()){
								return;
							}
							getHostActivity().post(new Runnable() {
								@Override
								public void run() {
									pullView.completeRefresh();
								}
							});
							getHostActivity().post(new Runnable() {
								@Override
								public void run() {
									// canClose also switches the empty panel to match the comments
									// that onAction has just replaced, and its result decides
									// between reloading this page and going to the first tab.
									if(!canClose()){
										getHost().reloadCurrentPage();
									}else{
										getHost().selectTabOne();
									}
								}
							});
						}
					});
				}
			}
		});
		refreshView.setOnPullEventListener(new PullToRefreshView.OnPullEventListener() {
			
			@Override
			public void onStateChanged(PullToRefreshView view, int state) {
				// On pull state 1 the label shows the time of the last fetch, which onAction
				// stores.
				if(state == 1){
					long cs = AppPreferenceStore.getInstance(getHostActivity()).getLastUpdateTimestampCommit();
					view.setLastUpdatedLabel(FormatUtils.formatRefreshTime(getHostActivity(), cs));
				}
				
			}
		});
	     RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
	     // Inserted at index 0 so the refresh view is drawn beneath the root's other children,
	     // including the empty panel.
	     tmp.addView(refreshView, 0, params);
	     // Portrait empty panel: an image above two centered lines of text, centered in its parent
	     // and found later by the innercontainer id.
	     RelativeLayout mRelativeLayout = new RelativeLayout(getHostActivity());
	     mRelativeLayout.setId(R.id.innercontainer);
	     LinearLayout mLinearLayout = new LinearLayout(getHostActivity());
	     mLinearLayout.setOrientation(LinearLayout.VERTICAL);
	     ImageView mImageView = new ImageView(getHostActivity());
	     mImageView.setImageResource(R.drawable.bg_no_comment);
	     TextView mNotifyView = new TextView(getHostActivity());
	     mNotifyView.setText(R.string.no_comment_content);
	     mNotifyView.setTextColor(Color.BLACK);
	     mNotifyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHostActivity().getDimensionPx(R.dimen.no_content_page_text_size));
	     mNotifyView.setLines(2);
	     mNotifyView.setEllipsize(TextUtils.TruncateAt.END);
	     mNotifyView.setGravity(Gravity.CENTER_HORIZONTAL);
	     LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     mParams.gravity = Gravity.CENTER_HORIZONTAL;
	     mLinearLayout.addView(mImageView, mParams);
	     LinearLayout.LayoutParams mNotifyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     mNotifyParams.topMargin = (getHostActivity().dip2px(6.0F));
	     mLinearLayout.addView(mNotifyView, mNotifyParams);
	     RelativeLayout.LayoutParams mCenterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     mCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	     mRelativeLayout.addView(mLinearLayout, mCenterParams);
	     
	     // Landscape empty panel, found later by the landscape id; its refresh button is hidden.
	     RelativeLayout mLandscapeView = (RelativeLayout) getHostActivity().inflateView(R.layout.landscape_btn_no_content_layout);
	     mLandscapeView.setId(R.id.landscape);
	     ImageView mLandscapeImageView = (ImageView) mLandscapeView.findViewById(R.id.img_icon);
	     TextView mLandscapeNotifyView = (TextView) mLandscapeView.findViewById(R.id.txt_no_content);
	     TextView mLandscapeRefreshButton = (TextView) mLandscapeView.findViewById(R.id.btn_no_content_refresh);
	     mLandscapeImageView.setImageResource(R.drawable.bg_no_comment);     
	     mLandscapeNotifyView.setText(R.string.no_comment_content);
	     mLandscapeRefreshButton.setVisibility(View.GONE);
	     
	     RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
	     noCommentLayout.addView(mLandscapeView);
	     noCommentLayout.addView(mRelativeLayout, mRelativeParams);
	     
	     // A cached image, when available, replaces the bg_no_comment resource in both panels.
	     NoContentImageCache mNoContentImageCache = NoContentImageCache.getInstance(getHostActivity());
	     Drawable mNoContentImgDrawable = mNoContentImageCache.getNoContentImgDrawable(256, true);	     
	     if(mNoContentImgDrawable != null) {
	    	 if(mNoContentImgDrawable instanceof BitmapDrawable) {
	    	  	float scale = getHostActivity().getResources().getDisplayMetrics().density;
	       	  	ViewGroup.LayoutParams mItemViewLayoutParams = mImageView.getLayoutParams();
	       	  	ViewGroup.LayoutParams mItemViewLandscapeLayoutParams = mLandscapeImageView.getLayoutParams();
	       	  	Bitmap mBitmap = ((BitmapDrawable) mNoContentImgDrawable).getBitmap();
	       	  	if(mBitmap != null) {
	       	  		// Scales the bitmap's pixel size by density divided by 1.5; for example, a
	       	  		// 240×180 bitmap at density 2.0 gives a 320×240 px image view.
	       	  		int height = (int) (mBitmap.getHeight() * scale / 1.5F);
	       	  		int width = (int) (mBitmap.getWidth() * scale / 1.5F);
	       	  		mItemViewLayoutParams.height = height;
	       	  		mItemViewLandscapeLayoutParams.height = height;
	       	  		mItemViewLayoutParams.width = width;
	       	  		mItemViewLandscapeLayoutParams.width = width;
	       	  		mImageView.setLayoutParams(mItemViewLayoutParams);
	       	  		mLandscapeImageView.setLayoutParams(mItemViewLandscapeLayoutParams);
	       	  	}
	    	 }
	    	 
		     // A drawable that is not a bitmap is set without resizing the views.
		     mImageView.setImageDrawable(mNoContentImgDrawable);
		     mLandscapeImageView.setImageDrawable(mNoContentImgDrawable);
	     }
	     
	     if(getHostActivity().isLandscape()) {	    	 
	    	 if(noCommentLayout != null) {
	    		 noCommentLayout.findViewById(R.id.innercontainer).setVisibility(View.GONE);
	    		 noCommentLayout.findViewById(R.id.landscape).setVisibility(View.VISIBLE);
	    	 }
	     } else{
	    	 noCommentLayout.findViewById(R.id.landscape).setVisibility(View.GONE);
	    	 noCommentLayout.findViewById(R.id.innercontainer).setVisibility(View.VISIBLE);
	     }
	}

	@Override
	public boolean onAction(String action) {

		// Without an app or a host there is nothing to load, and true is returned as if the fetch
		// had succeeded.
		if(getAppInfo() == null || getHostActivity() == null) {
			return true;
		}
		
		// The request writes its results into a fresh list and markGrade, from offset 0,
		// 20 per page.
		final List<AppCommentListInfo> fresh = new ArrayList<AppCommentListInfo>();
		// execute runs on the calling thread, and its return value is treated as a status code,
		// where 200 and 204 count as success.
		CommentsListRequest request = new CommentsListRequest(getHostActivity());
		request.setInput(getAppInfo().getAppId(),getAppInfo().getPackageName(),0,20);
		request.setOutput(fresh,markGrade,0);
		request.setListener(this);
		request.setPath(action);
		int ret = request.execute();
		// Replaced whatever the result, so after a failed fetch comments holds only what the
		// request wrote into fresh, possibly nothing.
		comments = fresh;
		// a fresh list reaches the adapter as a refreshed one does (the listener hears only those)
		onResult(ret, fresh, markGrade);
		
		// Stored whether or not the fetch succeeded; the pull label reads this time.
		AppPreferenceStore.getInstance(getHostActivity()).setLastUpdateTimestampCommit(System.currentTimeMillis());
		if(ret == 200 || ret == 204){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean canClose() {
		// An empty list shows the panel; a null list hides it, as a non-empty one does.
		if(comments != null && comments.size() == 0) {
			noCommentLayout.setVisibility(View.VISIBLE);
		} else {
			noCommentLayout.setVisibility(View.GONE);
		}
		return super.canClose();
	}

	@Override
	public void onDestroyTab() {
	}
	
	/**
	 * saveCommentsCache synchronizes on the same tab, so the worker's cache write waits until this
	 * method has returned.
	 */
	public synchronized void applyNewComment(AppCommentInfo app){
		if(app == null || adapter == null){
			return;
		}
		// Edits a copy of the adapter's groups, which reaches the adapter only through the posted
		// setSections.
		comments = new ArrayList<AppCommentListInfo>(adapter.getSectionList());
		if(comments != null){
			try {
				boolean added = false;
				if(comments.size()>0){
					for(int i=0;i<comments.size();i++){
						AppCommentListInfo cList = comments.get(i);
						// Total 2 marks a "new comments" group, the kind created below with the
						// comment_new title; its commentType is the count that its header shows,
						// so a header showing 5 goes to 6.
						if(cList.getTotal() == 2){
							cList.addItem(app, -1);
							cList.setCommentType(cList.getCommentType()+1);
							added = true;
						}
					}
				}
				// a loaded list without a "new comments" group gets one first, as an empty one does
				if(!added){
					AppCommentListInfo list = new AppCommentListInfo();
					list.setTotal(2);
					list.setKey(getHostActivity().getResString(R.string.comment_new));
					List<AppCommentInfo> cl = new ArrayList<AppCommentInfo>();
					list.setItems(cl);
					list.addItem(app, -1);
					list.setCommentType(list.getCommentType()+1);
					comments.add(0, list);
				}
				getHostActivity().post(new Runnable() {
					@Override
					public void run() {
						if(adapter != null){
							adapter.setSections(comments);
						}
						if(noCommentLayout != null) {
							noCommentLayout.setVisibility(View.GONE);
						}
					}
				});
			} catch (Exception e) {
			}
			// The cache write does JSON and storage work, so it runs off the calling thread.
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					saveCommentsCache();
				}
			});
		}
	}
	
	public void applyNewReply(AppCommentReplyInfo reply){
		if(reply == null || adapter == null){
			return;
		}
		// The reply is applied to the comment that CommentManager currently holds, not looked up
		// by id.
		AppCommentInfo comment = CommentManager.getInstance((Context) getHostActivity()).getCommentInfo();
		if(comment != null){
			// A reply with no parent reply counts as a praise, and the count goes up only once, on
			// the first praise.
			if(reply.getParentReply() == null){
				if(!comment.isPraised()){
					comment.setPraised(true);
					comment.setPraiseCount(comment.getPraiseCount()+1);
				}
			}else{
				// Walks a copy of the groups, updating the held comment in each group that
				// contains it.
				List<AppCommentListInfo> temp = new ArrayList<AppCommentListInfo>(adapter.getSectionList());
				for(AppCommentListInfo list:temp){
					if(list.getItemCount() == 0){
						continue;
					}
					if(list.getItems().contains(comment)){
						List<AppCommentReplyInfo> replies = comment.getReplies();
						if(replies == null){
							replies =  new ArrayList<AppCommentReplyInfo>();
							replies.add(reply);
							comment.setReplies(replies);
							comment.setReplyCount(comment.getReplyCount()+1);
						}else{
							// The new reply goes to the front: a list of two or more drops its
							// last entry first, so [a, b] becomes [r, a], and a single matching
							// reply with the same reply count is replaced rather than repeated.
							if(replies.size()>=2){
								replies.remove(replies.size()-1);
							}else if(replies.size()==1 && comment.getReplyCount() == reply.getReplyCount()){
								if(replies.get(0).equals(reply)){
									replies.remove(0);
								}
							}
							
							replies.add(0, reply);
							// The comment's counts are taken from the reply, which carries the
							// server's current totals.
							comment.setPraiseCount(reply.getPraiseCount());
							comment.setReplyCount(reply.getReplyCount());
						}
					}
				}
	
			}
			// Unlike applyNewComment, this refreshes the adapter and writes the cache on the
			// calling thread.
			getHostActivity().notifyAdapter(adapter);
			saveCommentsCache();
		}
		
	}
	
	// Writes the current comment groups to the cache in the layout of a list response.
	public synchronized void saveCommentsCache(){
		// One cache entry per package; load reads the create time and the expiry interval that the
		// rewrite keeps.
		CacheCleaner2 cleaner = new CacheCleaner2(getHostActivity(),"SOFT_COMMENTS_LIST_NEW_"+getAppInfo().getPackageName());
		cleaner.load();
		try {
			JSONObject json = new JSONObject();
			json.put("KEY", "SOFT_COMMENTS_LIST_NEW");
			json.put("USER_MARK_GRADE", markGrade.getScale());
			json.put("MARK_GRADE_USER_NUMS", markGrade.getMode());
			JSONObject temp = new JSONObject();
			JSONArray commentsArr = new JSONArray();
			JSONArray groupArr = new JSONArray();
			int commentCnt = 0;
			// At most 20 comments are written across all groups, each with its group header; with
			// groups of 15 and 10 items, 15 plus 5 comments and both headers are written, and
			// later groups are skipped.
			for(int i=0;i<comments.size() && commentCnt < 20;i++){
				AppCommentListInfo li = comments.get(i);
				if(li.getItems() != null){
					for(int j=0;j<li.getItems().size();j++){
						commentsArr.put(commentToJson(li.getItems().get(j)));
						commentCnt++;
						if(commentCnt >= 20){
							break;
						}
					}
					groupArr.put(groupToJson(li));
				}
			}
			temp.put("COMMENTS", commentsArr);
			temp.put("GROUP_INFO", groupArr);
			json.put("DATA", temp);
			// The expiry interval is stored in seconds, while the cleaner keeps it in
			// milliseconds.
			json.put("EXPIRED_INTERVAL", cleaner.getExpireInterval()/1000L);
			json.put("CODE", 200);
			// The old create time is passed to save, so rewriting does not reset the entry's age.
			long startTime = cleaner.getCreateTime();
			cleaner.clear();
			cleaner.save(startTime,cleaner.getExpireInterval(),json.toString());
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Positional layout of a group: total, key, commentType, in the order that a reader of this
	 * layout expects.
	 */
	protected JSONArray groupToJson(AppCommentListInfo rh){
		JSONArray arr = new JSONArray();
		arr.put(rh.getTotal());
		arr.put(rh.getKey());
		arr.put(rh.getCommentType());
		return arr;
	}
	
	/**
	 * Returns null for a null comment; when a put fails, the object built so far is returned. Null
	 * strings are written as empty strings so that positions stay fixed.
	 */
	protected JSONObject commentToJson(AppCommentInfo rh){
		JSONObject json = null;
		if(rh != null){
			try {
				json = new JSONObject();
				json.put("TYPE", rh.getType());
				JSONArray infoArr = new JSONArray();
				infoArr.put(rh.getCommentId());
				infoArr.put(rh.getContent()==null?"":rh.getContent());
				infoArr.put(rh.getCreateTime());
				infoArr.put(rh.getModel()==null?"":rh.getModel());
				infoArr.put(rh.getReplyCount());
				infoArr.put(rh.getPraiseCount());
				infoArr.put(rh.getClientVersion()==null?"":rh.getClientVersion());
				infoArr.put(rh.getScore());
				json.put("COMMENT", infoArr);

				JSONArray userArr = new JSONArray();
				// A comment without a user still gets four user slots, so later readers find
				// fields at the same indexes.
				if(rh.getUser() != null){
					userArr.put(rh.getUser().getUserId());
					userArr.put(rh.getUser().getUserName()==null?"":rh.getUser().getUserName());
					userArr.put(rh.getUser().getAvatarUrl()==null?"":rh.getUser().getAvatarUrl());
					userArr.put(rh.getUser().isVip()==true?1:0);
				}else{
					userArr.put(0);
					userArr.put("");
					userArr.put("");
					userArr.put("");
				}
				json.put("USER", userArr);
				
				JSONArray replyArr = new JSONArray();
				if(rh.getReplies() != null){
					for(AppCommentReplyInfo reply:rh.getReplies()){
						JSONArray replyItem = replyToJson(reply);
						replyArr.put(replyItem);
					}
					
				}
				json.put("REPLAY", replyArr);


			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return json;
	}
	
	/**
	 * Positional layout: four user fields, time, client version, model, content, score, then three
	 * fields for the reply it answers; a reply without a user yields null.
	 */
	protected JSONArray replyToJson(AppCommentReplyInfo reply){
		JSONArray replyItem = null;
		if(reply != null){
			replyItem = new JSONArray();
			if(reply.getUser() != null){
				replyItem.put(reply.getUser().getUserId());
				replyItem.put(reply.getUser().getUserName()==null?"":reply.getUser().getUserName());
				replyItem.put(reply.getUser().getAvatarUrl()==null?"":reply.getUser().getAvatarUrl());
				replyItem.put(reply.getUser().isVip()==true?1:0);
			}else{
				return null;
			}
			replyItem.put(reply.getCreateTime());
			replyItem.put(reply.getClientVersion() == null ? "": reply.getClientVersion());
			replyItem.put(reply.getModel() == null ? "": reply.getModel());
			replyItem.put(reply.getContent() == null ? "": reply.getContent());
			replyItem.put(reply.getScore());
			if(reply.getReplyTo()!= null && reply.getReplyTo().getUser() != null){
				replyItem.put(reply.getReplyTo().getUser().getUserName()==null?"":reply.getReplyTo().getUser().getUserName());
				replyItem.put(reply.getReplyTo().getUser().isVip() ? 1 : 0);
				replyItem.put(reply.getReplyTo().getContent() == null ? "": reply.getReplyTo().getContent());
			}else if(reply.getReplyTo()== null){
				replyItem.put("");
				replyItem.put(0);
				replyItem.put("");
			}else{
				replyItem.put("");
				replyItem.put(0);
				replyItem.put(reply.getReplyTo().getContent());
			}
		}
		
		return replyItem;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request 102 carries a comment id and a reply count; a missing extra (id 0 or count
			// -1) ends processing.
			case 102:
				if (null == data || null == comments) {
					break;
				}
				long comment_id = 0;
				comment_id = data.getLongExtra("EXTRA_COMMENT_ID", 0);
				int cnt = -1;
				cnt = data.getIntExtra("EXTRA_COMMENT_CNT", -1);
				if (-1 == cnt || 0 == comment_id) {
					return;
				} else {
					for (AppCommentListInfo comment : comments) {
						if(comment.getItems() != null){
							for (AppCommentInfo   info : comment.getItems()) {
								// Reply counts only go up: a returned count of 3 leaves a stored 5
								// unchanged, while 7 replaces it and refreshes the list.
								if (comment_id == info.getCommentId() && cnt > info.getReplyCount()) {
									info.setReplyCount(cnt);
									getHostActivity().notifyAdapter(adapter);
								}
							}							
						}
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPackageAdded(PackageInfo pi, boolean replacing) {
		if(getHostActivity() == null) {
			return;
		}
		
		// Only events for this tab's own package matter; the header refresh is posted to the UI
		// thread.
		if(getAppInfo().getPackageName().equals(pi.packageName)){
			getHostActivity().post(new Runnable() {
				
				@Override
				public void run() {
					if(getHostActivity() == null || headerView == null){
						return;
					}
					headerView.refreshState();
				}
			});
		}
	
	}

	@Override
	public void onPackageRemoved(String packageName, boolean replacing) {
		if(getHostActivity() == null) {
			return;
		}else if(getAppInfo().getPackageName().equals(packageName)){
			getHostActivity().post(new Runnable() {
				
				@Override
				public void run() {
					if(getHostActivity() == null || headerView == null){
						return;
					}
					headerView.refreshState();
				}
			});
		}
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
	}
	
	@Override
	public void markDestroyed() {
		// Pairs with the registration in the constructor, so the manager stops calling this tab.
		AppManager.getInstance((Context) getHostActivity()).removePackageListener(this);
		super.markDestroyed();
	}
	
	@Override
	public int getTitleRes() {
		return 17825794;
	}

	@Override
	public int getMenuRes() {
		return 17956864;
	}
	
	@Override
	public void onRefresh() {
		if(listView != null) {
			// Scrolls back to the first row, which is the grade header once it is added.
			listView.setSelection(0);
		}
	}
	
	@Override
	public void onStart() {
		// The adapter stays paused until the next onResult resumes it.
		if(adapter != null){
			adapter.pause();
		}
	}

	@Override
	public void onResult(final int code, Object... args) {
		if(getHostActivity() == null) {
			return;
		}
		
		switch (code) {
		case 200:
			
			// args[0] is the group list and args[1] is the ScaleConfig, the order that onAction
			// passes them in.
			final List<AppCommentListInfo> list = (List<AppCommentListInfo>)args[0];
			if(getHostActivity() == null) {
				return;
			}
			getHostActivity().post(new Runnable() {
				
				@Override
				public void run() {
					// An empty or null list leaves the shown groups and grade as they were; the
					// adapter is still resumed.
					if(list != null && list.size()>0){
						if(adapter != null){
							noCommentLayout.setVisibility(View.GONE);
							adapter.setSections(list);
							ScaleConfig config = (ScaleConfig)args[1];
							if(config != null){
								markGrade = config;
								if(headerView != null){
									headerView.setData(config);
								}
							}
						}
					}
					if(adapter != null){
						adapter.resume();
					}
				}
			});
			break;
		default:
			// Every other code, 204 included, only resumes the adapter.
			getHostActivity().post(new Runnable() {
				
				@Override
				public void run() {
					if(adapter != null){
						adapter.resume();
					}
				}
			});
			break;
		}
	}

	
	/**
	 * Pages through comments for a single app; every item is shown with that same app's details.
	 */
	public static class CommentListAdapter extends BaseCommentListAdapter<AppCommentInfo,AppCommentListInfo> {

		private AppInfo appInfo;
		
		public CommentListAdapter(MarketBaseActivity activity, List<AppCommentListInfo> list,ListView listView,String path,AppInfo appInfo) {
			super(activity, list, listView, path);
			this.appInfo = appInfo;
		}

		@Override
		protected int loadSectionCount(List<AppCommentListInfo> sections, int offset, int size) {
			// Paging requests fill a local grade that is dropped, so only onAction updates the
			// header's grade.
			ScaleConfig markGrade = new ScaleConfig();
			CommentsListRequest request = new CommentsListRequest(getActivity());
			request.setInput(appInfo.getAppId(),appInfo.getPackageName(),offset, size);
			request.setOutput(sections, markGrade, offset);
			
			// the extra request code is sent only once
			if(needExtraParam) {
				request.setPath(path + ",17956867");
				needExtraParam = false;
			} else {
				request.setPath(path);
			}

			// The request's result code is returned; loadPage counts the page from the sections.
			int count = request.execute();
			return count;
		}

		@Override
		protected AppInfo getAppInfoFor(AppCommentInfo itemData) {
			return appInfo;
		}

		/**
		 * Returns the group's commentType, which getSectionHeaderView shows as the count of "new
		 * comments" groups.
		 */
		@Override
		protected int updateSectionPosition(int position) {
			return getSectionList().get(position).getCommentType();
		}

		@Override
		protected SectionHeader<AppCommentListInfo> createSectionHolder() {
			// Holder built around an empty group, which has data only once a header is bound.
			return new CommentSection<AppCommentListInfo>(getActivity(), new AppCommentListInfo());
		}
		
	}
	
	/**
	 * Section adapter over groups of items, with paging done by the server and item views chosen
	 * by whether a comment has replies.
	 */
	public static abstract class BaseCommentListAdapter<Data,T extends BaseItemList<Data>> extends SectionListAdapter<Data, T, Void>{

		protected boolean needExtraParam = false;
		/**
		 * Section whose title the pinned header shows; -1 forces the first bind.
		 */
		private int lastSection = -1;
		protected String path;
		
		public BaseCommentListAdapter(MarketBaseActivity activity, List<T> list,ListView listView,String path) {
			super(activity, list, listView);
			this.path = path;
		}
		
		@Override
		public int getSectionItemCount(int position) {
				// An index out of range or a null list gives 0 items, not an exception.
				return (getSectionList() != null && (position > -1 && position < getSectionList().size()))?
						getSectionList().get(position).count():0;
		}
		
		@Override
		public List<T> getSectionList() {
			return super.getSectionList();
		}
		
		@Override
		protected int getSectionDiff(T to, T from) {
			// Merges the items of a group from a later page into the matching existing group and
			// returns how many were added.
			to.addAllItems(from.getItems());
			return from.count();
		}
		
		@Override
		protected boolean hasServerPaging() {
			return true;
		}
	
		@Override 
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			return;
		}
		
		@Override
		public boolean isSameSection(T l1, T l2) {
			// A null on either side counts as the same section; otherwise both key and total must
			// match, so a second page's "new comments" group merges into the first.
			return l1 == null || l2 == null 
					|| (l1.getKey().equals(l2.getKey()) && l1.getTotal() == l2.getTotal());
		}

		@Override
		protected CharSequence getSectionTitle(int position) {
			return getSectionList().get(position).getKey();
		}
		
		@Override
		public Object getItemAt(int i, int childIndex,int merged) {
			// childIndex selects the group and merged the item within it; getItemOrNull is used
			// for the lookup.
			return getSectionList() != null 
					? getSectionList().get(childIndex).getItemOrNull(merged)
					: null;
		}

		@Override
		protected int getInnerViewType(int innerPosition, int parentPosition,
				int install) {
			// Item rows are split into type 21 (with replies) and type 3 (without), so recycled
			// rows match display types 4 and 1 in getCommentItemView.
			if(super.getInnerViewType(innerPosition, parentPosition, install) == 3) {
				Object data = getChildItem(innerPosition,parentPosition,install);
				if(data instanceof AppCommentInfo){
					AppCommentInfo info = (AppCommentInfo)data;
					return (info.getReplies() != null && info.getReplies().size()>0)
						? 21
						: 3;
				}else{
					return 3;
				}
			}else{
				return 3;
			}
		}
		
		@Override
		protected int getSectionHeaderCount(){
			return super.getSectionHeaderCount() + 1;
		}
		
		@Override
		protected ItemView getInnerView(final int groupSection, int groupPosition,
				int childPosition, ItemView convertView) {
			// Copies the app's details into the comment before binding, on every call, so the item
			// view can read them from the comment alone.
			Data data = (Data) getChildItem(groupSection,groupPosition,childPosition);
			CommentItemView commitView = null;
			if(data instanceof AppCommentInfo) {
				final AppCommentInfo info = (AppCommentInfo)data;
				AppInfo appInfo = getAppInfoFor(info);
				if(appInfo != null){
					info.setAppTitle(appInfo.getTitle());
					info.setAppIcon(appInfo.getIconUrl());
					info.setAppVersionName(appInfo.getVersionName());
					info.setAppVersionCode(appInfo.getVersionCode());
					info.setAppSize(appInfo.getFileSize());
					info.setAppDownloadUrl(appInfo.getDownloadUrl());
					info.setAppAuthor(appInfo.getAuthor());
					info.setAppCategory(appInfo.getCategory());
					info.setAppDownloadCount(appInfo.getDownloadCount());
					info.setAppOfficial(appInfo.isOfficial());
					info.setAppRating(appInfo.getRating());
					info.setAppSignature(appInfo.getSignature());
					info.setAppMinSdk(appInfo.getMinSdk());
					info.setAppChannel(appInfo.getChannel());
					info.setAppUpdateTime(appInfo.getUpdateTime());
				}
				commitView = getCommentItemView(info,convertView);
				commitView.setPosition(groupSection);
				commitView.bindData();
			}
			return commitView;
			
		}
		
		protected CommentItemView getCommentItemView(final AppCommentInfo info, ItemView convertView){
			CommentItemView commitView = null;
			if(info.getReplies() != null && info.getReplies().size()>0){
				// A recycled view is reused only when its display type matches, 4 with replies and
				// 1 without; otherwise a new view is created.
				if(convertView instanceof CommentItemView){
					commitView = ((CommentItemView)convertView);
					if(commitView.getDisplayType() == 4){
						commitView.setData(info);
					}else{
						commitView = createCommentItem(getActivity(),info,4);
					}
				}else{
					commitView = createCommentItem(getActivity(),info,4);
				}
			}else{
				if(convertView instanceof CommentItemView){
					commitView = ((CommentItemView)convertView);
					if(commitView.getDisplayType() == 1){
						commitView.setData(info);
					}else{
						commitView = createCommentItem(getActivity(),info,1);
					}
				}else{
					commitView = createCommentItem(getActivity(),info,1);
				}
			}
			
			return commitView;
		}
		
		protected CommentItemView createCommentItem(MarketBaseActivity activity,AppCommentInfo info,int type){
			return new CommentItemView(activity, info, type);
		}
		
		@Override
		protected ItemView getSectionHeaderView(int position, int section,
				ItemView convertView) {
			CommentSection<T> mHeaderView = null;
			if(convertView instanceof DataItem){
				mHeaderView = (CommentSection<T>) convertView;
			}else{
				mHeaderView = new CommentSection<T>(getActivity(),getSectionList().get(section));
			}
			mHeaderView.setTitle(getSectionTitle(section));
			// Only "new comments" groups (total 2) show a count, taken from updateSectionPosition.
			if(getSectionList().get(section).getTotal() == 2){
				mHeaderView.setCountVisible(true);
				mHeaderView.setItemCount(updateSectionPosition(section));
			}
			return mHeaderView;
		}
		
		@Override
		public SectionHeader<T> createHolder() {
			// The pinned holder starts with its count hidden and no background.
			final SectionHeader<T> holder = createSectionHolder();
			holder.setCountVisible(false);
			holder.getRootView().setBackgroundDrawable(null);
			return holder;
		}
		
		@Override
		public void bindSectionHeader(View view, int position,
				int alpha) {
			if(view!=null){
				
				if(view.getTag() instanceof CommentSection<?>){
					CommentSection<T> holder = (CommentSection<T>)view.getTag();
					// Rebinds the pinned header only when the section under it changes, then asks
					// an OverlayListView to refresh its pinned header.
					int section = getSectionForPosition(position);
					if(section != lastSection){
						if(sections != null && section >= 0 && section<sections.size()){
							holder.setTitle(getSectionTitle(section));
							if(getSectionList().get(section).getTotal() == 2){
								holder.setCountVisible(true);
								holder.setCountVisible(false);
							}else{
								holder.setCountVisible(false);
							}
						}
						if(getListView() instanceof OverlayListView){
							((OverlayListView)getListView()).refreshPinnedHeader();
						}
						lastSection = section;
					}
					
				}
			}
		}

		protected abstract AppInfo getAppInfoFor(AppCommentInfo itemData);

		protected abstract int updateSectionPosition(int position) ;

		protected abstract SectionHeader<T> createSectionHolder();
	}

}
