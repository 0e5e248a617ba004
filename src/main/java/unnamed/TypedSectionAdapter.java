package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * Rows take one of three layouts by view type: 4 is a card, 5 is three images, and anything else
 * is a single-app row.
 */
public class TypedSectionAdapter extends BaseSectionAdapter<CooperateVideoInfo> {

    public TypedSectionAdapter(MarketBaseActivity activity, List<CooperateVideoInfo> data, List<LaunchItemInfo> launchInfos, ListView listView, BaseRequest dataLoader, int categoryId, int sourceId) {
        super(activity, data, launchInfos, listView, dataLoader, categoryId, sourceId);
    }

    @Override
    protected ItemView createContentView(int position, ItemView convertView) {
        SingleAppItemView item = null;
        Object o = getItem(position);

        if (!(o instanceof CooperateVideoInfo)) return item;

        CooperateVideoInfo i = (CooperateVideoInfo) o;

        if (convertView instanceof SingleAppItemView) {
            item = (SingleAppItemView) convertView;
            // A recycled view is rebound with setData. A new one receives the data in its
            // constructor. Both are then refreshed.
            item.setData(i, getSourceId());
        } else {
            item = new SingleAppItemView(getActivity2(), i, this, getSourceId());
        }

        item.refresh();
        item.setItemPosition(position);

        return item;
    }

    @Override
    protected int getExtraViewTypes() {
        // Adds one view type on top of the base count.
        return super.getExtraViewTypes() + 1;
    }

    @Override
    protected int getContentViewType(int position) {
        // View type is getPosition() + 2. For example, 2 gives 4 (card), 3 gives 5 (three images)
        // and 0 gives 2 (content). Every item must be a CooperateVideoInfo.
        return (((CooperateVideoInfo) getItems().get(position)).getPosition() + 3 - 1);
    }

    @Override
    protected ItemView createSpecialView(int position, ItemView convertView) {
        AppCardHolder item;
        Object o = getItem(position);

        if (!(o instanceof CooperateVideoInfo)) return null;

        CooperateVideoInfo i = (CooperateVideoInfo) o;

        if (convertView instanceof AppCardHolder) {
            item = (AppCardHolder) convertView;
            item.bindWithPosition(i, getSourceId());
        } else {
            item = new AppCardHolder(getActivity2(), i, this, getSourceId());
        }
        item.bindData();
        item.setItemPosition(position);
        return item;
    }


    @Override
    protected ItemView createFooterView(int position, ItemView convertView) {
        ThreeImageItemView item = null;
        Object o = getItem(position);

        if (!(o instanceof CooperateVideoInfo)) return item;

        CooperateVideoInfo i = (CooperateVideoInfo) o;

        if (convertView instanceof ThreeImageItemView) {
            item = (ThreeImageItemView) convertView;
            item.setData(i, getSourceId());
        } else {
            item = new ThreeImageItemView(getActivity2(), i, this, getSourceId());
        }

        item.bind();
        item.setItemPosition(position);

        return item;
    }
}
