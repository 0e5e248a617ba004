/*
 * Overlay that dims everything outside a centered square window and draws a border around that
 * window. The square's side is the view width minus twice the horizontal padding, and the square
 * is centered vertically.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MaskOverlayView extends View {
	private Paint paint;
	private int borderWidth = 1;
	private int borderColor = Color.parseColor("#FFFFFF");
	private int paddingLeftWidth;
	private int paddingTopHeight;

	public MaskOverlayView(Context context) {
		this(context, null);
	}

	public MaskOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts the 1 dp default border width to pixels once.
		borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				borderWidth, getResources().getDisplayMetrics());
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: width 400, height 600 and padding 20 give a 360 px square with hTopHeight 120,
		// so the border runs from (20,120) to (380,480). If the square is taller than the view,
		// hTopHeight goes negative and the top and bottom bands draw nothing.
		paddingTopHeight = getWidth() - paddingLeftWidth * 2;
		int hTopHeight = (getHeight() - paddingTopHeight) / 2;
		paint.setColor(Color.parseColor("#aa000000"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, paddingLeftWidth, getHeight(), paint);
		canvas.drawRect(getWidth() - paddingLeftWidth, 0, getWidth(),getHeight(), paint);
		canvas.drawRect(paddingLeftWidth, 0, getWidth() - paddingLeftWidth,hTopHeight, paint);
		canvas.drawRect(paddingLeftWidth, getHeight() - hTopHeight,getWidth() - paddingLeftWidth, getHeight(), paint);

		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(paddingLeftWidth, hTopHeight, getWidth() - paddingLeftWidth,
				getHeight() - hTopHeight, paint);
	}

	/**
	 * Only stores the value; the new padding shows on the next draw.
	 */
	public void setHorizontalPadding(int padding) {
		this.paddingLeftWidth = padding;
	}
}
