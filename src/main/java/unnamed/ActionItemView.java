package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One item of an action bar or tab bar: an icon and a text label (side by side, or the icon above
 * the label for the vertical orientation), with a count bubble at the top right corner and an
 * optional background drawn behind the icon.
 */
public class ActionItemView extends RelativeLayout {
    /** Icon to the left of the label. */
    public static final int HORIZONTAL = 0;
    /** Icon above the label. */
    public static final int VERTICAL = 1;

    private final LinearLayout content;
    private final ImageView backgroundView;
    private final ImageView iconView;
    private final TextView tagTextView;
    private final TextView bubbleView;

    public ActionItemView(Context context, AttributeSet attrs) {
        this(context, HORIZONTAL, true, false);
    }

    public ActionItemView(Context context, int orientation) {
        this(context, orientation, true, false);
    }

    public ActionItemView(Context context, int orientation, boolean withBubble) {
        this(context, orientation, withBubble, false);
    }

    public ActionItemView(Context context, int orientation, boolean withBubble, boolean withBackground) {
        super(context);
        content = new LinearLayout(context);
        content.setId(View.generateViewId());
        content.setGravity(Gravity.CENTER);
        content.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        RelativeLayout iconHolder = new RelativeLayout(context);
        backgroundView = new ImageView(context);
        backgroundView.setVisibility(withBackground ? VISIBLE : GONE);
        RelativeLayout.LayoutParams centered = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centered.addRule(CENTER_IN_PARENT);
        iconHolder.addView(backgroundView, centered);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(CENTER_IN_PARENT);
        iconHolder.addView(iconView, iconParams);
        content.addView(iconHolder, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tagTextView = new TextView(context);
        tagTextView.setSingleLine(true);
        tagTextView.setEllipsize(TextUtils.TruncateAt.END);
        tagTextView.setGravity(Gravity.CENTER);
        tagTextView.setVisibility(GONE);
        content.addView(tagTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(CENTER_IN_PARENT);
        addView(content, contentParams);

        bubbleView = new TextView(context);
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        bubbleView.setVisibility(GONE);
        RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.addRule(ALIGN_TOP, content.getId());
        bubbleParams.addRule(ALIGN_RIGHT, content.getId());
        bubbleView.setLayoutParams(bubbleParams);
        if (withBubble) {
            addView(bubbleView);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTagTextView() {
        return tagTextView;
    }

    public TextView getBubbleView() {
        return bubbleView;
    }

    public void setTagIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    /** The icon from a drawable resource; null hides it. */
    public void setTagIcon(Integer resId) {
        setTagIcon(resId == null ? null : getResources().getDrawable(resId));
    }

    public void setTagIcon(int resId) {
        setTagIcon(Integer.valueOf(resId));
    }

    public void setBackgroundIcon(Drawable drawable) {
        backgroundView.setImageDrawable(drawable);
        backgroundView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setIconSize(int width, int height) {
        android.view.ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setLayoutParams(lp);
    }

    public void setTagText(CharSequence text) {
        tagTextView.setText(text);
        tagTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTagText(String text) {
        setTagText((CharSequence) text);
    }

    public void setTagTextColor(int color) {
        tagTextView.setTextColor(color);
    }

    public void setTagTextColor(ColorStateList colors) {
        if (colors != null) {
            tagTextView.setTextColor(colors);
        }
    }

    public void setTagTextSize(int unit, int size) {
        tagTextView.setTextSize(unit, size);
    }

    public void setTagTextSize(int unit, float size) {
        tagTextView.setTextSize(unit, size);
    }

    /** Background of the label from a drawable resource; null clears it. */
    public void setTagTextBackgroundResource(Integer resId) {
        tagTextView.setBackgroundResource(resId == null ? 0 : resId);
    }

    public void setBubbleVisible(boolean visible) {
        bubbleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBubbleText(String text) {
        bubbleView.setText(text);
    }

    public void setBubbleTextColor(int color) {
        bubbleView.setTextColor(color);
    }

    public void setBubbleTextSize(int unit, int size) {
        bubbleView.setTextSize(unit, size);
    }

    public void setBubbleBackground(Drawable drawable) {
        bubbleView.setBackgroundDrawable(drawable);
    }

    public void setBubbleWidth(int width) {
        LayoutParams lp = (LayoutParams) bubbleView.getLayoutParams();
        lp.width = width;
        bubbleView.setLayoutParams(lp);
    }

    public void setBubbleHeight(int height) {
        LayoutParams lp = (LayoutParams) bubbleView.getLayoutParams();
        lp.height = height;
        bubbleView.setLayoutParams(lp);
    }

    public void setBubbleMargins(int left, int top, int right, int bottom) {
        LayoutParams lp = (LayoutParams) bubbleView.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        bubbleView.setLayoutParams(lp);
    }

    public void setBubbleMarginTop(int top) {
        LayoutParams lp = (LayoutParams) bubbleView.getLayoutParams();
        lp.topMargin = top;
        bubbleView.setLayoutParams(lp);
    }
}
