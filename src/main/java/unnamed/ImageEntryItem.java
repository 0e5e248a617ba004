/*
 * Base for cards that show one image in an ImageFrame, which is also the item's root view.
 * Subclasses supply the key to load and a fallback key. bindView repeats requestImage for the old
 * key, shows the placeholder, stores the new load key and hands both keys to ImageLoader3. Loader
 * results are cached in DrawableCache and shown, animated unless they came from the cache.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.ImageFrame;

public abstract class ImageEntryItem<Data> extends BaseCardItem<Data> implements ItemView, ImageLoader3.ImageTarget {

    protected ImageFrame imageFrame;
    /**
     * Key of the current load, set in bindView; it is the only key needsLoad accepts.
     */
    protected Object loadingKey;
    protected int frameType;

    /**
     * Set when getDefaultDrawable finds the image in cache, so setDrawable shows it without
     * animation. Cleared after every setDrawable and every bind.
     */
    protected boolean imageApplied;
    protected boolean loadPending;
    protected ImageLoader3 imageLoader;

    public ImageEntryItem(MarketBaseActivity context, Data data) {
        super(context, data);
        imageLoader = ImageLoader3.getInstance(context);
        initFrame();
    }

    public ImageEntryItem(MarketBaseActivity context, Data data, int frameType){
        super(context, data);
        this.frameType = frameType;
        imageLoader = ImageLoader3.getInstance(context);
        initFrame();
    }

    public View getRootView() {
        return imageFrame;
    }

    public void showDrawable(Drawable drawable, boolean animated){
        imageFrame.setImage(drawable, animated);
    }

    protected void initFrame() {
        imageFrame = new ImageFrame(getActivity());
    }

    @Override
    public Drawable getDefaultDrawable(Object imageKey) {
        Drawable drawable = null;
        if(isVisibleLoadable()) {
            drawable = DrawableCache.getSmallDrawable(imageKey);
            if(drawable != null) {
                if(!imageApplied) {
                    imageApplied = true;
                }
            }
        }
        return drawable;
    }

    /**
     * Tries storage under the key's hashCode in decimal, then fetches with the key as the address,
     * so the key must be a String.
     */
    @Override
	public Drawable getErrorDrawable(Object imageKey) {
		String hash = String.valueOf(imageKey.hashCode());
		Drawable drawable = ImageLoader3.loadDrawableWithSize(
				getActivity(), hash, false, getLoadType());
		if (drawable == null) {
			drawable = ImageLoader3.fetchDrawableCached(getActivity(),
					hash, (String) imageKey, false, getLoadType());
		}
		return drawable;
	}

    @Override
    public boolean needsLoad(Object imageKey) {
        return imageKey.equals(loadingKey) ? isLoadable() : false;
    }

    @Override
    public void setDrawable(Object imageKey, Drawable drawable) {
        if(imageKey.equals(getLoadKey())) {
            DrawableCache.putSmallDrawable(imageKey, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            showDrawable(drawable, !imageApplied);
        }
        imageApplied = false;
    }

    @Override
    public void bindView() {
        // Called with the previous key before it is replaced, as unbindView does.
        imageLoader.requestImage(loadingKey, this);
        Drawable drawable = getPlaceholderDrawable();
        if(drawable == null)
            showDrawable(null, false);
        else
            showDrawable(drawable, false);
        imageApplied = false;
		loadingKey = getLoadKey();
		imageLoader.displayImageWithFallback(loadingKey, getImageKey(), this);
	}

    protected abstract Object getLoadKey();

    protected abstract Object getImageKey();

    @Override
    public void unbindView() {
        imageLoader.requestImage(loadingKey, this);
    }

    protected Drawable getPlaceholderDrawable(){
        return null;
    }

    protected ImageLoader3.ImageSize getLoadType(){
		return ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD;
    }

    public boolean isLoadable(){
        return isVisibleLoadable();
    }

    public boolean isVisibleLoadable(){
        return true;
    }

    /**
     * Clears the loader, so bindView and unbindView must not run on this item afterwards.
     */
    public void releaseImage() {
        if (imageFrame != null){
            imageFrame.release();
        }
        imageLoader = null;
    }
}
