package unnamed;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priravan.market.ui.widget.gestureview.GestureImageView;

/**
 * Touch handling of a GestureImageView: the image starts fitted and centred; two fingers zoom it
 * (up to MAX_SCALE times the fitted size) about their midpoint; one finger pans a zoomed image,
 * and a fling keeps it moving. The image never leaves a gap at an edge it overlaps.
 */
public class GestureImageViewTouchListener implements View.OnTouchListener, FlingListener {

    private static final float MAX_SCALE = 5f;

    private final GestureImageView image;

    private final GestureDetector flingDetector;

    private final GestureVelocityListener velocityListener = new GestureVelocityListener();

    private final FlingAnimator flingAnimator = new FlingAnimator();

    private final Matrix matrix = new Matrix();

    /** Scale that fits the whole image into the view. */
    private float fitScale = 1f;

    /** Zoom on top of the fitted size; 1 is not zoomed. */
    private float scale = 1f;

    private float translateX;

    private float translateY;

    private float lastX;

    private float lastY;

    private float lastDistance;

    private boolean pinching;

    public GestureImageViewTouchListener(GestureImageView image) {
        this.image = image;
        flingDetector = new GestureDetector(image.getContext(), velocityListener);
        flingAnimator.setListener(this);
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    /**
     * Back to the fitted, centred image.
     */
    public void reset() {
        image.animationStop();
        Drawable drawable = image.getDrawable();
        int viewWidth = image.getWidth();
        int viewHeight = image.getHeight();
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        fitScale = Math.min(viewWidth * 1f / drawable.getIntrinsicWidth(),
                viewHeight * 1f / drawable.getIntrinsicHeight());
        scale = 1f;
        translateX = 0;
        translateY = 0;
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        flingDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                image.animationStop();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    lastDistance = distance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        zoomBy(distance / lastDistance, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else if (!pinching && isZoomed()) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                // Panning goes on with the finger left on the screen.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!pinching && isZoomed()) {
                    flingAnimator.setVelocityX(velocityListener.getVelocityX());
                    flingAnimator.setVelocityY(velocityListener.getVelocityY());
                    image.animationStart(flingAnimator);
                }
                pinching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pinching = false;
                break;
        }
        // While zoomed the image keeps the gesture; otherwise a pager around it may take swipes.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(pinching || isZoomed());
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Zooms by factor keeping the point (focusX, focusY) of the view still.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        // translate is the image's offset from the centred position.
        float centreX = image.getWidth() / 2f;
        float centreY = image.getHeight() / 2f;
        translateX = (translateX + centreX - focusX) * factor - centreX + focusX;
        translateY = (translateY + centreY - focusY) * factor - centreY + focusY;
        scale = newScale;
        clamp();
        apply();
    }

    private void panBy(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        clamp();
    }

    /**
     * Keeps the image over the view: an image wider than the view can move until its edge meets
     * the view's edge; a narrower one stays centred. Heights likewise.
     */
    private void clamp() {
        Drawable drawable = image.getDrawable();
        if (drawable == null) {
            return;
        }
        float width = drawable.getIntrinsicWidth() * fitScale * scale;
        float height = drawable.getIntrinsicHeight() * fitScale * scale;
        float maxX = Math.max(0, (width - image.getWidth()) / 2);
        float maxY = Math.max(0, (height - image.getHeight()) / 2);
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
    }

    private void apply() {
        Drawable drawable = image.getDrawable();
        if (drawable == null) {
            return;
        }
        float totalScale = fitScale * scale;
        matrix.setScale(totalScale, totalScale);
        matrix.postTranslate((image.getWidth() - drawable.getIntrinsicWidth() * totalScale) / 2 + translateX,
                (image.getHeight() - drawable.getIntrinsicHeight() * totalScale) / 2 + translateY);
        image.setImageMatrix(matrix);
    }

    /**
     * A fling step comes from the animation thread; the matrix is set on the UI thread.
     */
    @Override
    public void onFlingStep(final float x, final float y) {
        image.post(new Runnable() {
            @Override
            public void run() {
                panBy(x, y);
                apply();
            }
        });
    }

    @Override
    public void onFlingEnd() {
    }
}
