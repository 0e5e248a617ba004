/*
 * Adapts a list of data items into list rows, fetching further pages through a shared request
 * object and choosing each row's view by its type number. requestPage forwards the source ID,
 * category ID, offset and size to the loader, has it write results into the caller's list, and
 * returns what send returns. createItem sends type 4 to the special view, type 5 to the footer
 * view and every other type to the content view. Subclasses supply all four view hooks and
 * getContentViewType.
 */
package unnamed;

import android.widget.ListView;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

public abstract class BaseSectionAdapter<Data> extends BaseDataListAdapter<Data> {

    /**
     * 数据加载器
     */
    protected BaseRequest dataLoader;

    /**
     * 分类ID
     */
    private int categoryId;

    /**
     * 数据来源ID
     */
    private int sourceId;

    public BaseSectionAdapter(MarketBaseActivity activity, List<? extends Data> data, List<LaunchItemInfo> launchInfos, ListView listView, BaseRequest dataLoader, int categoryId, int sourceId) {
        super(activity, data, launchInfos, listView);

        this.dataLoader = dataLoader;
        this.categoryId = categoryId;
        this.sourceId = sourceId;
    }

    protected int getSourceId() {
        return sourceId;
    }

    @Override
    public List<Data> getItems() {
        return super.getItems();
    }

    @Override
    protected int requestPage(List<Data> responseData, List<LaunchItemInfo> launchInfos, int offset, int size) {
        // The two zero arguments are the same for every page; only offset and size change from one
        // call to the next.
        return dataLoader.setInput(sourceId, categoryId, 0, offset, size, 0).setOutput(responseData).send();
    }

    @Override
    protected ItemView createItem(int position, ItemView convertView) {
        int type = getDataViewType(position);

        ItemView item;
        // The number comes from getDataViewType, so a subclass reaches the special or footer view
        // only by making getContentViewType return 4 or 5.
        switch (type) {
            case 4:
                item = createSpecialView(position, convertView);
                break;
            case 5:
                item = createFooterView(position, convertView);
                break;
            default:
                item = createContentView(position, convertView);
                break;
        }

        return item;
    }

    @Override
    protected int getExtraViewTypes() {
        // Adds one view type to whatever the parent reserves, so subclasses can use one more type
        // number.
        return (super.getExtraViewTypes() + 1);
    }

    @Override
    protected int getDataViewType(int position) {
        // Only non-null items get a subclass type; a null item at the position keeps the parent's
        // type.
        return (getItem(position) != null) ? getContentViewType(position) : super.getDataViewType(position);
    }

    protected abstract ItemView createContentView(int position, ItemView convertView);

    protected abstract int getContentViewType(int position);

    protected abstract ItemView createSpecialView(int position, ItemView convertView);

    protected abstract ItemView createFooterView(int position, ItemView convertView);
}
