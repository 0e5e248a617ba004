/*
 * Feeds a ListView of posts (CommonInfo) with launch and banner entries from bannerItems placed at
 * their own positions, so each adapter position maps through getItem either to a banner or to a
 * shifted data index. getDataViewType picks a view type per position, and createItem or
 * createVoteView builds or rebinds the matching holder. Vote rows send votes on a worker thread;
 * while login is needed they park the vote in static fields, and onReset sends it later. register
 * and unregister attach and detach the download, package and login listeners, whose callbacks
 * refresh visible holders through refreshItem, refreshPackageItem and shouldSkipRecycle.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.app.MarketApplication;
import com.priravan.market.control.AppManager;
import com.priravan.market.model.AppInfo;
import com.priravan.market.model.BannerVideoInfo;
import com.priravan.market.model.DownloadInfo;
import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.AccountTransactionsActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * Abstract only through getCacheKey. The zero-returning id hooks (getItemSpan, getPlaceholderType,
 * getDefaultSpan, getDefaultSpanHeight) and the null or false hooks used by bindAppRow are where a
 * subclass can supply its own values.
 */
public abstract class RecommendListAdapter2 extends BaseDataListAdapter<CommonInfo> implements
		AppItemViewHolder.OnItemClickListener, ExpandableItemView.ItemStateListener, AppManager.StatusListener,
		AppManager.InstalledPackageListener,
		AppDownloadManager.BatchListener,
		AppDownloadManager.TaskEventListener,
		ActivityResultHub.LoginStateListener,
		ItemActionCallback
{
	/**
	 * Used only by createVoteView, to inflate item_vote into a new VoteRowLayout.
	 */
	private LayoutInflater inflater;
	/**
	 * Maps a post id to its post and is filled each time createVoteView binds a row. onItemAction
	 * looks posts up here, so a vote result for a post never bound as a vote row is dropped.
	 * Binding the same id again replaces the entry.
	 */
	private LongSparseArray<CommonInfo> itemCache;
	/**
	 * Set by unregister. The next register sees it, asks the activity to redraw the adapter and
	 * then clears it, so changes missed while detached are shown.
	 */
	private boolean paused;
	/**
	 * Launch helper that handleBannerItemClick uses to open a clicked banner's target.
	 */
	private LaunchManager statistics;
	/**
	 * Set by setViewMode. submitVote and onItemClick map three known values to path ids and record
	 * 0 for any other value.
	 */
	private int viewMode;
	/**
	 * The last content background seen by createAppRow. A holder gets a fresh copy of bg_list_item
	 * only when its background differs from this one.
	 */
	protected Drawable background;
	/**
	 * Root height in pixels of an app row, written by a UI runnable 200 ms after createAppRow and
	 * read by expandRecommend. 0 means no row has been measured yet, and expandRecommend then
	 * falls back to 50 dp.
	 */
	private volatile int headerHeight = 0;
	
	/**
	 * Used only as the initial capacity of itemCache; the cache can still grow past it.
	 */
	private final int pageSize = 10;
	private final int headerSpan = 1;
	private final int footerSpan = 1;
	private final int columnSpan = 1;
	
	/**
	 * A deferred vote, shared by every instance because the fields are static; -1, -1 and null
	 * mean nothing is pending. submitVote stores the vote here when login is needed and clears it
	 * when a vote goes ahead. onReset sends it again only when all three fields are set.
	 */
	private static long pendingVoteId = -1;
	private static int pendingVoteType = -1;
	private static View pendingVoteView = null;

	/**
	 * Both constructors set up the same state; only the base-class call differs.
	 */
	public RecommendListAdapter2(MarketBaseActivity act, List<? extends CommonInfo> data, ListView listView) {
		super(act, data, listView);
		this.paused = false;
		inflater = act.getLayoutInflater();
		itemCache = new LongSparseArray<CommonInfo>(pageSize);
		statistics = LaunchManager.getInstance();
		setItemClickEnabled(true);
	}

	/**
	 * Also passes recommendList to the base constructor; everything else matches the first
	 * constructor.
	 */
	public RecommendListAdapter2(MarketBaseActivity act, List<? extends CommonInfo> data, List<LaunchItemInfo> recommendList, ListView listView) {
		super(act, data, recommendList,listView);
		this.paused = false;
		inflater = act.getLayoutInflater();
		itemCache = new LongSparseArray<CommonInfo>(pageSize);
		statistics = LaunchManager.getInstance();
		setItemClickEnabled(true);
	}

	/**
	 * Pairs with unregister: the five listeners added here are the five removed there. The redraw
	 * request runs first, so a list that missed events while paused is rebound before new events
	 * arrive.
	 */
	public void register() {
		if (paused) {
			getActivity().notifyAdapter(this);
			paused = false;
		}

		getLoader().addTaskListener(this);
		getLoader().addStateListener(this);
		getAppManager().addPkgListener(this);
		getAppManager().addStatusListener(this);
		ActivityResultHub.getInstance().addLoginListener(this);
	}

	/**
	 * Leaves paused set so that the next register forces a redraw.
	 */
	public void unregister() {
		getLoader().removeTaskListener(this);
		getLoader().removeStateListener(this);
		getAppManager().removePkgListener(this);
		getAppManager().removeStatusListener(this);
		ActivityResultHub.getInstance().removeLoginListener(this);
		paused = true;
	}

	@Override
	protected int getExtraViewTypes() {
		return 27;
	}
	

	// Banner items placed between the posts get a view type from their level; posts are 3 (plain) or 4 (vote).
	@Override
	protected int getDataViewType(int position) {
		// -1 means no banner matched. Further down it is replaced by a post type or by the base
		// class result.
		int type = -1;
		if (hasRecommendItems()) {
			// The loop does not break, so if two entries share a position, the last one in
			// bannerItems decides the type. Examples: level 1 with a non-blank description gives
			// 13 and without one gives 6; level 8 with selected flag 2 gives 28; level 26 with
			// feed style 1 gives 19, and any other style gives 20.
			for (LaunchItemInfo item : bannerItems) {
				if (position == item.getPosition() + getHeaderCount()) {
					switch (item.getLevel()) {
						case 1:
						case 2:
							type = !StringUtils2.isBlank(((BannerEntry) item).getDescription()) ? 13 : 6;
							break;
						case 8:
						case 9:
							// A group whose selected flag is not 0, 1 or 2 leaves type at -1, so
							// it falls through to the base class below.
							AppGroup parallaxGroup = (AppGroup) item;
							if (parallaxGroup.getSelectedFlag() == 0) {
								type = 8;
							} else if(parallaxGroup.getSelectedFlag() == 1){
								type = 27;
							}else if(parallaxGroup.getSelectedFlag() == 2){
								type = 28;
							}
							break;
						case 10:
							type = 9;
							break;
						case 11:
							type = 10;
							break;
						case 12:
							type = 7;
							break;
						case 19:
							type = 12;
							break;
						case 20:
							type = 11;
							break;
						case 21:
							type = 14;
							break;
						case 22:
							type = 15;
							break;
						case 23:
							type = 16;
							break;
						case 25:
							type = 21;
							break;
						case 26:
							BannerEntry  bannerEntry = (BannerEntry) item;
							if(bannerEntry.getFeedStyle() == 1){
								type = 19;
							}else{
								type = 20;
							}
							break;
						case 27:
							type = 17;
							break;
						case 28:
							type = 18;
							break;
                        case 29:
                            type = 22;break;
                        case 30:
                            type = 23;break;
                        case 31:
                            type = 24;break;
                        case 32:
                            type = 25;break;
                        case 33:
                            type = 26;break;
                        case 35:
                            type = 29;break;
                        default:
                            break;
					}
				}
			}
		}

		// Checked after the banner loop, so a CommonInfo at this position always ends up as type 3
		// or 4, whatever the loop chose.
		Object item = getItem(position);
		if (item instanceof CommonInfo) {
			CommonInfo post = (CommonInfo) item;
			if (post.isVote())
				type = 4;
			else {
                type = 3;
            }
		}

		// An unmatched level, such as 24 or 34, reaches the base class here. So does a type at or
		// above getViewTypeCount() + 1.
		if (type == -1 || type >= getViewTypeCount() + 1) {
			type = super.getDataViewType(position);
		}
		return type;
	}

	/**
	 * Offsets every banner position in getDataViewType and getItem. Returning 0 here means banner
	 * positions are read as absolute adapter positions.
	 */
	protected int getHeaderCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// delta counts the banners before this position, so the data index is position minus
		// delta. Example with no headers and banners at 2 and 5: position 2 returns the first
		// banner, position 3 counts one banner and reads data index 2, and position 6 counts both
		// and reads data index 4.
		int delta = 0;
		Object item = null;
		if (hasRecommendItems()) {
			for (LaunchItemInfo info : bannerItems) {
				if (position == info.getPosition() + getHeaderCount()) {
					item = info;
					break;
				}
				if (position > info.getPosition() + getHeaderCount() && position != delta) {
					delta++;
				}
			}
		}
		if (item == null) {
			item = super.getItem(position - delta);
		}
		return item;
	}

	@Override
	public int getDataCount() {
		// Each banner adds one row, so 8 posts and 3 banners give 11 data rows.
		return hasRecommendItems() ? super.getDataCount() + bannerItems.size() : super.getDataCount();
	}

	protected boolean hasRecommendItems() {
		return bannerItems != null && bannerItems.size() > 0;
	}

	/**
	 * Returns 0 here. The holders built below call it through getDefaultId, getItemId,
	 * getIdForPosition or getPositionStatId, and handleBannerItemClick records its result as a
	 * path id.
	 */
	public int getItemSpan(int spanCount, int maxColSpan) {
		return 0;
	}

	/**
	 * Returns 0 here. ImageBannerItem rows read it through their onPause override, and
	 * ItemIdSource hands it out as the channel id.
	 */
	public int getPlaceholderType(int position) {
		return 0;
	}

	/**
	 * Returns 0 here; ItemIdSource hands it out as the source id.
	 */
	public int getDefaultSpan() {
		return 0;
	}

	/**
	 * Returns 0 here; AppGridSection rows read it through their onPause override.
	 */
	public int getDefaultSpanHeight() {
		return 0;
	}

	/**
	 * Positions outside 0 to getDataCount() - 1 yield null. Each branch passes val on, so the
	 * called method can rebind a recycled holder of the right class instead of creating one. Post
	 * types 3 and 4 and any type from the base class fall to createDefaultRow.
	 */
	@Override
	protected ItemView createItem(int position, ItemView val) {
		ItemView item = null;
		if (position >= 0 && position < getDataCount()) {
			int type = getDataViewType(position);
			switch (type) {
				case 5:
                    item = createAppRow(position, val);
                    break;
				case 6:
					item = createBannerSingleRow(position, val);
					break;
				case 7:
					item = createImageBannerRow(position, val);
					break;
				case 8:
					item = createParallaxRow(position, val);
					break;
				case 9:
                    item = createSectionRow(position, val);
					break;
				case 10:
					item = createGridRow(position, val);
					break;
				case 11:
					item = createBannerCardRow(position, val);
					break;
				case 12:
					item = createTextBannerRow(position, val);
					break;
				case 13:
					item = createBannerTitleRow(position, val);
					break;
				case 14:
					item = createAppBannerRow(position, val);
					break;
				case 15:
					item = createSubjectRow(position, val);
					break;
				case 16:
					item = createBannerRow(position, val);
					break;
				case 17:
				case 18:
					// Types 17 and 18 come from levels 27 and 28. A fresh ItemIdSource is supplied
					// only when no recycled view is passed in.
					item = FeatureAdapter.createTopicHolder(activity, listView, null, getItem(position), val, position, val==null ? new ItemIdSource(): null);
					break;
				case 19:
				case 20:
				case 22:
					item = createFeedRow(position,val);
					break;
				case 21:
					item = createSubscribeRow(position, val);
					break;
				case 23:
					item = createSubscribeItemRow(position, val);
					break;
				case 24:
					item = createPostRow(position, val);
					break;
				case 25:
					item = createVideoRow(position, val);
					break;
				case 26:
					item = createStatusRow(position, val);
					break;
				case 27:
				case 28:
					item = createArticleRow(position, val);
					break;
				case 29:
					item = createInfoRow(position, val);break;
				default:
					item = createDefaultRow(position, val);
					break;
			}
		}

		return item;
	}

	/**
	 * Serves type 29 (level 35), and an item that is not an AppItemInfo yields null. A recycled
	 * AppInfoRow gets the new item through setItemInfo; both paths then set the position and
	 * redraw.
	 */
	public ItemView createInfoRow(int position ,ItemView val){
		AppInfoRow infoRow = null;
		Object object = getItem(position);
		if (object instanceof AppItemInfo) {
			AppItemInfo info = (AppItemInfo) object;
			if (val instanceof AppInfoRow) {
				infoRow = (AppInfoRow) val;
				infoRow.setItemInfo(info);
			} else {
				infoRow = new AppInfoRow(getActivity(),this,info,false);
			}
			infoRow.setPosition(position);
			infoRow.updateViews();
		}
		return infoRow;
	}

	/**
	 * Serves types 27 and 28, which come from level 8 or 9 groups whose selected flag is 1 or 2.
	 */
	public ItemView createArticleRow(int position ,ItemView val){
		SectionHolder infoRow = null;
		Object object = getItem(position);
		if(object instanceof AppGroup){
			AppGroup info = (AppGroup) object;
			if(info.getApps() != null && info.getApps().size() != 0){
				// BannerMultiItemView is a SectionHolder, so a recycled one can be rebound through
				// the SectionHolder methods. A group with no apps yields no view.
				if (val instanceof BannerMultiItemView ) {
					infoRow = (SectionHolder) val;
					infoRow.setData(info);
					infoRow.refreshData();
				} else {
					infoRow = new BannerMultiItemView(getActivity(), info, this,false,new ItemIdSource());
				}
				infoRow.setPosition(position);
				infoRow.bindData();
			}
		}
		return infoRow;
	}

	/**
	 * Serves type 26 (level 33). A recycled BannerRow is rebound with bindItem, and an item that
	 * is not a StatusInfo yields null.
	 */
	protected ItemView createStatusRow(int position, ItemView val) {
		Object data = getItem(position);
		ItemView view = null;
		if (data instanceof StatusInfo) {
			StatusInfo item = (StatusInfo) data;
			if (val instanceof BannerRow) {
				view = (BannerRow) val;
				((BannerRow) view).bindItem(item);
			} else {
				view = new BannerRow(activity, getListView(), item, false, false, this);
			}
		}
		return view;
	}

	/**
	 * Relies on the item at this position being a CommonInfo; the cast throws for any other
	 * non-null item. bind runs on both the new and the recycled path, so a new holder is bound
	 * once more after its constructor.
	 */
	protected ItemView createDefaultRow(int position, ItemView val) {
		PostViewHolder view = null;
		if (position >= 0 && position < getDataCount()) {
			CommonInfo info = (CommonInfo) getItem(position);
			if (val instanceof PostViewHolder) {
				view = (PostViewHolder) val;
			} else {
				view = new PostViewHolder(getActivity(), info, getListView());
			}
			view.bind(info);
		}
		return view;
	}
	
	/**
	 * Vote posts (type 4) bypass the base class and are built as plain Views by createVoteView,
	 * which reuses val when the list passes one back.
	 */
	@Override
	protected View getDataView(int position, View val, ViewGroup parent) {
		if (getDataViewType(position)==4)
			return createVoteView(position, val, parent);
		else
			return super.getDataView(position, val, parent);
	}
	
	
	/**
	 * A null on either side compares as different; otherwise only the ids are compared.
	 */
	@Override
	public boolean isSameItem(CommonInfo recommendInfo,
			CommonInfo recommendInfo2) {
		return recommendInfo != null && recommendInfo2 != null && recommendInfo.getId() == recommendInfo2.getId();
	}
	
	/**
	 * A new VoteRowLayout is padded and filled from item_vote only when val is null. Every call
	 * then rebinds the texts, counts, listeners and button visibility from the post at this
	 * position.
	 */
	private View createVoteView(int position, View val, ViewGroup parent) {
		View view = val;
		if (view == null) {
			view = new VoteRowLayout(context);
			RelativeLayout vote = (RelativeLayout) view;
			int padding = getActivity().getDimen(R.dimen.recommend_margin_left);
			vote.setBackgroundResource(R.drawable.bg_list_item);
			vote.setPadding(padding, 0, padding, 0);
			inflater.inflate(R.layout.item_vote, vote, true);
		}
		
		final CommonInfo item = (CommonInfo) getItem(position);
		// This cache entry is what lets onItemAction find the post by id once a vote result comes
		// back.
		itemCache.put(item.getId(), item);
		TextView title = (TextView) view.findViewById(R.id.vote_title);
		title.setText(item.getTitle());
		
		// A post already marked loaded in PostLoadedDao gets the content color for its title; any
		// other post gets the title color.
		int textColorResId = PostLoadedDao.getInstance(getActivity()).isLoaded(item.getId()) ?
				R.color.item_content :	R.color.item_title;
		title.setTextColor(getActivity().getColorValue(textColorResId));
		
		TextView content = (TextView) view.findViewById(R.id.vote_content);
		content.setText(item.getContent());
		
		TextView leftName = (TextView) view.findViewById(R.id.vote_left_name);
		leftName.setText(item.getLeftName());
		TextView rightName = (TextView) view.findViewById(R.id.vote_right_name);
		rightName.setText(item.getRightName());
		
		int leftVotes = item.getLeftVotes();
		int rightVotes = item.getRightVotes();
		int totalVotes = leftVotes + rightVotes;
		Logger.debug("VoteCount: "+leftVotes+" vs "+rightVotes);
		// The left share is rounded to a whole percent and the right share is the rest, so the two
		// always add up to 100. Example: 3 left and 1 right vote give 75 and 25, 1 and 2 give 33
		// and 67, and no votes at all show 50 and 50. The progress bar shows the left share.
		int leftScore = totalVotes<=0 ? 50 : Math.round(leftVotes*100.0f/totalVotes);
		int rightScore = 100-leftScore;
		ProgressBar pgb = (ProgressBar) view.findViewById(R.id.vote_score_progress);
		pgb.setProgress(leftScore);
		TextView leftPercent = (TextView) view.findViewById(R.id.vote_left_score);
		leftPercent.setText(leftScore+"%");
		TextView rightPercent = (TextView) view.findViewById(R.id.vote_right_score);
		rightPercent.setText(rightScore+"%");
		
		View voteLeftBtn = view.findViewById(R.id.vote_left_btn);
		View voteRightBtn = view.findViewById(R.id.vote_right_btn);
		TextView voteExpiredBtn = (TextView) view.findViewById(R.id.vote_expirated_btn);
		// One listener serves the whole row and all three buttons and tells them apart by view id.
		// A new one is made on each bind, so it always holds this row's post.
		VoteClickListener voteClickListener = new VoteClickListener(item);
		view.setOnClickListener(voteClickListener);
		voteLeftBtn.setOnClickListener(voteClickListener);
		voteRightBtn.setOnClickListener(voteClickListener);
		voteExpiredBtn.setOnClickListener(voteClickListener);
		
		// State 1 shows both option buttons and hides the third. Any other state shows the third
		// button instead, with the vote_expirated text for state 0 and the vote_been_voted text
		// for state 2.
		int setState = item.getVoteState();
		if (setState==1) {
			voteLeftBtn.setVisibility(View.VISIBLE);
			voteRightBtn.setVisibility(View.VISIBLE);
			voteExpiredBtn.setVisibility(View.INVISIBLE);
		} else {
			voteLeftBtn.setVisibility(View.INVISIBLE);
			voteRightBtn.setVisibility(View.INVISIBLE);
			voteExpiredBtn.setVisibility(View.VISIBLE);
			
			switch (setState) {
			case 0:
				voteExpiredBtn.setText(R.string.vote_expirated);
				break;
			case 2:
				voteExpiredBtn.setText(R.string.vote_been_voted);
				break;
			default:
				break;
			}
		}
		
		return view;
	}
	
	/**
	 * Its empty dispatchSetPressed keeps the row's pressed state from reaching its children, so
	 * pressing the row does not draw the vote buttons as pressed.
	 */
	class VoteRowLayout extends RelativeLayout {
		public VoteRowLayout(Context context) {
			super(context);
		}
		
		@Override
		protected void dispatchSetPressed(boolean pressed) {
		}
	}
	
	/**
	 * The left and right buttons submit the post's left or right option value. The third button
	 * and any other click target, such as the row itself, open the post details for a result with
	 * request code 3841.
	 */
	class VoteClickListener implements View.OnClickListener {
		private CommonInfo info = null;
		
		public VoteClickListener(CommonInfo info) {
			this.info = info;
		}
		
		@Override
		public void onClick(View v) {
			int rootId = v.getId();
			switch (rootId) {
			case R.id.vote_left_btn:
				submitVote(info.getId(), info.getLeftOption(), v);
				break;
			case R.id.vote_right_btn:
				submitVote(info.getId(), info.getRightOption(), v);
				break;
				
			case R.id.vote_expirated_btn:
				openPostForResult(3841, info);
				
				if (getViewMode() != 16748545 && getViewMode() != 16748546 && getViewMode() == 16748547) {}
				break;
			
			default:
				if (getViewMode() == 16748545 || getViewMode() == 16748546 || getViewMode() != 16748547) {}
				openPostForResult(3841, info);
				break;
			}
		}
	}
	
	/**
	 * A click within 1 second of the last one is dropped. When checkLoginRequired passes, any
	 * parked vote is cleared, a path id is recorded for the view mode, and a dialog the user
	 * cannot cancel stays up until the request returns. Otherwise the account screen is already
	 * open and the vote is parked in the static fields for onReset.
	 */
	private void submitVote(final long postId, final int voteType, final View voteView) {
		if (ClickThrottle.isFastClick(1 * 1000))
			return;
		
		if (checkLoginRequired()) {
			pendingVoteId = -1;
			pendingVoteType = -1;
			pendingVoteView = null;
			
			int pathid = 0;
			if (getViewMode()==16748545)
				pathid = 1342373893;
			else if (getViewMode()==16748546)
				pathid = 1342570497;
			else if (getViewMode()==16748547)
				pathid = 1342701569;
			OpPathLabels.record(pathid);
			
			final LoadingDialog dialog = new LoadingDialog(getActivity());
			dialog.setCancelable(false);
			dialog.setMessageRes(R.string.comment_sending);
			dialog.show();
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					final VoteRequest postVote = new VoteRequest(getActivity());
					postVote.setPath(OpPathLabels.getPath());
					// send() is called on the TaskRunner thread and returns the result code; the
					// dialog is dismissed before the result is applied.
					final int code = postVote.setInput(postId, voteType).send();
					
					dialog.dismissDialog();

					getActivity().postToUi(new Runnable() {
						@Override
						public void run() {
							// The result is applied on the UI thread. 200 counts the chosen
							// option, while 505 passes 0 and 506 passes -1, which onItemAction
							// turns into vote states 0 and 2. Any other code changes nothing
							// beyond closing the dialog.
							switch (code) {
								case 200:
									onItemAction(postId, voteType, voteView);
									break;
								case 505:
									onItemAction(postId, 0, voteView);
									break;
								case 506:
									onItemAction(postId, -1, voteView);
									break;
							}
						}
					});
				}
			});
		} else {
			pendingVoteId = postId;
			pendingVoteType = voteType;
			pendingVoteView = voteView;
		}
	}
	
	/**
	 * Sends again a vote that submitVote parked, but only once all three pending fields are set.
	 * submitVote clears them if login now passes; if it still does not, the account screen opens
	 * again and the same vote is parked again. Because the fields are static, the vote is sent by
	 * whichever adapter instance receives this call.
	 */
	@Override
	public void onReset() {
		if (pendingVoteId>=0 && pendingVoteType>=0 && pendingVoteView!=null)
			submitVote(pendingVoteId, pendingVoteType, pendingVoteView);
	}
	
	/**
	 * Returns null for any id that createVoteView has not bound yet.
	 */
	private CommonInfo findVoteInfo(long id) {
		return itemCache.get(id, null);
	}
	
	/**
	 * Changes only the cached post. The left or right option sets state 2, adds one vote to that
	 * side and plays the +1 animation there; 0 sets state 0; -1 sets state 2 without counting.
	 * Example: a 200 result for the left option on a post at 3 to 1 leaves it at 4 to 1, which the
	 * next bind shows as 80 and 20.
	 */
	@Override
	public void onItemAction(long id, int type, View val) {
		Logger.debug("refreshVoteData:" + id + "," + type);

		CommonInfo info = findVoteInfo(id);
		if (info == null)
			return;

		if (type==info.getLeftOption()) {
			info.setVoteState(2);
			
			info.setLeftVotes(info.getLeftVotes() + 1);

			showPlusOneAnimation(1, val);
		} else if (type==info.getRightOption()) {
			info.setVoteState(2);
			info.setRightVotes(info.getRightVotes() + 1);

			showPlusOneAnimation(2, val);
		} else if (type==0) {
			info.setVoteState(0);
		} else if (type==-1) {
			info.setVoteState(2);
		}

		
		// After the in-memory change, the cache entry named by getCacheKey is dropped on a worker
		// thread; a null key skips this step. notifyDataSetChanged then rebinds the rows from the
		// changed post.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				String key = getCacheKey();
				Logger.debug("testbbs 需要删除的缓存文件" + key);
				if (key != null)
				(new CacheCleaner2(context, key)).clear();
			}
		});
		
		notifyDataSetChanged();
	}

	/**
	 * Names the cache entry cleared after a vote; returning null skips the clearing.
	 */
	public abstract String getCacheKey();

	/**
	 * Banner rows are handled first, and the method stops here when handleBannerItemClick returns
	 * true. The ListView's own header views are then subtracted, which is separate from
	 * getHeaderCount. Only CommonInfo items open the details screen, with a 1 second click
	 * throttle and a path id for the view mode, and the screen is started without a result.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View rootview, int position, long id) {
		if (handleBannerItemClick(position)) return;

		if (dataItems.size() == 0) return;
		int pos = position;
		AbsListView listView = getListView();
		if(listView instanceof ListView) {
			int headers = ((ListView) listView).getHeaderViewsCount();
			pos = pos - headers;
		}
		Object object = getItem(pos);
		if (object instanceof CommonInfo) {
			CommonInfo info = (CommonInfo) object;
			if (ClickThrottle.isFastClick(1000)) {
				return;
			}

			int pid = 0;
			switch (getViewMode()) {
			case 16748545:
				pid = 1342373892;
				break;
			case 16748546:
				pid = 1342570497;
				break;
			case 16748547:
				pid = 1342701570;
				break;
			default:
				break;
			}
			OpPathLabels.record(pid);
			Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
			intent.putExtra("POST_INFO", info);
			getActivity().startActivity(intent);
		}
	}
	
    /**
     * Returns true only for a click on a launch or banner entry of a handled type. Every such
     * click first records the entry with AdAnalyticsManager and getItemSpan as a path id, even
     * when its type is not handled and false is returned.
     */
    private boolean handleBannerItemClick(int position) {
	    if(this.hasRecommendItems() == false) {
	        return false;
        }

        if(getListView() instanceof ListView) {
	        position -= ((ListView)getListView()).getHeaderViewsCount();
        }
        Object entry = this.getItem(position);
	    if(entry instanceof LaunchItemInfo == false) {
	        return false;
        }

        LaunchItemInfo item = (LaunchItemInfo) entry;
        Logger.info( "handleOnBannerItemClick");
        AdAnalyticsManager.getInstance().recordClicked(item);
        OpPathLabels.record(getItemSpan(position, 0));
        item.setBaseLaunchInfo(item.getBaseLaunchInfo());
        // Types 6 and 13 launch with the banner id, and types 8, 27 and 28 with the title. Types
        // 14, 15, 16 and 21 first record one more path id, then launch with the title.
        switch (getItemViewType(position)) {
        case 6:
        case 13:
            BannerEntry banner = (BannerEntry) item;
            statistics.launch(banner.getBaseLaunchInfo(), position, this.getActivity(), 1, banner.getBannerId());

            return true;
        case 8:
        case 27:
        case 28:
		    Logger.info("VIEW_TYPE_BANNER_FOUR");
            statistics.launch(item.getBaseLaunchInfo(), position, this.getActivity(), 1, item.getTitle());
            return true;
        case 14:
            OpPathLabels.record(AppBannerHolder.getTypeId((AppBannerItem) item));
            statistics.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
		    return true;
        case 15:
            OpPathLabels.record(25165839L);
            statistics.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
		    return true;
        case 16:
            OpPathLabels.record(25165835L);
            statistics.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
		    return true;
        case 21:
            OpPathLabels.record(25165844L);
            statistics.launch(item.getBaseLaunchInfo(), position, activity, 1, item.getTitle());
		    return true;
        default:
        }

		return false;
    }
	
	/**
	 * Puts the same extra as onItemClick, but starts the screen for a result, so the activity gets
	 * requestCode back when the details screen closes.
	 */
	private void openPostForResult(int requestCode, CommonInfo post) {
		Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
		intent.putExtra("POST_INFO", post);
		getActivity().startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Returns true when the vote may go ahead. When hasNoLandToken() reports true, it opens the
	 * account screen with request code 5 and returns false, and the caller stores the vote.
	 */
	private boolean checkLoginRequired() {
		boolean pass = true;
		if (AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
			pass = false;
			Intent intent = new Intent(getActivity(), AccountTransactionsActivity.class);
			intent.putExtra("PAGE_TYPE", 1);
			getActivity().startActivityForResult(intent, 5);
		}
		return pass;
	}

	/**
	 * Must be set before votes or post clicks happen, or the recorded path ids are 0.
	 */
	public void setViewMode(int mode) {
		this.viewMode = mode;
	}

	public int getViewMode() {
		return this.viewMode;
	}
	
	
	/**
	 * Does nothing when no view is given. The view's parent must be a RelativeLayout, because the
	 * +1 label is added to it, aligned with the bottom of vote_names. Type 1 uses the left color
	 * and animation; any other value uses the right ones.
	 */
	private void showPlusOneAnimation(int type, View valueViewOriginal) {
		if (valueViewOriginal == null) {
			return;
		}
		RelativeLayout container = (RelativeLayout) valueViewOriginal.getParent();
		Resources resources = getActivity().getResources();
		TextView valueViewNew = new TextView(getActivity());
		valueViewNew.setText("+1");
		int color = type == 1 ? resources.getColor(R.color.vote_left_color) : resources
				.getColor(R.color.vote_right_color);
		valueViewNew.setTextColor(color);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.vote_names);
		container.addView(valueViewNew, lp);
		int animationID = type == 1 ? R.anim.vote_success_left : R.anim.vote_success_right;
		Animation plusOneAnim = AnimationUtils.loadAnimation(getActivity(), animationID);
		plusOneAnim.setAnimationListener(new FadeOutListener(valueViewNew));
		valueViewNew.startAnimation(plusOneAnim);
	}
	
	/**
	 * When the +1 animation ends, the label is hidden at once and removed from its parent one
	 * second later. If it has already lost its parent, getParent() is null and the resulting
	 * exception is swallowed.
	 */
	class FadeOutListener implements Animation.AnimationListener {
		private View view;

		public FadeOutListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (view != null) {
				view.setVisibility(View.INVISIBLE);
			}
			getActivity().postToUiDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						((ViewGroup)view.getParent()).removeView(view);
					} catch(Exception e) {}
				}
			}, 1000);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Serves type 11 (level 20); an item that is not a TitledBannerInfo yields null.
	 */
	protected ItemView createBannerCardRow(int position, ItemView val) {
		TitledBannerView view = null;
		Object object = getItem(position);
		if (object instanceof TitledBannerInfo) {
			TitledBannerInfo item = (TitledBannerInfo) object;
			if (val instanceof TitledBannerView) {
				view = (TitledBannerView) val;
				view.bind(item);
			} else {
				view = new TitledBannerView(getActivity(), item, this, false);
			}
			view.setPosition(position);
		}
		return view;
	}

	/**
	 * Serves type 13 (level 1 or 2 with a description). The anonymous subclass forwards
	 * getDefaultId to getItemSpan, and the position is set on both the new and the recycled path.
	 */
	protected ItemView createBannerTitleRow(int position, ItemView val) {
		Object data = getItem(position);
		ItemView view = null;
		if (data instanceof BannerEntry) {
			view = null;
			BannerEntry item = (BannerEntry) data;
			if (val instanceof BannerTitleHolder) {
				view = (BannerTitleHolder) val;
				((BannerTitleHolder) view).bindItem(item);
			} else {
				view = new BannerTitleHolder(getActivity(), getListView(), item, false, false, this) {
					@Override
					public long getDefaultId(int index) {
						return RecommendListAdapter2.this.getItemSpan(position, index);
					}
				};
			}
			((BannerTitleHolder) view).setPosition(position);
		}
		return view;
	}

	/**
	 * Serves type 12 (level 19); refresh runs on every bind, not only for new holders.
	 */
	protected ItemView createTextBannerRow (int position, ItemView val) {
		BannerTextHolder view = null;
		Object data = getItem(position);
		if (data instanceof NameInfo) {
			NameInfo item = (NameInfo) data;
			if (val instanceof BannerTextHolder) {
				view = (BannerTextHolder) val;
				view.bind(item);
			} else {
				view = new BannerTextHolder(getActivity(), item, this, false);
			}
			view.refresh();
			view.setPosition(position);
		}
		return view;
	}

	/**
	 * Serves type 6 (level 1 or 2 without a description). A recycled BannerTitleHolder is never
	 * reused here, so a row that changes from type 13 gets a fresh view.
	 */
	protected ItemView createBannerSingleRow(int position, ItemView val) {
		BannerSingleView view = null;
		Object object = getItem(position);
		if (object instanceof BannerEntry) {
			final BannerEntry entry = (BannerEntry) object;
			if (val instanceof BannerSingleView
					&& !(val instanceof BannerTitleHolder)) {
				view = (BannerSingleView) val;
				view.bindItem(entry);
			} else {
				view = new BannerSingleView(getActivity(), getListView(), entry, this) {
					@Override
					public long getDefaultId(int index) {
						return RecommendListAdapter2.this.getItemSpan(position, index);
					}
				};
			}
			view.setTitle(entry.getLabel());
			
			// Level 2 shows the placeholder and ignores the app. For other levels the update
			// summary is set only when it is non-empty, so otherwise the earlier text stays.
			if (entry.getLevel() == 2) {
				view.showPlaceholder();
			} else if (entry.getApp() != null) {
				final CharSequence updateInfo = AppManager.getUpdateSummaryDetail(getActivity(), entry.getApp().getVersionCode(), entry.getApp().getId(), entry.getApp().getPackageName(), true);
				if (!TextUtils.isEmpty(updateInfo)) {
					view.setInfoText(updateInfo);
				}
			}
			
			view.setPosition(position);
		}

		return view;
	}

	/**
	 * Serves type 14 (level 21); updateContent runs on every bind.
	 */
	private ItemView createAppBannerRow(int position, ItemView val) {
		AppBannerHolder view = null;
		Object object = getItem(position);
		if (object instanceof AppBannerItem) {
			AppBannerItem item = (AppBannerItem) object;
			if (val instanceof AppBannerHolder) {
				view = (AppBannerHolder) val;
				view.setItem(item);
			} else {
				view = new AppBannerHolder(getActivity(), getListView(), false, false, this, item) {
					@Override
					public long getIdForPosition(int index) {
						return RecommendListAdapter2.this.getItemSpan(position, index);
					}
				};
			}
			view.setPosition(position);
			view.updateContent();
		}

		return view;
	}

	/**
	 * Serves type 15 (level 22). A recycled holder is bound to SubscribeListItem.copyOf(subObj),
	 * while a new holder gets subObj itself.
	 */
	private ItemView createSubjectRow(int position, ItemView val) {
		SubscribeBannerItemView view = null;
		Object object = getItem(position);
		if (object instanceof SubscribeListItem) {
			SubscribeListItem subObj = (SubscribeListItem) object;
			if (val instanceof SubscribeBannerItemView) {
				view = (SubscribeBannerItemView) val;
				view.bindItem(SubscribeListItem.copyOf(subObj));
			} else {
				view = new SubscribeBannerItemView(getActivity(), getListView(), this, subObj, false, false) {
					@Override
					public long getItemId(int index) {
						return RecommendListAdapter2.this.getItemSpan(position, index);
					}
					@Override
					protected void onItemChanged(ReservationItemInfo info) {
						// Rereads the item at the holder's position and copies the new subscription
						// state onto it. It then puts it back into bannerItems at the index of the entry
						// with the same id. With no matching id, the list is left as is.
						final Object object = RecommendListAdapter2.this.getItem(getPosition());
						if(object instanceof SubscribeListItem){
							SubscribeListItem item = (SubscribeListItem) object;
							item.setSubscribeCount(info.getSubscribeCount());
							item.setSubscribeState(info.getSubscribeState());
							item.setButtonText(info.getButtonText());
							int flag = -1;
							for(int i = 0 ; i < RecommendListAdapter2.this.bannerItems.size();i++ ){
								LaunchItemInfo slideItem = RecommendListAdapter2.this.bannerItems.get(i);
								if(slideItem instanceof SubscribeListItem && ((SubscribeListItem) slideItem).getId() == item.getId()){
									flag = i ;
									break ;
								}
							}
							if(-1 != flag){
								RecommendListAdapter2.this.bannerItems.set(flag, item);
							}
						}
					}
				};
			}
			// After binding, the views update at once and refresh again in a posted runnable. On
			// every bind the background is replaced with a newly loaded bg_list_item and a divider
			// is added.
			view.setPosition(position);
			view.updateViews();
			final SubscribeBannerItemView bannerItemView = view;
			getActivity().postToUi(new Runnable() {
				@Override
				public void run() {
					bannerItemView.refresh();
				}
			});
			view.getPackageKey();
			view.getRootView().setBackgroundDrawable(activity.loadDrawable(R.drawable.bg_list_item));
			view.getRootView().invalidate();
			view.addDivider();
		}

		return view;
	}


	/**
	 * Serves type 16 (level 23) and reuses a recycled BannerSingleCard through updateFromItem.
	 */
	private ItemView createBannerRow(int position, ItemView val) {
		BannerSingleCard view = null;
		Object object = getItem(position);
		if (object instanceof BannerItem) {
			BannerItem item = (BannerItem) object;
			if (val instanceof BannerSingleCard) {
				view = (BannerSingleCard) val;
				view.updateFromItem(item);
			} else {
				view = new BannerSingleCard(getActivity(), getListView(), item, false, false, this) {
					@Override
					public long getItemId(int index) {
						return RecommendListAdapter2.this.getItemSpan(position, index);
					}
				};
			}
			view.setPosition(position);
		}

		return view;
	}

	/**
	 * Serves type 21 (level 25) from a ThemeInfo2 item.
	 */
	private ItemView createSubscribeRow(int position, ItemView val) {
		FeatureAppItem view = null;
		Object object = getItem(position);
		if (object instanceof ThemeInfo2) {
			ThemeInfo2 item = (ThemeInfo2) object;
			if (val instanceof FeatureAppItem) {
				view = (FeatureAppItem) val;
				view.bindData(item);
			} else {
				view = new FeatureAppItem(activity, getListView(), this, item, false, false) {
					@Override
					public long getPositionStatId(int index) {
						return RecommendListAdapter2.this.getItemSpan(position, index);
					}
				};
			}
			view.setPosition(position);
			view.refreshViews();
		}

		return view;
	}

	/**
	 * Serves types 19, 20 and 22. Level 26 with feed style 1 uses BannerItemView, level 26 with
	 * any other style uses BannerTitleView, and level 29 uses BannerThreePicView. The header click
	 * and position are bound after the holder is chosen.
	 */
	private ItemView createFeedRow(int position, ItemView val){
		BannerItemView infoRow = null;
		Object object = getItem(position);
		if (object instanceof BannerEntry){
			final BannerEntry bannerEntry = (BannerEntry) object;
			if(bannerEntry.getLevel() == 26){
				if(bannerEntry.getFeedStyle() == 1){
					if(val instanceof BannerItemView){
						infoRow = (BannerItemView) val;
						infoRow.bindItem(bannerEntry);
					}else{
						infoRow = new BannerItemView(activity, getListView(), bannerEntry, false, false, this) {
							@Override
							public long getDefaultId(int index) {
								return RecommendListAdapter2.this.getItemSpan(position, index);
							}
						};
					}
				}else{
					if(val instanceof BannerTitleView){
						infoRow = (BannerTitleView) val;
						infoRow.bindItem(bannerEntry);
					}else{
						infoRow = new BannerTitleView(activity, getListView(), bannerEntry, false, false, this) {
							@Override
							public long getDefaultId(int index) {
								return RecommendListAdapter2.this.getItemSpan(position, index);
							}
						};
					}
				}
			}else if(bannerEntry.getLevel() == 29){
				if(val instanceof BannerThreePicView){
					infoRow = (BannerThreePicView) val;
					infoRow.bindItem(bannerEntry);
				}else{
					infoRow = new BannerThreePicView(activity, getListView(), bannerEntry, false, false, this) {
						@Override
						public long getDefaultId(int index) {
							return RecommendListAdapter2.this.getItemSpan(position, index);
						}
					};
				}
			}else{
				infoRow = null;
			}
			infoRow.bindHeaderClick(bannerEntry);
			infoRow.setPosition(position);
		}
		return infoRow;
	}

	/**
	 * Serves type 25 (level 32). The divider flag is computed once and passed both to a new
	 * holder's constructor and to setDividerVisible, so recycled holders get it too.
	 */
	protected ItemView createVideoRow(int position, ItemView val){
		BannerVideoHolder view = null;
		Object object = getItem(position);
		if (object instanceof BannerVideoInfo){
			boolean showDivider = hasPrevNonBanner(position);
			BannerVideoInfo item = (BannerVideoInfo) object;
			if(val instanceof BannerVideoHolder){
				view = (BannerVideoHolder) val;
				view.bindData(item);
			}else{
				view = new BannerVideoHolder(getActivity(),getListView(),this,item,false,showDivider);
			}
			view.setPosition(position);
			view.setupHolder();
			view.setDividerVisible(showDivider);
		}
		return view;
	}

	/**
	 * True unless the row just above is type 24 or 25, and position 0 always gets true. Example: a
	 * video row at position 4 below a type 24 post row at 3 gets no divider.
	 */
	private boolean hasPrevNonBanner(int position) {
		boolean showDivider = true;
		if(position != 0) {
			int viewType = this.getDataViewType(position - 1);
			if(viewType == 24 || viewType == 25) {
				showDivider = false;
			}
		}

		return showDivider;
	}

	/**
	 * Serves type 24 (level 31) from an AppListResult, with the divider set the same way as in
	 * createVideoRow.
	 */
	protected ItemView createPostRow(int position, ItemView val){
		AppBannerView view = null;
		Object object = getItem(position);
		if (object instanceof AppListResult){
			boolean showDivider = hasPrevNonBanner(position);
			AppListResult item = (AppListResult) object;
			if(val instanceof AppBannerView){
				view = (AppBannerView) val;
				view.bindModel(item);
			}else{
				view = new AppBannerView(getActivity(),getListView(),this,item,false,showDivider){
				};
			}
			view.setDividerVisible(showDivider);
			view.setPosition(position);
		}
		return view;
	}


	/**
	 * Serves type 23 (level 30) from a ReservationItemInfo.
	 */
	protected ItemView createSubscribeItemRow(int position, ItemView val){
		SubscribeItemView view = null;
		Object object = getItem(position);
		if(object instanceof ReservationItemInfo){
			ReservationItemInfo item = (ReservationItemInfo) object;
			if(val instanceof SubscribeItemView){
				view = (SubscribeItemView) val;
				view.bindItem(item);
			}else{
				view = new SubscribeItemView(getActivity(),this,item);
			}
			view.setPosition(position);
			view.updateViews();
		}
		return view;
	}

    /**
     * Serves type 5 from an AppInfo. A recycled holder gets a new widget from createWidget. A new
     * holder gets this adapter as its state listener, a new AppRecommendView and one onBindHook
     * call. Both paths then collapse the body, refresh the icons and run bindAppRow.
     */
    protected ItemView createAppRow(int position, ItemView val) {
        AppCardHolder view = null;
        Object data = getItem(position);
        if(data instanceof AppInfo) {
        	AppInfo item = (AppInfo) data;
        	AppRecommendView widget;
            if(val instanceof AppCardHolder) {
                view = (AppCardHolder) val;
                view.bindAppInfo(item);
                widget = view.createWidget();
                widget.setPosition(position);
				widget.bindApp(item);
            } else {
                view = new AppCardHolder(this.getActivity(), this, item);
                view.setStateListener(this);
                widget = new AppRecommendView(this.getActivity(), view, this, item);
                widget.setPosition(position);
                view.setWidget(widget);
                this.onBindHook(position, view, item);
                widget.bindApp(item);
            }

            view.collapseBodySilently(false);
            widget.refreshIcons();
            // Compares the backgrounds by reference. When they differ, the holder's background is
            // remembered and its content view gets a new copy of bg_list_item.
            Drawable background = view.getContentView().getBackground();
            if(background != this.background) {
                this.background = background;
                view.getContentView().setBackgroundDrawable(DrawableUtils.copyDrawable(this.getActivity().getDrawableRes(R.drawable.bg_list_item)));
            }

            this.bindAppRow(position, view, item);
            final AppCardHolder holder = view;
            // Reads the row's root height 200 ms after binding and keeps it for expandRecommend;
            // each later app row overwrites the value.
            getActivity().postToUiDelayed(new Runnable() {
                @Override
                public void run() {
                    headerHeight = holder.getRootView().getHeight();
                }
            }, 200);
        }

        return view;
    }

    /**
     * The labels come from the getItemTitle and getItemDescription hooks, which return null here.
     * Display type 3 registers the state listener again and takes bindSummary; any other type
     * takes bindExtraInfo with 5. The task state is read last, so updateState gets the download
     * manager's current state for this id.
     */
    protected void bindAppRow(int position, AppCardHolder view, AppInfo info) {
        FeatureListAdapter.bindBadges(position, view, info, this.isRatingShown(), this.isTitleOnly());
        view.invisibleMiddleImages();
        view.setRightInfo(this.getItemDescription(position, info));
        view.setTitle(this.getItemTitle(position, info));
        view.setBottomInfo(info.getSummary(), null);
        view.setBottomInfoColor(this.getActivity().getColorValue(R.color.item_content));
        view.setRightInfoColor(this.getActivity().getColorValue(R.color.item_content));
        if(info.getDisplayType() == 3) {
            view.setStateListener(this);
            this.bindSummary(view, info);
        } else {
            this.bindExtraInfo(view, info, 5);
        }

        view.updateState(AppDownloadManager.getInstance(this.getActivity()).getTaskState(info.getId()));
    }

    /**
     * The hooks below do nothing, or return false or null, here. createAppRow, bindAppRow and
     * refreshItem call them.
     */
    protected void onBindHook(int position, AppCardHolder view, AppInfo info) {
    }

    protected boolean isRatingShown() {
        return false;
    }

    public boolean isTitleOnly() {
        return false;
    }

    protected CharSequence getItemTitle(int position, AppInfo info) {
        return null;
    }

    protected CharSequence getItemDescription(int position, AppInfo info) {
        return null;
    }

    protected void bindExtraInfo(AppCardHolder view, AppInfo info, int versionColor) {
    }

    protected void bindSummary(AppCardHolder view, AppInfo info) {
    }

    /**
     * Acts on the holder's current state. States 0 and 5 call downloadApp, 6 calls startTaskById,
     * 8 calls startDownload, 1 and 7 pause the task, 2 installs, 4 opens the app and 9 removes the
     * task; any other state does nothing. States 0, 1, 5, 6 and 8 also try expandRecommend.
     */
    @Override
    public void onOpViewClick(AppItemViewHolder<?> view) {
        if(view instanceof AppCardHolder) {
            AppCardHolder holder = (AppCardHolder)view;
            final AppInfo info = (AppInfo)holder.getData();
            long id = info.getId();
            switch(holder.getState()) {
                case 0:
                    info.setListPosition(view.getPosition());
                    // Open type 2 opens a web page instead, returning before any path is recorded
                    // or download started.
                    if(info.getOpenType() == 2) {
                        FeatureListAdapter.openWebPage(this.getActivity(), info);
                        return;
                    }

                    OpPathLabels.record(this.getRowType(holder.getState(), view.getPosition()));
                    this.getLoader().downloadApp(this.getActivity(), info);
                    this.expandRecommend(view, info, id);
                    break;
                case 1:
                    this.getLoader().pauseTaskById(id);
                    this.expandRecommend(view, info, id);
                    break;
                case 2:
                    this.getLoader().installTask(id, false, false);
                    break;
                case 4:
                    this.getActivity().openApp(info.getPackageName(), info.getId());
					// For source type 3, a worker thread removes the app's download task when the
					// download database still has a record for its id.
					if(info.getSourceType() == 3){
						TaskRunner.execute(new Runnable() {
							@Override
							public void run() {
								if(DownloadDatabase.getInstance(getActivity()).countById(info.getId()) != 0){
									AppDownloadManager.getInstance(getActivity()).getRecentDownloads();
									AppDownloadManager.getInstance(context).removeTaskById(info.getId());
								}
							}
						});
					}
                    break;
                case 5:
                    OpPathLabels.record(this.getRowType(holder.getState(), view.getPosition()));
                    info.setListPosition(view.getPosition());
                    this.getLoader().downloadApp(this.getActivity(), info);
                    this.expandRecommend(view, info, id);
                    break;
                case 6:
                    this.getLoader().startTaskById(this.getActivity(), id);
                    this.expandRecommend(view, info, id);
                    break;
                case 7:
                    this.getLoader().pauseTaskById(id);
                    break;
                case 8:
                    OpPathLabels.record(this.getDefaultRowType(holder.getState()));
                    info.setListPosition(view.getPosition());
                    this.getLoader().startDownload(this.getActivity(), id);
                    this.expandRecommend(view, info, id);
                    break;
                case 9:
                    this.getLoader().removeTaskById(id);
                    break;
                default:
                    break;
            }
        }

    }

    protected boolean isRecommendEnabled() {
        return true;
    }

    /**
     * Acts only when recommendations are enabled, the app is a recommend item and not a hit item,
     * and the network is not disabled. On the UI thread, a holder that is still attached has its
     * item set to type 5 with a new DownloadRecommInfo for its id and package. The list is then
     * redrawn, and the holder expands to the measured row height, or to 50 dp when none has been
     * measured.
     */
    private void expandRecommend(final AppItemViewHolder<?> view, final AppInfo info, final long id) {
		Logger.info("expandRecommend RecomEnabled="+isRecommendEnabled()
				+",item.isRecom()="+ info.isRecommend()
				+",!item.isHitItem()"+!info.isHitItem());
        if(this.isRecommendEnabled() && info.isRecommend() && !info.isHitItem()) {
            if(MarketApplication.isNetworkDisabled()) {
                return;
            }
            this.getActivity().postToUi(new Runnable() {
                @Override
                public void run() {
                    if(view != null && !view.isDetached()) {
                        info.setItemType(5);
                        DownloadRecommInfo recomm = new DownloadRecommInfo();
                        recomm.setRecommId(id);
                        recomm.setPackageName(info.getPackageName());
                        info.setRecommInfo(recomm);
                        RecommendListAdapter2.this.notifyDataSetChanged();
                        if(headerHeight == 0) {
                        	view.expandTo(getActivity().dipToPx(50.0F));
                        } else {
                        	view.expandTo(headerHeight, 0);
                        }
                    }
                }
            });
            return;
        }
    }

    /**
     * Ignores the second argument here and delegates to getDefaultRowType, which returns -1 unless
     * overridden. onOpViewClick records the result as a path id.
     */
    protected int getRowType(int state, int badge) {
        return this.getDefaultRowType(state);
    }

    protected int getDefaultRowType(int state) {
        return -1;
    }

    @Override
    public void onExpanded(ExpandableItemView<?> parent) {
        if (!(parent instanceof AppCardHolder))
            return;
    }

    @Override
    public void onCollapsed(ExpandableItemView<?> parent) {
        if (!(parent instanceof AppCardHolder))
            return;
    }

    /**
     * The download and package callbacks below all end in refreshById, refreshByPackage or a full
     * notifyChanged.
     */
    @Override
    public void onInfoChanged(DownloadInfo info) {
        this.refreshById(info.getId());
    }

    @Override
    public void onIdsStateChanged(long[] ids, int state, int lastType) {
        // Events are skipped only when silent install is on and the state is 5. Otherwise a single
        // id refreshes that item, and any other count, zero included, redraws the whole list.
        if (!SettingsManager.getInstance(getContext()).isSilentInstallEnabled()||state != 5){
			if (ids.length == 1)
				this.refreshById(ids[0]);
			else
				this.notifyChanged();
		}

    }

    @Override
    public void onProgress(long id, long total, long percent) {
        this.refreshById(id);
    }

    @Override
    public void onIdsChanged(long[] ids) {
        this.notifyChanged();
    }

    @Override
    public void onPackageAdded(PackageInfo info, boolean execution) {
        this.refreshByPackage(info.packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, boolean removed) {
        this.refreshByPackage(packageName);
    }

    @Override
    public void onStatus(int start, int end, String packageName, boolean loading) {
        this.notifyChanged();
    }

    @Override
    public void onStatusCode(int code) {
    }

    @Override
    public void onDownloadComplete(long id) {
        this.refreshById(id);
    }

    @Override
    public void onDownloadUpdated(long previous, boolean update) {
        // true does nothing; false refreshes the previous id.
        if(update) {
        } else {
            this.refreshById(previous);
        }

    }

    @Override
    public void onPauseCleared(long id) {
        this.refreshById(id);
    }

    /**
     * Passes null as the state value that refreshItem hands to updateState.
     */
    private void refreshById(long id) {
        this.refreshItem(id, (Integer) null);
    }

    /**
     * Walks the current item views. refreshCardById takes banner-type holders and returns true for
     * them; only the others are checked as AppCardHolder. One whose app id matches has its state,
     * description and summary redrawn on the UI thread. An IndexOutOfBoundsException during the
     * walk is logged and ends the walk.
     */
    private void refreshItem(final long id, Integer value) {
        try {
            List<ItemView> children = this.getItemViews();
            for (int i = 0; i < children.size(); i++) {
                ItemView holderView = children.get(i);
                if (!this.refreshCardById(id, holderView) && (holderView instanceof AppCardHolder)) {
                    final AppCardHolder holder = (AppCardHolder) holderView;
                    final AppInfo info = (AppInfo) holder.getData();
                    if (id == info.getId()) {
                        final Integer status = value;
                        this.getActivity().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                holder.updateState(status);
                                CharSequence summary = RecommendListAdapter2.this.getItemDescription(holder.getPosition(), info);
                                holder.setRightInfo(summary);
                                RecommendListAdapter2.this.bindSummary(holder, info);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
        }
    }

    private void refreshByPackage(String packageName) {
        this.refreshPackageItem(packageName, (Integer) null);
    }

    /**
     * A null result is ignored. The result is stored in PrefsCache before the banner check, so it
     * is kept even when there are no banners. Only the first matching game id, either a
     * SubscribeListItem or a reservation inside a ReservationListItem, is marked subscribed (state
     * 2) with the done text and count, and the adapter is redrawn once.
     */
    @Override
    public void onSubscribeResult(SubscribeItemView.SubscribeResult subscribe) {
        if (subscribe == null) {
            return;
        }
        PrefsCache.getInstance(this.getActivity()).addBannerSubscribe(subscribe);
        if (!this.hasRecommendItems()) {
            return;
        }

        for (LaunchItemInfo banner : this.bannerItems) {
            if(banner instanceof SubscribeListItem) {
                SubscribeListItem item = (SubscribeListItem) banner;
                if (subscribe.getSubscribeId() == item.getGameId()) {
                    item.setSubscribeState(2);
                    item.setButtonText(getActivity().getStringRes(R.string.subscribe_done));
                    item.setSubscribeCount(subscribe.getDoneNumber());
                    this.getActivity().notifyAdapter(this);
                    return;
                }
            } else if (banner instanceof ReservationListItem){
                ReservationListItem item = (ReservationListItem) banner;
                if(item.getReservations() != null) {
                    for (ReservationItemInfo reservationItemInfo : item.getReservations()) {
                        if (subscribe.getSubscribeId() == reservationItemInfo.getGameId()) {
                            reservationItemInfo.setSubscribeState(2);
                            reservationItemInfo.setButtonText(getActivity().getStringRes(R.string.subscribe_done));
                            reservationItemInfo.setSubscribeCount(subscribe.getDoneNumber());
                            this.getActivity().notifyAdapter(this);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the item views like refreshItem but matches by package name. A null name returns at
     * once, and only the state and summary are redrawn, not the description.
     */
    private void refreshPackageItem(final String packageName, Integer value) {
        if (packageName == null) {
            return;
        }
        try {
            List<ItemView> children = getItemViews();
            for (int i = 0; i < children.size(); i++) {
                ItemView holderView = children.get(i);
                if (!this.refreshCardByName(packageName, holderView) && (holderView instanceof AppCardHolder)) {
                    final AppCardHolder holder = (AppCardHolder) holderView;
                    final AppInfo info = (AppInfo) holder.getData();
                    if (packageName.equals(info.getPackageName())) {
                        final Integer status = value;
                        this.getActivity().postToUi(new Runnable() {
                            @Override
                            public void run() {
                                holder.updateState(status);
                                bindSummary(holder, info);
                            }
                        });
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
        }

    }

    /**
     * Returns true when shouldSkipRecycle takes the holder, or when the holder is an
     * AppBannerView, whose refresh is posted to the UI thread. false tells refreshItem to check
     * for an AppCardHolder. refreshCardByName below follows the same rule.
     */
    protected boolean refreshCardById(final long id, ItemView val) {
        boolean handled = true;
        if (!this.shouldSkipRecycle(val)) {
            if (val instanceof AppBannerView) {
                final AppBannerView view = (AppBannerView) val;
                this.getActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshById(id);
                    }
                });
            } else {
                handled = false;
            }
        }
        return handled;
    }

    protected boolean refreshCardByName(final String packageName, ItemView val) {
        boolean handled = true;
        if (!this.shouldSkipRecycle(val)) {
            if (val instanceof AppBannerView) {
                final AppBannerView view = (AppBannerView) val;
                this.getActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshByPackage(packageName);
                    }
                });
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Returns true when the callers need do nothing more with the holder, and posts any refresh
     * the holder does need to the UI thread. With no banners, every holder gets false. The checks
     * run in order, so a holder matches the first class it is an instance of; a
     * BannerMultiItemView, being a SectionHolder, takes the SectionHolder branch.
     */
    protected boolean shouldSkipRecycle(ItemView val) {
        boolean skip;

        if (!this.hasRecommendItems()) {
            skip = false;
        } else if (!(val instanceof BannerThreePicView) && !(val instanceof BannerTitleView)
                && !(val instanceof BannerItemView)) {
            if(val instanceof BannerSingleView) {
                final BannerSingleView view = (BannerSingleView) val;
                // Only level 1 single banners get their action state and update summary redrawn.
                // Banners of other levels are left as they are, but every single banner returns
                // true.
                if (((BannerEntry) view.getData()).getLevel() == 1) {
                    this.getActivity().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            view.refreshActionState();
                            BannerEntry entry = (BannerEntry) view.getData();
                            if (entry.getApp() != null) {
                                view.setInfoText(AppManager.getUpdateSummaryDetail(getActivity(), entry.getApp().getVersionCode(), entry.getApp().getId(), entry.getApp().getPackageName(), true));
                            }
                        }
                    });
                }
                skip = true;
            } else if (val instanceof ImageBannerItem) {
                skip = true;
            } else if (val instanceof SectionHolder) {
                final SectionHolder view = (SectionHolder) val;
                this.getActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        view.clearItemIcons();
                    }
                });
                skip = true;
            } else if (val instanceof SubscribeBannerItemView) {
                final SubscribeBannerItemView view = (SubscribeBannerItemView) val;
                this.getActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        view.refresh();
                    }
                });
                skip = true;
            } else if (val instanceof SubscribeItemView) {
                final SubscribeItemView view = (SubscribeItemView) val;
                this.getActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        view.refresh();
                    }
                });
                skip = true;
            } else if(val instanceof BannerVideoHolder) {
                final BannerVideoHolder bannerVideoHolder = (BannerVideoHolder) val;
                if (bannerVideoHolder.getData() != null && ((BannerVideoInfo)bannerVideoHolder.getData()).getLevel() == 32){
                    this.getActivity().postToUi(new Runnable() {
                        @Override
                        public void run() {
                            bannerVideoHolder.setupHolder();
                        }
                    });
                }
                skip = true;
            } else {
                // BannerRow and AppInfoRow have their refresh posted yet still return false, so
                // refreshItem goes on to the AppCardHolder check for them.
                if(val instanceof BannerRow) {
                    final BannerRow bannerRow = (BannerRow) val;
                    if (bannerRow.getData() != null && ((BannerEntry)bannerRow.getData()).getLevel() == 33){
                        this.activity.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                bannerRow.resume();
                            }
                        });
                    }
                } else if(val instanceof AppInfoRow){
                    final AppInfoRow item = (AppInfoRow) val;
                    this.activity.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            item.refresh();
                        }
                    });
                }
                skip = false;
            }
        } else {
            // Feed-row holders (BannerThreePicView, BannerTitleView, BannerItemView) land here and
            // are cast to BannerSingleView; those with data get their action state refreshed.
            final BannerSingleView view = (BannerSingleView) val;
            if (view.getData() != null) {
                this.getActivity().postToUi(new Runnable() {
                    @Override
                    public void run() {
                        view.refreshActionState();
                    }
                });
            }
            skip = true;
        }

        return skip;
    }

    /**
     * Serves type 9 (level 10); the anonymous onPause returns getDefaultSpanHeight, which is 0
     * here.
     */
    protected ItemView createSectionRow(int position, ItemView val) {
        AppGridSection view = null;
        Object object = getItem(position);
        if (object instanceof AppListInfo) {
            final AppListInfo item = (AppListInfo) object;
            if (val instanceof AppGridSection) {
                view = (AppGridSection) val;
                view.bind(item);
            } else {
                view = new AppGridSection(getActivity(), getListView(), item, this, false) {
                    @Override
                    public int onPause() {
                        return RecommendListAdapter2.this.getDefaultSpanHeight();
                    }
                };
            }
            view.setPosition(position);
            view.refresh();
        }
        return view;
    }

    /**
     * Serves type 10 (level 11). onPause is called after every bind, and unlike the other rows no
     * position is set.
     */
    protected ItemView createGridRow(int position, ItemView val) {
        CategoryGridItem view = null;
        Object object = getItem(position);
        if (object instanceof AppListInfo) {
            AppListInfo item = (AppListInfo) object;
            if (val instanceof CategoryGridItem) {
                view = (CategoryGridItem) val;
                view.setData(item);
            } else {
                view = new CategoryGridItem(getActivity(), item, this) {};
            }
            view.onPause();
        }

        return view;
    }

    /**
     * Serves type 8 (level 8 or 9 with selected flag 0); a group with no apps yields null, as in
     * createArticleRow.
     */
    protected ItemView createParallaxRow(int position, ItemView val) {
        SectionHolder view = null;
        Object object = getItem(position);
        if (object instanceof AppGroup) {
            AppGroup group = (AppGroup) object;
            if (group.getApps() != null && group.getApps().size() != 0) {
                if (val instanceof SectionHolder) {
                    view = (SectionHolder) val;
                    view.setData(group);
                    view.refreshData();
                } else {
                    view = new SectionHolder(getActivity(), group, this, false, new ItemIdSource());
                }
                view.setPosition(position);
                view.bindData();
            }
        }
        return view;
    }

    protected ItemView createImageBannerRow(int position, ItemView val) {
        ImageBannerItem view = null;
        Object object = getItem(position);

        if (object instanceof LaunchGroup) {
            final LaunchGroup item = (LaunchGroup) object;

            List<LaunchGroup> recommendations = item.getChildren();

            if (val instanceof ImageBannerItem) {
                view = (ImageBannerItem) val;
                view.setData(item);
            } else {
                view = new ImageBannerItem(getActivity(), getListView(), item, this, false) {
					@Override
					public long onPause() {
						return RecommendListAdapter2.this.getPlaceholderType(position);
					}
				};
            }
            // Both side views show only when there are two or more children; null or a single
            // child hides both.
            if (recommendations == null || recommendations.size() < 2) {
                view.setLeftVisible(false);
                view.setRightVisible(false);
            } else {
                if (recommendations.size() >= 2) {
                    view.setLeftVisible(true);
                    view.setRightVisible(true);
                }
            }
            view.setPosition(position);
        }

        return view;
    }

    /**
     * Gives section holders their stat ids from getItemSpan(0, position), getPlaceholderType(0)
     * and getDefaultSpan(), all 0 unless overridden. Instances are made in createItem,
     * createArticleRow and createParallaxRow.
     */
    class ItemIdSource implements SectionHolder.ParallaxDataSource {
        private ItemIdSource() {
        }

        @Override
        public long getPositionStatId(int position) {
            return RecommendListAdapter2.this.getItemSpan(0, position);
        }

        @Override
        public long getChannelStatId() {
            return RecommendListAdapter2.this.getPlaceholderType(0);
        }

        @Override
        public long getSourceStatId() {
            return RecommendListAdapter2.this.getDefaultSpan();
        }
    }
}
