/*
 * A horizontal scroll view, with its scroll bar and fading edge turned off, that passes every
 * scroll-position change to one optional listener. The listener is called after the superclass has
 * handled the change, and nothing is called while no listener is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.HorizontalScrollView;

public class CallbackScrollView extends HorizontalScrollView {

    public interface ScrollCallbacks{
        /**
         * Receives the new x and y, then the old x and y, in the order onScrollChanged gets them.
         */
        public void onScrolled(int x,int y,int x2,int y2);
    }

    private ScrollCallbacks callbacks;

    public CallbackScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(callbacks != null){
            callbacks.onScrolled(l,t,oldl,oldt);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    public void setCallbacks(ScrollCallbacks callbacks){
        this.callbacks = callbacks;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
