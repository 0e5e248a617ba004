/*
 * A list view that, while scrolled to the top, offers each move event to a designated parent
 * group. If the parent's onInterceptTouchEvent accepts the event, the list cancels its own gesture
 * and posts a copy of the event, turned into a down event, to the parent so the parent carries the
 * drag on. The intercepted flag stops repeat hand-offs within one gesture and is cleared on down,
 * up and cancel. With no group set, every event goes straight to the superclass.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.priravan.market.ui.MarketBaseActivity;

public class InterceptListView extends OverlayListView {

    private ViewGroup interceptGroup;

    private MotionEvent lastEvent;

    private boolean intercepted;

    public InterceptListView(MarketBaseActivity context) {
        super(context);
        setListViewOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 设置被迫截拦的父View
     */
    public void setTouchInterceptionViewGroup(ViewGroup  group){
        interceptGroup = group;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(interceptGroup != null){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (lastEvent != null) {
                        lastEvent.recycle();
                    }
                    if (lastEvent == null) {
                        lastEvent = ev;
                    }
                    lastEvent = MotionEvent.obtainNoHistory(ev);
                    if (DeviceUtils2.isTouchInterceptSupported() && getScrollY() == 0) {
                        // 已滚动到最顶端时，尝试交由父View拦截
                        final ViewGroup target = (interceptGroup == null ? (ViewGroup) getParent() : interceptGroup);
                        // After the hand-off, later moves in the same gesture return false without
                        // reaching the list's own handling.
                        if (intercepted) {
                            return false;
                        }
                        // A copy is checked and sent because ev is about to be changed to a cancel
                        // and passed to the superclass.
                        final MotionEvent downEvent = MotionEvent.obtainNoHistory(ev);
                        if (target.onInterceptTouchEvent(downEvent)) {
                            intercepted = true;
                            downEvent.setAction(MotionEvent.ACTION_DOWN);
                            // Posting makes the parent receive the down event after this dispatch
                            // has returned. The StickyNavLayout flag is set just before the event
                            // is delivered.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if(target instanceof StickyNavLayout){
                                        ((StickyNavLayout)target).mNeedIntecept = true;
                                    }
                                    target.dispatchTouchEvent(downEvent);
                                }
                            });
                            // Sending the superclass a cancel ends the list's own pressed state
                            // and scrolling for this gesture.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                            return false;
                        } else {
                            downEvent.recycle();
                            return super.onTouchEvent(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_DOWN:
                    intercepted = false;
            }
        }
        return super.onTouchEvent(ev);
    }
}
