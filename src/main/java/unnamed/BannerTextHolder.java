/*
 * Shows one line of text for a NameInfo in a list: the constructor inflates the layout at once,
 * bind stores new data and refresh copies its item name into the text view.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * banner文字条目View</br>
 */
public class BannerTextHolder extends BaseCardItem<NameInfo> implements ItemView{

    private MarketBaseActivity marketActivity;

    private RelativeLayout rootLayout;

    private TextView textView;

    public BannerTextHolder(MarketBaseActivity activity, NameInfo data, ListAdapterBase adapter, boolean scrolling) {
        super(activity, data, adapter, scrolling);
        this.marketActivity = activity;
        initViews();
    }

    /**
     * 初始化各个组件</br>
     */
    private void initViews() {
        rootLayout = (RelativeLayout) marketActivity.inflateView(R.layout.banner_text_holder);
        textView = (TextView) rootLayout.findViewById(R.id.banner_text_holder_txt);
        int spacing = marketActivity.getDimenPx(R.dimen.banner_text_spacing);
        // Chinese locales get equal top and bottom spacing; other locales get top spacing only.
        if(DeviceUtils2.isChineseLocale()) {
            textView.setPadding(0, spacing, 0, spacing);
        } else {
            textView.setPadding(0, spacing, 0, 0);
        }
    }

    /**
     * 设置文字</br>
     */
    private void setText(CharSequence txt) {
        if(textView!=null) {
            textView.setText(txt);
        }
    }

    /** Takes new text; refresh() then shows it. */
    public void bind(NameInfo info) {
        setData(info);
    }

    public void refresh() {
        NameInfo fullname = getData();
        // Null data leaves whatever text was shown before.
        if (fullname != null) {
            setText(fullname.getItemName());
        }
    }

    @Override
    public void bindView() {

    }

    @Override
    public void unbindView() {

    }

    @Override
    public View getRootView() {
        // Returns the layout inflated by the constructor.
        return rootLayout;
    }
}
