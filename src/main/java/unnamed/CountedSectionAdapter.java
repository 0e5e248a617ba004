/*
 * Pages rows of video lines, where each line holds several items and is drawn as one row.
 * getPageSize reports a third of the parent's page size, while requestPage asks for a full parent
 * page. Its offset is the total number of items inside the lines already loaded, not the number of
 * lines. getResponseSize turns a reply of at least a third-page of lines into a full parent page.
 * A line's single-column value plus 2 picks its row type: 2 gives the card view, and other values
 * give the content view. A value of 3 maps to the footer type, and createFooterView gives no view
 * there.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public class CountedSectionAdapter extends BaseSectionAdapter<CooperateVideoLineInfo> {

    public CountedSectionAdapter(MarketBaseActivity activity, List<CooperateVideoLineInfo> data, List<LaunchItemInfo> launchInfos, ListView listView, BaseRequest dataLoader, int categoryId, int sourceId) {
        super(activity, data, launchInfos, listView, dataLoader, categoryId, sourceId);
    }

    @Override
    protected int getResponseSize(List<CooperateVideoLineInfo> responseData, List<LaunchItemInfo> launchInfos) {
        int size = (responseData == null) ? 0 : responseData.size();
        // Example with a parent page size of 30: the threshold is 10, so 10 or more lines report
        // 30, while 7 lines report 7.
        return (size >= super.getPageSize() / 3) ? super.getPageSize() : size;
    }

    @Override
    protected int requestPage(List<CooperateVideoLineInfo> responseData, List<LaunchItemInfo> launchInfos, int offset, int size) {
        int nextStart = 0;
        // Sums the items inside every loaded line. For example, three lines of 3, 3 and 2 items
        // give an offset of 8, whatever offset the base class passed in.
        for (Object o : getItems()) {
            if (o instanceof CooperateVideoLineInfo) {
                nextStart += (((CooperateVideoLineInfo) o).getItems().size());
            }
        }
        return super.requestPage(responseData, launchInfos, nextStart, super.getPageSize());
    }

    @Override
    public int getPageSize() {
        return super.getPageSize() / 3;
    }

    @Override
    protected ItemView createContentView(int position, ItemView convertView) {
        CooperateVideoItem item = null;
        Object o = getItem(position);
        // Any item that is not a video line gets no view.
        if (!(o instanceof CooperateVideoLineInfo)) return item;

        CooperateVideoLineInfo line = (CooperateVideoLineInfo) o;

        // A recycled row gets the new line through updateData; a new row gets it through its
        // constructor. Both then receive the position and run bindData.
        if (convertView instanceof CooperateVideoItem) {
            item = (CooperateVideoItem) convertView;
            item.updateData(line, getSourceId());
        } else {
            item = new CooperateVideoItem(getActivity(), line, this, getSourceId());
        }

        item.setItemPosition(position);
        item.bindData();

        return item;
    }

    @Override
    protected ItemView createSpecialView(int position, ItemView convertView) {
        CooperateVideoCard card = null;
        Object o = getItem(position);
        if (!(o instanceof CooperateVideoLineInfo)) return card;

        CooperateVideoLineInfo line = (CooperateVideoLineInfo) o;

        // The card follows the same recycle-or-create path as content rows, then updateViews
        // redraws it.
        if (convertView instanceof CooperateVideoCard) {
            card = (CooperateVideoCard) convertView;
            card.bindItem(line, getSourceId());
        } else {
            card = new CooperateVideoCard(getActivity(), line, this, getSourceId());
        }

        card.setItemPosition(position);
        card.updateViews();
        return card;
    }

    @Override
    protected int getContentViewType(int position) {
        // Adds 2 to the single-column value. A value of 2 gives type 4 and reaches
        // createSpecialView in the base class, and 3 gives type 5, the footer. For example, 1
        // gives type 3, which goes to createContentView.
        return (getItems().get(position).getSingleColumn() + 3 - 1);
    }

    @Override
    protected ItemView createFooterView(int position, ItemView convertView) {
        // This adapter draws no footer row; type 5 positions get a null view.
        return null;
    }
}
