/*
 * Lays out children left to right in a single row. onMeasure measures each child and adds it to a
 * FlowLine until the running width passes the content width; it then shrinks an overflowing
 * TextView to the leftover space and stops. onLayout asks each stored FlowLine to place its views,
 * and layoutStyle picks left packing, spread gaps, or widening each child. The rows list and
 * currentRow are rebuilt on every measure pass, so layout and drawChild rely on measure having run
 * first. When inRecycleView is set, children that were not placed in a row are not drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FlowLayout2 extends ViewGroup {
    
    public FlowLayout2(final Context context) {
        super(context);
        
        Paint mTextPaint = new Paint();
        ellipsisWidth = (int) Math.ceil(mTextPaint.measureText("..."));
        ellipsisWidth *= 2;
        // ellipsisWidth ends at zero, so the later width - ellipsisWidth terms reserve no space.
        ellipsisWidth = 0;
        
        Logger.e("-----------------preWidth:"+ellipsisWidth);
        
    }
    
    /**
     * Pixel gap between consecutive rows, used both in the measured height and in onLayout.
     */
    private int verticalSpacing = 0x14;  //20
    boolean needsLayout = true;
    /**
     * Running sum of measured child widths for the row being filled; resetRows sets it back to
     * zero.
     */
    private int currentRowWidth = 0;
    private final List<FlowLine> rows = new ArrayList();
    private FlowLine currentRow = null;
    private int maxRows = 0x7fffffff; // Integer.MAX_VALUE
    /**
     * 0 packs views to the left, 2 stretches each view to fill the row, and any other value
     * spreads the free space as gaps.
     */
    private int layoutStyle = 0;
    /**
     * When true, drawChild skips children that measurement did not place in a row.
     */
    private boolean inRecycleView = false;

    private int ellipsisWidth = 0;
    
    public void setVerticalSpacing(final int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayout();
        }
    }
    
    public void setStyle(final int style) {
        this.layoutStyle = style;
    }
    
    public void setInRecycleView(final boolean inRecycleView) {
        this.inRecycleView = inRecycleView;
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // MeasureSpec.EXACTLY  match_parent 或者指定具体值
        // MeasureSpec.AT_MOST  wrap_content
        
        final int width = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();
        final int height = MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom();
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Cleared first so rows from an earlier pass are not reused; in style 2 this also undoes
        // widths that layoutRow stretched.
        this.resetRows();
        
        for (int i = 0, count = this.getChildCount(); i < count; ++i) {
            
            final View currentChild = this.getChildAt(i);
            currentChild.setVisibility(VISIBLE);
            int childWidthMode = MeasureSpec.EXACTLY;
            int childHeightMode = MeasureSpec.EXACTLY;
            
            // An exact parent width becomes an AT_MOST bound, so children keep their natural size
            // up to the content width.
            if (widthMode == MeasureSpec.EXACTLY) {
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                childWidthMode = widthMode;
            }
            
            if (heightMode == MeasureSpec.EXACTLY) {
                childHeightMode = MeasureSpec.AT_MOST;
            } else {
                childHeightMode = heightMode;
            }
            
            final int widthSize = MeasureSpec.makeMeasureSpec(width - this.ellipsisWidth, childWidthMode);
            final int heightSize = MeasureSpec.makeMeasureSpec(height, childHeightMode);
            
            currentChild.measure(widthSize, heightSize);
            
            if (this.currentRow == null) {
                this.currentRow = new FlowLine();
            }
            
            final int measuredWidth = currentChild.getMeasuredWidth();
            this.currentRowWidth += measuredWidth;
            // Example: content width 300 and children 120, 100, 150. After two children the sum is
            // 220 and fits; the third brings it to 370.
            if (this.currentRowWidth <= width - this.ellipsisWidth) {
                this.currentRow.addView(currentChild);
                
            } else {//超出宽度的View
            
                // The overflowing TextView is remeasured exactly to the space left, 300 - 220 = 80
                // in the example, so the row ends flush; other views keep their width.
                if (currentChild instanceof TextView) {
                    currentChild.measure(MeasureSpec.makeMeasureSpec(ellipsisWidth + width - ellipsisWidth - (this.currentRowWidth - measuredWidth), MeasureSpec.EXACTLY), heightSize);
                    
                }
                
                this.currentRow.addView(currentChild);
                
                // Measuring stops at the first overflow, so later children join no row and are
                // neither laid out nor, in recycle mode, drawn.
                break;
            }
        }

        // Only a non-empty row is stored, which also keeps layoutRow from dividing by a zero view
        // count.
        if (this.currentRow != null && this.currentRow.getViewCount() > 0 && !rows.contains(currentRow)) {
            this.rows.add(currentRow);
        }
        
        int measuredHeight = 0;
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        
        final int rowSize = this.rows.size();
        for (int j = 0; j < rowSize; ++j) {
            final FlowLine row = this.rows.get(j);
            measuredHeight += row.maxHeight;
        }
        
        // Height is the sum of row heights, plus one spacing per gap between rows, plus vertical
        // padding; resolveSize then fits it to the parent's spec.
        measuredHeight += this.verticalSpacing * Math.max(0, rowSize - 1) + this.getPaddingTop() + this.getPaddingBottom();
        
        setMeasuredDimension(measuredWidth, this.resolveSize(measuredHeight, heightMeasureSpec));
    }
    
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // needsLayout starts true, so the first pass places rows only when changed is true; once
        // the flag is cleared, every later pass lays out.
        if (!this.needsLayout || changed) {
            this.needsLayout = false;
            int left = this.getPaddingLeft();
            int top = this.getPaddingTop();
            final int count = this.rows.size();
            
            for (int i = 0; i < count; ++i) {
                final FlowLine line = this.rows.get(i);
                line.layoutRow(left, top);
                top += line.maxHeight + this.verticalSpacing;
            }
        }
    }
    
    private void resetRows() {
        this.rows.clear();
        this.currentRow = new FlowLine();
        this.currentRowWidth = 0;
        // Style 2 widens children by writing layoutParams.width in layoutRow, so they are reset to
        // WRAP_CONTENT before being measured again.
        if (this.layoutStyle == 2) {
            for (int childCount = this.getChildCount(), i = 0; i < childCount; ++i) {
                final View view = this.getChildAt(i);
                final android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = LayoutParams.WRAP_CONTENT;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        }
    }
    
    /**
     * In recycle mode, a child missing from every row is not drawn, which hides children left out
     * after an overflow.
     */
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        if (this.inRecycleView) {
            final Iterator iterator = this.rows.iterator();
            
            while (iterator.hasNext()) {
                final FlowLine row = (FlowLine) iterator.next();
                if (row.containsView(child)) {
                    return super.drawChild(canvas, child, drawingTime);
                }
            }
            
            return false;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }
    
    /**
     * One horizontal row: totalWidth sums the measured widths and maxHeight holds the tallest
     * child, both updated as views are added.
     */
    class FlowLine {
        int totalWidth = 0;
        int maxHeight = 0;
        List<View> views = new ArrayList<View>();
        
        public void addView(final View view) {
            this.views.add(view);
            // Uses the width at the time of adding, so a remeasured TextView contributes its
            // shrunken width.
            this.totalWidth += view.getMeasuredWidth();
            
            final int measuredHeight = view.getMeasuredHeight();
            this.maxHeight = this.maxHeight >= measuredHeight ? this.maxHeight : measuredHeight;
        }
        
        boolean containsView(final View view) {
            return this.views.contains(view);
        }
        
        public int getViewCount() {
            return this.views.size();
        }
        
        // left, top是起始点，对于每一个View而言，left不断右移，top不变
        public void layoutRow(int left, final int top) {
            int xOffset = 0;
            final int viewCnt = this.getViewCount();
            
            // 总宽度减去左右padding
            final int rightWidth = getMeasuredWidth() - FlowLayout2.this.getPaddingLeft() - FlowLayout2.this.getPaddingRight();
            // Style 0 leaves xOffset at 0, giving zero spacing and left-packed views even when the
            // row overflows.
            if (FlowLayout2.this.layoutStyle != 0) {
                xOffset = rightWidth - this.totalWidth;
            }
            // xOffset >= 0 说明View没有超出边界
            if (xOffset >= 0) {
                int spacing = 0;
                if (layoutStyle == 2) {
                    // Integer division truncates before the 0.5 is added: free space 50 over 3
                    // views gives 16 per view.
                    spacing = (int) (xOffset / viewCnt + 0.5);
                } else {
                    // Splits the free space into one more gap than there are views, with a gap
                    // placed before each view: 50 over 3 views gives 12.5 + 0.5, truncated to 13.
                    spacing = (int) (xOffset / (viewCnt + 1.0d) + 0.5);
                }
                for (int i = 0; i < viewCnt; i++) {
                    
                    final View view = this.views.get(i);
                    
                    final int width = view.getMeasuredWidth();
                    final int height = view.getMeasuredHeight();
                    
                    // Centers the view vertically in the row: maxHeight 40 and height 25 give 7.5
                    // + 0.5, truncated to 8.
                    int topOffset = (int) ((this.maxHeight - height) / 2.0 + 0.5);
                    if (topOffset < 0) {
                        topOffset = 0;
                    }
                    
                    int right = width;
                    if (FlowLayout2.this.layoutStyle == 2) {
                        right += spacing;
                        // Storing the widened width in the layout params keeps it for later passes
                        // until resetRows clears it.
                        view.getLayoutParams().width = right;
                        // 重新测量一下Child
                        if (spacing > 0) {
                            // Remeasuring at the exact new size lets the child's content adapt to
                            // the wider bounds before layout.
                            view.measure(MeasureSpec.makeMeasureSpec(right, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                        }
                        
                    } else {
                        left += spacing;
                    }
                   
                    view.layout(left, top + topOffset, left + right, top + topOffset + height);
                    
                    left += right;
                }
            } else {
            	//超出宽度时，只有单个View的行才布局
                if (viewCnt == 1) {
                    final View view = this.views.get(0);
                    view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                }
            }
            
        }
    }
}
