/*
 * Dialog grid that can pass a drag on to an outer ViewGroup. Without a target from
 * setTouchInterceptionViewGroup it behaves like its superclass. With a target, each move made
 * while the grid sits at scroll zero, on a device where DeviceUtils2 reports nested scroll
 * support, is offered to that target's onInterceptTouchEvent. When the target accepts, the grid
 * cancels its own gesture, replays the move to the target as a down event, and refuses the rest of
 * the gesture.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.priravan.market.ui.MarketBaseActivity;

public class InterceptTouchGridView extends DialogGridView {
    /**
     * True after a hand-off; later moves return false until a down, up or cancel clears it.
     */
    private boolean intercepting;
    private MotionEvent lastEvent;
    private ViewGroup touchInterceptionViewGroup;

    public InterceptTouchGridView(MarketBaseActivity activity) {
        super(activity);
        setGridViewOverScrollMode(2);
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        this.touchInterceptionViewGroup = viewGroup;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (this.touchInterceptionViewGroup != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.intercepting = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (this.lastEvent != null)
                        this.lastEvent.recycle();
                    if (this.lastEvent == null)
                        this.lastEvent = ev;

                    this.lastEvent = MotionEvent.obtainNoHistory(ev);

                    if ((DeviceUtils2.isNestedScrollSupported()) && (getScrollY() == 0)) {
                        if (this.intercepting) {
                            return false;
                        }

                        final ViewGroup localListView;
                        if (this.touchInterceptionViewGroup == null) {
                            localListView = (ViewGroup) getParent();
                        } else {
                            localListView = this.touchInterceptionViewGroup;
                        }

                        // Once the parent wants the gesture, restart it there as a fresh down event
                        final MotionEvent event = MotionEvent.obtainNoHistory(ev);
                        if (localListView.onInterceptTouchEvent(event)) {
                            this.intercepting = true;

                            event.setAction(MotionEvent.ACTION_DOWN);
                            // The dispatch is posted so it runs after the current touch dispatch
                            // has returned, not inside it.
                            post(new Runnable() {
                                public void run() {
                                    if (localListView instanceof StickyNavLayout) {
                                        ((StickyNavLayout) localListView).mNeedIntecept = true;
                                    }
                                    localListView.dispatchTouchEvent(event);
                                }
                            });

                            // Sending the original as a cancel to the superclass ends the grid's
                            // own handling of this gesture.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                            return false;
                        }
                        // The copy is recycled only when the target declines; when the target
                        // accepts, the copy is kept for the posted dispatch.
                        event.recycle();
                        return super.onTouchEvent(ev);
                    }
                    break;

                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
