/*
 * Builds one expandable prize row for a list: an icon, a title and an arrow on top, with a
 * collapsible block of styled detail text below. bindData fills the texts from the PrizeData and
 * applies its expand state. In that state, 1 shows the details, 0 hides them, and 2 hides both the
 * details and the arrow. toggleExpanded switches between 0 and 1, and scrolls the row into view
 * when opening. The icon arrives through ImageLoader3 callbacks keyed by the data's icon URL, and
 * pendingFade carries a memory-cache hit from getDefaultDrawable to setDrawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.priravan.market.ui.widget.IconView;
import com.priravan.market.ui.widget.RotateButton;
import com.azyx.play.R;

public class ProductPrizeItem extends BaseCardItem<PrizeData> implements
        ItemView, ImageLoader3.ImageTarget {

    // 展开按钮
    private RotateButton arrowButton;

    // 图片空间
    private IconView iconView;

    // 介绍控件
    private TextView descView;

    // 展示奖品的详细说明
    private TextView tipView;
    // 详细的提示视图
    private RelativeLayout tipLayout;

    // 行布局
    private LinearLayout iconRow;

    // 根控件
    private RelativeLayout rootLayout;
    // 内容的线性布局
    private LinearLayout contentLayout;

    // 内容的比布局的参数
    private LinearLayout.LayoutParams itemParams;

    // 图片加载控件
    private ImageLoader3 imageLoader;
    // 构造时传入的列表宿主
    private ListAdapterBase listHost;
    // 图标是否已从缓存中取得
    protected boolean pendingFade;

    // 加载的 url 地址
    protected Object loadKey;

    // 左侧的边距
    protected int paddingLeft;

    public ProductPrizeItem(MarketBaseActivity activity,
            ListAdapterBase listHost, PrizeData prizeData) {
        super(activity, prizeData);
        this.listHost = listHost;
        imageLoader = ImageLoader3.getInstance(activity);
        // 获取左侧的padding
        paddingLeft = activity.getDimensionPx(R.dimen.list_icon_padding_left);
        // Runs last because createIconRow and createTipView both read paddingLeft; if called
        // earlier, every row padding and margin would be zero.
        buildViews();
    }

    // 创建控件
    private void buildViews() {
        // 根控件
        rootLayout = new RelativeLayout(getActivity());
        // 设置背景图片
        rootLayout.setBackgroundDrawable(DrawableUtils.copyDrawable(getActivity().loadDrawable(
                R.drawable.bg_list_item)));

        // 内容的线性布局
        contentLayout = new LinearLayout(getActivity());
        // 设置方向为纵向
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 设置 ICON 行
        contentLayout.addView(createIconRow(), itemParams);
        // A fresh LayoutParams object is made for each child instead of reusing the first one, so
        // the two rows never share a params instance.
        itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 设置 提示信息行
        contentLayout.addView(createTipView(), itemParams);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(contentLayout, rlp);
    }

    // 创建详细的提示视图
    protected View createTipView() {
        tipLayout = new RelativeLayout(getActivity());
        // Only horizontal padding is used, the same paddingLeft as the icon row, so the detail
        // text starts at the same x as the icon.
        tipLayout.setPadding(paddingLeft, 0, paddingLeft, 0);

        tipView = new TextView(getActivity());
        // Adds no extra pixels but multiplies line height by 1.2 for the multi-line detail text.
        tipView.setLineSpacing(0, 1.2f);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setTextColor(getActivity().getColorValue(
                R.color.market_update_tips));
        tipView.setId(R.id.banner_head_title);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tipLayout.addView(tipView, lp);
        return tipLayout;

    }

    // 创建图标所在的行
    protected View createIconRow() {
        // 线性布局
        iconRow = new LinearLayout(getActivity());
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        iconRow.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);

        // 创建 一个ICON, 布局完成后不再请求重新布局
        iconView = new IconView(getContext()) {
            // Once the first onLayout has run, every later requestLayout from this icon view is
            // dropped, so setting a new icon does not make the list row re-measure.
            private boolean laidOut = false;

            @Override
            public void requestLayout() {
                if (laidOut) {
                    return;
                } else {
                    super.requestLayout();
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top,
                    int right, int bottom) {
                laidOut = true;
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        // 设置id
        iconView.setId(R.id.list_icon);
        // 设置默认的 资源
        iconView.setDefaultResource(R.drawable.ic_app_default);
        // 创建 图片的参数 对象
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                getActivity().getDimensionPx(R.dimen.myprize_list_icon_side), getActivity()
                        .getDimensionPx(R.dimen.myprize_list_icon_side));
        // 垂直居中
        lp.gravity = Gravity.CENTER_VERTICAL;
        // 添加到布局中
        iconRow.addView(iconView, lp);

        // 描述
        descView = new TextView(getActivity());
        // 设置字体大小
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSizePx(
                R.dimen.text_size_20_pt));
        // 字体颜色
        descView.setTextColor(getActivity().getColorValue(
                R.color.dlg_title));
        // 创建 介绍的参数对象
        lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        // 参数的内容垂直居中
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // 设置左右边距
        lp.leftMargin = paddingLeft;
        // With width 0 and weight 1, the title takes whatever horizontal space the icon and the
        // arrow leave, minus these margins.
        lp.rightMargin = paddingLeft;
        // 添加 到 行布局中
        iconRow.addView(descView, lp);

        // 创建扩展按钮
        arrowButton = new RotateButton(getActivity());
        // 设置 图片
        arrowButton.setImageResource(R.drawable.arrow_up);
        arrowButton.setIsUpArrow(false);

        // 添加到图层中
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 右对齐
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        iconRow.addView(arrowButton, lp);

        return iconRow;
    }

    // 绑定数据
    public void bindData() {
        // Nothing is bound while data is null; otherwise the title and the detail text are rebuilt
        // on every call.
        if (getData() != null) {
            // 设置介绍的内容
            setDescription(getData().getTitle());
            // 获取详细信息的内容
            CharSequence tipStr = buildDescription();
            // 设置详细信息
            setTipText(tipStr);
            // When all four detail fields are empty, the row is forced to state 2, so no arrow is
            // offered. The state is written to the data object, so it is still 2 on the next bind.
            if (StringUtils2.isEmpty(tipStr)) {
                getData().setExpandState(2);
            }
            // 判断 当前的展开状态
            if (getData().getExpandState() == 1) {
                // Binding passes animate=false, so a recycled row jumps straight to the right
                // arrow angle instead of animating.
                setArrowState(View.VISIBLE, true, false);
                setTipVisibility(View.VISIBLE);
            } else if (getData().getExpandState() == 0) {
                setArrowState(View.VISIBLE, false, false);
                setTipVisibility(View.GONE);
            } else if (getData().getExpandState() == 2) {
                // 隐藏展开按钮
                setArrowState(View.INVISIBLE, true, false);
                setTipVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置展开按钮的状态
     */
    public void setArrowState(int visible, boolean isRefresh, boolean animate) {
        if (arrowButton != null) {
            // 清除动画
            arrowButton.clearAnimation();
            // clearAnimation has already cancelled any rotation in progress. The arrow is rotated
            // only when it will be visible, with rotateArrow receiving the inverse of isRefresh:
            // expanded rows pass true, collapsed rows pass false.
            if (visible == View.VISIBLE) {
                arrowButton.rotateArrow(!isRefresh, animate);
            }
            arrowButton.setVisibility(visible);
        }
    }

    // 创建详细信息的内容
    private CharSequence buildDescription() {
        // Appends up to four sections in a fixed order. Each section is a heading with the larger
        // size and date color, then a body with the smaller size and description color. Any empty
        // field's section is skipped entirely.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int tipDatetextSize = getActivity().getTextSizePx(
                R.dimen.text_size_18_pt);
        int tipDesctextSize = getActivity().getTextSizePx(
                R.dimen.text_size_16_pt);
        if (!StringUtils2.isEmpty(getData().getPrizeDescription())) {
            ssb.append("奖品说明:\n");
            // The heading is six chars long (four characters, a colon and a newline), so at the
            // start of the builder the heading spans cover 0 to 6.
            ssb.setSpan(new AbsoluteSizeSpan(tipDatetextSize), 0,
                    0 + "奖品说明:\n".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getActivity().getColorValue(
                    R.color.update_date_txt_color)), 0, 0
                    + "奖品说明:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence desc = getData().getPrizeDescription();
            ssb.append(desc);
            // The body span is computed right after the append. For a five-char body after the
            // six-char heading, ssb.length() is 11, so the span covers 6 to 11.
            ssb.setSpan(new AbsoluteSizeSpan(tipDesctextSize), ssb.length()
                    - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getActivity().getColorValue(
                    R.color.update_desc_txt_color)),
                    ssb.length() - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n");
        }
        // spanEnd is read after the separating newline, so it marks where the next heading begins.
        // In the example above it is 12, and an absent first section leaves it at 0.
        int spanEnd = ssb.length();
        if (!StringUtils2.isEmpty(getData().getUsageMethod())) {
            ssb.append("使用方法:\n");
            ssb.setSpan(new AbsoluteSizeSpan(tipDatetextSize), spanEnd,
                    spanEnd + "使用方法:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(getActivity().getColorValue(
                            R.color.update_date_txt_color)), spanEnd, spanEnd
                            + "使用方法:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence desc = getData().getUsageMethod();
            ssb.append(desc);
            ssb.setSpan(new AbsoluteSizeSpan(tipDesctextSize), ssb.length()
                    - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getActivity().getColorValue(
                    R.color.update_desc_txt_color)),
                    ssb.length() - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n");
        }
        spanEnd = ssb.length();
        if (!StringUtils2.isEmpty(getData().getUsageScope())) {
            ssb.append("使用范围:\n");
            ssb.setSpan(new AbsoluteSizeSpan(tipDatetextSize), spanEnd,
                    spanEnd + "使用范围:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(getActivity().getColorValue(
                            R.color.update_date_txt_color)), spanEnd, spanEnd
                            + "使用范围:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence desc = getData().getUsageScope();
            ssb.append(desc);
            ssb.setSpan(new AbsoluteSizeSpan(tipDesctextSize), ssb.length()
                    - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getActivity().getColorValue(
                    R.color.update_desc_txt_color)),
                    ssb.length() - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n");
        }
        spanEnd = ssb.length();
        // The last section appends no trailing newline, unlike the three before it.
        if (!StringUtils2.isEmpty(getData().getUsageTime())) {
            ssb.append("使用时间:\n");
            ssb.setSpan(new AbsoluteSizeSpan(tipDatetextSize), spanEnd,
                    spanEnd + "使用时间:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(getActivity().getColorValue(
                            R.color.update_date_txt_color)), spanEnd, spanEnd
                            + "使用时间:\n".length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence desc = getData().getUsageTime();
            ssb.append(desc);
            ssb.setSpan(new AbsoluteSizeSpan(tipDesctextSize), ssb.length()
                    - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(getActivity().getColorValue(
                    R.color.update_desc_txt_color)),
                    ssb.length() - desc.length(), ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    // 滑动到当前的view
    public void scrollToView() {
        // 当前项超出可见区域底部时, 滚动使其完整显示
        AbsListView view = listHost.getListView();
        // Only an OverlayListView is handled; any other list view is left where it is.
        if (view instanceof OverlayListView) {
            final AbsListView listView = view;
            getActivity().runOnUi(new Runnable() {
                @Override
                public void run() {
                    View rootView = getRootView();
                    OverlayListView overlayListView = (OverlayListView) listView;
                    // pixWidth is the list height minus the bottom overlay height, the lowest y
                    // that the overlay does not cover. Sizes are read inside the runnable passed
                    // to runOnUi, not at toggle time.
                    int pixWidth = overlayListView.getHeight()
                            - overlayListView.getBottomOverlayHeight();
                    int viewHeight = rootView.getHeight();
                    int position = ProductPrizeItem.this.getPosition();
                    // For example, with a list height of 800 and an overlay of 100, pixWidth is
                    // 700. A row with top 650 and height 120 ends at 770, which is past 700, so it
                    // is placed with its top at 580 and its bottom exactly at the overlay edge.
                    if (rootView.getTop() + viewHeight > pixWidth) {
                        // Header views are added to the item's position because ListView selection
                        // positions count headers.
                        overlayListView.setSelectionFromTop(
                                overlayListView.getHeaderViewsCount()
                                        + position, pixWidth - viewHeight);
                    }
                }
            });
        }
    }

    // 切换展开的状态
    public void toggleExpanded() {
        // State 2 matches neither branch, so a row with no details ignores toggles. Both branches
        // animate the arrow.
        if (getData().getExpandState() == 1) {
            setArrowState(View.VISIBLE, true, true);
            setTipVisibility(View.GONE);
            getData().setExpandState(0);
        } else if (getData().getExpandState() == 0) {
            setArrowState(View.VISIBLE, false, true);
            setTipVisibility(View.VISIBLE);
            getData().setExpandState(1);
            // Scrolls only when opening, because the newly shown detail block can push the row's
            // bottom under the overlay.
            scrollToView();
        }
    }

    // 设置标题
    private void setDescription(CharSequence description) {
        if (descView != null) {
            descView.setText(description);
        }
    }

    // 设置详细信息
    public void setTipText(CharSequence text) {
        if (tipView != null) {
            tipView.setText(text);
        }
    }

    // 设置是否显示
    private void setTipVisibility(int visibility) {
        if (tipLayout != null) {
            tipLayout.setVisibility(visibility);
        }
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * 判断是否需要加载
     */
    @Override
    public boolean needsLoad(Object key) {
        boolean result = false;
        // Returns true only for a key equal to the row's current icon URL, so a load for any other
        // key is refused. A null key or a null URL always gives false.
        if (key != null && key.equals(this.currentKey())) {
            result = true;
        }
        return result;
    }

    /**
     * 根据地址加载图片
     */
    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable result = null;
        if (key != null) {
            // The cache key is the decimal string of key.hashCode(). The key itself is cast to
            // String and used as the URL, so a non-String key throws ClassCastException.
            String cacheKey = String.valueOf(key.hashCode());
            result = ImageLoader3.loadDrawableWithSize(getActivity(),
                    cacheKey, false, ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
            // The fetch call runs only when the first lookup returned null.
            if (result == null) {
                // 没有缓存根据 url 去加载
                result = ImageLoader3.fetchDrawableCached(getActivity(),
                        cacheKey, (String) key, false,
                        ImageLoader3.ImageSize.ICON_PRIZE_IMAGELOAD);
            }
        }
        return result;
    }

    /**
     * 设置要展示的 drawable
     */
    @Override
    public void setDrawable(Object key, Drawable drawable) {
        // Drawables for any key other than the current icon URL are dropped without touching the
        // cache or the view.
        if (key != null && key.equals(this.currentKey())) {
            // 加入到缓存中
            DrawableCache.putSmallDrawable(key, drawable);
            DrawableCache.retainSmallDrawable(drawable);
            // pendingFade means getDefaultDrawable already found this icon in the memory cache, so
            // it is shown at once without a fade. The flag is then cleared for the next image.
            if (pendingFade) {
                setIconDrawable(drawable, false);
                pendingFade = false;
            } else {
                // 设置要展示的图片
                setIconDrawable(drawable, true);
            }
        }
    }

    private void setIconDrawable(Drawable drawable, boolean fadeIn) {
        if (iconView != null) {
            iconView.setIcon(drawable, fadeIn);
        }
    }

    /**
     * 从内存缓存中获取图片
     */
    @Override
    public Drawable getDefaultDrawable(Object key) {
        Drawable result = null;
        if (key != null) {
            result = DrawableCache.getSmallDrawable(key);
            // 调用 图片加载完成的回调
            if (key != null && result != null) {
                // Reporting the cache hit sets pendingFade, which makes the following setDrawable
                // show the icon without fading.
                this.markLoaded(key, result);
            }
        }
        return result;
    }

    /**
     * 绑定View
     */
    @Override
    public void bindView() {
        // requestImage is given the previous loadKey, which is null on the first bind, before
        // loadKey is replaced below.
        imageLoader.requestImage(loadKey, this);
        pendingFade = false;
        // 清空图标
        setIconDrawable((Drawable) null, false);
        // 记录最后加载的地址
        loadKey = currentKey();
        // 加载图片处
        imageLoader.displayImage(loadKey, this);
    }

    private Object currentKey() {
        // This URL is the key for every image check in this class; a null URL never passes them.
        return getData().getIconUrl();
    }

    /**
     * 解除绑定
     */
    @Override
    public void unbindView() {
        // Resets pendingFade so a stale cache hit cannot suppress the fade after the next bind.
        pendingFade = false;
        imageLoader.requestImage(loadKey, this);
    }

    /**
     * 图标加载完成
     */
    protected void markLoaded(Object key, Drawable drawable) {
        // Sets the flag only for a non-null drawable whose key matches the current icon URL. It
        // stays set until setDrawable consumes it or the row is bound or unbound.
        if (key != null && drawable != null && key.equals(this.currentKey()) && !pendingFade) {
            pendingFade = true;
        }
    }
}
