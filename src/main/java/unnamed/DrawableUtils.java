package unnamed;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.priravan.market.app.MarketApplication;

import java.io.ByteArrayOutputStream;

/**
 * Drawables and bitmaps for views: own copies of shared backgrounds, avatars and icons cut to
 * shape, bitmaps and their bytes; and where views stand on the screen.
 */
public class DrawableUtils {

    /**
     * A copy of the drawable with its own state, so that one background can sit behind many
     * views; the drawable itself when it cannot be copied.
     */
    public static Drawable copyDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable().mutate();
    }

    /**
     * The bitmap repeated over the whole area.
     */
    public static Drawable createTiled(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(MarketApplication.getInstance().getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    /**
     * The drawable drawn into a bitmap of its own size (1 x 1 at least); null for null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        return compress(bitmap, 100, CompressFormat.PNG);
    }

    /**
     * The bitmap encoded in the format at the quality; null for null.
     */
    public static byte[] compress(Bitmap bitmap, int quality, CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * The picture cut to a circle, as user avatars are shown.
     */
    public static Drawable toAvatarDrawable(Drawable drawable) {
        Bitmap source = toBitmap(drawable);
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        return clip(source, size, size / 2f);
    }

    /**
     * The icon with rounded corners.
     */
    public static Drawable decorateIcon(Drawable drawable) {
        Bitmap source = toBitmap(drawable);
        if (source == null) {
            return null;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        return clip(source, size, size / 8f);
    }

    /**
     * The centre square of the bitmap with corners of the radius.
     */
    private static Drawable clip(Bitmap source, int size, float radius) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        return new BitmapDrawable(MarketApplication.getInstance().getResources(), output);
    }

    /**
     * Whether the list shows all its rows from the first to the last one in full.
     */
    public static boolean isFullyShown(AbsListView listView) {
        if (listView == null) {
            return false;
        }
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0 || listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /**
     * Whether the touch falls on the view as it stands on the screen.
     */
    public static boolean isTouchInside(MotionEvent event, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /** The view's left edge on the screen. */
    public static int getLeftOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /** The view's top edge on the screen. */
    public static int getViewTop(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
