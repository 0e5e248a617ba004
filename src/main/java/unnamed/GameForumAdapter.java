/*
 * Flattens a GameForumData into one RecyclerView list of mixed objects. The list starts with an
 * optional header list, followed by titled sections of history, recommended, online, single and
 * new forums, each led by a SectionHeader2. Each entry's view type comes from its runtime class.
 * The same type number drives holder creation, binding, the two-column span size and the click
 * listener attached on each bind. Clicks open the more-forums, post-details or forum-details
 * screen, some of them for a result with request code 1000.
 */
package unnamed;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.ForumInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.zhiyoo.ForumDetailsActivity;
import com.priravan.market.ui.zhiyoo.GameForumMoreActivity;
import com.priravan.market.ui.zhiyoo.PostDetailsActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class GameForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SpanSizeProvider {

    /**
     * Entries may be an ArrayList (the header), a SectionHeader2, a ForumInfo, a CommonInfo or
     * null (a filler cell); any other class makes getItemViewType throw.
     */
    private List<Object> items;

    private MarketBaseActivity activity;

    /**
     * When none is supplied, this stays null until the header row is first created.
     */
    private View headerView;

    public GameForumAdapter(MarketBaseActivity activity, GameForumData data) {
        this(activity, data, null);
    }

    public GameForumAdapter(MarketBaseActivity activity, GameForumData data, View headerView) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.headerView = headerView;
        populate(data);
    }

    @Override
    public int getSpanSize(int position) {
        int viewType = getItemViewType(position);
        // The header, section titles and posts span both columns, while forums and fillers take
        // one column each, so forums lay out two to a row.
        return viewType == 0 || viewType == 1 || viewType == 3 ? getSpanCount() : 1;
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    public void refresh(GameForumData data) {
        // Rebuilds the whole list and redraws everything, without sending per-item change notices.
        synchronized (items) {
            populate(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int viewType;
        // The header list is stored as a single ArrayList entry, so that entry class marks the
        // header row.
        if (item instanceof ArrayList) {
            viewType = 0;
        } else if (item instanceof SectionHeader2) {
            viewType = 1;
        } else if (item instanceof ForumInfo) {
            viewType = 2;
        } else if (item instanceof CommonInfo) {
            viewType = 3;
        } else if (item == null) {
            viewType = 4;
        } else {
            throw new IllegalArgumentException("有未处理的数据类型:" + item.getClass().getName());
        }
        return viewType;
    }

    public Object getItemAt(int position) {
        // Returns null for positions out of range, the same value a filler entry holds, so a
        // caller cannot tell the two apart.
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            // placeholder
        } else if (viewType == 1) {
            ((SectionViewHolder)holder).bind((SectionHeader2)item);
        } else if (viewType == 2) {
            ForumViewHolder forumHolder = (ForumViewHolder)holder;
            forumHolder.bind((ForumInfo)item);
            forumHolder.bindView();
        } else if (viewType == 3) {
            PostContentViewHolder postHolder = (PostContentViewHolder)holder;
            postHolder.bind((CommonInfo)item);
            postHolder.bindView();
        }

        // A listener is set for every type, including the header and filler, but it only acts on
        // sections with ids 1, 2 or 3, on posts and on forums.
        holder.itemView.setOnClickListener(new GameForumClickListener(viewType, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            // A blank view stands in when no header was supplied, and it is kept so that a later
            // header holder uses the same view.
            if (headerView == null) {
                headerView = new View(activity);
            }
            holder = new RecyclerView.ViewHolder(headerView){};
        } else if (viewType == 1) {
            View view = activity.inflate(R.layout.section_header_item, parent, false);

            SectionViewHolder vh = new SectionViewHolder(view, activity);
            vh.setNameBackground(activity.loadDrawable(R.drawable.bubble_blue_normal));
            vh.setNameMargins(activity.getDimensionPixels(R.dimen.section_txt_title_margintop),
                    activity.getDimensionPixels(R.dimen.section_txt_title_marginbottom));
            vh.setNameColor(activity.getColorValue(R.color.white));
            vh.setMoreColor(activity.getColorList(R.color.general_rule_c_7));
            vh.setContainerBackground(activity.newDrawable(R.drawable.bg_list_item));
            vh.setDividerVisible(true);

            // The tag lets updateHeaderState find this holder from its view.
            view.setTag(vh);
            holder = vh;
        } else if (viewType == 2) {
            View view = activity.inflate(R.layout.item_game_forum2, parent, false);
            holder = new ForumViewHolder(view, activity);
        } else if (viewType == 3) {
            View view = activity.inflate(R.layout.item_game_forum_post, parent, false);
            holder = new PostContentViewHolder(view, activity);
        } else if (viewType == 4) {
            RelativeLayout root = new RelativeLayout(activity);
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.bg_feature_list_left_normal);
            // The filler has the standard item height so it lines up with the forum beside it.
            root.addView(view,  ViewGroup.LayoutParams.MATCH_PARENT, activity.getDimensionPixels(R.dimen.list_item_height));
            holder = new RecyclerView.ViewHolder(root){};
        } else {
            throw new IllegalArgumentException("不存在的数据类型:" + viewType);
        }
        return holder;
    }

    private void populate(GameForumData data) {
        // Clearing first makes this a full rebuild, so refresh replaces the old content instead of
        // appending to it.
        items.clear();

        if (data.getHeaderItems().size() > 0) {
            items.add(data.getHeaderItems());
        }

        if (data.getHistoryForums().size() > 0) {
            SectionHeader2 sh = new SectionHeader2();
            // Ids 4 and 5 are not among the ids the click listener handles, so tapping the history
            // and recommended titles does nothing.
            sh.setSectionId(4);
            sh.setTitle(activity.getString(R.string.label_game_forum_history));
            items.add(sh);
            items.addAll(data.getHistoryForums());

            // 凑满两列
            if (data.getHistoryForums().size() == 1 || data.getHistoryForums().size() == 3) {
                items.add(null);
            }
        }

        if (data.getRecommendForums().size() > 0) {
            SectionHeader2 sh = new SectionHeader2();
            sh.setSectionId(5);
            sh.setTitle(activity.getString(R.string.label_game_forum_recommend));
            items.add(sh);
            items.addAll(data.getRecommendForums());
        }

        if (data.getOnlineForums().size() > 0) {
            SectionHeader2 sh = new SectionHeader2();
            sh.setTitle(activity.getString(R.string.label_game_forum_online));
            // Ids 1, 2 and 3 are the ids the click listener sends to the more-forums screen.
            sh.setSectionId(1);
            items.add(sh);
            items.addAll(data.getOnlineForums());
        }

        if (data.getSingleForums().size() > 0) {
            SectionHeader2 sh = new SectionHeader2();
            sh.setTitle(activity.getString(R.string.label_game_forum_single));
            sh.setSectionId(2);
            items.add(sh);
            items.addAll(data.getSingleForums());
        }

        if (data.getNewForums().size() > 0) {
            SectionHeader2 sh = new SectionHeader2();
            sh.setTitle(activity.getString(R.string.label_game_forum_new));
            sh.setSectionId(3);
            items.add(sh);
            items.addAll(data.getNewForums());
        }
    }

    /**
     * 更新SectionHeader中SectionViewHolder的可见状态
     */
    public void updateHeaderState(View header, final int v) {
        // Only views tagged with a SectionViewHolder, as onCreateViewHolder sets for section rows,
        // are handled.
        if (header == null || !(header.getTag() instanceof SectionViewHolder)) {
            return;
        }
        SectionViewHolder viewHolder = (SectionViewHolder)header.getTag();
        // The setter is called only when the visibility actually changes.
        if (viewHolder.getNameVisibility() != v) {
            viewHolder.setNameVisibility(v);
        }
    }

    /**
     * item点击事件
     */
    class GameForumClickListener implements View.OnClickListener {

        private int itemType;

        private Object item;

        public GameForumClickListener(int itemType, Object item) {
            this.itemType = itemType;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick(1000)) {
                return;
            }

            if (item instanceof SectionHeader2) {
                SectionHeader2 sectionHeader = (SectionHeader2)item;
                // The section id is sent under FORUM_ID, so the more-forums screen receives the
                // section id rather than a forum id.
                if (sectionHeader.getSectionId() == 2 || sectionHeader.getSectionId() == 1 || sectionHeader.getSectionId() == 3) {
                    OpPathLabels.appendId(1342177284L);
                    Intent intent = new Intent();
                    intent.setClass(activity, GameForumMoreActivity.class);
                    intent.putExtra("FORUM_ID", sectionHeader.getSectionId());
                    intent.putExtra("FORUM_TITLE", sectionHeader.getTitle());
                    activity.startActivityForResult(intent, 1000);
                }
            } else if (item instanceof CommonInfo) {
                CommonInfo postInfo = (CommonInfo)item;
                OpPathLabels.appendId(1342177283L);
                Intent detailsIntent = new Intent(activity, PostDetailsActivity.class);
                detailsIntent.putExtra("POST_INFO", postInfo);
                activity.startActivity(detailsIntent);
            } else if (item instanceof ForumInfo) {
                ForumInfo forumInfo = (ForumInfo)item;
                // Game forums and other forums record different label ids.
                OpPathLabels.appendId(
                    forumInfo.isGameForum()
                        ? 1342177282L
                        : 1342177285L);

                Intent intent = new Intent();
                intent.setClass(activity, ForumDetailsActivity.class);
                intent.putExtra("FORUM_ID", forumInfo.getId());
                intent.putExtra("FORUM_TITLE", forumInfo.getTitle());
                activity.startActivityForResult(intent, 1000);
            }
        }
    }
}
