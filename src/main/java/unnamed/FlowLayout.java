/*
 * Lays children out left to right in wrapped rows. onMeasure packs children into Line objects up
 * to maxLines, sets every child past the cap to GONE, and sizes the layout from the line heights;
 * onLayout then places each Line below the previous one. When expanded, layoutLines repacks with
 * the first row shortened by moreBtnWidth and notifies the more-button listener. The lines list,
 * currentLine and lineWidth are rebuilt on each measure pass, so onLayout and drawChild rely on a
 * measure having run first. style picks left alignment (0), stretched children (2) or equal gaps
 * (any other value).
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Gap in pixels between neighbors in a row, and for verticalSpacing between rows; both count
     * toward the measured size.
     */
    private int horizontalSpacing = 20;
    private int verticalSpacing = 20;
    // 是否第一次布局
    boolean firstLayout = true;
    /**
     * Running width of currentLine during packing: the child widths plus one horizontalSpacing
     * after each added child.
     */
    private int lineWidth = 0;
    private final List<Line> lines = new ArrayList<Line>();
    private Line currentLine = null;
    //固定条数
    private int maxLines = Integer.MAX_VALUE;
    /**
     * 0 left-aligns each row, 2 stretches the children to fill it, and any other value spreads the
     * spare width as equal gaps; see Line.layoutViews.
     */
    private int style = 0;
    /**
     * Width reserved at the start of the first row when layoutLines repacks.
     */
    private int moreBtnWidth;

    private OnMoreBtnListener moreBtnListener;
    private OnHeightChangedListener heightListener;
    private boolean expanded;
    /**
     * Held per instance. The shown code only ever sets it to
     * true.
     */
    private boolean hasHiddenChildren;
    /**
     * Held per instance like hasHiddenChildren. It is set to true by layoutLines
     * and never cleared here.
     */
    private boolean relayoutPending;
    private boolean inRecycleView = false;

    public FlowLayout(Context context) {
        super(context);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing != horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            requestLayout();
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing != verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            requestLayout();
        }
    }

    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * Unlike the other setters, this does not request a layout; the new style applies at the next
     * pass.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setInRecycleView(boolean inRecycleView) {
        this.inRecycleView = inRecycleView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available space excludes padding. Each child is measured against it with EXACTLY relaxed
        // to AT_MOST so the child can wrap its content, while AT_MOST and UNSPECIFIED are passed
        // on unchanged.
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightSpaceSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Packing starts from an empty line list, so a child hidden in an earlier pass is made
        // VISIBLE again and re-measured unless the cap has been reached.
        resetLines();
        int length = getChildCount();
        boolean isFullLines = false;
        for (int i = 0; i < length; i++) {
            View child = getChildAt(i);
            if (isFullLines) {
                hasHiddenChildren = true;
                child.setVisibility(View.GONE);
                continue;
            } else {
                child.setVisibility(View.VISIBLE);
            }
            //测量子视图
            child.measure(MeasureSpec.makeMeasureSpec(widthSpaceSize,
                            widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
                    MeasureSpec.makeMeasureSpec(heightSpaceSize,
                            heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode)
            );
            if (currentLine == null) {
                currentLine = new Line();
            }
            // 添加到group
            int childWidth = child.getMeasuredWidth();
            // Trace with 300 px available and spacing 20: children of 100, 100 and 100 give
            // lineWidth 100, then 120 after spacing, then 220 and 240, then 340 for the third
            // child, which overflows and opens a new row where lineWidth becomes 120.
            lineWidth += childWidth;
            if (lineWidth <= widthSpaceSize) {
                //当前行添加子view
                currentLine.addView(child);
                lineWidth += horizontalSpacing;
                //需要换行
                if (lineWidth >= widthSpaceSize) {
                    if (!startNewLine()) {
                        isFullLines = true;
                    }
                }
            } else {// 预超出max宽度
                // For example, a 400 px child with 300 px available goes into the empty row, and
                // that row is then closed.
                if (currentLine.getViewCount() == 0) {//如果一个子视图过长，就单独在一行显示
                    currentLine.addView(child);
                    if (!startNewLine()) {
                        isFullLines = true;
                    }
                } else {
                    // When no new row is allowed, the overflowing child is hidden; otherwise it
                    // opens the new row and lineWidth counts it plus one spacing.
                    if (!startNewLine()) {
                        isFullLines = true;
                        hasHiddenChildren = true;
                        child.setVisibility(View.GONE);
                    } else {
                        currentLine.addView(child);
                        lineWidth += childWidth + horizontalSpacing;
                    }
                }
            }
        }
        //处理剩余的current
        if (currentLine != null) {
            if (currentLine.getViewCount() > 0) {
                // A partly filled last row is added here; the contains check keeps a row from
                // being listed twice.
                if (!lines.contains(currentLine)) {
                    lines.add(currentLine);
                }
            }
        }
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int linesSize = lines.size();
        // 展开状态下超过两行时重新测量
        if (linesSize > 2 && isExpanded()) {
            layoutLines(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The remaining repack cases run layoutLines for its effect on lines and visibility;
            // the height below is then recomputed from the repacked lines.
            if (relayoutPending && isExpanded() && moreBtnListener != null) {
                layoutLines(widthMeasureSpec, heightMeasureSpec);
            }
            if (maxLines == 2 && isExpanded() && hasHiddenChildren) {
                layoutLines(widthMeasureSpec, heightMeasureSpec);
            }
            linesSize = lines.size();
            int selfHeight = 0;
            for (int i = 0; i < linesSize; i++) {
                selfHeight += lines.get(i).height;
            }
            // Height is line heights plus gaps between lines plus vertical padding. Lines of 40
            // and 50, spacing 20 and padding 10+10 give 40+50+20+20 = 130. With no lines,
            // no spacing is added.
            selfHeight += verticalSpacing * Math.max(linesSize - 1, 0)             // 布局中所有view 竖向间距之和
                    + (getPaddingTop() + getPaddingBottom());       // 加上内间距

            // Only an expanded layout reports its height, and it reports it before resolveSize
            // fits it to the parent's spec.
            if (isExpanded() && heightListener != null) {
                heightListener.onHeightChanged(selfHeight);
            }
            setMeasuredDimension(selfWidth, resolveSize(selfHeight, heightMeasureSpec));
        }

    }

    public void setMoreBtnVisible(OnMoreBtnListener moreBtnVisibleListener) {
        this.moreBtnListener = moreBtnVisibleListener;
    }

    public void setFlowLayoutMeasureHeight(OnHeightChangedListener heightChangedListener) {
        this.heightListener = heightChangedListener;
    }

    /**
     * Repacks the children as onMeasure does, except that the first row starts with moreBtnWidth
     * reserved and hasHiddenChildren is not touched. It notifies moreBtnListener first and sets
     * relayoutPending, so later expanded measures that have a listener repack again.
     */
    private void layoutLines(int widthMeasureSpec, int heightMeasureSpec) {
        if (moreBtnListener != null) {
            moreBtnListener.onMoreBtnClick();
        }
        relayoutPending = true;
        int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int heightSpaceSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        resetLines();
        int length = getChildCount();
        boolean isFullLines = false;
        for (int i = 0; i < length; i++) {
            View child = getChildAt(i);
            if (isFullLines) {
                child.setVisibility(View.GONE);
                continue;
            } else {
                child.setVisibility(View.VISIBLE);
            }
            //测量子视图
            child.measure(MeasureSpec.makeMeasureSpec(widthSpaceSize,
                            widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
                    MeasureSpec.makeMeasureSpec(heightSpaceSize,
                            heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode)
            );

            if (currentLine == null) {
                currentLine = new Line();
            }
            // 添加到group
            int childWidth = child.getMeasuredWidth();
            if (lines.size() == 0 && i == 0) {
                // For the first child the row width starts at moreBtnWidth + childWidth +
                // horizontalSpacing, so a 60 px button, a 100 px child and spacing 20 give 180,
                // and another spacing is added once the child fits.
                lineWidth = moreBtnWidth + childWidth + horizontalSpacing;
            } else {
                lineWidth += childWidth;
            }
            if (lineWidth <= widthSpaceSize) {
                //当前行添加子view
                currentLine.addView(child);
                lineWidth += horizontalSpacing;
                //需要换行
                if (lineWidth >= widthSpaceSize) {
                    if (!startNewLine()) {
                        isFullLines = true;
                    }
                }
            } else {// 预超出max宽度
                if (currentLine.getViewCount() == 0) {//如果一个子视图过长，就单独在一行显示
                    currentLine.addView(child);
                    if (!startNewLine()) {
                        isFullLines = true;
                    }
                } else {
                    if (!startNewLine()) {
                        isFullLines = true;
                        child.setVisibility(View.GONE);
                    } else {
                        currentLine.addView(child);
                        lineWidth += childWidth + horizontalSpacing;
                    }
                }
            }
        }
        //处理剩余的current
        if (currentLine != null) {
            if (currentLine.getViewCount() > 0) {
                if (!lines.contains(currentLine)) {
                    lines.add(currentLine);
                }
            }
        }
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int linesSize = lines.size();
        int selfHeight = 0;
        for (int i = 0; i < linesSize; i++) {
            selfHeight += lines.get(i).height;
        }
        // Rows are summed as in onMeasure: the heights, then one verticalSpacing between each pair
        // of rows, then the vertical padding.
        selfHeight += verticalSpacing * (linesSize - 1)             // 布局中所有view 竖向间距之和
                + (getPaddingTop() + getPaddingBottom());       // 加上内间距
        setMeasuredDimension(selfWidth, resolveSize(selfHeight, heightMeasureSpec));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The first layout call with changed false is skipped; once a layout has run, every later
        // call places the rows.
        if (firstLayout && !changed) {
            return;
        }
        firstLayout = false;
        int curL = getPaddingLeft();
        int curT = getPaddingTop();
        int linesSize = lines.size();
        // Each row starts at the left padding, and the top advances by the row height plus
        // verticalSpacing, so rows of 40 and 50 with spacing 20 and top padding 10 start at 10 and
        // 70.
        for (int i = 0; i < linesSize; i++) {
            Line line = lines.get(i);
            line.layoutViews(curL, curT);
            curT += line.height;
            curT += verticalSpacing;
        }

    }

    /**
     * One packed row: width sums its views' measured widths without spacing, and height is that of
     * the tallest view.
     */
    class Line {
        int width = 0;
        int height = 0;
        List<View> views = new ArrayList<View>();

        public void addView(View view) {
            views.add(view);
            width += view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            height = height >= viewHeight ? height : viewHeight;
        }

        boolean containsView(View view) {
            return views.contains(view);
        }

        public int getViewCount() {
            return views.size();
        }

        public void layoutViews(int curL, int curT) {
            int count = getViewCount();
            // Spare width is the available width minus the views and the gaps between them. For
            // style 0 it stays 0, so averageWidth is 0 and the row is left-aligned.
            int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int leftSpaceWidth = 0;
            if (style != 0) {
                leftSpaceWidth = availableWidth - width - horizontalSpacing * (count - 1);
            }
            if(leftSpaceWidth >= 0){
                int averageWidth;
                // Style 2 splits the spare width per view with integer division, so the + 0.5 has
                // no effect; other styles split it into count + 1 gaps and round. With 300
                // available, views of 100 and 80 and spacing 20, the spare width is 100. Style 2
                // widens the views to 150 and 130 at offsets 0 and 170, while another non-zero
                // style puts them at 33 and 186.
                if (style == 2) {
                    averageWidth = (int) ((leftSpaceWidth / count) + 0.5);
                } else {
                    averageWidth = (int) ((leftSpaceWidth / (count + 1.0)) + 0.5);
                }
                for (int i = 0; i < count; i++) {

                    View view = views.get(i);
                    int viewWidth = view.getMeasuredWidth();
                    int viewHeight = view.getMeasuredHeight();
                    // Each view is centered vertically in the row with rounding, so a 40 px view
                    // in a 60 px row gets a top offset of 10.
                    int currentT = (int) (((height - viewHeight) / 2.0) + 0.5);
                    if (currentT < 0) {
                        currentT = 0;
                    }
                    if (style == 2) {
                        viewWidth = viewWidth + averageWidth;
                        // A stretched child gets the new width in its layout params and, when
                        // widened, is re-measured EXACTLY; resetLines restores WRAP_CONTENT before
                        // the next measure.
                        view.getLayoutParams().width = viewWidth;
                        if (averageWidth > 0) {
                            view.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY));
                        }
                    } else {
                        curL = curL + averageWidth;
                    }
                    view.layout(curL, curT + currentT, curL + viewWidth, currentT + curT + viewHeight);
                    curL += horizontalSpacing + viewWidth;
                }
            }else{
                // When the views are wider than the space, only a lone view is placed, at the
                // row's top left and without centering.
                if(count == 1){
                    View view = views.get(0);
                    int viewWidth = view.getMeasuredWidth();
                    int viewHeight = view.getMeasuredHeight();
                    view.layout(curL, curT, curL + viewWidth, curT + viewHeight);
                }
            }


        }
    }

    /**
     * Clears the packing state before each pass. For style 2 it also returns every child's layout
     * params to WRAP_CONTENT, undoing the widths set while stretching, so measuring sees natural
     * sizes.
     */
    private void resetLines() {
        lines.clear();
        currentLine = new Line();
        lineWidth = 0;
        if (style == 2) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        }
    }

    public interface OnMoreBtnListener {
        public void onMoreBtnClick();
    }

    public interface OnHeightChangedListener {
        public void onHeightChanged(int height);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Sets the expanded flag that onMeasure reads; it does not request a layout.
     */
    public void setVariable(boolean expanded) {
        this.expanded = expanded;
    }

    public void setMoreBtnWidth(int moreBtnWidth) {
        this.moreBtnWidth = moreBtnWidth;
    }

    /**
     * 开始新的一行
     *
     * @return true 添加完成，可以依旧重新定义一行，false 不在添加行
     */
    private boolean startNewLine() {
        boolean newLine = false;
        lines.add(currentLine);
        // With maxLines 2, closing the second row makes lines.size() 2, so currentLine becomes
        // null and the caller stops placing children.
        if (lines.size() < maxLines) {
            currentLine = new Line();
            lineWidth = 0;
            newLine = true;
        } else {
            currentLine = null;
        }
        return newLine;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The lookup scans every row, so a child is drawn only if the last measure placed it in a
        // row.
        if (inRecycleView) {
            for (Line line : lines) {
                if (line.containsView(child)) {
                    return super.drawChild(canvas, child, drawingTime);
                }
            }
            return false;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }

    }

}
