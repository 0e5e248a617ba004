/*
 * Feeds a two-span RecyclerView grid with a mixed list of recommendation items. Each
 * ViewTypeInfo's view type chooses both the holder built in onCreateItemHolder and the binding in
 * onBindItemHolder, and unknown types go to VoteAdapter. Pages come from
 * RecommendThreadListRequest for the column id given to setColumnId, which must be set before the
 * first page request. Clicking a thread item opens PostDetailsActivity when its thread id is
 * positive and a web page otherwise. The inner ItemSpacingDecoration, built from the same
 * GridLayoutManager, spaces items and draws dividers by view type and places half-width cards side
 * by side.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.model.zhiyoo.RecommendForumInfo;
import com.priravan.market.model.zhiyoo.TitleInfo;
import com.priravan.market.model.zhiyoo.ViewTypeInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.azyx.play.R;

import java.util.List;

public class RecommendAdapter extends VoteAdapter {

    /**
     * Integer.MIN_VALUE marks an unset column, and requestPage rejects it.
     */
    private int columnId = Integer.MIN_VALUE;
    private GridLayoutManager gridLayoutManager;
    private RecommendChannelPage channelPage;

    public RecommendAdapter(MarketBaseActivity context, List<ViewTypeInfo> infos, GridLayoutManager gridLayoutManager) {
        super(context, infos);
        this.gridLayoutManager = gridLayoutManager;
    }

    /**
     * Throws IllegalArgumentException until setColumnId has been called. Otherwise it sends the
     * page, page size and column id with the given list as output, and returns whatever send
     * returns.
     */
    @Override
    protected int requestPage(List<ViewTypeInfo> list, int page, int pageSize) {
        RecommendThreadListRequest request = new RecommendThreadListRequest(getMarketActivity());
        if (getColumnId() == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("必须要设置该适配器的 mColumnId");
        }
        return request.setInput(page, pageSize, getColumnId(), Boolean.FALSE).setOutput(list).send();
    }

    public ViewTypeInfo getInfo(int pos) {
        return super.getItem(pos);
    }

    @Override
    public Object getItemData(int position) {
        return getInfo(position);
    }

    /**
     * Reads the type from the item at position. This number selects the holder, the binding, the
     * span size and the decoration.
     */
    @Override
    public int getViewType(int position) {
        return getData().get(position).getViewType();
    }

    /**
     * Two items match only when both are CommonInfo with equal thread ids. Any other pair counts
     * as different, even one object of another type compared with itself.
     */
    @Override
    public boolean isSameItem(ViewTypeInfo d1, ViewTypeInfo d2) {
        long cid1, cid2;
        if (d1 instanceof CommonInfo && d2 instanceof CommonInfo) {
            cid1 = ((CommonInfo) d1).getThreadId();
            cid2 = ((CommonInfo) d2).getThreadId();
            return cid1 == cid2;
        }
        return false;
    }

    public int getColumnId() {
        return columnId;
    }

    /**
     * Runs the notify directly on the main thread and posts it through runOnUi from any other
     * thread, because adapter changes must reach the RecyclerView on the UI thread.
     */
    public void refreshData(View view) {
        if (getMarketActivity().getMainThreadId() == android.os.Process.myTid()) {
            notifyDataSetChanged();
        } else {
            getMarketActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setChannelPage(RecommendChannelPage channelPage) {
        this.channelPage = channelPage;
    }

    /**
     * Maps each view type to a layout and a holder. Types 12 to 15 share one layout and pass the
     * type on to the holder, and 17 and 18 share another. Type 10 gets a bare placeholder frame
     * that bindSearchBanner fills. Types 8 and 10 both use StringItemHolder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            View view = getMarketActivity().inflate(R.layout.item_recommend, parent, false);
            return new BaseReplyViewHolder(view, getMarketActivity());
        } else if (viewType == 5) {
            View view = getMarketActivity().inflate(R.layout.item_image, parent, false);
            return new RecommendPostViewHolder(view, getMarketActivity());
        } else if (viewType == 6) {
            View view = getMarketActivity().inflate(R.layout.item_daily_recommend, parent, false);
            return new DailyRecommendHolder(view, getMarketActivity());
        } else if (viewType == 8) {
            View view = getMarketActivity().inflate(R.layout.item_title, parent, false);
            return new StringItemHolder(view, getMarketActivity());
        } else if (viewType == 7) {
            View view = getMarketActivity().inflate(R.layout.item_resources, parent, false);
            return new TextRecommendHolder(view, getMarketActivity());
        } else if (viewType == 9) {
            View view = getMarketActivity().inflate(R.layout.item_headline, parent, false);
            return new SimplePostViewHolder(view, getMarketActivity());
        } else if (viewType == 10) {
            return new StringItemHolder(createPlaceholder(), getMarketActivity());
        } else if (viewType == 11) {
            View view = getMarketActivity().inflate(R.layout.item_video, parent, false);
            return new ExtendedRecommendHolder(view, getMarketActivity());
        } else if (viewType == 12
                || viewType == 13
                || viewType == 14
                || viewType == 15) {
            View view = getMarketActivity().inflate(R.layout.item_recommend_video, parent, false);
            return new SquareRecommendHolder(view, getMarketActivity(), viewType);
        } else if (viewType == 16) {
            View view = getMarketActivity().inflate(R.layout.item_recommend_forum, parent, false);
            return new RecommendForumViewHolder(view, getMarketActivity());
        } else if (viewType == 17
                || viewType == 18) {
            View view = getMarketActivity().inflate(R.layout.item_appgame, parent, false);
            return new RecommendMarkHolder(view, getMarketActivity());
        } else {
            return super.onCreateItemHolder(parent, viewType);
        }
    }

    /**
     * Casts the item at position to the model class its type implies, so a type and its info class
     * must match or the cast throws. Types 5, 7, 9 and 11 to 15 all go through
     * BaseInfoHolder.bind.
     */
    @Override
    protected void onBindItemHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        if (viewType == 4) {
            if (holder instanceof BaseReplyViewHolder) {
                BaseReplyViewHolder baseReplyViewHolder = (BaseReplyViewHolder) holder;
                CommonInfo info = (CommonInfo) getInfo(position);
                baseReplyViewHolder.bindInfo(info);
                baseReplyViewHolder.setType(getType());
                // The title opens the channel only when a channel page has been set. The rest of
                // the card opens the post.
                if (channelPage != null)
                    baseReplyViewHolder.itemView.findViewById(R.id.recommend_title).setOnClickListener(channelPage.new ChannelClickListener(info));
                baseReplyViewHolder.itemView.setOnClickListener(new InfoClickListener(info));
            }
        } else if (viewType == 5
                || viewType == 7
                || viewType == 9
                || viewType == 11
                || viewType == 12
                || viewType == 13
                || viewType == 14
                || viewType == 15) {
            CommonInfo info = (CommonInfo) getInfo(position);
            BaseInfoHolder infoHolder = (BaseInfoHolder) holder;
            infoHolder.itemView.setOnClickListener(new InfoClickListener(info));
            infoHolder.bind(info);
        } else if (viewType == 6) {
            DailyRecommendInfo info = (DailyRecommendInfo) getInfo(position);
            ((DailyRecommendHolder) holder).bindDaily(info);
        } else if (viewType == 8) {
            TitleInfo titleInfo = (TitleInfo) getInfo(position);
            TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_search_result_title);
            textView.setText(titleInfo.getTitle());
        } else if (viewType == 10) {
            // The banner index counts only earlier type 10 items, so the second search banner in
            // the list gets index 1.
            TitleInfo titleInfo = (TitleInfo) getInfo(position);
            bindSearchBanner((FrameLayout) holder.itemView, titleInfo.getTitle(), indexOfTitleItem(titleInfo));
        } else if (viewType == 16) {
            RecommendForumInfo info = (RecommendForumInfo) getInfo(position);
            ((RecommendForumViewHolder) holder).bind(info);
        } else if (viewType == 17
                || viewType == 18) {
            RecommendMarkHolder markHolder = (RecommendMarkHolder) holder;
            CommonInfo info = (CommonInfo) getInfo(position);
            markHolder.itemView.setOnClickListener(new InfoClickListener(info));
            markHolder.bindWithMark(info, viewType);
        } else {
            super.onBindItemHolder(holder, position, viewType);
        }
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    /**
     * Types 13 and 15 take one of the two spans, so two such items sit side by side. Every other
     * type fills the row.
     */
    @Override
    public int getSpanSize(int position, int viewType) {
        switch (viewType) {
            case 13:
            case 15:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * 获取该搜索横幅条目在同类条目中的索引
     *
     * @param titleInfo
     * @return
     */
    private int indexOfTitleItem(ViewTypeInfo titleInfo) {
        int index = 0;
        for (ViewTypeInfo info : getData()) {
            if (info.getViewType() == 10) {
                if (info == titleInfo) {
                    break;
                }
                index++;
            }
        }
        return index;
    }

    /**
     * Does nothing until both a footer view and a load-more listener exist.
     */
    @Override
    public void loadMore() {
        if (footerView == null || loadMoreListener == null) {
            return;
        }
        super.loadMore();
    }

    /**
     * Holds the item captured at bind time, so a click acts on the item that was bound.
     */
    class InfoClickListener implements View.OnClickListener {
        private CommonInfo info;

        public InfoClickListener(CommonInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // A positive thread id records the op-path label and opens post details with request
            // code 4. A zero or negative id opens the item's URL as a web page titled with the
            // item's title.
            if (info != null) {
                if (info.getThreadId() > 0) {
                    OpPathLabels.record(1342767112L);
                }
                if (info.getThreadId() > 0) {
                    openPostDetails(4, info);
                } else {
                    AppNavigator.openWebPage(activity, info.getUrl(), info.getTitle());
                }
            }
        }

    }

    /**
     * Passes the item and the column id as a string. index becomes the request code for
     * startActivityForResult.
     */
    @Override
    protected void openPostDetails(int index, CommonInfo info) {
        Intent intent = new Intent(getMarketActivity(), PostDetailsActivity.class);
        intent.putExtra("POST_INFO", info);
        intent.putExtra("threadFromId", String.valueOf(getColumnId()));
        getMarketActivity().startActivityForResult(intent, index);
    }

    private View createPlaceholder() {
        FrameLayout placeholder = new FrameLayout(getMarketActivity());
        placeholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return placeholder;
    }

    /**
     * Clears the frame first because a reused placeholder can still hold an earlier banner. It
     * then adds a fresh operation view of fixed height, whose click listener carries this banner's
     * index.
     */
    private void bindSearchBanner(FrameLayout holder, String title, int position) {
        holder.removeAllViews();
        int height = activity.getDimensionOffset(R.dimen.operation_search_banner_height);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        holder.addView(OperationViewFactory.getInstance().createView(getMarketActivity(), title, holder, new OperationViewFactory.IndexClickListener(1342767111, position, activity)), frameLayoutParams);
    }

    /**
     * Must be created after the GridLayoutManager's span size lookup is set, because the
     * constructor keeps the lookup object returned at that moment.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int marginLeft = activity.getDimensionSize(R.dimen.recommend_margin_left);
        /**
         * Left and right margins are equal. The same size also serves as vertical spacing for
         * several types.
         */
        private int marginRight = marginLeft;

        private int dividerHeight = getMarketActivity().getDimensionSize(R.dimen.list_divider_height);

        /**
         * Used as the vertical gap above and below title and forum items.
         */
        private int timeMarginLeft = activity.getDimensionSize(R.dimen.recommend_time_margin_left);

        private Drawable dividerDrawable = new ColorDrawable(getMarketActivity().getColorInt(R.color.divider_color));
        private Rect dividerRect = new Rect();
        private GridLayoutManager.SpanSizeLookup spanSizeLookup;

        public ItemSpacingDecoration() {
            spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
        }

        /**
         * Types not listed get no offset. Half-width types 13 and 15 split the gutter: the left
         * column gets the full margin on its left and half on its right, and the right column the
         * reverse. With a 24 px margin, the gap between two cards is 12 + 12 = 24 px, matching the
         * outer margins.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildPosition(view);
            int adapterPos = parent.getChildPosition(view);
            int viewType = getItemViewType(pos);
            switch (viewType) {
                case 8:
                case 16:
                    outRect.left = marginLeft;
                    outRect.right = marginLeft;
                    outRect.top = timeMarginLeft;
                    // Top ends one pixel larger than bottom, for example 17 px above and 16 px
                    // below with a 16 px size.
                    outRect.top++;
                    outRect.bottom = timeMarginLeft;
                    break;
                case 10:
                    outRect.left = marginLeft;
                    outRect.right = marginLeft;
                    outRect.top = marginLeft;
                    outRect.bottom = marginLeft;
                    break;
                case 12:
                case 14:
                    outRect.top = marginLeft;
                    outRect.left = marginLeft;
                    outRect.right = marginLeft;
                    outRect.bottom = marginLeft;
                    break;
                case 13:
                case 15:
                    int spanIndex = spanSizeLookup.getSpanIndex(adapterPos, 2);
                    if (spanIndex == 0) {
                        outRect.left = marginLeft;
                        outRect.right = marginLeft / 2;
                    } else if (spanIndex == 1) {
                        outRect.left = marginLeft / 2;
                        outRect.right = marginLeft;
                    }
                    // Only type 13 adds top spacing. Type 15 items get only the bottom gap.
                    if (viewType == 13) {
                        outRect.top = marginLeft;
                    }
                    outRect.bottom = marginLeft;
                    break;
            }
        }

        /**
         * Draws one divider under each visible child according to its type, from the left margin
         * to the parent's right edge minus the right margin. For full-height content types the
         * divider sits inside the child's bottom edge. For title, forum, banner and card types it
         * is pushed down into the bottom offset. A child directly followed by a type 15 item gets
         * no divider.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            final int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildPosition(child);
                int viewType = getItemViewType(pos);
                int watchPos = pos + 1;
                int watchViewType = getItemViewType(watchPos);
                if (watchViewType == 15) {
                    continue;// no divider before a type 15 item
                }
                int stopWatchViewType = getItemViewType(pos - 1);
                switch (viewType) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 17:
                    case 18:
                        drawDivider(child.getBottom() - dividerHeight, parent.getRight() - marginRight, c);
                        break;
                    case 8:
                    case 16:
                        drawDivider(child.getBottom() + timeMarginLeft - dividerHeight, parent.getRight() - marginRight, c);
                        break;
                    case 10:
                    case 12:
                    case 13:
                    case 15:
                        drawDivider(child.getBottom() + marginLeft - dividerHeight, parent.getRight() - marginRight, c);
                        break;
                }
            }
        }

        /**
         * Reuses one Rect for every divider. The divider starts at top and is dividerHeight tall.
         */
        private void drawDivider(int top, int right, Canvas c) {
            Rect drawRect = dividerRect;
            drawRect.set(marginLeft, top, right, top + dividerHeight);
            AppNavigator.drawDrawable(drawRect, c, dividerDrawable);
        }
    }

    /**
     * Counts the type 7 items in the whole data list. An empty list gives 0.
     */
    @Override
    protected int getResourceItemCount() {
        int comment = 0;
        for (ViewTypeInfo viewTypeInfo : getData()) {
            if (viewTypeInfo.getViewType() == 7)
                comment++;
        }
        return comment;
    }
}
