/*
 * Renders ranked app rows for a feature list. Each app at an adapter index becomes a RankAppItem,
 * either reused and rebound or newly built, and bindRankItem fills its title, rank badge, center
 * info, download-count text and brief. The rank shown comes from the app's place in getItems(),
 * not from the view index. Subclasses supply the title and center text, and must implement
 * AppItemViewHolder.OnItemClickListener and, for createAppView, AppRecommendView.ItemsCallback,
 * because this adapter casts itself to those types.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.priravan.market.model.AppInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

import java.util.List;

/**
 * Color resource ids, not resolved colors, are handed to the rank color setters in bindRankItem,
 * which is the pattern this lint suppression covers.
 */
@SuppressLint("ResourceAsColor")
public abstract class AppRankAdapter extends FeatureListAdapter {

    public AppRankAdapter(MarketBaseActivity activity,
            List<? extends AppInfo> list, List<LaunchItemInfo> launchInfos, ListView listView,
            BaseChannelView pageIndicatorLayout, BaseRequest request) {
        super(activity, list, launchInfos, listView, pageIndicatorLayout, request);
    }

    @Override
    protected ItemView createAppCardView(int index, ItemView itemView) {

        // A row whose item is not an AppInfo yields null instead of a view.
        Object object = getItem(index);
        RankAppItem item;
        final AppInfo appInfo;
        if (object instanceof AppInfo) {
            appInfo = (AppInfo)object;
        } else {
            return null;
        }
        // A recycled RankAppItem is rebound to the new app; otherwise a new one is built and the
        // adapter is set as its state listener, which bindRankItem repeats anyway.
        if (itemView instanceof RankAppItem) {
            item = (RankAppItem)itemView;
            item.bindAppInfo(appInfo);
        } else {
            item = new RankAppItem(getActivity(), this, appInfo);
            item.setStateListener((AppItemViewHolder.OnItemClickListener) this);
        }

        item.setPosition(index);
        // indexOf gives the app's position in the whole item list, and that position decides the
        // rank badge; it is -1 when the app is not in getItems().
        int pos = getItems().indexOf(appInfo);

        bindRankItem(pos, item, appInfo);

        return item;
    }

    @Override
    protected ItemView createAppView(int index, ItemView itemView) {

        Object object = getItem(index);
        RankAppItem item;
        final AppInfo appInfo;
        if (object instanceof AppInfo) {
            appInfo = (AppInfo)object;
        } else {
            return null;
        }
        // A reused view gets the new app, and the recommend widget returned by createWidget is
        // given the current index and app.
        if (itemView instanceof AppCardHolder) {
            item = (RankAppItem)itemView;
            item.bindAppInfo(appInfo);
            AppRecommendView recommendView = item.createWidget();
            recommendView.setPosition(index);
            recommendView.bindApp(appInfo);
        } else {
            // A new row passes false to the RankAppItem constructor and is wrapped by an
            // AppRecommendView. The item's state listener is set to the adapter, then to the
            // widget, and bindRankItem later sets it to the adapter again.
            item = new RankAppItem(getActivity(), this, appInfo,false);
            item.setStateListener((AppItemViewHolder.OnItemClickListener) this);
            AppRecommendView recommendView = new AppRecommendView(getActivity(), item, this,
                appInfo);
            recommendView.setPosition(index);
            recommendView.setCallback((AppRecommendView.ItemsCallback) this);
            item.setStateListener(recommendView);
            onItemViewCreated(index, item, appInfo);

            recommendView.bindApp(appInfo);
        }
        item.setDividerVisible(false);
        int pos = getItems().indexOf(appInfo);
        item.setPosition(index);
        bindRankItem(pos, item, appInfo);

        return item;
    }


    /**
     * The badge is chosen by pos. Positions 0, 1 and 2 show the top-three badge with text pos + 1,
     * positions 3 to 98 show the other badge ("4" to "99"), and 99 and above show the hundred
     * badge, so pos 99 reads "100". Each branch hides the badges it does not use, so a rebound row
     * never keeps a stale badge.
     */
    private void bindRankItem(int pos, RankAppItem item, AppInfo appInfo) {

        CharSequence titleSequence = getItemTitle(pos, appInfo);

        item.setTitle(titleSequence);
        if (pos == 0) {
            item.setOtherRankVisible(false);

            item.setHundredRankVisible(false);

            item.setTopThreeText(String.valueOf(pos + 1));

            item.setTopThreeColor(R.color.top_rank_txt_color);

            item.setTopThreeVisible(true);
        } else if (pos == 1) {
            item.setOtherRankVisible(false);

            item.setHundredRankVisible(false);

            item.setTopThreeText(String.valueOf(pos + 1));

            item.setTopThreeColor(R.color.top_rank_txt_color);

            item.setTopThreeVisible(true);
        } else if (pos == 2) {
            item.setOtherRankVisible(false);

            item.setHundredRankVisible(false);

            item.setTopThreeText(String.valueOf(pos + 1));

            item.setTopThreeColor(R.color.top_rank_txt_color);

            item.setTopThreeVisible(true);
        } else {
            item.setTopThreeVisible(false);
            if (pos >= 99) {
                item.setOtherRankVisible(false);

                item.setHundredRankVisible(true);

                item.setHundredText(String.valueOf(pos + 1));

                item.setHundredColor(R.color.top_rank_below_txt_color);
            } else {
                item.setOtherRankVisible(true);

                item.setHundredRankVisible(false);

                item.setOtherText(String.valueOf(pos + 1));

                item.setOtherColor(R.color.top_rank_below_txt_color);
            }
        }

        CharSequence hotSequence = getItemCenterInfo(pos, appInfo);

        item.setCenterInfo(hotSequence);

        CharSequence scoreSequence = getItemDescription(pos, appInfo);
        item.setBottomRightInfo(scoreSequence);

        item.setStateListener((AppItemViewHolder.OnItemClickListener) this);
        bindItemDetails(item, appInfo);

        Drawable drawable = null;
        item.setBottomInfo((CharSequence) appInfo.getBrief(), drawable);

        item.setBottomInfoColor(getActivity().getResColor(R.color.item_content));

        item.setBottomRightInfoColor(item.getSecondaryTextColor());

        item.refresh();
    }


    @Override
    protected CharSequence getItemDescription(int pos, AppInfo appInfo) {
        // The download count is followed directly by the downloadnums string with no separator, so
        // a count of 1200 gives "1200" plus that string.
        CharSequence description = appInfo.getDownloadCount()
                + getActivity().getResString(R.string.downloadnums);

        return description;
    }
}
