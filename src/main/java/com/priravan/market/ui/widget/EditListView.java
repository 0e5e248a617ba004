package com.priravan.market.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * List whose rows may hold a text editor. A touch outside the editor that has focus tells the
 * listener; closeEditor takes the focus and the soft keyboard away.
 */
public class EditListView extends MarketListView {

    public interface OnTouchOutsideEditorListener {
        void onTouchOutsideEditor();
    }

    private OnTouchOutsideEditorListener touchOutsideListener;
    private final Rect rect = new Rect();

    public EditListView(Context context) {
        super(context);
    }

    public EditListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchOutsideEditorListener(OnTouchOutsideEditorListener listener) {
        touchOutsideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = findFocus();
            if (focused instanceof EditText) {
                focused.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY()) && touchOutsideListener != null) {
                    touchOutsideListener.onTouchOutsideEditor();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Takes focus from the editor and hides the soft keyboard. */
    public void closeEditor() {
        View focused = findFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            focused.clearFocus();
        }
    }

    public void exitEditMode() {
        closeEditor();
    }
}
