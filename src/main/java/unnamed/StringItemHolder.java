/*
 * A BaseAdView holder typed to String data that adds nothing beyond its constructor.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class StringItemHolder extends BaseAdView<String> {

    public StringItemHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
    }
}
