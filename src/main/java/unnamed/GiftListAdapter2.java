/*
 * Shows a paged list of LabeledValue prize rows for one list type, fetched a page at a time
 * through CacheableRequest. requestPage turns the loaded count into a page number, getDataViewType
 * chooses a view type from each row's type and phone fields, and createItem builds or rebinds the
 * card for that type. Clicks on gift rows open either the prize dialog or the detail screen,
 * except when the adapter's type is 1.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priravan.market.ui.GiftDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.MarketPrizeGiftDetailDialog;

import java.util.List;

public class GiftListAdapter2 extends
        AbstractItemAdapter<LabeledValue> {

    /**
     * Sent with every page request. A value of 1 turns off click handling, and the item views
     * receive whether it equals 0.
     */
    private int type;
    private String title;

    public GiftListAdapter2(MarketBaseActivity activity, List<LabeledValue> items, ListView list, String title, int type) {
        super(activity, items, list);
        this.title = title;
        this.type = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Adapters of type 1 ignore every click.
        if (type != 1) {

            Object object = getItem(position);

            if (object instanceof LabeledValue) {

                LabeledValue labeledValue = (LabeledValue) object;

                // Only type 2 rows react. Statuses 1, 2 and 7 open the prize dialog through the
                // shared selected gift. Others open the detail screen for a result with request
                // code 101, with the id extra taken from getPrizeId().
                if (labeledValue.getType() == 2) {
                    //if is gift

                    if ("1".equals(labeledValue.getStatus())
                            || "2".equals(labeledValue.getStatus())
                            || "7".equals(labeledValue.getStatus())) {

                        AppStateManager.getInstance().setRedeemResponse(labeledValue);

                        Intent intent = new Intent(getActivity(), MarketPrizeGiftDetailDialog.class);
                        getActivity().startActivity(intent);

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), GiftDetailActivity.class);
                        intent.putExtra(GiftDetailActivity.giftRequestTypeKey, 2);
                        intent.putExtra(GiftDetailActivity.giftIdDetailKey, labeledValue.getPrizeId() + "");
                        intent.putExtra("EXTRA_OBTAIN_OVER_NEW_CODE", labeledValue.getCardNo());
                        getActivity().startActivityForResult(intent, 101);
                    }
                }
            }
        }
    }

    @Override
    public int requestPage(List<LabeledValue> items,
                           List<LaunchItemInfo> banners, int startPosition, int requestSize) {

        PrizeData2 serverData = new PrizeData2();
        serverData.setItems(items);

        // Page numbers start at 1: with requestSize 20, startPosition 0 gives page 1 and 40 gives
        // page 3. A requestSize of 0 throws ArithmeticException from the integer division.
        int pageIndex = startPosition / requestSize + 1;

        CacheableRequest request = new CacheableRequest(this.getActivity());
        request.setPath(OpPathLabels.getPath());
        int statusCode = request
                .setPageParams(pageIndex, requestSize, type).setInput(serverData)
                .send();
        return statusCode;
    }

    @Override
    public int getExtraViewTypes() {
        // Three types on top of the base count, one for each of view types 4, 5 and 6 that
        // getDataViewType can return.
        return super.getExtraViewTypes() + 3;
    }

    @Override
    public int getDataViewType(int position) {
        int viewType = super.getDataViewType(position);
        if (getItems() != null && position < getItems().size()) {
            // Type 2 rows use view 6. Type 3 rows use 4 when they have a phone number or a nonzero
            // phone state, and 5 otherwise. Other rows keep the base type.
            switch (getItems().get(position).getType()) {
                case 2:
                    //if is gift
                    viewType = 6;
                    break;
                case 3:
                    //if is coupons
                    if (!StringUtils2.isEmpty(getItems().get(position).getPhoneNumber()) || getItems().get(position).getPhoneState() != 0) {
                        viewType = 4;
                    } else {
                        viewType = 5;
                    }
                    break;
            }
        }
        return viewType;
    }

    @Override
    public ItemView createItem(int position, ItemView convertView) {
        // Positions without a LabeledValue, and rows whose view type is none of 4, 5 or 6, yield
        // null.
        ItemView view = null;

        Object object = getItem(position);
        if (object instanceof LabeledValue) {
            LabeledValue labeledValue = (LabeledValue) object;

            switch (getDataViewType(position)) {
                case 6:
                    PrizeGiftCardItem prizeItem = null;
                    // A recycled view of the same class is rebound with setData, and any other
                    // view is replaced by a new one. bindData runs in both cases.
                    if (convertView instanceof PrizeGiftCardItem) {
                        prizeItem = (PrizeGiftCardItem) convertView;
                        prizeItem.setData(labeledValue);
                    } else {
                        prizeItem = new PrizeGiftCardItem(getActivity(), labeledValue, 1, type == 0, this);
                    }
                    prizeItem.bindData();
                    view = prizeItem;
                    break;
                case 5:
                    PrizePhoneInputItem phoneInputItem = null;
                    if (convertView instanceof PrizePhoneInputItem) {
                        phoneInputItem = (PrizePhoneInputItem) convertView;
                        phoneInputItem.setData(labeledValue);
                    } else {
                        phoneInputItem = new PrizePhoneInputItem(getActivity(), loadMore(), labeledValue);
                    }
                    phoneInputItem.bindData();
                    view = phoneInputItem;
                    break;
                case 4:
                    PrizePhoneSubmittedItem phoneSubmittedItem = null;
                    if (convertView instanceof PrizePhoneSubmittedItem) {
                        phoneSubmittedItem = (PrizePhoneSubmittedItem) convertView;
                        phoneSubmittedItem.setData(labeledValue);
                    } else {
                        phoneSubmittedItem = new PrizePhoneSubmittedItem(getActivity(), loadMore(), labeledValue, type == 0);
                    }
                    phoneSubmittedItem.bindData();
                    view = phoneSubmittedItem;
                    break;
            }
        }


        return view;
    }

    @Override
    protected void onRefreshClick() {
        super.onRefreshClick();
    }
}
