package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Icon image: shows a default resource until an icon is set, can round its corners, and draws a
 * decor drawable (a corner mark) and a foreground drawable over the icon.
 */
public class IconView extends ImageView {
    /** Display mode: the icon as it is. */
    public static final int MODE_NORMAL = 0;
    /** Display mode: the icon with rounded corners. */
    public static final int MODE_ROUND = 1;

    private int defaultResource = 0;
    private boolean round = false;
    private int cornerRadius = -1;
    private Drawable decorDrawable;
    private Drawable foregroundDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IconView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Resource shown while no icon is set; shown at once if the view is empty. */
    public void setDefaultResource(int resId) {
        defaultResource = resId;
        if (getDrawable() == null && resId != 0) {
            setImageResource(resId);
        }
    }

    /** Shows drawable, or the default resource when it is null; animated fades it in. */
    public void setIconDrawable(Drawable drawable, boolean animated) {
        if (drawable == null) {
            if (defaultResource != 0) {
                setImageResource(defaultResource);
            } else {
                setImageDrawable(null);
            }
            return;
        }
        setImageDrawable(drawable);
        if (animated) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }

    public void setIcon(Drawable drawable, boolean animated) {
        setIconDrawable(drawable, animated);
    }

    public void setImage(Drawable drawable, boolean animated) {
        setIconDrawable(drawable, animated);
    }

    public void setDrawable(Drawable drawable, boolean animated) {
        setIconDrawable(drawable, animated);
    }

    public void showDrawable(Drawable drawable, boolean animated) {
        setIconDrawable(drawable, animated);
    }

    /** Shows drawable with overlay as foreground. */
    public void setIconWithOverlay(Drawable drawable, Drawable overlay, boolean animated) {
        setIconDrawable(drawable, animated);
        setForegroundDrawable(overlay);
    }

    public void setRoundDrawble(boolean round) {
        this.round = round;
        invalidate();
    }

    /** Rounds the corners by radius pixels, or not at all when round is false. */
    public void setRoundCorner(int radius, boolean round) {
        this.cornerRadius = radius;
        setRoundDrawble(round);
    }

    public void setDisplayMode(int mode, boolean animated) {
        setRoundDrawble(mode == MODE_ROUND);
    }

    /** Drawable drawn at the top right corner over the icon. */
    public void setDecorDrawable(Drawable drawable) {
        decorDrawable = drawable;
        invalidate();
    }

    /** Drawable drawn over the whole icon. */
    public void setForegroundDrawable(Drawable drawable) {
        foregroundDrawable = drawable;
        invalidate();
    }

    /** Marks the icon with a feature drawable (a resource id) at its top right corner. */
    public void setFeature(int resId, boolean visible) {
        setDecorDrawable(visible && resId != 0 ? getResources().getDrawable(resId) : null);
    }

    public void setIconSize(int width, int height, boolean relayout) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
            if (relayout) {
                requestLayout();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (round && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            m.postTranslate(rect.left, rect.top);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            float r = cornerRadius >= 0 ? cornerRadius : Math.min(rect.width(), rect.height()) / 6f;
            canvas.drawRoundRect(rect, r, r, paint);
        } else {
            super.onDraw(canvas);
        }
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(canvas);
        }
        if (decorDrawable != null) {
            int w = decorDrawable.getIntrinsicWidth() > 0 ? decorDrawable.getIntrinsicWidth() : getWidth() / 3;
            int h = decorDrawable.getIntrinsicHeight() > 0 ? decorDrawable.getIntrinsicHeight() : getHeight() / 3;
            decorDrawable.setBounds(getWidth() - w, 0, getWidth(), h);
            decorDrawable.draw(canvas);
        }
    }
}
