/*
 * Shows activity entries in titled sections grouped by status. Entries load page by page from the
 * server, and tapping one opens a web page screen. loadSectionCount sends an ActivityList request
 * and splits the returned LaunchInfo items into running, not-started and finished groups.
 * addSection merges each group into an existing section with the same title, so later pages extend
 * earlier sections. When a GameTagPage filter is given, it reports tag changes through
 * onTagIdChanged, which sets the cursor sent with the next request. Headers are coloured by
 * comparing their title with the localized section strings, because the groups carry no status of
 * their own.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.model.ActionGroupInfo;
import com.priravan.market.ui.ActionListWithTabActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActionSectionAdapter extends SectionListAdapter<LaunchInfo, ActionGroupInfo, String>
        implements GameTagPage.OnTagPageRefreshListener {
    /**
     * True until the first request is built. Only that first request gets the tab-dependent suffix
     * on its stat path.
     */
    private boolean firstLoad = true;
    private String statKey;
    private Integer listType;
    private GameTagPage filter;
    /**
     * Sent as the last paging argument of every request. It holds the latest tag id reported by
     * the filter and stays 0 until one arrives.
     */
    private long pageCursor;
    private ActionListWithTabActivity tabActivity;
    /**
     * Sent with the request only when listType is not 0.
     */
    private int sortMode;

    @Override
    protected boolean hasServerPaging() {
        return true;
    }

    /**
     * Sections are merged by title. If a section with the same title already exists, the incoming
     * actions are appended to it and the incoming group itself is not added. So a second page with
     * more not-started entries grows the existing not-started section instead of creating a second
     * header. When the merge or the add succeeds, the incoming group's count is returned.
     */
    @Override
    protected int addSection(ActionGroupInfo actionGroupInfo) {
        ActionGroupInfo tempInfo = null;
        boolean added = false;
        for (int i = 0; i < this.sections.size(); i++) {
            tempInfo = this.sections.get(i);
            if (this.isSameAction(actionGroupInfo, tempInfo)) {
                added = true;
                tempInfo.getActions().addAll(actionGroupInfo.getActions());
                break;
            }
        }
        if (!added) {
            added = this.sections.add(actionGroupInfo);
        }
        return added ? actionGroupInfo.getCount() : this.getSectionDiff(tempInfo, actionGroupInfo);
    }

    @Override
    public boolean isSameSection(ActionGroupInfo group1, ActionGroupInfo group2) {
        return isSameAction(group1, group2);
    }

    /**
     * Two groups are the same section when their titles are equal. Both addSection and
     * isSameSection rely on this.
     */
    public boolean isSameAction(ActionGroupInfo a, ActionGroupInfo b) {
        return a.getTitle().equals(b.getTitle());
    }

    /**
     * The activity must be an ActionListWithTabActivity, because it is cast here and asked for its
     * current tab on clicks and on the first load. Registering as the filter's listener is what
     * lets tag changes reach pageCursor.
     */
    public ActionSectionAdapter(MarketBaseActivity activity,
                                List<ActionGroupInfo> items, ListView listView,
                                Set<String> selectedItems, boolean lastPart,
                                String statKey, Integer listType, GameTagPage filter, int sortMode) {
        super(activity, items, listView, selectedItems, lastPart);
        this.statKey = statKey;
        this.tabActivity = (ActionListWithTabActivity) activity;
        this.listType = listType;
        this.filter = filter;
        this.sortMode = sortMode;
        if (this.filter != null) {
            this.filter.setTagIdListener(this);
        }
        listView.setSelector(activity.loadDrawable(R.drawable.bg_list_item_trans));
    }

    public ActionSectionAdapter(MarketBaseActivity activity,
                                List<ActionGroupInfo> items, ListView listView,
                                Set<String> selectedItems, boolean lastPart,
                                String statKey, Integer listType, GameTagPage filter) {
        this(activity, items, listView, selectedItems, lastPart, statKey,
                listType, filter, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Taps at a negative position, or before any section exists, are ignored.
        if (position < 0 || sections.size() == 0) {
            return;
        }
        AbsListView listView = getListView();
        // The adapter counts positions from the first data row, so header rows added to a ListView
        // are subtracted first.
        if (listView instanceof ListView) {
            position = position - ((ListView) listView).getHeaderViewsCount();
        }
        Object item = getItem(position);
        if (item instanceof LaunchInfo) {
            LaunchInfo info = (LaunchInfo) item;
            Intent intent = new Intent();
            // The id appended to the op path depends on the showing tab. Tabs 1 and 2 each have
            // their own id, and every other tab shares a third.
            if (tabActivity.getCurrentTab() == 1) {
                OpPathLabels.appendId(53739521L);
            } else if (tabActivity.getCurrentTab() == 2) {
                OpPathLabels.appendId(53805057L);
            } else {
                OpPathLabels.appendId(1441793L);
            }
            // The click is recorded before the screen opens. ACTION_FROM 1 marks this list as the
            // origin; the carousel sends 2 for the same screen.
            AdAnalyticsManager.getInstance().recordClicked(info);
            intent.setClass(getActivity(), ActionWebPageActivity.class);
            intent.putExtra("ACTION_NAME", info.getKey());
            intent.putExtra("ACTION_URL", info
                    .getActivityName());
            intent.putExtra("ACTION_ID", info
                    .getFileSize());
            intent.putExtra("ACTION_FROM", 1);
            getActivity().startActivity(intent);
        }

    }

    @Override
    public SectionHeader<ActionGroupInfo> createHolder() {
        // Header holders start with no count and the blue bubble. getSectionHeaderView and
        // bindSectionHeader later replace that background based on the title.
        DataItem<ActionGroupInfo> holder = new DataItem<ActionGroupInfo>(
                getActivity(), null);
        ((DataItem) holder).setCountVisible(false);
        ((DataItem) holder).setPrimaryBackground(getActivity().loadDrawable(
                R.drawable.bubble_blue_normal));
        return holder;
    }

    @Override
    protected int loadSectionCount(List<ActionGroupInfo> list, int pageId,
                                   int count) {
        int result;
        ActivityList request = new ActivityList(getActivity());
        List<LaunchInfo> itemList = new ArrayList<LaunchInfo>();
        LaunchInfo info;
        // Only the first request gets a tab-dependent suffix after a comma; later pages send
        // statKey alone. If the activity is not a tab activity, the suffix used for tab 0 applies.
        if (this.firstLoad) {
            if (getActivity() instanceof ActionListWithTabActivity) {
                if (tabActivity.getCurrentTab() == 1) {
                    request.setStatPath(this.statKey + ",53739522");
                } else if (tabActivity.getCurrentTab() == 2) {
                    request.setStatPath(this.statKey + ",53805058");
                } else {
                    request.setStatPath(this.statKey + ",1441794");
                }
            } else {
                request.setStatPath(this.statKey + ",1441794");
            }
            this.firstLoad = false;
        } else {
            request.setStatPath(this.statKey);
        }
        // A listType of 0 sends no sort mode. Any other value adds sortMode as an extra argument
        // after pageCursor.
        if (listType == 0) {
            result = request.setArgs(pageId, count, null,
                    null, listType, 0, pageCursor)
                    .setResultList(itemList).execute();
        } else {
            result = request.setArgs(pageId, count, null,
                    null, listType, 0, pageCursor, sortMode).setResultList(itemList).execute();
        }
        // Sections are built only when the request returned 200. The status is returned to the
        // caller either way, so a failed page adds nothing to the list.
        if (result == 200
                && itemList != null) {
            List<LaunchInfo> notBegun = new ArrayList<LaunchInfo>();
            List<LaunchInfo> begun = new ArrayList<LaunchInfo>();
            List<LaunchInfo> over = new ArrayList<LaunchInfo>();
            // Status 1 goes to the not-started bucket, status 2 to the running bucket, and any
            // other value to finished.
            for (int i = 0; i < itemList.size(); i++) {
                info = itemList.get(i);
                if (info.getStatus() == 1) {
                    notBegun.add(info);
                } else if (info.getStatus() == 2) {
                    begun.add(info);
                } else {
                    over.add(info);
                }
            }
            // Groups are appended in the order running, not-started, finished, and only when
            // non-empty. For example, items with statuses 1, 3, 1 produce two sections:
            // not-started with two entries, then finished with one.
            if (begun.size() != 0) {
                ActionGroupInfo group = new ActionGroupInfo();
                group.setTitle(getActivity().getString(R.string.action_section_isbegin));
                group.setActions(begun);
                list.add(group);
            }
            if (notBegun.size() != 0) {
                ActionGroupInfo group = new ActionGroupInfo();
                group.setTitle(getActivity().getString(R.string.action_section_unbegin));
                group.setActions(notBegun);
                list.add(group);
            }
            if (over.size() != 0) {
                ActionGroupInfo group = new ActionGroupInfo();
                group.setTitle(getActivity().getString(R.string.action_section_isfinish));
                group.setActions(over);
                list.add(group);
            }
        }
        return result;
    }

    @Override
    protected CharSequence getSectionTitle(int section) {
        String sectionTitle = "";
        // An out-of-range section gives an empty title. A section object that is not an
        // ActionGroupInfo gives null.
        if (section < 0 || section >= getSections().length) {
            return sectionTitle;
        } else {
            Object object = getSections()[section];
            sectionTitle = (!(object instanceof ActionGroupInfo)) ? null : ((ActionGroupInfo) object)
                    .getTitle();
        }
        return sectionTitle;
    }

    @Override
    public Object getItemAt(int globalPosition, int section, int position) {
        List<ActionGroupInfo> sections = this.sections;
        if (sections == null || section < 0 || section >= sections.size()) {
            return null;
        }

        ActionGroupInfo group = sections.get(section);


        List<LaunchInfo> children = group.getActions();
        // A position past the end of the group's actions is passed to findItemAt with only the
        // section index.
        if (children == null || position < 0) {
            return null;
        }
        if (position < children.size()) {
            return children.get(position);
        }
        return findItemAt(section);
    }

    @Override
    protected ItemView createDefaultView(int globalPosition, int section,
                                         int position, ItemView contentView) {
        if (globalPosition < 0) {
            return null;
        }
        ActionItemHolder holder;
        // Section and position must be in range here. The group is indexed directly, and get
        // throws if position is beyond its actions.
        Object obj = this.getSections()[section];
        LaunchInfo info = ((ActionGroupInfo) obj).getActions().get(position);
        // A recycled ActionItemHolder is rebound to the new info. Any other view is replaced by a
        // fresh holder.
        if ((contentView instanceof ActionItemHolder)) {
            holder = (ActionItemHolder) contentView;
            holder.setData(info);
        } else {
            holder = new ActionItemHolder(getActivity(), this, info,
                    this.getListView());
        }
        holder.setPosition(globalPosition);
        bindChildView(holder, info);
        return holder;
    }

    private void bindChildView(ActionItemHolder holder, LaunchInfo info) {
        if (holder == null || info == null) {
            return;
        }

        holder.setNameText(info.getKey());
        // Running actions offer "join", all others "view"
        holder.setStateText(getActivity().getText(
                (info.getStatus() == 2) ? R.string.action_imjoin
                        : R.string.action_imview));
        // The name colour is chosen by the holder from the raw status value.
        holder.setNameColor(info.getStatus());
        holder.refresh();
    }

    @Override
    protected ItemView getSectionHeaderView(int globalPosition, int section,
                                            ItemView contentView) {
        DataItem<ActionGroupInfo> holder;
        if ((contentView instanceof SectionHeader)) {
            holder = ((DataItem<ActionGroupInfo>) contentView);
        } else {
            holder = new DataItem<ActionGroupInfo>(getActivity(), null);
        }
        ((DataItem) holder).setTitle(getSectionTitle(section));
        // Not-started headers are orange, running headers green, and every other title, including
        // finished, red.
        if (getSectionTitle(section).equals(getActivity().getString(R.string.action_section_unbegin))) {
            ((DataItem) holder).setPrimaryBackground(getActivity()
                    .loadDrawable(R.drawable.bubble_orange));
        } else if (getSectionTitle(section).equals(getActivity().getString(R.string.action_section_isbegin))) {
            ((DataItem) holder).setPrimaryBackground(getActivity()
                    .loadDrawable(R.drawable.bubble_green));
        } else {
            ((DataItem) holder).setPrimaryBackground(getActivity()
                    .loadDrawable(R.drawable.bubble_red_normal));
        }
        return holder;
    }

    @Override
    public void bindSectionHeader(View view, int position,
                                  int displaySectionHeader) {
        if ((view == null) || !(view.getTag() instanceof DataItem)) {
            return;
        }

        DataItem<ActionGroupInfo> holder = ((DataItem<ActionGroupInfo>) view.getTag());
        // currentSection records which section the pinned header shows. The title update and
        // overlay refresh therefore run only when scrolling crosses into another section.
        int section = this.getSectionForPosition(position);

        if (section != this.currentSection) {
            if (this.sections != null && section >= 0
                    && section < this.sections.size()) {
                holder.setTitle(this.getSectionTitle(section));
            }

            AbsListView listView = this.getListView();
            if (listView instanceof OverlayListView) {
                ((OverlayListView) listView).refreshHeader();
            }

            this.currentSection = section;
        }
        // Unlike the title, the background is reset on every call. It uses the same
        // title-to-colour rule as getSectionHeaderView but tolerates a null title.
        CharSequence title = getSectionTitle(section);
        if (title != null
                && title.toString().equals(getActivity().getString(R.string.action_section_unbegin))) {
            holder.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_orange));
        } else if (title != null
                && title.toString().equals(getActivity().getString(R.string.action_section_isbegin))) {
            holder.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_green));
        } else {
            holder.setPrimaryBackground(getActivity().loadDrawable(R.drawable.bubble_red_normal));
        }
    }

    @Override
    protected int getSectionItemCount(int section) {
        List<ActionGroupInfo> sections = this.sections;
        if (sections == null || section < 0 || section >= sections.size()) {
            return 0;
        }
        ActionGroupInfo info = sections.get(section);
        // A null group counts as an empty section.
        if (info != null) {
            return info.getActions().size();
        }
        return 0;

    }

    @Override
    public void onTagIdChanged(long tagId) {
        // The new tag id takes effect only on the next loadSectionCount call; nothing is reloaded
        // here.
        this.pageCursor = tagId;
    }
}
