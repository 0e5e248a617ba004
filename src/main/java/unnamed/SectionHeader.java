/*
 * Generic list section header with a title, an item count, an arrow icon and a more label, all
 * inflated in the constructor by initHeader. Most setters check their view for null, so subclasses
 * that override initHeader with a layout lacking some views can still call them. A tap anywhere on
 * the root is forwarded to the more listener when one is set. bindView and unbindView do nothing
 * because all state comes through the setters.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public class SectionHeader<Data> extends BaseCardItem<Data> implements
        ItemView {

    protected View root;

    protected View background;

    protected TextView titleText;

    protected TextView countText;

    protected ImageView arrowIcon;

    protected TextView moreText;
    
    protected RelativeLayout moreLayout;

    private OnMoreClickListener moreListener;

    public SectionHeader(MarketBaseActivity activity, Data data,
            ListAdapterBase listContext) {
        super(activity, data, listContext);
        initHeader();
    }

    public void setTitle(CharSequence title) {
        if (null != title) {
            titleText.setText(title);
        }
    }

    public void setMoreListener(OnMoreClickListener listener) {
        moreListener = listener;
    }

    /**
     * Changes the inner section_container, not the whole row; setHeaderBackground below sets the
     * root instead.
     */
    public void setBackground(Drawable background) {
		if (this.background != null) {
			this.background.setBackgroundDrawable(background);
		}
    }

	public void setHeaderBackground(Drawable background) {
		if (this.root != null) {
			this.root.setBackgroundDrawable(background);
		}
	}

    public void setItemCount(int count) {
        if (null != countText) {
            countText.setText(getResources().getString(R.string.section_item_count, count));
        }
    }

    public void setCountVisible(boolean visible) {
        if (countText != null) {
			countText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE, so the more label keeps its space, while setCountVisible and
     * setArrowVisible use GONE.
     */
    public void setMoreVisible(boolean visible) {
        if (moreText != null) {
        	moreText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public RelativeLayout getMoreLayout() {
    	return moreLayout;
    }
    
    public View getMoreView() {
    	return moreText;
    }

    /**
     * Unlike the other setters it has no null check, so it needs a layout that has the more label.
     */
    public void setMoreBackground(Drawable background) {
        moreText.setBackgroundDrawable(background);
    }

    public void setMoreText(CharSequence text) {
        if (null != moreText) {
            moreText.setText(text);
        }
    }

    public void setArrowIcon(int resId) {
        if (null != arrowIcon) {
            arrowIcon.setImageResource(resId);
        }
    }

    public void setArrowVisible(boolean visible) {
		if (arrowIcon != null) {
			arrowIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
    }
    
    public void setTitleVisibility(int visibility) {
		if (titleText != null) {
			titleText.setVisibility(visibility);
		}
    }
    
    /**
     * Reports INVISIBLE when the layout has no title view.
     */
    public int getTitleVisibility() {
    	return titleText != null ? titleText.getVisibility() : View.INVISIBLE;
    }

    /**
     * showMore toggles only the arrow, not the more label. A null listener turns off the root's
     * click forwarding.
     */
    public void configure(boolean showMore, int iconRes,
            OnMoreClickListener listener) {
        setArrowIcon(iconRes);
        setArrowVisible(showMore);
        setMoreListener(listener);
    }

    /**
     * Called from the constructor before any subclass field initializers run, so an override must
     * not rely on its own fields and must assign root, which getRootView returns.
     */
    protected View initHeader() {
        root = inflateLayout(R.layout.section_header_item);
        background = root.findViewById(R.id.section_container);
        titleText = (TextView) root.findViewById(R.id.txt_section_name);
        countText = (TextView) root.findViewById(R.id.txt_item_count);
        arrowIcon = (ImageView) root.findViewById(R.id.iv_arrow);
        moreText = (TextView) root.findViewById(R.id.more_lable);
        moreLayout = (RelativeLayout) root.findViewById(R.id.more_layout);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != moreListener) {
                    moreListener.onMoreClick();
                }
            }
        });
        return root;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public View getRootView() {
        return root;
    }

    public interface OnMoreClickListener {
        public abstract void onMoreClick();
    }
}
