/*
 * A horizontal carousel that places adapter items around the content center, recycles views that
 * leave the content area and keeps the child nearest the center selected. layoutChildren rebuilds
 * the children: it places the selected item at the center, then fillLeft and fillRight add
 * neighbours through makeAndAddView. offsetChildren handles each scroll step. It shifts the
 * children, drops those that left the content area, refills the exposed side and picks the center
 * item again. firstPosition, lastPosition, selection and selectedView are shared state that these
 * paths keep in step. When drawing, each child is scaled, rotated or faded by its distance from
 * center according to flowStyle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class AdGallery extends AbstractGallery {

	/**
	 * init runs here so the position markers start at -1, and static transformations and custom
	 * drawing order are on before the first layout.
	 */
	public AdGallery(Context context){
		super(context);
		init();
	}

	/**
	 * getGalleryWidth multiplies the view width by this value. With width 1000 and factor 1.2, a
	 * child 600 px from center gets scale 1 - 600/1200 = 0.5 in the default style.
	 */
	private float perspectiveFactor = 1.2f; // 计算缩放比例时使用的宽度倍数
	/**
	 * While true, fillLeft and fillRight do not stop at the first or last position, and
	 * adjustScrollOffset does no end clamping.
	 */
	private boolean repeat = true; // 左右循环

	/**
	 * True when onMeasure derives the item size from the width through computeLayout. setItemSize
	 * clears it, and only while it is true does makeAndAddView override each child's layout params
	 * with itemWidth and itemHeight.
	 */
	private boolean customLayout;
	/**
	 * Set by computeLayout from portraitSpacing or landscapeSpacing, depending on the orientation
	 * it detects.
	 */
	private int currentSpacing;
	private float itemAspectRatio;
	private int portraitColumnCount;
	private int landscapeColumnCount;
	/**
	 * Picks the drawing effect: 0 is scale and fade, 1 is Y rotation with scale and fade, 3 is Y
	 * rotation with enlarged scale, and 2 is no transform. Style 2 together with partShowEnable
	 * also changes the step between items from interval to itemWidth + currentSpacing.
	 */
	private int flowStyle;
	private int portraitSpacing;
	private int landscapeSpacing;
	/**
	 * Read only in the style 2 partShowEnable case, where twice this margin is taken off each
	 * item's width.
	 */
	private int itemMargin;
	private boolean partShowEnable;

	public int getInterval() {
		return interval;
	}

	/**
	 * Distance from center at which computeScale reaches 0 in the default style.
	 */
	public int getGalleryWidth() {
		return (int) (getWidth() * perspectiveFactor);
	}

	public int getItemMargin() {
		return itemMargin;
	}

	public float getItemAspectRatio() {
		return itemAspectRatio;
	}

	public int getPortraitColumnCount() {
		return portraitColumnCount;
	}

	public int getLandscapeColumnCount() {
		return landscapeColumnCount;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public int getSelection() {
		return selection;
	}

	public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
		selectionChangeListener = listener;
	}

	public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
		selectedChangeListener = listener;
	}

	/**
	 * Kept at 1 or more because interval divides widths in getColumnCount, getPositionForView and
	 * offsetChildren.
	 */
	public void setInterval(int interval) {
		this.interval = Math.max(1, interval);
	}

	public void setFlowStyle(int flowStyle) {
		this.flowStyle = flowStyle;
	}

	public void setPartShowEnable(boolean partShowEnable) {
		this.partShowEnable = partShowEnable;
	}

	public void setItemMargin(int itemMargin) {
		this.itemMargin = itemMargin;
	}

	public void setPerspectiveFactor(float perspectiveFactor) {
		this.perspectiveFactor = perspectiveFactor;
	}

	/**
	 * @param itemAspectRatio 图片的宽、高比例。此参数配合width和height动态计算尺寸
	 * @param portraitColumnCount 竖屏时每屏显示的图片数量
	 * @param landscapeColumnCount 横屏时每屏显示的图片数量
	 * @param portraitSpacing 相邻图片的间距
	 */
	public void setCustomLayout(boolean isEnabled, float itemAspectRatio,
	                            int portraitColumnCount, int landscapeColumnCount, int portraitSpacing, int landscapeSpacing) {
		// The other values are stored only when enabling, so disabling keeps the earlier ratio,
		// counts and spacing.
		customLayout = isEnabled;
		if (customLayout) {
			this.itemAspectRatio = itemAspectRatio;
			// Column counts below 2 become 1, so computeLayout never divides by zero or by a
			// negative count.
			this.portraitColumnCount = portraitColumnCount > 1 ? portraitColumnCount : 1;
			this.landscapeColumnCount = landscapeColumnCount > 1 ? landscapeColumnCount : 1;
			this.portraitSpacing = portraitSpacing;
			this.landscapeSpacing = landscapeSpacing;
		}
	}

	public void setRepeat(boolean repeat) {
		// Turning repeat off leaves the edge effect setting as it was.
		this.repeat = repeat;
		// 循环时关闭边缘效果
		if (repeat) {
			setEdgeEffectEnabled(false);
		}
	}

	/**
	 * Fixes the item size directly and turns custom layout off, so onMeasure skips computeLayout.
	 * Because interval equals the width, items are stepped edge to edge with no spacing.
	 */
	public void setItemSize(int width, int height) {
		customLayout = false;
		itemWidth = width;
		itemHeight = height;
		interval = itemWidth;
	}

	protected int interval;
	protected int selection;
	protected int firstPosition;
	protected int lastPosition;
	protected View selectedView;
	protected OnSelectionChangeListener selectionChangeListener;
	protected OnSelectedChangeListener selectedChangeListener;

	/**
	 * A value of -1 means nothing has been laid out or selected yet; layoutChildren starts from
	 * position 0 in that case.
	 */
	private void init() {
		interval = 1;
		selection = -1;
		firstPosition = -1;
		lastPosition = -1;
		focusPosition = -1; // 通过KEY事件改变的选择
		focusedView = null;
		setStaticTransformationsEnabled(true); // 使绘制时调用getChildStaticTransformation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			// Turns on custom child drawing order through reflection, so getChildDrawingOrder is
			// consulted when drawing. This only runs on API levels from ECLAIR_MR1.
			ReflectUtils.invokeMethod(Object.class, ViewGroup.class, "setChildrenDrawingOrderEnabled",
					new Class[] { boolean.class }, this, new Object[] { true }, true);
		}
	}

	/**
	 * Style 3 grows away from the center: dx 0 gives 1/1.5 ≈ 0.67, and dx equal to the gallery
	 * width gives 2/1.5 ≈ 1.33. In the default style, dx beyond the gallery width gives a negative
	 * scale. For example, width 1200 and dx 300 give 0.75.
	 */
	private float computeScale(float dx) { // [0, getGalleryWidth]映射到[1.0, 0]
		if (flowStyle == 2) {
			return 1f;
		}

		if (flowStyle == 3) {
			return (1f + Math.abs(dx) / (float) getGalleryWidth()) / 1.5f;
		}

		return 1f - Math.abs(dx) / (float) getGalleryWidth();

	}

	/**
	 * notifySelectedChanged fires only when the position differs from the current one.
	 * notifySelectionChanged fires on every call, including the re-selection after each scroll
	 * step. The selected flag moves from the old view to the new one.
	 */
	protected void setSelectedItem(int position, View v) {
		if (position != selection) {
			notifySelectedChanged(position, v);
		}

		// 记录selectedItem的位置信息
		selection = position;
		if (selectedView != null) {
			selectedView.setSelected(false);
		}
		selectedView = v;
		if (selectedView != null) {
			selectedView.setSelected(true);
		}
		if (indicator != null) {
			indicator.setCount(getItemCount());
			indicator.setSelection(selection);
		}

		notifySelectionChanged(selection, selectedView);
	}

	/**
	 * Only a strictly smaller distance replaces the candidate, so on a tie the leftmost child
	 * wins. Example: child centers at 100, 400 and 700 with content center 420 give distances 320,
	 * 20 and 280, so index 1 is picked at offsetPosition(firstPosition, 1).
	 */
	private void selectCenterItem() {
		int childCount = getChildCount();
		if (childCount > 0) {
			float minDistance = Integer.MAX_VALUE; // 最小差值
			float center = getContentCenterX(); // 中点位置
			int position = firstPosition; // 中心位置

			float distance;
			View view = getChildAt(0);
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				distance = Math.abs(getCenterX(child) - center);
				if (distance < minDistance) { // 变小才更新
					minDistance = distance;
					view = child;
					position = offsetPosition(firstPosition, i);
				}
			}

			setSelectedItem(position, view);
		}
	}

	/**
	 * Steps left one slot at a time and prepends views until makeAndAddView returns null. That
	 * happens when the new child would lie wholly left of the content or its position is out of
	 * range. Without repeat the loop also ends once position 0 is added. The first step uses
	 * position 0 when firstPosition is still -1.
	 */
	private void fillLeft(float offsetLeft) {
		while (repeat || firstPosition != 0) {
			if (flowStyle == 2 && partShowEnable) {
				offsetLeft -= (itemWidth + currentSpacing);
			} else {
				offsetLeft -= interval;
			}

			View child = makeAndAddView(offsetLeft, firstPosition != -1 ? offsetPosition(firstPosition, -1) : 0, true);
			if (child == null) {
				return;
			}
		}

		View firstView = getChildAt(0);
		if (firstView != null) {
			// The local value is left plus right, which is twice the first child's center.
			// Shifting the difference by 1 halves it, so offset is that center minus the content
			// center. A center at 600 with content center 500 starts a scroll of -100, so the
			// first item does not rest right of the middle.
			int itemWidth = firstView.getLeft() + firstView.getRight();
			int offset = itemWidth - (int) (getContentCenterX() * 2) >> 1;
			if (offset > 0) {
				stopScrolling();
				startScroll(-offset);
			}
		}
	}

	/**
	 * Mirror of fillLeft. It appends views to the right and, without repeat, stops once the last
	 * adapter position has been added.
	 */
	private void fillRight(float offsetRight) {
		while (repeat || lastPosition != getItemCount() - 1) {
			if (flowStyle == 2 && partShowEnable) {
				offsetRight += (itemWidth + currentSpacing);
			} else {
				offsetRight += interval;
			}

			View child = makeAndAddView(offsetRight, lastPosition != -1 ? offsetPosition(lastPosition, 1) : 0, false);
			if (child == null) {
				return;
			}
		}

		View lastView = getChildAt(getChildCount() - 1);
		if (lastView != null) {
			// Here offset is the content center minus the last child's center. If the last item
			// rests left of the middle, a scroll of that size to the right is started.
			int itemWidth = (int) (2 * getContentCenterX()) - lastView.getLeft() - lastView.getRight();
			int offset = itemWidth >> 1;
			if (offset > 0) {
				stopScrolling();
				startScroll(offset);
			}
		}
	}

	/**
	 * center is where the new child's middle goes. isFillLeft decides whether the child is
	 * inserted at index 0 and becomes firstPosition, or is appended and becomes lastPosition. The
	 * method returns null when there is no adapter, the position is out of range, the adapter
	 * returns null, or the child would fall fully outside the content edge. In that last case the
	 * child goes back to recycling.
	 */
	private View makeAndAddView(float center, int position, boolean isFillLeft) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return null;
		}

		// 调用Adapter.getView生成新的View
		View convertView = getCachedView();
		View child = adapter.getView(position, convertView, this);
		if (child == null) {
			return null;
		}
		// Children start non-focusable; only the child at focusPosition is made focusable below.
		child.setFocusable(false);

		// 没有使用缓存的View，必须释放
		if (child != convertView) {
			recycleView(convertView);
		}

		// Adapter views must carry GalleryLayoutParams or none; any other LayoutParams type fails
		// this cast.
		GalleryLayoutParams lp = (GalleryLayoutParams) child.getLayoutParams();
		if (lp == null) {
			lp = (GalleryLayoutParams) generateDefaultLayoutParams();
		}

		if (customLayout) { // 优先使用自定义的组件长宽值
			lp.width = itemWidth;
			lp.height = itemHeight;
		}

		int w, h, W, H;

		if (lp.width >= 0) { // 数字类型，直接赋值
			w = lp.width;
			W = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		} else if (lp.width == ViewGroup.LayoutParams.FILL_PARENT) { // FILL_PARENT尺寸为中间容器宽度或高度-边距
			// Example with content width 1000, margin 20 and spacing 10: style 2 with
			// partShowEnable gives 1000 - 60 = 940, and every other case gives 990.
			w = getContentWidth() - (flowStyle == 2 && partShowEnable ? (2 * itemMargin + 2 * currentSpacing) : currentSpacing);
			W = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		} else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) { // WRAP_CONTENT尺寸为最小尺寸，因为无法获得，故在后面调用View.getMeasuredWidth()赋值
			w = 0;
			W = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.AT_MOST);
		} else { // 其他值尺寸为0
			w = 0;
			W = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
		}

		if (lp.height >= 0) { // 数字类型，直接赋值
			h = lp.height;
			H = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		} else if (lp.height == ViewGroup.LayoutParams.FILL_PARENT) { // FILL_PARENT尺寸为中间容器宽度或高度
			h = getContentHeight();
			H = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		} else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) { // WRAP_CONTENT尺寸为最小尺寸，因为无法获得，故在后面调用View.getMeasuredHeight()赋值
			h = 0;
			H = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.AT_MOST);
		} else { // 其他值尺寸为0
			h = 0;
			H = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
		}

		// 测量View尺寸
		child.measure(W, H);

		// -2 is WRAP_CONTENT; the measured size replaces the 0 placeholder set above.
		if (lp.width == -2) {
			w = child.getMeasuredWidth();
		}
		if (lp.height == -2) {
			h = child.getMeasuredHeight();
		}

		// 确定View的位置
		int childLeft, childRight, childTop, childBottom;
		int direction;
		if (isFillLeft) {
			// When filling leftward the right edge is anchored at center + w/2. A child whose
			// right edge ends at or before the content left edge is rejected.
			childRight = (int) (center - getLeft() + w / 2);
			if (childRight <= getContentLeft()) {
				recycleView(child);
				return null;
			}

			childLeft = childRight - w;
			// Centers the child vertically within the padded content. For example, content height
			// 400 and h 300 give a top of paddingTop + 50.
			childTop = (getContentHeight() - h) / 2 + getPaddingTop();
			childBottom = childTop + h;

			// Only updated after the child passes the edge check, so a rejected child leaves the
			// range unchanged.
			firstPosition = position;

			child.layout(childLeft, childTop, childRight, childBottom);
			addViewInLayout(child, 0, lp); // 新组件添加在父容器首部
			direction = View.FOCUS_LEFT;
		} else {
			childLeft = (int) (center - getLeft() - w / 2);
			if (childLeft >= getContentRight()) {
				recycleView(child);
				return null;
			}

			childRight = childLeft + w;
			childTop = (getContentHeight() - h) / 2 + getPaddingTop();
			childBottom = childTop + h;

			lastPosition = position;

			child.layout(childLeft, childTop, childRight, childBottom);
			addViewInLayout(child, -1, lp); // 新组件添加在父容器尾部
			direction = View.FOCUS_RIGHT;
		}

		// 若新增加的View是之前被选中的，需要重新持有状态
		if (-1 != focusPosition && position == focusPosition) {
			if (focusedView != null) {
				focusedView.setFocusable(false);
			}
			focusedView = child;
			focusedView.setFocusable(true);
			prepareFocusChange();
			focusedView.requestFocus(direction); // 在父容器addViewInLayout之后进行
		}

		return child;
	}

	/**
	 * 根据控件宽度，计算得出单项ItemWidth、ItemHeight
	 *
	 * @return 控件所需高度；宽高比例为-1或-2时返回该值
	 */
	public int computeLayout(int widthMeasureSpec) {
		int itemCount;

		// An orientation of 1 selects the portrait column count and spacing. The argument is used
		// as a plain pixel size, which is why onMeasure passes widthSize.
		if (1 == getLayoutOrientation(widthMeasureSpec)) {
			itemCount = portraitColumnCount;
			currentSpacing = portraitSpacing;
		} else {
			itemCount = landscapeColumnCount;
			currentSpacing = landscapeSpacing;
		}

		int itemLeft = getPaddingLeft();
		int itemRight = getPaddingRight();
		int itemTop = getPaddingTop();
		int itemBottom = getPaddingBottom();

		// Example: width 1080, paddings 20 and 20, and 4 columns give 260 per column. interval
		// becomes 260, and with spacing 10 the item width is 250.
		int itemWidth = (widthMeasureSpec - itemLeft - itemRight) / itemCount; // 栅格宽度
		interval = itemWidth;

		if (flowStyle == 2 && partShowEnable) {
			itemWidth -= (itemMargin * 2 + currentSpacing * 2); // 有边界间隙
		} else {
			itemWidth -= currentSpacing;
		}

		this.itemWidth = itemWidth;

		int width;
		// Aspect ratios equal to -1 or -2 pass straight through as the item height and the return
		// value. Otherwise the height is width / ratio: 250 / 1.25 = 200, and 200 plus the top and
		// bottom padding is returned as the height the view needs.
		if (itemAspectRatio == ViewGroup.LayoutParams.FILL_PARENT) {
			itemHeight = ViewGroup.LayoutParams.FILL_PARENT;
			width = ViewGroup.LayoutParams.FILL_PARENT;
		} else if (itemAspectRatio == ViewGroup.LayoutParams.WRAP_CONTENT) {
			itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			itemHeight = (int) (itemWidth / itemAspectRatio);
			width = itemHeight + itemTop + itemBottom;
		}

		return width;
	}

	/**
	 * 获取整个控件可显示的列数。
	 */
	public float getColumnCount() {
		// With custom layout this is an integer column count for the current orientation.
		// Otherwise it is fractional, for example 1000 / 300 ≈ 3.33.
		if (customLayout) {
			return (1 == getLayoutOrientation(getWidth())) ? portraitColumnCount : landscapeColumnCount;
		}

		return (float) getWidth() / interval;
	}

	protected void notifySelectionChanged(int position, View view) {
		if (selectionChangeListener != null) {
			selectionChangeListener.onSelectionChanged(position, view);
		}
	}

	protected void notifySelectedChanged(int position, View view) {
		if (selectedChangeListener != null) {
			selectedChangeListener.onSelectedChanged(position, view);
		}
	}

	public interface OnSelectedChangeListener {
		/**
		 * 选中位置改变时调用。
		 */
		void onSelectedChanged(int position, View view);
	}

	public interface OnSelectionChangeListener {
		/**
		 * 每次设置选中项时调用。
		 */
		void onSelectionChanged(int position, View view);
	}

	/**
	 * Every addView overload does nothing, so children only enter through addViewInLayout in
	 * makeAndAddView.
	 */
	@Override
	public void addView(View child) {
	}

	@Override
	public void addView(View child, int index) {
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
	}

	@Override
	public void addView(View child, int width, int height) {
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// WRAP_CONTENT defaults make makeAndAddView measure such children AT_MOST against this
		// view's measured size.
		return new GalleryLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		// Clearing first drops any matrix or alpha left from the previous frame.
		transformation.clear();
		float centerOfChild = getCenterX(child);
		float distance = centerOfChild - getContentCenterX();
		float scale = computeScale(distance);
		float alpha = 1f;

		switch (flowStyle) {
			case 0: {
				transformation.getMatrix().setScale(scale, scale, child.getWidth() >> 1, child.getHeight() >> 1);
				// Scale 0.75 gives alpha 0.5; any scale of 0.5 or below ends at alpha 0 after the
				// clamp further down.
				alpha = (scale - 0.5f) * 2; // 由0.5~1转化为0~1
				break;
			}

			case 1: {
				Matrix matrix = transformation.getMatrix();
				int dir = (centerOfChild > getContentCenterX()) ? -1 : 1;
				float rotateY;
				// 设置每个View的变换效果
				if (Math.abs(distance) > interval) {
					rotateY = dir * computeScale(distance) * (90f);
				} else {
					rotateY = computeScale(interval) * (90f) * -distance / interval;
				}

				Camera camera = new Camera();

				camera.save();
				camera.translate(0, 0, 0);
				camera.rotateY(rotateY);
				camera.getMatrix(matrix);
				camera.restore();

				// Moving the pivot to the child's middle before the camera matrix, and back after,
				// makes the rotation turn about the child's center.
				matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
				matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
				matrix.postScale(scale, scale, child.getWidth() / 2, child.getHeight() / 2);

				alpha = (scale - 0.5f) * 2;    // 由0.5~1转化为0~1
				break;
			}
			case 3: {
				Matrix matrix = transformation.getMatrix();
				int dir = (centerOfChild > getContentCenterX()) ? -1 : 1;
				// In style 3, 1.5 * scale - 1 equals |distance| / galleryWidth, so the angle is 0
				// at center and 180 degrees one gallery width away.
				float rotateY = dir * ((1.5f * scale - 1.0f) * 90 * 2);
				// 设置每个View的变换效果
				Camera camera = new Camera();

				camera.save();
				camera.translate(0, 0, 0);
				camera.rotateY(rotateY);
				camera.getMatrix(matrix);
				camera.restore();

				matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
				matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
				// Adds 0.2, so the center item in style 3 is drawn at about 0.87 of its size. The
				// alpha stays 1 in this style.
				matrix.postScale(0.2f + scale, 0.2f + scale, child.getWidth() / 2, child.getHeight() / 2);
				break;
			}
			case 2:
			default: {
				break;
			}
		}

		// Written as a negated comparison so a NaN alpha also becomes 0. That case happens when
		// the gallery width is 0 and dx is 0.
		if (!(alpha > 0.0f)) {
			alpha = 0.0f;
		}

		transformation.setAlpha(alpha);
		child.forceLayout();

		return true;
	}

	/**
	 * Draws from both edges inward, so the children nearest the middle are drawn last and on top.
	 * With 5 children and isRtoL false, indices 0 to 4 map to children 0, 4, 1, 3, 2. isRtoL swaps
	 * which edge is drawn first.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int index) {
		if (childCount == 0 || selectedView == null) {
			return 0;
		}

		// 默认靠近中心的显示在最上方
		boolean isRtoL = getCenterX(selectedView) < getContentCenterX();
		if (index % 2 == 0) {
			return (isRtoL) ? (childCount - 1 - index / 2) : (index / 2);
		} else {
			return (isRtoL) ? (index / 2) : (childCount - 1 - index / 2);
		}
	}

	@Override
	protected Rect getChildRect(int position) {
		View child = getChildAt(position);

		if (child == null) {
			return null;
		}

		Rect rect = new Rect();
		float centerOfChild = getCenterX(child);
		float y = getCenterY(child);
		float distance = getContentCenterX() - centerOfChild;
		float scale = computeScale(distance);

		float w = child.getWidth() * scale;
		float h = child.getHeight() * scale;
		rect.left = (int) (centerOfChild - w / 2f);
		rect.top = (int) (y - h / 2f);
		rect.right = (int) (centerOfChild + w / 2f);
		rect.bottom = (int) (y + h / 2f);

		return rect;
	}

	@Override
	public int getItemCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected int getItemOffset(int position) {
		if (flowStyle == 2 && partShowEnable) {
			return position * (itemWidth + currentSpacing);
		}

		return position * interval;
	}

	@Override
	protected int getDistanceOnScrollIntoSlots() {
		if (selectedView == null) {
			return 0;
		}

		return (int) (getContentCenterX() - getCenterX(selectedView));
	}

	@Override
	protected int computeScrollDistance(float velocityX) {
		if (selectedView == null) {
			return 0;
		}

		int distance = (int) (getContentCenterX() - getCenterX(selectedView));

		if (velocityX < 0) {
			if (distance > 0) {
				if (flowStyle == 2 && partShowEnable) {
					distance += -(itemWidth);
				} else {
					distance += -interval;
				}

			}
		} else if (velocityX > 0) {
			if (distance < 0) {
				if (flowStyle == 2 && partShowEnable) {
					distance += itemWidth;
				} else {
					distance += interval;
				}
			}
		} else {
			distance = getDistanceOnScrollIntoSlots();
		}

		return distance;
	}

	@Override
	protected int getPositionForView(View view) {
		if (view == null || selection == -1 || selectedView == null) {
			return -1;
		}

		// The pixel gap to the selected view is divided by interval and truncated. A view 520 px
		// to the right with interval 260 gives offsetPosition(selection, 2).
		return offsetPosition(selection, (view.getLeft() - selectedView.getLeft()) / interval);
	}

	@Override
	public void setAnimateEnabled(boolean enabled) {
		if (selectedView != null) {
			super.setAnimateEnabled(enabled);
		}
	}

	@Override
	public void scrollToOffset(float offsetX, boolean animate) {
		if (selectedView != null) {
			super.scrollToOffset(offsetX, animate);
		}
	}

	/**
	 * With repeat, the shorter way around is taken. With 10 items and selection 8, target 1 gives
	 * direct -7 and wrapped 3, so 3 is used. With selection 1, target 9 gives direct 8 and wrapped
	 * -2. On a tie the direct way wins. While selection is -1, the position itself is used as the
	 * distance.
	 */
	public void scrollToPosition(float position, boolean animate) {
		int offset = getDistanceOnScrollIntoSlots();
		float d = position;

		if (-1 != selection) {
			if (position == selection) {
				d = 0; // 如果现在已经停在选中位置，则不进行滚动
			} else if (repeat) {
				float directDistance = position - (float) selection;
				float wrappedDistance;

				if (position <= selection) {
					wrappedDistance = getItemCount() + position - selection;

				} else {
					wrappedDistance = -selection - getItemCount() + position;
				}

				d = Math.abs(directDistance) <= Math.abs(wrappedDistance) ? directDistance : wrappedDistance;
			} else {
				d = position - (float) selection;
			}
		}

		// Starts from the offset that centers the current selection, then moves by d whole
		// intervals.
		offset = offset - (int) (interval * d);
		scrollToOffset(offset, animate);
	}

	@Override
	protected void layoutChildren(int left, int top, int right, int bottom) {
		// Every child is recycled and the row is rebuilt around selection.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			recycleView(getChildAt(i));
		}

		removeAllViewsInLayout();
		if (-1 == selection) {
			selection = 0;
		}
		float selectedOffset = getContentCenterX();

		View sel = makeAndAddView(selectedOffset, selection, true);
		if (sel != null) {
			// Both ends start at the center item, so fillLeft and fillRight step outward from it.
			firstPosition = selection;
			lastPosition = selection;

			fillLeft(selectedOffset);
			fillRight(selectedOffset);

			setSelectedItem(selection, sel);
		} else {
			// If even the center item cannot be built, for example with an empty adapter, nothing
			// stays selected.
			selection = -1;
		}

		invalidate();
	}

	@Override
	protected void offsetChildren(int offset) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}

		// 限制第一张和最后一张图片拖动范围
		int adjustOffset = adjustScrollOffset(offset);
		// A clamped offset also stops any running scroll, so the end of the list is not pushed
		// further.
		if (adjustOffset != offset) {
			stopScrolling();
			offset = adjustOffset;
		}

		if (offset == 0) {
			return;
		}

		// 向左滑，从右侧添加项
		boolean toLeft = offset < 0;

		// 要被移除的View数目
		int removeCount = 0;

		// 要被移除的View的索引
		int removeIndexStart = childCount - 1;

		// 整个Gallery的左右距离
		int viewLeft = getContentLeft();
		int viewRight = getContentRight();

		// 第一或最后一个View滚动后的中心位置
		float leftOfFirstChild = getCenterX(getChildAt(0)) + offset;
		float rightOfLastChild = getCenterX(getChildAt(childCount - 1)) + offset;

		// 区分向左或向右滑动，检查哪些View需要被移除
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.offsetLeftAndRight(offset);

			if (toLeft) {
				// 如果向左滑，只要Child的右侧距离父容器左侧距离<=0，则标记为移除
				if (child.getRight() <= viewLeft) { // 超出左边框，移除

					removeCount++;
					recycleView(child);
					// Children leaving on the left are at the front of the list, so removal starts
					// at index 0.
					removeIndexStart = 0;
				}
			} else {
				// 如果向右滑，只要Child的左侧距离父类容器左侧距离>=容器右侧距离，则标记为移除
				if (child.getLeft() >= viewRight) { // 超出右边框，移除
					removeIndexStart = Math.min(removeIndexStart, i);
					removeCount++;
					recycleView(child);
				}
			}
		}

		// 移除ViewGroup中的View
		removeViewsInLayout(removeIndexStart, removeCount);

		if (toLeft) { // 向左滑，所以从右侧添加View
			// firstPosition moves past each removed child.
			firstPosition = offsetPosition(firstPosition, removeCount); // 新的左边第一个View的Position

			View last = getChildAt(getChildCount() - 1);
			float rightOffset;
			if (last != null) {
				rightOffset = getCenterX(last);
			} else {
				// 所有View都已移除，按间隔推算新的位置
				int skipCount = (int) ((getContentLeft() - rightOfLastChild) / interval - 0.5F);
				firstPosition = offsetPosition(firstPosition, skipCount);
				lastPosition = offsetPosition(firstPosition, -1);
				rightOffset = skipCount * interval + rightOfLastChild;
			}
			fillRight(rightOffset);
		} else { // 向右滑，所以从左侧添加View
			lastPosition = offsetPosition(lastPosition, -removeCount); // 新的右边第一个View的Position

			View first = getChildAt(0);
			float leftOffset;
			if (first != null) {
				leftOffset = getCenterX(first);
			} else {
				// 所有View都已移除，按间隔推算新的位置
				int skipCount = (int) ((leftOfFirstChild - getContentRight()) / interval - 0.5F);
				lastPosition = offsetPosition(lastPosition, -skipCount);
				firstPosition = offsetPosition(lastPosition, 1);
				leftOffset = leftOfFirstChild - skipCount * interval;
			}
			fillLeft(leftOffset);
		}

		// The center item is chosen again after every scroll step, which also fires
		// notifySelectionChanged.
		selectCenterItem();
		invalidate();
	}

	/**
	 * Applies only without repeat. When the last item is present, a leftward offset may move at
	 * most until that item's center reaches the content center. For example, a last center at 600
	 * with content center 500 limits an offset of -150 to -100. The rightward case clamps against
	 * the first item in the same way. With repeat, the offset is returned unchanged.
	 */
	private int adjustScrollOffset(int offset) {
		int result = offset;

		if (!repeat) {
			boolean toLeft = offset < 0; // 向左滑，所以从右侧添加View
			if (toLeft) {
				if (lastPosition == getItemCount() - 1) {
					View lastView = getChildAt(getChildCount() - 1);
					int center = (int) (2 * getContentCenterX());
					int options = Math.min(center - lastView.getLeft() - lastView.getRight() >> 1, 0);
					result = Math.max(offset, options);
				}
			} else { // 向右滑，所以从左侧添加View
				if (firstPosition == 0) {
					View firstView = getChildAt(0);
					int maxOffset = getContentLeft() + currentSpacing / 2 - firstView.getLeft();
					int center = (int) (2 * getContentCenterX());
					int options = Math.max(center - firstView.getLeft() - firstView.getRight() >> 1, 0);
					result = Math.min(offset, options);
				}
			}
		}

		return result;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Keeps the previously focused child if it still overlaps the content area; otherwise
		// focus goes to the selected view.
		if (gainFocus && getChildCount() > 0) { // 重新获得焦点时，让选中的View持有焦点
			if (focusedView == null || focusedView.getLeft() >= getContentRight() || focusedView.getRight() <= getContentLeft()) {
				focusChild(selectedView, direction);
			} else {
				focusChild(focusedView, direction);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// An unspecified width is treated as 0.
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			widthSize = 0;
		}

		// 自定义的图片需要根据容器的宽高，计算出图的尺寸
		int widthOfAdapt = customLayout ? computeLayout(widthSize) : heightSize;

		int height = 0;
		if (heightMode == MeasureSpec.EXACTLY) { // 确定值
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) { // WRAP_CONTENT
			if (widthOfAdapt == ViewGroup.LayoutParams.FILL_PARENT) {
				height = heightSize;
			} else if (widthOfAdapt == ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = Math.min(heightSize, measureWrapHeight());
			} else {
				height = Math.min(heightSize, widthOfAdapt);
			}
		} else { // 无限制
			if (widthOfAdapt == ViewGroup.LayoutParams.FILL_PARENT) { // 根据整数、FILL_PARENT(填充整个工作区)或WRAP_CONTENT(自适应布局)进行计算
				height = heightSize;
			} else if (widthOfAdapt == ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = measureWrapHeight();
			} else {
				height = widthOfAdapt;
			}
		}

		setMeasuredDimension(widthSize, height);
	}

	/**
	 * Builds adapter item 0, measures it at exactly itemWidth (at least 0) with unbounded height,
	 * and returns its height plus the vertical padding. It returns the padding alone if there is
	 * no item.
	 */
	private int measureWrapHeight() {
		int padding = getPaddingTop() + getPaddingBottom();
		if (adapter == null || adapter.getCount() == 0) {
			return padding;
		}
		View convertView = getCachedView();
		View child = adapter.getView(0, convertView, this);
		if (child != convertView) {
			recycleView(convertView);
		}
		if (child == null) {
			return padding;
		}
		child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(itemWidth, 0), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		recycleView(child);
		return child.getMeasuredHeight() + padding;
	}

	@Override
	protected boolean moveSelectionNext() {
		// With a focused child, focus moves right inside the current children without scrolling.
		// At the last child the gallery scrolls one item instead. It returns false when no child
		// holds focus.
		if (focusedView != null) {
			focusPosition = offsetPosition(focusPosition, 1);
			int i = indexOfChild(focusedView);
			if (i < getChildCount() - 1) {
				focusedView.setFocusable(false); // 不再持有焦点
				focusedView = getChildAt(i + 1);
				focusedView.setFocusable(true);
				prepareFocusChange();
				focusedView.requestFocus(View.FOCUS_RIGHT); // 在父容器addViewInLayout之后进行
			} else {
				scrollToPosition(offsetPosition(selection, 1), true);
			}
			return true;
		}

		return false;
	}

	@Override
	protected boolean moveSelectionPrevious() {
		// Left-hand mirror of moveSelectionNext.
		if (focusedView != null) {
			focusPosition = offsetPosition(focusPosition, -1);
			int i = indexOfChild(focusedView);
			if (i > 0) {
				focusedView.setFocusable(false); // 不再持有焦点
				focusedView = getChildAt(i - 1);
				focusedView.setFocusable(true);
				prepareFocusChange();
				focusedView.requestFocus(View.FOCUS_LEFT); // 在父容器addViewInLayout之后进行
			} else {
				scrollToPosition(offsetPosition(selection, -1), true);
			}
			return true;
		}

		return false;
	}

	/**
	 * The LayoutParams type that makeAndAddView casts each child's params to.
	 */
	public static class GalleryLayoutParams extends ViewGroup.LayoutParams {
		public GalleryLayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
