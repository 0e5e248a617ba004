/*
 * A SimplePostViewHolder subclass that adds nothing, so it behaves like its parent.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public class ExtendedRecommendHolder extends SimplePostViewHolder{

    public ExtendedRecommendHolder(View view, MarketBaseActivity activity) {
        super(view, activity);
    }

}
