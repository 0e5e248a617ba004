/*
 * Shows a news card in a list. Its header has a news tag, a subtitle made from the shortened
 * keyword and an optional "more" link. Below it are three fixed rows for news items. createContent
 * builds the three AppListItem rows once and keeps them in itemViews. createHeader then fills the
 * rows from the data's items, pairs each item with a matching app by id, and hides rows past the
 * item count. Clicking the card opens NewsListActivity for the keyword.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.NewsListActivity;
import com.azyx.play.R;

import java.util.ArrayList;
import java.util.List;

public class NewsItem extends AppListHeader<NewsInfo> {
    /**
     * Holds the three rows built by createContent. createHeader reads indexes 0 to 2, so the rows
     * must be built before it runs.
     */
    protected List<ItemView> itemViews = new ArrayList<ItemView>();

    public NewsItem(MarketBaseActivity activity, NewsInfo data, List<AppInfo> logoApps, ListContext listContext) {
        super(activity, data, logoApps, listContext);
        build();
    }

    /**
     * Linear search of the inherited apps list by id. It returns null when apps is null or no app
     * matches, and the first match when ids repeat.
     */
    public AppInfo findAppInfoByKey(ItemData key) {
        if (apps != null) {
            for (AppInfo app : apps) {
                if (key.getAppId() == app.getId()) {
                    return app;
                }
            }
        }
        return null;
    }

    public String buildNewsTitle(NewsInfo data) {
        String title = data.getKeyword();
        if (!StringUtils2.isEmpty(title)) {
            // For example, an eight-character keyword keeps its first five characters followed by
            // an ellipsis, and a keyword of five or fewer is kept whole. A null or empty keyword
            // becomes an empty string before formatting.
            if (title.length() > 5) {
                title = title.substring(0, 5) + "\u2026";
            }
        } else {
            title = "";
        }
        title = getActivity().getFormattedString(R.string.news_label_title, new Object[]{title});
        return title;
    }

    public void createHeader() {
        NewsInfo data = getData();
        if (data == null) {
            return;
        }
        setTagText(getActivity().getResString(R.string.news));
        getTagView().setBackgroundDrawable(getActivity().getDrawableById(R.drawable.ic_red));

        String title = buildNewsTitle(data);
        setSubtitle(title);
        setMoreVisible(data.hasMore());

        List<ItemData> keys = data.getItems();
        if (keys != null) {
            int keyCount = keys.size();
            // Always visits three rows: with two items the third row is hidden, and with five
            // items only the first three are shown. A null item list leaves the rows untouched.
            for (int i = 0; i < 3; i++) {
                AppListItem item = (AppListItem) itemViews.get(i);
                if (i < keyCount) {
                    ItemData key = keys.get(i);
                    item.setRootVisible(true);
                    // Only the first row can show a thumbnail, and only when its item has an image
                    // URL.
                    item.setThumbnailVisible(i == 0 && !StringUtils2.isEmpty(key.getImageUrl()));
                    item.updateItem(key, findAppInfoByKey(key));
                    item.setPosition(getPosition());
                    item.bindViews();
                    item.bindView();
                    // The divider is hidden on the last visible row. With 2 items, row 1 is last,
                    // since min(2, 3) - 1 = 1.
                    item.setDividerVisible(i != Math.min(keyCount, 3) - 1);
                } else {
                    item.setRootVisible(false);
                }
            }
        }
    }

    @Override
    public void build() {
        super.build();
    }

    @Override
    public View createContent() {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 3; i++) {
            // The list context is cast to ListAdapterBase, so it must be one.
            AppListItem item = new AppListItem(getActivity(), null, null, (ListAdapterBase) getListContext(), 1){
                @Override
                public boolean isInVisibleList(){
                    // A row counts as visible only while this card itself is among the list
                    // context's visible items.
                    if(getListContext() != null){
                        List<ItemView> visibleItems = getListContext().getVisibleItems();
                        if(visibleItems!= null && visibleItems.contains(NewsItem.this)){
                            return true;
                        }
                    }
                    return false;
                }

            };
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getActivity().getDimenPixel(R.dimen.news_item_height));
            content.addView(item.getRootView(), lp);
            item.setupWebPageClick();
            itemViews.add(item);
        }
        return content;
    }

    @Override
    public void onItemClicked() {
        Intent intent = new Intent(getActivity(), NewsListActivity.class);
        OpPathLabels.appendId(6357009L);
        AdAnalyticsManager.getInstance().recordClicked(getData());
        intent.putExtra("EXTRA_ACTIONBAR_TITLE", buildNewsTitle(getData()));
        intent.putExtra("EXTRA_SEARCH_KEY", getData().getKeyword());
        getActivity().startActivity(intent);
    }
}
