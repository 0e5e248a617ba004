/*
 * Shows a fixed list of category tags in a dialog grid and highlights the tag whose select ID
 * matches the current selection. Paging is switched off: canLoadMore is false, loadPage loads
 * nothing and the loading view is null. The rows are exactly the tags given to the constructor, or
 * none when that list is null. setSelectedId stores the ID and redraws, so each visible row
 * recomputes its pressed style.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterAdapter extends ListAdapterBase {

    private MarketBaseActivity activity;
    private List<CategoryTag> categoryTags;

    /**
     * Compared with each tag's select ID in createItem to decide which row looks pressed.
     */
    private String selectedId = "";

    public CategoryFilterAdapter(MarketBaseActivity activity
            , List<CategoryTag> categoryTags, DialogGridView categoryListView) {
        super(activity);
        this.activity = activity;
        this.categoryTags = (categoryTags == null) ? new ArrayList<CategoryTag>() : categoryTags;
        this.setLoadMoreEnabled(false);
        this.setListView(categoryListView);
    }

    public void setSelectedId(String id){
        selectedId = id;
        notifyDataSetChanged();
    }

    @Override
    protected ItemView createItem(int position, ItemView convertView) {
        CategoryTagItemView itemView = null;
        // The list holds CategoryTag elements, so instanceof fails only for a null element, and
        // then the method returns a null view.
        Object o = getItem(position);
        if(o instanceof CategoryTag){
            CategoryTag categoryTag = (CategoryTag) o;
            // A recycled tag view is rebound below; a new one is built with the tag and then bound
            // the same way, so both paths end up in the same state.
            if(convertView instanceof CategoryTagItemView){
                itemView = (CategoryTagItemView) convertView;
            }
            else{
                itemView = new CategoryTagItemView(activity, categoryTag);
            }

            itemView.bindTag(categoryTag);
            itemView.setPressedStyle(
                    selectedId.equals(categoryTag.getSelectId()));
        }
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        // A tag with an empty select ID makes its row disabled, so it cannot be clicked even
        // though it is still drawn.
        CategoryTag categoryTag = (CategoryTag) getItem(position);
        return !categoryTag.getSelectId().equals("");
    }

    @Override
    public int getDataCount() {
        return categoryTags.size();
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    protected int loadPage(int start, int count) {
        return 0;
    }

    @Override
    public View getLoadingView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private View footerView;
    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        // Inflated on the first call only; every later call returns the same footer view, whatever
        // position is asked for.
        if(footerView == null){
            footerView = activity.inflateView(R.layout.list_to_end);
        }
        return footerView;
    }

    @Override
    public Object getItem(int position) {
        return categoryTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
