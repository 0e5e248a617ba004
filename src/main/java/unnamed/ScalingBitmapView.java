/*
 * Draws one bitmap, resized to a square of 55 × density pixels, with an optional zoom-in: the
 * scale starts at 2, drops by 0.04 per frame, stays hidden above 1.5 and settles at 1. setDrawable
 * loads the bitmap and picks the starting scale. onDraw advances the scale and keeps asking for
 * frames until the animation ends or the animated flag is set, which pins the scale at 1.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.priravan.market.ui.MarketBaseActivity;

/**
 * 支持Bitmap缩放
 */
public class ScalingBitmapView extends View{

	/**
	 * Shared by every instance and filled once, from the first activity that builds one.
	 */
	private static WindowManager windowManager;
	private static DisplayMetrics displayMetrics;

	private Paint paint;
	private Bitmap bitmap;
	private Drawable drawable;
	private Matrix matrix = new Matrix();
	private boolean scaleAnimating = true;

	private float maxScale = 1.5f;
	private float startScale = 2f;
	private float minScale = 1f;

	private int bitmapWidth, bitmapHeight;
	private float currentScaleX,currentScaleY;
	private float scaleStep = 0.04f;
	private float currentStep = scaleStep;
	private boolean animated = false;

	public ScalingBitmapView(MarketBaseActivity activity) {
		super(activity);
		paint = new Paint();
		paint.setAntiAlias(true);
		currentScaleX = startScale;
		currentScaleY = startScale;
		if (windowManager == null) {
			windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			if (scaleAnimating) {
				updateScale(matrix);
			}
			if (animated || !scaleAnimating) {
				setMinScale();
			}

			canvas.save();
			// Frames above maxScale are skipped: starting from 2.0, thirteen steps of 0.04 give
			// about 1.48, so the thirteenth frame is the first one drawn.
			if (currentScaleX<=maxScale) {
				canvas.drawBitmap(bitmap, matrix, paint);
			}
			canvas.restore();
			
			if (scaleAnimating&&!animated) {
				// Asking for another frame keeps the shrink going until updateScale reaches 1 and
				// clears scaleAnimating.
				postInvalidate();
			}
		}
	}


	private void updateScale(Matrix matrix) {
		if (scaleAnimating) {
			currentScaleX -= currentStep;
			currentScaleY -= currentStep;
		} else {
			currentScaleX = minScale;
			currentScaleY = minScale;
		}
		// At 1 or below the scale snaps to minScale and the animation ends, so float drift never
		// leaves a scale under 1.
		if (currentScaleX <= 1) {
			currentScaleX = minScale;
			scaleAnimating = false;
		}
		if (currentScaleY <= 1) {
			currentScaleY = minScale;
			scaleAnimating = false;
		}
		matrix.setScale(currentScaleX, currentScaleY);
	}

	/**
	 * 设置animate为true，Bitmap进行缩放动画
	 */
	public void setDrawable(Drawable drawable, boolean animate) {
		if (drawable != this.drawable) {
			this.drawable = drawable;
			if (drawable == null) {
				bitmap = null;
			} else {
				// Because of this cast, the drawable must be a BitmapDrawable.
				bitmap = ((BitmapDrawable) this.drawable).getBitmap();
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				try{
					if (bitmap!=null) {
						// At density 2 the bitmap becomes 110 by 110 pixels; bitmapWidth and
						// bitmapHeight keep the size from before the resize.
						bitmap = Bitmap.createScaledBitmap(bitmap,
								(int) (displayMetrics.density * 55), (int) (displayMetrics.density * 55), true);
                    }
				}catch (NullPointerException e) {
				   Logger.logException(e);
                }
				
				scaleAnimating = animate;
				// Animated views start at startScale; otherwise, or once setAnimationed(true) has
				// been called, they start at the final scale.
				if (scaleAnimating && !animated) {
					setMaxScale();
				} else {
					setMinScale();
				}
			}
			requestLayout();
			invalidate();
		}
	}

	private void setMaxScale() {
		currentScaleX = startScale;
		currentScaleY = startScale;
	}

	public void setAnimationed(boolean animated) {
		this.animated = animated;
	}

	private void setMinScale() {
		currentScaleX = minScale;
		currentScaleY = minScale;
		matrix.setScale(currentScaleX, currentScaleY);
	}
}
