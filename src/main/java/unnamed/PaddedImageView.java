package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The image under a crop mask: a centred square whose side is the width less the horizontal
 * padding on each side. The image always covers that square; one finger moves it, two fingers
 * zoom it. getCroppedBitmap returns what the square shows.
 */
public class PaddedImageView extends ImageView {

    private int horizontalPadding;

    private final Matrix matrix = new Matrix();

    private float scale;

    private float translateX;

    private float translateY;

    private float lastX;

    private float lastY;

    private float lastDistance;

    public PaddedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private int getSquareSide() {
        return getWidth() - horizontalPadding * 2;
    }

    private float getSquareTop() {
        return (getHeight() - getSquareSide()) / 2f;
    }

    /**
     * Scales the image to just cover the square and centres it there.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int side = getSquareSide();
        scale = Math.max(side * 1f / drawable.getIntrinsicWidth(), side * 1f / drawable.getIntrinsicHeight());
        translateX = (getWidth() - drawable.getIntrinsicWidth() * scale) / 2;
        translateY = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2;
        apply();
    }

    /**
     * Keeps the square covered, then shows the image at the current scale and offset.
     */
    private void apply() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int side = getSquareSide();
        float minScale = Math.max(side * 1f / drawable.getIntrinsicWidth(), side * 1f / drawable.getIntrinsicHeight());
        scale = Math.max(scale, minScale);
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        float left = horizontalPadding;
        float top = getSquareTop();
        translateX = Math.min(left, Math.max(left + side - width, translateX));
        translateY = Math.min(top, Math.max(top + side - height, translateY));
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        float factor = distance / lastDistance;
                        float focusX = (event.getX(0) + event.getX(1)) / 2;
                        float focusY = (event.getY(0) + event.getY(1)) / 2;
                        translateX = focusX - (focusX - translateX) * factor;
                        translateY = focusY - (focusY - translateY) * factor;
                        scale *= factor;
                    }
                    lastDistance = distance;
                } else {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                }
                lastX = event.getX();
                lastY = event.getY();
                apply();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * @return the part of the image inside the square, scaled to targetW x targetH, or null with
     *         no image
     */
    public Bitmap getCroppedBitmap(int targetW, int targetH) {
        Drawable drawable = getDrawable();
        int side = getSquareSide();
        if (drawable == null || side <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(targetW * 1f / side, targetH * 1f / side);
        canvas.translate(-horizontalPadding, -getSquareTop());
        canvas.concat(matrix);
        drawable.draw(canvas);
        return result;
    }
}
