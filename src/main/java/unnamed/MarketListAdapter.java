/*
 * Shows PrizeData entries as ProductPrizeItem rows, reusing a recycled row when possible, and a
 * tap on a row toggles its expanded state. Pages are fetched by requestPage, which picks a plain
 * list request or a paged one depending on AppPreferenceStore.hasNoLandToken().
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class MarketListAdapter extends BaseDataListAdapter<PrizeData> {

    private MarketBaseActivity marketActivity;

    public MarketListAdapter(MarketBaseActivity activity,
                             List<PrizeData> list, MarketListView marketListView) {
        // The activity is also kept as a MarketBaseActivity, which the row constructor needs.
        super(activity, list,marketListView,true);
        this.marketActivity = activity;

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    protected ItemView createItem(int index, ItemView itemView) {
        // A non-PrizeData item gives null instead of a row.
        Object obj = getItem(index);
        PrizeData info;
        if (obj instanceof PrizeData) {
            info = (PrizeData) obj;
        } else {
            return null;
        }
        ProductPrizeItem item;
        // A recycled ProductPrizeItem gets the new data; otherwise a new one is built. In both
        // cases the position is set before bindData fills the row.
        if (itemView instanceof ProductPrizeItem) {
            item = (ProductPrizeItem) itemView;
            item.setData(info);
        } else {
            item = new ProductPrizeItem(marketActivity, this,info);
        }
        item.setPosition(index);
        item.bindData();

        return item;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (view != null) {
            // The row is found through the view's tag, so a click on a view whose tag is not a
            // ProductPrizeItem does nothing.
            Object tag = view.getTag();
            if (tag instanceof ProductPrizeItem) {
                ProductPrizeItem item = (ProductPrizeItem) tag;
                item.toggleExpanded();
            }
        }
    }

    @Override
    protected int requestPage(List<PrizeData> list, List<LaunchItemInfo> launchItemInfos, int startPosition, int endPosition) {
        int result;
        // Without a login token, a ListRequest fetches by start and end position and fills list
        // through the builder. With one, a paged request is used. Its page is startPosition /
        // endPosition + 1, so 20 and 10 give page 3. An endPosition of 0 throws
        // ArithmeticException.
        if (AppPreferenceStore.getInstance(getActivity()).hasNoLandToken()) {
            ListRequest request = new ListRequest(getActivity());
            ListRequestBuilder builder = new ListRequestBuilder(getActivity());
            builder.setInput(new Object[] { list });

            result = request
                    .setInput(1, startPosition, endPosition)
                    .setOutput(builder)
                    .send();

        } else {
            result = new ListRequestBuilder(getActivity())
                    .setPagedInput(1, startPosition / endPosition + 1, endPosition)
                    .setInput(new Object[] { list })
                    .send();
        }
        // The result of send is returned unchanged to the base adapter.
        return result;
    }
}
