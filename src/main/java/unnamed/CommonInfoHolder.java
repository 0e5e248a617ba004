/*
 * Binds a CommonInfo item into views that subclasses supply: the brief goes to the title, the
 * image URL to the icon, and a read flag from PostLoadedDao picks the subtitle colour. Subclasses
 * must return the title and subtitle views; icon and gif views default to null, and each step is
 * skipped when its view is null. bind(Object) casts and routes to bindInfo, which first stores the
 * data through the base bind so the getData() calls that follow see it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priravan.market.model.zhiyoo.CommonInfo;
import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.GifImageView;
import com.priravan.market.ui.widget.IconView;
import com.azyx.play.R;

public abstract class CommonInfoHolder<Data extends CommonInfo> extends
        BaseInfoHolder {
    
    @Override
    public void bind(Object info) {
        bindInfo((Data) info);
    }

    protected abstract TextView getTitleView();
    
    protected abstract TextView getSubtitleView();
    
    protected IconView getIconView() {
        return null;
    }
    
    protected GifImageView getGifView() {
        return null;
    }
    
    public CommonInfoHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
    }
    
    public void bindInfo(Data info) {
        super.bind(info);
        if (getTitleView() != null) {
            // An empty or null brief hides the title rather than showing blank text.
            if (TextUtils.isEmpty(((CommonInfo) getData()).getBrief())) {
                getTitleView().setVisibility(View.GONE);
            } else {
                getTitleView().setVisibility(View.VISIBLE);
                getTitleView().setText(((CommonInfo) getData()).getBrief());
            }
        }
        if (getIconView() != null) {
            // The black photo background shows behind the icon while the image loads, and the same
            // resource is passed as the default.
            getIconView().setBackgroundResource(R.drawable.bg_photo_black);
            loadIconWithDefault(getIconView(), getGifView(), ((CommonInfo) getData()).getImageUrl(),
                    R.drawable.bg_photo_black, true);
        }
        if (getSubtitleView() != null) {
            boolean hasRead = PostLoadedDao.getInstance(marketActivity).isLoaded((int) ((CommonInfo) getData()).getId());
            // Read items use the item_content colour and unread ones use title_text_color.
            int resId = hasRead ? R.color.item_content : R.color.title_text_color;
            getSubtitleView().setTextColor(marketActivity.getResColor(resId));
        }
    }
    
    @Override
    public void onClick(View view) {
    }
    
    @Override
    public Drawable getErrorDrawable(Object param) {
        Drawable drawable = super.getErrorDrawable(param);
        // Only the icon's own non-empty URL that is not a GIF gets the decorated error drawable;
        // every other request keeps the base result.
        if (drawable != null
                && !StringUtils2.isEmpty((CharSequence) ((CommonInfo) getData()).getImageUrl())
                && ((CommonInfo) getData()).getImageUrl().equals(param)
                && !ImageUtils.isGifFile((String) param)) {
            drawable = DrawableUtils.decorateIcon(drawable);
        }
        return drawable;
    }
    

}
