/*
 * Provides the base for channel views whose content loads through a StatefulContentView frame that
 * init adds under a fixed id. The frame's hooks call methods subclasses can override: updateLayout
 * performs the load, canShowPages chooses between content and the frame's other views, and
 * applyStyle adjusts looks. Building content creates the pager, hides the frame and returns null.
 * A frame state of 2 counts as loaded, and that gates launching and reloading.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

public abstract class BaseTabListView extends BaseChannelView {

	protected boolean isLoaded() {
		// A missing frame counts as not loaded, the same as any state other than 2.
		return (getLoadingFrame() != null) && (getLoadingFrame().getState() == 2);
	}

    protected void resetLoadingFrame()
    {
        if (getLoadingFrame() != null)
            getLoadingFrame().startLoad();
    }

    /** Starts loading the view through its loading frame. */
    public void loadContent() {
        resetLoadingFrame();
    }

	public BaseTabListView(MarketBaseActivity activity, boolean showSwipe) {
		this(activity, showSwipe, false);
	}

	public BaseTabListView(MarketBaseActivity activity, boolean showSwipe, boolean style) {
		super(activity, showSwipe, style);
	}

	protected boolean updateLayout() {
		return true;
	}

	@Override
	public void onPageHidden() {
		// Hiding a page whose load has not finished restarts the frame's load.
		if (!isLoaded()) {
            resetLoadingFrame();
        }
		super.onPageHidden();
	}

    private StatefulContentView getLoadingFrame() {
        View view = findViewById(R.id.dynamicLoadingFrame);
        // Looked up by id on every call; it is null before init adds the frame or when that id
        // holds another view type.
        return view instanceof StatefulContentView ? (StatefulContentView) view : null;
    }

	protected boolean canShowPages() {
		return true;
	}

	protected void applyStyle() {

	}

	@Override
	protected void init()
    {
        onInit();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        StatefulContentView loadingFrame = new StatefulContentView(activity) {

            @Override
            public View createContentView() {
                // Without an activity no pager is built.
                if (BaseTabListView.this.activity == null) {
                    return null;
                } else {
                    BaseTabListView.this.createPager();
                    // The frame hides itself once the pager exists and returns null, so the pager
                    // rather than the frame carries the content.
                    setVisibility(View.GONE);
                    applyStyle();
                    // notifyLaunched only launches when the frame's state is already 2 at this
                    // point.
                    notifyLaunched();
                    return null;
                }
            }

            @Override
            public View createOfflineView() {
                return super.createOfflineView();

            }

            @Override
            public View createNoContentView() {
                return super.createNoContentView();
            }

            @Override
            public boolean bindContent(View contentView) {
                return updateLayout();
            }

            @Override
            public boolean isContentView() {
                return canShowPages();
            }
        };
        // getLoadingFrame finds the frame by this id.
        loadingFrame.setId(R.id.dynamicLoadingFrame);

        addView(loadingFrame, layoutParams);
    }

    @Override
    protected void notifyLaunched() {
        if (isLoaded()) {
            LaunchManager.getInstance().launch(getActivity(), this, launchedParams);
        }
    }

}
