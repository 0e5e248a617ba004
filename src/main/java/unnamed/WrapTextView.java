package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws the text itself, wrapping by measured pixel width instead of the TextView layout.
 */
public class WrapTextView extends TextView {

	public WrapTextView(Context context) {
		super(context);
	}

	private float contentWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * draw the text
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		getPaint().setColor(getCurrentTextColor());

		// the content width, we must reduce with the padding of the control
		contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		// The background is painted here because super.onDraw is never called.
		canvas.drawColor(getDrawingCacheBackgroundColor());

		Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
		// the height of one line
		float linesHeight = fontMetrics.descent - fontMetrics.ascent;

		// The first baseline sits one line height below the top padding.
		float textX = getPaddingLeft();
		float textY = linesHeight + getPaddingTop();
		String mText = getText().toString();
		if (mText != null) {
			// split string by \n, display paragraphs
			ArrayList<String> contentText = splitLines(mText);
			int count = contentText.size();

			textY = linesHeight + getPaddingTop();

			if (count == 1)// just one line to display, vertical center
			{
				// A single line is centred vertically. ascent is negative, so the baseline falls
				// below the middle.
				textY = getHeight() / 2
						- (getPaint().descent() + getPaint().ascent()) / 2;
			}

			for (String tempText : contentText) {
				canvas.drawText(tempText, textX, textY, getPaint());
				// Lines advance by descent minus ascent plus leading.
				textY += linesHeight + fontMetrics.leading;
			}
		}
	}

	/**
	 * split text by \n and add to an arraylist, transfer every item that need
	 * too many lines
	 */
	private ArrayList<String> splitLines(String text) {
		String[] split = text.toString().split("\n");
		ArrayList<String> content = new ArrayList<String>();
		for (String line : split) {
			content.addAll(wrapLine(line));
		}
		return content;
	}

	/**
	 * split text that need too many lines by width
	 */
	private List<String> wrapLine(String line) {
		final int len = line.length();
		final float lineWidth = getPaint().measureText(line);

		// the width can hold all the text, do not need wrap
		if (lineWidth <= contentWidth) {
			return Arrays.asList(line);
		}

		final List<String> lines = new ArrayList<String>();
		int start = 0;
		int end = 0;
		float maxWidth = contentWidth;
		while (true) {
			// breakText returns how many characters from end fit in maxWidth, so end builds up an
			// absolute index.
			// At least one character is taken per line so end always advances.
			end += Math.max(1, getPaint().breakText(line, end, len, true,
					maxWidth, null));
			if (end >= len) {
				lines.add(line.substring(start, len));
				return lines;
			}
			lines.add(line.substring(start, end));
			start = end;
		}
	}
}
