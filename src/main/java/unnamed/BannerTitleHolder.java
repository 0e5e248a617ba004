/*
 * Extends the single-column banner row with a one-line title above the content and a one-pixel
 * divider at the end of the root layout. The overridden initViews adds both views, the
 * constructors and bindItem push the entry's title text, and updateStyle shows the title only when
 * the entry has one and sets the content's bottom margin to match, which getPadding then reports.
 * setupClick installs the handler that logs the path and analytics and launches the entry's
 * target.
 */
package unnamed;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * 单列横向banner条目，内容区顶部带标题
 */
public class BannerTitleHolder extends BannerSingleView {

    /**
     * 标题textview
     */
    protected TextView holderTitleView;

    /**
     * 分割线
     */
    private View divider;


    /**
     * 内容区底部边距
     */
    private int bottomMargin = 0;

    @Override
    public void bind(Object data) {
        // Casts to BannerEntry, so other data types fail here.
        bindItem((BannerEntry) data);
    }

    /**
     * 新建单列横向banner，头区域有标题部分</br>
     */
    @SuppressWarnings("deprecation")
    public BannerTitleHolder(MarketBaseActivity activity, AbsListView listView, BannerEntry app, ViewGroup.LayoutParams lp, boolean showHeaderDivider,
                             boolean showDivider, ListAdapterBase adapter) {
        // setTitle is a no-op while holderTitleView is still null, so the title only shows if initViews
        // has already run by this point.
        super(activity, listView, app, lp, showHeaderDivider, showDivider, adapter);
        if (app != null) {
            setTitle(app.getTitle());
        }
    }

    /**
     * 使用默认宽高 WRAP_CONTENT 的带标题banner</br>
     */
    public BannerTitleHolder(MarketBaseActivity activity, AbsListView listView, BannerEntry app,
                             boolean showDivider, boolean scrolling, ListAdapterBase adapter) {
        super(activity, listView, app, new AbsListView.LayoutParams(AbsListView.LayoutParams
                .WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT), showDivider, scrolling, adapter);
        if (app != null) {
            setTitle(app.getTitle());
        }
    }


    /**
     * 返回内容区底部边距
     */
    @Override
    public int getPadding() {
        // Stays 0 until updateStyle runs with data; after that it is 7dp or 12dp in pixels.
        return bottomMargin;
    }

    /**
     * 设置分割线是否显示
     */
    public void setActionVisible(boolean visible) {
        if (divider != null)
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 添加点击事件监听
     */
    public void setupClick() {
        if (getRootView() == null)
            return;
        getRootView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fast clicks are dropped only when there is no data or no click target; null data
                // returns even on a slow click, so nothing below sees null data.
                if ((BannerTitleHolder.this.getData() == null
                        || ((BannerEntry) BannerTitleHolder.this.getData()).getClickTarget() == null)
                        && ClickThrottle.isFastClick(500))
                    return;
                if (BannerTitleHolder.this.getData() == null)
                    return;
                // The default id is appended to the path before the analytics record; the launch
                // passes the current position, the literal 1 and the banner key.
                OpPathLabels.appendId(getDefaultId(0));
                AdAnalyticsManager.getInstance().recordClicked((BaseModel) BannerTitleHolder.this.getData());
                ((BannerEntry) BannerTitleHolder.this.getData()).setClickTarget(
                        ((BannerEntry) BannerTitleHolder.this.getData()).getClickTarget());
                LaunchManager.getInstance().launch(((BannerEntry) BannerTitleHolder.this.getData()).getClickTarget(),
                        BannerTitleHolder.this.getPosition(), BannerTitleHolder.this.getActivity(),
                        1, ((BannerEntry) BannerTitleHolder.this.getData()).getBannerKey());
            }

        });

    }

    protected void setTitleVisible(boolean visible) {
        if (holderTitleView != null) {
            beginUpdate();
            holderTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            endUpdate();
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        // A null or empty title is ignored and the previous text stays; updateStyle hides the view
        // in that case.
        if (holderTitleView != null && !StringUtils2.isEmpty(title)) {
            holderTitleView.setText(title);
        }

    }

    /**
     * 重新bind新的view
     */
    @Override
    public void bindItem(BannerInfo model) {
        // The parent binds first, then the title is set from the new model; a null model keeps the
        // old title.
        super.bindItem(model);
        if (model != null) {
            setTitle(model.getTitle());
        }
    }

    /**
     * 初始化View
     */
    @SuppressWarnings("deprecation")
    @Override
    public void initViews(MarketBaseActivity activity) {
        // super.initViews must run first because contentLayout and rootLayout are used below and
        // must already exist.
        super.initViews(activity);
        holderTitleView = new TextView(this.activity);
        holderTitleView.setSingleLine();
        holderTitleView.setEllipsize(TextUtils.TruncateAt.END);
        holderTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getDimenPx(R.dimen.general_rule_f_2));
        holderTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        holderTitleView.setTextColor(activity.getColorById(R.color.general_rule_c_3));

        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title's top margin and the content's bottom margin when a title is present are both
        // 7dp.
        bp.topMargin = this.activity.dip2px(7F);

        contentLayout.addView(holderTitleView, bp);

        divider = new View(this.activity);
        divider.setBackgroundDrawable(this.activity.getDrawableById(R.drawable.divider));

        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // Added after the existing children, so the divider is the last view of rootLayout; its
        // height is 1 pixel.
        rootLayout.addView(divider, vp);

        // 根据 extraSpace 设置分割线是否显示
        setActionVisible(extraSpace);
    }

    @Override
    protected void updateStyle() {
        // With no data only the title is hidden; the parent style update and the bottom margin are
        // left as they were.
        if (getData() == null) {
            setTitleVisible(false);
        } else {
            super.updateStyle();
            boolean empty = StringUtils2.isEmpty(((BannerEntry) getData()).getTitle());
            setTitleVisible(!empty);
            applyBottomMargin(!empty);
        }
    }

    private void applyBottomMargin(boolean hasTitle) {
        // The local variable shadows the field and both get the same value: 7dp with a title, 12dp
        // without, e.g. 14px or 24px at density 2.0. contentLayout must hold
        // LinearLayout.LayoutParams or the cast fails; requestLayout makes the new margin take
        // effect.
        int bottomMargin = hasTitle ? activity.dip2px(7F) : activity.dip2px(12F);
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLp.bottomMargin = bottomMargin;
        this.bottomMargin = bottomMargin;
        contentLayout.requestLayout();
    }
}
