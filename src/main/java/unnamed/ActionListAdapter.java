/*
 * Shows a paged list of LaunchInfo entries and opens the tapped entry in ActionWebPageActivity.
 * Each tap first appends a path label picked from the host activity and, for ActionListActivity,
 * its list type. Pages come from an ActivityList request keyed by trackingKey. onRefreshClick sets
 * a one-shot flag, so only the next requestPage call adds a label suffix to that path.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.ui.ActionListActivity;
import com.priravan.market.ui.ActionWebPageActivity;
import com.priravan.market.ui.MainActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.ShortCutActivity;
import com.azyx.play.R;

import java.util.List;

public class ActionListAdapter extends BaseDataListAdapter<LaunchInfo> {
    private String trackingKey;
    private boolean trackNextRequest = false;

    public ActionListAdapter(MarketBaseActivity activity, List<? extends LaunchInfo> list,
                             ListView lv, String trackingKey) {
        super(activity, list, lv);
        this.trackingKey = trackingKey;
        lv.setSelector(activity.getDrawableById(R.drawable.bg_list_item_trans));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the loaded data are ignored, so nothing starts and no label is
        // appended.
        if (position < 0 || position >= dataItems.size()) {
            return;
        }

        final LaunchInfo item = dataItems.get(position);
        Intent intent = new Intent();
        // Labels are picked in this order: ShortCutActivity host, then list type 1, then list type
        // 2, then a default for any other type.
        if (getActivity() instanceof ShortCutActivity) {
            OpPathLabels.appendId(44040193L);
            intent.putExtra("EXTRA_BACK2PARENT", true);
        } else if (((ActionListActivity) getActivity()).getListType() == 1) {
            OpPathLabels.appendId(53739521L);
        } else if (((ActionListActivity) getActivity()).getListType() == 2) {
            OpPathLabels.appendId(53805057L);
        } else {
            OpPathLabels.appendId(1441793L);
        }
        intent.setClass(getActivity(), ActionWebPageActivity.class);
        // LaunchInfo fields are reused as the page's inputs: key becomes the name, activityName
        // the URL and fileSize the id.
        intent.putExtra("ACTION_NAME", item.getKey());
        intent.putExtra("ACTION_URL", item.getActivityName());
        intent.putExtra("ACTION_ID", item.getFileSize());
        intent.putExtra("ACTION_FROM", 1);
        // Flags are set only for a ShortCutActivity host. A live, non-finishing MainActivity gets
        // NEW_TASK alone; otherwise MULTIPLE_TASK is added as well.
        if (getActivity() instanceof ShortCutActivity) {
            if (MainActivity.getInstance() != null
                    && !MainActivity.getInstance().isFinishing()) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }
        getActivity().startActivity(intent);
    }

    @Override
    protected int requestPage(List<LaunchInfo> outputList, List<LaunchItemInfo> subOutput, int idx, int maxSize) {
        ActivityList request = new ActivityList(getActivity());
        // The flag is true only for the first request after onRefreshClick; for example,
        // trackingKey "k" with list type 2 gives the path "k,53805058".
        if (this.trackNextRequest) {
            if (getActivity() instanceof ActionListActivity) {
                if (((ActionListActivity) getActivity()).getListType() == 1) {
                    request.setPath(trackingKey + ",53739522");
                } else if (((ActionListActivity) getActivity()).getListType() == 2) {
                    request.setPath(trackingKey + ",53805058");
                } else {
                    request.setPath(trackingKey + ",1441794");
                }
            } else {
                request.setPath(trackingKey + ",1441794");
            }
            // Cleared here so later pages, such as load-more requests, use the plain trackingKey.
            trackNextRequest = false;
        } else {
            request.setPath(this.trackingKey);
        }
        request.setInput(idx, maxSize);
        request.setOutput(outputList);

        return (request.send());
    }

    @Override
    protected ItemView createItem(int position, ItemView recycledView) {
        ActionItemHolder actionView = null;
        // An out-of-range position returns null rather than a view.
        if (position >= 0 && position < dataItems.size()) {
            final LaunchInfo item = dataItems.get(position);

            // A recycled ActionItemHolder is rebound with setData; any other recycled view is
            // dropped and a new holder is built.
            if (recycledView instanceof ActionItemHolder) {
                actionView = (ActionItemHolder) recycledView;
                actionView.setData(item);
            } else {
                actionView = new ActionItemHolder(getActivity(),
                        this, item, getListView());
            }
            actionView.setPosition(position);
            bindItem(actionView, item);
        }
        return actionView;
    }

    private void bindItem(ActionItemHolder actionView, LaunchInfo item) {
        if (actionView == null || item == null) {
            return;
        }

        actionView.setNameText(item.getKey());
        // Status 2 shows the action_imjoin text; any other status shows action_imview. The status
        // also picks the name colour.
        actionView.setStateText(getActivity().getText(item.getStatus() == 2
                ? R.string.action_imjoin : R.string.action_imview));
        actionView.setNameColor(item.getStatus());

        actionView.refresh();
    }

    @Override
    protected void onRefreshClick() {
        // Set before delegating, so the next requestPage call builds the tagged path.
        this.trackNextRequest = true;
        super.onRefreshClick();
    }
}
