package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priravan.market.ui.MarketBaseActivity;
import com.azyx.play.R;

/**
 * One row of the message list: the notice's icon, its title and subtitle, the summary of its
 * latest message, and a badge with the count of its messages that is hidden at 0.
 */
public class MessageItem extends BaseCardItem<NoticeInfo> implements ItemView, ImageLoader3.ImageTarget {
    private RelativeLayout rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView summaryView;
    private TextView countView;
    private String iconUrl;

    public MessageItem(MarketBaseActivity activity, NoticeInfo info) {
        super(activity, info);
        initViews();
    }

    private void initViews() {
        MarketBaseActivity activity = getActivity();
        int padding = activity.getDimensionPx(R.dimen.list_icon_padding_left);
        rootView = new RelativeLayout(activity);
        rootView.setPadding(padding, padding, padding, padding);

        iconView = new ImageView(activity);
        iconView.setId(1);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = activity.dipToPx(48);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootView.addView(iconView, iconParams);

        countView = new TextView(activity);
        countView.setId(2);
        countView.setTextColor(activity.getResColor(R.color.general_rule_c_3));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getDimensionPx(R.dimen.text_size_12_pt));
        countView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rootView.addView(countView, countParams);

        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        titleView = createText(R.color.item_title, R.dimen.text_size_16_pt);
        subtitleView = createText(R.color.general_rule_c_5, R.dimen.text_size_12_pt);
        summaryView = createText(R.color.general_rule_c_5, R.dimen.text_size_14_pt);
        textLayout.addView(titleView);
        textLayout.addView(subtitleView);
        textLayout.addView(summaryView);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        textParams.addRule(RelativeLayout.LEFT_OF, countView.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.leftMargin = padding;
        textParams.rightMargin = padding;
        rootView.addView(textLayout, textParams);
    }

    private TextView createText(int colorId, int sizeId) {
        TextView text = new TextView(getActivity());
        text.setSingleLine(true);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(getActivity().getResColor(colorId));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPx(sizeId));
        return text;
    }

    /** A recycled row takes the notice it now shows. */
    public void setNoticeInfo(NoticeInfo info) {
        setData(info);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** An empty subtitle takes no room. */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setSummary(String summary) {
        summaryView.setText(summary);
    }

    /** The badge shows counts above 0 only. */
    public void setCount(int count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** The icon shows blank until the image of the new address is loaded. */
    public void setIconUrl(String url) {
        iconUrl = url;
        iconView.setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader3.getInstance(getActivity()).displayImage(url, this);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void bindView() {
    }

    @Override
    public void unbindView() {
    }

    @Override
    public void setDrawable(Object key, Drawable drawable) {
        if (key != null && key.equals(iconUrl)) {
            iconView.setImageDrawable(drawable);
        }
    }

    /** Fetches the icon off the UI thread and keeps it in the drawable cache. */
    @Override
    public Drawable getErrorDrawable(Object key) {
        Drawable drawable = ImageLoader3.fetchDrawableWithSize(getActivity(), String.valueOf(key.hashCode()),
                (String) key, false, ImageLoader3.ImageSize.ICON_DEFAULT_IMAGELOAD);
        if (drawable != null) {
            DrawableCache.putDrawable(key, drawable);
        }
        return drawable;
    }

    @Override
    public Drawable getDefaultDrawable(Object key) {
        return DrawableCache.getDrawable(key);
    }

    @Override
    public boolean needsLoad(Object key) {
        return key != null && key.equals(iconUrl);
    }
}
