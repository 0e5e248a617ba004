/*
 * Shows two banner images side by side for the first two children of a LaunchGroup, inside a
 * horizontal LinearLayout sized from the list's measured width. Each frame is keyed by its child's
 * name: bindView swaps the old keys for new ones and asks ImageLoader3 to display both. The loader
 * calls back through needsLoad, getDefaultDrawable, getErrorDrawable and setDrawable. The
 * leftLoaded and rightLoaded flags mark an image taken from the small-drawable cache, which
 * decides animation and exposure recording in setDrawable. A click on either frame records the
 * click and launches that child through LaunchManager.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;
import com.azyx.play.R;

public class ImageBannerItem extends ImageLoadingItem implements
        ItemView, ImageLoader3.ImageTarget {
    private ImageLoader3 imageLoader;
    private Object leftKey;
    private Object rightKey;
    /**
     * True between a cache hit in getDefaultDrawable and the next setDrawable for the same side;
     * that setDrawable shows the image without animation, records no exposure and clears the flag.
     */
    private boolean leftLoaded;
    private boolean rightLoaded;
    private AbsListView listView;
    /**
     * Shared scratch value: updateContainerSize stores the full list width here, and
     * updateFrameSizes stores the width left after three margins.
     */
    private int itemWidth = -1;
    /**
     * The same ratio that updateFrameSizes uses as a literal for frame height over frame width.
     */
    public final float aspectRatio = 0.5782609f;
    private LaunchManager cacheManager;
    
    private LinearLayout container;
    
    // case of double banner
    private ImageFrame leftFrame;
    private ImageFrame rightFrame;
    
    public void bindItem(Object item) {
        setData((LaunchGroup)item);
    }

    public ImageBannerItem(MarketBaseActivity context, AbsListView listView, LaunchGroup data,
            ListAdapterBase adapter, boolean isLoadAsync) {
        super(context, data, adapter, isLoadAsync);
        cacheManager = LaunchManager.getInstance();
        this.listView = listView;
        imageLoader = ImageLoader3.getInstance(context);
        initViews();
    }

    @Override
    public View getRootView() {
        return container;
    }
    
    public void setLeftDrawable(Drawable icon, boolean animate) {
        if (leftFrame != null) {
            leftFrame.setImage(icon, animate);
        }
    }
    
    public void setLeftVisible(boolean visible) {
        if (leftFrame != null) {
            leftFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    public void setRightDrawable(Drawable icon, boolean animate) {
        if (rightFrame != null) {
            rightFrame.setImage(icon, animate);
        }
    }
    
    public void setRightVisible(boolean visible) {
        if (rightFrame != null) {
            rightFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Each new group resizes the container and frames against the list's current width.
     */
    public void setData(LaunchGroup data) {
        super.setData(data);
        updateContainerSize();
        updateFrameSizes();
    }
    
    private void initViews() {
        container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setPadding(0, getActivity().getDimenPx(R.dimen.banner_double_padding), 0, 0);
        updateContainerSize();
        
        leftFrame = new ImageFrame(getActivity());
        leftFrame.setOnClickListener(new LeftClickListener());
        container.addView(leftFrame);
        rightFrame = new ImageFrame(getActivity());
        rightFrame.setOnClickListener(new RightClickListener());
        container.addView(rightFrame);
        updateFrameSizes();
    }
    
    /**
     * Height is the width times 0.29166666, truncated, so a 1000 px list gives a 1000 x 291 row.
     * New params are set only when missing or different, which avoids needless layout requests.
     */
    private void updateContainerSize() {
        if (container != null && listView != null) {
            itemWidth = listView.getMeasuredWidth();
            int height = (int)(itemWidth * 0.29166666f);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (lp == null || lp.width != itemWidth || lp.height != height) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, height);
                container.setLayoutParams(params);
            }
        }
    }
    
    /**
     * Each frame gets half of the width left after three margins. The left frame takes a margin on
     * each side and the right frame one on its right, so three margins and two halves fill the
     * row. For example, with a 1000 px list and a 20 px margin: 940 px is left, 470 per frame, and
     * the height is (int)(470 x 0.5782609) = 271. Only a height change sets new params.
     */
    private void updateFrameSizes() {
        if (container != null && listView != null && leftFrame != null && rightFrame != null) {
            int margin = getActivity().getDimenPx(R.dimen.banner_double_margin);
            itemWidth = listView.getMeasuredWidth() - 3 * margin;
            int halfWidth = itemWidth / 2;
            int height = (int)(halfWidth * 0.5782609f);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)leftFrame.getLayoutParams();
            if (lp == null || lp.height != height) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(halfWidth, height);
                params.leftMargin = margin;
                params.rightMargin = margin;
                leftFrame.setLayoutParams(params);
            }
            
            lp = (LinearLayout.LayoutParams)rightFrame.getLayoutParams();
            if (lp == null || lp.height != height) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        halfWidth, height);
                params.rightMargin = margin;
                rightFrame.setLayoutParams(params);
            }
        }
    }

    @Override
    public void bindView() {
        // The previous keys go to requestImage before they are replaced. Frames and flags are
        // cleared so the old images do not show, then both new keys go to displayImage.
        imageLoader.requestImage(leftKey, this);
        imageLoader.requestImage(rightKey, this);
        setLeftDrawable(null, false);
        setRightDrawable(null, false);
        leftLoaded = false;
        rightLoaded = false;
        leftKey = getLeftKey();
        imageLoader.displayImage(leftKey, this);
        rightKey = getRightKey();
        imageLoader.displayImage(rightKey, this);
    }

    /**
     * Keys are the names of children 0 and 1; a missing group, list or child gives null, which
     * needsLoad and setDrawable ignore.
     */
    private Object getLeftKey() {
        if (getData() != null && ((LaunchGroup)getData()).getChildren() != null
                && ((LaunchGroup)getData()).getChildren().size() >= 1) {
            return ((LaunchGroup)getData()).getChildren().get(0).getName();
        }
        return null;
    }

    private Object getRightKey() {
        if (getData() != null && ((LaunchGroup)getData()).getChildren() != null
                && ((LaunchGroup)getData()).getChildren().size() >= 2) {
            return ((LaunchGroup)getData()).getChildren().get(1).getName();
        }
        return null;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        // With image loading off, no cached image is offered either. A cache hit marks its side as
        // loaded, and the left side wins when both keys are equal.
        if (!isLoadEnabled()) {
            return null;
        }
        final Drawable icon = DrawableCache.getSmallDrawable(key);
        if (icon != null && key != null) {
            if (key.equals(getLeftKey()) && !leftLoaded) {
                leftLoaded = true;
            } else if (key.equals(getRightKey()) && !rightLoaded) {
                rightLoaded = true;
            }
        }
        return icon;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        if (key == null) {
            return null;
        }
        Drawable icon = null;
        String keyForSdcard = String.valueOf(key.hashCode());
        icon = ImageLoader3.loadDrawableWithSize(getActivity(), keyForSdcard,
                false, ImageLoader3.ImageSize.ICON_BANNER_DOUBLE_IMAGELOAD);
        if (icon == null) {
            icon = ImageLoader3.fetchDrawableCached(getActivity(), keyForSdcard, (String)key,
                    false, ImageLoader3.ImageSize.ICON_BANNER_DOUBLE_IMAGELOAD);
        }
        return icon;
    }

    @Override
    public boolean needsLoad(Object key) {
        // Loads only the current left or right key, and only when isLoadEnabled allows it.
        return key != null && (key.equals(getLeftKey()) || key.equals(getRightKey())) ? isLoadEnabled() : false;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        // The left key is tested first, so if both children share a name only the left frame gets
        // the drawable. A fresh image is shown with animation and, if the item is in a visible
        // list, records that child's exposure; a cached one is shown without animation.
        if (key.equals(getLeftKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            if (leftLoaded) {
                setLeftDrawable(drawable, false);
                leftLoaded = false;
            } else {
                setLeftDrawable(drawable, true);
                if (isInVisibleList()) {
                    recordExposure(0);
                }
            }
        } else if (key.equals(getRightKey())) {
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            if (rightLoaded) {
                setRightDrawable(drawable, false);
                rightLoaded = false;
            } else {
                setRightDrawable(drawable, true);
                if (isInVisibleList()) {
                    recordExposure(1);
                }
            }
        }
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
        recordExposure(0);
        recordExposure(1);
    }

    protected void recordExposure(int innerPos) {
        LaunchGroup data = (LaunchGroup)getData();
        // Exposure needs at least two children, even for the left one, and only inner positions 0
        // and 1. The instanceof check also skips a null child, and the child must report isReady.
        if (data == null || data.getChildren() == null || data.getChildren().size() < 2) {
            return;
        }
        if (innerPos != 0 && innerPos != 1){
            return;
        }

        LaunchGroup launcher = data.getChildren().get(innerPos);
        if (launcher instanceof LaunchGroup && launcher.isReady()) {
            launcher.setVisible(hasImage(innerPos));
            AdAnalyticsManager.getInstance().recordDisplayed(launcher);
        }
    }

    protected boolean hasImage(int innerPos) {
        boolean isLeft = innerPos == 0;
        return DrawableCache.getSmallDrawable(isLeft ? getLeftKey() : getRightKey()) != null;
    }

    @Override
    public void unbindView() {
        // Flags are cleared and both keys are handed to requestImage, but the keys are kept, so
        // the next bindView passes them again.
        leftLoaded = false;
        rightLoaded = false;
        imageLoader.requestImage(leftKey, this);
        imageLoader.requestImage(rightKey, this);
    }
    
    class LeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The left frame needs one child and the right frame two. getData() is cast without a
            // null check, so data must be set before a frame is clicked.
            if (((LaunchGroup)getData()).getChildren() != null
                    && ((LaunchGroup)getData()).getChildren().size() >= 1) {
                final LaunchGroup item = ((LaunchGroup)getData())
                        .getChildren().get(0);

                AdAnalyticsManager.getInstance().recordClicked(item);

                handleClick(item);
            }
        }
    }

    class RightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (((LaunchGroup)getData()).getChildren() != null
                    && ((LaunchGroup)getData()).getChildren().size() >= 2) {
                final LaunchGroup item = ((LaunchGroup)getData())
                        .getChildren().get(1);

                AdAnalyticsManager.getInstance().recordClicked(item);

                handleClick(item);

            }
        }
    }

    private void handleClick(LaunchGroup data) {
        // With a listener set, the value of onPause() (0 in this class) is appended to the path
        // before launching; the child's own position is passed to launch.
        if (listener != null) {
            OpPathLabels.appendId(onPause());
        }
        // The launch info is set back as it is, whatever its kind.
        data.setBaseLaunchInfo(data.getBaseLaunchInfo());
        cacheManager.launch(data.getBaseLaunchInfo(),
                data.getPosition(), getActivity(), 1, null);
    }

    public long onPause() {
        return 0;
    }

}
