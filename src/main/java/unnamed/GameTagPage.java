/*
 * Loads a list of activity items, groups them into running, not-started and finished sections, and
 * shows them in a MarketListView, optionally under a row of filter tags. loadTags must run before
 * getPageView: it fills sectionList, tagInfoList and groupList, and through hasMoreTags it decides
 * whether the tag row is built. When tags exist, buildPageView places a FlowLayout of TagCards, an
 * expand mask and a more button over the list, together with a loading overlay. Tapping a
 * different tag updates selectedTagId and reloads through reloadTagsAsync on TaskRunner, which
 * posts the new sections to the UI thread.
 */
package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class GameTagPage implements FlowLayout.OnMoreBtnListener,
		FlowLayout.OnHeightChangedListener {

	private MarketListView tagList;
	/**
	 * Raw items from the last request. loadTags clears it, while the tag reloads write into it
	 * through setOutput without clearing it here.
	 */
	private List<LaunchInfo> sectionList = new ArrayList<LaunchInfo>(20);
	/**
	 * Sections built by loadTags; this list object becomes the adapter's first data in
	 * buildPageView, and later reloads pass new lists to setSections instead.
	 */
	private List<ActionGroupInfo> groupList = new ArrayList<ActionGroupInfo>(20);
	/**
	 * Filter tags from loadTags; when it is empty, no tag row is built.
	 */
	private List<ActionTagInfo> tagInfoList = new ArrayList<ActionTagInfo>(20);
	private ActionSectionAdapter tagListAdapter;
	/**
	 * Takes listType in loadTags and is reset to 0 when tags come back; it is sent with every
	 * tag-filtered request.
	 */
	private int pageIndex = 0;
	/**
	 * Holds the tabIndex given to loadTags; it is sent as an extra request input when tagType is
	 * not 0, and it is passed to the adapter.
	 */
	private int tagCount;
	private String groupKey;
	private long groupId;
	private String groupName;
	/**
	 * Both values are read in the constructor; paddingTop also serves as the tag spacing and as
	 * the more container's left padding.
	 */
	private int paddingTop, paddingLeft;
    private FlowLayout tagFlowLayout;
    private MarketBaseActivity activity;
    private FrameLayout container;
    /**
     * Shared layout params for the list; onHeightChanged changes the top margin so the list starts
     * below the tag row.
     */
    private RelativeLayout.LayoutParams listItemParams = new RelativeLayout.LayoutParams(
    		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    /**
     * The card that is currently highlighted; addTagItems starts it at the first card.
     */
    private TagCard selectedTagItem;
    /**
     * The first entry prepended by loadTags has id 0, which is what this holds on a first
     * load.
     */
    private long selectedTagId = 0;
    private StatefulContentView loadingView;
    /**
     * Compared with == 0, which unboxes it, so it must not be null.
     */
    private Integer tagType;
    private View expandMask;
    private LinearLayout moreContainer;
    private ImageView moreButton;
    /**
     * True while the tag row shows all its lines. The mask click, the more button, a tag click and
     * collapseTags each reset it together with the mask, the 2-line limit and the button's
     * selected state.
     */
    private boolean tagsExpanded;
    /**
     * Assigned only in loadTags, and only to true, when a 200 response carries tags; buildPageView
     * reads it to choose a layout.
     */
    private boolean hasMoreTags;
    private OnTagPageRefreshListener tagIdListener;
    /**
     * A separate request object used for every tag-filtered reload; its path is updated on each
     * tag tap.
     */
    private ActivityList tagFlowPresenter;

    public GameTagPage(MarketBaseActivity activity, Integer tagType) {
        this.tagType = tagType;
        this.activity = activity;
        this.tagFlowPresenter = new ActivityList(activity);
        paddingLeft = this.activity.getDimensionPixel(R.dimen.tag_flow_left_padding);
        paddingTop = this.activity
                .getDimensionPixel(R.dimen.action_tag_item_margin_top);
	}

    /**
     * Builds a new view tree on every call and replaces container, the list and its adapter, so
     * later reloads update only the newest adapter.
     */
    public View getPageView() {
        buildPageView();
        return container;
    }

	public boolean loadTags(int listType,int tabIndex) {
		// Clears all three lists so that a repeated call keeps no old items.
		sectionList.clear();
		tagInfoList.clear();
		groupList.clear();
		pageIndex = listType;
        this.tagCount = tabIndex;
		// A non-null groupName switches to SoftActivityDataList, which gets four inputs and only
		// sectionList as output, so tagInfoList stays empty and no tag row is built.
		ActivityList activityList = groupName == null?
				new ActivityList(activity):
				new SoftActivityDataList(activity);
		activityList.setPath(groupKey);
		int errorCode;
		if(activityList instanceof SoftActivityDataList){
			errorCode = activityList.setInput(0, 20, groupId, groupName).
					setOutput(sectionList).execute();
		} else{
			// A tagType of 0 leaves the tab index out of the input, and any other type appends it.
			if(tagType == 0){
				errorCode = activityList.setInput(0, 20, groupId, groupName,tagType,pageIndex,selectedTagId).
                    setOutput(sectionList, tagInfoList).execute();
			}else {
				errorCode = activityList.setInput(0, 20, groupId, groupName, tagType, pageIndex,
						selectedTagId, tabIndex).
						setOutput(sectionList, tagInfoList).execute();
			}
		}
		boolean ret;
		// Returns true on 200; any other code counts as success only if BaseRequest.isErrorCode
		// does not treat it as an error.
		if (200 == errorCode) {
			if (tagInfoList != null && tagInfoList.size() != 0) {
			    hasMoreTags = true;
				// Once tags exist, later tag-filtered requests are sent with pageIndex 0 instead
				// of listType.
				pageIndex = 0;
				// Prepends an entry labelled R.string.tab_gift_all. Its id is 0, the value
				// selectedTagId holds on a first load.
				ActionTagInfo tag = new ActionTagInfo();
				tag.setId(0);
				tag.setActionTag(activity.getString(R.string.tab_gift_all));
				tagInfoList.add(0, tag);
			}
			// Grouping runs even when no tags came back, so the sections still fill the plain
			// list.
			groupTagsBySection(sectionList, groupList);
			ret = true;
		} else {
			ret = !BaseRequest.isErrorCode(errorCode);
		}
		return ret;
	}


    /**
     * 对活动见分组
     */
    private void groupTagsBySection(List<LaunchInfo> infoList,
                                    List<ActionGroupInfo> groupInfoList) {
        // A null list adds nothing; the groups are appended to groupInfoList, which is not cleared
        // here.
        if (infoList != null) {
            List<LaunchInfo> unBeginGroup = new ArrayList<LaunchInfo>();
            List<LaunchInfo> doingGroup = new ArrayList<LaunchInfo>();
            List<LaunchInfo> finishGroup = new ArrayList<LaunchInfo>();
            for (int i = 0; i < infoList.size(); i++) {
                LaunchInfo launchInfo = infoList.get(i);
                // Status 1 goes to not started, 2 goes to running, and every other value goes to
                // finished.
                if (launchInfo.getStatus() == 1) {
                    unBeginGroup.add(launchInfo);
                } else if (launchInfo.getStatus() == 2) {
                    doingGroup.add(launchInfo);
                } else {
                    finishGroup.add(launchInfo);
                }
            }

            // Sections are added running first, then not started, then finished, and empty ones
            // are skipped. For example, statuses 3, 1, 2, 2 give a running section of two, a
            // not-started section of one and a finished section of one.
            if (doingGroup.size() != 0) {
                ActionGroupInfo doingGroupInfo = new ActionGroupInfo();
                doingGroupInfo
                        .setTitle(activity.getString(R.string.action_section_isbegin));
                doingGroupInfo.setItems(doingGroup);
                groupInfoList.add(doingGroupInfo);
            }

            if (unBeginGroup.size() != 0) {
                ActionGroupInfo unBeginGroupInfo = new ActionGroupInfo();
                unBeginGroupInfo
                        .setTitle(activity.getString(R.string.action_section_unbegin));
                unBeginGroupInfo.setItems(unBeginGroup);
                groupInfoList.add(unBeginGroupInfo);
            }

            if (finishGroup.size() != 0) {
                ActionGroupInfo finishGroupInfo = new ActionGroupInfo();
                finishGroupInfo
                        .setTitle(activity.getString(R.string.action_section_isfinish));
                finishGroupInfo.setItems(finishGroup);
                groupInfoList.add(finishGroupInfo);
            }
        }
	}

	public void buildPageView() {
		// Each call starts with a new container, and the old one is not reused.
		container = new FrameLayout(activity);
        // With tags, the list, loading overlay, tag row and more button are stacked in the
        // container; without tags, only the list is added.
        if (hasMoreTags) {
            RelativeLayout listLayout= new RelativeLayout(activity);
            loadingView = new StatefulContentView(activity) {
                // Holds the last request code; isContentView is true only after a 200.
                int status;

                @Override
                public boolean bindContent(final View contentView) {
                    boolean ret;
                    if(tagType == 0) {
                        status = tagFlowPresenter.setInput(0, 20, groupId, groupName, tagType, pageIndex,
                                selectedTagId).
                                setOutput(sectionList).execute();
                    }else{
                        status = tagFlowPresenter.setInput(0, 20, groupId, groupName, tagType, pageIndex,
                                selectedTagId, tagCount).
                                setOutput(sectionList).execute();
                    }
                    if (status == 200) {
                        final List<ActionGroupInfo> groupList =
                                new ArrayList<ActionGroupInfo>(20);
                        groupTagsBySection(sectionList, groupList);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(GONE);
                                resetToUnloaded();
                                tagListAdapter.setSections(groupList);
                                tagList.setSelection(0);
                            }
                        });
                        ret = true;
                    } else if (status == 204) {
                        // A 204 counts as success but leaves the sections unchanged.
                        ret = true;
                    } else {
                        ret = false;
                    }
                    return ret;
                }

                @Override
                public View createContentView() {
                    setVisibility(GONE);
                    return null;
                }

                @Override
                public boolean isContentView() {
                    return status == 200;
                }
            };
            // Takes every touch, so the list underneath cannot be used while the overlay is shown.
            loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            loadingView.setVisibility(View.GONE);
            LinearLayout tagLayout = new LinearLayout(activity);
            tagLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tagLayout.setOrientation(LinearLayout.VERTICAL);
            tagFlowLayout = new FlowLayout(activity);
            tagFlowLayout.setId(R.id.action_tags_layout);
            tagFlowLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            View divider = new View(activity);
            divider.setBackgroundResource(R.drawable.divider);
            divider.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

            // Dims the area below the tag row while the row is expanded, and a tap on it collapses
            // the row.
            expandMask = new View(activity);
            expandMask.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            expandMask.setBackgroundColor(Color.parseColor("#7f000000"));
            expandMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagsExpanded) {
                        v.setVisibility(View.GONE);
                        tagFlowLayout.setMaxLines(2);
                        tagsExpanded = false;
                        moreButton.setSelected(false);
                    }
                }
            });
            expandMask.setVisibility(View.GONE);

            tagLayout.addView(tagFlowLayout);
            tagLayout.addView(divider);
            tagLayout.addView(expandMask);
            int moreBtnBottomMargin = activity.getDimensionPixel(R.dimen.tag_more_padding_bottom);
            moreContainer = new LinearLayout(activity);
            FrameLayout.LayoutParams moreContainerLP = new FrameLayout.LayoutParams(LayoutParams
                    .WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Pinned to the top-right corner, over the tag row.
            moreContainerLP.gravity = Gravity.TOP | Gravity.RIGHT;
            moreContainer.setLayoutParams(moreContainerLP);
            moreContainer.setPadding(paddingTop, activity.getDimensionPixel(R.dimen.tag_more_btn_top_margin),
                    paddingLeft, moreBtnBottomMargin);

            moreButton = new ImageView(activity);
            moreButton.setId(R.id.tags_more);
            // Stays hidden until FlowLayout calls onMoreBtnClick.
            moreButton.setVisibility(View.GONE);
            moreButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            moreButton.setImageResource(R.drawable.selector_more_tag_arrow);
            moreButton.setBackgroundResource(R.drawable.selector_more_tag_bg);
            FrameLayout.LayoutParams moreButtonLP = new FrameLayout.LayoutParams(
                    activity.getDimensionPixel(R.dimen.column_grid_item_height),
                    activity.getDimensionPixel(R.dimen.column_grid_item_height));
            moreButtonLP.gravity = Gravity.TOP | Gravity.RIGHT;
            moreButton.setLayoutParams(moreButtonLP);
            // Switches between the 2-line limit and no limit, and shows the mask while the row is
            // expanded.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagsExpanded) {
                        expandMask.setVisibility(View.GONE);
                        tagFlowLayout.setMaxLines(2);
                        tagsExpanded = false;
                        moreButton.setSelected(false);
                    } else {
                        expandMask.setVisibility(View.VISIBLE);
                        tagFlowLayout.setMaxLines(Integer.MAX_VALUE);
                        tagsExpanded = true;
                        moreButton.setSelected(true);
                    }

                }
            });
            moreContainer.addView(moreButton);


            tagFlowLayout.setBackgroundColor(Color.WHITE);
            tagFlowLayout.setStyle(0);
            // Starts collapsed at two lines, which matches tagsExpanded being false.
            tagFlowLayout.setMaxLines(2);
            tagFlowLayout.setHorizontalSpacing(paddingTop);
            tagFlowLayout.setVerticalSpacing(paddingTop);
            tagFlowLayout.setPadding(paddingLeft, activity.dip2px(1.0F), paddingLeft, activity.dip2px(10.0F));
            tagFlowLayout.setVariable(true);
            tagFlowLayout
                    .setMoreBtnWidth(activity.getDimensionPixel(R.dimen.column_grid_item_height));
            // Registers this page for the more-button callback and the height callback.
            tagFlowLayout.setMoreBtnVisible(this);
            tagFlowLayout.setFlowLayoutMeasureHeight(this);
            tagFlowLayout.setInRecycleView(true);
            // Takes the touches that no tag card handles, so they do not reach the list drawn
            // beneath the row.
            tagFlowLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The cards are added after the flow layout has been configured.
            addTagItems(tagInfoList);


            tagList = new MarketListView(activity);
            tagListAdapter = new ActionSectionAdapter(activity, groupList,
                    tagList, null, true, groupKey, tagType,
                    this, tagCount);
            // Reports the current selection to the listener each time the view is built.
            if (tagIdListener != null) {
                tagIdListener.onTagIdChanged(selectedTagId);
            }

            tagListAdapter.setHeaderEnabled(true);
            tagList.setAdapter(tagListAdapter);
            tagList.setFadingEdgeLength(0);
            listLayout.addView(tagList, listItemParams);
            container.setBackgroundDrawable(activity.loadDrawable(R.color.bg_page));
            container.addView(listLayout, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // loadingView is added before tagLayout and moreContainer, so the tag row stays drawn
            // above it and can still be tapped during a reload.
            container.addView(loadingView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            container.addView(tagLayout);
            container.addView(moreContainer);
        }else{
            // Without tags, only the list is shown, and loadingView, tagFlowLayout, expandMask and
            // moreButton are not built.
            RelativeLayout listLayout= new RelativeLayout(activity);
            tagList = new MarketListView(activity);
            tagListAdapter = new ActionSectionAdapter(activity, groupList,
                    tagList, null, true, groupKey, tagType,
                    this, tagCount);
            if (tagIdListener != null) {
                tagIdListener.onTagIdChanged(selectedTagId);
            }
            tagListAdapter.setHeaderEnabled(true);
            tagList.setAdapter(tagListAdapter);
            tagList.setFadingEdgeLength(0);
            listLayout.addView(tagList, listItemParams);
            container.setBackgroundDrawable(activity.loadDrawable(R.color.bg_page));
            container.removeView(listLayout);
            container.addView(listLayout, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

	}
	
	/**
	 * Builds one TagCard per tag in order and highlights the first one, which is the all entry
	 * that loadTags prepends.
	 */
	private void addTagItems(List<ActionTagInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            final TagCard tagCard = new TagCard(activity, infos.get(i));
            if (i == 0) {
                tagCard.setHighlighted(true);
                selectedTagItem = tagCard;
            }
            View rootView = tagCard.getRootView();
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object data = tagCard.getData();
                    if (data instanceof ActionTagInfo) {
                        ActionTagInfo tagInfo = (ActionTagInfo) data;
                        // Every tap records a path label and copies the path onto the reload
                        // request, even when the tag does not change.
                        OpPathLabels.appendId(1441795L);
                        tagFlowPresenter.setPath(OpPathLabels.getPath());
                        // A tap always collapses an expanded row first.
                        if (tagsExpanded) {
                            expandMask.setVisibility(View.GONE);
                            tagFlowLayout.setMaxLines(2);
                            tagsExpanded = false;
                            moreButton.setSelected(false);
                        }
                        // Tapping the tag that is already selected goes no further; a different
                        // tag moves the highlight, shows the loading overlay and runs the request
                        // on TaskRunner.
                        if (selectedTagId != tagInfo.getId()) {
                            selectedTagId = tagInfo.getId();
                            if (tagIdListener != null) {
                                tagIdListener.onTagIdChanged(selectedTagId);
                            }
                            selectedTagItem.setHighlighted(false);
                            tagCard.setHighlighted(true);
                            selectedTagItem = tagCard;
                            loadingView.showLoading();
                            loadingView.startLoad();
                            loadingView.setVisibility(View.VISIBLE);
                            TaskRunner.execute(new Runnable() {
                                @Override
                                public void run() {
                                    reloadTagsAsync();
                                }
                            });
                        }
                    }
                }
            });
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagFlowLayout.addView(rootView, layoutParams);
        }
	}
	/**
	 * Called through TaskRunner. UI changes go through postToUi: 200 replaces the list, 204
	 * shows the empty state, and any other code resets the overlay and starts its load again.
	 */
	private void reloadTagsAsync() {
		int errorCode;
		if (tagType == 0) {
			errorCode = tagFlowPresenter.setInput(0, 20, groupId, groupName, tagType, pageIndex,
					selectedTagId).
					setOutput(sectionList).execute();
		} else {
			errorCode = tagFlowPresenter.setInput(0, 20, groupId, groupName, tagType, pageIndex,
					selectedTagId, tagCount).
					setOutput(sectionList).execute();
		}
		if (errorCode == 200) {
			final List<ActionGroupInfo> groupList =
					new ArrayList<ActionGroupInfo>(20);
			// The groups are built in a new list on this thread, and only the adapter update goes
			// through postToUi.
			groupTagsBySection(sectionList, groupList);
			activity.postToUi(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					tagListAdapter.setSections(groupList);
					tagList.setSelection(0);
				}
			});
		} else if (errorCode == 204) {
			activity.postToUi(new Runnable() {
				@Override
				public void run() {
					loadingView.showNoContent();
				}
			});
		} else {
			activity.postToUi(new Runnable() {
				@Override
				public void run() {
					loadingView.resetToUnloaded();
					loadingView.startLoad();
				}
			});
		}
	}

    @Override
    public void onMoreBtnClick() {
        // Called by FlowLayout through setMoreBtnVisible; no code here hides the button again.
        moreButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHeightChanged(int i) {
        // i is the height that FlowLayout reports; for example, a value of 120 gives the list a
        // top margin of 120.
        listItemParams.setMargins(0, i, 0,0);
    }

	/**
	 * Stops the countdowns in the list rows that are currently attached, clears the tag data and
	 * removes the path labels for this page's tagType.
	 */
	public void recycleTags() {
		if(tagList != null){
			for (int i = 0; i < tagList.getChildCount(); i++) {
				View childAt = tagList.getChildAt(i);
				if(childAt != null && childAt.getTag() instanceof ActionItemHolder){
					((ActionItemHolder)childAt.getTag()).stopCountdowns();
				}
			}
		}
		if (tagInfoList != null) {
			for (ActionTagInfo tagInfo : tagInfoList) {
			}
			tagInfoList.clear();
		}
		// Each tagType removes labels back to its own value; 0 and every other value use the last
		// branch.
		if (tagType == 1) {
			OpPathLabels.removeBackward(53739520L,
					true);
		} else if (tagType == 2) {
			OpPathLabels.removeBackward(53805056L,
					true);
		}else {
			OpPathLabels.removeBackward(1441792L,
					true);
		}
        if (tagCount == 0) {
        } else if (tagCount == 1) {
        }
        OpPathLabels.removeToLastUiNode();
        OpPathLabels.beginBackward();
	}

	public void attachRefresh(){
		// Does nothing until buildPageView has made the adapter.
		if (tagListAdapter != null && activity != null) {
			activity.attachAdapter(tagListAdapter);
		}
	}

    public boolean collapseTags() {
        // Returns true only when it had to collapse the row. tagsExpanded becomes true only
        // through the more button, so the views used here exist whenever it is true.
        if (tagsExpanded) {
            expandMask.setVisibility(View.GONE);
            tagFlowLayout.setMaxLines(2);
            tagsExpanded = false;
            moreButton.setSelected(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives selectedTagId when the view is built and whenever a tap selects a different tag.
     */
    public static interface OnTagPageRefreshListener{
        void onTagIdChanged(long tagId);
    }

    /**
     * Must be set before getPageView for the callback made during the build to reach it.
     */
    public void setTagIdListener(OnTagPageRefreshListener tagIdListener) {
        this.tagIdListener = tagIdListener;
    }

}
