/*
 * A ShapeDrawable that fills its rectangle and draws one string centred on it. The Builder stores
 * the text, the fill colour and an optional fixed width and height, and draw picks a font size
 * from the smaller side. Despite its name, textColor colours the rectangle through getPaint, while
 * the text itself is drawn in paintColor.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Text drawn centered on a rect shape
 *
 */
public class TextDrawable extends ShapeDrawable {
    /**
     * Builder to create {@link TextDrawable}
     */
    public static class Builder {

        private String text = "";
        private int textColor = Color.GRAY;
        public int paintColor = Color.WHITE;
        /**
         * A value of -1 means draw takes the size from the current bounds instead.
         */
        private int width = -1;
        private int height = -1;
        private RectShape shape = new RectShape();
        /**
         * Stays -1 in this builder, so draw always falls back to the largest size that fits.
         */
        private int fontSize = -1;

        private Builder() {
        }

        /**
         * Create a drawable based on parameters
         *
         * @param text      the text
         * @param textColor the text color
         * @return the drawable
         */
        public TextDrawable create(String text, int textColor) {
            return build(text, textColor, -1, -1);
        }

        public TextDrawable build(String text, int textColor, int width, int height) {
            this.textColor = textColor;
            this.text = text;
            this.width = width;
            this.height = height;
            return new TextDrawable(this);
        }

    }

    /**
     * Create a new builder
     *
     * @return a {@link Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    private final String text;
    private final Paint textPaint;
    private final int height;
    private final int width;
    private final int fontSize;
    private final int textColor;

    private TextDrawable(Builder builder) {
        super(builder.shape);

        height = builder.height;
        width = builder.width;
        textColor = builder.textColor;
        text = builder.text;
        fontSize = builder.fontSize;
        textPaint = new Paint();
        textPaint.setColor(builder.paintColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        getPaint().setColor(textColor);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();

        // draw text
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        int maxLength = 0;
        int width = this.width < 0 ? r.width() : this.width;
        int height = this.height < 0 ? r.height() : this.height;
        // The text is sized 3 px under the shorter side; for example, 48 by 40 bounds give a size
        // of 37.
        maxLength = Math.min(width, height) - 3;

        // A preset size is kept only within 0 to maxLength; anything else becomes maxLength.
        int fontSize = this.fontSize >= 0 && this.fontSize <= maxLength ? this.fontSize :
                maxLength;
        textPaint.setTextSize(fontSize);
        // Subtracting half of descent plus ascent, where ascent is negative, shifts the baseline
        // so the glyphs sit vertically centred.
        canvas.drawText(text, width / 2, height / 2 - ((textPaint
                .descent() + textPaint.ascent()) / 2), textPaint);

        // Undoes the translate so later drawing on this canvas is not offset.
        canvas.restoreToCount(count);
    }
}
