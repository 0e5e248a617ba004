/*
 * Base for list holders: each one registers itself as the click listener of its root view when
 * constructed, and keeps a position index that callers set from outside.
 */
package unnamed;

import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;

public abstract class BaseInfoHolder<Data> extends BaseAdView<Data> implements View.OnClickListener {
    
    private int position;
    
    public void setPosition(int position){
       this.position = position;
    }

    public BaseInfoHolder(View view, MarketBaseActivity activity) {
        // Passes null data so the click listener is wired before any bind supplies data.
        this(view, activity, null);
    }
    
    public BaseInfoHolder(View view, MarketBaseActivity activity, Data info) {
        super(view, activity, info);
        view.setOnClickListener(this);
    }

}
