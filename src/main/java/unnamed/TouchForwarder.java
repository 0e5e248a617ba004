/*
 * Forwards touches that fall inside a target view to that view, but only once the gesture turns
 * out to be horizontal. A DOWN is only remembered, never forwarded. The first MOVE inside the
 * target that has moved further horizontally than vertically starts a drag, and from then on
 * events inside go straight to the target. BaseActivity.obtainEventForView builds the event for
 * the target and reports whether the original lies inside it. forwardTouchEvent returns true
 * whenever the target received an event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.priravan.common.ui.BaseActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class TouchForwarder {
    public void setTargetView(View targetView) {
		this.targetView = targetView;
	}
    private View targetView;
    private boolean dragging;
    /**
     * The remembered DOWN in the target's coordinates; cleared on UP or CANCEL, or when a touch
     * falls outside.
     */
    private MotionEvent downEvent = null;

    public boolean forwardTouchEvent(MotionEvent ev) {
    	boolean handled = false;
    	
    	if (targetView != null) {    		
    		AtomicBoolean origIsInside = new AtomicBoolean(false); 
    		MotionEvent event = BaseActivity.obtainEventForView(targetView, ev, origIsInside);
			if (event != null) {
	    		if (origIsInside.get()) { // 在转发区域内
		    		if (dragging) {
		    			if (ev.getAction() == MotionEvent.ACTION_UP
								|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
		    				dragging = false;
		    				downEvent = null;
		    			}
		                targetView.onTouchEvent(event);
		                handled = true;
		            } else {
		            	switch (ev.getAction()) {
		                case MotionEvent.ACTION_DOWN:
		                	downEvent = event;
		                	break;
		                case MotionEvent.ACTION_CANCEL:
		                case MotionEvent.ACTION_UP:
		                	// An UP or CANCEL after a remembered DOWN is still forwarded, so the
		                	// target sees the end of a gesture that never became a drag.
		                	if (downEvent != null) {
		                		downEvent = null;
		                    	targetView.onTouchEvent(event);
		                    	dragging = false;
		                    	handled = true;
		                	}
		                	break;
		                case MotionEvent.ACTION_MOVE:
		                    if (downEvent != null) {
		                        float diffX = Math.abs(event.getX() - downEvent.getX());
		                        float diffY = Math.abs(event.getY() - downEvent.getY());
		                        // For example, a MOVE 30 px across and 10 px down from the DOWN
		                        // starts a drag, while 10 across and 30 down forwards nothing.
		                        if (diffX > diffY) {
		                        	dragging = true;
		                        	targetView.onTouchEvent(event);
		                        	handled = true;
		                        }
		                    }
		                    break;
		            	}
		            }
	            } else { // 不在转发区域内
	            	downEvent = null;
	            	if (dragging) {
	            		// 拖动中离开区域时向目标发送取消事件
						event.setAction(MotionEvent.ACTION_CANCEL);
						targetView.onTouchEvent(event);
						dragging = false;
						handled = true;
					}
	            }
    		}
    	}
    	
        return handled;
    }

}
