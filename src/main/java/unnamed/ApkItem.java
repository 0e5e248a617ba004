/*
 * An APK file found as trash, with its label, flag bits and count; getIcon loads the icon through
 * ApkFiles on first use or after the soft reference is cleared, and setIcon can fill that cache
 * ahead of time.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class ApkItem extends TrashItem {
    public String label;
    public int flags;
    public int count;

    private transient SoftReference<Drawable> iconCache;

    public ApkItem() {
        this.type = TrashType.APK_FILE;
    }

    public Drawable getIcon(Context context) {
        Drawable icon = null;
        if (iconCache != null) {
            icon = iconCache.get();
        }
        if (icon == null) {
            icon = (Drawable) ApkFiles.loadApkIcon(context, this.path, false);
            if (icon != null) {
                iconCache = new SoftReference<>(icon);
            }
        }
        return icon;
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            iconCache = new SoftReference<>(icon);
        }
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * True when bit 2, 4 or 8 is set, so flags of 1 alone give false; hasFlag(0), by contrast, is
     * always true.
     */
    public boolean hasAnyFlag() {
        return (flags & (2 | 4 | 8)) > 0;
    }
}
