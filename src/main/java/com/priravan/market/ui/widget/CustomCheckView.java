package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Check box drawn by a button drawable whose state follows the checked state. A click on the
 * view itself, or on the view given to setCheckView, toggles it and tells the listener.
 */
public class CustomCheckView extends ImageView implements Checkable, View.OnClickListener {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    public interface OnCheckViewStatusChangeListener {
        void onCheckChanged(boolean checked);
    }

    private boolean checked = false;
    private OnCheckViewStatusChangeListener listener;

    public CustomCheckView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CustomCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCheckViewStatusChangeListener(OnCheckViewStatusChangeListener listener) {
        this.listener = listener;
    }

    /** A click on view toggles this check too. */
    public void setCheckView(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void setButtonDrawable(Drawable drawable) {
        setImageDrawable(drawable);
        refreshDrawableState();
    }

    @Override
    public void onClick(View v) {
        toggle();
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public boolean isCheckSelected() {
        return checked;
    }

    public boolean isCheckedState() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
