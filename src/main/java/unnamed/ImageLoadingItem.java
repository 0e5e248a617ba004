/*
 * Base for list items that show one icon fetched through ImageLoader3. The key comes from the
 * data's level, and bindView hands it to the loader, which calls back through needsLoad,
 * getDefaultDrawable, getErrorDrawable and setDrawable. A cache hit in getDefaultDrawable sets
 * loadPending, so the next setDrawable shows the icon without animation. The icon goes into
 * iconView when that view is set.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;

public class ImageLoadingItem<Data> extends BaseCardItem<Data> implements ImageLoader3.ImageTarget {
    protected Object currentKey;
    protected boolean loadPending;
    protected IconView iconView;
    private ImageLoader3 imageLoader;
    protected Callback listener;
    /**
     * Empty marker type; setListener and setImageCallback both store it in listener.
     */
    public interface Callback {

    }

    public void setListener(Callback callback) {
        this.listener = callback;
    }

    /** Same as setListener; the list adapters call it by this name. */
    public void setImageCallback(Callback callback) {
        setListener(callback);
    }

    public ImageLoadingItem(MarketBaseActivity context, Data data) {
        this(context, data, null, false);
    }

    public ImageLoadingItem(MarketBaseActivity context, Data data, ListAdapterBase adapter,
            boolean isLoadAsync) {
        super(context, data, adapter, isLoadAsync);
        imageLoader = ImageLoader3.getInstance(context);
    }

    protected boolean isLoadEnabled() {
        return true;
    }

    /**
     * Levels 13 to 18 each map to one data class and field; for example, level 15 takes an
     * EntryListInfo's label. Other levels and null data give no key. Data must be a LaunchItemInfo
     * and, for those levels, the matching class, or the cast throws.
     */
    private Object getImageKey() {
        if (getData() == null) {
            return null;
        }
        switch (((LaunchItemInfo)getData()).getLevel()) {
            case 13:
                return ((AppGroupInfo)getData()).getGroupName();
            case 14:
                return ((SpecialInfo)getData()).getSpecialName();
            case 15:
                return ((EntryListInfo)getData()).getLabel();
            case 16:
                return ((GiftGroupInfo)getData()).getGroupName();
            case 17:
                return ((TopicInfo)getData()).getTopicName();
            case 18:
                return ((AppSetInfo)getData()).getLabel();
            default:
                return null;
        }
    }

    public void refreshActionState() {

    }

    @Override
    public boolean needsLoad(Object key) {
        return key != null && key.equals(getImageKey()) ? isLoadEnabled() : false;
    }

    protected void markPending(Object key, Drawable value) {
        if (key == null || value == null) {
            return;
        }
        if (!key.equals(getImageKey())) {
            return;
        }
        // Only the current image key with a non-null drawable marks a pending cached image.
        if (!loadPending)
            loadPending = true;
    }

    @Override
    public Drawable getErrorDrawable(Object key) {
        if (key == null) {
            return null;
        }
        Drawable icon = null;
        String keyForSdcard = String.valueOf(key.hashCode());
        icon = ImageLoader3.loadDrawable(getActivity(), keyForSdcard, false);
        if (icon == null) {
            icon = ImageLoader3.fetchDrawable(getActivity(), keyForSdcard, (String)key, false);
        }
        return icon;
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key == null) {
            return;
        }
        if (!key.equals(getImageKey())) {
            return;
        }
        DrawableCache.putSmallDrawable(key, drawable);
        DrawableCache.retainSmallDrawable(drawable);
        // A cached image flagged by getDefaultDrawable is shown without animation and clears the
        // flag; any other image is animated.
        if (loadPending) {
            setIconDrawable(drawable, false);
            loadPending = false;
        } else {
            setIconDrawable(drawable, true);
        }
    }

    private void setIconDrawable(Drawable icon, boolean animate) {
        if (iconView != null) {
            iconView.setIcon(icon, animate);
        }
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        if (key == null) {
            return null;
        }
        final Drawable icon = DrawableCache.getSmallDrawable(key);
        if (key != null && icon != null) {
            markPending(key, icon);
        }
        return icon;
    }

    public void bindView() {
        // The previous key goes to requestImage first; then the flag and the icon are cleared
        // before the new key is computed and displayed.
        imageLoader.requestImage(currentKey, this);
        loadPending = false;
        setIconDrawable(null, false);
        currentKey = getImageKey();
        imageLoader.displayImage(currentKey, this);

    }

    public void unbindView() {
        loadPending = false;
        imageLoader.requestImage(currentKey, this);
    }
}
