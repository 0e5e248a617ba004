/*
 * Shows a list of PrizeData rows and loads its pages through one of two request types, chosen in
 * the constructor. requestPage feeds each page into the list, and createItem binds each row to a
 * reused or new PrizeRedeemCell. A tap on a row is forwarded to the cell stored in the row view's
 * tag. refreshItemById rebinds the visible cell for one gift id on the UI thread.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.MarketListView;

import java.util.List;

public class DetailListAdapter extends AbstractItemAdapter<PrizeData> {

    private MarketBaseActivity marketActivity;

    /**
     * Fixed for the adapter's lifetime; picks the ListRequest branch in requestPage instead of the
     * plain RequestBuilder branch.
     */
    private boolean useCustomRequest;

    public DetailListAdapter(MarketBaseActivity context,
            List<PrizeData> list,
            MarketListView listView, boolean useCustomRequest) {
        super(context, list, listView, true);
        this.marketActivity = context;
        this.useCustomRequest = useCustomRequest;
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are not stable across data changes.
        return i;
    }

    @Override
    protected int requestPage(List<PrizeData> list,
            List<LaunchItemInfo> bannerList, int startPage, int size) {
        int reqId;
        // The ListRequest branch passes startPage through as an offset, with the builder attached
        // as its result holder.
        if (useCustomRequest) {
            ListRequest request = new ListRequest(getActivity());
            RequestBuilder builder = new RequestBuilder(getActivity());
            builder.setPath(OpPathLabels.getPath());
            builder.setResult(new Object[] { list });
            reqId = request
                    .setParams(2, startPage, size)
                    .setResult(builder).send();
        } else {
            RequestBuilder builder = new RequestBuilder(getActivity());
            builder.setPath(OpPathLabels.getPath());
            // This branch sends a 1-based page number: startPage 20 with size 10 becomes 20 / 10 +
            // 1 = 3, so startPage must be a multiple of size.
            reqId = builder.setParams(2, startPage / size + 1, size)
                    .setResult(new Object[] { list }).send();
        }
        return reqId;
    }

    @Override
    protected ItemView createItem(int position, ItemView itemview) {
        Object data = getItem(position);
        if (!(data instanceof PrizeData)) {
            return null;
        }
        PrizeData prizedata = (PrizeData) data;
        PrizeRedeemCell prizeredeemcell;
        // A recycled cell is rebound to the new data instead of being rebuilt. Both paths then set
        // the position and fields.
        if (itemview instanceof PrizeRedeemCell) {
            prizeredeemcell = (PrizeRedeemCell) itemview;
            prizeredeemcell.bindRedeem(prizedata);
        } else {
            prizeredeemcell = new PrizeRedeemCell(marketActivity, this, prizedata,
                    2);
        }
        prizeredeemcell.setPosition(position);
        prizeredeemcell.bindFields();
        return prizeredeemcell;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position,
            long id) {
        if (view != null) {
            // The row view's tag is expected to be its PrizeRedeemCell; taps on any other row are
            // ignored.
            Object obj = view.getTag();
            if (obj instanceof PrizeRedeemCell) {
                PrizeRedeemCell redeemCell = (PrizeRedeemCell) obj;
                redeemCell.onToggleClick();
            }
        }
    }

    public void refreshItemById(long giftId) {
        try {
            List<ItemView> list = getItemViews();
            for (int i = 0; i < list.size(); i++) {
                ItemView view = list.get(i);
                if (!(view instanceof PrizeRedeemCell)) {
                    continue;
                }
                final PrizeRedeemCell cell = (PrizeRedeemCell) view;
                // Only the first matching cell is rebound, because of the break below. The rebind
                // is posted to the UI thread so this method can be called from any thread, and any
                // failure is logged rather than thrown.
                if (giftId == ((PrizeData) cell.getData()).getGiftId()) {
                    getActivity().runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            cell.bindFields();
                        }
                    });
                    break;
                }
            }
        } catch (Exception fatalexception) {
            Logger.logException(fatalexception);
        }
    }

}
