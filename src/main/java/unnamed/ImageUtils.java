package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.priravan.market.app.MarketApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Decoding, scaling, blurring and saving of pictures, and the checks on picture names and URLs
 * the loaders make.
 */
public class ImageUtils {

    /** Shown in place of a GIF whose movie plays in the view itself. */
    public static final Drawable defaultIcon = new ColorDrawable(Color.TRANSPARENT);

    /** Not null and not empty. */
    public static boolean hasText(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** A name or URL whose path ends in .gif. */
    public static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.toLowerCase(Locale.US).endsWith(".gif");
    }

    public static boolean isGifFile(String path) {
        return isGifUrl(path);
    }

    /** A file the bitmap decoder can read the bounds of. */
    public static boolean isImageFile(String path) {
        int[] size = getImageSize(path);
        return size[0] > 0 && size[1] > 0;
    }

    /** Width and height of the picture in the file, without decoding it; 0 when unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** The picture at url is in memory or in the image store on disk. */
    public static boolean isInCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return DrawableCache.containsWeakDrawable(url)
                || ImageLoader3.resolveImagePath(MarketApplication.getInstance(), String.valueOf(url.hashCode()), false) != null;
    }

    public static boolean isNinePatch(Bitmap bm) {
        return bm != null && bm.getNinePatchChunk() != null;
    }

    /** The sample size that brings width x height down to no less than reqWidth x reqHeight. */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** Decodes the file at a size close to (not below) width x height. */
    public static Bitmap decodeSampledFile(String path, int width, int height) {
        int[] size = getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(size[0], size[1], width, height);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        }
    }

    public static Bitmap decodeScaledFile(String path, int width, int height) {
        return decodeSampledFile(path, width, height);
    }

    public static Bitmap decodeFileToSize(String path, int width, int height) {
        return decodeSampledFile(path, width, height);
    }

    /** Reads the stream whole, then decodes it at a size close to width x height. */
    public static Bitmap decodeStream(InputStream in, int width, int height) {
        try {
            byte[] data = readAllBytes(in);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = sampleSize(options.outWidth, options.outHeight, width, height);
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        }
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap as a JPEG into the cache folder and returns that file. */
    public static File saveBitmap(Bitmap bitmap) throws IOException {
        File file = new File(MarketApplication.getInstance().getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Shrinks the bitmap scale times, then blurs it with a box of the given radius. */
    public static Bitmap scaleAndBlur(Bitmap src, int scale, float radius) {
        int w = Math.max(src.getWidth() / Math.max(scale, 1), 1);
        int h = Math.max(src.getHeight() / Math.max(scale, 1), 1);
        Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max((int) radius, 1);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, r, true);
        boxBlur(pixels, w, h, r, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass of a box blur, along rows or along columns. */
    private static void boxBlur(int[] pixels, int w, int h, int r, boolean rows) {
        int lines = rows ? h : w;
        int length = rows ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[rows ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(i - r, 0); k <= Math.min(i + r, length - 1); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[rows ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /**
     * Loads the GIF at imageUrl into the movie cache (from the image store under key, else from
     * the network) and returns {@link #defaultIcon} for the view to show; null when it could not be
     * had.
     */
    public static Drawable loadDrawableWithType(Context context, String url, String imageUrl, String key, ImageLoader3.ImageSize size) {
        if (DrawableCache.getMovie(url) == null) {
            Movie movie = ImageLoader3.loadMovie(context, key);
            if (movie != null) {
                DrawableCache.putMovie(url, movie);
            } else {
                ImageLoader3.fetchDrawableFull(context, key, imageUrl, false, size, false, true);
            }
        }
        return DrawableCache.getMovie(url) != null ? defaultIcon : null;
    }

    public static Drawable loadDrawable(Context context, String url, String imageUrl, String key) {
        return loadDrawableWithType(context, url, imageUrl, key, ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
    }
}
