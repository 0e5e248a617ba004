/*
 * Title bar that shows the gift search layout in the center. createCenterView inflates it and
 * exposes its text input, search button and clear icon through public fields, which stay null
 * until that method runs.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class GiftSearchHeader extends TitleActionBar {
    public EditText searchInput;
    public Button searchButton;
    public ImageView clearButton;
    
    
    public GiftSearchHeader(MarketBaseActivity activity) {
        super(activity);
    }
    
    /**
     * Left empty, so this bar adds no actions of its own.
     */
    @Override
    public void setupActions(MarketBaseActivity activity) {
        
    }
    
    @Override
    public View createCenterView() {
        
        // The inflated root must be a RelativeLayout holding all three views, or the casts below
        // fail.
        RelativeLayout view = (RelativeLayout) activity.inflate(R.layout.gift_search_top);
        searchInput = (EditText) view.findViewById(R.id.et_input);
        searchButton = (Button) view.findViewById(R.id.bt_search_go);
        clearButton = (ImageView) view.findViewById(R.id.img_clear_input);
        return view;
    }
    
}
