/*
 * Draws a label after the text: a background drawable holding its own short text, right-aligned at
 * the height of the second line. Text passed to setText is kept in a field. onLayout may replace
 * what TextView shows with a copy cut at lineLimit lines and ending in "...", reserving the
 * label's width on the last row. onLayout also builds tailLayout and the drawable bounds, which
 * onDraw positions and paints. onDraw stores the offsets that dispatchTouchEvent uses to hit-test
 * taps, so the label responds where it was last drawn.
 */
package com.priravan.market.ui.widget.zhiyoo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.azyx.play.R;

import unnamed.R2;
import unnamed.StringUtils2;

public class TailTextView extends TextView {

  // 最多显示的行数
  private int lineLimit;

  /**
   * 显示在末尾的内容
   */
  private CharSequence tailText;// 尾部的内容

  /**
   * 最后背景
   */
  private Drawable tailDrawable;

  /**
   * tail的颜色
   */
  private int tailColor;

  /**
   * tail文字的大小
   */
  private int tailTextSize;

  /**
   * tail文字的Paint
   */
  private TextPaint tailPaint;
  /**
   * Filled from the drawable's own padding in onLayout, then copied into the four tailPadding
   * fields below.
   */
  private Rect tailPadding;

  /**
   * Only the top and bottom values are read, to add height to the label bounds in onLayout.
   */
  private int tailPaddingLeft;
  private int tailPaddingRight;
  private int tailPaddingTop;
  private int tailPaddingBottom;

  /**
   * tailDrawable点击的监听器
   */
  private OnClickListener tailClickListener;

  /**
   * tailDrawable的偏移量
   */
  private int tailOffsetX;
  /**
   * Offset of the label inside the view, written on each onDraw and read by dispatchTouchEvent;
   * both stay 0 until the first draw.
   */
  private int tailOffsetY;

  /**
   * 通过setText设置的文字
   */
  private CharSequence displayedText;

  /**
   * tail文字显示Layout
   */
  private StaticLayout tailLayout;

  public TailTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The field has no initializer, so it is still 0 here unless setLines ran during the super
    // constructor; zero falls back to two lines.
    if (this.lineLimit == 0) {
      this.lineLimit = 2;
    }

    TypedArray styled = context.obtainStyledAttributes(attrs,
        R2.Styleable.TailTextView);

    // Styled indices 0 to 3 are read as tail text, tail color, tail text size and background
    // drawable.
    this.tailText = styled.getString(0);

    this.tailDrawable = styled
        .getDrawable(3);
    // Without a styled drawable, a built-in label background is loaded.
    if (this.tailDrawable == null) {
      this.tailDrawable = getResources().getDrawable(R.drawable.bn_label_normal);
    }

    // Falls back to the view's default text color, and the size below falls back to a preset
    // dimension resource in pixels.
    this.tailColor = styled.getColor(1,
        getTextColors().getDefaultColor());

    this.tailTextSize = styled.getDimensionPixelSize(
        2, context.getResources()
            .getDimensionPixelSize(R.dimen.text_size_15_pt));

    tailPaint = new TextPaint();
    styled.recycle();

    this.tailPadding = new Rect();
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Only calls through this override are recorded; onLayout writes its shortened text with
    // super.setText, so the full text stays here.
    this.displayedText = text;
    super.setText(text, type);
  }

  @Override
  public CharSequence getText() {
    // Returns the full text, not the possibly shortened copy on screen; onLayout reads the shown
    // text through super.getText().
    return this.displayedText;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @SuppressLint("DrawAllocation")
  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // 计算最后tailLayout的绘制尺寸
    if (!StringUtils2.isEmpty(this.tailText)) {
      // Starts from the view's own paint so typeface and flags match, then applies the tail color
      // and size.
      tailPaint.set(this.getPaint());
      tailPaint.setColor(this.tailColor);
      tailPaint.setTextSize(this.tailTextSize);

      // 计算最后总共需要的空间
      float tailTextWidth = Layout.getDesiredWidth(this.tailText, tailPaint);
      float horizontalPadding = this.dipToPx(2);
      // The layout width becomes twice the text width plus 2dp, e.g. 40px of text at density 2
      // gives 40 + 4 + 40 = 84px, so the tail text stays on one line.
      tailTextWidth += horizontalPadding + tailTextWidth;

      // 构造好tailLayout
      tailLayout = new StaticLayout(this.tailText, tailPaint,
          (int) tailTextWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

      // 设置tailDrawable的位置以及绘制的区域
      if (tailDrawable != null) {
        // getPadding fills tailPadding from the drawable's padding before its top and bottom are
        // copied into the fields.
        tailDrawable.getPadding(tailPadding);
        this.setTailPadding(tailPadding);

        // Height is the taller of the drawable's intrinsic height and the text layout, plus
        // vertical padding; width is a fixed 65dp whatever the tail text length.
        int tailHeight = Math.max(tailDrawable.getIntrinsicHeight(),
            tailLayout.getHeight())
            + (this.tailPaddingTop + this.tailPaddingBottom);

        tailDrawable.setBounds(0, 0, this.dipToPx(65), tailHeight);
      }

      // 处理该行字符串的时候显示“...”
      if (this.getLineCount() >= lineLimit) {
        // 取出最后的文字
        CharSequence lastLineText = super.getText().subSequence(
            this.getLayout().getLineStart(lineLimit - 1),
            this.getLayout().getLineEnd(lineLimit - 1));
        // Reached only once the text has lineLimit lines or more; the row checked is the last
        // allowed one, index lineLimit - 1.
        float lastLineWidth = Layout.getDesiredWidth(lastLineText,
            this.getPaint());
        // Space left on that row after the label's width is taken from the view's measured width.
        int tailImageTotalWidth = this.getMeasuredWidth()
            - tailDrawable.getBounds().width();

        // 如果需要处理“...”
        if (lastLineWidth >= tailImageTotalWidth
            || getLineCount() > lineLimit) {
          // 计算显示...需要的剩余宽度
          tailImageTotalWidth -= Layout.getDesiredWidth("...", getPaint());

          // Trimming happens when that row runs into the label or more lines follow; room for
          // "..." is then taken off too, e.g. 600px view - 130px label - 20px dots leaves 450px.
          int lineStart = this.getLayout().getLineStart(lineLimit - 1);// 获取该行开始的文字位置
          int lineEnd = this.getLayout().getLineEnd(lineLimit - 1) - 1;// 获取该行结束的文字位置，减去1防止index溢出

          // Drops one character at a time from the row's end until the rest is narrower than the
          // remaining space; it stops at lineStart, so the row can shrink to nothing.
          while (lineEnd > lineStart) {
            lastLineText = super.getText().subSequence(lineStart, lineEnd);
            lastLineWidth = Layout.getDesiredWidth(lastLineText, getPaint());
            if (lastLineWidth < tailImageTotalWidth) {
              break;
            }
            lineEnd--;
          }
          // Written through super so displayedText keeps the full text for getText.
          super.setText(super.getText().subSequence(0, lineEnd) + "...",
              BufferType.NORMAL);
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!StringUtils2.isEmpty(this.tailText)) {
      // The label is centered on the point half a line below the first line's bottom, the middle
      // of the second line, and right-aligned to the measured width.
      canvas.save();
      // 计算Drawable的偏移量
      int childHeight = this.getLayout().getLineBottom(0)
          + getLineHeight()
          / 2
          - tailDrawable.getBounds().height()
          / 2;
      this.tailOffsetX = this.getMeasuredWidth()
          - tailDrawable.getBounds().width();
      this.tailOffsetY = childHeight;
      canvas.translate(this.tailOffsetX, this.tailOffsetY);
      tailDrawable.draw(canvas);

      // The second save nests the text offset inside the label offset; the text is centered in the
      // label by its desired width rather than the wider tailLayout width, and the two restores
      // undo both translations.
      canvas.save();
      // 移动tailLayout的位置并绘制
      float layoutX = Layout.getDesiredWidth(this.tailText, tailPaint);
      canvas.translate(
          (tailDrawable.getBounds().width() - layoutX) / 2.0f,
          (tailDrawable.getBounds().height() - tailLayout.getHeight()) / 2
      );
      tailLayout.draw(canvas);
      canvas.restore();
      canvas.restore();
    }
  }

  /**
   * dip转成pix
   */
  public int dipToPx(float dip) {
    float density = getResources().getDisplayMetrics().density;
    // Adds 0.5 before truncating to round to the nearest pixel, e.g. 65dp at density 1.5 gives
    // 97.5 + 0.5 = 98.
    return (int) (dip * density + 0.5f);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean result = super.dispatchTouchEvent(event);

    if (!StringUtils2.isEmpty(this.tailText)) {
      int[] l = new int[2];
      this.getLocationOnScreen(l);
      // Moves the label rectangle into screen coordinates so it can be compared with getRawX and
      // getRawY.
      int left = l[0] + tailOffsetX;
      int top = l[1] + tailOffsetY;
      Rect dra = new Rect(tailDrawable.getBounds());
      dra.offset(left, top);
      // Inside the label and with a listener set, every event is reported as consumed, but the
      // listener fires only on ACTION_UP.
      if (dra.contains((int) event.getRawX(), (int) event.getRawY())
          && tailClickListener != null) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          tailClickListener.onClick(this);
        }
        result = true;
      }
    }
    return result;
  }

  public void setTailPadding(Rect rect) {
    setTailPaddings(rect.left, rect.top, rect.right, rect.bottom);
  }

  public void setTailPaddings(int left, int top, int right, int bottom) {
    this.tailPaddingLeft = left;
    this.tailPaddingTop = top;
    this.tailPaddingRight = right;
    this.tailPaddingBottom = bottom;
  }

  @Override
  public void setLines(int lines) {
    super.setLines(lines);
    // Keeps the ellipsis limit in step with the TextView line count.
    this.lineLimit = lines;
  }

  /**
   * 设置尾信息
   */
  public void setTailText(String tailText) {
    // requestLayout makes onLayout rebuild tailLayout and the label bounds for the new text.
    this.tailText = StringUtils2.truncate(tailText, 10, false);
    requestLayout();
  }

  /**
   * 点击事件
   */
  @Override
  public void setOnClickListener(OnClickListener click) {
    // Not passed to TextView: only taps on the label reach this listener, and the rest of the view
    // gets no click listener through this method.
    this.tailClickListener = click;
  }
}
