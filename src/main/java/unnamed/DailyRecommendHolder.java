/*
 * Shows a row with one icon and two clickable titles taken from the first two items of a
 * DailyRecommendInfo. bind routes to bindDaily, which stores the data through the base bind, sets
 * both titles and colours each one by whether PostLoadedDao marks its item id as read. bindView
 * then loads the group icon. Tapping either title records a path label and opens that item's URL
 * as a web page.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.model.zhiyoo.DailyRecommendInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

import java.util.List;

/**
 * 双文字推荐栏
 */
public class DailyRecommendHolder extends BaseInfoHolder {

    private IconView iconView;
    private GifImageView gifIconView;
    private TextView titleView1;
    private TextView titleView2;

    public DailyRecommendHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
        iconView = (IconView) view.findViewById(R.id.recommend_icon);
        gifIconView = (GifImageView) view.findViewById(R.id.list_gif_icon);
        titleView1 = (TextView) view.findViewById(R.id.recommend_title_1);
        titleView2 = (TextView) view.findViewById(R.id.recommend_title_2);
    }

    public void bindDaily(DailyRecommendInfo dailyInfo) {
        super.bind(dailyInfo);
        // Items must hold at least two entries, because indexes 0 and 1 are read without a size
        // check.
        titleView1.setText(dailyInfo.getItems().get(0).getTitle());
        titleView1.setOnClickListener(this);
        titleView2.setText(dailyInfo.getItems().get(1).getTitle());
        titleView2.setOnClickListener(this);

        final List<CommonInfo> list = dailyInfo.getItems();
        // Each title is coloured from its own item id, so one can look read while the other does
        // not.
        applyTitleColor(titleView1, (int)list.get(0).getId());
        applyTitleColor(titleView2, (int)list.get(1).getId());
    }

    @Override
    public void onClick(final View view) {
        final List<CommonInfo> list = ((DailyRecommendInfo) getData())
                .getItems();
        String url = null;
        // The view id picks the item: title 1 maps to index 0 and title 2 to index 1. Any other
        // view, such as the root view, leaves url null so nothing opens.
        switch (view.getId()) {
            case R.id.recommend_title_1:
                OpPathLabels.record(1342767106L);
                url = list.get(0).getUrl();
                break;
            case R.id.recommend_title_2:
                OpPathLabels.record(1342767107L);
                url = list.get(1).getUrl();
                break;
            default:
        }

        // An empty or null URL skips navigation, but the path label has already been recorded.
        if (!StringUtils2.isEmpty((CharSequence) url)) {
            AppNavigator.openWebPage(marketActivity, url, null);
        }
    }


    private void applyTitleColor(TextView title, int id) {
        // Read items use item_content and unread ones use title_text_color, matching the rule in
        // CommonInfoHolder.
        final boolean hasRead = PostLoadedDao.getInstance(marketActivity).isLoaded(id);
        final int resId = hasRead ? R.color.item_content : R.color.title_text_color;
        title.setTextColor(marketActivity.getResColor(resId));
    }

    @Override
    public void bind(Object data) {
        bindDaily((DailyRecommendInfo) data);
    }

    @Override
    public void bindView() {
        // The base binding runs first; the icon URL is read from the data stored by bindDaily.
        super.bindView();
        loadIcon(iconView, gifIconView,
                ((DailyRecommendInfo) getData()).getIconUrl());
    }

}
