/*
 * Shows category rows for one softType, optionally led by a grid header. getDataCount,
 * getDataViewType and getItem together shift every category down one slot while the header is
 * shown. Category and tag clicks append a softType-specific label id, record the click for ad
 * analytics and open CategoryDetailActivity. Paging is disabled, and requestPage returns 0.
 */
package unnamed;

import android.content.Intent;
import android.widget.ListView;

import com.priravan.market.model.CategoryInfo;
import com.priravan.market.model.CategoryTag;
import com.priravan.market.ui.CategoryDetailActivity;
import com.priravan.market.ui.MarketBaseActivity;

import java.util.List;

/**
 * Category list with an optional header grid built from the first AppListInfo. When that header
 * has items and layout type 10 or 11, it takes position 0 and every category shifts down by one.
 */
public class CategoryAdapter extends BaseDataListAdapter<CategoryInfo>
        implements CategoryItemView.OnCategoryClickListener {
    /**
     * Chooses which label ids are appended and what the header's onPause returns (1 and 2 have
     * values, other types get none or 0); it is also passed on as EXTRA_SOFT_TYPE.
     */
    private int softType;
    /**
     * Only the first entry of the supplied header list is kept.
     */
    private AppListInfo headerInfo;

    public CategoryAdapter(MarketBaseActivity activity, List<? extends CategoryInfo> items,
                           List<LaunchItemInfo> appItems, ListView listView, List<AppListInfo> headerInfo, int softType) {
        super(activity, items, appItems, listView);
        setAutoLoadEnabled(false);
        this.softType = softType;
        if (headerInfo != null && headerInfo.size() > 0) {
            this.headerInfo = headerInfo.get(0);
        }
    }

    @Override
    protected ItemView createItem(int position, ItemView itemView) {
        // The header slot is found by its shifted view type, and its layout type is checked again
        // so only 10 and 11 render the grid.
        if (headerInfo != null && getDataViewType(position) == super.getDataViewType(position) + 1) {
            int layoutType = headerInfo.getPageNum();
            if (layoutType == 10
                    || layoutType == 11) {
                return getHeaderView(position, itemView, headerInfo);
            }
        }

        CategoryInfo data = (CategoryInfo) getItem(position);
        CategoryItemView view;
        // The last position always gets a fresh view created with the last-row flag true; other
        // rows reuse any CategoryItemView passed in. Example: with 5 rows, position 4 is always
        // newly built.
        if (position != getDataCount() - 1) {
            if (itemView != null && itemView instanceof CategoryItemView) {
                view = (CategoryItemView) itemView;
            } else {
                view = new CategoryItemView(getActivity(), data, this, false);
            }
        } else {
            view = new CategoryItemView(getActivity(), data, this, true);
        }


        view.setPosition(position);
        view.setListener(this);
        view.setInfo(data);

        // The first row hides its divider, so nothing is drawn above it.
        if (0 == position) {
            view.setDividerVisible(false);
        } else {
            view.setDividerVisible(true);
        }

        return view;
    }

    /**
     * One extra row is counted while the header is shown, so 7 categories give 8 rows.
     */
    @Override
    public int getDataCount() {
        int dataCount = super.getDataCount();
        if (hasHeader()) {
            dataCount++;
        }
        return dataCount;
    }

    @Override
    protected int getExtraViewTypes() {
        // The extra view type reserved here is the one getDataViewType returns for the header at
        // position 0.
        return super.getExtraViewTypes() + 1;
    }

    @Override
    protected int getDataViewType(int position) {
        if (position == 0
                && hasHeader()) {
            return super.getDataViewType(position) + 1;
        }
        return super.getDataViewType(position);
    }

    /**
     * While the header is shown, positions above 0 map one lower, so position 3 returns the
     * category at index 2.
     */
    @Override
    public Object getItem(int position) {
        if (hasHeader()
                && position > 0) {
            position--;
        }
        return super.getItem(position);
    }

    private boolean hasHeader() {
        if (headerInfo == null || headerInfo.getItems().size() == 0) {
            return false;
        }
        int layoutType = headerInfo.getPageNum();
        return layoutType == 10 || layoutType == 11;
    }

    /**
     * A null or empty list is ignored, keeping the previous header.
     */
    public void setHeaderList(List<AppListInfo> headerInfo) {
        if (headerInfo != null && headerInfo.size() > 0) {
            this.headerInfo = headerInfo.get(0);
        }
    }

    /**
     * A recycled AppGridSection only gets new data, while a new one is created with an onPause
     * value chosen by softType. Both are refreshed after their position is set.
     */
    private ItemView getHeaderView(int position, ItemView itemView, AppListInfo headerInfo) {
        AppGridSection appListSection;
        if (itemView instanceof AppGridSection) {
            appListSection = (AppGridSection) itemView;
            appListSection.setData(headerInfo);
        } else {
            appListSection = new AppGridSection(getActivity(),
                    getListView(), headerInfo, this, false) {
                @Override
                public int onPause() {
                    if (softType == 1) {
                        return 3276802;
                    } else if (softType == 2) {
                        return 4325378;
                    }
                    return 0;
                }
            };
        }
        appListSection.setPosition(position);
        appListSection.refresh();
        return appListSection;
    }

    @Override
    protected int requestPage(List<CategoryInfo> categoryInfos, List<LaunchItemInfo> launchItemInfos,
                              int resultCount, int startIndex) {
        return 0;
    }

    /**
     * Two categories count as the same item when their ids are equal.
     */
    @Override
    public boolean isSameItem(CategoryInfo oldItem, CategoryInfo newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    /**
     * Opens the category with no tag: tag id -1, empty tag name and the category's own tag type.
     */
    @Override
    public void onCategoryClick(CategoryInfo category) {
        if (softType == 1) {
            OpPathLabels.appendId(3276801L);
        } else if (softType == 2) {
            OpPathLabels.appendId(4325377L);
        }

        AdAnalyticsManager.getInstance().recordClicked(category);

        Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
        intent.putExtra("EXTRA_CATE_ID", category.getId());
        intent.putExtra("EXTRA_CATE_NAME", category.getName());
        intent.putExtra("EXTRA_TAG_ID", -1);
        intent.putExtra("EXTRA_TAG_NAME", "");
        intent.putExtra("EXTRA_SOFT_TYPE", softType);
        intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST", category.getTagType());
        getActivity().startActivity(intent);
    }

    /**
     * The click is recorded against the tag, or against the category when the tag is null. The
     * tag's own id, name and type go into the intent; a null tag uses the values onCategoryClick uses.
     */
    @Override
    public void onTagClick(CategoryInfo category, CategoryTag categoryTag) {
        if (softType == 1) {
            OpPathLabels.appendId(3276803L);
        } else if (softType == 2) {
            OpPathLabels.appendId(4325379L);
        }

        if (categoryTag == null) {
            AdAnalyticsManager.getInstance().recordClicked(category);
        } else {
            AdAnalyticsManager.getInstance().recordClicked(categoryTag);
        }

        Intent intent = new Intent(getActivity(), CategoryDetailActivity.class);
        intent.putExtra("EXTRA_CATE_ID", category.getId());
        intent.putExtra("EXTRA_CATE_NAME", category.getName());
        intent.putExtra("EXTRA_TAG_ID", categoryTag != null ? categoryTag.getId() : -1);
        intent.putExtra("EXTRA_TAG_NAME", categoryTag != null ? categoryTag.getName() : "");
        intent.putExtra("EXTRA_SOFT_TYPE", softType);
        intent.putExtra("EXTRA_TAG_TYPE_FOR_REQUEST",
                categoryTag != null ? categoryTag.getTagType() : category.getTagType());
        getActivity().startActivity(intent);
    }
}
