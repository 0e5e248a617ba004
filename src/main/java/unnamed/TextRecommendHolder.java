/*
 * Binds a text recommendation row. The post title text view serves as the superclass's subtitle
 * view and no title view is given. bindInfo sets that title, and loadImages adds the row icon
 * after the superclass's images.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class TextRecommendHolder extends CommonInfoHolder {
    private TextView title;
    private IconView         icon;
    private GifImageView    gifIcon;

    public TextRecommendHolder(View view, MarketBaseActivity activity){
        super(view, activity);
        title = (TextView) view.findViewById(R.id.recommend_title);
        icon = (IconView) view.findViewById(R.id.recommend_icon);
        gifIcon =  (GifImageView) view.findViewById(R.id.list_gif_icon);
    }

    @Override
    protected TextView getTitleView() {
        return null;
    }

    @Override
    protected TextView getSubtitleView() {
        return title;
    }

    @Override
    public void bindInfo(CommonInfo info) {
        super.bindInfo(info);
        title.setText(info.getTitle());
    }

    @Override
    public void loadImages() {
        super.loadImages();
        loadIcon(icon, gifIcon, ((CommonInfo)getData()).getIconUrl());
    }
}
