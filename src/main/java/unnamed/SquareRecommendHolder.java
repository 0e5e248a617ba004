/*
 * Binds a recommendation tile made of an icon and a title, sizing the icon from the screen width
 * once, when the holder is built. Info types 13 and 15 get a half-width tile with the title at the
 * top; any other type gets a full-width banner with the title centered. bindInfo sets only the
 * title, and loadImages adds the icon.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public class SquareRecommendHolder extends BaseInfoHolder {
    private IconView        icon;
    private GifImageView    gifIcon;
    private TextView title;

    public SquareRecommendHolder(View view, MarketBaseActivity activity, int infoType) {
        super(view, activity);
        icon = (IconView) view.findViewById(R.id.recommend_icon);
        gifIcon =  (GifImageView) view.findViewById(R.id.list_gif_icon);
        title = (TextView) view.findViewById(R.id.recommend_title);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) title.getLayoutParams();
        // Three margins leave room for the left, middle and right gaps of two tiles side by side;
        // with a 1080 px screen and a 30 px margin, width is (1080 - 90) / 2 = 495 and height is
        // 495 * 0.547 = 270 after truncation.
        if (infoType == 13 || infoType == 15) {
            int width = (activity.getScreenWidth() - activity.getDimensionPixelOffset(R.dimen.recommend_margin_left) * 3) / 2;
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = (int) (width * 0.547F);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = activity.getDimensionPixelOffset(R.dimen.recommend_margin_left);
        } else {
            // With the same 1080 px screen and 30 px margin, width is 1080 - 60 = 1020 and height
            // is 1020 * 0.3181 = 324 after truncation.
            int width = activity.getScreenWidth() - activity.getDimensionPixelOffset(R.dimen.recommend_margin_left) * 2;
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = (int) (width * 0.3181F);
            params.gravity = Gravity.CENTER;
            params.topMargin = 0;
        }
    }

    /**
     * Not an override: it calls super.bind, then sets the title text.
     */
    public void bindInfo(CommonInfo info) {
        super.bind(info);
        title.setText(info.getTitle());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void loadImages(){
        super.loadImages();
        loadIcon(icon, gifIcon, ((CommonInfo)getData()).getIconUrl());
    }

}
