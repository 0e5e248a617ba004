package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ImageSpan;

/*
 * Image span that remembers the x/y position at which it was last drawn,
 * relative to the text baseline.
 */
public class PositionedImageSpan extends android.text.style.ImageSpan {
    
    private float textX;
    private float textY;
    
    public PositionedImageSpan (Context c, Bitmap b){
        super (c,b);
    }

	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint) {
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		// Same formula ImageSpan uses to place the drawable, so textY is the drawable's top edge
		// in canvas coordinates, not the baseline.
		int yb = bottom - getDrawable().getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			yb -= paint.getFontMetricsInt().descent;
		}
		// Overwritten on every draw; both read 0 before the first draw.
		textX = x;
		textY = yb;
	}

	public float getTextX() {
		return textX;
	}

	public float getTextY() {
		return textY;
	}
}
