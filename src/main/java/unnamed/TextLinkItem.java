/*
 * One text link row whose layout is inflated in the constructor, because shouldDelayLoad returns
 * false. setLinkText and setHighlighted act on the views found at that point, and bindView and
 * unbindView do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class TextLinkItem extends BaseCardItem<TextLinkInfo> implements ItemView{

    private TextView linkText;

    private View contentView;

    public TextLinkItem(MarketBaseActivity activity, TextLinkInfo info)
    {
        super(activity, info);

        // Inflating here means linkText exists before any setter runs.
        createView();
    }

    @Override
    protected boolean shouldDelayLoad()
    {
        return false;
    }

    public void setLinkText(CharSequence text)
    {
        if (linkText != null)
        {
            linkText.setText(text);
        }
    }

    /**
     * Shows the row of grid position position as selected or not; the selected state drives the
     * link's drawable states.
     */
    public void setHighlighted(int position, boolean highlighted)
    {
        if (contentView != null)
        {
            // Only the selected flag is applied; the position argument is not read.
            contentView.setSelected(highlighted);
        }
    }

    public View createView()
    {
        // A second call inflates a new layout and replaces both contentView and linkText.
        contentView = inflateLayout(R.layout.text_link_layout);

        if (contentView != null)
        {
            linkText = ((TextView) contentView.findViewById(R.id.textLinkContent));
        }

        return contentView;
    }

    @Override
    public void bindView()
    {

    }

    @Override
    public void unbindView()
    {

    }

    @Override
    public View getRootView()
    {
        return contentView;
    }
}
