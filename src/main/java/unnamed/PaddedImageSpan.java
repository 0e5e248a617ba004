package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.priravan.market.app.MarketApplication;
import com.azyx.play.R;

public class PaddedImageSpan extends ImageSpan
{
	/**
	 * Shared by all instances and read from the dimension resource once it resolves to a positive
	 * size.
	 */
	private static int paddingPx = 0;
	
	public PaddedImageSpan(Drawable d)
	{
		super(d);
		if (paddingPx <= 0)
		{
			Context context = MarketApplication.getInstance();
			paddingPx = context.getResources().getDimensionPixelSize(R.dimen.recommend_drawable_padding);
		}
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
	{
		Drawable b = getDrawable();
		canvas.save();
		// The drawable's vertical offset is the line's top plus paddingPx. The y and bottom
		// arguments are not used.
		canvas.translate(x, top + paddingPx);
		b.draw(canvas);
		canvas.restore();
	}
}
