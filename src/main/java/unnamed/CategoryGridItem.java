/*
 * Fills a grid of banner-entry cells from an AppListInfo. The constructor only stores the data, an
 * empty cells list and the adapter reference. onPause walks the cells: it copies item i into cell
 * i, then binds, refreshes and shows it, or hides the cell's parent when the data has no item at
 * i. Image loading follows the user's image-load setting, and bindView and unbindView do nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridItem extends ImageLoadingItem<AppListInfo> implements ItemView {
    private RelativeLayout rootLayout;
    private List<BannerEntryView> cells;
    private ListAdapterBase itemCallback;

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public CategoryGridItem(MarketBaseActivity context, AppListInfo data,
            ListAdapterBase listReference) {
        super(context, data);
        cells = new ArrayList<BannerEntryView>();
        itemCallback = listReference;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {

    }

    /**
     * Reads up to six cells, no more than the cells list, which starts empty, holds.
     */
    public void onPause() {
        if (getData() != null) {
            BannerEntryView cell;
            AppEntry model;
            ViewGroup parent;

            for (int i = 0; i < 6 && i < cells.size(); i++) {
                cell = cells.get(i);
                model = getData().getItemAt(i);
                if (model != null) {
                    cell.setData(model);
                    cell.bindView();
                    cell.refresh();
                    cell.getRootView().setVisibility(View.VISIBLE);
                } else {
                    // An absent item hides the parent that holds the cell rather than the cell
                    // itself; a cell with no parent is left as it is.
                    parent = ((ViewGroup)cell.getRootView().getParent());
                    if (parent != null) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isLoadEnabled() {
        return SettingsManager.getInstance(getActivity()).isImageLoadEnabled();
    }
}
